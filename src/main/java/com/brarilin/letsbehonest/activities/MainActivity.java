/*
 * Hosts the app's main non-game screens and its purchases. onCreate picks the login or new-game
 * fragment from the stored user and binds both PlayLBHService and the in-app billing service. Each
 * fragment reports itself through initStandardActionBar, and that id later decides where back
 * navigation and state restore go. When PlayLBHService reports an active game, or a Game arrives
 * on the event bus, the activity hands off to PlayGameActivity and finishes. A purchase goes
 * buyTheProduct, then the Play purchase screen, then onActivityResult (request code 1001), then
 * verifyPurchaseWithLBHServer, which either consumes a 'see the votes' purchase or marks a deck
 * purchased.
 */
package com.brarilin.letsbehonest.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.brarilin.letsbehonest.LBHApplication;
import com.brarilin.letsbehonest.PlayLBHService;
import com.brarilin.letsbehonest.R;
import com.brarilin.letsbehonest.asynctask.GetUserDecksTask;
import com.brarilin.letsbehonest.asynctask.GetVersionTask;
import com.brarilin.letsbehonest.asynctask.RefreshGameHistoryAfterPayment;
import com.brarilin.letsbehonest.asynctask.ValidatePaymentTask;
import com.brarilin.letsbehonest.data.Deck;
import com.brarilin.letsbehonest.data.DeckRegistry;
import com.brarilin.letsbehonest.data.DeckUserInfo;
import com.brarilin.letsbehonest.data.Game;
import com.brarilin.letsbehonest.data.PlayStoreCache;
import com.brarilin.letsbehonest.data.Response;
import com.brarilin.letsbehonest.data.User;
import com.brarilin.letsbehonest.fragments.BaseFragment;
import com.brarilin.letsbehonest.fragments.GameHistoryFragment;
import com.brarilin.letsbehonest.fragments.GameHistoryFragmentItem;
import com.brarilin.letsbehonest.fragments.GameHistoryFragmentItemDetails;
import com.brarilin.letsbehonest.fragments.LoginFragment;
import com.brarilin.letsbehonest.fragments.NewGameFragment;
import com.brarilin.letsbehonest.fragments.YourDecksGVFragment;
import com.brarilin.letsbehonest.listeners.OnBackClickedListener;
import com.brarilin.letsbehonest.prefs.PrefsManager;
import com.brarilin.letsbehonest.singleton.CommunicationManager;
import com.brarilin.letsbehonest.utils.C;
import com.brarilin.letsbehonest.utils.FontUtils;
import com.brarilin.letsbehonest.utils.Utils;
import com.brarilin.letsbehonest.views.CircularImageView;
import com.brarilin.letsbehonest.views.RoundTransform;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the header and the profile dialog. It supplies decks to
 * YourDecksGVFragment and purchases to GameHistoryFragmentItemDetails through the two provider
 * interfaces.
 */
