package com.alvoria.phone.model;

/**
 * The network type and ISP before and after a network change, posted on the event bus. A new
 * network type of -1 means no network.
 */
public class NetworkState {
    private int oldNetState;
    private int newNetState;
    private String oldISP;
    private String newISP;

    public NetworkState() {
    }

    public int getOldNetState() {
        return oldNetState;
    }

    public void setOldNetState(int oldNetState) {
        this.oldNetState = oldNetState;
    }

    public int getNewNetState() {
        return newNetState;
    }

    public void setNewNetState(int newNetState) {
        this.newNetState = newNetState;
    }

    public String getOldISP() {
        return oldISP;
    }

    public void setOldISP(String oldISP) {
        this.oldISP = oldISP;
    }

    public String getNewISP() {
        return newISP;
    }

    public void setNewISP(String newISP) {
        this.newISP = newISP;
    }
}
