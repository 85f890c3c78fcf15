/*
 * Draws a vertical indicator of three dots joined by two lines in the user's theme color.
 * Everything after the current step turns gray. When curIndex is 1 or 2, the segment below that
 * dot is long and gray, and every later part is gray too. Otherwise both segments are short and
 * all parts use the theme color. Width and height come from fixed dimensions rather than content.
 * Colors and sizes are read once, when each instance is created.
 */
package com.im.setting.dataManager.syncmsg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

public class SyncLineView extends View {
    private float width;
    private float height;
    private Paint circlePaint;
    private Paint linePaint;
    private int activeColor = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
    private int inactiveColor = ContextCompat.getColor(ApplicationUtil.resolveContext(BaseActivity.instance), R.color.color_ffcccccc_ff606266);
    private float radius = (float) ApplicationUtil.getDimensionInt(R.dimen.dp_4);
    private float strokeWidth = (float) ApplicationUtil.getDimensionInt(R.dimen.dp_1);
    private float longLineLength = (float) ApplicationUtil.getDimensionInt(R.dimen.dp_68);
    private float shortLineLength = (float) ApplicationUtil.getDimensionInt(R.dimen.dp_32);
    // default width of view
    private int minWidth = ApplicationUtil.getDimensionInt(R.dimen.dp_8);
    // height of view
    private int measuredHeight = ApplicationUtil.getDimensionInt(R.dimen.dp_125);
    // coordinate of points
    private float[][] points = new float[3][2];
    /**
     * Starts at 1, so before any setCurIndex call the view draws the first segment long and
     * everything below the first dot gray.
     */
    private int curIndex = 1;

    public SyncLineView(Context context) {
        super(context);
        initPaints(context);
    }

    public SyncLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    private void initPaints(Context context) {
        circlePaint = new Paint();
        circlePaint.setColor(activeColor);
        circlePaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setColor(activeColor);
        linePaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both paints are reset to the theme color on each draw because the previous pass may have
        // left them gray.
        linePaint.setColor(activeColor);
        circlePaint.setColor(activeColor);
        points[0][0] = radius;
        points[0][1] = radius;
        canvas.drawCircle(radius, radius, radius, circlePaint);

        float firstLineLength;
        // Switching the paint colors here also grays every line and dot drawn after this point,
        // not just this segment.
        if (curIndex == 1) {
            linePaint.setColor(inactiveColor);
            circlePaint.setColor(inactiveColor);
            firstLineLength = longLineLength;
        } else {
            firstLineLength = shortLineLength;
        }

        canvas.drawLine(points[0][0], points[0][1] + radius, points[0][0], points[0][1] + radius + firstLineLength, linePaint);

        points[1][0] = radius;
        // The next center lies one radius below the segment's end. With a 4dp radius and curIndex
        // 1 the first center is at 4, the line runs 8 to 76 and the second center is at 80.
        points[1][1] = points[0][1] + radius + firstLineLength + radius;
        canvas.drawCircle(radius, points[1][1], radius, circlePaint);

        float secondLineLength;
        if (curIndex == 2) {
            linePaint.setColor(inactiveColor);
            circlePaint.setColor(inactiveColor);
            secondLineLength = longLineLength;
        } else {
            secondLineLength = shortLineLength;
        }
        canvas.drawLine(points[1][0], points[1][1] + radius, points[1][0], points[1][1] + radius + secondLineLength, linePaint);

        points[2][0] = radius;
        // Continuing that example, the third center is at 80 + 4 + 32 + 4 = 120. With curIndex 2
        // the centers are 4, 44 and 120, so both layouts end at the same point inside the 125dp
        // height. Any other index gives 4, 40 and 76.
        points[2][1] = points[1][1] + radius + secondLineLength + radius;
        canvas.drawCircle(radius, points[2][1], radius, circlePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // 当宽是包裹内容的时候设置一个默认值
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            // Under AT_MOST the width is the padding plus the 8dp minimum. Under EXACTLY or
            // UNSPECIFIED the spec's size is used as given.
            int childWidth = getPaddingLeft() + minWidth;
            width = childWidth + getPaddingRight();
        }
        // The height is always the fixed 125dp, whatever the height spec asks for.
        setMeasuredDimension(width, measuredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        width = w;
    }

    public void setCurIndex(int step) {
        // Redraw is requested only when the index actually changes.
        if (curIndex == step) {
            return;
        }
        curIndex = step;
        invalidate();
    }
}
