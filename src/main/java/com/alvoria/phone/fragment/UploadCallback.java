/*
 * Reports the multipart log upload started by LogCompressCallback. onUploadStart swaps in an
 * "uploading" loading dialog whose cancel listener deletes the archive, and onUploadSuccess or
 * onUploadFailed shows the outcome. onUploadFinished closes the loading dialog and deletes the
 * archive. It reaches the activity, the upload dialog and the zip file through the compress
 * callback, its task and the task's listener.
 */
package com.alvoria.phone.fragment;

import android.app.Activity;

import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.ToastUtils;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.mideto.base.http.callback.SimpleCallback;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class UploadCallback extends SimpleCallback {
    final LogCompressCallback compressCallback;

    UploadCallback(LogCompressCallback compressCallback) {
        this.compressCallback = compressCallback;
    }

    @Override
    public void onUploadStart() {
        super.onUploadStart();
        LogUtil.debug(SettingsRootFragment.TAG, "上传开始");
        final Activity activity = compressCallback.logCompressTask.confirmListener.fragment.activity;
        final File file = compressCallback.file;
        // "uploadLog" is the same tag given to the request in LogCompressCallback.
        LoadingProgressDialog.showLoading(activity, "上传中", "uploadLog", o -> {
            if (file.exists())
                LogUtil.debug("devtag", "取消上传，删除日志压缩文件：" + file.delete());
        });
    }

    @Override
    public void onUploadSuccess(String response) {
        LogUtil.debug(SettingsRootFragment.TAG, "上传成功：" + response);
        try {
            final JSONObject jsonObject = new JSONObject(response);
            // Only a result field equal to SUCCESS counts; any other value, or none, shows the
            // server's message, and the upload dialog stays open with its selection.
            if ("SUCCESS".equals(jsonObject.optString("result"))) {
                ToastUtils.showToast(compressCallback.logCompressTask.confirmListener.fragment.activity, "上传成功");
                compressCallback.logCompressTask.dialog.dismiss();
            } else {
                ToastUtils.showToast(compressCallback.logCompressTask.confirmListener.fragment.activity, "上传失败：" + jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showToast(compressCallback.logCompressTask.confirmListener.fragment.activity, "上传失败：" + e.getLocalizedMessage());
        }

    }

    @Override
    public void onUploadFailed(int errCode, String errMsg) {
        LogUtil.error(SettingsRootFragment.TAG, "上传失败：" + errMsg);
        ToastUtils.showToast(compressCallback.logCompressTask.confirmListener.fragment.activity, "上传失败：" + errMsg);
    }

    @Override
    public void onUploadFinished() {
        super.onUploadFinished();
        LogUtil.debug(SettingsRootFragment.TAG, "上传完成");
        LoadingProgressDialog.stopLoading();
        // The archive is deleted after every finished upload, and the exists check keeps a file
        // already removed by the cancel path from being deleted again.
        if (compressCallback.file.exists()) {
            final boolean delete = compressCallback.file.delete();
            LogUtil.debug(SettingsRootFragment.TAG, "上传完成，删除日志压缩文件：" + delete);
        }
    }
}
