/*
 * Hosts a live session's interactive area: a ViewPager2 with an introduction page and, when the
 * live info enables chat, a comment page, plus a floating icon that opens a popup of pending
 * lottery, questionnaire and winner-list items. Network loads started in initViews, and again
 * after an HTTP_OK connection-state event, fill the shared messages list through the add*Message
 * helpers, which also forward each item to the comment fragment. EventBus subscribers route live
 * operations by action to those helpers and to the dialog launchers. While the popup is showing,
 * item changes go to its adapter instead of the messages list directly.
 */
package com.alvoria.phone.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import api.model.Result;

import butterknife.BindView;
import butterknife.OnClick;

import cm.model.UlinkError;

import com.alvoria.phone.adapter.FragmentTabAdapter;
import com.alvoria.phone.adapter.LotteryAdapter;
import com.alvoria.phone.model.AggregateMessage;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.EcmConnectionState;
import com.alvoria.phone.model.LiveSystemMessage;
import com.alvoria.phone.model.LotteryAward;
import com.alvoria.phone.model.LotteryInitializeConfigRep;
import com.alvoria.phone.model.LotterySummary;
import com.alvoria.phone.model.LotteryWinner;
import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.MmkvUtils;
import com.mideto.cmview.view.TypeAnnotation;
import com.alvoria.phone.view.luckyview.LotteryManager;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.callback.SimpleCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.view.recyclerview.BaseListAdapter;
import com.mideto.base.view.recyclerview.XRecyclerView;
import com.mideto.ulink.cicem.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.reflect.TypeToken;

import app.callback.ResultCallback;

import ecm.model.ConfInfo;
import ecm.model.LiveInfo;
import ecm.model.LiveMessage;
import ecm.model.LiveOperator;
import ecm.model.LotteryLogInfo;
import ecm.model.LotteryOperator;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the questionnaire callback so a submitted questionnaire can queue, and possibly open,
 * its follow-up lottery.
 */
@TypeAnnotation
public class InteractiveFragment extends BaseFragment implements QuestionnaireFragment.QuestionnaireListener {
    private static final String TAG = InteractiveFragment.class.getSimpleName();

