package ecm.model;

import java.util.List;

/**
 * A "conf-message" of the ECM signalling: a keyed text for the terminals of a conference, with
 * where and for how many seconds to show it. position is "top", "middle", "bottom" or null.
 */
public class ConfMessage {
    private String confId;
    private List<String> receivers;
    private String msgKey;
    private String message;
    private String position;
    private int durationInSeconds;

    public ConfMessage(String confId, List<String> receivers, String msgKey, String message) {
        this.confId = confId;
        this.receivers = receivers;
        this.msgKey = msgKey;
        this.message = message;
    }

    public String getConfId() {
        return confId;
    }

    public String getMsgKey() {
        return msgKey;
    }

    public String getMessage() {
        return message;
    }

    public String getPosition() {
        return position;
    }

    public int getDurationInSeconds() {
        return durationInSeconds;
    }
}
