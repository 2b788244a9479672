/*
 * Checks which fragment MainActivity shows at start on one Harness: LoginFragment while no user is
 * saved, then NewGameFragment after credentials have been saved through PrefsManager.
 */
package com.brarilin.letsbehonest;

import static org.junit.Assert.assertEquals;

import com.brarilin.letsbehonest.activities.MainActivity;
import com.brarilin.letsbehonest.data.User;
import com.brarilin.letsbehonest.prefs.PrefsManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start screen. */
public class MainActivityTest extends AppTestBase {
    @Test
    public void startShowsLoginWithoutSavedUserAndNewGameWithOne() throws Exception {
        Harness h = new Harness();
        assertEquals("LoginFragment", Harness.shown(h.launch()));

        User user = new User();
        user.setId(7);
        user.setName("Ann Smith");
        user.setToken("t0k3n");
        // A new MainActivity serves only as the Context for saving the credentials. It is never
        // set up.
        PrefsManager.saveUserCredentials(user, Robolectric.buildActivity(MainActivity.class).get());
        assertEquals("NewGameFragment", Harness.shown(h.launch()));
    }
}
