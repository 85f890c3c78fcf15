/*
 * Draws three concentric circles that grow from half to the full radius while fading out,
 * repeating every cycle. Three ValueAnimators each write a radius and a color field that onDraw
 * reads. onLayout supplies the center and the largest radius, and startRipples and stopRipples
 * start and stop the loop.
 */
package com.im.chat.call.viewmodel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.im.R;

/**
 * Draws 3 overlapping ripples expanding from the center of the view.
 */
public class CallingAnimView extends View {

    private Paint paint;
    private ValueAnimator animator1;
    private ValueAnimator animator2;
    private ValueAnimator animator3;
    private int centerX, centerY;
    /**
     * Half the view width, set in onLayout; it is zero before the first layout, so any ripple
     * drawn before then has radius 0.
     */
    private int maxRadius;
    private float radius1, radius2, radius3;
    private int color1, color2, color3;

    /**
     * Length of one ripple cycle in milliseconds, shared by all three animators.
     */
    private final long animDuration = 3000;
    private final int ripple1Color;
    private final int ripple2Color;
    private final int ripple3Color;

    public CallingAnimView(Context context) {
        this(context, null);
    }

    public CallingAnimView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallingAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ripple1Color = getResources().getColor(R.color.macall_calling_anim_ripple1_rgb);
        ripple2Color = getResources().getColor(R.color.macall_calling_anim_ripple2_rgb);
        ripple3Color = getResources().getColor(R.color.macall_calling_anim_ripple3_rgb);

        initAnimators();
    }

    private void initAnimators() {
        paint = new Paint();

        // Animates linearly from 0.5 to 1.0 and repeats forever. Alpha falls from 255 to 0 with
        // the fraction: halfway through it is (int) 127.5 = 127, shifted into the top byte and
        // ORed with the resource color. The radius goes from maxRadius/2 to maxRadius, so a 200 px
        // wide view grows the circle from 50 to 100.
        animator1 = ValueAnimator.ofFloat(0.5f, 1.0f);
        animator1.setRepeatCount(ValueAnimator.INFINITE);
        animator1.setDuration(animDuration);
        animator1.setInterpolator(new LinearInterpolator());
        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (int) ((1 - animation.getAnimatedFraction()) * 255);
                color1 = (alpha & 0xff) << 24 | ripple1Color;
                radius1 = maxRadius * (float) animation.getAnimatedValue();
                // Only this listener invalidates; each redraw also paints the other two ripples
                // with their latest values.
                invalidate();
            }
        });

        animator2 = ValueAnimator.ofFloat(0.5f, 1.0f);
        animator2.setRepeatCount(ValueAnimator.INFINITE);
        animator2.setDuration(animDuration);
        animator2.setInterpolator(new LinearInterpolator());
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (int) ((1 - animation.getAnimatedFraction()) * 255);
                color2 = (alpha & 0xff) << 24 | ripple2Color;
                radius2 = maxRadius * (float) animation.getAnimatedValue();
            }
        });

        animator3 = ValueAnimator.ofFloat(0.5f, 1.0f);
        animator3.setRepeatCount(ValueAnimator.INFINITE);
        animator3.setDuration(animDuration);
        animator3.setInterpolator(new LinearInterpolator());
        animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (int) ((1 - animation.getAnimatedFraction()) * 255);
                color3 = (alpha & 0xff) << 24 | ripple3Color;
                radius3 = maxRadius * (float) animation.getAnimatedValue();
            }
        });
    }

    /**
     * setStartDelay applies only before an animator's first run, not between repeats, so the
     * second and third ripples stay 1350 ms and 2250 ms behind the first in every 3000 ms cycle.
     */
    public void startRipples() {
        // stagger the ripples so they don't overlap
        animator1.start();
        animator2.setStartDelay(1350L);
        animator2.start();
        animator3.setStartDelay(2250L);
        animator3.start();
    }

    /**
     * Cancelling stops the updates but leaves the last radius and color values in place for the
     * next draw.
     */
    public void stopRipples() {
        animator1.cancel();
        animator2.cancel();
        animator3.cancel();
    }

    /**
     * Draws in order, so where circles overlap the third is painted over the second and the second
     * over the first.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(color1);
        canvas.drawCircle(centerX, centerY, radius1, paint);

        paint.setColor(color2);
        canvas.drawCircle(centerX, centerY, radius2, paint);

        paint.setColor(color3);
        canvas.drawCircle(centerX, centerY, radius3, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // maxRadius uses the width only, so on a view wider than it is tall the circles reach past
        // the top and bottom edges.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        maxRadius = getWidth() / 2;
    }
}
