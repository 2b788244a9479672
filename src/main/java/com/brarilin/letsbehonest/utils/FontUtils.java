/*
 * Loads three typefaces from the app's assets once and shares them through static getters and
 * through setters that apply one typeface to any number of TextViews. initInstance must run before
 * every other method, since each of them reads the instance field.
 */
package com.brarilin.letsbehonest.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontUtils {

    private Typeface museosans100;
    private Typeface museosans300;
    private Typeface ufonts_lefthook;

    private static FontUtils instance;

    /**
     * Later calls are ignored, so the first AssetManager decides the fonts for the life of the
     * process.
     */
    public static void initInstance(AssetManager assets) {
        if (instance == null) {
            instance = new FontUtils(assets);
        }
    }

    private FontUtils(AssetManager assets) {
        museosans100 = Typeface.createFromAsset(assets, "fonts/museosans100.otf");
        museosans300 = Typeface.createFromAsset(assets, "fonts/museosans300.otf");
        ufonts_lefthook = Typeface.createFromAsset(assets, "fonts/lefthook.otf");
    }

    public static Typeface getTypeface100() {
        return instance.museosans100;
    }

    /**
     * Passing no views does nothing; each view given gets the same Typeface object.
     */
    public static void setTypeface100(TextView... textViews) {
        for (TextView tv : textViews) {
            tv.setTypeface(instance.museosans100);
        }
    }

    public static Typeface getTypeface300() {
        return instance.museosans300;
    }

    public static void setTypeface300(TextView... textViews) {
        for (TextView tv : textViews) {
            tv.setTypeface(instance.museosans300);
        }
    }

    public static Typeface getTypefaceHeavy() {
        return instance.ufonts_lefthook;
    }

    public static void setTypefaceHeavy(TextView... textViews) {
        for (TextView tv : textViews) {
            tv.setTypeface(instance.ufonts_lefthook);
        }
    }
}
