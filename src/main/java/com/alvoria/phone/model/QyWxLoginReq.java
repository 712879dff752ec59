/*
 * Builds the login request that carries just qywxSSOCode, with loginType 6. originType and the
 * device fields are set as in the other two login requests, once, in the constructor.
 */
package com.alvoria.phone.model;

import com.alvoria.phone.utils.DeviceUtil;
import com.alvoria.phone.utils.MmkvUtils;

public class QyWxLoginReq extends BaseLoginReq {

    private String qywxSSOCode;

    public QyWxLoginReq(String qywxSSOCode) {
        loginType = 6;
        originType = "20";
        this.qywxSSOCode = qywxSSOCode;
        androidKey = DeviceUtil.readAndroidKey();
        androidInfo = DeviceUtil.getDeviceModel();
        androidCheck = String.valueOf(MmkvUtils.getBoolean(Constant.ACTIVE_STATUS, false));
    }

    public String getQywxSSOCode() {
        return qywxSSOCode;
    }

    public void setQywxSSOCode(String qywxSSOCode) {
        this.qywxSSOCode = qywxSSOCode;
    }
}
