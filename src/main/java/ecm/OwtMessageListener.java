/*
 * Callback for owt-message events, receiving the sender and its data string.
 */
package ecm;

public interface OwtMessageListener {

    void onMessage(String from, String data);
}
