package app.conference;

import android.content.Context;

import app.ConferenceControllerImpl;

import java.util.List;

import org.webrtc.PeerConnection;

/**
 * Keeps the conference controller of the meeting in progress, so the waiting room and the meeting
 * screens hand one joined conference over to each other instead of joining again.
 */
public class ConferenceFactory {

    private static ConferenceController current;

    private ConferenceFactory() {
    }

    /**
     * Creates the controller for the mode and makes it the current one: SFU mode gets the
     * controller that lays out every stream itself, MCU mode the one whose screen renders the mixed
     * stream.
     */
    public static ConferenceController create(Context context, boolean sfuMode, List<PeerConnection.IceServer> iceServers) {
        current = sfuMode ? new ConferenceController2(context, iceServers) : new ConferenceControllerImpl(context, iceServers);
        return current;
    }

    public static ConferenceController getCurrent() {
        return current;
    }

    public static void setCurrent(ConferenceController controller) {
        current = controller;
    }

    /**
     * Leaves the current conference, if there is one. The controller stays current until release.
     */
    public static void leaveCurrent() {
        if (current != null) {
            current.leave();
        }
    }

    /**
     * Forgets the current controller.
     */
    public static void release() {
        current = null;
    }
}
