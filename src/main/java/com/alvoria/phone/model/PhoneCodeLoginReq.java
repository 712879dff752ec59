/*
 * Builds the phone-and-check-code login request. It differs from PasswordLoginReq only in using
 * loginType 1 and carrying phone and checkCode instead of name, password and secret.
 */
package com.alvoria.phone.model;

import com.alvoria.phone.utils.DeviceUtil;
import com.alvoria.phone.utils.MmkvUtils;

public class PhoneCodeLoginReq extends BaseLoginReq {
    private String phone;
    private String checkCode;

    public PhoneCodeLoginReq(String phone, String checkCode) {
        loginType = 1;
        originType = "20";
        this.phone = phone;
        this.checkCode = checkCode;
        // The device fields and androidCheck are filled the same way as in the other login
        // requests, and only at construction time.
        androidKey = DeviceUtil.readAndroidKey();
        androidInfo = DeviceUtil.getDeviceModel();
        androidCheck = String.valueOf(MmkvUtils.getBoolean(Constant.ACTIVE_STATUS, false));
    }

    public String getCheckCode() {
        return checkCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
