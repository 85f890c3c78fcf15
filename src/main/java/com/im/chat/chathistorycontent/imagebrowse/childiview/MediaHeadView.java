/*
 * A FrameLayout that, when drawBackground is on, strokes an outline in the user's theme color,
 * either a circle or a rounded square. updateState sets the flag and the shape, then invalidates.
 * onDraw runs before child views are drawn, so children paint over the outline. Both shapes use
 * only the width, so the view is assumed to be square.
 */
package com.im.chat.chathistorycontent.imagebrowse.childiview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

public class MediaHeadView extends FrameLayout {

    /**
     * Compared by value in onDraw. A shape value other than these two draws nothing.
     */
    public static int SHAPE_CIRCLE = 0;
    public static int SHAPE_ROUND_RECT = 1;

    private boolean drawBackground;
    /**
     * Read once per instance at construction. A later theme color change is not picked up by
     * existing views.
     */
    private int strokeColor = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();

    private int shape = SHAPE_CIRCLE;

    private final int strokeWidth = ApplicationUtil.getDimensionInt(R.dimen.dp_2);
    private final int cornerRadius = ApplicationUtil.getDimensionInt(R.dimen.dp_8);

    private Paint paint;

    public MediaHeadView(@NonNull Context context) {
        super(context);
        initPaint(context);
    }

    public MediaHeadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public MediaHeadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        // A ViewGroup skips onDraw by default. Without this call no outline would ever be drawn.
        setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    public void updateState(boolean drawBg, int shape) {
        this.drawBackground = drawBg;
        this.shape = shape;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawBackground) {
            final int width = getWidth();
            if (shape == SHAPE_CIRCLE) {
                final float val = width / 2.0f;
                // Inset by half the stroke so the stroke's outer edge meets the view edge.
                // Example: width 100 and a stroke of 4 give center (50,50) and radius 48, so the
                // stroke spans radii 46 to 50.
                canvas.drawCircle(val, val, val - strokeWidth / 2f, paint);
            } else if (shape == SHAPE_ROUND_RECT) {
                // The width is used for the bottom edge too. A view taller than it is wide is only
                // outlined over its top square.
                canvas.drawRoundRect(strokeWidth / 2f, strokeWidth / 2f, width - strokeWidth / 2f, width - strokeWidth / 2f,
                        cornerRadius, cornerRadius, paint);
            }
        }
    }

    /**
     * Always resets the shape to SHAPE_CIRCLE, discarding any rounded-rect choice.
     */
    public void setDrawBg(boolean b) {
        updateState(b, SHAPE_CIRCLE);
    }
}
