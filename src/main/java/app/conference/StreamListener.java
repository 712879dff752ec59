/*
 * Removal handling for streams present at join, attached by JoinSuccessCallback and reaching the
 * room through it. a() posts RendererRemovalRunnable, reports the stream to the listener and
 * clears a screen share's sharing flag; d() does nothing.
 */
package app.conference;

import android.text.TextUtils;

import api.model.ParticipantInfo;

import app.util.StreamTypeChecker;

import owt.base.d0;
import owt.conference.i1;

class StreamListener implements d0.a {

    final JoinSuccessCallback joinCallback;
    final i1 stream;

    StreamListener(JoinSuccessCallback joinCallback, i1 remoteStream) {
        this.joinCallback = joinCallback;
        this.stream = remoteStream;
    }

    @Override
    public void a() {
        // remove render view
        joinCallback.room.mainHandler.post(new RendererRemovalRunnable(this));
        if (joinCallback.room.listener != null) {
            joinCallback.room.listener.onStreamAdded(stream);
        }
        // Camera streams leave participant flags unchanged; for a screen share, every participant
        // with the owner's id is cleared and reported.
        if (StreamTypeChecker.isScreenShareStream(stream)) {
            // 清除共享状态
            for (ParticipantInfo info : joinCallback.room.participants) {
                if (TextUtils.equals(info.getId(), stream.q())) {
                    info.setSharing(false);
                    if (joinCallback.room.listener != null) {
                        joinCallback.room.listener.onParticipantUpdated(info);
                    }
                }
            }
        }
    }

    @Override
    public void d() {
    }
}
