/* Stand-in for the OWT peer-to-peer SDK (not served by any registry): the obfuscated signalling channel the app implements, and its observer. */
package owt.p2p;

import owt.base.q;

public interface u {
    interface a {
        void a(String from, String message);

        void b();
    }

    void a();

    void c(a observer);

    void d(String userId, q<String> callback);

    void e(String peerId, String message, q<Void> callback);
}
