/*
 * Runs on the UI thread after a failed audio toggle: it re-enables the button and shows the error
 * message as a toast.
 */
package com.mideto.cmview.view;

import cm.model.UlinkError;

import app.util2.ToastUtil;

class SwitchAudioErrorRunnable implements Runnable {
    final UlinkError error;
    final SwitchAudioCallback callback;

    SwitchAudioErrorRunnable(SwitchAudioCallback callback, UlinkError error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        callback.view.setClickable(true);
        ToastUtil.showToast(callback.activity, error.errorMessage);
    }
}
