/*
 * Turns one piece of user input, a meeting number or a link, into a way of joining a meeting, and
 * drives the dialogs, HTTP lookups and activity launches that follow. resolveJoinAction and join
 * test the input in the same order: role link, live link, confId link or plain digits, then
 * periodic link. The parse methods that match also store confId and password in fields, so later
 * steps read them from the instance. A meeting found by lookup goes through a login check, then
 * handleConfPassword, then a password check when it has a pin, then enterConference, which opens
 * ConfInfoActivity. Only join sets the activity field, so every dialog and HTTP callback needs
 * join to have been called first.
 */
package com.alvoria.phone.utils;

import com.mideto.base.log.LogUtil;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import api.model.Result;

import app.CallManager;
import app.callback.ResultCallback;

import cm.model.UlinkError;
import cm.model.call.CallData;
import cm.model.call.CallMedia;
import cm.model.call.OneCall;

import com.alvoria.phone.activity.ConfInfoActivity;
import com.alvoria.phone.activity.LivingAcitivity;
import com.alvoria.phone.activity.LoginActivity;
import com.alvoria.phone.model.Config;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.mideto.cmview.view.NormalDialog;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.base.util.Md5Util;
import com.mideto.ulink.cicem.R;
import com.google.gson.reflect.TypeToken;

import ecm.model.ConfInfo;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * One instance serves one input string; the fields after input fill in as the flow advances, and a
 * value left by an earlier step stays until a later step overwrites it.
 */
public class ConfJoiner {
    private static final String TAG = "w";

    /**
     * Meeting from the last lookup; checkPassword and joinAfterLogin read it later, so it must be
     * set before either runs.
     */
    private ConfInfo confInfo;
    private String input;
    /**
     * Set only by join; used as the context for dialogs, toasts and intents.
     */
    private Activity activity;
    /**
     * Camera and microphone defaults, read from MmkvUtils on each join and passed both to calls
     * and to ConfInfoActivity.
     */
    private boolean videoDefault;
    private boolean audioDefault;
    /**
     * Meeting id, meeting number or periodic id, written by whichever parse method matched; join
     * reads it after its condition chain.
     */
    private String confId;
    /**
     * Either the link's pwd parameter or what the user typed in the password dialog; null when a
     * matching link carried no pwd.
     */
    private String password;
    /**
     * Password dialog, built on first need and reused afterwards.
     */
    private NormalDialog dialog;

    /**
     * Each call passes exactly one true flag. isPeriodOrUrlConf covers confId links, plain numbers
     * and periodic links, and isInvalidConf covers empty or unrecognised input.
     */
    public interface JoinActionCallback {
        void onJoinAction(boolean isPeriodOrUrlConf, boolean isLiveConf,
                          boolean isRoleConf, boolean isInvalidConf);
    }

    public ConfJoiner(String inputContent) {
        this.input = inputContent;
    }

    /**
     * Classifies the input without network calls or UI. The order matters: a role link is also a
     * live link, so isRoleUrl must come first. Because || short-circuits, setNumericConfId runs
     * only when there is no confId parameter. The parse tests still write confId and password, so
     * this call leaves those fields set as join would. Example: "88812345" is not a URL, so
     * parseUrlParams returns an empty map, setNumericConfId stores it, and the callback gets
     * (true, false, false, false).
     */
    public void resolveJoinAction(JoinActionCallback callback) {
        if (TextUtils.isEmpty(input)) {
            callback.onJoinAction(false, false, false, true);
            return;
        }

        if (isRoleUrl(input)) {
            callback.onJoinAction(false, false, true, false);
        } else if (isLiveUrl(input)) {
            callback.onJoinAction(false, true, false, false);
        } else if (parseConfIdUrl(input) || setNumericConfId(input)) {
            callback.onJoinAction(true, false, false, false);
        } else if (parsePeriodicUrl(input)) {
            callback.onJoinAction(true, false, false, false);
        } else {
            callback.onJoinAction(false, false, false, true);
        }
    }

