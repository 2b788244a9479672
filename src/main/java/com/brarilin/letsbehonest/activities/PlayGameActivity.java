/*
 * Works as a small state machine keyed by mScreen. Game updates from PlayLBHService pick a screen
 * kind through screenForGame(), and showScreen() swaps in the matching fragment only when that
 * kind changes. The fragments' actions go back to the service, and some first change local state
 * (mVotedRoundId, the selected decks) so that the next update lands on the right screen. A reveal
 * event stores the round's scores and nouns, then hands off to AnimationActivity, whose result
 * picks either the round results or "what your friends think". A deck purchase goes through the
 * billing service and then ValidatePaymentTask, and on success the deck grid is refreshed.
 */
package com.brarilin.letsbehonest.activities;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.brarilin.letsbehonest.PlayLBHService;
import com.brarilin.letsbehonest.R;
import com.brarilin.letsbehonest.asynctask.ValidatePaymentTask;
import com.brarilin.letsbehonest.data.Deck;
import com.brarilin.letsbehonest.data.DeckRegistry;
import com.brarilin.letsbehonest.data.Game;
import com.brarilin.letsbehonest.data.GameDataProvider;
import com.brarilin.letsbehonest.data.GamePlayer;
import com.brarilin.letsbehonest.data.Question;
import com.brarilin.letsbehonest.data.Response;
import com.brarilin.letsbehonest.data.Round;
import com.brarilin.letsbehonest.data.User;
import com.brarilin.letsbehonest.data.VoteResult;
import com.brarilin.letsbehonest.fragments.ChooseDecksGVFragment;
import com.brarilin.letsbehonest.fragments.ChooseQuestionFragment;
import com.brarilin.letsbehonest.fragments.DisplayResultsFragment;
import com.brarilin.letsbehonest.fragments.LobbyFragment;
import com.brarilin.letsbehonest.fragments.PoseQuestionFragment;
import com.brarilin.letsbehonest.fragments.RecoveringGameFragment;
import com.brarilin.letsbehonest.fragments.WaitingForQuestionFragment;
import com.brarilin.letsbehonest.fragments.WaitingForResultsFragment;
import com.brarilin.letsbehonest.fragments.WhatYourFriendsThinkFragment;
import com.brarilin.letsbehonest.prefs.PrefsManager;
import com.brarilin.letsbehonest.utils.FontUtils;
import com.brarilin.letsbehonest.utils.Utils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the game screens, from the lobby to the final scores. PlayLBHService holds the game and
 * polls the server; its events arrive here through the scoped bus while this activity is resumed,
 * and each shows the screen it calls for. Round results, "what your friends think" and the final
 * scores stay until the player moves on, while later game updates are only kept.
 */
