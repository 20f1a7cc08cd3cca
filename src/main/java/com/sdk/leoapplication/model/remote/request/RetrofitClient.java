/*
 * Builds a new Retrofit on each call over one shared OkHttpClient, so all SDK requests share its
 * connection pool.
 */
package com.sdk.leoapplication.model.remote.request;

import android.os.Handler;
import android.os.Looper;

import com.sdk.leoapplication.model.remote.net.Http;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Retrofit 客户端：地址经 Http.rebase，回调在主线程执行
 */
public class RetrofitClient {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static Retrofit getInstance(String baseUrl) {
        // Posting each callback through a main-looper Handler lets callers touch views from
        // onResponse and onFailure. Retrofit rejects a base URL that does not end in '/'.
        final Handler handler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(Http.rebase(baseUrl))
                .client(CLIENT)
                .callbackExecutor(handler::post)
                .build();
    }
}
