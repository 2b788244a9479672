/*
 * Backs a list of question strings with the platform's one-line list item, giving each row the
 * light typeface, so that a tapped row's position matches the index in the list given.
 */
package com.brarilin.letsbehonest.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarilin.letsbehonest.utils.FontUtils;

import java.util.List;

/**
 * One row per question text of the round's shortlist.
 */
public class ChooseQuestionsAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mQuestions;

    public ChooseQuestionsAdapter(Context context, List<String> questions) {
        mContext = context;
        mQuestions = questions;
    }

    /**
     * Only swaps the list reference. notifyDataSetChanged() is still needed for the list to
     * redraw.
     */
    public void setQuestion(List<String> questions) {
        mQuestions = questions;
    }

    @Override
    public int getCount() {
        return mQuestions.size();
    }

    @Override
    public String getItem(int position) {
        return mQuestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so it matches the index the chooser reports.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only new rows are inflated. The typeface and text are set on every call because a
            // recycled row still carries its previous text.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView tvQuestion = (TextView) convertView.findViewById(android.R.id.text1);
        FontUtils.setTypeface300(tvQuestion);
        tvQuestion.setText(mQuestions.get(position));
        return convertView;
    }
}
