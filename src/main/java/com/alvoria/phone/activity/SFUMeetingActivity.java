/*
 * Runs one SFU conference screen from entry to exit: it asks for a display name when the intent
 * has none, validates it over HTTP, obtains camera and microphone permission, then joins through a
 * ConferenceController2 (or reuses the one already joined from the waiting room) and publishes
 * local media. As the ParticipantListener and through base-activity hooks it receives participant,
 * stream, chat and server messages and fans them out to the participants, chat and settings
 * fragments; chat messages are buffered in messageHistory until the chat fragment first exists.
 * Footer buttons and a bottom "more" dialog drive muting, camera switching, screen sharing, stats
 * polling, renaming and host-control requests. Lifecycle callbacks post MeetingBackgroundModel
 * events on EventBus and start an overlay service while in the background, and onDestroy either
 * releases the conference or, when moving to the waiting room, only stops the camera preview.
 */
package com.alvoria.phone.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import api.model.JoinInfo;
import api.model.ParticipantInfo;
import api.model.PublishSettings;
import api.model.Result;
import api.view.VideoLayout;

import app.conference.ConferenceController2;
import app.conference.ConferenceFactory;
import app.conference.MlKitHelper;
import app.listener.ParticipantListener;

import cm.model.UlinkError;

import com.alvoria.phone.fragment.AudioSwitchFragment;
import com.alvoria.phone.fragment.ChatFragment;
import com.alvoria.phone.fragment.ParticipantsFragment;
import com.alvoria.phone.fragment.SFUStatsFragment;
import com.alvoria.phone.fragment.SettingsFragment;
import com.alvoria.phone.fragment.VideoBackgroundSelectorFragment;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.MeetingBackgroundModel;
import com.mideto.cmview.core.VideoChatType;
import com.alvoria.phone.service.ScreenSharingOverlayService;
import com.alvoria.phone.utils.FixSizeLinkedList;
import com.alvoria.phone.utils.KeyboardUtil;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.SoftKeyBoardListener;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserUtils;
import com.alvoria.phone.utils.DensityUtils;
import com.alvoria.phone.utils.ImageUtil;
import com.alvoria.phone.view.BottomDialog;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.alvoria.phone.view.MultiItemBottomDialog;
import com.mideto.cmview.view.NormalDialog;
import com.alvoria.phone.view.popupmessageview.PopupMessage;
import com.alvoria.phone.view.popupmessageview.PopupMessageType;
import com.alvoria.phone.view.popupmessageview.PopupMessageView;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.LogUtils;
import com.mideto.base.util.Base64Util;
import com.mideto.base.util.CryptoConfig;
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
import ecm.model.SubscribeMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.RTCStatsReport;

import owt.base.ActionCallback;
import owt.base.MediaConstraints;
import owt.base.OwtError;
import owt.conference.RemoteMixedStream;
import owt.conference.i1;

import app.callback.ResultCallback;

/**
 * SFU会议界面
 */
public class SFUMeetingActivity extends BaseActivity implements View.OnClickListener, ParticipantListener, VideoLayout.VideoLayoutClickListener {
    /**
     * Log tag used by every LogUtils call in this activity.
     */
    private final String tag = "SFUMeetingActivity";
    private VideoLayout videoLayout;
    private LinearLayout micSwitchLayout;
    private LinearLayout camSwitchLayout;
    private LinearLayout onlookerLayout;
    private LinearLayout footerLayout;
    private LinearLayout participantsLayout;
    private LinearLayout moreLayout;

    private TextView leaveButton, meetingIdText, passwordText;
    private AudioSwitchFragment audioSwitchFragment;
    private ParticipantsFragment participantsFragment;
    private SettingsFragment settingsFragment;
    private SFUStatsFragment statsFragment;
    private BottomDialog moreDialog;
    private MultiItemBottomDialog resolutionDialog;
    private NormalDialog leaveDialog, renameDialog;
    private EditText renameEditText;

    private ConstraintLayout headerLayout;
    private Chronometer chronometer;
    private TextView recordingTipsText, shareToastView;
    private ImageView camDirectionSwitch;

    /**
     * Controller for the whole meeting; either created in initData and registered with
     * ConferenceFactory, or taken from ConferenceFactory when arriving from the waiting room.
     * Every media, participant and message call goes through it.
     */
    private ConferenceController2 conference;

    /**
     * Recreated each time the stats fragment becomes visible and cancelled when it is hidden,
     * because a cancelled Timer cannot take new tasks.
     */
    private Timer statsTimer;
    /**
     * Two worker threads; here only the screen-share start is submitted to it. It is shut down in
     * onDestroy.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Consent result from the media projection dialog (request code 1). Once stored, later share
     * requests skip the consent dialog and go straight to the overlay-permission check.
     */
    private Intent screenCaptureIntent;
    /**
     * True between onResume/onRestart and onStop; its negation is the background flag of every
     * MeetingBackgroundModel posted here.
     */
    private boolean isForeground;
    /**
     * controlsVisible tracks whether header and footer are shown, and callers pass it to
     * setFullScreen to toggle. comeFromWaitingRoom is read from the intent; leavingToWaitingRoom
     * is set only when this participant is moved to the waiting room and decides the cleanup in
     * onDestroy.
     */
    private boolean controlsVisible = true, comeFromWaitingRoom, leavingToWaitingRoom;

