/*
 * Maps animation time to progress in two steps: it solves x(t) = time for the curve parameter t,
 * then returns y(t). The end points are fixed at (0,0) and (1,1), so only the two control points
 * are stored.
 */
package com.lorrotor.components;

import android.graphics.PointF;
import android.view.animation.Interpolator;

/**
 * An interpolator along a cubic Bezier curve from (0,0) to (1,1) through two control points, as CSS
 * easing curves are given.
 */
public class CubicBezierInterpolator implements Interpolator {
    /**
     * These are CSS ease-out; EASE_IN and EASE_BOTH match ease-in and ease-in-out.
     */
    public static final CubicBezierInterpolator EASE_OUT = new CubicBezierInterpolator(0, 0, .58, 1);
    public static final CubicBezierInterpolator EASE_OUT_QUINT = new CubicBezierInterpolator(.23, 1, .32, 1);
    public static final CubicBezierInterpolator EASE_IN = new CubicBezierInterpolator(.42, 0, 1, 1);
    public static final CubicBezierInterpolator EASE_BOTH = new CubicBezierInterpolator(.42, 0, .58, 1);

    private final PointF start;
    private final PointF end;

    public CubicBezierInterpolator(double x1, double y1, double x2, double y2) {
        start = new PointF((float) x1, (float) y1);
        end = new PointF((float) x2, (float) y2);
    }

    @Override
    public float getInterpolation(float time) {
        return bezier(xToT(time), start.y, end.y);
    }

    private static float bezier(float t, float p1, float p2) {
        float u = 1 - t;
        // This is the cubic Bernstein form with P0 = 0 and P3 = 1: 3u²t·p1 + 3ut²·p2 + t³.
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
    }

    /** The curve parameter whose x is the given time, by Newton steps. */
    private float xToT(float x) {
        // The time itself is the first guess, which is exact for a straight-line curve.
        float t = x;
        for (int i = 0; i < 8; i++) {
            float error = bezier(t, start.x, end.x) - x;
            if (Math.abs(error) < 1e-4f) {
                break;
            }
            float u = 1 - t;
            // This is dx/dt, the step size for Newton's method.
            float slope = 3 * u * u * start.x + 6 * u * t * (end.x - start.x) + 3 * t * t * (1 - end.x);
            // A flat slope stops the loop so it does not divide by almost zero.
            if (Math.abs(slope) < 1e-6f) {
                break;
            }
            t -= error / slope;
        }
        // Newton steps can overshoot, so the result is clamped to 0..1.
        return Math.max(0, Math.min(1, t));
    }
}
