/*
 * Switches a button between a busy look, with its animated view shown, label hidden, grey
 * background and clicks off, and its normal look.
 */
package com.brarilin.letsbehonest.utils;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarilin.letsbehonest.R;
import com.brarilin.letsbehonest.views.GIFView;

public class FragmentUtils {
    public static void modifyForClicked(GIFView gifView, TextView textView, RelativeLayout button){
        gifView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
        button.setBackgroundResource(R.drawable.grey_button);
        button.setClickable(false);
    }

    /**
     * modifyForClicked does not save the original background, so the caller passes it back in as
     * drawable.
     */
    public static void modifyForUnclicked(GIFView gifView, TextView textView, RelativeLayout button, int drawable){
        gifView.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        button.setBackgroundResource(drawable);
        button.setClickable(true);
    }

}
