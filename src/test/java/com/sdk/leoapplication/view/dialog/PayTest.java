package com.sdk.leoapplication.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.RadioButton;

import com.sdk.leoapplication.GameFixture;
import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.StandIn;
import com.sdk.leoapplication.model.userbean.PayParam;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A game Activity inits the SDK, a user logs in and the game pays; orders live on the stand-in server. */
public class PayTest extends GameFixture {
    private String userId;

    @Test
    public void payBeforeLoginAsksToLogIn() {
        // With no user info, `pay` stops before any dialog, showing the log-in toast and reporting
        // code 11 once.
        SDK.getInstance().setUserInfo(null);
        SDK.getInstance().pay(param());
        assertEquals("请先登录再进行充值", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(11), codes);
    }

    @Test
    public void payShowsProductServerChannelsFirstSelectedAndNoCoinRow() throws Exception {
        Dialog pay = openPay();
        assertEquals("60钻石", text(pay, "tv_role_name"));
        assertEquals("6元", text(pay, "tv_money"));
        assertEquals("立即充值6元", text(pay, "tv_price"));

        // A fresh `pay.order` for the same user and price gives the channel list, so names and
        // order are checked against the server's own reply rather than a fixed list.
        JSONArray expected = new JSONObject(StandIn.post("pay.order", "user_id", userId, "price", "6"))
                .getJSONObject("data").getJSONArray("payChannel");
        GridView grid = view(pay, "listView");
        assertEquals(expected.length(), grid.getChildCount());
        for (int i = 0; i < expected.length(); i++) {
            View item = grid.getChildAt(i);
            assertEquals(expected.getJSONObject(i).getString("name"), text(item, "tv_desc"));
            // Only the first channel starts checked; every other radio must be off.
            assertEquals(i == 0, ((RadioButton) view(item, "radio")).isChecked());
        }
        // open_pfcoin is "1" in the config, but a new account holds 0 coins: the row is hidden
        assertEquals("1", SdkManager.readSdkConfig("open_pfcoin"));
        assertEquals(View.GONE, view(pay, "platcoin").getVisibility());
    }

