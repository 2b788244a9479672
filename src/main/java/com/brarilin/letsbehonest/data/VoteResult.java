package com.brarilin.letsbehonest.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One player's result of a round, filled by Gson from a value of the results map: the votes the
 * player got, whether the player won the round, and the words that describe the player.
 */
public class VoteResult
{
    @SerializedName("votes")
    int votes;

    @SerializedName("winner")
    boolean winner;

    @SerializedName("description")
    ArrayList<String> description;

    public int getVotes()
    {
        return votes;
    }

    public boolean isWinner()
    {
        return winner;
    }

    public boolean hasNouns()
    {
        return description != null && !description.isEmpty();
    }

    /**
     * Null when the JSON had no description.
     */
    public ArrayList<String> getDescription()
    {
        return description;
    }
}
