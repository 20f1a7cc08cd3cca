package com.sdk.leoapplication;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sdk.leoapplication.util.JJUtils;
import com.sdk.leoapplication.util.LoginDataUtil;
import com.sdk.leoapplication.util.ResourcesUtil;
import com.sdk.leoapplication.util.SpUtil;
import com.sdk.leoapplication.view.LoginActivity;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A game Activity that inits the SDK against the stand-in server, with what its tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameFixture {
    /** What the SDK gave the game's listener. */
    protected final List<Integer> codes = new CopyOnWriteArrayList<>();
    protected final List<JSONObject> datas = new CopyOnWriteArrayList<>();
    private final List<ActivityController<?>> screens = new CopyOnWriteArrayList<>();
    protected Activity game;

    @Before
    public void startGame() throws Exception {
        StandIn.start();
        // the double-click guard keeps its last click time across tests: this call settles it
        JJUtils.isFastDoubleClick();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        SDK.getInstance().init(game, (code, data) -> {
            codes.add(code);
            datas.add(data);
        });
        // an earlier test's phone or one-key login turns it on
        SDK.getInstance().setAutoLogin(false);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    /** Builds the screen an Intent starts; it is closed after the test. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        idle();
        return controller.get();
    }

    /** The game starts the login screen with an Intent, as the README shows. */
    protected LoginActivity openLogin() {
        game.startActivity(new Intent(game, LoginActivity.class));
        return open(LoginActivity.class, shadowOf(game).getNextStartedActivity());
    }

    /** Registers a new account on the server and logs it in with the server's own reply. */
    protected String loginNewUser() throws Exception {
        JSONObject reply = register(unique("u"), "secret1");
        LoginDataUtil.saveDataJsonObject(reply, SpUtil.init(game), ConstantUtil.NORMAL, "secret1");
        codes.clear();
        datas.clear();
        return reply.getJSONObject("data").getString("user_id");
    }

    protected static JSONObject register(String user, String password) throws Exception {
        return new JSONObject(StandIn.post("user.register", "username", user, "password", md5(password)));
    }

    protected static String unique(String prefix) {
        return prefix + (10000000 + new Random().nextInt(90000000));
    }

    protected static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** How many times the server printed this line. */
    protected static int count(String line) {
        return (int) StandIn.console().stream().filter(line::equals).count();
    }

    /** A view of an Activity, Dialog or View by its resource name. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Object root, String name) {
        int id = ResourcesUtil.getViewId(RuntimeEnvironment.getApplication(), name);
        if (root instanceof Activity) {
            return (T) ((Activity) root).findViewById(id);
        }
        return (T) (root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id));
    }

    protected static String text(Object root, String name) {
        return ((TextView) view(root, name)).getText().toString();
    }

    protected static void type(Object root, String name, String text) {
        ((TextView) view(root, name)).setText(text);
    }

    /** Taps a view past the SDK's double-click guard (500 ms of the clock) and runs what it posts. */
    protected static void click(Object root, String name) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(name, view(root, name).performClick());
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, 10);
    }

    /** Idles the main looper until done (the server's reply handled), for at most these seconds. */
    protected static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 50; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
