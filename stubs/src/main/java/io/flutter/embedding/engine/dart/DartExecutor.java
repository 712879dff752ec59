/*
 * Stand-in for the Flutter embedding's Dart executor (not served by any registry here): it runs no
 * Dart code. Channels leave their handlers here; listen and invokeMethod are what the Dart side
 * does on them, played by tests.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, Object> handlers = new HashMap<>();

    @Override
    public void setMessageHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** The Dart side listens on an event channel: what the app sends on it from now on reaches sink. */
    public void listen(String channel, EventChannel.EventSink sink) {
        ((EventChannel.StreamHandler) handler(channel)).onListen(null, sink);
    }

    /** The Dart side calls a method on a method channel; the app answers through result. */
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        ((MethodChannel.MethodCallHandler) handler(channel)).onMethodCall(call, result);
    }

    private Object handler(String channel) {
        Object handler = handlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("MissingPluginException: nothing handles channel " + channel);
        }
        return handler;
    }
}
