/*
 * Renders a live session's message feed in which each AggregateMessage becomes one of six row
 * kinds: text chat, image chat, questionnaire, system notice, lottery or lottery winner.
 * getItemViewType picks the kind from the message type and, for chat, from the LiveMessage content
 * type. A full bind casts the message data to the class that fits the row kind, while the payload
 * bind redraws only the send-status overlay of image rows. Image rows load through Glide and open
 * a full-screen preview on tap. The last preview opened is kept so that recallImages can blank a
 * recalled image both in the list and in an open preview.
 */
package com.alvoria.phone.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvoria.phone.model.AggregateMessage;
import com.alvoria.phone.model.AggregateMessage.TranslateStatus;
import com.alvoria.phone.model.LiveSystemMessage;
import com.alvoria.phone.model.LotterySummary;
import com.alvoria.phone.model.LotteryWinner;
import com.alvoria.phone.utils.ImageResendTask;
import com.alvoria.phone.utils.ImageUtil;
import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.imageviewer.CompleteImageView;
import com.alvoria.phone.view.imageviewer.ScaleImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.mideto.base.AppContext;
import com.mideto.base.view.recyclerview.BaseListAdapter;
import com.mideto.base.view.recyclerview.RefreshViewHolder;
import com.mideto.ulink.cicem.R;

import ecm.model.LiveMessage;
import ecm.model.LiveMessagePayload;
import ecm.model.LocalLiveMessagePayload;

import java.util.List;

public class LiveMessageAdapter extends BaseListAdapter<AggregateMessage, RefreshViewHolder> {

    private static final String TAG2 = LiveMessageAdapter.class.getSimpleName();

    /**
     * The most recently opened preview, replaced on each image tap and read by
     * revokeRecalledImages to update a preview that is still open.
     */
    private CompleteImageView previewView;

    public LiveMessageAdapter(List<AggregateMessage> data) {
        super(data);
    }

