/*
 * Logs a user in with a phone number and an SMS code. Tapping the code button checks the number
 * against phonePattern and posts it with the +86 prefix. On a zero result code it disables the
 * button and starts a one-second countdown that enables it again. Tapping login needs either the
 * stored device-verified flag or a granted storage permission. It then posts the phone and code,
 * saves the returned key and login info, and opens MainActivity in a fresh task. Every text change
 * re-enables the login button only when both fields hold text, and onDestroy cancels the countdown
 * timer.
 */
package com.alvoria.phone.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import api.model.Result;
import api.model.UserLoginRes;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.alvoria.phone.activity.MainActivity;
import com.alvoria.phone.model.BaseLoginReq;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.PhoneCodeLoginReq;
import com.alvoria.phone.utils.DeviceUtil;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserUtils;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.parser.RequestParser;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.base.util.FastPermissions;
import com.mideto.ulink.cicem.R;
import com.google.gson.reflect.TypeToken;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机验证码登录
 */
public class PhoneCodeLoginFragment extends BaseFragment {
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_phone_code)
    EditText etPhoneCode;
    @BindView(R.id.btn_get_phone_code)
    TextView btnRequestPhoneCode; // 发送验证码的按钮
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.ll_phone)
    View llPhone;

    /**
     * Length of the resend lock in seconds. The countdown decrements before it displays, so the
     * first label shows 59s.
     */
    private final int codeCountdownSeconds = 60; // 重新获取验证码的倒计时，秒
    /**
     * Shared by startCountdown, its TimerTask and onDestroy. A new countdown cancels the previous
     * timer before replacing it.
     */
    private Timer countdownTimer;
    /**
     * Accepts an optional +86 or 0086 prefix, optional whitespace, then a mobile number.
     * Pattern.matches needs the whole input to match, so any extra text fails.
     */
    private final String phonePattern = "((\\+86|0086)?\\s*)((134[0-8]\\d{7})|(((13([0-3]|[5-9]))|(14[5-9])|15([0-3]|[5-9])|(16(2|[5-7]))|17([0-3]|[5-8])|18[0-9]|19(1|[8-9]))\\d{8})|(14(0|1|4)0\\d{7})|(1740([0-5]|[6-9]|[10-12])\\d{6}))";
    /**
     * Sent as the prefix field of every code request. Nothing in this fragment changes it.
     */
    private String countryCode = "+86";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_phone_code_login;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {

    }

    //点击获取验证码
    @OnClick(R.id.btn_get_phone_code)
    public void clickGetPhoneCode() {
        String phone = etPhone.getText().toString();
        // isValidPhone rejects empty input before matching, so this toast covers both empty and
        // malformed numbers.
        if (isValidPhone(phone)) {
            requestPhoneCode(countryCode, phone);
        } else {
            ToastUtils.showToast(activity, "请输入正确的手机号");
        }
    }

    //获取验证码后启动倒计时
    private void onCodeRequested() {
        // This uses the enabled state, not the clickable state. So only the countdown reaching
        // zero enables the button again, and the setClickable(true) in requestPhoneCode does not
        // undo it.
        btnRequestPhoneCode.setEnabled(false);
        startCountdown();
    }

    @OnClick(R.id.btn_login)
    public void login() {
        // The device-verified flag read from MMKV picks the path. When it is false, doLogin runs
        // only after the permission is granted; the callback does nothing on denial.
        boolean isVerifyDevice = MmkvUtils.getBoolean("active_status", false);
        if (isVerifyDevice) {
            doLogin();
        } else {
            String[] permissions = null;
            // Android 11 (API 30) and later ask for MANAGE_EXTERNAL_STORAGE; older versions ask
            // for WRITE_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                permissions = new String[]{
                        Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                };
            } else {
                permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                };
            }
            new FastPermissions(this).permissions(permissions).tips(getString(R.string.login_device_verify_tips)).showTips(true).callback(new FastPermissions.PermissionCallback() {
                @Override
                public void onResult(int requestCode, boolean granted, Map<String, Boolean> results) {
                    if (granted) {
                        doLogin();
                    }
                }
            }).request(0);
        }
    }

    //跳转到主页
    private void jumpToMain() {
        Intent intent = new Intent(activity, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the existing task's activities, including this
        // login screen, so Back from MainActivity cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        //登录往外跳出的标识
        intent.putExtra("JumpFromLogin", true);
        startActivity(intent);

    }


    /**
     * The TypeToken keeps the generic argument Result<UserLoginRes>, which a plain class literal
     * would lose, so the parser can build the nested UserLoginRes.
     */
    private void postLogin(BaseLoginReq loginReq, HttpCallback<Result<UserLoginRes>> callback) {
        HttpClient.getInstance().url(Config.getVmsUrl() + "/admin/api/auth/login")
                .tag("login")
                .post(true)
                .body(loginReq)
                .requestParser(new RequestParser())
                .responseType(new TypeToken<Result<UserLoginRes>>() {
                }.getType())
                .responseParser(new ResultParser<>())
                .build()
                .enqueue(callback);
    }

    private void doLogin() {
        String phone = etPhone.getText().toString();
        String phoneCode = etPhoneCode.getText().toString();
        // Empty fields stop the request with a toast before any network call. This path does not
        // check the phone against phonePattern.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(activity, "手机号不能为空");
            return;
        }
        if (TextUtils.isEmpty(phoneCode)) {
            ToastUtils.showToast(activity, "验证码不能为空");
            return;
        }
        postLogin(new PhoneCodeLoginReq(phone, phoneCode), new HttpCallback<Result<UserLoginRes>>() {
            @Override
            public void onError(int code, String desc) {
                ToastUtils.showToast(activity, desc);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                // Paired with stopLoading in onFinish, so the dialog is closed by the same
                // callback object that opened it.
                LoadingProgressDialog.showLoading(activity, "登录中", "login");
            }

            @Override
            public void onSuccess(Result<UserLoginRes> result) {
                // Only a zero code counts as success. Any other code shows the server's message
                // and saves nothing.
                if (result.getCode() == 0) {
                    saveLoginResult(result, "");
                    jumpToMain();
                } else {
                    ToastUtils.showToast(activity, result.getMessage());
                }
            }
        });
    }

    //存储登录结果
    private void saveLoginResult(Result<UserLoginRes> r, String phone) {
        DeviceUtil.saveAndroidKey(r.getAndroidKey());
        UserUtils.saveLoginInfo(r, phone);
    }

    //请求短信验证码
    private void requestPhoneCode(String prefix, String phone) {
        // Blocks taps while the request runs, and onFinish makes the button clickable again. A
        // successful result also disables it through onCodeRequested.
        btnRequestPhoneCode.setClickable(false);
        JSONObject jo = new JSONObject();
        try {
            jo.put("prefix", prefix);
            jo.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is the JSON text built above. The raw Result class is enough because only its
        // code and message are read.
        HttpClient.getInstance().url(Config.getVmsUrl() + "/admin/api/auth/getLoginPhoneCheckCode")
                .tag("getLoginPhoneCheckCode")
                .body(jo.toString())
                .responseClass(Result.class)
                .responseParser(new ResultParser<>())
                .post(true)
                .build()
                .enqueue(new HttpCallback<Result>() {
                    @Override
                    public void onError(int code, String desc) {
                        ToastUtils.showToast(activity, "验证码发送失败：" + desc);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        btnRequestPhoneCode.setClickable(true);
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(activity, "获取中", "getLoginPhoneCheckCode");
                    }

                    @Override
                    public void onSuccess(Result r) {
                        // Only a zero code starts the countdown, so a failed send leaves the
                        // button usable for an immediate retry.
                        if (r.getCode() == 0) {
                            onCodeRequested();
                        } else {
                            ToastUtils.showToast(activity, r.getMessage());
                        }
                    }
                });
    }



    //获取验证码倒计时
    private void startCountdown() {
        // Cancelling any running timer first keeps two tasks from writing the label at once.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new Timer();
        // Runs at once and then every 1000 ms. Tick 1 at 0 s shows 59s, and tick 60 at about 59 s
        // brings the count to 0, cancels the timer, sets the text to 重新获取 and enables the button.
        countdownTimer.schedule(new TimerTask() {
            // Each startCountdown call creates a fresh task, so the count restarts from
            // codeCountdownSeconds.
            int remainingSeconds = codeCountdownSeconds;

            private void tick() {
                // Pre-decrement lowers the value before showing it, so 60s never appears and the
                // brief 0s text is replaced just below.
                btnRequestPhoneCode.setText(--remainingSeconds + "s后重新获取");
                //判断时间是不是到了
                if (remainingSeconds == 0) {
                    countdownTimer.cancel();
                    btnRequestPhoneCode.setText("重新获取");
                    btnRequestPhoneCode.setEnabled(true);
                }
            }

            @Override
            public void run() {
                // The Timer thread never touches the views itself; each run hands tick to
                // runOnMainThread.
                runOnMainThread(this::tick);
            }
        }, 0L, 1000L);
    }

    //判断手机号是否有效
    public boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) return false;
        // matches anchors the pattern to the whole string. For example, 13812345678 passes while
        // 13812345678x fails.
        return Pattern.matches(phonePattern, phone);
    }

    //当窗口退出后关闭定时器
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further ticks so the task does not keep updating this fragment's views after it is
        // destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    //手机号输入框焦点监听
    @OnFocusChange(R.id.et_phone)
    public void onPhoneEdittextFocusChanged(boolean hasFocus) {
        llPhone.setSelected(hasFocus);
    }

    @OnTextChanged(R.id.et_phone)
    public void onPhoneInputChanged(CharSequence s) {
        // Each watcher gets its own field's new text as s and reads the other field. So after
        // every edit the button is enabled only when both fields are non-empty.
        btnLogin.setEnabled(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(etPhoneCode.getText().toString()));
    }

    @OnTextChanged(R.id.et_phone_code)
    public void onPhoneCodeInputChanged(CharSequence s) {
        btnLogin.setEnabled(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(etPhone.getText().toString()));
    }
}
