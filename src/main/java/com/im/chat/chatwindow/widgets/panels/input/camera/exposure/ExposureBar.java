/*
 * A vertical exposure slider: an icon whose size and height follow a value clamped to 0–99, with
 * track lines drawn above and below it while active. After the first layout it records the icon's
 * natural width and derives the track inset and length from the view height. setValue clamps,
 * resizes and moves the icon and reports to the ProgressListener, while showExposure adds a delta
 * and switches to active mode so dispatchDraw draws the track. Attaching to a window resets it to
 * idle at 50.
 */
package com.im.chat.chatwindow.widgets.panels.input.camera.exposure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;

public class ExposureBar extends RelativeLayout {

    /**
     * In idle mode no track is drawn; showExposure sets active mode and reset sets idle again.
     */
    private static final int MODE_IDLE = 1;
    private static final int MODE_ACTIVE = 2;
    private static final int strokeWidth = ApplicationUtil.getDimensionInt(R.dimen.dp_1);
    private static final int lineGap = ApplicationUtil.getDimensionInt(R.dimen.dp_2);

    private Paint paint;
    private ProgressListener listener;

    private ImageView icon;

    private RelativeLayout.LayoutParams iconParams;
    /**
     * Both stay zero until the first global layout; trackInset is where the track starts below the
     * top and ends above the bottom.
     */
    private int trackLength;
    private int trackInset;

    private float value = 50;
    private int mode = MODE_IDLE;

    /**
     * The icon's natural width. Until layout, iconParams is null, so setValue stores the value but
     * does not move the icon.
     */
    private int iconSize = 0;

    public ExposureBar(Context context) {
        super(context);
        init(context);
    }

    public ExposureBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExposureBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.paint = new Paint();
        this.paint.setColor(context.getResources().getColor(R.color.exposure_color));
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setAntiAlias(true);
        this.paint.setStrokeWidth(strokeWidth);

        //add icon
        icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setImageResource(R.drawable.exposure);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(icon, lp);

        // Runs once after the first layout to centre the icon and size the track. With iconSize 24
        // and height 140: trackInset = (int)(24 * 1.5 / 2) = 18 and trackLength = 140 - 36 = 104.
        icon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                icon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                iconSize = icon.getMeasuredWidth();
                iconParams = (RelativeLayout.LayoutParams) icon.getLayoutParams();
                iconParams.leftMargin = (getMeasuredWidth() - iconSize) / 2;
                iconParams.topMargin = (getMeasuredHeight() - iconSize) / 2;
                icon.setLayoutParams(iconParams);
                trackInset = (int) (iconSize * 1.5f / 2);
                trackLength = getMeasuredHeight() - 2 * trackInset;
            }
        });
    }

    /**
     * If the value is already 50, setValue returns early and no progress is reported.
     */
    private void reset() {
        this.mode = MODE_IDLE;
        setValue(50f);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // The track is split around the icon, leaving lineGap clear above and below it.
        if (mode == MODE_ACTIVE) {
            int top = icon.getTop();
            int bottom = icon.getBottom();

            // The icon is near the top, so only the segment below it is drawn; the next branch
            // draws only the segment above when the icon is near the bottom.
            if (trackInset + lineGap > top) {
                canvas.drawLine(getMeasuredWidth() / 2, bottom + lineGap, getMeasuredWidth() / 2, getMeasuredHeight() - trackInset, paint);
            } else if (bottom + lineGap > getMeasuredHeight() - trackInset) {
                canvas.drawLine(getMeasuredWidth() / 2, trackInset, getMeasuredWidth() / 2, top - lineGap, paint);
            } else {
                canvas.drawLine(getMeasuredWidth() / 2, bottom + lineGap, getMeasuredWidth() / 2, getMeasuredHeight() - trackInset, paint);
                canvas.drawLine(getMeasuredWidth() / 2, trackInset, getMeasuredWidth() / 2, top - lineGap, paint);
            }
        }
    }

    /**
     * The argument is a delta, not an absolute value.
     */
    public void showExposure(float add) {
        float newValue = add + this.value;
        this.setValue(newValue);
        this.mode = MODE_ACTIVE;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.reset();
    }

    public void setListener(ProgressListener progressListener) {
        this.listener = progressListener;
    }

    public void setValue(float value) {
        // Changes under 0.0001 are ignored, so no listener call or relayout happens for them.
        if (Math.abs(this.value - value) < 0.0001) return;

        // Clamps to 0..99. If the value already sits at that limit, it returns without notifying:
        // at 99, setValue(120) does nothing.
        if (value < 0) {
            if (this.value == 0) {
                return;
            }
            this.value = 0;
        } else if (value > 99) {
            if (this.value == 99) {
                return;
            }
            this.value = 99;
        } else {
            this.value = value;
        }

        if (iconParams != null) {
            // The scale factor is value/100 + 0.5: 0 gives 0.5x, 50 gives 1x, and 99 gives 1.49x;
            // with iconSize 24 at 99, round(35.76) = 36.
            float percent = this.value / 100;
            float v = percent - 0.5f + 1f;
            int size = Math.round(iconSize * v);

            iconParams.width = size;
            iconParams.height = size;
            iconParams.leftMargin = (getMeasuredWidth() - size) / 2;
            // Puts the icon's centre at trackInset + trackLength * (1 - value/100), so 0 sits at
            // the bottom. With inset 18, length 104, value 50 and size 24: 18 + 52 - 12 = 58.
            iconParams.topMargin = (int) (trackInset + (trackLength - this.value * trackLength / 100) - size / 2);
            icon.setLayoutParams(iconParams);

            requestLayout();
        }

        // Called on every accepted change, so a listener must be set before any value change.
        this.listener.onProgress(this.value);
    }

    public interface ProgressListener {
        void onProgress(float progress);
    }
}
