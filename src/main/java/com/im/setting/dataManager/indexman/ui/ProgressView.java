/*
 * Draws a flat progress bar with rounded ends: a full-width track, then a fill whose width is the
 * measured width times the current fraction. setProgress stores the value and invalidates, so
 * onDraw repaints with it.
 */
package com.im.setting.dataManager.indexman.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

public class ProgressView extends FrameLayout {

    /**
     * Bar height; half of it is the corner radius, so the ends are fully rounded.
     */
    private static final int BAR_HEIGHT = ApplicationUtil.getDimensionInt(R.dimen.dp_8);

    private Paint progressPaint;
    private Paint trackPaint;

    /**
     * volatile so a value written on another thread is seen by onDraw on the UI thread.
     */
    private volatile float progress;

    public ProgressView(@NonNull Context context) {
        super(context);

        initPaints();
    }

    private void initPaints() {
        // FrameLayout skips onDraw by default; clearing willNotDraw is needed for the bar to be
        // painted.
        setWillNotDraw(false);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        // The fill colour is the current user's theme colour, read once when the paints are made.
        progressPaint.setColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
        progressPaint.setStyle(Paint.Style.FILL);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(ApplicationUtil.getColor(R.color.color_909399_15));
        trackPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRoundRect(0, 0, getMeasuredWidth(), BAR_HEIGHT, BAR_HEIGHT / 2, BAR_HEIGHT / 2, trackPaint);
        // With width 400 px and progress 0.5 the fill ends at 200; progress 0 gives a fill of zero
        // width.
        canvas.drawRoundRect(0, 0, getMeasuredWidth() * progress, BAR_HEIGHT, BAR_HEIGHT / 2, BAR_HEIGHT / 2, progressPaint);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public ProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    public ProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }
}
