/*
 * Holds fields shared by login requests: a login type, an origin type, three Android-specific
 * strings and a flag for whether a session is wanted. The fields are protected so subclasses can
 * read and extend them.
 */
package com.alvoria.phone.model;

public class BaseLoginReq {
    /**
     * Defaults to true, so a request asks for a session unless setNeedSession(false) is called.
     */
    protected boolean needSession = true;
    /**
     * Has no initializer, so it reads 0 until set.
     */
    protected int loginType;

    protected String originType;
    protected String androidCheck;
    protected String androidInfo;
    protected String androidKey;

    public String getAndroidCheck() {
        return androidCheck;
    }

    public String getAndroidInfo() {
        return androidInfo;
    }

    public String getAndroidKey() {
        return androidKey;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getOriginType() {
        return originType;
    }

    public boolean isNeedSession() {
        return needSession;
    }

    public void setAndroidCheck(String androidCheck) {
        this.androidCheck = androidCheck;
    }

    public void setAndroidInfo(String androidInfo) {
        this.androidInfo = androidInfo;
    }

    public void setAndroidKey(String androidKey) {
        this.androidKey = androidKey;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setNeedSession(boolean needSession) {
        this.needSession = needSession;
    }

    public void setOriginType(String originType) {
        this.originType = originType;
    }
}
