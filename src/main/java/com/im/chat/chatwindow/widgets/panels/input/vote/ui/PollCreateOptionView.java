/*
 * Builds and manages the option rows of a poll-creation form, up to ten rows in mOptionContainer.
 * Each row is a RelativeLayout holding an answer checkbox, an option editor and a delete icon.
 * Rows are added by the add button, the IME Next action and multi-line pastes, and removed by the
 * delete icon or the delete key. optionEditors and checkedBoxes mirror the rows and are updated on
 * every add and remove. Changes to rows, text or checks send a local broadcast, and getOptionParis
 * reads the result; setQuiz shows the checkboxes and setMultiEnable controls single or multiple
 * choice.
 */
package com.im.chat.chatwindow.widgets.panels.input.vote.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.utils.ApplicationUtil;
import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.im.R;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.util.ScreenUtils;
import com.im.common.view.EmojiAppCompatEditText;
import com.im.common.view.tintview.TintCheckBox;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.lorrotor.components.ScalarView;

import app.text.TextFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>创建投票选项界面View</b>
 */
public class PollCreateOptionView extends FrameLayout implements TextWatcher {
    @BindView(R.id.vote_create_option_add_option_view)
    TextView mAddView;

    @BindView(R.id.vote_create_option_hint_view)
    TextView mHintView;

    @BindView(R.id.vote_create_option_container)
    LinearLayout mOptionContainer;

    /**
     * When false, checking a box unchecks every other checked box in onOptionChecked.
     */
    private boolean multiEnabled;

    /**
     * Editors in the same order as the rows in mOptionContainer; index lookups on this list drive
     * focus moves and the spreading of pasted lines.
     */
    private final List<EditText> optionEditors = new ArrayList<>();
    /**
     * Boxes currently checked, in the order they were checked; onOptionChecked and removeOption
     * keep it current.
     */
    private final List<TintCheckBox> checkedBoxes = new ArrayList<>();

    /**
     * Every row reuses these three IDs. This works because lookups always call findViewById on a
     * single row, and the RelativeLayout rules refer only to siblings in the same row.
     */
    private final static int ID_EDITOR = 1;
    private final static int ID_DELETE = 2;
    private final static int ID_CHECKBOX = 3;

    private boolean quizMode;
    /**
     * Limits the quiz tip to the first time quiz mode is turned on for this view instance.
     */
    private boolean quizTipShown;

    /**
     * Kept so onDetachedFromWindow can dismiss a tip that is still showing.
     */
    private QuizPopupWindow quizPopup;

    public PollCreateOptionView(Context context) {
        super(context);
        initView();
    }

    public PollCreateOptionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PollCreateOptionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @SuppressLint("ResourceType")
    private void addOption(boolean requestFocus, final CharSequence defText) {
        // Ten rows is the cap. updateHint hides the add button at the same count, so this guard
        // mostly stops pastes and IME Next from going past it.
        if (mOptionContainer.getChildCount() >= 10) {
            return;
        }
        final RelativeLayout layout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // The row is attached first, so the cap check and updateHint count it from here on.
        mOptionContainer.addView(layout, lp);

        /**
         * 添加删除按钮
         */
        final ImageView ivDelete = new ImageView(getContext());
        ivDelete.setImageResource(R.drawable.ic_vote_option_delete);
        RelativeLayout.LayoutParams deleteLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        ivDelete.setPadding(ApplicationUtil.getDimensionInt(R.dimen.dp_8), 0, ApplicationUtil.getDimensionInt(R.dimen.dp_18), 0);
        deleteLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        deleteLp.addRule(RelativeLayout.CENTER_VERTICAL);
        // A fixed ID lets the editor's LEFT_OF rule point at this icon within the row.
        ivDelete.setId(ID_DELETE);

        layout.addView(ivDelete, deleteLp);

        /**
         * 添加CheckBox
         */
        TintCheckBox checkBox = new TintCheckBox(getContext());
        checkBox.setId(ID_CHECKBOX);
        // Hidden boxes keep their checked state, and getOptionParis still reports it.
        checkBox.setVisibility(quizMode ? View.VISIBLE : View.GONE);
        checkBox.setBackground(null);
        StateListDrawable stateList = new StateListDrawable();
        stateList.addState(new int[]{-android.R.attr.state_checked}, getResources().getDrawable(R.drawable.icon_poll_cb_un_check));
        stateList.addState(new int[]{android.R.attr.state_checked}, getResources().getDrawable(R.drawable.icon_poll_cb_check));
        // The unchecked and checked states get separate icons; the minus sign on state_checked
        // selects the unchecked state.
        checkBox.setButtonDrawable(stateList);

        // The lambda captures this row's box, so onOptionChecked adds or removes that exact
        // instance.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onOptionChecked(checkBox, buttonView, isChecked));

        RelativeLayout.LayoutParams checkLp = new RelativeLayout.LayoutParams(
                BaseLayout.getDp20(),
                BaseLayout.getDp20()
        );
        checkLp.leftMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_16);
        checkLp.addRule(RelativeLayout.CENTER_VERTICAL);
        checkLp.addRule(RelativeLayout.ALIGN_PARENT_START);

