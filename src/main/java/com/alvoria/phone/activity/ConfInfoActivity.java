/*
 * Shows one conference's details and lets the user join, start, edit, cancel, or copy its details.
 * initData renders the ConfInfo passed in the intent, then fetches it again from the server;
 * confInfoLoaded sets the join and live permission flags and passes the result to updateConfInfo.
 * Subscription messages from EcmClient also reach updateConfInfo on the UI thread, and updates for
 * any other conference id are dropped. joinMeeting either dials the number or asks EcmClient to
 * join; onCallEvent takes the answer and opens the conference, SFU, waiting-room or SIP screen,
 * and each of those finishes this one. The templates and configOptions maps are keyed by the codes
 * from getConfTypeCodes, and they count as loaded only when their size equals the number of codes.
 */
package com.alvoria.phone.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import api.model.Result;
import api.model.Tenant;
import api.model.UserInvite;

import app.CallManager;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnLongClick;

import cm.model.UlinkError;
import cm.model.call.CallData;
import cm.model.call.CallMedia;
import cm.model.call.OneCall;

import com.alvoria.phone.adapter.SimpleTextAdapter;
import com.alvoria.phone.fragment.VideoBackgroundSelectorFragment;
import com.alvoria.phone.model.ConfInviteModel;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.ConfigOption;
import com.alvoria.phone.model.ErrorMsg;
import com.alvoria.phone.model.Template;
import com.alvoria.phone.utils.FileUtil;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.DateUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserUtils;
import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.NumberUtils;
import com.alvoria.phone.view.BottomDialog;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.mideto.cmview.view.NormalDialog;
import com.mideto.base.log.LogUtils;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.base.util.FastPermissions;
import com.mideto.ulink.cicem.R;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import ecm.EcmClient;
import ecm.model.CallMessage;
import ecm.model.ConfInfo;
import ecm.model.SubscribeMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import owt.base.ActionCallback;
import owt.base.OwtError;

/**
 * The header button callbacks and the onSubscribed and onCallEvent hooks overridden below come
 * from BaseHeadActivity or what it implements; the views below are bound from activity_conf_info
 * by ButterKnife.
 */
public class ConfInfoActivity extends BaseHeadActivity {
    /**
     * The QR-code and URL copy icons and their labels are hidden for conference type "6" in
     * updateButtonVisibility and are never shown again from this class.
     */
    @BindView(R.id.iv_copy_qrcode)
    ImageView ivCopyQrcode;
    @BindView(R.id.tv_copy_qrcode)
    TextView tvCopyQrcode;
    @BindView(R.id.iv_copy_url)
    ImageView ivCopyUrl;
    @BindView(R.id.tv_copy_url)
    TextView tvCopyUrl;


    @BindView(R.id.tv_meeting_name)
    TextView tvMeetingName;
    @BindView(R.id.tv_meeting_status)
    TextView tvMeetingStatus;
    @BindView(R.id.tv_meeting_countdown)
    TextView tvMeetingCountdown;
    /**
     * Visible only while the status is 0 and time is left before the scheduled start; the timer's
     * onFinish and every later status hide it.
     */
    @BindView(R.id.rl_meeting_countdown)
    RelativeLayout rlMeetingCountDown;
    @BindView(R.id.tv_users_none)
    TextView tvUsersNone;
    @BindView(R.id.rv_users)
    RecyclerView rvUsers;
    @BindView(R.id.tv_rooms_none)
    TextView tvRoomsNone;
    @BindView(R.id.rv_rooms)
    RecyclerView rvRooms;
    @BindView(R.id.tv_meeting_type)
    TextView tvMeetingType;
    @BindView(R.id.tv_booking_user)
    TextView tvBookingUser;
    @BindView(R.id.tv_meeting_account)
    TextView tvMeetingAccount;
    @BindView(R.id.cl_meeting_account)
    ConstraintLayout clMeetingAccount;
    /**
     * Filled from the first sub-conference whose type is "8", and only for the combined types "8",
     * "1-8" and "3-8"; its row starts hidden as far as this class shows.
     */
    @BindView(R.id.tv_tencent_meeting_number)
    TextView tvTencentMeetingNumber;
    @BindView(R.id.rl_tencent_meeting_number)
    RelativeLayout rlTencentMeetingNumber;
    @BindView(R.id.tv_meeting_number)
    TextView tvMeetingNumber;
    @BindView(R.id.rl_meeting_number)
    RelativeLayout rlMeetingNumber;
    /**
     * Shows the PIN, or the no_password string when the PIN is empty; updatePassword keeps
     * meetingPassword in step with it.
     */
    @BindView(R.id.tv_meeting_password)
    TextView tvMeetingPassword;
    @BindView(R.id.rl_meeting_password)
    RelativeLayout rlMeetingPassword;
    @BindView(R.id.rl_meeting_settings)
    RelativeLayout rlMeetingSettings;

    @BindView(R.id.tv_meeting_start)
    TextView tvMeetingStart;
    @BindView(R.id.tv_meeting_end)
    TextView tvMeetingEnd;

    /**
     * The audio and video switches set what is passed as sp_audio_default and sp_video_default to
     * every join screen; their first state comes from the intent extras or from the conference
     * parameters.
     */
    @BindView(R.id.tv_join_audio_mute_title)
    TextView tvJoinAudioMuteTitle;
    @BindView(R.id.switch_auto_audio)
    SwitchCompat scAutoAudio;
    @BindView(R.id.tv_join_video_mute_title)
    TextView tvJoinVideoMuteTitle;
    @BindView(R.id.switch_auto_video)
    SwitchCompat scAutoVideo;

    @BindView(R.id.view_divider_shadow)
    View dividerShadowView;
    @BindView(R.id.btn_living)
    Button btnLiving;
    @BindView(R.id.btn_join_meeting)
    Button btnJoinMeeting;
    @BindView(R.id.btn_start)
    Button btnStart;
    @BindView(R.id.cl_copy)
    ConstraintLayout clCopy;
    /**
     * Visible only while the video switch is checked and the status is neither 2 nor 10;
     * enableVideo and updateButtonVisibility both keep that rule.
     */
    @BindView(R.id.virtual_background_views)
    Group virtualBackgroundViews;

    /**
     * True only when the server reports a join-conf auth type of 1. It is set in confInfoLoaded,
     * so during the first render from the intent data it is still false.
     */
    private boolean joinConfAllowed;
    /**
     * True only when the server reports a join-live auth type of 1; it gates the live button, the
     * live URL in the copied text, and getJoinLink's fallback.
     */
    private boolean joinLiveAllowed;

    /**
     * The conference on screen. updateConfInfo replaces it on each accepted update, and it is
     * saved and restored through the instance state under the key "ConfInfo".
     */
    private ConfInfo confInfo;
    /**
     * Created on first use in showModifyDialog and reused afterwards; updateConfInfo refreshes its
     * items while it is showing.
     */
    private BottomDialog modifyDialog;
    /**
     * Created on first use and reused, so the prompt text is fixed when it is first built.
     */
    private NormalDialog enterDialog;
    /**
     * At most one timer exists at a time: startCountdown cancels any earlier one first, and the
     * timer is cancelled on end, cancel and destroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Read once from the intent extra "auto_join_meeting". When it is true, each status-1 update
     * calls joinConference directly instead of prompting.
     */
    private boolean autoJoinMeeting;
    /**
     * Set from the tenant reply. When true, the meeting account row is hidden and the account is
     * left out of the copied text.
     */
    private boolean autoCloudRoom;
    /**
     * Conference parameter templates keyed by conf type code. Their config JSON is read by
     * hasWaitingRoomTemplate, hasDesignatedParticipants and isSfuMode, and the map goes to
     * MeetingConfigActivity.
     */
    private HashMap<String, Template> templates;
    /**
     * Option lists from listConfparamitemsType, one entry per conf type code; an entry is added
     * only for a successful reply that has data.
     */
    private HashMap<String, ArrayList<ConfigOption>> configOptions;
    /**
     * Stays null until a successful invite reply gives help content. Once it is non-null,
     * fetchHelpText never requests it again.
     */
    private String helpText;
    /**
     * Holds the empty string when the conference has no PIN, never null after updatePassword; it
     * is passed to the join screens.
     */
    private String meetingPassword;
    /**
     * The most recent join answer from onCallEvent. The auto-join path reuses it, and it is null
     * if no call event has arrived yet.
     */
    private CallMessage lastCallMessage;

    // -1 = initial
    // 0 = not started
    // 1 = started, enter prompt handled
    private int autoJoinState = -1;

    /**
     * The value is clamped at zero. For example, a start at now + 90 s gives 90000, and a start
     * already past gives 0, which callers treat as no countdown.
     */
    private long getCountdownMillis(ConfInfo confInfo) {
        long startTime = confInfo.getStartTime();
        return Math.max(0, startTime - System.currentTimeMillis());
    }

