/*
 * Runs one conference session: join resolves the EMCU address and credentials (from JoinInfo
 * directly, or through ConfInfoCallback and EmcuInfoCallback), looks up the room by name, requests
 * a token and hands it to ConferenceClient, whose JoinSuccessCallback fills participants and
 * currentConference. The overridden F, k, a0, b and u methods and the camera events then update
 * participants, confInfo, the VideoViewManager and the ParticipantListener. Publishing, screen
 * sharing, subscribing, renaming, waiting-room moves and track changes use REST calls on emcuUrl
 * with the stored Authorization header, so they assume join has finished. View work is posted to
 * mainHandler, and blocking rename calls run on executor.
 */
package app.conference;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import api.model.JoinInfo;
import api.model.MediaOptions;
import api.model.ParticipantInfo;
import api.model.PublishSettings;
import api.model.Result;
import api.model.Room;
import api.view.RendererView;

import cm.model.UlinkError;

import com.mideto.base.http.HttpClient;
import com.mideto.base.http.adapter.HttpAdapter;
import com.mideto.base.http.callback.BytesCallback;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.callback.SimpleCallback;
import com.mideto.base.http.parser.PlainParser;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.base.http.request.HttpRequest;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.LogUtils;

import app.callback.ResultCallback;
import app.listener.ParticipantListener;
import app.util.DeviceIdUtil;
import app.util.StreamTypeChecker;

import ecm.model.ConfInfo;
import ecm.model.EmcuInfo;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import media.capture.CameraCapturer;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.OwtScreenCapturerAndroid;
import org.webrtc.PeerConnection;
import org.webrtc.RTCStatsReport;

import owt.base.MediaCodecs;
import owt.base.MediaConstraints;
import owt.base.Stream;
import owt.base.f0;
import owt.base.g0;
import owt.base.q;
import owt.base.r;
import owt.base.w;
import owt.base.x;
import owt.conference.ConferenceClient;
import owt.conference.a1;
import owt.conference.d1;
import owt.conference.e1;
import owt.conference.g1;
import owt.conference.i1;
import owt.conference.k1;
import owt.conference.l1;
import owt.conference.z0;

