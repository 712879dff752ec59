package cm.model.call;

/**
 * Connection state of the registration with the media server.
 */
public enum RegisterStatus {
    CONNECTING,
    CONNECTED,
    DISCONNECTED
}
