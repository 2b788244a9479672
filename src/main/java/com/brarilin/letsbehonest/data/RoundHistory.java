/*
 * Data holder for a finished round's record: its number, question text, the per-user vote lists, a
 * raw JSON string and a purchased flag, all set through plain setters. No field is derived from
 * another, so the JSON string and the parsed fields stay consistent only if the caller fills both
 * from the same source.
 */
package com.brarilin.letsbehonest.data;

import java.util.ArrayList;

public class RoundHistory {

    private int mRoundNumber;
    private String mQuestionText;
    private ArrayList<Vote> mVotes;
    private String mJsonString;
    private boolean mIsPurchased;

    public RoundHistory() {
        super();
    }

    public int getRoundNumber() {
        return mRoundNumber;
    }

    public void setRoundNumber(final int roundNumber) {
        mRoundNumber = roundNumber;
    }

    public String getQuestionText() {
        return mQuestionText;
    }

    public void setQuestionText(String questionText) {
        mQuestionText = questionText;
    }

    public ArrayList<Vote> getVotes() {
        return mVotes;
    }

    public void setVotes(ArrayList<Vote> votes) {
        mVotes = votes;
    }

    /**
     * Defaults to false until setIsPurchased is called, since a boolean field starts false.
     */
    public boolean getIsPurchased() {
        return mIsPurchased;
    }

    public void setIsPurchased(boolean isPurchased) {
        mIsPurchased = isPurchased;
    }

    public String getJsonString() {
        return mJsonString;
    }

    public void setJsonString(String jsonString) {
        mJsonString = jsonString;
    }
}
