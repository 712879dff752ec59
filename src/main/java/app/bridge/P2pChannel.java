/*
 * Bridges the registrar's peer messaging to the u interface it implements, with each channel
 * labelled by a role tag. Outgoing messages are wrapped in a call-event envelope and sent to
 * system through ConferenceRegistrar.sendP2pMessage. Incoming ones arrive through onPeerMessage
 * once d has registered the channel, and they reach the u.a listeners only when the tags pair up.
 * a unregisters the channel, calls b on each listener and forgets them.
 */
package app.bridge;

import cm.model.UlinkError;
import cm.model.call.CMNode;
import cm.model.call.PeerSdp;

import app.CallManager;
import app.callback.ResultCallback;
import app.p2p.P2pListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import owt.base.q;
import owt.base.z;
import owt.p2p.u;

public class P2pChannel implements u, P2pListener {
    private final ConferenceRegistrar registrar;
    private final List<u.a> listeners = new ArrayList<>();
    private final String tag;
    /**
     * The last node seen on an incoming peer message. It is echoed in outgoing envelopes and left
     * out while null.
     */
    private CMNode cmNode;

    public P2pChannel(ConferenceRegistrar registrar, String tag) {
        this.registrar = registrar;
        this.tag = tag;
    }

    @Override
    public void a() {
        registrar.removeP2pListener(this);
        for (u.a listener : listeners) {
            listener.b();
        }
        listeners.clear();
    }

    @Override
    public void onPeerMessage(PeerSdp res, CMNode cmNode) {
        this.cmNode = cmNode;
        // Tags pair up: an in channel takes messages tagged out, an out channel takes in, and
        // slide takes only slide. e stamps this channel's own tag, so an out channel on one side
        // reaches the in channel on the other. Other messages are ignored, though cmNode is still
        // updated.
        if ("in".equals(tag) && "out".equals(res.getTag())) {
            for (u.a listener : listeners) {
                listener.a(res.getFrom(), res.getSdp());
            }
        } else if ("out".equals(tag) && "in".equals(res.getTag())) {
            for (u.a listener : listeners) {
                listener.a(res.getFrom(), res.getSdp());
            }
        } else if ("slide".equals(tag) && "slide".equals(res.getTag())) {
            for (u.a listener : listeners) {
                listener.a(res.getFrom(), res.getSdp());
            }
        }
    }

    @Override
    public void c(u.a listener) {
        listeners.add(listener);
    }

    @Override
    public void d(String network, q<String> callback) {
        // Registration with the registrar happens here, so no peer messages arrive before d is
        // called. The callback gets back {"uid": network}.
        registrar.addP2pListener(this);
        JSONObject uid = new JSONObject();
        try {
            uid.put("uid", network);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onSuccess(uid.toString());
    }

    @Override
    public void e(String targetId, String message, q<Void> callback) {
        if (registrar != null) {
            JSONObject json = new JSONObject();
            try {
                // org.json drops a key whose value is null, so without a cmNode the envelope has
                // no cmnode field.
                JSONObject cmnode = cmNode != null ? new JSONObject()
                        .put("id", cmNode.getId())
                        .put("name", cmNode.getName()) : null;
                // Matches what ConferenceRegistrar.a0 parses: event call-event and action message,
                // with the tag, sender id and payload in the inner data.
                json.put("event", "call-event")
                        .put("data", new JSONObject()
                                .put("action", "message")
                                .put("callid", CallManager.currentCallId)
                                .put("cmnode", cmnode)
                                .put("data", new JSONObject()
                                        .put("event", "p2p").put("tag", tag).put("from", registrar.getUserId()).put("message", message)));
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // Failures come back as z built from the registrar error's code and message. While the
            // registrar is not CONNECTED, the message waits in its queue and the callback fires
            // only after flushing.
            registrar.sendP2pMessage(json.toString(), "system", new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    callback.onSuccess(result);
                }

                @Override
                public void onFailure(UlinkError error) {
                    callback.a(new z(error.errorCode, error.errorMessage));
                }
            });
        }
    }

}
