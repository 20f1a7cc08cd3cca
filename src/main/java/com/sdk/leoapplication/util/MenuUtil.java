/*
 * Applies one set of system-UI flags that hide the navigation bar, either to an Activity's window
 * or to a dialog window together with its layout params.
 */
package com.sdk.leoapplication.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 隐藏底部导航栏（沉浸式）
 */
public class MenuUtil {
    /**
     * The two layout flags lay content out as if the bar were already hidden, so it does not jump
     * when the bar appears. Sticky immersive lets a swipe show the bar briefly before it hides
     * again.
     */
    private static final int FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static void hideBottomUIMenu(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(FLAGS);
    }

    /**
     * 对话框窗口：标志写进 layoutParams，由调用方 setAttributes 生效
     */
    public static void hideBottomUIMenu(Context context, Window window, WindowManager.LayoutParams layoutParams) {
        layoutParams.systemUiVisibility = FLAGS;
        window.getDecorView().setSystemUiVisibility(FLAGS);
    }
}
