/*
 * Emoji-capable text view that applies ViewUtils.setFakeBold to itself in every constructor, after
 * the base constructor finishes, so the text is drawn bold however the view is created.
 */
package com.im.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.im.common.util.ViewUtils;

public class BoldTextView extends EmojiAppCompatTextView {
    public BoldTextView(Context context) {
        super(context);
        ViewUtils.setFakeBold(this);
    }

    public BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewUtils.setFakeBold(this);
    }

    public BoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewUtils.setFakeBold(this);
    }
}
