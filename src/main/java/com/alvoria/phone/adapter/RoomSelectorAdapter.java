/*
 * Lists rooms by name with a busy or idle status, optionally with a radio button for picking one.
 * A room counts as busy when its busy info list is non-empty. Busy rooms show in red, cannot be
 * picked and always appear unchecked. selectRoom marks only the rooms with the given id as
 * selected, and setSelectable controls whether the radio buttons are shown.
 */
package com.alvoria.phone.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvoria.phone.model.CloudRoomSelector;
import com.mideto.base.view.recyclerview.BaseListAdapter;
import com.mideto.base.view.recyclerview.RefreshViewHolder;
import com.mideto.ulink.cicem.R;

import java.util.List;

public class RoomSelectorAdapter extends BaseListAdapter<CloudRoomSelector, RoomSelectorAdapter.RoomSelectorViewHolder> {
    private boolean selectable;

    public RoomSelectorAdapter(List<CloudRoomSelector> data) {
        super(data);
    }

    @Override
    public RoomSelectorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            // NO_POSITION is the view type for the empty placeholder row; any other type inflates
            // a room row.
            case RecyclerView.NO_POSITION:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty_item, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_room_selector_item, parent, false);
                break;
        }

        return new RoomSelectorViewHolder(view);
    }

    private boolean isBusy(CloudRoomSelector container) {
        return container.getBusyInfo() != null && container.getBusyInfo().size() > 0;
    }

    /**
     * Sets the flag on each room whose id equals the argument's and clears it on all others, then
     * refreshes every row. The argument and its id must be non-null, because equals is called on
     * that id.
     */
    public void selectRoom(CloudRoomSelector roomSelector) {
        for (CloudRoomSelector roomSelector1 : data) {
            if (roomSelector.getId().equals(roomSelector1.getId())) {
                roomSelector1.setSelected(true);
            } else {
                roomSelector1.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    public void setSelectable(boolean selectable) {
        // Does not refresh existing rows; the new value takes effect on the next bind.
        this.selectable = selectable;
    }

    @Override
    public void onBindViewHolder(RoomSelectorViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if (data == null || data.size() <= 0)
            return;

        CloudRoomSelector roomSelector = data.get(position);
        holder.roomNameView.setText(roomSelector.getName());
        boolean isBusy = isBusy(roomSelector);
        holder.statusView.setText(isBusy ? R.string.occupy : R.string.idle);
        holder.statusView.setTextColor(isBusy ? Color.parseColor("#F44336") : Color.parseColor("#4CAF50"));
        holder.statusView.setEnabled(!isBusy);
        holder.checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
        holder.checkBox.setEnabled(!isBusy);
        // A busy room is shown unchecked even when its selected flag is set, so the flag and the
        // radio button can differ.
        holder.checkBox.setChecked(isBusy ? false : roomSelector.isSelected());
    }

    static class RoomSelectorViewHolder extends RefreshViewHolder {
        private RadioButton checkBox;
        private TextView roomNameView;
        private TextView statusView;

        RoomSelectorViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.rb_select);
            roomNameView = itemView.findViewById(R.id.tv_room_name);
            statusView = itemView.findViewById(R.id.tv_status);
        }
    }
}
