/*
 * Abstract base for the app's support-library fragments: it turns on options-menu callbacks,
 * forwards action bar setup to the hosting BaseActivity, and offers keyboard, inline loading view
 * and blocking progress dialog helpers. Subclasses supply initUi, initData and initListeners and
 * must assign mParentView before the loading view helper can work. showProgress and
 * dismissProgress share the mProgress field, so each dismiss acts on the most recently shown
 * dialog.
 */
package com.brarilin.letsbehonest.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.brarilin.letsbehonest.R;
import com.brarilin.letsbehonest.activities.BaseActivity;
import com.brarilin.letsbehonest.data.User;
import com.brarilin.letsbehonest.utils.Utils;

public abstract class BaseFragment extends Fragment {

    private static final String TAG = BaseFragment.class.getSimpleName();
    /**
     * Root view of the subclass layout; showLoadingBar does nothing while this is null.
     */
    protected View mParentView;
    protected RelativeLayout mActionBar;
    public ProgressDialog mProgress;
    public User mUser;

    public abstract void initUi(final View view);

    public abstract void initData();

    public abstract void initListeners();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Log.v(TAG, "onCreate called");

        super.onCreate(savedInstanceState);

        // Without this call the fragment would not receive onOptionsItemSelected or other menu
        // callbacks.
        setHasOptionsMenu(true);

        Log.v(TAG, "onCreate finished");
    }

    /**
     * Casts the host to BaseActivity, so it throws ClassCastException under any other activity and
     * NullPointerException when the fragment is not attached.
     */
    protected void initActionBar(int rootBgResource,
                                 String title,
                                 final int settingsResourceId,
                                 final boolean actionBarVisibility,
                                 final int fragmentId,
                                 final boolean backVisibility) {
        Log.v(TAG, "initActionBar called");

        ((BaseActivity)getActivity()).initStandardActionBar(rootBgResource,
                                                            title,
                                                            settingsResourceId,
                                                            actionBarVisibility,
                                                            fragmentId,
                                                            backVisibility);

        Log.v(TAG, "initActionBar finsihed");
    }

    @Override
    public void onAttach(Activity activity) {
        Log.v(TAG, "onAttach called");

        super.onAttach(activity);

        Log.v(TAG, "onAttach finished");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * Returns quietly when detached, when the input service is unavailable, or when no view has
     * focus, because hiding needs the focused view's window token.
     */
    public void hideKeyboard() {
        if (getActivity() == null) {
            return;
        }

        final InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputManager == null) {
            return;
        }

        final View v = getActivity().getCurrentFocus();

        if (v == null) {
            return;
        } else {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Looks up R.id.layout_loading inside mParentView, so a layout without that id is left
     * unchanged; GONE is used so the hidden view also stops taking layout space.
     */
    protected void showLoadingBar(boolean doShow) {
        if (mParentView == null) return;

        View loadingView = mParentView.findViewById(R.id.layout_loading);

        if (loadingView != null) {
            loadingView.setVisibility(doShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Replaces the mProgress reference on each call, and the dialog cannot be dismissed by the
     * back button, so dismissProgress is the expected way to close it.
     */
    public void showProgress(Context context) {
        mProgress = ProgressDialog.show(context, "", context.getString(R.string.please_wait));
        mProgress.setCancelable(false);
    }

    /**
     * The toast with desc appears only when a dialog was actually showing; calling this with no
     * dialog open shows nothing.
     */
    public void dismissProgress(Context context, String desc) {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
            Utils.doToast(context, desc);
        }
    }
}
