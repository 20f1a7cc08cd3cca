/*
 * Singleton entry point that holds the session state shared across the SDK: the host activity and
 * application, the game's result listener, the logged-in user, the pending payment, role info and
 * the optional ad plugin. init must run first, because the config reader reaches the assets
 * through getApplication and pay shows its dialog on the stored activity. Results go back to the
 * game through sendResult. A lifecycle callback keeps a set of started activities so that
 * getIsBackGround can tell whether any activity of the app is visible.
 */
package com.sdk.leoapplication;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.gz.lib.GZUtils;
import com.sdk.leoapplication.callback.SdkListener;
import com.sdk.leoapplication.model.userbean.PayParam;
import com.sdk.leoapplication.model.userbean.UserInfo;
import com.sdk.leoapplication.proxy.adverting.PluginAdvertProxy;
import com.sdk.leoapplication.util.LogUtil;
import com.sdk.leoapplication.view.dialog.PayNewDialog;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 入口：游戏在 Activity 中调用 init(activity, listener)，结果经 listener 返回
 */
public class SDK {
    private static final SDK instance = new SDK();

    private Activity activity;
    private Application application;
    private SdkListener listener;
    private boolean initSuccess;
    private boolean autoLogin = false;
    private UserInfo userInfo;
    private PayParam payParam;
    private JSONObject enterRoleParam;
    private PluginAdvertProxy advertProxy;
    // 已 onStart 未 onStop 的 Activity，为空即在后台
    private final Set<Activity> startedActivities = new HashSet<>();

    /**
     * Only start and stop matter here: an activity joins the set on start and leaves it on stop,
     * and the other callbacks are left empty.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities.add(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities.remove(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private SDK() {
    }

    public static SDK getInstance() {
        return instance;
    }

    /**
     * Stores the activity, its application and the listener before anything reads the config,
     * because SdkManager.getConfig opens the asset through getApplication().
     */
    public void init(Activity activity, SdkListener listener) {
        this.activity = activity;
        this.application = activity.getApplication();
        this.listener = listener;
        GZUtils.init(application);
        // Unregistering first keeps a single registration of the callback when init runs again.
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        // The calling activity had already started before the callback was registered, so its
        // onStart was missed. It is added by hand after any stale entries are cleared.
        startedActivities.clear();
        // 调用 init 的 Activity 在前台
        startedActivities.add(activity);

        String pluginName = SdkManager.readSdkConfig(ConstantUtil.SDK_AD_PLUGIN_NAME);
        // An empty or missing plugin class name skips ad setup and leaves advertProxy as it was,
        // which is null on the first init.
        if (!TextUtils.isEmpty(pluginName)) {
            try {
                // The plugin class needs a no-argument constructor. The three calls run in the
                // order PluginAdvertProxy expects, and initChannel receives the whole config.
                advertProxy = (PluginAdvertProxy) Class.forName(pluginName).getDeclaredConstructor().newInstance();
                advertProxy.applicationOnCreate(application);
                advertProxy.onCreate(null, activity, activity);
                advertProxy.initChannel(activity, SdkManager.getConfig());
            } catch (ReflectiveOperationException e) {
                LogUtil.w("广告插件加载失败：" + e);
            }
        }
        initSuccess = true;
        LogUtil.d("SDK 初始化完成");
    }

    public PluginAdvertProxy getAdvertProxy() {
        return advertProxy;
    }

    /**
     * Stores the order so the payment dialog and later steps can read it through getPayParam. The
     * dialog opens on the activity given to init.
     */
    public void pay(PayParam payParam) {
        this.payParam = payParam;
        new PayNewDialog(activity).show();
    }

    /**
     * If no listener has been set yet, the result is logged and dropped.
     */
    public void sendResult(int code, JSONObject data) {
        LogUtil.d("sendResult:" + code);
        if (listener != null) {
            listener.onResult(code, data);
        }
    }

    /**
     * Builds the code 10 payload from the order id, the game's bill, the product id and the price.
     * If a put throws, the fields added before it are still sent.
     */
    public void sendPaySuccess(PayParam payParam) {
        JSONObject data = new JSONObject();
        try {
            data.put("order_id", payParam.getOrderID());
            data.put("cp_bill", payParam.getCpBill());
            data.put("product_id", payParam.getProductId());
            data.put("price", payParam.getPrice());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendResult(10, data);
    }

    public Activity getActivity() {
        return activity;
    }

    public Application getApplication() {
        return application;
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public PayParam getPayParam() {
        return payParam;
    }

    public JSONObject getEnterRoleParam() {
        return enterRoleParam;
    }

    /**
     * 游戏进入角色时设置的角色信息（角色、区服等，键由游戏定），随支付统计上报
     */
    public void setEnterRoleParam(JSONObject enterRoleParam) {
        this.enterRoleParam = enterRoleParam;
    }

    /**
     * True when no activity of the app is between onStart and onStop.
     */
    public boolean getIsBackGround() {
        return startedActivities.isEmpty();
    }
}
