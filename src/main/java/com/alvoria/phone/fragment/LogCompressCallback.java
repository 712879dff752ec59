/*
 * Reacts to the progress of zipping the selected log files. On start it shows a "compressing"
 * loading dialog on the main thread. On success it posts the archive as a multipart upload whose
 * results go to UploadCallback, and on error it closes the dialog, shows the message and deletes
 * the partial archive. It holds the task that started the zip, through which it reaches the
 * settings fragment and its activity, and the destination file that UploadCallback later deletes.
 */
package com.alvoria.phone.fragment;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.FileCompressUtil;
import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.ToastUtils;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.request.PostRequest;
import com.mideto.base.util.CryptoConfig;
import com.mideto.base.util.Md5Util;

import java.io.File;
import java.util.UUID;

class LogCompressCallback implements FileCompressUtil.CompressCallback {
    final LogCompressTask logCompressTask;
    final File file;

    LogCompressCallback(LogCompressTask logCompressTask, File file) {
        this.logCompressTask = logCompressTask;
        this.file = file;
    }

    @Override
    public void onStart() {
        LogUtil.debug(SettingsRootFragment.TAG, "压缩开始");
        // The zip runs on the fragment's upload executor, so the dialog is posted to the main
        // thread instead of being shown here.
        logCompressTask.confirmListener.fragment.runOnMainThread(() -> showCompressLoading());
    }

    private void showCompressLoading() {
        LoadingProgressDialog.showLoading(logCompressTask.confirmListener.fragment.activity, "压缩中");
    }

    @Override
    public void onFinish() {
        LogUtil.debug(SettingsRootFragment.TAG, "压缩成功");

        // One random UUID per upload feeds both fields: its MD5 goes in sign and its encrypted
        // form goes in code.
        final String sign = UUID.randomUUID().toString();
        ((PostRequest) HttpClient.newRequest()
                .tag("uploadLog")
                .multipart(true)
                .param("sign", Md5Util.md5(sign))
                .param("code", CryptoConfig.encrypt(sign))
                .file("file", file)
                .url(Config.getEcmUrl() + "/ecm/terminalLog/upload"))
                .build()
                .execute(new UploadCallback(this));
    }

    @Override
    public void onError(int errCode, String errMsg) {
        LogUtil.error(SettingsRootFragment.TAG, "压缩失败：" + errMsg);

        logCompressTask.confirmListener.fragment.runOnMainThread(LoadingProgressDialog::stopLoading);
        ToastUtils.showToast(logCompressTask.confirmListener.fragment.activity, "压缩失败：" + errMsg);
        if (file.exists()) {
            // The partial archive is removed right away.
            file.delete();
            LogUtil.debug(SettingsRootFragment.TAG, "压缩失败，删除压缩文件");
        }
    }
}
