/*
 * Callbacks CmEventBus invokes for stream changes, connection status and call events.
 */
package com.mideto.cmview.core;

public interface CmEventListener {

    void onCall(String uri, String name, boolean disconnected);

    void onStatus(ConnectionStatus status);

    void onEvent(CmEvent event);

}
