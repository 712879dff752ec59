/*
 * Stand-in for the Flutter engine (not served by any registry here). No Flutter engine runs here:
 * this object only hands out the Dart executor that the app builds its channels on.
 */
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
