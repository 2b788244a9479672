/*
 * Plays the end of a round as a timed chain of full-screen layouts: a holding screen, a three-step
 * countdown with a beep per step, then a winner or loser screen showing the vote count, after
 * which it finishes with RESULT_OK. Each stage clears the single root LinearLayout and inflates
 * its own layout into it. Each stage is started by a Handler delay or an animator callback of the
 * stage before it. The two MediaPlayer fields are created in onResume and released in onPause, so
 * sounds play only while the activity is resumed, and the play helpers skip a released player.
 */
package com.brarilin.letsbehonest.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarilin.letsbehonest.R;
import com.brarilin.letsbehonest.utils.FontUtils;
import com.brarilin.letsbehonest.utils.Utils;

import java.util.ArrayList;

/**
 * Shows the round's end: a countdown, then the winner or loser animation with the vote count.
 */

public class AnimationActivity extends Activity {

    public static final String TAG = AnimationActivity.class.getSimpleName();

    /**
     * Intent extra keys read by getExtras; the launching Intent must use these names.
     */
    public static final String KEY_WINNER = "winner";
    public static final String KEY_VOTES_COUNT = "votes_count";
    public static final String KEY_NOUNS = "nouns";
    public static final String KEY_END_TIME = "end_time";

    /**
     * After this many milliseconds on the winner screen, a tap on the background can finish the
     * activity early.
     */
    private static final int START_NEW_ROUND_ON_CLICK_DELAY_MILISECONDS = 4000;
    /**
     * Both result screens finish the activity automatically after this delay, unless a
     * winner-screen tap has already done so.
     */
    private static final int START_NEW_ROUND_DELAY_MILISECONDS = 10000;

    LinearLayout rootView;
    ArrayList<String> nouns;
    boolean winner = false;
    int votesCount = 0;
    /**
     * These defaults are overwritten in getExtras, and Bundle.getInt gives 0 for an absent key, so
     * a missing end time starts the countdown at once rather than after 5000 ms.
     */
    int endTime = 5000;

    // used for counting down number of animations (sounds / visual)
    int mAnimationRepeatCount = 0;

    private MediaPlayer countdownSoundMediaPlayer = null;
    private MediaPlayer winnerSoundMediaPlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Hides the status bar and navigation bar so every stage fills the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // One root view is reused by every stage, and each stage removes its children before
        // inflating its own layout.
        rootView = new LinearLayout(this);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.setBackgroundResource(R.drawable.bg_main_dark);
        setContentView(rootView);

        nouns = new ArrayList<>();

        getExtras();

