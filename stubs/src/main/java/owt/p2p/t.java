/* Stand-in for the OWT peer-to-peer SDK (not served by any registry): the obfuscated remote stream of a peer, as its client told ours; its observers hear a() when it ends. */
package owt.p2p;

import owt.base.d0;

public class t extends d0 {
    t(String id, String peerId, boolean video, boolean screen) {
        this.id = id;
        origin = peerId;
        hasVideo = video;
        sourceInfo.a = screen ? StreamSourceInfo.VideoSourceInfo.SCREEN_CAST : null;
    }

    void ended() {
        for (a observer : observers) {
            observer.a();
        }
    }
}
