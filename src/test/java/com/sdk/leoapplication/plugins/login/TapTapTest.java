/*
 * Drives TapTap login on the game Activity through initTapTap and requestTapTapAuthorization, then
 * checks the codes and datas lists, the latest toast and whether an Activity was started.
 * authorizeNewTapTapAccount asks the server directly whether the fresh TapTap account is bound,
 * then opens the bind screen from the recorded Intent. page runs pending main-looper work before
 * reading the screen's current fragment. The unreachable-server test points sdk.url at a closed
 * port and moves it back in finally with StandIn.start.
 */
package com.sdk.leoapplication.plugins.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.sdk.leoapplication.ConstantUtil;
import com.sdk.leoapplication.GameFixture;
import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.StandIn;
import com.sdk.leoapplication.plugins.login.ui.BindAccountFragment;
import com.sdk.leoapplication.plugins.login.ui.ChooseBindTypeFragment;
import com.sdk.leoapplication.plugins.login.ui.TapTapAccountBindActivity;
import com.sdk.leoapplication.util.ResourcesUtil;
import com.sdk.leoapplication.util.SpUtil;
import com.taptap.sdk.TapLoginHelper;

import java.net.ServerSocket;
import java.util.List;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowToast;

/**
 * A game Activity inits the SDK, then TapTap (client id) and asks for authorization; the TapTap
 * stand-in keeps its init for the JVM, so the test without init runs first (name order).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TapTapTest extends GameFixture {

    /**
     * The "a_" prefix sorts this test first under NAME_ASCENDING, before any test of this class
     * has called initTapTap.
     */
    @Test
    public void a_authorizationWithoutInitShowsError() throws Exception {
        TapTapLogin.getInstance().requestTapTapAuthorization(game);
        waitFor(() -> "授权登录失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failure only shows a toast; no bind screen is launched.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void quickLoginThenSecondAuthorizationLogsStraightIn() throws Exception {
        TapTapAccountBindActivity bind = authorizeNewTapTapAccount();
        click(bind, "act_cbt_tv_quick_login");
        // Exactly one callback with code 2 is expected, and its user_id must match both the id
        // stored in SpUtil and the SDK's user info.
        waitFor(() -> codes.size() == 1);
        assertEquals(2, (int) codes.get(0));
        String userId = datas.get(0).getString("user_id");
        assertEquals(userId, SpUtil.init(game).getString(ConstantUtil.LOCAL_STORAGE_USER_ID, ""));
        assertEquals(userId, SDK.getInstance().getUserInfo().getUserId());
        assertTrue(bind.isFinishing());

        // The account is bound now, so a second authorization calls back with the same user_id and
        // starts nothing.
        TapTapLogin.getInstance().requestTapTapAuthorization(game);
        waitFor(() -> codes.size() == 2);
        assertEquals(2, (int) codes.get(1));
        assertEquals(userId, datas.get(1).getString("user_id"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void phonePageGetsCodeAndBindsPhoneAccount() throws Exception {
        TapTapAccountBindActivity bind = authorizeNewTapTapAccount();
        // Opening the account page and going back checks that the back button returns to the
        // choose page before the real attempt.
        click(bind, "act_cbt_tv_login_account");
        assertTrue(page(bind) instanceof BindAccountFragment);
        click(bind, "act_bg_iv_back");
        assertTrue(page(bind) instanceof ChooseBindTypeFragment);
        click(bind, "act_cbt_tv_login_account");

        String phone = unique("139");
        type(bind, "act_ba_et_phone", phone);
        click(bind, "act_ba_tv_get_verification_code");
        String code = StandIn.code(phone);
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // With the code field still empty, the bind is refused locally with a toast.
        click(bind, "act_ba_tv_bind");
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

        type(bind, "act_ba_et_verification_code", code);
        click(bind, "act_ba_tv_bind");
        waitFor(() -> codes.size() == 1);
        assertEquals(2, (int) codes.get(0));
        assertEquals(phone, datas.get(0).getString("phone"));
        assertTrue(bind.isFinishing());
    }

    @Test
    public void authorizationWithTheServerUnreachableShowsErrorAndReportsFailure() throws Exception {
        // TapTap is initialized first, so authorization gets as far as the network call.
        TapTapLogin.getInstance().initTapTap(game, "tap_client_id");
        int closedPort;
        // Binding port 0 yields a free port. Closing the socket leaves nothing listening there, so
        // the SDK's requests fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("sdk.url", "http://127.0.0.1:" + closedPort + "/");
        try {
            TapTapLogin.getInstance().requestTapTapAuthorization(game);
            waitFor(() -> !codes.isEmpty());
        } finally {
            // In finally, so sdk.url points back at the server even if the wait times out, and
            // later tests are unaffected.
            StandIn.start();
        }
        // Only one callback arrives, with code 4.
        assertEquals(List.of(4), codes);
        assertEquals("授权登录失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /** initTapTap + authorization of a new TapTap account: the bind screen opens on the choose page. */
    private TapTapAccountBindActivity authorizeNewTapTapAccount() throws Exception {
        TapTapLogin.getInstance().initTapTap(game, "tap_client_id");
        TapTapLogin.getInstance().requestTapTapAuthorization(game);
        // Waits until an Activity start is recorded; peek leaves it in place for
        // getNextStartedActivity below.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Queries the server with the token the TapTap library now holds. is_bind 0 confirms a new
        // account, and its openid must reach the choose page's arguments.
        JSONObject reply = new JSONObject(StandIn.post("otherlogin.isBindTaptap",
                "access_token", TapLoginHelper.getCurrentAccessToken().access_token));
        String openId = reply.getJSONObject("data").getString("openid");
        assertEquals(0, reply.getJSONObject("data").getInt("is_bind"));
        assertEquals(TapTapAccountBindActivity.class.getName(), intent.getComponent().getClassName());

        TapTapAccountBindActivity bind = open(TapTapAccountBindActivity.class, intent);
        Fragment page = page(bind);
        assertTrue(page instanceof ChooseBindTypeFragment);
        assertEquals(openId, page.getArguments().getString(TapTapLogin.TAPTAP_OPENID));
        return bind;
    }

    private static Fragment page(TapTapAccountBindActivity bind) {
        // Lets pending fragment transactions run before the container's fragment is looked up.
        idle();
        return bind.getSupportFragmentManager().findFragmentById(
                ResourcesUtil.getViewId(bind, "act_tba_fragment_container"));
    }
}
