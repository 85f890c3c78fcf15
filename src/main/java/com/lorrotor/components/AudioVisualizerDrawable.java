package com.lorrotor.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The ring around a playing voice message's button, which swells with the loudness of the sound: a
 * fainter circle a little bigger than the button.
 */
public class AudioVisualizerDrawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius;
    private View parentView;
    private float amplitude;
    private boolean playing;

    public AudioVisualizerDrawable(int radius) {
        this.radius = radius;
    }

    public void setColor(int color) {
        paint.setColor(color);
        paint.setAlpha(0x40);
    }

    public void setParentView(View view) {
        parentView = view;
    }

    /** The loudness values of the moment, each from 0 to 1; null or not playing lets the ring rest. */
    public void setWaveform(boolean playing, boolean animate, float[] amplitudes) {
        this.playing = playing;
        float sum = 0;
        if (amplitudes != null) {
            for (float value : amplitudes) {
                sum += value;
            }
            sum /= Math.max(1, amplitudes.length);
        }
        amplitude = playing ? Math.max(0f, Math.min(1f, sum)) : 0f;
        if (parentView != null) {
            parentView.invalidate();
        }
    }

    public void draw(Canvas canvas, float cx, float cy, boolean outgoing) {
        if (playing && amplitude > 0) {
            canvas.drawCircle(cx, cy, radius * (1f + 0.3f * amplitude), paint);
        }
    }
}
