/*
 * Joins a meeting from a typed, scanned, picked or browser-passed link, meeting number, conference
 * ID or periodic ID. joinMeeting and handleScanResult sort the input. Live and role links open
 * other screens. Conference numbers go through an EcmClient subscription, and the answer arrives
 * in onSubscribed. There the code checks login and password, then either opens ConfInfoActivity
 * or, when the server gives no conference ID, asks for permissions and calls directly through
 * PermissionResultListener. The fields confId, password, awaitingJoin and confInfo carry state
 * between these asynchronous steps. ECM connection events enable or disable the join button.
 */
package com.alvoria.phone.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import api.model.Result;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import app.CallManager;
import app.callback.ResultCallback;

import cm.model.UlinkError;
import cm.model.call.CallData;
import cm.model.call.CallMedia;
import cm.model.call.OneCall;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.EcmConnectionState;
import com.alvoria.phone.service.MeetingService;
import com.alvoria.phone.utils.RelayTaskHandler;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserUtils;
import com.mideto.cmview.view.TypeAnnotation;
import com.alvoria.phone.utils.DeviceUtil;
import com.alvoria.phone.utils.ImageUtil;
import com.alvoria.phone.utils.KeyboardUtil;
import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.NetworkUtils;
import com.alvoria.phone.view.BottomDialog;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.mideto.cmview.view.NormalDialog;
import com.alvoria.phone.view.loadingbutton.LoadingButton;
import com.mideto.base.util.FastPermissions;
import com.mideto.base.util.Md5Util;
import com.mideto.base.util.Base64Util;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.ulink.cicem.R;
import com.google.gson.reflect.TypeToken;

import ecm.EcmClient;
import ecm.model.ConfInfo;
import ecm.model.SubscribeMessage;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@TypeAnnotation
public class ManualJoinActivity extends BaseHeadActivity {
    @BindView(R.id.btn_join)
    LoadingButton btnJoin;
    @BindView(R.id.tv_error_code)
    TextView tvErrorCode;
    @BindView(R.id.et_meeting_url)
    EditText etMeetingUrl;
    @BindView(R.id.switch_auto_audio)
    SwitchCompat swAutoAudio;
    @BindView(R.id.switch_auto_video)
    SwitchCompat swAutoVideo;
    /**
     * Conference ID of the current attempt. parseConfId, parsePeriodicId, subscribeConf and
     * queryPeriodicConf overwrite it, and onSubscribed replaces it with the server's ID.
     * checkPassword and checkPermissionsAndJoin read it.
     */
    private String confId;
    /**
     * Meeting password for the current attempt. joinMeeting resets it to empty. It comes from the
     * link's pwd value (null when absent) or from the dialog's plain text, and is forwarded to
     * ConfInfoActivity.
     */
    private String password;
    /**
     * True only from the moment this screen starts a subscription until the first "conf" answer.
     * onResume also clears it, so other subscriptions do not trigger a join.
     */
    private boolean awaitingJoin;
    /**
     * Latest conference info from a subscription answer. checkPassword's success path and
     * onLoginConfirmed read this field rather than a parameter.
     */
    private ConfInfo confInfo;

    private NormalDialog passwordDialog;
    private BottomDialog bottomDialog;

