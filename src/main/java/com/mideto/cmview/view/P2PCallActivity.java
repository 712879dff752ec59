/*
 * Runs the screen for a one-to-one call, audio or video, from ringing through answer to hang-up.
 * initData reads the call's direction, names, type and id from the launching intent and registers
 * with CallManager. initView then builds the ringing UI and obtains the MediaSession that the
 * mute, camera, stream and message actions go through. CallManager callbacks and button handlers
 * move the screen from the ringing layouts to the in-call controls. Lifecycle methods detach and
 * reattach renderers, post CallInfo status events and start an overlay service when the screen
 * leaves the foreground. When the session is a ConferencePublisher, video is drawn through
 * VideoLayout instead of P2PVideoFragment.
 */
package com.mideto.cmview.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import api.view.VideoLayout;

import cm.model.UlinkError;
import cm.model.call.OneCall;

import com.mideto.base.log.LogUtils;
import com.mideto.cmview.core.CallInfo;
import com.mideto.cmview.core.CmEngine;
import com.mideto.cmview.core.VideoChatType;

import app.CallManager;
import app.callback.CallListener;
import app.callback.ConnectionListener;
import app.callback.ResultCallback;
import app.bridge.ConferencePublisher;
import app.bridge.MediaSession;
import app.screen.ScreenCastDetector;
import app.conference.VideoSourceProvider;
import lib.call.ui.R;
import app.util2.OverlayPermissionHelper;
import lib.call.ui.util.RingtoneHelper;
import com.alvoria.phone.utils.DensityUtils;
import app.util2.ToastUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.SurfaceViewRendererWithMask;

import owt.base.MediaConstraints;
import owt.base.d0;

