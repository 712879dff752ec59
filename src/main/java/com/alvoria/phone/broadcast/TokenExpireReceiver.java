package com.alvoria.phone.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.callback.ResultCallback;
import cm.model.UlinkError;

import com.alvoria.phone.activity.LoginActivity;
import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.UserUtils;

/**
 * On a token-expiry broadcast, starts a logout through UserUtils and ignores its outcome in empty
 * callbacks. It then opens LoginActivity at once, without waiting for the logout to finish.
 * NEW_TASK is required because the receiver's context need not be an activity, and CLEAR_TASK
 * removes the old screens. The "Reason" extra carries the expiry message to the login screen.
 */
public class TokenExpireReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.debug("TokenExpireReceiver", "收到Token过期广播");
        UserUtils.logout(new ResultCallback<Void>() {
            @Override
            public void onFailure(UlinkError ulinkError) {

            }

            @Override
            public void onSuccess(Void aVoid) {

            }
        });

        Intent toLoginIntent = new Intent(context, LoginActivity.class);
        toLoginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        toLoginIntent.putExtra("Reason", "登录过期");
        context.startActivity(toLoginIntent);
    }
}
