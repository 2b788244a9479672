/*
 * Shows who voted in one round, one row per VotesToDisplay: the host's photo with a caption of the
 * voted_for string and the host's short name, plus one photo per voter. getView picks a layout by
 * voter count, layout_history_1 for one voter up to layout_history_11 for eleven, and calls the
 * matching configureView. Each configureViewN loads voter N-1 into image view l_history_(N+1)_iv
 * and then calls configureView(N-1), so the chain fills every voter slot and ends in
 * configureView1, which binds the host and voter 0. All photos go through Picasso with
 * unknown_user as placeholder and error image.
 */
package com.brarilin.letsbehonest.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarilin.letsbehonest.R;
import com.brarilin.letsbehonest.data.User;
import com.brarilin.letsbehonest.data.VotesToDisplay;
import com.brarilin.letsbehonest.utils.FontUtils;
import com.brarilin.letsbehonest.views.CircularImageView;
import com.brarilin.letsbehonest.views.RoundTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HistoryItemDetailsAdapter extends BaseAdapter {

    /**
     * One entry per row; a voter list of 1 to 11 users selects a layout in getView.
     */
    private ArrayList<VotesToDisplay> mVotes;
    private Context mContext;

    public HistoryItemDetailsAdapter(ArrayList<VotesToDisplay> votes, Context context) {
        mVotes = votes;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mVotes.size();
    }

    @Override
    public VotesToDisplay getItem(int position) {
        return mVotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each matched branch inflates a fresh row and ignores convertView, since the eleven
        // layouts have different slots and a recycled row could hold the wrong one. Example: three
        // voters select layout_history_3 and configureView3.
        if (mVotes.get(position).getVoters().size() == 1) {
            convertView = inflateView1(parent);
            configureView1(convertView, position);

        } else if (mVotes.get(position).getVoters().size() == 2) {
            convertView = inflateView2(parent);
            configureView2(convertView, position);

        } else if (mVotes.get(position).getVoters().size() == 3) {
            convertView = inflateView3(parent);
            configureView3(convertView, position);

        } else if (mVotes.get(position).getVoters().size() == 4) {
            convertView = inflateView4(parent);
            configureView4(convertView, position);

        } else if (mVotes.get(position).getVoters().size() == 5) {
            convertView = inflateView5(parent);
            configureView5(convertView, position);

        } else if (mVotes.get(position).getVoters().size() == 6) {
            convertView = inflateView6(parent);
            configureView6(convertView, position);

        } else if (mVotes.get(position).getVoters().size() == 7) {
            convertView = inflateView7(parent);
            configureView7(convertView, position);

        } else if (mVotes.get(position).getVoters().size() == 8) {
            convertView = inflateView8(parent);
            configureView8(convertView, position);

        } else if (mVotes.get(position).getVoters().size() == 9) {
            convertView = inflateView9(parent);
            configureView9(convertView, position);

        } else if (mVotes.get(position).getVoters().size() == 10) {
            convertView = inflateView10(parent);
            configureView10(convertView, position);

        } else if (mVotes.get(position).getVoters().size() == 11) {
            convertView = inflateView11(parent);
            configureView11(convertView, position);

        }

        // With 0 or more than 11 voters no branch matches, and the convertView passed in comes
        // back unchanged, null when the list had none to recycle.
        return convertView;
    }

    /**
     * Picasso refuses an empty path: a user without a photo loads null, which shows the placeholder.
     */
    private static String imageOf(User user) {
        return TextUtils.isEmpty(user.getImage()) ? null : user.getImage();
    }

    /**
     * Layout N must hold l_history_1_tv and image views l_history_1_iv through l_history_(N+1)_iv,
     * because configureViewN and every call below it look those ids up.
     */
    private View inflateView1(ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_history_1, parent, false);
    }
    private View inflateView2(ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_history_2, parent, false);
    }
    private View inflateView3(ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_history_3, parent, false);
    }
    private View inflateView4(ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_history_4, parent, false);
    }
    private View inflateView5(ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_history_5, parent, false);
    }
    private View inflateView6(ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_history_6, parent, false);
    }
    private View inflateView7(ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_history_7, parent, false);
    }
    private View inflateView8(ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_history_8, parent, false);
    }
    private View inflateView9(ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_history_9, parent, false);
    }
    private View inflateView10(ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_history_10, parent, false);
    }
    private View inflateView11(ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_history_11, parent, false);
    }

    /**
     * Base of the chain, reached for every laid-out row: slot 1 gets the host's photo and the
     * caption, slot 2 gets voter 0.
     */
    private void configureView1(View v, int position) {
        CircularImageView iv1 = (CircularImageView) v.findViewById(R.id.l_history_1_iv);
        TextView tv = (TextView) v.findViewById(R.id.l_history_1_tv);
        Picasso.with(mContext)
                .load(imageOf(mVotes.get(position).getHost()))
                .placeholder(R.drawable.unknown_user)
                .error(R.drawable.unknown_user)
                .transform(new RoundTransform())
                .into(iv1);
        tv.setText(mContext.getString(R.string.voted_for) + " " + mVotes.get(position).getHost().getShortName());
        tv.setTypeface(FontUtils.getTypeface100());

        CircularImageView iv2 = (CircularImageView) v.findViewById(R.id.l_history_2_iv);
        Picasso.with(mContext)
                .load(imageOf(mVotes.get(position).getVoters().get(0)))
                .placeholder(R.drawable.unknown_user)
                .error(R.drawable.unknown_user)
                .transform(new RoundTransform())
                .into(iv2);
    }

    /**
     * Puts voter 1 in slot 3, then delegates to configureView1; each level up follows the same
     * rule, voter k landing in slot k+2.
     */
    private void configureView2(View v, int position) {
        CircularImageView iv3 = (CircularImageView) v.findViewById(R.id.l_history_3_iv);
        Picasso.with(mContext)
                .load(imageOf(mVotes.get(position).getVoters().get(1)))
                .placeholder(R.drawable.unknown_user)
                .error(R.drawable.unknown_user)
                .transform(new RoundTransform())
                .into(iv3);

        configureView1(v, position);
    }

    /**
     * Trace for three voters: voter 2 goes to slot 4 here, configureView2 puts voter 1 in slot 3,
     * and configureView1 fills slot 1 with the host and slot 2 with voter 0, four photos in all.
     */
    private void configureView3(View v, int position) {
        CircularImageView iv4 = (CircularImageView) v.findViewById(R.id.l_history_4_iv);
        Picasso.with(mContext)
                .load(imageOf(mVotes.get(position).getVoters().get(2)))
                .placeholder(R.drawable.unknown_user)
                .error(R.drawable.unknown_user)
                .transform(new RoundTransform())
                .into(iv4);

        configureView2(v, position);
    }

    /**
     * Voter 3 into slot 5, then the three-voter bindings; get(3) is in range because getView only
     * calls this with exactly four voters.
     */
    private void configureView4(View v, int position) {
        CircularImageView iv5 = (CircularImageView) v.findViewById(R.id.l_history_5_iv);
        Picasso.with(mContext)
                .load(imageOf(mVotes.get(position).getVoters().get(3)))
                .placeholder(R.drawable.unknown_user)
                .error(R.drawable.unknown_user)
                .transform(new RoundTransform())
                .into(iv5);

        configureView3(v, position);
    }

    /**
     * Voter 4 into slot 6, then configureView4 fills slots 1 to 5.
     */
    private void configureView5(View v, int position) {
        CircularImageView iv6 = (CircularImageView) v.findViewById(R.id.l_history_6_iv);
        Picasso.with(mContext)
                .load(imageOf(mVotes.get(position).getVoters().get(4)))
                .placeholder(R.drawable.unknown_user)
                .error(R.drawable.unknown_user)
                .transform(new RoundTransform())
                .into(iv6);

        configureView4(v, position);
    }

    /**
     * Voter 5 into slot 7; configureView5 and below bind the host and voters 0 to 4.
     */
    private void configureView6(View v, int position) {
        CircularImageView iv7 = (CircularImageView) v.findViewById(R.id.l_history_7_iv);
        Picasso.with(mContext)
                .load(imageOf(mVotes.get(position).getVoters().get(5)))
                .placeholder(R.drawable.unknown_user)
                .error(R.drawable.unknown_user)
                .transform(new RoundTransform())
                .into(iv7);

        configureView5(v, position);
    }

    /**
     * Voter 6 into slot 8 before the six-voter chain runs.
     */
    private void configureView7(View v, int position) {
        CircularImageView iv8 = (CircularImageView) v.findViewById(R.id.l_history_8_iv);
        Picasso.with(mContext)
                .load(imageOf(mVotes.get(position).getVoters().get(6)))
                .placeholder(R.drawable.unknown_user)
                .error(R.drawable.unknown_user)
                .transform(new RoundTransform())
                .into(iv8);

        configureView6(v, position);
    }

    /**
     * Voter 7 into slot 9, then configureView7 down to configureView1.
     */
    private void configureView8(View v, int position) {
        CircularImageView iv9 = (CircularImageView) v.findViewById(R.id.l_history_9_iv);
        Picasso.with(mContext)
                .load(imageOf(mVotes.get(position).getVoters().get(7)))
                .placeholder(R.drawable.unknown_user)
                .error(R.drawable.unknown_user)
                .transform(new RoundTransform())
                .into(iv9);

        configureView7(v, position);
    }

    /**
     * Voter 8 into slot 10; the chain below adds eight more voters and the host.
     */
    private void configureView9(View v, int position) {
        CircularImageView iv10 = (CircularImageView) v.findViewById(R.id.l_history_10_iv);
        Picasso.with(mContext)
                .load(imageOf(mVotes.get(position).getVoters().get(8)))
                .placeholder(R.drawable.unknown_user)
                .error(R.drawable.unknown_user)
                .transform(new RoundTransform())
                .into(iv10);

        configureView8(v, position);
    }

    /**
     * Voter 9 into slot 11, then the nine-voter bindings.
     */
    private void configureView10(View v, int position) {
        CircularImageView iv11 = (CircularImageView) v.findViewById(R.id.l_history_11_iv);
        Picasso.with(mContext)
                .load(imageOf(mVotes.get(position).getVoters().get(9)))
                .placeholder(R.drawable.unknown_user)
                .error(R.drawable.unknown_user)
                .transform(new RoundTransform())
                .into(iv11);

        configureView9(v, position);
    }

    /**
     * Top of the chain: voter 10 into slot 12, then configureView10 down to configureView1 bind
     * the other ten voters and the host, twelve photos in all. getView calls it only with exactly
     * 11 voters, so get(10) is in range.
     */
    private void configureView11(View v, int position) {
        CircularImageView iv12 = (CircularImageView) v.findViewById(R.id.l_history_12_iv);
        Picasso.with(mContext)
                .load(imageOf(mVotes.get(position).getVoters().get(10)))
                .placeholder(R.drawable.unknown_user)
                .error(R.drawable.unknown_user)
                .transform(new RoundTransform())
                .into(iv12);

        configureView10(v, position);
    }

}
