/*
 * In-meeting chat screen. initViews reads the Bundle arguments into the participant lists,
 * identity fields and a message adapter; initData relies on those fields and then wires the
 * message RecyclerView, the recipient Spinner, the input length limit and the emotion keyboard.
 * Outgoing text is serialized to JSON and sent through EcmClient, while images returned from
 * another activity become local image messages handed to ImageResendTask. Incoming messages and
 * participant changes arrive through public methods, and adapter changes are posted to the main
 * thread. participants holds everyone, including waiting-room members, while the spinner hides
 * waiting members unless the user is host.
 */
package com.alvoria.phone.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import api.model.ParticipantInfo;

import butterknife.BindView;
import butterknife.OnTouch;

import com.alvoria.phone.adapter.MessageAdapter;
import com.alvoria.phone.model.AggregateMessage;
import com.alvoria.phone.utils.FixSizeLinkedList;
import com.alvoria.phone.utils.ImageResendTask;
import com.alvoria.phone.utils.ImageUtil;
import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.emotion.utils.EmotionMapHolder;
import com.alvoria.phone.view.emotionkeyboard.emotionkeyboardview.EmotionKeyboard;
import com.alvoria.phone.view.imageviewer.CompleteImageView;
import com.alvoria.phone.view.imageviewer.ScaleImageLoader;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.view.recyclerview.BaseListAdapter;
import com.mideto.base.view.recyclerview.MRecyclerView;
import com.mideto.ulink.cicem.R;

import ecm.EcmClient;
import ecm.model.LiveMessage;
import ecm.model.LiveMessagePayload;
import ecm.model.LocalLiveMessagePayload;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 会议中的聊天功能主页面
 */
public class ChatFragment extends BaseFragment implements EmotionKeyboard.EmotionKeyboardListener, BaseListAdapter.OnItemClickListener<AggregateMessage> {
    private static final String TAG = ChatFragment.class.getSimpleName();

    /**
     * Spinner recipients. For non-hosts it is backed directly by allParticipants, so adds and
     * removes here also edit that list. For hosts it holds a separate copy of participants. It is
     * null until initData runs.
     */
    private ArrayAdapter<ParticipantInfo> participantAdapter;
    /**
     * Every known participant, including waiting-room members, with the to-all pseudo-entry first
     * once arguments are read; allParticipants below also gets that entry unless the user came
     * from the waiting room.
     */
    private List<ParticipantInfo> participants;
    /**
     * 排除等候室成员
     */
    private List<ParticipantInfo> allParticipants;

    @BindView(R.id.et_message)
    EditText etMessage;

    @BindView(R.id.rv_message_list)
    MRecyclerView rvMessageList;

    @BindView(R.id.sp_to_someone)
    Spinner spToSomeOne;

    private EmotionKeyboard emotionKeyboard;

    private MessageAdapter messageAdapter;
    /**
     * Maximum message length from the arguments; 0 or less leaves the input unlimited.
     */
    private int talkLength;
    private boolean talkEnabled;
    private boolean comeFromWaitingRoom;
    /**
     * The most recently opened image viewer, kept so that a recall can replace the image it is
     * showing.
     */
    private CompleteImageView imageViewer;

    /**
     * Pixel position and time of the last ACTION_DOWN, which are the origin for the tap checks.
     */
    private float downY;
    private float downX;

    private long lastTouchTime;

    /**
     * 参会者姓名
     */
    private String userName;

    /**
     * True from ACTION_DOWN until the finger drifts more than 15 dp; only while it is true can
     * ACTION_UP count as a tap.
     */
    private boolean tapCandidate;

    /**
     * 会议id
     */
    private String liveId;

    /**
     * 参会者id
     */
    private String participantId;

    /**
     * 是不是主持人
     */
    private boolean isHost;

    private MessageTouchListener touchListener;

    /**
     * The participant is always recorded. The spinner gets it only when the user is host or the
     * participant is not waiting, and addParticipantToSpinner skips entries that are already
     * present.
     */
    public void addParticipant(ParticipantInfo participant) {

        LogUtil.debug(TAG, "添加participant：" + participant.getUserName());

        participants.add(participant);
        if (!(!isHost && participant.isWaiting())) {
            addParticipantToSpinner(participant);
        }
    }

