/*
 * Draws an outlined rounded bar that also serves as a progress button: a translucent fill grows
 * from the left and a centered white label sits on top. onSizeChanged derives the outline and fill
 * rectangles from the size, setProgress turns a percentage into a pixel edge plus an "N%" label,
 * and onDraw paints outline, fill, then text. setContent shows plain text and empties the fill.
 */
package com.im.chat.chathistorycontent.imagebrowse.childiview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;

/**
 * 预览 → 图片区底部按钮
 */
public class BrowseBtmButton extends View {

    private int viewWidth;

    private int viewHeight;

    /**
     * 文本内容
     */
    private String content;

    private int cornerRadius = ApplicationUtil.getDimensionInt(R.dimen.dp_8);

    private int strokeWidth = ApplicationUtil.getDimensionInt(R.dimen.dp_1);

    private String strokeColor = "#32ffffff";

    private RectF strokeBounds = new RectF();

    private Paint paint;

    /**
     * 进度百分比条区域
     */
    private RectF progressBounds = new RectF();

    /**
     * Radii for Path.addRoundRect as four x/y pairs: top-left, top-right, bottom-right,
     * bottom-left.
     */
    private float[] cornerRadii = new float[8];

    /**
     * Right edge of the fill in pixels, not a percentage; applyProgress and setContent overwrite
     * the initial value.
     */
    private float progress = 50f;

    private Path path;


    public BrowseBtmButton(Context context) {
        super(context);
        init(context);
    }

    public BrowseBtmButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BrowseBtmButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        path = new Path();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // 白色区域
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.white_final));
        paint.setStrokeWidth(strokeWidth);
        canvas.drawRoundRect(strokeBounds, cornerRadius, cornerRadius, paint);

        // 进度条区域
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.parseColor(strokeColor));
        progressBounds.right = progress;
        // Right-hand corners (indices 2 to 5) are rounded only when the fill reaches the full
        // width, so a partial fill ends in a square edge; the left pair is always rounded.
        if (progress == viewWidth) {
            cornerRadii[5] = cornerRadius;
            cornerRadii[4] = cornerRadius;
            cornerRadii[3] = cornerRadius;
            cornerRadii[2] = cornerRadius;
        } else {
            cornerRadii[5] = 0;
            cornerRadii[4] = 0;
            cornerRadii[3] = 0;
            cornerRadii[2] = 0;
        }
        cornerRadii[6] = cornerRadii[7] = cornerRadii[1] = cornerRadii[0] = cornerRadius;
        // Zero progress draws no fill, which is how setContent hides the bar.
        if (progress != 0) {
            path.reset();
            path.addRoundRect(progressBounds, cornerRadii, Path.Direction.CW);
            canvas.drawPath(path, paint);
        }
        // 文本
        paint.setStrokeWidth(0);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(ApplicationUtil.getDimensionInt(R.dimen.text_size_13));
        paint.setColor(Color.parseColor("#ffffff"));
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float tarX = strokeBounds.centerX();
        // Places the baseline so the glyph box from top to bottom is centered on the outline's
        // vertical middle.
        float tarY = strokeBounds.centerY() + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        if (!TextUtils.isEmpty(content)) {
            canvas.drawText(content, tarX, tarY, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Insets by half the stroke so the stroke stays inside the view; a 1px stroke on a 200x40
        // view gives 0.5, 0.5, 199.5, 39.5.
        strokeBounds.set(strokeWidth / 2f, strokeWidth / 2f, w - strokeWidth / 2f, h - strokeWidth / 2f);
        progressBounds.set(strokeBounds);
        cornerRadii[1] = cornerRadii[0]
                = cornerRadii[6] = cornerRadii[7]
                = cornerRadius;
    }

    @UiThread
    public void setContent(String content) {
        this.content = content;
        // Resets the fill so text set here appears without a bar behind it.
        progress = 0;
        invalidate();
    }

    @UiThread
    public void setProgress(int progress) {
        // Negative values are ignored outright, while values over 100 are clamped to 100.
        if (progress < 0) {
            return;
        }
        if (progress > 100) {
            progress = 100;
        }
        // Before the first size pass the width is zero and every percent would map to zero pixels,
        // so the conversion is posted to run later on the UI thread.
        if (viewWidth <= 0) {
            final int value = progress;
            this.post(() -> {
                applyProgress(value);
            });
        } else {
            applyProgress(progress);
        }
    }

    private void applyProgress(int value) {
        this.content = value + "%";
        // Converts percent to pixels: with a 300px width, 40 becomes 40 * 3.0 = 120px and the
        // label reads 40%.
        float factor = viewWidth/100f;
        this.progress = value * factor;
        invalidate();
    }

    @UiThread
    public void setVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
