/*
 * Shows a wait dialog over an Activity until the caller dismisses it.
 */
package com.sdk.leoapplication.view.floatball;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;

import com.sdk.leoapplication.util.ResourcesUtil;

/**
 * 支付结果查询中的等待框
 */
public class PayLoadingDialog {
    private Dialog dialog;

    public void showDialog(Activity activity) {
        dialog = new Dialog(activity, ResourcesUtil.getStyleId(activity, "custom_dialog"));
        // Neither back nor an outside touch closes it, so only dismiss() removes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(LayoutInflater.from(activity).inflate(ResourcesUtil.getLayoutId(activity, "dialog_pay_loading"), null));
        dialog.show();
    }

    /**
     * Does nothing if showDialog was never called, and acts only on the most recently shown
     * dialog.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
