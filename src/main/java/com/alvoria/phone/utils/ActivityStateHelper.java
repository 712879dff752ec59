package com.alvoria.phone.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Follows one screen's pause and resume for an app update download. When the download completes,
 * the progress listener is told it reached the full length, and the package installer is opened
 * for the APK: at once while the screen is in front or finishing, or else, while it is only paused
 * (the user switched away), when it is next resumed. The callers
 * spell the lifecycle calls onPause/pause and onResume/resume, and the listener setter
 * setProgressListener/setOnProgressListener.
 */
public class ActivityStateHelper {
    private final Activity activity;
    private boolean resumed;
    private String pendingApk;
    private ProgressListener progressListener;

    public ActivityStateHelper(Activity activity) {
        this.activity = activity;
    }

    public void onPause() {
        resumed = false;
    }

    /** Same as {@link #onPause}. */
    public void pause() {
        onPause();
    }

    /** Opens the installer for an APK that completed while the screen was paused. */
    public void onResume() {
        resumed = true;
        if (pendingApk != null) {
            String apk = pendingApk;
            pendingApk = null;
            install(apk);
        }
    }

    /** Same as {@link #onResume}. */
    public void resume() {
        onResume();
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /** Same as {@link #setProgressListener}. */
    public void setOnProgressListener(ProgressListener listener) {
        setProgressListener(listener);
    }

    /** Called with the path of the downloaded APK. */
    public void onDownloadComplete(String apkPath) {
        if (progressListener != null) {
            int length = (int) new File(apkPath).length();
            progressListener.onProgress(length, length);
        }
        if (resumed || activity.isFinishing()) {
            install(apkPath);
        } else {
            pendingApk = apkPath;
        }
    }

    /** Opens the package installer for the APK, through the app's FileProvider from Android 7 on. */
    private void install(String apkPath) {
        File apkFile = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(activity, "com.sxah.projmanager.fileprovider", apkFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        activity.startActivity(intent);
    }

    /** Download progress in bytes: done so far out of max. */
    public interface ProgressListener {
        void onProgress(int progress, int max);
    }

    /** The outcome of a permission request made for the download. */
    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }
}
