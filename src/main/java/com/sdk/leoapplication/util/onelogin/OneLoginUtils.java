/*
 * Keeps the Activity and the OneLoginResult it was built with in final fields for the object's
 * lifetime.
 */
package com.sdk.leoapplication.util.onelogin;

import android.app.Activity;

/**
 * 一键登录：项目中没有一键登录服务，只保存页面与结果回调
 */
public class OneLoginUtils {
    private final Activity activity;
    private final OneLoginResult result;

    public OneLoginUtils(Activity activity, OneLoginResult result) {
        this.activity = activity;
        this.result = result;
    }
}
