/*
 * Runs one conference session from a single shared instance. Setters store the server address,
 * auth, renderers, devices and listener, and createConferenceClient builds the client. joinRoom
 * gets a token over HTTP and connects through TokenCallback and ConnectCallback. publishLocal and
 * startScreenShare then publish camera and screen streams, the enable methods toggle tracks, and
 * REST calls patch stream views or post BFCP floor events. Client and camera events update
 * conferenceInfo and the shared participants list, and reach the UI listener through
 * invokeListener on the activity's UI thread.
 */
package app.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import api.model.MediaOptions;
import api.model.ParticipantInfo;

import app.CallManager;
import app.callback.ResultCallback;
import app.screen.ScreenCastDetector;

import media.capture.CameraCapturer;
import capture.camera.HdCameraCapturer;

import cm.model.call.CallEvent;
import cm.model.call.Dtmf;

import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.SimpleCallback;
import com.mideto.base.http.handler.HttpRequestHandler;
import com.mideto.base.http.parser.JsonParser;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.LogUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EmptyVideoCapturer;
import org.webrtc.OwtScreenCapturerAndroid;
import org.webrtc.PeerConnection;
import org.webrtc.SurfaceViewRenderer;

import owt.base.MediaCodecs.VideoCodec;
import owt.base.MediaConstraints.TrackKind;
import owt.base.Stream;
import owt.base.d0;
import owt.base.e0;
import owt.base.f0;
import owt.base.g0;
import owt.base.q;
import owt.base.w;
import owt.base.x;
import owt.base.z;
import owt.conference.ConferenceClient;
import owt.conference.a1;
import owt.conference.d1;
import owt.conference.e1;
import owt.conference.g1;
import owt.conference.i1;
import owt.conference.l1;
import owt.conference.z0;

import app.listener.ConferenceUiListener;
import app.listener.PageLoadListener;

import video.base.render.core.R;

/**
 * 处理具体的会场业务
 */
