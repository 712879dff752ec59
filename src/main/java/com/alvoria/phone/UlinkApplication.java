package com.alvoria.phone;

import android.app.Application;

import com.alvoria.phone.model.Constant;
import com.alvoria.phone.utils.MmkvUtils;
import com.mideto.base.AppContext;
import com.mideto.base.log.LogUtils;
import com.tencent.mmkv.MMKV;

/**
 * The application. What needs the user's consent first is set up later, by AppBootstrap.
 */
public class UlinkApplication extends Application {
    /**
     * Failed password logins in this process; from the third one on the login asks for the
     * captcha.
     */
    public static int loginFailCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        MMKV.initialize(this);
        LogUtils.setWriteToFile(MmkvUtils.getBoolean(Constant.SP_DEBUG, true));
    }
}
