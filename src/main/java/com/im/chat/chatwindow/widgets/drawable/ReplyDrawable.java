/*
 * Draws a circular reply indicator that grows and fills in as a message is dragged sideways. The
 * caller feeds the drag distance to updateOffset. It first scales the circle up, then sweeps a
 * ring around it, and once the ring passes a full turn it starts a one-shot animation that drives
 * setProgress from 0 to 1. draw reads scale, sweep and progress to choose between a plain circle,
 * a sweeping arc, and an inner highlight that shrinks while an outer ring grows.
 */
package com.im.chat.chatwindow.widgets.drawable;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.im.R;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.common.util.ScreenUtils;

public class ReplyDrawable extends Drawable
{
    /**
     * Shared by every instance, so draw sets style and color before each shape.
     */
    static private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnProgressListener
    {
        void onProgress (float progress);
    }

    private Drawable icon;

    /**
     * 1 means no animation is in progress; updateOffset is ignored while progress is below 1.
     */
    private float progress = 1f;
    private float scale;
    /**
     * Starts above 1, so no arc is drawn until updateOffset computes a sweep.
     */
    private float sweep = 1.1f;
    private final int backgroundColor;
    private final int highlightColor;
    private ObjectAnimator animator;
    private OnProgressListener progressListener;

    public ReplyDrawable(@NonNull Context context, int size)
    {
        icon = ContextCompat.getDrawable(context, R.drawable.icon_msg_reply);
        icon = ScreenUtils.tintDrawable(icon, 0xffffffff);
        backgroundColor = ContextCompat.getColor(context, R.color.color_4c333333_4cffffff);
        highlightColor = ContextCompat.getColor(context, R.color.color_66ffffff_66333333);
    }

    public float getScale() { return scale; }

    public boolean isAnimating()
    {
        return animator != null && animator.isRunning();
    }

    public boolean updateOffset(float offset)
    {
        if (offset <= BaseLayout.getDp28() || progress < 1)
            return false;
        // Example with getDp28() at 28 and getDp8() at 8: offset 32 gives scale 0.5; offset 40
        // gives scale 1 and sweep (40 - 36) / 8 = 0.5; offset 45 gives sweep 1.125, which starts
        // the animation and returns true.
        scale = Math.min(1.0f, (offset - BaseLayout.getDp28()) / BaseLayout.getDp8());
        // Sweep is updated only once the circle is at full size.
        if (scale == 1)
            sweep = (float) ((offset - BaseLayout.getDp28() - BaseLayout.getDp8()) / BaseLayout.getDp8());
        if (scale >= 1 && sweep > 1)
        {
            startAnimation();
            return true;
        }
        return false;
    }

    public void setProgressListener (OnProgressListener listener)
    {
        progressListener = listener;
    }

    @Override
    public void draw(@NonNull Canvas canvas)
    {
        Rect bounds = getBounds();
        int radius = bounds.width() >> 1;
        int width = icon.getIntrinsicWidth(), height = icon.getIntrinsicHeight();
        int offsetX = (bounds.width() - width) >> 1, offsetY = (bounds.height() - height) >> 1;
        canvas.save();
        canvas.translate((float) getBounds().left, (float) getBounds().top);
        canvas.scale(scale, scale, bounds.width() >> 1, bounds.height() >> 1);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        // Both center coordinates come from the width, so the circle is centered only in square
        // bounds.
        canvas.drawCircle((float) (bounds.width() >> 1), (float) (bounds.width() >> 1), (float) radius, paint);
        if (progress < 1 && isAnimating())
        {
            paint.setColor(highlightColor);
            // During the animation the highlight shrinks from full radius to nothing, while the
            // outer ring grows by up to getDp14() beyond the edge.
            canvas.drawCircle((float) (bounds.width() >> 1), (float) (bounds.width() >> 1), (float) radius * (1 - progress), paint);
            paint.setStrokeWidth(BaseLayout.getDp1());
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(backgroundColor);
            canvas.drawCircle((float) (bounds.width() >> 1), (float) (bounds.width() >> 1), radius + BaseLayout.getDp14() * progress, paint);
        }
        if (sweep <= 1 && !isAnimating())
        {
            paint.setColor(highlightColor);
            canvas.drawCircle((float) (bounds.width() >> 1), (float) (bounds.width() >> 1), (float) radius, paint);
            paint.setStrokeWidth(BaseLayout.getDp2());
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(backgroundColor);
            // The arc starts at the top (-90 degrees) and runs clockwise for sweep of a full turn.
            canvas.drawArc(0, 0, bounds.width(), bounds.height(), -90, 360 * sweep, false, paint);
        }
        icon.setBounds(offsetX, offsetY, offsetX + width, offsetY + height);
        icon.draw(canvas);
        canvas.restore();
    }

    public void setScale(float scale) { this.scale = scale; }

    public void startAnimation()
    {
        // The animator is never cleared, so each instance animates at most once.
        if (animator != null)
            return;

        // The property name makes the animator call setProgress by reflection; @Keep on that
        // setter keeps it from being removed by code shrinking.
        animator = ObjectAnimator.ofFloat(this, "progress", 0, 1f);
        animator.setDuration(300);
        animator.start();
    }

    @Override
    public int getOpacity()
    {
        return icon.getOpacity();
    }

    @Override
    public void setAlpha(int alpha)
    {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter)
    {

    }

    @Keep
    public void setProgress (float progress)
    {
        // Skipping equal values avoids a listener call and a redraw when nothing changed.
        if (this.progress == progress)
            return;
        this.progress = progress;
        if (progressListener != null)
            progressListener.onProgress(progress);
        invalidateSelf();
    }
}
