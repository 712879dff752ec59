/*
 * Confirm handler of the log upload dialog: with nothing selected it shows a toast and returns,
 * and otherwise it hands the dialog and itself to a LogCompressTask on the fragment's single
 * upload thread.
 */
package com.alvoria.phone.fragment;

import android.app.Dialog;
import android.view.View;

import com.alvoria.phone.utils.ToastUtils;
import com.mideto.cmview.view.NormalDialog;

import java.util.List;

class UploadConfirmListener implements NormalDialog.OnYesClickListener {
    final SettingsRootFragment fragment;
    /**
     * The same list instance that the dialog's item clicks update, holding LogFileInfo entries.
     */
    final List logFiles;

    UploadConfirmListener(SettingsRootFragment fragment, List selected) {
        this.fragment = fragment;
        this.logFiles = selected;
    }


    @Override
    public void onClick(View view, Dialog dialog) {
        // 执行日志压缩，上传
        if (logFiles.isEmpty()) {
            ToastUtils.showToast(fragment.activity, "请至少选择一个日志文件");
            return;
        }

        fragment.uploadExecutor.execute(new LogCompressTask(this, dialog));

    }
}
