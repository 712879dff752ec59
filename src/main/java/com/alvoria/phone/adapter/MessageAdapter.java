/*
 * Renders chat items that are CHAT messages wrapping a LiveMessage; asLiveMessage returns null for
 * anything else, and such items bind to nothing. getItemViewType chooses the image or text holder.
 * onBindViewHolder aligns the row by ownership, sets the sender line, and then sets the text or
 * loads the image. Images the user sent locally show a send-status mask driven by the item's
 * TranslateStatus, while received images hide it. markImagesCancelled rewrites image payloads in
 * place and notifies changed rows, and the "status" payload lets a caller refresh only an image's
 * mask.
 */
package com.alvoria.phone.adapter;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvoria.phone.model.AggregateMessage;
import com.alvoria.phone.model.AggregateMessage.TranslateStatus;
import com.alvoria.phone.utils.ImageUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.mideto.base.view.recyclerview.BaseListAdapter;
import com.mideto.base.view.recyclerview.RefreshViewHolder;
import com.mideto.ulink.cicem.R;

import ecm.model.LiveMessage;
import ecm.model.LiveMessagePayload;
import ecm.model.LocalLiveMessagePayload;

import java.util.LinkedList;
import java.util.List;

/**
 * The in-meeting chat list. Text and image messages are CHAT messages carrying a LiveMessage; the
 * local participant's own messages are laid out on the right, and a message to one participant
 * names its receiver. Tapping an item goes to the click listener, which retries or previews
 * images.
 *
 * <p>Shown in an MRecyclerView, whose refresh header takes position 0, so getItemViewType is
 * asked for the item at position - 1.
 */
public class MessageAdapter extends BaseListAdapter<AggregateMessage, RefreshViewHolder> {

    /**
     * View type ids; any position that is not an image message falls back to TYPE_TEXT.
     */
    private static final int TYPE_TEXT = 2;
    private static final int TYPE_IMAGE = 3;

    /** The local participant; messages from this id are the user's own. */
    private final String participantId;

    public MessageAdapter(LinkedList<AggregateMessage> data, String participantId) {
        super(data);
        this.participantId = participantId;
    }

    /** Appends a message at the end of the list. */
    public void addMessage(AggregateMessage message) {
        upsertItem(message);
    }

    /**
     * Replaces every image whose uri or thumbnail is listed with the withdrawn-image picture.
     */
    public void markImagesCancelled(List<String> imageUris) {
        // A null or empty list returns before any scan.
        if (imageUris == null || imageUris.isEmpty()) return;
        // Resolved once and applied to every matching image.
        String cancelImageUri = ImageUtil.getResourceUri(R.drawable.cancel_image);
        for (int index = 0; index < data.size(); index++) {
            LiveMessage liveMessage = asLiveMessage(data.get(index));
            // Only CHAT items holding an IMAGE LiveMessage can be cancelled; all others are
            // skipped.
            if (liveMessage == null || liveMessage.getMessageType() != LiveMessage.MessageType.IMAGE) {
                continue;
            }
            // Image messages are cast to LiveMessagePayload, whose uri and thumbnail are compared
            // below.
            LiveMessagePayload payload = (LiveMessagePayload) liveMessage.getMsg();
            // A match on either the full uri or the thumbnail is enough.
            if (imageUris.contains(payload.getUri()) || imageUris.contains(payload.getThumbnail())) {
                // Local payloads also get localUri replaced, because binding reads localUri for
                // them instead of the thumbnail.
                if (payload instanceof LocalLiveMessagePayload) {
                    ((LocalLiveMessagePayload) payload).setLocalUri(cancelImageUri);
                }
                payload.setThumbnail(cancelImageUri);
                payload.setUri(cancelImageUri);
                // index + 1 is the position in the list, after the refresh header.
                notifyItemChanged(index + 1);
            }
        }
    }

