/*
 * Retrofit interface in which each method maps to one POST on the SDK server base URL. The method
 * query parameter selects the call, and the named @Field values and the common parameters map go
 * together in one form body. Calls come back unstarted and callers enqueue them. Retrofit leaves
 * out named fields that are null, but the map must hold no null values.
 */
package com.sdk.leoapplication.model.remote.api;

import java.util.TreeMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Form-encoded POST endpoints of the SDK server, like TapLoginApi: the method name goes in the
 * query string and each TreeMap adds the shared public parameters as form fields.
 */
public interface Apis {

    /**
     * Sends only the common parameters.
     */
    @FormUrlEncoded
    @POST("?method=user.randomRegister")
    Call<ResponseBody> randomRegister(@FieldMap TreeMap<String, String> params);

    /**
     * HttpClientUtils passes the password here already hashed to lowercase MD5.
     */
    @FormUrlEncoded
    @POST("?method=user.register")
    Call<ResponseBody> accountRegister(@Field("username") String username, @Field("password") String password
            , @FieldMap TreeMap<String, String> params);

    @FormUrlEncoded
    @POST("?method=user.login")
    Call<ResponseBody> userLogin(@Field("username") String username, @Field("password") String password
            , @FieldMap TreeMap<String, String> params);

    /**
     * Takes the user_id and token pair that LoginDataUtil saves to local storage after a login.
     */
    @FormUrlEncoded
    @POST("?method=user.tokenLogin")
    Call<ResponseBody> tokenLogin(@Field("user_id") String userId, @Field("token") String token
            , @FieldMap TreeMap<String, String> params);

    @FormUrlEncoded
    @POST("?method=sms.sendCode")
    Call<ResponseBody> sendCode(@Field("phone") String phone, @Field("sign") String sign, @Field("type") String type
            , @FieldMap TreeMap<String, String> params);

    /**
     * HttpClientUtils passes null as the password when none is wanted, so the field is left out of
     * the form.
     */
    @FormUrlEncoded
    @POST("?method=user.registerByPhone")
    Call<ResponseBody> registerByPhone(@Field("phone") String phone, @Field("code") String code, @Field("password") String password
            , @FieldMap TreeMap<String, String> params);

    /**
     * Takes the sdk_token held in UserInfo together with the real name and the ID number.
     */
    @FormUrlEncoded
    @POST("?method=user.authentication")
    Call<ResponseBody> authenticationByGov(@Field("sdk_token") String sdkToken, @Field("truename") String trueName
            , @Field("idno") String idNo, @FieldMap TreeMap<String, String> params);

    /**
     * Every order field is a String here, so numeric PayParam values such as price must be
     * converted by the caller.
     */
    @FormUrlEncoded
    @POST("?method=pay.order")
    Call<ResponseBody> requestOrderId(@Field("user_id") String userId, @Field("partner_out") String partnerOut
            , @Field("is_pay") String isPay, @Field("product_id") String productId, @Field("product_name") String productName
            , @Field("product_desc") String productDesc, @Field("price") String price, @Field("role_id") String roleId
            , @Field("role_name") String roleName, @Field("cp_bill") String cpBill, @Field("extension") String extension
            , @Field("server_id") String serverId, @Field("server_name") String serverName
            , @FieldMap TreeMap<String, String> params);

    /**
     * Looks up a single order by its order_id.
     */
    @FormUrlEncoded
    @POST("?method=pay.checkOrder")
    Call<ResponseBody> checkOrderId(@Field("order_id") String orderId, @FieldMap TreeMap<String, String> params);

    /**
     * HttpClientUtils.modifyPsw sends the new password hashed, together with the phone's
     * verification code.
     */
    @FormUrlEncoded
    @POST("?method=user.modifyPassword")
    Call<ResponseBody> modifyPassword(@Field("phone") String phone, @Field("code") String code, @Field("password") String password
            , @FieldMap TreeMap<String, String> params);

    @FormUrlEncoded
    @POST("?method=user.phoneIsBind")
    Call<ResponseBody> phoneIsBind(@Field("phone") String phone, @FieldMap TreeMap<String, String> params);

    @FormUrlEncoded
    @POST("?method=user.bindPhone")
    Call<ResponseBody> bindPhone(@Field("phone") String phone, @Field("user_id") String userId, @Field("code") String code
            , @FieldMap TreeMap<String, String> params);

    /**
     * AdvertActionController uses this for every ad event and every non-ad event.
     */
    @FormUrlEncoded
    @POST("?method=report.advert")
    Call<ResponseBody> reportAdvert(@Field("type") String type, @Field("action") String action
            , @FieldMap TreeMap<String, String> params);

    @FormUrlEncoded
    @POST("?method=report.redPacket")
    Call<ResponseBody> reportRedPacket(@Field("type") String type, @FieldMap TreeMap<String, String> params);
}
