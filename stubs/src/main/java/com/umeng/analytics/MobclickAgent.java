/*
 * Stand-in for Umeng's page analytics (not served by any registry here): nothing is recorded.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
