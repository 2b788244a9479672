/*
 * Shows the standings after a round, or the final score when DISPLAY_FINAL_SCORE is true in the
 * arguments. All data and actions go through the host activity, which must implement
 * RoundResultProvider. onResume asks it for the game and for the users with their last-round
 * scores, and the buttons call back into it to continue, play again or buy the vote reveal.
 * showResultsLayout groups users by equal score and builds one row per distinct score, highest
 * first, each with a place label, a bracket image and a UserGrid of the players.
 */
package com.brarilin.letsbehonest.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarilin.letsbehonest.R;
import com.brarilin.letsbehonest.data.Game;
import com.brarilin.letsbehonest.data.PlayStoreCache;
import com.brarilin.letsbehonest.data.User;
import com.brarilin.letsbehonest.helper.ViewsHelper;
import com.brarilin.letsbehonest.utils.CustomComparator;
import com.brarilin.letsbehonest.utils.FontUtils;
import com.brarilin.letsbehonest.utils.Utils;
import com.brarilin.letsbehonest.views.UserGrid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DisplayResultsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		UserGrid.UserGridCallback {

	public static final String TAG = DisplayResultsFragment.class.getSimpleName();
	public static final String DISPLAY_FINAL_SCORE = "DISPLAY_FINAL_SCORE";

	private RoundResultProvider roundResultProvider;
	private boolean isFinalScore;
	private LinearLayout rootRoundResultsContainer;
	private RelativeLayout mRoot;
	private UserGrid userGrid;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity is kept as the only source of game data and the target of every
			// button action, so attaching to an activity without RoundResultProvider fails at once
			// with a ClassCastException naming that activity.
			this.roundResultProvider = (RoundResultProvider) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement RoundResultProvider: "
					+ e.getMessage());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		// Defaults to the per-round layout when no arguments were given or the flag is absent.
		this.isFinalScore = false;
		if (getArguments() != null) {
			this.isFinalScore = getArguments().getBoolean(DisplayResultsFragment.DISPLAY_FINAL_SCORE);
		}
		
		// Puts the host activity's window into fullscreen; nothing in this class clears the flag
		// again.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.mRoot = (RelativeLayout) inflater.inflate(R.layout.layout_round_results, null);

		this.rootRoundResultsContainer = (LinearLayout) mRoot.findViewById(R.id.round_results_container);

		Button btnNewRound = (Button) mRoot.findViewById(R.id.startNextRound);

		LinearLayout finalRoundButtonsContainer = (LinearLayout) mRoot.findViewById(R.id.f_final_round_results_buttons_container);
		Button btnSeeTheVotes = (Button) mRoot.findViewById(R.id.f_final_round_results_button_see_the_votes);
		Button btnPlayAgain = (Button) mRoot.findViewById(R.id.f_final_round_results_button_play_again);


		TextView integrityTextView = (TextView) mRoot.findViewById(R.id.f_game_history_item_details_buy_integrity_details_tv);
		FontUtils.setTypefaceHeavy(btnNewRound, btnSeeTheVotes, btnPlayAgain, integrityTextView);

		// The price shown is looked up from PlayStoreCache by product id each time the view is
		// created.
		integrityTextView.setText("BUY OUR INTEGRITY: FOR JUST " + PlayStoreCache.getPriceString("com.brarilin.letsbehonest.deck.see_the_votes") + ", WE'LL REVEAL ALL THE VOTES FOR THIS GAME!");

		btnSeeTheVotes.setOnClickListener(this);
		btnPlayAgain.setOnClickListener(this);
		btnNewRound.setOnClickListener(this);

		// Final-score mode shows the see-the-votes and play-again buttons with the price text and
		// hides the next-round button; the per-round mode does the reverse.
		if (this.isFinalScore) {
			finalRoundButtonsContainer.setVisibility(View.VISIBLE);
			integrityTextView.setVisibility(View.VISIBLE);
			btnNewRound.setVisibility(View.GONE);
		} else {
			finalRoundButtonsContainer.setVisibility(View.GONE);
			integrityTextView.setVisibility(View.GONE);
			btnNewRound.setVisibility(View.VISIBLE);
		}

		return mRoot;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rows are built only once the provider has a game; otherwise the container is left as
		// inflated.
		if (roundResultProvider.getGame() != null) {
			showResultsLayout();
		}
	}

	public static DisplayResultsFragment newInstance() {
		return new DisplayResultsFragment();
	}

	@Override
	public void initUi(View parent) {
	}

	@Override
	public void initListeners() {
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View view) {
		Log.d(TAG, "onClick");
		switch (view.getId()) {
			case R.id.startNextRound:
				roundResultProvider.signalContinue();
				break;
			case R.id.f_final_round_results_button_see_the_votes:
				// A false return from the purchase call is reported to the user as the Play Store
				// being unavailable.
				if (!roundResultProvider.buySeeTheVotes(roundResultProvider.getGame().getId())) {
					Utils.doToast(getActivity(), "Play Store not available! Try again later.");
				}
				break;
			case R.id.f_final_round_results_button_play_again:
				// Passes true so the provider knows the user chose to play again.
				roundResultProvider.signalFinished(true);
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
	}

	@Override
	public void onUserClicked(User user) {
	}

	private void showResultsLayout() {
		// onResume can run many times, so old rows are removed first to avoid stacking duplicates.
		rootRoundResultsContainer.removeAllViews();
		List<User> scoreUsers = roundResultProvider.getUsersWithLastRoundResults();

		// CustomComparator's order carries over into each row, since the rows below collect users
		// by scanning this sorted list.
		Collections.sort(scoreUsers, new CustomComparator());
		// The set keeps each score once, e.g. scores 7, 7, 4, 2 give {7, 4, 2}.
		Set<Integer> differentVotes = new HashSet<Integer>();
		for (int j = 0; j < scoreUsers.size(); j++) {
			differentVotes.add(scoreUsers.get(j).getScore());
		}

		final List<Integer> differentVotesList = new ArrayList<Integer>(differentVotes);

		// Sorts the distinct scores from highest to lowest, so {7, 4, 2} becomes [7, 4, 2] and row
		// 0 holds the top score.
		Collections.sort(differentVotesList, new Comparator<Integer>() {
			@Override
			public int compare(Integer lhs, Integer rhs) {
				return rhs.intValue() - lhs.intValue();
			}
		});
		// One row per distinct score: with [7, 4, 2] the two players on 7 share row 0, the player
		// on 4 is row 1 and the one on 2 is row 2.
		for (int j = 0; j < differentVotesList.size(); j++) {
			ArrayList<User> users = new ArrayList<User>();
			for (int i = 0; i < scoreUsers.size(); i++) {
				if (differentVotesList.get(j).intValue() == scoreUsers.get(i).getScore()) {
					users.add(scoreUsers.get(i));
				}
			}
			// A fresh Game is made only to carry this row's users to the grid.
			Game game = new Game();
			game.setUsers(users);
			LinearLayout wholeContainer = new LinearLayout(getActivity());
			LinearLayout.LayoutParams wholeContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			wholeContainer.setLayoutParams(wholeContainerParams);

			ImageView ivBracket = new ImageView(getActivity());
			// The row index picks the bracket: the first two rows get their own images and every
			// later row uses bracket_third.
			if (j == 0) {
				ivBracket.setBackgroundResource(R.drawable.bracket_first);
			} else if (j == 1) {
				ivBracket.setBackgroundResource(R.drawable.bracket_second);
			} else {
				ivBracket.setBackgroundResource(R.drawable.bracket_third);
			}

			LinearLayout.LayoutParams ivBracketParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);

			int ivBracketMargin = Utils.convertDpToPixel(getResources(), 10);
			ivBracketParams.setMargins(ivBracketMargin, ivBracketMargin, ivBracketMargin, ivBracketMargin);
			ivBracket.setLayoutParams(ivBracketParams);
			ivBracket.setPadding(0, Utils.convertDpToPixel(getResources(), 15), 0, Utils.convertDpToPixel
					(getResources(), 15));

			LinearLayout scoreContainer = new LinearLayout(getActivity());

			LinearLayout.LayoutParams scoreContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			scoreContainerParams.gravity = Gravity.CENTER;
			scoreContainer.setLayoutParams(scoreContainerParams);
			scoreContainer.setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams tvPlaceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			int tvMargins = Utils.convertDpToPixel(getResources(), 5);
			tvPlaceParams.setMargins(tvMargins, tvMargins, tvMargins, tvMargins);

			LinearLayout.LayoutParams tvScoreParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tvScoreParams.setMargins(tvMargins, 0, tvMargins, tvMargins);

			// The place label comes from the row index, so tied players share one place and the
			// next lower score takes the next place.
			TextView tvPlace = ViewsHelper.getPlaceTextView(getActivity(), j);
			FontUtils.setTypefaceHeavy(tvPlace);
			tvPlace.setLayoutParams(tvPlaceParams);
			tvPlace.setPadding(Utils.convertDpToPixel(getResources(), 10), Utils.convertDpToPixel(getResources(), 15),
					0, 0);

			TextView tvScore = new TextView(getActivity());
			FontUtils.setTypefaceHeavy(tvScore);
			tvScore.setTextColor(getResources().getColor(R.color.bracket_third));
			tvScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			tvScore.setText(String.valueOf(differentVotesList.get(j)) + " " + getString(R.string.points));
			tvScore.setLayoutParams(tvScoreParams);
			tvScore.setPadding(Utils.convertDpToPixel(getResources(), 10), 0, 0, 0);

			scoreContainer.addView(tvPlace);
			scoreContainer.addView(tvScore);

			RelativeLayout playersContainer = new RelativeLayout(getActivity());
			RelativeLayout.LayoutParams playersContainerParams = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			playersContainerParams.setMargins(0, Utils.convertDpToPixel(getResources(), 15), 0, Utils.convertDpToPixel
					(getResources(), 15));
			playersContainer.setLayoutParams(playersContainerParams);
			// The field is replaced on each pass, so after the loop it holds the grid of the last
			// row built.
			this.userGrid = new UserGrid(getActivity(), this);
			userGrid.drawGrid(game.getUsers(), true);
			playersContainer.removeAllViews();
			playersContainer.addView(userGrid);
			// A LinearLayout lays out horizontally by default, so each row reads left to right as
			// score column, bracket, then players.
			wholeContainer.addView(scoreContainer);
			wholeContainer.addView(ivBracket);
			wholeContainer.addView(playersContainer);
			rootRoundResultsContainer.addView(wholeContainer);
		}
	}

	/**
	 * Contract the host activity must fulfil: it supplies the game and the last round's scored
	 * users, and receives the continue, finish and purchase actions from this screen.
	 */
	public interface RoundResultProvider {

		List<User> getUsersWithLastRoundResults();

		Game getGame();

		void signalContinue();

		void signalFinished(boolean playAgain);

		/**
		 * Receives the current game's id; a false return makes onClick show a Play Store
		 * unavailable toast.
		 */
		boolean buySeeTheVotes(int gameId);
	}
}
