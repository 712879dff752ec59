/*
 * First step of the VMS join path: it stores the fetched conference in room.confInfo, then
 * requests EMCU info by that conference's id and the join's ISP, chaining to EmcuInfoCallback;
 * errors go to the listener.
 */
package app.conference;

import api.model.JoinInfo;

import com.mideto.base.http.callback.HttpCallback;

import ecm.model.ConfInfo;

class ConfInfoCallback extends HttpCallback<ConfInfo> {

    final ConferenceRoom room;
    final JoinInfo joinInfo;

    ConfInfoCallback(ConferenceRoom room, JoinInfo joinInfo) {
        this.room = room;
        this.joinInfo = joinInfo;
    }

    @Override
    public void onError(int code, String msg) {
        if (room.listener != null) {
            room.listener.onServerEvent(code, msg);
        }
    }

    @Override
    public void onResult(ConfInfo data) {
        // Stored first because fetchRoomAndRequestToken later takes the room number, confId and ip
        // from confInfo.
        room.confInfo = data;
        room.fetchEmcuInfo(data.getId(), joinInfo.getIsp(), new EmcuInfoCallback(this));
    }
}
