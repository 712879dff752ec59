/*
 * Receives external link intents, sends sign-in callbacks to LoginActivity and everything else to
 * ManualJoinActivity, then closes itself. The incoming intent is reused for the forwarded start,
 * so its data URI and extras reach the next screen. Routing runs from onStart and from
 * onNewIntent, which first calls setIntent so the helpers read the newest intent through
 * getIntent.
 */
package com.alvoria.phone.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.mideto.base.log.LogUtil;
import com.mideto.ulink.cicem.R;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

/**
 * 处理外部链接的路由：SSO 回调进入 LoginActivity，其余进入 ManualJoinActivity
 */
public class RouterActivity extends AppCompatActivity {
    private static final String TAG = RouterActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the system bars while this activity is on screen.
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        Uri uri = intent.getData();
        // Without a URI there is nothing to route, so the activity just closes.
        if(uri == null) {
            LogUtil.error(TAG, "uri为空");
            finish();
            return;
        }
        LogUtil.debug(TAG, uri.toString());
        // 路由到LoginActivity
        if(TextUtils.equals(getString(R.string.mideto_sso_schema), uri.getScheme())
                && ("authorize".equals(uri.getHost()) || "cancel".equals(uri.getHost()))
        ) {
            // Only the SSO scheme with host authorize or cancel counts as a sign-in callback; any
            // other host on that scheme goes to ManualJoinActivity.
            startLogin();
        } else {
            // 路由到ManualJoinActivity
            startManualJoin();
        }
        finish();
    }

    /**
     * 打开手动加入的Activity
     */
    private void startManualJoin() {
        // 路由到ManualJoinActivity
        Intent intent = getIntent();
        // Retargets the original intent rather than building a new one.
        intent.setClass(this, ManualJoinActivity.class);
        startActivity(intent);
    }

    /**
     * 进入登录界面
     */
    private void startLogin() {
        Intent intent = getIntent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
    }
}
