/*
 * Shows a payment dialog that first requests an order id and a list of payment channels from the
 * server, then fills a one-row grid of channels and remembers the selected one in PAYTYPE and
 * PAYNAME. The pay button builds a pay URL from the order id and the chosen channel. For the
 * platform-coin and scan-code channels, that URL is fetched on a worker thread; for any other
 * channel it is loaded into the embedded WebView. The WebView client hands non-http links to an
 * outside app and passes http links through the Alipay PayTask interceptor. The result is found by
 * polling the order status (a Handler loop started from the page's backGame bridge call, or a
 * PayThread on a shared pool) or by a PaymentFinishMessage event. The steps share state through
 * the SDK's PayParam, whose order id every later step reads, and through the static isAlipay flag.
 */
package com.sdk.leoapplication.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.bumptech.glide.Glide;
import com.sdk.leoapplication.ConstantUtil;
import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.bean.event.PaymentFinishMessage;
import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.model.remote.api.Apis;
import com.sdk.leoapplication.model.remote.net.Http;
import com.sdk.leoapplication.model.remote.request.RetrofitClient;
import com.sdk.leoapplication.model.userbean.PayParam;
import com.sdk.leoapplication.model.userbean.UserInfo;
import com.sdk.leoapplication.proxy.statistics.StatisticsImpl;
import com.sdk.leoapplication.util.DisplayUtil;
import com.sdk.leoapplication.util.LogUtil;
import com.sdk.leoapplication.util.NetImageView;
import com.sdk.leoapplication.util.ResourcesUtil;
import com.sdk.leoapplication.util.ShowRedPacketIcon;
import com.sdk.leoapplication.util.ToastUtil;
import com.sdk.leoapplication.view.floatball.PayLoadingDialog;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 支付界面对话框，内置webview加载
 */
public class PayNewDialog extends Dialog implements View.OnClickListener {
    /**
     * Cast to Activity in shouldOverrideUrlLoading and executePay, so those paths need the dialog
     * to be built with an Activity context.
     */
    private Context mContext;
    private SdkCallback mSdkCallback;
    private WebView mWebView;
    /**
     * Static, so one map is shared by every instance of the dialog.
     */
    public static ConcurrentHashMap<String, Thread> payThreadMap = new ConcurrentHashMap<>();
    /**
     * Request code passed to startActivityForResult when an outside app is opened for a non-http
     * URL; the host activity sees it in its onActivityResult.
     */
    public static int PAYCODE = 888;//拉起支付应用的请求码

    /**
     * The other two constructors chain here, so mContext is always set before onCreate runs.
     */
    public PayNewDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    /**
     * The pay_dialog style is looked up by name at run time.
     */
    public PayNewDialog(Context context, SdkCallback callback) {
        this(context, ResourcesUtil.getStyleId(context, "pay_dialog"));
        mSdkCallback = callback;
    }

