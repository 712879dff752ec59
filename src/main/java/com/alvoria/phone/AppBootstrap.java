/*
 * Runs the app's startup sequence after a loader activity calls start: the privacy agreement comes
 * first, then one-time SDK setup, then an update check, then a token check that leads to the login
 * screen or to the main screen with the meeting service running. Each step calls the next from its
 * HTTP or dialog callbacks, so the order is kept by chaining and not by a single method. The
 * loader activity, the Application and the caller's SimpleCallback are stored by start and used by
 * every later step. Agreement and update prompts are shown through DialogActivity, with listeners
 * registered under a string key that the launch intent repeats. The class also watches network
 * changes and forwards a numeric status to Flutter.
 */
package com.alvoria.phone;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import api.model.Result;
import api.model.UpdateInfo;
import api.model.UserLoginRes;

import com.alvoria.phone.activity.AgreementDetailActivity;
import com.alvoria.phone.activity.DialogActivity;
import com.alvoria.phone.activity.LoginActivity;
import com.alvoria.phone.activity.MainActivity;
import com.alvoria.phone.activity.SettingsActivity;
import com.alvoria.phone.flutterbridge.FlutterBridge;
import com.alvoria.phone.im.MessageTypeRegistry;
import com.alvoria.phone.model.Agreement;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.service.MeetingService;
import com.alvoria.phone.utils.ActivityStateHelper;
import com.alvoria.phone.utils.AgreementUtils;
import com.alvoria.phone.utils.AppUpdateUtils;
import com.alvoria.phone.utils.CrashHandler;
import com.alvoria.phone.utils.DeviceUtil;
import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.mideto.cmview.view.NormalDialog;
import com.alvoria.phone.view.TextClickSpan;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.callback.SimpleCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.ulink.cicem.R;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.NetworkChangeDetector;
import org.webrtc.NetworkMonitor;

/**
 * 用于完成登录、更新、授权
 */
public class AppBootstrap implements NetworkMonitor.NetworkObserver {
    private static final String TAG = "f";
    /**
     * Static guard so initSdks runs its setup once; stop clears it so a later start sets
     * everything up again.
     */
    private static boolean initialized;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AppBootstrap instance;
    /**
     * The loader activity given to start; used to build dialogs, read assets and launch activities
     * and the service.
     */
    private Context context;
    private Application application;

    /**
     * Caller's callback from start; refreshToken reports success or failure on it, and checkToken
     * reports success before it opens the login screen.
     */
    private SimpleCallback callback;
    private AppBootstrap(){}

