/*
 * Walks the login screen's other pages: one-key register, phone login by SMS code, forgotten
 * password, the agreement links and the customer service button. Each test starts from openLogin
 * or openPage, types into fields and clicks by view name. It then checks toasts, the codes and
 * datas lists, saved accounts in DbHelper and direct replies from the server through StandIn.post.
 * SMS codes come from the server's console through code(phone, nth), which waits for that phone's
 * nth SMS line. Tests that first create an account with phoneAccount have already used one SMS, so
 * the screen's code is the second.
 */
package com.sdk.leoapplication.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sdk.leoapplication.ConstantUtil;
import com.sdk.leoapplication.GameFixture;
import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.StandIn;
import com.sdk.leoapplication.model.remote.net.Http;
import com.sdk.leoapplication.util.sql.DbHelper;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The login screen's other pages, driven as a new user would, against the stand-in server. */
public class PagesTest extends GameFixture {

    @Test
    public void oneKeyRegisterNeedsAgreementThenLogsInAndAccountWorks() throws Exception {
        LoginActivity screen = openPage("zr_tv_login_onekey_register");
        assertEquals("一键注册", text(screen, "zr_tv_login_title_name"));
        // The account and password fields are filled asynchronously, so the test waits until the
        // account is not empty.
        waitFor(() -> !text(screen, "zr_et_register_account").isEmpty());
        String user = text(screen, "zr_et_register_account");
        String password = text(screen, "zr_et_register_password");
        assertEquals("请牢记账号密码", ShadowToast.getTextOfLatestToast());
        assertFalse(password.isEmpty());

        // Registering without ticking the agreement box only shows a toast.
        click(screen, "zr_tv_register_account_register");
        assertEquals("未同意服务协议", ShadowToast.getTextOfLatestToast());
        view(screen, "zr_cb_register_account_agree_protocol").performClick();
        click(screen, "zr_tv_register_account_register");
        waitFor(() -> !codes.isEmpty());
        assertEquals(List.of(2), codes);
        String userId = datas.get(0).getString("user_id");
        assertTrue(screen.isFinishing());

        // Auto login is turned off before reopening. The test then logs in with its own click on
        // the prefilled fields.
        SDK.getInstance().setAutoLogin(false);
        LoginActivity again = openLogin();
        assertEquals(user, text(again, "zr_et_login_username"));
        assertEquals(password, text(again, "zr_et_login_password"));
        click(again, "zr_tv_login_now_login");
        waitFor(() -> codes.size() == 2);
        // Both logins called back with code 2 and the same user_id.
        assertEquals(List.of(2, 2), codes);
        assertEquals(userId, datas.get(1).getString("user_id"));
    }

    @Test
    public void phoneLoginSendsCodeAndRegistersUnknownNumberWithPassword() throws Exception {
        String phone = unique("138");
        LoginActivity screen = openPage("zr_tv_login_phone_register");
        assertEquals("手机登录", text(screen, "zr_tv_login_title_name"));
        // Sending a code with an empty phone field only shows a toast.
        click(screen, "zr_tv_register_sendcode");
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());

        TextView send = view(screen, "zr_tv_register_sendcode");
        type(screen, "zr_et_register_phone", phone);
        click(screen, "zr_tv_register_sendcode");
        // During the countdown the button text ends with "秒" and the button cannot be clicked.
        waitFor(() -> send.getText().toString().endsWith("秒"));
        assertFalse(send.isClickable());
        String code = code(phone, 1);

        view(screen, "zr_cb_register_phone_agree_protocol").performClick();
        type(screen, "zr_et_register_code", code);
        click(screen, "zr_tv_register_phone_register");
        // For a number with no account, the first register tap only reveals the password field and
        // asks for a password; there is no callback yet.
        waitFor(() -> view(screen, "zr_ed_register_phonepwd").getVisibility() == View.VISIBLE);
        assertEquals("请设置密码", ShadowToast.getTextOfLatestToast());
        assertTrue(codes.isEmpty());

