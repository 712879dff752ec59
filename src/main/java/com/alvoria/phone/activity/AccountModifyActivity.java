/*
 * Lets the user edit their mobile number and email. initView fills both fields from the TEL and
 * MAIL intent extras. The header's right-hand save button checks both values, and only when both
 * pass does updateUserInfo send them. A loading dialog shows while the request runs. A zero result
 * code closes the screen with result code 0 and an empty Intent.
 */
package com.alvoria.phone.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import api.model.Result;

import butterknife.BindView;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.ulink.cicem.R;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountModifyActivity extends BaseHeadActivity {
    @BindView(R.id.et_tel)
    EditText etTel;
    @BindView(R.id.et_email)
    EditText etMail;
    /**
     * The pattern must match the whole input. It allows an optional +86 or 0086 prefix with
     * optional spaces, then an 11-digit number starting with 1 and one of the listed prefixes. For
     * example, 13812345678 and +86 13812345678 both match through the 13[5-9] branch followed by
     * eight digits.
     */
    private final String phoneRegex="((\\+86|0086)?\\s*)((134[0-8]\\d{7})|(((13([0-3]|[5-9]))|(14[5-9])|15([0-3]|[5-9])|(16(2|[5-7]))|17([0-3]|[5-8])|18[0-9]|19(1|[8-9]))\\d{8})|(14(0|1|4)0\\d{7})|(1740([0-5]|[6-9]|[10-12])\\d{6}))";
    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_modify;
    }


    /**
     * An empty field counts as valid, so the email can be cleared. Otherwise the platform
     * EMAIL_ADDRESS pattern must match the whole text.
     */
    private boolean isEmailValid(String email) {
        if(TextUtils.isEmpty(email)){
            return true;
        }else{
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }

    /**
     * Empty also counts as valid here, so the number can be left blank.
     */
    private boolean isPhoneValid(String phone) {
        if(TextUtils.isEmpty(phone)){
            return true;
        }else{
            return Pattern.matches(phoneRegex, phone);

        }
    }
    /**
     * The user id comes from MMKV key sp_userid and defaults to an empty string. Both fields are
     * sent exactly as typed, empty strings included.
     */
    private void updateUserInfo() {
        String tel=etTel.getText().toString();
        String email=etMail.getText().toString();
        JSONObject body=new JSONObject();
        try {
            body.put("id", MmkvUtils.getString("sp_userid",""));
            body.put("mobilephone",tel);
            body.put("email",email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request carries the VMS token as its Authorization header and is tagged updateUser.
        // The JSON reply is parsed into a Result.
        HttpClient.getInstance().url(Config.getVmsUrl()+"/admin/api/v2/associated/updateUser").tag("updateUser")
                .addHeader("Authorization",Config.getVmsToken())
                .jsonBody(body.toString())
                .useJson(true).resultType(Result.class)
                .parser(new ResultParser<>())
                .build().enqueue(new HttpCallback<Result>(){

                    @Override
                    public void onError(int id, String msg) {
                        ToastUtils.showToast(AccountModifyActivity.this,"修改失败："+msg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The dialog opened here is closed in onFinish. While it shows,
                        // BaseActivity.onKeyDown consumes key presses.
                        LoadingProgressDialog.showLoading(AccountModifyActivity.this,getString(R.string.loading),"updateUser");
                    }

                    @Override
                    public void onSuccess(Result result) {
                        // Only code 0 counts as success. Any other code shows the server's message
                        // and leaves the screen open for another attempt.
                        if(result.getCode()==0){
                            ToastUtils.showToast(AccountModifyActivity.this,"修改成功");
                            setResult(0,new Intent());
                            finish();
                        }else{
                            ToastUtils.showToast(AccountModifyActivity.this,result.getMessage());
                        }
                    }
                });
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
       // The phone is checked before the email, so only the first failing field gets a toast, and
       // nothing is sent while either fails.
       if(!isPhoneValid(etTel.getText().toString())){
           ToastUtils.showToast(this,"手机号格式不正确");
       }else if(!isEmailValid(etMail.getText().toString())){
           ToastUtils.showToast(this,"邮箱格式不正确");
       }else{
           updateUserInfo();
       }
    }

    @Override
    public void initView() {
        super.initView();
        setHeadTitle(getString(R.string.account_info));
        setRightText(getString(R.string.account_modify_save));
        showRightText();
        etTel.setText(getIntent().getStringExtra("TEL"));
        etMail.setText(getIntent().getStringExtra("MAIL"));
    }
}
