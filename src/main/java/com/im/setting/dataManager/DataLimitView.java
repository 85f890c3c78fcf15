/*
 * Draws a horizontal slider whose thumb position maps to a size through five linear segments of
 * rising slope, which gives fine steps at the left and coarse ones at the right. A touch becomes a
 * frame index along the track and then a size, which is reported to the inherited listener.
 * setCurSize followed by onSizeChanged runs the reverse path through updateProgress. Every
 * constructor calls initSegments, which builds the segment table that both paths read.
 */
package com.im.setting.dataManager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.im.setting.manager.SettingManager;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class DataLimitView extends DataLimitViewParent {
    private final String tag = DataLimitView.class.getSimpleName();
    /**
     * Sum of the segment frame counts, 103 + 90 + 90 + 93 + 5 = 381, so the last segment ends at
     * the right end of the track.
     */
    private final int maxFrame = 381;
    /**
     * Size reported when the finger passes the right end of the track: 1024 * 1024 * 1.5 =
     * 1572864.
     */
    private double maxValue = 1024 * 1024 * 1.5;
    /**
     * Size at frame 0, and the size reported when the finger is left of the track.
     */
    private final float baseSize = 512;
    private int firstSegmentFrames = 103;
    private int secondSegmentFrames = 90;
    private int thirdSegmentFrames = 90;
    private int fourthSegmentFrames = 93;
    private int fifthSegmentFrames = 5;

    /**
     * One linear piece of the mapping: a frame f, counted from startFrame, maps to startValue + (f
     * - startFrame) * slope.
     */
    class DataLimitViewSegment {
        public int startFrame;
        public int frames;
        public float startValue;
        public float endValue;
        public float slope;
    }

    /**
     * Each scale equals its segment's frames times slope (515, 9216, 92160, 952320, 524288), so
     * frames / scale in updateProgress inverts the slope used by updateFromTouch.
     */
    private int firstScale = 103 * 5;
    private int secondScale = 512 * 18;
    private int thirdScale = 512 * 180;
    private int fourthScale = 512 * 1860;
    private double fifthScale = 1024 * 512;

    /**
     * Content height of the view; it also equals the thumb diameter, 2 * 7.5dp.
     */
    private int verticalPadding = BaseAndroidUtilities.dp2(15);

    private Paint trackPaint;
    private Paint progressPaint;
    private int trackColor = ContextCompat.getColor(MyApplication.getInstance(), R.color.gray_line2_image_browse);
    private int progressColor = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();

    private float curSize = 0;

    private int viewHeight = 0;
    private int viewWidth = 0;
    private float trackLength = 0;
    private float pixelsPerFrame = 0;
    private DataLimitViewSegment[] segments = new DataLimitViewSegment[5];

    private RectF trackRect = new RectF();
    private float trackHeight = BaseAndroidUtilities.dp2(2);
    private float trackRadiusX = BaseAndroidUtilities.dp2(2);
    private float trackRadiusY = BaseAndroidUtilities.dp2(2);
    private RectF progressRect = new RectF();
    /**
     * Thumb offset in pixels from the start of the track, from 0 to trackLength.
     */
    private float progressX = 0;
    private float thumbRadius = BaseAndroidUtilities.dp2(7.5F);

    /**
     * The finger x minus the thumb radius is the track offset, and offset / pixelsPerFrame is the
     * frame. With pixelsPerFrame 2, offset 400 is frame 200, which lies in segments[2] (frames 193
     * to 282) and gives 10243 + 7 * 1024 = 17411.
     */
    private void updateFromTouch(MotionEvent ev) {
        LogUtils.debug(tag, " getx:" + ev.getX());
        float x = ev.getX() - thumbRadius;
        float size = 0;
        if(x >= 0 && x <= trackLength){
            float curFrame = x / pixelsPerFrame;
            progressX = x;
            LogUtils.debug(tag, " curFrame:" + curFrame + " curPg:" + progressX);
            // The ranges are half-open, so a boundary frame such as 103 belongs to the later
            // segment; only the last range includes maxFrame.
            if (curFrame >= segments[0].startFrame && curFrame < segments[1].startFrame) {
                // 第一段
                size = segments[0].startValue + (curFrame - segments[0].startFrame) * (segments[0].slope);
            } else if (curFrame >= segments[1].startFrame && curFrame < segments[2].startFrame) {
                size = segments[1].startValue + (curFrame - segments[1].startFrame) * (segments[1].slope);
            } else if (curFrame >= segments[2].startFrame && curFrame < segments[3].startFrame) {
                size = segments[2].startValue + (curFrame - segments[2].startFrame) * (segments[2].slope);
            } else if (curFrame >= segments[3].startFrame && curFrame < segments[4].startFrame) {
                size = segments[3].startValue + (curFrame - segments[3].startFrame) * (segments[3].slope);
            } else if (curFrame >= segments[4].startFrame && curFrame <= maxFrame) {
                LogUtils.debug(tag, "curFrame 4:" + segments[4].startFrame);
                size = segments[4].startValue + (curFrame - segments[4].startFrame) * (segments[4].slope);
            } else {
                // 不在任何一段内时取起始值
                size = segments[0].startValue;
            }
        }

        // Clamping, redraw and reporting happen only while a listener is set. Offsets beyond
        // either end snap the thumb to that end and report baseSize or maxValue instead of the 0
        // left in size.
        if (changeListener != null) {
            if(x > trackLength){
                progressX = trackLength;
                size = (float) maxValue;
            }else if(x < 0){
                progressX = 0;
                size = (float) baseSize;
            }
            invalidate();
            changeListener.onCurSizeChanged(size);
        }
    }

    private void initSegments() {
        trackPaint = new Paint();
        trackPaint.setColor(trackColor);
        trackPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);

        for (int i = 0; i < segments.length; i++) {
            segments[i] = new DataLimitViewSegment();
        }
        // 第一段
        segments[0].startValue = baseSize;
        // Each segment starts at the previous segment's end value and frame, which keeps the
        // mapping continuous: the start values 512, 1027, 10243, 102403 and 1054723 begin at
        // frames 0, 103, 193, 283 and 376.
        segments[0].frames = firstSegmentFrames;
        segments[0].slope = (float) 5;
        segments[0].endValue = segments[0].startValue + segments[0].frames * segments[0].slope;
        segments[0].startFrame = 0;

        // 第二段
        segments[1].startValue = segments[0].endValue;
        segments[1].frames = secondSegmentFrames;
        segments[1].slope = (float) (5 * 20.48);
        segments[1].endValue = segments[1].startValue + segments[1].frames * segments[1].slope;
        segments[1].startFrame = segments[0].startFrame + segments[0].frames;

        // 第三段
        segments[2].startValue = segments[1].endValue;
        segments[2].frames = thirdSegmentFrames;
        segments[2].slope = (float) (1024 * 1);// 1倍
        segments[2].endValue = segments[2].startValue + segments[2].frames * segments[2].slope;
        segments[2].startFrame = segments[1].startFrame + segments[1].frames;

        // 第四段
        segments[3].startValue = segments[2].endValue;
        segments[3].frames = fourthSegmentFrames;
        segments[3].slope = (float) (1024 * 10);// 10倍
        segments[3].endValue = segments[3].startValue + segments[3].frames * segments[3].slope;
        segments[3].startFrame = segments[2].startFrame + segments[2].frames;

        // 第5段
        segments[4].startValue = segments[3].endValue;
        segments[4].frames = fifthSegmentFrames;
        segments[4].slope = 104857.6F;
        segments[4].endValue = segments[4].startValue + segments[4].frames * segments[4].slope;
        segments[4].startFrame = segments[3].startFrame + segments[3].frames;




    }

    /**
     * Inverse of updateFromTouch: places the thumb from curSize using frames / scale per unit of
     * value. Values below the first range place the thumb at the start; values above the first
     * four ranges use the fifth-segment rate in the last branch, which uses double arithmetic.
     */
    private void updateProgress() {
        float curValue = curSize;
        // For example, curSize 17411 gives frame 193 + (17411 - 10243) * 90 / 92160 = 200, the
        // same frame as in the touch example.
        if (curValue < segments[0].startValue) {
            progressX = 0;
        } else if (curValue >= segments[0].startValue && curValue < segments[1].startValue) {
            //当前属于第一段
            float curFrame = segments[0].startFrame + (curValue - segments[0].startValue) * (firstSegmentFrames / (float) (firstScale));
            //当前帧在view中的位置；
            progressX = (float) (curFrame * pixelsPerFrame);
        } else if (curValue >= segments[1].startValue && curValue < segments[2].startValue) {
            //当前属于第二段
            float curFrame = segments[1].startFrame + (curValue - segments[1].startValue) * (secondSegmentFrames / (float) (secondScale));
            //当前帧在view中的位置；
            progressX = (float) (curFrame * pixelsPerFrame);
        } else if (curValue >= segments[2].startValue && curValue < segments[3].startValue) {
            //当前属于第三段
            float curFrame = segments[2].startFrame + (curValue - segments[2].startValue) * (thirdSegmentFrames / (float) (thirdScale));
            //当前帧在view中的位置；
            progressX = (float) (curFrame * pixelsPerFrame);
        } else if (curValue >= segments[3].startValue && curValue < segments[4].startValue) {
            //当前属于第四段
            float curFrame = segments[3].startFrame + (curValue - segments[3].startValue) * (fourthSegmentFrames / (float) (fourthScale));
            //当前帧在view中的位置；
            progressX = (float) (curFrame * pixelsPerFrame);
        } else {
            //当前属于第五段
            double curFrame = segments[4].startFrame + (curValue - segments[4].startValue) * (fifthSegmentFrames / fifthScale);
            //当前帧在view中的位置；
            progressX = (float) (curFrame * pixelsPerFrame);
        }
    }


    /**
     * Every constructor runs initSegments, so the segments and paints exist before any layout or
     * touch reads them.
     */
    public DataLimitView(Context context) {
        super(context);
        initSegments();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // Centres the 2dp track in the 15dp band: dy = (15dp - 2dp) / 2 = 6.5dp.
        float dy = (verticalPadding - this.trackHeight) / 2.0f;
        // Insetting the track by one thumb radius on each side keeps the thumb circle inside the
        // view at both ends.
        trackRect.set(thumbRadius, getPaddingTop() + dy, viewWidth - thumbRadius, getPaddingTop() + dy + trackHeight);
        canvas.drawRoundRect(trackRect, trackRadiusX, trackRadiusY, trackPaint);


        progressRect.set(thumbRadius, getPaddingTop() + dy, progressX, getPaddingTop() + dy + trackHeight);
        canvas.drawRoundRect(progressRect, trackRadiusX, trackRadiusY, progressPaint);

        // Adding thumbRadius turns the track offset into a view x coordinate.
        canvas.drawCircle(progressX + thumbRadius, getPaddingTop() + thumbRadius, thumbRadius, progressPaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height comes from the band and the padding; width is the spec size whatever its mode.
        int height = verticalPadding + getPaddingTop() + getPaddingBottom();

        int width = View.MeasureSpec.getSize(widthMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
        // pixelsPerFrame spreads maxFrame frames over the new track, and updateProgress re-places
        // the thumb for that width.
        trackLength = viewWidth - thumbRadius * 2;

        pixelsPerFrame = trackLength / maxFrame;
        updateProgress();
        LogUtils.debug(tag, " viewWidth:" + viewWidth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true for every action, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view; the press itself moves nothing.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(ev);
                break;
            case MotionEvent.ACTION_UP:
                updateFromTouch(ev);
                break;
            default:
                break;
        }

        return true;
    }


    /**
     * Only stores the size; the thumb follows it when onSizeChanged next calls updateProgress, so
     * set it before layout.
     */
    public void setCurSize(float curSize) {
        this.curSize = curSize;
    }

    public DataLimitView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initSegments();
    }

    public DataLimitView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSegments();
    }
}
