/*
 * Lists waiting-room participants, each row showing the first letter of the trimmed name as an
 * avatar and the name itself. When a participant is online, the row shows move-in and move-out
 * actions; when offline, it shows a connection icon instead. Both action views send taps to one
 * OnParticipantClickListener with the tapped view and the row's ParticipantInfo, so the listener
 * tells the actions apart by the view. updateOnlineStatus and updateUserName change the list entry
 * whose id matches and refresh only that row, so the next bind reads the new values.
 */
package com.alvoria.phone.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import api.model.ParticipantInfo;

import com.mideto.base.view.recyclerview.BaseListAdapter;
import com.mideto.base.view.recyclerview.RefreshViewHolder;
import com.mideto.ulink.cicem.R;

import java.util.ArrayList;
import java.util.List;

public class ParticipantAdapter2 extends BaseListAdapter<ParticipantInfo, ParticipantAdapter2.ParticipantViewHolder> {
    /**
     * Set through setListener and may stay null, in which case taps on the action views do
     * nothing.
     */
    private OnParticipantClickListener listener;

    public ParticipantAdapter2(List<ParticipantInfo> data) {
        // A null list becomes an empty ArrayList, so data is never null for the index access in
        // bind and in the update methods. A non-null list is kept as passed, so changes made to it
        // from outside show up on the next refresh.
        super(data == null ? new ArrayList<>() : data);
    }

    @Override
    public ParticipantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_waiting_participant_item, parent, false);
        return new ParticipantViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ParticipantViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ParticipantInfo participantInfo = data.get(position);
        // Trimming first means a name made only of spaces counts as empty and gets a blank avatar
        // letter; for example " Ana " shows "A" and "Ana".
        String userName = participantInfo.getUserName().trim();
        if (userName.length() > 0) {
            holder.headerText.setText(userName.substring(0, 1));
        } else {
            holder.headerText.setText("");
        }
        holder.nameText.setText(userName);
        if (participantInfo.getOnline()) {
            holder.connectionIcon.setVisibility(View.GONE);
            holder.moveOutText.setVisibility(View.VISIBLE);
            holder.moveInText.setVisibility(View.VISIBLE);
        } else {
            holder.connectionIcon.setVisibility(View.VISIBLE);
            holder.moveOutText.setVisibility(View.GONE);
            holder.moveInText.setVisibility(View.GONE);
        }

        // Both click listeners are rebuilt on every bind and capture this position's
        // participantInfo, so a recycled holder never reports a participant from an earlier bind.
        holder.moveInText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onParticipantClick(v, participantInfo);
                }
            }
        });
        holder.moveOutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onParticipantClick(v, participantInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public void setListener(OnParticipantClickListener listener) {
        this.listener = listener;
    }

    public void updateOnlineStatus(String userId, boolean isOnline) {
        // Only the first entry with a matching id is changed. TextUtils.equals treats two nulls as
        // equal, so a null userId matches an entry whose id is null. The notified row is the plain
        // list index.
        for (int i = 0; i < data.size(); i++) {
            ParticipantInfo participantInfo = data.get(i);
            if (TextUtils.equals(userId, participantInfo.getId())) {
                participantInfo.setOnline(isOnline);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Uses the same first-match search as updateOnlineStatus; the name is stored untrimmed and
     * trimmed only at bind time.
     */
    public void updateUserName(String userId, String name) {
        for (int i = 0; i < data.size(); i++) {
            ParticipantInfo participantInfo = data.get(i);
            if (TextUtils.equals(userId, participantInfo.getId())) {
                participantInfo.setUserName(name);
                notifyItemChanged(i);
                break;
            }
        }
    }

    static class ParticipantViewHolder extends RefreshViewHolder {
        TextView headerText;
        TextView nameText;
        ImageView connectionIcon;
        TextView moveInText;
        TextView moveOutText;

        public ParticipantViewHolder(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.iv_header);
            nameText = itemView.findViewById(R.id.tv_participant_name);
            connectionIcon = itemView.findViewById(R.id.iv_connection);
            moveInText = itemView.findViewById(R.id.tv_move_in);
            moveOutText = itemView.findViewById(R.id.tv_move_out);
        }
    }

    public interface OnParticipantClickListener {
        void onParticipantClick(View view, ParticipantInfo participantInfo);
    }
}
