/*
 * Reports whether an activity can still host UI work: present, not finishing and not yet
 * destroyed.
 */
package com.gz.lib;

import android.app.Activity;

public class ActivityUtils {

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
