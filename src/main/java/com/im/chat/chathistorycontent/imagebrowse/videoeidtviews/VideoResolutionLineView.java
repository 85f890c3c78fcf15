/*
 * Draws a horizontal track of evenly spaced dots joined by bars, with a larger circle as the
 * draggable indicator, and reports a resolution when a touch ends. setResolutions stores the map,
 * index and listener, then waits for the next global layout to compute dot positions from the
 * measured size and to place the indicator on the selected index. Touch moves drag the indicator,
 * clamped between the first and last dot. Release or cancel snaps it to the nearest dot and calls
 * the listener with isUserInteract set to true.
 */
package com.im.chat.chathistorycontent.imagebrowse.videoeidtviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class VideoResolutionLineView
        extends FrameLayout {

    private final static int lineGap = ApplicationUtil.getDimensionInt(R.dimen.dp_7);
    private final static int horizontalMargin = 0;
    private final static int dotRadius = ApplicationUtil.getDimensionInt(R.dimen.dp_2);
    private final static int lineThickness = ApplicationUtil.getDimensionInt(R.dimen.dp_2);
    private final static int indicatorRadius = ApplicationUtil.getDimensionInt(R.dimen.dp_7);

    /**
     * Dot centres in map order, rebuilt after each layout triggered by setResolutions; empty or
     * null means nothing can be dragged.
     */
    private List<PointF> pointPositions;
    private PointF indicatorPoint;

    private LinkedHashMap<Integer, VideoUtil.Resolution> resolutionMap;

    private Paint paint;

    private int selectedIndex;

    private ResolutionListener listener;

    /**
     * Spreads the entries over the width minus one indicator radius r at each end, with integer
     * gaps. For example, with a width of 300 and three entries, gap = (300 - 2r) / 2, giving x =
     * r, 150 and 300 - r, all at half the height. A single entry is centred, and a null or empty
     * map gives an empty list.
     */
    private List<PointF> computePoints(LinkedHashMap<Integer, VideoUtil.Resolution> sourceMap) {
        List<PointF> pointFList = new ArrayList<>();
        if (sourceMap == null || sourceMap.isEmpty()) {
            return pointFList;
        }

        int y = getHeight() / 2;

        int totalLength = getWidth() - horizontalMargin - 2 * indicatorRadius;
        int startX = horizontalMargin + indicatorRadius;

        if (sourceMap.size() > 1) {
            int gap = totalLength / (sourceMap.size() - 1);

            for (int i = 0; i < sourceMap.size(); i++) {
                PointF pointF = new PointF(startX + i * gap, y);
                pointFList.add(pointF);
            }
        } else {
            PointF pointF = new PointF(getWidth() / 2, y);
            pointFList.add(pointF);
        }
        return pointFList;
    }

    public VideoResolutionLineView(Context context) {
        super(context);
        initPaint(context);
    }

    public VideoResolutionLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public VideoResolutionLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.white_final));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the track lies on top. Each bar stops lineGap short of both
        // dots it joins, and the indicator is drawn last so it covers the dot under it.
        super.dispatchDraw(canvas);
        if (pointPositions != null) {
            if (pointPositions.size() == 1) {
                canvas.drawCircle(pointPositions.get(0).x, pointPositions.get(0).y, dotRadius, paint);
            } else if (pointPositions.size() > 1) {
                for (int i = 0; i < pointPositions.size(); i++) {
                    canvas.drawCircle(pointPositions.get(i).x, pointPositions.get(i).y, dotRadius, paint);

                    if (i < pointPositions.size() - 1) {
                        canvas.drawRect(
                                pointPositions.get(i).x + lineGap,
                                pointPositions.get(i).y - lineThickness / 2,
                                pointPositions.get(i + 1).x - lineGap,
                                pointPositions.get(i + 1).y + lineThickness / 2,
                                paint);
                    }
                }
            }
        }

        if (indicatorPoint != null) {
            canvas.drawCircle(indicatorPoint.x, indicatorPoint.y, indicatorRadius, paint);
        }
    }

    public void setResolutions(LinkedHashMap<Integer, VideoUtil.Resolution> resolutionMap, int index,
                               ResolutionListener listener) {
        // The index must be between 0 and 6 inclusive; anything else throws before any state
        // changes.
        if (index < 0 || index > 6) {
            throw new RuntimeException("bad params");
        }

        this.selectedIndex = index;

        this.listener = listener;
        this.resolutionMap = resolutionMap;

        // Point positions depend on the measured size, so compute them after layout
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                pointPositions = computePoints(VideoResolutionLineView.this.resolutionMap);

                if (pointPositions != null && pointPositions.size() > selectedIndex) {
                    indicatorPoint = new PointF(pointPositions.get(selectedIndex).x, pointPositions.get(selectedIndex).y);
                }

                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                invalidate();
            }
        });
    }

    /**
     * The map is the object passed to setResolutions, so clearing it also empties the caller's
     * map. Nothing is invalidated here, so the next draw shows no dots.
     */
    public void clearResolutions() {
        if (resolutionMap != null) {
            resolutionMap.clear();
        }
        if (pointPositions != null) {
            pointPositions.clear();
        }
        indicatorPoint = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            moveIndicator(ev, false);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP ||
                ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            moveIndicator(ev, true);
        }

        return true;
    }

    /**
     * The touch x is clamped to the first and last dot before anything else, so dragging past
     * either end holds the indicator there.
     */
    private void moveIndicator(MotionEvent ev, boolean isMovingFinish) {
        float x = ev.getX();

        if (pointPositions == null || pointPositions.size() < 1) {
            return;
        }

        if (x < pointPositions.get(0).x) {
            x = pointPositions.get(0).x;
        } else if (x > pointPositions.get(pointPositions.size() - 1).x) {
            x = pointPositions.get(pointPositions.size() - 1).x;
        }

        // On release, snap to the nearest point and report its resolution
        if (isMovingFinish) {
            // Strict < keeps the lower index on a tie. For example, with dots at 20, 150 and 280,
            // a release at 100 gives distances of 80, 50 and 180, so the indicator snaps to 150 at
            // position 1.
            float minimalDiff = Float.MAX_VALUE;
            int position = 0;

            for (int i = 0; i < pointPositions.size(); i++) {
                PointF point = pointPositions.get(i);
                if (Math.abs(point.x - x) < minimalDiff) {
                    minimalDiff = Math.abs(point.x - x);
                    position = i;
                }
            }

            x = pointPositions.get(position).x;

            if (null != listener) {
                // The map is looked up with the snapped point's list index as the key.
                listener.onResolutionChanged(
                        resolutionMap.get(position), true);
            }
        }

        // Creates the indicator on the first drag if layout had not placed one.
        if (indicatorPoint == null) {
            indicatorPoint = new PointF(x, pointPositions.get(0).y);
        }
        indicatorPoint.x = x;
        invalidate();
    }

    public interface ResolutionListener {
        void onResolutionChanged(VideoUtil.Resolution selectedResolution, boolean isUserInteract);
    }
}
