/*
 * Wraps one private SharedPreferences file with typed get and set helpers. On top of them it keeps
 * the app's stored session: a logged-in flag, a Facebook access token and its expiry, the user's
 * profile and token, the current game id and the game history. Every write uses commit, so the
 * value is on disk when the call returns. Readers fall back to defaults: "" for strings, -1 for
 * ids and false for flags. Several getters also return these defaults when the Context is null.
 * getUser rebuilds a User from these keys, and clearPreferences wipes the whole file.
 */
package com.brarilin.letsbehonest.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.brarilin.letsbehonest.data.User;
import com.brarilin.letsbehonest.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class PrefsManager {

    /**
     * Log tag used by getUser's debug messages.
     */
    public static final String TAG = PrefsManager.class.getSimpleName();

    // defined variables for storage
    private static final String PREFS_NAME = "alerts_prefs";
    /**
     * Key of the boolean flag behind isLoggedIn and setIsLoggedIn.
     */
    private static final String IS_LOGGED_IN = "has_credentials";
    /**
     * Password characters turned into the PBE key by both encrypt and decrypt. Both methods must
     * use the same characters, or decryption fails.
     */
    private static final char[] SEKRIT = "SECRET_PLACEHOLDER".toCharArray();

    /**
     * set a string value for an instance preference key.  This method will
     * set a value within the 'alerts' preference file.
     *
     * @param context
     * @param key
     * @param value
     */
    public static void setStringValue(Context context, String key,
                                      String value) {

        // only the key is logged, values may hold tokens or passwords
        Utils.doLog(key);
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEditor = settings.edit();

        prefEditor.putString(key, value);

        // commit writes synchronously on the calling thread, so later reads see the new value at
        // once.
        prefEditor.commit();
    }

    /**
     * get a string value for an instance preference key.  This method will
     * get a value from the 'alerts' preference file.
     *
     * @param context
     * @param key
     * @param defValue
     * @return
     */
    public static String getStringValue(Context context, String key,
                                        String defValue) {

        // With a null context the method returns "" rather than defValue. With a context, a
        // missing key yields defValue.
        String result = "";

        if (null != context) {

            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
            // getString throws ClassCastException if the key holds a non-string value, such as the
            // int stored under the user-id key.
            result = settings.getString(key, defValue);

        }

        return result;
    }

    /**
     * set an int value for an instance preference key.  This method will
     * set a value within the 'alerts' preference file.
     *
     * @param context
     * @param key
     * @param value
     */
    public static void setIntegerValue(Context context, String key,
                                       int value) {

        // Unlike setStringValue, this logs the value as well as the key.
        Utils.doLog(key + ": " + String.valueOf(value));
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEditor = settings.edit();

        prefEditor.putInt(key, value);

        prefEditor.commit();
    }

    /**
     * get an int value for an instance preference key.  This method will
     * get a value from the 'alerts' preference file.
     *
     * @param context
     * @param key
     * @param defValue
     * @return
     */
    public static int getIntegerValue(Context context, String key,
                                      int defValue) {

        // There is no null-context check here, unlike getStringValue, so a null context throws
        // NullPointerException.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return settings.getInt(key, defValue);
    }

    /**
     * set a boolean value for an instance preference key.  This method will
     * set a value within the 'alerts' preference file.
     *
     * @param context
     * @param key
     * @param value
     */
    protected static void setBooleanValue(Context context, String key,
                                          boolean value) {

        // Logs the key and its value, as setIntegerValue does.
        Utils.doLog(key + ": " + String.valueOf(value));
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEditor = settings.edit();

        prefEditor.putBoolean(key, value);

        prefEditor.commit();
    }


    /**
     * get a boolean value for an instance preference key.  This method will
     * get a value from the 'alerts' preference file.
     *
     * @param context
     * @param key
     * @param defValue
     * @return
     */
    protected static boolean getBooleanValue(Context context, String key,
                                             boolean defValue) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return settings.getBoolean(key, defValue);
    }

    /**
     * set flag indicating whether user is logged in or not
     *
     * @param isLoggedIn
     */
    public static void setIsLoggedIn(Context context, boolean isLoggedIn) {

        setBooleanValue(context, IS_LOGGED_IN, isLoggedIn);
    }

    public static boolean isLoggedIn(Context context) {

        // Returns false when the flag was never set, and also after clearPreferences.
        return getBooleanValue(context, IS_LOGGED_IN, false);
    }


    /**
     * clear any stored preference given the key supplied
     *
     * @param context
     * @param key
     */
    public static void removeKey(Context context, String key) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefEditor = settings.edit();

        // Removing a key that does not exist changes nothing, but the commit still runs.
        prefEditor.remove(key);

        prefEditor.commit();

    }

    /**
     * Charset used to turn both the plaintext and the salt text into bytes.
     */
    protected static final String UTF8 = "utf-8";

    /**
     * Encrypts property with PBEWithMD5AndDES, using a key derived from SEKRIT, the device's
     * ANDROID_ID bytes as salt and 20 iterations, then returns the ciphertext as Base64. Because
     * the salt comes from the device, text encrypted on one device does not decrypt on another. A
     * null property is encrypted as empty text.
     */
    public static String encrypt(Context context, String property) throws GeneralSecurityException, UnsupportedEncodingException {
        byte[] bytes = property != null ? property.getBytes(UTF8) : new byte[0];
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
        SecretKey key = keyFactory.generateSecret(new PBEKeySpec(SEKRIT));
        Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
        // the device's android id serves as salt
        pbeCipher.init(Cipher.ENCRYPT_MODE, key, new PBEParameterSpec(Settings.Secure
                .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes(
                        UTF8), 20));

        // NO_WRAP keeps the Base64 on a single line, so it fits in one preference string.
        // decrypt's DEFAULT flag reads it back.
        String encrypted = new String(Base64.encode(pbeCipher.doFinal(bytes), Base64.NO_WRAP), "utf-8");
        return encrypted;
    }

    /**
     * Reverses encrypt: it Base64-decodes the text, then decrypts it with the same key, salt and
     * iteration count. A key or salt that does not match usually surfaces as a
     * GeneralSecurityException rather than as wrong text.
     */
    public static String decrypt(Context context, String property)
            throws GeneralSecurityException, UnsupportedEncodingException {
        final byte[] bytes = property != null ? Base64.decode(property, Base64.DEFAULT) : new byte[0];

        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
        SecretKey key = keyFactory.generateSecret(new PBEKeySpec(SEKRIT));
        Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
        pbeCipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(Settings.Secure
                .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes(
                        UTF8), 20));

        // Decodes the bytes as UTF-8, the same charset encrypt used.
        return new String(pbeCipher.doFinal(bytes), "utf-8");
    }


    /**
     * clear out all preferences in the 'alerts' prefs
     * generally for logout
     *
     * @param mContext
     */
    public static void clearPreferences(Context mContext) {

        // clear removes every key in this file, including the user, Facebook and game entries. It
        // leaves "lbh_prefs", the file SharedPreferencesHelper uses, untouched.
        mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .clear().commit();

    }

    private static final String KEY_FACEBOOK_ACCESS_TOKEN = "preferences_facebook_key_access_token";
    /**
     * The expiry is stored as the caller's string and is never parsed here.
     */
    private static final String KEY_FACEBOOK_ACCES_TOKEN_EXPIRE_DATE = "preferences_facebook_key_access_token_expire_date";


    public static void setFacebookAccessToken(Context context, String accessToken) {
        setStringValue(context, KEY_FACEBOOK_ACCESS_TOKEN, accessToken);
    }

    public static String getFacebookAccessToken(Context context) {
        // Returns "" when unset. JsonHelper tests this value to choose between the Facebook token
        // and the user token.
        return getStringValue(context, KEY_FACEBOOK_ACCESS_TOKEN, "");
    }

    public static void setFacebookAccessTokenExpireDate(Activity context, String expireDateAsString) {
        setStringValue(context, KEY_FACEBOOK_ACCES_TOKEN_EXPIRE_DATE, expireDateAsString);
    }

    public static String getFacebookAccessTokenExpireDate(Activity context) {
        return getStringValue(context, KEY_FACEBOOK_ACCES_TOKEN_EXPIRE_DATE, "");
    }

    /**
     * True only when both the token and the expiry are non-empty. The expiry is not compared with
     * the current time.
     */
    public static boolean hasFacebookCredentials(Activity context) {
        return !TextUtils.isEmpty(getFacebookAccessToken(context)) &&
               !TextUtils.isEmpty(getFacebookAccessTokenExpireDate(context));
    }

    private final static String KEY_USER_NAME = "preferances_user_name";
    private final static String KEY_USER_IMG = "preferance_user_image";
    private final static String KEY_USER_PASSWORD = "preference_user_password";
    private final static String KEY_USER_EMAIL = "preference_user_email";
    private final static String KEY_USER_ID = "preference_user_id";
    private final static String KEY_USER_TOKEN = "preference_user_token";

    /**
     * A null field leaves the previously stored value in place, so older values survive partial
     * updates. The id is always written. The token is written only when it is non-empty. The email
     * is written only alongside a non-null password. For example, a user with name "Ann", id 7, a
     * token, a null password and a non-null email updates the name, id and token but leaves the
     * stored email as it was.
     */
    public static void saveUserCredentials(User user, Activity context) {

        if (user.getName() != null) {
            setStringValue(context, KEY_USER_NAME, user.getName());
        }
        if (user.getImage() != null) {
            setStringValue(context, KEY_USER_IMG, user.getImage());
        }
        setIntegerValue(context, KEY_USER_ID, user.getId());
        if (user.getToken() != null && !user.getToken().isEmpty()) {
            setStringValue(context, KEY_USER_TOKEN, user.getToken());
        }
        if (user.getPassword() != null) {
            setStringValue(context, KEY_USER_PASSWORD, user.getPassword());

            if (user.getEmail() != null) {
                setStringValue(context, KEY_USER_EMAIL, user.getEmail());
            }
        }
    }

    /**
     * Returns null unless an id and a name are stored and some token can be found. When no user
     * token is stored, a non-empty Facebook access token is used in its place and the type becomes
     * FACEBOOK_SIGNUP. Otherwise the type stays EMAIL_SIGNUP. Image, email and password default to
     * "".
     */
    public static User getUser(Context context) {
        User user = null;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // -1 marks an id that was never saved, the same default getUserId uses.
        int id = preferences.getInt(KEY_USER_ID, -1);
        String name = preferences.getString(KEY_USER_NAME, null);
        String userToken = preferences.getString(KEY_USER_TOKEN, null);

        User.Type userType = User.Type.EMAIL_SIGNUP;

        if (id == -1) {
            Log.d(TAG, "unable to getUser - id[" + id + "]");
        } else if (name == null) {
            Log.d(TAG, "unable to getUser - name[" + name + "]");
        } else {
            if (userToken == null) {
                if (!TextUtils.isEmpty(getFacebookAccessToken(context))) {
                    Log.d(TAG, "User is a facebook user");
                    userType = User.Type.FACEBOOK_SIGNUP;
                    userToken = getFacebookAccessToken(context);
                } else {
                    Log.d(TAG, "unable to getUser - no token information");
                    // user is still null at this point, so the caller receives null.
                    return user;
                }
            }

            user = new User();
            user.setId(id);
            user.setName(name);
            user.setType(userType);
            user.setToken(userToken);
            user.setImage(preferences.getString(KEY_USER_IMG, ""));
            user.setEmail(preferences.getString(KEY_USER_EMAIL, ""));
            user.setPassword(preferences.getString(KEY_USER_PASSWORD, ""));

            // The short name copies the full name and the uid is left blank, because neither is
            // stored in these preferences.
            user.setShortName(name);
            user.setUid("");

            Log.d(TAG, "Returning:" + user);
        }
        return user;
    }

    /**
     * This getter and the ones after it check for a null context and then return their default
     * without touching preferences.
     */
    public static String getUserPassword(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            return preferences.getString(KEY_USER_PASSWORD, "");
        }
        return "";
    }

    public static String getUserEmail(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            return preferences.getString(KEY_USER_EMAIL, "");
        }
        return "";
    }

    public static String getUserName(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            return preferences.getString(KEY_USER_NAME, "");
        }
        return "";
    }

    public static String getUserImage(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            return preferences.getString(KEY_USER_IMG, "");
        }
        return "";
    }

    public static int getUserId(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // -1 means no user id is stored.
            return preferences.getInt(KEY_USER_ID, -1);
        }
        return -1;
    }

    public static String getUserToken(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // Returns "" when unset, and JsonHelper then sends that as the token.
            return preferences.getString(KEY_USER_TOKEN, "");
        }
        return "";
    }

    /**
     * Writes directly rather than through setStringValue, so nothing is logged. A null context
     * does nothing. A null token removes the key, after which getUser falls back to the Facebook
     * token.
     */
    public static void setUserToken(Context context, String token){
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            preferences.edit().putString(KEY_USER_TOKEN, token).commit();
        }
    }

    private static final String KEY_GAME_ID = "preferences_game_id";

    public static void saveGameId(Context context, int gameId) {
        // Goes through setIntegerValue, so the game id is logged with its key.
        setIntegerValue(context, KEY_GAME_ID, gameId);
    }

    public static int getGameId(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // -1 means no game id has been saved, or the preferences were cleared.
            return preferences.getInt(KEY_GAME_ID, -1);
        }
        return -1;
    }

    private static final String KEY_GAME_HISTORY = "preferences_game_history";

    public static void saveGameHistory(Context context, String gameHistory) {
        // The history is stored as an opaque string, with no checks on its format.
        setStringValue(context, KEY_GAME_HISTORY, gameHistory);
    }

    public static String getGameHistory(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // Returns "" when no history has been saved.
            return preferences.getString(KEY_GAME_HISTORY, "");
        }
        return "";
    }
}
