/*
 * Opens each SDK dialog on the game Activity after a fresh login, then checks texts, toasts, the
 * dialog's showing state and the user info the SDK keeps. Every callback is recorded as a string
 * in calls. The main looper's clock is advanced with idleFor to drive the bind-phone countdown.
 * User info is turned into JSON with GsonUtils so its fields can be read.
 */
package com.sdk.leoapplication.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.gz.lib.GsonUtils;
import com.sdk.leoapplication.GameFixture;
import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.StandIn;
import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.util.ResourcesUtil;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A game inits the SDK, a user logs in with the stand-in server's reply, and the game opens the dialogs. */
public class DialogsTest extends GameFixture {
    /**
     * Each callback is recorded as its method name, followed by the JSON when one is passed; an
     * empty JSONObject gives "onFail {}".
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final SdkCallback callback = new SdkCallback() {
        public void onSuccess(JSONObject data) { calls.add("onSuccess " + data); }
        public void onSuccess() { calls.add("onSuccess"); }
        public void onFail(JSONObject data) { calls.add("onFail " + data); }
        public void onFail() { calls.add("onFail"); }
    };

    /**
     * Runs before every test, so each dialog has a logged-in user, which the real-name test needs.
     */
    @Before
    public void logIn() throws Exception {
        loginNewUser();
    }

    // Its close button (不同意) kills the process and calls System.exit(0), so it is not clicked here.
    @Test
    public void agreementShowsAppNameAndLinksToPagesAndAgreeCallsOnSuccess() throws Exception {
        new AgreementInstructionDialog().showDialog(game, callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("用户隐私协议说明", text(dialog, "instruction_title"));
        TextView content = view(dialog, "instruction_content");
        String appName = game.getString(ResourcesUtil.getStringId(game, "app_name"));
        assertEquals("欢迎您来到" + appName + "！为了更好保障您的个人权益，在使用本游戏前，请务必审慎阅读《隐私政策》及《用户协议》"
                + "内所有条款。请点击“同意”开始使用我们的服务。如您拒绝，将无法进入游戏", content.getText().toString());

        Spanned spanned = (Spanned) content.getText();
        // Two links are expected in text order: the privacy policy first, then the user agreement.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        String[][] expected = {{"《隐私政策》", "隐私政策", "pages/privacy.html"}, {"《用户协议》", "用户协议", "pages/agreement_user.html"}};
        assertEquals(2, links.length);
        for (int i = 0; i < 2; i++) {
            assertEquals(expected[i][0], spanned.subSequence(spanned.getSpanStart(links[i]), spanned.getSpanEnd(links[i])).toString());
            // Clicking a span opens an AuthDialog titled after the link that loads its page path
            // under the base URL StandIn.start returns.
            links[i].onClick(content);
            Dialog page = ShadowDialog.getLatestDialog();
            assertTrue(page instanceof AuthDialog && page.isShowing());
            assertEquals(expected[i][1], text(page, "auth_title"));
            assertEquals(StandIn.start() + expected[i][2], shadowOf((WebView) view(page, "auth_web")).getLastLoadedUrl());
            page.dismiss();
        }
        // Opening and closing the linked pages must not fire the callback; only the agree button
        // does, once.
        assertTrue(calls.isEmpty());

        view(dialog, "instruction_sure").performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("onSuccess"), calls);
    }

    @Test
    public void bindPhoneSendsCodeCountsDownAndBinds() throws Exception {
        new BindPhoneDialog().showDialog(game, callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("绑定手机", text(dialog, "zr_tv_login_title_name"));
        String phone = unique("139");
        type(dialog, "zr_et_bind_phone", phone);
        TextView send = view(dialog, "zr_tv_bind_sendcode");
        send.performClick();
        // The countdown text appears asynchronously, so the test waits for it.
        waitFor(() -> send.getText().toString().endsWith("秒"));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isClickable());
        String code = StandIn.code(phone);
        // The server logs this code with type "bind".
        assertTrue(StandIn.console().contains("sms " + phone + " bind " + code));
        // 30 s of main-looper time leaves "30秒". 31 s more, 61 s in all, ends the countdown,
        // bringing back the "发送" text and clickability.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("30秒", send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("发送", send.getText().toString());
        assertTrue(send.isClickable());

        type(dialog, "zr_et_bind_code", code);
        view(dialog, "zr_tv_bind_phone_confirm").performClick();
        waitFor(() -> !calls.isEmpty());
        assertEquals(List.of("onSuccess"), calls);
        assertFalse(dialog.isShowing());
        // After the callback, the SDK's user info holds the bound phone as bindPhone.
        assertEquals(phone, new JSONObject(GsonUtils.toJson(SDK.getInstance().getUserInfo())).getString("bindPhone"));
    }

    @Test
    public void bindPhoneRefusesTenDigitsAndSkipReportsEmptyFail() {
        new BindPhoneDialog().showDialog(game, callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Ten digits fail the local check: a toast appears, and the button text stays unchanged
        // with no countdown.
        type(dialog, "zr_et_bind_phone", "1390000000");
        TextView send = view(dialog, "zr_tv_bind_sendcode");
        send.performClick();
        assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals("发送", send.getText().toString());

        // Skipping closes the dialog and reports onFail with an empty JSON object.
        view(dialog, "zr_tv_bind_phone_jump").performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("onFail {}"), calls);
    }

    @Test
    public void realNameNeedsBothFields() {
        new CertificationConfirmDialog().showDialog(game, callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, "tv_realname", "张三");
        // With only the name filled, submit shows a toast, keeps the dialog open and fires no
        // callback.
        view(dialog, "tv_submit").performClick();
        assertEquals("姓名以及证件号码不能为空，请重新输入", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(calls.isEmpty());
    }

    // The server answers only a logged-in user's sdk token and masks the ID number it returns.
    @Test
    public void realNameSendsTokenAndKeepsServerAnswer() throws Exception {
        new CertificationConfirmDialog().showDialog(game, callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The name is padded with spaces, but the stored trueName is "张三" without them.
        type(dialog, "tv_realname", " 张三 ");
        type(dialog, "tv_idno", "11010519491231002X");
        view(dialog, "tv_submit").performClick();
        waitFor(() -> !calls.isEmpty());
        assertEquals(List.of("onSuccess"), calls);
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        JSONObject user = new JSONObject(GsonUtils.toJson(SDK.getInstance().getUserInfo()));
        assertEquals("张三", user.getString("trueName"));
        assertEquals("110105********002X", user.getString("idNo"));
    }
}
