/*
 * Contract that an ad plugin implements. It covers host lifecycle hooks, channel setup from the
 * SDK config, and show calls for banner, interstitial, video and native ads. Each show call
 * reports back through the given SdkAdCallBack.
 */
package com.sdk.leoapplication.proxy.adverting;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sdk.leoapplication.callback.SdkAdCallBack;

import org.json.JSONObject;

/**
 * 广告插件的基类：SDK.init 按配置的类名反射创建插件，依次调用 applicationOnCreate、onCreate、
 * initChannel，游戏再经 SDK.getAdvertProxy() 调用展示与生命周期方法。
 */
public abstract class PluginAdvertProxy {

    public abstract void applicationOnCreate(Application application);

    /**
     * SDK.init passes null for the bundle, and passes the same init activity as both the context
     * and the activity.
     */
    public abstract void onCreate(Bundle bundle, Context context, Activity activity);

    public abstract void onResume();

    public abstract void onNewIntent(Intent intent);

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void attachBaseContext(Application application);

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void onRestart();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Receives the full parsed config from SdkManager, or an empty object if the asset could not
     * be read.
     */
    public abstract void initChannel(Context context, JSONObject jsonObject);

    public abstract void showBannerAd(SdkAdCallBack callBack);

    /**
     * The overloads with two ints let the game pass a size or a position; the other overloads
     * leave layout to the plugin.
     */
    public abstract void showBannerAd(int adWidth, int adHeight, SdkAdCallBack callBack);

    public abstract void closeBannerAd();

    public abstract void showInterstitialAd(SdkAdCallBack callBack);

    public abstract void showInterstitialAd(int startX, int startY, SdkAdCallBack callBack);

    public abstract void showInterstitialVideoAd(SdkAdCallBack callBack);

    public abstract void showVideoAd(SdkAdCallBack callBack);

    public abstract void showNativeAd(SdkAdCallBack callBack);

    public abstract void showNativeAd(int adWidth, int adHeight, SdkAdCallBack callBack);
}
