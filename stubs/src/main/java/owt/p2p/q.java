/* Stand-in for the OWT peer-to-peer SDK (not served by any registry): the obfuscated client configuration and its builder. */
package owt.p2p;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.PeerConnection;

import owt.base.g0;

public class q {
    private PeerConnection.RTCConfiguration rtcConfiguration;
    private final List<g0> videoEncodings = new ArrayList<>();

    public static q a() {
        return new q();
    }

    public q c(PeerConnection.RTCConfiguration rtcConfiguration) {
        this.rtcConfiguration = rtcConfiguration;
        return this;
    }

    public q a(g0 encoding) {
        videoEncodings.add(encoding);
        return this;
    }

    public q b() {
        return this;
    }
}
