/*
 * Runs the waiting room, where a participant waits until the host admits them into a conference.
 * On entry it either reuses the current conference controller and marks itself as waiting again,
 * when it returns from the in-call screen, or it creates a new controller and joins. Before a new
 * join it asks for a display name if none was passed and checks that name over HTTP. As the
 * controller's ParticipantListener it reacts to events about the self participant: once admitted,
 * it clears its waiting flag, detaches, and forwards its own Intent to the SFU or regular
 * conference screen. Chat messages for this conference go to the chat fragment or wait in a
 * 200-entry buffer until the fragment exists. Confirming leave asks the controller to leave and
 * closes the screen three seconds later from a single background thread.
 */
package com.alvoria.phone.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.model.JoinInfo;
import api.model.ParticipantInfo;
import api.model.Result;

import butterknife.BindView;
import butterknife.OnClick;

import cm.model.UlinkError;

import com.alvoria.phone.fragment.ChatFragment;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.ErrorMsg;
import com.alvoria.phone.utils.DateUtils;
import com.alvoria.phone.utils.FixSizeLinkedList;
import com.alvoria.phone.utils.KeyboardUtil;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserUtils;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.mideto.cmview.view.NormalDialog;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.base.log.LogUtils;
import com.mideto.base.util.Base64Util;
import com.mideto.base.util.CryptoConfig;
import com.mideto.ulink.cicem.R;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;

import app.conference.ConferenceController;
import app.conference.ConferenceFactory;

import app.listener.ParticipantListener;

import app.callback.ResultCallback;

import ecm.EcmClient;
import ecm.model.CallMessage;
import ecm.model.ConfInfo;
import ecm.model.LiveMessage;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import owt.base.MediaConstraints;
import owt.base.q;
import owt.base.z;
import owt.conference.i1;

/**
 * 等候室
 */
public class WaitingRoomActivity extends BaseActivity implements ParticipantListener {
    /**
     * Class name used as the log tag, for example by the warning in joinConference.
     */
    private static final String TAG = WaitingRoomActivity.class.getSimpleName();
    /**
     * One worker thread; it runs only the delayed waitAndFinish task queued by scheduleFinish, and
     * onDestroy shuts it down.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @BindView(R.id.ll_chat)
    LinearLayout llChat;
    @BindView(R.id.ll_change_name)
    LinearLayout llChangeName;
    @BindView(R.id.ll_stats)
    LinearLayout llStats;
    @BindView(R.id.tv_conference_title)
    TextView tvConferenceTitle;
    @BindView(R.id.tv_conference_start_time)
    TextView tvConferenceStartTime;
    @BindView(R.id.tv_conference_status)
    TextView tvConferenceStatus;
    @BindView(R.id.header)
    View llConferenceHeader;
    @BindView(R.id.footer)
    View llConferenceFooter;
    private ConferenceController conference;//会议对象
    private ConfInfo confInfo;//会议信息
    /**
     * Both dialogs are built the first time they are needed, reused after that, and dismissed in
     * onDestroy.
     */
    private NormalDialog renameDialog, leaveDialog;
    /**
     * Name field inside the rename dialog; showRenameDialog refills it with the current name each
     * time the dialog opens.
     */
    private EditText renameNameET;
    /**
     * Stays null until the first openChatFragment call; until then handleChatMessage stores
     * incoming chat in pendingMessages.
     */
    private ChatFragment chatFragment;
    /**
     * Parcelable read from the "message" extra; it supplies confInfo and the emcu user, password
     * and domain used for joining.
     */
    private CallMessage callMessage;
    /**
     * Chat received before the fragment exists; it is handed to the fragment as an argument when
     * the fragment is first created.
     */
    private FixSizeLinkedList<LiveMessage> pendingMessages;
    /**
     * True once the user confirms leaving, so onNotification skips the "removed by host" toast;
     * onDisconnected resets it.
     */
    private boolean userLeft;
    /**
     * Set by the worker thread when the delayed finish begins, so that later calls to
     * scheduleFinish do not queue it again.
     */
    private boolean exitScheduled;

    @Override
    public int getLayoutId() {
        return R.layout.activity_waiting_room;
    }

