/*
 * Keeps the participant list for a meeting and shows each participant's name, avatar letter, media
 * state and status icons. Callers change the list through methods that match participants by id or
 * by terminal name. These methods then tell the RecyclerView about single-row changes, or ask for
 * a full refresh when rows may move. The host goes to the front of the list. updateHost also sets
 * the isHost flag, and binding reads it to decide whether the "more" icon is shown. A tap on that
 * icon goes from the holder to the adapter by position, and then to the ParticipantMoreListener
 * with the matching participant.
 */
package com.alvoria.phone.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import api.model.ParticipantInfo;

import com.mideto.base.log.LogUtil;
import com.mideto.ulink.cicem.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import owt.base.MediaConstraints;

/**
 * 参会成员列表
 */
public class ParticipantAdapter extends RecyclerView.Adapter<ParticipantAdapter.ParticipantViewHolder> {

    /**
     * Set only by updateHost. It is true when the local terminal name equals the chairman's name,
     * and until then the "more" icon stays hidden on every row.
     */
    private boolean isHost = false;
    /**
     * The caller's list is stored as given, so changes made here show up in the caller's list too.
     */
    private final List<ParticipantInfo> participants;
    private final String localTerminalName;
    private ParticipantMoreListener listener;

    /**
     * The position comes from the holder's adapter position. With no listener set, the tap is
     * dropped.
     */
    private void dispatchClick(View v, int position) {
        if (listener != null) {
            final ParticipantInfo participantInfo = participants.get(position);
            listener.onMoreClick(v, participantInfo);
        }
    }

    public void setListener(ParticipantMoreListener listener) {
        this.listener = listener;
    }

    public ParticipantAdapter(List<ParticipantInfo> participants, String localTerminalName) {
        this.participants = participants == null ? new ArrayList<>() : participants;
        this.localTerminalName = localTerminalName;
    }

    public interface ParticipantMoreListener {
        void onMoreClick(View v, ParticipantInfo participantInfo);
    }

    /**
     * Carries the tapped row's position from the holder back to the adapter, which resolves it to
     * a participant.
     */
    private interface ParticipantClickListener {
        void onClick(View v, int position);
    }

    static class ParticipantViewHolder extends RecyclerView.ViewHolder {

        private TextView avatarText;
        private TextView nameText;
        private ImageView audioIcon;
        private ImageView videoIcon;
        private ImageView speakerIcon;
        private ImageView handsIcon;
        private ImageView sharingIcon;
        private TextView hostLabel;
        private ImageView moreIcon;
        private ImageView connectionIcon;

        private ParticipantViewHolder(@NonNull View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View view) {
            avatarText = view.findViewById(R.id.iv_header);
            nameText = view.findViewById(R.id.tv_participant_name);
            audioIcon = view.findViewById(R.id.iv_audio_status);
            videoIcon = view.findViewById(R.id.iv_video_status);
            speakerIcon = view.findViewById(R.id.iv_speaker);
            handsIcon = view.findViewById(R.id.iv_hands);
            hostLabel = view.findViewById(R.id.tv_host);
            sharingIcon = view.findViewById(R.id.iv_sharing);
            moreIcon = view.findViewById(R.id.iv_more);
            connectionIcon = view.findViewById(R.id.iv_connection);
        }

        private void dispatchClick(ParticipantClickListener clickListener, View v) {
            // getAdapterPosition is NO_POSITION while a row is being removed or laid out, and such
            // taps are ignored so that no lookup with -1 is attempted.
            if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                clickListener.onClick(v, getAdapterPosition());
            }
        }

        public void setClickListener(ParticipantClickListener clickListener) {
            // A null clickListener still installs a handler that does nothing. This replaces any
            // handler a recycled holder had before.
            moreIcon.setOnClickListener(v -> dispatchClick(clickListener, v));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type. onCreateViewHolder ignores it and always inflates
        // the same layout.
        return position;
    }

