/*
 * Carries the result of switchAudio's mute request back to the UI thread by posting a success or
 * error runnable to the tapped view.
 */
package com.mideto.cmview.view;

import android.view.View;

import cm.model.UlinkError;

import app.callback.ResultCallback;

class SwitchAudioCallback implements ResultCallback<Void> {
    /**
     * Both runnables read these fields directly.
     */
    final P2PCallActivity activity;
    final View view;

    SwitchAudioCallback(P2PCallActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onFailure(UlinkError error) {
        view.post(new SwitchAudioErrorRunnable(this, error));
    }

    @Override
    public void onSuccess(Void unused) {
        view.post(new SwitchAudioSuccessRunnable(this));
    }

}
