/*
 * Runs the question phase of a round. It shows the round's question, plays a typewriter sound for
 * two seconds, then moves the question up and slides in a grid of players to vote for while a
 * score progress bar runs. The host activity must implement PlayerSelectedListener and
 * PoseQuestionInfoProvider; onStart takes the round and the players from the provider, and
 * onResume creates the media player and calls poseQuestion. A tap on a player stops the bar, fades
 * the grid out and reports that player with the bar's points to the listener.
 */
package com.brarilin.letsbehonest.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarilin.letsbehonest.R;
import com.brarilin.letsbehonest.data.Round;
import com.brarilin.letsbehonest.data.User;
import com.brarilin.letsbehonest.utils.FontUtils;
import com.brarilin.letsbehonest.utils.Utils;
import com.brarilin.letsbehonest.views.GameProgressBar;
import com.brarilin.letsbehonest.views.UserGrid;

import java.util.ArrayList;
import java.util.List;

public class PoseQuestionFragment extends BaseFragment implements UserGrid.UserGridCallback {

    public static final String TAG = PoseQuestionFragment.class.getSimpleName();
    private static final int TYPEWRITER_LAYOUT = 0;

    private RelativeLayout mRoot;

    GameProgressBar roundScoreProgressBar;
    UserGrid userGrid;
    private TextView questionTextView;
    private RelativeLayout voteOptionsContainer;
    /**
     * Starts as an empty list in onCreate and is replaced in onStart. onCreateView runs before
     * onStart, so the grid built there starts from the empty list and is redrawn with the real
     * players later.
     */
    private List<User> players;
    private PlayerSelectedListener playerSelectedListener;
    private PoseQuestionInfoProvider poseQuestionInfoProvider;
    /**
     * Created in onResume, then released and set to null in onPause, so it is non-null only while
     * the fragment is resumed; the null checks in the start and stop helpers cover calls outside
     * that window.
     */
    private MediaPlayer typewriterMediaPlayer = null;


    public interface PlayerSelectedListener {
        /**
         * roundPoints is the score progress bar's getPoints value at the time of the tap.
         */
        void onPlayerSelected(User user, int roundPoints);
    }

    public interface PoseQuestionInfoProvider {
        Round getRound();

        List<User> getPlayers();
    }

