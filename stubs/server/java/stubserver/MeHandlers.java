// Replacement for the app's back-end servers, for tests and the start command: the Me tab's
// endpoints: cloud-room accounts, feedback (VMS /admin/...) and the log upload (ECM /ecm/...).
package stubserver;

import static stubserver.StubServer.result;
import static stubserver.Store.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class MeHandlers {
    private MeHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        // {name, type, page, rows, userid}: one page {cloudRooms, currentPage, total} of the cloud rooms
        // of that user (type 0: of the whole tenant) whose name holds the name
        s.route("POST", "/admin/api/v2/cloudRoom/getCloudRoom", r -> {
            List<JsonObject> users = PeopleHandlers.tenantUsers(st, r.header("Authorization"));
            if (users == null) {
                return VmsHandlers.gone();
            }
            JsonObject b = r.json();
            List<JsonObject> found = new ArrayList<>();
            synchronized (st) {
                for (JsonObject u : users) {
                    if ((b.get("type").getAsInt() == 0 || str(b, "userid").equals(str(u, "id"))) && u.has("cloudRooms")) {
                        for (JsonElement room : u.getAsJsonArray("cloudRooms")) {
                            if (str(room.getAsJsonObject(), "name").contains(str(b, "name"))) {
                                found.add(room.getAsJsonObject());
                            }
                        }
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("currentPage", b.get("page").getAsInt());
            data.addProperty("total", found.size());
            data.add("cloudRooms", PeopleHandlers.page(found, b));
            return result(0, "success", data);
        });
        // {type: 1 a meeting, 2 the service; targetId, userId, score, content}: kept; the service needs a text
        s.route("POST", "/admin/api/v2/feedback/add", r -> {
            JsonObject me = st.sessionUser(r.header("Authorization"));
            if (me == null) {
                return VmsHandlers.gone();
            }
            JsonObject b = r.json();
            if (b.get("type").getAsInt() != 1 && str(b, "content").isBlank()) {
                return result(VmsHandlers.FAIL, "反馈内容不能为空", null);
            }
            b.addProperty("userId", str(me, "id"));
            st.addFeedback(b);
            System.out.println("feedback stored: " + b);
            return result(0, "success", null);
        });
        // multipart {sign: md5 of a one-time text, code: that text encrypted, file: a zip}: kept; raw {result}
        s.route("POST", "/ecm/terminalLog/upload", r -> {
            Map<String, byte[]> parts = multipart(r);
            String text = parts.containsKey("code") ? st.decrypt(new String(parts.get("code"), StandardCharsets.UTF_8)) : null;
            JsonObject o = new JsonObject();
            if (text == null || !parts.containsKey("sign") || !md5(text).equals(new String(parts.get("sign"), StandardCharsets.UTF_8))) {
                o.addProperty("result", "FAIL");
                o.addProperty("message", "签名错误");
            } else if (!parts.containsKey("file") || parts.get("file").length < 4 || parts.get("file")[0] != 'P' || parts.get("file")[1] != 'K') {
                o.addProperty("result", "FAIL");
                o.addProperty("message", "不是压缩文件");
            } else {
                st.addLogUpload(parts.get("file"));
                List<String> names = new ArrayList<>();
                try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(parts.get("file")))) {
                    for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                        names.add(e.getName() + " (" + zip.readAllBytes().length + " bytes)");
                    }
                }
                System.out.println("log upload stored: " + parts.get("file").length + " bytes, files " + names);
                o.addProperty("result", "SUCCESS");
            }
            return o;
        });
    }

    static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(StubServer.Request r) {
        Map<String, byte[]> out = new HashMap<>();
        String type = r.header("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return out;
        }
        // ISO-8859-1 keeps one char per byte, so the parts come back byte for byte
        String body = new String(r.bytes, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")))) {
            int end = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (end < 0 || name < 0 || name > end || !part.endsWith("\r\n")) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            out.put(key, part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return out;
    }
}
