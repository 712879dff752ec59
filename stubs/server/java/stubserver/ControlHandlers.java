// Replacement for the app's back-end servers, for tests and the start command: the VMS admin
// endpoints (/admin/...) that the meeting screen calls: host, raised hands, main speaker, waiting
// room and chat switches, password and length of a meeting, the nickname check, the meeting by
// id and its EMCU. A change is told to the meeting's room (RoomServer) as a system text UlinkConfInfo_Change.
package stubserver;

import static stubserver.StubServer.result;
import static stubserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/** The host is the terminal named by the meeting's hostMail; hands lists terminals, speaker a participant id. */
final class ControlHandlers {
    private ControlHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        // /admin/api/v2/control/{id}/setHost {hostUuid}, /{id}/setHander {handerUuid, active},
        // /{id}/setSpeaker {uuid, participantId, active}, /setConferenceConfigTemplate/{id}
        // {joinWaitingRoom and/or confTalkEnable}
        s.route("POST", "/admin/api/v2/control/*", r -> {
            String[] p = r.rest.split("/");
            if (p.length != 2) {
                return result(404, "not found: " + r.path, null);
            }
            boolean template = p[0].equals("setConferenceConfigTemplate");
            return change(s, r, template ? p[1] : p[0], template ? p[0] : p[1]);
        });
        // /admin/api/v2/conference/changePwd/{id} {pwd}
        s.route("POST", "/admin/api/v2/conference/changePwd/*", r -> change(s, r, r.rest, "changePwd"));
        // /admin/api/v2/conference/longer/{id} {time: minutes}
        s.route("POST", "/admin/api/v2/conference/longer/*", r -> change(s, r, r.rest, "longer"));
        // {nickName}: code 0 when the name can be shown
        s.route("POST", "/admin/noauth/checkNickName", r -> str(r.json(), "nickName").isBlank()
                ? result(VmsHandlers.FAIL, "昵称不能为空", null) : result(0, "success", null));
        // {confId, isp}: the EMCU that serves the meeting (ecm.model.EmcuInfo, here the password plain)
        s.route("POST", "/admin/api/v2/conference/getEmcuInfoByIsp", r -> {
            synchronized (st) {
                if (MeetingHandlers.conference(st, str(r.json(), "confId")) == null) {
                    return result(VmsHandlers.FAIL, "会议不存在", null);
                }
            }
            JsonObject emcu = st.seed.getAsJsonObject("ecm").getAsJsonObject("emcu").deepCopy();
            emcu.addProperty("domain", s.httpsBase());
            return result(0, "success", emcu);
        });
        // /admin/api/v2/conference/{id}: the meeting, with the caller's address as remoteIp (after
        // the routes under /admin/api/v2/conference/ that MeetingHandlers gives)
        s.route("GET", "/admin/api/v2/conference/*", r -> {
            synchronized (st) {
                JsonObject c = MeetingHandlers.conference(st, r.rest);
                if (c == null) {
                    return result(VmsHandlers.FAIL, "会议不存在", null);
                }
                JsonObject out = c.deepCopy();
                out.addProperty("remoteIp", r.remoteIp());
                return result(0, "success", out);
            }
        });
    }

    /** One change of a meeting, by its host or booker; a participant may also raise or lower its own hand. */
    private static Object change(StubServer s, StubServer.Request r, String confId, String what) {
        Store st = s.store;
        JsonObject me = st.sessionUser(r.header("Authorization"));
        if (me == null) {
            return VmsHandlers.gone();
        }
        JsonObject b = r.json();
        JsonObject changed;
        synchronized (st) {
            JsonObject c = MeetingHandlers.conference(st, confId);
            if (c == null) {
                return result(VmsHandlers.FAIL, "会议不存在", null);
            }
            boolean ownHand = what.equals("setHander") && owns(me, str(b, "handerUuid"));
            if (!ownHand && !str(c, "bookingUserId").equals(str(me, "id")) && !owns(me, str(c, "hostMail"))) {
                return result(VmsHandlers.FAIL, "无权操作该会议", null);
            }
            switch (what) {
                case "setHost" -> c.addProperty("hostMail", str(b, "hostUuid"));
                case "setHander" -> {
                    JsonArray hands = c.has("hands") ? c.getAsJsonArray("hands") : new JsonArray();
                    hands.remove(new JsonPrimitive(str(b, "handerUuid")));
                    if (b.get("active").getAsBoolean()) {
                        hands.add(str(b, "handerUuid"));
                    }
                    c.add("hands", hands);
                }
                case "setSpeaker" -> c.addProperty("speaker", b.get("active").getAsBoolean() ? str(b, "participantId") : "");
                case "setConferenceConfigTemplate" -> {
                    for (String key : new String[]{"joinWaitingRoom", "confTalkEnable"}) {
                        if (b.has(key)) {
                            c.addProperty(key, b.get(key).getAsBoolean());
                        }
                    }
                }
                case "changePwd" -> c.addProperty("pin", str(b, "pwd"));
                case "longer" -> c.addProperty("endTime", c.get("endTime").getAsLong() + b.get("time").getAsLong() * 60_000L);
                default -> {
                    return result(404, "not found: " + r.path, null);
                }
            }
            changed = c.deepCopy();
        }
        s.room.confChanged(str(changed, "confNum"), changed);
        return result(0, "success", null);
    }

    /** Whether the terminal of this name is one of the user's. */
    private static boolean owns(JsonObject user, String terminal) {
        for (JsonElement t : user.getAsJsonArray("terminals")) {
            if (str(t.getAsJsonObject(), "name").equals(terminal)) {
                return true;
            }
        }
        return false;
    }
}
