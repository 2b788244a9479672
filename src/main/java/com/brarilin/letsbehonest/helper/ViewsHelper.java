/*
 * Formats finishing places for display. getPlaceSuffix picks the English ordinal suffix, and
 * getPlaceTextView builds a 30dp label such as "1st" whose colour depends on the rank.
 */
package com.brarilin.letsbehonest.helper;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.brarilin.letsbehonest.R;

public class ViewsHelper {
    public static String getPlaceSuffix(int place) {
        // Every number from 10 to 20 takes "th" (11th, 12th, 13th). Outside that range the last
        // digit decides: 22 % 10 = 2 gives "nd", and 101 gives "st".
        if (place < 10 || place > 20) {
            switch (place % 10) {
                case 1:
                    return "st";
                case 2:
                    return "nd";
                case 3:
                    return "rd";
            }
        }
        return "th";
    }

    public static TextView getPlaceTextView(Context context, int index) {
        TextView tvPlace = new TextView(context);
        tvPlace.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);

        // index is zero-based, so index 0 becomes place 1 and shows "1st".
        int place = index + 1;
        tvPlace.setText(String.valueOf(place) + getPlaceSuffix(place));

        // Only places 1 and 2 have their own colours. Every later place shares bracket_third.
        switch (place) {
            case 1:
                tvPlace.setTextColor(context.getResources().getColor(R.color.bracket_first));
                break;
            case 2:
                tvPlace.setTextColor(context.getResources().getColor(R.color.bracket_second));
                break;
            default:
                tvPlace.setTextColor(context.getResources().getColor(R.color.bracket_third));
        }

        return tvPlace;
    }
}
