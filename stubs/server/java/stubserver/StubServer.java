// Replacement for the app's back-end servers (VMS admin, ECM, OA, EMCU), for tests and the start
// command: the process, its two listeners and the router that the handler classes fill.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One process serving the VMS admin, ECM, OA and EMCU paths (they do not overlap) on 127.0.0.1:
 * HTTPS with a self-signed certificate made at start (the app reaches VMS and ECM over HTTPS and
 * trusts any certificate there), and the same routes over plain HTTP on a second port, which the
 * version reply gives as the download address (the app probes that address with a default OkHttp
 * client, which trusts only the platform's CAs).
 */
public final class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /** One request as the handlers see it. */
    public static final class Request {
        public final String method;
        public final String path;
        /** The part of the path after a prefix route's prefix ("" for exact routes). */
        public final String rest;
        public final String body;
        /** The body as sent (a multipart upload is not text). */
        public final byte[] bytes;
        private final Map<String, String> query;
        private final HttpExchange exchange;

        Request(HttpExchange exchange, String method, String path, String rest, byte[] bytes) {
            this.exchange = exchange;
            this.method = method;
            this.path = path;
            this.rest = rest;
            this.bytes = bytes;
            this.body = new String(bytes, StandardCharsets.UTF_8);
            this.query = parseQuery(exchange.getRequestURI().getRawQuery());
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String query(String name) {
            return query.get(name);
        }

        /** The caller's address as the server sees it. */
        public String remoteIp() {
            return exchange.getRemoteAddress().getAddress().getHostAddress();
        }

        /** The body as a JSON object; an empty object when there is none. */
        public JsonObject json() {
            if (body == null || body.isBlank()) {
                return new JsonObject();
            }
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
    }

    /** A reply sent as it is (a file), not as JSON. */
    public record Raw(byte[] bytes, String contentType) {
    }

    /** A JSON reply with an HTTP status other than 200 (the conference server's errors). */
    public record Reply(int status, Object body) {
    }

    /** Returns a JSON-able object (Gson writes it), a {@link Raw} or a {@link Reply}. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    private final Map<String, Handler> exact = new HashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();
    final Store store;
    final SignalServer signal = new SignalServer(this);
    final RoomServer room = new RoomServer(this);
    private HttpsServer https;
    private HttpServer http;
    private ExecutorService executor;

    public StubServer() {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("seed.json is not on the class path");
            }
            store = new Store(JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        VmsHandlers.register(this);
        EcmHandlers.register(this);
        OaHandlers.register(this);
        PeopleHandlers.register(this);
        MeetingHandlers.register(this);
        LiveHandlers.register(this);
        MeHandlers.register(this);
        TerminalHandlers.register(this);
        EmcuHandlers.register(this);
        ControlHandlers.register(this);
    }

    /** An exact path, or a prefix when the path ends in "/*". */
    void route(String method, String path, Handler handler) {
        if (path.endsWith("/*")) {
            prefixes.put(method + " " + path.substring(0, path.length() - 1), handler);
        } else {
            exact.put(method + " " + path, handler);
        }
    }

    /** Starts HTTPS on this port (0 = a free one) and HTTP on a free port; returns the HTTPS port. */
    public int start(int port) throws Exception {
        return start(port, 0);
    }

    public synchronized int start(int httpsPort, int httpPort) throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        executor = Executors.newFixedThreadPool(4);
        https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
        https.createContext("/", this::dispatch);
        https.setExecutor(executor);
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", this::dispatch);
        http.setExecutor(executor);
        https.start();
        http.start();
        signal.start();
        room.start();
        // the seeded meetings get their join links, as booked ones do
        synchronized (store) {
            for (JsonElement e : store.seed.getAsJsonArray("conferences")) {
                MeetingHandlers.giveJoinUrl(e.getAsJsonObject(), httpsBase());
            }
        }
        return port();
    }

    public synchronized void stop() {
        if (https != null) {
            https.stop(0);
            http.stop(0);
            executor.shutdownNow();
            signal.stop();
            room.stop();
            https = null;
            http = null;
        }
    }

    public int port() {
        return https.getAddress().getPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** "https://127.0.0.1:PORT": the VMS, ECM, OA and EMCU address. */
    public String httpsBase() {
        return "https://127.0.0.1:" + port();
    }

    public String httpBase() {
        return "http://127.0.0.1:" + httpPort();
    }

    /** Prints each SMS code the server issues, as an SMS would reach the person. */
    public void printSmsCodes() {
        store.printSmsCodes = true;
    }

    /** The last SMS code issued for this phone number (login or bind), or null. */
    public String lastSmsCode(String phone) {
        return store.lastSmsCode(phone);
    }

    /** A live session for this user, as a log-in would give: its token. */
    public String sessionToken(String loginName) {
        return store.newSession(store.userByLoginName(loginName)).get("acessToken").getAsString();
    }

    /** Ends every session of the user of this login name, as the operator may: how many, or -1 for no such user. */
    public int endSessions(String loginName) {
        JsonObject user = store.userByLoginName(loginName);
        return user == null ? -1 : store.endSessions(user);
    }

    /** Sets one option of a dictionary entry whose value is a JSON object (e.g. LOGIN_CONFIG/ANDROID_CONFIG). */
    public synchronized void setDictOption(String type, String key, String option, boolean value) {
        store.seed.getAsJsonObject("dictionary").getAsJsonObject(type).getAsJsonObject(key).addProperty(option, value);
    }

    /** The log archives the app uploaded, oldest first. */
    public List<byte[]> logUploads() {
        return store.logUploads();
    }

    /** Starts Debian's RabbitMQ when nothing answers at its address (start commands; CI starts it in .ci/run). */
    public void ensureRabbitMq() {
        JsonObject mq = store.seed.getAsJsonObject("ecm").getAsJsonObject("rabbitMq");
        try (java.net.Socket probe = new java.net.Socket(Store.str(mq, "host"), mq.get("port").getAsInt())) {
            return;
        } catch (IOException e) {
            System.out.println("starting RabbitMQ (service rabbitmq-server start)");
        }
        try {
            new ProcessBuilder("service", "rabbitmq-server", "start").inheritIO().start().waitFor();
        } catch (IOException | InterruptedException e) {
            System.out.println("RabbitMQ could not be started: " + e);
        }
    }

    /** "http://127.0.0.1:PORT": the ECM signalling (socket.io) address the register reply gives. */
    public String signalBase() {
        return signal.base();
    }

    /** The connect token a registration of this terminal gives, for a terminal played from outside the app. */
    public String signalToken(String terminal, String loginName) {
        return signal.admit(terminal, loginName);
    }

    /** The ISP the server tells the terminals they are on (the network they come from changed). */
    public synchronized void setIspName(String name) {
        store.seed.getAsJsonObject("isp").addProperty("ispName", name);
    }

    /** The server asks a connected terminal to upload its logs of the last days (system-message uploadLog). */
    public boolean requestLogs(String terminal, int days) {
        return signal.requestLogs(terminal, days);
    }

    /** Offers a new Android version of this name, its code one above the last: the version check answers it and the connected terminals are told. */
    public void offerVersion(String name) {
        synchronized (this) {
            for (com.google.gson.JsonElement e : store.seed.getAsJsonArray("versions")) {
                JsonObject v = e.getAsJsonObject();
                if (Store.str(v, "type").equals("ANDROID")) {
                    v.addProperty("version", name);
                    v.addProperty("code", v.get("code").getAsLong() + 1);
                }
            }
        }
        signal.offerVersion(EcmHandlers.versionInfo(this, "ANDROID"));
    }

    /** Sets the version code that the version check offers for this terminal type. */
    public synchronized void setVersionCode(String type, long code) {
        for (com.google.gson.JsonElement e : store.seed.getAsJsonArray("versions")) {
            if (Store.str(e.getAsJsonObject(), "type").equals(type)) {
                e.getAsJsonObject().addProperty("code", code);
            }
        }
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            boolean head = "HEAD".equals(method);
            if (head) {
                method = "GET";
            }
            String path = ex.getRequestURI().getPath();
            Handler handler = exact.get(method + " " + path);
            String rest = "";
            if (handler == null) {
                for (Map.Entry<String, Handler> e : prefixes.entrySet()) {
                    String prefix = e.getKey().substring(e.getKey().indexOf(' ') + 1);
                    if (e.getKey().startsWith(method + " ") && path.startsWith(prefix)) {
                        handler = e.getValue();
                        rest = path.substring(prefix.length());
                        break;
                    }
                }
            }
            if (handler == null) {
                send(ex, 404, json(result(404, "not found: " + method + " " + path, null)), "application/json", head);
                return;
            }
            Object out;
            try {
                out = handler.handle(new Request(ex, method, path, rest, ex.getRequestBody().readAllBytes()));
            } catch (Exception e) {
                send(ex, 500, json(result(500, String.valueOf(e), null)), "application/json", head);
                return;
            }
            if (out instanceof Reply reply) {
                send(ex, reply.status(), json(reply.body()), "application/json;charset=UTF-8", head);
            } else if (out instanceof Raw raw) {
                send(ex, raw.bytes() == null ? 404 : 200, raw.bytes() == null ? new byte[0] : raw.bytes(), raw.contentType(), head);
            } else {
                send(ex, 200, json(out), "application/json;charset=UTF-8", head);
            }
        }
    }

    private static byte[] json(Object o) {
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, byte[] bytes, String type, boolean head) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** The reply envelope the app reads into api.model.Result: {code, message, data}. */
    static JsonObject result(int code, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data instanceof JsonElement je ? je : GSON.toJsonTree(data));
        return o;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** A TLS context with a new EC key and a certificate for 127.0.0.1 and localhost, signed by itself. */
    private static SSLContext selfSignedContext() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
        gen.initialize(256);
        KeyPair kp = gen.generateKeyPair();
        X500Name name = new X500Name("CN=127.0.0.1");
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
                new Date(now - 3_600_000L), new Date(now + 365L * 86_400_000L), name, kp.getPublic());
        builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[]{
                new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, "localhost")}));
        X509Certificate cert = new JcaX509CertificateConverter()
                .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(kp.getPrivate())));
        char[] pass = "stub".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("server", kp.getPrivate(), pass, new Certificate[]{cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Start command: [httpsPort [httpPort]], 0 or none = free ports. Runs until the process is ended. */
    public static void main(String[] args) throws Exception {
        List<Integer> ports = new ArrayList<>();
        for (String a : args) {
            ports.add(Integer.parseInt(a));
        }
        StubServer server = new StubServer();
        server.ensureRabbitMq();
        server.printSmsCodes();
        server.start(ports.isEmpty() ? 0 : ports.get(0), ports.size() < 2 ? 0 : ports.get(1));
        System.out.println("VMS, ECM, OA and EMCU at " + server.httpsBase() + " (self-signed), also at " + server.httpBase()
                + "; ECM signalling (socket.io) at " + server.signal.base() + "; conference rooms (socket.io) at " + server.room.base());
        System.out.println("start commands use it with -Dserver=" + server.httpsBase());
        // what the operator does, typed a line each
        System.out.println("operator commands: end LOGIN-NAME (ends that user's sessions), logs TERMINAL DAYS (asks a"
                + " connected terminal for its logs), version NAME (offers a new version)");
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] word = line.trim().split("\\s+");
            if (word[0].equals("end") && word.length == 2 && server.endSessions(word[1]) >= 0) {
                System.out.println("the sessions of " + word[1] + " ended");
            } else if (word[0].equals("logs") && word.length == 3 && word[2].matches("\\d+")) {
                System.out.println(server.requestLogs(word[1], Integer.parseInt(word[2])) ? "logs asked of " + word[1] : word[1] + " is not connected");
            } else if (word[0].equals("version") && word.length == 2) {
                server.offerVersion(word[1]);
                System.out.println("version " + word[1] + " offered");
            } else if (!word[0].isEmpty()) {
                System.out.println("unknown command or user: " + line.trim());
            }
        }
    }
}
