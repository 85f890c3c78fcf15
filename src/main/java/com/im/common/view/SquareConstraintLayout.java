/*
 * Constraint layout that always measures as a square whose side is the width it is offered.
 */
package com.im.common.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.common.view.tintview.TintConstraintLayout;

public class SquareConstraintLayout extends TintConstraintLayout {
    public SquareConstraintLayout(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions get the width's size in EXACTLY mode and the height spec is ignored; for
        // example, an AT_MOST 300 px width with any height measures as 300 by 300.
        int originalWidthMeasureSpecSize = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        super.onMeasure(originalWidthMeasureSpecSize, originalWidthMeasureSpecSize);
    }

    public SquareConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
