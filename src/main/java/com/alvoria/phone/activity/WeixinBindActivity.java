/*
 * Lets a user whose WeChat ID arrives in the "wxId" intent extra link it to a phone account, then
 * signs them in. The phone field is checked against phoneRegex before an SMS code is requested
 * from the server. A successful code request disables the request button and starts a one-second
 * Timer countdown. The login button posts the ID, phone and code to the bind endpoint. On a zero
 * result code, the returned tokens and user profile are written to MMKV and MainActivity replaces
 * the whole task.
 */
package com.alvoria.phone.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import api.model.Result;
import api.model.Terminal;
import api.model.User;
import api.model.UserLoginRes;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.ulink.cicem.R;
import com.google.gson.reflect.TypeToken;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinBindActivity extends BaseActivity {

    /**
     * Bound by WeixinBindActivity_ViewBinding; its selected state follows the phone field's focus.
     */
    @BindView(R.id.ll_phone)
    View llPhone;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_phone_code)
    EditText etPhoneCode;
    @BindView(R.id.btn_get_phone_code)
    TextView btnRequestPhoneCode;

    /**
     * Shared by startCountdown, which replaces it, and onDestroy, which cancels it. It is null
     * until the first code request succeeds.
     */
    private Timer countdownTimer;
    private final int countdownSeconds = 60; // 倒计时时长
    /**
     * Pattern.matches requires the whole input to match. An optional "+86" or "0086" prefix and
     * whitespace may come before the number. For example, "13812345678" matches through the
     * 13[5-9] branch followed by eight digits.
     */
    private final String phoneRegex = "((\\+86|0086)?\\s*)((134[0-8]\\d{7})|(((13([0-3]|[5-9]))|(14[5-9])|15([0-3]|[5-9])|(16(2|[5-7]))|17([0-3]|[5-8])|18[0-9]|19(1|[8-9]))\\d{8})|(14(0|1|4)0\\d{7})|(1740([0-5]|[6-9]|[10-12])\\d{6}))";
    /**
     * Always sent as the prefix field of the code request, even if the typed number already
     * carries a prefix.
     */
    private String countryCode = "+86";

    @Override
    public int getLayoutId() {
        return R.layout.activity_weixin_bind;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
    }

    @OnFocusChange(R.id.et_phone)
    public void onPhoneEdittextFocusChanged(boolean hasFocus) {
        llPhone.setSelected(hasFocus);
    }

    @OnClick(R.id.iv_back)
    public void cancel() {
        // Going back reopens LoginActivity explicitly and then closes this screen.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @OnClick(R.id.btn_get_phone_code)
    public void clickGetPhoneCode() {
        String phone = etPhone.getText().toString();

        // Only requests that pass the regex reach the server; everything else gets a toast.
        if (isValidPhone(phone)) {
            requestPhoneCode(countryCode, phone);
        } else {
            ToastUtils.showToast(this, "请输入正确的手机号");
        }
    }


    @OnClick(R.id.btn_login)
    public void login() {
        // Login only checks that the fields are non-empty; the regex is not applied here.
        String phone = etPhone.getText().toString();
        String phoneCode = etPhoneCode.getText().toString();
        // Read on each tap from the launching intent, so a missing extra is reported only at login
        // time.
        String weixinId = getIntent().getStringExtra("wxId");

        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(this, "手机号不能为空");
            return;
        }
        if (TextUtils.isEmpty(phoneCode)) {
            ToastUtils.showToast(this, "验证码不能为空");
            return;
        }
        if (TextUtils.isEmpty(weixinId)) {
            ToastUtils.showToast(this, "微信ID不能为空");
            return;
        }

        bindWeixin(weixinId, phone, phoneCode);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its task no longer posts view updates after the activity is
        // destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    public boolean isValidPhone(String phone) {
        // Returns false for null or empty input without running the regex.
        if (TextUtils.isEmpty(phone)) {
            return false;
        }

        return Pattern.matches(phoneRegex, phone);
    }

    private void onCodeRequested() {
        // A disabled view ignores clicks even when clickable, so the button stays inert until the
        // countdown re-enables it. This holds even though requestPhoneCode's onFinish sets it
        // clickable again.
        btnRequestPhoneCode.setEnabled(false);
        startCountdown();
    }

    private void goToMain() {
        // 登录成功，跳转页面
        Intent it = new Intent(WeixinBindActivity.this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK drops the login and bind screens from the back stack, so Back
        // cannot return to them.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        it.putExtra("JumpFromLogin", true);
        startActivity(it);

        finish();
    }

    /**
     * 绑定微信
     */
    private void bindWeixin(String wxId, String phone, String checkCode) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", wxId);
            params.put("phone", phone);
            params.put("checkCode", checkCode);
            // A JSONException is only printed, so the request is still sent with whatever fields
            // were added before the failure.
            params.put("authType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The call tag "WXBind" is also the tag passed to the loading dialog.
        String url = Config.getVmsUrl() + "/admin/api/auth/WXBind";
        HttpClient.post()
                .url(url)
                .tag("WXBind")
                .body(params.toString())
                .json(true)
                .responseType(new TypeToken<Result<UserLoginRes>>() {
                }.getType())
                .parser(new ResultParser<>())
                .build()
                .execute(new HttpCallback<Result<UserLoginRes>>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(WeixinBindActivity.this, "绑定中", "WXBind");
                    }

                    @Override
                    public void onSuccess(Result<UserLoginRes> result) {
                        // A result code of 0 means success; any other code shows the server's
                        // message and leaves the user on this screen.
                        if (result.getCode() == 0) {
                            // There is no password in this flow, so an empty string is stored as
                            // the saved password.
                            saveLoginInfo(result.getData(), "");
                            goToMain();
                        } else {
                            ToastUtils.showToast(WeixinBindActivity.this, result.getMessage());
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        ToastUtils.showToast(WeixinBindActivity.this, message);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }
                });

    }

    /**
     * 请求短信验证码
     */
    private void requestPhoneCode(String prefix, String phone) {
        // Blocks repeat taps while the request is in flight; onFinish sets it clickable again.
        btnRequestPhoneCode.setClickable(false);

        JSONObject params = new JSONObject();
        try {
            params.put("prefix", prefix);
            params.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = Config.getVmsUrl() + "/admin/api/auth/getBindPhoneCheckCode";
        HttpClient.post()
                .url(url)
                .tag("getBindPhoneCheckCode")
                .body(params.toString())
                .responseClass(Result.class)
                .parser(new ResultParser<>())
                .json(true)
                .build()
                .execute(new HttpCallback<Result>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(WeixinBindActivity.this, "获取中", "getBindPhoneCheckCode");
                    }

                    @Override
                    public void onSuccess(Result result) {
                        // Only a zero code starts the countdown. Failures leave the button usable
                        // for an immediate retry.
                        if (result.getCode() == 0) {
                            onCodeRequested();
                        } else {
                            ToastUtils.showToast(WeixinBindActivity.this, result.getMessage());
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        ToastUtils.showToast(WeixinBindActivity.this, "验证码发送失败：" + message);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        btnRequestPhoneCode.setClickable(true);
                        LoadingProgressDialog.stopLoading();
                    }
                });
    }

    /**
     * 保存登录信息
     */
    private void saveLoginInfo(UserLoginRes usrInfo, String userPwd) {
        // The server's expiry is treated as seconds from now. For example, an expiry of 7200 gives
        // the current time plus 7,200,000 ms; the 1000L keeps the multiplication in long
        // arithmetic.
        long expiresIn = System.currentTimeMillis() + usrInfo.getExpiredIn() * 1000L;
        MmkvUtils.putString("sp_token", usrInfo.getAcessToken());
        MmkvUtils.putLong("sp_expire_time", expiresIn);
        MmkvUtils.putString("im_token", usrInfo.getImToken());

        User user = usrInfo.getUser();
        // Both flags are reset before the terminal scan, so values left from an earlier login do
        // not carry over.
        MmkvUtils.putBoolean("ecm_binding", false);
        MmkvUtils.putBoolean("workspace_permission", false);
        if (user.getTerminals() != null) {
            // A terminal of type "20" sets the binding flag and stores its name. If several match,
            // the last one's name is kept.
            for (Terminal t : user.getTerminals()) {
                if ("20".equals(t.getType())) {
                    MmkvUtils.putBoolean("ecm_binding", true);
                    MmkvUtils.putString("sp_ecm_terminal_name", t.getName());
                }
            }
        }
        MmkvUtils.putString("sp_auth_user", user.getLoginId());
        MmkvUtils.putString("sp_auth_pwd", userPwd);
        MmkvUtils.putString("ulink_email", user.getEmail());
        MmkvUtils.putString("ulink_name", user.getName());
        MmkvUtils.putString("sp_userid", user.getId());
        MmkvUtils.putString("sp_orgid", user.getOrgId());
        String org = "";
        // Without a tenant, both the organisation name and the tenant ID are stored as empty
        // strings.
        if (user.getTenant() != null) {
            org = user.getTenant().getName();
        }
        MmkvUtils.putString("orgnization_name", org);
        MmkvUtils.putString("tenant_id", user.getTenant() != null ? user.getTenant().getId() : "");
        MmkvUtils.putBoolean("sip_meeting_permission", user.isCiscoEmeeting());
    }

    /**
     * 获取验证码倒计时
     */
    private void startCountdown() {
        // Cancels any earlier countdown so only one timer drives the button text.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            // Per-task counter, so each new countdown starts again from countdownSeconds.
            int countdown = countdownSeconds;

            private void updateCountdown() {
                // The first tick runs at once and shows 59. Sixty ticks later the counter reaches
                // 0, which stops the timer and restores the button.
                btnRequestPhoneCode.setText((--countdown) + "s后重新获取");
                if (countdown == 0) {
                    countdownTimer.cancel();
                    btnRequestPhoneCode.setText("重新获取");
                    btnRequestPhoneCode.setEnabled(true);
                }
            }

            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so view changes are posted to the UI
                // thread.
                runOnUiThread(this::updateCountdown);
            }
        }, 0, 1000); // 每秒执行一次
    }

}
