/*
 * Robolectric tests that drive the game's ad calls through the SDK's advert proxy. They check both
 * the callbacks the game receives and the report lines the server logs. Each test starts from
 * GameFixture's freshly initialized SDK; getAds idles the main looper so work posted during init
 * has run before the proxy is read. Banner and native tests also check placement: the ad view sits
 * in a FrameLayout directly under the content view, at the bottom center.
 */
package com.melderen.topen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATSDK;
import com.anythink.nativead.api.ATNativeAdView;
import com.sdk.leoapplication.GameFixture;
import com.sdk.leoapplication.Loading;
import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.StandIn;
import com.sdk.leoapplication.callback.SdkAdCallBack;
import com.sdk.leoapplication.proxy.adverting.PluginAdvertProxy;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The game's ad calls through the TopOn plug-in the SDK creates at init, under the stand-ins. */
public class AdsTest extends GameFixture {
    /**
     * Callback names in the order the SDK fired them; tests compare against exact sequences.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Records every callback by name, so one list comparison checks both order and count.
     */
    private final SdkAdCallBack callBack = new SdkAdCallBack() {
        public void adLoadSuccess() { events.add("adLoadSuccess"); }
        public void adLoadFail() { events.add("adLoadFail"); }
        public void adClick() { events.add("adClick"); }
        public void adShow() { events.add("adShow"); }
        public void adClose() { events.add("adClose"); }
        public void adFail() { events.add("adFail"); }
        public void adReWord() { events.add("adReWord"); }
    };
    private PluginAdvertProxy ads;

    @Before
    public void getAds() {
        idle();
        ads = SDK.getInstance().getAdvertProxy();
    }

    @Test
    public void bannerShowsAtTheBottomAndCloses() throws Exception {
        assertTrue(ads instanceof TopenPlugin);
        ads.showBannerAd(callBack);
        // Waits for the server's report lines, not just the looper, because the reports arrive
        // over HTTP.
        awaitReports("0", "adLoadSuccess", "adShow");
        assertEquals(Arrays.asList("adLoadSuccess", "adShow"), events);
        View banner = findAtTheBottom(ATBannerView.class);
        // Showing again while the banner is visible fires two more callbacks (events reaches 4)
        // but keeps the same view at the bottom.
        ads.showBannerAd(callBack);
        waitFor(() -> events.size() == 4);
        assertEquals(banner, findAtTheBottom(ATBannerView.class));

        ads.closeBannerAd();
        // closeBannerAd must detach the banner view from its parent.
        assertNull(banner.getParent());
        // shown again after closing: a new banner in one container at the bottom
        ads.showBannerAd(callBack);
        waitFor(() -> events.size() == 6);
        assertTrue(findAtTheBottom(ATBannerView.class) != banner);
        // Exactly one child under content, so closing and showing again does not stack containers.
        assertEquals(1, ((ViewGroup) game.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void interstitialLoadsThenShowsOnTheNextCall() throws Exception {
        // The first call only loads: adLoadSuccess with no adShow. The second call shows the
        // loaded ad. Events after the third are not checked.
        ads.showInterstitialAd(callBack);
        awaitReports("1", "adLoadSuccess");
        assertEquals(Arrays.asList("adLoadSuccess"), events);
        ads.showInterstitialAd(callBack);
        awaitReports("1", "adShow", "adClose");
        assertEquals(Arrays.asList("adLoadSuccess", "adShow", "adClose"), events.subList(0, 3));
    }

    @Test
    public void preloadedVideoPlaysBehindTheLoadingDialog() throws Exception {
        ads.showVideoAd(callBack);
        // showVideoAd shows the Loading dialog at once, before any ad callback; after adClose the
        // dialog must be hidden.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof Loading && loading.isShowing());
        awaitReports("3", "adShow", "adReWord", "adClose");
        // The expected list starts with adLoadSuccess because the video was already loaded before
        // this show call.
        assertEquals(Arrays.asList("adLoadSuccess", "adShow", "adReWord", "adClose"), events);
        assertFalse(loading.isShowing());
    }

    @Test
    public void videoPlaysOnTheSecondCallAfterAFailedPreload() throws Exception {
        // Initializing the ad library this way before videoAdLoad makes that preload fail, which
        // the test expects as adLoadFail. The second init restores the configured app id and key.
        ATSDK.init(game, "", "");
        ((TopenPlugin) ads).videoAdLoad(SdkManager.readSdkConfig("video"));
        idle();
        ATSDK.init(game, SdkManager.readSdkConfig("ad_appid"), SdkManager.readSdkConfig("ad_appkey"));
        ads.showVideoAd(callBack);
        waitFor(() -> events.contains("adLoadSuccess"));
        // The failed preload comes first, then showVideoAd's own load. This call stops at the
        // load, and the next call plays.
        assertEquals(Arrays.asList("adLoadFail", "adLoadSuccess"), events);
        ads.showVideoAd(callBack);
        waitFor(() -> events.contains("adClose"));
        // subList(2, 6) skips the two load events and checks only the play sequence.
        assertEquals(Arrays.asList("adLoadSuccess", "adShow", "adReWord", "adClose"), events.subList(2, 6));
    }

    @Test
    public void nativeAdShowsAtTheBottomOnceLoaded() throws Exception {
        ads.showNativeAd(callBack);
        awaitReports("4", "adLoadSuccess");
        assertEquals(Arrays.asList("adLoadSuccess"), events);
        View adView = findAtTheBottom(ATNativeAdView.class);
        ViewGroup container = (ViewGroup) adView.getParent();
        // The native ad view's first child must be the label with the ad text.
        assertEquals("广告", ((TextView) ((ViewGroup) adView).getChildAt(0)).getText().toString());

        ads.showNativeAd(callBack);
        waitFor(() -> events.size() == 2);
        // Showing again keeps one ad view in the container and one child inside it, so nothing is
        // added twice.
        assertEquals(1, container.getChildCount());
        assertEquals(1, ((ViewGroup) adView).getChildCount());
    }

    /** The ad view of this type on the game's screen, once its container is seen at the bottom of it. */
    private View findAtTheBottom(Class<?> type) {
        // Searches the whole content tree for the view, then asserts its parent's placement. If no
        // view of the type is found, getParent throws.
        View view = find((ViewGroup) game.findViewById(android.R.id.content), type);
        FrameLayout container = (FrameLayout) view.getParent();
        assertEquals(android.R.id.content, ((View) container.getParent()).getId());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        return view;
    }

    private static View find(ViewGroup group, Class<?> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A matching child is returned, and a non-group child is tested and skipped. A group
            // that is not the type is searched recursively and its result tested; null is returned
            // when nothing matches.
            View found = type.isInstance(child) || !(child instanceof ViewGroup) ? child : find((ViewGroup) child, type);
            if (type.isInstance(found)) return found;
        }
        return null;
    }

    /** Idles the main looper until the server printed `report advert TYPE ACTION` for each action. */
    private static void awaitReports(String type, String... actions) throws InterruptedException {
        for (String action : actions) {
            // Actions are awaited one by one, each for at most waitFor's 10 s. Since console is
            // only searched for each line, the lines may appear in any order.
            String line = "report advert " + type + " " + action;
            waitFor(() -> StandIn.console().contains(line));
        }
    }
}
