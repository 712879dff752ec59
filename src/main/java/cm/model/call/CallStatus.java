/*
 * Names six call states, each holding its lowercase string form in a private field.
 */
package cm.model.call;

public enum CallStatus {
    CALLING("calling"),
    CALLIN("callin"),
    CANCEL("cancel"),
    HANGUP("hangup"),
    REJECT("reject"),
    IGNORE("ignore");

    private final String status;

    CallStatus(String status) {
        this.status = status;
    }

}
