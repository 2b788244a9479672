/*
 * Tests the app's Your decks screen, its in-app purchases and its game history against the server
 * at Harness.API and a billing service bound through Harness. Each test first creates users, games
 * and payments with direct API calls. It then launches MainActivity and walks the screens with
 * Harness's helpers, reading the results through tile, historyRow and votes. A purchase is checked
 * in two steps. startedPurchase confirms that MainActivity started PurchaseStandInActivity with
 * request code 1001. purchase then either runs that screen or builds a paid result, and passes the
 * outcome back through onActivityResult.
 */
package com.brarilin.letsbehonest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingStandInService;
import com.android.vending.billing.PurchaseStandInActivity;
import com.brarilin.letsbehonest.activities.MainActivity;
import com.brarilin.letsbehonest.activities.PlayGameActivity;
import com.brarilin.letsbehonest.data.Deck;
import com.brarilin.letsbehonest.data.DeckRegistry;
import com.brarilin.letsbehonest.data.DeckUserInfo;
import com.brarilin.letsbehonest.data.Game;
import com.brarilin.letsbehonest.data.PlayStoreCache;
import com.brarilin.letsbehonest.data.User;
import com.brarilin.letsbehonest.data.VotesToDisplay;
import com.brarilin.letsbehonest.fragments.GameHistoryFragment;
import com.brarilin.letsbehonest.fragments.GameHistoryFragmentItem;
import com.brarilin.letsbehonest.fragments.GameHistoryFragmentItemDetails;
import com.brarilin.letsbehonest.fragments.YourDecksGVFragment;
import com.brarilin.letsbehonest.prefs.PrefsManager;
import com.brarilin.letsbehonest.utils.ServerUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

/** Your decks, purchases through the billing stand-in, Game history and See the votes. */
public class PurchaseTest extends AppTestBase {
    /**
     * Common prefix of every deck sku; the tests append a name, as in SKU + "kiss_and_tell".
     */
    static final String SKU = "com.brarilin.letsbehonest.deck.";

    /** The billing stand-in, answering paid for the sku the test says is owned; its prices can be held back. */
    public static class TestBilling extends BillingStandInService {
        /**
         * Holds one permit. getSkuDetails takes the permit and gives it straight back, so the call
         * blocks only while a test has drained it, and each waiting call gets through once the
         * permit is released.
         */
        final Semaphore mPrices = new Semaphore(1);
        /**
         * The sku that getBuyIntent answers with response code 7 and that getPurchases adds as
         * owned. When it is null, no sku gets either treatment.
         */
        String mOwnedSku;

        @Override
        public IBinder onBind(Intent intent) {
            // Each bind gets a new binder, and all of them read this service's mPrices and
            // mOwnedSku.
            return new StandInBilling(this) {
                @Override
                public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
                    // Waits for the permit without keeping it, so a second call is never blocked
                    // by the first.
                    mPrices.acquireUninterruptibly();
                    mPrices.release();
                    return super.getSkuDetails(apiVersion, packageName, type, skus);
                }

                @Override
                public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                    Bundle owned = new Bundle();
                    // The bundle for the owned sku contains only this code and no buy intent.
                    // Every other sku goes to the parent's getBuyIntent.
                    owned.putInt("RESPONSE_CODE", 7);
                    return sku.equals(mOwnedSku) ? owned : super.getBuyIntent(apiVersion, packageName, sku, type, payload);
                }

