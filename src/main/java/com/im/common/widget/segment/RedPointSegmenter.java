/*
 * Adds small filled circles near the top-right corner of segments by installing a decor renderer
 * that Segmenter calls for each child on every draw. Visibility flags live in a map that
 * setRedPointVisible fills and the renderer reads.
 */
package com.im.common.widget.segment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.R;

import java.util.HashMap;
import java.util.Map;

public class RedPointSegmenter extends Segmenter {

    /**
     * A key that has no entry counts as hidden.
     */
    private Map<Integer, Boolean> pointVisibility = new HashMap<>();

    public RedPointSegmenter(@NonNull Context context) {
        this(context, null);
    }

    public RedPointSegmenter(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedPointSegmenter(
        @NonNull Context context,
        @Nullable AttributeSet attrs,
        int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);

        setupDecorRenderer();
    }

    private void setupDecorRenderer() {
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.negative));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        int radius = getResources().getDimensionPixelSize(R.dimen.dp_4);
        int margin = getResources().getDimensionPixelSize(R.dimen.dp_3);
        // The paint, radius and margin are resolved once and captured by the lambda, so each frame
        // draws without allocating.
        setDecorRenderer((canvas, child, segmenter, bounds) -> this.drawRedPoint(margin, radius, paint, canvas, child, segmenter, bounds));
    }

    private void drawRedPoint(int margin, int radius, Paint paint, Canvas canvas, SegmentView child, Segmenter segmenter, RectF bounds) {
        Boolean visible = pointVisibility.get(child.hashCode());

        // Only a stored true draws; null or false returns before any drawing.
        if (visible == null || !visible) {
            return;
        }
        // Worked example: margin 3, radius 4 and no padding put the center 6+4 px in from the
        // child's right edge and 3+2 px down from its top. radius / 2 is integer division, so a
        // radius of 5 also adds 2.
        float right = child.getX() + child.getWidth() - getPaddingRight() - margin * 2;
        float top = child.getY() + getPaddingTop() + margin + radius / 2;
        canvas.drawCircle(right - radius, top, radius, paint);
    }

    @MainThread
    public void setRedPointVisible(int segmentIndex, boolean visible) {
        // The redraw runs the renderer again, which picks up the new flag.
        pointVisibility.put(segmentIndex, visible);
        invalidate();
    }
}
