package com.sdk.leoapplication.callback;

import org.json.JSONObject;

/**
 * 游戏接收 SDK 结果的监听：2 登录成功（data 为服务器返回的 data，含 user_id），4 登录失败，
 * 10 支付成功，11 支付失败，13 取消支付。
 */
public interface SdkListener {
    void onResult(int code, JSONObject data);
}