    /**
     * 检测昵称是否可用
     *
     * @param nickName 姓名
     * @param callback 检测结果回调
     */
    private void checkNickName(final String nickName, final q<Result<String>> callback) {
        // Sends {"nickName": name} to the VMS /admin/noauth/checkNickName endpoint and parses the
        // reply as Result<String>. A loading dialog tagged "checkNickName" is shown in onStart and
        // stopped in onFinish.
        JSONObject jsObj = new JSONObject();
        try {
            // If building the JSON fails, the error is only printed and the request still goes
            // out.
            jsObj.put("nickName", nickName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.getInstance().url(Config.getVmsUrl() + "/admin/noauth/checkNickName").tag("checkNickName")
                .json(jsObj).option(true).parser(new ResultParser<>())
                .type(new TypeToken<Result<String>>() {
                }.getType()).build().enqueue(new HttpCallback<Result<String>>() {
            @Override
            public void onError(int errCode, String errorMsg) {
                // On HTTP failure the code and message are handed to callback.a instead of
                // onSuccess; both callers show the result as a toast.
                callback.a(new z(errCode, errorMsg));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadingProgressDialog.showLoading(WaitingRoomActivity.this, getString(R.string.loading), "checkNickName");
            }

            @Override
            public void onSuccess(Result<String> nickName) {
                // A successful HTTP response does not by itself mean the name is free; callers
                // treat the name as available only when getCode() is 0.
                callback.onSuccess(nickName);
            }
        });
    }

    /**
     * Queues waitAndFinish on the worker thread unless a delayed finish has already begun, so the
     * screen closes three seconds after the user confirms leaving.
     */
    private void scheduleFinish() {
        if (!exitScheduled) {
            executor.execute(() -> waitAndFinish());
        }
    }

    /**
     * Returns the emcu domain passed into JoinInfo, or an empty string when the message or its
     * emcu part is missing.
     */
    private String getEmcuDomain(CallMessage callMessage) {
        if (callMessage != null && callMessage.getEmcu() != null) {
            return callMessage.getEmcu().getDomain();
        }
        return "";
    }

    /**
     * Builds Base64("userId:decryptedPassword") as the join auth token, or an empty string when
     * there is no emcu part. For example, user "u1" with a password that decrypts to "pw" gives
     * Base64 of "u1:pw", which is "dTE6cHc=".
     */
    private String buildAuthToken(CallMessage callMessage) {
        if (callMessage != null && callMessage.getEmcu() != null) {
            return Base64Util.encode((callMessage.getEmcu().getUserId()
                    + ":" + CryptoConfig.decrypt(callMessage.getEmcu().getPassword())).getBytes());
        }
        return "";
    }

    @Override
    public void initData() {
        // Keeps up to 200 early chat messages for the chat fragment.
        pendingMessages = new FixSizeLinkedList<>(200);
        // The "message" extra is required: its conference info is read on the next line with no
        // null check, and initView's showConferenceInfo reads confInfo.
        callMessage = getIntent().getParcelableExtra("message");
        confInfo = callMessage.getConfInfo();
        if (getIntent().getBooleanExtra("come_from_room", false)) {
            // Back from in-call screen. Reuse the existing conference controller.
            conference = ConferenceFactory.getCurrent();
            conference.setListener(this);
            // The reused controller is still in the conference, so the self participant is flagged
            // as waiting again. A failure only shows a toast and the screen stays open.
            conference.setParticipantWaiting(conference.getSelfParticipant().getId(), true, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void result) {

                }

                @Override
                public void onFailure(UlinkError error) {
                    ToastUtils.showToast(WaitingRoomActivity.this, error.errorMessage);
                }
            });
        } else {
            String userName = getIntent().getStringExtra("ulink_name");
            // When no name was passed, the join happens only after the name dialog's nickname
            // check succeeds (see onNameConfirmed).
            if (TextUtils.isEmpty(userName)) {
                showNameDialog();
            } else {
                joinConference(userName);
            }
        }
    }

    /**
     * Fills the header with the description and the start time formatted as "yyyy-MM-dd HH:mm";
     * the status text is fixed as "in progress".
     */
    private void showConferenceInfo(ConfInfo confInfo) {
        tvConferenceTitle.setText(confInfo.getDescription());
        tvConferenceStartTime.setText(DateUtils.formatDate(confInfo.getStartTime(), "yyyy-MM-dd HH:mm"));
        tvConferenceStatus.setText("进行中");
    }

    /**
     * Gate for the chat and rename actions; both read the self participant and conference info
     * from the controller, so they need a joined controller.
     */
    private boolean isConferenceReady() {
        return conference != null && conference.isJoined();
    }

