/*
 * Registers this device with a conference server and carries call signalling and peer messages
 * over that connection. connect runs a chain of asynchronous steps: it checks parameters, builds
 * the ConferenceClient once, looks up the room id by serviceName over HTTP, posts for a token,
 * then logs in with it, and any failure ends in notifyError. After login, status becomes
 * CONNECTED, queued P2P messages are flushed, and a0 routes each incoming message either to the
 * P2pListeners or to the CallPipeline for its call id. Status is written on the calling thread,
 * while connection, stream and send-result notifications are posted to the main-thread handler.
 */
package app.bridge;

import android.os.Handler;
import android.text.TextUtils;

import cm.model.UlinkError;
import cm.model.UrlWrapper;
import cm.model.call.CallEvent;
import cm.model.call.CallObject;
import cm.model.call.OneCall;
import cm.model.call.PeerSdp;
import cm.model.call.RegisterStatus;

import com.mideto.base.AppContext;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.SimpleCallback;
import com.mideto.base.http.callback.StatusCallback;
import com.mideto.base.http.ssl.HostVerifier;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.LogUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import app.callback.CallListener;
import app.callback.ConferenceListener;
import app.callback.ResultCallback;
import app.p2p.P2pListener;
import app.screen.UrlUtil;
import app.util.DeviceIdUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;

import owt.base.z;
import owt.conference.ConferenceClient;
import owt.conference.a1;
import owt.conference.d1;
import owt.conference.i1;
import owt.conference.z0;

public class ConferenceRegistrar implements ConferenceClient.a {

    private ConferenceClient client;

    private String serverUrl;

    /**
     * Null until connect is first called; sendP2pMessage queues whenever status is anything but
     * CONNECTED.
     */
    private RegisterStatus status;

    /**
     * Bound to the application main looper; connection, stream and send-result notifications all
     * go through it.
     */
    private final Handler handler;

    private String accessToken;

    /**
     * Computed once from serviceName in the constructor.
     */
    private final boolean hasRoomName;

    private String userId;

    private String imTargetId;

    private String userName;

    private String userUri;

    private String authToken;

    private String serviceName;

    private final Gson gson;
    private String isp;



    /**
     * Kept so that a server disconnect can reconnect with the same callback. It receives login
     * success and setup failures.
     */
    private ResultCallback<a1> connectCallback;

    private ConferenceListener listener;

    /**
     * logout clears this and connect sets it again; it decides whether a disconnect reconnects or
     * drops the queue.
     */
    private  boolean autoReconnect = true;

    /**
     * Holds messages sent while not CONNECTED, each as a map with message, to and ack keys. It is
     * copy-on-write, so flushing iterates over a snapshot.
     */
    private final List<Map<String, Object>> pendingMessages = new CopyOnWriteArrayList<>();

    /**
     * Copy-on-write, so listeners can be added or removed while a0 is iterating over them.
     */
    private final List<P2pListener> p2pListeners;

    private CallListener callListener;

    /**
     * Maps call ids to pipelines in insertion order; getCallPipeline creates an entry on the first
     * lookup of an id.
     */
    private final LinkedHashMap<String, CallPipeline> calls;

    public ConferenceRegistrar(String serverUrl, String authToken, String userName, String userUri, String imTargetId, String isp, String serviceName, CallListener callListener, ConferenceListener listener) {
        this.serverUrl = serverUrl;
        this.authToken = authToken;
        this.userName = userName;
        this.userUri = userUri;
        this.imTargetId = imTargetId;
        this.isp = isp;
        this.serviceName = serviceName;
        this.callListener = callListener;
        this.listener = listener;
        this.p2pListeners = new CopyOnWriteArrayList<>();
        this.calls = new LinkedHashMap<>();
        this.handler = new Handler(AppContext.get().getMainLooper());
        // a0 needs the CallObject deserializer when it parses call-event payloads with this Gson.
        this.gson = new GsonBuilder().registerTypeAdapter(CallObject.class, new CallObject.CallObjectDeserializer()).create();
        this.hasRoomName = !TextUtils.isEmpty(serviceName);
    }

