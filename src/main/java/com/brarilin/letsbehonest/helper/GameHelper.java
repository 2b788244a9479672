/*
 * Plays two short view animations. startFlash tweens the view's background over 500 ms from the
 * from_color resource to the to_color resource. fadeOutQuestionsView plays the fadeout animation
 * resource. Both methods are static, share no state and return as soon as their animation starts.
 */
package com.brarilin.letsbehonest.helper;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brarilin.letsbehonest.R;

public class GameHelper {
    public static void startFlash(Context context, final View view) {
        Integer colorFrom = context.getResources().getColor(R.color.from_color);
        Integer colorTo = context.getResources().getColor(R.color.to_color);
        // ArgbEvaluator blends the alpha, red, green and blue channels separately, so a midpoint
        // frame is a per-channel mix rather than the integer average of the two packed colour
        // values.
        ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        anim.setDuration(500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator val) {
                // Runs once per frame. The cast holds because the evaluator produces Integer
                // colours. Nothing resets the background, so the view keeps to_color after the
                // last frame.
                view.setBackgroundColor((Integer) val.getAnimatedValue());

                // Logs the progress fraction, from 0.0 to 1.0, on every frame.
                Log.v("FLASHANIM", "FLASH "+ String.valueOf(val.getAnimatedFraction()));
            }
        });
        anim.start();
    }

    public static void fadeOutQuestionsView(Context context, View view) {
        Animation animFadeOut = AnimationUtils.loadAnimation(context, R.anim.fadeout);
        // startAnimation only draws the fade. It does not change the view's visibility.
        view.startAnimation(animFadeOut);
    }
}
