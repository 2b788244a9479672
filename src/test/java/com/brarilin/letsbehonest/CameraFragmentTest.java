/*
 * Robolectric tests of CameraFragment. One reaches it through real account creation, takes a photo
 * through a faked camera result, and follows the upload to the server and back into the profile
 * dialog. The other saves a user directly, shows the fragment by hand, and checks the skip button
 * and the back button.
 */
package com.brarilin.letsbehonest;

import static com.brarilin.letsbehonest.Harness.click;
import static com.brarilin.letsbehonest.Harness.waitFor;
import static com.brarilin.letsbehonest.Harness.waitForFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.brarilin.letsbehonest.activities.MainActivity;
import com.brarilin.letsbehonest.data.User;
import com.brarilin.letsbehonest.fragments.CameraFragment;
import com.brarilin.letsbehonest.fragments.CreateAccountFragment;
import com.brarilin.letsbehonest.fragments.LoginFragment;
import com.brarilin.letsbehonest.fragments.NewGameFragment;
import com.brarilin.letsbehonest.prefs.PrefsManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** After the account is made: the profile photo screen. */
public class CameraFragmentTest extends AppTestBase {
    @Test
    public void photoTakenIsUploadedAndShownInProfile() throws Exception {
        MainActivity a = new Harness().launch();
        click(a, R.id.f_facebook_login_create_profile_button);
        waitForFragment(a, CreateAccountFragment.class);
        type(a, R.id.f_create_account_et_first_name, "Ann");
        type(a, R.id.f_create_account_et_last_name, "Smith");
        type(a, R.id.f_create_account_et_email, "ann@example.com");
        type(a, R.id.f_create_account_et_password, "secret123");
        click(a, R.id.f_create_account_rl_create_account_button);
        waitForFragment(a, CameraFragment.class);

        click(a, R.id.f_camera_button_take_photo);
        // Gets the intent the fragment started for a result, so it can be checked and then
        // answered.
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo is 60 x 40, so a square centre crop is 40 wide and can be told apart from the
        // unchanged 60 wide picture at 731.
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // Sends RESULT_OK with the "data" extra, which CameraFragment.onActivityResult reads as
        // the thumbnail.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // NewGameFragment follows only after the upload callback receives a non-empty address.
        waitForFragment(a, NewGameFragment.class);
        JsonObject session = Harness.api("POST", "sessions", "{\"email\":\"ann@example.com\",\"password\":\"secret123\"}");
        assertTrue(session.get("image").getAsString().startsWith("http://letsbehonest.example/images/"));
        assertEquals(session.get("image").getAsString(), PrefsManager.getUserImage(a));

        // the profile dialog loads the photo from the server, cut round to its 40 x 40 centre
        click(a, R.id.l_actionbar_iv_settings);
        ImageView shown = ShadowDialog.getLatestDialog().findViewById(R.id.l_profile_dialog_iv);
        // The picture loads asynchronously, so the test keeps checking until the drawable is a
        // bitmap 40 pixels wide.
        waitFor(() -> {
            Drawable d = shown.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 40;
        });
    }

    @Test
    public void goingOnWithoutPhotoShowsNewGameAndBackShowsLogin() throws Exception {
        Harness h = new Harness();
        JsonObject json = Harness.api("POST", "users", "{\"user\":{\"first_name\":\"Ann\",\"last_name\":\"Smith\","
                + "\"email\":\"ann@example.com\",\"password\":\"secret123\"}}");
        User user = new User();
        user.setId(json.get("id").getAsInt());
        user.setName(json.get("name").getAsString());
        user.setToken(json.get("token").getAsString());
        // Saving the user directly skips the create-account screens; only the camera step is under
        // test here.
        PrefsManager.saveUserCredentials(user, Robolectric.buildActivity(MainActivity.class).get());
        MainActivity a = h.launch();
        // as CreateAccountFragment does once the server has made the account
        a.showFragment(CameraFragment.newInstance());
        waitForFragment(a, CameraFragment.class);
        click(a, R.id.f_camera_button_skip);
        waitForFragment(a, NewGameFragment.class);
        // With no photo uploaded, the stored image reads as an empty string.
        assertEquals("", PrefsManager.getUserImage(a));

        a.showFragment(CameraFragment.newInstance());
        waitForFragment(a, CameraFragment.class);
        // The action bar's back button reaches CameraFragment.onBackClicked through the listener
        // MainActivity was given.
        click(a, R.id.l_actionbar_btn_back);
        waitForFragment(a, LoginFragment.class);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
