package com.im.chat.chathistorycontent.imagebrowse.childiview;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.im.chat.chatwindow.widgets.panels.input.TextWatcherEditText;
import com.lorrotor.utilities.BaseAndroidUtilities;

/**
 * Comment input that rejects any edit reaching MAX_LENGTH and caps its height at about three and a
 * half lines.
 */
public class MediaShareCommentEditText extends TextWatcherEditText implements TextWatcher {

    private static final String TAG = "MediaCommentEditText";
    private static final int MAX_LENGTH = 1024;

    private CharSequence lastText = null;
    private int lastSelection = 0;

    /**
     * A callback for the TextWatcher.
     *
     * @param s     A CharSequence that just had its text changed.
     * @param start The location in {@code s} that began the change.
     * @param count The number of characters that were changed.
     * @param after The number of characters after {@code start} that changed.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Snapshot of the text before each edit, used to roll that edit back. lastSelection is
        // where the change starts.
        lastText = s.toString();
        lastSelection = start;
    }

    /**
     * A callback for the TextWatcher.
     *
     * @param s      A CharSequence that changed its text.
     * @param start  The location in {@code s} that began the change or was replaced with new text.
     * @param before The number of characters that were replaced.
     * @param count  The number of characters that were added
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * A callback for the TextWatcher.
     *
     * @param s An Editable that changed its text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        mute(this);
        // An edit that brings the length to 1024 or more is undone as a whole: the old text is
        // restored and the cursor is put at the change start.
        if (s.length() >= MAX_LENGTH) {
            setText(lastText);
            setSelection(lastSelection);
        } else {
            // Posted so that the layout for the new text exists before line heights are read.
            post(() -> adjustHeight());
        }
        unmute(this);
    }

    public MediaShareCommentEditText(Context context) {
        super(context);
        init();
    }

    public MediaShareCommentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MediaShareCommentEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    @Override
    protected int getPasteCount() {
        // Paste limit is the same value the rollback uses.
        return MAX_LENGTH;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The watcher is registered only while the view is attached, so text set while detached is
        // not checked.
        addTextChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeTextChangedListener(this);
    }

    private void init() {
    }

    /**
     * With more than three lines, max height covers the last three lines plus half of the line
     * above them, plus dp(10) twice. For example, 40px lines give 3*40 + 20 + 2*dp(10). With three
     * lines or fewer the max height is left unchanged.
     */
    private void adjustHeight() {
        Layout layout = MediaShareCommentEditText.this.getLayout();
        if (layout != null) {
            int line = layout.getLineCount();
            if (line > 3) {
                int height = 0;
                int last = line - 1 - 3;
                for (int i = line - 1; i >= last; i--) {
                    int lineH = layout.getLineBottom(i) - layout.getLineTop(i);
                    if (i == last) {
                        height += lineH / 2;
                    } else {
                        height += lineH;
                    }
                }
                this.setMaxHeight(height + BaseAndroidUtilities.dp(10) * 2);
            }
        }
    }
}