    // 按名称查询会议室ID，再用它换取token
    private void fetchRoomId() {
        // Takes the _id of the room found by name; if _id is absent, optString gives an empty
        // string, which is still passed to createToken. A JSONException from parsing, or from
        // building the token body, is reported as error 500.
        com.mideto.base.http.HttpClient.get()
                .url(UrlWrapper.assembly("%s/rooms/name:%s", this.getServerUrl(), serviceName))
                .header("Authorization", authToken)
                .build()
                .enqueue(new SimpleCallback() {
                    @Override
                    public void onSuccess(String raw) {
                        try {
                            JSONObject response = new JSONObject(raw);
                            createToken(response.optString("_id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            notifyError(new UlinkError(500, e.getLocalizedMessage()));
                        }
                    }

                    @Override
                    public void onError(int statusCode, String message) {
                        notifyError(new UlinkError(statusCode, message));
                    }
                });
    }

    /**
     * 处理呼叫事件
     * @param event 呼叫事件对象
     * @return 是否处理成功
     */
    private boolean handleCallEvent(OneCall event) {
        // A null event is logged and dropped; any other event goes to the pipeline for its call
        // id, which is created the first time that id is seen.
        if (event == null) {
            LogUtils.error("CMServer-Register", "OneCall为空");
            return false;
        }
        CallPipeline pipeline = getCallPipeline(event.getCallid());
        pipeline.dispatch(event);
        return true;
    }

    private void initConferenceClient() {
        // Built only once, so reconnects reuse the existing client instead of creating another.
        if (this.client == null) {
            PeerConnection.RTCConfiguration rtcConfiguration = new PeerConnection.RTCConfiguration(null);
            z0 conferenceConfiguration = z0.a()
                    .b(new HostVerifier())
                    .d(HttpClient.instance().sslContext())
                    .c(rtcConfiguration)
                    .a();
            this.client = new ConferenceClient(conferenceConfiguration);
            this.client.s(this);
        }
    }

    @Override
    public void F(d1 stream) {
        // Passes stream.a a runnable that later posts dispatchStreamRemoved for this stream, then
        // posts listener.onStreamAdded for it at once.
        stream.a(() -> {
            postStreamRemoved(stream);
        });
        handler.post(() -> notifyStreamUpdated(stream));
    }

    /**
     * 流移除回调
     * @param stream 移除的流
     */
    private void dispatchStreamRemoved(d1 stream) {
        listener.onStreamRemoved(stream);
    }

    public OneCall getLastCall(String callid){
        // Returns the newest event dispatched for this call id, or null when no pipeline exists
        // for it.
        CallPipeline pipeline = calls.get(callid);
        if(pipeline != null){
            List<OneCall> cs = pipeline.getCalls();
            return cs.get(cs.size() - 1);
        }
        return null;
    }

    public CallPipeline getCallPipeline(String sessionId) {
        CallPipeline call = calls.get(sessionId);
        if (call == null) {
            return getOrCreateCall(sessionId);
        }
        return call;
    }

    private CallPipeline getOrCreateCall(String sessionId) {
        // Always makes a new pipeline and replaces any entry under the same id. Its start time,
        // used for the call duration, is the moment of creation.
        CallPipeline call = new CallPipeline(callListener);
        call.setSessionId(sessionId);
        call.setStartTime(new Date());
        calls.put(sessionId, call);
        return call;
    }

    public String getToken() {
        return accessToken;
    }

    /**
     * 获取用户ID
     * @return 用户ID
     */
    public String getUserId() {
        return userId;
    }

    @Override
    public void b() {
        // Marks the registrar disconnected, then either reruns the whole connect chain with the
        // saved callback or, after logout, drops the queued messages.
        LogUtils.error("CMServer-Register", "onServerDisconnected");
        markDisconnected(0, "服务断开");
        if (autoReconnect) {
            LogUtils.info("CMServer-Register", "CM重连......");
            connect(connectCallback);
        }
        else{
            pendingMessages.clear();
        }
    }

    @Override
    public void u() {
        // Sets CONNECTED before flushing, so the flushed sends go out instead of being queued
        // again.
        LogUtils.info("CMServer-Register", "CM重连成功");
        markConnected();

        // 发送未发送的消息
        flushPendingMessages();
    }

    @Override
    public void k(i1 serverStatus) {
    }

    public void logout(){
        // Does nothing if connect never built the client.
        if (client != null){
            LogUtils.info("CMServer-Register", "CM退出登录");
            // Cleared before client.p0, so any later b() callback drops queued messages instead of
            // reconnecting.
            autoReconnect = false;
            client.p0();
        }
    }

    public void connect(ResultCallback<a1> callback) {
        this.connectCallback = callback;
        // Turns reconnects back on after an earlier logout turned them off.
        this.autoReconnect = true;
        markConnecting();

        if (!checkParams()) {
            // A bad parameter is reported twice: notifyError fails connectCallback, and
            // markDisconnected calls listener.onFailed.
            markDisconnected(0, "参数错误");
            return;
        }

        initConferenceClient();

        fetchRoomId();
    }

    /**
     * The body carries role member and the room id found by fetchRoomId. user is added as a
     * serialized JSON string rather than a nested object, while preference is a nested object. The
     * token response body goes unchanged to loginWithToken.
     */
    private void createToken(String roomId) throws JSONException {
        JSONObject body = new JSONObject();
        JSONObject preference = new JSONObject()
                .put("isp", isp)
                .put("region", "shanghai");
        JSONObject user = new JSONObject()
                .put("name", userName)
                .put("uri", userUri)
                .put("deviceId",DeviceIdUtil.getDeviceId(AppContext.get()))
                .put("imTargetId",imTargetId)
                .put("platform", "ANDROID");
        body.put("role", "member");
        body.put("room", roomId);
        body.put("user", user.toString());
        body.put("preference", preference);

        HttpClient.post().url(this.getServerUrl() + "/tokens")
                .header("Authorization", authToken)
                .json(true)
                .body(body)
                .build()
                .enqueue(new SimpleCallback() {
                    @Override
                    public void onSuccess(String token) {
                        LogUtils.info("CMServer-Register", "createToken: received");
                        loginWithToken(token);
                    }

                    @Override
                    public void onError(int statusCode, String message) {
                        notifyError(new UlinkError(statusCode, message));
                    }
                });
    }

    private void loginWithToken(String token) {
        client.C(token, new owt.base.q<a1>() {
            @Override
            public void onSuccess(a1 result) {
                // accessToken and userId are stored before markRegistered, so getToken and
                // getUserId are ready when the callbacks run. P2pChannel puts getUserId into each
                // outgoing envelope.
                accessToken = result.c();
                userId = result.d().a;
                // The deletions this starts run asynchronously and nothing waits for them.
                removeStaleLinks(result, DeviceIdUtil.getDeviceId(AppContext.get()));
                LogUtils.info("CMServer-Register", "登录成功: " + JsonUtils.toJson(result));
                // Setting CONNECTED here, before the flush, is what lets flushPendingMessages send
                // rather than re-queue.
                markRegistered(result);
                // 1. 发送未发送的消息
                flushPendingMessages();
                // 2. 监听已有成员离开
                subscribeStreams(result.a());
            }

            @Override
            public void a(z errorInfo) {
                LogUtils.info("CMServer-Register", "登录失败: " + errorInfo.b);
                // A login failure only fails connectCallback; it does not start a reconnect.
                notifyError(new UlinkError(errorInfo.a, errorInfo.b));
            }
        }, null);
    }


    private void subscribeStreams(List<d1> streams) {
        for (d1 stream : streams) {
            // Each stream present at login gets a runnable that posts dispatchStreamAdded, which
            // forwards to listener.onStreamRemoved.
            stream.a(() -> postStreamAdded(stream));
        }
    }

    private boolean checkParams() {
        // Checked in order, stopping at the first failure: a valid server URL, then non-empty
        // userName, userUri and serviceName. imTargetId, isp and authToken are not checked.
        if (!UrlUtil.isValidUrl(this.getServerUrl())) {
            notifyError(new UlinkError("服务器地址不正确"));
            return false;
        }
        if(TextUtils.isEmpty(userName)){
            notifyError(new UlinkError("用户名不能为空"));
            return false;
        }
        if(TextUtils.isEmpty(userUri)){
            notifyError(new UlinkError("用户URI不能为空"));
            return false;
        }
        if(TextUtils.isEmpty(serviceName)){
            notifyError(new UlinkError("注册服务器名称不能为空"));
            return false;
        }
        return true;
    }

    private void removeStaleLinks(a1 result, String deviceId) {
        if (result == null) {
            return;
        }
        List<d1> all = result.a();
        d1 local = result.d();
        for (d1 item : all) {
            // Example: with device id D, an entry whose c contains D but whose a differs from
            // result.d().a is deleted through removeParticipant, with result.c() as the rooms path
            // segment. The entry matching result.d().a is kept.
            if (item.c.contains(deviceId) && !TextUtils.equals(item.a, local.a)) {
                LogUtils.info("CMServer-Register", "移除死掉的链路：" + JsonUtils.toJson(item));
                removeParticipant(result.c(), item.a);
            }
        }
    }

    private void removeParticipant(String roomId, String participantId) {
        // Only failures are logged; success is ignored.
        HttpClient.delete().url(this.getServerUrl() + "/rooms/" + roomId + "/participants/" + participantId)
                .header("Authorization", authToken)
                .json(true)
                .build()
                .enqueue(new StatusCallback() {
                    @Override
                    public void onError(int code, String errorMessage) {
                        LogUtils.error("CMServer-Register", errorMessage);
                    }
                });
    }

    /**
     * 提示注册失败
     * @param error 错误信息
     */
    private void notifyError(UlinkError error) {
        // Fails connectCallback only; listener.onFailed is not called from here.
        this.status = RegisterStatus.DISCONNECTED;
        handler.post(() -> notifyConnectFailed(error));
    }

    /**
     * 标记已连接状态
     */
    private void markConnected() {
        this.status = RegisterStatus.CONNECTED;
        handler.post(this::notifyConnectedListener);
    }

    /**
     * 标记连接中状态
     */
    private void markConnecting() {
        this.status = RegisterStatus.CONNECTING;
        handler.post(this::notifyConnecting);
    }

    public boolean hasRoomName() {
        return hasRoomName;
    }

    /**
     * 标记已断开连接状态
     * @param errCode 错误码
     * @param errMsg 错误信息
     */
    private void markDisconnected(int errCode, String errMsg) {
        this.status = RegisterStatus.DISCONNECTED;
        handler.post(() -> notifyDisconnected(errCode, errMsg));
    }

    /**
     * 标记已注册状态
     * @param result 会议信息结果
     */
    private void markRegistered(a1 result) {
        this.status = RegisterStatus.CONNECTED;
        handler.post(() -> notifyRegistered(result));
    }

    /**
     * 发送未发送的消息
     */
    private void flushPendingMessages() {
        // Unpacks each map by the keys sendP2pMessage used when queueing. Callers set CONNECTED
        // first; otherwise each send would append back to this list and be lost by the clear
        // below.
        for (Map<String, Object> pendingMessage : pendingMessages) {
            sendP2pMessage((String) pendingMessage.get("message"), (String) pendingMessage.get("to"), (ResultCallback<Void>) pendingMessage.get("ack"));
        }
        pendingMessages.clear();
    }

    /**
     * 发送P2P消息
     * @param message 消息内容
     * @param to 接收者ID
     * @param callback 结果回调
     */
    public void sendP2pMessage(String message, String to, ResultCallback<Void> callback) {
        // Any status other than CONNECTED, including null before the first connect, queues the
        // message together with its callback. Nothing is reported until the queue is flushed.
        if (status != RegisterStatus.CONNECTED) {
            LogUtils.info("CMServer-Register", String.format("cacheMessage{ to: %s, message: %s }", to, message));
            Map<String, Object> params = new HashMap<>();
            params.put("message", message);
            params.put("to", to);
            params.put("ack", callback);
            this.pendingMessages.add(params);
            return;
        }
        LogUtils.info("CMServer-Register", String.format("发送P2P消息>>>{ to: %s, message: %s }", to, message));
        client.v0(to, message, new owt.base.q<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The callback may be null; success and failure are both posted to the main
                // thread.
                handler.post(() -> {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                });
            }

            @Override
            public void a(z errorInfo) {
                LogUtils.error("CMServer-Register", "消息发送失败：" + errorInfo.b);
                handler.post(() -> {
                    if (callback != null) {
                        callback.onFailure(new UlinkError(errorInfo.a, errorInfo.b));
                    }
                });
            }
        });
    }

