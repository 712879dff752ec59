/*
 * Connects one conference registrar to three peer-to-peer clients, named "in", "out" and "slide".
 * Each client runs over its own P2pChannel on the shared registrar, and all three use one
 * configuration built from CallManager's ICE servers plus H264, VP8 and H265. Calls are expected
 * in this order: joinRoom picks whether the in or out client carries the camera stream, setRoomId
 * hands the room to all clients, and startMedia asks for permissions and then builds localStream.
 * After that, unpublish sends localStream through the active client; c also triggers it when the
 * out side first receives a peer's non-screen-cast stream. Screen sharing always goes through the
 * slide client, and stop tears down the clients before release frees the capturers and
 * publications.
 */
package app.bridge;

import android.Manifest;
import android.content.Intent;

import cm.model.UlinkError;

import com.mideto.base.log.LogUtils;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.util.FastPermissions;

import app.CallManager;
import app.callback.ConnectionListener;
import app.callback.ResultCallback;
import app.screen.ScreenCastDetector;

import java.util.List;
import java.util.Map;

import media.capture.CameraCapturer;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.OwtScreenCapturerAndroid;
import org.webrtc.PeerConnection;

import owt.base.MediaCodecs;
import owt.base.MediaConstraints;
import owt.base.Stream;
import owt.base.d0;
import owt.base.g0;
import owt.base.q;
import owt.base.w;
import owt.base.x;
import owt.base.z;
import owt.p2p.P2PClient;
import owt.p2p.s;
import owt.p2p.t;

/**
 * The object is passed to each client's p and Q calls. Client callbacks (b, c, f) and camera
 * events are forwarded to the ConnectionListener.
 */
public class UlinkP2PConnection implements P2PClient.f_2, MediaSession, CameraVideoCapturer.CameraEventsHandler {

    /**
     * b and c check this for null, but the other callbacks call it directly, so it must be set at
     * construction.
     */
    private ConnectionListener listener;

    /**
     * Shared by all three P2pChannel instances, and the source of the user id each client passes
     * to v.
     */
    private ConferenceRegistrar connectionContext;

    /**
     * Null until setRoomId runs. stop skips the X call while it is null, but P and R receive it as
     * is.
     */
    private volatile String roomId;

    // 媒体通道标志：true为in标志
    private boolean useInChannel;

    /**
     * Set before P's result arrives and never cleared, so c starts at most one automatic publish.
     */
    private boolean publishing;

    /**
     * Written by startMedia and setTrackMuted, and returned by isAudioEnabled.
     */
    private boolean audioEnabled;

    /**
     * Written by startMedia and setTrackMuted, and returned by isPublishing.
     */
    private boolean videoEnabled;

    /**
     * Stays null for audio-only media, so switchCamera and stopMedia do nothing then.
     */
    private CameraCapturer cameraCapturer;

    // 媒体
    private w localStream;

    private P2PClient inClient;
    private P2PClient outClient;
    private P2PClient slideClient;

    /**
     * Filled by unpublish's success callback; release calls d on it.
     */
    private s publication;

    private OwtScreenCapturerAndroid screenCapturer;
    /**
     * Set true before the asynchronous P call, so a second request made while the first is pending
     * is rejected.
     */
    private boolean screenSharing;
    private s screenPublication;

    /**
     * Both fields are assigned before initClients, because that method reads connectionContext and
     * uses listener in its failure callbacks.
     */
    public UlinkP2PConnection(ConferenceRegistrar connectionRegistrar, ConnectionListener listener) {
        this.connectionContext = connectionRegistrar;
        this.listener = listener;
        this.initClients();
    }

    /**
     * Calls x on any client that already exists before replacing it. When called from the
     * constructor, all three are still null.
     */
    private void initClients() {

        if (inClient != null) {
            inClient.x();
        }

        if (outClient != null) {
            outClient.x();
        }

        if (slideClient != null) {
            slideClient.x();
        }

        g0 h264Codec = new g0(MediaCodecs.VideoCodec.H264);
        g0 h265Codec = new g0(MediaCodecs.VideoCodec.H265);
        g0 vp8Codec = new g0(MediaCodecs.VideoCodec.VP8);

        // All three clients share this single configuration; the codecs are added in the order
        // H264, VP8, H265.
        owt.p2p.q configuration = owt.p2p.q.a()
                .c(new PeerConnection.RTCConfiguration(CallManager.getConfig().getIceServers()))
                .a(h264Codec)
                .a(vp8Codec)
                .a(h265Codec)
                .b();

        // The channel name is the only difference between the three signalling channels.
        P2pChannel inChannel = new P2pChannel(connectionContext, "in");
        P2pChannel outChannel = new P2pChannel(connectionContext, "out");
        P2pChannel slideChannel = new P2pChannel(connectionContext, "slide");

        inClient = new P2PClient(configuration, inChannel);
        outClient = new P2PClient(configuration, outChannel);
        slideClient = new P2PClient(configuration, slideChannel);

        inClient.p(this);
        outClient.p(this);
        slideClient.p(this);

        // Success is ignored. A failure on any of the three clients calls onDisconnect, so the
        // listener can receive up to three such calls.
        inClient.v(connectionContext.getUserId(), new q<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void a(z errorInfo) {
                listener.onDisconnect();
            }
        });

