/*
 * A seekable music progress bar: a 2 dp bar split into an active part up to progressX and an
 * inactive remainder, with a round thumb drawn and draggable only while enabled. Disabling also
 * blocks ratio-based progress updates from AudioProgress, since its setProgress(float) calls
 * dispatch to the override here. A separate overload maps a time amount and unit to a stored
 * value.
 */
package com.im.chat.chatwindow.widgets.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.zenlenix.utils.BaseTimeUnit;
import com.im.chat.chatwindow.base.Pair2;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class MusicProgress extends AudioProgress {

    private boolean enabled = true;
    private int strokeWidth;
    private static int paddingDp = 7;

    public MusicProgress(Context context) {
        this(context, null);
    }

    public MusicProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = BaseAndroidUtilities.dp(2);
    }

    @Override
    protected int getTrackWidth(boolean diff) {
        // Leaves room for the thumb radius on both sides and ignores diff; with dp(7) = 21 px and
        // trackWidth 300 the mappable width is 258.
        int d = BaseAndroidUtilities.dp(paddingDp) * 2;
        return trackWidth - d;
    }

    @Override
    protected boolean isSeekable() {
        return true;
    }

    @Override
    protected void drawProgress(Canvas canvas) {
        int x = getPaddingLeft();
        // Centres the bar vertically: height 48 with stroke 6 puts its top at 21.
        float y = (getHeight() - strokeWidth) / 2f;
        int padding = BaseAndroidUtilities.dp(paddingDp);
        if (this.progressX > 0) {
            canvas.drawRect(x, y, progressX + x, y + strokeWidth, activePaint);
        }
        canvas.drawRect(progressX + x, y, trackWidth + x, y + strokeWidth, innerPaint);
        // The thumb centre is shifted by its radius, so at progressX 0 the circle starts at the
        // left padding.
        if (enabled)
            canvas.drawCircle(x + padding + progressX, padding, padding, activePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar consumes touches without reacting.
        if (!enabled)
            return true;
        return super.onTouchEvent(event);
    }

    public void setEnable(boolean newEnable) {
        enabled = newEnable;
        invalidate();
    }

    @Override
    public void setProgress(float progress) {
        if (!enabled)
            return;
        super.setProgress(progress);
    }

    /**
     * Maps an amount and unit by fixed per-unit offsets: 5 SECONDS gives 4 and 5 MINUTES gives 63;
     * null or Long.MAX_VALUE gives 9, any other unit 0. The long argument selects
     * setProgress(long), so this only stores the position without redrawing.
     */
    public void setProgress(Pair2<Long, BaseTimeUnit> pair) {
        getDuration();
        long percent = 9;
        if (pair != null && pair.first != Long.MAX_VALUE) {
            if (pair.second == BaseTimeUnit.SECONDS) {
                percent = pair.first - 1;
            } else if (pair.second == BaseTimeUnit.MINUTES) {
                percent = pair.first + 58;
            } else if (pair.second == BaseTimeUnit.HOURS) {
                percent = pair.first + 117;
            } else if (pair.second == BaseTimeUnit.DAYS) {
                percent = pair.first + 140;
            } else {
                percent = 0;
            }
        }
        setProgress(percent);
    }
}
