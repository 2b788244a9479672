/*
 * Describes the request that selects a question for a game's current round, for LBHServerTask to
 * send. asRequest puts the base class's access-token fields, the round id and the question id into
 * one JSON object and posts it to the select_question URL from getURL. A JSON error gives null
 * instead of a Request.
 */
package com.brarilin.letsbehonest.asynctask;

import android.util.Log;

import com.brarilin.letsbehonest.data.Game;
import com.brarilin.letsbehonest.data.Question;
import com.brarilin.letsbehonest.data.User;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseQuestionRequest extends LBHRequest {

    private static final String TAG = ChooseQuestionRequest.class.getSimpleName();

    private final Game game;
    private final Question question;

    public ChooseQuestionRequest(User user, Game game, Question question){
        super(user);
        this.game = game;
        this.question = question;
    }

    @Override
    protected String getURL(){
        return "https://game-server.example/api/v1/games/" + String.valueOf(game.getId()) + "/select_question";
    }

    @Override
    public Request asRequest() {

        // Create the JSON body
        JSONObject jsonObject = new JSONObject();

        // addToRequestBody writes into the same object first, so the token sits beside the round
        // and question ids in a single body.
        try {

            // Add details to the request body
            super.addToRequestBody(jsonObject);
            jsonObject.put("game_round_id", game.getCurrentRound().getId());
            jsonObject.put("question_id", question.getId());
        }
        catch (JSONException e) {
            Log.e(TAG, "JSON Exception");
            e.printStackTrace();
            // A null return means no Request was built at all, so a partly filled body is never
            // sent.
            return null;
        }


        String jsonContent = jsonObject.toString();
        RequestBody body = RequestBody.create(JSON, jsonContent);
        return new Request.Builder().url(getURL()).post(body).build();
    }

}
