/*
 * Coordinates voice, video and conference calls for the app as a single shared instance. It owns
 * one registrar client, which connectClient replaces, and one current media session. The session
 * implementation is chosen from each call's flags. Outgoing signalling is sent as "call-event"
 * JSON through the client's p2p channel on "system". Events that the client and sessions report
 * back to this object are forwarded to three listener lists. The shared inCall flag decides
 * whether a new incoming call is answered busy and whether an invitation upgrades the current call
 * or starts a fresh conference. initialize must run before connectClient, and connectClient before
 * any call method uses the client.
 */
package app;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import cm.model.CmCallErrorCode;
import cm.model.UlinkError;
import cm.model.call.CallEvent;
import cm.model.call.OneCall;
import cm.model.call.RegisterStatus;

import com.mideto.base.AppContext;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.LogUtils;
import com.mideto.base.util.FastPermissions;
import com.google.gson.JsonObject;

import app.bridge.CallPipeline;
import app.bridge.ConferencePublisher;
import app.bridge.ConferenceRegistrar;
import app.bridge.MediaSession;
import app.bridge.P2PBridgeConnection;
import app.bridge.SipP2PConnection;
import app.bridge.UlinkP2PConnection;

import app.callback.CallListener;
import app.callback.ConferenceListener;
import app.callback.ConnectionListener;
import app.callback.ResultCallback;

import com.alvoria.phone.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import owt.base.Stream;
import owt.base.d0;
import owt.conference.a1;
import owt.conference.d1;

/**
 * Implements the three listener interfaces itself and passes this to the registrar and to every
 * session, so all of their callbacks come through here before fanning out.
 */
public class CallManager implements ConnectionListener, CallListener, ConferenceListener {
    /**
     * Despite its name, this list receives the ConnectionListener events: media status, received
     * streams, onConnected2, disconnect, errors, messages and mute.
     */
    private final List<ConnectionListener> conferenceListeners = new ArrayList<>();
    private final List<CallListener> callListeners = new ArrayList<>();
    /**
     * Receives the ConferenceListener events: stream added or removed, connecting, connected and
     * failed.
     */
    private final List<ConferenceListener> roomListeners = new ArrayList<>();
    /**
     * Created eagerly, so getInstance returns this same object unless the field is later set to
     * null.
     */
    private static CallManager instance = new CallManager();
    /**
     * Null until connectClient runs; each connectClient logs out the previous client and replaces
     * it, and most call methods dereference it.
     */
    private ConferenceRegistrar client;
    /**
     * Only one session exists at a time; createSession and createSessionOfType overwrite it, and
     * it stays null until the first call creates one.
     */
    private MediaSession session;
    /**
     * Set by makeCall, acceptCall and onCallProgress; inviteToConference uses it to find the
     * ongoing call when upgrading.
     */
    public static String currentCallId;
    /**
     * Static and set only by initialize; connectClient reads the credentials from it and
     * conference sessions read its ICE servers.
     */
    private static IceServerConfig config;
    /**
     * Set true on an accepted incoming call, or after a call or conference invitation is sent
     * successfully; cleared by hang up, reject, bye, call errors and room failure.
     */
    private boolean inCall;

    private CallManager() {
    }

    public static synchronized CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    /**
     * Uses the same type codes as classifyCall: 0 conference, 1 SIP, 2 bridge, 3 Ulink P2P. Any
     * other value leaves the session unchanged. A constructor exception is only logged, so the
     * previous session stays in place; for example, a null config fails on getIceServers.
     */
    private void createSessionOfType(int type) {
        try {
            switch (type) {
                case 0:
                    session = new ConferencePublisher(client, AppContext.getContext(), config.getIceServers(), this);
                    break;
                case 1:
                    session = new SipP2PConnection(client, this);
                    break;
                case 2:
                    session = new P2PBridgeConnection(client, this);
                    break;
                case 3:
                    session = new UlinkP2PConnection(client, this);
                    break;
            }
        } catch (Exception e) {
            LogUtils.e("CMServer-CallManager", e.getLocalizedMessage());
        }
    }

