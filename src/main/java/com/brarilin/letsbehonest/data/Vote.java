/*
 * Data holder pairing a user id with the list of integer votes that user received, plus a separate
 * size value. The size is set on its own and is not computed from the list, so callers must keep
 * the two in step.
 */
package com.brarilin.letsbehonest.data;

import java.util.ArrayList;

public class Vote {

    private int mUserId;
    private ArrayList<Integer> mVotesRecieved;
    private int mSize;

    public Vote() {
        super();
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public ArrayList<Integer> getVotesRecieved() {
        return mVotesRecieved;
    }

    public void setVotesRecieved(ArrayList<Integer> votesRecieved) {
        mVotesRecieved = votesRecieved;
    }

    public int getSize() {
        return mSize;
    }

    public void setSize(final int size) {
        mSize = size;
    }
}
