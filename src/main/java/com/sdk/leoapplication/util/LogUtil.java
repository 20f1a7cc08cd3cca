/*
 * Debug and warning logging of the SDK's own messages under one fixed tag.
 */
package com.sdk.leoapplication.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "LeoSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
