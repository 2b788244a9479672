package com.brarilin.letsbehonest.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The busy indicator that replaces a pressed button's text while its request runs
 * (FragmentUtils.modifyForClicked): an indeterminate spinner.
 */
public class GIFView extends ProgressBar {

    public GIFView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public GIFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
