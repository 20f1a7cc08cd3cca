package com.sdk.leoapplication.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sdk.leoapplication.NullTextToastShadow;
import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.StandIn;
import com.sdk.leoapplication.util.JJUtils;
import com.sdk.leoapplication.util.ResourcesUtil;
import com.sdk.leoapplication.util.sql.DbHelper;
import com.sdk.leoapplication.util.sql.UserData;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A game Activity inits the SDK and opens the login screen; accounts live on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToastShadow.class)
public class LoginTest {
    private final List<Integer> codes = new ArrayList<>();
    private final List<JSONObject> datas = new ArrayList<>();
    private final List<ActivityController<LoginActivity>> screens = new ArrayList<>();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // the double-click guard keeps its last click time across tests: this call settles it
        JJUtils.isFastDoubleClick();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        SDK.getInstance().init(game, (code, data) -> {
            codes.add(code);
            datas.add(data);
        });
    }

    @After
    public void tearDown() {
        for (ActivityController<LoginActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void accountLoginReportsUserClosesScreenAndSavesAccount() throws Exception {
        String user = newName();
        String userId = register(user, "secret1");
        LoginActivity screen = openLogin();
        assertEquals("账号登录", text(screen, "zr_tv_login_title_name"));
        assertEquals(View.GONE, view(screen, "zr_ib_login_userlist").getVisibility());

        type(screen, user, "secret1");
        clickLogin(screen);
        waitFor(() -> !codes.isEmpty());

        assertEquals(List.of(2), codes);
        assertEquals(userId, datas.get(0).getString("user_id"));
        assertTrue(screen.isFinishing());

        LoginActivity again = openLogin();
        assertEquals(user, text(again, "zr_et_login_username"));
        ListView list = savedList(again);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(text(row, "tv_username").startsWith(user));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyUsernameSendsNothing() throws Exception {
        String user = newName();
        register(user, "secret1");
        String expected = new JSONObject(StandIn.post("user.login", "username", user, "password", md5("wrong12")))
                .getString("message");
        LoginActivity screen = openLogin();

        type(screen, user, "wrong12");
        clickLogin(screen);
        waitFor(() -> !codes.isEmpty());
        assertEquals(List.of(4), codes);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        int requests = loginRequests();
        type(screen, "", "secret1");
        clickLogin(screen);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(requests, loginRequests());
        assertEquals(1, codes.size());
    }

    @Test
    public void savedAccountPickedWithEmptyPasswordLogsInByToken() throws Exception {
        String user = newName();
        String userId = register(user, "secret1");
        loginThroughScreen(user, "secret1");
        LoginActivity screen = openLogin();

        ListView list = savedList(screen);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(user, text(screen, "zr_et_login_username"));
        ((EditText) view(screen, "zr_et_login_password")).setText("");
        int tokenLogins = count("POST user.tokenLogin");
        clickLogin(screen);
        waitFor(() -> !codes.isEmpty());

        assertEquals(List.of(2), codes);
        assertEquals(userId, datas.get(0).getString("user_id"));
        waitFor(() -> count("POST user.tokenLogin") == tokenLogins + 1);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deletingSavedAccountRemovesItFromListAndDatabase() throws Exception {
        String first = newName();
        String second = newName();
        register(first, "secret1");
        register(second, "secret2");
        loginThroughScreen(first, "secret1");
        loginThroughScreen(second, "secret2");
        LoginActivity screen = openLogin();

        ListView list = savedList(screen);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(first, ((UserData) list.getAdapter().getItem(1)).username);
        list.getAdapter().getView(1, null, list).findViewById(ResourcesUtil.getViewId(screen, "iv_delete")).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(first));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, list.getAdapter().getCount());
        assertEquals(second, ((UserData) list.getAdapter().getItem(0)).username);
        List<UserData> saved = DbHelper.getInstance().getAllUser();
        assertEquals(1, saved.size());
        assertEquals(second, saved.get(0).username);
    }

    /** The game starts the screen with an Intent, as the README shows. */
    private LoginActivity openLogin() {
        game.startActivity(new Intent(game, LoginActivity.class));
        Intent started = shadowOf(game).getNextStartedActivity();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, started).setup();
        screens.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private void loginThroughScreen(String user, String password) throws Exception {
        LoginActivity screen = openLogin();
        type(screen, user, password);
        clickLogin(screen);
        waitFor(screen::isFinishing);
        codes.clear();
        datas.clear();
    }

    /** A user takes a second before each click on 立即登录, which ignores double clicks. */
    private static void clickLogin(Activity screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view(screen, "zr_tv_login_now_login").performClick();
    }

    /** Opens the saved-account popup with its button and returns its list. */
    private ListView savedList(LoginActivity screen) {
        view(screen, "zr_ib_login_userlist").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView();
    }

    private static void type(Activity screen, String user, String password) {
        ((EditText) view(screen, "zr_et_login_username")).setText(user);
        ((EditText) view(screen, "zr_et_login_password")).setText(password);
    }

    private static View view(Activity screen, String name) {
        return screen.findViewById(ResourcesUtil.getViewId(screen, name));
    }

    private static String text(Activity screen, String name) {
        return ((TextView) view(screen, name)).getText().toString();
    }

    private static String text(View root, String name) {
        return ((TextView) root.findViewById(ResourcesUtil.getViewId(root.getContext(), name))).getText().toString();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("no reply handled");
    }

    private static int loginRequests() {
        return count("POST user.login");
    }

    private static int count(String line) {
        int n = 0;
        for (String printed : StandIn.console()) {
            if (printed.equals(line)) {
                n++;
            }
        }
        return n;
    }

    private static String register(String user, String password) throws Exception {
        JSONObject reply = new JSONObject(StandIn.post("user.register", "username", user, "password", md5(password)));
        return reply.getJSONObject("data").getString("user_id");
    }

    private static String newName() {
        return "lt" + (10000000 + new Random().nextInt(90000000));
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
