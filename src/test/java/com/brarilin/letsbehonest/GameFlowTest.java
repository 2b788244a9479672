/*
 * End-to-end Robolectric tests of creating and joining games and of a whole two-round game. Ann
 * acts through MainActivity and PlayGameActivity. Bob acts only through Harness.api calls against
 * the shared GameServer. Each test gets a new Harness in setUp, and launchAs and openLobby use it
 * to follow the app from one activity to the next. The private helpers walk view trees depth
 * first: they read the names and texts shown and find avatars and deck buttons by id and tag. vote
 * and reveal move the paused Choreographer and the main looper clock, so that the timed points bar
 * and AnimationActivity run.
 */
package com.brarilin.letsbehonest;

import static com.brarilin.letsbehonest.Harness.api;
import static com.brarilin.letsbehonest.Harness.click;
import static com.brarilin.letsbehonest.Harness.waitFor;
import static com.brarilin.letsbehonest.Harness.waitForFragment;
import static com.brarilin.letsbehonest.Harness.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarilin.letsbehonest.activities.AnimationActivity;
import com.brarilin.letsbehonest.activities.MainActivity;
import com.brarilin.letsbehonest.activities.PlayGameActivity;
import com.brarilin.letsbehonest.data.Game;
import com.brarilin.letsbehonest.data.User;
import com.brarilin.letsbehonest.fragments.ChooseDecksGVFragment;
import com.brarilin.letsbehonest.fragments.ChooseQuestionFragment;
import com.brarilin.letsbehonest.fragments.CreateGameFragment;
import com.brarilin.letsbehonest.fragments.DisplayResultsFragment;
import com.brarilin.letsbehonest.fragments.JoinGameFragment;
import com.brarilin.letsbehonest.fragments.LobbyFragment;
import com.brarilin.letsbehonest.fragments.NewGameFragment;
import com.brarilin.letsbehonest.fragments.PoseQuestionFragment;
import com.brarilin.letsbehonest.fragments.WaitingForQuestionFragment;
import com.brarilin.letsbehonest.fragments.WaitingForResultsFragment;
import com.brarilin.letsbehonest.fragments.WhatYourFriendsThinkFragment;
import com.brarilin.letsbehonest.prefs.PrefsManager;
import com.brarilin.letsbehonest.views.GameProgressBar;
import com.google.gson.JsonObject;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.gameserver.GameServer;

/** Create and join a game, then a whole game with a second player on his own phone (the API). */
public class GameFlowTest extends AppTestBase {
    /**
     * Shared by the tests and by launchAs and openLobby; setUp replaces it before each test.
     */
    Harness h;

