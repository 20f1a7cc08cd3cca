package com.sdk.leoapplication.plugins.login;

import java.util.TreeMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Form-encoded POST endpoints resolved against the Retrofit client's base URL. The method name is
 * sent in the query string. Each TreeMap adds the shared public parameters as extra form fields,
 * in sorted key order.
 */
public interface TapLoginApi {

    /**
     * 查询 TapTap 帐号是否已经绑定平台签入的帐号
     *
     * @param accessToken TapTap 授权的 access_token
     * @param macKey      当前帐号的密钥
     */
    @FormUrlEncoded
    @POST("?method=otherlogin.isBindTaptap")
    Call<ResponseBody> isBindTapTap(@Field("access_token") String accessToken, @Field("mac_key") String macKey
            , @FieldMap TreeMap<String,String> params);

    /**
     * 执行 TapTap 帐号绑定
     *
     * @param openId TapTap 帐号的 openid
     * @param phone  用户 手机号码
     * @param code   用户 手机验证码
     */
    @FormUrlEncoded
    @POST("?method=otherlogin.taptap")
    Call<ResponseBody> bindTapTap( @Field("openid") String openId, @Field("phone") String phone
            , @Field("code") String code, @FieldMap TreeMap<String,String> params);
}
