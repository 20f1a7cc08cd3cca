/*
 * Shows an account registration screen that asks the server for a generated username and password
 * as soon as its view is built, and fills them into the form. Submitting checks the agreement box
 * and the lengths of the trimmed fields, then sends them through HttpClientUtils. On state "1" it
 * records the user id for statistics, stores the credentials in SpUtil, enables auto-login and
 * passes the response to LoginDataUtil. Other taps post SwitchFragmentMessage events for the
 * login, user agreement or privacy screens, or open a QQ contact chosen by SDK config. Both
 * network callbacks write to views that onCreateView creates.
 */
package com.sdk.leoapplication.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.bean.event.SwitchFragmentMessage;
import com.sdk.leoapplication.model.remote.api.Apis;
import com.sdk.leoapplication.model.remote.request.RetrofitClient;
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
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterXinFragment extends Fragment implements View.OnClickListener {

    private SpUtil sp;
    private EditText zr_et_register_account, zr_et_register_password;
    private TextView zr_tv_register_account_register, zr_tv_register_account_agree_protocol4, zr_tv_register_account_agree_protocol2;
    private CheckBox zr_cb_register_account_agree_protocol;
    /**
     * Hold the username and password last returned by autoRegister; they are set only in its
     * success branch.
     */
    private String tempUserName;
    private String tempPsw;
    /**
     * 验证码初始值60s
     */
    private Integer countdown = 60;
    private ImageButton zr_ib_login_back_newgame_back;
    private TextView zr_tv_login_title_name;
    private RelativeLayout user_service_root;
    private View login_back;
    private CountDownTimer countDownTimer;

    /**
     * fragment实例化
     */
    public static RegisterXinFragment newInstance() {
        return new RegisterXinFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are found by resource name through ResourcesUtil. The back button, title and QQ
        // entry sit inside the login_back header, so they are searched from that header rather
        // than from the root.
        View view = inflater.inflate(ResourcesUtil.getLayoutId(getContext(), "zr_layout_login_register_account"), container, false);
        login_back = view.findViewById(ResourcesUtil.getViewId(getContext(), "login_back"));
        zr_ib_login_back_newgame_back = login_back.findViewById(ResourcesUtil.getViewId(getContext(), "zr_ib_login_back_newgame_back"));
        zr_tv_login_title_name = login_back.findViewById(ResourcesUtil.getViewId(getContext(), "zr_tv_login_title_name"));
        user_service_root = login_back.findViewById(ResourcesUtil.getViewId(getContext(), "user_service_root"));

        zr_tv_login_title_name.setText("一键注册");


        zr_et_register_account = view.findViewById(ResourcesUtil.getViewId(getContext(), "zr_et_register_account"));
        zr_et_register_password = view.findViewById(ResourcesUtil.getViewId(getContext(), "zr_et_register_password"));
        zr_cb_register_account_agree_protocol = view.findViewById(ResourcesUtil.getViewId(getContext(), "zr_cb_register_account_agree_protocol"));
        zr_tv_register_account_agree_protocol2 = view.findViewById(ResourcesUtil.getViewId(getContext(), "zr_tv_register_account_agree_protocol2"));
        zr_tv_register_account_agree_protocol4 = view.findViewById(ResourcesUtil.getViewId(getContext(), "zr_tv_register_account_agree_protocol4"));
        zr_tv_register_account_register = view.findViewById(ResourcesUtil.getViewId(getContext(), "zr_tv_register_account_register"));
        sp = SpUtil.init(getContext());

        zr_ib_login_back_newgame_back.setVisibility(View.VISIBLE);
        // Starts the generated-account request before the listeners are set. The request is
        // asynchronous, so its callback fills the fields only after this method has returned the
        // view.
        autoRegister();

        zr_ib_login_back_newgame_back.setOnClickListener(this);

        user_service_root.setOnClickListener(this);
        zr_tv_register_account_agree_protocol2.setOnClickListener(this);
        zr_tv_register_account_agree_protocol4.setOnClickListener(this);
        zr_tv_register_account_register.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The ids are resolved at runtime, so the branches are plain comparisons. The QQ entry,
        // back button, submit text, agreement link and privacy link each have one branch.
        if (v.getId() == ResourcesUtil.getViewId(getContext(), "user_service_root")) {
            //点击QQ
            String qq_and_group_switch = SdkManager.readSdkConfig("qq_and_group_switch");
            // A switch value of "2" joins the QQ group with qq_group_key when that key is set; any
            // other value opens a chat with service_qq.
            if (qq_and_group_switch.equals("2")) {

                if (SdkManager.readSdkConfig("qq_group_key") != null) {
                    JJUtils.joinQQGroup(getContext(), SdkManager.readSdkConfig("qq_group_key"));
                }
            } else {
                JJUtils.getQQApi(getContext(), SdkManager.readSdkConfig("service_qq"));
            }
        } else if (v.getId() == ResourcesUtil.getViewId(getContext(), "zr_ib_login_back_newgame_back")) {
            // Back returns to the login screen through the EventBus message "login".
            EventBus.getDefault().post(new SwitchFragmentMessage("login"));
        } else if (v.getId() == ResourcesUtil.getViewId(getContext(), "zr_tv_register_account_register")) { //提交注册
            // A tap that JJUtils.isFastDoubleClick flags as a quick repeat is dropped, so one
            // click does not send two registration requests.
            if (JJUtils.isFastDoubleClick()) {
                return;
            }
            accountRegister();
        } else if (v.getId() == ResourcesUtil.getViewId(getContext(), "zr_tv_register_account_agree_protocol2")) {
            //服务协议
            EventBus.getDefault().post(new SwitchFragmentMessage("user"));
        } else if (v.getId() == ResourcesUtil.getViewId(getContext(), "zr_tv_register_account_agree_protocol4")) {
            //隐私政策
            EventBus.getDefault().post(new SwitchFragmentMessage("privacy"));
        }
    }

    /**
     * randomRegister
     */
    private void autoRegister() {
        SdkManager instance = SdkManager.getInstance();
        // Sends the SDK's public parameters to the randomRegister endpoint. Enqueue runs the call
        // off the main thread, and Retrofit on Android delivers the callbacks on the main thread,
        // which lets them touch the views.
        RetrofitClient.getInstance("https://sdk-api.example/").create(Apis.class).randomRegister(instance.getPublicParams())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // One toast is built up front with the application context and given its
                        // text later, so only the branches that have a message show it.
                        Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
                        ResponseBody body = response.body();
                        // Retrofit gives a null body for non-2xx responses, so such replies end
                        // here with no toast.
                        if (body == null) {
                            return;
                        }
                        try {
                            // string() reads the whole body once, and the result is parsed as a
                            // JSON object carrying a state field.
                            String result = body.string();
                            JSONObject jsonObject = new JSONObject(result);
                            String state = jsonObject.optString("state");
                            LogUtil.d("autoRegister:" + state);
                            // An empty or missing state leaves the form untouched; "1" means
                            // success, and any other value shows the server's message.
                            if (!TextUtils.isEmpty(state)) {
                                if (state.equals("1")) {
                                    // getJSONObject throws JSONException when data is missing; the
                                    // catch below prints it and otherwise ignores it.
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    String username = data.optString("username");
                                    String password = data.optString("password");
                                    zr_et_register_account.setText(username);
                                    zr_et_register_password.setText(password);
                                    // The password field switches to visible text so the player
                                    // can read and note the generated password.
                                    zr_et_register_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//显示密码

                                    tempUserName = username;
                                    tempPsw = password;
                                    toast.setText("请牢记账号密码");
                                    toast.show();
                                } else {
                                    // getString throws JSONException if message is absent, which
                                    // ends in the same catch.
                                    String message = jsonObject.getString("message");
                                    if (!TextUtils.isEmpty(message) && message != null) {
                                        toast.setText(message);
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
                        // Network failures are only logged; the fields stay empty and no toast is
                        // shown.
                        LogUtil.d("onFailure" + t.toString());
                    }
                });
    }

    /**
     * Accountregister
     */
    private void accountRegister() {
        // Both values are trimmed before checking, so "  abc123 " counts as the 6-character
        // "abc123".
        String account = zr_et_register_account.getText().toString().trim();
        String password = zr_et_register_password.getText().toString().trim();

        // The checks run in this order, and the first failure shows its own toast and returns:
        // agreement checkbox, empty account, account length, empty password, password length.
        Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
        if (!zr_cb_register_account_agree_protocol.isChecked()) {
            toast.setText("未同意服务协议");
            toast.show();
            return;
        }
        if (TextUtils.isEmpty(account)) {
            toast.setText("用户名不能为空");
            toast.show();
            return;
        }
        // Accepts 6 to 12 characters: "abc12" (5) is rejected and "player01" (8) passes.
        if (account.length() < 6 || account.length() > 12) {
            toast.setText("用户名过短或过长，请输入6到12位的用户名");
            toast.show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            toast.setText("密码不能为空");
            toast.show();
            return;
        }
        // Accepts 6 to 20 characters, so a 21-character password is rejected here.
        if (password.length() < 6 || password.length() > 20) {
            toast.setText("密码过短或过长，请输入6到20位的密码");
            toast.show();
            return;
        }
        // Sends the validated values through HttpClientUtils; the callback reads the same
        // state/message format as autoRegister.
        HttpClientUtils.getInstance().accountRegister(account, password, new HttpClientUtils.HttpClientCallback() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                // A null body, as for non-2xx replies, ends without any feedback to the user.
                if (body == null) {
                    return;
                }
                try {
                    String result = body.string();
                    JSONObject jsonObject = new JSONObject(result);
                    String state = jsonObject.optString("state");
                    LogUtil.d("submitRegister:" + state);
                    if (!TextUtils.isEmpty(state)) {
                        if (state.equals("1")) {
                            // On state "1", the data object supplies user_id, which is handed to
                            // StatisticsImpl as the registered account id.
                            JSONObject data = jsonObject.optJSONObject("data");
                            String user_id = data.optString("user_id");
                            StatisticsImpl.getInstance().setRegisterAccountID(user_id); //统计注册账号id

                            // The credentials are saved under the keys username and password, and
                            // then auto-login is enabled.
                            SpUtil spUtil = SpUtil.init(getContext());
                            spUtil.putString("username", account);
                            spUtil.putString("password", password);


                            toast.setText("注册成功");
                            toast.show();
                            SDK.getInstance().setAutoLogin(true);


                            // The same two keys are written again, this time read from the form
                            // fields and trimmed.
                            spUtil.putString("username", zr_et_register_account.getText().toString().trim());
                            spUtil.putString("password", zr_et_register_password.getText().toString().trim());

                            // Passes the whole response, the SpUtil instance, the login type
                            // "NORMAL" and the password to LoginDataUtil.
                            LoginDataUtil.saveDataJsonObject(jsonObject, spUtil, "NORMAL", password);
                        } else {
                            // Unlike autoRegister, this uses optString, so a missing message
                            // yields an empty string and no toast.
                            String message = jsonObject.optString("message");
                            if (!TextUtils.isEmpty(message) && message != null) {
                                toast.setText(message);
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
                // Failures are only logged; the user sees no toast.
                LogUtil.d("onFailure" + t.toString());
            }
        });
    }

}