public class P2PCallActivity extends BaseActivity implements
        P2PVideoFragment.OnRenderersReadyListener, CallListener, ConnectionListener,
        AudioSwitchFragment.AudioSwitchListener {

    private static final String TAG = "SipCallActivity";
    /**
     * Request codes that tell the two onActivityResult cases apart: the screen-capture consent
     * screen and the overlay-permission settings page.
     */
    private static final int CAPTURE_PERMISSION_REQUEST_CODE = 1;
    private static final int CAPTURE_OVERLAY_REQUEST_CODE = 2;

    SurfaceViewRenderer audioCallScreen;

    ConstraintLayout videoCallControl;

    Chronometer callTimer;

    ConstraintLayout audioCallingLayout;

    ConstraintLayout videoCallingLayout;

    Group videoAnswerGroup;

    Group videoCancelGroup;

    Group videoRejectGroup;

    Group audioAnswerGroup;

    Group audioCancelGroup;

    Group audioRejectGroup;

    TextView audioCallUser;

    TextView videoCallUser;

    TextView audioCallUserHead;

    TextView videoCallUserHead;

    TextView audioCallingText;

    TextView videoCallingText;

    TextView usernameText;

    TextView userHeadText;

    View audioCallInfoGroup;

    FrameLayout videoContainer;

    View moreLayout;

    ImageView screenSharingButton;

    TextView speakerTitleText;

    private VideoLayout videoLayout;

    View videoLayoutView;

    ImageView videoIcon;

    ImageView audioIcon;

    ImageView cameraIcon;

    private P2PVideoFragment videoFragment;
    private DtmfFragment dtmfFragment;

    private SurfaceViewRendererWithMask primaryRenderer;
    private SurfaceViewRendererWithMask secondaryRenderer;

    private String callId;
    private String calledName;
    private String callerName;
    private boolean isOutgoing;
    private boolean isVideoCall;
    /**
     * Consent result from the screen-capture request; once it is set, later share taps skip the
     * consent screen and go straight to the overlay check.
     */
    private Intent screenCaptureIntent;
    /**
     * True between onStop and onResume; onMediaStatus copies it into the CallInfo events it posts.
     */
    private boolean inBackground;
    /**
     * Set by the first onCallAnswered. It keeps repeated answer callbacks from restarting the
     * timer, and lets showVideoFragment refresh the layout if the answer came before the
     * connection.
     */
    private boolean answered;
    /**
     * Set only by hangup, so onDisconnect finishes only for a disconnect the user asked for.
     */
    private boolean hangupRequested;
    private boolean screenSharing;
    /**
     * Set by onError for code 501 and cleared by onResume.
     */
    private boolean cameraPaused;
    /**
     * Set by finishAfterDelay once the delayed finish task starts, after which scheduleFinish
     * queues nothing more.
     */
    private boolean finishing;

    /**
     * True when the session is a ConferencePublisher. Such calls skip P2PVideoFragment and the
     * audio name block, and are drawn into videoLayout.
     */
    private boolean isP2m;

    /**
     * Runs the delayed finish off the UI thread, so its sleep never blocks the screen.
     */
    private final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();

    /**
     * Package-private so SwitchAudioSuccessRunnable can read isAudioEnabled; onMessage replaces it
     * with a new session.
     */
    MediaSession mediaSession;

    @Override
    public int getContentLayout() {
        BaseActivity.setFullScreen(this);
        return R.layout.activity_p2p_call;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Any call_direction other than call_outgoing, including a missing one, is treated as
        // incoming.
        isOutgoing = "call_outgoing".equals(intent.getStringExtra("call_direction"));
        calledName = intent.getStringExtra("called_name");
        callerName = intent.getStringExtra("caller_name");
        isVideoCall = intent.getBooleanExtra("call_video_call", false);
        callId = intent.getStringExtra("call_id");

        // Registers for both call and conference callbacks; onDestroy removes both.
        CallManager.getInstance().addCallListener(this);
        CallManager.getInstance().addConferenceListener(this);
    }

    @Override
    public void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        audioCallScreen = (SurfaceViewRenderer) findViewById(R.id.svr_audio_call_screen);
        videoCallControl = (ConstraintLayout) findViewById(R.id.include_video_call_control);
        callTimer = (Chronometer) findViewById(R.id.video_call_time);
        audioCallingLayout = (ConstraintLayout) findViewById(R.id.include_audio_calling);
        videoCallingLayout = (ConstraintLayout) findViewById(R.id.include_video_calling);
        videoAnswerGroup = (Group) findViewById(R.id.group_video_answer);
        videoCancelGroup = (Group) findViewById(R.id.group_video_cancel);
        videoRejectGroup = (Group) findViewById(R.id.group_video_reject);
        audioAnswerGroup = (Group) findViewById(R.id.group_audio_answer);
        audioCancelGroup = (Group) findViewById(R.id.group_audio_cancel);
        audioRejectGroup = (Group) findViewById(R.id.group_audio_reject);
        audioCallUser = (TextView) findViewById(R.id.tv_audio_call_user);
        videoCallUser = (TextView) findViewById(R.id.tv_video_call_user);
        audioCallUserHead = (TextView) findViewById(R.id.tv_audio_call_user_head);
        videoCallUserHead = (TextView) findViewById(R.id.tv_video_call_user_head);
        audioCallingText = (TextView) findViewById(R.id.tv_audio_calling);
        videoCallingText = (TextView) findViewById(R.id.tv_video_calling);
        usernameText = (TextView) findViewById(R.id.tv_username);
        userHeadText = (TextView) findViewById(R.id.tv_user_head);
        audioCallInfoGroup = findViewById(R.id.group_audio_call_info);
        videoContainer = (FrameLayout) findViewById(R.id.fl_video_container);
        moreLayout = findViewById(R.id.ll_more);
        screenSharingButton = (ImageView) findViewById(R.id.iv_screen_sharing);
        speakerTitleText = (TextView) findViewById(R.id.tv_speaker_tilte);
        videoLayoutView = findViewById(R.id.ll_video);
        videoIcon = (ImageView) findViewById(R.id.iv_video);
        audioIcon = (ImageView) findViewById(R.id.iv_audio);
        cameraIcon = (ImageView) findViewById(R.id.iv_camera);
        videoLayout = (VideoLayout) findViewById(R.id.video_layout);

        // Taps on the audio screen, the video container and the multi-party layout all go to
        // screenClick, which toggles the in-call controls.
        audioCallScreen.setOnClickListener(this::screenClick);
        videoContainer.setOnClickListener(this::screenClick);

        videoLayout.setOnVideoLayoutClickListener(this::screenClick);

        findViewById(R.id.btn_audio_accept).setOnClickListener(this::accept);
        findViewById(R.id.btn_video_accept).setOnClickListener(this::accept);
        findViewById(R.id.btn_audio_cancel).setOnClickListener(this::cancel);
        findViewById(R.id.btn_video_cancel).setOnClickListener(this::cancel);
        findViewById(R.id.btn_audio_reject).setOnClickListener(this::reject);
        findViewById(R.id.btn_video_reject).setOnClickListener(this::reject);
        findViewById(R.id.iv_hangup).setOnClickListener(this::hangup);
        findViewById(R.id.iv_audio).setOnClickListener(this::switchAudio);
        findViewById(R.id.iv_video).setOnClickListener(this::switchVideo);
        findViewById(R.id.iv_camera).setOnClickListener(this::switchCamera);
        findViewById(R.id.iv_more).setOnClickListener(this::showMore);
        findViewById(R.id.iv_screen_sharing).setOnClickListener(this::screenSharingClick);
        findViewById(R.id.iv_add_people).setOnClickListener(this::showAddPeople);

        // Outgoing calls play ringback and incoming calls play the ringtone until an answer,
        // reject, cancel, stream or teardown stops it.
        if (isOutgoing) {
            RingtoneHelper.getInstance(this).playRingback();
        } else {
            RingtoneHelper.getInstance(this).playRingtone();
        }

        // Only the layout for this call type is shown. Answer and reject appear for incoming
        // calls, cancel for outgoing ones, and the header names the other party.
        if (isVideoCall) {
            // 视频通话
            videoCallingLayout.setVisibility(View.VISIBLE);

            videoAnswerGroup.setVisibility(isOutgoing ? View.GONE : View.VISIBLE);
            videoRejectGroup.setVisibility(isOutgoing ? View.GONE : View.VISIBLE);
            videoCancelGroup.setVisibility(isOutgoing ? View.VISIBLE : View.GONE);

            showNameTail(isOutgoing ? calledName : callerName, videoCallUserHead);
            videoCallUser.setText(isOutgoing ? calledName : callerName);

            videoCallingText.setText(isOutgoing ? "等待对方接听" : "邀请您进行视频通话");

        } else {
            // 语音通话
            LogUtils.debug(TAG, "init renderer");
            // The audio screen uses the shared EGL context from VideoSourceProvider and is only
            // drawn into when a screen share arrives during an audio call.
            audioCallScreen.init(VideoSourceProvider.getEglBase().getEglBaseContext(), null);

            audioCallingLayout.setVisibility(View.VISIBLE);

            audioAnswerGroup.setVisibility(isOutgoing ? View.GONE : View.VISIBLE);
            audioRejectGroup.setVisibility(isOutgoing ? View.GONE : View.VISIBLE);
            audioCancelGroup.setVisibility(isOutgoing ? View.VISIBLE : View.GONE);

            showNameTail(isOutgoing ? calledName : callerName, audioCallUserHead);
            audioCallUser.setText(isOutgoing ? calledName : callerName);

            audioCallingText.setText(isOutgoing ? "等待对方接听" : "邀请您进行语音通话");
        }

        LogUtils.debug("CMServer", "CallManager.getInstance().start");
        // answerCall is called with false here; onMessage calls it again with true and the new id
        // from the message.
        mediaSession = CallManager.getInstance().answerCall(this, callId, false);
        isP2m = mediaSession instanceof ConferencePublisher;
        LogUtils.debug("CMServer", "isP2M: " + isP2m);
        // A multi-party session is sized to the full screen and bound to videoLayout. An outgoing
        // one is treated as answered at once, so the timer and in-call controls start now.
        if (isP2m) {
            updateVideoLayoutSize();
            ((ConferencePublisher) mediaSession).bindLayout(videoLayout);
            if (isOutgoing) {
                OneCall oneCall = CallManager.getInstance().findCall(callId);
                onCallAnswered(oneCall);
            }
        }
    }

    private void updateVideoLayoutSize() {
        // The cast requires videoLayout's parent to be a LinearLayout. Width and height are set to
        // the current screen size, and onConfigurationChanged reruns this after rotation.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
        params.height = DensityUtils.getScreenHeight(this);
        params.width = DensityUtils.getScreenWidth(this);
        videoLayout.setLayoutParams(params);
    }

    public void screenClick(View view) {
        if (isVideoCall) {
            // isVisible is true when the controls are currently hidden, so each tap flips them;
            // audio calls ignore taps.
            boolean isVisible = videoCallControl.getVisibility() == View.GONE;
            updateCallUi(isVisible);
        }
    }

    private void updateCallUi(boolean isVisible) {
        // Hides both ringing layouts. The icons show as selected when audio is disabled or video
        // isn't publishing, and the video row and camera button appear only for video calls.
        audioCallingLayout.setVisibility(View.GONE);
        videoCallingLayout.setVisibility(View.GONE);
        audioIcon.setSelected(!mediaSession.isAudioEnabled());
        videoIcon.setSelected(!mediaSession.isPublishing());
        videoCallControl.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        videoLayoutView.setVisibility(isVideoCall ? View.VISIBLE : View.GONE);
        cameraIcon.setVisibility(isVideoCall ? View.VISIBLE : View.GONE);
    }

    private long getCallTime() {
        // Returns the chronometer base, an elapsedRealtime timestamp set at the first answer
        // rather than a duration; CallInfo events carry this value.
        return callTimer.getBase();
    }

    /**
     * 接听
     */
    public void accept(View view) {
        // Stops the ringtone and attaches the output switcher before the accept request. The
        // loading dialog shown here is closed by onCallAnswered or by the failure branch.
        RingtoneHelper.getInstance(this).stopRingtone();
        showAudioSwitchFragment();

        LoadingProgressDialog.showLoading(this, getString(R.string.loading), "accept");
        OneCall call = CallManager.getInstance().findCall(callId);
        CallManager.getInstance().acceptCall(call, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // UI work goes through runOnUiThread so it applies on the UI thread whatever
                // thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateCallUi(true);
                        // Same non-multi-party branch as onCallAnswered, but it always shows the
                        // caller's name, since accept buttons are only visible on incoming calls.
                        if (!isP2m) {
                            if (isVideoCall) {
                                videoContainer.setClickable(true);
                                LogUtils.debug(TAG, "accept shrinkLocalView");
                                if (videoFragment != null) {
                                    videoFragment.refreshLayout();
                                }
                            } else {
                                showNameTail(callerName, userHeadText);
                                usernameText.setText(callerName);

                                audioCallInfoGroup.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(UlinkError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingProgressDialog.stopLoading();
                        ToastUtil.showToast(P2PCallActivity.this, error.errorMessage);
                    }
                });
            }
        });
    }

    private void showAudioSwitchFragment() {
        // Looks the fragment up by tag, so accept and onCallAnswered, which both call this, add it
        // only once. commitNowAllowingStateLoss attaches it synchronously so the next lookup finds
        // it, even after state was saved.
        AudioSwitchFragment audioSwitchFragment = (AudioSwitchFragment) getSupportFragmentManager()
                .findFragmentByTag(AudioSwitchFragment.class.getSimpleName());
        if (audioSwitchFragment == null) {
            Bundle arguments = new Bundle();
            // default_audio_source is passed only for audio calls; video calls get empty
            // arguments.
            if (!isVideoCall) {
                arguments.putInt("default_audio_source", 3);
            }
            audioSwitchFragment = new AudioSwitchFragment();
            audioSwitchFragment.setArguments(arguments);
            audioSwitchFragment.setListener(this);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_video_source, audioSwitchFragment, AudioSwitchFragment.class.getSimpleName())
                    .commitNowAllowingStateLoss();
        }
    }

    /**
     * 取消呼叫
     */
    public void cancel(View view) {
        // Finishes on hangUp success, or toasts on failure or a missing call. Unless a delayed
        // finish is already running, scheduleFinish also closes the screen about 3 seconds later.
        RingtoneHelper.getInstance(this).stopRingback();
        OneCall call = CallManager.getInstance().findCall(callId);
        if (call != null) {
            CallManager.getInstance().hangUp(call, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    finish();
                }

                @Override
                public void onFailure(UlinkError error) {
                    ToastUtil.showToast(P2PCallActivity.this, "挂断失败：" + error.errorMessage);
                }
            });
        } else {
            ToastUtil.showToast(this, "无效的的呼叫：" + callId);
        }
        scheduleFinish();
    }

    /**
     * 挂断
     */
    public void hangup(View view) {
        // Marks the hang-up as user-requested for onDisconnect. Each branch below finishes, and
        // scheduleFinish adds a 3-second fallback.
        hangupRequested = true;
        OneCall call = CallManager.getInstance().findCall(callId);
        if (call != null) {
            CallManager.getInstance().hangUp(call, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    finish();
                }

                @Override
                public void onFailure(UlinkError error) {
                    ToastUtil.showToast(P2PCallActivity.this, "挂断失败：" + error.errorMessage);
                    finish();
                }
            });
        } else {
            ToastUtil.showToast(this, "无效的的呼叫：" + callId);
            finish();
        }
        scheduleFinish();
    }

    private void scheduleFinish() {
        if (!finishing) {
            // Skipped once a delayed finish has begun; the single-thread executor runs queued
            // tasks one at a time.
            singleExecutor.execute(this::finishAfterDelay);
        }
    }

    private void finishAfterDelay() {
        finishing = true;
        // Sleeps 3000 ms on the executor thread, then finishes on the UI thread.
        SystemClock.sleep(3000);
        runOnUiThread(this::finish);
    }

    /**
     * 拒绝接听
     */
    public void reject(View view) {
        // Unlike cancel, reject finishes right away on success, failure or a missing call, and
        // schedules no delayed finish.
        RingtoneHelper.getInstance(this).stopRingtone();
        OneCall call = CallManager.getInstance().findCall(callId);
        if (call != null) {
            CallManager.getInstance().rejectCall(call, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    finish();
                }

                @Override
                public void onFailure(UlinkError error) {
                    ToastUtil.showToast(P2PCallActivity.this, "挂断失败：" + error.errorMessage);
                    finish();
                }
            });
        } else {
            ToastUtil.showToast(this, "无效的的呼叫：" + callId);
            finish();
        }
    }

    /**
     * 切换音频
     */
    public void switchAudio(View view) {
        // The button stays disabled until the callback re-enables it, so taps can't stack
        // requests. The current isAudioEnabled value is passed as the mute flag, so an enabled
        // track is asked to mute and a disabled one to unmute.
        view.setClickable(false);
        mediaSession.setTrackMuted(
                MediaConstraints.TrackKind.AUDIO,
                mediaSession.isAudioEnabled(), new SwitchAudioCallback(this, view));
    }

    /**
     * 切换摄像头
     */
    public void switchCamera(View view) {
        mediaSession.switchCamera();
    }

    /**
     * 切换视频
     */
    public void switchVideo(View view) {
        // Same toggle as switchAudio, for the video track and keyed on isPublishing. Results are
        // posted to the view to get back onto the UI thread.
        view.setClickable(false);
        mediaSession.setTrackMuted(
                MediaConstraints.TrackKind.VIDEO,
                mediaSession.isPublishing(), new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setClickable(true);
                                // Selected means video is off, and the fragment's local view is
                                // hidden to match.
                                if (mediaSession.isPublishing()) {
                                    view.setSelected(false);
                                } else {
                                    view.setSelected(true);
                                }
                                if (videoFragment != null) {
                                    videoFragment.setHidden(!mediaSession.isPublishing());
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(UlinkError error) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setClickable(true);
                                ToastUtil.showToast(P2PCallActivity.this, error.errorMessage);
                            }
                        });
                    }
                });
    }

    /**
     * 显示更多选项
     */
    public void showMore(View view) {
        // Toggles the overflow row; screenSharingClick hides it again.
        moreLayout.setVisibility(moreLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示数字键盘
     */
    public void showNumpad(View view) {
        // The dialog is built once and reused. Each digit is sent through mediaSession.sendMessage
        // with the call id, and only failures reach the user, as a toast.
        if (dtmfFragment == null) {
            dtmfFragment = new DtmfFragment();
            dtmfFragment.setListener(new DtmfFragment.DtmfListener() {
                @Override
                public void onDigit(final String digit) {
                    mediaSession.sendMessage(digit, callId, new ResultCallback<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            LogUtils.debug(TAG, "发送成功");
                        }

                        @Override
                        public void onFailure(final UlinkError error) {
                            runOnUiThread(() -> showError(error));
                        }

                        private void showError(UlinkError error) {
                            ToastUtil.showToast(P2PCallActivity.this, error.errorMessage);
                        }
                    });
                }

                @Override
                public void onDismiss() {
                }
            });
        }
        dtmfFragment.show(getSupportFragmentManager(), "DtmfFragment");
    }

    public void screenSharingClick(View view) {
        moreLayout.setVisibility(View.GONE);
        // screenSharing follows onMediaStatus for local shares. An active share is stopped;
        // otherwise capture consent is requested.
        if (isScreenSharing()) {
            stopScreenShare();
        } else {
            requestScreenCapture();
        }
    }

    private boolean isScreenSharing() {
        return screenSharing;
    }

    private void stopScreenShare() {
        // Clears all notifications for this app's uid and calls leaveRoom; screenSharing itself
        // changes only when onMediaStatus reports it.
        new NotificationHelper(this, getApplication().getApplicationInfo().uid).cancelAll();
        mediaSession.leaveRoom();
    }

    private void requestScreenCapture() {
        // With no stored consent, the system capture screen opens only if an activity resolves it.
        // Below Lollipop, sharing is refused with a toast, and a null MediaProjectionManager does
        // nothing.
        if (screenCaptureIntent == null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                if (mediaProjectionManager != null) {
                    Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
                    ResolveInfo resolveInfo = getPackageManager().resolveActivity(captureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (resolveInfo != null) {
                        startActivityForResult(captureIntent, CAPTURE_PERMISSION_REQUEST_CODE);
                    } else {
                        ToastUtil.showToast(this, "屏幕录制请求被拒绝");
                    }
                }
            } else {
                ToastUtil.showToast(this, "暂不支持屏幕共享");
            }
        } else {
            checkOverlayPermission();
        }
    }

    public void showAddPeople(View view) {
        ContactSelectorFragment fragment = new ContactSelectorFragment();
        Bundle arguments = new Bundle();
        // The contact picker gets the MCU domain as serverUrl, the SIP domain as auth, no invited
        // user and the call's video flag.
        String serverUrl = CmEngine.getInstance().getMcuDomain();
        String auth = CmEngine.getInstance().getSipDomain();
        arguments.putString("serverUrl", serverUrl);
        arguments.putString("auth", auth);
        arguments.putString("invitedUser", null);
        arguments.putBoolean("video", isVideoCall);
        fragment.setArguments(arguments);
        fragment.show(getSupportFragmentManager(), "ContactSelectorFragment");
    }

    @Override
    public void onMessage(final String message) {
        // Releases the renderers and the current session before answering again with message as
        // the call id, so the new session replaces the old one.
        releaseRenderers();

        // Switches to the video-style layout: the audio info, audio screen and video container are
        // hidden, and the camera button and video row are shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audioCallInfoGroup.setVisibility(View.GONE);
                audioCallScreen.setVisibility(View.GONE);
                videoContainer.setVisibility(View.GONE);
                cameraIcon.setVisibility(View.VISIBLE);
                videoLayoutView.setVisibility(View.VISIBLE);
            }
        });

        mediaSession = CallManager.getInstance().answerCall(this, message, true);
        isP2m = mediaSession instanceof ConferencePublisher;
        LogUtils.debug("CMServer", "isP2M: " + isP2m);
        if (isP2m) {
            // Resizing runs on the UI thread. An outgoing call is again treated as answered at
            // once, looked up by the new id.
            runOnUiThread(() ->
                    resizeVideoLayout());
            ((ConferencePublisher) mediaSession).bindLayout(videoLayout);
            if (isOutgoing) {
                OneCall oneCall = CallManager.getInstance().findCall(message);
                onCallAnswered(oneCall);
            }
        }
    }

    /**
     * A local report sets screenSharing to whether the share is on and posts a status event. A
     * remote share's start is ignored; its end restores the normal views.
     */
    @Override
    public void onMediaStatus(boolean isSharing, boolean isLocal) {
        if (isLocal) {
            screenSharing = isSharing;
            if (screenSharing) {
                EventBus.getDefault().post(new CallInfo("共享中", getCallTime(), inBackground, true, VideoChatType.P2P));
            } else {
                EventBus.getDefault().post(new CallInfo("通话中", getCallTime(), inBackground, false, VideoChatType.P2P));
            }
        } else {
            if (isSharing) {
                return;
            }
            resetVideoFragment();
        }
    }

    private void resetVideoFragment() {
        // Without a video fragment, this clears the share view on audioCallScreen, if initView has
        // assigned it.
        if (videoFragment != null) {
            videoFragment.refreshStreams();
            videoFragment.refreshLayout();
        } else {
            if (audioCallScreen != null) {
                postHideScreenShare();
            }
        }
    }

    private void postHideScreenShare() {
        runOnUiThread(() -> hideScreenShareView());
    }

    @Override
    public void onIncomingCall(OneCall oneCall) {

    }

    @Override
    public void onCallProgress(OneCall oneCall) {

    }

    @Override
    public void onCallRejected(OneCall oneCall) {
        // A reject from the peer stops ringback, toasts and closes the screen.
        RingtoneHelper.getInstance(this).stopRingback();
        ToastUtil.showToast(this, "对方已拒绝");
        finish();
    }

    @Override
    public void onCallRinging(OneCall oneCall) {

    }

    @Override
    public void onRenderersReady(SurfaceViewRendererWithMask localRenderer, SurfaceViewRendererWithMask remoteRenderer) {
        // Called by P2PVideoFragment. Both renderers share VideoSourceProvider's EGL context and
        // are labelled with the other party's name.
        primaryRenderer = localRenderer;
        secondaryRenderer = remoteRenderer;

        primaryRenderer.init(VideoSourceProvider.getEglBase().getEglBaseContext(), null);
        secondaryRenderer.init(VideoSourceProvider.getEglBase().getEglBaseContext(), null);

        if (isOutgoing) {
            secondaryRenderer.setUserName(calledName);
            primaryRenderer.setUserName(calledName);
        } else {
            secondaryRenderer.setUserName(callerName);
            primaryRenderer.setUserName(callerName);
        }

        // Attaching the local stream needs mediaSession to be set already. While the session isn't
        // publishing, the local renderer stays invisible.
        videoFragment.setStream(mediaSession.getLocalStream());
        videoFragment.attachLocalStream();

        if (!mediaSession.isPublishing()) {
            localRenderer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCallAnswered(OneCall call) {
        // Reached from CallManager, from initView and onMessage for multi-party outgoing calls,
        // and with null from onStreamReceived; call is never read.
        LoadingProgressDialog.stopLoading();
        RingtoneHelper.getInstance(this).stopRingback();
        LogUtils.debug(TAG, "onAnswer");
        // answered is read before being set, so only the first answer starts the timer. For
        // example, an answer callback followed by a stream's onCallAnswered(null) keeps the base
        // from the first one.
        final boolean wasAnswered = answered;
        answered = true;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 接听后显示音频输出设备选择
                showAudioSwitchFragment();

                if (!wasAnswered) {
                    // The base becomes now, so getCallTime returns the moment of the first answer.
                    callTimer.setBase(SystemClock.elapsedRealtime());
                    callTimer.start();
                }

                updateCallUi(true);

                // Only the non-multi-party layouts need this. Video shrinks the local preview;
                // audio shows the other party's name (an answered incoming call hears this too,
                // when the caller's stream arrives).
                if (!isP2m) {
                    if (isVideoCall) {
                        videoContainer.setClickable(true);
                        if (videoFragment != null) {
                            LogUtils.debug(TAG, "answer shrinkLocalView");
                            videoFragment.refreshLayout();
                        }
                    } else {
                        audioCallInfoGroup.setVisibility(View.VISIBLE);
                        showNameTail(isOutgoing ? calledName : callerName, userHeadText);
                        usernameText.setText(isOutgoing ? calledName : callerName);
                    }
                }
            }
        });
    }

    @Override
    public void onCallError(int code, String reason, OneCall call) {
        // Any call error toasts the reason and closes the screen.
        ToastUtil.showToast(this, reason);
        finish();
    }

    @Override
    public void onByeReceived(OneCall call, boolean isLocalRelease) {
        // Only a remote hang-up is handled here; a local release is left to the hangup, cancel or
        // reject path.
        if (!isLocalRelease) {
            RingtoneHelper.getInstance(this).stopRingback();
            ToastUtil.showToast(this, "对方已挂断");
            finish();
        }
    }

    @Override
    public void onStreamReceived(d0 stream) {
        // The first stream stops whichever tone this side was playing.
        if (isOutgoing) {
            RingtoneHelper.getInstance(this).stopRingback();
        } else {
            RingtoneHelper.getInstance(this).stopRingtone();
        }

        // For video, a screen share refreshes the layout and shows remote streams, while any other
        // stream is attached and counts as the answer. With no video fragment yet, the stream is
        // dropped.
        if (isVideoCall) {
            if (videoFragment != null) {
                videoFragment.setStream(stream);
                if (ScreenCastDetector.isScreenShare(stream)) {
                    LogUtils.debug(TAG, "onScreenStreamAdded shrinkLocalView");
                    videoFragment.refreshLayout();
                    videoFragment.showRemoteStreams();
                } else {
                    LogUtils.debug(TAG, "onRemoteStreamAdded shrinkLocalView");
                    videoFragment.attachRemoteStream();
                    // 收到对方视频流后，响应接听状态回调
                    onCallAnswered(null);
                }
            }
        } else {
            // For audio, a screen share is drawn in audioCallScreen; any other stream counts as
            // the answer.
            if (ScreenCastDetector.isScreenShare(stream)) {
                showScreenSharingIfReady(stream);
            } else {
                onCallAnswered(null);
            }
        }
    }

    private void showScreenSharingIfReady(d0 stream) {
        if (stream != null && audioCallScreen != null) {
            runOnUiThread(() -> showScreenSharing(stream));
        }
    }

    private void showScreenSharing(d0 stream) {
        LogUtils.debug(TAG, "showScreenSharingInAudioCall");
        // Aspect-fit keeps the whole shared screen visible, and setZOrderMediaOverlay places this
        // surface above other media surfaces. The avatar then moves to a small top-right spot.
        audioCallScreen.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        audioCallScreen.setVisibility(View.VISIBLE);
        audioCallScreen.setZOrderMediaOverlay(true);
        stream.a(audioCallScreen);
        applyAudioHeadLayout();
    }

    private void hideScreenShareView() {
        if (audioCallScreen != null) {
            audioCallScreen.setVisibility(View.GONE);
            // Hiding the share restores the controls and the large centred avatar.
            updateCallUi(true);
            applyScreenShareHeadLayout();
        }
    }

    private void applyScreenShareHeadLayout() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) userHeadText.getLayoutParams();
        // A 100 dp avatar, centred horizontally and placed at vertical bias 0.35, with larger
        // text.
        layoutParams.width = DensityUtils.dp2px(this, 100);
        layoutParams.height = DensityUtils.dp2px(this, 100);
        layoutParams.horizontalBias = 0.5f;
        layoutParams.verticalBias = 0.35f;
        userHeadText.setLayoutParams(layoutParams);
        userHeadText.setTextSize(25);
        usernameText.setTextSize(20);
    }

    private void applyAudioHeadLayout() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) userHeadText.getLayoutParams();
        // A 50 dp avatar near the top-right corner (bias 0.9 and 0.1) with smaller text, leaving
        // room for the share.
        layoutParams.width = DensityUtils.dp2px(this, 50);
        layoutParams.height = DensityUtils.dp2px(this, 50);
        layoutParams.horizontalBias = 0.9f;
        layoutParams.verticalBias = 0.1f;
        userHeadText.setLayoutParams(layoutParams);
        userHeadText.setTextSize(16);
        usernameText.setTextSize(13);
    }

    private void resizeVideoLayout() {
        updateVideoLayoutSize();
    }

    private void showVideoFragment() {
        // The container stays unclickable until an answer enables it. If the answer arrived before
        // the connection, the layout is refreshed at once.
        videoContainer.setClickable(false);
        videoFragment = new P2PVideoFragment();
        videoFragment.setReadyListener(this);
        switchFragment(videoFragment, R.id.fl_video_container);
        if (answered) {
            videoFragment.refreshLayout();
        }
    }

    @Override
    public void onConnected2() {
        // Only one-to-one video calls get P2PVideoFragment; multi-party calls draw into
        // videoLayout.
        if (isVideoCall && !isP2m) {
            showVideoFragment();
        }
    }

    @Override
    public void onError(int code, String errorMessage) {
       LogUtils.error(TAG, "onError: "+errorMessage );

        // Code 501 only flags the camera for onResume and keeps the call. Code 0 toasts, stores
        // errorMessage as both caller and called with code 522, hangs up ignoring the result and
        // finishes. Any other code toasts and finishes.
        if (code == 501) {
            cameraPaused = true;
        } else if (code == 0) {
            ToastUtil.showToast(this, errorMessage);

            OneCall call = CallManager.getInstance().findCall(callId);
            if (call != null) {
                JSONObject object = new JSONObject();
                try {
                    object.put("caller", errorMessage);
                    object.put("called", errorMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                call.setMessage(object);

                call.setCode(522);
                CallManager.getInstance().hangUp(call, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                    }

                    @Override
                    public void onFailure(UlinkError error) {

                    }
                });
            }

            finish();
        } else {
            ToastUtil.showToast(this, errorMessage);
            finish();
        }
    }

    @Override
    public void onDisconnect() {
        // A disconnect the user didn't request leaves the screen open.
        if (hangupRequested) {
            finish();
        }
    }

    @Override
    public void onMuted(final boolean isMuted) {
        // The video fragment's mask follows isMuted; without a fragment nothing changes.
        LogUtils.debug(TAG, "远端视频：" + isMuted);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (videoFragment != null) {
                    videoFragment.setUserMask(isMuted);
                }
            }
        });
    }

    @Override
    public void onOutputChanged(AudioSwitchFragment.AudioOutputType type) {
        // Shows the label for the chosen output; any other type leaves the text as it was.
        switch (type) {
            case HEADSET:
                speakerTitleText.setText("有线耳机");
                break;
            case BLUETOOCH:
                speakerTitleText.setText("蓝牙耳机");
                break;
            case SPEAKER:
                speakerTitleText.setText("扬声器");
                break;
            case EARPIECE:
                speakerTitleText.setText("听筒");
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Refits videoLayout to the new screen size after rotation.
        updateVideoLayoutSize();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return to the foreground, posts the status with background false and reattaches the
        // renderers that onStop detached.
        EventBus.getDefault().post(new CallInfo(isScreenSharing() ? "共享中" : "通话中", getCallTime(), false, isScreenSharing(), VideoChatType.P2P));

        if (videoFragment != null) {
            videoFragment.reattach(primaryRenderer);
            videoFragment.reattach(secondaryRenderer);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // When the screen leaves the foreground without finishing, the overlay service starts with
        // no capture intent and a background status is posted. Renderers are detached while
        // hidden.
        inBackground = true;

        if (!isFinishing()) {
            OverlayPermissionHelper.startOverlayService(this, null);
            if (isScreenSharing()) {
                EventBus.getDefault().post(new CallInfo("共享中", getCallTime(), true, true, VideoChatType.P2P));
            } else {
                EventBus.getDefault().post(new CallInfo("通话中", getCallTime(), true, false, VideoChatType.P2P));
            }
        }

        if (videoFragment != null) {
            videoFragment.detach(primaryRenderer);
            videoFragment.detach(secondaryRenderer);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        inBackground = false;

        // Clears the flag set by onError code 501 and calls stopMedia on the session.
        if (cameraPaused) {
            cameraPaused = false;
            LogUtils.error(TAG, "恢复camera");
            mediaSession.stopMedia();
        }

        // Dismisses the overlay dialog once the permission has been granted, for example after a
        // return from the settings page.
        if (OverlayPermissionHelper.canDrawOverlays(this)) {
            OverlayPermissionHelper.dismissOverlayDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Teardown stops the overlay service, clears notifications, silences both tones, releases
        // the renderers and session, stops the executor from taking new tasks and unregisters both
        // listeners.
        OverlayPermissionHelper.stopOverlayService(this);

        new NotificationHelper(this, getApplication().getApplicationInfo().uid).cancelAll();
        RingtoneHelper.getInstance(this).stopRingback();
        RingtoneHelper.getInstance(this).stopRingtone();

        releaseRenderers();
        singleExecutor.shutdown();

        CallManager.getInstance().removeCallListener(this);
        CallManager.getInstance().removeConferenceListener(this);
    }

    private void releaseRenderers() {
        // Each piece is null-checked because onMessage can run before the fragment has supplied
        // renderers.
        if (primaryRenderer != null) {
            primaryRenderer.release();
        }
        if (secondaryRenderer != null) {
            secondaryRenderer.release();
        }
        if (audioCallScreen != null) {
            audioCallScreen.release();
        }
        if (mediaSession != null) {
            mediaSession.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is reported as handled, so it can't leave the call screen; every other key returns
        // false without calling super.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The consent data is kept so later shares skip the prompt. For the overlay request, on M
        // and above the overlay starts only if the permission was granted.
        if (requestCode == CAPTURE_PERMISSION_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                screenCaptureIntent = data;
                checkOverlayPermission();
            } else {
                ToastUtil.showToast(this, "桌面共享权限被拒绝");
            }
        } else if (requestCode == CAPTURE_OVERLAY_REQUEST_CODE) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    ToastUtil.showToast(this, "权限授予失败，无法在会议中开启悬浮窗");
                } else {
                    startFloatingWindow();
                }
            }
        }
    }

    private void checkOverlayPermission() {
        // From M on, drawing overlays needs a permission, so this package's settings page is
        // opened and onActivityResult continues from there. Below M the overlay starts directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                startFloatingWindow();
            } else {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, CAPTURE_OVERLAY_REQUEST_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            startFloatingWindow();
        }
    }

    private void startFloatingWindow() {
        // Passes the stored capture consent to the overlay service; onStop starts the same service
        // with null.
        OverlayPermissionHelper.startOverlayService(this, screenCaptureIntent);
    }

    private void showNameTail(String name, TextView textView) {
        // Shows the last two characters of the trimmed name: " abcde " becomes "de", "a" stays
        // "a", a blank name clears the text, and null leaves the view untouched.
        if (name != null) {
            name = name.trim();
            int nameLength = name.length();
            if (nameLength > 0) {
                if (nameLength - 2 >= 0) {
                    name = name.substring(nameLength - 2);
                } else {
                    name = name.substring(0);
                }
            } else {
                name = "";
            }
            textView.setText(name);
        }
    }
}
