package com.im.common.spoilers;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.util.Random;

/**
 * A cover of moving particles that hides spoiler content inside its bounds. Particles are kept in
 * groups of equal alpha (ALPHAS); each group's points are in particlePoints as x, y pairs.
 */
public class Spoiler extends Drawable {
    public static final float[] ALPHAS = {0.3f, 0.6f, 1.0f};

    /** Whether each draw asks the host to draw again. */
    public boolean invalidateParent;
    public float[][] particlePoints = new float[ALPHAS.length][0];

    private final Paint[] paints = new Paint[ALPHAS.length];
    private final int[] pointCounts = new int[ALPHAS.length];
    private final Random random = new Random();
    private float[] velocities = new float[0];
    private int maxParticles = 60;
    private int alpha = 255;
    private int color = 0xFFFFFFFF;
    private long lastDraw;
    private Runnable onFinished;

    public Spoiler() {
        for (int i = 0; i < ALPHAS.length; i++) {
            paints[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
            paints[i].setStrokeCap(Paint.Cap.ROUND);
            paints[i].setStrokeWidth(3f);
        }
        setColor(color);
    }

    public void setMaxParticlesCount(int count) {
        maxParticles = Math.max(1, count);
        for (int i = 0; i < ALPHAS.length; i++) {
            if (particlePoints[i] == null || particlePoints[i].length < maxParticles * 2)
                particlePoints[i] = new float[maxParticles * 2];
            pointCounts[i] = 0;
        }
    }

    public void setColor(int color) {
        this.color = color;
        for (int i = 0; i < ALPHAS.length; i++) {
            paints[i].setColor(color);
            paints[i].setAlpha((int) (ALPHAS[i] * alpha * android.graphics.Color.alpha(color) / 255f));
        }
    }

    public void setOnFinished(Runnable onFinished) {
        this.onFinished = onFinished;
    }

    private void step(Rect b, float dt) {
        int perGroup = Math.max(1, maxParticles / ALPHAS.length);
        if (velocities.length < ALPHAS.length * perGroup * 2)
            velocities = new float[ALPHAS.length * perGroup * 2];
        for (int g = 0; g < ALPHAS.length; g++) {
            float[] pts = particlePoints[g];
            if (pts == null || pts.length < perGroup * 2)
                pts = particlePoints[g] = new float[perGroup * 2];
            for (int i = 0; i < perGroup; i++) {
                int v = (g * perGroup + i) * 2;
                if (i >= pointCounts[g]) {
                    pts[i * 2] = b.left + random.nextFloat() * b.width();
                    pts[i * 2 + 1] = b.top + random.nextFloat() * b.height();
                    velocities[v] = (random.nextFloat() - 0.5f) * 0.04f;
                    velocities[v + 1] = (random.nextFloat() - 0.5f) * 0.04f;
                    continue;
                }
                pts[i * 2] += velocities[v] * dt;
                pts[i * 2 + 1] += velocities[v + 1] * dt;
                if (!b.contains((int) pts[i * 2], (int) pts[i * 2 + 1])) {
                    pts[i * 2] = b.left + random.nextFloat() * b.width();
                    pts[i * 2 + 1] = b.top + random.nextFloat() * b.height();
                }
            }
            pointCounts[g] = perGroup;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (b.isEmpty())
            return;
        long now = SystemClock.uptimeMillis();
        float dt = lastDraw == 0 ? 16 : Math.min(64, now - lastDraw);
        lastDraw = now;
        step(b, dt);
        for (int g = 0; g < ALPHAS.length; g++)
            canvas.drawPoints(particlePoints[g], 0, pointCounts[g] * 2, paints[g]);
        if (invalidateParent)
            invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        setColor(color);
        if (alpha == 0 && onFinished != null)
            onFinished.run();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        for (Paint paint : paints)
            paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
