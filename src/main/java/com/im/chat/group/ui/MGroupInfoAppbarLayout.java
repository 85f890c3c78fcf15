/*
 * Caps how far the app bar can scroll to a fifth of its own measured height, when that behaviour
 * is switched on. After every measure and layout pass of the base class, it writes that value by
 * reflection into the private scroll range fields of AppBarLayout. The setter reruns layout so a
 * change to the flag takes effect.
 */
package com.im.chat.group.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.zenlenix.utils.LogUtils;
import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

public class MGroupInfoAppbarLayout extends AppBarLayout {

    private final static String TAG = "MGroupInfoAppbarLayout";

    // Maximum scroll range: a fifth of the measured height
    private int adjustMaxRange;

    /**
     * While false, changeMaxScrollRange does nothing and the base class keeps its own ranges.
     */
    private boolean needChangeMaxScrollRange;

    public MGroupInfoAppbarLayout(Context context) {
        super(context);
    }

    public MGroupInfoAppbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Writes the same value into both fields. Any reflection failure, such as a missing field, is
     * caught and only logged, so the base class ranges stay in place.
     */
    private void changeMaxScrollRange() {
        if (needChangeMaxScrollRange) {
            try {
                Field downScrollRangeField = AppBarLayout.class
                        .getDeclaredField("downScrollRange");
                downScrollRangeField.setAccessible(true);
                downScrollRangeField.set(this, adjustMaxRange);

                Field totalScrollRangeField = AppBarLayout.class
                        .getDeclaredField("totalScrollRange");
                totalScrollRangeField.setAccessible(true);
                totalScrollRangeField.set(this, adjustMaxRange);
            } catch (Exception e) {
                // Reflection failed; the error is only logged.
                LogUtils.error(TAG, "changeMaxScrollRange downScrollRange & totalScrollRange set exception,"
                        + " will disable scroll, exception: " + e.getMessage());
            }
        }
    }

    public int getAdjustMaxRange() {
        return adjustMaxRange;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        changeMaxScrollRange();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses integer division, so a measured height of 500 px gives 100 and a height under 5 px
        // gives 0.
        adjustMaxRange = getMeasuredHeight() / 5;
        changeMaxScrollRange();
    }

    public void setNeedChangeMaxScrollRange(boolean needChangeMaxScrollRange) {
        // Returning early on an unchanged value avoids a needless layout pass.
        if (this.needChangeMaxScrollRange == needChangeMaxScrollRange) {
            return;
        }
        this.needChangeMaxScrollRange = needChangeMaxScrollRange;
        // Now that we've modified the variable, trigger an onLayout callback.
        requestLayout();
    }
}
