/*
 * Lists question options for a round, lets the user pick one or write their own, and reports the
 * result through QuestionChoiceListener. Arguments read in onActivityCreated fill the adapter and
 * decide whether custom questions are allowed or are the only choice. onResume runs after that and
 * uses those flags to show or hide the custom option, and it opens the writing layout at once when
 * there are no listed questions. Both layouts are inflated into the same root, which is cleared
 * whenever the fragment switches between them.
 */
package com.brarilin.letsbehonest.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarilin.letsbehonest.R;
import com.brarilin.letsbehonest.adapters.ChooseQuestionsAdapter;
import com.brarilin.letsbehonest.helper.GameHelper;
import com.brarilin.letsbehonest.utils.FontUtils;
import com.brarilin.letsbehonest.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ChooseQuestionFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

  public static final String TAG = ChooseQuestionFragment.class.getSimpleName();
  /**
   * Argument keys read in onActivityCreated: a boolean and a string list of question options.
   */
  public static final String ALLOW_CUSTOM_QUESTION_KEY = "AllowCustomQuestions";
  public static final String QUESTION_OPTIONS_KEY = "QuestionOptions";

  /**
   * onQuestionChosen receives the list position of the tapped option, which matches the order of
   * the argument list. writeCustomQuestion receives the EditText's Editable.
   */
  public interface QuestionChoiceListener {

    void onQuestionChosen(int idx);

    void writeCustomQuestion(Editable text);
  }

  // Arguments
  private boolean isCustomQuestionAllowed = false;
  /**
   * Set when the argument list is empty and custom questions are allowed. It hides Cancel in the
   * writing layout and makes onResume open that layout directly.
   */
  private boolean onlyCustomQuestionsActive = false;

  private RelativeLayout mRoot;
  private EditText mWriteOwnQuestionEditText;
  private ListView mChooseQuestionListView;
  private View choose_question_container;

  private ChooseQuestionsAdapter adapter;

  private QuestionChoiceListener questionChoiceListener;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      questionChoiceListener = (QuestionChoiceListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement QuestionChoiceListener: "
          + e.getMessage());
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    List<String> questions = new ArrayList<>();
    // Starts empty and is filled in onActivityCreated, after the list view is already bound to it.
    adapter = new ChooseQuestionsAdapter(getActivity(), questions);
  }

  @SuppressLint("InflateParams")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    Log.d(TAG, "onCreateView");

    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    showChooseQuestionsLayout();
    return mRoot;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Log.d(TAG, "onActivityCreated");

    Bundle bundle = getArguments();
    if (bundle != null) {
      isCustomQuestionAllowed = bundle.getBoolean(ALLOW_CUSTOM_QUESTION_KEY, false);
      Log.d(TAG, "Custom questions are allowed:" + isCustomQuestionAllowed);

      ArrayList<String> questions = bundle.getStringArrayList(QUESTION_OPTIONS_KEY);
      // An empty list with custom questions disabled throws, because the user would have nothing
      // to choose.
      if (questions.isEmpty()) {
        if (!isCustomQuestionAllowed) {
          throw new RuntimeException("No questions available but custom questions also not enabled");
        }
        onlyCustomQuestionsActive = true;
      } else {
        adapter.setQuestion(questions);
        adapter.notifyDataSetChanged();
      }
    }
  }


  @Override
  public void initUi(View parent) {

  }

  @Override
  public void initListeners() {

  }

  @Override
  public void initData() {

  }

  public static ChooseQuestionFragment newInstance() {
    return new ChooseQuestionFragment();
  }

  private void showChooseQuestionsLayout() {
    // The first time, mRoot is null and the cast applies to the inflated layout's own root. After
    // removeAllViews, the layout is inflated into the existing mRoot, and that same root is
    // returned.
    mRoot = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_choose_round_question, mRoot);
    FontUtils.setTypefaceHeavy((TextView) mRoot.findViewById(R.id.l_choose_question_title));

    choose_question_container = mRoot.findViewById(R.id.choose_question_container);
    mChooseQuestionListView = (ListView) mRoot.findViewById(R.id.l_choose_question_lv);
    mChooseQuestionListView.setOnItemClickListener(this);

    EditText customQuestion = (EditText) mRoot.findViewById(R.id.l_choose_question_et);
    // Not focusable, so a tap never opens the keyboard here; it only acts as a button that opens
    // the writing layout through onClick.
    customQuestion.setFocusable(false);
    customQuestion.setFocusableInTouchMode(false);
    customQuestion.setOnClickListener(this);

    FontUtils.setTypeface300(customQuestion);
    mChooseQuestionListView.setAdapter(adapter);
    adapter.notifyDataSetChanged();
  }

  private void showCustomQuestionLayout() {
    // Clears the list layout so the writing layout replaces it inside the same root.
    mRoot.removeAllViews();

    View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_write_own_question, mRoot);
    mWriteOwnQuestionEditText = (EditText) v.findViewById(R.id.l_write_question_et);

    Button btnCancel = (Button) v.findViewById(R.id.l_write_question_cancel);
    Button btnSubmit = (Button) v.findViewById(R.id.l_write_question_submit);
    // With no listed questions there is nothing to go back to, so Cancel is removed and Submit is
    // centred.
    if (onlyCustomQuestionsActive) {
      btnCancel.setVisibility(View.GONE);
      btnSubmit.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
    }
    btnCancel.setOnClickListener(this);
    btnSubmit.setOnClickListener(this);

    FontUtils.setTypefaceHeavy(btnCancel, btnSubmit, (TextView) v.findViewById(R.id.l_write_question_title));
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Disabling the list stops a second tap from reporting another choice while the flash and fade
    // animations run.
    mChooseQuestionListView.setEnabled(false);
    GameHelper.startFlash(getActivity(), view);
    GameHelper.fadeOutQuestionsView(getActivity(), mRoot);

    questionChoiceListener.onQuestionChosen(position);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.l_choose_question_et:
        showCustomQuestionLayout();
        break;
      case R.id.l_write_question_cancel:
        mRoot.removeAllViews();
        // Rebuilds the list layout, and the adapter still holds the questions. The custom option's
        // visibility is set only in onResume, so it is not reapplied here.
        showChooseQuestionsLayout();
        break;
      case R.id.l_write_question_submit:
        onWriteCustomQuestionClick();
        break;
      default:
        break;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.d(TAG, "onResume");

    // Runs after onActivityCreated, so the argument flags are already read. The option is in the
    // list layout only: a writing layout shown before the pause stays as it is.
    View customQuestionOption = mRoot.findViewById(R.id.l_choose_question_et);
    if (customQuestionOption == null) {
      Log.d(TAG, "Writing layout shown, kept");
    } else if (isCustomQuestionAllowed) {
      Log.d(TAG, "Custom questions are allowed, showing the option");
      customQuestionOption.setVisibility(View.VISIBLE);
    } else {
      Log.d(TAG, "Custom questions are NOT allowed, hiding the option");
      customQuestionOption.setVisibility(View.GONE);
    }

    // Opens the writing layout only from the list layout, so text already being written is not
    // discarded on resume.
    if (onlyCustomQuestionsActive && customQuestionOption != null) {
      Log.d(TAG, "Custom questions ONLY, showing the option");
      showCustomQuestionLayout();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.d(TAG, "onDestroy");
  }

  @Override
  public void onPause() {
    super.onPause();
    Log.d(TAG, "onPause");
  }

  void onWriteCustomQuestionClick() {
    // Blank input only gets a toast. Otherwise the Editable is handed to the listener and the
    // keyboard is hidden, but the layout itself stays as it is.
    if (TextUtils.isEmpty(mWriteOwnQuestionEditText.getText().toString())) {
      Utils.doToast(getActivity(), getString(R.string.err_please_enter_question));
    } else {
      questionChoiceListener.writeCustomQuestion(mWriteOwnQuestionEditText.getText());
      hideKeyboard();
    }
  }

}
