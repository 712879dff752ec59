/*
 * Runs the conference screen. initData reads call and conference parameters from the launching
 * Intent; initView wires the header, footer and calling views, then asks for a display name or
 * goes straight to the permission check that starts VideoFragment. When renderers arrive in
 * bindRenderers, the SipConferenceConnection singleton is configured and the room joined;
 * onSuccess of the join starts the timer, enables the footer and publishes media. Footer taps
 * toggle mic and camera, or open a DTMF pad or a bottom sheet leading to stats, settings, preview
 * and screen sharing. micMuted, camMuted, onlookerMode and shareStream are state shared by these
 * paths.
 */
package com.alvoria.phone.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;

import api.model.Result;

import app.CallManager;
import app.bridge.SipConferenceConnection;
import app.callback.ResultCallback;

import cm.model.UlinkError;

import com.mideto.cmview.view.DtmfFragment;
import com.alvoria.phone.fragment.SettingsFragment;
import com.alvoria.phone.fragment.StatsFragment;
import com.alvoria.phone.fragment.VideoFragment;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.ErrorMsg;
import com.alvoria.phone.model.MeetingBackgroundModel;
import com.mideto.cmview.core.VideoChatType;
import com.alvoria.phone.service.ScreenSharingOverlayService;
import com.alvoria.phone.utils.ActivityTracker;
import app.util2.AudioRouteUtil;
import com.alvoria.phone.utils.DensityUtils;
import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.NumberUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserUtils;
import com.alvoria.phone.view.BottomDialog;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.mideto.cmview.view.NormalDialog;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.base.json.JsonUtils;
import com.mideto.ulink.cicem.R;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import ecm.model.CallMessage;
import ecm.model.ConfInfo;
import ecm.model.SubscribeMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SurfaceViewRenderer;

import owt.base.q;
import owt.base.z;
import owt.conference.a1;
import owt.conference.e1;
import owt.conference.i1;

import app.conference.VideoSourceProvider;
import app.listener.ConferenceUiListener;

/**
 * 会议界面
 */
