/*
 * Runs one video-conference session on screen. It reads the call data from the launching intent,
 * asks for a display name and for camera and microphone permission, then either reuses the client
 * held by ConferenceFactory's current controller or builds a new one and follows the chain
 * fetchRoomInfo → fetchRoomAndJoin → requestToken → joinConference. Once VideoFragment hands over
 * its renderers in bindRenderers, publish() sends the local camera stream and resubscribeAll()
 * subscribes the room's streams on the executor. Shared flags (micMuted, cameraMuted, onlooker,
 * preachMode, reconnecting, reconnectPending, connected) are changed by button clicks, publish
 * callbacks, the JSON events parsed in a0 and REST replies, and the footer buttons show them
 * through applyControlUi. Network or ECM trouble leads either to a rejoin dialog or to a full
 * rebuild through onCallEvent, and onDestroy releases the client, streams, renderers, timers and
 * receivers.
 */
package com.alvoria.phone.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import api.model.ConferenceRes;
import api.model.MediaOptions;
import api.model.ParticipantInfo;
import api.model.Result;

import app.conference.ConferenceController;
import app.ConferenceControllerImpl;
import app.conference.ConferenceFactory;
import app.conference.MlKitHelper;
import app.conference.VideoSourceProvider;
import app.util.StreamTypeChecker;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvoria.phone.fragment.AudioSwitchFragment;
import com.alvoria.phone.fragment.ChatFragment;
import com.alvoria.phone.fragment.ParticipantsFragment;
import com.alvoria.phone.fragment.SettingsFragment;
import com.alvoria.phone.fragment.VideoBackgroundSelectorFragment;
import com.alvoria.phone.fragment.VideoFragment;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.EcmConnectionState;
import com.alvoria.phone.model.ErrorMsg;
import com.alvoria.phone.model.MeetingBackgroundModel;
import com.alvoria.phone.model.NetworkState;
import com.mideto.cmview.core.VideoChatType;
import com.alvoria.phone.service.ScreenSharingOverlayService;
import com.alvoria.phone.utils.DensityUtils;
import com.alvoria.phone.utils.DeviceUtil;
import com.alvoria.phone.utils.FixSizeLinkedList;
import com.alvoria.phone.utils.ImageUtil;
import com.alvoria.phone.utils.KeyboardUtil;
import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.NetworkUtils;
import com.alvoria.phone.utils.NotificationHelper;
import com.alvoria.phone.utils.SoftKeyBoardListener;
import com.alvoria.phone.utils.ToastUtils;
import com.mideto.cmview.view.TypeAnnotation;
import com.alvoria.phone.utils.UserUtils;
import com.alvoria.phone.view.BottomDialog;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.mideto.cmview.view.NormalDialog;
import com.alvoria.phone.view.popupmessageview.PopupMessage;
import com.alvoria.phone.view.popupmessageview.PopupMessageType;
import com.alvoria.phone.view.popupmessageview.PopupMessageView;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.callback.SimpleCallback;
import com.mideto.base.http.parser.JsonParser;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.util.Base64Util;
import com.mideto.base.util.CryptoConfig;
import com.mideto.base.util.FastPermissions;
import com.mideto.base.util.Md5Util;
import com.mideto.ulink.cicem.R;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import ecm.EcmClient;
import ecm.model.CallMessage;
import ecm.model.ConfInfo;
import ecm.model.ConfMessage;
import ecm.model.LiveMessage;
import ecm.model.LiveMessagePayload;
import ecm.model.LiveOperator;
import ecm.model.LocalLiveMessagePayload;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import media.capture.CameraCapturer;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.OwtScreenCapturerAndroid;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;
import org.webrtc.SurfaceViewRenderer;

import owt.base.ActionCallback;
import owt.base.MediaCodecs;
import owt.base.MediaConstraints;
import owt.base.OwtError;
import owt.base.d0;
import owt.base.f0;
import owt.base.g0;
import owt.base.r;
import owt.base.w;
import owt.base.x;
import owt.conference.ConferenceClient;
import owt.conference.a1;
import owt.conference.app.model.room;
import owt.conference.d1;
import owt.conference.e1;
import owt.conference.g1;
import owt.conference.h1;
import owt.conference.i1;
import owt.conference.k1;
import owt.conference.l1;
import owt.conference.m1;

/**
 * The activity passes itself to conferenceClient.s(...) whenever a client is set up, and to
 * u0(...) before a client is replaced and in onDestroy. It also registers itself on the mix
 * subscription via result.a(this) and on VideoFragment as its listener, so the single-letter
 * overrides near the end run with these objects as the source.
 */
