/*
 * Lets the user pick a color by HSV. A rectangle on the left maps hue to x and saturation to y,
 * and a vertical slider on the right sets value. onSizeChanged lays out the content, hue and
 * slider rectangles that drawing, thumb placement and touch mapping all read, and it clears the
 * cached shaders so they rebuild at the new size. Touches are routed by where the gesture went
 * down; they update the shared hue, saturation and value fields, notify OnColorChangedListener and
 * redraw, and lifting a handled gesture fires OnColorCompleteListener.
 */
package com.im.setting.appearance.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import app.util.ScreenUtil;

import com.zenlenix.utils.LogUtils;

/**
 * A color picker component which has hue, saturation and a value slider view.
 * 此组件有两块,左边的彩色区域加右边的灰度条,同层级颜色的范围相同Rect,故有他们和对应的Thumb
 */
public class ColorPickerView extends View {
    private final String               tag            = ColorPickerView.class.getSimpleName();
    /**
     * These four sizes start in dp, and init converts them to pixels in place, so after
     * construction they hold pixels.
     */
    private       int                  sliderWidth    = 15; // dp
    private       int                  sliderBarWidth = 8;  // dp
    private       int                  sliderMargin   = 22;  // dp
    private       int                  defaultSize    = 127; // dp

    private Paint          rectPaint;
    private Paint          thumbPaint;
    private Paint          sliderPaint;
    private Paint          trackerPaint;
    private Shader         hueShader;
    private Shader         valueShader;
    private RectF          hueRect;
    private RectF          sliderRect;
    private RectF          contentRect;
    /**
     * Both radii, like contentPadding below, are converted from dp to pixels in init.
     */
    private float          thumbRadius        = 7.5f; // dp
    private float          sliderThumbRadius  = 7.5f; // dp
    /**
     * The current HSV selection: hue in degrees below 360, and saturation and value from 0 to 1.
     * getColor and both listeners build their color from these fields.
     */
    private float          hue                = 180f;
    private float          saturation         = 0.8f;
    private float          value              = 0.8f;
    private boolean        touching;
    private OnColorChangedListener    colorChangedListener;
    private OnColorCompleteListener   colorCompleteListener;
    private int            sliderTrackerColor = 0xffC6C6C9;
    private int            contentPadding     = 15;
    /**
     * Where the current gesture went down. handleTouch uses it to decide which region later moves
     * belong to, and it stays null until the first ACTION_DOWN.
     */
    private Point          touchPoint         = null;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Builds the hue rectangle's shader once per size. It is a horizontal rainbow of 360 hues from
     * left to right, multiplied by a vertical fade from opaque white at the top to transparent at
     * the bottom. The method then draws the thumb where the current hue and saturation place it.
     */
    private void drawHue(Canvas canvas) {
        if (hueShader == null) {
            int[] hues = new int[360];
            int   count = 0;

            for (int i = 0, len = hues.length; i < len; ++i, ++count) {
                hues[count] = Color.HSVToColor(new float[]
                                                       {i, 1f, 1f});
            }

            hueShader = new LinearGradient(hueRect.left, 0, hueRect.right, 0,
                                           hues, null, Shader.TileMode.REPEAT);
            Shader valueShader = new LinearGradient(hueRect.left, hueRect.top, hueRect.left, hueRect.bottom,
                                              Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
            rectPaint.setShader(new ComposeShader(hueShader, valueShader, PorterDuff.Mode.MULTIPLY));
        }

        canvas.drawRect(hueRect, rectPaint);

        // The thumb is a white 2dp ring with the full current color, value included, filled over
        // it at the same radius, so only the outer half of the stroke shows around the dot.
        Point p = getThumbPosition(hue, saturation);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(p.x, p.y, thumbRadius, thumbPaint);
        thumbPaint.setColor(getColor());
        thumbPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(p.x, p.y, thumbRadius, thumbPaint);
    }

    private void drawSlider(Canvas canvas) {
        // The visible bar is narrower than the touch rectangle and centered in it; for example, at
        // 30 and 16 pixels the offset is (30 - 16) / 2 = 7 pixels on each side.
        int   sliderTrackerOffset = (sliderWidth - sliderBarWidth) / 2;
        RectF sliderBarRect = new RectF(sliderRect.left + sliderTrackerOffset, sliderRect.top,
                                        sliderRect.right - sliderTrackerOffset, sliderRect.bottom);

        int radius = sliderBarWidth / 2;
        // The slider shader is rebuilt on every draw because it depends on the current hue and
        // saturation.
        Shader shader = buildSliderShader();
        sliderPaint.setShader(shader);
        canvas.drawRoundRect(sliderBarRect, radius, radius, sliderPaint);

        // The thumb box reaches offset above and below the y that getSliderThumbPosition returns,
        // so its center is exactly that y, and horizontally the circle sits in the middle of the
        // bar.
        float offset = sliderThumbRadius / 2;
        Point p = getSliderThumbPosition(value, offset);
        RectF sliderThumbRect = new RectF();
        sliderThumbRect.left = sliderBarRect.left;
        sliderThumbRect.right = sliderBarRect.right;
        sliderThumbRect.top = p.y - offset;
        sliderThumbRect.bottom = p.y + offset;
        float cx = (sliderThumbRect.right + sliderThumbRect.left) / 2.0f;
        float cy = (sliderThumbRect.bottom + sliderThumbRect.top) / 2.0f;
        // draw the focus circle
        trackerPaint.setColor(sliderTrackerColor);
        trackerPaint.setStyle(Paint.Style.STROKE);
        trackerPaint.setStrokeWidth(dpToPx(1));
        canvas.drawCircle(cx, cy, sliderThumbRadius, trackerPaint);

        //draw the slider with the current value
        trackerPaint.setColor(Color.WHITE);
        trackerPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, sliderThumbRadius, trackerPaint);
    }

