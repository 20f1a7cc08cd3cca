package com.sdk.leoapplication.plugins.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sdk.leoapplication.ConstantUtil;
import com.sdk.leoapplication.NullTextToastShadow;
import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.StandIn;
import com.sdk.leoapplication.plugins.login.ui.BindAccountFragment;
import com.sdk.leoapplication.plugins.login.ui.ChooseBindTypeFragment;
import com.sdk.leoapplication.plugins.login.ui.TapTapAccountBindActivity;
import com.sdk.leoapplication.util.ResourcesUtil;
import com.sdk.leoapplication.util.SpUtil;
import com.taptap.sdk.TapLoginHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A game Activity inits the SDK, then TapTap (client id) and asks for authorization; the TapTap
 * stand-in keeps its init for the JVM, so the test without init runs first (name order).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToastShadow.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TapTapTest {
    private final List<Integer> codes = new ArrayList<>();
    private final List<JSONObject> datas = new ArrayList<>();
    private ActivityController<TapTapAccountBindActivity> screen;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        SDK.getInstance().init(game, (code, data) -> {
            codes.add(code);
            datas.add(data);
        });
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void a_authorizationWithoutInitShowsError() throws Exception {
        TapTapLogin.getInstance().requestTapTapAuthorization(game);
        waitFor(() -> "授权登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void quickLoginThenSecondAuthorizationLogsStraightIn() throws Exception {
        TapTapAccountBindActivity bind = authorizeNewTapTapAccount();
        click(bind, "act_cbt_tv_quick_login");
        waitFor(() -> codes.size() == 1);
        assertEquals(2, (int) codes.get(0));
        String userId = datas.get(0).getString("user_id");
        assertEquals(userId, SpUtil.init(game).getString(ConstantUtil.LOCAL_STORAGE_USER_ID, ""));
        assertEquals(userId, SDK.getInstance().getUserInfo().getUserId());
        assertTrue(bind.isFinishing());

        TapTapLogin.getInstance().requestTapTapAuthorization(game);
        waitFor(() -> codes.size() == 2);
        assertEquals(2, (int) codes.get(1));
        assertEquals(userId, datas.get(1).getString("user_id"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void phonePageGetsCodeAndBindsPhoneAccount() throws Exception {
        TapTapAccountBindActivity bind = authorizeNewTapTapAccount();
        click(bind, "act_cbt_tv_login_account");
        assertTrue(page(bind) instanceof BindAccountFragment);
        click(bind, "act_bg_iv_back");
        assertTrue(page(bind) instanceof ChooseBindTypeFragment);
        click(bind, "act_cbt_tv_login_account");

        String phone = "139" + (10000000 + new Random().nextInt(90000000));
        ((TextView) view(bind, "act_ba_et_phone")).setText(phone);
        click(bind, "act_ba_tv_get_verification_code");
        String code = StandIn.code(phone);
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(bind, "act_ba_tv_bind");
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((TextView) view(bind, "act_ba_et_verification_code")).setText(code);
        click(bind, "act_ba_tv_bind");
        waitFor(() -> codes.size() == 1);
        assertEquals(2, (int) codes.get(0));
        assertEquals(phone, datas.get(0).getString("phone"));
        assertTrue(bind.isFinishing());
    }

    /** initTapTap + authorization of a new TapTap account: the bind screen opens on the choose page. */
    private TapTapAccountBindActivity authorizeNewTapTapAccount() throws Exception {
        TapTapLogin.getInstance().initTapTap(game, "tap_client_id");
        TapTapLogin.getInstance().requestTapTapAuthorization(game);
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        JSONObject reply = new JSONObject(StandIn.post("otherlogin.isBindTaptap",
                "access_token", TapLoginHelper.getCurrentAccessToken().access_token));
        String openId = reply.getJSONObject("data").getString("openid");
        assertEquals(0, reply.getJSONObject("data").getInt("is_bind"));
        assertEquals(TapTapAccountBindActivity.class.getName(), intent.getComponent().getClassName());

        screen = Robolectric.buildActivity(TapTapAccountBindActivity.class, intent).setup();
        TapTapAccountBindActivity bind = screen.get();
        Fragment page = page(bind);
        assertTrue(page instanceof ChooseBindTypeFragment);
        assertEquals(openId, page.getArguments().getString(TapTapLogin.TAPTAP_OPENID));
        return bind;
    }

    private static Fragment page(TapTapAccountBindActivity bind) {
        shadowOf(Looper.getMainLooper()).idle();
        return bind.getSupportFragmentManager().findFragmentById(
                ResourcesUtil.getViewId(bind, "act_tba_fragment_container"));
    }

    private static <T extends View> T view(Activity activity, String name) {
        return activity.findViewById(ResourcesUtil.getViewId(activity, name));
    }

    private static void click(Activity activity, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view(activity, name).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
