/*
 * Handles the result of the microphone and camera request made by checkPermissionsAndJoin, holding
 * the conference ID and switch states captured at that time. When request 2 is granted, a
 * logged-in user is called at once with no display name. A guest is instead asked for a name
 * through RetryJoinRunnable on the UI thread. A denial only stops the loading dialog.
 */
package com.alvoria.phone.activity;

import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.UserUtils;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.mideto.base.util.FastPermissions;

import java.util.Map;

class PermissionResultListener implements FastPermissions.PermissionCallback {
    final ManualJoinActivity activity;
    final String target;
    final boolean audioEnabled;
    final boolean videoEnabled;
    PermissionResultListener(ManualJoinActivity activityIn, String targetIn, boolean audio, boolean video) {
        activity = activityIn;
        target = targetIn;
        audioEnabled = audio;
        videoEnabled = video;
    }

    @Override
    public void onPermissionResult(int requestCode, boolean result, Map<String, Boolean> map) {
        // Both the request code and the overall result must match. A partial grant falls to the
        // denial branch.
        if (requestCode == 2 && result) {
            if (UserUtils.isLoggedIn()) {
                activity.makeCall(target, null, audioEnabled, videoEnabled);
            } else {
                LoadingProgressDialog.stopLoading();
                activity.runOnUiThread(new RetryJoinRunnable(this));
                LogUtil.debug("ManualJoinActivity", "输入用户名");
            }
        } else {
            LogUtil.warn("ManualJoinActivity", "权限被拒绝");
            LoadingProgressDialog.stopLoading();
        }
    }
}
