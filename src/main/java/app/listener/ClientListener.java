/*
 * Callback contract through which a client reports its login result, start, ready, stop and close
 * events, live and conference messages, subscriptions, online count, operator changes, call
 * events, incoming text and available updates to an observer.
 */
package app.listener;

import api.model.UpdateInfo;

import ecm.model.CallMessage;
import ecm.model.ConfMessage;
import ecm.model.LiveMessage;
import ecm.model.LiveOperator;
import ecm.model.LoginResponse;
import ecm.model.SubscribeMessage;

public interface ClientListener {

    void onLoginResult(LoginResponse result);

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

    void onOperatorChanged(LiveOperator liveOperator);

    void onCallEvent(CallMessage message);
}
