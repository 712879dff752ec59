/*
 * Runs on the main thread after SubscribeSuccessCallback posts it. It adds a view for the
 * subscribed stream, labelled with its owner's user name and marked muted per track.
 */
package app.conference;

import android.text.TextUtils;

import api.model.ParticipantInfo;

class AddRendererRunnable implements Runnable {

    final SubscribeSuccessCallback owner;

    AddRendererRunnable(SubscribeSuccessCallback subscribeSuccessCallback) {
        this.owner = subscribeSuccessCallback;
    }

    @Override
    public void run() {
        String userName = null;
        // The loop does not break, so with duplicate ids the last match supplies the name; with no
        // match the view gets a null name.
        for (ParticipantInfo info : owner.room.participants) {
            if (TextUtils.equals(owner.stream.q(), info.getId())) {
                userName = info.getUserName();
            }
        }
        owner.room.viewManager.addStreamView(owner.stream, userName,
                "inactive".equals(owner.stream.j),
                "inactive".equals(owner.stream.k));
    }
}