    /**
     * Participants are matched by id. An existing host is moved to the front: with [A, B, C] and B
     * returning as host, B is removed from index 1 and inserted at 0, giving [B, A, C]. An
     * existing non-host is replaced in place. A new host is inserted at index 0 and a new non-host
     * is appended.
     */
    public void addParticipant(ParticipantInfo participant) {
        int existIndex = -1;
        for (int i = 0; i < participants.size(); i++) {
            if (TextUtils.equals(participants.get(i).getId(), participant.getId())) {
                existIndex = i;
                break;
            }
        }
        if (existIndex >= 0) {
            if (participant.getHost()) {
                participants.remove(existIndex);
                notifyItemRemoved(existIndex);
                participants.add(0, participant);
                notifyItemInserted(0);
            } else {
                participants.set(existIndex, participant);
                notifyItemChanged(existIndex);
                LogUtil.debug("ParticipantAdatper", "addParticipantToList: 存在仅更新");
            }
        } else {
            if (participant.getHost()) {
                participants.add(0, participant);
                notifyItemInserted(0);
                LogUtil.debug("ParticipantAdatper", "addParticipantToList: 插入第" + participants.size() + "个");
            } else {
                participants.add(participant);
                notifyItemInserted(participants.size() - 1);
                LogUtil.debug("ParticipantAdatper", "addParticipantToList: 插入第" + participants.size() + "个");
            }
        }
    }

    /**
     * Removes the first participant with this id and returns it, or returns null when no id
     * matches.
     */
    public ParticipantInfo removeParticipant(String terminalId) {
        for (int i = 0; i < participants.size(); i++) {
            if (TextUtils.equals(participants.get(i).getId(), terminalId)) {
                LogUtil.debug("ParticipantAdatper", "removeParticipantFromList: 移除第" + i + "个item");
                final ParticipantInfo participant = participants.remove(i);
                notifyItemRemoved(i);
                return participant;
            }
        }
        return null;
    }

