/*
 * Shows a privacy-consent dialog that cannot be cancelled, over a live Activity, and reports
 * acceptance through an SdkCallback. showDialog skips dead activities and a dialog already on
 * screen, then builds the window. initDialog wires the two buttons, and setContent assembles the
 * consent sentence with two tappable document titles. Declining kills the app's process. Accepting
 * dismisses the dialog and calls onSuccess, so the caller hears only of consent.
 */
package com.sdk.leoapplication.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gz.lib.ActivityUtils;
import com.gz.lib.LogUtils;
import com.gz.lib.ScreenUtils;
import com.gz.lib.StringUtils;
import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.util.ResourcesUtil;

public class AgreementInstructionDialog {

    /**
     * Kept across calls so isShow can tell whether an earlier dialog is still on screen.
     */
    private Dialog mDialog;
    private View mDialogView;
    /**
     * Replaced on each showDialog call that gets past the guards and read when the agree button is
     * tapped; it may be null.
     */
    private SdkCallback mSdkCallBack;


    public void showDialog(final Activity activity, SdkCallback sdkCallBack) {

        // When ActivityUtils reports the activity not alive, nothing is shown and only a warning
        // is logged, which also covers a null activity.
        if (!ActivityUtils.isActivityAlive(activity)) {
            LogUtils.w("activity is not alive", "activity info:" + (activity != null ? activity.getClass().getName() : "activity 为空"));
            return;
        }

        // Stops a second dialog from stacking and keeps the first dialog's callback, since the
        // callback field is set only below this check.
        if (isShow()) {
            return;
        }

        mSdkCallBack = sdkCallBack;
        int layoutId = ResourcesUtil.getLayoutId(activity, "dialog_privacy_agreement_instructions");
        mDialogView = LayoutInflater.from(activity).inflate(layoutId, null);
        mDialog = new Dialog(activity);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(mDialogView);
        // Together with the outside-touch setting, the back key cannot close it either, so the two
        // buttons are the only ways out.
        mDialog.setCancelable(false);

        Window window = mDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER; //设置 Dialog 对齐方式

        attributes.width = ScreenUtils.getScreenWidth() * 4 / 5; //设置 Dialog 宽高
        // This assignment replaces the four-fifths width set just above, so the window spans the
        // full width and its height wraps the content.
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);

        // Views are filled and wired before show, so the text and listeners are in place when the
        // dialog first draws.
        initDialog(activity, mDialogView);
        mDialog.show();
    }

    private void initDialog(final Activity activity, View view) {

        TextView instructionTitle = view.findViewById(ResourcesUtil.getViewId(activity, "instruction_title"));
        instructionTitle.setText("用户隐私协议说明");

        TextView instructionContent = view.findViewById(ResourcesUtil.getViewId(activity, "instruction_content"));
        // Without LinkMovementMethod, link-style spans in this text would not respond to taps.
        instructionContent.setMovementMethod(LinkMovementMethod.getInstance()); //设置可跳转
        instructionContent.setHighlightColor(Color.TRANSPARENT); //设置背景色透明
        setContent(activity, instructionContent);

        //退出-关闭游戏
        view.findViewById(ResourcesUtil.getViewId(activity, "instruction_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Declining ends the whole app: the process is killed right after dismissing, and
                // System.exit runs only if the kill has not already stopped execution.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });

        //同意用户协议
        view.findViewById(ResourcesUtil.getViewId(activity, "instruction_sure")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // A null callback is tolerated and the dialog still closes.
                if (mSdkCallBack != null) {
                    mSdkCallBack.onSuccess();
                }
            }
        });
    }

    private void setContent(final Activity activity, TextView instructionContent) {
        // The sentence is built by appending in order: welcome text with the app name, the
        // privacy-policy title, a joining word, the user-agreement title, then the closing text,
        // so moving these calls reorders what the user reads.
        String agree = String.format("欢迎您来到%s！为了更好保障您的个人权益，在使用本游戏前，请务必审慎阅读", activity.getString(ResourcesUtil.getStringId(activity, "app_name")));
        instructionContent.append(agree);
        // Each title goes to StringUtils with the same blue and a listener that builds and shows a
        // new AuthDialog on every tap, with a title and the key "privacy" or "user".
        StringUtils.changeText(instructionContent, "《隐私政策》", Color.parseColor("#3974f6"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthDialog authDialog = new AuthDialog(activity, "隐私政策", "privacy");
                authDialog.show();
            }
        });

        instructionContent.append("及");
        StringUtils.changeText(instructionContent, "《用户协议》", Color.parseColor("#3974f6"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthDialog authDialog = new AuthDialog(activity, "用户协议", "user");
                authDialog.show();
            }
        });

        instructionContent.append("内所有条款。请点击“同意”开始使用我们的服务。如您拒绝，将无法进入游戏");
    }

    private boolean isShow() {
        // True only when a dialog exists and is currently showing; a dismissed dialog object
        // counts as not shown.
        if (mDialog != null && mDialog.isShowing()) {
            LogUtils.w("AgreementInstructionDialog -> dialog is showing");
            return true;
        }

        return false;
    }

}
