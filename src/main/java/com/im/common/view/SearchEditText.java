/*
 * Text field that hands edits to one external TextWatcher and delays its onTextChanged calls by
 * 500 ms, so a burst of typing reaches it only once; beforeTextChanged and afterTextChanged pass
 * straight through. The private innerTextWatcher is the relay: it posts each change as a message
 * to SearchHandler, which later calls dispatchTextChanged. An input connection wrapper turns
 * soft-keyboard backspaces into DEL key events. An OnKeyDeleteListener, and then the emoji-aware
 * deleteWordBeforeCursor, can take each of those events first. setMember fills the field with a
 * themed, ellipsized label, and onSelectionChanged keeps the caret from landing inside it.
 */
package com.im.common.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.zenlenix.utils.LogUtils;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.lang.ref.WeakReference;

public class SearchEditText extends EmojiAppCompatEditText {
    private static final String TAG = "SearchEditText";

    /**
     * Debounce window: with edits at 0, 200 and 400 ms, only the one at 400 ms is delivered, at
     * 900 ms.
     */
    private static final int SEARCH_DELAY_MS = 500;
    private static final int MSG_SEARCH = 1;

    /**
     * Bundle keys under which the delayed message carries the arguments of onTextChanged.
     */
    private static final String KEY_CONTENT = "EXTRA_KEY_CONTENT";
    private static final String KEY_START = "EXTRA_KEY_START";
    private static final String KEY_BEFORE = "EXTRA_KEY_BEFORE";
    private static final String KEY_COUNT = "EXTRA_KEY_COUNT";

    private SearchHandler handler;
    /**
     * True after removeTextChangedListener has detached innerTextWatcher; setTextChangedListener
     * reads it to attach the relay again.
     */
    private boolean watcherRemoved;
    /**
     * The single external watcher; setting a new one replaces the previous one.
     */
    private TextWatcher textWatcher;
    private OnKeyDeleteListener keyDeleteListener;
    /**
     * Span over the label shown by setMember; while it is non-null, onSelectionChanged keeps the
     * caret out of its interior.
     */
    private ForegroundColorSpan memberSpan;
    private CharSequence showName;

    /**
     * Delivers the delayed onTextChanged calls on the thread that built the view. It holds the
     * view weakly, so a queued message does not keep a discarded view alive and is simply dropped
     * once the view is gone.
     */
    private static class SearchHandler extends Handler {

        private final WeakReference<SearchEditText> ref;

