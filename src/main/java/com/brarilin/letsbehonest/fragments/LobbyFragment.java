/*
 * Shows the lobby of a game: a grid of the users who have joined, plus either a start button for
 * the host or a waiting message for everyone else. The game and current user come from the
 * activity's GameDataProvider in onAttach. Later Game objects arrive on the Otto TEMP_BUS while
 * the fragment is resumed; each one replaces the stored game and redraws the lobby while the
 * status is still lobby. A player-count high-water mark decides when the entering sound plays.
 * Button taps are forwarded to the activity through LobbyActionListener.
 */
package com.brarilin.letsbehonest.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarilin.letsbehonest.LBHApplication;
import com.brarilin.letsbehonest.R;
import com.brarilin.letsbehonest.data.Game;
import com.brarilin.letsbehonest.data.GameDataProvider;
import com.brarilin.letsbehonest.data.User;
import com.brarilin.letsbehonest.utils.C;
import com.brarilin.letsbehonest.utils.FontUtils;
import com.brarilin.letsbehonest.utils.FragmentUtils;
import com.brarilin.letsbehonest.utils.Utils;
import com.brarilin.letsbehonest.views.GIFView;
import com.brarilin.letsbehonest.views.UserGrid;
import com.squareup.otto.Subscribe;

import java.util.Locale;

