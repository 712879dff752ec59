/*
 * Tracks device tilt for an activity and, while auto-rotate is on, clears a fixed requested
 * orientation once the device turns to a different right angle. Raw angles snap to 0, 90, 180 or
 * 270 only inside a 20-degree window around each.
 */
package com.alvoria.phone.utils;

import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.alvoria.phone.activity.BaseActivity;

public class AutoRotateListener extends OrientationEventListener {

    private BaseActivity activity;
    private boolean locked = false;
    /**
     * -1 means there is no known snapped angle yet, or the sensor last reported an unknown
     * orientation.
     */
    private int rotation = -1;

    public AutoRotateListener(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }


    @Override
    public void onOrientationChanged(int orientation) {
        if (null == activity || activity.isFinishing()) {
            return;
        }
        int lastRotation = rotation;
        if (orientation == -1) {
            rotation = -1;
            return;
        } else if (orientation > 350 || orientation < 10) { // 0
            rotation = 0;
        } else if (orientation > 80 && orientation < 100) { // 90
            rotation = 90;
        } else if (orientation > 170 && orientation < 190) { // 180
            rotation = 180;
        } else if (orientation > 260 && orientation < 280) { // 270
            rotation = 270;
        }

        // While locked, rotation is still tracked but the activity's orientation is left alone.
        if (locked) {
            return;
        }

        // If the setting cannot be read, the error is printed and the code proceeds as though
        // auto-rotate were on.
        try {
            int accel = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION); // 系统是否开启了自动旋转
            if (accel == 0) {   // 自动旋转已关闭
                return;
            }

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // Only a change from a known snapped angle to a new one resets the requested orientation to UNSPECIFIED.
        if (lastRotation != -1 && lastRotation != rotation) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