        SearchHandler(SearchEditText view) {
            this.ref = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SearchEditText view = ref.get();
            if (view == null) {
                return;
            }

            int what = msg.what;
            switch (what) {
                case MSG_SEARCH: {
                    Bundle data = msg.getData();
                    // Unpacks the arguments stored by innerTextWatcher and forwards them to the
                    // external watcher.
                    CharSequence content = data.getCharSequence(KEY_CONTENT);
                    int start = data.getInt(KEY_START);
                    int before = data.getInt(KEY_BEFORE);
                    int count = data.getInt(KEY_COUNT);
                    view.dispatchTextChanged(content, start, before, count);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    private final TextWatcher innerTextWatcher = new TextWatcher() {
        // Last text seen by onTextChanged; a change that leaves the characters equal to it, such
        // as setting the same string again, is ignored.
        private String lastText = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (null != textWatcher) {
                textWatcher.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.equals(s, lastText)) {
                return;
            }
            lastText = s.toString();
            if (!isInEditMode()) {
                LogUtils.debug(TAG, "onTextChanged==>" + s);
            }
            // handler is null only after onDetachedFromWindow, and it is created only in the
            // constructors, so from then on each change is forwarded at once without delay.
            if (handler == null) {
                if (null != textWatcher) {
                    textWatcher.onTextChanged(s, start, before, count);
                }

                return;
            }

            // Drops the still-pending change so that only the latest one in the window is
            // delivered.
            handler.removeMessages(MSG_SEARCH);

            Message msg = handler.obtainMessage();
            msg.what = MSG_SEARCH;

            Bundle data = new Bundle();
            data.putCharSequence(KEY_CONTENT, s);
            data.putInt(KEY_START, start);
            data.putInt(KEY_BEFORE, before);
            data.putInt(KEY_COUNT, count);

            msg.setData(data);
            handler.sendMessageDelayed(msg, SEARCH_DELAY_MS);
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (null != textWatcher) {
                textWatcher.afterTextChanged(s);
            }
        }
    };

    public SearchEditText(Context context) {
        super(context);
        initEmojiSupport();
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEmojiSupport();
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initEmojiSupport();
    }

    /**
     * Called by every constructor: registers the relay watcher and creates the debounce handler.
     */
    private void initEmojiSupport() {
        addTextChangedListener(innerTextWatcher);
        handler = new SearchHandler(this);
    }

    /**
     * Forgets the span without removing it from the text, so the caret guard in onSelectionChanged
     * stops applying.
     */
    public void clearMemberSpan() {
        this.memberSpan = null;
    }

    public ForegroundColorSpan getSpan() {
        return this.memberSpan;
    }

    public CharSequence getShowName() {
        return this.showName;
    }

    public void setOnKeyDeleteListener(OnKeyDeleteListener keyDeleteListener) {
        this.keyDeleteListener = keyDeleteListener;
    }

    /**
     * Final step of a debounced change, run from SearchHandler.
     */
    private void dispatchTextChanged(CharSequence s, int start, int before, int count) {
        if (null != textWatcher) {
            textWatcher.onTextChanged(s, start, before, count);
        }
    }

    /**
     * Replaces the external watcher and, if removeTextChangedListener detached innerTextWatcher,
     * registers it again so changes flow once more.
     */
    public void setTextChangedListener(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;

        if (watcherRemoved) {
            addTextChangedListener(innerTextWatcher);
            watcherRemoved = false;
        }
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (handler != null) {
            handler.removeMessages(MSG_SEARCH);
        }
        super.removeTextChangedListener(innerTextWatcher);
        watcherRemoved = true;

        if (!isInEditMode()) {
            LogUtils.debug(TAG, "removeTextChangedListener mInnerTextWatcher");
        }
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
        if (!isInEditMode()) {
            LogUtils.debug(TAG, "addTextChangedListener ==> " + watcher);
        }
    }

    public TextWatcher getTextWatcher() {
        return this.textWatcher;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Wraps the framework connection so that deletions coming from a soft keyboard pass
        // through KeyEventInputConnection.
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        return new KeyEventInputConnection(connection, true);
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes every queued message so no delayed change reaches the watcher after detach;
        // nulling the handler switches innerTextWatcher to direct forwarding.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // A caret strictly inside the member span is pushed to its end: with the span on [0, 8), a
        // selection start of 3 becomes 8, while 0 and 8 stay as they are.
        super.onSelectionChanged(selStart, selEnd);
        if (memberSpan == null) {
            return;
        }
        final Spanned text = getEditableText();
        int segmentStart = text.getSpanStart(memberSpan);
        int segmentEnd = text.getSpanEnd(memberSpan);
        // getSpanStart gives -1 when the span is no longer part of the current text, for example
        // after the text was replaced.
        if (segmentStart > segmentEnd || segmentStart < 0) {
            return;
        }
        if (segmentStart < selStart && selStart < segmentEnd) {
            setSelection(segmentEnd);
        }
    }

    /**
     * Deletes the emoji that ends at the selection end in one step and reports whether it did. The
     * result is false when the selection is invalid, when EmojiUtils2 reports no emoji before it,
     * or when an exception is logged. In those cases sendKeyEvent lets the default delete run.
     */
    private boolean deleteWordBeforeCursor() {
        boolean isNeedConsumed = false;
        try {
            CharSequence text = getEditableText();
            int selectionStart = getSelectionStart();
            int selectionEnd = getSelectionEnd();
            if (selectionStart > selectionEnd || selectionStart < 0) {
                return isNeedConsumed;
            }

            int eLength = EmojiUtils2.getEmojiLengthBefore(text, selectionEnd);
            if (eLength <= 0) {
                return isNeedConsumed;
            }

            int startPosition = selectionStart;

            if (selectionStart == selectionEnd) {
                // With a caret at 5 and an emoji length of 2, the range [3, 5) is removed; a
                // length larger than the caret position is clamped to start at 0.
                startPosition = selectionStart - eLength;
                if (startPosition < 0) {
                    startPosition = 0;
                }
            } else {
                // With a selection [2, 6), a length of 2 gives 4, which is clamped back to 2, so
                // just the selection is removed; a length of 5 widens the deletion to [1, 6).
                startPosition = selectionEnd - eLength;
                if (startPosition < 0) {
                    startPosition = 0;
                } else if (startPosition >= selectionStart) {
                    startPosition = selectionStart;
                }
            }

            if (startPosition < selectionEnd) {
                // Rebuilds the text from the parts on either side of the deleted range and sets it
                // whole. This goes through setText, so the watchers see an ordinary change, and
                // the caret is placed where the range began.
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                CharSequence leftText = text.subSequence(0, startPosition);
                CharSequence rightText = text.subSequence(selectionEnd, text.length());
                spannableStringBuilder.append(leftText);
                spannableStringBuilder.append(rightText);

                int selectionLength = leftText.length();
                setText(spannableStringBuilder);
                setSelection(selectionLength);
                isNeedConsumed = true;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return isNeedConsumed;
    }

    /**
     * Connection wrapper that lets key-level logic see deletions an input method would otherwise
     * apply directly to the text.
     */
    private class KeyEventInputConnection extends InputConnectionWrapper {
        /**
         * Initializes a new instance of KeyEventInputConnection.
         *
         * @param target           - target InputConnection
         * @param mutable          - whether the target is mutable
         */
        KeyEventInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            if (!isInEditMode()) {
                LogUtils.debug(TAG, "deleteSurroundingText beforeLength = " + beforeLength + " afterLength = " + afterLength);
            }
            // Deleting only characters before the cursor is replayed as a DEL down and a DEL up,
            // so sendKeyEvent's handling applies; the result is true only if both events succeed.
            if (beforeLength > 0 && afterLength == 0) {
                // backspace
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                // A backspace on empty text is swallowed.
                if (TextUtils.isEmpty(getText())) {
                    return true;
                }

                // The listener gets the first chance at the backspace, then the emoji deletion;
                // otherwise the event falls through to the wrapped connection.
                if (null != keyDeleteListener) {
                    boolean isConsumed = keyDeleteListener.onKeyDelete(event);
                    if (isConsumed) {
                        return true;
                    }
                }

                boolean isConsumed = deleteWordBeforeCursor();
                if (isConsumed) {
                    return true;
                }
            }
            return super.sendKeyEvent(event);
        }
    }

    /**
     * Called for each DEL key-down on non-empty text; returning true stops any further handling of
     * it.
     */
    public interface OnKeyDeleteListener {
        boolean onKeyDelete(KeyEvent event);
    }

    /**
     * Replaces the whole content with the given text plus a trailing space, styled as a colored
     * label, and puts the caret after it; empty or null input changes nothing.
     */
    public void setMember(String time) {
        if (TextUtils.isEmpty(time)) {
            return;
        }
        String contents = time + " ";
        SpannableString spannableString = buildMemberSpan(contents);
        setText(spannableString);
        if (getText() != null) {
            setSelection(getText().length());
        }
    }

    /**
     * Shortens the label with an ellipsis to fit 120 dp at the current paint and colors all of it
     * with the current user's theme color. It also records the span and the shown text for
     * getSpan, getShowName and the caret guard.
     */
    private SpannableString buildMemberSpan(String name) {
        CharSequence showName = TextUtils.ellipsize(name, getPaint(), BaseAndroidUtilities.dp(120f), TextUtils.TruncateAt.END);
        SpannableString spannableString = new SpannableString(showName);
        ForegroundColorSpan memberSpan = new ForegroundColorSpan(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
        spannableString.setSpan(memberSpan, 0, showName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.memberSpan = memberSpan;
        this.showName = showName;
        return spannableString;
    }
}
