// Replacement for the app's back-end servers, for tests and the start command: the VMS admin
// endpoints (/admin/...) of people: users, the organisation tree, starred contacts, online status,
// the own profile and password.
package stubserver;

import static stubserver.StubServer.result;
import static stubserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** A session user sees the users and organisations of his own tenant. */
final class PeopleHandlers {
    private PeopleHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        // {userIds: user ids or login names, needPhoto}: those users (api.model.User), with online status
        s.route("POST", "/admin/api/v2/im/getUserInfoByLoginName", r -> {
            List<JsonObject> users = tenantUsers(st, r.header("Authorization"));
            if (users == null) {
                return VmsHandlers.gone();
            }
            JsonArray out = new JsonArray();
            for (JsonElement id : r.json().getAsJsonArray("userIds")) {
                for (JsonObject u : users) {
                    if (id.equals(u.get("id")) || id.equals(u.get("loginName"))) {
                        out.add(st.publicUser(u));
                    }
                }
            }
            return result(0, "success", out);
        });
        // /admin/api/v2/associated/getUser/{id}: that user (api.model.User)
        s.route("GET", "/admin/api/v2/associated/getUser/*", r -> {
            List<JsonObject> users = tenantUsers(st, r.header("Authorization"));
            if (users == null) {
                return VmsHandlers.gone();
            }
            for (JsonObject u : users) {
                if (r.rest.equals(str(u, "id"))) {
                    return result(0, "success", st.publicUser(u));
                }
            }
            return result(VmsHandlers.FAIL, "用户不存在", null);
        });
        // {page, rows, orgId, name, ...}: one page {currentPage, total, rows} of the users of that
        // organisation (all of the tenant for an empty orgId) whose name or login name holds the name
        s.route("POST", "/admin/api/v2/associated/getUser", r -> {
            List<JsonObject> users = tenantUsers(st, r.header("Authorization"));
            if (users == null) {
                return VmsHandlers.gone();
            }
            JsonObject b = r.json();
            String orgId = str(b, "orgId");
            String name = str(b, "name");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject u : users) {
                if ((orgId.isEmpty() || orgId.equals(str(u, "orgId")))
                        && (str(u, "name").contains(name) || str(u, "loginName").contains(name))) {
                    found.add(st.publicUser(u));
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("currentPage", b.get("page").getAsInt());
            data.addProperty("total", found.size());
            data.add("rows", page(found, b));
            return result(0, "success", data);
        });
        // the tenant's root organisation (api.model.Organization)
        s.route("GET", "/admin/api/v2/associated/getRootOrg", r -> {
            JsonObject me = st.sessionUser(r.header("Authorization"));
            if (me == null) {
                return VmsHandlers.gone();
            }
            List<JsonObject> roots = children(st, me, "");
            if (roots.isEmpty()) {
                return result(VmsHandlers.FAIL, "组织不存在", null);
            }
            roots.get(0).addProperty("root", true);
            return result(0, "success", roots.get(0));
        });
        // {nodeId, returnLevel, queryType: "next", ...}: the organisations right under the node
        s.route("POST", "/admin/api/v2/associated/getOrganization", r -> {
            JsonObject me = st.sessionUser(r.header("Authorization"));
            if (me == null) {
                return VmsHandlers.gone();
            }
            JsonArray out = new JsonArray();
            for (JsonObject o : children(st, me, str(r.json(), "nodeId"))) {
                // the tenant's root organisation is marked as getRootOrg marks it
                if (str(o, "parentId").isEmpty()) {
                    o.addProperty("root", true);
                }
                out.add(o);
            }
            return result(0, "success", out);
        });
        // {page, rows, srcLoginName}, header vmstoken: the login names that user starred, as [{value}]
        s.route("POST", "/admin/im/api/userRelation/starList", r -> {
            if (st.sessionUser(r.header("vmstoken")) == null) {
                return VmsHandlers.gone();
            }
            JsonObject b = r.json();
            List<JsonObject> found = new ArrayList<>();
            synchronized (st) {
                JsonArray stars = st.seed.getAsJsonObject("stars").getAsJsonArray(str(b, "srcLoginName"));
                for (JsonElement e : stars == null ? new JsonArray() : stars) {
                    JsonObject holder = new JsonObject();
                    holder.add("value", e);
                    found.add(holder);
                }
            }
            return result(0, "success", page(found, b));
        });
        // {srcLoginName, dstLoginName}, header vmstoken: the session user stars / unstars a user of his tenant
        s.route("POST", "/admin/im/api/userRelation/addStar", r -> star(st, r, true));
        s.route("POST", "/admin/im/api/userRelation/cancelStar", r -> star(st, r, false));
        // {id, mobilephone, email}: the session user's own phone and email
        s.route("POST", "/admin/api/v2/associated/updateUser", r -> {
            JsonObject me = st.sessionUser(r.header("Authorization"));
            if (me == null) {
                return VmsHandlers.gone();
            }
            JsonObject b = r.json();
            if (!str(b, "id").equals(str(me, "id"))) {
                return result(VmsHandlers.FAIL, "只能修改自己的信息", null);
            }
            JsonObject other = st.userByPhone(str(b, "mobilephone"));
            if (other != null && other != me) {
                return result(VmsHandlers.FAIL, "手机号已被使用", null);
            }
            synchronized (st) {
                me.addProperty("mobilephone", str(b, "mobilephone"));
                me.addProperty("email", str(b, "email"));
            }
            return result(0, "success", null);
        });
        // {id, oldPassword, newPassword} (both encrypted with the app's cipher): the session user's password
        s.route("POST", "/admin/api/v2/associated/updatePassword", r -> {
            JsonObject me = st.sessionUser(r.header("Authorization"));
            if (me == null) {
                return VmsHandlers.gone();
            }
            JsonObject b = r.json();
            String old = st.decrypt(str(b, "oldPassword"));
            String now = st.decrypt(str(b, "newPassword"));
            if (!str(b, "id").equals(str(me, "id"))) {
                return result(VmsHandlers.FAIL, "只能修改自己的密码", null);
            }
            if (old == null || !old.equals(str(Store.auth(me), "password"))) {
                return result(VmsHandlers.FAIL, "原密码错误", null);
            }
            if (now == null || now.isEmpty()) {
                return result(VmsHandlers.FAIL, "新密码不能为空", null);
            }
            synchronized (st) {
                Store.auth(me).addProperty("password", now);
            }
            return result(0, "success", null);
        });
        // {loginName, imUserOnlineStatus: "0" online, "1" offline, "2" do not disturb, "3" invisible}:
        // the session user's own status, which later user reads carry as onlineStatus
        s.route("POST", "/admin/api/v2/im/updateImUserOnlineStatus", r -> {
            JsonObject me = st.sessionUser(r.header("Authorization"));
            if (me == null) {
                return VmsHandlers.gone();
            }
            JsonObject b = r.json();
            if (!str(b, "loginName").equals(str(me, "loginName"))) {
                return result(VmsHandlers.FAIL, "只能修改自己的状态", null);
            }
            synchronized (st) {
                me.addProperty("onlineStatus", str(b, "imUserOnlineStatus"));
            }
            return result(0, "success", null);
        });
    }

