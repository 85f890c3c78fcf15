/*
 * Draws a horizontal step picker of sectionCount + 1 dots joined by rounded bars. Dots up to
 * curSection and bars before it use the theme color, and a large circle marks the current dot.
 * onSizeChanged derives the bar length from the width, and onDraw lays the dots out from startX
 * and records their positions. A touch move or release snaps to the nearest dot through the
 * midpoints, redraws, and passes the index to a hosting DataUsingControlActivity through
 * applyPreset.
 */
package com.im.setting.dataManager;

import android.annotation.SuppressLint;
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

/**
 * 支持两段/三段的进度条
 */
public class DataSectionView extends View {

    private final String tag = DataSectionView.class.getSimpleName();
    private int viewMinHeight = BaseAndroidUtilities.dp2(15.0F);
    private int grayColor = ContextCompat.getColor(MyApplication.getInstance4(), R.color.gray_line2_image_browse);                           // 灰色

    /**
     * Read once when the view is created and applied to selectedPaint in initPaints.
     */
    private int selectedColor = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
    private float circleRadius = BaseAndroidUtilities.dp2(7.5F);                                                  // 大圆半径
    private float dotRadius = BaseAndroidUtilities.dp2(2.0F);                                                    // 小圆点半径
    private float barRadius = BaseAndroidUtilities.dp2(2.0F);                                                     // 直线段的半径（水平的圆角矩形）
    private float gap = BaseAndroidUtilities.dp2(4.0F);                                                             // 圆点和进度条之间的间隙

    private Paint unselectedPaint;                                     // 未选中 画笔
    private Paint selectedPaint;                                     // 选中 画笔
    private RectF barRect;                                             // 进度条段

    private int viewHeight = 0;
    private int viewWidth = 0;
    private int curSection = 1;                                           // 当前按下状态的段索引，以0开始（0,1,2...）
    private boolean threeSections = false;          // 是否为 3段
    /**
     * Evaluated while threeSections is still false, so it starts at 2.
     */
    private int sectionCount = threeSections ? 3 : 2;
    private float startX = circleRadius;                          // 第一个圆的X起点
    private float selectedX = 0;                                // 选中小圆的中心点坐标
    private float selectedY = 0;
    private float sectionWidth = BaseAndroidUtilities.dp2(143.0F);                //进度段的长度
    private float barHeight = BaseAndroidUtilities.dp2(2.0F);                               // 进度段的高度

    private float[] sectionCenters;                   //各段的中央点 X 的坐标
    private float[] sectionStarts;                    //各段起始点 X 的坐标，比sectionCenters多一个
    private float[] smallCircleX;         //各个小圆点的X坐标。
    private boolean needsCenters;                   //在onDraw 时通过 sectionStarts 计算得到    sectionCenters


    /**
     * Each constructor sizes the arrays for two sections. smallCircleX has four slots, enough for
     * three sections.
     */
    public DataSectionView(Context context) {
        super(context);
        sectionCenters = new float[sectionCount];
        sectionStarts = new float[sectionCount + 1];
        smallCircleX = new float[4];
        needsCenters = true;
        initPaints();
    }

