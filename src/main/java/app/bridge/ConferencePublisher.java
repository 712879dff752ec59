/*
 * Adapts a ConferenceController2 to the MediaSession and ParticipantListener interfaces. Calls
 * from the app go straight to the controller, and controller events come back through the listener
 * methods once bindLayout registers this object. Two flags, micEnabled and cameraEnabled, are
 * shared state: startMedia seeds them, setTrackMuted and onTrackStateChanged update them, and
 * onDisconnected reads them to decide what to publish. The expected order is bindLayout,
 * startMedia, then joinRoom. After that, the conference calls onDisconnected to publish local
 * media and onStreamRemoved to subscribe to remote streams whose id matches a known participant.
 */
package app.bridge;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import api.model.JoinInfo;
import api.model.ParticipantInfo;
import api.model.PublishSettings;
import api.view.VideoLayout;

import app.CallManager;
import app.callback.ConnectionListener;
import app.callback.ResultCallback;

import cm.model.UlinkError;

import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.LogUtils;
import com.mideto.base.util.FastPermissions;

import app.conference.ConferenceController2;
import app.listener.ParticipantListener;

import java.util.List;
import java.util.Map;

import org.webrtc.PeerConnection;

import owt.base.MediaConstraints.TrackKind;
import owt.base.Stream;
import owt.conference.h1;
import owt.conference.i1;

public class ConferencePublisher implements MediaSession, ParticipantListener {