    @Test
    public void platformCoinWithoutBalanceFails() throws Exception {
        Dialog pay = openPay();
        choose(pay, "平台币支付");
        // The coin answer arrives asynchronously, so the test waits for the failure toast; the
        // dialog stays open and no code is reported.
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pay.isShowing());
        assertTrue(codes.isEmpty());
    }

    @Test
    public void qrCodeShowsOrderCodeAndPaidStartsOneBoundedPoll() throws Exception {
        Dialog pay = openPay();
        String orderId = SDK.getInstance().getPayParam().getOrderID();
        choose(pay, "微信扫码支付");
        // The QR dialog is a new dialog, so the wait ends once the latest dialog is no longer the
        // pay dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != pay);
        Dialog qr = ShadowDialog.getLatestDialog();
        WebView page = view(qr, "wv_qrcode");
        assertEquals(StandIn.start() + "?method=pay.createQrcode&code_url=pay://wxcode/" + orderId,
                shadowOf(page).getLastLoadedUrl());

        // Baseline before the click: if it is 2, the single poll must leave the count at 7.
        int checks = count("POST pay.checkOrder");
        view(qr, "tv_qrcode_paid").performClick();
        assertFalse(qr.isShowing());
        assertFalse(pay.isShowing());
        // The first wait proves a poll started for this order; the second proves it finished.
        waitFor(() -> PayNewDialog.payThreadMap.containsKey(orderId), 5);
        waitFor(() -> !PayNewDialog.payThreadMap.containsKey(orderId), 30);
        // one poll of PayThread's 5 tries, then it ends with the order unpaid
        assertEquals(checks + 5, count("POST pay.checkOrder"));
        assertTrue(codes.isEmpty());
    }

    @Test
    public void webChannelLoadsPayPageAndBackGameEndsUnpaidAfterThreeChecks() throws Exception {
        Dialog pay = openPay();
        String orderId = SDK.getInstance().getPayParam().getOrderID();
        choose(pay, "支付宝支付");
        WebView web = view(pay, "tbs_container");
        // The pay page URL carries the order id and the channel key `alipay`.
        assertEquals(StandIn.start() + "?method=pay.pay&order_id=" + orderId + "&pay_channel=alipay",
                shadowOf(web).getLastLoadedUrl());

        int checks = count("POST pay.checkOrder");
        Dialog loading = backGame(pay, web);
        // one check a second after backGame, then one every 5 s, each answered unpaid
        for (int i = 1; i <= 3; i++) {
            // The looper's clock only moves here: the first step advances 1 s, then 5 s each. So
            // i=1 expects checks+1, i=2 expects checks+2, and i=3 expects checks+3.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(i == 1 ? 1 : 5));
            int sent = checks + i;
            waitFor(() -> count("POST pay.checkOrder") == sent);
            // The sleeps and the idle give any extra request time to appear; the equality below
            // then proves no check ran ahead of the clock.
            Thread.sleep(300);
            idle();
            Thread.sleep(300);
            assertEquals(sent, count("POST pay.checkOrder"));
        }
        // After the third unpaid answer, the flow ends with code 11, the unfinished toast and both
        // dialogs closed.
        waitFor(() -> !codes.isEmpty());

        assertEquals(List.of(11), codes);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isShowing());
        assertFalse(loading.isShowing());
    }

    @Test
    public void backGameForAnOrderTheServerRefusesEndsAtTheFirstCheck() throws Exception {
        Dialog pay = openPay();
        choose(pay, "支付宝支付");
        // Swapped in after the channel is chosen, so the page URL still used the real order. The
        // unique unknown id makes the server refuse the first check.
        SDK.getInstance().getPayParam().setOrderID("gone" + System.nanoTime());
        int checks = count("POST pay.checkOrder");
        Dialog loading = backGame(pay, view(pay, "tbs_container"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> !codes.isEmpty());
        assertFalse(loading.isShowing());
        assertFalse(pay.isShowing());

        // Twenty more seconds, four times the check interval, show that no check follows the
        // refusal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        Thread.sleep(300);
        idle();
        assertEquals(List.of(11), codes);
        assertEquals(checks + 1, count("POST pay.checkOrder"));
    }

    @Test
    public void closeButtonCancels() throws Exception {
        Dialog pay = openPay();
        // Closing reports code 13 and dismisses the dialog.
        view(pay, "iv_exit").performClick();
        assertEquals(List.of(13), codes);
        assertFalse(pay.isShowing());
    }

    /** The pay page calls backGame on the WebView's own (non-main) thread; returns the loading dialog. */
    private static Dialog backGame(Dialog pay, WebView web) throws Exception {
        // The bridge object the page script sees under `androidPayJSPlug`; `setAccessible` lets
        // the reflective call work whatever the method's access.
        Object bridge = shadowOf(web).getJavascriptInterface("androidPayJSPlug");
        Method backGame = bridge.getClass().getDeclaredMethod("backGame");
        backGame.setAccessible(true);
        List<Throwable> errors = new ArrayList<>();
        Thread page = new Thread(() -> {
            try {
                backGame.invoke(bridge);
            } catch (Exception e) {
                // `invoke` wraps the method's own exception, so the cause is stored to show the
                // real failure.
                errors.add(e.getCause() == null ? e : e.getCause());
            }
        });
        page.start();
        // Joining before the assertion makes `errors` complete and visible to this thread.
        page.join();
        assertTrue(errors.toString(), errors.isEmpty());
        Dialog loading = null;
        // Idles up to 100 rounds until a new dialog replaces the pay dialog as latest. If none
        // appears, `loading` stays the pay dialog and the assertion fails.
        for (int i = 0; i < 100 && (loading = ShadowDialog.getLatestDialog()) == pay; i++) {
            idle();
        }
        assertTrue(loading != pay && loading.isShowing());
        return loading;
    }

    private PayParam param() {
        PayParam param = new PayParam();
        param.setProductId("p60");
        param.setProductName("60钻石");
        param.setProductDesc("60钻石");
        param.setPrice(6);
        param.setRoleId("r1");
        param.setRoleName("勇者");
        param.setServerId("s1");
        param.setServerName("一区");
        // A unique CP bill makes each call a new order.
        param.setCpBill("cp" + System.nanoTime());
        param.setExtension("");
        return param;
    }

    /** Logs a new account in with the server's own reply, then the game pays and the order arrives. */
    private Dialog openPay() throws Exception {
        userId = loginNewUser();
        SDK.getInstance().pay(param());
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay instanceof PayNewDialog);
        // The grid fills only once the order reply has arrived.
        waitFor(() -> ((GridView) view(pay, "listView")).getChildCount() > 0);
        return pay;
    }

    private void choose(Dialog pay, String name) throws Exception {
        GridView grid = view(pay, "listView");
        // Every matching item is clicked; with no match, the pay button is still pressed with the
        // default first channel.
        for (int i = 0; i < grid.getCount(); i++) {
            if (((JSONObject) grid.getItemAtPosition(i)).getString("name").equals(name)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        view(pay, "ll_pay").performClick();
    }
}
