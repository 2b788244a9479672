/*
 * Plain data holder for one game round, filled in through setters with no validation, that also
 * derives a display label for the round from its own fields. getState reads the vote check, the
 * question flag and the host id, in that order, to pick one of four labels for a given user.
 */
package com.brarilin.letsbehonest.data;

import java.util.ArrayList;

public class Round {

    private int mId;
    private int mRoundNumber;
    private int mRoundHostId;
    private String mQuestionText;
    private boolean mHasQuestions;
    /**
     * Stored as passed, so the caller's list and this round share the same instance.
     */
    private ArrayList<Question> mQuestions;

    private boolean finalRound;

    public Round() {}

    public int getId() {
        return mId;
    }

    public void setId(int newId) {
        mId = newId;
    }

    public int getRoundNumber() {
        return mRoundNumber;
    }

    public void setRoundNumber(final int roundNumber) {
        mRoundNumber = roundNumber;
    }

    public int getRoundHostId() {
        return mRoundHostId;
    }

    public void setRoundHostId(final int hostId) {
        mRoundHostId = hostId;
    }

    public String getQuestionText() {
        return mQuestionText;
    }

    public void setQuestionText(String questionText) {
        mQuestionText = questionText;
    }

    public boolean hasQuestion() {
        return mHasQuestions;
    }

    public void setHasQuestions(boolean hasQuestions) {
        mHasQuestions = hasQuestions;
    }

    public ArrayList<Question> getQuestions() {
        return mQuestions;
    }

    public void setQuestions(ArrayList<Question> questions) {
        mQuestions = questions;
    }

    public boolean hasEveryoneVoted() {
        return false;
    }

    /**
     * Checks run in a fixed priority: Revealing beats Posing, which beats Choosing, with Waiting
     * as the fallback. Example: host id 5 with no question gives "Choosing" for askersId 5 and
     * "Waiting" for askersId 7.
     */
    public String getState(int askersId) {
        return hasEveryoneVoted() ? "Revealing" : hasQuestion() ? "Posing" : getRoundHostId() == askersId ? "Choosing" : "Waiting";
    }

    /**
     * Compares only numeric ids, so two different User objects with the same id both count as
     * host; user must be non-null.
     */
    public boolean isRoundHost(User user) {
        return getRoundHostId() == user.getId();
    }

    public void setFinalRound(boolean finalRound) {
        this.finalRound = finalRound;
    }

    public boolean isFinalRound() {
        return finalRound;
    }
}
