/*
 * Launch screen. It sets the layout and a light-text status bar. As task root it then resets
 * "active_status" to false, opens the activation screen for result 1001, and starts AppBootstrap,
 * finishing once bootstrap reports success. An OK activation result writes its activeStatus flag
 * into MMKV.
 */
package com.alvoria.phone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.alvoria.phone.AppBootstrap;
import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.MmkvUtils;
import com.mideto.base.http.callback.SimpleCallback;
import com.mideto.ulink.cicem.R;
import com.gyf.immersionbar.ImmersionBar;

import lib.license.activation.sdk.ui.ActivationLauncher;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSplashView();
        startActivation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key, including back, so the splash cannot be dismissed by the user.
        return true;
    }

    public void initSplashView() {

        setContentView(R.layout.activity_splash);
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init();

    }


    public void startActivation() {
        // When launched on top of an existing task, it closes at once without repeating activation
        // or bootstrap.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        // Reset first, so the flag stays false unless activation later returns OK.
        MmkvUtils.putBoolean("active_status", false);
        ActivationLauncher.start(this, 1001);
        // Bootstrap runs alongside the activation screen; the splash closes on success and stays
        // open on error.
        AppBootstrap.getInstance().start(this, new SimpleCallback() {
            @Override
            public void onSuccess(String s) {
                finish();
            }

            @Override
            public void onError(int i, String s) {
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1001 with RESULT_OK updates the flag; a cancelled result leaves it false.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            boolean activeStatus = data.getBooleanExtra("activeStatus", false);
            MmkvUtils.putBoolean("active_status", activeStatus);
            LogUtil.debug("sisyphus", "activeStatus = " + activeStatus);
        }
    }
}
