/*
 * Both callbacks do nothing by default; one takes an int code alone, the other takes it with JSON
 * data.
 */
package com.sdk.leoapplication.util.onelogin;

import org.json.JSONObject;

/**
 * 一键登录结果回调，按需覆写
 */
public class OneLoginResult {

    public void onResult(int what) {
    }

    public void onResult(int what, JSONObject data) {
    }
}
