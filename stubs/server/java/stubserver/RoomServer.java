// Replacement for the app's back-end servers, for tests and the start command: the conference
// server's (EMCU) room signalling, our own small protocol over socket.io (netty-socketio), not the
// real product's. A client gets a token by POST /tokens (EmcuHandlers), connects and emits "login"
// {token}; each emit carries one JSON object and is acked with the result or {"error"}: login ->
// {id, room {id, participants, streams}}; publish {source, audio, video, attributes} -> {id};
// unpublish {id}; stream-control {id, track, status}; subscribe {stream} -> {id}; unsubscribe {id};
// text {to: participant id or "all", message}; logout. The server sends "participant" {action
// join, data P | leave, id}, "stream" {action add|update, data S | remove, id}, "text" {from, to,
// message} ("system" for the server's own) and "drop" (removed through REST). No media flows.
// A text to "system" goes to the call switch of the cm room (CallRelay).
package stubserver;

import static stubserver.Store.str;

import com.corundumstudio.socketio.SocketIOClient;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Rooms live in memory: one for each conference's number and one for the ECM cm name, made when
 * first looked up, each with its mixed stream "ROOMID-common". A token is good for one login.
 */
final class RoomServer {
    private static final ObjectMapper JACKSON = new ObjectMapper();
    /** What every stream offers to subscribers. */
    private static final String MEDIA = "{\"resolutions\":[{\"width\":1280,\"height\":720},{\"width\":640,\"height\":360}],"
            + "\"frameRates\":[15,30],\"bitrates\":[1.0,0.5]}";
    private final StubServer stub;
    /** the participant "system": the call switch of the cm room */
    final CallRelay calls = new CallRelay(this);
    /** room id -> room */
    private final Map<String, Room> rooms = new HashMap<>();
    /** token id -> {room id, role, user} */
    private final Map<String, String[]> tokens = new HashMap<>();
    /** names of the conferences the call switch opened */
    private final java.util.Set<String> adHoc = new java.util.HashSet<>();
    private LoopbackSocketIo server;
    private int port;

    private static final class Room {
        final String id;
        final String name;
        /** participant id -> P, and its connection */
        final Map<String, JsonObject> participants = new LinkedHashMap<>();
        final Map<String, SocketIOClient> clients = new HashMap<>();
        /** stream id -> S */
        final Map<String, JsonObject> streams = new LinkedHashMap<>();
        /** subscription id -> stream id */
        final Map<String, String> subscriptions = new HashMap<>();
        /** sip call id -> the call as asked */
        final Map<String, JsonObject> sipcalls = new HashMap<>();

