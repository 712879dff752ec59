package com.alvoria.phone.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTouch;

import com.alvoria.phone.adapter.LiveMessageAdapter;
import com.alvoria.phone.model.AggregateMessage;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.LiveSystemMessage;
import com.alvoria.phone.model.LotterySummary;
import com.alvoria.phone.model.LotteryWinner;
import com.alvoria.phone.utils.ImageResendTask;
import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.NumberUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserUtils;
import com.alvoria.phone.view.LikeView;
import com.alvoria.phone.view.emotion.utils.EmotionMapHolder;
import com.alvoria.phone.view.emotionkeyboard.emotionkeyboardview.EmotionKeyboard;
import com.alvoria.phone.view.emotionkeyboard.emotionkeyboardview.EmotionLayout;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.SimpleCallback;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.view.recyclerview.MRecyclerView;
import com.mideto.ulink.cicem.R;

import com.gyf.immersionbar.ImmersionBar;

import ecm.EcmClient;
import ecm.model.LiveInfo;
import ecm.model.LiveMessage;
import ecm.model.LocalLiveMessagePayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LivingCommentFragment extends BaseFragment implements EmotionKeyboard.EmotionKeyboardListener {

    private static final String TAG = LivingVideoFragment.class.getSimpleName();

    public interface CommentEventListener {

        void onQuestionnaire(String url);

        void onLotterySummary(LotterySummary lotterySummary);

        void onWinnerAnnounced(LotteryWinner lotteryWinner);

    }

    @BindView(R.id.rv_msg_list)
    MRecyclerView rvMsgList;
    private LiveMessageAdapter adapter;

    @BindView(R.id.et_message)
    EditText etMessage;
    @BindView(R.id.tv_like_count)
    TextView tvLikeCount;
    @BindView(R.id.fl_like)
    FrameLayout flLike;
    @BindView(R.id.tv_top_message)
    TextView tvTopMessage;
    @BindView(R.id.iv_like)
    LikeView likeView;

    private String userName;
    private int height = -2;
    private String liveId;
    private EmotionKeyboard emotionKeyboard;
    private boolean chatEnabled = true;

    private int unreadCount;
    private boolean resumed;
    private long lastLikeTime;
    private int pendingLikeCount;
    private Timer likeSubmitTimer;
    private Timer pollTimer;

    private LiveInfo liveInfo;

    private PopupWindow unreadPopup;
    private CommentEventListener commentListener;

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
    }


    /**
     * Logged-in users get the stored name, or empty if none. Guests get a stored temporary name,
     * or else a fixed prefix plus the last 4 digits of the stored phone number. With fewer than 4
     * digits, only the prefix is used. Example: "13800001234" gives the prefix plus "1234".
     */
    private String getCurrentUserName() {
        if (UserUtils.isLoggedIn()) {
            return MmkvUtils.getString("ulink_name", "");
        }
        String tmpUserName;
        if (TextUtils.isEmpty(tmpUserName = MmkvUtils.getString("live_tmp_user_name", ""))) {
            String phoneNumber = MmkvUtils.getString("phone_number", "");
            String compId = "游客" + (phoneNumber.length() >= 4 ? phoneNumber.substring(phoneNumber.length() - 4) : "");
            return compId;

        } else {
            return tmpUserName;
        }
    }

    private List<String> getResultList(Intent data) {
        ArrayList<String> resultList = data.getStringArrayListExtra("result");
        return resultList == null ? new ArrayList<>() : resultList;
    }

    private void dismissUnreadTip() {
        if (unreadPopup != null) unreadPopup.dismiss();
    }

    private void initMessageList() {
        // Individual list operations are synchronized, but iterating over the list still needs its
        // own lock.
        List<AggregateMessage> list = Collections.synchronizedList(new ArrayList<>());
        adapter = new LiveMessageAdapter(list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        rvMsgList.setLayoutManager(layoutManager);
        rvMsgList.setAdapter(adapter);
        rvMsgList.setRefresh(false);
        adapter.setOnItemClickListener((view, data, position) -> onMessageClick(view, data, position));
        rvMsgList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //达到底部,隐藏提示
                if (!rvMsgList.canScrollVertically(1)) {
                    dismissUnreadTip();
                }
            }
        });

    }

    /**
     * The payload type depends on the message type: String for a questionnaire, LotterySummary or
     * LotteryWinner. Any click also hides the soft keyboard.
     */
    private void onMessageClick(View itemView, AggregateMessage data,int position) {
        if (data.getType() == AggregateMessage.MessageType.QUESTIONNAIRE && commentListener != null) {
            commentListener.onQuestionnaire((String) data.getData());
        } else if (data.getType() == AggregateMessage.MessageType.LOTTERY && commentListener != null) {
            commentListener.onLotterySummary((LotterySummary) data.getData());
        } else if (data.getType() == AggregateMessage.MessageType.LOTTERY_LOG && commentListener != null) {
            commentListener.onWinnerAnnounced((LotteryWinner) data.getData());
        }

        hideKeyboard();
    }

    /**
     * Runs via post after layout. Until then height keeps its initial -2.
     */
    private void saveMeasuredHeight() {
        height = rootView.getMeasuredHeight();
        LogUtil.debug(TAG, "height=" + height);
    }

    /**
     * Unlike chat and system messages, this shows the tip whenever the list is not at the bottom,
     * even when paused.
     */
    public void appendMessage(AggregateMessage message) {
        if (adapter != null) {
            adapter.upsertItem(message);
            if (rvMsgList != null) {
                if (rvMsgList.canScrollVertically(1)) {
                    showUnreadTip(++unreadCount);
                } else {
                    rvMsgList.smoothScrollToPosition(adapter.getItemCount());
                }
            }
        }
    }

    private void onUnreadTipClick(View v) {
        rvMsgList.smoothScrollToPosition(adapter.getItemCount());
        dismissUnreadTip();
    }

    private void resetUnreadCount() {
        unreadCount = 0;
    }

    /**
     * Builds a local image message marked as sent and adds it to the list without sending it. The
     * caller hands it to ImageResendTask.
     */
    private AggregateMessage buildImageMessage(String s) {
        LocalLiveMessagePayload msg = new LocalLiveMessagePayload();
        msg.setLocalUri(s);

        LiveMessage liveMessage = new LiveMessage();
        liveMessage.setFrom(userName);
        liveMessage.setLiveId(liveId);
        liveMessage.setSend(true);
        liveMessage.setMessageType(LiveMessage.MessageType.IMAGE);
        liveMessage.setMsg(msg);
        liveMessage.setTo("");
        return addChatMessage(liveMessage, false);

    }

    public AggregateMessage addRemoteChatMessage(LiveMessage liveMessage) {
        return addChatMessage(liveMessage, true);
    }

    /**
     * The user's own messages (remote false) always scroll to the end. A remote message shows the
     * unread tip only while resumed and not at the bottom. Returns null when the adapter has not
     * been created yet.
     */
    public AggregateMessage addChatMessage(LiveMessage liveMessage, boolean remote) {
        if (adapter != null) {
            AggregateMessage msg = new AggregateMessage(AggregateMessage.MessageType.CHAT, liveMessage);
            adapter.upsertItem(msg);

            if (rvMsgList != null) {
                if (resumed && rvMsgList.canScrollVertically(1) && remote) {
                    showUnreadTip(++unreadCount);
                } else {
                    rvMsgList.smoothScrollToPosition(adapter.getItemCount());
                }
            }

            return msg;
        }

        return null;
    }

    public void appendSystemMessage(LiveSystemMessage systemMessage) {
        if (adapter != null) {
            adapter.upsertItem(new AggregateMessage(AggregateMessage.MessageType.SYSTEM, systemMessage));
            if (rvMsgList != null) {
                if (resumed && rvMsgList.canScrollVertically(1)) {
                    showUnreadTip(++unreadCount);
                } else {
                    rvMsgList.smoothScrollToPosition(adapter.getItemCount());
                }
            }
        }
    }

    /**
     * When chat is disabled, nothing is sent and nothing is added to the list.
     */
    private void sendTextMessage(String text) {

        if (!chatEnabled) {
            ToastUtils.showToast(activity, "主持人已禁用聊天功能");
            return;
        }

        LiveMessage liveMessage = new LiveMessage();
        liveMessage.setFrom(userName);
        liveMessage.setLiveId(liveId);
        liveMessage.setMessageType(LiveMessage.MessageType.TEXT);
        liveMessage.setMsg(text);
        liveMessage.setTo("");
        EcmClient.getInstance().sendMessage("live-message", JsonUtils.toJson(liveMessage));

        // Echoed into the list right away, without waiting for the server.
        addChatMessage(liveMessage, false);
    }

    /**
     * The popup is built once and reused. Dismissing it resets unreadCount through the dismiss
     * listener, so the next tip counts from 1 again. It is neither focusable nor
     * outside-touchable, so typing in the input continues while it shows.
     */
    private void showUnreadTip(int count) {
        if (unreadPopup == null) {
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_unread_tip, null, false);
            // Measured up front so its height is known for the offset below before it is first
            // shown.
            view.measure(0, 0);
            LinearLayout llContainer = view.findViewById(R.id.ll_unread);
            llContainer.setOnClickListener(v -> onUnreadTipClick(v));
            unreadPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            unreadPopup.setOnDismissListener(() -> resetUnreadCount());
            unreadPopup.setAnimationStyle(R.anim.anim_pop);
            unreadPopup.setOutsideTouchable(false);
            unreadPopup.setFocusable(false);
            unreadPopup.setBackgroundDrawable(new ColorDrawable(0));
        }

        TextView tvUnread = unreadPopup.getContentView().findViewById(R.id.tv_unread);
        tvUnread.setText(String.valueOf(count));
        if (!unreadPopup.isShowing()) {
            // The negative y offset (input height plus popup height) places the tip just above the
            // input instead of below it.
            unreadPopup.showAsDropDown(etMessage, 0, -etMessage.getMeasuredHeight() - unreadPopup.getContentView().getMeasuredHeight(), Gravity.END);
        }
    }

    /**
     * Posted so the scroll runs after the layout change caused by the keyboard height.
     */
    private void scrollToLatest() {
        rvMsgList.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(TAG, "滚动到：" + adapter.getItemCount());
                rvMsgList.smoothScrollToPosition(adapter.getItemCount());
            }
        });
    }

    /**
     * Batches like taps into one request. The timer checks every 1000 ms, starting 1000 ms after
     * the first tap. It submits only once 2000 ms have passed since the last tap and something is
     * pending, then cancels and clears itself so the next tap starts a new batch. Example: taps at
     * 0, 500 and 1500 ms are checked at 1000, 2000, 3000 and 4000 ms, and all 3 are sent at about
     * 4000 ms.
     */
    private synchronized void scheduleLikeSubmit() {
        if (likeSubmitTimer != null) return;
        likeSubmitTimer = new Timer();
        likeSubmitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - lastLikeTime >= 2000 && pendingLikeCount > 0) {
                    likeSubmitTimer.cancel();
                    likeSubmitTimer = null;

                    LogUtil.debug(TAG, "提交点赞：" + pendingLikeCount);
                    submitLikeCount(pendingLikeCount);
                    pendingLikeCount = 0;
                }
            }
        }, 1000, 1000);
    }

    /**
     * Starts at most one poller, which runs immediately and then every 5000 ms. It sends count 0
     * to refresh the total, and only while the fragment is resumed.
     */
    private void startLikePolling() {
        if (pollTimer != null) return;
        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (resumed) submitLikeCount(0);
            }
        }, 0, 5000);
    }

    private void stopLikePolling() {
        if (pollTimer != null) pollTimer.cancel();
    }

    /**
     * A count of 0 only reads the server total. The displayed count is raised to the returned
     * total and never lowered. If local taps show 12 and the server says 10, 12 stays; if the
     * server says 15, 15 is shown.
     */
    private void submitLikeCount(int count) {
        JSONObject params = new JSONObject();
        try {
            params.put("fkLive", liveId);
            params.put("count", count);
            params.put("userId", MmkvUtils.getString("sp_userid", null));
            params.put("token", MmkvUtils.getString("live_token_" + liveId, null));
            params.put("loginType", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.getInstance().url(Config.getVmsUrl() + "/admin/api/v2/associated/thumbsUp")
                .params(params.toString())
                .json(true)
                .post()
                .execute(new SimpleCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject res = new JSONObject(response);
                            if (res.optInt("code", -1) == 0) {
                                JSONObject data = res.optJSONObject("data");

                                String s = tvLikeCount.getText().toString();
                                // Empty text counts as 0.
                                long currentCn = Long.parseLong(s.isEmpty() ? "0" : s);
                                if (data != null) {
                                    // A missing totalCount becomes -1 and is rejected by the check
                                    // below.
                                    long totalCn = data.optInt("totalCount", -1);

                                    if (totalCn >= 0 && totalCn > currentCn) {
                                        tvLikeCount.setText(String.valueOf(totalCn));
                                        tvLikeCount.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {

                    }
                });
    }

    @Override
    public void onKeyboardShown(int height, boolean visible, boolean floating) {
        scrollToLatest();
    }

    @Override
    public void onKeyboardHidden(boolean visible, boolean floating) {
    }

    /**
     * Removes the given message from the list.
     */
    public void updateMessage(AggregateMessage msg) {
        if (adapter != null) adapter.removeItem(msg);
    }

    /**
     * Needs initData to have run, since the adapter is created there.
     */
    public void setImageUrls(List<String> urls) {
        adapter.recallImages(urls);
    }

    public void setChatEnabled(boolean chatEnabled) {
        this.chatEnabled = chatEnabled;
    }

    public void setCommentListener(CommentEventListener commentListener) {
        this.commentListener = commentListener;
    }

    /**
     * Null or empty text hides the notice bar.
     */
    public void setTopMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            tvTopMessage.setVisibility(View.GONE);
        } else {
            tvTopMessage.setText(String.format("公告: %s", msg));
            tvTopMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The count is raised on screen at once and sent later in a batch. Non-numeric text counts as
     * 0.
     */
    @OnClick(R.id.iv_like)
    public void like(LikeView view) {
        int oldCn = NumberUtils.parseIntOrDefault(tvLikeCount.getText().toString(), 0);
        tvLikeCount.setText(String.valueOf(oldCn + 1));

        view.addLike();
        pendingLikeCount++;
        lastLikeTime = System.currentTimeMillis();
        scheduleLikeSubmit();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 carries a "result" list of local image paths. Each path becomes a local
        // image message with its own resend task.
        if (requestCode == 0) {
            if (data == null) return;
            if (!chatEnabled) {
                ToastUtils.showToast(activity, "主持人已禁用聊天功能");
                return;
            }

            List<String> resultList = getResultList(data);
            for (String s : resultList) {
                AggregateMessage imgMsg = buildImageMessage(s);

                ImageResendTask task = new ImageResendTask(imgMsg, adapter);
                task.execute();
            }

        }
    }

    @OnClick(R.id.content_view)
    public void onContentViewClick() {
        emotionKeyboard.collapse();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLikePolling();
    }

    /**
     * Only IME_ACTION_SEND with non-empty text sends, after emotion codes are converted, and
     * returns false. Every other case returns true.
     */
    @OnEditorAction(R.id.et_message)
    public boolean onMessageEditorAction(EditText tv, int actionID, KeyEvent event) {
        if (actionID == EditorInfo.IME_ACTION_SEND) {
            String text = tv.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                sendTextMessage(EmotionMapHolder.convertEmotions(text));
                tv.setText("");
                return false;
            }
        }
        return true;
    }

    @OnTouch(R.id.rv_msg_list)
    public boolean onMessageListTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            emotionKeyboard.collapse();
        }
        // Returns false so the list still receives the touch and scrolls.
        return false;
    }

    /**
     * Once resumed is false, like polling sends nothing and new remote chat and system messages
     * scroll instead of showing the tip.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        dismissUnreadTip();
        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        ImmersionBar.with(this).statusBarDarkFont(true).keyboardEnable(true).init();

    }

    /**
     * A null live is ignored. Status 2 makes the input read-only by removing its key listener. A
     * later status other than 2 only calls setEnabled(true) and does not restore the listener,
     * hint or alignment.
     */
    public void updateLiveState(LiveInfo live) {
        if (live != null) {
            if (live.getStatus() != 2) {
                etMessage.setEnabled(true);
            } else {
                etMessage.setEnabled(false);
                etMessage.setKeyListener(null);
                etMessage.setHint(R.string.chat_prohibited);
                etMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
            // Zero saturation renders the heart in grey, and clicks are turned off for status 2 or
            // 10.
            if (live.getStatus() == 2 || live.getStatus() == 10) {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                likeView.setColorFilter(filter);
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_heart_01, activity.getTheme());
                likeView.setImageDrawable(drawable);
                likeView.setClickable(false);
            } else {

                likeView.setColorFilter(null);
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_heart_01, activity.getTheme());
                likeView.setImageDrawable(drawable);
                likeView.setClickable(true);
            }


            // The like area shows only when getIsThumbsUp is 1.
            if (live.getIsThumbsUp() == 1) {
                flLike.setVisibility(View.VISIBLE);
                tvLikeCount.setVisibility(View.VISIBLE);
            } else {
                flLike.setVisibility(View.GONE);
                tvLikeCount.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_living_comment;
    }

    @Override
    public void initViews() {
        userName = getCurrentUserName();
        if (getArguments() != null) {
            liveId = getArguments().getString("ulink_confid", "");
            liveInfo = getArguments().getParcelable("live_info");
            // When arguments exist but lack this key, chat starts disabled. Without arguments it
            // stays enabled.
            chatEnabled = getArguments().getBoolean("confTalkEnable");
        }
        updateLiveState(liveInfo);
        LogUtil.debug(TAG, "liveId=" + liveId);

        // Polling starts here and stops only in onDestroy.
        startLikePolling();
    }

    @Override
    public void initData() {
        rootView.post(() -> saveMeasuredHeight());
        emotionKeyboard = EmotionKeyboard
                .with((AppCompatActivity) activity)
                .setEmotionLayout((EmotionLayout) rootView.findViewById(R.id.emotion_layout))
                .bindToContent(rootView.findViewById(R.id.content_view))
                .bindToEditText(etMessage)
                .bindToEmotionButton((ImageView) rootView.findViewById(R.id.iv_emoji))
                .bindToImageButton((ImageView) rootView.findViewById(R.id.iv_image))
                .setKeyboardListener(this)
                .bindToFragment(this)
                .setEnabled(true)
                .build();


        setTopMessage(liveInfo != null ? liveInfo.getTopMessage() : "");
        // The adapter exists only from here on. Messages added before this point are dropped by
        // the null checks.
        initMessageList();
    }
}
