/*
 * Shows two lists taken from one Histories object, the last games played and the purchases,
 * switched by a pair of tab buttons. Tapping a row opens a detail fragment for that game. At
 * onCreate it takes whatever AppCache holds and draws the last-games tab. It then downloads fresh
 * data in GetHistoryOperation, caches it, and redraws the selected tab. mIsPurchases is set only
 * by configureButtons and records which tab is showing, so the redraw after the download and item
 * clicks both use the matching list. A progress dialog appears only when the cache has no
 * histories yet.
 */
package com.brarilin.letsbehonest.fragments;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brarilin.letsbehonest.AppCache;
import com.brarilin.letsbehonest.R;
import com.brarilin.letsbehonest.activities.BaseActivity;
import com.brarilin.letsbehonest.activities.MainActivity;
import com.brarilin.letsbehonest.adapters.HistoryAdapter;
import com.brarilin.letsbehonest.data.Histories;
import com.brarilin.letsbehonest.utils.C;
import com.brarilin.letsbehonest.utils.FontUtils;
import com.brarilin.letsbehonest.utils.ServerUtils;
import com.brarilin.letsbehonest.utils.Utils;

import org.json.JSONObject;

/**
 * The fragment game history, which allows the user to access to the last games he played or his purchases.
 * The layout of this fragment consists in 3 parts: 
 * 
 * The action bar
 * A 2 buttons used to switch between history of last games and user purchases.
 * A listview 
 *
 */
