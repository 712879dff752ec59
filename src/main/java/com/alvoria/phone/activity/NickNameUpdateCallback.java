/*
 * Receives the result of the participant-name update that NickNameCallback started. A success
 * closes the rename dialog, stores the new name as the activity's localName and toasts a
 * confirmation; a failure toasts the error.
 */
package com.alvoria.phone.activity;

import cm.model.UlinkError;

import com.alvoria.phone.utils.ToastUtils;

import app.callback.ResultCallback;

/**
 * 设置参会者名称回调，成功后关闭重命名弹窗
 *
 * @see NickNameCallback
 */
class NickNameUpdateCallback implements ResultCallback<Void> {
    final NickNameCallback callback;

    NickNameUpdateCallback(NickNameCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(UlinkError error) {
        ToastUtils.showToast(callback.activity, error.errorMessage);
    }

    @Override
    public void onSuccess(Void unused) {
        callback.activity.renameDialog.dismiss();
        callback.activity.localName = callback.nickName;
        ToastUtils.showToast(callback.activity, "修改成功");
    }
}
