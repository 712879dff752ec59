/*
 * Runs phone verification for one live in two requests. requestCheckCode posts the phone number
 * and live id, and on code 0 disables the button for a sixty-second countdown. verifyCheckCode
 * posts the phone, code and live id; on a reply that carries a token it stores the phone, the
 * token and any user id in MMKV, then reopenLive starts the live screen again and closes this one.
 * initData closes the screen at once when no live is passed. Neither request sends an
 * Authorization header, and each reply is parsed from its raw JSON string.
 */
package com.alvoria.phone.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.SimpleCallback;
import com.mideto.base.log.LogUtil;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.mideto.ulink.cicem.R;

import ecm.model.LiveInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verifies a guest of a pre-registration live by a code sent to the guest's phone. The verified
 * phone gets a live token, stored per live under "live_token_" plus the live id, and the live is
 * opened again, which then checks the token and the registration.
 *
 * <p>Extras: "live_info" (the live) and "ulink_live_user" (the viewer role, passed on).
 */
public class PhoneCodeActivity extends BaseHeadActivity {
    /**
     * Log tag used when a reply cannot be parsed as JSON.
     */
    private static final String TAG = PhoneCodeActivity.class.getSimpleName();

    /** Seconds before another code can be asked for. */
    private static final int RESEND_SECONDS = 60;

    /**
     * Null only when the "live_info" extra is missing, in which case initData has already called
     * finish.
     */
    private LiveInfo liveInfo;
    private EditText etPhone;
    private EditText etCheckCode;
    private Button btnGetCode;
    /**
     * Kept so onDestroy can stop a countdown that is still running.
     */
    private CountDownTimer resendTimer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_phone_code;
    }

    @Override
    public void initData() {
        liveInfo = getIntent().getParcelableExtra("live_info");
        if (liveInfo == null) {
            ToastUtils.showToast(this, "数据异常");
            finish();
        }
    }

    @Override
    public void initView() {
        super.initView();
        setHeadTitle(getString(R.string.live_phone_verify));
        TextView tvLiveName = findViewById(R.id.tv_live_name);
        etPhone = findViewById(R.id.et_phone);
        etCheckCode = findViewById(R.id.et_check_code);
        btnGetCode = findViewById(R.id.btn_get_code);
        // Guarded because liveInfo is null when the extra was missing.
        if (liveInfo != null) {
            tvLiveName.setText(liveInfo.getSubject());
        }
        // Prefills the number stored by the last successful verification, or leaves the field
        // empty.
        etPhone.setText(MmkvUtils.getString("phone_number", ""));
        btnGetCode.setOnClickListener(v -> requestCheckCode());
        findViewById(R.id.btn_verify_phone).setOnClickListener(v -> verifyCheckCode());
    }

    private void requestCheckCode() {
        // Trimmed so a number made only of spaces counts as empty.
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(this, getString(R.string.phone_empty));
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("phone", phone);
            body.put("destId", liveInfo.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No token header is sent; SimpleCallback hands back the reply body as a string.
        HttpClient.post().url(Config.getVmsUrl() + "/admin/api/v2/associated/getLivePhoneCheckCode")
                .tag("getLivePhoneCheckCode")
                .jsonBody(body.toString())
                .build().enqueue(new SimpleCallback() {
            @Override
            public void onStart() {
                super.onStart();
                LoadingProgressDialog.showLoading(PhoneCodeActivity.this, getString(R.string.loading), "getLivePhoneCheckCode");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing code reads as -1 and counts as failure; example:
                    // {"message":"busy"} shows the toast "busy".
                    if (json.optInt("code", -1) == 0) {
                        // The countdown starts only after the server accepts the request, so a
                        // failed request leaves the button enabled.
                        startResendCountdown();
                    } else {
                        ToastUtils.showToast(PhoneCodeActivity.this, json.optString("message"));
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; the user sees no toast.
                    LogUtil.error(TAG, e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.showToast(PhoneCodeActivity.this, message);
            }
        });
    }

    /**
     * A reply with code 0 carries data.token and, for a new guest, data.userId; both are stored
     * for this live along with the phone number.
     */
    private void verifyCheckCode() {
        String phone = etPhone.getText().toString().trim();
        String checkCode = etCheckCode.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(this, getString(R.string.phone_empty));
            return;
        }
        // Both fields must be filled before anything is sent; the phone is checked first.
        if (TextUtils.isEmpty(checkCode)) {
            ToastUtils.showToast(this, getString(R.string.check_code_empty));
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("phone", phone);
            body.put("checkCode", checkCode);
            body.put("destId", liveInfo.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post().url(Config.getVmsUrl() + "/admin/api/v2/associated/checkLivePhoneCode")
                .tag("checkLivePhoneCode")
                .jsonBody(body.toString())
                .build().enqueue(new SimpleCallback() {
            @Override
            public void onStart() {
                super.onStart();
                LoadingProgressDialog.showLoading(PhoneCodeActivity.this, getString(R.string.loading), "checkLivePhoneCode");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject data = json.optJSONObject("data");
                    // Fails on a non-zero or missing code, a missing data object or an empty
                    // token; example: code 0 with data {} still shows the message toast.
                    if (json.optInt("code", -1) != 0 || data == null || TextUtils.isEmpty(data.optString("token"))) {
                        ToastUtils.showToast(PhoneCodeActivity.this, json.optString("message"));
                        return;
                    }
                    // Saved so the phone field is prefilled next time.
                    MmkvUtils.putString("phone_number", phone);
                    // The key is per live; example: live id 42 stores the token under
                    // "live_token_42".
                    MmkvUtils.putString("live_token_" + liveInfo.getId(), data.optString("token"));
                    // The user id is optional and written only when present; otherwise any id
                    // stored earlier under the same key stays.
                    if (!TextUtils.isEmpty(data.optString("userId"))) {
                        MmkvUtils.putString("live_tmp_user_id_" + liveInfo.getId(), data.optString("userId"));
                    }
                    // Called only after the token is stored, so the reopened live screen can find
                    // it.
                    reopenLive();
                } catch (JSONException e) {
                    LogUtil.error(TAG, e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.showToast(PhoneCodeActivity.this, message);
            }
        });
    }

    private void reopenLive() {
        Intent intent = new Intent(this, LivingAcitivity.class);
        intent.putExtra("ulink_confid", liveInfo.getId());
        // The viewer role is passed on unchanged and is null if this screen did not receive it.
        intent.putExtra("ulink_live_user", getIntent().getStringExtra("ulink_live_user"));
        startActivity(intent);
        // Closing here keeps the verify screen out of the back stack behind the live.
        finish();
    }

    private void startResendCountdown() {
        btnGetCode.setEnabled(false);
        // 60 * 1000 = 60000 ms in all, with a tick every 1000 ms.
        resendTimer = new CountDownTimer(RESEND_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction; example: 45300 ms left shows 45.
                btnGetCode.setText(getString(R.string.resend_check_code, (int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                // When time runs out, the button is re-enabled and gets its original label back.
                btnGetCode.setEnabled(true);
                btnGetCode.setText(R.string.get_check_code);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no code was ever requested successfully.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }
}
