/*
 * Second step of the VMS join path: it turns the EMCU info into room.emcuUrl and a Basic
 * Authorization value, then continues with fetchRoomAndRequestToken. Errors and a missing payload
 * go to the listener.
 */
package app.conference;

import api.model.Result;

import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.util.Base64Util;

import ecm.model.EmcuInfo;

class EmcuInfoCallback extends HttpCallback<Result<EmcuInfo>> {

    final ConfInfoCallback outer;

    EmcuInfoCallback(ConfInfoCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onError(int code, String msg) {
        if (outer.room.listener != null) {
            outer.room.listener.onServerEvent(code, msg);
        }
    }

    @Override
    public void onResult(Result<EmcuInfo> data) {
        outer.room.emcuInfo = data.getData();
        // A null payload is reported as server event 500 and ends the join.
        if (outer.room.emcuInfo == null) {
            if (outer.room.listener != null) {
                outer.room.listener.onServerEvent(500, "获取服务器信息为空");
            }
            return;
        }
        outer.room.emcuUrl = outer.room.emcuInfo.getDomain();
        String name = outer.room.emcuInfo.getUserId();
        String password = outer.room.emcuInfo.getPassword();
        // Example: userId "user" and password "pass" give "user:pass", Base64 dXNlcjpwYXNz, so
        // authorization becomes "Basic dXNlcjpwYXNz".
        final String preHandle = name + ":" + password;
        String encodeResult = Base64Util.encode(preHandle.getBytes());
        outer.room.authorization = "Basic " + encodeResult;
        outer.room.fetchRoomAndRequestToken(outer.joinInfo);
    }
}
