/*
 * Single-line text view with an end ellipsis, built on the emoji-capable text view. The extra
 * constructors apply a text appearance style and, optionally, fake bold after that setup.
 */
package com.im.chat.chatwindow.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.im.common.util.ViewUtils;
import com.im.common.view.EmojiAppCompatTextView;

public class ChatTextView extends EmojiAppCompatTextView {

    public ChatTextView(Context context) {
        this(context, null);
    }

    public ChatTextView(Context context, final int resId) {
        this(context, null);
        // Runs after the two-argument constructor, so the style cannot undo the single-line and
        // ellipsis setup unless it sets those itself.
        setTextAppearance(context, resId);
    }

    public ChatTextView(Context context, final int resId, final boolean isBold) {
        this(context, null);
        setTextAppearance(context, resId);
        if (isBold) ViewUtils.setFakeBold(this);
    }

    public ChatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
