/*
 * Wraps one item view as a RecyclerView view holder and keeps its own reference, which getItemView
 * returns.
 */
package com.mideto.base.view.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RefreshViewHolder extends RecyclerView.ViewHolder {

    private View itemView;

    public RefreshViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    public View getItemView() {
        return itemView;
    }
}