    @Before
    public void setUp() {
        h = new Harness();
        // animations step with the clock, as on a phone, so the points bar is seen draining
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void createGameRefusesEmptyAndTakenNamesThenOpensLobbyToLeave() throws Exception {
        MainActivity a = launchAs("Ann");
        // game history tapped, then create game before the history shows: the create screen stays
        a.findViewById(R.id.f_new_game_rl_game_history_button).performClick();
        click(a, R.id.f_new_game_button_create_game);
        waitForFragment(a, CreateGameFragment.class);
        // A second of idle time gives that late answer time to arrive; the create screen must
        // still be the one shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("CreateGameFragment", Harness.shown(a));
        click(a, R.id.f_create_game_rl_create_game_button);
        assertEquals(a.getString(R.string.err_enter_game_name), ShadowToast.getTextOfLatestToast());

        // otherPlayer answers with Bob's token, which the API bodies below carry as a JSON string.
        String bob = Harness.otherPlayer("Bob", "bob@example.com");
        // Typed names come back upper-cased ("party" becomes "PARTY" at 863), so "taken" meets
        // Bob's "TAKEN".
        api("POST", "games", "{\"token\":\"" + bob + "\",\"game\":{\"name\":\"TAKEN\"}}");
        // back before the server answers: nothing of the answer shows
        type(a, R.id.f_create_game_et_gamename, "taken");
        a.findViewById(R.id.f_create_game_rl_create_game_button).performClick();
        click(a, R.id.l_actionbar_btn_back);
        waitForFragment(a, NewGameFragment.class);
        // finishTasks ends the abandoned request, so its answer cannot show during the retry.
        Harness.finishTasks();
        click(a, R.id.f_new_game_button_create_game);
        waitForFragment(a, CreateGameFragment.class);
        type(a, R.id.f_create_game_et_gamename, "taken");
        click(a, R.id.f_create_game_rl_create_game_button);
        waitForToast(a.getString(R.string.err_game_name_not_unique));

        PlayGameActivity p = openLobby(a, R.id.f_create_game_et_gamename, R.id.f_create_game_rl_create_game_button, "party");
        assertEquals("PARTY", p.getGame().getName());
        assertEquals(Arrays.asList("Ann"), names(p.findViewById(R.id.f_lobby_players_container)));

        click(p, R.id.f_lobby_button_leave_game);
        assertEquals("NewGameFragment", Harness.shown(h.next(p, MainActivity.class)));
        // Ann has left, so the game's members are read with Bob's token until the list is empty.
        waitFor(() -> get("games/" + p.getGame().getId() + "?token=" + bob).getAsJsonArray("members").size() == 0);
    }

    @Test
    public void joinGameRefusesEmptyAndUnknownNamesThenWaitsForHostWhoChoosesTheDecks() throws Exception {
        MainActivity a = launchAs("Ann");
        String bob = Harness.otherPlayer("Bob", "bob@example.com");
        int gameId = api("POST", "games", "{\"token\":\"" + bob + "\",\"game\":{\"name\":\"BOBS\"}}").get("id").getAsInt();
        click(a, R.id.f_new_game_button_join_game);
        waitForFragment(a, JoinGameFragment.class);
        click(a, R.id.f_join_game_rl_join_game_button);
        assertEquals(a.getString(R.string.err_enter_game_name), ShadowToast.getTextOfLatestToast());
        type(a, R.id.f_join_game_et_gamename, "nowhere");
        click(a, R.id.f_join_game_rl_join_game_button);
        waitForToast(a.getString(R.string.err_game_not_found));

        PlayGameActivity p = openLobby(a, R.id.f_join_game_et_gamename, R.id.f_join_game_rl_join_game_button, "bobs");
        // The host is listed first, then the player who joined.
        assertEquals(Arrays.asList("Bob", "Ann"), names(p.findViewById(R.id.f_lobby_players_container)));
        // Only the host sees the start button; a joiner sees whose start is awaited, with the
        // host's name upper-cased.
        assertEquals(View.GONE, p.findViewById(R.id.f_lobby_rl_start_game_button).getVisibility());
        TextView waitingFor = p.findViewById(R.id.f_lobby_button_waiting_for);
        assertEquals(View.VISIBLE, waitingFor.getVisibility());
        assertEquals("WAITING FOR BOB\nTO START THE GAME", waitingFor.getText().toString());

        // Bob starts the game from his phone; Ann's lobby moves to deck choice and hides
        // startGameButton, because Bob chooses.
        api("POST", "games/" + gameId + "/start", "{\"token\":\"" + bob + "\"}");
        waitForFragment(p, ChooseDecksGVFragment.class);
        TextView whoIsChoosing = p.findViewById(R.id.who_is_choosing_decks_textview);
        assertEquals("Bob IS CHOOSING THE DECKS FOR THIS GAME!", whoIsChoosing.getText().toString());
        assertEquals(View.GONE, p.findViewById(R.id.startGameButton).getVisibility());
    }

    @Test
    public void startWithTheServerOutOfReachGivesUpWithAMessageAndCanBeTriedAgain() throws Exception {
        MainActivity a = launchAs("Ann");
        click(a, R.id.f_new_game_button_create_game);
        waitForFragment(a, CreateGameFragment.class);
        PlayGameActivity p = openLobby(a, R.id.f_create_game_et_gamename, R.id.f_create_game_rl_create_game_button, "party");
        server.stop();
        // The exact toast the app shows when it gives up retrying the start.
        String gaveUp = "Failed to start game after 5 attempts, abandoning";
        click(p, R.id.f_lobby_rl_start_game_button);
        waitForToast(gaveUp);
        ShadowToast.reset();
        // the start button stays grey, so the host's next start comes as the lobby asks for it
        p.signalStartGame();
        waitForToast(gaveUp);
        // Restarted so that AppTestBase's @After has a running server to stop.
        server = GameServer.start();
    }

    @Test
    public void wholeGameFromLobbyThroughTwoRoundsToFinalScores() throws Exception {
        MainActivity a = launchAs("Ann");
        // Ann's id is what Bob's votes name as the player voted for.
        int ann = PrefsManager.getUserId(a);
        String bob = Harness.otherPlayer("Bob", "bob@example.com");
        // Bob's purchase of the "write your own" product lets deck 5 be chosen, as the step below
        // expects.
        api("POST", "android_payment", "{\"token\":\"" + bob + "\",\"signature\":\"s\",\"data\":"
                + "\"{\\\"productId\\\":\\\"com.brarilin.letsbehonest.deck.write_your_own\\\"}\"}");
        click(a, R.id.f_new_game_button_create_game);
        waitForFragment(a, CreateGameFragment.class);
        PlayGameActivity p = openLobby(a, R.id.f_create_game_et_gamename, R.id.f_create_game_rl_create_game_button, "party");
        int gameId = p.getGame().getId();

        // 8: Bob joins on his phone and the lobby's poll shows him; the host starts
        api("POST", "games/join", "{\"token\":\"" + bob + "\",\"game\":{\"name\":\"PARTY\"}}");
        // Bob appears only when the lobby next polls, so the test waits for both names, in join
        // order.
        waitFor(() -> names(p.findViewById(R.id.f_lobby_players_container)).equals(Arrays.asList("Ann", "Bob")));
        click(p, R.id.f_lobby_rl_start_game_button);

        // 9: no deck refused, a deck's info, the free deck and Bob's "write your own" deck chosen on the grid
        waitForFragment(p, ChooseDecksGVFragment.class);
        click(p, R.id.startGameButton);
        assertEquals(a.getString(R.string.err_select_decks), ShadowToast.getTextOfLatestToast());
        View grid = p.findViewById(R.id.deckChoiceGridView);
        // deckView answers null until the grid has laid out deck 1, so the wait ends with its info
        // button.
        waitFor(() -> deckView(grid, R.id.l_deck_choice_btn_deck_info, 1)).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        info.findViewById(R.id.l_decks_purchase_close).performClick();
        assertFalse(info.isShowing());
        Game beforeChoice = p.getGame();
        deckView(grid, R.id.l_deck_choice_iv_deck_choice, 1).performClick();
        deckView(grid, R.id.l_deck_choice_iv_deck_choice, 5).performClick();
        // The choices round-trip to the server, which shows as a new Game object holding decks 1
        // and 5.
        waitFor(() -> p.getGame() != beforeChoice && p.getGame().getSelectedDecks().containsAll(Arrays.asList(1, 5)));
        click(p, R.id.startGameButton);

        // 10: Ann hosts round 1: an empty own question refused, then a shortlisted one picked
        waitForFragment(p, ChooseQuestionFragment.class);
        click(p, R.id.l_choose_question_et);
        // Ann looks away while writing: back in the game, the writing stays
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming through Instrumentation runs the activity's real lifecycle
        // callbacks; the question editor must survive it.
        android.callActivityOnPause(p);
        android.callActivityOnResume(p);
        Harness.idle();
        click(p, R.id.l_write_question_submit);
        assertEquals(a.getString(R.string.err_please_enter_question), ShadowToast.getTextOfLatestToast());
        // a question of spaces, refused by the server at every try, leaves the round's question to be sent
        type(p, R.id.l_write_question_et, "   ");
        click(p, R.id.l_write_question_submit);
        waitForToast("Problem");
        click(p, R.id.l_write_question_cancel);
        // Cancel removes the write-question view, leaving the shortlist to choose from.
        assertNull(p.findViewById(R.id.l_write_question_submit));
        ListView questions = p.findViewById(R.id.l_choose_question_lv);
        waitFor(() -> questions.getChildCount() > 0);
        // The text of the first shortlisted question, which the next screen must show.
        String question = (String) questions.getItemAtPosition(0);
        assertTrue(shadowOf(questions).performItemClick(0));

        // 11: the question, the draining points bar, a tap on Ann casts her vote; then waiting for Bob
        waitForFragment(p, PoseQuestionFragment.class);
        assertEquals(question, ((TextView) p.findViewById(R.id.question_text)).getText().toString());
        int points1 = vote(p, "Ann");
        waitForFragment(p, WaitingForResultsFragment.class);
        waitingForVotesOf(p, "Bob");
        // The round id is read through Bob's own view of the game, as his phone would read it.
        int round1 = get("games/" + gameId + "?token=" + bob).getAsJsonObject("current_round").get("id").getAsInt();
        api("POST", "games/" + gameId + "/submit_vote", "{\"token\":\"" + bob + "\",\"game_round_id\":" + round1
                + ",\"voted_user_id\":" + ann + ",\"points\":3}");

        // 12: the reveal (Ann won with both votes), the round's places and points, continue
        Intent reveal = reveal(p);
        assertTrue(reveal.getBooleanExtra(AnimationActivity.KEY_WINNER, false));
        assertEquals(2, reveal.getIntExtra(AnimationActivity.KEY_VOTES_COUNT, 0));
        // Ann won round 1, and the reveal carries one describing word for her.
        assertEquals(1, reveal.getStringArrayListExtra(AnimationActivity.KEY_NOUNS).size());
        waitForFragment(p, DisplayResultsFragment.class);
        // If the bar showed 7 when Ann tapped, she has 7 + 3 = 10 points; Bob got no votes.
        assertEquals(Arrays.asList("1st", (points1 + 3) + " points", "Ann", "2nd", "0 points", "Bob"),
                texts(p.findViewById(R.id.round_results_container)));
        // Continue is pressed only once the server has opened round 2.
        waitFor(() -> p.getGame().getCurrentRound().getId() != round1);
        click(p, R.id.startNextRound);

        // round 2, the final one, is Bob's: Ann waits until he picks on his phone
        waitForFragment(p, WaitingForQuestionFragment.class);
        assertEquals(Arrays.asList("Bob"), names(p.findViewById(R.id.l_waiting_for_host_to_pick_question_root)));
        JsonObject round2 = get("games/" + gameId + "?token=" + bob).getAsJsonObject("current_round");
        // Bob picks the first question of round 2's shortlist by its id.
        api("POST", "games/" + gameId + "/select_question", "{\"token\":\"" + bob + "\",\"game_round_id\":"
                + round2.get("id") + ",\"question_id\":" + round2.getAsJsonArray("question_shortlist")
                .get(0).getAsJsonObject().get("id") + "}");
        waitForFragment(p, PoseQuestionFragment.class);
        int points2 = vote(p, "Ann");
        // Ann's vote is in, and she looks away while the others' come in: back in the game, the results are polled again
        waitingForVotesOf(p, "Bob");
        // Pending tasks end first, so after the resume only the renewed results poll is running
        // when Bob's vote arrives.
        Harness.finishTasks();
        android.callActivityOnPause(p);
        android.callActivityOnResume(p);
        api("POST", "games/" + gameId + "/submit_vote", "{\"token\":\"" + bob + "\",\"game_round_id\":"
                + round2.get("id") + ",\"voted_user_id\":" + ann + ",\"points\":4}");

        // 13: what Ann's friends think (her words of both rounds), the final scores, play again
        List<String> words = reveal(p).getStringArrayListExtra(AnimationActivity.KEY_NOUNS);
        assertEquals(2, words.size());
        waitForFragment(p, WhatYourFriendsThinkFragment.class);
        assertEquals(words, Arrays.asList(text(p, R.id.l_nouns_1), text(p, R.id.l_nouns_2)));
        click(p, R.id.l_nouns_button);
        waitForFragment(p, DisplayResultsFragment.class);
        // With taps at 7 and 6 points, Ann's total is 7 + 3 + 6 + 4 = 20.
        assertEquals(Arrays.asList("1st", (points1 + 3 + points2 + 4) + " points", "Ann", "2nd", "0 points", "Bob"),
                texts(p.findViewById(R.id.round_results_container)));
        click(p, R.id.f_final_round_results_button_play_again);
        assertEquals("NewGameFragment", Harness.shown(h.next(p, MainActivity.class)));
        // Play again opens MainActivity and finishes the game activity.
        assertTrue(p.isFinishing());
    }

    /** A user made on the server, saved as the app's user, and the app launched. */
    private MainActivity launchAs(String first) throws Exception {
        JsonObject json = api("POST", "users", "{\"user\":{\"first_name\":\"" + first + "\",\"last_name\":\"Smith\","
                + "\"email\":\"" + first + "@example.com\",\"password\":\"secret123\"}}");
        User user = new User();
        user.setId(json.get("id").getAsInt());
        user.setName(json.get("name").getAsString());
        user.setToken(json.get("token").getAsString());
        // The built activity serves only as a Context for saving, before h.launch starts the real
        // one.
        PrefsManager.saveUserCredentials(user, Robolectric.buildActivity(MainActivity.class).get());
        return h.launch();
    }

    /** Types the game's name, presses the button, and follows the app into the game's lobby. */
    private PlayGameActivity openLobby(MainActivity a, int nameField, int button, String name) {
        type(a, nameField, name);
        click(a, button);
        // h.next follows the activity that the button started.
        PlayGameActivity p = h.next(a, PlayGameActivity.class);
        waitForFragment(p, LobbyFragment.class);
        return p;
    }

    /** Waits for the players' grid and the draining points bar, taps the player; answers the points given. */
    private static int vote(PlayGameActivity p, String name) {
        GameProgressBar bar = p.findViewById(R.id.round_score_progress_bar);
        // The lambda answers null until the bar is visible and the player's avatar exists; the
        // avatar found becomes player.
        View player = waitFor(() -> bar.getVisibility() == View.VISIBLE
                ? avatar(p.findViewById(R.id.player_vote_options_container), name) : null);
        // The full value is read first, and the tap waits until the bar drops below it, so the
        // vote is cast while the bar drains.
        int full = waitFor(() -> bar.getPoints() > 0 ? bar.getPoints() : null);
        waitFor(() -> bar.getPoints() < full);
        // The Choreographer is paused, so the bar cannot move between this read and the tap; the
        // value returned is exactly what was tapped.
        int points = bar.getPoints();
        assertTrue(player.performClick());
        Harness.idle();
        return points;
    }

    /** The waiting screen as the player sees it: "WAITING FOR", the given faces, "TO VOTE", and no "THE VOTES ARE IN!". */
    private static void waitingForVotesOf(PlayGameActivity p, String... players) {
        waitFor(() -> names(p.findViewById(R.id.l_waiting_for_players_root)).equals(Arrays.asList(players)));
        assertTrue(p.findViewById(R.id.l_waiting_for_players_waiting_for_tv).isShown());
        assertTrue(p.findViewById(R.id.l_waiting_for_players_root).isShown());
        assertTrue(p.findViewById(R.id.l_waiting_for_players_to_vote_tv).isShown());
        // isShown also needs every parent to be visible, so these checks test what is really on
        // screen.
        assertFalse(p.findViewById(R.id.the_votes_are_in_tv).isShown());
    }

    /** AnimationActivity as the reveal started it, run to its end, its result handed back; answers its intent. */
    private static Intent reveal(PlayGameActivity p) {
        ShadowActivity.IntentForResult started = waitFor(() -> {
            // Each call consumes one started intent, so intents for other activities are skipped
            // until AnimationActivity's appears.
            ShadowActivity.IntentForResult next = shadowOf(p).getNextStartedActivityForResult();
            return next != null && AnimationActivity.class.getName().equals(next.intent.getComponent().getClassName())
                    ? next : null;
        });
        // Built with the started intent, so the animation gets the extras the reveal sent.
        AnimationActivity animation = Robolectric.buildActivity(AnimationActivity.class, started.intent).setup().get();
        // At most 300 steps of 100 ms, that is 30 s of clock time, for the animation to finish
        // itself.
        for (int i = 0; i < 300 && !animation.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(animation.isFinishing());
        // The animation's result code and intent go back to p as if AnimationActivity had returned
        // them.
        shadowOf(p).receiveResult(started.intent, shadowOf(animation).getResultCode(),
                shadowOf(animation).getResultIntent());
        Harness.idle();
        return started.intent;
    }

    /** Another phone's GET. */
    private static JsonObject get(String path) {
        try {
            return api("GET", path, null);
        } catch (Exception e) {
            // Turning the checked exception into an AssertionError lets lambdas use get, as the
            // wait at 868 does.
            throw new AssertionError(e);
        }
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the root and then each child's subtree in order, so the lists it builds follow the
     * on-screen order.
     */
    private static List<View> all(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            views.addAll(all(((ViewGroup) root).getChildAt(i)));
        }
        return views;
    }

    /** The texts shown under root, in order. */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View v : all(root)) {
            // Empty text views are skipped, so blank labels do not shift the expected lists.
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    /** The names a players' grid shows, in order. */
    private static List<String> names(View root) {
        List<String> names = new ArrayList<>();
        for (View v : all(root)) {
            if (v.getId() == R.id.txtUsername) {
                names.add(((TextView) v).getText().toString());
            }
        }
        return names;
    }

    private static View avatar(View grid, String name) {
        for (View v : all(grid)) {
            if (v.getId() == R.id.txtUsername && name.contentEquals(((TextView) v).getText())) {
                // The avatar is looked up in the name's own parent, so the face beside that name
                // is the one returned.
                return ((View) v.getParent()).findViewById(R.id.imgUserAvatar);
            }
        }
        return null;
    }

    private static View deckView(View grid, int id, int deckId) {
        for (View v : all(grid)) {
            // The tag must be an Integer equal to the deck id; the method returns null when no
            // view matches, so waitFor keeps trying.
            if (v.getId() == id && Integer.valueOf(deckId).equals(v.getTag())) {
                return v;
            }
        }
        return null;
    }
}
