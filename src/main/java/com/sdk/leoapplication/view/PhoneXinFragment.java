/*
 * A phone login and registration screen with a 60-second resend countdown. The register button
 * works in two steps. While the password field is not visible, phoneIfBind asks the server about
 * the number: a state of 0 reveals the password field, and any other state calls
 * phoneRegister(false). Once the field is visible, the same button calls phoneRegister(true),
 * which checks the password and sets isForPwd before the request. The asynchronous callback reads
 * isForPwd to choose which password to save, and it then turns on auto-login. The back button and
 * the two agreement links post SwitchFragmentMessage events on EventBus.
 */
package com.sdk.leoapplication.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.bean.event.SwitchFragmentMessage;
import com.sdk.leoapplication.model.remote.util.HttpClientUtils;
import com.sdk.leoapplication.proxy.statistics.StatisticsImpl;
import com.sdk.leoapplication.util.JJUtils;
import com.sdk.leoapplication.util.LogUtil;
import com.sdk.leoapplication.util.LoginDataUtil;
import com.sdk.leoapplication.util.ResourcesUtil;
import com.sdk.leoapplication.util.SpUtil;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PhoneXinFragment extends Fragment implements View.OnClickListener {
    private View                 login_back;
    private ImageButton zr_ib_login_back_newgame_back;
    private TextView zr_tv_login_title_name;
    private RelativeLayout       user_service_root;
    private EditText             zr_et_register_phone;
    private EditText             zr_et_register_code;
    private TextView zr_tv_register_sendcode;
    private EditText             zr_ed_register_phonepwd;
    private CheckBox             zr_cb_register_phone_agree_protocol;
    private TextView zr_tv_register_phone_agree_protocol2;
    private TextView zr_tv_register_phone_agree_protocol4;
    private TextView zr_tv_register_phone_register;
    private View zr_et_phone_pwd_view;
    private View zr_et_phone_pwd_confirm_view;

    private SpUtil sp;
    private CountDownTimer countDownTimer;
    /**
     * Multiplied by 1000 in getCode, so 60 gives a 60 000 ms timer.
     */
    private Integer countdown = 60;// 倒计时秒数
    /**
     * Written in phoneRegister before the request and read in its callback. It is true when the
     * password was left empty, in which case the password saved comes from the server response.
     */
    private boolean isForPwd = false;

    public static PhoneXinFragment newInstance() {
        return new PhoneXinFragment();
    }

    public PhoneXinFragment(){

    }

    //创建fragment
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //加载fragment视图
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                ResourcesUtil.getLayoutId(getContext(), "zr_layout_login_register_phone"), container,
                false);
        // The back button, the title and the service entry are looked up inside the login_back
        // view, not the whole root.
        login_back =  rootView.findViewById(ResourcesUtil.getViewId(getContext(),  "login_back"));
        zr_ib_login_back_newgame_back = login_back.findViewById(ResourcesUtil.getViewId(getContext(),  "zr_ib_login_back_newgame_back"));
        zr_tv_login_title_name = login_back.findViewById(ResourcesUtil.getViewId(getContext(),  "zr_tv_login_title_name"));
        user_service_root = login_back.findViewById(ResourcesUtil.getViewId(getContext(),  "user_service_root"));


        zr_tv_login_title_name.setText("手机登录");
        //输入框
        zr_et_register_phone = rootView.findViewById(ResourcesUtil.getViewId(getContext(),  "zr_et_register_phone"));
        zr_et_register_code = rootView.findViewById(ResourcesUtil.getViewId(getContext(),  "zr_et_register_code"));
        zr_tv_register_sendcode = rootView.findViewById(ResourcesUtil.getViewId(getContext(),  "zr_tv_register_sendcode"));
        zr_ed_register_phonepwd = rootView.findViewById(ResourcesUtil.getViewId(getContext(), "zr_ed_register_phonepwd"));

        //协议
        zr_cb_register_phone_agree_protocol = rootView.findViewById(ResourcesUtil.getViewId(getContext(),  "zr_cb_register_phone_agree_protocol"));
        zr_tv_register_phone_agree_protocol2 = rootView.findViewById(ResourcesUtil.getViewId(getContext(),  "zr_tv_register_phone_agree_protocol2"));
        zr_tv_register_phone_agree_protocol4 = rootView.findViewById(ResourcesUtil.getViewId(getContext(),  "zr_tv_register_phone_agree_protocol4"));
        zr_tv_register_phone_register = rootView.findViewById(ResourcesUtil.getViewId(getContext(),  "zr_tv_register_phone_register"));
        zr_et_phone_pwd_view = rootView.findViewById(ResourcesUtil.getViewId(getContext(),  "zr_et_phone_pwd_view"));
        zr_et_phone_pwd_confirm_view = rootView.findViewById(ResourcesUtil.getViewId(getContext(),  "zr_et_phone_pwd_confirm_view"));



        sp = SpUtil.init(getContext());

        // The back button is made visible here, and its click posts the "login" message.
        zr_ib_login_back_newgame_back.setVisibility(View.VISIBLE);


        // The protocol checkbox gets no listener, because its state is only read at submit time.
        zr_ib_login_back_newgame_back.setOnClickListener(this);
        user_service_root.setOnClickListener(this);
        zr_tv_register_sendcode.setOnClickListener(this);
        zr_tv_register_phone_agree_protocol2.setOnClickListener(this);
        zr_tv_register_phone_agree_protocol4.setOnClickListener(this);
        zr_tv_register_phone_register.setOnClickListener(this);



        return rootView;
    }

    //点击事件监听
    @Override
    public void onClick(View view) {

        if (view.getId() == ResourcesUtil.getViewId(getContext(),  "user_service_root")){//客服

            // A switch value of "2" joins a QQ group, but only when a group key is set. Any other
            // value opens the service QQ contact.
            if (SdkManager.readSdkConfig("qq_and_group_switch").equals("2")){//2 加QQ群，否则联系客服QQ
                if (SdkManager.readSdkConfig("qq_group_key") != null) {
                    JJUtils.joinQQGroup(getContext(), SdkManager.readSdkConfig("qq_group_key"));//群
                }
            }else {
                JJUtils.getQQApi(getContext(),SdkManager.readSdkConfig("service_qq"));//qq
            }

        }else if (view.getId() == ResourcesUtil.getViewId(getContext(),  "zr_ib_login_back_newgame_back")) {//返回 登录页

            EventBus.getDefault().post(new SwitchFragmentMessage("login"));

        }else if (view.getId() == ResourcesUtil.getViewId(getContext(),  "zr_tv_register_sendcode")) {//发送验证码

            sendCode();

        }else if (view.getId() == ResourcesUtil.getViewId(getContext(),  "zr_tv_register_phone_register")) {//注册

            if (JJUtils.isFastDoubleClick()){//防止快速重复点击
                return;
            }
            // The visibility of the password field decides which step runs. Hidden means the
            // number is checked first, and visible means registration with the password.
            if (zr_ed_register_phonepwd.getVisibility()!=View.VISIBLE) {
                phoneIfBind();
            }else {
                phoneRegister(true);
            }
        } else if (view.getId() == ResourcesUtil.getViewId(getContext(),  "zr_tv_register_phone_agree_protocol2")) {//协议1

            EventBus.getDefault().post(new SwitchFragmentMessage("user"));

        } else if (view.getId() == ResourcesUtil.getViewId(getContext(),  "zr_tv_register_phone_agree_protocol4")) {//协议2

            EventBus.getDefault().post(new SwitchFragmentMessage("privacy"));
        }
    }

    public void sendCode(){
        String phone = zr_et_register_phone.getText().toString().trim();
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

        // Sends the phone with "" and "general" through HttpClientUtils, and the result arrives in
        // the callback below.
        HttpClientUtils.getInstance().sendCode(phone, "", "general", new HttpClientUtils.HttpClientCallback() {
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
                    LogUtil.d("sendCode:"+result.toString());
                    // An empty or missing state makes the callback do nothing.
                    if (!TextUtils.isEmpty(resCode) ) {
                        if (resCode.equals("1")){
                            getCode();
                        }else{
                            String errMsg = result.optString("message");
                            // The error toast appears only when the server sends a non-empty
                            // message.
                            if (!TextUtils.isEmpty(errMsg) && errMsg != null) {
                                LogUtil.d(errMsg);
                                Toast.makeText(SDK.getInstance().getApplication(), errMsg, Toast.LENGTH_LONG).show();
                            }
                        }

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
        // Cancelling the earlier timer keeps two countdowns from writing the same label.
        if (countDownTimer != null) countDownTimer.cancel();
        // Shows remaining milliseconds divided by 1000 with truncation, so 59 300 ms shows "59秒".
        // The label stays unclickable from the first tick until onFinish.
        countDownTimer = new CountDownTimer(countdown*1000, 1000) {
            @Override
            public void onTick(long l) {
                zr_tv_register_sendcode.setClickable(false);
                zr_tv_register_sendcode.setText((l / 1000)+"秒");
            }

            @Override
            public void onFinish() {
                zr_tv_register_sendcode.setClickable(true);
                zr_tv_register_sendcode.setText("发送");
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticks once the view is destroyed.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    /**
     *
     *再发请求接口之前先请求接口是否绑定
     * */
    private void phoneIfBind() {
        String phone = zr_et_register_phone.getText().toString().trim();
        Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
        // Checks run in this order: agreement, empty number, then length. The code field is not
        // checked at this step.
        if (!zr_cb_register_phone_agree_protocol.isChecked()) {
            toast.setText("未同意服务协议");
            toast.show();
            return;
        }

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

        HttpClientUtils.getInstance().phoneIfBind(phone, new HttpClientUtils.HttpClientCallback() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                if (body == null){
                    return;
                }
                try {
                    String info = body.string();
                    JSONObject result = new JSONObject(info);
                    // optInt returns 0 when state is missing or not numeric, so such a response
                    // also reveals the password field.
                    int resCode = result.optInt("state");
                    LogUtil.d("submit:" + result.toString());
                    if (resCode == 0) {//返回0 可注册
                        // After this, the next press of the register button takes the
                        // phoneRegister(true) branch.
                        zr_ed_register_phonepwd.setVisibility(View.VISIBLE);
                        zr_et_phone_pwd_view.setVisibility(View.GONE);
                        zr_et_phone_pwd_confirm_view.setVisibility(View.GONE);

                        Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
                        toast.setText("请设置密码");
                        toast.show();
                    } else {//直接注册
                        // Any non-zero state registers at once, with no password check.
                        phoneRegister(false);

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

    /**
     * 手机直接注册
     */
    private void phoneRegister(boolean isNeedPwd) {
        String phone = zr_et_register_phone.getText().toString().trim();
        String code = zr_et_register_code.getText().toString().trim();
        // The password is read even while its field is hidden, so it is whatever text the field
        // holds, often empty.
        String pwd = zr_ed_register_phonepwd.getText().toString().trim();
        // Passed as the first argument of registerByPhone, and set to true only when a valid
        // password was typed.
        boolean withPwd = false;

        Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
        if (!zr_cb_register_phone_agree_protocol.isChecked()) {
            toast.setText("未同意服务协议");
            toast.show();
            return;
        }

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

        if (TextUtils.isEmpty(code)) {
            toast.setText("验证码不能为空");
            toast.show();
            return;
        }

        // Empty password: isForPwd becomes true and withPwd stays false. "abc12" (5 characters):
        // toast and return. "abc123": withPwd becomes true and isForPwd false. When isNeedPwd is
        // false, neither flag is touched, so isForPwd keeps its last value.
        if (isNeedPwd){
            if (TextUtils.isEmpty(pwd)){
                isForPwd = true;
            }else if (pwd.length() < 6 || pwd.length()>20){
                toast.setText("密码过短或过长，密码为6-20个字母或数字");
                toast.show();
                return;
            }else {
                isForPwd = false;
                withPwd = true;
            }
        }


        // The anonymous callback captures pwd and toast from this call and uses them when the
        // response arrives.
        HttpClientUtils.getInstance().registerByPhone(withPwd,phone,code,pwd, new HttpClientUtils.HttpClientCallback() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                if (body == null){
                    return;
                }
                try {
                    String info = body.string();
                    JSONObject result = new JSONObject(info);
                    // Success is a state equal to "1", read as a string; an empty state skips both
                    // branches.
                    String resCode = result.optString("state");
                    LogUtil.d("submit:" + resCode);
                    if (!TextUtils.isEmpty(resCode) ) {
                        if (resCode.equals("1")){
                            // A fresh SpUtil is taken from the fragment's context at response
                            // time, not the sp field.
                            SpUtil sputil = SpUtil.init(getContext());
                            JSONObject data = result.optJSONObject("data");
                            String userId = data.optString("user_id");
                            StatisticsImpl.getInstance().setRegisterAccountID(userId);
                            // With isForPwd set, the saved password is data.plaintext_password
                            // from the response, otherwise the typed pwd.
                            if (isForPwd){
                                LoginDataUtil.saveDataJsonObject(result,sputil,"NORMAL",data.optString("plaintext_password"));
                            }else {
                                LoginDataUtil.saveDataJsonObject(result,sputil,"NORMAL",pwd);
                            }
                            // Auto-login is turned on only after the login data has been saved.
                            SDK.getInstance().setAutoLogin(true);
                        }else{//错误提示
                            String errMsg = result.optString("message");
                            if (!TextUtils.isEmpty(errMsg) && errMsg != null) {
                                // Reuses the toast created at the start of phoneRegister for the
                                // server's message.
                                toast.setText(errMsg);
                                toast.show();
                            }
                        }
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
