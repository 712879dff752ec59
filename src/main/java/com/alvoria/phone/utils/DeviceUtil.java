package com.alvoria.phone.utils;

import android.content.Context;
import android.os.Build;

import app.util.DeviceIdUtil;

/**
 * The device facts sent with a login: its id, its model and the android key the server handed out
 * on the last login.
 */
public class DeviceUtil {

    /**
     * The device id used with the servers, created on first use and kept until app data is
     * cleared. It is {@link DeviceIdUtil#getDeviceId}'s, so both name the device alike.
     */
    public static String getOrCreateDeviceId(Context context) {
        return DeviceIdUtil.getDeviceId(context);
    }

    /** The device's model name, e.g. "Pixel 7". */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** Keeps the android key of a login reply for the next login; null removes it. */
    public static void saveAndroidKey(String androidKey) {
        MmkvUtils.putString("android_key", androidKey);
    }

    /** The android key saved from the last login, or "" if there is none. */
    public static String readAndroidKey() {
        return MmkvUtils.getString("android_key", "");
    }
}
