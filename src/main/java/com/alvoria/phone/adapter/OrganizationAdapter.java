/*
 * Adapts a list of Organization items to recycler rows. onCreateViewHolder inflates either an
 * empty-list placeholder or an organization row, and onBindViewHolder fills in the row's title,
 * icon and red dot according to the item's type. The pending join-request count is the state the
 * two share: updateShowState stores it in applyCount and writes it into each type-3 item's show
 * flag, and onBindViewHolder reads applyCount again to decide the dot. The holder looks up its
 * three views once, so each bind only sets values.
 */
package com.alvoria.phone.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import api.model.Organization;

import com.mideto.base.view.recyclerview.BaseListAdapter;
import com.mideto.base.view.recyclerview.RefreshViewHolder;
import com.mideto.ulink.cicem.R;

import java.util.List;

/**
 * Organization rows of the contact lists. Types 1 to 3 are the shortcut rows (starred contacts,
 * my groups, join requests) and get a fixed title; any other type shows the node's name.
 */
public class OrganizationAdapter extends BaseListAdapter<Organization, OrganizationAdapter.OrganizationViewHolder> {
    /**
     * Pending join requests; the join-request row shows its red dot while this is above 0.
     */
    private int applyCount;

    public OrganizationAdapter(List<Organization> data) {
        super(data);
    }

    /**
     * Stores the pending join-request count and redraws the join-request row.
     */
    public void updateShowState(int count) {
        applyCount = count;
        // Every item of type 3 is updated, not just the first, and each stores its flag as the
        // text "true" or "false". On bind, the dot follows applyCount rather than this flag.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getType() == 3) {
                data.get(i).setShow(count > 0 ? "true" : "false");
                notifyItemChanged(i + 1);
            }
        }
    }

    /**
     * Any view type other than -1 gets the same organization row layout.
     */
    @Override
    public OrganizationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // -1 is the empty-list placeholder type
        if (viewType == -1) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_empty_item, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_org_item, parent, false);
        }
        return new OrganizationViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(OrganizationViewHolder holder, int position) {
        // The base class binds first. With null or empty data there is no item to read, so binding
        // stops here, before data.get would fail.
        super.onBindViewHolder(holder, position);
        if (data == null || data.isEmpty()) {
            return;
        }
        Organization organization = data.get(position);
        // Hidden first because holders are reused: a holder last bound to the join-request row
        // could still show its dot. Only case 3 turns it back on, and only while applyCount is
        // above 0.
        holder.redDotView.setVisibility(View.GONE);
        switch (organization.getType()) {
            case 1:
                holder.nameView.setText(R.string.star_contacts);
                holder.iconView.setImageResource(R.drawable.ic_contacts_selected);
                break;
            case 2:
                holder.nameView.setText(R.string.my_groups);
                holder.iconView.setImageResource(R.drawable.ic_message_selected);
                break;
            case 3:
                holder.nameView.setText(R.string.group_join_requests);
                holder.iconView.setImageResource(R.drawable.ic_user_selected);
                holder.redDotView.setVisibility(applyCount > 0 ? View.VISIBLE : View.GONE);
                break;
            default:
                // A node with a missing name gets an empty title, so a reused holder doesn't keep
                // the previous row's text.
                holder.nameView.setText(TextUtils.isEmpty(organization.getName()) ? "" : organization.getName());
                holder.iconView.setImageResource(R.drawable.ic_contacts);
                break;
        }
    }

    static class OrganizationViewHolder extends RefreshViewHolder {
        TextView nameView;
        ImageView iconView;
        ImageView redDotView;

        public OrganizationViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_org_name);
            iconView = itemView.findViewById(R.id.iv_org_icon);
            redDotView = itemView.findViewById(R.id.iv_red_dot);
        }
    }
}
