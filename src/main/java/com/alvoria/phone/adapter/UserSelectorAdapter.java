/*
 * Lists chosen users with drag-and-swipe handling through DragCallback.DragListener. Every row may
 * be dragged up or down, and every row except the signed-in user's may be swiped left or right to
 * remove it. Rows reuse the user item layout with the status dot hidden. The list passed in is
 * kept by reference and returned by getUsers, so swipes remove entries from the caller's list as
 * well.
 */
package com.alvoria.phone.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import api.model.User;

import com.alvoria.phone.model.UserSelector;
import com.alvoria.phone.utils.ImageUtil;
import com.alvoria.phone.utils.MmkvUtils;
import com.mideto.base.view.recyclerview.DragCallback;
import com.mideto.ulink.cicem.R;

import java.util.ArrayList;

public class UserSelectorAdapter extends RecyclerView.Adapter<UserSelectorAdapter.UserSelectorViewHolder> implements DragCallback.DragListener {
    private ArrayList<UserSelector> users;

    public UserSelectorAdapter(ArrayList<UserSelector> users) {
        this.users = users;
    }

    /**
     * Returns the live list rather than a copy, so it reflects every swipe so far.
     */
    public ArrayList<UserSelector> getUsers() {
        return users;
    }

    @Override
    public UserSelectorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_user_item, parent, false);
        return new UserSelectorViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(UserSelectorViewHolder holder, int position) {
        if (users != null && users.size() > 0) {
            final UserSelector selector = users.get(position);
            holder.nameView.setText(selector.getName());
            if (selector.getOrganization() != null) {
                holder.departmentView.setText(selector.getOrganization().getName());
            } else {
                holder.departmentView.setText("");
            }
            // The status dot in the shared layout is not used here, so it is always hidden.
            holder.statusDotView.setVisibility(View.GONE);

            holder.avatarView.post(new Runnable() {
                @Override
                public void run() {
                    int cornerRadius = 12;
                    ImageUtil.loadImageOrAvatar(holder.avatarView, null, selector.getName(), cornerRadius);
                }
            });

            // The signed-in user's row is disabled and loses its touch listener. Other rows are
            // re-enabled, because holders are recycled between rows.
            String userId = MmkvUtils.getString("sp_userid", "");
            if (userId.equals(selector.getId())) {
                holder.itemView.setOnTouchListener(null);
                holder.itemView.setEnabled(false);
            } else {
                holder.itemView.setEnabled(true);
            }
        }
    }

    @Override
    public int getItemCount() {
        return users != null ? users.size() : 0;
    }

    @Override
    public void onItemMoved(int source, int target) {

    }

    @Override
    public void onItemSwiped(int position) {
        // Positions past the end are ignored, and the signed-in user's row is kept even if a swipe
        // reaches here.
        if (users != null && users.size() > position) {
            UserSelector userSelector = users.get(position);
            String userId = MmkvUtils.getString("sp_userid", "");
            if (userId.equals(userSelector.getId())) {
                return;
            }
            users.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The signed-in user's row gets no swipe directions, so ItemTouchHelper never lets it be
        // swiped. Every row keeps UP and DOWN drag.
        int position = viewHolder.getAdapterPosition();
        User user = this.users.get(position);
        String userId = MmkvUtils.getString("sp_userid", "");
        if (userId.equals(user.getId())) {
            return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        } else {
            return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT);
        }
    }

    static class UserSelectorViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView departmentView;
        private ImageView avatarView;
        private ImageView statusDotView;

        public UserSelectorViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_user_name);
            departmentView = itemView.findViewById(R.id.tv_user_department);
            avatarView = itemView.findViewById(R.id.iv_cover);
            statusDotView = itemView.findViewById(R.id.iv_ecm_status_dot);
        }
    }
}