        // Starts the chain; every later stage is reached only through callbacks that begin here.
        phonesOnForeheadLayout(winner, votesCount, nouns, endTime);
    }

    void getExtras() {

        Bundle extras = getIntent().getExtras();
        // The launching Intent must carry extras. The values read here are passed as arguments to
        // each later stage and are not read again.
        winner = extras.getBoolean(KEY_WINNER);
        votesCount = extras.getInt(KEY_VOTES_COUNT);
        nouns = getIntent().getStringArrayListExtra(KEY_NOUNS);
        endTime = extras.getInt(KEY_END_TIME);
    }

    private void phonesOnForeheadLayout(
            final boolean winner, final int votesCount,
            final ArrayList<String> nouns, int endTime) {

        rootView.removeAllViews();

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        layoutInflater.inflate(R.layout.layout_phones_on_forehead, rootView);

        // The Handler is created on the main thread, so the countdown stage runs on the UI thread
        // after endTime milliseconds.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // after the given time, switch to the countdown
                animateCountdownLayout(winner, votesCount, nouns);
            }
        }, endTime);
    }

    private void animateCountdownLayout(final boolean winner, final int votesCount,
                                        final ArrayList<String> nouns) {

        rootView.removeAllViews();

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View v = layoutInflater.inflate(R.layout.layout_countdown, rootView);

        final ProgressBar circularPieAnimation = (ProgressBar) v.findViewById(R.id.circular_animation);

        final TextView countdownTextView = (TextView) v.findViewById(R.id.circular_animation_count);
        final ImageView circleBehindCountdownTextView = (ImageView) v.findViewById(R.id.circular_animation_behind_number);

        FontUtils.setTypefaceHeavy(countdownTextView);

        // Number shown in the circle; each animator repeat lowers it by one.
        mAnimationRepeatCount = 3;
        countdownTextView.setText(String.valueOf(mAnimationRepeatCount));

        RotateAnimation tvAnim = new RotateAnimation(0.0f, -90.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        tvAnim.setFillBefore(true);
        tvAnim.setFillEnabled(true);
        tvAnim.setFillAfter(true);

        // Each run fills the progress bar from 0 to 10000 over one second.
        ObjectAnimator animation = ObjectAnimator.ofInt(circularPieAnimation, "progress", 0, 10000); // see this max value coming back here, we animate towards that value
        animation.setDuration(1000); // in milliseconds
        // A repeat count of 3 gives four runs, about four seconds. The start callback beeps once,
        // and each of the three repeats beeps again and lowers the counter 3→2→1→0.
        animation.setRepeatCount(3);

        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                playCountdownSound();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }


            @Override
            public void onAnimationRepeat(Animator animation) {
                playCountdownSound();

                mAnimationRepeatCount--;
                countdownTextView.setText(String.valueOf(mAnimationRepeatCount));

                // On the third repeat the counter reaches 0, so for the final run the number, its
                // backing circle and the progress ring are hidden instead of showing 0.
                if (mAnimationRepeatCount <1) {
                    countdownTextView.setVisibility(View.INVISIBLE);
                    countdownTextView.setTextColor(getResources().getColor(android.R.color.transparent));

                    circleBehindCountdownTextView.setVisibility(View.INVISIBLE);

                    circularPieAnimation.setVisibility(View.INVISIBLE);
                }
            }


            @Override
            public void onAnimationEnd(Animator animation) {

                // Picks the result stage from the winner extra once the fourth run has ended.
                if(winner)
                    animateWinnerLayout(votesCount, nouns);
                else
                    animateLoserLayout(votesCount, nouns);

            }
        });
        animation.start();

    }

    private void animateWinnerLayout(final int votes, final ArrayList<String> nouns) {

        rootView.removeAllViews();

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View v = layoutInflater.inflate(R.layout.layout_winner, rootView);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Plays nothing if onPause has already released the player.
        playWinnerSound();

        Animation pulse;

        final ImageView iv = (ImageView) v.findViewById(R.id.winner_image_background);
        iv.setScaleX(2.0f);
        iv.setScaleY(2.0f);

        // Turns the double-size background 1660 degrees over 12 seconds at constant speed, about
        // 138 degrees per second. It is still turning when the 10-second automatic finish fires.
        ObjectAnimator ivObjectAnimator = ObjectAnimator.ofFloat(iv, "rotation", 0f, 1660f);
        ivObjectAnimator.setDuration(12000);

        LinearInterpolator li = new LinearInterpolator();
        ivObjectAnimator.setInterpolator(li);
        ivObjectAnimator.start();

        final TextView tv = (TextView) v.findViewById(R.id.winner_animation_text);
        FontUtils.setTypefaceHeavy(tv);
        tv.setTextColor(getResources().getColor(R.color.winner_color));

        try {
            tv.setText(String.valueOf(votes));
        } catch (Exception e) {
            Utils.doLogException(e);
            tv.setText("0");
        }

        pulse = AnimationUtils.loadAnimation(this, R.anim.pulse_animation);
        tv.startAnimation(pulse);
        tv.setVisibility(View.VISIBLE);

        // The automatic finish gets its own Handler so that a tap can cancel just this callback.
        final Handler autoHandler = new Handler();
        autoHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendResult();
            }
        }, START_NEW_ROUND_DELAY_MILISECONDS);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // a tap on the background ends the activity early
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Clearing the pending automatic finish keeps sendResult from running
                        // again at the 10-second mark.
                        autoHandler.removeCallbacksAndMessages(null);
                        sendResult();
                    }
                });
            }
        }, START_NEW_ROUND_ON_CLICK_DELAY_MILISECONDS);

    }


    private void animateLoserLayout(final int votes, final ArrayList<String> nouns) {

        rootView.removeAllViews();

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View v = layoutInflater.inflate(R.layout.layout_looser, rootView);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Animation pulse;

        final ImageView iv = (ImageView) v.findViewById(R.id.looser_image_background);
        // Scales the background to 110% and then turns it by a single degree over ten seconds with
        // the default interpolator.
        iv.setScaleX(1.1f);
        iv.setScaleY(1.1f);

        ObjectAnimator ivObjectAnimator = ObjectAnimator.ofFloat(iv, "rotation", 0f, 1f);
        ivObjectAnimator.setDuration(10000);
        ivObjectAnimator.start();

        final TextView tv = (TextView) v.findViewById(R.id.looser_animation_text);
        FontUtils.setTypefaceHeavy(tv);

        try {
            tv.setText(String.valueOf(votes));
        } catch (Exception e) {
            tv.setText("0");
            Utils.doLogException(e);
        }

        pulse = AnimationUtils.loadAnimation(this, R.anim.pulse_animation);
        tv.startAnimation(pulse);

        // The loser screen has no tap shortcut, so it always waits the full delay before
        // finishing.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // ends the activity and returns the result to the caller
                sendResult();
            }
        }, START_NEW_ROUND_DELAY_MILISECONDS);

    }

    void sendResult() {

        // Hands back the same Intent that launched the activity, so the caller receives the extras
        // it sent.
        Intent intent = getIntent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d(TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");

        // Players are built on the first resume and again after each pause has released them.
        // MediaPlayer.create returns null on failure, which the play helpers tolerate.
        if (countdownSoundMediaPlayer == null)
            countdownSoundMediaPlayer = MediaPlayer.create(this, R.raw.countdown_beep);

        if (winnerSoundMediaPlayer == null)
            winnerSoundMediaPlayer = MediaPlayer.create(this, R.raw.winnersound);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d(TAG, "onPause");

        if (countdownSoundMediaPlayer != null) {

            // Released on every pause and set to null, so onResume can create fresh players and
            // the play helpers skip them in the meantime.
            countdownSoundMediaPlayer.reset();
            countdownSoundMediaPlayer.release();
            countdownSoundMediaPlayer = null;
        }

        if (winnerSoundMediaPlayer != null) {

            winnerSoundMediaPlayer.reset();
            winnerSoundMediaPlayer.release();
            winnerSoundMediaPlayer = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.d(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy");
    }

    /**
     * Beeps only if a player exists; a player that is null after a pause or a failed creation is
     * skipped silently.
     */
    private void playCountdownSound() {
        if (countdownSoundMediaPlayer != null)
            countdownSoundMediaPlayer.start();
    }

    private void playWinnerSound() {
        if (winnerSoundMediaPlayer != null)
            winnerSoundMediaPlayer.start();
    }
}