    /**
     * Only the first participant with a matching id is updated.
     */
    public void setParticipantOnline(String terminalId, boolean online) {
        for (int i = 0; i < participants.size(); i++) {
            final ParticipantInfo participantInfo = participants.get(i);
            if (TextUtils.equals(terminalId, participantInfo.getId())) {
                participantInfo.setOnline(online);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * The chairman is matched by terminal name, not id. Every other participant loses the host
     * flag, and the chairman is moved to index 0. If no name matches, all host flags are cleared
     * and the order stays the same. The full refresh covers both the moved row and the changed
     * host labels.
     */
    public void updateHost(String chairmanName) {
        LogUtil.debug("devuser", "updateHost");
        isHost = TextUtils.equals(localTerminalName, chairmanName);
        ParticipantInfo chairman = null;
        for (ParticipantInfo participantInfo : participants) {
            if (TextUtils.equals(chairmanName, participantInfo.getTerminalName())) {
                chairman = participantInfo;
                chairman.setHost(true);
            } else {
                participantInfo.setHost(false);
            }
        }
        if (chairman != null) {
            participants.remove(chairman);
            participants.add(0, chairman);
        }
        notifyDataSetChanged();
    }

    /**
     * The argument is compared with each participant's id. Every match is marked as speaker and
     * all others are cleared.
     */
    public void updateSpeaker(String terminalName) {
        for (ParticipantInfo participantInfo : participants) {
            if (TextUtils.equals(terminalName, participantInfo.getId())) {
                participantInfo.setSpeaker(true);
            } else {
                participantInfo.setSpeaker(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * All hand flags are cleared first. Each name then marks only the first participant with that
     * terminal name. The argument must not be null.
     */
    public void updateHands(ArrayList<String> handIds) {
        for (ParticipantInfo info : participants) {
            info.setHands(false);
        }
        for (String name : handIds) {
            for (ParticipantInfo info : participants) {
                if (TextUtils.equals(name, info.getTerminalName())) {
                    info.setHands(true);
                    break;
                }
            }
        }
        // Rank 0 is the host, 1 is a raised hand and 2 is everyone else. Collections.sort is
        // stable, so rows of equal rank keep their order. Example: [C, A(host), B(hand)] becomes
        // [A, B, C].
        Collections.sort(participants, (a, b) -> Integer.compare(
                a.getHost() ? 0 : (a.getHands() ? 1 : 2),
                b.getHost() ? 0 : (b.getHands() ? 1 : 2)));
        // The sort may have moved rows, so the whole list is refreshed rather than single items.
        notifyDataSetChanged();
    }

    public void updateUserName(String terminalId, String userName) {
        for (int i = 0; i < participants.size(); i++) {
            final ParticipantInfo info = participants.get(i);
            if (TextUtils.equals(terminalId, info.getId())) {
                info.setUserName(userName);
                LogUtil.debug("ParticipantAdatper", "更新名称：" + userName + ", host: " + info.getHost());
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void setSharing(String terminalId, boolean sharing) {
        for (int i = 0; i < participants.size(); i++) {
            final ParticipantInfo info = participants.get(i);
            if (TextUtils.equals(info.getId(), terminalId)) {
                info.setSharing(sharing);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * index is raised before the id check, so it always holds the position of the current row.
     * AUDIO copies only audio and VIDEO copies only video. Any other kind copies both.
     */
    public void updateTrackStatus(ParticipantInfo participant, MediaConstraints.TrackKind trackKind) {
        int index = -1;
        for (ParticipantInfo info : participants) {
            index++;
            if (!TextUtils.equals(info.getId(), participant.getId())) {
                continue;
            }
            if (trackKind == MediaConstraints.TrackKind.AUDIO) {
                info.setAudio(participant.getAudio());
            } else if (trackKind == MediaConstraints.TrackKind.VIDEO) {
                info.setVideo(participant.getVideo());
            } else {
                info.setVideo(participant.getVideo());
                info.setAudio(participant.getAudio());
            }
            notifyItemChanged(index);
            break;
        }
    }

    @NonNull
    @Override
    public ParticipantViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_participant_item, parent, false);
        return new ParticipantViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull ParticipantViewHolder holder, int position) {
        if (position > participants.size()) {
            return;
        }
        final ParticipantInfo participant = participants.get(position);
        // The avatar shows the first character of the trimmed name. For example, "  Alice" gives
        // "A", and a blank name gives an empty avatar.
        final String name = participant.getUserName().trim();
        if (name.length() > 0) {
            holder.avatarText.setText(name.substring(0, 1));
        } else {
            holder.avatarText.setText("");
        }
        LogUtil.debug("ParticipantAdatper", "onBindViewHolder: " + name + ", host: " + participant.getHost());
        holder.nameText.setText(name);
        // 是否显示主持人标签
        holder.hostLabel.setVisibility(participant.getHost() ? View.VISIBLE : View.GONE);
        // 音频设置
        holder.audioIcon.setSelected(!participant.getAudio());
        // 视频设置
        holder.videoIcon.setSelected(!participant.getVideo());
        holder.speakerIcon.setVisibility(participant.getSpeaker() ? View.VISIBLE : View.GONE);
        holder.handsIcon.setVisibility(participant.getHands() ? View.VISIBLE : View.GONE);
        holder.sharingIcon.setVisibility(participant.getSharing() ? View.VISIBLE : View.GONE);
        // The connection icon is shown only when the participant is offline.
        holder.connectionIcon.setVisibility(participant.getOnline() ? View.GONE : View.VISIBLE);
        // The "more" action is offered only when the local user is host. Otherwise the listener is
        // reset, so a recycled row cannot forward taps.
        if (isHost) {
            holder.moreIcon.setVisibility(View.VISIBLE);
            holder.setClickListener((v, position1) -> dispatchClick(v, position1));
        } else {
            holder.moreIcon.setVisibility(View.GONE);
            holder.setClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return participants.size();
    }


}
