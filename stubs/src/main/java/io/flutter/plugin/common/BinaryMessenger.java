/*
 * Stand-in for the Flutter embedding's channel transport (not served by any registry here). There
 * is no Dart side here, so nothing is carried; channels are only built on it.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
}
