/*
 * Keeps one process-wide Application reference. getApp returns null until init has run, and
 * SDK.init is what calls init.
 */
package com.gz.lib;

import android.app.Application;

public class GZUtils {
    private static Application app;

    public static void init(Application application) {
        app = application;
    }

    public static Application getApp() {
        return app;
    }
}
