/*
 * A horizontal slider for adjusting a photo filter value, drawn directly on this view's canvas,
 * with undo and redo buttons below it. onLayout places lineRect near the bottom edge. onTouchEvent
 * maps the finger's x to a location between 0 and 1 and reports each step through
 * FilterPickerDelegate. On release it reports the starting and ending location together. While
 * dragging, onDraw hides the round handle and instead moves a drop image and a signed value label
 * over the handle's x position.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageEdit.filter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.util.Theme;
import com.im.chat.chatwindow.helper.LayoutParamsFactory;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class FilterPicker extends FrameLayout {

    /**
     * May be null; every callback below checks for null before calling.
     */
    private FilterPickerDelegate delegate;

    private static final float[] CURVE_POINTS = new float[]{0, 0.14f, 0.24f, 0.39f, 0.49f, 0.62f, 0.73f, 0.85f, 1};

    /**
     * Set on the first accepted DOWN or MOVE of a gesture and cleared on release, so onTouchStart
     * fires once per gesture and the commit only follows a real touch.
     */
    private boolean touching;
    private boolean dragging;
    /**
     * Location when the gesture began, passed as startValue to onLocationCommitted; it is recorded
     * only when a delegate is set.
     */
    private float startLocation;
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Only ever set to exactly 0 or 1 here, which is why onDraw can compare it with 1 using
     * equality.
     */
    private float draggingFactor;

    PhotoFilterView photoFilterView;
    ImageView dropImage;

    TextView valueText;

    private ImageView undoButton;
    private ImageView redoButton;
    private boolean weightActive;

    private OvershootInterpolator overshootInterpolator = new OvershootInterpolator(1.02f);

    /**
     * Besides sizing the drawn handle, this pads the vertical touch band above and below the line
     * in onTouchEvent.
     */
    int handleRadius = BaseAndroidUtilities.dp(8f);
    private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RectF lineRect = new RectF();
    /**
     * Fraction along the line; 0.5 is the centre and shows as 0 in valueText.
     */
    private float location = 0.5f;
    private float weight = 0.27f;

    private boolean wasWeightActive;

    public FilterPicker(Context context, PhotoFilterView photoFilterView) {
        super(context);
        this.photoFilterView = photoFilterView;
        // FrameLayout skips onDraw unless this flag is cleared, and the slider is drawn only in
        // onDraw.
        setWillNotDraw(false);

        dropImage = new ImageView(getContext());
        dropImage.setImageResource(R.drawable.image_edit_drop);
        dropImage.setVisibility(View.GONE);
        // Only the bottom margin is fixed here; the horizontal position is overwritten on each
        // dragging frame in onDraw.
        addView(dropImage, LayoutParamsFactory.createWithMargins(-2, -2, Gravity.BOTTOM | Gravity.RIGHT, 0, 0, 0, ApplicationUtil.getDimensionInt(R.dimen.dp_125) + ApplicationUtil.getDimensionInt(R.dimen.dp_12)));

        valueText = new TextView(getContext());
        valueText.setTextColor(0xff333333);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        valueText.setVisibility(View.GONE);
        valueText.setGravity(Gravity.CENTER);
        addView(valueText, LayoutParamsFactory.createWithMargins(ApplicationUtil.getDimensionInt(R.dimen.dp_50), -2, Gravity.BOTTOM | Gravity.RIGHT, 0, 0, 0, ApplicationUtil.getDimensionInt(R.dimen.dp_125) + ApplicationUtil.getDimensionInt(R.dimen.dp_32)));

        circlePaint.setColor(0xffffffff);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(BaseAndroidUtilities.dp(1f));

        int margin = ApplicationUtil.getDimensionInt(R.dimen.dp_3);

        redoButton = new ImageView(context);
        redoButton.setScaleType(ImageView.ScaleType.CENTER);
        redoButton.setPadding(margin, margin, margin, 0);
        redoButton.setImageResource(R.drawable.redo);
        addView(redoButton, LayoutParamsFactory.createWithMargins(-2, -2, Gravity.BOTTOM | Gravity.RIGHT, 0, 0, ApplicationUtil.getDimensionInt(R.dimen.dp_15), ApplicationUtil.getDimensionInt(R.dimen.dp_81)));
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FilterPicker.this.delegate != null) {
                    FilterPicker.this.delegate.onRedo();
                }
            }
        });

        undoButton = new ImageView(context);
        undoButton.setScaleType(ImageView.ScaleType.CENTER);
        undoButton.setImageResource(R.drawable.undo);
        undoButton.setPadding(margin, margin, margin, 0);
        addView(undoButton, LayoutParamsFactory.createWithMargins(-2, -2, Gravity.BOTTOM | Gravity.LEFT, ApplicationUtil.getDimensionInt(R.dimen.dp_15), 0, 0, ApplicationUtil.getDimensionInt(R.dimen.dp_81)));
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FilterPicker.this.delegate != null) {
                    FilterPicker.this.delegate.onUndo();
                }
            }
        });

        undoButton.setBackground(Theme.createDefaultRipple(1090519039));
        redoButton.setBackground(Theme.createDefaultRipple(1090519039));

        // Both buttons start disabled and dimmed until a delegate's history enables them.
        setUndoEnabled(false);
        setRedoEnabled(false);

        // Runs once after the first layout, then removes itself. It sets valueText's bottom margin
        // so the text is vertically centred on dropImage, then raised by dp_20. Example: drop
        // height 60 and text height 20 give the drop's margin + 20 + dp_20.
        valueText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                valueText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) valueText.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, ((FrameLayout.LayoutParams) dropImage.getLayoutParams()).bottomMargin + (dropImage.getMeasuredHeight() - valueText.getMeasuredHeight()) / 2 + ApplicationUtil.getDimensionInt(R.dimen.dp_20));
                valueText.setLayoutParams(layoutParams);
            }
        });
    }

    private void setDragging(boolean value, boolean animated) {
        // Skips the redundant invalidate when the state is unchanged.
        if (dragging == value) {
            return;
        }
        dragging = value;
        setDraggingFactor(dragging ? 1f : 0f);
    }

    private void updateLocation(float x) {
        // Clamps to 0..1. Example: width 400 and x 100 give 0.25; a negative x gives 0, and x past
        // the end gives 1.
        setLocation(Math.max(0, Math.min(1, x / (float) lineRect.width())));

    }

    private void setDraggingFactor(float value) {
        draggingFactor = value;
        invalidate();
    }

    public float getDraggingFactor() {
        return draggingFactor;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        fillPaint.setColor(0xFF909399);
        canvas.drawRoundRect(lineRect, BaseAndroidUtilities.dp(6f), BaseAndroidUtilities.dp(6f), fillPaint);

        // Example: left 100, width 400, location 0.25 gives cx 200.
        int cx = (int) (lineRect.left + lineRect.width() * location);
        // The handle rises 70dp while dragging and, when weight is active, a further weight ×
        // 190dp.
        int cy = (int) (lineRect.centerY() + (draggingFactor * -BaseAndroidUtilities.dp(70f)) - (weightActive ? weight * BaseAndroidUtilities.dp(190f) : 0));

        if (draggingFactor == 1) {
            dropImage.setVisibility(View.VISIBLE);
            // The drop and label are moved by setting their bounds directly, centred on cx,
            // without requesting a new layout.
            dropImage.setLeft(cx - dropImage.getMeasuredWidth() / 2);
            dropImage.setRight(dropImage.getLeft() + dropImage.getMeasuredWidth());

            valueText.setVisibility(View.VISIBLE);
            valueText.setLeft(cx - valueText.getMeasuredWidth() / 2);
            valueText.setRight(valueText.getLeft() + valueText.getMeasuredWidth());
            // Maps 0..1 to -100..100. The int cast truncates toward zero, so location 0.256 gives
            // -48.8 and shows -48.
            valueText.setText(((int) ((location - 0.5) * 200)) + "");
            if (photoFilterView != null && photoFilterView.renderer != null) {
                photoFilterView.renderer.setShowFiltered(true);
            }
        } else {
            dropImage.setVisibility(View.GONE);
            valueText.setVisibility(View.GONE);
            canvas.drawCircle(cx, cy, handleRadius, circlePaint);
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int h = bottom - top;
        int w = right - left;

        int lineLeft = BaseAndroidUtilities.dp(55f);
        int lineRight = w - BaseAndroidUtilities.dp(55f);
        // The line's top sits 93dp above the bottom (2dp + 91dp).
        int lineTop = h - BaseAndroidUtilities.dp(2) - BaseAndroidUtilities.dp(91f);   //滑动条距离布局底部的距离

        // The line is 2dp tall and spans the width minus 55dp on each side.
        lineRect.set(
                lineLeft,
                lineTop,
                lineRight,
                lineTop + BaseAndroidUtilities.dp(2)
        );


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-touch gestures are ignored entirely.
        if (event.getPointerCount() > 1) {
            return false;
        }
        // A DOWN must fall within the line's horizontal span and within handleRadius above or
        // below it; otherwise it is not consumed and can reach other views.
        if (event.getAction() == MotionEvent.ACTION_DOWN && (event.getX() < lineRect.left || event.getX() > lineRect.right || event.getY() < lineRect.top - handleRadius || event.getY() > lineRect.bottom + handleRadius)) {
            return false;
        }
        // Coordinates relative to the line's top-left corner, so x feeds updateLocation directly.
        float x = event.getX() - lineRect.left;
        float y = event.getY() - lineRect.top;

        // Before a gesture has started, a touch more than 10dp above the line is rejected.
        if (!touching && y < -BaseAndroidUtilities.dp(10)) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (!touching) {
                    touching = true;
                    if (delegate != null) {
                        delegate.onTouchStart();
                        // Captured before the first updateLocation, so it holds the value from
                        // before this gesture.
                        startLocation = location;
                    }
                }
                updateLocation(x);
                if (delegate != null) {
                    delegate.onLocationChanged(location);
                }

                setDragging(true, true);

                // Dragging more than 10dp above the line sets the weight. Example: y = -105dp
                // gives (105 - 10) / 190 = 0.5.
                if (y < -BaseAndroidUtilities.dp(10)) {
                    weightActive = true;
                    setWeight(Math.max(0, Math.min(1, (-y - BaseAndroidUtilities.dp(10)) / BaseAndroidUtilities.dp(190))));
                }

                // Consuming DOWN and MOVE keeps the rest of the gesture, including UP, coming to
                // this view.
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // The release position is applied before committing, so endValue matches the
                // finger's final x.
                updateLocation(x);
                if (touching && delegate != null) {
                    delegate.onLocationCommitted(startLocation, location);
                    delegate.onTouchStop();
                }
                touching = false;
                // Keeps the weight state from the finished gesture before the live flag is reset.
                wasWeightActive = weightActive;
                weightActive = false;

                setDragging(false, true);
                break;
        }
        return false;
    }

    public void setDelegate(FilterPickerDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * No clamping happens here; values from outside are drawn as given.
     */
    public void setLocation(float values) {
        location = values;
        LogUtils.debug("location:" + location);
        invalidate();
    }

    /**
     * Disabled buttons are shown at 30% alpha as well as being non-clickable.
     */
    public void setRedoEnabled(boolean value) {
        redoButton.setAlpha(value ? 1f : 0.3f);
        redoButton.setEnabled(value);
    }

    public void setUndoEnabled(boolean value) {
        undoButton.setAlpha(value ? 1f : 0.3f);
        undoButton.setEnabled(value);
    }

    public void setWeight(float value) {
        weight = value;
        invalidate();
    }

    /**
     * During a gesture the calls come in this order: onTouchStart once, onLocationChanged on each
     * DOWN or MOVE, then onLocationCommitted and onTouchStop on release.
     */
    public interface FilterPickerDelegate {
        void onRedo();

        void onUndo();

        void onTouchStart();

        void onTouchStop();

        void onLocationChanged(float values);

        void onLocationCommitted(float startValue, float endValue);
    }
}
