package com.alvoria.phone.model;

/**
 * State of the ECM connection, posted on the event bus: 200 connected, 400 failed, 401
 * disconnected, 402 connecting, or the code of a failed registration, with its description.
 */
public class EcmConnectionState {
    private Integer code;
    private String desc;

    public EcmConnectionState(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public Integer getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
