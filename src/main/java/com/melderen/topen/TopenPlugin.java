/*
 * Connects a host SDK's advertising plugin interface to the ATSDK ad library for banner,
 * interstitial, rewarded video and native ads. The host must call onCreate before initChannel,
 * because initChannel builds the loading dialog from the stored activity and preloads rewarded
 * video with the stored context. The show methods switch to the activity's UI thread and build or
 * reuse the ad object for a placement id read in initChannel. They pass SDK listener events both
 * to the caller's SdkAdCallBack and to AdvertActionController.postAdAction. The first argument of
 * postAdAction is fixed per ad kind: "0" banner, "1" interstitial, "3" rewarded video, "4" native.
 */
package com.melderen.topen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.core.api.DeviceInfoCallback;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.sdk.leoapplication.Loading;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.callback.SdkAdCallBack;
import com.sdk.leoapplication.controller.AdvertActionController;
import com.sdk.leoapplication.proxy.adverting.PluginAdvertProxy;
import com.sdk.leoapplication.util.JJUtils;
import com.sdk.leoapplication.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TopenPlugin extends PluginAdvertProxy {
    /**
     * Progress dialog for rewarded video, shown while an ad is requested and dismissed by play
     * start, a load result or the 10 second timeout; it is built in initChannel, so it is null
     * before then.
     */
    private Loading loading;
    private Activity mActivity;
    private Context mContext;
    /**
     * Placement ids read from the SDK config in initChannel; a null or empty id makes the matching
     * show method report adLoadFail (or only log, for native) instead of requesting an ad.
     */
    private String bannerId, interstitialId, videoId,nativeId;
    private FrameLayout frameLayout;
    /**
     * Shared by the banner and native paths: whichever of showBannerAd, bannerAdFrameLayout or
     * showNative assigned it last supplies the params the banner view receives in setLayoutParams.
     */
    FrameLayout.LayoutParams layoutParams;
    ATBannerView mBannerView;
    private ATInterstitial mInterstitialAd;
    private ATRewardVideoAd mRewardVideoAd;
    /**
     * Becomes true once a rewarded video finishes loading and false after a load failure; both
     * reward listeners write it, and showVideoAd needs it together with isAdReady before showing.
     */
    private boolean adLoaded = false;
    FrameLayout adContainer;
    ATNative atNatives;
    ATNativeAdView anyThinkNativeAdView;
    /**
     * Caller of the latest native request; each showNativeAd call replaces it, so the load result
     * of an earlier request is delivered to the newer caller.
     */
    private SdkAdCallBack callback;
    /**
     * Native view size in pixels, computed in showNative before each request and read by
     * showNativeAd() when the loaded ad is placed.
     */
    int adViewWidth;
    int adViewHeight;
    /**
     * Caller of the most recent showVideoAd; the reward listeners check it for null because the
     * preload from initChannel can report a failure before any show call sets it.
     */
    private SdkAdCallBack rewordCallBack;
    NativeAd mNativeAd;

    /**
     * Runs at application start, before any activity: it turns off SDK network debug logging, logs
     * the SDK version, runs the SDK integration check and logs the test-mode device info passed to
     * the callback. ATSDK.init is not called here but in initChannel.
     */
    @Override
    public void applicationOnCreate(Application application) {
        ATSDK.setNetworkLogDebug(false);
        Log.i("jill", "TopOn SDK version: " + ATSDK.getSDKVersionName());


        ATSDK.integrationChecking(application);

        ATSDK.testModeDeviceInfo(application, new DeviceInfoCallback() {

            @Override
            public void deviceInfo(String deviceInfo) {
                Log.i("jill", "deviceInfo: " + deviceInfo );
            }
        });
        LogUtil.d("topon初始化,TopOnAppID："+SdkManager.readSdkConfig("TopOnAppID"));
    }

    @Override
    public void onCreate(Bundle bundle, Context context, Activity activity) {
        // Stores the activity and context that every later ad object, container and runOnUiThread
        // call uses; nothing else sets them, so this must run before initChannel and any show
        // call.
        mActivity = activity;
        mContext = context;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {


    }

    @Override
    public void onDestroy() {
        // Releases the banner view but keeps the field references, unlike closeBannerAd, which
        // clears them.
        if (mBannerView != null) {
            mBannerView.destroy();
        }
    }

    @Override
    public void attachBaseContext(Application application) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void initChannel(Context context, JSONObject jsonObject) {
        Log.i("jill", "ad_appid:" + SdkManager.readSdkConfig("ad_appid"));
        // Initialises the SDK with the app id and key from config, then reads the four placement
        // ids. Rewarded video is the only type loaded ahead of a show call, and only when its id
        // is non-empty.
        ATSDK.init(context, SdkManager.readSdkConfig("ad_appid"), SdkManager.readSdkConfig("ad_appkey"));
        bannerId = SdkManager.readSdkConfig("banner");
        interstitialId = SdkManager.readSdkConfig("insert_screen");
        videoId = SdkManager.readSdkConfig("video");
        nativeId = SdkManager.readSdkConfig("nativeId");
        Log.i("jill", "bannerId:" + bannerId+",interstitialId="+interstitialId+",videoId="+videoId+",nativeId="+nativeId);

        if (!TextUtils.isEmpty(videoId)) {
            videoAdLoad(videoId);
        }

        // Built with mActivity, so onCreate must already have run; the preload above only touches
        // the dialog on play start, which needs a show call.
        loading = new Loading(mActivity, JJUtils.getStyleResId(context,"CustomDialog"));
        // Records plugin initialisation as an ad event with no extra data.
        AdvertActionController.postAdEvent("topon_init", null, null);
    }

    /**
     * Shows a bottom-centred banner sized to its content. Each call installs a new listener bound
     * to this caller, so every later event from the reused banner, auto refresh included, goes to
     * the latest caller.
     */
    @Override
    public void showBannerAd(SdkAdCallBack callBack) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty id skips the SDK entirely and reports adLoadFail at once.
                if (bannerId != null && !bannerId.equals("")) {

                    // The banner view is reused until closeBannerAd. The container is added to the
                    // activity's content, bottom-centred, only when it does not exist yet.
                    if (mBannerView == null) {
                        mBannerView = new ATBannerView(mContext);

                    }
                    if (frameLayout == null) {
                        frameLayout = new FrameLayout(mContext);
                        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
                        mActivity.addContentView(frameLayout, layoutParams);
                    }

                    mBannerView.setPlacementId(bannerId);

                    mBannerView.setLayoutParams(layoutParams);
                    // A view can have only one parent, so a banner still in its container from an
                    // earlier call stays there and is loaded again.
                    if (mBannerView.getParent() == null) frameLayout.addView(mBannerView);

                    mBannerView.setBannerAdListener(new ATBannerListener() {
                        @Override
                        public void onBannerLoaded() {
                            callBack.adLoadSuccess();
                            AdvertActionController.postAdAction("0", "adLoadSuccess");
                        }

                        @Override
                        public void onBannerFailed(AdError adError) {
                            // 此回调表示banner加载失败
                            Log.i("jill", "onBannerFailed:" + adError.getCode() + "/" + adError.getFullErrorInfo());
                            callBack.adLoadFail();
                            AdvertActionController.postAdAction("0", "adLoadFail");
                        }

                        @Override
                        public void onBannerClicked(ATAdInfo adInfo) {
                            callBack.adClick();
                            AdvertActionController.postAdAction("0", "adClick");
                        }

                        @Override
                        public void onBannerShow(ATAdInfo adInfo) {
                            callBack.adShow();
                            AdvertActionController.postAdAction("0", "adShow");
                        }

                        @Override
                        public void onBannerClose(ATAdInfo adInfo) {
                            // 此回调banner已经关闭
                            callBack.adClose();
                            // Closing removes the banner from its container but keeps mBannerView
                            // and the container, so the next show puts the same view back through
                            // the getParent check.
                            if (mBannerView != null && mBannerView.getParent() != null) {
                                ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
                            }
                            AdvertActionController.postAdAction("0", "adClose");
                        }

                        @Override
                        public void onBannerAutoRefreshed(ATAdInfo adInfo) {
                        }

                        @Override
                        public void onBannerAutoRefreshFail(AdError adError) {
                            // 自动刷新失败
                            Log.i("jill", "onBannerAutoRefreshFail:" + adError.getCode() + "/" + adError.getFullErrorInfo());
                            // A failed auto refresh is reported through adFail, apart from the
                            // adLoadFail of the first load.
                            callBack.adFail();
                            AdvertActionController.postAdAction("0", "adFail");
                        }
                    });
                    // Starts the request; the result arrives through the listener above, not
                    // through a return value.
                    mBannerView.loadAd();
                } else {
                    LogUtil.w("bannerId  is  null");
                    callBack.adLoadFail();
                    AdvertActionController.postAdAction("0", "adLoadFail");
                }
            }
        });
    }

    /**
     * Same flow as the content-sized overload, but the container is made by bannerAdFrameLayout at
     * the requested pixel size. The size applies only when no container exists yet; if one from an
     * earlier call is still attached, it and its layout params are kept.
     */
    @Override
    public void showBannerAd(int adWidth, int adHeight, SdkAdCallBack callBack) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerId != null && !bannerId.equals("")) {
                    if (mBannerView == null) {
                        mBannerView = new ATBannerView(mContext);
                    }
                    // Must come before addView below, because frameLayout is null on the first
                    // call.
                    bannerAdFrameLayout(adWidth, adHeight);
                    mBannerView.setPlacementId(bannerId);

                    mBannerView.setLayoutParams(layoutParams);
                    if (mBannerView.getParent() == null) frameLayout.addView(mBannerView);

                    mBannerView.setBannerAdListener(new ATBannerListener() {
                        @Override
                        public void onBannerLoaded() {
                            callBack.adLoadSuccess();
                            AdvertActionController.postAdAction("0", "adLoadSuccess");
                        }

                        @Override
                        public void onBannerFailed(AdError adError) {
                            // 此回调表示banner加载失败
                            Log.i("jill", "onBannerFailed:" + adError.getCode() + "/" + adError.getFullErrorInfo());
                            callBack.adLoadFail();
                            AdvertActionController.postAdAction("0", "adLoadFail");
                        }

                        @Override
                        public void onBannerClicked(ATAdInfo adInfo) {
                            callBack.adClick();
                            AdvertActionController.postAdAction("0", "adClick");
                        }

                        @Override
                        public void onBannerShow(ATAdInfo adInfo) {
                            callBack.adShow();
                            AdvertActionController.postAdAction("0", "adShow");
                        }

                        @Override
                        public void onBannerClose(ATAdInfo adInfo) {
                            // 此回调banner已经关闭
                            callBack.adClose();
                            if (mBannerView != null && mBannerView.getParent() != null) {
                                ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
                            }
                            AdvertActionController.postAdAction("0", "adClose");
                        }

                        @Override
                        public void onBannerAutoRefreshed(ATAdInfo adInfo) {
                        }

                        @Override
                        public void onBannerAutoRefreshFail(AdError adError) {
                            // 自动刷新失败
                            Log.i("jill", "onBannerAutoRefreshFail:" + adError.getCode() + "/" + adError.getFullErrorInfo());
                            callBack.adFail();
                            AdvertActionController.postAdAction("0", "adFail");
                        }
                    });
                    mBannerView.loadAd();
                } else {
                    LogUtil.w("bannerId  is  null");
                    callBack.adLoadFail();
                    AdvertActionController.postAdAction("0", "adLoadFail");
                }
            }
        });
    }

    /**
     * Creates and attaches the banner container only when none exists. For example, adWidth 640
     * and adHeight 100 give a 640 by 100 pixel container at the bottom centre, and a later call
     * with 320 by 50 changes nothing while that container remains.
     */
    private void bannerAdFrameLayout(int adWidth, int adHeight) {
        if (frameLayout == null) {
            frameLayout = new FrameLayout(mContext);
            layoutParams = new FrameLayout.LayoutParams(adWidth, adHeight);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
            mActivity.addContentView(frameLayout, layoutParams);
        }
    }

    //    关闭banner广告
    @Override
    public void closeBannerAd() {
        // With no banner the method returns without effect, so a second call does nothing.
        if (mBannerView != null) {
            if (frameLayout != null) {
                // Detaches the banner from its container, then the container from the content view
                // that addContentView put it in.
                frameLayout.removeView(mBannerView);
                ((ViewGroup) frameLayout.getParent()).removeView(frameLayout);
            }
            mBannerView.destroy();
            // Clearing the fields makes the next show build a new banner and add a new container.
            mBannerView = null;
            frameLayout = null;
        }
    }

    /**
     * Plain interstitial and interstitial video requests share one placement and one flow.
     */
    @Override
    public void showInterstitialAd(SdkAdCallBack back) {
        showInterstitial(back);
    }

    /**
     * The start coordinates are not used.
     */
    @Override
    public void showInterstitialAd(int startX, int startY, SdkAdCallBack back) {
        showInterstitial(back);
    }

    @Override
    public void showInterstitialVideoAd(SdkAdCallBack back) {
        showInterstitial(back);
    }

    /**
     * Shows the cached interstitial if it is ready. Otherwise it starts a load, and when that
     * completes it reports only adLoadSuccess without showing, so the caller must call again to
     * see the ad. The ATInterstitial is built once and reused, while the listener is replaced on
     * every call so that events reach the latest caller.
     */
    private void showInterstitial(SdkAdCallBack callBack) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interstitialId != null && !interstitialId.equals("")) {
                    if (mInterstitialAd == null) {
                        mInterstitialAd = new ATInterstitial(mContext, interstitialId);
                    }
                    mInterstitialAd.setAdListener(new ATInterstitialListener() {
                        @Override
                        public void onInterstitialAdLoaded() {
                            // 此回调表示广告缓存成功
                            callBack.adLoadSuccess();
                            AdvertActionController.postAdAction("1", "adLoadSuccess");
                        }

                        @Override
                        public void onInterstitialAdLoadFail(AdError adError) {
                            LogUtil.w("onInterstitialAdLoadFail:" + adError.getFullErrorInfo());
                            callBack.adLoadFail();
                            AdvertActionController.postAdAction("1", "adLoadFail");
                        }

                        @Override
                        public void onInterstitialAdClicked(ATAdInfo adInfo) {
                            callBack.adClick();
                            AdvertActionController.postAdAction("1", "adClick");
                        }

                        @Override
                        public void onInterstitialAdShow(ATAdInfo adInfo) {
                            callBack.adShow();
                            AdvertActionController.postAdAction("1", "adShow");
                        }

                        @Override
                        public void onInterstitialAdClose(ATAdInfo adInfo) {
                            // 此回调表示插屏广告被关闭
                            callBack.adClose();
                            AdvertActionController.postAdAction("1", "adClose");
                            // Requests the next ad right after close so a later show can find one
                            // ready.
                            mInterstitialAd.load();
                        }

                        @Override
                        public void onInterstitialAdVideoStart(ATAdInfo adInfo) {
                        }

                        @Override
                        public void onInterstitialAdVideoEnd(ATAdInfo adInfo) {
                        }

                        @Override
                        public void onInterstitialAdVideoError(AdError adError) {
                            LogUtil.w("onInterstitialAdVideoError:" + adError.getFullErrorInfo());
                            // Playback errors go to adFail, not adLoadFail.
                            callBack.adFail();
                            AdvertActionController.postAdAction("1", "adFail");
                        }
                    });
                    if (mInterstitialAd.isAdReady()) {
                        mInterstitialAd.show(mActivity);
                    } else {
                        mInterstitialAd.load();
                    }
                } else {
                    LogUtil.w("interstitialId  is  null");
                    callBack.adLoadFail();
                    AdvertActionController.postAdAction("1", "adLoadFail");
                }
            }
        });
    }

    /**
     * Builds a new rewarded video object for the id, replacing any earlier one, and starts loading
     * it. Its listener only records the load result in adLoaded and never shows the ad. It
     * forwards and posts events only while rewordCallBack is set, and a successful load is neither
     * forwarded nor posted.
     */
    public void videoAdLoad(String topenAdId) {
        mRewardVideoAd = new ATRewardVideoAd(mContext, topenAdId);

        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.i("jill", "onRewardedVideoAdLoaded");
                adLoaded = true;
            }


            @Override
            public void onRewardedVideoAdFailed(AdError errorCode) {
                // 此回调表示视频加载失败，通过此回调获取加载失败信息
                Log.i("jill", "onRewardedVideoAdFailed:" + errorCode.getCode() + "/" + errorCode.getFullErrorInfo());
                if (rewordCallBack != null) {
                    rewordCallBack.adLoadFail();
                    AdvertActionController.postAdAction("3", "adLoadFail");
                }
                adLoaded = false;
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                // 此回调表示视频开始播放
                if (rewordCallBack != null) {
                    rewordCallBack.adShow();
                    AdvertActionController.postAdAction("3", "adShow");
                }
                if (loading.isShowing()) {
                    loading.dismiss();
                }
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                // 此回调表示视频播放完毕
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError errorCode, ATAdInfo entity) {
                // 此回调表示视频播放失败，通过此回调获取播放失败信息
                Log.i("jill", "onRewardedVideoAdPlayFailed:" + errorCode.getCode() + "/" + errorCode.getFullErrorInfo());
                if (rewordCallBack != null) {
                    rewordCallBack.adFail();
                    AdvertActionController.postAdAction("3", "adFail");
                }
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                if (rewordCallBack != null) {
                    rewordCallBack.adClose();
                    AdvertActionController.postAdAction("3", "adClose");
                }

                // Reloads after close so the next showVideoAd can pass its isAdReady and adLoaded
                // check.
                mRewardVideoAd.load();
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                // 视频被点击
                if (rewordCallBack != null) {
                    rewordCallBack.adClick();
                    AdvertActionController.postAdAction("3", "adClick");
                }
            }

            // 发放奖励
            public void onReward(ATAdInfo entity) {
                // The reward is passed on through adReWord, separately from adClose.
                if (rewordCallBack != null) {
                    rewordCallBack.adReWord();
                    AdvertActionController.postAdAction("3", "adReWord");
                }
            }
        });
        mRewardVideoAd.load();
    }

    /**
     * Records the caller, shows the loading dialog, then either shows the ready ad or falls back
     * to loadReward. A null or empty id reports adLoadFail without touching the SDK.
     */
    @Override
    public void showVideoAd(SdkAdCallBack callBack) {
        Log.i("jill_ad", "activity:" + mActivity);
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Set before any branch so every listener event from this show, the timeout below
                // included, reaches this caller.
                rewordCallBack = callBack;
                if (videoId != null && !videoId.equals("")) {
                    if (loading != null) {
                        loading.show();
                    }
                    Log.i("jill_ad", "videoAd:" + mRewardVideoAd.isAdReady() + ",adload:" + adLoaded);
                    // Shows at once only when the SDK reports ready and adLoaded is true. adLoaded
                    // is written by the load listeners of both videoAdLoad and loadReward.
                    if (mRewardVideoAd.isAdReady() && (adLoaded)) {
                        // adLoadSuccess is reported before show because the ad is already cached.
                        if (rewordCallBack != null)
                            rewordCallBack.adLoadSuccess();
                        AdvertActionController.postAdAction("3", "adLoadSuccess");
                        mRewardVideoAd.show(mActivity);
                        // The Handler is created inside the UI-thread runnable, so the timeout
                        // runs on the main thread. After 10000 ms, if play start has not yet
                        // closed the dialog, it closes it and reports adLoadFail.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (loading.isShowing()) {
                                    loading.dismiss();
                                    rewordCallBack.adLoadFail();
                                    AdvertActionController.postAdAction("3", "adLoadFail");
                                }
                            }
                        }, 10000);
                    } else {
                        // Not ready: loadReward replaces the ad object and either shows it or
                        // fails at once.
                        loadReward(videoId);
                    }
                } else {
                    LogUtil.w("videoId  is  null");
                    rewordCallBack.adLoadFail();
                    AdvertActionController.postAdAction("3", "adLoadFail");
                }
            }
        });
    }

    /**
     * Replaces mRewardVideoAd with a new object whose listener also dismisses the dialog and posts
     * every event even without a callback. isAdReady is checked on the new object: if ready it
     * shows now, otherwise it closes the dialog, reports adLoadFail at once and starts a load.
     * When that load finishes, the listener reports adLoadSuccess and sets adLoaded but does not
     * show, so the ad appears only on a later showVideoAd call.
     */
    private void loadReward(String topenAdId) {
        mRewardVideoAd = new ATRewardVideoAd(mContext, topenAdId);
        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.i("jill", "onRewardedVideoAdLoaded");
                adLoaded = true;
                if (loading.isShowing()) {
                    loading.dismiss();
                }

                // 此回调表示视频广告加载成功
                if (rewordCallBack != null) {
                    rewordCallBack.adLoadSuccess();
                }
                AdvertActionController.postAdAction("3", "adLoadSuccess");
            }

            @Override
            public void onRewardedVideoAdFailed(AdError errorCode) {
                Log.i("jill", "onRewardedVideoAdFailed:" + errorCode.getCode() + "/" + errorCode.getFullErrorInfo());
                // Clearing adLoaded keeps showVideoAd from trying the fast path until a later load
                // succeeds.
                adLoaded = false;
                if (rewordCallBack != null) {
                    rewordCallBack.adLoadFail();
                }
                if (loading.isShowing()) {
                    loading.dismiss();
                }
                AdvertActionController.postAdAction("3", "adLoadFail");
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                // 此回调表示视频开始播放
                if (rewordCallBack != null) {
                    rewordCallBack.adShow();
                }
                if (loading.isShowing()) {
                    loading.dismiss();
                }
                Log.i("jill_ad", "showVideo show:" + videoId);
                AdvertActionController.postAdAction("3", "adShow");
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                // 此回调表示视频播放完毕
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError errorCode, ATAdInfo entity) {
                // 此回调表示视频播放失败，通过此回调获取播放失败信息
                Log.i("jill", "onRewardedVideoAdPlayFailed:" + errorCode.getCode() + "/" + errorCode.getFullErrorInfo());
                if (rewordCallBack != null) {
                    rewordCallBack.adFail();
                }
                AdvertActionController.postAdAction("3", "adFail");
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                if (rewordCallBack != null) {
                    rewordCallBack.adClose();
                }
                // Reloads after close so that a later show finds an ad ready.
                mRewardVideoAd.load();
                AdvertActionController.postAdAction("3", "adClose");

            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                // 视频被点击
                if (rewordCallBack != null) {
                    rewordCallBack.adClick();
                }
                AdvertActionController.postAdAction("3", "adClick");
            }

            // 发放奖励
            public void onReward(ATAdInfo entity) {
                if (rewordCallBack != null) {
                    rewordCallBack.adReWord();
                }
                AdvertActionController.postAdAction("3", "adReWord");
            }
        });

        if (mRewardVideoAd.isAdReady()) {
            mRewardVideoAd.show(mActivity);
        } else {
            if (loading.isShowing()) {
                loading.dismiss();
            }
            if (rewordCallBack != null) {
                rewordCallBack.adLoadFail();
            }
            AdvertActionController.postAdAction("3", "adLoadFail");
            mRewardVideoAd.load();
        }
    }



    /**
     * Stores the caller in the shared field that the native listener reads when the request
     * finishes.
     */
    @Override
    public void showNativeAd(SdkAdCallBack callback) {
        this.callback = callback;
        showNative();
    }

    /**
     * adWidth and adHeight are not used; the size is derived from the screen width in showNative.
     */
    @Override
    public void showNativeAd(int adWidth, int adHeight, SdkAdCallBack callback) {
        this.callback = callback;
        showNative();
    }
    /**
     * Creates the bottom-centred native container once and reuses it. Each call builds a new
     * ATNative request with its own listener, while a single ATNativeAdView is made once and
     * reused for every ad. On success the listener calls showNativeAd() to place the ad; an empty
     * id only logs and calls no callback.
     */
    public void showNative(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (nativeId != null && !nativeId.equals("")) {
                    if (adContainer == null) {
                        adContainer = new FrameLayout(mContext);
                        // This replaces the layoutParams field that the banner path also reads.
                        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
                        mActivity.addContentView(adContainer, layoutParams);
                    }
                    // 在展示广告的位置请求广告
                    atNatives = new ATNative(mContext,nativeId , new ATNativeNetworkListener() {
                        @Override
                        public void onNativeAdLoaded() {
                            // 广告数据请求成功
                            Log.i("jill","onNativeAdLoaded");
                            callback.adLoadSuccess();
                            AdvertActionController.postAdAction("4", "adLoadSuccess");
                            showNativeAd();
                        }

                        @Override
                        public void onNativeAdLoadFail(AdError adError) {
                            // 广告数据请求失败
                            Log.i("jill","onNativeAdLoadFail:"+adError.getFullErrorInfo());
                            callback.adLoadFail();
                            AdvertActionController.postAdAction("4", "adLoadFail");
                        }
                    });

                    if(anyThinkNativeAdView==null) {
                        anyThinkNativeAdView = new ATNativeAdView(mContext);
                    }

                    if(atNatives != null) {
                        // Example: on a screen 1080 pixels wide at density 2.75, padding is 28,
                        // adViewWidth is 1080 - 56 = 1024, and adViewHeight is 935 - 56 = 879.
                        int padding = dip2px(10);
                        adViewWidth = mContext.getResources().getDisplayMetrics().widthPixels - padding * 2;
                        adViewHeight = dip2px(340) - padding * 2;
                        // The target size goes to the SDK through the local extra map under
                        // key_width and key_height, set before makeAdRequest so this request
                        // carries it.
                        Map<String, Object> localExtra = new HashMap<>();
                        localExtra.put("key_width", adViewWidth);
                        localExtra.put("key_height", adViewHeight);
                        atNatives.setLocalExtra(localExtra);
                        atNatives.makeAdRequest();
                    }
                } else {
                    LogUtil.w("nativeId  is  null");
                }
            }
        });
    }
    /**
     * Converts dp to pixels using the density of mContext, so onCreate must have run. Adding 0.5
     * before truncating rounds positive results to the nearest pixel: 3 dp at density 1.5 gives
     * 4.5 + 0.5 = 5.0, which becomes 5.
     */
    public  int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * Called from the native load listener, it fetches the loaded ad, renders and prepares it in
     * the shared ad view, then shows that view in the container at adViewWidth by adViewHeight. It
     * depends on atNatives, anyThinkNativeAdView and adContainer already set by showNative.
     */
    public void showNativeAd(){
        mNativeAd = atNatives.getNativeAd();
        mNativeAd.renderAdContainer(anyThinkNativeAdView, null);
        mNativeAd.prepare(anyThinkNativeAdView, null);
        // Cleared first because the reused ad view may still sit in the container from the
        // previous ad, and a view can have only one parent.
        adContainer.removeAllViews();
        adContainer.addView(anyThinkNativeAdView, new FrameLayout.LayoutParams(adViewWidth, adViewHeight));
    }
}
