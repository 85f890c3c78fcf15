/*
 * Draws a solid bar under each RecyclerView child, inset on the left by a fixed padding.
 * getItemOffsets reserves dividerHeight at the bottom of each child that shouldDivide accepts, and
 * onDraw paints the bar into that space beneath the children. The one-argument-less constructor
 * takes the dp_05 dimension as the height.
 */
package com.im.common.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int dividerHeight;
    private final int dividerLeft;
    @ColorInt
    private final int dividerColor;
    private final Paint dividerPaint;

    public DividerItemDecoration(int leftPadding, @ColorInt int color) {
        this(leftPadding, ApplicationUtil.getDimensionInt(R.dimen.dp_05), color);
    }

    public DividerItemDecoration(int leftPadding, int dividerHeight, @ColorInt int color) {
        this.dividerHeight = dividerHeight;
        this.dividerLeft = leftPadding;
        this.dividerColor = color;
        this.dividerPaint = new Paint();
        this.dividerPaint.setColor(color);
    }

    /**
     * Accepts every child by default; subclasses override it to skip rows, and both offset and
     * drawing consult it.
     */
    public boolean shouldDivide(View child, @NonNull RecyclerView parent) {
        return true;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (shouldDivide(view, parent)) {
            // Sets only the bottom inset and replaces whatever the superclass call left in
            // outRect.
            outRect.set(0, 0, 0, dividerHeight);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Covers every visible child, so each one that gets the bottom space also gets the bar.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Example: a child with left 0, right 1080 and bottom 200, with padding 48 and height
            // 2, gets the bar from (48, 200) to (1080, 202).
            if (shouldDivide(child, parent)) {
                // 分割
                c.drawRect(child.getLeft() + dividerLeft, child.getBottom(), child.getRight(), child.getBottom() + dividerHeight, dividerPaint);
            }
        }
    }
}
