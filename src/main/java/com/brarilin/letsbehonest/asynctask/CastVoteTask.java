/*
 * Submits one vote in the background and hands the raw server Response to SubmitVoteCallback on
 * the UI thread. The constructor fixes the game, the voting user, the player voted for and the
 * points. doInBackground builds a JSON body from them and posts it to the game's submit_vote URL
 * through ServerUtils, using the shared HTTP context from AppSingleton. An AsyncTask instance can
 * only be executed once, so duplicateTask makes a fresh task with the same inputs and a copy count
 * one higher, which callers can read through getDuplicates.
 */
package com.brarilin.letsbehonest.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.brarilin.letsbehonest.data.Game;
import com.brarilin.letsbehonest.data.Response;
import com.brarilin.letsbehonest.data.User;
import com.brarilin.letsbehonest.singleton.AppSingleton;
import com.brarilin.letsbehonest.utils.ServerUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CastVoteTask extends AsyncTask<String, Object, Response> {

    private static final String TAG = CastVoteTask.class.getSimpleName();

    private final Game game;
    private final User user;
    public final User playerToVoteFor;
    public final int points;

    /**
     * Number of copies in the chain before this task: 0 for a task built by the constructor, 1 for
     * its duplicate, 2 for a duplicate of that duplicate.
     */
    private int duplicates = 0;

    private final SubmitVoteCallback callback;

    public CastVoteTask(Game game, User user, User playerToVoteFor, int points, SubmitVoteCallback callback) {
        this.game = game;
        this.user = user;
        this.playerToVoteFor = playerToVoteFor;
        this.points = points;
        this.callback = callback;
    }

    /**
     * Passes every constructor argument on, so the copy sends exactly the same vote; only the copy
     * counter differs, at this task's count plus one.
     */
    public CastVoteTask duplicateTask() {
        CastVoteTask duplicate = new CastVoteTask(game, user, playerToVoteFor, points, callback);
        duplicate.duplicates = this.duplicates + 1;
        return duplicate;
    }

    public int getDuplicates() {
        return duplicates;
    }

    /**
     * The body holds the user's access token, the points, the id of the game's current round and
     * the id of the player voted for.
     */
    private String buildJSONParameters() throws JSONException {

        JSONObject json = new JSONObject();
        user.addAccessToken(json);
        json.put("points", points);
        json.put("game_round_id", game.getCurrentRound().getId());
        json.put("voted_user_id", playerToVoteFor.getId());

        return json.toString();
    }

    protected Response doInBackground(String... params) {

        Log.v(TAG, "doInBackground");

        final String url = "https://game-server.example/api/v1/games/" + game.getId() + "/submit_vote";
        String json;

        try {
            json = buildJSONParameters();
        } catch (JSONException exception) {
            // Rethrown unchecked, so the task fails on the worker thread instead of posting a body
            // with missing fields.
            throw new RuntimeException(exception);
        }

        Response response = ServerUtils.makeJsonRequestWithResponse(url, json, AppSingleton.getInstance().getHttpContext());
        Log.v(TAG, "Status: " + response.getStatus());
        Log.v(TAG, "Body: " + response.getBody());

        return response;

    }

    /**
     * Without a callback the response is simply dropped.
     */
    protected void onPostExecute(Response response) {
        if (callback != null) {
            Log.v(TAG, "callback");
            callback.onSubmitVote(response);
        }
    }

    public interface SubmitVoteCallback {
        void onSubmitVote(Response response);
    }

}
