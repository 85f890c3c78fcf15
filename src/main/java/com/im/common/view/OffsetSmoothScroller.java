/*
 * Smoothly scrolls a RecyclerView so a target position sits at the top, shifted by an extra
 * vertical offset. scrollToPositionWithOffset stores the target and offset and then starts the
 * scroll. The speed per pixel is slowed down, and with useFixedDuration every short scroll takes
 * the same time. onTargetFound replaces the default final move with one that includes the offset.
 */
package com.im.common.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class OffsetSmoothScroller extends LinearSmoothScroller {

    /**
     * Milliseconds per inch, divided by densityDpi to get the time per pixel; at 480 dpi each
     * pixel takes about 0.104 ms.
     */
    private static final float MILLISECONDS_PER_INCH = 50f;

    private static final int SHORT_DISTANCE = 10000;

    private int offset;
    private boolean useFixedDuration;

    public OffsetSmoothScroller(Context context) {
        this(context, true);
    }

    public OffsetSmoothScroller(Context context, boolean useFixedDuration) {
        super(context);
        this.useFixedDuration = useFixedDuration;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void scrollToPositionWithOffset(RecyclerView.LayoutManager layoutManager, int position, int offset) {
        setTargetPosition(position);
        setOffset(offset);
        layoutManager.startSmoothScroll(this);
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
    }

    @Override
    protected int calculateTimeForScrolling(int dx) {
        // Shorter scrolls are timed as a fixed distance
        if (useFixedDuration && dx < SHORT_DISTANCE) {
            // Any value below 10000 px, including zero, is timed as 833 px. A 50 px hop and a 5000
            // px jump therefore both take the duration of an 833 px scroll.
            dx = 833;
        }
        return super.calculateTimeForScrolling(dx);
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }

    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
        final int dx = calculateDxToMakeVisible(targetView, getHorizontalSnapPreference());
        // SNAP_TO_START gives the move that puts the view's top at the list's top, and the offset
        // is added to it. Example: a view at y=500 gives dy=-500; with offset 100 this becomes
        // dy=-400, the list scrolls 400 px, and the item ends 100 px below the top.
        final int dy = calculateDyToMakeVisible(targetView, getVerticalSnapPreference()) + offset;
        // The diagonal length is used as the distance, and the deceleration time is derived from
        // it through the overridden calculateTimeForScrolling, so the fixed duration also applies
        // here.
        final int distance = (int) Math.sqrt( dx * dx + dy * dy);
        final int time = calculateTimeForDeceleration(distance);
        // When the computed time is zero the action is left unchanged and no final move is issued.
        if (time > 0) {
            action.update(-dx, -dy, time, mDecelerateInterpolator);
        }
    }
}
