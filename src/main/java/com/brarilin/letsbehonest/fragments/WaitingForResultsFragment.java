/*
 * Shows the players who still have to vote as a UserGrid, and switches to a "votes are in" message
 * once that list is empty. The list comes in through setWaitingFor, which may be called before or
 * after the fragment is added. It is always stored in a field, but the grid is redrawn at once
 * only while the fragment is added; otherwise the redraw waits for the next onResume. onCreateView
 * builds the views and a grid from the current list, and recreateUserGridAndAddToLayout later
 * redraws that same grid into the container.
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
import com.brarilin.letsbehonest.data.User;
import com.brarilin.letsbehonest.utils.FontUtils;
import com.brarilin.letsbehonest.views.UserGrid;

import java.util.ArrayList;
import java.util.List;

public class WaitingForResultsFragment
        extends BaseFragment
        implements UserGrid.UserGridCallback {

    public static final String TAG = WaitingForResultsFragment.class.getSimpleName();

    /**
     * The players still to vote; it is never null after onCreate, because onCreate fills in a list
     * when none is set and setWaitingFor refuses null.
     */
    private List<User> waitingForPlayers;
    private RelativeLayout mRoot;
    private RelativeLayout waitForPlayersContainer;
    private TextView waitingForPlayersTextView;
    private TextView toVoteTextView;
    private TextView theVotesAreInTextView;
    UserGrid userGrid;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty list is created only when none was set, so a list passed to setWaitingFor
        // before onCreate is kept.
        if (waitingForPlayers == null) {
            waitingForPlayers = new ArrayList<>();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Inflate the layout for this fragment
        mRoot = (RelativeLayout)inflater.inflate(R.layout.layout_waiting_for_players_to_vote, null);
        waitForPlayersContainer = (RelativeLayout)mRoot.findViewById(R.id.l_waiting_for_players_root);
        waitingForPlayersTextView = (TextView)mRoot.findViewById(R.id.l_waiting_for_players_waiting_for_tv);
        toVoteTextView = (TextView)mRoot.findViewById(R.id.l_waiting_for_players_to_vote_tv);
        theVotesAreInTextView = (TextView)mRoot.findViewById(R.id.the_votes_are_in_tv);
        // The "votes are in" text starts hidden; recreateUserGridAndAddToLayout shows it only when
        // nobody is left to vote.
        theVotesAreInTextView.setVisibility(View.GONE);

        // The grid is built here but placed in the container only by
        // recreateUserGridAndAddToLayout, which onResume calls.
        userGrid = buildNewPlayersDisplay(waitingForPlayers, true);

        FontUtils.setTypefaceHeavy(waitingForPlayersTextView, toVoteTextView, theVotesAreInTextView);
        return mRoot;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
    }

    public static WaitingForResultsFragment newInstance() {
        return new WaitingForResultsFragment();
    }

    @Override
    public void initUi(View v) {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        // Nothing to do here
    }

    private UserGrid buildNewPlayersDisplay(List<User> users, boolean showNames) {
        UserGrid userGrid = new UserGrid(getActivity(), this);
        userGrid.drawGrid(users, showNames);
        return userGrid;
    }

    private void recreateUserGridAndAddToLayout() {
        // With an empty list, both captions and the grid container are hidden and the "votes are
        // in" text is shown instead.
        if (waitingForPlayers.isEmpty()) {
            waitingForPlayersTextView.setVisibility(View.GONE);
            waitForPlayersContainer.setVisibility(View.GONE);
            toVoteTextView.setVisibility(View.GONE);
            theVotesAreInTextView.setVisibility(View.VISIBLE);
        } else {
            // Redraws the existing grid with the new list, then clears the container before
            // re-adding the grid so it appears there only once.
            userGrid.drawGrid(waitingForPlayers, true);
            waitForPlayersContainer.removeAllViews();
            waitForPlayersContainer.addView(userGrid);
        }
    }

    @Override
    public void onUserClicked(User displayedUser) {
    }

    public void setWaitingFor(ArrayList<User> remainingPlayers) {
        if (remainingPlayers != null ) {
            waitingForPlayers = remainingPlayers;
        } else {
            // Null is refused with a RuntimeException, while an empty list is accepted and means
            // everyone has voted.
            throw new RuntimeException("waitingFor should not be null");
        }
        // The views exist only after onCreateView, so while the fragment is not added the redraw
        // is left to onResume.
        if (this.isAdded()) {
            recreateUserGridAndAddToLayout();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        recreateUserGridAndAddToLayout();
    }
}
