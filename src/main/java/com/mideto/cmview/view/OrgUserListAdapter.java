/*
 * Binds a list of contacts that mixes organization rows and user rows, choosing the row layout
 * from each item's type. Type 0 items inflate the organization layout and show a name plus a
 * "more" icon. Every other type inflates the user layout. Type 1 rows are filled with name,
 * organization, invite state and a two-character avatar text. Both layouts share one view holder
 * class.
 */
package com.mideto.cmview.view;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.res.id.LayoutRes;
import app.res.id.ViewIds;

import com.mideto.base.view.recyclerview.BaseListAdapter;
import com.mideto.base.view.recyclerview.RefreshViewHolder;
import com.mideto.cmview.core.ContactItem;

import java.util.List;

/**
 * 组织架构列表adapter
 */

public class OrgUserListAdapter extends BaseListAdapter<ContactItem, OrgUserListAdapter.UserViewHolder> {
    /**
     * The list is handed to BaseListAdapter, which keeps it as the data field that every method
     * here reads.
     */
    public OrgUserListAdapter(List<ContactItem> data) {
        super(data);
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ContactItem item = data.get(position);
        // Type 0 is an organization row; the "more" icon appears only when isLeafNode() returns
        // true.
        if (item.getType() == 0) {
            holder.nameText.setText(item.getName2());
            holder.moreIcon.setVisibility(item.isLeafNode() ? View.VISIBLE : View.GONE);
        } else if (item.getType() == 1) {
            holder.nameText.setText(item.getName2());
            holder.orgText.setText(item.getOrgName());

            // A selected user shows "已邀请" in grey with the view activated. An unselected one shows
            // "邀请" in blue, so a recycled row always resets both states.
            if (item.isSelected()) {
                holder.inviteText.setText("已邀请");
                holder.inviteText.setTextColor(Color.parseColor("#CDCDCD"));
                holder.inviteText.setActivated(true);
            } else {
                holder.inviteText.setText("邀请");
                holder.inviteText.setTextColor(Color.parseColor("#3E90F1"));
                holder.inviteText.setActivated(false);
            }

            // The avatar text is the last two characters of the trimmed name: "张三丰" gives "三丰",
            // "李四" stays "李四", and a one-character name stays whole. Math.max keeps the start
            // index at 0 for short names, and an empty name is left empty.
            String name = item.getName2().trim();
            if (!TextUtils.isEmpty(name)) {
                name = name.substring(Math.max(0, name.length() - 2));
            }
            holder.coverText.setText(name);
        }

    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 gets the organization layout and any other type the user layout. In each layout,
        // findViewById leaves null the holder fields whose views it lacks.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_org_item_cm, parent, false);
            return new UserViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_user_item_cm, parent, false);
            return new UserViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return data == null ? 0 : data.size();
    }

    /**
     * The view type is the item's own type and must match the 0/other split in onCreateViewHolder.
     * The refreshable list asks with its own position, which counts its refresh header first.
     */
    @Override
    public int getItemViewType(int position) {
        return data.get(position - 1).getType();
    }

    /**
     * One holder class serves both layouts; its fields are looked up once here and reused when the
     * row is rebound.
     */
    static class UserViewHolder extends RefreshViewHolder {
        TextView nameText;
        TextView orgText;
        ImageView moreIcon;
        TextView inviteText;
        TextView coverText;

        public UserViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(ViewIds.tv_name);
            orgText = itemView.findViewById(ViewIds.tv_org);
            moreIcon = itemView.findViewById(ViewIds.iv_more);
            inviteText = itemView.findViewById(ViewIds.tv_invite);
            coverText = itemView.findViewById(ViewIds.tv_cover);
        }
    }
}
