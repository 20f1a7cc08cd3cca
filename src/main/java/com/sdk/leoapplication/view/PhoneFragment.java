/*
 * A phone-number registration screen. It checks the number and requests a verification code
 * through Retrofit, then runs a 10-second countdown on the send button. On submit it generates a
 * random six-digit password and sends the phone, the code and the password's lowercased MD5. On
 * success it reports the user id to StatisticsImpl and hands the response and the plain password
 * to LoginDataUtil. Clicks on the two links post SwitchFragmentMessage events on EventBus to
 * change screens. In onCreateView the fragment registers itself with the host activity through
 * FragmentCallBack.
 */
package com.sdk.leoapplication.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.bean.event.SwitchFragmentMessage;
import com.sdk.leoapplication.callback.FragmentCallBack;
import com.sdk.leoapplication.model.remote.api.Apis;
import com.sdk.leoapplication.model.remote.request.RetrofitClient;
import com.sdk.leoapplication.proxy.statistics.StatisticsImpl;
import com.sdk.leoapplication.util.JJUtils;
import com.sdk.leoapplication.util.LogUtil;
import com.sdk.leoapplication.util.LoginDataUtil;
import com.sdk.leoapplication.util.MD5Util;
import com.sdk.leoapplication.util.ResourcesUtil;
import com.sdk.leoapplication.util.SpUtil;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All clicks go through the single onClick, which tells the views apart by comparing ids.
 */
public class PhoneFragment extends Fragment implements View.OnClickListener{
    private EditText username;
    private EditText code;
    private Button   send;
    /**
     * Holds the generated password between submitRegister and its asynchronous response, whose
     * callback reads it back for saving.
     */
    private String   password;
    private SpUtil sp;
    private CountDownTimer countDownTimer;
    /**
     * Multiplied by 1000 in getCode, so 10 gives a 10 000 ms timer.
     */
    private Integer countdown = 10;// 倒计时秒数
    /**
     * Assigned in onCreateView, so it is null until the view has been created.
     */
    private FragmentCallBack fragmentCallBack;//这里的fragmentCallBack实例用于点击返回键隐藏fragment

    public static PhoneFragment newInstance() {
        return new PhoneFragment();
    }

    public PhoneFragment(){

    }
    private final String TAG = "com.sdk.leoapplication.view.PhoneFragment";//作为类名

    public String getFragmentName() {
        return TAG;//标识不同类
    }

