/*
 * A bottom-sheet dialog that fetches one questionnaire for a live, builds an input for each
 * question, and posts the answers. onCreate reads the two ids. onCreateView starts the fetch with
 * submit disabled, and showQuestions builds one row per question and enables submit. submitAnswers
 * reads the rows back by position, and onAnswered closes the dialog and passes any lottery
 * activity to the listener. questions and the children of llQuestions must stay in the same order,
 * because answers are matched to questions only by index.
 */
package com.alvoria.phone.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.Satisfaction;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.SimpleCallback;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.LogUtil;
import com.mideto.ulink.cicem.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A questionnaire of a live broadcast, shown at the bottom of the screen at the given height. Its
 * questions are option questions (type 1, one choice) or free text. After the answers are
 * accepted, a lottery the questionnaire unlocks is handed to the listener.
 *
 * <p>Arguments: "satisfaction_id" (the questionnaire) and "ulink_confid" (the live).
 */
public class QuestionnaireFragment extends DialogFragment {
    private static final String TAG = QuestionnaireFragment.class.getSimpleName();

    /** Told when the answers are in and they unlock a lottery. */
    public interface QuestionnaireListener {
        void onQuestionnaireSubmitted(String activityId, String activityName, boolean launchLottery);
    }

    /**
     * Pixels when above 0; 0 or a negative value such as WRAP_CONTENT makes the window wrap its
     * content.
     */
    private final int height;
    /**
     * May be null, as in the no-argument constructor; the lottery hand-off is then skipped.
     */
    private final QuestionnaireListener listener;

    private String satisfactionId;
    private String liveId;
    /**
     * Replaced together with the rows in showQuestions, so index i here always belongs to child i
     * of llQuestions.
     */
    private List<Satisfaction> questions = new ArrayList<>();
    private LinearLayout llQuestions;
    private TextView tvTitle;
    private View btnSubmit;

    /** Needed to recreate the fragment; such a copy has no listener and wraps its content. */
    public QuestionnaireFragment() {
        this(ViewGroup.LayoutParams.WRAP_CONTENT, null);
    }