public class MainActivity extends BaseActivity implements
        View.OnClickListener, YourDecksGVFragment.DeckProvider,
        GameHistoryFragmentItemDetails.BillingProvider {

    public static final String TAG = "MainActivity"; // For logging
    /**
     * Only logged in onSaveInstanceState and onRestoreInstanceState within this class.
     */
    public static boolean FIRST_TIME = true;

    /**
     * Static, so it outlives a single activity instance. initStandardActionBar overwrites it,
     * handleBackClick, onBackPressed and showFragmentByCurrentId read it, and onSaveInstanceState
     * saves it under "currentFragment".
     */
    private static int mCurrentFragment = C.FRAGMENT_YOURDECKS;
    /**
     * Gets back presses while the camera fragment is current. It must be set through
     * setOnBackClickedListener before that screen's back is pressed, or onBackClicked is called on
     * null.
     */
    private OnBackClickedListener mListener;
    /**
     * Holds the most recent profile dialog; the close and logout buttons dismiss it through
     * onClick.
     */
    private Dialog mDialog;
    /**
     * Read once in onCreate; null means nobody is logged in. It gates refreshUsersDecks and is
     * passed to ValidatePaymentTask.
     */
    private User mUser;
    private HttpContext mLocalContext;
    private LoginFragment loginFragment;
    /**
     * Set when the service binder arrives and reset to null on disconnect.
     */
    private PlayLBHService playLBHService = null;
    /**
     * Static and built in onCreate, so it already exists when the version callback in onResume
     * dismisses or shows it.
     */
    public static Dialog versionDialog;


    private ServiceConnection mPlayLBHServiceConn = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder binder) {

            // The service's onBind must return a PlayLBHService.MyBinder, or this cast throws
            // ClassCastException.
            PlayLBHService.MyBinder b = (PlayLBHService.MyBinder) binder;

            playLBHService = b.getService();
            Log.d(TAG, "onServiceConnected");

            // A game already running in the service sends the user straight to the play screen,
            // and this activity finishes.
            if (playLBHService.hasActiveGame()) {
                Log.d(TAG, "we have an active game");
                startPlayingActivity();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            playLBHService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // PrefsManager returns null here when no user is stored, which selects the login screen
        // below.
        mUser = PrefsManager.getUser(this);

        // While this activity is in front, the hardware volume keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_main);
        mLocalContext = new BasicHttpContext();

        Log.d(TAG, "onCreate");
        // BIND_AUTO_CREATE starts the service if it isn't running. mPlayLBHServiceConn is called
        // back later, so playLBHService is still null when onCreate returns.
        bindService(new Intent(this, PlayLBHService.class), mPlayLBHServiceConn, Context.BIND_AUTO_CREATE);
        Log.d(TAG, "serviceBindRequested");
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit, which Android requires for bindService on
        // 5.0 and later.
        serviceIntent.setPackage("com.android.vending");
        // mBillingServiceConn is called back after onCreate; that callback starts the price lookup
        // and any 'see the votes' purchase the launch intent asks for.
        bindService(serviceIntent, mBillingServiceConn, BIND_AUTO_CREATE);

        if (mUser == null) {
            // user is not logged in
            showFragment(LoginFragment.newInstance());
        } else {
            // user is logged in
            showFragment(NewGameFragment.newInstance());
        }

        // The forced-update dialog is built now but only shown by the version check in onResume.
        // Title and message are plain TextViews so both can be centred.
        TextView title = new TextView(this);
        title.setText("Oh boy.");
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(23);

        TextView msg = new TextView(this);
        msg.setPadding(10, 10, 10, 10);
        msg.setText(getString(R.string.err_update_required));
        msg.setGravity(Gravity.CENTER);

        versionDialog  = new AlertDialog.Builder(this)
                .setView(msg)
                .setCustomTitle(title)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If no app handles the market URI, startActivity throws and the catch
                        // below only logs it.
                        try {
                            //Try to open Play Store
                            Intent viewIntent =
                                    new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=com.brarilin.letsbehonest"));
                            startActivity(viewIntent);
                        } catch(Exception e) {
                            //Play store is missing for whatever reason. Just let user continue till next server check.
                            Log.d(TAG, "Failed to launch Play store");
                        }
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).create();

    }

    /**
     * Otto delivers this only between onResume and onPause, while the activity is registered on
     * TEMP_BUS. The deck refresh repeats the one onResume already started.
     */
    @Subscribe
    public void onNewGameFragmentRegistered(NewGameFragment.RegisteredEvent event) {
        refreshUsersDecks();
    }

    /**
     * @return - the {@link HttpContext} used by {@link MainActivity}.
     */
    public HttpContext getLocalContext() {
        return mLocalContext;
    }

    /**
     * @return - the {@link User} retrieved when {@link MainActivity} was
     * created.
     */
    public User getCurrentUser() {
        return mUser;
    }

    /**
     * Initializes the standard action bar. This assumes that all the views used
     * on every fragment's action bar on its header, are of the same Id
     *
     * @param rootBgResource   - Background resource id for root
     * @param title            - Text at the center of the header
     * @param settingsResource - Settings icon resource id, -1 hides it
     * @param isVisible        - Determines the visibility of the actionbar
     * @param currentFragment  - Id of the fragment that called this method
     * @param backButtonVisible - Determines the visibility of the back button
     */
    @Override
    public void initStandardActionBar(int rootBgResource, String title,
                                      int settingsResource, boolean isVisible, int currentFragment, boolean backButtonVisible) {
        // Besides styling the header, this records currentFragment in mCurrentFragment. A fragment
        // that skips this call leaves the previous id in place, and back then acts as if the
        // earlier screen were showing.
        RelativeLayout root = (RelativeLayout) findViewById(R.id.layout_root);
        RelativeLayout navbar = (RelativeLayout) findViewById(R.id.custom_actionbar);
        root.setBackgroundResource(rootBgResource);

        // set title
        TextView tvTitle = (TextView) findViewById(R.id.l_actionbar_tv_title);
        FontUtils.setTypefaceHeavy(tvTitle);
        tvTitle.setText(title);

        // set settings icon
        ImageView ivSettings = (ImageView) findViewById(R.id.l_actionbar_iv_settings);
        Button ivSettingsButton = (Button) findViewById(R.id.l_actionbar_button_settings);

        // -1 hides both the settings icon and its companion button; each of them opens the profile
        // dialog when visible.
        if (settingsResource == -1) {
            ivSettings.setVisibility(View.GONE);
            ivSettingsButton.setVisibility(View.GONE);
        } else {
            ivSettings.setBackgroundResource(settingsResource);
            ivSettings.setOnClickListener(this);
            ivSettingsButton.setOnClickListener(this);
            ivSettingsButton.setVisibility(View.VISIBLE);
            ivSettings.setVisibility(View.VISIBLE);
        }

        // set visibility of header
        Button btnBack = (Button) findViewById(R.id.l_actionbar_btn_back);
        btnBack.setOnClickListener(this);

        Button btnBehindBack = (Button) findViewById(R.id.l_actionbar_behind_btn_back);
        btnBehindBack.setOnClickListener(this);

        mCurrentFragment = currentFragment;
        // A hidden header also hides the settings views, even when a settingsResource was given.
        if (isVisible) {
            tvTitle.setVisibility(View.VISIBLE);
            navbar.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.VISIBLE);

        } else {
            tvTitle.setVisibility(View.GONE);
            ivSettings.setVisibility(View.GONE);
            ivSettingsButton.setVisibility(View.GONE);
            navbar.setVisibility(View.GONE);
            btnBack.setVisibility(View.GONE);
        }

        // This runs after the header visibility, so it has the last word on both back buttons. For
        // example, isVisible false with backButtonVisible true hides the navbar but leaves the
        // back button visible.
        if (backButtonVisible) {
            btnBack.setVisibility(View.VISIBLE);
            btnBehindBack.setVisibility(View.VISIBLE);
        } else {
            btnBack.setVisibility(View.GONE);
            btnBehindBack.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the click of the header's back button.
     */
    private void handleBackClick() {
        // Maps the current screen to its parent: deck, create, join and history screens go to new
        // game; account and email screens go to login; history item goes to history; item details
        // goes to item. The camera screen delegates to mListener. Any other id, such as login or
        // new game, does nothing.
        hideKeyboard();
        if (mCurrentFragment == C.FRAGMENT_CAMERA) {
            mListener.onBackClicked();
        } else if (mCurrentFragment == C.FRAGMENT_YOURDECKS) {
            showFragment(NewGameFragment.newInstance());
        } else if (mCurrentFragment == C.FRAGMENT_CREATEGAME) {
            showFragment(NewGameFragment.newInstance());
        } else if (mCurrentFragment == C.FRAGMENT_JOINGAME) {
            showFragment(NewGameFragment.newInstance());
        } else if (mCurrentFragment == C.FRAGMENT_CREATEACCOUNT) {
            showFragment(LoginFragment.newInstance());
        } else if (mCurrentFragment == C.FRAGMENT_EMAILLOGIN) {
            showFragment(LoginFragment.newInstance());
        } else if (mCurrentFragment == C.FRAGMENT_GAME_HISTORY) {
            showFragment(NewGameFragment.newInstance());
        } else if (mCurrentFragment == C.FRAGMENT_GAME_HISTORY_ITEM) {
            showFragment(GameHistoryFragment.newInstance());
        }else if (mCurrentFragment == C.FRAGMENT_GAME_HISTORY_ITEM_DETAILS)
        {
            showFragment(GameHistoryFragmentItem.newInstance());
        }
    }

    /**
     * Informs the fragment that handles navigation that the back button was
     * pressed.
     */
    @Override
    public void onBackPressed() {
        // Uses the same parent mapping as the header back button. For every other screen, super is
        // not called, so the system back press is consumed without its default effect.
        hideKeyboard();
        showFragmentByCurrentId();
        // The login and new-game screens have no screen to go back to: there back leaves the app
        if (mCurrentFragment == C.FRAGMENT_LOGIN || mCurrentFragment == C.FRAGMENT_NEWGAME) {
            super.onBackPressed();
        }
    }

    /**
     * Same mapping as handleBackClick, without hiding the keyboard. onRestoreInstanceState also
     * calls it, so a restore shows the parent of the saved screen. For example, a saved
     * history-item id comes back as GameHistoryFragment.
     */
    void showFragmentByCurrentId() {
        if (mCurrentFragment == C.FRAGMENT_CAMERA) {
            mListener.onBackClicked();
        } else if (mCurrentFragment == C.FRAGMENT_YOURDECKS) {
            showFragment(NewGameFragment.newInstance());
        } else if (mCurrentFragment == C.FRAGMENT_CREATEGAME) {
            showFragment(NewGameFragment.newInstance());
        } else if (mCurrentFragment == C.FRAGMENT_JOINGAME) {
            showFragment(NewGameFragment.newInstance());
        } else if (mCurrentFragment == C.FRAGMENT_CREATEACCOUNT) {
            showFragment(LoginFragment.newInstance());
        } else if (mCurrentFragment == C.FRAGMENT_EMAILLOGIN) {
            showFragment(LoginFragment.newInstance());
        } else if (mCurrentFragment == C.FRAGMENT_GAME_HISTORY) {
            showFragment(NewGameFragment.newInstance());
        } else if (mCurrentFragment == C.FRAGMENT_GAME_HISTORY_ITEM) {
            showFragment(GameHistoryFragment.newInstance());
        } else if (mCurrentFragment == C.FRAGMENT_GAME_HISTORY_ITEM_DETAILS)
        {
            showFragment(GameHistoryFragmentItem.newInstance());
        }
    }


    /**
     * Defines what happens when the user clicks something.
     */
    @Override
    public void onClick(View v) {
        // The two back ids act the same, and so do the two settings ids. Every branch that acts
        // plays the click sound first.
        switch (v.getId()) {
            case R.id.l_actionbar_btn_back:
                Utils.playButtonClickSound(this);
                handleBackClick();
                break;
            case R.id.l_actionbar_behind_btn_back:
                Utils.playButtonClickSound(this);
                handleBackClick();
                break;
            case R.id.l_actionbar_iv_settings:
                Utils.playButtonClickSound(this);
                createProfileDialog();
                break;
            case R.id.l_actionbar_button_settings:
                Utils.playButtonClickSound(this);
                createProfileDialog();
                break;
            case R.id.l_profile_dialog_x:
                Utils.playButtonClickSound(this);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                break;
            case R.id.l_profile_dialog_button:
                Log.d("LOGOUT", "LOGOUT");
                Utils.playButtonClickSound(this);

            	/* clear preferences */
                PrefsManager.clearPreferences(this);

                // remove user data
                DeckRegistry.removeUserData();

                /* log out from facebook */
                facebookLogout();

                /* transition to login fragment */
                showFragment(LoginFragment.newInstance());

                if (mDialog != null) {
                    mDialog.dismiss();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Creates the profile dialog.
     */
    @SuppressLint("InflateParams")
    private void createProfileDialog() {
        // The view is inflated with no parent because a Dialog hosts it, hence the lint
        // suppression. Each call builds a new Dialog and replaces mDialog.
        View dialogView = LayoutInflater.from(this).inflate(
                R.layout.layout_profile_dialog, null);

        // our views
        TextView loggedInAsText = (TextView) dialogView
                .findViewById(R.id.l_profile_dialog_tv_logged);
        TextView loggedInAsNameTextView = (TextView) dialogView
                .findViewById(R.id.l_profile_dialog_tv_name);
        CircularImageView civ = (CircularImageView) dialogView
                .findViewById(R.id.l_profile_dialog_iv);
        Button logout = (Button) dialogView
                .findViewById(R.id.l_profile_dialog_button);
        Button closeDialog = (Button) dialogView
                .findViewById(R.id.l_profile_dialog_x);

        // typefaces
        FontUtils.setTypeface100(loggedInAsText, loggedInAsNameTextView);
        FontUtils.setTypefaceHeavy(logout);

        // populate with info
        String userName = PrefsManager.getUserName(this);
        // An empty or missing name keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(userName)) {
            loggedInAsNameTextView.setText(userName);
        }

        String photo = PrefsManager.getUserImage(this);
        if (!TextUtils.isEmpty(photo)) {
            // Picasso loads the photo asynchronously and shows the default user image both while
            // loading and on error. RoundTransform is applied before the image is placed in civ.
            Picasso.with(this).load(photo).placeholder(R.drawable.ic_user_default).error(R.drawable.ic_user_default).
                    transform(new RoundTransform()).into(civ);
        }

        // Both buttons route to this activity's onClick, which tells them apart by view id.
        closeDialog.setOnClickListener(this);
        logout.setOnClickListener(this);

        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(dialogView);
        mDialog.setCanceledOnTouchOutside(true);
        // setLayout is called after show(), because the window's layout is only set once the
        // dialog is showing. The size is 300 dp square, converted to pixels for this screen.
        mDialog.show();

        // size
        mDialog.getWindow().setLayout(
                Utils.convertDpToPixel(getResources(), 300),
                Utils.convertDpToPixel(getResources(), 300));

        // transparent background
        mDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Called by the fragment that handles the camera screen, so that back presses there reach it.
     */
    public void setOnBackClickedListener(OnBackClickedListener listener) {
        this.mListener = listener;
    }

    /**
     * Hides the keyboard.
     */
    public void hideKeyboard() {
        if (MainActivity.this != null) {
            // The window token comes from the focused view, so with nothing focused the keyboard
            // is left alone. HIDE_NOT_ALWAYS does not hide a keyboard that was opened with
            // SHOW_FORCED.
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                View v = getCurrentFocus();
                if (v != null) {
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    /**
     * Logs out the user from Facebook
     */
    public void facebookLogout() {
        // Initialises the Facebook SDK before LoginManager is used, since logout can run before
        // anything else has set it up.
        FacebookSdk.sdkInitialize(getApplicationContext());
        LoginManager.getInstance().logOut();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Paired with the unregister in onPause, so bus events such as Game updates only reach
        // this activity while it is in the foreground.
        LBHApplication.TEMP_BUS.register(this);
        //do the min version check
        GetVersionTask getVersionTask = new GetVersionTask(getApplicationContext(), new GetVersionTask.GetVersionCallback() {
            @Override
            public void onMinVersionGet(String min_version) {
                //make sure we got a real version string. if not, no need to force update
                if (!TextUtils.isEmpty(min_version)) {
                    try {
                        // Dismissing first stops a dialog from an earlier resume staying up.
                        // dismiss() on a dialog that isn't showing has no effect.
                        versionDialog.dismiss();
                        Log.d(TAG, "Min version allowed is:" + min_version);
                        String versionNumber = "1.06";
                        Log.v(TAG, "Version number is " + versionNumber);
                        //we don't have a compare to version function so I'll just compare floats
                        float min_version_float = Float.parseFloat(min_version);
                        float current_version_float = Float.parseFloat(versionNumber);
                        if (min_version_float > current_version_float) {
                            Log.v(TAG, "MUST UPDATE!!");
                            // A finished screen has no window left to show the dialog in
                            if (!isFinishing())
                                versionDialog.show();
                        } else {
                            Log.v(TAG, "NO NEED TO UPDATE");
                        }
                    }
                    catch(NumberFormatException e)
                    { //if there is an error, log it and skip the check
                        Crashlytics.log(Log.WARN, TAG, "Version check failed!");
                        Crashlytics.logException(e);
                        Log.v(TAG, "VERSION CHECK FAILED!");
                    }
                } else {
                    Log.v(TAG, "VERSION CHECK FAILED!");
                }

            }
        });

        // execute() runs the request off the main thread; the callback above handles the reply.
        getVersionTask.execute();
        //refresh the users deck info
        refreshUsersDecks();
    }

    /**
     * Does nothing when no user was loaded in onCreate. Otherwise the server's per-user deck info
     * arrives asynchronously and is merged into DeckRegistry.
     */
    public void refreshUsersDecks() {
        if (mUser != null) {
            Log.d(TAG, "REFRESHING DECK OWNED ON LBH SERVER");
            CommunicationManager.getInstance(this).getUserDecks(new GetUserDecksTask.GetUserDecksCallback() {
                @Override
                public void onGetUserDecks(ArrayList<DeckUserInfo> deckUserInfos) {
                    DeckRegistry.updateWith(deckUserInfos);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        LBHApplication.TEMP_BUS.unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // mPlayLBHServiceConn is assigned at construction, so this unbind runs on every destroy.
        // The billing connection is unbound only while mBillingService is set.
        if (mPlayLBHServiceConn != null) {
            unbindService(mPlayLBHServiceConn);
        }
        if (mBillingService != null) {
            unbindService(mBillingServiceConn);
        }
    }

    /**
     * Any Game posted on the bus while this activity is in front sends the user to the play screen
     * and finishes this activity.
     */
    @Subscribe
    public void onGameUpdate(Game event) {
        Log.d(TAG, "Received game update PROBABLY SHOULDNT");
        startPlayingActivity();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The key must match the one read back in onRestoreInstanceState.
        outState.putInt("currentFragment", mCurrentFragment);

        Log.d(MainActivity.TAG, "onSaveInstanceState: Current fragment:" + String.valueOf(mCurrentFragment));
        Log.d(MainActivity.TAG, "onSaveInstanceState: First time:  " + String.valueOf(FIRST_TIME));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // get currentFragment, get fragmentToInit
        mCurrentFragment = savedInstanceState.getInt("currentFragment");

        showFragmentByCurrentId();

        Log.d(MainActivity.TAG, "onRestoreInstanceState: Restore fragment id:  " + String.valueOf(mCurrentFragment));
        Log.d(MainActivity.TAG, "onRestoreInstanceState: First time:  " + String.valueOf(FIRST_TIME));

    }


    public void startPlaying(Game game) {

        // The service receives the access token and the game's id, name and status as extras.
        // startService keeps it running after this activity finishes.
        Intent intent = new Intent(this, PlayLBHService.class);
        intent.putExtra("USER_ACCESS_TOKEN", Utils.getToken(this));
        intent.putExtra("GAME_ID", game.getId());
        intent.putExtra("GAME_NAME", game.getName());
        intent.putExtra("GAME_STATUS", game.getStatus());
        startService(intent);
        startPlayingActivity();

    }

    /**
     * Reached from the service connection, the Game bus event and startPlaying.
     */
    private void startPlayingActivity() {

        Log.d(TAG, "startPlayingActivity");

        Intent intent = new Intent(this, PlayGameActivity.class);
        // CLEAR_TOP, together with finish(), keeps this activity from staying under the play
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        this.finish();
    }

    /**
     * Connection to the in-app billing service
     */
    IInAppBillingService mBillingService;
    /**
     * Only while this connection is up is mBillingService non-null, and buyDeck and buySeeTheVotes
     * check that before starting a purchase.
     */
    ServiceConnection mBillingServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBillingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the raw binder in the billing service's AIDL proxy.
            mBillingService = IInAppBillingService.Stub.asInterface(service);
            /* Launches the See The Votes function if this activity was launched with the 'seeTheVotes' instruction */
            if (getIntent().getStringExtra("instruction") != null && getIntent().getStringExtra("instruction").equals("seeTheVotes")) {
                Log.d(TAG, "Intent instructions: " + getIntent().getStringExtra("instruction"));
                int gameId = getIntent().getIntExtra("seeTheVotesTarget", -1);
                if (gameId >= 0) {
                    buySeeTheVotes(gameId);
                } else {
                    Utils.doToast(getApplicationContext(), "Error buying 'See The Votes'. Please try again");
                }

            }
            // Prices are fetched again every time billing connects.
            runCheckWithPlayStore();
        }
    };


    private void runCheckWithPlayStore() {
        // getSkuDetails is a blocking call to another process, so it runs on its own thread rather
        // than the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkDeckStatusWithPlayStore();
            }
        }).start();
    }

    /**
     * Calls play store server to get price info for all our sku's, then saves them in the play store cache.
     */
    private void checkDeckStatusWithPlayStore() {
        Log.d(TAG, "checkDeckStatusWithPlayStore");
        // The set removes duplicates when decks share an SKU. Decks with an empty SKU are skipped,
        // and the 'see the votes' SKU is always added.
        Set<String> skuList = new HashSet<>();
        for (Deck deck : DeckRegistry.getAllDecks()) {
            if (!deck.getPlayStoreSku().equals("")) {
                skuList.add(deck.getPlayStoreSku());
                Log.d(TAG, "Checking this sku:: " + deck.getPlayStoreSku());
            }
        }
        skuList.add("com.brarilin.letsbehonest.deck.see_the_votes");
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skuList));
        try {
            // 3 is the billing API version and "inapp" selects one-time products.
            Bundle skuDetails = mBillingService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
            int response = skuDetails.getInt("RESPONSE_CODE");
            Log.d(TAG, "Response from play store is: "+response);
            // 0 means success; any other response code is only logged.
            if (response == 0) {
                try {
                    handlePlayStoreResponse(skuDetails);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void handlePlayStoreResponse(Bundle skuDetails) throws JSONException {
        // Each DETAILS_LIST entry is a JSON string. Its productId and formatted price go into
        // PlayStoreCache. A malformed entry throws JSONException, which ends the loop and skips
        // the entries after it.
        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
        for (String thisResponse : responseList) {
            JSONObject object = new JSONObject(thisResponse);
            Log.d(TAG,"SKU JSON:"+object);
            String sku = object.getString("productId");
            String price = object.getString("price");
            PlayStoreCache.updatePriceInfo(sku, price);
        }
    }

    /**
     * Check with the Play store server and determine if the user has already
     * bought anything. If so, set deck to purchased
     */
    private void checkAlreadyOwnedStuff() {
        // Runs when the store reports an item as already owned. It first asks the LBH server for
        // deck info, then asks the store which items it records as owned.
        refreshUsersDecks();
        Log.d(TAG, "REFRESHING DECK OWNED ON PLAY STORE SERVERS");
        try {
            // A null continuation token asks for the first page of owned items.
            Bundle ownedItems = mBillingService.getPurchases(3, getPackageName(),
                    "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");

            if (response == 0) {
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList =
                        ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                // The three lists line up by index: entry i of each belongs to the same purchase.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    String signature = signatureList.get(i);
                    String sku = ownedSkus.get(i);
                    Log.d(TAG, "purchaseData:"+purchaseData+" signature:"+signature+" sku:"+sku);

                    int purchaseState = new JSONObject(purchaseData).getInt("purchaseState");
                    // purchaseState 0 means purchased. 'See the votes' is a consumable rather than
                    // a deck, so it never marks a deck.
                    if (purchaseState == 0 && !sku.equals("com.brarilin.letsbehonest.deck.see_the_votes")) {
                        DeckRegistry.setDeckPurchased(sku);
                    }
                }
              // Then each owned item is checked against the LBH server, and any that the registry
              // shows as not yet granted is validated again.
              reconcilePurchasesWithLBHServer(ownedSkus,purchaseDataList,signatureList);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle deck purchase intent response
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1001 matches the request code buyTheProduct passes to startIntentSenderForResult.
        if (requestCode == 1001) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode == RESULT_OK) {
                try {
                    String sku = new JSONObject(purchaseData).getString("productId");
                    // A deck is marked purchased and the decks screen shown straight away, before
                    // server validation. 'See the votes' only shows a waiting toast, because its
                    // result comes from the server.
                    if (!sku.equals("com.brarilin.letsbehonest.deck.see_the_votes")) {
                        DeckRegistry.setDeckPurchased(sku);
                        BaseFragment fragment = new YourDecksGVFragment();
                        showFragment(fragment);
                        // Called after showFragment so the header reflects the decks screen and
                        // mCurrentFragment becomes FRAGMENT_YOURDECKS.
                        initStandardActionBar(R.drawable.bg_main_dark,
                                getString(R.string.decks_title), R.drawable.ic_settings_white,
                                true, C.FRAGMENT_YOURDECKS, true);
                    } else {
                        Utils.doToast(this, "Processing - please wait...");
                    }
                    // Both kinds of purchase are then validated with the LBH server.
                    verifyPurchaseWithLBHServer(purchaseData, dataSignature);
                } catch (JSONException e) {
                    Log.d(TAG, "Failed to parse purchase data.");
                    e.printStackTrace();
                    purchaseFailed();
                }

            } else {
                purchaseFailed();
                Log.d(TAG, "Purchase intent failed.");
                Log.d(TAG, "Purchase data is: " + purchaseData);
            }

        }
    }

    private void purchaseFailed() {
        // Reports failure through onProgressFinish with a fixed message.
        onProgressFinish("Purchase failed!");
    }

    public boolean verifyPurchaseWithLBHServer(String purchaseData, String dataSignature) {

        try {
            // Always returns false; the outcome arrives through ValidatePaymentTask's callback,
            // and a parse failure here only logs.
            String sku = new JSONObject(purchaseData).getString("productId");
            Log.d(TAG, "You have bought the " + sku + ". Excellent choice, adventurer!");
            Log.d(TAG, "Purchase Data: " + purchaseData);
            Log.d(TAG, "Data Signature: " + dataSignature);

            //*** LBH SERVER CODE HERE ****//
            // so this is where we check with the LBH server that this was a legit purchasing and that it's verified!
            // Execute async task here...
            ValidatePaymentTask validatePaymentTask = new ValidatePaymentTask(sku, mUser, purchaseData, dataSignature, new ValidatePaymentTask.ValidatePaymentCallBack() {
                @Override
                public void onValidatePayment(String sku, String purchaseData, Response response) {
                    // A server error reports the purchase as failed, leaving the store-side
                    // purchase unconsumed.
                    if (response.isError()) {
                        Log.e(TAG, "Error validating purchase");
                        purchaseFailed();
                    } else {
                        //Check which product was verified and take appropriate action
                        if (sku.equals("com.brarilin.letsbehonest.deck.see_the_votes")) {
                            try {
                                Log.d(TAG, "Attempting to consume 'see the votes' purchase...");
                                String purchaseToken = new JSONObject(purchaseData).getString("purchaseToken");
                                int consumeResponse = mBillingService.consumePurchase(3, getPackageName(), purchaseToken);
                                if(consumeResponse==0){
                                    Log.d(TAG, "Successfully consumed purchase!!");
                                    refreshGameHistoryAfterPurchase(purchaseData);
                                }
                                else{
                                    Log.d(TAG, "Consume failed, error code: "+consumeResponse);
                                    purchaseFailed();
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                purchaseFailed();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                purchaseFailed();
                            }
                        } else {
                            // A deck is marked purchased and ownership is fetched again from the
                            // LBH server.
                            DeckRegistry.setDeckPurchased(sku);
                            refreshUsersDecks();
                        }
                    }
                }
            });
            //execute the task
            validatePaymentTask.execute();

        } catch (JSONException e) {
            Log.d(TAG, "Failed to parse purchase data.");
            e.printStackTrace();
        }

        return false;
    }

    public void refreshGameHistoryAfterPurchase(String purchaseData) {
        try {
            // The game id travels as the developerPayload that buySeeTheVotes set with
            // String.valueOf. For example, game 42 sends "42", which parses back to 42. Only the
            // 'see the votes' path calls this, since a deck purchase's "{}" payload would not
            // parse as an integer.
            int gameId = Integer.parseInt(new JSONObject(purchaseData).getString("developerPayload"));
            RefreshGameHistoryAfterPayment refreshGameHistoryAfterPayment = new RefreshGameHistoryAfterPayment(gameId, Utils.getToken(this), new RefreshGameHistoryAfterPayment.RefreshHistoryCallBack() {
                @Override
                public void onRefreshHistory(int gameId, String response) {
                    // The game id is saved to preferences before the history item screen is shown.
                    PrefsManager.saveGameId(getApplicationContext(), gameId);
                    showFragment(GameHistoryFragmentItem.newInstance());
                    Utils.doToast(getApplicationContext(),"The votes have been revealed!");
                }
            });
            refreshGameHistoryAfterPayment.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return a list of all decks known to the app.
     */
    @Override
    public List<Deck> getDecks() {
        // Returns the registry's deck list merged with the user's ownership info.
        return DeckRegistry.getDecksWithUserInfo();
    }

    /**
     * Buy the ability to use the 'see the votes' feature.
     * @param gameId - The id of the game
     * @return False if the billing service is not active.
     */
    @Override
    public boolean buySeeTheVotes(int gameId) {

        // Returns false without starting anything when billing isn't bound. Otherwise the game id
        // goes along as the developer payload.
        if (mBillingService == null) {
            Log.d(TAG, "Can't buy the votes because billing service is not active");
            return false;
        }
        String sku = "com.brarilin.letsbehonest.deck.see_the_votes";
        buyTheProduct(sku,String.valueOf(gameId));
        return true;
    }

    /**
     * Buy the deck.
     *
     * @param _id - The id of the deck that is to be purchased.
     * @return false if billing service is not active.
     */
    @Override
    public boolean buyDeck(int _id) {
        // The deck's store SKU is looked up by id, and "{}" is sent as the payload because decks
        // need no extra data.
        if (mBillingService == null) {
            return false;
        }
        String sku = DeckRegistry.getDeckbyId(_id).getPlayStoreSku();
        buyTheProduct(sku,"{}");
        return true;
    }

    private void buyTheProduct(String sku, String developerPayload) {
        Log.d(TAG, "Buying:" + sku);
        try {
            // Asks the billing service for a purchase intent. The response code picks the path: 0
            // launches the store's purchase screen, 7 (item already owned) refreshes ownership,
            // and any other code is only logged.
            Bundle buyIntentBundle = mBillingService.getBuyIntent(3, getPackageName(), sku, "inapp", developerPayload);
            int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
            Log.d(TAG, "Bundle Intent Response code: " + responseCode);
            PendingIntent pendingIntent;
            switch (responseCode) {
                case 0:
                    pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    Log.d(TAG, "pendingIntent:" + pendingIntent);
                    // The result comes back to onActivityResult under request code 1001. The three
                    // zeros are the fill-in intent's flag mask, flag values and extra flags.
                    startIntentSenderForResult(pendingIntent.getIntentSender(),
                            1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                            Integer.valueOf(0));
                    break;
                case 7:
                    // item already owned
                    Log.d(TAG, "Already bought this, bro");
                    checkAlreadyOwnedStuff();
                    break;
                default:
                    break;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reconcile the owned purchases on the Play Store server with entitlements on the LBH server.
     * This works one item at a time.
     */
    private void reconcilePurchasesWithLBHServer(ArrayList<String> ownedSkus, ArrayList<String> purchaseDataList, ArrayList<String> signatureList) {
        // indexOf returns the first match, so with unique SKUs the index is each SKU's own
        // position in the parallel lists.
        List<Deck> allDecks = DeckRegistry.getAllDecks();
        for(String sku:ownedSkus){
            int deck_index = ownedSkus.indexOf(sku);
            String purchaseData = purchaseDataList.get(deck_index);
            try {
                int purchaseState = new JSONObject(purchaseData).getInt("purchaseState");
                if(purchaseState == 0){
                    // A 'see the votes' purchase still owned was never consumed, so it is
                    // validated again, and that path consumes it and reveals the votes.
                    if (sku.equals("com.brarilin.letsbehonest.deck.see_the_votes")) {
                        Log.d(TAG,"User previously bought See The Votes and it was not successfully verified with LBH Server. Verifying now!");
                        verifyPurchaseWithLBHServer(purchaseDataList.get(deck_index), signatureList.get(deck_index));
                    } else {
                        for(Deck deck:allDecks){
                            if(deck.getPlayStoreSku().equals(sku)){
                                Log.d(TAG,"User has previously bought: "+ sku);
                                // A deck the registry marks purchased but not owned has store
                                // ownership without the LBH server's grant, so the purchase is
                                // sent for validation again.
                                if(deck.getIsPurchased()==true && deck.getIsOwned()==false){
                                    Log.d(TAG,"Purchased but not owned: "+ sku);
                                    verifyPurchaseWithLBHServer(purchaseDataList.get(deck_index), signatureList.get(deck_index));
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