@TypeAnnotation
public class ConferenceActivity extends BaseActivity implements ConferenceClient.a, View.OnClickListener, VideoFragment.VideoFragmentListener, l1.a {
    private final String tag = "ConferenceActivity";
    /**
     * Six worker threads carry everything that must not block the UI thread: camera and screen
     * publishing, stream subscription, the blocking rename requests and the delayed finish.
     * onDestroy calls shutdownNow, and resubscribeAll checks isShutdown before it submits work.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(6);
    /**
     * Set only in onStopped. When true, b() finishes the screen at once instead of asking the
     * server for conference info, and onEcmConnectionState no longer shows the reconnect overlay.
     */
    private boolean forceLogout;
    /**
     * Taken from the "ulink_confid" extra. It builds the VMS control URLs, is the key for the ECM
     * subscribe/unsubscribe pair and filters incoming live messages in onLiveMessage.
     */
    private String confId;
    @BindView(R.id.ll_cam_switch)
    LinearLayout llCamSwitch;
    @BindView(R.id.ll_mic_switch)
    LinearLayout llMicSwitch;
    @BindView(R.id.ll_onlooker)
    LinearLayout llOnlooker;
    /**
     * Overlay shown while reconnecting is true. setReconnectVisible switches it on the UI thread
     * because setReJoinStatus is also called from network callbacks.
     */
    @BindView(R.id.layout_conference_reconnect)
    ConstraintLayout conferenceReconnectLayout;
    /**
     * 自己
     */
    private String localUuid;
    /**
     * Created lazily in showParticipants, so every update below checks for null first.
     * removeParticipantsFragment sets it back to null, which makes the next showParticipants build
     * a fresh fragment with fresh arguments.
     */
    private ParticipantsFragment participantsFragment;
    /**
     * 视频
     */
    private VideoFragment videoFragment;
    /**
     * 聊天
     */
    private ChatFragment chatFragment;
    /**
     * 设置
     */
    private SettingsFragment settingsFragment;
    /**
     * Built once in showRenameDialog together with renameEditText and reused on later opens.
     */
    private NormalDialog renameDialog;
    private EditText renameEditText;
    /**
     * Points at the toast view added most recently by showToast. Its tag tells
     * removeShareToastIfPaused whether the view is the persistent "shareStream.pause" message.
     */
    private TextView toastView;
    /**
     * 开启/关闭麦克风
     */
    private boolean micMuted = false;
    /**
     * 开启/关闭摄像头
     */
    private boolean cameraMuted = false;
    /**
     * Set to true only in showVideoFragment and never reset here. Together with publication and
     * localStream it gates the mic, camera and onlooker buttons and the server-driven mute events
     * in a0.
     */
    private boolean connected = false;
    /**
     * 会议服务器
     */
    private ConferenceClient conferenceClient;
    /**
     * Parcelable taken from the "message" extra. It supplies the first confInfo and EMCU settings,
     * onRestart replays it as a "joinconf" event, and changeWaiting forwards it to the waiting
     * room.
     */
    private CallMessage callMessage;
    /**
     * Besides its visibility toggling, this header is ImmersionBar's title bar, its height sets
     * the video banner offset, and it anchors the join popup in F.
     */
    @BindView(R.id.include_conference_header)
    ConstraintLayout llConferenceHeader;
    @BindView(R.id.include_conference_footer)
    LinearLayout llConferenceFooter;
    /**
     * 摄像头
     */
    private CameraCapturer cameraCapturer;
    /**
     * Camera stream built in startPublish or publishTracks. It is released by the observer in
     * stopPublish or in the sessionAborted branch of a0, and VideoBackgroundSelectorFragment
     * receives it as it stands, so it may be null there.
     */
    private w localStream;
    /**
     * Filled only by the publish and rePublish success callbacks. Most controls test it for null
     * before they act. stopPublish does not clear it; only the sessionAborted branch in a0 sets it
     * back to null.
     */
    private e1 publication;
    /**
     * Subscription to the common mixed stream. It feeds the frame-stall check in startStatsTimer
     * and is resized in onScreenSharingChanged.
     */
    private l1 mixSubscription;
    private l1 auxSubscription;
    /**
     * Written through applyControlUi for ll_onlooker, where keepState is ignored, and directly in
     * the allUnMute/allCameraOn fallbacks of a0. publish() uses it to decide whether both tracks
     * start muted.
     */
    private boolean onlooker = false;
    /**
     * Shared by setFullScreen and toggleHeader, which also hide the footer, so header and footer
     * are always shown or hidden together.
     */
    private boolean headerVisible = true;
    /**
     * Both entries must be granted. requestPermissions finishes the activity on any partial
     * result.
     */
    private final String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };
    /**
     * Added once in joinAfterConnect, and never removed here.
     */
    private AudioSwitchFragment audioSwitchFragment;
    /**
     * True from onResume/onRestart until onStop. When it is false, a mic change refreshes the
     * lock-screen notification, and it is negated into every MeetingBackgroundModel that is
     * posted.
     */
    private boolean foreground;
    private a1 conference;
    private BottomDialog moreDialog;

    /**
     * Minute marks at which startEndTimeCountdown shows an end-of-meeting warning. For example, 7
     * minutes left is not listed, so that tick stays silent while the timer keeps running.
     */
    private final List<Integer> countdownMinutes = new ArrayList<Integer>() {
        {
            add(15);
            add(10);
            add(5);
            add(4);
            add(3);
            add(2);
            add(1);
        }
    };
    /**
     * Set from the more menu when the user hides the local preview. setLocalPreviewVisible then
     * keeps the preview detached regardless of its argument.
     */
    private boolean previewHidden = false;
    /**
     * Mirrors the server's hands list through updateHands. setHandRaised only sends the request
     * and never changes this flag itself.
     */
    private boolean handRaised = false;
    /**
     * Set from the conference scene "preach". updateScene keeps it false for hosts. While it is
     * true, the mic, camera and onlooker buttons only show a toast, and publish() starts both
     * tracks muted.
     */
    private boolean preachMode = false;
    private NormalDialog displayNameDialog;
    /**
     * Recomputed in updateHost by comparing the host value with localUuid. canControl reads it to
     * decide whether remote mute commands apply.
     */
    private boolean isHost = false;
    private String userName;
    /**
     * Capability sets read by buildSubscribeOptions when the view sizes change. The stream
     * observers registered in subscribeMain and subscribeAux refresh them when the streams report
     * an update.
     */
    private m1.b_2 mainStreamOptions;
    private m1.b_2 auxStreamOptions;
    /**
     * mainStream is the common mixed stream. auxStream is non-null only while a remote share is
     * shown, and many branches choose between the main-only layout and the share layout by
     * checking it.
     */
    private i1 mainStream;
    private i1 auxStream;
    /**
     * Created in initData and handed to every local camera stream and to the background selector.
     * onDestroy releases it.
     */
    private MlKitHelper rtcContext;
    private w screenStream;
    private e1 screenPublication;
    private Intent screenCaptureIntent;
    private OwtScreenCapturerAndroid screenCapturer;
    /**
     * Set by networkChanged on any loss or change of network. Cleared by a successful join, by
     * leaveMeeting and at the end of b(). It decides whether b() may offer a rejoin and whether a
     * non-200 ECM state shows the overlay.
     */
    private boolean reconnectPending = false;
    private NormalDialog rejoinDialog;
    /**
     * Holds up to 200 live messages and image recalls while no ChatFragment exists. showChat
     * passes the list to the fragment only when it first creates it.
     */
    private FixSizeLinkedList<LiveMessage> liveMessages;
    /**
     * Set through setReJoinStatus. While it is true, onClick refuses every control, the rejoin
     * button skips a second fetch, and onRestart replays the join.
     */
    private boolean reconnecting;
    /**
     * Remembered during subscribeAllStreams when a slide stream is also an h1. Later SIP slide
     * streams are subscribed through it instead of through themselves.
     */
    private h1 mixedStream;
    private NormalDialog leaveDialog;
    /**
     * Set by delayedFinish so that closeWhenDone schedules at most one delayed finish.
     */
    private boolean finishing = false;
    private Timer endTimeTimer;
    /**
     * Starts as an empty ConfInfo so that reads such as getHostMail() have an object before data
     * arrive. initData replaces it with the call message's info, and onConfInfoChange replaces it
     * with every change whose status is not 10.
     */
    private ConfInfo confInfo = new ConfInfo();
    /**
     * Taken from the VMS conference record in fetchRoomInfo and sent as "ip" in the join body.
     */
    private String remoteIp;
    /**
     * Non-null exactly while the statistics panel is on. setupStatsCollector uses it as the toggle
     * state.
     */
    private Timer rtcStatsTimer;
    /**
     * Read from the "videoWatermark" key of the conference's parametersConfig JSON and passed to a
     * new VideoFragment as need_main_watermark.
     */
    private boolean videoWatermark;
    /**
     * Base URL of every room, stream, token and SIP REST call. initData stops before joining when
     * it is empty, and a "joinconf" call event may replace it.
     */
    private String emcuDomain;
    /**
     * Both renderers come from VideoFragment through bindRenderers. Nothing that touches them
     * should run before that callback.
     */
    private SurfaceViewRenderer localRenderer;
    private SurfaceViewRenderer remoteRenderer;
    /**
     * Created on the first lock-screen notification with id 2; onDestroy cancels that same id.
     */
    private NotificationHelper mediaNotification;

    /**
     * 离开房间
     */
    private void leaveMeeting() {
        // Clearing this flag first means that if b() runs afterwards it takes the
        // conference-info/feedback branch and does not offer a rejoin.
        reconnectPending = false;
        if (conferenceClient != null) {
            try {
                // Schedules a finish after 2 seconds as a fallback before p0 is called. If p0
                // throws, the screen finishes at once instead.
                closeWhenDone();
                conferenceClient.p0();
            } catch (Exception e) {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * The dismiss is posted to the UI thread because joinConference calls this from its network
     * callback.
     */
    private void hideReJoinDialog() {
        LogUtil.debug(tag, "hideReJoinDialog");
        if (rejoinDialog != null) {
            LogUtil.debug(tag, "hideReJoinDialog reJoinDialog != null");
            runOnUiThread(() -> rejoinDialog.dismiss());
        }
    }

    /**
     * The dialog is built on first use and reused afterwards. It cannot be cancelled, so the user
     * must pick either rejoin or leave.
     */
    private void showReJoinDialog() {
        LogUtil.debug(tag, "showReJoinDialog");
        runOnUiThread(() -> {
            if (rejoinDialog == null) {
                rejoinDialog = new NormalDialog(ConferenceActivity.this)
                        .setTitle(getString(R.string.prompt))
                        .setContent("网络异常，请检查网络设置，或尝试重新入会")
                        .setDialogCancelable(false)
                        .setYesOnclickListener("重新入会", (v, dialog) -> {
                            dialog.dismiss();
                            // A fetch already in progress is not doubled. Otherwise the full join
                            // runs with endReconnecting false, which restarts the meeting timer
                            // and shows the video fragment again.
                            if (!reconnecting) {
                                fetchRoomInfo(false);
                            }
                        })
                        .setNoOnclickListener("离开会议", (v, dialog) -> leaveMeeting());
            }
            rejoinDialog.show();
        });

    }

    /**
     * Any of previewHidden, cameraMuted or onlooker forces the preview off whatever the argument
     * says. For example, with cameraMuted true, setLocalPreviewVisible(false) still detaches the
     * renderer. Only when all three are false does the argument choose.
     */
    private void setLocalPreviewVisible(boolean hide) {
        if (previewHidden || cameraMuted || onlooker) {
            videoFragment.detachRenderer(localRenderer);
            localRenderer.setVisibility(View.GONE);
        } else {
            if (hide) {
                videoFragment.detachRenderer(localRenderer);
                localRenderer.setVisibility(View.GONE);
            } else {
                videoFragment.restoreRenderer(localRenderer);
                localRenderer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The mute flag chooses between the publication's i and n calls, and the callback then makes
     * the buttons agree with the result. onClick has already flipped micMuted or cameraMuted
     * through applyControlUi before this runs. On success the button is set again from the flag
     * and re-enabled; on failure the button and the flag are flipped back.
     */
    private void muteMedia(final MediaConstraints.TrackKind kind, boolean mute) {
        if (publication != null) {
            ActionCallback<Void> callback = new ActionCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    LogUtil.debug(tag, "muteMedia onSuccess");
                    switch (kind) {
                        case AUDIO:
                            // The notification's mic icon is read from micMuted when it is built,
                            // so it is rebuilt while the app is in the background to match the new
                            // state.
                            if (!foreground) {
                                showScreenOffNotification();
                            }
                            updateControlButton(llMicSwitch, preachMode || micMuted, true, false);
                            break;
                        case VIDEO:
                            // When the local view is the enlarged one and no share is shown, the
                            // views are swapped back before the camera stops.
                            // setCameraCapturing(mute) then stops capture on mute and restarts it
                            // at 360x640@15 on unmute.
                            if (videoFragment != null
                                    && videoFragment.isSwitched()
                                    && auxStream == null) {
                                videoFragment.switchSmallAndFull();
                            }
                            setCameraCapturing(mute);
                            setPreviewVisible(mute);
                            updateControlButton(llCamSwitch, preachMode || cameraMuted, true, false);
                            break;
                        case AUDIO_AND_VIDEO:
                            updateControlButton(llOnlooker, true, true, false);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onFailure(OwtError errorInfo) {
                    switch (kind) {
                        case AUDIO:
                            // keepState is false here, so this assignment also flips micMuted back
                            // to its value before the click. For example, micMuted true after a
                            // failed mute becomes false again and the button is deselected.
                            updateControlButton(llMicSwitch, !micMuted, true, false);
                            break;
                        case VIDEO:
                            updateControlButton(llCamSwitch, !cameraMuted, true, false);
                            break;
                        case AUDIO_AND_VIDEO:
                            updateControlButton(llOnlooker, false, true, false);
                            break;
                        default:
                            break;
                    }
                    LogUtil.error(tag, "muteMedia onFailure: " + errorInfo.b);
                }
            };
            if (mute) {
                publication.i(kind, callback);
            } else {
                publication.n(kind, callback);
            }
        }
    }

    /**
     * Sends two JSON-patch operations in one PATCH to /rooms/{room}/streams/{streamId}. For
     * mute=true the body is
     * [{"op":"replace","path":"/media/audio/status","value":"inactive"},{"op":"removeaudio","path":"/info/inViews","value":"common"}];
     * unmute uses "active" and "addaudio". The loading dialog spans the request through
     * onStart/onFinish.
     */
    private void muteRemoteStream(final boolean mute, String streamId) throws Exception {
        JSONArray participantListArray = new JSONArray();
        participantListArray.put(new JSONObject().put("op", "replace")
                .put("path", "/media/audio/status")
                .put("value", mute ? "inactive" : "active"));

        participantListArray.put(new JSONObject().put("op", mute ? "removeaudio"
                : "addaudio")
                .put("path", "/info/inViews")
                .put("value", "common"));
        HttpClient.patch()
                .url(emcuDomain + "/rooms/" + conference.c() + "/streams/" + streamId)
                .addHeader("Authorization", Config.EMCU_TOKEN)
                .tag("muteParticipant")
                .enableLog(true)
                .body(participantListArray)
                .build().enqueue(new SimpleCallback() {
                    @Override
                    public void onFailure(int errorCode, String message) {
                        ToastUtils.showToast(ConferenceActivity.this, message);
                    }

                    @Override
                    public void onResponse(String message) {

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(ConferenceActivity.this, getString(R.string.loading), "muteParticipant");
                    }
                });
    }

    /**
     * Used for entering onlooker mode, for preach mode and for a server "pubOff". The views are
     * swapped back and the preview hidden before publishing stops, then capture stops. keepState
     * true keeps the remembered mic and camera choices, while the onlooker flag is set to true;
     * all three buttons show selected and stay clickable.
     */
    private void resetMediaControls() {
        if (videoFragment != null && videoFragment.isSwitched() && auxStream == null) {
            videoFragment.switchSmallAndFull();
        }
        setPreviewVisible(true);
        stopPublish();
        setCameraCapturing(true);
        updateControlButton(llOnlooker, true, true, true);
        updateControlButton(llCamSwitch, true, true, true);
        updateControlButton(llMicSwitch, true, true, true);
    }

    /**
     * Thin wrapper that a0's "UlinkConfInfo_Change" case posts to the UI thread.
     */
    private void onConfInfoChanged(ConfInfo confInfo) {
        onConfInfoChange(confInfo);
    }

    /**
     * Without a client the callback fails at once with code 500, and a null callback is skipped.
     * sendChangeNameMessage passes a null receiver; muteAll passes its target, which may be null.
     */
    public void sendMessage(String receiver, String message, ActionCallback<Void> callback) {
        if (conferenceClient != null) {
            conferenceClient.v0(receiver, message, callback);
        } else if (callback != null) {
            callback.onFailure(new OwtError(500, "内部错误"));
        }
    }

    /**
     * Builds {"event":"changeName","data":{"id":userId,"name":name}}, the same shape that a0's
     * "changeName" case parses. A JSONException only leaves fields out; the message is sent
     * anyway.
     */
    private void sendChangeNameMessage(String userId, String name) {
        JSONObject object = new JSONObject();
        try {
            object.put("event", "changeName");
            object.put("data", new JSONObject().put("id", userId).put("name", name));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendMessage(null, object.toString(), new ActionCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                ToastUtils.showToast(ConferenceActivity.this, "修改成功");
            }

            @Override
            public void onFailure(OwtError errorInfo) {
                ToastUtils.showToast(ConferenceActivity.this, errorInfo.b);
            }
        });
    }

    /***
     * 会控操作回调
     */
    public class ConfControllReceiver extends BroadcastReceiver {
        /**
         * Drops any intent whose "packageName" extra differs from this app's package.
         * showScreenOffNotification sets that extra on its mic intent. The actions are the four
         * registered in registerReceivers.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (!getPackageName().equals(intent.getStringExtra("packageName"))) {
                return;
            }
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "LeaveConf":
                        // Unlike leaveMeeting, this calls p0 and finishes immediately, with no
                        // delayed fallback and without clearing reconnectPending.
                        conferenceClient.p0();
                        finish();
                        break;
                    case "StopScreenSharing":
                        stopScreenSharing();
                        break;
                    case "AudioMute":
                        LogUtil.debug(tag, "AudioMute performClick");
                        if (llMicSwitch != null) {
                            // Goes through the same click path as the footer button, so the
                            // preach-mode, reconnecting and publishing checks in onClick still
                            // apply.
                            llMicSwitch.performClick();
                        }
                        break;
                    case "onConfigurationChanged":
                        updateScreenCaptureFormat(intent.getBooleanExtra("land", false));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * On screen-off it rebuilds the lock-screen notification so its mic button reflects the
     * current micMuted value.
     */
    public class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.debug(tag, "onReceive: " + intent.getAction());
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                showScreenOffNotification();
            }
        }
    }

    /**
     * Both receivers are created once in registerReceivers and unregistered in onDestroy; a null
     * field means registration never happened.
     */
    private ScreenOffReceiver screenOffReceiver;
    private ConfControllReceiver confControlReceiver;

    private void unregisterReceivers() {
        if (confControlReceiver != null) {
            unregisterReceiver(confControlReceiver);
        }
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
        }
    }

    /**
     * Runs on an executor thread (see publish). It creates a 360x640, 15 fps camera capturer and a
     * local stream, then binds the stream to the local renderer only when no share occupies the
     * layout. Otherwise it is only stored so that VideoFragment can show it after the share ends.
     * The stream, options and callback then go to conferenceClient.t0.
     */
    private void startPublish(g1 options, ActionCallback<e1> callback) {
        cameraCapturer = CameraCapturer.create(360, 640, 15, false, true);
        localStream = new w(cameraCapturer, new x(), rtcContext);
        if (auxStream == null) {
            videoFragment.bindStream(localStream, localRenderer, cameraMuted);
        } else {
            videoFragment.setLocalStream(localStream);
        }
        conferenceClient.t0(localStream, options, callback);
    }

    /**
     * Follows the same steps as startPublish; rePublish reaches the client through this method.
     */
    private void publishTracks(g1 options, ActionCallback<e1> callback) {
        cameraCapturer = CameraCapturer.create(360, 640, 15, false, true);
        localStream = new w(cameraCapturer, new x(), rtcContext);
        if (auxStream == null) {
            videoFragment.bindStream(localStream, localRenderer, cameraMuted);
        } else {
            videoFragment.setLocalStream(localStream);
        }
        conferenceClient.t0(localStream, options, callback);
    }

    /**
     * Clearing the field after h() makes collectStats, onScreenSharingChanged and repeated stops
     * skip the old subscription.
     */
    private void stopAuxSubscription() {
        if (auxSubscription != null) {
            auxSubscription.h();
            auxSubscription = null;
        }
    }

    private void stopMixSubscription() {
        if (mixSubscription != null) {
            mixSubscription.h();
            mixSubscription = null;
        }
    }

    /**
     * An observer is attached first so that its a() callback can release localStream through p()
     * unless q() reports true, and then publication.m() is called. The publication field itself
     * stays set after this method.
     */
    private void stopPublish() {
        if (publication != null) {
            publication.b(new e1.a() {
                @Override
                public void a() {
                    if (localStream != null && !localStream.q()) {
                        localStream.p();
                        localStream = null;
                    }
                }

                @Override
                public void b(MediaConstraints.TrackKind trackKind) {

                }

                @Override
                public void c(MediaConstraints.TrackKind trackKind) {

                }
            });
            LogUtil.debug(tag, "stop publish");
            publication.m();
        }
    }

    /**
     * Any previous client is torn down with x() and this activity detached with u0(this) before a
     * new controller is built from the ICE servers, the VMS URL and token and emcuDomain. Only
     * then is the activity registered on the new client.
     */
    private void createClient() {
        if (this.conferenceClient != null) {
            conferenceClient.x();
            conferenceClient.u0(this);
        }
        ConferenceControllerImpl conferenceController = (ConferenceControllerImpl) ConferenceFactory.create(this, false, Config.getIceServers());
        conferenceController.setVmsUrl(Config.getVmsUrl());
        conferenceController.setEmcuDomain(emcuDomain);
        conferenceController.setVmsToken(Config.getVmsToken());
        conferenceClient = conferenceController.getConferenceClient();
        conferenceClient.s(this);
    }

    /**
     * The token comes from requestToken. On success the controller is marked joined and filled
     * with self and participants, duplicate links of this device are removed, and the reconnect
     * flags are cleared. endReconnecting then decides whether media is republished at once or the
     * video fragment is shown first.
     */
    private void joinConference(String token, boolean endReconnecting) {
        conferenceClient.C(token, new ActionCallback<a1>() {
            @Override
            public void onSuccess(a1 result) {
                LogUtil.debug(tag, "join meeting successs!");
                ConferenceControllerImpl controller = (ConferenceControllerImpl) ConferenceFactory.getCurrent();
                controller.setJoined(true);
                // 设置会议信息
                controller.setConferenceInfo(result);
                // 设置自己
                ParticipantInfo self = ParticipantInfo.wrapParticipant(result.d());
                self.setSelf(true);
                controller.setSelf(self);
                controller.addParticipant(self);
                // 设置参会成员
                for (d1 participant : result.a()) {
                    ParticipantInfo participantInfo = ParticipantInfo.wrapParticipant(participant);
                    if (TextUtils.equals(confInfo.getHostMail(), participantInfo.getTerminalName())) {
                        participantInfo.setHost(true);
                    }
                    controller.addParticipant(participantInfo);
                }
                // Runs before conference is assigned, against the fresh join result, so links left
                // by an earlier session of this device are deleted from the room.
                removeDuplicateLinks(result, DeviceUtil.getOrCreateDeviceId(ConferenceActivity.this));
                conference = result;
                reconnecting = false;
                reconnectPending = false;
                // Fields are already stored at this point; only the UI and ECM steps are skipped
                // once the screen is destroyed.
                if (isDestroyed()) {
                    return;
                }
                hideReJoinDialog();
                setReJoinStatus(false);
                disconnectEcm();
                // External conferences subscribe to ECM by confId; onDestroy calls
                // logoutEcm(confId) under the same isInternalConf test.
                if (!UserUtils.isInternalConf(confInfo)) {
                    EcmClient.getInstance().subscribe(confId);
                }
                runOnUiThread(() -> {
                    // On a rejoin, VideoFragment and its renderers already exist, so media is
                    // republished directly. On a first join, showVideoFragment leads to
                    // bindRenderers, and that callback calls publish and resubscribeAll.
                    if (endReconnecting) {
                        publish();
                        resubscribeAll();
                    } else {
                        meetingTimer.start();
                        showVideoFragment();
                    }
                });
                // Rebuilt from scratch from each participant's d flag, so the list reflects this
                // join only. getParticipantInfos reads it to mark members offline.
                offlineParticipantIds.clear();
                for (d1 participant : conference.a()) {
                    LogUtil.debug(tag, "onConnected->participant: " + participant.c);
                    if (!participant.d) {
                        offlineParticipantIds.add(participant.a);
                    }
                    // Each participant gets an observer whose a() callback removes its id from the
                    // participants list and from the chat.
                    participant.a(new d1.a() {
                        @Override
                        public void a() {
                            ParticipantInfo updatedParticipant = ParticipantInfo.wrapParticipant(participant);
                            if (participantsFragment != null) {
                                participantsFragment.onParticipantLeft(updatedParticipant.getId());
                            }
                            if (chatFragment != null) {
                                chatFragment.removeParticipant(updatedParticipant.getId());
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(OwtError errorInfo) {
                runOnUiThread(() -> {
                    // Toasts are skipped on a rejoin, but the screen finishes on every failure. A
                    // known error text is compared case-insensitively with the English message of
                    // each ErrorMsg entry and shown in the current language; anything else is
                    // shown raw after a generic prefix.
                    if (!endReconnecting) {
                        if (ErrorMsg.ERROR_ROOM_FULL.enMsg.equalsIgnoreCase(errorInfo.b)) {//房间已满
                            ToastUtils.showToast(ConferenceActivity.this, ErrorMsg.ERROR_ROOM_FULL.getCurrentLangMsg(ConferenceActivity.this));
                        } else if (ErrorMsg.ERROR_ROOM_LOCKED.enMsg.equalsIgnoreCase(errorInfo.b)) {//房间锁定中，新参会者不可加入
                            ToastUtils.showToast(ConferenceActivity.this, ErrorMsg.ERROR_ROOM_LOCKED.getCurrentLangMsg(ConferenceActivity.this));
                        } else if (ErrorMsg.ERROR_EMCU_FULL_LOAD.enMsg.equalsIgnoreCase(errorInfo.b)) {//emcu已满负载
                            ToastUtils.showToast(ConferenceActivity.this, ErrorMsg.ERROR_EMCU_FULL_LOAD.getCurrentLangMsg(ConferenceActivity.this));
                        } else if (ErrorMsg.ERROR_EMCU_PREF_DISMATCH.enMsg.equalsIgnoreCase(errorInfo.b)) {//emcu与自身偏好不匹配
                            ToastUtils.showToast(ConferenceActivity.this, ErrorMsg.ERROR_EMCU_PREF_DISMATCH.getCurrentLangMsg(ConferenceActivity.this));
                        } else {
                            ToastUtils.showToast(ConferenceActivity.this, getString(R.string.join_failed_reason) + errorInfo.b);
                        }
                    }
                    finish();
                });
            }
        }, null);
    }

    /**
     * Runs after every permission is granted. When ConferenceFactory's current controller is a
     * ConferenceControllerImpl, its client and its already-joined conference are reused with no
     * network join; otherwise a new client is created and the full HTTP join starts.
     */
    private void joinAfterConnect() {
        registerReceivers();
        if (audioSwitchFragment == null) {
            audioSwitchFragment = new AudioSwitchFragment();
            switchFragment(audioSwitchFragment, R.id.fl_audio_switch_container);
        }

        final ConferenceController controller = ConferenceFactory.getCurrent();
        if (controller instanceof ConferenceControllerImpl) {
            conferenceClient = controller.getConferenceClient();
            conferenceClient.s(this);
            // Uses the client's current conference in place of a fresh join result, with the same
            // duplicate-link cleanup, offline list and leave observers as joinConference.
            removeDuplicateLinks(conferenceClient.B(), DeviceUtil.getOrCreateDeviceId(ConferenceActivity.this));
            conference = conferenceClient.B();
            reconnecting = false;
            reconnectPending = false;
            meetingTimer.start();
            showVideoFragment();
            offlineParticipantIds.clear();
            for (d1 participant : conference.a()) {
                LogUtil.debug(tag, "onConnected->participant: " + participant.c);
                if (!participant.d) {
                    offlineParticipantIds.add(participant.a);
                }
                participant.a(new d1.a() {
                    @Override
                    public void a() {
                        if (participantsFragment != null) {
                            participantsFragment.onParticipantLeft(participant.a);
                        }
                        if (chatFragment != null) {
                            chatFragment.removeParticipant(participant.a);
                        }
                    }
                });
            }
        } else {
            createClient();
            fetchRoomInfo(false);
        }
    }

    /**
     * Encodes H264 with the value 512 passed to g0. On success every track that is muted, in
     * onlooker mode or in preach mode is muted on the publication through i and taken out of the
     * common view over REST. For example, preachMode true with the other flags false mutes both
     * tracks and shows all three buttons selected. keepState true leaves micMuted and cameraMuted
     * as they were.
     */
    private void publish() {
        LogUtil.debug(tag, "publish");
        g0 encodingParams = new g0(new f0(MediaCodecs.VideoCodec.H264), 512);
        g1 options = g1.a()
                .a(encodingParams)
                .b();
        final ActionCallback<e1> callback = new ActionCallback<e1>() {

            @Override
            public void onSuccess(e1 result) {
                publication = result;
                setPreviewVisible(cameraMuted || preachMode);
                if (cameraMuted || onlooker || preachMode) {
                    publication.i(MediaConstraints.TrackKind.VIDEO, null);
                    sendTrackOperation(MediaConstraints.TrackKind.VIDEO, true);
                } else {
                    sendTrackOperation(MediaConstraints.TrackKind.VIDEO, false);
                }
                if (micMuted || onlooker || preachMode) {
                    publication.i(MediaConstraints.TrackKind.AUDIO, null);
                    sendTrackOperation(MediaConstraints.TrackKind.AUDIO, true);
                } else {
                    sendTrackOperation(MediaConstraints.TrackKind.AUDIO, false);
                }
                updateControlButton(llOnlooker, preachMode || onlooker, true, true);
                updateControlButton(llCamSwitch, preachMode || onlooker || cameraMuted, true, true);
                updateControlButton(llMicSwitch, preachMode || onlooker || micMuted, true, true);
            }

            @Override
            public void onFailure(OwtError errorInfo) {
                LogUtil.error(tag, "推流失败" + errorInfo.b);
                if (!TextUtils.isEmpty(errorInfo.b)) {
                    ToastUtils.showToast(ConferenceActivity.this, "推流失败" + errorInfo.b);
                }
                // On failure the onlooker flag is flipped through applyControlUi, and the camera
                // and mic buttons show the new value.
                updateControlButton(llOnlooker, !onlooker, true, true);
                updateControlButton(llCamSwitch, !onlooker, true, true);
                updateControlButton(llMicSwitch, !onlooker, true, true);

            }
        };
        // Creating the capturer and calling t0 happen on the executor; the callbacks only post UI
        // changes through updateControlButton.
        executor.execute(() -> startPublish(options, callback));
    }

    /**
     * Differs from publish only in what it mutes: only cameraMuted and micMuted count, not
     * onlooker or preach mode. The allUnMute and allCameraOn fallbacks in a0 set those flags just
     * before calling this. For example, after allUnMute (mic on, camera off) video goes through i
     * plus "removevideo" and audio gets "addaudio".
     */
    private void rePublish() {
        LogUtil.debug(tag, "rePublish");
        g0 encodingParams = new g0(new f0(MediaCodecs.VideoCodec.H264), 512);
        g1 options = g1.a()
                .a(encodingParams)
                .b();
        final ActionCallback<e1> callback = new ActionCallback<e1>() {

            @Override
            public void onSuccess(e1 result) {
                publication = result;
                setPreviewVisible(cameraMuted || preachMode);
                if (cameraMuted) {
                    publication.i(MediaConstraints.TrackKind.VIDEO, null);
                    sendTrackOperation(MediaConstraints.TrackKind.VIDEO, true);
                } else {
                    sendTrackOperation(MediaConstraints.TrackKind.VIDEO, false);
                }
                if (micMuted) {
                    publication.i(MediaConstraints.TrackKind.AUDIO, null);
                    sendTrackOperation(MediaConstraints.TrackKind.AUDIO, true);
                } else {
                    sendTrackOperation(MediaConstraints.TrackKind.AUDIO, false);
                }
                updateControlButton(llOnlooker, onlooker, true, true);
                updateControlButton(llCamSwitch, onlooker || cameraMuted, true, true);
                updateControlButton(llMicSwitch, onlooker || micMuted, true, true);

            }

            @Override
            public void onFailure(OwtError errorInfo) {
                LogUtil.error(tag, errorInfo.b);
                updateControlButton(llOnlooker, !onlooker, true, true);
                updateControlButton(llCamSwitch, !onlooker, true, true);
                updateControlButton(llMicSwitch, !onlooker, true, true);

            }
        };
        executor.execute(() -> publishTracks(options, callback));
    }

    /**
     * Calls EcmClient.joinConference() after a successful join.
     */
    private void disconnectEcm() {
        EcmClient.getInstance().joinConference();
    }

    private void logoutEcm(String userId) {
        EcmClient.getInstance().unsubscribe(userId);
    }

    /**
     * Calls EcmClient.hangupConference() in onDestroy unless the screen is moving to the waiting
     * room.
     */
    private void disconnectEcmPush() {
        EcmClient.getInstance().hangupConference();
    }

    /**
     * 更新底部按钮；keepState 为 false 时同时改变对应的麦克风/摄像头状态
     */
    private void updateControlButton(final LinearLayout layout, final boolean selected, final boolean clickable, final boolean keepState) {
        // runOnUiThread runs the block inline when the caller is already on the UI thread. From
        // onClick, the flag change made when keepState is false is therefore visible to the next
        // statement, but from network callbacks it happens later.
        runOnUiThread(() -> applyControlUi(layout, keepState, selected, clickable));
    }

    /**
     * AUDIO_AND_VIDEO changes both the mic and the camera button. The onlooker button is never
     * touched here.
     */
    private void updateTrackButtons(MediaConstraints.TrackKind trackKind, boolean selected, boolean clickable, boolean keepState) {
        switch (trackKind) {
            case AUDIO:
                updateControlButton(llMicSwitch, selected, clickable, keepState);
                break;
            case VIDEO:
                updateControlButton(llCamSwitch, selected, clickable, keepState);
                break;
            case AUDIO_AND_VIDEO:
                updateControlButton(llMicSwitch, selected, clickable, keepState);
                updateControlButton(llCamSwitch, selected, clickable, keepState);
                break;
            default:
                break;
        }
    }

    /**
     * A "system" originator is always obeyed; anyone else is obeyed only when this user is not the
     * host. For example, a host receiving "allMute" from another participant ignores it, while a
     * non-host receiving the same message obeys.
     */
    private boolean canControl(String originator) {
        return "system".equals(originator) || !isHost;
    }

    /**
     * commitNowAllowingStateLoss removes the fragment synchronously and also works after state is
     * saved. Setting the field to null lets the next showParticipants rebuild the list from the
     * new conference.
     */
    private void removeParticipantsFragment() {
        if (participantsFragment != null && participantsFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .remove(participantsFragment)
                    .commitNowAllowingStateLoss();
            participantsFragment = null;
        }
    }

    /**
     * Posts to the UI thread before the toast, since a0 calls it from the message handler.
     */
    private void showMuteNotice(String msg, String from) {
        runOnUiThread(() -> showKickMessage(msg, from));
    }

    /**
     * Runs on the executor because the two PATCH calls below block. The participant's c string is
     * parsed as JSON and its "name" replaced; the result goes to /participants, then the label is
     * set on the common mixed stream for the participant's own non-share stream, then a changeName
     * message is broadcast. An unknown id or an empty c returns before any request.
     */
    private void editParticipant(String participantId, String name) {
        String participantsName = null;
        if (!TextUtils.equals(participantId, conference.d().a)) {
            for (d1 participant : conference.a()) {
                if (TextUtils.equals(participantId, participant.a)) {
                    participantsName = participant.c;
                    break;
                }
            }
        } else {
            participantsName = conference.d().c;
        }
        if (TextUtils.isEmpty(participantsName)) {
            return;
        }
        String roomId = conference.c();
        String audioStreamId = "",
                participantVideoStreamId = "";
        // Every h1 stream labelled "common" updates audioStreamId and every matching non-share
        // stream updates the video id, so the last match in the list wins for each.
        for (i1 stream : conference.b()) {
            if (stream instanceof h1 && "common".equals(((h1) stream).l)) {
                audioStreamId = stream.l();
            } else if (TextUtils.equals(stream.q(), participantId) && !StreamTypeChecker.isScreenShareStream(stream)) {
                participantVideoStreamId = stream.l();
            }
        }
        try {
            JSONObject jsonObject = new JSONObject(participantsName);
            jsonObject.put("name", name);
            if (!changeParticipantName(roomId, participantId, jsonObject.toString())) {
                ToastUtils.showToast(this, "修改名称失败");
                return;
            }
            if (!changeStreamLabel(roomId, audioStreamId, participantVideoStreamId, name)) {
                ToastUtils.showToast(this, "修改名牌失败");
                return;
            }
            sendChangeNameMessage(participantId, name);
        } catch (Exception e) {
            ToastUtils.showToast(this, "修改名称失败");
            e.printStackTrace();
        } finally {
            // The loading dialog opened by changeDisplayName is closed on the UI thread whichever
            // way the try block ends.
            runOnUiThread(LoadingProgressDialog::stopLoading);
        }
    }

    /**
     * Blocking execute(), so it must run off the UI thread. The body replaces "/user" with the
     * given JSON string. Success needs both a 2xx status and a response that JsonUtils accepts as
     * valid JSON; a null body counts as failure.
     */
    private boolean changeParticipantName(String roomId, String participantId, String data) throws IOException {
        JSONArray participantListArray = new JSONArray();
        try {
            participantListArray.put(new JSONObject().put("op", "replace").put("path", "/user").put("value", data));
        } catch (JSONException e) {
            return false;
        }
        Response response = HttpClient.patch().url(emcuDomain + "/rooms/" + roomId + "/participants/" + participantId)
                .tag("changeName")
                .enableLog(true)
                .addHeader("Authorization", Config.EMCU_TOKEN)
                .body(participantListArray)
                .build().execute();
        if (response.body() == null) {
            return false;
        }
        String message = response.body().string();
        LogUtil.debug(tag, "message: " + message);
        if (!response.isSuccessful() || !JsonUtils.isValidJson(message)) {
            ToastUtils.showToast(this, "修改失败：" + message);
            return false;
        }
        return true;
    }

    /**
     * The PATCH goes to the common audio stream's URL while the operation's "stream" field names
     * the participant's video stream, so the label is set on that stream within the mixed view.
     * Success follows the same rule as changeParticipantName.
     */
    private boolean changeStreamLabel(String roomId, String audioStreamId, String participantVideoStreamId, String label) throws IOException {
        JSONArray participantListArray = new JSONArray();
        try {
            JSONObject setStreamLabel = new JSONObject()
                    .put("op", "setStreamLabel")
                    .put("path", "/info/labels")
                    .put("stream", participantVideoStreamId)
                    .put("value", label);
            participantListArray.put(setStreamLabel);
        } catch (JSONException e) {
            return false;
        }
        Response response = HttpClient.patch().url(emcuDomain + "/rooms/" + roomId + "/streams/" + audioStreamId)
                .tag("changeName")
                .enableLog(true)
                .addHeader("Authorization", Config.EMCU_TOKEN)
                .body(participantListArray)
                .build().execute();
        if (response.body() == null) {
            return false;
        }
        String message = response.body().string();
        LogUtil.debug(tag, "message: " + message);
        if (!response.isSuccessful() || !JsonUtils.isValidJson(message)) {
            ToastUtils.showToast(this, "修改失败：" + message);
            return false;
        }
        return true;
    }

    /**
     * The sticky "in meeting" background event is posted first, and the BFCP stop is sent while
     * screenPublication is still set because it needs the publication id. Nulling screenCapturer
     * lets startScreenShare run again. With no share active, only the event is posted.
     */
    private void stopScreenSharing() {
        EventBus.getDefault().postSticky(new MeetingBackgroundModel("会议中", meetingTimer.getBase(), !foreground, false,
                VideoChatType.ULINK_MCU_CONF));
        if (screenPublication != null) {
            sendSipBfcp(false, screenPublication.a());
        }
        if (screenPublication != null) {
            LogUtil.debug(tag, "停止投屏推流");
            screenPublication.m();
            screenPublication = null;
        }
        if (screenCapturer != null) {
            LogUtil.debug(tag, "停止投屏采集");
            screenCapturer.stopCapture();
            screenCapturer = null;
        }
    }

    /**
     * The finish is scheduled only once, since delayedFinish sets finishing before it sleeps.
     */
    private void closeWhenDone() {
        if (!finishing) {
            executor.execute(() -> delayedFinish());
        }
    }

    /**
     * Sleeps 2000 ms on a pool thread, then finishes on the UI thread.
     */
    private void delayedFinish() {
        finishing = true;
        SystemClock.sleep(2000);
        runOnUiThread(this::finish);
    }

    private String getSelfId() {
        return conference != null ? conference.d().a : null;
    }

    /**
     * With min true it picks the narrowest 16:9 or 9:16 resolution, the lowest fps and the lowest
     * bitrate; otherwise the widest and the highest. For example, from 1920x1080, 1280x720 and
     * 640x480, min gives 1280x720 (640x480 fails both ratio tests) and max gives 1920x1080. When
     * no resolution matches, width and height stay 0. The c and d lists must not be empty because
     * element 0 seeds fps and bps, and fps is only logged.
     */
    private l1.b_2 buildSubscribeOptions(m1.b_2 capabilities, boolean min) {
        int width = 0, height = 0, fps = capabilities.c.get(0);
        double bps = capabilities.d.get(0);
        if (min) {
            for (HashMap<String, Integer> resolution : capabilities.b) {
                int rw = resolution.get("width"), rh = resolution.get("height");
                // Integer cross-multiplication tests the aspect ratio without rounding: 1280*9 =
                // 11520 = 720*16, so 1280x720 passes.
                if (rw * 9 == rh * 16 || rw * 16 == rh * 9) {
                    if (width == 0) {
                        width = rw;
                        height = rh;
                    } else if (rw < width) {
                        width = rw;
                        height = rh;
                    }
                }
            }
            for (int frameRate : capabilities.c) {
                if (frameRate < fps) {
                    fps = frameRate;
                }
            }
            for (double bitrate : capabilities.d) {
                if (bitrate < bps) {
                    bps = bitrate;
                }
            }
        } else {
            for (HashMap<String, Integer> resolution : capabilities.b) {
                int rw = resolution.get("width"), rh = resolution.get("height");
                if (rw * 9 == rh * 16 || rw * 16 == rh * 9) {
                    if (rw > width) {
                        width = rw;
                        height = rh;
                    }
                }
            }
            for (int frameRate : capabilities.c) {
                if (frameRate > fps) {
                    fps = frameRate;
                }
            }
            for (double bitrate : capabilities.d) {
                if (bitrate > bps) {
                    bps = bitrate;
                }
            }
        }
        LogUtil.debug(tag, "getMaxOrMinOption: " + width + "x" + height + "@" + fps + "@" + bps);
        l1.b_2 options = new l1.b_2();
        options.b = width;
        options.a = height;
        options.e = bps;
        return options;
    }

    /**
     * Takes the widest advertised resolution whatever its ratio, the highest fps but never below
     * 6, and the highest non-null bitrate, which is 0 if none is given. For example, sizes 640x360
     * and 1280x720, fps [15, 30] and bitrates [null, 800] give 1280x720 at 30 fps and 800. Codecs
     * are offered as H264 then VP8 and OPUS then PCMU; audio/video choose which parts are
     * requested, with the main stream asking for both and the share for video only.
     */
    private k1 buildVideoOptions(i1 stream, boolean audio,
                                            boolean video) {
        int width = 0;
        int height = 0;

        for (HashMap<String, Integer> resolution : stream.h.b.b) {
            int rw = resolution.get("width"), rh = resolution.get("height");
            if (rw > width) {
                width = rw;
                height = rh;
            }
        }
        int fps = 6;
        for (Integer f : stream.h.b.c) {
            if (f > fps) {
                fps = f;
            }
        }
        double bps = 0;
        for (Double b : stream.h.b.d) {
            if (b == null) {
                continue;
            }
            if (b > bps) {
                bps = b;
            }
        }

        LogUtil.error("getBestOptions ", width + "," + height + "," + fps);

        k1.d_2 videoOptions = k1.d_2.f()
                .e(width, height)
                .d(fps)
                .c(bps)
                .a(new f0(MediaCodecs.VideoCodec.H264))
                .a(new f0(MediaCodecs.VideoCodec.VP8)).b();
        k1.b_2 audioOptions = k1.b_2.a()
                .a(new r(MediaCodecs.AudioCodec.OPUS))
                .a(new r(MediaCodecs.AudioCodec.PCMU)).b();

        return k1.a(audio, video).b(audioOptions).c(videoOptions).a();
    }

    /**
     * Keeps the flag and the overlay in step; the overlay is switched on the UI thread.
     */
    private void setReJoinStatus(boolean flag) {
        reconnecting = flag;
        setReconnectVisible(flag);
    }

    private void setReconnectVisible(boolean visible) {
        runOnUiThread(() -> conferenceReconnectLayout.setVisibility(visible ? View.VISIBLE : View.GONE));
    }

    /**
     * The password extra read here already holds the MD5 value that setMeetingPassword wrote, not
     * the typed text. The room is looked up by number; error code -10006 shows the rejoin dialog,
     * and any other failure finishes the screen.
     */
    private void fetchRoomAndJoin(boolean endReconnecting) {
        String conferenceNumber = getIntent().getStringExtra("ulink_meeting_number");
        String conferencePassword = getIntent().getStringExtra("ulink_meeting_passowrd");
        HttpClient.get()
                .url(emcuDomain + "/rooms/name:" + conferenceNumber)
                .addHeader("Authorization", Config.EMCU_TOKEN)
                .enableLog(true)
                .responseClass(room.class)
                .parser(new ResultParser<>())
                .build().enqueue(new HttpCallback<room>() {
            @Override
            public void onFailure(int errorCode, String message) {
                ToastUtils.showToast(ConferenceActivity.this, message);
                if (errorCode == -10006) {
                    showReJoinDialog();
                } else {
                    finish();
                }
            }

            @Override
            public void onSuccess(room roomInfo) {
                // In the token request, "user" is sent as a JSON string inside the object while
                // "preference" is a nested object. A JSONException only leaves later fields out
                // and the request is still sent.
                JSONObject object = new JSONObject();
                JSONObject user = new JSONObject();
                JSONObject preference = new JSONObject();
                String cloudRoomId = "";
                if (callMessage != null && callMessage.getConfInfo() != null) {
                    cloudRoomId = callMessage.getConfInfo().getCloudRoomId();
                }
                try {
                    object.put("role", "presenter");
                    object.put("room", roomInfo.get_id());
                    preference.put("isp", MmkvUtils.getString("isp_name", ""));
                    preference.put("region", "shanghai");
                    preference.put("password", conferencePassword);
                    user.put("confId", confId);
                    user.put("number", conferenceNumber);
                    user.put("roomId", cloudRoomId);
                    user.put("name", userName);
                    user.put("uuid", localUuid);
                    user.put("platform", "ANDROID");
                    user.put("waiting", false);
                    user.put("userId", MmkvUtils.getString("sp_userid", ""));
                    user.put("ip", remoteIp);
                    user.put("deviceId", DeviceUtil.getOrCreateDeviceId(ConferenceActivity.this));
                    object.put("user", user.toString());
                    object.put("preference", preference);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.debug(tag, "joinBody: " + user.toString());
                requestToken(object, endReconnecting);
            }
        });
    }

    /**
     * Each of the publication, the mix subscription and the share subscription asks for its own
     * report and passes it to the video fragment, with the two flags set to (true,false),
     * (false,false) and (false,true) respectively. Failures are ignored, and a null source is
     * skipped.
     */
    private void collectStats() {
        if (publication != null) {
            publication.d(new ActionCallback<RTCStatsReport>() {
                @Override
                public void onSuccess(RTCStatsReport result) {
                    videoFragment.updateStats(result, true, false);
                }

                @Override
                public void onFailure(OwtError errorInfo) {
                }
            });
        }
        if (mixSubscription != null) {
            mixSubscription.c(new ActionCallback<RTCStatsReport>() {
                @Override
                public void onSuccess(RTCStatsReport result) {
                    videoFragment.updateStats(result, false, false);
                }

                @Override
                public void onFailure(OwtError errorInfo) {
                }
            });
        }
        if (auxSubscription != null) {
            auxSubscription.c(new ActionCallback<RTCStatsReport>() {
                @Override
                public void onSuccess(RTCStatsReport result) {
                    videoFragment.updateStats(result, false, true);
                }

                @Override
                public void onFailure(OwtError errorInfo) {
                }
            });
        }
    }

    private void removeShareToastView(ViewGroup rootView) {
        rootView.removeView(toastView);
    }

    /**
     * Removes the toast only when it is the persistent pause message from handleShareStream, which
     * has no hide timer of its own.
     */
    private void removeShareToastIfPaused() {
        if (toastView != null && "shareStream.pause".equals(toastView.getTag())) {
            ViewGroup rootView = findViewById(R.id.layout_meeting);
            runOnUiThread(() -> removeShareToastView(rootView));
        }
    }

    /**
     * Sends one PATCH per stream whose q() starts with "Sip", with the same body as
     * muteRemoteStream.
     */
    private void muteSipStreams(boolean mute) throws Exception {
        for (i1 stream : conferenceClient.B().b()) {
            if (stream.q().startsWith("Sip")) {
                muteRemoteStream(mute, stream.l());
            }
        }
    }

    /**
     * 提示被强制关闭/开启麦克风和摄像头
     */
    private void showKickMessage(String msg, String originator) {
        // msg must contain one %s. It is filled with one role label when the originator is
        // "system" and with the host label for anyone else; for example, "您已被%s禁麦" from a host id
        // gets the host label.
        if ("system".equals(originator)) {
            ToastUtils.showActivityToast(this,
                    String.format(msg, "会控人员"), Gravity.CENTER, Toast.LENGTH_LONG);
        } else {
            ToastUtils.showActivityToast(this,
                    String.format(msg, "主持人"), Gravity.CENTER, Toast.LENGTH_LONG);
        }
    }

    private void hideKeyboardOnDismiss(DialogInterface dialog) {
        hideKeyboard();
    }

    /**
     * Cancelling the name dialog ends the whole screen, since no join can proceed without a name.
     */
    private void onCancelDisplayName(View view, Dialog dialog) {
        dialog.dismiss();
        finish();
    }

    /**
     * Does nothing when no view has focus or the focused view has no window token.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); //隐藏软键盘
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void updateWaitingRoom(boolean waitingOpened) {
        if (participantsFragment != null) {
            participantsFragment.setWaitingRoomOpened(waitingOpened);
        }
    }

    /**
     * Posts {"confTalkEnable": enabled} to the conference template endpoint. onSuccess leaves
     * confInfo untouched, so the menu text only changes when a later onConfInfoChange brings the
     * new value.
     */
    private void setConfTalkEnabled(String conferenceId, final boolean enabled) {
        JSONObject object = new JSONObject();
        try {
            object.put("confTalkEnable", enabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post()
                .url(Config.getVmsUrl() + "/admin/api/v2/control/setConferenceConfigTemplate/" + conferenceId)
                .addHeader("Authorization", Config.getVmsToken())
                .tag("enableConfTalk")
                .enableLog(true)
                .body(object)
                .responseClass(Result.class)
                .parser(new ResultParser<>())
                .build().enqueue(new HttpCallback<Result<Void>>() {
            @Override
            public void onFailure(int errorCode, String message) {
                ToastUtils.showToast(ConferenceActivity.this, message);
            }

            @Override
            public void onSuccess(Result<Void> result) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadingProgressDialog.showLoading(ConferenceActivity.this, getString(R.string.loading), "enableConfTalk");
            }
        });
    }

    /**
     * Same endpoint and behaviour as setConfTalkEnabled, with the "joinWaitingRoom" key.
     */
    private void setWaitingRoomEnabled(String conferenceId, boolean enabled) {
        JSONObject object = new JSONObject();
        try {
            object.put("joinWaitingRoom", enabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post()
                .url(Config.getVmsUrl() + "/admin/api/v2/control/setConferenceConfigTemplate/" + conferenceId)
                .addHeader("Authorization", Config.getVmsToken())
                .tag("enableWaitingRoom")
                .enableLog(true)
                .body(object)
                .responseClass(Result.class)
                .parser(new ResultParser<>())
                .build().enqueue(new HttpCallback<Result<Void>>() {
            @Override
            public void onFailure(int errorCode, String message) {
                ToastUtils.showToast(ConferenceActivity.this, message);
            }

            @Override
            public void onSuccess(Result<Void> result) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadingProgressDialog.showLoading(ConferenceActivity.this, getString(R.string.loading), "enableWaitingRoom");
            }
        });
    }

    /**
     * Sizes the main container to the full screen; onConfigurationChanged calls it again so the
     * container follows rotation.
     */
    private void adjustFragmentSize() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fragmentContainer.getLayoutParams();
        layoutParams.height = DensityUtils.getScreenHeight(this);
        layoutParams.width = DensityUtils.getScreenWidth(this);
        fragmentContainer.setLayoutParams(layoutParams);
    }

    /**
     * Uses a 30-second connect, read and write timeout. The raw response body is treated as the
     * join token and passed on with endReconnecting unchanged; any failure finishes the screen.
     */
    private void requestToken(JSONObject body, final boolean endReconnecting) {
        HttpClient.post()
                .url(emcuDomain + "/tokens")
                .connectTimeout(30 * 1000)
                .readTimeout(30 * 1000)
                .writeTimeout(30 * 1000)
                .addHeader("Authorization", Config.EMCU_TOKEN)
                .body(body)
                .build().enqueue(new SimpleCallback() {
            @Override
            public void onFailure(int errorCode, String message) {
                ToastUtils.showToast(ConferenceActivity.this, getString(R.string.token_error) + message);
                finish();
            }

            @Override
            public void onResponse(String message) {
                joinConference(message, endReconnecting);
            }
        });
    }

    /**
     * Sends {"handerUuid": localUuid, "active": active}. handRaised changes only when the next
     * hands list arrives through onConfInfoChange.
     */
    private void setHandRaised(boolean active) {
        JSONObject object = new JSONObject();
        try {
            object.put("handerUuid", localUuid);
            object.put("active", active);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post()
                .url(Config.getVmsUrl() + "/admin/api/v2/control/" + confId + "/setHander")
                .addHeader("Authorization", Config.getVmsToken())
                .enableLog(true)
                .body(object.toString())
                .build().enqueue(new SimpleCallback() {
            @Override
            public void onFailure(int errorCode, String message) {
                ToastUtils.showToast(ConferenceActivity.this, message);
            }

            @Override
            public void onResponse(String message) {

            }
        });
    }

    /**
     * Returns an empty list before the first join. Monitor participants are skipped. Host and
     * speaker come from confInfo, audio and video from the first stream whose owner id matches
     * (its j and k fields equal "active"), offline status from offlineParticipantIds, and sharing
     * from any share stream owned by the participant.
     */
    private ArrayList<ParticipantInfo> getParticipantInfos() {
        if (conference == null) {
            return new ArrayList<>();
        }

        List<i1> streams = conference.b();
        List<String> sharingIds = new ArrayList<>();
        for (i1 stream : streams) {
            if (StreamTypeChecker.isScreenShareStream(stream)) {
                sharingIds.add(stream.q());
            }
        }
        ArrayList<ParticipantInfo> participantInfos = new ArrayList<>();
        for (d1 participant : conference.a()) {
            if ("monitor".equals(participant.b)) {
                continue;
            }
            ParticipantInfo participantInfo = ParticipantInfo.wrapParticipant(participant);
            participantInfo.setSharing(false);
            if (TextUtils.equals(confInfo.getHostMail(), participantInfo.getTerminalName())) {
                participantInfo.setHost(true);
            }
            if (TextUtils.equals(confInfo.getSpeaker(), participantInfo.getId())) {
                participantInfo.setSpeaker(true);
            }
            for (i1 stream : conference.b()) {
                if (TextUtils.equals(stream.q(), participantInfo.getId())) {
                    participantInfo.setAudio("active".equals(stream.j));
                    participantInfo.setVideo("active".equals(stream.k));
                    break;
                }
            }
            for (String offlineId : offlineParticipantIds) {
                if (TextUtils.equals(offlineId, participantInfo.getId())) {
                    participantInfo.setOnline(false);
                    break;
                }
            }
            for (String sharingId : sharingIds) {
                if (TextUtils.equals(sharingId, participant.a)) {
                    participantInfo.setSharing(true);
                    break;
                }
            }
            participantInfos.add(participantInfo);
        }
        return participantInfos;
    }

    /**
     * mainHandler carries only toast hide timers, so clearing all its callbacks stops the previous
     * toast's pending hide before that toast is removed and the new one shown.
     */
    private void showToastMessage(String msg, String position, long duration, String tag) {
        mainHandler.removeCallbacksAndMessages(null);
        hideToastView();
        showToast(msg, position, duration, tag);
    }

    private final Handler mainHandler = new Handler();

    /**
     * An empty message or a duration of 0 shows nothing, which is how the "recovery" case ends up
     * only clearing the pause toast. A negative duration shows the toast with no hide timer. "top"
     * places it 60 dp plus the status bar below the video layout's top, "bottom" 60 dp above its
     * bottom, and any other value, such as "middle" or "", centres it.
     */
    private void showToast(String message, String position, long duration, String tag) {
        if (TextUtils.isEmpty(message) || duration == 0) {
            return;
        }
        ViewGroup rootView = findViewById(R.id.layout_meeting);
        toastView = new TextView(this);
        toastView.setTag(tag);
        toastView.setText(message);
        toastView.setTextColor(Color.WHITE);
        toastView.setBackgroundResource(R.drawable.shape_toast);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (position) {
            case "top":
                rlp.topMargin = DensityUtils.dp2px(this, 60) + ImmersionBar.getStatusBarHeight(this);
                rlp.leftMargin = DensityUtils.dp2px(this, 10);
                rlp.rightMargin = DensityUtils.dp2px(this, 10);
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rlp.addRule(RelativeLayout.ALIGN_TOP, R.id.video_layout);
                break;
            case "bottom":
                rlp.bottomMargin = DensityUtils.dp2px(this, 60);
                rlp.leftMargin = DensityUtils.dp2px(this, 10);
                rlp.rightMargin = DensityUtils.dp2px(this, 10);
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rlp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.video_layout);
                break;
            default:
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                rlp.leftMargin = DensityUtils.dp2px(this, 10);
                rlp.rightMargin = DensityUtils.dp2px(this, 10);
                break;
        }
        // Adding through rootView.post keeps the view change on the UI thread; addToastView
        // inserts at child index 1.
        rootView.post(() -> addToastView(tag, rootView, rlp));
        if (duration > 0) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideToastView();
                }
            }, duration);
        }
    }

    private void addToastView(final String tag, ViewGroup rootView, RelativeLayout.LayoutParams rlp) {
        LogUtil.debug(ConferenceActivity.this.tag, "addView: " + tag);
        rootView.addView(toastView, 1, rlp);
    }

    /**
     * The current view is captured in a local so that a posted removal still removes this view
     * even if showToast has replaced toastView by the time it runs.
     */
    private void hideToastView() {
        if (toastView != null) {
            ViewGroup rootView = findViewById(R.id.layout_meeting);
            final TextView oldToastView = toastView;
            rootView.post(() -> rootView.removeView(oldToastView));
        }
    }

    /**
     * The loading dialog opens on the caller's thread and the work moves to the executor, because
     * editParticipant makes blocking HTTP calls.
     */
    public void changeDisplayName(String participantId, String name) {
        LoadingProgressDialog.showLoading(this, getString(R.string.loading), "changeName");
        executor.execute(() -> editParticipant(participantId, name));
    }

    /**
     * An empty password shows the no-password text, while the settings fragment receives the raw
     * value.
     */
    private void setPasswordText(String password) {
        tvMeetingPassword.setText(TextUtils.isEmpty(password) ? getString(R.string.no_password) : password);
        if (settingsFragment != null) {
            settingsFragment.showMeetingPassword(password);
        }
    }

    /**
     * On Android M and later the overlay service starts only when overlay permission is already
     * granted; nothing is requested here.
     */
    private void startOverlayService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canDrawOverlays = Settings.canDrawOverlays(this);
            if (canDrawOverlays) {
                startService(new Intent(ConferenceActivity.this, ScreenSharingOverlayService.class));
            }
        } else {
            startService(new Intent(ConferenceActivity.this, ScreenSharingOverlayService.class));
        }
    }

    /**
     * The first call builds and shows the dialog; later calls cancel it if it is showing and show
     * it otherwise, so a second back press closes it.
     */
    private void showLeaveDialog() {
        if (leaveDialog == null) {
            leaveDialog = new NormalDialog(this)
                    .setTitle(getString(R.string.prompt))
                    .setContent(getString(R.string.prompt_leave_room))
                    .setYesOnclickListener(getString(R.string.dialog_confirm), (v, dialog) -> onLeaveConfirm(v, dialog))
                    .setNoOnclickListener(getString(R.string.dialog_cancel), (v, dialog) -> dialog.cancel());
            leaveDialog.show();
        } else {
            if (leaveDialog.isShowing()) {
                leaveDialog.cancel();
            } else {
                leaveDialog.show();
            }
        }
    }

    /**
     * 混流解码帧数不再增长时重新订阅
     */
    private void checkFramesDecoded(RTCStatsReport report) {
        // Every video track stat is compared with lastFramesDecoded. If a track reports the same
        // count as the previous report while the mix subscription exists, the stall timer is
        // cancelled, the mix subscription dropped and all streams subscribed again;
        // subscribeMain's success then starts a new timer. For example, 1200 frames after 1200
        // frames triggers this; 1350 after 1200 is stored as the new value.
        for (RTCStats stat : report.getStatsMap().values()) {
            if ("track".equals(stat.getType())) {
                Map<String, Object> members = stat.getMembers();
                if ("video".equals(members.get("kind")) && members.get("framesDecoded") != null) {
                    long framesDecoded = (Long) members.get("framesDecoded");
                    if (framesDecoded - lastFramesDecoded == 0 && mixSubscription != null) {
                        LogUtil.debug(tag, "framesDecoded======>重新订阅");
                        cancelStatsTimer();
                        stopMixSubscription();
                        resubscribeAll();
                        break;
                    }
                    lastFramesDecoded = framesDecoded;
                }
            }
        }
    }

    /**
     * Runs immediately and then every 60 seconds, and only one timer exists at a time. Remaining
     * minutes are truncated, so an end 10 min 30 s away gives 630000 ms and 10 minutes, which is
     * in countdownMinutes and shows a toast. At 0 or less, or above 15, the timer cancels itself
     * and only a new call can restart it.
     */
    private void startEndTimeCountdown() {
        if (endTimeTimer == null) {
            endTimeTimer = new Timer();
            endTimeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (confInfo == null) {
                        return;
                    }
                    long diff = confInfo.getEndTime() - System.currentTimeMillis();
                    int minutes = (int) (diff / 1000 / 60);
                    if (minutes <= 0 || minutes > 15) {
                        endTimeTimer.cancel();
                        endTimeTimer = null;
                        return;
                    }
                    //倒计时剩余分钟检测是否存在于集合中，不提示时直接返回
                    if (!countdownMinutes.contains(minutes)) {
                        return;
                    }
                    ToastUtils.showActivityToast(ConferenceActivity.this,
                            getString(R.string.meeting_will) + minutes + getString(R.string.end_in),
                            Gravity.CENTER, Toast.LENGTH_LONG);
                }
            }, 0, 60 * 1000);
        }
    }

    /**
     * Fills the header from the intent extras and passes the password through setMeetingPassword,
     * which rewrites the password extra as its MD5.
     */
    private void initMeetingInfo() {
        String number = getIntent().getStringExtra("ulink_meeting_number");
        String password = getIntent().getStringExtra("ulink_meeting_passowrd");
        tvMeetingId.setText(number);
        setMeetingPassword(password);
    }

    /**
     * Uses the VMS system-time endpoint only as a reachability check; the response content is
     * ignored and onSuccess gets null.
     */
    private void checkVmsAvailable(final ActionCallback<Void> callback) {
        HttpClient.get().url(Config.getVmsUrl() + "/admin/api/v2/auth/getSysTime")
                .build()
                .enqueue(new SimpleCallback() {
                    @Override
                    public void onFailure(int errorCode, String message) {
                        callback.onFailure(new OwtError(errorCode, message));
                    }

                    @Override
                    public void onResponse(String message) {
                        callback.onSuccess(null);
                    }
                });
    }

    /**
     * The room is entered only when both camera and microphone are granted; any refusal finishes
     * the screen.
     */
    private void requestPermissions() {
        new FastPermissions(this)
                .permissions(permissions)
                .rationale("为了采集声音和图像用于音视频会议，我们将使用您的麦克风和摄像头权限")
                .callback(new FastPermissions.PermissionCallback() {
                    @Override
                    public void onResult(int requestCode, boolean isAllGranted, Map<String, Boolean> grantResults) {
                        LogUtil.debug(tag, "request audio & video permissions: " + JsonUtils.toJson(grantResults));
                        if (isAllGranted) {//如果用户全部授权通过，才会进入房间
                            LogUtil.debug(tag, "requestVideoAndAudioPermission: 有权限");
                            joinAfterConnect();
                        } else {
                            LogUtil.debug(tag, "requestVideoAndAudioPermission: 没有权限");
                            finish();
                        }
                    }
                })
                .showTips(true)
                .request(0);
    }

    /**
     * A shown soft keyboard hides the header and footer. Hiding the keyboard does not bring them
     * back; the user must tap the screen.
     */
    private void initListener() {
        SoftKeyBoardListener.register(this, new SoftKeyBoardListener.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
                setFullScreen(true);
            }

            @Override
            public void onKeyboardHidden() {
            }
        });
    }

    /**
     * Runs on the executor. The capture size follows the current orientation (1280x720 landscape,
     * 720x1280 otherwise), and ConfControllReceiver later calls updateScreenCaptureFormat when it
     * rotates. H264 is used with the value 1500 passed to g0. On success the publication id is
     * announced with a BFCP start and the background state becomes "sharing".
     */
    private void startScreenCapture() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenCapturer = new OwtScreenCapturerAndroid(screenCaptureIntent, 1280, 720);
        } else {
            screenCapturer = new OwtScreenCapturerAndroid(screenCaptureIntent, 720, 1280);
        }
        screenStream = new w(screenCapturer);
        g0 encodingParams = new g0(new f0(MediaCodecs.VideoCodec.H264), 1500);
        g1 options = g1.a()
                .a(encodingParams)
                .b();
        conferenceClient.t0(screenStream, options, new ActionCallback<e1>() {
            @Override
            public void onSuccess(e1 result) {
                screenPublication = result;
                sendSipBfcp(true, result.a());
                EventBus.getDefault().post(new MeetingBackgroundModel("共享中", meetingTimer.getBase(), !foreground, true,
                        VideoChatType.ULINK_MCU_CONF));
                ToastUtils.showToast(ConferenceActivity.this, getString(R.string.successful_sharing));
            }

            @Override
            public void onFailure(OwtError errorInfo) {
                EventBus.getDefault().post(new MeetingBackgroundModel("会议中", meetingTimer.getBase(), !foreground, false,
                        VideoChatType.ULINK_MCU_CONF));
                ToastUtils.showToast(ConferenceActivity.this, getString(R.string.failed_sharing) + errorInfo.b);
            }
        });
    }

    /**
     * The overlay service starts before capture begins, and capture setup runs off the UI thread.
     */
    private void startSharing() {
        startService(new Intent(ConferenceActivity.this, ScreenSharingOverlayService.class));
        executor.execute(() -> startScreenCapture());
    }

    /**
     * Request code 2 is matched in onActivityResult, which starts sharing if the user grants the
     * permission in Settings.
     */
    private void checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canDrawOverlays = Settings.canDrawOverlays(this);
            if (canDrawOverlays) {
                startSharing();
            } else {
                try {
                    //启动Activity让用户授权
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            startSharing();
        }
    }

    /**
     * Two copies are kept in the intent: the MD5 under "ulink_meeting_passowrd", which the join
     * body sends, and the plain text under "ulink_meeting_passowrd_unencrypt", which settings and
     * feedback receive.
     */
    private void setMeetingPassword(String password) {
        getIntent().putExtra("ulink_meeting_passowrd", Md5Util.md5(password));
        getIntent().putExtra("ulink_meeting_passowrd_unencrypt", password);
        runOnUiThread(() -> setPasswordText(password));
    }

    /**
     * Both success and failure continue to fetchRoomAndJoin, so the VMS record is optional. Only
     * code 0 with data updates remoteIp and videoWatermark, and unparseable parametersConfig
     * leaves videoWatermark as it was.
     */
    private void fetchRoomInfo(boolean endReconnecting) {
        HttpClient.get()
                .url(Config.getVmsUrl() + "/admin/api/v2/conference/" + confId)
                .responseType(new TypeToken<Result<ConfInfo>>() {
                }.getType())
                .parser(new ResultParser<>())
                .enableLog(true)
                .build().enqueue(new HttpCallback<Result<ConfInfo>>() {
            @Override
            public void onSuccess(Result<ConfInfo> result) {
                if (result.getCode().intValue() == 0 && result.getData() != null) {
                   remoteIp = result.getData().getRemoteIp();
                   String role = result.getData().getParametersConfig();
                    try {
                        JSONObject jsonObject = new JSONObject(role);
                        videoWatermark=jsonObject.optBoolean("videoWatermark");
                    } catch (JSONException e) {

                    }
                }
                fetchRoomAndJoin(endReconnecting);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                fetchRoomAndJoin(endReconnecting);
            }
        });
    }

    /**
     * Built once and reused; each open fills the field with the current userName.
     */
    private void showRenameDialog() {
        if (renameDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_rename, null);
            renameEditText = view.findViewById(R.id.et_name);
            renameDialog = new NormalDialog(ConferenceActivity.this)
                    .setTitle(getString(R.string.rename_participant))
                    .setContent(view)
                    .setYesOnclickListener(getString(R.string.dialog_finish), (v, dialog) -> onRenameConfirm(v, dialog))
                    .setNoOnclickListener(getString(R.string.dialog_cancel), (v, dialog) -> dialog.dismiss())
                    .setOnDialogDismissListener(dialog -> hideKeyboardOnDismiss(dialog));
        }
        renameEditText.setText(userName);
        renameDialog.show();
    }

    /**
     * Built fresh each time and not cancelable. The hint and title come from the stored
     * "username_input_hints" value, with the generic prompt title when that value is empty.
     */
    private void showDisplayNameDialog() {
        String createName = MmkvUtils.getString("username_input_hints", "");
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_displayname, null);
        EditText etName = view.findViewById(R.id.et_displayname);
        etName.setHint(createName);
        displayNameDialog = new NormalDialog(ConferenceActivity.this)
                .setTitle(createName.isEmpty() ? getString(R.string.prompt) : createName)
                .setContent(view)
                .setDialogCancelable(false)
                .setYesOnclickListener(getString(R.string.dialog_confirm), (v, dialog) -> onDisplayNameConfirm(etName, v, dialog))
                .setNoOnclickListener(getString(R.string.dialog_cancel), (v, dialog) -> onCancelDisplayName(v, dialog));
        displayNameDialog.show();
    }

    /**
     * Hosts always leave preach mode off. For non-hosts only a change acts: entering preach resets
     * the controls to onlooker mode on the UI thread, while leaving it only clears the flag, so
     * media stays off until the user or a "pubOn" message publishes again.
     */
    private void updateScene(String scene) {
        LogUtil.debug(tag, "updateScene: " + scene);
        if (!isHost) {
            boolean preachModeChanged = "preach".equals(scene) != preachMode;
            if (!preachModeChanged) {
                return;
            }
            preachMode = "preach".equals(scene);
            if (preachMode) {
                runOnUiThread(() -> resetMediaControls());
            }
        } else {
            preachMode = false;
        }
    }

    /**
     * Frame count from the previous stall check; it starts at 0 and is shared by all video tracks
     * in a report.
     */
    long lastFramesDecoded;

    /**
     * Any earlier timer is cancelled first. The first check runs after 10 seconds and later checks
     * every 5 seconds, and each one compares decoded frames through checkFramesDecoded.
     */
    private void startStatsTimer() {
        cancelStatsTimer();
        statsTimer = new Timer();
        statsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mixSubscription != null) {
                    mixSubscription.c(new ActionCallback<RTCStatsReport>() {
                        @Override
                        public void onSuccess(RTCStatsReport result) {
                            checkFramesDecoded(result);
                        }

                        @Override
                        public void onFailure(OwtError errorInfo) {
                        }
                    });
                }
            }
        }, 10000, 5000);
    }

    /**
     * Toggles on rtcStatsTimer. Turning it on polls collectStats every 5 seconds from time 0, goes
     * full screen, hides an open chat and shows the panel; turning it off reverses the header and
     * panel but does not reopen the chat.
     */
    public void setupStatsCollector() {
        if (videoFragment == null) {
            return;
        }
        if (rtcStatsTimer != null) {
            rtcStatsTimer.cancel();
            rtcStatsTimer = null;
            setFullScreen(false);
            videoFragment.setStatsPanelVisible(false);
        } else {
            rtcStatsTimer = new Timer();
            rtcStatsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    collectStats();
                }
            }, 0, 5000);
            setFullScreen(true);
            if (chatFragment != null && !chatFragment.isHidden()) {
                getSupportFragmentManager().beginTransaction().hide(chatFragment).commitAllowingStateLoss();
            }
            videoFragment.setStatsPanelVisible(true);
        }
    }

    /**
     * Cancels without clearing the field. A cancelled java.util.Timer cannot take new tasks, which
     * is why startStatsTimer always makes a new one.
     */
    private void cancelStatsTimer() {
        if (statsTimer != null) {
            statsTimer.cancel();
        }
    }

    /**
     * "pause" shows a centred toast that stays until replaced or removed. "recovery" passes
     * duration 0, which showToast ignores, so its only effect is clearing the previous toast
     * inside showToastMessage.
     */
    private void handleShareStream(ConfInfo confInfo) {
        if ("pause".equalsIgnoreCase(confInfo.getShareStream())) {
            showToastMessage(confInfo.getShareStreamMsg(), "middle", -1, "shareStream.pause");
        } else if ("recovery".equalsIgnoreCase(confInfo.getShareStream())) {
            showToastMessage(confInfo.getShareStreamMsg(), "middle", 0, "shareStream.recovery");
        }
    }

    /**
     * The sharer is marked in the list at once. A share whose owner is this user is only observed,
     * so that local sharing stops when it ends. A remote share is taken only when none is shown;
     * it is shown through slideStream when given, otherwise through the stream itself. Its
     * observer restores the main-only layout when it ends, and the subscription asks for video
     * only.
     */
    private void subscribeAux(i1 slideStream, i1 stream) {
        if (participantsFragment != null) {
            participantsFragment.updateSharing(stream.q(), true);
        }
        if (auxStream == null) {
            // 自己分享出去的流
            if (conference.d().a.equals(stream.q())) {
                stream.p(new d0.a() {
                    @Override
                    public void d() {

                    }

                    @Override
                    public void a() {
                        stopScreenSharing();
                        if (participantsFragment != null) {
                            participantsFragment.updateSharing(stream.q(), false);
                        }
                    }
                });
                return;
            }
            auxStream = slideStream != null ? slideStream : stream;
            auxStreamOptions = auxStream.h.b;
            // 对被分享的流进行观察
            stream.p(new d0.a() {
                @Override
                public void a() {
                    auxStream = null;
                    stopAuxSubscription();
                    videoFragment.setStatsVisibility(false, true);
                    videoFragment.stopScreenSharing(localStream, mainStream, cameraMuted || onlooker);
                    removeShareToastIfPaused();
                    if (participantsFragment != null) {
                        participantsFragment.updateSharing(stream.q(), false);
                    }
                }

                @Override
                public void d() {
                    // Reads capabilities from auxStream, not from the observed stream. For a SIP
                    // slide the two differ, since auxStream is then the remembered mixed slide
                    // stream.
                    auxStreamOptions = auxStream.h.b;
                }
            });
            conferenceClient.x0(auxStream, buildVideoOptions(auxStream, false, true),
                    new ActionCallback<l1>() {
                        @Override
                        public void onSuccess(l1 result) {
                            LogUtil.debug(tag, "订阅辅流成功");
                            auxSubscription = result;
                            videoFragment.startScreenSharing(mainStream, auxStream);
                        }

                        @Override
                        public void onFailure(OwtError errorInfo) {
                            LogUtil.error(tag, "Failed to subscribe " + errorInfo.b);
                            ToastUtils.showToast(ConferenceActivity.this, "订阅辅流失败：" + errorInfo.b);
                        }
                    });
        }
    }

    /**
     * Subscribes to audio and video. On success the subscription is stored, this activity is
     * registered on it, the mix is attached to the remote renderer only when no share occupies the
     * layout, and the frame-stall check starts. The observer refreshes mainStreamOptions on update
     * and sets isScreenSharing when the id it reports equals this user's publication id.
     */
    private void subscribeMain(i1 stream) {
        conferenceClient.x0(stream, buildVideoOptions(stream, true, true), new ActionCallback<l1>() {
            @Override
            public void onSuccess(l1 result) {
                mixSubscription = result;
                result.a(ConferenceActivity.this);
                if (auxStream == null) {
                    videoFragment.attachStream(mainStream, remoteRenderer);
                }
                startStatsTimer();
            }

            @Override
            public void onFailure(OwtError errorInfo) {
                LogUtil.error(tag, "Failed to subscribe " + errorInfo.b);
            }
        });
        stream.p(new h1.b_2() {
            @Override
            public void c(List<h1.a> list) {

            }

            @Override
            public void d() {
                mainStreamOptions = stream.h.b;
            }

            @Override
            public void a() {

            }

            @Override
            public void b(String s) {
                isScreenSharing = publication != null && publication.a().equals(s);
            }
        });
    }

    /**
     * Runs on the executor and checks the streams in list order. The common mixed stream becomes
     * the main subscription, an h1 slide stream is only remembered, a screencast becomes the
     * share, a non-h1 slide stream becomes the share through the remembered one, and anything else
     * is observed. A SIP slide stream listed before its h1 partner gets null and falls back to
     * itself in subscribeAux.
     */
    private void subscribeAllStreams() {
        if (conferenceClient == null || conferenceClient.B() == null) {
            return;
        }
        for (i1 stream : conference.b()) {
            if (StreamTypeChecker.isCommonMixedStream(stream)) {
                mainStream = stream;
                mainStreamOptions = stream.h.b;
                subscribeMain(stream);
            } else if (StreamTypeChecker.isSlideStream(stream) && stream instanceof h1) {
                mixedStream = (h1) stream;
            } else if (StreamTypeChecker.isScreenCast(stream)) {
                LogUtil.debug(tag, "订阅Ulink双流");
                subscribeAux(null, stream);
            } else if (StreamTypeChecker.isSlideStream(stream)) {
                LogUtil.debug(tag, "订阅Sip双流");
                subscribeAux(mixedStream, stream);
            } else {
                observeStream(stream);
            }
        }
    }

    private void resubscribeAll() {
        if (executor == null || executor.isShutdown()) {
            return;
        }
        executor.execute(() -> subscribeAllStreams());
    }

    /**
     * Keeps the participants list in line with each stream's j (audio) and k (video) flags on
     * update, and marks both off when the stream's a() callback runs.
     */
    private void observeStream(i1 stream) {
        stream.p(new d0.a() {
            @Override
            public void d() {
                LogUtil.debug("streamobserver", stream.l() + " updated");
                if (participantsFragment != null) {
                    ParticipantInfo participantInfo = new ParticipantInfo();
                    participantInfo.setId(stream.q());
                    participantInfo.setVideo("active".equals(stream.k));
                    participantInfo.setAudio("active".equals(stream.j));
                    participantsFragment.updateParticipantMedia(participantInfo, MediaConstraints.TrackKind.AUDIO_AND_VIDEO);
                }
            }

            @Override
            public void a() {
                LogUtil.debug("streamobserver", stream.l() + " onEnded");
                if (participantsFragment != null) {
                    ParticipantInfo participantInfo = new ParticipantInfo();
                    participantInfo.setId(stream.q());
                    participantInfo.setVideo(false);
                    participantInfo.setAudio(false);
                    participantsFragment.updateParticipantMedia(participantInfo, MediaConstraints.TrackKind.AUDIO_AND_VIDEO);
                }
            }
        });
    }

    /**
     * The server checks the nickname first; code 0 closes the dialog and renames this user through
     * the same path as a host rename, and any other code shows the server's message and keeps the
     * dialog open.
     */
    private void onRenameConfirm(View view, final Dialog dialog) {
        EditText etName = view.findViewById(R.id.et_name);
        checkNickName(etName.getText().toString(), new ActionCallback<Result<String>>() {
            @Override
            public void onSuccess(Result<String> result) {
                if (result.getCode().intValue() == 0) {
                    dialog.dismiss();
                    changeDisplayName(conference.d().a, etName.getText().toString());
                } else {
                    ToastUtils.showToast(ConferenceActivity.this, result.getMessage());
                }
            }

            @Override
            public void onFailure(OwtError errorInfo) {
                ToastUtils.showToast(ConferenceActivity.this, errorInfo.b);
            }
        });
    }

    private void onLeaveConfirm(View view, Dialog dialog) {
        leaveMeeting();
    }

    /**
     * On code 0 the name is stored and the join continues with the permission request; otherwise
     * the dialog stays open with the server's message.
     */
    private void onDisplayNameConfirm(EditText editText, View view, final Dialog dialog) {
        String name = editText.getText().toString();
        checkNickName(name, new ActionCallback<Result<String>>() {
            @Override
            public void onSuccess(Result<String> result) {
                if (result.getCode().intValue() == 0) {
                    dialog.dismiss();
                    KeyboardUtil.hideSoftKeyboard(ConferenceActivity.this);
                    userName = name;
                    requestPermissions();
                } else {
                    ToastUtils.showToast(ConferenceActivity.this, result.getMessage());
                }
            }

            @Override
            public void onFailure(OwtError errorInfo) {
                ToastUtils.showToast(ConferenceActivity.this, errorInfo.b);
            }
        });
    }

    /**
     * Posts to the noauth nickname check, so no Authorization header is sent. The loading dialog
     * spans the request, and HTTP failures are passed on as an OwtError with the same code and
     * message.
     */
    private void checkNickName(String nickName, ActionCallback<Result<String>> callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("nickName", nickName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post()
                .url(Config.getVmsUrl() + "/admin/noauth/checkNickName")
                .tag("checkNickName")
                .body(object)
                .enableLog(true)
                .parser(new ResultParser<>())
                .responseType(new TypeToken<Result<String>>() {
                }.getType())
                .build().enqueue(new HttpCallback<Result<String>>() {
            @Override
            public void onFailure(int errorCode, String message) {
                callback.onFailure(new OwtError(errorCode, message));
            }

            @Override
            public void onSuccess(Result<String> result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadingProgressDialog.showLoading(ConferenceActivity.this, getString(R.string.loading), "checkNickName");
            }
        });
    }

    /**
     * Each receiver is created and registered only once. On API 33 and above the control receiver
     * is registered with RECEIVER_NOT_EXPORTED, so only broadcasts sent from within the app reach
     * it; the screen-off receiver listens for the system ACTION_SCREEN_OFF broadcast.
     */
    private void registerReceivers() {
        if (confControlReceiver == null) {
            confControlReceiver = new ConfControllReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("LeaveConf");
            intentFilter.addAction("StopScreenSharing");
            intentFilter.addAction("AudioMute");
            intentFilter.addAction("onConfigurationChanged");
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(confControlReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(confControlReceiver, intentFilter);
            }
        }
        if (screenOffReceiver == null) {
            screenOffReceiver = new ScreenOffReceiver();
            registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
    }

    /*************** send to  notification start ***********/
    private void showScreenOffNotification() {
        // Rebuilt in full on every call. Tapping the body opens this activity; the mic button
        // sends an "AudioMute" broadcast limited to this package and carrying the packageName
        // extra that ConfControllReceiver checks. The icon is taken from micMuted now, so callers
        // rebuild after a mic change. Title and time lines show the description and conference
        // number, under notification id 2.
        Intent intent = new Intent(this, ConferenceActivity.class);
        PendingIntent activityPendingIntent = PendingIntent.getActivity(this, 999, intent, PendingIntent.FLAG_MUTABLE);

        RemoteViews rv = new RemoteViews(this.getPackageName(), R.layout.layout_meeting_screen_off);
        Intent microphoneIntent = new Intent("AudioMute");
        microphoneIntent.setPackage(getPackageName());
        microphoneIntent.putExtra("packageName", getPackageName());
        PendingIntent microphonePendingIntent =
                PendingIntent.getBroadcast(this, 1, microphoneIntent, PendingIntent.FLAG_IMMUTABLE);
        rv.setOnClickPendingIntent(R.id.iv_mic_switch, microphonePendingIntent);
        rv.setTextViewText(R.id.tv_meeting_title, confInfo.getDescription());
        rv.setTextViewText(R.id.tv_meeting_time, confInfo.getConfNum());
        rv.setImageViewResource(R.id.iv_mic_switch, micMuted ? R.drawable.ic_audio_off : R.drawable.ic_audio_on);

        if (mediaNotification == null) {
            mediaNotification = new NotificationHelper(this, 2, "MediaControl");
        }
        mediaNotification.notifyWithRemoteViews(rv, activityPendingIntent, R.mipmap.ic_logo, "会议锁屏通知", false, false, false);
    }
    /*************** send to  notification end ***********/

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the first open panel in the order participants, settings, chat (hiding the
        // chat keyboard first) by calling the same show method that opened it, and offers to leave
        // when none is open. Back is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (participantsFragment != null && !participantsFragment.isHidden()) {
                showParticipants();
            } else if (settingsFragment != null && !settingsFragment.isHidden()) {
                showSettings();
            } else if (chatFragment != null && !chatFragment.isHidden()) {
                if (chatFragment.isKeyboardVisible()) {
                    chatFragment.hideKeyboard();
                } else {
                    showChat();
                }
            } else {
                showLeaveDialog();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isFastClickBlockEnabled() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_conference;
    }

    /**
     * Reads the call setup from the intent and starts the join path. Without an EMCU domain it
     * shows a toast and returns before anything else is set up, leaving the screen open with no
     * join.
     */
    @Override
    public void initData() {
        rtcContext = new MlKitHelper();
        meetingTimer = new Chronometer(this);
        if (getIntent().getParcelableExtra("message") != null) {
            callMessage = getIntent().getParcelableExtra("message");
            confInfo = callMessage.getConfInfo();
            if (callMessage.getEmcu() != null) {
                emcuDomain = callMessage.getEmcu().getDomain();
                // Sets the global Config.EMCU_TOKEN that every EMCU REST call in this class sends.
                setEmcuCredentials(callMessage.getEmcu().getUserId(), callMessage.getEmcu().getPassword());
            }
        }
        if (TextUtils.isEmpty(emcuDomain)) {
            ToastUtils.showToast(this, "获取到服务器地址为空");
            return;
        }
        liveMessages = new FixSizeLinkedList<>(200);
        localUuid = MmkvUtils.getString("sp_ecm_terminal_name", "");
        userName = getIntent().getStringExtra("ulink_name");
        confId = getIntent().getStringExtra("ulink_confid");
        // The default extras describe "enabled", so they are inverted. For example,
        // sp_audio_default true gives micMuted false, and a missing extra gives micMuted true. A
        // VMS forced audio mute then overrides the mic choice and shows its message.
        micMuted = !getIntent().getBooleanExtra("sp_audio_default", false);
        cameraMuted = !getIntent().getBooleanExtra("sp_video_default", false);
        if (confInfo != null) {
            micMuted = confInfo.isVmsForceRxAudioMute() || micMuted;
            preachMode = "preach".equals(confInfo.getScene());
            if (confInfo.isVmsForceRxAudioMute()) {
                ToastUtils.showToast(this, confInfo.getVmsForceRxAudioMuteMsg());
            }
        }
        initMeetingInfo();
        // A name already supplied skips the name dialog and goes straight to permissions.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("ulink_name"))) {
            requestPermissions();
        } else {
            showDisplayNameDialog();
        }
    }

    /**
     * FLAG_KEEP_SCREEN_ON keeps the display awake for the whole session.
     */
    @Override
    public void initView() {
        //禁止屏幕休眠
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        adjustFragmentSize();
        initListener();
    }

    /**
     * Taps on the centre area toggle the header and footer and close any soft keyboard, including
     * the chat's.
     */
    @OnClick(R.id.layout_screen_center)
    public void onCenterClick() {
        hideKeyboard();
        toggleHeader();
        if (chatFragment != null) {
            chatFragment.hideKeyboard();
        }
    }

    @OnClick(R.id.tv_leave)
    public void onLeaveClick() {
        showLeaveDialog();
    }

    @Override
    @OnClick({R.id.iv_cam_direction_switch, R.id.ll_mic_switch, R.id.ll_cam_switch,
            R.id.ll_participants, R.id.ll_more, R.id.ll_onlooker})
    public void onClick(View v) {
        // While reconnecting, every footer control is refused, including the participants list and
        // the more menu.
        if (reconnecting) {
            ToastUtils.showToast(this, "网络异常，请检查网络设置");
            return;
        }
        switch (v.getId()) {
            // The mic flag is flipped inline by updateControlButton (we are on the UI thread), so
            // muteMedia and sendTrackOperation receive the new value. For example, micMuted false
            // becomes true, then publication.i and "removeaudio" are sent. The button stays
            // unclickable until muteMedia's callback.
            case R.id.ll_mic_switch://音频
                if (preachMode) {
                    ToastUtils.showToast(this, getString(R.string.preach_mode));
                    break;
                }
                if (localStream != null && publication != null && connected) {
                    updateControlButton(llMicSwitch, !micMuted, false, false);
                    muteMedia(MediaConstraints.TrackKind.AUDIO, micMuted);
                    sendTrackOperation(MediaConstraints.TrackKind.AUDIO, micMuted);
                }
                break;
            case R.id.ll_cam_switch://视频
                if (preachMode) {
                    ToastUtils.showToast(this, getString(R.string.preach_mode));
                    break;
                }
                if (localStream != null && publication != null && connected) {
                    updateControlButton(llCamSwitch, !cameraMuted, false, false);
                    muteMedia(MediaConstraints.TrackKind.VIDEO, cameraMuted);
                    sendTrackOperation(MediaConstraints.TrackKind.VIDEO, cameraMuted);
                }
                break;
            case R.id.ll_participants://参会者列表
                showParticipants();
                break;
            case R.id.ll_more:
                if (conference != null) {
                    showMoreDialog();
                }
                break;
            case R.id.ll_onlooker: // 旁观者
                if (preachMode) {
                    ToastUtils.showToast(this, getString(R.string.preach_mode));
                    break;
                }
                // flag is the new onlooker state. updateControlButton sets onlooker at once and
                // keepState true leaves the mic and camera choices alone. Entering stops
                // publishing through resetMediaControls; leaving calls publish(), whose callback
                // re-enables the buttons and now sees onlooker as false.
                if (publication != null && connected) {
                    boolean flag = !onlooker;
                    updateControlButton(llOnlooker, flag, false, true);
                    updateControlButton(llCamSwitch, flag || cameraMuted, false, true);
                    updateControlButton(llMicSwitch, flag || micMuted, false, true);
                    if (flag) {
                        resetMediaControls();
                    } else {
                        publish();
                    }
                }
                break;
            case R.id.iv_cam_direction_switch:
                // Only works after publishing has created the capturer; before that the tap does
                // nothing.
                if (cameraCapturer != null) {
                    cameraCapturer.switchCamera();
                }
                break;
            default:
                break;
        }
    }

    /**
     * ImmersionBar is set up again on every resume because setFullScreen and toggleHeader may have
     * changed the bar state while the screen was away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .titleBar(llConferenceHeader).keyboardEnable(true)
                .init();
    }

    /**
     * Header and footer are opaque in portrait and half transparent over the video in landscape.
     * The more dialog refits to the new window size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustFragmentSize();
        if (moreDialog != null) {
            moreDialog.fitWindows();
        }
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                llConferenceHeader.setBackgroundColor(0xFF141414);
                llConferenceFooter.setBackgroundColor(0xFF141414);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                llConferenceHeader.setBackgroundColor(0x80141414);
                llConferenceFooter.setBackgroundColor(0x80141414);
                break;
            default:
                break;
        }
    }

    /**
     * A forced logout finishes at once. Otherwise a rejoin dialog is shown only when the network
     * changed (reconnectPending) and the ECM link also failed (reconnecting); every other case
     * asks the server for the conference record and moves to feedback. The pending flag is cleared
     * either way.
     */
    @Override
    public void b() {
        LogUtil.debug(tag, "onServerDisconnected");
        if (forceLogout) {
            LogUtil.debug(tag, "被挤下线直接结束当前页面");
            finish();
        } else if (reconnectPending) {
            if (reconnecting) {
                showReJoinDialog();
            } else {
                fetchConferenceInfo(confId);
            }
        } else {
            fetchConferenceInfo(confId);
        }
        reconnectPending = false;
    }

    /**
     * After a VMS reachability check, makeCall is issued with the stored ECM number and name for
     * this confId; a failed check is only logged.
     */
    @Override
    public void onStarted() {
        super.onStarted();
        LogUtil.debug(tag, "ECM重连成功，重新makecall，获取当前isp对应的emcu信息");
        checkVmsAvailable(new ActionCallback<Void>() {
            @Override
            public void onFailure(OwtError errorInfo) {
                LogUtil.error(tag, "checkVmsAvailable: " + errorInfo.b);
            }

            @Override
            public void onSuccess(Void result) {
                LogUtil.debug(tag, "会议中重新连接ECM成功，此时IP：" + NetworkUtils.getIpAddress(ConferenceActivity.this));
                String number = MmkvUtils.getString("sp_ecm_number", "");
                String name = MmkvUtils.getString("sp_ecm_name", "");
                EcmClient.getInstance().makeCall(number, name, confId, "");
            }
        });
    }

    /**
     * Builds "Basic " + Base64(user ":" decrypted password) into the global Config.EMCU_TOKEN. If
     * either value is empty, the previous token stays in place.
     */
    private void setEmcuCredentials(String username, String password) {
        LogUtil.debug(tag, "name=" + username);
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            String authString = username + ":" + CryptoConfig.decrypt(password);
            Config.EMCU_TOKEN = "Basic " + Base64Util.encode(authString.getBytes());
        }
    }

    /**
     * 跳转到评价页
     */
    private void openFeedback(ConfInfo confInfo) {
        // Passes the original media defaults and the plain-text password to the feedback screen,
        // then finishes this one.
        Intent intent = getIntent();
        Intent feedbackIntent = new Intent(ConferenceActivity.this, FeedbackActivity.class);
        feedbackIntent.putExtra("ID", confId);
        feedbackIntent.putExtra("FeedbackType", 1);
        feedbackIntent.putExtra("sp_audio_default", intent.getBooleanExtra("sp_audio_default", false));
        feedbackIntent.putExtra("sp_video_default", intent.getBooleanExtra("sp_video_default", false));
        feedbackIntent.putExtra("ulink_meeting_passowrd", intent.getStringExtra("ulink_meeting_passowrd_unencrypt"));
        feedbackIntent.putExtra("ConfInfo", confInfo);
        startActivity(feedbackIntent);
        finish();
    }

    /**
     * Without a VMS token the local confInfo goes to feedback at once. Otherwise the request asks
     * for page 1 with 1 row for this id, and the first returned conference is used; an empty
     * result or a failure falls back to the local confInfo.
     */
    private void fetchConferenceInfo(String confId) {
        if (TextUtils.isEmpty(Config.getVmsToken())) {
            openFeedback(confInfo);
            finish();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", 1);
            jsonObject.put("rows", 1);
            jsonObject.put("id", confId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post()
                .url(Config.getVmsUrl() + "/admin/api/v2/conference/getConferenceInfo")
                .addHeader("Authorization", Config.getVmsToken())
                .body(jsonObject)
                .responseType(new TypeToken<Result<ConferenceRes>>() {
                }.getType())
                .parser(new ResultParser<>())
                .enableLog(true)
                .build().enqueue(new HttpCallback<Result<ConferenceRes>>() {
            @Override
            public void onSuccess(Result<ConferenceRes> result) {
                if (result.getCode() == 0 && result.getData() != null
                        && result.getData().getConferences() != null
                        && result.getData().getConferences().size() > 0) {
                    ConfInfo confInfo = result.getData().getConferences().get(0);
                    openFeedback(confInfo);
                } else {
                    openFeedback(confInfo);
                }
                finish();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                LogUtil.error(tag, message);
                openFeedback(confInfo);
                finish();
            }
        });
    }

    /**
     * With no screen share the overlay service starts (subject to the overlay permission) and the
     * state is "in meeting"; during a share the state is "sharing". Both events carry the meeting
     * timer's base.
     */
    private void updateBackgroundModel() {
        if (screenPublication == null) {
            startOverlayService();
            EventBus.getDefault().post(new MeetingBackgroundModel("会议中", meetingTimer.getBase(), !foreground, false,
                    VideoChatType.ULINK_MCU_CONF));
        } else {
            EventBus.getDefault().post(new MeetingBackgroundModel("共享中", meetingTimer.getBase(), !foreground, true,
                    VideoChatType.ULINK_MCU_CONF));
        }
    }

    /**
     * Calls g() on the streams that onStop paused with e(), and reattaches both renderers. If a
     * reconnect was in progress while in the background, the stored call message is replayed as
     * "joinconf" to run the full rejoin.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        foreground = true;
        if (mainStream != null) {
            mainStream.g();
        }
        if (auxStream != null) {
            auxStream.g();
        }
        LogUtil.debug(tag, "restart find reconnecting: " + reconnecting);
        if (videoFragment != null) {
            videoFragment.restoreRenderer(localRenderer);
            videoFragment.restoreRenderer(remoteRenderer);
        }
        LogUtil.debug(tag, "onRestart");
        updateBackgroundModel();
        if (reconnecting) {
            callMessage.setOperator("joinconf");
            onCallEvent(callMessage);
        }
    }

    /**
     * Calls e() on the streams and detaches the renderers while the screen is hidden. The
     * background state is only announced while the screen is not finishing, so leaving the meeting
     * posts no floating window.
     */
    @Override
    protected void onStop() {
        super.onStop();
        foreground = false;
        if (mainStream != null) {
            mainStream.e();
        }
        if (auxStream != null) {
            auxStream.e();
        }
        if (videoFragment != null) {
            videoFragment.detachRenderer(localRenderer);
            videoFragment.detachRenderer(remoteRenderer);
        }
        LogUtil.debug(tag, "onStop");
        // a meeting left (the screen finishing) leaves no floating window behind
        if (!isFinishing()) {
            updateBackgroundModel();
        }
    }

    /**
     * Does nothing before the video fragment exists or while a share occupies the layout; the
     * change is posted to the UI thread.
     */
    private void setPreviewVisible(boolean hide) {
        if (videoFragment == null) {
            return;
        }
        if (auxStream == null) {
            runOnUiThread(() -> setLocalPreviewVisible(hide));
        }
    }

    /**
     * Built once, but every label and item visibility is recomputed from current state on each
     * open. The hands item is for non-hosts, the chat and waiting-room switches are for hosts, and
     * the resolution item is always hidden.
     */
    private void showMoreDialog() {
        if (moreDialog == null) {
            moreDialog = new BottomDialog(this, R.layout.dialog_more);
            moreDialog.setOnItemClickListener((view, itemTag) -> onMoreItemClick(view, itemTag));
        }
        boolean previewGone = localRenderer == null || localRenderer.getVisibility() == View.GONE;
        moreDialog.changeItemText(R.id.tv_preview, previewGone ? R.string.preview_display : R.string.preview_hide);
        moreDialog.changeItemText(R.id.tv_hands, handRaised ? R.string.hands_down : R.string.hands_up);
        moreDialog.changeItemText(R.id.tv_disable_chat, confInfo.isConfTalkEnable() ? R.string.more_disable_chat : R.string.more_enable_chat);
        moreDialog.changeItemText(R.id.tv_open_waiting_room, confInfo.isJoinWaitingRoom() ? R.string.more_disable_waiting_room : R.string.more_enable_waiting_room);
        moreDialog.showItem(R.id.tv_hands, !isHost);
        moreDialog.showItem(R.id.tv_disable_chat, isHost);
        moreDialog.changeItemText(R.id.tv_screen_sharing, getString(screenPublication == null
                ? R.string.screen_sharing : R.string.stop_screen_sharing));
        moreDialog.showItem(R.id.tv_takeback_host, !isHost && UserUtils.canTakeBackHost(confInfo));
        moreDialog.showItem(R.id.tv_change_resolution, false);
        moreDialog.showItem(R.id.tv_open_waiting_room, isHost);
        moreDialog.show();
    }

    /**
     * A null list is ignored. handRaised becomes true exactly when localUuid is in the list, and
     * an open menu updates its label at once.
     */
    private void updateHands(ArrayList<String> hands) {
        if (hands == null) {
            return;
        }
        handRaised = hands.contains(localUuid);
        if (moreDialog != null) {
            moreDialog.changeItemText(R.id.tv_hands, handRaised ? R.string.hands_down : R.string.hands_up);
        }
        if (participantsFragment != null) {
            participantsFragment.updateHands(hands);
        }
    }

    /**
     * The dialog closes before any action. Disabling the waiting room is refused while anyone is
     * still waiting in it.
     */
    private void onMoreItemClick(View view, String itemTag) {
        moreDialog.dismiss();
        switch (view.getId()) {
            case R.id.tv_open_waiting_room:
                boolean enable = !confInfo.isJoinWaitingRoom();
                if (!enable) {
                    for (ParticipantInfo p : getParticipantInfos()) {
                        if (p.isWaiting()) {
                            ToastUtils.showToast(ConferenceActivity.this, "请先移除等候室中参会人");
                            return;
                        }
                    }
                }
                setWaitingRoomEnabled(confId, enable);
                break;
            case R.id.tv_open_meeting_settings:
                showSettings();
                break;
            case R.id.tv_open_statistics:
                setupStatsCollector();
                break;
            case R.id.tv_open_chat:
                // With chat disabled for the conference nothing opens. When the chat is closed and
                // the host has disabled talking, it stays closed; an open chat can always be
                // closed.
                if (confInfo.isConfTalk()) {
                    if (chatFragment == null || chatFragment.isHidden()) {
                        if (confInfo.isConfTalkEnable()) {
                            showChat();
                        } else {
                            ToastUtils.showToast(ConferenceActivity.this, "主持人已禁用聊天功能");
                        }
                    } else {
                        showChat();
                    }
                } else {
                    ToastUtils.showActivityToast(this, getString(R.string.prompt_chat_disable), Gravity.CENTER, Toast.LENGTH_LONG);
                }
                break;
            case R.id.tv_rename_participant:
                showRenameDialog();
                break;
            case R.id.tv_preview:
                if (localRenderer != null) {
                    // Records the inverted visibility as previewHidden and passes it as the hide
                    // argument: a visible preview gives previewHidden true and is hidden, a hidden
                    // one gives false and is shown again.
                    previewHidden = localRenderer.getVisibility() == View.VISIBLE;
                    setPreviewVisible(previewHidden);
                }
                break;
            case R.id.tv_disable_chat:
                setConfTalkEnabled(confId, !confInfo.isConfTalkEnable());
                break;
            case R.id.tv_virtual_background:
                VideoBackgroundSelectorFragment fragment = new VideoBackgroundSelectorFragment(localStream, rtcContext, mirror -> setLocalMirror(mirror));
                fragment.show(getSupportFragmentManager(), "VideoBackgroundSelectorFragment");
                break;
            case R.id.tv_hands:
                setHandRaised(!handRaised);
                break;
            case R.id.tv_screen_sharing:
                if (screenPublication == null) {
                    startScreenShare();
                } else {
                    stopScreenSharing();
                }
                break;
            case R.id.tv_takeback_host:
                setHost(confId, localUuid);
                break;
            default:
                break;
        }
    }

    /**
     * Posts {"hostUuid": hostUuid}; a non-zero result code shows the server's message. Any host
     * change reaches this screen through onConfInfoChange, not here.
     */
    private void setHost(String conferenceId, String hostUuid) {
        JSONObject object = new JSONObject();
        try {
            object.put("hostUuid", hostUuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post()
                .url(Config.getVmsUrl() + "/admin/api/v2/control/" + conferenceId + "/setHost")
                .addHeader("Authorization", Config.getVmsToken())
                .tag("setHost")
                .enableLog(true)
                .body(object)
                .responseClass(Result.class)
                .parser(new ResultParser<>())
                .build().enqueue(new HttpCallback<Result>() {
            @Override
            public void onFailure(int errorCode, String message) {
                ToastUtils.showToast(ConferenceActivity.this, message);
            }

            @Override
            public void onSuccess(Result result) {
                if (result.getCode().intValue() != 0) {
                    ToastUtils.showToast(ConferenceActivity.this, result.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadingProgressDialog.showLoading(ConferenceActivity.this, getString(R.string.loading), "setHost");
            }
        });
    }

    /**
     * The arguments are rebuilt on every call from the current confInfo and the plain-text
     * password; the fragment is created only once.
     */
    public boolean showSettings() {
        if (settingsFragment == null) {
            settingsFragment = new SettingsFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putString("uuid", localUuid);
        bundle.putString("host", confInfo.getHostMail());
        bundle.putParcelable("confInfo", confInfo);
        bundle.putString("ulink_meeting_passowrd", getIntent().getStringExtra("ulink_meeting_passowrd_unencrypt"));
        settingsFragment.setArguments(bundle);
        return switchFragment(settingsFragment, R.id.fl_fragment_container2);
    }

    /**
     * An empty host is ignored. Becoming host while the hand is raised lowers it, and the
     * participants, settings and chat fragments are told the new host state.
     */
    private void updateHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return;
        }
        isHost = host.equals(localUuid);
        if (isHost && handRaised) {
            setHandRaised(false);
        }
        if (participantsFragment != null) {
            participantsFragment.updateHost(host);
        }
        if (settingsFragment != null) {
            settingsFragment.setOperationVisible(isHost);
        }
        if (chatFragment != null) {
            chatFragment.setHostMode(isHost);
        }
    }

    private void updateSpeaker(String speaker) {
        if (participantsFragment != null) {
            participantsFragment.updateSpeaker(speaker);
        }
    }

    /**
     * Replaced by each startStatsTimer; cancelStatsTimer stops it without clearing the field.
     */
    private Timer statsTimer;
    private boolean isScreenSharing;
    /**
     * Ids of participants known to be offline. Rebuilt at each join and kept unique by the
     * "participant-online" event.
     */
    private final List<String> offlineParticipantIds = new ArrayList<>();
    /**
     * Set when the server moves this user to the waiting room; onDestroy then skips releasing the
     * factory, the client and the ECM subscription.
     */
    private boolean waitingRoomRedirect;
    @BindView(R.id.tv_meeting_id)
    TextView tvMeetingId;
    @BindView(R.id.tv_meeting_password)
    TextView tvMeetingPassword;
    @BindView(R.id.tv_recording_tips)
    TextView tvRecordingTips;
    @BindView(R.id.ll_participants)
    LinearLayout llParticipants;
    @BindView(R.id.ll_more)
    LinearLayout llMore;
    @BindView(R.id.fl_fragment_container)
    ViewGroup fragmentContainer;
    /**
     * Created in initData and started on the first join. Its base is sent with every
     * background-state event.
     */
    private Chronometer meetingTimer;

    /**
     * Picks the control by view id; a null view maps to id 0 and only logs. keepState guards the
     * mic and camera flags only; the onlooker flag always takes the selected value, and its text
     * switches between enter and exit.
     */
    private void applyControlUi(LinearLayout controlView, boolean keepState, boolean selected, boolean clickable) {
        int id = controlView == null ? 0 : controlView.getId();
        switch (id) {
            // 更改麦克风按钮
            case R.id.ll_mic_switch:
                if (!keepState) {
                    micMuted = selected;
                }
                LogUtil.debug(tag, "updateMediaUI: 设置麦克风按钮：" + selected);
                controlView.setClickable(clickable);
                controlView.getChildAt(0).setSelected(selected);
                break;
            // 更改摄像头按钮
            case R.id.ll_cam_switch:
                if (!keepState) {
                    cameraMuted = selected;
                }
                LogUtil.debug(tag, "updateMediaUI: 设置摄像头按钮：" + selected);
                controlView.setClickable(clickable);
                controlView.getChildAt(0).setSelected(selected);
                break;
            // 更改旁观者模式按钮
            case R.id.ll_onlooker:
                onlooker = selected;
                LogUtil.debug(tag, "updateMediaUI: 设置旁观者按钮：" + selected);
                controlView.setClickable(clickable);
                controlView.getChildAt(0).setSelected(onlooker);
                ((TextView) controlView.getChildAt(1)).setText(onlooker ? R.string.footer_exit_onlooker : R.string.footer_onlooker_mode);
                break;
            default:
                LogUtil.debug(tag, "非法控件ID：" + id);
                break;
        }
    }

    /**
     * Header and footer visibility follow !fullScreen. Below Android R the status bar is hidden
     * together with them; from R on only the title bar is set up. In portrait, unless the user has
     * dragged the small view, it is placed 16 dp below the header when the header is shown and 16
     * dp from the top otherwise.
     */
    public void setFullScreen(boolean fullScreen) {
        headerVisible = !fullScreen;
        llConferenceFooter.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
        llConferenceHeader.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ImmersionBar.with(this)
                    .titleBar(llConferenceHeader)
                    .keyboardEnable(true)
                    .init();
        } else {
            ImmersionBar.with(this)
                    .hideBar(headerVisible ? BarHide.FLAG_SHOW_BAR : BarHide.FLAG_HIDE_STATUS_BAR)
                    .titleBar(llConferenceHeader)
                    .keyboardEnable(true)
                    .init();
        }
        int orientation = getResources().getConfiguration().orientation;
        if (videoFragment != null) {
            videoFragment.setBannerHeight(headerVisible ? llConferenceHeader.getHeight() : 0.0F);
            if (orientation == Configuration.ORIENTATION_PORTRAIT && !videoFragment.isDragged()) {
                int offset = DensityUtils.dp2px(this, 16);
                videoFragment.moveSmallRendererY(headerVisible ? offset + llConferenceHeader.getHeight() : offset);
            }
        }
    }

    /**
     * Same steps as setFullScreen, but it flips headerVisible instead of setting it.
     */
    public void toggleHeader() {
        headerVisible = !headerVisible;
        if (videoFragment != null) {
            videoFragment.setBannerHeight(headerVisible ? llConferenceHeader.getHeight() : 0);
        }
        // 切换Header显隐
        llConferenceFooter.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
        llConferenceHeader.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ImmersionBar.with(this)
                    .titleBar(llConferenceHeader)
                    .keyboardEnable(true)
                    .init();
        } else {
            ImmersionBar.with(this)
                    .hideBar(headerVisible ? BarHide.FLAG_SHOW_BAR : BarHide.FLAG_HIDE_STATUS_BAR)
                    .titleBar(llConferenceHeader)
                    .keyboardEnable(true)
                    .init();
        }
        int orientation = getResources().getConfiguration().orientation;
        if (videoFragment != null && orientation == Configuration.ORIENTATION_PORTRAIT && !videoFragment.isDragged()) {
            int offset = DensityUtils.dp2px(this, 16);
            // 只有竖屏才更新偏移
            videoFragment.moveSmallRendererY(headerVisible ? llConferenceHeader.getHeight() + offset : offset);
        }
    }

    /**
     * Participants and buffered live messages are passed only when the fragment is first created,
     * leaving out self, monitor and SIP members. Name, id, talk settings and host status are
     * refreshed on every call. A touch on the chat inside the local renderer's window bounds swaps
     * the views; anywhere else it toggles the header.
     */
    public void showChat() {
        Bundle bundle = new Bundle();
        if (chatFragment == null) {
            chatFragment = new ChatFragment();
            chatFragment.setTouchListener(new ChatFragment.MessageTouchListener() {
                @Override
                public void onMessageTouch(View v, MotionEvent event) {
                    int[] location = new int[2];
                    localRenderer.getLocationInWindow(location);
                    if (event.getRawX() > location[0] && event.getRawX() < location[0] + localRenderer.getWidth()
                            && event.getRawY() > location[1] && event.getRawY() < location[1] + localRenderer.getHeight()) {
                        videoFragment.switchSmallAndFull();
                    } else {
                        toggleHeader();
                    }
                }
            });
            bundle.putParcelable("conference_messages", liveMessages);
            ArrayList<ParticipantInfo> participantInfos = new ArrayList<>();
            for (d1 p : conference.a()) {
                if (!p.a.equals(conference.d().a)
                        && !p.b.equals("monitor")
                        && !p.b.equals("sip")) {
                    participantInfos.add(ParticipantInfo.wrapParticipant(p));
                }
            }
            bundle.putParcelableArrayList("conference_participants", participantInfos);
        }
        bundle.putString("ulink_confid", confId);
        bundle.putString("ulink_name", userName);
        bundle.putString("participant_id", getSelfId());
        bundle.putBoolean("conference_talk_enable", confInfo.isConfTalkEnable());
        bundle.putInt("conference_talk_length", confInfo.getConfTalkLength());
        bundle.putBoolean("is_host", TextUtils.equals(localUuid, confInfo.getHostMail()));
        chatFragment.setArguments(bundle);
        switchFragment(chatFragment, R.id.fl_chat_container);
    }

    /**
     * Arguments are set only when the fragment is first created; later changes reach it through
     * the update methods called elsewhere in this class.
     */
    public void showParticipants() {
        if (participantsFragment == null) {
            participantsFragment = new ParticipantsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("uuid", localUuid);
            bundle.putString("confId", confId);
            bundle.putString("host", confInfo.getHostMail());
            bundle.putString("speaker", confInfo.getSpeaker());
            bundle.putBoolean("waitingRoomOpened", confInfo.isJoinWaitingRoom());
            bundle.putBoolean("designatedParticipants", confInfo.isDesignatedParticipants());
            bundle.putParcelable("confInfo", confInfo);
            bundle.putParcelableArrayList("participants", getParticipantInfos());
            participantsFragment.setArguments(bundle);
        }
        switchFragment(participantsFragment, R.id.fl_fragment_container2);
    }

    /**
     * A null info is ignored. Any status other than 10 replaces confInfo and pushes host, speaker,
     * hands, scene, password, chat, waiting room, share and recording state to the UI. Status 10
     * keeps the stored info and only sets its status and lifecycle to 10. The lifecycle is then
     * read from the incoming info: 10 opens feedback, 102 starts the end countdown.
     */
    public void onConfInfoChange(ConfInfo confInfo) {
        if (confInfo == null) {
            return;
        }
        if (confInfo.getStatus() != 10) {
            this.confInfo = confInfo;
            updateHost(confInfo.getHostMail());
            updateSpeaker(confInfo.getSpeaker());
            updateHands(confInfo.getHands());
            updateScene(confInfo.getScene());
            setMeetingPassword(confInfo.getPin());
            if (settingsFragment != null) {
                settingsFragment.updateConfInfo(confInfo);
            }
            setChatEnabled(confInfo.isConfTalkEnable());
            updateWaitingRoom(confInfo.isJoinWaitingRoom());
            handleShareStream(confInfo);
            tvRecordingTips.setVisibility(confInfo.isRecording() ? View.VISIBLE : View.GONE);
        } else {
            this.confInfo.setStatus(10);
            this.confInfo.setLifecycle(10);
        }
        int lifecycle = confInfo.getLifecycle();
        if (lifecycle == 10) {
            openFeedback(confInfo);
        } else if (lifecycle == 102) {
            startEndTimeCountdown();
        } else {
            LogUtil.debug(tag, "meetingChanged: lifecycle=" + confInfo.getLifecycle());
        }
    }

    private void setChatEnabled(boolean enabled) {
        if (chatFragment != null) {
            chatFragment.setTalkEnabled(enabled);
        }
    }

    /**
     * Order matters: the client and ECM are released (unless redirecting to the waiting room)
     * before the executor is shut down and media released, and the renderers are released only
     * after the streams using them are stopped. The final empty-state event is posted before
     * receivers, dialogs and timers are cleared.
     */
    @Override
    protected void onDestroy() {
        if (rtcContext != null) {
            rtcContext.release();
        }
        if (mediaNotification != null) {
            mediaNotification.cancel(2);
        }
        if (!waitingRoomRedirect) {
            ConferenceFactory.release();
            if (conferenceClient != null) {
                conferenceClient.x();
            }
            disconnectEcmPush();
            if (!UserUtils.isInternalConf(confInfo)) {
                logoutEcm(confId);
            }
        }
        if (this.conferenceClient != null) {
            conferenceClient.u0(this);
        }
        List<Runnable> runnableList = executor.shutdownNow();
        LogUtil.debug(tag, "未执行的线程：" + runnableList);
        releaseResources();
        if (localRenderer != null) {
            LogUtil.debug(tag, "释放localRenderer");
            localRenderer.release();
        }
        if (remoteRenderer != null) {
            LogUtil.debug(tag, "释放remoteRenderer");
            remoteRenderer.release();
        }
        EventBus.getDefault().post(new MeetingBackgroundModel("", meetingTimer.getBase(), false, false, VideoChatType.ULINK_MCU_CONF));
        unregisterReceivers();
        if (moreDialog != null) moreDialog.dismiss();
        if (leaveDialog != null) leaveDialog.dismiss();
        if (rejoinDialog != null) rejoinDialog.dismiss();
        if (renameDialog != null) renameDialog.dismiss();
        if (endTimeTimer != null) endTimeTimer.cancel();
        if (rtcStatsTimer != null) rtcStatsTimer.cancel();
        if (statsTimer != null) statsTimer.cancel();
        super.onDestroy();
    }

    /**
     * On "joinconf" the EMCU domain and credentials may be replaced first. If the name dialog is
     * still open, no join has happened yet and only the reconnect state is cleared. Otherwise the
     * participants fragment is dropped, a new client is built, local media is released and the
     * fetch runs with endReconnecting true, so that publishing and subscribing restart without a
     * new video fragment.
     */
    @Override
    public void onCallEvent(CallMessage message) {
        super.onCallEvent(message);
        LogUtil.debug(tag, "onCallMessage: " + JsonUtils.toJson(message));
        if ("joinconf".equals(message.getOperator())) {
            LogUtil.debug(tag, "onCallMessage: isp发生改变，重新入会");
            if (message.getEmcu() != null) {
                emcuDomain = message.getEmcu().getDomain();
                setEmcuCredentials(message.getEmcu().getUserId(), message.getEmcu().getPassword());
            }
            if (displayNameDialog != null && displayNameDialog.isShowing()) {
                setReJoinStatus(false);
            } else {
                removeParticipantsFragment();
                createClient();
                releaseResources();
                fetchRoomInfo(true);
            }
        }
    }

    /**
     * Code 1 is the screen-capture consent from startScreenShare; the granted intent is kept, so
     * later shares skip the prompt. Code 2 is the overlay settings page from
     * checkOverlayPermission.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                screenCaptureIntent = data;
                checkOverlayPermission();
            } else {
                ToastUtils.showToast(this, getString(R.string.sharing_permission_denied));
            }
        } else if (requestCode == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean canDrawOverlays = Settings.canDrawOverlays(this);
                if (canDrawOverlays) {
                    startSharing();
                } else {
                    ToastUtils.showToast(this, getString(R.string.floating_permission_denied));
                }
            }
        }
    }

    /**
     * Refused while this device is already capturing or anyone in the room shares a screen. The
     * capture consent is asked for only while no earlier grant is stored; otherwise the overlay
     * check runs directly.
     */
    private void startScreenShare() {
        if (screenCapturer != null) {
            return;
        }
        if (conference != null) {
            for (i1 stream : conference.b()) {
                if (StreamTypeChecker.isScreenShareStream(stream)) {
                    ToastUtils.showToast(this, "其他人正在共享");
                    return;
                }
            }
        }
        if (screenCaptureIntent == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                if (manager != null) {
                    Intent captureIntent = manager.createScreenCaptureIntent();
                    if (getPackageManager().resolveActivity(captureIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivityForResult(captureIntent, 1);
                    } else {
                        ToastUtils.showToast(this, getString(R.string.sharing_permission_denied));
                    }
                }
            }
        } else {
            checkOverlayPermission();
        }
    }

    /**
     * A non-200 ECM state shows the reconnect overlay only after a network change, and never after
     * a forced logout; a 200 state changes nothing here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEcmConnectionState(EcmConnectionState state) {
        LogUtil.debug(tag, JsonUtils.toJson(state));
        if (state.getCode().intValue() != 200 && !forceLogout && reconnectPending) {
            setReJoinStatus(true);
        }
    }

    /**
     * A new state of -1 and any other change of network both set reconnectPending and stop the
     * frame-stall check; they differ only in the toast shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void networkChanged(NetworkState state) {
        if (state.getNewNetState() == -1) {
            reconnectPending = true;
            cancelStatsTimer();
            ToastUtils.showToast(this, getString(R.string.network_disconnect));
        } else if (state.getNewNetState() != state.getOldNetState()) {
            reconnectPending = true;
            cancelStatsTimer();
            ToastUtils.showToast(this, getString(R.string.network_changed));
        }
    }

    /**
     * Posts to the room's sipcalls endpoint with peer URI event:StartBFCP or event:StopBFCP and
     * the given stream as both audio and video output. Failures are only logged.
     */
    private void sendSipBfcp(boolean open, String streamId) {
        MediaOptions options = new MediaOptions();
        options.setPeerURI(open ? "event:StartBFCP" : "event:StopBFCP");
        options.getMediaIn().setAudio(true);
        options.getMediaIn().setVideo(true);
        options.getMediaOut().setAudio(new MediaOptions.Audio(streamId));
        options.getMediaOut().setVideo(new MediaOptions.Video(streamId));
        HttpClient.post().url(emcuDomain + "/rooms/" + conference.c() + "/sipcalls")
                .addHeader("Authorization", Config.EMCU_TOKEN)
                .body(options)
                .converter(new JsonParser())
                .build().enqueue(new SimpleCallback() {
            @Override
            public void onFailure(int errorCode, String message) {
                LogUtil.error(tag, "sipcalls BFCP failed: " + message);
            }

            @Override
            public void onResponse(String message) {
            }
        });
    }

    /**
     * Only messages for this confId are kept; without a chat fragment they go into the 200-message
     * buffer that showChat hands over.
     */
    @Override
    public void onLiveMessage(LiveMessage message) {
        super.onLiveMessage(message);
        if (TextUtils.equals(confId, message.getLiveId())) {
            if (chatFragment != null) {
                chatFragment.addMessage(message);
            } else {
                liveMessages.add(message);
            }
        }
    }

    /**
     * CANCEL_IMAGE carries a JSONArray of image URIs. An open chat handles it itself. Otherwise
     * the first buffered image whose uri or thumbnail is in the list gets the cancel-image
     * placeholder in both fields, and a sent image also in its local uri; the loop stops after
     * that one message.
     */
    @Override
    public void onOperatorChanged(LiveOperator operator) {
        super.onOperatorChanged(operator);
        switch (operator.getOperate()) {
            case CANCEL_IMAGE:
                List<String> deleteUris = new ArrayList<>();
                if (operator.getData() instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) operator.getData();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        deleteUris.add(jsonArray.opt(i).toString());
                    }
                }
                if (chatFragment != null) {
                    chatFragment.onRecallImages(deleteUris);
                } else {
                    for (LiveMessage message : liveMessages) {
                        if (message.getMessageType() == LiveMessage.MessageType.IMAGE) {
                            LiveMessagePayload payload = (LiveMessagePayload) message.getMsg();
                            if (deleteUris.contains(payload.getUri()) || deleteUris.contains(payload.getThumbnail())) {
                                String errorUri = ImageUtil.getResourceUri(R.drawable.cancel_image);
                                if (message.isSend()) {
                                    ((LocalLiveMessagePayload) payload).setLocalUri(errorUri);
                                }
                                payload.setThumbnail(errorUri);
                                payload.setUri(errorUri);
                                break;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * "record.error" is shown only to the host or to someone who can take the host role back.
     * Seconds become milliseconds, with 3000 ms when the value is 0 or less; for example, 5 gives
     * 5000.
     */
    @Override
    public void onConferenceInfo(ConfMessage message) {
        super.onConferenceInfo(message);
        if ("record.error".equalsIgnoreCase(message.getMsgKey()) && (UserUtils.canTakeBackHost(confInfo) || isHost)) {
            showToastMessage(message.getMessage(), "", message.getDurationInSeconds() <= 0 ? 3000
                    : message.getDurationInSeconds() * 1000L, message.getMsgKey());
        }
    }

    /**
     * The renderer whose R.id.render_stream tag holds a w stream is the one showing the local
     * camera, which after a swap may be the remote renderer.
     */
    private void setLocalMirror(final boolean mirror) {
        if (localRenderer.getTag(R.id.render_stream) instanceof w) {
            localRenderer.setMirror(mirror);
        } else if (remoteRenderer.getTag(R.id.render_stream) instanceof w) {
            remoteRenderer.setMirror(mirror);
        }
    }

    /**
     * Stops capture before publishing and sharing end, then drops both subscriptions and clears
     * the main and share references, so subscribeAllStreams starts from a clean state.
     */
    private void releaseResources() {
        setCameraCapturing(true);
        stopPublish();
        stopScreenSharing();
        stopMixSubscription();
        stopAuxSubscription();
        mainStream = null;
        auxStream = null;
    }

    /**
     * Swaps the capture size between 1280x720 and 720x1280 while sharing; without a capturer
     * nothing happens.
     */
    private void updateScreenCaptureFormat(boolean land) {
        if (screenCapturer != null) {
            LogUtil.debug(tag, "更新投屏方向，isLand: " + land);
            if (land) {
                screenCapturer.changeCaptureFormat(1280, 720, 0);
            } else {
                screenCapturer.changeCaptureFormat(720, 1280, 0);
            }
        }
    }

    /**
     * Marks the session connected. The watermark arguments are fixed when the fragment is first
     * created, with the slide watermark defaulting to true when confInfo is null. Registering this
     * activity as listener leads to bindRenderers, which starts publishing.
     */
    private void showVideoFragment() {
        connected = true;
        if (videoFragment == null) {
            LogUtil.debug(tag, "onConnected: 初始化videoFragment");
            videoFragment = new VideoFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("need_slide_watermark", confInfo == null ? true : confInfo.isNeedWaterMark());
            bundle.putBoolean("need_main_watermark", videoWatermark);
            videoFragment.setArguments(bundle);
        }
        videoFragment.setBannerHeight(llConferenceHeader.getHeight());
        videoFragment.setEglBase(VideoSourceProvider.get());
        videoFragment.setListener(this);
        switchFragment(videoFragment, R.id.fl_fragment_container);
    }

    /**
     * Builds inViews operations on this user's own publication stream. For example, AUDIO with
     * mute true sends [{"op":"removeaudio","path":"/info/inViews","value":"common"}], and
     * AUDIO_AND_VIDEO sends both entries. conference and publication are read without null checks.
     * Failures only show a toast.
     */
    private void sendTrackOperation(MediaConstraints.TrackKind trackKind, boolean mute) {
        JSONArray operations = new JSONArray();
        JSONObject audioObj = new JSONObject();
        JSONObject videoObj = new JSONObject();
        try {
            audioObj.put("op", mute ? "removeaudio" : "addaudio");
            audioObj.put("path", "/info/inViews");
            audioObj.put("value", "common");
            videoObj.put("op", mute ? "removevideo" : "addvideo");
            videoObj.put("path", "/info/inViews");
            videoObj.put("value", "common");
        } catch (JSONException e) {
            return;
        }
        switch (trackKind) {
            case AUDIO:
                operations.put(audioObj);
                break;
            case VIDEO:
                operations.put(videoObj);
                break;
            case AUDIO_AND_VIDEO:
                operations.put(audioObj);
                operations.put(videoObj);
                break;
            default:
                break;
        }
        if (operations.length() > 0) {
            HttpClient.patch()
                    .url(emcuDomain + "/rooms/" + conference.c() + "/streams/" + publication.a())
                    .addHeader("Authorization", Config.EMCU_TOKEN)
                    .enableLog(true)
                    .body(operations)
                    .build().enqueue(new SimpleCallback() {
                @Override
                public void onFailure(int errorCode, String message) {
                    ToastUtils.showToast(ConferenceActivity.this, message);
                }

                @Override
                public void onResponse(String message) {

                }
            });
        }
    }

    /**
     * For each stream with this id, a track of this user's own stream deselects the matching
     * buttons and, since keepState is false, clears micMuted or cameraMuted as well; onlooker is
     * turned off. The participants list marks the given kinds on.
     */
    @Override
    public void C(final String streamId, MediaConstraints.TrackKind trackKind) {
        if (conference == null) {
            return;
        }
        for (i1 stream : conference.b()) {
            if (!stream.l().equals(streamId)) {
                continue;
            }
            LogUtil.error(tag, stream.q() + "开启"
                    + (trackKind == MediaConstraints.TrackKind.AUDIO ? "音频" : "视频"));
            if (stream.q().equals(conference.d().a)) {
                updateTrackButtons(trackKind, false, true, false);
                updateControlButton(llOnlooker, false, true, false);
            }
            if (participantsFragment != null) {
                ParticipantInfo info = new ParticipantInfo();
                info.setId(stream.q());
                switch (trackKind) {
                    case AUDIO:
                        info.setAudio(true);
                        break;
                    case VIDEO:
                        info.setVideo(true);
                        break;
                    case AUDIO_AND_VIDEO:
                        info.setVideo(true);
                        info.setAudio(true);
                        break;
                    default:
                        break;
                }
                participantsFragment.updateParticipantMedia(info, trackKind);
            }
        }
    }

    /**
     * Counterpart for a track turned off. For this user's own stream the matching buttons are
     * selected and the flags set to true, with onlooker left unchanged. The loop stops at the
     * first matching stream.
     */
    @Override
    public void I(String streamId, MediaConstraints.TrackKind trackKind) {
        if (conference == null) {
            return;
        }
        for (i1 stream : conference.b()) {
            if (!stream.l().equals(streamId)) {
                continue;
            }
            LogUtil.debug(tag, stream.q() + "关闭"
                    + (trackKind == MediaConstraints.TrackKind.AUDIO ? "音频" : "视频"));
            if (stream.q().equals(conference.d().a)) {
                updateTrackButtons(trackKind, true, true, false);
            }
            if (participantsFragment != null) {
                ParticipantInfo info = new ParticipantInfo();
                info.setId(stream.q());
                switch (trackKind) {
                    case AUDIO:
                        info.setAudio(false);
                        break;
                    case VIDEO:
                        info.setVideo(false);
                        break;
                    case AUDIO_AND_VIDEO:
                        info.setVideo(false);
                        info.setAudio(false);
                        break;
                    default:
                        break;
                }
                participantsFragment.updateParticipantMedia(info, trackKind);
            }
            break;
        }
    }

    /**
     * Monitor participants are ignored. Every other newcomer gets an observer that removes it from
     * the lists when its a() callback runs, and enters the participants list with media and
     * sharing off. SIP newcomers stop there. Others are added to the chat, and the host also sees
     * a popup that says whether they joined or entered the waiting room.
     */
    @Override
    public void F(d1 participant) {
        if ("monitor".equals(participant.b)) {
            return;
        }
        participant.a(new d1.a() {
            @Override
            public void a() {
                ParticipantInfo participantInfo = ParticipantInfo.wrapParticipant(participant);
                if (participantsFragment != null) {
                    participantsFragment.onParticipantLeft(participantInfo.getId());
                }
                if (chatFragment != null) {
                    chatFragment.removeParticipant(participantInfo.getId());
                }
            }
        });
        ParticipantInfo p = ParticipantInfo.wrapParticipant(participant);
        p.setVideo(false);
        p.setAudio(false);
        p.setSharing(false);
        if (participantsFragment != null) {
            participantsFragment.addParticipant(p);
        }
        //sip入会不发推送
        if ("sip".equals(participant.b)) {
            return;
        }
        if (chatFragment != null) {
            chatFragment.addParticipant(p);
        }

        if (TextUtils.equals(confInfo.getHostMail(), localUuid)) {
            // The popup view is created on first use and attached to the header with a height of
            // 70% of the screen.
            if (popupMessageView == null) {
                popupMessageView = new PopupMessageView(this).attachTo(llConferenceHeader,
                        50, 50, -2, (int) (DensityUtils.getScreenHeight(this) * 0.7));
            }

            PopupMessageType popupMessageType = PopupMessageType.JOINED_ROOM;
            String content = String.format("%s加入了会议", p.getUserName());
            if (p.isWaiting()) {
                popupMessageType = PopupMessageType.WAITING_ROOM;
                content = String.format("%s进入会议等候室", p.getUserName());
            }
            popupMessageView.addMessage(new PopupMessage(popupMessageType, content));
        }
    }

    private PopupMessageView popupMessageView;

    /**
     * Taps on the full-size renderer behave like taps on the centre area.
     */
    @Override
    public void onFullRendererClick() {
        hideKeyboard();
        toggleHeader();
        if (chatFragment != null) {
            chatFragment.hideKeyboard();
        }
    }

    /**
     * Acts only after a join with a known self. Screencasts and slide streams are routed to the
     * share view like in subscribeAllStreams; every other stream is only observed.
     */
    @Override
    public void k(i1 stream) {
        LogUtil.debug(tag, "onStreamAdded: " + JsonUtils.toJson(stream));
        if (conference != null && conference.d() != null) {
            if (StreamTypeChecker.isScreenCast(stream)) {
                subscribeAux(null, stream);
            } else if (StreamTypeChecker.isSlideStream(stream)) {
                subscribeAux(mixedStream, stream);
            } else {
                observeStream(stream);
            }
        }
    }

    /**
     * The message must be JSON with an "event" key; unparseable text is dropped. Mute commands
     * obey canControl, and the direct paths also need a published, connected local stream.
     */
    @Override
    public void a0(String message, String senderId, String receiverId) {
        LogUtil.debug(tag, "onMessageReceived: msg: " + message + ", from: " + senderId + ", to=" + receiverId);
        JSONObject object;
        String event;
        try {
            object = new JSONObject(message);
            event = object.optString("event");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        switch (event) {
            // When the id is this user's own, userName, the video watermark and the chat's own
            // name change too; the lists are updated for any id.
            case "changeName": {
                JSONObject data = object.optJSONObject("data");
                String uuid = data.optString("id");
                String cloudName = data.optString("name");
                if (uuid.equals(conferenceClient.B().d().a)) {
                    userName = cloudName;
                    if (videoFragment != null) {
                        videoFragment.setWaterMarkName(cloudName);
                    }
                    if (chatFragment != null) {
                        chatFragment.setUserName(userName);
                    }
                }
                if (participantsFragment != null) {
                    participantsFragment.updateName(uuid, cloudName);
                }
                if (chatFragment != null) {
                    chatFragment.updateParticipantName(uuid, cloudName);
                }
                break;
            }
            // Server-forced onlooker mode: the buttons are locked as selected at once and the
            // reset runs on the UI thread.
            case "pubOff":
                if (publication != null && connected) {
                    updateControlButton(llOnlooker, true, false, true);
                    updateControlButton(llCamSwitch, true, false, true);
                    updateControlButton(llMicSwitch, true, false, true);
                    runOnUiThread(() -> resetMediaControls());
                }
                break;
            // Here keepState is false, so micMuted becomes true along with the button, and the
            // mute reaches both the publication and the server view.
            case "allMute":
                if (canControl(senderId) && localStream != null && publication != null && connected) {
                    updateControlButton(llMicSwitch, true, false, false);
                    publication.i(MediaConstraints.TrackKind.AUDIO, null);
                    sendTrackOperation(MediaConstraints.TrackKind.AUDIO, true);
                    showMuteNotice("您已被%s禁麦", senderId);
                }
                break;
            // The matching participant's c field is overwritten with the new "user" JSON, and its
            // "waiting" flag is pushed to the participants list and the chat.
            case "update participant": {
                JSONObject dataObject = object.optJSONObject("data");
                String id = dataObject.optString("id");
                for (d1 participant : conferenceClient.B().a()) {
                    if (TextUtils.equals(id, participant.a)) {
                        String user = participant.c = dataObject.optString("user");
                        try {
                            boolean waiting = new JSONObject(user).optBoolean("waiting");
                            updateWaitingUser(id, waiting);
                            if (chatFragment != null) {
                                chatFragment.onParticipantWaitingChanged(ParticipantInfo.wrapParticipant(participant), waiting);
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
                final ConfInfo changedInfo = JsonUtils.fromJson(object.optString("data"), ConfInfo.class);
                runOnUiThread(() -> onConfInfoChanged(changedInfo));
                break;
            }
            // When publishing, the track is unmuted directly and the break skips the fallback.
            // When not publishing, an allowed sender sets mic on, camera off and onlooker off, and
            // rePublish starts media with those flags.
            case "allUnMute":
                if (canControl(senderId) && localStream != null && publication != null && connected) {
                    updateControlButton(llMicSwitch, false, true, false);
                    updateControlButton(llOnlooker, false, true, false);
                    publication.n(MediaConstraints.TrackKind.AUDIO, null);
                    sendTrackOperation(MediaConstraints.TrackKind.AUDIO, false);
                    showMuteNotice("您已被%s开麦", senderId);
                    break;
                }
                if (canControl(senderId)) {
                    micMuted = false;
                    cameraMuted = true;
                    onlooker = false;
                    rePublish();
                    showMuteNotice("您已被%s开麦", senderId);
                }
                break;
            // Mirrors allUnMute for video. The direct path also restarts capture and shows the
            // preview; the fallback sets camera on and mic off before rePublish.
            case "allCameraOn":
                if (canControl(senderId) && localStream != null && publication != null && connected) {
                    updateControlButton(llCamSwitch, false, true, false);
                    updateControlButton(llOnlooker, false, true, false);
                    publication.n(MediaConstraints.TrackKind.VIDEO, null);
                    sendTrackOperation(MediaConstraints.TrackKind.VIDEO, false);
                    setCameraCapturing(false);
                    setPreviewVisible(false);
                    showMuteNotice("您已被%s打开摄像头", senderId);
                    break;
                }
                if (canControl(senderId)) {
                    cameraMuted = false;
                    micMuted = true;
                    onlooker = false;
                    rePublish();
                    showMuteNotice("您已被%s打开摄像头", senderId);
                }
                break;
            case "handsDown":
                setHandRaised(false);
                break;
            // Acts only in onlooker mode. The buttons return to the remembered mic and camera
            // choices with onlooker off, and publish() starts media with those choices.
            case "pubOn":
                if (onlooker && publication != null && connected) {
                    updateControlButton(llOnlooker, false, false, true);
                    updateControlButton(llCamSwitch, cameraMuted, false, true);
                    updateControlButton(llMicSwitch, micMuted, false, true);
                    publish();
                }
                break;
            // Moving to the waiting room keeps the current intent extras, adds the latest confInfo
            // inside the call message and marks waitingRoomRedirect, so onDestroy leaves the
            // client and ECM subscription alone.
            case "changeWaiting":
                if (object.optJSONObject("data").optBoolean("waiting")) {
                    waitingRoomRedirect = true;
                    Intent intent = getIntent();
                    intent.setClass(this, WaitingRoomActivity.class);
                    callMessage.setConfInfo(confInfo);
                    intent.putExtra("message", callMessage);
                    intent.putExtra("come_from_room", true);
                    startActivity(intent);
                    finish();
                }
                break;
            // Acts only on the exact pair direction "out" and data "Access node exited
            // unexpectedly". Publication, share publication and both subscriptions are dropped,
            // the camera stopped and the local stream released, then publishing and subscribing
            // start again from scratch.
            case "sessionAborted":
                if ("out".equals(object.optString("direction"))
                        && "Access node exited unexpectedly".equals(object.optString("data"))) {
                    if (publication != null) {
                        publication.m();
                        publication = null;
                    }
                    if (screenPublication != null) {
                        screenPublication.m();
                        screenPublication = null;
                        startScreenShare();
                    }
                    stopMixSubscription();
                    stopAuxSubscription();
                    setCameraCapturing(true);
                    if (localStream != null && !localStream.q()) {
                        localStream.p();
                    }
                    localStream = null;
                    publish();
                    resubscribeAll();
                }
                break;
            // Here keepState is false, so cameraMuted becomes true; capture stops and the preview
            // hides together with the track mute.
            case "allCameraOff":
                if (canControl(senderId) && localStream != null && publication != null && connected) {
                    updateControlButton(llCamSwitch, true, false, false);
                    publication.i(MediaConstraints.TrackKind.VIDEO, null);
                    sendTrackOperation(MediaConstraints.TrackKind.VIDEO, true);
                    setCameraCapturing(true);
                    setPreviewVisible(true);
                    showMuteNotice("您已被%s关闭摄像头", senderId);
                }
                break;
            // A missing "online" key counts as online. The offline list gains the id only once and
            // loses it when the participant comes back.
            case "participant-online": {
                JSONObject data = object.optJSONObject("data");
                String uuid = data.optString("id");
                boolean online = data.optBoolean("online", true);
                if (participantsFragment != null) {
                    participantsFragment.updateOnline(uuid, online);
                }
                if (online) {
                    offlineParticipantIds.remove(uuid);
                } else {
                    if (!offlineParticipantIds.contains(uuid)) {
                        offlineParticipantIds.add(uuid);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * A true argument stops the camera, and a stop failure is swallowed. False restarts it at the
     * same 360x640@15 used when it was created. Without a capturer nothing happens.
     */
    private void setCameraCapturing(boolean stop) {
        if (cameraCapturer != null) {
            if (stop) {
                try {
                    cameraCapturer.stopCapture();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                cameraCapturer.startCapture(360, 640, 15);
            }
        }
    }

    private void updateWaitingUser(String id, boolean waiting) {
        if (participantsFragment != null) {
            participantsFragment.updateWaiting(id, waiting);
        }
    }

    @Override
    public void a() {
    }

    @Override
    public void u() {
    }

    /**
     * Sets forceLogout before leaving, so the b() call that may follow finishes the screen instead
     * of fetching conference info.
     */
    @Override
    public void onStopped() {
        super.onStopped();
        forceLogout = true;
        leaveMeeting();
    }

    /**
     * Publishing and subscribing start here, once the renderers exist. In landscape the bars take
     * the half-transparent colour that onConfigurationChanged would otherwise only apply after a
     * rotation.
     */
    @Override
    public void bindRenderers(SurfaceViewRenderer localRenderer, SurfaceViewRenderer remoteRenderer) {
        this.localRenderer = localRenderer;
        this.remoteRenderer = remoteRenderer;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            llConferenceHeader.setBackgroundColor(0x80141414);
            llConferenceFooter.setBackgroundColor(0x80141414);
        }
        publish();
        resubscribeAll();
    }

    /**
     * A view shown small gets the minimum options and a large one the maximum, per subscription.
     * For example, mixViewSmall true asks the mix for its narrowest 16:9 size and lowest bitrate.
     */
    @Override
    public void onScreenSharingChanged(boolean mixViewSmall, boolean screenViewSmall) {
        LogUtil.debug(tag, "mixViewSmall = " + mixViewSmall + ", screenViewSmall = " + screenViewSmall);
        if (mixSubscription != null) {
            mixSubscription.b(buildSubscribeOptions(mainStreamOptions, mixViewSmall), null);
        }
        if (auxSubscription != null) {
            auxSubscription.b(buildSubscribeOptions(auxStreamOptions, screenViewSmall), null);
        }
    }

    /**
     * Resolves the room id from the joined conference; before a join nothing happens.
     */
    public void removeParticipantById(final String participantId, String receiver) {
        if (conference != null) {
            removeParticipant(conference.c(), participantId, confId, receiver);
        }
    }

    /**
     * Sends a DELETE to /rooms/{room}/participants/{id}. The ECM "pt.del" notice follows only when
     * both liveId and receiver are non-empty; removeDuplicateLinks passes nulls, so link cleanup
     * sends no notice.
     */
    public void removeParticipant(String roomId, final String participantId, final String liveId, String receiver) {
        HttpClient.delete()
                .url(emcuDomain + "/rooms/" + roomId + "/participants/" + participantId)
                .addHeader("Authorization", Config.EMCU_TOKEN)
                .enableLog(true)
                .build().enqueue(new SimpleCallback() {
            @Override
            public void onFailure(int errorCode, String message) {
                ToastUtils.showToast(ConferenceActivity.this, message);
            }

            @Override
            public void onResponse(String message) {
                // 若有需要发送live消息
                if (!TextUtils.isEmpty(liveId) && !TextUtils.isEmpty(receiver)) {
                    List<String> receivers = new ArrayList<>();
                    receivers.add(receiver);
                    sendRemovedMessage(liveId, receivers);
                }
            }
        });
    }

    /**
     * A null id sends allMute/allUnMute to everyone and also PATCHes every SIP stream. byStream
     * PATCHes only the first stream owned by that participant. Otherwise a targeted message goes
     * to that participant.
     */
    public void muteParticipant(boolean mute, String participantId, boolean byStream) throws Exception {
        if (participantId == null) {
            muteAll(mute, null);
            muteSipStreams(mute);
        } else if (byStream) {
            for (i1 stream : conferenceClient.B().b()) {
                if (TextUtils.equals(participantId, stream.q())) {
                    muteRemoteStream(mute, stream.l());
                    break;
                }
            }
        } else {
            muteAll(mute, participantId);
        }
    }

    /**
     * Sends a "pt.del" conf-message to the given receivers through ECM.
     */
    private void sendRemovedMessage(String liveId, List<String> receivers) {
        ConfMessage confMessage = new ConfMessage(liveId, receivers, "pt.del"
                , "您已被主持人移出会议");
        EcmClient.getInstance().sendMessage("conf-message", JsonUtils.toJson(confMessage));
    }

    /**
     * Sends {"event":"allMute"|"allUnMute","data":""} with no callback. These are the event names
     * that a0 handles on the receiving side.
     */
    public void muteAll(boolean mute, String target) {
        JSONObject object = new JSONObject();
        try {
            object.put("event", mute ? "allMute" : "allUnMute");
            object.put("data", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(target, object.toString(), null);
    }

    /**
     * 移除本设备在会中残留的其他链路
     */
    private void removeDuplicateLinks(a1 info, String deviceId) {
        // A participant counts as a duplicate when its c string contains this device's id but its
        // id differs from self. For example, two entries with this deviceId, one being self, lead
        // to one DELETE for the other.
        List<d1> all = info.a();
        d1 self = info.d();
        for (d1 p : all) {
            if (p.c.contains(deviceId) && !TextUtils.equals(p.a, self.a)) {
                LogUtil.debug(tag, "移除死掉的链路：" + JsonUtils.toJson(p));
                removeParticipant(info.c(), p.a, null, null);
            }
        }
    }
}