    @BindView(R.id.tl_interactive)
    TabLayout tlInteractive;
    @BindView(R.id.vp_interactive)
    ViewPager2 vpInteractive;
    /**
     * Indexed by tab position, so position 0 is the introduction page and position 1 the chat
     * page; the tab handlers and the badge code rely on chat being position 1.
     */
    private final int[] tabTitles = new int[]{R.string.live_introduction, R.string.live_chat};
    @BindView(R.id.iv_questions)
    ImageView ivQuestions;
    private String confId;
    private String liveUserId;
    /**
     * Backing list for the popup's LotteryAdapter, ordered by arrival; when no popup is showing,
     * the add and remove helpers edit it directly, and its last element picks the floating icon
     * after a removal.
     */
    private List<AggregateMessage> messages;
    private PopupWindow popupWindow;
    private TabLayoutMediator tabMediator;
    private QuestionnaireFragment questionnaireFragment;
    private LotteryManager luckyView;
    /**
     * Chat messages received while another tab is selected; reset to zero when the chat tab is
     * selected.
     */
    private int unreadCount;
    /**
     * Starts as true and is overwritten by the conference parameters or by a CONF_TALK_ENABLE
     * operation; ensureCommentFragment copies it into the arguments bundle as "confTalkEnable".
     */
    private boolean confTalkEnabled = true;
    private FragmentTabAdapter pagerAdapter;
    private SimpleMeetingInfoFragment meetingInfoFragment;
    private LivingCommentFragment commentFragment;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_interactive;
    }

    @Override
    public void initViews() {
        // Created before the loads below start, because their callbacks append to it.
        messages = new ArrayList<>();
        if (getArguments() != null) {
            confId = getArguments().getString("ulink_confid");
            liveUserId = getArguments().getString("ulink_live_user");
        }
        loadConfInfo(confId);
        // A null activity id asks for all initial lotteries; passing true opens the lucky view for
        // the first one returned, which only happens on this first load, not after a reconnect.
        loadLotteryInitConfig(null, true);
        loadTodoSatisfaction();
    }

    @Override
    public void initData() {
        initTabs();
    }

    private void initTabs() {
        // Guards against rebuilding the adapter, the mediator and the tab listener if initData
        // runs again.
        if (pagerAdapter == null) {
            pagerAdapter = new FragmentTabAdapter(getChildFragmentManager(), getLifecycle());
            meetingInfoFragment = new SimpleMeetingInfoFragment();
            meetingInfoFragment.setArguments(getArguments());
            pagerAdapter.addFragment(meetingInfoFragment);
            // The chat page is added only when the live_info argument has isLiveChat equal to 1;
            // handleLiveInfo can add or remove it later.
            if (isLiveChat()) {
                pagerAdapter.addFragment(ensureCommentFragment());
            }
            // Lock swiping, handle by TabLayout
            vpInteractive.setUserInputEnabled(false);
            vpInteractive.setAdapter(pagerAdapter);
            // Prevent fragment from destroying on page changes
            vpInteractive.setOffscreenPageLimit(1);

            // 创建映射关系，将 TabLayout 的标签与 ViewPager2 的页面进行关联
            tabMediator = new TabLayoutMediator(tlInteractive, vpInteractive, (tab, position) -> setupTabView(tab, position));
            // Added before attach so tab selections made by the mediator also reach this listener.
            tlInteractive.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab fTab) {
                }

                @Override
                public void onTabSelected(TabLayout.Tab fTab) {
                    // Position 1 is the chat page; selecting it hides the badge and resets the
                    // count that receiveMessage increments.
                    if (fTab.getPosition() == 1 && fTab.getCustomView() != null) {
                        fTab.getCustomView().findViewById(R.id.tv_msg_count).setVisibility(View.GONE);
                        unreadCount = 0;
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab fTab) {
                }
            });
            // 应用映射关系
            tabMediator.attach();
        }
    }

    /**
     * Returns false while no activity is set, so lotteries are not opened automatically then.
     */
    private boolean isPortrait() {
        Activity act = activity;
        return act != null && act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Reads getArguments twice; both calls return the same bundle, so the null check also covers
     * the second read.
     */
    private boolean isLiveChat() {
        boolean isLiveChat = false;

        Bundle arguments = getArguments();
        if (arguments != null) {
            LiveInfo liveInfo = getArguments().getParcelable("live_info");
            if (liveInfo != null && liveInfo.getIsLiveChat() == 1) {
                isLiveChat = true;
            }
        }
        return isLiveChat;
    }

    /**
     * A negative id leaves the current image in place and only changes visibility.
     */
    private void setFloatIconVisible(boolean visible, @DrawableRes int iconRes) {
        if (iconRes >= 0) {
            ivQuestions.setImageResource(iconRes);
        }
        ivQuestions.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setupTabView(TabLayout.Tab tab, int position) {
        // Inflated with a null parent, so the root layout's own layout parameters are not applied;
        // the tab's custom view replaces TabLayout's default title.
        View tabView = LayoutInflater.from(activity).inflate(R.layout.tab_live_interactive, null);
        TextView title = tabView.findViewById(R.id.tv_title);
        title.setText(tabTitles[position]);
        tab.setCustomView(tabView);
    }

    @OnClick(R.id.iv_questions)
    public void openQuestions(View view) {
        // The icon toggles the popup: a second tap dismisses it, and any other tap builds a new
        // one over the current messages list.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_question_list, null, false);
            // Measures the content before the window is created; the popup itself uses
            // match-parent width and wrap-content height.
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            XRecyclerView recyclerView = contentView.findViewById(R.id.rv_question);
            recyclerView.setPullRefreshEnabled(false);
            recyclerView.setLoadingMoreEnabled(false);
            // The adapter receives the messages list, and later add, update and remove calls go
            // through its upsertItem and removeItem while the popup is showing.
            LotteryAdapter adapter = new LotteryAdapter(messages);
            adapter.setOnItemClickListener((view1, item, position) -> onMessageItemClick(view1, item, position));
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
            // The last argument makes the window focusable, and together with outside touch and a
            // transparent background, a tap outside dismisses it.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(R.anim.anim_pop);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            popupWindow.showAsDropDown(tlInteractive, 0, 0);
        }
    }

    /**
     * Each message type carries a different payload: a questionnaire holds its id as a String, a
     * lottery holds a LotterySummary, and a log holds a LotteryWinner; other types are ignored.
     */
    private void onMessageItemClick(View view, AggregateMessage item, int position) {
        if (item.getType() == AggregateMessage.MessageType.QUESTIONNAIRE) {
            showQuestionnaire((String) item.getData());
        } else if (item.getType() == AggregateMessage.MessageType.LOTTERY) {
            LotterySummary summary = (LotterySummary) item.getData();
            showLuckyView(summary.getId());
        } else if (item.getType() == AggregateMessage.MessageType.LOTTERY_LOG) {
            LotteryWinner winner = (LotteryWinner) item.getData();
            showLotteryWinners(winner.getWinners());
        }
    }

    /**
     * A null lotteryAwardActivityId is stored in the request body, where JSONObject.put with a
     * null value drops the key; openLuckyView controls whether the first award returned is shown
     * at once.
     */
    private void loadLotteryInitConfig(String lotteryAwardActivityId, boolean openLuckyView) {
        ResultCallback<Result<LotteryInitializeConfigRep>> callback = new ResultCallback<Result<LotteryInitializeConfigRep>>() {
            @Override
            public void onSuccess(Result<LotteryInitializeConfigRep> response) {
                // getData and the list are non-null here because requestLotteryInitConfig only
                // calls onSuccess after checking both; an empty list adds nothing and opens
                // nothing.
                List<LotteryAward> award = response.getData().getInitialLotteryConfigList();
                if (!award.isEmpty()) {
                    for (LotteryAward activity : award) {
                        addLotteryLaunchMessage(activity.getLotteryAwardActivity().getId(), activity.getLotteryAwardActivity().getName());
                    }
                    // Only the first award opens, so with three launchable lotteries all three are
                    // queued as messages and just one lucky view appears.
                    if (openLuckyView) {
                        showLuckyView(award.get(0).getLotteryAwardActivity().getId());
                    }
                }
            }

            // Failures are dropped, so a failed load leaves the message list and the floating icon
            // unchanged.
            @Override
            public void onFailure(UlinkError error) {

            }
        };

        String tmpUserId = MmkvUtils.getString("live_tmp_user_id_" + confId, "");
        String userId = MmkvUtils.getString("sp_userid", "");
        String terminalName = MmkvUtils.getString("sp_ecm_terminal_name", "");
        String userType;   // 1 - 临时用户, 2 - 注册用户，3 - 终端号码

        // The identity is chosen in order: a stored sp_userid gives type 2; otherwise a temporary
        // id for this conference gives type 1; otherwise the terminal name, possibly empty, is
        // sent as type 3. For example, with no sp_userid and a temporary id present, the request
        // sends that temporary id with type "1".
        if (!TextUtils.isEmpty(userId)) {
            userType = "2";
            requestLotteryInitConfig(confId, userId, userType, "1", "asc", liveUserId, lotteryAwardActivityId, callback);
        } else if (!TextUtils.isEmpty(tmpUserId)) {
            userType = "1";
            userId = tmpUserId;
            requestLotteryInitConfig(confId, userId, userType, "1", "asc", liveUserId, lotteryAwardActivityId, callback);
        } else {
            userType = "3";
            userId = terminalName;
            requestLotteryInitConfig(confId, userId, userType, "1", "asc", liveUserId, lotteryAwardActivityId, callback);
        }
    }

    /**
     * Posts the lottery query and adapts the HTTP result to the ResultCallback, turning a
     * successful response without data or without a config list into a failure that carries the
     * server code and message.
     */
    private void requestLotteryInitConfig(String liveId, String liveUserId, String userType, String status, String lotterySortType,
                                          String supply, String lotteryAwardActivityId, ResultCallback<Result<LotteryInitializeConfigRep>> callback) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("liveId", liveId);
            obj.put("liveUserId", liveUserId);
            obj.put("userType", userType);
            obj.put("status", status);
            obj.put("lotterySortType", lotterySortType);
            obj.put("supply", supply);
            // Keys whose value is null are removed by JSONObject.put, so an absent activity id is
            // omitted from the body rather than sent as null.
            obj.put("activityId", lotteryAwardActivityId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = Config.getVmsUrl() + "/admin/lottery/getInitializeConfig";

        // Sends an authorized JSON POST; the TypeToken and ResultParser make the response arrive
        // already parsed as a typed Result.
        HttpClient.post().url(url).tag("getInitializeConfig").addHeader("Authorization", Config.getVmsToken()).jsonBody(obj.toString())
                .setType(new TypeToken<Result<LotteryInitializeConfigRep>>() {
                }.getType()).setParser(new ResultParser<Result<LotteryInitializeConfigRep>>()).async(true)
                .build().enqueue(new HttpCallback<Result<LotteryInitializeConfigRep>>() {
            @Override
            public void onSuccess(Result<LotteryInitializeConfigRep> data) {
                // This check is what allows the caller's onSuccess to dereference the data and
                // list without null checks.
                if (data.getData() != null && data.getData().getInitialLotteryConfigList() != null) {
                    callback.onSuccess(data);
                } else {
                    callback.onFailure(new UlinkError(data.getCode(), data.getMessage()));
                }
            }

            @Override
            public void onFailure(int code, String reason) {
                callback.onFailure(new UlinkError(code, reason));
            }
        });
    }

    /**
     * Creates the comment fragment and its listener once, then reuses the same instance whenever
     * the chat page is added again, refreshing its arguments on every call.
     */
    private Fragment ensureCommentFragment() {
        if (commentFragment == null) {
            commentFragment = new LivingCommentFragment();
            commentFragment.setCommentListener(new LivingCommentFragment.CommentEventListener() {
                @Override
                public void onWinnerAnnounced(LotteryWinner lotteryWinner) {
                    showLotteryWinners(lotteryWinner.getWinners());
                }

                @Override
                public void onLotterySummary(LotterySummary l) {
                    showLuckyView(l.getId());
                }

                @Override
                public void onQuestionnaire(String satisfactionId) {
                    showQuestionnaire(satisfactionId);
                }
            });
        }
        // Writes into this fragment's own arguments bundle, the same bundle the introduction
        // fragment received, so the current chat setting becomes visible through it as well.
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.putBoolean("confTalkEnable", confTalkEnabled);
        }
        commentFragment.setArguments(getArguments());
        return commentFragment;
    }

    /**
     * Uses the same three-step identity choice as loadLotteryInitConfig, so the lottery dialog and
     * the initial query identify the user the same way.
     */
    private void showLuckyView(String activityId) {
        String tmpUserId = MmkvUtils.getString("live_tmp_user_id_" + confId, "");
        String userId = MmkvUtils.getString("sp_userid", "");
        String terminalName = MmkvUtils.getString("sp_ecm_terminal_name", "");
        String userType;   // 1 - 临时用户, 2 - 注册用户，3 - 终端号码

        if (!TextUtils.isEmpty(userId)) {
            userType = "2";
        } else if (!TextUtils.isEmpty(tmpUserId)) {
            userType = "1";
            userId = tmpUserId;
        } else {
            userType = "3";
            userId = terminalName;
        }

        // Each call replaces luckyView with a new manager, so isLuckyViewShowing only sees the
        // most recently created dialog.
        luckyView = new LotteryManager(activity, confId, userId, userType, "1", liveUserId, activityId)
                .setAwardListener(new LotteryManager.AwardListener() {
                    @Override
                    public void onAwardRequest(String awardId) {
                        // Requesting an award removes that lottery from the popup list and updates
                        // the comment fragment's copy through removeLotteryMessage.
                        removeLotteryMessage(awardId);
                    }
                })
                .loadLotteryConfig();
    }

    /**
     * Also replaces luckyView, so an open winner list counts as a showing lucky view and blocks
     * automatic lottery opening.
     */
    private void showLotteryWinners(List<LotteryWinner.WinnerSummary> winners) {
        luckyView = new LotteryManager(activity);
        luckyView.showWinnerList(winners);
    }

    private void showQuestionnaire(String pctId) {
        // Posted to the root view so the dialog is built after layout, when the measured height
        // passed to QuestionnaireFragment is available.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                int height = rootView.getMeasuredHeight();
                questionnaireFragment = new QuestionnaireFragment(height, InteractiveFragment.this);
                Bundle bundle = new Bundle();
                bundle.putString("satisfaction_id", pctId);
                bundle.putString("ulink_confid", confId);
                questionnaireFragment.setArguments(bundle);
                // Without a fragment manager the dialog is not shown, but questionnaireFragment
                // still refers to the new, unshown instance.
                if (getFragmentManager() != null) {
                    questionnaireFragment.show(getFragmentManager(), "questionnaire");
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup is anchored below the tab layout and is only dismissed on a change to
        // landscape; a portrait change keeps it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    @Override
    public void onQuestionnaireSubmitted(String activityId, String activityName, boolean launchLottery) {
        addLotteryLaunchMessage(activityId, activityName);
        if (launchLottery && !isQuestionnaireShowing() && !isLuckyViewShowing() && isPortrait()) {
            showLuckyView(activityId);
        }
    }

    private boolean isLuckyViewShowing() {
        return luckyView != null && luckyView.isDialogShowing();
    }

    /**
     * Lottery items use the activity id as their message id, so a second launch for the same
     * activity updates the existing entry instead of adding a duplicate, as far as
     * AggregateMessage.equals matches on it.
     */
    private void addLotteryLaunchMessage(String msgId, String msgTitle) {
        LotterySummary data = new LotterySummary(msgId, msgTitle);
        AggregateMessage item = new AggregateMessage(msgId, AggregateMessage.MessageType.LOTTERY, data);

        if (commentFragment != null) {
            commentFragment.appendMessage(item);
        }

        // While the popup is open its adapter owns the visible list, so the update is sent there;
        // otherwise the shared list is updated and the next popup shows it.
        if (popupWindow != null && popupWindow.isShowing()) {
            XRecyclerView recyclerView = popupWindow.getContentView().findViewById(R.id.rv_question);
            BaseListAdapter<AggregateMessage, ?> adapter = (LotteryAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.upsertItem(item);
            }
        } else {
            addOrUpdateMessage(item);
        }
        // Any new lottery switches the floating icon to the envelope image even when a
        // questionnaire was the previous item.
        setFloatIconVisible(true, R.drawable.ic_float_red_envelope);
    }

    private void addQuestionnaireMessage(String pctId) {
        AggregateMessage item = new AggregateMessage(pctId, AggregateMessage.MessageType.QUESTIONNAIRE, pctId);
        if (commentFragment != null) {
            commentFragment.appendMessage(item);
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            XRecyclerView recyclerView = popupWindow.getContentView().findViewById(R.id.rv_question);
            BaseListAdapter<AggregateMessage, ?> adapter = (LotteryAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.upsertItem(item);
            }
        } else {
            addOrUpdateMessage(item);
        }
        setFloatIconVisible(true, R.drawable.ic_questionnaire);
    }

    /**
     * Turns each lottery log entry into a winner summary of phone and name, grouped under the
     * activity's id and name, so the popup and the chat can open the winner list.
     */
    private void addLotteryLogMessage(LotteryOperator lotteryOperator) {
        List<LotteryWinner.WinnerSummary> winners = new ArrayList<>();
        for (LotteryLogInfo log : lotteryOperator.getLotteryLogListInfo()) {
            winners.add(new LotteryWinner.WinnerSummary(log.getPhone(), log.getName()));
        }
        LotteryWinner winner = new LotteryWinner(lotteryOperator.getActivityId(), lotteryOperator.getActivityName(), winners);
        AggregateMessage item = new AggregateMessage(winner.getId(), AggregateMessage.MessageType.LOTTERY_LOG, winner);
        if (commentFragment != null) {
            commentFragment.appendMessage(item);
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            XRecyclerView recyclerView = popupWindow.getContentView().findViewById(R.id.rv_question);
            BaseListAdapter<AggregateMessage, ?> adapter = (LotteryAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.upsertItem(item);
            }
        } else {
            addOrUpdateMessage(item);
        }
        setFloatIconVisible(true, R.drawable.ic_float_red_envelope);
    }

    /**
     * Replaces the first element equal to the message in place, keeping its position, or appends
     * it at the end when none matches; with duplicates already in the list only the first is
     * replaced.
     */
    private void addOrUpdateMessage(AggregateMessage message) {
        for (int i = 0; i < messages.size(); i++) {
            AggregateMessage item = messages.get(i);
            if (item.equals(message)) {
                messages.set(i, message);
                return;
            }
        }
        messages.add(message);
    }

    /**
     * Builds a probe message with null data, so removal matches through AggregateMessage.equals on
     * id and type alone.
     */
    private void removeLotteryMessage(String activityId) {
        AggregateMessage message = new AggregateMessage(activityId, AggregateMessage.MessageType.LOTTERY, null);
        if (popupWindow != null && popupWindow.isShowing()) {
            XRecyclerView recyclerView = popupWindow.getContentView().findViewById(R.id.rv_question);
            BaseListAdapter<AggregateMessage, ?> adapter = (LotteryAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.removeItem(message);
            }
        } else {
            messages.remove(message);
        }
        // After the last item is gone the icon is hidden and any popup closed; otherwise the icon
        // follows the type of the newest remaining message.
        if (messages.isEmpty()) {
            setFloatIconVisible(false, 0);
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        } else {
            // For example, if the list ends with a questionnaire after a lottery is removed, the
            // icon switches back to the questionnaire image.
            AggregateMessage msg = messages.get(messages.size() - 1);
            if (msg.getType() == AggregateMessage.MessageType.QUESTIONNAIRE) {
                setFloatIconVisible(true, R.drawable.ic_questionnaire);
            } else if (msg.getType() == AggregateMessage.MessageType.LOTTERY) {
                setFloatIconVisible(true, R.drawable.ic_float_red_envelope);
            } else if (msg.getType() == AggregateMessage.MessageType.LOTTERY_LOG) {
                setFloatIconVisible(true, R.drawable.ic_float_red_envelope);
            }
        }
        // The comment fragment receives the same null-data probe, so it can mark the lottery
        // message by id.
        if (commentFragment != null) {
            commentFragment.updateMessage(message);
        }
    }

    /**
     * Counts only a questionnaire whose dialog exists and is visible; one that was created but
     * never shown does not count.
     */
    public boolean isQuestionnaireShowing() {
        return questionnaireFragment != null && questionnaireFragment.getDialog() != null && questionnaireFragment.getDialog().isShowing();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the sticky LiveMessage so a later subscriber does not receive a message from this
        // session again.
        EventBus.getDefault().removeStickyEvent(LiveMessage.class);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEcmStatus(EcmConnectionState state) {
        LogUtil.debug(TAG, "onEcmStatus: " + state.getCode());
        // HTTP_OK (200) means the connection is back, so the conference settings, lotteries and
        // questionnaires are reloaded; the lottery reload passes false so a reconnect queues items
        // without opening a dialog.
        if (HttpsURLConnection.HTTP_OK == state.getCode()) {
            if (commentFragment != null) {
                commentFragment.appendSystemMessage(new LiveSystemMessage("warning", getStringSafely(R.string.live_tips_ecm_connected)));
            }
            loadConfInfo(confId);
            loadLotteryInitConfig(null, false);
            loadTodoSatisfaction();
        } else if (HttpsURLConnection.HTTP_UNAUTHORIZED == state.getCode()) {
            if (commentFragment != null) {
                commentFragment.appendSystemMessage(new LiveSystemMessage("warning", getStringSafely(R.string.live_tips_ecm_disconnect)));
            }
        }
    }

    /**
     * As a sticky subscriber it can also receive the most recent LiveMessage posted before
     * registration; messages for other live ids are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void receiveMessage(LiveMessage message) {
        LogUtil.debug("test", JsonUtils.toJson(message));
        if (TextUtils.equals(message.getLiveId(), confId)) {
            if (commentFragment != null && commentFragment.isAdded()) {
                commentFragment.addRemoteChatMessage(message);
                // A message arriving while another tab is selected raises the chat tab badge, for
                // example from 2 to 3 on the third unread message.
                if (vpInteractive.getCurrentItem() != 1) {
                    TabLayout.Tab tab = tlInteractive.getTabAt(1);
                    if (tab != null && tab.getCustomView() != null) {
                        TextView textView = tab.getCustomView().findViewById(R.id.tv_msg_count);
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(String.valueOf(++unreadCount));
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLiveMessage(LiveOperator message) {
        LogUtil.debug(TAG, JsonUtils.toJson(message));
        // Operations are only handled when their live id matches this fragment's conference id;
        // unknown operations fall through to the empty default.
        if (TextUtils.equals(confId, message.getLive_id())) {
            switch (message.getOperate()) {
                case SATISFACTION_IFNO:
                    addQuestionnaireMessage(message.getData().toString());
                    break;
                case LIVE_INFO:
                    handleLiveInfo(message);
                    break;
                case CANCEL_IMAGE:
                    // Each element of the array is converted with toString and the resulting list
                    // is passed to the comment fragment; data that is not a JSONArray is ignored.
                    if (commentFragment != null && message.getData() instanceof JSONArray) {
                        JSONArray data = (JSONArray) message.getData();
                        List<String> urls = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            urls.add(data.opt(i).toString());
                        }
                        commentFragment.setImageUrls(urls);
                    }
                    break;
                case LOTTERY_INFO:
                    handleLotteryInfo(message);
                    break;
                case CONF_TALK_ENABLE:
                    // Only a Boolean true enables chat; any other value, including the string
                    // "true" or null, disables it.
                    confTalkEnabled = Boolean.TRUE.equals(message.getData());
                    LogUtil.debug(TAG, "CONF_TALK_ENABLE: " + confTalkEnabled);
                    if (commentFragment != null) {
                        commentFragment.setChatEnabled(confTalkEnabled);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Keeps the pager in step with the live info: when chat turns on, the comment page is either
     * updated or added, and when it turns off, page 1 is removed; the introduction page is updated
     * in every case with data.
     */
    private void handleLiveInfo(LiveOperator message) {
        if (message.getData() != null) {
            LiveInfo data = (LiveInfo) message.getData();
            if (data.getIsLiveChat() == 1) {
                // More than one page means the chat page is present, so the existing comment
                // fragment receives the top message and the live state.
                if (pagerAdapter.getItemCount() > 1) {
                    commentFragment.setTopMessage(data.getTopMessage());
                    commentFragment.updateLiveState(data);
                } else {
                    pagerAdapter.addFragment(ensureCommentFragment());
                }
            } else {
                if (pagerAdapter.getItemCount() > 1) {
                    pagerAdapter.removeFragment(1);
                }
            }
            // Runs after the pager change, so the introduction page shows the same live info
            // whether chat was added, kept or removed.
            meetingInfoFragment.showLiveInfo(data);
        }
    }

    private void handleLotteryInfo(LiveOperator liveOperator) {
        if (liveOperator.getData() != null) {
            LotteryOperator data = (LotteryOperator) liveOperator.getData();
            // "launch" queues and maybe opens a lottery, "end" removes it, and "log" adds a winner
            // list; any other action is ignored.
            if ("launch".equals(data.getAction())) {
                addLotteryLaunchMessage(data.getActivityId(), data.getActivityName());
                // A launch opens the dialog only if nothing else is showing and the screen is
                // portrait; otherwise it waits in the popup list.
                if (!isQuestionnaireShowing() && !isLuckyViewShowing() && isPortrait()) {
                    showLuckyView(data.getActivityId());
                }
            } else if ("end".equals(data.getAction())) {
                removeLotteryMessage(data.getActivityId());
            } else if ("log".equals(data.getAction())) {
                addLotteryLogMessage(data);
            }
        }
    }

    /**
     * Asks the server for questionnaires still open for this conference and queues each one with a
     * non-empty id; reading the response fails quietly into the log when the code or data field is
     * missing.
     */
    private void loadTodoSatisfaction() {
        String tmpUserId = MmkvUtils.getString("live_tmp_user_id_" + confId, null);
        String userId = MmkvUtils.getString("sp_userid", null);
        String liveToken = MmkvUtils.getString("live_token_" + confId, null);
        String terminalName = MmkvUtils.getString("sp_ecm_terminal_name", null);
        JSONObject obj = new JSONObject();
        try {
            obj.put("destId", confId);
            // Prefers the registered user id and falls back to the temporary id; if both are null
            // the key is left out of the body, as are a null token and a null terminal name.
            obj.put("createUserId", userId != null ? userId : tmpUserId);
            obj.put("token", liveToken);
            obj.put("terminalName", terminalName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = Config.getVmsUrl() + "/admin/api/v2/associated/getTodoLiveSatis";
        HttpClient.post().url(url).tag("getTodoLiveSatis").addHeader("Authorization", Config.getVmsToken()).jsonBody(obj.toString())
                .async(true).build().enqueue(new SimpleCallback() {
            @Override
            public void onResponse(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    // Only a code of 0 is read as success; an entry without an id yields an empty
                    // string from optString and is skipped.
                    if (object.getInt("code") == 0) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String id = jsonObject.optString("id");
                            if (!TextUtils.isEmpty(id)) {
                                addQuestionnaireMessage(id);
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtil.error(TAG, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(int code, String reason) {
                LogUtil.error(TAG, reason);
            }
        });
    }

    /**
     * Reads the chat setting from the conference's parametersConfig JSON and pushes it to the
     * comment fragment when one exists.
     */
    private void loadConfInfo(String confId) {
        HttpClient.get().url(Config.getVmsUrl() + "/admin/api/v2/conference/getConferenceInfo/" + confId)
                .tag("queryConfInfo").addHeader("Authorization", Config.getVmsToken()).setType((new TypeToken<Result<ConfInfo>>() {
        }).getType()).setParser(new ResultParser<Result<ConfInfo>>()).async(true)
                .build().enqueue(new HttpCallback<Result<ConfInfo>>() {
            @Override
            public void onSuccess(Result<ConfInfo> data) {
                if (data.getCode() == 0 && data.getData() != null) {
                    ConfInfo confInfo = data.getData();
                    String json = confInfo.getParametersConfig();
                    try {
                        JSONObject jo = new JSONObject(json);
                        // A missing key keeps chat enabled; if the JSON cannot be parsed, the
                        // previous value stays and is still applied below.
                        confTalkEnabled = jo.optBoolean("confTalkEnable", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogUtil.debug(TAG, "query CONF_TALK_ENABLE: " + confTalkEnabled);
                    if (commentFragment != null) {
                        commentFragment.setChatEnabled(confTalkEnabled);
                    }
                }
            }

            @Override
            public void onFailure(int code, String reason) {
            }
        });
    }
}
