/*
 * Sends the TapTap binding request to the backend and turns the reply into a game login. It posts
 * the openid, plus phone and code when given, together with the shared public params. When state
 * is "1", it reads the user id, reports new registrations, saves the login data to preferences,
 * turns on auto-login and posts the event that closes the bind activity. Other states show the
 * server's message, and network failures show a generic toast. It keeps no state, so each caller
 * makes its own instance.
 */
package com.sdk.leoapplication.plugins.login.ui;

import android.text.TextUtils;
import android.widget.Toast;

import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.bean.event.SwitchFragmentMessage;
import com.sdk.leoapplication.model.remote.request.RetrofitClient;
import com.sdk.leoapplication.plugins.login.TapLoginApi;
import com.sdk.leoapplication.proxy.statistics.StatisticsImpl;
import com.sdk.leoapplication.util.LoginDataUtil;
import com.sdk.leoapplication.util.SpUtil;
import com.gz.lib.LogUtils;
import com.gz.lib.StringUtils;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TapTapLoginViewModel {
    /**
     * 通过 taptap 互娱平台分配一个账号登录并和 taptap 帐号绑定
     */
    public void quickBindTapTapAccount(String openId) {
        // Quick login is simply a bind with no phone and no code.
        bindTapTapAccount(openId, null, null);
    }

    /**
     * 通过 taptap 授权来绑定游戏帐号，然后登录游戏
     * 使用 手机号码 + 手机验证码 进行绑定，手机号码为空时为快速登录
     */
    public void bindTapTapAccount(String openId, String phone, String code) {
        // Computed before the request so the callback can tell quick binds from phone binds when
        // it reports statistics.
        boolean isRegister = StringUtils.isSpace(phone);
        RetrofitClient.getInstance("https://sdk.example/")
                .create(TapLoginApi.class)
                .bindTapTap(openId, phone, code, SdkManager.getInstance().getPublicParams())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        ResponseBody result = response.body();
                        // A null body ends the callback with no toast and no login.
                        if (result == null) return;
                        try {
                            String json = result.string();
                            JSONObject jsonObject = new JSONObject(json);
                            LogUtils.json(jsonObject);
                            String messageCode = jsonObject.optString("state");
                            // Built ahead of time but shown only in the failure branch.
                            Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);

                            // An empty or missing state drops the reply silently.
                            if (TextUtils.isEmpty(messageCode)) return;
                            if (messageCode.equals("1")) {

                                SpUtil spUtil = SpUtil.init(SDK.getInstance().getApplication());

                                // If data is absent, the next line throws and the catch below
                                // prints it, so no login is saved.
                                JSONObject data = jsonObject.optJSONObject("data");
                                String userId = data.optString("user_id");

                                // Only binds counted as registrations report the user id to
                                // statistics.
                                if (isRegister) {
                                    //新注册的账号上报统计
                                    StatisticsImpl.getInstance().setRegisterAccountID(userId);
                                }

                                // The stored password is overwritten before the new login data is
                                // saved.
                                spUtil.putString("password", "");

                                // Saves the whole reply object, not just data, as the current
                                // login.
                                LoginDataUtil.saveDataJsonObject(jsonObject, spUtil, "NORMAL", null);
                                SDK.getInstance().setAutoLogin(true);
                                // Closes the bind activity through its subscriber; when no bind
                                // screen is open, no subscriber receives it.
                                EventBus.getDefault().post(new SwitchFragmentMessage(TapTapAccountBindActivity.CLOSE_TAPTAP_ACCOUNT_BIND_ACTIVITY));
                            } else {
                                //向服务器获取 用户需要的提示 信息
                                String message = jsonObject.optString("message");
                                // When the message is empty, a failed bind gives no feedback.
                                if (!TextUtils.isEmpty(message) && message != null) {
                                    toast.setText(message);
                                    toast.show();
                                }
                            }
                        } catch (Exception e) {
                            // Parse errors are only printed, with no toast.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        LogUtils.e("绑定账号失败，onResponse -> onFailure");
                        // Network failures show a toast and log the exception text, or a
                        // placeholder when it is null.
                        Toast.makeText(SDK.getInstance().getApplication(), "绑定账号失败", Toast.LENGTH_SHORT).show();
                        LogUtils.e(t == null ? "错误信息为空" : t.toString());
                    }
                });
    }
}
