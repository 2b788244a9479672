/*
 * Shows a grid of decks during game setup and lets the user toggle decks, open a deck's info
 * dialog, buy a deck and start the game. The hosting activity must implement all three provider
 * interfaces, which onAttach casts. onCreate makes an empty adapter; onCreateView binds it and
 * then fills it, either straight from the activity or after a server fetch when the activity has
 * no decks yet. A deck chosen through the adapter sets submittingToServer, and the Start button
 * will not finalise until updateDecks or serverIsTheSame clears that flag. Users other than the
 * known host get a text naming who is choosing, and the Start button is hidden for them.
 */
package com.brarilin.letsbehonest.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarilin.letsbehonest.R;
import com.brarilin.letsbehonest.adapters.DeckChoiceAdapter;
import com.brarilin.letsbehonest.asynctask.GetUserDecksTask;
import com.brarilin.letsbehonest.data.Deck;
import com.brarilin.letsbehonest.data.DeckRegistry;
import com.brarilin.letsbehonest.data.DeckUserInfo;
import com.brarilin.letsbehonest.data.GameDataProvider;
import com.brarilin.letsbehonest.data.User;
import com.brarilin.letsbehonest.singleton.CommunicationManager;
import com.brarilin.letsbehonest.utils.FontUtils;
import com.brarilin.letsbehonest.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChooseDecksGVFragment extends BaseFragment
    implements AdapterView.OnItemClickListener,
    DeckChoiceAdapter.DeckChoiceManager,
    View.OnClickListener {

  /**
   * Game setup state held by the activity. The fragment reads the deck list from it, toggles decks
   * by id, and asks it whether and when to finalise. The boolean from toggleDeckSelection is
   * ignored by both callers here.
   */
  public interface GameConfigurationProvider {

    List<Deck> getDecks();

    boolean toggleDeckSelection(int deckId);

    void finaliseDeckSelection();

    boolean isConfigValidToStart();
  }

  /**
   * Deck store held by the activity. An empty getDecks result makes onCreateView fetch decks from
   * the server. When buyDeck returns false, the info dialog shows a Play Store message and stays
   * open.
   */
  public interface DeckProvider {

    List<Deck> getDecks();

    boolean buyDeck(int deckId);
  }

  public static final String TAG = ChooseDecksGVFragment.class.getSimpleName();

  private GridView deckOptions;
  private RelativeLayout mRoot;

  private DeckChoiceAdapter adapter;
  private Button startButton;

  /**
   * Holds the most recent deck info dialog. Its close and unlock listeners dismiss whatever this
   * field refers to at the moment they are clicked.
   */
  private Dialog mDialog;
  /**
   * True from a deckChosen call until the next updateDecks or serverIsTheSame. While it is true, a
   * Start click only shows a wait message.
   */
  private boolean submittingToServer;

  private GameConfigurationProvider gameConfigurationProvider;
  private GameDataProvider gameDataProvider;
  private DeckProvider deckProvider;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // All three casts target the same activity. The first one that fails is rethrown with the
    // activity's name in the message.
    try {
      gameConfigurationProvider = (GameConfigurationProvider) activity;
      gameDataProvider = (GameDataProvider) activity;
      deckProvider = (DeckProvider) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement interface: " + e.getMessage());
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    List<Deck> decks = new ArrayList<>();
    // Starts with an empty list so onCreateView can bind the adapter before any decks are loaded;
    // updateDecks later swaps in the real list.
    adapter = new DeckChoiceAdapter(getActivity(), decks, this);
  }

  @SuppressLint("InflateParams")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    Log.d(TAG, "onCreateView");
    // Sets fullscreen on the activity's window; nothing in this class clears it again.
    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    mRoot = (RelativeLayout) inflater.inflate(R.layout.fragment_choose_decks_gridview, null);
    deckOptions = (GridView) mRoot.findViewById(R.id.deckChoiceGridView);
    startButton = (Button) mRoot.findViewById(R.id.startGameButton);

    deckOptions.setOnItemClickListener(this);
    startButton.setOnClickListener(this);

    // May be null. That case is handled below with a generic host message.
    User gameHostUser = gameDataProvider.getGame().getHostUser();

    // Stays null only when the host is known and has the same id as getCurrentUser(). Only then are the
    // Start button and the host controls left as laid out.
    String whoIsConfiguringText = null;
    if (gameHostUser == null) {
      whoIsConfiguringText = "YOUR HOST IS CHOOSING THE DECKS FOR THIS GAME!";
    } else if (gameDataProvider.getCurrentUser().getId() != gameHostUser.getId()) {
      whoIsConfiguringText = gameHostUser.getShortName() + " IS CHOOSING THE DECKS FOR THIS GAME!";
    }

    if (whoIsConfiguringText != null) {
      Log.d(TAG, "I am NOT the configurer!");
      TextView whoIsConfiguringTextView = (TextView) mRoot.findViewById(R.id.who_is_choosing_decks_textview);
      whoIsConfiguringTextView.setText(whoIsConfiguringText);
      FontUtils.setTypefaceHeavy(whoIsConfiguringTextView);
      whoIsConfiguringTextView.setVisibility(View.VISIBLE);

      startButton.setVisibility(View.GONE);
    }

    FontUtils.setTypefaceHeavy(startButton);

    deckOptions.setAdapter(adapter);

    // The emptiness check reads deckProvider, while updateDecks takes the list it shows from
    // gameConfigurationProvider.
    if (deckProvider.getDecks().isEmpty()) {
      updateDecksFromServer();
    } else {
      updateDecks();
    }

    return mRoot;
  }

  /**
   * Called from outside once the server state matches, so Start can finalise again.
   */
  public void serverIsTheSame() {
    submittingToServer = false;
  }

  /**
   * Shows progress and requests the user's decks. The callback first updates DeckRegistry, then
   * refreshes the grid from it, and only then dismisses the progress.
   */
  public void updateDecksFromServer() {
    showProgress(getActivity());
    CommunicationManager.getInstance(getActivity()).getUserDecks(new GetUserDecksTask.GetUserDecksCallback() {
      @Override
      public void onGetUserDecks(ArrayList<DeckUserInfo> deckUserInfos) {
        DeckRegistry.updateWith(deckUserInfos);
        updateDecks();
        dismissProgress(getActivity(), "");
      }
    });
  }

  public void updateDecks() {
    // Every refresh clears the pending flag, including the refresh inside deckChosen, which sets
    // the flag again afterwards.
    submittingToServer = false;
    // Copies the list so that sorting does not reorder the provider's own list.
    List<Deck> decksList = new ArrayList<>(gameConfigurationProvider.getDecks());

    Collections.sort(decksList, new Comparator<Deck>() {
      @Override
      public int compare(Deck d1, Deck d2)
      {
        // Ascending by sort order. For example, orders 3 and 1 give 2, so the deck with order 1
        // comes first.
        return d1.getSortOrder() - d2.getSortOrder();
      }
    });

    adapter.setDecks(decksList);
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Log.d(TAG, "onActivityCreated");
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

  public static ChooseDecksGVFragment newInstance() {
    return new ChooseDecksGVFragment();
  }

  @Override
  public void deckInfoRequested(int deckId) {
    Log.d(TAG, "deckInfoRequested:" + deckId);
    showDeckInfoDialog(deckId);
  }

  @Override
  public void deckChosen(int deckId) {
    Log.d(TAG, "deckChosen:" + deckId);
    // Toggle, then refresh, then set the flag. If the flag were set before updateDecks, the
    // refresh would clear it right away.
    gameConfigurationProvider.toggleDeckSelection(deckId);
    updateDecks();
    submittingToServer = true;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    Log.d(TAG, "onItemClick - i: " + position + " l:" + id);
    // The deck id comes from the cell's tag, and cells without a tag are ignored. Unlike
    // deckChosen, this path neither refreshes the grid nor sets submittingToServer.
    Object deckIdTag = view.getTag();
    if (deckIdTag != null) {
      int deckId = (int) deckIdTag;
      Log.d(TAG, "onItemClick with id:" + deckId);
      gameConfigurationProvider.toggleDeckSelection(deckId);
    }
  }

  @Override
  public void onClick(View view) {
    Log.d(TAG, "onClick" + view.getId());
    Utils.playButtonClickSound(getActivity());

    // A pending submission is checked before validity, so the wait message wins even when the
    // configuration is already valid.
    if (submittingToServer) {
      Utils.doToastShort(getActivity(), getString(R.string.please_wait_while_submitting_to_server));
    } else if (gameConfigurationProvider.isConfigValidToStart()) {
      gameConfigurationProvider.finaliseDeckSelection();
    } else {
      Utils.doToastShort(getActivity(), getString(R.string.err_select_decks));
    }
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

  @SuppressLint("InflateParams")
  private void showDeckInfoDialog(final int deckId) {
    final int dialogBackground;
    try {
      dialogBackground = DeckRegistry.getDeckDialog(deckId);
    } catch (DeckRegistry.DeckRegistryError e) {
      Utils.doToast(getActivity(), "Unable to find info for deck");
      return;
    }
    Deck deck = DeckRegistry.getDeckbyId(deckId);

    View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_decks_purchase_dialog, null);
    RelativeLayout root = (RelativeLayout) dialogView.findViewById(R.id.l_decks_purchase_root);
    root.setBackgroundResource(dialogBackground);

    Button btnClose = (Button) dialogView.findViewById(R.id.l_decks_purchase_close);
    btnClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mDialog.dismiss();
      }
    });

    LinearLayout btnUnlock = (LinearLayout) dialogView.findViewById(R.id.l_decks_purchase_unlock);
    // Only purchasable decks get an unlock handler and a price; for the rest the whole unlock row
    // is hidden.
    if (deck.isPurchasable()) {
      btnUnlock.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (!deckProvider.buyDeck(deckId)) {
            Utils.doToast(getActivity(), "Play Store not available! Try again later.");
          } else {
            mDialog.dismiss();
          }
        }
      });

      TextView deckCostTV = (TextView) btnUnlock.findViewById(R.id.tv_decks_purchase_cost);
      deckCostTV.setText(DeckRegistry.getDeckPriceString(deck));
    } else {
      btnUnlock.setVisibility(View.GONE);
    }

    // The unlock texts get the typeface even when their row is hidden.
    FontUtils.setTypefaceHeavy(btnClose,
        (TextView) btnUnlock.findViewById(R.id.tv_decks_purchase_unlock),
        (TextView) btnUnlock.findViewById(R.id.tv_decks_purchase_cost));

    mDialog = new Dialog(getActivity());
    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    mDialog.setContentView(dialogView);
    mDialog.setCanceledOnTouchOutside(true);
    mDialog.show();
    // The size is applied after show(): 300 by 420 dp, converted to pixels.
    mDialog.getWindow().setLayout(
        Utils.convertDpToPixel(getResources(), 300),
        Utils.convertDpToPixel(getResources(), 420));

    // A transparent window background leaves only the deck background resource set above visible.
    mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
  }
}
