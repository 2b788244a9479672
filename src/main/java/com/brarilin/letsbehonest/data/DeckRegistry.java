/*
 * Keeps one shared registry of deck data and builds Deck objects from it. A fixed catalogue,
 * filled in the private constructor, gives each deck id its drawable resources, store SKU, name
 * and sort order. updateWith merges per-deck data sent by the server, and setDeckPurchased records
 * decks bought by SKU. The factory methods join these three sources into new Deck objects, so
 * server state appears only after updateWith has run. removeUserData clears the two user sources
 * but keeps the catalogue.
 */
package com.brarilin.letsbehonest.data;

import android.util.Log;

import com.brarilin.letsbehonest.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeckRegistry
{
    public static final String TAG = DeckRegistry.class.getSimpleName();

    /**
     * Created on first use by getInstance and never replaced afterwards; every static method reads
     * through it.
     */
    private static DeckRegistry mInstance = null;

    /**
     * Catalogue keyed by deck id, holding names, SKUs and sort orders as well as images; it is
     * filled once in the constructor and never changed.
     */
    private Map<Integer, DeckStaticInfo> deckImagesMap = new HashMap<>();
    /**
     * Latest server-reported data per deck id; only updateWith writes it and removeUserData
     * empties it.
     */
    private Map<Integer, DeckUserInfo> deckUserInfos;
    /**
     * Ids of decks bought during this run. It is kept apart from server ownership, so a deck can
     * read as purchased while deckUserInfos still says it is not owned.
     */
    private Set<Integer> purchasedDeckIds;

    /**
     * Catalogue entry: the five int fields are drawable resource ids, one for each visual state of
     * the deck, and sortOrder gives its display position.
     */
    private class DeckStaticInfo
    {
        int id;
        String name;
        int selected;
        int unselected;
        int highlighted;
        int locked;
        int dialog;
        String playStoreSku;
        int sortOrder;

        public DeckStaticInfo(int id, String name, int selectedResourceId, int unselectedResourceId, int highlightedResourceId, int lockedResourceId, int dialogResourceId, String playStoreSku, int sortOrder)
        {
            this.id = id;
            this.name = name;
            this.selected = selectedResourceId;
            this.unselected = unselectedResourceId;
            this.highlighted = highlightedResourceId;
            this.locked = lockedResourceId;
            this.dialog = dialogResourceId;
            this.playStoreSku = playStoreSku;
            this.sortOrder = sortOrder;
        }
    }

    public static class DeckRegistryError extends Exception
    {
        public DeckRegistryError(String s) {
            super(s);
        }
    }

    private DeckRegistry()
    {
        // Each map key matches its entry's id. The ids are not contiguous, and sortOrder runs 1 to
        // 10 in the order of these lines. Deck 1 has 0 in place of a locked image.
        deckImagesMap.put(1, new DeckStaticInfo(1, "An Honest Start", R.drawable.start_selected, R.drawable.start_unselected, R.drawable.start_highlighted, 0, R.drawable.dialog_start, "", 1));
        deckImagesMap.put(4, new DeckStaticInfo(4, "Kiss And Tell", R.drawable.kiss_selected, R.drawable.kiss_unselected, R.drawable.kiss_highlighted, R.drawable.kiss_locked, R.drawable.dialog_kiss, "com.brarilin.letsbehonest.deck.kiss_and_tell", 2));
        deckImagesMap.put(16, new DeckStaticInfo(16, "The Dare Deck", R.drawable.dare_selected, R.drawable.dare_unselected, R.drawable.dare_highlighted, R.drawable.dare_locked, R.drawable.dialog_tdd, "com.brarilin.letsbehonest.deck.dare_deck", 3));
        deckImagesMap.put(5, new DeckStaticInfo(5, "Write Your Own Questions", R.drawable.question_selected, R.drawable.question_unselected, R.drawable.question_highlighted, R.drawable.question_locked, R.drawable.dialog_question, "com.brarilin.letsbehonest.deck.write_your_own", 4));
        deckImagesMap.put(2, new DeckStaticInfo(2, "Honesty Remastered", R.drawable.honest_selected, R.drawable.honest_unselected, R.drawable.honest_highlighted, R.drawable.honest_locked, R.drawable.dialog_honest, "com.brarilin.letsbehonest.deck.honesty_remastered", 5));
        deckImagesMap.put(15, new DeckStaticInfo(15, "Boys' Night", R.drawable.bno_selected, R.drawable.bno_unselected, R.drawable.bno_highlighted, R.drawable.bno_locked, R.drawable.dialog_bno, "com.brarilin.letsbehonest.deck.boys_night", 6));
        deckImagesMap.put(17, new DeckStaticInfo(17, "First Impressions", R.drawable.fi_selected, R.drawable.fi_unselected, R.drawable.fi_highlighted, R.drawable.fi_locked, R.drawable.dialog_fi, "com.brarilin.letsbehonest.deck.first_impressions", 7));
        deckImagesMap.put(13, new DeckStaticInfo(13, "Family Business", R.drawable.fb_selected, R.drawable.fb_unselected, R.drawable.fb_highlighted, R.drawable.fb_locked, R.drawable.dialog_fb, "com.brarilin.letsbehonest.deck.family_business", 8));
        deckImagesMap.put(6, new DeckStaticInfo(6, "Ladies Only", R.drawable.ladies_selected, R.drawable.ladies_unselected, R.drawable.ladies_highlighted, R.drawable.ladies_locked, R.drawable.dialog_ladies, "com.brarilin.letsbehonest.deck.ladies_only", 9));
        deckImagesMap.put(9, new DeckStaticInfo(9,"An Honest Day's Work", R.drawable.ahdw_selected, R.drawable.ahdw_unselected, R.drawable.ahdw_highlighted, R.drawable.ahdw_locked, R.drawable.dialog_ahdw, "com.brarilin.letsbehonest.deck.honest_days_work", 10));
        deckUserInfos = new HashMap<>();
        purchasedDeckIds = new HashSet<>();
    }

    private static DeckRegistry getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new DeckRegistry();
        }
        return mInstance;
    }

    /**
     * Throws the checked DeckRegistryError for an id outside the catalogue rather than returning
     * null. getDeckbyId and getPlayStoreSkubyId catch it and return null instead.
     */
    private static DeckStaticInfo getDeckStaticInfo(int deckid) throws DeckRegistryError {
        if (!getInstance().deckImagesMap.containsKey(deckid)) {
            throw new DeckRegistryError("Deck ID is unknown at this time:"+ deckid);
        }
        return getInstance().deckImagesMap.get(deckid);
    }

    public static int getDeckDialog(int deckid) throws DeckRegistryError {
        return getDeckStaticInfo(deckid).dialog;
    }

    /**
     * A deck that is owned, free or bought this run shows its highlighted image; any other deck
     * shows its locked image, which is 0 for deck 1.
     */
    public static int getDeckBrowseImageResource(Deck deck) throws DeckRegistryError
    {
        DeckStaticInfo info = getDeckStaticInfo(deck.getId());
        return (deck.getIsOwned() || deck.getIsFree() || deck.getIsPurchased()) ? info.highlighted : info.locked;
    }

    /**
     * Tests availability in the current game instead of ownership, so an owned deck the game does
     * not offer shows as locked. Otherwise the image depends on whether the deck is selected.
     */
    public static int getDeckChoiceImageResource(Deck deck) throws DeckRegistryError
    {
        DeckStaticInfo info = getDeckStaticInfo(deck.getId());

        if (deck.getIsPurchased() || deck.getIsFree() || deck.isAvailableInGame())
        {
            return (deck.getIsSelected())? info.selected : info.unselected;
        }
        else
        {
            return info.locked;
        }
    }

    /**
     * Returns null when no price should be shown: the deck is free, owned, offered in the game or
     * bought this run. Otherwise it returns the cached store price, or "N/A" when none is cached
     * yet.
     */
    public static String getDeckPriceString(Deck deck)
    {
        Log.d(TAG, "Getting price for :" + deck);
        if (deck.getIsFree() || deck.getIsOwned() || deck.isAvailableInGame()|| deck.getIsPurchased())
        {
            return null;
        }
        else
        {
            String priceString = PlayStoreCache.getPriceString(deck.getPlayStoreSku());
            if (priceString == null)
            {
                priceString = "N/A";
            }
            return priceString;
        }
    }

    /**
     * Returns null for an unknown id after printing the stack trace. Only the id and any
     * server-reported free, owned and name values are set; the SKU, purchase flag and sort order
     * keep the Deck's defaults.
     */
    public static Deck getDeckbyId(int deckId)
    {
        Deck d = null;
        try
        {
            DeckStaticInfo deckStaticInfo = getDeckStaticInfo(deckId);

            Deck deck = new Deck();
            deck.setId(deckStaticInfo.id);
            updateObjectWithUserInfo(deck);
            d = deck;
        }
        catch (DeckRegistryError deckRegistryError)
        {
            deckRegistryError.printStackTrace();
        }
        return d;
    }

    /**
     * Marks every catalogue deck whose SKU equals the argument; a SKU that matches no deck changes
     * nothing. The mark lasts until removeUserData.
     */
    public static void setDeckPurchased(String deckPurchasedSKU)
    {
        List<Deck> allDecks = getAllDecks();
        for(Deck d : allDecks)
        {
            if (d.getPlayStoreSku().equals(deckPurchasedSKU))
            {
                getInstance().purchasedDeckIds.add(d.getId());
            }
        }
    }

    public static String getPlayStoreSkubyId(int deckId)
    {
        String playStoreSku = null;
        try
        {
            DeckStaticInfo deckStaticInfo = getDeckStaticInfo(deckId);
            playStoreSku = deckStaticInfo.playStoreSku;
        }
        catch (DeckRegistryError deckRegistryError)
        {
            deckRegistryError.printStackTrace();
        }
        return playStoreSku;
    }

    /**
     * Merges entry by entry, and ids missing from the list keep their old entries. An entry is
     * replaced unless the stored one is owned and the new one is not. For example, if stored deck
     * 4 is owned and the incoming deck 4 is not, the stored entry stays and only a log line is
     * written.
     */
    public static void updateWith(ArrayList<DeckUserInfo> deckUserInfos)
    {
        Log.d(TAG, "Retrieved Deck ownership from LBH Server...");
        DeckRegistry registry = DeckRegistry.getInstance();
        for(DeckUserInfo deckUserInfo: deckUserInfos)
        {
            if (registry.deckUserInfos.containsKey(deckUserInfo.getId()))
            {
                DeckUserInfo existingDeckUserInfo = registry.deckUserInfos.get(deckUserInfo.getId());
                if (existingDeckUserInfo.isOwnedByMe() && deckUserInfo.isOwnedByMe() == false)
                {
                    Log.d(TAG, "Looks like deck is purchase but not reconciled!");
                }
                else
                {
                    registry.deckUserInfos.put(deckUserInfo.getId(), deckUserInfo);
                }
            }
            else
            {
                registry.deckUserInfos.put(deckUserInfo.getId(), deckUserInfo);
            }
        }
    }

    /**
     * Builds one Deck for every catalogue entry, reported or not, in HashMap iteration order, so
     * callers needing display order must sort by sortOrder.
     */
    public static List<Deck> getAllDecks()
    {
        ArrayList<Deck> allDecks = new ArrayList<>();
        ArrayList<DeckStaticInfo> deckInfoArray = new ArrayList<>(getInstance().deckImagesMap.values());

        for(Iterator<DeckStaticInfo> iterator = deckInfoArray.iterator();iterator.hasNext();) {
            DeckStaticInfo info = iterator.next();
            Deck d = new Deck();
            d.setId(info.id);
            d.setPlayStoreSku(info.playStoreSku);
            updateObjectWithUserInfo(d);
            d.setIsPurchased(getInstance().purchasedDeckIds.contains(d.getId()));
            d.setSortOrder(info.sortOrder);
            allDecks.add(d);
        }
        return allDecks;
    }

    /**
     * With no server entry the deck is left unchanged, and a null server name keeps whatever name
     * the deck already has.
     */
    private static void updateObjectWithUserInfo(Deck d)
    {
        DeckUserInfo userInfo = getInstance().deckUserInfos.get(d.getId());
        if (userInfo != null)
        {
            d.setIsFree(userInfo.isFree());
            d.setIsOwned(userInfo.isOwnedByMe());
            if (userInfo.getName() != null)
            {
                d.setDeckName(userInfo.getName());
            }
        }
    }

    public static void removeUserData()
    {
        getInstance().deckUserInfos.clear();
        getInstance().purchasedDeckIds.clear();
    }

    /**
     * Lists only decks the server reported, not the whole catalogue. A reported id missing from
     * deckImagesMap is left out, since the name fallback and sortOrder read it directly.
     */
    public static List<Deck> getDecksWithUserInfo()
    {
        List<Deck> gameDecks = new ArrayList<>();
        for(DeckUserInfo deckUserInfo: getInstance().deckUserInfos.values())
        {
            if (!getInstance().deckImagesMap.containsKey(deckUserInfo.getId()))
                continue;
            Deck deck = new Deck();
            deck.setId(deckUserInfo.getId());
            deck.setDeckName((deckUserInfo.getName() != null)? deckUserInfo.getName() : getInstance().deckImagesMap.get(deckUserInfo.getId()).name);
            deck.setIsFree(deckUserInfo.isFree());
            deck.setIsOwned(deckUserInfo.isOwnedByMe());
            // Joins the purchase marks from setDeckPurchased, so a deck bought this run reads as
            // purchased even when its server entry is not owned.
            deck.setIsPurchased(getInstance().purchasedDeckIds.contains(deck.getId()));
            deck.setSortOrder(getInstance().deckImagesMap.get(deck.getId()).sortOrder);
            gameDecks.add(deck);
            Log.d(TAG, "Adding " + deck);
        }
        return gameDecks;
    }

    /**
     * Same build as getDecksWithUserInfo, plus per-game available and selected flags taken from
     * the game's id lists. Both lists must be non-null, because contains is called on them for
     * every reported deck.
     */
    public static List<Deck> getDecksForGame(Game game)
    {
        List<Deck> gameDecks = new ArrayList<>();
        for(DeckUserInfo deckUserInfo: getInstance().deckUserInfos.values())
        {
            if (!getInstance().deckImagesMap.containsKey(deckUserInfo.getId()))
                continue;
            Deck deck = new Deck();
            deck.setId(deckUserInfo.getId());
            deck.setDeckName((deckUserInfo.getName() != null)? deckUserInfo.getName() : getInstance().deckImagesMap.get(deckUserInfo.getId()).name);
            deck.setIsFree(deckUserInfo.isFree());
            deck.setIsOwned(deckUserInfo.isOwnedByMe());
            deck.setIsPurchased(getInstance().purchasedDeckIds.contains(deck.getId()));
            deck.setAvailableInGame(game.getAvailableDecks().contains(deck.getId()));
            deck.setIsSelected(game.getSelectedDecks().contains(deck.getId()));
            deck.setSortOrder(getInstance().deckImagesMap.get(deck.getId()).sortOrder);
            gameDecks.add(deck);
            Log.d(TAG, "Adding " + deck + " to Game:" + game.getName());
        }
        return gameDecks;
    }
}
