/*
 * Paints a rounded rectangle or an oval and endlessly sweeps a base-highlight-base gradient across
 * it as a shimmer. The size is taken lazily from the first non-empty canvas passed to draw. That
 * draw starts a ValueAnimator whose value goes into offset and triggers invalidateSelf. Each draw
 * then translates the gradient by offset. ensureShader creates the offscreen bitmaps and the
 * shader on demand, and release frees them; startAnimation calls release first.
 */
package com.im.common.view;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;

import java.util.Arrays;

public class ShimmerDrawable extends ShapeDrawable {

    private int baseColor;
    private int highlightColor;
    private int[] gradientColors;
    /**
     * Horizontal shift of the gradient in pixels, animated from -width to width.
     */
    private int offset;
    private int duration;
    /**
     * Set from the canvas only when no animator exists, then reused for the bitmaps and the
     * gradient until release.
     */
    private int width;
    private int height;
    private Bitmap maskBitmap;
    private Bitmap bitmap;
    private Matrix matrix = new Matrix();
    private ValueAnimator animator;
    private TimeInterpolator interpolator;
    private LinearGradient shader;
    private Canvas maskCanvas;
    private Canvas bitmapCanvas;

    public ShimmerDrawable(int baseColor, int highlightColor, float radius, int duration, TimeInterpolator interpolator) {
        setShape(createRoundRectShape(radius));
        configure(baseColor, highlightColor, duration, interpolator);
    }

    public ShimmerDrawable(int baseColor, int highlightColor, int duration, TimeInterpolator interpolator) {
        setShape(createOvalShape());
        configure(baseColor, highlightColor, duration, interpolator);
    }

    private OvalShape createOvalShape() {
        return new OvalShape();
    }

    private RoundRectShape createRoundRectShape(float radius) {
        // RoundRectShape takes eight values, an x and a y radius for each of the four corners, so
        // every corner gets the same radius.
        float[] radiusArray = new float[8];
        Arrays.fill(radiusArray, radius);
        return new RoundRectShape(radiusArray, null, null);
    }

    private void configure(int baseColor, int highlightColor, int duration, TimeInterpolator interpolator) {
        this.duration = duration;
        this.interpolator = interpolator;
        this.baseColor = baseColor;
        this.highlightColor = highlightColor;
        // The base color at both ends makes the highlight a band in the middle rather than an
        // edge.
        gradientColors = new int[]{baseColor, highlightColor, baseColor};
    }

    private void ensureShader() {
        if (shader == null) {
            maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
            maskCanvas = new Canvas(maskBitmap);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
            // Color stops sit at 0, 0.4 and 0.8 of the width, and CLAMP holds the base color past
            // the last stop. For width 200 the highlight peaks at x=80 and returns to base at
            // x=160.
            shader = new LinearGradient(0, 0, width, 0, gradientColors, new float[]{0, 0.4f, 0.8f}, Shader.TileMode.CLAMP);
            getPaint().setShader(shader);
        }
    }

    private void onAnimationUpdate(ValueAnimator valueAnimator) {
        offset = (int) valueAnimator.getAnimatedValue();
        invalidateSelf();
    }
    
    private void startAnimation() {
        // Cancels any earlier animator and drops the bitmaps and shader, so ensureShader rebuilds
        // them at the current width and height.
        release();
        if(width == 0 || height == 0) {
            return;
        }

        // Sweeps the gradient from fully left to fully right of the bounds
        animator = ValueAnimator.ofInt(-width, width);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.setRepeatMode(ValueAnimator.RESTART);
        // The animation restarts from -width on each cycle and runs until release cancels it.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(this::onAnimationUpdate);
        animator.start();
    }

    public void release() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (maskBitmap != null) {
            if (!maskBitmap.isRecycled()) {
                maskBitmap.recycle();
            }
            maskBitmap = null;
        }
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
        shader = null;
    }

    @Override
    public void draw(Canvas canvas) {
        // An empty canvas or a missing shape falls back to plain ShapeDrawable drawing, with no
        // animator and no bitmaps.
        if (canvas.getWidth() <= 0 || canvas.getHeight() <= 0 || getShape() == null) {
            super.draw(canvas);
            return;
        }

        // The animator is null on the first draw and again after release, so the size is re-read
        // from the canvas only then.
        if (animator == null) {
            width = canvas.getWidth();
            height = canvas.getHeight();
            startAnimation();
        }

        ensureShader();

        getPaint().setColor(baseColor);
        // The shape is first rendered into the ARGB bitmap, which is then copied to the canvas at
        // its origin.
        getShape().draw(bitmapCanvas, getPaint());
        canvas.drawBitmap(bitmap, 0, 0, getPaint());

        // Moving highlight drawn over the base shape
        matrix.setTranslate(offset, 0);
        // The local matrix moves the gradient. At offset -width it lies entirely left of the
        // shape, and at +width entirely right of it.
        shader.setLocalMatrix(matrix);
        // The second pass goes through the ALPHA_8 mask bitmap, which keeps only coverage, and is
        // then drawn over the base pass with the same paint.
        getShape().draw(maskCanvas, getPaint());
        canvas.drawBitmap(maskBitmap, 0, 0, getPaint());
    }
}
