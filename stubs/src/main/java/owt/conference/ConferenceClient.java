/*
 * Stand-in for the OWT conference SDK (not served by any registry): the conference client. It
 * speaks the room signalling of the replacement server (socket.io, stubs/server RoomServer): C()
 * decodes the token, connects and logs in, and keeps the conference info (B()) in step with the
 * pushed participant, stream and text events; publishing, subscribing and sending are requests to
 * the server. No media flows. Callbacks and observers run on the socket's event thread. A drop, a
 * lost connection or p0() (log out) end the conference and tell the observers b(); x() closes the
 * connection without telling them.
 */
package owt.conference;

import android.util.Base64;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import owt.base.ActionCallback;
import owt.base.OwtError;
import owt.base.w;

public class ConferenceClient {
    public interface a {
        void F(d1 participant);

        void k(i1 stream);

        void a0(String message, String from, String to);

        void b();

        default void u() {
        }
    }

    interface Answer {
        void accept(JSONObject result) throws JSONException;
    }

    interface Failure {
        void failed(String message);
    }

    private final List<a> observers = new CopyOnWriteArrayList<>();
    final List<l1> subscriptions = new CopyOnWriteArrayList<>();
    private volatile Socket socket;
    private volatile ActionCallback<a1> joining;
    private a1 info;

    /**
     * The configuration is dropped, so none of its TLS or peer-connection settings reach the
     * socket, whereas the SDK applies them when it connects.
     */
    public ConferenceClient(z0 configuration) {
    }

    public void s(a observer) {
        observers.add(observer);
    }

    public void u0(a observer) {
        observers.remove(observer);
    }

    public a1 B() {
        return info;
    }

    public void C(String token, ActionCallback<a1> callback, String url) {
        x();
        try {
            JSONObject ticket = new JSONObject(new String(Base64.decode(token, Base64.DEFAULT), StandardCharsets.UTF_8));
            IO.Options options = new IO.Options();
            options.forceNew = true;
            options.reconnection = false;
            Socket s = IO.socket(ticket.getString("host"), options);
            joining = callback;
            socket = s;
            s.on(Socket.EVENT_CONNECT, args -> login(ticket.optString("tokenId")))
                    .on(Socket.EVENT_CONNECT_ERROR, args -> ended(args.length > 0 && args[0] instanceof Exception
                            ? ((Exception) args[0]).getMessage() : "connect error"))
                    .on(Socket.EVENT_DISCONNECT, args -> ended("disconnected"))
                    .on("drop", args -> ended("dropped"))
                    .on("participant", args -> onParticipant((JSONObject) args[0]))
                    .on("stream", args -> onStream((JSONObject) args[0]))
                    .on("text", args -> onText((JSONObject) args[0]));
            s.connect();
        } catch (Exception e) {
            joining = null;
            callback.onFailure(new OwtError(e.getMessage()));
        }
    }

    /**
     * The publish options, and any video encodings listed in them, are never read, and the
     * stream's attributes are sent empty, whereas the SDK encodes with those options and sends the
     * local stream's own attributes.
     */
    public void t0(w stream, g1 options, ActionCallback<e1> callback) {
        JSONObject request = json("source", stream.isScreenCast() ? "screen-cast" : "camera",
                "audio", stream.hasAudio(), "video", stream.k(), "attributes", new JSONObject());
        emit("publish", request, result -> callback.onSuccess(new e1(this, result.getString("id"))),
                message -> fail(callback, message));
    }

    public void s0(w stream, ActionCallback<e1> callback) {
        t0(stream, null, callback);
    }

    /**
     * Only the stream id goes to the server and the k1 options are never read, whereas the SDK
     * asks the server for the audio and video settings those options choose.
     */
    public void x0(i1 stream, k1 options, ActionCallback<l1> callback) {
        emit("subscribe", json("stream", stream.l()), result -> {
            l1 subscription = new l1(this, result.getString("id"), stream);
            subscriptions.add(subscription);
            callback.onSuccess(subscription);
        }, message -> fail(callback, message));
    }

