/*
 * Receives the peer messages that ConferenceRegistrar.a0 extracts, along with the sender's node.
 */
package app.p2p;

import cm.model.call.CMNode;
import cm.model.call.PeerSdp;

public interface P2pListener {
    void onPeerMessage(PeerSdp res, CMNode cmNode);
}
