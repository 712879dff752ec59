/*
 * Runs the lottery of a live broadcast through a server and a dialog. The full constructor stores
 * the live, user and activity ids. loadLotteryConfig posts them to fetch the lottery
 * configuration, findActivity picks this manager's activity from the reply, and showLottery opens
 * a dialog whose draw button posts a draw request and writes the outcome into that dialog.
 * showWinnerList reads none of the ids, so the one-argument constructor is enough for it. Both
 * dialogs go through show, which first closes the manager's previous dialog and then keeps the new
 * one in the dialog field.
 */
package com.alvoria.phone.view.luckyview;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.model.Result;

import com.alvoria.phone.adapter.SimpleTextAdapter;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.LotteryAward;
import com.alvoria.phone.model.LotteryInitializeConfigRep;
import com.alvoria.phone.model.LotteryWinner;
import com.alvoria.phone.utils.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.callback.SimpleCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.LogUtil;
import com.mideto.ulink.cicem.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lottery of a live broadcast, shown as dialogs: one lottery activity with its draw button,
 * or the list of winners of a drawn lottery. Only one dialog of a manager shows at a time.
 */
public class LotteryManager {
    private static final String TAG = "LotteryManager";

    /** Told once the user draws, with the id of the lottery activity drawn. */
    public interface AwardListener {
        void onAwardRequest(String activityId);
    }

    private final Activity activity;
    /**
     * These fields stay null under the winners-only constructor; only the request bodies of
     * loadLotteryConfig and draw read them.
     */
    private String liveId;
    private String liveUserId;
    private String userType;
    private String status;
    private String supply;
    private String activityId;
    private AwardListener awardListener;
    /**
     * The last dialog created by show. Each show replaces it and nothing resets it to null, so
     * isDialogShowing also checks that it is still on screen.
     */
    private Dialog dialog;

    /** A manager that only lists winners. */
    public LotteryManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * A manager for one lottery activity of a live. liveUserId and userType say who draws (user
     * type 1 temporary user, 2 registered user, 3 terminal); status and supply are sent as given.
     */
    public LotteryManager(Activity activity, String liveId, String liveUserId, String userType,
                          String status, String supply, String activityId) {
        this.activity = activity;
        this.liveId = liveId;
        this.liveUserId = liveUserId;
        this.userType = userType;
        this.status = status;
        this.supply = supply;
        this.activityId = activityId;
    }

