/*
 * Feeds a list view for browsing decks, reusing the deck-choice row layout and its view ids but
 * showing DeckRegistry's browse image. getView inflates a row or recycles one through the
 * ViewHolder kept in its tag, binds the image, info button and optional price sticker rotated 45
 * degrees, and stores the deck id in the tags of both clickable views. Either click passes that id
 * to DeckInfoManager.deckClicked, so image and button act the same.
 */
package com.brarilin.letsbehonest.adapters;

import android.content.Context;
import android.util.Log;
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

public class DeckInfoAdapter extends BaseAdapter {

    public static final String TAG = DeckInfoAdapter.class.getSimpleName();

    private Context mContext;
    private List<Deck> decks;
    private final DeckInfoManager deckInfoManager;

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged for the rows to
     * follow.
     */
    public void setDecks(List<Deck> decks) {
        this.decks = decks;
    }

    public DeckInfoAdapter(Context c, List<Deck> decks, DeckInfoManager deckInfoManager) {
        mContext = c;
        this.decks = decks;
        this.deckInfoManager = deckInfoManager;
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
        // The position serves as the id, so ids follow list order, not decks.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View deckChoice = convertView;
        ViewHolder holder;
        // Inflates only when the list offers no recycled row; otherwise the holder comes back from
        // the row's tag.
        if (deckChoice == null) {
            LayoutInflater inflater  = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            deckChoice = inflater.inflate(R.layout.layout_deck_choice, parent,false);
            holder = new ViewHolder(deckChoice);
            deckChoice.setTag(holder);
        } else {
            holder = (ViewHolder) deckChoice.getTag();
        }

        final Deck deck = decks.get(position);

        // A DeckRegistryError is printed and the image view keeps its previous drawable.
        try {
            holder.deckImage.setImageResource(DeckRegistry.getDeckBrowseImageResource(deck));
        } catch (DeckRegistry.DeckRegistryError deckRegistryError) {
            deckRegistryError.printStackTrace();
        }

        // Ids are read back from the tags when clicked, and both tags are rewritten on every bind,
        // so recycled rows report their current deck.
        holder.deckInfoButton.setTag(deck.getId());
        holder.deckInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deckInfoManager.deckClicked((Integer) v.getTag());
            }
        });

        holder.deckImage.setTag(deck.getId());
        holder.deckImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deckInfoManager.deckClicked((Integer) v.getTag());
            }
        });

        float density = mContext.getResources().getDisplayMetrics().density;

        // 92 dp in pixels, rounded: density 3.0 gives 276 px, density 1.5 gives 138 px.
        int priceSize = (int) Math.round(92.0 * density);

        // Runs on every bind, so scrolling logs one line per row shown.
        Log.d(TAG, "Density is: " + density);
        String priceStickerText = DeckRegistry.getDeckPriceString(deck);
        if (priceStickerText != null) {
            FontUtils.setTypefaceHeavy(holder.deckPrice);
            holder.deckPrice.setVisibility(View.VISIBLE);
            holder.deckPrice.setRotation(45);
            holder.deckPrice.setText(priceStickerText);
            holder.deckPrice.setWidth(priceSize);
            holder.deckPrice.setHeight(priceSize);
        } else {
            // GONE both hides a missing price and clears a sticker from the row's previous deck.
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
         * Looks the views up once per inflated row; recycled rows reuse them.
         */
        ViewHolder(View v) {
            deckImage = (ImageView) v.findViewById(R.id.l_deck_choice_iv_deck_choice);
            deckInfoButton = (Button) v.findViewById(R.id.l_deck_choice_btn_deck_info);
            deckPrice = (TextView) v.findViewById(R.id.l_deck_choice_tv_deck_price);
        }
    }

    /**
     * Single callback: image and button of a row both report through it with the row's deck id.
     */
    public interface DeckInfoManager {
        void deckClicked(int deckId);
    }
}