        Room(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private interface Op {
        JsonObject run(SocketIOClient client, JsonObject m);
    }

    RoomServer(StubServer stub) {
        this.stub = stub;
    }

    synchronized void start() {
        server = new LoopbackSocketIo();
        server.addDisconnectListener(this::disconnected);
        on("login", this::login);
        on("publish", this::publish);
        on("unpublish", (client, m) -> {
            Room room = roomOf(client);
            ownStream(room, client, str(m, "id"));
            removeStream(room, str(m, "id"));
            return new JsonObject();
        });
        on("stream-control", (client, m) -> {
            Room room = roomOf(client);
            JsonObject s = ownStream(room, client, str(m, "id"));
            if (!str(m, "track").matches("audio|video")) {
                throw new NoSuchElementException("no such track: " + str(m, "track"));
            }
            s.addProperty(str(m, "track"), str(m, "status"));
            send(room, null, "stream", action("update", "data", s));
            return new JsonObject();
        });
        on("subscribe", (client, m) -> {
            Room room = roomOf(client);
            stream(room, str(m, "stream"));
            String id = Store.random(8);
            room.subscriptions.put(id, str(m, "stream"));
            return idOf(id);
        });
        on("unsubscribe", (client, m) -> {
            roomOf(client).subscriptions.remove(str(m, "id"));
            return new JsonObject();
        });
        on("text", this::text);
        on("logout", (client, m) -> {
            remove(roomOf(client), client.get("participant"));
            return new JsonObject();
        });
        port = server.open();
    }

    /** Not under the lock: the disconnects that stopping brings take it. */
    void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** The host a token names. */
    String base() {
        return "http://127.0.0.1:" + port;
    }

    /** Each emit carries one JSON object and is acked with the result, or {"error"} when it fails. */
    private void on(String event, Op op) {
        server.addEventListener(event, Map.class, (client, data, ack) -> {
            // under the lock, so that the answer reaches the client before any event sent after it
            synchronized (this) {
                JsonObject out;
                try {
                    out = op.run(client, data == null ? new JsonObject() : StubServer.GSON.toJsonTree(data).getAsJsonObject());
                } catch (NoSuchElementException e) {
                    out = new JsonObject();
                    out.addProperty("error", e.getMessage());
                }
                ack.sendAckData(plain(out));
                if (event.equals("login") && !out.has("error")) {
                    welcome(client);
                }
            }
        });
    }

    /** One who has joined is told the conference as it stands (host, chat, waiting room), as after a change. */
    private synchronized void welcome(SocketIOClient client) {
        Room room = rooms.get((String) client.get("room"));
        JsonObject conference = null;
        synchronized (stub.store) {
            for (JsonElement e : stub.store.seed.getAsJsonArray("conferences")) {
                if (room.name.equals(str(e.getAsJsonObject(), "confNum"))) {
                    conference = e.getAsJsonObject().deepCopy();
                }
            }
        }
        String participant = client.get("participant");
        if (conference != null && room.clients.containsKey(participant)) {
            tell(room, "system", participant, changed(conference));
            if (str(conference, "all_conference_type").equals("11")) {
                // a Huawei conference runs on its own SIP MCU: the EMCU calls it for the joiner,
                // whose screen shows the call's stream (relatedCall names the call)
                JsonObject s = newStream(Store.random(8), "forward", "sip-" + participant, "mic", true, true);
                room.streams.put(str(s, "id"), s);
                send(room, null, "stream", action("add", "data", s));
                JsonObject related = new JsonObject();
                related.addProperty("event", "relatedCall");
                related.add("info", StubServer.GSON.toJsonTree(Map.of("from", participant, "to", "sip-" + participant)));
                tell(room, "system", participant, related.toString());
            }
        }
    }

    private JsonObject login(SocketIOClient client, JsonObject m) {
        String[] t = tokens.remove(str(m, "token"));
        if (t == null || !rooms.containsKey(t[0])) {
            throw new NoSuchElementException("invalid token");
        }
        Room room = rooms.get(t[0]);
        JsonObject p = new JsonObject();
        p.addProperty("id", Store.random(8));
        p.addProperty("role", t[1]);
        p.addProperty("user", t[2]);
        p.addProperty("online", true);
        send(room, null, "participant", action("join", "data", p));
        room.participants.put(str(p, "id"), p);
        room.clients.put(str(p, "id"), client);
        client.set("room", room.id);
        client.set("participant", str(p, "id"));
        JsonObject info = new JsonObject();
        info.addProperty("id", room.id);
        info.add("participants", array(room.participants));
        info.add("streams", array(room.streams));
        JsonObject out = idOf(str(p, "id"));
        out.add("room", info);
        return out;
    }

    private JsonObject publish(SocketIOClient client, JsonObject m) {
        Room room = roomOf(client);
        JsonObject s = newStream(Store.random(8), "forward", client.get("participant"), str(m, "source"),
                m.has("audio") && m.get("audio").getAsBoolean(), m.has("video") && m.get("video").getAsBoolean());
        if (m.has("attributes") && m.get("attributes").isJsonObject()) {
            s.add("attributes", m.get("attributes"));
        }
        room.streams.put(str(s, "id"), s);
        send(room, null, "stream", action("add", "data", s));
        return idOf(str(s, "id"));
    }

    private JsonObject text(SocketIOClient client, JsonObject m) {
        Room room = roomOf(client);
        String to = str(m, "to");
        if (to.equals("system")) {
            calls.heard(room.id, client.get("participant"), str(m, "message"));
            return new JsonObject();
        }
        if (!to.equals("all") && !room.clients.containsKey(to)) {
            throw new NoSuchElementException("no such participant: " + to);
        }
        tell(room, client.get("participant"), to, str(m, "message"));
        return new JsonObject();
    }

    private synchronized void disconnected(SocketIOClient client) {
        Room room = rooms.get((String) client.get("room"));
        String id = client.get("participant");
        if (room != null && room.clients.get(id) == client) {
            remove(room, id);
        }
    }

    // ----- what the EMCU REST endpoints do (EmcuHandlers) -----

    /** Whether this is the participant id of a terminal in the ECM cm room (a call registrar). */
    synchronized boolean registered(String participantId) {
        Room cm = rooms.get("room-" + str(stub.store.seed.getAsJsonObject("ecm"), "cmName"));
        return cm != null && participantId != null && cm.participants.containsKey(participantId);
    }

    /** A conference the call switch opened: a room of this name may be looked up. */
    synchronized void adHocRoom(String name) {
        adHoc.add(name);
    }

    /** The room of this name: a conference's number, the ECM cm name or a conference the call switch opened; null for none. */
    synchronized String roomId(String name) {
        String id = "room-" + name;
        if (!rooms.containsKey(id)) {
            boolean known = name.equals(str(stub.store.seed.getAsJsonObject("ecm"), "cmName")) || adHoc.contains(name);
            synchronized (stub.store) {
                for (JsonElement e : stub.store.seed.getAsJsonArray("conferences")) {
                    known |= name.equals(str(e.getAsJsonObject(), "confNum"));
                }
            }
            if (!known) {
                return null;
            }
            Room room = new Room(id, name);
            room.streams.put(id + "-common", newStream(id + "-common", "mixed", "", "mixed", true, true));
            room.streams.get(id + "-common").addProperty("label", "common");
            rooms.put(id, room);
        }
        return id;
    }

    /** A token for one login to the room; the user is the JSON text the participant shows. */
    synchronized String token(String roomId, String role, String user) {
        room(roomId);
        String id = Store.random(16);
        tokens.put(id, new String[]{roomId, role, user});
        return id;
    }

    /** Replaces a participant's user; everyone is told by a system text. */
    synchronized JsonObject setUser(String roomId, String participantId, String user) {
        Room room = room(roomId);
        JsonObject p = room.participants.get(participantId);
        if (p == null) {
            throw new NoSuchElementException("participant not found");
        }
        p.addProperty("user", user);
        JsonObject data = new JsonObject();
        data.addProperty("id", participantId);
        data.addProperty("user", user);
        JsonObject event = new JsonObject();
        event.addProperty("event", "update participant");
        event.add("data", data);
        tell(room, "system", "all", event.toString());
        return p.deepCopy();
    }

    /**
     * Media status replaces (everyone gets the update), labels, and view changes (accepted as they
     * are); a label for no stream of the room (one waiting has published none) labels nothing.
     */
    synchronized JsonObject patchStream(String roomId, String streamId, JsonArray ops) {
        Room room = room(roomId);
        JsonObject s = stream(room, streamId);
        boolean changed = false;
        for (JsonElement e : ops) {
            JsonObject op = e.getAsJsonObject();
            if (str(op, "op").equals("replace") && str(op, "path").matches("/media/(audio|video)/status")) {
                s.addProperty(str(op, "path").split("/")[2], str(op, "value"));
                changed = true;
            } else if (str(op, "op").equals("setStreamLabel")) {
                room.streams.getOrDefault(str(op, "stream"), new JsonObject()).addProperty("label", str(op, "value"));
            }
        }
        if (changed) {
            send(room, null, "stream", action("update", "data", s));
        }
        return s.deepCopy();
    }

    /** Removes a participant: it gets "drop", the others its streams' removal and its leave. */
    synchronized void drop(String roomId, String participantId) {
        Room room = room(roomId);
        SocketIOClient c = room.clients.get(participantId);
        if (c == null) {
            throw new NoSuchElementException("participant not found");
        }
        c.sendEvent("drop", Map.of());
        remove(room, participantId);
    }

    /** A SIP call asked of the room: kept, not dialled. */
    synchronized String sipcall(String roomId, JsonObject call) {
        String id = Store.random(8);
        room(roomId).sipcalls.put(id, call);
        return id;
    }

    /** The conference changed: the participants in its room get a system text UlinkConfInfo_Change. */
    synchronized void confChanged(String confNum, JsonObject conference) {
        Room room = rooms.get("room-" + confNum);
        if (room != null) {
            tell(room, "system", "all", changed(conference));
        }
    }

    private static String changed(JsonObject conference) {
        JsonObject event = new JsonObject();
        event.addProperty("event", "UlinkConfInfo_Change");
        event.addProperty("data", conference.toString());
        return event.toString();
    }

    // ----- helpers, called under the lock -----

    private Room room(String roomId) {
        Room room = rooms.get(roomId);
        if (room == null) {
            throw new NoSuchElementException("room not found");
        }
        return room;
    }

    private Room roomOf(SocketIOClient client) {
        Room room = rooms.get((String) client.get("room"));
        if (room == null || !room.participants.containsKey((String) client.get("participant"))) {
            throw new NoSuchElementException("not logged in");
        }
        return room;
    }

    private static JsonObject stream(Room room, String id) {
        JsonObject s = room.streams.get(id);
        if (s == null) {
            throw new NoSuchElementException("stream not found");
        }
        return s;
    }

    private static JsonObject ownStream(Room room, SocketIOClient client, String id) {
        JsonObject s = stream(room, id);
        if (!str(s, "owner").equals(client.get("participant"))) {
            throw new NoSuchElementException("not a publication of this participant");
        }
        return s;
    }

    private static JsonObject newStream(String id, String type, String owner, String source, boolean audio, boolean video) {
        JsonObject s = JsonParser.parseString(MEDIA).getAsJsonObject();
        s.addProperty("id", id);
        s.addProperty("type", type);
        s.addProperty("owner", owner);
        s.addProperty("label", "");
        s.addProperty("source", source);
        s.add("attributes", new JsonObject());
        s.addProperty("audio", audio ? "active" : "inactive");
        s.addProperty("video", video ? "active" : "inactive");
        return s;
    }

    /** Its owner's stream goes; everyone is told. */
    private void removeStream(Room room, String id) {
        room.streams.remove(id);
        room.subscriptions.values().removeIf(id::equals);
        send(room, null, "stream", action("remove", "id", id));
    }

    /** The participant and its streams go; the others are told. */
    private void remove(Room room, String participantId) {
        room.participants.remove(participantId);
        room.clients.remove(participantId);
        for (JsonObject s : new ArrayList<>(room.streams.values())) {
            if (str(s, "owner").equals(participantId) || str(s, "owner").equals("sip-" + participantId)) {
                removeStream(room, str(s, "id"));
            }
        }
        send(room, null, "participant", action("leave", "id", participantId));
        calls.left(room.id, participantId);
    }

    /** For the call switch: the participants of a room (id -> P), and a system text to one of them. */
    Map<String, JsonObject> members(String roomId) {
        return room(roomId).participants;
    }

    void system(String roomId, String to, String message) {
        if (room(roomId).clients.containsKey(to)) {
            tell(room(roomId), "system", to, message);
        }
    }

    /** A "text" to one participant, or to all but the sender. */
    private void tell(Room room, String from, String to, String message) {
        JsonObject t = new JsonObject();
        t.addProperty("from", from);
        t.addProperty("to", to);
        t.addProperty("message", message);
        if (to.equals("all")) {
            send(room, from, "text", t);
        } else {
            room.clients.get(to).sendEvent("text", plain(t));
        }
    }

    /** To every participant of the room but one (null: all). */
    private void send(Room room, String except, String event, JsonObject data) {
        Object out = plain(data);
        room.clients.forEach((id, c) -> {
            if (!id.equals(except)) {
                c.sendEvent(event, out);
            }
        });
    }

    private static JsonObject action(String action, String key, Object value) {
        JsonObject o = new JsonObject();
        o.addProperty("action", action);
        o.add(key, StubServer.GSON.toJsonTree(value));
        return o;
    }

    private static JsonObject idOf(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    private static JsonArray array(Map<String, JsonObject> values) {
        JsonArray a = new JsonArray();
        values.values().forEach(a::add);
        return a;
    }

    /** The object as the socket.io side writes it (a map, so the client reads a JSON object). */
    private static Object plain(JsonObject o) {
        try {
            return JACKSON.readValue(o.toString(), Map.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
