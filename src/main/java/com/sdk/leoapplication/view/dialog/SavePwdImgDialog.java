/*
 * Shows the new account's name and password in a dialog that only the confirm button can close,
 * and continues the caller's flow from that button.
 */
package com.sdk.leoapplication.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.util.ResourcesUtil;

/**
 * 注册后显示账号密码，提醒玩家牢记；点确定后回调 onSuccess()。
 */
public class SavePwdImgDialog extends Dialog {

    public SavePwdImgDialog(Activity activity, String user, String pwd, final SdkCallback sdkCallback) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(ResourcesUtil.getLayoutId(activity, "dialog_save_pwd"), null);
        setContentView(view);
        // Back presses cannot dismiss it, so onSuccess is the only way out.
        setCancelable(false);

        TextView userView = view.findViewById(ResourcesUtil.getViewId(activity, "save_pwd_user"));
        TextView pwdView = view.findViewById(ResourcesUtil.getViewId(activity, "save_pwd_password"));
        userView.setText("账号：" + user);
        pwdView.setText("密码：" + pwd);
        view.findViewById(ResourcesUtil.getViewId(activity, "save_pwd_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback, so the dialog is gone before the caller's next
                // step. sdkCallback must not be null, or the click throws.
                dismiss();
                sdkCallback.onSuccess();
            }
        });
    }
}
