package com.alvoria.phone.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the screens that have put themselves on record, each once, and without keeping them from
 * being collected.
 */
public class ActivityTracker {
    private static final List<WeakReference<Activity>> tracked = new ArrayList<>();

    private final Activity activity;

    private ActivityTracker(Activity activity) {
        this.activity = activity;
    }

    /** The tracker for activity. */
    public static ActivityTracker getInstance(Activity activity) {
        return new ActivityTracker(activity);
    }

    /** Same as getInstance(activity).track(). */
    public static void track(Activity activity) {
        getInstance(activity).track();
    }

    /** Puts the activity on record; a second call changes nothing. */
    public void track() {
        synchronized (tracked) {
            for (WeakReference<Activity> ref : tracked) {
                if (ref.get() == activity) {
                    return;
                }
            }
            tracked.add(new WeakReference<>(activity));
        }
    }

    /** Takes the activity off the record, dropping entries already collected on the way. */
    public void untrack() {
        synchronized (tracked) {
            Iterator<WeakReference<Activity>> it = tracked.iterator();
            while (it.hasNext()) {
                Activity a = it.next().get();
                if (a == null || a == activity) {
                    it.remove();
                }
            }
        }
    }
}
