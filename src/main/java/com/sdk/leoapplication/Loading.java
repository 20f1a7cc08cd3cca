/*
 * Modal wait dialog whose only content is a ProgressBar. setCancelable(false) stops the back key
 * from closing it, so whoever shows it must dismiss it.
 */
package com.sdk.leoapplication;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * 广告加载中的等待框：只有一个转圈的进度条，不可取消。
 */
public class Loading extends Dialog {

    public Loading(Activity activity, int theme) {
        super(activity, theme);
        setContentView(new ProgressBar(activity));
        setCancelable(false);
    }
}
