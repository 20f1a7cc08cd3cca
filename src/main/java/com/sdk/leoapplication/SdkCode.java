/*
 * Holds integer result codes: zero for success, a negative code for an activity problem, and 1001
 * and 1002 for login failure and cancellation.
 */
package com.sdk.leoapplication;

public class SdkCode {
    /**
     * 回调成功
     */
    public static final int CODE_SUCCESS = 0;
    /**
     * Activity 异常
     */
    public static final int CODE_ACTIVITY_EXCEPTION = -1;
    /**
     * 取消登录
     */
    public static final int CODE_LOGIN_CANCEL = 1002;
    /**
     * 登录失败
     */
    public static final int CODE_LOGIN_FAIL = 1001;
}
