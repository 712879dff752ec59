/*
 * Renders a selectable user list whose radio buttons mirror each UserSelector's selected flag,
 * with view type -1 used for an empty placeholder row. The signed-in user's id is read once from
 * MMKV at construction. That user's row, and any selected row marked as not unselectable, gets a
 * disabled radio and no row click listener. selectAll and setCheckedUsers rewrite the flags across
 * the shared list and redraw every row.
 */
package com.alvoria.phone.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alvoria.phone.model.UserSelector;
import com.alvoria.phone.utils.ImageUtil;
import com.alvoria.phone.utils.MmkvUtils;
import com.mideto.base.view.recyclerview.BaseListAdapter;
import com.mideto.base.view.recyclerview.RefreshViewHolder;
import com.mideto.ulink.cicem.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class UserCheckAdapter extends BaseListAdapter<UserSelector, UserCheckAdapter.UserCheckViewHolder> {
    /**
     * Falls back to an empty string when no id is stored, so the equals calls on it never see
     * null.
     */
    private String currentUserId;

    public UserCheckAdapter(List<UserSelector> data) {
        super(data);
        currentUserId = MmkvUtils.getString("sp_userid", "");
    }

    @Override
    public UserCheckViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // -1 is the empty-list placeholder type
        if (viewType == -1) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_empty_item, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_user_selector_item, parent, false);
        }
        return new UserCheckViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(UserCheckViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // The size check skips a position past the end of the list, such as the placeholder row
        // when data is empty.
        if (data != null && data.size() > position) {
            final UserSelector userSelector = data.get(position);
            holder.nameView.setText(userSelector.getName());
            if (userSelector.getOrganization() != null) {
                holder.departmentView.setText(userSelector.getOrganization().getName());
            } else {
                holder.departmentView.setText("");
            }

            holder.radioView.setChecked(userSelector.isSelected());

            holder.avatarView.post(new Runnable() {
                @Override
                public void run() {
                    int cornerRadius = 12;
                    ImageUtil.loadImageOrAvatar(holder.avatarView, null, userSelector.getName(), cornerRadius);
                }
            });

            // A row is locked when it is selected and may not be unselected, or when it belongs to
            // the signed-in user. Locking disables the radio and removes the row's click listener.
            if ((userSelector.isSelected() && !userSelector.isCanUnSelect()) || currentUserId.equals(userSelector.getId())) {
                holder.radioView.setEnabled(false);
                holder.itemView2.setOnClickListener(null);
            } else {
                holder.radioView.setEnabled(true);
            }
        }
    }

    static class UserCheckViewHolder extends RefreshViewHolder {
        private View itemView2;
        private RadioButton radioView;
        private TextView nameView;
        private TextView departmentView;
        private ImageView avatarView;

        UserCheckViewHolder(View itemView) {
            super(itemView);
            // Keeps the row's root view under its own field so bind can clear its click listener.
            itemView2 = itemView;
            radioView = itemView.findViewById(R.id.rb_select);
            nameView = itemView.findViewById(R.id.tv_user_name);
            departmentView = itemView.findViewById(R.id.tv_user_department);
            avatarView = itemView.findViewById(R.id.iv_cover);
        }
    }

    /**
     * Sets every row except the signed-in user's to bool. The returned list holds only the rows
     * just selected, so it is empty when bool is false; for example, three rows that include the
     * current user return two selectors.
     */
    public List<UserSelector> selectAll(boolean bool) {
        List<UserSelector> selectors = new ArrayList<>();
        for (UserSelector userSelector : data) {
            if (currentUserId.equals(userSelector.getId())) {
                continue;
            }
            userSelector.setSelected(bool);
            if (bool) {
                selectors.add(userSelector);
            }
        }
        notifyDataSetChanged();
        return selectors;
    }

    /**
     * Clears every flag, then selects a row when any checked selector has the same id, so matching
     * is by id rather than by object. An empty set leaves every row unselected, including the
     * current user's.
     */
    public void setCheckedUsers(HashSet<UserSelector> checkedUserSelectors) {
        for (UserSelector userSelector : data) {
            userSelector.setSelected(false);
            for (UserSelector selector : checkedUserSelectors) {
                if (TextUtils.equals(selector.getId(), userSelector.getId())) {
                    userSelector.setSelected(true);
                }
            }
        }
        notifyDataSetChanged();
    }
}
