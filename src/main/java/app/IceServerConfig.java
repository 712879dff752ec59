/*
 * Holds a username, a password and a list of WebRTC PeerConnection ICE servers, set once through
 * the constructor into final fields and read back through getters; the list is stored and returned
 * without copying.
 */
package app;

import java.util.List;

import org.webrtc.PeerConnection;

public class IceServerConfig {

    private final String username;

    private final String password;

    private final List<PeerConnection.IceServer> iceServers;

    public IceServerConfig(String username, String password, List<PeerConnection.IceServer> iceServers) {
        this.username = username;
        this.password = password;
        this.iceServers = iceServers;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }


    public List<PeerConnection.IceServer> getIceServers() {
        return iceServers;
    }
}
