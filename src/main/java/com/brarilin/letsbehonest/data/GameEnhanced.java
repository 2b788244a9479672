/*
 * Holds one game in a richer form than Game: a State set directly or from a status string, the
 * host, player lists, played and current rounds, and deck id lists. The list fields start as empty
 * lists, so their getters return non-null lists until a setter is given null. The state and
 * currentRound fields stay null until set.
 */
package com.brarilin.letsbehonest.data;

import java.util.ArrayList;
import java.util.List;

public class GameEnhanced
{
    /**
     * Unlike Game.State, UNKNOWN here covers every unrecognised string, so setState(String) never
     * throws because of the string's content.
     */
    public enum State
    {
        UNKNOWN,
        CREATED,
        CONFIGURING,
        PLAYING,
        FINISHED
    }

    private int id;
    private int hostUserId;
    private String name;
    private State state;

    private List<Round> playedRounds = new ArrayList<>();

    private List<GamePlayer> activePlayers = new ArrayList<>();
    private List<GamePlayer> allPlayers = new ArrayList<>();

    private Round currentRound;

    private List<Integer> selectedDecks = new ArrayList<>();
    private List<Integer> availableDecks = new ArrayList<>();

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getHostUserId()
    {
        return hostUserId;
    }

    public void setHostUserId(int hostUserId)
    {
        this.hostUserId = hostUserId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public State getState()
    {
        return state;
    }

    public void setState(State state)
    {
        this.state = state;
    }

    /**
     * Maps the status string, ignoring case: "lobby" to CREATED, "deck_selection" to CONFIGURING,
     * "active" to PLAYING and "complete" to FINISHED. Any other string, including Game's
     * "choosing_decks", becomes UNKNOWN. A null argument throws on toLowerCase.
     */
    public void setState(String state)
    {
        switch (state.toLowerCase()) {
            case "lobby":
                setState(State.CREATED);
                break;
            case "deck_selection":
                setState(State.CONFIGURING);
                break;
            case "active":
                setState(State.PLAYING);
                break;
            case "complete":
                setState(State.FINISHED);
                break;
            default:
                setState(State.UNKNOWN);
                break;
        }
    }

    public List<Round> getPlayedRounds()
    {
        return playedRounds;
    }

    public void setPlayedRounds(List<Round> playedRounds)
    {
        this.playedRounds = playedRounds;
    }

    public List<GamePlayer> getActivePlayers()
    {
        return activePlayers;
    }

    public void setActivePlayers(List<GamePlayer> activePlayers)
    {
        this.activePlayers = activePlayers;
    }

    public List<GamePlayer> getAllPlayers()
    {
        return allPlayers;
    }

    public void setAllPlayers(List<GamePlayer> allPlayers)
    {
        this.allPlayers = allPlayers;
    }

    public Round getCurrentRound()
    {
        return currentRound;
    }

    public void setCurrentRound(Round currentRound)
    {
        this.currentRound = currentRound;
    }

    public List<Integer> getSelectedDecks()
    {
        return selectedDecks;
    }

    public void setSelectedDecks(List<Integer> selectedDecks)
    {
        this.selectedDecks = selectedDecks;
    }

    public List<Integer> getAvailableDecks()
    {
        return availableDecks;
    }

    public void setAvailableDecks(List<Integer> availableDecks)
    {
        this.availableDecks = availableDecks;
    }

}
