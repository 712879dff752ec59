/*
 * Lets the user pick one of four online states. Tapping a row shows only that row's check mark and
 * posts a status code to the VMS server with the login name and authorization token: online is
 * "0", offline "1", do not disturb "2" and invisible "3". The check mark of the starting status
 * comes from the user_status argument, read in initViews and shown in initData.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.ImageView;

import api.model.Result;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserUtils;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.ulink.cicem.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStatusFragment extends BaseFragment {

    /**
     * Only used for the starting display; clickUserStatus uses its own local value and does not
     * update this field.
     */
    private String userStatus = "";

    @BindView(R.id.iv_online_check)
    ImageView ivOnlineCheck;

    @BindView(R.id.iv_offline_check)
    ImageView ivOfflineCheck;

    @BindView(R.id.iv_not_disturb_check)
    ImageView ivNotDisturbCheck;

    @BindView(R.id.iv_invisibility_check)
    ImageView ivInvisibilityCheck;

    @OnClick({R.id.rl_not_disturb, R.id.rl_offline, R.id.rl_online, R.id.rl_invisibility})
    public void clickUserStatus(View view) {
        // A view id that matches none of the four rows still sends "0".
        String userStatus = "0";
        switch (view.getId()) {
            case R.id.rl_online:
                ivOfflineCheck.setVisibility(View.GONE);
                ivNotDisturbCheck.setVisibility(View.GONE);
                ivInvisibilityCheck.setVisibility(View.GONE);

                ivOnlineCheck.setVisibility(View.VISIBLE);
                userStatus = "0";
                break;
            case R.id.rl_offline:
                ivOnlineCheck.setVisibility(View.GONE);
                ivNotDisturbCheck.setVisibility(View.GONE);
                ivInvisibilityCheck.setVisibility(View.GONE);

                ivOfflineCheck.setVisibility(View.VISIBLE);
                userStatus = "1";
                break;
            case R.id.rl_not_disturb:
                ivOnlineCheck.setVisibility(View.GONE);
                ivOfflineCheck.setVisibility(View.GONE);
                ivInvisibilityCheck.setVisibility(View.GONE);

                ivNotDisturbCheck.setVisibility(View.VISIBLE);
                userStatus = "2";
                break;
            case R.id.rl_invisibility:
                ivOnlineCheck.setVisibility(View.GONE);
                ivOfflineCheck.setVisibility(View.GONE);
                ivNotDisturbCheck.setVisibility(View.GONE);

                ivInvisibilityCheck.setVisibility(View.VISIBLE);
                userStatus = "3";
                break;
        }

        // Cancels any earlier status request still in flight, so only the latest choice keeps a
        // pending request.
        HttpClient.cancel("updateImUserOnlineStatus");
        JSONObject obj = new JSONObject();
        try {
            obj.put("loginName", UserUtils.getLoginName());
            obj.put("imUserOnlineStatus", userStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post().url(Config.getVmsUrl() + "/admin/api/v2/im/updateImUserOnlineStatus")
                .header("Authorization", Config.getVmsToken())
                .body(obj).tag("updateImUserOnlineStatus").encrypt(true).parser(new ResultParser<>()).build()
                .enqueue(new HttpCallback<Result<Void>>() {
                    @Override
                    public void onError(int errCode, String errMsg) {
                        // On failure only a toast is shown; the check mark stays on the new
                        // choice.
                        ToastUtils.showToast(activity, errMsg);
                    }

                    @Override
                    public void onSuccess(Result<Void> result) {
                    }
                });
    }

    @Override
    public void initViews() {
        if (getArguments() != null) {
            userStatus = getArguments().getString("user_status", "");
        }
    }

    @Override
    public void initData() {
        // Only the matching mark is made visible. An empty or unknown status leaves every mark as
        // the layout set it.
        switch (userStatus) {
            case "0":
                ivOnlineCheck.setVisibility(View.VISIBLE);
                break;
            case "1":
                ivOfflineCheck.setVisibility(View.VISIBLE);
                break;
            case "2":
                ivNotDisturbCheck.setVisibility(View.VISIBLE);
                break;
            case "3":
                ivInvisibilityCheck.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_status;
    }
}
