package app.util;

import android.app.Activity;
import android.content.SharedPreferences;

import com.mideto.base.AppContext;

public class AppPreferences {

    /**
     * Reads the private "ulink" preference file through AppContext's context. It throws
     * ClassCastException if key holds a non-string value.
     */
    public static String getPref(String key, String defValue) {
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences("ulink", Activity.MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }

    public static void putPref(String key, String value) {
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences("ulink", Activity.MODE_PRIVATE);
        // apply() writes to disk asynchronously, but the new value is visible to getPref at once.
        preferences.edit().putString(key, value).apply();
    }
}
