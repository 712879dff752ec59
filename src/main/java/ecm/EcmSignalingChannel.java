/*
 * Keeps one Socket.IO connection to the signaling server and turns its named events into
 * ConferenceListener and OwtMessageListener callbacks. connect builds a query string from the
 * terminal name, credentials, ISP name and token, sets up TLS through an OkHttp client, registers
 * one handler per event and starts connecting. Each event handler only queues a matching handle
 * method on a two-thread executor, so parsing and callbacks run off the socket thread and two of
 * them can overlap. sendMessage emits directly while connected and otherwise caches the message; a
 * reconnect flushes the cache and a disconnect clears it. While the socket stays connected, a
 * keep-alive loop sends an empty keepalive-msg every ten seconds.
 */
package ecm;

import android.text.TextUtils;

import api.model.UpdateInfo;

import com.mideto.base.log.LogUtils;
import com.mideto.base.json.JsonUtils;

import app.listener.ConferenceListener;

import ecm.model.CallMessage;
import ecm.model.ConfInfo;
import ecm.model.ConfMessage;
import ecm.model.LiveInfo;
import ecm.model.LiveMessage;
import ecm.model.LiveMessagePayload;
import ecm.model.LiveOperator;
import ecm.model.LotteryOperator;
import ecm.model.SubscribeAckMessage;
import ecm.model.SubscribeMessage;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.EngineIOException;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import owt.base.ActionCallback;
import owt.base.OwtError;

// ecm的信令通道
public class EcmSignalingChannel {

    private static final String TAG = "EcmSignalingChannelV2";

    /**
     * Guarded by this object's monitor. It is true while a keepAliveLoop task is queued or
     * running, so startKeepAlive refuses to start a second loop.
     */
    private boolean keepAliveRunning;
    /**
     * The four values below are read only inside connect, so a change made through a setter takes
     * effect on the next connect call.
     */
    private String terminalName;
    private String authUser;
    private String authPassword;
    private String ispName;

    /**
     * Replaced on each connect and null until the first one. While it is null, sendMessage drops
     * messages instead of caching them.
     */
    private Socket socket;
    /**
     * Rebuilt by initSsl on each connect and passed to OkHttp. If initSsl throws, these keep their
     * previous values, or stay null on the first attempt.
     */
    private SSLContext sslContext;
    private X509TrustManager trustManager;
    private HostnameVerifier hostnameVerifier;
    /**
     * Receives connection and message callbacks on executor threads. handleConnecting,
     * handleSubscribeMessage and other handlers call it without checking for null, so it must be
     * set before connect.
     */
    private ConferenceListener listener;

    //重连最大次数
    private final int maxReconnectAttempts = 10;
    //记录重连次数
    private int reconnectCount = 0;
    //任务队列
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    //消息缓存队列
    private final List<Map<String, Object>> cachedMessages = new CopyOnWriteArrayList<>();

    /**
     * Each registered listener receives every owt-message. The list is filled by
     * addOwtMessageListener and iterated on executor threads.
     */
    private List<OwtMessageListener> owtListeners;

    /**
     * Each handler is a fixed instance so that connect registers the same objects on every new
     * socket. Each one forwards to an on* method that queues the real work on the executor.
     */
    private final Emitter.Listener connectHandler = args -> onConnected(args);
    private final Emitter.Listener reconnectHandler = args -> onReconnected(args);
    private final Emitter.Listener connectErrorHandler = args -> onConnectError(args);
    private final Emitter.Listener connectingHandler = args -> onConnecting(args);
    private final Emitter.Listener reconnectingHandler = args -> onReconnecting(args);
    private final Emitter.Listener reconnectFailedHandler = args -> onReconnectFailed(args);
    private final Emitter.Listener disconnectHandler = args -> onDisconnect(args);
    private final Emitter.Listener callMessageHandler = args -> onCallMessage(args);
    private final Emitter.Listener versionMessageHandler = args -> onVersionMessage(args);
    private final Emitter.Listener systemMessageHandler = args -> onControlMessage(args);
    private final Emitter.Listener keepAliveHandler = args -> handleKeepAliveMessage(args);
    private final Emitter.Listener owtMessageHandler = args -> onOwtMessage(args);
    private final Emitter.Listener subscribeMessageHandler = args -> onSubscribeMessage(args);
    private final Emitter.Listener liveOperateHandler = args -> onLiveOperate(args);
    private final Emitter.Listener liveMessageHandler = args -> onLiveMessage(args);
    private final Emitter.Listener confMessageHandler = args -> onConfMessage(args);
    /**
     * reconnectCount is never below zero, so with this threshold at zero handleConnectError
     * reports every connect error.
     */
    private final int initialRetryCount = 0;
    /**
     * The base URL given to IO.socket. The query string built in connect travels through
     * IO.Options, not through this string.
     */
    private final String serverUrl;

