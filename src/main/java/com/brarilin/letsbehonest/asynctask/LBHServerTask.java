/*
 * Sends one LBHRequest with a new OkHttpClient in the background and reports the outcome to
 * LBHServerTaskListener. doInBackground increments the request's attempt count, executes the
 * Request from asRequest synchronously, and parses the body as JSON only on HTTP 200.
 * onPostExecute calls finishedTask with that object. It calls unableToCompleteTask whenever the
 * object is null: a non-200 status, a body that is not a JSON object, or an IOException.
 */
package com.brarilin.letsbehonest.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class LBHServerTask extends AsyncTask<Void, Void, JSONObject> {

    public static final String TAG = LBHServerTask.class.getSimpleName();

    private final LBHRequest request;
    private final LBHServerTaskListener listener;

    public interface LBHServerTaskListener {
        void finishedTask(JSONObject response);

        void unableToCompleteTask();
    }

    public LBHServerTask(LBHRequest request, LBHServerTaskListener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject jsonObject = null;
        final OkHttpClient client = new OkHttpClient();

        try {

            // Counted before the call, so a send that throws still counts as an attempt.
            request.incrementAttempts();
            Response response = client.newCall(request.asRequest()).execute();

            // The body is read before the status is checked, so error replies are logged as well.
            String result = response.body().string();

            Log.d(TAG, "Server Task result:" + result);

            // Only 200 counts as success; another 2xx code such as 201 goes to default and ends in
            // unableToCompleteTask.
            switch (response.code()) {

                case HttpURLConnection.HTTP_OK:

                    try {
                        jsonObject = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                default:

                    Log.d("Server Task", "Error starting game:" + String.valueOf(response.code()));

                    break;

            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // With no listener the result is dropped.
        if (listener != null) {
            if (result != null) {
                listener.finishedTask(result);
            } else {
                listener.unableToCompleteTask();
            }
        }
    }

}
