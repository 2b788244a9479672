/*
 * Lets the player type a game name and join that game. The name is forced to upper case and
 * checked for emptiness, then JsonHelper turns it into JSON that JoinGameTask sends while the join
 * button shows its clicked state. The task's callback either restores the button when no game
 * comes back or passes the game to MainActivity to start playing. Cancel returns to
 * NewGameFragment.
 */
package com.brarilin.letsbehonest.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarilin.letsbehonest.R;
import com.brarilin.letsbehonest.activities.MainActivity;
import com.brarilin.letsbehonest.asynctask.JoinGameTask;
import com.brarilin.letsbehonest.data.Game;
import com.brarilin.letsbehonest.helper.JsonHelper;
import com.brarilin.letsbehonest.utils.C;
import com.brarilin.letsbehonest.utils.FontUtils;
import com.brarilin.letsbehonest.utils.FragmentUtils;
import com.brarilin.letsbehonest.utils.Utils;
import com.brarilin.letsbehonest.views.GIFView;

public class JoinGameFragment extends BaseFragment implements View.OnClickListener {

	private EditText mGameName;
	private Button mCancel;
	private RelativeLayout mJoinGameButton;
	private GIFView mJoinGameGifView;
	private TextView mJoinGameTextView;

	/**
	 * Background put back on the join button whenever it returns to the unclicked state.
	 */
	private static final int sJoinGameButtonDrawableId = R.drawable.red_button;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_join_game, null);

		initUi(v);

		return v;
	}

	public static JoinGameFragment newInstance() {
		return new JoinGameFragment();
	}

	@Override
	public void initUi(View parent) {
		initActionBar(R.drawable.bg_main_dark, getString(R.string.join_game_title), R.drawable.ic_settings_white, true, C.FRAGMENT_JOINGAME, true);
		
		mGameName = (EditText) parent.findViewById(R.id.f_join_game_et_gamename);
		mCancel = (Button) parent.findViewById(R.id.f_join_game_button_cancel);
		mJoinGameButton = (RelativeLayout) parent.findViewById(R.id.f_join_game_rl_join_game_button);
		mJoinGameGifView = (GIFView) parent.findViewById(R.id.f_join_game_gifview_join_game);
		mJoinGameTextView = (TextView) parent.findViewById(R.id.f_join_game_tv_join_game);

		FontUtils.setTypefaceHeavy(mJoinGameTextView, mCancel);
		FontUtils.setTypeface100(mGameName);
		FragmentUtils.modifyForUnclicked(mJoinGameGifView, mJoinGameTextView, mJoinGameButton, sJoinGameButtonDrawableId);

		mGameName.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// AllCaps converts typed text as it is entered, so the name reaches the request in upper
		// case.
		mGameName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

		initListeners();
	}

	@Override
	public void initListeners() {
		mJoinGameButton.setOnClickListener(this);
		mCancel.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	private boolean fieldsOk() {
		// Only an empty field fails. A name made only of spaces passes, because TextUtils.isEmpty
		// checks length alone.
		return !TextUtils.isEmpty(mGameName.getText().toString());
	}

	private void joinGame() {
		if (!fieldsOk()) {
			Utils.doToast(getActivity(), getString(R.string.err_enter_game_name));
		} else {
			try {
				// The button switches to its clicked look before the request starts, and the task
				// callback restores it when the join fails.
				FragmentUtils.modifyForClicked(mJoinGameGifView, mJoinGameTextView, mJoinGameButton);
				makeJoinGameRequest(JsonHelper.buildGameJSONString(getActivity(), mGameName.getText().toString()));
			} catch (Exception e) {
				Utils.doLogException(e);
				Utils.doToastShort(getActivity(), getString(R.string.err_failed_to_join_game));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.f_join_game_button_cancel:
			Utils.playButtonClickSound(getActivity());
			((MainActivity) getActivity()).showFragment(NewGameFragment
					.newInstance());
			break;
		case R.id.f_join_game_rl_join_game_button:
			hideKeyboard();
			Utils.playButtonClickSound(getActivity());
			joinGame();
			break;
		}
	}

	private void makeJoinGameRequest(String json) {
		// With no activity attached, the request is not made at all.
		if(getActivity() != null) {
			new JoinGameTask(getActivity(), json,
			new JoinGameTask.JoinGameCallback() {
	
				@Override
				public void onJoinGame(Game game) {
					dismissProgress(getActivity(), "");
					// A null game means the join failed, so the button is reset to its unclicked
					// look for another try.
					if (game == null) {
						FragmentUtils.modifyForUnclicked(mJoinGameGifView, mJoinGameTextView, mJoinGameButton, sJoinGameButtonDrawableId);
					} else {
						// isAdded guards against the fragment having been detached while the task
						// was running.
						if(isAdded()) {
							((MainActivity)getActivity()).startPlaying(game);
						}
					}
				}
	
			}).execute();
		}
	}
}
