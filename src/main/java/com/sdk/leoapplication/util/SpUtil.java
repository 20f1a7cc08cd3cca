/*
 * Wraps the SDK's private SharedPreferences file with string put and get calls.
 */
package com.sdk.leoapplication.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sdk.leoapplication.ConstantUtil;

/**
 * SDK 本地存储（SharedPreferences: ConstantUtil.LOCAL_STORAGE_NAME）
 */
public class SpUtil {
    private final SharedPreferences sp;

    private SpUtil(Context context) {
        // Taking the application context means no Activity is held. Each init builds a new
        // wrapper, but they all read and write the same named preferences.
        sp = context.getApplicationContext().getSharedPreferences(ConstantUtil.LOCAL_STORAGE_NAME, Context.MODE_PRIVATE);
    }

    public static SpUtil init(Context context) {
        return new SpUtil(context);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so the next getString
        // already sees the value.
        sp.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }
}
