package com.brarilin.letsbehonest.data;

import java.util.ArrayList;

/**
 * A played game as the history lists show it (id, name, time ago, number of players). A single
 * game's history also has its users, its rounds and the whole JSON it was parsed from.
 */
public class History {

    private int mId;
    private String mName;
    private String mTimeAgo;
    private int mNumberOfPlayers;
    private String mHistoryJson;
    private ArrayList<User> mUsers;
    private ArrayList<RoundHistory> mRounds;

    public History() {
        super();
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getTimeAgo() {
        return mTimeAgo;
    }

    public void setTimeAgo(String timeAgo) {
        mTimeAgo = timeAgo;
    }

    public int getNumberOfPlayers() {
        return mNumberOfPlayers;
    }

    public void setNumberOfPlayers(int numberOfPlayers) {
        mNumberOfPlayers = numberOfPlayers;
    }

    public String getHistoryJson() {
        return mHistoryJson;
    }

    public void setHistoryJson(String historyJson) {
        mHistoryJson = historyJson;
    }

    public ArrayList<User> getUsers() {
        return mUsers;
    }

    public void setUsers(ArrayList<User> users) {
        mUsers = users;
    }

    public ArrayList<RoundHistory> getRounds() {
        return mRounds;
    }

    public void setRounds(ArrayList<RoundHistory> rounds) {
        mRounds = rounds;
    }
}
