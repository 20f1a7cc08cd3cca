/*
 * A plain stand-in of Alipay's H5 pay interception (com.alipay.sdk.app.PayTask) so that the SDK's
 * code can run here; it is not the real Alipay library. It takes over URLs whose host names
 * alipay and answers on a worker thread, as Alipay does, with result code 4000 (not paid) and no
 * return URL. Only a test's own call to answerPaid(true) makes it answer 9000 (paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {
    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    /** Test hook: whether later payments answer paid. */
    public static void answerPaid(boolean value) {
        paid = value;
    }

    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, final H5PayCallback callback) {
        String host = Uri.parse(url).getHost();
        if (host == null || !host.contains("alipay")) {
            return false;
        }
        final String code = paid ? "9000" : "4000";
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(new H5PayResultModel(code, ""));
            }
        }).start();
        return true;
    }
}
