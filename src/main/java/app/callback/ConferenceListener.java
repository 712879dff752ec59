/*
 * Connection state and stream changes, which ConferenceRegistrar posts on the main thread.
 */
package app.callback;

import owt.conference.d1;

public interface ConferenceListener {
    void onConnected();

    void onConnecting();

    void onFailed(int err, String reason);

    void onStreamRemoved(d1 stream);

    void onStreamAdded(d1 stream);

}