    /**
     * 移除P2P消息监听器
     * @param listener P2P消息监听器
     */
    public void removeP2pListener(P2pListener listener) {
        p2pListeners.remove(listener);
    }

    /**
     * 添加P2P消息监听器
     * @param listener P2P消息监听器
     */
    public void addP2pListener(P2pListener listener) {
        // Adding the same listener twice keeps one entry, so it is notified once per message.
        if (!p2pListeners.contains(listener)) {
            p2pListeners.add(listener);
        }
    }

    @Override
    public void a0(String message, String from, String to) {
        LogUtils.info("CMServer-Register", String.format("收到P2P消息<<<{from: %s, to: %s, message: %s}", from, to, message));
        JSONObject raw;
        try {
            // Non-JSON messages are dropped after the parse error is printed, and events other
            // than call-event are ignored.
            raw = new JSONObject(message);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String event = raw.optString("event");
        if ("call-event".equals(event)) {
            CallEvent<OneCall> callEvent = JsonUtils.fromJsonAsWith(
                    message,
                    new TypeToken<CallEvent<OneCall>>() {
                    }.getType(),
                    gson);
            OneCall oneCall = callEvent.getData();
            // Action message is a peer message, passed to each P2pListener with the sender, the
            // local to id, the payload, its tag and the node. Any other action is a call event for
            // its CallPipeline.
            if ("message".equals(oneCall.getAction())) {
                PeerSdp res = new PeerSdp(oneCall.getData().getFrom(), to, "", oneCall.getData().getMessage(), oneCall.getData().getTag());
                for (P2pListener l : p2pListeners) {
                    l.onPeerMessage(res, oneCall.getCmnode());
                }
            } else {
                handleCallEvent(oneCall);
            }
        }
    }

    /**
     * 已有成员离开回调
     * @param stream 离开的成员
     */
    private void dispatchStreamAdded(d1 stream) {
        listener.onStreamRemoved(stream);
    }

    private void postStreamAdded(d1 stream) {
        handler.post(() -> dispatchStreamAdded(stream));
    }

    /**
     * 通知连接失败的listener回调
     */
    private void notifyConnectFailed(UlinkError error) {
        // No-op when connect was given no callback.
        if (connectCallback != null) {
            connectCallback.onFailure(error);
        }
    }


    /**
     * 通知连接listener的连接动作回调
     */
    private void notifyConnectedListener() {
        listener.onConnected();
    }

    /**
     * 通知连接listener的连接中回调
     */
    private void notifyConnecting() {
        listener.onConnecting();
    }

    /**
     * 添加流移除回调
     * @param stream 移除的流
     */
    private void postStreamRemoved(d1 stream) {
        handler.post(() -> dispatchStreamRemoved(stream));
    }

    /**
     * 通知连接listener的已断开连接回调
     */
    private void notifyDisconnected(int errCode, String errMsg) {
        listener.onFailed(errCode, errMsg);
    }

    /**
     * 通知连接listener的已注册回调
     * @param result 会议信息结果
     */
    private void notifyRegistered(a1 result) {
        if (connectCallback != null) {
            connectCallback.onSuccess(result);
        }
    }

    /**
     * 流新增的listener回调
     * @param stream 新增的流
     */
    private void notifyStreamUpdated(d1 stream) {
        listener.onStreamAdded(stream);
    }

    /**
     * 获取服务器地址
     * @return 服务器地址
     */
    public String getServerUrl() {
        return serverUrl;
    }

    public String getIsp() {
        return isp;
    }

    public RegisterStatus getStatus() {
        return status;
    }

    /**
     * 获取用户名
     * @return 用户名
     */
    public String getUserName() {
        return userName;
    }
}
