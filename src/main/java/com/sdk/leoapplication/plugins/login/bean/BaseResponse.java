package com.sdk.leoapplication.plugins.login.bean;

/**
 * 接口返回的数据对象，TapTapLogin 经 Gson 把它转成 JSONObject
 */
public class BaseResponse {
}