    /**
     * Only stores the URL and creates the listener list. Nothing connects until connect is called.
     */
    public EcmSignalingChannel(String url) {
        serverUrl = url;
        owtListeners = new ArrayList<OwtMessageListener>();
    }

    /**
     * Parses a system-message payload as a JSON string and maps its operator field. close calls
     * onStopped, and uploadLog calls onCountChanged with logDay, which defaults to 1 when absent.
     * Non-string payloads and other operators are ignored, and malformed JSON is only printed.
     */
    private void handleControlMessage(Object[] objects) {
        if(objects != null && objects[0] instanceof String) {
            try {
                JSONObject jsonObject = new JSONObject((String) objects[0]);
                if("close".equals(jsonObject.optString("operator"))) {
                    listener.onStopped();
                } else if("uploadLog".equals(jsonObject.optString("operator"))) {
                    listener.onCountChanged(jsonObject.optInt("logDay", 1));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initSsl() {
        hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory load the platform's default trust anchors.
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    // Only the first X509TrustManager is kept. OkHttp later needs this same
                    // manager together with the socket factory built from it.
                    break;
                }
            }
            sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // uses the default source.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the socket's event thread. Parsing and listener calls move to the executor so that
     * this thread is not blocked; every on* method below follows the same pattern.
     */
    private void onControlMessage(Object[] args) {
        executor.execute(() -> handleControlMessage(args));
    }

    /**
     * The flag is set here, before keepAliveLoop is queued, so only one loop runs at a time.
     */
    private synchronized void startKeepAlive() {
        if(!keepAliveRunning) {
            keepAliveRunning = true;
            LogUtils.debug(TAG, "startKeepAlive: 启动保活线程");
            // The loop holds one of the two executor threads for as long as the socket stays
            // connected, which leaves a single thread for all event handlers during that time.
            executor.execute(()-> keepAliveLoop());
        }
    }

    /**
     * Sends everything queued while offline before onResumed is called. Entries cached after the
     * flush started wait for the next flush.
     */
    private void handleReconnected(){
        LogUtils.debug(TAG, String.format(Locale.ENGLISH, "Socket(%s) reconnected.", socket.id()));
        flushCachedMessages();
        if (listener != null) {
            listener.onResumed();
        }
    }

    /**
     * Incoming keepalive-msg events are only logged; keepAliveLoop does the sending.
     */
    private void handleKeepAliveMessage(Object[] args) {
        LogUtils.debug(TAG, String.format(Locale.ENGLISH, "Socket(%s) keepalive-msg", socket.id()));
    }

    /**
     * Unlike the other handlers, this one expects a JSONObject payload rather than a string. from
     * and data are read with getString, so a missing field throws JSONException, and the listeners
     * not yet called are skipped.
     */
    private void handleOwtMessage(Object[] args) {
        JSONObject js = (JSONObject) args[0];
        LogUtils.debug(TAG, String.format(Locale.ENGLISH, "Socket(%s) 收到owt-message: %s", socket.id(), js.toString()));
        try {
            for(OwtMessageListener listener: owtListeners) {
                listener.onMessage(js.getString("from"), js.getString("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onOwtMessage(Object[] args) {
        executor.execute(() -> handleOwtMessage(args));
    }

    /**
     * Builds a SubscribeMessage from id, type and info. info is decoded as ConfInfo for type conf
     * and as LiveInfo for type live, and is left unset for any other type. The ack and
     * onSubscribed still run if parsing threw, carrying whatever fields were set before the error.
     */
    private void handleSubscribeMessage(Object[] args) {
        if(args != null && args.length > 0) {
            LogUtils.debug(TAG, String.format(Locale.ENGLISH, "Socket(%s) 收到subscribe-message: %s", socket.id(), args[0]));
            SubscribeMessage msg = new SubscribeMessage();
            try {
                JSONObject obj = new JSONObject((String) args[0]);
                msg.setId(obj.optString("id"));
                msg.setType(obj.optString("type"));
                JSONObject infoObj = obj.optJSONObject("info");
                if(infoObj != null) {
                    if("conf".equals(msg.getType())) {
                        msg.setInfo(JsonUtils.fromJson(infoObj.toString(), ConfInfo.class));
                    } else if("live".equals(msg.getType())) {
                        msg.setInfo(JsonUtils.fromJson(infoObj.toString(), LiveInfo.class));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If the socket is down at this point, the ack goes into the cache and is sent after a
            // reconnect.
            sendMessage("subscribe-message", new SubscribeAckMessage(msg.getId(), "ack").toString(), null);
            listener.onSubscribed(msg);
        }
    }

    private void onSubscribeMessage(Object[] args) {
        executor.execute(() -> handleSubscribeMessage(args));
    }

    /**
     * Maps the operate field to a LiveOperator type and decodes data according to that type; most
     * types carry data as a JSON string that is parsed a second time. An unknown operate value
     * returns without a callback. A JSON error, however, still reaches onOperatorChanged with a
     * partly filled operator.
     */
    private void handleLiveOperate(Object[] args) {
        if(args != null && args.length > 0) {
            LiveOperator liveOperator = new LiveOperator();
            try {
                LogUtils.debug(TAG, String.format(Locale.ENGLISH, "Socket(%s) 收到live-operate: %s", socket.id(), args[0]));
                JSONObject obj = new JSONObject((String) args[0]);
                String operate = obj.optString("operate");
                liveOperator.setLive_id(obj.optString("live_id"));
                // optString returns an empty string for a missing key, so a payload without
                // operate falls to default instead of throwing on a null switch.
                switch (operate) {
                    case "live_info": {
                        liveOperator.setOperate(LiveOperator.OperatorType.LIVE_INFO);
                        JSONObject infoObj = (new JSONObject(obj.optString("data"))).optJSONObject("info");
                        // When the info object is missing, the data is decoded from {}, so the
                        // result is an empty LiveInfo rather than null.
                        liveOperator.setData(JsonUtils.fromJson(infoObj != null ? infoObj.toString() : "{}", LiveInfo.class));
                    }
                    break;
                    case "satisfaction_info": {
                        liveOperator.setOperate(LiveOperator.OperatorType.SATISFACTION_IFNO);
                        // For satisfaction_info, the data is only the id string taken from the
                        // nested JSON.
                        liveOperator.setData((new JSONObject(obj.optString("data"))).optString("id"));
                    }
                    break;
                    case "live_state": {
                        liveOperator.setOperate(LiveOperator.OperatorType.LIVE_STATE);
                    }
                    break;
                    case "confTalkEnable": {
                        liveOperator.setOperate(LiveOperator.OperatorType.CONF_TALK_ENABLE);
                        liveOperator.setData((new JSONObject(obj.optString("data"))).optBoolean("confTalkEnable"));
                    }
                    break;
                    case "cancel_image": {
                        liveOperator.setOperate(LiveOperator.OperatorType.CANCEL_IMAGE);
                        // The data is the raw images JSONArray, or null if the key is absent.
                        liveOperator.setData((new JSONObject(obj.optString("data"))).optJSONArray("images"));
                    }
                    break;
                    case "lottery_info": {
                        liveOperator.setOperate(LiveOperator.OperatorType.LOTTERY_INFO);
                        // Here the data string is decoded directly into a LotteryOperator, without
                        // building an intermediate JSONObject.
                        liveOperator.setData(JsonUtils.fromJson(obj.optString("data"), LotteryOperator.class));
                    }
                    break;
                    default:
                        LogUtils.warn(TAG, "未处理live-operate格式");
                        return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onOperatorChanged(liveOperator);
        }
    }

    private void onLiveOperate(Object[] args) {
        executor.execute(()-> handleLiveOperate(args));
    }

    /**
     * A string msg becomes a TEXT message. A JSON object msg is decoded as LiveMessagePayload and
     * marked IMAGE. Any other msg, including a missing one, is logged and not delivered. Calling
     * args[0].toString() lets both string and JSONObject payloads be parsed.
     */
    private void handleLiveMessage(Object[] args) {
        if(args != null && args.length > 0) {
            LogUtils.debug(TAG, String.format(Locale.ENGLISH, "Socket(%s) 收到live-message: %s", socket.id(), args[0]));
            try {
                JSONObject obj = new JSONObject(args[0].toString());
                LiveMessage liveMessage = new LiveMessage();
                liveMessage.setLiveId(obj.optString("live_id"));
                liveMessage.setFromId(obj.optString("from_id"));
                liveMessage.setFrom(obj.optString("from"));
                liveMessage.setTo(obj.optString("to"));
                Object msg = obj.opt("msg");
                if(msg instanceof String) {
                    liveMessage.setMsg(msg.toString());
                    liveMessage.setMessageType(LiveMessage.MessageType.TEXT);
                    listener.onLiveMessage(liveMessage);
                } else if(msg instanceof JSONObject){
                    liveMessage.setMsg(JsonUtils.fromJson(msg.toString(), LiveMessagePayload.class));
                    liveMessage.setMessageType(LiveMessage.MessageType.IMAGE);
                    listener.onLiveMessage(liveMessage);
                } else {
                    LogUtils.error(TAG, "未知消息类型");
                }
            } catch (JSONException jsonException) {
                LogUtils.error(TAG, jsonException.getLocalizedMessage());
            }
        }
    }

    private void onLiveMessage(Object[] args) {
        executor.execute(()-> handleLiveMessage(args));
    }

    /**
     * The whole payload is decoded into a ConfMessage in one step. args[0] must be a String, or
     * the cast throws inside the executor task.
     */
    private void handleConfMessage(Object[] args) {
        if(args != null && args.length > 0) {
            LogUtils.debug(TAG, String.format(Locale.ENGLISH, "Socket(%s) 收到conf-message: %s", socket.id(), args[0]));
            ConfMessage confMessage = JsonUtils.fromJson((String) args[0], ConfMessage.class);
            listener.onConferenceInfo(confMessage);
        }
    }

    private void onReconnected(Object[] args) {
        executor.execute(()-> handleReconnected());
    }

    private void onConfMessage(Object[] args) {
        executor.execute(()-> handleConfMessage(args));
    }

    /**
     * Iterates a snapshot of the copy-on-write list in insertion order. Each message is removed
     * before it is sent, so anything cached during the flush stays for the next flush.
     */
    private void flushCachedMessages() {
        for (Map<String, Object> msgMap : cachedMessages) {
            cachedMessages.remove(msgMap);
            LogUtils.debug(TAG, "flushCacheMessage: " + (String) msgMap.get("type"));
            // If the socket has dropped again during the flush, sendMessage puts the entry back at
            // the end of the cache.
            sendMessage((String) msgMap.get("type"), (String) msgMap.get("message"), (ActionCallback<Void>) msgMap.get("ack"));
        }
    }

    /**
     * Percent-encodes a query value as UTF-8; for example, "A B&C" becomes "A+B%26C". UTF-8 is
     * always supported, so the fallback that returns the raw value is not expected to run.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Forwards the error text to onTextReceived. It uses the EngineIOException message when there
     * is one, and a fixed unknown-reason string otherwise.
     */
    private void handleConnectError(Object[] args) {
        LogUtils.debug(TAG, String.format(Locale.ENGLISH, "Socket(%s) connect error.", socket.id()));
        if (listener != null && reconnectCount >= initialRetryCount) {
            if(args[0] instanceof EngineIOException) {
                EngineIOException e = (EngineIOException) args[0];
                listener.onTextReceived(e.getMessage());
                e.printStackTrace();
            } else {
                listener.onTextReceived("未知原因");
            }
        }
    }

    /**
     * Resetting the counter means the next drop counts from one again and fires onKicked.
     * Keep-alive starts before onStarted is called.
     */
    private void handleConnected() {
        LogUtils.debug(TAG, String.format(Locale.ENGLISH, "Socket(%s) connected.", socket.id()));
        reconnectCount = 0;
        startKeepAlive();
        if(listener != null) {
            listener.onStarted();
        }
    }

    private void onConnectError(Object[] args) {
        executor.execute(() -> handleConnectError(args));
    }

    private void onConnected(Object[] args) {
        executor.execute(() -> handleConnected());
    }

    /**
     * Calls onReady on each connecting event, before the outcome of the attempt is known.
     */
    private void handleConnecting() {
        LogUtils.debug(TAG, String.format(Locale.ENGLISH, "Socket(%s) connecting", socket.id()));
        listener.onReady();
    }

    /**
     * Tells the listener that the library has given up retrying, by calling onPaused.
     */
    private void handleReconnectFailed() {
        LogUtils.debug(TAG, String.format(Locale.ENGLISH, "Socket(%s) reconnect failed", socket.id()));
        if (listener != null) {
            listener.onPaused();
        }
    }

    private void onConnecting(Object[] args) {
        executor.execute(() -> handleConnecting());
    }

    private void onReconnectFailed(Object[] args) {
        executor.execute(() -> handleReconnectFailed());
    }

    /**
     * Counts reconnect attempts across calls. The first attempt after a connection is reported as
     * onKicked, and the tenth calls onPaused and resets the count. For example, attempts 1 to 10
     * give onKicked at 1 and onPaused at 10, then attempt 11 counts as 1 and fires onKicked again.
     * The reset happens only when a listener is set.
     */
    private void handleReconnecting() {
        LogUtils.debug(TAG, String.format(Locale.ENGLISH, "Socket(%s) reconnecting(%d)", socket.id(), reconnectCount));
        if (++reconnectCount == 1) { // 以第一次重连时为被踢标准。
            if (listener != null) {
                listener.onKicked();
            }
        }
        if (reconnectCount == maxReconnectAttempts) {
            if (listener != null) {
                reconnectCount = 0;
                listener.onPaused();
            }
        }
    }

    /**
     * Calls onClosed and then clears the cache. Messages cached before this handler runs are never
     * sent; only messages cached afterwards are flushed by handleReconnected.
     */
    private void handleDisconnect() {
        LogUtils.debug(TAG, String.format(Locale.ENGLISH, "Socket(%s) disconnect", socket.id()));
        if(listener != null) {
            listener.onClosed();
        }
        cachedMessages.clear();
    }

    private void onReconnecting(Object[] args) {
        executor.execute(() -> handleReconnecting());
    }

    private void onDisconnect(Object[] args) {
        executor.execute(() -> handleDisconnect());
    }

    /**
     * Decodes the payload twice: fully into CallMessage, and again as JSON to read confInfo.
     * confInfo is itself a JSON string, and its info is decoded as ConfInfo only when its type is
     * conf. In every other case the call message gets a freshly built empty ConfInfo, and a JSON
     * error ends the method without a callback.
     */
    private void handleCallMessage(Object[] args) {
        String message = (String) args[0];
        LogUtils.debug(TAG, String.format(Locale.ENGLISH, "Socket(%s) 收到call-message: %s", socket.id(), message));
        try {
            CallMessage callMessage = JsonUtils.fromJson(message, CallMessage.class);
            JSONObject obj = new JSONObject(message);
            ConfInfo conf = new ConfInfo();
            String confStr = obj.optString("confInfo");
            // optString returns an empty string when confInfo is absent, so messages without it
            // skip the nested parse.
            if(!"".equals(confStr)) {
                JSONObject confObj = new JSONObject(confStr);
                if("conf".equals(confObj.optString("type"))) {
                    JSONObject infoObj = confObj.optJSONObject("info");
                    if(infoObj != null) {
                        LogUtils.debug(TAG, String.format(Locale.ENGLISH, "call-message > info: %s", infoObj.toString()));
                        conf = JsonUtils.fromJson(infoObj.toString(), ConfInfo.class);
                    } else {
                        LogUtils.error(TAG, "call-message > info: empty");
                    }
                } else {
                    LogUtils.error(TAG, "call-message > confInfo type is not conf");
                }
            }
            callMessage.setConfInfo(conf);
            LogUtils.debug(TAG, String.format(Locale.ENGLISH, "处理操作：%s", callMessage.getOperator()));
            listener.onCallEvent(callMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends keepalive-msg with no body every ten seconds while connected. When the loop ends, the
     * flag is cleared under the lock and the connection is checked again. A reconnect that landed
     * between the last loop check and the flag clear had its startKeepAlive refused, so this
     * starts a fresh loop for it.
     */
    private void keepAliveLoop() {
        while(isSocketConnected()) {
            sendMessage("keepalive-msg", null, null);
            try {
                // An interrupt is only printed. The loop keeps running until the socket is no
                // longer connected.
                Thread.sleep(10000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        synchronized (this) {
            keepAliveRunning = false;
        }
        if(isSocketConnected()) {
            startKeepAlive();
        }
    }

    private void onCallMessage(Object[] args) {
        executor.execute(()-> handleCallMessage(args));
    }

    /**
     * Decodes a version-message string into UpdateInfo and passes it to onUpdateAvailable.
     * Non-string payloads are ignored.
     */
    private void handleVersionMessage(Object[] args) {
        if(args != null && args[0] instanceof String) {
            UpdateInfo updateInfo = JsonUtils.fromJson((String) args[0], UpdateInfo.class);
            listener.onUpdateAvailable(updateInfo);
        }
    }

    private void onVersionMessage(Object[] args) {
        executor.execute(()-> handleVersionMessage(args));
    }

    // 设置终端名称
    public void setTerminalName(String terminalName) {
        this.terminalName = terminalName;
    }

    //清除消息缓存
    public void clearCachedMessages() {
        // Dropped entries are discarded without calling their ack callbacks.
        cachedMessages.clear();
    }

    //连接
    public void connect(String token, final ActionCallback<String> callback) {
        // 防止重复连接。
        if (isSocketConnected()) {
            LogUtils.debug(TAG, "重复连接，终止");
            return;
        }
        // All listeners are removed from the old socket before it closes, so its disconnect event
        // never reaches handleDisconnect or the new session.
        if (socket != null) {
            socket.off();
            socket.close();
        }
        // TLS state is rebuilt on every connect attempt.
        initSsl();
        // Each present value is URL-encoded and followed by &, and empty or null values are
        // skipped. The token comes last and is not encoded. For example, terminalName A with token
        // t1 gives terminalName=A&token=t1; with no token, the query ends in a trailing &.
        StringBuilder stringBuilder = new StringBuilder();
        if(!TextUtils.isEmpty(terminalName)) {
            stringBuilder.append("terminalName=")
                    .append(encodeQueryValue(terminalName))
                    .append("&");
        }

        if(!TextUtils.isEmpty(authUser)) {
            stringBuilder.append("authUser=")
                    .append(encodeQueryValue(authUser))
                    .append("&");
        }

        if(!TextUtils.isEmpty(authPassword)) {
            stringBuilder.append("authPwd=")
                    .append(encodeQueryValue(authPassword))
                    .append("&");
        }

        if(!TextUtils.isEmpty(ispName)) {
            stringBuilder.append("ispName=")
                    .append(encodeQueryValue(ispName))
                    .append("&");
        }

        if(!TextUtils.isEmpty(token)) {
            stringBuilder.append("token=")
                    .append(token);
        }
        // 密码和令牌不写入日志
        LogUtils.debug(TAG, "connect: "+ stringBuilder.toString().replaceAll("(authPwd|token)=[^&]*", "$1=***"));
        try {
            IO.Options opts = new IO.Options();
            opts.query = stringBuilder.toString();
            // forceNew gives this socket its own Manager instead of reusing a cached one for the
            // same URL.
            opts.forceNew = true;
            opts.reconnection = true;
            // 设置重连延迟
            opts.reconnectionDelay = 5000;
            // In the Java Socket.IO client, zero attempts means no limit, so retries go on until
            // reconnection is turned off. maxReconnectAttempts only decides when
            // handleReconnecting calls onPaused.
            opts.reconnectionAttempts = 0;
            opts.transports = new String [] {"websocket", "xhr-polling", "jsonp-polling"};
            opts.secure = true;

            OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
            okBuilder.hostnameVerifier(hostnameVerifier);
            // OkHttp takes the trust manager that matches the socket factory built from
            // sslContext.
            okBuilder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
            OkHttpClient okHttpClient = okBuilder.build();
            // A single OkHttp client serves both HTTP polling requests and the WebSocket
            // transport.
            opts.callFactory = okHttpClient;
            opts.webSocketFactory = okHttpClient;
            socket = IO.socket(serverUrl, opts);

            // All handlers are attached before connect() runs, so early connect or error events
            // are not missed.
            socket.on("connect", connectHandler)
                    .on("connect_error", connectErrorHandler)
                    .on("reconnecting", reconnectingHandler)
                    .on("disconnect", disconnectHandler)
                    .on("connecting", connectingHandler)
                    .on("reconnect", reconnectHandler)
                    .on("call-message", callMessageHandler)
                    .on("owt-message", owtMessageHandler)
                    .on("subscribe-message", subscribeMessageHandler)
                    .on("live-operate", liveOperateHandler)
                    .on("live-message", liveMessageHandler)
                    .on("keepalive-msg", keepAliveHandler)
                    .on("version-message", versionMessageHandler)
                    .on("system-message", systemMessageHandler)
                    .on("conf-message", confMessageHandler);
            try {
                // connect() only starts the attempt. Success or failure arrives later as events
                // handled on the executor.
                socket.connect();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (URISyntaxException e) {
            // A malformed serverUrl is reported through onTextReceived, and socket keeps its
            // previous value.
            if(listener != null) {
                listener.onTextReceived(e.getMessage());
            }
        }
    }

    //断开连接
    public void disconnect() {
        // Disconnects the current socket. The resulting disconnect event lets handleDisconnect
        // clear the message cache.
        if (socket != null) {
            socket.disconnect();
        }
    }

    public void disableReconnection() {
        if (socket != null) {
            // Turns off automatic reconnects on the underlying Manager; the current connection
            // stays open.
            socket.io().reconnection(false);
        }
    }

    /**
     * The connected state is read from the library each time, not tracked by the handlers, so it
     * can change between two calls.
     */
    protected boolean isSocketConnected() {
        return socket != null && socket.connected();
    }

    //发送信息
    public void sendMessage(String type, String message, ActionCallback<Void> ack) {
        // With no socket at all, the message and its ack are dropped and ack is never called.
        if (socket == null) {
            LogUtils.error(TAG, "socketClient为NULL，发送消息失败");
            return;
        }
        if (!isSocketConnected()) {
            LogUtils.warn(TAG, String.format("Socket(%s) 缓存发送消息{ %s: %s }", socket.id(), type, message));
            Map<String, Object> messageMap = new HashMap<>();
            messageMap.put("type", type);
            messageMap.put("message", message);
            messageMap.put("ack", ack);
            cachedMessages.add(messageMap);
        } else {
            // A null message, as sent by keepAliveLoop, emits only the event name with an
            // acknowledgment callback.
            if (message != null) {
                LogUtils.debug(TAG, String.format("Socket(%s) 发送消息{ %s: %s }", socket.id(), type, message));
                socket.emit(type, message, (Ack) args -> {
                    if (args == null) {
                        LogUtils.error(TAG, "sendMsg: Failed to send message.");
                        if (ack != null) {
                            ack.onFailure(new OwtError("Failed to send message."));
                        }
                    } else {
                        if (ack != null) {
                            ack.onSuccess(null);
                        }
                    }
                });
            } else {
                socket.emit(type, (Ack) args -> {
                    if (args == null) {
                        LogUtils.error(TAG, "sendMsg: Failed to send message.");
                        if (ack != null) {
                            ack.onFailure(new OwtError("Failed to send message."));
                        }
                    } else {
                        if (ack != null) {
                            ack.onSuccess(null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Sent URL-encoded as authUser in the query on the next connect.
     */
    public void setAuthUser(String user) {
        this.authUser = user;
    }

    /**
     * Sent URL-encoded as authPwd on the next connect, and masked in the connect log.
     */
    public void setAuthPassword(String password) {
        this.authPassword = password;
    }

    /**
     * Sent URL-encoded as ispName in the query on the next connect.
     */
    public void setIspName(String name) {
        this.ispName = name;
    }

    /**
     * Only one conference listener is held at a time; setting a new one replaces the previous one.
     */
    public void setListener(ConferenceListener listener) {
        this.listener = listener;
    }

    /**
     * Adding the same listener twice delivers each owt-message to it twice.
     */
    public void addOwtMessageListener(OwtMessageListener listener) {
        owtListeners.add(listener);
    }
}
