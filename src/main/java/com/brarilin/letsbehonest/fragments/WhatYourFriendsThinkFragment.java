/*
 * Reveals up to three words passed in the arguments bundle under WHAT_YOUR_FRIENDS_THINK, fading
 * them in one after another, and offers a button that tells the host activity to show the final
 * scores. onAttach requires the activity to implement ProgressGameListener, and onCreate makes the
 * list of word views. onCreateView fills that list from the layout and writes the words at zero
 * opacity, then onResume animates the three views in turn. A fragment from newInstance has no
 * arguments, so the caller must set them before its view is created.
 */
package com.brarilin.letsbehonest.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarilin.letsbehonest.R;
import com.brarilin.letsbehonest.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class WhatYourFriendsThinkFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key for the ArrayList of words shown on this screen.
     */
    public static final String WHAT_YOUR_FRIENDS_THINK = "WHAT_YOUR_FRIENDS_THINK";
    public static final String TAG = WhatYourFriendsThinkFragment.class.getSimpleName();
    private List<TextView> nounTextViews;
    private RelativeLayout mRoot;
    private ProgressGameListener progressGameListener;

    /**
     * The host activity implements this, and its one method is called when the button is clicked.
     */
    public interface ProgressGameListener {
        void signalFinalScores();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            progressGameListener = (ProgressGameListener)activity;
        } catch (ClassCastException e) {
            // Rethrows with the activity's name, so a host that lacks ProgressGameListener fails
            // at attach time.
            throw new ClassCastException(activity.toString()
                    + " must implement ProgressGameListener: " + e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nounTextViews = new ArrayList<>();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        if (getArguments() != null) {
            // The words list is expected to hold at most three entries, one for each word view
            // added below.
            ArrayList<String> whatYourFriendsThink = getArguments().
                    getStringArrayList(WHAT_YOUR_FRIENDS_THINK);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Inflate the layout for this fragment
            mRoot = (RelativeLayout)inflater.inflate(R.layout.layout_nounts, null);
            // A view made again holds new word views, so the old ones go
            nounTextViews.clear();
            TextView tvTitle = (TextView) mRoot.findViewById(R.id.l_nouns_title);
            nounTextViews.add((TextView)mRoot.findViewById(R.id.l_nouns_1));
            nounTextViews.add((TextView)mRoot.findViewById(R.id.l_nouns_2));
            nounTextViews.add((TextView)mRoot.findViewById(R.id.l_nouns_3));
            Button showFinalScoresButton = (Button) mRoot.findViewById(R.id.l_nouns_button);
            showFinalScoresButton.setOnClickListener(this);
            FontUtils.setTypefaceHeavy(tvTitle, showFinalScoresButton);

            // Example: with words A, B and C, views 1, 2 and 3 get A, B and C, each at alpha 0, so
            // nothing shows until onResume fades it in.
            for (int i = 0; i < whatYourFriendsThink.size(); i++) {
                TextView nounTV = nounTextViews.get(i);
                nounTV.setText(whatYourFriendsThink.get(i));
                nounTV.setAlpha(0);
                FontUtils.setTypefaceHeavy(nounTV);
            }
        } else {
            // Without arguments there is nothing to show, so view creation stops with a
            // RuntimeException.
            throw new RuntimeException("This fragment requires arguments");
        }
        return mRoot;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the views by fixed index 0 to 2, so onCreateView must already have put the three
        // views into the list.
        final TextView firstNoun = nounTextViews.get(0);
        final TextView secondNoun = nounTextViews.get(1);
        final TextView thirdNoun = nounTextViews.get(2);
        // Each fade runs from alpha 0 to 1 over 2000 ms, and the next one starts in the previous
        // one's onAnimationEnd. The second word therefore begins about 2 s in and the third about
        // 4 s in, with all three visible after about 6 s. The chain replays on every resume.
        ObjectAnimator fadeInTv1 = ObjectAnimator.ofFloat(firstNoun, View.ALPHA, 0f, 1f);
        fadeInTv1.setDuration(2000);
        fadeInTv1.start();
        fadeInTv1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ObjectAnimator fadeInTv2 = ObjectAnimator.ofFloat(secondNoun, View.ALPHA, 0f, 1f);
                fadeInTv2.setDuration(2000);
                fadeInTv2.start();
                fadeInTv2.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Last link of the chain: this fade has no listener, so nothing follows
                        // it.
                        ObjectAnimator fadeInTv3 = ObjectAnimator.ofFloat(thirdNoun, View.ALPHA,
                                0f, 1f);
                        fadeInTv3.setDuration(2000);
                        fadeInTv3.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    public static WhatYourFriendsThinkFragment newInstance() {
        return new WhatYourFriendsThinkFragment();
    }

    @Override
    public void initUi(View v) {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick");
        // A click on the final-scores button, the one view this fragment listens to, is passed to
        // the host activity.
        progressGameListener.signalFinalScores();
    }
}
