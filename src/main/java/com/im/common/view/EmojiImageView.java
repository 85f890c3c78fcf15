/*
 * Image view that redraws whenever EmojiUtils2 reports an emoji update. It registers as a listener
 * when attached to the window and removes itself when detached. Both steps are skipped in the
 * layout editor.
 */
package com.im.common.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.im.chat.emot.emoji.EmojiUpdateListener;
import com.im.chat.emot.emoji.EmojiUtils2;

public class EmojiImageView extends AppCompatImageView implements EmojiUpdateListener {

    public EmojiImageView(Context context) {
        super(context);
    }

    public EmojiImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        if (!isInEditMode()) {
            EmojiUtils2.addUpdateListener(this);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!isInEditMode()) {
            EmojiUtils2.removeUpdateListener(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onUpdate2() {
        // invalidate must be called on the UI thread, unlike postInvalidate.
        invalidate();
    }
}
