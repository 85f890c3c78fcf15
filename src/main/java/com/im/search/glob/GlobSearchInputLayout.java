/*
 * A search bar that combines an EditText with a hint line, a clear button and an optional
 * conversation label shown beside a "from" view. The menu position passed to setCurrentPosition
 * picks inputModel through menuList. inputModel and the chosen conversation then decide which of
 * the label, from view and hint are visible. Text edits, clear clicks and key presses report back
 * to one InputListener. Each edit also blanks the hint, which the caller refills through
 * updateHint for the position that is currently selected.
 */
package com.im.search.glob;

import android.content.Context;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.TextChangeWatcher;
import com.zenlenix.TextWatcherHelper;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.KeyboardUtils;
import com.zenlenix.utils.LogUtils;
import com.im.R;

import java.util.List;

public class GlobSearchInputLayout extends LinearLayout {
    private static final String TAG = "GlobSearchInputLayout";
    @BindView(R.id.from_tv)
    protected View mFrom;
    @BindView(R.id.dialog_name)
    protected TextView mDialogNameTv;
    @BindView(R.id.search_input_hint)
    protected TextView mInputHintView;
    @BindView(R.id.search_input)
    protected EditText mSearchInput;
    @BindView(R.id.clear_input)
    protected ImageView mClearView;
    /**
     * 0 shows the hint view and hides the conversation views; any other value lets a non-null
     * conversation show them instead.
     */
    private int inputModel = 0;
    /**
     * Conversation the search is scoped to, or null for none; while it is set, edits are not
     * forwarded through onInputChanged.
     */
    private Conversation conversation;
    /**
     * Position last given to setCurrentPosition; updateHint ignores calls for any other position.
     */
    private int currentPosition;
    private List<Pair<Integer, String>> menuList;
    private GlobSearchInputLayout.InputListener inputListener;

    public GlobSearchInputLayout(Context context) {
        super(context);
        initView();
    }

    public GlobSearchInputLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GlobSearchInputLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * Derives the three views' visibility from inputModel and conversation, so it has to run after
     * either one changes, as setInputModel and setConversation do.
     */
    private void updateVisibility() {
        if (inputModel == 0) {
            mInputHintView.setVisibility(VISIBLE);
            mFrom.setVisibility(GONE);
            mDialogNameTv.setVisibility(GONE);
        } else {
            mInputHintView.setVisibility(GONE);
            if (conversation != null) {
                mDialogNameTv.setVisibility(VISIBLE);
                mFrom.setVisibility(VISIBLE);
            } else {
                mDialogNameTv.setVisibility(GONE);
                mFrom.setVisibility(GONE);
            }
        }
    }

    /**
     * The layout is inflated into this view and bound first, because every listener below is
     * attached to the bound child views.
     */
    private void initView() {
        ButterKnife.bind(LayoutInflater.from(getContext())
                .inflate(R.layout.global_input_layout, this));
        setOrientation(LinearLayout.HORIZONTAL);
        mSearchInput.setImeOptions(EditorInfo.IME_ACTION_GO);
        mClearView.setOnClickListener(this::onClearClicked);
        mSearchInput.addTextChangedListener(new TextChangeWatcher() {
            // Set in beforeTextChanged only so that afterTextChanged can log the old text next to
            // the new one.
            String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextWatcherHelper.onTextChangedHelper(this, s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = getInput();
                LogUtils.debug(TAG, "mSearchInput input change before:" + previousText + "| after:" + text);
                // The clear button stays visible while a conversation is set, even with empty
                // text, so the scope can still be dropped.
                mClearView.setVisibility(TextUtils.isEmpty(s) &&
                        conversation == null ? GONE : VISIBLE);
                if (inputListener != null) {
                    // Raw input is forwarded only in the non-zero model and only when there is no
                    // conversation.
                    if (inputModel != 0 && conversation == null) {
                        inputListener.onInputChanged(text);
                    }
                    // The empty keyword always makes updateHint blank the hint, so any old
                    // suggestion disappears on each edit until the caller supplies a new one.
                    updateHint(currentPosition, "", null);
                    inputListener.onTextUpdated();
                }
            }
        });
        mSearchInput.setOnKeyListener(this::onKeyPressed);
    }

