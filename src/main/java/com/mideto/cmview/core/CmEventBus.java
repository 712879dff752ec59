/*
 * Process-wide fan-out from CmEngine to registered CmEventListeners. The static fire methods build
 * a CmEvent or ConnectionStatus, or pass stream details, and hand them to every listener in list
 * order on the calling thread, returning the built object. Listeners therefore run synchronously
 * inside whatever SDK or main-thread callback fired them, and an exception from one stops delivery
 * to those after it.
 */
package com.mideto.cmview.core;

import com.mideto.base.log.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class CmEventBus {
    private static final String TAG = "e";
    private static CmEventBus instance;
    private final List<CmEventListener> listeners;

    private CmEventBus() {
        // Copy-on-write list: dispatch iterates a snapshot, so listeners may be added or removed
        // during a dispatch without an exception.
        listeners = new CopyOnWriteArrayList<>();
    }

    public static CmEventBus getInstance() {
        if (instance == null) {
            synchronized (CmEventBus.class) {
                if (instance == null) {
                    instance = new CmEventBus();
                }
            }
        }
        return instance;
    }

    private void dispatchEvent(CmEvent event) {
        for (CmEventListener listener : listeners) {
            listener.onEvent(event);
        }
    }

    private void dispatchStatus(ConnectionStatus status) {
        LogUtils.i(TAG, "通知状态监听：" + listeners.size());
        for (CmEventListener listener : listeners) {
            listener.onStatus(status);
        }
    }

    private void dispatchCall(String uri, String name, boolean disconnected) {
        for (CmEventListener listener : listeners) {
            listener.onCall(uri, name, disconnected);
        }
    }

    public static CmEvent fireEvent(String name, JSONObject data) {
        CmEventBus bus = CmEventBus.getInstance();
        CmEvent event = new CmEvent(name, data);
        bus.dispatchEvent(event);
        return event;
    }

    public static void fireCall(String userId, String userName, boolean disconnected) {
        CmEventBus bus = CmEventBus.getInstance();
        bus.dispatchCall(userId, userName, disconnected);
    }

    public static ConnectionStatus fireStatus(int code, String message) {
        CmEventBus bus = CmEventBus.getInstance();
        ConnectionStatus status = new ConnectionStatus(code, message);
        bus.dispatchStatus(status);
        return status;
    }
}
