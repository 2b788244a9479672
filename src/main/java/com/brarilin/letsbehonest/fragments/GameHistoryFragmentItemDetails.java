/*
 * Shows one round from a past game: its question and, for each player who received votes, a row of
 * that player's voters. onCreateView parses the round and the whole game from JSON string
 * arguments, then initUi, initListeners and initData run in that chain, so both parsed objects
 * must exist before any view is filled. Until the round is purchased, voters appear only as blank
 * placeholders and a buy button is shown. A tap on that button hands the game id to the hosting
 * activity's BillingProvider.
 */
package com.brarilin.letsbehonest.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarilin.letsbehonest.R;
import com.brarilin.letsbehonest.activities.BaseActivity;
import com.brarilin.letsbehonest.adapters.HistoryItemDetailsAdapter;
import com.brarilin.letsbehonest.data.History;
import com.brarilin.letsbehonest.data.PlayStoreCache;
import com.brarilin.letsbehonest.data.RoundHistory;
import com.brarilin.letsbehonest.data.User;
import com.brarilin.letsbehonest.data.Vote;
import com.brarilin.letsbehonest.data.VotesToDisplay;
import com.brarilin.letsbehonest.utils.C;
import com.brarilin.letsbehonest.utils.FontUtils;
import com.brarilin.letsbehonest.utils.ServerUtils;
import com.brarilin.letsbehonest.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GameHistoryFragmentItemDetails extends BaseFragment implements View.OnClickListener {

	private ListView mListView;
	private TextView mTextView;
	private LinearLayout mBuyButton;
	/**
	 * Set in onAttach from the host activity and used by the buy button's click handler.
	 */
	private BillingProvider deckProvider;
	private RoundHistory mRoundHistory;
	private History mHistory;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try{
			// The host activity must implement BillingProvider; if it doesn't, attaching fails
			// with a ClassCastException that names the activity.
			deckProvider = (BillingProvider) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement interface: " + e.getMessage());
		}
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without arguments there is nothing to show, so the screen goes back to the history item
		// list and no view is created.
		if(getArguments() != null) {
			try {
				// mRoundHistory has to be set here because initUi reads its purchase flag right
				// after inflation.
				mRoundHistory = ServerUtils.parseRoundHistoryFromServer(new JSONObject(getArguments().getString("bundle_history_json")));
				mHistory = ServerUtils.parseHistoryItemFromServer(new JSONObject(getArguments().getString("bundle_whole_history_json")));
			} catch (JSONException e) {
				// On bad JSON or missing arguments the screen switches back to the history item
				// list, and this one makes no view.
				Utils.doLogException(e);
				((BaseActivity)getActivity()).showFragment(GameHistoryFragmentItem.newInstance());
				return null;
			}		
		} else {
			((BaseActivity)getActivity()).showFragment(GameHistoryFragmentItem.newInstance());
			return null;
		}

		View v = inflater.inflate(R.layout.fragment_game_history_item_details, null);		
		initUi(v);

		return v;
	}
	
	public static GameHistoryFragmentItemDetails newInstance() {
		return new GameHistoryFragmentItemDetails();
    }

	@Override
	public void initUi(View parent) {
		initActionBar(R.drawable.bg_main_dark, getString(R.string.see_the_votes), R.drawable.ic_settings_white, true, C.FRAGMENT_GAME_HISTORY_ITEM_DETAILS, true);

		mListView = (ListView) parent.findViewById(R.id.f_game_history_item_details_lv);
		mTextView = (TextView) parent.findViewById(R.id.f_game_history_item_details_question_text);
		mBuyButton = (LinearLayout) parent.findViewById(R.id.f_game_history_item_details_buy_integrity_button);
		TextView mBuyButtonTextViewOne = (TextView) parent.findViewById(R.id.f_game_history_item_details_buy_integrity_tv);
		TextView mBuyButtonTextViewTwo = (TextView) parent.findViewById(R.id.f_game_history_item_details_buy_integrity_details_tv);
		mBuyButtonTextViewTwo.setText("FOR JUST " + PlayStoreCache.getPriceString("com.brarilin.letsbehonest.deck.see_the_votes") + " WE'LL SHOW YOU ALL THE VOTES FOR THIS GAME!");
		FontUtils.setTypeface100(mTextView, mBuyButtonTextViewOne, mBuyButtonTextViewTwo);
		FontUtils.setTypefaceHeavy(mBuyButtonTextViewOne, mBuyButtonTextViewOne, mBuyButtonTextViewTwo);
		// A purchased round has no use for the buy button, so it is removed from the layout.
		if(mRoundHistory.getIsPurchased()) {
			mBuyButton.setVisibility(View.GONE);
		}
		initListeners();
	}

	@Override
	public void initListeners() {
		mBuyButton.setOnClickListener(this);
		initData();
	}

	/**
	 * Builds one VotesToDisplay for each vote entry whose user id matches a user of the game, then
	 * binds the list to the adapter. Every vote is compared against every user, so a user id that
	 * appears twice in the game yields two rows for the same vote entry.
	 */
	@Override
	public void initData() {	
		mTextView.setText(mRoundHistory.getQuestionText());
		
		ArrayList<VotesToDisplay> votesToDisplay = new ArrayList<VotesToDisplay>();
		if(!mRoundHistory.getIsPurchased()) {
			for(int i = 0; i < mRoundHistory.getVotes().size(); i++){
				for(int j = 0; j < mHistory.getUsers().size(); j++){
					if(mHistory.getUsers().get(j).getId() == mRoundHistory.getVotes().get(i).getUserId()) {
						VotesToDisplay votes = new VotesToDisplay();
						votes.setHost(mHistory.getUsers().get(j));
						// Unpurchased rounds reveal only how many votes a player got, as that many
						// placeholder voters. A size of 3 gives three blank users, while a size of
						// 0 drops the row entirely.
						votes.setVoters(getNonPayedVoters(mRoundHistory.getVotes().get(i).getSize()));
						if(mRoundHistory.getVotes().get(i).getSize() > 0)
							votesToDisplay.add(votes);
					}
				}
			}
		} else {
			for(int i = 0; i < mRoundHistory.getVotes().size(); i++){
				for(int j = 0; j < mHistory.getUsers().size(); j++){
					if(mHistory.getUsers().get(j).getId() == mRoundHistory.getVotes().get(i).getUserId()) {
						VotesToDisplay votes = new VotesToDisplay();
						votes.setHost(mHistory.getUsers().get(j));
						ArrayList<User> users = new ArrayList<User>();
						// Purchased rounds resolve each received voter id to its user. Ids with no
						// matching user are skipped, and a row whose voters all fail to resolve is
						// dropped.
						for(int n = 0; n < mRoundHistory.getVotes().get(i).getVotesRecieved().size(); n++){
							for(int m = 0; m < mHistory.getUsers().size(); m++){
								if(mHistory.getUsers().get(m).getId() == mRoundHistory.getVotes().get(i).getVotesRecieved().get(n)) {
									users.add(mHistory.getUsers().get(m));
								}
							}
						}
						votes.setVoters(users);
						if(users.size() > 0)
							votesToDisplay.add(votes);
					}
				}
			}
		}

		HistoryItemDetailsAdapter adapter = new HistoryItemDetailsAdapter(votesToDisplay, getActivity());
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Placeholder voters carry empty name, email and short name and id -1, so no detail of the
	 * real voters reaches the adapter. A size of 0 returns an empty list.
	 */
	private ArrayList<User> getNonPayedVoters(int size) {
		ArrayList<User> users = new ArrayList<User>();
		for(int i = 0; i < size; i++){
			User user = new User();
			user.setName("");
			user.setEmail("");
			user.setId(-1);
			user.setImage("ad");
			user.setShortName("");
			users.add(user);
		}
		return users;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.f_game_history_item_details_buy_integrity_button:
				// A false result from the activity is the only outcome reported to the user here.
				final boolean wasBillingAvailable = deckProvider.buySeeTheVotes(mHistory.getId());
				if (!wasBillingAvailable) {
					Utils.doToast(getActivity(), "Play Store not available! Try again later.");
				}
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * Implemented by the host activity. Its boolean result decides whether onClick shows the Play
	 * Store toast.
	 */
	public interface BillingProvider { 
		boolean buySeeTheVotes(int historyId);
	}
}
