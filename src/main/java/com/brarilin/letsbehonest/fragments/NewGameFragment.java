/*
 * Shows the main menu with four entries (create game, join game, your decks and game history) and
 * opens the matching screen through MainActivity.showFragment when one is tapped. onCreateView
 * inflates the layout and calls initUi, which binds the views, sets fonts, puts the two tiles into
 * their unclicked look and then calls initListeners, so every entry is routed to onClick. The two
 * tiles switch to their clicked look first and open their screen after a delay, 200 ms for decks
 * and 1000 ms for history. Each resume posts a RegisteredEvent on the application's TEMP_BUS.
 */
package com.brarilin.letsbehonest.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarilin.letsbehonest.LBHApplication;
import com.brarilin.letsbehonest.R;
import com.brarilin.letsbehonest.activities.MainActivity;
import com.brarilin.letsbehonest.utils.C;
import com.brarilin.letsbehonest.utils.FontUtils;
import com.brarilin.letsbehonest.utils.FragmentUtils;
import com.brarilin.letsbehonest.utils.Utils;
import com.brarilin.letsbehonest.views.GIFView;

public class NewGameFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout mYourDecksButton, mGameHistoryButton;
    private Button mCreateGameButton, mJoinGameButton;
    private TextView mYourDecksTextView, mGameHistoryTextView;
    private GIFView mYourDecksGifView, mGameHistoryGifView;
    /**
     * Both tiles use the same background drawable in their unclicked state; it is passed to
     * FragmentUtils.modifyForUnclicked in initUi.
     */
    private static final int sYourDecksButtonDrawableId = R.drawable.btn_blue_shadow;
    private static final int sGameHistoryButtonDrawableId = R.drawable.btn_blue_shadow;
    View rootView;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The keyboard is hidden both when the view is created and on each resume.
        hideKeyboard();
        rootView = inflater.inflate(R.layout.fragment_new_game, null);
        initUi(rootView);
        return rootView;
    }

    public static NewGameFragment newInstance() {
        return new NewGameFragment();
    }

    @Override
    public void onResume() {
        hideKeyboard();
        super.onResume();

        // Posted on every resume, so subscribers hear about it each time this screen comes back,
        // not only the first time.
        LBHApplication.TEMP_BUS.post(new RegisteredEvent());
    }

    @Override
    public void initUi(View parent) {
        initActionBar(R.drawable.bg_main_light, "", R.drawable.ic_settings_white, true, C.FRAGMENT_NEWGAME, false);

        mCreateGameButton = (Button) parent.findViewById(R.id.f_new_game_button_create_game);
        mJoinGameButton = (Button) parent.findViewById(R.id.f_new_game_button_join_game);
        mYourDecksButton = (RelativeLayout) parent.findViewById(R.id.f_new_game_rl_your_decks_button);
        mYourDecksGifView = (GIFView) parent.findViewById(R.id.f_new_game_gifview_your_decks);
        mYourDecksTextView = (TextView) parent.findViewById(R.id.f_new_game_tv_your_decks);
        mGameHistoryButton = (RelativeLayout) parent.findViewById(R.id.f_new_game_rl_game_history_button);
        mGameHistoryGifView = (GIFView) parent.findViewById(R.id.f_new_game_gifview_game_history);
        mGameHistoryTextView = (TextView) parent.findViewById(R.id.f_new_game_tv_game_history);

        FontUtils.setTypefaceHeavy(mCreateGameButton, mJoinGameButton, mYourDecksTextView, mGameHistoryTextView,
                (TextView) parent.findViewById(R.id.f_new_game_first_row_logo_tv)
        );

        // The tiles return to their unclicked look only here, so after a click they keep the
        // clicked look until initUi runs again on a new view.
        FragmentUtils.modifyForUnclicked(mYourDecksGifView, mYourDecksTextView, mYourDecksButton, sYourDecksButtonDrawableId);
        FragmentUtils.modifyForUnclicked(mGameHistoryGifView, mGameHistoryTextView, mGameHistoryButton, sGameHistoryButtonDrawableId);

        initListeners();
    }

    @Override
    public void initListeners() {
        mCreateGameButton.setOnClickListener(this);
        mJoinGameButton.setOnClickListener(this);
        mYourDecksButton.setOnClickListener(this);
        mGameHistoryButton.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Create game and join game open their screens at once, with no clicked-look delay.
            case R.id.f_new_game_button_create_game:
                Utils.playButtonClickSound(getActivity());
                ((MainActivity) getActivity()).showFragment(CreateGameFragment.newInstance());
                break;
            case R.id.f_new_game_button_join_game:
                Utils.playButtonClickSound(getActivity());
                ((MainActivity) getActivity()).showFragment(JoinGameFragment.newInstance());
                break;
            case R.id.f_new_game_rl_your_decks_button:
                Utils.playButtonClickSound(getActivity());
                // Shows the clicked look first and opens the decks screen 200 ms later, so the
                // change shows before the screen switches.
                FragmentUtils.modifyForClicked(mYourDecksGifView, mYourDecksTextView, mYourDecksButton);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The user may have left this screen meanwhile
                        if (getActivity() == null) return;
                        ((MainActivity) getActivity()).showFragment(new YourDecksGVFragment());
                        // The action bar for the decks screen is set from here, after
                        // showFragment, with the dark background and the decks title.
                        initActionBar(R.drawable.bg_main_dark, getString(R.string.decks_title), R.drawable.ic_settings_white, true, C.FRAGMENT_YOURDECKS, true);
                    }
                }, 200);
                break;
            case R.id.f_new_game_rl_game_history_button:
                Utils.playButtonClickSound(getActivity());
                FragmentUtils.modifyForClicked(mGameHistoryGifView, mGameHistoryTextView, mGameHistoryButton);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Same guard as above: after the 1000 ms delay the fragment may no longer
                        // have an activity.
                        if (getActivity() == null) return;
                        ((MainActivity) getActivity()).showFragment(GameHistoryFragment.newInstance());
                    }
                }, 1000);

                break;
            default:
                break;
        }
    }

    /**
     * An empty marker event; bus subscribers act on its type alone.
     */
    public class RegisteredEvent {
    }

}
