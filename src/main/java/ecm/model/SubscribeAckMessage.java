package ecm.model;

import com.mideto.base.json.JsonUtils;

/**
 * A "subscribe-message" reply: the subscription id and the type, "ack" to confirm one received or
 * "delete" to cancel one.
 */
public class SubscribeAckMessage {
    private String id;
    private String type;

    public SubscribeAckMessage(String id, String type) {
        this.id = id;
        this.type = type;
    }

    /**
     * The JSON text of this message, as sent on the socket.
     */
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
