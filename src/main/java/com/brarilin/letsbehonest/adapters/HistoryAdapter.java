/*
 * Shows a list of past games, one row per History with its name, how long ago it was played and
 * its player count. Rows are inflated only when the list offers no recycled view, and every bind
 * looks up the three text views again and resets their typeface and text.
 */
package com.brarilin.letsbehonest.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarilin.letsbehonest.R;
import com.brarilin.letsbehonest.data.History;
import com.brarilin.letsbehonest.utils.FontUtils;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {

    private ArrayList<History> mHistories;
    private Context mContext;

    public HistoryAdapter(ArrayList<History> histories, Context context) {
        mHistories = histories;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mHistories.size();
    }

    @Override
    public History getItem(int position) {
        return mHistories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the id does not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycling only skips inflation; the view lookups below still run on each bind.
        if (convertView == null) {
            convertView = inflateView(parent);
        }

        TextView tvName = (TextView) convertView.findViewById(R.id.l_game_history_list_item_name);
        tvName.setTypeface(FontUtils.getTypefaceHeavy());
        tvName.setText(mHistories.get(position).getName());

        TextView tvTimeAgo = (TextView) convertView.findViewById(R.id.l_game_history_list_item_time_ago);
        tvTimeAgo.setTypeface(FontUtils.getTypeface100());
        tvTimeAgo.setText(mHistories.get(position).getTimeAgo());

        TextView tvNumberOfPlayers = (TextView) convertView.findViewById(R.id.l_game_history_list_item_number_of_players);
        tvNumberOfPlayers.setTypeface(FontUtils.getTypeface100());
        // The count is joined with a space to the localized word, so 4 players reads as "4 "
        // followed by the text_players string.
        tvNumberOfPlayers.setText(String.valueOf(mHistories.get(position).getNumberOfPlayers()) + " " + mContext.getString(R.string.text_players));

        return convertView;
    }

    private View inflateView(ViewGroup parent) {
        // attachToRoot false gives the row layout params from parent without adding it, since the
        // list view adds rows itself.
        return LayoutInflater.from(mContext).inflate(R.layout.layout_game_history_list_item, parent, false);
    }

}
