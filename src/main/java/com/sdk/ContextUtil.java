/*
 * Static holder for the application context. getContext returns null until init has run.
 */
package com.sdk;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own. Set once by the
 * Application.
 */
public final class ContextUtil {

    private static Context context;

    public static void init(Context c) {
        // Only the application context is kept, so no activity is held by the static field.
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
