/* Stand-in for WebRTC's logging (not served by any registry): to android.util.Log. */
package org.webrtc;

import android.util.Log;

public class Logging {
    public static void e(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
