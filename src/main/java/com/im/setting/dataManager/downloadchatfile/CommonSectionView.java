/*
 * Draws a horizontal slider of dots joined by segments and lets a drag or tap choose one dot.
 * onSizeChanged derives the segment width, each dot's x position (sectionBounds) and the midpoints
 * between neighbouring dots (sectionCenters). Touch maps an x through those midpoints to the
 * nearest dot index, redraws, and reports the index to the listener. Dots and segments up to the
 * chosen index use the theme color and the rest use the line color, with a larger circle on the
 * chosen dot. A new section count reallocates the arrays, but only the next onSizeChanged fills
 * them.
 */
package com.im.setting.dataManager.downloadchatfile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.im.setting.manager.SettingManager;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class CommonSectionView extends View {

    private final String logTag = CommonSectionView.class.getSimpleName();


    /**
     * Content height of 15dp, twice selectedRadius, so the large selection circle fits vertically.
     */
    private int viewHeight = BaseAndroidUtilities.dp2(15.0f);




    private int lineColor = ContextCompat.getColor(MyApplication.getInstance4(), R.color.gray_line2_image_browse);
    /**
     * Read once at construction from the current user's settings.
     */
    private int selectedColor = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();


    private Paint inactivePaint, activePaint;
    private RectF segmentRect;

    private float selectedRadius = BaseAndroidUtilities.dp2(7.5f);
    private float dotRadius = BaseAndroidUtilities.dp2(2f);
    private float segmentRadius = BaseAndroidUtilities.dp2(2f);/*分段矩形圆角半径*/
    private float gap = BaseAndroidUtilities.dp2(4.0f);

    private int height = 0;
    private int width = 0;

    /**
     * Index of the selected dot, from 0 to sectionCount inclusive, because sectionCount segments
     * need sectionCount + 1 dots.
     */
    private int selectedIndex = 1; //选中了那一段
    private int sectionCount = 4;/*一共多少段*/

    /**
     * X of the first dot, offset by the large circle's radius so that circle is not clipped at the
     * left edge.
     */
    private float selectedX = selectedRadius;/*选中点 X*/
    private float selectedCenterX = 0;
    private float selectedCenterY = 0f;

    private float[] sectionCenters; /*方法computeCenters中算出各段中点*/
    private float[] sectionBounds;/*方法computeBounds中算出各节点的X坐标*/
    private float segmentWidth = BaseAndroidUtilities.dp2(143.0f);
    private float segmentThickness = BaseAndroidUtilities.dp2(2.0f);

    interface SectionListener {
        void onSectionSelected(int index);

    }

    private SectionListener listener;

    public CommonSectionView(Context context) {
        super(context);
        sectionCenters = new float[sectionCount];
        sectionBounds = new float[sectionCount + 1];
        initPaints();
    }

    public CommonSectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        sectionCenters = new float[sectionCount];
        sectionBounds = new float[sectionCount + 1];
        initPaints();
    }

    public CommonSectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sectionCenters = new float[sectionCount];
        sectionBounds = new float[sectionCount + 1];
        initPaints();
    }


    /*计算中点*/
    private void computeCenters() {
        for (int i = 0; i < sectionCount; i++) {
            // With the bounds from the example below, the midpoints are 55.625, 151.875, 248.125
            // and 344.375.
            sectionCenters[i] = sectionBounds[i] + (sectionBounds[i + 1] - sectionBounds[i]) / 2;
        }
    }

    private void computeSegmentWidth() {
        // Subtracts the room taken by sectionCount + 1 dots, sectionCount + 2 gaps and the large
        // circle's overhang, then splits the rest evenly. In px, with width 400, dotRadius 2, gap
        // 4, selectedRadius 7.5 and 4 sections: 400 − 20 − 24 − 11 = 345, so each segment is
        // 86.25.
        segmentWidth = (width - 2 * dotRadius * (sectionCount + 1) - (sectionCount + 2) * gap - 2 * (selectedRadius - dotRadius)) / sectionCount;
    }

    private void computeBounds() {
        // Each step spans a dot radius, a gap, a segment and a gap, the same advance onDraw uses,
        // so the stored positions match the drawn dots. With the numbers above they are 7.5,
        // 103.75, 200, 296.25 and 392.5.
        float lastX = selectedX;
        for (int i = 0; i < sectionCount + 1; i++) {
            sectionBounds[i] = lastX;
            lastX += dotRadius + gap + segmentWidth + gap;
        }
    }


    /**
     * Picks the dot nearest to x. The first midpoint at or right of x selects the dot on its left,
     * and anything past the last midpoint selects the last dot. With the midpoints above, x = 150
     * gives 1 and x = 360 gives 4.
     */
    private int indexForX(float x) {
        int index = 0;
        for (int i = 0; i < sectionCount + 1; i++) {
            if (x <= sectionCenters[i]) {
                index = i;
                break;
            }
            if (x > sectionCenters[sectionCount - 1]) {
                //最后一格
                index = sectionCount;
                break;
            }
        }
        return index;
    }

    private void handleTouch(MotionEvent event) {
        // The listener is called on every move and release, so one drag can report the same index
        // many times.
        this.selectedIndex = indexForX(event.getX());
        this.selectedX = selectedRadius;
        invalidate();
        LogUtils.debug(logTag, " getx:" + event.getX());
        if (listener != null) {
            listener.onSectionSelected(selectedIndex);
        }
    }


    private void initPaints() {
        inactivePaint = new Paint();
        activePaint = new Paint();

        inactivePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        inactivePaint.setAntiAlias(true);
        inactivePaint.setColor(lineColor);

        activePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        activePaint.setAntiAlias(true);
        activePaint.setColor(selectedColor);

        segmentRect = new RectF();
    }







    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Keeps parent containers from taking over the gesture, so horizontal drags keep
        // selecting.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    public void setSectionRange(int selectedIndex, int maxSection) {
        // An index equal to maxSection is accepted because it names the last dot.
        if (selectedIndex > maxSection) {
            return;
        }
        this.selectedIndex = selectedIndex;
        this.sectionCount = maxSection;
        sectionCenters = new float[sectionCount];
        sectionBounds = new float[sectionCount + 1];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = selectedX;
        float cy = height / 2;
        // y1 and y2 center a bar segmentThickness tall on the vertical middle.
        float y1 = (height - segmentThickness) / 2;
        float y2 = y1 + segmentThickness;
        for (int i = 0; i < sectionCount + 1; i++) {
            //画点
            if (i <= this.selectedIndex) {
                // Dots at or before the selection are active; the chosen dot's center is kept for
                // the large circle.
                canvas.drawCircle(cx, cy, dotRadius, activePaint);
                if (i == this.selectedIndex) {
                    selectedCenterX = cx;
                    selectedCenterY = cy;
                }
            } else {
                canvas.drawCircle(cx, cy, dotRadius, inactivePaint);
            }
            float x1 = cx + (dotRadius + gap);
            float x2 = x1 + segmentWidth;
            segmentRect.set(x1, y1, x2, y2);
            //画分段
            if (i < sectionCount) {
                // Segment i lies to the right of dot i, so only segments before the selected dot
                // are colored.
                if (i < this.selectedIndex) {
                    canvas.drawRoundRect(segmentRect, segmentRadius, segmentRadius, activePaint);
                } else {
                    canvas.drawRoundRect(segmentRect, segmentRadius, segmentRadius, inactivePaint);
                }
            }

            cx = x1 + (segmentWidth + gap);
            if (i == this.selectedIndex) {
                // Drawn after segment i so the large circle covers that segment's start.
                canvas.drawCircle(selectedCenterX, selectedCenterY, selectedRadius, activePaint);
            }
        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = viewHeight + this.getPaddingTop() + this.getPaddingBottom();
        // Width is the full spec size plus horizontal padding, limited by the spec. Height is a
        // fixed 15dp plus vertical padding.
        int width = View.resolveSize(View.MeasureSpec.getSize(widthMeasureSpec) + this.getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        width = w;
        computeSegmentWidth();
        computeBounds();
        computeCenters();


        LogUtils.debug(logTag, " viewWidth:" + width);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the gesture so MOVE and UP arrive. DOWN changes nothing, so a tap
        // selects on release.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                handleTouch(event);
                break;

        }
        return true;
    }


    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        selectedX = selectedRadius;

    }

    public void setListener(SectionListener listener) {
        this.listener = listener;
    }

    public void setMaxSection(int maxSection) {
        // Changes sectionCount and reallocates the arrays to match it.
        this.sectionCount = maxSection;
        sectionCenters = new float[sectionCount];
        sectionBounds = new float[sectionCount + 1];
    }
}