    private static JsonObject star(Store st, StubServer.Request r, boolean add) {
        JsonObject me = st.sessionUser(r.header("vmstoken"));
        if (me == null) {
            return VmsHandlers.gone();
        }
        JsonObject b = r.json();
        if (!str(b, "srcLoginName").equals(str(me, "loginName"))) {
            return result(VmsHandlers.FAIL, "只能修改自己的星标", null);
        }
        JsonElement dst = b.get("dstLoginName");
        if (tenantUsers(st, r.header("vmstoken")).stream().noneMatch(u -> dst != null && dst.equals(u.get("loginName")))) {
            return result(VmsHandlers.FAIL, "用户不存在", null);
        }
        synchronized (st) {
            JsonObject stars = st.seed.getAsJsonObject("stars");
            if (!stars.has(str(me, "loginName"))) {
                stars.add(str(me, "loginName"), new JsonArray());
            }
            JsonArray mine = stars.getAsJsonArray(str(me, "loginName"));
            mine.remove(dst);
            if (add) {
                mine.add(dst);
            }
        }
        return result(0, "success", null);
    }

    /** The users of the session user's tenant; null when the token is not live. */
    static List<JsonObject> tenantUsers(Store st, String token) {
        JsonObject me = st.sessionUser(token);
        if (me == null) {
            return null;
        }
        List<JsonObject> out = new ArrayList<>();
        synchronized (st) {
            for (JsonElement e : st.seed.getAsJsonArray("users")) {
                if (str(e.getAsJsonObject(), "tenantId").equals(str(me, "tenantId"))) {
                    out.add(e.getAsJsonObject());
                }
            }
        }
        return out;
    }

    /** Copies of the organisations of the session user's tenant whose parent is this node. */
    private static List<JsonObject> children(Store st, JsonObject me, String parentId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.seed.getAsJsonArray("organizations")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "tenantId").equals(str(me, "tenantId")) && str(o, "parentId").equals(parentId)) {
                out.add(o.deepCopy());
            }
        }
        return out;
    }

    /** The page the request's {page (from 1), rows} names. */
    static JsonArray page(List<JsonObject> all, JsonObject b) {
        int page = b.get("page").getAsInt();
        int rows = b.get("rows").getAsInt();
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * rows; i >= 0 && i < Math.min(all.size(), page * rows); i++) {
            out.add(all.get(i));
        }
        return out;
    }
}
