/*
 * Shows the app's version screen: a rounded logo, the version text and, when an update is known,
 * its change log in a WebView. initData takes an UpdateInfo from the launching intent. If none
 * came, the button asks the server for the latest version and, when AppUpdateUtils reports the
 * installed build as older, stores it and redraws the views. Once updateInfo is set, the same
 * button opens a non-cancelable dialog whose progress bar follows a download run through
 * ActivityStateHelper, which is paused and resumed with the activity. The agreements link reads an
 * HTML asset and passes it to AgreementDetailActivity.
 */
package com.alvoria.phone.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import api.model.Result;
import api.model.UpdateInfo;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvoria.phone.model.Agreement;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.ActivityStateHelper;
import com.alvoria.phone.utils.AppUpdateUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.mideto.cmview.view.NormalDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.ulink.cicem.R;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class VersionInfoActivity extends BaseHeadActivity {
    @BindView(R.id.iv_app_logo)
    ImageView ivLogo;
    @BindView(R.id.tv_version)
    TextView tvAppVersion;
    @BindView(R.id.tv_changelog)
    WebView tvChangeLog;
    @BindView(R.id.btn_check_update)
    Button btnCheckUpdate;
    @BindView(R.id.tv_agreements)
    TextView tvAgreements;

    /**
     * Created in initData; the download call and the dialog's progress listener both use it, and
     * onPause/onResume forward to it.
     */
    private ActivityStateHelper downloader;

    /**
     * Null until an update is known, either from the launching intent or from a fetch that found a
     * newer code; while it is non-null the button starts a download instead of a check.
     */
    private UpdateInfo updateInfo;

    /**
     * Built on first use and reused afterwards, so the progress listener and its progress bar are
     * registered once.
     */
    private NormalDialog updateDialog;

    @Override
    public void initView() {
        super.initView();
        setHeadTitle(getString(R.string.version_info));
        // Center-crops the logo, then rounds its corners with a radius of 20 px.
        Glide.with(this).load(R.mipmap.ic_logo).transform(new CenterCrop(), new RoundedCorners(20)).into(ivLogo);
    }

    @OnClick(R.id.tv_agreements)
    public void openAgreement(){
        // The same name is used as the agreement type and as the asset file name, so the file read
        // is 隐私协议.html.
        final String protocol = "隐私协议";
        final String info = readAssetFile(String.format("%s.html",protocol));
        Agreement agreement = new Agreement();
        agreement.setAgreementType(protocol);
        agreement.setInfo(info);
        agreement.setIsActive(1);
        final List<Agreement> lis = new ArrayList<>();
        lis.add(agreement);
        Intent intent = new Intent(this, AgreementDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only this single Agreement is sent, under the key AGREEMENT.
        intent.putExtra("AGREEMENT",agreement);
        startActivity(intent);
    }

    @Override
    public void initData() {
        downloader = new ActivityStateHelper(this);
        // May be null when the launcher passed no update; refreshVersionViews then shows the
        // installed version name.
        updateInfo = getIntent().getParcelableExtra("UpdateInfo");
        refreshVersionViews();
    }

    @OnClick(R.id.btn_check_update)
    public void checkUpdateClick() {
        // With an update already known, go straight to the download; otherwise ask the server
        // first, which on success only relabels the button, so a second click starts the download.
        if(null != updateInfo){
            showUpdateDialog(updateInfo.getDownload());
        }else{
            loadVersionInfo();
        }
    }

    private void refreshVersionViews(){
        if(null == updateInfo){
            tvAppVersion.setText(AppUpdateUtils.getVersionName(this));
            btnCheckUpdate.setText(R.string.check_for_update);
        }else{
            tvAppVersion.setText(String.format(getString(R.string.version_code),updateInfo.getVersion()));
            final List<String> changeLog = updateInfo.getUpdateInfo();
            // An empty or missing change log leaves the WebView untouched, but the button below
            // still switches to the update label.
            if(null!=changeLog&&changeLog.size()>0){
                WebSettings settings = tvChangeLog.getSettings();
                settings.setJavaScriptEnabled(true);
                //禁止访问JavaScript file 协议,断绝攻击源头.
                settings.setAllowFileAccessFromFileURLs(false);
                settings.setAllowUniversalAccessFromFileURLs(false);
                //禁止放大缩小
                settings.setSupportZoom(false);
                settings.setBuiltInZoomControls(false);
                settings.setDisplayZoomControls(false);

                StringBuilder sb = new StringBuilder();
                for(String text:changeLog){
                    sb.append(text);
                    // Each entry gets a trailing break only when there are two or more, so
                    // ["a","b"] becomes "a<br>b<br>" while ["a"] stays "a".
                    if(changeLog.size()>1){
                        sb.append("<br>");
                    }
                }
                String html = sb.toString();
                // The string itself is the page, read as UTF-8 HTML with a null base URL.
                tvChangeLog.loadDataWithBaseURL(null,html, "text/html" , "utf-8", null);
            }
            btnCheckUpdate.setText(R.string.to_update);
        }
    }
    private void loadVersionInfo() {
        Type type = new TypeToken<Result<UpdateInfo>>() {
        }.getType();
        // The placeholder swap yields /ecm/terminal/version?type=ANDROID, appended to the
        // configured ECM base URL.
        HttpClient.getInstance().url(Config.getEcmUrl() + "/ecm/terminal/version?type={TYPE}".replace("{TYPE}", "ANDROID"))
                .type(type)
                .parser(new ResultParser<>())
                .setOption(true)
                .build()
                .enqueue(new HttpCallback<Result<UpdateInfo>>() {
                    @Override
                    public void onError(int code, String message) {
                        ToastUtils.showToast(VersionInfoActivity.this,message);
                    }

                    @Override
                    public void onSuccess(Result<UpdateInfo> result) {
                        // A null result is treated as nothing newer and gets the same toast as an
                        // up-to-date build.
                        if(null == result){
                            ToastUtils.showToast(VersionInfoActivity.this,getString(R.string.latest_version_already));
                            return;
                        }
                        if(null != result.getData()){
                            UpdateInfo info = result.getData();
                            // Only a newer code is kept; storing it and calling
                            // refreshVersionViews relabels the button, so the next click
                            // downloads.
                            if(AppUpdateUtils.needsUpdate(VersionInfoActivity.this,info.getCode())){
                                updateInfo = info;
                                refreshVersionViews();
                            }else{
                                ToastUtils.showToast(VersionInfoActivity.this,getString(R.string.latest_version_already));
                            }
                        }else{
                            // No data means the server declined, so its own message is shown.
                            ToastUtils.showToast(VersionInfoActivity.this,result.getMessage());
                        }
                    }
                });
    }

    /**
     * Returns the asset text with line breaks dropped, because readLine strips them and the lines
     * are appended directly; on a read error it returns whatever was read so far, which may be
     * empty.
     */
    private String readAssetFile(String fileName){
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(
                            getAssets().open(fileName),
                            StandardCharsets.UTF_8
                    ))) {
            String line;
            while ((line=reader.readLine())!=null){
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
    /**
     * Only reached from checkUpdateClick once updateInfo is non-null, which the download call
     * below relies on.
     */
    private void showUpdateDialog(String downloadUrl){
        if(null == updateDialog){
            View content = LayoutInflater.from(this).inflate(R.layout.dialog_app_update,null);
            WebView webChangeLog = content.findViewById(R.id.tv_changelog);
            TextView tvVersion = content.findViewById(R.id.tv_update_version);
            LinearLayout llDownload = content.findViewById(R.id.ll_download);
            ProgressBar pbDownload = content.findViewById(R.id.pb_download);

            updateDialog = new NormalDialog(this)
                    .setTitle(getString(R.string.title_app_update))
                    .setContent(content)
                    .setNoOnclickListener(getString(R.string.update_remind_me), (view, dialog) -> dialog.dismiss());
            // The listener captures this dialog's progress bar; because the dialog is built only
            // once, the listener is set only once.
            downloader.setOnProgressListener((cur, total) -> onDownloadProgress(pbDownload,cur,total));
            // Back presses and outside taps cannot close it; the code dismisses it when the
            // download completes or the activity is destroyed.
            updateDialog.setCanceledOnTouchOutside(false);
            updateDialog.setCancelable(false);
            updateDialog.show();
            // 默认显示更新情况，不能手动更新
            updateDialog.hideBottomButton();
            // Version and change log are hidden, so the dialog shows only the download area.
            tvVersion.setVisibility(View.GONE);
            webChangeLog.setVisibility(View.GONE);
            llDownload.setVisibility(View.VISIBLE);
        }else if(!updateDialog.isShowing()){
            updateDialog.show();
        }
        // An empty URL shows an error toast but leaves the dialog open.
        if(TextUtils.isEmpty(downloadUrl)){
            ToastUtils.showToast(this,"下载地址错误");
        }else{
            // Looked up again because, when the dialog is reused, the bar found at creation is no
            // longer in scope.
            ProgressBar pbDownload = updateDialog.findViewById(R.id.pb_download);
            AppUpdateUtils.checkStoragePermissionAndDownload(updateInfo.getDownload(),pbDownload,VersionInfoActivity.this,downloader);
        }
    }

    private void onDownloadProgress(final ProgressBar pbDownload, int cur, int total){
        // A zero total would divide by zero, so such reports are dropped.
        if(total==0){
            return;
        }
        if(cur!=total){
            // Integer percent, for example cur 512 of total 2048 gives 25.
            final int progress = (int)(cur*1.0/(total*1.0)*100);
            // post runs setProgress on the view's UI thread, whatever thread reports the progress.
            pbDownload.post(() -> pbDownload.setProgress(progress));
        }else{
            // 下载完成，关闭
            updateDialog.dismiss();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_version_info;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(null != downloader){
            // Holds the download while the screen is in the background; onResume continues it.
            downloader.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != downloader) {
            downloader.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null!=updateDialog){
            // Dismissing here keeps a still-showing dialog from outliving its activity's window.
            updateDialog.dismiss();
        }
    }
}
