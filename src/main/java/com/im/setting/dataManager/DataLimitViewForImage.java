/*
 * Draws the same kind of five-segment slider, with a start value of 128 and a 200-frame track. A
 * touch becomes a track offset, then a frame, then a size that is passed to the inherited
 * listener. setCurSize followed by onSizeChanged runs the reverse path through updateProgress.
 * initSegments, called from each constructor, fills the segment table and the paints before either
 * path runs.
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

public class DataLimitViewForImage extends DataLimitViewParent {
    private final String tag = DataLimitViewForImage.class.getSimpleName();
    /**
     * Track length in frames. segments[0] and segments[1] cover 100 frames each, so a touch inside
     * the track reaches only those two segments and, at exactly frame 200, the start of
     * segments[2].
     */
    private final int maxFrame = 200;
    private double maxValue = 1024 * 1024 * 1.5;
    /**
     * Start value of segments[0], and the size reported when the finger is left of the track.
     */
    private final float baseSize = 128;
    private int firstSegmentFrames = 100;
    private int secondSegmentFrames = 100;
    private int thirdSegmentFrames = 90;
    private int fourthSegmentFrames = 93;
    private int fifthSegmentFrames = 5;

    /**
     * A linear piece that maps a frame f, counted from startFrame, to startValue + (f -
     * startFrame) * slope.
     */
    class DataLimitViewForImageSegment {
        public int startFrame;
        public int frames;
        public float startValue;
        public float endValue;
        public float slope;
    }

    /**
     * Each scale is frames times slope for its segment (900, 19500, 92160, 952320, 524288), so
     * updateProgress inverts the slopes set in initSegments.
     */
    private int firstScale = 100 * 9;
    private int secondScale = 100 * 195;
    private int thirdScale = 512 * 180;
    private int fourthScale = 93 * 1024 * 10;
    private double fifthScale = 1024 * 512;

    /**
     * Content height of the view; the thumb circle, 7.5dp in radius, fills it.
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
    private DataLimitViewForImageSegment[] segments = new DataLimitViewForImageSegment[5];

    private RectF trackRect = new RectF();
    private float trackHeight = BaseAndroidUtilities.dp2(2);
    private float trackRadiusX = BaseAndroidUtilities.dp2(2);
    private float trackRadiusY = BaseAndroidUtilities.dp2(2);
    private RectF progressRect = new RectF();
    /**
     * Thumb offset from the track start in pixels; the touch path keeps it within 0 to
     * trackLength.
     */
    private float progressX = 0;
    private float thumbRadius = BaseAndroidUtilities.dp2(7.5F);

    /**
     * With trackLength 400, pixelsPerFrame is 2. A touch whose x is thumbRadius + 60 gives offset
     * 60, frame 30, and size 128 + 30 * 9 = 398.
     */
    private void updateFromTouch(MotionEvent ev) {
        LogUtils.debug(tag, " getx:" + ev.getX());
        float x = ev.getX() - thumbRadius;
        float size = 0;
        if(x >= 0 && x <= trackLength){
            float curFrame = x / pixelsPerFrame;
            progressX = x;
            LogUtils.debug(tag, " curFrame:" + curFrame + " curPg:" + progressX);
            // The half-open tests put a boundary frame such as 100 into the later segment.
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

        // Without a listener, nothing is redrawn or reported and touches outside the track change
        // nothing. With a listener, the right end reports 20480 and the left end reports baseSize,
        // and the thumb snaps to that end.
        if (changeListener != null) {
            if(x > trackLength){
                progressX = trackLength;
                size = 20480.0F;
            }else if(x < 0){
                progressX = 0;
                size = (float) baseSize;
            }
            invalidate();
            changeListener.onCurSizeChanged(size);
        }
    }

    private void initSegments() {
        // The paints are built once here and reused by every onDraw.
        trackPaint = new Paint();
        trackPaint.setColor(trackColor);
        trackPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);

        for (int i = 0; i < segments.length; i++) {
            segments[i] = new DataLimitViewForImageSegment();
        }
        // 第一段
        segments[0].startValue = baseSize;
        // Segment start values chain from the previous segment's end: 128, 1028, 20528, 112688 and
        // 1065008, at frames 0, 100, 200, 290 and 383.
        segments[0].frames = firstSegmentFrames;
        segments[0].slope = (float) 9;
        segments[0].endValue = segments[0].startValue + segments[0].frames * segments[0].slope;
        segments[0].startFrame = 0;

        // 第二段
        segments[1].startValue = segments[0].endValue;
        segments[1].frames = secondSegmentFrames;
        segments[1].slope = (float) (15 * 13);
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
     * four ranges use the fifth-segment rate in the last branch.
     */
    private void updateProgress() {
        float curValue = curSize;
        // For example, curSize 10778 falls in the second range: frame 100 + (10778 - 1028) * 100 /
        // 19500 = 150, so the thumb sits three quarters of the way along the track.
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
     * Each constructor runs initSegments, so the segments and paints exist before layout or touch.
     */
    public DataLimitViewForImage(Context context) {
        super(context);
        initSegments();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // dy = (15dp - 2dp) / 2 = 6.5dp centres the track in the band.
        float dy = (verticalPadding - this.trackHeight) / 2.0f;
        // The track is inset by one thumb radius on each side, so the thumb fits inside the view
        // at both ends.
        trackRect.set(thumbRadius, getPaddingTop() + dy, viewWidth - thumbRadius, getPaddingTop() + dy + trackHeight);
        canvas.drawRoundRect(trackRect, trackRadiusX, trackRadiusY, trackPaint);


        progressRect.set(thumbRadius, getPaddingTop() + dy, progressX, getPaddingTop() + dy + trackHeight);
        canvas.drawRoundRect(progressRect, trackRadiusX, trackRadiusY, progressPaint);

        // The circle centre is the track offset shifted by thumbRadius into view coordinates,
        // placed thumbRadius below the top padding.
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
        // The track excludes a thumb radius at each end. With 200 frames, pixelsPerFrame is
        // trackLength / 200, and updateProgress re-places the thumb for the new width.
        trackLength = viewWidth - thumbRadius * 2;

        pixelsPerFrame = trackLength / maxFrame;
        updateProgress();
        LogUtils.debug(tag, " viewWidth:" + viewWidth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // true is returned for all actions, so the view keeps receiving the gesture after
        // ACTION_DOWN; the ACTION_DOWN itself changes nothing.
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
     * Stores the size without redrawing; it only positions the thumb when onSizeChanged calls
     * updateProgress, so call it before layout.
     */
    public void setCurSize(float curSize) {
        this.curSize = curSize;
    }

    public DataLimitViewForImage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initSegments();
    }

    public DataLimitViewForImage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSegments();
    }
}
