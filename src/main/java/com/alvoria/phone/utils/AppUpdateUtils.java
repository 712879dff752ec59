/*
 * Drives in-app updates by comparing the installed version code with the server's, then showing an
 * update dialog and downloading the new APK. checkAndShowUpdateDialog registers a listener under
 * the key "UpdateDialog" and starts DialogActivity with that key in the extras. Confirming in the
 * dialog runs checkStoragePermissionAndDownload, then downloadApk, then checkUrlReachable, and
 * finally an HttpClient download whose progress drives a ProgressBar. A separate path goes from
 * the downloadReceiver broadcast receiver to checkDownloadStatus and installApk. That path reads
 * the static downloadManager, downloadId and context fields, so those must be set before the
 * receiver fires.
 */
package com.alvoria.phone.utils;

import com.mideto.base.log.LogUtil;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import api.model.UpdateInfo;

import com.alvoria.phone.activity.AndroidOPermissionActivity;
import com.alvoria.phone.activity.DialogActivity;
import com.mideto.cmview.view.NormalDialog;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.DownloadCallback;
import com.mideto.base.util.FastPermissions;
import com.mideto.ulink.cicem.R;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AppUpdateUtils {

    // 定义回调接口
    public interface ResultCallback {
        /**
         * Called from an OkHttp enqueue callback, so it runs on a background thread; an
         * implementation that touches UI must post to the main thread.
         */
        void onResult(boolean reachable);
    }

    /**
     * Used by checkDownloadStatus and installApk on the receiver path, both for toasts and for
     * starting the installer activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    /**
     * Id of the DownloadManager entry that checkDownloadStatus looks up; a query for a wrong id
     * finds no row and does nothing.
     */
    private static long downloadId;
    private static DownloadManager downloadManager;

    /**
     * Ignores the Context passed to onReceive and works through the static fields instead.
     */
    private static BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDownloadReceived();
        }
    };

    @SuppressLint("Range")
    static void onDownloadReceived() {
        checkDownloadStatus();
    }

    /**
     * Reads the status of the single download row; if no row matches, moveToFirst is false and
     * nothing happens. Only the successful and failed statuses act, so pending, running or paused
     * downloads are left alone.
     */
    private static void checkDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    // The local file path is handed to installApk, which shows the failure toast
                    // itself if the path is empty or no file exists there.
                    String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    installApk(context, localUri);
                    break;
                case DownloadManager.STATUS_FAILED:
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        // Closed after the switch, so the cursor is released whether or not a row was found.
        cursor.close();
    }

    /**
     * Needs both read and write storage permission before downloading. If either is missing, the
     * callback is stored in a static field of AndroidOPermissionActivity before that activity
     * starts, so the activity can call onGranted or onDenied after the user answers.
     */
    public static void checkStoragePermissionAndDownload(String url, ProgressBar progressBar,
                                                          Context context, ActivityStateHelper activityStateHelper) {
        if (!FastPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            AndroidOPermissionActivity.callback = new ActivityStateHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                    downloadApk(url, progressBar, context, activityStateHelper);
                }

                @Override
                public void onDenied() {
                    // On denial the dialog offers two buttons: open this app's system settings
                    // page, or cancel. Both buttons finish the context when it is an Activity,
                    // which closes the update dialog.
                    new NormalDialog(context)
                            .setContent("授权失败，无法安装应用，请到设置中开启存储权限")
                            .setYesOnclickListener("去设置", new NormalDialog.OnYesClickListener() {
                                @Override
                                public void onClick(View v, Dialog dialog) {

                                    dialog.dismiss();
                                    // 打开应用设置页
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // The package-scheme URI built from this app's own package
                                    // name makes the settings intent open this app's details page.
                                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                    intent.setData(uri);
                                    context.startActivity(intent);
                                    if (context instanceof Activity) {
                                        ((Activity) context).finish();
                                    }
                                }
                            }).setNoOnclickListener("取消", new NormalDialog.OnNoClickListener() {
                        @Override
                        public void onClick(View v, Dialog dialog) {
                            if (context instanceof Activity) {
                                ((Activity) context).finish();
                            }
                            dialog.dismiss();
                        }
                    })
                            .show();
                }
            };

            Intent intent = new Intent(context, AndroidOPermissionActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets the permission screen start even when the context is not
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);//上面设置一个回调方法，用于权限授权后的操作
            // Returning here keeps the download from starting until onGranted runs.
            return;
        }
        downloadApk(url, progressBar, context, activityStateHelper);
    }

    /**
     * 下载APK文件的方法
     */
    public static void downloadApk(String url, ProgressBar progressBar, Context context, ActivityStateHelper activityStateHelper) {
        // Probes the URL first; both branches of the result run on OkHttp's background thread.
        checkUrlReachable(url, new ResultCallback() {
            @Override
            public void onResult(boolean reachable) {
                if (reachable) {
                    // 创建目标文件
                    String appName = "ulink.apk";
                    // The APK is saved under the app-specific external Downloads directory, and
                    // the same fileDir + "/" + appName path is later passed to onDownloadComplete.
                    String fileDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();

                    HttpClient.init();
                    HttpClient.newRequest()
                            .url(url)
                            .download(true)
                            .filePath(fileDir)//设置文件存储目录路径
                            .fileName(appName)//设置存储文件名，要带类型
                            .build()
                            .execute(new DownloadCallback() {
                                @Override
                                public void onError(int statusCode, String errorMsg) {
                                    // A failed download shows the error message and closes the
                                    // calling activity.
                                    ToastUtils.showShortToast(context, "下载失败：" + errorMsg);
                                    if (context instanceof Activity) {
                                        ((Activity) context).finish();
                                    }
                                }

                                /**
                                 * 下载完成，
                                 */
                                @Override
                                public void onComplete() {
                                    super.onComplete();
                                    if (context instanceof Activity) {
                                        ((Activity) context).finish();
                                    }
                                    // The helper is optional; when it is null, completion only
                                    // finishes the activity.
                                    if (activityStateHelper != null) {
                                        activityStateHelper.onDownloadComplete(fileDir + "/" + appName);
                                    }
                                }

                                /**
                                 * 下载进度
                                 * @param totalLength         文件总字节
                                 * @param transferedLength    已传输字节
                                 */
                                @Override
                                public void onProgress(long totalLength, long transferedLength) {
                                    super.onProgress(totalLength, transferedLength);
                                    LogUtil.debug("UpdateUtil", "totalLength=" + totalLength + ", transferedLength=" + transferedLength);
                                    // A total of 0 means the length is unknown, so no progress is
                                    // shown. Otherwise the percentage is truncated: for example,
                                    // 2,500,000 of 10,000,000 bytes gives 0.25 * 100 = 25. When
                                    // the transferred bytes equal the total, the activity is
                                    // finished instead of the bar being set to 100.
                                    if (totalLength != 0) {
                                        if (transferedLength != totalLength) {
                                            int progress = (int) ((transferedLength * 1.0 / (totalLength * 1.0)) * 100);
                                            // Posting to the view runs setProgress on its UI
                                            // thread, whichever thread reports the progress.
                                            progressBar.post(() -> progressBar.setProgress(progress));
                                        } else {
                                            if (context instanceof Activity) {
                                                ((Activity) context).finish();
                                            }
                                        }
                                    }
                                }
                            });
                } else {

                    // This branch runs on OkHttp's thread, so the toast and the finish() call are
                    // posted to the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Centred toast with a duration of 1, which equals Toast.LENGTH_LONG.
                            ToastUtils.showContextToast(context, "请连接到内网后更新应用", Gravity.CENTER, 1);
                            if (context instanceof Activity) {
                                ((Activity) context).finish();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取当前应用的版本号
     *
     * @param context 上下文对象
     * @return 返回应用的版本号
     */
    public static int getVersionCode(Context context) {
        // 获取PackageManager实例
        PackageManager packageManager = context.getPackageManager();
        // 初始化包信息对象
        PackageInfo packageInfo;
        // 初始化版本号变量
        int versionCode = 0;
        // Falls back to 0 when the package lookup fails, so needsUpdate then reports an update for
        // any positive server code.
        try {
            // 根据包名获取包信息
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // 获取版本号
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 如果找不到包名，打印错误堆栈
            e.printStackTrace();
        }
        // 返回版本号
        return versionCode;
    }

    /**
     * 获取应用的版本名称。
     *
     * @param context 应用的上下文对象，用于获取包管理器等。
     * @return 应用的版本名称。如果无法获取，则返回空字符串。
     */
    public static String getVersionName(Context context) {
        // 初始化版本名称为空字符串
        String versionName = "";
        // 获取包管理器
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        // If the lookup fails, the result stays at the initial "".
        try {
            // 获取应用的包信息
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // 获取版本名称
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // 打印异常堆栈信息
            e.printStackTrace();
        }
        // 返回版本名称
        return versionName;
    }

    /**
     * 检测给定URL是否可访问
     *
     * @param urlString 待检测的URL地址
     * @param callback  结果回调接口
     */
    static private void checkUrlReachable(String urlString, ResultCallback callback) {
        // 创建请求
        Request request = new Request.Builder()
                .url(urlString)
                .get()
                .build();
        // Sends a full GET request with a new client for each check; only the status line is used.
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors such as DNS failure, refused connection or timeout all count as
                // unreachable.
                callback.onResult(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing the body first still leaves the status code and message readable,
                // because they come from the response headers.
                response.close();
                // Any 2xx status counts as reachable; every other status is logged with its code
                // and reported as unreachable.
                if (response.isSuccessful() || response.code() == HttpURLConnection.HTTP_PARTIAL) {
                    callback.onResult(true);
                } else {
                    LogUtil.debug("UpdateUtil", "请求下载连接失败，错误码：" + response.code() + ", 错误信息：" + response.message());
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * 判断当前应用是否需要更新。
     *
     * @param context     应用的上下文，用于获取版本号。
     * @param latestCode  最新版本的版本号。
     * @return 如果本地版本号小于最新版本号，则返回true，表示需要更新；否则返回false。
     */

    public static boolean needsUpdate(Context context, long latestCode) {
        // 获取本地版本号
        int localCode = getVersionCode(context);
        // The int local code is widened to long for the comparison. For example, local 12 against
        // latest 13 gives true, while 13 against 13 gives false.
        return localCode < latestCode;
    }

    /**
     * 安装APK文件
     *
     * @param context  应用的Context，用于获取文件访问权限
     * @param fileUri  待安装的APK文件路径
     */
    private static void installApk(Context context, String fileUri) {
        // 检查apkPath是否为空或无效
        if (TextUtils.isEmpty(fileUri)) {
            // An empty path is reported with the same "下载失败" toast as a missing file.
            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // 创建一个指向APK文件的File对象
        File apkFile = new File(fileUri);
        if (apkFile.exists()) {
            // 根据不同的Android版本，使用不同的方式安装APK
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // From Android N on, the file is exposed as a content URI through FileProvider with a
            // read grant, and the authority string must match a provider declared in the manifest.
            // Older versions pass a file URI directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 对于Android N及以上版本，使用FileProvider来授予文件URI访问权限
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(context, "com.sxah.projmanager.fileprovider", apkFile);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                // 对于早期版本，直接设置Intent的数据和类型
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }
            // 启动安装界面
            context.startActivity(intent);
            // Ends this app's process right after starting the installer activity.
            Process.killProcess(Process.myPid());
        } else {
            // 如果文件不存在，显示下载失败的提示
            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
        }
    }

    public static void checkAndShowUpdateDialog(Context context, UpdateInfo updateInfo) {
        // A null update info shows nothing.
        if (updateInfo==null) return;
        // 获取最新版本号，并检查是否需要更新
        long version = updateInfo.getCode();
        // When no update is needed, both codes are logged and no dialog is shown.
        if (!needsUpdate(context, version)) {
            LogUtil.debug("UpdateUtil", "无需升级：当前版本=" + getVersionCode(context) + ", 服务器版本=" + version);
            return; // 如果不需要更新，则直接返回
        }

        // The listener is registered before the activity starts, under the same key sent as
        // "dialog_event_key", so it is in place when DialogActivity creates the dialog.
        DialogActivity.addListener("UpdateDialog", new DialogActivity.DialogListenerAdapter() {
            // These fields are filled in onDialogCreated; onYesClicked dereferences them, so it
            // depends on creation having happened first.
            ActivityStateHelper stateHelper;
            TextView mTvUpdateVersion;
            WebView mTvChangelog;
            LinearLayout mLlDownload;
            ProgressBar progressBar;

            private void updateProgress(int progress) {
                progressBar.setProgress(progress);
            }

            // Uses the same truncated percentage as downloadApk: for example, 3 of 4 gives 75. It
            // finishes the dialog when the transfer is complete and ignores a total of 0.
            private void updateDownloadProgress(DialogActivity activity, int transferedLength, int totalLength) {
                if (totalLength != 0) {
                    if (transferedLength != totalLength) {
                        int progress = (int) ((transferedLength * 1.0 / (totalLength * 1.0)) * 100);
                        progressBar.post(() -> updateProgress(progress));
                    } else {
                        activity.finish();
                    }
                }
            }

            @Override
            public void onDialogResume(DialogActivity activity) {
                super.onDialogResume(activity);
                // stateHelper is null until onDialogCreated, so a resume or pause before that is
                // skipped.
                if (stateHelper != null) {
                    stateHelper.onResume();
                }
            }

            @Override
            public void onNoClicked(View v, DialogActivity activity) {
                super.onNoClicked(v, activity);
                activity.finish();
            }

            @Override
            public void onDialogCreated(DialogActivity activity) {
                super.onDialogCreated(activity);
                // The helper is bound to the dialog activity; pause and resume are forwarded to
                // it, and it later receives the progress listener.
                stateHelper = new ActivityStateHelper(activity);
                mTvUpdateVersion = activity.getContentView().findViewById(R.id.tv_update_version);
                mTvChangelog = activity.getContentView().findViewById(R.id.tv_changelog);
                mLlDownload = activity.getContentView().findViewById(R.id.ll_download);
                progressBar = activity.getContentView().findViewById(R.id.pb_download);

                // 显示版本号
                String updateVersion = activity.getString(R.string.version) + updateInfo.getVersion() + "\n"
                        + activity.getString(R.string.update_log) + "\n";
                mTvUpdateVersion.setText(updateVersion);
                // 获取并显示更新日志，如果有的话
                List<String> changeLogs = updateInfo.getUpdateInfo();
                // A null or empty changelog leaves the WebView without content.
                if (changeLogs != null && changeLogs.size() > 0) {
                    WebSettings webSettings = mTvChangelog.getSettings();
                    // 启用WebView的JavaScript
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setAllowFileAccessFromFileURLs(false);
                    webSettings.setAllowUniversalAccessFromFileURLs(false);
                    webSettings.setSupportZoom(false);
                    webSettings.setBuiltInZoomControls(false);
                    webSettings.setDisplayZoomControls(false);
                    StringBuilder sb = new StringBuilder();
                    for (String log : changeLogs) {
                        sb.append(log);
                        // With more than one entry, "<br>" follows every entry, including the
                        // last: ["a","b"] becomes "a<br>b<br>". A single entry gets no break.
                        if (changeLogs.size() > 1) {
                            sb.append("<br>"); // 确保更新日志项之间换行
                        }
                    }
                    // 加载并显示格式化的更新日志字符串
                    mTvChangelog.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
                }
            }

            @Override
            public void onDialogPaused(DialogActivity activity) {
                super.onDialogPaused(activity);
                if (stateHelper != null) {
                    stateHelper.onPause();
                }
            }

            @Override
            public void onYesClicked(View v, DialogActivity activity) {
                super.onYesClicked(v, activity);
                // 隐藏视图的逻辑
                activity.hideViews();
                mTvChangelog.setVisibility(View.GONE);
                mTvUpdateVersion.setVisibility(View.GONE);
                mLlDownload.setVisibility(View.VISIBLE);
                // 添加下载进度的监听器
                stateHelper.setProgressListener((transferedLength, totalLength) -> {
                    updateDownloadProgress(activity, transferedLength, totalLength);
                });

                // 获取下载地址
                String downloadUrl = updateInfo.getDownload();
                // An empty URL leaves the dialog open, already in its download view, and only
                // shows a toast.
                if (TextUtils.isEmpty(downloadUrl)) {
                    ToastUtils.showToast(activity, "下载地址错误");
                    return;
                }
                // 检查存储权限并执行下载
                checkStoragePermissionAndDownload(downloadUrl, progressBar, activity, stateHelper);
            }
        });

        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
        Intent intent = new Intent(context, DialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 动态设置dialog_title
        intent.putExtra("dialog_title", context.getString(R.string.title_app_update));
        // 动态设置dialog_yes
        intent.putExtra("dialog_yes", context.getString(R.string.update_confirm));
        // 动态设置dialog_no
        intent.putExtra("dialog_no", context.getString(R.string.update_remind_me));
        // The layout's resource id goes in the extras as an int, for DialogActivity to inflate as
        // the dialog body.
        intent.putExtra("dialog_content", R.layout.dialog_app_update);
        // When getIsupdate() returns 1, the No button is hidden.
        intent.putExtra("dialog_hide_no_button", updateInfo.getIsupdate() == 1);
        intent.putExtra("dialog_event_key", "UpdateDialog");
        context.startActivity(intent);
    }
}
