/*
 * Fills the bound fields of PollCreateContentView by looking up each view id under a source view,
 * and clears them again on unbind. If a view is absent or of another type, findRequiredViewAsType
 * fails with an exception naming the field. The layout must therefore contain all eight ids.
 */
package com.im.chat.chatwindow.widgets.panels.input.vote.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.common.view.EmojiAppCompatEditText;
import com.im.common.widget.MNewUISwitchButton;

public class PollCreateContentView_ViewBinding implements Unbinder {
    private PollCreateContentView target;

    /**
     * Uses the target as its own source, since the content view inflates its layout into itself.
     */
    @UiThread
    public PollCreateContentView_ViewBinding(PollCreateContentView target) {
        this(target, target);
    }

    @UiThread
    public PollCreateContentView_ViewBinding(PollCreateContentView target, View source) {
        this.target = target;

        target.mQuestionEdit = Utils.findRequiredViewAsType(source, R.id.vote_create_question_editview, "field 'mQuestionEdit'", EmojiAppCompatEditText.class);
        target.mAnonyVote = Utils.findRequiredViewAsType(source, R.id.vote_create_anonymous_vote_checker, "field 'mAnonyVote'", MNewUISwitchButton.class);
        target.mMultiAnswer = Utils.findRequiredViewAsType(source, R.id.vote_create_multiple_answers_checker, "field 'mMultiAnswer'", MNewUISwitchButton.class);
        target.mOptionView = Utils.findRequiredViewAsType(source, R.id.vote_option, "field 'mOptionView'", PollCreateOptionView.class);
        target.mWithoutSound = Utils.findRequiredViewAsType(source, R.id.vote_create_without_send_checker, "field 'mWithoutSound'", MNewUISwitchButton.class);
        target.mReceipt = Utils.findRequiredViewAsType(source, R.id.vote_create_receipt_checker, "field 'mReceipt'", MNewUISwitchButton.class);
        target.mQuiz = Utils.findRequiredViewAsType(source, R.id.vote_create_quiz_checker, "field 'mQuiz'", MNewUISwitchButton.class);
        target.mQuizContainer = Utils.findRequiredViewAsType(source, R.id.vote_quiz_container, "field 'mQuizContainer'", ViewGroup.class);
    }

    /**
     * Can run only once. The target reference is cleared first, so a second call throws
     * IllegalStateException. Afterwards every bound field on the view is null.
     */
    @Override
    @CallSuper
    public void unbind() {
        PollCreateContentView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mQuestionEdit = null;
        target.mAnonyVote = null;
        target.mMultiAnswer = null;
        target.mOptionView = null;
        target.mWithoutSound = null;
        target.mReceipt = null;
        target.mQuiz = null;
        target.mQuizContainer = null;
    }
}