    /**
     * Posts the stored token in the Authorization header to get a new one. On success it saves the
     * token and expiry, starts the meeting service and opens the main screen. On failure it
     * reports to the callback and shows the retry or settings dialog.
     */
    private void refreshToken(){
        LogUtil.debug(TAG,"刷新TOKEN");
        HttpClient.newRequest().url(Config.getVmsUrl() + "/admin/api/v2/auth/refreshToken").
                post(true).
                addHeader("Authorization", MmkvUtils.getString("sp_token", "")).
                responseType(new TypeToken<Result<UserLoginRes>>() {}.getType()).
                parser(new ResultParser<>()).
                build().
                enqueue(new HttpCallback<Result<UserLoginRes>>() {
                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        LogUtil.debug(TAG,"刷新TOKEN失败");
                        // The callback hears about the failure before the blocking dialog appears,
                        // so the caller does not wait on the user's choice.
                        callback.onFailure(errorCode,errorMessage);
                        // Only error code -10006 gets the timeout message; any other failure code
                        // gets the generic retry or settings message.
                        if(errorCode == -10006){
                            showErrorDialog("请求超时，请检查网络");
                        }else{
                            showErrorDialog("数据处理异常，请点击重试，或修改服务器设置");
                        }
                    }

                    @Override
                    public void onResponse(Result<UserLoginRes> result) {
                        if (result.getCode() == 0) {
                            LogUtil.debug(TAG,"刷新TOKEN成功");

                            // The server gives the lifetime in seconds, and the expiry is stored
                            // in epoch milliseconds. For example, a lifetime of 7200 gives now +
                            // 7,200,000 ms; the 1000L keeps the product in long arithmetic.
                            long expireAt = System.currentTimeMillis() + result.getData().getExpiredIn() * 1000L;
                            MmkvUtils.putString("sp_token",result.getData().getAcessToken());
                            MmkvUtils.putLong("sp_expire_time",expireAt);

                            // The service is started before the main screen opens, and the caller
                            // is told of success only after both.
                            startMeetingService();
                            gotoMain();
                            callback.onSuccess("");
                        }else{
                            LogUtil.debug(TAG,"刷新TOKEN失败");
                            callback.onFailure(result.getCode(),result.getMessage());
                            showErrorDialog("数据处理异常，请点击重试，或修改服务器设置");
                        }
                    }
                });
    }

    /**
     * Registers the listener under "AgreementDialog" and then launches DialogActivity with that
     * same key as "dialog_event_key". The key must match, or the dialog gets no content and no
     * button handling. isLocalAgreement picks between the asset-based first-run agreement and
     * agreements already fetched from the server.
     */
    private void showAgreementDialog(List<Agreement> agreements, boolean isLocalAgreement){
        DialogActivity.addListener("AgreementDialog", new DialogActivity.DialogListenerAdapter() {
            @Override
            public void onDialogCreated(DialogActivity activity) {
                super.onDialogCreated(activity);
                View contentView = activity.getContentView();
                String template = context.getString(R.string.agreementTemplate);
                TextView tv_content = contentView.findViewById(R.id.tv_content);

                // Joins the names of active agreements as bracketed titles separated by "|"; for
                // agreements A and B this gives "《A》|《B》".
                StringBuilder types = new StringBuilder();
                for (Agreement agreement : agreements) {
                    // Inactive agreements are skipped here and again in the span loop, so both
                    // loops walk the same items and the span offsets match the formatted text.
                    if (agreement.getIsActive() == 0) continue;
                    if (types.length() > 0) {
                        types.append("|");
                    }
                    types.append("《");
                    types.append(agreement.getAgreementType());
                    types.append("》");
                }

                String content = String.format(template, types.toString());
                SpannableStringBuilder ssb = new SpannableStringBuilder(content);

                // Span offsets start one character after the first space of the template, where
                // the inserted title list is expected to begin.
                int start = template.indexOf(" ") + 1;
                for (Agreement agreement : agreements) {
                    if (agreement.getIsActive() == 0) continue;
                    TextClickSpan span = new TextClickSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(activity, AgreementDetailActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("AGREEMENT", agreement);
                            context.startActivity(intent);
                        }
                    };
                    // Each span covers the name plus its two brackets, and the next start skips
                    // the "|" separator. For example, start 5 with a four-character name gives end
                    // 11 and next start 12.
                    int end = start + agreement.getAgreementType().length() + 2;
                    ssb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#3E90F1")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = end + 1;
                }

                // The spans are only applied when the layout contains tv_content.
                // LinkMovementMethod is what makes the click spans respond to taps.
                if (tv_content != null) {
                    tv_content.setMovementMethod(LinkMovementMethod.getInstance());
                    tv_content.setText(ssb);
                }
            }

            @Override
            public void onNoClicked(View view, DialogActivity activity) {
                super.onNoClicked(view, activity);
                // Refusing only shows a toast; no flag is stored and the startup chain does not
                // move on.
                ToastUtils.showActivityToast(activity, "需要获得您的同意才能继续使用", Gravity.CENTER, Toast.LENGTH_LONG);
            }

            @Override
            public void onYesClicked(View view, DialogActivity activity) {
                super.onYesClicked(view, activity);
                LogUtil.debug(TAG, "同意隐私协议");

                // First-run path: the server list is fetched. If the query fails or returns no
                // data, the agreement flag is still stored and startup continues. If it returns
                // data, those agreements are saved and agreed to, and startup continues from
                // onComplete.
                if (isLocalAgreement) {
                    // 如果是本地固定协议，先查询服务器上的协议
                    AgreementUtils.queryAgreements(new HttpCallback<Result<List<Agreement>>>() {
                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            MmkvUtils.putBoolean("agree_agreement",true);
                            initSdks();
                            checkAppVersion();
                            activity.finish();
                        }
                        @Override
                        public void onResponse(Result<List<Agreement>> result) {
                            if (result == null || result.getData() == null){
                                MmkvUtils.putBoolean("agree_agreement",true);
                                initSdks();
                                checkAppVersion();
                                activity.finish();
                            }

                            else{
                                AgreementUtils.saveAgreements(result.getData());
                                // Startup continues only in onComplete; onFailure and onResponse
                                // leave it to onComplete here.
                                AgreementUtils.agreeAgreements(result.getData(), new HttpCallback<Result>() {
                                    @Override
                                    public void onComplete() {
                                        super.onComplete();
                                        MmkvUtils.putBoolean("agree_agreement",true);
                                        initSdks();
                                        checkAppVersion();
                                        activity.finish();
                                    }
                                    @Override
                                    public void onFailure(int errorCode, String errorMessage) {

                                    }
                                    @Override
                                    public void onResponse(Result result) {

                                    }
                                });
                            }
                        }
                    });
                }
                else{
                    // 表示用户同意服务器配置协议
                    AgreementUtils.agreeAgreements(agreements, new HttpCallback<Result>() {
                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            ToastUtils.showShortToast(context, errorMessage);
                        }
                        @Override
                        public void onResponse(Result result) {
                            if ("300".equals(result.getResult())) {
                                initSdks();
                                checkAppVersion();
                                activity.finish();
                            } else {
                                ToastUtils.showShortToast(context, result.getMessage());
                            }
                        }
                    });
                }
            }
        });
        // NEW_TASK is added so DialogActivity can be started from the stored context. The buttons
        // and content layout are passed as extras for DialogActivity to build.
        Intent intent = new Intent(context, DialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("dialog_title","协议与政策");
        intent.putExtra("dialog_yes", "同意");
        intent.putExtra("dialog_no", "拒绝");
        intent.putExtra("dialog_content", R.layout.layout_agreement_content);
        intent.putExtra("dialog_event_key","AgreementDialog");
        context.startActivity(intent);
    }

    /**
     * The dialog cannot be cancelled, so the user must pick "重试", which retries the token refresh,
     * or "去设置", which opens settings.
     */
    private void showErrorDialog(String msg){
        new NormalDialog(context).setTitle(context.getString(R.string.prompt)).
                setContent(msg).setDialogCancelable(false).
                setYesOnclickListener("重试",this::retryLogin).setNoOnclickListener("去设置",this::openSettings).show();
    }

    /**
     * Shows the update prompt through DialogActivity under the key "UpdateDialog". "Remind me"
     * continues to the token check, while "update" switches the dialog into a download view driven
     * by ActivityStateHelper.
     */
    private void showUpdateDialog(Context context, final UpdateInfo updateInfo){
        DialogActivity.addListener("UpdateDialog", new DialogActivity.DialogListenerAdapter() {
            // The view fields are filled in onDialogCreated and used later by onYesClicked and the
            // progress callback, so they depend on creation having run first.
            ProgressBar pb_download;
            TextView tv_update_version;
            LinearLayout ll_download;
            WebView tv_changelog;
            ActivityStateHelper stateHelper;

            private void setProgress(int progress) {
                pb_download.setProgress(progress);
            }
            // Turns byte counts into a percentage; for example, progress 512 of max 2048 gives 25.
            // A max of 0 is ignored to avoid dividing by zero. Reaching max closes the dialog
            // instead of updating the bar. The update is posted to the progress bar so it runs on
            // the UI thread.
            private void onDownloadProgress(DialogActivity activity,int progress,int max){
                if (max == 0) return;
                if(progress != max){
                    int pro = (int) (progress * 1.0 / (max * 1.0) * 100);
                    pb_download.post(() -> setProgress(pro));
                } else {
                    //下载完成
                    activity.finish();
                }
            }

            @Override
            public void onDialogResume(DialogActivity activity) {
                super.onDialogResume(activity);
                if (stateHelper != null){
                    stateHelper.onResume();
                }
            }

            @Override
            public void onNoClicked(View view, DialogActivity activity) {
                super.onNoClicked(view, activity);
                checkToken();
                activity.finish();
            }

            @Override
            public void onDialogCreated(DialogActivity activity) {
                super.onDialogCreated(activity);
                stateHelper = new ActivityStateHelper(activity);

                tv_update_version = activity.getContentView().findViewById(R.id.tv_update_version);
                tv_changelog = activity.getContentView().findViewById(R.id.tv_changelog);
                ll_download = activity.getContentView().findViewById(R.id.ll_download);
                pb_download = activity.getContentView().findViewById(R.id.pb_download);

                // Builds the version line with a trailing "update log" heading; the log itself
                // goes into the WebView below.
                String text = activity.getString(R.string.version) + updateInfo.getVersion() + "\n" + activity.getString(R.string.update_log) + "\n";
                tv_update_version.setText(text);

                List<String> info = updateInfo.getUpdateInfo();
                // The changelog is only rendered when the list is non-empty, with JavaScript and
                // zoom turned off. Entries are joined as HTML with a <br> after each one when
                // there is more than one; a single entry gets no break.
                if (info != null && info.size() > 0){
                    WebSettings settings = tv_changelog.getSettings();
                    settings.setJavaScriptEnabled(false);
                    settings.setSupportZoom(false);
                    settings.setBuiltInZoomControls(false);
                    settings.setDisplayZoomControls(false);
                    StringBuilder builder = new StringBuilder();
                    for (String s : info) {
                        builder.append(s);
                        if (info.size() > 1){
                            builder.append("<br>");
                        }
                    }
                    tv_changelog.loadDataWithBaseURL(null, builder.toString(), "text/html", "utf-8", null);
                }
            }

            @Override
            public void onDialogPaused(DialogActivity activity) {
                super.onDialogPaused(activity);
                if (stateHelper != null){
                    stateHelper.onPause();
                }
            }

            @Override
            public void onYesClicked(View view, DialogActivity activity) {
                super.onYesClicked(view, activity);
                // Hides the dialog's normal views and shows the download area. The progress
                // listener is attached before the download starts so no early progress is missed.
                activity.hideViews();
                tv_changelog.setVisibility(View.GONE);
                tv_update_version.setVisibility(View.GONE);
                ll_download.setVisibility(View.VISIBLE);

                stateHelper.setProgressListener((progress, max) -> onDownloadProgress(activity,progress,max));

                // An empty download address only shows a toast; the dialog stays in download mode
                // and nothing is fetched.
                if(TextUtils.isEmpty(updateInfo.getDownload())){
                    ToastUtils.showToast(activity,"下载地址错误");
                }else {
                    AppUpdateUtils.checkStoragePermissionAndDownload(updateInfo.getDownload(),pb_download,activity,stateHelper);
                }
            }
        });

        Intent intent = new Intent(context, DialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("dialog_title",context.getString(R.string.title_app_update));
        intent.putExtra("dialog_yes", context.getString(R.string.update_confirm));
        intent.putExtra("dialog_no", context.getString(R.string.update_remind_me));
        intent.putExtra("dialog_content", R.layout.dialog_app_update);
        // When isupdate is 1 the "remind me" button is hidden, so the user cannot skip this
        // update.
        intent.putExtra("dialog_hide_no_button", updateInfo.getIsupdate() == 1 ? true : false);
        intent.putExtra("dialog_event_key","UpdateDialog");
        context.startActivity(intent);
    }


    /**
     * Starts MeetingService. With no stored terminal name, it passes the device id plus
     * "-androidtemp" and no credentials. Otherwise it passes the stored name together with the
     * stored auth user and password.
     */
    private void startMeetingService(){
        Intent intentService = new Intent(context,MeetingService.class);
        String TerminalName = MmkvUtils.getString("sp_ecm_terminal_name", "");
        String AuthUser = MmkvUtils.getString("sp_auth_user","");
        String AuthPwd = MmkvUtils.getString("sp_auth_pwd", "");
        if(TextUtils.isEmpty(TerminalName)){
            intentService.putExtra("TerminalName", DeviceUtil.getOrCreateDeviceId(context)+"-androidtemp");
        }else{
            intentService.putExtra("TerminalName", TerminalName);
            intentService.putExtra("AuthUser", AuthUser);
            intentService.putExtra("AuthPwd", AuthPwd);
        }
        startServiceCompat(intentService);
    }
    private void startServiceCompat(Intent intent) {
        // From Android 8.0 on, startForegroundService is used because background service starts
        // are limited there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0+ 必须用前台服务方式启动
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Entry point of the chain. If the user has not yet agreed, a local agreement built from an
     * asset file is saved and shown. Otherwise the server's agreements are queried, and a dialog
     * is shown only when AgreementUtils says so; if not, or if the query fails, startup goes on to
     * SDK setup and the update check.
     */
    private void checkPrivacyAgreement(){
        LogUtil.debug(TAG, "检测隐私协议");

        if (!MmkvUtils.getBoolean("agree_agreement", false)) {
            // 如果未同意，那么在这里进行协议同意
            LogUtil.debug(TAG, "显示本地隐私协议");
            // Loads the asset "隐私协议.html" as the agreement text; a read failure yields whatever
            // text was read before it.
            String content = readAssetText(String.format("%s.html", "隐私协议"));
            LogUtil.debug(TAG, "隐私协议内容\n" + content);
            Agreement agreement = new Agreement();
            agreement.setAgreementType("隐私协议");
            agreement.setInfo(content);
            agreement.setIsActive(1);
            List<Agreement> agreements = new ArrayList<>();
            agreements.add(agreement);
            AgreementUtils.saveAgreements(agreements);
            // 显示同意协议框
            showAgreementDialog(agreements, true);
        } else {
            // 如果已经同意
            LogUtil.debug(TAG, "查询隐私协议");
            // 查询数据
            AgreementUtils.queryAgreements(new HttpCallback<Result<List<Agreement>>>() {
                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    LogUtil.error(TAG, "获取协议与政策失败：" + errorMessage);
                    initSdks();
                    checkAppVersion();
                }
                @Override
                public void onResponse(Result<List<Agreement>> result) {
                    // A null result, or data that shouldShowAgreements rejects, skips the dialog
                    // and goes straight to SDK setup and the update check.
                    if (result != null && AgreementUtils.shouldShowAgreements(result.getData())){
                        LogUtil.debug(TAG, "显示服务器隐私协议");
                        // 表示服务器有配置
                        AgreementUtils.saveAgreements(result.getData());
                        showAgreementDialog(result.getData(), false);
                    } else {
                        LogUtil.debug(TAG, "检测版本更新");
                        initSdks();
                        checkAppVersion();
                    }
                }
            });
        }
    }

    /**
     * An empty or expired token sends the user to the login screen, after the caller has already
     * been told of success. A valid token is refreshed, which leads to the main screen.
     */
    private void checkToken(){
        LogUtil.debug(TAG, "检测TOKEN");
        if (isTokenExpired()) {
            LogUtil.debug(TAG,"TOKEN过期");
            callback.onSuccess("");
            gotoLogin();
        }else {
            LogUtil.debug(TAG,"TOKEN未过期");
            refreshToken();
        }
    }
    /**
     * Asks the server for the latest Android version. A request failure, missing data or a version
     * that needs no update all go straight to the token check. Only a needed update stops here,
     * and the dialog's buttons continue from there.
     */
    private void checkAppVersion() {
        HttpClient.newRequest().url(
                Config.getEcmUrl() + "/ecm/terminal/version?type={TYPE}"
                        .replace("{TYPE}", "ANDROID"))
                .responseType(new TypeToken<Result<UpdateInfo>>() {}.getType())
                .parser(new ResultParser<>())
                .build()
                .enqueue(new HttpCallback<Result<UpdateInfo>>() {
                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        checkToken();
                    }

                    @Override
                    public void onResponse(Result<UpdateInfo> result) {
                        if (result != null && result.getData() != null) {
                            UpdateInfo updateInfo = result.getData();
                            LogUtil.debug(TAG, "检测升级：当前版本=" + AppUpdateUtils.getVersionCode(context) + ", 服务器版本=" + updateInfo.getCode());
                            if (AppUpdateUtils.needsUpdate(context, updateInfo.getCode())) {
                                showUpdateDialog(context, updateInfo);
                            } else {
                                checkToken();
                            }
                        } else {
                            checkToken();
                        }
                    }
                });
    }

    /**
     * Reads an asset as UTF-8 and joins the lines with no line breaks between them. An IOException
     * is printed, and the text read so far is returned, which may be an empty string.
     */
    private String readAssetText(String filename) {
        StringBuilder builder = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(filename), StandardCharsets.UTF_8))) {
            String line;
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }


    /**
     * Lazy creation with no locking, so it relies on calls coming from one thread.
     */
    public static AppBootstrap getInstance(){
        if (instance == null){
            instance = new AppBootstrap();
        }
        return instance;
    }

    /**
     * Work that must wait for the user's agreement: IM message types, the Flutter bridge on the
     * Application, the crash handler, crash reporting and analytics. It runs only once while
     * initialized is set.
     */
    private void initSdks(){
        if(!initialized) {
            initialized = true;
            LogUtil.debug(TAG, "初始化隐私协议同意之后才能初始化的相关代码");

            // 初始化IM插件
            MessageTypeRegistry.registerMessageTypes();
            FlutterBridge.init(application);
            CrashHandler.getInstance().register();
            // Bug上报
            CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", true);
            // 友盟组件
            UMConfigure.setLogEnabled(true);
            UMConfigure.init(context, "YOUR_UMENG_APP_KEY", "ulink", UMConfigure.DEVICE_TYPE_PHONE, "");
            // Both share-provider settings use the authority formed from the package name plus
            // ".fileprovider", which must match the FileProvider declared for the app.
            PlatformConfig.setWXFileProvider(context.getPackageName() + ".fileprovider");
            PlatformConfig.setWXWorkFileProvider(context.getPackageName() + ".fileprovider");
            // 回调
            onInitComplete();
        }
    }

    private void onInitComplete(){

    }

    /**
     * The token counts as expired when it is empty or its stored expiry is not after now. A
     * missing expiry defaults to 0, so it always counts as expired.
     */
    private boolean isTokenExpired(){
        String token = MmkvUtils.getString("sp_token", "");
        long expireTime = MmkvUtils.getLong("sp_expire_time",0L);
        boolean tokenExpired = token.isEmpty() || expireTime <= System.currentTimeMillis();
        return tokenExpired;
    }

    /**
     * 去登录界面
     */
    private void gotoLogin(){
        LogUtil.debug(TAG,"跳转到登录页面");
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    private void gotoMain(){
        LogUtil.debug(TAG,"跳转到主页");
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("NormalBoot",true);
        context.startActivity(intent);
    }

    /**
     * Closes the error dialog and runs the token refresh again; a new failure opens a new dialog.
     */
    private void retryLogin(View v, Dialog dialog){
        dialog.dismiss();
        refreshToken();
    }
    /**
     * Opens settings with "register_user" set; the error dialog is not dismissed here.
     */
    private void openSettings(View view, Dialog dialog){
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra("register_user",true);
        context.startActivity(intent);
    }

    /**
     * Must be called before anything else: it stores the activity, its Application and the
     * callback that the whole chain uses, then starts the agreement check.
     */
    public void start(Activity loaderActivity, SimpleCallback simpleCallback){
        context = loaderActivity;
        application = loaderActivity.getApplication();
        callback = simpleCallback;
        checkPrivacyAgreement();
    }

    /**
     * Releases the Flutter bridge only if setup ran, and clears the flag so the next start sets
     * the SDKs up again.
     */
    public void stop(){
        if(initialized){
            initialized= false;
            FlutterBridge.release();
        }
    }

    /**
     * Bound to the main looper so Flutter messages are sent on the main thread, whatever thread
     * reports the network change.
     */
    private final Handler mainHandler= new Handler(Looper.getMainLooper());
    @Override
    public void onConnectionTypeChanged(NetworkChangeDetector.ConnectionType connectionType) {
        // Maps connection types to status codes: 2 for any cellular generation, 3 for Wi-Fi, 1 for
        // no connection (which also shows a toast), and 0 for unknown, Bluetooth or anything else.
        int status = 0;
        switch (connectionType) {
            case CONNECTION_2G:
            case CONNECTION_3G:
            case CONNECTION_4G:
            case CONNECTION_5G:{
                status = 2;
                break;
            }
            case CONNECTION_WIFI:{
                status = 3;
                break;
            }
            case CONNECTION_NONE:{
                status = 1;
                ToastUtils.showContextToast(context,"当前网络不可用，请检查你的网络设置", Gravity.CENTER, Toast.LENGTH_LONG);
                break;
            }
            case CONNECTION_UNKNOWN:
            case CONNECTION_UNKNOWN_CELLULAR:
            case CONNECTION_BLUETOOTH:
            default:{
                status = 0;
                break;
            }
        }

        final int statusCode = status;
        // Sends, for example, {"operation":"httpStatusChange","data":{"status":3}} for Wi-Fi. A
        // JSON error is only printed, and no message is sent.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    FlutterBridge.sendToFlutter(new JSONObject().put("operation","httpStatusChange").
                            put("data",new JSONObject().put("status",statusCode)).toString());
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }
}
