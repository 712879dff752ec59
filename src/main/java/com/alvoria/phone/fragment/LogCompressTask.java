/*
 * Runs on the fragment's single-thread upload executor, turning the log entries chosen in the
 * dialog into their files and zipping them into the file at the log path, and hands both the task
 * and that file to LogCompressCallback so later callbacks can reach the dialog and clean up the
 * archive.
 */
package com.alvoria.phone.fragment;

import android.app.Dialog;

import com.alvoria.phone.model.LogFileInfo;
import com.alvoria.phone.utils.FileCompressUtil;
import com.mideto.base.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class LogCompressTask implements Runnable {
    final UploadConfirmListener confirmListener;
    final Dialog dialog;

    LogCompressTask(UploadConfirmListener confirmListener, Dialog dialog) {
        this.confirmListener = confirmListener;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        List<File> selectedFiles = new ArrayList<>();
        for (LogFileInfo info : (List<LogFileInfo>) confirmListener.logFiles) {
            selectedFiles.add(info.getFile());
        }
        final String path = LogUtil.getLogFilePath();

        final File file = new File(path);
        FileCompressUtil.zipFiles(selectedFiles, file, new LogCompressCallback(this, file));

    }


}
