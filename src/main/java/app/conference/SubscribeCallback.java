/*
 * Removal handling that ConferenceRoom.k attaches to streams added after join. a() posts
 * RemoveRendererRunnable to drop the view on the main thread, reports the stream to the listener
 * and, for a screen share, clears the owner's sharing flag; d() does nothing.
 */
package app.conference;

import android.text.TextUtils;

import api.model.ParticipantInfo;

import app.util.StreamTypeChecker;

import owt.base.d0;
import owt.conference.i1;

class SubscribeCallback implements d0.a {

    final ConferenceRoom room;
    final i1 stream;

    SubscribeCallback(ConferenceRoom room, i1 stream) {
        this.room = room;
        this.stream = stream;
    }

    @Override
    public void a() {
        // remove render view
        room.mainHandler.post(new RemoveRendererRunnable(this));
        if (room.listener != null) {
            room.listener.onStreamAdded(stream);
        }
        // The loop does not break, so every entry with the owner's id is cleared and reported.
        if (StreamTypeChecker.isScreenShareStream(stream)) {
            // 清除共享状态
            for (ParticipantInfo info : room.participants) {
                if (TextUtils.equals(info.getId(), stream.q())) {
                    info.setSharing(false);
                    if (room.listener != null) {
                        room.listener.onParticipantUpdated(info);
                    }
                }
            }
        }
    }

    @Override
    public void d() {
    }
}