    // 视图类型：2 文字，3 图片，4 问卷，5 系统消息，6 抽奖，7 中奖记录
    @Override
    public RefreshViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Unknown view types, including the value from super.getItemViewType when no case in
        // getItemViewType applies, fall back to the text chat row.
        View view;
        switch (viewType) {
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_live_image_chat_item, parent, false);
                return new ImageMessageViewHolder(view);
            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_live_system_message_item, parent, false);
                return new SystemMessageViewHolder(view);
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_live_questionnaire_item, parent, false);
                return new QuestionnaireViewHolder(view);
            case 6:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_live_lottery_item, parent, false);
                return new LotteryViewHolder(view);
            case 7:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_live_lottery_log_item, parent, false);
                return new LotteryWinnerViewHolder(view);
            case 2:
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_live_chat_item, parent, false);
                return new ChatMessageViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RefreshViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (data == null || data.size() <= 0)
            return;

        AggregateMessage message = data.get(position);
        Object msg;
        // Switches on the holder's own view type, so each holder cast matches the layout created
        // for it. The data cast must match as well; for example, view type 6 expects a
        // LotterySummary.
        switch (holder.getItemViewType()) {
            case 7:
                msg = message.getData();
                LotteryWinner lotteryWinner = (LotteryWinner) msg;
                LotteryWinnerViewHolder lotteryWinnerViewHolder = (LotteryWinnerViewHolder) holder;
                lotteryWinnerViewHolder.nameView.setText(lotteryWinner.getName());
                break;
            case 5:
                msg = message.getData();
                LiveSystemMessage systemMessage = (LiveSystemMessage) msg;
                SystemMessageViewHolder systemMessageViewHolder = (SystemMessageViewHolder) holder;
                systemMessageViewHolder.textView.setText(systemMessage.getContent());
                break;
            case 4:
                // Questionnaire rows have no fields to bind.
                break;
            case 6:
                msg = message.getData();
                LotterySummary lottery = (LotterySummary) msg;
                LotteryViewHolder lotteryViewHolder = (LotteryViewHolder) holder;
                lotteryViewHolder.nameView.setText(lottery.getName());
                break;
            case 3:
                handleImageMessage((ImageMessageViewHolder) holder, message);
                break;
            case 2:
                msg = message.getData();
                LiveMessage liveMessage = (LiveMessage) msg;
                ChatMessageViewHolder chatMessageViewHolder = (ChatMessageViewHolder) holder;
                chatMessageViewHolder.nameView.setText(liveMessage.getFrom());
                // The content text is whatever toString() of the message payload returns.
                chatMessageViewHolder.contentView.setText(liveMessage.getMsg().toString());
                break;
        }

    }

    /**
     * Finds the first image chat message whose full URI or thumbnail is in imageUris and points
     * its URI, its thumbnail and, for a sent message, its local URI at the recalled-image
     * drawable. It then refreshes that row and any open preview. Only one message changes per
     * call, and the preview is checked only when such a message is found. A null or empty list
     * does nothing.
     */
    public void recallImages(List<String> imageUris) {
        if (imageUris == null || imageUris.isEmpty()) return;

        //撤回本地已加载的图片
        for (int index = 0; index < data.size(); index++) {
            AggregateMessage message = data.get(index);
            if (message.getType() == AggregateMessage.MessageType.CHAT) {
                LiveMessage liveMessage = (LiveMessage) message.getData();
                if (liveMessage.getMessageType() == LiveMessage.MessageType.IMAGE) {
                    LiveMessagePayload payload = (LiveMessagePayload) liveMessage.getMsg();
                    if (imageUris.contains(payload.getUri()) || imageUris.contains(payload.getThumbnail())) {
                        //替换为已撤回的图片
                        String cancelImageUri = ImageUtil.getResourceUri(R.drawable.cancel_image);
                        if (liveMessage.isSend()) {
                            // A sent image row loads from the local URI of its local payload, so
                            // that URI is replaced as well.
                            LocalLiveMessagePayload localPayload = (LocalLiveMessagePayload) payload;
                            localPayload.setLocalUri(cancelImageUri);
                        }
                        payload.setThumbnail(cancelImageUri);
                        payload.setUri(cancelImageUri);
                        // The row is notified at index + 1, the same offset getItemViewType
                        // removes when it maps a position back to the list.
                        notifyItemChanged(index + 1);
                        revokeRecalledImages(imageUris);
                        return;
                    }
                }
            }
        }
    }

    /**
     * 如果当前正在大图预览当中，及时处理“取消预览”功能
     */
    private void revokeRecalledImages(List<String> imageUris) {
        // Acts only while the preview is showing one of the recalled images, matched by its local
        // URI or its image id. In that case it reloads the preview with the recalled-image
        // drawable and shows a short toast.
        if (previewView != null && previewView.isShowing()) {
            if (imageUris.contains(previewView.getLocalUri()) || imageUris.contains(previewView.getImageId())) {
                String cancelImageUri = ImageUtil.getResourceUri(R.drawable.cancel_image);
                previewView.setLocalUri(cancelImageUri);
                previewView.reload();
                ToastUtils.showShortToast(AppContext.getContext(), "图片已被撤回");
            }
        }
    }

    /**
     * Partial rebind; empty payloads make a full bind. Only the "status" payload is acted on, and it assumes an image holder. Other
     * payloads are ignored. Each payload is turned into a string, so null becomes "null".
     */
    @Override
    public void onBindViewHolder(RefreshViewHolder holder, int position, List<Object> payloads) {
        LogUtil.debug(TAG2, "增量更新: position = " + position + ", payloads = " + payloads);
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }

        if (data == null || data.size() <= 0)
            return;

        AggregateMessage message = data.get(position);

        // Payloads are handled one by one. A "status" payload redraws only the send-status overlay
        // and does not reload the image.
        for (Object o : payloads) {
            String type = o + "";

            switch (type) {
                case "status":
                    ImageMessageViewHolder imageMessageViewHolder = (ImageMessageViewHolder) holder;
                    handleImageSendStatus(imageMessageViewHolder, message.getStatus());
                    break;
            }
        }

    }

    /**
     * A sent message loads its local file and shows the send-status overlay. Tapping it retries a
     * failed send; otherwise it previews the local file, using the remote URI as image id, or the
     * thumbnail when the URI is empty. A received message loads its thumbnail, falling back to the
     * full URI, and tapping it previews the full URI, falling back to the thumbnail. The click
     * lambdas read the message status at tap time, not at bind time.
     */
    private void handleImageMessage(ImageMessageViewHolder imageMessageViewHolder, AggregateMessage message) {
        LiveMessage liveMessage = (LiveMessage) message.getData();
        imageMessageViewHolder.fromView.setText(liveMessage.getFrom());
        if (liveMessage.isSend()) {
            LocalLiveMessagePayload msg = (LocalLiveMessagePayload) liveMessage.getMsg();
            imageMessageViewHolder.loadImage(msg.getLocalUri());
            handleImageSendStatus(imageMessageViewHolder, message.getStatus());
            LogUtil.debug(TAG2, "加载发送的本地图片：" + msg.getLocalUri());

            imageMessageViewHolder.imageView.setOnClickListener(view -> {
                if (message.getStatus().getStatus() == TranslateStatus.Status.FAILED) {
                    ToastUtils.showShortToast(view.getContext(), "重新发送");
                    new ImageResendTask(message, LiveMessageAdapter.this).execute();
                } else {
                    LogUtil.debug(TAG2, "localUri: " + msg.getLocalUri());
                    previewView = new CompleteImageView(view.getContext(), new ScaleImageLoader());
                    previewView.setLocalUri(msg.getLocalUri());
                    previewView.setImageId(TextUtils.isEmpty(msg.getUri()) ? msg.getThumbnail() : msg.getUri());
                    previewView.show2();
                }
            });
        } else {
            LiveMessagePayload msg = (LiveMessagePayload) liveMessage.getMsg();
            imageMessageViewHolder.loadImage(TextUtils.isEmpty(msg.getThumbnail()) ? msg.getUri() : msg.getThumbnail());
            LogUtil.debug(TAG2, "加载接收的网络图片：" + msg.getThumbnail());

            imageMessageViewHolder.imageView.setOnClickListener(view -> {
                previewView = new CompleteImageView(view.getContext(), new ScaleImageLoader());
                previewView.setLocalUri(TextUtils.isEmpty(msg.getUri()) ? msg.getThumbnail() : msg.getUri());
                previewView.setImageId(TextUtils.isEmpty(msg.getUri()) ? msg.getThumbnail() : msg.getUri());
                previewView.show2();
            });
        }
    }

    /**
     * A null status, or a null inner state, counts as in progress. FAILED swaps the spinner for a
     * warning icon, and SUCCESS only hides the mask, leaving the icon as it was. Any other state
     * leaves a recycled holder showing whatever it showed before.
     */
    private void handleImageSendStatus(ImageMessageViewHolder imageMessageViewHolder, TranslateStatus status) {
        if (status == null || status.getStatus() == null) {
            imageMessageViewHolder.sendStatusIcon.setImageResource(R.drawable.anim_rotate_progressbar);
            imageMessageViewHolder.sendStatusMask.setVisibility(View.VISIBLE);
        } else {
            switch (status.getStatus()) {
                case PROGRESS:
                    imageMessageViewHolder.sendStatusIcon.setImageResource(R.drawable.anim_rotate_progressbar);
                    imageMessageViewHolder.sendStatusMask.setVisibility(View.VISIBLE);
                    break;
                case FAILED:
                    imageMessageViewHolder.sendStatusIcon.setImageResource(R.drawable.ic_warning_red);
                    imageMessageViewHolder.sendStatusMask.setVisibility(View.VISIBLE);
                    break;
                case SUCCESS:
                    imageMessageViewHolder.sendStatusMask.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The base class's value is kept only when the list is empty or the message type matches
        // none of the cases below.
        int viewType = super.getItemViewType(position);

        if (data != null && data.size() > 0) {
            // Positions here are one ahead of list indices, so position 1 reads data index 0; if
            // that message is an image chat, the type is 3.
            position -= 1;

            AggregateMessage message = data.get(position);
            Object msg;

            if (message.getType() == AggregateMessage.MessageType.CHAT) {
                msg = message.getData();
                LiveMessage liveMessage = (LiveMessage) msg;

                if (liveMessage.getMessageType() == LiveMessage.MessageType.IMAGE) {
                    viewType = 3;
                } else {
                    viewType = 2;
                }
            } else if (message.getType() == AggregateMessage.MessageType.QUESTIONNAIRE) {
                viewType = 4;
            } else if (message.getType() == AggregateMessage.MessageType.SYSTEM) {
                viewType = 5;
            } else if (message.getType() == AggregateMessage.MessageType.LOTTERY) {
                viewType = 6;
            } else if (message.getType() == AggregateMessage.MessageType.LOTTERY_LOG) {
                viewType = 7;
            }
        }

        return viewType;
    }

    static class ChatMessageViewHolder extends RefreshViewHolder {
        TextView nameView;

        TextView contentView;

        public ChatMessageViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_username);
            contentView = itemView.findViewById(R.id.tv_message);
        }
    }

    static class ImageMessageViewHolder extends RefreshViewHolder {
        TextView fromView;

        ImageView imageView;

        ImageView sendStatusIcon;

        FrameLayout sendStatusMask;

        public ImageMessageViewHolder(View itemView) {
            super(itemView);
            fromView = itemView.findViewById(R.id.tv_username);
            imageView = itemView.findViewById(R.id.iv_image);
            sendStatusIcon = itemView.findViewById(R.id.iv_send_status);
            sendStatusMask = itemView.findViewById(R.id.fl_send_status_mask);
        }

        public void loadImage(String uri) {
            // Center-crops the image, shows the rotating progress drawable while loading and the
            // default live background if loading fails. dontAnimate turns off Glide's transition
            // animation.
            RequestOptions requestOptions = RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop()))
                    .placeholder(R.drawable.anim_rotate_progressbar)
                    .error(R.mipmap.default_live_video_bg);
            Glide.with(getItemView().getContext())
                    .applyDefaultRequestOptions(requestOptions)
                    .load(uri)
                    .dontAnimate()
                    .into(imageView);
        }
    }

    static class SystemMessageViewHolder extends RefreshViewHolder {
        TextView textView;

        public SystemMessageViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_system_message);
        }
    }

    /**
     * Questionnaire rows only show their static layout.
     */
    static class QuestionnaireViewHolder extends RefreshViewHolder {


        public QuestionnaireViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class LotteryViewHolder extends RefreshViewHolder {
        TextView nameView;

        public LotteryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_lottery_name);
        }
    }

    static class LotteryWinnerViewHolder extends RefreshViewHolder {
        TextView nameView;

        public LotteryWinnerViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_lottery_name);
        }
    }
}