        layout.addView(checkBox, checkLp);

        /**
         * 添加编辑框
         */
        EmojiAppCompatEditText etOptionText = (EmojiAppCompatEditText) LayoutInflater.from(getContext())
                .inflate(R.layout.layout_poll_option_edittext, null);

        etOptionText.setId(ID_EDITOR);
        etOptionText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(etOptionText, v, actionId, event));
        // The text is set before the paste filter and the watcher are installed. A default line
        // from splitPastedLines is therefore neither split again nor broadcast here; the broadcast
        // at the end of this method covers it.
        etOptionText.setText(defText);
        if (requestFocus) {
            etOptionText.requestFocus();
        }
        etOptionText.setInputType(InputType.TYPE_CLASS_TEXT);
        etOptionText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        etOptionText.setHint(R.string.vote_create_option);
        etOptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        etOptionText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        etOptionText.setTextColor(getResources().getColor(R.color.color_ff333333_ffffffff));
        etOptionText.setHintTextColor(getResources().getColor(R.color.color_ff909399_ff909399));

        etOptionText.addTextChangedListener(this);

        // The paste splitter runs ahead of the 100-character cap. A multi-line insert is spread
        // over rows and reduced to an empty string before the length filter sees it.
        etOptionText.setFilters(new InputFilter[]{
                (source, sourceStart, sourceEnd, dest, destStart, destEnd) ->
                        splitPastedLines(etOptionText, source, sourceStart, sourceEnd, dest, destStart, destEnd),
                new InputFilter.LengthFilter(100)
        });

        /**
         * 布局参数
         */
        RelativeLayout.LayoutParams editTextLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        editTextLp.leftMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_16);
        etOptionText.setPadding(
                0,
                ApplicationUtil.getDimensionInt(R.dimen.dp_18),
                0,
                ApplicationUtil.getDimensionInt(R.dimen.dp_18)
        );

        // Rows are only appended at the end, so this list index matches the row's position in the
        // container.
        optionEditors.add(etOptionText);

        // The editor fills the space between the checkbox and the delete icon.
        editTextLp.addRule(RelativeLayout.RIGHT_OF, checkBox.getId());
        editTextLp.addRule(RelativeLayout.LEFT_OF, ivDelete.getId());
        layout.addView(etOptionText, editTextLp);

        ivDelete.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // The keyboard is hidden before the row and its editor leave the view tree.
                ScreenUtils.hideKeyboard(etOptionText);
                removeOption(layout, etOptionText);
            }
        });

        updateHint();

        sendStatusChange();
    }

    /**
     * The intent carries no extras; it only signals that options or checks changed.
     */
    private void sendStatusChange() {
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("action_send_status_change"));
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_poll_create_option, this);
        ButterKnife.bind(view);

        // The add text and its icon are both tinted with the current user's theme color.
        mAddView.setTextColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());

        updateHint();

        mAddView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view) {
                addOption(true, "");
            }
        });

        Drawable icon = getResources().getDrawable(R.drawable.vote_add_new_option_icon);
        icon = ScreenUtils.tintDrawable(icon, SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
        mAddView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);

        // Each new view starts with two empty, unfocused rows.
        addOption(false, "");
        addOption(false, "");
    }

    private void onOptionChecked(TintCheckBox checkBox, CompoundButton buttonView, boolean isChecked) {
        sendStatusChange();
        // checkedBoxes is updated before the single-choice check, so the count below includes this
        // box.
        if (isChecked) {
            checkedBoxes.add(checkBox);
        } else {
            checkedBoxes.remove(checkBox);
        }

        // Other boxes are unchecked through a copy because each setChecked(false) re-enters this
        // method and removes that box from checkedBoxes, which would break iteration over the live
        // list. Example: A is checked, then B; the list is [A, B], temp is [A], and unchecking A
        // leaves [B].
        if (!multiEnabled && isChecked) {
            if (checkedBoxes.size() > 1) {
                List<TintCheckBox> temp = new ArrayList<>();
                for (TintCheckBox cb : checkedBoxes) {
                    if (cb != checkBox) {
                        temp.add(cb);
                    }
                }

                for (TintCheckBox cb : temp) {
                    cb.setChecked(false);
                }
            }
        }
    }

    private boolean onEditorAction(EmojiAppCompatEditText etOptionText, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            int index = optionEditors.indexOf(etOptionText);
            // On the last row, Next appends and focuses a new row, or does nothing at the ten-row
            // cap. On any other row, focus moves down only if this row has text. Returning true
            // marks the action as consumed.
            if (index >= 0 && index == optionEditors.size() - 1) {
                addOption(true, "");
            } else if (!TextUtils.isEmpty(etOptionText.getText())) {
                optionEditors.get(index + 1).requestFocus();
            }
            return true;
        }
        return false;
    }

    private CharSequence splitPastedLines(EmojiAppCompatEditText etOptionText,
                                          CharSequence source,
                                          int sourceStart,
                                          int sourceEnd,
                                          Spanned dest,
                                          int destStart,
                                          int destEnd) {
        // Runs of newlines collapse first, so blank lines between items do not become empty rows.
        // Example: pasting "a\n\nb\nc" into the first of two rows gives [a, b, c]. "b" overwrites
        // row two, and "c" becomes a new third row.
        String rawText = source.toString().replaceAll("\n+", "\n");

        String[] lines = rawText.split("\n");
        if (lines.length > 1) {
            int index = optionEditors.indexOf(etOptionText);
            // The size is taken before the loop. Rows added during the loop count as past the end,
            // so each further line appends another row until the ten-row cap, after which extra
            // lines are dropped.
            int optionTextSize = optionEditors.size();
            for (int i = 1; i < lines.length; i++) {
                if (optionEditors.indexOf(etOptionText) + i >= optionTextSize) {
                    addOption(false, lines[i]);
                } else {
                    optionEditors.get(index + i).setText(lines[i]);
                }
            }
            // This editor is set last. Setting its text runs this filter again, but the kept text
            // and lines[0] have no newline, so that call returns null.
            optionEditors.get(index).setText(TextUtils.concat(dest.subSequence(0, destStart), lines[0], dest.subSequence(destEnd, dest.length())));
            // The first line is already written into this editor, keeping the text around the
            // selection. Returning an empty string discards the original insertion.
            return "";
        }

        // Single-line input passes through unchanged to the length filter.
        return null;
    }

    private void showQuizTip() {
        // The tip points at the first row's checkbox; with no rows there is nothing to anchor it
        // to.
        View firstOption = mOptionContainer.getChildAt(0);
        if (firstOption == null) {
            return;
        }
        String tip = getContext().getString(R.string.poll_quiz_mode_tip);
        quizPopup = new QuizPopupWindow(getContext(), tip, 3000);
        View view = firstOption.findViewById(ID_CHECKBOX);
        // showQuizTip places the popup dp8 left of the checkbox. The arrow is dp8 wide with its
        // tip at offset + dp4, so an offset of dp4 + width/2 puts the tip at dp8 + width/2, the
        // checkbox center.
        quizPopup.getPopupView().setOffset(BaseLayout.getDp4() + view.getMeasuredWidth() / 2);
        // The negative y offset lifts the popup from below the checkbox to above it. It subtracts
        // the checkbox height, the popup's pre-measured height and a dp4 gap.
        quizPopup.showAsDropDown(view, -BaseLayout.getDp8(), -view.getMeasuredHeight() - quizPopup.getContentView().getMeasuredHeight() - BaseLayout.getDp4(), Gravity.TOP);
    }

    private void removeOption(View view, EditText etOptionText) {
        // The watcher is removed first, so the editor stops broadcasting once its row is gone.
        etOptionText.removeTextChangedListener(this);
        // Drops the row's box from the checked list whether or not it was checked.
        checkedBoxes.remove(view.findViewById(ID_CHECKBOX));
        mOptionContainer.removeView(view);
        optionEditors.remove(etOptionText);

        updateHint();

        sendStatusChange();
    }

    @SuppressLint("StringFormatMatches")
    private void updateHint() {
        // Counts the remaining slots; for example, two rows leave 8 in the hint text.
        int count = 10 - mOptionContainer.getChildCount();
        mHintView.setText(String.format(getResources().getString(R.string.vote_create_add_more_option), count));

        if (mOptionContainer.getChildCount() >= 10) {
            mAddView.setVisibility(GONE);
        } else {
            mAddView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Any edit in any option editor triggers a status broadcast.
     */
    @Override
    public void afterTextChanged(Editable s) {
        sendStatusChange();
    }

    /**
     * 选项数据
     *
     * @return 布尔值为true表示该选项为正确答案
     */
    public List<Pair<String, Boolean>> getOptionParis() {
        // Rows whose text is empty after normalizeText are skipped, so the result can be shorter
        // than the row count. Order follows the rows from top to bottom.
        List<Pair<String, Boolean>> pairs = new ArrayList<>();
        int count = mOptionContainer.getChildCount();
        for (int i = 0; i < count; ++i) {
            View optionLayout = mOptionContainer.getChildAt(i);
            EmojiAppCompatEditText etOptionText = optionLayout.findViewById(ID_EDITOR);
            TintCheckBox checkBox = optionLayout.findViewById(ID_CHECKBOX);
            String optionText = TextFormatter.normalizeText(etOptionText.getText().toString());
            if (!TextUtils.isEmpty(optionText)) {
                pairs.add(new Pair<>(optionText, checkBox.isChecked()));
            }
        }

        return pairs;
    }

    /**
     * A delete key on an empty, focused editor removes its row and focuses the row above. The loop
     * starts at 1, so the first row is never removed this way; the method returns true only when a
     * row was removed.
     */
    public boolean onDeleteKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (optionEditors.size() >= 1) {
                for (int i = 1; i < optionEditors.size(); ++i) {
                    EditText editText = optionEditors.get(i);
                    if (editText.hasFocus() && TextUtils.isEmpty(editText.getText())) {
                        View focusedLayout = (View) editText.getParent();
                        removeOption(focusedLayout, editText);
                        optionEditors.get(i - 1).requestFocus(View.FOCUS_UP);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (EditText editText : optionEditors) {
            editText.removeTextChangedListener(this);
            editText.addTextChangedListener(this);
        }
        sendStatusChange();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Watchers come off so detached editors stop broadcasting, and a tip still on screen is
        // dismissed.
        super.onDetachedFromWindow();
        for (EditText editText : optionEditors) {
            editText.removeTextChangedListener(this);
        }

        if (quizPopup != null) {
            quizPopup.dismiss();
        }
    }

    public void setMultiEnable(boolean enable) {
        /**
         * 若取消了多选, 且当前选择了多个选项, 则取消全部选择
         */
        boolean reject = !enable && checkedBoxes.size() > 1;
        int containerCount = mOptionContainer.getChildCount();

        for (int i = 0; i < containerCount; ++i) {
            TintCheckBox checkBox = mOptionContainer.getChildAt(i).findViewById(ID_CHECKBOX);
            if (reject) {
                checkBox.setChecked(false);
            }
        }

        // Stored last, so the unchecking above runs under the previous mode.
        this.multiEnabled = enable;
    }

    public void setQuiz(boolean quiz) {
        this.quizMode = quiz;

        int containerCount = mOptionContainer.getChildCount();

        for (int i = 0; i < containerCount; ++i) {
            TintCheckBox checkBox = mOptionContainer.getChildAt(i).findViewById(ID_CHECKBOX);
            // Only visibility changes; checked states are kept when quiz mode turns off.
            checkBox.setVisibility(quizMode ? View.VISIBLE : View.GONE);
        }

        if (quiz && !quizTipShown) {
            quizTipShown = true;
            // The 50 ms delay lets the newly visible checkboxes be laid out before showQuizTip
            // reads their measured size.
            mOptionContainer.postDelayed(this::showQuizTip, 50);
        }
    }

    /**
     * A popup that shows wrapped text in a rounded bubble with a downward arrow, and can dismiss
     * itself after a delay.
     */
    public static class QuizPopupWindow extends PopupWindow {
        private final QuizPopupView popupView;

        public QuizPopupWindow(Context context, String text, int dismissTime) {
            super(context);
            popupView = new QuizPopupView(context, text);
            setContentView(popupView);
            // Measured up front so callers can read the content height before showing it, as
            // showQuizTip does for its y offset.
            getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Not focusable, so the popup does not take focus from the option editors.
            setFocusable(false);
            setOutsideTouchable(true);
            setBackgroundDrawable(null);
            if (dismissTime > 0) {
                // dismissTime is in milliseconds; a value of zero or less leaves the popup open
                // until it is dismissed elsewhere.
                popupView.postDelayed(this::dismiss, dismissTime);
            }
        }

        public QuizPopupView getPopupView() {
            return popupView;
        }

        /**
         * Draws its own bubble instead of using a background drawable; offset sets where the arrow
         * sits along the bottom edge.
         */
        public class QuizPopupView extends View {

            private final Layout layout;
            private final Path path;

            private int offset;

            public QuizPopupView(@NonNull Context context, String text) {
                super(context);

                setWillNotDraw(false);

                Paint paint = ScalarView.getPaint();

                paint.setTextSize(BaseLayout.getSp14());
                // The text is laid out once, white at 14sp and wrapped at the normal layout mode's
                // max width. Emoji are resolved against the shared paint at the same size.
                layout = new TextLayoutBuilder()
                        .setTextColor(Color.WHITE)
                        .setTextSize(BaseLayout.getSp14())
                        .setText(EmojiUtils2.toEmojiText(text, paint))
                        .setMaxWidth(UiMode.LayoutMode.NORMAL.dpMax(false))
                        .build();

                path = new Path();
            }

            @Override
            protected void onDraw(Canvas canvas) {
                // The body is a rounded rect dp4 short of the full height. The remaining dp4 holds
                // the arrow, a triangle dp8 wide whose tip lies at offset + dp4 on the bottom
                // edge.
                path.addRoundRect(0, 0, getMeasuredWidth(), getMeasuredHeight() - BaseLayout.getDp4(), BaseLayout.getDp8(), BaseLayout.getDp8(), Path.Direction.CW);
                path.moveTo(offset, getMeasuredHeight() - BaseLayout.getDp4());
                path.rLineTo(BaseLayout.getDp4(), BaseLayout.getDp4());
                path.rLineTo(BaseLayout.getDp4(), -BaseLayout.getDp4());
                path.close();
                // The shared paint is reset, so settings left on it do not carry into this fill.
                ScalarView.resetPaint();
                ScalarView.getPaint().setColor(Color.parseColor("#E51E1E1E"));
                canvas.drawPath(path, ScalarView.getPaint());

                canvas.save();
                // The text sits dp8 in from the left and dp4 down, matching the padding added in
                // onMeasure.
                canvas.translate(BaseLayout.getDp8(), BaseLayout.getDp4());
                layout.draw(canvas);
                canvas.restore();
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The size comes only from the text, and parent constraints are ignored. Width
                // adds dp8 on each side; height adds dp4 above, dp4 below and dp4 for the arrow.
                int width = layout.getWidth() + BaseLayout.getDp8() * 2;
                super.onMeasure(
                        MeasureSpec.makeMeasureSpec(
                                width,
                                MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(layout.getHeight() + BaseLayout.getDp4() * 3, MeasureSpec.EXACTLY));
            }

            public void setOffset(int offset) {
                this.offset = offset;
            }
        }
    }
}
