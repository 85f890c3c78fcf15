/*
 * Draws a toggle switch as a rounded track with a white circular knob, and slides the knob between
 * the two ends with a 200 ms value animation. A click or a horizontal fling flips checked, calls
 * changeListener at once and starts the animation from the knob's current x.
 * changeAfterAnimListener is called when the animation ends. The animating flag is set by the
 * animator's start and end callbacks, and taps and flings are ignored while it is true. onMeasure
 * fixes the knob radius and vertical centre, and onLayout then puts the knob at the end that
 * matches checked.
 */
package com.im.common.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Nullable;

public class MIOSSwitchButton extends View {

    private static final int WHITE = Color.WHITE;
    private static final int ON_COLOR = Color.rgb(8, 136, 255);
    private static final int OFF_COLOR = Color.LTGRAY;

    private Paint knobPaint;
    private GradientDrawable trackDrawable;
    private GestureDetector gestureDetector;

    /**
     * Knob centre in view pixels. y is set in onMeasure, and x is set by onLayout, by each
     * animation frame and by a cancelled animation.
     */
    private PointF knobCenter = new PointF();

    private ValueAnimator positionAnimator;
    /**
     * onLayout sets this true and onMeasure sets it false. setCheckedInternal only animates while
     * it is true; otherwise the next onLayout places the knob.
     */
    private boolean laidOut;
    private boolean checked;
    private boolean animating;

    private OnChangeListener changeListener;
    private OnChangeListener changeAfterAnimListener;

    private float radius;

    public MIOSSwitchButton(Context context) {
        super(context);
        initView();
    }

    public MIOSSwitchButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MIOSSwitchButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        knobPaint = new Paint();
        knobPaint.setColor(WHITE);

        trackDrawable = new GradientDrawable();
        trackDrawable.setColor(OFF_COLOR);

        positionAnimator = new ValueAnimator();
        positionAnimator.setDuration(200);
        positionAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The track switches to the new state's color once the animation is half done, so
                // the color changes mid-slide rather than at either end.
                if (positionAnimator.getAnimatedFraction() >= 0.5f) {
                    trackDrawable.setColor(checked ? ON_COLOR : OFF_COLOR);
                }
                knobCenter.x = (float) positionAnimator.getAnimatedValue();
                invalidate();
            }
        });

        positionAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls onAnimationEnd after onAnimationCancel, so the flag is
                // cleared and the after-animation listener is called for cancelled animations too.
                animating = false;
                if (changeAfterAnimListener != null) {
                    changeAfterAnimListener.onChanged(checked);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                trackDrawable.setColor(checked ? ON_COLOR : OFF_COLOR);
                // Snaps the knob to the end for the current checked value, for example x = 84 when
                // checked and 32 when not in a 116 x 64 px view.
                knobCenter.x = checked ? getWidth() - getHeight() / 2 : getHeight() / 2;
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        setOnClickListener(this::onButtonClick);
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A rightward fling (positive velocityX) only checks an unchecked switch, and a
                // leftward fling only unchecks a checked one. Flings toward the current end, or
                // made while animating, change nothing but are still reported as handled.
                if (!animating && ((velocityX > 0 && !checked) || (velocityX < 0 && checked))) {
                    checked = !checked;
                    if (changeListener != null) {
                        changeListener.onChanged(checked);
                    }
                    startPositionAnimation();
                }
                return true;
            }
        });
    }

    private void onButtonClick(View v) {
        // Taps during a slide are dropped so that checked and the knob target cannot change
        // mid-animation.
        if (animating) {
            return;
        }
        checked = !checked;
        if (changeListener != null) {
            changeListener.onChanged(checked);
        }
        startPositionAnimation();
    }

    private void startPositionAnimation() {
        if (checked) {
            // Starts from the knob's current x, not from an end, so a new animation continues from
            // wherever the knob is. The target uses integer division: a 33 px high view puts the
            // centre 16 px from the edge.
            positionAnimator.setFloatValues(knobCenter.x, getWidth() - getHeight() / 2);
        } else {
            positionAnimator.setFloatValues(knobCenter.x, getHeight() / 2);
        }
        positionAnimator.start();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        trackDrawable.draw(canvas);
        canvas.drawCircle(knobCenter.x, knobCenter.y, radius, knobPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        trackDrawable.setBounds(0, 0, getWidth(), getHeight());
        laidOut = true;
        // Each layout resets the color and knob x to match checked, which overrides any position
        // an animation had reached.
        if (checked) {
            trackDrawable.setColor(ON_COLOR);
            knobCenter.x = getWidth() - getHeight() / 2;

        } else {
            trackDrawable.setColor(OFF_COLOR);
            knobCenter.x = getHeight() / 2;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        laidOut = false;
        int width;
        int height;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // When either dimension is not exact, the view sizes itself to 58 x 32 dp and ignores
            // the parent's limits.
            width = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 58f, getResources().getDisplayMetrics());
            height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 32f, getResources().getDisplayMetrics());
        }
        // Integer arithmetic leaves a small gap between knob and track edge: height 64 gives
        // radius 32 - 3 = 29 and a track corner radius of 39.
        radius = height / 2 - height / 20;
        trackDrawable.setCornerRadius(radius + 10);
        knobCenter.set(height / 2, height / 2);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the detector reports a fling, the event does not reach super, so the same gesture
        // does not also trigger the click listener and toggle twice.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setCheckedInternal(boolean checked, boolean invokeChangeListener) {
        // Does nothing when the state is unchanged. Before the first layout only the flag changes.
        // After layout, a running animation is cancelled first, and onAnimationCancel places the
        // knob and track color for the already-updated checked value before the new animation
        // starts.
        if (this.checked != checked) {
            this.checked = checked;
            if (invokeChangeListener && changeListener != null) {
                changeListener.onChanged(checked);
            }
            if (laidOut) {
                if (animating) {
                    positionAnimator.cancel();
                }
                startPositionAnimation();
            }
        }
    }

    public void setChangeAfterAnimListener(OnChangeListener changeAfterAnimListener) {
        this.changeAfterAnimListener = changeAfterAnimListener;
    }

    public void setChangeListener(OnChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setSwitchStatus(boolean checked) {
        // Unlike setCheckedInternal, this always notifies changeListener when the state actually
        // changes.
        setCheckedInternal(checked, true);
    }

    public interface OnChangeListener {
        void onChanged(boolean checked);
    }
}
