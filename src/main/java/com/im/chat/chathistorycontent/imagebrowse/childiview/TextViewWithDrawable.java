/*
 * A text view that, after each measure, resets the left and right compound drawables to their
 * intrinsic size and shifts them up. The shift is half the text height minus half a line, so each
 * icon lines up with the first line of multi-line text instead of the middle of the block. Top and
 * bottom drawables are passed back unchanged.
 */
package com.im.chat.chathistorycontent.imagebrowse.childiview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.zenlenix.utils.LogUtils;
import com.im.common.view.EmojiAppCompatTextView;

public class TextViewWithDrawable extends EmojiAppCompatTextView {

    /**
     * Used only to tag the bounds debug log in setDrawableBounds.
     */
    private final String TAG = TextViewWithDrawable.class.getSimpleName();

    public TextViewWithDrawable(Context context) {
        super(context);
    }

    public TextViewWithDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewWithDrawable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable[] drawables = getCompoundDrawables();
        Drawable drawableLeft = drawables[0];
        Drawable drawableTop = drawables[1];
        Drawable drawableRight = drawables[2];
        Drawable drawableBottom = drawables[3];
        if (drawableLeft != null) {
            // Index 0 and index 2 match the left and right slots returned by getCompoundDrawables.
            setDrawableBounds(drawableLeft, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight() );
        }
        if (drawableRight != null) {
            setDrawableBounds(drawableRight, 2, drawableRight.getIntrinsicWidth(), drawableRight.getIntrinsicHeight() );
        }
        // Re-setting the drawables applies the bounds just written.
        setCompoundDrawables(drawableLeft, drawableTop, drawableRight, drawableBottom);
    }

    /**
     * pos 0 or 2 gets computed bounds. Any other pos sets all-zero bounds.
     */
    private void setDrawableBounds(Drawable d, int pos, int width, int height) {
        int left = 0, top = 0, right = 0, bottom = 0;
        if (width == 0) {
            width = d.getIntrinsicWidth();
        }
        if (height == 0) {
            height = d.getIntrinsicHeight();
        }
        if (pos == 0 || pos == 2) {
            left = d.getBounds().left;
            // Example: 3 lines of height 40 give top = -(60 - 20) = -40. The drawable's middle
            // moves from the block center at 60 to 20, the middle of the first line. One line
            // gives 0.
            top -= getLineCount() * getLineHeight() / 2 - getLineHeight() / 2;
            // With no layout lines the offset formula is skipped in favour of 0.
            if (getLineCount() == 0) {
                top = 0;
            }
            // The current left bound is kept and only the width and height are replaced.
            right = left + width;
            bottom = top + height;
            LogUtils.debug(TAG,
                    "name:" + getText() + " left:" + left + " top:" + top + " right:" + right + " bottom:" + bottom);
        }
        d.setBounds(left, top, right, bottom);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }
}
