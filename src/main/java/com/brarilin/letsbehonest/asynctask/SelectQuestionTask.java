/*
 * Posts a caller-supplied JSON body to a caller-supplied URL on a background thread, using the
 * shared HTTP context from AppSingleton, and hands the raw reply text to the callback on the main
 * thread.
 */
package com.brarilin.letsbehonest.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.brarilin.letsbehonest.singleton.AppSingleton;
import com.brarilin.letsbehonest.utils.ServerUtils;
import com.brarilin.letsbehonest.utils.Utils;

public class SelectQuestionTask extends AsyncTask<String, Object, String> {

	private static final String TAG = "SelectQuestionTask";

	public interface SelectQuestionCallback {
		void onSelectQuestion(String result);
	}

	String url = null;
	String jsonData = null;
	Context context;
	SelectQuestionCallback callback;

	public SelectQuestionTask(Context context, String url, String jsonData,
			SelectQuestionCallback callback) {
		this.context = context;
		this.callback = callback;
		this.url = url;
		this.jsonData = jsonData;
	}

	protected String doInBackground(String... params) {

		Log.d(TAG, "DO IN BACKGROUND");

		// Stays empty if the request throws, so the callback gets an empty string rather than
		// null; unlike SelectDeckTask, a success false reply is passed through unchanged.
		String result = "";

		try {

			result = ServerUtils.makeJsonRequest(url, jsonData,	AppSingleton.getInstance().getHttpContext());

			Log.d(TAG, "SELECT QUESTION RESULT " + result);

		} catch (Exception e) {
			Utils.doLogException(e);
		}
		return result;
	}

	protected void onPostExecute(String result) {
		callback.onSelectQuestion(result);
	}
}
