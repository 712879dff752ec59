/* Stand-in for the OWT conference SDK (not served by any registry): the obfuscated client configuration and its builder. */
package owt.conference;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.webrtc.PeerConnection;

/**
 * These settings are only stored: the stub client ignores them, while the SDK uses them for TLS
 * and peer connections.
 */
public class z0 {
    private HostnameVerifier hostnameVerifier;
    private SSLContext sslContext;
    private PeerConnection.RTCConfiguration rtcConfiguration;

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private final z0 configuration = new z0();

        public Builder b(HostnameVerifier verifier) {
            configuration.hostnameVerifier = verifier;
            return this;
        }

        public Builder d(SSLContext context) {
            configuration.sslContext = context;
            return this;
        }

        public Builder c(PeerConnection.RTCConfiguration rtcConfiguration) {
            configuration.rtcConfiguration = rtcConfiguration;
            return this;
        }

        public z0 a() {
            return configuration;
        }
    }
}
