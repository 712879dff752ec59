/*
 * Stand-in for the OWT peer-to-peer SDK (not served by any registry): the client. Connecting and
 * disconnecting go through the app's own signalling channel; publishing and sending answer their
 * callback at once with "media not available here", since no peer connection is made here.
 */
package owt.p2p;

import owt.base.ActionCallback;
import owt.base.OwtError;
import owt.base.w;

public class P2PClient {
    public interface f_2 {
        void b();

        void c(t stream);

        void f(String peerId, String message);
    }

    private final u signalingChannel;

    public P2PClient(q configuration, u signalingChannel) {
        this.signalingChannel = signalingChannel;
    }

    public void p(f_2 observer) {
    }

    public void Q(f_2 observer) {
    }

    public void v(String userId, owt.base.q<String> callback) {
        signalingChannel.d(userId, callback);
    }

    public void x() {
        signalingChannel.a();
    }

    public void o(String peerId) {
    }

    public void P(String peerId, w stream, ActionCallback<s> callback) {
        OwtError.noMedia(callback);
    }

    public void R(String peerId, String message, ActionCallback<Void> callback) {
        OwtError.noMedia(callback);
    }

    public void X(String peerId) {
    }
}