    // 根据OneCall属性区分信令对象
    private void createSession(OneCall call) {
        // Unlike createSessionOfType, this has no catch, so a constructor exception such as a null
        // config propagates to makeCall or onIncomingCall.
        int type = classifyCall(call);
        switch (type) {
            case 0:
                session = new ConferencePublisher(client, AppContext.getContext(), config.getIceServers(), this);
                break;
            case 1:
                session = new SipP2PConnection(client, this);
                break;
            case 2:
                session = new P2PBridgeConnection(client, this);
                break;
            case 3:
                session = new UlinkP2PConnection(client, this);
                break;
        }
    }


    /// 停止媒体并取消呼叫超时
    private void releaseCall(OneCall call) {
        // Stops media first, then cancels the timeout of the pipeline keyed by this call id. When
        // no pipeline exists, only the media is stopped. Both session and client must be non-null.
        session.stop();

        CallPipeline pipeline = client.getCallPipeline(call.getCallid());
        if (pipeline == null) {
            return;
        }
        pipeline.cancelCallTimeout();
    }

    /// 对方未接听
    private void hangUpNoAnswer(OneCall call, ResultCallback<Void> callback) {
        // Mutates the caller's call object into a bye carrying the info texts. A JSONException is
        // only printed, and the bye is then sent without the info part.
        call.setAction("bye");
        JSONObject msg = new JSONObject();

        try {
            msg.put("info", new JSONObject().put("caller", "对方无应答").put("called", "未接听"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        call.setMessage(msg);

        // Copies cmnode from the nested call record onto the outgoing event when that record
        // exists; the same step recurs before most sends below.
        if (call.getCall() != null) {
            call.setCmnode(call.getCall().getCmnode());
        }

        CallEvent<OneCall> event = new CallEvent<>("call-event", call);
        client.sendP2pMessage(JsonUtils.toJson(event), "system", callback);
    }

    private String generateCallId() {
        return UUID.randomUUID().toString();
    }

    // 判断呼叫属性
    private int classifyCall(OneCall call) {
        // The order of checks decides ties: the conference flags win over SIP, and SIP wins over
        // bridge. For example, a call that is both a SIP call and bridged yields 1. The ctype is
        // compared to "confrence" exactly as spelled.
        int result;
        if ((call.getCall() != null && call.getCall().getCalltype() != null && "confrence".equals(call.getCall().getCalltype().getCtype())) || call.isConference()) {
            result = 0;
        } else if (call.isSipCall()) {
            result = 1;
        } else if ((call.getCall() != null && call.getCall().getBridge()) || (call.getData() != null && call.getData().getBridge())) {
            result = 2;
        } else {
            result = 3;
        }
        return result;
    }

    public static IceServerConfig getConfig() {
        return config;
    }

    public ConferenceRegistrar getClient() {
        return client;
    }

    /**
     * Delegates to the current session, which must already exist.
     */
    public List<Stream> getStreams() {
        return session.getStreams();
    }

    @Override
    public void onMediaStatus(boolean isSharing, boolean isLocal) {
        for (ConnectionListener l : conferenceListeners) {
            l.onMediaStatus(isSharing, isLocal);
        }
    }

    // 挂断
    public void hangUp(final OneCall call, ResultCallback<Void> callback) {
        // inCall is cleared before any check, so the state is reset even when the bye cannot be
        // sent.
        inCall = false;
        // With no network, the call is torn down locally and listeners get a local bye, but the
        // callback reports failure 500. When the client is not connected, the same local teardown
        // reports success instead.
        if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
            releaseCall(call);
            for (CallListener l : callListeners) {
                l.onByeReceived(call, true);
            }
            callback.onFailure(new UlinkError(500, "网络未连接"));
        } else if (client.getStatus() != RegisterStatus.CONNECTED) {
            releaseCall(call);
            for (CallListener l : callListeners) {
                l.onByeReceived(call, true);
            }
            callback.onSuccess(null);
        } else {
            // Only direction, call id, cmnode, action bye and code 200 are sent; other fields of
            // the original call are left out of the message.
            OneCall newCall = new OneCall();
            newCall.setOutgoingCall(call.isOutgoingCall());

            newCall.setCallid(call.getCallid());

            if (call.getCall() != null) {
                newCall.setCmnode(call.getCall().getCmnode());
            }

            newCall.setAction("bye");
            newCall.setCode(200);
            CallEvent<OneCall> event = new CallEvent<>("call-event", newCall);
            client.sendP2pMessage(JsonUtils.toJson(event), "system", new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    // Both outcomes release the call and notify listeners before the caller's
                    // callback runs, so the local end is torn down even if the bye fails.
                    releaseCall(call);
                    for (CallListener l : callListeners) {
                        l.onByeReceived(call, true);
                    }
                    callback.onSuccess(result);
                }

                @Override
                public void onFailure(UlinkError error) {
                    releaseCall(call);
                    for (CallListener l : callListeners) {
                        l.onByeReceived(call, true);
                    }
                    callback.onFailure(error);
                }
            });
        }
    }