    public DataSectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        sectionCenters = new float[sectionCount];
        sectionStarts = new float[sectionCount + 1];
        smallCircleX = new float[4];
        needsCenters = true;
        initPaints();
    }

    public DataSectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sectionCenters = new float[sectionCount];
        sectionStarts = new float[sectionCount + 1];
        smallCircleX = new float[4];
        needsCenters = true;
        initPaints();
    }

    /**
     * Both branches compute the same value: the width left after all dot diameters, sectionCount +
     * 2 gaps and the large circle's extra overhang at both ends, split evenly. For example, width
     * 300, dot radius 2, gap 4, circle radius 7.5 and two sections give (300 - 12 - 16 - 11) / 2 =
     * 130.5.
     */
    private void computeSectionWidth() {
        if (threeSections) {
            sectionWidth = (viewWidth - dotRadius * 2 * (sectionCount + 1) - gap * (sectionCount + 2)
                    - (circleRadius - dotRadius) * 2) / sectionCount;
        } else
            sectionWidth = (viewWidth - (sectionCount + 1) * 2 * dotRadius - gap * (sectionCount + 2)
                    - 2 * (circleRadius - dotRadius)) / sectionCount;
    }

    /**
     * Steps by dotRadius + gap + sectionWidth + gap, like onDraw; with the numbers above the
     * starts are 7.5, 148 and 288.5.
     */
    private void computeSectionStarts() {
        float x0 = startX;
        for (int s = 0; s < sectionCount + 1; ++s) {
            sectionStarts[s] = x0;

            x0 += (dotRadius + gap);   //小圆
            x0 += (sectionWidth + gap);      // 进度条矩形
        }
    }

    /**
     * Snaps x to the nearest dot using the midpoints between dots. x up to the first midpoint
     * gives 0, x past the last gives sectionCount, and otherwise the first midpoint at or right of
     * x gives its index. With midpoints 77.75 and 218.25, x = 100 gives 1. The midpoints stay zero
     * until the first onDraw fills them.
     */
    private int sectionForX(float x) {
        for (int s = 0; s < sectionCount + 1; ++s) {
            if (x <= sectionCenters[s])
                return s;
            if (x > sectionCenters[sectionCount - 1])
                return sectionCount;
        }
        return 0;
    }

    /**
     * Runs on every move event as well as on release, so applyPreset fires once per event during a
     * drag, even if the index has not changed.
     */
    private void handleTouch(MotionEvent event) {

        curSection = sectionForX(event.getX());
        startX = circleRadius;
        invalidate();

        if (this.getContext() instanceof DataUsingControlActivity) {
            ((DataUsingControlActivity) this.getContext()).applyPreset(curSection);
        }

        LogUtils.debug(tag, " getx:" + event.getX());
    }

    private void initPaints() {
        unselectedPaint = new Paint();
        selectedPaint = new Paint();
        unselectedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        unselectedPaint.setAntiAlias(true);
        unselectedPaint.setColor(grayColor);

        selectedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(selectedColor);

        barRect = new RectF();
        if (threeSections) sectionCount = 3;
        else sectionCount = 2;
    }

    /**
     * Asks ancestors not to intercept, so a scrolling parent cannot take the drag away from this
     * view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Resizes the arrays and marks the midpoints for recomputing on the next onDraw; curSection is
     * kept.
     */
    public void useThreeSections() {
        threeSections = true;
        sectionCount = 3;
        startX = circleRadius;
        needsCenters = true;
        sectionCenters = new float[3];
        sectionStarts = new float[3 + 1];
        computeSectionWidth();
        computeSectionStarts();
    }

    /**
     * Copies the dot starts and shifts dots 1 and 2 right by half a dot radius. The same array is
     * returned each time, so a later call overwrites what an earlier caller holds.
     */
    public float[] getArrSmallCircleX() {
        for (int s = 0; s < sectionStarts.length; ++s) {
            smallCircleX[s] = sectionStarts[s];
        }
        smallCircleX[1] += dotRadius / 2;
        smallCircleX[2] += dotRadius / 2;
        return smallCircleX;
    }

    /**
     * Dot s is selected when s <= curSection, and the bar after it only when s < curSection. The
     * large circle is drawn after the current dot's bar so it covers the bar's end.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float circleX = startX;
        for (int s = 0; s < sectionCount + 1; ++s) {
            float circleY = viewHeight / 2;
            if (s <= curSection) {
                canvas.drawCircle(circleX, circleY, dotRadius, selectedPaint);
                if (s == curSection) {
                    selectedX = circleX;
                    selectedY = circleY;
                }
            } else {
                canvas.drawCircle(circleX, circleY, dotRadius, unselectedPaint);
            }

            sectionStarts[s] = circleX;
            //draw section
            float y = (viewHeight - barHeight) / 2;
            float x1 = circleX + (dotRadius + gap);
            float x2 = x1 + sectionWidth;
            barRect.set(x1, y, x2, y + barHeight);
            if (s < sectionCount) {
                if (s < curSection)
                    canvas.drawRoundRect(barRect, barRadius, barRadius, selectedPaint);
                else
                    canvas.drawRoundRect(barRect, barRadius, barRadius, unselectedPaint);
            }
            circleX = x1 + (sectionWidth + gap);
            if (s == curSection) {
                // 在当前段的位置画大圆
                canvas.drawCircle(selectedX, selectedY, circleRadius, selectedPaint);
            }
        }
        // The midpoints are computed once, after the first draw or after useThreeSections; starts
        // 7.5 and 148 give 77.75.
        if (needsCenters) {
            for (int s = 0; s < sectionCount; ++s) {
                sectionCenters[s] = (sectionStarts[s + 1] - sectionStarts[s]) / 2 + sectionStarts[s];

            }
            needsCenters = false;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int w, h;
        // Height is fixed at viewMinHeight plus padding regardless of heightMeasureSpec. Width
        // is the offered size, which already includes the padding.
        h = viewMinHeight + getPaddingTop() + getPaddingBottom();
        w = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
        computeSectionWidth();
        LogUtils.debug(tag, " viewWidth:" + viewWidth);
    }

    /**
     * Returns true for every action, including ACTION_DOWN, which keeps move and release events
     * coming to this view.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int touch = event.getAction();
        if (touch == MotionEvent.ACTION_UP || touch == MotionEvent.ACTION_MOVE) {
            handleTouch(event);
        }
        return true;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        startX = circleRadius;
    }

    /**
     * Unlike a touch, this does not call applyPreset. Any index above sectionCount selects every
     * dot and draws no large circle; a negative index selects nothing.
     */
    public void setCurSection(int index) {
        this.curSection = index;
        invalidate();
    }


}
