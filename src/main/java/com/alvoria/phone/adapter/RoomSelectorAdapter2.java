/*
 * Shows rooms as a selectable list with a radio button and a status label. Rooms whose busy info
 * is non-empty are shown as occupied and cannot be selected, unless they are already selected.
 * selectAll sets the selection flag on every room that is not busy, then refreshes the whole list.
 * View type -1 inflates an empty placeholder layout, but it uses the same holder class.
 */
package com.alvoria.phone.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alvoria.phone.model.CloudRoomSelector;
import com.mideto.base.log.LogUtil;
import com.mideto.base.view.recyclerview.BaseListAdapter;
import com.mideto.base.view.recyclerview.RefreshViewHolder;
import com.mideto.ulink.cicem.R;

import java.util.List;

public class RoomSelectorAdapter2 extends BaseListAdapter<CloudRoomSelector, RoomSelectorAdapter2.RoomSelectorViewHolder> {



    public RoomSelectorAdapter2(List<CloudRoomSelector> rooms) {
        super(rooms);
    }

    /**
     * A room counts as busy only when its busy info is non-null and non-empty. A null list counts
     * as idle.
     */
    private boolean isBusy(CloudRoomSelector room) {
        return room.getBusyInfo() != null && room.getBusyInfo().size() > 0;
    }

    static class RoomSelectorViewHolder extends RefreshViewHolder {

        private RadioButton selectRadio;
        private TextView nameText;
        private TextView statusText;

        RoomSelectorViewHolder(@NonNull View itemView) {
            super(itemView);
            selectRadio = itemView.findViewById(R.id.rb_select);
            nameText = itemView.findViewById(R.id.tv_room_name);
            statusText = itemView.findViewById(R.id.tv_status);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RoomSelectorViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (data != null && data.size() > 0) {
            final CloudRoomSelector selector = data.get(position);
            LogUtil.debug("onBindViewHolder", selector.getName() + ":" + selector.isSelected());
            // An already selected room is treated as idle even if it has busy info, so it stays
            // enabled and can be unchecked. Example: busy info with 2 entries and selected true
            // gives busy false, so the row shows idle and the radio is enabled.
            boolean busy = isBusy(selector) && !selector.isSelected();
            holder.nameText.setText(selector.getName());
            holder.statusText.setText(busy ? R.string.occupy : R.string.idle);
            holder.statusText.setTextColor(busy ? Color.parseColor("#F44336") : Color.parseColor("#4CAF50"));
            holder.statusText.setEnabled(!busy);
            holder.selectRadio.setEnabled(!busy);
            holder.selectRadio.setChecked(selector.isSelected());
            holder.selectRadio.setVisibility(View.VISIBLE);
            // Busy rows are also made non-clickable, along with the disabled radio and label.
            holder.getItemView().setClickable(!busy);
        }
    }

    @NonNull
    @Override
    public RoomSelectorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // -1 is the empty placeholder view type
        if (viewType == -1) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_empty_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_room_selector_item, parent, false);
        }
        return new RoomSelectorViewHolder(view);
    }

    /**
     * Busy rooms keep whatever selection they had. A busy room that was selected earlier stays
     * selected when everything is deselected.
     */
    public void selectAll(boolean selectAll) {
        for (CloudRoomSelector room : data) {
            if (!isBusy(room)) {
                room.setSelected(selectAll);
            }
        }
        notifyDataSetChanged();
    }

}
