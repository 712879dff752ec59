/*
 * Stand-in for the OWT peer-to-peer SDK (not served by any registry): the client. It signals
 * through the app's own channel (u), in our own JSON texts: publishing tells the peer of the stream
 * {"type":"stream","id","video","screen"}, which the peer's client hands its observers as a remote
 * stream (t); stopping the publication tells {"type":"ended","id"}, and the remote stream's
 * observers hear it ended; a text {"type":"text","message"} reaches the peer's observers. The
 * channel's disconnection reaches the observers as the server's. No peer connection is made and no
 * media flows.
 */
package owt.p2p;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import owt.base.ActionCallback;
import owt.base.OwtError;
import owt.base.w;
import owt.base.z;

public class P2PClient {
    public interface f_2 {
        void b();

        void c(t stream);

        void f(String peerId, String message);
    }

    private final u signalingChannel;
    private final List<f_2> observers = new CopyOnWriteArrayList<>();
    /** stream id -> the stream a peer publishes here */
    private final Map<String, t> remote = new ConcurrentHashMap<>();

    public P2PClient(q configuration, u signalingChannel) {
        this.signalingChannel = signalingChannel;
        signalingChannel.c(new u.a() {
            @Override
            public void a(String from, String message) {
                received(from, message);
            }

            @Override
            public void b() {
                for (f_2 observer : observers) {
                    observer.b();
                }
            }
        });
    }

    public void p(f_2 observer) {
        observers.add(observer);
    }

    public void Q(f_2 observer) {
        observers.remove(observer);
    }

    public void v(String userId, owt.base.q<String> callback) {
        signalingChannel.d(userId, callback);
    }

    public void x() {
        signalingChannel.a();
    }

    public void o(String peerId) {
    }

    public void P(String peerId, w stream, ActionCallback<s> callback) {
        if (stream == null) {
            callback.onFailure(new OwtError("no stream to publish"));
            return;
        }
        String id = stream.l();
        send(peerId, signal("stream", "id", id, "video", stream.k(), "screen", stream.isScreenCast()), new ActionCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                callback.onSuccess(new s() {
                    @Override
                    public void d() {
                        send(peerId, signal("ended", "id", id), null);
                        super.d();
                    }
                });
            }

            @Override
            public void onFailure(OwtError error) {
                callback.onFailure(error);
            }
        });
    }

    public void R(String peerId, String message, ActionCallback<Void> callback) {
        send(peerId, signal("text", "message", message), callback);
    }

    public void X(String peerId) {
    }

    private void send(String peerId, JSONObject signal, ActionCallback<Void> callback) {
        signalingChannel.e(peerId, signal.toString(), new owt.base.q<Void>() {
            @Override
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void a(z error) {
                if (callback != null) {
                    callback.onFailure(new OwtError(error.a, error.b));
                }
            }
        });
    }

    private void received(String from, String message) {
        JSONObject signal;
        try {
            signal = new JSONObject(message);
        } catch (JSONException e) {
            return;
        }
        String type = signal.optString("type");
        if ("stream".equals(type)) {
            t stream = new t(signal.optString("id"), from, signal.optBoolean("video"), signal.optBoolean("screen"));
            remote.put(stream.l(), stream);
            for (f_2 observer : observers) {
                observer.c(stream);
            }
        } else if ("ended".equals(type) && remote.containsKey(signal.optString("id"))) {
            remote.remove(signal.optString("id")).ended();
        } else if ("text".equals(type)) {
            for (f_2 observer : observers) {
                observer.f(from, signal.optString("message"));
            }
        }
    }

    private static JSONObject signal(String type, Object... pairs) {
        JSONObject signal = new JSONObject();
        try {
            signal.put("type", type);
            for (int i = 0; i < pairs.length; i += 2) {
                signal.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return signal;
    }
}
