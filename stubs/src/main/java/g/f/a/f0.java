/*
 * Stand-in for FlutterBoost's (repackaged, obfuscated) entry point (not served by any registry
 * here). No Flutter engine runs: i() remembers the application and the routing delegate, follows
 * the app's activities so that d() is the one on top, and hands the app's start callback a stand-in
 * engine to build its channels on. c() keeps event listeners until their handle removes them.
 * pushNativeRoute, pushFlutterRoute, popRoute and sendEventToNative are what a Flutter page asks
 * of the native side through FlutterBoost's plugin; with no Dart running, tests play the page.
 */
package g.f.a;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class f0 {
    private static final f0 INSTANCE = new f0();

    /** The app's start callback: the engine is ready for its channels. */
    public interface a {
        void a(FlutterEngine engine);
    }

    private final List<Activity> activities = new ArrayList<>();
    private final Map<String, List<d0>> listeners = new HashMap<>();
    private Application application;
    private g0 delegate;
    private FlutterEngine engine;

    private final Application.ActivityLifecycleCallbacks tracker = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(Activity activity, Bundle state) { toTop(activity); }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityResumed(Activity activity) { toTop(activity); }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { activities.remove(activity); }
    };

    public static f0 g() {
        return INSTANCE;
    }

    public void i(Application application, g0 delegate, a callback) {
        if (this.application != application) {
            if (this.application != null) {
                this.application.unregisterActivityLifecycleCallbacks(tracker);
            }
            activities.clear();
            this.application = application;
            application.registerActivityLifecycleCallbacks(tracker);
        }
        this.delegate = delegate;
        this.engine = new FlutterEngine();
        if (callback != null) {
            callback.a(engine);
        }
    }

    /** The activity on top, or null when none is known. */
    public Activity d() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public l0 c(String key, d0 listener) {
        List<d0> list = listeners.computeIfAbsent(key, k -> new ArrayList<>());
        list.add(listener);
        return () -> list.remove(listener);
    }

    /** The engine the app built its channels on, or null before i() and after l(). */
    public FlutterEngine engine() {
        return engine;
    }

    /** A Flutter page opens a native page: handed to the app's delegate, if set up. */
    public void pushNativeRoute(String pageName, Map<String, Object> arguments) {
        if (delegate != null) {
            delegate.c(new i0(pageName, null, arguments == null ? new HashMap<>() : arguments, true));
        }
    }

    /** A Flutter page opens another Flutter page in its own container. */
    public void pushFlutterRoute(String pageName, String uniqueId, Map<String, Object> arguments, boolean opaque) {
        if (delegate != null) {
            delegate.a(new i0(pageName, uniqueId, arguments == null ? new HashMap<>() : arguments, opaque));
        }
    }

    /** A Flutter page closes its container with a result; false when nothing handled it. */
    public boolean popRoute(String uniqueId, Map<String, Object> result) {
        return delegate != null && delegate.b(new i0(null, uniqueId, result == null ? new HashMap<>() : result, true));
    }

    /** A Flutter page sends an event to the native listeners of this key. */
    public void sendEventToNative(String key, Map<String, Object> args) {
        for (d0 listener : new ArrayList<>(listeners.getOrDefault(key, new ArrayList<>()))) {
            listener.a(key, args);
        }
    }

    /** Drops the engine and the delegate; the activities are still followed for the next i(). */
    public void l() {
        delegate = null;
        engine = null;
    }

    private void toTop(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }
}
