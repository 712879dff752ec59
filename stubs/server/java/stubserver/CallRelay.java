// Replacement for the app's back-end servers, for tests and the start command: the call switch of
// the ECM cm room, the participant "system" of RoomServer, our own small version, not the real
// product's. A terminal registers by joining the cm room with a user that names its call number
// ("uri") and sends "system" texts {"event":"call-event","data":OneCall}. The switch answers:
// - call {data {uri: number, media, params}}: a moment later the caller gets it back as calling
//   200 with the call (its called side of kind "unknow" when no terminal has that number), the
//   callee's terminal callin;
// - call_resp (180 ringing, 200 answered, 301 busy, 302 rejected): to the caller; 301 and 302 end
//   the call;
// - bye: the other side gets it, the sender byte_resp; the call ends;
// - message (the peer-to-peer signalling of the call): to the other side as it is;
// - dtmf {callid, data}: the digits are kept (and printed); ack is taken;
// - conference {callid of the call it is in, or none; data {uri: [numbers], media, params
//   {confName}}}: the conference room confName is opened on the conference server; the sender,
//   and the other side of its call, get conferenceing 200 with the call turned to that room (504
//   when no terminal has any of the numbers), and each number's terminal a callin from the room.
//   In such a call, bye ends only the sender's part (byte_resp); an invitee's answer (call_resp
//   200) is confirmed back to it (its phone joins the room itself), its ringing or decline stays
//   with the switch. When a bye or a decline leaves one side alone in it, that side gets bye.
// A terminal that leaves the room ends its calls: the other side gets byebypeerleave.
package stubserver;