public abstract class ConferenceRoom
        implements ConferenceController, ConferenceClient.a,
        CameraVideoCapturer.CameraEventsHandler
{
    /**
     * Log tag for this class, also used by JoinSuccessCallback.
     */
    static final String LOG_TAG = "f";
    /**
     * publish, setLocalMirror, isLocalViewShowing, showLocalView2, AddRendererRunnable and
     * TrackEventListener dereference this without a null check, so it must be assigned before they
     * run; releaseResources, a0 and the removal runnables tolerate null.
     */
    protected VideoViewManager viewManager;
    /**
     * Live list shared with callbacks on other threads; the copy-on-write list lets loops iterate
     * while entries are added or removed without ConcurrentModificationException. Entries are
     * mostly found by getId, while updateHost matches getTerminalName against the host mail.
     */
    protected final List<ParticipantInfo> participants;
    protected ConferenceClient conferenceClient;

    /**
     * Set by JoinSuccessCallback and null until then. startScreenShare and subscribeToStream check
     * for null, but sendBfcpCall, updateStreamTracks, removeParticipant, changeParticipantName,
     * the "update participant" message and TrackEventListener read it directly.
     */
    protected a1 currentConference;
    /**
     * Null when the ML Kit probe in the constructor throws; the release paths null-check it, and
     * publish passes it to the w constructor as it is.
     */
    protected MlKitHelper mlKitHelper;
    /**
     * Filled either from JoinInfo (no VMS) or by EmcuInfoCallback; authorization goes into the
     * Authorization header of each request this class sends to emcuUrl, while the VMS requests
     * carry none.
     */
    protected String emcuUrl, authorization;
    protected EmcuInfo emcuInfo;
    /**
     * Empty or null selects the direct join path in join.
     */
    protected String vmsUrl;
    /**
     * Conference snapshot from the VMS path. Each UlinkConfInfo_Change message replaces it after
     * the notify methods have compared against it, and fetchRoomAndRequestToken reads it for the
     * room name, confId and ip.
     */
    protected ConfInfo confInfo;
    protected final Context context;
    /**
     * Bound to the main looper, so view changes can be posted from network and client callback
     * threads.
     */
    protected Handler mainHandler;
    // 当前登录者参会信息
    protected ParticipantInfo selfParticipant;
    /**
     * Set true by the camera disconnect, error and freeze events, and false by
     * onFirstFrameAvailable.
     */
    protected boolean cameraBlocked;
    // 是否已加入会议
    protected boolean joined;
    protected boolean enabled = true;
    /**
     * Chosen by updateHost, which leaves the previous value in place when no participant matches
     * the host mail; isSelfHost reads it.
     */
    protected ParticipantInfo hostParticipant;
    protected ParticipantListener listener;
    /**
     * Filled by SubscribeSuccessCallback with each successful subscription keyed by its stream;
     * releaseResources calls h() on every stored value.
     */
    protected Map<Stream, l1> remoteStreams;
    /**
     * Kept after publish and startScreenShare so u() can publish the same objects again after a
     * reconnect.
     */
    protected w localStream, screenStream;
    protected CameraCapturer localCapturer;
    /**
     * Set from the onSuccess results of t0; m() is called on them when releasing, reconnecting or
     * stopping the share.
     */
    protected e1 localPublication, screenPublication;

    /**
     * Runs changeName work, because patchParticipantName and setStreamLabel call execute(), which
     * blocks, and Android rejects blocking network calls on the main thread; three threads allow
     * up to three renames at once.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * Saved by publish and reused by u() when the camera is published again.
     */
    private g1 localPublishOptions;

    private OwtScreenCapturerAndroid screenCapturer;
    /**
     * True after a screen publish succeeds; cleared on publish failure and when the registered
     * e1.a listener's a() fires. u() republishes the screen only while it is true.
     */
    private boolean screenSharing;
    private g1 screenPublishOptions;

    public ConferenceRoom(Context context, List<PeerConnection.IceServer> iceServerList) {
        this.context = context;
        mainHandler = new Handler(context.getMainLooper());
        participants = new CopyOnWriteArrayList<>();
        remoteStreams = new HashMap<>();
        try {
            // 检查是否引入mlkit
            Class.forName("g.d.b.a.c.a");
            mlKitHelper = new MlKitHelper();
        } catch (Exception e) {
            // 如果加载失败，说明项目中没有引入该类，此时跳过相关逻辑
            mlKitHelper = null;
            LogUtils.warn(LOG_TAG, "未引入mlkit");
        }
        // The client is built at the end of the constructor, so it exists before join, leave or
        // any publish call.
        createConferenceClient(iceServerList);
    }

    /**
     * 修改参会者昵称
     *
     * @param baseUrl 请求emcu地址
     */
    private boolean patchParticipantName(String baseUrl, String roomId, String partyId,
                                         String toChangeName, String user) throws IOException {
        // Builds a one-entry patch array replacing /user. The value is the participant's user
        // JSON, re-serialized as a string with only name changed: renaming
        // {"name":"A","number":"8001"} to B sends the string {"name":"B","number":"8001"}. If the
        // user JSON fails to parse, the array stays empty and the request is still sent.
        JSONArray patchArray = new JSONArray();
        try {
            JSONObject object = new JSONObject();
            object.put("op", "replace");
            object.put("path", "/user");
            JSONObject userObject = new JSONObject(user);
            userObject.put("name", toChangeName);
            object.put("value", userObject.toString());
            patchArray.put(object);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(LOG_TAG, "构造json请求体失败");
        }
        // execute() blocks the calling thread, so this must run off the main thread; changeName
        // arranges that through executor.
        Response response = HttpClient.patch()
                .url(baseUrl + "/rooms/" + roomId + "/participants/" + partyId)
                .tag("changeName")
                .enableLog(true)
                .header("Authorization", authorization)
                .body(patchArray)
                .build()
                .execute();
        // A response without a body counts as failure.
        if (response.body() == null) {
            return false;
        }
        String string = response.body().string();
        LogUtils.debug(LOG_TAG, "message: " + string);
        // True only for a 2xx status whose body parses as JSON; a 2xx status with a non-JSON body
        // returns false.
        return response.isSuccessful() && JsonUtils.isValidJson(string);
    }

    /**
     * 会议信息发生变化
     */
    private void onConfInfoChanged(ConfInfo targetConf) {
        // update host
        updateHost(targetConf);
        // if neccessary, update current speaker
        updateSpeaker(targetConf);
        // notify microphone status changed
        notifyTalkChanged(targetConf);
        // notify recording status changed
        notifyRecordingChanged(targetConf);
        // notify sharing status changed
        notifyShareChanged(targetConf);
    }

    /**
     * Reports only a change of the recording flag relative to the stored confInfo, through
     * onMuteChanged; before any confInfo exists, nothing is reported.
     */
    private void notifyRecordingChanged(ConfInfo targetConf) {
        if (confInfo == null) return;
        if (targetConf.isRecording() != confInfo.isRecording() && listener != null) {
            listener.onMuteChanged(targetConf.isRecording());
        }
    }

    /**
     * Same comparison for isConfTalkEnable, reported through onRecordingChanged.
     */
    private void notifyTalkChanged(ConfInfo targetConf) {
        if (confInfo == null) return;
        if (targetConf.isConfTalkEnable() != confInfo.isConfTalkEnable() && listener != null) {
            listener.onRecordingChanged(targetConf.isConfTalkEnable());
        }
    }

    /**
     * 请求token
     */
    private void requestToken(JSONObject params, SimpleCallback calllback) {
        // POSTs the parameters to emcuUrl/tokens with 30-second connect, read and write timeouts;
        // the raw response text reaches the SimpleCallback, and fetchRoomAndRequestToken treats it
        // as the token.
        HttpRequest request = HttpClient.post()
                .url(emcuUrl + "/tokens")
                .enableLog(true)
                .connectTimeout(30000)
                .readTimeout(30000)
                .writeTimeout(30000)
                .header("Authorization", authorization)
                .body(params);
        request.build().enqueue(calllback);
    }

    /**
     * 获取会议信息
     */
    private void fetchConfInfo(String confNum, HttpCallback<ConfInfo> callback) {
        // The anonymous TypeToken subclass keeps the generic Result<ConfInfo> type at runtime, so
        // the parser can build the wrapper.
        Type pojoType = new com.google.gson.reflect.TypeToken<Result<ConfInfo>>(){}.getType();
        HttpRequest request = HttpClient.get().url(vmsUrl + "/admin/api/v2/conference/" + confNum)
                .responseType(pojoType)
                .parser(new ResultParser<>())
                .enableLog(true);
        // Unwraps Result: a null result becomes error 9001, code 0 passes getData() on, and any
        // other code is reported with the server message.
        request.build().enqueue(new HttpCallback<Result<ConfInfo>>() {
            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void onResult(Result<ConfInfo> result) {
                if (result == null) {
                    callback.onError(9001, "网络响应为空");
                } else if (result.getCode() == 0){
                    callback.onResult(result.getData());
                } else {
                    callback.onError(result.getCode(), result.getMessage());
                }
            }
        });
    }

    /**
     * 加入会议前，先调用该接口获取服务器信息
     */
    final void fetchEmcuInfo(String confId, String isp, HttpCallback<Result<EmcuInfo>> callback) {
        // Sends confId and isp as a JSON body; a JSONException here is rethrown unchecked instead
        // of reaching the callback.
        JSONObject body = new JSONObject();
        try {
            body.put("confId", confId);
            body.put("isp", isp);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        Type pojoType = new com.google.gson.reflect.TypeToken<Result<EmcuInfo>>(){}.getType();

        // The callback receives the Result wrapper itself; EmcuInfoCallback reads getData() from
        // it.
        HttpClient.post().url(vmsUrl + "/admin/api/v2/conference/getEmcuInfoByIsp")
                .body(body)
                .enableLog(true)
                .resultType(pojoType)
                .resultParser(new ResultParser<>())
                .build()
                .enqueue(callback);
    }

    /**
     * 根据会议号请求房间信息，并根据房间信息加入会议
     */
    final void fetchRoomAndRequestToken(JoinInfo joinInfo) {
        // On the VMS path confInfo is set, and its conference number names the room; otherwise the
        // JoinInfo room number does.
        fetchRoomByName(confInfo != null ? confInfo.getConfNum() : joinInfo.getRoomNumber(), new HttpCallback<Room>() {
            @Override
            public void onError(int code, String msg) {
                LogUtils.error(LOG_TAG, "获取room信息失败：" + msg);
                if (listener != null) {
                    listener.onServerEvent(code, msg);
                }
            }

            @Override
            public void onResult(Room o) {
                LogUtils.debug(LOG_TAG, "获取room信息成功，room：" + JsonUtils.toJson(o));
                JSONObject body = new JSONObject();
                JSONObject user = new JSONObject();
                JSONObject preference = new JSONObject();
                try {
                    // Token body: role presenter and the room _id; a preference object with a
                    // fixed region, the password and the isp; and a user object with the caller's
                    // identity, stored in body as a JSON string rather than as a nested object.
                    body.put("role", "presenter");
                    body.put("room", o.get_id());
                    preference.put("region", "shanghai");
                    preference.put("password", joinInfo.getPassword());
                    preference.put("isp", joinInfo.getIsp());
                    user.put("number", joinInfo.getRoomNumber());
                    user.put("name", joinInfo.getUserName());
                    user.put("uuid", joinInfo.getTerminalName());
                    user.put("platform", "ANDROID");
                    user.put("userId", joinInfo.getUserId());
                    user.put("deviceId", DeviceIdUtil.getAndroidId(context));
                    user.put("waiting", joinInfo.isJoinWaitingRoom());

                    // confId and ip are sent only when the VMS path has supplied confInfo.
                    if (confInfo != null) {
                        user.put("confId", confInfo.getId());
                        user.put("ip", confInfo.getRemoteIp());
                    }
                    // Extra entries are written after the standard fields, so an extra key such as
                    // "name" replaces the value set above.
                    Map<String, Object> extra = joinInfo.getExtra();
                    if (extra != null) {
                        for (String key : extra.keySet()) {
                            LogUtils.debug(LOG_TAG, key);
                            user.put(key, extra.get(key));
                        }
                    } else {
                        LogUtils.debug(LOG_TAG, "extra is NULL");
                    }
                    body.put("user", user.toString());
                    body.put("preference", preference);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The token is requested only after the room lookup succeeds, and the response
                // string is passed to joinWithToken unchanged.
                requestToken(body, new SimpleCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        LogUtils.error(LOG_TAG, "创建token失败：" + msg);
                        if (listener != null) {
                            listener.onServerEvent(code, msg);
                        }
                    }

                    @Override
                    public void onResponse(String s) {
                        LogUtils.debug(LOG_TAG, "创建token成功");
                        // 使用token加入指定房间
                        joinWithToken(s);
                    }
                });
            }
        });
    }

    /**
     * 根据房间号，获取room信息，包括房间号、房间名等
     */
    private void fetchRoomByName(String name, HttpCallback<Room> callback) {
        // GETs emcuUrl/rooms/name:<name>; for example, name 8001 gives .../rooms/name:8001. The
        // response is parsed into Room.
        HttpClient.get()
                .url(emcuUrl + "/rooms/name:" + name)
                .header("Authorization", authorization)
                .enableLog(true)
                .responseClass(Room.class)
                .parser(new ResultParser<>())
                .build()
                .enqueue(callback);
    }

    /**
     * 更新会议主持人
     */
    private void updateHost(ConfInfo targetConf) {
        // Compares the host mail with each participant's terminal name, setting the host flag on a
        // match and clearing it otherwise. The listener is called only when a participant turns
        // host; if several match, hostParticipant ends as the last.
        for (ParticipantInfo info : participants) {
            if (TextUtils.equals(targetConf.getHostMail(), info.getTerminalName())) {
                this.hostParticipant = info;
                if (!info.getHost()) {
                    if (listener != null) {
                        listener.onParticipantTracksChanged(info);
                    }
                }
                info.setHost(true);
            } else {
                info.setHost(false);
            }
        }
    }

    /**
     * 创建会议客户端
     */
    private void createConferenceClient(List<PeerConnection.IceServer> iceServerList) {
        // The ICE servers given to the constructor become the RTC configuration; the z0 chain also
        // receives the HTTP adapter and the SSL context of the shared HttpClient instance.
        PeerConnection.RTCConfiguration configuration = new PeerConnection.RTCConfiguration(iceServerList);
        z0 config = z0.a()
                .b(new HttpAdapter())
                .d(HttpClient.getInstance().getSslContext())
                .c(configuration)
                .a();
        conferenceClient = new ConferenceClient(config);
        conferenceClient.s(this);
    }

    /**
     * 使用token加入房间
     */
    private void joinWithToken(String token) {
        // Success and failure of C both arrive in JoinSuccessCallback.
        conferenceClient.C(token, new JoinSuccessCallback(this), null);
    }

    /**
     * 通过消息改名
     */
    private void sendChangeNameEvent(String toChangeId, String name, ResultCallback<Void> callback) {
        // Builds {"event":"changeName","data":{"id":...,"name":...}}, the shape that a0 parses. It
        // is sent with a null receiver id, and its send result is what finally completes
        // changeName's callback.
        JSONObject event = new JSONObject();
        try {
            event.put("event", "changeName");
            event.put("data", new JSONObject().put("id", toChangeId).put("name", name));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendTextMessage(null, event.toString(), callback);
    }

    private void notifyShareChanged(ConfInfo targetConf) {
        // The share stream values are compared with TextUtils.equals, so a change from null to an
        // id, or back, counts; the listener gets the new share stream and its message.
        if (confInfo == null) return;
        if (!TextUtils.equals(targetConf.getShareStream(), confInfo.getShareStream()) && listener != null) {
            listener.onCustomMessage(targetConf.getShareStream(), targetConf.getShareStreamMsg());
        }
    }

    /**
     * 更新发言人
     */
    private void updateSpeaker(ConfInfo targetConf) {
        // The speaker is matched by participant id; the listener hears only about a participant
        // who becomes speaker, and all others have the flag cleared.
        for (ParticipantInfo info : participants) {
            if (TextUtils.equals(targetConf.getSpeaker(), info.getId())) {
                if (!info.getSpeaker()) {
                    if (listener != null) {
                        listener.onParticipantMuted(info);
                    }
                }
                info.setSpeaker(true);
            } else {
                info.setSpeaker(false);
            }
        }
    }

    /**
     * 订阅流
     */
    private void subscribeStream(i1 stream, k1 options,
                                        ResultCallback<Void> callback) {
        // SubscribeSuccessCallback stores the result, posts the view and reports to callback.
        conferenceClient.x0(stream, options, new SubscribeSuccessCallback(this, stream, callback));
    }

    /**
     * BFCP控制
     */
    private void sendBfcpCall(boolean isStartCall, String streamId) {
        // Both media-out entries point at streamId, and the peer URI chooses between the StartBFCP
        // and StopBFCP events. The result is only logged, and currentConference must be set to
        // supply the room id.
        MediaOptions.Audio audioOptions = new MediaOptions.Audio(streamId);
        MediaOptions.Video videoOptions = new MediaOptions.Video(streamId);
        MediaOptions options = new MediaOptions();
        options.setPeerURI(isStartCall ? "event:StartBFCP" : "event:StopBFCP");
        options.getMediaIn().setAudio(true);
        options.getMediaIn().setVideo(true);
        options.getMediaOut().setAudio(audioOptions);
        options.getMediaOut().setVideo(videoOptions);
        HttpClient.post().url(emcuUrl + "/rooms/" + currentConference.c() +
                        "/sipcalls")
                .header("Authorization", authorization)
                .body(options)
                .parser(new PlainParser())
                .build()
                .enqueue(new SimpleCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        LogUtils.error(LOG_TAG, "sipcalls BFCP failed: " + msg);
                    }

                    @Override
                    public void onResponse(String s) {
                        LogUtils.debug(LOG_TAG, "sipcalls BFCP successful");
                    }
                });
    }

    private boolean isSelfHost() {
        // False until a host is found; a0 uses it so that the host's own device ignores the
        // all-mute and all-camera messages.
        return hostParticipant != null && hostParticipant.isSelf();
    }

    /**
     * 更新流标签
     */
    private boolean setStreamLabel(String emcuUrl, String roomId, String mixedStreamId,
                                   String partyStreamId, String label) throws IOException {
        // Same pattern as patchParticipantName, but it PATCHes the mixed stream and asks it to
        // label partyStreamId; with an empty mixedStreamId the URL ends in /streams/. It also
        // blocks the calling thread.
        JSONArray patchArray = new JSONArray();
        try {
            JSONObject object = new JSONObject();
            object.put("op", "setStreamLabel");
            object.put("path", "/info/labels");
            object.put("stream", partyStreamId);
            object.put("value", label);
            patchArray.put(object);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(LOG_TAG, "构造json请求体失败");
        }
        Response response = HttpClient.patch()
                .url(emcuUrl + "/rooms/" + roomId + "/streams/" + mixedStreamId)
                .tag("changeName")
                .enableLog(true)
                .header("Authorization", authorization)
                .body(patchArray)
                .build()
                .execute();
        if (response.body() == null) {
            return false;
        }
        String string = response.body().string();
        LogUtils.debug(LOG_TAG, "message: " + string);
        return response.isSuccessful() && JsonUtils.isValidJson(string);
    }

    /**
     * 修改与会者姓名
     */
    private void changeParticipantName(String toChangeId, String name, ResultCallback<Void> callback) {
        // Runs on an executor thread; callback must not be null, because failures call it
        // directly.
        ParticipantInfo target = null;
        for (ParticipantInfo info : participants) {
            if (TextUtils.equals(toChangeId, info.getId())) {
                target = info;
                break;
            }
        }
        if (target == null) {
            callback.onFailure(new UlinkError("找不到对应的与会者"));
            return;
        }

        // Keeps the last common mixed stream id and the last non-screen stream owned by the
        // participant; either stays empty when there is none.
        String roomId = currentConference.c();
        String mvdMixedStreamId = "";
        String partyStreamId = "";
        for (i1 stream : currentConference.b()) {
            if (StreamTypeChecker.isCommonMixedStream(stream)) {
                mvdMixedStreamId = stream.l();
            } else if (TextUtils.equals(stream.q(), toChangeId) && !StreamTypeChecker.isScreenShareStream(stream)) {
                partyStreamId = stream.l();
            }
        }
        try {
            // Three steps in order: patch the user, relabel the stream, then send the changeName
            // message. The first failure reports "修改名称失败" and stops; success is reported by
            // sendTextMessage's result.
            boolean patchNameRetSuccess = patchParticipantName(emcuUrl, roomId, toChangeId, name, target.getUserJson());
            if (!patchNameRetSuccess) {
                callback.onFailure(new UlinkError("修改名称失败"));
                return;
            }
            boolean setStreamLabelSuccess = setStreamLabel(emcuUrl, roomId, mvdMixedStreamId, partyStreamId, name);
            if (!setStreamLabelSuccess) {
                callback.onFailure(new UlinkError("修改名称失败"));
                return;
            }
            sendChangeNameEvent(toChangeId, name, callback);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(new UlinkError("修改名称失败"));
        }
    }
    /**
     * 有人加入会议
     */
    @Override
    public void F(d1 participant) {
        LogUtils.debug(LOG_TAG, "onParticipantJoined: " + JsonUtils.toJson(participant));
        // to ParticipantInfo
        ParticipantInfo info = ParticipantInfo.wrapParticipant(participant);
        // Participants arriving after join are appended and reported with false, while
        // JoinSuccessCallback passes true for those present at join.
        participants.add(info);
        if (listener != null) {
            listener.onParticipantRoleChanged(info, false);
        }
        // 注册其它与会者离开监听
        participant.a(new d1.a() {
            @Override
            public void a() {
                // Removes the first entry with the leaving participant's id, reports it and breaks
                // right away, so the shifted indexes are never visited.
                for (int i = 0; i < participants.size(); i++) {
                    ParticipantInfo info = participants.get(i);
                    if (TextUtils.equals(info.getId(), participant.a)) {
                        participants.remove(i);
                        if (listener != null) {
                            listener.onParticipantLeft(info);
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Scans stream.h.b.b for the widest entry (keeping its height), stream.h.b.c for the highest
     * frame rate starting from 6, and stream.h.b.d for the highest non-null bitrate. Example:
     * entries 640x360 and 1280x720 with rates 15 and 30 give 1280, 720 and 30; a rate list holding
     * only 5 leaves 6.
     */
    protected k1 buildSubscribeOptions(i1 stream, boolean isSubAudio,boolean isSubVideo) {
        Integer width = 0, height = 0;
        Integer frameRate = 6;
        Double bitrate = 0d;
        for (HashMap<String, Integer> capability : stream.h.b.b) {
            Integer temp_width = capability.get("width");
            Integer temp_height = capability.get("height");
            if (temp_width > width) {
                width = temp_width;
                height = temp_height;
            }
        }
        for (Integer temp_fps : stream.h.b.c) {
            if (temp_fps > frameRate) {
                frameRate = temp_fps;
            }
        }
        for (Double temp_bitrate : stream.h.b.d) {
            if (temp_bitrate != null && temp_bitrate > bitrate) {
                bitrate = temp_bitrate;
            }
        }
        LogUtils.error("getBestOptions ", width + "," + height +"," + frameRate);
        // Codec preference order: H264 then VP8 for video, OPUS then PCMU for audio.
        k1.d_2 videoOptions =
                k1.d_2.f()
                .a(new f0(MediaCodecs.VideoCodec.H264))
                .a(new f0(MediaCodecs.VideoCodec.VP8))
                .b();
        k1.b_2 audioOptions =
                k1.b_2.a()
                .a(new r(MediaCodecs.AudioCodec.OPUS))
                .a(new r(MediaCodecs.AudioCodec.PCMU))
                .b();
        // isSubAudio and isSubVideo are passed to k1.a, ahead of the audio and video options.
        return k1.a(isSubAudio, isSubVideo)
                .b(audioOptions)
                .c(videoOptions)
                .a();
    }

    public void getStats(ResultCallback<RTCStatsReport> callback) {
        // Stats come from the camera publication only; without one, the call fails with 500.
        if (localPublication == null) {
            callback.onFailure(new UlinkError(500, "流不存在"));
            return;
        }
        localPublication.d(new q<RTCStatsReport>() {
            @Override
            public void a(owt.base.z errorInfo) {
                callback.onFailure(new UlinkError(errorInfo.a, errorInfo.b));
            }

            @Override
            public void onSuccess(RTCStatsReport statsReport) {
                callback.onSuccess(statsReport);
            }
        });
    }

    public boolean isLocalViewShowing() {
        return viewManager.getVideoLayout().isLocalViewShow();
    }

    public void publish(PublishSettings settings, ResultCallback<Void> callback) {
        // H264 at the caller's max bitrate, kept in localPublishOptions for u().
        g0 videoParams = new g0(new f0(MediaCodecs.VideoCodec.H264), settings.getMaxBitrate());
        localPublishOptions = g1.a()
                .a(videoParams)
                .b();
        // Without video, no camera capturer is created and the w instance gets a null capturer.
        if (settings.isVideo()) {
            localCapturer = CameraCapturer.create(settings.getWidth(), settings.getHeight(), settings.getFps(), false, true, this);
        } else {
            localCapturer = null;
        }
        localStream = new w(localCapturer, new x(), mlKitHelper);
        conferenceClient.t0(localStream, localPublishOptions, new q<e1>() {
            @Override
            public void onSuccess(e1 stream) {
                localPublication = stream;
                // For each enabled kind, a PATCH adds that track to the common view; for a
                // disabled kind nothing is sent, and the listener receives a muted state instead.
                if (settings.isAudio()) {
                    updateStreamTracks(localPublication.a(), MediaConstraints.TrackKind.AUDIO, false, null);
                } else {
                    // 模拟开麦禁麦
                    if (listener != null) {
                        listener.onTrackStateChanged(MediaConstraints.TrackKind.AUDIO, true);
                    }
                }
                if (settings.isVideo()) {
                    updateStreamTracks(localPublication.a(), MediaConstraints.TrackKind.VIDEO, false, null);
                } else {
                    // 模拟开启关闭摄像头
                    if (listener != null) {
                        listener.onTrackStateChanged(MediaConstraints.TrackKind.VIDEO, true);
                    }
                }
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void a(owt.base.z errorInfo) {
                if (callback != null) {
                    callback.onFailure(new UlinkError(errorInfo.a, errorInfo.b));
                }
            }
        });
        // The local view is added at once on the main thread, before the publish finishes,
        // labelled "我" with muted flags taken from the settings.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                viewManager.addStreamView(localStream, "我", !settings.isAudio(), !settings.isVideo());
            }
        });
    }

    public void startScreenShare(Intent permissionIntent, PublishSettings settings, ResultCallback<Void> callback) {
        // Requires a joined conference; otherwise it fails with code 0.
        if (currentConference == null) {
            LogUtils.error(LOG_TAG, "会议信息为空，共享失败");
            if (callback != null) {
                callback.onFailure(new UlinkError(0, "会议信息为空，共享失败"));
            }
            return;
        }
        // One share at a time: any screen-share stream already in the conference rejects the
        // request.
        for (i1 stream : currentConference.b()) {
            if (StreamTypeChecker.isScreenShareStream(stream)) {
                LogUtils.error(LOG_TAG, "其他人正在共享");
                if (callback != null) {
                    callback.onFailure(new UlinkError(0, "其他人正在共享"));
                }
                return;
            }
        }

        screenCapturer = new OwtScreenCapturerAndroid(permissionIntent, settings.getWidth(), settings.getHeight());
        screenStream = new w(screenCapturer);
        screenPublishOptions = g1.a()
                .a(new g0(new f0(MediaCodecs.VideoCodec.H264), settings.getMaxBitrate()))
                .b();
        conferenceClient.t0(screenStream, screenPublishOptions, new q<e1>() {
            @Override
            public void a(owt.base.z errorInfo) {
                screenSharing = false;
                if (callback != null) {
                    callback.onFailure(new UlinkError(errorInfo.a, errorInfo.b));
                }
            }

            @Override
            public void onSuccess(e1 stream) {
                screenSharing = true;
                screenPublication = stream;
                // The listener's a() clears screenSharing; b and c do nothing.
                stream.b(new e1.a() {
                    @Override
                    public void a() {
                        screenSharing = false;
                    }

                    @Override
                    public void b(MediaConstraints.TrackKind trackKind) {

                    }

                    @Override
                    public void c(MediaConstraints.TrackKind trackKind) {

                    }
                });
                // The BFCP start is sent only after the publish succeeds, using the new
                // publication's id.
                sendBfcpCall(true, stream.a());
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    /**
     * Releases in order: ML Kit, both publications, both capturers, every stored subscription,
     * then the renderers.
     */
    public void releaseResources() {
        if (mlKitHelper != null)
            mlKitHelper.release();
        if (localPublication != null) {
            localPublication.m();
        }
        if (screenPublication != null) {
            screenPublication.m();
        }
        if (localCapturer != null) {
            localCapturer.stopCapture();
        }
        if (screenCapturer != null) {
            screenCapturer.stopCapture();
        }
        for (Stream key : remoteStreams.keySet()) {
            l1 value = remoteStreams.get(key);
            if (value != null) {
                value.h();
            }
        }
        if (viewManager != null) {
            // The view map is read here, and its renderers are released later on the main thread.
            Map<Stream, RendererView> views = viewManager.getViewsByStream();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Stream stream : views.keySet()) {
                        RendererView view = views.get(stream);
                        if (view != null) {
                            view.getRenderer().release();
                        }
                    }
                }
            });
        }
    }

    /**
     * 配置流属性（打开/关闭/开启/禁用摄像头或麦克风）
     */
    protected void updateStreamTracks(String streamId, MediaConstraints.TrackKind kind, boolean isRemove, ResultCallback<Void> callback) {
        // Builds one PATCH to the stream's /info/inViews, with op names chosen by isRemove and the
        // value "common"; kind.kind picks the entries. Example: VIDEO with isRemove true sends
        // [{"op":"removevideo","path":"/info/inViews","value":"common"}].
        JSONArray body = new JSONArray();
        JSONObject audioOp = new JSONObject();
        JSONObject videoOp = new JSONObject();
        try {
            audioOp.put("op", isRemove ? "removeaudio" : "addaudio");
            audioOp.put("path", "/info/inViews");
            audioOp.put("value", "common");
            videoOp.put("op", isRemove ? "removevideo" : "addvideo");
            videoOp.put("path", "/info/inViews");
            videoOp.put("value", "common");
        } catch (JSONException e) {
            // A JSON failure returns without calling callback.
            return;
        }
        switch (kind.kind) {
            case "audio":
                body.put(audioOp);
                break;
            case "video":
                body.put(videoOp);
                break;
            case "av":
                body.put(audioOp);
                body.put(videoOp);
                break;
        }
        // A kind string other than audio, video or av leaves the body empty, so no request is sent
        // and callback is not called.
        if (body.length() > 0) {
            HttpClient.patch()
                    .url(emcuUrl + "/rooms/" + currentConference.c() + "/streams/" + streamId)
                    .header("Authorization", authorization)
                    .enableLog(true)
                    .body(body)
                    .build()
                    .enqueue(new SimpleCallback() {
                        @Override
                        public void onError(int code, String msg) {
                            if (callback != null) {
                                callback.onFailure(new UlinkError(code, msg));
                            }
                        }

                        @Override
                        public void onResponse(String s) {
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                        }
                    });
        }
    }

    public void removeParticipant(String participantId, ResultCallback<Void> callback) {
        // DELETEs the participant from the current room; callback must not be null.
        HttpClient.delete()
                .url(emcuUrl + "/rooms/" + currentConference.c() + "/participants/" + participantId)
                .header("Authorization", authorization)
                .enableLog(true)
                .build()
                .enqueue(new BytesCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        callback.onFailure(new UlinkError(code, msg));
                    }

                    @Override
                    public void onBytes(byte[] bytes) {
                        super.onBytes(bytes);
                        callback.onSuccess(null);
                    }
                });
    }

    public void sendTextMessage(String receiverUserId, String message, ResultCallback<Void> callback) {
        // Both outcomes are forwarded only when callback is non-null.
        conferenceClient.v0(receiverUserId, message, new q<Void>() {
            @Override
            public void a(owt.base.z errorInfo) {
                if (callback != null) {
                    callback.onFailure(new UlinkError(errorInfo.a, errorInfo.b));
                }
            }

            @Override
            public void onSuccess(Void unused) {
                if (callback != null) {
                    callback.onSuccess(unused);
                }
            }
        });
    }

    public void setLocalMirror(boolean isLocalMirror) {
        // Mirrors the first LOCAL view found, then stops.
        Map<Stream, RendererView> map = viewManager.getViewsByStream();
        for (RendererView view : map.values()) {
            if (view.getViewType() == RendererView.ViewType.LOCAL) {
                view.setMirror(isLocalMirror);
                break;
            }
        }
    }

    public void showLocalView2(boolean show) {
        viewManager.getVideoLayout().showLocalView(show);
    }

    @Override
    public void a0(String data, String from, String to) {
        LogUtils.debug(LOG_TAG, "onMessageReceived: msg: " + data + ", from: " + from + ", to=" + to);
        JSONObject object;
        // Messages that are not JSON objects are logged and dropped.
        try {
            object = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        final String eventKey = "event";
        String event = object.optString(eventKey);
        // Unknown or missing events fall to default and are ignored.
        switch (event) {
            case "changeName": {
                // Renames the matching local entry, its view label and notifies the listener,
                // stopping at the first match.
                JSONObject dataObj = object.optJSONObject("data");
                String toChangeId = dataObj.optString("id");
                String name = dataObj.optString("name");
                for (ParticipantInfo info : participants) {
                    if (TextUtils.equals(info.getId(), toChangeId)) {
                        info.setUserName(name);
                        if (viewManager != null) {
                            viewManager.updateParticipantName(info.getId(), name);
                        }
                        if (listener != null) {
                            listener.onParticipantUnmuted(info);
                        }
                        break;
                    }
                }
                break;
            }
            case "allMute": {
                // The all-mute and all-camera events affect only devices that are not host; a host
                // receives them but does not call the listener.
                if (!isSelfHost() && listener != null) {
                    listener.onTrackStateChanged(MediaConstraints.TrackKind.AUDIO, true);
                }
                break;
            }
            case "update participant": {
                JSONObject dataObj = object.optJSONObject("data");
                String toUpdateId = dataObj.optString("id");
                String newUser = dataObj.optString("user");
                // The new user JSON is written both into the c field of the matching d1 in
                // currentConference.a() and into the ParticipantInfo.
                for (d1 participant : currentConference.a()) {
                    if (TextUtils.equals(toUpdateId, participant.a)) {
                        participant.c = newUser;
                        break;
                    }
                }
                for (ParticipantInfo participant : participants) {
                    if (TextUtils.equals(toUpdateId, participant.getId())) {
                        String oldUser = participant.getUserJson();
                        participant.setUserJson(newUser);
                        try {
                            JSONObject oldObj = new JSONObject(oldUser);
                            JSONObject newObj = new JSONObject(newUser);
                            // optBoolean treats a missing key as false. Example: old
                            // {"waiting":true} and new {"waiting":false} for another participant
                            // calls the listener with false; for self, only setWaiting runs.
                            boolean oldWaiting = oldObj.optBoolean("waiting");
                            boolean newWaiting = newObj.optBoolean("waiting");
                            participant.setWaiting(newWaiting);
                            if (!participant.isSelf() && oldWaiting != newWaiting && listener != null) {
                                listener.onParticipantStateChanged(participant, newWaiting);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                break;
            }
            case "UlinkConfInfo_Change": {
                // The data string is parsed into ConfInfo; a null result is ignored.
                ConfInfo info = JsonUtils.fromJson(object.optString("data"), ConfInfo.class);
                if (info != null) {
                    // onConfInfoChanged must run before confInfo is replaced, because its notify
                    // methods compare the new info against the old.
                    onConfInfoChanged(info);
                    confInfo = info;
                }
                break;
            }
            case "allUnMute": {
                if (!isSelfHost() && listener != null) {
                    listener.onTrackStateChanged(MediaConstraints.TrackKind.AUDIO, false);
                }
                break;
            }
            case "allCameraOn": {
                if (!isSelfHost() && listener != null) {
                    listener.onTrackStateChanged(MediaConstraints.TrackKind.VIDEO, false);
                }
                break;
            }
            case "changeWaiting":
                // Applies to the self entry only; the listener runs before setWaiting, so
                // isWaiting() inside it still returns the previous value.
                boolean waiting = object.optJSONObject("data").optBoolean("waiting");
                for (ParticipantInfo info : participants) {
                    if (info.isSelf()) {
                        if (listener != null) {
                            listener.onParticipantStateChanged(info, waiting);
                        }
                        info.setWaiting(waiting);
                        break;
                    }
                }
                break;
            case "allCameraOff":
                if (!isSelfHost() && listener != null) {
                    listener.onTrackStateChanged(MediaConstraints.TrackKind.VIDEO, true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void b() {
        // Marks the session as left, frees media and tells the listener with code 0 and "bye".
        joined = false;
        releaseResources();
        if (listener != null) {
            listener.onNotification(0, "bye");
        }
    }

    @Override
    public boolean isJoined() {
        return joined;
    }

    public void subscribeToStream(i1 stream, ResultCallback<Void> callback) {
        // Both early returns leave callback uncalled.
        if (currentConference == null) {
            LogUtils.error(LOG_TAG, "会议信息为空，订阅失败");
            return;
        }

        // Skips streams whose q() equals currentConference.d().a, the same id that
        // JoinSuccessCallback uses to mark the self participant.
        if (TextUtils.equals(currentConference.d().a, stream.q())) {
            LogUtils.error(LOG_TAG, "my stream, skip");
            return;
        }

        // Audio is requested unless the stream is a screen share; video only when its k field is
        // "active".
        k1 options = buildSubscribeOptions(stream, !StreamTypeChecker.isScreenShareStream(stream), "active".equals(stream.k));
        subscribeStream(stream, options, callback);
    }

    @Override
    public void setListener(ParticipantListener listener) {
        this.listener = listener;
    }

    @Override
    public void setParticipantWaiting(String toChangeId, boolean waiting, ResultCallback<Void> callback) {
        // Same /user patch as patchParticipantName, but it sets waiting and is sent with enqueue
        // instead of blocking. callback must not be null; the room id comes from
        // conferenceClient.B().c().
        ParticipantInfo toChange = null;
        for (ParticipantInfo info : participants) {
            if (TextUtils.equals(toChangeId, info.getId())) {
                toChange = info;
                break;
            }
        }
        if (toChange == null) {
            callback.onFailure(new UlinkError("找不到对应的与会者"));
            return;
        }
        JSONArray body = new JSONArray();
        try {
            JSONObject object = new JSONObject();
            object.put("op", "replace");
            object.put("path", "/user");
            JSONObject userObject = new JSONObject(toChange.getUserJson());
            userObject.put("waiting", waiting);
            object.put("value", userObject.toString());
            body.put(object);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(LOG_TAG, "构造json请求体失败");
        }
        HttpClient.patch()
                .url(emcuUrl + "/rooms/" + conferenceClient.B().c() + "/participants/" + toChangeId)
                .tag("changeUserWaiting")
                .enableLog(true)
                .header("Authorization", authorization)
                .body(body)
                .build()
                .enqueue(new SimpleCallback() {
                    @Override
                    public void onError(int i, String s) {
                        callback.onFailure(new UlinkError(i, s));
                    }

                    @Override
                    public void onResponse(String s) {
                        callback.onSuccess(null);
                    }
                });
    }

    public void switchCamera() {
        if (localCapturer != null) {
            localCapturer.switchCamera();
        }
    }

    public void stopCameraPreview() {
        if (localCapturer != null) {
            localCapturer.stopPreview();
        }
    }

    @Override
    public void leave() {
        // Releases ML Kit and calls p0; joined changes only in b().
        if (mlKitHelper != null) {
            mlKitHelper.release();
        }
        if (conferenceClient != null) {
            conferenceClient.p0();
        }
    }

    public void stopScreenShare(ResultCallback<Void> callback) {
        // The stop listener is registered before the BFCP stop and m(), so its a() can stop
        // capture, unregister itself with l(this) and report success; the callback fires only from
        // that a().
        if (screenPublication != null) {
            screenPublication.b(new e1.a() {
                @Override
                public void a() {
                    screenSharing = false;
                    screenCapturer.stopCapture();
                    screenPublication.l(this);
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void b(MediaConstraints.TrackKind trackKind) {

                }

                @Override
                public void c(MediaConstraints.TrackKind trackKind) {

                }
            });
            sendBfcpCall(false, screenPublication.a());
            screenPublication.m();
        } else {
            // Without a screen publication, the call fails with 500.
            if (callback != null) {
                callback.onFailure(new UlinkError(500, "screenPublication is NULL"));
            }
        }
    }

    @Override
    public void changeName(String toChangeId, String name, ResultCallback<Void> callback) {
        // Moves the rename off the caller's thread because it blocks on HTTP; callback is invoked
        // on the executor thread or on the thread that delivers the message result.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                changeParticipantName(toChangeId, name, callback);
            }
        });
    }

    @Override
    public ParticipantInfo getSelfParticipant() {
        return selfParticipant;
    }

    public void changeCameraFormat(int width, int height) {
        if (localCapturer != null) {
            localCapturer.changeCaptureFormat(width, height, 0);
        }
    }

    @Override
    public ConfInfo getConfInfo() {
        return confInfo;
    }

    public void changeScreenFormat(int width, int height) {
        if (screenCapturer != null) {
            screenCapturer.changeCaptureFormat(width, height, 0);
        }
    }

    @Override
    public ConferenceClient getConferenceClient() {
        return conferenceClient;
    }

    public boolean isScreenSharing() {
        return screenSharing;
    }

    @Override
    public void k(i1 remoteStream) {
        // Stream added
        LogUtils.debug(LOG_TAG, "onStreamAdded: " + JsonUtils.toJson(remoteStream));
        // The listener receives the added stream before any participant flags change.
        if (listener != null) {
            listener.onStreamRemoved(remoteStream);
        }
        // A screen-share stream sets sharing on its owner and reports it; any other stream sets
        // audio and video from its j and k fields being "active".
        if (StreamTypeChecker.isScreenShareStream(remoteStream)) {
            // 标记共享状态
            for (ParticipantInfo info : participants) {
                if (TextUtils.equals(info.getId(), remoteStream.q())) {
                    info.setSharing(true);
                    if (listener != null) {
                        listener.onParticipantJoined(info);
                    }
                }
            }
        } else {
            // 设置音视频信息
            for (ParticipantInfo info : participants) {
                // 与会者流包含的音视频信息
                if (TextUtils.equals(info.getId(), remoteStream.q())) {
                    info.setAudio("active".equals(remoteStream.j));
                    info.setVideo("active".equals(remoteStream.k));
                    LogUtils.debug(LOG_TAG, "participant: " + info.getUserName() + ", audio: " +
                            info.getAudio() + ", video: " +
                            info.getVideo());
                }
            }
        }
        // 监听流移除
        remoteStream.p(new SubscribeCallback(this, remoteStream));
    }

    /**
     * 未配置vms地址时直接使用emcu地址和token；否则先根据会议号获取会议信息，
     * 再获取EMCU地址及鉴权信息，然后申请token
     */
    @Override
    public void join(JoinInfo joinInfo) {
        vmsUrl = joinInfo.getVmsUrl();
        // Empty vmsUrl uses JoinInfo's EMCU URL and token directly; otherwise ConfInfoCallback,
        // then EmcuInfoCallback, fill emcuUrl and authorization before fetchRoomAndRequestToken
        // runs.
        if (TextUtils.isEmpty(vmsUrl)) {
            emcuUrl = joinInfo.getEmcuUrl();
            authorization = joinInfo.getToken();
            fetchRoomAndRequestToken(joinInfo);
        } else {
            fetchConfInfo(joinInfo.getRoomNumber(), new ConfInfoCallback(this, joinInfo));
        }
    }

    @Override
    public List<ParticipantInfo> getParticipants() {
        // Returns the live list itself, so callers see later changes.
        return participants;
    }

    @Override
    public void onCameraDisconnected() {
        // Disconnect, error and freeze all mark the camera blocked and report video as muted.
        this.cameraBlocked = true;
        if (listener != null) {
            listener.onTrackStateChanged(MediaConstraints.TrackKind.VIDEO, true);
        }
    }

    /**
     * 摄像头断开或者异常关闭
     */
    @Override
    public void onCameraError(String s) {
        this.cameraBlocked = true;
        if (listener != null) {
            listener.onTrackStateChanged(MediaConstraints.TrackKind.VIDEO, true);
        }
    }

    @Override
    public void onCameraFreezed(String s) {
        this.cameraBlocked = true;
        if (listener != null) {
            listener.onTrackStateChanged(MediaConstraints.TrackKind.VIDEO, true);
        }
    }

    @Override
    public void onCameraOpening(String s) {}

    /**
     * 摄像头恢复
     */
    @Override
    public void onFirstFrameAvailable() {
        // Only the first frame clears cameraBlocked.
        this.cameraBlocked = false;
    }

    @Override
    public void onCameraClosed() {}

    @Override
    public void u() {
        // After a reconnect, nothing is republished while self is in the waiting room.
        LogUtils.debug(LOG_TAG, "重连SocketIO");
        // 在等待室中则无需重新推流
        if (selfParticipant != null && selfParticipant.isWaiting()) {
            return;
        }
        // 摄像头推流
        if (localPublication != null) {
            LogUtils.debug(LOG_TAG, "停止摄像头推流");
            // The old camera publication is stopped and localStream is published again with the
            // saved options; on success, the self participant's audio and video flags decide
            // whether tracks are re-added or reported muted.
            localPublication.m();
        }
        if (localStream != null) {
            LogUtils.debug(LOG_TAG, "重新摄像头推流");
            conferenceClient.t0(localStream, localPublishOptions, new q<e1>() {
                @Override
                public void a(owt.base.z errorInfo) {
                    LogUtils.debug(LOG_TAG, "重新摄像头推流失败：" + errorInfo.b);
                }

                @Override
                public void onSuccess(e1 stream) {
                    LogUtils.debug(LOG_TAG, "重新摄像头推流成功");
                    localPublication = stream;
                    // 音视频状态
                    if (selfParticipant.getAudio()) {
                        updateStreamTracks(localPublication.a(), MediaConstraints.TrackKind.AUDIO, false, null);
                    } else {
                        // 模拟开麦禁麦
                        listener.onTrackStateChanged(MediaConstraints.TrackKind.AUDIO, true);
                    }
                    if (selfParticipant.getVideo()) {
                        updateStreamTracks(localPublication.a(), MediaConstraints.TrackKind.VIDEO, false, null);
                    } else {
                        // 模拟开启关闭摄像头
                        listener.onTrackStateChanged(MediaConstraints.TrackKind.VIDEO, true);
                    }
                }
            });
        }
        // 屏幕共享推流
        if (screenPublication != null) {
            LogUtils.debug(LOG_TAG, "停止桌面推流");
            // The screen is republished only while screenSharing is still true; success
            // re-registers the clearing listener and sends the BFCP start again.
            screenPublication.m();
        }
        if (screenSharing && screenStream != null) {
            LogUtils.debug(LOG_TAG, "重新桌面推流");
            conferenceClient.t0(screenStream, screenPublishOptions, new q<e1>() {
                @Override
                public void a(owt.base.z errorInfo) {
                    LogUtils.debug(LOG_TAG, "重新桌面推流失败：" + errorInfo.b);
                    screenSharing = false;
                }

                @Override
                public void onSuccess(e1 stream) {
                    LogUtils.debug(LOG_TAG, "重新桌面推流成功");
                    screenSharing = true;
                    screenPublication = stream;
                    stream.b(new e1.a() {
                        @Override
                        public void a() {
                            screenSharing = false;
                        }

                        @Override
                        public void b(MediaConstraints.TrackKind trackKind) {

                        }

                        @Override
                        public void c(MediaConstraints.TrackKind trackKind) {

                        }
                    });
                    sendBfcpCall(true, stream.a());
                }
            });
        }
    }
}
