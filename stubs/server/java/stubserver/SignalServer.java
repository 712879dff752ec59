// Replacement for the app's back-end servers, for tests and the start command: the ECM signalling
// server (socket.io, netty-socketio) that registered terminals connect to. It relays call, conf,
// live and owt events between them, answers a call into a conference with its EMCU address and
// account, answers subscriptions, keep-alives and reminders from the data, sends system messages,
// and publishes each terminal's online status to RabbitMQ as ECM does.
package stubserver;

import static stubserver.Store.str;

import com.corundumstudio.socketio.SocketIOClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class SignalServer {
    static final String EXCHANGE = "ecmTopicExchangeJtapi";
    /** msgCode of a makecall's answer: joined, or the app's ErrorMsg codes for no such conference, not running, wrong pin. */
    static final String JOINED = "200";
    static final String CONF_NOT_FOUND = "203";
    static final String NOT_RUNNING = "209";
    static final String WRONG_PIN = "208";
    private final StubServer stub;
    /** register token -> {terminal name, login name ("" for a guest)} */
    private final Map<String, String[]> admitted = new HashMap<>();
    /** terminal name -> its connection */
    private final Map<String, SocketIOClient> online = new HashMap<>();
    /** conference id -> terminals subscribed to it */
    private final Map<String, Set<String>> subscribers = new HashMap<>();
    /** live id -> its viewers' terminals -> the data they joined with {display_name, user_id, ...} */
    private final Map<String, Map<String, JsonObject>> viewers = new HashMap<>();
    private LoopbackSocketIo server;
    private int port;
    private ExecutorService mq;
    private ScheduledExecutorService clock;
    private Channel channel;

    SignalServer(StubServer stub) {
        this.stub = stub;
    }

    synchronized void start() {
        server = new LoopbackSocketIo();
        server.addConnectListener(this::connected);
        server.addDisconnectListener(this::disconnected);
        for (String event : new String[]{"call-message", "conf-message", "live-operate", "live-message", "owt-message"}) {
            server.addEventListener(event, String.class, (client, data, ack) -> {
                relay(client, event, data);
                // acked once relayed: a sender acked for join_live is a viewer by then
                ack.sendAckData("ok");
            });
        }
        server.addEventListener("subscribe-message", String.class, (client, data, ack) -> {
            ack.sendAckData("ok");
            subscribe(client, JsonParser.parseString(data).getAsJsonObject());
        });
        server.addEventListener("keepalive-msg", Object.class, (client, data, ack) -> {
            ack.sendAckData("ok");
            client.sendEvent("keepalive-msg", "pong");
        });
        port = server.open();
        mq = Executors.newSingleThreadExecutor();
        // a booked meeting whose start time comes while the server runs (after it was booked) begins, reminding its people
        clock = Executors.newSingleThreadScheduledExecutor();
        long[] since = {System.currentTimeMillis()};
        clock.scheduleWithFixedDelay(() -> {
            long now = System.currentTimeMillis();
            List<String> due = new ArrayList<>();
            synchronized (stub.store) {
                for (JsonElement e : stub.store.seed.getAsJsonArray("conferences")) {
                    JsonObject c = e.getAsJsonObject();
                    long start = c.has("startTime") ? c.get("startTime").getAsLong() : 0;
                    long saved = c.has("savedAt") ? c.get("savedAt").getAsLong() : 0;
                    if (c.get("status").getAsInt() == 0 && start > Math.max(since[0], saved) && start <= now) {
                        due.add(str(c, "id"));
                    }
                }
            }
            since[0] = now;
            due.forEach(this::begin);
        }, 1, 1, TimeUnit.SECONDS);
    }

    /** Not under the lock: the disconnects that stopping brings take it. */
    void stop() {
        if (server != null) {
            server.stop();
            mq.execute(() -> {
                if (channel != null) {
                    channel.getConnection().abort();
                }
            });
            mq.shutdown();
            clock.shutdownNow();
            server = null;
        }
    }

    /** The address the register reply gives as ecm_info.domain. */
    String base() {
        return "http://127.0.0.1:" + port;
    }

    /** A registered terminal may connect with the token returned here. */
    synchronized String admit(String terminal, String loginName) {
        String token = Store.random(16);
        admitted.put(token, new String[]{terminal, loginName});
        return token;
    }

    private synchronized void connected(SocketIOClient client) {
        String[] who = admitted.get(client.getHandshakeData().getSingleUrlParam("token"));
        if (who == null || !who[0].equals(client.getHandshakeData().getSingleUrlParam("terminalName"))) {
            client.disconnect();
            return;
        }
        client.set("terminal", who[0]);
        SocketIOClient earlier = online.put(who[0], client);
        if (earlier != null) {
            // the same terminal signed in elsewhere: the earlier one is closed
            earlier.sendEvent("system-message", "{\"operator\":\"close\"}");
        }
        publishStatus(who, 1);
    }

    private synchronized void disconnected(SocketIOClient client) {
        String terminal = client.get("terminal");
        if (terminal != null && online.remove(terminal, client)) {
            for (String[] who : admitted.values()) {
                if (who[0].equals(terminal)) {
                    publishStatus(who, 0);
                    return;
                }
            }
        }
    }

    /**
     * call-message to its callee (a makecall into a conference is answered instead), owt-message
     * to "to", conf-message to its receivers or else the conference's subscribers, a meeting's chat
     * (live-message) to its subscribers, live events to
     * the live's other viewers (join_live and out_live make and end a viewer); the sender is
     * named, a comment by the name it joined with.
     */
    private synchronized void relay(SocketIOClient from, String event, String data) {
        JsonObject m = JsonParser.parseString(data).getAsJsonObject();
        String sender = from.get("terminal");
        List<String> to = new ArrayList<>();
        if (event.equals("call-message") && str(m, "operator").equals("makecall")) {
            m.addProperty("terminalName", sender);
            from.sendEvent(event, joinconf(m).toString());
            return;
        } else if (event.equals("call-message")) {
            m.addProperty("terminalName", sender);
            to.add(terminalOf(str(m, "calleeId")));
        } else if (event.equals("owt-message")) {
            to.add(str(m, "to"));
            m.addProperty("from", sender);
        } else if (event.equals("conf-message") && m.has("receivers") && m.get("receivers").isJsonArray()
                && m.getAsJsonArray("receivers").size() > 0) {
            m.getAsJsonArray("receivers").forEach(e -> to.add(e.getAsString()));
        } else if (event.equals("conf-message")) {
            to.addAll(subscribers.getOrDefault(str(m, "confId"), Set.of()));
        } else if (event.equals("live-message") && subscribers.containsKey(str(m, "live_id"))) {
            // a meeting's chat: live_id is the meeting, its subscribers are in it
            to.addAll(subscribers.get(str(m, "live_id")));
        } else {
            Map<String, JsonObject> live = viewers.computeIfAbsent(str(m, "live_id"), k -> new HashMap<>());
            if (str(m, "operate").equals("join_live")) {
                live.put(sender, m.getAsJsonObject("data"));
            } else if (str(m, "operate").equals("out_live")) {
                live.remove(sender);
            } else if (event.equals("live-message") && live.containsKey(sender)) {
                m.addProperty("from_id", str(live.get(sender), "user_id"));
                m.addProperty("from", str(live.get(sender), "display_name"));
            }
            if (!str(m, "operate").matches("join_live|out_live|live_keepalive")) {
                to.addAll(live.keySet());
            }
        }
        for (String t : to) {
            SocketIOClient c = online.get(t);
            if (c != null && !c.getSessionId().equals(from.getSessionId())) {
                if (event.equals("owt-message")) {
                    c.sendEvent(event, new com.google.gson.Gson().fromJson(m, Map.class));
                } else {
                    c.sendEvent(event, m.toString());
                }
            }
        }
    }

    /**
     * A makecall into a conference (virtualExtensionPhone its id, dtmf its pin) answered as
     * joinconf (joinemcu2sip for a SIP one) with the EMCU address and account (the password in the app's cipher, as registering gives it)
     * and the conference as a subscription gives it; else its msgCode says why not.
     */
    private JsonObject joinconf(JsonObject m) {
        JsonObject conf = conferenceMessage(str(m, "virtualExtensionPhone"));
        JsonObject info = conf.getAsJsonObject("info");
        String code = info == null ? CONF_NOT_FOUND : info.get("status").getAsInt() != 1 ? NOT_RUNNING
                : !str(info, "pin").equals(str(m, "dtmf")) ? WRONG_PIN : JOINED;
        m.addProperty("msgCode", code);
        if (!code.equals(JOINED)) {
            m.addProperty("msg", info == null ? "会议不存在" : code.equals(NOT_RUNNING) ? "会议未开始" : "会议密码错误");
            return m;
        }
        // a Huawei conference (type 11) runs on its own SIP MCU, which the EMCU joins over SIP
        m.addProperty("operator", str(info, "all_conference_type").equals("11") ? "joinemcu2sip" : "joinconf");
        m.addProperty("msg", "success");
        m.addProperty("confId", str(info, "id"));
        m.add("emcu", TerminalHandlers.emcuInfo(stub));
        m.add("confInfo", conf);
        return m;
    }

    /** The terminal with this name or call number. */
    private String terminalOf(String callee) {
        for (JsonElement u : stub.store.seed.getAsJsonArray("users")) {
            for (JsonElement t : u.getAsJsonObject().getAsJsonArray("terminals")) {
                if (callee.equals(str(t.getAsJsonObject(), "callnumber"))) {
                    return str(t.getAsJsonObject(), "name");
                }
            }
        }
        return callee;
    }

    /** {id, type: add|delete|ack}: add answers with the conference as it stands (no info when unknown). */
    private synchronized void subscribe(SocketIOClient client, JsonObject m) {
        String id = str(m, "id");
        String terminal = client.get("terminal");
        if (str(m, "type").equals("add")) {
            subscribers.computeIfAbsent(id, k -> new HashSet<>()).add(terminal);
            client.sendEvent("subscribe-message", conferenceMessage(id).toString());
        } else if (str(m, "type").equals("delete")) {
            subscribers.getOrDefault(id, new HashSet<>()).remove(terminal);
        }
    }

    private JsonObject conferenceMessage(String id) {
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.addProperty("type", "conf");
        for (JsonElement e : stub.store.seed.getAsJsonArray("conferences")) {
            JsonObject conf = e.getAsJsonObject();
            if (id.equals(str(conf, "id")) || id.equals(str(conf, "confNum"))) {
                out.add("info", conf);
            }
        }
        return out;
    }

    /**
     * A booked conference begins: it is marked started and its subscribers are reminded, and so
     * are the terminals of its booker and participants (whose screens show it without subscribing).
     */
    synchronized boolean begin(String confId) {
        JsonObject m = conferenceMessage(confId);
        if (!m.has("info")) {
            return false;
        }
        m.getAsJsonObject("info").addProperty("status", 1);
        tell(m);
        return true;
    }

    /** A booked or changed conference is told to its subscribers and the terminals of its booker and participants. */
    synchronized void tell(String confId) {
        JsonObject m = conferenceMessage(confId);
        if (m.has("info")) {
            tell(m);
        }
    }

    private void tell(JsonObject m) {
        JsonObject info = m.getAsJsonObject("info");
        String confId = str(info, "id");
        Set<String> people = new HashSet<>(Set.of(str(info, "bookingUserId")));
        for (JsonElement p : info.getAsJsonArray("participants")) {
            people.add(str(p.getAsJsonObject(), "id"));
        }
        Set<String> told = new HashSet<>(subscribers.getOrDefault(confId, Set.of()));
        for (JsonElement u : stub.store.seed.getAsJsonArray("users")) {
            if (people.contains(str(u.getAsJsonObject(), "id"))) {
                u.getAsJsonObject().getAsJsonArray("terminals").forEach(t -> told.add(str(t.getAsJsonObject(), "name")));
            }
        }
        for (String t : told) {
            if (online.containsKey(t)) {
                online.get(t).sendEvent("subscribe-message", m.toString());
            }
        }
    }

    /** A new version is offered to every connected terminal (api.model.UpdateInfo). */
    synchronized void offerVersion(JsonObject info) {
        online.values().forEach(c -> c.sendEvent("version-message", info.toString()));
    }

    /** A live-operate message to the live's viewers. */
    synchronized void toViewers(String liveId, String message) {
        for (String t : viewers.getOrDefault(liveId, Map.of()).keySet()) {
            if (online.containsKey(t)) {
                online.get(t).sendEvent("live-operate", message);
            }
        }
    }

    /** Asks a connected terminal for its logs of the last days; false when it is not connected. */
    synchronized boolean requestLogs(String terminal, int days) {
        SocketIOClient c = online.get(terminal);
        if (c != null) {
            c.sendEvent("system-message", "{\"operator\":\"uploadLog\",\"logDay\":" + days + "}");
        }
        return c != null;
    }

    /** app TerminalStatus {userId, terminalName, status 1 online / 0 offline} on ecm.terminalall.TERMINAL. */
    private void publishStatus(String[] who, int status) {
        JsonObject s = new JsonObject();
        s.addProperty("userId", who[1]);
        s.addProperty("terminalName", who[0]);
        s.addProperty("status", status);
        s.addProperty("callState", "idle");
        mq.execute(() -> {
            try {
                if (channel == null || !channel.isOpen()) {
                    JsonObject where = stub.store.seed.getAsJsonObject("ecm").getAsJsonObject("rabbitMq");
                    ConnectionFactory f = new ConnectionFactory();
                    f.setHost(str(where, "host"));
                    f.setPort(where.get("port").getAsInt());
                    f.setUsername(str(where, "user"));
                    f.setPassword(str(where, "password"));
                    channel = f.newConnection().createChannel();
                    channel.exchangeDeclare(EXCHANGE, BuiltinExchangeType.TOPIC, true);
                }
                channel.basicPublish(EXCHANGE, "ecm.terminalall." + who[0], null, s.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                System.err.println("RabbitMQ not reached, status of " + who[0] + " not published: " + e);
            }
        });
    }
}
