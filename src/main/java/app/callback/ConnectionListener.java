/*
 * Callbacks for a media connection: connection state, errors, remote streams, sharing and mute
 * status, and text messages.
 */
package app.callback;

import owt.base.d0;

public interface ConnectionListener {
    void onConnected2();

    void onDisconnect();

    void onError(int err, String reason);


    void onStreamReceived(d0 remoteStream);

    void onMediaStatus(boolean isSharing, boolean isLocal);

    void onMessage(String format);

    void onMuted(boolean isMuted);
}
