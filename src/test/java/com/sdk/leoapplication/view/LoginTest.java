/*
 * Exercises the account login screen. Accounts are registered on the server, the screen is opened
 * with openLogin, fields are typed and login is clicked. Results are read from the codes and datas
 * lists, toasts, the requests the server logs and the saved-account database. loginThroughScreen
 * logs an account in and clears codes and datas, so a test's own assertions start empty. savedList
 * and delete drive the saved-account popup and its confirm dialog.
 */
package com.sdk.leoapplication.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sdk.leoapplication.GameFixture;
import com.sdk.leoapplication.StandIn;
import com.sdk.leoapplication.util.SpUtil;
import com.sdk.leoapplication.util.sql.DbHelper;
import com.sdk.leoapplication.util.sql.UserData;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A game Activity inits the SDK and opens the login screen; accounts live on the stand-in server. */
public class LoginTest extends GameFixture {

    @Test
    public void accountLoginReportsUserClosesScreenAndSavesAccount() throws Exception {
        String user = unique("lt");
        String userId = register(user, "secret1").getJSONObject("data").getString("user_id");
        LoginActivity screen = openLogin();
        assertEquals("账号登录", text(screen, "zr_tv_login_title_name"));
        // With no account saved yet, the button that opens the saved list is hidden.
        assertEquals(View.GONE, view(screen, "zr_ib_login_userlist").getVisibility());

        typeAccount(screen, user, "secret1");
        click(screen, "zr_tv_login_now_login");
        // The login reply arrives asynchronously, so the test waits for the first callback code.
        waitFor(() -> !codes.isEmpty());

        assertEquals(List.of(2), codes);
        assertEquals(userId, datas.get(0).getString("user_id"));
        assertTrue(screen.isFinishing());

        // A second screen shows that the login was saved: the username is prefilled and the popup
        // has one row.
        LoginActivity again = openLogin();
        assertEquals(user, text(again, "zr_et_login_username"));
        ListView list = savedList(again);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(text(row, "tv_username").startsWith(user));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyUsernameSendsNothing() throws Exception {
        String user = unique("lt");
        register(user, "secret1");
        // The expected message comes from the server itself, sent the same wrong password in md5
        // form, so the test does not fix the server's wording.
        String expected = new JSONObject(StandIn.post("user.login", "username", user, "password", md5("wrong12")))
                .getString("message");
        LoginActivity screen = openLogin();

        typeAccount(screen, user, "wrong12");
        click(screen, "zr_tv_login_now_login");
        waitFor(() -> !codes.isEmpty());
        assertEquals(List.of(4), codes);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
        // A failed login leaves the screen open.
        assertFalse(screen.isFinishing());

        // The count of user.login requests logged so far must not change after the empty-username
        // click.
        int requests = count("POST user.login");
        typeAccount(screen, "", "secret1");
        click(screen, "zr_tv_login_now_login");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        // Gives any request sent in the background time to reach the server log before counting
        // again.
        Thread.sleep(300);
        idle();
        assertEquals(requests, count("POST user.login"));
        // Still only the one callback from the wrong password.
        assertEquals(1, codes.size());
    }

    @Test
    public void savedAccountPickedWithEmptyPasswordLogsInByToken() throws Exception {
        String user = unique("lt");
        String userId = register(user, "secret1").getJSONObject("data").getString("user_id");
        loginThroughScreen(user, "secret1");
        LoginActivity screen = openLogin();

        ListView list = savedList(screen);
        // Picking the saved row fills the username. The emptied password then makes the screen log
        // in by token, which shows up as one more user.tokenLogin request.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(user, text(screen, "zr_et_login_username"));
        type(screen, "zr_et_login_password", "");
        int tokenLogins = count("POST user.tokenLogin");
        click(screen, "zr_tv_login_now_login");
        waitFor(() -> !codes.isEmpty());

        assertEquals(List.of(2), codes);
        assertEquals(userId, datas.get(0).getString("user_id"));
        // The server's log line arrives through StandIn's reader thread, so the test waits for it
        // instead of asserting at once.
        waitFor(() -> count("POST user.tokenLogin") == tokenLogins + 1);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deletingSavedAccountRemovesItFromListAndDatabase() throws Exception {
        String first = unique("lt");
        String second = unique("lt");
        String third = unique("lt");
        register(first, "secret1");
        register(second, "secret2");
        register(third, "secret3");
        // Three logins save three accounts. The list shows the newest first, so index 2 holds the
        // first account and index 0 the third.
        loginThroughScreen(first, "secret1");
        loginThroughScreen(second, "secret2");
        loginThroughScreen(third, "secret3");
        LoginActivity screen = openLogin();

        ListView list = savedList(screen);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(first, ((UserData) list.getAdapter().getItem(2)).username);
        delete(list, 2, first);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(third, ((UserData) list.getAdapter().getItem(0)).username);
        // The removed row is gone from the database too, not only from the adapter.
        assertEquals(2, DbHelper.getInstance().getAllUser().size());

        // the picked account deleted: the next one takes its place, with its own token and password
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Deleting the picked account, third at index 0, moves the fields, the password and
        // SpUtil's token and id to the one left, second.
        delete(list, 0, third);
        List<UserData> saved = DbHelper.getInstance().getAllUser();
        assertEquals(1, saved.size());
        assertEquals(second, saved.get(0).username);
        assertEquals(second, text(screen, "zr_et_login_username"));
        assertEquals("secret2", text(screen, "zr_et_login_password"));
        assertEquals(saved.get(0).token, SpUtil.init(game).getString("user_token", ""));
        assertEquals(saved.get(0).uid, SpUtil.init(game).getString("user_id", ""));
    }

    private void loginThroughScreen(String user, String password) throws Exception {
        LoginActivity screen = openLogin();
        typeAccount(screen, user, password);
        click(screen, "zr_tv_login_now_login");
        waitFor(screen::isFinishing);
        // Cleared so callbacks from this setup login do not count in the caller's assertions.
        codes.clear();
        datas.clear();
    }

    /** Taps a saved account's delete icon and confirms the dialog that names it. */
    private static void delete(ListView list, int position, String user) {
        view(list.getAdapter().getView(position, null, list), "iv_delete").performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The confirm dialog must name the account being deleted.
        assertTrue(shadowOf(dialog).getMessage().toString().contains(user));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the delete's UI updates run before the caller reads the list.
        idle();
    }

    /** Opens the saved-account popup with its button and returns its list. */
    private ListView savedList(LoginActivity screen) {
        view(screen, "zr_ib_login_userlist").performClick();
        idle();
        // The popup is taken from the application's shadow as the latest one shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView();
    }

    private static void typeAccount(LoginActivity screen, String user, String password) {
        type(screen, "zr_et_login_username", user);
        type(screen, "zr_et_login_password", password);
    }
}
