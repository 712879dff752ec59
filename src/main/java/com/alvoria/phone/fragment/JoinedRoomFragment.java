/*
 * Shows the participants of a joined meeting and carries out the host's actions on them and the
 * invite options for the meeting. initViews reads the fragment arguments and starts two background
 * requests. One fetches the conference's auth flags and the other prefetches the invite help text.
 * initData then builds the adapter, and the public update methods called by the hosting activity
 * forward changes to it. Host actions go either to the hosting activity, chosen by an instanceof
 * check on ConferenceActivity or SFUMeetingActivity, or as authorized POSTs to the VMS control
 * API. The invite menu reads confInfo, inviteHelpContent and the two auth flags to put a link, a
 * QR image or a text summary on the clipboard.
 */
package com.alvoria.phone.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.model.ParticipantInfo;
import api.model.Result;

import app.callback.ResultCallback;

import butterknife.BindView;
import butterknife.OnClick;

import cm.model.UlinkError;

import com.alvoria.phone.activity.ConferenceActivity;
import com.alvoria.phone.activity.SFUMeetingActivity;
import com.alvoria.phone.adapter.ParticipantAdapter;
import com.alvoria.phone.model.ConfInviteModel;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.DateUtils;
import com.alvoria.phone.utils.FileUtil;
import com.alvoria.phone.utils.KeyboardUtil;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.BottomDialog;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.mideto.cmview.view.NormalDialog;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.base.util.FastPermissions;
import com.mideto.ulink.cicem.R;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import ecm.model.ConfInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import owt.base.MediaConstraints;
import owt.base.q;
import owt.base.z;

/**
 * Serves as the click listener for the three bound buttons and as the listener for each
 * participant row's "more" button, which opens the host menu for that participant.
 */
public class JoinedRoomFragment extends BaseFragment implements View.OnClickListener, ParticipantAdapter.ParticipantMoreListener {
    private static final String TAG = JoinedRoomFragment.class.getSimpleName();

    /**
     * These default to empty strings so that TextUtils.equals and URL building get a non-null
     * value when the arguments are absent; confId becomes the path segment of every control and
     * query URL.
     */
    private String localUuid = "";
    private String confId = "";
    private String hostUuid = "";

    /**
     * Stays null until the invite request returns code 0 with data; fetchInviteAndCopy treats null
     * as "not fetched yet", so a failed fetch is retried on the next copy.
     */
    private String inviteHelpContent;
    @BindView(R.id.rv_participant_list)
    RecyclerView rvParticipantList;

    private ParticipantAdapter participantAdapter;

    @BindView(R.id.tv_all_mute)
    TextView tvAllMute;

    @BindView(R.id.tv_all_unmute)
    TextView tvAllUnMute;

    @BindView(R.id.tv_invite)
    TextView tvInvite;

    /**
     * Filled in initViews before initData builds the adapter from it; participants marked as
     * waiting are never added.
     */
    private ArrayList<ParticipantInfo> participants;
    /**
     * Set by onMoreClick and read by every host-menu action and by the rename and set-host
     * dialogs; it holds whichever row was tapped last.
     */
    private ParticipantInfo selectedParticipant;
    /**
     * Comes from the arguments only; queryConfInfo reads a fresh copy for its two flags but does
     * not replace this field, so join URL, number and times keep their argument values.
     */
    private ConfInfo confInfo;
    /**
     * Both bottom dialogs are created on first use and reused; they are re-fitted on configuration
     * change and dismissed in onDestroy.
     */
    private BottomDialog hostPowerDialog;
    private BottomDialog inviteDialog;

