/*
 * Shows the sign-in screen and logs the user in to the game server, either with a Facebook access
 * token or with an email and password kept in preferences. onCreateView initializes the Facebook
 * SDK and calls initUi, which binds the views, creates the CallbackManager and then calls
 * initListeners. There, a saved token or saved credentials start a server login at once, and a
 * Facebook callback is registered so that a new Facebook login also reaches serverLogin.
 * serverLogin builds a JSON body for LoginOperation, which sends it off the main thread, parses
 * and saves the user, and then opens the new game screen or shows an error toast.
 */
package com.brarilin.letsbehonest.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brarilin.letsbehonest.R;
import com.brarilin.letsbehonest.activities.MainActivity;
import com.brarilin.letsbehonest.prefs.PrefsManager;
import com.brarilin.letsbehonest.utils.C;
import com.brarilin.letsbehonest.utils.FontUtils;
import com.brarilin.letsbehonest.utils.ServerUtils;
import com.brarilin.letsbehonest.utils.Utils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = LoginFragment.class.getSimpleName();

    private LoginButton mFacebookButton;
    private TextView mAllreadyHaveAccountTV;
    private Button mCreateAccountButton;
    /**
     * Created in initUi and used both to register the LoginManager callback and in
     * onActivityResult, so both must see the same instance.
     */
    private CallbackManager mCallbackManager;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initializes the SDK before the layout, which holds the Facebook LoginButton, is
        // inflated.
        FacebookSdk.sdkInitialize(getActivity());
        View v = inflater.inflate(R.layout.fragment_login, null);
        initUi(v);
        return v;
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void initUi(View parent) {
        initActionBar(R.drawable.bg_main_light, "", R.drawable.ic_settings, false, C.FRAGMENT_LOGIN, false);

        mFacebookButton = (LoginButton) parent.findViewById(R.id.loginFacebookButton);
        mAllreadyHaveAccountTV = (TextView) parent.findViewById(R.id.f_facebook_login_already_have_account);
        mCreateAccountButton = (Button) parent.findViewById(R.id.f_facebook_login_create_profile_button);
        // Must exist before initListeners registers the Facebook callback with it.
        mCallbackManager = CallbackManager.Factory.create();

        // Ties the LoginButton to this fragment, so the Facebook login result comes back through
        // this fragment's onActivityResult.
        mFacebookButton.setFragment(this);

        FontUtils.setTypefaceHeavy(mFacebookButton, mCreateAccountButton,
                (TextView) parent.findViewById(R.id.f_login_first_row_logo_tv),
                (TextView) parent.findViewById(R.id.f_facebook_login_or_text)
        );

        FontUtils.setTypeface100(mAllreadyHaveAccountTV);

        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume; the method only sets text, icon and paddings, so running it
        // again gives the same look.
        correctFacebookLoginButtonHeight();
    }

    /**
     * Removes the Facebook login button text, scales its icon and overrides its paddings.
     **/
    private void correctFacebookLoginButtonHeight() {

        // the only one magical number for correction
        float fbIconScale = 1.45F;

        Context hostActivity = getActivity();

        LoginButton authButton = mFacebookButton;
        authButton.setText("");

        Drawable drawable = hostActivity.getResources().getDrawable(R.drawable.com_facebook_button_icon);
        // Scales the icon bounds by fbIconScale; for example, a 20 x 20 px intrinsic icon gets 29
        // x 29 px bounds, since (int) (20 * 1.45) = 29.
        drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * fbIconScale), (int) (drawable.getIntrinsicHeight() * fbIconScale));

        // setCompoundDrawables draws with the bounds already set on the drawable, so the scaling
        // only takes effect because setBounds ran first.
        authButton.setCompoundDrawables(drawable, null, null, null);
        authButton.setCompoundDrawablePadding(hostActivity.getResources().getDimensionPixelSize(R.dimen.fb_margin_override_textpadding));

        // Left, top and bottom padding come from dimension resources, and right padding is 0.
        authButton.setPadding(hostActivity.getResources().getDimensionPixelSize(R.dimen.fb_margin_override_lr),
                hostActivity.getResources().getDimensionPixelSize(R.dimen.fb_margin_override_top), 0,
                hostActivity.getResources().getDimensionPixelSize(R.dimen.fb_margin_override_bottom));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding is what delivers onSuccess, onCancel or onError to the callback
        // registered in initListeners; without it a Facebook login would never reach serverLogin.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult");
    }

    @Override
    public void initListeners() {

        // All three views share onClick, which tells them apart by view id.
        mCreateAccountButton.setOnClickListener(this);
        mAllreadyHaveAccountTV.setOnClickListener(this);
        mFacebookButton.setOnClickListener(this);

        // If we there is been saved facebook token we use to login to backend
        if (!TextUtils.isEmpty(PrefsManager.getFacebookAccessToken(getActivity()))) {
            serverLogin(PrefsManager.getFacebookAccessToken(getActivity()), true);
        } else {
            // If no token is saved, a non-empty saved email and password start a credential login
            // instead. If neither is saved, nothing is sent until the user acts.
            if (!TextUtils.isEmpty(PrefsManager.getUserEmail(getActivity()))
                    && !TextUtils.isEmpty(PrefsManager.getUserPassword(getActivity()))) {
                // The token passed here is null or empty and goes unused, because with isFacebook
                // false serverLogin reads the email and password from preferences.
                serverLogin(PrefsManager.getFacebookAccessToken(getActivity()), false);
            }
        }

        // Fires only after onActivityResult has passed a Facebook result to mCallbackManager.
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Takes the token from the SDK's current AccessToken, not from
                        // loginResult.
                        AccessToken token = AccessToken.getCurrentAccessToken();
                        Utils.doLog(" onSuccess");
                        // here we make actual login to our server
                        serverLogin(token.getToken(), true);
                        // The token is stored after the request has started, so the next time this
                        // screen sets up its listeners it logs in through the saved-token branch
                        // above.
                        PrefsManager.setFacebookAccessToken(getActivity(), token.getToken());
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "facebook login cancelled!");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e(TAG, "Unable to login with facebook");
                        exception.printStackTrace();
                        Utils.doToast(getActivity(), getString(R.string.err_facebook_api));
                    }
                });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // Only the create-account and already-have-account entries open another screen; the
        // Facebook case does not start the login in this method.
        switch (v.getId()) {
            case R.id.loginFacebookButton:
                Utils.playButtonClickSound(getActivity());
                break;
            case R.id.f_facebook_login_create_profile_button:
                Utils.playButtonClickSound(getActivity());
                ((MainActivity) getActivity()).showFragment(CreateAccountFragment.newInstance());
                break;
            case R.id.f_facebook_login_already_have_account:
                Utils.playButtonClickSound(getActivity());
                ((MainActivity) getActivity()).showFragment(EmailLoginFragment.newInstance());
                break;
            default:
                break;
        }
    }

    /**
     * Shows the progress indicator, which onPostExecute dismisses, and starts LoginOperation with
     * the endpoint URL and the JSON body as its two parameters. With isFacebook true the body
     * holds only facebook_token; otherwise it holds email and password from preferences, and token
     * is unused.
     */
    private void serverLogin(String token, boolean isFacebook) {
        showProgress(getActivity());
        try {

            JSONObject lbhLoginPayload = new JSONObject();

            if (isFacebook) {
                lbhLoginPayload.put("facebook_token", token);
            } else {
                lbhLoginPayload.put("email", PrefsManager.getUserEmail(getActivity()));
                lbhLoginPayload.put("password", PrefsManager.getUserPassword(getActivity()));
            }

            // Logs only the key names from names(), not their values.
            Utils.doLog("LOGIN DATA = " + lbhLoginPayload.names());

            new LoginOperation().execute(
                    "https://game-server.example/api/v1/sessions",
                    lbhLoginPayload.toString()
            );
        } catch (JSONException e) {
            // If building the JSON fails, the error is logged and no request is started.
            Utils.doLogException(e);
        }
    }

    /**
     * params[0] is the URL and params[1] the JSON body. onPostExecute judges success by whether
     * mUser is set, not by the returned string.
     */
    private class LoginOperation extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String... params) {
            // Stays empty if the request throws, and the JSON parsing below is then skipped.
            String result = "";
            try {
                result = ServerUtils.makeJsonRequest(params[0], params[1],
                        ((MainActivity) getActivity()).getLocalContext());

                Log.d(TAG, "FACEBOOK LOGIN RESULT  " + result);

                JSONObject json = new JSONObject(result);
                // mUser, inherited from the base fragment, is written here on the background
                // thread and read in onPostExecute on the main thread.
                mUser = ServerUtils.parseUserFromJSONObject(json);

                Log.d(TAG, "Saving: " + mUser);

                // Saves the parsed user so later logins can reuse the stored credentials.
                PrefsManager.saveUserCredentials(mUser, getActivity());

            } catch (Exception e) {
                // Any failure, whether in the request, the JSON parsing or the user parsing, is
                // only logged. mUser then keeps whatever value it already had.
                Utils.doLogException(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgress(getActivity(), "");
            // A non-null mUser counts as success. isAdded keeps the code from opening a screen
            // once this fragment has left its activity.
            if (mUser != null) {
                if (isAdded()) {
                    ((MainActivity) getActivity()).showFragment(NewGameFragment.newInstance());
                }
            } else if (getActivity() != null) {
                // On failure the toast is shown only while the fragment still has an activity.
                Toast.makeText(getActivity(), "Could not login, try again", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }
}
