/*
 * Fetches one game by id in the background and passes the parsed Game to GetGameCallback. The user
 * token is appended after "?" as the whole query string, so it must already be in query form.
 */
package com.brarilin.letsbehonest.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.brarilin.letsbehonest.data.Game;
import com.brarilin.letsbehonest.singleton.AppSingleton;
import com.brarilin.letsbehonest.utils.ServerUtils;
import com.brarilin.letsbehonest.utils.Utils;

import org.json.JSONObject;

public class GetGameTask extends AsyncTask<String, Object, String> {
    public static final String TAG = GetGameTask.class.getSimpleName();

    Context context;
    String url;
    Game game = null;
    int gameId;

    GetGameCallback callback;

    public GetGameTask(Context context, int gameId, String userToken, GetGameCallback callback) {
        this.context = context;
        this.gameId = gameId;
        this.callback = callback;
        this.url = "https://game-server.example/api/v1/games/" + String.valueOf(gameId) + "?" + userToken;
    }

    @Override
    protected String doInBackground(String... params) {

        String result = "";

        try {
            result = ServerUtils.makeJsonGETRequest(url, AppSingleton.getInstance().getHttpContext());
            Log.d(TAG, "GET GAME RESULT " + result);
            // A failure in either the request or the parse is logged and leaves game null. The
            // callback then receives null.
            game = ServerUtils.parseGameFromJSONObject(new JSONObject(result));

        } catch (Exception exception) {
            Utils.doLogException(exception);
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // The callback must be non-null, since it is called here without a check.
        callback.onGetGame(game);
    }

    public interface GetGameCallback {
        void onGetGame(Game game);
    }

}
