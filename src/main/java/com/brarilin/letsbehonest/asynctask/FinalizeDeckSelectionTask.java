/*
 * Sends the deck selection for a game to its finalise_decks URL in the background, then hands the
 * updated game to FinalizeDeckSelectionCallback. The URL is built from the game id at
 * construction, and the JSON body comes from the caller. A reply containing "success":false, or
 * any exception while posting or parsing, leaves game null; any other reply is parsed into it.
 * Only the game reaches the callback, not the result string.
 */
package com.brarilin.letsbehonest.asynctask;

import android.os.AsyncTask;

import com.brarilin.letsbehonest.data.Game;
import com.brarilin.letsbehonest.singleton.AppSingleton;
import com.brarilin.letsbehonest.utils.ServerUtils;
import com.brarilin.letsbehonest.utils.Utils;

import org.json.JSONObject;

public class FinalizeDeckSelectionTask extends AsyncTask<String, Object, String> {

    String url;
    String json;

    Game game;

    FinalizeDeckSelectionCallback callback;

    public FinalizeDeckSelectionTask(int gameId, String json, FinalizeDeckSelectionCallback callback) {
        this.url = "https://game-server.example/api/v1/games/" + String.valueOf(gameId) + "/finalise_decks";
        this.json = json;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        String result;

        try {
            result = ServerUtils.makeJsonRequest(url, json, AppSingleton.getInstance().getHttpContext());
            Utils.doLog("FINALIZE DECK RESULT " + result);
            // Checked on the raw text, so a failure reply is never parsed as a game.
            if (result.contains("\"success\":false")) {
                result = "";
            } else {
                game = ServerUtils.parseGameFromJSONObject(new JSONObject(result));
            }
        } catch (Exception exception) {
            Utils.doLogException(exception);
            result = "";
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {

        if (callback != null) {
            // Callers can only detect failure through a null game, because the result string is
            // not passed on.
            callback.onFinalizeDeckSelection(game);
        }
    }

    public interface FinalizeDeckSelectionCallback {
        void onFinalizeDeckSelection(Game game);
    }

}
