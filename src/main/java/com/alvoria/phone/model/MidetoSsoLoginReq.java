package com.alvoria.phone.model;

import com.alvoria.phone.utils.DeviceUtil;
import com.alvoria.phone.utils.MmkvUtils;

/**
 * Login request for the SSO sign-in: the authorization code from the SSO redirect and the
 * redirect URL it was issued for, plus the device fields every login request carries.
 */
public class MidetoSsoLoginReq extends BaseLoginReq {

    private String code;
    private String redirectUrl;

    public MidetoSsoLoginReq(String code, String redirectUrl) {
        originType = "20";
        this.code = code;
        this.redirectUrl = redirectUrl;
        androidKey = DeviceUtil.readAndroidKey();
        androidInfo = DeviceUtil.getDeviceModel();
        androidCheck = String.valueOf(MmkvUtils.getBoolean(Constant.ACTIVE_STATUS, false));
    }
}