public class LobbyFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = LobbyFragment.class.getSimpleName();
    private Button mLeaveGameButton;
    private RelativeLayout mStartGameButton;
    private GIFView mStartGameGifView;
    private TextView mStartGameTextView;
    private Button mWaitingForButton;
    private RelativeLayout mLobbyContainer;

    /**
     * game and user are taken from the activity in onAttach. game is then replaced by each bus
     * update.
     */
    private Game game;
    private User user;
    /**
     * Highest player count seen so far. The join sound plays only when a new count exceeds it.
     */
    private int numberOfPlayers = 0;
    private static final int sStartGameButtonDrawableId = R.drawable.red_button;

    private LobbyActionListener lobbyActionListener = null;
    private MediaPlayer playerEnteredLobbyMediaPlayer = null;

    public LobbyFragment() {
    }

    public interface LobbyActionListener {

        void signalStartGame();

        void signalLeaveGame();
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

        try {
            // The host activity must implement both GameDataProvider and LobbyActionListener.
            // Otherwise attaching fails with a ClassCastException that names the missing
            // interface.
            GameDataProvider gameDataProvider = (GameDataProvider) activity;
            game = gameDataProvider.getGame();
            user = gameDataProvider.getCurrentUser();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement GameDataProvider");
        }

        try {
            lobbyActionListener = (LobbyActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement LobbyActionListener");
        }
        Log.v(TAG, "onAttach finished");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates are received only between this register call and the unregister call in onPause.
        LBHApplication.TEMP_BUS.register(this);

        // The lobby is redrawn from the stored game on every resume, because updates posted while
        // paused never reach this fragment.
        configureLobbyLayout();
        // The sound player is created once per resume and freed again in onPause.
        if (playerEnteredLobbyMediaPlayer == null) {
            playerEnteredLobbyMediaPlayer = MediaPlayer.create(getActivity(), R.raw.player_enter_lobby_sound);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        LBHApplication.TEMP_BUS.unregister(this);

        if (playerEnteredLobbyMediaPlayer != null) {
            // reset and release free the underlying player. Setting the field to null makes
            // onResume create a fresh one.
            playerEnteredLobbyMediaPlayer.reset();
            playerEnteredLobbyMediaPlayer.release();
            playerEnteredLobbyMediaPlayer = null;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView started");
        hideKeyboard();

        View parent = inflater.inflate(R.layout.fragment_lobby, null);


        Log.v(TAG, "calling initActionBar");
        initActionBar(R.drawable.bg_main_dark, "", R.drawable.ic_settings_white, true, C.FRAGMENT_LOBBY, false);
        Log.v(TAG, "finished calling initActionBar");

        mLeaveGameButton = (Button) parent.findViewById(R.id.f_lobby_button_leave_game);
        mStartGameButton = (RelativeLayout) parent.findViewById(R.id.f_lobby_rl_start_game_button);
        mStartGameTextView = (TextView) parent.findViewById(R.id.f_lobby_tv_start_game);
        mStartGameGifView = (GIFView) parent.findViewById(R.id.f_lobby_gifview_start_game);
        mWaitingForButton = (Button) parent.findViewById(R.id.f_lobby_button_waiting_for);
        mLobbyContainer = (RelativeLayout) parent.findViewById(R.id.f_lobby_players_container);

        FontUtils.setTypefaceHeavy(mLeaveGameButton, mStartGameTextView, mWaitingForButton, (TextView) parent.findViewById(R.id.f_lobby_tv_rules_title));
        FontUtils.setTypeface100((TextView) parent.findViewById(R.id.f_lobby_tv_rules), (TextView) parent.findViewById(R.id.f_lobby_tv_rules_pay));
        // The start button begins in its unclicked look with the red background.
        FragmentUtils.modifyForUnclicked(mStartGameGifView, mStartGameTextView, mStartGameButton, sStartGameButtonDrawableId);

        initListeners();
        Log.v(TAG, "onCreateView finished");
        return parent;
    }

    public static LobbyFragment newInstance() {
        return new LobbyFragment();
    }

    /**
     * Stores the game id and name as fragment arguments under bundle keys.
     */
    public static LobbyFragment newInstance(int gameId, String gameName) {
        Bundle args = new Bundle();
        args.putInt("bundle_game_id", gameId);
        args.putString("bundle_game_name", gameName);

        LobbyFragment fragment = new LobbyFragment();
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void initUi(View parent) {

    }

    @Override
    public void initListeners() {
        mLeaveGameButton.setOnClickListener(this);
        mStartGameButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        Log.v(TAG, "initData");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.f_lobby_button_leave_game:
                // The button is disabled before signalling, so repeated taps can't signal leaving
                // more than once.
                mLeaveGameButton.setEnabled(false);
                Utils.playButtonClickSound(getActivity());
                lobbyActionListener.signalLeaveGame();
                break;
            case R.id.f_lobby_rl_start_game_button:
                Utils.playButtonClickSound(getActivity());
                // The button shows its clicked look while the activity starts the game; it is not
                // disabled.
                FragmentUtils.modifyForClicked(mStartGameGifView, mStartGameTextView, mStartGameButton);
                lobbyActionListener.signalStartGame();
                break;

        }
    }

    /**
     * Does nothing until a game exists. Non-hosts get the waiting message instead of the start
     * button, while the host keeps the layout as inflated. The user grid is rebuilt from scratch
     * on each call.
     */
    private void configureLobbyLayout() {

        if (game != null) {
            if (!game.isHost(user)) {
                mStartGameButton.setVisibility(View.GONE);
                mWaitingForButton.setVisibility(View.VISIBLE);

                User host = game.getHostUser();

                String hostString;
                if (host == null) {
                    // Falls back to a generic label when the game has no host user.
                    hostString = "THE HOST";
                } else {
                    // Locale.ENGLISH keeps upper-casing independent of the device locale; under a
                    // Turkish locale, for example, i would otherwise become a dotted capital I.
                    hostString = host.getShortName().toUpperCase(Locale.ENGLISH);
                }

                String waitingForText = getString(R.string.text_waiting_for) + " "
                        + hostString + "\n"
                        + getString(R.string.text_to_start_the_game);
                mWaitingForButton.setText(waitingForText);
            }

            UserGrid userGrid = new UserGrid(this.getActivity());
            userGrid.drawGrid(game.getUsers(), true);

            // The old grid is removed first, so repeated updates don't stack grids on top of each
            // other.
            mLobbyContainer.removeAllViews();
            mLobbyContainer.addView(userGrid);
            mLobbyContainer.refreshDrawableState();
            // For example, a count going from 0 to 3 plays the sound and stores 3, and another
            // update at 3 stays silent. A drop from 3 to 2 is silent and keeps 3 stored, so
            // returning to 3 is also silent, while reaching 4 plays the sound again.
            if (numberOfPlayers < game.getNumPlayers()) {
                playNewPlayerEnteredLobbySound();
                numberOfPlayers = game.getNumPlayers();
            }
        }
    }

    private void playNewPlayerEnteredLobbySound() {
        // Does nothing while no player exists.
        if (playerEnteredLobbyMediaPlayer != null) {
            playerEnteredLobbyMediaPlayer.start();
        }
    }


    /**
     * Called by Otto for each Game posted on TEMP_BUS while the fragment is registered. The stored
     * game is always replaced, but the layout is redrawn only when the status equals lobby,
     * ignoring case. A status of LOBBY redraws; any other status does not.
     */
    @Subscribe
    public void onGameUpdateEvent(Game gameUpdate) {
        game = gameUpdate;
        Log.v(TAG, "updateGame:" + gameUpdate);

        if (gameUpdate.getStatus().equalsIgnoreCase("lobby")) {
            configureLobbyLayout();
            Log.v(TAG, "updateGame finished");
        }
    }

}
