/*
 * Collects a real name and ID number in a dialog that cannot be cancelled and submits them to the
 * real-name verification endpoint through Retrofit. On a successful reply it stores the returned
 * name and ID in the user profile before reporting onSuccess. Cancel only closes the dialog,
 * without calling back. The dialog field doubles as an open flag shared by close and the reply
 * handler.
 */
package com.sdk.leoapplication.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.model.remote.api.Apis;
import com.sdk.leoapplication.model.remote.request.RetrofitClient;
import com.sdk.leoapplication.model.userbean.UserInfo;
import com.sdk.leoapplication.util.LogUtil;
import com.sdk.leoapplication.util.ResourcesUtil;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CertificationConfirmDialog {
    /**
     * Null once closed; the reply handler reads it to decide whether to finish the flow.
     */
    private Dialog dialog;
    private View inflate;

    private Context mContext;
    /**
     * Called only with onSuccess and without a null check, so a callback must be supplied.
     */
    private SdkCallback mSdkCallback;
    public void showDialog(Context context, SdkCallback sdkCallback) {
        mSdkCallback = sdkCallback;
        mContext = context;
        inflate = LayoutInflater.from(mContext).inflate(ResourcesUtil.getLayoutId(mContext, "realname_confirm_dialog"), null);
        dialog = new Dialog(mContext, ResourcesUtil.getStyleId(context,"custom_dialog"));
        dialog.setCanceledOnTouchOutside(false);
        // With both settings off, only the cancel and submit buttons can close the dialog.
        dialog.setCancelable(false);
        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.create();
        dialog.show();

        EditText et_realName = inflate.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "tv_realname"));
        EditText idNumber = inflate.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "tv_idno"));
        TextView cancel = inflate.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "tv_cancel"));
        TextView submit =  inflate.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "tv_submit"));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling reports nothing to the callback; a request already sent still
                // completes and still updates the profile.
                close();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String realName = et_realName.getText().toString().trim();
                String idno = idNumber.getText().toString().trim();

                // Only emptiness is checked here; the format of the name and ID is left to the
                // server.
                if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idno)) {
                    Toast toast = Toast.makeText(SDK.getInstance().getActivity(), null, Toast.LENGTH_SHORT);
                    toast.setText("姓名以及证件号码不能为空，请重新输入");
                    toast.show();
                    return;
                }

                UserInfo userInfo = SDK.getInstance().getUserInfo();
                SdkManager sdkManager = SdkManager.getInstance();
                // The call carries the stored sdk token, the trimmed name and ID, and the SDK's
                // public parameters. A new call is built on each tap, so repeated taps send
                // repeated requests.
                Call<ResponseBody> realNameState = RetrofitClient.getInstance("https://api.example/").create(Apis.class).authenticationByGov(
                        userInfo.getSdkToken(),
                        realName,
                        idno,
                        sdkManager.getPublicParams());
                // Retrofit on Android delivers these callbacks on the main thread, so the toasts
                // and dialog calls below can run here directly.
                realNameState.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        ResponseBody responseBody = response.body();
                        // A missing body, as with a non-success HTTP status, ends the handling
                        // with no message.
                        if (responseBody == null) {
                            return;
                        }

                        String stringResponse = null;
                        try {
                            stringResponse = responseBody.string();
                            JSONObject responseJson = new JSONObject(stringResponse);
                            String state = responseJson.optString("state");
                            LogUtil.d("autoRegister:"+responseJson.toString());
                            if (!TextUtils.isEmpty(state)) {
                                if (state.equals("1")) {
                                    // A success reply without a "data" object throws JSONException
                                    // and is only logged, so nothing is stored.
                                    JSONObject data = responseJson.getJSONObject("data");
                                    String strTrueName = data.optString("truename");
                                    String idno = data.optString("idno");
                                    String strMsg = data.optString("msg");
                                    // The server's "msg" text is shown as is; if it is absent,
                                    // optString gives an empty toast text.
                                    Toast toast = Toast.makeText(SDK.getInstance().getActivity(), null, Toast.LENGTH_SHORT);
                                    toast.setText(strMsg);
                                    toast.show();

                                    // The profile is updated and saved even when the dialog is
                                    // already closed, because this happens before the open check.
                                    userInfo.setIdNo(idno);
                                    userInfo.setTrueName(strTrueName);
                                    SDK.getInstance().setUserInfo(userInfo);

                                    // Only the first success while the dialog is open reaches the caller;
                                    // a cancelled or already answered dialog is closed (null).
                                    if (dialog == null) return;
                                    close();
                                    //监听
                                    mSdkCallback.onSuccess();
                                } else {
                                    String msg = responseJson.optString("message");
                                    // Non-success replies keep the dialog open so the user can
                                    // correct the input; an empty message gives no feedback.
                                    if (!TextUtils.isEmpty(msg) && msg != null) {
                                        Toast toast = Toast.makeText(SDK.getInstance().getActivity(), null, Toast.LENGTH_SHORT);
                                        toast.setText(msg);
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

                        // Transport failures are only logged and the dialog stays open.
                        LogUtil.d("onFailure"+t.toString());
                    }
                });
            }
        });
    }


    /**
     * After the first call the field is null, so calling it again does nothing.
     */
    public void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
