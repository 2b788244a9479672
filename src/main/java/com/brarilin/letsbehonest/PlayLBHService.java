/*
 * Runs one game session for bound screens. onStartCommand builds a bare Game from the intent
 * extras and loads the user from preferences. Public methods then start the game, send questions,
 * pick decks or cast votes through async tasks, whose callbacks replace the shared game field and
 * post Game objects or events on the application bus. One Timer runs either a 5-second game-status
 * poll or a 1.5-second vote-result poll, and the checkingVote flag records which one is active.
 * Leaving the board sets a 15-minute alarm that stops monitoring; returning cancels the alarm and
 * restarts polling.
 */
package com.brarilin.letsbehonest;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.brarilin.letsbehonest.asynctask.CastVoteTask;
import com.brarilin.letsbehonest.asynctask.ChooseQuestionRequest;
import com.brarilin.letsbehonest.asynctask.FinalizeDeckSelectionTask;
import com.brarilin.letsbehonest.asynctask.LBHRequest;
import com.brarilin.letsbehonest.asynctask.LBHServerTask;
import com.brarilin.letsbehonest.asynctask.LeaveGameTask;
import com.brarilin.letsbehonest.asynctask.SelectDeckTask;
import com.brarilin.letsbehonest.asynctask.StartGameTask;
import com.brarilin.letsbehonest.asynctask.WriteQuestionRequest;
import com.brarilin.letsbehonest.data.Game;
import com.brarilin.letsbehonest.data.GamePlayer;
import com.brarilin.letsbehonest.data.GetVote;
import com.brarilin.letsbehonest.data.Question;
import com.brarilin.letsbehonest.data.Response;
import com.brarilin.letsbehonest.data.User;
import com.brarilin.letsbehonest.data.VoteResult;
import com.brarilin.letsbehonest.helper.JsonHelper;
import com.brarilin.letsbehonest.prefs.PrefsManager;
import com.brarilin.letsbehonest.singleton.AppSingleton;
import com.brarilin.letsbehonest.singleton.CommunicationManager;
import com.brarilin.letsbehonest.utils.ServerUtils;
import com.brarilin.letsbehonest.utils.Utils;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayLBHService extends Service implements StartGameTask.StartGameListener {
    public static final String TAG = PlayLBHService.class.getSimpleName();

    /**
     * Handed out by onBind; its getService returns this instance, so bound clients call the public
     * methods directly.
     */
    private final IBinder mBinder = new MyBinder();

    /**
     * Both values come from each non-alarm start intent and are built into the polling URLs when a
     * poll task is constructed. gameId falls back to 0 when the extra is absent, and
     * finaliseDeckSelection sends this field rather than game.getId().
     */
    public String userAccessToken;
    public int gameId;


    /**
     * A cancelled java.util.Timer cannot schedule again, so both schedule methods cancel this one
     * and assign a fresh Timer before scheduling.
     */
    private Timer checkGameStatusTimer;
    /**
     * Incremented on the Timer thread by every run of either poll task.
     */
    private int timerCallsCount = 0;

    /**
     * Null until the first start command and again after shutdownOperations. It is replaced by
     * onStartCommand, startedGame, finaliseDeckSelection and by the status poll, which writes it
     * from the Timer thread.
     */
    private Game game = null;

    /**
     * Loaded from preferences in onStartCommand and used for the host, round-host and vote checks.
     */
    private User user = null;
    private StartGameTask startGameTask = null;
    /**
     * Intent extra set by the alarm that tells the service to abandon game monitoring
     */
    private static final String ABANDON_GAME_MONITORING = "ABANDON_GAME_MONITORING";

    /**
     * Set to the application bus in onCreate, so posts on bus and on LBHApplication.TEMP_BUS reach
     * the same subscribers.
     */
    private Bus bus;
    /**
     * Replaced by its duplicate on each vote retry, so the cancel in stopGameMonitoring reaches
     * the latest attempt.
     */
    private CastVoteTask castVoteTask;
    /**
     * True while the vote results are polled, so that a restart of monitoring polls them again
     */
    private boolean checkingVote = false;

    /**
     * @return true if we have a reference to a game
     */
    public boolean hasActiveGame() {
        boolean hasGame = game != null;
        Log.d(TAG, "hasActiveGame:" + String.valueOf(hasGame));
        return hasGame;
    }

    /**
     * Guards run in order: a pending task, then the host check, which dereferences game and so
     * needs a prior start command.
     */
    public void startGame() throws JSONException {
        // Only one start task at a time; startedGame, or giving up, clears the field so another
        // start can be issued. The game must already be set, or isHost fails on null.
        if(startGameTask != null) {
            Log.d(TAG,"already got a task to start the game");
        } else if(!game.isHost(user)){
            Log.e(TAG,"Trying to start when not the host");
        } else {
            startGameTask = new StartGameTask(game, user, this);
            startGameTask.execute();
        }
    }

    /**
     * The request currently in progress with the server and its listener, kept so that
     * a failed request can be retried.
     */
    private LBHServerTask.LBHServerTaskListener activeServerRequestListener;
    /**
     * A non-null value marks a question request in flight, and chooseQuestion and writeOwnQuestion
     * both refuse to start another while it is set.
     */
    private LBHRequest activeServerRequest = null;

    /**
     * questionIndex indexes the current round's question list, and a value outside it throws from
     * List.get. Three guards come first: no request in flight, game active, user is the round
     * host.
     */
    public void chooseQuestion(int questionIndex){
        if(activeServerRequest != null) {
            Log.d(TAG,"already got a task underway");
        } else if(!game.isStatusActive()){
            Log.e(TAG,"Trying to choose question when game not started");
        } else if(!game.isCurrentRoundHost(user)) {
            Log.e(TAG, "Trying to choose question when not the round host");
        } else {
            Log.d(TAG,"Choosing question:" + String.valueOf(questionIndex) + " - " + game.getCurrentRound().getQuestions().get(questionIndex).getText()  );
            // The request carries the chosen Question object, read again from the round by the
            // same index used in the log line above.
            activeServerRequest = new ChooseQuestionRequest(user, game, game.getCurrentRound().getQuestions().get(questionIndex));
            activeServerRequestListener = new LBHServerTask.LBHServerTaskListener() {
                @Override
                public void finishedTask(JSONObject res) {
                    // Success needs a response of "ok" in any case plus both fields; a missing
                    // field throws, is caught, and leaves success false, so the retry path runs.
                    // For example, {"response":"OK","question_text":"Q","start_time":120} posts
                    // QuestionChosenEvent("Q", 120).
                    boolean success = false;
                    String questionText = "";
                    int voteStartTime = 0;
                    try {
                        String response = res.getString("response");
                        if("ok".equalsIgnoreCase(response)){
                            questionText = res.getString("question_text");
                            voteStartTime = res.getInt("start_time");
                            success = true;

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(success) {
                        // Cleared on success (and in activeServerRequestFailed once the retries
                        // give up), so a failure keeps the request and listener for it to resend;
                        // clearing also reopens the slot for the next question request.
                        activeServerRequest = null;
                        activeServerRequestListener = null;
                        // post that the question has been chosen
                        LBHApplication.TEMP_BUS.post(new QuestionChosenEvent(questionText, voteStartTime));

                    } else {
                        activeServerRequestFailed();

                    }

                }

                @Override
                public void unableToCompleteTask() {
                    Log.e(TAG, "Failed to complete task");
                    activeServerRequestFailed();
                }
            };

            // Every resend in activeServerRequestFailed reuses this same request and listener
            // pair, so the listener fields must stay set until success or giving up.
            LBHServerTask chooseQuestionTask = new LBHServerTask(activeServerRequest, activeServerRequestListener);
            chooseQuestionTask.execute();

        }

    }

    /**
     * Works like chooseQuestion, with the same guards and the same response handling, but sends
     * free text in place of a Question from the round.
     */
    public void writeOwnQuestion(String text) {
        if(activeServerRequest != null) {
            Log.d(TAG,"already got a task underway");
        } else if(!game.isStatusActive()){
            Log.e(TAG,"Trying to write question when game not started");
        } else if(!game.isCurrentRoundHost(user)) {
            Log.e(TAG, "Trying to write question when not the round host");
        } else {
            Log.d(TAG,"WRITING question:" + text + " - Rnd:" + game.getCurrentRound());
            activeServerRequest = new WriteQuestionRequest(user, game, text);
            activeServerRequestListener = new LBHServerTask.LBHServerTaskListener() {
                @Override
                public void finishedTask(JSONObject res) {
                    // A reply missing question_text or start_time counts as a failure exactly as a
                    // non-ok response does.
                    boolean success = false;
                    String questionText = "";
                    int voteStartTime = 0;
                    try {
                        String response = res.getString("response");
                        if("ok".equalsIgnoreCase(response)){
                            questionText = res.getString("question_text");
                            voteStartTime = res.getInt("start_time");
                            success = true;

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(success) {
                        activeServerRequest = null;
                        activeServerRequestListener = null;
                        // post that the question has been chosen
                        LBHApplication.TEMP_BUS.post(new QuestionChosenEvent(questionText, voteStartTime));

                    } else {
                        activeServerRequestFailed();

                    }

                }

                @Override
                public void unableToCompleteTask() {
                    Log.e(TAG, "Failed to complete task");
                    activeServerRequestFailed();
                }
            };

            LBHServerTask writeQuestionTask = new LBHServerTask(activeServerRequest, activeServerRequestListener);
            writeQuestionTask.execute();

        }


    }

    /**
     * Shared retry path for both question requests. It throws if no request is active, because the
     * listener pair is needed to resend.
     */
    private void activeServerRequestFailed() {
        if(activeServerRequest == null){
            Log.e(TAG,"Active server request failure handler called without active request");
            throw(new RuntimeException("Active server request failure handler called without active request"));
        }

        // A fresh task is created each time with the same request, whose attempt count decides the
        // cut-off. For example, at 0 to 4 attempts the request is sent again, and at 5 the service
        // gives up.
        if(activeServerRequest.getAttempts() < 5){
            LBHServerTask activeRequestTask = new LBHServerTask(activeServerRequest, activeServerRequestListener);
            activeRequestTask.execute();
        } else {
            // Given up: the slot is freed so that the round host can send a question again
            activeServerRequest = null;
            activeServerRequestListener = null;
            // Subscribers see a GameError only after the retries are exhausted, not on each failed
            // try.
            LBHApplication.TEMP_BUS.post(new GameError("Problem"));
        }
    }

    /**
     * Called when the user is first leaving the game board view
     */
    public void playerAwayFromGame() {
        // Only arms the alarm; polling continues until the alarm's intent arrives in
        // onStartCommand.
        Log.d(TAG, "Player is away from game, schedule shutdown in short time");
        int minutes = 15;
        scheduleAbandonGameMonitoringAlarm(minutes);
    }

    /**
     * Cancelling first means a pending alarm cannot stop the polling that restartGameMonitoring
     * just started.
     */
    public void playerBackToGame() {
        Log.d(TAG, "Player is back to game, cancel scheduled shutdown and restart game monitoring");
        cancelAbandonGameMonitoringAlarm();
        restartGameMonitoring();
    }

    /**
     * The pending intent targets this service with the abandon extra set, so the alarm comes back
     * through onStartCommand.
     */
    private void scheduleAbandonGameMonitoringAlarm(int minutes) {

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent actionIntent = new Intent(this, PlayLBHService.class);
        actionIntent.putExtra(ABANDON_GAME_MONITORING, true);
        // Request code 0 and identical extras let cancelAbandonGameMonitoringAlarm rebuild a
        // matching PendingIntent. FLAG_CANCEL_CURRENT cancels any earlier one first, so only the
        // latest alarm's intent stays live.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, actionIntent
                , PendingIntent.FLAG_CANCEL_CURRENT);

        // For example, 15 minutes gives 15 * 60 * 1000 = 900000 ms. The product is computed in int
        // before widening to long, so it stays exact only up to 35791 minutes.
        long withinTime = minutes * 60 * 1000;

        long elapsedRealTime = SystemClock.elapsedRealtime()+withinTime;

        // ELAPSED_REALTIME counts from boot, sleep included, and does not wake the device, so
        // delivery can come later than the set time.
        am.set(AlarmManager.ELAPSED_REALTIME
                , elapsedRealTime
                , pendingIntent);
        Log.d(TAG, "Alarm set to abandon game monitoring for "
                + withinTime + "ms from now");
    }

    private void cancelAbandonGameMonitoringAlarm() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent actionIntent = new Intent(this, PlayLBHService.class);
        actionIntent.putExtra(ABANDON_GAME_MONITORING, true);
        // The rebuilt intent matches the scheduled one. Cancelling the PendingIntent and removing
        // the alarm together means neither the old intent nor the alarm can still reach
        // onStartCommand.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, actionIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        pendingIntent.cancel();
        am.cancel(pendingIntent);
        Log.d(TAG, "Cancelled alarm for abandoning the game monitoring");

    }



    /**
     * Both branches replace the Timer, so whichever poll was running is stopped before the new one
     * starts.
     */
    private void restartGameMonitoring() {
        // A vote awaiting its results restarts the vote poll; otherwise the game-status poll
        // restarts.
        if(game == null) {
            Log.d(TAG, "No game, start!");
            scheduleCheckGameTask();
        } else if(checkingVote) {
            Log.d(TAG, "Voted, poll the vote results again");
            scheduleCheckVoteTask();
        } else {
            Log.d(TAG, "For now, just start polling again");
            scheduleCheckGameTask();
        }
    }

    /**
     * Cancels the pending start task, the latest vote task and the shared Timer. It leaves game,
     * user and any in-flight question request untouched, so monitoring can later restart from the
     * same state.
     */
    private void stopGameMonitoring() {
        if(startGameTask != null){
            startGameTask.cancel(true);
        }
        if(castVoteTask != null) {
            castVoteTask.cancel(true);}

        if(checkGameStatusTimer != null) {
            checkGameStatusTimer.cancel();
        }
    }

    /**
     * Called by a player to "leave" the game. Different from a scheduled abandonment
     */
    public void leaveGame() {
        // The server callback only logs, and shutdownOperations runs straight after the request is
        // issued without waiting for the reply.
        Log.d(TAG, "Implement leave game");
        if(game!=null){
            // only directly call leave game if we actually ever had a game

            CommunicationManager.getInstance(this).leaveGame(game.getId(), new LeaveGameTask.LeaveGameCallback() {
                @Override
                public void onLeaveGame(String result) {
                    Log.d(TAG, "onLeaveGame callback");


                }
            });
        } else {
            Log.d(TAG, "Trying to leave game but no game found. Will not send leave request to server.");

        }

        // regardless of our ability to actually cause the service to know of the leave
        // we will clean up the service now
        shutdownOperations();

    }

    /**
     * Same local cleanup as leaveGame, but no leave request is sent to the server.
     */
    public void finishedWithGame() {
        shutdownOperations();
    }


    /**
     * Both selectDeck and deselectDeck delegate to one request builder and differ only in the
     * selected flag.
     */
    public void selectDeck(int deckId) {
        Log.d(TAG, "Selecting deckId:" + deckId);
        boolean selected = true;
        sendDeckSelectionRequest(deckId, selected);

    }

    public void deselectDeck(int deckId) {
        Log.d(TAG, "Deselecting deckId:" + deckId);
        boolean selected = false;
        sendDeckSelectionRequest(deckId, selected);

    }

    /**
     * The body is built by JsonHelper, and game must be set because its id goes into the request.
     * The result is only logged, so the game is not refreshed from this reply.
     */
    private void sendDeckSelectionRequest(int deckId, boolean selected) {
        String jsonForDeckSelection = JsonHelper.getJSONForDeckSelection(this, deckId, selected);
        CommunicationManager.getInstance(this).selectDeck(game.getId(), jsonForDeckSelection, new SelectDeckTask.SelectDeckCallback() {
            @Override
            public void onSelectDeck(String result) {
                Log.d(TAG, "selectDeck result:" + result);

            }
        });
    }

    /**
     * A non-null game from the server replaces the local one and is posted, while null is treated
     * as failure and posts a GameError.
     */
    public void finaliseDeckSelection() {
        CommunicationManager.getInstance(this).finalizeDeckSelection(gameId, new FinalizeDeckSelectionTask.FinalizeDeckSelectionCallback() {
            @Override
            public void onFinalizeDeckSelection(Game finalizedGame) {

                if(finalizedGame != null) {
                    game = finalizedGame;
                    bus.post(game);
                } else {
                    bus.post(new GameError("Problem while finalising deck selection"));

                }
            }
        });

    }



    /**
     * Clearing startGameTask lets another start be issued. GameStartedEvent is posted before the
     * Game so subscribers learn of the start before they get the update.
     */
    @Override
    public void startedGame(Game startedGame) {
        Log.i(TAG, "Just started the game"+startedGame.getId());
        this.game=startedGame;
        this.startGameTask = null;
        // first announce that the game has started
        bus.post(new GameStartedEvent(game));
        // and then send the game
        bus.post(game);


    }

    /**
     * Ignored when no start task is pending, for example after stopGameMonitoring cancelled it.
     * For example, a duplicate that reports 6 attempts is dropped, and up to 5 attempts another
     * duplicate runs.
     */
    @Override
    public void unableToStartGame() {
        if(startGameTask!=null) {
            // Gives up once the task reports more than five attempts, and clears it so that the
            // host can start again. A task runs once, so a retry is a new task that keeps the count.
            if(startGameTask.getAttempts()>5) {
                startGameTask = null;
                bus.post(new GameError("Failed to start game after 5 attempts, abandoning"));
            } else {
                startGameTask = startGameTask.duplicateTask();
                startGameTask.execute();
            }
        }

    }

    public Game getGame() {
        return game;
    }

    /**
     * Called when the system creates the service
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate");

        this.bus = LBHApplication.TEMP_BUS;
        // Registered so that produceGame hands the game to every screen that registers.
        bus.register(this);

        // Creating the Timer here means the first schedule call can always cancel it without a
        // null check.
        checkGameStatusTimer = new Timer();


    }


    /**
     * Called for each start command that service receives
     * @param intent
     * @param flags
     * @param startId
     * @return int returns how we should continue to handle this request if we are restarted after
     * the service being killed: START_NOT_STICKY or START_REDELIVER_INTENT
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The flags below are only logged and do not change how the intent is handled.
        super.onStartCommand(intent, flags, startId);

        if ((flags&START_FLAG_REDELIVERY) > 0) {
            Log.d(TAG,"onStartCommand with START_FLAG_REDELIVERY flag and startId:"+Integer.toHexString(startId));
        }
        if ((flags&START_FLAG_RETRY) > 0) {
            Log.d(TAG, "onStartCommand with START_FLAG_RETRY flag and startId:" + Integer.toHexString(startId));

        }
        if (flags==0) {
            Log.d(TAG, "onStartCommand with no flags and startId:" + Integer.toHexString(startId));
        }
        Log.d(TAG, "onStartCommand with intent:" + intent + " and current game:" + game);

        int startMethod = 0;
        // The alarm intent only stops polling and keeps game and user, so playerBackToGame can
        // resume with them. START_NOT_STICKY means the system will not recreate the service for
        // it.
        if (intent.hasExtra(ABANDON_GAME_MONITORING) && intent.getBooleanExtra(ABANDON_GAME_MONITORING, false)) {

            Log.d(TAG, "The alarm has triggered, we should probably stop polling etc");
            stopGameMonitoring();
            // for now we will not be re-started if android kills us
            startMethod = Service.START_NOT_STICKY;

        } else {
            /**
             * These details are used for all our server interactions
             */
            this.userAccessToken = intent.getStringExtra("USER_ACCESS_TOKEN");
            // Any other start intent resets the session: the token and id are taken from the
            // extras, and game becomes a new object holding only id and name, which drops any
            // state loaded before.
            this.gameId = intent.getIntExtra("GAME_ID", 0);

            String gameName = intent.getStringExtra("GAME_NAME");

            Log.d(TAG, "onStartCommand - gameId[" + gameId + "] gameName[" + gameName + "]");
            Log.v(TAG, "userAccessToken received:" + (userAccessToken != null));

            // create a Game object
            game = new Game();
            game.setId(gameId);
            game.setName(gameName);

            // get our user
            user = PrefsManager.getUser(this);

            // START_REDELIVER_INTENT makes the system redeliver this same intent if the process is
            // killed, so the session details are rebuilt on restart.
            startMethod = Service.START_REDELIVER_INTENT;
        }

        return startMethod;
    }


    /**
     * Otto calls this producer when a subscriber registers, so each new screen gets the current
     * game at once (null before the first start command).
     */
    @Produce
    public Game produceGame() {
        Log.d(TAG, "Producing a game update" );
        return game;

    }


    /**
     * Clears checkingVote so restartGameMonitoring picks the status poll next time. The poll runs
     * at once and then every 5000 ms.
     */
    private void scheduleCheckGameTask() {
        Log.d(TAG, "scheduleCheckGameTask");
        checkingVote = false;
        checkGameStatusTimer.cancel();
        checkGameStatusTimer=new Timer();
        checkGameStatusTimer.schedule(new CheckGameStatusTask(this), 0, 5000L);
    }

    /**
     * Sets checkingVote so a restart resumes vote polling. game must have a current round, and its
     * id is fixed into the poll URL now, so a later round change does not move this poll. It runs
     * at once and then every 1500 ms.
     */
    private void scheduleCheckVoteTask() {
        Log.d(TAG, "scheduleCheckVoteTask");
        checkingVote = true;
        checkGameStatusTimer.cancel();
        checkGameStatusTimer=new Timer();
        checkGameStatusTimer.schedule(new CheckVoteStatusTask(this, game.getCurrentRound().getId()), 0, 1500L);



    }

    /**
     * Each call replaces castVoteTask. On an error reply the task is duplicated and re-run while
     * getDuplicates() is below 5, and then a GameError is posted. On success the Timer switches to
     * the vote-result poll.
     */
    public void vote(User player, int points) {
        castVoteTask = new CastVoteTask(this.game, this.user , player, points, new CastVoteTask.SubmitVoteCallback() {
            @Override
            public void onSubmitVote(Response result) {
                if(result.isError()) {
                    Log.e(TAG, "Error on casting vote");
                    if (castVoteTask.getDuplicates() < 5) {
                        castVoteTask = castVoteTask.duplicateTask();
                        Log.e(TAG, "Duplicating and retrying for the time:"+castVoteTask.getDuplicates());
                        castVoteTask.execute();
                    }else {
                        Log.e(TAG, "Error multiple times");
                        bus.post(new GameError("Unable to cast vote"));
                    }
                } else {
                    scheduleCheckVoteTask();

                }
            }
        });
        castVoteTask.execute();


    }



    /**
     * Runs on the Timer thread. The URL is fixed at construction from gameId and the token, so a
     * start command that changes them only takes effect in tasks built after it.
     */
    private class CheckGameStatusTask extends TimerTask {
        final PlayLBHService owner;
        final String url;


        private CheckGameStatusTask(PlayLBHService owner) {
            this.owner = owner;
            this.url = "https://letsbehonest.example/api/v1/games/"
                    + String.valueOf(gameId)+"?"
                    + userAccessToken;
        }

        @Override
        public void run() {
            timerCallsCount++;

            try {
                // A null or empty body skips the update and the post for this tick, and the timer
                // keeps polling.
                String res = ServerUtils.makeJsonGETRequest(url, AppSingleton.getInstance().getHttpContext());

                Log.d(TAG, "SVC GET GAME RESULT '" + res + "'");

                // we have a result, manipulate it
                if (res != null && !res.isEmpty()) {
                    // we have some json to parse
                    JSONObject gameJson = new JSONObject(res);

                    // parse the json with the server utils
                    Game updatedGame = ServerUtils.parseGameFromJSONObject(gameJson);
                    // check what from our old
                    // game changed

                    // if there is a new game status the announce this
                    if (owner.getGame() != null) {
                        // Transitions are checked only when a previous game exists. LOBBY to
                        // CHOOSING_DECKS posts ConfiguringGameEvent; LOBBY to ACTIVE and
                        // CHOOSING_DECKS to ACTIVE pass; UNKNOWN and ACTIVE accept any new state.
                        // Any other change throws, is caught at the end of run, and so this tick
                        // neither replaces game nor posts.
                        Game.State oldState = owner.getGame().getGameState();
                        Game.State newState = updatedGame.getGameState();

                        if(oldState != newState) {
                            Log.d(TAG, "Game changed from :"+oldState+" to:"+newState);
                            switch (oldState) {
                                case UNKNOWN:
                                    // same same, unknown is meant to be for our own internal unknown, not from server
                                case ACTIVE:
                                    break;
                                case CHOOSING_DECKS:
                                    switch (newState) {
                                        case ACTIVE:
                                            break;
                                        default:
                                            String msg = "Illegal state after CHOOSING_DECKS:" + newState;
                                            throw new RuntimeException(msg);
                                    }
                                    break;

                                case LOBBY:
                                    switch (newState) {
                                        case CHOOSING_DECKS:
                                            bus.post(new ConfiguringGameEvent(updatedGame));
                                            break;
                                        case ACTIVE:
                                            break;
                                        default:
                                            String msg = "Illegal state after LOBBY:" + newState;
                                            throw new RuntimeException(msg);
                                    }
                                    break;
                                default:
                                    String msg = "Unimplemented state:" + oldState;
                                    throw new RuntimeException(msg);
                            }

                        }

                    }



                    // in any case, replace the old game with the new updated game
                    owner.game = updatedGame;

                    // if the new game's current round has question
                    if(updatedGame.getCurrentRound() != null) {


                        // if the round has a question text then stop monitoring
                        if(updatedGame.getCurrentRound().hasQuestion())

                            cancel();
                        else {
                            // we may be the round host, this situation also requires
                            // monitoring to be stopped until we select a question
                            if (updatedGame.getCurrentRound().isRoundHost(user)) {
                                // TimerTask.cancel stops only this task; the Timer object stays,
                                // and the next schedule call replaces it. Polling thus pauses
                                // while the round already has a question, or while this user is
                                // the round host and must choose one.
                                cancel();
                            }
                        }
                    } else {
                        // No current round on an ACTIVE game triggers shutdownOperations from the
                        // Timer thread, which cancels the Timer that is running this task; the
                        // post below still goes out.
                        Log.d(TAG,"The game does not have a current round");
                        if(updatedGame.getGameState() == Game.State.ACTIVE) {
                            Log.d(TAG,"The game does not have a current round, but is active. Probably a finished game!");
                            Log.d(TAG,"Shutting self down!");
                            shutdownOperations();
                        }
                    }

                    // Every parsed response is posted, whether or not the state changed.
                    bus.post(updatedGame);

                }
            } catch(Exception e) {
                // Catching every exception here keeps the Timer alive, so a bad tick is logged and
                // the next one still runs.
                Utils.doLogException(e);
            }

        }
    }

    private class CheckVoteStatusTask extends TimerTask {
        final PlayLBHService owner;
        final String url;


        /**
         * The round id is passed in so results are requested for the round that was current when
         * the vote was cast.
         */
        private CheckVoteStatusTask(PlayLBHService owner, int gameRoundId) {
            this.owner = owner;
            this.url = "https://letsbehonest.example/api/v1/games/"
                    + String.valueOf(gameId)+"/results?"
                    + userAccessToken
                    + "&game_round_id="+gameRoundId;
        }

        @Override
        public void run() {
            timerCallsCount++;

            try {
                String res = ServerUtils.makeJsonGETRequest(url, AppSingleton.getInstance().getHttpContext());

                // Gson returns null for a null body, and the call below then throws; the exception
                // is caught at the end of run, so the poll simply tries again 1.5 seconds later.
                Log.d(TAG, "SVC GET VOTE RESULT " + res);

                    // we have some json to parse
                    GetVote getVoteResponse = AppSingleton.getInstance().getGson().fromJson(res,  GetVote.class);

                    // if the vote has not finished yet announce that we are waiting
                    if(getVoteResponse.isNotYetFinished()) {
                        // Posted on every tick until the server reports the vote finished.
                        bus.post(new WaitingForResultsEvent(getVoteResponse));

                    } else {
                        VoteResult voteResult = getVoteResponse.getVoteResult(user.getId());
                        if(voteResult.hasNouns()) {
                            voteResult.getDescription();
                        }
                        // The end time is cast to int, reduced by 4, then scaled by 1000. For
                        // example, an end time of 30 gives 26000.
                        int revealTime = ((int)getVoteResponse.getEndTime()-4) * 1000;

                        // Copies each returned player's score onto the game user with the same id;
                        // players with no match are skipped. game here is the service field at the
                        // time of the tick.
                        for(int i=0; i<getVoteResponse.getGamePlayers().size(); i++)
                        {
                            for(int j=0; j<game.getUsers().size(); j++)
                            {
                                GamePlayer gamer = getVoteResponse.getGamePlayers().get(i);
                                if(gamer.getUser_id() == game.getUsers().get(j).getId())
                                {
                                    game.getUsers().get(j).setScore(gamer.getScore());
                                }
                            }
                        }

                        // Subscribers get the reveal before the switch below replaces the Timer,
                        // which cancels this task along with it.
                        bus.post(new RevealEvent(revealTime, voteResult, getVoteResponse));

                        scheduleCheckGameTask();
                    }


            } catch(Exception e) {
                Utils.doLogException(e);
            }

        }
    }

    private void shutdownOperations() {
        // Timers and tasks are stopped before the game is dropped and the service stops, and so is
        // an alarm set when the player left the board.
        stopGameMonitoring();
        // stopSelf only requests the stop; onDestroy then runs stopGameMonitoring again and
        // unregisters from the bus.
        cancelAbandonGameMonitoringAlarm();
        game=null;
        stopSelf();
    }

    /**
     * Called when the system has done with service, best place to tidy up
     */
    @Override
    public void onDestroy() {
        // Unregistering here balances the register in onCreate, so the bus stops producing or
        // delivering to this instance.
        super.onDestroy();

        Log.d(TAG, "onDestroy");
        stopGameMonitoring();
        bus.unregister(this);

    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");

        return super.onUnbind(intent);
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        Log.d(TAG, "onTrimMemory");

    }

    /**
     * Event classes are inner, non-static classes, so each instance holds a reference to this
     * service. This one carries the question text and the server's start_time.
     */
    public class QuestionChosenEvent {
        public final String questionText;
        public final int startTime;

        public QuestionChosenEvent(String questionText, int startTime) {
            this.questionText = questionText;
            this.startTime = startTime;
        }
    }

    public class GameStartedEvent {
        public final Game game;

        public GameStartedEvent(Game updatedGame) {
            this.game = updatedGame;
        }
    }

    /**
     * endTime holds the reveal value computed in CheckVoteStatusTask, not the raw end time from
     * the server.
     */
    public class RevealEvent {
        public final int endTime;
        public final VoteResult voteResult;
        public final GetVote getVoteResponse;

        public RevealEvent(int endTime, VoteResult voteResult, GetVote getVoteResponse) {

            this.endTime = endTime;
            this.voteResult = voteResult;
            this.getVoteResponse = getVoteResponse;
        }
    }

    /**
     * Carries the latest poll reply, so subscribers can show progress while votes are still coming
     * in.
     */
    public class WaitingForResultsEvent {
        public final GetVote getVoteResponse;

        public WaitingForResultsEvent(GetVote getVoteResponse) {
            this.getVoteResponse = getVoteResponse;
        }
    }

    /**
     * Posted when the game moves from the lobby to choosing decks
     */
    public class ConfiguringGameEvent {
        /**
         * The game here is the freshly parsed one, posted before the service field is replaced.
         */
        public final Game game;

        public ConfiguringGameEvent(Game game) {
            this.game = game;
        }
    }

    public class ChooseQuestionEvent {
        public final Game game;

        public ChooseQuestionEvent(Game game) {
            this.game = game;
        }
    }

    public class WaitingForQuestionEvent {
        public final Game game;

        public WaitingForQuestionEvent(Game game) {
            this.game = game;
        }
    }

    public class QuestionAvailableEvent {
        public final Game game;

        public QuestionAvailableEvent(Game game) {
            this.game = game;
        }
    }

    /**
     * Gives bound clients direct access to this service's public methods.
     */
    public class MyBinder extends Binder {
        public PlayLBHService getService() {
            // Return this instance so clients can call public methods
            return PlayLBHService.this;
        }
    }

    /**
     * Let the interested other parties know that an error has occured
     */
    public  class GameError {
        /**
         * Free text only, with no error code; for example, the question retry path passes
         * "Problem".
         */
        private final String cause;
        public GameError(String cause){
            this.cause = cause;
        }

        public String getCause() {
            return cause;
        }

        @Override
        public String toString() {
            return "GameError:"+getCause();
        }
    }


}
