/*
 * Gathers the app's shared constants in one place: server endpoint addresses and path segments,
 * JSON field names, keys for screen arguments and stored preferences, numeric screen identifiers,
 * and a few fixed values such as the player limit and status strings. Nothing here computes
 * anything; what matters is that each string matches exactly what the other side expects, whether
 * that is the server's JSON or a key written earlier to storage.
 */
package com.brarilin.letsbehonest.utils;

public class C {
    // API connections
    public static final String SERVER_LOGIN = "https://gameserver.example/api/v1/sessions";
    public static final String SERVER_REGISTER_USER = "https://gameserver.example/api/v1/users";
    public static final String SERVER_CREATE_GAME = "https://gameserver.example/api/v1/games";
    public static final String SERVER_JOIN_GAME = "https://gameserver.example/api/v1/games/join";
    /**
     * SERVER_GAME_GET ends in a slash so a game id can be appended directly; the slash-prefixed
     * segments that follow hold no host, so they form a full address only when joined after such a
     * base, for example the games base plus 7 plus SERVER_GAME_START reads games/7/start.
     */
    public static final String SERVER_GAME_GET = "https://gameserver.example/api/v1/games/";
    public static final String SERVER_GAME_START = "/start";
    public static final String SERVER_SELECT_QUESTION = "/select_question";
    public static final String SERVER_SUBMIT_VOTE = "/submit_vote";
    public static final String SERVER_GET_VOTE = "/results";
    public static final String SERVER_GET_HISTORY = "/user_history";
    /**
     * This and SERVER_MIN_VERSION_GET are complete addresses again, not segments.
     */
    public static final String SERVER_POST_ANDROID_PAYMENT = "https://gameserver.example/api/v1/android_payment";
    public static final String SERVER_GET_HISTORY_ITEM = "/history";
    public static final String SERVER_MIN_VERSION_GET = "https://gameserver.example/api/v1/version/android";
    public static final String SERVER_UPLOAD_PHOTO = "/upload_image";
    public static final String SERVER_GET_USERS_DECKS = "/decks";
    public static final String SERVER_SELECT_DECK = "/select_deck";
    /**
     * The path is spelled finalise, and the string must match the server's route exactly, whatever
     * the constant is called.
     */
    public static final String SERVER_FINALIZE_DECKS = "/finalise_decks";
    public static final String SERVER_QUESTION = "/question";
    public static final String SERVER_GAME_LEAVE = "/leave";

    // API parameters
    public static final String QUESTION_ID_PARAM = "question_id";

    // Bundle arguments
    public static final String BUNDLE_GAME_ID = "bundle_game_id";
    /**
     * Keys for arguments handed between screens; each argument must be written and read with the
     * same constant, and a new key must not reuse any of these strings, or two arguments would
     * overwrite each other.
     */
    public static final String BUNDLE_HOST_ID = "bundle_host_id";
    public static final String BUNDLE_GAME_NAME = "bundle_game_name";
    public static final String BUNDLE_HISTORY_JSON = "bundle_history_json";
    public static final String BUNDLE_USER_ID = "bundle_user_id";
    public static final String BUNDLE_WHOLE_HISTORY_JSON = "bundle_whole_history_json";
    public static final String BUNDLE_AVAILABLE_DECKS = "bundle_available_decks";
    public static final String BUNDLE_ROUND_NUMBER = "bundle_round_number";

    /**
     * Keys for stored game state; a stored value is found by the string, so changing a string
     * leaves data saved earlier behind under the old key.
     */
    public static final String PREFERENCES_GAME_HISTORY = "preferences_game_history";
    public static final String PREFERENCES_GAME_ID = "preferences_game_id";

    public static final String ERROR_GAME_NOT_FOUND = "ERROR_GAME_NOT_FOUND";
    public static final String ERROR_GAME_NOT_UNIQUE = "ERROR_GAME_NOT_UNIQUE";

