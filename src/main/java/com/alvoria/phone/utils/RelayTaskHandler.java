/*
 * Holds a single deferred navigation request, an Intent, in a static slot and later acts on it
 * from a given Context. setPendingTask replaces any task already waiting; resumePendingTask runs
 * the waiting one through dispatch and then empties the slot. dispatch reads relay_task_type to
 * choose between joining a meeting, opening a sign-in web page and opening a live stream. Each of
 * these reads its payload from relay_task_data.
 */
package com.alvoria.phone.utils;

import com.mideto.base.log.LogUtil;
import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.alvoria.phone.activity.ConfInfoActivity;
import com.alvoria.phone.activity.LivingAcitivity;
import com.alvoria.phone.activity.WebActivity;
import com.mideto.cmview.view.NormalDialog;
import com.mideto.ulink.cicem.R;

import ecm.model.ConfInfo;

public class RelayTaskHandler {

    private static final String TAG = "c0";
    private final Intent intent;
    /**
     * One slot shared across the app; a second setPendingTask before resume drops the first task.
     */
    private static RelayTaskHandler pendingTask;

    private RelayTaskHandler(Intent intent) {
        this.intent = intent;
    }

    private void startLiveActivity(Context context) {
        // For this task type relay_task_data holds a conference id string; the same key holds a
        // ConfInfo for join_meeting and a URL for sign_in.
        String confID = intent.getStringExtra("relay_task_data");
        String liveUser = intent.getStringExtra("ulink_live_user");

        Intent intent = new Intent(context, LivingAcitivity.class);
        intent.putExtra("ulink_confid", confID);
        intent.putExtra("ulink_live_user", liveUser);
        context.startActivity(intent);
    }

    private void handleJoinMeeting(Context context) {
        ConfInfo model = intent.getParcelableExtra("relay_task_data");
        if (model == null) {
            LogUtil.warn(TAG, "处理入会接续任务数据为空");
            return;
        }

        // With no PIN the meeting info page opens straight away; otherwise the user must type the
        // PIN in a dialog first.
        if (TextUtils.isEmpty(model.getPin())) {
            openConfInfoPage(context, model);
        } else {
            new NormalDialog(context)
                    .setTitle(context.getString(R.string.title_password))
                    .setContent(R.layout.dialog_password)
                    .setLimitWidth(true)
                    .setOnCreateListener((view, dialog) -> {
                        // A stored pwd_length above 0 caps how many characters the password field
                        // accepts; 0 or an unset value leaves it unlimited.
                        int pwdLength = MmkvUtils.getInt("pwd_length", 0);
                        if (pwdLength > 0) {
                            EditText editText = view.findViewById(R.id.et_password);
                            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(pwdLength)});
                        }
                    })
                    .setYesOnclickListener(context.getString(R.string.confirm), (view, dialog) -> {
                        EditText password = view.findViewById(R.id.et_password);
                        String content = password.getText().toString();
                        // Requires an exact match with the meeting's PIN; a wrong entry keeps the
                        // dialog open and shows a toast.
                        if (TextUtils.equals(content, model.getPin())) {
                            dialog.dismiss();
                            openConfInfoPage(context, model);
                        } else {
                            ToastUtils.showContextToast(context, "密码不正确", Gravity.CENTER, Toast.LENGTH_LONG);
                        }
                    })
                    .setNoOnclickListener(context.getString(R.string.cancel), (view, dialog) -> {
                        dialog.dismiss();
                    })
                    .show();
        }
    }


    private void openSignInPage(Context context) {
        String url = intent.getStringExtra("relay_task_data");
        // Appends the stored user id as another query parameter, so the URL is expected to already
        // have one: "…?id=7" becomes "…?id=7&userid=42". With no stored id the URL ends in
        // "&userid=".
        url = url + "&userid=" + MmkvUtils.getString("sp_userid", "");

        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("show_header_bar", true);
        context.startActivity(intent);
    }

    // 执行并清除待接续的任务
    public static void resumePendingTask(Context context) {
        if (pendingTask != null) {
            pendingTask.dispatch(context);
            // Cleared after dispatch, so a task runs once; if dispatch throws, it stays pending.
            pendingTask = null;
        } else {
            LogUtil.debug(TAG, "没有需要接续处理的任务");
        }
    }

    // 保存待接续的任务
    public static void setPendingTask(Intent taskIntent) {
        pendingTask = new RelayTaskHandler(taskIntent);
    }

    private void openConfInfoPage(Context context, ConfInfo info) {
        Intent intent = new Intent(context, ConfInfoActivity.class);
        intent.putExtra("ulink_meeting_number", info.getConfNum());
        intent.putExtra("ulink_confid", info.getId());
        intent.putExtra("ulink_meeting_passowrd", info.getPin());
        intent.putExtra("ConfInfo", info);
        intent.putExtra("sp_video_default", MmkvUtils.getBoolean("sp_video_default", false));
        intent.putExtra("sp_audio_default", MmkvUtils.getBoolean("sp_audio_default", false));
        context.startActivity(intent);
    }

    public void dispatch(Context context) {
        // Only happens when setPendingTask was given null.
        if (intent == null) {
            LogUtil.debug(TAG, "处理接续任务数据为空");
            return;
        }

        // Unknown or missing types fall through and do nothing.
        String type = intent.getStringExtra("relay_task_type");
        if ("join_meeting".equals(type)) {
            handleJoinMeeting(context);
        } else if ("sign_in".equals(type)) {
            openSignInPage(context);
        } else if ("join_live".equals(type)) {
            startLiveActivity(context);
        }
    }
}
