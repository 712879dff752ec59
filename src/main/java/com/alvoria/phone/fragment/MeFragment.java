/*
 * Shows the signed-in user's profile page. Stored name, organisation and flags fill the views
 * first, and two HTTP requests then fetch the user record and the avatar with online status.
 * Sticky EventBus events keep the version label and the status dot current. The field user is
 * filled only by a successful user-record request; the handlers for personal info, tenant and
 * account read it and act differently while it is still null. updateInfo is set only when an event
 * reports a newer build, and it is what the version screen receives.
 */
package com.alvoria.phone.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import api.model.Result;
import api.model.UpdateInfo;
import api.model.User;

import butterknife.BindView;
import butterknife.OnClick;

import cm.model.UlinkError;

import com.alvoria.phone.activity.ContainerActivity;
import com.alvoria.phone.activity.FeedbackActivity;
import com.alvoria.phone.activity.LoginActivity;
import com.alvoria.phone.activity.MyInfoActivity;
import com.alvoria.phone.activity.PasswordModifyActivity;
import com.alvoria.phone.activity.SettingsActivity;
import com.alvoria.phone.activity.TenantInfoActivity;
import com.alvoria.phone.activity.VersionInfoActivity;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.EcmConnectionState;
import com.alvoria.phone.model.UserStatusNotify;
import com.alvoria.phone.utils.AppStateUtils;
import com.alvoria.phone.utils.AppUpdateUtils;
import com.alvoria.phone.utils.ImageUtil;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.mideto.cmview.view.TypeAnnotation;
import com.alvoria.phone.utils.UserUtils;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.ulink.cicem.R;
import com.google.gson.reflect.TypeToken;

import app.callback.ResultCallback;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TypeAnnotation
public class MeFragment extends BaseFragment {

    @BindView(R.id.iv_me_head)
    ImageView ivMeHead;
    @BindView(R.id.tv_me_name)
    TextView tvMeName;
    @BindView(R.id.tv_me_tenant)
    TextView tvMeTenant;
    @BindView(R.id.tv_app_version)
    TextView tvAppVersion;
    @BindView(R.id.iv_ecm_status_dot)
    ImageView ivEcmStatusDot;

    @BindView(R.id.tv_account_status)
    TextView tvAccountStatus;

    @BindView(R.id.cl_password)
    ConstraintLayout clPassword;

    /**
     * Profile from getUser; null until that request succeeds with code 0.
     */
    private User user;
    /**
     * Last UpdateInfo that needs installing; stays null while the build is current or before any
     * event arrives.
     */
    private UpdateInfo updateInfo;

