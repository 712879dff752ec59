package cm.model.call;

/**
 * A peer-to-peer signalling message relayed through CM: sender, receiver, the SDP or candidate
 * text, and the channel tag ("in", "out" or "slide").
 */
public class PeerSdp {

    private String from;
    private String to;
    private String type;
    private String sdp;
    private String tag;

    public PeerSdp(String from, String to, String type, String sdp, String tag) {
        this.from = from;
        this.to = to;
        this.type = type;
        this.sdp = sdp;
        this.tag = tag;
    }

    public String getFrom() {
        return from;
    }

    public String getSdp() {
        return sdp;
    }

    public String getTag() {
        return tag;
    }
}
