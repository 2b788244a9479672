/*
 * Lists decks in a grid and opens a purchase dialog for a chosen deck. The host activity, as a
 * DeckProvider, supplies the deck list and performs purchases. onCreate creates the
 * DeckInfoAdapter with an empty list, and onCreateView attaches it to the grid. It then loads
 * decks from the server when the provider's list is empty, or otherwise shows the provider's decks
 * directly. Both paths end in updateDecks, which sorts a copy of the decks and hands it to the
 * adapter. A grid item click and the adapter's deckClicked callback both lead to
 * showDeckInfoDialog, which keeps the open dialog in mDialog for its buttons and for onDestroy.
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
import com.brarilin.letsbehonest.adapters.DeckInfoAdapter;
import com.brarilin.letsbehonest.asynctask.GetUserDecksTask;
import com.brarilin.letsbehonest.data.Deck;
import com.brarilin.letsbehonest.data.DeckRegistry;
import com.brarilin.letsbehonest.data.DeckUserInfo;
import com.brarilin.letsbehonest.singleton.CommunicationManager;
import com.brarilin.letsbehonest.utils.FontUtils;
import com.brarilin.letsbehonest.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class YourDecksGVFragment
        extends BaseFragment
        implements AdapterView.OnItemClickListener, DeckInfoAdapter.DeckInfoManager {

    public static final String TAG = ChooseDecksGVFragment.class.getSimpleName();

    private GridView deckOptions;
    private DeckInfoAdapter adapter;
    private RelativeLayout mRoot;
    private DeckProvider deckProvider;
    private Dialog mDialog;

    /**
     * Implemented by the host activity; if buyDeck returns false, the dialog shows a toast and
     * stays open.
     */
    public interface DeckProvider {
        List<Deck> getDecks();
        boolean buyDeck(int deckID);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is rethrown with the activity's name, so a host without DeckProvider
            // fails when attaching.
            deckProvider = (DeckProvider)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement interface: " + e.getMessage());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<Deck> decks = new ArrayList<>();
        // The adapter starts empty so the grid can be bound in onCreateView before any deck data
        // is known; updateDecks fills it later.
        adapter = new DeckInfoAdapter(getActivity(), decks, this);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Inflate the layout for this fragment
        mRoot = (RelativeLayout)inflater.inflate(R.layout.fragment_choose_decks_gridview, null);

        // The caption and start button in this layout are not used on this screen, so both are
        // hidden.
        TextView whoIsConfiguringTextView = (TextView)mRoot.findViewById(R.id.who_is_choosing_decks_textview);
        whoIsConfiguringTextView.setVisibility(View.GONE);

        Button startButton = (Button)mRoot.findViewById(R.id.startGameButton);
        startButton.setVisibility(View.GONE);

        deckOptions = (GridView)mRoot.findViewById(R.id.deckChoiceGridView);
        deckOptions.setOnItemClickListener(this);
        deckOptions.setAdapter(adapter);

        // An empty provider list triggers a server fetch, which shows a progress indicator until
        // the decks arrive.
        if (deckProvider.getDecks().isEmpty()) {
            updateDecksFromServer();
        } else {
            updateDecks();
        }

        return mRoot;
    }

    public void updateDecksFromServer() {
        showProgress(getActivity());
        // In the callback, the registry is updated with the fetched user deck info first, then the
        // grid is rebuilt from the provider, then the progress indicator is dismissed.
        CommunicationManager.getInstance(getActivity()).getUserDecks(
                new GetUserDecksTask.GetUserDecksCallback() {
            @Override
            public void onGetUserDecks(ArrayList<DeckUserInfo> deckUserInfos) {
                DeckRegistry.updateWith(deckUserInfos);
                updateDecks();
                dismissProgress(getActivity(), "");
            }
        });
    }

    public void updateDecks() {
        // Sorts a copy so the provider's own list keeps its order; the sort is ascending by
        // getSortOrder, so orders 3, 1, 2 become 1, 2, 3.
        List<Deck> decksList = new ArrayList<>(deckProvider.getDecks());
        Collections.sort(decksList, new Comparator<Deck>() {
            @Override
            public int compare(Deck d1, Deck d2) {
                return d1.getSortOrder() - d2.getSortOrder();
            }
        });
        adapter.setDecks(decksList);
        // Tells the grid to rebind its items from the new list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");

    }

    @Override
    public void initUi(View v) {
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void deckClicked(int deckId) {
        Log.d(TAG, "deckClick:" + deckId);
        showDeckInfoDialog(deckId);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Log.d(TAG, "onItemClick - i: " + position + " l:" + id);
        // The deck id comes from the clicked item's tag, not its position. An item with no tag is
        // ignored, and the tag must be an Integer.
        Object deckIdTag = view.getTag();
        if (deckIdTag != null) {
            int deckId = (Integer)deckIdTag;
            Log.d(TAG, "onItemClick with id:" + deckId);
            showDeckInfoDialog(deckId);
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
        // A deck's dialog still showing goes with its screen
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @SuppressLint("InflateParams")
    private void showDeckInfoDialog(final int deckId) {
        int dialogBackground;
        try {
            // If the registry has no dialog background for this id, a toast is shown and no dialog
            // opens.
            dialogBackground = DeckRegistry.getDeckDialog(deckId);
        } catch (DeckRegistry.DeckRegistryError e) {
            Utils.doToast(getActivity(), "Unable to find info for deck");
            return;
        }
        final Deck deck = DeckRegistry.getDeckbyId(deckId);

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_decks_purchase_dialog, null);

        RelativeLayout root = (RelativeLayout) dialogView.findViewById(R.id.l_decks_purchase_root);
        root.setBackgroundResource(dialogBackground);

        Button btnClose = (Button)dialogView.findViewById(R.id.l_decks_purchase_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mDialog is assigned below before the dialog is shown, so by the time a click
                // arrives it holds this dialog.
                mDialog.dismiss();
            }
        });

        LinearLayout btnUnlock = (LinearLayout)dialogView.findViewById(R.id.l_decks_purchase_unlock);
        if (deck.isPurchasable()) {
            btnUnlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If the purchase cannot start, a toast is shown and the dialog stays open for
                    // another try; a successful start closes it.
                    if (!deckProvider.buyDeck(deckId)) {
                        Utils.doToast(getActivity(), "Play Store not available! Try again later.");
                    } else {
                        mDialog.dismiss();
                    }
                }
            });
            TextView deckCostTV = (TextView) btnUnlock.findViewById(R.id.tv_decks_purchase_cost);
            deckCostTV.setText("ONLY " + DeckRegistry.getDeckPriceString(deck));
        } else {
            // Decks that cannot be purchased get no unlock button.
            btnUnlock.setVisibility(View.GONE);
        }

        FontUtils.setTypefaceHeavy(btnClose,
                (TextView) btnUnlock.findViewById(R.id.tv_decks_purchase_unlock),
                (TextView) btnUnlock.findViewById(R.id.tv_decks_purchase_cost));

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        // Stored before showing so the button listeners and onDestroy can dismiss it.
        mDialog = dialog;
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The size is applied after show: 300 by 420 dp, converted to pixels for this screen.
        dialog.getWindow().setLayout(
                Utils.convertDpToPixel(getResources(), 300f),
                Utils.convertDpToPixel(getResources(), 420f));
        // The window background is made transparent, so the deck background set on the root view
        // is what shows.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