    private void fetchHelpText(String confId, final boolean refresh) {
        // The help text is cached. With refresh true the details are copied in every case, even
        // when the request fails, so the copy can go ahead without help text.
        if (helpText == null) {
            fetchConfInvite(confId, new HttpCallback<Result<ConfInviteModel>>() {
                @Override
                public void onError(int code, String msg) {
                    if (refresh) {
                        copyMeetingInfo();
                    }
                }

                @Override
                public void onSuccess(Result<ConfInviteModel> rs) {
                    // Only a reply with code 0 and data sets helpText; a null help content leaves
                    // it null, so the next call requests it again.
                    if (rs != null
                            && rs.getCode() == 0
                            && rs.getData() != null) {
                        helpText = rs.getData().getHelpContent();
                        if (helpText != null) {
                            // The ${confNum} placeholder in the server text is replaced with this
                            // conference's number. For example, "dial ${confNum}" becomes "dial "
                            // followed by the number.
                            helpText = helpText.replace(
                                    "${confNum}", confInfo.getConfNum()
                            );
                        }
                    }

                    if (refresh) {
                        copyMeetingInfo();
                    }
                }
            });
        } else if (refresh) {
            copyMeetingInfo();
        }
    }

    //获取会议类型列表
    private String[] getConfTypeCodes() {
        // Maps the combined conference type to the per-part codes used as keys for templates and
        // configOptions. For example, "3-12" gives {"03","12"} and "11" gives {"10"}. Types with
        // no case, such as "2" or "9", give an empty array, so both loaded checks compare against
        // 0.
        String[] confTypeCodes = new String[]{};
        String allConferenceType = confInfo.getAllConferenceType();
        switch (allConferenceType) {
            case "1":    //思科视频会议
                confTypeCodes = new String[]{"01"};
                break;
            case "3":    //线上视频会议
                confTypeCodes = new String[]{"03"};
                break;
            case "6":    //线下预约会议
                confTypeCodes = new String[]{"06"};
                break;
            case "8":  //腾讯视频会议
                confTypeCodes = new String[]{"08"};
                break;
            case "11":  //华为会议
                confTypeCodes = new String[]{"10"};
                break;
            case "1-8": //思科+腾讯会议
                confTypeCodes = new String[]{"01", "08"};
                break;
            case "3-3": //ulink混合会议
                confTypeCodes = new String[]{"03"};
                break;
            case "3-8": //ulink+腾讯会议
                confTypeCodes = new String[]{"03", "08"};
                break;
            case "3-12": //ulink+zoom会议
                confTypeCodes = new String[]{"03", "12"};
                break;
        }
        return confTypeCodes;
    }

    private void updateButtonVisibility(ConfInfo confInfo) {
        // Type "6" loses both copy actions here. Nothing below shows them again, so they stay
        // hidden for the life of the screen.
        if ("6".equals(confInfo.getAllConferenceType())) {
            ivCopyQrcode.setVisibility(View.GONE);
            tvCopyQrcode.setVisibility(View.GONE);
            ivCopyUrl.setVisibility(View.GONE);
            tvCopyUrl.setVisibility(View.GONE);
        }
        // Visibility follows the status: 0 means not started, 1 started, and 2 or 10 cancelled or
        // over, matching the status texts set in updateConfInfo.
        switch (confInfo.getStatus()) {
            case 0:
                btnLiving.setVisibility(View.GONE);
                btnJoinMeeting.setVisibility(View.GONE);

                // The start button is a candidate only within 15 minutes of the scheduled start,
                // that is 15 × 60 × 1000 = 900000 ms. For example, 10 minutes left gives 600000,
                // which is below that, while a start already past gives 0, which also passes.
                if (getCountdownMillis(confInfo) < 15 * 60 * 1000) {
                    // When the first lifecycle entry lists more than one conference, the start
                    // button is hidden even inside the 15-minute window.
                    if (confInfo.getLifcyleData() != null
                            && confInfo.getLifcyleData().getData() != null
                            && confInfo.getLifcyleData().getData().size() > 0
                            && confInfo.getLifcyleData().getData().get(0).getConferences() != null
                            && confInfo.getLifcyleData().getData().get(0).getConferences().size() > 1) {
                        btnStart.setVisibility(View.GONE);
                    } else if (UserUtils.canModify(confInfo)) {
                        btnStart.setVisibility(View.VISIBLE);
                    }
                } else {
                    btnStart.setVisibility(View.GONE);
                }

                // The join-time audio and video choices are shown only when joining is allowed;
                // the virtual background group also depends on the video switch.
                if (joinConfAllowed) {
                    tvJoinAudioMuteTitle.setVisibility(View.VISIBLE);
                    tvJoinVideoMuteTitle.setVisibility(View.VISIBLE);
                    scAutoAudio.setVisibility(View.VISIBLE);
                    scAutoVideo.setVisibility(View.VISIBLE);
                    virtualBackgroundViews.setVisibility(scAutoVideo.isChecked() ? View.VISIBLE : View.GONE);
                } else {
                    tvJoinAudioMuteTitle.setVisibility(View.GONE);
                    tvJoinVideoMuteTitle.setVisibility(View.GONE);
                    scAutoAudio.setVisibility(View.GONE);
                    scAutoVideo.setVisibility(View.GONE);
                    virtualBackgroundViews.setVisibility(View.GONE);
                }

                break;

            case 1:
                // Once started, the countdown row and the start button go away; the live button
                // appears only for a live conference the user may watch.
                rlMeetingCountDown.setVisibility(View.GONE);
                btnStart.setVisibility(View.GONE);

                if (confInfo.isLive() && joinLiveAllowed) {
                    btnLiving.setVisibility(View.VISIBLE);
                }
                if (joinConfAllowed) {
                    // Type "6" never gets a join button, even when joining is allowed.
                    btnJoinMeeting.setVisibility("6".equals(confInfo.getAllConferenceType()) ? View.GONE : View.VISIBLE);
                    tvJoinAudioMuteTitle.setVisibility(View.VISIBLE);
                    tvJoinVideoMuteTitle.setVisibility(View.VISIBLE);
                    scAutoAudio.setVisibility(View.VISIBLE);
                    scAutoVideo.setVisibility(View.VISIBLE);
                    virtualBackgroundViews.setVisibility(scAutoVideo.isChecked() ? View.VISIBLE : View.GONE);
                } else {
                    btnJoinMeeting.setVisibility(View.GONE);
                    tvJoinAudioMuteTitle.setVisibility(View.GONE);
                    tvJoinVideoMuteTitle.setVisibility(View.GONE);
                    scAutoAudio.setVisibility(View.GONE);
                    scAutoVideo.setVisibility(View.GONE);
                    virtualBackgroundViews.setVisibility(View.GONE);
                }
                break;

            case 2:
            // Statuses 2 and 10 strip every action: switches, join, live and start buttons, and
            // the whole copy area.
            case 10:
                tvJoinAudioMuteTitle.setVisibility(View.GONE);
                tvJoinVideoMuteTitle.setVisibility(View.GONE);
                scAutoAudio.setVisibility(View.GONE);
                scAutoVideo.setVisibility(View.GONE);
                dividerShadowView.setVisibility(View.GONE);
                virtualBackgroundViews.setVisibility(View.GONE);

                btnLiving.setVisibility(View.GONE);
                btnStart.setVisibility(View.GONE);
                btnJoinMeeting.setVisibility(View.GONE);

                clCopy.setVisibility(View.GONE);

                break;
        }

        // Applied after the status switch, so type "2" always shows the join button, and type "9"
        // shows it when joining is allowed, even for statuses 2 and 10.
        if ("2".equals(confInfo.getAllConferenceType()) || ("9".equals(confInfo.getAllConferenceType()) && joinConfAllowed)) {
            btnJoinMeeting.setVisibility(View.VISIBLE);  //虚拟会议显示加入会议
        }
    }

