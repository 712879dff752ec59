/*
 * After a successful audio toggle, re-enables the button and marks it selected when audio is now
 * disabled.
 */
package com.mideto.cmview.view;

class SwitchAudioSuccessRunnable implements Runnable {
    final SwitchAudioCallback callback;

    SwitchAudioSuccessRunnable(SwitchAudioCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.view.setClickable(true);
        callback.view.setSelected(!callback.activity.mediaSession.isAudioEnabled());
    }
}
