/*
 * Shows a payment dialog that first requests an order from the server and fills the product name,
 * price, balance row and a grid of pay channels from the reply. It then pays either with a direct
 * HTTP call for the platform-coin channel or by loading the pay URL into an embedded WebView. The
 * WebView client hands non-http links to other apps through intents and lets the Alipay PayTask
 * intercept H5 pay URLs. When the page's JavaScript calls backGame, a Handler polls the order
 * status every second until the order is paid, the server returns a non-success state, or three
 * unpaid replies arrive. PAYTYPE and PAYNAME hold the current channel selection shared by the
 * adapter, the grid click handler and the pay button, and payChannels must be set by the order
 * reply before the adapter is attached.
 */
package com.sdk.leoapplication.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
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

public class PayDialog extends Dialog implements View.OnClickListener {
    /**
     * Cast to Activity for runOnUiThread and startActivityForResult, so those paths need an
     * Activity here; every constructor sets it through the two-argument one.
     */
    private Context mContext;
    private WebView mWebView;
    /**
     * The "pay" value of the selected channel. It is null until the adapter's first item or a grid
     * click sets it, and the pay button refuses to continue while it is empty.
     */
    private String PAYTYPE;
    /**
     * The "name" of the selected channel. executePay matches it against payChannels to find the
     * channel code, and the platform-coin name selects the direct HTTP path.
     */
    private String PAYNAME;
    /**
     * Created on the first finished page and restarted on every later one, so it is shared across
     * page loads.
     */
    private CountDownTimer countDownTimer;
    /**
     * Null until the order reply arrives, then never null, because a missing array is replaced
     * with an empty one.
     */
    private JSONArray payChannels;
    private SdkCallback mSdkCallback;
    /**
     * Non-null only while polling; startChecking uses it as the guard against starting a second
     * poll loop.
     */
    private Handler handler;
    /**
     * Shown when polling starts and dismissed when polling ends on a paid order, a non-success
     * state or the last unpaid reply.
     */
    private PayLoadingDialog payLoadingDialog;
    private Runnable runnable;
    /**
     * Budget of unpaid replies: 3 → 2 → 1 → 0, and the reply that brings it to 0 ends polling as
     * unfinished. Background skips and failed calls do not use it up.
     */
    private int checkNum = 3;
    /**
     * Request code passed to startActivityForResult for external pay apps; public static so the
     * host Activity's onActivityResult can match it.
     */
    public  static  int PAYCODE = 888;
    /**
     * Looks up the dialog style by resource name, so the style must exist in the host package.
     */
    public PayDialog(Context context) {
        this(context, ResourcesUtil.getStyleId(context, "pay_dialog"));
        this.mContext = context;
    }

    public PayDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    /**
     * The callback only receives onSuccess, once a poll confirms the order is paid.
     */
    public PayDialog(Context context, SdkCallback callback) {
        this(context, ResourcesUtil.getStyleId(context, "pay_dialog"));
        this.mSdkCallback = callback;
    }