        type(screen, "zr_ed_register_phonepwd", "phone123");
        click(screen, "zr_tv_register_phone_register");
        waitFor(() -> !codes.isEmpty());
        assertEquals(List.of(2), codes);
        // The server accepts the phone as username with the md5 of the chosen password and returns
        // the same user.
        JSONObject login = new JSONObject(StandIn.post("user.login", "username", phone, "password", md5("phone123")));
        assertEquals(datas.get(0).getString("user_id"), login.getJSONObject("data").getString("user_id"));
    }

    @Test
    public void knownNumberWithCodeLogsStraightIn() throws Exception {
        String phone = unique("138");
        // phoneAccount already used SMS 1 for this phone, so the screen's code is the 2nd.
        String userId = phoneAccount(phone, "phone123");
        LoginActivity screen = loginByCode(phone, 2);
        waitFor(() -> !codes.isEmpty());

        assertEquals(List.of(2), codes);
        assertEquals(userId, datas.get(0).getString("user_id"));
        // A known number logs in without ever showing the password field.
        assertEquals(View.GONE, view(screen, "zr_ed_register_phonepwd").getVisibility());
    }

    /** No password typed: the server makes one, and that one is saved with the account. */
    @Test
    public void unknownNumberWithoutPasswordSavesServerMadePassword() throws Exception {
        String phone = unique("138");
        LoginActivity screen = loginByCode(phone, 1);
        waitFor(() -> view(screen, "zr_ed_register_phonepwd").getVisibility() == View.VISIBLE);
        // Tapping register again leaves the password field empty.
        click(screen, "zr_tv_register_phone_register");
        waitFor(() -> !codes.isEmpty());

        // The saved password equals the callback's plaintext_password, and the server accepts its
        // md5 for this phone, answering state 1.
        String saved = DbHelper.getInstance().getAllUser().get(0).password;
        assertEquals(datas.get(0).getString("plaintext_password"), saved);
        JSONObject login = new JSONObject(StandIn.post("user.login", "username", phone, "password", md5(saved)));
        assertEquals(1, login.getInt("state"));
    }

    @Test
    public void forgetPasswordResetsItAndNewPasswordLogsIn() throws Exception {
        String phone = unique("138");
        // One login through the screen saves this account in the database, so the reset below has
        // a saved account to update.
        String userId = phoneAccount(phone, "old12345");
        LoginActivity first = openLogin();
        type(first, "zr_et_login_username", phone);
        type(first, "zr_et_login_password", "old12345");
        click(first, "zr_tv_login_now_login");
        waitFor(() -> !codes.isEmpty());

        LoginActivity screen = openPage("zr_tv_login_forget_password");
        assertEquals("忘记密码", text(screen, "zr_tv_login_title_name"));
        type(screen, "zr_et_forget_phone", "20000000000");
        click(screen, "zr_tv_forget_sendcode");
        // the server refuses the number: its message shows and no countdown starts
        waitFor(() -> "请输入正确手机号码".equals(ShadowToast.getTextOfLatestToast()));
        // With no countdown, the button text does not end with "秒".
        assertFalse(text(screen, "zr_tv_forget_sendcode").endsWith("秒"));
        type(screen, "zr_et_forget_phone", phone);
        click(screen, "zr_tv_forget_sendcode");
        // SMS 1 went to phoneAccount, so the reset code is the 2nd.
        type(screen, "zr_et_forget_code", code(phone, 2));
        // A five-character password is refused locally with a toast.
        type(screen, "zr_ed_forget_phone_pwd", "new12");
        click(screen, "zr_tv_forget_phone_confirm");
        assertEquals("密码过短，用户名为6-20个字母或数字", ShadowToast.getTextOfLatestToast());

        type(screen, "zr_ed_forget_phone_pwd", "new12345678901");
        click(screen, "zr_tv_forget_phone_confirm");
        waitFor(() -> "修改成功,请登入".equals(ShadowToast.getTextOfLatestToast()));
        // Lets the page switch back to the account page after the success toast.
        idle();
        assertEquals("账号登录", text(screen, "zr_tv_login_title_name"));
        // Both the saved account and the password field now hold the new password.
        assertEquals("new12345678901", DbHelper.getInstance().getAllUser().get(0).password);
        assertEquals("new12345678901", text(screen, "zr_et_login_password"));
        click(screen, "zr_tv_login_now_login");
        waitFor(() -> codes.size() == 2);
        assertEquals(List.of(2, 2), codes);
        assertEquals(userId, datas.get(1).getString("user_id"));
    }

    @Test
    public void agreementLinksOpenUserAndPrivacyPages() throws Exception {
        LoginActivity screen = openPage("zr_tv_login_onekey_register");
        click(screen, "zr_tv_register_account_agree_protocol2");
        assertPage("用户协议", ConstantUtil.USER_URL);

        // Goes back to the account page, then on to the phone page for its privacy link.
        click(screen, "zr_ib_login_back_newgame_back");
        click(screen, "zr_tv_login_phone_register");
        click(screen, "zr_tv_register_phone_agree_protocol4");
        assertPage("隐私政策", ConstantUtil.PRIVACY_URL);
    }

    @Test
    public void customerServiceOpensQqChatOrGroupAndToastsWithoutQq() throws Exception {
        LoginActivity screen = openLogin();
        click(screen, "user_service_root");
        // With no app resolving the chat link, the button shows a toast and starts nothing.
        assertEquals("未安装手机QQ或版本不支持", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.JumpActivity");
        // Registers an activity with a VIEW filter for both schemes, so the package manager
        // resolves the chat link and the group link.
        ShadowPackageManager packages = shadowOf(game.getPackageManager());
        packages.addActivityIfNotPresent(qq);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mqqwpa");
        filter.addDataScheme("mqqopensdkapi");
        packages.addIntentFilterForActivity(qq, filter);
        click(screen, "user_service_root");
        Intent chat = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The chat link carries the service_qq value from the SDK config.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=" + SdkManager.readSdkConfig("service_qq"), chat.getDataString());

        // The shipped config chats with service_qq; switch its cached copy to the group setting.
        Method getConfig = SdkManager.class.getDeclaredMethod("getConfig");
        getConfig.setAccessible(true);
        JSONObject config = (JSONObject) getConfig.invoke(null);
        String was = config.getString("qq_and_group_switch");
        config.put("qq_and_group_switch", "2");
        try {
            click(screen, "zr_tv_login_forget_password");
            click(screen, "user_service_root");
            Intent group = shadowOf(game).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, group.getAction());
            assertTrue(group.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
            // "%3D" is the URL-encoded "=", so the encoded url parameter must end with "k="
            // followed by qq_group_key.
            assertTrue(group.getDataString().endsWith("k%3D" + config.getString("qq_group_key")));
        } finally {
            config.put("qq_and_group_switch", was);
        }
    }

    /**
     * Checks the latest dialog: its title, and that the WebView's last URL is Http.rebase(url) and
     * lies under sdk.url, so the page comes from the StandIn server. The close button must dismiss
     * it.
     */
    private static void assertPage(String title, String url) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, text(dialog, "auth_title"));
        assertEquals(Http.rebase(url), shadowOf((WebView) view(dialog, "auth_web")).getLastLoadedUrl());
        assertTrue(Http.rebase(url).startsWith(System.getProperty("sdk.url")));
        view(dialog, "auth_close").performClick();
        assertFalse(dialog.isShowing());
    }

    /** Opens the login screen and taps the account page's link to another page. */
    private LoginActivity openPage(String link) {
        LoginActivity screen = openLogin();
        click(screen, link);
        return screen;
    }

    /** On the phone page: agrees, sends a code and logs in with the phone's nth SMS code. */
    private LoginActivity loginByCode(String phone, int nth) throws InterruptedException {
        LoginActivity screen = openPage("zr_tv_login_phone_register");
        view(screen, "zr_cb_register_phone_agree_protocol").performClick();
        type(screen, "zr_et_register_phone", phone);
        click(screen, "zr_tv_register_sendcode");
        // code waits for the phone's nth SMS, so nth must count every code already sent to that
        // phone.
        type(screen, "zr_et_register_code", code(phone, nth));
        click(screen, "zr_tv_register_phone_register");
        return screen;
    }

    /** The code of the nth SMS the server printed for this phone. */
    private static String code(String phone, int nth) throws InterruptedException {
        // The trailing space after the phone stops a longer number with the same prefix from
        // matching. StandIn.code then returns the newest code, which is the nth when no later SMS
        // was sent.
        waitFor(() -> StandIn.console().stream().filter(line -> line.startsWith("sms " + phone + " ")).count() >= nth);
        return StandIn.code(phone);
    }

    /** An account registered on the server by phone and SMS code, as another device would. */
    private static String phoneAccount(String phone, String password) throws Exception {
        // Sends SMS 1 of type general straight to the server, then registers with that code and
        // the md5 of the password.
        StandIn.post("sms.sendCode", "phone", phone, "type", "general");
        JSONObject reply = new JSONObject(StandIn.post("user.registerByPhone", "phone", phone,
                "code", code(phone, 1), "password", md5(password)));
        return reply.getJSONObject("data").getString("user_id");
    }
}
