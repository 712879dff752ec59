package com.mideto.base;

import android.content.Context;

/**
 * Holds the application context for code that has none of its own. The application sets it in
 * its onCreate, before anything reads it.
 */
public final class AppContext {
    private static Context context;

    private AppContext() {
    }

    public static void init(Context context) {
        AppContext.context = context.getApplicationContext();
    }

    public static Context get() {
        return context;
    }

    public static Context getContext() {
        return context;
    }
}
