/*
 * Creates a game on the server from a caller-built JSON body, off the UI thread, and reports back
 * through CreateGameCallback. doInBackground posts the body to the games endpoint. A
 * name-uniqueness error becomes the marker ERROR_GAME_NOT_UNIQUE; any other reply is parsed into
 * the game field. onPostExecute passes both the result string and that game, which stays null
 * unless parsing succeeded.
 */
package com.brarilin.letsbehonest.asynctask;

import android.os.AsyncTask;

import com.brarilin.letsbehonest.data.Game;
import com.brarilin.letsbehonest.singleton.AppSingleton;
import com.brarilin.letsbehonest.utils.ServerUtils;
import com.brarilin.letsbehonest.utils.Utils;

import org.json.JSONObject;

public class CreateGameTask extends AsyncTask<String, Object, String> {
    String url;
    String json;
    Game game = null;

    CreateGameCallback callback;

    public CreateGameTask(String json, CreateGameCallback callback) {
        this.json = json;
        this.url = "https://game-server.example/api/v1/games";
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {

        String result = "";

        try {
            result = ServerUtils.makeJsonRequest(url, json, AppSingleton.getInstance().getHttpContext());

            Utils.doLog("CREATE GAME RESULT " + result);
            // Matched on the raw text before any JSON parsing, so this error reply is never parsed
            // as a game and game stays null.
            if (result.contains("\"name\":[\"is not unique\"]")) {
                result = "ERROR_GAME_NOT_UNIQUE";
            } else {

                game = ServerUtils.parseGameFromJSONObject(new JSONObject(result));

            }

        } catch (Exception exception) {
            Utils.doLogException(exception);
            // An answer that is no game is a failed create
            result = "";
        }

        // The callback can tell three outcomes apart: an empty string for failure, the marker for
        // a duplicate name, or the server's JSON with game set.
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback != null) {
            callback.onCreateGame(result, game);
        }
    }

    public interface CreateGameCallback {
        void onCreateGame(String result, Game game);
    }

}