public class GameHistoryFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private Button mLastGamesButton, mPurchasesButton;
	private ListView mListView;
	private TextView mTextView;
	
	/**
	 * Shared by the cache load, the background parse and every UI read; it may be null, and the
	 * refresh methods treat null the same as an empty list.
	 */
	private Histories mHistories;
	/**
	 * false selects the last-games tab, which is the initial tab.
	 */
	boolean mIsPurchases = false;
	
	@Override public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mHistories = AppCache.getInstance().getHistories();
	}
	@SuppressLint("InflateParams") @Override public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.fragment_game_history, null);
		initUi(v);
		return v;
	}
	
	@Override public void onActivityCreated(@Nullable Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// Draws the cached data, or the empty message, at once so the screen is filled before the
		// download returns.
		refreshAdapter(false);
		pullHistoryFromServer();
	}
	
	public static GameHistoryFragment newInstance()
	{
		return new GameHistoryFragment();
	}
	
	@Override public void initUi(View parent) 
	{
		initActionBar(R.drawable.bg_main_dark, getString(R.string.game_history), R.drawable.ic_settings_white, true, C.FRAGMENT_GAME_HISTORY, true);
		mLastGamesButton = (Button) parent.findViewById(R.id.f_game_history_last_games_button);
		mPurchasesButton = (Button) parent.findViewById(R.id.f_game_history_purchases_button);
		mListView = (ListView) parent.findViewById(R.id.f_game_history_lv);
		mTextView = (TextView) parent.findViewById(R.id.f_game_history_tv);
		FontUtils.setTypeface300(mLastGamesButton, mPurchasesButton, mTextView);
		// Styles the last-games tab as selected, matching the refreshAdapter(false) call made in
		// onActivityCreated.
		configureButtons(false);
		initListeners();
	}

	@Override public void initListeners()
	{
		mLastGamesButton.setOnClickListener(this);
		mPurchasesButton.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}
	
	/**
	 * download the user history from server. If the history is already in App cache, then
	 * no progress dialog is shown while it is pulled
	 */
	private void pullHistoryFromServer()
	{
		// When cached data is already on screen, the refresh runs silently with no progress
		// dialog.
		if(!AppCache.getInstance().hasHistories())
			showProgress(getActivity());
		// The token value is appended directly after the question mark as the whole query string.
		new GetHistoryOperation().execute(new String[] {"https://letsbehonest.example/api/v1/games/user_history?" + Utils.getToken(getActivity())});
	}

	@Override public void initData() 
	{
		
	}
	
	private void refreshAdapter(boolean purchases)
	{
		// Re-reads the cache only when it holds data; otherwise the current mHistories, possibly
		// null, is kept.
		if(AppCache.getInstance().hasHistories())
			mHistories = AppCache.getInstance().getHistories();
		if(purchases)
		{
			refreshPurchases();
		}
		else
		{
			refreshHistories();
		}
	}
	
	/**
	 * Refresh the HistoryAdapter with purchases
	 */
	void refreshPurchases()
	{
		// A null object and an empty list both lead to the else branch, which hides the list and
		// shows a message instead.
		if(mHistories != null && mHistories.getPurchasedHistories().size() > 0)
		{
			HistoryAdapter adapter = new HistoryAdapter(mHistories.getPurchasedHistories(), 
					getActivity());
			mListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			mListView.setVisibility(View.VISIBLE);
			mTextView.setVisibility(View.GONE);
		}
		else
		{
			mListView.setVisibility(View.GONE);
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(getString(R.string.err_no_purchases_to_display));
		}
	}
	
	/**
	 * Refresh the HistoryAdapter with last games
	 */
	void refreshHistories()
	{
		if(mHistories != null && mHistories.getLastHistories().size() > 0)
		{
			HistoryAdapter adapter = new HistoryAdapter(mHistories.getLastHistories(), 
					getActivity());
			mListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			mListView.setVisibility(View.VISIBLE);
			mTextView.setVisibility(View.GONE);
		}
		else
		{
			mListView.setVisibility(View.GONE);
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(getString(R.string.err_no_history_to_display));
		}
	}

	private void configureButtons(boolean purchases)
	{
		// Stored before styling. onClick always calls this and refreshAdapter with the same flag,
		// so the stored tab matches the list being shown.
		mIsPurchases = purchases;
		if(purchases)
		{
			mPurchasesButton.setBackgroundResource(R.drawable.history_right_button_selected);
			mPurchasesButton.setTextColor(getResources().getColor(R.color.btn_color_black));
			mLastGamesButton.setBackgroundResource(R.drawable.history_left_button_not_selected);
			mLastGamesButton.setTextColor(getResources().getColor(R.color.btn_color_white));
			
		}
		else
		{
			mPurchasesButton.setBackgroundResource(R.drawable.history_right_button_not_selected);
			mPurchasesButton.setTextColor(getResources().getColor(R.color.btn_color_white));
			mLastGamesButton.setBackgroundResource(R.drawable.history_left_button_selected);
			mLastGamesButton.setTextColor(getResources().getColor(R.color.btn_color_black));
		}
	}

	@Override public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.f_game_history_last_games_button:
			configureButtons(false);
			refreshAdapter(false);
			break;
		case R.id.f_game_history_purchases_button:
			configureButtons(true);
			refreshAdapter(true);
			break;
		}
	}

	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// position indexes the list of the current tab, which relies on the adapter having been
		// built from that same list by refreshAdapter.
		GameHistoryFragmentItem fragment = GameHistoryFragmentItem.newInstance();
		Bundle args = new Bundle();
		if(mIsPurchases)
		{
			// The detail fragment receives the game id and name through its arguments Bundle; the
			// purchase branch and the last-games branch store them under the same two keys.
			args.putInt("bundle_game_id", mHistories.getPurchasedHistories().get(position).getId());
			args.putString("bundle_game_name", mHistories.getPurchasedHistories().get(position).getName());
		}
		else
		{
			int gameId = mHistories.getLastHistories().get(position).getId();
			String name = mHistories.getLastHistories().get(position).getName();
			args.putInt("bundle_game_id", gameId);
			args.putString("bundle_game_name", name);
		}
		fragment.setArguments(args);
		((BaseActivity) getActivity()).showFragment(fragment);
	}

	/**
	 * Download the 2 histories (lastGames and purchases) from the server.
	 */
	private class GetHistoryOperation extends AsyncTask<String, Object, String>
	{
		@Override protected String doInBackground(String... params) 
		{
			String result = "";
			try
			{
				result = ServerUtils.makeJsonGETRequest(params[0], ((MainActivity) getActivity()).getLocalContext());
				Utils.doLog("GET HISTORY RESULT " + result);
				JSONObject json = new JSONObject(result);
				// Replaces mHistories from the worker thread. If parsing throws, the previous
				// value stays.
				mHistories = ServerUtils.parseHistoriesFromServer(json);
			}
			catch (Exception e)
			{
				Utils.doLogException(e);
			}
			return result;
		}

		@Override protected void onPostExecute(String result) 
		{
			// An empty result means the request failed, so nothing is cached. A fragment left
			// meanwhile has no list to fill.
			if(!TextUtils.isEmpty(result) && isAdded())
			{
				// The adapter built below always uses the last-games list. refreshAdapter at the
				// end of this method then rebuilds the list for whichever tab is selected.
				if(mHistories != null)
				{
					// Caching here means the next visit shows the data at once and skips the
					// progress dialog.
					AppCache.getInstance().cacheHistories(mHistories);
					HistoryAdapter adapter = new HistoryAdapter(mHistories.getLastHistories(), getActivity());
					mListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
			// Runs whether or not the download succeeded, so the dialog is always closed and the
			// selected tab's list or its empty message is redrawn.
			dismissProgress(getActivity(), "");
			// refreshAdapter calls getString and touches the views, so it runs only while the
			// fragment is still attached.
			if(isAdded())
				refreshAdapter(mIsPurchases);
		}
	}
}
