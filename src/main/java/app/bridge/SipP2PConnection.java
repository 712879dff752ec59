/*
 * Drives one SIP-bridged call through a conference server and its client SDK: the constructor
 * builds the ConferenceClient, startMedia prepares the local camera stream, and joinRoom starts a
 * REST chain of optional room lookup, token creation and login. After login the local stream is
 * passed to conferenceClient.s0, the returned e1 is kept as publication and the video status is
 * patched on the server. A system relatedCall message sets sipCallId, and remote streams whose q()
 * matches it are subscribed, either at once or as k() reports them. Screen sharing, muting and
 * teardown share the publication, subscription and capturer fields with the two screen helper
 * classes.
 */
package app.bridge;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;

import api.model.MediaOptions;

import cm.model.UlinkError;
import cm.model.call.CallEvent;
import cm.model.call.Dtmf;

import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.SimpleCallback;
import com.mideto.base.http.parser.JsonResponseParser;
import com.mideto.base.http.ssl.HttpConfig;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.LogUtils;
import com.mideto.base.util.FastPermissions;

import app.CallManager;
import app.callback.ConnectionListener;
import app.callback.ResultCallback;
import app.screen.ScreenCastDetector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import media.capture.CameraCapturer;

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
import owt.base.q;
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

public class SipP2PConnection
        implements ConferenceClient.a, MediaSession, CameraVideoCapturer.CameraEventsHandler {
    /**
     * Both must be granted in startMedia; a partial grant is handled the same as a refusal.
     */
    private final String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    /**
     * Read once at construction; sent as-is in the Authorization header of the rooms, streams and
     * sipcalls requests, and with a Basic prefix for /tokens.
     */
    private final String authToken = CallManager.getConfig().getPassword();
    /**
     * Supplies the REST base URL, the ISP preference for tokens and the channel for outgoing
     * system messages.
     */
    private final ConferenceRegistrar cmServer;

    // 通话相关成员变量
    private String sipCallId;
    /**
     * Captured by joinRoom and read later by createToken when it builds the token request.
     */
    private String localName, localUri, peerNumber, roomName, callId, cmName, cmUid;
    /**
     * When true the room is looked up by name and peerNumber is sent bare as peerURI; when false
     * roomName is used as the room id and peerURI gets a sipcall: prefix.
     */
    private boolean directPeerUri;
    /**
     * Set in startMedia and changed by setTrackMuted; videoOn changes there only after the server
     * accepts the status patch.
     */
    private boolean audioOn, videoOn;
    /**
     * Package-private so ScreenPublishCallback and ScreenStreamObserver can report through it.
     */
    final ConnectionListener callback;

    // SDK相关成员变量
    private String roomId;
    /**
     * Created once by initClient from the constructor, so it exists before any other method runs.
     */
    private ConferenceClient conferenceClient;
    /**
     * Assigned only in startMedia's granted-permission branch; null until then.
     */
    private owt.base.w localStream;
    private CameraCapturer cameraCapturer;
    /**
     * Set only when the s0 call in unpublish succeeds; setTrackMuted and sendVideoStatus
     * dereference it.
     */
    private e1 publication;
    /**
     * Filled by subscribeStream's success handler according to ScreenCastDetector.isSlide; the
     * stream observer reads the matching one on each update.
     */
    private l1 mainSubscription, screenSubscription;
    /**
     * True from the start of startScreenShare until the publish fails or ScreenStreamObserver.a
     * runs, which blocks a second share in between.
     */
    boolean screenSharing;
    OwtScreenCapturerAndroid screenCapturer;
    /**
     * Set by ScreenPublishCallback on success; leaveRoom and release call m() on it.
     */
    e1 screenPublication;

    /** 发送视频状态 */
    private void sendVideoStatus(boolean videoOn, ResultCallback<Void> resultCallback) {
        // Builds a one-element JSON Patch, e.g. videoOn false gives
        // [{"op":"replace","path":"/media/video/status","value":"inactive"}].
        JSONArray patch = new JSONArray();
        try {
            patch.put(new JSONObject()
                    .put("op", "replace")
                    .put("path", "/media/video/status")
                    .put("value", videoOn ? "active" : "inactive"));
        } catch (JSONException e) {
            if (resultCallback != null) resultCallback.onFailure(new UlinkError(500, "内部错误"));
        }

        // The stream path is built from publication.a(), so publication must already be set.
        // videoOn is updated only after the server answers, so isPublishing reports the last
        // accepted state; a null resultCallback, as on the login path, just skips reporting.
        HttpClient.patch()
                .url(cmServer.getServerUrl() + "/rooms/" + roomId + "/streams/" + publication.a())
                .header("Authorization", authToken)
                .tag("activeVideo")
                .rawResponse(true)
                .body(patch)
                .build()
                .enqueue(new SimpleCallback() {
                    @Override
                    public void onSuccess(String response) {
                        SipP2PConnection.this.videoOn = videoOn;
                        if (resultCallback != null) resultCallback.onSuccess(null);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (resultCallback != null) resultCallback.onFailure(new UlinkError(code, message));
                    }
                });
    }

    /** 3.根据转发点的token创建其会议的token */
    private void createToken(String roomId) {
        // Builds the POST /tokens body: role presenter, the room id, a preference of the
        // registrar's ISP with a fixed region, and a user field holding a JSON object serialized
        // to a string rather than nested.
        JSONObject tokenClient = new JSONObject();
        JSONObject userObj = new JSONObject();
        JSONObject sipCall = new JSONObject();
        try {
            // With directPeerUri false, peerNumber 8001 becomes sipcall:8001; with it true the
            // number is sent unchanged.
            sipCall.put("peerURI", directPeerUri ? peerNumber : "sipcall:" + peerNumber);
            JSONObject infoSipCall = new JSONObject()
                    .put("localname", localName)
                    .put("localuri", localUri)
                    .put("remotename", "remoteSIP")
                    .put("dtmf", "")
                    .put("audiocodec", 0);
            sipCall.put("info", infoSipCall);
            userObj.put("sipcall", sipCall);
            userObj.put("cm", cmName);
            userObj.put("cmuid", cmUid);
            userObj.put("callid", callId);
            tokenClient.put("role", "presenter");
            tokenClient.put("room", roomId);
            tokenClient.put("user", userObj.toString());
            tokenClient.put("preference", new JSONObject()
                    .put("isp", cmServer.getIsp())
                    .put("region", "shanghai"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.debug("CMServer-SipP2PConnection", "createToken: " + tokenClient);
        // The raw response body is taken as the conference token and handed straight to
        // loginWithToken; a failure ends the chain through callback.onError.
        HttpClient.post()
                .url(cmServer.getServerUrl() + "/tokens")
                .header("Authorization", "Basic " + authToken)
                .rawResponse(true)
                .body(tokenClient)
                .build()
                .enqueue(new SimpleCallback() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtils.debug("CMServer-SipP2PConnection", "createToken: success");
                        loginWithToken(response);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        LogUtils.error("CMServer-SipP2PConnection", "createToken failed: " + message);
                        if (callback != null) callback.onError(code, message);
                    }
                });
    }


    // 构造方法的订阅配置
    private k1 buildSubscribeOptions(i1 stream, boolean audio, boolean video) {
        // Picks the advertised resolution with the largest width, taking the height from that same
        // entry, and the largest frame rate; with no image settings all three stay 0.
        int mWidth = 0, mHeight = 0, mFrameRate = 0;
        m1.b_2 imageSettings = stream.h.b;
        if (imageSettings != null) {
            int max = 0;
            for (HashMap<String, Integer> resolution : imageSettings.b) {
                Integer width = resolution.get("width");
                Integer height = resolution.get("height");
                // Strictly greater, so the first of equal widths wins: [640x360, 1280x720,
                // 1280x960] gives 1280x720. An entry missing width or height unboxes null and
                // throws.
                if (width > max) {
                    max = width;
                    mWidth = width;
                    mHeight = height;
                }
            }
            int mMax = 0;
            // Same rule for frame rates: [15, 30, 24] gives 30.
            for (Integer frameRate : imageSettings.c) {
                if (frameRate > mMax) {
                    mMax = frameRate;
                    mFrameRate = frameRate;
                }
            }
        }
        // Codecs are added in order, H264 then VP8 for video and OPUS then PCMU for audio.
        k1.d_2 videoSetting = k1.d_2.f()
                .e(mWidth, mHeight)
                .d(mFrameRate)
                .a(new f0(MediaCodecs.VideoCodec.H264))
                .a(new f0(MediaCodecs.VideoCodec.VP8)).b();
        k1.b_2 audioSetting = k1.b_2.a()
                .a(new owt.base.r(MediaCodecs.AudioCodec.OPUS))
                .a(new owt.base.r(MediaCodecs.AudioCodec.PCMU)).b();
        // Only enabled kinds receive settings, so a video-only subscription never attaches
        // audioSetting.
        k1.c_2 builder = k1.a(audio, video);
        if (audio) builder.b(audioSetting);
        if (video) builder.c(videoSetting);
        return builder.a();
    }

    // 更新订阅
    private l1.b_2 buildUpdateOptions(i1 stream) {
        // Repeats buildSubscribeOptions' selection so an update asks for the same best resolution
        // and rate; the two loops must stay in step.
        int mWidth = 0, mHeight = 0, mFrameRate = 0;
        m1.b_2 imageSettings = stream.h.b;
        if (imageSettings != null) {
            int max = 0;
            for (HashMap<String, Integer> resolution : imageSettings.b) {
                Integer width = resolution.get("width");
                Integer height = resolution.get("height");
                if (width > max) {
                    max = width;
                    mWidth = width;
                    mHeight = height;
                }
            }
            int mMax = 0;
            for (Integer frameRate : imageSettings.c) {
                if (frameRate > mMax) {
                    mMax = frameRate;
                    mFrameRate = frameRate;
                }
            }
        }
        // Width goes to options.b, height to options.a and frame rate to options.c.
        l1.b_2 options = new l1.b_2();
        options.b = mWidth;
        options.a = mHeight;
        options.c = mFrameRate;
        LogUtils.debug("CMServer-SipP2PConnection", "getBestUpdateOptions:" + mWidth + "x" + mHeight);
        return options;
    }

    /** 2.RESTful请求roomId */
    private void findRoomByName(String roomName) {
        // Requests /rooms/name:<roomName>; the reply's _id becomes roomId, which createToken and
        // the later streams and sipcalls URLs use.
        HttpClient.get()
                .url(cmServer.getServerUrl() + "/rooms/name:" + roomName)
                .header("Authorization", authToken)
                .rawResponse(true)
                .build()
                .enqueue(new SimpleCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // A body that is not a JSON object ends the chain with a 500 error
                            // instead of creating a token.
                            JSONObject jsonResponse = new JSONObject(response);
                            roomId = jsonResponse.optString("_id");
                            createToken(roomId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null) callback.onError(500, "内部错误");
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        LogUtils.error("CMServer-SipP2PConnection", "findRoomByName failed: " + message);
                        if (callback != null) callback.onError(code, message);
                    }
                });
    }

    /**
     * Acts on a relatedCall message: when its from value equals conferenceClient.B().d().a, the to
     * value becomes sipCallId and each remote stream already listed by B().b() with a matching q()
     * is subscribed; streams added afterwards are picked up by k().
     */
    private void handleRelatedCall(JSONObject info) {
        if (info != null) {
            a1 conferenceInfo = conferenceClient.B();
            String from = info.optString("from");
            if (TextUtils.equals(from, conferenceInfo.d().a)) {
                sipCallId = info.optString("to");
                LogUtils.debug("CMServer-SipP2PConnection", "handleRelateCall, sipCallId=" + sipCallId);
                // Every match is subscribed, so a main and a slide stream sharing the same q()
                // each get a subscription.
                for (i1 remoteStream : conferenceInfo.b()) {
                    if (remoteStream.q().equals(sipCallId)) {
                        subscribeStream(remoteStream);
                    }
                }
            }
        }
    }

    /** 1.初始化SDK */
    private void initClient() {
        // ICE servers come from the shared config; HTTP and SSL settings come from the shared
        // HttpClient.
        PeerConnection.RTCConfiguration configuration =
                new PeerConnection.RTCConfiguration(CallManager.getConfig().getIceServers());
        z0 options = z0.a()
                .b(new HttpConfig())
                .d(HttpClient.getInstance().getSslContext())
                .c(configuration)
                .a();
        conferenceClient = new ConferenceClient(options);
        // Hands this object, which implements ConferenceClient.a, to conferenceClient.s.
        conferenceClient.s(this);
    }

    /** 4.根据会议的token登录 */
    private void loginWithToken(String token) {
        // On success the chain continues with unpublish(null), so the later video-status result
        // goes to no caller; login errors pass errorInfo.a and errorInfo.b to callback.onError.
        conferenceClient.C(token, new q<a1>() {
            @Override
            public void onSuccess(a1 result) {
                LogUtils.debug("CMServer-SipP2PConnection", "login: " + JsonUtils.toJson(result));
                unpublish(null);
            }

            @Override
            public void a(z errorInfo) {
                LogUtils.error("CMServer-SipP2PConnection", "login failed: " + errorInfo.b);
                if (callback != null) callback.onError(errorInfo.a, errorInfo.b);
            }
        }, null);
    }

    /** 订阅流 */
    private void subscribeStream(final i1 stream) {
        // The observer is attached before subscribing: a() reports an ended slide stream as media
        // status (false, false), and d() reapplies buildUpdateOptions to the subscription matching
        // the stream's kind.
        stream.p(new d0.a() {
            final boolean screen;

            {
                // The kind is read once, when the observer is created; the subscription is read
                // on each update, once the subscribe has stored it.
                screen = ScreenCastDetector.isSlide(stream);
            }

            @Override
            public void a() {
                LogUtils.debug("CMServer-SipP2PConnection", "stream ended, isScreenStream: " + screen);
                if (screen && callback != null) {
                    callback.onMediaStatus(false, false);
                }
            }

            @Override
            public void d() {
                l1 subscription = screen ? screenSubscription : mainSubscription;
                // Null until the subscribe below succeeds, so updates arriving earlier are
                // skipped.
                if (subscription != null) {
                    subscription.b(buildUpdateOptions(stream), new q<Void>() {

                        @Override
                        public void onSuccess(Void result) {
                            LogUtils.debug("CMServer-SipP2PConnection", "applyOptions成功");
                        }

                        @Override
                        public void a(z errorInfo) {
                            LogUtils.error("CMServer-SipP2PConnection", "applyOptions失败: " + errorInfo.b);
                        }
                    });
                }
            }
        });

        // Slide streams are subscribed video-only; others ask for audio and video only where
        // stream.i.a and stream.i.b are non-null.
        k1 subscribeOptions;
        if (ScreenCastDetector.isSlide(stream)) {
            subscribeOptions = buildSubscribeOptions(stream, false, true);
        } else {
            f1 streamInfo = stream.i;
            subscribeOptions = buildSubscribeOptions(stream, streamInfo.a != null, streamInfo.b != null);
        }
        LogUtils.debug("CMServer-SipP2PConnection", "subscribe: " + JsonUtils.toJson(subscribeOptions));
        conferenceClient.x0(stream, subscribeOptions, new q<l1>() {
            @Override
            public void a(z errorInfo) {
                if (ScreenCastDetector.isSlide(stream)) {
                    LogUtils.error("CMServer-SipP2PConnection", "订阅辅流失败：" + errorInfo.b);
                } else {
                    LogUtils.error("CMServer-SipP2PConnection", "订阅主流失败：" + errorInfo.b);
                }
            }

            @Override
            public void onSuccess(l1 subscription) {
                // isSlide is evaluated again to choose the field; onStreamReceived is called only
                // on success.
                if (ScreenCastDetector.isSlide(stream)) {
                    screenSubscription = subscription;
                    LogUtils.debug("CMServer-SipP2PConnection", "订阅辅流成功");
                } else {
                    mainSubscription = subscription;
                    LogUtils.debug("CMServer-SipP2PConnection", "订阅主流成功");
                }
                callback.onStreamReceived(stream);
            }
        });
    }

    /**
     * Posts MediaOptions to /rooms/<roomId>/sipcalls with peerURI event:StartBFCP or
     * event:StopBFCP, both inbound kinds enabled and outbound audio and video bound to viewId;
     * ScreenPublishCallback sends the start and ScreenStreamObserver the stop, and the outcome is
     * only logged.
     */
    final void sendBfcpEvent(boolean on, String viewId) {
        MediaOptions options = new MediaOptions();
        options.setPeerURI(on ? "event:StartBFCP" : "event:StopBFCP");
        options.getMediaIn().setAudio(true);
        options.getMediaIn().setVideo(true);
        options.getMediaOut().setAudio(new MediaOptions.Audio(viewId));
        options.getMediaOut().setVideo(new MediaOptions.Video(viewId));
        HttpClient.post()
                .url(cmServer.getServerUrl() + "/rooms/" + roomId + "/sipcalls")
                .header("Authorization", authToken)
                .body(options)
                .parser(new JsonResponseParser())
                .build()
                .enqueue(new SimpleCallback() {
                    @Override
                    public void onFailure(int code, String message) {
                        LogUtils.error("CMServer-SipP2PConnection", "sipcalls BFCP failed: " + message);
                    }

                    @Override
                    public void onSuccess(String response) {
                        LogUtils.debug("CMServer-SipP2PConnection", "sipcalls BFCP successful");
                    }
                });
    }

    @Override
    public void sendMessage(String type, String to, ResultCallback<Void> resultCallback) {
        // Wraps Dtmf(to, type), in that argument order, in a call-event and sends it to system
        // through the registrar.
        CallEvent<Dtmf> event = new CallEvent<>();
        event.setEvent("call-event");
        event.setData(new Dtmf(to, type));
        cmServer.sendP2pMessage(JsonUtils.toJson(event), "system", resultCallback);
    }

    @Override
    public void a0(String message, String from, String to) {
        LogUtils.debug("CMServer-SipP2PConnection", "onMessageReceived: from: " + from + ", to: " + to + ", message: " + message);
        // Only messages from system are handled; bodies that are not JSON objects are dropped, and
        // relatedCall is the one event with a case.
        if (!"system".equals(from)) return;
        JSONObject msg;
        try {
            msg = new JSONObject(message);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String event = msg.optString("event");
        switch (event) {
            case "relatedCall":
                handleRelatedCall(msg.optJSONObject("info"));
                break;
        }
    }

    @Override
    public void b() {
        // Clearing sipCallId keeps k() from subscribing anything until a new relatedCall arrives;
        // release then tears down the media objects.
        LogUtils.debug("CMServer-SipP2PConnection", "onServerDisconnected");
        sipCallId = null;
        release();
        if (callback != null) {
            callback.onDisconnect();
        }
    }

    @Override
    public void k(i1 stream) {
        LogUtils.debug("CMServer-SipP2PConnection", "onStreamAdded: " + JsonUtils.toJson(stream));
        // sipCallId is null until a relatedCall message and equals(null) is false, so streams
        // added before then are left to handleRelatedCall.
        if (stream.q().equals(sipCallId)) {
            subscribeStream(stream);
        }
    }

    @Override
    public void F(d1 event) {

    }

    @Override
    public void unpublish(ResultCallback<Void> resultCallback) {
        // Passes localStream to conferenceClient.s0; on success the returned e1 becomes
        // publication and the current videoOn goes through sendVideoStatus, which reports to
        // resultCallback. Errors are only logged, so resultCallback is not called on that path.
        conferenceClient.s0(localStream, new q<e1>() {
            @Override
            public void a(z errorInfo) {
                LogUtils.error("CMServer-SipP2PConnection", "推流失败：" + errorInfo.b);
            }

            @Override
            public void onSuccess(e1 publication) {
                LogUtils.debug("CMServer-SipP2PConnection", "推流成功");
                SipP2PConnection.this.publication = publication;
                sendVideoStatus(videoOn, resultCallback);
            }
        });
    }

    @Override
    public void startScreenShare(Intent permissionIntent, ResultCallback<Void> resultCallback) {
        // A repeated request returns without calling resultCallback.
        if (screenSharing) {
            LogUtils.error("CMServer-SipP2PConnection", "重复共享");
            return;
        }
        // Set before the asynchronous publish so a second call in between is refused;
        // ScreenPublishCallback clears it again on failure.
        screenSharing = true;
        // Screen capture uses 720 by 1280, the same dimensions startMedia gives the camera.
        screenCapturer = new OwtScreenCapturerAndroid(permissionIntent, 720, 1280);
        owt.base.w screenLocalStream = new owt.base.w(screenCapturer);
        conferenceClient.s0(screenLocalStream, new ScreenPublishCallback(this, screenLocalStream, resultCallback));
    }

    @Override
    public void setTrackMuted(MediaConstraints.TrackKind trackKind, final boolean mute, final ResultCallback<Void> resultCallback) {
        // Both branches need publication set. Audio reports success as soon as the track call
        // succeeds and updates audioOn; video finishes through sendVideoStatus, so its result
        // waits on the server patch. A trackKind other than AUDIO or VIDEO never reaches
        // resultCallback.
        if (mute) {
            publication.i(trackKind, new q<Void>() {
                @Override
                public void a(z errorInfo) {
                    resultCallback.onFailure(new UlinkError(errorInfo.a, errorInfo.b));
                }

                @Override
                public void onSuccess(Void unused) {
                    if (trackKind == MediaConstraints.TrackKind.AUDIO) {
                        audioOn = false;
                        // d() and e() are the calls startMedia makes for a kind that was not
                        // requested; f() and g() take their place when unmuting.
                        localStream.d();
                        resultCallback.onSuccess(null);
                    } else if (trackKind == MediaConstraints.TrackKind.VIDEO) {
                        localStream.e();
                        sendVideoStatus(false, resultCallback);
                    }
                }
            });
        } else {
            publication.n(trackKind, new q<Void>() {
                @Override
                public void a(z errorInfo) {
                    resultCallback.onFailure(new UlinkError(errorInfo.a, errorInfo.b));
                }

                @Override
                public void onSuccess(Void unused) {
                    if (trackKind == MediaConstraints.TrackKind.AUDIO) {
                        audioOn = true;
                        localStream.f();
                        resultCallback.onSuccess(null);
                    } else if (trackKind == MediaConstraints.TrackKind.VIDEO) {
                        localStream.g();
                        sendVideoStatus(true, resultCallback);
                    }
                }
            });
        }
    }

    @Override
    public boolean isPublishing() {
        // Reports videoOn: the last video status the server accepted, or the startMedia value
        // before any patch.
        return videoOn;
    }

    //-------------------------MediaSession-------------------------//

    @Override
    public void joinRoom(String localName, String localUri, String peerNumber, String roomName, String callId, String cmName, String cmUid, boolean directPeerUri) {
        // The stored values feed createToken. With directPeerUri the room is found by name, using
        // localUri when roomName is null or empty; otherwise roomName is taken as the room id and
        // the token is requested at once.
        this.localName = localName;
        this.localUri = localUri;
        this.peerNumber = peerNumber;
        this.roomName = roomName;
        this.callId = callId;
        this.cmName = cmName;
        this.cmUid = cmUid;
        this.directPeerUri = directPeerUri;
        if (directPeerUri) {
            String findRoomName = TextUtils.isEmpty(roomName) ? localUri : roomName;
            findRoomByName(findRoomName);
        } else {
            roomId = roomName;
            createToken(roomName);
        }
    }

    @Override
    public void leaveRoom() {
        // Only the screen share is stopped here; the camera, main publication and subscriptions
        // are left to release.
        if (screenCapturer != null) {
            screenCapturer.stopCapture();
        }
        if (screenPublication != null) {
            screenPublication.m();
        }
    }

    /** 媒体流初始化 */
    @Override
    public void startMedia(final boolean withAudio, final boolean withVideo, FastPermissions permissions, final ResultCallback<Void> resultCallback) {
        // Nothing is created until both permissions are granted; then a 720x1280, 15 fps camera
        // capturer feeds a new localStream, and kinds not requested are turned off with d() or e()
        // before success and onConnected2 are reported. A refusal reports error 0 and calls
        // stop(), without calling resultCallback.
        LogUtils.debug("CMServer-SipP2PConnection", "init");
        permissions.with(this.permissions).rationale("为了采集声音和图像用于音视频通话，我们将使用您的麦克风和摄像头权限")
                .callback(new FastPermissions.Callback() {
                    @Override
                    public void onResult(int requestCode, boolean completelyAllow, Map<String, Boolean> result) {
                        if (completelyAllow) {
                            LogUtils.debug("CMServer-SipP2PConnection", "权限允许");
                            audioOn = withAudio;
                            videoOn = withVideo;
                            cameraCapturer = CameraCapturer.create(720, 1280, 15, false, true);
                            localStream = new owt.base.w(cameraCapturer, new owt.base.x());
                            if (!withAudio) localStream.d();
                            if (!withVideo) localStream.e();

                            resultCallback.onSuccess(null);
                            callback.onConnected2();
                        } else {
                            LogUtils.error("CMServer-SipP2PConnection", "权限被拒绝");
                            callback.onError(0, "权限被拒绝，无法使用该功能");
                            SipP2PConnection.this.stop();
                        }
                    }
                }).request(0);
    }

    @Override
    public boolean isAudioEnabled() {
        return audioOn;
    }

    @Override
    public void stopMedia() {
        // Stops the camera capture and starts it again at the startMedia settings, 720x1280 at 15
        // fps, so capture is running afterwards.
        if (cameraCapturer != null) {
            cameraCapturer.stopCapture();
            cameraCapturer.startCapture(720, 1280, 15);
        }
    }

    @Override
    public List<Stream> getStreams() {
        // Always null; callers must not iterate the result.
        return null;
    }

    //------------------------CameraEventsHandler------------------------//

    @Override
    public void onCameraError(String s) {
        // Error, disconnect and freeze each reach callback.onError with 501 and their own message;
        // opening and first frame are ignored and closing is only logged.
        LogUtils.error("CMServer-SipP2PConnection", "onCameraError: " + s);
        callback.onError(501, "摄像头发生错误");
    }

    @Override
    public void onCameraDisconnected() {
        LogUtils.error("CMServer-SipP2PConnection", "onCameraDisconnected");
        callback.onError(501, "摄像头断开");
    }

    @Override
    public void onCameraFreezed(String s) {
        LogUtils.error("CMServer-SipP2PConnection", "onCameraFreezed: " + s);
        callback.onError(501, "摄像头被冻结");
    }

    @Override
    public void onCameraOpening(String s) {

    }

    @Override
    public void onFirstFrameAvailable() {

    }

    @Override
    public void onCameraClosed() {
        LogUtils.error("CMServer-SipP2PConnection", "onCameraClosed");
    }

    @Override
    public owt.base.w getLocalStream() {
        return localStream;
    }

    @Override
    public void release() {
        // Disposes the camera capturer, calls m() on both publications and h() on both
        // subscriptions, and stops screen capture. Fields are not cleared, so a second call
        // repeats each step on the same objects.
        if (cameraCapturer != null) {
            LogUtils.debug("CMServer-SipP2PConnection", "释放cameraCapturer");
            cameraCapturer.dispose();
        }

        if (publication != null) {
            LogUtils.debug("CMServer-SipP2PConnection", "释放mPublication");
            publication.m();
        }

        if (mainSubscription != null) {
            LogUtils.debug("CMServer-SipP2PConnection", "释放mSubscription");
            mainSubscription.h();
        }

        if (screenCapturer != null) {
            LogUtils.debug("CMServer-SipP2PConnection", "释放screenCapturer");
            screenCapturer.stopCapture();
        }

        if (screenPublication != null) {
            LogUtils.debug("CMServer-SipP2PConnection", "释放mScreenPublication");
            screenPublication.m();
        }

        if (screenSubscription != null) {
            LogUtils.debug("CMServer-SipP2PConnection", "释放mScreenSubscription");
            screenSubscription.h();
        }
    }

    @Override
    public void stop() {
        // Also reached from startMedia when permissions are refused.
        conferenceClient.p0();
    }

    @Override
    public void switchCamera() {
        if (cameraCapturer != null) cameraCapturer.switchCamera();
    }

    @Override
    public void u() {

    }

    public SipP2PConnection(ConferenceRegistrar callServer, ConnectionListener callback) {
        // Field initializers have already read authToken from the config; initClient runs last so
        // conferenceClient exists before any other method can be called.
        this.cmServer = callServer;
        this.callback = callback;

        initClient();   // 初始化SDK
    }
}
