/*
 * Handles the reply to createToken. On success it connects the shared ConferenceClient with the
 * token and the server url, and a new ConnectCallback receives the result. HTTP failures reach the
 * join callback's method a as z(code, error).
 */
package app.bridge;

import com.mideto.base.http.callback.SimpleCallback;
import com.mideto.base.log.LogUtils;

import owt.base.q;
import owt.base.z;
import owt.conference.a1;

class TokenCallback extends SimpleCallback {

    final SipConferenceConnection connection;
    final q callback;

    TokenCallback(SipConferenceConnection connection,
                               q<a1> callback) {
        this.connection = connection;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String token) {
        LogUtils.d(SipConferenceConnection.TAG, "createToken: token received");
        connection.conferenceClient.C(
                token, new ConnectCallback(this), connection.url);
    }

    @Override
    public void onFailure(int code, String error) {
        connection.invokeListener(callback, "a", new z(code, error));
    }
}
