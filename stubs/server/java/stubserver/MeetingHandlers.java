// Replacement for the app's back-end servers, for tests and the start command: the VMS admin
// endpoints (/admin/...) of meetings: book, read, change, start, cancel; invite text; templates and
// setting options; the tenant; rooms with their bookings; participants handed over by token.
package stubserver;

import static stubserver.StubServer.result;
import static stubserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/** Meetings live in the seed's "conferences"; status 0 booked, 1 started, 2 cancelled, 10 ended. */
final class MeetingHandlers {
    /** A room is booked for another meeting in that time (the reply lists the meetings). */
    static final int ROOM_BUSY = 2002;

    private MeetingHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        // {baseInfo: {id (to change one), description, startTime, endTime, startNow, pin, live, record,
        // confType, all_conference_type, tenant_id, parametersConfig, fkTemplateConfig}, participants:
        // [{ptId, ptType (1 user, 0 room), name}]}: books a meeting (data {id}) or changes a booked one
        s.route("POST", "/admin/api/v2/conference", r -> {
            JsonObject me = st.sessionUser(r.header("Authorization"));
            return me == null ? VmsHandlers.gone() : told(s, save(st, me, r.json(), r.header("Host")));
        });
        // {id: [ids]}: the booker cancels a booked meeting or ends a started one
        s.route("DELETE", "/admin/api/v2/conference", r -> {
            JsonObject me = st.sessionUser(r.header("Authorization"));
            if (me == null) {
                return VmsHandlers.gone();
            }
            synchronized (st) {
                List<JsonObject> found = new ArrayList<>();
                for (JsonElement id : r.json().getAsJsonArray("id")) {
                    JsonObject c = conference(st, id.getAsString());
                    if (c == null || !str(c, "bookingUserId").equals(str(me, "id"))) {
                        return result(VmsHandlers.FAIL, "无权操作该会议", null);
                    }
                    found.add(c);
                }
                for (JsonObject c : found) {
                    int status = c.get("status").getAsInt();
                    if (status == 1) {
                        c.addProperty("status", 10);
                        c.addProperty("realEndTime", System.currentTimeMillis());
                    } else if (status == 0) {
                        c.addProperty("status", 2);
                    }
                }
            }
            return result(0, "success", null);
        });
        // /admin/api/v2/conference/getConferenceInfo/{id}: the meeting (ecm.model.ConfInfo)
        s.route("GET", "/admin/api/v2/conference/getConferenceInfo/*", r -> {
            JsonObject me = st.sessionUser(r.header("Authorization"));
            synchronized (st) {
                JsonObject c = conference(st, r.rest);
                // a meeting that needs no login is open to one without a session (a guest, a link followed)
                if (me == null && c != null && ("true".equals(str(c, "needLogin")) || "true".equals(str(c, "designatedParticipants")))) {
                    return VmsHandlers.gone();
                }
                return c == null ? result(VmsHandlers.FAIL, "会议不存在", null) : result(0, "success", c.deepCopy());
            }
        });
        // /admin/api/v2/conference/checkPwd/{id}/{md5 of the password}: code 0 when it is the meeting's password
        s.route("GET", "/admin/api/v2/conference/checkPwd/*", r -> {
            String[] part = r.rest.split("/");
            synchronized (st) {
                JsonObject c = conference(st, part[0]);
                if (c == null) {
                    return result(VmsHandlers.FAIL, "会议不存在", null);
                }
                return part.length > 1 && part[1].equalsIgnoreCase(MeHandlers.md5(str(c, "pin"))) ? result(0, "success", null) : result(VmsHandlers.FAIL, "会议密码错误", null);
            }
        });
        // /admin/conf/getPeriodicConf/{periodicId}/1: the meetings of that series
        s.route("GET", "/admin/conf/getPeriodicConf/*", r -> {
            String periodicId = r.rest.split("/")[0];
            JsonArray list = new JsonArray();
            synchronized (st) {
                for (JsonElement e : st.seed.getAsJsonArray("conferences")) {
                    if (periodicId.equals(str(e.getAsJsonObject(), "periodicId"))) {
                        list.add(e.deepCopy());
                    }
                }
            }
            return result(0, "success", list);
        });
        // {page, rows, id}: {conferences: [that meeting]}
        s.route("POST", "/admin/api/v2/conference/getConferenceInfo", r -> {
            if (st.sessionUser(r.header("Authorization")) == null) {
                return VmsHandlers.gone();
            }
            JsonObject data = new JsonObject();
            JsonArray list = new JsonArray();
            synchronized (st) {
                JsonObject c = conference(st, str(r.json(), "id"));
                if (c != null) {
                    list.add(c.deepCopy());
                }
            }
            data.add("conferences", list);
            return list.isEmpty() ? result(VmsHandlers.FAIL, "会议不存在", data) : result(0, "success", data);
        });
        // /admin/api/v2/conference/setConferenceInfo/{id}: {baseInfo, participants} as a booking
        // sends, {password} or {endTime}: changes a booked or started meeting (told to its room)
        s.route("POST", "/admin/api/v2/conference/setConferenceInfo/*", r -> {
            JsonObject me = st.sessionUser(r.header("Authorization"));
            if (me == null) {
                return VmsHandlers.gone();
            }
            JsonObject b = r.json();
            if (b.has("baseInfo")) {
                b.getAsJsonObject("baseInfo").addProperty("id", r.rest);
                return told(s, save(st, me, b, r.header("Host")));
            }
            JsonObject changed;
            synchronized (st) {
                JsonObject c = conference(st, r.rest);
                if (c == null || !str(c, "bookingUserId").equals(str(me, "id"))) {
                    return result(VmsHandlers.FAIL, "无权操作该会议", null);
                }
                if (b.has("password")) {
                    c.addProperty("pin", str(b, "password"));
                }
                if (b.has("endTime")) {
                    c.addProperty("endTime", b.get("endTime").getAsLong());
                }
                changed = c.deepCopy();
            }
            s.room.confChanged(str(changed, "confNum"), changed);
            return result(0, "success", null);
        });
        // /admin/api/v2/conference/listConfparamitemsType/{type code}: the setting options of that type
        s.route("GET", "/admin/api/v2/conference/listConfparamitemsType/*", r -> {
            if (st.sessionUser(r.header("Authorization")) == null) {
                return VmsHandlers.gone();
            }
            JsonObject items = st.seed.getAsJsonObject("confParamItems");
            return result(0, "success", items.has(r.rest) ? items.get(r.rest) : new JsonArray());
        });
        // /admin/api/v2/associated/getConfParamByType/{type code}: the tenant's templates of that type
        s.route("GET", "/admin/api/v2/associated/getConfParamByType/*", r -> {
            JsonObject me = st.sessionUser(r.header("Authorization"));
            if (me == null) {
                return VmsHandlers.gone();
            }
            JsonArray out = new JsonArray();
            for (JsonElement e : st.seed.getAsJsonArray("confTemplates")) {
                JsonObject t = e.getAsJsonObject();
                if (str(t, "typecode").equals(r.rest) && str(t, "tenantId").equals(str(me, "tenantId"))) {
                    out.add(t);
                }
            }
            return result(0, "success", out);
        });
        // /admin/api/v2/associated/getTenant/{id}: the tenant (api.model.Tenant)
        s.route("GET", "/admin/api/v2/associated/getTenant/*", r -> {
            if (st.sessionUser(r.header("Authorization")) == null) {
                return VmsHandlers.gone();
            }
            for (JsonElement e : st.seed.getAsJsonArray("tenants")) {
                if (r.rest.equals(str(e.getAsJsonObject(), "id"))) {
                    return result(0, "success", e);
                }
            }
            return result(VmsHandlers.FAIL, "租户不存在", null);
        });
        // /admin/api/v2/control/getConfInvite/{id}: the invitation (ConfInviteModel); helpContent
        // keeps ${confNum} for the app to fill in
        s.route("GET", "/admin/api/v2/control/getConfInvite/*", r -> {
            synchronized (st) {
                JsonObject c = conference(st, r.rest);
                if (c == null) {
                    return result(VmsHandlers.FAIL, "会议不存在", null);
                }
                JsonObject invite = new JsonObject();
                invite.addProperty("confId", str(c, "id"));
                invite.addProperty("confName", str(c, "description"));
                invite.addProperty("confNumber", str(c, "confNum"));
                invite.addProperty("confPassword", str(c, "pin"));
                invite.addProperty("joinUrl", str(c, "emeeing_joinurl"));
                invite.addProperty("status", c.get("status").getAsInt());
                invite.add("participants", c.get("participants"));
                invite.addProperty("helpContent", str(st.seed, "inviteHelp"));
                return result(0, "success", invite);
            }
        });
        // /admin/api/v2/control/{id}/startNow: the booker starts a booked meeting (after
        // getConfInvite, whose prefix this one also covers)
        s.route("GET", "/admin/api/v2/control/*", r -> {
            JsonObject me = st.sessionUser(r.header("Authorization"));
            if (me == null) {
                return VmsHandlers.gone();
            }
            if (!r.rest.endsWith("/startNow")) {
                return result(404, "not found: " + r.path, null);
            }
            synchronized (st) {
                JsonObject c = conference(st, r.rest.substring(0, r.rest.length() - "/startNow".length()));
                if (c == null || !str(c, "bookingUserId").equals(str(me, "id"))) {
                    return result(VmsHandlers.FAIL, "无权操作该会议", null);
                }
                if (c.get("status").getAsInt() != 0) {
                    return result(VmsHandlers.FAIL, "会议不是待开始状态", null);
                }
                // it starts now and keeps its booked length
                long now = System.currentTimeMillis();
                c.addProperty("endTime", now + c.get("endTime").getAsLong() - c.get("startTime").getAsLong());
                c.addProperty("startTime", now);
                c.addProperty("status", 1);
                c.addProperty("realStartTime", now);
            }
            // its subscribers are told it began, as at its booked start
            s.signal.begin(r.rest.substring(0, r.rest.length() - "/startNow".length()));
            return result(0, "success", null);
        });
        // {name, page, rows, orgId, startTime, endTime}: one page {rows, total} of the tenant's rooms
        // of that organisation (all for an empty one) whose name holds the name; each room's
        // busyInfo lists the meetings that hold it in that time
        s.route("POST", "/admin/api/v2/associated/getRoom", r -> {
            JsonObject me = st.sessionUser(r.header("Authorization"));
            if (me == null) {
                return VmsHandlers.gone();
            }
            JsonObject b = r.json();
            String orgId = str(b, "orgId");
            String name = str(b, "name");
            List<JsonObject> found = new ArrayList<>();
            synchronized (st) {
                for (JsonElement e : st.seed.getAsJsonArray("rooms")) {
                    JsonObject room = e.getAsJsonObject();
                    if (str(room, "tenantId").equals(str(me, "tenantId")) && (orgId.isEmpty() || orgId.equals(str(room, "orgId")))
                            && str(room, "name").contains(name)) {
                        JsonObject out = room.deepCopy();
                        out.add("busyInfo", busyInfo(st, str(room, "id"), b.get("startTime").getAsLong(), b.get("endTime").getAsLong(), ""));
                        found.add(out);
                    }
                }
            }
            int rows = b.get("rows").getAsInt();
            JsonArray page = new JsonArray();
            for (int i = (b.get("page").getAsInt() - 1) * rows; i >= 0 && i < found.size() && page.size() < rows; i++) {
                page.add(found.get(i));
            }
            JsonObject data = new JsonObject();
            data.add("rows", page);
            data.addProperty("total", found.size());
            return result(0, "success", data);
        });
        // /admin/api/v2/associated/getParticipantsByToken/{token}: the users another app handed
        // over under that token, as a bare list (com.alvoria.phone.model.UserSelector)
        s.route("GET", "/admin/api/v2/associated/getParticipantsByToken/*", r -> {
            JsonArray out = new JsonArray();
            if (st.sessionUser(r.header("Authorization")) == null) {
                return out;
            }
            JsonArray ids = st.seed.getAsJsonObject("participantTokens").getAsJsonArray(r.rest);
            for (JsonElement id : ids == null ? new JsonArray() : ids) {
                JsonObject u = st.userByLoginName(id.getAsString());
                if (u != null) {
                    out.add(st.publicUser(u));
                }
            }
            return out;
        });
    }

    static JsonObject conference(Store st, String id) {
        for (JsonElement e : st.seed.getAsJsonArray("conferences")) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The booked or started meetings but this one that hold the room at some time in [start, end). */
    private static JsonArray busyInfo(Store st, String roomId, long start, long end, String exceptId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : st.seed.getAsJsonArray("conferences")) {
            JsonObject c = e.getAsJsonObject();
            int status = c.get("status").getAsInt();
            if ((status == 0 || status == 1) && !str(c, "id").equals(exceptId)
                    && c.get("startTime").getAsLong() < end && start < c.get("endTime").getAsLong()) {
                for (JsonElement p : c.getAsJsonArray("participants")) {
                    JsonObject pt = p.getAsJsonObject();
                    if (pt.get("ptType").getAsInt() == 0 && roomId.equals(str(pt, "ptId"))) {
                        JsonObject busy = new JsonObject();
                        busy.addProperty("description", str(c, "description"));
                        busy.addProperty("startTime", c.get("startTime").getAsLong());
                        busy.addProperty("endTime", c.get("endTime").getAsLong());
                        busy.addProperty("userName", str(c, "bookingUserName"));
                        out.add(busy);
                    }
                }
            }
        }
        return out;
    }

    /** A meeting booked or changed (the answer of save) is told to its people, as ECM does. */
    private static JsonObject told(StubServer s, JsonObject saved) {
        if (saved.get("code").getAsInt() == 0) {
            s.signal.tell(str(saved.getAsJsonObject("data"), "id"));
        }
        return saved;
    }

    /** Books a new meeting, or changes the booker's meeting that baseInfo.id names. */
    private static JsonObject save(Store st, JsonObject me, JsonObject b, String host) throws Exception {
        JsonObject base = b.getAsJsonObject("baseInfo");
        String description = str(base, "description").trim();
        if (description.isEmpty()) {
            return result(VmsHandlers.FAIL, "会议主题不能为空", null);
        }
        long start = base.get("startTime").getAsLong();
        long end = base.get("endTime").getAsLong();
        if (end <= start) {
            return result(VmsHandlers.FAIL, "结束时间必须晚于开始时间", null);
        }
        synchronized (st) {
            String id = str(base, "id");
            JsonObject c = id.isEmpty() ? null : conference(st, id);
            if (!id.isEmpty() && (c == null || !str(c, "bookingUserId").equals(str(me, "id")))) {
                return result(VmsHandlers.FAIL, "无权操作该会议", null);
            }
            JsonArray participants = new JsonArray();
            JsonArray conflicts = new JsonArray();
            for (JsonElement e : b.getAsJsonArray("participants")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject pt = new JsonObject();
                pt.addProperty("id", str(p, "ptId"));
                pt.addProperty("ptId", str(p, "ptId"));
                pt.addProperty("ptType", p.get("ptType").getAsInt());
                pt.addProperty("name", str(p, "name"));
                participants.add(pt);
                JsonArray busy = pt.get("ptType").getAsInt() == 0 ? busyInfo(st, str(p, "ptId"), start, end, id) : new JsonArray();
                if (!busy.isEmpty()) {
                    JsonObject conflict = new JsonObject();
                    conflict.addProperty("id", str(p, "ptId"));
                    conflict.addProperty("name", str(p, "name"));
                    conflict.addProperty("busy", "1");
                    conflict.add("conferences", busy);
                    conflicts.add(conflict);
                }
            }
            if (!conflicts.isEmpty()) {
                JsonObject data = new JsonObject();
                data.add("conferenceInfos", conflicts);
                return result(ROOM_BUSY, "会议室已被占用：", data);
            }
            if (c == null) {
                c = new JsonObject();
                id = "c" + (3000 + st.seed.getAsJsonArray("conferences").size());
                c.addProperty("id", id);
                c.addProperty("confNum", String.valueOf(82000000 + st.seed.getAsJsonArray("conferences").size()));
                c.addProperty("status", 0);
                c.addProperty("bookingUserId", str(me, "id"));
                c.addProperty("bookingUserName", str(me, "name"));
                st.seed.getAsJsonArray("conferences").add(c);
            }
            for (String key : new String[]{"description", "pin", "all_conference_type", "tenant_id", "parametersConfig", "fkTemplateConfig"}) {
                c.addProperty(key, key.equals("description") ? description : str(base, key));
            }
            for (String key : new String[]{"startTime", "endTime", "confType", "live", "record"}) {
                if (base.has(key)) {
                    c.add(key, base.get(key));
                }
            }
            // the settings that decide who may join, as the server's and the app's checks read them
            JsonObject settings = str(base, "parametersConfig").isEmpty() ? new JsonObject()
                    : JsonParser.parseString(str(base, "parametersConfig")).getAsJsonObject();
            for (String key : new String[]{"needLogin", "designatedParticipants"}) {
                c.addProperty(key, settings.has(key) && settings.get(key).getAsBoolean());
            }
            c.add("participants", participants);
            c.addProperty("savedAt", System.currentTimeMillis());
            giveJoinUrl(c, "https://" + host);
            if (base.has("startNow") && base.get("startNow").getAsBoolean() && c.get("status").getAsInt() == 0) {
                c.addProperty("status", 1);
                c.addProperty("realStartTime", System.currentTimeMillis());
            }
            JsonObject data = new JsonObject();
            data.addProperty("id", id);
            return result(0, "success", data);
        }
    }

    /** A meeting's join link on this server: its id, and the MD5 of its password when it has one. */
    static void giveJoinUrl(JsonObject c, String base) throws Exception {
        c.addProperty("emeeing_joinurl", base + "/join?confId=" + str(c, "id") + (str(c, "pin").isEmpty() ? "" : "&pwd=" + MeHandlers.md5(str(c, "pin"))));
    }
}