    /**
     * Confirmed mute state of the local microphone and camera; changed only in success callbacks,
     * never on the optimistic button update.
     */
    private boolean micMuted;
    private boolean camMuted;
    private ChatFragment chatFragment;
    /**
     * Holds live chat messages for this conference while chatFragment is null; handed to the chat
     * fragment when it is first created, after which new messages go to the fragment instead.
     */
    private FixSizeLinkedList<LiveMessage> messageHistory;
    /**
     * Set in onParticipantTracksChanged; controls host-only menu items, join popups and the
     * record.error toasts.
     */
    private boolean isHost;
    /**
     * Local list grown in onParticipantRoleChanged and shrunk in onParticipantLeft; the fragments
     * are seeded from conference.getParticipants() rather than from this list.
     */
    private List<ParticipantInfo> participants = new ArrayList<>();
    /**
     * Used only for the timed removal of the share toast; replaceShareToast and onDestroy clear
     * every callback it holds.
     */
    private final Handler handler = new Handler();
    /**
     * Created lazily on the first host notification and attached under the header.
     */
    private PopupMessageView popupMessageView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sfu_meeting;
    }

    /**
     * Note that the footer controls are made unclickable here and enabled only after the join
     * completes in onDisconnected; the leave button is not part of that set.
     */
    @Override
    public void initView() {
        meetingIdText = findViewById(R.id.tv_meeting_id);
        passwordText = findViewById(R.id.tv_meeting_password);
        micSwitchLayout = findViewById(R.id.ll_mic_switch);
        camSwitchLayout = findViewById(R.id.ll_cam_switch);
        onlookerLayout = findViewById(R.id.ll_onlooker);
        participantsLayout = findViewById(R.id.ll_participants);
        moreLayout = findViewById(R.id.ll_more);
        footerLayout = findViewById(R.id.include_conference_footer);
        headerLayout = findViewById(R.id.include_conference_header);
        recordingTipsText = findViewById(R.id.tv_recording_tips);
        camDirectionSwitch = findViewById(R.id.iv_cam_direction_switch);
        leaveButton = findViewById(R.id.tv_leave);
        updateVideoLayoutSize();
        onlookerLayout.setVisibility(View.GONE);
        setControlsClickable(false);
        // Light status-bar text, header padded below the status bar, and keyboard-aware resizing.
        ImmersionBar.with(this).statusBarDarkFont(false).titleBar(headerLayout).keyboardEnable(true).init();
        camDirectionSwitch.setOnClickListener(this);
        leaveButton.setOnClickListener(this);
        micSwitchLayout.setOnClickListener(this);
        camSwitchLayout.setOnClickListener(this);
        participantsLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        // The intent keys must match exactly what the launching screen writes, including their
        // spelling.
        String meetingId = getIntent().getStringExtra("ulink_meeting_number");
        String passwd = getIntent().getStringExtra("ulink_meeting_passowrd");
        meetingIdText.setText(meetingId);
        // A missing or empty password shows the "no password" string instead of a blank field.
        passwordText.setText(TextUtils.isEmpty(passwd) ? getString(R.string.no_password) : passwd);
        // Keeps the display on for the whole meeting.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Without a display name the join is deferred: the nickname dialog stores the validated
        // name back into the intent and then continues to the permission request, so
        // joinConference always finds a name.
        if (TextUtils.isEmpty(getIntent().getStringExtra("ulink_name"))) {
            showNicknameDialog();
        } else {
            requestMediaPermissions();
        }
        // Showing the soft keyboard hides the header and footer; hiding it does nothing, so the
        // controls stay hidden until the user taps the video or a chat message.
        SoftKeyBoardListener.register(this, new SoftKeyBoardListener.KeyboardListener() {
            @Override
            public void onKeyboardShown(int heightDifference) {
                setFullScreen(true);
            }

            @Override
            public void onKeyboardHidden() {
            }
        });
    }

    @Override
    public void initData() {
        // Chat buffer created with a size of 200 before any listener can deliver messages.
        messageHistory = new FixSizeLinkedList<>(200);
        videoLayout = findViewById(R.id.video_layout);
        videoLayout.setOnVideoLayoutClickListener(this);
        comeFromWaitingRoom = getIntent().getBooleanExtra("come_from_waiting_room", false);
        // Arriving from the waiting room the conference is already joined, so the current
        // controller is reused; otherwise a new one built with the ICE servers is made current,
        // which is the one ConferenceFactory.leaveCurrent later acts on.
        if (comeFromWaitingRoom) {
            conference = (ConferenceController2) ConferenceFactory.getCurrent();
        } else {
            ConferenceFactory.setCurrent(conference = new ConferenceController2(this, Config.getIceServers()));
        }
        conference.setVideoLayout(videoLayout);
        // This Chronometer is never added to a layout; its base, set at construction, is only read
        // as the start time carried by each MeetingBackgroundModel.
        chronometer = new Chronometer(this);
    }

    /**
     * The stored hint text serves both as the field hint and as the title, falling back to the
     * generic prompt when empty. The dialog cannot be dismissed by back or outside taps, so the
     * user must confirm or cancel.
     */
    private void showNicknameDialog() {
        String hintText = MmkvUtils.getString("username_input_hints", "");
        View nicknameDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_displayname, null);
        EditText nicknameText = nicknameDialogView.findViewById(R.id.et_displayname);
        nicknameText.setHint(hintText);
        new NormalDialog(this)
                .setTitle(hintText.isEmpty() ? getString(R.string.prompt) : hintText)
                .setContent(nicknameDialogView)
                .setDialogCancelable(false)
                .setYesOnclickListener(getString(R.string.dialog_confirm), (view, dialog) -> onNicknameConfirmed(nicknameText, view, dialog))
                .setNoOnclickListener(getString(R.string.dialog_cancel), (view, dialog) -> onNicknameCancelled(view, dialog))
                .show();
    }

    /**
     * On result code 0 the dialog closes, the keyboard hides, the name is saved as the
     * "ulink_name" extra read by joinConference, and the permission request starts; any other code
     * shows the server message and leaves the dialog open for another try.
     */
    private void onNicknameConfirmed(EditText nicknameText, View view, Dialog dialog) {
        String nickname = nicknameText.getText().toString();
        checkNickName(nickname, new ActionCallback<Result<String>>() {
            @Override
            public void onFailure(OwtError error) {
                ToastUtils.showToast(SFUMeetingActivity.this, error.errorMessage);
            }

            @Override
            public void onSuccess(Result<String> first) {
                if (first.getCode() == 0) {
                    dialog.dismiss();
                    KeyboardUtil.hideKeyboard(SFUMeetingActivity.this);
                    getIntent().putExtra("ulink_name", nickname);
                    requestMediaPermissions();
                } else {
                    ToastUtils.showToast(SFUMeetingActivity.this, first.getMessage());
                }
            }
        });
    }

    /**
     * POSTs {"nickName": name} as JSON to the unauthenticated check endpoint. A loading spinner
     * tagged "checkNickName" is shown in onStart and stopped in onFinish. Transport errors become
     * an OwtError; any parsed response, whatever its code, goes to onSuccess, so callers must
     * check getCode themselves.
     */
    private void checkNickName(String nickName, ActionCallback<Result<String>> sc) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nickName", nickName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.getInstance().url(Config.getVmsUrl() + "/admin/noauth/checkNickName")
                .tag("checkNickName")
                .body(jsonObject)
                .json(true)
                .parser(new ResultParser<>())
                .type(new TypeToken<Result<String>>() {
                }.getType())
                .build().enqueue(new HttpCallback<Result<String>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                sc.onFailure(new OwtError(errorCode, errorMsg));
            }

            @Override
            public void onResponse(Result<String> body) {
                sc.onSuccess(body);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadingProgressDialog.showLoading(SFUMeetingActivity.this, getString(R.string.loading), "checkNickName");
            }
        });
    }

    /**
     * Cancelling the name prompt ends the screen, since the meeting cannot be joined without a
     * name.
     */
    private void onNicknameCancelled(View view, Dialog dialog) {
        dialog.dismiss();
        finish();
    }

    /**
     * Request code 0 is matched in onRequestPermissionsResult, which joins only when both are
     * granted. Below Android M hasPermissions returns true, so the join happens directly here.
     */
    private void requestMediaPermissions() {
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        if (!hasPermissions(permissions)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                LogUtils.info(tag, "requestVideoAndAudioPermission: 没有权限，申请权限");
                requestPermissions(permissions, 0);
            }
        } else {
            LogUtils.info(tag, "requestVideoAndAudioPermission: 有权限");
            joinConference();
        }
    }

    /**
     * Below Android M permissions are granted at install time, so the check passes; otherwise it
     * returns false at the first permission not granted.
     */
    private boolean hasPermissions(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(permission)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The audio-switch fragment is added once and survives repeated calls. The listener is
     * registered before joining so no callback is missed. From the waiting room the session is
     * already connected, so onDisconnected is invoked directly to run the post-join steps;
     * otherwise join gets a JoinInfo built from stored terminal/user ids, intent extras, the VMS
     * URL and the EMCU credentials.
     */
    private void joinConference() {
        if (audioSwitchFragment == null) {
            audioSwitchFragment = new AudioSwitchFragment();
            switchFragment(audioSwitchFragment, R.id.fl_audio_switch_container);
        }
        String terminalName = MmkvUtils.getString("sp_ecm_terminal_name", "");
        String userId = MmkvUtils.getString("sp_userid", "");
        String nickname = getIntent().getStringExtra("ulink_name");
        String conferenceId = getIntent().getStringExtra("ulink_confid");
        CallMessage callMessage = getIntent().getParcelableExtra("message");
        // A missing "extra" map is only logged and passed on as null.
        Map extra = (Map) getIntent().getSerializableExtra("extra");
        if (extra == null) {
            LogUtils.info(tag, "extra is NULL");
        }
        conference.setListener(this);
        if (comeFromWaitingRoom) {
            onDisconnected();
        } else {
            conference.join(new JoinInfo(terminalName, userId, nickname, conferenceId, "", MmkvUtils.getString("isp_name", ""), Config.getVmsUrl(),
                    false, buildAuthToken(callMessage), getDomainOf(callMessage), extra));
        }
    }

    /**
     * 获取EMCU的domain
     */
    private String getDomainOf(CallMessage callMessage) {
        // Empty string when there is no call message or it carries no EMCU section.
        return callMessage != null && callMessage.getEmcu() != null ? callMessage.getEmcu().getDomain() : "";
    }

    /**
     * 用户名:密码 经过Base64编码后作为认证信息，无EMCU信息时为空
     */
    private String buildAuthToken(CallMessage callMessage) {
        // The stored password is decrypted before joining; for example user id "u1" with decrypted
        // password "p" yields Base64 of "u1:p", which is "dTE6cA==". getBytes uses the platform
        // default charset.
        return callMessage != null && callMessage.getEmcu() != null ? Base64Util.encode((callMessage.getEmcu().getUserId() + ":" +
                CryptoConfig.decrypt(callMessage.getEmcu().getPassword())).getBytes()) : "";
    }

    /**
     * Sizes the video area to the full screen in pixels; called again on configuration change so a
     * rotation swaps width and height. The cast requires the layout's parent to be a LinearLayout.
     */
    private void updateVideoLayoutSize() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
        layoutParams.height = DensityUtils.getScreenHeight(this);
        layoutParams.width = DensityUtils.getScreenWidth(this);
        videoLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; each footer control maps to one action.
        int id = view.getId();
        if (id == R.id.iv_cam_direction_switch) {
            conference.switchCamera();
        } else if (id == R.id.tv_leave) {
            showLeaveDialog();
        } else if (id == R.id.ll_mic_switch) {
            // Optimistic toggle: the button immediately shows the target state and becomes
            // unclickable, blocking double taps. Success flips micMuted and re-enables; failure
            // restores the old state and re-enables. Example: micMuted false, tap → selected true
            // and unclickable; muteAudio succeeds → micMuted true, selected true, clickable.
            updateMediaButton(micSwitchLayout, !micMuted, false);
            if (micMuted) {
                conference.unmuteAudio(new ResultCallback<Void>() {
                    @Override
                    public void onFailure(UlinkError ulinkError) {
                        updateMediaButton(micSwitchLayout, micMuted, true);
                    }

                    @Override
                    public void onSuccess(Void aVoid) {
                        micMuted = !micMuted;
                        updateMediaButton(micSwitchLayout, micMuted, true);
                    }
                });
            } else {
                conference.muteAudio(new ResultCallback<Void>() {
                    @Override
                    public void onFailure(UlinkError ulinkError) {
                        updateMediaButton(micSwitchLayout, micMuted, true);
                    }

                    @Override
                    public void onSuccess(Void aVoid) {
                        micMuted = !micMuted;
                        updateMediaButton(micSwitchLayout, micMuted, true);
                    }
                });
            }
        } else if (id == R.id.ll_cam_switch) {
            // Same optimistic toggle as the microphone, using camMuted and the video mute calls.
            updateMediaButton(camSwitchLayout, !camMuted, false);
            if (camMuted) {
                conference.unmuteVideo(new ResultCallback<Void>() {
                    @Override
                    public void onFailure(UlinkError ulinkError) {
                        updateMediaButton(camSwitchLayout, camMuted, true);
                    }

                    @Override
                    public void onSuccess(Void aVoid) {
                        camMuted = !camMuted;
                        updateMediaButton(camSwitchLayout, camMuted, true);
                    }
                });
            } else {
                conference.muteVideo(new ResultCallback<Void>() {
                    @Override
                    public void onFailure(UlinkError ulinkError) {
                        updateMediaButton(camSwitchLayout, camMuted, true);
                    }

                    @Override
                    public void onSuccess(Void aVoid) {
                        camMuted = !camMuted;
                        updateMediaButton(camSwitchLayout, camMuted, true);
                    }
                });
            }
        } else if (id == R.id.ll_participants) {
            showParticipantsFragment();
        } else if (id == R.id.ll_more) {
            showMoreDialog();
        }
    }

    /**
     * First call builds and shows the dialog; later calls toggle it, cancelling when showing and
     * showing otherwise, so a second back press closes it. Confirm only calls
     * ConferenceFactory.leaveCurrent; this method does not finish the activity itself.
     */
    private void showLeaveDialog() {
        if (leaveDialog == null) {
            leaveDialog = new NormalDialog(this)
                    .setTitle(getString(R.string.prompt))
                    .setContent(getString(R.string.prompt_leave_room))
                    .setYesOnclickListener(getString(R.string.dialog_confirm), (view, dialog) -> ConferenceFactory.leaveCurrent())
                    .setNoOnclickListener(getString(R.string.dialog_cancel), (view, dialog) -> dialog.cancel());
            leaveDialog.show();
        } else if (leaveDialog.isShowing()) {
            leaveDialog.cancel();
        } else {
            leaveDialog.show();
        }
    }

    /**
     * The dialog and its click listener are built once; item labels and visibility are recomputed
     * from the current conference state before every show, so they reflect sharing, preview, chat
     * and host changes made since the last open.
     */
    private void showMoreDialog() {
        if (moreDialog == null) {
            moreDialog = new BottomDialog(this, R.layout.dialog_more);
            moreDialog.setOnItemClickListener(new BottomDialog.ItemClickListener() {
                @Override
                public void onItemClick(View v, String position) {
                    // The dialog is dismissed before acting so fragments and follow-up dialogs are
                    // not covered by it.
                    moreDialog.dismiss();
                    int id = v.getId();
                    if (id == R.id.tv_open_chat) {
                        // Because && binds tighter than ||, chat opens when the chat fragment is
                        // already on screen or when the conference allows chat; otherwise a toast
                        // says the host disabled chat.
                        if (chatFragment != null && !chatFragment.isHidden()
                                || conference.getConfInfo().isConfTalkEnable()) {
                            showChatFragment();
                        } else {
                            ToastUtils.showToast(SFUMeetingActivity.this, "主持人已禁用聊天功能");
                        }
                    } else if (id == R.id.tv_open_meeting_settings) {
                        showSettingsFragment();
                    } else if (id == R.id.tv_preview) {
                        // Toggles the local preview based on its current visibility.
                        conference.showLocalView2(!conference.isLocalViewShowing());
                    } else if (id == R.id.tv_screen_sharing) {
                        if (conference.isScreenSharing()) {
                            stopScreenSharing();
                        } else {
                            requestScreenCapture();
                        }
                    } else if (id == R.id.tv_rename_participant) {
                        showRenameDialog();
                    } else if (id == R.id.tv_open_statistics) {
                        toggleStatsFragment();
                    } else if (id == R.id.tv_change_resolution) {
                        showResolutionDialog();
                    } else if (id == R.id.tv_takeback_host) {
                        // Takes the host role back by sending this device's terminal name as the
                        // new host.
                        setHostUser(conference.getConfInfo().getId(),
                                conference.getSelfParticipant().getTerminalName());
                    } else if (id == R.id.tv_disable_chat) {
                        // Requests the opposite of the current chat-enabled flag held in ConfInfo.
                        setConfTalkEnabled(conference.getConfInfo().getId(), !conference.getConfInfo().isConfTalkEnable());
                    } else if (id == R.id.tv_virtual_background) {
                        // The background picker works on the local stream with the controller's
                        // video processor, which must be an MlKitHelper for this cast; its mirror
                        // choice is applied to the local view.
                        new VideoBackgroundSelectorFragment(conference.getLocalStream(),
                                (MlKitHelper) conference.getVideoProcessor(), mirror -> conference.setLocalMirror(mirror))
                                .show(getSupportFragmentManager(), "VideoBackgroundSelectorFragment");
                    }
                }
            });
        }
        moreDialog.changeItemText(R.id.tv_screen_sharing, getString(conference.isScreenSharing() ? R.string.stop_screen_sharing : R.string.screen_sharing));
        moreDialog.changeItemText(R.id.tv_preview, getString(conference.isLocalViewShowing() ? R.string.preview_hide : R.string.preview_display));
        moreDialog.changeItemText(R.id.tv_disable_chat,
                conference.getConfInfo().isConfTalkEnable() ? R.string.more_disable_chat : R.string.more_enable_chat);
        // Only the host sees the chat toggle; hands and resolution items are always hidden; the
        // take-back-host item appears only for a creator who is not currently host.
        moreDialog.showItem(R.id.tv_disable_chat, isHost);
        moreDialog.showItem(R.id.tv_hands, false);
        moreDialog.showItem(R.id.tv_change_resolution, false);
        moreDialog.showItem(R.id.tv_open_statistics, true);
        moreDialog.showItem(R.id.tv_rename_participant, true);
        moreDialog.showItem(R.id.tv_takeback_host, !isHost && UserUtils.isCreator(conference.getConfInfo()));
        moreDialog.show();
    }

    /**
     * Built once; the name field is refilled with the current user name on every show, discarding
     * any earlier unsaved edit.
     */
    private void showRenameDialog() {
        if (renameDialog == null) {
            View layout = LayoutInflater.from(this).inflate(R.layout.layout_rename, null);
            renameEditText = layout.findViewById(R.id.et_name);
            renameDialog = new NormalDialog(this)
                    .setTitle(getString(R.string.rename_participant))
                    .setContent(layout)
                    .setYesOnclickListener(getString(R.string.dialog_confirm), (view, dialog) -> onRenameConfirmed(view, dialog))
                    .setNoOnclickListener(getString(R.string.dialog_cancel), (view, dialog) -> dialog.dismiss())
                    .setOnDialogDismissListener(d -> onRenameDialogDismissed(d));
        }
        renameEditText.setText(conference.getSelfParticipant().getUserName());
        renameDialog.show();
    }

    /**
     * Reads the field through the dialog's view, validates it with checkNickName, and on code 0
     * shows a loading spinner tagged "changeName" that changeParticipantName's callbacks stop. A
     * rejected name keeps the dialog open with the server message.
     */
    private void onRenameConfirmed(View view, Dialog dialog) {
        EditText editText = view.findViewById(R.id.et_name);
        checkNickName(editText.getText().toString(), new ActionCallback<Result<String>>() {
            @Override
            public void onFailure(OwtError error) {
                ToastUtils.showToast(SFUMeetingActivity.this, error.errorMessage);
            }

            @Override
            public void onSuccess(Result<String> first) {
                if (first.getCode() == 0) {
                    dialog.dismiss();
                    LoadingProgressDialog.showLoading(SFUMeetingActivity.this, getString(R.string.loading), "changeName");
                    ParticipantInfo currentParticipant = conference.getSelfParticipant();
                    changeParticipantName(currentParticipant.getId(), editText.getText().toString());
                } else {
                    ToastUtils.showToast(SFUMeetingActivity.this, first.getMessage());
                }
            }
        });
    }

    /**
     * Closing the rename dialog by any route hides the soft keyboard.
     */
    private void onRenameDialogDismissed(DialogInterface dialog) {
        KeyboardUtil.hideKeyboard(this);
    }

    /**
     * Labels and values are the same strings, matched literally in setResolution; built once and
     * reused.
     */
    private void showResolutionDialog() {
        if (resolutionDialog == null) {
            Map<String, String> itemMaps = new HashMap<>();
            itemMaps.put("360x240", "360x240");
            itemMaps.put("640x360", "640x360");
            itemMaps.put("960x540", "960x540");
            itemMaps.put("1280x720", "1280x720");
            resolutionDialog = new MultiItemBottomDialog(this, itemMaps)
                    .setOnItemClickListener((view, itemData) -> setResolution(view, itemData));
        }
        resolutionDialog.show();
    }

    /**
     * Maps a label to a camera capture size; any other string falls through the switch and changes
     * nothing.
     */
    private void setResolution(TextView textView, String itemData) {
        switch (itemData) {
            case "360x240":
                conference.changeCameraFormat(360, 240);
                break;
            case "640x360":
                conference.changeCameraFormat(640, 360);
                break;
            case "960x540":
                conference.changeCameraFormat(960, 540);
                break;
            case "1280x720":
                conference.changeCameraFormat(1280, 720);
                break;
        }
    }

    /**
     * Posts to the UI thread because the conference callbacks that call this may run elsewhere.
     * The first child's selected state shows muted; status sets clickability. A null layout yields
     * id 0, which lands in the log-only branch.
     */
    private void updateMediaButton(LinearLayout layout, boolean muted, boolean status) {
        final int id = layout != null ? layout.getId() : 0;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (id == R.id.ll_mic_switch) {
                    LogUtils.info(tag, "updateMediaUI: 设置麦克风按钮：" + muted);
                    layout.setClickable(status);
                    layout.getChildAt(0).setSelected(muted);
                } else if (id == R.id.ll_cam_switch) {
                    LogUtils.info(tag, "updateMediaUI: 设置摄像头按钮：" + muted);
                    layout.setClickable(status);
                    layout.getChildAt(0).setSelected(muted);
                } else {
                    LogUtils.info(tag, "非法控件ID：" + id);
                }
            }
        });
    }

    /**
     * After a rotation the video area is resized and the conference asked to change the screen
     * format to the orientation's publish size, as computed below.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateVideoLayoutSize();
        if (conference != null) {
            PublishSettings publishSettings = buildPublishSettings();
            conference.changeScreenFormat(publishSettings.getWidth(), publishSettings.getHeight());
        }
    }

    /**
     * Portrait gives 720x1280 (min/max of 1280 and 720), landscape gives 1280x720; frame rate 15
     * and bitrate value 1500 are fixed for both.
     */
    private PublishSettings buildPublishSettings() {
        int width, height, bitrate = 1500;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = Math.min(1280, 720);
            height = Math.max(1280, 720);
        } else {
            width = Math.max(1280, 720);
            height = Math.min(1280, 720);
        }
        return new PublishSettings(width, height, 15, bitrate);
    }

    /**
     * The overlay service starts first, then the share is started on a worker thread rather than
     * the main thread.
     */
    private void startScreenShareService() {
        startService(new Intent(this, ScreenSharingOverlayService.class));
        executor.execute(() -> startScreenSharing());
    }

    /**
     * Uses the orientation-based size. Both outcomes post a MeetingBackgroundModel so the overlay
     * shows the sharing or in-meeting label, and both show a toast.
     */
    private void startScreenSharing() {
        PublishSettings settings = buildPublishSettings();
        conference.startScreenShare(screenCaptureIntent, settings, new ResultCallback<Void>() {
            @Override
            public void onFailure(UlinkError ulinkError) {
                EventBus.getDefault().post(new MeetingBackgroundModel("会议中", chronometer.getBase(), !isForeground, false, VideoChatType.ULINK_SFU_CONF));
                ToastUtils.showToast(SFUMeetingActivity.this, getString(R.string.failed_sharing) + ulinkError.errorMessage);
            }

            @Override
            public void onSuccess(Void aVoid) {
                EventBus.getDefault().post(new MeetingBackgroundModel("共享中", chronometer.getBase(), !isForeground, true, VideoChatType.ULINK_SFU_CONF));
                ToastUtils.showToast(SFUMeetingActivity.this, getString(R.string.successful_sharing));
            }

        });
    }

    /**
     * Removes the current toast view from the root layout. The field is not cleared, so later
     * calls pass a view that is no longer a child, and ViewGroup.removeView then does nothing.
     */
    private void removeShareToast() {
        if (shareToastView != null) {
            ViewGroup viewGroup = findViewById(R.id.layout_sfu_meeting);
            viewGroup.removeView(shareToastView);
        }
    }

    /**
     * Only the indefinite "pause" toast posted by onCustomMessage is removed here; toasts with any
     * other tag are left alone.
     */
    private void hideShareToastIfPaused() {
        if (shareToastView == null || !"shareStream.pause".equals(shareToastView.getTag())) {
            return;
        }
        ViewGroup viewGroup = findViewById(R.id.layout_sfu_meeting);
        runOnUiThread(() -> removeToastView(viewGroup));
    }

    /**
     * millisInFuture 小于 0 时提示一直显示，等于 0 时不显示
     */
    private void showShareToast(String txt, String position, long millisInFuture, String tag) {
        // Empty text is also ignored, so a message with no text never replaces the field.
        if (TextUtils.isEmpty(txt) || millisInFuture == 0) {
            return;
        }
        ViewGroup viewGroup = findViewById(R.id.layout_sfu_meeting);
        // The field always points at the newest toast; replaceShareToast removes the previous one
        // first so it is not orphaned.
        shareToastView = new TextView(this);
        shareToastView.setTag(tag);
        shareToastView.setText(txt);
        shareToastView.setTextColor(Color.WHITE);
        shareToastView.setBackgroundResource(R.drawable.shape_toast);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // "top" places it 60dp plus the status-bar height below the video's top, "bottom" 60dp
        // above its bottom; "middle" and any other value, including the empty string used for
        // record.error, centre it. All cases keep 10dp side margins.
        switch (position) {
            case "top":
                layoutParams.topMargin = DensityUtils.dp2px(this, 60f) + ImmersionBar.getStatusBarHeight(this);
                layoutParams.leftMargin = DensityUtils.dp2px(this, 10f);
                layoutParams.rightMargin = DensityUtils.dp2px(this, 10f);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.video_layout);
                break;
            case "bottom":
                layoutParams.bottomMargin = DensityUtils.dp2px(this, 60f);
                layoutParams.leftMargin = DensityUtils.dp2px(this, 10f);
                layoutParams.rightMargin = DensityUtils.dp2px(this, 10f);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.video_layout);
                break;
            case "middle":
            default:
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layoutParams.leftMargin = DensityUtils.dp2px(this, 10f);
                layoutParams.rightMargin = DensityUtils.dp2px(this, 10f);
                break;
        }
        // Index 1 puts the toast directly after the root's first child in drawing order.
        runOnUiThread(() -> addToastView(viewGroup, layoutParams));
        // Only positive durations schedule removal; e.g. a 5-second conf.sendtxt gives 5000 ms,
        // while negative values stay until replaced.
        if (millisInFuture > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeShareToast();
                }
            }, millisInFuture);
        }
    }

    private void addToastView(ViewGroup viewGroup, RelativeLayout.LayoutParams layoutParams) {
        viewGroup.addView(shareToastView, 1, layoutParams);
    }

    /**
     * Clearing every pending handler callback first stops an older removal timer from deleting the
     * new toast early; then the old view is removed and the new one shown.
     */
    private void replaceShareToast(String txt, String position, long millisFuture, String tag) {
        handler.removeCallbacksAndMessages(null);
        removeShareToast();
        showShareToast(txt, position, millisFuture, tag);
    }

    private void removeToastView(ViewGroup viewGroup) {
        viewGroup.removeView(shareToastView);
    }

    /**
     * Both outcomes are ignored; the more dialog re-reads isScreenSharing when it next opens.
     */
    private void stopScreenSharing() {
        conference.stopScreenShare(new ResultCallback<Void>() {
            @Override
            public void onFailure(UlinkError ulinkError) {
            }

            @Override
            public void onSuccess(Void aVoid) {
            }

        });
    }

    /**
     * While sharing, the overlay service was already started by the share flow, so only the
     * sharing state is posted; otherwise the overlay service is started if allowed and the
     * in-meeting state posted.
     */
    private void updateBackgroundState() {
        if (conference.isScreenSharing()) {
            EventBus.getDefault().post(new MeetingBackgroundModel("共享中", chronometer.getBase(), !isForeground, true, VideoChatType.ULINK_SFU_CONF));
        } else {
            startOverlayService();
            EventBus.getDefault().post(new MeetingBackgroundModel("会议中", chronometer.getBase(), !isForeground, false, VideoChatType.ULINK_SFU_CONF));
        }
    }

    /**
     * Unlike checkOverlayPermissionAndShare, this never prompts: without overlay permission on
     * Android M and later the service is simply not started.
     */
    private void startOverlayService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                startService(new Intent(this, ScreenSharingOverlayService.class));
            }
        } else {
            startService(new Intent(this, ScreenSharingOverlayService.class));
        }
    }

    /**
     * Request code 2 sends the user to the system overlay setting; onActivityResult rechecks and
     * starts sharing only if permission was granted there.
     */
    private void checkOverlayPermissionAndShare() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                startScreenShareService();
            } else {
                try {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())), 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            startScreenShareService();
        }
    }

    /**
     * First request asks for projection consent with request code 1, or toasts when no activity
     * can handle the consent intent; below Lollipop nothing happens. Later requests reuse the
     * stored consent.
     */
    private void requestScreenCapture() {
        if (screenCaptureIntent == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MediaProjectionManager manager
                        = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                if (manager != null) {
                    Intent intent = manager.createScreenCaptureIntent();
                    if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivityForResult(intent, 1);
                    } else {
                        ToastUtils.showToast(this, getString(R.string.sharing_permission_denied));
                    }
                }
            }
        } else {
            checkOverlayPermissionAndShare();
        }
    }

    /**
     * Runs on the UI thread since it is also called from conference callbacks.
     */
    private void setControlsClickable(boolean clickable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                micSwitchLayout.setClickable(clickable);
                camSwitchLayout.setClickable(clickable);
                participantsLayout.setClickable(clickable);
                moreLayout.setClickable(clickable);
                camDirectionSwitch.setClickable(clickable);
            }
        });
    }

    /**
     * true hides header and footer. On Android R and later only the bar setup is reapplied;
     * earlier versions also hide or show the status bar. Callers pass controlsVisible to toggle:
     * visible controls → setFullScreen(true) → hidden.
     */
    public void setFullScreen(boolean fullscreen) {
        controlsVisible = !fullscreen;
        footerLayout.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
        headerLayout.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ImmersionBar.with(this).titleBar(headerLayout).keyboardEnable(true).init();
        } else {
            ImmersionBar.with(this).hideBar(controlsVisible ? BarHide.FLAG_SHOW_BAR : BarHide.FLAG_HIDE_STATUS_BAR).titleBar(headerLayout).keyboardEnable(true).init();
        }
    }

    /**
     * ConfInfo falls back to the call message in the intent when the conference has none yet. The
     * participant list is attached only while the fragment is not yet added. onKeyDown calls this
     * method again while the fragment is shown.
     */
    public void showParticipantsFragment() {
        if (participantsFragment == null) {
            participantsFragment = new ParticipantsFragment();
        }
        String terminalName = MmkvUtils.getString("sp_ecm_terminal_name", "");
        CallMessage callMessage = getIntent().getParcelableExtra("message");
        ConfInfo confInfo = conference.getConfInfo() != null ? conference.getConfInfo() : callMessage.getConfInfo();
        Bundle bundle = new Bundle();
        bundle.putString("uuid", terminalName);
        bundle.putString("confId", confInfo.getId());
        bundle.putString("host", confInfo.getHostMail());
        bundle.putString("speaker", confInfo.getSpeaker());
        bundle.putBoolean("designatedParticipants", confInfo.isDesignatedParticipants());
        bundle.putParcelable("confInfo", confInfo);
        if (!participantsFragment.isAdded()) {
            // A copy of the controller's participants is passed, not the list object itself.
            bundle.putParcelableArrayList("participants", new ArrayList<>(conference.getParticipants()));
        }
        participantsFragment.setArguments(bundle);
        switchFragment(participantsFragment, R.id.fl_fragment_container2);
    }

    /**
     * Same ConfInfo fallback as the participants panel; the conference pin is passed under the
     * password key.
     */
    public void showSettingsFragment() {
        if (settingsFragment == null) {
            settingsFragment = new SettingsFragment();
        }
        String terminalName = MmkvUtils.getString("sp_ecm_terminal_name", "");
        CallMessage callMessage = getIntent().getParcelableExtra("message");
        ConfInfo confInfo = conference.getConfInfo() != null ? conference.getConfInfo() : callMessage.getConfInfo();
        Bundle bundle = new Bundle();
        bundle.putString("uuid", terminalName);
        bundle.putString("ulink_meeting_passowrd", confInfo.getPin());
        bundle.putString("host", confInfo.getHostMail());
        bundle.putParcelable("confInfo", confInfo);
        settingsFragment.setArguments(bundle);
        switchFragment(settingsFragment, R.id.fl_fragment_container2);
    }

    /**
     * Both callbacks hop to the UI thread to stop the "changeName" spinner started in
     * onRenameConfirmed and show the outcome.
     */
    public void changeParticipantName(String participantId, String name) {
        conference.changeName(participantId, name, new ResultCallback<Void>() {
            @Override
            public void onFailure(UlinkError ulinkError) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingProgressDialog.stopLoading();
                        ToastUtils.showToast(SFUMeetingActivity.this, "修改失败");
                    }
                });
            }

            @Override
            public void onSuccess(Void aVoid) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingProgressDialog.stopLoading();
                        ToastUtils.showToast(SFUMeetingActivity.this, "修改成功");
                    }
                });
            }

        });
    }

    /**
     * Sends a text message to the conference; the result goes straight to the caller's callback.
     */
    public void sendConfMessage(String confId, String message, ResultCallback<Void> sc) {
        conference.sendTextMessage(confId, message, sc);
    }

    /**
     * The first call adds the fragment with commitNow so it exists synchronously; afterwards calls
     * toggle hide/show. The listener starts a fresh Timer polling stats immediately and every 3000
     * ms with controls hidden when shown, and cancels it and restores controls when hidden.
     */
    public void toggleStatsFragment() {
        if (statsFragment == null) {
            statsFragment = new SFUStatsFragment();
            statsFragment.setStatsListener(new SFUStatsFragment.StatsVisibilityListener() {
                @Override
                public void onVisibilityChanged(boolean hidden) {
                    if (hidden) {
                        statsTimer.cancel();
                        setFullScreen(false);
                    } else {
                        statsTimer = new Timer();
                        statsTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                reportStats();
                            }
                        }, 0, 3000);
                        setFullScreen(true);
                    }
                }
            });
            getSupportFragmentManager().beginTransaction().add(R.id.fl_stats_fragment_container, statsFragment).commitNowAllowingStateLoss();
        } else {
            if (statsFragment.isVisible()) {
                getSupportFragmentManager().beginTransaction().hide(statsFragment).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().show(statsFragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Called on the Timer thread; the report is handed to the fragment as is and failures are
     * silently skipped until the next tick.
     */
    private void reportStats() {
        conference.getStats(new ResultCallback<RTCStatsReport>() {
            @Override
            public void onSuccess(RTCStatsReport statsReport) {
                statsFragment.updateStats(statsReport, true, false);
            }

            @Override
            public void onFailure(UlinkError ulinkError) {
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1: 屏幕录制授权，2: 悬浮窗权限设置
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The consent intent is kept so later shares do not ask again.
                screenCaptureIntent = data;
                checkOverlayPermissionAndShare();
            } else {
                ToastUtils.showToast(this, getString(R.string.sharing_permission_denied));
            }
        } else if (requestCode == 2) {
            // Below Android M request code 2 is never issued, so nothing is done.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    ToastUtils.showToast(this, getString(R.string.floating_permission_denied));
                } else {
                    startScreenShareService();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied permission, or an empty result from an interrupted request, ends the screen;
        // only full consent leads to joinConference.
        if (requestCode == 0) {
            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        finish();
                        return;
                    }
                }
                LogUtils.info(tag, "requestVideoAndAudioPermission: 权限请求被允许");
                joinConference();
            } else {
                LogUtils.error(tag, "requestVideoAndAudioPermission: 权限请求被拒绝");
                finish();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared before the background update so the posted model is marked as background.
        isForeground = false;
        // a meeting left (the screen finishing) leaves no floating window behind
        if (!isFinishing()) {
            updateBackgroundState();
        }
    }

    @Override
    protected void onRestart() {
        // Returning to the foreground reposts the state with the background flag cleared.
        super.onRestart();
        isForeground = true;
        updateBackgroundState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    /**
     * Pending toast timers are cleared and the executor stops taking tasks (running ones are not
     * interrupted). When heading to the waiting room the controller stays alive for the next
     * screen and only the preview stops; otherwise it is released. An empty-label model is posted
     * with background false, and open dialogs are dismissed so their windows do not outlive the
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        executor.shutdown();
        if (!leavingToWaitingRoom) {
            conference.releaseResources();
        } else {
            conference.stopCameraPreview();
        }
        EventBus.getDefault().post(new MeetingBackgroundModel("", chronometer.getBase(), false, false, VideoChatType.ULINK_SFU_CONF));
        if (resolutionDialog != null) {
            resolutionDialog.dismiss();
        }
        if (renameDialog != null) {
            renameDialog.dismiss();
        }
        if (leaveDialog != null) {
            leaveDialog.dismiss();
        }
        if (moreDialog != null) {
            moreDialog.dismiss();
        }
    }

    /**
     * Back is handled in priority order: participants panel, settings panel, then chat (keyboard
     * first, then the panel), otherwise the leave dialog. It is always consumed, so back never
     * finishes the screen directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (participantsFragment != null && !participantsFragment.isHidden()) {
                showParticipantsFragment();
                return true;
            }
            if (settingsFragment != null && !settingsFragment.isHidden()) {
                showSettingsFragment();
                return true;
            }
            if (chatFragment != null && !chatFragment.isHidden()) {
                if (chatFragment.isKeyboardVisible()) {
                    chatFragment.hideKeyboard();
                } else {
                    showChatFragment();
                }
            } else {
                showLeaveDialog();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isFastClickBlockEnabled() {
        return false;
    }

    /**
     * Shows recordingTipsText when mutedAll is true and hides it otherwise, on the UI thread.
     */
    @Override
    public void onMuteChanged(boolean mutedAll) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recordingTipsText.setVisibility(mutedAll ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Post-join steps, also called directly from joinConference for the waiting-room case. From
     * the waiting room each stream in the client's collection is passed to onStreamRemoved so
     * matching participants' streams are subscribed; otherwise EcmClient is told the conference
     * was joined. Then conference updates are subscribed when ConfInfo is valid, controls enabled,
     * and media published at 640x360, 15 fps, value 512, with audio/video defaults from the
     * intent.
     */
    @Override
    public void onDisconnected() {
        if (comeFromWaitingRoom) {
            for (i1 stream : conference.getConferenceClient().B().b()) {
                onStreamRemoved(stream);
            }
        } else {
            EcmClient.getInstance().joinConference();
        }
        if (!UserUtils.isInvalid(conference.getConfInfo())) {
            EcmClient.getInstance().subscribe(conference.getConfInfo().getId());
        }
        setControlsClickable(true);
        boolean audio = getIntent().getBooleanExtra("sp_audio_default", false);
        boolean video = getIntent().getBooleanExtra("sp_video_default", false);
        LogUtils.info(tag, "onJoinSuccess: audio=" + audio + ", video=" + video);
        conference.publish(new PublishSettings(640, 360, 15, 512, audio, video), new ResultCallback<Void>() {
            @Override
            public void onFailure(UlinkError ulinkError) {
                LogUtils.error(tag, "摄像头推流失败：" + ulinkError.errorMessage);
            }

            @Override
            public void onSuccess(Void aVoid) {
                LogUtils.info(tag, "摄像头推流成功");
                // After a successful publish the stored mirror preference, default false, is
                // applied to the local view.
                boolean previewMirror = MmkvUtils.getBoolean("preview_mirror", false);
                conference.setLocalMirror(previewMirror);
            }

        });
    }

    @Override
    public void onStreamAdded(i1 stream) {
    }

    /**
     * Mixed streams are skipped; another stream is subscribed only when its q() equals a
     * participant id, and the loop stops at the first such participant.
     */
    @Override
    public void onStreamRemoved(i1 stream) {
        if (stream instanceof RemoteMixedStream) {
            return;
        }
        for (ParticipantInfo participantInfo : conference.getParticipants()) {
            if (TextUtils.equals(participantInfo.getId(), stream.q())) {
                conference.subscribeToStream(stream, new ResultCallback<Void>() {
                    @Override
                    public void onFailure(UlinkError ulinkError) {
                        LogUtils.error(tag, "订阅: " + JsonUtils.toJson(stream) + "失败: " +
                                ulinkError.errorMessage);
                    }

                    @Override
                    public void onSuccess(Void aVoid) {
                        LogUtils.info(tag, "订阅成功: " + JsonUtils.toJson(stream));
                    }

                });
                break;
            }
        }
    }

    /**
     * Applies a requested mute state to the local track. Flags and buttons change only on success;
     * failures are just logged and the buttons keep their previous state.
     */
    @Override
    public void onTrackStateChanged(MediaConstraints.TrackKind trackKind, boolean muted) {
        switch (trackKind) {
            case AUDIO:
                if (muted) {
                    conference.muteAudio(new ResultCallback<Void>() {
                        @Override
                        public void onFailure(UlinkError ulinkError) {
                            LogUtils.error(tag, "muteAudio error: " + ulinkError.errorMessage);
                        }

                        @Override
                        public void onSuccess(Void aVoid) {
                            micMuted = true;
                            updateMediaButton(micSwitchLayout, true, true);
                        }

                    });
                } else {
                    conference.unmuteAudio(new ResultCallback<Void>() {
                        @Override
                        public void onFailure(UlinkError ulinkError) {
                            LogUtils.error(tag, "unmuteAudio error: " + ulinkError.errorMessage);
                        }

                        @Override
                        public void onSuccess(Void aVoid) {
                            micMuted = false;
                            updateMediaButton(micSwitchLayout, false, true);
                        }

                    });
                }
                break;
            case VIDEO:
                if (muted) {
                    conference.muteVideo(new ResultCallback<Void>() {
                        @Override
                        public void onFailure(UlinkError ulinkError) {
                            LogUtils.error(tag, "muteVideo error: " + ulinkError.errorMessage);
                        }

                        @Override
                        public void onSuccess(Void aVoid) {
                            camMuted = true;
                            updateMediaButton(camSwitchLayout, true, true);
                        }

                    });
                } else {
                    conference.unmuteVideo(new ResultCallback<Void>() {
                        @Override
                        public void onFailure(UlinkError ulinkError) {
                            LogUtils.error(tag, "unmuteVideo error: " + ulinkError.errorMessage);
                        }

                        @Override
                        public void onSuccess(Void aVoid) {
                            camMuted = false;
                            updateMediaButton(camSwitchLayout, false, true);
                        }

                    });
                }
                break;
        }
    }

    /**
     * Forwards the participant and track kind to the participants panel; the muted value is not
     * passed on.
     */
    @Override
    public void onParticipantTrackChanged(ParticipantInfo participant, MediaConstraints.TrackKind trackKind, boolean muted) {
        if (participantsFragment != null) {
            participantsFragment.updateParticipantMedia(participant, trackKind);
        }
    }

    /**
     * Passes the participant id with true to the panel's updateSharing.
     */
    @Override
    public void onParticipantJoined(ParticipantInfo participant) {
        if (participantsFragment != null) {
            participantsFragment.updateSharing(participant.getId(), true);
        }
    }

    /**
     * For this device a fresh in-meeting model with the sharing flag off is posted; for others the
     * pause toast is removed. The panel's updateSharing then gets false.
     */
    @Override
    public void onParticipantUpdated(ParticipantInfo participant) {
        if (participant.isSelf()) {
            EventBus.getDefault().post(new MeetingBackgroundModel("会议中", chronometer.getBase(), !isForeground, false, VideoChatType.ULINK_SFU_CONF));
        } else {
            hideShareToastIfPaused();
        }
        if (participantsFragment != null) {
            participantsFragment.updateSharing(participant.getId(), false);
        }
    }

    /**
     * The local list removal relies on ParticipantInfo equality; the fragments are notified by id.
     */
    @Override
    public void onParticipantLeft(ParticipantInfo participant) {
        participants.remove(participant);
        if (participantsFragment != null) {
            participantsFragment.onParticipantLeft(participant.getId());
        }
        if (chatFragment != null) {
            chatFragment.removeParticipant(participant.getId());
        }
    }

    /**
     * The participant is added to the local list and both fragments. Only the host sees a popup,
     * and not when waitingKickOut is set; the text depends on whether the participant is waiting.
     * The popup's last attach argument is 70% of screen height, e.g. 1400 px on a 2000 px screen.
     */
    @Override
    public void onParticipantRoleChanged(ParticipantInfo participant, boolean waitingKickOut) {
        participants.add(participant);
        if (participantsFragment != null) {
            participantsFragment.addParticipant(participant);
        }
        if (chatFragment != null) {
            chatFragment.addParticipant(participant);
        }
        if (isHost && !waitingKickOut) {
            if (popupMessageView == null) {
                popupMessageView = new PopupMessageView(this)
                        .attachTo(headerLayout, 50, 50, -1, (int) (DensityUtils.getScreenHeight(this) * 0.7));
            }
            String text;
            PopupMessageType type;
            if (participant.isWaiting()) {
                type = PopupMessageType.WAITING_ROOM;
                text = String.format("%s进入会议等候室", participant.getUserName());
            } else {
                type = PopupMessageType.JOINED_ROOM;
                text = String.format("%s加入了会议", participant.getUserName());
            }
            popupMessageView.addMessage(new PopupMessage(type, text));
        }
    }

    /**
     * Both fragments learn the new waiting state. When this device is the one removed,
     * leavingToWaitingRoom keeps the conference alive in onDestroy, and the current intent with
     * all its extras is retargeted to WaitingRoomActivity with "come_from_room" set before this
     * screen finishes.
     */
    @Override
    public void onParticipantStateChanged(ParticipantInfo participantInfo, boolean kickOut) {
        if (participantsFragment != null) {
            participantsFragment.updateWaiting(participantInfo.getId(), kickOut);
        }
        if (chatFragment != null) {
            chatFragment.onParticipantWaitingChanged(participantInfo, kickOut);
        }
        if (kickOut) {
            if (participantInfo.isSelf()) {
                leavingToWaitingRoom = true;
                Intent intent = getIntent();
                intent.setClass(this, WaitingRoomActivity.class);
                intent.putExtra("come_from_room", true);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Forwards the participant id to the panel's updateSpeaker.
     */
    @Override
    public void onParticipantMuted(ParticipantInfo participant) {
        if (participantsFragment != null) {
            participantsFragment.updateSpeaker(participant.getId());
        }
    }

    /**
     * Pushes the participant's current user name to both fragments; for this device the chat's own
     * user name is updated too.
     */
    @Override
    public void onParticipantUnmuted(ParticipantInfo participant) {
        if (participantsFragment != null) {
            participantsFragment.updateName(participant.getId(), participant.getUserName());
        }
        if (chatFragment != null) {
            chatFragment.updateParticipantName(participant.getId(), participant.getUserName());
            if (participant.isSelf()) {
                chatFragment.setUserName(participant.getUserName());
            }
        }
    }

    /**
     * isHost becomes true only when the given participant is this device, so a call for anyone
     * else clears it. The panel gets that participant's terminal name, and settings and chat
     * switch their host-only controls to match.
     */
    @Override
    public void onParticipantTracksChanged(ParticipantInfo participant) {
        isHost = participant.isSelf();
        if (participantsFragment != null) {
            participantsFragment.updateHost(participant.getTerminalName());
        }
        if (settingsFragment != null) {
            settingsFragment.setOperationVisible(isHost);
        }
        if (chatFragment != null) {
            chatFragment.setHostMode(isHost);
        }
    }

    /**
     * Hangs up on the ECM side, unsubscribes from conference updates when ConfInfo is valid, opens
     * the feedback screen when ConfInfo exists, then finishes.
     */
    @Override
    public void onNotification(int i, String s) {
        EcmClient.getInstance().hangupConference();
        if (!UserUtils.isInvalid(conference.getConfInfo())) {
            EcmClient.getInstance().unsubscribe(conference.getConfInfo().getId());
        }
        if (conference.getConfInfo() != null) {
            openFeedback(conference.getConfInfo());
        }
        finish();
    }

    /**
     * Shows the server's text and ends the screen, on the UI thread.
     */
    @Override
    public void onServerEvent(int i, String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(SFUMeetingActivity.this, s);
                finish();
            }
        });
    }

    /**
     * A tap on the video hides any keyboard and toggles header and footer.
     */
    @Override
    public void onVideoLayoutClick(View v) {
        KeyboardUtil.hideKeyboard(SFUMeetingActivity.this);
        setFullScreen(controlsVisible);
        if (chatFragment != null) {
            chatFragment.hideKeyboard();
        }
    }

    /**
     * Only messages for the current conference are handled. conf.sendtxt uses its own position and
     * seconds converted to milliseconds (0 shows nothing, negative stays). record.error goes only
     * to the creator or host, centred, with non-positive durations replaced by 3000 ms; e.g.
     * duration 4 gives 4000 ms.
     */
    @Override
    public void onConferenceInfo(ConfMessage message) {
        super.onConferenceInfo(message);
        if (conference != null && conference.getConfInfo() != null &&
                TextUtils.equals(conference.getConfInfo().getId(), message.getConfId())) {
            if ("conf.sendtxt".equalsIgnoreCase(message.getMsgKey())) {
                replaceShareToast(message.getMessage(), message.getPosition(), message.getDurationInSeconds() * 1000L,
                        message.getMsgKey());
            } else if ("record.error".equalsIgnoreCase(message.getMsgKey())
                    && (UserUtils.isCreator(conference.getConfInfo()) || isHost)) {
                replaceShareToast(message.getMessage(), "",
                        message.getDurationInSeconds() <= 0 ? 3000L
                                : message.getDurationInSeconds() * 1000L, message.getMsgKey());
            }
        }
    }

    /**
     * Conference-info pushes refresh the shown number and pin on the UI thread and are passed to
     * the settings panel if it exists.
     */
    @Override
    public void onSubscribed(SubscribeMessage message) {
        super.onSubscribed(message);
        if ("conf".equals(message.getType()) && message.getInfo() instanceof ConfInfo) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ConfInfo confInfo = (ConfInfo) message.getInfo();
                    meetingIdText.setText(confInfo.getConfNum());
                    passwordText.setText(TextUtils.isEmpty(confInfo.getPin())
                            ? getString(R.string.no_password) : confInfo.getPin());
                    if (settingsFragment != null) {
                        settingsFragment.updateConfInfo(confInfo);
                    }
                }
            });
        }
    }

    /**
     * "pause" shows a centred toast that stays until replaced; "recovery" uses duration 0, so
     * replaceShareToast removes the pause toast and shows nothing new.
     */
    @Override
    public void onCustomMessage(String label, String message) {
        if ("pause".equalsIgnoreCase(label)) {
            replaceShareToast(message, "middle", -1, "shareStream.pause");
        } else if ("recovery".equalsIgnoreCase(label)) {
            replaceShareToast(message, "middle", 0, "shareStream.recovery");
        }
    }

    public void muteParticipant(String participantId, ResultCallback<Void> resultCallback) {
        conference.removeParticipant(participantId, resultCallback);
    }

    /**
     * Passes the message on after the base handling.
     */
    @Override
    public void onLiveMessage(LiveMessage liveMessage) {
        super.onLiveMessage(liveMessage);
        handleLiveMessage(liveMessage);
    }

    @Override
    public void onOperatorChanged(LiveOperator liveOperator) {
        super.onOperatorChanged(liveOperator);
        // Only CANCEL_IMAGE is handled; other operations are ignored.
        switch (liveOperator.getOperate()) {
            case CANCEL_IMAGE:
                List<String> uri = new ArrayList<>();
                // Non-array data leaves the URI list empty, so nothing is recalled.
                if (liveOperator.getData() instanceof JSONArray) {
                    JSONArray cancelUri = (JSONArray) liveOperator.getData();
                    for (int j = 0; j < cancelUri.length(); j++) {
                        uri.add(cancelUri.opt(j).toString());
                    }
                }
                // With the chat open, recall is delegated to it; otherwise the buffered messages
                // are edited in place before the chat ever sees them.
                if (chatFragment != null) {
                    chatFragment.onRecallImages(uri);
                } else {
                    for (LiveMessage liveMessage : messageHistory) {
                        if (liveMessage.getMessageType() == LiveMessage.MessageType.IMAGE) {
                            LiveMessagePayload liveMessagePayload = (LiveMessagePayload) liveMessage.getMsg();
                            // The first buffered image whose URI or thumbnail is in the list gets
                            // both replaced by the recalled-image drawable, plus its local URI
                            // when it was sent by this device; the loop then stops, so one
                            // buffered image changes per operation.
                            if (uri.contains(liveMessagePayload.getUri()) || uri.contains(liveMessagePayload.getThumbnail())) {
                                String cancelImage = ImageUtil.getDrawableUri(R.drawable.cancel_image);
                                if (liveMessage.isSend()) {
                                    LocalLiveMessagePayload sentMessage = (LocalLiveMessagePayload) liveMessage.getMsg();
                                    sentMessage.setLocalUri(cancelImage);
                                }
                                liveMessagePayload.setThumbnail(cancelImage);
                                liveMessagePayload.setUri(cancelImage);
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Passes the recording flag to the chat's setTalkEnabled.
     */
    @Override
    public void onRecordingChanged(boolean recording) {
        if (chatFragment != null) {
            chatFragment.setTalkEnabled(recording);
        }
    }

    /**
     * History and the participant list (excluding this device and the "monitor" and "sip" roles)
     * are attached only when the fragment is first created; every call refreshes the conference
     * id, own name and id, chat limits and host flag. Touching a message toggles the controls.
     */
    public void showChatFragment() {
        Bundle arguments = new Bundle();
        if (chatFragment == null) {
            chatFragment = new ChatFragment();
            chatFragment.setTouchListener(new ChatFragment.MessageTouchListener() {
                @Override
                public void onMessageTouch(View v, MotionEvent event) {
                    setFullScreen(controlsVisible);
                }
            });
            arguments.putParcelable("conference_messages", messageHistory);
            ArrayList<ParticipantInfo> participants = new ArrayList<>();
            for (ParticipantInfo participant : conference.getParticipants()) {
                if (!participant.isSelf() && !"monitor".equals(participant.getRole())
                        && !"sip".equals(participant.getRole())) {
                    participants.add(participant);
                }
            }
            arguments.putParcelableArrayList("conference_participants", participants);
        }
        arguments.putString("ulink_confid", conference.getConfInfo().getId());
        arguments.putString("ulink_name", conference.getSelfParticipant().getUserName());
        arguments.putString("participant_id", conference.getSelfParticipant().getId());
        arguments.putBoolean("conference_talk_enable", conference.getConfInfo().isConfTalkEnable());
        arguments.putInt("conference_talk_length", conference.getConfInfo().getConfTalkLength());
        arguments.putBoolean("is_host", isHost);
        chatFragment.setArguments(arguments);
        switchFragment(chatFragment, R.id.fl_chat_container);
    }

    /**
     * Messages arriving before ConfInfo exists, or for another live id, are dropped; accepted ones
     * go to the chat if open, else into the buffer.
     */
    public void handleLiveMessage(LiveMessage message) {
        if (conference.getConfInfo() == null) {
            return;
        }
        if (TextUtils.equals(conference.getConfInfo().getId(), message.getLiveId())) {
            if (chatFragment != null) {
                chatFragment.addMessage(message);
            } else {
                messageHistory.add(message);
            }
        }
    }

    /**
     * Sends {"event":"allMute"|"allUnMute","data":""} as a conference text message.
     */
    public void sendAllMute(boolean isAllMute, String confId, ResultCallback<Void> resultCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (isAllMute) {
                jsonObject.put("event", "allMute");
            } else {
                jsonObject.put("event", "allUnMute");
            }
            jsonObject.put("data", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        conference.sendTextMessage(confId, jsonObject.toString(), resultCallback);
    }

    /**
     * The feedback screen gets the conference id, type 1, the media defaults, and the password
     * taken from the "ulink_meeting_passowrd_unencrypt" extra under the "ulink_meeting_passowrd"
     * key.
     */
    private void openFeedback(ConfInfo confInfo) {
        Intent intent = getIntent();
        Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
        feedbackIntent.putExtra("ID", confInfo.getId());
        feedbackIntent.putExtra("FeedbackType", 1);
        feedbackIntent.putExtra("sp_audio_default",
                intent.getBooleanExtra("sp_audio_default", false));
        feedbackIntent.putExtra("sp_video_default",
                intent.getBooleanExtra("sp_video_default", false));
        feedbackIntent.putExtra("ulink_meeting_passowrd",
                intent.getStringExtra("ulink_meeting_passowrd_unencrypt"));
        feedbackIntent.putExtra("ConfInfo", confInfo);
        startActivity(feedbackIntent);
    }

    /**
     * POSTs {"hostUuid": ...} to the setHost control endpoint with the VMS token. A non-zero
     * result code shows the server message; success shows nothing, and the host change surfaces
     * through listener callbacks. A spinner tagged "setHost" brackets the request.
     */
    private void setHostUser(String confId, String hostUuid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hostUuid", hostUuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.getInstance().url(Config.getVmsUrl() + "/admin/api/v2/control/" + confId + "/setHost")
                .addHeader("Authorization", Config.getVmsToken())
                .tag("setHost")
                .json(true)
                .body(jsonObject)
                .resultType(Result.class).parser(new ResultParser<>()).build()
                .enqueue(new HttpCallback<Result>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ToastUtils.showToast(SFUMeetingActivity.this, errorMsg);
                    }

                    @Override
                    public void onResponse(Result body) {
                        if (body.getCode() != 0) {
                            ToastUtils.showToast(SFUMeetingActivity.this, body.getMessage());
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
                        LoadingProgressDialog.showLoading(SFUMeetingActivity.this,
                                getString(R.string.loading), "setHost");
                    }
                });
    }

    /**
     * POSTs {"confTalkEnable": flag} to the conference config endpoint with the VMS token. The
     * response body is ignored; only transport errors are shown. A spinner tagged "enableConfTalk"
     * brackets the request.
     */
    private void setConfTalkEnabled(String confId, boolean talkEnabled) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("confTalkEnable", talkEnabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.getInstance().url(Config.getVmsUrl() + "/admin/api/v2/control/setConferenceConfigTemplate/" + confId)
                .addHeader("Authorization", Config.getVmsToken())
                .tag("enableConfTalk")
                .json(true)
                .body(jsonObject)
                .resultType(Result.class).parser(new ResultParser<>()).build()
                .enqueue(new HttpCallback<Result<Void>>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ToastUtils.showToast(SFUMeetingActivity.this, errorMsg);
                    }

                    @Override
                    public void onResponse(Result<Void> body) {
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(SFUMeetingActivity.this,
                                getString(R.string.loading), "enableConfTalk");
                    }
                });
    }
}
