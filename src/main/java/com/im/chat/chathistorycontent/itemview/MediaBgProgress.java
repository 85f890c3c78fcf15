/*
 * Paints a horizontal progress fill as a background view. A rectangle runs from the left edge
 * across the given percentage of the width, shaded by a linear gradient between two colors.
 * setProgress stores a value clamped to 0..100 and asks for a redraw.
 */
package com.im.chat.chathistorycontent.itemview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.zenlenix.utils.ApplicationUtil;

public class MediaBgProgress extends View {

    private int barColor = Color.parseColor("#61BC79");
    private int gradientStartColor = Color.parseColor("#0561BC79");
    private int gradientEndColor = Color.parseColor("#1A61BC79");
    private float edgeRatio = 0.02f;

    private float tailRatio = 0.1f;

    private Paint paint;
    private RectF bounds;

    private int progress = 0;

    public MediaBgProgress(Context context) {
        super(context);
        initPaint();
    }

    public MediaBgProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public MediaBgProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(barColor);
        bounds = new RectF(0, 0, 0, 0);
    }

    private void invalidateView() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The filled width is a share of the view width; for example, a width of 400 at progress
        // 25 gives 400 / 100 × 25 = 100 px.
        int width = (int) (getWidth() / 100f * progress);
        // The gradient spans only the filled part, so its full color range is always stretched
        // across whatever width is filled.
        Shader shader = new LinearGradient(0, 0, width, 0, gradientStartColor, gradientEndColor, Shader.TileMode.REPEAT);
        // The shader sets the fill, so the solid barColor set in initPaint does not show while a
        // shader is attached.
        paint.setShader(shader);
        bounds.set(0, 0, width, getHeight());
        canvas.drawRect(bounds, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setProgress(int progress) {
        // Negative values are ignored, and values above 100 are stored as 100.
        if (progress < 0) return;
        this.progress = progress > 100 ? 100 : progress;
        ApplicationUtil.runOnMain(this::invalidateView);
        // postInvalidate can be called from any thread, so the redraw is queued even when the
        // caller is off the UI thread.
        postInvalidate();
    }
}
