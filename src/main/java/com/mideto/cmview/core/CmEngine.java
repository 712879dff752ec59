/*
 * Singleton that drives the CallManager SDK and turns its callbacks into CmEventBus traffic. init
 * must run first: it stores the application context, server and token, starts logging and HTTP,
 * watches process foreground state and registers this object as the SDK's room and call listener.
 * Outgoing calls publish a "call" event and then ask the SDK to dial. SDK callbacks become
 * "callIn", "answer", "reject", "hangup" and "error" events and status codes 1, 2 and -1. An
 * incoming call's screen launch is held in pendingCall under lock, run after a delay or on the
 * next foreground, and dropped when that call ends or the connection fails.
 */
package com.mideto.cmview.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.CallManager;
import app.IceServerConfig;
import app.callback.CallListener;
import app.callback.ConferenceListener;
import app.callback.ResultCallback;
import app.conference.VideoSourceProvider;
import app.util2.ToastUtil;

import cm.model.UlinkError;
import cm.model.call.CallData;
import cm.model.call.CallMedia;
import cm.model.call.OneCall;

import com.mideto.base.log.LogUtils;
import com.mideto.base.http.HttpClient;
import com.mideto.cmview.view.P2PCallActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;

import owt.conference.a1;
import owt.conference.d1;

public class CmEngine implements ConferenceListener, CallListener {
    private static final String TAG = CmEngine.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance cannot hand out a partly built engine.
     */
    private static volatile CmEngine instance;
    /**
     * Application context from init; toasts and both call screen launches use it, so it must be
     * set before any SDK callback arrives.
     */
    private Context context;
    /**
     * Id of the most recent incoming call; bye and error callbacks compare against it to decide
     * whether to cancel the pending screen launch.
     */
    private String currentCallId;
    private String cmServer;
    /**
     * Holds the callnumber given to init and is sent as the token on every connect, whatever
     * number login passes.
     */
    private String cmToken;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards pendingCall and currentCallId, which both SDK callbacks and main-thread lifecycle
     * code change.
     */
    private final Object lock = new Object();
    /**
     * Set by the lifecycle observer; read when a call arrives to choose between a delayed launch
     * and waiting for onStart.
     */
    private boolean inForeground = false;
    /**
     * Holds the incoming-call screen launch until it runs or the call ends. It is read and
     * replaced under lock.
     */
    private Runnable pendingCall;
    /**
     * Last connection result: 1 connected, 2 connecting, -1 failed; 0 until the first result.
     */
    private int connectState;
    /**
     * Stored by init and only returned through the getters below.
     */
    private String mcuDomain;
    private String sipDomain;

    private CmEngine() {
        // private constructor to prevent external instantiation
    }

    /**
     * Observes the whole process, so start and stop follow the app as a whole rather than one
     * activity.
     */
    private final DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onStart(LifecycleOwner owner) {
            LogUtils.i(TAG, "应用前台");
            inForeground = true;
            synchronized (lock) {
                // Replays a call whose screen has not opened yet (instead of its delayed launch),
                // then drops it so a later onStart does not open the screen a second time.
                if (pendingCall != null) {
                    mainHandler.removeCallbacks(pendingCall);
                    mainHandler.post(pendingCall);
                    pendingCall = null;
                }
            }
        }

