/*
 * Rounded horizontal progress bar with a label after the filled part. The label shows either the
 * percentage or "current/max". setCurProgress moves curPersent, animating increases of 5 or more
 * after the first call, and onDraw turns curPersent into a filled width. When the label would run
 * past the right padding, it is pinned inside the bar and drawn in white. The colour methods swap
 * only the fill colour, and the height is always the default height.
 */
package com.im.setting.dataManager.syncmsg;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

/**
 * 带文字的进度条 View
 */
public class SyncMsgProgressView extends View {
    private Paint trackPaint, textPaint;
    private RectF trackRect, progressRect;
    private int viewWidth;
    private int viewHeight;

    /**
     * The theme colour is read once at construction, so a later theme change does not update the
     * normal fill.
     */
    private int normalColor = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
    private int currentColor = normalColor;// 初始为正常颜色
    private int trackColor = ContextCompat.getColor(ApplicationUtil.resolveContext(BaseActivity.instance), R.color.color_1a000000_33ffffff);// 整条轨道颜色
    private int errColor = ContextCompat.getColor(ApplicationUtil.resolveContext(BaseActivity.instance), R.color.color_day_ff5454);// 错误状态下显示的颜色 ==== red #FF5454
    private int grayColor = ContextCompat.getColor(ApplicationUtil.resolveContext(BaseActivity.instance), R.color.color_day_909399);// 灰色 #909399
    private int textColor = ContextCompat.getColor(ApplicationUtil.resolveContext(BaseActivity.instance), R.color.color_ff606266_ffcccccc);// 百分比文字颜色
    private int whiteColor = ContextCompat.getColor(ApplicationUtil.resolveContext(BaseActivity.instance), R.color.color_day_ffffff);// 白色 #ffffff

    private float radius = ApplicationUtil.getDimensionInt(R.dimen.dp_4);// 文字与进度末尾的间距
    private float padding = ApplicationUtil.getDimensionInt(R.dimen.dp_12);// 右边文字距离边界的内边距
    private float percentSize = ApplicationUtil.getDimensionInt(R.dimen.text_size_12);// 百分比文字的尺寸
    private int defaultHeight = ApplicationUtil.getDimensionInt(R.dimen.dp_20);// view的默认高度
    private int defaultRounnd = ApplicationUtil.getDimensionInt(R.dimen.dp_4);// 圆角值

    private ValueAnimator valueAnimator;// 属性动画 进度值的动态变化
    /**
     * Always within 0–100, because setCurProgress ignores values outside that range.
     */
    private int curPersent = 0;// 当前进度值 %
    /**
     * False until the first setCurProgress, so the first value is applied at once without
     * animation.
     */
    private boolean canAnimate;// 是否支持属性动画 默认 false
    private long widthCurr = 0;// 当前值
    private long widthMax = 0;// 最大值
    private boolean isDisPlayPersent = true;// 是否显示百分比，否则显示 当前值/最大值
    public SyncMsgProgressView(@NonNull Context context) {
        super(context);
        initPaints();
    }

    public SyncMsgProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        textPaint = new Paint();// 文字画笔
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(percentSize);
        trackRect = new RectF();// 轨道区域
        progressRect = new RectF();// 进度区域
    }

    private void updateFromAnimator(ValueAnimator animator) {// 更新动画进度值
        curPersent = (int) animator.getAnimatedValue();
        postInvalidate();
    }

    public void showErrorColor() {//进度条显示 错误颜色
        currentColor = errColor;
        invalidate();
    }

    public void setValues(long curr, long max) {//设置当前值和最大值
        // No redraw is requested here, so new values appear on the next draw.
        widthCurr = curr;
        widthMax = max;
    }

    public void showNormalColor() {//进度条显示 默认颜色
        currentColor = normalColor;
        invalidate();
    }

    public void showGrayColor() {//进度条显示 灰色
        currentColor = grayColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 1. 绘制整个轨道
        trackPaint.setColor(trackColor);
        canvas.drawRoundRect(trackRect, defaultRounnd, defaultRounnd, trackPaint);

        // 2. 绘制当前进度值  left,top,right,bottom
        float progressValue = (curPersent * viewWidth) / 100;
        progressRect.set(0, 0, progressValue, viewHeight);
        trackPaint.setColor(currentColor);//每次绘制进度条都需要自己进度条的颜色
        // 圆角绘制
        canvas.drawRoundRect(progressRect, defaultRounnd, defaultRounnd, trackPaint);

        // 3. 绘制文字  
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Puts the baseline where the text box is vertically centred in the view: half the height,
        // plus half the font height, minus the descent.
        float toY = viewHeight / 2 + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        textPaint.setColor(textColor);
        String result = buildLabel();
        float textX = progressValue + radius;
        float textW = textPaint.measureText(result);
        // Once the label would cross the right padding, it stays at the padding and turns white,
        // because it then sits over the filled part. For example, width 300, padding 36 and text
        // width 30 pin it at 234.
        if (textX >= viewWidth - padding - textW) {//左移动
            textX = viewWidth - padding - textW;
            textPaint.setColor(whiteColor);
        }
        canvas.drawText(result, textX, toY, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both branches give defaultHeight, so the height ignores the measure mode and the width
        // is the spec size.
        int defaultWidth = defaultHeight;
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        if (specMode == MeasureSpec.AT_MOST) {
            defaultWidth = defaultHeight;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, defaultWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached size used by onDraw. The progress rect set here is overwritten on every draw.
        viewHeight = h;
        viewWidth = w;
        // 轨道区域
        trackRect.set(0, 0, viewWidth, viewHeight);
        // 进度区域
        progressRect.set(0, 0, viewWidth, viewHeight);
    }

    public void setCurProgress(int targetValue) {//直接传进度的值，使用ValueAnimator内部切换进展
        if (0 <= targetValue && targetValue <= 100) {// 进度值 0~100
            // Only increases of at least 5 animate, over 100 ms. For example, 10 to 40 animates,
            // while 40 to 42 or any decrease is applied at once after cancelling a running
            // animation.
            if (targetValue - curPersent >= 5 && canAnimate) {// 5%以上 才有属性动画
                if ((valueAnimator != null) && valueAnimator.isRunning()) {
                    valueAnimator.cancel();
                }
                valueAnimator = ValueAnimator.ofInt(curPersent, targetValue).setDuration(100);
                valueAnimator.addUpdateListener(this::updateFromAnimator);
                valueAnimator.start();
            } else {
                if ((valueAnimator != null) && valueAnimator.isRunning()) {
                    valueAnimator.cancel();
                }
                canAnimate = true;
                curPersent = targetValue;
                invalidate();
            }
        }
    }

    private String buildLabel() {//"250/300"
        // Percent mode gives, for example, "42%". Otherwise the label is the values from
        // setValues.
        return isDisPlayPersent ? (curPersent + "%") : (widthCurr + "/" + widthMax);
    }

    public void setShowPercent(boolean showPercent) {
        isDisPlayPersent = showPercent;
    }
}
