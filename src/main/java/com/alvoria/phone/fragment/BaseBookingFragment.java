/*
 * Drives a meeting booking screen that subclasses specialise through getMeetingTypes, isCreateMode
 * and onConfInfoLoaded, editing a start and end time, invited users and cloud rooms. Templates and
 * config options are fetched per meeting type over HTTP into two maps keyed by type, and the maps
 * count as loaded only once they hold one entry per type, so loadBookingData chains them and
 * reports once both are complete. User and room picks come back through onActivityResult, which
 * swaps the selectedUsers or selectedRooms list and rebinds the matching adapter. Most editing
 * entry points check meetingStarted, which queryConfInfo sets from the server status, and refuse
 * changes once it is true.
 */
package com.alvoria.phone.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.model.ConferenceRes;
import api.model.Result;
import api.model.UserInvite;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.alvoria.phone.activity.BookingAcitivity;
import com.alvoria.phone.activity.ConfInfoActivity;
import com.alvoria.phone.activity.ContainerActivity;
import com.alvoria.phone.adapter.RoomSelectedAdapter;
import com.alvoria.phone.adapter.UserInviteAdapter;
import com.alvoria.phone.model.CloudRoomSelector;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.ConfigOption;
import com.alvoria.phone.model.Template;
import com.alvoria.phone.model.UserSelector;
import com.alvoria.phone.utils.DateUtils;
import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.alvoria.phone.view.picker.pickerview.builder.TimePickerBuilder;
import com.alvoria.phone.view.picker.pickerview.view.TimePickerDialog;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.callback.SimpleCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.ulink.cicem.R;
import com.google.gson.reflect.TypeToken;

import ecm.model.ConfInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import owt.base.q;
import owt.base.z;

public abstract class BaseBookingFragment extends BaseFragment implements UserInviteAdapter.OnItemClickListener, RoomSelectedAdapter.RoomRemoveListener {
    /**
     * Built on the first initRoomList call and reused after that; it reports removals back through
     * onRemoveClick.
     */
    private RoomSelectedAdapter roomAdapter;
    /**
     * Built on the first initUserList call; item taps come back through onItemClick.
     */
    private UserInviteAdapter userAdapter;
    @BindView(R.id.tv_meeting_start_time)
    TextView tvMeetingStartTime;
    /**
     * Its view tag doubles as a flag: null means the end time still follows the start time, while
     * "custom" means the user picked an end time directly.
     */
    @BindView(R.id.tv_meeting_end_time)
    TextView tvMeetingEndTime;
    @BindView(R.id.rv_user_list)
    RecyclerView rvUserList;
    @BindView(R.id.rv_room_list)
    RecyclerView rvRoomList;
    @BindView(R.id.btn_create_room)
    Button btnCreateRoom;
    @BindView(R.id.btn_update_room)
    Button btnUpdateRoom;
    @BindView(R.id.sc_startnow)
    SwitchCompat scStartNow;
    @BindView(R.id.et_meeting_name)
    EditText etMeetingName;

    /**
     * Both pickers stay null until initTimePickers runs, and chooseDateTime shows nothing while
     * they are null.
     */
    protected TimePickerDialog startTimePicker;
    protected TimePickerDialog endTimePicker;
    /**
     * Both calendars are created in initViews; the pickers read them, the selection handlers write
     * them, and openRoomsActivity sends their millisecond values to the room picker.
     */
    protected Calendar startCalendar;
    protected Calendar endCalendar;
    /**
     * Replaced wholesale by the list returned from the room picker; onRemoveClick keeps it at the
     * same indexes as the room adapter.
     */
    protected ArrayList<CloudRoomSelector> selectedRooms;
    /**
     * Replaced by the list returned from the user picker, and loadCurrentUser appends the
     * logged-in user to it. Its index i matches adapter position i + 1.
     */
    protected ArrayList<UserSelector> selectedUsers;
    /**
     * Keyed by the meeting type string as returned from getMeetingTypes, including any "copy"
     * text. onActivityResult can replace the whole map when the result code is 999.
     */
    private HashMap<String, Template> templateMap;
    /**
     * Keyed the same way as templateMap. isConfigOptionsLoaded compares its size to the number of
     * meeting types.
     */
    private HashMap<String, ArrayList<ConfigOption>> configOptionMap;
    /**
     * Read from the "ulink_confid" argument and defaults to an empty string when the key is
     * absent.
     */
    protected String confId;
    /**
     * Set only in queryConfInfo, as true when the conference status is 1. While it is true, the
     * start time, the start-now switch, and the user and room lists refuse changes.
     */
    protected boolean meetingStarted;
    /**
     * Taken from the current user's tenant in loadCurrentUser, and left unchanged when that user
     * has no tenant.
     */
    protected String tenantId;
    protected UserSelector currentUser;


