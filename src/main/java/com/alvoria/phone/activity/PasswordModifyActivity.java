/*
 * Changes the password of the logged-in user from three fields. The header's right button,
 * labelled as save, calls onRightButtonClick, which checks the fields and calls updatePassword.
 * updatePassword posts the user id from MMKV and both passwords to the VMS server with the VMS
 * token. A reply with code 0 shows a completion toast and closes the screen; any other code shows
 * the server's message. The tag "updatePassword" ties the request to its loading dialog and to the
 * cancel in onDestroy.
 */
package com.alvoria.phone.activity;

import android.text.TextUtils;
import android.widget.EditText;

import api.model.Result;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.base.util.CryptoConfig;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.mideto.ulink.cicem.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the logged-in user's password. Both passwords travel encrypted with CryptoConfig, as at
 * login; the screen closes once the server accepts the change.
 */
public class PasswordModifyActivity extends BaseHeadActivity {
    /**
     * Bound in initView; onRightButtonClick reads all three.
     */
    private EditText etOldPassword;
    private EditText etNewPassword;
    private EditText etConfirmPassword;

    private void updatePassword(String oldPassword, String newPassword) {
        JSONObject body = new JSONObject();
        try {
            // The user id is read from MMKV under "sp_userid"; an empty string is sent when none
            // is stored.
            body.put("id", MmkvUtils.getString("sp_userid", ""));
            // Each password is encrypted separately, the same way the login request encrypts it.
            body.put("oldPassword", CryptoConfig.encrypt(oldPassword));
            body.put("newPassword", CryptoConfig.encrypt(newPassword));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body goes in as a JSONObject through jsonBody, and no body-encryption flag is set,
        // unlike the OA screen.
        HttpClient.post().url(Config.getVmsUrl() + "/admin/api/v2/associated/updatePassword")
                .tag("updatePassword")
                .header("Authorization", Config.getVmsToken())
                .jsonBody(body)
                .resultClass(Result.class)
                .parser(new ResultParser<>())
                .build()
                .enqueue(new HttpCallback<Result>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(PasswordModifyActivity.this, getString(R.string.loading), "updatePassword");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showToast(PasswordModifyActivity.this, msg);
                    }

                    @Override
                    public void onSuccess(Result result) {
                        // Only code 0 closes the screen; any other code keeps the fields so the
                        // user can retry.
                        if (result.getCode() == 0) {
                            ToastUtils.showToast(PasswordModifyActivity.this, getString(R.string.password_reset_complete));
                            finish();
                        } else {
                            ToastUtils.showToast(PasswordModifyActivity.this, result.getMessage());
                        }
                    }
                });
    }

    /**
     * All three fields must be filled and the two new ones must match; nothing is sent otherwise.
     */
    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        String oldPassword = etOldPassword.getText().toString();
        String newPassword = etNewPassword.getText().toString();
        String confirmPassword = etConfirmPassword.getText().toString();
        // Any one empty field gives the same toast, and the match check is skipped.
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
            ToastUtils.showToast(this, getString(R.string.password_not_be_empty));
        } else if (!newPassword.equals(confirmPassword)) {
            // Example: new "abc1" with confirmation "abc2" shows the mismatch toast and sends
            // nothing.
            ToastUtils.showToast(this, getString(R.string.passwords_not_match));
        } else {
            updatePassword(oldPassword, newPassword);
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        super.initView();
        setHeadTitle(getString(R.string.change_password));
        // The right-hand header text is the save button; showRightText makes it visible, and a tap
        // on it reaches onRightButtonClick.
        setRightText(getString(R.string.account_modify_save));
        showRightText();
        etOldPassword = findViewById(R.id.et_old_password);
        etNewPassword = findViewById(R.id.et_new_password);
        etConfirmPassword = findViewById(R.id.et_confirm_password);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_password_modify;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending update by tag after the base class has done its teardown.
        HttpClient.cancel("updatePassword");
    }
}
