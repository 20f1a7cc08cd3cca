/*
 * Reports a red-packet event of the given type to the SDK server, together with the shared public
 * parameters. The call is asynchronous and only logs the outcome; the caller gets nothing back.
 */
package com.sdk.leoapplication.util;

import com.sdk.leoapplication.ConstantUtil;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.model.remote.api.Apis;
import com.sdk.leoapplication.model.remote.request.RetrofitClient;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 红包事件上报（只记录结果）
 */
public class ShowRedPacketIcon {
    /**
     * Created eagerly and holds no state, so every caller shares this one object.
     */
    private static final ShowRedPacketIcon instance = new ShowRedPacketIcon();

    public static ShowRedPacketIcon getInstance() {
        return instance;
    }

    public void uploadRedPacketTye(String type) {
        // enqueue returns at once and runs the call on the HTTP client's threads. Any status,
        // including 4xx or 5xx, arrives in onResponse; only network or conversion errors reach
        // onFailure.
        RetrofitClient.getInstance(ConstantUtil.SDK_URL).create(Apis.class)
                .reportRedPacket(type, SdkManager.getInstance().getPublicParams()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                LogUtil.d("uploadRedPacketTye " + type + ": " + response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LogUtil.w("uploadRedPacketTye " + type + ": " + throwable);
            }
        });
    }
}
