package com.im.common.widget.imageview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A zoomable image view driven by touch: two fingers zoom, one finger pans, a double tap zooms in
 * to 2x or back out. Subclasses may give bounds the image is placed in (createCropRect) and decide
 * where the image goes after a zoom (animateToCropBounds) or after it is let go (recenterImage).
 */
public class MultiTouchZoomableImageView extends BaseZoomableImageView {

    private static final long ZOOM_DURATION = 200;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private ValueAnimator zoomAnimator;
    private boolean recenterPending;

    public MultiTouchZoomableImageView(Context context) {
        this(context, null);
    }

    public MultiTouchZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                animateToCropBounds(true, true, true);
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (displayedBitmap == null || scaleDetector.isInProgress()) {
                    return false;
                }
                panBy(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (displayedBitmap == null) {
                    return false;
                }
                animateZoomTo(getUserScale() > 1f ? 1f : 2f, e.getX(), e.getY());
                return true;
            }
        });
    }

    /** Bounds the image is placed in once the view has its size; null: the whole view. */
    protected Rect createCropRect() {
        return null;
    }

    /** After a zoom: brings the image where it belongs. Here it is centred, see recenterImage. */
    protected void animateToCropBounds(boolean vert, boolean horiz, boolean animate) {
        recenterImage();
    }

    /** Centres the image on each axis where it is smaller than the view. */
    protected void recenterImage() {
        if (displayedBitmap == null) {
            return;
        }
        float[] topLeft = new float[]{0, 0};
        float[] bottomRight = new float[]{displayedBitmap.getWidth(), displayedBitmap.getHeight()};
        Matrix mat = getImageViewMatrix();
        mapPoints(mat, topLeft);
        mapPoints(mat, bottomRight);
        float dx = 0;
        float dy = 0;
        float w = bottomRight[0] - topLeft[0];
        float h = bottomRight[1] - topLeft[1];
        if (Math.round(w) <= getWidth()) {
            dx = (getWidth() - w) / 2f - topLeft[0];
        }
        if (Math.round(h) <= getHeight()) {
            dy = (getHeight() - h) / 2f - topLeft[1];
        }
        if (dx != 0 || dy != 0) {
            animatePanBy(dx, dy, ZOOM_DURATION);
        }
    }

    public boolean isZoomAnimating() {
        return zoomAnimator != null && zoomAnimator.isRunning();
    }

    /** Runs recenterImage once the running zoom animation ends, or now when none runs. */
    public void scheduleRecenter() {
        if (isZoomAnimating()) {
            recenterPending = true;
        } else {
            post(this::recenterImage);
        }
    }

    /** Pans by (dx, dy) over durationMs milliseconds. */
    public void animatePanBy(float dx, float dy, float durationMs) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration((long) durationMs);
        final float[] done = new float[]{0f, 0f};
        animator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            float stepX = dx * f - done[0];
            float stepY = dy * f - done[1];
            done[0] += stepX;
            done[1] += stepY;
            panBy(stepX, stepY);
        });
        animator.start();
    }

    private void animateZoomTo(float targetScale, float centerX, float centerY) {
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
        }
        final float startScale = getUserScale();
        zoomAnimator = ValueAnimator.ofFloat(startScale, targetScale);
        zoomAnimator.setDuration(ZOOM_DURATION);
        zoomAnimator.addUpdateListener(animation -> {
            float scale = (float) animation.getAnimatedValue();
            zoomBy(scale / getUserScale(), centerX, centerY);
        });
        zoomAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (recenterPending) {
                    recenterPending = false;
                    recenterImage();
                } else {
                    animateToCropBounds(true, true, true);
                }
            }
        });
        zoomAnimator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && displayedBitmap != null) {
            placeInBounds(createCropRect());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        return handled || super.onTouchEvent(event) || displayedBitmap != null;
    }
}
