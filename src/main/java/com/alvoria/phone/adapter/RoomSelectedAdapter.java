/*
 * Lists the rooms already chosen, each with a remove icon. A tap on the icon reports the row's
 * adapter position to a RoomRemoveListener. The caller then decides whether to call removeRoom,
 * which changes the list and notifies the view. The list reference passed in is kept and changed
 * in place by both removeRoom and setRooms.
 */
package com.alvoria.phone.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import api.model.CloudRoom;

import com.alvoria.phone.model.CloudRoomSelector;
import com.mideto.ulink.cicem.R;

import java.util.List;

public class RoomSelectedAdapter extends RecyclerView.Adapter<RoomSelectedAdapter.RoomSelectedViewHolder> {

    /**
     * This is the caller's list, and it is changed in place by removeRoom and setRooms.
     */
    private List<CloudRoomSelector> rooms;

    private RoomRemoveListener listener;

    public interface RoomRemoveListener {
        void onRemoveClick(View v, int position);
    }

    public RoomSelectedAdapter(List<CloudRoomSelector> rooms) {
        this.rooms = rooms;
    }

    /**
     * This is an inner class rather than static, so taps can reach the adapter's listener field.
     */
    class RoomSelectedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameText;
        ImageView removeIcon;

        public RoomSelectedViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_room_name);
            removeIcon = itemView.findViewById(R.id.iv_remove);
            removeIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (null != listener) {
                listener.onRemoveClick(v, getAdapterPosition());
            }
        }
    }

    @NonNull
    @Override
    public RoomSelectedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_room_selected_item, parent, false);
        return new RoomSelectedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RoomSelectedViewHolder holder, int position) {
        // Nothing is bound when the list is null or empty.
        if (this.rooms != null && this.rooms.size() > 0) {
            final CloudRoom room = this.rooms.get(position);
            holder.nameText.setText(room.getName());
        }
    }

    @Override
    public int getItemCount() {
        return this.rooms != null ? this.rooms.size() : 0;
    }

    public void removeRoom(int position) {
        // Positions at or past the list size are ignored.
        if (this.rooms != null && this.rooms.size() > position) {
            this.rooms.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setListener(RoomRemoveListener listener) {
        this.listener = listener;
    }

    /**
     * The existing list is cleared and refilled instead of being swapped. If the adapter was built
     * with null, this method does nothing.
     */
    public void setRooms(List<CloudRoomSelector> rooms) {
        if (this.rooms != null) {
            this.rooms.clear();
            this.rooms.addAll(rooms);
            notifyDataSetChanged();
        }
    }
}
