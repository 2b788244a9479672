package com.brarilin.letsbehonest.data;

import com.google.gson.annotations.SerializedName;

/**
 * A user's place in one game, filled by Gson from the results' game_players entries. Vote
 * results are keyed by this id, not by the user id.
 */
public class GamePlayer
{
    @SerializedName("id")
    int id;

    @SerializedName("user_id")
    int user_id;

    @SerializedName("score")
    int score;

    public int getId()
    {
        return id;
    }

    public int getUser_id()
    {
        return user_id;
    }

    public int getScore()
    {
        return score;
    }
}
