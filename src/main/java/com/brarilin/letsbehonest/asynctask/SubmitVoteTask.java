/*
 * Submits a vote by POSTing caller-supplied JSON to a game's submit_vote endpoint on a background
 * thread with the shared HTTP context. It logs the status and body, then passes the resulting
 * Response object to an optional callback on the main thread.
 */
package com.brarilin.letsbehonest.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.brarilin.letsbehonest.data.Response;
import com.brarilin.letsbehonest.singleton.AppSingleton;
import com.brarilin.letsbehonest.utils.ServerUtils;
import com.brarilin.letsbehonest.utils.Utils;

public class SubmitVoteTask extends AsyncTask<String, Object, Response> {

	private static final String TAG = "SubmitVoteTask";

	public interface SubmitVoteCallback {
		void onSubmitVote(Response response);
	}

	String url;
	String json;
	SubmitVoteCallback callback;

	
	public SubmitVoteTask(int gameId, String jsonData,
			SubmitVoteTask.SubmitVoteCallback callback) {
		url = "https://api.server.example/api/v1/games/" + gameId + "/submit_vote";
		json = jsonData;
		this.callback = callback;
	}

	
	protected Response doInBackground(String... params) {
		
		Log.v(TAG, "doInBackground");
		
		// Remains null when the request throws, and any exception, including one raised while
		// logging status or body, is only logged, so the callback can receive a null Response.
		Response response = null;
		
		try {
			response = ServerUtils.makeJsonRequestWithResponse(url, json,
					AppSingleton.getInstance().getHttpContext());
			
			Log.v(TAG, "Status: " + String.valueOf(response.getStatus()));
			Log.v(TAG, "Body: " + response.getBody());     
			
		} catch (Exception e) {
			Utils.doLogException(e);
		}
		return response;
	}

	
	protected void onPostExecute(Response response) {
		if (callback != null)
		{
			Log.v(TAG, "callback");
			callback.onSubmitVote(response);
		}
	}
}
