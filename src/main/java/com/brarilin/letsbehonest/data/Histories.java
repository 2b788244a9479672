/*
 * Holds two lists of History records, the last ones and the purchased ones, behind plain getters
 * and setters. Both lists stay null until they are set.
 */
package com.brarilin.letsbehonest.data;

import java.util.ArrayList;

public class Histories
{
    private ArrayList<History> mLastHistories;
    private ArrayList<History> mPurchasedHistories;

    public ArrayList<History> getLastHistories() {
        return mLastHistories;
    }

    public void setLastHistories(ArrayList<History> lastHistories) {
        mLastHistories = lastHistories;
    }

    public ArrayList<History> getPurchasedHistories() {
        return mPurchasedHistories;
    }

    public void setPurchasedHistories(ArrayList<History> purchasedHistories) {
        mPurchasedHistories = purchasedHistories;
    }
}
