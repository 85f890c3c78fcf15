/*
 * Form view holding the poll question, the option list and switches for anonymous voting, multiple
 * answers, silent sending, receipt and quiz mode. ButterKnife binds the views on construction.
 * Question edits and quiz toggles broadcast ACTION_SEND_STATUS_CHANGE so the hosting activity can
 * call getVoteEntity. That method assembles a PollEntity, or returns null while the form is
 * incomplete.
 */
package com.im.chat.chatwindow.widgets.panels.input.vote.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.im.R;
import com.im.common.view.EmojiAppCompatEditText;
import com.im.common.widget.MNewUISwitchButton;

import text.PollEntity;
import app.text.TextFormatter;

import java.util.ArrayList;
import java.util.List;

public class PollCreateContentView extends LinearLayout implements TextWatcher {

    @BindView(R.id.vote_create_question_editview) EmojiAppCompatEditText   mQuestionEdit;
    @BindView(R.id.vote_create_anonymous_vote_checker) MNewUISwitchButton mAnonyVote;
    @BindView(R.id.vote_create_multiple_answers_checker) MNewUISwitchButton mMultiAnswer;
    @BindView(R.id.vote_option) PollCreateOptionView                        mOptionView;
    @BindView(R.id.vote_create_without_send_checker) MNewUISwitchButton     mWithoutSound;
    @BindView(R.id.vote_create_receipt_checker) MNewUISwitchButton mReceipt;
    @BindView(R.id.vote_create_quiz_checker) MNewUISwitchButton mQuiz;
    @BindView(R.id.vote_quiz_container) ViewGroup mQuizContainer;

    public PollCreateContentView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Inflating with this view as parent returns this view, so binding the result fills the fields
     * on this instance. Listeners are set only after binding, because the switch fields are null
     * before it.
     */
    private void initViews() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.layout_poll_create_content, this);
        ButterKnife.bind(root);
        requestDisallowInterceptTouchEvent(true);
        mQuiz.setChangedListener(this::onQuizToggled);
        mMultiAnswer.setChangedListener(this::onMultiAnswerToggled);
    }

    /**
     * Broadcasts because quiz mode changes what counts as a valid poll; the multi-answer toggle
     * below sends nothing.
     */
    private void onQuizToggled(View buttonView, boolean isChecked) {
        mQuizContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        mOptionView.setQuiz(isChecked);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(PollCreateActivity.ACTION_SEND_STATUS_CHANGE));
    }

    private void onMultiAnswerToggled(View buttonView, boolean isChecked) {
        mOptionView.setMultiEnable(isChecked);
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    /**
     * Fires on every question edit, but only between attach and detach, while the listener is
     * registered.
     */
    @Override
    public void afterTextChanged(Editable s) {

        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(PollCreateActivity.ACTION_SEND_STATUS_CHANGE));

    }

    /**
     * Returns null unless the normalized question is non-empty and there are at least two options.
     * In quiz mode, at least one option must also be marked correct. Correct marks are recorded by
     * index and ignored outside quiz mode. For example, options A, B and C with B and C marked
     * give quizAnswers [1, 2].
     */
    public PollEntity getVoteEntity() {
        List<Pair<String, Boolean>> optionParis = mOptionView.getOptionParis();

        boolean anonymous = mAnonyVote.isChecked();
        boolean multi = mMultiAnswer.isChecked();
        boolean withoutSound = mWithoutSound.isChecked();
        boolean receipt = mReceipt.isChecked();
        boolean isQuiz = mQuiz.isChecked();
        List<Integer> quizAnswers = new ArrayList<>();
        List<String> options = new ArrayList<>();
        for (int i = 0; i < optionParis.size(); i++) {
            Pair<String, Boolean> pair = optionParis.get(i);
            options.add(pair.first);
            if(isQuiz && pair.second) {
                quizAnswers.add(i);
            }
        }
        String quizText = "";
        if(isQuiz) {
            EditText editText = findViewById(R.id.edit_quiz);
            quizText = editText.getText().toString();
            if(!TextUtils.isEmpty(quizText)) {
                // Runs of three or more newlines collapse to a single blank line, so four line
                // breaks become two.
                quizText = quizText.replaceAll("\n{3,}", "\n\n");
            }
            if(quizAnswers.isEmpty()) {
                return null;
            }
        }
        String question = TextFormatter.normalizeText(mQuestionEdit.getText().toString());

        if (!TextUtils.isEmpty(question) && optionParis.size() > 1) {
            return new PollEntity(question, options, anonymous, multi, withoutSound, receipt, isQuiz, quizAnswers, quizText);
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        mQuestionEdit.addTextChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mQuestionEdit.removeTextChangedListener(this);
    }

    /**
     * Presets the anonymous switch; the activity calls this from init for a known group.
     */
    public void setAnonymous(boolean anonymous) {
        this.mAnonyVote.setChecked(anonymous);
    }

    public PollCreateContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PollCreateContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}