                @Override
                public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                    // Appends to the three lists that the parent bundle returned, keeping them
                    // aligned: the entry at index i of each list describes the same purchase.
                    Bundle purchases = super.getPurchases(apiVersion, packageName, type, token);
                    if (mOwnedSku != null) {
                        purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add(mOwnedSku);
                        purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(purchaseData(mOwnedSku, "{}"));
                        purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add("signature");
                    }
                    return purchases;
                }
            };
        }
    }

    @Test
    public void yourDecksShowsFreeAndOwnedDecksAndLockedOnesWhoseUnlockStartsThePurchase() throws Exception {
        // Ann is saved as the app's user. pay then records dare_deck as hers directly on the
        // server, without going through the app's billing.
        JsonObject ann = account("Ann", true);
        pay(ann, SKU + "dare_deck", "{}");
        MainActivity main = new Harness().launch();
        // Waits until the price cache holds kiss_and_tell's price, so the locked tile shows $0.99
        // instead of N/A.
        Harness.waitFor(() -> PlayStoreCache.getPriceString(SKU + "kiss_and_tell"));
        GridView grid = openYourDecks(main);
        // A tile reads as its image's resource name plus any visible sticker. Here the free deck
        // at position 0 and the paid-for dare deck at position 2 are highlighted and have no
        // sticker.
        assertEquals("start_highlighted", tile(grid, 0));
        assertEquals("kiss_locked $0.99", tile(grid, 1));
        assertEquals("dare_highlighted", tile(grid, 2));

        // The dialog for the owned deck hides its unlock section.
        assertEquals(View.GONE, deckDialog(grid, 2).findViewById(R.id.l_decks_purchase_unlock).getVisibility());
        Dialog kiss = deckDialog(grid, 1);
        assertEquals("ONLY $0.99", ((TextView) kiss.findViewById(R.id.tv_decks_purchase_cost)).getText().toString());
        // Tapping unlock dismisses the dialog and starts the purchase for the kiss_and_tell sku.
        kiss.findViewById(R.id.l_decks_purchase_unlock).performClick();
        assertFalse(kiss.isShowing());
        assertEquals(SKU + "kiss_and_tell", startedPurchase(main).getStringExtra(PurchaseStandInActivity.EXTRA_SKU));

        // a deck the server has and this app's catalogue has not: left out, in and out of a game
        DeckRegistry.updateWith(new ArrayList<>(Arrays.asList(new DeckUserInfo(99, false, true, "New"))));
        // A game that offers decks 1 and 99 and has 99 selected.
        Game game = new Game();
        game.setAvailableDecks(new ArrayList<>(Arrays.asList(1, 99)));
        game.setSelectedDecks(new ArrayList<>(Arrays.asList(99)));
        // Both lists must have exactly as many entries as the grid, which openYourDecks waits to
        // reach 10. Deck 99 therefore adds nothing to either list.
        for (List<Deck> decks : Arrays.asList(DeckRegistry.getDecksWithUserInfo(), DeckRegistry.getDecksForGame(game))) {
            assertEquals(grid.getAdapter().getCount(), decks.size());
        }
    }

    @Test
    public void pricesComeFromBillingAnUnpaidPurchaseFailsAndAnOwnedDeckIsReconciled() throws Exception {
        JsonObject ann = account("Ann", true);
        // Built here rather than inside Harness so the test can set mOwnedSku and drain mPrices
        // before the app binds.
        TestBilling billing = Robolectric.buildService(TestBilling.class).create().get();
        billing.mOwnedSku = SKU + "kiss_and_tell";
        // With the only permit drained, getSkuDetails blocks and no price reaches PlayStoreCache.
        billing.mPrices.drainPermits();
        MainActivity main = new Harness(billing).launch();
        GridView grid = openYourDecks(main);
        // With no price cached, the locked tile's sticker reads N/A.
        assertEquals("dare_locked N/A", tile(grid, 2));
        // The blocked query can now finish. The wait lasts until dare_deck's price has been
        // cached.
        billing.mPrices.release();
        Harness.waitFor(() -> PlayStoreCache.getPriceString(SKU + "dare_deck"));
        // tile builds a fresh view on each call, so it shows the newly cached price without the
        // grid being refreshed.
        assertEquals("dare_locked $0.99", tile(grid, 2));
        assertEquals("question_locked $1.99", tile(grid, 3));

        // dare_deck is not the owned sku, so the parent's buy intent is used. purchase(main,
        // false) returns the purchase screen's own result, and the app answers with the failure
        // toast.
        deckDialog(grid, 2).findViewById(R.id.l_decks_purchase_unlock).performClick();
        purchase(main, false);
        Harness.waitFor(() -> ShadowToast.showedToast("Purchase failed!"));

        // Play answers "already owned" (7): the app reads the owned deck and records it with the server.
        deckDialog(grid, 1).findViewById(R.id.l_decks_purchase_unlock).performClick();
        // Polls the server's deck list with Ann's token until deck 4, Kiss And Tell, is listed as
        // owned by her.
        String token = ann.get("token").getAsString();
        Harness.waitFor(() -> ServerUtils.makeJsonGETRequest(Harness.API + "users/decks?token=" + token, null)
                .contains("{\"id\":4,\"name\":\"Kiss And Tell\",\"free\":false,\"owned_by_current_user\":true}"));
        // Going back and opening Your decks again builds a new grid, where position 1 is now
        // highlighted.
        Harness.click(main, R.id.l_actionbar_btn_back);
        assertEquals("kiss_highlighted", tile(openYourDecks(main), 1));
    }

    @Test
    public void gameHistoryListsTheUsersGamesAndEmptyPurchases() throws Exception {
        // Only Ann is saved as the app's user. Cid's game, Elsewhere, has no link to Ann.
        JsonObject ann = account("Ann", true), bob = account("Bob", false), cid = account("Cid", false);
        game("Monday", ann);
        game("Elsewhere", cid);
        game("Friday", bob, ann);
        MainActivity main = new Harness().launch();
        View screen;
        // purchases chosen before the download is in (the server stand-in answers no one while held): they are
        // what shows once it is
        synchronized (server) {
            Harness.click(main, R.id.f_new_game_rl_game_history_button);
            screen = Harness.waitForFragment(main, GameHistoryFragment.class).getView();
            screen.findViewById(R.id.f_game_history_purchases_button).performClick();
        }
        ListView list = screen.findViewById(R.id.f_game_history_lv);
        // Once the synchronized block has ended, requests go through again, and the test waits
        // until AppCache has received the histories.
        Harness.waitFor(() -> AppCache.getInstance().hasHistories());
        Harness.idle();
        // Ann has bought nothing, so the Purchases tab hides the list and shows the no-purchases
        // message.
        assertEquals(View.GONE, list.getVisibility());
        TextView empty = screen.findViewById(R.id.f_game_history_tv);
        assertEquals(screen.getContext().getString(R.string.err_no_purchases_to_display), empty.getText().toString());

        // Last games lists only Ann's two games, with Friday, the one created later, at position
        // 0. Elsewhere is absent, which keeps the count at 2.
        screen.findViewById(R.id.f_game_history_last_games_button).performClick();
        assertEquals("Friday, just now, 2 players", historyRow(list, 0));
        assertEquals("Monday, just now, 1 players", historyRow(list, 1));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void aGamesPlayersAndRoundsThenARoundsVotesCountsOnlyUntilBought() throws Exception {
        JsonObject ann = account("Ann", true), bob = account("Bob", false), cid = account("Cid", false);
        // Tuesday gives Ann a second, unplayed game, so the list has more than one row. Quiz
        // night, created later, is row 0.
        game("Tuesday", ann);
        int game = playedGame("Quiz night", ann, bob, cid);
        MainActivity main = new Harness().launch();
        // Waits for see_the_votes to be priced, so the details screen can show $0.49.
        Harness.waitFor(() -> PlayStoreCache.getPriceString(SKU + "see_the_votes"));
        ListView list = openHistory(main);
        list.performItemClick(null, 0, 0);
        GameHistoryFragmentItem item = Harness.waitForFragment(main, GameHistoryFragmentItem.class);
        // Waits until the rounds list has an adapter, which means the game's history has arrived.
        ListView rounds = Harness.waitFor(() -> {
            ListView lv = item.getView().findViewById(R.id.f_game_history_item_lv);
            return lv.getAdapter() != null ? lv : null;
        });
        assertEquals("Ann Bob Cid", text(item.getView(), R.id.l_lobby_1_tv) + " " + text(item.getView(), R.id.l_lobby_2_tv)
                + " " + text(item.getView(), R.id.l_lobby_3_tv));
        // The expected question texts come from the server's own history of the game. That history
        // has one round per player, so three rounds here.
        JsonArray served = Harness.api("GET", "games/" + game + "/history?token=" + ann.get("token").getAsString(), null)
                .getAsJsonArray("rounds");
        assertEquals(3, rounds.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(served.get(i).getAsJsonObject().get("question_text").getAsString(),
                    text(rounds.getAdapter().getView(i, null, rounds), R.id.l_game_history_item_list_item_name));
        }

        // In round 0, Ann and Cid vote for Bob and Bob votes for Cid. Until the votes are bought,
        // each voter shows as "?".
        rounds.performItemClick(null, 0, 0);
        GameHistoryFragmentItemDetails details = Harness.waitForFragment(main, GameHistoryFragmentItemDetails.class);
        assertEquals("Bob: ? ?; Cid: ?; ", votes(details));
        assertTrue(text(details.getView(), R.id.f_game_history_item_details_buy_integrity_details_tv).contains("$0.49"));
        details.getView().findViewById(R.id.f_game_history_item_details_buy_integrity_button).performClick();
        // Pays at once. The purchase's developer payload must be the game's id as a string.
        assertEquals(String.valueOf(game), purchase(main, true).getStringExtra(PurchaseStandInActivity.EXTRA_DEVELOPER_PAYLOAD));

        Harness.waitFor(() -> ShadowToast.showedToast("The votes have been revealed!"));
        // After the payment the app shows the game's rounds again. Opening round 0 now names the
        // voters, and the buy button is hidden.
        GameHistoryFragmentItem paid = Harness.waitForFragment(main, GameHistoryFragmentItem.class);
        ((ListView) paid.getView().findViewById(R.id.f_game_history_item_lv)).performItemClick(null, 0, 0);
        GameHistoryFragmentItemDetails voters = Harness.waitForFragment(main, GameHistoryFragmentItemDetails.class);
        assertEquals("Bob: Ann Cid; Cid: Bob; ", votes(voters));
        assertEquals(View.GONE, voters.getView().findViewById(R.id.f_game_history_item_details_buy_integrity_button).getVisibility());
        // Two steps back lead from the votes screen, through the rounds screen, to the history.
        Harness.click(main, R.id.l_actionbar_btn_back);
        Harness.click(main, R.id.l_actionbar_btn_back);
        GameHistoryFragment history = Harness.waitForFragment(main, GameHistoryFragment.class);
        history.getView().findViewById(R.id.f_game_history_purchases_button).performClick();
        ListView purchases = history.getView().findViewById(R.id.f_game_history_lv);
        // The Purchases tab now lists the one game whose votes were bought.
        assertEquals(1, purchases.getAdapter().getCount());
        assertEquals("Quiz night, just now, 3 players", historyRow(purchases, 0));
    }

    @Test
    public void seeTheVotesFromTheFinalScoresStartsThePurchaseOnceBillingConnects() throws Exception {
        JsonObject ann = account("Ann", true);
        int game = playedGame("Finale", ann, account("Bob", false), account("Cid", false));
        // the phone's game service still holds the game when the app comes back: the final scores show
        Harness h = new Harness();
        // The same start command that next would deliver: the game id, plus Ann's token with its
        // "token=" prefix.
        h.service.onStartCommand(new Intent(h.app, PlayLBHService.class).putExtra("GAME_ID", game)
                .putExtra("USER_ACCESS_TOKEN", "token=" + ann.get("token").getAsString()), 0, 1);
        // MainActivity finds the game running and starts PlayGameActivity, which next builds.
        PlayGameActivity play = h.next(h.launch(), PlayGameActivity.class);
        // findViewById answers null until the final scores are shown, which keeps waitFor polling.
        Harness.waitFor(() -> play.findViewById(R.id.f_final_round_results_button_see_the_votes));
        Harness.click(play, R.id.f_final_round_results_button_see_the_votes);
        // The button starts MainActivity, and that new activity then starts the purchase screen.
        Intent buy = startedPurchase(h.next(play, MainActivity.class));
        assertEquals(SKU + "see_the_votes", buy.getStringExtra(PurchaseStandInActivity.EXTRA_SKU));
        assertEquals(String.valueOf(game), buy.getStringExtra(PurchaseStandInActivity.EXTRA_DEVELOPER_PAYLOAD));
    }

    // ---- helpers

    /** A user made on the server stand-in (id, token, ...); the app's saved, logged-in user if asked. */
    private static JsonObject account(String first, boolean loggedIn) throws Exception {
        // The email is built from the first name. The response's id, name and token become the
        // app's saved user only when loggedIn is true; otherwise the user exists on the server
        // alone.
        JsonObject json = Harness.api("POST", "users", "{\"user\":{\"first_name\":\"" + first + "\",\"last_name\":\"Test\","
                + "\"email\":\"" + first + "@example.com\",\"password\":\"secret123\"}}");
        if (loggedIn) {
            User user = new User();
            user.setId(json.get("id").getAsInt());
            user.setName(json.get("name").getAsString());
            user.setToken(json.get("token").getAsString());
            // A MainActivity that is never set up serves only as the Context for the preferences.
            PrefsManager.saveUserCredentials(user, Robolectric.buildActivity(MainActivity.class).get());
        }
        return json;
    }

    /** A request body with the user's token and the given fields. */
    private static String body(JsonObject user, String fields) {
        // fields must either be empty or start with a comma. For example, body(ann,
        // ",\"deck_id\":1") gives {"token":"…","deck_id":1}.
        return "{\"token\":\"" + user.get("token").getAsString() + "\"" + fields + "}";
    }

    /** Another phone's purchase, validated with the server's android_payment. */
    private static void pay(JsonObject user, String sku, String payload) throws Exception {
        // Built with JsonObject, so the purchase data, which is itself JSON text, is sent as an
        // escaped string. The signature is a fixed text.
        JsonObject body = new JsonObject();
        body.addProperty("token", user.get("token").getAsString());
        body.addProperty("data", purchaseData(sku, payload));
        body.addProperty("signature", "signature");
        Harness.api("POST", "android_payment", body.toString());
    }

    private static String purchaseData(String sku, String payload) {
        JsonObject data = new JsonObject();
        data.addProperty("productId", sku);
        // purchaseState 0 and a token derived from the sku, such as
        // token-com.brarilin.letsbehonest.deck.dare_deck.
        data.addProperty("purchaseState", 0);
        data.addProperty("purchaseToken", "token-" + sku);
        data.addProperty("developerPayload", payload);
        return data.toString();
    }

    /** A game made by the first player and joined by the others, through the server's API; answers its id. */
    private static int game(String name, JsonObject... players) throws Exception {
        // The same game object is sent on creation and on each join, so joining identifies the
        // game only by its name.
        String game = ",\"game\":{\"name\":\"" + name + "\"}";
        int id = Harness.api("POST", "games", body(players[0], game)).get("id").getAsInt();
        for (int i = 1; i < players.length; i++) {
            // Players join in the order given, after the first player has created the game.
            Harness.api("POST", "games/join", body(players[i], game));
        }
        return id;
    }

    /** A whole game of a round per player on the first deck: all vote for the second player, he for the third. */
    private static int playedGame(String name, JsonObject... players) throws Exception {
        int id = game(name, players);
        String games = "games/" + id;
        // The first player starts the game, selects deck 1 and finalises the deck choice before
        // any round is played.
        Harness.api("POST", games + "/start", body(players[0], ""));
        Harness.api("POST", games + "/select_deck", body(players[0], ",\"deck_id\":1,\"selected\":true"));
        Harness.api("POST", games + "/finalise_decks", body(players[0], ""));
        // Each player hosts one round in turn, reading the current round with their own token and
        // choosing the first question on its shortlist.
        for (JsonObject host : players) {
            JsonObject round = Harness.api("GET", games + "?token=" + host.get("token").getAsString(), null)
                    .getAsJsonObject("current_round");
            String roundId = ",\"game_round_id\":" + round.get("id");
            Harness.api("POST", games + "/select_question", body(host, roundId + ",\"question_id\":"
                    + round.getAsJsonArray("question_shortlist").get(0).getAsJsonObject().get("id")));
            for (JsonObject voter : players) {
                // Every voter votes for players[1] except players[1], who votes for players[2].
                // For Ann, Bob and Cid this gives Bob two votes and Cid one, each worth 10 points.
                JsonObject voted = players[voter == players[1] ? 2 : 1];
                Harness.api("POST", games + "/submit_vote", body(voter, roundId + ",\"voted_user_id\":" + voted.get("id")
                        + ",\"points\":10"));
            }
        }
        return id;
    }

    private static GridView openYourDecks(MainActivity main) {
        Harness.click(main, R.id.f_new_game_rl_your_decks_button);
        YourDecksGVFragment decks = Harness.waitForFragment(main, YourDecksGVFragment.class);
        GridView grid = decks.getView().findViewById(R.id.deckChoiceGridView);
        // 10 is the tile count expected once the deck catalogue has been filled in.
        Harness.waitFor(() -> grid.getAdapter().getCount() == 10);
        return grid;
    }

    /** A deck tile as shown: its image's name, then its price sticker if it has one. */
    private static String tile(GridView grid, int position) {
        View tile = grid.getAdapter().getView(position, null, grid);
        ImageView image = tile.findViewById(R.id.l_deck_choice_iv_deck_choice);
        TextView price = tile.findViewById(R.id.l_deck_choice_tv_deck_price);
        // The resource entry name of the image's drawable, such as "kiss_locked". The price is
        // appended only while its sticker is visible.
        String name = grid.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
        return price.getVisibility() == View.VISIBLE ? name + " " + price.getText() : name;
    }

    /** Taps a deck's tile; answers the dialog it opens. */
    private static Dialog deckDialog(GridView grid, int position) {
        // Clicks the image on a freshly built tile, so this relies on getView attaching the click
        // listener there.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.l_deck_choice_iv_deck_choice).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** The purchase screen MainActivity started for result (request 1001) with the billing's buy intent. */
    private static Intent startedPurchase(MainActivity main) {
        // The buy intent is the next activity MainActivity started. The request code comes from
        // its last intent-sender request.
        Intent buy = Harness.waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(PurchaseStandInActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(1001, shadowOf(main).getLastIntentSenderRequest().requestCode);
        return buy;
    }

    /** Android's part of a purchase: runs the purchase screen, or answers it paid, and hands the result back. */
    private static Intent purchase(MainActivity main, boolean paid) {
        Intent buy = startedPurchase(main);
        Activity screen = Robolectric.buildActivity(PurchaseStandInActivity.class, buy).setup().get();
        // A paid result builds purchase data from the buy intent's sku and payload, with a fixed
        // signature, and uses RESULT_OK. An unpaid result uses the result code and intent that the
        // purchase screen set itself.
        Intent result = paid ? new Intent().putExtra("INAPP_PURCHASE_DATA", purchaseData(buy.getStringExtra(
                PurchaseStandInActivity.EXTRA_SKU), buy.getStringExtra(PurchaseStandInActivity.EXTRA_DEVELOPER_PAYLOAD)))
                .putExtra("INAPP_DATA_SIGNATURE", "signature") : shadowOf(screen).getResultIntent();
        // Delivered with request code 1001, which startedPurchase has checked was used.
        shadowOf(main).callOnActivityResult(1001, paid ? Activity.RESULT_OK : shadowOf(screen).getResultCode(), result);
        Harness.idle();
        return buy;
    }

    private static ListView openHistory(MainActivity main) {
        Harness.click(main, R.id.f_new_game_rl_game_history_button);
        GameHistoryFragment history = Harness.waitForFragment(main, GameHistoryFragment.class);
        ListView list = history.getView().findViewById(R.id.f_game_history_lv);
        // Returns once the list has at least one row.
        Harness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** A game history row as shown: name, time ago, players. */
    private static String historyRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.l_game_history_list_item_name) + ", " + text(row, R.id.l_game_history_list_item_time_ago)
                + ", " + text(row, R.id.l_game_history_list_item_number_of_players);
    }

    /** The votes screen's rows: who got votes, and from whom ("?" for an anonymous voter). */
    private static String votes(GameHistoryFragmentItemDetails details) {
        ListView list = details.getView().findViewById(R.id.f_game_history_item_details_lv);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row names a player who received votes, followed by one entry per vote.
            VotesToDisplay row = (VotesToDisplay) list.getAdapter().getItem(i);
            rows.append(row.getHost().getShortName()).append(":");
            for (User voter : row.getVoters()) {
                // A voter with id -1 is written as "?". After the purchase the real names appear,
                // as in "Bob: Ann Cid; Cid: Bob; ".
                rows.append(" ").append(voter.getId() == -1 ? "?" : voter.getShortName());
            }
            rows.append("; ");
        }
        return rows.toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
