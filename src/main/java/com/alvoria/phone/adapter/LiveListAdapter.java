/*
 * Builds the rows of a live broadcast list. onCreateViewHolder inflates the empty-row layout for
 * view type -1 and a LiveViewHolder for any other type. Binding fills the subject, the formatted
 * start time and a status text, and loads the cover with Glide using a center crop and a default
 * picture while loading and on failure. Binding skips any holder that is not a LiveViewHolder.
 */
package com.alvoria.phone.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvoria.phone.utils.DateUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.mideto.base.view.recyclerview.BaseListAdapter;
import com.mideto.base.view.recyclerview.RefreshViewHolder;
import com.mideto.ulink.cicem.R;

import ecm.model.LiveInfo;

import java.util.List;

/**
 * Live broadcasts as rows of cover, subject, start time and status. An empty list shows one row
 * that says there is nothing to show.
 */
public class LiveListAdapter extends BaseListAdapter<LiveInfo, RefreshViewHolder> {

    /**
     * Compared with viewType in onCreateViewHolder to pick the empty-row layout.
     */
    private static final int TYPE_EMPTY = -1;

    public LiveListAdapter(List<LiveInfo> data) {
        super(data);
    }

    @Override
    public RefreshViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_EMPTY) {
            return new RefreshViewHolder(inflater.inflate(R.layout.item_live_empty, parent, false));
        }
        return new LiveViewHolder(inflater.inflate(R.layout.item_live_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RefreshViewHolder holder, int position) {
        // The base bind runs first, for every row including the empty one.
        super.onBindViewHolder(holder, position);
        // The empty row gets a plain RefreshViewHolder, so the instanceof test skips it, along
        // with any position beyond the data.
        if (!(holder instanceof LiveViewHolder) || data == null || position >= data.size()) {
            return;
        }
        LiveInfo info = data.get(position);
        LiveViewHolder liveHolder = (LiveViewHolder) holder;
        liveHolder.subjectView.setText(info.getSubject());
        // The pattern gives year-month-day and 24-hour time from the start timestamp.
        liveHolder.timeView.setText(DateUtils.formatDate(info.getStartTimeStamp(), "yyyy-MM-dd HH:mm"));
        // statusText returns a string resource id, so this goes through setText(int).
        liveHolder.statusView.setText(statusText(info.getStatus()));
        // Glide.with(view) ties the load to that view's lifecycle; placeholder and error share one
        // default picture.
        Glide.with(liveHolder.coverView)
                .load(info.getCoverUrl())
                .transform(new CenterCrop())
                .placeholder(R.mipmap.default_live_video_bg)
                .error(R.mipmap.default_live_video_bg)
                .into(liveHolder.coverView);
    }

    /** 0 not started, 1 live, 2 cancelled, 10 ended; other values show nothing. */
    private static int statusText(int status) {
        // Example: status 10 maps to the ended text, and an unknown value such as 3 maps to
        // R.string.nothing.
        switch (status) {
            case 0:
                return R.string.live_status_not_started;
            case 1:
                return R.string.live_status_living;
            case 2:
                return R.string.live_status_canceled;
            case 10:
                return R.string.live_status_ended;
            default:
                return R.string.nothing;
        }
    }

    /**
     * Looks up the four row views once, so binds do not search the layout again.
     */
    static class LiveViewHolder extends RefreshViewHolder {
        final ImageView coverView;
        final TextView subjectView;
        final TextView timeView;
        final TextView statusView;

        LiveViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_live_cover);
            subjectView = itemView.findViewById(R.id.tv_live_subject);
            timeView = itemView.findViewById(R.id.tv_live_time);
            statusView = itemView.findViewById(R.id.tv_live_status);
        }
    }
}