import static stubserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Called by RoomServer under its lock. */
public final class CallRelay {
    private static final ScheduledExecutorService LATER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "call switch");
        t.setDaemon(true);
        return t;
    });
    private final RoomServer rooms;
    /** call id -> {room id, caller participant, callee participant} */
    private final Map<String, String[]> calls = new HashMap<>();
    /** call id of a conference call -> the conference room's name */
    private final Map<String, String> conferenceCalls = new HashMap<>();
    /** conference room's name -> its sides not gone (participant -> the call id it is in) */
    private final Map<String, Map<String, String>> conferenceSides = new HashMap<>();
    /** call id -> the DTMF digits sent in it */
    private final Map<String, StringBuilder> digits = new HashMap<>();

    CallRelay(RoomServer rooms) {
        this.rooms = rooms;
    }

    /** The DTMF digits the switch heard in this call, "" for none. */
    public static String dtmf(StubServer s, String callId) {
        synchronized (s.room) {
            StringBuilder d = s.room.calls.digits.get(callId);
            return d == null ? "" : d.toString();
        }
    }

    /** A text to "system" from a participant; what is not a call event is dropped. */
    void heard(String roomId, String from, String message) {
        JsonObject call;
        try {
            JsonObject event = JsonParser.parseString(message).getAsJsonObject();
            if (!str(event, "event").equals("call-event")) {
                return;
            }
            call = event.getAsJsonObject("data");
        } catch (RuntimeException e) {
            return;
        }
        String id = str(call, "callid");
        if (conferenceCalls.containsKey(id)) {
            if (str(call, "action").equals("bye")) {
                rooms.system(roomId, from, envelope(event("byte_resp", id, 200)));
                gone(roomId, conferenceCalls.get(id), from);
            } else if (str(call, "action").equals("call_resp") && ended(call)) {
                gone(roomId, conferenceCalls.get(id), from);
            } else if (str(call, "action").equals("call_resp") && call.has("code") && call.get("code").getAsInt() == 200) {
                // the conference takes the invitee's answer: it is told so, as a caller is
                rooms.system(roomId, from, envelope(call));
            }
            return;
        }
        String[] c = calls.get(id);
        String other = c == null ? null : from.equals(c[1]) ? c[2] : c[1];
        switch (str(call, "action")) {
            case "call":
                // answered a moment after it was taken, as a switch does once it has looked the
                // number up: the app counts its call under way once the request was acknowledged
                LATER.schedule(() -> {
                    synchronized (rooms) {
                        call(roomId, from, id, call);
                    }
                }, 300, TimeUnit.MILLISECONDS);
                break;
            case "call_resp":
                if (c != null) {
                    rooms.system(roomId, c[1], envelope(call));
                    if (ended(call)) {
                        calls.remove(id);
                    }
                }
                break;
            case "bye":
                if (c != null) {
                    calls.remove(id);
                    rooms.system(roomId, other, envelope(call));
                    rooms.system(roomId, from, envelope(event("byte_resp", id, 200)));
                }
                break;
            case "message":
                if (c != null) {
                    rooms.system(roomId, other, envelope(call));
                }
                break;
            case "conference":
                LATER.schedule(() -> {
                    synchronized (rooms) {
                        conference(roomId, from, id, call);
                    }
                }, 300, TimeUnit.MILLISECONDS);
                break;
            case "dtmf":
                digits.computeIfAbsent(id, k -> new StringBuilder()).append(str(call, "data"));
                System.out.println("DTMF " + str(call, "data") + " in call " + id);
                break;
            default:
                break;
        }
    }

    /** A side of a conference call is gone: when that leaves one side alone, its call ends (bye). */
    private void gone(String roomId, String name, String participant) {
        Map<String, String> sides = conferenceSides.getOrDefault(name, new HashMap<>());
        sides.remove(participant);
        if (sides.size() == 1) {
            Map.Entry<String, String> last = sides.entrySet().iterator().next();
            JsonObject bye = event("bye", last.getValue(), 200);
            bye.add("cmnode", cmnode(roomId));
            rooms.system(roomId, last.getKey(), envelope(bye));
            conferenceSides.remove(name);
        }
    }

    /** A participant left the room: its calls end, the other sides are told. */
    void left(String roomId, String participant) {
        conferenceSides.forEach((name, sides) -> sides.remove(participant));
        calls.entrySet().removeIf(e -> {
            String[] c = e.getValue();
            if (c[0].equals(roomId) && (c[1].equals(participant) || c[2].equals(participant))) {
                rooms.system(roomId, c[1].equals(participant) ? c[2] : c[1], envelope(event("byebypeerleave", e.getKey(), 200)));
                return true;
            }
            return false;
        });
    }

    private void call(String roomId, String from, String id, JsonObject asked) {
        JsonObject data = asked.has("data") && asked.get("data").isJsonObject() ? asked.getAsJsonObject("data") : new JsonObject();
        String number = data.has("uri") && data.get("uri").isJsonPrimitive() ? str(data, "uri") : "";
        String callee = null;
        for (Map.Entry<String, JsonObject> p : rooms.members(roomId).entrySet()) {
            if (!p.getKey().equals(from) && number.equals(str(user(p.getValue()), "uri"))) {
                callee = p.getKey();
            }
        }
        JsonObject c = callOf(roomId, id, side(roomId, from, null),
                callee == null ? side(roomId, null, number) : side(roomId, callee, null), data.get("media"));
        c.add("params", data.get("params"));
        c.addProperty("uri", number);
        JsonObject cmnode = c.getAsJsonObject("cmnode");
        JsonObject calling = asked.deepCopy();
        calling.addProperty("action", "calling");
        calling.addProperty("code", 200);
        calling.add("call", c);
        calling.add("cmnode", cmnode);
        rooms.system(roomId, from, envelope(calling));
        if (callee != null) {
            calls.put(id, new String[]{roomId, from, callee});
            JsonObject callin = event("callin", id, null);
            callin.add("call", c);
            callin.add("cmnode", cmnode);
            rooms.system(roomId, callee, envelope(callin));
        }
    }

    private void conference(String roomId, String from, String id, JsonObject request) {
        JsonObject data = request.has("data") && request.get("data").isJsonObject() ? request.getAsJsonObject("data") : new JsonObject();
        JsonElement params = data.get("params");
        String name = params != null && params.isJsonObject() ? str(params.getAsJsonObject(), "confName") : "";
        name = name.isEmpty() ? "conference-" + from : name;
        JsonArray numbers = data.has("uri") && data.get("uri").isJsonArray() ? data.getAsJsonArray("uri") : new JsonArray();
        List<String> asked = new ArrayList<>();
        numbers.forEach(n -> asked.add(n.getAsString()));
        List<String> invited = new ArrayList<>();
        for (Map.Entry<String, JsonObject> p : rooms.members(roomId).entrySet()) {
            if (!p.getKey().equals(from) && asked.contains(str(user(p.getValue()), "uri"))) {
                invited.add(p.getKey());
            }
        }
        String callId = id.isEmpty() ? Store.random(8) : id;
        JsonObject room = new JsonObject();
        JsonObject roomInfo = new JsonObject();
        roomInfo.addProperty("callURI", name);
        JsonArray infos = new JsonArray();
        infos.add(roomInfo);
        room.addProperty("kind", "room");
        room.add("info", infos);
        // the sender and the other side of its call go over to the room
        String[] was = invited.isEmpty() ? null : calls.remove(callId);
        Map<String, String> sides = invited.isEmpty() ? new HashMap<>() : conferenceSides.computeIfAbsent(name, k -> new HashMap<>());
        if (!invited.isEmpty()) {
            rooms.adHocRoom(name);
            conferenceCalls.put(callId, name);
        }
        for (String p : was == null ? new String[]{from} : new String[]{was[1], was[2]}) {
            sides.put(p, callId);
            JsonObject going = request.deepCopy();
            going.addProperty("action", "conferenceing");
            going.addProperty("callid", callId);
            going.addProperty("code", invited.isEmpty() ? 504 : 200);
            going.add("call", callOf(roomId, callId, side(roomId, p, null), room, data.get("media")));
            rooms.system(roomId, p, envelope(going));
        }
        for (String p : invited) {
            String inviteId = Store.random(8);
            conferenceCalls.put(inviteId, name);
            sides.put(p, inviteId);
            JsonObject callin = event("callin", inviteId, null);
            callin.add("call", callOf(roomId, inviteId, room, side(roomId, p, null), data.get("media")));
            rooms.system(roomId, p, envelope(callin));
        }
    }

    /** The call between two sides as the switch hands it out (OneCall.call), handled by this room's "system". */
    private static JsonObject callOf(String roomId, String id, JsonObject caller, JsonObject called, JsonElement media) {
        JsonObject c = new JsonObject();
        c.addProperty("callid", id);
        c.add("caller", caller);
        c.add("called", called);
        c.add("media", media);
        c.addProperty("bridge", false);
        c.addProperty("calltime", System.currentTimeMillis());
        c.add("cmnode", cmnode(roomId));
        return c;
    }

    /** The node that handles a call: this room's "system". */
    private static JsonObject cmnode(String roomId) {
        JsonObject cmnode = new JsonObject();
        cmnode.addProperty("id", roomId);
        cmnode.addProperty("name", "system");
        return cmnode;
    }

    /** A call_resp that ends the call: busy (301) or declined (302). */
    private static boolean ended(JsonObject callResp) {
        return callResp.has("code") && (callResp.get("code").getAsInt() == 301 || callResp.get("code").getAsInt() == 302);
    }

    /** A call side: a terminal {kind ulink, info [{id, role, userInfo {name, uri}}]}, or a number nobody has. */
    private JsonObject side(String roomId, String participant, String number) {
        JsonObject info = new JsonObject();
        JsonObject side = new JsonObject();
        if (participant == null) {
            info.addProperty("callURI", number);
            side.addProperty("kind", "unknow");
        } else {
            JsonObject user = user(rooms.members(roomId).get(participant));
            JsonObject userInfo = new JsonObject();
            userInfo.addProperty("name", str(user, "name"));
            userInfo.addProperty("uri", str(user, "uri"));
            info.addProperty("id", participant);
            info.addProperty("role", "member");
            info.add("userInfo", userInfo);
            side.addProperty("kind", "ulink");
        }
        JsonArray infos = new JsonArray();
        infos.add(info);
        side.add("info", infos);
        return side;
    }

    private static JsonObject user(JsonObject participant) {
        try {
            JsonElement u = JsonParser.parseString(str(participant, "user"));
            return u.isJsonObject() ? u.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static JsonObject event(String action, String callId, Integer code) {
        JsonObject o = new JsonObject();
        o.addProperty("action", action);
        o.addProperty("callid", callId);
        if (code != null) {
            o.addProperty("code", code);
        }
        return o;
    }

    private static String envelope(JsonObject call) {
        JsonObject o = new JsonObject();
        o.addProperty("event", "call-event");
        o.add("data", call);
        return o.toString();
    }
}
