/*
 * Shows the round history of one game: a header of player avatars and short names above a list of
 * rounds, where tapping a round opens its details screen. onCreateView picks the game id, then
 * initUi saves it to prefs and either takes a History from AppCache or starts
 * GetHistoryItemOperation, whose onPostExecute caches the result and calls populateGUI.
 * populateGUI hands the users to configurePlayersLayout, which inflates a layout matched to the
 * player count and fills its slots through a chain of setters. mHistory is the shared state: it is
 * written by the background task and read by populateGUI and onItemClick.
 */
package com.brarilin.letsbehonest.fragments;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarilin.letsbehonest.AppCache;
import com.brarilin.letsbehonest.R;
import com.brarilin.letsbehonest.activities.BaseActivity;
import com.brarilin.letsbehonest.activities.MainActivity;
import com.brarilin.letsbehonest.adapters.HistoryItemAdapter;
import com.brarilin.letsbehonest.data.Game;
import com.brarilin.letsbehonest.data.History;
import com.brarilin.letsbehonest.prefs.PrefsManager;
import com.brarilin.letsbehonest.utils.C;
import com.brarilin.letsbehonest.utils.ServerUtils;
import com.brarilin.letsbehonest.utils.Utils;
import com.brarilin.letsbehonest.views.CircularImageView;
import com.brarilin.letsbehonest.views.RoundTransform;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * The fragment is its own item-click listener for the rounds list; initListeners registers it
 * right after loading has started or finished.
 */
