/*
 * Account and phone requests. Each method builds the Apis proxy, adds the common parameters and
 * enqueues the call with the caller's callback, which Retrofit runs on the main thread. Passwords
 * are hashed before they are sent; phone numbers, codes and ids go as given.
 */
package com.sdk.leoapplication.model.remote.util;

import com.sdk.leoapplication.ConstantUtil;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.model.remote.api.Apis;
import com.sdk.leoapplication.model.remote.request.RetrofitClient;
import com.sdk.leoapplication.util.MD5Util;

import okhttp3.ResponseBody;

import retrofit2.Callback;

/**
 * 账号相关请求，密码以小写 MD5 发送
 */
public class HttpClientUtils {
    private static final HttpClientUtils instance = new HttpClientUtils();

    /**
     * A named alias of Retrofit's Callback, so callers pass one type for every request here.
     */
    public interface HttpClientCallback extends Callback<ResponseBody> {
    }

    public static HttpClientUtils getInstance() {
        return instance;
    }

    private Apis apis() {
        return RetrofitClient.getInstance(ConstantUtil.SDK_URL).create(Apis.class);
    }

    /**
     * Lower-casing the result gives a fixed letter case, so the same password always yields the
     * same hex string whatever case MD5Util returns.
     */
    private static String md5(String password) {
        return MD5Util.encode(password).toLowerCase();
    }

    public void sendCode(String phone, String sign, String type, HttpClientCallback callback) {
        apis().sendCode(phone, sign, type, SdkManager.getInstance().getPublicParams()).enqueue(callback);
    }

    public void modifyPsw(String phone, String code, String password, HttpClientCallback callback) {
        apis().modifyPassword(phone, code, md5(password), SdkManager.getInstance().getPublicParams()).enqueue(callback);
    }

    public void accountRegister(String username, String password, HttpClientCallback callback) {
        apis().accountRegister(username, md5(password), SdkManager.getInstance().getPublicParams()).enqueue(callback);
    }

    public void phoneIfBind(String phone, HttpClientCallback callback) {
        apis().phoneIsBind(phone, SdkManager.getInstance().getPublicParams()).enqueue(callback);
    }

    /**
     * withPwd 为 false 时不发送密码（Retrofit 略去 null 字段）
     */
    public void registerByPhone(boolean withPwd, String phone, String code, String password, HttpClientCallback callback) {
        // When withPwd is false the password argument is never hashed or read, so it may be null.
        apis().registerByPhone(phone, code, withPwd ? md5(password) : null, SdkManager.getInstance().getPublicParams()).enqueue(callback);
    }

    public void bindPhone(String phone, String userId, String code, HttpClientCallback callback) {
        apis().bindPhone(phone, userId, code, SdkManager.getInstance().getPublicParams()).enqueue(callback);
    }
}
