/*
 * Starts one background task per server action, filling in what each task needs from the stored
 * context: a token read through Utils.getToken for leaving a game, fetching a game and listing
 * decks, or a JSON body built by JsonHelper for creating a game and finalising the deck choice.
 * Vote and deck-selection bodies come from the caller instead. Each method returns nothing and
 * hands the caller's callback to the task it starts.
 */
package com.brarilin.letsbehonest.singleton;

import android.content.Context;

import com.brarilin.letsbehonest.asynctask.CreateGameTask;
import com.brarilin.letsbehonest.asynctask.FinalizeDeckSelectionTask;
import com.brarilin.letsbehonest.asynctask.GetGameTask;
import com.brarilin.letsbehonest.asynctask.GetUserDecksTask;
import com.brarilin.letsbehonest.asynctask.LeaveGameTask;
import com.brarilin.letsbehonest.asynctask.SelectDeckTask;
import com.brarilin.letsbehonest.asynctask.SubmitVoteTask;
import com.brarilin.letsbehonest.helper.JsonHelper;
import com.brarilin.letsbehonest.utils.Utils;

public class CommunicationManager {
    private static CommunicationManager instance = null;
    /**
     * Set and cleared only through setToken and clearToken; none of the task-starting methods here
     * read it, as they fetch a token through Utils.getToken on each call.
     */
    String token;
    Context context;

    protected CommunicationManager(Context context) {
        // The singleton outlives the screen that asks first, so it keeps the application's context
        this.context = context.getApplicationContext();
    }

    /**
     * Only the context of the very first call is kept; later calls ignore theirs and get the same
     * manager.
     */
    public static CommunicationManager getInstance(Context context) {
        if (instance == null) {
            instance = new CommunicationManager(context);
        }
        return instance;
    }

    public void leaveGame(int gameId, LeaveGameTask.LeaveGameCallback callback) {
        String token = Utils.getToken(context);
        new LeaveGameTask(
                gameId,
                token,
                callback
        ).execute();
    }

    public void getGame(int gameId, GetGameTask.GetGameCallback callback) {
        String token = Utils.getToken(context);
        new GetGameTask(
                context,
                gameId,
                token,
                callback
        ).execute();
    }

    /**
     * Unlike leaveGame and getGame, no token is passed here; the task gets only the game id and
     * the caller's JSON.
     */
    public void submitVote(int gameId, String json, SubmitVoteTask.SubmitVoteCallback callback) {
        new SubmitVoteTask(
                gameId,
                json,
                callback
        ).execute();
    }

    public void getUserDecks(GetUserDecksTask.GetUserDecksCallback callback) {
        String token = Utils.getToken(context);
        new GetUserDecksTask(
                token,
                callback
        ).execute();
    }

    public void createGame(String name, CreateGameTask.CreateGameCallback callback){
        String json = JsonHelper.getCreateGameJSON(context, name);
        new CreateGameTask(
                json,
                callback
        ).execute();
    }

    public void finalizeDeckSelection(int gameId, FinalizeDeckSelectionTask.FinalizeDeckSelectionCallback callback) {
        String json = JsonHelper.getJSONForFinalization(context);
        new FinalizeDeckSelectionTask(
                gameId,
                json,
                callback
        ).execute();
    }

    public void selectDeck(int gameId, String json, SelectDeckTask.SelectDeckCallback callback) {
        new SelectDeckTask(
                gameId,
                json,
                callback
        ).execute();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void clearToken() {
        token = null;
    }
}
