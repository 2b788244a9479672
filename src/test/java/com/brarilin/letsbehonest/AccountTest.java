/*
 * Robolectric tests that drive MainActivity through Harness against the GameServer that
 * AppTestBase starts for each test. Harness clicks and waits; the tests then check toasts, the
 * fragment shown, what PrefsManager stored, and sessions opened directly on the server through
 * Harness.api. GameServer.minVersion is static and shared. AppTestBase resets it after every test,
 * so one test's value does not reach another.
 */
package com.brarilin.letsbehonest;

import static com.brarilin.letsbehonest.Harness.click;
import static com.brarilin.letsbehonest.Harness.waitFor;
import static com.brarilin.letsbehonest.Harness.waitForFragment;
import static com.brarilin.letsbehonest.Harness.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.brarilin.letsbehonest.activities.MainActivity;
import com.brarilin.letsbehonest.data.DeckRegistry;
import com.brarilin.letsbehonest.data.User;
import com.brarilin.letsbehonest.fragments.CameraFragment;
import com.brarilin.letsbehonest.fragments.CreateAccountFragment;
import com.brarilin.letsbehonest.fragments.EmailLoginFragment;
import com.brarilin.letsbehonest.fragments.LoginFragment;
import com.brarilin.letsbehonest.fragments.NewGameFragment;
import com.brarilin.letsbehonest.prefs.PrefsManager;
import com.facebook.AccessToken;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.gameserver.GameServer;

