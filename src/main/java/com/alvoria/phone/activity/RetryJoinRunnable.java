/*
 * Runs on the UI thread to open the caller-name dialog with the conference ID and audio and video
 * choices held by the given listener.
 */
package com.alvoria.phone.activity;

class RetryJoinRunnable implements Runnable {
    final PermissionResultListener listener;
    RetryJoinRunnable(PermissionResultListener listenerIn) {
        listener = listenerIn;
    }

    @Override
    public void run() {
        PermissionResultListener t = listener;
        t.activity.showCallerNameDialog(t.target, t.audioEnabled, t.videoEnabled);
    }
}
