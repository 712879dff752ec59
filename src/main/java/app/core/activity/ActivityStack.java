package app.core.activity;

import android.app.Activity;

import g.f.a.f0;

/**
 * The app's screen in front, as FlutterBoost keeps track of it (FlutterBoost follows every
 * activity's lifecycle from its setup on). Native code uses it to start Flutter pages from
 * wherever the user is, as MainActivity does with FlutterBoost directly.
 */
public class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    /** The activity in front, FlutterBoost's currentActivity(). */
    public Activity getTopActivity() {
        return f0.g().d();
    }
}