    /**
     * Requests the user record by the id saved under sp_userid; with no saved id the URL ends in a
     * bare slash. The tag getMyInfo names both the loading dialog and the request, and onDestroy
     * cancels the request by that tag.
     */
    private void loadUserInfo(){

        final String userId = MmkvUtils.getString("sp_userid", "");

        HttpClient.get()
                .url(Config.getVmsUrl() + "/admin/api/v2/associated/getUser/" + userId)
                .tag("getMyInfo")
                .header("Authorization", Config.getVmsToken())
                .cancelable(true)
                .type(new TypeToken<Result<User>>(){}.getType())
                .parser(new ResultParser<>())
                .build()
                .enqueue(new HttpCallback<Result<User>>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(activity, getString(R.string.loading), "getMyInfo");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onError(int code, String msg) {

                        // Callbacks can arrive after the fragment is detached, when activity may
                        // no longer be usable, so the toast is skipped in that case.
                        if (!isAdded()) {
                            return;
                        }

                        ToastUtils.showToast(activity, msg);

                    }

                    @Override
                    public void onSuccess(Result<User> data) {

                        // A non-zero code is a failure reported inside a delivered response; its
                        // message is shown and user is left unchanged.
                        if (data.getCode() != 0) {
                            if (!isAdded()) {
                                return;
                            }

                            ToastUtils.showToast(activity, data.getMessage());
                            return;
                        }

                        user = data.getData();

                        showUserInfo(user);

                    }
                });

    }

    /**
     * Maps a status code string to a dot colour. "0" to "3" each have their own colour, while
     * null, empty, "4" and any unknown code all get #CDCDCD. For example, "2" gives #F35449 and
     * "7" falls to default.
     */
    private int statusColor(String status){

        if (TextUtils.isEmpty(status)) {
            return Color.parseColor("#CDCDCD");
        }

        switch (status) {
            case "0":
                return Color.parseColor("#1EE55A");
            case "1":
                return Color.parseColor("#EEA43C");
            case "2":
                return Color.parseColor("#F35449");
            case "3":
                return Color.parseColor("#807F7F");
            case "4":
            default:
                return Color.parseColor("#CDCDCD");
        }

    }

    /**
     * Posts {"userIds":[current user id],"needPhoto":1} and loads the avatar and status from the
     * first user returned.
     */
    private void loadUserAvatarAndStatus() {

        JSONObject param = new JSONObject();
        try {
            param.put("userIds", new JSONArray().put(UserUtils.getUserId()));
            param.put("needPhoto", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post()
                .url(Config.getVmsUrl() + "/admin/api/v2/im/getUserInfoByLoginName")
                .tag("getUserInfoByLoginName")
                .body(param)
                .header("Authorization", Config.getVmsToken())
                .cancelable(true)
                .responseType(new TypeToken<Result<List<User>>>(){}.getType())
                .responseParser(new ResultParser<>())
                .build()
                .enqueue(new HttpCallback<Result<List<User>>>() {

                    @Override
                    public void onError(int code, String msg) {
                        // On a failed request the avatar is drawn with no photo path, using the
                        // stored user name.
                        ImageUtil.loadAvatar(ivMeHead, null, UserUtils.getUserName());
                    }

                    @Override
                    public void onSuccess(Result<List<User>> data) {

                        // A non-zero code or an empty list leaves the avatar and dot as they were.
                        if (data.getCode() != 0) {
                            return;
                        }

                        final List<User> users = data.getData();

                        if (users.isEmpty()) {
                            return;
                        }

                        // This local shadows the field user, so the profile stored by loadUserInfo
                        // is not replaced here.
                        User user = users.get(0);

                        ImageUtil.loadAvatar(ivMeHead, user.getPhotoPath(), user.getName());

                        // The dot is coloured from this response only when logged in; when not
                        // logged in, onEcmStatus drives it instead.
                        if (AppStateUtils.isLoggedIn()) {
                            ivEcmStatusDot.setColorFilter(statusColor(user.getOnlineStatus()));
                            ivEcmStatusDot.setVisibility(View.VISIBLE);
                        }

                    }
                });

    }

    /**
     * When the record has a tenant, its name overwrites the organisation name set by initData.
     * When the record has no cloud rooms, the account is marked not activated; otherwise
     * tvAccountStatus is not touched.
     */
    private void showUserInfo(User user){

        if (user == null){
            return;
        }

        if (user.getTenant() != null){
            tvMeTenant.setText(user.getTenant().getName());
        }

        if (user.getCloudRooms() == null || user.getCloudRooms().size() == 0){
            tvAccountStatus.setText(R.string.nonactivated);
        }

    }

    @OnClick(R.id.cl_myself_info)
    public void gotoMyselfInfo(){

        Intent intent = new Intent(activity, MyInfoActivity.class);
        // user is still null here if getUser has not yet succeeded, and then the extra is null.
        intent.putExtra("UserInfo", user);
        startActivity(intent);

    }

    @OnClick(R.id.cl_my_tenant)
    public void gotoMyTenant(){
        Intent intent = new Intent(activity, TenantInfoActivity.class);
        // Without a loaded user, the screen opens with no TenantInfo extra.
        if (user != null){
            intent.putExtra("TenantInfo", user.getTenant());
        }

        startActivity(intent);
    }

    @OnClick(R.id.cl_feedback)
    public void gotoFeedback(){
        Intent intent = new Intent(activity, FeedbackActivity.class);
        intent.putExtra("ID", MmkvUtils.getString("tenant_id", ""));
        intent.putExtra("FeedbackType", 2);
        startActivity(intent);
    }

    @OnClick(R.id.cl_logout)
    public void logout(){
        LoadingProgressDialog.showLoading(activity, getStringSafely(R.string.loading), "logout");
        UserUtils.logout(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                LoadingProgressDialog.stopLoading();
                Intent intent = new Intent(activity, LoginActivity.class);
                // CLEAR_TASK with NEW_TASK removes the activities in the current task and starts
                // LoginActivity as its new root, so Back cannot return here; finishing activity
                // afterwards ends the host explicitly.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                activity.finish();
            }

            @Override
            public void onFailure(UlinkError error) {

            }
        });
    }

    @OnClick(R.id.cl_password)
    public void modifyPasword(){
        startActivity(new Intent(activity, PasswordModifyActivity.class));
    }

    @OnClick(R.id.cl_settings)
    public void gotoSetttings(){
        Intent intent = new Intent(activity, SettingsActivity.class);
        intent.putExtra("register_user", true);
        startActivity(intent);
    }

    @OnClick(R.id.cl_version)
    public void gotoVersionDetail(){
        Intent intent = new Intent(getContext(), VersionInfoActivity.class);
        // updateInfo is null unless receiveUpdateInfo saw a newer version, so the version screen
        // gets null when the app is current.
        intent.putExtra("UpdateInfo", updateInfo);
        startActivity(intent);
    }

    /**
     * Sticky delivery on the main thread means the last posted UpdateInfo arrives as soon as this
     * fragment registers, not only on later posts. When needsUpdate reports the code as newer, the
     * info is kept for gotoVersionDetail and the label announces a new version. Otherwise the
     * label says the app is current, and any info kept earlier stays.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void receiveUpdateInfo(UpdateInfo updateInfo) {

        if (AppUpdateUtils.needsUpdate(getContext(), updateInfo.getCode())) {
            this.updateInfo = updateInfo;
            tvAppVersion.setText("有新版本！");
        } else {
            tvAppVersion.setText("已是最新版本");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void receiveUserStatus(UserStatusNotify notify) {
        if (AppStateUtils.isLoggedIn()) {
            // The numeric status becomes its decimal string for statusColor, so status 2 becomes
            // "2" and colours the dot #F35449.
            ivEcmStatusDot.setColorFilter(statusColor(String.valueOf(notify.getStatus())));
            ivEcmStatusDot.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.cl_account)
    public void personalAccountClick() {
        // Opens the account screen only for a loaded user with at least one cloud room; otherwise
        // the tap does nothing.
        if (user != null && user.getCloudRooms() != null && user.getCloudRooms().size() > 0) {
            Intent intent = new Intent(activity, ContainerActivity.class);
            intent.putExtra("content_type", 1);
            intent.putExtra("account_type", 1);
            intent.putExtra("choose_enable", false);
            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEcmStatus(EcmConnectionState state) {
        // Unlike the other status paths, this one acts only when the user is not logged in;
        // logged-in users get their dot from the status response and UserStatusNotify events.
        if (AppStateUtils.isLoggedIn()) {
            return;
        }

        // Visibility follows the stored ecm_binding flag, but the colour below is set either way.
        if (!MmkvUtils.getBoolean("ecm_binding", false)) {
            ivEcmStatusDot.setVisibility(View.GONE);
        } else {
            ivEcmStatusDot.setVisibility(View.VISIBLE);
        }

        // Code 200 uses the colour for "0"; any other code uses the colour for "4".
        if (state.getCode().intValue() == 200) {
            ivEcmStatusDot.setColorFilter(statusColor("0"));
        } else {
            ivEcmStatusDot.setColorFilter(statusColor("4"));
        }

    }

    @Override
    public void initViews() {
        loadUserInfo();
    }

    @Override
    public void initData() {

        // Values saved earlier in MMKV fill the header at once, before any request returns;
        // missing keys give false or empty text.
        final boolean updatePasswordFlag = MmkvUtils.getBoolean("update_password", false);
        final String userName = MmkvUtils.getString("ulink_name", "");
        final String orgName = MmkvUtils.getString("orgnization_name", "");

        //更新过密码,才显示修改密码入口
        clPassword.setVisibility(updatePasswordFlag ? View.VISIBLE : View.GONE);
        tvMeName.setText(userName);
        tvMeTenant.setText(orgName);

        // The avatar request updates ivMeHead and the status dot, which differ from the views
        // showUserInfo changes, so the two responses may arrive in either order.
        loadUserAvatarAndStatus();

    }

    @Override
    public int getLayoutId(){
        return R.layout.fragment_me;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Cancels any getMyInfo request still in flight, using the tag set in loadUserInfo.
        HttpClient.cancel("getMyInfo");

    }
}