    /**
     * Sends the ID and password value in the URL path. A response code of 0 means the password was
     * accepted, and the stored confInfo is then entered. The password dialog closes on any
     * successful HTTP response, even a rejection; only the toast tells the user. The loading
     * dialog spans onStart to onFinish.
     */
    private void checkPassword(final String conferenceId, String passwordHash) {
        HttpClient.getInstance().url(Config.getVmsUrl() + "/admin/api/v2/conference/checkPwd/" + conferenceId + "/" + passwordHash)
                .addHeader("Authorization", Config.getVmsToken())
                .tag("checkPassword")
                .autoCancel(true)
                .responseClass(Result.class)
                .parser(new ResultParser<Result>())
                .build()
                .enqueue(new HttpCallback<Result>() {
                    @Override
                    public void onSuccess(Result response) {
                        if (passwordDialog != null) {
                            passwordDialog.dismiss();
                        }
                        if (response.getCode() == 0) {
                            enterConference(confInfo);
                        } else {
                            ToastUtils.showToast(ManualJoinActivity.this, response.getMessage());
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showToast(ManualJoinActivity.this, msg);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(ManualJoinActivity.this, getString(R.string.check_password), "checkPassword");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }
                });
    }

    /**
     * Shown when the conference requires login and the user is not logged in. Confirming hands off
     * to onLoginConfirmed, which queues the join before opening login.
     */
    private void showLoginRequiredDialog() {
        new NormalDialog(this)
                .setTitle("提示")
                .setContent("当前会议需要登录后入会，请先登录")
                .setYesOnclickListener(getString(R.string.dialog_confirm), (view, dialog) -> onLoginConfirmed(view, dialog))
                .setNoOnclickListener(getString(R.string.dialog_cancel), (view, dialog) -> {
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Only the listed lifecycle values lead to the info page. Any other value returns without
     * action.
     */
    private void enterConference(ConfInfo confInfo) {
        if (confInfo == null) {
            ToastUtils.showToast(this, getString(R.string.conf_info_empty));
            return;
        }
        // For example, lifecycle 10 stops loading and opens ConfInfoActivity, while a value of 2
        // does nothing.
        LogUtil.debug("ManualJoinActivity", "收到meetingInfo: " + confInfo.toString());
        switch (confInfo.getLifecycle()) {
            case 0:
            case 1:
            case 10:
            case 101:
            case 102:
                LoadingProgressDialog.stopLoading();
                openConfInfoPage(confInfo);
                break;
            default:
                break;
        }
    }

    /**
     * No PIN means the conference is entered at once. With a PIN and no password, the dialog is
     * shown on the UI thread. A password already taken from the link is sent to checkPassword
     * unchanged, while the dialog path hashes it with MD5 first.
     */
    private void handleConfPassword(ConfInfo confInfo) {
        LogUtil.debug("ManualJoinActivity", "handleConfPassword:" + !TextUtils.isEmpty(confInfo.getPin()));
        if (TextUtils.isEmpty(confInfo.getPin())) {
            enterConference(confInfo);
        } else {
            if (TextUtils.isEmpty(password)) {
                runOnUiThread(() -> showPasswordDialogOnUi());
            } else {
                checkPassword(confId, password);
            }
        }
    }

    /**
     * The switch states at this moment, not the saved preferences, decide the default audio and
     * video on the next screen.
     */
    private void openConfInfoPage(ConfInfo confInfo) {
        Intent intent = new Intent(this, ConfInfoActivity.class);
        intent.putExtra("ulink_meeting_number", confInfo.getConfNum());
        intent.putExtra("ulink_confid", confInfo.getId());
        intent.putExtra("ulink_meeting_passowrd", password);
        intent.putExtra("ConfInfo", confInfo);
        intent.putExtra("sp_video_default", swAutoVideo.isChecked());
        intent.putExtra("sp_audio_default", swAutoAudio.isChecked());
        startActivity(intent);
    }

    private void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Builds the dialog once and reuses it on later calls.
     */
    private void showPasswordDialog() {
        if (passwordDialog == null) {
            passwordDialog = new NormalDialog(this)
                    .setTitle(getString(R.string.title_password))
                    .setContent(R.layout.dialog_password)
                    .setLimitWidth(true)
                    .setOnCreateListener(new NormalDialog.OnCreateListener() {
                        @Override
                        public void onCreated(View contentView, Dialog dialog) {
                            // A stored length above 0 caps the input. With 0 or no stored value,
                            // the length is unlimited.
                            int pwdLength = MmkvUtils.getInt("pwd_length", 0);
                            if (pwdLength > 0) {
                                EditText passwordInput = contentView.findViewById(R.id.et_password);
                                passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(pwdLength)});
                            }
                        }
                    })
                    .setYesOnclickListener(getString(R.string.confirm), new NormalDialog.OnYesClickListener() {
                        @Override
                        public void onClick(View contentView, Dialog dialog) {
                            EditText passwordInput = dialog.findViewById(R.id.et_password);
                            // The plain text is kept in the password field so it can be forwarded
                            // to ConfInfoActivity; only the MD5 hash goes to the server.
                            password = passwordInput.getText().toString();
                            if (password.isEmpty()) {
                                ToastUtils.showToast(ManualJoinActivity.this, ManualJoinActivity.this.getString(R.string.password_not_be_empty));
                            } else {
                                checkPassword(confId, Md5Util.md5(password));
                            }
                        }
                    })
                    .setNoOnclickListener(getString(R.string.cancel), new NormalDialog.OnNoClickListener() {
                        @Override
                        public void onClick(View contentView, Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
            // Clearing the input on every dismiss means a reopened, reused dialog starts empty.
            passwordDialog.setOnDialogDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EditText passwordInput = passwordDialog.findViewById(R.id.et_password);
                    passwordInput.setText("");
                }
            });
        }
        passwordDialog.show();
    }

    private void openWebPage(String url) {
        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            ToastUtils.showToast(this, "非法链接");
            return;
        }
        String userId = MmkvUtils.getString("sp_userid", "");
        if (userId.isEmpty()) {
            ToastUtils.showToast(this, "请先登录");
            Intent relayIntent = new Intent();
            relayIntent.putExtra("relay_task_type", "sign_in");
            relayIntent.putExtra("relay_task_data", url);
            RelayTaskHandler.setPendingTask(relayIntent);
            openLogin();
            return;
        }
        url += "&userid=" + userId;
        Intent i = new Intent(this, WebActivity.class);
        i.putExtra("url", url);
        i.putExtra("show_header_bar", true);
        startActivity(i);
    }

    private void openLivingPage(String confId, String user) {
        Intent i = new Intent(this, LivingAcitivity.class);
        i.putExtra("ulink_confid", confId);
        i.putExtra("ulink_live_user", user);
        startActivity(i);
    }

    /**
     * The scanned content is not used; only a hint toast is shown.
     */
    private void showWeChatScanHint(String content) {
        ToastUtils.showToast(this, "请使用企业微信扫码");
    }

    /**
     * Any running loading dialog is stopped before the password prompt appears, so the two do not
     * overlap.
     */
    private void showPasswordDialogOnUi() {
        LoadingProgressDialog.stopLoading();
        showPasswordDialog();
    }

    private void showLoginDialogOnUi() {
        runOnUiThread(() -> showLoginRequiredDialog());
    }

    /**
     * For browser launches, the emeeing_joinurl query value is Base64-decoded into the URL field.
     * An empty result gives an error toast and leaves the field untouched.
     */
    private void handleViewIntent() {
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            LogUtil.debug("ManualJoinActivity", "浏览器传过来的uri：" + uri);
            if (uri != null) {
                byte[] bytes = Base64Util.decode(uri.getQueryParameter("emeeing_joinurl"));
                if (bytes.length == 0) {
                    ToastUtils.showToast(this, "链接非法");
                    return;
                }
                etMeetingUrl.setText(new String(bytes));
            }
        }
    }

