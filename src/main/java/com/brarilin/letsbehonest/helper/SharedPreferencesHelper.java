/*
 * Stores the last game as one Gson-serialized JSON string under "last_game" in the private
 * "lbh_prefs" file. That file is separate from the one PrefsManager uses. The Gson instance comes
 * from AppSingleton, so saving and loading use the same configuration.
 */
package com.brarilin.letsbehonest.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarilin.letsbehonest.data.Game;
import com.brarilin.letsbehonest.singleton.AppSingleton;

public class SharedPreferencesHelper {

    private static final String KEY_GAME = "last_game";

    private static final String PREFS_LBH = "lbh_prefs";

    Context context;
    SharedPreferences preferences;

    public SharedPreferencesHelper(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFS_LBH, Context.MODE_PRIVATE);
    }

    public Game getGame() {
        // With nothing stored the string is null, and Gson returns null for null input, so call
        // hasGame first.
        String gameSerialized = preferences.getString(KEY_GAME, null);
        return AppSingleton.getInstance().getGson().fromJson(gameSerialized, Game.class);
    }

    public void saveGame(Game game) {
        String gameSerialized = AppSingleton.getInstance().getGson().toJson(game);
        // commit writes synchronously on the calling thread. Saving a null game stores the text
        // "null", which hasGame still counts as a game.
        preferences.edit().putString(KEY_GAME, gameSerialized).commit();
    }

    public boolean hasGame() {
        String gameSerialized = preferences.getString(KEY_GAME, null);
        return gameSerialized != null;
    }
}
