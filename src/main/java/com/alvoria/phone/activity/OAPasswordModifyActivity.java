/*
 * Lets the user set a new OA password once the login screen has passed in the login name and the
 * current password. submit checks the two entries, encrypts the new one and hands it to
 * modifyPassword. modifyPassword posts a JSON body to the OA api server, with the server address
 * and OA token read from MMKV at send time and body encryption turned on. A reply with code 0 sets
 * the result and closes the screen; any other reply or a transport error shows a toast. The
 * request tag "modifyOaPassword" links the request, its loading dialog and the cancel in
 * onDestroy.
 */
package com.alvoria.phone.activity;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import api.model.Result;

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
 * The OA server asked for a new password (OA login code 9001). The user enters it twice; it is
 * sent encrypted, together with the login name and the current password that the login screen
 * passes ("login_name", "login_password", already encrypted), to the OA api server with the OA
 * token. On success the screen closes with result code 3.
 */
public class OAPasswordModifyActivity extends BaseHeadActivity {

    /** The result code the login screen checks for a changed password. */
    public static final int RESULT_PASSWORD_MODIFIED = 3;

    /**
     * Bound in initView; submit reads both when the button is tapped.
     */
    private EditText etNewPassword;
    private EditText etConfirmPassword;

    /**
     * Both come from intent extras in initData and are sent unchanged; oldPassword is not
     * encrypted again here.
     */
    private String loginName;
    private String oldPassword;

    @Override
    public int getLayoutId() {
        return R.layout.activity_oa_password_modify;
    }

    @Override
    public void initData() {
        loginName = getIntent().getStringExtra("login_name");
        // If the extra is missing this is null, and JSONObject.put with a null value leaves the
        // "oldPassword" key out of the body.
        oldPassword = getIntent().getStringExtra("login_password");
    }

    @Override
    public void initView() {
        super.initView();
        setHeadTitle(getString(R.string.change_password));
        etNewPassword = findViewById(R.id.et_new_password);
        etConfirmPassword = findViewById(R.id.et_confirm_password);
        Button btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(v -> submit());
    }

    private void submit() {
        String newPassword = etNewPassword.getText().toString();
        String confirmPassword = etConfirmPassword.getText().toString();
        // Only the new password is checked for emptiness; an empty confirmation is caught by the
        // equality check below.
        if (TextUtils.isEmpty(newPassword)) {
            ToastUtils.showToast(this, getString(R.string.password_not_be_empty));
            return;
        }
        // Example: new "abc" with confirmation "" fails here with the mismatch toast, and nothing
        // is sent.
        if (!newPassword.equals(confirmPassword)) {
            ToastUtils.showToast(this, getString(R.string.passwords_not_match));
            return;
        }
        // Only the new password is encrypted at this point; the old one travels as received from
        // the login screen.
        modifyPassword(CryptoConfig.encrypt(newPassword));
    }

    private void modifyPassword(String encodeNewPassword) {
        JSONObject body = new JSONObject();
        try {
            body.put("loginname", loginName);
            body.put("oldPassword", oldPassword);
            body.put("newPassword", encodeNewPassword);
            body.put("system", "mobile");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String apiServer = MmkvUtils.getString("oa_api_server", "");
        // The tag must match the cancel call in onDestroy and the tag given to the loading dialog.
        HttpClient.post().url(apiServer + "/cop-system/api/modifyPassword")
                .tag("modifyOaPassword")
                .header("Authorization", MmkvUtils.getString("oa_token", ""))
                .body(body.toString()).encrypt(true).parser(new ResultParser<>())
                .responseClass(Result.class)
                .build().enqueue(new HttpCallback<Result>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(OAPasswordModifyActivity.this, getString(R.string.loading), "modifyOaPassword");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish stops the dialog after success and after error alike.
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        ToastUtils.showToast(OAPasswordModifyActivity.this, errMsg);
                    }

                    @Override
                    public void onSuccess(Result result) {
                        // Code 0 is the only success; setResult runs before finish so the caller
                        // receives code 3.
                        if (result.getCode() == 0) {
                            setResult(RESULT_PASSWORD_MODIFIED);
                            finish();
                        } else {
                            ToastUtils.showToast(OAPasswordModifyActivity.this, result.getMessage());
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancels any request still pending under this tag before the screen is torn down.
        HttpClient.cancel("modifyOaPassword");
        super.onDestroy();
    }
}