    /**
     * setContentView must come before requestOrderId, because the asynchronous order reply finds
     * its views by id on this dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(mContext, "dialog_pay"));
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        ImageView ivExit = findViewById(ResourcesUtil.getViewId(mContext, "iv_exit"));
        ivExit.setOnClickListener(this);


        // The order request is started before the WebView is set up, but its reply is handled
        // later on the callback, so both are ready by the time the pay button can act.
        requestOrderId();
        initWebView();
        findViewById(ResourcesUtil.getViewId(mContext, "ll_pay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty type means no channel was chosen and the adapter has not yet picked its
                // default.
                if (TextUtils.isEmpty(PAYTYPE)){
                    Toast toast = Toast.makeText(mContext, null, Toast.LENGTH_SHORT);
                    toast.setText("请选择支付方式");
                    toast.show();
                    return;
                }
                // The name is passed rather than the type because executePay finds the channel
                // code by matching names.
                executePay(PAYNAME);
            }
        });
        // Registered here and unregistered in dismis or onStop, so a successful
        // PaymentFinishMessage closes this dialog.
        EventBus.getDefault().register(this);
    }
    /**
     * Starts the poll loop once: the first check runs after one second, and the runnable reposts
     * itself until stopChecking removes it.
     */
    private void startChecking() {
        if (handler != null) {
            return;
        }
        payLoadingDialog = new PayLoadingDialog();
        payLoadingDialog.showDialog(SDK.getInstance().getActivity());
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                check();
                // Reposting happens right after check returns, not after its network reply, so
                // checks keep a steady one-second pace even while earlier calls are still in
                // flight.
                handler.postDelayed(this, 1 * 1000);
            }
        };
        handler.postDelayed(runnable, 1 * 1000);
    }
    /**
     * JavaScript is enabled because the pay page reports completion through the androidPayJSPlug
     * bridge, and caching is turned off so each pay URL is fetched fresh.
     */
    public void initWebView() {
        mWebView = findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "tbs_container"));
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 支持JS脚本
        webSettings.setSupportZoom(true);// 支持缩放
        webSettings.setBuiltInZoomControls(false);// 不显示缩放工具
        webSettings.setSupportMultipleWindows(true);// 支持多窗口
        webSettings.setDomStorageEnabled(true);// 支持DOM存储
        webSettings.setGeolocationEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setMediaPlaybackRequiresUserGesture(false);// 视频加载
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// JS可以打开Windows
        webSettings.setUseWideViewPort(true);
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccess(true);// 支持文件访问
        webSettings.setAppCacheEnabled(true);// 支持应用缓存

        // The page calls androidPayJSPlug.backGame() to start order polling.
        mWebView.addJavascriptInterface(new JSBridge(), "androidPayJSPlug");
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(new WebChromeClient());
    }


    @Override
    public void onClick(View view) {
        // Only the exit icon is wired to this listener. It reports result 13 to the SDK and closes
        // the dialog.
        if (view.getId() == ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "iv_exit")) {
            SDK.getInstance().sendResult(13, new JSONObject());
            dismis();
        }
    }

    /**
     * EventBus delivers on a background thread, and only a message with a true status closes the
     * dialog.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void receivePaymentFinish(PaymentFinishMessage paymentFinishMessage) {
        if (paymentFinishMessage.isStatus()) {
            dismis();
        }
    }

    /**
     * Its one method is exposed to page JavaScript as androidPayJSPlug.
     */
    private class JSBridge {
        @JavascriptInterface
        public void backGame() {
            startChecking();
        }
    }
    /**
     * Finds the channel code for the given name, for example name "A" with entry
     * {"name":"A","pay":"a1"} gives "a1". With duplicate names the last match wins, and with no
     * match the code stays empty. The order id comes from the shared PayParam that requestOrderId
     * filled.
     */
    public void executePay(String name) {
        String paychannel = "";
        for (int i = 0; i < payChannels.length(); i++) {
            JSONObject pay = payChannels.optJSONObject(i);
            String payName = pay.optString("name");
            if (!TextUtils.isEmpty(payName)) {
                if (payName.equals(name)) {
                    paychannel = pay.optString("pay");
                }
            }
        }
        PayParam payParam = SDK.getInstance().getPayParam();
        // The chosen type is stored on the shared PayParam, which the success path later passes to
        // sendPaySuccess and statistics.
        payParam.setPayType(PAYTYPE);
        String orderId = payParam.getOrderID();
        final Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
        // Both a matched channel and an order id are needed; without the order reply neither is
        // set.
        if (TextUtils.isEmpty(paychannel)||TextUtils.isEmpty(orderId)){
            toast.setText("请选择支付方式");
            toast.show();
            return;
        }
        // The pay URL carries only the order id and channel code, so the server looks up the rest
        // of the order itself.
        final String mUrl = Http.url("https://sdk.example/?method=pay.pay")
                .param("order_id", orderId)
                .param("pay_channel", paychannel)
                .buildUrl();

            // The platform-coin channel is charged directly with one HTTP call; every other
            // channel loads the pay page in the WebView, where the client below takes over.
            if (name.equals("平台币支付")) {
                //平台币支付
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a new thread because OkHttp's execute blocks until the response
                        // arrives.
                        OkHttpClient okhttpClient = new OkHttpClient();
                        final Request request = new Request.Builder().url(mUrl).build();
                        try {
                            final String responseStr = okhttpClient.newCall(request).execute().body().string();
                            if (TextUtils.isEmpty(responseStr) || request == null) {
                                return;
                            }
                            JSONObject res = new JSONObject(responseStr);
                            // A state of "1" means the charge succeeded; anything else shows the
                            // failure text and leaves the dialog open.
                            String statue = res.optString("state");
                            String msg = res.optString("message");
                            String data = res.optString("data");

                            if (!TextUtils.isEmpty(responseStr) && request != null) {
                                LogUtil.d("statue:" + statue + ";msg:" + msg + ";data:" + data);
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        toast.setText(statue.equals("1") ? "支付成功" : "支付失败");
                                        toast.show();
                                    }
                                });

                                // A successful platform-coin charge closes the dialog without
                                // polling, since no page calls backGame on this path.
                                if (statue.equals("1")) dismis();
                            }
                        } catch (Exception e) {
                            // Network and JSON errors are reported only by this toast and the
                            // stack trace.
                            toast.setText("支付异常");
                            toast.show();
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
        Log.i("PayDialog","mWebView url:"+mUrl);
        mWebView.loadUrl(mUrl);
            }
    }

    /**
     * Without a logged-in user it prompts, reports result 11 and sends nothing. Otherwise it sends
     * the product, role and server fields plus the public params, and the reply builds the
     * dialog's content.
     */
    public void requestOrderId() {

        final Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
        PayParam payParam = SDK.getInstance().getPayParam();
        UserInfo userInfo = SDK.getInstance().getUserInfo();
        if (userInfo == null) {
            toast.setText("请先登录再进行充值");
            toast.show();
            SDK.getInstance().sendResult(11, new JSONObject());
            return;
        }
        SdkManager sdkManager = SdkManager.getInstance();
            RetrofitClient.getInstance("https://sdk.example/")
                    .create(Apis.class)
                    .requestOrderId(
                            userInfo.getUserId(),
                            String.valueOf(payParam.getPartner_out()),
                            String.valueOf(payParam.getIs_pay()),
                            payParam.getProductId(),
                            payParam.getProductName(),
                            payParam.getProductDesc(),
                            String.valueOf(payParam.getPrice()),
                            payParam.getRoleId(),
                            payParam.getRoleName(),
                            payParam.getCpBill(),
                            payParam.getExtension(),
                            payParam.getServerId(),
                            payParam.getServerName(),
                            sdkManager.getPublicParams()
                    ).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    ResponseBody body = response.body();
                    // An empty body returns silently and leaves the dialog unfilled.
                    if (body == null) return;
                    try {
                        JSONObject res = new JSONObject(body.string());
                        String statue = res.optString("state");
                        // Only state "1" with a data object fills the dialog; other non-empty
                        // states report failure.
                        if (!TextUtils.isEmpty(statue)) {
                            if (statue.equals("1")) {
                                JSONObject data = res.optJSONObject("data");
                                if (data != null) {
                                    //平台币
                                    String platcoin = data.optString("platcoin");
                                    // The balance row stays visible only when config open_pfcoin
                                    // is "1", platcoin is not "null", "" or "0", and the product
                                    // id is not "999999". optString returns the text "null" for a
                                    // JSON null, hence that check.
                                    if (SdkManager.readSdkConfig("open_pfcoin").equals("1")){

                                        if (platcoin.equals("null") || platcoin.equals("") || platcoin.equals("0") || payParam.getProductId().equals("999999")) {
                                            LinearLayout platcoin_l = findViewById(ResourcesUtil.getViewId(SDK.getInstance().getActivity(), "platcoin"));
                                            platcoin_l.setVisibility(View.GONE);
                                        } else {
                                             TextView tv_balance = findViewById(ResourcesUtil.getViewId(SDK.getInstance().getActivity(), "tv_balance"));
                                            tv_balance.setText(platcoin + "元");
                                        }
                                    }else {
                                        LinearLayout platcoin_l = findViewById(ResourcesUtil.getViewId(SDK.getInstance().getActivity(), "platcoin"));
                                        platcoin_l.setVisibility(View.GONE);
                                    }

                                    // The order id goes onto the shared PayParam, where executePay
                                    // and check read it.
                                    String orderId = data.optString("orderId");
                                    payParam.setOrderID(orderId);
                                    payChannels = data.optJSONArray("payChannel");
                                    // An empty array keeps the adapter and executePay from reading
                                    // null when the reply has no channel list.
                                    if (payChannels == null) payChannels = new JSONArray();
                                    PayParam currentPayParam = SDK.getInstance().getPayParam();
                                    //商品名称
                                    TextView tv_role_name = findViewById(ResourcesUtil.getViewId(SDK.getInstance().getActivity(), "tv_role_name"));
                                    tv_role_name.setText(currentPayParam.getProductName());
                                    //金额
                                    TextView tv_money = findViewById(ResourcesUtil.getViewId(SDK.getInstance().getActivity(), "tv_money"));
                                    tv_money.setText(String.valueOf(currentPayParam.getPrice()) + "元");
                                    TextView tv_price = findViewById(ResourcesUtil.getViewId(SDK.getInstance().getActivity(), "tv_price"));
                                    tv_price.setText("立即充值" + String.valueOf(currentPayParam.getPrice()) + "元");


                                    GridView gridView = findViewById(ResourcesUtil.getViewId(SDK.getInstance().getActivity(), "listView"));

                                    // All channels go in one row. For example, if 260dp is 780px
                                    // and there are 4 channels, each column is (780 − 4×12) / 4 =
                                    // 183px. Math.max keeps a zero count from dividing by zero.
                                    int size = payChannels.length();
                                    int gridviewWidth = DisplayUtil.dp2px(mContext, 260);
                                    gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                    int itemWidth = (gridviewWidth - ((size) * 12)) / Math.max(size, 1);
                                    gridView.setColumnWidth(itemWidth);
                                    gridView.setHorizontalSpacing(5);
                                    gridView.setStretchMode(GridView.NO_STRETCH);
                                    gridView.setNumColumns(size);
                                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                            int id = ResourcesUtil.getViewId(SDK.getInstance().getActivity(), "radio");
                                            for (int j = 0; j < adapterView.getChildCount(); j++) {
                                                RadioButton radiobtn = adapterView.getChildAt(j).findViewById(id);
                                                radiobtn.setChecked(i == j);
                                            }
                                            JSONObject pay =(JSONObject) adapterView.getAdapter().getItem(i);
                                            PAYTYPE = pay.optString("pay");
                                            PAYNAME = pay.optString("name");
                                        }
                                    });
                                    // The adapter is attached last because its getCount reads
                                    // payChannels, which is only set just above.
                                    gridView.setAdapter(adapter);
                                }
                            } else {
                                // A non-success state shows the server's message if there is one,
                                // reports result 11 and leaves the dialog open.
                                String msg = res.optString("message");
                                if (msg != null && !TextUtils.isEmpty(msg)) {
                                    toast.setText(msg);
                                    toast.show();
                                }
                                SDK.getInstance().sendResult(11, new JSONObject());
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
                    // A transport failure reports result 11 to the SDK but does not close the
                    // dialog.
                    SDK.getInstance().sendResult(11, new JSONObject());
                    LogUtil.d("onResponse,onFailure" + t.toString());
                }
            });

    }

    /**
     * Removes the pending poll and clears handler and runnable, then closes the dialog, which also
     * unregisters it from EventBus.
     */
    private void stopChecking() {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        handler = null;
        runnable = null;
        dismis();
    }
    /**
     * Asks the server for the status of the current order id. Checks are skipped while the app is
     * in the background, and a skipped check does not use up checkNum.
     */
    private void check() {
        if (SDK.getInstance().getIsBackGround()) {
            return;
        }
        SdkManager sdkManager = SdkManager.getInstance();
        RetrofitClient.getInstance("https://sdk.example/")
                .create(Apis.class)
                .checkOrderId(
                        SDK.getInstance().getPayParam().getOrderID(),
                        sdkManager.getPublicParams()
                ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                if (body == null) return;
                try {
                    JSONObject res = new JSONObject(body.string());
                    String statue = res.optString("state");

                    LogUtil.d("check:" + res.toString());
                    Log.i("PayDialog", "check:" + res.toString());

                    if (!TextUtils.isEmpty(statue)) {
                        if (statue.equals("1")) {
                            JSONArray data = res.optJSONArray("data");
                            // Only the first entry of the data array is read; a missing or empty
                            // array leaves polling running unchanged.
                            if (data != null && data.length() > 0) {
                                try {
                                    JSONObject obj = data.getJSONObject(0);
                                    // A status of 0 means still unpaid. Any other value is treated
                                    // as paid.
                                    if (obj.optInt("status") == 0) {
                                        checkNum--;
                                        // With checkNum starting at 3, the third unpaid reply
                                        // reaches 0 and ends polling: it reports result 11, stops
                                        // the loop, shows the unfinished-payment text and hides
                                        // the loading dialog.
                                        if (checkNum <= 0) {
                                            SDK.getInstance().sendResult(11, new JSONObject());
                                            stopChecking();
                                            Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
                                            toast.setText("支付未完成");
                                            toast.show();
                                            payLoadingDialog.dismiss();
                                        }
                                    } else {
                                        // For a paid order it reports success to the SDK, stops
                                        // polling and closes the dialog, shows the success toast
                                        // on the UI thread, records a CNY payment at the product
                                        // price, notifies the callback and uploads red-packet type
                                        // "2".
                                        PayParam payParam = SDK.getInstance().getPayParam();
                                        SDK.getInstance().sendPaySuccess(payParam);
                                        stopChecking();
                                        SDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.showToast("支付成功");
                                            }
                                        });
                                        StatisticsImpl.getInstance().setGamePayment(SDK.getInstance().getEnterRoleParam(), payParam, "CNY", payParam.getPrice(), 0, true);
                                        if (mSdkCallback != null) {
                                            mSdkCallback.onSuccess();
                                        }
                                        payLoadingDialog.dismiss();
                                        ShowRedPacketIcon.getInstance().uploadRedPacketTye("2");

                                        checkNum--;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // Any non-success state from the server ends polling at once with
                            // result 11, whatever checkNum is.
                            String msg = res.optString("message");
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
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtil.d("onResponse,onFailure" + t.toString());
            }
        });
    }
    /**
     * Unregisters on every stop that still has a registration, covering dismissals that did not go
     * through dismis.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    /**
     * Unregisters before dismissing, so onStop's isRegistered check then finds nothing to remove.
     */
    public void dismis() {
        EventBus.getDefault().unregister(PayDialog.this);
        dismiss();
    }

    private void startChecking(String s) { }

    /**
     * Routes page navigation: non-http links go to other apps, and http links are offered to the
     * Alipay interceptor first.
     */
    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public void onPageFinished(WebView mWebView, String s) {
            super.onPageFinished(mWebView, s);
            if (countDownTimer == null) {
                countDownTimer = new CountDownTimer(1000, 1000) {
                    @Override
                    public void onTick(long l) {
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
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Non-http schemes open an external app in a new task with PAYCODE as the request
            // code. If no app accepts a weixin link, the user is asked to install the app.
            if (!url.startsWith("http") && !url.startsWith("https")) {//处理非http或https请求
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((Activity) mContext).startActivityForResult(intent, PAYCODE);
                } catch (Exception e) {
                    if (url.startsWith("weixin")) {
                        final Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
                        toast.setText("请先安装微信");
                        toast.show();
                    }
                }
                return true;
            }

            // Alipay's payInterceptorWithUrl takes over pay URLs it recognizes and reports back
            // through the callback. A result code of "6001" reports 13 and closes the dialog.
            PayTask task = new PayTask(SDK.getInstance().getActivity());
            boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                @Override
                public void onPayResult(final H5PayResultModel result) {
                    String resultCode = result.getResultCode();
                    if (resultCode.equals("6001")) {
                        SDK.getInstance().sendResult(13, new JSONObject());
                        dismis();
                    }
                    // A non-empty return URL is loaded on the UI thread, because the callback does
                    // not promise to run there.
                    final String returnUrl = result.getReturnUrl();
                    if (!TextUtils.isEmpty(returnUrl)) {
                        SDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("PayDialog", "returnUrl:" + returnUrl);
                                view.loadUrl(returnUrl);
                            }
                        });
                    }
                }
            });
            // URLs the interceptor does not take are loaded in the WebView as usual.
            if (!isIntercepted) {
                view.loadUrl(url);
            }
            return true;
        }
    };

    /**
     * Serves payChannels to the grid and picks the default channel while building its views.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return payChannels.length();
        }

        @Override
        public Object getItem(int i) {
            return payChannels.optJSONObject(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A new row is inflated for every call and the recycled view is ignored, so each call
            // rebuilds the radio state from PAYTYPE.
            View v = LayoutInflater.from(SDK.getInstance().getActivity()).inflate(ResourcesUtil.getLayoutId(SDK.getInstance().getActivity(), "pay_charge_list_item"), null);
            JSONObject pay = (JSONObject) getItem(position);
            TextView desc = v.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getActivity(), "tv_desc"));
            desc.setText(pay.optString("name"));
            NetImageView imageView = v.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "imageView"));
            String url = pay.optString("ico_url");
            imageView.setImageUrl(url);
            boolean defultSelect = false;
            // PAYTYPE is null only before any selection, so position 0 becomes the default choice.
            // That lets the pay button work without a click. Later rows are checked only when
            // their "pay" equals the current selection.
            if (PAYTYPE == null&& position==0) {
                 PAYTYPE = pay.optString("pay");
                 PAYNAME = pay.optString("name");
                defultSelect = true;
            } else if (PAYTYPE != null&&pay.optString("pay").equals(PAYTYPE)) {
               defultSelect = true;
            }
            if (defultSelect)
                ((RadioButton) v.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getActivity(), "radio"))).setChecked(true);
            return v;
        }
    };
}
