/*
 * Holds one deck's id, name, sort order, Play Store sku and its owned, purchased, selected,
 * available and free flags. The sku comes from DeckRegistry by id: the full constructor sets it,
 * and getPlayStoreSku fills it lazily while it is still null, as after the no-argument
 * constructor. setPlayStoreSku overrides it. isPurchasable combines three flags to decide whether
 * a deck can still be bought.
 */
package com.brarilin.letsbehonest.data;

public class Deck {
    private int mId;
    private int mSortOrder;
    private boolean mIsSelected;
    private boolean mIsPurchased;
    private String mDeckName;
    private String playStoreSku;
    private boolean mIsOwned;
    private boolean mIsAvailableInGame;
    private boolean mIsFree;
    

    public Deck() {
    }

    /**
     * Lists the name and id, then a tag for each set flag; id 3 named Party, free and selected
     * gives Deck[Party] - Id:3 - Free - Selected. Sort order and sku are left out.
     */
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("Deck[").append(this.mDeckName).append("]");
        s.append(" - Id:").append(mId);
        if (mIsFree)
            s.append(" - Free");
        if (mIsOwned)
            s.append(" - OwnedByMe");
        if (mIsPurchased)
            s.append(" - Purchased");
        if (mIsAvailableInGame)
            s.append(" - Available");
        if (mIsSelected)
            s.append(" - Selected");
        return s.toString();
    }


    public Deck(int id, boolean isPurchased, boolean isSelected, String name, boolean isOwned, boolean isAvailableInGame, boolean isFree) {
        mId = id;
        mIsPurchased = isPurchased;
        mIsSelected = isSelected;
        mDeckName = name;
        mIsOwned = isOwned;
        mIsAvailableInGame = isAvailableInGame;
        mIsFree = isFree;
        playStoreSku = DeckRegistry.getPlayStoreSkubyId(id);
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public void setSortOrder(int sortOrder) {
        mSortOrder = sortOrder;
    }

    public boolean getIsOwned() {
        return mIsOwned;
    }

    public void setIsOwned(boolean isOwned) {
        mIsOwned = isOwned;
    }

    /**
     * @return Whether the deck is available in the game.
     */
    public boolean isAvailableInGame() {
        return mIsAvailableInGame;
    }

    public void setAvailableInGame(boolean isAvailableInGame) {
        mIsAvailableInGame = isAvailableInGame;
    }

    public boolean getIsFree() {
        return mIsFree;
    }

    public void setIsFree(boolean isFree) {
        mIsFree = isFree;
    }

    public boolean getIsSelected() {
        return mIsSelected;
    }

    public void setIsSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    public boolean getIsPurchased() {
        return mIsPurchased;
    }

    public void setIsPurchased(boolean isPurchased) {
        mIsPurchased = isPurchased;
    }

    public String getDeckName() {
        return mDeckName;
    }

    public void setDeckName(String name) {
        mDeckName = name;
    }
    
    public void setPlayStoreSku(String sku) {
    	this.playStoreSku = sku;
    }
    
    public String getPlayStoreSku() {
    	// The lookup is cached only once it returns non-null, so a null from DeckRegistry is
    	// retried on the next call. setId does not clear a sku already held.
    	if(playStoreSku == null) {
    		this.playStoreSku = DeckRegistry.getPlayStoreSkubyId(mId);
    	}
    	return playStoreSku;
    }
    
    /**
     * @return true iff the deck can be purchased.
     */
    public boolean isPurchasable() {
        // A deck with isFree false, isOwned false and isPurchased true is not purchasable; any one
        // of the three set flags blocks it.
        return !mIsFree && !mIsOwned && !mIsPurchased;
    }

}