    private static final String TAG = "w";
    private final Context context;
    private final ConnectionListener listener;
    /**
     * Requested together as one batch by startMedia.
     */
    private final String[] requiredPermissions = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.RECORD_AUDIO
    };

    private final ConferenceController2 conference;
    private final ConferenceRegistrar roomInfo;
    /**
     * Enabled state of the microphone, the inverse of the last mute value. isAudioEnabled reads
     * it, and onDisconnected passes it as the audio flag of the publish settings.
     */
    private boolean micEnabled;
    /**
     * Enabled state of the camera. isPublishing returns it, and onDisconnected passes it as the
     * video flag.
     */
    private boolean cameraEnabled;

    public ConferencePublisher(ConferenceRegistrar conferenceRegistrar, Context context, List<PeerConnection.IceServer> list, ConnectionListener connectionListener) {
        roomInfo = conferenceRegistrar;
        this.context = context;
        listener = connectionListener;
        // 创建会议控制器
        conference = new ConferenceController2(context, list);
    }

    /**
     * Picks a 1280x720 frame that matches the screen orientation. In portrait, min and max give
     * w=720 and h=1280; in landscape, w=1280 and h=720. Only startScreenShare calls it, with 15
     * and 1500 as the remaining settings.
     */
    private PublishSettings buildPublishSettings() {
        int pubRes = 1280;
        int w;
        int h;
        if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            w = Math.min(pubRes, 720);
            h = Math.max(pubRes, 720);
        } else {
            w = Math.max(pubRes, 720);
            h = Math.min(pubRes, 720);
        }
        return new PublishSettings(w,
                h,
                15,
                1500
        );
    }


    @Override
    public void joinRoom(String username, String password, String smUrl, String conferenceId, String userId, String userRole, String token, boolean autoReconnect) {
        // Only username and smUrl come from the arguments. The ISP and user id are read from the
        // registrar, the name from the global CallManager config, and every other field is empty,
        // false or null.
        JoinInfo joinInfo = new JoinInfo(
                "",
                "",
                username,
                smUrl,
                "",
                roomInfo.getIsp(),
                "",
                false,
                roomInfo.getUserId(),
                CallManager.getConfig().getUsername(),
                null
        );
        // Nothing is published here; publishing is triggered later from onDisconnected.
        conference.join(joinInfo);
    }


    @Override
    public void startMedia(boolean withAudio, boolean withVideo, FastPermissions fastPermissions, ResultCallback<Void> callback) {
        // 记录麦克风与摄像头的开启状态
        micEnabled = withAudio;
        // The flags are stored before the permission prompt and whatever its result, so
        // onDisconnected publishes with them either way.
        cameraEnabled = withVideo;
        fastPermissions.permissions(requiredPermissions).callback(new FastPermissions.PermissionCallback() {
            @Override
            public void onResult(int action, boolean success, Map<String, Boolean> result) {
                // On grant, only the callback's onSuccess runs. On denial, the callback is never
                // invoked, and stop() leaves the conference instead.
                if (success) {
                    LogUtils.i(TAG, "权限允许");
                    callback.onSuccess(null);
                } else {
                    LogUtils.e(TAG, "权限被拒绝");
                    stop();
                }
            }
        }).request(0);

    }

    /**
     * setListener(this) is the only call in this class that registers for controller events.
     * Without it, none of the listener methods below run, including the one that publishes.
     */
    public void bindLayout(VideoLayout videoLayout) {
        conference.setVideoLayout(videoLayout);
        conference.setListener(this);
    }

    @Override
    public boolean isAudioEnabled() {
        return micEnabled;
    }

    @Override
    public boolean isPublishing() {
        // Returns the camera flag, not a separate publish state, so a video mute through
        // setTrackMuted makes it false.
        return cameraEnabled;
    }

    @Override
    public owt.base.w getLocalStream() {
        return conference.getLocalStream();
    }

    @Override
    public List<Stream> getStreams() {
        return conference.getRemoteStreams();
    }

    @Override
    public void setTrackMuted(TrackKind kind, boolean mute, ResultCallback<Void> callback) {
        // Dispatches on kind and direction to one of four controller calls. Each callback first
        // updates the local flag through onTrackStateChanged with the requested mute value, on
        // failure as well as on success, and then forwards the outcome to the optional caller
        // callback. A kind other than AUDIO or VIDEO does nothing and never calls the callback.
        if (kind == TrackKind.AUDIO) {
            if (mute) {
                conference.muteAudio(new ResultCallback<Void>() {
                    @Override
                    public void onFailure(UlinkError e) {
                        onTrackStateChanged(kind, mute);
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }

                    @Override
                    public void onSuccess(Void unused) {
                        onTrackStateChanged(kind, mute);
                        if (callback != null) {
                            callback.onSuccess(unused);
                        }
                    }
                });
            } else {
                conference.unmuteAudio(new ResultCallback<Void>() {
                    @Override
                    public void onFailure(UlinkError e) {
                        onTrackStateChanged(kind, mute);
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }

                    @Override
                    public void onSuccess(Void unused) {
                        onTrackStateChanged(kind, mute);
                        if (callback != null) {
                            callback.onSuccess(unused);
                        }
                    }
                });
            }
        } else if (kind == TrackKind.VIDEO) {
            if (mute) {
                conference.muteVideo(new ResultCallback<Void>() {
                    @Override
                    public void onFailure(UlinkError e) {
                        onTrackStateChanged(kind, mute);
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }

                    @Override
                    public void onSuccess(Void unused) {
                        onTrackStateChanged(kind, mute);
                        if (callback != null) {
                            callback.onSuccess(unused);
                        }
                    }
                });
            } else {
                conference.unmuteVideo(new ResultCallback<Void>() {
                    @Override
                    public void onFailure(UlinkError e) {
                        onTrackStateChanged(kind, mute);
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }

                    @Override
                    public void onSuccess(Void unused) {
                        onTrackStateChanged(kind, mute);
                        if (callback != null) {
                            callback.onSuccess(unused);
                        }
                    }
                });
            }
        }

    }

    /**
     * 记录本地音视频轨道的开关状态
     */
    @Override
    public void onTrackStateChanged(TrackKind kind, boolean mute) {
        LogUtils.i(TAG, "onMyMediaMute: " + kind.kind + "->" + (mute ? "关闭" : "打开"));
        // The flags hold enabled state, the inverse of mute: mute=true for AUDIO sets micEnabled
        // to false.
        if (kind == TrackKind.AUDIO) {
            micEnabled = !mute;
        } else if (kind == TrackKind.VIDEO) {
            cameraEnabled = !mute;
        }
    }

    /**
     * 离开会议
     */
    @Override
    public void leaveRoom() {
        // Does the same as stop(). Neither touches the flags or the listener registration.
        conference.leave();
    }

    @Override
    public void sendMessage(String id, String name, ResultCallback<Void> callback) {

    }

    @Override
    public void stop() {
        // Also reached from startMedia when permissions are denied.
        conference.leave();
    }

    @Override
    public void switchCamera() {
        conference.switchCamera();
    }

    @Override
    public void unpublish(ResultCallback<Void> callback) {
        // Calls publish, not an unpublish operation: 640x360 at 15 with 512, and both final flags
        // true whatever micEnabled and cameraEnabled hold.
        conference.publish(
                new PublishSettings(
                        640,
                        360,
                        15,
                        512,
                        true,
                        true
                ),
                callback
        );
    }

    @Override
    public void startScreenShare(Intent intent, ResultCallback<Void> callback) {
        // Uses the orientation-dependent 1280x720 settings, and the caller's callback receives the
        // controller's result directly.
        conference.startScreenShare(intent, buildPublishSettings(), callback);
    }

    @Override
    public void release() {
        // Frees controller resources but does not itself call leave.
        conference.releaseResources();
    }


    @Override
    public void stopMedia() {
    }

    /**
     * 处理参会人加入
     */
    @Override
    public void onParticipantJoined(ParticipantInfo participant) {
        // Passes true together with the participant's isSelf value.
        listener.onMediaStatus(true, participant.isSelf());
    }

    @Override
    public void onParticipantLeft(ParticipantInfo participant) {

    }

    @Override
    public void onMuteChanged(boolean isMuted) {

    }

    @Override
    public void onParticipantStateChanged(ParticipantInfo participant, boolean isMuted) {

    }

    @Override
    public void onParticipantRoleChanged(ParticipantInfo participant, boolean isRoleChanged) {

    }

    @Override
    public void onRecordingChanged(boolean value) {

    }

    @Override
    public void onParticipantMuted(ParticipantInfo participant) {
    }

    @Override
    public void onParticipantUnmuted(ParticipantInfo participant) {
    }

    @Override
    public void onParticipantTrackChanged(ParticipantInfo participant, TrackKind trackKind, boolean isAdded) {

    }

    @Override
    public void onParticipantTracksChanged(ParticipantInfo participant) {

    }

    @Override
    public void onParticipantUpdated(ParticipantInfo participant) {
        // Passes false together with isSelf, the opposite first argument to a join.
        listener.onMediaStatus(false, participant.isSelf());
    }

    @Override
    public void onCustomMessage(String participantId, String message) {

    }

    /**
     * 断开连接通知
     */
    @Override
    public void onNotification(int code, String errorMessage) {
        // Copies the field to a local before the null check. Every code and message reported here
        // ends in onDisconnect, and the arguments are not passed on.
        ConnectionListener listener = this.listener;
        if (listener != null) {
            listener.onDisconnect();
        }
    }

    @Override
    public void onServerEvent(int str, String str2) {


    }

    @Override
    public void onDisconnected() {
        // Local publishing starts here: 640x360 at 15 with 512, using the flags set by startMedia
        // or last changed by setTrackMuted. Results are only logged, because no caller callback
        // exists at this point.
        LogUtils.i(TAG, "群聊入会成功，开始推流");
        conference.publish(
                new PublishSettings(
                        640,
                        360,
                        15,
                        512,
                        micEnabled,
                        cameraEnabled
                ),
                new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        LogUtils.i(TAG, "摄像头推流成功");
                    }

                    @Override
                    public void onFailure(UlinkError error) {
                        LogUtils.e(TAG, "摄像头推流失败：" + error.errorMessage);
                    }
                }
        );
    }

    /**
     * 订阅属于当前参会人的远端流（混合流除外）
     */
    @Override
    public void onStreamRemoved(i1 remoteStream) {
        // Instances of h1 return at once, without subscribing.
        if (remoteStream instanceof h1) {
            return;
        }
        // The stream's q() value is compared with each participant id. Only the first match
        // subscribes, and the method then returns; a stream that matches no participant stays
        // unsubscribed. The outcome is logged with the stream serialised as JSON.
        String id = remoteStream.q();
        // 判断远端参会人是否需要订阅
        for (ParticipantInfo participant : conference.getParticipants()) {
            if (TextUtils.equals(participant.getId(), id)) {
                conference.subscribeToStream(remoteStream, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        LogUtils.i(TAG, "订阅成功: " + JsonUtils.toJson(remoteStream));
                    }

                    @Override
                    public void onFailure(UlinkError error) {
                        LogUtils.e(TAG, "订阅: " + JsonUtils.toJson(remoteStream) + "失败: " + error.errorMessage);
                    }
                });
                return;
            }
        }


    }

    @Override
    public void onStreamAdded(i1 iVar) {
    }

}