public class SipConferenceActivity extends BaseActivity
        implements View.OnClickListener, VideoFragment.VideoFragmentListener, ConferenceUiListener {
    private static final String TAG = "SipConferenceActivity";
    /* UI变量 */
    private TextView leaveView;
    private TextView meetingIdView;
    private TextView meetingPasswordView;
    /**
     * Created in code rather than taken from the layout. start() runs once the join succeeds, and
     * its base is handed to each MeetingBackgroundModel posted here.
     */
    private Chronometer chronometer;
    /* 本地音视频状态 */
    private boolean micMuted;
    /**
     * True when the camera is treated as off. initData seeds it from sp_video_default, where an
     * absent extra means on; applyMediaUi rewrites it unless uiOnly is set; and publishStreams
     * publishes video while it is false. micMuted follows the same rules for audio.
     */
    private boolean camMuted;
    /**
     * Set by applyMediaUi for the ll_onlooker item; publishStreams reads it when choosing the
     * selected state of the camera and mic icons.
     */
    private boolean onlookerMode;
    // UI状态
    private boolean inForeground;
    /**
     * Listens for the LeaveConf action. It is created by registerLeaveReceiver from initData and
     * unregistered in onDestroy.
     */
    private LeaveConfReceiver leaveConfReceiver;
    // Fragment
    private VideoFragment videoFragment;
    /**
     * Created on the first use of the numpad, then shown or dismissed as a toggle by showDtmfPad.
     */
    private DtmfFragment dtmfFragment;
    private SettingsFragment settingsFragment;
    private StatsFragment statsFragment;
    /* 参数变量 */
    private Intent screenCaptureIntent;

    /**
     * Non-null while a screen share is running. It is set in startScreenShare's onSuccess and
     * cleared by both outcomes of stopScreenShare. It decides the share item's label, whether that
     * item starts or stops a share, and which background model is posted.
     */
    private e1 shareStream;
    /* 直呼电话相关 */
    // 呼叫消息
    private CallMessage callMessage;
    // 是否为呼出
    private boolean outgoing;
    // 呼叫名称
    private String calledName;

    private ImageView camDirectionSwitch;
    private LinearLayout micSwitchLayout;
    private LinearLayout camSwitchLayout;
    private LinearLayout numpadLayout;
    private LinearLayout moreLayout;
    private LinearLayout footerLayout;
    private ConstraintLayout headerLayout;
    private FrameLayout videoContainer;
    /**
     * Whether the header and footer are shown. Taps on the large video toggle it, and it sets the
     * video banner height and the small renderer's vertical offset.
     */
    private boolean headerVisible = true;

    private ConstraintLayout callingLayout;
    private Group audioCancelGroup;
    private TextView audioCallUserHead;
    private TextView audioCallUser;
    private ImageView audioCancelButton;

    private NormalDialog leaveDialog;
    private BottomDialog moreDialog;
    /**
     * Package-private so that NickNameUpdateCallback can dismiss it after a successful rename.
     */
    NormalDialog renameDialog;
    /**
     * Edit field inside renameDialog, refilled from localName each time the dialog opens.
     */
    EditText renameEditText;
    /* 业务数据 */
    String localName, localUri;
    /**
     * Peer URI and gateway taken from the launching Intent and passed unchanged to joinRoom.
     */
    private String remoteUri, gateway;

    /**
     * Starts as the sip_conf_info extra. onSubscribed replaces it whenever a subscription carries
     * a ConfInfo, and NickNameCallback reads its id.
     */
    ConfInfo confInfo;
    /**
     * Identifies the call, both for joinRoom and for every DTMF digit sent.
     */
    private String callId;
    /**
     * Media server URL, handed to the connection in bindRenderers.
     */
    private String emcuUrl;
    /** The large view, which shows the conference. */
    private SurfaceViewRenderer remoteRenderer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sip_conference;
    }

    /**
     * Writes the conference number and PIN into the header. An empty or null PIN shows the
     * no_password string instead.
     */
    private void refreshConfInfoText() {
        meetingIdView.setText(confInfo.getConfNum());
        meetingPasswordView.setText(TextUtils.isEmpty(confInfo.getPin()) ? getString(R.string.no_password) : confInfo.getPin());
    }

    // 拨号键盘弹窗
    private void showDtmfPad() {
        // The fragment and its listener are built once. Each digit goes to sendDtmf with callId;
        // onFailure posts its toast through runOnUiThread, and onSuccess does nothing. Closing the
        // pad clears the selected state that onClick set on the numpad item.
        if (dtmfFragment == null) {
            dtmfFragment = new DtmfFragment();
            dtmfFragment.setListener(new DtmfFragment.DtmfListener() {
                @Override
                public void onDigit(String dtmf) {
                    SipConferenceConnection.getInstance().sendDtmf(dtmf, callId, new ResultCallback<Void>() {
                        private void showError(UlinkError error) {
                            ToastUtils.showToast(SipConferenceActivity.this, error.errorMessage);
                        }

                        @Override
                        public void onFailure(UlinkError error) {
                            runOnUiThread(() -> showError(error));
                        }

                        @Override
                        public void onSuccess(Void result) {
                        }
                    });
                }

                @Override
                public void onDismiss() {
                    if (numpadLayout != null) {
                        numpadLayout.setSelected(false);
                    }
                }
            });
        }

        // Acts as a toggle. A fragment that has no dialog yet is shown, an added fragment whose
        // dialog is hidden is shown again, and a dialog that is showing is dismissed.
        if (dtmfFragment.getDialog() == null || (!dtmfFragment.getDialog().isShowing() && dtmfFragment.isAdded())) {
            dtmfFragment.show(getSupportFragmentManager(), "DtmfFragment");
        } else if (dtmfFragment.getDialog().isShowing()) {
            dtmfFragment.dismiss();
        }
    }

    // 结束会议弹窗
    private void showLeaveDialog() {
        // The first call builds and shows the dialog, using call wording for an IPT call and the
        // leave-room string otherwise. Later calls hide the dialog if it is showing and show it if
        // not, so the back key and the leave button both toggle it.
        if (leaveDialog == null) {
            leaveDialog = new NormalDialog(this)
                    .setTitle(getString(R.string.prompt))
                    .setContent(isIptCall() ?
                            "是否结束本次通话？" : getString(R.string.prompt_leave_room))
                    .setYesOnclickListener(getString(R.string.dialog_confirm), this::onLeaveConfirmed)
                    .setNoOnclickListener(getString(R.string.dialog_cancel), (v, dialog) -> {
                        dialog.cancel();
                    });

            leaveDialog.show();
        } else {
            if (leaveDialog.isShowing()) {
                leaveDialog.cancel();
            } else {
                leaveDialog.show();
            }
        }
    }


    // 更多弹窗
    private void showMoreDialog() {
        // 底部弹窗
        if (moreDialog == null) {
            // Built once. The chat, hand raising, rename, host takeback, virtual background,
            // resolution and chat-disabling items are hidden, while preview, statistics and
            // settings are shown. Item taps go to onMoreItemClick.
            moreDialog = new BottomDialog(this, R.layout.dialog_more);
            // 隐藏的按钮
            moreDialog.showItem(R.id.tv_open_chat, false);
            moreDialog.showItem(R.id.tv_hands, false);
            moreDialog.showItem(R.id.tv_rename_participant, false);
            moreDialog.showItem(R.id.tv_takeback_host, false);
            moreDialog.showItem(R.id.tv_virtual_background, false);
            moreDialog.showItem(R.id.tv_change_resolution, false);
            moreDialog.showItem(R.id.tv_disable_chat, false);
            moreDialog.showItem(R.id.tv_preview, true);
            moreDialog.showItem(R.id.tv_open_statistics, true);
            moreDialog.showItem(R.id.tv_open_meeting_settings, true);


            moreDialog.setOnItemClickListener((v, text) -> onMoreItemClick(v, text));
        }

        // 本地预览是否显示
        boolean enabled = SipConferenceConnection.getInstance().getLocalRenderer().getVisibility() != View.GONE;
        // Labels are recomputed on each open. The preview item offers hide while the local
        // renderer is not GONE, and the share item offers stop while shareStream is set.
        moreDialog.changeItemText(R.id.tv_preview, enabled ?
                R.string.preview_hide : R.string.preview_display);
        moreDialog.changeItemText(R.id.tv_screen_sharing, getString(shareStream == null ?
                R.string.screen_sharing : R.string.stop_screen_sharing));
        moreDialog.show();
    }

    // 重命名弹窗
    private void showRenameDialog() {
        // The rename dialog is built once and reused. Confirm goes to onRenameConfirmed, cancel
        // dismisses it, and every dismissal hides the keyboard through onRenameDismiss.
        if (renameDialog == null) {
            // 输入框
            View contentView = LayoutInflater.from(this).inflate(R.layout.layout_rename, null);
            renameEditText = contentView.findViewById(R.id.et_name);
            renameDialog = new NormalDialog(this)
                    .setTitle(getString(R.string.rename_participant))
                    .setContent(contentView)
                    .setYesOnclickListener(getString(R.string.dialog_confirm), this::onRenameConfirmed)
                    .setNoOnclickListener(getString(R.string.dialog_cancel), (v1, dialog) -> {
                        dialog.dismiss();
                    })
                    .setOnDialogDismissListener(this::onRenameDismiss);
        }
        renameEditText.setText(localName);
        renameDialog.show();
    }


    /**
     * 显示输入昵称弹窗
     */
    private void showNickNameDialog() {
        // A fresh dialog is built on each call, prefilled with the stored ulink_name value and
        // marked not cancelable. Confirming a non-empty name continues to the permission check;
        // cancelling closes the activity.
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_displayname, null);
        EditText nickNameEditor = contentView.findViewById(R.id.et_displayname);
        nickNameEditor.setText(MmkvUtils.getString("ulink_name", ""));
        NormalDialog renameDialog = new NormalDialog(this)
                .setTitle("显示名")
                .setContent(contentView)
                .setDialogCancelable(false)
                .setYesOnclickListener(getString(R.string.dialog_confirm), (v, dialog) -> {
                    onNickNameConfirmed(nickNameEditor, v, dialog);
                })
                .setNoOnclickListener(getString(R.string.dialog_cancel), (v1, dialog) -> {
                    onNickNameCancel(v1, dialog);
                });
        renameDialog.show();
    }


    /**
     * Each call builds a new VideoFragment and replaces whatever is in fl_video_container. The
     * banner height is 55 dp while the header is visible and 0 otherwise. commitAllowingStateLoss
     * lets the replace go through even after the activity has saved its state, which can happen
     * when this runs from a permission result.
     */
    private void startVideo() {
        videoFragment = new VideoFragment();
        videoFragment.setEglBase(VideoSourceProvider.getInstance());
        // 全屏后会议区域
        videoFragment.setBannerHeight(headerVisible ? DensityUtils.dpToPx(this, 55.0F) : 0.0F);
        videoFragment.setListener(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_video_container, videoFragment)
                .commitAllowingStateLoss();
    }

    // 屏幕共享
    private void startScreenShare() {
        // 悬浮窗
        startService(new Intent(this, ScreenSharingOverlayService.class));
        // The overlay service is started before the connection is asked to share. In both outcomes
        // the share item becomes clickable again and a MeetingBackgroundModel is posted. The a
        // override posts '会议中' with its fourth flag false and toasts errorInfo.b. onSuccess keeps
        // the returned stream in shareStream and posts '共享中' with that flag true.
        SipConferenceConnection.getInstance()
                .startScreenShare(screenCaptureIntent, new q<e1>() {
                    // 失败
                    @Override
                    public void a(z error) {
                        setScreenSharingClickable(true);
                        EventBus.getDefault().post(new MeetingBackgroundModel(
                                "会议中",
                                chronometer.getBase(),
                                !inForeground,
                                false,
                                VideoChatType.SIP_CONF
                        ));
                        ToastUtils.showToast(SipConferenceActivity.this, error.b);
                    }

                    // 成功
                    @Override
                    public void onSuccess(e1 conferenceStream) {
                        shareStream = conferenceStream;
                        setScreenSharingClickable(true);
                        EventBus.getDefault().post(new MeetingBackgroundModel(
                                "共享中",
                                chronometer.getBase(),
                                !inForeground,
                                true,
                                VideoChatType.SIP_CONF
                        ));
                        ToastUtils.showToast(SipConferenceActivity.this,
                                SipConferenceActivity.this.getString(R.string.successful_sharing));
                    }
                });
    }

    /* 设置音视频按钮状态 */
    private void setMediaButtonsClickable(boolean clickable) {
        // Covers the mic, camera, numpad and more items. initView disables them and the join's
        // onSuccess enables them, so none of the four responds before the room is joined.
        micSwitchLayout.setClickable(clickable);
        camSwitchLayout.setClickable(clickable);
        numpadLayout.setClickable(clickable);
        moreLayout.setClickable(clickable);
    }

    // 关闭屏幕共享
    private void stopScreenShare() {
        // Stops the overlay service and releases the share asynchronously. Both outcomes clear
        // shareStream and re-enable the share item, so a failed release still leaves the screen
        // ready to start a new share.
        stopService(new Intent(this, ScreenSharingOverlayService.class));
        SipConferenceConnection.getInstance()
                .releaseAsync(new q<Void>() {
                    @Override
                    public void a(z errorInfo) {
                        shareStream = null;
                        setScreenSharingClickable(true);
                    }

                    @Override
                    public void onSuccess(Void unused) {
                        shareStream = null;
                        setScreenSharingClickable(true);
                    }
                });
    }

    /**
     * 解绑结束会议广播接收器
     */
    private void unregisterLeaveReceiver() {
        // Skips unregistering when the receiver was never created.
        if (leaveConfReceiver != null) {
            unregisterReceiver(leaveConfReceiver);
        }
    }


    // 刷新底部图标状态
    private void setMediaItemState(LinearLayout item, boolean selected, boolean clickable, boolean uiOnly) {
        // 切到主线程
        runOnUiThread(() -> applyMediaUi(item, uiOnly, selected, clickable));
    }

    /**
     * 更新会议后台
     */
    private void updateMeetingBackground() {
        // Runs from onStop and onRestart. Without a share, it starts the overlay service when that
        // is allowed and posts '会议中' with its fourth flag false. During a share, it posts '共享中'
        // with that flag true; startScreenShare has already started the overlay. Either model
        // carries the chronometer base and !inForeground.
        if (shareStream == null) {
            // 悬浮窗
            startOverlayService();
            // 会议中后台
            EventBus.getDefault().post(new MeetingBackgroundModel(
                    "会议中",
                    chronometer.getBase(),
                    !inForeground,
                    false,
                    VideoChatType.SIP_CONF
            ));
        } else {
            // 屏幕共享后台
            EventBus.getDefault().post(new MeetingBackgroundModel(
                    "共享中",
                    chronometer.getBase(),
                    !inForeground,
                    true,
                    VideoChatType.SIP_CONF
            ));
        }
    }


    /**
     * POSTs {"nickName": ...} as JSON to the VMS checkNickName endpoint, with no Authorization
     * header. A parsed result with code 0 becomes callback.onSuccess(null). Any other code becomes
     * onFailure with the server's code and message, and transport errors become onFailure with
     * their own code and message. A loading dialog tagged checkNickName is shown in onStart and
     * closed in onFinish.
     */
    private void checkNickName(String nickName, ResultCallback<Void> callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("nickName", nickName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.getInstance()
                .url(Config.getVmsUrl() + "/admin/noauth/checkNickName")
                .tag("checkNickName")
                .body(param)
                .setJson(true)
                .parser(new ResultParser<>())
                .responseType(new TypeToken<Result<String>>() {
                }.getType())
                .build()
                .execute(new HttpCallback<Result<String>>() {
                    @Override
                    public void onSuccess(Result<String> result) {
                        if (result.getCode() == 0) {
                            callback.onSuccess(null);
                        } else {
                            callback.onFailure(new UlinkError(result.getCode(), result.getMessage()));
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        callback.onFailure(new UlinkError(code, message));
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(
                                SipConferenceActivity.this,
                                getString(R.string.loading),
                                "checkNickName");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }
                });
    }

    /**
     * 设置屏幕共享按钮是否可点击
     *
     * @param clickable 是否可以点击
     */
    private void setScreenSharingClickable(boolean clickable) {
        // The share item exists only after the more sheet has been built; before that, the call
        // does nothing.
        if (moreDialog != null) {
            View view = moreDialog.findViewById(R.id.tv_screen_sharing);
            if (view != null) {
                view.setClickable(clickable);
            }
        }
    }

    private String getCalledName() {
        return calledName;
    }

    /**
     * Returns the last two characters of the trimmed string, or the whole trimmed string when it
     * is shorter. For example, "  abcde " trims to "abcde" with length 5 and begin index 3, giving
     * "de". "x" gives begin index -1, so the result is "x". Null or blank input gives "".
     */
    private String getLastChars(String str) {
        String result = "";
        if (str != null) {
            int length = str.trim().length();
            if (length > 0) {
                int beginIndex = length - 2;
                if (beginIndex >= 0) {
                    result = str.trim().substring(beginIndex);
                } else {
                    result = str.trim();
                }
            }
        }
        return result;
    }

    /**
     * Below API 23, permissions are granted at install, so this returns true. Otherwise it returns
     * false at the first of camera or record-audio that is denied.
     */
    private boolean hasCameraAndMicPermission() {
        int version = Build.VERSION.SDK_INT;
        if (version >= 23) {
            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            for (String permission : permissions) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
        }
        return true;
    }

    private void hideKeyboard() {
        // The keyboard is hidden only when some view has focus and a window token; otherwise
        // nothing happens.
        InputMethodManager imm = (InputMethodManager) SipConferenceActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏软键盘
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Reads the ipt_call extra, which is false when absent. An IPT call switches to the audio
     * calling layout and to call wording in the leave dialog.
     */
    private boolean isIptCall() {
        return getIntent().getBooleanExtra("ipt_call", false);
    }

    /**
     * Reads the ulink_sip extra, which is false when absent. True hides the numpad item.
     */
    private boolean isUlinkSip() {
        return getIntent().getBooleanExtra("ulink_sip", false);
    }

    /**
     * Called by NickNameCallback. Sends confId, number and name as JSON to setParticipantName,
     * with the VMS token as the Authorization header. The result is mapped as in checkNickName:
     * code 0 goes to onSuccess(null), while other codes and transport errors go to onFailure. A
     * loading dialog is shown while the request runs.
     */
    final void setParticipantName(String confId, String participantNumber,
                                  String nickName, ResultCallback<Void> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("confId", confId);
            params.put("number", participantNumber);
            params.put("name", nickName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.getInstance()
                .url(Config.getVmsUrl() + "/admin/api/v2/conference/setParticipantName")
                .tag("setParticipantName")
                .setJson(true)
                .body(params)
                .header("Authorization", Config.getVmsToken())
                .responseClass(Result.class)
                .parser(new ResultParser<>())
                .build()
                .execute(new HttpCallback<Result>() {
                    @Override
                    public void onSuccess(Result result) {
                        if (result.getCode() == 0) {
                            callback.onSuccess(null);
                        } else {
                            callback.onFailure(new UlinkError(result.getCode(), result.getMessage()));
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        callback.onFailure(new UlinkError(code, message));
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(SipConferenceActivity.this,
                                getString(R.string.loading), "setParticipantName");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }
                });
    }

    /**
     * Runs on the UI thread after onSubscribed has replaced confInfo. The settings fragment is
     * refreshed only once it exists.
     */
    private void refreshSettings() {
        refreshConfInfoText();
        if (settingsFragment != null) {
            settingsFragment.updateConfInfo(confInfo);
        }
    }

    /**
     * leaveConference shows a loading dialog and asks the connection to leave. The activity closes
     * later in onRoomDisconnected, which also stops that loading dialog.
     */
    private void onLeaveConfirmed(View v, Dialog dialog) {
        leaveConference();
        dialog.cancel();
    }

    /**
     * The sheet closes before any action runs. The share item is made unclickable until the
     * capture, overlay or stop path calls setScreenSharingClickable(true), and shareStream decides
     * whether to start or stop. The preview item flips the local renderer between VISIBLE and
     * GONE, which the next showMoreDialog reads for its label.
     */
    private void onMoreItemClick(View v, String text) {
        moreDialog.dismiss();
        int id = v.getId();
        if (id == R.id.tv_open_statistics) {
            openStats();
        } else if (id == R.id.tv_screen_sharing) {
            setScreenSharingClickable(false);
            if (shareStream == null) {
                requestScreenCapture();
            } else {
                stopScreenShare();
            }
        } else if (id == R.id.tv_open_meeting_settings) {
            openMeetingSettings();
        } else if (id == R.id.tv_rename_participant) {
            showRenameDialog();
        } else if (id == R.id.tv_preview) {
            boolean enabled = SipConferenceConnection.getInstance().getLocalRenderer().getVisibility() == View.GONE;
            SipConferenceConnection.getInstance().getLocalRenderer().setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    // 修改昵称回调
    private void onRenameConfirmed(View v, Dialog dialog) {
        // The name read from et_name is checked with checkNickName. NickNameCallback then sets it
        // in the conference, and NickNameUpdateCallback closes this dialog and stores it as
        // localName. localName therefore changes only after both requests succeed.
        EditText nickNameEditor = v.findViewById(R.id.et_name);
        final String nickName = nickNameEditor.getText().toString();
        checkNickName(nickName, new NickNameCallback(this, nickName));
    }

    /**
     * Called only from bindRenderers, after the connection has been given its renderers and
     * listener.
     */
    private void joinMeeting() {
        // The stream id and token come from CallManager's client. The a override logs and toasts
        // errorInfo.b and closes the activity. onSuccess starts the chronometer, enables the
        // footer buttons and publishes local media, so publishing happens only after a join
        // reports onSuccess.
        String streamId = CallManager.getInstance().getClient().getUserId();
        String token = CallManager.getInstance().getClient().getToken();
        SipConferenceConnection.getInstance()
                .joinRoom(localName, localUri, remoteUri, gateway,
                        confInfo.getPin(), callId, streamId, token, outgoing, new q<a1>() {
                            @Override
                            public void a(z errorInfo) {
                                LogUtil.debug(TAG, "join error: " + errorInfo.b);
                                ToastUtils.showToast(SipConferenceActivity.this, "入会失败：" + errorInfo.b);
                                finish();
                            }

                            @Override
                            public void onSuccess(a1 conferenceInfoResult) {
                                LogUtil.debug(TAG, "join success: " + JsonUtils.toJson(conferenceInfoResult));
                                chronometer.start();
                                setMediaButtonsClickable(true);
                                publishStreams();
                            }
                        });
    }

    /**
     * Stops the keyboard from staying open after the rename dialog closes.
     */
    private void onRenameDismiss(DialogInterface dialog) {
        hideKeyboard();
    }

    // 昵称确认回调
    private void onNickNameConfirmed(EditText etName, View v, Dialog dialog) {
        // An empty name keeps the dialog open and shows a toast. Otherwise the dialog closes, the
        // name becomes localName for the later joinRoom, and the flow continues with the same
        // permission check a logged-in user gets.
        final String name = etName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(this, "用户名不能为空");
        } else {
            dialog.dismiss();
            localName = name;
            hideKeyboard();
            checkPermissionsAndStartVideo();
        }
    }

    // 昵称取消回调
    private void onNickNameCancel(View v1, Dialog dialog) {
        // Cancelling the display name closes the activity before any join is attempted.
        dialog.dismiss();
        finish();
    }

    /**
     * 更新底部图标状态
     *
     * @param linearLayout 功能
     * @param uiOnly       为 false 时同时记录静音状态
     * @param selected     是否选中
     * @param clickable    是否可以点击
     */
    private void applyMediaUi(LinearLayout linearLayout, boolean uiOnly, boolean selected, boolean clickable) {
        // setMediaItemState runs this on the UI thread, passing its arguments as (selected,
        // clickable, uiOnly) while this method takes uiOnly first. The branch is chosen by the
        // layout's id. The mic and camera branches store selected as their muted flag unless
        // uiOnly is true. The ll_onlooker branch always stores onlookerMode and relabels the
        // numpad item. A layout with any other id is left unchanged. The first child of each item
        // carries the selected state.
        int id = linearLayout.getId();
        if (id == R.id.ll_mic_switch) {
            if (!uiOnly) {
                micMuted = selected;
            }
            LogUtil.debug(TAG, "updateMediaUI: 设置麦克风按钮：" + clickable);
            linearLayout.setClickable(clickable);
            View child = micSwitchLayout.getChildAt(0);
            child.setSelected(selected);
        } else if (id == R.id.ll_cam_switch) {
            if (!uiOnly) {
                camMuted = selected;
            }
            LogUtil.debug(TAG, "updateMediaUI: 设置摄像头按钮：" + clickable);
            linearLayout.setClickable(clickable);
            View child = camSwitchLayout.getChildAt(0);
            child.setSelected(selected);
        } else if (id == R.id.ll_onlooker) {
            onlookerMode = selected;
            LogUtil.debug(TAG, "updateMediaUI: 设置旁观者按钮：" + clickable);
            linearLayout.setClickable(clickable);
            numpadLayout.getChildAt(0).setSelected(onlookerMode);
            TextView childText = (TextView) numpadLayout.getChildAt(1);
            childText.setText(getString(onlookerMode ? R.string.footer_exit_onlooker : R.string.footer_onlooker_mode));
        }
    }


    /**
     * The fragment is kept across opens, but its arguments are rebuilt each time. The user counts
     * as host when the stored sp_userid equals the conference's booking user id. In that case the
     * host argument carries the terminal name; otherwise it is an empty string.
     */
    public void openMeetingSettings() {
        if (settingsFragment == null) {
            settingsFragment = new SettingsFragment();
        }
        final boolean isHost = MmkvUtils.getString("sp_userid", "").equals(confInfo.getBookingUserId());
        Bundle bundle = new Bundle();
        bundle.putString("uuid", MmkvUtils.getString("sp_ecm_terminal_name", ""));
        bundle.putString("host", isHost ? MmkvUtils.getString("sp_ecm_terminal_name", "") : "");
        bundle.putParcelable("confInfo", confInfo);
        bundle.putString("ulink_meeting_passowrd", confInfo.getPin());
        settingsFragment.setArguments(bundle);
        switchFragment(settingsFragment, R.id.fl_fragment_settings);
    }

    /**
     * The header and footer are hidden before the stats fragment is shown.
     */
    public void openStats() {
        if (statsFragment == null) {
            statsFragment = new StatsFragment();
        }

        setHeaderFooterVisible(false);
        switchFragment(statsFragment, R.id.fl_fragment_stats);
    }

    /**
     * 结束会议
     */
    private void leaveConference() {
        // Only asks the connection to leave. onRoomDisconnected later closes the loading dialog
        // and the activity.
        LoadingProgressDialog.showLoading(this, "退出中...");
        SipConferenceConnection.getInstance()
                .leaveRoom();
    }

    /**
     * On API 23 and later, the overlay service starts only with overlay permission and is skipped
     * silently without it. Older versions start it unconditionally.
     */
    private void startOverlayService() {
        // 检查App是否有绘制在屏幕上方的权限，这使App能够弹出悬浮窗口。
        boolean canOverlayed;
        if (Build.VERSION.SDK_INT >= 23) {
            canOverlayed = Settings.canDrawOverlays(this);
            if (canOverlayed) {
                // 启动Service， 用来显示用以退出共享的悬浮按钮。
                startService(new Intent(this, ScreenSharingOverlayService.class));
            }
        } else {
            startService(new Intent(this, ScreenSharingOverlayService.class));
        }
    }

    /**
     * 推送本地音视频流
     */
    private void publishStreams() {
        // Publishes audio when micMuted is false and video when camMuted is false. Afterwards the
        // camera and mic items are made clickable with uiOnly true, so the stored muted flags stay
        // as they were. In the a override, after a toast when errorInfo.b is non-empty, both are
        // shown selected unless onlooker mode is on. In onSuccess, each is shown selected when
        // onlooker mode or its own muted flag is on.
        SipConferenceConnection.getInstance()
                .publishLocal(!micMuted, !camMuted, new q<e1>() {
                    @Override
                    public void a(z errorInfo) {
                        if (!TextUtils.isEmpty(errorInfo.b)) {
                            ToastUtils.showToast(SipConferenceActivity.this, "推流失败：" + errorInfo.b);
                        }
                        setMediaItemState(numpadLayout, !onlookerMode, true, true);
                        setMediaItemState(camSwitchLayout, !onlookerMode, true, true);
                        setMediaItemState(micSwitchLayout, !onlookerMode, true, true);
                    }

                    @Override
                    public void onSuccess(e1 conferenceStream) {
                        setMediaItemState(numpadLayout, onlookerMode, true, true);
                        setMediaItemState(camSwitchLayout, onlookerMode || camMuted, true, true);
                        setMediaItemState(micSwitchLayout, onlookerMode || micMuted, true, true);
                    }
                });
    }


    /**
     * The first request asks for MediaProjection consent with request code 1, which
     * onActivityResult answers. If no activity can handle the consent intent, the item is
     * re-enabled and a denial toast is shown. Once screenCaptureIntent is stored, later requests
     * go straight to startScreenSharing. Below API 21, nothing happens.
     */
    private void requestScreenCapture() {
        if (screenCaptureIntent == null) {
            if (Build.VERSION.SDK_INT >= 21) {
                MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                if (mediaProjectionManager != null) {
                    Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
                    if (getPackageManager().resolveActivity(captureIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivityForResult(captureIntent, 1);
                    } else {
                        setScreenSharingClickable(true);
                        ToastUtils.showToast(this, getString(R.string.sharing_permission_denied));
                    }
                }
            }
        } else {
            startScreenSharing();
        }
    }

    /**
     * 注册结束会议广播接收器
     */
    private void registerLeaveReceiver() {
        // Listens for the LeaveConf action. On API 33 and later the receiver is registered as not
        // exported, so broadcasts from other apps do not reach it; LeaveConfReceiver additionally
        // checks the packageName extra.
        leaveConfReceiver = new LeaveConfReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LeaveConf");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(leaveConfReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(leaveConfReceiver, intentFilter);
        }

    }

    /**
     * With overlay permission, the share starts at once. Without it, the system overlay settings
     * screen opens with request code 2; if that screen cannot be started, the share item is
     * re-enabled. Below API 23, the share starts without the check.
     */
    private void startScreenSharing() {
        boolean canOverlayed;
        if (Build.VERSION.SDK_INT >= 23) {
            canOverlayed = Settings.canDrawOverlays(this);
            if (canOverlayed) {
                startScreenShare();
            } else {
                try {
                    startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName())), 2);
                } catch (Exception e) {
                    e.printStackTrace();
                    setScreenSharingClickable(true);
                }
            }
        } else {
            startScreenShare();
        }
    }


    /**
     * onRequestPermissionsResult answers request code 0 by starting the video or closing the
     * activity.
     */
    private void checkPermissionsAndStartVideo() {
        if (hasCameraAndMicPermission()) {
            startVideo();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 0);
        }
    }


    /**
     * Shows or hides the header and footer together. On API 30 and later the status bar stays
     * shown; below that it is hidden along with the header. The video fragment gets the header
     * height as its banner, or 0. In portrait, unless the small renderer was dragged, it is moved
     * below the header: with a 150 px header and 16 dp converting to 48 px, y is 198 px, or 48 px
     * when the header is hidden.
     */
    public void setHeaderFooterVisible(boolean visible) {
        headerVisible = visible;
        footerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        headerLayout.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
        // 沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ImmersionBar.with(this)
                    .titleBar(headerLayout)
                    .keyboardEnable(true).init();
        } else {
            ImmersionBar.with(this)
                    .hideBar(headerVisible ? BarHide.FLAG_SHOW_BAR : BarHide.FLAG_HIDE_STATUS_BAR)
                    .titleBar(headerLayout)
                    .keyboardEnable(true).init();
        }

        int orientation = getResources().getConfiguration().orientation;
        if (videoFragment != null) {
            videoFragment.setBannerHeight(headerVisible ? headerLayout.getHeight() : 0);
            if (orientation == Configuration.ORIENTATION_PORTRAIT && !videoFragment.isDragged()) {
                int margin = DensityUtils.dpToPx(this, 16.0F);
                videoFragment.moveSmallRendererY(headerVisible ? headerLayout.getHeight() + margin : margin);
            }
        }
    }

    /**
     * A tap on the large video hides the keyboard and flips the header and footer.
     */
    @Override
    public void onFullRendererClick() {
        hideKeyboard();
        toggleHeaderFooter();
    }

    public void toggleHeaderFooter() {
        setHeaderFooterVisible(!headerVisible);
    }

    @Override
    public void initView() {
        // Keeps the display on for the whole conference.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        chronometer = new Chronometer(this);
        camDirectionSwitch = findViewById(R.id.iv_cam_direction_switch);
        leaveView = findViewById(R.id.tv_leave);
        meetingIdView = findViewById(R.id.tv_meeting_id);
        meetingPasswordView = findViewById(R.id.tv_meeting_password);

        micSwitchLayout = findViewById(R.id.ll_mic_switch);
        camSwitchLayout = findViewById(R.id.ll_cam_switch);
        numpadLayout = findViewById(R.id.ll_numpad);
        moreLayout = findViewById(R.id.ll_more);

        // 布局，分离头和尾部分
        footerLayout = findViewById(R.id.include_conference_footer);
        headerLayout = findViewById(R.id.include_conference_header);
        videoContainer = findViewById(R.id.fl_video_container);

        callingLayout = findViewById(R.id.calling);
        audioCancelGroup = findViewById(R.id.group_audio_cancel);
        audioCallUserHead = findViewById(R.id.tv_audio_call_user_head);
        audioCallUser = findViewById(R.id.tv_audio_call_user);
        audioCancelButton = findViewById(R.id.btn_audio_cancel);

        camDirectionSwitch.setOnClickListener(this);
        leaveView.setOnClickListener(this);

        micSwitchLayout.setOnClickListener(this);
        camSwitchLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        numpadLayout.setOnClickListener(this);
        videoContainer.setOnClickListener(this);
        // The numpad is hidden for ulink SIP calls.
        if (isUlinkSip()) {
            numpadLayout.setVisibility(View.GONE);
        }

        // An IPT call shows the audio calling layout with the called name and an avatar made of
        // its last two characters. It hides the header, footer and numpad, and wires the cancel
        // button to leaveConference through onClick.
        if (isIptCall()) {
            setHeaderFooterVisible(false);
            String calledName = getCalledName();
            audioCallUserHead.setText(getLastChars(calledName));
            audioCallUser.setText(calledName);
            callingLayout.setVisibility(View.VISIBLE);
            audioCancelGroup.setVisibility(View.VISIBLE);
            audioCancelButton.setOnClickListener(this);
            numpadLayout.setVisibility(View.GONE);
        }

        // 沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ImmersionBar.with(this)
                    .titleBar(headerLayout)
                    .statusBarDarkFont(false)
                    .keyboardEnable(true).init();
        } else {
            ImmersionBar.with(this)
                    .hideBar(headerVisible ? BarHide.FLAG_SHOW_BAR : BarHide.FLAG_HIDE_STATUS_BAR)
                    .titleBar(headerLayout)
                    .statusBarDarkFont(false)
                    .keyboardEnable(true).init();
        }

        // Shows the values from confInfo read in initData. The footer stays disabled until the
        // join succeeds.
        refreshConfInfoText();
        setMediaButtonsClickable(false);
        // 已登录直接入会，否则先输入显示名
        if (UserUtils.isLoggedIn()) {
            // A logged-in user skips the display name prompt. Other users confirm a name first and
            // then reach the same permission check.
            checkPermissionsAndStartVideo();
        } else {
            showNickNameDialog();
        }
    }

    /**
     * 订阅会议消息回调
     *
     * @param subscribeMessage 订阅消息
     */
    @Override
    public void onSubscribed(SubscribeMessage subscribeMessage) {
        // confInfo is replaced only when the message carries a ConfInfo. The header and settings
        // refresh is posted to the UI thread because it touches views.
        super.onSubscribed(subscribeMessage);
        if (subscribeMessage.getInfo() instanceof ConfInfo) {
            confInfo = (ConfInfo) subscribeMessage.getInfo();
            // 刷新会议设置列表
            runOnUiThread(this::refreshSettings);
        }
    }

    /**
     * Request 1 is the capture consent. On RESULT_OK its data is kept in screenCaptureIntent and
     * the overlay check follows; otherwise the share item is re-enabled with a toast. Request 2
     * returns from the overlay settings, where permission is checked again before sharing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // 获取屏幕共享权限成功
                screenCaptureIntent = data;
                startScreenSharing();
            } else {
                setScreenSharingClickable(true);
                ToastUtils.showToast(this, getString(R.string.sharing_permission_denied));
            }
        } else if (requestCode == 2) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (Settings.canDrawOverlays(this)) {
                    startScreenShare();
                } else {
                    setScreenSharingClickable(true);
                    ToastUtils.showToast(this, getString(R.string.floating_permission_denied));
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.tv_leave) {
            showLeaveDialog();
        } else if (id == R.id.ll_mic_switch) {
            // A tap flips the muted state optimistically. With micMuted false, enabled is true:
            // the item turns selected and unclickable, and micMuted becomes true at once.
            // setAudioEnabled(true, true, …) follows. The a override reverts the item to
            // unselected and micMuted to false, while onSuccess keeps it selected. Both make the
            // item clickable again.
            final boolean enabled = !micMuted;
            setMediaItemState(micSwitchLayout, enabled, false, false);
            SipConferenceConnection.getInstance()
                    .setAudioEnabled(enabled, enabled, new q<Void>() {
                        @Override
                        public void a(z errorInfo) {
                            ToastUtils.showToast(SipConferenceActivity.this, "操作失败：" + errorInfo.b);
                            setMediaItemState(micSwitchLayout, !enabled, true, false);
                        }

                        @Override
                        public void onSuccess(Void unused) {
                            setMediaItemState(micSwitchLayout, enabled, true, false);
                        }
                    });

        } else if (id == R.id.ll_cam_switch) {
            // Works like the mic toggle, except that setVideoEnabled always gets true as its
            // second argument.
            final boolean enabled = !camMuted;
            setMediaItemState(camSwitchLayout, enabled, false, false);
            SipConferenceConnection.getInstance()
                    .setVideoEnabled(enabled, true, new q<Void>() {
                        @Override
                        public void a(z errorInfo) {
                            ToastUtils.showToast(SipConferenceActivity.this, "操作失败：" + errorInfo.b);
                            setMediaItemState(camSwitchLayout, !enabled, true, false);
                        }

                        @Override
                        public void onSuccess(Void unused) {
                            setMediaItemState(camSwitchLayout, enabled, true, false);
                        }
                    });

        } else if (id == R.id.ll_numpad) {
            // Marked selected while the pad is open; DtmfFragment's onDismiss clears it.
            v.setSelected(true);
            showDtmfPad();
        } else if (id == R.id.ll_more) {
            showMoreDialog();
        } else if (id == R.id.iv_cam_direction_switch) {
            SipConferenceConnection.getInstance().switchCamera();
        } else if (id == R.id.tv_more_cancel) {
            moreDialog.dismiss();
        } else if (id == R.id.btn_audio_cancel) {
            leaveConference();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the bottom sheet refit after rotation. Portrait uses an opaque dark bar colour;
        // landscape uses the same colour at alpha 0x80, half transparent over the video.
        if (moreDialog != null) {
            moreDialog.fitWindows();
        }
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                // 竖屏
                headerLayout.setBackgroundColor(0xFF141414);
                footerLayout.setBackgroundColor(0xFF141414);
                break;
            }
            case Configuration.ORIENTATION_LANDSCAPE: {
                headerLayout.setBackgroundColor(0x80141414);
                footerLayout.setBackgroundColor(0x80141414);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the overlay, releases the connection's resources, untracks the activity, resets
        // the audio route and unregisters the leave receiver. Dialogs still showing are dismissed
        // so their windows do not outlive the activity.
        stopService(new Intent(this, ScreenSharingOverlayService.class));
        SipConferenceConnection.getInstance().releaseResources();
        ActivityTracker.getInstance(this).untrack();
        AudioRouteUtil.resetAudioRoute(this, null);
        unregisterLeaveReceiver();
        if (leaveDialog != null && leaveDialog.isShowing()) {
            leaveDialog.dismiss();
        }
        if (renameDialog != null && renameDialog.isShowing()) {
            renameDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it closes the more sheet when that is shown, and otherwise
        // toggles the leave dialog. Other keys return false without calling super.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (moreDialog != null && moreDialog.isShowing()) {
                moreDialog.dismiss();
            } else {
                showLeaveDialog();
            }
            handled = true;
        }
        return handled;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0 is handled. With both permissions granted the video starts; with
        // anything less the activity closes.
        if (requestCode == 0) {
            if (hasCameraAndMicPermission()) {
                startVideo();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from a stop marks the screen as foreground and reposts the background model
        // with that state.
        inForeground = true;
        updateMeetingBackground();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the flag without posting a model; after a stop, the post comes from onRestart.
        inForeground = true;
    }



    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground starts the overlay when no share is running and posts the
        // background model with the background flag set.
        inForeground = false;
        updateMeetingBackground();
    }

    @Override
    public void onCallEvent(CallMessage callMessage) {
        super.onCallEvent(callMessage);
        // The message is stored. When it carries text, the toast shows the localized ErrorMsg for
        // its msgCode rather than that text.
        this.callMessage = callMessage;
        LogUtil.debug(TAG, "onCallMessage：" + JsonUtils.toJson(callMessage));
        if (!TextUtils.isEmpty(callMessage.getMsg())) {
            ToastUtils.showToast(this, ErrorMsg.getByCode(NumberUtils.toInt(callMessage.getMsgCode())).getCurrentLangMsg(this));
        }
    }


    @Override
    public void initData() {
        final Intent intent = getIntent();
        // Every launch parameter is read from the Intent here.
        callMessage = intent.getParcelableExtra("message");
        String direction = intent.getStringExtra("call_direction");
        // A missing or different call_direction gives false.
        outgoing = "call_outgoing".equals(direction);

        calledName = intent.getStringExtra("called_name");
        localName = intent.getStringExtra("local_name");
        localUri = intent.getStringExtra("local_uri");
        remoteUri = intent.getStringExtra("remote_uri");
        gateway = intent.getStringExtra("gateway");
        confInfo = intent.getParcelableExtra("sip_conf_info");
        // Both media default to on. A missing or true sp_audio_default leaves micMuted false, and
        // the same holds for the camera.
        micMuted = !intent.getBooleanExtra("sp_audio_default", true);
        camMuted = !intent.getBooleanExtra("sp_video_default", true);
        callId = intent.getStringExtra("call_id");
        // Uses the stored server URL, with a built-in default when none is saved.
        emcuUrl = MmkvUtils.getString("sp_emcu_url", "https://192.168.241.176");
        // Registered here and unregistered in onDestroy.
        registerLeaveReceiver();
    }

    /**
     * The only place that configures the connection and calls joinMeeting, so the join waits until
     * this is called with both renderers. An empty stored sp_emcu_auth toasts and closes the
     * screen instead. The connection gets this activity as listener, the ICE servers, the media
     * URL, the VMS URL as auth key, the auth token, both renderers, a 640x360 camera and 1280x720
     * screen resolution, and the projection device name; then the client is created.
     */
    @Override
    public void bindRenderers(SurfaceViewRenderer localRenderer, SurfaceViewRenderer remoteRenderer) {
        this.remoteRenderer = remoteRenderer;
        final String emcuAuth = MmkvUtils.getString("sp_emcu_auth", "");
        // Logs only whether a token is stored, not the token itself.
        LogUtil.debug(TAG, "auth set: " + !"".equals(emcuAuth));

        if ("".equals(emcuAuth)) {
            ToastUtils.showToast(this, "认证信息为空");
            finish();
        } else {
            // 配置SDK
            SipConferenceConnection.getInstance()
                    .setActivity(this)
                    .setIceServers(Config.getIceServers())
                    .setUrl(emcuUrl)
                    .setAuthKey(Config.getVmsUrl())
                    .setAuthToken(emcuAuth)
                    .setLocalRenderer(localRenderer)
                    .setRemoteRenderer(remoteRenderer)
                    // 摄像头分辨率
                    .setCameraResolution("640x360")
                    // 屏幕共享分辨率
                    .setScreenResolution("1280x720")
                    // 屏幕共享设备
                    .setScreenDevice("Android-Projection")
                    .setListener(this)
                    .createConferenceClient();
            ActivityTracker.getInstance(this).track();
            joinMeeting();
        }
    }

    @Override
    public void onScreenSharingChanged(boolean added, boolean stopped) {

    }

    /**
     * 关闭会议广播接收器
     */
    /** SipConferenceConnection: the stream of the SIP call into the conference shows in the large view. */
    public void onStreamAdded(i1 stream) {
        // Attaches the added stream to the large renderer kept by bindRenderers.
        SipConferenceConnection.getInstance().attachVideo(stream, remoteRenderer);
    }

    /** SipConferenceConnection: the room is left (or lost); the screen closes as its other leave paths close it. */
    public void onRoomDisconnected() {
        // Closes the loading dialog shown by leaveConference before finishing.
        LoadingProgressDialog.stopLoading();
        finish();
    }

    /**
     * Ignores any LeaveConf broadcast whose packageName extra differs from this app's. A matching
     * broadcast asks the connection to leave and closes the activity at once, without waiting for
     * onRoomDisconnected.
     */
    public class LeaveConfReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!SipConferenceActivity.this.getPackageName().equals(intent.getStringExtra("packageName"))) {
                return;
            }
            LogUtil.debug(TAG, "收到离开会议通知");
            SipConferenceConnection.getInstance().leaveRoom();
            finish();
        }
    }

}