    public LotteryManager setAwardListener(AwardListener awardListener) {
        this.awardListener = awardListener;
        return this;
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Loads the activity's lottery configuration and shows the lottery when the activity is still
     * open for this user; a closed or unknown activity shows a toast instead.
     */
    public LotteryManager loadLotteryConfig() {
        // The request body is the constructor's fields plus a fixed ascending sort. A failed put
        // is only printed, and the request is still sent with whatever had been put before it.
        JSONObject obj = new JSONObject();
        try {
            obj.put("liveId", liveId);
            obj.put("liveUserId", liveUserId);
            obj.put("userType", userType);
            obj.put("status", status);
            obj.put("lotterySortType", "asc");
            obj.put("supply", supply);
            obj.put("activityId", activityId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent asynchronously with the VMS token as the Authorization header, and the reply is
        // parsed as a Result wrapping LotteryInitializeConfigRep. The method returns before the
        // reply arrives, so the returned manager carries no result.
        HttpClient.post().url(Config.getVmsUrl() + "/admin/lottery/getInitializeConfig").tag("getInitializeConfig")
                .addHeader("Authorization", Config.getVmsToken()).jsonBody(obj.toString())
                .setType(new TypeToken<Result<LotteryInitializeConfigRep>>() {
                }.getType()).setParser(new ResultParser<Result<LotteryInitializeConfigRep>>()).async(true)
                .build().enqueue(new HttpCallback<Result<LotteryInitializeConfigRep>>() {
            @Override
            public void onSuccess(Result<LotteryInitializeConfigRep> data) {
                // A reply with no data or no list reaches findActivity as null and ends in the
                // same unavailable toast as an activity that is missing.
                LotteryAward.LotteryAwardActivity award = findActivity(data.getData());
                if (award == null) {
                    ToastUtils.showToast(activity, activity.getString(R.string.lottery_unavailable));
                } else {
                    showLottery(award.getName());
                }
            }

            @Override
            public void onFailure(int code, String reason) {
                // A failed request is logged, and the user sees the same toast as for an unknown
                // activity.
                LogUtil.error(TAG, "getInitializeConfig: " + reason);
                ToastUtils.showToast(activity, activity.getString(R.string.lottery_unavailable));
            }
        });
        return this;
    }

    /** The activity of this manager among the loaded ones, or null. */
    private LotteryAward.LotteryAwardActivity findActivity(LotteryInitializeConfigRep config) {
        if (config == null || config.getInitialLotteryConfigList() == null) {
            return null;
        }
        for (LotteryAward award : config.getInitialLotteryConfigList()) {
            LotteryAward.LotteryAwardActivity item = award.getLotteryAwardActivity();
            // A null or empty activityId matches the first entry that has an activity, so such a
            // manager shows whichever activity the server lists first; otherwise the ids must
            // match exactly.
            if (item != null && (TextUtils.isEmpty(activityId) || TextUtils.equals(activityId, item.getId()))) {
                return item;
            }
        }
        return null;
    }

    private void showLottery(String name) {
        // No dialog is shown for an activity that is already finishing.
        if (activity.isFinishing()) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_lottery, null, false);
        TextView tvTitle = view.findViewById(R.id.tv_lottery_title);
        TextView tvResult = view.findViewById(R.id.tv_lottery_result);
        TextView btnDraw = view.findViewById(R.id.btn_lottery_draw);
        tvTitle.setText(name);
        view.findViewById(R.id.iv_lottery_close).setOnClickListener(v -> dismiss());
        btnDraw.setOnClickListener(v -> {
            // Disabled before the request goes out, so repeated taps send only one draw; only
            // onError turns it back on.
            btnDraw.setEnabled(false);
            draw(tvResult, btnDraw);
        });
        show(view);
    }

    /**
     * Draws once. The reply's data names the prize won, or holds none when nothing was won. The
     * draw button stays off after a draw that reached the server.
     */
    private void draw(TextView tvResult, TextView btnDraw) {
        // The listener hears of the draw before the request is sent, whatever the request's
        // outcome.
        if (awardListener != null) {
            awardListener.onAwardRequest(activityId);
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("liveId", liveId);
            obj.put("liveUserId", liveUserId);
            obj.put("userType", userType);
            obj.put("supply", supply);
            obj.put("activityId", activityId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post().url(Config.getVmsUrl() + "/admin/lottery/lotteryDraw").tag("lotteryDraw")
                .addHeader("Authorization", Config.getVmsToken()).jsonBody(obj.toString()).async(true)
                .build().enqueue(new SimpleCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A reply with no code reads as -1 and counts as refused. The server's message
                    // is shown and the button stays disabled.
                    if (json.optInt("code", -1) != 0) {
                        tvResult.setText(json.optString("message"));
                        return;
                    }
                    JSONObject data = json.optJSONObject("data");
                    // Example: data {"awardName":"Mug"} shows the won text with "Mug". Missing
                    // data, or data without awardName, gives "" and shows the not-won text.
                    String prize = data != null ? data.optString("awardName") : "";
                    tvResult.setText(TextUtils.isEmpty(prize)
                            ? activity.getString(R.string.lottery_not_won)
                            : activity.getString(R.string.lottery_won, prize));
                } catch (JSONException e) {
                    // An unparseable reply is only logged; the result text and the disabled button
                    // stay as they were.
                    LogUtil.error(TAG, e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(int code, String reason) {
                // A request error shows its reason and turns the button back on, so the user can
                // draw again.
                tvResult.setText(reason);
                btnDraw.setEnabled(true);
            }
        });
    }

    /** Lists the winners, one "name  phone" row each, with the middle of the phone hidden. */
    public void showWinnerList(List<LotteryWinner.WinnerSummary> winners) {
        // Null winners become an empty row list, which shows the empty-state view and no rows.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        List<String> rows = new ArrayList<>();
        if (winners != null) {
            for (LotteryWinner.WinnerSummary winner : winners) {
                rows.add(formatWinner(winner));
            }
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_lottery_winners, null, false);
        RecyclerView rvWinners = view.findViewById(R.id.rv_winners);
        rvWinners.setLayoutManager(new LinearLayoutManager(activity));
        rvWinners.setAdapter(new SimpleTextAdapter(rows));
        view.findViewById(R.id.tv_winners_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.iv_lottery_close).setOnClickListener(v -> dismiss());
        show(view);
    }

    /** WinnerSummary keeps its fields to itself, so they are read from its JSON form. */
    private static String formatWinner(LotteryWinner.WinnerSummary winner) {
        String name = "";
        String phone = "";
        try {
            // WinnerSummary is turned into JSON and read back by key; a missing key reads as "".
            JSONObject json = new JSONObject(JsonUtils.toJson(winner));
            name = json.optString("name");
            phone = json.optString("phone");
        } catch (JSONException e) {
            LogUtil.error(TAG, e.getLocalizedMessage());
        }
        // A phone of 7 or more characters keeps its first 3 and last 4, so "13812345678" becomes
        // "138****5678". Shorter phones show as they are.
        if (phone.length() >= 7) {
            phone = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
        }
        return name + "  " + phone;
    }

    private void show(View content) {
        // Closes the previous dialog, so only one dialog of this manager is on screen at a time.
        dismiss();
        dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(content);
        // Taps outside the dialog do not close it; the close icon does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void dismiss() {
        // Does nothing when no dialog was ever created or it is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
