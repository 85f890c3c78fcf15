/*
 * Limits a caption edit box to fewer than 1024 characters and caps its height so that at most
 * about three and a half lines show. The view is its own TextWatcher: beforeTextChanged saves the
 * text and the change position, and afterTextChanged either restores them when the limit is
 * reached or schedules a height update. The watcher is added when the view is attached to a window
 * and removed when it is detached.
 */
package com.im.common.media.file.browser;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.im.chat.chatwindow.widgets.panels.input.MdEditText;

//
// 文件描述EditText
//
public class FileCaptionEditText extends MdEditText implements TextWatcher {

    /**
     * A change that brings the length to 1024 or more is undone, so at most 1023 characters
     * remain.
     */
    private static final int MAX_TEXT_LENGTH = 1024;

    /**
     * Snapshot taken before each change, restored by afterTextChanged when the edit goes over the
     * limit.
     */
    private CharSequence previousText = null;
    private int previousCursor = 0;

    public FileCaptionEditText(Context context) {
        super(context);
    }

    public FileCaptionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FileCaptionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 更新控件最大高度：最后三行加半行
    private void updateMaxHeight() {
        // The layout is null before the first layout pass, so nothing can be measured yet.
        Layout layout = getLayout();
        if (null == layout) {
            return;
        }

        int maxLineNo = 2;
        int lineCount = layout.getLineCount();
        if (lineCount > (maxLineNo + 1)) {

            int lessLines = 2;

            int startLine = lineCount - (maxLineNo + 2);
            int endLine = lineCount - 1;
            int totalHeight = 0;
            for (int i = endLine; i >= startLine; i--) {
                int height = layout.getLineBottom(i) - layout.getLineTop(i);
                if (i == startLine) {
                    height /= lessLines;
                }
                totalHeight += height;
            }
            setMaxHeight(totalHeight);
        }
    }

    /*
     * TextWatcher接口实现
     */

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // toString copies the text, because s is the live buffer that the edit then changes.
        previousText = s.toString();
        previousCursor = start;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Removed while editing so the setText below does not call this watcher again.
        removeTextChangedListener(this);

        if (s.length() >= MAX_TEXT_LENGTH) {
            setText(previousText);
            setSelection(previousCursor);
        } else {
            // Posted so the height is measured after the new text has been laid out.
            post(() -> updateMaxHeight());
        }

        addTextChangedListener(this);
    }

    /*
     * View回调
     */

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so a detached view keeps no watcher.
        addTextChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeTextChangedListener(this);
    }
}
