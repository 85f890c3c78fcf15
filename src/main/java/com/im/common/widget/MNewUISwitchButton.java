/*
 * Draws a toggle switch on a canvas as a rounded track and a shadowed ball. While highlighted it
 * adds a ring made of a knob circle and an inner circle whose radius and alpha animate. A tap, or
 * a fling in the matching direction, flips checked and runs toggleAnimatorSet, which moves the
 * ball and blends the ball and track colors together over 200 ms. The change listener is called
 * only when notifyPending is set, either at animation start or about 16 ms after the animation
 * ends, depending on notifyOnAnimStart. Sizes come from onLayout, the on color follows
 * AppearanceManager while the view is attached, and dark mode changes the shadow and
 * disabled-overlay colors.
 */
package com.im.common.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import com.zenlenix.utils.NoDoubleClickUtils;
import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.appearance.OnColorChangedListener;
import com.im.setting.manager.SettingManager;

public class MNewUISwitchButton extends View implements OnColorChangedListener {
    private OnCheckedChangeListener changeListener;

    /**
     * Centre of the view, set in onLayout. Its y is the line on which the track and ball are
     * centred.
     */
    private final PointF centerPoint = new PointF();
    private final PointF ballPosition = new PointF();

    /**
     * All radii are derived from the height in onLayout. minRadius stays 0 until then, and
     * setHighlighted uses that to tell that layout has not happened yet.
     */
    private float radiusLarge;
    private float radius;
    private float minRadius;
    private float maxRadius;
    private float animatedRadius;

    /**
     * Current alpha of knobPaint, driven by alphaAnimator between 0 and 255.
     */
    private int alpha = 255;

    private boolean checked;
    /**
     * Set when setHighlighted runs before layout, so onLayout starts the radius animation once the
     * sizes exist.
     */
    private boolean pendingRadiusAnim;
    private boolean laidOut;
    private boolean highlighted;
    /**
     * Says whether the current toggle animation should report to the listener. It is read when the
     * listener callback actually runs, not when that callback was scheduled.
     */
    private boolean notifyPending;
    private boolean showShadow = true;
    private boolean forceTheme;
    private boolean defaultChecked;

    private Paint ballPaint;
    private Paint trackPaint;
    private Paint shadowPaint;
    private Paint knobPaint;
    private Paint ballInnerPaint;

    private int ballSize;
    private int shadowOn;
    private int shadowOff;
    private int colorOn;
    private int colorOff;

    /**
     * Horizontal inset, in pixels, of both the track ends and the ball's end positions.
     */
    private final int PADDING = 5;

    private int trackColorOn;     // Color for active track
    private int trackColorOff;    // Color for inactive track
    private int shadowColorDay;   // Ball shadow color when the ball is not in the "on" color
    private int shadowColorNight; // Ball shadow color when the ball is in the "on" color
    private int shadowTint;

    // radius enlarge
    private ValueAnimator radiusAnimator;
    private ValueAnimator alphaAnimator;
    private AnimatorSet radiusAnimatorSet;

    //  toggle
    private ValueAnimator positionAnimator;
    private ValueAnimator trackColorAnimator;
    private ValueAnimator ballColorAnimator;
    private AnimatorSet toggleAnimatorSet;

    /**
     * When true, the listener is called as the toggle animation starts; when false, it is called
     * about 16 ms after the animation ends or is cancelled.
     */
    private boolean notifyOnAnimStart;

    private GestureDetector gestureDetector;