    private void onJoinClick(View v) {
        joinMeeting();
    }

    @Override
    protected void onPreCreate() {
        super.onPreCreate();
    }

    /**
     * The scan options sheet opens on every creation of the screen, not just on the scan icon.
     */
    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        showScannerDialog();
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        showScannerDialog();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_manual_join;
    }

    /**
     * The join button starts in its loading state and stays there until onEcmStatus reports code
     * 200. The order of the steps at the end matters. The switches are restored from storage.
     * handleViewIntent may then replace the text taken from ulink_join_url. Finally,
     * handleInputUrl acts on whatever text ended up in the field.
     */
    @Override
    public void initView() {
        super.initView();
        setHeadTitle(getString(R.string.join_join_meeting));
        setRightIcon(R.drawable.ic_scan);
        String joiningUrl = getIntent().getStringExtra("ulink_join_url");
        if (!TextUtils.isEmpty(joiningUrl)) {
            etMeetingUrl.setText(joiningUrl);
        }
        btnJoin.start();
        btnJoin.setOnClickListener(this::onJoinClick);
        // Registered users only sync the current connection state and start no service.
        if (getIntent().getBooleanExtra("register_user", false)) {
            syncEcmStatus();
        } else {
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                // A browser launch starts the service only when not yet connected. It uses the
                // stored terminal name and credentials, or a temporary device-based name when no
                // terminal name is stored.
                if (!EcmClient.getInstance().isConnected()) {
                    Intent intent = new Intent(this, MeetingService.class);
                    String terminalName = MmkvUtils.getString("sp_ecm_terminal_name", "");
                    String AuthUser = MmkvUtils.getString("sp_auth_user", "");
                    String AuthPwd = MmkvUtils.getString("sp_auth_pwd", "");
                    if (TextUtils.isEmpty(terminalName)) {
                        intent.putExtra("TerminalName", DeviceUtil.getOrCreateDeviceId(this) + "-androidtemp");
                    } else {
                        intent.putExtra("TerminalName", terminalName);
                        intent.putExtra("AuthUser", AuthUser);
                        intent.putExtra("AuthPwd", AuthPwd);
                    }
                    startMeetingService(intent);
                }
            } else {
                // Other launches always start the service with the temporary device-based name.
                Intent intent = new Intent(this, MeetingService.class);
                intent.putExtra("TerminalName", DeviceUtil.getOrCreateDeviceId(this) + "-androidtemp");
                startMeetingService(intent);
            }
        }

        if (getIntent().getBooleanExtra("open_scanner", false)) {
            showScannerDialog();
        }
        swAutoAudio.setChecked(MmkvUtils.getBoolean("sp_audio_default", false));
        swAutoVideo.setChecked(MmkvUtils.getBoolean("sp_video_default", false));
        handleViewIntent();
        handleInputUrl();
    }

    /**
     * Only role and live links act on their own at startup; meeting numbers and IDs wait for the
     * join button.
     */
    private void handleInputUrl() {
        String confLink = etMeetingUrl.getText().toString();
        if (isRoleUrl(confLink)) {
            showOpenUrlDialog(confLink);
        } else if (isLiveUrl(confLink)) {
            Map<String, String> params = parseUrlParams(confLink);
            String confId = params.get("confId");
            String role = params.get("user");
            LogUtil.debug("ManualJoinActivity", "链接中提取出的confId=" + confId +", user="+ role);
            openLivingPage(confId, role);
        }
    }

    /**
     * The order of the checks matters. A role link is also a live link, so it must be tested
     * first. A link carrying confId wins before the digits test. For example, "12345" is not a
     * URL, so parseUrlParams returns an empty map and isAllDigits subscribes "12345" directly. A
     * periodicId link first asks the server for the real number.
     */
    public void joinMeeting() {
        String confLink = etMeetingUrl.getText().toString();
        password = "";
        if (TextUtils.isEmpty(confLink)) {
            ToastUtils.showToast(this, getString(R.string.invalid_url_number));
        } else if (isRoleUrl(confLink)) {
            showOpenUrlDialog(confLink);
        } else if (isLiveUrl(confLink)) {
            Map<String, String> params = parseUrlParams(confLink);
            String confId = params.get("confId");
            String role = params.get("user");
            LogUtil.debug("ManualJoinActivity", "链接中提取出的confId=" + confId +", user="+ role);
            openLivingPage(confId, role);
        } else if (parseConfId(confLink)) {
            awaitingJoin = true;
            LoadingProgressDialog.showLoading(this, getString(R.string.loading), "addConfSub");
            subscribeConf(confId);
        } else if (isAllDigits(confLink)) {
            awaitingJoin = true;
            LoadingProgressDialog.showLoading(this, getString(R.string.loading), "addConfSub");
            subscribeConf(confLink);
        } else if (parsePeriodicId(confLink)) {
            queryPeriodicConf(confId);
        } else {
            ToastUtils.showToast(this, getString(R.string.invalid_url_number));
        }
    }

    /**
     * On confirm, the link is handed to any app that handles ACTION_VIEW for it.
     */
    private void showOpenUrlDialog(String confLink) {
        new NormalDialog(this)
                .setTitle(getString(R.string.prompt))
                .setContent(getString(R.string.live_check_in_tips))
                .setYesOnclickListener(getString(R.string.dialog_confirm), new NormalDialog.OnYesClickListener() {
                    @Override
                    public void onClick(View contentView, Dialog dialog) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(confLink));
                        startActivity(intent);
                    }
                })
                .setNoOnclickListener(getString(R.string.dialog_cancel), new NormalDialog.OnNoClickListener() {
                    @Override
                    public void onClick(View contentView, Dialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Has the side effect of storing confId and password when confId is present. If pwd is absent,
     * password becomes null.
     */
    private boolean parseConfId(String confLink) {
        Map<String, String> params = parseUrlParams(confLink);
        String confId = params.get("confId");
        String password = params.get("pwd");
        if (!TextUtils.isEmpty(confId)) {
            this.confId = confId;
            this.password = password;
            return true;
        }
        return false;
    }

    /**
     * Stores the periodic ID in confId, which queryPeriodicConf later overwrites with the resolved
     * number.
     */
    private boolean parsePeriodicId(String confLink) {
        Map<String, String> params = parseUrlParams(confLink);
        String periodicId = params.get("periodicId");
        String password = params.get("pwd");
        if (!TextUtils.isEmpty(periodicId)) {
            this.confId = periodicId;
            this.password = password;
            return true;
        }
        return false;
    }

    /**
     * Character.isDigit also accepts non-ASCII digits such as full-width ones. An empty string
     * returns true, but joinMeeting rejects empty input before this is called.
     */
    private boolean isAllDigits(String inputString) {
        for (int i = 0; i < inputString.length(); i++) {
            char currentChar = inputString.charAt(i);
            if (!Character.isDigit(currentChar)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Guest path for calls. The dialog closes before the name is checked, so an empty name closes
     * it and shows a toast, and the user has to start again.
     */
    final void showCallerNameDialog(String confId, boolean autoAudio, boolean autoVideo) {
        new NormalDialog(this)
                .setTitle(getString(R.string.prompt))
                .setContent(R.layout.dialog_caller_name)
                .setYesOnclickListener(getString(R.string.confirm), new NormalDialog.OnYesClickListener() {
                    @Override
                    public void onClick(View contentView, Dialog dialog) {
                        dialog.dismiss();
                        EditText etDisplayName = dialog.findViewById(R.id.et_displayname);
                        if (etDisplayName.getText().toString().isEmpty()) {
                            ToastUtils.showToast(ManualJoinActivity.this, "不能为空");
                        } else {
                            LoadingProgressDialog.showLoading(ManualJoinActivity.this, getString(R.string.loading), "makeCMCall");
                            makeCall(confId, etDisplayName.getText().toString(), autoAudio, autoVideo);
                        }
                    }
                })
                .setNoOnclickListener(getString(R.string.cancel), new NormalDialog.OnNoClickListener() {
                    @Override
                    public void onClick(View contentView, Dialog dialog) {
                        dialog.dismiss();
                        KeyboardUtil.hideKeyboard(ManualJoinActivity.this);
                    }
                })
                .show();
    }

    /**
     * The display name is null on the logged-in path. The loading dialog stops on both success and
     * failure.
     */
    final void makeCall(String confId, String displayName, boolean autoAudio, boolean autoVideo) {
        CallMedia callMedia = new CallMedia(autoAudio, autoVideo);
        CallData callData = new CallData(confId, false, callMedia, displayName);
        OneCall oneCall = new OneCall(callData);
        CallManager.getInstance().makeCall(oneCall, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                LoadingProgressDialog.stopLoading();
            }

            @Override
            public void onFailure(UlinkError error) {
                LoadingProgressDialog.stopLoading();
                ToastUtils.showToast(ManualJoinActivity.this, error.errorMessage);
            }
        });
    }

    /**
     * Resolves a periodic ID with a GET request that has "/1" appended. The first entry's number
     * becomes confId and is then subscribed like a typed number. There is no onFinish handler, so
     * the loading dialog stays up into the subscription unless an error or empty result stops it.
     */
    private void queryPeriodicConf(String id) {
        HttpClient.getInstance().url(Config.getVmsUrl() + "/admin/conf/getPeriodicConf/" + id + "/1")
                .autoCancel(true)
                .tag("getPeriodicConf")
                .responseType(new TypeToken<Result<List<ConfInfo>>>() {}.getType())
                .parser(new ResultParser<Result<List<ConfInfo>>>())
                .build()
                .enqueue(new HttpCallback<Result<List<ConfInfo>>>() {
                    @Override
                    public void onSuccess(Result<List<ConfInfo>> response) {
                        if (response.getCode() == 0) {
                            List<ConfInfo> list = response.getData();
                            if (list != null && !list.isEmpty()) {
                                confId = response.getData().get(0).getConfNum();
                                awaitingJoin = true;
                                LoadingProgressDialog.showLoading(ManualJoinActivity.this, getString(R.string.loading), "addConfSub");
                                subscribeConf(confId);
                            } else {
                                LoadingProgressDialog.stopLoading();
                                ToastUtils.showToast(ManualJoinActivity.this, "周期会议列表为空");
                            }
                        } else {
                            LoadingProgressDialog.stopLoading();
                            ToastUtils.showToast(ManualJoinActivity.this, response.getMessage());
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        LoadingProgressDialog.stopLoading();
                        ToastUtils.showToast(ManualJoinActivity.this, msg);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(ManualJoinActivity.this, "查询中", "getPeriodicConf");
                    }
                });
    }

    /**
     * The sheet is created once and reused. onConfigurationChanged refits it.
     */
    private void showScannerDialog() {
        if (bottomDialog == null) {
            bottomDialog = new BottomDialog(this, R.layout.dialog_scanner);
            bottomDialog.setOnItemClickListener((v, option) -> onScannerOptionClick(v, option));
        }
        bottomDialog.show();
    }

    private void onScannerOptionClick(View v, String option) {
        switch (v.getId()) {
            case R.id.tv_camera_scanner:
                bottomDialog.dismiss();
                openScanner();
                break;
            case R.id.tv_photo_scanner:
                bottomDialog.dismiss();
                pickImage();
                break;
            case R.id.tv_scanner_cancel:
                bottomDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Request code 0 is matched in onActivityResult for a picked image.
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 0);
    }

    /**
     * Request code 1 is matched in onActivityResult for the camera scan result.
     */
    private void openScanner() {
        Intent intent = new Intent(this, ScannerJoinActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * The answer arrives asynchronously in onSubscribed. confId is stored here so the direct-call
     * path knows which number was requested.
     */
    private void subscribeConf(String conferenceId) {
        confId = conferenceId;
        EcmClient.getInstance().subscribe(conferenceId);
    }

    @Override
    public void onSubscribed(SubscribeMessage subscribe) {
        super.onSubscribed(subscribe);
        if (!awaitingJoin) {
            return;
        }

        if (!"conf".equals(subscribe.getType())) {
            return;
        }
        // one answer a join: the meeting screen's own subscription later must not open it again
        awaitingJoin = false;
        // A ConfInfo with an empty ID is treated as no conference record. The code then calls the
        // requested number directly after the permission check.
        if (subscribe.getInfo() instanceof ConfInfo) {
            confInfo = (ConfInfo) subscribe.getInfo();
            if (TextUtils.isEmpty(confInfo.getId())) {
                runOnUiThread(() -> checkPermissionsAndJoin(confId));
            } else {
                // Either flag requires login. A guest gets the login prompt, and the join
                // continues only through the relay task after login.
                if (confInfo.isNeedLogin() || confInfo.isDesignatedParticipants()) {
                    if (!UserUtils.isLoggedIn()) {
                        LoadingProgressDialog.stopLoading();
                        showLoginDialogOnUi();
                        return;
                    }
                }
                // The server ID replaces the typed number, so checkPassword and the info page use
                // the conference's own ID.
                confId = confInfo.getId();
                handleConfPassword(confInfo);
            }
        } else {
            // A non-null info of another type ends here with nothing further.
            if (subscribe.getInfo() == null) {
                runOnUiThread(() -> checkPermissionsAndJoin(confId));
            }
        }
    }

    /**
     * Despite its name, the parameter holds the conference ID to call. Microphone permission is
     * always requested; the camera is added only when video is switched on. The switch values are
     * captured now and passed along, so later toggles do not affect this call. Request code 2 is
     * checked in PermissionResultListener.
     */
    private void checkPermissionsAndJoin(String confInfo) {
        boolean autoAudio = swAutoAudio.isChecked();
        boolean autoVideo = swAutoVideo.isChecked();
        String[] permissions;
        if (autoVideo) {
            permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        } else {
            permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        }
        new FastPermissions(this)
                .permissions(permissions)
                .rationale("为了进行音视频通话，我们将使用您的麦克风和摄像头权限")
                .callback(new PermissionResultListener(this, confInfo, autoAudio, autoVideo))
                .forceRequest(true)
                .request(2);
    }

    /**
     * Any result other than RESULT_OK, including cancellation, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 0) {
            Uri uri = data.getData();
            // A picked URI without an authority is skipped silently. Otherwise the image is
            // decoded into text by ImageUtil and handled like a camera scan.
            if (uri == null || TextUtils.isEmpty(uri.getAuthority())) {
                return;
            }
            String imgPath = ImageUtil.scanLocalImage(this, uri);
            handleScanResult(imgPath);
        } else if (requestCode == 1) {
            String scanResult = data.getStringExtra("SCAN_RESULT");
            if (TextUtils.isEmpty(scanResult)) {
                super.onActivityResult(requestCode, resultCode, data);
                ToastUtils.showToast(this, getString(R.string.scanner_failed));
                return;
            }
            LogUtil.debug("ManualJoinActivity", "Scanned: " + scanResult);
            handleScanResult(scanResult);
        }
    }

    /**
     * The checks run in order: a WeChat redirect opens its redirect_uri as a web page; a role link
     * asks before opening; a live link opens the living page; a wwopen/sso link shows a hint. Any
     * other http-style URL only fills the field, and the user must still press join. Non-URL text
     * is rejected with a toast.
     */
    private void handleScanResult(String qrResult) {
        if (isHttpUrl(qrResult)) {
            if (isWechatRedirectUrl(qrResult)) {
                openWebPage(getUrlParam(qrResult, "redirect_uri"));
            } else if (isRoleUrl(qrResult)) {
                showOpenUrlDialog(qrResult);
            } else if (isLiveUrl(qrResult)) {
                String confId = getUrlParam(qrResult, "confId");
                String role = getUrlParam(qrResult, "user");
                LogUtil.debug("ManualJoinActivity", "二维码中提取出的confId=" + confId +", role="+role);
                openLivingPage(confId, role);
            } else if (isWwopenSsoUrl(qrResult)) {
                showWeChatScanHint(qrResult);
            } else {
                etMeetingUrl.setText(qrResult);
            }
        } else {
            LogUtil.error("ManualJoinActivity", "不符合URL规则");
            ToastUtils.showToast(this, getString(R.string.invalid_qrcode));
        }
    }

    /**
     * Saves each switch under the same keys that initView restores. The restore calls in initView
     * fire this handler too and write back the same values.
     */
    @OnCheckedChanged({R.id.switch_auto_video, R.id.switch_auto_audio})
    public void onCheckChanged(CompoundButton view, boolean isChecked) {
        switch (view.getId()) {
            case R.id.switch_auto_audio:
                MmkvUtils.putBoolean("sp_audio_default", isChecked);
                break;
            case R.id.switch_auto_video:
                MmkvUtils.putBoolean("sp_video_default", isChecked);
                break;
                default:
                    break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (bottomDialog != null) {
            bottomDialog.fitWindows();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (passwordDialog != null) {
            passwordDialog.dismiss();
        }
    }

    /**
     * Posted on the main thread by EventBus, and also called directly by syncEcmStatus. Code 200
     * enables joining; any other code disables the button and restarts its loading state. The
     * error line is hidden only for code 402. When the network is down, it shows the disconnect
     * message instead of the code and description.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEcmStatus(EcmConnectionState status) {
        LogUtil.debug("onEcmStatus", "EcmConnectionState: " + JsonUtils.toJson(status));
        if (isFinishing()) {
            return;
        }
        int code = status.getCode();
        if (200 == code) {
            btnJoin.setEnabled(true);
            btnJoin.complete(true);
            tvErrorCode.setVisibility(View.GONE);
        } else {
            btnJoin.setEnabled(false);
            btnJoin.start();
            tvErrorCode.setVisibility(status.getCode() != 402 ? View.VISIBLE : View.GONE);
            if (NetworkUtils.isNetworkAvailable(ManualJoinActivity.this)) {
                tvErrorCode.setText(String.format(Locale.CHINESE, "错误码:%d 原因:%s", status.getCode(), status.getDesc()));
            } else {
                tvErrorCode.setText(R.string.network_disconnected);
            }
        }
    }

    /**
     * Clears awaitingJoin after returning from another screen, so a later subscription answer
     * cannot start a second join. Browser launches re-enable the button here when already
     * connected, since no status event may follow.
     */
    @Override
    protected void onResume() {
        super.onResume();
        awaitingJoin = false;
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && EcmClient.getInstance().isConnected()) {
            btnJoin.setEnabled(true);
            btnJoin.complete(true);
            tvErrorCode.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.tv_self_check)
    public void openSelfCheckActivity() {
        startActivity(new Intent(this, SelfCheckActivity.class));
    }

    @Override
    public void initData() {}

    /**
     * A role link is a live link that also has a role parameter with a non-empty value, because
     * parseUrlParams drops keys that have no value.
     */
    private boolean isRoleUrl(String url) {
        return isLiveUrl(url) && parseUrlParams(url).containsKey("role");
    }

    private boolean isLiveUrl(String url) {
        if (!isHttpUrl(url)) {
            return false;
        }
        return url.contains("live");
    }

    private boolean isWechatRedirectUrl(String url) {
        if (!isHttpUrl(url)) {
            return false;
        }
        return url.contains("#wechat_redirect");
    }

    private boolean isHttpUrl(String str) {
        Pattern httpUrl = Pattern.compile("^(https?|ftp|rtmp)://[^\\s/$.?#].[^\\s]*$");
        return httpUrl.matcher(str.trim()).matches();
    }

    private boolean isWwopenSsoUrl(String str) {
        return isHttpUrl(str) && str.contains("wwopen/sso");
    }


    /**
     * Values are not URL-decoded. Splitting on "=" keeps only the second piece, so "a=b=c" stores
     * "b". Pairs without a value are dropped, and a later duplicate key overwrites an earlier one.
     * A malformed URL gives an empty map.
     */
    private Map<String, String> parseUrlParams(String urlStr) {
        URL url;
        Map<String, String> params = new HashMap<>();
        try {
            // '#' is replaced so that parameters after it stay part of the query
            url = new URL(urlStr.replace('#', '\0'));
        } catch (MalformedURLException e) {
            return params;
        }
        if (TextUtils.isEmpty(url.getQuery())) {
            return params;
        }
        String[] urlParams = url.getQuery().split("&");
        for (String s : urlParams) {
            String[] param = s.split("=");
            if (param.length > 1) {
                params.put(param[0], param[1]);
            }
        }
        return params;
    }

    /**
     * Unlike parseUrlParams, the first matching key wins. Any missing or malformed part gives an
     * empty string rather than null.
     */
    private String getUrlParam(String urlStr, String name) {
        if (TextUtils.isEmpty(urlStr)) {
            return "";
        }
        URL url;
        try {
            url = new URL(urlStr.replace('#', '\0'));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "";
        }
        if (TextUtils.isEmpty(url.getQuery())) {
            return "";
        }
        String[] urlParams = url.getQuery().split("&");
        for (String s : urlParams) {
            if (s.split("=").length > 1 && s.split("=")[0].equals(name)) {
                return s.split("=")[1];
            }
        }
        return "";
    }

    /**
     * Queues a "join_meeting" relay task carrying the current confInfo, so the join can resume
     * after login.
     */
    private void onLoginConfirmed(View view, Dialog dialog) {
        dialog.dismiss();
        Intent relayIntent = new Intent();
        relayIntent.putExtra("relay_task_type", "join_meeting");
        relayIntent.putExtra("relay_task_data", confInfo);
        RelayTaskHandler.setPendingTask(relayIntent);
        openLogin();
    }

    /**
     * If the client is neither connected nor disconnected, no event is raised and the button keeps
     * its loading state.
     */
    private void syncEcmStatus() {
        if (EcmClient.getInstance().isConnected()) {
            EcmConnectionState ecmConnectionState = new EcmConnectionState(200, "连接成功");
            onEcmStatus(ecmConnectionState);
        } else if (EcmClient.getInstance().isDisconnected()) {
            EcmConnectionState ecmConnectionState = new EcmConnectionState(401, "断开连接");
            onEcmStatus(ecmConnectionState);
        }
    }

    /**
     * From API 26 (Android O) the service is started as a foreground service; earlier versions use
     * a plain start.
     */
    private void startMeetingService(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

}
