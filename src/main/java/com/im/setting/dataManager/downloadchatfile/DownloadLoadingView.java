/*
 * Shows a horizontal progress bar with a centered percent-and-label text below it, followed by one
 * to three cycling dots. setProgress may be called from any thread: on the main thread it updates
 * and redraws at once, elsewhere it posts the update to the view. The dot animator starts in init
 * and restarts on attach if stopped. It is canceled on detach, on GONE and once progress reaches
 * 100. Measurement starts from a 250×51dp default limited by the parent's spec, then grows to fit
 * the bar, the text line and the widest possible label.
 */
package com.im.setting.dataManager.downloadchatfile;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

/*
*  此view 是 正在扫描中文件的显示，具有高宽自适应功能，可以是外部代码控制其宽高
*
* */
public class DownloadLoadingView extends View {

    /*圆角半径*/
    private int trackRadius = ApplicationUtil.getDimensionInt(R.dimen.dp_4);
    /**
     * Corner radius of the progress fill, smaller than the track's.
     */
    private int progressRadius = ApplicationUtil.getDimensionInt(R.dimen.dp_3);

    /*setProgress(v)中更新*/
    private float progress = 0;

    private Paint trackPaint, progressPaint;

    private Paint textPaint;
    private RectF trackRect;
    private RectF progressRect;

