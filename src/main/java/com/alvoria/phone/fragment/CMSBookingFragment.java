/*
 * Fills the booking form and turns it into a conference request. initViews either starts a new
 * meeting and loads default participants, or queries the meeting named by confId. When given that
 * meeting's details, onConfInfoLoaded fills the form, the user and room lists and the template
 * map. createRoom checks the name, time range and password, then builds a body of baseInfo plus
 * participants, to which buildRequestBody adds the conference type and each type code's template
 * settings. saveConference posts that body, while changes to a started meeting go to
 * updateConference. The label from getRangeLabel drives getRangeCodes, which decides which
 * template-map entries are read and written.
 */
package com.alvoria.phone.fragment;

import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.alvoria.phone.activity.MeetingConfigActivity;
import com.alvoria.phone.model.CloudRoomSelector;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.Template;
import com.alvoria.phone.model.UserSelector;
import com.alvoria.phone.utils.DateUtils;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.NumberUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.SimpleCallback;
import com.mideto.base.log.LogUtil;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.mideto.ulink.cicem.R;

import ecm.model.ConfInfo;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import owt.base.q;
import owt.base.z;

/**
 * The booking form for meetings on the own platform: name, time, participants, rooms, password,
 * live and recording switches and the advanced settings. Without a meeting id it books a new
 * meeting; with one it edits that meeting. The conference type comes from the "meetingType"
 * argument ("3" when absent); subclasses fix it for other platforms.
 */
public class CMSBookingFragment extends BaseBookingFragment {
    /**
     * Bound from the layout; the password, live and recording switches become the pin, live and
     * record fields of baseInfo.
     */
    @BindView(R.id.et_meeting_password)
    EditText etMeetingPassword;
    @BindView(R.id.iv_refresh_password)
    ImageView ivRefreshPassword;
    @BindView(R.id.sc_password)
    SwitchCompat scPassword;
    @BindView(R.id.tv_living)
    TextView tvLiving;
    @BindView(R.id.tv_recording)
    TextView tvRecording;
    @BindView(R.id.sc_living)
    SwitchCompat scLiving;
    @BindView(R.id.sc_recording)
    SwitchCompat scRecording;