    /**
     * Every type other than TYPE_IMAGE, including the header fallback, gets a TextHolder.
     */
    @Override
    public RefreshViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_IMAGE) {
            return new ImageHolder(inflater.inflate(R.layout.layout_live_image_chat_item, parent, false));
        }
        return new TextHolder(inflater.inflate(R.layout.layout_live_chat_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RefreshViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Positions beyond the data, or a null list, bind nothing.
        if (data == null || position >= data.size()) return;
        AggregateMessage message = data.get(position);
        LiveMessage liveMessage = asLiveMessage(message);
        // Non-chat items keep whatever the holder showed before.
        if (liveMessage == null) return;
        boolean own = isOwn(liveMessage);
        ((LinearLayout) holder.getItemView()).setGravity(own ? Gravity.END : Gravity.START);
        if (holder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) holder;
            imageHolder.nameView.setText(senderLine(liveMessage));
            LiveMessagePayload payload = (LiveMessagePayload) liveMessage.getMsg();
            String uri;
            // Local images show their local file and their send status.
            if (payload instanceof LocalLiveMessagePayload) {
                uri = ((LocalLiveMessagePayload) payload).getLocalUri();
                showStatus(imageHolder, message.getStatus());
            } else {
                // Received images prefer the thumbnail; example: an empty thumbnail falls back to
                // the full uri.
                uri = TextUtils.isEmpty(payload.getThumbnail()) ? payload.getUri() : payload.getThumbnail();
                imageHolder.statusMask.setVisibility(View.GONE);
            }
            imageHolder.loadImage(uri);
        } else if (holder instanceof TextHolder) {
            TextHolder textHolder = (TextHolder) holder;
            textHolder.nameView.setText(senderLine(liveMessage));
            // Text messages carry their text as the msg object, turned into a string here.
            textHolder.contentView.setText(String.valueOf(liveMessage.getMsg()));
        }
    }

    /** Only the "status" payload is handled: it refreshes an image's send status. */
    @Override
    public void onBindViewHolder(RefreshViewHolder holder, int position, List<Object> payloads) {
        // With no payload the full bind runs.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        if (data == null || position >= data.size()) return;
        // Payloads other than "status", and "status" on a text holder, are ignored.
        for (Object payload : payloads) {
            if ("status".equals(payload) && holder instanceof ImageHolder) {
                showStatus((ImageHolder) holder, data.get(position).getStatus());
            }
        }
    }

    /** No placeholder row: an empty chat has no items. */
    @Override
    public int getItemCount() {
        // Overrides the base count so an empty chat reports zero rows.
        return data != null ? data.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Shifts past the refresh header; example: position 1 reads item 0, and position 0, the
        // header, gets TYPE_TEXT.
        int index = position - 1;
        if (data == null || index < 0 || index >= data.size()) {
            return TYPE_TEXT;
        }
        LiveMessage liveMessage = asLiveMessage(data.get(index));
        return liveMessage != null && liveMessage.getMessageType() == LiveMessage.MessageType.IMAGE
                ? TYPE_IMAGE : TYPE_TEXT;
    }

    private boolean isOwn(LiveMessage liveMessage) {
        // Own if the message is flagged as sent, or if its sender id equals a non-empty
        // participantId.
        return liveMessage.isSend() || (!TextUtils.isEmpty(participantId)
                && TextUtils.equals(participantId, liveMessage.getFromId()));
    }

    /** "Sender", or "Sender → Receiver" for a message to one participant. */
    private static String senderLine(LiveMessage liveMessage) {
        // If either the receiver id or the receiver name is empty, only the sender is shown.
        if (TextUtils.isEmpty(liveMessage.getTo()) || TextUtils.isEmpty(liveMessage.getToName())) {
            return liveMessage.getFrom();
        }
        // Example: from "A" to receiver name "B" gives "A → B".
        return liveMessage.getFrom() + " \u2192 " + liveMessage.getToName();
    }

    private static LiveMessage asLiveMessage(AggregateMessage message) {
        // Both checks are needed: the type must be CHAT and the data must actually be a
        // LiveMessage.
        return message.getType() == AggregateMessage.MessageType.CHAT && message.getData() instanceof LiveMessage
                ? (LiveMessage) message.getData() : null;
    }

    /** A missing status counts as still sending; a sent image shows no mask. */
    private static void showStatus(ImageHolder holder, TranslateStatus status) {
        // A null status, or a status with no value, reads as null here.
        TranslateStatus.Status value = status != null ? status.getStatus() : null;
        if (value == TranslateStatus.Status.SUCCESS) {
            holder.statusMask.setVisibility(View.GONE);
        } else {
            // FAILED shows the warning icon; any other non-success value, null included, shows the
            // progress animation.
            holder.statusIcon.setImageResource(value == TranslateStatus.Status.FAILED
                    ? R.drawable.ic_warning_red : R.drawable.anim_rotate_progressbar);
            holder.statusMask.setVisibility(View.VISIBLE);
        }
    }

    static class TextHolder extends RefreshViewHolder {
        final TextView nameView;
        final TextView contentView;

        TextHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_username);
            contentView = itemView.findViewById(R.id.tv_message);
        }
    }

    static class ImageHolder extends RefreshViewHolder {
        final TextView nameView;
        final ImageView imageView;
        final ImageView statusIcon;
        final FrameLayout statusMask;

        ImageHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_username);
            imageView = itemView.findViewById(R.id.iv_image);
            statusIcon = itemView.findViewById(R.id.iv_send_status);
            statusMask = itemView.findViewById(R.id.fl_send_status_mask);
        }

        void loadImage(String uri) {
            // The animated progress drawable shows while loading, and the default video picture if
            // loading fails.
            RequestOptions options = RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop()))
                    .placeholder(R.drawable.anim_rotate_progressbar)
                    .error(R.mipmap.default_live_video_bg);
            // Loads with the item view's context, applying these options as the defaults for this
            // request.
            Glide.with(getItemView().getContext())
                    .applyDefaultRequestOptions(options)
                    .load(uri)
                    .into(imageView);
        }
    }
}
