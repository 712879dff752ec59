/*
 * Stand-in for the OWT conference SDK (not served by any registry): the conference client. No
 * media server runs here, so joining, publishing, subscribing and sending each answer their
 * callback at once with the failure "media not available here"; no conference is ever joined.
 */
package owt.conference;

import owt.base.ActionCallback;
import owt.base.OwtError;
import owt.base.w;

public class ConferenceClient {
    public interface a {
        void F(d1 participant);

        void k(i1 stream);

        void a0(String message, String from, String to);

        void b();

        default void u() {
        }
    }

    public ConferenceClient(z0 configuration) {
    }

    public void s(a observer) {
    }

    public void u0(a observer) {
    }

    public a1 B() {
        return null;
    }

    public void C(String token, ActionCallback<a1> callback, String url) {
        OwtError.noMedia(callback);
    }

    public void t0(w stream, g1 options, ActionCallback<e1> callback) {
        OwtError.noMedia(callback);
    }

    public void s0(w stream, ActionCallback<e1> callback) {
        OwtError.noMedia(callback);
    }

    public void x0(i1 stream, k1 options, ActionCallback<l1> callback) {
        OwtError.noMedia(callback);
    }

    public void v0(String participantId, String message, ActionCallback<Void> callback) {
        OwtError.noMedia(callback);
    }

    public void p0() {
    }

    public void x() {
    }
}
