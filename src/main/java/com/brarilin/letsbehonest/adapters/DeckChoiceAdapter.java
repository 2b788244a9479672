/*
 * Feeds a list view of decks the player can pick from, one row per Deck. getView inflates a row or
 * reuses a recycled one through the ViewHolder kept in its tag, then binds the deck's choice
 * image, an info button and an optional price sticker from DeckRegistry. Both clickable views
 * carry the deck id in their tag, and their listeners pass it to the DeckChoiceManager given at
 * construction: the image reports a choice, the button an info request.
 */
package com.brarilin.letsbehonest.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarilin.letsbehonest.R;
import com.brarilin.letsbehonest.data.Deck;
import com.brarilin.letsbehonest.data.DeckRegistry;
import com.brarilin.letsbehonest.utils.FontUtils;

import java.util.List;

public class DeckChoiceAdapter extends BaseAdapter {

    public static final String TAG = DeckChoiceAdapter.class.getSimpleName();

    private Context mContext;
    private List<Deck> decks;
    private final DeckChoiceManager deckChoiceManager;

    /**
     * Only swaps the list reference; the adapter does not call notifyDataSetChanged, so the caller
     * has to for the rows to change.
     */
    public void setDecks(List<Deck> decks) {
        this.decks = decks;
    }

    public DeckChoiceAdapter(Context c, List<Deck> decks, DeckChoiceManager deckChoiceManager) {
        mContext = c;
        this.decks = decks;
        this.deckChoiceManager = deckChoiceManager;
    }

    @Override
    public int getCount() {
        return decks.size();
    }

    @Override
    public Object getItem(int position) {
        return decks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so an id names a slot, not a deck.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        View deckChoice = convertView;

        ViewHolder holder;
        // A null convertView means nothing is being recycled, so a new row is inflated and its
        // ViewHolder stored in the row's tag; a recycled row already carries one.
        if (deckChoice == null) {
            LayoutInflater inflater  = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            deckChoice = inflater.inflate(R.layout.layout_deck_choice, parent,false);
            holder = new ViewHolder(deckChoice);
            deckChoice.setTag(holder);
        } else {
            holder = (ViewHolder) deckChoice.getTag();
        }

        final Deck deck = decks.get(position);

        // If DeckRegistry has no image for the deck, the error is only printed and the image view
        // keeps the drawable it already held.
        try {
            holder.deckImage.setImageResource(DeckRegistry.getDeckChoiceImageResource(deck));
        } catch (DeckRegistry.DeckRegistryError deckRegistryError) {
            deckRegistryError.printStackTrace();
        }

        // The listener reads the id from the tag at click time, and each bind resets both tag and
        // listener, so a recycled row reports the deck it currently shows.
        holder.deckInfoButton.setTag(deck.getId());
        holder.deckInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deckChoiceManager.deckInfoRequested((Integer) v.getTag());
            }
        });

        holder.deckImage.setTag(deck.getId());
        holder.deckImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deckChoiceManager.deckChosen((Integer) v.getTag());
            }
        });

        // Converts 92 dp to pixels for the sticker's width and height: at density 2.0 that is
        // round(184.0) = 184 px, at 1.5 it is 138 px.
        int priceSize = (int) Math.round(92.0 * mContext.getResources().getDisplayMetrics().density);

        String priceStickerText = DeckRegistry.getDeckPriceString(deck);
        if (priceStickerText != null) {
            FontUtils.setTypefaceHeavy(holder.deckPrice);
            holder.deckPrice.setVisibility(View.VISIBLE);
            holder.deckPrice.setRotation(45);
            holder.deckPrice.setText(priceStickerText);
            holder.deckPrice.setWidth(priceSize);
            holder.deckPrice.setHeight(priceSize);
        } else {
            // A null price string means no sticker; setting GONE also clears a sticker left over
            // on a recycled row.
            holder.deckPrice.setVisibility(View.GONE);
        }

        return deckChoice;
    }

    /**
     * cache the views in the deck_choice for each item
     */
    class ViewHolder {
        ImageView deckImage;
        Button deckInfoButton;
        TextView deckPrice;

        /**
         * Looks the three views up once per inflated row, so rebinding a recycled row skips
         * findViewById.
         */
        ViewHolder(View v) {
            deckImage = (ImageView) v.findViewById(R.id.l_deck_choice_iv_deck_choice);
            deckInfoButton = (Button) v.findViewById(R.id.l_deck_choice_btn_deck_info);
            deckPrice = (TextView) v.findViewById(R.id.l_deck_choice_tv_deck_price);
        }
    }

    /**
     * Click callbacks, each given the id of the deck the clicked row shows.
     */
    public interface DeckChoiceManager {
        void deckInfoRequested(int deckId);
        void deckChosen(int deckId);
    }
}
