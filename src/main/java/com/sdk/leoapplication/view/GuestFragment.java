/*
 * Runs guest sign-up. When the view is created it asks the server for a random account and shows
 * the returned username and password. The register button submits that pair through
 * accountRegister, with the password MD5-hashed and lower-cased. On success it reports the user id
 * to StatisticsImpl, stores the credentials and shows a SavePwdImgDialog; login data is saved only
 * when that dialog calls onSuccess(). The host activity must implement FragmentCallBack, because
 * the fragment casts getActivity() and registers itself with it.
 */
package com.sdk.leoapplication.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.bean.event.SwitchFragmentMessage;
import com.sdk.leoapplication.callback.FragmentCallBack;
import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.model.remote.api.Apis;
import com.sdk.leoapplication.model.remote.request.RetrofitClient;
import com.sdk.leoapplication.proxy.statistics.StatisticsImpl;
import com.sdk.leoapplication.util.JJUtils;
import com.sdk.leoapplication.util.LogUtil;
import com.sdk.leoapplication.util.LoginDataUtil;
import com.sdk.leoapplication.util.MD5Util;
import com.sdk.leoapplication.util.ResourcesUtil;
import com.sdk.leoapplication.util.SpUtil;
import com.sdk.leoapplication.view.dialog.SavePwdImgDialog;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GuestFragment extends Fragment implements View.OnClickListener {
    /**
     * Taken from the host activity in onCreateView; onBackPressed only checks whether it is set.
     */
    private FragmentCallBack fragmentCallBack;
    private TextView tvUserName;
    private TextView tvPassword;
    private TextView returnBtn;
    private Button regBtn;
    private SpUtil sp;
    private String tempUserName;
    private String tempPsw;
    /**
     * Identifier returned by getFragmentName.
     */
    private final String TAG = "com.sdk.leoapplication.view.GuestFragment";

    public static GuestFragment newInstance() {
        return new GuestFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayoutId(getContext(), "fragment_guest"),container,false);
        sp = SpUtil.init(getContext());
        tvUserName = view.findViewById(ResourcesUtil.getViewId(getContext(), "username"));
        tvPassword = view.findViewById(ResourcesUtil.getViewId(getContext(), "password"));
        returnBtn = view.findViewById(ResourcesUtil.getViewId(getContext(), "guest_return_login"));
        regBtn = view.findViewById(ResourcesUtil.getViewId(getContext(), "guest_reg_btn"));

        returnBtn.setOnClickListener(this);
        regBtn.setOnClickListener(this);

        // The request is asynchronous, so the username and password fields stay as the layout left
        // them until the response arrives.
        autoRegister();
        // This cast throws ClassCastException if the host activity does not implement
        // FragmentCallBack.
        fragmentCallBack = (FragmentCallBack) getActivity();
        fragmentCallBack.setSelectedFragment(this, null);
        return view;
    }

    /**
     * Returns true once onCreateView has attached the host callback, and false before that.
     */
    public boolean onBackPressed() {
        return (fragmentCallBack != null);
    }

    //注册
    private void autoRegister() {
        SdkManager instance = SdkManager.getInstance();
        // The only request argument is the common parameter set supplied by SdkManager.
        RetrofitClient.getInstance("https://sdk-api.example/").create(Apis.class).randomRegister(instance.getPublicParams()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);

                ResponseBody body = response.body();
                if (body == null) return;
                try {
                    String s = body.string();
                    JSONObject jsonObject = new JSONObject(s);
                    String state = jsonObject.optString("state");
                    // the response carries the generated password, so only the state is logged
                    LogUtil.d("autoRegister:" + state);
                    if (TextUtils.isEmpty(state)) {
                        return;
                    } else if (state.equals("1")) {
                        // getJSONObject throws when "data" is missing; the catch below prints that
                        // error. optString gives "" for missing username or password fields.
                        JSONObject data = jsonObject.getJSONObject("data");
                        String username = data.optString("username");
                        String password = data.optString("password");
                        // The generated pair is shown in the text views, and submitLogin later
                        // reads it back from there.
                        tvUserName.setText(username);
                        tvPassword.setText(password);
                        tempUserName = username;
                        tempPsw = password;
                        toast.setText("请牢记账号密码");
                        toast.show();
                    } else {
                        // getString throws when "message" is absent, and that error is caught and
                        // printed below.
                        String message = jsonObject.getString("message");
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
                LogUtil.d("onFailure" + t.toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourcesUtil.getViewId(getContext(), "guest_return_login")) {
            EventBus.getDefault().post(new SwitchFragmentMessage("login"));
        } else if (v.getId() == ResourcesUtil.getViewId(getContext(), "guest_reg_btn")) {
            // Rapid repeat taps are dropped, so one registration request is sent per deliberate
            // click.
            if (JJUtils.isFastDoubleClick())return;
            submitLogin();
        }
    }

    /**
     * Reads the credentials from the text views, trims them, and sends the password as a
     * lower-case MD5 hex digest.
     */
    private void submitLogin() {
        SdkManager instance = SdkManager.getInstance();
        RetrofitClient.getInstance("https://sdk-api.example/").create(Apis.class).accountRegister(tvUserName.getText().toString().trim(), MD5Util.encode(tvPassword.getText().toString().trim()).toLowerCase(), instance.getPublicParams()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                if (body == null) return;
                try {
                    String s = body.string();
                    JSONObject jsonObject = new JSONObject(s);
                    String state = jsonObject.optString("state");
                    LogUtil.d("submitLogin:" + jsonObject.toString());
                    if (TextUtils.isEmpty(state)) {
                        return;
                    } else if (state.equals("1")) {
                        // optJSONObject returns null when "data" is missing.
                        JSONObject data = jsonObject.optJSONObject("data");
                        String userId = data.optString("user_id");
                        // Reports the new account id to the statistics layer.
                        StatisticsImpl.getInstance().setRegisterAccountID(userId);
                        // The plain-text password shown on screen is stored, not the digest that
                        // was sent.
                        sp.putString("username",tvUserName.getText().toString().trim());
                        sp.putString("password", tvPassword.getText().toString().trim());
                        // The dialog gets the activity held by SDK, not this fragment's context.
                        // Only its no-argument onSuccess does anything.
                        SavePwdImgDialog savePwdImgDialog = new SavePwdImgDialog(SDK.getInstance().getActivity(), tvUserName.getText().toString().trim(), tvPassword.getText().toString().trim(), new SdkCallback() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {

                            }

                            @Override
                            public void onSuccess() {
                                // jsonObject here is the captured registration response from the
                                // enclosing callback, not a dialog result. It is saved with login
                                // type "NORMAL" and the plain password.
                                LoginDataUtil.saveDataJsonObject(jsonObject, sp, "NORMAL", tvPassword.getText().toString().trim());
                            }

                            @Override
                            public void onFail() {
                            }

                            @Override
                            public void onFail(JSONObject jsonObject) {

                            }
                        });
                        savePwdImgDialog.show();
                    } else {
                        // On a non-success state the server message is only logged, so the user
                        // sees no feedback.
                        String message = jsonObject.getString("message");
                        if (TextUtils.isEmpty(message) || message == null) return;
                        LogUtil.d("loginFragment:" + message);
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures are only logged.
                LogUtil.d("onFailure" + t.toString());
            }
        });
    }

    /**
     * Returns the fixed TAG string.
     */
    public String getFragmentName() {
        return TAG;
    }
}
