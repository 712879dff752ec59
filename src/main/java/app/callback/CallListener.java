/*
 * Receives call-state events from CallPipeline; isLocal in onByeReceived is true only for
 * byte_resp.
 */
package app.callback;

import cm.model.call.OneCall;

public interface CallListener {

    void onCallRejected(OneCall call);

    void onCallAnswered(OneCall call);

    void onCallError(int code, String msg, OneCall call);

    void onCallProgress(OneCall call);

    void onIncomingCall(OneCall call);

    void onByeReceived(OneCall call, boolean isLocal);

    void onCallRinging(OneCall call);
}
