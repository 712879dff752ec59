package com.alvoria.phone.view.emotion.adapter;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Pages of a ViewPager2, one ready-made emotion grid per page. ViewPager2 needs pages that fill it,
 * so each grid sits in a full-size frame.
 */
public class EmotionPagerAdapter extends RecyclerView.Adapter<EmotionPagerAdapter.PageHolder> {

    private final List<GridView> gridViews;

    public EmotionPagerAdapter(List<GridView> gridViews) {
        this.gridViews = gridViews;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout page = new FrameLayout(parent.getContext());
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new PageHolder(page);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        GridView gridView = gridViews.get(position);
        // A grid is a single view, so it is moved out of the page that showed it before.
        if (gridView.getParent() instanceof ViewGroup) {
            ((ViewGroup) gridView.getParent()).removeView(gridView);
        }
        holder.page.removeAllViews();
        holder.page.addView(gridView);
    }

    @Override
    public int getItemCount() {
        return gridViews.size();
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final FrameLayout page;

        PageHolder(FrameLayout page) {
            super(page);
            this.page = page;
        }
    }
}
