/*
 * Draws the waveform as evenly spaced bars standing on the bottom edge, sampling the waveform
 * array to fit as many bars as the width holds; bars left of the progress point take the played
 * colour. Setting the waveform or progress redraws the parent and second views, while size and
 * colours wait for the next redraw.
 */
package com.lorrotor.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.lorrotor.utilities.BaseAndroidUtilities;

/**
 * The waveform of a voice message as bars, the played part in the progress colour; each byte of the
 * waveform is the loudness of one bar.
 */
public class SeekBarWaveform {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int barWidth;
    private final int barGap;
    private View parentView;
    private View secondView;
    private byte[] waveform;
    private int width;
    private int height;
    private int innerColor;
    private int outerColor;
    private int selectedColor;
    private float progress;

    public SeekBarWaveform(Context context) {
        barWidth = BaseAndroidUtilities.dp(2);
        barGap = BaseAndroidUtilities.dp(1);
    }

    public void setWaveform(byte[] waveform) {
        this.waveform = waveform;
        invalidate();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Colours of the unplayed bars, the played bars and the bars while dragged. */
    public void setColors(int inner, int outer, int selected) {
        innerColor = inner;
        outerColor = outer;
        selectedColor = selected;
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void setParentView(View view) {
        parentView = view;
    }

    public void setSecondView(View view) {
        secondView = view;
    }

    private void invalidate() {
        if (parentView != null) {
            parentView.invalidate();
        }
        if (secondView != null) {
            secondView.invalidate();
        }
    }

    public void draw(Canvas canvas) {
        // Nothing is drawn with no waveform or before setSize gives a width.
        if (waveform == null || waveform.length == 0 || width <= 0) {
            return;
        }
        // The bar count fits the width: if bar plus gap is 3 px, a width of 100 gives 33 bars, and
        // there is always at least one.
        int bars = Math.max(1, width / (barWidth + barGap));
        float played = width * progress;
        for (int i = 0; i < bars; i++) {
            // The sample index scales i to the array, so 33 bars over 66 bytes read every second
            // byte; the mask turns the byte into 0..255.
            int value = waveform[i * waveform.length / bars] & 0xFF;
            // Height grows with loudness up to the full height and never drops below one bar
            // width.
            float barHeight = Math.max(barWidth, height * value / 255f);
            float x = i * (barWidth + barGap);
            paint.setColor(x < played ? outerColor : innerColor);
            canvas.drawRect(x, height - barHeight, x + barWidth, height, paint);
        }
    }
}
