/*
 * Callers push state through setIcon or setStateDrawable, setSize and setProgress; each setter
 * stores the value and calls invalidate, so the change shows on the next draw pass. onDraw then
 * paints in layers: the ImageView's own image first, the centred icon over it, and the progress
 * ring on top.
 */
package com.im.chat.chathistorycontent.imagebrowse;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The download button of the media viewer: its image is the round backing, the state icon (download,
 * cancel) is drawn centred at the given size, and while loading a white ring shows the progress (0-1).
 */
public class BrowseDownloadView extends AppCompatImageView {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private Drawable icon;
    private int iconSize;
    private float progress;

    public BrowseDownloadView(Context context) {
        this(context, null);
    }

    public BrowseDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    /** The size of the centred icon in px. */
    public void setSize(int size) {
        iconSize = size;
        invalidate();
    }

    public void setIcon(Drawable drawable, boolean resetProgress, boolean animated) {
        icon = drawable;
        // Resetting puts progress back to 0, which also hides the ring, because onDraw draws it
        // only while progress is above zero.
        if (resetProgress) {
            progress = 0;
        }
        invalidate();
    }

    public void setStateDrawable(Drawable drawable, boolean resetProgress, boolean animated) {
        setIcon(drawable, resetProgress, animated);
    }

    public void setProgress(float progress, boolean animated) {
        // Clamped to the 0-1 range: 1.4 becomes 1, a full circle, and -0.2 becomes 0, no ring.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        if (icon != null) {
            // With no size set, the icon takes half the shorter side. A 96x80 view gets a 40 px
            // icon with bounds (28,20)-(68,60).
            int s = iconSize > 0 ? iconSize : Math.min(w, h) / 2;
            icon.setBounds((w - s) / 2, (h - s) / 2, (w + s) / 2, (h + s) / 2);
            icon.draw(canvas);
        }
        if (progress > 0) {
            // The stroke is a sixteenth of the shorter side, but at least 2 px. The rect is inset
            // by a whole stroke, so a ring centred on the rect edge keeps half a stroke of margin
            // inside the view.
            float stroke = Math.max(2f, Math.min(w, h) / 16f);
            ringPaint.setStrokeWidth(stroke);
            ringRect.set(stroke, stroke, w - stroke, h - stroke);
            // The ring starts at -90 degrees, which is 12 o'clock, and sweeps clockwise: progress
            // 0.25 draws a 90-degree quarter arc.
            canvas.drawArc(ringRect, -90, 360 * progress, false, ringPaint);
        }
    }
}
