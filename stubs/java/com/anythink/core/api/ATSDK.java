/* Plain stand-in of the TopOn ad service SDK (com.anythink), so that the SDK's ad plug-in can run here; not the real library. */
package com.anythink.core.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

/** SDK entry: init must be called with an app id before any ad loads. */
public class ATSDK {
    private static final String TAG = "ATSDK";
    private static boolean inited;

    public static void setNetworkLogDebug(boolean debug) {
        Log.i(TAG, "network log debug: " + debug);
    }

    public static String getSDKVersionName() {
        return "stand-in";
    }

    public static void integrationChecking(Context context) {
        Log.i(TAG, "integration checking: no ad network adapters in the stand-in");
    }

    public static void testModeDeviceInfo(Context context, DeviceInfoCallback callback) {
        callback.deviceInfo("{\"model\":\"" + Build.MODEL + "\",\"sdk_int\":" + Build.VERSION.SDK_INT + "}");
    }

    public static void init(Context context, String appId, String appKey) {
        inited = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
        Log.i(TAG, "init " + appId + ": " + inited);
    }

    /** For the stand-in's ad classes: the result of a load for this placement, null when it can load. */
    public static AdError checkLoad(String placementId) {
        if (!inited) {
            return new AdError("9999", "SDK not initialized: call ATSDK.init first");
        }
        if (TextUtils.isEmpty(placementId)) {
            return new AdError("2002", "placement id is empty");
        }
        return null;
    }

    /** For the stand-in's ad classes: listener reports run on the main thread, after the current call returns. */
    public static void post(Runnable report) {
        new Handler(Looper.getMainLooper()).post(report);
    }
}
