/*
 * Builds a dialog that loads an order's QR page in a WebView and waits on two buttons. Each button
 * dismisses the dialog and then calls exactly one SdkCallback method.
 */
package com.sdk.leoapplication.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.model.remote.net.Http;
import com.sdk.leoapplication.util.ResourcesUtil;

/**
 * 扫码支付：显示订单的二维码页面；“我已支付” -> onSuccess()，“关闭” -> onFail()。payType 0 微信，其他 支付宝。
 */
public class ShowQRCodeDialog {
    /**
     * Held in a field so the anonymous click listeners can dismiss it.
     */
    private Dialog dialog;

    public void showDialog(Context context, int payType, String url, final SdkCallback sdkCallback) {
        View inflate = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(context, "dialog_show_qrcode"), null);
        dialog = new Dialog(context, ResourcesUtil.getStyleId(context, "custom_dialog"));
        // Neither an outside touch nor back closes the dialog, so the player leaves only through
        // the paid or close button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(inflate);

        TextView title = inflate.findViewById(ResourcesUtil.getViewId(context, "tv_qrcode_title"));
        title.setText(payType == 0 ? "请使用微信扫码支付" : "请使用支付宝扫码支付");
        WebView webView = inflate.findViewById(ResourcesUtil.getViewId(context, "wv_qrcode"));
        // Http.rebase is applied to the given URL before loading.
        webView.loadUrl(Http.rebase(url));

        inflate.findViewById(ResourcesUtil.getViewId(context, "tv_qrcode_paid")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onSuccess here only means the player tapped the paid button; this class makes no
                // order query.
                dialog.dismiss();
                sdkCallback.onSuccess();
            }
        });
        inflate.findViewById(ResourcesUtil.getViewId(context, "tv_qrcode_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sdkCallback.onFail();
            }
        });
        dialog.show();
    }
}
