/*
 * Builds a login request around an app id and a code given to the constructor. It sets the
 * inherited login type to 4 and the origin to "20", and fills the device fields when it is
 * constructed.
 */
package com.alvoria.phone.model;

import com.alvoria.phone.utils.DeviceUtil;
import com.alvoria.phone.utils.MmkvUtils;

public class WxLoginReq extends BaseLoginReq {

    private String wxAppid;

    private String wxSSOCode;

    public WxLoginReq(String wxAppid, String wxSSOCode) {
        super();
        this.loginType = 4;
        this.originType = "20";
        this.wxAppid = wxAppid;
        this.wxSSOCode = wxSSOCode;
        this.androidKey = DeviceUtil.readAndroidKey();
        this.androidInfo = DeviceUtil.getDeviceModel();
        // Stored as the text "true" or "false"; a missing active_status entry gives "false".
        this.androidCheck = String.valueOf(MmkvUtils.getBoolean("active_status", false));
    }

    public String getWxAppid() {
        return wxAppid;
    }

    public String getWxSSOCode() {
        return wxSSOCode;
    }

    public void setWxAppid(String wxAppid) {
        this.wxAppid = wxAppid;
    }

    public void setWxSSOCode(String wxSSOCode) {
        this.wxSSOCode = wxSSOCode;
    }
}
