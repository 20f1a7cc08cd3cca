/*
 * Phone-and-SMS-code form shown inside TapTapAccountBindActivity to bind a TapTap openid to a game
 * account. The openid comes from the fragment arguments. The send-code button checks the phone,
 * requests a code, and on success starts a 60-second countdown that disables the button. The bind
 * button checks phone and code, then passes openid, phone and code to TapTapLoginViewModel, whose
 * success path posts the event that closes the activity. The back button posts an EventBus event
 * asking the activity to show the bind-type choice again.
 */
package com.sdk.leoapplication.plugins.login.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.bean.event.SwitchFragmentMessage;
import com.sdk.leoapplication.model.remote.util.HttpClientUtils;
import com.sdk.leoapplication.plugins.login.TapTapLogin;
import com.sdk.leoapplication.util.JJUtils;
import com.sdk.leoapplication.util.ResourcesUtil;
import com.gz.lib.LogUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class BindAccountFragment extends Fragment {
    /**
     * Phone input, read and trimmed on each send or bind click.
     */
    private TextView mTVPhone;
    private TextView mTVVerificationCode;
    /**
     * Send-code button; its label turns into the countdown while a code is pending.
     */
    private TextView mTVGetVerificationCode;

    /**
     * Set in onCreateView from the arguments and only read when bind is clicked.
     */
    private String mTapTapOpenId;

    //验证码倒计时秒数
    private Integer countdown = 60;
    //验证码按钮倒计时
    private CountDownTimer countDownTimer;

    //ViewModel
    private TapTapLoginViewModel mViewModel;

    /**
     * The TapTap openid is stored under TAPTAP_OPENID so onCreateView can read it back.
     */
    public static BindAccountFragment newInstance(String openId) {
        BindAccountFragment fragment = new BindAccountFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TapTapLogin.TAPTAP_OPENID, openId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A plain view model is created here, so it lives as long as this fragment object.
        super.onCreate(savedInstanceState);

        //声明 ViewModel 以操作
        mViewModel = new TapTapLoginViewModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by name, so "dialog_bind_account" must exist in the host app's
        // resources.
        View view = inflater.inflate(ResourcesUtil.getLayoutId(getContext(), "dialog_bind_account"), container, false);
        initView(view);

        // Arguments are set only by newInstance, so the fragment must be created through it to
        // have a bundle here.
        mTapTapOpenId = getArguments().getString(TapTapLogin.TAPTAP_OPENID);
        return view;
    }

    private void initView(View view) {
        mTVPhone = view.findViewById(ResourcesUtil.getViewId(getContext(), "act_ba_et_phone"));
        mTVVerificationCode = view.findViewById(ResourcesUtil.getViewId(getContext(), "act_ba_et_verification_code"));

        mTVGetVerificationCode = view.findViewById(ResourcesUtil.getViewId(getContext(), "act_ba_tv_get_verification_code"));
        // Each helper only attaches a click listener; no request runs while the view is built.
        onClickBack(view);
        onClickSendCode();
        bindAccount(view);
    }

    /**
     * 返回按钮
     *
     * @param view 整个页面视图
     */
    private void onClickBack(View view) {
        // The back button posts an event instead of popping a back stack; the activity swaps in
        // its cached choose-type fragment.
        view.findViewById(ResourcesUtil.getViewId(getContext(), "act_bg_iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //返回上一级 FM
                EventBus.getDefault().post(new SwitchFragmentMessage(TapTapAccountBindActivity.CHOOSE_BIND_TYPE));
            }
        });
    }

    /**
     * 验证码点击获取监听
     */
    private void onClickSendCode() {
        mTVGetVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When JJUtils.isFastDoubleClick reports a repeat tap, it is dropped, so a quick
                // double tap sends one request.
                if (JJUtils.isFastDoubleClick()) {
                    return;
                }
                //验证码
                sendCode();
            }
        });
    }

    /**
     * 获取验证码
     */
    public void sendCode() {
        String phone = mTVPhone.getText().toString().trim();
        // One toast is built with empty text and filled by whichever check fails first.
        Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
        if (TextUtils.isEmpty(phone)) {
            toast.setText("手机号码不能为空");
            toast.show();
            return;
        }
        // Only the length is checked: any trimmed value of exactly 11 characters passes, and other
        // rules are left to the server.
        if (phone.length() != 11) {
            toast.setText("请输入正确手机号码");
            toast.show();
            return;
        }
        String sign = "";
        HttpClientUtils.getInstance().sendCode(phone, sign, "editpwd", new HttpClientUtils.HttpClientCallback() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody result = response.body();
                // A null body ends the callback silently, leaving the button usable for another
                // try.
                if (result == null) return;
                try {
                    String json = result.string();
                    JSONObject jsonObject = new JSONObject(json);
                    String messageCode = jsonObject.optString("state");
                    LogUtils.json(jsonObject);

                    // A reply with no state is dropped without any message.
                    if (TextUtils.isEmpty(messageCode)) {
                        return;
                    }

                    // State "1" starts the countdown; any other state shows the server's message
                    // instead.
                    if (messageCode.equals("1")) {
                        //发送成功，开始倒计时
                        getCode();
                    } else {
                        //向服务器获取 用户需要的提示 信息
                        String message = jsonObject.optString("message");
                        // When the message is empty, nothing is logged or shown for the failed
                        // send.
                        if (!TextUtils.isEmpty(message) && message != null) {
                            LogUtils.d(message);
                            Toast.makeText(SDK.getInstance().getApplication(), message, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (IOException | JSONException e) {
                    // Read and parse errors are only printed, so the user sees no feedback in that
                    // case.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                LogUtils.e("获取验证码失败");
                // Network failures show a short toast and log the exception text, or a placeholder
                // when it is null.
                Toast.makeText(SDK.getInstance().getApplication(), "获取验证码失败", Toast.LENGTH_SHORT).show();
                LogUtils.e(e == null ? "异常信息为空！！！" : e.toString());
            }
        });
    }

    /**
     * Confirms the send and runs a 60-second countdown with 1-second ticks; 60 × 1000 = 60000 ms
     * in total.
     */
    private void getCode() {
        Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
        toast.setText("发送成功");
        toast.show();
        // Cancels a running timer first, so two timers never write the same label.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(countdown * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Disabled again on every tick, so the button cannot be clicked during the
                // countdown; onFinish turns it back on.
                mTVGetVerificationCode.setClickable (false);
                // Integer division truncates, so 59995 ms left shows as 59秒.
                mTVGetVerificationCode.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                mTVGetVerificationCode.setClickable (true);
                mTVGetVerificationCode.setText("重新发送");
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so no tick touches the views once the fragment is destroyed.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    /**
     * 绑定游戏帐号
     *
     * @param view 整个页面视图
     */
    private void bindAccount(View view) {
        view.findViewById(ResourcesUtil.getViewId(getContext(), "act_ba_tv_bind")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same double-tap guard as the send button, so one tap makes one bind request.
                if (JJUtils.isFastDoubleClick()) {
                    return;
                }
                bindAccount();
            }
        });
    }

    /**
     * 纯游戏 帐号绑定
     * 使用 手机号码 + 手机验证码 进行绑定
     */
    private void bindAccount() {
        String phone = mTVPhone.getText().toString().trim();
        String code = mTVVerificationCode.getText().toString().trim();
        Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
        // The checks run in order (empty phone, phone length, empty code) and the first failure
        // stops the bind.
        if (TextUtils.isEmpty(phone)) {
            toast.setText("手机号码不能为空");
            toast.show();
            return;
        }
        if (phone.length() != 11) {
            toast.setText("请输入正确的手机号码");
            toast.show();
            return;
        }
        // The code is only checked for being non-empty; whether it is correct is decided by the
        // server.
        if (TextUtils.isEmpty(code)) {
            toast.setText("验证码不能为空");
            toast.show();
            return;
        }

        //绑定
        mViewModel.bindTapTapAccount(mTapTapOpenId, phone, code);
    }


}
