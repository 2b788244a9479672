/*
 * Lets the user name and start a new game. A tap on the red button hides the keyboard, checks that
 * the name is not empty, switches the button to its clicked form and asks the CommunicationManager
 * singleton to create the game. The callback either shows an error and restores the button, or
 * locks the button and hands the new Game to MainActivity.startPlaying. Cancel returns to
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
import com.brarilin.letsbehonest.activities.BaseActivity;
import com.brarilin.letsbehonest.activities.MainActivity;
import com.brarilin.letsbehonest.asynctask.CreateGameTask;
import com.brarilin.letsbehonest.data.Game;
import com.brarilin.letsbehonest.singleton.CommunicationManager;
import com.brarilin.letsbehonest.utils.C;
import com.brarilin.letsbehonest.utils.FontUtils;
import com.brarilin.letsbehonest.utils.FragmentUtils;
import com.brarilin.letsbehonest.utils.Utils;
import com.brarilin.letsbehonest.views.GIFView;

public class CreateGameFragment extends BaseFragment implements View.OnClickListener {

	private static final int sCreateGameButtonDrawableId = R.drawable.red_button;

	private RelativeLayout mCreateGameButton;

	private GIFView mCreateGameGifView;
	private TextView mCreateGameTextView;

	private EditText mGameName;

	private Button mCancel;
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_create_game, null);
		initUi(v);
		return v;
	}

	public CreateGameFragment() {
	}

	public static CreateGameFragment newInstance() {
		return new CreateGameFragment();
	}

	@Override
	public void initUi(View parent) {
		initActionBar(R.drawable.bg_main_dark,
				getString(R.string.create_game_title), R.drawable.ic_settings_white, true,
				C.FRAGMENT_CREATEGAME, true);
		mCancel = (Button) parent.findViewById(R.id.f_create_game_button_cancel);
		mGameName = (EditText) parent.findViewById(R.id.f_create_game_et_gamename);
		mCreateGameButton = (RelativeLayout) parent.findViewById(
				R.id.f_create_game_rl_create_game_button);

		mCreateGameGifView =
				(GIFView) parent.findViewById(R.id.f_create_game_gifview_create_game);
		mCreateGameTextView = (TextView) parent.findViewById(R.id.f_create_game_tv_create_game);
		FontUtils.setTypefaceHeavy(mCreateGameTextView, mCancel);
		FontUtils.setTypeface100(mGameName);
		FragmentUtils.modifyForUnclicked(mCreateGameGifView, mCreateGameTextView,
				mCreateGameButton, sCreateGameButtonDrawableId);
		// Shows a Done action on the soft keyboard instead of a newline or next key.
		mGameName.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Letters are upper-cased as they are typed, so "party" is entered and sent as "PARTY".
		mGameName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
		initListeners();
	}

	@Override
	public void initListeners() {
		mCreateGameButton.setOnClickListener(this);
		mCancel.setOnClickListener(this);
	}

	@Override
	public void initData() {	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.f_create_game_button_cancel:
			((BaseActivity) getActivity()).showFragment(NewGameFragment.newInstance());
			Utils.playButtonClickSound(getActivity());
			break;
		case R.id.f_create_game_rl_create_game_button:
			hideKeyboard();
			createGame();
			Utils.playButtonClickSound(getActivity());
			break;
		default:
			break;
		}
	}

	private boolean fieldsOk() {
		// Only emptiness is checked; a name of spaces passes and is sent as is.
		return !TextUtils.isEmpty(mGameName.getText().toString());
	}

	private void createGame() {
		if (!fieldsOk()) {
			Utils.doToast(getActivity(), getString(R.string.err_enter_game_name));
		} else {	
			FragmentUtils.modifyForClicked(mCreateGameGifView, 
					mCreateGameTextView, mCreateGameButton);
			createGame(mGameName.getText().toString());
		}
	}

	/**
	 * The callback may arrive after the user has left; it checks isAdded before touching views or
	 * the activity.
	 */
	private void createGame(String name) {
		CommunicationManager.getInstance(getActivity()).createGame(name, new CreateGameTask.CreateGameCallback() {

			@Override
			public void onCreateGame(String result, Game game) {
				// The progress indicator is dismissed before the isAdded check, so it is cleared
				// even when the fragment is gone.
				dismissProgress(getActivity(), "");
				// The user may have left this screen meanwhile: nothing more to show
				if (!isAdded()) {
					return;
				}
				// An empty result is treated as a failed request: error toast and the button goes
				// back to its idle form.
				if (!TextUtils.isEmpty(result)) {
					// The duplicate-name code is matched ignoring case, and the user can edit the
					// name and retry on the restored button.
					if (result.equalsIgnoreCase("ERROR_GAME_NOT_UNIQUE")) {
						Utils.doToast(getActivity(), 
								getString(R.string.err_game_name_not_unique));
						resetCreateGameButton();
						return;
					} else if (game != null) {
						// Making the button unclickable before handing over to startPlaying stops
						// a second tap from creating another game.
						disableCreateGameButton();
						((MainActivity)getActivity()).startPlaying(game);	
					}
				} else {
					Utils.doToast(getActivity(), getString(R.string.err_failed_to_create_game));
					resetCreateGameButton();
					return;
				}				
			}
		});
	}
	/**
	 * Returns the button to the same unclicked form that initUi sets up.
	 */
	private void resetCreateGameButton() {
		FragmentUtils.modifyForUnclicked(mCreateGameGifView, 
				mCreateGameTextView, mCreateGameButton, sCreateGameButtonDrawableId);
	}
	private void disableCreateGameButton() {
		mCreateGameButton.setClickable(false);
	}

}
