/*
 * Stand-in for the Flutter embedding's channel transport (not served by any registry here). There
 * is no Dart side here, so nothing is encoded or carried: a channel leaves its handler with the
 * messenger under its name, where the engine stand-in finds it.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Keeps the handler (stream or method-call handler) of the channel of this name; null removes it. */
    void setMessageHandler(String channel, Object handler);
}
