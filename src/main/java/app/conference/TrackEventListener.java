package app.conference;

import android.text.TextUtils;

import api.model.ParticipantInfo;

import owt.base.MediaConstraints;
import owt.conference.i1;
import owt.conference.l1;

class TrackEventListener implements l1.a {

    final SubscribeSuccessCallback owner;

    TrackEventListener(SubscribeSuccessCallback subscribeSuccessCallback) {
        this.owner = subscribeSuccessCallback;
    }

    @Override
    public void a() {
    }

    @Override
    public void C(String streamId, MediaConstraints.TrackKind trackKind) {
        String participantId = null;
        i1 theStream = null;
        // Looks up streamId among currentConference.b() by l(); an unknown id returns without any
        // update. currentConference and viewManager must both be set.
        for (i1 stream : owner.room.currentConference.b()) {
            if (streamId.equals(stream.l())) {
                participantId = stream.q();
                theStream = stream;
                break;
            }
        }
        if (participantId == null) {
            return;
        }
        for (ParticipantInfo info : owner.room.participants) {
            if (TextUtils.equals(info.getId(), participantId)) {
                // Example: C("s1", VIDEO) with s1 owned by p sets p's video true, calls
                // setVideoStatus(stream, false) and reports (p, VIDEO, true).
                switch (trackKind) {
                    case AUDIO:
                        info.setAudio(true);
                        owner.room.viewManager.setAudioStatus(theStream, false);
                        break;
                    case VIDEO:
                        info.setVideo(true);
                        owner.room.viewManager.setVideoStatus(theStream, false);
                        break;
                    case AUDIO_AND_VIDEO:
                        info.setAudio(true);
                        info.setVideo(true);
                        owner.room.viewManager.setAudioStatus(theStream, false);
                        owner.room.viewManager.setVideoStatus(theStream, false);
                        break;
                }
                if (owner.room.listener != null) {
                    owner.room.listener.onParticipantTrackChanged(info, trackKind, true);
                }
                break;
            }
        }
    }

    @Override
    public void I(String streamId, MediaConstraints.TrackKind trackKind) {
        String participantId = null;
        i1 theStream = null;
        // Same lookup as in C.
        for (i1 stream : owner.room.currentConference.b()) {
            if (streamId.equals(stream.l())) {
                participantId = stream.q();
                theStream = stream;
                break;
            }
        }
        if (participantId == null) {
            return;
        }
        for (ParticipantInfo info : owner.room.participants) {
            if (TextUtils.equals(info.getId(), participantId)) {
                // Mirror of C: for example, I("s1", AUDIO_AND_VIDEO) clears both flags and passes
                // true to both setters.
                switch (trackKind) {
                    case AUDIO:
                        info.setAudio(false);
                        owner.room.viewManager.setAudioStatus(theStream, true);
                        break;
                    case VIDEO:
                        info.setVideo(false);
                        owner.room.viewManager.setVideoStatus(theStream, true);
                        break;
                    case AUDIO_AND_VIDEO:
                        info.setAudio(false);
                        info.setVideo(false);
                        owner.room.viewManager.setAudioStatus(theStream, true);
                        owner.room.viewManager.setVideoStatus(theStream, true);
                        break;
                }
                if (owner.room.listener != null) {
                    // The listener gets true here as in C, so the new state is read from info's
                    // audio and video flags.
                    owner.room.listener.onParticipantTrackChanged(info, trackKind, true);
                }
                break;
            }
        }
    }
}
