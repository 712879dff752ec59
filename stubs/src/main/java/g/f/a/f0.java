/*
 * Stand-in for FlutterBoost's (repackaged, obfuscated) entry point (not served by any registry
 * here). No Flutter engine runs: i() remembers the application and the routing delegate, follows
 * the app's activities so that d() is the one on top, and hands the app's start callback a stand-in
 * engine to build its channels on. c() keeps event listeners until their handle removes them.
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
        if (this.application == null) {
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
