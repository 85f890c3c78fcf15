/*
 * Draws a horizontal progress track with an optional secondary bar and an optional round thumb
 * that can be dragged. When the thumb is enabled, touches map the finger's x position to progress;
 * onMeasure fixes the height to the stroke plus vertical padding, and onDraw scales progress
 * against maxProgress using the sizes cached by onMeasure and onSizeChanged. With a thumb the
 * colors are fixed hex values; without one the progress color comes from the app theme.
 */
package com.im.setting.updateapk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.setting.appearance.AppearanceManager;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class RoundProgressBar extends View {

    private final String logTag = RoundProgressBar.class.getSimpleName();

    private final String defaultBackgroundColor = "#4dFFFFFF";
    private final String defaultProgressColor = "#ffffff";
    private final String defaultSecondaryColor = "#4dFFFFFF";

    private Paint bgPaint;
    private Paint secondaryPaint;
    private Paint progressPaint;
    private Paint thumbPaint;

    /**
     * Read from the styleable in init; it decides the color scheme, whether a thumb is drawn and
     * whether touches change progress.
     */
    private boolean thumbEnabled = true;

    /**
     * Denominator for both progress mappings; it must be positive, because onDraw divides by it in
     * float arithmetic.
     */
    private int maxProgress = 100;
    private int progress = 0;
    private int secondaryProgress = 0;
    private RectF backgroundRect = new RectF();
    private RectF secondaryRect = new RectF();
    private RectF progressRect = new RectF();
    private int viewWidth;
    private int viewHeight;
    private float cornerRadius;
    private int strokeWidth;
    private int progressColor;
    private String backgroundColor;
    private String secondaryColor;
    private float thumbRadius;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL, only while the thumb is
     * enabled; isTouching lets callers tell whether a drag is in progress.
     */
    private boolean touching = false;
    private String thumbColor;

    private boolean showSecondary = false;

    public RoundProgressBar(Context context) {
        this(context, null);
        init(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void handleTouch(MotionEvent event, boolean stopTrackingTouch) {
        updateProgressFromTouch(event);
    }

    /**
     * Clamps x to the content area between the paddings and maps it linearly to 0..maxProgress,
     * truncating: with width 220, paddings 10 and maxProgress 100, x 65 gives (65-10)/200*100 =
     * 27.5, stored as 27, while x -5 gives 0 and x 300 gives 100.
     */
    private void updateProgressFromTouch(MotionEvent event) {
        float touchProgress = event.getX();
        if (touchProgress < getPaddingLeft()) {
            touchProgress = getPaddingLeft();
        }
        if (touchProgress > getWidth() - getPaddingRight()) {
            touchProgress = getWidth() - getPaddingRight();
        }
        int newProgress = (int) ((touchProgress - getPaddingLeft()) * 1.0 / (getWidth() - getPaddingRight() - getPaddingLeft()) * maxProgress);
        progress = newProgress;
    }

    /**
     * Sets dimensions and colors before the first draw; in the layout editor the dimensions come
     * from resources instead of BaseAndroidUtilities.
     */
    private void init(Context context, AttributeSet attrs) {
        if (isInEditMode()) {
            cornerRadius = getResources().getDimensionPixelSize(R.dimen.dp_2);
            thumbRadius = getResources().getDimensionPixelSize(R.dimen.dp_7_05);
        } else {
            cornerRadius = BaseAndroidUtilities.dp2(2.0f);
            thumbRadius = BaseAndroidUtilities.dp2(7.5f);
        }

        if (context != null && attrs != null) {
            // Attributes are read by position, so index 0 must stay the thumb flag and index 1 the
            // secondary flag in the styleable.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
            thumbEnabled = typedArray.getBoolean(0, true);
            showSecondary = typedArray.getBoolean(1, false);
            typedArray.recycle();
        }

        setBackgroundResource(0); // 清掉背景
        bgPaint = new Paint();
        bgPaint.setFilterBitmap(false);
        bgPaint.setAntiAlias(true);

        secondaryPaint = new Paint();
        secondaryPaint.setFilterBitmap(false);
        secondaryPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setFilterBitmap(false);
        progressPaint.setAntiAlias(true);

        thumbPaint = new Paint();
        thumbPaint.setFilterBitmap(false);
        thumbPaint.setAntiAlias(true);

        // 有thumb时使用固定颜色，否则使用主题色
        if (thumbEnabled) {
            backgroundColor = "#4dFFFFFF";
            secondaryColor = "#4dFFFFFF";
            progressColor = Color.parseColor("#ffffff");
            thumbColor = "#ffffff";
        } else {
            backgroundColor = "#ff909399";
            secondaryColor = defaultSecondaryColor;
            if (isInEditMode()) {
                progressColor = getResources().getColor(R.color.brand);
            } else {
                progressColor = AppearanceManager.getThemeColor();
            }
            thumbColor = "#ff61bc79";
        }
    }

    public boolean isTouching() {
        return touching;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Widths are rounded to the nearest pixel: viewWidth 200 and progress 27 of 100 give 0.5 +
        // 54 = 54.5, so 54. They are right edges measured from the view's left side, not lengths
        // added to the left padding.
        int progressWidth = (int) (0.5f + viewWidth * (1.0f * progress / maxProgress));
        int secondaryProgressWidth = (int) (0.5f + viewWidth * (1.0f * secondaryProgress / maxProgress));
        // Everything drawn until restoreToCount goes into one offscreen layer that is composited
        // onto the canvas at the end.
        int saved = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        int maxDrawWidth = viewWidth;
        int progressLeft = getPaddingLeft();

        bgPaint.setColor(Color.parseColor(backgroundColor));
        // Integer division centers the bar vertically: height 44 and stroke 4 put its top at 20
        // and its bottom at 24.
        backgroundRect.set(progressLeft, (viewHeight - strokeWidth) / 2, viewWidth,
                (viewHeight - strokeWidth) / 2 + strokeWidth);
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, bgPaint);

        if (showSecondary) {
            secondaryPaint.setColor(Color.parseColor(secondaryColor));
            secondaryRect.set(progressLeft, (viewHeight - strokeWidth) / 2, secondaryProgressWidth,
                    (viewHeight - strokeWidth) / 2 + strokeWidth);
            canvas.drawRoundRect(secondaryRect, cornerRadius, cornerRadius, secondaryPaint);
        }

        progressPaint.setColor(progressColor);
        progressRect.set(progressLeft, (viewHeight - strokeWidth) / 2, progressWidth,
                (viewHeight - strokeWidth) / 2 + strokeWidth);
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, progressPaint);

        if (thumbEnabled) {
            thumbPaint.setColor(Color.parseColor(thumbColor));
            // The circle's center sits one radius past the progress edge and is clamped one radius
            // short of the right edge so it stays inside: with radius 15 and width 200, a progress
            // edge at 190 gives 205, pulled back to 185.
            float left = progressWidth + thumbRadius;
            if (left > maxDrawWidth - thumbRadius) {
                left = maxDrawWidth - thumbRadius;
            }
            canvas.drawCircle(left, (viewHeight - strokeWidth) / 2 + strokeWidth / 2f, thumbRadius, thumbPaint);
        }
        canvas.restoreToCount(saved);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        // Height ignores heightMeasureSpec and is the stroke plus vertical padding, e.g. 4 + 20 +
        // 20 = 44; the width keeps what super measured.
        strokeWidth = isInEditMode() ? getResources().getDimensionPixelSize(R.dimen.dp_2) : BaseAndroidUtilities.dp2(2.0f);
        viewHeight = strokeWidth + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        this.viewWidth = w;
        this.viewHeight = h;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Progress changes only while the thumb is enabled, yet the method always returns true, so
        // this view consumes every touch stream it receives.
        if (thumbEnabled) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    LogUtils.debug(logTag, " down x " + event.getX());
                    updateProgressFromTouch(event);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    LogUtils.debug(logTag, " move x " + event.getX());
                    handleTouch(event, false);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    LogUtils.debug(logTag, " up x " + event.getX());
                    handleTouch(event, true);
                    touching = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Cancel ends the drag without reading the position, so progress keeps its
                    // last moved value.
                    touching = false;
                    break;
            }
        }
        return true;
    }

    /**
     * Redraws with the new scale; the current progress is not clamped to it.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        LogUtils.debug(logTag, " setProgress:" + progress);
        // Stored as given, without clamping to 0..maxProgress.
        this.progress = progress;
        invalidate();
    }
}
