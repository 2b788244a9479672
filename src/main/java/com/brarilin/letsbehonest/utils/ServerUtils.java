/*
 * Sends JSON to a server over HTTP with Apache HttpClient and turns the server's JSON replies into
 * the app's data objects. The POST helpers share one private builder that adds a JSON content type
 * and a 2000 ms connect timeout. They either return the body text or wrap the body and status code
 * in a Response, and they log failures instead of throwing them. The parsers hold no state: game
 * parsing calls user and round parsing, round parsing calls question parsing, and history item
 * parsing calls user and round-history parsing. Any missing required key throws JSONException to
 * the caller.
 */
package com.brarilin.letsbehonest.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import com.brarilin.letsbehonest.data.DeckUserInfo;
import com.brarilin.letsbehonest.data.Game;
import com.brarilin.letsbehonest.data.Histories;
import com.brarilin.letsbehonest.data.History;
import com.brarilin.letsbehonest.data.Question;
import com.brarilin.letsbehonest.data.Response;
import com.brarilin.letsbehonest.data.Round;
import com.brarilin.letsbehonest.data.RoundHistory;
import com.brarilin.letsbehonest.data.User;
import com.brarilin.letsbehonest.data.Vote;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerUtils {

	/**
	 * Log tag used by the parsers' debug output.
	 */
	public static final String TAG = ServerUtils.class.getSimpleName();
	
	public ServerUtils ()
	{
		
	}
	
	/**
	 * Creates a new DefaultHttpClient on every call, so no connection or cookie state is kept
	 * between requests unless the caller passes a shared HttpContext. The 2000 ms limit covers
	 * only opening the connection, not reading the reply. IOException goes to the public wrappers,
	 * which catch it.
	 */
	private static HttpResponse makeJSONRequestForHTTPResponse (String uri, String json, HttpContext localContext) throws IOException
	{
	    HttpResponse response = null;
	    HttpClient client = new DefaultHttpClient();
	    HttpConnectionParams.setConnectionTimeout(client.getParams(), 2000); //Timeout Limit
	   
	    HttpPost httppost = new HttpPost(uri);
	    StringEntity se = new StringEntity(json);  
         
	    // The Content-Type header tells the server the body is JSON rather than form data.
	    se.setContentType(new BasicHeader("Content-Type", "application/json"));
	    httppost.setEntity(se);
	    // A null context falls back to the single-argument execute, so callers may pass null when
	    // they need no cookies or attributes.
	    if(localContext != null)
	    	response = client.execute(httppost,localContext);
	    else
	    	response = client.execute(httppost);
	    return response;
	}
	
	/**
	 * Returns the reply body as text whatever the HTTP status, so an error page comes back like a
	 * normal reply. Any exception is logged and gives "".
	 */
	public static String makeJsonRequest (String uri, String json, HttpContext localContext)
	{
		String responseText = "";
	    try
	    {
	    	HttpResponse response = makeJSONRequestForHTTPResponse(uri, json, localContext);
	        if(response != null)
	           responseText = EntityUtils.toString(response.getEntity());
	    }catch (Exception e) {
	        Utils.doLogException(e);
	    }
	   return responseText;
	}
	
	/**
	 * Like makeJsonRequest, but it also records the status code. If the request throws before
	 * setBody runs, the caller gets the Response exactly as its constructor left it.
	 */
	public static Response makeJsonRequestWithResponse (String uri, String json, HttpContext localContext)
	{
		Response responseObject = new Response();
		String responseText = "";
	    try
	    {
	    	HttpResponse response = makeJSONRequestForHTTPResponse(uri, json, localContext);
	        if(response != null)
	        	responseText = EntityUtils.toString(response.getEntity());
	        responseObject.setBody(responseText);
	        responseObject.setStatus(response.getStatusLine().getStatusCode());
	        
	    }catch (Exception e) {
	    	Utils.doLogException(e);
	    }
	    return responseObject;
	}
	
	
	/**
	 * The GET version of the same pattern, with the same 2000 ms connect timeout and optional
	 * context. Failures are printed with printStackTrace instead of Utils.doLogException and
	 * return "".
	 */
	public static String makeJsonGETRequest (String uri, HttpContext localContext)
	{
		 String responseText = "";
		try {
			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 2000);
			HttpResponse response;
		    HttpGet httpGet = new HttpGet(uri);
		    if(localContext != null)
		    	response = client.execute(httpGet,localContext);
		    else
		    	response = client.execute(httpGet);
		    if(response != null)
		        responseText = EntityUtils.toString(response.getEntity());
		    return responseText;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	
	/**
	 * Keeps only entries that have "id", "owned_by_current_user" and "free". A missing "name"
	 * becomes null. For example, [{"id":3,"free":true,"owned_by_current_user":false},{"id":4}]
	 * yields one deck with id 3 and a null name, and the second entry is dropped silently.
	 */
	@SuppressLint("NewApi")
	public static ArrayList<DeckUserInfo> parseDecksFromJSONObject(JSONArray jsonDecks) throws JSONException
	{
		ArrayList<DeckUserInfo> decks= new ArrayList<DeckUserInfo>();
		for (int i = 0; i < jsonDecks.length(); i++) {
		
			JSONObject deckJson = jsonDecks.getJSONObject(i);
	        if(deckJson.has("id") && deckJson.has("owned_by_current_user") && deckJson.has("free"))
	        {	
	        	String name = null;
	        	if(deckJson.has("name"))
	        		name = deckJson.getString("name");
	        	DeckUserInfo deck = new DeckUserInfo(deckJson.getInt("id"), deckJson.getBoolean("free"), deckJson.getBoolean("owned_by_current_user"), name);
	        	decks.add(deck);
	        }
		}
		return decks;
	}
	
	
	/**
	 * "id" and "uid" are left unset when absent or null, but "name" and "short_name" are required
	 * and throw if missing. A null image or token becomes "" so later code gets a string.
	 */
	public static User parseUserFromJSONObject (JSONObject jsonUser) throws JSONException
	{
		User user = new User();
		if (!jsonUser.isNull("id")){
			user.setId(jsonUser.getInt("id"));
		}
		if (!jsonUser.isNull("uid")){
			user.setUid(jsonUser.getString("uid"));
		}
		if (!jsonUser.isNull("image")){
			String image = jsonUser.getString("image").replace("\\u0026", "&");
			image = image.replace("http://", "https://");
			user.setImage(image);
		}else{
			user.setImage("");
		}
		user.setName(jsonUser.getString("name"));
		user.setShortName(jsonUser.getString("short_name"));	//Json return short_name
		if (!jsonUser.isNull("token")){
			user.setToken(jsonUser.getString("token"));
		}else{
			user.setToken("");
		}
		return user;
	}

	/**
	 * "id", "round_number", "round_host_user_id", "has_question" and "question_shortlist" are
	 * required. "question_text" and "final_round" are set only when present and not null;
	 * otherwise the Round keeps its defaults.
	 */
	public static Round parseRoundFromJSONObject(JSONObject round) throws JSONException {

		Round r = new Round();

		r.setId(round.getInt("id"));
		r.setRoundNumber(round.getInt("round_number"));
		r.setRoundHostId(round.getInt("round_host_user_id"));
		if (!round.isNull("question_text")) r.setQuestionText(round.getString("question_text"));
		r.setHasQuestions(round.getBoolean("has_question"));

		ArrayList<Question> questionsList = new ArrayList<Question>();
		JSONArray questions = round.getJSONArray("question_shortlist");
		for (int i = 0; i < questions.length(); i++) {

			// parseQuestionFromJSONObject returns null for entries without an id, so those
			// shortlist slots are skipped and the list can be shorter than the JSON array.
			Question question = parseQuestionFromJSONObject(questions.getJSONObject(i));
			if (question != null) {
				questionsList.add(question);
			}
		}
		r.setQuestions(questionsList);
        if (!round.isNull("final_round")) {
            Log.d(TAG, ">> ROUND_FINAL_ROUND: '" + round.getBoolean("final_round") + "'");
            r.setFinalRound(round.getBoolean("final_round"));
        }

		return r;
	}

	/**
	 * Returns null when "id" is absent or null, and the caller relies on that to filter entries.
	 * Once an id exists, "text" is required.
	 */
	public static Question parseQuestionFromJSONObject(JSONObject question) throws JSONException {

		Question q = null;
		if (!question.isNull("id")) {

			q = new Question();
			q.setId(question.getInt("id"));
			q.setText(question.getString("text"));
		}

		return q;
	}
	

	/**
	 * "id" and "host_user_id" are optional. "name", "status", "members",
	 * "allows_custom_questions", "selected_decks" and "available_decks" must be present. Each
	 * member goes through parseUserFromJSONObject, so one member without "name" aborts the whole
	 * game parse.
	 */
	public static Game parseGameFromJSONObject(JSONObject jsonGame) throws JSONException {
		
		Game game = new Game();
		if (!jsonGame.isNull("id")){
			game.setId(jsonGame.getInt("id"));
		}
		if (!jsonGame.isNull("host_user_id")){
			game.setHostId(jsonGame.getInt("host_user_id"));
		}
		game.setName(jsonGame.getString("name"));
		game.setStatus(jsonGame.getString("status"));
		
		ArrayList<User> users = new ArrayList<User>();
		JSONArray jsonUsers = jsonGame.getJSONArray("members");
        for (int i = 0; i < jsonUsers.length(); i++) {
        	
        	User user = parseUserFromJSONObject(jsonUsers.getJSONObject(i));
        	users.add(user);
        }
        game.setUsers(users);
        
        game.setAllowCustomQuestions(jsonGame.getBoolean("allows_custom_questions"));

		// Handle situation that the game's current round isn't received yet.
		if (!jsonGame.isNull("current_round")) {
            Log.d(TAG, "GAME_CURRENT_ROUND: '" + jsonGame.getJSONObject("current_round") + "'");
			game.setCurrentRound(parseRoundFromJSONObject(jsonGame.getJSONObject("current_round")));
		}

        // Deck lists hold plain integer ids; a non-numeric entry throws JSONException.
        ArrayList<Integer> selectedDecks = new ArrayList<Integer>();
        JSONArray selectedDecksArray = jsonGame.getJSONArray("selected_decks");
        for (int i = 0; i < selectedDecksArray.length(); i++) {
            selectedDecks.add(selectedDecksArray.getInt(i));
        }
        game.setSelectedDecks(selectedDecks);

        ArrayList<Integer> availableDecks = new ArrayList<Integer>();
        JSONArray availableDecksArray = jsonGame.getJSONArray("available_decks");
        for (int i = 0; i < availableDecksArray.length(); i++) {
            availableDecks.add(availableDecksArray.getInt(i));
        }
        game.setAvailableDecks(availableDecks);
        return game;
	}

    /**
     * Both "last_ten_games" and "purchased_games" are required, even when empty. Entries in both
     * arrays fill the same four History fields. Users and rounds are not read here;
     * parseHistoryItemFromServer reads them.
     */
    public static Histories parseHistoriesFromServer(JSONObject response) throws JSONException {

        Histories histories = new Histories();

        ArrayList<History> lastHistoriesList = new ArrayList<History>();
        ArrayList<History> purchasedHistoriesList = new ArrayList<History>();

        JSONArray jsonArrayLastHistories = response.getJSONArray("last_ten_games");
        JSONArray jsonArrayPurchasedHistories = response.getJSONArray("purchased_games");

        for (int j = 0; j < jsonArrayLastHistories.length(); j++) {
            History history = new History();
            history.setId(jsonArrayLastHistories.getJSONObject(j).getInt("id"));
            history.setName(jsonArrayLastHistories.getJSONObject(j).getString("name"));
            history.setTimeAgo(jsonArrayLastHistories.getJSONObject(j).getString("time_ago"));
            history.setNumberOfPlayers(jsonArrayLastHistories.getJSONObject(j).getInt("number_of_players"));

            lastHistoriesList.add(history);
        }

        for (int j = 0; j < jsonArrayPurchasedHistories.length(); j++) {
            History history = new History();
            history.setId(jsonArrayPurchasedHistories.getJSONObject(j).getInt("id"));
            history.setName(jsonArrayPurchasedHistories.getJSONObject(j).getString("name"));
            history.setTimeAgo(jsonArrayPurchasedHistories.getJSONObject(j).getString("time_ago"));
            history.setNumberOfPlayers(jsonArrayPurchasedHistories.getJSONObject(j).getInt("number_of_players"));

            purchasedHistoriesList.add(history);
        }

        histories.setLastHistories(lastHistoriesList);
        histories.setPurchasedHistories(purchasedHistoriesList);

        return histories;
    }

    public static RoundHistory parseRoundHistoryFromServer(JSONObject response) throws JSONException {

        RoundHistory roundHistory = new RoundHistory();

        // Keeps the raw round JSON so it can be used again without re-fetching.
        roundHistory.setJsonString(response.toString());
        roundHistory.setRoundNumber(response.getInt("round_number"));
        roundHistory.setQuestionText(response.getString("question_text"));

        ArrayList<Vote> votesList = new ArrayList<Vote>();
        JSONArray jsonArrayVotes = response.getJSONArray("votes");

        // ------------------------------------------------------------
        // 2 scenarios possible: user purchased or not-purchased the info
        // ------------------------------------------------------------
        if (jsonArrayVotes.toString().contains("Unknown")) {
            // In this branch only the number of votes each recipient received is kept. For
            // example, a recipient whose "votes_received" array has 3 entries gets size 3, and the
            // entries themselves are never read.
            for (int j = 0; j < jsonArrayVotes.length(); j++) {
                Vote vote = new Vote();
                vote.setUserId(jsonArrayVotes.getJSONObject(j).getInt("vote_recipient_user_id"));

                JSONArray jsonArrayVotesRecieved = jsonArrayVotes.getJSONObject(j).getJSONArray("votes_received");
                vote.setSize(jsonArrayVotesRecieved.length());

                votesList.add(vote);
            }
            roundHistory.setVotes(votesList);
            roundHistory.setIsPurchased(false);
        }
        else {
            // In this branch each "votes_received" entry must be an integer voter id, and the
            // whole list is stored. A non-integer entry throws JSONException.
            for (int j = 0; j < jsonArrayVotes.length(); j++) {
                Vote vote = new Vote();
                vote.setUserId(jsonArrayVotes.getJSONObject(j).getInt("vote_recipient_user_id"));
                JSONArray jsonArrayVotesRecieved = jsonArrayVotes.getJSONObject(j).getJSONArray("votes_received");
                ArrayList<Integer> votesRecievedList = new ArrayList<Integer>();
                for (int k = 0; k < jsonArrayVotesRecieved.length(); k++) {
                    votesRecievedList.add(jsonArrayVotesRecieved.getInt(k));
                }
                vote.setVotesRecieved(votesRecievedList);
                votesList.add(vote);
            }
            roundHistory.setVotes(votesList);
            roundHistory.setIsPurchased(true);
        }
        return roundHistory;
    }


    /**
     * Parses a full game history: the raw JSON, the summary fields, every user through
     * parseUserFromJSONObject and every round through parseRoundHistoryFromServer. A failure in
     * any nested item aborts the whole item.
     */
    public static History parseHistoryItemFromServer(JSONObject response) throws JSONException {

        History history = new History();
        history.setHistoryJson(response.toString());
        history.setId(response.getInt("id"));
        history.setName(response.getString("name"));
        history.setTimeAgo(response.getString("time_ago"));
        history.setNumberOfPlayers(response.getInt("number_of_players"));

        ArrayList<User> usersList = new ArrayList<User>();
        JSONArray jsonArrayUsers = response.getJSONArray("users");
        for (int j = 0; j < jsonArrayUsers.length(); j++) {
            User user = parseUserFromJSONObject(jsonArrayUsers.getJSONObject(j));
            usersList.add(user);
        }
        history.setUsers(usersList);

        ArrayList<RoundHistory> roundsList = new ArrayList<RoundHistory>();
        JSONArray jsonArrayRounds = response.getJSONArray("rounds");
        for (int j = 0; j < jsonArrayRounds.length(); j++) {
            RoundHistory round = parseRoundHistoryFromServer(jsonArrayRounds.getJSONObject(j));
            roundsList.add(round);
        }
        history.setRounds(roundsList);
        return history;
    }
}
