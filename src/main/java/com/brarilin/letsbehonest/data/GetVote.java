/*
 * Gson model of a vote status response: status, round, end time, game players, results keyed by
 * game-player id, and the ids of users still to vote. Both the result keys and the user ids are
 * strings, so the helpers convert int ids with String.valueOf.
 */
package com.brarilin.letsbehonest.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class GetVote
{
    @SerializedName("status")
    String status;

    @SerializedName("current_round")
    int currentRound;

    @SerializedName("end_time")
    double endTime;

    @SerializedName("game_players")
    List<GamePlayer> gamePlayers;

    @SerializedName("results")
    Map<String, VoteResult> results;

    @SerializedName("current_round_votes_remaining_user_ids")
    HashSet<String> userIds;

    /**
     * Gson calls this constructor, so the waiting set stays empty rather than null when the
     * response has no such field.
     */
    public GetVote()
    {
        userIds = new HashSet<String>();
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public int getCurrentRound()
    {
        return currentRound;
    }

    public void setCurrentRound(int currentRound)
    {
        this.currentRound = currentRound;
    }

    public HashSet<String> getUserIds()
    {
        return userIds;
    }

    public void setUserIds(HashSet<String> userIds)
    {
        this.userIds = userIds;
    }

    public double getEndTime()
    {
        return endTime;
    }

    public void setEndTime(double endTime)
    {
        this.endTime = endTime;
    }

    public List<GamePlayer> getGamePlayers()
    {
        return gamePlayers;
    }

    public void setGamePlayers(List<GamePlayer> gamePlayers)
    {
        this.gamePlayers = gamePlayers;
    }

    public Map<String, VoteResult> getResults()
    {
        return results;
    }

    public void setResults(Map<String, VoteResult> results)
    {
        this.results = results;
    }

    /**
     * Both status checks ignore case and need a non-null status.
     */
    public boolean isNotYetFinished()
    {
        return status.equalsIgnoreCase("not_yet_finished");
    }

    public boolean isVotingFinished()
    {
        return status.equalsIgnoreCase("finished");
    }

    public ArrayList<User> extractWaitingUsers(Game game)
    {
        ArrayList<User> waitingUsers = new ArrayList<User>();

        for(User user : game.getUsers())
        {
            if (getUserIds().contains(String.valueOf(user.getId())))
            {
                waitingUsers.add(user);
            }
        }
        return waitingUsers;
    }

    private boolean isUserWaiting(int userId)
    {
        return getUserIds().contains(userId);
    }

    /**
     * True only when someone still has to vote and the given user is not among them. With
     * remaining ids {"3","7"}, id 5 gives true and id 3 gives false; an empty set gives false.
     */
    public boolean isWaitingOnUsers(int myUserId)
    {
        return (getUserIds().isEmpty() || getUserIds().contains(String.valueOf(myUserId)))? false : true;
    }

    /**
     * Results are keyed by game-player id, so this first finds the player for the user: user 12
     * playing as player 40 reads results["40"]. It returns null when no player or result matches.
     */
    public VoteResult getVoteResult(int userId)
    {
        VoteResult result = null;
        for (GamePlayer gamePlayer : getGamePlayers())
        {
            if (gamePlayer.getUser_id() == userId)
            {
                result = getResults().get(String.valueOf(gamePlayer.getId()));
                break;
            }
        }
        return result;
    }
}