public class PlayGameActivity extends BaseActivity implements
        GameDataProvider,
        LobbyFragment.LobbyActionListener,
        ChooseDecksGVFragment.GameConfigurationProvider,
        ChooseDecksGVFragment.DeckProvider,
        ChooseQuestionFragment.QuestionChoiceListener,
        PoseQuestionFragment.PoseQuestionInfoProvider,
        PoseQuestionFragment.PlayerSelectedListener,
        WhatYourFriendsThinkFragment.ProgressGameListener,
        DisplayResultsFragment.RoundResultProvider {

    public static final String TAG = PlayGameActivity.class.getSimpleName();

    /**
     * Request codes for onActivityResult, one for the reveal animation and one for the Play Store
     * purchase flow; they must differ so that each result reaches its own branch.
     */
    private static final int REQUEST_REVEAL = 1;
    private static final int REQUEST_PURCHASE = 1001;

    // The kinds of screen; from SCREEN_REVEAL on, game updates wait for the player.
    private static final int SCREEN_NONE = 0;
    /**
     * The numbering is relied on: onGameUpdate compares mScreen >= SCREEN_REVEAL, so a new kind
     * numbered after SCREEN_REVEAL would also hold off updates, and one numbered before it would
     * be replaced by them.
     */
    private static final int SCREEN_RECOVERING = 1;
    private static final int SCREEN_LOBBY = 2;
    private static final int SCREEN_DECKS = 3;
    private static final int SCREEN_CHOOSE_QUESTION = 4;
    private static final int SCREEN_WAITING_FOR_QUESTION = 5;
    private static final int SCREEN_POSE_QUESTION = 6;
    private static final int SCREEN_WAITING_FOR_RESULTS = 7;
    private static final int SCREEN_REVEAL = 8;
    private static final int SCREEN_RESULTS = 9;
    private static final int SCREEN_WHAT_YOUR_FRIENDS_THINK = 10;
    private static final int SCREEN_FINAL_SCORES = 11;

    /**
     * Kind of screen last shown. showScreen skips a request equal to it, so code that must rebuild
     * the same kind (signalContinue) first resets it to SCREEN_NONE.
     */
    private int mScreen = SCREEN_NONE;
    /**
     * Latest game from the service. It is replaced on every update, even while a held screen keeps
     * showing older data, and it is null until the first update arrives; getRound, getPlayers and
     * the deck methods read it directly, so they expect an update to have come first.
     */
    private Game mGame;
    /**
     * Read from preferences in onCreate; it is compared by id with the players and the round host.
     */
    private User mUser;
    /**
     * Set when the bind completes and cleared on disconnect; onResume and onPause check it for
     * null because the bind may complete after them.
     */
    private PlayLBHService playLBHService = null;

    /**
     * Kept so that deck updates and a finished purchase can refresh the grid in place; it is
     * replaced each time the decks screen is shown.
     */
    private ChooseDecksGVFragment mChooseDecksFragment;
    /**
     * Kept so that poll answers can update its waiting list; it is used only while mScreen is
     * SCREEN_WAITING_FOR_RESULTS.
     */
    private WaitingForResultsFragment mWaitingForResultsFragment;

    /**
     * The round this player voted in, so that a later update of that round does not pose its
     * question again.
     */
    private int mVotedRoundId = -1;
    /**
     * Captured when the reveal starts, because mGame can be replaced by a later update before the
     * animation returns; onActivityResult reads this flag to choose the next screen.
     */
    private boolean mRevealedFinalRound;
    /**
     * Game users carrying the scores from the reveal's game players. It is null before the first
     * reveal, and then getUsersWithLastRoundResults falls back to the game's users.
     */
    private List<User> mResultUsers;
    /**
     * The words of the player's last revealed result, for "what your friends think".
     */
    private ArrayList<String> mNouns = new ArrayList<>();

    /**
     * Tracks the local binding to PlayLBHService, made in onCreate and released in onDestroy.
     */
    private ServiceConnection mPlayLBHServiceConn = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The cast holds for the binder PlayLBHService returns to a client in this process.
            PlayLBHService.MyBinder b = (PlayLBHService.MyBinder) binder;
            playLBHService = b.getService();
            Log.d(TAG, "onServiceConnected");
            // the connection usually comes after onResume, so monitoring starts here the first time
            playLBHService.playerBackToGame();
        }

        public void onServiceDisconnected(ComponentName className) {
            playLBHService = null;
        }
    };

    /**
     * Connection to the in-app billing service, for buying a deck while choosing decks
     */
    IInAppBillingService mBillingService;
    /**
     * Bound to the Play Store billing service in onCreate. mBillingService stays null until the
     * connection completes, and buyDeck returns false in the meantime.
     */
    ServiceConnection mBillingServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBillingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the AIDL proxy so that getBuyIntent can be called on it.
            mBillingService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Must be read before any event handler runs, since screenForGame and the waiting list
        // compare ids against it.
        mUser = PrefsManager.getUser(this);

        setContentView(R.layout.activity_main);

        // BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(new Intent(this, PlayLBHService.class), mPlayLBHServiceConn, Context.BIND_AUTO_CREATE);
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // setPackage limits the implicit bind to the Play Store app; recent Android versions
        // reject implicit service intents that lack it.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mBillingServiceConn, BIND_AUTO_CREATE);

        // the service's events reach this activity only while it is resumed
        getBus().register(this);

        // until the service's game says otherwise
        showScreen(SCREEN_RECOVERING);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Null until the bind completes; onServiceConnected makes the same call in that case.
        if (playLBHService != null) {
            playLBHService.playerBackToGame();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // Skipped when the service is not yet bound or is no longer bound.
        if (playLBHService != null) {
            playLBHService.playerAwayFromGame();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        getBus().unregister(this);
        unbindService(mPlayLBHServiceConn);
        // The billing connection is unbound only if it connected.
        if (mBillingService != null) {
            unbindService(mBillingServiceConn);
        }
    }

    /**
     * Sets up the action bar of activity_main as MainActivity does. The profile dialog behind the
     * settings icon belongs to MainActivity, so in a game the icon stays hidden, and the back
     * button gets no action (the game screens do not show it).
     */
    @Override
    public void initStandardActionBar(int rootBgResource, String title, int settingsResource,
                                      boolean isVisible, int currentFragment, boolean backButtonVisible) {
        findViewById(R.id.layout_root).setBackgroundResource(rootBgResource);

        TextView tvTitle = (TextView) findViewById(R.id.l_actionbar_tv_title);
        FontUtils.setTypefaceHeavy(tvTitle);
        tvTitle.setText(title);

        // Both the settings icon and its touch target are hidden.
        findViewById(R.id.l_actionbar_iv_settings).setVisibility(View.GONE);
        findViewById(R.id.l_actionbar_button_settings).setVisibility(View.GONE);

        tvTitle.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.custom_actionbar).setVisibility(isVisible ? View.VISIBLE : View.GONE);

        // The back button and the view behind it share one visibility.
        int backVisibility = backButtonVisible ? View.VISIBLE : View.GONE;
        findViewById(R.id.l_actionbar_btn_back).setVisibility(backVisibility);
        findViewById(R.id.l_actionbar_behind_btn_back).setVisibility(backVisibility);
    }

    // ---- the service's events

    @Subscribe
    public void onGameUpdate(Game game) {
        Log.d(TAG, "onGameUpdate: " + game.getStatus());
        // The game shown so far is kept for the deck comparison below. mGame is replaced whatever
        // the screen, so that signalContinue later shows the newest state.
        Game shownGame = mGame;
        mGame = game;

        // On a held screen the update is only stored; signalContinue picks it up later.
        if (mScreen >= SCREEN_REVEAL) {
            Log.d(TAG, "Keeping the game until the player continues");
        } else if (mScreen == SCREEN_DECKS && game.getGameState() == Game.State.CHOOSING_DECKS) {
            // the grid follows the server, and Start may be pressed again
            if (new HashSet<>(game.getSelectedDecks()).equals(new HashSet<>(shownGame.getSelectedDecks()))) {
                // When the server's selection matches the one shown, ignoring order (for example
                // [3, 1] against [1, 3]), serverIsTheSame is called instead of redrawing; any
                // difference in the set redraws the grid through updateDecks.
                mChooseDecksFragment.serverIsTheSame();
            } else {
                mChooseDecksFragment.updateDecks();
            }
        } else {
            // Otherwise the screen follows the game. showScreen ignores a request for the kind
            // already shown, so repeated polls of the same state do not rebuild the fragment.
            showScreen(screenForGame());
        }
    }

    @Subscribe
    public void onConfiguringGame(PlayLBHService.ConfiguringGameEvent event) {
        // Configuration and start events carry a game and are handled like any other game update.
        onGameUpdate(event.game);
    }

    @Subscribe
    public void onGameStarted(PlayLBHService.GameStartedEvent event) {
        onGameUpdate(event.game);
    }

    @Subscribe
    public void onQuestionChosen(PlayLBHService.QuestionChosenEvent event) {
        Log.d(TAG, "onQuestionChosen: " + event.questionText);
        // The question is applied to the local round at once, so PoseQuestionFragment can show it
        // before the next game update arrives.
        Round round = mGame.getCurrentRound();
        round.setQuestionText(event.questionText);
        round.setHasQuestions(true);
        showScreen(SCREEN_POSE_QUESTION);
    }

    @Subscribe
    public void onWaitingForResults(PlayLBHService.WaitingForResultsEvent event) {
        // Ignored on other screens, where mWaitingForResultsFragment may be stale or null.
        if (mScreen == SCREEN_WAITING_FOR_RESULTS) {
            mWaitingForResultsFragment.setWaitingFor(event.getVoteResponse.extractWaitingUsers(mGame));
        }
    }

    @Subscribe
    public void onReveal(PlayLBHService.RevealEvent event) {
        Log.d(TAG, "onReveal");
        // mScreen is set directly instead of through showScreen: no fragment changes, but from
        // here on game updates are held until the player continues.
        mScreen = SCREEN_REVEAL;
        mRevealedFinalRound = mGame.getCurrentRound().isFinalRound();

        // the round's scores, for the results screen
        mResultUsers = mGame.getUsers();
        // Matches each game player to a user by user id. A user with no entry keeps their old
        // score, and four players take sixteen comparisons.
        for (GamePlayer gamePlayer : event.getVoteResponse.getGamePlayers()) {
            for (User user : mResultUsers) {
                if (user.getId() == gamePlayer.getUser_id()) {
                    user.setScore(gamePlayer.getScore());
                }
            }
        }

        VoteResult voteResult = event.voteResult;
        // Reset before each reveal so that a round without nouns does not reuse the last round's
        // words. voteResult may be null, and then the animation gets no win and zero votes.
        mNouns = new ArrayList<>();
        if (voteResult != null && voteResult.hasNouns()) {
            mNouns = voteResult.getDescription();
        }

        Intent intent = new Intent(this, AnimationActivity.class);
        intent.putExtra(AnimationActivity.KEY_WINNER, voteResult != null && voteResult.isWinner());
        intent.putExtra(AnimationActivity.KEY_VOTES_COUNT, voteResult != null ? voteResult.getVotes() : 0);
        intent.putStringArrayListExtra(AnimationActivity.KEY_NOUNS, mNouns);
        intent.putExtra(AnimationActivity.KEY_END_TIME, event.endTime);
        // The result comes back in onActivityResult under REQUEST_REVEAL.
        startActivityForResult(intent, REQUEST_REVEAL);
    }

    @Subscribe
    public void onGameError(PlayLBHService.GameError error) {
        Log.e(TAG, error.toString());
        // The error is logged and shown as a toast; the screen does not change.
        Utils.doToast(this, error.getCause());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_REVEAL) {
            // AnimationActivity has shown the round's end; now its results, or after the final
            // round what the player's friends think
            if (mRevealedFinalRound) {
                showScreen(SCREEN_WHAT_YOUR_FRIENDS_THINK);
            } else {
                showScreen(SCREEN_RESULTS);
            }
        } else if (requestCode == REQUEST_PURCHASE) {
            if (resultCode == RESULT_OK) {
                // The purchase JSON and its signature, as the billing flow returns them; both go
                // to the server for validation.
                verifyDeckPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"),
                        data.getStringExtra("INAPP_DATA_SIGNATURE"));
            } else {
                purchaseFailed();
            }
        }
    }

    // ---- which screen shows

    private int screenForGame() {
        // The order of the checks matters for an active round. A round with a question shows the
        // voting screen unless this player already voted in it, and only a round without a
        // question asks its host to choose one. For example, if round 7 has a question and
        // mVotedRoundId is 7, the player waits for results.
        switch (mGame.getGameState()) {
            case LOBBY:
                return SCREEN_LOBBY;
            case CHOOSING_DECKS:
                return SCREEN_DECKS;
            case ACTIVE:
                Round round = mGame.getCurrentRound();
                if (round == null) {
                    // an active game without a round is finished
                    return SCREEN_FINAL_SCORES;
                } else if (round.hasQuestion()) {
                    return (round.getId() == mVotedRoundId) ? SCREEN_WAITING_FOR_RESULTS : SCREEN_POSE_QUESTION;
                } else if (round.isRoundHost(mUser)) {
                    return SCREEN_CHOOSE_QUESTION;
                } else {
                    return SCREEN_WAITING_FOR_QUESTION;
                }
            default:
                // Any other state shows the recovering screen.
                return SCREEN_RECOVERING;
        }
    }

    /**
     * Shows the fragment of the given kind of screen, unless that kind already shows.
     */
    private void showScreen(int screen) {
        // This check stops repeated polls from rebuilding the fragment; signalContinue resets
        // mScreen to force a rebuild.
        if (screen == mScreen) {
            return;
        }
        Log.d(TAG, "showScreen: " + screen);
        mScreen = screen;
        // One Bundle, filled only by the cases that take arguments.
        Bundle args = new Bundle();

        switch (screen) {
            case SCREEN_LOBBY:
                showFragment(LobbyFragment.newInstance());
                break;
            case SCREEN_DECKS:
                // Stored so that onGameUpdate and the purchase callback refresh this instance.
                mChooseDecksFragment = ChooseDecksGVFragment.newInstance();
                showFragment(mChooseDecksFragment);
                break;
            case SCREEN_CHOOSE_QUESTION:
                // The texts keep the round's question order, because the index the fragment
                // reports is passed unchanged to chooseQuestion.
                ArrayList<String> questionTexts = new ArrayList<>();
                for (Question question : mGame.getCurrentRound().getQuestions()) {
                    questionTexts.add(question.getText());
                }
                args.putBoolean(ChooseQuestionFragment.ALLOW_CUSTOM_QUESTION_KEY, mGame.getAllowCustomQuestions());
                args.putStringArrayList(ChooseQuestionFragment.QUESTION_OPTIONS_KEY, questionTexts);
                ChooseQuestionFragment chooseQuestionFragment = ChooseQuestionFragment.newInstance();
                chooseQuestionFragment.setArguments(args);
                showFragment(chooseQuestionFragment);
                break;
            case SCREEN_WAITING_FOR_QUESTION:
                showFragment(WaitingForQuestionFragment.newInstance());
                break;
            case SCREEN_POSE_QUESTION:
                showFragment(PoseQuestionFragment.newInstance());
                break;
            case SCREEN_WAITING_FOR_RESULTS:
                mWaitingForResultsFragment = WaitingForResultsFragment.newInstance();
                // until the first poll answers, the game's other players are still to vote
                ArrayList<User> otherPlayers = new ArrayList<>();
                // Leaves out this player by id: players 4, 9 and 12 with the user 9 give [4, 12].
                for (User player : mGame.getUsers()) {
                    if (player.getId() != mUser.getId()) {
                        otherPlayers.add(player);
                    }
                }
                mWaitingForResultsFragment.setWaitingFor(otherPlayers);
                showFragment(mWaitingForResultsFragment);
                break;
            case SCREEN_RESULTS:
                showFragment(DisplayResultsFragment.newInstance());
                break;
            case SCREEN_WHAT_YOUR_FRIENDS_THINK:
                // the fragment has room for three words
                args.putStringArrayList(WhatYourFriendsThinkFragment.WHAT_YOUR_FRIENDS_THINK,
                        new ArrayList<>(mNouns.subList(0, Math.min(3, mNouns.size()))));
                // Five nouns give the first three, two nouns give both, and an empty list gives an
                // empty list.
                WhatYourFriendsThinkFragment whatYourFriendsThinkFragment = WhatYourFriendsThinkFragment.newInstance();
                whatYourFriendsThinkFragment.setArguments(args);
                showFragment(whatYourFriendsThinkFragment);
                break;
            case SCREEN_FINAL_SCORES:
                // The results fragment serves as the final scores screen through this flag.
                args.putBoolean(DisplayResultsFragment.DISPLAY_FINAL_SCORE, true);
                DisplayResultsFragment finalScoresFragment = DisplayResultsFragment.newInstance();
                finalScoresFragment.setArguments(args);
                showFragment(finalScoresFragment);
                break;
            default:
                // Any kind without its own case, such as SCREEN_RECOVERING, shows the recovering
                // fragment.
                showFragment(RecoveringGameFragment.newInstance());
                break;
        }
    }

    // ---- GameDataProvider, PoseQuestionInfoProvider, RoundResultProvider

    @Override
    public Game getGame() {
        return mGame;
    }

    @Override
    public User getCurrentUser() {
        return mUser;
    }

    @Override
    public Round getRound() {
        return mGame.getCurrentRound();
    }

    @Override
    public List<User> getPlayers() {
        return mGame.getUsers();
    }

    /**
     * The players with the scores of the last revealed round; the caller sorts the list.
     */
    @Override
    public List<User> getUsersWithLastRoundResults() {
        // A new list on each call, so the caller's sorting does not reorder mResultUsers or the
        // game's own list.
        return new ArrayList<>(mResultUsers != null ? mResultUsers : mGame.getUsers());
    }

    // ---- the player's actions

    @Override
    public void signalStartGame() {
        try {
            // A JSONException from building the request is only logged, and the screen stays as it
            // is.
            playLBHService.startGame();
        } catch (JSONException e) {
            Utils.doLogException(e);
        }
    }

    @Override
    public void signalLeaveGame() {
        // The service is told first, then MainActivity is opened.
        playLBHService.leaveGame();
        startMainActivity();
    }

    @Override
    public List<Deck> getDecks() {
        return DeckRegistry.getDecksForGame(mGame);
    }

    /**
     * Only the host toggles, and only decks available in the game. The shown selection changes at
     * once; the server's follows with the next game update.
     *
     * @return true if the deck is now selected
     */
    @Override
    public boolean toggleDeckSelection(int deckId) {
        // Returns false without changing anything for a player who is not the host or for a deck
        // not offered in this game.
        if (!mGame.isHost(mUser) || !mGame.getAvailableDecks().contains(deckId)) {
            return false;
        }
        if (mGame.getSelectedDecks().contains(deckId)) {
            // Integer.valueOf selects remove(Object); remove(int) would treat the deck id as a
            // list index, so deck 5 in a two-item list would throw.
            mGame.getSelectedDecks().remove(Integer.valueOf(deckId));
            playLBHService.deselectDeck(deckId);
            return false;
        }
        // The local list changes before the service call, so the grid and isConfigValidToStart see
        // the change at once.
        mGame.getSelectedDecks().add(deckId);
        playLBHService.selectDeck(deckId);
        return true;
    }

    @Override
    public void finaliseDeckSelection() {
        playLBHService.finaliseDeckSelection();
    }

    @Override
    public boolean isConfigValidToStart() {
        // At least one deck must be selected to start.
        return !mGame.getSelectedDecks().isEmpty();
    }

    @Override
    public void onQuestionChosen(int idx) {
        // idx indexes the round's questions in the order that showScreen passed them to the
        // fragment.
        playLBHService.chooseQuestion(idx);
    }

    @Override
    public void writeCustomQuestion(Editable text) {
        playLBHService.writeOwnQuestion(text.toString());
    }

    @Override
    public void onPlayerSelected(User user, int roundPoints) {
        // Recorded before the screen changes, so that later updates of this same round map to the
        // waiting screen and do not pose the question again.
        mVotedRoundId = mGame.getCurrentRound().getId();
        playLBHService.vote(user, roundPoints);
        showScreen(SCREEN_WAITING_FOR_RESULTS);
    }

    @Override
    public void signalFinalScores() {
        showScreen(SCREEN_FINAL_SCORES);
    }

    /**
     * The screen for the game as last updated, normally the next round.
     */
    @Override
    public void signalContinue() {
        // Reset so that showScreen rebuilds even when the next kind matches the one shown before
        // the hold; this also ends the hold on updates.
        mScreen = SCREEN_NONE;
        showScreen(screenForGame());
    }

    @Override
    public void signalFinished(boolean playAgain) {
        // Releases the game in the service before leaving for MainActivity.
        playLBHService.finishedWithGame();
        startMainActivity();
    }

    /**
     * MainActivity buys "see the votes" once its billing connects, as its intent instructs.
     */
    @Override
    public boolean buySeeTheVotes(int gameId) {
        playLBHService.finishedWithGame();
        Intent intent = new Intent(this, MainActivity.class);
        // Clears the task so the player does not come back to this activity; MainActivity reads
        // the instruction and the game id extras.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("instruction", "seeTheVotes");
        intent.putExtra("seeTheVotesTarget", gameId);
        startActivity(intent);
        finish();
        return true;
    }

    // ---- buying a deck, as MainActivity does

    @Override
    public boolean buyDeck(int deckId) {
        // False until billing has connected.
        if (mBillingService == null) {
            return false;
        }
        String sku = DeckRegistry.getDeckbyId(deckId).getPlayStoreSku();
        Log.d(TAG, "Buying:" + sku);
        try {
            // Billing API version 3 and an in-app product with an empty developer payload; a
            // RESPONSE_CODE of 0 means a buy intent was returned.
            Bundle buyIntentBundle = mBillingService.getBuyIntent(3, getPackageName(), sku, "inapp", "{}");
            int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
            Log.d(TAG, "Bundle Intent Response code: " + responseCode);
            if (responseCode == 0) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // The Play Store screen's result returns to onActivityResult under
                // REQUEST_PURCHASE; the three zeros leave the intent flags unchanged and add no
                // extra flags.
                startIntentSenderForResult(pendingIntent.getIntentSender(),
                        REQUEST_PURCHASE, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
        return true;
    }

    private void verifyDeckPurchase(String purchaseData, String dataSignature) {
        try {
            // The purchase JSON's productId is the SKU; data that cannot be parsed counts as a
            // failed purchase.
            String sku = new JSONObject(purchaseData).getString("productId");
            new ValidatePaymentTask(sku, mUser, purchaseData, dataSignature, new ValidatePaymentTask.ValidatePaymentCallBack() {
                @Override
                public void onValidatePayment(String sku, String purchaseData, Response response) {
                    // Runs after the server answers; a null response or an error response fails
                    // the purchase.
                    if (response == null || response.isError()) {
                        purchaseFailed();
                    } else {
                        // On success the deck is marked as bought, and if the deck grid is showing
                        // it is redrawn with the new deck.
                        DeckRegistry.setDeckPurchased(sku);
                        if (mScreen == SCREEN_DECKS) {
                            mChooseDecksFragment.updateDecks();
                        }
                    }
                }
            }).execute();
        } catch (JSONException e) {
            Log.d(TAG, "Failed to parse purchase data.");
            purchaseFailed();
        }
    }

    private void purchaseFailed() {
        // Passes this message to onProgressFinish.
        onProgressFinish("Purchase failed!");
    }
}
