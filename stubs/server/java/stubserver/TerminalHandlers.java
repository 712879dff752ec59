// Replacement for the app's back-end servers, for tests and the start command: the ECM terminal
// endpoints of registration (the addresses of signalling, conference server, IM and RabbitMQ) and
// log upload.
package stubserver;

import static stubserver.Store.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TerminalHandlers {
    /** The "result" of a registration that the app accepts. */
    static final String REGISTERED = "100";
    /** Terminals of guests (not logged in) end in this and need no account. */
    private static final String GUEST = "-androidtemp";
    private static final Pattern FIELD = Pattern.compile("name=\"(\\w+)\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r\n]*)\r\n");

    private TerminalHandlers() {
    }

    static void register(StubServer s) {
        s.route("GET", "/ecm/terminal/register", r -> register(s, r));
        s.route("POST", "/ecm/terminalLog/upload", r -> upload(s.store, r.body));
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
        info.addProperty("number", bound == null ? "" : str(bound, "callnumber"));
        info.addProperty("auth_user", bound == null ? "" : str(user, "loginName"));
        reply.addProperty("result", REGISTERED);
        reply.addProperty("msg", "success");
        reply.addProperty("token", s.signal.admit(terminal, bound == null ? "" : str(user, "loginName")));
        reply.addProperty("cm_name", str(ecm, "cmName"));
        reply.add("terminal_info", info);
        JsonObject domain = new JsonObject();
        domain.addProperty("domain", s.signal.base());
        reply.add("ecm_info", domain);
        JsonObject emcu = ecm.getAsJsonObject("emcu").deepCopy();
        emcu.addProperty("domain", s.httpsBase());
        emcu.addProperty("password", st.encrypt(str(emcu, "password")));
        reply.add("emcu_info", emcu);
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

    /** Multipart {sign, code, file}: taken when sign is the MD5 of what code decrypts to. */
    private static Object upload(Store st, String body) {
        String sign = "";
        String code = "";
        for (Matcher m = FIELD.matcher(body); m.find(); ) {
            sign = m.group(1).equals("sign") ? m.group(2) : sign;
            code = m.group(1).equals("code") ? m.group(2) : code;
        }
        String plain = st.decrypt(code);
        JsonObject o = new JsonObject();
        o.addProperty("result", plain != null && sign.equalsIgnoreCase(md5(plain)) && body.contains("name=\"file\"") ? "SUCCESS" : "FAIL");
        return o;
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
