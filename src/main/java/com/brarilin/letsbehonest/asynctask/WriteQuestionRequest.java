/*
 * Builds an OkHttp POST that submits a custom question for a game's current round. asRequest adds
 * the base fields from LBHRequest, then the round id and question text, and targets the URL from
 * getURL.
 */
package com.brarilin.letsbehonest.asynctask;

import android.util.Log;

import com.brarilin.letsbehonest.data.Game;
import com.brarilin.letsbehonest.data.User;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteQuestionRequest extends LBHRequest {

	private static final String TAG = WriteQuestionRequest.class
			.getSimpleName();
	private final Game game;
	private final String questionText;

	public WriteQuestionRequest(User me, Game game, String questionText) {
		super(me);
		this.game = game;
		this.questionText = questionText;
	}

	@Override
	protected String getURL() {
		return "https://api.server.example/api/v1/games/" + String.valueOf(game.getId())
				+ "/select_question";
	}

	@Override
	public Request asRequest() {
				
		JSONObject jsonObject = new JSONObject();
		
		try {
			super.addToRequestBody(jsonObject);
			jsonObject.put("game_round_id", game.getCurrentRound().getId());
			jsonObject.put("custom_question_text", questionText);
		} catch (JSONException e) {
			Log.e(TAG, "JSON Exception");
			e.printStackTrace();
			// On a JSON failure no request is built at all, and the null return is the only signal
			// of it.
			return null;
		}
		
		String jsonContent = jsonObject.toString();
		
		RequestBody requestBody = RequestBody.create(JSON, jsonContent);
		return new Request.Builder().url(getURL()).post(requestBody).build();
	}
	
	
}
