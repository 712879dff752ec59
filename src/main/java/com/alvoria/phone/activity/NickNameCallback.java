/*
 * Receives the result of the nickname check. A failure toasts the error message; a success asks
 * the activity to set this participant's name in the conference, and NickNameUpdateCallback
 * handles that request's result.
 */
package com.alvoria.phone.activity;

import cm.model.UlinkError;

import com.alvoria.phone.utils.ToastUtils;

import app.callback.ResultCallback;

/**
 * 昵称校验回调，校验通过后设置参会者名称
 */
class NickNameCallback implements ResultCallback<Void> {
    final SipConferenceActivity activity;
    final String nickName;

    NickNameCallback(SipConferenceActivity activity, String nickName) {
        this.activity = activity;
        this.nickName = nickName;
    }

    @Override
    public void onFailure(UlinkError error) {
        ToastUtils.showToast(activity, error.errorMessage);
    }

    @Override
    public void onSuccess(Void unused) {
        activity.setParticipantName(activity.confInfo.getId(), activity.localUri, nickName,
                new NickNameUpdateCallback(this));
    }
}