    public static final String JSON_BODY_CONTENT_TYPE = "application/json; ";
    // Cache
    public static final String PREFERENCE_USER_ID = "preference_user_id";
    public static final String PREFERENCE_USER_TOKEN = "preference_user_token";
    /**
     * Several of these key strings are spelled preferance or preferances, unlike their constant
     * names; the string is what identifies the stored value, so those spellings must stay as they
     * are or values saved earlier would no longer be found.
     */
    public static final String PREFERENCE_USER_NAME = "preferances_user_name";
    public static final String PREFERENCE_USER_SHORT_NAME = "preference_user_short_name";
    public static final String PREFERENCE_USER_IMAGE = "preferance_user_image";
    public static final String PREFERENCE_USER_UID = "preferance_user_uid";
    public static final String PREFERENCE_USER_EMAIL = "preference_user_email";
    public static final String PREFERENCE_USER_PASSWORD = "preference_user_password";

    /**
     * Keys used with a social login: its intent result, its access token and that token's expiry
     * time.
     */
    public static final String PREFERENCE_FACEBOOK_INTENT_RESULT_NAME = "preference_facebook_intent_result_name";
    public static final String FACEBOOK_TOKEN = "facebook_token";
    public static final String PREFERENCE_FACEBOOK_KEY_ACCESS_TOKEN = "preferences_facebook_key_access_token";
    public static final String PREFERENCE_FACEBOOK_KEY_ACCESS_TOKEN_EXPIRE_DATE = "preferences_facebook_key_access_token_expire_date";

    // Fragments redirections
    public static final int FRAGMENT_CAMERA = 1;
    /**
     * Screen identifiers run from 1 to 14 without gaps or repeats, so each value picks exactly one
     * screen; a new screen should take 15, as reusing a number would make two screens
     * indistinguishable.
     */
    public static final int FRAGMENT_CHOOSEDECKS = 2;
    public static final int FRAGMENT_CREATEACCOUNT = 3;
    public static final int FRAGMENT_CREATEGAME = 4;
    public static final int FRAGMENT_EMAILLOGIN = 5;
    public static final int FRAGMENT_GAME = 6;
    public static final int FRAGMENT_JOINGAME = 7;
    public static final int FRAGMENT_LOBBY = 8;
    public static final int FRAGMENT_LOGIN = 9;
    public static final int FRAGMENT_NEWGAME = 10;
    public static final int FRAGMENT_YOURDECKS = 11;
    public static final int FRAGMENT_GAME_HISTORY = 12;
    public static final int FRAGMENT_GAME_HISTORY_ITEM = 13;
    public static final int FRAGMENT_GAME_HISTORY_ITEM_DETAILS = 14;

    // GSON types
    public static final String GAME = "game";
    public static final String RESPONSE = "response";
    public static final String USER = "user";
    public static final String RESULTS = "results";


    public static final String OK = "Ok";

    /**
     * Many constants here share the value id or name, such as USER_ID, GAME_ID, ROUND_ID and
     * HISTORY_ID; they name the same JSON key inside different objects, so equal values do not
     * make them interchangeable when reading a particular object.
     */
    public static final String USER_NAME = "name";
    public static final String USER_FIRST_NAME = "first_name";
    public static final String USER_LAST_NAME = "last_name";
    public static final String USER_ID = "id";
    public static final String USER_UID = "uid";
    public static final String USER_EMAIL = "email";
    public static final String USER_PASSWORD = "password";
    public static final String USER_TOKEN = "token";
    public static final String USER_IMAGE = "image";
    public static final String USER_AVATAR = "avatar_image_data";
    public static final String USER_SHORT_NAME = "short_name";



