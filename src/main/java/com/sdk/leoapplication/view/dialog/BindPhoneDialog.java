/*
 * Runs a bind-phone flow in which a dialog takes a phone number and a verification code. It asks
 * the server for the code, starts a 60-second resend countdown on success, then submits the
 * binding and refreshes the stored user profile. showDialog builds and shows the window and wires
 * four actions: skip, customer-service contact, send code and confirm. sendCode and the confirm
 * handler share the same length check, and each reply is parsed as JSON whose "state" of "1" means
 * success. close is the shared teardown; skipping reports onFail and a successful bind reports
 * onSuccess.
 */
package com.sdk.leoapplication.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.model.remote.util.HttpClientUtils;
import com.sdk.leoapplication.model.userbean.UserInfo;
import com.sdk.leoapplication.util.JJUtils;
import com.sdk.leoapplication.util.LogUtil;
import com.sdk.leoapplication.util.MenuUtil;
import com.sdk.leoapplication.util.ResourcesUtil;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class BindPhoneDialog {
    /**
     * Set to null by close, whose null check makes later calls do nothing beyond cancelling the
     * timer.
     */
    private Dialog dialog;
    private View inflate;

    private Context mContext;
    /**
     * Receives onFail when the user skips and onSuccess after a successful bind; it is called
     * without a null check, so callers must pass one.
     */
    private SdkCallback mSdkCallback;
    public void showDialog(Context context, SdkCallback sdkCallback) {
        mSdkCallback = sdkCallback;
        mContext = context;
        inflate = LayoutInflater.from(mContext).inflate(ResourcesUtil.getLayoutId(mContext, "zr_layout_dialog_bind_phone"), null);
        // Only outside touches are disabled, so the back key can still cancel this dialog, which
        // does not go through close or the callback.
        dialog = new Dialog(mContext, ResourcesUtil.getStyleId(context,"custom_dialog"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Runs before setAttributes, so whatever MenuUtil changes in layoutParams is applied
        // together with the size settings.
        MenuUtil.hideBottomUIMenu(mContext,window,layoutParams);
        window.setAttributes(layoutParams);
        dialog.create();
        dialog.show();

        //标题
        View login_back = inflate.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "login_back"));
        ImageButton zrIbLoginBackNewgameBack = login_back.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "zr_ib_login_back_newgame_back"));
        TextView zrTvLoginTitleName = login_back.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "zr_tv_login_title_name"));
        RelativeLayout userServiceRoot = login_back.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "user_service_root"));

        zrTvLoginTitleName.setText("绑定手机");
        // With the back button hidden, skip and a successful bind are the dialog's own ways out.
        zrIbLoginBackNewgameBack.setVisibility(View.GONE);

        View view = inflate.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "zr_layout_login_bind_phone"));
        EditText bind_phone = view.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "zr_et_bind_phone"));
        EditText bind_code = view.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "zr_et_bind_code"));
        TextView bind_phone_get_code = view.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "zr_tv_bind_sendcode"));
        TextView bind_phone_jump = view.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "zr_tv_bind_phone_jump"));
        TextView tv_bind_phone_confirm = view.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "zr_tv_bind_phone_confirm"));
        bind_phone_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
                // Skipping closes the dialog first, then reports onFail with an empty JSON object
                // that carries no error details.
                mSdkCallback.onFail(new JSONObject());
            }
        });
        userServiceRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A "qq_and_group_switch" value of "2" joins the configured group when
                // "qq_group_key" is set; any other value opens the contact from "service_qq".
                if (SdkManager.readSdkConfig("qq_and_group_switch").equals("2")) {
                    if (SdkManager.readSdkConfig("qq_group_key") != null) {
                        JJUtils.joinQQGroup(SDK.getInstance().getApplication(), SdkManager.readSdkConfig("qq_group_key"));
                    }
                } else {
                    JJUtils.getQQApi(SDK.getInstance().getApplication(), SdkManager.readSdkConfig("service_qq"));
                }
            }
        });
        // The send button stays tappable until the first countdown tick, which disables it.
        bind_phone_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击发送验证码
                sendCode(bind_phone,bind_phone_get_code);
            }
        });
        tv_bind_phone_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = bind_phone.getText().toString().trim();
                String bindCode = bind_code.getText().toString().trim();

                // One toast is created with no text and reused for whichever validation message
                // applies.
                Toast toast = Toast.makeText(SDK.getInstance().getActivity(), null, Toast.LENGTH_SHORT);

                if (TextUtils.isEmpty(phone)) {
                    toast.setText("手机号码不能为空");
                    toast.show();
                    return;
                }else if (!phone.equals(null)) {
                    boolean phoneLegal = phone.length() == 11;
                    if(!phoneLegal) {
                        toast.setText("请输入正确手机号码");
                        toast.show();
                        return;
                    }
                }

                if (TextUtils.isEmpty(bindCode)) {
                    toast.setText("验证码不能为空");
                    toast.show();
                    return;
                }

                // The current profile supplies the user id for the request and is later updated in
                // place from the reply.
                UserInfo userInfo = SDK.getInstance().getUserInfo();
                HttpClientUtils.getInstance().bindPhone(phone, userInfo.getUserId(), bindCode, new HttpClientUtils.HttpClientCallback() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        ResponseBody responseBody = response.body();
                        // A reply with no body, as Retrofit gives for a non-success HTTP status,
                        // is dropped silently and leaves the dialog open.
                        if (responseBody == null) {
                            return;
                        }

                        try {
                            // The body can be read only once, so its text is kept in a local
                            // string before parsing.
                            String stringResponse = responseBody.string();
                            JSONObject responseJson = new JSONObject(stringResponse);
                            String state = responseJson.optString("state");
                            LogUtil.d("autoRegister:"+state);
                            // A missing "state" gives an empty string from optString, and then
                            // nothing happens; "1" means success, and any other value shows the
                            // server message.
                            if (!TextUtils.isEmpty(state)) {
                                if (state.equals("1")) {
                                    // getJSONObject throws if "data" is absent, which lands in the
                                    // JSONException handler and skips the update and the callback.
                                    JSONObject data = responseJson.getJSONObject("data");
                                    String userId = data.optString("user_id");
                                    String userName = data.optString("username");
                                    String nickName = data.optString("nick_name");
                                    String token = data.optString("token");
                                    String sdkToken = data.optString("sdk_token");
                                    String userType = data.optString("user_type");
                                    String bindPhone = data.optString("bind_phone");
                                    String phone = data.optString("phone");
                                    String platcoin = data.optString("platcoin");

                                    userInfo.setUserId(userId);
                                    userInfo.setPhone(phone);
                                    userInfo.setBindPhone(bindPhone);
                                    userInfo.setNickName(nickName);
                                    userInfo.setUserName(userName);
                                    userInfo.setToken(token);
                                    userInfo.setSdkToken(sdkToken);
                                    // user_type must parse as an integer, for example "1"; an
                                    // empty or non-numeric value makes parseInt throw
                                    // NumberFormatException before the profile is saved.
                                    userInfo.setUserType(Integer.parseInt(userType));
                                    userInfo.setPlatcoin(platcoin);

                                    // The profile is stored before close and onSuccess, so the
                                    // callback runs with the bound phone already saved.
                                    SDK.getInstance().setUserInfo(userInfo);

                                    //绑定成功
                                    close();
                                    mSdkCallback.onSuccess();

                                } else {
                                    String msg = responseJson.optString("message");
                                    // Only a non-empty message is shown; otherwise the failure is
                                    // silent and the dialog stays open for another try.
                                    if (!TextUtils.isEmpty(msg) && msg != null) {
                                        Toast msgToast = Toast.makeText(SDK.getInstance().getActivity(), null, Toast.LENGTH_SHORT);
                                        msgToast.setText(msg);
                                        msgToast.show();
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                        // Network failures are only logged; the user sees no toast and the dialog
                        // stays as it was.
                        LogUtil.d("onFailure"+t.toString());
                    }
                });

            }
        });
    }

    /**
     * Validates the number with the same rules as confirm, then asks the server for a code with
     * purpose "bind". Only a success reply starts the countdown, so a rejected request leaves the
     * button ready to tap again.
     */
    public void sendCode(EditText bind_phone, TextView bind_phone_get_code) {
        String phone = bind_phone.getText().toString().trim();
        // This toast uses the application context, while the confirm handler uses the current
        // activity.
        Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);

        /**手机号规则验证*/
        if (TextUtils.isEmpty(phone)) {
            toast.setText("手机号码不能为空");
            toast.show();
            return;
        }else if (!phone.equals(null)) {
            boolean phoneLegal = phone.length() == 11;
            if(!phoneLegal) {
                toast.setText("请输入正确手机号码");
                toast.show();
                return;
            }
        }

        HttpClientUtils.getInstance().sendCode(
                phone,
                "",
                "bind",
                new HttpClientUtils.HttpClientCallback() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        ResponseBody responseBody = response.body();
                        if (responseBody == null) {
                            return;
                        }

                        try {
                            String stringResponse = null;
                            stringResponse = responseBody.string();
                            JSONObject responseJson = new JSONObject(stringResponse);
                            String state = responseJson.optString("state");
                            LogUtil.d("sendCode:"+responseJson.toString());
                            if (!TextUtils.isEmpty(state)) {
                                // On success getCode shows a confirmation toast and starts the
                                // resend countdown on the same button.
                                if (state.equals("1")) {
                                    //开始倒计时
                                    getCode(bind_phone_get_code);
                                } else {
                                    String msg = responseJson.optString("message");
                                    if (!TextUtils.isEmpty(msg) && msg != null) {
                                        LogUtil.d(msg);
                                        // Server errors here use the dialog's context and the long
                                        // toast duration.
                                        Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
                                        toast.show();
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                        LogUtil.d("onResponse,onFailure"+t.toString());
                    }
                });
    }

    /**
     * Countdown length in seconds, multiplied by 1000 below: 60 gives a 60,000 ms timer that ticks
     * every 1,000 ms.
     */
    private Integer countdown = 60;
    /**
     * Held so close can cancel it; each getCode call replaces the reference with a new timer.
     */
    private CountDownTimer countDownTimer;
    public void getCode(TextView bind_phone_get_code) {
        Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
        toast.setText("发送成功");
        toast.show();

        countDownTimer = new CountDownTimer(countdown * 1000, 1000) {
            @Override
            public void onTick(long millisecond) {

                bind_phone_get_code.setClickable(false);
                // The label shows whole seconds left, truncated: with 59,990 ms remaining it reads
                // 59秒.
                bind_phone_get_code.setText(millisecond/1000 + "秒");
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the button is enabled again and its label reset so
                // another code can be requested.
                bind_phone_get_code.setClickable(true);
                bind_phone_get_code.setText("发送");
            }
        };

        countDownTimer.start();
    }

    public void close() {
        // Cancelling first stops pending ticks from changing the button after the dialog is gone.
        if (countDownTimer != null) countDownTimer.cancel();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
