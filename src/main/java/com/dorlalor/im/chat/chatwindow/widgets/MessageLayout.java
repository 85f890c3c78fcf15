/*
 * A view group that measures itself at the full screen width from ScreenUtil and a stored height,
 * and accepts only its own margin-aware layout params, converting any other params it is handed.
 * The height starts at 24 pixels and changes only through setHeight. The parent's measure specs do
 * not affect the final size.
 */
package com.dorlalor.im.chat.chatwindow.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import app.util.ScreenUtil;

public class MessageLayout extends ViewGroup {

    /**
     * Used by onMeasure as raw pixels, with no density scaling.
     */
    private final int defaultHeight = 24;
    private int height = defaultHeight;

    public static class MessageLayoutParams extends MarginLayoutParams {

        /**
         * These match the ViewGroup.LayoutParams values for MATCH_PARENT and WRAP_CONTENT, so
         * either set of constants gives the same result.
         */
        public static final int MATCH_PARENT = -1;
        public static final int WRAP_CONTENT = -2;

        public MessageLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public MessageLayoutParams(int width, int height) {
            super(width, height);
        }

        public MessageLayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public MessageLayoutParams(LayoutParams source) {
            super(source);
        }

    }

    public MessageLayout(Context context) {
        this(context, null);
    }

    public MessageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean checkLayoutParams(@NonNull LayoutParams p) {
        // Only this class's params pass, so when a child is added with any other kind, ViewGroup
        // rebuilds them through generateLayoutParams.
        return p instanceof MessageLayoutParams;
    }

    @NonNull
    @Override
    public CharSequence getAccessibilityClassName() {
        return MessageLayout.class.getName();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int children = getChildCount();
        for (int i = 0; i < children; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure records a default size, which the next line replaces with screen width
        // by stored height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(ScreenUtil.getScreenWidth(), height);
    }

    /**
     * Does not request layout itself, so the new height applies only at the next measure pass the
     * caller triggers.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    @NonNull
    @Override
    protected MessageLayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the parent in both directions.
        return new MessageLayoutParams(MessageLayoutParams.MATCH_PARENT, MessageLayoutParams.MATCH_PARENT);
    }

    @NonNull
    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // FrameLayout params are margin params, so both branches copy width, height and margins
        // and drop the gravity. Plain params fall through and get zero margins.
        if (p instanceof FrameLayout.LayoutParams) {
            return new MessageLayoutParams((FrameLayout.LayoutParams) p);
        } else if (p instanceof MarginLayoutParams) {
            return new MessageLayoutParams((MarginLayoutParams) p);
        }
        return new MessageLayoutParams(p);
    }

    @Override
    public MessageLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MessageLayoutParams(getContext(), attrs);
    }
}