    public void v0(String participantId, String message, ActionCallback<Void> callback) {
        emit("text", json("to", participantId == null ? "all" : participantId, "message", message), result -> {
            if (callback != null) {
                callback.onSuccess(null);
            }
        }, error -> fail(callback, error));
    }

    /** Leaves: the server is told and the observers hear at once that the conference is over. */
    public void p0() {
        emit("logout", new JSONObject(), result -> {
        }, message -> {
        });
        ended("left");
    }

    public void x() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            s.off();
            s.close();
        }
    }

    void emit(String event, JSONObject data, Answer answer, Failure failure) {
        Socket s = socket;
        if (s == null || !s.connected()) {
            failure.failed("not connected");
            return;
        }
        s.emit(event, data, (Ack) args -> {
            JSONObject result = args.length > 0 && args[0] instanceof JSONObject ? (JSONObject) args[0] : new JSONObject();
            try {
                if (result.has("error")) {
                    failure.failed(result.optString("error"));
                } else {
                    answer.accept(result);
                }
            } catch (JSONException e) {
                failure.failed(e.getMessage());
            }
        });
    }

    static JSONObject json(Object... pairs) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                object.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    static void fail(ActionCallback<?> callback, String message) {
        if (callback != null) {
            callback.onFailure(new OwtError(message));
        }
    }

    private void login(String tokenId) {
        emit("login", json("token", tokenId), result -> {
            JSONObject room = result.getJSONObject("room");
            a1 joined = new a1();
            joined.id = room.getString("id");
            JSONArray participants = room.getJSONArray("participants");
            for (int i = 0; i < participants.length(); i++) {
                d1 participant = participant(participants.getJSONObject(i));
                joined.participants.add(participant);
                if (participant.a.equals(result.getString("id"))) {
                    joined.self = participant;
                }
            }
            JSONArray streams = room.getJSONArray("streams");
            for (int i = 0; i < streams.length(); i++) {
                joined.streams.add(i1.from(streams.getJSONObject(i)));
            }
            info = joined;
            ActionCallback<a1> callback = joining;
            joining = null;
            callback.onSuccess(joined);
        }, this::ended);
    }

    /** The connection is over: a join under way fails; a joined conference tells its observers. */
    private void ended(String reason) {
        if (socket == null) {
            return;
        }
        x();
        ActionCallback<a1> callback = joining;
        joining = null;
        if (callback != null) {
            callback.onFailure(new OwtError(reason));
            return;
        }
        for (a observer : observers) {
            observer.b();
        }
    }

    private static d1 participant(JSONObject data) {
        d1 participant = new d1();
        participant.a = data.optString("id");
        participant.b = data.optString("role");
        participant.c = data.optString("user");
        participant.d = data.optBoolean("online");
        return participant;
    }

    private void onParticipant(JSONObject event) {
        if ("join".equals(event.optString("action"))) {
            d1 participant = participant(event.optJSONObject("data"));
            info.participants.add(participant);
            for (a observer : observers) {
                observer.F(participant);
            }
            return;
        }
        for (d1 participant : info.participants) {
            if (participant.a.equals(event.optString("id"))) {
                info.participants.remove(participant);
                participant.left();
            }
        }
    }

    private void onStream(JSONObject event) {
        String action = event.optString("action");
        JSONObject data = event.optJSONObject("data");
        if ("add".equals(action)) {
            i1 stream = i1.from(data);
            info.streams.add(stream);
            for (a observer : observers) {
                observer.k(stream);
            }
            return;
        }
        String id = data != null ? data.optString("id") : event.optString("id");
        for (i1 stream : info.streams) {
            if (!stream.l().equals(id)) {
                continue;
            }
            if ("update".equals(action)) {
                stream.read(data);
                stream.updated();
            } else {
                info.streams.remove(stream);
                stream.ended();
                for (l1 subscription : subscriptions) {
                    if (subscription.stream == stream) {
                        subscription.h();
                    }
                }
            }
        }
    }

    private void onText(JSONObject event) {
        for (a observer : observers) {
            observer.a0(event.optString("message"), event.optString("from"), event.optString("to"));
        }
    }
}
