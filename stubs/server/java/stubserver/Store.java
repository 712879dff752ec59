// Replacement for the app's back-end servers (VMS admin, ECM, OA), for tests and the start command:
// the in-memory data, seeded from seed.json, and what the handlers record (sessions, SMS codes,
// bindings, accepted agreements).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Store {
    private static final SecureRandom RANDOM = new SecureRandom();

    final JsonObject seed;
    final long tokenExpiresIn;
    boolean printSmsCodes;
    private final SecretKeySpec key;
    /** token -> {userId, expiry in ms} */
    private final Map<String, Object[]> sessions = new HashMap<>();
    /** purpose + ":" + phone -> code */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    /** bind ticket -> {kind, outside id} */
    private final Map<String, String[]> bindTickets = new HashMap<>();
    /** kind + ":" + outside id -> user id */
    private final Map<String, String> bindings = new HashMap<>();
    /** "user:ID" or "device:ID" -> accepted agreement ids */
    private final Map<String, Set<Integer>> promises = new HashMap<>();
    private final Set<String> androidKeys = new HashSet<>();
    private final Set<String> oaTokens = new HashSet<>();
    private final List<byte[]> logUploads = new ArrayList<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    /** guest terminal -> the call number it was given when it registered */
    private final Map<String, String> guestNumbers = new HashMap<>();

    Store(JsonObject seed) {
        this.seed = seed;
        this.tokenExpiresIn = seed.get("tokenExpiresIn").getAsLong();
        this.key = new SecretKeySpec(seed.get("cipherKey").getAsString().getBytes(StandardCharsets.UTF_8), "AES");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            JsonObject auth = u.getAsJsonObject("auth");
            for (String kind : new String[]{"wx", "wxwork", "sso"}) {
                if (auth.has(kind)) {
                    bindings.put(kind + ":" + auth.get(kind).getAsString(), str(u, "id"));
                }
            }
        }
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A guest terminal's own call number, the same each time it registers. */
    synchronized String guestNumber(String terminal) {
        return guestNumbers.computeIfAbsent(terminal, t -> String.valueOf(8901 + guestNumbers.size()));
    }

    static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** The app's default cipher (AES/ECB/PKCS5Padding, Base64), for secrets the app decrypts. */
    String encrypt(String data) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, key);
            return Base64.getEncoder().encodeToString(c.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Undoes the app's default cipher (AES/ECB/PKCS5Padding, Base64); null when it is not its cipher text. */
    String decrypt(String data) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, key);
            return new String(c.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // ----- users -----

    private synchronized JsonObject userBy(String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            if (value.equals(str(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject userByLoginName(String loginName) {
        return userBy("loginName", loginName);
    }

    JsonObject userByPhone(String phone) {
        return userBy("mobilephone", phone);
    }

    static JsonObject auth(JsonObject user) {
        return user.getAsJsonObject("auth");
    }

    private JsonObject byId(String list, String id) {
        for (JsonElement e : seed.getAsJsonArray(list)) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user as the app reads it (api.model.User): no credentials, tenant and organization inside. */
    JsonObject publicUser(JsonObject user) {
        JsonObject out = user.deepCopy();
        out.remove("auth");
        out.remove("tenantId");
        JsonObject org = byId("organizations", str(user, "orgId"));
        out.add("organization", org);
        out.addProperty("orgName", org == null ? "" : str(org, "name"));
        out.add("tenant", byId("tenants", str(user, "tenantId")));
        return out;
    }

    // ----- sessions -----

    /** A new session: the data of a login reply (api.model.UserLoginRes). */
    synchronized JsonObject newSession(JsonObject user) {
        String token = random(16);
        sessions.put(token, new Object[]{str(user, "id"), System.currentTimeMillis() + tokenExpiresIn * 1000L});
        JsonObject data = new JsonObject();
        data.addProperty("expiredIn", tokenExpiresIn);
        data.addProperty("acessToken", token);
        data.addProperty("imToken", random(16));
        data.add("user", publicUser(user));
        return data;
    }

    /** Ends every session of this user (as the operator may); how many there were. */
    synchronized int endSessions(JsonObject user) {
        int before = sessions.size();
        sessions.values().removeIf(session -> session[0].equals(str(user, "id")));
        return before - sessions.size();
    }

    /** The user of a live session, or null for a token it did not issue or one that expired. */
    synchronized JsonObject sessionUser(String token) {
        Object[] s = token == null ? null : sessions.get(token);
        if (s == null) {
            return null;
        }
        if ((Long) s[1] <= System.currentTimeMillis()) {
            sessions.remove(token);
            return null;
        }
        return userBy("id", (String) s[0]);
    }

    /** Replaces a live session by a new one; null when the token is not live. */
    synchronized JsonObject refresh(String token) {
        JsonObject user = sessionUser(token);
        if (user == null) {
            return null;
        }
        sessions.remove(token);
        return newSession(user);
    }

    /** The device key the login reply gives back: the one sent if this server issued it, else a new one. */
    synchronized String androidKey(String sent) {
        if (sent != null && androidKeys.contains(sent)) {
            return sent;
        }
        String k = random(16);
        androidKeys.add(k);
        return k;
    }

    synchronized boolean isOaToken(String token) {
        return token != null && oaTokens.contains(token);
    }

    synchronized String newOaToken() {
        String t = random(16);
        oaTokens.add(t);
        return t;
    }

    // ----- SMS codes -----

    synchronized String issueSms(String purpose, String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        smsCodes.put(purpose + ":" + phone, code);
        lastSms.put(phone, code);
        if (printSmsCodes) {
            System.out.println("SMS code for " + phone + " (" + purpose + "): " + code);
        }
        return code;
    }

    /** True when the code is the one issued for this purpose and phone; it is used up then. */
    synchronized boolean checkSms(String purpose, String phone, String code) {
        String k = purpose + ":" + phone;
        if (code != null && !code.isEmpty() && code.equals(smsCodes.get(k))) {
            smsCodes.remove(k);
            return true;
        }
        return false;
    }

    synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    // ----- outside logins (WeChat, WeCom, SSO) -----

    synchronized JsonObject boundUser(String kind, String outsideId) {
        String id = bindings.get(kind + ":" + outsideId);
        return id == null ? null : userBy("id", id);
    }

    synchronized String newBindTicket(String kind, String outsideId) {
        String ticket = random(8);
        bindTickets.put(ticket, new String[]{kind, outsideId});
        return ticket;
    }

    synchronized boolean hasBindTicket(String ticket) {
        return ticket != null && bindTickets.containsKey(ticket);
    }

    synchronized void bind(String ticket, JsonObject user) {
        String[] t = bindTickets.remove(ticket);
        bindings.put(t[0] + ":" + t[1], str(user, "id"));
    }

    // ----- agreements -----

    /** Active agreements that this user (or, without one, this device) has not accepted. */
    synchronized JsonArray undoneAgreements(String subject) {
        Set<Integer> done = promises.getOrDefault(subject, Set.of());
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("agreements")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("isActive").getAsInt() == 1 && !done.contains(a.get("id").getAsInt())) {
                out.add(a);
            }
        }
        return out;
    }

    /** The agreements in force. */
    synchronized JsonArray activeAgreements() {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("agreements")) {
            if (e.getAsJsonObject().get("isActive").getAsInt() == 1) {
                out.add(e);
            }
        }
        return out;
    }

    /** Records the acceptance; false (nothing recorded) when an id is not an agreement. */
    synchronized boolean promise(String subject, List<Integer> ids) {
        List<Integer> known = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("agreements")) {
            known.add(e.getAsJsonObject().get("id").getAsInt());
        }
        if (!known.containsAll(ids)) {
            return false;
        }
        promises.computeIfAbsent(subject, s -> new HashSet<>()).addAll(ids);
        return true;
    }

    // ----- dictionary -----

    /** A dictionary value as text (a JSON value in the seed is given as its JSON text), or null. */
    synchronized String dict(String type, String key) {
        JsonObject t = seed.getAsJsonObject("dictionary").getAsJsonObject(type);
        JsonElement v = t == null ? null : t.get(key);
        if (v == null) {
            return null;
        }
        return v.isJsonPrimitive() ? v.getAsString() : StubServer.GSON.toJson(v);
    }

    synchronized List<String> dictKeys(String type) {
        JsonObject t = seed.getAsJsonObject("dictionary").getAsJsonObject(type);
        return t == null ? List.of() : new ArrayList<>(t.keySet());
    }

    // ----- log uploads and feedback -----

    synchronized void addLogUpload(byte[] zip) {
        logUploads.add(zip);
    }

    synchronized List<byte[]> logUploads() {
        return new ArrayList<>(logUploads);
    }

    synchronized void addFeedback(JsonObject f) {
        feedback.add(f);
    }
}
