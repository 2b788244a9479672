/*
 * Asks the server to start a game by POSTing the user's access token with OkHttp, then parses the
 * reply into a Game and reports success or failure to a listener on the main thread. An AsyncTask
 * can execute only once, so a retry goes through duplicateTask, which copies the request and the
 * attempt count into a fresh task. Each run adds one, so getAttempts counts runs across the whole
 * chain of duplicates.
 */
package com.brarilin.letsbehonest.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.brarilin.letsbehonest.data.Game;
import com.brarilin.letsbehonest.data.User;
import com.brarilin.letsbehonest.utils.ServerUtils;
import com.brarilin.letsbehonest.utils.Utils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class StartGameTask extends AsyncTask<Void, Void, Game> {

	/**
	 * Callback notified whether the game could be started
	 */
	public static interface StartGameListener {
		public void startedGame(Game game);

		public void unableToStartGame();
	}

	private final StartGameListener listener;
	public static final MediaType JSON = MediaType
			.parse("application/json; charset=utf-8");
	private final String url;
	private final String json;
	private int attempts = 0;

	public StartGameTask(Game game, User user, StartGameListener listener)
			throws JSONException {
		this.url = "https://api.server.example/api/v1/games/" + game.getId()
				+ "/start";
		this.listener = listener;

		JSONObject jsonObject = new JSONObject();

		user.addAccessToken(jsonObject);

		this.json = jsonObject.toString();
	}

	private StartGameTask(StartGameTask failed) {
		this.url = failed.url;
		this.json = failed.json;
		this.listener = failed.listener;
		this.attempts = failed.attempts;
	}

	/**
	 * The same request as a new task, keeping the attempt count: an AsyncTask executes only once.
	 */
	public StartGameTask duplicateTask() {
		return new StartGameTask(this);
	}

	public int getAttempts() {
		return attempts;
	}

	@Override
	protected Game doInBackground(Void... voids) {
		// Counted before the request, so failed runs count too: a first run leaves 1, and a
		// duplicate of it that then runs leaves 2.
		attempts++;
		Game game = null;
		OkHttpClient client = new OkHttpClient();
		RequestBody body = RequestBody.create(JSON, json);
		Request request = new Request.Builder().url(url).post(body).build();
		try {
			Response response = client.newCall(request).execute();
			// The body is read before the status is checked, so error replies are logged as well.
			String result = response.body().string();

			Utils.doLog("START GAME RESULT " + result);
			JSONObject data;
			// Only HTTP 200 with a parseable body yields a Game; any other status, a JSON error or
			// an IOException leaves game null, which onPostExecute reports as unableToStartGame.
			switch (response.code()) {
			case HttpURLConnection.HTTP_OK:

				try {
					data = new JSONObject(result);
					game = ServerUtils.parseGameFromJSONObject(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				Log.d("StartGameTask", "Error starting game:" + response.code());
				break;
			}
		} catch (IOException e) {

			e.printStackTrace();
		}
		return game;
	}

	@Override
	protected void onPostExecute(Game game) {
		if (listener != null) {
			if (game != null) {
				listener.startedGame(game);
			} else {
				listener.unableToStartGame();
			}
		}
	}
}
