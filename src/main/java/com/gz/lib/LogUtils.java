/*
 * Thin wrappers over android.util.Log under one fixed tag. w joins its arguments with single
 * spaces, and json pretty-prints a JSONObject.
 */
package com.gz.lib;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUtils {
    private static final String TAG = "GZLib";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void w(String... msgs) {
        Log.w(TAG, String.join(" ", msgs));
    }

    /**
     * Indents nested values by two spaces; if that formatting throws JSONException, the compact
     * single-line form is logged instead.
     */
    public static void json(JSONObject json) {
        try {
            Log.d(TAG, json.toString(2));
        } catch (JSONException e) {
            Log.d(TAG, json.toString());
        }
    }
}