    private void onClearClicked(View view) {
        // Read before setConversation(null) resets the state it depends on; it is true only in the
        // non-zero model with a conversation set and empty text.
        boolean somethingCleared = this.inputModel != 0 && conversation != null && TextUtils.isEmpty(getInput());
        setConversation(null);
        mSearchInput.setText("");
        if (somethingCleared && inputListener != null) {
            inputListener.onInputChanged(getInput());
        }
    }

    // 主要用来监听 backspace 按钮, 并把外部 listener 的监听传下来
    private boolean onKeyPressed(View view, int keyCode, KeyEvent event) {
        // Only key-down is handled, so each press acts once instead of also acting on release.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        // Enter hides the keyboard and notifies the listener. Delete on an empty field with a
        // conversation set removes the conversation. Both consume the event, and all other keys
        // fall through to default handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            KeyboardUtils.hideSoftInput(mSearchInput);
            if (inputListener != null) {
                inputListener.onEnterPressed(view);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DEL && conversation != null && TextUtils.isEmpty(getInput())) {
            setConversation(null);
            return true;
        }
        return false;
    }

    /**
     * Skips the visibility pass when the model has not changed.
     */
    private void setInputModel(int inputModel) {
        if (this.inputModel == inputModel) {
            return;
        }
        this.inputModel = inputModel;
        updateVisibility();
    }

    @Deprecated
    public Conversation getConversation() {
        return conversation;
    }

    /**
     * Never returns null; empty text gives "".
     */
    public String getInput() {
        return TextUtils.isEmpty(mSearchInput.getText()) ? "" : mSearchInput.getText().toString();
    }

    public EditText getInputEdit() {
        return mSearchInput;
    }

    @Deprecated
    public int getInputModel() {
        return this.inputModel;
    }

    /**
     * Shows a completion only if position is still current, hint and keyword are non-empty, and
     * the input exactly equals keyword; in every other case it clears the hint.
     */
    public void updateHint(int position, String keyword, String hint) {
        if (position != currentPosition) {
            return;
        }
        String inputNow = mSearchInput.getText().toString();
        if ((TextUtils.isEmpty(hint) || TextUtils.isEmpty(keyword)) || (TextUtils.isEmpty(inputNow) || !TextUtils.equals(inputNow, keyword))) {
            mInputHintView.setText("");
            return;
        }
        TextPaint paint = mInputHintView.getPaint();
        // The hint's left margin is set to the pixel width of the typed text, measured with the
        // hint view's own paint.
        float width = paint.measureText(inputNow);
        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) mInputHintView.getLayoutParams();
        params.leftMargin = (int) width;

        String result = " - " + ApplicationUtil.getResString(R.string.open) + " ";
        // Example: input "ab" with hint "abc" gives "c - <open> ", the rest of the hint first;
        // hint "xyz" does not start with the input and gives " - <open> xyz".
        if (hint.startsWith(inputNow)) {
            int strLen = inputNow.length();
            result = hint.substring(strLen) + result;
        } else {
            result = result + hint;
        }
        mInputHintView.setText(result);
    }

    /**
     * Always empties the input and reapplies visibility; passing null also clears the label.
     */
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
        mSearchInput.setText("");
        mDialogNameTv.setText(conversation != null ? conversation.getDisplayName() : "");
        updateVisibility();
    }

    /**
     * The position is stored even when menuList is null or too short, and in that case the input
     * model stays as it was.
     */
    public void setCurrentPosition(int position) {
        currentPosition = position;
        if (menuList != null && position < menuList.size()) {
            Pair<Integer, String> item = menuList.get(position);
            int itemPosition = item.first;
            // Entries whose first value is 0 or 3 select model 0; all others select model 1.
            setInputModel((itemPosition == 0 || itemPosition == 3) ? 0 : 1);
        }
    }

    public void setInputListener(GlobSearchInputLayout.InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setMenuList(List<Pair<Integer, String>> menuList) {
        this.menuList = menuList;
    }

    /**
     * onTextUpdated follows each edit; onInputChanged comes from unscoped edits in the non-zero
     * model and from the clear case.
     */
    public interface InputListener {
        void onInputChanged(String input);

        void onEnterPressed(View view);

        void onTextUpdated();
    }
}
