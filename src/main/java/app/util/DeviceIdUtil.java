/*
 * Supplies two device identifiers: the Android ID read from the settings provider, and a random
 * UUID that the app generates and keeps in preferences. Both are logged under the same tag.
 */
package app.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.UUID;

public class DeviceIdUtil {

    public static String getAndroidId(Context context) {
        String androidId = Settings.System.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID
        );
        Log.d("generateUniqueDeviceId", String.valueOf(androidId));
        return androidId;
    }

    public static String getDeviceId(Context context) {
        String deviceId = AppPreferences.getPref("device_id", "");
        // A missing or empty device_id makes the first call store a fresh UUID; later calls return
        // that same value until the preference is removed.
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            AppPreferences.putPref("device_id", deviceId);
        }
        Log.d("generateUniqueDeviceId", deviceId);
        return deviceId;
    }
}