    public QuestionnaireFragment(int height, QuestionnaireListener listener) {
        this.height = height;
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is created, which is why it is set in onCreate.
        // Without arguments, both ids stay null.
        setStyle(STYLE_NO_TITLE, R.style.CustomDialog);
        if (getArguments() != null) {
            satisfactionId = getArguments().getString("satisfaction_id");
            liveId = getArguments().getString("ulink_confid");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_questionnaire, container, false);
        tvTitle = view.findViewById(R.id.tv_questionnaire_title);
        llQuestions = view.findViewById(R.id.ll_questions);
        btnSubmit = view.findViewById(R.id.btn_submit_questionnaire);
        view.findViewById(R.id.iv_questionnaire_close).setOnClickListener(v -> dismiss());
        btnSubmit.setOnClickListener(v -> submitAnswers());
        // Disabled until showQuestions has built the rows, so no empty answer list can be sent
        // while the fetch is pending.
        btnSubmit.setEnabled(false);
        loadQuestionnaire();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // A fragment used without a dialog has no window to size.
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Example: height 900 gives a 900-pixel sheet across the full width; height 0 wraps the
        // content.
        params.height = height > 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    /** The reply is {code, data: {subject, satisfactionDetailList}}; other replies show nothing. */
    private void loadQuestionnaire() {
        JSONObject body = new JSONObject();
        try {
            body.put("id", satisfactionId);
            body.put("destId", liveId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post().url(Config.getVmsUrl() + "/admin/api/v2/associated/getLiveSatis").tag("getLiveSatis")
                .addHeader("Authorization", Config.getVmsToken()).jsonBody(body.toString()).async(true)
                .build().enqueue(new SimpleCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject data = json.optJSONObject("data");
                    // A reply without a code defaults to -1 and so fails like a non-zero code; the
                    // toast is skipped when the message is empty.
                    if (json.optInt("code", -1) != 0 || data == null
                            || data.optJSONArray("satisfactionDetailList") == null) {
                        toast(json.optString("message"));
                        return;
                    }
                    List<Satisfaction> list = JsonUtils.fromJsonAs(
                            data.optJSONArray("satisfactionDetailList").toString(),
                            new TypeToken<List<Satisfaction>>() {
                            }.getType());
                    // The reply may arrive after the dialog is gone; showQuestions checks for
                    // that.
                    showQuestions(data.optString("subject"), list);
                } catch (JSONException e) {
                    LogUtil.error(TAG, e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(int code, String reason) {
                LogUtil.error(TAG, "getLiveSatis: " + reason);
                toast(reason);
            }
        });
    }

    private void showQuestions(String subject, List<Satisfaction> list) {
        // A reply with no list, or one that arrives after dismissal, leaves the dialog as it is.
        if (!isAdded() || llQuestions == null || list == null) {
            return;
        }
        // An empty subject keeps the title already in the layout.
        if (!TextUtils.isEmpty(subject)) {
            tvTitle.setText(subject);
        }
        questions = list;
        // Rows are cleared first so a second load cannot duplicate them.
        llQuestions.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        for (Satisfaction question : questions) {
            llQuestions.addView(createQuestionView(inflater, question));
        }
        btnSubmit.setEnabled(true);
    }

    /** A title and, below it at index 1, a RadioGroup for option questions or an EditText. */
    private View createQuestionView(LayoutInflater inflater, Satisfaction question) {
        LinearLayout item = (LinearLayout) inflater.inflate(R.layout.item_questionnaire_question, llQuestions, false);
        TextView title = item.findViewById(R.id.tv_question_title);
        // Example: a required question "Speed" shows as "Speed *".
        title.setText(question.getIsRequired() == 1 ? question.getSubject() + " *" : question.getSubject());
        if (question.getQesType() == 1) {
            RadioGroup group = new RadioGroup(requireContext());
            group.setOrientation(RadioGroup.VERTICAL);
            try {
                // Content is a JSON array of {key, value} objects; [{"key":2,"value":"Good"}]
                // gives a button "Good" with tag "2". A missing key becomes "0".
                JSONArray options = new JSONArray(question.getContent());
                for (int i = 0; i < options.length(); i++) {
                    JSONObject option = options.getJSONObject(i);
                    RadioButton button = new RadioButton(requireContext());
                    button.setText(option.optString("value"));
                    button.setTag(String.valueOf(option.optInt("key")));
                    group.addView(button);
                }
            } catch (JSONException e) {
                LogUtil.error(TAG, e.getLocalizedMessage());
            }
            // The input is placed directly after the title, where answerOf looks for it.
            item.addView(group, 1);
        } else {
            EditText input = new EditText(requireContext());
            input.setHint(question.getSubject());
            item.addView(input, 1);
        }
        return item;
    }

    /** The answer of the question at index, "" when none is given. */
    private String answerOf(int index) {
        View input = ((ViewGroup) llQuestions.getChildAt(index)).getChildAt(1);
        if (input instanceof RadioGroup) {
            RadioGroup group = (RadioGroup) input;
            // With nothing checked the id is -1 (View.NO_ID), and findViewById returns null for
            // it, so the answer is "".
            View checked = group.findViewById(group.getCheckedRadioButtonId());
            return checked != null ? String.valueOf(checked.getTag()) : "";
        }
        // Trimmed, so an answer of only spaces counts as empty for the required check.
        return ((EditText) input).getText().toString().trim();
    }

    /**
     * Sends the answers with the same identity as the lottery: registered user, else the
     * temporary live user, else the terminal. A required question left empty stops the submit.
     */
    private void submitAnswers() {
        JSONObject body = new JSONObject();
        try {
            JSONArray results = new JSONArray();
            for (int i = 0; i < questions.size(); i++) {
                Satisfaction question = questions.get(i);
                String answer = answerOf(i);
                // The first required question left empty stops the loop; nothing is sent and the
                // earlier answers stay on screen.
                if (question.getIsRequired() == 1 && answer.isEmpty()) {
                    toast(getString(R.string.questionnaire_required, question.getSubject()));
                    return;
                }
                results.put(new JSONObject().put("id", question.getId()).put("result", answer));
            }
            String userId = MmkvUtils.getString("sp_userid", "");
            body.put("fkSatisfaction", satisfactionId);
            body.put("destId", liveId);
            // The temporary user id and token are stored per live, keyed by the live id.
            body.put("createUserId", !TextUtils.isEmpty(userId) ? userId
                    : MmkvUtils.getString("live_tmp_user_id_" + liveId, ""));
            body.put("token", MmkvUtils.getString("live_token_" + liveId, ""));
            body.put("terminalName", MmkvUtils.getString("sp_ecm_terminal_name", ""));
            body.put("resultDetailList", results);
        } catch (JSONException e) {
            LogUtil.error(TAG, e.getLocalizedMessage());
            // On a JSON error nothing is sent and the button stays enabled.
            return;
        }
        // Disabled while the request runs, so one tap sends one submission; an error or a refused
        // reply enables it again.
        btnSubmit.setEnabled(false);
        HttpClient.post().url(Config.getVmsUrl() + "/admin/api/v2/associated/answerLiveSatis").tag("answerLiveSatis")
                .addHeader("Authorization", Config.getVmsToken()).jsonBody(body.toString()).async(true)
                .build().enqueue(new SimpleCallback() {
            @Override
            public void onResponse(String response) {
                onAnswered(response);
            }

            @Override
            public void onError(int code, String reason) {
                toast(reason);
                if (btnSubmit != null) {
                    btnSubmit.setEnabled(true);
                }
            }
        });
    }

    /**
     * Code 0 closes the questionnaire. Its data may name a lottery activity (activityId,
     * activityName, launchLottery), which then goes to the listener.
     */
    private void onAnswered(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // A missing code counts as -1, so the answers are treated as rejected and can be sent
            // again.
            if (json.optInt("code", -1) != 0) {
                toast(json.optString("message"));
                if (btnSubmit != null) {
                    btnSubmit.setEnabled(true);
                }
                return;
            }
            // Shown before the dismiss below; if the dialog is already gone, the text is "" and
            // toast shows nothing.
            toast(getStringIfAdded(R.string.questionnaire_submitted));
            JSONObject data = json.optJSONObject("data");
            String activityId = data != null ? data.optString("activityId") : "";
            // A non-empty activityId can only come from a non-null data, so data is safe to read
            // inside; launchLottery defaults to false when absent.
            if (listener != null && !TextUtils.isEmpty(activityId)) {
                listener.onQuestionnaireSubmitted(activityId, data.optString("activityName"),
                        data.optBoolean("launchLottery"));
            }
            // dismiss is skipped once the fragment is detached.
            if (isAdded()) {
                dismiss();
            }
        } catch (JSONException e) {
            LogUtil.error(TAG, e.getLocalizedMessage());
        }
    }

    private String getStringIfAdded(int resId) {
        // Fragment.getString needs a context and throws once detached, so "" is returned then.
        return isAdded() ? getString(resId) : "";
    }

    /** Replies can arrive after the dialog is gone; nothing is shown then. */
    private void toast(String message) {
        if (isAdded() && !TextUtils.isEmpty(message)) {
            ToastUtils.showShortToast(requireContext(), message);
        }
    }
}