    /**
     * True as soon as any template's config JSON has joinWaitingRoom set to true. A config that
     * fails to parse is skipped, and an empty map gives false.
     */
    private boolean hasWaitingRoomTemplate(Map<String, Template> templates) {
        for (Template template : templates.values()) {
            try {
                JSONObject obj = new JSONObject(template.getConfigstr());
                boolean joinWaitingRoom = obj.optBoolean("joinWaitingRoom", false);
                if (joinWaitingRoom) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void showRoomInvites(List<UserInvite> userInviteList) {
        // Only invites with ptType 0 are listed here; showUserInvites takes ptType 1 from the same
        // list. A null or empty list shows the "none" text.
        List<String> names = new ArrayList<>();
        if (userInviteList != null && userInviteList.size() > 0) {
            for (UserInvite userInvite : userInviteList) {
                if (userInvite.getPtType() == 0) {
                    names.add(userInvite.getName());
                }
            }
        }

        if (names.size() > 0) {
            tvRoomsNone.setVisibility(View.GONE);
            rvRooms.setVisibility(View.VISIBLE);
            // A new layout manager and adapter are set on every call, so each update replaces the
            // whole list.
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
            layoutManager.setFlexDirection(0);
            layoutManager.setJustifyContent(0);
            rvRooms.setLayoutManager(layoutManager);
            rvRooms.setAdapter(new SimpleTextAdapter(names));
        } else {
            tvRoomsNone.setVisibility(View.VISIBLE);
            rvRooms.setVisibility(View.GONE);
        }
    }

    private void showUserInvites(List<UserInvite> userInviteList) {
        // Mirrors showRoomInvites, but for ptType 1 entries. Entries of any other ptType appear in
        // neither list.
        List<String> names = new ArrayList<>();
        if (userInviteList != null && userInviteList.size() > 0) {
            for (UserInvite userInvite : userInviteList) {
                if (userInvite.getPtType() == 1) {
                    names.add(userInvite.getName());
                }
            }
        }

        if (names.size() > 0) {
            tvUsersNone.setVisibility(View.GONE);
            rvUsers.setVisibility(View.VISIBLE);
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
            layoutManager.setFlexDirection(0);
            layoutManager.setJustifyContent(0);
            rvUsers.setLayoutManager(layoutManager);
            rvUsers.setAdapter(new SimpleTextAdapter(names));
        } else {
            tvUsersNone.setVisibility(View.VISIBLE);
            rvUsers.setVisibility(View.GONE);
        }
    }

    private synchronized boolean isConfigOptionsLoaded() {
        // Loaded means one stored option list per type code. For example, "3-8" needs two entries.
        // With no codes and an empty map the sizes are both 0, so it counts as loaded.
        String[] confTypeCodes = getConfTypeCodes();
        return configOptions.size() == confTypeCodes.length;
    }

    private boolean hasDesignatedParticipants(Map<String, Template> templates) {
        // Same scan as hasWaitingRoomTemplate, but for the designatedParticipants flag;
        // joinMeeting uses it to refuse joining.
        for (Template template : templates.values()) {
            try {
                JSONObject obj = new JSONObject(template.getConfigstr());
                boolean designatedParticipants = obj.optBoolean("designatedParticipants", false);
                if (designatedParticipants) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean isSameConference(ConfInfo confInfo) {
        // Updates are accepted only for the conference already on screen. Because initData sets
        // confInfo first, the first render compares the intent's conference with itself.
        if (this.confInfo == null || confInfo == null) return false;
        return TextUtils.equals(this.confInfo.getId(), confInfo.getId());
    }

    private synchronized boolean isTemplatesLoaded() {
        // Complete means one template per type code, as put by updateMeetingSettings. For example,
        // "3-8" needs both the main and the sub-conference config before ensureConfigLoaded
        // succeeds.
        String[] confTypeCodes = getConfTypeCodes();
        return templates.size() == confTypeCodes.length;
    }

    private void onConfInfoMessage(SubscribeMessage msg) {
        // The cast holds because onSubscribed passes on only messages whose info is a ConfInfo.
        updateConfInfo((ConfInfo) msg.getInfo());
    }

    private void onModifyItemClick(View view, String text) {
        // The menu items are matched by view id, and the text argument plays no part in the
        // choice.
        switch (view.getId()) {
            case R.id.tv_meeting_modify_cancel:
                // 取消
                modifyDialog.dismiss();
                break;
            case R.id.tv_update_meeting:
                // 修改会议
                modifyDialog.dismiss();
                // Editing uses request code 0. onActivityResult handles that code by applying the
                // returned switch states and fetching the conference again.
                Intent intent = new Intent(this, BookingAcitivity.class);
                intent.putExtra("confId", confInfo.getId());
                intent.putExtra("meetingType", confInfo.getAllConferenceType());
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_close_meeting:
            // Closing a running meeting and cancelling a scheduled one go through the same
            // request; updateModifyMenuItems decides which of the two items is offered.
            case R.id.tv_cancel_meeting:
                // 关闭会议
                // 取消会议
                modifyDialog.dismiss();
                cancelMeeting(confInfo.getId());
                break;
        }
    }

    private void onEnterConfirm(View view, Dialog dialog) {
        // The prompt is dismissed before joining, so joinMeeting's own loading dialog or refusal
        // toast appears without the prompt on top.
        dialog.dismiss();
        joinMeeting();
    }

    private void callByNumber(String calledNmu) {
        // The switch states go into CallMedia in the order written here. The loading dialog that
        // joinMeeting opened is closed on both outcomes of makeCall.
        boolean cameraOpen = scAutoAudio.isChecked();
        boolean microOpen = scAutoVideo.isChecked();
        OneCall newCall = new OneCall(new CallData(
                calledNmu, false,
                new CallMedia(cameraOpen, microOpen),
                null));
        CallManager.getInstance().makeCall(newCall, new app.callback.ResultCallback<Void>() {
            @Override
            public void onFailure(UlinkError error) {
                LoadingProgressDialog.stopLoading();
                ToastUtils.showToast(ConfInfoActivity.this, error.errorMessage);
            }

            @Override
            public void onSuccess(Void result) {
                LoadingProgressDialog.stopLoading();
            }
        });
    }

    private void joinEcmMeeting(String confId, String password) {
        // The local ECM number and name come from MmkvUtils, with an empty default. The join
        // result does not come back here but through onCallEvent.
        String ecmNumber = MmkvUtils.getString("sp_ecm_number", "");
        String ecmName = MmkvUtils.getString("sp_ecm_name", "");
        EcmClient.getInstance().makeCall(ecmNumber, ecmName, confId, password);
    }

    private void fetchConfInfo(String confId, app.callback.ResultCallback<Result<ConfInfo>> callback) {
        // GET with the VMS token. The "queryConfInfo" tag lets onDestroy cancel it, and cancelling
        // its loading dialog finishes the screen.
        String url = Config.getVmsUrl() + "/admin/api/v2/conference/getConferenceInfo/" + confId;
        HttpClient.get().url(url)
                .tag("queryConfInfo")
                .header("Authorization", Config.getVmsToken())
                .responseType(new TypeToken<Result<ConfInfo>>() {
                }.getType())
                .parser(new ResultParser<>())
                .cancelable(true)
                .build()
                .enqueue(new HttpCallback<Result<ConfInfo>>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(ConfInfoActivity.this, getString(R.string.loading), "queryConfInfo", new LoadingProgressDialog.LoadingTagCallback() {
                            @Override
                            public void onTagCancelled(String tag) {
                                // Cancelling the initial load leaves nothing useful to show, so
                                // the screen closes.
                                ConfInfoActivity.this.finish();
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // HTTP errors are turned into a UlinkError with the same code and message,
                        // so confInfoLoaded handles both failure kinds through onFailure.
                        if (callback != null) {
                            UlinkError error = new UlinkError(code, msg);
                            callback.onFailure(error);
                        }
                    }

                    @Override
                    public void onSuccess(Result<ConfInfo> response) {
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }
                });
    }

    private void fetchTenant(String tenentId) {
        // Request errors are ignored, so autoCloudRoom keeps its last value and the account row is
        // left as it is.
        HttpClient.get().url(Config.getVmsUrl() + "/admin/api/v2/associated/getTenant/" + tenentId)
                .tag("getTenant")
                .header("Authorization", Config.getVmsToken())
                .responseType(new TypeToken<Result<Tenant>>() {
                }.getType())
                .parser(new ResultParser<>())
                .cancelable(true)
                .build()
                .enqueue(new HttpCallback<Result<Tenant>>() {
                    @Override
                    public void onError(int code, String msg) {
                    }

                    @Override
                    public void onSuccess(Result<Tenant> response) {
                        if (response.getData() != null) {
                            // An isAutoCloudRoom value of 1 turns the flag on; it is also stored
                            // under "auto_cloud_room". This reply can arrive after updateConfInfo
                            // and override the account row visibility set there.
                            autoCloudRoom = response.getData().isAutoCloudRoom() == 1;
                            MmkvUtils.putBoolean("auto_cloud_room", autoCloudRoom);
                            clMeetingAccount.setVisibility(autoCloudRoom ? View.GONE : View.VISIBLE);
                        }
                    }
                });
    }

    private void updateModifyMenuItems() {
        // Every item also needs canModify. Edit is offered for status 0 or 1, close for 1 and
        // cancel for 0. For example, a modifier of a running meeting sees edit and close but not
        // cancel.
        boolean canModify = UserUtils.canModify(confInfo);
        if ((confInfo.getStatus() == 0 || confInfo.getStatus() == 1) && canModify) {
            modifyDialog.showItem(R.id.tv_update_meeting, true);
        } else {
            modifyDialog.showItem(R.id.tv_update_meeting, false);
        }

        if (confInfo.getStatus() == 1 && canModify) {
            modifyDialog.showItem(R.id.tv_close_meeting, true);
        } else {
            modifyDialog.showItem(R.id.tv_close_meeting, false);
        }

        if (confInfo.getStatus() == 0 && canModify) {
            modifyDialog.showItem(R.id.tv_cancel_meeting, true);
        } else {
            modifyDialog.showItem(R.id.tv_cancel_meeting, false);
        }
    }

    private void showModifyDialog() {
        // The dialog and its listener are built only once; only the item visibility is recomputed
        // each time it opens.
        if (modifyDialog == null) {
            modifyDialog = new BottomDialog(this, R.layout.dialog_meeting_modify);
            modifyDialog.setOnItemClickListener((view, text) -> onModifyItemClick(view, text));
        }
        updateModifyMenuItems();
        modifyDialog.show();
    }

    private void showEnterDialog() {
        // Cancel only dismisses; confirm goes through onEnterConfirm to joinMeeting.
        if (enterDialog == null) {
            enterDialog = new NormalDialog(this)
                    .setTitle(getString(R.string.prompt))
                    .setContent(getString(R.string.meeting_started_enter))
                    .setYesOnclickListener(getString(R.string.dialog_confirm), (view, dialog) -> onEnterConfirm(view, dialog))
                    .setNoOnclickListener(getString(R.string.dialog_cancel), (view, dialog) -> dialog.dismiss());
        }
        enterDialog.show();
    }

    private void joinConference(CallMessage message) {
        // Without a waiting-room template, the join goes straight to the SFU or conference screen,
        // chosen by isSfuMode. With one, a user who can modify the conference also goes straight
        // in, and anyone else needs the invite lookup first.
        if (hasWaitingRoomTemplate(templates)) {
            if (UserUtils.canModify(confInfo)) {
                if (isSfuMode(templates)) {
                    startSfuMeeting(message);
                } else {
                    startConferenceActivity(message);
                }
            } else {
                // For others, an invite whose entry for this user has the waiting-room flag set to
                // 1 leads to the waiting room, and any other entry leads straight in. A failed
                // request also leads to the waiting room.
                fetchConfInvite(confInfo.getId(), new HttpCallback<Result<ConfInviteModel>>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(ConfInfoActivity.this, "getConfInvite");
                    }

                    @Override
                    public void onSuccess(Result<ConfInviteModel> rs) {
                        boolean b = rs != null && rs.getData() != null && isInWaitingRoomWhiteList(rs.getData().getParticipants());
                        if (b) {
                            startWaitingRoom(message);
                        } else {
                            if (isSfuMode(templates)) {
                                startSfuMeeting(message);
                            } else {
                                startConferenceActivity(message);
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        startWaitingRoom(message);
                    }
                });
            }
        } else {
            if (isSfuMode(templates)) {
                startSfuMeeting(message);
            } else {
                startConferenceActivity(message);
            }
        }
    }

    private void startCountdown(long millis) {
        // The timer ticks once a second. onFinish switches the screen to started locally, without
        // a server status, and shows the join button only for types other than "6" when joining is
        // allowed.
        cancelCountdown();
        countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For example, 3725000 ms left shows "1" + hour, "2" + minute and "5" + second,
                // using the localized unit strings.
                tvMeetingCountdown.setText(formatCountdown(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                tvMeetingStatus.setText(R.string.meeting_started);
                rlMeetingCountDown.setVisibility(View.GONE);
                btnStart.setVisibility(View.GONE);
                if (!"6".equals(confInfo.getAllConferenceType()) && joinConfAllowed) {
                    btnJoinMeeting.setVisibility(View.VISIBLE);
                }
                cancel();
            }
        };
        countDownTimer.start();
    }

    private void startLivingActivity(String confId) {
        // The live screen gets only the conference id; this screen stays open underneath.
        Intent livingIntent = new Intent(this, LivingAcitivity.class);
        livingIntent.putExtra("ulink_confid", confId);
        startActivity(livingIntent);
    }

    private void startConferenceActivity(CallMessage message) {
        // The conference subscription is dropped here unless this is an ECM meeting; then this
        // screen finishes, so no later updates are handled.
        if (!UserUtils.isEcmMeeting(confInfo)) {
            EcmClient.getInstance().unsubscribe(confInfo.getId());
        }
        LoadingProgressDialog.stopLoading();
        Intent conferenceIntent = new Intent(this, ConferenceActivity.class);
        conferenceIntent.putExtra("ulink_name", UserUtils.getUserName());
        conferenceIntent.putExtra("ulink_meeting_number", confInfo.getConfNum());
        // The extra keys are used exactly as written, spelling included, in startSfuMeeting and
        // startWaitingRoom as well.
        conferenceIntent.putExtra("ulink_meeting_passowrd", meetingPassword);
        conferenceIntent.putExtra("ulink_confid", confInfo.getId());
        conferenceIntent.putExtra("sp_audio_default", scAutoAudio.isChecked());
        conferenceIntent.putExtra("sp_video_default", scAutoVideo.isChecked());
        conferenceIntent.putExtra("message", message);
        startActivity(conferenceIntent);
        finish();
    }

    private void startMeetingNow(String confId) {
        // A GET to the startNow endpoint. On code 0 nothing on screen changes here, so the status
        // changes only when a later conference update reaches updateConfInfo.
        HttpClient.get().url(Config.getVmsUrl() + "/admin/api/v2/control/" + confId + "/startNow")
                .header("Authorization", Config.getVmsToken())
                .tag("startNow")
                .cancelable(true)
                .responseClass(Result.class)
                .parser(new ResultParser<>())
                .build()
                .enqueue(new HttpCallback<Result>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(ConfInfoActivity.this, getString(R.string.starting), "startNow");
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showToast(ConfInfoActivity.this, msg);
                    }

                    @Override
                    public void onSuccess(Result rs) {
                        // A non-zero code is shown as a toast with the server message; transport
                        // errors are shown in onError.
                        if (rs.getCode() != 0) {
                            ToastUtils.showToast(ConfInfoActivity.this, rs.getMessage());
                        }
                    }
                });
    }

    private void startSfuMeeting(CallMessage message) {
        // Same hand-off as startConferenceActivity, but it opens SFUMeetingActivity.
        if (!UserUtils.isEcmMeeting(confInfo)) {
            EcmClient.getInstance().unsubscribe(confInfo.getId());
        }
        LoadingProgressDialog.stopLoading();
        Intent sfuIntent = new Intent(this, SFUMeetingActivity.class);
        sfuIntent.putExtra("ulink_name", UserUtils.getUserName());
        sfuIntent.putExtra("ulink_meeting_number", confInfo.getConfNum());
        sfuIntent.putExtra("ulink_meeting_passowrd", meetingPassword);
        sfuIntent.putExtra("ulink_confid", confInfo.getId());
        sfuIntent.putExtra("sp_audio_default", scAutoAudio.isChecked());
        sfuIntent.putExtra("sp_video_default", scAutoVideo.isChecked());
        sfuIntent.putExtra("message", message);
        startActivity(sfuIntent);
        finish();
    }

    /**
     * The SIP conference screen dials the conference's number from the EMCU room of that number, a
     * call of its own (its id carries the DTMF digits).
     */
    private void startSipConference(CallMessage message) {
        LoadingProgressDialog.stopLoading();
        // Unlike the other join screens, this one does not unsubscribe here. It passes the whole
        // ConfInfo, the conference number as both remote_uri and gateway, and a new random call id
        // on each launch.
        Intent sipIntent = new Intent(this, SipConferenceActivity.class);
        sipIntent.putExtra("call_direction", "call_outgoing");
        sipIntent.putExtra("local_name", UserUtils.getUserName());
        sipIntent.putExtra("local_uri", MmkvUtils.getString("sp_ecm_number", ""));
        sipIntent.putExtra("remote_uri", confInfo.getConfNum());
        sipIntent.putExtra("gateway", confInfo.getConfNum());
        sipIntent.putExtra("call_id", java.util.UUID.randomUUID().toString());
        sipIntent.putExtra("sip_conf_info", confInfo);
        sipIntent.putExtra("sp_audio_default", scAutoAudio.isChecked());
        sipIntent.putExtra("sp_video_default", scAutoVideo.isChecked());
        sipIntent.putExtra("message", message);
        startActivity(sipIntent);
        finish();
    }

    private void startWaitingRoom(CallMessage message) {
        // Carries the same extras as the other join screens, plus sfu_mode worked out from the
        // templates at launch time.
        if (!UserUtils.isEcmMeeting(confInfo)) {
            EcmClient.getInstance().unsubscribe(confInfo.getId());
        }
        LoadingProgressDialog.stopLoading();
        Intent conferenceIntent = new Intent(this, WaitingRoomActivity.class);
        conferenceIntent.putExtra("ulink_name", UserUtils.getUserName());
        conferenceIntent.putExtra("ulink_meeting_number", confInfo.getConfNum());
        conferenceIntent.putExtra("ulink_meeting_passowrd", meetingPassword);
        conferenceIntent.putExtra("ulink_confid", confInfo.getId());
        conferenceIntent.putExtra("sp_audio_default", scAutoAudio.isChecked());
        conferenceIntent.putExtra("sp_video_default", scAutoVideo.isChecked());
        conferenceIntent.putExtra("message", message);
        conferenceIntent.putExtra("sfu_mode", isSfuMode(templates));
        startActivity(conferenceIntent);
        finish();
    }

    private void cancelCountdown() {
        // Clearing the field as well lets startCountdown and onDestroy call this any number of
        // times.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void updateConfInfo(ConfInfo conf) {
        // Updates that arrive after the screen is finishing or destroyed are ignored, so nothing
        // writes to views that are going away.
        if (isDestroyed() || isFinishing()) return;
        if (!isSameConference(conf)) return;

        // An update with no sub-conference list keeps the previous list, so the type-8 lookups
        // here, in copyMeetingInfo and in getJoinLink still see the last known sub-conferences.
        if (conf.getSubConferenceList() == null || conf.getSubConferenceList().isEmpty()) {
            conf.setSubConferenceList(confInfo.getSubConferenceList());
        }

        confInfo = conf;

        LogUtil.debug("ConfInfoActivity", "startTime=" + conf.getStartTime()
                + ", realStartTime=" + conf.getRealStartTime()
                + ", endTime=" + conf.getEndTime()
                + ", realEndTime=" + conf.getRealEndTime());

        if (modifyDialog != null && modifyDialog.isShowing()) {
            updateModifyMenuItems();
        }

        // The password and the settings templates are refreshed for every status. The detail texts
        // below are refreshed for every status except 2, which keeps the last ones shown.
        updatePassword(conf.getPin());
        updateMeetingSettings(conf);

        if (conf.getStatus() != 2) {
            String confTypeStr = conf.getAllConferenceType();

            tvMeetingName.setText(conf.getDescription());
            tvBookingUser.setText(conf.getBookingUserName());
            tvMeetingAccount.setText(TextUtils.isEmpty(conf.getCloudRoomName()) ? getString(R.string.nothing) : conf.getCloudRoomName());
            // Types "1", "6", "8" and "1-8" hide the meeting account row here, but fetchTenant may
            // set its visibility again when its reply arrives.
            if ("1".equals(confTypeStr)     // 思科
                    || "6".equals(confTypeStr)     // 线下
                    || "8".equals(confTypeStr)     // 腾讯
                    || "1-8".equals(confTypeStr)   // 思科+腾讯
            ) {
                clMeetingAccount.setVisibility(View.GONE);
            }

            if ("8".equals(confTypeStr)       // 腾讯
                    || "1-8".equals(confTypeStr) // 思科+腾讯
                    || "3-8".equals(confTypeStr) // ulink+腾讯
            ) {
                // The labelled block ends the search at the first sub-conference of type "8"; if
                // there is none, the row is not touched.
                exit:
                {
                    for (ConfInfo.SubConf subConf : conf.getSubConferenceList()) {
                        if ("8".equals(subConf.getSubConferenceType())) {
                            tvTencentMeetingNumber.setText(TextUtils.isEmpty(subConf.getMeetingCode())
                                    ? getString(R.string.nothing)
                                    : subConf.getMeetingCode()
                            );
                            rlTencentMeetingNumber.setVisibility(View.VISIBLE);
                            break exit;
                        }
                    }
                }
            }

            // Types "8" and "6" have no meeting number row, and type "6" has no password row
            // either, in line with what copyMeetingInfo leaves out.
            if ("8".equals(confTypeStr)   // 腾讯
                    || "6".equals(confTypeStr) // 线下
            ) {
                rlMeetingNumber.setVisibility(View.GONE);
            }
            if ("6".equals(confTypeStr)) { // 线下
                rlMeetingPassword.setVisibility(View.GONE);
            }
            tvMeetingNumber.setText(TextUtils.isEmpty(conf.getConfNum()) ? getString(R.string.nothing) : conf.getConfNum());
            tvMeetingType.setText(getConfTypeName(conf.getAllConferenceType()));
            // The actual start and end times are shown when they are set (greater than zero);
            // otherwise the scheduled ones are shown.
            if (conf.getRealStartTime() > 0) {
                tvMeetingStart.setText(DateUtils.formatDate(conf.getRealStartTime(), "yyyy-MM-dd HH:mm"));
            } else {
                tvMeetingStart.setText(DateUtils.formatDate(conf.getStartTime(), "yyyy-MM-dd HH:mm"));
            }
            if (conf.getRealEndTime() > 0) {
                tvMeetingEnd.setText(DateUtils.formatDate(conf.getRealEndTime(), "yyyy-MM-dd HH:mm"));
            } else {
                tvMeetingEnd.setText(DateUtils.formatDate(conf.getEndTime(), "yyyy-MM-dd HH:mm"));
            }
            // Both invite lists come from the same participants list, split by ptType.
            showRoomInvites(conf.getParticipants());
            showUserInvites(conf.getParticipants());
        }

        switch (conf.getStatus()) {
            case 0:
                // Setting the state to 0 arms the one-time enter prompt. For example, a sequence
                // of updates 0, then 1, then 1 prompts only once, and a screen opened when the
                // status is already 1 stays at -1 and never prompts.
                autoJoinState = 0;

                tvMeetingStatus.setText(R.string.meeting_not_started);
                long countdownMillis = getCountdownMillis(conf);
                LogUtil.debug("ConfInfoActivity", "countDownTime:" + countdownMillis);
                if (countdownMillis > 0) {
                    // The countdown restarts from the new start time on each status-0 update,
                    // because startCountdown cancels the previous timer.
                    rlMeetingCountDown.setVisibility(View.VISIBLE);
                    startCountdown(countdownMillis);
                } else {
                    rlMeetingCountDown.setVisibility(View.GONE);
                }
                break;
            case 1:
                tvMeetingStatus.setText(R.string.meeting_started);
                rlMeetingCountDown.setVisibility(View.GONE);
                // 会议开始后只提示一次进入会议
                if (autoJoinMeeting) {
                    // With auto-join on, every status-1 update joins at once, reusing
                    // lastCallMessage, which may still be null.
                    LogUtil.info("ConfInfoActivity", "autoJoinMeeting startConferenceActivity");
                    joinConference(lastCallMessage);
                } else if (!"6".equals(conf.getAllConferenceType()) && autoJoinState == 0) {
                    autoJoinState = 1;
                    if (joinConfAllowed) {
                        showEnterDialog();
                    }
                }
                break;
            case 2:
                // A cancelled meeting drops the ECM call and subscription, stops the countdown,
                // and hides the header menu so it can no longer be edited.
                hideRightButton();
                leaveEcmConference();
                cancelCountdown();
                rlMeetingCountDown.setVisibility(View.GONE);
                tvMeetingStatus.setText(R.string.meeting_cancel);
                break;
            case 10:
                //已结束
                hideRightButton();
                leaveEcmConference();
                cancelCountdown();
                rlMeetingCountDown.setVisibility(View.GONE);
                tvMeetingStatus.setText(R.string.meeting_over);
                break;
        }
        // Runs last, after joinConfAllowed and the status texts are settled, because its rules
        // read both.
        updateButtonVisibility(conf);
    }

    private void updateMeetingSettings(ConfInfo confInfo) {
        // Builds templates from the main parameters config under the first type code, and from the
        // first sub-conference's config under the second code. For example, "3-8" with both
        // configs gives the keys "03" and "08". Existing entries are replaced on each update.
        if (!"6".equals(confInfo.getAllConferenceType())) {
            rlMeetingSettings.setVisibility(View.VISIBLE);
            String[] confTypeCodes = getConfTypeCodes();
            // With no parameters config, the main template is not stored, so isTemplatesLoaded
            // stays false and opening the settings fails with its message.
            if (!TextUtils.isEmpty(confInfo.getParametersConfig()) && confTypeCodes.length > 0) {
                Template p = new Template(confInfo.getFkTemplateConfig(), "", confTypeCodes[0], confInfo.getParametersConfig());
                templates.put(confTypeCodes[0], p);
            }

            if (confInfo.getSubConferenceList() != null && confInfo.getSubConferenceList().size() > 0 && confTypeCodes.length > 1) {
                ConfInfo.SubConf subConf = confInfo.getSubConferenceList().get(0);
                Template p = new Template(subConf.getSubConfConfigTemplateId(), "", confTypeCodes[1], subConf.getSubConfConfig());
                // When both codes are equal, the second entry gets the suffix "copy" so it does
                // not overwrite the first.
                templates.put(confTypeCodes[1].equals(confTypeCodes[0]) ? confTypeCodes[1] + "copy" : confTypeCodes[1], p);
            }
        } else {
            rlMeetingSettings.setVisibility(View.GONE);
        }
    }

    private void updatePassword(String password) {
        // Empty and null PINs both become the empty string, so the join screens always get a
        // non-null password extra.
        if (TextUtils.isEmpty(password)) {
            meetingPassword = "";
            tvMeetingPassword.setText(R.string.no_password);
        } else {
            meetingPassword = password;
            tvMeetingPassword.setText(password);
        }
    }

    private void leaveEcmConference() {
        // The call is always cancelled. The subscription is dropped only for non-ECM meetings.
        // This runs on back, on the left header button, on statuses 2 and 10, and on a failed join
        // answer.
        EcmClient.getInstance().cancelCall();
        if (!UserUtils.isEcmMeeting(confInfo)) {
            EcmClient.getInstance().unsubscribe(confInfo.getId());
        }
    }

    private void checkConfInfoNotNull(ConfInfo info) {
        // finish() does not stop the caller, so callers that go on to use the info must check for
        // null again, as initData does.
        if (info == null) {
            ToastUtils.showToast(this, "会议信息为空");
            finish();
        }
    }

    private boolean isInWaitingRoomWhiteList(List<UserInvite> participants) {
        // Looks for invite entries whose ptId equals the current user id. Any matching entry with
        // the whitelist flag set to 1 is enough.
        for (UserInvite invite : participants) {
            if (TextUtils.equals(invite.getPtId(), UserUtils.getUserId())) {
                if (invite.getInWaitingRoomWhiteList() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isSfuMode(Map<String, Template> templates) {
        // SFU mode is on when any template's defaultMode equals "SFU", ignoring case. A missing
        // key reads as an empty string, and a config that fails to parse is skipped.
        for (Template template : templates.values()) {
            try {
                JSONObject obj = new JSONObject(template.getConfigstr());
                String defaultMode = obj.optString("defaultMode");
                if ("SFU".equalsIgnoreCase(defaultMode)) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void copyMeetingInfo() {
        // Finds the first type-8 sub-conference, whose code and join URL are added further down.
        ConfInfo.SubConf tmp = null;
        for (ConfInfo.SubConf subConf : confInfo.getSubConferenceList()) {
            if ("8".equals(subConf.getSubConferenceType())) {
                tmp = subConf;
                break;
            }
        }
        final ConfInfo.SubConf subConf = tmp;

        // Each line is a label, a full-width colon and a value. Which lines appear depends on the
        // type: for example, type "6" gets no number, password, record or live lines.
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.meeting_title))
                .append("：")
                .append(confInfo.getDescription())
                .append("\n");
        builder.append(getString(R.string.meeting_start_time))
                .append("：")
                .append(DateUtils.formatDate(confInfo.getStartTime(), "yyyy-MM-dd HH:mm"))
                .append("\n");
        builder.append(getString(R.string.meeting_end_time))
                .append("：")
                .append(DateUtils.formatDate(confInfo.getEndTime(), "yyyy-MM-dd HH:mm"))
                .append("\n");
        builder.append(getString(R.string.meeting_type))
                .append("：")
                .append(getConfTypeName(confInfo.getAllConferenceType()))
                .append("\n");
        // The account line appears only when the tenant does not assign cloud rooms automatically
        // and the conference has a room name.
        if (!autoCloudRoom && !TextUtils.isEmpty(confInfo.getCloudRoomName())) {
            builder.append(getString(R.string.participant_account))
                    .append("：")
                    .append(confInfo.getCloudRoomName())
                    .append("\n");
        }
        // The meeting number is left out for types "8" and "6", in line with the row hidden in
        // updateConfInfo.
        if (!"8".equals(confInfo.getAllConferenceType())   // 腾讯
                && !"6".equals(confInfo.getAllConferenceType()) // 线下
        ) {
            builder.append(getString(R.string.meeting_number))
                    .append("：")
                    .append(confInfo.getConfNum())
                    .append("\n");
        }
        if (subConf != null) {
            builder.append(getString(R.string.tencent_meeting_number))
                    .append("：")
                    .append(subConf.getMeetingCode())
                    .append("\n");
        }
        if (!"6".equals(confInfo.getAllConferenceType())) { // 线下
            builder.append(getString(R.string.meeting_password))
                    .append("：")
                    .append(TextUtils.isEmpty(confInfo.getPin()) ? getString(R.string.no_password) : confInfo.getPin())
                    .append("\n");
        }

        if (!"6".equals(confInfo.getAllConferenceType())) { // 线下
            builder.append(getString(R.string.meeting_is_record))
                    .append("：")
                    .append(confInfo.isRecord() ? getString(R.string.on) : getString(R.string.off))
                    .append("\n");
        }

        if (!"6".equals(confInfo.getAllConferenceType())) {
            builder.append(getString(R.string.meeting_is_live))
                    .append("：")
                    .append(confInfo.isLive() ? getString(R.string.on) : getString(R.string.off))
                    .append("\n");
        }

        // The help text is added only after fetchHelpText has a non-empty value, which is why
        // copyText copies through fetchHelpText.
        if (!TextUtils.isEmpty(helpText)) {
            builder.append(getString(R.string.external_call))
                    .append(helpText)
                    .append("\n");
        }

        // Join links are added only for users allowed to join. Type "8" gets only the
        // sub-conference link, and an empty URL is written as the nothing placeholder.
        if (joinConfAllowed) {
            if (!"8".equals(confInfo.getAllConferenceType())) { // 腾讯
                builder.append(getString(R.string.meeting_url))
                        .append(TextUtils.isEmpty(confInfo.getEmeeing_joinurl()) ? getString(R.string.nothing) : confInfo.getEmeeing_joinurl())
                        .append("\n");
            }
        }
        if (joinConfAllowed && subConf != null) {
            builder.append(getString(R.string.tencent_meeting_url))
                    .append(TextUtils.isEmpty(subConf.getJoinUrl()) ? getString(R.string.nothing) : subConf.getJoinUrl())
                    .append("\n");
        }
        // The live URL is added only for a live conference the user may watch, and as the last
        // entry it has no trailing newline.
        if (joinLiveAllowed) {
            if (confInfo.isLive()) {
                builder.append(getString(R.string.live_url))
                        .append(TextUtils.isEmpty(confInfo.getLiveUrl()) ? getString(R.string.nothing) : confInfo.getLiveUrl());
            }
        }

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The whole text replaces the primary clip, under the meeting_link label.
        ClipData clip = ClipData.newPlainText(getString(R.string.meeting_link), builder.toString());
        clipboard.setPrimaryClip(clip);

        ToastUtils.showToast(this, getString(R.string.copy_text_to_clipboard));
    }

    private void copyQrcodeUri(String path) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The clip holds a content URI for the saved image file, built with the fixed FileProvider
        // authority, not the bitmap itself.
        Uri uri = FileProvider.getUriForFile(this, "com.sxah.projmanager.fileprovider", new File(path));
        ClipData clipData = ClipData.newUri(getContentResolver(), "URI", uri);
        clipboard.setPrimaryClip(clipData);

        ToastUtils.showToast(this, getString(R.string.copy_qrcode_to_clipboard));
    }

    private void cancelMeeting(String confId) {
        // The body lists the one id, for example {"id":["abc"]}. If the JSONException were thrown,
        // the body would be sent as "{}".
        JSONObject object = new JSONObject();
        try {
            List<String> idList = new ArrayList<>();
            idList.add(confId);
            object.put("id", new JSONArray(idList));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A DELETE on the conference endpoint. On success the screen finishes whatever result code
        // the body holds; transport errors are shown as a toast.
        HttpClient.delete().url(Config.getVmsUrl() + "/admin/api/v2/conference")
                .tag("deleteMeeting")
                .body(object.toString())
                .cancelable(true)
                .header("Authorization", Config.getVmsToken())
                .responseClass(Result.class)
                .parser(new ResultParser<>())
                .build()
                .enqueue(new HttpCallback<Result>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(ConfInfoActivity.this, getString(R.string.loading), "deleteMeeting");
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showToast(ConfInfoActivity.this, msg);
                    }

                    @Override
                    public void onSuccess(Result rs) {
                        ConfInfoActivity.this.finish();
                    }
                });
    }

    private boolean isDefaultAudioOn(ConfInfo confInfo) {
        // Without a parameters config, audio is on unless the mute override is set. With a config,
        // the joinAudio flag decides, and it is false when missing. A config that fails to parse
        // falls back to the override rule.
        if (TextUtils.isEmpty(confInfo.getParametersConfig())) {
            return !confInfo.isJoinAudioMuteOverride();
        } else {
            JSONObject obj;
            try {
                obj = new JSONObject(confInfo.getParametersConfig());
            } catch (JSONException e) {
                e.printStackTrace();
                return !confInfo.isJoinAudioMuteOverride();
            }
            return obj.optBoolean("joinAudio");
        }
    }

    private boolean isDefaultVideoOn(ConfInfo confInfo) {
        // Same rule as isDefaultAudioOn, applied to video: the joinVideo flag, or the inverse of
        // the video mute override.
        if (TextUtils.isEmpty(confInfo.getParametersConfig())) {
            return !confInfo.isJoinVideoMuteOverride();
        } else {
            JSONObject obj;
            try {
                obj = new JSONObject(confInfo.getParametersConfig());
            } catch (JSONException e) {
                e.printStackTrace();
                return !confInfo.isJoinVideoMuteOverride();
            }
            return obj.optBoolean("joinVideo");
        }
    }

    private void fetchConfInvite(String id, HttpCallback<Result<ConfInviteModel>> callback) {
        // Each caller gives its own callback. The "getConfInvite" tag lets onDestroy cancel any
        // request still in flight.
        HttpClient.get().url(Config.getVmsUrl() + "/admin/api/v2/control/getConfInvite/" + id)
                .tag("getConfInvite")
                .cancelable(true)
                .responseType(new TypeToken<Result<ConfInviteModel>>() {
                }.getType())
                .parser(new ResultParser<>())
                .build()
                .enqueue(callback);
    }

    private String getConfTypeName(String type) {
        // The names are fixed strings, not resources, so they do not follow the app language.
        // Empty and unlisted types get the unknown name, and unlisted ones are also logged.
        if (TextUtils.isEmpty(type)) {
            return "未知会议类型";
        }

        switch (type) {
            case "1":
                return "思科视频会议";
            case "2":
                return "思科虚拟会议室";
            case "3":
                return "线上视频会议";
            case "6":
                return "线下预约会议";
            case "8":
                return "腾讯视频会议";
            case "9":
                return "ULink虚拟会议室";
            case "11":
                return "华为会议";
            case "1-8":
                return "思科+腾讯会议";
            case "3-3":
                return "ULink混合会议";
            case "3-8":
                return "ULink+腾讯会议";
            case "3-12":
                return "ULink+Zoom会议";
            default:
                LogUtil.debug("ConfInfoActivity", "getConfTypeName: " + type);
                return "未知会议类型";
        }
    }

    private String getJoinLink() {
        // Join rights come first: types "8", "1-8" and "3-8" use the first type-8 sub-conference
        // URL, and others use the main join URL. Live rights alone give the live URL without
        // checking isLive. Neither right gives null.
        String link = null;
        if (joinConfAllowed) {
            if ("8".equals(confInfo.getAllConferenceType())    // 腾讯
                    || "1-8".equals(confInfo.getAllConferenceType()) // 思科+腾讯
                    || "3-8".equals(confInfo.getAllConferenceType()) // ulink+腾讯
            ) {
                for (ConfInfo.SubConf subConf : confInfo.getSubConferenceList()) {
                    if ("8".equals(subConf.getSubConferenceType())) {
                        link = subConf.getJoinUrl();
                        break;
                    }
                }
            } else {
                link = confInfo.getEmeeing_joinurl();
            }
        } else if (joinLiveAllowed) {
            link = confInfo.getLiveUrl();
        }
        return link;
    }

    protected void ensureConfigLoaded(final ActionCallback<Void> callback) {
        // Wraps the caller's callback so that the options map is dropped and only success or
        // failure is passed on.
        final ActionCallback<HashMap<String, ArrayList<ConfigOption>>> tmpCallback = new ActionCallback<HashMap<String, ArrayList<ConfigOption>>>() {
            @Override
            public void onSuccess(HashMap<String, ArrayList<ConfigOption>> result) {
                callback.onSuccess(null);
            }

            @Override
            public void onFailure(OwtError error) {
                callback.onFailure(error);
            }
        };
        // Templates must be complete first; missing options are then fetched, and complete ones
        // succeed at once without a request.
        if (isTemplatesLoaded()) {
            if (isConfigOptionsLoaded()) {
                callback.onSuccess(null);
            } else {
                loadConfigOptions(tmpCallback);
            }
        } else {
            callback.onFailure(new OwtError("会议高级设置不完整"));
        }
    }

    @Override
    protected void onLeftButtonClick() {
        super.onLeftButtonClick();
        // The left header action also leaves the ECM call and subscription, as the back key does.
        leaveEcmConference();
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        // The right header action is the more icon, which initView shows only to admins.
        showModifyDialog();
    }

    protected void fetchConfigOptions(final String confTypeCode, final ActionCallback<HashMap<String, ArrayList<ConfigOption>>> callback) {
        // One GET per type code, all sharing the caller's callback. Each error reports its own
        // failure, so a two-code load can report failure twice.
        HttpClient.get().url(Config.getVmsUrl() + "/admin/api/v2/conference/listConfparamitemsType/" + confTypeCode)
                .tag("listConfparamitemsType")
                .header("Authorization", Config.getVmsToken())
                .cancelable(true)
                .responseType(new TypeToken<Result<ArrayList<ConfigOption>>>() {
                }.getType())
                .parser(new ResultParser<>())
                .build()
                .enqueue(new HttpCallback<Result<ArrayList<ConfigOption>>>() {
                    @Override
                    public void onError(int code, String msg) {
                        callback.onFailure(new OwtError(code, msg));

                    }

                    // Only replies with code 0 and non-null data are stored. Success is reported
                    // only once every type code has an entry, so a reply without data leaves the
                    // count short and nothing is reported. A reply with another code reports its
                    // failure.
                    @Override
                    public void onSuccess(Result<ArrayList<ConfigOption>> rs) {
                        if (rs.getCode() == 0) {
                            if (rs.getData() != null) {
                                configOptions.put(confTypeCode, rs.getData());
                            }
                        } else {
                            callback.onFailure(new OwtError(rs.getCode(), rs.getMessage()));
                            return;
                        }

                        if (isConfigOptionsLoaded()) {
                            callback.onSuccess(configOptions);
                        }
                    }
                });
    }

    protected void loadConfigOptions(final ActionCallback<HashMap<String, ArrayList<ConfigOption>>> callback) {
        // When nothing is missing this succeeds at once. Otherwise one request is sent for each
        // code, and success comes from whichever reply completes the set.
        if (isConfigOptionsLoaded()) {
            callback.onSuccess(configOptions);
        } else {
            String[] confTypeCodes = getConfTypeCodes();
            for (String confTypeCode : confTypeCodes) {
                fetchConfigOptions(confTypeCode, callback);
            }
        }
    }

    @OnClick(R.id.iv_copy_qrcode)
    public void copyQrcode() {
        // Nothing is requested without a link. The QR code encodes getJoinLink's result as 400×400
        // pixels.
        final String link = getJoinLink();
        if (TextUtils.isEmpty(link)) {
            ToastUtils.showToast(ConfInfoActivity.this, getString(R.string.link_empty));
            return;
        }
        String sdCardWritePermission = "android.permission.WRITE_EXTERNAL_STORAGE";
        String sdCardReadPermission = "android.permission.READ_EXTERNAL_STORAGE";
        new FastPermissions(this)
                .permissions(sdCardReadPermission, sdCardWritePermission)
                .rationale("为了保存二维码，我们将使用您的存储权限")
                .callback(new FastPermissions.PermissionCallback() {
                    @Override
                    public void onResult(int requestCode, boolean result, Map<String, Boolean> resultMap) {
                        // Request code 0 matches the request(0) call below. If permission is
                        // refused, nothing happens and no message is shown.
                        if (requestCode == 0) {
                            if (result) {
                                Bitmap bitmap;
                                try {
                                    bitmap = new BarcodeEncoder().encodeBitmap(link, BarcodeFormat.QR_CODE, 400, 400);
                                } catch (Exception e) {
                                    ToastUtils.showToast(ConfInfoActivity.this, getString(R.string.generate_qrcode_failed));
                                    return;
                                }

                                // The file goes to Documents/ulink in public storage, with a
                                // timestamped name such as ulink-qrcode-2000-01-01_10.30.00.jpg.
                                // Only a successful save leads to the clip copy.
                                String date = DateUtils.formatNow("yyyy-MM-dd_HH.mm.ss");
                                String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/ulink/";
                                String path = dir + "ulink-qrcode-" + date + ".jpg";
                                if (FileUtil.saveBitmap(ConfInfoActivity.this, bitmap, path)) {
                                    copyQrcodeUri(path);
                                } else {
                                    ToastUtils.showToast(ConfInfoActivity.this, getString(R.string.qrcode_save_failed));
                                }
                            }
                        }
                    }
                }).force(true).request(0);
    }

    @OnClick(R.id.iv_copy_url)
    public void copyUrl() {
        // Copies the same link the QR code would encode, as plain text.
        String link = getJoinLink();
        if (TextUtils.isEmpty(link)) {
            ToastUtils.showToast(ConfInfoActivity.this, getString(R.string.link_empty));
        } else {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getString(R.string.meeting_link), link);
            clipboard.setPrimaryClip(clip);

            ToastUtils.showToast(ConfInfoActivity.this, getString(R.string.copied_to_clipboard));
        }
    }

    @OnClick(R.id.iv_copy_text)
    public void copyText() {
        // Refresh is true, so the details are copied once the help text has been fetched or has
        // failed to load.
        fetchHelpText(confInfo.getId(), true);
    }

    @OnCheckedChanged(R.id.switch_auto_video)
    public void enableVideo(CompoundButton view, boolean checked) {
        // Cancelled and ended meetings keep the background controls hidden whatever the switch
        // state.
        if (confInfo.getStatus() == 2
                || confInfo.getStatus() == 10) {
            virtualBackgroundViews.setVisibility(View.GONE);
        } else {
            virtualBackgroundViews.setVisibility(checked ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void initView() {
        super.initView();
        setHeadTitle(getString(R.string.meeting_info));
        // Only admins get the more icon that opens the modify menu; the header also hides it for
        // statuses 2 and 10.
        if (UserUtils.isAdmin()) {
            setRightIcon(R.drawable.ic_header_more);
        } else {
            hideRightButton();
        }
        // The defaults are computed even when the extras are present, so confInfo must already be
        // set when this runs.
        boolean audioOn = getIntent().getBooleanExtra("sp_audio_default", isDefaultAudioOn(confInfo));
        boolean videoOn = getIntent().getBooleanExtra("sp_video_default", isDefaultVideoOn(confInfo));
        scAutoAudio.setChecked(audioOn);
        scAutoVideo.setChecked(videoOn);
    }

    @OnClick(R.id.btn_living)
    public void joinLiving() {
        // Uses the conference id only; the live button is shown only when isLive and
        // joinLiveAllowed hold.
        startLivingActivity(confInfo.getId());
    }

    /**
     * Templates with designatedParticipants block joining, except for ECM meetings. Types 1 and 2
     * are dialled by number. Every other type goes through EcmClient, and its answer comes back in
     * onCallEvent.
     */
    @OnClick(R.id.btn_join_meeting)
    public void joinMeeting() {
        // Designated-participant templates block joining except for ECM meetings.
        if (hasDesignatedParticipants(templates) && !UserUtils.isEcmMeeting(confInfo)) {
            ToastUtils.showToast(this, "当前会议您暂无权限加入");
            return;
        }

        // The "makeCall" loading dialog stays up until callByNumber's callbacks, onCallEvent or
        // the screen that opens close it; cancelling it stops the EcmClient connection.
        LoadingProgressDialog.showLoading(ConfInfoActivity.this, getString(R.string.loading), "makeCall", new LoadingProgressDialog.LoadingTagCallback() {
            @Override
            public void onTagCancelled(String tag) {
                EcmClient.getInstance().stopConnection();
            }
        });
        if ("1".equals(confInfo.getAllConferenceType()) || "2".equals(confInfo.getAllConferenceType())) {
            callByNumber(confInfo.getConfNum());
        } else {
            joinEcmMeeting(confInfo.getId(), confInfo.getPin());
        }
    }

    @Override
    public void onSubscribed(SubscribeMessage msg) {
        super.onSubscribed(msg);
        // Only "conf" messages that carry a ConfInfo are passed on, and they are moved to the UI
        // thread before any view is touched.
        if ("conf".equals(msg.getType()) && msg.getInfo() instanceof ConfInfo) {
            runOnUiThread(() -> onConfInfoMessage(msg));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // Request code 0 comes from the edit screen. The returned switch states are
                // applied if there is data, and the conference is fetched again whatever the
                // result code.
                if (data != null) {
                    boolean audioDefault = data.getBooleanExtra("sp_audio_default", scAutoAudio.isChecked());
                    boolean videoDefault = data.getBooleanExtra("sp_video_default", scAutoVideo.isChecked());
                    scAutoAudio.setChecked(audioDefault);
                    scAutoVideo.setChecked(videoDefault);
                }
                fetchConfInfo(confInfo.getId(), confInfoLoaded);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Every HTTP tag used in this class is cancelled, and the countdown is stopped so no tick
        // updates views after destroy.
        HttpClient.cancel("queryConfInfo");
        HttpClient.cancel("listConfparamitemsType");
        HttpClient.cancel("getTenant");
        HttpClient.cancel("getConfInvite");
        HttpClient.cancel("startNow");
        HttpClient.cancel("deleteMeeting");
        cancelCountdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back leaves the ECM call and subscription first, then goes on to the default
                // handling.
                leaveEcmConference();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnLongClick(R.id.tv_meeting_number)
    public boolean onMeetingNumberLongClick() {
        // The shown text is copied, which may be the nothing placeholder; returning true consumes
        // the long press.
        String num = tvMeetingNumber.getText().toString();
        if (!TextUtils.isEmpty(num)) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getString(R.string.meeting_number), num);
            clipboard.setPrimaryClip(clip);
            ToastUtils.showToast(this, "已复制会议号码到剪切板");
        }
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored conference replaces the current one; a missing value shows a toast and
        // finishes the screen.
        confInfo = savedInstanceState.getParcelable("ConfInfo");
        checkConfInfoNotNull(confInfo);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same key is read back in onRestoreInstanceState.
        outState.putParcelable("ConfInfo", confInfo);
    }

    @OnClick(R.id.tv_meeting_settings)
    public void openConfig() {
        // Opens MeetingConfigActivity read-only, with both maps, once templates and options are
        // complete; otherwise a toast shows the failure message.
        LoadingProgressDialog.showLoading(ConfInfoActivity.this);
        ensureConfigLoaded(
                new ActionCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        LoadingProgressDialog.stopLoading();
                        Intent intent = new Intent(ConfInfoActivity.this, MeetingConfigActivity.class);
                        intent.putExtra("MEETING_TEMPLATE", templates);
                        intent.putExtra("CONFIG_OPTIONS", configOptions);
                        intent.putExtra("ONLY_READ", true);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(OwtError error) {
                        LoadingProgressDialog.stopLoading();
                        ToastUtils.showToast(ConfInfoActivity.this, error.errorMessage);
                    }
                }
        );
    }

    /**
     * Join results from EcmClient arrive here. Code 200 with operator "joinconf" opens the
     * meeting, "joinemcu2sip" (a conference the EMCU reaches over SIP) the SIP conference screen,
     * and any other 200 message is ignored. Every other code drops the call and shows the
     * localized error for that code.
     */
    @Override
    public void onCallEvent(CallMessage message) {
        super.onCallEvent(message);
        // The message is stored before anything else, so a later auto-join can reuse it.
        lastCallMessage = message;
        int msgCode = NumberUtils.parseInt(message.getMsgCode());
        if (msgCode == 200) {
            if ("joinconf".equals(message.getOperator())) {
                joinConference(message);
            } else if ("joinemcu2sip".equals(message.getOperator())) {
                startSipConference(message);
            }
        } else {
            // Any code other than 200 drops the ECM call and subscription, closes the loading
            // dialog, and shows the localized message for that code.
            leaveEcmConference();
            LoadingProgressDialog.stopLoading();
            ToastUtils.showToast(ConfInfoActivity.this, ErrorMsg.getByCode(msgCode).getCurrentLangMsg(this));
        }
    }

    /** Applies the conference as the server gives it: on opening, and again after it was edited. */
    private final app.callback.ResultCallback<Result<ConfInfo>> confInfoLoaded = new app.callback.ResultCallback<Result<ConfInfo>>() {
        // A failed load only shows a toast; the screen keeps showing the data it already has.
        @Override
        public void onFailure(UlinkError error) {
            ToastUtils.showToast(ConfInfoActivity.this, error.errorMessage);
        }

        @Override
        public void onSuccess(Result<ConfInfo> result) {
            // Both permission flags are set before updateConfInfo, because the button and link
            // rules read them; the tenant fetch then runs on its own.
            if (result.getCode() == 0) {
                if (result.getData() == null) {
                    ToastUtils.showToast(ConfInfoActivity.this, "会议信息为空");
                } else {
                    ConfInfo info = result.getData();
                    LogUtils.debug("ConfInfoActivity", "confInfo======>" + info.getId());
                    joinConfAllowed = info.getJoinConfAuthType() == 1;
                    joinLiveAllowed = info.getJoinLiveAuthType() == 1;
                    ConfInfoActivity.this.fetchTenant(info.getTenantId());
                    updateConfInfo(info);
                }
            } else {
                ToastUtils.showToast(ConfInfoActivity.this, result.getMessage());
            }
        }
    };

    @Override
    public void initData() {
        // A "LeaveConf" broadcast with this package name goes out each time the screen is set up.
        Intent intent = new Intent();
        intent.setAction("LeaveConf");
        intent.putExtra("packageName", getPackageName());
        sendBroadcast(intent);

        // Both maps must exist before updateConfInfo runs, because updateMeetingSettings writes
        // templates and the loaded checks read both maps.
        templates = new HashMap<>();
        configOptions = new HashMap<>();

        autoJoinMeeting = getIntent().getBooleanExtra("auto_join_meeting", false);
        confInfo = getIntent().getParcelableExtra("ConfInfo");
        checkConfInfoNotNull(confInfo);
        if (confInfo != null) {
            // The intent's copy is shown at once while the server copy loads. The help text is
            // prefetched without copying, and the options are preloaded using the type codes from
            // the intent's conference.
            fetchConfInfo(confInfo.getId(), confInfoLoaded);
            updateConfInfo(confInfo);
            fetchHelpText(confInfo.getId(), false);
            loadConfigOptions(new ActionCallback<HashMap<String, ArrayList<ConfigOption>>>() {
                @Override
                public void onSuccess(HashMap<String, ArrayList<ConfigOption>> result) {
                    LogUtil.debug("ConfInfoActivity", "查询会议高级设置UI模板成功");
                }

                @Override
                public void onFailure(OwtError error) {
                    LogUtil.error("ConfInfoActivity", "查询会议高级设置UI模板失败");
                }
            });
        }
    }

    @OnClick(R.id.btn_start)
    public void start() {
        // The conference id is read from the launching intent's "ulink_confid" extra, not from
        // confInfo.
        startMeetingNow(getIntent().getStringExtra("ulink_confid"));
    }

    @OnClick(R.id.bg_selector)
    public void startVirtualBackground() {
        // The background picker is opened with all three arguments null.
        VideoBackgroundSelectorFragment fragment = new VideoBackgroundSelectorFragment(null, null, null);
        fragment.show(getSupportFragmentManager(), "VideoBackgroundSelectorFragment");
    }

    public String formatCountdown(long millis) {
        // Splits the milliseconds into units and leaves out any unit that is zero. For example,
        // 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second. 3600000 ms gives only the hour
        // part, and anything under 1000 ms gives an empty string.
        long day = millis / 1000 / 60 / 60 / 24;
        long hour = (millis / 1000 / 60 / 60) % 24;
        long minute = (millis / 1000 / 60) % 60;
        long second = (millis / 1000) % 60;
        StringBuilder builder = new StringBuilder();
        if (day > 0) {
            builder.append(day).append(getString(R.string.countdown_day));
        }
        if (hour > 0) {
            builder.append(hour).append(getString(R.string.countdown_hour));
        }
        if (minute > 0) {
            builder.append(minute).append(getString(R.string.countdown_minute));
        }
        if (second > 0) {
            builder.append(second).append(getString(R.string.countdown_second));
        }
        return builder.toString();
    }

    @Override
    public int getLayoutId() {
        // The layout must contain every view id bound by ButterKnife above.
        return R.layout.activity_conf_info;
    }
}
