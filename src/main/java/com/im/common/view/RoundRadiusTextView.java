/*
 * Text view whose background is rebuilt from half its height and a stored color whenever its size
 * or color changes. When its measured width is smaller than its height, it is widened to a square.
 * The color comes from the first styleable attribute and defaults to the theme color.
 */
package com.im.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.common.view.tintview.ShapeDrawables;
import com.im.setting.appearance.AppearanceManager;

public class RoundRadiusTextView extends EmojiAppCompatTextView {

    int bgColor;
    int viewHeight;

    public RoundRadiusTextView(@NonNull Context context) {
        super(context);
    }

    public RoundRadiusTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public RoundRadiusTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    @Override
    public void initAttributes(AttributeSet attrs) {
        TypedArray array = null;
        try {
            array = getContext().obtainStyledAttributes(attrs, R.styleable.RoundRadiusTextView);
            if (array != null) {
                bgColor = array.getColor(0, AppearanceManager.getThemeColor());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (array != null) {
                array.recycle();
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureHeight = getMeasuredHeight();
        int measureWidth = getMeasuredWidth();
        // Example: a single character measuring 20 wide by 30 high is measured again at exactly 30
        // by 30. Both specs use the height, so the height does not change.
        if (measureWidth < measureHeight) {
            int realSize1 = MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY);
            super.onMeasure(realSize1, realSize1);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Kept so setBackgroundColor can rebuild the background with the current height. It is 0
        // before the first size change.
        viewHeight = h;
        setBackground(ShapeDrawables.roundRectRaw(h / 2, bgColor));
    }

    @Override
    public void setBackgroundColor(int color) {
        this.bgColor = color;
        // Replaces the whole background instead of tinting it, so the new color is drawn with the
        // same height-based shape.
        setBackground(ShapeDrawables.roundRectRaw(viewHeight / 2, bgColor));
    }
}
