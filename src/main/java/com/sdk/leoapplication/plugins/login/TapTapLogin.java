/*
 * Links TapTap sign-in to the game backend through one shared instance. requestTapTapAuthorization
 * stores the calling activity and either starts TapTap login with this object as the callback, or
 * reuses a token TapTap already holds. Both paths wrap the access token and mac key in a
 * TapUserInfo and ask the backend whether the TapTap account is bound. An unbound account opens
 * TapTapAccountBindActivity with the openid, and a bound one logs in at once through
 * TapTapLoginViewModel. initTapTap is expected to run before any request, and mActivity must be
 * set by a request before a bind response arrives.
 */
package com.sdk.leoapplication.plugins.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.model.remote.request.RetrofitClient;
import com.sdk.leoapplication.plugins.login.bean.BaseResponse;
import com.sdk.leoapplication.plugins.login.bean.TapUserInfo;
import com.sdk.leoapplication.plugins.login.ui.TapTapAccountBindActivity;
import com.sdk.leoapplication.plugins.login.ui.TapTapLoginViewModel;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.TapLoginHelper;
import com.gz.lib.ActivityUtils;
import com.gz.lib.GsonUtils;
import com.gz.lib.LogUtils;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TapTapLogin implements TapLoginHelper.TapLoginResultCallback {
    /**
     * Bundle key under which the openid is passed to the bind activity and on to its fragments.
     */
    public final static String TAPTAP_OPENID = "tap_open_id";

    /**
     * Replaced on each request and read later from the network callback, so the bind screen starts
     * from the activity of the latest request.
     */
    private Activity mActivity;

    /**
     * The instance is built when Inner is first loaded, and class initialization makes that happen
     * once without explicit locking.
     */
    public static TapTapLogin getInstance() {
        return Inner.instance;
    }

    private TapTapLogin() {

    }

    /**
     * 初始化 TapTap 登录
     */
    public void initTapTap(Context context, String tapClientId) {
        try {
            // Any exception from init is printed and swallowed, so a failed init shows up only
            // when login is attempted later.
            TapLoginHelper.init(context, tapClientId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向 Taptap 请求授权操作，拉起授权页并获取用户授权信息
     */
    public void requestTapTapAuthorization(Activity activity) {
        // When the activity is not alive, the method returns without storing it and without
        // reporting any result.
        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        mActivity = activity;

        AccessToken currentAccessToken = TapLoginHelper.getCurrentAccessToken();
        // With no token, the callback is registered before login starts so that onLoginSuccess
        // receives the outcome.
        if (currentAccessToken == null) {
            // 未登录
            TapLoginHelper.registerLoginCallback(this);
            TapLoginHelper.startTapLogin(activity, "public_profile");
        } else {
            // 已经登录，直接获取个人信息
            TapLoginHelper.getCurrentProfile();
            // Token fields come straight from the cached token, so no TapTap page is shown on this
            // path.
            String accessToken = currentAccessToken.access_token;
            String macKey = currentAccessToken.mac_key;
            TapUserInfo userInfo = new TapUserInfo(accessToken, macKey);
            //获取之后 校验是否已经绑定过游戏帐号
            checkTapTapAccountIsBindAccount(userInfo);
        }
    }

    @Override
    public void onLoginSuccess(AccessToken accessToken) {
        // 登录成功

        TapLoginHelper.getCurrentProfile();
        // Builds the same token pair as the cached path, so both paths reach one backend check.
        TapUserInfo userInfo = new TapUserInfo(accessToken.access_token, accessToken.mac_key);
        //获取之后 校验是否已经绑定过游戏帐号
        checkTapTapAccountIsBindAccount(userInfo);
    }

    @Override
    public void onLoginCancel() {
        // 取消登录
    }

    @Override
    public void onLoginError(AccountGlobalError accountGlobalError) {
        // 登录失败，返回值为 AccountGlobalError 或 null
        LogUtils.e(accountGlobalError == null ? "taptap 授权登录失败，返回信息为空！！！" :accountGlobalError.getMessage());
        // Uses the application context, so the toast still shows if the stored activity has gone
        // away.
        Toast.makeText(SDK.getInstance().getApplication(), "授权登录失败", Toast.LENGTH_SHORT).show();
    }

    private JSONObject createResponseJSONObject(BaseResponse baseResponse) {
        if (baseResponse == null) {
            return null;
        }
        String jsonStr = GsonUtils.toJson(baseResponse);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 通过接口校验 TapTap 帐号是否已经绑定过游戏帐号
     *
     * @param tapUserInfo TapTap 帐号信息
     */
    private void checkTapTapAccountIsBindAccount(TapUserInfo tapUserInfo) {
        // Asks the backend whether this TapTap account is bound, and acts only on state "1".
        // is_bind 0 opens the bind screen with the openid. Any other value logs straight in
        // through the bind call with no phone or code. An empty state or a null body ends the flow
        // with no message; a parse error or a failed request shows 授权登录失败 and reports code 4.
        RetrofitClient.getInstance("https://sdk.example/")
                .create(TapLoginApi.class)
                .isBindTapTap(tapUserInfo.getAccessToken(), tapUserInfo.getMacKey()
                        , SdkManager.getInstance().getPublicParams())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Retrofit gives a null body for unsuccessful HTTP responses; that case
                        // ends here with no toast and no result.
                        ResponseBody result = response.body();
                        if (result == null) return;
                        try {
                            // string() reads the whole body at once, so it is parsed a single
                            // time.
                            String json = result.string();
                            JSONObject jsonObject = new JSONObject(json);
                            LogUtils.json(jsonObject);
                            String messageCode = jsonObject.optString("state");
                            if (TextUtils.isEmpty(messageCode)) return;
                            if (messageCode.equals("1")) {
                                // getJSONObject throws if data is missing, and the outer catch
                                // then reports the failure.
                                JSONObject data = jsonObject.getJSONObject("data");
                                //后台校验该账号是否已绑定
                                int isBind = data.optInt("is_bind");
                                String openId = data.optString("openid");
                                // optInt gives 0 when is_bind is absent, so a reply without that
                                // flag also opens the bind screen.
                                if (isBind == 0) {
                                    //跳转到绑定界面
                                    SDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The intent starts from mActivity, while the switch
                                            // to the UI thread goes through the SDK's own
                                            // activity.
                                            Intent intent = new Intent(mActivity, TapTapAccountBindActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString(TAPTAP_OPENID, openId);
                                            intent.putExtras(bundle);
                                            mActivity.startActivity(intent);
                                        }
                                    });
                                } else {
                                    //直接登录游戏
                                    TapTapLoginViewModel tapTapLoginViewModel = new TapTapLoginViewModel();
                                    // Passes null phone and code, the same call the quick-login
                                    // button makes.
                                    tapTapLoginViewModel.bindTapTapAccount(openId, null, null);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Calls onFailure directly, so a parse error gets the same toast and
                            // result code as a failed request.
                            onFailure(call, e);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Toast.makeText(SDK.getInstance().getApplication(), "授权登录失败", Toast.LENGTH_SHORT).show();
                        SDK.getInstance().sendResult(4, null);
                    }
                });
    }

    private static class Inner {
        /**
         * Holder for the single instance; the private constructor keeps other code from creating
         * more.
         */
        private final static TapTapLogin instance = new TapTapLogin();
    }
}
