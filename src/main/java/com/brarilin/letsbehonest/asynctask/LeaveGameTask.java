/*
 * Tells the server the user is leaving a game with a GET to the game's leave URL, the token
 * forming the query string, and passes the raw reply text to LeaveGameCallback. An exception is
 * only logged, so the callback then gets an empty string.
 */
package com.brarilin.letsbehonest.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.brarilin.letsbehonest.singleton.AppSingleton;
import com.brarilin.letsbehonest.utils.ServerUtils;

public class LeaveGameTask extends AsyncTask<String, Object, String> {
    private static final String TAG = "LeaveGameTask";
    String url;

    LeaveGameCallback callback;

    public LeaveGameTask(int gameId, String userToken, LeaveGameCallback callback) {
        this.url = "https://game-server.example/api/v1/games/" + gameId + "/leave?" + userToken;
        this.callback = callback;
        // The URL carries the user token, so only the path is logged
        Log.v(TAG, "games/" + gameId + "/leave");
    }

    @Override
    protected String doInBackground(String... params) {

        String result = "";

        try {
            result = ServerUtils.makeJsonGETRequest(url, AppSingleton.getInstance().getHttpContext());
            Log.v(TAG, result);
        } catch (Exception exception) {
            Log.v(TAG, exception.toString());
        }

        // An empty string means the request threw; otherwise this is the server's text as
        // received.
        return result;

    }

    @Override
    protected void onPostExecute(String result) {
        if (callback != null) {
            callback.onLeaveGame(result);
        }
    }

    public interface LeaveGameCallback {
        void onLeaveGame(String result);
    }

}
