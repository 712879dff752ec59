/*
 * Stand-in for Umeng's share and sign-in service (not served by any registry here). No platform is
 * reached from here. isInstall asks the device's package manager whether the platform's app is
 * installed (none is under Robolectric unless a test or the start command installs its package).
 * getPlatformInfo tells the listener onStart, then onCancel, unless a test or the start command
 * (playing the WeChat/WeCom app) has staged a result with setNextAuthResult: the next call then
 * delivers it through onComplete (once), and for WeChat, as WeChat does, opens the app's callback
 * screen (<package>.wxapi.WXEntryActivity) with the code.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static Map<String, String> nextAuthResult;
    private UMShareConfig shareConfig;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** For tests and the start command (the app never calls it): the data the next getPlatformInfo completes with. */
    public static void setNextAuthResult(Map<String, String> result) {
        nextAuthResult = result == null ? null : new HashMap<>(result);
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            String appPackage = platform == SHARE_MEDIA.WXWORK ? "com.tencent.wework" : "com.tencent.mm";
            activity.getPackageManager().getPackageInfo(appPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setShareConfig(UMShareConfig config) {
        shareConfig = config;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> result = nextAuthResult;
        nextAuthResult = null;
        listener.onStart(platform);
        if (result != null) {
            listener.onComplete(platform, 0, result);
            if (platform == SHARE_MEDIA.WEIXIN) {
                Intent callback = new Intent().setClassName(activity, activity.getPackageName() + ".wxapi.WXEntryActivity");
                activity.startActivity(callback.putExtra("code", result.get("code")));
            }
        } else {
            listener.onCancel(platform, 0);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