    /**
     * Returns null when no message adapter exists, which is the case when the fragment had no
     * arguments.
     */
    public AggregateMessage addMessage(LiveMessage message) {
        return appendMessage(message);
    }

    /**
     * The loop stops right after the removal, because continuing a for-each over a list that was
     * just modified may throw ConcurrentModificationException. The spinner removal runs even if
     * nothing matched here.
     */
    public void removeParticipant(String participantId) {
        for (ParticipantInfo participantInfo : participants) {
            if (TextUtils.equals(participantInfo.getId(), participantId)) {
                participants.remove(participantInfo);
                break;
            }
        }
        removeParticipantById(participantId);
    }

    /**
     * Renames the object held by the adapter in place. Because no add or remove happened,
     * notifyDataSetChanged must be posted explicitly for the spinner text to update. Only the
     * first match is changed.
     */
    public void updateParticipantName(String participantId, String newName) {
        if (participantAdapter == null) return;
        for (int i = 0; i < participantAdapter.getCount(); i++) {
            ParticipantInfo participant = participantAdapter.getItem(i);
            if (participant != null && TextUtils.equals(participant.getId(), participantId)) {
                participant.setUserName(newName);
                runOnMainThread(this::refreshAdapter);
                break;
            }
        }
    }

    public void onParticipantWaitingChanged(ParticipantInfo participant, boolean waiting) {
        // Changes to the user's own waiting state are ignored.
        if (TextUtils.equals(participant.getId(), participantId)) return;
        // Hosts keep waiting members visible, so only non-hosts drop them. Anyone who leaves the
        // waiting room is added back, with duplicates filtered out.
        if (waiting) {
            if (!isHost) {
                removeParticipantById(participant.getId());
            }
        } else {
            addParticipantToSpinner(participant);
        }
    }

    /**
     * Shows a toast and returns null when chat is disabled. Otherwise it serializes the message to
     * JSON, sends it under the live-message name, and appends it locally as sent, returning the
     * wrapper (or null when no adapter exists).
     */
    public AggregateMessage sendTextMessage(String text, String toId, String toName) {
        if (!talkEnabled) {
            ToastUtils.showToast(activity, "主持人已禁用聊天功能");
            return null;
        }
        LiveMessage message = new LiveMessage();
        message.setFromId(participantId);
        message.setFrom(userName);
        message.setLiveId(liveId);
        message.setMsg(text);
        message.setTo(toId);
        message.setToName(toName);
        message.setSend(true);
        message.setMessageType(LiveMessage.MessageType.TEXT);

        String messageString = JsonUtils.toJson(message);
        EcmClient.getInstance().sendMessage("live-message", messageString);

        return appendMessage(message);
    }

