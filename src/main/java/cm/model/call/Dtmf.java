/*
 * Carries a DTMF command for one call: an action, the target call id and the tone data.
 */
package cm.model.call;

public class Dtmf {

    private String action;
    private String callid;
    private String data;

    public Dtmf() {

    }

    public String getAction() {
        return action;
    }

    public String getCallid() {
        return callid;
    }

    public String getData() {
        return data;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCallid(String callid) {
        this.callid = callid;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Fixes action to "dtmf"; the no-argument constructor leaves action null until setAction is
     * called.
     */
    public Dtmf(String callId, String data) {
        this.action = "dtmf";
        this.callid = callId;
        this.data = data;
    }
}