    public boolean initialize(Context context, IceServerConfig config) {
        // Returns false without storing anything on null input. The parameter shadows the static
        // field, hence the CallManager.config qualification below.
        if (context == null) {
            LogUtils.e("CMServer-CallManager", "context is NULL");
            return false;
        }
        if (config == null) {
            LogUtils.e("CMServer-CallManager", "config is NULL");
            return false;
        }
        CallManager.config = config;
        // 配置中含有账号密码，只记录ICE服务器
        LogUtils.d("CMServer-CallManager", String.format(Locale.CHINESE, "初始化：%s", JsonUtils.toJson(CallManager.config.getIceServers())));
        return true;
    }

    public void disconnectClient() {
        // Logs out but keeps the client reference, so getClient and findCall still use the old
        // object.
        if (client != null) {
            client.logout();
        }
    }

    @Override
    public void onCallRejected(OneCall call) {
        // Rejections for null calls or calls whose action is "conferenceing" are ignored, leaving
        // inCall and the session untouched.
        if (call == null || "conferenceing".equals(call.getAction())) {
            return;
        }
        inCall = false;

        releaseCall(call);

        for (CallListener l : callListeners) {
            l.onCallRejected(call);
        }
    }

    // 建立连接
    public void connectClient(String clientId, String domain, String clientName, String uri, String bridgeType, ResultCallback<a1> callback) {
        // Requires initialize first. Any previous client is logged out before being replaced. Its
        // credentials come from config, and this is passed as both of its listeners.
        if (config == null) {
            callback.onFailure(new UlinkError(0, "未初始化"));
            return;
        }
        if (client != null) {
            client.logout();
        }

        client = new ConferenceRegistrar(CallManager.config.getUsername(), CallManager.config.getPassword(), clientId, domain, clientName, uri, bridgeType, this, this);

        client.connect(new ResultCallback<a1>() {
            @Override
            public void onFailure(UlinkError error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(a1 result) {
                callback.onSuccess(result);
            }
        });
    }

    // 拒接
    public void rejectCall(OneCall call, ResultCallback<Void> callback) {
        // State is cleared and media released before the network checks, so local teardown happens
        // even when the rejection cannot be sent.
        inCall = false;
        releaseCall(call);

        if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
            callback.onFailure(new UlinkError(500, "网络未连接"));
        } else if (client == null) {
            callback.onFailure(new UlinkError("CM未连接"));
        } else {
            // Rejection is sent as a bye with code 200 and message "busy" on the same call object.
            call.setAction("bye");
            call.setCode(200);
            call.setMessage("busy");

            if (call.getCall() != null) {
                call.setCmnode(call.getCall().getCmnode());
            }

            CallEvent<OneCall> event = new CallEvent<>("call-event", call);
            client.sendP2pMessage(JsonUtils.toJson(event), "system", callback);
        }
    }

