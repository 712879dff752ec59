/*
 * Callback contract for changes to a conference's participants and media: joins, leaves, updates,
 * role and mute changes, track state, i1 streams being added or removed, custom messages, server
 * events and notifications carrying an int operation code, recording state and disconnection.
 */
package app.listener;

import api.model.ParticipantInfo;

import owt.base.MediaConstraints;
import owt.conference.i1;

public interface ParticipantListener {

    void onParticipantJoined(ParticipantInfo participantInfo);

    void onParticipantLeft(ParticipantInfo participantInfo);

    void onMuteChanged(boolean isMeMuted);

    void onParticipantStateChanged(ParticipantInfo participantInfo, boolean isMuted);

    void onCustomMessage(String participantId, String message);

    void onNotification(int operation, String message);

    void onParticipantRoleChanged(ParticipantInfo participantInfo, boolean isMuted);

    void onStreamAdded(i1 stream);

    void onServerEvent(int operation, String type);

    void onRecordingChanged(boolean isRecording);

    void onParticipantUpdated(ParticipantInfo participantInfo);

    void onParticipantTracksChanged(ParticipantInfo participantInfo);

    void onParticipantMuted(ParticipantInfo participantInfo);

    void onParticipantUnmuted(ParticipantInfo participantInfo);

    /**
     * Unlike onParticipantTrackChanged, this carries no participant, only the track kind and its
     * status.
     */
    void onTrackStateChanged(MediaConstraints.TrackKind trackKind, boolean trackStatus);

    void onParticipantTrackChanged(ParticipantInfo participantInfo, MediaConstraints.TrackKind trackKind, boolean trackStatus);

    void onDisconnected();

    void onStreamRemoved(i1 stream);
}
