/*
 * Shows video background choices, labeling each by its background type and loading its image with
 * Glide, center-cropped with rounded corners. Each VideoBackground holds its own selected flag,
 * which is mirrored on the image view's selected state. selectBackground marks one entry and sends
 * a "resetSelected" payload to every row, so the partial bind updates selection without reloading
 * the image.
 */
package com.alvoria.phone.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import api.model.VideoBackground;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.mideto.base.view.recyclerview.BaseListAdapter;
import com.mideto.base.view.recyclerview.RefreshViewHolder;
import com.mideto.ulink.cicem.R;

import java.util.List;

public class VideoBackgroundAdapter extends BaseListAdapter<VideoBackground, VideoBackgroundAdapter.VideoBackgroundViewHolder> {
    public VideoBackgroundAdapter(List<VideoBackground> data) {
        super(data);
    }

    @Override
    public VideoBackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_video_background_item, parent, false);
        return new VideoBackgroundViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(VideoBackgroundViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        VideoBackground videoBackground = data.get(position);
        // NO and BLUR show fixed labels, and IMAGE shows no label.
        switch (videoBackground.getBackgroundType()) {
            case NO:
                holder.descriptionView.setText("无");
                break;
            case BLUR:
                holder.descriptionView.setText("背景虚化");
                break;
            case IMAGE:
                holder.descriptionView.setText("");
                break;
        }
        // Center crop runs before rounding, so the 20-pixel corners are cut from the cropped
        // bitmap rather than from the source image.
        RequestOptions options = RequestOptions.bitmapTransform(new MultiTransformation<>(
                new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                new com.bumptech.glide.load.resource.bitmap.RoundedCorners(20)));
        Glide.with(holder.imageView.getContext())
                .applyDefaultRequestOptions(options)
                .load(videoBackground.getImageUrl())
                .into(holder.imageView);

        holder.imageView.setSelected(videoBackground.isSelected());
    }

    @Override
    public void onBindViewHolder(VideoBackgroundViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // Only the selected state is rebound for this payload; the label and image from the last
        // full bind stay as they are.
        if (payloads.contains("resetSelected")) {
            VideoBackground videoBackground = data.get(position);
            holder.imageView.setSelected(videoBackground.isSelected());
        }
    }

    /**
     * Every entry is rewritten, so at most one stays selected, and a position outside the list
     * clears them all. For example, position 2 in a five-item list selects index 2 and deselects
     * the other four. Each row is notified at i + 1 with the payload.
     */
    public void selectBackground(int position) {
        for (int i = 0; i < data.size(); i++) {
            data.get(i).setSelected(i == position);
            notifyItemChanged(i + 1, "resetSelected");
        }
    }

    static class VideoBackgroundViewHolder extends RefreshViewHolder {
        ImageView imageView;
        TextView descriptionView;

        public VideoBackgroundViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_background);
            descriptionView = itemView.findViewById(R.id.tv_description);
        }
    }
}