    //创建fragment
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }



    //加载fragment视图
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are looked up by string name through ResourcesUtil, so these names
        // must match the resources exactly.
        View rootView = inflater.inflate(ResourcesUtil.getLayoutId(getContext(),  "fragment_phone"), container, false);
        username = rootView.findViewById(ResourcesUtil.getViewId(getContext(),  "phone_username"));
        code = rootView.findViewById(ResourcesUtil.getViewId(getContext(),  "phone_code"));
        send = rootView.findViewById(ResourcesUtil.getViewId(getContext(),  "phone_send_btn"));
        final Button phone_reg_btn = rootView.findViewById(ResourcesUtil.getViewId(getContext(),  "phone_reg_btn"));
        final TextView phone_return_select = rootView.findViewById(ResourcesUtil.getViewId(getContext(),  "phone_return_select"));
        final TextView phone_return_login = rootView.findViewById(ResourcesUtil.getViewId(getContext(),  "phone_return_login"));

        send.setOnClickListener(this);
        phone_reg_btn.setOnClickListener(this);
        phone_return_select.setOnClickListener(this);
        phone_return_login.setOnClickListener(this);
        sp = SpUtil.init(getContext());
        // The host activity must implement FragmentCallBack, or this cast throws
        // ClassCastException.
        fragmentCallBack = (FragmentCallBack)getActivity();
        fragmentCallBack.setSelectedFragment(null,PhoneFragment.this);
        return rootView;
    }



    //点击事件监听
    @Override
    public void onClick(View view) {
        if (view.getId() == ResourcesUtil.getViewId(getContext(),  "phone_return_login")){//返回 登录页
            EventBus.getDefault().post(new SwitchFragmentMessage("login"));
        }else if (view.getId() == ResourcesUtil.getViewId(getContext(),  "phone_return_select")){//前往 注册
            EventBus.getDefault().post(new SwitchFragmentMessage("register"));
        }else if (view.getId() == ResourcesUtil.getViewId(getContext(),  "phone_send_btn")){//发送验证码
            sendCode();
        }else if (view.getId() == ResourcesUtil.getViewId(getContext(),  "phone_reg_btn")){//提交注册
            // Only the register button has the fast double-click guard; a detected repeat is
            // dropped.
            if (JJUtils.isFastDoubleClick()){
                return;
            }
            submitRegister();
        }
    }

    /**
     * 返回键监听
     */
    public boolean onBackPressed() {
        // Returns true once onCreateView has stored the callback, and false before the view
        // exists.
        if (fragmentCallBack != null){
            return true;
        }
        return false;
    }


    public void sendCode(){
        String phone = username.getText().toString().trim();
        // One toast is created with no text and reused for whichever validation message fires.
        Toast toast = Toast.makeText(SDK.getInstance().getApplication(),null,Toast.LENGTH_SHORT);
        if (TextUtils.isEmpty(phone)) {
            toast.setText("手机号码不能为空");
            toast.show();
            return;
        }

        // Only the length is checked, so any 11 characters pass.
        if (phone.length() != 11) {
            toast.setText("请输入正确手机号码");
            toast.show();
            return;
        }
        final SdkManager manager = SdkManager.getInstance();
        Apis service = RetrofitClient.getInstance("https://sdk.example/").create(Apis.class);
        // The request is enqueued, and its result arrives later in the Callback below.
        Call<ResponseBody> call = service.sendCode(phone,"", "general",manager.getPublicParams());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                // A response without a body is dropped without any message or countdown.
                if (body == null){
                    return;
                }

                try {
                    String info = body.string();
                    JSONObject result = new JSONObject(info);
                    String resCode = result.optString("state");
                    LogUtil.d("sendCode:"+result.toString());
                    // optString returns "" when state is missing, so anything but "1" takes the
                    // error path, and a toast appears only if message is non-empty.
                    if (!resCode.equals("1")) {
                        String errMsg = result.optString("message");
                        if (!TextUtils.isEmpty(errMsg) && errMsg != null) {
                            LogUtil.d(errMsg);
                            Toast.makeText(SDK.getInstance().getApplication(), errMsg, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Only a state of "1" starts the countdown.
                        getCode();
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtil.d("onResponse,onFailure" + t.toString());
            }
        });
    }

    public void getCode() {//提示发送成功并开始倒计时
        Toast toast = Toast.makeText(SDK.getInstance().getApplication(),null,Toast.LENGTH_SHORT);
        toast.setText("发送成功");
        toast.show();
        // Cancelling the earlier timer keeps two timers from writing the button label at once.
        if (countDownTimer != null) countDownTimer.cancel();
        // The tick shows the remaining milliseconds divided by 1000 with truncation, so 9 400 ms
        // shows "9秒". The button is unclickable from the first tick until onFinish restores it.
        countDownTimer = new CountDownTimer(countdown*1000, 1000) {
            @Override
            public void onTick(long l) {
                send.setClickable(false);
                send.setText((l / 1000)+"秒");
            }

            @Override
            public void onFinish() {
                send.setClickable(true);
                send.setText("发送");
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticks so they no longer update the button of a view that is gone.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    public void submitRegister(){
        String phone = username.getText().toString().trim();
        String codes = code.getText().toString().trim();
        Toast toast = Toast.makeText(SDK.getInstance().getApplication(),null,Toast.LENGTH_SHORT);
        if (TextUtils.isEmpty(phone)) {
            toast.setText("手机号码不能为空");
            toast.show();
            return;
        }

        if (TextUtils.isEmpty(codes)) {
            toast.setText("验证码不能为空");
            toast.show();
            return;
        }
        StringBuilder builder = new StringBuilder();
        // Each pass appends one digit from 0 to 9, giving a six-character string that keeps
        // leading zeros, such as "053918".
        for (int i = 0;i<6;i++){
            Random random = new SecureRandom();
            builder.append(random.nextInt(10));
        }
        this.password = builder.toString();
        final SdkManager manager = SdkManager.getInstance();
        Apis service = RetrofitClient.getInstance("https://sdk.example/").create(Apis.class);
        // The server receives the lowercased MD5 of the password, while the plain digits stay in
        // this.password.
        Call<ResponseBody> call = service.registerByPhone(phone,codes,MD5Util.encode(password).toLowerCase(),manager.getPublicParams());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                if (body == null){
                    return;
                }

                try {
                    String info = body.string();
                    JSONObject result = new JSONObject(info);
                    String resCode = result.optString("state");
                    LogUtil.d("submitRegister:"+result.toString());
                    // Success requires state "1". The user id then goes to statistics, and the
                    // whole result goes to LoginDataUtil under "NORMAL" with the plain password.
                    if (!TextUtils.isEmpty(resCode) && resCode.equals("1")) {
                        JSONObject userData = result.optJSONObject("data");
                        String userId = userData.optString("user_id");
                        StatisticsImpl.getInstance().setRegisterAccountID(userId);
                        LoginDataUtil.saveDataJsonObject(result,sp,"NORMAL",password);
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtil.d("onResponse,onFailure" + t.toString());
            }
        });
    }
}
