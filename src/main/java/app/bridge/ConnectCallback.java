/*
 * Finishes a join. On success it stores the result as the connection's conferenceInfo and syncs
 * participant flags from its streams before it replaces the participants list. It then notifies
 * the join callback, starts screen handling for an existing share and observes each participant
 * for leaving. Errors go to the callback's method a.
 */
package app.bridge;

import api.model.ParticipantInfo;

import java.util.List;

import owt.base.q;
import owt.base.z;
import owt.conference.a1;
import owt.conference.d1;

class ConnectCallback implements q<a1> {

    final TokenCallback tokenCallback;

    ConnectCallback(TokenCallback tokenCallback) {
        this.tokenCallback = tokenCallback;
    }

    @Override
    public void a(z errorInfo) {
        tokenCallback.connection.invokeListener(tokenCallback.callback, "a", errorInfo);
    }

    @Override
    public void onSuccess(a1 result) {
        tokenCallback.connection.conferenceInfo = result;
        List<d1> participants = result.a();
        List<ParticipantInfo> pis = ParticipantInfo.wrapParticipantList(participants);
        // 刷新列表数据
        tokenCallback.connection.syncParticipantStatus(result.b(), pis);
        tokenCallback.connection.participants = pis;
        tokenCallback.connection.invokeListener(tokenCallback.callback, "onSuccess", result);
        // 刷新流数据
        tokenCallback.connection.checkScreenStreams(result.b());
        for (d1 conferenceParticipant : result.a()) {
            tokenCallback.connection.observeParticipant(conferenceParticipant);
        }
    }
}
