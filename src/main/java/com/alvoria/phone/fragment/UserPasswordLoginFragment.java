/*
 * Runs the username and password login and the steps that follow it. login() reads and checks the
 * inputs, then loginWithPassword posts the encrypted password. On result code 0 the user is saved,
 * queryUnsignedAgreements checks for agreements, and signAgreements signs any that are due.
 * queryOaServer then looks up the OA server: if one is configured, loginOa logs in there, and
 * otherwise the user goes straight to MainActivity. The loginName and password fields, set by
 * login(), are read again further down this asynchronous chain. Most failures after the first
 * login succeeds call resetLoginState, so no partly logged-in user stays stored.
 */
package com.alvoria.phone.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import api.model.Result;
import api.model.UserLoginRes;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.alvoria.phone.UlinkApplication;
import com.alvoria.phone.activity.MainActivity;
import com.alvoria.phone.activity.OAPasswordModifyActivity;
import com.alvoria.phone.model.Agreement;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.PasswordLoginReq;
import com.alvoria.phone.utils.DeviceUtil;
import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserUtils;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.alvoria.phone.view.captcha.CaptchaDialog;
import com.alvoria.phone.view.captcha.SwipeCaptchaView;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.request.GetRequest;
import com.mideto.base.http.request.HttpRequest;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.callback.SimpleCallback;
import com.mideto.base.http.parser.JsonParser;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.base.util.CryptoConfig;
import com.mideto.base.util.FastPermissions;
import com.mideto.ulink.cicem.R;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPasswordLoginFragment extends BaseFragment implements SwipeCaptchaView.OnCaptchaListener {

    /**
     * Plain-text values from the last attempt, written by login(). queryOaServer and
     * navigateToPasswordModify read them later, so a new attempt replaces what those callbacks
     * see.
     */
    private String loginName, password;

    @BindView(R.id.et_username)
    EditText etUsername;

    @BindView(R.id.et_password)
    EditText etPassword;

    @BindView(R.id.btn_login)
    Button btnLogin;

    @BindView(R.id.btn_send_email)
    Button btnSendEmail;

    @BindView(R.id.tv_forgot_password)
    TextView tvForgotPassword;

    @BindView(R.id.et_email)
    EditText etEmail;

    /**
     * Asks the server which agreements this device and user still have to accept. The result
     * decides whether the chain goes through signAgreements or goes straight on to queryOaServer.
     */
    private void queryUnsignedAgreements(String userId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceString", DeviceUtil.getOrCreateDeviceId(getContext()));
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post().url(Config.getEcmUrl() + "/ecm/agreement/getUnDoAgreement")
                .body(jsonObject.toString()).encrypt(true).parser(new ResultParser<>())
                .responseType(new TypeToken<Result<List<Agreement>>>() {
                }.getType())
                .build().enqueue(new HttpCallback<Result<List<Agreement>>>() {

                    @Override
                    public void onError(int errCode, String errMsg) {
                        ToastUtils.showToast(getActivity(), errMsg);
                        // The main login already saved the user, so a failure here clears it
                        // rather than leaving a half-finished login.
                        resetLoginState();
                    }

                    @Override
                    public void onSuccess(Result<List<Agreement>> result) {
                        // A null or empty list means there is nothing to sign.
                        if (result.getData() == null || result.getData().size() <= 0) {
                            queryOaServer();
                        } else {
                            signAgreements(result.getData(), userId);
                        }

                    }
                });
    }

    /**
     * Returns null if the resource cannot be loaded. setCompoundDrawables draws with the
     * drawable's existing bounds, so the bounds must be set here to the minimum size or the icon
     * would not show.
     */
    private Drawable loadIcon(int id) {
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), id, getActivity().getTheme());
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        return drawable;
    }

    private void navigateToMain() {
        Intent i = new Intent(getActivity(), MainActivity.class);
        // CLEAR_TASK together with NEW_TASK removes the login screen from the task, so Back from
        // the main screen does not return here.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("JumpFromLogin", true);
        startActivity(i);
    }

    private void navigateToPasswordModify() {
        Intent i = new Intent(getActivity(), OAPasswordModifyActivity.class);
        // The password is passed encrypted, the same way queryOaServer hands it to loginOa.
        i.putExtra("login_name", loginName);
        i.putExtra("login_password", CryptoConfig.encrypt(password));
        // Request code 1 is the value onActivityResult checks.
        startActivityForResult(i, 1);
    }

    /**
     * Handles taps on the end icon. On ACTION_UP, the threshold is the field's right edge minus
     * the icon width and both paddings. For example, with right 1000, icon 60 and paddings 20 and
     * 20, the threshold is 900, so a tap at raw x 950 toggles the text. Returning true consumes
     * that tap; any other event returns false so the field handles it normally. The field must
     * have an end drawable, because index 2 is read without a null check.
     */
    private boolean togglePasswordVisibility(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int drawableWidth = etPassword.getRight() - etPassword.getCompoundDrawables()[2].getBounds().width()
                    - etPassword.getPaddingEnd() - etPassword.getPaddingStart();
            if (event.getRawX() >= drawableWidth) {
                // The transformation method is compared by identity with the shared singleton. The
                // layout's initial password state is not that instance, so the first tap always
                // takes the show branch.
                if (etPassword.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    // 隐藏密码
                    etPassword.setCompoundDrawables(null, null,
                            loadIcon(R.drawable.ic_hide_password), null);
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    // 显示密码
                    etPassword.setCompoundDrawables(null, null,
                            loadIcon(R.drawable.ic_show_password), null);
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                return true;
            }
        }
        return false;
    }

    private void loginWithPassword(String loginName, String encodePassword) {
        // The nonce is the current time in milliseconds, encrypted, so each request carries a
        // different value.
        String nonce = CryptoConfig.encrypt(String.valueOf(System.currentTimeMillis()));

        PasswordLoginReq config = new PasswordLoginReq(loginName, encodePassword, nonce);
        ((HttpRequest) ((HttpRequest) HttpClient.post().url(Config.getVmsUrl()
                + "/admin/api/auth/login").tag("login")
                .connectTimeout(60 * 1000)
                .readTimeout(60 * 1000)
                .writeTimeout(60 * 1000))
                .encrypt(true)).body(config)
                .converter(new JsonParser())
                .responseType(new TypeToken<Result<UserLoginRes>>() {
                }.getType())
                .parser(new ResultParser<>()).build()
                .enqueue(new HttpCallback<Result<UserLoginRes>>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(UserPasswordLoginFragment.this.getActivity(), getString(R.string.logging_in), "login");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        // A transport error does not change loginFailCount; only non-zero result
                        // codes count toward the captcha.
                        ToastUtils.showToast(getActivity(), getString(R.string.login_failed) + errMsg);
                    }

                    @Override
                    public void onSuccess(Result<UserLoginRes> result) {
                        if (result.getCode() == 0) {
                            // A successful login resets the counter that loginWithCaptchaIfNeeded
                            // checks. The user is saved before the agreement query starts.
                            UlinkApplication.loginFailCount = 0;
                            saveLoginResult(result, encodePassword);
                            queryUnsignedAgreements(result.getData().getUser().getLoginId());
                        } else {
                            // loginFailCount is a static field on the application, so the count
                            // survives this fragment being recreated.
                            UlinkApplication.loginFailCount++;
                            ToastUtils.showToast(getActivity(), result.getMessage());
                        }
                    }
                });
    }

    /**
     * Puts a swipe captcha in front of login after repeated failures. For example, after three
     * non-zero results the count is 3, so the fourth attempt opens CaptchaDialog. A match then
     * calls login() through onCaptchaMatched.
     */
    private void loginWithCaptchaIfNeeded() {
        if (UlinkApplication.loginFailCount >= 3) {
            CaptchaDialog captchaDialog = new CaptchaDialog(this);
            captchaDialog.show(getChildFragmentManager(), "captcha");
        } else {
            login();
        }
    }

    @Override
    public void onCaptchaMatched(SwipeCaptchaView view) {
        login();
    }

    @Override
    public void onCaptchaReset(SwipeCaptchaView view) {

    }

    /**
     * The login name and encrypted password are sent as query parameters, so both are URL-encoded
     * first. If encoding throws, the unencoded values are used. The response data is the OA token.
     */
    private void loginOa(String apiServer, String loginName, String oaPassword) {
        try {
            oaPassword = URLEncoder.encode(oaPassword, "utf-8");
            loginName = URLEncoder.encode(loginName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = String.format(apiServer + "/cop-system/api/login?loginname=%s&password=%s&system=%s",
                loginName, oaPassword, "mobile");
        ((GetRequest) ((GetRequest) HttpClient.get().url(url).tag("loginOA")
                .connectTimeout(60 * 1000)
                .readTimeout(60 * 1000)
                .writeTimeout(60 * 1000))
                .encrypt(true))
                .responseType(new TypeToken<Result<String>>() {
                }.getType())
                .parser(new ResultParser<>())
                .build()
                .enqueue(new HttpCallback<Result<String>>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(UserPasswordLoginFragment.this.getActivity(), getString(R.string.logging_in), "loginOA");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        ToastUtils.showToast(getActivity(), getString(R.string.login_failed) + errMsg);
                        resetLoginState();
                    }

                    @Override
                    public void onSuccess(Result<String> result) {
                        // Code 0 stores the token and opens the main screen. Code 9001 also stores
                        // the token but opens the password-change screen instead. Any other code
                        // reports the message and clears the stored user.
                        if (result.getCode() == 0) {
                            ToastUtils.showActivityToast(getActivity(), result.getMessage(), -1, 1);
                            MmkvUtils.putString("oa_token", result.getData());
                            navigateToMain();
                        } else if (result.getCode() == 9001) {
                            // 需要修改密码
                            MmkvUtils.putString("oa_token", result.getData());
                            ToastUtils.showToast(getActivity(), getString(R.string.please_modify_password));
                            navigateToPasswordModify();
                        } else {
                            ToastUtils.showToast(getActivity(), result.getMessage());
                            resetLoginState();
                        }
                    }
                });
    }

    /**
     * Sends only the ids of agreements whose isActive is 1; all others are skipped. If none are
     * active, an empty promiseIds array is still posted.
     */
    private void signAgreements(List<Agreement> agreement, String userId) {
        JSONArray array = new JSONArray();
        for (Agreement item : agreement) {
            if (item.getIsActive() == 1)
                array.put(item.getId());
        }
        JSONObject object = new JSONObject();
        try {
            object.put("promiseIds", array);
            object.put("operateSystem", "ANDROID");
            object.put("deviceString", DeviceUtil.getOrCreateDeviceId(getContext()));
            object.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post().url(Config.getEcmUrl() + "/ecm/agreement/promiseAgreement")
                .tag("promiseAgreement")
                .body(object.toString()).encrypt(true).parser(new ResultParser<>())
                .responseClass(Result.class)
                .build().enqueue(new HttpCallback<Result>() {

                    @Override
                    public void onError(int errCode, String errMsg) {
                        // The do_user_agreement flag records whether signing succeeded. Only
                        // success continues to the OA lookup.
                        MmkvUtils.putBoolean("do_user_agreement", false);
                        ToastUtils.showToast(getActivity(), errMsg);
                        resetLoginState();
                    }

                    @Override
                    public void onSuccess(Result result) {
                        MmkvUtils.putBoolean("do_user_agreement", true);
                        queryOaServer();
                    }
                });
    }

    /**
     * Reads the "domain" value and splits it on ';'. Only exactly two parts count as an OA setup.
     * For "a;b", "a" is stored as oa_api_server and used for loginOa, and "b" is stored as
     * oa_server. A missing domain gives a single empty part, so it goes straight to MainActivity,
     * and so does malformed JSON. A network error clears the stored user instead.
     */
    private void queryOaServer() {
        HttpClient.getText().url(Config.getEcmUrl() + "/ecm/terminal/oa").tag("queryVmsServer").encrypt(true)
                .build().enqueue(new SimpleCallback() {
                    @Override
                    public void onSuccess(String text) {
                        try {
                            JSONObject object = new JSONObject(text);
                            String oaServer = object.optString("domain");

                            String[] servers = oaServer.split(";");
                            if (servers.length == 2) {
                                MmkvUtils.putString("oa_api_server", servers[0]);
                                MmkvUtils.putString("oa_server", servers[1]);
                                loginOa(servers[0], loginName, CryptoConfig.encrypt(password));
                            } else {
                                navigateToMain();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            navigateToMain();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        LogUtil.error("queryOAServer", error);
                        ToastUtils.showToast(getActivity(), error);
                        resetLoginState();
                    }
                });
    }

    /**
     * initViews calls this, and so does each failure path after the main login, so a stored user
     * only remains once the chain reaches a navigation.
     */
    private void resetLoginState() {
        UserUtils.clear();
    }

    private void saveLoginResult(Result<UserLoginRes> result, String encodePassword) {
        // Saves the device key from the response, then saves the user together with the encrypted
        // password.
        DeviceUtil.saveAndroidKey(result.getAndroidKey());
        UserUtils.save(result, encodePassword);
    }

    /**
     * Both fields must be non-empty; otherwise a toast is shown and no request is made. The
     * password is encrypted before it is sent.
     */
    private void login() {
        loginName = etUsername.getText().toString();
        password = etPassword.getText().toString();
        if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(password)) {
            ToastUtils.showToast(getActivity(), getString(R.string.name_password_not_empty));
            return;
        }
        loginWithPassword(loginName, CryptoConfig.encrypt(password));
    }

    @OnClick(R.id.btn_login)
    public void loginClick() {
        // When the stored active_status flag is true, the permission step is skipped. Otherwise
        // storage permission is requested first: MANAGE_EXTERNAL_STORAGE from Android 11 (API 30)
        // on, and WRITE_EXTERNAL_STORAGE before that. The dialog cannot be cancelled.
        boolean active = MmkvUtils.getBoolean("active_status", false);
        if (active) {
            loginWithCaptchaIfNeeded();
        } else {
            String[] permissions;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                permissions = new String[]{android.Manifest.permission.MANAGE_EXTERNAL_STORAGE};
            } else {
                permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            }
            new FastPermissions(this).permissions(permissions)
                    .tips(getString(R.string.login_device_verify_tips))
                    .cancelable(false)
                    .callback(new FastPermissions.PermissionCallback() {
                        @Override
                        public void onPermissionResult(int requestCode, boolean isAllAuthorized, Map<String, Boolean> permissionsStatus) {
                            // Login continues only if every permission was granted; a denial ends
                            // the click with nothing more done.
                            if (isAllAuthorized) {
                                loginWithCaptchaIfNeeded();
                            }
                        }
                    }).request(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from navigateToPasswordModify, and result code 3 means the password
        // was changed. The old password is cleared so the user types the new one.
        if (requestCode == 1 && resultCode == 3) {
            ToastUtils.showToast(getActivity(), getString(R.string.password_reset_complete));
            etPassword.setText("");
        }
    }

    @OnTextChanged(value = R.id.et_username, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onInputChanged(CharSequence s) {
        // Only the username enables the button; login() checks the password.
        btnLogin.setEnabled(!TextUtils.isEmpty(s));
    }

    /**
     * Hides the login form and shows the email form in its place.
     */
    @OnClick(R.id.tv_forgot_password)
    public void showForgotPasswordView() {
        etUsername.setVisibility(View.GONE);
        etPassword.setVisibility(View.GONE);
        btnLogin.setVisibility(View.GONE);
        tvForgotPassword.setVisibility(View.GONE);

        etEmail.setVisibility(View.VISIBLE);
        btnSendEmail.setVisibility(View.VISIBLE);
    }

    @Override
    public void initViews() {
        resetLoginState();
    }

    /**
     * Prefills the last saved username from sp_auth_user, always starts with an empty password,
     * and installs the listener for the show/hide icon.
     */
    @Override
    public void initData() {
        String username = MmkvUtils.getString("sp_auth_user", "");
        etUsername.setText(username);
        etPassword.setText("");
        etPassword.setOnTouchListener((v, event) -> togglePasswordVisibility(v, event));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_password_login;
    }
}
