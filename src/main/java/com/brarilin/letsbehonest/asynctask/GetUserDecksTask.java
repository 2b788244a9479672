/*
 * Fetches the user's decks in the background, parses the reply as a JSON array into DeckUserInfo
 * objects through ServerUtils, and hands the list to GetUserDecksCallback. The user token is
 * appended as the URL's whole query string.
 */
package com.brarilin.letsbehonest.asynctask;

import android.os.AsyncTask;

import com.brarilin.letsbehonest.data.DeckUserInfo;
import com.brarilin.letsbehonest.singleton.AppSingleton;
import com.brarilin.letsbehonest.utils.ServerUtils;
import com.brarilin.letsbehonest.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetUserDecksTask extends AsyncTask<String, Object, String> {

    String url;
    GetUserDecksCallback callback;
    /**
     * Starts as an empty list, so when the request or the parse throws, the callback still gets an
     * empty list rather than null.
     */
    ArrayList<DeckUserInfo> deckUserInfos = new ArrayList<DeckUserInfo>();

    public GetUserDecksTask(String userToken, GetUserDecksCallback callback) {
        this.url = "https://game-server.example/api/v1/users/decks?" + userToken;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "";

        try {
            result = ServerUtils.makeJsonGETRequest(url, AppSingleton.getInstance().getHttpContext());
            Utils.doLog("GET USER DECKS " + result);
            // The reply is parsed as a JSONArray. A reply shaped as a JSON object throws here, and
            // the empty list is kept.
            deckUserInfos = ServerUtils.parseDecksFromJSONObject(new JSONArray(result));

        } catch (Exception exception) {
            Utils.doLogException(exception);
        }

        return result;

    }

    @Override
    protected void onPostExecute(String result) {
        if (callback != null) {
            callback.onGetUserDecks(deckUserInfos);
        }
    }

    public interface GetUserDecksCallback {
        void onGetUserDecks(ArrayList<DeckUserInfo> deckUserInfos);
    }

}
