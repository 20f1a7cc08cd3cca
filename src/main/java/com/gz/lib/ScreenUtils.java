/*
 * Reads the default display's width in pixels through the window service of the shared application
 * context.
 */
package com.gz.lib;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

public class ScreenUtils {

    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) GZUtils.getApp().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return -1;
        }
        Point point = new Point();
        // From API 17 the full physical size is read; older versions report the size without
        // system decorations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        return point.x;
    }
}