        @Override
        public void onStop(LifecycleOwner owner) {
            LogUtils.i(TAG, "应用后台");
            // Calls arriving from now on are stored in pendingCall but not posted until the next
            // onStart.
            inForeground = false;
        }
    };

    /**
     * Lifecycle observers must be added on the main thread, hence the post. Removing first means a
     * repeated init leaves one registration; adding brings the observer up to the current state,
     * so onStart fires at once if the app is already started, setting inForeground.
     */
    private void registerLifecycleObserver() {
        // 在主线程中注册生命周期监听
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ProcessLifecycleOwner.get().getLifecycle().removeObserver(lifecycleObserver);
                ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
            }
        });
    }

    private void initLogging() {
        LogUtils.setConsoleLogEnabled(true);
        LogUtils.setFileLogEnabled(true);
        LogUtils.i(TAG, "初始化日志");
    }

    /**
     * Lazily creates the single engine; the second null check inside the lock stops two racing
     * threads from each building one.
     */
    public static CmEngine getInstance() {
        if (instance == null) {
            synchronized (CmEngine.class) {
                if (instance == null) {
                    instance = new CmEngine();
                }
            }
        }
        return instance;
    }

    /**
     * Any exception from the toast helper is printed and swallowed so a failed toast cannot break
     * the callback that asked for it.
     */
    private void showToast(String msg) {
        try {
            ToastUtil.showContextToast(context, msg, Gravity.CENTER, Toast.LENGTH_LONG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the toast to the main thread so it can be requested from any thread.
     */
    private void showToastAsync(String msg) {
        mainHandler.post(() -> showToast(msg));
    }

    /**
     * Must run before login or any call: connect reads cmServer and cmToken, and the call screens
     * use context. The callnumber becomes cmToken; the SDK is initialized last so its callbacks
     * find the context and domains already set.
     */
    public void init(Application application, String server, String callnumber, String username, String password, String mcuDomain, String sipDomain, List<PeerConnection.IceServer> iceServers) {
        this.context = application.getApplicationContext();
        this.cmServer = server;
        this.cmToken = callnumber;
        this.mcuDomain = mcuDomain;
        this.sipDomain = sipDomain;

        initLogging();
        initHttp();
        registerLifecycleObserver();

        initSdk(context, username, password, iceServers);
    }

    /**
     * Initializes video sources, then the SDK with the ICE server credentials and list, then
     * registers this engine for room and call callbacks so they reach the methods below.
     */
    private void initSdk(Context context, String username, String password, List<PeerConnection.IceServer> iceServers) {
        VideoSourceProvider.init();
        // 1. 配置 SDK 参数
        IceServerConfig config = new IceServerConfig(
                username,
                password,
                iceServers
        );

        // 2. 初始化
        CallManager.getInstance().initialize(context, config);
        CallManager.getInstance().addRoomListener(this);
        CallManager.getInstance().addCallListener(this);
    }

    private void initHttp() {
        LogUtils.i(TAG, "初始化Http");
        HttpClient.init();
    }

    /**
     * Connects with the given number and password but always with the token stored by init.
     */
    public void login(String callnumber, String password) {
        connect(password, callnumber, cmToken);
    }

    /**
     * Arguments go to connectClient as password, number, an empty string, the server from init and
     * the token. The result sets connectState and fires status 1, or -1 with the SDK's error
     * message.
     */
    private void connect(String password, String callnumber, String token) {
        CallManager.getInstance().connectClient(
                password,
                callnumber,
                "",
                cmServer,
                token,
                new ResultCallback<a1>() {
                    @Override
                    public void onSuccess(a1 conferenceInfoResult) {
                        CmEngine.this.connectState = 1;
                        CmEventBus.fireStatus(1, "连接成功");
                    }

                    @Override
                    public void onFailure(UlinkError ulinkError) {
                        CmEngine.this.connectState = -1;
                        CmEventBus.fireStatus(-1, ulinkError.errorMessage);
                    }
                });
    }

    /**
     * Wraps a single number into a OneCall; the video flag goes on CallData, while CallMedia gets
     * a fixed true and the audio flag. For example callP2P("1001", true, false) dials 1001 with
     * video true and the audio flag false.
     */
    public void callP2P(String number, boolean audio, boolean video) {
        OneCall oneCall = new OneCall(
                new CallData(
                        number,
                        video,
                        new CallMedia(true, audio),
                        ""
                )
        );
        startP2PCall(oneCall);
    }

    /**
     * Like callP2P but with a list of numbers and video always false, routed to the conference
     * invite instead of makeCall.
     */
    public void callConference(List<String> numberList, boolean audio) {
        OneCall oneCall = new OneCall(
                new CallData(
                        numberList,
                        false,
                        new CallMedia(true, audio),
                        ""
                )
        );
        startP2MCall(oneCall);
    }

    public String getSipDomain() {
        return sipDomain;
    }

    public String getMcuDomain() {
        return mcuDomain;
    }

    /**
     * Publishes the "call" event before dialing, so listeners hear of the call even if makeCall
     * then fails. Success does nothing here; the outgoing screen opens from onCallProgress.
     * Failure fires "error" with the call id and SDK message.
     */
    private void startP2PCall(OneCall oneCall) {
        JSONObject data = new JSONObject();
        try {
            data.put("id", oneCall.getCallid());
            data.put("calledUri", oneCall.getData().getUri());
            data.put("video", oneCall.isVideo());
            data.put("audio", oneCall.isAudio());
            data.put("mode", "P2P");
        } catch (JSONException ignored) {}
        CmEventBus.fireEvent("call", data);

        CallManager.getInstance().makeCall(oneCall, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {}

            @Override
            public void onFailure(UlinkError ulinkError) {
                JSONObject data = new JSONObject();
                try {
                    data.put("id", oneCall.getCallid());
                    data.put("errorMessage", ulinkError.errorMessage);
                } catch (JSONException ignored) {}
                CmEventBus.fireEvent("error", data);
            }
        });
    }

    /**
     * Casts the uri back to List<String>, which holds for calls built by callConference. The same
     * JSONArray is sent in both the "call" event and any "error" event.
     */
    private void startP2MCall(OneCall oneCall) {
        JSONArray ja = new JSONArray();
        for (String s : (List<String>)oneCall.getData().getUri()) {
            ja.put(s);
        }
        JSONObject data = new JSONObject();
        try {
            data.put("id", oneCall.getCallid());
            data.put("calledUri", ja);
            data.put("video", oneCall.isVideo());
            data.put("audio", oneCall.isAudio());
            data.put("mode", "P2M");
        } catch (JSONException ignored) {}
        CmEventBus.fireEvent("call", data);
        CallManager.getInstance().inviteToConference(oneCall, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
            }
            @Override
            public void onFailure(UlinkError ulinkError) {
                JSONObject data = new JSONObject();
                try {
                    data.put("id", oneCall.getCallid());
                    data.put("calledUri", ja);
                    data.put("errorMessage", ulinkError.errorMessage);
                } catch (JSONException ignored) {}
                CmEventBus.fireEvent("error", data);
            }
        });
    }

    /**
     * Cancels a queued screen launch, if any, and forgets the current call id; both happen under
     * lock so onStart cannot replay a launch while it is being cleared.
     */
    private void clearPendingCall() {
        synchronized (lock) {
            if (pendingCall != null) {
                mainHandler.removeCallbacks(pendingCall);
            }
            currentCallId = null;
            pendingCall = null;
        }
    }

    @Override
    public void onIncomingCall(OneCall oneCall) {
        LogUtils.i(TAG, "来电");
        synchronized (lock) {
            JSONObject data = new JSONObject();
            try {
                data.put("id", oneCall.getCallid());
                data.put("callerUri", oneCall.getCallerUri());
                data.put("callerName", oneCall.getCallerName());
                data.put("video", oneCall.isVideo());
                data.put("audio", oneCall.isAudio());
                data.put("mode", oneCall.isConference() ? "P2M" : "P2P");

            } catch (JSONException ignored) {}
            CmEventBus.fireEvent("callIn", data);
            currentCallId = oneCall.getCallid();
            pendingCall = new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        // Clears the field only if it still holds this runnable, so a newer
                        // incoming call stored meanwhile keeps its own launch.
                        if (pendingCall == this) {
                            pendingCall = null;
                        }
                    }
                    Intent callIntent = new Intent(context, P2PCallActivity.class);
                    callIntent.putExtra("call_direction", "call_incomming");
                    // Shows the caller's name, or the caller uri when the name is empty.
                    callIntent.putExtra("caller_name", TextUtils.isEmpty(oneCall.getCallerName()) ? oneCall.getCallerUri() : oneCall.getCallerName());
                    callIntent.putExtra("call_video_call", oneCall.getCall().getMedia().isVideo());
                    callIntent.putExtra("call_id", oneCall.getCallid());
                    // For an incoming call the called party is local and the caller remote;
                    // onCallProgress maps them the other way round.
                    callIntent.putExtra("local_uri", oneCall.getCalledUri());
                    callIntent.putExtra("local_name", oneCall.getCalledName());
                    callIntent.putExtra("remote_uri", oneCall.getCallerUri());
                    callIntent.putExtra("gateway", oneCall.getCallerGateway());
                    callIntent.putExtra("sp_audio_default", oneCall.getCall().getMedia().isAudio());
                    callIntent.putExtra("sp_video_default", oneCall.getCall().getMedia().isVideo());
                    // NEW_TASK is needed to start an activity from the application context;
                    // SINGLE_TOP reuses the call screen if it is already on top.
                    callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(callIntent);
                    LogUtils.i(TAG, "打开通话页面");
                }
            };
            // In the foreground, the screen opens after 2000 ms; pendingCall stays set so a bye can
            // cancel it, and it clears itself when it runs. In the background, it stays queued until onStart.
            if (inForeground) {
                mainHandler.postDelayed(pendingCall, 2000);
            }
        }
    }

    @Override
    public void onCallRinging(OneCall oneCall) {

    }

    @Override
    public void onCallProgress(OneCall oneCall) {
        // Opens the outgoing call screen right away on the main thread, with no foreground check
        // and without being tracked in pendingCall.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent callIntent = new Intent(context, P2PCallActivity.class);
                callIntent.putExtra("call_direction", "call_outgoing");
                // Falls back to the dialed uri cast to String when no called name is given;
                // callP2P stores a single String there.
                callIntent.putExtra("called_name", TextUtils.isEmpty(oneCall.getCalledName()) ? (String) oneCall.getCall().getUri() : oneCall.getCalledName());
                callIntent.putExtra("call_video_call", oneCall.getCall().getMedia().isVideo());
                callIntent.putExtra("call_id", oneCall.getCallid());
                callIntent.putExtra("local_uri", oneCall.getCallerUri());
                callIntent.putExtra("local_name", oneCall.getCallerName());
                callIntent.putExtra("remote_uri", oneCall.getCalledUri());
                callIntent.putExtra("gateway", oneCall.getCalledGateway());
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(callIntent);
            }
        });
    }

    @Override
    public void onCallAnswered(OneCall oneCall) {
        // Publishes "answer" with the called party's details; reject, hangup and call errors send
        // the same fields.
        JSONObject data = new JSONObject();
        try {
            data.put("id", oneCall.getCallid());
            data.put("calledUri", oneCall.getCalledUri());
            data.put("calledName", oneCall.getCalledName());
            data.put("video", oneCall.isVideo());
            data.put("audio", oneCall.isAudio());
            data.put("mode", oneCall.isConference() ? "P2M" : "P2P");
        } catch (JSONException ignored) {}
        CmEventBus.fireEvent("answer", data);
    }

    @Override
    public void onCallRejected(OneCall oneCall) {
        JSONObject data = new JSONObject();
        try {
            data.put("id", oneCall.getCallid());
            data.put("calledUri", oneCall.getCalledUri());
            data.put("calledName", oneCall.getCalledName());
            data.put("video", oneCall.isVideo());
            data.put("audio", oneCall.isAudio());
            data.put("mode", oneCall.isConference() ? "P2M" : "P2P");

        } catch (JSONException ignored) {}
        CmEventBus.fireEvent("reject", data);
    }

    @Override
    public void onByeReceived(OneCall oneCall, boolean b) {
        // Only a bye for the most recent incoming call cancels its pending screen; a bye for any
        // other call leaves it queued. The "hangup" event fires either way.
        if (TextUtils.equals(currentCallId, oneCall.getCallid())) {
            clearPendingCall();
        }
        JSONObject data = new JSONObject();
        try {
            data.put("id", oneCall.getCallid());
            data.put("calledUri", oneCall.getCalledUri());
            data.put("calledName", oneCall.getCalledName());
            data.put("video", oneCall.isVideo());
            data.put("audio", oneCall.isAudio());
            data.put("mode", oneCall.isConference() ? "P2M" : "P2P");

        } catch (JSONException ignored) {}
        CmEventBus.fireEvent("hangup", data);
    }

    @Override
    public void onCallError(int i, String message, OneCall oneCall) {
        LogUtils.e(TAG, "CM call error: code = " + i + ", message = " + message);
        // The SDK's message is toasted even when no call is given.
        showToastAsync(message);
        // With a null call only the log and toast happen; otherwise a matching pending launch is
        // cancelled and "error" fires.
        if (oneCall != null) {

            if (TextUtils.equals(currentCallId, oneCall.getCallid())) {
                clearPendingCall();
            }

            JSONObject data = new JSONObject();
            try {
                data.put("id", oneCall.getCallid());
                data.put("calledUri", oneCall.getCalledUri());
                data.put("calledName", oneCall.getCalledName());
                data.put("video", oneCall.isVideo());
                data.put("audio", oneCall.isAudio());
                data.put("mode", oneCall.isConference() ? "P2M" : "P2P");
            } catch (JSONException ignored) {}
            CmEventBus.fireEvent("error", data);
        }
    }

    /**
     * Connection callbacks set the same codes as the connect result, plus 2 while connecting.
     */
    @Override
    public void onConnected() {
        LogUtils.i(TAG, "onServerConnected");
        connectState = 1;
        CmEventBus.fireStatus(1, "连接成功");
    }

    @Override
    public void onConnecting() {
        LogUtils.i(TAG, "onServerConnecting");
        connectState = 2;
        CmEventBus.fireStatus(2, "连接中");
    }

    @Override
    public void onFailed(int i, String s) {
        LogUtils.e(TAG, "onServerDisconnect, code=" + i + ", reason=" + s);
        // A lost server connection drops any pending incoming screen regardless of its call id.
        clearPendingCall();
        connectState = -1;
        CmEventBus.fireStatus(-1, s);
    }

    @Override
    public void onStreamAdded(d1 stream) {
        try {
            // stream.c is parsed as JSON attributes; optString yields an empty string for a
            // missing uri or name, and unparsable attributes fire nothing.
            JSONObject attr = new JSONObject(stream.c);
            CmEventBus.fireCall(attr.optString("uri"), attr.optString("name"), false);
        } catch (JSONException ignored) {}
    }

    @Override
    public void onStreamRemoved(d1 stream) {
        try {
            JSONObject attr = new JSONObject(stream.c);
            // Same as onStreamAdded, but reports the stream as disconnected.
            CmEventBus.fireCall(attr.optString("uri"), attr.optString("name"), true);
        } catch (JSONException ignored) {}
    }
}
