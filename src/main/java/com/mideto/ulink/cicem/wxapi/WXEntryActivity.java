package com.mideto.ulink.cicem.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alvoria.phone.activity.LoginActivity;
import com.alvoria.phone.model.Constant;

/**
 * Where WeChat comes back to the app after a sign-in: the authorisation code goes on to the login
 * screen, which logs in with it (action weixin_login).
 */
public class WXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = getIntent().getStringExtra("code");
        if (code != null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setAction(Constant.ACTION_WX_LOGIN);
            intent.putExtra("code", code);
            startActivity(intent);
        }
        finish();
    }
}
