/*
 * Displays the signed-in user's profile and refreshes it from the VMS server after the account
 * details are edited. The profile comes first from the intent, and showUser draws whatever user
 * holds, falling back to the cached name when it is null. A save in AccountModifyActivity triggers
 * loadUser, whose success replaces user and redraws. Errors only show a toast and leave the old
 * values on screen.
 */
package com.alvoria.phone.activity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import api.model.Result;
import api.model.User;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.ImageUtil;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.mideto.ulink.cicem.R;
import com.google.gson.reflect.TypeToken;

/**
 * Shows the logged-in user's own profile, passed in the "UserInfo" extra. When the "update_user"
 * permission is stored as true, the header's right text opens AccountModifyActivity for the phone
 * and email, and the profile is fetched again after a save.
 */
public class MyInfoActivity extends BaseHeadActivity {
    private ImageView ivHead;
    private TextView tvName;
    private TextView tvLoginName;
    private TextView tvOrg;
    private TextView tvPhone;
    private TextView tvEmail;
    /**
     * Null when the intent carries no "UserInfo"; every reader checks for that before use.
     */
    private User user;

    private void showUser() {
        // Without a user, only the avatar and name are filled, from the name cached under
        // "ulink_name"; login name, organization, phone and email keep the layout's text.
        if (user == null) {
            ImageUtil.loadAvatar(ivHead, null, MmkvUtils.getString("ulink_name", ""));
            tvName.setText(MmkvUtils.getString("ulink_name", ""));
            return;
        }
        ImageUtil.loadAvatar(ivHead, user.getPhotoPath(), user.getName());
        tvName.setText(user.getName());
        tvLoginName.setText(user.getLoginName());
        // A user with no organization shows an empty line instead of failing.
        tvOrg.setText(user.getOrganization() != null ? user.getOrganization().getName() : "");
        tvPhone.setText(user.getMobilephone());
        tvEmail.setText(user.getEmail());
    }

    /**
     * Same request as the Me tab's profile; a failure keeps what is shown.
     */
    private void loadUser() {
        // The user id stored under "sp_userid" is appended to the path; when none is stored, the
        // path ends in a slash.
        HttpClient.get()
                .url(Config.getVmsUrl() + "/admin/api/v2/associated/getUser/" + MmkvUtils.getString("sp_userid", ""))
                .tag("getMyInfo")
                .header("Authorization", Config.getVmsToken())
                .type(new TypeToken<Result<User>>() {
                }.getType())
                .parser(new ResultParser<>())
                .build()
                .enqueue(new HttpCallback<Result<User>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(MyInfoActivity.this, getString(R.string.loading), "getMyInfo");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showToast(MyInfoActivity.this, msg);
                    }

                    @Override
                    public void onSuccess(Result<User> result) {
                        if (result.getCode() == 0) {
                            user = result.getData();
                            showUser();
                        } else {
                            ToastUtils.showToast(MyInfoActivity.this, result.getMessage());
                        }
                    }
                });
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        Intent intent = new Intent(this, AccountModifyActivity.class);
        // Empty strings are passed when no user was given, so the edit screen starts blank.
        intent.putExtra("TEL", user != null ? user.getMobilephone() : "");
        intent.putExtra("MAIL", user != null ? user.getEmail() : "");
        startActivityForResult(intent, 0);
    }

    /**
     * AccountModifyActivity answers a save with result code 0 and an empty intent; going back
     * gives no intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 has the same value as RESULT_CANCELED, so only the non-null intent tells a
        // save from Back.
        if (requestCode == 0 && resultCode == 0 && data != null) {
            loadUser();
        }
    }

    @Override
    public void initData() {
        user = getIntent().getParcelableExtra("UserInfo");
    }

    @Override
    public void initView() {
        super.initView();
        setHeadTitle(getString(R.string.account_info));
        // The Modify text stays hidden unless the stored flag is true.
        if (MmkvUtils.getBoolean("update_user", false)) {
            setRightText(getString(R.string.modify));
            showRightText();
        }
        ivHead = findViewById(R.id.iv_my_head);
        tvName = findViewById(R.id.tv_my_name);
        tvLoginName = findViewById(R.id.tv_my_login_name);
        tvOrg = findViewById(R.id.tv_my_org);
        tvPhone = findViewById(R.id.tv_my_phone);
        tvEmail = findViewById(R.id.tv_my_email);
        // Draws the intent's user at once; no request is made until an edit is saved.
        showUser();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_info;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a profile request still running under the "getMyInfo" tag.
        HttpClient.cancel("getMyInfo");
    }
}
