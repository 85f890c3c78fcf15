/*
 * A text view that shortens long text: any text at least maxLength characters long is cut to its
 * first maxLength characters and gets "..." appended. The constructor sets the text again so that
 * text from XML is shortened as well.
 */
package com.im.notebook.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.common.view.EmojiAppCompatTextView;

public class EllipSizeTextView extends EmojiAppCompatTextView {
    /**
     * Zero or a negative value turns truncation off. A new limit is not applied to the text
     * already shown; only the next setText uses it.
     */
    public int maxLength = 40;

    public EllipSizeTextView(@NonNull Context context) {
        this(context, null);
    }

    public EllipSizeTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public EllipSizeTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A field initializer runs only after the super constructor returns, so any setText during
        // super construction sees maxLength as 0 and does not truncate. Setting the text again
        // here applies the limit.
        setText(getText());
    }

    public void setMaxLength(int maxLength){
        this.maxLength = maxLength;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Text of exactly maxLength also gets the suffix. With maxLength 5, "abcdefghij" becomes
        // "abcde...", and "abcde" becomes "abcde...".
        if (text != null && maxLength > 0 && text.length() >= maxLength) {
            text = text.subSequence(0, maxLength) + "...";
        }
        super.setText(text, type);
    }
}