    /**
     * Marks the recalled images as cancelled in the list and replaces any matching open viewer,
     * both on the main thread; it does nothing when no adapter exists.
     */
    public void onRecallImages(List<String> imageList) {
        if (messageAdapter != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    messageAdapter.markImagesCancelled(imageList);
                    hideRecalledImage(imageList);
                }
            });
        }
    }


    /**
     * A touch counts as a tap when ACTION_UP comes less than 200 ms after ACTION_DOWN and the
     * finger never moved more than 15 dp. A tap collapses the emotion keyboard and notifies
     * touchListener. Returning false leaves scrolling and item clicks to the list.
     */
    @OnTouch({R.id.rv_message_list})
    public boolean onMessageListTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                long actualTime = System.currentTimeMillis();
                long duration = actualTime - lastTouchTime;
                if (duration < 200) {
                    if (tapCandidate) {
                        emotionKeyboard.collapse();
                        if (touchListener != null) {
                            touchListener.onMessageTouch(view, motionEvent);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                lastTouchTime = System.currentTimeMillis();
                downX = motionEvent.getX();
                downY = motionEvent.getY();
                tapCandidate = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (tapCandidate) {
                    // Example: a touch down at (100,100) px that moves to (130,140) px is 50 px;
                    // at density 2.0 that is 25 dp, which is over 15, so the gesture is no longer
                    // a tap.
                    float distanceDp = distanceDp(downX, downY, motionEvent.getX(), motionEvent.getY());
                    if (distanceDp > 15) {
                        tapCandidate = false;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Becoming host refills the adapter from participants, bringing back waiting members; for a
     * former non-host this rewrites allParticipants, which backs the adapter. Losing host strips
     * waiting members. A call with an unchanged mode only stores the flag. The adapter from
     * initData must exist.
     */
    public void setHostMode(boolean isHost) {
        if (!this.isHost && isHost) {
            participantAdapter.clear();
            participantAdapter.addAll(participants);
        } else if (this.isHost && !isHost) {
            // iterate backwards so removals do not skip the following item
            for (int i = participantAdapter.getCount() - 1; i >= 0; i--) {
                ParticipantInfo participant = participantAdapter.getItem(i);
                if (participant != null) {
                    if (participant.isWaiting()) {
                        participantAdapter.remove(participant);
                    }
                }
            }
        }
        this.isHost = isHost;
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        emotionKeyboard.hideSoftInput();
    }

    /**
     * 键盘是否显示
     */
    public boolean isKeyboardVisible() {
        return emotionKeyboard.isSoftInputShown();
    }

    /**
     * Only chat image messages react. A failed image is resent through ImageResendTask. Any other
     * status opens a viewer whose id is the payload uri, or the thumbnail when the uri is empty.
     * Only hosts see the cancel control, and cancellations flow back through onRecallImages.
     */
    @Override
    public void onItemClick(View view, AggregateMessage item, int position) {
        AggregateMessage message = item;
        if (message.getType() == AggregateMessage.MessageType.CHAT) {
            LiveMessage liveMessage = (LiveMessage) message.getData();
            if (liveMessage.getMessageType() == LiveMessage.MessageType.IMAGE) {
                if (message.getStatus().getStatus() == AggregateMessage.TranslateStatus.Status.FAILED) {
                    ToastUtils.showToast(activity, "重新发送");
                    ImageResendTask imageResendTask = new ImageResendTask(message, messageAdapter);
                    imageResendTask.start();
                } else {
                    imageViewer = new CompleteImageView(activity, new ScaleImageLoader());
                    LiveMessagePayload payload = (LiveMessagePayload) liveMessage.getMsg();
                    imageViewer.setLiveId(liveId);
                    imageViewer.setCancelVisible(isHost);
                    imageViewer.setLocalUri(payload.getUri());
                    imageViewer.setImageId(TextUtils.isEmpty(payload.getUri()) ?
                            payload.getThumbnail() : payload.getUri());
                    imageViewer.setCancelListener(new CompleteImageView.OnCancelListener() {
                        @Override
                        public void onImagesCancelled(List<String> imageList) {
                            onRecallImages(imageList);
                        }
                    });
                    imageViewer.show2();
                }

            }
        }
    }

    public interface MessageTouchListener {
        void onMessageTouch(View view, MotionEvent motionEvent);
    }

    /**
     * The match is found on the calling thread but removed on the main thread, where the adapter
     * is checked again. Only the first match is removed.
     */
    private void removeParticipantById(String participantId) {
        int count = participantAdapter.getCount();
        for (int i = 0; i < count; i++) {
            ParticipantInfo info = participantAdapter.getItem(i);
            if (info != null && TextUtils.equals(info.getId(), participantId)) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (participantAdapter != null) {
                            participantAdapter.remove(info);
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * The presence check and the add both run inside the posted task, so they see the adapter
     * state at that moment. getPosition compares items with equals, so an equal entry is not added
     * twice.
     */
    private void addParticipantToSpinner(ParticipantInfo participant) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (participantAdapter != null) {
                    if (participantAdapter.getPosition(participant) == -1) {
                        participantAdapter.add(participant);
                    }
                }
            }
        });

    }

    /**
     * Needed after an item is edited in place, which the adapter cannot detect by itself.
     */
    private void refreshAdapter() {
        participantAdapter.notifyDataSetChanged();
    }

    /**
     * Example: 30 px at density 3.0 is 10 dp.
     */
    private float pxToDp(float px) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / metrics.density;
        return dp;
    }

    /**
     * Straight-line distance between the two points in pixels, converted to dp.
     */
    private float distanceDp(float x1, float y1, float x2, float y2) {
        float deltaX = x1 - x2;
        float deltaY = y1 - y2;
        return pxToDp((float) Math.sqrt(deltaX * deltaX + deltaY * deltaY));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 expects a list of image paths in the result extra; other codes and a null
        // intent are ignored.
        if (requestCode == 0) {
            if (data != null) {
                if (!talkEnabled) {
                    ToastUtils.showToast(activity, "主持人已禁用聊天功能");
                    return;
                }
                // The recipient selected at this moment is read once and used for every image.
                ParticipantInfo selectItem = (ParticipantInfo) spToSomeOne.getSelectedItem();
                String toId = selectItem.getId();
                String toName = selectItem.getUserName();
                List<String> imageList = extractImagePaths(data);
                // Each image is first shown locally by buildImageMessage, then handed with the
                // adapter to ImageResendTask.
                for (String uri : imageList) {
                    AggregateMessage aggregateMessage = buildImageMessage(uri, toId, toName);
                    ImageResendTask imageResendTask = new ImageResendTask(aggregateMessage, messageAdapter);
                    imageResendTask.start();
                }
            }
        }
    }

    /**
     * Handles only the IME send action, and consumes it even when the text is empty. If emoticon
     * encoding throws, the raw text is sent. The field is cleared after any send attempt,
     * including one refused because chat is disabled.
     */
    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean consume = false;
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            String message = v.getText().toString();
            try {
                message = EmotionMapHolder.encode(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(message)) {
                ToastUtils.showToast(activity, getString(R.string.empty_message));
            } else {
                ParticipantInfo info = (ParticipantInfo) spToSomeOne.getSelectedItem();
                sendTextMessage(message, info.getId(), info.getUserName());
                etMessage.setText("");
            }
            consume = true;
        }
        return consume;
    }

    /**
     * Read at send time only; it does not change the input controls.
     */
    public void setTalkEnabled(boolean enable) {
        talkEnabled = enable;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns an empty list when the extra is missing; otherwise it returns the intent's own list.
     */
    private List<String> extractImagePaths(Intent data) {
        ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("result");
        if (stringArrayListExtra == null) return new ArrayList<>();
        return stringArrayListExtra;
    }

    /**
     * The payload carries only the local uri. The message is appended to the chat at once as sent,
     * and the returned wrapper is null when no adapter exists.
     */
    private AggregateMessage buildImageMessage(String uri, String toId, String toName) {
        LocalLiveMessagePayload payload = new LocalLiveMessagePayload();
        payload.setLocalUri(uri);
        LiveMessage liveMessage = new LiveMessage();
        liveMessage.setFromId(participantId);
        liveMessage.setFrom(userName);
        liveMessage.setLiveId(liveId);
        liveMessage.setMsg(payload);
        liveMessage.setTo(toId);
        liveMessage.setToName(toName);
        liveMessage.setSend(true);
        liveMessage.setMessageType(LiveMessage.MessageType.IMAGE);
        return appendMessage(liveMessage);
    }

    /**
     * The wrapper is returned immediately, but it joins the adapter later on the main thread,
     * which then scrolls toward the item count at the end of the list.
     */
    private AggregateMessage appendMessage(LiveMessage message) {
        if (messageAdapter != null) {
            AggregateMessage aggregateMessage = new AggregateMessage(
                    AggregateMessage.MessageType.CHAT, message);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // chat message
                    messageAdapter.addMessage(aggregateMessage);
                    rvMessageList.smoothScrollToPosition(messageAdapter.getItemCount());
                }
            });
            return aggregateMessage;
        }
        return null;
    }

    /**
     * Acts only while the viewer is showing and its image id or local uri is among the recalled
     * ones. It then swaps in the cancel drawable, reloads the viewer and shows a toast.
     */
    private void hideRecalledImage(List<String> recalledImageList) {
        if (imageViewer != null) {
            if (imageViewer.isShowing()) {
                if (recalledImageList.contains(imageViewer.getImageId())
                        || recalledImageList.contains(imageViewer.getLocalUri())) {
                    String contentUri = ImageUtil.getResourceUri(R.drawable.cancel_image);
                    imageViewer.setLocalUri(contentUri);
                    imageViewer.reload();
                    ToastUtils.showShortToast(com.mideto.base.AppContext.getContext(), "图片已被撤回");
                }
            }
        }
    }

    /**
     * With no arguments nothing is set up, so messageAdapter stays null and the message methods
     * return null. This must run before initData, which reads the lists and adapter built here.
     */
    @Override
    public void initViews() {
        allParticipants = new ArrayList<>();
        participants = new ArrayList<>();
        Bundle args = getArguments();
        if (args != null) {
            comeFromWaitingRoom = args.getBoolean("come_from_waiting_room", false);
            // A to-all pseudo-participant, never waiting, is placed first in participants, and
            // first in allParticipants unless the user came from the waiting room.
            ParticipantInfo allParticipant = new ParticipantInfo();
            allParticipant.setId("");
            allParticipant.setUserName(getString(R.string.to_all));
            allParticipant.setWaiting(false);
            participants.add(0, allParticipant);
            if (!comeFromWaitingRoom) {
                allParticipants.add(0, allParticipant);
            }
            ArrayList<ParticipantInfo> conferenceParticipants = args.getParcelableArrayList("conference_participants");
            if (conferenceParticipants != null) {
                participants.addAll(conferenceParticipants);
                // allParticipants takes only non-waiting members, which is what non-host users see
                // in the spinner.
                for (ParticipantInfo participant : conferenceParticipants) {
                    if (!participant.isWaiting()) {
                        allParticipants.add(participant);
                    }
                }
            }
            talkLength = args.getInt("conference_talk_length", 0);
            liveId = args.getString("ulink_confid", "");
            userName = args.getString("ulink_name", "");
            participantId = args.getString("participant_id", "");
            talkEnabled = args.getBoolean("conference_talk_enable", true);
            isHost = args.getBoolean("is_host", false);

            FixSizeLinkedList<LiveMessage> messageList = args.getParcelable("conference_messages");
            // The displayed list gets the same capacity as the received one, and each stored
            // message is wrapped as a chat item.
            LinkedList<AggregateMessage> list = new FixSizeLinkedList(messageList.capacity);
            for (LiveMessage msg : messageList) {
                list.add(new AggregateMessage(AggregateMessage.MessageType.CHAT, msg));
            }
            messageAdapter = new MessageAdapter(list, participantId);
            messageAdapter.setOnItemClickListener(this);

        }
    }

    @Override
    public void initData() {
        if (talkLength > 0) {
            etMessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(talkLength)});
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvMessageList.setLayoutManager(layoutManager);
        rvMessageList.setAdapter(messageAdapter);
        rvMessageList.setRefresh(false);

        // Giving hosts a copy keeps spinner edits out of participants.
        if (isHost) {
            participantAdapter = new ArrayAdapter<>(activity,
                    R.layout.support_simple_spinner_dropdown_item, new ArrayList<>(participants));
        } else {
            participantAdapter = new ArrayAdapter<>(activity,
                    R.layout.support_simple_spinner_dropdown_item, allParticipants);
        }

        // Adapter add, remove and clear then refresh the spinner by themselves.
        participantAdapter.setNotifyOnChange(true);
        spToSomeOne.setAdapter(participantAdapter);

        if (!comeFromWaitingRoom) {
            spToSomeOne.setPrompt(getString(R.string.to_all));
        }

        etMessage.setOnEditorActionListener((v, actionId, event) -> {
            return handleEditorAction(v, actionId, event);
        });

        // Wires the emotion panel, content area, text field, input switch and image button into
        // one keyboard controller that reports show and hide events back to this fragment.
        emotionKeyboard = EmotionKeyboard.with((AppCompatActivity) activity).
                setEmotionView(rootView.findViewById(R.id.emotion_layout)).
                bindToContent(rootView.findViewById(R.id.content_view)).
                bindToEditText(etMessage).bindToSwitchButton(rootView.findViewById(R.id.iv_input_switch)).setKeyboardListener(this).
                bindToImageButton(rootView.findViewById(R.id.iv_image)).
                bindToFragment(this).build();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_chat;
    }

    @Override
    public void onKeyboardHidden(boolean isBytesVisible, boolean isFuncVisible) {
        LogUtil.debug(TAG, String.format("键盘隐藏，键盘：%b, 表情：%b", isBytesVisible, isFuncVisible));
    }

    @Override
    public void onKeyboardShown(int height, boolean isBytesVisible, boolean isFuncVisible) {
        LogUtil.debug(TAG, String.format("键盘显示，高度：%d, 键盘：%b, 表情：%b", height, isBytesVisible, isFuncVisible));
    }

    public void setTouchListener(MessageTouchListener touchListener) {
        this.touchListener = touchListener;
    }
}
