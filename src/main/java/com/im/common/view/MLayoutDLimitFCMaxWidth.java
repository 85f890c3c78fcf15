/*
 * Horizontal row that caps the width of its first WRAP_CONTENT TextView child so the other
 * children keep their room. onMeasure finds that TextView and adds the widths and horizontal
 * margins of its visible siblings into usedWidth. onLayout then sets the TextView's max width to
 * whatever space is left inside the padding.
 */
package com.im.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class MLayoutDLimitFCMaxWidth extends LinearLayout {

    private int usedWidth;
    private int lastTotalWidth;
    private TextView textView;

    public MLayoutDLimitFCMaxWidth(Context context) {
        this(context, null);
    }

    public MLayoutDLimitFCMaxWidth(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MLayoutDLimitFCMaxWidth(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MLayoutDLimitFCMaxWidth(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initOrientation();
    }

    private void initOrientation() {
        setOrientation(HORIZONTAL);
    }

    private void limitTextWidth() {
        if (textView != null) {
            // Example: width 300, padding 10 and 10, and siblings totalling 116 with margins give
            // a cap of 164. A result of zero or less is skipped, and the cap is rewritten only
            // when it changes, so an unchanged value does not request another layout.
            int textViewMaxWidth = getWidth() - getPaddingLeft() - getPaddingRight() - usedWidth;

            if (textViewMaxWidth > 0 && textView.getMaxWidth() != textViewMaxWidth) {
                textView.setMaxWidth(textViewMaxWidth);
            }
        }
    }

    private void findTextChild() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            // The first child that is a TextView with WRAP_CONTENT width wins. Text with
            // match_parent or a fixed width is never capped.
            if (params != null && params.width == LayoutParams.WRAP_CONTENT && (child instanceof TextView)) {
                this.textView = (TextView) child;
                break;
            }
        }
    }

    @Override
    protected void dispatchVisibilityChanged(View changedView, int visibility) {
        super.dispatchVisibilityChanged(changedView, visibility);
        // Zeroed on this change; onMeasure rebuilds the sum before onLayout reads it.
        usedWidth = 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        limitTextWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        findTextChild();

        usedWidth = 0;

        // 累加除目标TextView外可见子控件的宽度与左右外边距
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children take no space in a LinearLayout, so they are skipped; INVISIBLE
            // children still count.
            if (child == textView || child.getVisibility() == View.GONE) {
                continue;
            }

            LayoutParams params = (LayoutParams) child.getLayoutParams();
            usedWidth += child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
        }

        lastTotalWidth = usedWidth;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Zeroed when a child is added or removed; the next onMeasure rebuilds it from the new set
        // of children.
        usedWidth = 0;
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        usedWidth = 0;
    }
}
