/*
 * Runs the password-reset screen, which takes a phone number, an SMS verification code and a new
 * password. The send button checks the phone number and asks the server for an "editpwd" code
 * through HttpClientUtils. A state of "1" in the reply starts a countdown that locks that button.
 * Confirm checks all three fields and calls modifyPsw; on success it stores the credentials,
 * updates the local DbHelper record and posts SwitchFragmentMessage("login") so the host returns
 * to login. The countdown timer is the only state kept between calls, and it is cancelled when the
 * view is destroyed.
 */
package com.sdk.leoapplication.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.bean.event.SwitchFragmentMessage;
import com.sdk.leoapplication.model.remote.util.HttpClientUtils;
import com.sdk.leoapplication.util.JJUtils;
import com.sdk.leoapplication.util.LogUtil;
import com.sdk.leoapplication.util.ResourcesUtil;
import com.sdk.leoapplication.util.SpUtil;
import com.sdk.leoapplication.util.sql.DbHelper;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ForgetPwdFragment extends Fragment implements View.OnClickListener {
    private EditText zr_et_forget_phone;
    private EditText zr_et_forget_code;
    private TextView zr_tv_forget_sendcode;
    private EditText zr_ed_forget_phone_pwd;
    private TextView zr_tv_forget_phone_confirm;
    private ImageButton zr_ib_login_back_newgame_back;
    private TextView zr_tv_login_title_name;
    private RelativeLayout user_service_root;
    private View login_back;
    /**
     * Length of the resend lockout in seconds; getCode multiplies it by 1000, so 60 becomes a
     * 60000 ms timer.
     */
    private Integer countdown = 60;
    /**
     * Kept so a new countdown can cancel the running one, and so onDestroyView can stop ticks that
     * would otherwise write to a detached view.
     */
    private CountDownTimer countDownTimer;
    /**
     * Assigned in onCreateView and read later in the reset callback to save the new username and
     * password.
     */
    private SpUtil sp;

    public static ForgetPwdFragment newInstance() {
        return new ForgetPwdFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout and every view id are looked up by name at runtime through ResourcesUtil, not
        // through generated R constants.
        View view = inflater.inflate(ResourcesUtil.getLayoutId(getContext(), "zr_layout_login_forget_pwd"),container,false);
        //header
        login_back =view.findViewById(ResourcesUtil.getViewId(getContext(),"login_back"));
        // Header views are searched inside login_back, not the whole layout.
        zr_ib_login_back_newgame_back =login_back.findViewById(ResourcesUtil.getViewId(getContext(),"zr_ib_login_back_newgame_back"));
        zr_tv_login_title_name=login_back.findViewById(ResourcesUtil.getViewId(getContext(),"zr_tv_login_title_name"));
        user_service_root=login_back.findViewById(ResourcesUtil.getViewId(getContext(),"user_service_root"));
        zr_tv_login_title_name.setText("忘记密码");
        zr_et_forget_phone = view.findViewById(ResourcesUtil.getViewId(getContext(),"zr_et_forget_phone"));
        zr_et_forget_code = view.findViewById(ResourcesUtil.getViewId(getContext(),"zr_et_forget_code"));
        zr_tv_forget_sendcode = view.findViewById(ResourcesUtil.getViewId(getContext(),"zr_tv_forget_sendcode"));
        zr_ed_forget_phone_pwd = view.findViewById(ResourcesUtil.getViewId(getContext(),"zr_ed_forget_phone_pwd"));
        zr_tv_forget_phone_confirm = view.findViewById(ResourcesUtil.getViewId(getContext(),"zr_tv_forget_phone_confirm"));
        sp = SpUtil.init(getContext());

        // The back button is made visible here, so this screen always offers a way back to login.
        zr_ib_login_back_newgame_back.setVisibility(View.VISIBLE);

        zr_ib_login_back_newgame_back.setOnClickListener(this);
        user_service_root.setOnClickListener(this);
        zr_tv_forget_sendcode.setOnClickListener(this);
        zr_ed_forget_phone_pwd.setOnClickListener(this);
        zr_tv_forget_phone_confirm.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Each branch resolves the id name again on every click. A click on a view that matches no
        // branch does nothing.
        if (v.getId() == ResourcesUtil.getViewId(getContext(),"user_service_root")){
           // A config value of "2" takes the group branch, and any other value opens a single
           // contact. In the group branch nothing happens when qq_group_key is null.
           if (SdkManager.readSdkConfig("qq_and_group_switch").equals("2")){
                //群聊
                if (SdkManager.readSdkConfig("qq_group_key") != null){
                    JJUtils.joinQQGroup(getContext(),SdkManager.readSdkConfig("qq_group_key"));
                }
            }else {
                //单聊
                JJUtils.getQQApi(getContext(),SdkManager.readSdkConfig("service_qq"));
            }
        }else if (v.getId() == ResourcesUtil.getViewId(getContext(),"zr_ib_login_back_newgame_back")){
            // Posting this message asks whoever handles SwitchFragmentMessage to show the login
            // screen.
            EventBus.getDefault().post(new SwitchFragmentMessage("login"));
        }else if (v.getId() == ResourcesUtil.getViewId(getContext(),"zr_tv_forget_sendcode")){
            sendCode();
        }else if (v.getId() == ResourcesUtil.getViewId(getContext(),"zr_tv_forget_phone_confirm")){
            // Only the confirm button is guarded against rapid repeat clicks, so a quick double
            // tap sends one reset request.
            if (JJUtils.isFastDoubleClick()){
                return;
            }
            //提交
            submitResetPwd();
        }
    }
    /**
     * Checks the phone number locally before any request. An empty value or a length other than 11
     * shows a toast and returns, so "1380013800" (10 characters) never reaches the server. The
     * toast is built on the application context, and the response callback reuses it.
     */
    public void sendCode(){
        final String phone = zr_et_forget_phone.getText().toString().trim();
        Toast toast = Toast.makeText(SDK.getInstance().getApplication(),null,Toast.LENGTH_SHORT);
        if (TextUtils.isEmpty(phone)){
            toast.setText("手机号码不能为空");
            toast.show();
            return;
        }else if (phone.length()!= 11) {
            toast.setText("请输入正确手机号码");
            toast.show();
            return;
        }
        // Sends the phone number with an empty second argument and the purpose "editpwd".
        HttpClientUtils.getInstance().sendCode(phone,"","editpwd", new HttpClientUtils.HttpClientCallback() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                // Retrofit returns a null body for unsuccessful HTTP responses, so those end here
                // with no message to the user.
                if (body == null) return;
                try {
                    String s = body.string();
                    JSONObject jsonObject = new JSONObject(s);
                    String state = jsonObject.optString("state");
                    LogUtil.d("sendCode:" + jsonObject.toString());
                    // Only state "1" counts as sent. Any other state shows the server's message
                    // when there is one and skips the countdown.
                    if (state.equals("1")){
                        getCode();
                    } else {
                        String message = jsonObject.optString("message");
                        if (TextUtils.isEmpty(message) || message == null) return;
                        LogUtil.d(message);
                        toast.setText(message);
                        toast.show();
                    }
                } catch (IOException | JSONException e) {
                    // Read or parse errors are only printed, and the send button stays usable.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures are only logged, with no toast.
                LogUtil.d("onResponse,onFailure" + t.toString());
            }
        });

    }

    /**
     * Confirms the send with a toast, then locks the send button for countdown seconds. Any
     * running timer is cancelled first, so two timers never write the button text at once.
     */
    public void getCode(){
        Toast toast = Toast.makeText(SDK.getInstance().getApplication(),null,Toast.LENGTH_SHORT);
        toast.setText("发送成功");
        toast.show();
        if (countDownTimer != null) countDownTimer.cancel();
        // With 60000 ms total and a 1000 ms step, onTick shows whole seconds left: 59999 ms shows
        // as "59秒". onFinish makes the button clickable again and restores its text.
        countDownTimer = new CountDownTimer(countdown * 1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                zr_tv_forget_sendcode.setClickable(false);
                zr_tv_forget_sendcode.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                zr_tv_forget_sendcode.setClickable(true);
                zr_tv_forget_sendcode.setText("发送");
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer so its callbacks never touch views that no longer exist.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    /**
     * Checks the fields in a fixed order: phone empty, phone length not 11, code empty, password
     * empty, then password length outside 6–20. The first failed check shows its toast and stops.
     * For example, "abc12" (5 characters) gets the length message. The code is only checked for
     * being empty.
     */
    public void submitResetPwd(){

        final String username = zr_et_forget_phone.getText().toString().trim();
        String code = zr_et_forget_code.getText().toString().trim();
        final String password = zr_ed_forget_phone_pwd.getText().toString().trim();

        final Toast toast = Toast.makeText(SDK.getInstance().getApplication(),null,Toast.LENGTH_SHORT);
        if (TextUtils.isEmpty(username)){
            toast.setText("手机号码不能为空");
            toast.show();
            return;
        }else if (username.length()!= 11) {
            toast.setText("请输入正确的手机号码");
            toast.show();
            return;
        }else if (TextUtils.isEmpty(code)){
            toast.setText("验证码不能为空");
            toast.show();
            return;
        }else if (TextUtils.isEmpty(password)){
            toast.setText("密码不能为空");
            toast.show();
            return;
        }else if (password.length() < 6 || password.length() >20) {
            toast.setText("密码过短，用户名为6-20个字母或数字");
            toast.show();
            return;
        }
        // The phone number is sent as the username, together with the code and the new password.
        HttpClientUtils.getInstance().modifyPsw(username,code,password, new HttpClientUtils.HttpClientCallback() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                if (body == null) return;
                try {
                    String s = body.string();
                    JSONObject jsonObject = new JSONObject(s);
                    String state = jsonObject.optString("state");
                    LogUtil.d("submit:" + jsonObject.toString());
                    // A reply with no state ends silently, with no toast.
                    if (TextUtils.isEmpty(state)) {
                        return;
                    } else if (state.equals("1")) {
                        // The user_id from the reply's data object is used to update the matching
                        // local database row.
                        String userId = jsonObject.optJSONObject("data").optString("user_id");
                        // The new credentials are stored under the keys "username" and "password"
                        // before the screen switches.
                        sp.putString("username",username);
                        sp.putString("password",password);
                        toast.setText("修改成功,请登入");
                        toast.show();
                        DbHelper.getInstance().resetPassword(userId,password);
                        // Posted last, after the stored credentials and the database have been
                        // updated.
                        EventBus.getDefault().post(new SwitchFragmentMessage("login"));
                    } else {
                        String message = jsonObject.optString("message");
                        if (TextUtils.isEmpty(message) || message == null) return;
                        toast.setText(message);
                        toast.show();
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