    /**
     * Requested through FastPermissions before the QR image is written to public storage.
     */
    private final String[] storagePermissions = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * Decides whether the "move to waiting room" item appears for ordinary participants in the
     * host menu.
     */
    private boolean waitingRoomOpened;
    /**
     * Starts true so the meeting URL is included in copied text until queryConfInfo reports
     * another auth type.
     */
    private boolean joinConfAuthEnabled = true;
    /**
     * Starts false so the live URL is left out of copied text until queryConfInfo reports auth
     * type 1.
     */
    private boolean liveAuthEnabled = false;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_joined_room;
    }


    @Override
    public void initViews() {
        participants = new ArrayList<>();
        Bundle extras = getArguments();
        if (extras != null) {
            localUuid = extras.getString("uuid", "");
            confId = extras.getString("confId", "");
            hostUuid = extras.getString("host", "");
            confInfo = extras.getParcelable("confInfo");
            waitingRoomOpened = extras.getBoolean("waitingRoomOpened", false);
            List<ParticipantInfo> list = extras.getParcelableArrayList("participants");
            if (list != null) {
                for (ParticipantInfo participantInfo : list) {
                    // Participants still in the waiting room are skipped, so the list shows only
                    // those admitted to the meeting.
                    if (participantInfo.isWaiting()) {
                        continue;
                    }
                    participants.add(participantInfo);
                }
            }
        }
        // Both requests run asynchronously with confId; nothing here waits for them, so early
        // copies may use the default flags.
        queryConfInfo(confId);
        // With copy set to false this only prefetches and caches the help text; nothing goes to
        // the clipboard.
        fetchInviteAndCopy(confId, false);
    }

    @Override
    public void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvParticipantList.setLayoutManager(layoutManager);
        participantAdapter = new ParticipantAdapter(participants, localUuid);
        participantAdapter.setListener(this);
        rvParticipantList.setAdapter(participantAdapter);
        // Must come after the adapter is set, since updateHostView also updates the adapter's host
        // marker.
        updateHostView(hostUuid);
        // 首次加入时更新举手列表
        if (confInfo != null) {
            updateHands(confInfo.getHands());
        }
    }

    /**
     * If the host menu is open, the waiting-room item is toggled at once; otherwise the flag takes
     * effect the next time showHostMenu runs.
     */
    public void setWaitingRoomOpened(boolean opened) {
        this.waitingRoomOpened = opened;
        if (hostPowerDialog != null && hostPowerDialog.isShowing()) {
            hostPowerDialog.showItem(R.id.tv_move_waiting_room, opened);
        }
    }

    /**
     * A null list is ignored; the adapter must already exist, so this works only after initData.
     */
    public void updateHands(ArrayList<String> hands) {
        if (hands != null) {
            participantAdapter.updateHands(hands);
        }
    }


    /**
     * The mute-all and unmute-all buttons are shown only when the given host uuid is the local
     * one. For example, local "a" and host "a" show them, while host "b" hides them.
     * TextUtils.equals also treats two nulls as equal.
     */
    public void updateHostView(String uuid) {
        if (TextUtils.equals(localUuid, uuid)) {
            tvAllMute.setVisibility(View.VISIBLE);
            tvAllUnMute.setVisibility(View.VISIBLE);
        } else {
            tvAllMute.setVisibility(View.GONE);
            tvAllUnMute.setVisibility(View.GONE);
        }
        participantAdapter.updateHost(uuid);
    }

    /**
     * This and the following one-line methods each hand one change to the adapter, so they all
     * need initData to have run first.
     */
    public void updateMute(String uuid, boolean isMuted) {
        participantAdapter.setParticipantOnline(uuid, isMuted);
    }

    public void updateTrack(ParticipantInfo participant, MediaConstraints.TrackKind trackKind) {
        participantAdapter.updateTrackStatus(participant, trackKind);
    }

    public void updateName(String uuid, String name) {
        participantAdapter.updateUserName(uuid, name);
    }

    public void updateSpeaker(String uuid, boolean isSharing) {
        participantAdapter.setSharing(uuid, isSharing);
    }

    public void updateRole(String uuid) {
        participantAdapter.updateSpeaker(uuid);
    }

    public void updateParticipant(ParticipantInfo participant) {
        participantAdapter.addParticipant(participant);
    }

    /**
     * Returns 0 rather than failing when called before initData has created the adapter.
     */
    public int getParticipantCount() {
        return participantAdapter != null ? participantAdapter.getItemCount() : 0;
    }

    @Override
    public void onMoreClick(View view, ParticipantInfo participantInfo) {
        selectedParticipant = participantInfo;
        if (participantInfo != null) {
            showHostMenu();
        } else {
            ToastUtils.showToast(activity, "选中用户为空");
        }
    }

    /**
     * Removes the participant from the adapter and returns what the adapter gives back, so calling
     * it shrinks the displayed list.
     */
    public ParticipantInfo getParticipant(String uuid) {
        return participantAdapter.removeParticipant(uuid);
    }

    @OnClick({R.id.tv_all_unmute, R.id.tv_all_mute, R.id.tv_invite})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_all_unmute: {
                muteParticipant(false, null, false);
                if (hostPowerDialog != null) {
                    hostPowerDialog.dismiss();
                }
            }
            break;
            case R.id.tv_all_mute: {
                muteParticipant(true, null, false);
                if (hostPowerDialog != null) {
                    hostPowerDialog.dismiss();
                }
            }
            break;
            case R.id.tv_invite: {
                showInviteMenu();
            }
            break;
            default:
                break;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (hostPowerDialog != null) {
            hostPowerDialog.fitWindows();
        }
        if (inviteDialog != null) {
            inviteDialog.fitWindows();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (inviteDialog != null) {
            inviteDialog.dismiss();
        }
        if (hostPowerDialog != null) {
            hostPowerDialog.dismiss();
        }

        HttpClient.cancel("queryConfInfo");
        HttpClient.cancel("getConfInvite");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            queryConfInfo(confId);
        }
    }

    /**
     * Dispatches a tapped host-menu item for selectedParticipant, then closes the host menu
     * whatever the item was.
     */
    private void onHostMenuClick(View view, String tagValue) {
        switch (view.getId()) {
            case R.id.tv_set_host: {
                showSetHostDialog();
            }
            break;
            case R.id.tv_set_audio: {
                // getAudio() is passed as the mute flag, so a participant with audio on (true) is
                // muted and one with audio off is unmuted. The sip flag comes from the
                // participant's role.
                muteParticipant(selectedParticipant.getAudio(), selectedParticipant.getId(), TextUtils.equals("sip", selectedParticipant.getRole()));
            }
            break;
            case R.id.tv_remove_participant: {
                // ConferenceActivity removes the participant by id and terminal name. In the SFU
                // activity the request goes through its muteParticipant(id, callback) call, and
                // the loading dialog is stopped on both outcomes.
                if (activity instanceof ConferenceActivity) {
                    ConferenceActivity conferenceActivity = (ConferenceActivity) activity;
                    conferenceActivity.removeParticipantById(selectedParticipant.getId(), selectedParticipant.getTerminalName());
                } else if (activity instanceof SFUMeetingActivity) {
                    SFUMeetingActivity meetingActivity = (SFUMeetingActivity) activity;
                    String id = selectedParticipant.getId();
                    LoadingProgressDialog.showLoading(activity, getStringSafely(R.string.loading));
                    meetingActivity.muteParticipant(id, new ResultCallback<Void>() {
                        @Override
                        public void onFailure(UlinkError ulinkError) {
                            // Loading-dialog and toast work is posted with runOnMainThread from
                            // the result callback.
                            runOnMainThread(() -> {
                                LoadingProgressDialog.stopLoading();
                                ToastUtils.showToast(activity, ulinkError.errorMessage);
                            });
                        }

                        @Override
                        public void onSuccess(Void unused) {
                            runOnMainThread(LoadingProgressDialog::stopLoading);
                        }
                    });
                }
            }
            break;
            case R.id.tv_set_active: {
                // Toggles the main view: active is the inverse of the current speaker flag, so a
                // speaker (true) sends active false. The participant is identified by terminal
                // name as uuid and by id.
                String url = Config.getVmsUrl() + "/admin/api/v2/control/" + confId + "/setSpeaker";
                JSONObject body = new JSONObject();
                try {
                    body.put("uuid", selectedParticipant.getTerminalName());
                    body.put("participantId", selectedParticipant.getId());
                    body.put("active", selectedParticipant.getSpeaker() ? false : true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                postRequest(url, body.toString());
            }
            break;
            case R.id.tv_hands_down: {
                // Always sends active false, which lowers the selected participant's raised hand,
                // identified by terminal name.
                String url = Config.getVmsUrl() + "/admin/api/v2/control/" + confId + "/setHander";
                JSONObject body = new JSONObject();
                try {
                    body.put("handerUuid", selectedParticipant.getTerminalName());
                    body.put("active", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                postRequest(url, body.toString());
            }
            break;
            case R.id.tv_move_waiting_room: {
                // Asks for confirmation first. On confirm it sends the message
                // {"event":"changeWaiting","data":{"waiting":true}} to the selected participant's
                // id through the activity's messaging call.
                new NormalDialog(activity)
                        .setTitle(String.format("确认将%s移入等候室？", selectedParticipant.getUserName()))
                        .setContent("移入等候室后，将暂停音视频通话功能。")
                        .setYesOnclickListener("确认", new NormalDialog.OnYesClickListener() {
                            @Override
                            public void onClick(View view, Dialog dialog) {
                                JSONObject msg = new JSONObject();
                                JSONObject dataContent = new JSONObject();
                                try {
                                    msg.put("event", "changeWaiting");
                                    dataContent.put("waiting", true);
                                    msg.put("data", dataContent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if (activity instanceof ConferenceActivity) {
                                    ConferenceActivity conferenceActivity = (ConferenceActivity) activity;
                                    conferenceActivity.sendMessage(selectedParticipant.getId(), msg.toString(), new q<Void>() {
                                        @Override
                                        public void a(z error) {
                                            // Only failures are reported to the user; success
                                            // needs no feedback because the message itself does
                                            // the work.
                                            ToastUtils.showToast(activity, error.b);
                                        }

                                        @Override
                                        public void onSuccess(Void unused) {

                                        }
                                    });
                                } else if (activity instanceof SFUMeetingActivity) {
                                    SFUMeetingActivity sfuMeetingActivity = (SFUMeetingActivity) activity;
                                    sfuMeetingActivity.sendConfMessage(selectedParticipant.getId(), msg.toString(), new ResultCallback<Void>() {
                                        @Override
                                        public void onFailure(UlinkError ulinkError) {
                                            ToastUtils.showToast(activity, ulinkError.errorMessage);
                                        }

                                        @Override
                                        public void onSuccess(Void unused) {

                                        }
                                    });
                                }
                                // The confirm dialog closes right after sending, without waiting
                                // for the send result.
                                dialog.dismiss();
                            }
                        })
                        .setNoOnclickListener("取消", new NormalDialog.OnNoClickListener() {
                            @Override
                            public void onClick(View view, Dialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .show();

            }
            break;
            case R.id.tv_rename_participant: {
                showRenameDialog();
            }
            break;
            default:
                break;
        }
        // Runs after every case, including the waiting-room case, whose confirm dialog is already
        // open as a separate dialog.
        if (hostPowerDialog != null) {
            hostPowerDialog.dismiss();
        }
    }

    /**
     * Shared by the set-speaker, hands-down and set-host actions. It posts the JSON body with the
     * VMS token as the Authorization header and shows a loading dialog from onStart until
     * onFinish. A transport failure shows its message, and a reply whose code is not 0 shows the
     * server's message.
     */
    private void postRequest(String url, String body) {
        HttpClient.post().url(url).header("Authorization", Config.getVmsToken())
                .tag("execPostRequest").enableLog(true).body(body)
                .resultClass(Result.class).parser(new ResultParser<>()).build()
                .enqueue(new HttpCallback<Result>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(activity, getStringSafely(R.string.loading), "execPostRequest");
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        ToastUtils.showToast(activity, errorMessage);
                    }

                    @Override
                    public void onSuccess(Result result) {
                        if (result.getCode().intValue() != 0) {
                            ToastUtils.showToast(activity, result.getMessage());
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }
                });
    }


    /**
     * Dispatches a tapped invite-menu item; each branch first closes the invite dialog, except
     * copy text, which closes it afterwards.
     */
    private void onInviteMenuClick(View view, String tagValue) {
        switch (view.getId()) {
            case R.id.tv_invite_cancel: {
                if (inviteDialog != null) {
                    inviteDialog.dismiss();
                }
            }
            break;
            case R.id.tv_sms_invite: {
                if (inviteDialog != null) {
                    inviteDialog.dismiss();
                }
                try {
                    // Opens an SMS composer with the meeting link pre-filled through the sms_body
                    // extra and the MMS/SMS MIME type. An empty link shows a toast instead, and
                    // any exception, such as no app handling the intent, ends in the open-failed
                    // toast.
                    String url = confInfo.getEmeeing_joinurl();
                    if (TextUtils.isEmpty(url)) {
                        ToastUtils.showToast(activity, getStringSafely(R.string.link_empty));
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.putExtra("sms_body", getStringSafely(R.string.meeting_link) + url);
                    intent.setType("vnd.android-dir/mms-sms");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(activity, getStringSafely(R.string.open_sms_failed));
                }
            }
            break;
            case R.id.tv_copy_url: {
                if (inviteDialog != null) {
                    inviteDialog.dismiss();
                }
                // A missing confInfo is treated like an empty link, so both show the link-empty
                // toast.
                String url = confInfo != null ? confInfo.getEmeeing_joinurl() : null;
                if (TextUtils.isEmpty(url)) {
                    ToastUtils.showToast(activity, getStringSafely(R.string.link_empty));
                    return;
                }
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText(getStringSafely(R.string.meeting_link), url);
                clipboardManager.setPrimaryClip(clipData);
                ToastUtils.showToast(activity, getStringSafely(R.string.copied_to_clipboard));
            }
            break;
            case R.id.tv_copy_text: {
                // Uses confInfo's own id as the conference uuid; the help text is fetched only if
                // it was not cached, then copyMeetingInfo runs.
                if (confInfo == null) {
                    ToastUtils.showToast(activity, "会议信息为空");
                } else {
                    String confUuid = confInfo.getId();
                    fetchInviteAndCopy(confUuid, true);
                }
                if (inviteDialog != null) {
                    inviteDialog.dismiss();
                }
            }
            break;

            // Requests storage permission with request code 0 and a rationale. Only a granted
            // result for that code goes on to build and save the QR image.
            case R.id.tv_copy_arcode: {
                if (inviteDialog != null) {
                    inviteDialog.dismiss();
                }
                new FastPermissions(this).permissions(storagePermissions)
                        .rationale("为了保存二维码，我们将使用您的存储权限")
                        .callback(new FastPermissions.PermissionCallback() {
                            @Override
                            public void onResult(int requestCode, boolean result, Map<String, Boolean> details) {
                                if (requestCode == 0 && result) {
                                    Bitmap bitmap = null;
                                    try {
                                        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                                        String url = confInfo.getEmeeing_joinurl();
                                        if (TextUtils.isEmpty(url)) {
                                            ToastUtils.showToast(activity, getStringSafely(R.string.link_empty));
                                            return;
                                        }
                                        // Encodes the join URL as a 400 by 400 pixel QR bitmap;
                                        // any encoding error shows a toast and stops before
                                        // saving.
                                        bitmap = barcodeEncoder.encodeBitmap(url, BarcodeFormat.QR_CODE, 400, 400);
                                    } catch (Exception e) {
                                        ToastUtils.showToast(activity, getStringSafely(R.string.generate_qrcode_failed));
                                        return;
                                    }
                                    // The timestamp gives each saved image its own name to the
                                    // second, so repeated saves do not overwrite each other.
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss", Locale.CHINA);
                                    String date = format.format(new Date());
                                    // The file goes into a subfolder of the shared Documents
                                    // directory; FileUtil.saveBitmap reports whether writing
                                    // worked.
                                    String filePathDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/ulink/";
                                    String fileName = filePathDir + "ulink-qrcode-" + date + ".jpg";
                                    boolean saved = FileUtil.saveBitmap(activity, bitmap, fileName);
                                    if (saved) {
                                        // Only a saved file is offered on the clipboard; a failed
                                        // save shows the save-failed toast.
                                        copyFileToClipboard(fileName);
                                    } else {
                                        ToastUtils.showToast(activity, getStringSafely(R.string.qrcode_save_failed));
                                    }
                                }
                            }
                        })
                        .showRationale(true).request(0);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Builds a multi-line "label：value" summary of confInfo and puts it on the clipboard, so
     * confInfo must be non-null. It is called only from the copy-text path, which checks that
     * first.
     */
    private void copyMeetingInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append(getStringSafely(R.string.meeting_title)).append("：").append(confInfo.getDescription()).append("\n");
        builder.append(getStringSafely(R.string.meeting_start_time)).append("：").append(DateUtils.formatDate(confInfo.getStartTime(), "yyyy-MM-dd HH:mm")).append("\n");
        builder.append(getStringSafely(R.string.meeting_end_time)).append("：").append(DateUtils.formatDate(confInfo.getEndTime(), "yyyy-MM-dd HH:mm")).append("\n");
        // 如果是自动开通云屏,则不输出接入账号
        if (!MmkvUtils.getBoolean("auto_cloud_room", false)) {
            builder.append(getStringSafely(R.string.participant_account)).append("：").append(confInfo.getCloudRoomName()).append("\n");
        }
        builder.append(getStringSafely(R.string.meeting_number)).append("：").append(confInfo.getConfNum()).append("\n");
        // An empty PIN is shown as the localized "no password" text instead of a blank value.
        builder.append(getStringSafely(R.string.meeting_password)).append("：").append(TextUtils.isEmpty(confInfo.getPin()) ? getStringSafely(R.string.no_password) : confInfo.getPin()).append("\n");
        // The external-call line appears only when the invite help text has been fetched and is
        // not empty.
        if (!TextUtils.isEmpty(inviteHelpContent)) {
            builder.append(getStringSafely(R.string.external_call)).append(inviteHelpContent).append("\n");
        }
        // The meeting URL line depends on the join auth flag from queryConfInfo, and the live URL
        // also needs the conference to be live. An empty URL prints the "nothing" text.
        if (joinConfAuthEnabled) {
            builder.append(getStringSafely(R.string.meeting_url)).append(TextUtils.isEmpty(confInfo.getEmeeing_joinurl()) ? getStringSafely(R.string.nothing) : confInfo.getEmeeing_joinurl()).append("\n");
        }
        if (liveAuthEnabled && confInfo.isLive()) {
            builder.append(getStringSafely(R.string.live_url)).append(TextUtils.isEmpty(confInfo.getLiveUrl()) ? getStringSafely(R.string.nothing) : confInfo.getLiveUrl()).append("\n");
        }

        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(getStringSafely(R.string.meeting_link), builder.toString());
        clipboardManager.setPrimaryClip(clipData);
        ToastUtils.showToast(activity, getStringSafely(R.string.copy_text_to_clipboard));
    }

    private void copyFileToClipboard(String filePath) {
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Wraps the saved file in a content URI from FileProvider with this fixed authority. The
        // authority and the file's directory must match a provider declared for the app, or
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, "com.sxah.projmanager.fileprovider", new File(filePath));
        // The clipboard receives a URI clip with label "URI" rather than the image bytes, resolved
        // through the activity's content resolver.
        ClipData clipData = ClipData.newUri(activity.getContentResolver(), "URI", uri);
        clipboardManager.setPrimaryClip(clipData);
        ToastUtils.showToast(activity, getString(R.string.copy_qrcode_to_clipboard));
    }

    /**
     * A null uuid addresses all participants. ConferenceActivity is called directly and any
     * exception is shown as a toast. SFUMeetingActivity goes through sendAllMute with a loading
     * dialog that stops on both outcomes.
     */
    private void muteParticipant(boolean isMuted, String uuid, boolean isSipClient) {
        if (activity instanceof ConferenceActivity) {
            try {
                ConferenceActivity conferenceActivity = (ConferenceActivity) activity;
                conferenceActivity.muteParticipant(isMuted, uuid, isSipClient);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(activity, e.getLocalizedMessage());
            }
        } else if (activity instanceof SFUMeetingActivity) {
            LoadingProgressDialog.showLoading(activity, getStringSafely(R.string.loading));
            SFUMeetingActivity sfuMeetingActivity = (SFUMeetingActivity) activity;
            sfuMeetingActivity.sendAllMute(isMuted, uuid, new ResultCallback<Void>() {
                @Override
                public void onFailure(UlinkError ulinkError) {
                    runOnMainThread(() -> {
                        LoadingProgressDialog.stopLoading();
                        ToastUtils.showToast(activity,ulinkError.errorMessage);
                    });
                }

                @Override
                public void onSuccess(Void unused) {
                    runOnMainThread(LoadingProgressDialog::stopLoading);
                }
            });
        }
    }

    /**
     * Sends the new display name through whichever activity type hosts the fragment; any other
     * host type does nothing.
     */
    private void renameParticipant(String uuid, String name) {
        if (activity instanceof ConferenceActivity) {
            ConferenceActivity conferenceActivity = (ConferenceActivity) activity;
            conferenceActivity.changeDisplayName(uuid, name);
        } else if (activity instanceof SFUMeetingActivity) {
            SFUMeetingActivity meetingActivity = (SFUMeetingActivity) activity;
            meetingActivity.changeParticipantName(uuid, name);
        }
    }

    /**
     * Reconfigures the reusable host menu for selectedParticipant on every call, since item
     * visibility from the last selection persists. For example, a participant with audio on gives
     * isMuted false, so the audio item reads "set mute".
     */
    private void showHostMenu() {
        boolean isMuted = !selectedParticipant.getAudio();
        boolean isHost = selectedParticipant.getHost();
        boolean isSpeaker = selectedParticipant.getSpeaker();
        boolean hasHands = selectedParticipant.getHands();

        // 先缓存弹窗内容
        if (hostPowerDialog == null) {
            // Created once and reused; its item clicks all go to onHostMenuClick.
            hostPowerDialog = new BottomDialog(activity, R.layout.dialog_host_power);
            hostPowerDialog.setOnItemClickListener((view, tagValue) -> onHostMenuClick(view, tagValue));
        }
        // 动态设置内容
        // 判断选中的是不是自己
        if (isHost && TextUtils.equals(localUuid, selectedParticipant.getTerminalName())) {
            // 选择自己，隐藏移交主持人，设置静音，移除等按钮
            hostPowerDialog.showItem(R.id.tv_set_active, true);
            hostPowerDialog.showItem(R.id.tv_set_host, false);
            hostPowerDialog.showItem(R.id.tv_set_audio, false);
            hostPowerDialog.showItem(R.id.tv_remove_participant, false);
            hostPowerDialog.showItem(R.id.tv_hands_down, false);
            hostPowerDialog.showItem(R.id.tv_move_waiting_room, false);
        } else {
            // SIP and terminal participants cannot become host, lower a hand or be moved to the
            // waiting room; they can only be muted, removed or set as main view.
            if (isSipParticipant(selectedParticipant) || isTerminalParticipant(selectedParticipant)) {
                // sip终端和终端，只能设置静音，发言人，移除等操作
                hostPowerDialog.showItem(R.id.tv_set_host, false);
                hostPowerDialog.showItem(R.id.tv_set_audio, true);
                hostPowerDialog.showItem(R.id.tv_remove_participant, true);
                hostPowerDialog.changeItemText(R.id.tv_set_audio, isMuted ? R.string.set_unmute : R.string.set_mute);
                hostPowerDialog.showItem(R.id.tv_hands_down, false);
                hostPowerDialog.showItem(R.id.tv_move_waiting_room, false);
            } else {
                hostPowerDialog.showItem(R.id.tv_set_host, true);
                hostPowerDialog.showItem(R.id.tv_set_audio, true);
                hostPowerDialog.showItem(R.id.tv_remove_participant, true);
                hostPowerDialog.changeItemText(R.id.tv_set_audio, isMuted ? R.string.set_unmute : R.string.set_mute);
                hostPowerDialog.showItem(R.id.tv_hands_down, hasHands);
                // 选了其他与会者，显示移交主持人，设置静音
                hostPowerDialog.showItem(R.id.tv_move_waiting_room, waitingRoomOpened);
            }
        }

        // This overrides whatever the branches set: the main-view item shows only under
        // ConferenceActivity, and its text flips with the current speaker flag.
        hostPowerDialog.showItem(R.id.tv_set_active, activity instanceof ConferenceActivity);
        hostPowerDialog.changeItemText(R.id.tv_set_active, isSpeaker ? R.string.unset_main_view : R.string.set_main_view);
        hostPowerDialog.show();
    }

    private boolean isSipParticipant(ParticipantInfo participantInfo) {
        // Matches the role "sip" exactly, with case mattering.
        return TextUtils.equals("sip", participantInfo.getRole());
    }

    private boolean isTerminalParticipant(ParticipantInfo participantInfo) {
        String platform = participantInfo.getPlatform();
        // "R-TERMINAL" is compared ignoring case while "W-TERMINAL" must match exactly; a null
        // platform matches neither.
        return "R-TERMINAL".equalsIgnoreCase(platform) || "W-TERMINAL".equals(platform);
    }

    /**
     * The invite dialog is built once and reused, with its clicks going to onInviteMenuClick.
     */
    private void showInviteMenu() {
        if (inviteDialog == null) {
            inviteDialog = new BottomDialog(activity, R.layout.dialog_invite_method);
            inviteDialog.setOnItemClickListener((view, tagValue) -> onInviteMenuClick(view, tagValue));
        }
        inviteDialog.show();
    }


    /**
     * Pre-fills the edit box with the selected participant's current name. Confirm goes to
     * server-side validation, and any dismissal hides the soft keyboard.
     */
    private void showRenameDialog() {
        View editContent = LayoutInflater.from(activity).inflate(R.layout.layout_rename, null);
        EditText editText = editContent.findViewById(R.id.et_name);
        if (selectedParticipant != null) {
            editText.setText(selectedParticipant.getUserName());
        }
        new NormalDialog(activity)
                .setTitle(getStringSafely(R.string.rename_participant))
                .setContent(editContent)
                .setYesOnclickListener(getStringSafely(R.string.dialog_finish), (view, dialog) -> {
                    onRenameConfirm(view, dialog);
                })
                .setNoOnclickListener(getStringSafely(R.string.dialog_cancel), (view, dialog) -> {
                    dialog.dismiss();
                })
                .setOnDialogDismissListener(dialog -> onRenameDismiss(dialog))
                .show();
    }

    /**
     * Validates the typed name with the server first. Only code 0 closes the dialog and renames
     * selectedParticipant by id; any other code shows the server message and leaves the dialog
     * open for another try.
     */
    private void onRenameConfirm(View view, Dialog dialog) {
        EditText editText = view.findViewById(R.id.et_name);
        if (selectedParticipant != null) {
            String nickName = editText.getText().toString();
            checkNickName(nickName, new q<Result<String>>() {
                @Override
                public void a(z error) {
                    ToastUtils.showToast(activity, error.b);
                }

                @Override
                public void onSuccess(Result<String> stringResult) {
                    if (stringResult.getCode() == 0) {
                        dialog.dismiss();
                        // The name is read again from the edit box at success time, so it is the
                        // text showing when the reply arrives.
                        renameParticipant(selectedParticipant.getId(), editText.getText().toString());
                    } else {
                        ToastUtils.showToast(activity, stringResult.getMessage());
                    }
                }
            });
        }
    }

    private void onRenameDismiss(DialogInterface dialogInterface) {
        KeyboardUtil.hideKeyboard(activity);
    }

    /**
     * Does nothing without a selection; otherwise it puts the participant's name into the "{name}"
     * placeholder of the confirm text.
     */
    private void showSetHostDialog() {
        if (selectedParticipant == null) {
            return;
        }
        final String name = selectedParticipant.getUserName();
        new NormalDialog(activity)
                .setTitle(getStringSafely(R.string.prompt))
                .setContent(getStringSafely(R.string.confirm_set_host).replace("{name}", name))
                .setYesOnclickListener(getStringSafely(R.string.dialog_confirm), (view, dialog) -> {
                    onSetHostConfirm(view, dialog);
                })
                .setNoOnclickListener(getStringSafely(R.string.dialog_cancel), (view, dialog) -> {
                    dialog.cancel();
                })
                .show();
    }

    /**
     * Closes the dialog, then posts the selected participant's terminal name as hostUuid to the
     * setHost control endpoint.
     */
    private void onSetHostConfirm(View view, Dialog dialog) {
        dialog.dismiss();
        String uuid = selectedParticipant.getTerminalName();
        JSONObject body = new JSONObject();
        try {
            body.put("hostUuid", uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = Config.getVmsUrl() + "/admin/api/v2/control/" + confId + "/setHost";
        postRequest(url, body.toString());
    }

    /**
     * Fetches the invite help text once and caches it, then copies the meeting info if copy is
     * true. The copy runs after success or failure, so a failed fetch still copies text without
     * the external-call line.
     */
    private void fetchInviteAndCopy(String confUuid, boolean copy) {
        if (inviteHelpContent == null) {
            String url = Config.getVmsUrl() + "/admin/api/v2/control/getConfInvite/" + confUuid;
            HttpClient.get().url(url).tag("getConfInvite")
                    .resultType(new TypeToken<Result<ConfInviteModel>>() {
                    }.getType()).parser(new ResultParser<>()).build()
                    .enqueue(new HttpCallback<Result<ConfInviteModel>>() {
                        @Override
                        public void onSuccess(Result<ConfInviteModel> confInviteModelResult) {
                            if (confInviteModelResult != null && confInviteModelResult.getCode().intValue() == 0 && confInviteModelResult.getData() != null) {
                                ConfInviteModel confInviteModel = confInviteModelResult.getData();
                                inviteHelpContent = confInviteModel.getHelpContent();
                                if (inviteHelpContent != null && confInfo != null) {
                                    // Fills in the conference number, e.g. help text "dial
                                    // ${confNum}" with number "123" becomes "dial 123". Without
                                    // confInfo the placeholder is left in place.
                                    inviteHelpContent = inviteHelpContent.replace("${confNum}", confInfo.getConfNum());
                                }
                            }
                            if (copy) {
                                copyMeetingInfo();
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            if (copy) {
                                copyMeetingInfo();
                            }
                        }
                    });
        } else {
            if (copy) {
                copyMeetingInfo();
            }
        }
    }

    /**
     * Posts the nickname to the no-auth check endpoint without an Authorization header. Transport
     * failures are wrapped as z(errorCode, errorMessage) for the callback's a method, and a
     * loading dialog covers the request.
     */
    private void checkNickName(String nickName, q<Result<String>> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("nickName", nickName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = Config.getVmsUrl() + "/admin/noauth/checkNickName";
        HttpClient.post().url(url).tag("checkNickName").body(body).enableLog(true).parser(new ResultParser<>())
                .resultType(new TypeToken<Result<String>>() {
                }.getType()).build().enqueue(new HttpCallback<Result<String>>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(activity, getString(R.string.loading), "checkNickName");
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        callback.a(new z(errorCode, errorMessage));
                    }

                    @Override
                    public void onSuccess(Result<String> stringResult) {
                        callback.onSuccess(stringResult);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }
                });
    }

    /**
     * Fetches the conference info only to set the two auth flags: a type of 1 enables each flag
     * and any other value disables it. A failed request or non-zero code leaves the previous flag
     * values in place.
     */
    private void queryConfInfo(String confUuid) {
        String requestUrl = Config.getVmsUrl() + "/admin/api/v2/conference/getConferenceInfo/" + confUuid;
        HttpClient.get().url(requestUrl)
                .tag("queryConfInfo").header("Authorization", Config.getVmsToken())
                .resultType(new TypeToken<Result<ConfInfo>>() {
                }.getType())
                .parser(new ResultParser<>())
                .enableLog(true)
                .build().enqueue(new HttpCallback<Result<ConfInfo>>() {
                    @Override
                    public void onSuccess(Result<ConfInfo> confInfoResult) {
                        if (confInfoResult.getCode() == 0 && confInfoResult.getData() != null) {
                            // This local copy shadows the confInfo field, which keeps its value
                            // from the arguments.
                            ConfInfo confInfo = confInfoResult.getData();
                            joinConfAuthEnabled = confInfo.getJoinConfAuthType() == 1;
                            liveAuthEnabled = confInfo.getJoinLiveAuthType() == 1;
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {

                    }
                });
    }
}
