/*
 * Draws a media button for up to two views: a filled circle centred in the progress rectangle, an
 * icon built from lines, rectangles or a path according to the icon constant, and, for download
 * and cancel, an arc of the progress. Setters store state and redraw both views through
 * invalidate; draw reads all of it on each call, so nothing is cached between frames.
 */
package com.lorrotor.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.lorrotor.utilities.BaseAndroidUtilities;

/**
 * The round action button of a media message, drawn into its views: a circle with the icon of the
 * transfer or playback state (play, pause, download, cancel, none ...) and the progress as an arc.
 */
public class RadialProgress2 {
    public static final int ICON_PLAY = 0;
    public static final int ICON_PAUSE = 1;
    public static final int ICON_DOWNLOAD = 2;
    public static final int ICON_CANCEL = 3;
    public static final int ICON_NONE = 4;

    private final View parent;
    private View second;
    private final RectF progressRect = new RectF();
    private final RectF arcRect = new RectF();
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Both circle colours stay 0, which is transparent, until setColors is called.
     */
    private int circleColor;
    private int circlePressedColor;
    private int iconColor = 0xFFFFFFFF;
    private int iconPressedColor = 0xFFFFFFFF;
    /**
     * Radius of the drawn circle, independent of the progress rectangle's size; 22 dp by default.
     */
    private int circleRadius;
    private boolean drawBackground = true;
    private boolean pressed;
    private int icon = ICON_NONE;
    private float progress;

    public RadialProgress2(View parent) {
        this.parent = parent;
        circleRadius = BaseAndroidUtilities.dp(22);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(BaseAndroidUtilities.dp(2));
        progressPaint.setColor(0xFFFFFFFF);
        iconPaint.setStrokeCap(Paint.Cap.ROUND);
        iconPaint.setStrokeWidth(BaseAndroidUtilities.dp(2));
    }

    /** A second view that shows the button too and is redrawn with it. */
    public void setSecond(View second) {
        this.second = second;
    }

    public void setCircleRadius(int radius) {
        circleRadius = radius;
        invalidate();
    }

    /**
     * Only the centre of this rectangle is used by draw; until it is set the button is centred at
     * (0, 0).
     */
    public void setProgressRect(int left, int top, int right, int bottom) {
        progressRect.set(left, top, right, bottom);
    }

    public RectF getProgressRect() {
        // The live rectangle, not a copy, so changing it moves the button.
        return progressRect;
    }

    public void setColors(int circle, int circlePressed, int icon, int iconPressed) {
        circleColor = circle;
        circlePressedColor = circlePressed;
        iconColor = icon;
        iconPressedColor = iconPressed;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setPaintStrokeWidth(int width) {
        progressPaint.setStrokeWidth(width);
        iconPaint.setStrokeWidth(width);
    }

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
    }

    public void setPressed(boolean pressed, boolean secondary) {
        this.pressed = pressed;
        invalidate();
    }

    public void setProgress(float progress, boolean animated) {
        // Clamped to 0..1, so 1.5 becomes 1 and a full circle.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon, boolean ifSame, boolean animated) {
        this.icon = icon;
        invalidate();
    }

    /**
     * Redraws the parent and, when set, the second view, so both show the same state.
     */
    private void invalidate() {
        if (parent != null) {
            parent.invalidate();
        }
        if (second != null) {
            second.invalidate();
        }
    }

    public void draw(Canvas canvas) {
        float cx = progressRect.centerX();
        float cy = progressRect.centerY();
        float r = circleRadius;
        if (drawBackground) {
            circlePaint.setColor(pressed ? circlePressedColor : circleColor);
            canvas.drawCircle(cx, cy, r, circlePaint);
        }
        iconPaint.setColor(pressed ? iconPressedColor : iconColor);
        // Icon half-size is 45% of the radius: a 44 px radius gives s = 19.8 px, so the pause bars
        // are 39.6 px tall.
        float s = r * 0.45f;
        path.reset();
        // The style is set per icon because one paint serves the filled and the stroked icons;
        // ICON_NONE and unknown values draw no icon, only the circle.
        switch (icon) {
            case ICON_PLAY:
                iconPaint.setStyle(Paint.Style.FILL);
                // Triangle from 0.6 s left of the centre to s right of it, pointing right.
                path.moveTo(cx - s * 0.6f, cy - s);
                path.lineTo(cx + s, cy);
                path.lineTo(cx - s * 0.6f, cy + s);
                path.close();
                canvas.drawPath(path, iconPaint);
                break;
            case ICON_PAUSE:
                iconPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(cx - s * 0.7f, cy - s, cx - s * 0.2f, cy + s, iconPaint);
                canvas.drawRect(cx + s * 0.2f, cy - s, cx + s * 0.7f, cy + s, iconPaint);
                break;
            case ICON_DOWNLOAD:
                iconPaint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(cx, cy - s, cx, cy + s, iconPaint);
                // Open chevron at the bottom of the shaft; the path is not closed, so it stays an
                // arrowhead.
                path.moveTo(cx - s * 0.6f, cy + s * 0.4f);
                path.lineTo(cx, cy + s);
                path.lineTo(cx + s * 0.6f, cy + s * 0.4f);
                canvas.drawPath(path, iconPaint);
                break;
            case ICON_CANCEL:
                iconPaint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(cx - s * 0.7f, cy - s * 0.7f, cx + s * 0.7f, cy + s * 0.7f, iconPaint);
                canvas.drawLine(cx + s * 0.7f, cy - s * 0.7f, cx - s * 0.7f, cy + s * 0.7f, iconPaint);
                break;
            default:
                break;
        }
        // The arc shows only with the download or cancel icon and only once progress is above 0.
        if (progress > 0f && (icon == ICON_CANCEL || icon == ICON_DOWNLOAD)) {
            float inset = progressPaint.getStrokeWidth();
            // Inset by the stroke width so the stroke stays inside the circle.
            arcRect.set(cx - r + inset, cy - r + inset, cx + r - inset, cy + r - inset);
            // Starts at the top (-90 degrees) and sweeps clockwise; progress 0.25 gives 90
            // degrees.
            canvas.drawArc(arcRect, -90, 360 * progress, false, progressPaint);
        }
    }
}
