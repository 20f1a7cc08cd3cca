/*
 * Looks up resource ids by name and type at run time in the app's own package, so the SDK finds
 * its layouts, views and styles without compile-time R fields.
 */
package com.sdk.leoapplication.util;

import android.content.Context;

/**
 * 按名称查找应用包内的资源 id，找不到时为 0
 */
public class ResourcesUtil {

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getMipmapId(Context context, String name) {
        return getId(context, name, "mipmap");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    private static int getId(Context context, String name, String type) {
        // getIdentifier searches only context's package. A misspelt name or a wrong type comes
        // back as 0, which is not a usable id.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