    /**
     * Runs the flow that resolveJoinAction only classifies, using the same test order. The media
     * defaults are read before the empty check. Input that matches no branch is ignored with no
     * message.
     */
    public void join(Activity activity) {
        this.activity = activity;
        videoDefault = MmkvUtils.getBoolean("sp_video_default", false);
        audioDefault = MmkvUtils.getBoolean("sp_audio_default", false);

        if (TextUtils.isEmpty(input)) {
            return;
        }

        if (isRoleUrl(input)) {
            // Role links are not joined in-app: after confirmation the link itself is handed to
            // the system as a view intent.
            showLiveTipsDialog(input);
        } else if (isLiveUrl(input)) {
            // ----------------------- 直播入会 ----------------------
            Map<String, String> map = parseUrlParams(input);
            // Both parameters go to LivingAcitivity unchanged; either is null when the link lacks
            // it.
            String confId = map.get("confId");
            String user = map.get("user");
            LogUtil.debug(TAG, "链接中提取出的confId=" + confId + ", user=" + user);

            openLivingActivity(confId, user);
        } else if (parseConfIdUrl(input) || setNumericConfId(input)) {
            // ----------------------- confId/会议号入会 ----------------------
            queryConfInfo(confId, new ResultCallback<Result<ConfInfo>>() {
                @Override
                public void onSuccess(Result<ConfInfo> data) {
                    if (data.getCode() == 0) {
                        confInfo = data.getData();
                        // Code 0 with null data means no meeting was found. A digits-only input is
                        // then dialled directly as a number; anything else gets a toast.
                        if (confInfo == null) {
                            if(isDigitsOnly(input)){
                                joinMeeting(confId);//打会议号
                            }else{
                                ToastUtils.showToast(activity, "会议不存在");
                            }
                        } else {
                            // Meetings that need login or restrict participants require a
                            // logged-in user; otherwise the pin step follows directly.
                            if (confInfo.isNeedLogin() || confInfo.isDesignatedParticipants()) {
                                if (UserUtils.isLoggedIn()) {
                                    handleConfPassword(confInfo);
                                } else {
                                    // 需要登录后才能入会
                                    showLoginRequiredDialog();
                                }
                            } else {
                                handleConfPassword(confInfo);
                            }
                        }
                    } else {
                        // A non-zero code shows the server's message and ends the flow.
                        ToastUtils.showToast(activity, data.getMessage());
                    }
                }

                @Override
                public void onFailure(UlinkError error) {
                    ToastUtils.showToast(activity, error.errorMessage);
                }
            });
        } else if (parsePeriodicUrl(input)) {
            // 周期会议
            queryPeriodicConf(confId);
        }
    }

    /**
     * 处理通过会议号入会
     *
     * @param meetingNum 会议号
     */
    private void joinMeeting(String meetingNum) {
        final String displayName = null;
        boolean mic = audioDefault;
        // Logged-in users call at once with a null display name. Others must first type a name,
        // and the loading indicator is stopped before that dialog appears.
        if (UserUtils.isLoggedIn()) {
            makeCall(meetingNum, displayName, videoDefault, audioDefault);
        } else {
            LoadingProgressDialog.stopLoading();
            showCallerNameDialog(meetingNum, videoDefault, audioDefault);
        }
    }

