package app;

import android.content.Context;

import api.model.ParticipantInfo;

import app.conference.ConferenceRoom;

import java.util.List;

import org.webrtc.PeerConnection;

import owt.conference.a1;

/**
 * The MCU-mode controller. The meeting screen joins and renders the mixed stream itself, then
 * records here what it joined, so that the waiting room and the meeting screen share one
 * conference.
 */
public class ConferenceControllerImpl extends ConferenceRoom {

    private String vmsToken;

    public ConferenceControllerImpl(Context context, List<PeerConnection.IceServer> iceServers) {
        super(context, iceServers);
    }

    public void setVmsUrl(String vmsUrl) {
        this.vmsUrl = vmsUrl;
    }

    public void setEmcuDomain(String emcuDomain) {
        this.emcuUrl = emcuDomain;
    }

    public void setVmsToken(String vmsToken) {
        this.vmsToken = vmsToken;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public void setConferenceInfo(a1 conferenceInfo) {
        this.currentConference = conferenceInfo;
    }

    public void setSelf(ParticipantInfo self) {
        this.selfParticipant = self;
    }

    public void addParticipant(ParticipantInfo participant) {
        participants.add(participant);
    }
}
