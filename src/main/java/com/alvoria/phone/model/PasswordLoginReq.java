/*
 * Builds the password login request. The constructor fixes loginType 5 and originType "20" in the
 * inherited BaseLoginReq fields and fills in the device fields, while name, password and secret
 * can still be changed afterwards.
 */
package com.alvoria.phone.model;

import com.alvoria.phone.utils.DeviceUtil;
import com.alvoria.phone.utils.MmkvUtils;

public class PasswordLoginReq extends BaseLoginReq {
    private String userName;
    private String password;
    private String appSecret;

    public PasswordLoginReq(String userName, String password,String appSecret) {
        loginType = 5;
        originType = "20";
        this.userName = userName;
        this.password = password;
        this.appSecret = appSecret;
        androidKey = DeviceUtil.readAndroidKey();
        androidInfo = DeviceUtil.getDeviceModel();
        // androidCheck is the text "true" or "false" of the ACTIVE_STATUS flag stored through
        // MmkvUtils, and "false" when the key is absent. It is read once, here, so later changes
        // to the flag do not reach an existing request.
        androidCheck = String.valueOf(MmkvUtils.getBoolean(Constant.ACTIVE_STATUS, false));
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getPassword() {
        return password;
    }

    public String getUserName() {
        return userName;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