    private int defaultWidth;
    private int defaultHeight;
    private Context context;
    private int viewWidth, viewHeight;
    /**
     * barHeight is the track's height; barMargin is the fill's height, centered in the track. With
     * 16 and 14, the fill runs from 1 to 15.
     */
    private int barHeight = ApplicationUtil.getDimensionInt(R.dimen.dp_16);
    private int barMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_14);

    private float textSpacing = ApplicationUtil.getDimensionInt(R.dimen.dp_16);/*text 与 bar之间的空隙*/
    /**
     * Left inset of the fill, subtracted twice from the width when scaling progress.
     */
    private int barPadding = ApplicationUtil.getDimensionInt(R.dimen.dp_1);/*宽度处两边各多出一段空隙*/


    private String dots;/*动画显示的省略点*/
    private String progressText;/*进度文本，setProgress中更新*/
    /**
     * A field initializer, so it is set before the constructor calls init, which uses it for the
     * first text.
     */
    private final String loadingLabel = getContext().getResources().getString(R.string.setting_data_chat_sync_loading);


    private ValueAnimator dotAnimator;


    public DownloadLoadingView(Context context) {
        super(context);
        init(context);
    }

    private void cancelAnimation() {
        if (dotAnimator != null && dotAnimator.isRunning()) {
            dotAnimator.cancel();
        }
    }

    /**
     * Under AT_MOST the default is capped at the parent's size, EXACTLY takes the size as given,
     * and UNSPECIFIED falls through to the default.
     */
    private int measureDimension(int defaultSize, int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        switch (mode) {
            case MeasureSpec.AT_MOST:
                if (defaultSize > size) return size; // 控件期望宽，但父容器不能容纳，宽度 size
                else return defaultSize; // 父容器的size是能容纳此控件的，返回控件的期望尺寸
            case MeasureSpec.EXACTLY:
                return size; // 控件宽度精确值，使用measureSpec中的size
        }
        return defaultSize;
    }

    private void init(Context context) {
        this.context = context;
        trackPaint = new Paint();
        progressPaint = new Paint();
        textPaint = new Paint();

        trackPaint.setAntiAlias(true);
        trackPaint.setColor(Color.parseColor("#ECF0F2"));

        progressPaint.setAntiAlias(true);
        progressPaint.setColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());

        textPaint.setAntiAlias(true);
        textPaint.setColor(ContextCompat.getColor(context, R.color.color_ff606266_ffcccccc));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(this.getContext().getResources().getDimensionPixelSize(R.dimen.text_size_16));

        defaultWidth = ApplicationUtil.getDimensionInt(R.dimen.dp_250);
        defaultHeight = ApplicationUtil.getDimensionInt(R.dimen.dp_51);


        trackRect = new RectF();
        progressRect = new RectF();

        // Float 0 concatenates as "0.0", so both start as "0.0% " plus the label. dots keeps that
        // text only until the first animator update.
        dots = progressText = progress + "%" + " " + loadingLabel;

        // Integers 0 to 3 over 1.5 s, repeating: 0 shows one dot, 1 shows two, and both 2 and 3
        // show three.
        dotAnimator = ValueAnimator.ofInt(0, 3);
        dotAnimator.setDuration(1500);
        dotAnimator.setRepeatCount(ValueAnimator.INFINITE);
        dotAnimator.addUpdateListener(animator -> {

            float number = (Integer) animator.getAnimatedValue();
            if (number >= 0.0f && number < 1.0f) {
                dots = ".";
                invalidate();
            } else if (number >= 1.0f && number < 2.0f) {
                dots = "..";
                invalidate();
            } else {
                dots = "...";
                invalidate();
            }
        });


        dotAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimation();
        super.onDetachedFromWindow();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRoundRect(trackRect, trackRadius, trackRadius, trackPaint);
        // Progress sets the fill's right edge. With viewWidth 250 and barPadding 1, 50 gives 124
        // and 100 gives 248.
        float barViewWidth = progress * (viewWidth - 2 * barPadding) / 100.0f;

        progressRect.set(barPadding, (barHeight - barMargin) / 2, barViewWidth, barHeight - (barHeight - barMargin) / 2);
        canvas.drawRoundRect(progressRect, progressRadius, progressRadius, progressPaint);


        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();


        /*帮助text水平居中*/
        float textWidth = textPaint.measureText(progressText);
        float dotsWidth = textPaint.measureText("...");
        // Centers the text as if three dots always follow it, so the label does not shift while
        // the dots change.
        float textX = (viewWidth - textWidth - dotsWidth) / 2;
        // The baseline sits one descent above the bottom, so descenders end at the bottom edge.
        float textY = viewHeight - fontMetrics.descent;

        canvas.drawText(progressText, textX, textY, textPaint);
        canvas.drawText(dots, textX + textWidth, textY, textPaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        viewWidth = measureDimension(defaultWidth, widthMeasureSpec);
        viewHeight = measureDimension(defaultHeight, heightMeasureSpec);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

        LogUtils.debug("TAG", "onMeasure: " + viewWidth + "_" + viewHeight + "__" + fontMetrics.toString());


        Paint.FontMetrics fontMetrics1 = this.textPaint.getFontMetrics();
        // Needed height is the bar plus a full text line plus spacing; needed width is the label
        // at 100.0%. The larger of these and the spec-derived size is used, so the result can
        // exceed what the parent offered.
        float itemHeight = barHeight + (fontMetrics1.bottom - fontMetrics1.top) + textSpacing;
        float itemWidth =
                textPaint.measureText("100.0% "+loadingLabel + "...");

        itemWidth = Math.max(viewWidth, itemWidth);
        itemHeight = Math.max(viewHeight, itemHeight);
        setMeasuredDimension((int) itemWidth, (int) itemHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        LogUtils.debug("TAG", "onSizeChanged: " + viewWidth + "_" + viewHeight);

        // The track spans the full width at bar height and is set only here, so it follows the
        // last size change.
        trackRect.set(0, 0, w, barHeight);

    }

    public void setProgress(float value) {
        // Values outside 0–100 are dropped with no update.
        if (value < 0 || value > 100) {
            return;
        }
        if (value == 100) {
            // Posted so the cancel runs on the view's thread. The dots then stay stopped until the
            // view is attached again.
            post(this::cancelAnimation);
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            //主线程循环
            this.progress = value;
            this.progressText = progress + "% " + loadingLabel;
            invalidate();
        } else {
            //子线程
            post(() -> updateProgress(value));
        }
    }

    /**
     * Runs through post on the view's thread and mirrors the direct main-thread branch.
     */
    private void updateProgress(float value) {
        this.progress = value;
        this.progressText = progress + "%" + " " + loadingLabel;
        postInvalidate();
    }

    private void startAnimation() {
        // The guard keeps an attach after init from restarting an animator that is already
        // running.
        if (dotAnimator != null && !dotAnimator.isRunning()) {
            dotAnimator.start();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only GONE cancels; becoming visible again does not restart the dots, only a new attach
        // does.
        if (visibility == GONE) {
            cancelAnimation();
        }
    }

    public DownloadLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DownloadLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

}
