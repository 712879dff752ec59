/*
 * Mirrors the calltype JSON object, filled by Gson through field names; when notifyto is absent
 * the primitive boolean stays false.
 */
package cm.model.call;

public class CallType {

    /*
    "calltype": {
        "ctype": "audio",
        "notifyto": true/false
    }
    */

    private String ctype;
    private boolean notifyto;

    public String getCtype() {
        return ctype;
    }

    public boolean isNotifyto() {
        return notifyto;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public void setNotifyto(boolean notifyto) {
        this.notifyto = notifyto;
    }
}
