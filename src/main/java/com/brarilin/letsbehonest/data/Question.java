package com.brarilin.letsbehonest.data;

/**
 * A question of a round's shortlist (id and text), or the chosen question with the time its vote
 * starts.
 */
public class Question {

    private int mId;
    private String mText;
    private int mStartTime;

    public Question() {
        super();
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public int getStartTime() {
        return mStartTime;
    }

    public void setStartTime(int startTime) {
        mStartTime = startTime;
    }
}
