/*
 * Maps numeric error codes to fixed pairs of English and Chinese messages and picks one message by
 * the current locale. Callers turn a code into a constant with getByCode, then pass a Context to
 * getCurrentLangMsg to get the text to show.
 */
package com.alvoria.phone.model;

import android.content.Context;

import com.alvoria.phone.utils.LanguageUtils;

import java.util.Locale;

public enum ErrorMsg {
    /**
     * This is the fallback for any code not listed below. getByCode returns it for unknown input,
     * so its own code, -999, is never needed to reach it.
     */
    ERROR_UNHANDLE_ERR(-999, "Unhandle Error", "未处理错误"),
    /**
     * Codes 0 to 3 and 201 to 219 are each used once. getByCode returns the first match in
     * declaration order, so a repeated code would hide the later constant.
     */
    ERROR_ROOM_FULL(0, "Room is full", "当前会议室已满"),
    ERROR_ROOM_LOCKED(1, "Room is locked", "当前会议室已锁定"),
    ERROR_EMCU_FULL_LOAD(2, "No worker available, all in full load", "会议服务器资源超载，请联系管理员或稍后再试"),
    ERROR_EMCU_PREF_DISMATCH(3, "No worker matches the preference", "客户端接入节点配置异常"),

    ERROR_ECM_SERVER_ERR(201, "Server failure", "服务器故障"),
    ERROR_ECM_CALL_CANCEL(202, "Call cancel", "呼叫取消"),
    ERROR_ECM_CONF_NOT_FOUND(203, "Can not find the conference.", "找不到呼叫号码或会议"),
    ERROR_ECM_EMCU_NOT_FOUND(204, "No EMCU found in the conference route", "入会路由找不到EMCU"),
    ERROR_ECM_ALIVE_CALL_NOT_FOUND(205, "No ongoing call found", "找不到正在进行的呼叫"),
    ERROR_ECM_SIPCALL_FAILED(206, "Failed to join sipcall", "加入sipcall失败"),
    ERROR_ECM_CSS_PARTITION(207, "Calling CSS does not contain partition", "主叫CSS未包含partition"),
    ERROR_ECM_ROUTE_NOT_FOUND(208, "The meeting or user does not exist", "该会议或用户不存在"),
    ERROR_ECM_EMCU_NUMBER_NOT_FOUND(209, "Cannot find the EMCU meeting number", "找不到EMCU会议号"),

    ERROR_ECM_ROOM_CREATE_FAILED(210, "SIP入会，创建ROOM失败", "SIP入会，创建ROOM失败"),
    ERROR_ECM_EMCU_API_EXCEPTION(211, "创建ROOM时，EMCU接口Exception", "创建ROOM时，EMCU接口Exception"),
    ERROR_ECM_EMCU_UPDATE_EXCEPTION(212, "更新ROOM时，EMCU接口Exception", "更新ROOM时，EMCU接口Exception"),
    ERROR_ECM_EMCU_ROOM_RETURN_NULL(213, "创建room时，EMCU接口返回的结果是null", "创建room时，EMCU接口返回的结果是null"),
    ERROR_ECM_EMCU_EXCEPTION_RETURN_NULL(214, "加入sipcall失败，EMCU接口Exception", "加入sipcall失败，EMCU接口Exception"),
    ERROR_ECM_EMCU_SIPCALL_RETURN_NULL(215, "EMCU API Error.Join sipcall result is null", "加入sipcall时，EMCU接口返回的结果是null"),
    ERROR_ECM_NOT_REGISTER(216, "The calling terminal is not registered, please register", "主叫终端未注册，请注册"),
    ERROR_ECM_CALLED_BUSY(217, "The called number is busy", "被叫号码忙"),
    ERROR_ECM_EMCU_NULL(218, "EMCU is NULL", "EMCU为空"),
    ERROR_ECM_P2P_CALLER_NO_NUMBER(219, "When P2P, the calling terminal has no number", "P2P时，主叫终端没有号码"),
    ;

    public int code;
    public String enMsg;
    public String cnMsg;

    ErrorMsg(int code, String enMsg, String cnMsg) {
        this.code = code;
        this.enMsg = enMsg;
        this.cnMsg = cnMsg;
    }

    /**
     * Scans values() in declaration order on every call. For example, 208 returns
     * ERROR_ECM_ROUTE_NOT_FOUND, while 4 matches nothing and returns ERROR_UNHANDLE_ERR, so the
     * result is never null.
     */
    public static ErrorMsg getByCode(int code) {
        for (ErrorMsg errorMsg : values()) {
            if (errorMsg.getCode() == code) {
                return errorMsg;
            }
        }
        return ERROR_UNHANDLE_ERR;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Only a locale equal to Locale.US (language en, country US, no variant) yields enMsg. Plain
     * English without a country, en_GB, or a null locale from LanguageUtils all fall through to
     * cnMsg.
     */
    public String getCurrentLangMsg(Context context) {
        Locale currentLocale = LanguageUtils.getCurrentLocale(context);
        if (Locale.US.equals(currentLocale)) {
            return this.enMsg;
        } else {
            return this.cnMsg;
        }
    }
}
