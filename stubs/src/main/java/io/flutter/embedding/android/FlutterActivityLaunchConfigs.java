/*
 * Stand-in for the Flutter embedding's launch settings (not served by any registry here): only the
 * background mode a Flutter page is opened with.
 */
package io.flutter.embedding.android;

public class FlutterActivityLaunchConfigs {
    public enum BackgroundMode { opaque, transparent }
}
