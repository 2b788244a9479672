/*
 * Shows the current round's host, drawn alone in a UserGrid inside the layout's container, as the
 * player everyone is waiting on. onAttach requires the host activity to be a GameDataProvider and
 * keeps it. onCreateView inflates the layout, sets the activity window to fullscreen and styles
 * the two captions. onActivityCreated then asks the provider for the game and fills the container.
 * This order matters because the container reference set in onCreateView is used in
 * onActivityCreated. Clicks on users are received but ignored.
 */
package com.brarilin.letsbehonest.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarilin.letsbehonest.R;
import com.brarilin.letsbehonest.data.Game;
import com.brarilin.letsbehonest.data.GameDataProvider;
import com.brarilin.letsbehonest.data.User;
import com.brarilin.letsbehonest.utils.FontUtils;
import com.brarilin.letsbehonest.views.UserGrid;

import java.util.ArrayList;
import java.util.List;

public class WaitingForQuestionFragment extends BaseFragment implements UserGrid.UserGridCallback {

    public static final String TAG = WaitingForQuestionFragment.class.getSimpleName();

    private RelativeLayout mRoot;
    private Game mGame;
    private GameActionListener gameActionListener;
    private GameDataProvider gameDataProvider;
    private RelativeLayout hostWeAreWaitingForDisplay;

    public interface GameActionListener {
        void leaveGameRequested();
        void continueGameRequested();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is rethrown with the activity's name added, so attaching to an
            // activity that is not a GameDataProvider fails at once rather than on first use.
            gameDataProvider = (GameDataProvider)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement interface: " + e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // The fullscreen flag is set on the whole activity window, not just this view, each time
        // the view is built.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Inflate the layout for this fragment
        mRoot = (RelativeLayout)inflater.inflate(
                R.layout.fragment_waiting_for_host_to_choose_question, null);
        hostWeAreWaitingForDisplay = (RelativeLayout) mRoot.findViewById(
                R.id.l_waiting_for_host_to_pick_question_root);
        TextView waitingForTv = (TextView)mRoot.findViewById(R.id.l_waiting_for_host_waiting_for_tv);
        TextView toPickTv = (TextView)mRoot.findViewById(R.id.l_waiting_for_host_to_pick_tv);
        FontUtils.setTypefaceHeavy(waitingForTv, toPickTv);
        return mRoot;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        // Clears whatever the layout placed in the container so the host's grid is its only
        // content; with no game, the container stays empty.
        hostWeAreWaitingForDisplay.removeAllViews();
        if (gameDataProvider.getGame() != null) {
            UserGrid userGrid = new UserGrid(getActivity());
            User host = gameDataProvider.getGame().getCurrentRoundHost();
            List<User> hostList = new ArrayList<>();
            // The host is wrapped in a one-element list because drawGrid takes a list of users.
            hostList.add(host);
            userGrid.drawGrid(hostList, true);
            hostWeAreWaitingForDisplay.addView(userGrid);
        }
    }

    /**
     * Takes no arguments; all game data comes from the GameDataProvider kept at attach time.
     */
    public static WaitingForQuestionFragment newInstance() {
        return new WaitingForQuestionFragment();
    }

    @Override
    public void initUi(View v) {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    /**
     * Clicks on users do nothing on this screen.
     */
    @Override
    public void onUserClicked(User displayedUser) {
    }
}