    /**
     * Forwards this activity's own Intent, so extras such as ulink_name, ulink_confid, sfu_mode
     * and extra reach the next screen. The "message" extra is updated with the controller's
     * current conference info.
     */
    private void enterConference() {
        Intent intent = getIntent();
        CallMessage callMessage = getIntent().getParcelableExtra("message");
        if (callMessage != null) {
            callMessage.setConfInfo(conference.getConfInfo());
            intent.putExtra("message", callMessage);
        }

        // Enter an existing conference.
        intent.putExtra("come_from_waiting_room", true);
        // The same sfu_mode flag that chose the controller type in joinConference picks the target
        // activity.
        if (getIntent().getBooleanExtra("sfu_mode", false)) {
            intent.setClass(this, SFUMeetingActivity.class);
        } else {
            intent.setClass(this, ConferenceActivity.class);
        }
        startActivity(intent);
        // Finishing removes the waiting room from the back stack once the conference screen is
        // started.
        finish();
    }

    /**
     * Builds JoinInfo from stored preferences (terminal name, user id, ISP name), Intent extras
     * and the call message's credentials, then joins through a new controller made for SFU or
     * non-SFU mode with the configured ICE servers.
     */
    private void joinConference(String name) {
        String terminalName = MmkvUtils.getString("sp_ecm_terminal_name", "");
        String confId = getIntent().getStringExtra("ulink_confid");
        boolean sfuMode = getIntent().getBooleanExtra("sfu_mode", false);
        Map extra = (Map) getIntent().getSerializableExtra("extra");
        // A missing "extra" map is only logged and is passed into JoinInfo as null.
        if (extra == null) {
            LogUtils.warn(TAG, "extra is NULL");
        }

        conference = ConferenceFactory.create(this, sfuMode, Config.getIceServers());
        // This activity is attached as listener before join is called.
        conference.setListener(this);
        conference.join(new JoinInfo(
                terminalName,
                MmkvUtils.getString("sp_userid", ""),
                name,
                confId,
                "",
                MmkvUtils.getString("isp_name", ""),
                Config.getVmsUrl(),
                true,
                buildAuthToken(callMessage),
                getEmcuDomain(callMessage),
                extra));
    }

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(false).titleBar(llConferenceHeader).keyboardEnable(true).init();
        // Keeps the screen on for as long as this window is visible while waiting.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        showConferenceInfo(confInfo);
    }

    @Override
    public void onParticipantJoined(ParticipantInfo participantInfo) {

    }

    @Override
    public void onParticipantLeft(ParticipantInfo participantInfo) {

    }

    @Override
    public void onParticipantUpdated(ParticipantInfo participantInfo) {

    }

    @Override
    public void onParticipantTrackChanged(ParticipantInfo participantInfo, MediaConstraints.TrackKind trackKind,
                                          boolean available) {

    }

    @Override
    public void onParticipantStateChanged(ParticipantInfo participantInfo, boolean allowed) {
        // Admission is shown by the self participant's state event arriving with allowed false.
        // The waiting flag is then cleared, and the screen moves on only after the server accepts
        // that change.
        if (participantInfo.isSelf() && !allowed) {
            conference.setParticipantWaiting(participantInfo.getId(), false, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    ToastUtils.showToast(WaitingRoomActivity.this,"您已被主持人移入会议");
                    // Detaching before the switch stops further participant events from reaching
                    // this finishing activity.
                    conference.setListener(null);
                    enterConference();
                }

                @Override
                public void onFailure(UlinkError error) {
                    ToastUtils.showToast(WaitingRoomActivity.this,error.errorMessage);
                }
            });
        }
    }

    @Override
    public void onParticipantTracksChanged(ParticipantInfo participantInfo) {
        // A track change on the self participant also leads into the conference through the same
        // clear-waiting step, but without the "moved in by host" toast.
        if (participantInfo.isSelf()) {
            conference.setParticipantWaiting(participantInfo.getId(), false, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    conference.setListener(null);
                    enterConference();
                }

                @Override
                public void onFailure(UlinkError error) {
                    ToastUtils.showToast(WaitingRoomActivity.this,error.errorMessage);
                }
            });
        }
    }

    @Override
    public void onParticipantUnmuted(ParticipantInfo participantInfo) {
        // Uses this event to refresh the sender name shown in the chat fragment, if the fragment
        // has been created.
        if (chatFragment != null) {
            chatFragment.updateParticipantName(participantInfo.getId(), participantInfo.getUserName());
        }
    }

    @Override
    public void onParticipantMuted(ParticipantInfo participantInfo) {

    }

    @Override
    public void onTrackStateChanged(MediaConstraints.TrackKind trackKind, boolean disabled) {

    }

    @Override
    public void onMuteChanged(boolean muted) {

    }

    @Override
    public void onCustomMessage(String senderId, String message) {

    }

    @Override
    public void onStreamAdded(i1 mediaStream) {

    }

    @Override
    public void onStreamRemoved(i1 mediaStream) {

    }

    @Override
    public void onRecordingChanged(boolean recording) {

    }

    @Override
    public void onParticipantRoleChanged(ParticipantInfo participant, boolean allowed) {
    }

    /***
     *会议是外部踢的（客户端）
     */
    @Override
    public void onNotification(int reason, String participantNum) {
        // The same handler runs after the user's own leave; userLeft keeps the "removed by host"
        // toast for the case where the user did not choose to leave.
        if (!userLeft) {
            ToastUtils.showToast(this, "您已被主持人移除会议");
        }

        EcmClient.getInstance().hangupConference();
       // The ECM unsubscribe runs only when conference info is present; the shared controller is
       // then released and the screen closes.
       if (!UserUtils.isEmpty(confInfo)){
            EcmClient.getInstance().unsubscribe(confInfo.getId());
        }
        ConferenceFactory.release();
        finish();
    }

    /**
     * 服务主动回调错误
     */
    @Override
    public void onServerEvent(int errCode, String errMsg) {

        // errMsg is compared, ignoring case, with the English text of four known errors, and the
        // matching localized text is shown. Any other message gets the generic "join failed"
        // prefix followed by the raw text.
        if (ErrorMsg.ERROR_ROOM_FULL.enMsg.equalsIgnoreCase(errMsg)) {
            ToastUtils.showToast(this, ErrorMsg.ERROR_ROOM_FULL.getCurrentLangMsg(this));
        } else if (ErrorMsg.ERROR_ROOM_LOCKED.enMsg.equalsIgnoreCase(errMsg)) {
            ToastUtils.showToast(this, ErrorMsg.ERROR_ROOM_LOCKED.getCurrentLangMsg(this));
        } else if (ErrorMsg.ERROR_EMCU_FULL_LOAD.enMsg.equalsIgnoreCase(errMsg)) {
            ToastUtils.showToast(this, ErrorMsg.ERROR_EMCU_FULL_LOAD.getCurrentLangMsg(this));
        } else if (ErrorMsg.ERROR_EMCU_PREF_DISMATCH.enMsg.equalsIgnoreCase(errMsg)) {
            ToastUtils.showToast(this, ErrorMsg.ERROR_EMCU_PREF_DISMATCH.getCurrentLangMsg(this));
        } else {
            ToastUtils.showToast(WaitingRoomActivity.this, getString(R.string.join_failed_reason) + errMsg);
        }

        // Every server error ends the waiting room, whichever toast was shown.
        finish();

    }

    @Override
    public void onDisconnected() {
        // After a disconnect the leave state is reset, the ECM conference is joined again and the
        // subscription is renewed when conference info exists.
        userLeft = false;
        EcmClient.getInstance().joinConference();
        if (!UserUtils.isEmpty(confInfo)){
            EcmClient.getInstance().subscribe(confInfo.getId());
        }
        // The views are changed through runOnUiThread because view changes must run on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                llChat.setClickable(true);
                llChangeName.setClickable(true);
                llStats.setClickable(true);
            }
        });

    }

    @Override
    public void onLiveMessage(final LiveMessage liveMessage) {
        super.onLiveMessage(liveMessage);
        handleChatMessage(liveMessage);
    }

    /**
     * Drops the message when there is no controller or conference info, or when the recipient is
     * empty. It keeps only messages whose liveId equals the current conference id, and either
     * delivers them or buffers them.
     */
    public void handleChatMessage(final LiveMessage liveMessage) {
        if (conference == null || conference.getConfInfo() == null) {
            return;
        }
        if (TextUtils.isEmpty(liveMessage.getTo())) {
            return;
        }

        if (TextUtils.equals(conference.getConfInfo().getId(),liveMessage.getLiveId())) {
            if (chatFragment != null) {
                chatFragment.addMessage(liveMessage);
            } else {
                pendingMessages.add(liveMessage);
            }
        }
    }

    /**
     * The first call creates the fragment and passes it the buffered messages and the host
     * participants other than self, excluding the roles "monitor" and "sip". Later calls reuse the
     * fragment and only refresh the conference and self arguments.
     */
    public void openChatFragment() {
        Bundle bundle = new Bundle();
        if (chatFragment == null) {
            chatFragment = new ChatFragment();
            // The buffer is passed only here; messages that arrive after this go straight to the
            // fragment through handleChatMessage.
            bundle.putParcelable("conference_messages", pendingMessages);

            ArrayList<ParticipantInfo> participants = new ArrayList<>();
            for (ParticipantInfo participant : conference.getParticipants()) {
                if (participant.getHost() && !participant.isSelf()
                        && !"monitor".equals(participant.getRole()) && !"sip".equals(participant.getRole()))
                    participants.add(participant);
            }
            bundle.putParcelableArrayList("conference_participants", participants);
        }
        bundle.putString("ulink_confid", conference.getConfInfo().getId());
        bundle.putString("ulink_name", conference.getSelfParticipant().getUserName());
        bundle.putString("participant_id", conference.getSelfParticipant().getId());
        bundle.putBoolean("conference_talk_enable", conference.getConfInfo().isConfTalkEnable());
        bundle.putInt("conference_talk_length", conference.getConfInfo().getConfTalkLength());
        // A participant in the waiting room opens chat as a non-host.
        bundle.putBoolean("is_host", false);
        bundle.putBoolean("come_from_waiting_room", true);

        chatFragment.setArguments(bundle);
        switchFragment(chatFragment, R.id.fl_chat_container);
    }

    @OnClick(R.id.tv_leave)
    public void leave() {
        showLeaveDialog();
    }

    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed so they are not left attached to a destroyed window. shutdown
        // stops new tasks but lets a waitAndFinish that has already started run to its end.
        super.onDestroy();
        if (leaveDialog != null) {
            leaveDialog.dismiss();
        }
        if (renameDialog != null) {
            renameDialog.dismiss();
        }
        executor.shutdown();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and opens the leave confirmation instead of closing the screen
        // directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showLeaveDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.ll_change_name)
    public void openChangeName() {
        if (isConferenceReady()) {
            showRenameDialog();
        } else {
            ToastUtils.showToast(this, "连接中，请稍后");
        }
    }

    @OnClick(R.id.ll_chat)
    public void openChat() {
        if (isConferenceReady()) {
            openChatFragment();
        } else {
            ToastUtils.showToast(this, "连接中，请稍后");
        }
    }

    private void onNameConfirmed(EditText displayNameText, View view, Dialog dialog) {
        EditText nameET = displayNameText;
        // The name is taken as typed, even when empty, and the server check decides whether it is
        // accepted.
        String name = nameET.getText().toString();

        checkNickName(name, new q<Result<String>>() {
            @Override
            public void a(z errorInfo) {
                ToastUtils.showToast(WaitingRoomActivity.this, errorInfo.b);
            }

            @Override
            public void onSuccess(Result<String> t) {
                if (t.getCode() == 0) {
                    dialog.dismiss();
                    KeyboardUtil.hideKeyboard(WaitingRoomActivity.this);
                    // The accepted name is written back into the Intent, so enterConference later
                    // forwards it to the conference screen.
                    getIntent().putExtra("ulink_name", name);
                    joinConference(name);
                } else {
                    ToastUtils.showToast(WaitingRoomActivity.this, t.getMessage());
                }
            }
        });
    }

    private void onNameCancelled(View view, Dialog dialog) {
        // Without a name there is nothing to join with, so cancelling the name dialog closes the
        // waiting room.
        dialog.dismiss();
        finish();
    }

    private void onRenameConfirmed(View view, Dialog dialog) {
        // The field is read when the check is sent and read again in onSuccess after the dialog is
        // dismissed, so the same typed text is used for the rename.
        EditText nameET = view.findViewById(R.id.et_name);
        checkNickName(nameET.getText().toString(), new q<Result<String>>() {
            @Override
            public void a(z errorInfo) {
                ToastUtils.showToast(WaitingRoomActivity.this, errorInfo.b);
            }

            @Override
            public void onSuccess(Result<String> t) {
                if (t.getCode() == 0) {
                    // 姓名可用，执行修改操作
                    dialog.dismiss();
                    // This loading dialog stays up until one of renameParticipant's callbacks
                    // stops it.
                    LoadingProgressDialog.showLoading(WaitingRoomActivity.this, getString(R.string.loading), "changeName");
                    ParticipantInfo participantInfoSelf = conference.getSelfParticipant();
                    renameParticipant(participantInfoSelf.getId(), nameET.getText().toString());
                } else {
                    ToastUtils.showToast(WaitingRoomActivity.this, t.getMessage());
                }
            }
        });
    }

    private void onRenameDismissed(DialogInterface dialogInterface) {
        KeyboardUtil.hideKeyboard(WaitingRoomActivity.this);
    }

    private void showNameDialog() {
        // The stored hint serves as the field hint and as the dialog title; when it is empty, the
        // generic prompt string is used as the title.
        String displayName = MmkvUtils.getString("username_input_hints", "");
        View displayNameView = LayoutInflater.from(this).inflate(R.layout.dialog_displayname, null);
        EditText displayNameText = (EditText) displayNameView.findViewById(R.id.et_displayname);
        displayNameText.setHint(displayName);
        NormalDialog nameDialog = new NormalDialog(this)
                .setTitle(displayName.isEmpty() ? getString(R.string.prompt) : displayName)
                .setContent(displayNameView)
                .setDialogCancelable(false)
                .setYesOnclickListener(getString(R.string.dialog_confirm), (view, dialog) -> {
                    onNameConfirmed(displayNameText, view, dialog);
                })
                .setNoOnclickListener(getString(R.string.dialog_cancel), (view, dialog) -> {
                    onNameCancelled(view, dialog);
                });
        nameDialog.show();
    }

    private void showLeaveDialog() {
        // The leave dialog and its listeners are built once and reused on every back press or
        // leave click.
        if (leaveDialog == null) {
            leaveDialog = new NormalDialog(this)
                    .setTitle("提示")
                    .setContent("退出等候室？")
                    .setYesOnclickListener("确认", new NormalDialog.OnYesClickListener() {
                        @Override
                        public void onClick(View v, Dialog dialog) {
                            dialog.dismiss();
                            // userLeft is set before leave is called, so onNotification does not
                            // show the "removed by host" toast when this user leaves.
                            userLeft = true;
                            scheduleFinish();
                            // conference is still null if leave is confirmed before a join or
                            // reuse has set it.
                            if (conference != null) {
                                conference.leave();
                            }
                        }
                    })
                    .setNoOnclickListener("取消", new NormalDialog.OnNoClickListener() {
                        @Override
                        public void onClick(View v, Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
        }
        // Avoids calling show again while the dialog is already open.
        if (!leaveDialog.isShowing()) {
            leaveDialog.show();
        }
    }

    private void showRenameDialog() {
        if (renameDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_rename, null);
            renameNameET = view.findViewById(R.id.et_name);
            renameDialog = new NormalDialog(this)
                    .setTitle(getString(R.string.rename_participant))
                    .setContent(view)
                    .setYesOnclickListener(getString(R.string.dialog_confirm), (view1, dialog) -> {
                        onRenameConfirmed(view1, dialog);
                    })
                    .setNoOnclickListener(getString(R.string.dialog_cancel), (view1, dialog) -> {
                        dialog.dismiss();
                    })
                    .setOnDialogDismissListener(dialogInterface -> {
                        onRenameDismissed(dialogInterface);
                    });
        }
        // The field is refilled every time, so a rejected or cancelled edit does not carry over to
        // the next opening.
        renameNameET.setText(conference.getSelfParticipant().getUserName());
        renameDialog.show();
    }

    public void renameParticipant(String addedPId, String userName) {
        // Both outcomes switch to the UI thread to stop the "changeName" loading dialog and show a
        // toast for success or failure.
        conference.changeName(addedPId, userName, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                WaitingRoomActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingProgressDialog.stopLoading();
                        ToastUtils.showToast(WaitingRoomActivity.this, "修改成功");
                    }
                });
            }

            @Override
            public void onFailure(UlinkError error) {
                WaitingRoomActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingProgressDialog.stopLoading();
                        ToastUtils.showToast(WaitingRoomActivity.this, "修改失败");
                    }
                });
            }
        });
    }

    /**
     * Runs on the worker thread: it sets the flag first, sleeps 3000 ms without blocking the UI,
     * then posts finish back to the UI thread.
     */
    private void waitAndFinish() {
        exitScheduled = true;
        SystemClock.sleep(3000);
        runOnUiThread(this::finish);
    }
}
