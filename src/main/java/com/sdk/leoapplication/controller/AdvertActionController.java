/*
 * Fire-and-forget reporting of ad events to the report.advert endpoint, sent along with the common
 * parameters. The response code or failure is only logged, on the main thread.
 */
package com.sdk.leoapplication.controller;

import com.sdk.leoapplication.ConstantUtil;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.model.remote.api.Apis;
import com.sdk.leoapplication.model.remote.request.RetrofitClient;
import com.sdk.leoapplication.util.LogUtil;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 广告事件上报（report.advert），只发不等结果。
 */
public class AdvertActionController {

    /** type 为广告类型码（"0" banner、"1" 插屏、"3" 激励视频、"4" 原生），action 为事件名。 */
    public static void postAdAction(String type, String action) {
        LogUtil.d("postAdAction:" + type + "," + action);
        // A new Retrofit is built for each report, with the base URL passed through Http.rebase.
        RetrofitClient.getInstance(ConstantUtil.SDK_URL).create(Apis.class)
                .reportAdvert(type, action, SdkManager.getInstance().getPublicParams())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        LogUtil.d("reportAdvert:" + response.code());
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        LogUtil.w("reportAdvert onFailure:" + t.toString());
                    }
                });
    }

    /** 非广告位的事件：事件名作类型上报，非 null 的两个参数以逗号连成 action。 */
    public static void postAdEvent(String name, String value1, String value2) {
        // Example: ("x", "a", "b") sends action "a,b"; ("x", "a", null) sends "a"; ("x", null,
        // "b") sends ",b"; and both null send "".
        String action = value1 == null ? "" : value1;
        if (value2 != null) {
            action = action + "," + value2;
        }
        postAdAction(name, action);
    }
}
