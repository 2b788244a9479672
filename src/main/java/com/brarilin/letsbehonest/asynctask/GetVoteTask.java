/*
 * Fetches a game's round results in the background and turns them into a GetVote with the app-wide
 * Gson instance, then passes it to GetVoteCallback. The user token and the round-id string are
 * joined into the query with "&" exactly as given, so each must already be a key=value pair.
 */
package com.brarilin.letsbehonest.asynctask;

import android.os.AsyncTask;

import com.brarilin.letsbehonest.data.GetVote;
import com.brarilin.letsbehonest.singleton.AppSingleton;
import com.brarilin.letsbehonest.utils.ServerUtils;
import com.brarilin.letsbehonest.utils.Utils;

public class GetVoteTask extends AsyncTask<String, Object, String> {
    String url;
    GetVoteCallback callback;

    public GetVoteTask(int gameId, String userToken, String roundIdToken, GetVoteCallback callback) {
        this.url = "https://game-server.example/api/v1/games/" + gameId + "/results?" + userToken + "&" + roundIdToken;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {

        String result = "";

        try {
            result = ServerUtils.makeJsonGETRequest(url, AppSingleton.getInstance().getHttpContext());
            Utils.doLog("GET VOTE RESULT " + result);
        } catch (Exception exception) {
            Utils.doLogException(exception);
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        GetVote getVoteResponse = null;

        try {
            // Parsing runs on the UI thread. Any exception is swallowed, and the callback then
            // gets null.
            getVoteResponse = AppSingleton.getInstance().getGson().fromJson(result, GetVote.class);
        } catch (Exception e) {}

        callback.onGetVote(getVoteResponse);
    }

    public interface GetVoteCallback {
        void onGetVote(GetVote getVote);
    }

}
