/*
 * Builds a fixed screen from one layout, gives its single text view the heavy typeface and calls
 * hideKeyboard each time the view is made. Its other lifecycle methods only log and defer to
 * BaseFragment, and its init hooks do nothing.
 */
package com.brarilin.letsbehonest.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarilin.letsbehonest.R;
import com.brarilin.letsbehonest.utils.FontUtils;

public class RecoveringGameFragment extends BaseFragment {
    private static final String TAG = RecoveringGameFragment.class.getSimpleName();

    public RecoveringGameFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate called");
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate finishing");
    }

    @Override
    public void onAttach(Activity activity) {
        Log.v(TAG, "onAttach started");
        super.onAttach(activity);

        Log.v(TAG, "onAttach finished");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView started");
        hideKeyboard();
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_recovering_game, null);
        // The layout is inflated without a parent, which the lint suppression on this method
        // allows, so its root's layout_ parameters are ignored and the container attaches the
        // returned view.
        TextView recoveringGameTextView = (TextView)v.findViewById(R.id.recovering_game_text_view);
        FontUtils.setTypefaceHeavy(recoveringGameTextView);
        // initListeners is empty in this class, so this call wires nothing.
        initListeners();
        Log.v(TAG, "onCreateView finished");
        return v;
    }

    /**
     * Creates an instance with no arguments, since the fragment reads none.
     */
    public static RecoveringGameFragment newInstance() {
        return new RecoveringGameFragment();
    }

    @Override
    public void initUi(View v) {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        Log.v(TAG, "initData");
    }
}
