/*
 * Shows the details of one conference (topic, booker, number, account, start and end time,
 * password) and lets the user change its password or extend its end time. Conference data comes
 * from the fragment arguments in initViews or through updateConfInfo. It is kept in confInfo and
 * drawn by showConfInfo and showMeetingPassword. The two edit actions open cached NormalDialogs
 * whose confirm handlers check the input and build a JSON body; the endpoint and field name depend
 * on whether the conference's all-conference type is "1". Both edits go through postRequest, which
 * shows a loading dialog during the call and reports the outcome with a toast.
 */
package com.alvoria.phone.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.model.Result;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.DateUtils;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.NumberUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.mideto.cmview.view.NormalDialog;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.ulink.cicem.R;
import com.gyf.immersionbar.ImmersionBar;

import ecm.model.ConfInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends BaseFragment {

    @BindView(R.id.settings_title)
    FrameLayout flTitle;

    @BindView(R.id.tv_meeting_topic)
    TextView tvMeetingTopic;      //会议主题

    @BindView(R.id.tv_booking_user)
    TextView tvBookingUser;      //预定人

    @BindView(R.id.tv_start_time)
    TextView tvStartTime;        //开始时间

    @BindView(R.id.tv_end_time)
    TextView tvEndTime;          //结束时间

    @BindView(R.id.tv_meeting_password)
    TextView tvMeetingPassword;  //密码

    @BindView(R.id.tv_meeting_account)
    TextView tvMeetingAccount;  //会议帐号

    @BindView(R.id.tv_meeting_number)
    TextView tvMeetingNumber;    //会议号码

    @BindView(R.id.rl_meeting_account)
    RelativeLayout rlMeetingAccount;

    @BindView(R.id.tv_settings_back)
    TextView  tvSettingsBack;

    @BindView(R.id.tv_longer_time)
    TextView tvLongerTime;

    @BindView(R.id.tv_change_password)
    TextView tvChangePassword;

    /**
     * Password text read from the arguments in initViews and shown by initData; it falls back to
     * the no-password string when the key is absent.
     */
    private String meetingPassword;

    //会议室信息
    private ConfInfo confInfo;

    // 延长时间对话框
    private NormalDialog longerTimeDialog;

    //改密码对话框
    private NormalDialog changePasswordDialog;



    /**
     * A single handler serves the three bound views. Back hides this fragment in its parent
     * manager instead of removing it, so its fields and cached dialogs survive and onHiddenChanged
     * runs when it is shown again.
     */
    @OnClick({R.id.tv_change_password, R.id.tv_longer_time, R.id.tv_settings_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_change_password:
                showChangePasswordDialog();
                break;
            case R.id.tv_longer_time:
                showLongerTimeDialog();
                break;
            case R.id.tv_settings_back:
                this.getParentFragmentManager().beginTransaction().hide(this).commit();
                break;
        }
    }

    //改密码
    private void updatePassword(String password) {
        // With no conference loaded, nothing is sent and a toast appears. For type "1" the
        // password goes to setConferenceInfo under "password"; for any other value, including
        // null, it goes to changePwd under "pwd".
        if (confInfo != null) {
            String url;
            JSONObject json = new JSONObject();
            //全局设会议
            if ("1".equals(confInfo.getAllConferenceType())) {
                url = Config.getVmsUrl() + "/admin/api/v2/conference/setConferenceInfo/" + confInfo.getId();
                try {
                    json.put("password", password);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                url = Config.getVmsUrl() + "/admin/api/v2/conference/changePwd/" + confInfo.getId();
                try {
                    json.put("pwd", password);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            postRequest(url, json.toString());
        } else {
            ToastUtils.showToast(getActivity(), "会议信息为空");
        }
    }

    /**
     * Posts the JSON body with the stored VMS token as the Authorization header and parses the
     * reply into Result. The tag "execPostRequest" is also passed to the loading dialog, so the
     * dialog shown in onStart is the one closed in onFinish.
     */
    private void postRequest(String url, String json) {
        HttpClient.getInstance()
                .url(url)
                .addHeader("Authorization", Config.getVmsToken())
                .tag("execPostRequest")
                .post(true)
                .body(json)
                .responseType(Result.class)
                .parser(new ResultParser<>())
                .build()
                .enqueue(new HttpCallback<Result>() {
                    @Override
                    public void onError(int error, String msg) {
                        // Failures report the message given by the HTTP callback; the code check
                        // in onSuccess applies only to replies that parsed.
                        ToastUtils.showToast(activity, msg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(getActivity(), getString(R.string.loading), "execPostRequest");
                    }

                    @Override
                    public void onSuccess(Result result) {
                        // Only code 0 counts as success. The new password or end time comes
                        // with the conference change the server then sends, through
                        // updateConfInfo; the arguments still hold the values from before.
                        if (result.getCode() == 0) {
                            ToastUtils.showToast(activity, getString(R.string.edit_successfully));
                        } else {
                            ToastUtils.showToast(activity, result.getMessage());
                        }
                    }
                });
    }


    /**
     * The account row follows the auto_cloud_room flag before the null check, so it is set even
     * when no conference is available.
     */
    private void showConfInfo(ConfInfo confInfo) {
        //如果自动创建会议室， 那么会议ID 这个不显示
        boolean autoBooking = MmkvUtils.getBoolean("auto_cloud_room", false);
        rlMeetingAccount.setVisibility(autoBooking ? View.GONE : View.VISIBLE);
        if (confInfo != null) {
            tvMeetingTopic.setText(confInfo.getDescription());
            tvMeetingAccount.setText(confInfo.getCloudRoomName());
            tvBookingUser.setText(confInfo.getBookingUserName());
            tvMeetingNumber.setText(confInfo.getConfNum());
            long startTime = confInfo.getStartTime();
            // A zero time is treated as a failed query: endTime 0 shows the query-failed text, not
            // a formatted date.
            if (startTime == 0L) {
                tvStartTime.setText(getString(R.string.query_failed));
            } else {
                tvStartTime.setText(DateUtils.formatDate(startTime, "yyyy-MM-dd HH:mm"));
            }
            long endTime = confInfo.getEndTime();
            if (endTime == 0L) {
                tvEndTime.setText(getString(R.string.query_failed));
            } else {
                tvEndTime.setText(DateUtils.formatDate(endTime, "yyyy-MM-dd HH:mm"));
            }
        } else {
            ToastUtils.showToast(getActivity(), "会议室信息为空");
        }
    }

    /**
     * Hiding the buttons also dismisses any edit dialog that is open, so an edit already started
     * cannot be confirmed after the buttons disappear. The dialogs stay cached for reuse.
     */
    private void applyOperationVisibility(boolean show) {
        if (show) {
            tvLongerTime.setVisibility(View.VISIBLE);
            tvChangePassword.setVisibility(View.VISIBLE);
        } else {
            tvLongerTime.setVisibility(View.GONE);
            tvChangePassword.setVisibility(View.GONE);
            if(longerTimeDialog != null) {
                if (longerTimeDialog.isShowing()) {
                    longerTimeDialog.dismiss();
                }
            }
            //改密码
            if(changePasswordDialog != null) {
                if (changePasswordDialog.isShowing()) {
                    changePasswordDialog.dismiss();
                }
            }
        }
    }

    /**
     * Reads the typed text and dismisses the dialog before sending. The field is not cleared, so
     * the text is still there the next time the cached dialog opens.
     */
    private void onChangePasswordConfirm(View contentView, Dialog dialog) {
        EditText etDialog = contentView.findViewById(R.id.et_change_pwd);
        String password = etDialog.getText().toString();
        dialog.dismiss();
        updatePassword(password);
    }

    /**
     * On empty or out-of-range input the dialog stays open so the user can correct it; only
     * accepted input dismisses it.
     */
    private void onLongerTimeConfirm(View contentView, Dialog dialog) {
        EditText etLongerTime = contentView.findViewById(R.id.et_longer_time);
        String time = etLongerTime.getText().toString();
        if (TextUtils.isEmpty(time)) {
            ToastUtils.showToast(activity, getString(R.string.time_empty));
            return;
        }
        // Accepts 1 to 60 minutes, inclusive. Text that is not an integer gets the range error.
        int minutes = NumberUtils.parseInt(time, 0);
        if (minutes < 1 || minutes > 60) {
            ToastUtils.showToast(activity, getString(R.string.time_range_invalid));
            return;
        }
        dialog.dismiss();
        // The raw text is passed on and parsed again in extendMeetingTime, which gets the same
        // value because it was just checked.
        extendMeetingTime(time);
    }

    // 延长会议时间
    private void extendMeetingTime(String time) {
        // With no conference loaded, nothing is sent and a toast appears. Type "1" sends a new
        // absolute end time to setConferenceInfo; other types send only the minute count to the
        // longer endpoint.
        int parseTime = NumberUtils.parseInt(time, 0);
        if (confInfo != null) {
            String url;
            JSONObject json = new JSONObject();
            //全局设会议
            if ("1".equals(confInfo.getAllConferenceType())) {
                url = Config.getVmsUrl() + "/admin/api/v2/conference/setConferenceInfo/" + confInfo.getId();
                try {
                    // The long literals make the product long: endTime 1,700,000,000,000 plus 15
                    // minutes gives 1,700,000,000,000 + 15 × 60 × 1000 = 1,700,000,900,000.
                    json.put("endTime", confInfo.getEndTime() + parseTime * 60L * 1000L);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                url = Config.getVmsUrl() + "/admin/api/v2/conference/longer/" + confInfo.getId();
                try {
                    json.put("time", parseTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            postRequest(url, json.toString());
        } else {
            ToastUtils.showToast(getActivity(), "会议信息为空");
        }
    }
    //修改密码操作
    private void showChangePasswordDialog() {
        // The dialog and its content view are built once and reused. A pwd_length above 0 caps the
        // input, so 6 limits the field to six characters; 0 or a missing key leaves it unlimited.
        // The cap is read only when the dialog is first created.
        if (changePasswordDialog == null) {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_change_password, null);
            changePasswordDialog = new NormalDialog(activity)
                    .setTitle(getString(R.string.change_password))
                    .setContent(contentView)
                    .setYesOnclickListener(getString(R.string.dialog_confirm), (view, dialog) -> onChangePasswordConfirm(view, dialog))
                    .setNoOnclickListener(getString(R.string.dialog_cancel), (view, dialog) -> dialog.dismiss());
            int pwdLength = MmkvUtils.getInt("pwd_length", 0);
            if (pwdLength > 0) {
                EditText etDialog = contentView.findViewById(R.id.et_change_pwd);
                etDialog.setFilters(new InputFilter[]{new InputFilter.LengthFilter(pwdLength)});
            }
            changePasswordDialog.show();
        } else {
            if (!changePasswordDialog.isShowing()) {
                changePasswordDialog.show();
            }
        }
    }

    // 延长会议时间
    private void showLongerTimeDialog() {
        // Built lazily and cached in the same way as the password dialog, but with no input
        // filter; the range check happens on confirm.
        if (longerTimeDialog == null) {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_longer_time, null);
            longerTimeDialog = new NormalDialog(activity)
                    .setTitle(getString(R.string.longer_time))
                    .setContent(contentView)
                    .setYesOnclickListener(getString(R.string.dialog_confirm), (view, dialog) -> onLongerTimeConfirm(view, dialog))
                    .setNoOnclickListener(getString(R.string.dialog_cancel), (view, dialog) -> dialog.dismiss());
            longerTimeDialog.show();
        } else {
            if (!longerTimeDialog.isShowing()) {
                longerTimeDialog.show();
            }
        }
    }

    //会议类型为 "1" 时不处理该操作
    public void setOperationVisible(boolean show) {
        // With type "1" the call returns before touching the buttons, which keep their current
        // visibility. With no conference loaded it goes on. The view work is handed to
        // runOnMainThread instead of being done directly.
        if (confInfo != null) {
            if ("1".equals(confInfo.getAllConferenceType())) {
                return;
            }
        }
        runOnMainThread(() -> applyOperationVisibility(show));
    }

    /**
     * A null argument is ignored and the previous conference stays. The password line is redrawn
     * from the conference pin, replacing the text taken from the arguments.
     */
    public void updateConfInfo(ConfInfo confInfo) {
        if (confInfo != null) {
            this.confInfo = confInfo;
            showMeetingPassword(confInfo.getPin());
            showConfInfo(confInfo);
        }
    }

    //显示会议密码
    public void showMeetingPassword(String pin) {
        // 会议密码
        tvMeetingPassword.setText(TextUtils.isEmpty(pin) ? getString(R.string.no_password) : pin);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The status bar uses a dark font while the fragment is visible and a light one while it
        // is hidden.
        ImmersionBar
                .with(this)
                .statusBarDarkFont(!hidden)
                .titleBar(flTitle)
                .keyboardEnable(true)
                .init();
        // Each time the fragment is shown again, the arguments are reread and the screen is
        // refilled, which resets confInfo to the copy in the arguments. initViews runs first so
        // that initData draws what it just loaded.
        if (!hidden) {
            initViews();
            initData();
        }
    }

    @Override
    public void initViews() {
        Bundle args = getArguments();
        // Without arguments nothing is reread, so confInfo, meetingPassword and the button
        // visibility keep their earlier state.
        if (args != null) {
            confInfo = args.getParcelable("confInfo");
            meetingPassword = args.getString("ulink_meeting_passowrd", getString(R.string.no_password));
            String uuid = args.getString("uuid", "");
            String host = args.getString("host", "");
            // The user counts as host only when host is non-empty and equals uuid. uuid "u1" with
            // host "u1" gives true; host "" gives false even when uuid is also empty.
            boolean isHost = !TextUtils.isEmpty(host) && TextUtils.equals(uuid, host);
            setOperationVisible(isHost);
        }
    }

    @Override
    public void initData() {
        ImmersionBar
                .with(this)
                .statusBarDarkFont(true)
                .titleBar(flTitle)
                .keyboardEnable(true)
                .init();
        showMeetingPassword(meetingPassword);
        // Called even when confInfo is null so that the account row still follows the
        // auto_cloud_room flag; a toast then reports the missing data.
        showConfInfo(this.confInfo);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_settings;
    }
}