    public void removeCallListener(CallListener callListener) {
        callListeners.remove(callListener);
    }

    public void removeConferenceListener(ConnectionListener connectionListener) {
        conferenceListeners.remove(connectionListener);
    }

    // 应答
    public MediaSession answerCall(AppCompatActivity activity, String callId, boolean isBackground) {
        // Looks the call up through the client's last call for this id. Code 301 is reported as
        // CALLED_BUSY, and 302 is reported as a rejection; both return null. Otherwise media
        // starts on the existing session, and that session is returned at once, before startMedia
        // completes. A startMedia failure is ignored.
        FastPermissions permissions = new FastPermissions(activity);

        OneCall call = findCall(callId);
        if (call == null) {
            for (CallListener l : callListeners) {
                l.onCallError(0, "呼叫不存在", null);
            }
            return null;
        }
        if (call.getCode() == 301) {
            for (CallListener l : callListeners) {
                l.onCallError(CmCallErrorCode.CALLED_BUSY.code, "对方忙", call);
            }
            return null;
        }
        if (call.getCode() == 302) {
            for (CallListener l : callListeners) {
                l.onCallRejected(call);
            }
            return null;
        }

        boolean isOutgoingCall = call.isOutgoingCall();
        boolean isAudio = call.getCall().getMedia().isAudio();
        boolean isVideo = call.getCall().getMedia().isVideo();
        boolean isBridge = call.getCall().getBridge();
        LogUtils.d("CMServer-CallManager", "开始初始化");
        session.startMedia(isAudio, isVideo, permissions, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void object) {
                // The room is joined here only for outgoing or background calls; an incoming call
                // joins in acceptCall after its 200 is sent.
                if (isOutgoingCall || isBackground) {
                    String user = call.getCallerName();
                    String account = call.getCallerUri();
                    // The room is the conference room number for conferences, otherwise the called
                    // URI. The gateway is bridgegwid for bridged calls, otherwise the called
                    // gateway.
                    String room = call.isConference() ? call.getRoomNumber() : call.getCalledUri();

                    String gt = isBridge? call.getCall().getBridgegwid():call.getCalledGateway();
                    String callid = call.getCallid();
                    String token = client.getToken();
                    String userid = client.getUserId();

                    LogUtils.d("CMServer-CallManager", "加入会议室：" + room);
                    session.joinRoom(user, account, room, gt, callid, token, userid, true);
                }
            }

            @Override
            public void onFailure(UlinkError error) {
            }
        });
        return session;
    }

    @Override
    public void onCallAnswered(OneCall call) {
        // Listeners are notified first. The same call object is then turned into an ack and sent
        // with no callback, so send failures go unreported.
        for (CallListener l : callListeners) {
            l.onCallAnswered(call);
        }
        call.setAction("ack");
        CallEvent<OneCall> event = new CallEvent<>("call-event", call);
        client.sendP2pMessage(JsonUtils.toJson(event), "system", null);

        // Only for calls that are neither SIP, bridged nor flagged conference, the session's
        // unpublish is called with a null argument.
        if (!call.isSipCall() && !call.getCall().getBridge() && !call.isConference()) {
            LogUtils.d("CMServer-CallManager", "收到answer，开始推流");
            session.unpublish(null);
        }
    }

    @Override
    public void onCallError(int code, String reason, OneCall call) {
        // Null calls and calls in the "conferenceing" action are ignored, like in onCallRejected.
        if (call == null || "conferenceing".equals(call.getAction())) {
            return;
        } else {
            inCall = false;
        }
        // A no-answer error sends a bye first and releases the call in either outcome; other
        // errors release at once. Listeners are notified immediately either way, before that bye
        // completes.
        if (code == CmCallErrorCode.CALLED_NO_ANSWER.code) {  //对方无应答
            hangUpNoAnswer(call, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void object) {
                    releaseCall(call);
                }

                @Override
                public void onFailure(UlinkError error) {
                    releaseCall(call);
                }
            });

        } else {
            releaseCall(call);
        }

        for (CallListener l : callListeners) {
            l.onCallError(code, reason, call);
        }
    }

    @Override
    public void onStreamReceived(d0 stream) {
        // Received streams go to conferenceListeners, while stream added and removed events below
        // go to roomListeners.
        for (ConnectionListener l : conferenceListeners) {
            l.onStreamReceived(stream);
        }
    }

    @Override
    public void onStreamAdded(d1 stream) {
        for (ConferenceListener l : roomListeners) {
            l.onStreamAdded(stream);
        }
    }

    @Override
    public void onConnected() {
        for (ConferenceListener l : roomListeners) {
            l.onConnected();
        }
    }

    @Override
    public void onConnecting() {
        for (ConferenceListener l : roomListeners) {
            l.onConnecting();
        }
    }

    @Override
    public void onFailed(int code, String message) {
        // A room failure also ends the call state before listeners are told.
        inCall = false;
        for (ConferenceListener l : roomListeners) {
            l.onFailed(code, message);
        }
    }

    @Override
    public void onStreamRemoved(d1 stream) {
        for (ConferenceListener l : roomListeners) {
            l.onStreamRemoved(stream);
        }
    }

    @Override
    public void onCallProgress(OneCall call) {
        // For conferences, the id comes from the nested call record rather than the top-level one.
        if( call.isConference() ){
            currentCallId= call.getCall().getCallid();
        }else{
            currentCallId = call.getCallid();
        }
        LogUtils.d("CMServer", "记录callid：" + currentCallId);

        // When a P2P or bridge session is active during a call and progress now classifies as
        // conference, the session is replaced by a conference publisher without stopping the old
        // one. The current call id is then sent to the conference listeners as a message, and call
        // listeners get no progress event.
        boolean isP2P = session instanceof UlinkP2PConnection || session instanceof  P2PBridgeConnection;
        if (inCall && isP2P && classifyCall(call) == 0) { //转多方
            LogUtils.d("CMServer-CallManager", "转多方");
            createSessionOfType(0);
            onMessage(currentCallId);
        } else {
            for (CallListener l : callListeners) {
                l.onCallProgress(call);
            }

            // 保存点对点通信所需的roomId
            if (session instanceof UlinkP2PConnection) {
                // Each called id overwrites the previous one, so the last wins; for called ids [a,
                // b] the room id ends as b.
                for (String id : call.getCalledId()) {
                    UlinkP2PConnection p2PConnection = (UlinkP2PConnection) session;
                    p2PConnection.setRoomId(id);
                }
            }
        }
    }

    @Override
    public void onConnected2() {
        for (ConnectionListener l : conferenceListeners) {
            l.onConnected2();
        }
    }


    @Override
    public void onIncomingCall(OneCall call) {
        // While busy, a 301 "busy" response is sent back on the incoming call object; no session
        // is created and listeners are not told.
        if (inCall) {
            LogUtils.d("CMServer-CallManager", "用户正在通话，busy");
            call.setAction("call_resp");
            call.setCode(301);
            call.setMessage("busy");
            if (call.getCall() != null) {
                call.setCmnode(call.getCall().getCmnode());
            }

            CallEvent<OneCall> event = new CallEvent<>("call-event", call);
            client.sendP2pMessage(JsonUtils.toJson(event), "system", null);
            return;
        }
        // inCall is set and the session created before listeners run, so a listener can already
        // use getSession; the 180 "RINGING" response is sent only after them.
        inCall = true;

        createSession(call);
        for (CallListener l : callListeners) {
            l.onIncomingCall(call);
        }
        call.setAction("call_resp");
        call.setCode(180);
        call.setMessage("RINGING");

        if (call.getCall() != null) {
            call.setCmnode(call.getCall().getCmnode());
        }

        CallEvent<OneCall> event = new CallEvent<>("call-event", call);
        client.sendP2pMessage(JsonUtils.toJson(event), "system", null);
    }

    /**
     * Duplicates are skipped by an equals check; the other two add methods do the same.
     */
    public void addCallListener(CallListener callListener) {
        if (!callListeners.contains(callListener))
            callListeners.add(callListener);
    }

    public void addConferenceListener(ConnectionListener connectionListener) {
        if (!conferenceListeners.contains(connectionListener))
            conferenceListeners.add(connectionListener);
    }

    public void addRoomListener(ConferenceListener roomListener) {
        if (!roomListeners.contains(roomListener))
            roomListeners.add(roomListener);
    }

    @Override
    public void onByeReceived(OneCall call, boolean isLocal) {
        // A remote or local bye always clears state and releases media before listeners are
        // notified.
        inCall = false;
        releaseCall(call);
        for (CallListener l : callListeners) {
            l.onByeReceived(call, isLocal);
        }
    }

    /**
     * Leaves inCall unchanged, since onIncomingCall already set it.
     */
    public void acceptCall(OneCall call, ResultCallback<Void> callback) {
        if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
            callback.onFailure(new UlinkError(500, "网络未连接"));
        } else if (client == null) {
            callback.onFailure(new UlinkError("CM未连接"));
        } else if (call == null) {
            callback.onFailure(new UlinkError("呼叫不存在"));
        } else {
            currentCallId = call.getCallid();
            LogUtils.d("CMServer-CallManager", "记录callid：" + currentCallId);

            // 保存点对点通信所需的roomId
            if (session instanceof UlinkP2PConnection) {
                // As in onCallProgress, the last caller id wins as the room id.
                for (String id : call.getCallerId()) {
                    UlinkP2PConnection p2PConnection = (UlinkP2PConnection) session;
                    p2PConnection.setRoomId(id);
                }
            }


            call.setAction("call_resp");
            call.setCode(200);
            call.setMessage("ok");

            CallEvent<OneCall> event = new CallEvent<>("call-event", call);
            client.sendP2pMessage(JsonUtils.toJson(event), "system", new ResultCallback<Void>() {
                @Override
                public void onFailure(UlinkError error) {
                    callback.onFailure(error);
                }

                @Override
                public void onSuccess(Void result) {
                    // The caller's callback runs before the room is joined, and a send failure
                    // skips the join entirely.
                    callback.onSuccess(result);
                    // 应答发送成功后加入房间
                    List<String> users = call.getCallerId();
                    String user = call.getCalledName();
                    String account = call.getCalledUri();

                    // The first caller id is the room; with an empty list it is "", for example
                    // callerId [] gives "".
                    String userId= users.size()>0?users.get(0):"";
                    String gt = call.getCall().getBridge()? call.getCall().getBridgegwid():call.getCallerGatewayId();

                    String callid = call.getCallid();
                    String token = client.getToken();
                    String userid = client.getUserId();

                    session.joinRoom(user, account, userId, gt , callid, token, userid, false);
                }
            });
        }
    }

    @Override
    public void onDisconnect() {
        for (ConnectionListener l : conferenceListeners) {
            l.onDisconnect();
        }
    }

    @Override
    public void onError(int code, String reason) {
        for (ConnectionListener l : conferenceListeners) {
            l.onError(code, reason);
        }
    }

    // 发起呼叫
    public void makeCall(OneCall call, ResultCallback<Void> callback) {
        // Each failed precondition is reported twice, to call listeners as UNKNOWN_FAIL and to the
        // callback. The client must be connected and have a room name, and the target URI must be
        // non-empty.
        if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
            for (CallListener l : callListeners) {
                l.onCallError(CmCallErrorCode.UNKNOWN_FAIL.code, "网络未连接", call);
            }
            callback.onFailure(new UlinkError(500, "网络未连接"));
        } else if (client == null || client.getStatus() != RegisterStatus.CONNECTED || !client.hasRoomName()) {
            for (CallListener l : callListeners) {
                l.onCallError(CmCallErrorCode.UNKNOWN_FAIL.code, "音视频媒体平台服务器网络连接发生问题", call);
            }
            callback.onFailure(new UlinkError("音视频媒体平台服务器网络连接发生问题"));
        } else if (call.getData().getUri() == null || TextUtils.isEmpty(call.getData().getUri().toString())) {
            for (CallListener l : callListeners) {
                l.onCallError(CmCallErrorCode.UNKNOWN_FAIL.code, "号码不能为空", call);
            }
            callback.onFailure(new UlinkError("号码不能为空"));
        } else {
            // A fresh UUID becomes the current call id. The session is created before sending, so
            // it is replaced even if the send then fails; inCall turns true only on a successful
            // send.
            currentCallId = generateCallId();
            call.setAction("call");
            call.setCallid(currentCallId);

            createSession(call);

            CallEvent<OneCall> event = new CallEvent<>("call-event", call);
            client.sendP2pMessage(JsonUtils.toJson(event), "system", new ResultCallback<Void>() {
                @Override
                public void onFailure(UlinkError error) {
                    callback.onFailure(error);
                }

                @Override
                public void onSuccess(Void result) {
                    inCall = true;
                    callback.onSuccess(result);
                }
            });
        }
    }

    @Override
    public void onCallRinging(OneCall call) {
        for (CallListener l : callListeners) {
            l.onCallRinging(call);
        }
    }

    // 会议
    public void inviteToConference(OneCall call, ResultCallback<Void> callback) {
        if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
            callback.onFailure(new UlinkError(500, "网络未连接"));
        } else if (client == null) {
            callback.onFailure(new UlinkError("CM未连接"));
        } else if (!client.hasRoomName()) {
            callback.onFailure(new UlinkError("会议不存在"));
        } else {
            // During a call, the invitation reuses the current call id, takes cmnode from the call
            // found under currentCallId, and carries confName and from in its params.
            if (inCall) {  // 转多方用同一个连接
                LogUtils.d("CMServer-CallManager", "单方转多方");
                JsonObject json = new JsonObject();
                json.addProperty("confName", client.getUserName());
                json.addProperty("from", client.getUserId());
                OneCall c1 = findCall(currentCallId);
                call.setAction("conference");
                call.setCallid(currentCallId);
                if (c1.getCall() != null) {
                    call.setCmnode(c1.getCall().getCmnode());
                }
                call.getData().setParams(json);

                CallEvent<OneCall> event = new CallEvent<>("call-event", call);
                client.sendP2pMessage(JsonUtils.toJson(event), "system", new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        inCall = true;
                    }

                    @Override
                    public void onFailure(UlinkError error) {
                    }
                });

                // Success is reported immediately, before the send completes, and send failures
                // are silently ignored; the same holds in the branch below.
                callback.onSuccess(null);
            } else {  // 不在通话中，发起多方
                LogUtils.d("CMServer-CallManager", "发起多方");
                // Outside a call, a conference session is created first and the invitation is sent
                // with a null call id.
                createSessionOfType(0);

                JsonObject json = new JsonObject();
                json.addProperty("confName", client.getUserName());
                json.addProperty("from", client.getUserId());
                call.setAction("conference");
                call.setCallid(null);
                call.getData().setParams(json);

                CallEvent<OneCall> event = new CallEvent<>("call-event", call);
                client.sendP2pMessage(JsonUtils.toJson(event), "system", new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        inCall = true;
                    }

                    @Override
                    public void onFailure(UlinkError error) {
                    }
                });

                callback.onSuccess(null);
            }
        }
    }

    @Override
    public void onMessage(String msg) {
        for (ConnectionListener l : conferenceListeners) {
            l.onMessage(msg);
        }
    }

    public OneCall findCall(String callid) {
        // Returns the client's last call for this id, or null when no client exists yet.
        if (client != null) {
            return client.getLastCall(callid);
        }
        return null;
    }

    @Override
    public void onMuted(boolean isMuted) {
        for (ConnectionListener l : conferenceListeners) {
            l.onMuted(isMuted);
        }
    }

    /**
     * Null until the first call creates a session; afterwards it holds whichever session was
     * created last.
     */
    public MediaSession getSession() {
        return session;
    }
}
