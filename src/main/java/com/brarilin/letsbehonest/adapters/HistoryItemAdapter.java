/*
 * Lists the rounds of one past game, showing each RoundHistory's question text in a single text
 * view. A recycled row is reused as is, and only its typeface and text are reset on bind.
 */
package com.brarilin.letsbehonest.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarilin.letsbehonest.R;
import com.brarilin.letsbehonest.data.RoundHistory;
import com.brarilin.letsbehonest.utils.FontUtils;

import java.util.ArrayList;

public class HistoryItemAdapter extends BaseAdapter {

    private ArrayList<RoundHistory> mHistories;
    private Context mContext;

    public HistoryItemAdapter(ArrayList<RoundHistory> roundHistories, Context context) {
        mHistories = roundHistories;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mHistories.size();
    }

    @Override
    public RoundHistory getItem(int position) {
        return mHistories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0, so ids do not identify rounds.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the list offers no recycled row to rebind.
        if (convertView == null) {
            convertView = inflateView(parent);
        }

        TextView tvName = (TextView) convertView.findViewById(R.id.l_game_history_item_list_item_name);
        tvName.setTypeface(FontUtils.getTypeface100());
        tvName.setText(mHistories.get(position).getQuestionText());

        return convertView;
    }

    private View inflateView(ViewGroup parent) {
        // Inflated against parent for its layout params but not attached; the list view attaches
        // rows.
        return LayoutInflater.from(mContext).inflate(R.layout.layout_game_history_item_list_item, parent, false);
    }

}