    /**
     * -1 in the layout editor, where no user lookup happens.
     */
    private final long accountId;
    /**
     * Reused by every onDraw so that drawing does not allocate.
     */
    private final RectF trackRect;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view, boolean isChecked);
    }

    public MNewUISwitchButton(Context context) {
        this(context, null);
    }

    public MNewUISwitchButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MNewUISwitchButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        showShadow = true;
        accountId = isInEditMode() ? -1 : CurrentUser.getUserId();
        // Must be true before initPaints so that isNightMode reads the dark-mode setting during
        // construction.
        forceTheme = true;
        notifyOnAnimStart = false;
        trackRect = new RectF();
        initPaints();
    }

    private boolean isNightMode() {
        // With forceTheme true, the result is the account's dark-mode setting, and it is always
        // false in the layout editor. With forceTheme false, the result is defaultChecked as
        // passed to applyThemeStyle.
        boolean isNightMode = !isInEditMode() && SettingManager.getInstance(accountId).isDarkMode(getResources());
        return !forceTheme ? defaultChecked : isNightMode;
    }

    private void updateColors(boolean enabled) {
        // When the view is disabled in night mode, the paints are left as they are. Otherwise
        // colorOff resets to white and the ball takes the color for the current checked value.
        if (enabled || !isNightMode()) {
            colorOff = Color.WHITE;
            ballPaint.setColor(checked ? colorOn : Color.WHITE);
        }
    }

    private void animateToState(boolean immediate) {
        // The parameter only decides whether this animation notifies the listener. The animation
        // itself always runs.
        notifyPending = immediate;
        if (checked) {
            // Example: with a 76 px height, radius is 22, so in an 80 px wide view the ball ends
            // at x = 80 - 22 - 5 = 53 when checked and at 22 + 5 = 27 when unchecked.
            positionAnimator.setFloatValues(ballPosition.x, getRight() - getLeft() - radius - PADDING);

            // Despite the names, trackColorAnimator supplies the ball colors and ballColorAnimator
            // supplies the track colors, as their update listeners show.
            trackColorAnimator.setIntValues(colorOff, colorOn);
            trackColorAnimator.setEvaluator(new ArgbEvaluator());

            ballColorAnimator.setIntValues(trackColorOff, trackColorOn);
            ballColorAnimator.setEvaluator(new ArgbEvaluator());

        } else {
            positionAnimator.setFloatValues(ballPosition.x, radius + PADDING);

            trackColorAnimator.setIntValues(colorOn, colorOff);
            trackColorAnimator.setEvaluator(new ArgbEvaluator());

            ballColorAnimator.setIntValues(trackColorOn, trackColorOff);
            ballColorAnimator.setEvaluator(new ArgbEvaluator());
        }
        toggleAnimatorSet.start();
    }

    private void startRadiusAnimation() {
        // A running highlight animation is never restarted, so a highlight change made
        // mid-animation does not retarget it.
        if (radiusAnimatorSet.isRunning()) {
            return;
        }
        // Highlighting moves the inner radius from maxRadius to minRadius and fades the knob in
        // from 0 to 255. Un-highlighting runs both in reverse.
        if (highlighted) {
            radiusAnimator.setFloatValues(maxRadius, minRadius);
            alphaAnimator.setIntValues(0, 255);
        } else {
            radiusAnimator.setFloatValues(minRadius, maxRadius);
            alphaAnimator.setIntValues(255, 0);
        }
        radiusAnimatorSet.start();
    }


    private void initPaints() {
        colorOn = getResources().getColor(R.color.brand);
        colorOff = Color.WHITE;

        shadowColorDay = getResources().getColor(R.color.mswitch_button_ball_shadow);
        shadowColorNight = getResources().getColor(R.color.mswitch_button_ball_shadow);
        trackColorOn = 0x5552B282;
        trackColorOff = Color.LTGRAY;
        shadowTint = 0xDD666666;
        shadowOn = 0xBBFFFFFF;
        shadowOff = 0xBBFFFFFF;

        // Night mode swaps in its own shadow and disabled-overlay colors.
        if (!isInEditMode() && isNightMode()) {
            shadowOn = 0x6F999999;
            shadowOff = 0x6F000000;
        }
        ballPaint = new Paint();
        ballPaint.setColor(colorOff);
        ballPaint.setStyle(Paint.Style.FILL);
        ballPaint.setAntiAlias(true);

        trackPaint = new Paint();
        trackPaint.setColor(trackColorOff);
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setAntiAlias(true);

        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
        shadowPaint = new Paint();
        shadowPaint.setXfermode(xfermode);
        shadowPaint.setColor(shadowOn);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setAntiAlias(true);

        knobPaint = new Paint();
        knobPaint.setAntiAlias(true);
        knobPaint.setColor(getResources().getColor(R.color.white_final));
        knobPaint.setStyle(Paint.Style.FILL);
        knobPaint.setAlpha(alpha);

        ballInnerPaint = new Paint();
        ballInnerPaint.setAntiAlias(true);
        ballInnerPaint.setColor(colorOff);
        ballInnerPaint.setStyle(Paint.Style.FILL);

        // update colors
        updateColors(isEnabled());

        // initialize animators
        initAnimators();

        setOnClickListener(this::onButtonClick);

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling only toggles toward the opposite end: rightward when unchecked, leftward
                // when checked, and never while a toggle is animating. The fling is still reported
                // as handled either way.
                if (!toggleAnimatorSet.isRunning() && ((velocityX > 0 && !checked) || (velocityX < 0 && checked))) {
                    // Clearing the highlight here does not start the radius animation. It only
                    // stops onDraw from drawing the ring once the toggle ends.
                    highlighted = false;
                    checked = !checked;
                    animateToState(true);
                }
                return true;
            }
        });

    }

    private void initAnimators() {
        positionAnimator = ValueAnimator.ofFloat();
        positionAnimator.addUpdateListener(this::onPositionUpdate);

        trackColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator());
        trackColorAnimator.addUpdateListener(this::onTrackColorUpdate);

        ballColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator());
        ballColorAnimator.addUpdateListener(this::onBallColorUpdate);

        radiusAnimator = ValueAnimator.ofFloat();
        radiusAnimator.addUpdateListener(this::onRadiusUpdate);

        alphaAnimator = ValueAnimator.ofInt();
        alphaAnimator.addUpdateListener(this::onAlphaUpdate);

        radiusAnimatorSet = new AnimatorSet();
        radiusAnimatorSet.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
        radiusAnimatorSet.playTogether(radiusAnimator, alphaAnimator);

        toggleAnimatorSet = new AnimatorSet();
        toggleAnimatorSet.setDuration(200);
        toggleAnimatorSet.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
        toggleAnimatorSet.playTogether(positionAnimator, trackColorAnimator, ballColorAnimator);

        toggleAnimatorSet.addListener(new Animator.AnimatorListener() {
            private void notifyListener() {
                // notifyPending is checked when this runs, so a delayed call skips the listener if
                // the flag was cleared in the meantime.
                if (notifyPending && changeListener != null) {
                    changeListener.onCheckedChanged(MNewUISwitchButton.this, checked);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (!notifyOnAnimStart) {
                    return;
                }
                notifyListener();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener runs on a post about 16 ms later instead of inside the callback.
                // Android calls onAnimationEnd after onAnimationCancel, so a cancelled animation
                // reaches both methods.
                if (notifyPending && changeListener != null) {
                    if (!notifyOnAnimStart) {
                        postDelayed(this::notifyListener, 16);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (notifyPending && changeListener != null) {
                    if (!notifyOnAnimStart) {
                        postDelayed(this::notifyListener, 16);
                    }
                }
            }
        });
    }

    private void onButtonClick(View v) {
        // Taps are dropped when the double-click check reports true, or while the ball is still
        // moving.
        if (NoDoubleClickUtils.isDoubleClick()) return;
        if (toggleAnimatorSet.isRunning()) return;
        checked = !checked;
        highlighted = false;
        animateToState(true);
    }

    private void onPositionUpdate(ValueAnimator animation) {
        ballPosition.x = (float) animation.getAnimatedValue();
        invalidate();
    }

    private void onTrackColorUpdate(ValueAnimator animation) {
        // The ball fill and the inner ring fill take the same value, so the ring matches the ball
        // during a toggle.
        int c = (int) animation.getAnimatedValue();
        ballPaint.setColor(c);
        ballInnerPaint.setColor(c);
    }

    private void onBallColorUpdate(ValueAnimator animation) {
        trackPaint.setColor((Integer) animation.getAnimatedValue());
    }

    private void onRadiusUpdate(ValueAnimator animation) {
        animatedRadius = (float) animation.getAnimatedValue();
        invalidate();
    }

    private void onAlphaUpdate(ValueAnimator animation) {
        // Also invalidates, because the alpha animation can run while nothing else triggers a
        // redraw.
        alpha = (int) animation.getAnimatedValue();
        knobPaint.setAlpha(alpha);
        invalidate();
    }

    public void setCheckedAnimated(boolean checked, boolean notify) {
        // force is false, so a request made while a toggle animation runs is ignored.
        setCheckedInternal(checked, notify, false);
    }

    public void setCheckedInternal(boolean checked, boolean notify, boolean force) {
        // The state changes only when it differs and either force is set or no toggle animation
        // runs. Only a forced call reaches the cancel below.
        if (this.checked != checked && (force || !toggleAnimatorSet.isRunning())) {
            this.checked = !this.checked;
            // notifyPending is cleared across the cancel so the cancel and end callbacks see it as
            // false, then restored. animateToState overwrites it when the view is laid out.
            boolean shouldNotify = notifyPending;
            notifyPending = false;
            if (toggleAnimatorSet.isRunning()) {
                toggleAnimatorSet.cancel();
            }
            notifyPending = shouldNotify;
            // Before layout only the flag flips, the listener is not called, and onLayout later
            // places the ball and colors for the new state.
            if (laidOut) {
                animateToState(notify);
            }
        }
    }

    public boolean isChecked() {
        return checked;
    }

    @MainThread
    public void applyThemeStyle(boolean defaultChecked, boolean forceTheme) {
        // Only a change to either argument recomputes the shadow colors, so repeated calls with
        // the same values do nothing.
        if (this.defaultChecked != defaultChecked || this.forceTheme != forceTheme) {
            this.defaultChecked = defaultChecked;
            this.forceTheme = forceTheme;
            boolean isNightMode = isNightMode();
            // update resources
            shadowOn = 0xBBFFFFFF;
            shadowOff = 0xBBFFFFFF;
            if (isNightMode) {
                shadowOn = 0x6F999999;
                shadowOff = 0x6F000000;
                shadowColorDay = getResources().getColor(R.color.mswitch_button_ball_shadow_night);
                shadowColorNight = getResources().getColor(R.color.mswitch_button_ball_shadow_night);
            } else {
                shadowColorDay = getResources().getColor(R.color.mswitch_button_ball_shadow_day);
                shadowColorNight = getResources().getColor(R.color.mswitch_button_ball_shadow_day);
            }
            shadowPaint.setColor(shadowOn);
            // update colors
            updateColors(isEnabled());
            invalidate();
        }
    }

    @MainThread
    public void setHighlighted(boolean highlighted) {
        if (this.highlighted == highlighted) {
            return;
        }
        this.highlighted = highlighted;
        // minRadius is still 0 before the first layout, so the animation is deferred to onLayout.
        if (minRadius == 0) {
            pendingRadiusAnim = true;
        } else {
            startRadiusAnimation();
        }
    }

    @Override
    public void onColorChanged(int color) {
        this.colorOn = color;
        // initialize color track (on)
        this.trackColorOn = 0x66ffffff & color;
        // Applied at once without animation, so a theme change during a toggle animation is
        // overwritten by the animator's next frame.
        if (checked) {
            // checking
            ballPaint.setColor(color);
            trackPaint.setColor(trackColorOn);
            ballInnerPaint.setColor(colorOn);
        } else {
            // unchecked
            ballPaint.setColor(colorOff);
            trackPaint.setColor(trackColorOff);
            ballInnerPaint.setColor(colorOff);
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // register color listener
        if (isInEditMode()) {
            return;
        }
        // Registration lasts only while the view is attached and is matched by removal in
        // onDetachedFromWindow.
        AppearanceManager.addRefreshColorThemeListener(accountId, this,  true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // unregister color listener
        if (isInEditMode()) {
            return;
        }
        AppearanceManager.removeRefreshColorThemeListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shadow paint doubles as the disabled overlay, and its color depends on checked.
        shadowPaint.setColor(checked ? shadowOn : shadowOff);

        // The track spans the width minus PADDING on each side and is ballSize tall, centred on
        // the view. With a height of 76 and a width of 80, it runs from x 5 to 75 and from y 27 to
        // 49.
        trackRect.set(PADDING, centerPoint.y - ballSize / 2f, getRight() - getLeft() - PADDING, centerPoint.y + ballSize / 2f);
        canvas.drawRoundRect(trackRect, ballSize, ballSize, trackPaint);

        if (!isEnabled()) {
            canvas.drawRoundRect(trackRect, ballSize, ballSize, shadowPaint);
        }

        // draw shadow
        if (showShadow) {
            // Uses exact color equality, so the checked-style shadow applies only when the ball is
            // exactly colorOn, not at the blended colors mid-toggle.
            if (ballPaint.getColor() == colorOn) {
                ballPaint.setShadowLayer(radius * 0.1f, 0, radius * 0.2f, shadowColorNight);
            } else {
                ballPaint.setShadowLayer(radius * 0.3f, 0, radius * 0.145f, shadowColorDay);
            }
        } else {
            ballPaint.clearShadowLayer();
        }
        // draw ball
        canvas.drawCircle(ballPosition.x, ballPosition.y, radius, ballPaint);
        // draw inner circle
        if ((highlighted && !toggleAnimatorSet.isRunning()) || alphaAnimator.isRunning()) {
            canvas.drawCircle(ballPosition.x, ballPosition.y, radiusLarge, knobPaint);
            canvas.drawCircle(ballPosition.x, ballPosition.y, animatedRadius, ballInnerPaint);
        }

        if (!isEnabled()) {
            canvas.drawCircle(ballPosition.x, ballPosition.y, radius, shadowPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // update anchor point, min and max radius
        centerPoint.set((right - left) / 2f, (bottom - top) / 2f);

        int height = bottom - top;
        // Example for height 76: ballSize = 19 + 3 = 22, radius 22, radiusLarge 13.75, minRadius
        // 11 and maxRadius 9.625.
        ballSize = height / 4 + height / 20;
        radius = ballSize * 1.0f;
        radiusLarge = radius / 1.6f;
        minRadius = radiusLarge * 0.8f;
        maxRadius = radiusLarge * 0.7f;
        animatedRadius = maxRadius;

        // While a toggle animation runs, its position and colors are left alone; otherwise the
        // ball, ring and track snap to the state for checked.
        if (!toggleAnimatorSet.isRunning()) {
            ballPosition.set(radius + PADDING, centerPoint.y);
            if (checked) {
                ballPaint.setColor(colorOn);
                ballInnerPaint.setColor(colorOn);
                ballPosition.x = (right - left) - radius - PADDING;
                trackPaint.setColor(trackColorOn);
            } else {
                ballPaint.setColor(colorOff);
                ballInnerPaint.setColor(colorOff);
                ballPosition.x = radius + PADDING;
                trackPaint.setColor(trackColorOff);
            }
        }
        // Starts a highlight that was requested before the sizes were known.
        if (pendingRadiusAnim && radiusLarge > 0) {
            startRadiusAnimation();
            pendingRadiusAnim = false;
        }
        laidOut = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w;
        int h;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Exact sizes are used only when both dimensions are exact; otherwise the view takes the
        // two dimension resources and ignores the parent's limits.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            w = MeasureSpec.getSize(widthMeasureSpec);
            h = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            w = getResources().getDimensionPixelSize(R.dimen.dp_40);
            h = getResources().getDimensionPixelSize(R.dimen.dp_38);
        }
        setMeasuredDimension(w, h);
        // update colors
        updateColors(isEnabled());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled switch takes no touches, so neither flings nor clicks reach it.
        if (!isEnabled()) return false;
        // onDown is not overridden and returns false, so down events and ordinary taps fall
        // through to super, which fires the click listener. A handled fling keeps the up event
        // from also counting as a click.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setChangedListener(OnCheckedChangeListener listener) {
        changeListener = listener;
    }

    public void setChecked(boolean checked) {
        setCheckedAnimated(checked, true);
    }

    public void setChecked(boolean checked, boolean notify) {
        setCheckedAnimated(checked, notify);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Called before super.setEnabled, so isEnabled still holds the old value, and the new
        // value is passed in directly.
        if (enabled != isEnabled()) {
            updateColors(enabled);
        }
        super.setEnabled(enabled);
    }

    public void setNotifyOnAnimStart(boolean notifyOnAnimStart) {
        this.notifyOnAnimStart = notifyOnAnimStart;
    }

    public void setShowShadow(boolean showShadow) {
        // The redraw happens later on the next frame, so calling invalidate before the field is
        // assigned still draws with the new value.
        if (this.showShadow != showShadow) {
            invalidate();
        }
        this.showShadow = showShadow;
    }

}