    /**
     * Both calendars start at the current time, and then the end is pushed 60 minutes ahead. For
     * example, opening the screen at 09:30 gives a start of 09:30 and an end of 10:30. Both lists
     * start empty so that the adapters exist before any data arrives. The callbacks here only log
     * the result, because loadBookingData checks the maps again later.
     */
    @Override
    public void initViews() {
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        //结束时间默认显示为开始时间加1小时的时间
        endCalendar.add(Calendar.MINUTE, 60);
        // getArguments() is dereferenced directly, so this fragment has to be created with an
        // arguments bundle.
        confId = getArguments().getString("ulink_confid", "");
        //用户邀请
        initUserList(new ArrayList<>());
        //会议室邀请
        initRoomList(new ArrayList<>());

        //查询模板
        templateMap = new HashMap<>();
        // In edit mode the templates are not fetched here, so isTemplatesLoaded stays false until
        // loadBookingData or onActivityResult fills templateMap.
        if (isCreateMode()) {
            //只有新建会议才查询模板
            loadAllTemplates(new q<HashMap<String, Template>>() {
                @Override
                public void onSuccess(HashMap<String, Template> values) {
                    LogUtil.debug("BaseBookingFragment", "查询建会模板成功");
                }

                @Override
                public void a(z error) {
                    LogUtil.error("BaseBookingFragment", "查询建会模板失败：" + error.b);
                }
            });
        }

        //查询参数配置
        configOptionMap = new HashMap<>();
        // Config options are fetched in both modes. The per-type responses fill configOptionMap
        // even though this callback only logs.
        loadAllConfigOptions(new q<HashMap<String, ArrayList<ConfigOption>>>() {
            @Override
            public void onSuccess(HashMap<String, ArrayList<ConfigOption>> results) {
                LogUtil.debug("BaseBookingFragment", "查询参数配置模板成功");
            }

            @Override
            public void a(z error) {
                LogUtil.error("BaseBookingFragment", "查询参数配置模板失败：" + error.b);
            }
        });
    }


    //初始化时间选择器
    protected void initTimePickers() {
        //选择时间
        if (startTimePicker == null) {
            // The start picker opens at startCalendar's value and forwards each choice to
            // onStartTimeSelected.
            startTimePicker = new TimePickerBuilder(activity, (date, v) -> {
                onStartTimeSelected(date, v);
            })
                    .d(startCalendar)
                    .g(new boolean[]{true, true, true, true, true, false})
                    .c(true)
                    .e(5)
                    .f(2f)
                    .b(true)
                    .a();
            // The dialog can be null, and then the layout and window styling below are skipped,
            // leaving the picker with its builder defaults.
            Dialog mDialog = startTimePicker.getDialog();
            if (mDialog != null) {

                // The content is stretched to full width with zero side margins and pinned to the
                // bottom of its container.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM);

                params.leftMargin = 0;
                params.rightMargin = 0;
                startTimePicker.getContentContainer().setLayoutParams(params);

                // getWindow can return null before the dialog is attached, hence the check.
                Window dialogWindow = mDialog.getWindow();
                if (dialogWindow != null) {
                    dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);
                    //修改动画样式
                    dialogWindow.setGravity(Gravity.BOTTOM);
                    //改成Bottom,底部显示
                    dialogWindow.setDimAmount(0.3f);
                    //设置灰度，即半透明
                }
            }
        }