        outClient.v(connectionContext.getUserId(), new q<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void a(z errorInfo) {
                listener.onDisconnect();
            }
        });

        slideClient.v(connectionContext.getUserId(), new q<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void a(z errorInfo) {
                listener.onDisconnect();
            }
        });
    }

    /**
     * true maps to inClient and false to outClient. Publishing and the videoOn/videoOff messages
     * both go through this choice.
     */
    private P2PClient activeClient() {
        return useInChannel ? inClient : outClient;
    }

    /**
     * Frees the capturers and publications but leaves the clients untouched, unlike stop.
     */
    @Override
    public void b() {
        LogUtils.info("CMServer-UlinkP2PConnection", "onServerDisconnected");
        this.release();
        if (this.listener != null) {
            this.listener.onDisconnect();
        }
    }

    /**
     * A screen-cast stream is reported with onMediaStatus(true, false), and its d0.a handler
     * reports (false, false) when its a fires. The second argument is false for remote screen
     * casts and true for local shares.
     */
    @Override
    public void c(t publication) {
        LogUtils.info("CMServer-UlinkP2PConnection", "onStreamAdded: " + JsonUtils.toJson(publication));
        if (listener != null) {
            if (ScreenCastDetector.isScreenCast(publication)) {
                listener.onMediaStatus(true, false);
                publication.p(new d0.a() {
                    @Override
                    public void a() {
                        listener.onMediaStatus(false, false);
                    }

                    @Override
                    public void d() {
                    }
                });
            }
            listener.onStreamReceived(publication);
        }
        // Example: on the out side (useInChannel false) with nothing published yet, the first
        // camera stream from the peer calls unpublish(null). A later stream sees publishing true
        // and does nothing.
        if (!publishing && !useInChannel && !ScreenCastDetector.isScreenCast(publication)) {
            LogUtils.info("CMServer-UlinkP2PConnection", "\u6536\u5230\u5bf9\u65b9\u6d41\uff0c\u5f00\u59cb\u63a8\u6d41");
            unpublish(null);
        }
    }

    /**
     * A null callback is allowed, which is how c calls it. If activeClient returns null, the
     * callback is never invoked. On failure, errorInfo's a and b fields are copied into a
     * UlinkError.
     */
    @Override
    public void unpublish(final ResultCallback<Void> callback) {
        publishing = true;
        P2PClient client = activeClient();
        if (client != null) {
            client.P(roomId, localStream, new q<s>() {
                @Override
                public void onSuccess(s result) {
                    LogUtils.info("CMServer-UlinkP2PConnection", "\u63a8\u6d41\u6210\u529f");
                    publication = result;
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void a(z errorInfo) {
                    LogUtils.error("CMServer-UlinkP2PConnection", "\u63a8\u6d41\u5931\u8d25\uff1a" + errorInfo.b);
                    if (callback != null) {
                        callback.onFailure(new UlinkError(errorInfo.a, errorInfo.b));
                    }
                }
            });
        }
    }

    /**
     * callback must be non-null. Capture size is 720 by 1280, and the stream is built from the
     * screen capturer alone.
     */
    @Override
    public void startScreenShare(Intent data, final ResultCallback<Void> callback) {
        if (screenSharing) {
            LogUtils.error("CMServer-UlinkP2PConnection", "\u91cd\u590d\u5171\u4eab");
            return;
        }
        screenSharing = true;
        screenCapturer = new OwtScreenCapturerAndroid(data, 720, 1280);
        w mediaStream = new w(screenCapturer);
        slideClient.P(roomId, mediaStream, new q<s>() {
            @Override
            public void onSuccess(s result) {
                screenSharing = true;
                screenPublication = result;
                // When this handler's a fires, the flag is cleared and onMediaStatus(false, true)
                // is reported, so a new share can start.
                screenPublication.b(new s.a() {
                    @Override
                    public void a() {
                        screenSharing = false;
                        listener.onMediaStatus(false, true);
                    }
                });

                callback.onSuccess(null);
                listener.onMediaStatus(true, true);
            }

            @Override
            public void a(z errorInfo) {
                LogUtils.error("CMServer-UlinkP2PConnection", "publish screen\u5931\u8d25\uff1a" + errorInfo.b);
                // The flag is reset and capture stopped, so a later retry passes the duplicate
                // guard.
                screenSharing = false;
                if (screenCapturer != null) {
                    screenCapturer.stopCapture();
                }
                callback.onFailure(new UlinkError(errorInfo.a, errorInfo.b));
            }
        });
    }


    /**
     * Only the exact strings sent by setTrackMuted change state: "videoOn" becomes onMuted(false)
     * and "videoOff" becomes onMuted(true). Any other message is only logged.
     */
    @Override
    public void f(String from, String message) {
        LogUtils.info("CMServer-UlinkP2PConnection", "PeerConnection onDataReceived >>> from: " + from + ", message: " + message);
        if ("videoOn".equals(message)) {
            listener.onMuted(false);
        } else if ("videoOff".equals(message)) {
            listener.onMuted(true);
        }
    }

    @Override
    public void sendMessage(String to, String message, ResultCallback<Void> callback) {

    }

    /**
     * 设置tracks静音状态
     *
     * @param trackKind MediaConstraints.TrackKind
     * @param muted     true：静音，false：打开音轨
     */
    @Override
    public void setTrackMuted(MediaConstraints.TrackKind trackKind, boolean muted, ResultCallback<Void> callback) {
        // callback must be non-null. Without a local stream, neither the track nor the flags
        // change.
        if (localStream != null) {
            if (trackKind == MediaConstraints.TrackKind.AUDIO) {
                if (muted) {
                    localStream.d();
                } else {
                    localStream.f();
                }
            } else if (trackKind == MediaConstraints.TrackKind.VIDEO) {
                if (muted) {
                    localStream.e();
                    // Only video changes are signalled to the peer, through the active client's R,
                    // where the peer's f turns them into onMuted. Audio changes are not sent.
                    activeClient().R(roomId, "videoOff", null);
                } else {
                    localStream.g();
                    activeClient().R(roomId, "videoOn", null);
                }
            }
            // Any other track kind leaves both flags as they are but still reports success.
            if (trackKind == MediaConstraints.TrackKind.AUDIO) {
                audioEnabled = !muted;
            } else if (trackKind == MediaConstraints.TrackKind.VIDEO) {
                videoEnabled = !muted;
            }
            callback.onSuccess(null);
        } else {
            callback.onFailure(new UlinkError("local stream is NULL"));
        }
    }

    @Override
    public boolean isPublishing() {
        return videoEnabled;
    }

    /**
     * Of all the parameters, only usePrivate is kept. It must be set before publishing so that
     * activeClient picks the intended client.
     */
    @Override
    public void joinRoom(String newToken, String room, String clientId, String role, String host, String userName, String ticket, boolean usePrivate) {
        this.useInChannel = usePrivate;
    }

    /**
     * Only screen sharing is stopped here; the camera and the main publication are left to
     * release.
     */
    @Override
    public void leaveRoom() {

        if (screenCapturer != null) {
            screenCapturer.stopCapture();
            LogUtils.info("CMServer-UlinkP2PConnection", "\u505c\u6b62screenCapturer");
        }

        if (screenPublication != null) {
            screenPublication.d();
            LogUtils.info("CMServer-UlinkP2PConnection", "\u505c\u6b62mScreenPublication");
        }

    }


    /**
     * The flags are stored before the permission result arrives. Example: videoEnabled false asks
     * for RECORD_AUDIO only, and on grant builds localStream with a null camera capturer.
     */
    @Override
    public void startMedia(boolean audioEnabled, boolean videoEnabled, FastPermissions permissions, ResultCallback<Void> callback) {
        this.audioEnabled = audioEnabled;
        this.videoEnabled = videoEnabled;

        // 应用权限
        String[] permission = videoEnabled ? new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO} :
                new String[]{Manifest.permission.RECORD_AUDIO};
        permissions.setPermissions(permission)
                .setRationale("\u4e3a\u4e86\u91c7\u96c6\u58f0\u97f3\u548c\u56fe\u50cf\u7528\u4e8e\u97f3\u89c6\u9891\u901a\u8bdd\uff0c\u6211\u4eec\u5c06\u4f7f\u7528\u60a8\u7684\u9ea6\u514b\u98ce\u548c\u6444\u50cf\u5934\u6743\u9650")
                .setCallback(new FastPermissions.PermissionCallback() {
                    @Override
                    public void onResult(int requestCode, boolean isAllGranted, Map<String, Boolean> mPermissionResult) {
                        //权限请求结果, 是否全部授权成功
                        if (!isAllGranted) {
                            // On denial the callback is never called; the listener gets error code
                            // 0 and stop tears down all three clients.
                            listener.onError(0, "\u6743\u9650\u88ab\u62d2\u7edd\uff0c\u65e0\u6cd5\u4f7f\u7528\u8be5\u529f\u80fd");
                            stop();
                            return;
                        }

                        // This reads the method parameter, not the field, so a setTrackMuted call
                        // made while permission is pending does not change this choice.
                        if (videoEnabled) {
                            // Requests 720 by 1280 at 15, matching the size used for the screen
                            // capturer.
                            cameraCapturer = CameraCapturer.create(720, 1280, 15, false, true);
                        } else {
                            cameraCapturer = null;
                        }

                        localStream = new w(cameraCapturer, new x());
                        listener.onConnected2();
                        callback.onSuccess(null);
                    }
                })
                .request(0);
    }

    @Override
    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    @Override
    public void stopMedia() {

        if (cameraCapturer != null) {
            cameraCapturer.stopCapture();
            cameraCapturer.startCapture(720, 1280, 15);
        }

    }

    @Override
    public void onFirstFrameAvailable() {

    }

    @Override
    public void onCameraClosed() {
        LogUtils.error("CMServer-UlinkP2PConnection", "onCameraClosed");
    }

    /**
     * Disconnect, error and freeze events all report code 501 with different messages; a close
     * event is only logged.
     */
    @Override
    public void onCameraDisconnected() {
        LogUtils.error("CMServer-UlinkP2PConnection", "onCameraDisconnected");
        listener.onError(501, "\u6444\u50cf\u5934\u65ad\u5f00");
    }

    @Override
    public void onCameraError(String s) {
        LogUtils.error("CMServer-UlinkP2PConnection", "onCameraError: " + s);
        listener.onError(501, "\u6444\u50cf\u5934\u53d1\u751f\u9519\u8bef");
    }

    @Override
    public void onCameraFreezed(String s) {
        LogUtils.error("CMServer-UlinkP2PConnection", "onCameraFreezed: " + s);
        listener.onError(501, "\u6444\u50cf\u5934\u88ab\u51bb\u7ed3");
    }

    @Override
    public void onCameraOpening(String s) {
    }

    @Override
    public List<Stream> getStreams() {
        return null;
    }

    @Override
    public w getLocalStream() {
        return localStream;
    }

    /**
     * The fields are not set to null, so a second call repeats every step on the same objects.
     */
    @Override
    public void release() {

        if (cameraCapturer != null) {
            LogUtils.info("CMServer-UlinkP2PConnection", "\u91ca\u653ecameraCapturer");
            cameraCapturer.dispose();
        }

        if (screenCapturer != null) {
            LogUtils.info("CMServer-UlinkP2PConnection", "\u91ca\u653escreenCapturer");
            screenCapturer.stopCapture();
        }

        if (publication != null) {
            LogUtils.info("CMServer-UlinkP2PConnection", "\u91ca\u653emPublication");
            publication.d();
        }

        if (screenPublication != null) {
            LogUtils.info("CMServer-UlinkP2PConnection", "\u91ca\u653emScreenPublication");
            screenPublication.d();
        }
    }

    /**
     * Each client follows the same order: X for the room (only when roomId is set), then x, then
     * Q(this) to drop this object.
     */
    @Override
    public void stop() {
        if (inClient != null) {
            if (roomId != null) {
                inClient.X(roomId);
            }
            inClient.x();
            inClient.Q(this);
        }

        if (outClient != null) {
            if (roomId != null) {
                outClient.X(roomId);
            }
            outClient.x();
            outClient.Q(this);
        }

        if (slideClient != null) {
            if (roomId != null) {
                slideClient.X(roomId);
            }
            slideClient.x();
            slideClient.Q(this);
        }

        this.release();
    }

    @Override
    public void switchCamera() {
        if (cameraCapturer != null) {
            cameraCapturer.switchCamera();
        }
    }

    /**
     * The clients exist from construction, so the null checks only matter after fields change
     * elsewhere. Each client receives the room through o.
     */
    public void setRoomId(String roomId) {
        this.roomId = roomId;

        if (inClient != null) {
            inClient.o(roomId);
        }
        if (outClient != null) {
            outClient.o(roomId);
        }
        if (slideClient != null) {
            slideClient.o(roomId);
        }
    }

}
