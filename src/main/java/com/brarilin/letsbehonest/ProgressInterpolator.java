/*
 * Animation interpolator that passes time through unchanged up to halfway, then advances more
 * slowly.
 */
package com.brarilin.letsbehonest;

import android.util.Log;
import android.view.animation.Interpolator;

public class ProgressInterpolator implements Interpolator {

    private float factor = 1.0f;

    @Override
    public float getInterpolation(float time) {
        Log.v("ProgressInterpolator", "Time: " + String.valueOf(time));
        float timeMod = time;
        // slow the progress down to half speed for the second half
        if(!(time < 0.5f)){
            // With factor 1, time 1.0 maps to 0.5 + 0.5 / 2 = 0.75, so the animation ends three
            // quarters done.
            timeMod = 0.5f +(time - 0.5f)/(factor * 2);
            Log.v("ProgressInterpolator", "Formula: " + String.valueOf(timeMod));

        }

        return timeMod;
    }
}