public class SipConferenceConnection
    implements ConferenceClient.a, l1.a,
    CameraVideoCapturer.CameraEventsHandler {

  static final String TAG = "SipConferenceConnection";
  private static SipConferenceConnection instance;

  /**
   * Five-thread pool used by releaseAsync and startScreenShare, so screen teardown and screen
   * publishing run off the caller's thread.
   */
  private final ExecutorService executor = Executors.newFixedThreadPool(5);
  String url;
  private String authToken;
  private String authKey;
  private String defaultSize = "0x0";
  private List<PeerConnection.IceServer> iceServers;

  /**
   * Result of the last successful publishLocal; setVideoEnabled and setAudioEnabled do nothing
   * while it is null, and sendStreamUpdate reports an error.
   */
  private e1 publication;
  /**
   * Set when a screen publish succeeds and cleared by stopPublishing, which also sends the BFCP
   * stop event for it.
   */
  private e1 screenPublication;
  private l1 mixSubscription;
  private l1 screenSubscription;
  /**
   * Held weakly so the connection does not keep the activity alive; invokeListener and
   * stopPublishing drop their calls once it is gone.
   */
  private WeakReference<Activity> activity;
  private ConferenceUiListener listener;

  private e0 localCapturer;
  private e0 screenCapturer;

  /**
   * Streams currently shown; attachVideo assigns them by type, and switchVideoViews and
   * restoreRenderers read them back to rearrange the renderers.
   */
  private w localStream;
  private w screenStream;
  private i1 remoteStream;
  private i1 remoteScreenStream;

  /**
   * Set by ConnectCallback after a successful join; screen sharing, stream updates, BFCP requests
   * and the mute handlers all read it, so they depend on a finished join.
   */
  a1 conferenceInfo;
  private SurfaceViewRenderer localRenderer;
  private SurfaceViewRenderer remoteRenderer;

  /**
   * Layout toggle for switchVideoViews: while false, the next call puts the remote picture on
   * localRenderer; every call flips it.
   */
  private boolean switchSmallAndFull;
  /**
   * Screen-capture intent stored by startScreenShare and passed to the capturer built for the
   * "Android-Projection" device key.
   */
  private Intent intent;

  /**
   * Device keys are matched by createCapturer; these defaults select the camera branch and the
   * second-device branch.
   */
  private String cameraDevice = "/dev/video0";
  private String screenDevice = "/dev/video1";
  private String cameraResolution = "1280x720";
  private String screenResolution = "1280x720";

  /**
   * Chooses how a screen publish is announced: true patches the stream's video view, false posts a
   * BFCP start event; publishScreen also passes its negation to createCapturer.
   */
  private boolean videoEnabled = false;
  /**
   * Join parameters saved by joinRoom and read later by createToken to build the token request
   * body.
   */
  private String localName;
  private String localUri;
  private String sipNumber;
  private String roomName;
  private String dtmf;
  private String callId;
  private String cmServer;
  private String cmUserId;
  /**
   * Taken from the "to" field of a relatedCall message; k() reports any later stream whose q()
   * equals it.
   */
  private String sipCallId;

  /**
   * true: 按房间名查找房间后入会 false: 直接使用房间id入会
   */
  private boolean directCall;
  private String isp;

  // 负责房间操作
  ConferenceClient conferenceClient;

  /**
   * Shared list: ConnectCallback replaces it on join, F adds to it, the leave observer removes
   * from it and the mute handlers update its flags.
   */
  List<ParticipantInfo> participants = new ArrayList<>();
  /**
   * Pending disconnect timer from scheduleDisconnect; b() cancels it.
   */
  private Timer timer;

  /**
   * Creates the shared instance lazily under the class lock, so concurrent first calls still get
   * one object.
   */
  public static SipConferenceConnection getInstance() {
    synchronized (SipConferenceConnection.class) {
      if (instance == null) {
        instance = new SipConferenceConnection();
      }
      return instance;
    }
  }

  /**
   * Setters only store the value and return this for chaining; each value takes effect the next
   * time a request, capturer or renderer call reads it.
   */
  public SipConferenceConnection setIceServers(List<PeerConnection.IceServer> iceServers) {
    this.iceServers = iceServers;
    return this;
  }

  public SipConferenceConnection setUrl(String url) {
    this.url = url;
    LogUtils.d(TAG, "setUrl: " + url);
    return this;
  }

  public SipConferenceConnection setAuthToken(String authToken) {
    this.authToken = authToken;
    return this;
  }

  public SipConferenceConnection setAuthKey(String authKey) {
    this.authKey = authKey;
    return this;
  }

  public SipConferenceConnection setLocalRenderer(SurfaceViewRenderer localRenderer) {
    this.localRenderer = localRenderer;
    return this;
  }

  public SipConferenceConnection setRemoteRenderer(SurfaceViewRenderer remoteRenderer) {
    this.remoteRenderer = remoteRenderer;
    return this;
  }

  public SipConferenceConnection setListener(ConferenceUiListener listener) {
    this.listener = listener;
    return this;
  }

  /**
   * Must be set before any listener or callback can fire, because invokeListener posts through
   * this activity's UI thread.
   */
  public SipConferenceConnection setActivity(Activity activity) {
    this.activity = new WeakReference<>(activity);
    return this;
  }

  public SipConferenceConnection setCameraResolution(String cameraResolution) {
    this.cameraResolution = cameraResolution;
    return this;
  }

  public SipConferenceConnection setScreenResolution(String screenResolution) {
    this.screenResolution = screenResolution;
    return this;
  }

  public SipConferenceConnection setScreenDevice(String screenDevice) {
    this.screenDevice = screenDevice;
    return this;
  }

  public e1 getPublication() {
    return publication;
  }

  public SurfaceViewRenderer getLocalRenderer() {
    return localRenderer;
  }

  public l1 getMixSubscription() {
    return mixSubscription;
  }

  public l1 getScreenSubscription() {
    return screenSubscription;
  }

  /**
   * A null ICE list becomes an empty one, and the config uses the shared HTTP client's SSL
   * context; this instance is passed to s(). Each call replaces the stored client, which
   * TokenCallback later uses, so call it before joinRoom.
   */
  public ConferenceClient createConferenceClient() {
    if (iceServers == null) {
      iceServers = new ArrayList<>();
    }
    PeerConnection.RTCConfiguration rtcConfiguration = new PeerConnection.RTCConfiguration(iceServers);
    z0 config = z0.a()
        .b(new HttpRequestHandler())
        .d(HttpClient.getInstance().getSslContext())
        .c(rtcConfiguration)
        .a();
    HttpClient.prepare();
    conferenceClient = new ConferenceClient(config);
    conferenceClient.s(this);
    return conferenceClient;
  }

  /**
   * 发起入会请求
   */
  public void joinRoom(
      String localName, String localUri, String sipNumber,
      String roomName, String dtmf, String callId,
      String cmServer, String cmUserId, boolean directCall,
      q<a1> callback) {
    this.localName = localName;
    this.localUri = localUri;
    this.sipNumber = sipNumber;
    this.roomName = roomName;
    this.dtmf = dtmf;
    this.callId = callId;
    this.cmServer = cmServer;
    this.cmUserId = cmUserId;
    this.directCall = directCall;
    // true: the room is looked up by name first, with an empty roomName falling back to localUri,
    // and its "_id" becomes the token's room; false: roomName is sent as the room id unchanged.
    if (directCall) {
      joinRoomByName(TextUtils.isEmpty(roomName) ? localUri : roomName, callback);
    } else {
      createToken(roomName, callback);
    }
  }

  /**
   * GETs the room with Basic auth; an HTTP failure reaches the callback's method a as z(code,
   * error), and a parse failure as z(message).
   */
  private void joinRoomByName(String roomName, q<a1> callback) {
    HttpClient.get()
        .url(url + "/rooms/name:" + roomName)
        .header("Authorization", "Basic " + authToken)
        .rawResult(true)
        .build().enqueue(new SimpleCallback() {
      @Override
      public void onFailure(int code, String error) {
        invokeListener(callback, "a", new z(code, error));
      }

      @Override
      public void onSuccess(String response) {
        try {
          JSONObject joRoom = new JSONObject(response);
          // A response without "_id" yields an empty string, which is still sent as the room.
          createToken(joRoom.optString("_id"), callback);
        } catch (JSONException e) {
          e.printStackTrace();
          invokeListener(callback, "a", new z(e.getMessage()));
        }
      }
    });
  }

  private void createToken(String roomName, q<a1> callback) {
    JSONObject joBody = new JSONObject();
    JSONObject joUser = new JSONObject();
    JSONObject joSipCall = new JSONObject();

    try {
      // Direct calls send the number unchanged; otherwise it is prefixed, e.g. sipNumber "8001"
      // becomes "sipcall:8001".
      joSipCall.put("peerURI", directCall ? sipNumber : "sipcall:".concat(sipNumber));
      // A dtmf of "123" is sent as "123#"; an empty one puts null, which org.json treats as
      // removing the key, so no "dtmf" entry appears.
      joSipCall.put(
          "info",
          new JSONObject()
              .put("localname", localName + ";ulinkType=ANDROID")
              .put("localuri", localUri)
              .put("remotename", "remoteSIP")
              .put("dtmf", TextUtils.isEmpty(dtmf) ? null : dtmf + "#")
              .put("audiocodec", 0));
      // 用户信息
      joUser.put("sipcall", joSipCall);
      joUser.put("callid", callId);
      joUser.put("cm", cmServer);
      joUser.put("cmuid", cmUserId);

      joBody.put("role", "presenter");
      joBody.put("room", roomName);
      // The user object is embedded as a JSON string rather than as a nested object.
      joBody.put("user", joUser.toString());
      joBody.put("preference", new JSONObject().put("isp", isp).put("region", "shanghai"));
    } catch (JSONException e) {
      e.printStackTrace();
    }

    LogUtils.d(TAG, "createToken: " + joBody);
    // TokenCallback handles the reply by connecting the client, which hands the join result to
    // ConnectCallback.
    HttpClient.post()
        .url(url + "/tokens")
        .header("Authorization", "Basic " + authToken)
        .rawResult(true)
        .body(joBody)
        .build().enqueue(new TokenCallback(this, callback));
  }

  /**
   * Unbinds whatever the renderer showed and records the new stream by type: a w becomes
   * localStream, and an i1 becomes remoteScreenStream or remoteStream depending on
   * ScreenCastDetector. It then binds the new stream. A null renderer changes nothing; a null
   * stream only unbinds.
   */
  public void attachVideo(Stream stream, SurfaceViewRenderer renderer) {
    if (renderer != null) {
      detachRenderer(renderer);
      if (stream instanceof w) {
        localStream = (w) stream;
      } else if (stream instanceof i1) {
        if (ScreenCastDetector.isScreenShare(stream)) {
          remoteScreenStream = (i1) stream;
        } else {
          Log.d(TAG, "attachVideo: remoteStream");
          this.remoteStream = (i1) stream;
        }
      }
      bindStreamToRenderer(stream, renderer);
    }
  }

  /**
   * Binds only while stream.k() is true, and stores the stream in the renderer's tag so
   * detachRenderer can unbind it later.
   */
  public void bindStreamToRenderer(Stream stream, SurfaceViewRenderer renderer) {
    if (stream != null && stream.k() && renderer != null) {
      renderer.setTag(R.id.render_stream, stream);
      stream.a(renderer);
    }
  }

  /**
   * Reads the tag written by bindStreamToRenderer and unbinds only while that stream's k() is
   * true; the tag itself stays set.
   */
  public void detachRenderer(SurfaceViewRenderer renderer) {
    if (renderer != null) {
      if (renderer.getTag(R.id.render_stream) instanceof Stream) {
        Stream oldStream = (Stream) renderer.getTag(R.id.render_stream);
        if (oldStream.k()) {
          oldStream.c(renderer);
        }
      }
    }
  }

  /**
   * 发布本地流
   */
  public void publishLocal(
      boolean audioEnabled, boolean videoEnabled,
      q<e1> callback) {
    // The parameter videoEnabled hides the field of the same name; here it only drives renderer
    // visibility and the mute after publishing.
    if (localRenderer != null && videoEnabled) {
      localRenderer.setVisibility(View.VISIBLE);
    }
    f0 videoCodecParameters = new f0(VideoCodec.H264);
    g0 parameters =
        new g0(videoCodecParameters, 512);
    g1 options = g1.a()
        .a(parameters)
        .b();

    // Both tracks are published; kinds the caller disabled are muted with i(kind, null) only after
    // the publish succeeds, and then the caller gets the publication.
    q<e1> wrappedCallback = new q<e1>() {

      @Override
      public void onSuccess(e1 result) {
        SipConferenceConnection.this.publication = result;
        if (!audioEnabled) {
          result.i(TrackKind.AUDIO, null);
        }
        if (!videoEnabled) {
          result.i(TrackKind.VIDEO, null);
        }
        invokeListener(callback, "onSuccess", result);
      }

      @Override
      public void a(z errorInfo) {
        LogUtils.d(TAG, "publish error: " + errorInfo.b);
        invokeListener(callback, "a", errorInfo);
      }
    };
    // Every call builds a new capturer and stream and shows them locally before t0 publishes them.
    localCapturer = createCapturer(cameraDevice, cameraResolution, false);
    localStream = new w(localCapturer, new x());
    attachVideo(localStream, localRenderer);
    conferenceClient.t0(
        localStream, options, wrappedCallback);
  }

  /**
   * Width and height of a camera resolution setting. Unknown resolutions fall back to 1280x720. For
   * example, "800x600" yields 1280 by 720.
   */
  private static int[] captureSize(String resolution) {
    switch (resolution) {
      case "1920x1080":
        return new int[]{1920, 1080};
      case "640x360":
        return new int[]{640, 360};
      default:
        return new int[]{1280, 720};
    }
  }

  /**
   * Width and height come from captureSize. "/dev/video0" and unknown keys get a CameraCapturer,
   * with different first flags. "/dev/video1" and "/dev/video2" get HdCameraCapturer on one
   * specific Build.MODEL and an EmptyVideoCapturer otherwise. "Android-Projection" uses the intent
   * saved by startScreenShare.
   */
  private e0 createCapturer(
      String device, String resolution,
      boolean useLocalT420) {
    int[] size = captureSize(resolution);
    int width = size[0];
    int height = size[1];
    switch (device) {
      case "/dev/video0":
        return CameraCapturer.create(width, height, 15, false, true);
      case "/dev/video1":
      case "/dev/video2":
        if ("HD Z3".equals(Build.MODEL)) {
          return HdCameraCapturer.create(width, height, 5, true, false);
        }
        return new EmptyVideoCapturer(useLocalT420, 10);
      case "Android-Projection":
        return new OwtScreenCapturerAndroid(intent, width, height);
      default:
        return CameraCapturer.create(width, height, 15, true, true);
    }
  }

  /**
   * 设置本地camera的视频开关
   */
  public void setVideoEnabled(
      boolean mute,
      boolean informRemote,
      q<Void> callback) {
    // The renderer is hidden or shown only after the server call succeeds, via invokeListener so
    // it runs on the UI thread; View.GONE is boxed here and unboxed by the reflective call.
    q<Void> vCallback = new q<Void>() {
      @Override
      public void onSuccess(Void result) {
        invokeListener(localRenderer, "setVisibility", mute ? View.GONE : View.VISIBLE);
        if (callback != null) {
          callback.onSuccess(result);
        }

      }

      @Override
      public void a(z errorInfo) {
        if (callback != null) {
          callback.a(errorInfo);
        }
      }
    };
    // Without a publication nothing happens and the callback is never called.
    if (publication != null) {
      if (mute) {
        publication.i(TrackKind.VIDEO, vCallback);
      } else {
        publication.n(TrackKind.VIDEO, vCallback);
      }
      // Capture stops or restarts right away, without waiting for the server result.
      setCameraCapturing(mute);
    }
  }

  public void releaseAsync(q<Void> callback) {
    executor.execute(() -> {
      stopPublishing(callback);
    });
  }

  /**
   * true stops the capturer and logs any exception; false restarts it at the size captureSize
   * gives for cameraResolution, e.g. "640x360" restarts at 640 by 360.
   */
  private void setCameraCapturing(boolean stop) {
    if (localCapturer != null) {
      if (stop) {
        try {
          localCapturer.stopCapture();
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        int[] size = captureSize(cameraResolution);
        localCapturer.startCapture(size[0], size[1], 15);
      }
    }
  }

  public void switchCamera() {
    // Only CameraCapturer can switch. Any other capturer is left as it is.
    if (localCapturer instanceof CameraCapturer) {
      CameraCapturer cameraCapturer = (CameraCapturer) localCapturer;
      cameraCapturer.switchCamera();
    }
  }

  /**
   * 设置本地麦克风开关
   */
  public void setAudioEnabled(
      boolean mute,
      boolean informRemote,
      q<Void> callback) {

    // Besides muting, the inViews entry is patched: informRemote true sends "removeaudio", false
    // "addaudio", whichever way mute goes.
    if (publication != null) {
      if (mute) {
        publication.i(TrackKind.AUDIO, callback);
      } else {
        publication.n(TrackKind.AUDIO, callback);
      }
      sendStreamUpdate(TrackKind.AUDIO, informRemote, publication.a(), null);
    }
  }

  /**
   * 发布本地分享共享流
   */
  public void startScreenShare(Intent intent, q<e1> callback) {
    if (intent == null) {
      invokeListener(callback, "a", new z("Intent is NULL"));
      return;
    }
    this.intent = intent;
    // Needs conferenceInfo from a finished join; any screen-share stream already in the room
    // blocks a new share.
    List<i1> streams = conferenceInfo.b();
    if (hasScreenSharing(streams)) {
      invokeListener(callback, "a", new z("其他用户正在共享"));
      return;
    }
    f0 videoCodecParameters = new f0(VideoCodec.H264);
    g0 parameters =
        new g0(videoCodecParameters, 1500);
    g1 options = g1.a()
        .a(parameters)
        .b();
    // On failure the partial screen capture is torn down through releaseAsync before the caller is
    // told of the error.
    q<e1> wrappedCallback =
        new q<e1>() {
          @Override
          public void a(z errorInfo) {
            releaseAsync(null);
            invokeListener(callback, "a", errorInfo);
          }

          @Override
          public void onSuccess(e1 result) {
            screenPublication = result;
            // With the field at its default false, the share is announced by a BFCP start event;
            // true patches the new stream's video view instead.
            if (videoEnabled) {
              sendStreamUpdate(TrackKind.VIDEO, false, result.a(), null);
            } else {
              updateBfcpStream(true, result.a());
            }
            invokeListener(callback, "onSuccess", result);
          }
        };

    // startScreenShare returns before the screen capturer is even created.
    executor.execute(() -> {
      publishScreen(options, wrappedCallback);
    });
  }

  /**
   * Only a stream whose q() equals conferenceInfo.d().a is reported as the user's own; its
   * observer maps a() to "ended" and d() to "updated".
   */
  private void handleMyStreamAdded(i1 remoteStream) {
    if (conferenceInfo.d() != null
        && remoteStream.q().equals(
        conferenceInfo.d().a)) {
      invokeListener(listener, "onMyStreamAdded", remoteStream);
      remoteStream.p(new d0.a() {
        @Override
        public void a() {
          // 结束远端流
          invokeListener(listener, "onMyStreamStatus", "ended");
        }

        @Override
        public void d() {
          // 更新远端流
          invokeListener(listener, "onMyStreamStatus", "updated");
        }
      });
    }
  }

  /**
   * Each call swaps which renderer shows which picture. Without a screen subscription, the first
   * call puts remoteStream on localRenderer and localStream on remoteRenderer, and the next call
   * reverses that. With one, the remote screen and remote camera streams swap instead. Null
   * streams are only logged, so a renderer can end up emptied.
   */
  public void switchVideoViews() {
    boolean isScreenSharing = screenSubscription != null;
    LogUtils.d(TAG,
        "screenSharing:" + isScreenSharing + ", switchSmallAndFull=" + switchSmallAndFull);
    if (localStream == null) {
      LogUtils.e(TAG, "localStream is null");
    }
    if (remoteStream == null) {
      LogUtils.e(TAG, "remoteStream is null");
    }
    if (remoteScreenStream == null) {
      LogUtils.e(TAG, "remoteScreenStream is null");
    }

    if (switchSmallAndFull) {
      // 远端大画面
      attachVideo(isScreenSharing ? remoteStream : localStream, localRenderer);
      attachVideo(
          isScreenSharing ? remoteScreenStream : remoteStream,
          remoteRenderer);
    } else {
      // 近端大画面
      attachVideo(
          isScreenSharing ? remoteScreenStream : remoteStream,
          localRenderer);
      attachVideo(isScreenSharing ? remoteStream : localStream, remoteRenderer);
    }
    switchSmallAndFull = !switchSmallAndFull;
  }

  /**
   * PATCHes an op array on /info/inViews to the stream, e.g. AUDIO with informMedia false sends
   * [{"op":"addaudio","path":"/info/inViews","value":"common"}]. "av" sends both ops, and any
   * other kind sends an empty array. Errors go only to the PageLoadListener parameter, which hides
   * the listener field.
   */
  public void sendStreamUpdate(
      TrackKind type, boolean informMedia,
      String streamId, PageLoadListener listener) {
    JSONArray body = new JSONArray();
    JSONObject joAudio = new JSONObject();
    JSONObject joVideo = new JSONObject();
    try {
      String inAudio = informMedia ? "removeaudio" : "addaudio";
      String inVideo = informMedia ? "removevideo" : "addvideo";
      joAudio.put("op", inAudio);
      joAudio.put("path", "/info/inViews");
      joAudio.put("value", "common");

      joVideo.put("op", inVideo);
      joVideo.put("path", "/info/inViews");
      joVideo.put("value", "common");
    } catch (JSONException e) {
      return;
    }
    switch (type.kind) {
      case "audio":
        body.put(joAudio);
        break;
      case "video":
        body.put(joVideo);
        break;
      case "av":
        body.put(joAudio);
        body.put(joVideo);
        break;
    }
    // Checked after the body is built; a joined room and a local publication are both required,
    // even when streamId names the screen stream.
    if (conferenceInfo == null || publication == null) {
      if (listener != null) {
        listener.onError(-1, "conferenceInfo or publication is null.");
      }
      return;
    }
    String streamUpdateUrl =
        url
            + "/rooms/"
            + conferenceInfo.c()
            + "/streams/"
            + streamId;
    HttpClient.patch().url(streamUpdateUrl)
        .rawResult(true)
        .body(body)
        .build()
        .enqueue(new SimpleCallback() {
          @Override
          public void onFailure(int code, String error) {
            if (listener != null) {
              listener.onError(code, error);
            }
          }

          @Override
          public void onSuccess(String result) {
          }
        });
  }

  /**
   * Disposes the local capturer, stops the screen capturer, then calls m() on each publication and
   * h() on each subscription that exists; the fields keep their references.
   */
  public void releaseResources() {
    if (localCapturer != null) {
      LogUtils.d(TAG, "释放capturer");
      localCapturer.dispose();
    }
    if (screenCapturer != null) {
      LogUtils.d(TAG, "释放screenCapturer");
      try {
        screenCapturer.stopCapture();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

    if (publication != null) {
      LogUtils.d(TAG, "释放publication");
      publication.m();
    }
    if (screenPublication != null) {
      LogUtils.d(TAG, "释放screenPulication");
      screenPublication.m();
    }

    if (mixSubscription != null) {
      LogUtils.d(TAG, "释放mixSubscription");
      mixSubscription.h();
    }
    if (screenSubscription != null) {
      LogUtils.d(TAG, "释放screenSubscription");
      screenSubscription.h();
    }
  }

  /**
   * An empty list yields false.
   */
  private boolean hasScreenSharing(List<i1> streams) {
    for (i1 stream : streams) {
      if (ScreenCastDetector.isScreenShare(stream)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The capturer's last flag is !videoEnabled, so it is true while the field keeps its default.
   */
  private void publishScreen(
      g1 options, q callback) {
    screenCapturer = createCapturer(screenDevice, screenResolution, !videoEnabled);
    screenStream = new w(screenCapturer);
    conferenceClient.t0(
        screenStream, options, callback);
  }

  /**
   * Posts a sipcalls request with peerURI "event:StartBFCP" or "event:StopBFCP", both inbound
   * media on and both outbound media tied to streamId. The room id comes from conferenceInfo, and
   * failures are only logged.
   */
  private void updateBfcpStream(boolean floor, String streamId) {
    MediaOptions mediaOptions = new MediaOptions();
    mediaOptions.setPeerURI(floor ? "event:StartBFCP" : "event:StopBFCP");
    mediaOptions.getMediaIn().setAudio(true);
    mediaOptions.getMediaIn().setVideo(true);
    mediaOptions.getMediaOut().setAudio(new MediaOptions.Audio(streamId));
    mediaOptions.getMediaOut().setVideo(new MediaOptions.Video(streamId));

    HttpClient.post().url(url + "/rooms/" + conferenceInfo.c() + "/sipcalls")
        .body(mediaOptions)
        .parser(new JsonParser())
        .build().enqueue(new SimpleCallback() {
      @Override
      public void onFailure(int code, String error) {
        LogUtils.e(TAG, "updateBfcpDualStream failed: " + error);
      }

      @Override
      public void onSuccess(String result) {
      }
    });
  }

  /**
   * The BFCP stop is sent before the screen publication is closed, then the stream and the
   * capturer are released. The capturer field stays set if stopCapture is interrupted. The
   * callback runs on the UI thread only while the activity is alive; otherwise it is never called.
   */
  private void stopPublishing(q<Void> callback) {
    if (screenPublication != null) {
      updateBfcpStream(false, screenPublication.a());
      screenPublication.m();
      screenPublication = null;
    }
    if (screenStream != null) {
      screenStream.p();
      screenStream = null;
    }
    if (screenCapturer != null) {
      try {
        screenCapturer.stopCapture();
        screenCapturer = null;
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    if (callback != null && this.activity != null && activity.get() != null) {
      activity.get().runOnUiThread(() -> callback.onSuccess(null));
    }
  }

  /**
   * Every participant whose id equals streamId gets the flag set to !mute, e.g. AUDIO_AND_VIDEO
   * with mute true sets both audio and video off.
   */
  private void updateTrackState(String streamId, TrackKind mediaKind, boolean mute) {
    for (ParticipantInfo pi : participants) {
      if (pi.getId().equals(streamId)) {
        switch (mediaKind) {
          case AUDIO:
            pi.setAudio(!mute);
            break;
          case VIDEO:
            pi.setVideo(!mute);
            break;
          case AUDIO_AND_VIDEO:
            pi.setAudio(!mute);
            pi.setVideo(!mute);
            break;
        }
      }
    }
  }

  @Override
  public void a() {
  }

  /**
   * A participant whose b equals "monitor" is neither observed, added nor reported.
   */
  @Override
  public void F(d1 conferenceParticipant) {
    LogUtils.d(TAG, "onParticipantJoined: " + conferenceParticipant.a);
    ParticipantInfo pi = ParticipantInfo.wrapParticipant(conferenceParticipant);
    // monitor 不通知界面
    if (!"monitor".equals(conferenceParticipant.b)) {
      // participant joined.
      observeParticipant(conferenceParticipant);
      participants.add(pi);
      invokeListener(listener, "onParticipantJoined", pi);
    }
  }

  /**
   * On its a() callback the observer passes itself to c(), removes the participant from the list
   * by id, and reports the leave.
   */
  final void observeParticipant(final d1 participant) {
    if (participant != null) {
      participant.a(new d1.a() {
        @Override
        public void a() {
          participant.c(this);
          ParticipantInfo pi = ParticipantInfo.wrapParticipant(participant);
          removeParticipant(pi);
          invokeListener(listener, "onParticipantLeaved", pi);
        }
      });
    }
  }

  /**
   * Only the first entry with the same id is removed.
   */
  private void removeParticipant(ParticipantInfo pi) {
    for (int i = 0; i < participants.size(); i++) {
      ParticipantInfo temp = participants.get(i);
      if (temp.getId().equals(pi.getId())) {
        participants.remove(i);
        break;
      }
    }
  }

  /**
   * For each stream, the first participant whose id equals stream.q() gets audio from stream.j and
   * video from stream.k. For example, j "active" and k "inactive" give audio on and video off.
   * Participants with no matching stream keep their flags.
   */
  final void syncParticipantStatus(List<i1> streams,
      List<ParticipantInfo> pis) {
    for (int i = 0; i < streams.size(); i++) {
      i1 stream = streams.get(i);
      for (int j = 0; j < pis.size(); j++) {
        ParticipantInfo pi = pis.get(j);
        if (stream.q().equals(pi.getId())) {
          pi.setAudio("active".equals(stream.j));
          pi.setVideo("active".equals(stream.k));
          break;
        }
      }
    }
  }

  /**
   * Streams are matched by l() against the event id, but participant flags and the listener use
   * that stream's q(). Events before the join or for unknown ids are ignored.
   */
  @Override
  public void I(String id, TrackKind kind) {
    LogUtils.d(TAG, "onMute: id=" + id + ", kind=" + kind.kind);
    if (conferenceInfo == null) {
      return;
    }
    List<i1> streams = conferenceInfo.b();
    for (i1 stream : streams) {
      if (stream.l().equals(id)) {
        updateTrackState(stream.q(), kind, true);
        invokeListener(listener, "onParticipantMute", stream.q(), kind);
        break;
      }
    }
  }

  /**
   * Same lookup as I, with mute false and the unmute listener method.
   */
  @Override
  public void C(String id, TrackKind kind) {
    LogUtils.d(TAG, "onUnmute: id=" + id + ", kind=" + kind.kind);
    if (conferenceInfo == null) {
      return;
    }
    List<i1> streams = conferenceInfo.b();
    for (i1 stream : streams) {
      LogUtils.d(TAG, "onUnmute: stream id=" + stream.l());
      if (stream.l().equals(id)) {
        updateTrackState(stream.q(), kind, false);
        invokeListener(listener, "onParticipantUnMute", stream.q(), kind);
        break;
      }
    }
  }

  /**
   * The raw message always reaches the listener first; afterwards only valid JSON with event
   * "relatedCall" is acted on.
   */
  @Override
  public void a0(String message, String peerName, String peerId) {
    invokeListener(listener, "onMessageReceived", message, peerName, peerId);
    JSONObject eventObj;
    try {
      eventObj = new JSONObject(message);
    } catch (JSONException e) {
      e.printStackTrace();
      return;
    }
    String eventName = eventObj.optString("event");
    switch (eventName) {
      case "relatedCall":
        JSONObject jo = eventObj.optJSONObject("info");
        handleRelatedCall(jo);
        break;
    }
  }

  /**
   * Reads fresh info from the client with B() rather than conferenceInfo. When "from" equals its
   * d().a, "to" becomes sipCallId and every existing stream with that q() is reported; k() reports
   * later arrivals.
   */
  private void handleRelatedCall(JSONObject jo) {
    if (jo != null) {
      a1 infoResult = conferenceClient.B();
      String fromId = jo.optString("from");
      if (TextUtils.equals(fromId, infoResult.d().a)) {
        sipCallId = jo.optString("to");
        LogUtils.d(TAG, "handleRelateCall, sipCallId=" + sipCallId);
        List<i1> streams = infoResult.b();
        for (i1 stream : streams) {
          if (stream.q().equals(sipCallId)) {
            invokeListener(listener, "onStreamAdded", stream);
          }
        }
      }
    }
  }

  /**
   * Two independent steps: a stream matching sipCallId is reported as added, and then every stream
   * goes either to screen-share handling or to own-stream handling.
   */
  @Override
  public void k(i1 remoteStream) {
    if (remoteStream.q().equals(sipCallId)) {
      invokeListener(listener, "onStreamAdded", remoteStream);
    }
    if (ScreenCastDetector.isScreenShare(remoteStream)) {
      startScreenSharing(remoteStream);
    } else {
      handleMyStreamAdded(remoteStream);
    }
  }

  /**
   * Reports sharing true at once. When a() later fires, the screen subscription is cleared, the
   * renderers return to localStream and the non-screen remoteStream field, and sharing false is
   * reported.
   */
  private void startScreenSharing(i1 remoteStream) {
    remoteStream.p(new d0.a() {
      @Override
      public void a() {
        screenSubscription = null;
        restoreRenderers(localStream, SipConferenceConnection.this.remoteStream);
        invokeListener(listener, "onScreenSharing", remoteStream.q(), false);
      }

      @Override
      public void d() {
      }
    });
    invokeListener(listener, "onScreenSharing", remoteStream.q(), true);
  }

  /**
   * 主动离开会议
   */
  public void leaveRoom() {
    if (conferenceClient != null) {
      conferenceClient.p0();
    }
    // The listener gets onRoomDisconnected from the timer 3000 ms later unless b() runs first and
    // cancels it.
    scheduleDisconnect();
  }

  /**
   * 与服务器断开连接
   */
  @Override
  public void b() {
    LogUtils.e(TAG, "onServerDisconnected");
    // Cancels the timer leaveRoom set, so this notification takes the place of the timer's.
    Timer pending = timer;
    if (pending != null) {
      pending.cancel();
    }
    invokeListener(listener, "onRoomDisconnected");
  }

  @Override
  public void u() {
    LogUtils.d(TAG, "onServerReconnected");
    invokeListener(listener, "onRoomReconnected");
  }

  /**
   * Each call cancels the previous timer, so only the latest leaveRoom notifies; the task clears
   * the field only while it still holds its own timer, so a newer timer is not lost.
   */
  private synchronized void scheduleDisconnect() {
    if (timer != null) {
      timer.cancel();
    }
    final Timer newTimer = new Timer();
    timer = newTimer;
    newTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        invokeListener(listener, "onRoomDisconnected");
        newTimer.cancel();
        synchronized (SipConferenceConnection.this) {
          if (timer == newTimer) {
            timer = null;
          }
        }
      }
    }, 3000L);
  }

  /**
   * Camera error, disconnect and freeze all map to the same onCameraDead call, while closing is
   * only logged.
   */
  @Override
  public void onCameraError(String error) {
    LogUtils.e(TAG, "onCameraError: " + error);
    invokeListener(listener, "onCameraDead");
  }

  @Override
  public void onCameraDisconnected() {
    LogUtils.e(TAG, "onCameraDisconnected");
    invokeListener(listener, "onCameraDead");
  }

  @Override
  public void onCameraFreezed(String error) {
    LogUtils.e(TAG, "onCameraFreezed: " + error);
    invokeListener(listener, "onCameraDead");
  }

  @Override
  public void onCameraOpening(String cameraName) {
  }

  @Override
  public void onFirstFrameAvailable() {
  }

  @Override
  public void onCameraClosed() {
    LogUtils.e(TAG, "onCameraClosed");
  }

  /**
   * onMethod反射，支持跨线程调用
   */
  final void invokeListener(Object object, final String methodName, final Object... params) {
    // Calls are dropped silently before setActivity or after the activity is collected;
    // runOnUiThread runs the call at once on the UI thread and queues it from other threads.
    if (object != null && this.activity != null && activity.get() != null) {
      activity.get().runOnUiThread(() -> {
        final Method[] methods = object.getClass().getMethods();
        Method method;
        // The first public method with a matching name is used, whatever its parameter types. If
        // it throws, the next method with that name is tried. Listeners are often anonymous
        // classes: ART lets their public methods be called, the JVM only once made accessible.
        for (Method method1 : methods)
          if (method1.getName().equals(methodName)) {
            method = method1;
            try {
              method.setAccessible(true);
              method.invoke(object, params);
              return;
            } catch (IllegalAccessException e) {
              e.printStackTrace();
            } catch (InvocationTargetException e) {
              e.printStackTrace();
            }
          }
      });
    }
  }

  /**
   * Only the first screen-share stream starts screen handling.
   */
  final void checkScreenStreams(List<i1> list) {
    for (i1 stream : list) {
      if (ScreenCastDetector.isScreenShare(stream)) {
        startScreenSharing(stream);
        break;
      }
    }
  }

  /**
   * Used when a remote share ends; attachVideo also rewrites the stream fields from the streams
   * passed in.
   */
  public void restoreRenderers(Stream localStream, Stream remoteStream) {
    Log.d(TAG, "onScreenSharingStop: ");
    attachVideo(localStream, localRenderer);
    attachVideo(remoteStream, remoteRenderer);
  }

  /**
   * Sends DTMF as a "call-event" JSON message through the call manager's peer-to-peer channel to
   * "system", not through the conference client; no "#" is appended here.
   */
  public void sendDtmf(String dtmf, String callId, ResultCallback<Void> callback) {
    CallEvent<Dtmf> event = new CallEvent<>();
    event.setEvent("call-event");
    Dtmf data = new Dtmf(callId, dtmf);
    event.setData(data);
    String json = JsonUtils.toJson(event);
    CallManager.getInstance().getClient().sendP2pMessage(json, "system", callback);
  }

}
