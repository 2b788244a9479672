/*
 * Base for the app's fragment activities. It swaps fragments into the content_frame container,
 * finds the currently visible fragment, and answers ProgressListener calls with a modal progress
 * dialog and an optional toast. Lifecycle hooks tie a per-activity ScopedBus and Facebook
 * app-event logging to resume and pause, and pause also dismisses any open dialog. Subclasses must
 * implement initStandardActionBar.
 */
package com.brarilin.letsbehonest.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import com.brarilin.letsbehonest.R;
import com.brarilin.letsbehonest.listeners.ProgressListener;
import com.brarilin.letsbehonest.utils.Utils;
import com.facebook.appevents.AppEventsLogger;

import java.util.List;

public abstract class BaseActivity extends FragmentActivity implements ProgressListener {

    public static final String TAG = BaseActivity.class.getSimpleName();
    private ProgressDialog mProgressDialog;

    /**
     * Gives subclasses the bus owned by this activity; onResume calls its resumed method and
     * onPause calls its paused method.
     */
    protected ScopedBus getBus() {
        return scopedBus;
    }

    private final ScopedBus scopedBus = new ScopedBus();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    /**
     * Sets up the action bar with a title and styling.
     *
     * @param rootBgResource    background resource id for the root
     * @param title             text at the center of the header
     * @param settingsResource  settings icon resource id, -1 hides it
     * @param isVisible         whether the action bar is shown
     * @param currentFragment   id of the fragment that called this method (C.FRAGMENT_*)
     * @param backButtonVisible whether the back button is shown
     */
    public abstract void initStandardActionBar(int rootBgResource, String title,
                                               int settingsResource, boolean isVisible, int currentFragment,
                                               boolean backButtonVisible);

    /*
    The back button is disabled.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume() {
        super.onResume();

        scopedBus.resumed();

        // Reports activation to the Facebook app-events logger; onPause sends the matching
        // deactivation.
        AppEventsLogger.activateApp(this);

    }

    protected void replaceFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The four animations cover enter, exit, pop-enter and pop-exit. The transaction is not
        // added to the back stack.
        ft.setCustomAnimations(
                R.anim.fragment_show,
                R.anim.fragment_hide,
                R.anim.fragment_show,
                R.anim.fragment_hide);
        ft.replace(R.id.content_frame, fragment);
        ft.commit();
    }

    protected void showFragment(int viewId, Fragment newFragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Replaces whatever fragment occupies viewId, with no animations and no back-stack entry.
        ft.replace(viewId, newFragment);
        ft.commit();
    }

    public void showFragment(Fragment newFragment) {
        showFragment(R.id.content_frame, newFragment);
    }

    public Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Returns the first fragment in the manager's list that is non-null and visible, or null
        // when none is. The list can hold null slots, hence the check.
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }

    @Override
    public void onProgressStart(final String description) {
        showProgress(description);
    }

    @Override
    public void onProgressFinish(String msg) {
        dismissProgress();
        // TextUtils.isEmpty treats null and "" alike, so only a real message produces a toast.
        if (!TextUtils.isEmpty(msg)) {
            Utils.doToast(BaseActivity.this, msg);
        }
    }

    @SuppressLint("InlinedApi")
    protected void startMainActivity() {

        Log.d(TAG, "startMainActivity called");

        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        // CLEAR_TASK with NEW_TASK removes every activity in the current task, so MainActivity
        // becomes its root; finish then ends this one as well.
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainActivityIntent);
        finish();
    }

    private void showProgress(final String description) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new dialog is made only when none is showing, so a second onProgressStart
                // while one is up keeps the first description.
                if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                    mProgressDialog = ProgressDialog.show(BaseActivity.this, "", description);
                    // The back key can cancel the dialog, but a touch outside it cannot.
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // The dialog is dismissed and dropped before the activity pauses, so it does not outlive
        // the window; the next showProgress builds a new one.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        super.onPause();

        scopedBus.paused();

        AppEventsLogger.deactivateApp(this);

    }

    private void dismissProgress() {
        // Leaves the field set; showProgress checks isShowing, so a dismissed dialog is replaced
        // on the next call.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

}
