/*
 * Shows an invite strip whose position 0 is an "add" tile followed by one row per invited user.
 * Adapter positions are therefore list indices plus one, and the count is never below one. Rows
 * other than the signed-in user's show a remove icon and report taps with their adapter position
 * through OnItemClickListener, which also receives taps on the add tile. removeUser and
 * replaceUsers edit the constructor's list in place, so the caller's list changes with them.
 */
package com.alvoria.phone.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import api.model.User;

import com.alvoria.phone.model.UserSelector;
import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.MmkvUtils;
import com.mideto.ulink.cicem.R;

import java.util.ArrayList;

public class UserInviteAdapter extends RecyclerView.Adapter<UserInviteAdapter.InviteViewHolder> {
    private ArrayList<UserSelector> users;
    private OnItemClickListener listener;

    public UserInviteAdapter(ArrayList<UserSelector> users) {
        this.users = users;
        // The list must be non-null here, since its size is read at once.
        LogUtil.debug("UserInviteAdapter", "userList size=" + this.users.size());
    }

    @Override
    public InviteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_user_add_item, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_user_invite_item, parent, false);
        }
        return new InviteViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty list yields type 0; otherwise the default type from RecyclerView.Adapter
        // is used.
        if (users == null || users.size() == 0) {
            return 0;
        } else
            return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(InviteViewHolder holder, int position) {
        // Position 0 is always the add tile and returns before the user lookup below.
        if (position == 0) {
            holder.avatarText.setText("+");
            holder.nameText.setText(R.string.add);
            holder.reduceButton.setVisibility(View.GONE);
            // The position is read with getAdapterPosition when the tap happens, not captured at
            // bind, so it stays current after removals.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, holder.getAdapterPosition());
                    }
                }
            });
            return;
        }
        // Shifts by one to skip the add tile, so position 1 reads users[0].
        User user = users.get(position - 1);
        if (user == null) {
            return;
        }
        // The avatar text is the first character of the name, or blank when the name is null or
        // empty.
        String nameStr = TextUtils.isEmpty(user.getName()) ? "" : user.getName().charAt(0) + "";
        holder.avatarText.setText(nameStr);
        holder.nameText.setText(user.getName());
        // The signed-in user, matched by the id stored in MMKV, cannot be removed: the row gets no
        // remove icon and no click listener.
        if (MmkvUtils.getString("sp_userid", "").equals(user.getId())) {
            holder.reduceButton.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
        } else {
            holder.reduceButton.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(view -> handleItemClick(holder, view));
        }
    }

    @Override
    public int getItemCount() {
        // Adds one for the add tile; a null or empty list still counts that tile, so the result is
        // never below 1.
        if (users != null && users.size() > 0) {
            return users.size() + 1;
        }
        return 1;
    }

    /**
     * 处理Item的点击事件
     */
    private void handleItemClick(InviteViewHolder holder, View view) {
        // NO_POSITION means the holder is no longer tied to a row, for instance during a removal
        // animation, so such taps are ignored.
        if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            listener.onItemClick(view, holder.getAdapterPosition());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Takes an adapter position, not a list index: position 3 removes users[2] and notifies row 3.
     */
    public void removeUser(int position) {
        if (users != null && users.size() > position - 1) {
            users.remove(position - 1);
            notifyItemRemoved(position);
        }
    }

    /**
     * Clears and refills the existing list instead of replacing the reference, so the caller that
     * built the adapter sees the new contents.
     */
    public void replaceUsers(ArrayList<UserSelector> users) {
        this.users.clear();
        this.users.addAll(users);
        notifyDataSetChanged();
        LogUtil.debug("UserInviteAdapter", "userList size=" + this.users.size());
        LogUtil.debug("UserInviteAdapter", "更新：" + this.users.size());
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    class InviteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView avatarText;
        protected TextView nameText;
        protected ImageView reduceButton;

        public InviteViewHolder(View itemView) {
            super(itemView);
            avatarText = itemView.findViewById(R.id.iv_head);
            nameText = itemView.findViewById(R.id.tv_name);
            reduceButton = itemView.findViewById(R.id.iv_reduce);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
