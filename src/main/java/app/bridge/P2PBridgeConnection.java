/*
 * Connects to a conference server as a bridge participant, publishes the local camera and an
 * optional screen capture, and subscribes to the remote streams tied to one SIP call. joinRoom
 * stores identity fields and starts a chain: createToken posts to the server's /tokens endpoint,
 * and login hands the returned token to the ConferenceClient, which then calls back into this
 * object through a0, k and b. A "relatedCall" system message sets sipCallId, subscribes the
 * matching streams through handleStream and hands localStream to client.s0, so startMedia has to
 * have built localStream before that message arrives. setTrackMuted and setVideoStatus depend on
 * the publication stored by that s0 call, and release and leaveRoom tear down the captured,
 * published and subscribed resources.
 */
package app.bridge;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;

import app.CallManager;
import app.callback.ConnectionListener;
import app.callback.ResultCallback;
import app.screen.ScreenCastDetector;

import cm.model.UlinkError;
import cm.model.call.CallEvent;
import cm.model.call.Dtmf;

import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.SimpleCallback;
import com.mideto.base.http.ssl.SslHostnameVerifier;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.LogUtils;
import com.mideto.base.util.FastPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.OwtScreenCapturerAndroid;
import org.webrtc.PeerConnection;

import owt.base.MediaCodecs;
import owt.base.MediaConstraints;
import owt.base.Stream;
import owt.base.d0;
import owt.base.f0;
import owt.base.z;
import owt.conference.ConferenceClient;
import owt.conference.a1;
import owt.conference.d1;
import owt.conference.e1;
import owt.conference.f1;
import owt.conference.i1;
import owt.conference.k1;
import owt.conference.l1;
import owt.conference.m1;
import owt.conference.z0;

/**
 * Registers itself in initClient as the ConferenceClient callback target and also acts as the
 * camera event handler; results reach the app only through the ConnectionListener given to the
 * constructor.
 */
