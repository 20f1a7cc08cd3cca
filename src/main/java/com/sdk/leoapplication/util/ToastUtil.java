/*
 * Shows a short toast through the SDK's Application context, so the caller needs no Activity.
 */
package com.sdk.leoapplication.util;

import android.widget.Toast;

import com.sdk.leoapplication.SDK;

public class ToastUtil {

    public static void showToast(String msg) {
        Toast.makeText(SDK.getInstance().getApplication(), msg, Toast.LENGTH_SHORT).show();
    }
}
