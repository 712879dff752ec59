/*
 * Reports app state: logged in means the MMKV key "im_token" holds a non-empty string (a missing
 * key reads as ""), and screenshot permission comes from a boolean resource.
 */
package com.alvoria.phone.utils;

import android.content.Context;

import com.mideto.ulink.cicem.R;

public class AppStateUtils {
    public static boolean isLoggedIn() {
        String im_token = MmkvUtils.getString("im_token", "");
        return !im_token.isEmpty();
    }

    public static boolean isScreenShotEnabled(Context context) {
        // 获取资源值
        boolean screenShotEnable = context.getResources().getBoolean(R.bool.screen_shot_enable);

        // 直接返回资源中的值
        return screenShotEnable;
    }
}