    /**
     * Multiplies a vertical white-to-black gradient, cached in valueShader, by a horizontal
     * gradient from white to the current hue and saturation at full brightness. Both gradients are
     * laid out over hueRect's coordinates.
     */
    private ComposeShader buildSliderShader() {
        if (valueShader == null)
            valueShader = new LinearGradient(hueRect.left, hueRect.top, hueRect.left, hueRect.bottom,
                                              Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);

        int color = Color.HSVToColor(new float[]{hue, saturation, 1f});
        Shader saturationShader = new LinearGradient(hueRect.left, hueRect.top, hueRect.right, hueRect.top,
                                                 Color.WHITE, color, Shader.TileMode.CLAMP);
        return new ComposeShader(valueShader, saturationShader, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Maps hue linearly to x across hueRect, and saturation to y with full saturation at the top;
     * for example, hue 180 in a rectangle 200 wide whose left edge is 40 gives x = 180 * 200 / 360
     * + 40 = 140.
     */
    private Point getThumbPosition(float hue, float saturation) {
        float   height = hueRect.height();
        float   width  = hueRect.width();
        Point   p      = new Point();
        p.x = (int) (hue * width / 360f + hueRect.left);
        p.y = (int) ((1f - saturation) * height + hueRect.top);
        return p;
    }

    /**
     * Every size field is read as pixels after this runs. defaultSize adds contentPadding, already
     * in pixels here, to 127dp converted to pixels.
     */
    private void init() {
        sliderWidth = dpToPx(sliderWidth);
        sliderBarWidth = dpToPx(sliderBarWidth);
        thumbRadius = dpToPx(thumbRadius);
        sliderThumbRadius = dpToPx(sliderThumbRadius);
        sliderMargin = dpToPx(sliderMargin);
        contentPadding = dpToPx(contentPadding);
        defaultSize = contentPadding + dpToPx(defaultSize);
        initPaints();
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private void initPaints() {
        rectPaint = new Paint();
        thumbPaint = new Paint();
        sliderPaint = new Paint();
        trackerPaint = new Paint();
        thumbPaint.setStrokeWidth(dpToPx(2));
        thumbPaint.setAntiAlias(true);
        trackerPaint.setAntiAlias(true);
    }

    /**
     * Returns false, leaving the event to View, when no gesture has started or the gesture began
     * outside both regions. A gesture that began in the slider changes only value. One that began
     * in the hue rectangle changes hue and saturation, even after the finger leaves it, because
     * the mappers clamp to the edges.
     */
    private boolean  handleTouch(MotionEvent event) {
        if (touchPoint == null) {
            return false;
        }
        int startTouchX = touchPoint.x;
        int startTouchY = touchPoint.y;
        if (sliderRect.contains(startTouchX, startTouchY)) {
            float mValue = yToValue(event.getY());
            // Exactly zero, which the mapper returns at or below the bottom edge, is stored as
            // 0.01.
            this.value = mValue == 0 ? 0.01f : mValue;
            return true;
        } else if (hueRect.contains(startTouchX, startTouchY)) {
            this.hue = xToHue(event.getX());
            this.saturation = yToSaturation(event.getY());
            // xToHue returns 360 at or past the right edge, and capping the hue at 359 keeps it
            // below a full turn.
            if (this.hue >= 360f) this.hue = 359f;
            LogUtils.debug(tag, "moveTrackersIfNeeded mHue:" + this.hue);
            return true;
        }
        return false;
    }

    /**
     * Clamps x into hueRect and scales its offset from the left edge to degrees; with left 40 and
     * width 200, x = 140 gives 100 * 360 / 200 = 180.
     */
    private float xToHue(float x) {
        float   width = hueRect.width();
        if (x < hueRect.left) {
            x = 0;
        } else if (x > hueRect.right) {
            x = width;
        } else {
            x -= hueRect.left;
        }
        return x * 360.f / width;
    }

    /**
     * Clamps y into hueRect and maps it so the top gives saturation 1 and the bottom gives 0; with
     * height 200, an offset of 50 below the top gives 1 - 50 / 200 = 0.75.
     */
    private float yToSaturation(float y) {
        float   height = hueRect.height();
        if (y < hueRect.top) {
            y = 0;
        } else if (y > hueRect.bottom) {
            y = height;
        } else {
            y -= hueRect.top;
        }
        return 1.f - 1.f / height * y;
    }

    /**
     * Uses the same mapping as yToSaturation, but over sliderRect: the top is value 1 and the
     * bottom is value 0.
     */
    private float yToValue(float y) {
        float   height = sliderRect.height();
        if (y < sliderRect.top) {
            y = 0;
        } else if (y > sliderRect.bottom) {
            y = height;
        } else {
            y -= sliderRect.top;
        }
        return 1f - 1f / height * y;
    }

    /**
     * The hue rectangle spans the full content height and leaves sliderMargin plus sliderWidth
     * free at the right for the slider.
     */
    private void computeHueRect() {
        RectF contentRect = this.contentRect;
        float height      = contentRect.height();
        this.hueRect = new RectF(contentRect.left, contentRect.top, contentRect.right - sliderMargin - sliderWidth,
                                 contentRect.top + height);
    }

    /**
     * The slider takes the rightmost sliderWidth pixels of the content at full height, which
     * leaves sliderMargin between it and hueRect.
     */
    private void computeSliderRect() {
        RectF contentRect = this.contentRect;
        this.sliderRect = new RectF(contentRect.right - sliderWidth, contentRect.top,
                                    contentRect.right, contentRect.bottom);

    }

    /**
     * Places the thumb center at the value's height, moved down by thumbOffset, or up by it when
     * value is exactly 0; with height 200, top 20, value 0.5 and offset 7, y = 100 + 20 + 7 = 127.
     */
    private Point getSliderThumbPosition(float value, float thumbOffset) {
        float height = sliderRect.height();
        float offsetY  = ((value == 0) ? -thumbOffset : thumbOffset);
        Point p = new Point();
        p.y = (int) ((1f - value) * height + sliderRect.top + offsetY);
        p.x = (int) sliderRect.left;
        return p;
    }

    /**
     * Scales by the display density and truncates the fraction; at density 2.75, 7.5dp gives
     * 20.625 and therefore 20 pixels.
     */
    protected int dpToPx(float dp) {
        DisplayMetrics metrics = getContext()
                .getResources().getDisplayMetrics();
        float          px      = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);

        int roundPx = (int) px;
        return roundPx;
    }

    /**
     * Asks the parent not to intercept events that reach this view, so a parent that intercepts
     * drags, such as a scroll container, does not take over a drag inside the picker.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Gets the current color from hue, saturation and value
     */
    public int getColor() {
        return Color.HSVToColor(new float[]{hue, saturation, value});
    }

    public int getSliderTrackerColor() {
        return sliderTrackerColor;
    }

    /**
     * Sets the current color to the view. Note that changing the color will not
     * trigger a event callback (Optionally it is achieved by using the
     * parameter {@code callback}).
     *
     * @param color The color to be set in HSV
     * @param callback true if {@link OnColorChangedListener} should be called
     *
     * @see OnColorChangedListener
     */
    public void setColorAndNotify(int color, boolean callback) {
        // colorToHSV splits the color into the three fields. The listener gets a color rebuilt
        // from those fields, so any alpha is dropped, because HSVToColor returns an opaque color.
        float[] colors = new float[3];
        Color.colorToHSV(color, colors);

        this.hue = colors[0];
        this.saturation = colors[1];
        this.value = colors[2];

        // whether to notify the onColorChangeListener
        if (callback && colorChangedListener != null) {
            colorChangedListener.onColorChanged(Color.HSVToColor(new float[]{hue, saturation, value}));
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn while the padded content area has no width or height, which happens
        // when the view is no larger than twice contentPadding plus its own padding in that
        // direction.
        if (contentRect.width() <= 0 || contentRect.height() <= 0) {
            return;
        }

        drawHue(canvas);
        drawSlider(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode  = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize  = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        // Width takes the offered size whether it is exact or only a limit, and falls back to the
        // screen width when unconstrained. Height uses defaultSize unless it is exact.
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            width = widthSize;
        } else {
            width = ScreenUtil.screenWidth;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = defaultSize;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilds every layout rectangle for the new size. Clearing both cached shaders makes
        // drawHue and buildSliderShader recreate them with the new coordinates.
        contentRect = new RectF();
        contentRect.left = contentPadding + getPaddingLeft();
        contentRect.right = w - contentPadding - getPaddingRight();
        contentRect.top = contentPadding + getPaddingTop();
        contentRect.bottom = h - contentPadding - getPaddingBottom();
        computeHueRect();
        computeSliderRect();
        hueShader = null;
        valueShader = null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                handled = handleTouch(event);
                break;

            // A new gesture records its start so that later moves stay with the region it began
            // in. touching records whether the gesture began in a region, and that decides whether
            // ACTION_UP reports completion.
            case MotionEvent.ACTION_DOWN:
                touchPoint = new Point((int) event.getX(), (int) event.getY());
                handled = handleTouch(event);
                touching = handled;
                break;

            case MotionEvent.ACTION_UP:
                if (touching && colorCompleteListener != null) {
                    colorCompleteListener
                            .onColorComplete(Color.HSVToColor(new float[]{hue, saturation, value}));
                }
                touching = false;
                break;

        }

        // Each handled down or move reports the new color and redraws. Returning true keeps the
        // gesture's later events coming to this view.
        if (handled) {
            if (colorChangedListener != null) {
                colorChangedListener.onColorChanged(Color.HSVToColor(new float[]{hue, saturation, value}));
            }
            invalidate();
            return  true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Sets the current color to the view. Note that changing the color will not
     * trigger a event callback.
     *
     * @param color The color to be set in HSV
     */
    public void setColor(int color) {
        setColorAndNotify(color, false);
    }

    /**
     * Sets a callback for receiving current color.
     *
     * @param listener color change listener
     */
    public void setOnColorChangedListener(OnColorChangedListener listener) {
        colorChangedListener = listener;
    }

    public void setOnColorCompleteListener(OnColorCompleteListener completeListener) {
        colorCompleteListener = completeListener;
    }

    /**
     * Sets the slider tracker color.
     *
     * @param color The slider tracker color
     */
    public void setSliderTrackerColor(int color) {
        sliderTrackerColor = color;
        // drawSlider sets trackerPaint's color from sliderTrackerColor again on each draw, so the
        // new color is stored in the field and invalidate makes it show.
        trackerPaint.setColor(sliderTrackerColor);
        invalidate();
    }

    /**
     * A color change listener interface. The listener is called, when the
     * current selected color was changed.
     */
    public interface OnColorChangedListener{
        /**
         * A callback to get the current selected color.
         *
         * @param selectedColor
         *            The color selected by this view
         */
         void onColorChanged(int selectedColor);
    }

    public interface OnColorCompleteListener{
        /**
         * A callback to get the current selected color.
         *
         * @param selectedColor
         *            The color selected by this view
         */
         void onColorComplete(int selectedColor);
    }
}
