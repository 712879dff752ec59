/*
 * Pairs a status code with its message; CmEngine fires 1 connected, 2 connecting and -1 failed.
 */
package com.mideto.cmview.core;

public class ConnectionStatus {
    private int code;
    private String message;

    public ConnectionStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