    /** The meeting being edited, as last loaded; null while booking a new one. */
    private ConfInfo loadedConfInfo;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_cms_booking;
    }

    @Override
    public void initViews() {
        super.initViews();
        // Fresh empty lists for a new booking. In edit mode onConfInfoLoaded replaces both with
        // the meeting's participants.
        selectedUsers = new ArrayList<>();
        selectedRooms = new ArrayList<>();
        tvMeetingStartTime.setText(DateUtils.formatDate(startCalendar.getTimeInMillis(), "yyyy-MM-dd HH:mm"));
        tvMeetingEndTime.setText(DateUtils.formatDate(endCalendar.getTimeInMillis(), "yyyy-MM-dd HH:mm"));
        initTimePickers();
        // A stored length of 0 or less leaves the password field unlimited. refreshPassword reads
        // the same key to size generated passwords.
        int pwdLength = MmkvUtils.getInt("pwd_length", 0);
        if (pwdLength > 0) {
            etMeetingPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(pwdLength)});
        }
        // The password field and its refresh icon stay hidden until the password switch is on.
        showPassword(false);

        if (isCreateMode()) {
            btnCreateRoom.setVisibility(View.VISIBLE);
            // Enabled once the current user, the first participant, has loaded.
            btnCreateRoom.setEnabled(false);
            btnUpdateRoom.setVisibility(View.GONE);
            loadCurrentUser();
            // Default participants are merged into selectedUsers. Any user whose id is already
            // present is skipped, so each id appears only once.
            loadParticipants(new q<ArrayList<UserSelector>>() {
                @Override
                public void onSuccess(ArrayList<UserSelector> users) {
                    for (UserSelector user : users) {
                        if (!containsUser(user)) {
                            selectedUsers.add(user);
                        }
                    }
                    initUserList(selectedUsers);
                }

                // This override only shows error.b as a toast; the lists stay as they are.
                @Override
                public void a(z error) {
                    ToastUtils.showToast(activity, error.b);
                }
            });
        } else {
            btnCreateRoom.setVisibility(View.GONE);
            btnUpdateRoom.setVisibility(View.VISIBLE);
            // The second argument is false here and true only after a new booking is saved in
            // saveConference.
            queryConfInfo(confId, false);
        }
    }

    /**
     * A linear scan comparing ids with TextUtils.equals, so two null ids also count as a match.
     */
    private boolean containsUser(UserSelector user) {
        for (UserSelector selected : selectedUsers) {
            if (TextUtils.equals(selected.getId(), user.getId())) {
                return true;
            }
        }
        return false;
    }

    /** The conference type sent with the meeting, e.g. "3" or "3-8". */
    public String getRangeLabel() {
        // With no arguments, or an empty or missing "meetingType", the label falls back to "3".
        String meetingType = getArguments() != null ? getArguments().getString("meetingType") : null;
        return TextUtils.isEmpty(meetingType) ? "3" : meetingType;
    }

    /** The type codes whose templates and settings the meeting carries, main conference first. */
    public String[] getRangeCodes() {
        // The label picks the type codes. For example, "3-8" gives {"03", "08"} and "11" gives
        // {"10"}. Any label not listed, including "3", falls to {"03"}.
        switch (getRangeLabel()) {
            case "1":
                return new String[]{"01"};
            case "6":
                return new String[]{"06"};
            case "8":
                return new String[]{"08"};
            case "11":
                return new String[]{"10"};
            case "1-8":
                return new String[]{"01", "08"};
            case "3-8":
                return new String[]{"03", "08"};
            case "3-12":
                return new String[]{"03", "12"};
            default:
                return new String[]{"03"};
        }
    }

    public String getConferenceType() {
        return getRangeLabel();
    }

    /** The numeric conference type: the main platform of the type label. */
    public int getConferenceTypeCode() {
        // Only the part before the first "-" counts: "3-8" gives 3 and "11" gives 11.
        return NumberUtils.parseInt(getConferenceType().split("-")[0]);
    }

    public String[] getSubConferenceTypes() {
        return getRangeCodes();
    }

    /**
     * Returns the same codes as getRangeCodes, so a subclass that changes the label or the codes
     * changes template reads, the request body and onConfInfoLoaded together.
     */
    @Override
    public String[] getMeetingTypes() {
        return getSubConferenceTypes();
    }

    @Override
    public boolean isCreateMode() {
        // Create mode is exactly the case where confId is null or empty. An edit always carries an
        // id.
        return TextUtils.isEmpty(confId);
    }

    /** The settings JSON of the template chosen for a type code; "" when none is loaded. */
    protected String getConferenceConfig(String confType) {
        return getTemplateConfigStr(confType);
    }

    /** The id of the template chosen for a type code; "" when none is loaded. */
    protected String getConfigTemplateId(String confType) {
        return getTemplateId(confType);
    }

    /**
     * Adds the conference type and the advanced settings to the meeting's base info: the first
     * type code is the main conference, any further codes are its sub-conferences.
     */
    protected JSONObject buildRequestBody(JSONObject object) throws JSONException {
        // Trace for label "3-8": all_conference_type is "3-8", the main template id and settings
        // come from "03", and the two sub arrays each hold one entry for "08". With a single code
        // the sub arrays are left out. Entry i of both arrays belongs to code i+1.
        String[] confTypes = getSubConferenceTypes();
        object.put("all_conference_type", getConferenceType());
        object.put("parametersConfig", getConferenceConfig(confTypes[0]));
        object.put("fkTemplateConfig", getConfigTemplateId(confTypes[0]));
        if (confTypes.length > 1) {
            JSONArray confTemplates = new JSONArray();
            JSONArray confConfigs = new JSONArray();
            for (int i = 1; i < confTypes.length; i++) {
                confTemplates.put(getConfigTemplateId(confTypes[i]));
                confConfigs.put(getConferenceConfig(confTypes[i]));
            }
            object.put("subConfConfigTemplateIds", confTemplates);
            object.put("subConfConfigs", confConfigs);
        }
        return object;
    }

    @Override
    public void onConfInfoLoaded(ConfInfo confInfo) {
        // Kept so the update path can read the meeting's join audio and video defaults before the
        // change.
        loadedConfInfo = confInfo;
        // The meeting's tenant is sent back as tenant_id when saving.
        tenantId = confInfo.getTenantId();
        etMeetingName.setText(confInfo.getDescription());
        startCalendar.setTimeInMillis(confInfo.getStartTime());
        endCalendar.setTimeInMillis(confInfo.getEndTime());
        tvMeetingStartTime.setText(DateUtils.formatDate(confInfo.getStartTime(), "yyyy-MM-dd HH:mm"));
        tvMeetingEndTime.setText(DateUtils.formatDate(confInfo.getEndTime(), "yyyy-MM-dd HH:mm"));
        // The stored end time is the user's own choice, so it no longer follows the start time.
        tvMeetingEndTime.setTag("custom");
        // The pickers are set from the calendars just loaded, so they open on the stored times.
        startTimePicker.setDate(startCalendar);
        endTimePicker.setDate(endCalendar);
        // The start-now switch mirrors meetingStarted, so createRoom keeps the stored times for a
        // started meeting.
        scStartNow.setChecked(meetingStarted);

        // An empty pin turns the switch off and clears and hides the field. Otherwise the stored
        // pin is shown.
        boolean hasPassword = !TextUtils.isEmpty(confInfo.getPin());
        scPassword.setChecked(hasPassword);
        etMeetingPassword.setText(hasPassword ? confInfo.getPin() : "");
        showPassword(hasPassword);
        scLiving.setChecked(confInfo.isLive());
        scRecording.setChecked(confInfo.isRecord());

        // Both lists are rebuilt from the one participant list and replace the empty lists from
        // initViews.
        selectedUsers = wrapUsers(confInfo.getParticipants());
        selectedRooms = wrapCloudRooms(confInfo.getParticipants());
        initUserList(selectedUsers);
        initRoomList(selectedRooms);

        // The meeting's own settings are its templates, keyed like ConfInfoActivity keys them.
        String[] confTypes = getMeetingTypes();
        // Only a non-empty stored config overwrites the main code's template entry. Only the first
        // sub-conference is kept, under the second code; further sub-conferences and any codes
        // past the second are not stored.
        if (!TextUtils.isEmpty(confInfo.getParametersConfig()) && confTypes.length > 0) {
            getTemplateMap().put(confTypes[0], new Template(confInfo.getFkTemplateConfig(), "", confTypes[0], confInfo.getParametersConfig()));
        }
        if (confInfo.getSubConferenceList() != null && confInfo.getSubConferenceList().size() > 0 && confTypes.length > 1) {
            ConfInfo.SubConf subConf = confInfo.getSubConferenceList().get(0);
            getTemplateMap().put(confTypes[1], new Template(subConf.getSubConfConfigTemplateId(), "", confTypes[1], subConf.getSubConfConfig()));
        }
    }

    private void showPassword(boolean show) {
        etMeetingPassword.setVisibility(show ? View.VISIBLE : View.GONE);
        ivRefreshPassword.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** A new random numeric password of the configured length, six digits when none is set. */
    @OnClick(R.id.iv_refresh_password)
    public void refreshPassword() {
        // A stored length of 0 or less falls back to 6. Each position is a digit from 0 to 9, so
        // leading zeros can occur, for example "042917".
        int length = MmkvUtils.getInt("pwd_length", 0);
        if (length <= 0) {
            length = 6;
        }
        SecureRandom random = new SecureRandom();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(random.nextInt(10));
        }
        etMeetingPassword.setText(builder.toString());
    }

    @OnCheckedChanged(R.id.sc_password)
    public void enablePassword(CompoundButton buttonView, boolean isChecked) {
        // isPressed is true only for a user tap, so programmatic setChecked calls, as in
        // onConfInfoLoaded, pass through. On a started meeting the tap is undone by toggle and a
        // fixed message is shown.
        if (buttonView.isPressed() && meetingStarted) {
            buttonView.toggle();
            ToastUtils.showToast(activity, "会议已开始，该选项无法修改");
            return;
        }
        showPassword(isChecked);
        // Turning the password on with an empty field fills in a random one. A password already
        // typed is kept.
        if (isChecked && TextUtils.isEmpty(etMeetingPassword.getText())) {
            refreshPassword();
        }
    }

    @OnCheckedChanged({R.id.sc_living, R.id.sc_recording})
    public void enableLivingAndRecording(CompoundButton buttonView, boolean isChecked) {
        // Same guard as the password switch. Nothing else happens here, so no early return is
        // needed.
        if (buttonView.isPressed() && meetingStarted) {
            buttonView.toggle();
            ToastUtils.showToast(activity, "会议已开始，该选项无法修改");
        }
    }

    /** Opens the advanced settings once the templates and their options have loaded. */
    @OnClick(R.id.config_holder)
    public void openConfig() {
        // The dialog is stopped on both callback paths. isAdded is checked because the fragment
        // may have been detached by the time the result arrives.
        LoadingProgressDialog.showLoading(activity, getStringSafely(R.string.loading), "loadBookingData");
        loadBookingData(new q<Void>() {
            @Override
            public void onSuccess(Void result) {
                LoadingProgressDialog.stopLoading();
                if (!isAdded()) {
                    return;
                }
                Intent intent = new Intent(activity, MeetingConfigActivity.class);
                // The same template map that buildRequestBody reads is passed, together with the
                // option map, under request code 999.
                intent.putExtra("MEETING_TEMPLATE", getTemplateMap());
                intent.putExtra("CONFIG_OPTIONS", getConfigOptionMap());
                intent.putExtra("ONLY_READ", false);
                startActivityForResult(intent, 999);
            }

            @Override
            public void a(z error) {
                LoadingProgressDialog.stopLoading();
                ToastUtils.showToast(activity, error.b);
            }
        });
    }

    /**
     * Books the meeting (create button) or saves the changes (update button). A started meeting
     * is changed through updateConference; otherwise the meeting, with its id when editing, is
     * posted to the conference resource.
     */
    @OnClick({R.id.btn_create_room, R.id.btn_update_room})
    public void createRoom(View view) {
        String name = etMeetingName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(activity, getStringSafely(R.string.meeting_name_empty));
            return;
        }
        // A started meeting never restarts: its times come from the calendars even if the switch
        // is on.
        boolean startNow = scStartNow.isChecked() && !meetingStarted;
        long startTime;
        long endTime;
        if (startNow) {
            // The same window the room picker checked: from now for one hour.
            startTime = new Date().getTime();
            // 60 * 60 * 1000 is 3,600,000 ms, one hour after now.
            endTime = startTime + 60 * 60 * 1000;
        } else {
            startTime = startCalendar.getTimeInMillis();
            endTime = endCalendar.getTimeInMillis();
        }
        // Equal start and end times are rejected as well.
        if (endTime <= startTime) {
            ToastUtils.showToast(activity, getStringSafely(R.string.time_range_invalid));
            return;
        }
        // With the switch off the pin is sent as "", and an empty pin makes onConfInfoLoaded show
        // the switch as off.
        String password = scPassword.isChecked() ? etMeetingPassword.getText().toString() : "";
        if (scPassword.isChecked() && TextUtils.isEmpty(password)) {
            ToastUtils.showToast(activity, getStringSafely(R.string.password_not_be_empty));
            return;
        }

        JSONObject body = new JSONObject();
        try {
            JSONObject baseInfo = new JSONObject();
            // Only edits carry the id; a body without one is a new booking.
            if (!isCreateMode()) {
                baseInfo.put("id", confId);
            }
            baseInfo.put("description", name);
            baseInfo.put("startTime", startTime);
            baseInfo.put("endTime", endTime);
            baseInfo.put("startNow", startNow);
            baseInfo.put("pin", password);
            baseInfo.put("live", scLiving.isChecked());
            baseInfo.put("record", scRecording.isChecked());
            // The numeric main type, for example 3 for "3-8", is sent beside the full label that
            // buildRequestBody adds.
            baseInfo.put("confType", getConferenceTypeCode());
            baseInfo.put("tenant_id", tenantId);
            // buildRequestBody adds to baseInfo in place, so its return value is not needed.
            buildRequestBody(baseInfo);
            body.put("baseInfo", baseInfo);

            JSONArray participants = new JSONArray();
            if (selectedUsers != null) {
                for (UserSelector user : selectedUsers) {
                    // Users go in with ptType 1 and rooms with ptType 0, users first.
                    participants.put(new JSONObject().put("ptId", user.getId()).put("ptType", 1).put("name", user.getName()));
                }
            }
            if (selectedRooms != null) {
                for (CloudRoomSelector room : selectedRooms) {
                    participants.put(new JSONObject().put("ptId", room.getId()).put("ptType", 0).put("name", room.getName()));
                }
            }
            body.put("participants", participants);
        } catch (JSONException e) {
            LogUtil.error("CMSBookingFragment", "createRoom: " + e.getLocalizedMessage());
            return;
        }

        if (view.getId() == R.id.btn_update_room && loadedConfInfo != null) {
            // Tells the detail screen which join defaults the saved settings changed.
            applyParametersConfig(body, isJoinAudioMuted(loadedConfInfo), isJoinVideoMuted(loadedConfInfo));
            if (meetingStarted) {
                updateConference(confId, body);
                return;
            }
        }
        // Reached for every create, and for updates of a meeting that hasn't started or that never
        // loaded. The flag tells the reply handler which of the two it was.
        saveConference(body, view.getId() == R.id.btn_create_room);
    }

    private void saveConference(JSONObject body, boolean create) {
        // The request tag "saveConference" lets onDestroy cancel it, and the loading dialog runs
        // from onStart to onFinish.
        HttpClient.post()
                .url(Config.getVmsUrl() + "/admin/api/v2/conference")
                .header("Authorization", Config.getVmsToken())
                .tag("saveConference")
                .body(body)
                .async(true).build()
                .enqueue(new SimpleCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(activity, getStringSafely(R.string.loading), "saveConference");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showToast(activity, msg);
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A reply without a code reads as -1 and ends in the message toast.
                            int code = jsonObject.optInt("code", -1);
                            if (code == 0) {
                                if (create) {
                                    // The reply names the new meeting, whose details open next.
                                    JSONObject data = jsonObject.optJSONObject("data");
                                    // The id is taken from data.id when data is an object,
                                    // otherwise from data as a plain string. With no id the
                                    // booking screen just closes; with one, the new meeting's
                                    // details are loaded.
                                    String newId = data != null ? data.optString("id") : jsonObject.optString("data");
                                    if (TextUtils.isEmpty(newId)) {
                                        finishBookingActivity();
                                    } else {
                                        queryConfInfo(newId, true);
                                    }
                                } else {
                                    ToastUtils.showToast(activity, getStringSafely(R.string.edit_successfully));
                                    finishBookingActivity();
                                }
                            } else if (code == 2002) {
                                ToastUtils.showToast(activity, buildBusyErrorMessage(jsonObject));
                            } else {
                                ToastUtils.showToast(activity, jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            // A reply that isn't valid JSON shows a fixed parse-failure message.
                            ToastUtils.showToast(activity, "解析失败");
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the request tagged in saveConference.
        HttpClient.cancel("saveConference");
    }
}
