/*
 * Implements every ClientListener callback with an empty body, so a subclass overrides only the
 * events it cares about and the others are silently ignored.
 */
package app.listener;

import api.model.UpdateInfo;

import ecm.model.CallMessage;
import ecm.model.ConfMessage;
import ecm.model.LiveMessage;
import ecm.model.LiveOperator;
import ecm.model.LoginResponse;
import ecm.model.SubscribeMessage;

/**
 * Declared abstract though it has no abstract methods, so it must be subclassed before use. Adding
 * a method to ClientListener needs a matching empty override here, or every concrete subclass that
 * lacks it will stop compiling.
 */
public abstract class ClientListenerAdapter implements ClientListener {

    @Override
    public void onLoginResult(LoginResponse result) {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onLiveMessage(LiveMessage message) {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onTextReceived(String msg) {

    }

    @Override
    public void onUpdateAvailable(UpdateInfo info) {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onConferenceInfo(ConfMessage message) {

    }

    @Override
    public void onClosed() {

    }

    @Override
    public void onSubscribed(SubscribeMessage subscribeMessage) {

    }

    @Override
    public void onCountChanged(int onlineCount) {

    }

    @Override
    public void onOperatorChanged(LiveOperator liveOperator) {

    }

    @Override
    public void onCallEvent(CallMessage message) {

    }
}
