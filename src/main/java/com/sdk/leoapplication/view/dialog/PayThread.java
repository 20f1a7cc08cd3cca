/*
 * Runs on its own thread and polls the SDK server for one order's payment status. On the first
 * paid reply it reports success to the game on the main thread and posts a PaymentFinishMessage.
 * PayNewDialog.payThreadMap allows one running poll per order id; the entry is removed in finally
 * on every exit after registration.
 */
package com.sdk.leoapplication.view.dialog;

import android.os.Handler;
import android.os.Looper;

import com.sdk.leoapplication.ConstantUtil;
import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.bean.event.PaymentFinishMessage;
import com.sdk.leoapplication.model.remote.api.Apis;
import com.sdk.leoapplication.model.remote.request.RetrofitClient;
import com.sdk.leoapplication.util.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 轮询订单状态：最多查询 TRIES 次，每次间隔 INTERVAL 毫秒；同一订单只有一个轮询（PayNewDialog.payThreadMap）。
 */
public class PayThread extends Thread {
    private static final int TRIES = 5;
    private static final long INTERVAL = 2000;
    private final String orderId;

    public PayThread(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public void run() {
        // A second thread for the same order returns before the try block. It therefore never
        // reaches finally and cannot remove the first thread's entry.
        if (PayNewDialog.payThreadMap.putIfAbsent(orderId, this) != null) {
            return;
        }
        try {
            Apis apis = RetrofitClient.getInstance(ConstantUtil.SDK_URL).create(Apis.class);
            for (int i = 0; i < TRIES; i++) {
                // Sleeps before each query, so the first check comes 2 s after start. Five unpaid
                // replies end the poll after about 10 s plus request time.
                Thread.sleep(INTERVAL);
                JSONObject res = new JSONObject(apis.checkOrderId(orderId, SdkManager.getInstance().getPublicParams()).execute().body().string());
                JSONArray data = res.optJSONArray("data");
                // Paid means state "1", a non-empty data array, and a first element whose status
                // is nonzero. A missing status reads as 0 and so counts as unpaid.
                if (res.optString("state").equals("1") && data != null && data.length() > 0
                        && data.getJSONObject(0).optInt("status") != 0) {
                    // sendPaySuccess is posted to the main looper, so the game's listener runs on
                    // the UI thread. The EventBus post below goes out from this worker thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            SDK.getInstance().sendPaySuccess(SDK.getInstance().getPayParam());
                        }
                    });
                    EventBus.getDefault().post(new PaymentFinishMessage(true));
                    return;
                }
            }
            LogUtil.d("PayThread: 订单未支付 " + orderId);
        } catch (Exception e) {
            LogUtil.w("PayThread: " + e);
        } finally {
            PayNewDialog.payThreadMap.remove(orderId);
        }
    }
}
