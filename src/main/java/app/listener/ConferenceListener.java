/*
 * Callback contract for conference events that repeats ClientListener's callbacks except
 * onLoginResult and adds onKicked, onPaused and onResumed. The two interfaces are unrelated types,
 * so implementing one does not implement the other.
 */
package app.listener;

import api.model.UpdateInfo;

import ecm.model.CallMessage;
import ecm.model.ConfMessage;
import ecm.model.LiveMessage;
import ecm.model.LiveOperator;
import ecm.model.SubscribeMessage;

public interface ConferenceListener {

    void onStarted();

    void onLiveMessage(LiveMessage message);

    void onStopped();

    void onTextReceived(String msg);

    void onUpdateAvailable(UpdateInfo info);

    void onReady();

    void onConferenceInfo(ConfMessage message);

    void onClosed();

    void onSubscribed(SubscribeMessage subscribeMessage);

    void onCountChanged(int onlineCount);

    void onKicked();

    void onOperatorChanged(LiveOperator liveOperator);

    void onCallEvent(CallMessage message);

    void onPaused();

    void onResumed();
}
