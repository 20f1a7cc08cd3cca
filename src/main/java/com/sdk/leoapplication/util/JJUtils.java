/*
 * Helpers for debouncing clicks, for opening chat deep links after checking an app can handle
 * them, and for looking up resource ids by name through ResourcesUtil.
 */
package com.sdk.leoapplication.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.Toast;

public class JJUtils {
    private static final long CLICK_INTERVAL = 500;
    /**
     * Starts at minus the interval, so the first click is never treated as a repeat.
     */
    private static long lastClickTime = -CLICK_INTERVAL;

    /**
     * 两次点击间隔小于 500 毫秒时为重复点击
     */
    public static boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        long timeD = time - lastClickTime;
        // Example: after a click accepted at 1000 ms, a click at 1300 is a repeat and one at 1600
        // is accepted. Repeats do not move lastClickTime, and every caller shares this one
        // timestamp.
        if (0 < timeD && timeD < CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 加入 QQ 群，key 为群的 key
     */
    public static void joinQQGroup(Context context, String key) {
        // The key is appended as given, without URL encoding.
        startQQ(context, "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key);
    }

    /**
     * 打开与客服 QQ 号的会话
     */
    public static void getQQApi(Context context, String qq) {
        startQQ(context, "mqqwpa://im/chat?chat_type=wpa&uin=" + qq);
    }

    private static void startQQ(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // NEW_TASK allows starting from a non-activity context. If no app can handle the URI, a
        // toast is shown and nothing starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            Toast.makeText(context, "未安装手机QQ或版本不支持", Toast.LENGTH_SHORT).show();
            return;
        }
        context.startActivity(intent);
    }

    public static int getIDResId(Context context, String name) {
        return ResourcesUtil.getViewId(context, name);
    }

    public static int getStyleResId(Context context, String name) {
        return ResourcesUtil.getStyleId(context, name);
    }
}