    /**
     * Both interfaces must come from the host activity. A host missing either one fails at attach
     * with a ClassCastException that names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            playerSelectedListener = (PlayerSelectedListener) activity;
            poseQuestionInfoProvider = (PoseQuestionInfoProvider) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement interface: " + e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        players = new ArrayList<>();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Hide the status bar
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mRoot = (RelativeLayout) inflater.inflate(R.layout.fragment_pose_question, null);

        roundScoreProgressBar = (GameProgressBar) mRoot.findViewById(R.id.round_score_progress_bar);
        questionTextView = (TextView) mRoot.findViewById(R.id.question_text);
        voteOptionsContainer = (RelativeLayout) mRoot.findViewById(R.id.player_vote_options_container);

        // Built from the still-empty player list and not yet added to the layout;
        // recreateUserGridAndAddToLayout redraws it and adds it.
        userGrid = buildNewPlayersDisplay(players, true);

        FontUtils.setTypeface100(questionTextView);
        return mRoot;
    }

    /**
     * Called from every onResume, so the whole question sequence starts over each time the
     * fragment resumes.
     */
    private void poseQuestion() {
        Log.d(TAG, "poseQuestion");
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(questionTextView, View.ALPHA, 0.0f, 1.0f);
        fadeIn.setDuration(200);
        fadeIn.start();

        startTypewriterSound();

        // play the typewriter sound for a while, then switch to the voting layout
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopTypewriterSound();
                transitionToVotingLayout();
            }
        }, 2000);

    }

    private void startTypewriterSound() {
        if (typewriterMediaPlayer != null) {
            typewriterMediaPlayer.start();
        }
    }

    private void stopTypewriterSound() {
        // Only stops playback; releasing happens in onPause.
        if (typewriterMediaPlayer != null) {
            typewriterMediaPlayer.stop();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
    }

    public static PoseQuestionFragment newInstance() {
        return new PoseQuestionFragment();
    }

    @Override
    public void initUi(View parent) {

    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initData() {

    }

    @SuppressLint("NewApi")
    private void transitionToVotingLayout() {
        Log.d(TAG, "transitionToVotingLayout");
        // the delayed call may arrive after the fragment has been removed
        if (!isAdded()) {
            Log.d(TAG, "but we are not added, so will abandon");
            return;
        }

        recreateUserGridAndAddToLayout();

        View parent = ((View) questionTextView.getParent());
        // The distance from the question's current position up to the top of its parent; with a
        // 1000 px parent and 200 px text, (1000 - 200) / 2 = 400, so the text moves up 400 px.
        int amountOfCorrection = (parent.getHeight() - questionTextView.getHeight()) / 2;

        ObjectAnimator moveQuestionToTop = ObjectAnimator.ofFloat(questionTextView, View.TRANSLATION_Y, 0, -amountOfCorrection);
        moveQuestionToTop.setDuration(800);
        moveQuestionToTop.start();

        // slide the vote options up from below the question text while fading them in
        ObjectAnimator moveVoteContainerUpwards = ObjectAnimator.ofFloat(voteOptionsContainer, View.TRANSLATION_Y,
                Utils.convertDpToPixel(getResources(), 180) + questionTextView.getHeight(), 0);
        // The container starts 180 dp plus the question height below its resting place and fades
        // from transparent as it moves up.
        ObjectAnimator fadeInVoteOptions = ObjectAnimator.ofFloat(voteOptionsContainer, View.ALPHA, 0.0f, 1.0f);

        AnimatorSet anim = new AnimatorSet();
        anim.playTogether(moveVoteContainerUpwards, fadeInVoteOptions);
        anim.setDuration(1000);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // animation is complete, so now show and start the score progress bar
                roundScoreProgressBar.setVisibility(View.VISIBLE);
                // The bar starts only after the voting options are fully in place, so the points
                // timing begins once the players can be tapped.
                roundScoreProgressBar.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.start();
    }

    private void fadeOutUserGrid() {
        // Only the alpha is animated, so the container stays visible and in the layout after it
        // fades.
        if (voteOptionsContainer != null) {
            ObjectAnimator fadeOutVoteOptions = ObjectAnimator.ofFloat(voteOptionsContainer, View.ALPHA, 1.0f, 0.0f);
            fadeOutVoteOptions.setDuration(1000);
            fadeOutVoteOptions.start();
        }
    }

    private void fadeInUserGrid() {
        voteOptionsContainer.clearAnimation();
        voteOptionsContainer.setAlpha(1);
        voteOptionsContainer.setVisibility(View.VISIBLE);
    }

    private UserGrid buildNewPlayersDisplay(List<User> users, boolean showNames) {

        // This fragment is the grid's callback, so taps on players arrive in onUserClicked.
        UserGrid userGrid = new UserGrid(getActivity(), this);
        userGrid.drawGrid(users, showNames);
        return userGrid;
    }

    private void recreateUserGridAndAddToLayout() {

        // Reuses the grid built in onCreateView, redraws it with the players set in onStart, and
        // replaces anything already in the container with it.
        userGrid.drawGrid(players, true);
        voteOptionsContainer.removeAllViews();
        voteOptionsContainer.addView(userGrid);
    }

    @Override
    public void onUserClicked(User user) {
        // The bar is stopped before getPoints is read, both for the log and for the listener.
        roundScoreProgressBar.stop();
        fadeOutUserGrid();
        Log.d(TAG, "Clicked on: " + user.getName() + " with points time:" + roundScoreProgressBar.getPoints());
        playerSelectedListener.onPlayerSelected(user, roundScoreProgressBar.getPoints());
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        Round currentRound = poseQuestionInfoProvider.getRound();
        questionTextView.setText(currentRound.getQuestionText());
        if (currentRound.isFinalRound()) {
            // Doubling is set before the bar starts, which happens only after the voting animation
            // ends.
            roundScoreProgressBar.setDoubleScores();
        }
        // Replaces the list made in onCreate with the provider's list, which the grid uses when it
        // is redrawn for voting.
        players = poseQuestionInfoProvider.getPlayers();

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // Created only when absent; since onPause always releases it and sets it to null, each
        // resume gets a new player.
        if (typewriterMediaPlayer == null) {
            typewriterMediaPlayer = MediaPlayer.create(getActivity(), R.raw.typewriter_1_lite);
        }

        poseQuestion();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        if (typewriterMediaPlayer != null) {
            // Setting it to null after release lets onResume create a new player and turns a
            // pending delayed stop into a no-op.
            typewriterMediaPlayer.reset();
            typewriterMediaPlayer.release();
            typewriterMediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }
}
