/*
 * Shows one contact's details, loaded by id from a VMS admin endpoint, and offers actions on them:
 * dial, email, an in-app call to the landline number, a chat page, and audio or video calls.
 * initView decides from stored flags which contact rows are shown. initData then takes the User or
 * the user id from the launching Intent and calls loadUser, whose success path stores the result
 * in currentUser and fills the views through bindUser. currentUser is the state every click
 * handler reads; while it is null the handlers only show a toast. Terminal online icons are set
 * from the loaded terminals and later kept current by TerminalStatus events on the main thread.
 */
package com.alvoria.phone.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import api.model.Result;
import api.model.Terminal;
import api.model.User;

import app.core.activity.ActivityStack;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.TerminalStatus;
import com.alvoria.phone.utils.ActivityTracker;
import com.alvoria.phone.utils.AppStateUtils;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.mideto.cmview.view.TypeAnnotation;
import com.alvoria.phone.utils.UserUtils;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.base.util.FastPermissions;
import com.mideto.cmview.core.CmEngine;
import com.mideto.ulink.cicem.R;
import com.google.gson.reflect.TypeToken;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户联系信息
 */
@TypeAnnotation
public class UserInfoActivity extends BaseHeadActivity {


    @BindView(R.id.iv_user_head)
    TextView ivUserHead;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.tv_user_department)
    TextView tvUserDepartment;
    @BindView(R.id.tv_user_tele)
    TextView tvUserTele;
    @BindView(R.id.tv_user_landline)
    TextView tvUserLandline;
    @BindView(R.id.tv_user_mail)
    TextView tvUserMail;
    @BindView(R.id.iv_android_status)
    ImageView ivAndroidStatus;
    @BindView(R.id.iv_ios_status)
    ImageView ivIosStatus;
    @BindView(R.id.iv_web_status)
    ImageView ivWebStatus;
    @BindView(R.id.group_user_ecm_status)
    Group groupUserEcmStatus;
    @BindView(R.id.view_phone_call)
    Group phoneCallViews;
    @BindView(R.id.view_send_email)
    Group sendEmailViews;
    @BindView(R.id.view_call_landline)
    Group callLandlineViews;
    @BindView(R.id.ll_message)
    View llMessage;
    @BindView(R.id.ll_audio_call)
    View llAudioCall;
    @BindView(R.id.ll_video_call)
    View llVideoCall;

    /**
     * The user shown on screen: set from the Intent in initData, replaced by each successful load,
     * and read by every click handler and by onTerminalStatus.
     */
    private User currentUser;


    @Override
    public int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    public void initView() {
        super.initView();
        setHeadTitle(getString(R.string.contacts));
        // Each flag defaults to false, so a row stays hidden unless the stored setting turns it
        // on.
        boolean isShowMobile = MmkvUtils.getBoolean("contact:ShowMobile", false);
        boolean isShowIPPhone = MmkvUtils.getBoolean("contact:ShowIPPhone", false);
        boolean isShowMail = MmkvUtils.getBoolean("contact:ShowMail", false);
        phoneCallViews.setVisibility(isShowMobile ? View.VISIBLE : View.GONE);
        callLandlineViews.setVisibility(isShowIPPhone ? View.VISIBLE : View.GONE);
        sendEmailViews.setVisibility(isShowMail ? View.VISIBLE : View.GONE);
        // A Group has no area to tap: the views of its row hand their taps to it.
        for (Group row : new Group[]{phoneCallViews, callLandlineViews, sendEmailViews}) {
            for (int id : row.getReferencedIds()) {
                // Each referenced view forwards its tap to the Group's performClick, which runs
                // the listener the binding class set on the Group.
                findViewById(id).setOnClickListener(v -> row.performClick());
            }
        }
    }


    @Override
    public void initData() {

        // A User passed in the Intent is stored at once so the action buttons work before the
        // reload, but it is still reloaded by id for fresh data; without it, the "userId" string
        // extra is used.
        User user = getIntent().getParcelableExtra("User");
        currentUser = user;
        if (user != null) {
            loadUser(user.getId());

        } else {
            final String userId = getIntent().getStringExtra("userId");
            if (!TextUtils.isEmpty(userId)) {
                loadUser(userId);
            } else {
                // With neither extra nothing is loaded, and currentUser stays null.
                ToastUtils.showToast(this, "获取用户信息为空");
            }
        }
    }

    private void loadUser(final String userId) {
        // The request tag and the loading dialog tag are the same "queryUserInfo" string; the
        // token from Config goes in the Authorization header.
        HttpClient.getInstance().
                url(Config.getVmsUrl() + "/admin/api/v2/associated/getUser/" + userId)
                .tag("queryUserInfo")
                .header("Authorization", Config.getVmsToken())
                .async(true)
                .responseType(new TypeToken<Result<User>>() {
                }.getType())
                .parser(new ResultParser<Result<User>>())
                .build()
                .execute(new HttpCallback<Result<User>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Shown when the request starts and paired with stopLoading in onFinish.
                        LoadingProgressDialog.showLoading(UserInfoActivity.this, getString(R.string.loading), "queryUserInfo");
                    }

                    @Override
                    public void onSuccess(Result<User> response) {
                        // Code 0 is the only success; any other code shows the server message and
                        // keeps the previous currentUser.
                        if (response.getCode() == 0) {
                            currentUser = response.getData();
                            bindUser(currentUser);
                        } else {
                            ToastUtils.showToast(UserInfoActivity.this, response.getMessage());
                        }

                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showToast(UserInfoActivity.this, msg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }
                });
    }

    private void bindUser(User data) {
        if (data != null) {

            // Each empty or missing field shows the same placeholder text instead of a blank line.
            tvUserName.setText(TextUtils.isEmpty(data.getName()) ? "空" : data.getName());
            tvUserDepartment.setText(data.getOrganization() == null || TextUtils.isEmpty(data.getOrganization().getName()) ? "空" : data.getOrganization().getName());
            tvUserTele.setText(TextUtils.isEmpty(data.getMobilephone()) ? "空" : data.getMobilephone());
            tvUserLandline.setText(TextUtils.isEmpty(data.getContactPhone()) ? "空" : data.getContactPhone());
            tvUserMail.setText(TextUtils.isEmpty(data.getEmail()) ? "空" : data.getEmail());

            updateTerminalStatus(data.getTerminals());
            String realname = "";
            if (data.getName() != null) {
                // 头像显示姓名的最后两个字
                int length = data.getName().trim().length();
                if (length > 0) {
                    int index = length - 2;
                    if (index >= 0) {
                        realname = data.getName().trim().substring(index);
                    } else {
                        realname = data.getName().trim();
                    }
                }
                ivUserHead.setText(realname);
            }


            // Login decides the message button first; the self check below runs after it so that
            // it can hide the button again.
            if (AppStateUtils.isLoggedIn()) {
                llMessage.setVisibility(View.VISIBLE);
            } else {
                llMessage.setVisibility(View.GONE);
            }

            // A user viewing their own card gets no message, audio or video buttons.
            if (UserUtils.getCurrentUserId().equals(data.getId())) {
                llMessage.setVisibility(View.GONE);
                llAudioCall.setVisibility(View.GONE);
                llVideoCall.setVisibility(View.GONE);
            }

        }
    }

    private void updateTerminalStatus(List<Terminal> terminals) {
        // The status group is hidden when there are no terminals; otherwise each terminal updates
        // one icon, selected only when its status is "1".
        if (terminals != null && terminals.size() != 0) {
            groupUserEcmStatus.setVisibility(View.VISIBLE);
            for (Terminal terminal : terminals) {
                String type = terminal.getType();
                // Type "20" sets the Android icon, "10" the iOS icon and "30" the web icon; other
                // types change nothing, and if two terminals share a type the last one in the list
                // wins.
                switch (type) {
                    case "20":
                        ivAndroidStatus.setSelected("1".equals(terminal.getStatus()));
                        break;
                    case "10":
                        ivIosStatus.setSelected("1".equals(terminal.getStatus()));
                        break;
                    case "30":
                        ivWebStatus.setSelected("1".equals(terminal.getStatus()));
                        break;
                }
            }
        } else {
            groupUserEcmStatus.setVisibility(View.GONE);
        }
    }


    private void sendMail(String email) {
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
        Uri uri = Uri.parse("mailto:" + email);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

        startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
    }


    private void dialPhone(String phone) {
        // ACTION_DIAL only fills the number into the dialer; the user still presses call there.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    // 拨打视频通话
    private void callNumberWithVideo(String phoneNumber) {
        // Asks for microphone and camera permission, then starts a P2P video call to the given
        // number.
        requestPermissionsAndCall(phoneNumber, true, true);
    }


    @OnClick(R.id.view_send_email)
    public void sendEmail() {
        if (currentUser != null && !TextUtils.isEmpty(currentUser.getEmail())) {
            sendMail(currentUser.getEmail());
        } else {
            ToastUtils.showToast(this, "邮箱为空");
        }
    }

    @OnClick(R.id.view_phone_call)
    public void phoneCall() {
        if (currentUser != null && !TextUtils.isEmpty(currentUser.getMobilephone())) {
            dialPhone(currentUser.getMobilephone());
        } else {
            ToastUtils.showToast(this, "号码为空");
        }
    }

    @OnClick(R.id.view_call_landline)
    public void callLandline() {
        if (currentUser != null && !TextUtils.isEmpty(currentUser.getContactPhone())) {
            // The contact phone goes through the in-app video call path rather than the system
            // dialer.
            callNumberWithVideo(currentUser.getContactPhone());
        } else {

            ToastUtils.showToast(this, "IP电话为空");

        }

    }


    /**
     * Only the video flag reaches callP2P, so an audio request becomes a P2P call with video off
     * to the given id or number.
     */
    public void startCall(String userId, boolean isAudioCall, boolean isVideoCall) {
        CmEngine.getInstance().callP2P(userId, isVideoCall, false);

    }


    @OnClick(R.id.ll_message)
    public void messageChat() {
        if (currentUser == null) {
            ToastUtils.showToast(this, "获取用户信息为空");
            return;
        }

        // conversationType 1, the login name as targetId and the display name are the parameters
        // the Flutter "page_chat" route receives.
        Map<String, Object> params = new HashMap<>();
        params.put("conversationType", 1);
        params.put("targetId", currentUser.getLoginName());
        params.put("name", currentUser.getName());
        String uniqueId = "page_chat";


        // 打开 Flutter 聊天页面
        FlutterBoostActivity.CachedEngineIntentBuilder builder = new FlutterBoostActivity.CachedEngineIntentBuilder(MyFlutterBoostActivity.class)
                .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.opaque)
                .destroyEngineWithActivity(false)
                .url(uniqueId)
                .urlParams(params);
        // The Intent is built for and started from the top activity of ActivityStack, not from
        // this activity; destroyEngineWithActivity(false) keeps the cached Flutter engine alive
        // after the chat page closes.
        Intent intent = builder.build(ActivityStack.getInstance().getTopActivity());
        ActivityStack.getInstance().getTopActivity().startActivity(intent);
    }


    @OnClick(R.id.ll_audio_call)
    public void audioCall() {
        if (currentUser == null) {
            ToastUtils.showToast(this, "获取用户信息为空");
            return;
        }
        if (currentUser.getTerminals() != null && !currentUser.getTerminals().isEmpty()) {

            // Only the first terminal's call number is used; a user with no terminals gets a toast
            // instead.
            requestPermissionsAndCall(currentUser.getTerminals().get(0).getCallnumber(), true, false);
        } else {
            ToastUtils.showToast(this, "用户未开通账号");
        }
    }

    @OnClick(R.id.ll_video_call)
    public void videoCall() {
        if (currentUser == null) {
            ToastUtils.showToast(this, "获取用户信息为空");
            return;
        }
        if (currentUser.getTerminals() != null && !currentUser.getTerminals().isEmpty()) {
            requestPermissionsAndCall(currentUser.getTerminals().get(0).getCallnumber(), true, true);
        } else {
            ToastUtils.showToast(this, "用户未开通账号");
        }
    }

    public void requestPermissionsAndCall(final String number, final boolean isAudioCall, final boolean isVideoCall) {
        // 视频通话需要麦克风和摄像头权限，语音通话只需要麦克风权限
        String[] permission = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

        // An audio-only call asks for RECORD_AUDIO alone.
        if (!isVideoCall) {
            permission = new String[]{Manifest.permission.RECORD_AUDIO};
        }

        FastPermissions instance = new FastPermissions(this);
        instance.requestPermissions(permission).rationale("为了进行音视频通话，我们将使用您的麦克风和摄像头权限")
                .listener(new FastPermissions.PermissionCallback() {
            @Override
            public void onResult(int requestCode, boolean result, Map<String, Boolean> map) {
                // Request code 0 matches start(0); the call starts only when the result is true,
                // and a refusal does nothing.
                if (requestCode == 0 && result) {
                    // 在这里处理授予权限后的逻辑
                    startCall(number, isAudioCall, isVideoCall);
                }
            }
        }).cancelable(true).start(0);

    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.track(this);
    }

    /**
     * 在主线程处理终端在线状态变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTerminalStatus(TerminalStatus message) {
        // Events are matched by login name, not id. The terminal name suffix picks the icon,
        // checked in the order Android, iOS, web, and the first match returns; the group is shown
        // even when no suffix matches.
        if (currentUser != null && currentUser.getLoginName() != null && currentUser.getLoginName().equals(message.getUserId())) {
            groupUserEcmStatus.setVisibility(View.VISIBLE);
            if (message.getTerminalName().contains("-ANDROID")) {
                ivAndroidStatus.setSelected(1 == message.getStatus());
                return;
            }
            if (message.getTerminalName().contains("-IOS")) {
                ivIosStatus.setSelected(1 == message.getStatus());
                return;
            }
            if (message.getTerminalName().contains("-WEB")) {
                ivWebStatus.setSelected(1 == message.getStatus());
                return;
            }
        }
    }

}
