/*
 * Posts a caller-supplied JSON body to a game's select_deck endpoint on a background thread, using
 * the shared HTTP context from AppSingleton, and passes the reply text to an optional callback on
 * the main thread.
 */
package com.brarilin.letsbehonest.asynctask;

import android.os.AsyncTask;

import com.brarilin.letsbehonest.singleton.AppSingleton;
import com.brarilin.letsbehonest.utils.ServerUtils;
import com.brarilin.letsbehonest.utils.Utils;

public class SelectDeckTask extends AsyncTask<String, Object, String> {

	public interface SelectDeckCallback {
		void onSelectDeck(String result);
	}

	String url;
	String json;
	SelectDeckCallback callback;

	public SelectDeckTask(int gameId, String jsonData,
			SelectDeckCallback callback) {
		url = "https://api.server.example/api/v1/games/" + String.valueOf(gameId)
				+ "/select_deck";
		json = jsonData;
		this.callback = callback;
	}

	protected String doInBackground(String... params) {
		String result = "";
		try {
			result = ServerUtils.makeJsonRequest(url, json, AppSingleton
					.getInstance().getHttpContext());

			Utils.doLog("SELECT DECK RESULT " + result);

			// A reply reporting success false is turned into an empty string, so the callback sees
			// that reply and a thrown exception the same way.
			if (result.contains("\"success\":false")) {
				result = "";
			}
		} catch (Exception e) {
			Utils.doLogException(e);
		}
		return result;
	}

	protected void onPostExecute(String result) {
		if (callback != null) {
			callback.onSelectDeck(result);
		}
	}
}