    public static final String GAME_NAME = "name";
    public static final String GAME_ID = "id";
    public static final String GAME_HOST_ID = "host_user_id";
    public static final String GAME_POINTS = "points";
    public static final String GAME_USERS = "members";
    public static final String GAME_CURRENT_ROUND = "current_round";
    public static final String GAME_ROUND_ID = "game_round_id";
    /**
     * GAME_STATUS names the field, while GAME_STATUS_ACTIVE, GAME_STATUS_LOBBY and
     * GAME_STATUS_CHOOSING_DECKS are values that field can hold, not keys.
     */
    public static final String GAME_STATUS = "status";
    public static final String GAME_AVAILABLE_DECKS = "available_decks";
    public static final String GAME_STATUS_ACTIVE = "active";
    public static final String GAME_QUESTION_TEXT = "question_text";
    public static final String GAME_QUESTION_START_TIME = "start_time";
    public static final String GAME_REMAINING_USERS_TO_VOTE_IDS = "current_round_votes_remaining_user_ids";
    public static final String GAME_STATUS_LOBBY = "lobby";
    public static final String GAME_ALLOW_CUSTOM_QUESTIONS = "allows_custom_questions";
    public static final String GAME_STATUS_CHOOSING_DECKS = "choosing_decks";
    public static final String GAME_SELECTED_DECKS = "selected_decks";

    public static final String ROUND_NUMBER = "round_number";
    public static final String ROUND_QUESTION_TEXT = "question_text";
    public static final String ROUND_QUESTION_SHORTLIST = "question_shortlist";
    public static final String ROUND_HAS_QUESTION = "has_question";
    public static final String ROUND_FINAL_ROUND = "final_round";
    public static final String ROUND_ID = "id";
    public static final String ROUND_HOST_ID = "round_host_user_id";
    /**
     * The only numeric value in this group, a limit of 12 players, sits among string keys.
     */
    public static final int MAXIMUM_NUMBER_OF_PLAYERS = 12;
    /**
     * Capitalised Waiting, unlike the lower-case status values elsewhere, so it must be compared
     * exactly as written.
     */
    public static final String QUESTION_STATUS_WAITING = "Waiting";
    public static final String QUESTION_CUSTOM_TEXT = "custom_question_text";

    public static final String NAME = "name";
    public static final String ID = "id";
    public static final String QUESTION_ID = "id";
    public static final String QUESTION_TEXT = "text";

    public static final String END_TIME = "end_time";
    public static final String WINNER_STATUS = "winner";
    public static final String VOTING_STATUS_FINISHED = "finished";
    public static final String VOTING_STATUS_NOT_FINISHED = "not_yet_finished";
    public static final String HISTORIES_PURCHASED_GAMES = "purchased_games";
    public static final String HISTORIES_LAST_GAMES = "last_ten_games";
    public static final String HISTORY_ID = "id";
    public static final String HISTORY_NAME = "name";
    public static final String HISTORY_TIME_AGO = "time_ago";
    public static final String HISTORY_NUMBER_OF_PLAYERS = "number_of_players";

    public static final String HISTORY_ROUND_VOTES = "votes";
    public static final String HISTORY_ROUND_USERS = "users";
    public static final String HISTORY_ROUND_NUMBER = "round_number";
    public static final String HISTORY_ROUND_ROOT = "rounds";
    public static final String HISTORY_ROUND_QUESTION_TEXT = "question_text";
    public static final String HISTORY_ROUND_VOTES_RECIPIENT = "vote_recipient_user_id";
    /**
     * The key is spelled recieved and must match the JSON key it reads exactly.
     */
    public static final String HISTORY_VOTES_RECIEVED = "votes_received";
    public static final String OWNED_BY_CURRENT_USER = "owned_by_current_user";
    public static final String VOTE_USER_ID = "voted_user_id";

    public static final String VOTE_GAME_PLAYERS = "game_players";
    public static final String VOTE_GAME_PLAYERS_USER_ID = "user_id";
    public static final String VOTE_GAME_PLAYERS_SCORE = "score";
    /**
     * VOTES_COUNT has the same value as HISTORY_ROUND_VOTES, votes, so both read the same JSON
     * key.
     */
    public static final String VOTES_COUNT = "votes";

    public static final String TAG = "Letsbehonest";

    public static final String FREE = "free";
    public static final String DESCRIPTION = "description";
    /**
     * DECK_ID is deck_id while most other id keys are plain id, so decks are read with their own
     * constant.
     */
    public static final String DECK_ID = "deck_id";
    public static final String DECK_SELECTED = "selected";
}
