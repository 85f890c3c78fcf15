/*
 * Draws a clock icon, a face drawable with a white centre dot and one hand, at a given offset on a
 * caller's canvas, and can spin the hand. toggleRotation starts an ObjectAnimator that drives the
 * "degree" property through setDegree. Each setDegree call invalidates the host view, whose redraw
 * calls drawAt again with the new angle. reset and release stop the animation, zero the angle and
 * drop the host.
 */
package com.im.chat.chatwindow.list.ttl;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Keep;

import com.zenlenix.BaseApplication;
import com.im.R;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class ChatTtlClockView {
    /**
     * Each instance loads its own face drawable, and its intrinsic size is what getWidth and
     * getHeight report.
     */
    private Drawable outerDrawable = BaseApplication.getInstance().getResources().getDrawable(R.drawable.ttl_clock_outer);
    /**
     * Static, so every instance shares one white fill paint, created lazily by the first
     * constructor.
     */
    private static Paint paint;
    private int degree;
    private View hostView;
    private boolean running;
    private ObjectAnimator rotateAnimator;

    public ChatTtlClockView() {
        outerDrawable.setBounds(0, 0, outerDrawable.getIntrinsicWidth(),
                outerDrawable.getIntrinsicHeight());
        if (paint == null) {
            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
        }
    }

    // Centre dot plus a single hand rotated by the current degree.
    private void drawHand(Canvas canvas) {
        canvas.drawCircle(getWidth() >> 1, getHeight() >> 1, BaseAndroidUtilities.dp(1f), paint);
        canvas.rotate(degree, getWidth() >> 1, getHeight() >> 1);
        int handW = BaseAndroidUtilities.dp(1f);
        int handH = (int) (getWidth() * 0.3f);
        int radius = BaseAndroidUtilities.dp(2f);
        // Shift binds looser than +/-, so this is (width - handW) / 2; with width 20 and handW 2
        // the hand spans x 9..11 and rises handH from the centre.
        canvas.drawRoundRect(getWidth() - handW >> 1, (getHeight() >> 1) - handH,
                getWidth() + handW >> 1, getHeight() >> 1,
                radius, radius, paint);
    }

    public void drawAt(Canvas canvas, int x, int y) {
        // save/restore undoes both the translate here and the rotate inside drawHand, so neither
        // leaks into the caller's later drawing.
        canvas.save();
        canvas.translate(x, y);
        outerDrawable.draw(canvas);
        drawHand(canvas);
        canvas.restore();
    }

    /**
     * Clearing hostView means any stray setDegree call afterwards changes the angle without
     * triggering a redraw.
     */
    public void reset() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        running = false;
        degree = 0;
        hostView = null;
    }

    public int getDegree() {
        return degree;
    }

    public int getHeight() {
        return outerDrawable.getIntrinsicHeight();
    }

    public int getWidth() {
        return outerDrawable.getIntrinsicWidth();
    }

    public boolean isRunning() {
        return running;
    }

    public void setHostView(View drawable) {
        this.hostView = drawable;
    }

    public void release() {
        reset();
    }

    /**
     * Stopping keeps the current angle and the cancelled animator; the next start builds a fresh
     * animator that begins again from 0.
     */
    public void toggleRotation() {
        if (running) {
            if (rotateAnimator != null)
                rotateAnimator.cancel();
            running = false;
            return;
        }
        running = true;
        // ObjectAnimator reaches setDegree by reflection under the property name "degree"; linear,
        // one full turn per 1000 ms, repeating forever.
        rotateAnimator = ObjectAnimator.ofInt(this, "degree", 0, 360);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(1000);
        rotateAnimator.start();
    }

    @Keep
    public void setDegree(int degree) {
        this.degree = degree;
        if (hostView != null)
            hostView.invalidate();
    }
}
