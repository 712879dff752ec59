// Replacement for the app's back-end servers, for tests and the start command: the VMS admin
// endpoints (/admin/...) of log-in, session, dictionary, menus, conference and live lists.
package stubserver;

import static stubserver.StubServer.result;
import static stubserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Codes the app tests: 0 = success, 1000 = session gone, 8107 = outside account needs binding. */
final class VmsHandlers {
    static final int FAIL = 1;
    static final int TOKEN_INVALID = 1000;
    static final int NEED_BIND = 8107;

    private VmsHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.route("POST", "/admin/api/auth/login", r -> login(st, r.json()));
        s.route("POST", "/admin/api/auth/getLoginPhoneCheckCode", r -> sendCode(st, "login", r.json()));
        s.route("POST", "/admin/api/auth/getBindPhoneCheckCode", r -> sendCode(st, "bind", r.json()));
        s.route("POST", "/admin/api/auth/WXBind", r -> bind(st, r.json()));
        s.route("POST", "/admin/api/v2/auth/refreshToken", r -> {
            JsonObject data = st.refresh(r.header("Authorization"));
            return data == null ? gone() : result(0, "success", data);
        });
        s.route("GET", "/admin/api/v2/auth/getSysTime", r -> result(0, "success", System.currentTimeMillis()));
        // /admin/dict/getDictName/{type}/{key}: the value is the reply's message
        s.route("GET", "/admin/dict/getDictName/*", r -> {
            String[] p = r.rest.split("/");
            String value = p.length == 2 ? st.dict(p[0], p[1]) : null;
            return value == null ? result(FAIL, "字典项不存在", null) : result(0, value, null);
        });
        s.route("POST", "/admin/api/v2/dict/getDictionary", r -> dictionary(st, r));
        // the tabs and rights the portal grants this user: [{permission, name, sort, checked}]
        s.route("GET", "/admin/api/v2/associated/getPortalMenuTreeList/*", r -> {
            if (st.sessionUser(r.header("Authorization")) == null) {
                return gone();
            }
            JsonObject menus = st.seed.getAsJsonObject("menus");
            return result(0, "success", menus.has(r.rest) ? menus.get(r.rest) : new JsonArray());
        });
        s.route("POST", "/admin/api/v2/conference/getConferenceList", r -> conferences(st, r));
        s.route("POST", "/admin/api/v2/associated/getLiveList", r -> lives(st, r.json()));
    }

    private static Object login(Store st, JsonObject b) {
        int type = b.has("loginType") ? b.get("loginType").getAsInt() : 0;
        JsonObject user;
        switch (type) {
            case 5: { // user name + password (password encrypted with the app's cipher)
                user = st.userByLoginName(str(b, "userName"));
                String password = st.decrypt(str(b, "password"));
                if (user == null || password == null || !password.equals(str(Store.auth(user), "password"))) {
                    return result(FAIL, "用户名或密码错误", null);
                }
                break;
            }
            case 1: { // phone + SMS code
                String phone = str(b, "phone");
                user = st.userByPhone(phone);
                if (user == null || !st.checkSms("login", phone, str(b, "checkCode"))) {
                    return result(FAIL, "验证码错误", null);
                }
                break;
            }
            case 4:
                return outsideLogin(st, "wx", str(b, "wxSSOCode"), b);
            case 6:
                return outsideLogin(st, "wxwork", str(b, "qywxSSOCode"), b);
            default: { // single sign-on: the code the SSO app gave back
                String code = str(b, "code");
                user = code.isEmpty() ? null : st.boundUser("sso", code);
                if (user == null) {
                    return result(FAIL, "单点登录失败", null);
                }
            }
        }
        return loginReply(st, user, b);
    }

    /** WeChat / WeCom: a bound account logs in; an unknown one gets a bind ticket (code 8107, data = ticket). */
    private static Object outsideLogin(Store st, String kind, String outsideId, JsonObject b) {
        if (outsideId.isEmpty()) {
            return result(FAIL, "授权码为空", null);
        }
        JsonObject user = st.boundUser(kind, outsideId);
        if (user == null) {
            return result(NEED_BIND, "请先绑定手机号", st.newBindTicket(kind, outsideId));
        }
        return loginReply(st, user, b);
    }

    private static JsonObject loginReply(Store st, JsonObject user, JsonObject b) {
        JsonObject reply = result(0, "登录成功", st.newSession(user));
        reply.addProperty("androidKey", st.androidKey(str(b, "androidKey")));
        return reply;
    }

    private static Object sendCode(Store st, String purpose, JsonObject b) {
        String phone = str(b, "phone");
        if (phone.isEmpty()) {
            return result(FAIL, "手机号不能为空", null);
        }
        if (st.userByPhone(phone) == null) {
            return result(FAIL, "手机号未注册", null);
        }
        st.issueSms(purpose, phone);
        return result(0, "验证码已发送", null);
    }

    /** {id: bind ticket of an 8107 reply, phone, checkCode, authType}: binds and logs in. */
    private static Object bind(Store st, JsonObject b) {
        String ticket = str(b, "id");
        String phone = str(b, "phone");
        if (!st.hasBindTicket(ticket)) {
            return result(FAIL, "绑定信息已失效", null);
        }
        JsonObject user = st.userByPhone(phone);
        if (user == null || !st.checkSms("bind", phone, str(b, "checkCode"))) {
            return result(FAIL, "验证码错误", null);
        }
        st.bind(ticket, user);
        return result(0, "绑定成功", st.newSession(user));
    }

    /** {type, dkey}: one {key, value} for a key, all of the type for an empty key; raw {code, data}. */
    private static Object dictionary(Store st, StubServer.Request r) {
        if (st.sessionUser(r.header("Authorization")) == null) {
            return gone();
        }
        JsonObject b = r.json();
        String type = str(b, "type");
        String key = str(b, "dkey");
        if (key.isEmpty()) {
            JsonArray all = new JsonArray();
            for (String k : st.dictKeys(type)) {
                all.add(entry(k, st.dict(type, k)));
            }
            return result(0, "success", all);
        }
        String value = st.dict(type, key);
        return value == null ? result(FAIL, "字典项不存在", null) : result(0, "success", entry(key, value));
    }

    /** {userId, type}: the user's booked or invited conferences, "living" (not ended) or "end", by start time; not cancelled ones. */
    private static Object conferences(Store st, StubServer.Request r) {
        if (st.sessionUser(r.header("Authorization")) == null) {
            return gone();
        }
        JsonObject b = r.json();
        String userId = str(b, "userId");
        boolean ended = "end".equals(str(b, "type"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : st.seed.getAsJsonArray("conferences")) {
            JsonObject c = e.getAsJsonObject();
            boolean mine = userId.equals(str(c, "bookingUserId"));
            for (JsonElement p : c.has("participants") ? c.getAsJsonArray("participants") : new JsonArray()) {
                mine |= userId.equals(str(p.getAsJsonObject(), "id"));
            }
            if (mine && c.get("status").getAsInt() != 2 && ended == (c.get("status").getAsInt() == 10)) {
                list.add(c);
            }
        }
        list.sort(Comparator.comparingLong(c -> c.get("startTime").getAsLong()));
        return result(0, "success", list);
    }

    /** {subject, page, rows, status (-1 = any)}: a page of live broadcasts whose subject holds the words; {data, total}. */
    private static Object lives(Store st, JsonObject b) {
        String subject = str(b, "subject");
        int status = b.has("status") ? b.get("status").getAsInt() : -1;
        JsonArray found = new JsonArray();
        for (JsonElement e : st.seed.getAsJsonArray("lives")) {
            JsonObject live = e.getAsJsonObject();
            if (str(live, "subject").contains(subject) && (status == -1 || live.get("status").getAsInt() == status)) {
                found.add(live);
            }
        }
        int rows = b.has("rows") ? b.get("rows").getAsInt() : 10;
        int from = Math.max(0, (b.has("page") ? b.get("page").getAsInt() : 1) - 1) * rows;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + rows); i++) {
            page.add(found.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("data", page);
        data.addProperty("total", found.size());
        return result(0, "success", data);
    }

    /** The reply to a request whose session token is not live. */
    static JsonObject gone() {
        return result(TOKEN_INVALID, "登录已失效，请重新登录", null);
    }

    private static JsonObject entry(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("value", value);
        return o;
    }
}
