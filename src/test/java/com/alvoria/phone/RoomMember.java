package com.alvoria.phone;

import com.alvoria.phone.launch.Phone;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A second terminal in a meeting, played by a test through the servers' own protocols: a token
 * from the EMCU REST, the room server's socket.io login and texts; its phone's ECM connection.
 */
final class RoomMember {
    private static final OkHttpClient HTTP = new OkHttpClient();
    private final Phone phone;
    private Socket socket;
    private String room;
    /** Its participant id, once in. */
    volatile String id;
    /** What the room server sent it, and its login answer: "EVENT DATA". */
    final List<String> heard = new CopyOnWriteArrayList<>();

    RoomMember(Phone phone) {
        this.phone = phone;
    }

    /** Asks the EMCU REST for a token to the room of this meeting number and logs in to the room server as this user. */
    void join(String number, JSONObject user) throws Exception {
        room = new JSONObject(emcu("GET", "/rooms/name:" + number, null)).getString("_id");
        String token = emcu("POST", "/tokens", new JSONObject().put("role", "presenter").put("room", room).put("user", user.toString()).toString());
        JSONObject ticket = new JSONObject(new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8));
        IO.Options o = new IO.Options();
        o.forceNew = true;
        socket = IO.socket(ticket.getString("host"), o);
        for (String event : new String[]{"participant", "stream", "text"}) {
            socket.on(event, args -> heard.add(event + " " + args[0]));
        }
        socket.on(Socket.EVENT_CONNECT, args -> socket.emit("login", new JSONObject(Map.of("token", ticket.optString("tokenId"))),
                (Ack) a -> {
                    heard.add("login " + a[0]);
                    id = ((JSONObject) a[0]).optString("id");
                }));
        socket.connect();
        if (!phone.waitUntil(() -> id != null)) {
            throw new AssertionError("not logged in to the room");
        }
    }

    /** Replaces its user on the EMCU REST (as a participant leaving the waiting room does). */
    void setUser(JSONObject user) throws Exception {
        JSONObject op = new JSONObject().put("op", "replace").put("path", "/user").put("value", user.toString());
        emcu("PATCH", "/rooms/" + room + "/participants/" + id, new JSONArray().put(op).toString());
    }

    /** A text to a participant or "all" (everyone else). */
    void says(String to, String message) {
        socket.emit("text", new JSONObject(Map.of("to", to, "message", message)), (Ack) a -> { });
    }

    /** Whether it was sent an event of this kind whose JSON has all these parts (JSON texts within it read unescaped). */
    boolean heard(String event, String... parts) throws InterruptedException {
        return phone.waitUntil(() -> heard.stream().anyMatch(h -> h.startsWith(event + " ") && Arrays.stream(parts).allMatch(h.replace("\\", "")::contains)));
    }

    /** The id of a participant it was told joined, whose JSON has this part. */
    String joined(String part) throws Exception {
        heard("participant", "\"action\":\"join\"", part);
        for (String h : heard) {
            if (h.startsWith("participant ") && h.contains("\"action\":\"join\"") && h.replace("\\", "").contains(part)) {
                return new JSONObject(h.substring("participant ".length())).getJSONObject("data").getString("id");
            }
        }
        throw new AssertionError(heard.toString());
    }

    void leave() {
        if (socket != null) {
            socket.disconnect();
        }
    }

    private String emcu(String method, String path, String body) throws Exception {
        Request request = new Request.Builder().url(phone.server.httpBase() + path)
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("emcu-admin:emcu-secret".getBytes(StandardCharsets.UTF_8)))
                .method(method, body == null ? null : RequestBody.create(body, MediaType.get("application/json")))
                .build();
        try (Response response = HTTP.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new AssertionError(method + " " + path + ": " + response.code());
            }
            return response.body().string();
        }
    }

    /** A phone's connection to the ECM signalling server, as its presence service makes it once registered. */
    static Socket ecm(Phone phone, String terminal, String login) throws Exception {
        IO.Options o = new IO.Options();
        o.query = "terminalName=" + terminal + "&token=" + phone.server.signalToken(terminal, login);
        o.forceNew = true;
        o.transports = new String[]{"websocket"};
        Socket s = IO.socket(phone.server.signalBase(), o);
        s.connect();
        return s;
    }
}
