/*
 * Handles the result of ConferenceClient.C. Failure forwards the error to the listener. Success
 * marks the room joined, stores the a1 result as currentConference, rebuilds participants from its
 * a() list with self, sharing and track flags taken from its b() streams, and attaches leave and
 * stream-removal listeners. Participants and streams present at join take this path, while later
 * ones go through ConferenceRoom.F and k.
 */
package app.conference;

import android.text.TextUtils;

import api.model.ParticipantInfo;

import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.LogUtils;

import app.util.StreamTypeChecker;

import owt.base.q;
import owt.base.z;
import owt.conference.a1;
import owt.conference.d1;
import owt.conference.i1;

class JoinSuccessCallback implements q<a1> {

    final ConferenceRoom room;

    JoinSuccessCallback(ConferenceRoom room) {
        this.room = room;
    }

    @Override
    public void a(z errorInfo) {
        if (room.listener != null) {
            room.listener.onServerEvent(errorInfo.a, errorInfo.b);
        }
    }

    /**
     * 加入会议成功
     */
    @Override
    public void onSuccess(a1 conferenceInfoResult) {
        LogUtils.debug(ConferenceRoom.LOG_TAG, "加入会议成功，confInfo：" + JsonUtils.toJson(conferenceInfoResult));
        // joined and currentConference are set before anything is reported, so listener code can
        // call the room methods that need them.
        room.joined = true;
        room.currentConference = conferenceInfoResult;
        if (room.listener != null) {
            room.listener.onDisconnected();
        }
        // Cleared first, so a repeated success does not duplicate entries.
        room.participants.clear();
        for (d1 remoteParticipant : conferenceInfoResult.a()) {
            ParticipantInfo info = ParticipantInfo.wrapParticipant(remoteParticipant);
            // Self is the participant whose id equals d().a of the result.
            boolean isSelf = TextUtils.equals(info.getId(), conferenceInfoResult.d().a);
            if (isSelf) {
                room.selfParticipant = info;
            }
            info.setSelf(isSelf);
            // Each of the participant's streams is checked: a screen share sets sharing, and any
            // other stream sets audio and video from j and k being "active"; with several such
            // streams, the last wins.
            for (i1 remoteStream : conferenceInfoResult.b()) {
                if (TextUtils.equals(remoteStream.q(), info.getId())) {
                    if (StreamTypeChecker.isScreenShareStream(remoteStream)) {
                        info.setSharing(true);
                    } else {
                        // 设置音视频信息
                        info.setAudio("active".equals(remoteStream.j));
                        info.setVideo("active".equals(remoteStream.k));
                        LogUtils.debug(ConferenceRoom.LOG_TAG, "participant: " + info.getUserName() + ", audio: " +
                                info.getAudio() + ", video: " +
                                info.getVideo());
                    }
                }
            }
            room.participants.add(info);
            if (room.listener != null) {
                // true marks participants present at join; F passes false.
                room.listener.onParticipantRoleChanged(info, true);
            }
        }
        // 监听参会者离开
        for (d1 remoteParticipant : conferenceInfoResult.a()) {
            // Registered after the list is built, so a removal finds its entry.
            remoteParticipant.a(() -> removeParticipant(remoteParticipant));
        }
        if (room.listener != null) {
            // Every stream present at join is reported to the listener before its removal listener
            // is attached.
            for (i1 remoteStream : conferenceInfoResult.b()) {
                room.listener.onStreamRemoved(remoteStream);
            }
        }

        // 监听远端流移除
        for (i1 remoteStream : conferenceInfoResult.b()) {
            remoteStream.p(new StreamListener(this, remoteStream));
        }
    }

    /**
     * 移除指定参会者的信息
     */
    private void removeParticipant(d1 participant) {
        // Removes the first entry with the participant's id, reports it through onParticipantLeft
        // and stops.
        for (int i = 0; i < room.participants.size(); i++) {
            ParticipantInfo info = room.participants.get(i);
            if (TextUtils.equals(info.getId(), participant.a)) {
                room.participants.remove(i);
                if (room.listener != null) {
                    room.listener.onParticipantLeft(info);
                }
                break;
            }
        }
    }
}
