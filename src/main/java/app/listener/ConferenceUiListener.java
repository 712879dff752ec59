package app.listener;

/**
 * Marks the screen that SipConferenceConnection reports to. The connection calls the screen's
 * public methods by name through reflection (onParticipantJoined, onScreenSharing,
 * onRoomDisconnected ...), so a screen implements only those it cares about and this interface
 * declares none.
 */
public interface ConferenceUiListener {
}
