package app.conference;

import api.model.JoinInfo;
import api.model.ParticipantInfo;

import app.callback.ResultCallback;
import app.listener.ParticipantListener;

import ecm.model.ConfInfo;

import java.util.List;

import owt.conference.ConferenceClient;

/**
 * What the meeting and waiting room screens need from a joined (or joining) conference, in SFU
 * and MCU mode alike. ConferenceFactory hands out the one current controller.
 */
public interface ConferenceController {

    /**
     * Joins with the given identity; the outcome reaches the listener.
     */
    void join(JoinInfo joinInfo);

    void leave();

    boolean isJoined();

    void setListener(ParticipantListener listener);

    /**
     * Moves the participant into (true) or out of (false) the waiting room.
     */
    void setParticipantWaiting(String participantId, boolean waiting, ResultCallback<Void> callback);

    void changeName(String participantId, String name, ResultCallback<Void> callback);

    ParticipantInfo getSelfParticipant();

    ConfInfo getConfInfo();

    ConferenceClient getConferenceClient();

    List<ParticipantInfo> getParticipants();
}
