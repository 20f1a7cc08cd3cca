// A plain stand-in of the TapTap sign-in service so the SDK's code can run here; not the real library.
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * TapTap authorization on this device. init starts with no authorized account; the first
 * startTapLogin authorizes a new TapTap account (a newly generated token), which stays the current
 * one until the next init. Results reach the registered callback on the main thread.
 */
public class TapLoginHelper {
    private static String clientId;
    private static AccessToken currentAccessToken;
    private static TapLoginResultCallback loginCallback;

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken accessToken);

        void onLoginCancel();

        void onLoginError(AccountGlobalError accountGlobalError);
    }

    public static void init(Context context, String tapClientId) {
        clientId = tapClientId;
        currentAccessToken = null;
    }

    public static void registerLoginCallback(TapLoginResultCallback callback) {
        loginCallback = callback;
    }

    /**
     * Without init the authorization fails; otherwise it authorizes the current account, or a new
     * one when there is none yet.
     */
    public static void startTapLogin(Activity activity, String... permissions) {
        final TapLoginResultCallback callback = loginCallback;
        if (clientId == null || clientId.isEmpty()) {
            post(() -> callback.onLoginError(new AccountGlobalError("TapTap 未初始化")));
            return;
        }
        if (currentAccessToken == null) {
            AccessToken token = new AccessToken();
            token.access_token = UUID.randomUUID().toString().replace("-", "");
            token.mac_key = UUID.randomUUID().toString().replace("-", "");
            currentAccessToken = token;
        }
        final AccessToken token = currentAccessToken;
        post(() -> callback.onLoginSuccess(token));
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * The caller ignores the profile; the stand-in keeps none.
     */
    public static void getCurrentProfile() {
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