        // The end picker is built with the same builder chain and styling as the start picker, but
        // it opens at endCalendar and forwards to onEndTimeSelected.
        if (endTimePicker == null) {
            endTimePicker = new TimePickerBuilder(activity, (date, v) -> {
                onEndTimeSelected(date, v);
            })
                    .d(endCalendar)
                    .g(new boolean[]{true, true, true, true, true, false})
                    .c(true)
                    .e(5)
                    .f(2f)
                    .b(true)
                    .a();
            Dialog mDialog = endTimePicker.getDialog();
            if (mDialog != null) {

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM);

                params.leftMargin = 0;
                params.rightMargin = 0;
                endTimePicker.getContentContainer().setLayoutParams(params);

                Window dialogWindow = mDialog.getWindow();
                if (dialogWindow != null) {
                    dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);
                    //修改动画样式
                    dialogWindow.setGravity(Gravity.BOTTOM);
                    //改成Bottom,底部显示
                    dialogWindow.setDimAmount(0.3f);
                    //设置灰度，即半透明
                }
            }
        }
    }


    //选中开始时间
    private void onStartTimeSelected(Date date, View v) {
        // startCalendar is updated in place, so later picker openings and openRoomsActivity see
        // the new value.
        startCalendar.setTime(date);
        tvMeetingStartTime.setText(DateUtils.formatDate(date.getTime(), "yyyy-MM-dd HH:mm"));
        //如果没有自定义时间，那么自动跟开始时间加一小时时间
        if (tvMeetingEndTime.getTag() == null) {
            // Coupled mode: the end time is recomputed as start plus 60 minutes. A start chosen at
            // 14:00 gives an end of 15:00.
            endCalendar.setTime(date);
            endCalendar.add(Calendar.MINUTE, 60);
            tvMeetingEndTime.setText(DateUtils.formatDate(endCalendar.getTime(), "yyyy-MM-dd HH:mm"));
            // Also moves the end picker to the new end time, which relies on initTimePickers
            // having built endTimePicker.
            endTimePicker.setDate(endCalendar);
        }
    }

    /**
     * Setting the tag below makes later start-time changes leave the end time alone.
     */
    private void onEndTimeSelected(Date date, View v) {
        endCalendar.setTime(date);
        tvMeetingEndTime.setText(DateUtils.formatDate(date.getTime(), "yyyy-MM-dd HH:mm"));
        //如果重新更改了结束时间，就要取消联动状态了
        tvMeetingEndTime.setTag("custom");
    }


    //参数配置中的音视频开关与默认值不同时，通过Activity结果返回
    protected void applyParametersConfig(JSONObject paramsConfig, boolean defaultAudioOn, boolean defaultVideoOn) {
        // paramsConfig must hold a "baseInfo" object, and its "parametersConfig" field is itself a
        // JSON string that is parsed a second time.
        JSONObject baseInfo = paramsConfig.optJSONObject("baseInfo");
        String parametersConfigStr = baseInfo.optString("parametersConfig");
        JSONObject parametersConfigObj;
        try {
            LogUtil.debug("BaseBookingFragment", "parametersConfigStr: " + parametersConfigStr);
            // If the inner string does not parse, the method returns before any activity result is
            // set.
            parametersConfigObj = new JSONObject(parametersConfigStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // optBoolean gives false for a missing key, so a config without "joinAudio" counts as
        // audio off.
        boolean joinAudio = parametersConfigObj.optBoolean("joinAudio");
        boolean joinVideo = parametersConfigObj.optBoolean("joinVideo");
        Bundle bundle = new Bundle();
        // Only flags that differ from the defaults passed in go into the bundle. For example,
        // joinAudio false with defaultAudioOn true adds sp_audio_default=false, and the video key
        // is left out when it matches.
        if (joinAudio != defaultAudioOn) {
            LogUtil.debug("BaseBookingFragment", "修改了音频开关：" + joinAudio);
            bundle.putBoolean("sp_audio_default", joinAudio);
        }
        if (joinVideo != defaultVideoOn) {
            LogUtil.debug("BaseBookingFragment", "修改了视频开关：" + joinVideo);
            bundle.putBoolean("sp_video_default", joinVideo);
        }
        // The result is set with code 0 even when the bundle ends up empty.
        setActivityResult(0, bundle);
    }


    //关闭BookingAcitivity
    protected void finishBookingActivity() {
        // The activity is finished only when this fragment is hosted by BookingAcitivity and still
        // added; otherwise the call does nothing.
        if (activity instanceof BookingAcitivity) {
            if (isAdded()) {
                activity.finish();
            }
        }
    }


    //解析会议参数配置中的入会音频开关
    protected boolean isJoinAudioMuted(ConfInfo confInfo) {
        boolean joinAudioMute;
        // With no parametersConfig, the result is the negation of isJoinAudioMuteOverride.
        if (TextUtils.isEmpty(confInfo.getParametersConfig())) {
            joinAudioMute = !confInfo.isJoinAudioMuteOverride();
        } else {
            JSONObject paramsJson;
            try {
                paramsJson = new JSONObject(confInfo.getParametersConfig());
            } catch (JSONException e) {
                e.printStackTrace();
                // An unparsable parametersConfig falls back to the same negated override as the
                // empty case.
                return !confInfo.isJoinAudioMuteOverride();
            }
            // Returns the stored "joinAudio" value exactly as it is, and optBoolean yields false
            // when the key is missing.
            joinAudioMute = paramsJson.optBoolean("joinAudio");
        }
        return joinAudioMute;
    }

    //解析会议参数配置中的入会视频开关
    protected boolean isJoinVideoMuted(ConfInfo confInfo) {
        // Same decision as isJoinAudioMuted, using parametersConfig's "joinVideo" field or the
        // negated isJoinVideoMuteOverride.
        boolean joinVideoMute;
        if (TextUtils.isEmpty(confInfo.getParametersConfig())) {
            joinVideoMute = !confInfo.isJoinVideoMuteOverride();
        } else {
            JSONObject paramsJson;
            try {
                paramsJson = new JSONObject(confInfo.getParametersConfig());
            } catch (JSONException e) {
                e.printStackTrace();
                return !confInfo.isJoinVideoMuteOverride();
            }
            joinVideoMute = paramsJson.optBoolean("joinVideo");
        }
        return joinVideoMute;
    }


    //ptType不为1的与会方视为云会议室
    protected ArrayList<CloudRoomSelector> wrapCloudRooms(List<UserInvite> userInvites) {
        // Together with wrapUsers this splits one invite list by ptType. For invites with ptType
        // 1, 2 and 3, wrapUsers keeps the first and this method keeps the other two.
        ArrayList<CloudRoomSelector> rooms = new ArrayList<>();
        // A null or empty input gives an empty list, never null.
        if (userInvites != null && userInvites.size() > 0) {
            for (UserInvite userInvite : userInvites) {
                if (userInvite.getPtType() != 1) {
                    rooms.add(new CloudRoomSelector().wrapUserInvite(userInvite));
                }
            }
        }
        return rooms;
    }

    //ptType为1的与会方视为用户
    protected ArrayList<UserSelector> wrapUsers(List<UserInvite> userInvites) {
        // A null or empty input gives an empty list. Only entries with ptType exactly 1 are
        // wrapped.
        ArrayList<UserSelector> users = new ArrayList<>();
        if (userInvites != null && userInvites.size() > 0) {
            for (UserInvite userInvite : userInvites) {
                if (userInvite.getPtType() == 1) {
                    users.add(UserSelector.wrapUserInvite(userInvite));
                }
            }
        }
        return users;
    }


    //获取参会成员
    protected void loadParticipants(q<ArrayList<UserSelector>> callback) {
        // The participant token comes from the "Participants" argument and is appended to the
        // request path.
        String token = getArguments().getString("Participants");
        if (TextUtils.isEmpty(token)) {
            LogUtil.debug("BaseBookingFragment", "getPariticipantsByToken, token为空");
            // When there is no token, the method succeeds at once with an empty list, without any
            // request or loading dialog.
            callback.onSuccess(new ArrayList<>());
        } else {
            // Shows a loading dialog tagged "getParticipantsByToken" for the length of the
            // request, and forwards HTTP errors to a(...) as a z holding the code and message.
            HttpClient.get()
                    .url(Config.getVmsUrl() + "/admin/api/v2/associated/getParticipantsByToken/" + token)
                    .header("Authorization", Config.getVmsToken())
                    .tag("getParticipantsByToken")
                    .parser(new ResultParser<>())
                    .type(new TypeToken<ArrayList<UserSelector>>() {
                    }.getType())
                    .async(true).build()
                    .enqueue(new HttpCallback<ArrayList<UserSelector>>() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            LoadingProgressDialog.showLoading(activity, "获取参会人", "getParticipantsByToken");
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            LoadingProgressDialog.stopLoading();
                        }

                        @Override
                        public void onError(int code, String msg) {
                            callback.a(new z(code, msg));
                        }

                        @Override
                        public void onSuccess(ArrayList<UserSelector> result) {
                            // Every returned participant is marked selected before it is handed
                            // on.
                            for (UserSelector user : result) {
                                user.setSelected(true);
                            }
                            callback.onSuccess(result);
                        }
                    });
        }
    }


    //初始化会议室列表
    protected void initRoomList(ArrayList<CloudRoomSelector> rooms) {
        // The first call builds the adapter and layout manager, and later calls only swap the
        // data, so the listener and layout manager are set up once.
        if (roomAdapter == null) {
            roomAdapter = new RoomSelectedAdapter(rooms);
            roomAdapter.setListener(this);
            // Vertical scrolling is turned off in the layout manager, so the list does not scroll
            // by itself.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            rvRoomList.setLayoutManager(layoutManager);
            rvRoomList.setAdapter(roomAdapter);

        } else {
            roomAdapter.setRooms(rooms);
        }
    }

    //初始化参会用户列表
    protected void initUserList(ArrayList<UserSelector> users) {
        // users must be non-null, because size() is called before any check.
        LogUtil.debug("BaseBookingFragment", "initUserList: " + users.size());
        if (userAdapter == null) {
            userAdapter = new UserInviteAdapter(users);
            userAdapter.setOnItemClickListener(this);
            // A 4-column grid with vertical scrolling turned off, so 9 entries take 3 rows.
            GridLayoutManager layoutManager = new GridLayoutManager(activity, 4) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            rvUserList.setLayoutManager(layoutManager);
            rvUserList.setAdapter(userAdapter);
        } else {
            // Later calls replace the adapter's users instead of creating a new adapter.
            userAdapter.replaceUsers(users);
        }
    }

    /**
     * Returns an empty string when no template is stored for the given type, for example before
     * loading has finished.
     */
    public String getTemplateId(String meetingTypeString) {
        if (templateMap.get(meetingTypeString) != null) {
            return templateMap.get(meetingTypeString).getId();
        } else {
            return "";
        }
    }

    /**
     * Same lookup as getTemplateId, returning the template's config string, or an empty string
     * when none is stored.
     */
    public String getTemplateConfigStr(String meetingTypeString) {
        if (templateMap.get(meetingTypeString) != null) {
            return templateMap.get(meetingTypeString).getConfigstr();
        } else {
            return "";
        }
    }

    /**
     * Returns the field itself, so changes made by a caller affect isTemplatesLoaded.
     */
    public HashMap<String, Template> getTemplateMap() {
        return templateMap;
    }

    /**
     * Returns the live map that loadConfigOptions fills.
     */
    public HashMap<String, ArrayList<ConfigOption>> getConfigOptionMap() {
        return configOptionMap;
    }


    /**
     * Reports onSuccess(null) once templates and config options are both complete for every
     * meeting type, loading only what is missing, in the order templates then config options. Any
     * failure from either stage goes to a(...) on the argument.
     */
    protected void loadBookingData(q<Void> callEdirBackground) {
        // Shared by both branches below, so the outcome of the config-option stage is handled in
        // one place.
        q<HashMap<String, ArrayList<ConfigOption>>> callback = new q<HashMap<String, ArrayList<ConfigOption>>>() {
            @Override
            public void onSuccess(HashMap<String, ArrayList<ConfigOption>> result) {
                //查询系统参数配置完成
                callEdirBackground.onSuccess(null);

            }

            @Override
            public void a(z error) {
                //查询系统参数配置失败
                callEdirBackground.a(error);
            }
        };
        // When the templates are already complete, only the config-option stage is left.
        if (isTemplatesLoaded()) {
            //查询参数配置
            if (isConfigOptionsLoaded()) {
                callEdirBackground.onSuccess(null);
            } else {
                loadAllConfigOptions(callback);
            }
        } else {
            //查询到模板后，加载参数配置
            q<HashMap<String, Template>> mycallback = new q<HashMap<String, Template>>() {
                // Runs only after loadTemplate has stored a template for every type, because
                // loadTemplate calls onSuccess only when the set is complete.
                @Override
                public void onSuccess(HashMap<String, Template> result) {
                    //查询参数配置
                    if (isConfigOptionsLoaded()) {
                        callEdirBackground.onSuccess(null);
                    } else {
                        loadAllConfigOptions(callback);
                    }
                }

                @Override
                public void a(z error) {
                    //查询模板失败
                    callEdirBackground.a(error);
                }
            };
            //查询模板
            loadAllTemplates(mycallback);
        }
    }

    //每种会议类型都已查询到模板
    private synchronized boolean isTemplatesLoaded() {
        // Complete means one entry per meeting type. With 3 types, the third distinct key stored
        // makes this true.
        return templateMap.size() == getMeetingTypes().length;
    }


    /**
     * Subclasses give the meeting type keys that drive both per-type loads. The loads treat a null
     * array as an error.
     */
    public abstract String[] getMeetingTypes();

    //每种会议类型都已查询到参数配置
    private synchronized boolean isConfigOptionsLoaded() {
        // Same count check as isTemplatesLoaded, applied to configOptionMap.
        return configOptionMap.size() == getMeetingTypes().length;
    }



    /**
     * Decides whether initViews fetches templates up front. In edit mode they are fetched later,
     * through loadBookingData.
     */
    public abstract boolean isCreateMode();


    //开启会议详情
    protected void openConfInfo(ConfInfo confInfo) {
        // Passes the conference id, its number and the whole ConfInfo object to ConfInfoActivity.
        Intent intent = new Intent(activity, ConfInfoActivity.class);
        intent.putExtra("ulink_confid", confInfo.getId());
        intent.putExtra("ulink_meeting_number", confInfo.getConfNum());
        intent.putExtra("ConfInfo", confInfo);
        startActivity(intent);
    }


    /**
     * Only the start time is locked once the meeting has started, so the end time can still be
     * changed.
     */
    @OnClick({R.id.tv_meeting_start_time, R.id.tv_meeting_end_time})
    public void chooseDateTime(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.tv_meeting_start_time:
                //如果会议已开始，提示该选项无法修改
                if (meetingStarted) {
                    // A started meeting keeps its start time, so the start picker is not opened.
                    ToastUtils.showToast(activity, "会议已开始，该选项无法修改");
                } else {
                    //选择时间
                    if (startTimePicker != null) {
                        // Does nothing when initTimePickers has not run yet.
                        startTimePicker.show(true);
                    }
                }
                break;
            case R.id.tv_meeting_end_time:
                // This branch does not check meetingStarted.
                if (endTimePicker != null) {
                    endTimePicker.show(true);
                }
                break;
        }
    }

    /**
     * isPressed separates a real tap from a programmatic setChecked, which also fires this
     * callback.
     */
    @OnCheckedChanged(R.id.sc_startnow)
    public void enableStartNow(CompoundButton buttonView, boolean isChecked) {
        //只处理用户手动切换
        if (buttonView.isPressed()) {
            //如果会议已开始，恢复开关并提示该选项无法修改
            if (meetingStarted) {
                // toggle puts the switch back to its previous state after the user flipped it on a
                // started meeting.
                buttonView.toggle();
                ToastUtils.showToast(activity, "会议已开始，该选项无法修改");
            }
        }
    }

    //查询会议信息
    protected void queryConfInfo(String confId, boolean anotherDirection) {
        // Asks for page 1 with 1 row filtered by id, so at most one conference is expected and
        // only the first one is used.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", 1);
            jsonObject.put("rows", 1);
            jsonObject.put("id", confId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request shows a loading dialog tagged "queryConfInfo" and hides it in onFinish.
        HttpClient.post()
                .url(Config.getVmsUrl() + "/admin/api/v2/conference/getConferenceInfo")
                .header("Authorization", Config.getVmsToken())
                .tag("queryConfInfo")
                .responseParser(new ResultParser<>())
                .body(jsonObject)
                .responseType(new TypeToken<Result<ConferenceRes>>() {
                }.getType())
                .async(true).build()
                .enqueue(new HttpCallback<Result<ConferenceRes>>() {
                    @Override
                    public void onSuccess(Result<ConferenceRes> result) {
                        // A success needs code 0 and at least one conference. Any other result
                        // shows the server message as a toast.
                        if (result.getCode() == 0
                                && result.getData() != null
                                && result.getData().getConferences() != null
                                && result.getData().getConferences().size() > 0) {
                            List<ConfInfo> conferenceList = result.getData().getConferences();
                            ConfInfo confInfo = conferenceList.get(0);
                            // anotherDirection opens the details screen instead of filling this
                            // form. In that case meetingStarted is not updated and
                            // onConfInfoLoaded is not called.
                            if (anotherDirection) {
                                openConfInfo(confInfo);
                            } else {
                                // Status 1 locks editing, and it is set before onConfInfoLoaded
                                // runs, so the subclass sees the new value.
                                meetingStarted = confInfo.getStatus() == 1;
                                onConfInfoLoaded(confInfo);
                            }
                        } else {
                            ToastUtils.showToast(activity, result.getMessage());
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        LogUtil.error("BaseBookingFragment", msg);
                        ToastUtils.showToast(activity, msg);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(activity, getStringSafely(R.string.loading), "queryConfInfo");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                        // With anotherDirection set, onFinish also closes BookingAcitivity after
                        // ConfInfoActivity has been started.
                        if (anotherDirection) {
                            finishBookingActivity();
                        }
                    }
                });
    }


    //查询某一会议类型的参数配置项
    protected void loadConfigOptions(String clientType, q<HashMap<String, ArrayList<ConfigOption>>> callback) {
        // The map key keeps clientType as passed in, while the URL has "copy" removed. So "Xcopy"
        // and "X" hit the same endpoint but are stored as two separate keys.
        HttpClient.get()
                .url(Config.getVmsUrl() + "/admin/api/v2/conference/listConfparamitemsType/" + clientType.replace("copy", ""))
                .header("Authorization", Config.getVmsToken())
                .type(new TypeToken<Result<ArrayList<ConfigOption>>>() {
                }.getType())
                .parser(new ResultParser<>())
                .async(true).build()
                .enqueue(new HttpCallback<Result<ArrayList<ConfigOption>>>() {
                    @Override
                    public void onError(int code, String msg) {
                        callback.a(new z(code, msg));
                    }

                    @Override
                    public void onSuccess(Result<ArrayList<ConfigOption>> result) {
                        // A non-zero code or null data counts as a failure for this type, and
                        // nothing is stored for it.
                        if (result.getCode() == 0 && result.getData() != null) {
                            configOptionMap.put(clientType, result.getData());
                        } else {
                            callback.a(new z(result.getCode(), result.getMessage()));
                            return;
                        }
                        // onSuccess is called only by the response that completes the set. Earlier
                        // responses store their entry and return without calling anything.
                        if (isConfigOptionsLoaded()) {
                            callback.onSuccess(configOptionMap);
                        }
                    }
                });
    }


    //查询所有会议类型的参数配置项
    protected void loadAllConfigOptions(q<HashMap<String, ArrayList<ConfigOption>>> callback) {
        // Calls getMeetingTypes more than once, so a subclass should return a stable array. A null
        // or empty array is reported through a(...) with a message-only z.
        if (getMeetingTypes() == null || getMeetingTypes().length == 0) {
            callback.a(new z("没有会议类型"));
            return;
        } else if (isConfigOptionsLoaded()) {
            // Options that are already complete are returned at once, without any request.
            callback.onSuccess(configOptionMap);
            return;
        }
        // Sends one request per meeting type in parallel, and each response stores its own entry
        // in configOptionMap.
        for (String type : getMeetingTypes()) {
            loadConfigOptions(type, callback);
        }
    }

    //加载当前登录用户信息
    protected void loadCurrentUser() {
        // The user id is read from MMKV under "sp_userid". A missing id gives an empty string,
        // which is appended to the path.
        String userid = MmkvUtils.getString("sp_userid", "");
        // Shows a loading dialog tagged "getMyInfo" while the request runs. Errors are shown only
        // as a toast.
        HttpClient.get()
                .url(Config.getVmsUrl() + "/admin/api/v2/associated/getUser/" + userid)
                .header("Authorization", Config.getVmsToken())
                .tag("getMyInfo")
                .type(new TypeToken<Result<UserSelector>>() {
                }.getType())
                .parser(new ResultParser<>())
                .async(true)
                .build().enqueue(new HttpCallback<Result<UserSelector>>() {

            @Override
            public void onStart() {
                super.onStart();
                LoadingProgressDialog.showLoading(activity, getStringSafely(R.string.loading), "getMyInfo");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
            }

            @Override
            public void onSuccess(Result<UserSelector> result) {
                // Skips all view updates when the host activity has been destroyed while the
                // request was running.
                if (activity.isDestroyed()) {
                    return;
                }
                // With code 0, getData() is used directly, so a null user here would throw on
                // setSelected.
                if (result.getCode() == 0) {
                    currentUser = result.getData();
                    // The current user is marked selected and appended to selectedUsers, which
                    // must already be non-null at this point.
                    currentUser.setSelected(true);
                    selectedUsers.add(currentUser);
                    if (currentUser.getTenant() != null) {
                        tenantId = currentUser.getTenant().getId();
                    }
                    LogUtil.debug("BaseBookingFragment", "添加当前登录用户" + selectedUsers.size());
                    initUserList(selectedUsers);
                    // The meeting name defaults to the user's name followed by the someone_meeting
                    // string.
                    etMeetingName.setText(currentUser.getName() + getStringSafely(R.string.someone_meeting));
                    //准备就绪，启用创建按钮
                    btnCreateRoom.setEnabled(true);
                } else {
                    ToastUtils.showToast(activity, result.getMessage());
                }
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtils.showToast(activity, msg);
            }
        });
    }


    //邀请用户
    @Override
    public void onItemClick(View view, int position) {
        // A started meeting blocks both adding and removing users.
        if (meetingStarted) {
            ToastUtils.showToast(activity, "会议已开始，该选项无法修改");
            return;
        }
        // Position 0 opens the user picker, and the selection comes back as result code 0 in
        // onActivityResult.
        if (position == 0) {

            Intent intent = new Intent(activity, ContainerActivity.class);
            intent.putExtra("users_selected", selectedUsers);
            intent.putExtra("content_type", 0);
            startActivityForResult(intent, 0);
        } else {
            // Adapter positions are shifted by one from the list, so tapping position 3 removes
            // selectedUsers entry 2. The adapter removal runs even when the list check fails.
            if (selectedUsers != null && selectedUsers.size() > (position - 1)) {
                selectedUsers.remove(position - 1);
            }
            userAdapter.removeUser(position);
        }
    }


    //查询某一会议类型的模板
    protected void loadTemplate(String clientType, q<HashMap<String, Template>> callback) {
        // The type is stored under the key as passed in, and "copy" is removed only from the URL,
        // in the same way as loadConfigOptions.
        HttpClient.get()
                .url(Config.getVmsUrl() + "/admin/api/v2/associated/getConfParamByType/" + clientType.replace("copy", ""))
                .header("Authorization", Config.getVmsToken())
                .type(new TypeToken<Result<List<Template>>>() {
                }.getType())
                .parser(new ResultParser<>())
                .async(true).build()
                .enqueue(new HttpCallback<Result<List<Template>>>() {
                    @Override
                    public void onError(int code, String msg) {
                        callback.a(new z(code, msg));
                    }

                    @Override
                    public void onSuccess(Result<List<Template>> result) {
                        // Only the first template in the returned list is kept for each type.
                        if (result.getCode() == 0 && result.getData() != null && result.getData().size() > 0) {
                            templateMap.put(clientType, result.getData().get(0));
                        } else {
                            // Code 0 with an empty list gets a local message, and any other code
                            // passes on the server message.
                            callback.a(new z(result.getCode(), result.getCode() == 0 ? "会议高级设置不完整" : result.getMessage()));
                            return;
                        }
                        // As in loadConfigOptions, only the response that completes the set calls
                        // onSuccess.
                        if (isTemplatesLoaded()) {
                            callback.onSuccess(templateMap);
                        }
                    }
                });
    }


    //查询所有会议类型的模板
    protected void loadAllTemplates(q<HashMap<String, Template>> callback) {
        // Only null is rejected here. An empty array makes isTemplatesLoaded true, since 0 equals
        // 0, so onSuccess is called at once with the empty map.
        if (getMeetingTypes() == null) {
            callback.a(new z("没有会议类型"));
            return;
        } else if (isTemplatesLoaded()) {
            callback.onSuccess(templateMap);
            return;
        }
        // Sends one request per meeting type, and each stores into templateMap under its own key.
        for (String type : getMeetingTypes()) {
            loadTemplate(type, callback);
        }
    }


    /**
     * Wraps the bundle in a new Intent as extras. Nothing happens when the fragment is no longer
     * attached to an activity.
     */
    protected void setActivityResult(int resultCode, Bundle data) {
        if (getActivity() != null) {
            Intent intent = new Intent();
            intent.putExtras(data);
            getActivity().setResult(resultCode, intent);
        }
    }


    //更新会议 修改已开始的会议
    protected void updateConference(String conferenceId, JSONObject config) {
        // Posts the config to the conference id in the path, with a loading dialog tagged
        // "updateStartedMeeting". The raw response is parsed in onResponse instead of being typed.
        HttpClient.post()
                .url(Config.getVmsUrl() + "/admin/api/v2/conference/setConferenceInfo/" + conferenceId)
                .header("Authorization", Config.getVmsToken())
                .tag("updateStartedMeeting")
                .body(config)
                .responseParser(new ResultParser<>())
                .responseType(new TypeToken<Result<Void>>() {
                }.getType())
                .async(true).build()
                .enqueue(new SimpleCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showToast(activity, msg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(activity, "修改会议", "updateStartedMeeting");
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A missing code is read as -1 and falls into the generic message
                            // branch.
                            int code = jsonObject.optInt("code", -1);
                            // Only code 0 closes the booking screen, and a server rejection keeps
                            // the form open.
                            if (code == 0) {
                                ToastUtils.showToast(activity, getStringSafely(R.string.edit_successfully));
                                finishBookingActivity();
                            } else if (code == 2002) {
                                // Code 2002 lists the clashing conferences using
                                // buildBusyErrorMessage.
                                ToastUtils.showToast(activity, buildBusyErrorMessage(jsonObject));
                            } else {
                                ToastUtils.showToast(activity, jsonObject.optString("message"));
                            }
                        } catch (Exception e) {
                            // A response that cannot be parsed also closes the booking screen,
                            // after a toast.
                            e.printStackTrace();
                            ToastUtils.showToast(activity, "解析失败");
                            finishBookingActivity();
                        }
                    }
                });
    }


    /**
     * Left empty. Setup happens in initViews.
     */
    @Override
    public void initData() {

    }

    //接收结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branches below switch on resultCode, not requestCode. Result 999 carries templates,
        // 0 carries users and 2 carries rooms.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 999) {
            if (data != null && data.getSerializableExtra("MEETING_TEMPLATE") != null) {
                // Replaces the whole templateMap with the returned map, which can change what
                // isTemplatesLoaded reports.
                templateMap = (HashMap<String, Template>) data.getSerializableExtra("MEETING_TEMPLATE");
            }
        } else if (resultCode == 0) {
            if (data != null) {
                // The returned list replaces selectedUsers outright. A null extra leaves the field
                // null and the adapter unchanged.
                selectedUsers = data.getParcelableArrayListExtra("result");
                if (selectedUsers != null) {
                    LogUtil.debug("BaseBookingFragment", "选中user人数：" + selectedUsers.size());
                    initUserList(selectedUsers);
                }
            }
        } else if (resultCode == 2) {
            if (data != null) {
                // The returned list replaces selectedRooms and rebinds the room adapter when it is
                // non-null.
                selectedRooms = data.getParcelableArrayListExtra("result");
                if (selectedRooms != null) {
                    initRoomList(selectedRooms);
                }
            }
        }
    }


    /**
     * Called after queryConfInfo has set meetingStarted, with the single conference it fetched.
     */
    public abstract void onConfInfoLoaded(ConfInfo confInfo);

    /**
     * Opens the room picker with the current rooms and the meeting window, and the picked rooms
     * come back as result code 2.
     */
    @OnClick(R.id.btn_edit_room)
    public void openRoomsActivity() {
        //如果会议已开始，展示不能操作
        if (meetingStarted) {
            ToastUtils.showToast(activity, "会议已开始，该选项无法修改");
            return;
        }
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtra("room_selected", selectedRooms);
        intent.putExtra("content_type", 2);

        // With start-now checked, the window is the current time plus 3,600,000 ms, one hour,
        // regardless of what the pickers hold.
        if (scStartNow.isChecked()) {
            long startTime = new Date().getTime();
            intent.putExtra("start_time", startTime);
            intent.putExtra("end_time", (startTime + 60 * 60 * 1000));
        } else {
            // Otherwise the calendars' millisecond values are sent as they are.
            intent.putExtra("start_time", startCalendar.getTime().getTime());
            intent.putExtra("end_time", endCalendar.getTime().getTime());
        }

        startActivityForResult(intent, 2);
    }

    /**
     * Opens the user picker with content type 4, while the grid's position-0 entry uses type 0.
     * Both return through result code 0.
     */
    @OnClick(R.id.btn_edit_user)
    public void openUsersSelectedActivity() {
        //如果会议已开始，展示不能操作
        if (meetingStarted) {
            ToastUtils.showToast(activity, "会议已开始，该选项无法修改");
            return;
        }
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtra("users_selected", selectedUsers);
        intent.putExtra("content_type", 4);
        startActivityForResult(intent, 0);
    }

    /**
     * Room list indexes match adapter positions directly, unlike the user grid's offset of one.
     */
    @Override
    public void onRemoveClick(View view, int position) {
        //如果会议已开始，展示不能操作
        if (meetingStarted) {
            ToastUtils.showToast(activity, "会议已开始，该选项无法修改");
            return;
        }
        // Out-of-range positions and a null list are ignored without removing anything.
        if (selectedRooms != null && selectedRooms.size() > position) {
            selectedRooms.remove(position);
            roomAdapter.removeRoom(position);
        }
    }

    //处理返回的忙时会议
    public String buildBusyErrorMessage(JSONObject jsonObject) {
        // The output starts with the server message, followed by one line per clashing conference,
        // written as description(start-end) with both times formatted as yyyy-MM-dd HH:mm.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(jsonObject.optString("message"));
        // "data" is read outside the try block below, so only problems inside the loops are caught
        // and logged.
        JSONObject data = jsonObject.optJSONObject("data");
        JSONArray conferenceInfos = data.optJSONArray("conferenceInfos");

        try {
            // Walks each busy entry's "conferences" array, adding a newline before every
            // conference.
            for (int index = 0; index < conferenceInfos.length(); index++) {
                JSONObject conferenceInfo = conferenceInfos.getJSONObject(index);
                JSONArray conferences = conferenceInfo.optJSONArray("conferences");
                for (int cIndex = 0; cIndex < conferences.length(); cIndex++) {
                    stringBuilder.append("\n");
                    JSONObject conference = conferences.getJSONObject(cIndex);
                    stringBuilder.append(conference.optString("description"));
                    stringBuilder.append("(");
                    // Start and end are read as millisecond longs with optLong, so a missing value
                    // formats as 0.
                    stringBuilder.append(DateUtils.formatDate(conference.optLong("startTime"), "yyyy-MM-dd HH:mm"));
                    stringBuilder.append("-");
                    stringBuilder.append(DateUtils.formatDate(conference.optLong("endTime"), "yyyy-MM-dd HH:mm"));
                    stringBuilder.append(")");
                }
            }
        } catch (Exception e) {
            LogUtil.error("BaseBookingFragment", "wrapBusyErrorMessage ERROR: " + e.getLocalizedMessage());
        }
        return stringBuilder.toString();
    }
}