public class P2PBridgeConnection implements ConferenceClient.a,MediaSession, CameraVideoCapturer.CameraEventsHandler {
    private ConferenceRegistrar config;
    private ConnectionListener listener;
    private ConferenceClient client;
    /**
     * Read once when the object is built and sent as the Authorization header on both the token
     * POST and the video status PATCH.
     */
    private String authorization = CallManager.getConfig().getPassword();
    /**
     * Both permissions must be granted in startMedia before the camera capturer and localStream
     * are created.
     */
    private final String[] requiredPermissions = { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private i1 mainStream;
    private String userName;
    private String uri;
    private String roomId;
    /**
     * Set from the "id" of a relatedCall message; only streams whose q() equals it are subscribed,
     * both in handleRelatedCall and in k. Cleared when the server disconnects.
     */
    private String sipCallId;

    public P2PBridgeConnection(ConferenceRegistrar config,ConnectionListener listener) {
        this.config = config;
        this.listener = listener;
        // The client is built at construction, before joinRoom, so its callbacks and stop() can be
        // used from then on.
        initClient();
    }

    private void initClient() {
        // ICE servers come from the global CallManager config, and the SSL context comes from the
        // shared HttpClient, so the conference client and the REST calls use the same SSL context.
        PeerConnection.RTCConfiguration rtcConfiguration = new PeerConnection.RTCConfiguration(CallManager.getConfig().getIceServers());
        z0 configuration = z0.a()
                .b(new SslHostnameVerifier())
                .d(HttpClient.getInstance().getSslContext())
                .c(rtcConfiguration).a();
        client = new ConferenceClient(configuration);
        // Registers this object as the client's callback target, which is how a0, k and b are
        // reached.
        client.s(this);
    }

    /**
     * 根据房间号获取token
     * 登录会议服务器
     */
    private void createToken(String roomId) {
        // Builds the token request and posts it; the response body is passed unchanged to login as
        // the token. The user object is serialized to a string before it goes into params, so the
        // body looks like
        // {"role":"presenter","room":"1001","user":"{\"name\":...}","preference":{"isp":...,"region":"shanghai"}}.
        // A JSONException only prints a stack trace, and the request is still sent with the fields
        // added so far.
        JSONObject params = new JSONObject();
        JSONObject user = new JSONObject();
        try {
            user.put("name",userName);
            user.put("uri",uri);
            user.put("bridge",true);
            // cm, cmUid and callId are the fields that joinRoom sets just before this call.
            user.put("cm",cm);
            user.put("cmuid",cmUid);
            user.put("callid",callId);
            params.put("role", "presenter");
            params.put("room",roomId);
            params.put("user",user.toString());
            JSONObject preference = new JSONObject();
            preference.put("isp",config.getIsp());
            preference.put("region","shanghai");
            params.put("preference",preference);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d("CMServer-P2PBridgeConnection","createToken: "+params);

        // Failures go to listener.onError with the HTTP code and message; success continues the
        // login chain asynchronously.
        HttpClient.post().url(config.getServerUrl() + "/tokens").header("Authorization", authorization).json(true).body(params).build().enqueue(new SimpleCallback() {
            @Override
            public void onSuccess(String s) {
                LogUtils.d("CMServer-P2PBridgeConnection","createToken: "+s);
                login(s);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtils.e("CMServer-P2PBridgeConnection","createToken failed: "+code+", "+msg);
                if (listener!=null){
                    listener.onError(code,msg);
                }
            }
        });
    }

    private void login(String token) {
        // Success is only logged; what happens next arrives through this object's ConferenceClient
        // callbacks. On failure, the error's a and b fields are forwarded to listener.onError.
        client.C(token, new owt.base.q<a1>() {
            @Override
            public void onSuccess(a1 result) {
                LogUtils.d("CMServer-P2PBridgeConnection","login: "+ JsonUtils.toJson(result));
            }

            @Override
            public void a(z e) {
                LogUtils.e("CMServer-P2PBridgeConnection","login failed: "+e.b);
                if (listener!=null){
                    listener.onError(e.a,e.b);
                }
            }
        },null);
    }

    private void setVideoStatus(boolean enabled, ResultCallback<Void> callback) {
        // Sends an array with one replace operation to
        // {serverUrl}/rooms/{roomId}/streams/{publication.a()}. For enabled == false the array is
        // [{"op":"replace","path":"/media/video/status","value":"inactive"}]. videoEnabled changes
        // only after the server accepts the request, and the caller's callback is answered here
        // rather than in setTrackMuted. Both roomId and publication must already be set.
        JSONArray body = new JSONArray();
        try {
            JSONObject action = new JSONObject();
            action.put("op","replace");
            action.put("path","/media/video/status");
            action.put("value",enabled?"active":"inactive");
            body.put(action);

        } catch (JSONException e) {
            if (callback!=null){
                callback.onFailure(new UlinkError(500,"内部错误"));
            }
        }
        HttpClient.patch().url(config.getServerUrl()+"/rooms/"+roomId+"/streams/"+publication.a())
                .header("Authorization",authorization)
                .tag("activeVideo")
                .json(true)
                .body(body)
                .build().enqueue(new SimpleCallback() {
                    @Override
                    public void onSuccess(String s) {
                        videoEnabled = enabled;
                        if (callback!=null){
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (callback!=null){
                            callback.onFailure(new UlinkError(code,msg));
                        }

                    }
                });
    }

    /**
     * Lists H264 then VP8 for video and OPUS then PCMU for audio. Each parameter set is added only
     * for a media kind that is requested, so buildPublishOptions(false, true), used for screen
     * streams, carries video codecs only. handleStream passes the result to client.x0.
     */
    private k1 buildPublishOptions(boolean hasAudio,boolean hasVideo) {
        k1.d_2 videoParam = k1.d_2.f()
                .a(new f0(MediaCodecs.VideoCodec.H264))
                .a(new f0(MediaCodecs.VideoCodec.VP8))
                .b();
        k1.b_2 audioParam = k1.b_2.a()
                .a(new owt.base.r(MediaCodecs.AudioCodec.OPUS))
                .a(new owt.base.r(MediaCodecs.AudioCodec.PCMU))
                .b();
        k1.c_2 optionsBuilder = k1.a(hasAudio,hasVideo);
        if (hasAudio){
            optionsBuilder.b(audioParam);
        }
        if (hasVideo){
            optionsBuilder.c(videoParam);
        }
        return optionsBuilder.a();
    }

    /**
     * Picks the widest resolution and the highest frame rate offered in stream.h.b. For example,
     * resolutions 640x360 and 1280x720 with rates 15 and 30 give b = 1280, a = 720 and c = 30. The
     * height always comes from the same entry as the chosen width, and a later entry with an equal
     * width does not replace an earlier one. If no settings are present, all three values stay 0.
     */
    private l1.b_2 buildUpdateOptions(i1 stream) {
        int bestW = 0;
        int bestH = 0;
        int bestFps = 0;
        //媒体的参数
        m1.b_2 videoSettingsReceived = stream.h.b;
        if (videoSettingsReceived != null) {
            for (HashMap<String, Integer> res : videoSettingsReceived.b) {
                int w = res.get("width");
                int h = res.get("height");
                if (w > bestW) {
                    bestW = w;
                    bestH = h;
                }
            }
            for (Integer f : videoSettingsReceived.c) {
                if (f > bestFps) bestFps = f;
            }

        }
        // Field b receives the width and field a the height, matching the order in the log line
        // below.
        l1.b_2 options = new l1.b_2();
        options.b = bestW;
        options.a = bestH;
        options.c = bestFps;
        LogUtils.d("CMServer-P2PBridgeConnection","getBestUpdateOptions:" + bestW + "x" + bestH);
        return options;
    }

    /**
     * Set in startMedia and by audio mute changes in setTrackMuted; returned by isAudioEnabled.
     */
    private boolean audioEnabled;
    /**
     * Set in startMedia and after a successful setVideoStatus; returned by isPublishing.
     */
    private boolean videoEnabled;
    /**
     * The l() id of the subscribed main stream, used to filter the mute and unmute events of its
     * subscription.
     */
    private String remoteStreamId;
    private media.capture.CameraCapturer cameraCapturer;
    private owt.base.w localStream;
    /**
     * Result of the client.s0 call on localStream; it stays null until that call succeeds, which
     * setTrackMuted checks.
     */
    private e1 publication;
    /**
     * Subscription to the main, non-screen remote stream.
     */
    private l1 subscription;

    /**
     * Reads the SIP call id from the "ruser" object and subscribes each stream already in the room
     * whose q() matches it. Streams that arrive later are matched by k instead.
     */
    private void handleRelatedCall(JSONObject ruser) {
        if (ruser == null){return;}
        sipCallId = ruser.optString("id");
        LogUtils.d("CMServer-P2PBridgeConnection","handleRelateCall, sipCallId="+sipCallId);
        List<i1> streamList = client.B().b();
        for (i1 stream:streamList){
            if (stream.q().equals(sipCallId)){
                handleStream(stream);
            }
        }


    }

    @Override
    public void a0(String message, String from, String to) {
        LogUtils.d("CMServer-P2PBridgeConnection","onMessageReceived: from: "+from+", to: "+to+", message: "+message );
        if (!"system".equals(from)){
            return;
        }
        JSONObject data;
        try {
            data = new JSONObject(message);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String event = data.optString("event");
        switch (event){
            case "relatedCall":
                JSONObject ruser = data.optJSONObject("ruser");
                handleRelatedCall(ruser);
                unpublish(null);
                break;
        }
    }

    @Override
    public void b() {
        LogUtils.d("CMServer-P2PBridgeConnection","onServerDisconnected");
        sipCallId = null;
        release();
        if (listener!=null){
            listener.onDisconnect();
        }
    }


    @Override
    public void unpublish(ResultCallback<Void> callback) {
        client.s0(localStream, new owt.base.q<e1>() {
            @Override
            public void onSuccess(e1 result) {
                LogUtils.d("CMServer-P2PBridgeConnection","推流成功");
                publication = result;
                publication.b(new e1.a() {
                    @Override
                    public void a() {

                    }

                    @Override
                    public void b(MediaConstraints.TrackKind trackKind) {

                    }

                    @Override
                    public void c(MediaConstraints.TrackKind trackKind) {

                    }
                });
            }

            @Override
            public void a(z e) {
                LogUtils.e("CMServer-P2PBridgeConnection","推流失败："+e.b);
            }
        });

    }

    /**
     * Registers stream event handlers, then subscribes with options sized to the stream. A screen
     * share gets video only, while the main stream asks for audio and video according to whether
     * stream.i has a and b set. Screen and main streams are kept in separate fields, so each kind
     * is tracked and released on its own.
     */
    private void handleStream(i1 stream) {
        stream.p(new d0.a() {
            // Evaluated once when the handler is created, so both handler methods use the same
            // classification.
            boolean isScreenStream = ScreenCastDetector.isScreenShare(stream);

            @Override
            public void a() {
                LogUtils.d("CMServer-P2PBridgeConnection", "stream ended, isScreenStream: " + isScreenStream);
                // Only the end of a screen-share stream is reported; the end of the main stream is
                // only logged.
                if (isScreenStream && listener != null) {
                    screenSubscription = null;
                    listener.onMediaStatus(false, false);
                }
            }

            @Override
            public void d() {
                // Reapplies the widest resolution and highest frame rate from buildUpdateOptions
                // to the subscription that matches the stream kind. Nothing is sent while that
                // subscription is still null, for example before x0 has succeeded.
                l1 sub = isScreenStream ? screenSubscription : subscription;
                if (sub != null) {
                    l1.b_2 options = buildUpdateOptions(stream);
                    sub.b(options, new owt.base.q<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            LogUtils.d("CMServer-P2PBridgeConnection", "applyOptions成功");
                        }

                        @Override
                        public void a(z e) {
                            LogUtils.e("CMServer-P2PBridgeConnection", "applyOptions失败: " + e.b);

                        }
                    });
                }
            }

        });

        k1 options;
        boolean isScreenStream = ScreenCastDetector.isScreenShare(stream);
        if (isScreenStream) {
            screenStream = stream;
            options = buildPublishOptions(false, true);
        } else {
            mainStream = stream;
            f1 info = stream.i;
            options = buildPublishOptions(info.a != null, info.b != null);
        }
        LogUtils.d("CMServer-P2PBridgeConnection","subscribe: " + JsonUtils.toJson(options));
        client.x0(stream, options, new owt.base.q<l1>() {
            @Override
            public void onSuccess(l1 result) {
                // The classification is recomputed here rather than reused from the handler above;
                // both call ScreenCastDetector.isScreenShare on the same stream.
                if (ScreenCastDetector.isScreenShare(stream)){
                    screenSubscription = result;
                    LogUtils.d("CMServer-P2PBridgeConnection","订阅辅流成功");
                }else {
                    // Stored before the listener is attached, so the callbacks below can compare
                    // event ids with it.
                    remoteStreamId = stream.l();
                    subscription = result;
                    subscription.a(new l1.a() {
                        @Override
                        public void a() {

                        }

                        @Override
                        public void C(String s, MediaConstraints.TrackKind trackKind) {
                            LogUtils.d("CMServer-P2PBridgeConnection","远端视频打开: "+s+", "+remoteStreamId);
                            // Only events whose kind includes video and whose id matches the main
                            // stream change the mute state; audio-only events are ignored.
                            if (trackKind == MediaConstraints.TrackKind.VIDEO || trackKind == MediaConstraints.TrackKind.AUDIO_AND_VIDEO)  {
                                if (TextUtils.equals(s,remoteStreamId)){
                                    LogUtils.d("CMServer-P2PBridgeConnection","远端视频打开");
                                    listener.onMuted(false);
                                }
                            }

                        }

                        @Override
                        public void I(String s, MediaConstraints.TrackKind trackKind) {
                            LogUtils.d("CMServer-P2PBridgeConnection","远端视频关闭: "+s+", "+remoteStreamId);
                            if (trackKind == MediaConstraints.TrackKind.VIDEO || trackKind == MediaConstraints.TrackKind.AUDIO_AND_VIDEO)  {
                                if (TextUtils.equals(s,remoteStreamId)){
                                    LogUtils.d("CMServer-P2PBridgeConnection","远端视频关闭");
                                    listener.onMuted(true);
                                }
                            }

                        }
                    });
                    LogUtils.d("CMServer-P2PBridgeConnection","订阅主流成功");
                }
                // Reached for both stream kinds, after the subscription field for that kind has
                // been set.
                listener.onStreamReceived(stream);
            }

            @Override
            public void a(z e) {
                if (ScreenCastDetector.isScreenShare(stream)) {
                    LogUtils.e("CMServer-P2PBridgeConnection", "订阅辅流失败：" + e.b);
                } else {
                    LogUtils.e("CMServer-P2PBridgeConnection", "订阅主流失败：" + e.b);
                }


            }
        });
    }

    @Override
    public void release() {
        if (cameraCapturer != null) {
            LogUtils.d("CMServer-P2PBridgeConnection", "释放cameraCapturer");
            cameraCapturer.dispose();
        }

        if (publication != null) {
            LogUtils.d("CMServer-P2PBridgeConnection", "释放mPublication");
            publication.m();
        }

        if (subscription != null) {
            LogUtils.d("CMServer-P2PBridgeConnection", "释放mSubscription");
            subscription.h();
        }

        if (screenCapturer != null) {
            LogUtils.d("CMServer-P2PBridgeConnection", "释放screenCapturer");
            screenCapturer.stopCapture();
        }

        if (screenPublication != null) {
            LogUtils.d("CMServer-P2PBridgeConnection", "释放mScreenPublication");
            screenPublication.m();
        }

        if (screenSubscription != null) {
            LogUtils.d("CMServer-P2PBridgeConnection", "释放mScreenSubscription");
            screenSubscription.h();
        }
    }

    @Override
    public void sendMessage(String body, String peer, ResultCallback<Void> callback) {
        // Wraps the text and peer in a Dtmf payload under the "call-event" event and sends it
        // through the registrar to "system", not through the ConferenceClient. The callback is
        // passed on unchanged.
        CallEvent event = new CallEvent<>();
        event.setEvent("call-event");
        event.setData(new Dtmf(peer,body));
        config.sendP2pMessage(JsonUtils.toJson(event),"system",callback);
    }

    private e1 screenPublication;

    private OwtScreenCapturerAndroid screenCapturer;
    private i1 screenStream;
    private String callId;
    private String cm;
    private String cmUid;
    private l1 screenSubscription;
    private boolean screenSharing;
    @Override
    public void startScreenShare(Intent data, ResultCallback<Void> callback) {
        if (screenSharing) {
            LogUtils.e("CMServer-P2PBridgeConnection", "重复共享");
            return;
        }
        screenSharing = true;
        // The capture size is 720 by 1280, the same dimensions startMedia gives the camera.
        screenCapturer = new OwtScreenCapturerAndroid(data, 720, 1280);
        owt.base.w screenLocalStream = new owt.base.w(screenCapturer);
        client.s0(screenLocalStream, new owt.base.q<e1>() {
            @Override
            public void onSuccess(e1 result) {
                screenSharing = true;
                screenPublication = result;
                screenPublication.b(new e1.a() {
                    @Override
                    public void a() {
                        screenSharing = false;
                        listener.onMediaStatus(false, true);
                    }

                    @Override
                    public void b(MediaConstraints.TrackKind trackKind) {

                    }

                    @Override
                    public void c(MediaConstraints.TrackKind trackKind) {

                    }
                });
                callback.onSuccess(null);
                listener.onMediaStatus(true, true);
            }

            @Override
            public void a(z e) {
                LogUtils.e("CMServer-P2PBridgeConnection", "publish screen失败：" + e.b);
                screenSharing = false;
                if (screenCapturer != null) {
                    screenCapturer.dispose();
                }

                callback.onFailure(new UlinkError(e.a, e.b));
            }
        });
    }

    @Override
    public void setTrackMuted(MediaConstraints.TrackKind trackKind, boolean muted, ResultCallback<Void> callback) {
        if (publication == null){
            callback.onFailure(new UlinkError("未连接成功"));
            return;
        }
        if (muted){
            publication.i(trackKind, new owt.base.q<Void>() {
                @Override
                public void onSuccess(Void result) {
                    if (trackKind == MediaConstraints.TrackKind.AUDIO){
                        audioEnabled = false;
                        localStream.d();
                        callback.onSuccess(null);
                    }else if (trackKind == MediaConstraints.TrackKind.VIDEO){
                        localStream.e();
                        setVideoStatus(false,callback);
                    }
                }

                @Override
                public void a(z e) {
                    callback.onFailure(new UlinkError(e.a, e.b));
                }
            });
        }else {
            publication.n(trackKind, new owt.base.q<Void>() {
                @Override
                public void onSuccess(Void result) {
                    if (trackKind == MediaConstraints.TrackKind.AUDIO){
                        audioEnabled = true;
                        localStream.f();
                        callback.onSuccess(null);
                    }else if (trackKind == MediaConstraints.TrackKind.VIDEO){
                        localStream.g();
                        setVideoStatus(true,callback);
                    }
                }

                @Override
                public void a(z e) {
                    callback.onFailure(new UlinkError(e.a, e.b));
                }
            });
        }
    }

    @Override
    public boolean isPublishing() {
        return videoEnabled;
    }

    @Override
    public void joinRoom(String userName, String uri, String word, String roomId,
                         String callId,String cm,String cmUid,boolean callin) {
        this.userName = userName;
        this.uri = uri;
        this.roomId = roomId;
        this.callId = callId;
        this.cm = cm;
        this.cmUid = cmUid ;
        createToken(roomId);
    }

    @Override
    public void leaveRoom() {
        if (screenCapturer != null) {
            screenCapturer.stopCapture();
        }

        if (screenPublication != null) {
            screenPublication.m();
        }
    }

    @Override
    public void k(i1 stream) {
        LogUtils.d("CMServer-P2PBridgeConnection","onStreamAdded: "+JsonUtils.toJson(stream));
        if (stream.q().equals(sipCallId)) {
            handleStream(stream);
        }
    }

    @Override
    public void F(d1 participant) {

    }

    @Override
    public void startMedia(boolean audioEnabled, boolean videoEnabled, FastPermissions fastPermissions, ResultCallback<Void> callback) {
        LogUtils.d("CMServer-P2PBridgeConnection","init");
        fastPermissions.permissions(requiredPermissions).rationale("为了采集声音和图像用于音视频通话，我们将使用您的麦克风和摄像头权限")
                .callback(new FastPermissions.PermissionCallback() {
                    @Override
                    public void onResult(int requestCode, boolean allGranted, Map<String, Boolean> deniedPermissions) {
                        if (allGranted) {
                            LogUtils.d("CMServer-P2PBridgeConnection","权限允许");
                            P2PBridgeConnection.this.audioEnabled = audioEnabled;
                            P2PBridgeConnection.this.videoEnabled = videoEnabled;

                            cameraCapturer = media.capture.CameraCapturer.create(720, 1280, 15, false, true);
                            localStream = new owt.base.w(cameraCapturer, new owt.base.x());

                            if (!audioEnabled) {
                                localStream.d();
                            }

                            if (!videoEnabled) {
                                localStream.e();
                            }
                            callback.onSuccess(null);
                            listener.onConnected2();
                        } else {
                            LogUtils.e("CMServer-P2PBridgeConnection","权限被拒绝");
                            listener.onError(0,"权限被拒绝，无法使用该功能");
                            stop();
                        }
                    }
                })
                .request(0);



    }

    /**
     * 已订阅的远端主流
     */
    @Override
    public List<Stream> getStreams() {
        // Always returns a one-element list holding mainStream, which stays null until
        // handleStream has seen a non-screen stream.
        List<Stream> streams = new ArrayList<>();
        streams.add(mainStream);
        return streams;
    }

    @Override
    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    @Override
    public void stopMedia() {
        if (cameraCapturer!=null){
            cameraCapturer.stopCapture();
            cameraCapturer.startCapture(720,1280,15);
        }
    }

    @Override
    public void stop() {
        client.p0();
    }

    @Override
    public void switchCamera() {
        if (cameraCapturer!=null){
            cameraCapturer.switchCamera();
        }
    }

    @Override
    public void onCameraError(String s) {
        LogUtils.e("CMServer-P2PBridgeConnection", "onCameraError: " + s);
        listener.onError(501,"摄像头发生错误");

    }

    @Override
    public void onCameraFreezed(String s) {
        LogUtils.e("CMServer-P2PBridgeConnection","onCameraFreezed: "+s);
        listener.onError(501,"摄像头被冻结");
    }

    @Override
    public void onCameraOpening(String s) {

    }

    @Override
    public void onFirstFrameAvailable() {

    }

    @Override
    public void onCameraClosed() {
        LogUtils.e("CMServer-P2PBridgeConnection","onCameraClosed");
    }

    @Override
    public void onCameraDisconnected() {
        LogUtils.e("CMServer-P2PBridgeConnection", "onCameraDisconnected");
        listener.onError(501,"摄像头断开");

    }

    @Override
    public owt.base.w getLocalStream() {
        return localStream;
    }

    @Override
    public void u() {

    }
}
