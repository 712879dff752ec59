/*
 * Plain holder of one terminal's userId, terminal name, call state string and integer status, with
 * a getter and setter per field and no checks.
 */
package com.alvoria.phone.model;

public class TerminalStatus {
    private String userId;
    private String callState;
    /**
     * Defaults to 0 until setStatus runs, so a status that was never set can't be told apart from
     * a real 0.
     */
    private int status;
    private String terminalName;

    public String getCallState() {
        return callState;
    }

    public int getStatus() {
        return status;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public String getUserId() {
        return userId;
    }

    public void setCallState(String callState) {
        this.callState = callState;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTerminalName(String terminalName) {
        this.terminalName = terminalName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
