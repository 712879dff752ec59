/*
 * Feeds a banner of live sessions that scrolls as if endless: the item count is the real list size
 * times 100000, and each bound position is folded back into the list with a modulo. Every banner
 * cover gets the same size, computed once from the screen width in the constructor. Loading the
 * image is left to the OnBannerBindListener, which receives the item, its real index and the cover
 * view.
 */
package com.alvoria.phone.adapter;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mideto.base.view.recyclerview.BaseListAdapter;
import com.mideto.base.view.recyclerview.RefreshViewHolder;
import com.mideto.ulink.cicem.R;

import ecm.model.LiveInfo;

import java.util.List;

public class BannerAdapter extends BaseListAdapter<LiveInfo, BannerAdapter.BannerViewHolder> {

    private final OnBannerBindListener listener;
    private int width;
    private int height;

    public BannerAdapter(Context context, List<LiveInfo> data, OnBannerBindListener listener) {
        super(data);
        this.data = data;
        this.listener = listener;

        initSize(context);
    }

    /**
     * Width is the screen width minus the dp_13 dimension on each side, and height keeps a 16:9
     * ratio using integer division; a 1080px screen with a 39px margin gives width 1002 and height
     * 9018 / 16 = 563.
     */
    private void initSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        int screenWidth = point.x;

        int padding = context.getResources().getDimensionPixelSize(R.dimen.dp_13) * 2;
        width = screenWidth - padding;
        height = 9 * width / 16;
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_banner_item, parent, false);
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Maps the virtual position to a real index, so with 3 items position 7 becomes 1. An
        // empty list reports zero items, so this never divides by zero.
        position = position % data.size();

        // With no listener nothing is bound, not even the cover size or the title.
        if (listener != null) {
            ViewGroup.LayoutParams layoutParams = holder.coverView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            holder.coverView.setLayoutParams(layoutParams);

            LiveInfo liveInfo = data.get(position);
            // The subject is shown as text only when there is no cover URL or the cover is flagged
            // as the default (value 1); otherwise it is hidden, so a recycled holder does not keep
            // an old title.
            if (TextUtils.isEmpty(liveInfo.getCoverUrl()) || liveInfo.getIsDefaultCover() == 1) {
                holder.titleView.setText(liveInfo.getSubject());
                holder.titleView.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setVisibility(View.GONE);
            }
            listener.onBindBanner(liveInfo, position, holder.coverView);
        }
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() * 100000 : 0;
    }

    static class BannerViewHolder extends RefreshViewHolder {
        ImageView coverView;
        TextView titleView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_cover);
            titleView = itemView.findViewById(R.id.tv_live_name);
        }
    }

    public interface OnBannerBindListener {
        void onBindBanner(LiveInfo liveInfo, int position, ImageView coverView);
    }
}
