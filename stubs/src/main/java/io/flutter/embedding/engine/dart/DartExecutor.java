/*
 * Stand-in for the Flutter embedding's Dart executor (not served by any registry here): it runs no
 * Dart code and serves only as the messenger that channels are built on.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor implements BinaryMessenger {
}
