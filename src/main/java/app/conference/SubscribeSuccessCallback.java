/*
 * Result handler for ConferenceRoom.subscribeStream. Failure converts the error into UlinkError
 * for the optional callback. Success stores the l1 result in room.remoteStreams, posts
 * AddRendererRunnable to the main thread, registers a TrackEventListener and then reports success.
 */
package app.conference;

import cm.model.UlinkError;

import app.callback.ResultCallback;

import owt.base.q;
import owt.base.z;
import owt.conference.i1;
import owt.conference.l1;

class SubscribeSuccessCallback implements q<l1> {

    final ConferenceRoom room;
    final i1 stream;
    final ResultCallback callback;

    SubscribeSuccessCallback(ConferenceRoom room, i1 stream, ResultCallback callback) {
        this.room = room;
        this.stream = stream;
        this.callback = callback;
    }

    @Override
    public void a(z errorInfo) {
        if (callback != null) {
            callback.onFailure(new UlinkError(errorInfo.a, errorInfo.b));
        }
    }

    @Override
    public void onSuccess(l1 remoteSubscription) {
        // Keyed by stream, so releaseResources can reach each stored result.
        room.remoteStreams.put(stream, remoteSubscription);
        room.mainHandler.post(new AddRendererRunnable(this));
        remoteSubscription.a(new TrackEventListener(this));
        if (callback != null) {
            callback.onSuccess(null);
        }
    }
}
