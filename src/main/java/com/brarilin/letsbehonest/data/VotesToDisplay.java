package com.brarilin.letsbehonest.data;

import java.util.ArrayList;

/**
 * Groups one host User with the list of voting Users for a vote display; both are stored as
 * passed, without copying.
 */
public class VotesToDisplay {

    private User mHost;
    private ArrayList<User> mVoters;

    public VotesToDisplay() {
        super();
    }

    public User getHost() {
        return mHost;
    }

    public void setHost(User host) {
        mHost = host;
    }

    public ArrayList<User> getVoters() {
        return mVoters;
    }

    public void setVoters(ArrayList<User> voters) {
        this.mVoters = voters;
    }
}
