/*
 * Shows conferences with a name, a start-to-end time range and a status dot, and shows a single
 * placeholder row when the list is empty. The list given to the constructor is kept and changed in
 * place by setConferences, upsertConference and removeConference, and each of these sends a
 * RecyclerView change notification. Row clicks are passed to an OnConferenceClickListener together
 * with the clicked ConfInfo.
 */
package com.alvoria.phone.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvoria.phone.utils.DateUtils;
import com.mideto.base.log.LogUtil;
import com.mideto.ulink.cicem.R;

import ecm.model.ConfInfo;

import java.util.ArrayList;
import java.util.List;

public class ConferenceAdapter extends RecyclerView.Adapter<ConferenceAdapter.ConferenceViewHolder> {

    private List<ConfInfo> conferences;
    private OnConferenceClickListener listener;

    public ConferenceAdapter(List<ConfInfo> conferenceInfos) {
        // A null argument becomes a new empty list; otherwise the caller's list itself is held, so
        // later changes made here also appear in it.
        this.conferences = conferenceInfos == null ? new ArrayList<>() : conferenceInfos;
    }

    public void setConferences(List<ConfInfo> conferenceInfos) {
        // Copying before clear() matters when the caller passes the same list the adapter holds.
        // Without the copy, clear() would empty that list and addAll would then add nothing.
        conferenceInfos = conferenceInfos == null ? new ArrayList<>() : new ArrayList<>(conferenceInfos);
        this.conferences.clear();
        this.conferences.addAll(conferenceInfos);
        notifyDataSetChanged();
    }

    /**
     * Keeps conferences ordered by start time as they are added. A conference whose id matches is
     * replaced in place, or removed if its status is 2. An unknown id is inserted before the first
     * conference that starts strictly later, or appended if none does. For example, start times
     * [100, 200, 300] plus a new one at 250 give [100, 200, 250, 300], and a tie goes after the
     * existing entries. The status-2 check applies only to matches, so an unknown conference with
     * status 2 is still inserted.
     */
    public void upsertConference(ConfInfo conferenceInfo) {
        if (this.conferences != null) {
            if (this.conferences.isEmpty()) {
                this.conferences.add(conferenceInfo);
                notifyDataSetChanged();
            } else {
                int sameIndex = -1;
                for (int index = 0; index < conferences.size(); index++) {
                    if (TextUtils.equals(conferences.get(index).getId(), conferenceInfo.getId())) {
                        sameIndex = index;
                        break;
                    }
                }
                if (sameIndex >= 0) {
                    // 状态为 2 的会议从列表中移除，其余更新
                    if (conferenceInfo.getStatus() != 2) {
                        conferences.set(sameIndex, conferenceInfo);
                        notifyItemChanged(sameIndex + 1);
                        LogUtil.debug("ConferenceAdapter", "更新会议：" + sameIndex);
                    } else {
                        conferences.remove(sameIndex);
                        notifyItemRemoved(sameIndex + 1);
                        LogUtil.debug("ConferenceAdapter", "移除会议：" + sameIndex);
                    }
                } else {
                    int targetIndex = -1;
                    for (int index = 0; index < conferences.size(); index++) {
                        if (conferenceInfo.getStartTime() < conferences.get(index).getStartTime()) {
                            targetIndex = index;
                            break;
                        }
                    }
                    if (targetIndex >= 0) {
                        conferences.add(targetIndex, conferenceInfo);
                        notifyItemRangeInserted(targetIndex + 1, 1);
                    } else {
                        conferences.add(conferenceInfo);
                        // After the append, the size equals the new index plus one, which matches
                        // the +1 offset used by the other notifications.
                        notifyItemRangeInserted(conferences.size(), 1);
                    }
                    LogUtil.debug("ConferenceAdapter", "新增会议: " + targetIndex);
                }
            }
        } else {
            this.conferences = new ArrayList<>();
            this.conferences.add(conferenceInfo);
            notifyItemInserted(0);
            LogUtil.debug("ConferenceAdapter", "新增会议");
        }

    }

    @Override
    public ConferenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // getItemViewType returns NO_POSITION only for the empty placeholder. Every other value,
        // which is the position itself, inflates the normal row.
        switch (viewType) {
            case RecyclerView.NO_POSITION:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_conference_item_empty, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_conference_item, parent, false);
                break;
        }

        return new ConferenceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ConferenceViewHolder holder, int position) {
        // The placeholder row shown for an empty list has nothing to bind.
        if (conferences != null && conferences.size() > 0) {
            ConfInfo conferenceInfo = conferences.get(position);
            String conferenceSubject = conferenceInfo.getDescription();
            holder.titleView.setText(conferenceSubject);

            long startTime = conferenceInfo.getStartTime();
            long endTime = conferenceInfo.getEndTime();
            // Both ends are formatted as 24-hour hour:minute, giving text such as "09:00 - 10:30".
            String formatted = String.format("%s - %s", DateUtils.formatDate(startTime, "HH:mm"), DateUtils.formatDate(endTime, "HH:mm"));
            holder.timeView.setText(formatted);

            // 会议状态：1 进行中，10 已结束，其余未开始
            ImageView statusView = (ImageView) holder.statusView;
            int status = conferenceInfo.getStatus();
            switch (status) {
                case 1:
                    statusView.setImageResource(R.drawable.ic_started_dot);
                    break;
                case 10:
                    statusView.setImageResource(R.drawable.ic_ended_dot);
                    break;
                default:
                    statusView.setImageResource(R.drawable.ic_not_start_dot);
                    break;
            }
        }
    }

    public void removeConference(String conferenceId) {
        // Only the first conference with the id is removed. Breaking right after the removal stops
        // the cached size from running past the shortened list. An unknown id changes nothing.
        for (int i = 0, size = conferences.size(); i < size; i++) {
            if (TextUtils.equals(conferences.get(i).getId(), conferenceId)) {
                conferences.remove(i);
                notifyItemRemoved(i + 1);
                break;
            }
        }
    }

    public void setOnConferenceClickListener(OnConferenceClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Reports one row when the list is empty, so the placeholder layout is shown.
        return conferences != null && !conferences.isEmpty() ? conferences.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return conferences == null || conferences.size() <= 0 ? RecyclerView.NO_POSITION : position;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so an item's id changes whenever items before it are
        // inserted or removed.
        return position;
    }

    public interface OnConferenceClickListener {
        void onConferenceClick(View view, ConfInfo conferenceInfo);
    }

    class ConferenceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;
        private final TextView timeView;
        private final ImageView coverView;
        private final View statusView;

        ConferenceViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_meeting_name);
            timeView = itemView.findViewById(R.id.tv_meeting_time);
            coverView = itemView.findViewById(R.id.iv_cover);
            statusView = itemView.findViewById(R.id.status_view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position is shifted down by one before indexing. With the bounds check,
            // this ignores position 0, NO_POSITION (-1, which becomes -2) and the empty
            // placeholder.
            int pos = getAdapterPosition() - 1;
            LogUtil.debug("ConferenceAdapter", "pos=" + pos);
            if (listener != null && conferences != null && conferences.size() > 0 && pos >= 0 && pos < conferences.size()) {
                ConferenceAdapter.this.listener.onConferenceClick(v, conferences.get(pos));
            }
        }
    }
}
