// Replacement for the app's back-end servers, for tests and the start command: the conference
// server's (EMCU) REST endpoints, on the same address: a room by name, login tokens, and the
// participants, streams and SIP calls of the rooms that RoomServer keeps. Each needs the EMCU
// account (Basic); a missing one is 401, what is not there 404, both with {"error"}.
package stubserver;

import static stubserver.Store.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.NoSuchElementException;

final class EmcuHandlers {
    private EmcuHandlers() {
    }

    static void register(StubServer s) {
        // /rooms/name:{name}: {_id, name}
        s.route("GET", "/rooms/*", r -> emcu(s, r, () -> {
            String id = r.rest.startsWith("name:") ? s.room.roomId(r.rest.substring("name:".length())) : null;
            if (id == null) {
                throw new NoSuchElementException("room not found");
            }
            JsonObject room = new JsonObject();
            room.addProperty("_id", id);
            room.addProperty("name", r.rest.substring("name:".length()));
            return room;
        }));
        // {role, room, user (JSON text), preference}: Base64 of {host, tokenId, room}, as text
        s.route("POST", "/tokens", r -> emcu(s, r, () -> {
            JsonObject b = r.json();
            JsonObject token = new JsonObject();
            token.addProperty("host", s.room.base());
            token.addProperty("tokenId", s.room.token(str(b, "room"), str(b, "role"), str(b, "user")));
            token.addProperty("room", str(b, "room"));
            return new StubServer.Raw(Base64.getEncoder().encode(token.toString().getBytes(StandardCharsets.UTF_8)), "text/plain");
        }));
        // /rooms/{r}/participants/{p}, [{op replace, path /user, value}]: the new participant;
        // /rooms/{r}/streams/{s}, [ops]: the new stream
        s.route("PATCH", "/rooms/*", r -> emcu(s, r, () -> {
            String[] p = path(r, "participants|streams");
            if (p[1].equals("streams")) {
                return s.room.patchStream(p[0], p[2], JsonParser.parseString(r.body).getAsJsonArray());
            }
            JsonObject participant = null;
            for (JsonElement e : JsonParser.parseString(r.body).getAsJsonArray()) {
                JsonObject op = e.getAsJsonObject();
                if (str(op, "op").equals("replace") && str(op, "path").equals("/user")) {
                    participant = s.room.setUser(p[0], p[2], str(op, "value"));
                }
            }
            return participant == null ? new StubServer.Reply(400, error("nothing to change")) : participant;
        }));
        // /rooms/{r}/participants/{p}: removes the participant
        s.route("DELETE", "/rooms/*", r -> emcu(s, r, () -> {
            String[] p = path(r, "participants");
            s.room.drop(p[0], p[2]);
            return new JsonObject();
        }));
        // /rooms/{r}/sipcalls: {id}
        s.route("POST", "/rooms/*", r -> emcu(s, r, () -> {
            String[] p = r.rest.split("/");
            if (p.length != 2 || !p[1].equals("sipcalls")) {
                throw new NoSuchElementException("not found: " + r.path);
            }
            JsonObject call = new JsonObject();
            call.addProperty("id", s.room.sipcall(p[0], r.json()));
            return call;
        }));
    }

    private interface Call {
        Object run() throws Exception;
    }

    private static Object emcu(StubServer s, StubServer.Request r, Call call) throws Exception {
        // the EMCU account, or the participant id of a call registrar in the cm room (a phone's
        // conference publisher sends that)
        if (!authorized(s.store, r.header("Authorization")) && !s.room.registered(r.header("Authorization"))) {
            return new StubServer.Reply(401, error("unauthorized"));
        }
        try {
            return call.run();
        } catch (NoSuchElementException e) {
            return new StubServer.Reply(404, error(e.getMessage()));
        }
    }

    /** {room, kind, id} of "{room}/{kind}/{id}", kind one of these. */
    private static String[] path(StubServer.Request r, String kinds) {
        String[] p = r.rest.split("/");
        if (p.length != 3 || !p[1].matches(kinds)) {
            throw new NoSuchElementException("not found: " + r.path);
        }
        return p;
    }

    /**
     * Base64 of user:password, the EMCU account, after "Basic " or alone (as the call registrar
     * sends the one kept from the registration); the app deciphers the password that registering
     * and joining hand it.
     */
    private static boolean authorized(Store st, String header) {
        if (header == null) {
            return false;
        }
        String[] account;
        try {
            account = new String(Base64.getDecoder().decode(header.replaceFirst("^Basic ", "")), StandardCharsets.UTF_8).split(":", 2);
        } catch (IllegalArgumentException e) {
            return false;
        }
        JsonObject emcu = st.seed.getAsJsonObject("ecm").getAsJsonObject("emcu");
        String password = str(emcu, "password");
        return account.length == 2 && account[0].equals(str(emcu, "userId"))
                && account[1].equals(password);
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }
}
