/*
 * Collects a feedback text, and for a meeting a star rating, and posts it to the VMS feedback
 * endpoint. initData reads the type and target id from the intent, and initView uses the type to
 * show or hide the rating row and the rejoin button. submit builds the JSON body and sends it,
 * closing the screen only when the server answers code 0. rejoin leaves without posting and hands
 * the meeting settings from this screen's intent on to ConfInfoActivity.
 */
package com.alvoria.phone.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import api.model.Result;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.mideto.ulink.cicem.R;

import ecm.model.ConfInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback on a meeting ("FeedbackType" 1, "ID" the conference id) or on the service ("FeedbackType"
 * 2, "ID" the tenant id). A meeting feedback also rates the meeting and can go back to its detail
 * screen with the conference and the audio, video and password settings it was left with.
 */
public class FeedbackActivity extends BaseHeadActivity {
    private RatingBar rbScore;
    private EditText etContent;
    /**
     * 1 means meeting feedback and any other value is handled as service feedback; initData falls
     * back to 2 when the extra is absent.
     */
    private int feedbackType;
    private String targetId;

    private void submit() {
        String content = etContent.getText().toString().trim();
        // A meeting feedback may be sent with empty text because the rating carries it, while any
        // other type needs text. Text is trimmed first, so input made only of spaces counts as
        // empty.
        if (feedbackType != 1 && TextUtils.isEmpty(content)) {
            ToastUtils.showToast(this, getString(R.string.feedback_empty));
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("type", feedbackType);
            body.put("targetId", targetId);
            body.put("userId", MmkvUtils.getString("sp_userid", ""));
            // Math.round turns a half-star rating into a whole score, for example 3.5 becomes 4
            // and 2.0 stays 2. Non-meeting feedback always sends 0.
            body.put("score", feedbackType == 1 ? Math.round(rbScore.getRating()) : 0);
            body.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The "addFeedback" tag ties this request to the loading dialog key and to the cancel call
        // in onDestroy.
        HttpClient.post().url(Config.getVmsUrl() + "/admin/api/v2/feedback/add")
                .tag("addFeedback")
                .header("Authorization", Config.getVmsToken())
                .jsonBody(body)
                .resultClass(Result.class)
                .parser(new ResultParser<>())
                .build()
                .enqueue(new HttpCallback<Result>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(FeedbackActivity.this, getString(R.string.loading), "addFeedback");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showToast(FeedbackActivity.this, msg);
                    }

                    @Override
                    public void onSuccess(Result result) {
                        // When the server refuses, the screen stays open with the server's message
                        // so the user can send again.
                        if (result.getCode() == 0) {
                            ToastUtils.showToast(FeedbackActivity.this, getString(R.string.feedback_thanks));
                            finish();
                        } else {
                            ToastUtils.showToast(FeedbackActivity.this, result.getMessage());
                        }
                    }
                });
    }

    /**
     * Opens the meeting's detail screen again with the settings the meeting was left with.
     */
    private void rejoin() {
        ConfInfo confInfo = getIntent().getParcelableExtra("ConfInfo");
        Intent intent = new Intent(this, ConfInfoActivity.class);
        intent.putExtra("ConfInfo", confInfo);
        // targetId is the conference id here, because the rejoin button is only visible for
        // meeting feedback.
        intent.putExtra("ulink_confid", targetId);
        intent.putExtra("ulink_meeting_passowrd", getIntent().getStringExtra("ulink_meeting_passowrd"));
        intent.putExtra("sp_audio_default", getIntent().getBooleanExtra("sp_audio_default", false));
        intent.putExtra("sp_video_default", getIntent().getBooleanExtra("sp_video_default", false));
        startActivity(intent);
        // Finishing here means Back from the detail screen does not return to this form.
        finish();
    }

    @Override
    public void initData() {
        feedbackType = getIntent().getIntExtra("FeedbackType", 2);
        targetId = getIntent().getStringExtra("ID");
    }

    @Override
    public void initView() {
        super.initView();
        // Relies on initData having set feedbackType before the views are built.
        setHeadTitle(getString(feedbackType == 1 ? R.string.meeting_feedback : R.string.feedback));
        rbScore = findViewById(R.id.rb_feedback_score);
        etContent = findViewById(R.id.et_feedback_content);
        View scoreGroup = findViewById(R.id.ll_feedback_score);
        View rejoinButton = findViewById(R.id.btn_feedback_rejoin);
        scoreGroup.setVisibility(feedbackType == 1 ? View.VISIBLE : View.GONE);
        rejoinButton.setVisibility(feedbackType == 1 ? View.VISIBLE : View.GONE);
        rejoinButton.setOnClickListener(v -> rejoin());
        findViewById(R.id.btn_feedback_submit).setOnClickListener(v -> submit());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any submit still running under the same tag once the screen is destroyed.
        HttpClient.cancel("addFeedback");
    }
}
