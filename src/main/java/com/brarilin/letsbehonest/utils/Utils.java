package com.brarilin.letsbehonest.utils;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.brarilin.letsbehonest.prefs.PrefsManager;

public class Utils {

    public static void doLog(String message) {
        Log.d(C.TAG, message);
    }

    public static void doLogException(Throwable throwable) {
        Log.e(C.TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    /**
     * Shows a long toast. Callers such as BaseFragment.dismissProgress pass "" for no message,
     * and a detached fragment's null activity: both show nothing.
     */
    public static void doToast(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void doToastShort(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The user's token as the query part of a URL: "facebook_token=..." for a Facebook user,
     * otherwise "token=...", chosen as JsonHelper chooses the key of a request body.
     */
    public static String getToken(Context context) {
        if (!TextUtils.isEmpty(PrefsManager.getFacebookAccessToken(context))) {
            return "facebook_token=" + PrefsManager.getFacebookAccessToken(context);
        }
        return "token=" + PrefsManager.getUserToken(context);
    }

    /**
     * The app has no click sound of its own, so this plays the system key click (which the
     * system itself skips when touch sounds are off).
     */
    public static void playButtonClickSound(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
    }

    public static int convertDpToPixel(Resources resources, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                resources.getDisplayMetrics()));
    }
}
