/*
 * Reloads game history from the server in two steps and stores it in AppCache. First it fetches
 * all of the user's histories, then the single history of the given game. Both requests carry the
 * token as the query string and run one after another in the background. The second starts only if
 * the first was fetched, parsed and cached without an exception. The callback receives the game id
 * and the most recent reply text.
 */
package com.brarilin.letsbehonest.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.brarilin.letsbehonest.AppCache;
import com.brarilin.letsbehonest.data.Histories;
import com.brarilin.letsbehonest.data.History;
import com.brarilin.letsbehonest.singleton.AppSingleton;
import com.brarilin.letsbehonest.utils.ServerUtils;
import com.brarilin.letsbehonest.utils.Utils;

import org.json.JSONObject;

public class RefreshGameHistoryAfterPayment extends AsyncTask<String, Object, String> {

    RefreshHistoryCallBack callback;
    String token;
    int gameId;

    private static final String TAG = "RefreshGameHistoryAf..";

    public RefreshGameHistoryAfterPayment(int game_id, String userToken, RefreshHistoryCallBack callback) {
        this.callback = callback;
        this.token = userToken;
        this.gameId = game_id;
    }

    @Override
    protected String doInBackground(String... params) {
        Log.v(TAG, "doInBackground");

        // Stays null if the first request throws.
        String response = null;

        try {

            String RefreshAllHistoriesURL = "https://game-server.example/api/v1/games/user_history?" + token;
            response = ServerUtils.makeJsonGETRequest(RefreshAllHistoriesURL, AppSingleton.getInstance().getHttpContext());
            // If this parse throws, response still holds the first reply, and that text reaches
            // the callback even though nothing was cached.
            Histories mHistories = ServerUtils.parseHistoriesFromServer(new JSONObject(response));
            AppCache.getInstance().cacheHistories(mHistories);

            Log.v(TAG, "REFRESHED GAME HISTORIES FROM SERVER");

            String RefreshGameHistoryURL = "https://game-server.example/api/v1/games/" + gameId + "/history?" + token;
            // Overwrites response, so on full success the callback gets the single-game reply, not
            // the list reply.
            response = ServerUtils.makeJsonGETRequest(RefreshGameHistoryURL, AppSingleton.getInstance().getHttpContext());
            History mHistory = ServerUtils.parseHistoryItemFromServer(new JSONObject(response));
            AppCache.getInstance().cacheHistoryItem(mHistory);

            Log.v(TAG, "REFRESHED GAME HISTORY FOR GAME_ID: " + gameId);

        } catch (Exception exception) {
            Utils.doLogException(exception);
        }

        return response;
    }

    @Override
    protected void onPostExecute(String status) {
        if (callback != null) {
            Log.v(TAG, "callback");
            // status is null, the list reply or the single-game reply, depending on how far
            // doInBackground got.
            callback.onRefreshHistory(gameId, status);
        }
    }

    public interface RefreshHistoryCallBack {
        void onRefreshHistory(int gameId, String status);
    }

}
