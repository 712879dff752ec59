/*
 * Bundles an event name, a message string and a string-result callback into one mutable holder.
 * The constructor sets all three, any setter may replace one of them later, and none of the three
 * is checked for null.
 */
package cm.model;

import app.callback.ResultCallback;

public class Message {

    private String event;
    private String message;
    private ResultCallback<String> callback;

    public Message(String event, String message, ResultCallback<String> callback) {
        this.event = event;
        this.message = message;
        this.callback = callback;
    }

    public ResultCallback<String> getCallback() {
        return callback;
    }

    public String getEvent() {
        return event;
    }

    public String getMessage() {
        return message;
    }

    public void setCallback(ResultCallback<String> callback) {
        this.callback = callback;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
