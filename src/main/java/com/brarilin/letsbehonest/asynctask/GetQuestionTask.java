/*
 * Loads the question for one game round and hands its status and text to GetQuestionCallback. The
 * URL carries the game id, the caller's token query string and the round id. doInBackground only
 * fetches the raw text; parsing happens in onPostExecute on the UI thread, reading the response,
 * question_text and start_time fields in that order.
 */
package com.brarilin.letsbehonest.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.brarilin.letsbehonest.data.Question;
import com.brarilin.letsbehonest.singleton.AppSingleton;
import com.brarilin.letsbehonest.utils.ServerUtils;
import com.brarilin.letsbehonest.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetQuestionTask extends AsyncTask<String, Object, String> {

    Context context;
    String url;

    GetQuestionCallback callback;

    public GetQuestionTask(Context context, int gameId, int roundId, String userToken, GetQuestionCallback callback) {
        this.context = context;
        this.callback = callback;
        this.url = "https://game-server.example/api/v1/games/" + gameId + "/question?" + userToken + "&game_round_id=" + roundId;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "";

        try {
            result = ServerUtils.makeJsonGETRequest(url, AppSingleton.getInstance().getHttpContext());
            Utils.doLog("GET QUESTION RESULT " + result);
        } catch (Exception exception) {
            Utils.doLogException(exception);
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Fields read before a parse error are kept. For example, a reply with "response" but no
        // "question_text" gives a non-null status and a Question with no text set. An empty or
        // non-JSON result gives a null status.
        String status = null;
        Question question = new Question();
        try {
            JSONObject json = new JSONObject(result);
            status = json.getString("response");
            question.setText(json.getString("question_text"));
            question.setStartTime(json.getInt("start_time"));
        } catch (JSONException e) {}

        callback.onGetQuestion(status, question);

    }

    public interface GetQuestionCallback {
        void onGetQuestion(String status, Question question);
    }

}
