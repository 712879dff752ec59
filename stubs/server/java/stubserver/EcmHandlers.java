// Replacement for the app's back-end servers, for tests and the start command: the ECM endpoints
// (/ecm/...) of version, server addresses, ISP and agreements.
package stubserver;

import static stubserver.StubServer.result;
import static stubserver.Store.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class EcmHandlers {
    /** The "result" of an accepted agreement that the app tests. */
    static final String AGREED = "300";

    private EcmHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.route("GET", "/ecm/terminal/version", r -> version(s, r.query("type")));
        s.route("GET", "/ecm/terminal/download/*", r -> download(st, r.rest));
        s.route("GET", "/ecm/terminal/vms", r -> domain(s.httpsBase()));
        // "apiServer;oaServer": this process is both
        s.route("GET", "/ecm/terminal/oa", r -> domain(s.httpsBase() + ";" + s.httpsBase()));
        s.route("GET", "/ecm/isp/getISP", r -> {
            JsonObject isp = st.seed.getAsJsonObject("isp");
            JsonObject o = new JsonObject();
            o.addProperty("code", "100");
            o.addProperty("ispName", str(isp, "ispName"));
            o.addProperty("encryptionType", str(isp, "encryptionType"));
            System.out.println("ISP asked: " + str(isp, "ispName"));
            return o;
        });
        s.route("POST", "/ecm/agreement/getUnDoAgreement", r -> {
            String subject = subject(r.json());
            return subject == null ? result(VmsHandlers.FAIL, "缺少用户或设备", null)
                    : result(0, "success", st.undoneAgreements(subject));
        });
        s.route("POST", "/ecm/agreement/getAllAgreement", r -> result(0, "success", st.activeAgreements()));
        s.route("POST", "/ecm/agreement/promiseAgreement", r -> promise(st, r.json()));
    }

    private static JsonObject domain(String domain) {
        JsonObject o = new JsonObject();
        o.addProperty("domain", domain);
        return o;
    }

    /** The newest version of this type (api.model.UpdateInfo); data null when there is none. */
    private static Object version(StubServer s, String type) {
        return result(0, "success", versionInfo(s, type));
    }

    /** The newest version of this terminal type as the version check gives it (api.model.UpdateInfo), or null. */
    static JsonObject versionInfo(StubServer s, String type) {
        JsonObject best = null;
        for (JsonElement e : s.store.seed.getAsJsonArray("versions")) {
            JsonObject v = e.getAsJsonObject();
            if (str(v, "type").equals(type) && (best == null || v.get("code").getAsLong() > best.get("code").getAsLong())) {
                best = v;
            }
        }
        if (best == null) {
            return null;
        }
        JsonObject info = best.deepCopy();
        info.remove("file");
        info.remove("fileContent");
        info.addProperty("download", s.httpBase() + "/ecm/terminal/download/" + str(best, "file"));
        return info;
    }

    private static StubServer.Raw download(Store st, String name) {
        for (JsonElement e : st.seed.getAsJsonArray("versions")) {
            JsonObject v = e.getAsJsonObject();
            if (str(v, "file").equals(name)) {
                return new StubServer.Raw(str(v, "fileContent").getBytes(StandardCharsets.UTF_8),
                        "application/vnd.android.package-archive");
            }
        }
        return new StubServer.Raw(null, "text/plain");
    }

    /** Agreements are kept per user when the request names one, else per device. */
    private static String subject(JsonObject b) {
        if (!str(b, "userId").isEmpty()) {
            return "user:" + str(b, "userId");
        }
        return str(b, "deviceString").isEmpty() ? null : "device:" + str(b, "deviceString");
    }

    private static Object promise(Store st, JsonObject b) {
        String subject = subject(b);
        List<Integer> ids = new ArrayList<>();
        if (b.has("promiseIds") && b.get("promiseIds").isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray("promiseIds")) {
                ids.add(e.getAsInt());
            }
        }
        if (subject == null || !st.promise(subject, ids)) {
            return result(VmsHandlers.FAIL, "协议不存在", null);
        }
        JsonObject o = result(0, "success", null);
        o.addProperty("result", AGREED);
        return o;
    }
}
