/*
 * Joins a game from a caller-built JSON body in the background, shows a toast on failure, and
 * passes the game to JoinGameCallback. doInBackground posts the body to the join endpoint. A reply
 * containing "Not Found" becomes the marker ERROR_GAME_NOT_FOUND, any other reply is parsed into
 * game, and any exception gives an empty result. onPostExecute picks the toast from the result and
 * then always calls the callback, with a null game on every failure path.
 */
package com.brarilin.letsbehonest.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.brarilin.letsbehonest.R;
import com.brarilin.letsbehonest.data.Game;
import com.brarilin.letsbehonest.singleton.AppSingleton;
import com.brarilin.letsbehonest.utils.ServerUtils;
import com.brarilin.letsbehonest.utils.Utils;

import org.json.JSONObject;

public class JoinGameTask extends AsyncTask<String, Object, String> {

    private static final String TAG = "JoinGameTask";

    String url = null;
    String jsonData = null;
    Game game = null;
    Context context;

    JoinGameCallback callback;

    public JoinGameTask(Context context, String jsonData, JoinGameCallback callback) {
        this.context = context;
        this.url = "https://game-server.example/api/v1/games/join";
        this.jsonData = jsonData;
        this.callback = callback;
    }

    protected String doInBackground(String... params) {

        String result = "";
        try {
            result = ServerUtils.makeJsonRequest(url, jsonData, AppSingleton.getInstance().getHttpContext());
            Log.d(TAG, "JOIN GAME RESULT " + result);
            // Matched on the raw text before parsing, so the not-found reply is never parsed as a
            // game.
            if (result.contains("Not Found")) {
                result = "ERROR_GAME_NOT_FOUND";
            } else {

                game = ServerUtils.parseGameFromJSONObject(new JSONObject(result));

            }
        }
        catch (Exception e) {
            Log.d(TAG,e.toString());
            // An answer that is no game is a failed join
            result = "";
        }
        return result;

    }

    @Override
    protected void onPostExecute(String result) {
        // An empty result means the request or the parse failed, and the generic message is shown;
        // the marker gets the not-found message. Any other result is the server's JSON with game
        // set, and no toast is shown.
        if (TextUtils.isEmpty(result)) {
            Utils.doToast(context, context.getString(R.string.err_failed_to_join_game));
        } else if (result.equalsIgnoreCase("ERROR_GAME_NOT_FOUND")) {
            Utils.doToast(context, context.getString(R.string.err_game_not_found));
        }
        // Runs on failure too, so callers must check game for null; the callback itself must be
        // non-null.
        callback.onJoinGame(game);
    }

    public interface JoinGameCallback {
        void onJoinGame(Game game);
    }

}