public class GameHistoryFragmentItem extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Stays 0 if the arguments bundle lacks the key, since Bundle.getInt returns 0 for a missing
	 * key.
	 */
	private int mGameId = 0;
	/**
	 * Bundle.getString returns null for a missing key, so this can become null after onCreateView.
	 */
	private String mGameName = "";
	/**
	 * Null until a cache hit or a successful parse. The list only gets an adapter once this is
	 * set, so rows can be clicked only after it exists.
	 */
	private History mHistory;

	private ListView mListView;
	
	private RelativeLayout mPlayersContainer;
	
	/**
	 * Slot holders 1 to 12, assigned by the matching setter only when the player count reaches
	 * that slot.
	 */
	private CircularImageView mIvP1;
	private TextView mTvP1;
	private CircularImageView mIvP2;
	private TextView mTvP2;
	private CircularImageView mIvP3;
	private TextView mTvP3;
	private CircularImageView mIvP4;
	private TextView mTvP4;
	private CircularImageView mIvP5;
	private TextView mTvP5;
	private CircularImageView mIvP6;
	private TextView mTvP6;
	private CircularImageView mIvP7;
	private TextView mTvP7;
	private CircularImageView mIvP8;
	private TextView mTvP8;
	private CircularImageView mIvP9;
	private TextView mTvP9;
	private CircularImageView mIvP10;
	private TextView mTvP10;
	private CircularImageView mIvP11;
	private TextView mTvP11;
	private CircularImageView mIvP12;
	private TextView mTvP12;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The game id comes from the first source that has one: fragment arguments, then the id
		// last saved to prefs (-1 means none saved). With neither, the game list fragment is
		// requested instead, and this one makes no view.
		if (getArguments() != null) {
			mGameId = getArguments().getInt("bundle_game_id");
			mGameName = getArguments().getString("bundle_game_name");
		} else if (PrefsManager.getGameId(getActivity()) != -1) {
			mGameId = PrefsManager.getGameId(getActivity());
		} else {
			((BaseActivity)getActivity()).showFragment(GameHistoryFragment.newInstance());
			return null;
		}
		
		// Inflated with a null parent, so the root's layout params are not resolved against the
		// container; the fragment manager attaches the returned view itself.
		View v = inflater.inflate(R.layout.fragment_game_history_item, null);
		initUi(v);
		return v;
	}
	
	public static GameHistoryFragmentItem newInstance() {
		return new GameHistoryFragmentItem();
	}

	@Override
	public void initUi(View parent) {
		// When the id came from prefs, mGameName is still the empty default, so the bar gets a
		// blank title.
		initActionBar(R.drawable.bg_main_dark, mGameName, R.drawable.ic_settings_white, true, C.FRAGMENT_GAME_HISTORY_ITEM, true);
		
		mPlayersContainer = (RelativeLayout) parent.findViewById(R.id.f_game_history_item_players_root);
		mListView = (ListView) parent.findViewById(R.id.f_game_history_item_lv);

		// Saving the id makes this game the fallback that onCreateView uses the next time it runs
		// without arguments.
		PrefsManager.saveGameId(getActivity(), mGameId);
		
		// The cache is keyed by game id, so each game is fetched from the server at most once
		// while it stays cached.
		if (AppCache.getInstance().hasHistoryItem(mGameId)) {
			mHistory = AppCache.getInstance().getHistoryItem(mGameId);
			populateGUI(mHistory);
		} else {
			// The request runs asynchronously, so initListeners below runs before any data
			// arrives; the list has no rows until populateGUI sets the adapter.
			pullDataFromServer();
		}
		
		initListeners();
	}

	@Override
	public void initListeners() {
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		
	}
	
	private void pullDataFromServer() {
		showProgress(getActivity());
		
		// The query string is exactly what Utils.getToken returns, appended after the question
		// mark.
		new GetHistoryItemOperation().execute("https://app.example/api/v1/games/" + mGameId + "/history?" + Utils.getToken(getActivity()));
	}
	
	/**
	 * Both callers pass the field mHistory. The Game wrapper exists only to hand the users to
	 * configurePlayersLayout.
	 */
	void populateGUI(History history) {
		// Game is used only as a carrier for the user list that configurePlayersLayout reads.
		Game game = new Game();
		game.setUsers(history.getUsers());
		configurePlayersLayout(game);
		// The adapter gets the same rounds list that onItemClick indexes, so list positions match
		// round indexes.
		HistoryItemAdapter adapter = new HistoryItemAdapter(history.getRounds(), getActivity());
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Runs the same steps as populateGUI but reads mHistory directly, so mHistory must be non-null
	 * before it is called.
	 */
	private void createLayoutsWithoutServerCalls() {
		Game game = new Game();
		game.setUsers(mHistory.getUsers());
		configurePlayersLayout(game);
		HistoryItemAdapter adapter = new HistoryItemAdapter(mHistory.getRounds(), getActivity());
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * doInBackground runs on a worker thread and onPostExecute on the main thread, so all view
	 * work stays in onPostExecute.
	 */
	private class GetHistoryItemOperation extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			// Stays empty if the request throws, which onPostExecute treats as failure. If the
			// request succeeds but parsing throws, the result is non-empty but mHistory may still
			// be null, which the mHistory check in onPostExecute covers.
			String result = "";
			try {
				// Requires the host activity to be a MainActivity.
				result = ServerUtils.makeJsonGETRequest(params[0], ((MainActivity)getActivity()).getLocalContext());
				Utils.doLog("GET HISTORY ITEM RESULT " + result);
				// mHistory is written here on the worker thread and read later on the main thread
				// in onPostExecute.
				mHistory = ServerUtils.parseHistoryItemFromServer(new JSONObject(result));
			} catch (Exception e) {
				Utils.doLogException(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Caching in AppCache makes the next open of this game skip the request. The raw JSON
			// is also saved to prefs. A fragment left meanwhile has nothing to draw into.
			if (!TextUtils.isEmpty(result) && mHistory != null && isAdded()) {
				AppCache.getInstance().cacheHistoryItem(mHistory);
				PrefsManager.saveGameHistory(getActivity(), mHistory.getHistoryJson());
				
				populateGUI(mHistory);
			}
			// Dismissed on every outcome, pairing the showProgress call in pullDataFromServer.
			dismissProgress(getActivity(), "");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The details screen gets the tapped round's JSON plus the whole history JSON, taken from
		// mHistory at the same position as the tapped row.
		GameHistoryFragmentItemDetails fragment = GameHistoryFragmentItemDetails.newInstance();
		Bundle args = new Bundle();
		args.putString("bundle_history_json", mHistory.getRounds().get(position).getJsonString());
		args.putString("bundle_whole_history_json", mHistory.getHistoryJson());
		fragment.setArguments(args);
		((BaseActivity)getActivity()).showFragment(fragment);
	}
	
	private void configurePlayersLayout(Game game) {
		// Clearing first keeps repeated calls from stacking header layouts on top of each other.
		mPlayersContainer.removeAllViews();
		// A count of 0 or above 12 matches no branch, so the header stays empty and no slot fields
		// are set.
		int playerSize = game.getUsers().size();
		if (playerSize == 1) {
			// Inflating into a parent attaches the layout and returns the parent itself, so v is
			// mPlayersContainer and the setters search the whole header.
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_history_player_1, mPlayersContainer);
			// Each setter fills its own slot and then calls the setter one below. For 3 players,
			// setThreeUsers fills slot 3 from index 2, setTwoPlayers fills slot 2 from index 1,
			// and setOnePlayer fills slot 1 from index 0.
			setOnePlayer(v, game);
		} else if(playerSize == 2) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_history_player_2, mPlayersContainer);
			setTwoPlayers(v, game);
		} else if(playerSize == 3) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_history_player_3, mPlayersContainer);
			setThreeUsers(v, game);
		} else if(playerSize == 4) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_history_player_4, mPlayersContainer);
			setFourUsers(v, game);
		} else if(playerSize == 5) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_history_player_5, mPlayersContainer);
			setFiveUsers(v, game);
		} else if(playerSize == 6) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_history_player_6, mPlayersContainer);
			setSixUsers(v, game);
		} else if(playerSize == 7) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_history_player_7, mPlayersContainer);
			setSevenUsers(v, game);
		} else if(playerSize == 8) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_history_player_8, mPlayersContainer);
			setEightUsers(v, game);
		} else if(playerSize == 9) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_history_player_9, mPlayersContainer);
			setNineUsers(v, game);
		} else if(playerSize == 10) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_history_player_10, mPlayersContainer);
			setTenUsers(v, game);
		} else if(playerSize == 11) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_history_player_11, mPlayersContainer);
			setElevenUsers(v, game);
		} else if(playerSize == 12) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_history_player_12, mPlayersContainer);
			setTwelveUsers(v, game);
		}
		
		mPlayersContainer.refreshDrawableState();
	}
	
	/**
	 * End of the chain, so it fills slot 1 from user index 0 for every player count from 1 to 12.
	 */
	private void setOnePlayer(View v, Game game) {
		mIvP1 = (CircularImageView) v.findViewById(R.id.l_lobby_1_iv);
		mTvP1 = (TextView) v.findViewById(R.id.l_lobby_1_tv);
		
		// An empty image URL skips Picasso, so the slot keeps whatever image the layout gives it.
		// Otherwise the default icon shows while loading and on failure, and RoundTransform is
		// applied to the loaded bitmap.
		if (!TextUtils.isEmpty(game.getUsers().get(0).getImage())) {
			Picasso
				.with(getActivity())
				.load(game.getUsers().get(0).getImage())
				.placeholder(R.drawable.ic_user_default)
				.error(R.drawable.ic_user_default)
				.transform(new RoundTransform())
				.into(mIvP1);
		}
		mTvP1.setText(game.getUsers().get(0).getShortName());
	}
	
	/**
	 * Slot N always reads user index N-1. Here slot 2 uses index 1 before handing on to slot 1.
	 */
	private void setTwoPlayers(View v, Game game) {
		mIvP2 = (CircularImageView) v.findViewById(R.id.l_lobby_2_iv);
		mTvP2 = (TextView) v.findViewById(R.id.l_lobby_2_tv);
		
		if (!TextUtils.isEmpty(game.getUsers().get(1).getImage())) {
			Picasso
				.with(getActivity())
				.load(game.getUsers().get(1).getImage())
				.placeholder(R.drawable.ic_user_default)
				.error(R.drawable.ic_user_default)
				.transform(new RoundTransform())
				.into(mIvP2);
		}
		mTvP2.setText(game.getUsers().get(1).getShortName());
		
		setOnePlayer(v, game);
	}
	
	/**
	 * Reached directly for 3 players, or through the chain from any count above 3.
	 */
	private void setThreeUsers(View v, Game game) {
		mIvP3 = (CircularImageView) v.findViewById(R.id.l_lobby_3_iv);
		mTvP3 = (TextView) v.findViewById(R.id.l_lobby_3_tv);
		
		if (!TextUtils.isEmpty(game.getUsers().get(2).getImage())) {
			Picasso
				.with(getActivity())
				.load(game.getUsers().get(2).getImage())
				.placeholder(R.drawable.ic_user_default)
				.error(R.drawable.ic_user_default)
				.transform(new RoundTransform())
				.into(mIvP3);
		}
		mTvP3.setText(game.getUsers().get(2).getShortName());
		
		setTwoPlayers(v, game);
	}
	
	private void setFourUsers(View v, Game game) {
		mIvP4 = (CircularImageView) v.findViewById(R.id.l_lobby_4_iv);
		mTvP4 = (TextView) v.findViewById(R.id.l_lobby_4_tv);
		
		if (!TextUtils.isEmpty(game.getUsers().get(3).getImage())) {
			Picasso
				.with(getActivity())
				.load(game.getUsers().get(3).getImage())
				.placeholder(R.drawable.ic_user_default)
				.error(R.drawable.ic_user_default)
				.transform(new RoundTransform())
				.into(mIvP4);
		}
		mTvP4.setText(game.getUsers().get(3).getShortName());
		
		setThreeUsers(v, game);
	}
	
	/**
	 * Fills slot 5 from index 4, then continues down through slots 4 to 1.
	 */
	private void setFiveUsers(View v, Game game) {
		mIvP5 = (CircularImageView) v.findViewById(R.id.l_lobby_5_iv);
		mTvP5 = (TextView) v.findViewById(R.id.l_lobby_5_tv);
		
		if (!TextUtils.isEmpty(game.getUsers().get(4).getImage())) {
			Picasso
				.with(getActivity())
				.load(game.getUsers().get(4).getImage())
				.placeholder(R.drawable.ic_user_default)
				.error(R.drawable.ic_user_default)
				.transform(new RoundTransform())
				.into(mIvP5);
		}
		mTvP5.setText(game.getUsers().get(4).getShortName());
		
		setFourUsers(v, game);
	}
	
	private void setSixUsers(View v, Game game) {
		mIvP6 = (CircularImageView) v.findViewById(R.id.l_lobby_6_iv);
		mTvP6 = (TextView) v.findViewById(R.id.l_lobby_6_tv);
		
		if (!TextUtils.isEmpty(game.getUsers().get(5).getImage())) {
			Picasso
				.with(getActivity())
				.load(game.getUsers().get(5).getImage())
				.placeholder(R.drawable.ic_user_default)
				.error(R.drawable.ic_user_default)
				.transform(new RoundTransform())
				.into(mIvP6);
		}
		mTvP6.setText(game.getUsers().get(5).getShortName());
		
		setFiveUsers(v, game);
	}
	
	/**
	 * Fills slot 7 from index 6, then continues down through slots 6 to 1.
	 */
	private void setSevenUsers(View v, Game game) {
		mIvP7 = (CircularImageView) v.findViewById(R.id.l_lobby_7_iv);
		mTvP7 = (TextView) v.findViewById(R.id.l_lobby_7_tv);
		
		if (!TextUtils.isEmpty(game.getUsers().get(6).getImage())) {
			Picasso
				.with(getActivity())
				.load(game.getUsers().get(6).getImage())
				.placeholder(R.drawable.ic_user_default)
				.error(R.drawable.ic_user_default)
				.transform(new RoundTransform())
				.into(mIvP7);
		}
		mTvP7.setText(game.getUsers().get(6).getShortName());
		
		setSixUsers(v, game);
	}
	
	private void setEightUsers(View v, Game game) {
		mIvP8 = (CircularImageView) v.findViewById(R.id.l_lobby_8_iv);
		mTvP8 = (TextView) v.findViewById(R.id.l_lobby_8_tv);
		
		if (!TextUtils.isEmpty(game.getUsers().get(7).getImage())) {
			Picasso
				.with(getActivity())
				.load(game.getUsers().get(7).getImage())
				.placeholder(R.drawable.ic_user_default)
				.error(R.drawable.ic_user_default)
				.transform(new RoundTransform())
				.into(mIvP8);
		}
		mTvP8.setText(game.getUsers().get(7).getShortName());
		
		setSevenUsers(v, game);
	}
	
	/**
	 * Fills slot 9 from index 8, then continues down through slots 8 to 1.
	 */
	private void setNineUsers(View v, Game game) {
		mIvP9 = (CircularImageView) v.findViewById(R.id.l_lobby_9_iv);
		mTvP9 = (TextView) v.findViewById(R.id.l_lobby_9_tv);
		
		if (!TextUtils.isEmpty(game.getUsers().get(8).getImage())) {
			Picasso
				.with(getActivity())
				.load(game.getUsers().get(8).getImage())
				.placeholder(R.drawable.ic_user_default)
				.error(R.drawable.ic_user_default)
				.transform(new RoundTransform())
				.into(mIvP9);
		}
		mTvP9.setText(game.getUsers().get(8).getShortName());
		
		setEightUsers(v, game);
	}
	
	private void setTenUsers(View v, Game game) {
		mIvP10 = (CircularImageView) v.findViewById(R.id.l_lobby_10_iv);
		mTvP10 = (TextView) v.findViewById(R.id.l_lobby_10_tv);
		
		if (!TextUtils.isEmpty(game.getUsers().get(9).getImage())) {
			Picasso
				.with(getActivity())
				.load(game.getUsers().get(9).getImage())
				.placeholder(R.drawable.ic_user_default)
				.error(R.drawable.ic_user_default)
				.transform(new RoundTransform())
				.into(mIvP10);
		}
		mTvP10.setText(game.getUsers().get(9).getShortName());
		
		setNineUsers(v, game);
	}
	
	/**
	 * Fills slot 11 from index 10, then continues down through slots 10 to 1.
	 */
	private void setElevenUsers(View v, Game game) {
		mIvP11 = (CircularImageView) v.findViewById(R.id.l_lobby_11_iv);
		mTvP11 = (TextView) v.findViewById(R.id.l_lobby_11_tv);
		
		if (!TextUtils.isEmpty(game.getUsers().get(10).getImage())) {
			Picasso
				.with(getActivity())
				.load(game.getUsers().get(10).getImage())
				.placeholder(R.drawable.ic_user_default)
				.error(R.drawable.ic_user_default)
				.transform(new RoundTransform())
				.into(mIvP11);
		}
		mTvP11.setText(game.getUsers().get(10).getShortName());
		
		setTenUsers(v, game);
	}
	
	/**
	 * Top of the chain, reached only for exactly 12 players. It fills slot 12 from index 11, and
	 * the calls below fill all eleven other slots.
	 */
	private void setTwelveUsers(View v, Game game) {
		mIvP12 = (CircularImageView) v.findViewById(R.id.l_lobby_12_iv);
		mTvP12 = (TextView) v.findViewById(R.id.l_lobby_12_tv);
		
		if (!TextUtils.isEmpty(game.getUsers().get(11).getImage())) {
			Picasso
				.with(getActivity())
				.load(game.getUsers().get(11).getImage())
				.placeholder(R.drawable.ic_user_default)
				.error(R.drawable.ic_user_default)
				.transform(new RoundTransform())
				.into(mIvP12);
		}
		mTvP12.setText(game.getUsers().get(11).getShortName());
		
		setElevenUsers(v, game);
	}
}
