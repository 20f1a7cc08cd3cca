/*
 * Builds a full-screen dialog with a title, a close button and a WebView that loads an agreement
 * page.
 */
package com.sdk.leoapplication.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sdk.leoapplication.ConstantUtil;
import com.sdk.leoapplication.model.remote.net.Http;
import com.sdk.leoapplication.util.ResourcesUtil;

/**
 * 协议页：key 为 "privacy" 时显示隐私政策，否则显示用户协议（"user"）。
 */
public class AuthDialog extends Dialog {

    public AuthDialog(Activity activity, String title, String key) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(ResourcesUtil.getLayoutId(activity, "dialog_auth"), null);
        setContentView(view);
        // Called after setContentView to stretch the window to the parent's size; a dialog window
        // otherwise wraps its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView titleView = view.findViewById(ResourcesUtil.getViewId(activity, "auth_title"));
        titleView.setText(title);
        view.findViewById(ResourcesUtil.getViewId(activity, "auth_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        WebView webView = view.findViewById(ResourcesUtil.getViewId(activity, "auth_web"));
        // A plain WebViewClient keeps pages the site navigates to inside this WebView rather than
        // handing them to an external browser.
        webView.setWebViewClient(new WebViewClient());
        // Any key other than "privacy", including null, selects the user-agreement URL.
        // Http.rebase is applied to whichever URL is chosen.
        webView.loadUrl(Http.rebase("privacy".equals(key) ? ConstantUtil.PRIVACY_URL : ConstantUtil.USER_URL));
    }
}
