/*
 * Stand-in for Tencent Bugly's crash reporter. The served AAR starts under Robolectric, but it
 * uploads to its maker's servers, which nothing here may contact; the app's own CrashHandler
 * still records crashes.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
