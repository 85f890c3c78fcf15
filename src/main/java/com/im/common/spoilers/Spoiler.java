package com.im.common.spoilers;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Random;
import java.util.Stack;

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

    // Ripple: a circle from (rippleX, rippleY) that grows to rippleMaxRadius (reveal) or shrinks
    // from it to 0 (reverse, covering again). Inside the circle the text shows.
    private float rippleX;
    private float rippleY;
    private float rippleMaxRadius;
    private boolean rippleReverse;
    private long rippleStart;
    private long rippleDuration;
    private boolean rippleRunning;
    private boolean rippleEnded;
    /** Kept here because Drawable holds its callback only weakly. */
    private Drawable.Callback hostCallback;

    /**
     * Starts a ripple from x, y; reverse shrinks it from radius to 0. onFinished runs once when
     * it ends.
     */
    public void start(float x, float y, float radius, boolean reverse) {
        rippleX = x;
        rippleY = y;
        rippleMaxRadius = radius;
        rippleReverse = reverse;
        rippleStart = SystemClock.uptimeMillis();
        // About 1 ms per px, between 300 and 700 ms.
        rippleDuration = Math.max(300L, Math.min(700L, (long) radius));
        rippleRunning = true;
        rippleEnded = false;
        invalidateSelf();
    }

    /** A growing ripple from x, y that reveals the content under it. */
    public void revealAt(float x, float y, float radius) {
        start(x, y, radius, false);
    }

    /**
     * The current ripple radius, or -1 when no ripple is shown. The end of the ripple is noticed
     * here, so onFinished runs from the draw pass that reads it.
     */
    public float getRadius() {
        if (!rippleRunning) {
            return -1;
        }
        float progress = Math.min(1f, (SystemClock.uptimeMillis() - rippleStart) / (float) rippleDuration);
        if (progress >= 1f && !rippleEnded) {
            rippleEnded = true;
            if (rippleReverse) {
                rippleRunning = false;
            }
            if (onFinished != null) {
                onFinished.run();
            }
            if (!rippleRunning) {
                return -1;
            }
        } else if (progress < 1f) {
            invalidateSelf();
        }
        return rippleReverse ? rippleMaxRadius * (1f - progress) : rippleMaxRadius * progress;
    }

    /** Adds the ripple circle to path; nothing while no ripple is shown. */
    public void addClipPath(Path path) {
        float radius = getRadius();
        if (radius > 0) {
            path.addCircle(rippleX, rippleY, radius, Path.Direction.CW);
        }
    }

    /**
     * Fills into the spoiler covers (taken from pool, else new) one per line part of each
     * SpoilerSpan of the layout's text, in layout coordinates. Returns the number of characters
     * covered.
     */
    public static int collectSpoilers(View view, Layout layout, Stack<Spoiler> pool, List<Spoiler> out) {
        if (layout == null || !(layout.getText() instanceof Spanned)) {
            return 0;
        }
        Spanned text = (Spanned) layout.getText();
        SpoilerSpan[] spans = text.getSpans(0, text.length(), SpoilerSpan.class);
        int chars = 0;
        for (SpoilerSpan span : spans) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            if (start < 0 || end <= start) {
                continue;
            }
            chars += end - start;
            int firstLine = layout.getLineForOffset(start);
            int lastLine = layout.getLineForOffset(end);
            for (int line = firstLine; line <= lastLine; line++) {
                float left = line == firstLine ? layout.getPrimaryHorizontal(start) : layout.getLineLeft(line);
                float right = line == lastLine ? layout.getPrimaryHorizontal(end) : layout.getLineRight(line);
                if (right < left) {
                    float t = left;
                    left = right;
                    right = t;
                }
                if (right - left < 1) {
                    continue;
                }
                Spoiler spoiler = pool != null && !pool.isEmpty() ? pool.pop() : new Spoiler();
                spoiler.rippleRunning = false;
                spoiler.rippleEnded = false;
                spoiler.onFinished = null;
                spoiler.setBounds((int) left, layout.getLineTop(line), (int) Math.ceil(right), layout.getLineBottom(line));
                // Roughly one particle per 5 x 5 px, at least 10.
                int area = (int) (right - left) * (layout.getLineBottom(line) - layout.getLineTop(line));
                spoiler.setMaxParticlesCount(Math.max(10, Math.min(300, area / 25)));
                if (view instanceof TextView) {
                    spoiler.setColor(((TextView) view).getPaint().getColor());
                }
                if (view != null) {
                    spoiler.hostCallback = new Callback() {
                        @Override
                        public void invalidateDrawable(Drawable who) {
                            view.postInvalidateOnAnimation();
                        }

                        @Override
                        public void scheduleDrawable(Drawable who, Runnable what, long when) {
                            view.postDelayed(what, when - SystemClock.uptimeMillis());
                        }

                        @Override
                        public void unscheduleDrawable(Drawable who, Runnable what) {
                            view.removeCallbacks(what);
                        }
                    };
                    spoiler.setCallback(spoiler.hostCallback);
                    spoiler.invalidateParent = true;
                }
                out.add(spoiler);
            }
        }
        return chars;
    }
}
