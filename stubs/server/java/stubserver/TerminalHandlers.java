// Replacement for the app's back-end servers, for tests and the start command: the ECM terminal
// endpoint of registration (the addresses of signalling, conference server, IM and RabbitMQ).
package stubserver;

import static stubserver.Store.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class TerminalHandlers {
    /** The "result" of a registration that the app accepts. */
    static final String REGISTERED = "100";
    /** Terminals of guests (not logged in) end in this and need no account. */
    private static final String GUEST = "-androidtemp";

    private TerminalHandlers() {
    }

    static void register(StubServer s) {
        s.route("GET", "/ecm/terminal/register", r -> register(s, r));
    }

    /** ecm.model.EmcuInfo: the conference server (this one) and its account, the password in the app's cipher. */
    static JsonObject emcuInfo(StubServer s) {
        JsonObject emcu = s.store.seed.getAsJsonObject("ecm").getAsJsonObject("emcu").deepCopy();
        emcu.addProperty("domain", s.httpsBase());
        emcu.addProperty("password", s.store.encrypt(str(emcu, "password")));
        return emcu;
    }

    /** ecm.model.LoginResponse: a terminal bound to the user named, or a guest terminal. */
    private static Object register(StubServer s, StubServer.Request r) {
        Store st = s.store;
        // the app sends the Base64 name unescaped: a "+" in it arrives as a space
        String terminal = st.decrypt(r.query("terminalName") == null ? "" : r.query("terminalName").replace(' ', '+'));
        JsonObject user = st.userByLoginName(r.query("userId"));
        JsonObject bound = null;
        for (JsonElement e : user == null ? new com.google.gson.JsonArray() : user.getAsJsonArray("terminals")) {
            if (str(e.getAsJsonObject(), "name").equals(terminal)) {
                bound = e.getAsJsonObject();
            }
        }
        JsonObject reply = new JsonObject();
        if (terminal == null || bound == null && !terminal.endsWith(GUEST)) {
            reply.addProperty("result", "101");
            reply.addProperty("msg", "终端未注册");
            return reply;
        }
        JsonObject ecm = st.seed.getAsJsonObject("ecm");
        JsonObject info = new JsonObject();
        info.addProperty("terminalName", terminal);
        info.addProperty("displayName", bound == null ? terminal : str(user, "name"));
        info.addProperty("number", bound == null ? st.guestNumber(terminal) : str(bound, "callnumber"));
        info.addProperty("auth_user", bound == null ? "" : str(user, "loginName"));
        reply.addProperty("result", REGISTERED);
        reply.addProperty("msg", "success");
        reply.addProperty("token", s.signal.admit(terminal, bound == null ? "" : str(user, "loginName")));
        reply.addProperty("cm_name", str(ecm, "cmName"));
        reply.add("terminal_info", info);
        JsonObject domain = new JsonObject();
        domain.addProperty("domain", s.signal.base());
        reply.add("ecm_info", domain);
        reply.add("emcu_info", emcuInfo(s));
        reply.addProperty("rcx_url", ecm.get("rcx").toString());
        JsonObject mq = ecm.getAsJsonObject("rabbitMq");
        JsonObject rabbit = new JsonObject();
        JsonObject where = new JsonObject();
        where.addProperty("url", str(mq, "host"));
        where.addProperty("app_port", str(mq, "port"));
        rabbit.addProperty("domain", where.toString());
        rabbit.addProperty("userId", str(mq, "user"));
        rabbit.addProperty("passWd", st.encrypt(str(mq, "password")));
        reply.add("rabbitMq", rabbit);
        return reply;
    }
}
