/* Stand-in for WebRTC's network monitor (not served by any registry): only its observer type. */
package org.webrtc;

public class NetworkMonitor {
    public interface NetworkObserver {
        void onConnectionTypeChanged(NetworkChangeDetector.ConnectionType connectionType);
    }
}