    /**
     * 发起呼叫
     *
     * @param callee      被呼对象
     * @param displayName 会议中显示的名称
     * @param cam         入会时开启摄像头
     * @param mic         入会时开启麦克风
     */
    private void makeCall(String callee, String displayName, boolean cam, boolean mic) {
        CallMedia media = new CallMedia(cam, mic);

        OneCall call = new OneCall(new CallData(callee, false, media, displayName));
        // Both outcomes stop the loading indicator that showCallerNameDialog starts before calling
        // here; failures also show the error text.
        CallManager.getInstance().makeCall(call, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                LoadingProgressDialog.stopLoading();
            }

            @Override
            public void onFailure(UlinkError error) {
                LoadingProgressDialog.stopLoading();
                ToastUtils.showToast(activity, error.errorMessage);
            }
        });
    }

    private void startLoginActivity() {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    private void openLivingActivity(final String confId, String user) {
        Intent intent = new Intent(activity, LivingAcitivity.class);
        intent.putExtra("ulink_confid", confId);
        intent.putExtra("ulink_live_user", user);
        activity.startActivity(intent);
    }

    /**
     * Accepts only non-empty, all-digit input and stores it as confId; password is left as it was.
     */
    private boolean setNumericConfId(String input) {
        if (isDigitsOnly(input)) {
            confId = input;
            return true;
        }
        return false;
    }

    /**
     * Matches any parsable URL with a non-empty periodicId parameter and copies it into confId,
     * which is how queryPeriodicConf receives the periodic id. password is overwritten even when
     * pwd is absent, becoming null.
     */
    private boolean parsePeriodicUrl(String input) {
        Map<String, String> params = parseUrlParams(input);
        String periodicId = params.get("periodicId");
        String password = params.get("pwd");
        if (!TextUtils.isEmpty(periodicId)) {
            confId = periodicId;
            this.password = password;
            return true;
        }
        return false;
    }

    private boolean parseConfIdUrl(String input) {
        Map<String, String> params = parseUrlParams(input);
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
     * Fetches the periodic meeting's instances and picks one with selectConfInfo. It then applies
     * the same login and pin rules as the confId path in join. The loading indicator shown in
     * onStart is stopped in onFinish whatever the outcome.
     */
    private void queryPeriodicConf(final String periodicId) {
        Type getPeriodicConfType = new TypeToken<Result<List<ConfInfo>>>() {
        }.getType();
        HttpClient.getInstance().url(Config.getVmsUrl() + "/admin/conf/getPeriodicConf/" + periodicId + "/1")
                .cancelable(true)
                .tag("getPeriodicConf")
                .resultType(getPeriodicConfType)
                .parser(new ResultParser<>())
                .build()
                .enqueue(new HttpCallback<Result<List<ConfInfo>>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(activity, "查询中", "getPeriodicConf");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onSuccess(Result<List<ConfInfo>> result) {
                        if (result.getCode() == 0) {
                            // A null list and an empty list both end the flow with a toast.
                            if (result.getData() == null || result.getData().isEmpty()) {
                                ToastUtils.showToast(activity, "周期会议列表为空");
                                return;
                            }
                            confInfo = selectConfInfo(result.getData());
                            if (confInfo == null) {
                                ToastUtils.showToast(activity, "未找到会议");
                                return;
                            }

                            if (confInfo.isNeedLogin() || confInfo.isDesignatedParticipants()) {
                                if (UserUtils.isLoggedIn()) {
                                    handleConfPassword(confInfo);
                                } else {
                                    showLoginRequiredDialog();
                                }
                            } else {
                                handleConfPassword(confInfo);
                            }
                        } else {
                            ToastUtils.showToast(activity, result.getMessage());
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        // Transport errors show only the message; the code is not used.
                        ToastUtils.showToast(activity, error);
                    }
                });
    }

    /**
     * Looks up one meeting by id or number and hands the parsed Result to resultCallback
     * unchanged. HTTP errors become a UlinkError carrying the same code and message. With a null
     * callback the request still runs but its outcome is dropped.
     */
    private void queryConfInfo(final String confId, final ResultCallback<Result<ConfInfo>> resultCallback) {
        Type getConfInfoType = new TypeToken<Result<ConfInfo>>() {
        }.getType();
        HttpClient.getInstance().url(Config.getVmsUrl() + "/admin/api/v2/conference/getConferenceInfo/" + confId)
                .tag("queryConfInfo")
                .resultType(getConfInfoType)
                .parser(new ResultParser<>())
                .cancelable(true)
                .build()
                .enqueue(new HttpCallback<Result<ConfInfo>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(activity, activity.getString(R.string.loading));
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onSuccess(Result<ConfInfo> result) {
                        if (resultCallback != null) {
                            resultCallback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        if (resultCallback != null) {
                            resultCallback.onFailure(new UlinkError(code, error));
                        }
                    }
                });
    }

    /**
     * Confirm opens content with ACTION_VIEW, so whichever installed app handles the URI takes
     * over; cancel only closes the dialog.
     */
    private void showLiveTipsDialog(String content) {
        NormalDialog tipsDialog = new NormalDialog(activity);
        tipsDialog.setTitle(activity.getString(R.string.prompt))
                .setContent(activity.getString(R.string.live_check_in_tips))
                .setYesOnclickListener(activity.getString(R.string.dialog_confirm), new NormalDialog.OnYesClickListener() {
                    @Override
                    public void onClick(View button, Dialog dialog) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(content));
                        activity.startActivity(intent);
                    }
                }).setNoOnclickListener(activity.getString(R.string.dialog_cancel), new NormalDialog.OnNoClickListener() {
            @Override
            public void onClick(View button, Dialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * The dialog closes before the name is checked, so an empty name shows a toast and ends the
     * attempt, and the user must start the join again. A non-empty name starts the loading
     * indicator that makeCall later stops.
     */
    private void showCallerNameDialog(final String callee, final boolean cam, final boolean mic) {
        new NormalDialog(activity)
                .setTitle(activity.getString(R.string.prompt))
                .setContent(R.layout.dialog_caller_name)
                .setYesOnclickListener(activity.getString(R.string.confirm), new NormalDialog.OnYesClickListener() {
                    @Override
                    public void onClick(View button, Dialog dialog) {
                        dialog.dismiss();
                        EditText et_displayname = (EditText) dialog.findViewById(R.id.et_displayname);
                        if (et_displayname.getText().toString().isEmpty()) {
                            ToastUtils.showToast(activity, "不能为空");
                        } else {
                            LoadingProgressDialog.showLoading(activity, activity.getString(R.string.loading), "makeCMCall");
                            makeCall(callee, et_displayname.getText().toString(), cam, mic);
                        }
                    }
                }).setNoOnclickListener(activity.getString(R.string.cancel), new NormalDialog.OnNoClickListener() {
            @Override
            public void onClick(View button, Dialog dialog) {
                dialog.dismiss();
                // Cancel also hides the soft keyboard that the name field may have raised.
                KeyboardUtil.hideKeyboard(activity);
            }
        }).show();
    }

    /**
     * Confirm hands off to joinAfterLogin; cancel just closes.
     */
    private void showLoginRequiredDialog() {
        NormalDialog tipsDialog = new NormalDialog(activity);
        tipsDialog.setTitle("提示")
                .setContent("当前会议需要登录后入会，请先登录")
                .setYesOnclickListener(activity.getString(R.string.dialog_confirm), this::joinAfterLogin)
                .setNoOnclickListener(activity.getString(R.string.dialog_cancel), (view, dialog) -> dialog.dismiss())
                .show();

    }

    /**
     * Stores a pending join_meeting task carrying confInfo in RelayTaskHandler before opening
     * LoginActivity, so the meeting travels with that task. confInfo must already hold the
     * looked-up meeting here.
     */
    private void joinAfterLogin(View button, Dialog dialog) {
        dialog.dismiss();
        Intent intent = new Intent();
        intent.putExtra("relay_task_type", "join_meeting");
        intent.putExtra("relay_task_data", confInfo);
        RelayTaskHandler.setPendingTask(intent);
        startLoginActivity();
    }

    /**
     * The dialog and its listeners are built only on the first call. Later calls reshow the same
     * instance, whose password field the dismiss listener clears on every close.
     */
    private void showPasswordDialog() {
        if (dialog == null) {
            dialog = new NormalDialog(activity);
            dialog.setTitle(activity.getString(R.string.title_password))
                    .setContent(R.layout.dialog_password)
                    .setLimitWidth(true)
                    .setOnCreateListener(new NormalDialog.OnCreateListener() {
                        @Override
                        public void onCreated(View button, Dialog dialog) {
                            // A positive pwd_length setting caps how many characters can be typed;
                            // 0 or a missing value leaves the field unlimited.
                            int pwdLength = MmkvUtils.getInt("pwd_length", 0);
                            if (pwdLength > 0) {
                                EditText et_password = (EditText) button.findViewById(R.id.et_password);
                                et_password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(pwdLength)});
                            }
                        }
                    })
                    .setYesOnclickListener(activity.getString(R.string.confirm), new NormalDialog.OnYesClickListener() {
                        @Override
                        public void onClick(View button, Dialog dialog) {
                            EditText et_password = (EditText) dialog.findViewById(R.id.et_password);
                            // The typed text replaces the password field. Its Md5Util.md5 hash,
                            // not the text, is sent to checkPassword together with the confId
                            // field.
                            password = et_password.getText().toString();
                            if (password.isEmpty()) {
                                ToastUtils.showToast(activity, activity.getString(R.string.password_not_be_empty));
                            } else {
                                checkPassword(confId, Md5Util.md5(password));
                            }
                        }
                    }).setNoOnclickListener(activity.getString(R.string.cancel), new NormalDialog.OnNoClickListener() {
                @Override
                public void onClick(View button, Dialog dialog) {
                    dialog.dismiss();
                }
            }).setOnDialogDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Reads through the outer dialog field rather than the listener argument;
                    // clearing it makes a reopened dialog start empty.
                    EditText et_password = (EditText) ConfJoiner.this.dialog.findViewById(R.id.et_password);
                    et_password.setText("");
                }
            });
        }
        dialog.show();
    }

    /**
     * The password extra carries whatever the password field holds at this point: the link's
     * value, the typed text, or null when no pin was needed and none was given.
     */
    private void openConfInfoActivity(ConfInfo confInfo) {
        Intent intent = new Intent(activity, ConfInfoActivity.class);
        intent.putExtra("ulink_meeting_number", confInfo.getConfNum());
        intent.putExtra("ulink_confid", confInfo.getId());
        intent.putExtra("ulink_meeting_passowrd", password);
        intent.putExtra("ConfInfo", confInfo);
        intent.putExtra("sp_video_default", videoDefault);
        intent.putExtra("sp_audio_default", audioDefault);
        activity.startActivity(intent);
    }

    /**
     * Sends the id and password in the request path, with the VMS token as Authorization. Any
     * parsed response closes the password dialog; code 0 then continues to enterConference with
     * the confInfo field, and any other code shows the server message. Transport errors show a
     * toast and leave the dialog open.
     */
    private void checkPassword(String confId, String password) {
        HttpClient.getInstance().url(Config.getVmsUrl() + "/admin/api/v2/conference/checkPwd/" + confId + "/" + password)
                .header("Authorization", Config.getVmsToken())
                .tag("checkPassword")
                .cancelable(true)
                .resultClass(Result.class)
                .parser(new ResultParser<>())
                .build()
                .enqueue(new HttpCallback<Result>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(activity, activity.getString(R.string.check_password), "checkPassword");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onSuccess(Result data) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (data.getCode() != 0) { // 密码错误或校验未通过
                            ToastUtils.showToast(activity, data.getMessage());
                        } else {
                            enterConference(confInfo);
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        ToastUtils.showToast(activity, error);
                    }
                });
    }

    /**
     * Starts from the first element and moves only to an entry with a strictly earlier start time
     * whose status is 0 or 1; equal or later start times are skipped. Example: start times 100, 50
     * (status 2) and 30 (status 0) give 100, then 50 is rejected for its status, then 30 is taken.
     * Each entry is compared with the current pick, so list order affects the result.
     */
    private ConfInfo selectConfInfo(List<ConfInfo> data) {
        ConfInfo confInfo = null;
        for (ConfInfo c : data) {
            if (confInfo == null) {
                confInfo = c;
            } else {
                if (confInfo.getStartTime() <= c.getStartTime()) {
                    continue;
                }
                if (c.getStatus() == 0 || c.getStatus() == 1) {
                    confInfo = c;
                }
            }
        }
        return confInfo;
    }

    /**
     * Returns an empty map for anything java.net.URL cannot parse, such as a bare number, and for
     * URLs without a query. Values are not URL-decoded.
     */
    private Map<String, String> parseUrlParams(String url) {
        Map<String, String> parameter = new HashMap<>();

        URL u = null;
        try {
            String newUrl = url.replace('#', Character.MIN_VALUE);
            u = new URL(newUrl);
        } catch (MalformedURLException e) {
            return parameter;
        }

        if (TextUtils.isEmpty(u.getQuery())) {
            return parameter;
        }

        String[] split = u.getQuery().split("&");

        for (String pair : split) {
            // A pair with no '=' or an empty value is dropped, a=b=c keeps only b, and a repeated
            // key keeps its last value.
            String[] keyAndValue = pair.split("=");
            if (keyAndValue.length > 1) {
                parameter.put(keyAndValue[0], keyAndValue[1]);
            }
        }
        return parameter;
    }

    /**
     * Only lifecycle values 0, 1, 10, 101 and 102 open ConfInfoActivity; any other value does
     * nothing and shows no message. A null meeting shows the conf_info_empty toast.
     */
    private void enterConference(ConfInfo meetingInfo) {
        if (meetingInfo != null) {
            LogUtil.debug(TAG, "收到meetingInfo: " + meetingInfo);

            int lifecycle = meetingInfo.getLifecycle();
            if (lifecycle == 0 || lifecycle == 1 || lifecycle == 10
                    || lifecycle == 101 || lifecycle == 102) {
                LoadingProgressDialog.stopLoading();
                openConfInfoActivity(meetingInfo);
            }
        } else {
            ToastUtils.showToast(activity, activity.getString(R.string.conf_info_empty));
        }
    }

    /**
     * With no pin there is no password step. With a pin, a password taken from the link is checked
     * at once, sent unhashed and with confInfo.getId() as the id. With no password yet, the dialog
     * opens and hashes whatever is typed.
     */
    private void handleConfPassword(ConfInfo confInfo) {
        LogUtil.debug(TAG, "handleConfPassword:" + (TextUtils.isEmpty(confInfo.getPin()) ? "no pin" : "pin set"));

        if (TextUtils.isEmpty(confInfo.getPin())) {
            enterConference(confInfo);
        } else {
            if (TextUtils.isEmpty(password)) {
                showPasswordDialog();
            } else {
                checkPassword(confInfo.getId(), password);
            }
        }
    }

    /**
     * A role link is a live link whose query has a role key with a non-empty value; keys without
     * values are dropped by parseUrlParams and so do not count.
     */
    private boolean isRoleUrl(String url) {
        boolean result = false;

        if (isLiveUrl(url)) {
            Map<String, String> param = parseUrlParams(url);
            result = param.containsKey("role");
        }

        return result;
    }

    /**
     * Any URL that passes isUrl and contains the substring live anywhere, whether in the host,
     * path or query, counts as a live link.
     */
    private boolean isLiveUrl(String url) {
        return isUrl(url) && url.contains("live");
    }

    /**
     * Empty input gives false, and Character.isDigit also accepts non-ASCII digits such as
     * full-width ones.
     */
    private boolean isDigitsOnly(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (!Character.isDigit(c)) {
                return false;
            }
        }
        return true;
    }

    private boolean isUrl(String str) {
        String urlRegex = "^(https?|ftp|rtmp)://[^\\s/$.?#].[^\\s]*$";
        Pattern pattern = Pattern.compile(urlRegex);
        return pattern.matcher(str.trim()).matches();
    }
}
