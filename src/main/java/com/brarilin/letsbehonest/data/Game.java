/*
 * Holds one game as read from the server: its ids, name, a raw status string, the deck id lists,
 * the current round and the players. getGameState turns the status into the State enum through the
 * isStatus helpers, and the host lookups scan the users list by id. Listener lets other code
 * receive a newer Game.
 */
package com.brarilin.letsbehonest.data;

import java.util.ArrayList;

public class Game
{
    public enum State
    {
        LOBBY,
        CHOOSING_DECKS,
        ACTIVE,
        UNKNOWN
    }

    private int mId;
    private int mHostId;
    private String mName;
    private String mStatus;
    private boolean mAllowCustomQuestions;

    private ArrayList<Integer> mAvailableDecks;
    private ArrayList<Integer> mSelectedDecks;
    private Round mCurrentRound;

    private ArrayList<User> mUsers;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getHostId() {
        return mHostId;
    }

    public void setHostId(int hostId) {
        mHostId = hostId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public ArrayList<User> getUsers() {
        return mUsers;
    }

    public void setUsers(ArrayList<User> users) {
        mUsers = users;
    }

    public boolean getAllowCustomQuestions() {
        return mAllowCustomQuestions;
    }

    public void setAllowCustomQuestions(boolean allowCustomQuestions) {
        mAllowCustomQuestions = allowCustomQuestions;
    }

    public Round getCurrentRound() {
        return mCurrentRound;
    }

    public void setCurrentRound(Round currentRound) {
        mCurrentRound = currentRound;
    }

    public ArrayList<Integer> getSelectedDecks() {
        return mSelectedDecks;
    }

    public void setSelectedDecks(ArrayList<Integer> selectedDecks) {
        mSelectedDecks = selectedDecks;
    }

    public ArrayList<Integer> getAvailableDecks() {
        return mAvailableDecks;
    }

    public void setAvailableDecks(ArrayList<Integer> availableDecks) {
        mAvailableDecks = availableDecks;
    }

    /**
     * Compares ignoring case and needs a non-null mStatus; getGameState checks for null before
     * calling the three helpers.
     */
    public boolean isStatusLobby()
    {
        return (mStatus.equalsIgnoreCase("lobby"))? true : false;
    }

    public boolean isStatusActive()
    {
        return (mStatus.equalsIgnoreCase("active"))? true: false;
    }

    public boolean isStatusChoosingDecks()
    {
        return (mStatus.equalsIgnoreCase("choosing_decks"))? true: false;
    }

    /**
     * Joins the name, the status, the round's string form and every user's uid. For example, name
     * "Quiz", status "lobby", no round and uids "a" and "b" give "Quizlobbynullab". The users list
     * must be non-null.
     */
    public String getGameStateIdentifier()
    {
        String playerIds = "";
        for(User user : getUsers())
        {
            playerIds += user.getUid();
        }
        return  getName() + getStatus() + getCurrentRound() + playerIds;
    }

    public int getNumPlayers()
    {
        return (getUsers() == null) ? 0 : getUsers().size();
    }

    /**
     * Returns the user whose id equals mHostId, or null when none matches.
     */
    public User getHostUser()
    {
        for(User user : getUsers())
        {
            if (getHostId() == user.getId())
            {
                return user;
            }
        }
        return null;
    }

    public boolean isHost(User user)
    {
        return (user.getId() == mHostId);
    }

    /**
     * Needs a non-null current round; getCurrentRoundHost checks for one and returns null without
     * it.
     */
    public boolean isCurrentRoundHost(User user)
    {
        return getCurrentRound().isRoundHost(user);
    }

    public User getCurrentRoundHost()
    {
        if (getCurrentRound() != null)
        {
            for(User user : getUsers())
            {
                if (getCurrentRound().isRoundHost(user))
                {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * The null-or-empty test comes first so the helpers never see null. Any status other than the
     * three known strings throws instead of mapping to UNKNOWN.
     */
    public State getGameState()
    {
        if (mStatus == null || mStatus.isEmpty())
        {
            return State.UNKNOWN;
        }
        else if (isStatusLobby())
        {
            return State.LOBBY;
        }
        else if (isStatusChoosingDecks())
        {
            return State.CHOOSING_DECKS;
        }
        else if (isStatusActive())
        {
            return State.ACTIVE;
        }
        else
        {
            throw new RuntimeException("Unimplemented state");
        }
    }

    public interface Listener {

        public void updateGame(Game game);
    }
}