/** The version check, an account up to the photo screen, email log-in, Facebook, the profile and log out. */
public class AccountTest extends AppTestBase {
    /**
     * Both waits can end only if the app's version is at least 1.05 and below 1.07: above it the
     * dialog shows, otherwise it hides.
     */
    @Test
    public void versionDialogShowsOnlyWhenServerMinimumIsAboveApp() {
        new Harness();
        GameServer.minVersion = "1.07";
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> MainActivity.versionDialog.isShowing());
        GameServer.minVersion = "1.05";
        // The version is checked again on resume, so pausing and resuming makes the app read the
        // lowered minimum.
        c.pause().resume();
        waitFor(() -> !MainActivity.versionDialog.isShowing());
    }

    @Test
    public void createAccountRefusesBadInputThenMakesAccountAndShowsPhotoScreen() throws Exception {
        MainActivity a = new Harness().launch();
        click(a, R.id.f_facebook_login_create_profile_button);
        waitForFragment(a, CreateAccountFragment.class);
        click(a, R.id.f_create_account_rl_create_account_button);
        // Empty fields are refused before any request is sent, so the toast can be read at once
        // with no waiting.
        assertEquals(a.getString(R.string.err_fill_all_fields), ShadowToast.getTextOfLatestToast());

        type(a, R.id.f_create_account_et_first_name, "Ann");
        type(a, R.id.f_create_account_et_last_name, "Smith");
        type(a, R.id.f_create_account_et_email, "ann@example.com");
        type(a, R.id.f_create_account_et_password, "abcd");
        click(a, R.id.f_create_account_rl_create_account_button);
        // A four-character password is refused; the five-character one at 517 gets past this
        // check.
        assertEquals(a.getString(R.string.err_short_pass), ShadowToast.getTextOfLatestToast());

        // otherPlayer registers this email on the server first, so the server refuses the account.
        Harness.otherPlayer("Bob", "taken@example.com");
        type(a, R.id.f_create_account_et_email, "taken@example.com");
        type(a, R.id.f_create_account_et_password, "abcde");
        click(a, R.id.f_create_account_rl_create_account_button);
        waitForToast(a.getString(R.string.err_user_taken));

        // the server out of reach: a message, and the button back for another try
        server.stop();
        type(a, R.id.f_create_account_et_email, "ann@example.com");
        click(a, R.id.f_create_account_rl_create_account_button);
        waitForToast(a.getString(R.string.err_failed_to_create_account));
        // The new server is stored in the shared field so that AppTestBase's @After stops this
        // instance.
        server = GameServer.start();
        // The fields still hold the last input, so pressing the button again retries the same
        // account.
        click(a, R.id.f_create_account_rl_create_account_button);
        waitForFragment(a, CameraFragment.class);
        // Logging in with the same credentials returns the token the app should have saved after
        // creating the account.
        JsonObject session = Harness.api("POST", "sessions", "{\"email\":\"ann@example.com\",\"password\":\"abcde\"}");
        assertEquals(session.get("token").getAsString(), PrefsManager.getUserToken(a));
        // The saved name joins the first and last names with one space.
        assertEquals("Ann Smith", PrefsManager.getUserName(a));
    }

    @Test
    public void emailLoginRefusesEmptyAndUnknownThenLogsInAndSavedCredentialsLogInAgain() throws Exception {
        Harness.otherPlayer("Ann", "ann@example.com");
        Harness h = new Harness();
        MainActivity a = h.launch();
        click(a, R.id.f_facebook_login_already_have_account);
        waitForFragment(a, EmailLoginFragment.class);
        click(a, R.id.f_email_login_login);
        assertEquals(a.getString(R.string.err_fill_all_fields), ShadowToast.getTextOfLatestToast());

        type(a, R.id.f_email_login_et_email, "ann@example.com");
        type(a, R.id.f_email_login_et_password, "wrong-password");
        // back while the log-in runs: the login screen, and nothing of the answer
        a.findViewById(R.id.f_email_login_login).performClick();
        // Back comes right after the click, before the log-in answers, so the answer arrives while
        // LoginFragment is shown.
        a.onBackPressed();
        waitForFragment(a, LoginFragment.class);
        // finishTasks lets the abandoned log-in finish before the next steps, so its answer cannot
        // land in the middle of them.
        Harness.finishTasks();

        click(a, R.id.f_facebook_login_already_have_account);
        waitForFragment(a, EmailLoginFragment.class);
        type(a, R.id.f_email_login_et_email, "ann@example.com");
        type(a, R.id.f_email_login_et_password, "wrong-password");
        click(a, R.id.f_email_login_login);
        waitForToast(a.getString(R.string.err_no_account_found));

        type(a, R.id.f_email_login_et_password, "secret123");
        click(a, R.id.f_email_login_login);
        waitForFragment(a, NewGameFragment.class);
        // The name comes from the account otherPlayer made on the server, not from anything typed
        // here.
        assertEquals("Ann Other", PrefsManager.getUser(a).getName());

        // email and password saved without a complete user: the login screen logs in with them
        PrefsManager.clearPreferences(a);
        // Only the email and password are saved, with no id or token, so launching has to log in
        // with them.
        User saved = new User();
        saved.setEmail("ann@example.com");
        saved.setPassword("secret123");
        PrefsManager.saveUserCredentials(saved, a);
        MainActivity again = h.launch();
        waitForFragment(again, NewGameFragment.class);
        assertEquals("Ann Other", PrefsManager.getUserName(again));
    }

    @Test
    public void facebookLoginMakesServerSessionAndShowsNewGame() throws Exception {
        MainActivity a = new Harness().launch();
        waitForFragment(a, LoginFragment.class);
        click(a, R.id.loginFacebookButton);
        waitForFragment(a, NewGameFragment.class);
        // The Facebook token comes from the SDK's current AccessToken once the login button has
        // done its work.
        String facebookToken = AccessToken.getCurrentAccessToken().getToken();
        assertEquals(facebookToken, PrefsManager.getFacebookAccessToken(a));
        // A server session opened with the same Facebook token must report the id and token the
        // app stored.
        JsonObject session = Harness.api("POST", "sessions", "{\"facebook_token\":\"" + facebookToken + "\"}");
        assertEquals(session.get("id").getAsInt(), PrefsManager.getUserId(a));
        assertEquals(session.get("token").getAsString(), PrefsManager.getUserToken(a));
    }

    @Test
    public void profileShowsNameAndLogOutClearsUserDecksAndFacebook() throws Exception {
        Harness h = new Harness();
        JsonObject user = Harness.api("POST", "users",
                "{\"user\":{\"first_name\":\"Ann\",\"last_name\":\"Smith\",\"email\":\"ann@example.com\",\"password\":\"secret123\"}}");
        User saved = new User();
        saved.setId(user.get("id").getAsInt());
        saved.setName(user.get("name").getAsString());
        saved.setToken(user.get("token").getAsString());
        // A built but not set-up activity serves only as a Context for PrefsManager before the
        // real launch.
        PrefsManager.saveUserCredentials(saved, Robolectric.buildActivity(MainActivity.class).get());
        // A Facebook session is set here so that logging out must visibly clear it at 614.
        AccessToken.setCurrentAccessToken(new AccessToken("facebook-session"));
        MainActivity a = h.launch();
        waitForFragment(a, NewGameFragment.class);
        // finishTasks lets the deck loading finish, so that DeckRegistry has entries for the
        // log-out to empty.
        Harness.finishTasks();
        assertFalse(DeckRegistry.getDecksWithUserInfo().isEmpty());

        click(a, R.id.l_actionbar_iv_settings);
        Dialog profile = ShadowDialog.getLatestDialog();
        assertTrue(profile.isShowing());
        assertEquals("Ann Smith", ((TextView) profile.findViewById(R.id.l_profile_dialog_tv_name)).getText().toString());

        // performClick returns true only when a click listener handled the click.
        assertTrue(profile.findViewById(R.id.l_profile_dialog_button).performClick());
        waitForFragment(a, LoginFragment.class);
        assertFalse(profile.isShowing());
        assertNull(PrefsManager.getUser(a));
        assertTrue(DeckRegistry.getDecksWithUserInfo().isEmpty());
        assertNull(AccessToken.getCurrentAccessToken());
    }

    private static void type(MainActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
