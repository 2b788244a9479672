/*
 * Builds the JSON request bodies for creating a game, finalizing and selecting a deck. Each
 * builder first adds one credential field. When PrefsManager holds a non-empty Facebook access
 * token, that token goes under "facebook_token". Otherwise the stored user token goes under
 * "token". The builders then add their own fields. Any JSONException is caught inside the method,
 * so none reaches the caller.
 */
package com.brarilin.letsbehonest.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.brarilin.letsbehonest.prefs.PrefsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
    /**
     * Produces {"facebook_token" or "token": ..., "game": {"name": gameName}}. If a put throws,
     * the method returns null, because result is only assigned after every put has succeeded.
     */
    public static final String buildGameJSONString(Activity context, String gameName){
        JSONObject json = new JSONObject();

        String result = null;

        try {
            if (!TextUtils.isEmpty(PrefsManager.getFacebookAccessToken(context))) {
                json.put("facebook_token", PrefsManager.getFacebookAccessToken(context));
            }
            else {
                json.put("token", PrefsManager.getUserToken(context));
            }

            JSONObject gameJSON = new JSONObject();
            // Putting a null name removes the key, so "game" then becomes an empty object.
            gameJSON.put("name", gameName);
            json.put("game", gameJSON);

            result=json.toString();
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Builds the same body as buildGameJSONString but accepts any Context. It returns the text of
     * whatever was built so far, never null, even if a put throws.
     */
    public static String getCreateGameJSON(Context context, String gameName){
        JSONObject json = new JSONObject();

        try {

            if (!TextUtils.isEmpty(PrefsManager.getFacebookAccessToken(context))) {
                json.put("facebook_token", PrefsManager.getFacebookAccessToken(context));
            }
            else {
                json.put("token", PrefsManager.getUserToken(context));
            }

            JSONObject game = new JSONObject();
            game.put("name", gameName);

            json.put("game", game);

        } catch (JSONException e) {
        }

        return json.toString();
    }


    /**
     * The body holds only the credential field, for example {"token":"abc"} when no Facebook token
     * is stored.
     */
    public static String getJSONForFinalization(Context context) {
        JSONObject json = new JSONObject();

        try {

            if (!TextUtils.isEmpty(PrefsManager.getFacebookAccessToken(context))) {
                json.put("facebook_token", PrefsManager.getFacebookAccessToken(context));
            }
            else {
                json.put("token", PrefsManager.getUserToken(context));
            }

        } catch (JSONException e) {
        }
        return json.toString();
    }

    /**
     * Adds deck_id and selected after the credential. For example, deckId 4 and state true give
     * {"token":"abc","deck_id":4,"selected":true}.
     */
    public static String getJSONForDeckSelection(Context context, int deckId, boolean state) {
        JSONObject json = new JSONObject();

        try {

            if (!TextUtils.isEmpty(PrefsManager.getFacebookAccessToken(context))) {
                json.put("facebook_token", PrefsManager.getFacebookAccessToken(context));
            }
            else {
                // getUserToken returns "" when nothing is stored, so the field is then sent as an
                // empty string rather than left out.
                json.put("token", PrefsManager.getUserToken(context));
            }

            json.put("deck_id", deckId);
            json.put("selected", state);
        } catch (JSONException e) {

        }

        return json.toString();
    }
}