    public PayNewDialog(Context context) {
        this(context, ResourcesUtil.getStyleId(context, "pay_dialog"));
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(mContext, "dialog_pay"));
        // A transparent window background lets only the layout's own drawing show around the
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        findViewById(ResourcesUtil.getViewId(mContext, "iv_exit")).setOnClickListener(this);
        // The order request is asynchronous; its callback fills the channel grid and stores the
        // order id that the pay button and every status check read later.
        requestOrderId();
        initWebView();
        findViewById(ResourcesUtil.getViewId(mContext, "ll_pay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // PAYTYPE stays empty until the order response arrives and the adapter
                // auto-selects the first channel, so an early tap only shows the "please choose a
                // payment method" toast.
                if (TextUtils.isEmpty(PAYTYPE)) {
                    Toast toast = Toast.makeText(PayNewDialog.this.mContext, null, Toast.LENGTH_SHORT);
                    toast.setText("请选择支付方式");
                    toast.show();
                    return;
                }
                // PAYNAME, not PAYTYPE, is passed, because executePay picks the request path by
                // the channel's display name.
                executePay(PAYNAME);
            }
        });
        // Registered last; dismis and onStop undo this registration.
        EventBus.getDefault().register(this);
    }

    /**
     * Shown while the Handler loop polls; only the outcome branches in check dismiss it.
     */
    private PayLoadingDialog payLoadingDialog;
    /**
     * A non-null handler marks the polling loop as running and blocks a second start; stopChecking
     * clears it so polling can start again.
     */
    private Handler handler;
    private Runnable runnable;

    /**
     * Handler() binds to the calling thread's looper, which is why backGame posts this call to the
     * WebView's thread. The first check runs after 1 s and each run then re-posts itself 5 s
     * later, so checks happen at about 1 s, 6 s, 11 s and so on until check calls stopChecking.
     */
    private void startChecking() {
        if (handler != null) return;
        payLoadingDialog = new PayLoadingDialog();
        payLoadingDialog.showDialog(SDK.getInstance().getActivity());
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                check();
                handler.postDelayed(this, 5000);
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Unlike the no-argument version, this shows no loading dialog and leaves handler and checkNum
     * untouched; it only submits a PayThread for the given order id to the shared pool.
     */
    private void startChecking(String orderId) {
        ThreadPoolManager.getInstance().addExecuteTask(new PayThread(orderId));
    }

    public void initWebView() {
        // The view id is resolved through the application context, so the lookup does not depend
        // on mContext.
        mWebView = findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "tbs_container"));

        WebSettings webSettings = mWebView.getSettings();
        // Script must run because the pay page reports back through the androidPayJSPlug bridge
        // added below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // LOAD_NO_CACHE makes every pay page come from the network rather than a stored copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setUseWideViewPort(true);

        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccess(true);

        webSettings.setAppCacheEnabled(true);
        // Page script reaches JSBridge under this name, e.g. window.androidPayJSPlug.backGame().
        mWebView.addJavascriptInterface(new JSBridge(), "androidPayJSPlug");
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * Built as a field initializer, so it already exists when initWebView attaches it in onCreate.
     */
    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // One timer is created and restarted on each finished page load, so the dialog closes
            // through dismis about 1 s after any page in the WebView finishes loading.
            if (countDownTimer == null) {
                countDownTimer = new CountDownTimer(1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        dismis();
                    }
                };
            }
            countDownTimer.start();
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {

            /**
             * 通过url的scheme类型来判断，是否为一个支付宝的scheme类型的链接
             * 若为scheme类型，则跳转到支付宝页面；否则以页面跳转继续执行。
             */
            if (!(url.startsWith("http") || url.startsWith("https"))) {
                // Any URL not starting with "http" lands here (https also starts with "http").
                // Setting isAlipay to 1 makes a later backGame skip the Handler polling, because
                // the pool task started next does the checking.
                isAlipay = 1;
                // The pool check starts before the app is launched, using the order id stored by
                // requestOrderId.
                startChecking(SDK.getInstance().getPayParam().getOrderID());
                try {
                    // Clearing the component and selector and adding BROWSABLE has the system
                    // resolve the URL the way it resolves a link, and NEW_TASK opens the target in
                    // its own task.
                    Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((Activity) mContext).startActivityForResult(intent, PAYCODE);

                } catch (Exception e) {
                    // startActivityForResult throws when no app handles the scheme; only URLs
                    // starting with "weixin" get an install prompt, and other failures pass
                    // silently.
                    if (url.startsWith("weixin")) {
                        Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
                        toast.setText("请先安装微信");
                        toast.show();
                    }
                }
                // Returning true stops the WebView from trying to load the scheme URL itself.
                return true;
            }

            else {
                // Marks the in-page path, so a later backGame call starts the Handler polling.
                isAlipay = 0;
                PayTask task = new PayTask(SDK.getInstance().getActivity());

                // payInterceptorWithUrl reports whether the Alipay SDK takes over this URL; when
                // it does, the outcome arrives later in onPayResult.
                boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(final H5PayResultModel result) {
                        // Result code 6001 leads to the same steps as the exit button: result 13
                        // is sent and the dialog closes.
                        final String code = result.getResultCode();
                                        /*
                                         * 用于结束当前页面，停止支付流程。
                                         */
                        if (code.equals("6001")) {
                            SDK.getInstance().sendResult(13,new JSONObject());
                            dismis();
                        }
                        // A non-empty return URL is loaded back into the WebView on the UI thread,
                        // because WebView calls must run on the UI thread; an empty one loads
                        // nothing.
                        final String url = result.getReturnUrl();
                                        
                                            /*
                                             * returnUrl 避免没有重定向参数
                                             */
                        if (!TextUtils.isEmpty(url)) {
                            SDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.loadUrl(url);
                                }
                            });
                        }
                    }
                });

                // URLs the SDK does not take over are loaded into this same WebView; since the
                // method always returns true, every navigation goes through an explicit loadUrl
                // here.
                if (!isIntercepted) {
                    view.loadUrl(url);
                }

            }
            return true;

        }

    };

    private class JSBridge {

        @JavascriptInterface
        public void backGame() {
            // When the last link took the outside-app branch (isAlipay 1), nothing is started
            // here, because the pool task from shouldOverrideUrlLoading already checks that order.
            if (isAlipay == 0) {
                mWebView.post(() -> startChecking()); // 页面在 JavaBridge 线程调用，检查在主线程开始
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The exit id is resolved by name on each click; a match sends result 13 and closes the
        // dialog.
        if (v.getId() == ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "iv_exit")) {
            SDK.getInstance().sendResult(13,new JSONObject());
            dismis();
        }
    }

    /**
     * Shared by every page load; see onPageFinished.
     */
    private CountDownTimer countDownTimer;
    /**
     * Budget of pending or failed polls before the Handler loop gives up. Pending statuses and
     * network failures both decrement it, and nothing in this class resets it. Example: three
     * pending answers take it from 3 to 0, and the third one stops polling.
     */
    private int checkNum = 3;

    /**
     * BACKGROUND mode delivers the event off the main thread. Only a message whose status is true
     * closes the dialog; a false status is ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void receivePaymentFinish(PaymentFinishMessage paymentFinishMessage) {

        if (paymentFinishMessage.isStatus()) {
            dismis();
        }
    }

    /**
     * Static, so every dialog instance shares the flag: 1 after an outside-app launch, 0 after an
     * http link.
     */
    private static int isAlipay = 0;
    /**
     * PAYTYPE holds the selected channel's "pay" code and PAYNAME its "name". Both are written by
     * the adapter's first-row auto-select and by grid taps.
     */
    private String PAYTYPE;
    private String PAYNAME;

    /**
     * 进行支付 支付宝 拉起app发起支付
     */
    public void executePay(String payName) {
        // The loop sets this from the channel whose name equals payName; if none matches it stays
        // empty and the method only shows a toast.
        String pay_type = ""; // 支付类型（对应上面的拿到的支付列表中的“pay”字段）

        // There is no break, so if two channels share a name, the later one's pay code wins.
        for (int i = 0; i < payChannels.length(); i++) {
            JSONObject object = payChannels.optJSONObject(i);
            String pay_name = object.optString("name");
            if (!TextUtils.isEmpty(pay_name) && pay_name.equals(payName)) {
                pay_type = object.optString("pay");
            }
        }
        final PayParam payParam = SDK.getInstance().getPayParam();
        // PayParam gets the selected PAYTYPE, while the URL uses pay_type found by name; for a
        // grid selection both come from the same channel entry.
        payParam.setPayType(PAYTYPE);
        String orderId = payParam.getOrderID();
        final Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
        // An empty order id means requestOrderId has not yet succeeded.
        if (TextUtils.isEmpty(pay_type) || TextUtils.isEmpty(orderId)) {
            toast.setText("请选择支付方式");
            toast.show();
        } else {
            final String url = Http.url("https://sdk.example/?method=pay.pay")
                    .param("order_id", orderId)
                    .param("pay_channel", pay_type)
                    .buildUrl();

            // The platform-coin name and the two scan-code names are fetched directly and answered
            // without the WebView.
            if (payName.equals("平台币支付") || payName.equals("微信扫码支付") || payName.equals("支付宝扫码支付")) {
                // OkHttp's execute() blocks, so the request runs on its own thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OkHttpClient okHttpClient = new OkHttpClient();
                        final Request request = new Request.Builder().url(url).build();
                        try {
                            String resStr = okHttpClient.newCall(request).execute().body().string();
                            if (!TextUtils.isEmpty(resStr) && request != null) {
                                JSONObject res = new JSONObject(resStr);
                                // State "1" counts as success; data is kept as a raw string
                                // because payCode parses it again.
                                String statue = res.optString("state");
                                String msg = res.optString("message");
                                final String data = res.optString("data");
                                if (!TextUtils.isEmpty(resStr) && request != null) {
                                    LogUtil.d("statue:" + statue + ";" + "msg:" + msg + ";" + "data:" + data);
                                    if (statue.equals("1")) {
                                        // A platform-coin payment needs no polling: success is
                                        // reported on the UI thread and the dialog closes at once.
                                        if (payName.equals("平台币支付")) {
                                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    paySuccess();
                                                }
                                            });
                                            dismis();
                                        } else {
                                            // For the scan-code channels, data must be a JSON
                                            // object that holds code_url.
                                            payCode(payName, data);
                                        }
                                    } else {
                                        ((Activity) mContext).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                toast.setText("支付失败");
                                                toast.show();
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Network, read and JSON errors all end here, with the "payment error"
                            // toast and a stack trace.
                            toast.setText("支付异常");
                            toast.show();
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                // Every other channel loads the pay URL into the WebView, whose client then
                // handles redirects, app launches and the Alipay interception.
                mWebView.loadUrl(url);
            }
        }
    }

    /**
     * Parses data for code_url and opens a QR dialog on the UI thread. If data is not valid JSON,
     * the JSONException is caught and nothing is shown.
     */
    public void payCode(final String payName, final String data) {
        try {
            JSONObject object = new JSONObject(data);
            final String codeUrl = object.optString("code_url");
            SDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // optString gives "" when code_url is absent, so a missing code ends with the
                    // "payment error" toast.
                    if (codeUrl.equals("")) {
                        Toast.makeText(SDK.getInstance().getActivity(), "支付异常", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (data.equals("")) {
                        Toast.makeText(SDK.getInstance().getActivity(), "支付异常", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The first scan-code name gives type 0 and any other name gives 1, which
                    // ShowQRCodeDialog receives as its payType.
                    int payType = 0;
                    if (payName.equals("微信扫码支付")) {
                        payType = 0;
                    } else {
                        payType = 1;
                    }
                    // codeUrl is appended as is after "code_url=" to ConstantUtil.QRCODE_URL.
                    new ShowQRCodeDialog().showDialog(mContext, payType, ConstantUtil.QRCODE_URL + "code_url=" + codeUrl, new SdkCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {

                        }

                        @Override
                        public void onSuccess() {
                            // The pay dialog closes first; the pool check then reads the order id,
                            // which remains in the SDK's PayParam.
                            PayNewDialog.this.dismis();
                            startChecking(SDK.getInstance().getPayParam().getOrderID());
                        }

                        @Override
                        public void onFail(JSONObject data) {

                        }

                        @Override
                        public void onFail() {
                            // Only the no-argument onFail reacts, with a "payment cancelled"
                            // toast; the JSON variants do nothing.
                            Toast.makeText(SDK.getInstance().getActivity(), "支付取消", Toast.LENGTH_LONG).show();
                        }
                    });

                }
            });
        } catch (JSONException e) {

        }
    }

    /*
      data数据显示与订单号获取
     */
    private JSONArray payChannels;

    /**
     * getCount reads payChannels directly, so the adapter must not be attached before
     * requestOrderId has set the array; setAdapter is therefore the last step of that callback.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return payChannels.length();
        }

        @Override
        public Object getItem(int position) {
            return payChannels.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call; convertView is not reused.
            View view = LayoutInflater.from(SDK.getInstance().getActivity()).inflate(ResourcesUtil.getLayoutId(SDK.getInstance().getActivity(), "pay_charge_list_item"), null);
            JSONObject object = (JSONObject) getItem(position);
            TextView textView = view.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getActivity(), "tv_desc"));
            textView.setText(object.optString("name"));
            NetImageView iv = view.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "imageView"));
            String iconUrl = object.optString("ico_url");
            /**
             * 以下是网络图片下载的方法
             */
            Glide.with(mContext).load(iconUrl).into(iv);
            // While nothing is selected, row 0 is checked and recorded. After that, the checked
            // row is the one whose pay code equals PAYTYPE. Example: for channels A and B, the
            // first getView(0) sets PAYTYPE to A's code, and B's row stays unchecked until tapped.
            boolean needCheck = false;
            if (PAYTYPE == null) {
                if (position == 0) {
                    needCheck = true;
                    PAYTYPE = object.optString("pay");
                    PAYNAME = object.optString("name");
                }
            } else {
                if (object.optString("pay").equals(PAYTYPE)) {
                    needCheck = true;
                }
            }
            if (needCheck) {
                ((RadioButton) view.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getActivity(), "radio"))).setChecked(true);
            }
            return view;
        }
    };

    /**
     * 获取订单号并显示支付渠道
     */
    public void requestOrderId() {

        // The toast is created with the application context before any check, so the same instance
        // serves the no-user case and the server-message case.
        final Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
        final PayParam payParam = SDK.getInstance().getPayParam();
        UserInfo user = SDK.getInstance().getUserInfo();
        // Without a logged-in user, no request is sent and result 11 is reported.
        if (user == null) {
            toast.setText("请先登录再进行充值");
            toast.show();
            SDK.getInstance().sendResult(11, new JSONObject());
            return;
        }
        SdkManager manager = SdkManager.getInstance();
        // Retrofit on Android delivers enqueue callbacks on the main thread, which lets onResponse
        // touch the dialog's views directly.
        RetrofitClient.getInstance("https://sdk.example/").create(Apis.class).requestOrderId(user.getUserId(),
                String.valueOf(payParam.getPartner_out()), String.valueOf(payParam.getIs_pay()), payParam.getProductId(),
                payParam.getProductName(), payParam.getProductDesc(), String.valueOf(payParam.getPrice()),
                payParam.getRoleId(), payParam.getRoleName(), payParam.getCpBill(), payParam.getExtension()
                , payParam.getServerId(), payParam.getServerName(), manager.getPublicParams()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                // Retrofit gives a null body for non-2xx responses; those end silently, with no
                // result sent.
                if (body == null) {
                    return;
                }
                try {
                    String responseStr = body.string();

                    JSONObject object = new JSONObject(responseStr);
                    String statue = object.optString("state");
                    if (!TextUtils.isEmpty(statue)) {
                        if (statue.equals("1")) {
                            JSONObject data = object.optJSONObject("data");
                            if (data != null) {
                                // The balance row is shown only when the open_pfcoin config is
                                // "1", platcoin is not "null", "" or "0", and the product id is
                                // not "999999"; in every other case the row is hidden.
                                String platcoin = data.optString("platcoin");
                                String open_pf = SdkManager.readSdkConfig("open_pfcoin");
                                if (open_pf.equals("1")) {
                                    if (!platcoin.equals("null") && !platcoin.equals("") && !platcoin.equals("0") && !payParam.getProductId().equals("999999")) {
                                        TextView tvBalance = findViewById(ResourcesUtil.getViewId(SDK.getInstance().getActivity(), "tv_balance"));
                                        tvBalance.setText(platcoin);
                                    } else {
                                        LinearLayout linearLayout = findViewById(ResourcesUtil.getViewId(SDK.getInstance().getActivity(), "platcoin"));
                                        linearLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    LinearLayout linearLayout = findViewById(ResourcesUtil.getViewId(SDK.getInstance().getActivity(), "platcoin"));
                                    linearLayout.setVisibility(View.GONE);
                                }
                                String orderId = data.optString("orderId");
                                // The order id goes into the shared PayParam, where executePay,
                                // check and the pool tasks read it later.
                                payParam.setOrderID(orderId);
                                payChannels = data.optJSONArray("payChannel");
                                // A missing array becomes empty, so the grid simply shows no
                                // channels.
                                if (payChannels == null) payChannels = new JSONArray();
                                // Shadows the outer payParam with the same SDK instance.
                                final PayParam payParam = SDK.getInstance().getPayParam();
                                TextView tvRoleName = findViewById(ResourcesUtil.getViewId(SDK.getInstance().getActivity(), "tv_role_name"));
                                tvRoleName.setText(payParam.getProductName());
                                TextView tvMoney = findViewById(ResourcesUtil.getViewId(SDK.getInstance().getActivity(), "tv_money"));
                                tvMoney.setText(payParam.getPrice() + "元");
                                TextView tvPrice = findViewById(ResourcesUtil.getViewId(SDK.getInstance().getActivity(), "tv_price"));
                                tvPrice.setText("立即充值" + payParam.getPrice() + "元");
                                GridView gridView = findViewById(ResourcesUtil.getViewId(SDK.getInstance().getActivity(), "listView"));
                                int nums = payChannels.length();
                                int gridViewWidth = DisplayUtil.dp2px(mContext, 260);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                                gridView.setLayoutParams(params);
                                // All channels sit in one row. Example: if 260 dp is 780 px and
                                // there are 3 channels, each column is (780 - 36) / 3 = 248 px;
                                // with 0 channels, Math.max gives 780 / 1 instead of dividing by
                                // zero.
                                gridView.setColumnWidth((gridViewWidth - 12 * nums) / Math.max(nums, 1));
                                gridView.setHorizontalSpacing(5);
                                gridView.setStretchMode(GridView.NO_STRETCH);
                                gridView.setNumColumns(nums);

                                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        int radioId = ResourcesUtil.getViewId(SDK.getInstance().getActivity(), "radio");
                                        // Each visible child's index is compared with the tapped
                                        // position, so only that row's radio stays checked.
                                        for (int i = 0; i < parent.getChildCount(); i++) {
                                            RadioButton radioButton = parent.getChildAt(i).findViewById(radioId);
                                            radioButton.setChecked(position == i);
                                        }
                                        JSONObject object = (JSONObject) parent.getAdapter().getItem(position);
                                        PAYTYPE = object.optString("pay");
                                        PAYNAME = object.optString("name");
                                    }
                                });


                                // Attached only after payChannels is set, so getCount never sees
                                // null on this path.
                                gridView.setAdapter(adapter);
                            }
                        } else {
                            // A non-"1" state shows the server message, if there is one, and
                            // reports result 11; an empty state does nothing.
                            String msg = object.optString("message");
                            if (msg != null && !TextUtils.isEmpty(msg)) {
                                toast.setText(msg);
                                toast.show();
                            }
                            SDK.getInstance().sendResult(11, new JSONObject());
                        }
                    }
                } catch (IOException e) {
                    // Read and parse failures are only logged; no result is sent.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // A network failure reports result 11 and leaves the dialog open.
                SDK.getInstance().sendResult(11, new JSONObject());
                LogUtil.d("onResponse,onFailure" + throwable.toString());
            }
        });
    }

    /**
     * Removes the pending poll and clears handler so startChecking can run again, then closes the
     * pay dialog. The loading dialog is not dismissed here; each caller in check dismisses it.
     */
    private void stopChecking() {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        handler = null;
        runnable = null;
        dismis();
    }

    private void check() {
        // While the app is in the background, the poll is skipped without using up checkNum, and
        // the loop keeps re-posting.
        if (SDK.getInstance().getIsBackGround()) {
            return;
        }
        SdkManager manager = SdkManager.getInstance();
        RetrofitClient.getInstance("https://sdk.example/").create(Apis.class).checkOrderId(SDK.getInstance().getPayParam().getOrderID(), manager.getPublicParams()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                if (body == null) {
                    return;
                }
                try {
                    String responseStr = body.string();

                    JSONObject object = new JSONObject(responseStr);
                    String statue = object.optString("state");
                    LogUtil.d("check:" + object.toString());
                    if (!TextUtils.isEmpty(statue)) {
                        if (statue.equals("1")) {
                            JSONArray data = object.optJSONArray("data");
                            if (data != null && data.length() > 0) {
                                try {
                                    JSONObject one = data.getJSONObject(0);
                                    // Only the first entry of data is read: status 0 means still
                                    // pending, and any other value counts as paid.
                                    int status = one.optInt("status");
                                    if (status == 0) {
                                        checkNum--;
                                        // Example: polls at 1 s, 6 s and 11 s all pending take
                                        // checkNum from 3 to 0. The third one reports result 11,
                                        // stops polling and shows the "payment not completed"
                                        // toast.
                                        if (checkNum <= 0) {
                                            SDK.getInstance().sendResult(11, new JSONObject());
                                            stopChecking();
                                            Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
                                            toast.setText("支付未完成");
                                            toast.show();
                                            payLoadingDialog.dismiss();
                                        }
                                    } else {
                                        // On success: notify the SDK, stop polling, close the
                                        // loading dialog and upload red-packet type "2".
                                        paySuccess();
                                        stopChecking();
                                        payLoadingDialog.dismiss();
                                        ShowRedPacketIcon.getInstance().uploadRedPacketTye("2");
                                        checkNum--;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // A non-"1" state ends polling at once, whatever is left in checkNum,
                            // and reports result 11.
                            String msg = object.optString("message");
                            if (!TextUtils.isEmpty(msg) && msg != null) {
                                LogUtil.d("payFail" + msg);
                            }
                            SDK.getInstance().sendResult(11, new JSONObject());
                            stopChecking();
                            payLoadingDialog.dismiss();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LogUtil.d("onResponse,onFailure" + throwable.toString());
                // Failures share the same budget as pending answers; for example, one pending
                // answer and two failures also reach 0.
                if (--checkNum <= 0) {
                    SDK.getInstance().sendResult(11, new JSONObject());
                    stopChecking();
                    payLoadingDialog.dismiss();
                }
            }
        });
    }

    protected void paySuccess() {
        final PayParam payParam = SDK.getInstance().getPayParam();
        // Reports success to the SDK and then to statistics, in CNY, with the order's price.
        SDK.getInstance().sendPaySuccess(payParam);
        SDK.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast("支付成功");
            }
        });
        StatisticsImpl.getInstance().setGamePayment(SDK.getInstance().getEnterRoleParam(),
                payParam, "CNY", payParam.getPrice(), 0, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The isRegistered guard avoids a second unregister after dismis has already run.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    /**
     * Every close path in this class goes through here, so the EventBus subscription ends before
     * the dialog is dismissed.
     */
    public void dismis() {
        EventBus.getDefault().unregister(this);
        dismiss();
    }
}
