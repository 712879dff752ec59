package com.alvoria.phone.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.model.ParticipantInfo;

import app.callback.ResultCallback;
import cm.model.UlinkError;

import com.alvoria.phone.activity.ConferenceActivity;
import com.alvoria.phone.activity.SFUMeetingActivity;
import com.alvoria.phone.adapter.ParticipantAdapter2;
import com.alvoria.phone.utils.ToastUtils;
import com.mideto.ulink.cicem.R;

import java.util.ArrayList;
import java.util.List;

import owt.base.MediaConstraints;

/**
 * The meeting's participants panel, opened from the footer of the MCU and SFU meeting screens.
 * It shows the people in the meeting through a JoinedRoomFragment (which takes this fragment's
 * arguments: uuid, confId, host, confInfo, waitingRoomOpened, participants) and passes the
 * meeting's live changes on to it. Participants in the waiting room are kept aside and join the
 * list once they are let in: the host sees them above the list (ParticipantAdapter2) and lets one
 * in (a "changeWaiting" text with waiting false, to which the participant answers by leaving the
 * waiting room) or removes one. The meeting screens call it from the conference's own thread, so
 * each change is made on the main thread.
 */
public class ParticipantsFragment extends BaseFragment {

    private JoinedRoomFragment joinedRoomFragment;
    private TextView titleText;
    /**
     * Participants currently in the waiting room, so they can be listed again when let in.
     */
    private final List<ParticipantInfo> waitingParticipants = new ArrayList<>();
    private ParticipantAdapter2 waitingAdapter;
    private RecyclerView waitingList;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_participants;
    }

    @Override
    public void initViews() {
        titleText = rootView.findViewById(R.id.tv_title);
        rootView.findViewById(R.id.iv_back).setOnClickListener(v -> close());
        Bundle arguments = getArguments();
        if (arguments != null) {
            List<ParticipantInfo> list = arguments.getParcelableArrayList("participants");
            if (list != null) {
                for (ParticipantInfo participant : list) {
                    if (participant.isWaiting()) {
                        waitingParticipants.add(participant);
                    }
                }
            }
        }
    }

    private void showWaiting() {
        if (waitingAdapter != null) {
            waitingAdapter.notifyDataSetChanged();
            waitingList.setVisibility(waitingParticipants.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    private void onWaitingClick(View view, ParticipantInfo participant) {
        if (view.getId() == R.id.tv_move_out) {
            if (activity instanceof ConferenceActivity) {
                ((ConferenceActivity) activity).removeParticipantById(participant.getId(), participant.getTerminalName());
            } else if (activity instanceof SFUMeetingActivity) {
                ((SFUMeetingActivity) activity).muteParticipant(participant.getId(), sent);
            }
            return;
        }
        String letIn = "{\"event\":\"changeWaiting\",\"data\":{\"waiting\":false}}";
        if (activity instanceof ConferenceActivity) {
            ((ConferenceActivity) activity).sendMessage(participant.getId(), letIn, null);
        } else if (activity instanceof SFUMeetingActivity) {
            ((SFUMeetingActivity) activity).sendConfMessage(participant.getId(), letIn, sent);
        }
    }

    private final ResultCallback<Void> sent = new ResultCallback<Void>() {
        @Override
        public void onSuccess(Void result) {
        }

        @Override
        public void onFailure(UlinkError error) {
            runOnMainThread(() -> ToastUtils.showToast(activity, error.errorMessage));
        }
    };

    @Override
    public void initData() {
        if (joinedRoomFragment == null) {
            joinedRoomFragment = new JoinedRoomFragment();
            joinedRoomFragment.setArguments(getArguments());
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fl_joined_room_container, joinedRoomFragment)
                    .commitNow();
        }
        waitingList = rootView.findViewById(R.id.rv_waiting);
        waitingList.setLayoutManager(new LinearLayoutManager(activity));
        waitingAdapter = new ParticipantAdapter2(waitingParticipants);
        waitingAdapter.setListener(this::onWaitingClick);
        waitingList.setAdapter(waitingAdapter);
        showWaiting();
        // once the list has its view
        runOnMainThread(this::refreshTitle);
    }

    /**
     * Hides the panel; the meeting screen shows it again from its footer.
     */
    private void close() {
        getParentFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
    }

    /**
     * The list can only be changed once the child has built its views; changes that arrive
     * earlier are already part of the arguments it starts from.
     */
    private boolean isListReady() {
        return joinedRoomFragment != null && joinedRoomFragment.isAdded() && joinedRoomFragment.getView() != null;
    }

    private void refreshTitle() {
        if (titleText != null && isListReady()) {
            titleText.setText(String.format("%s(%d)", getStringSafely(R.string.participants),
                    joinedRoomFragment.getParticipantCount()));
        }
    }

    public void addParticipant(ParticipantInfo participant) {
        runOnMainThread(() -> {
            if (participant.isWaiting()) {
                waitingParticipants.add(participant);
                showWaiting();
                return;
            }
            if (isListReady()) {
                joinedRoomFragment.updateParticipant(participant);
                refreshTitle();
            }
        });
    }

    public void onParticipantLeft(String participantId) {
        runOnMainThread(() -> {
            removeWaiting(participantId);
            showWaiting();
            if (isListReady()) {
                joinedRoomFragment.getParticipant(participantId);
                refreshTitle();
            }
        });
    }

    /**
     * Moves the participant between the list and the waiting room.
     */
    public void updateWaiting(String participantId, boolean waiting) {
        runOnMainThread(() -> {
            if (!isListReady()) {
                return;
            }
            if (waiting) {
                ParticipantInfo participant = joinedRoomFragment.getParticipant(participantId);
                if (participant != null) {
                    participant.setWaiting(true);
                    waitingParticipants.add(participant);
                }
            } else {
                ParticipantInfo participant = removeWaiting(participantId);
                if (participant != null) {
                    participant.setWaiting(false);
                    joinedRoomFragment.updateParticipant(participant);
                }
            }
            showWaiting();
            refreshTitle();
        });
    }

    private ParticipantInfo removeWaiting(String participantId) {
        for (int i = 0; i < waitingParticipants.size(); i++) {
            if (TextUtils.equals(waitingParticipants.get(i).getId(), participantId)) {
                return waitingParticipants.remove(i);
            }
        }
        return null;
    }

    public void updateName(String participantId, String name) {
        runOnMainThread(() -> {
            for (ParticipantInfo participant : waitingParticipants) {
                if (TextUtils.equals(participant.getId(), participantId)) {
                    participant.setUserName(name);
                }
            }
            if (isListReady()) {
                joinedRoomFragment.updateName(participantId, name);
            }
        });
    }

    public void updateOnline(String participantId, boolean online) {
        runOnMainThread(() -> {
            if (isListReady()) {
                joinedRoomFragment.updateMute(participantId, online);
            }
        });
    }

    public void updateSharing(String participantId, boolean sharing) {
        runOnMainThread(() -> {
            if (isListReady()) {
                joinedRoomFragment.updateSpeaker(participantId, sharing);
            }
        });
    }

    public void updateParticipantMedia(ParticipantInfo participant, MediaConstraints.TrackKind trackKind) {
        runOnMainThread(() -> {
            if (isListReady()) {
                joinedRoomFragment.updateTrack(participant, trackKind);
            }
        });
    }

    /**
     * @param host the host's terminal name
     */
    public void updateHost(String host) {
        runOnMainThread(() -> {
            if (isListReady()) {
                joinedRoomFragment.updateHostView(host);
            }
        });
    }

    /**
     * @param speaker the id of the participant now shown as the main speaker
     */
    public void updateSpeaker(String speaker) {
        runOnMainThread(() -> {
            if (isListReady()) {
                joinedRoomFragment.updateRole(speaker);
            }
        });
    }

    public void updateHands(ArrayList<String> hands) {
        runOnMainThread(() -> {
            if (isListReady()) {
                joinedRoomFragment.updateHands(hands);
            }
        });
    }

    public void setWaitingRoomOpened(boolean opened) {
        runOnMainThread(() -> {
            if (joinedRoomFragment != null) {
                joinedRoomFragment.setWaitingRoomOpened(opened);
            }
        });
    }
}
