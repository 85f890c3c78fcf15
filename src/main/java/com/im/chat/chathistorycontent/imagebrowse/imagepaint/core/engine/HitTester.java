/*
 * Tests whether a point lies inside a rectangle, edges included, in whatever order the rectangle's
 * sides are stored.
 */
package com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Hit test of a point against a rectangle.
 */
public class HitTester {

    public static boolean contains(RectF bounds, PointF point) {
        if(bounds == null || point == null) {
            return false;
        }
        // Min and max let an inverted rect such as left 50, right 10 still match x from 10 to 50,
        // and a null rect or point returns false.
        float maxX = Math.max(bounds.left, bounds.right);
        float minX = Math.min(bounds.left, bounds.right);
        float maxY = Math.max(bounds.top, bounds.bottom);
        float minY = Math.min(bounds.top, bounds.bottom);
        boolean isContained = false;
        if (point.x >= minX && point.x <= maxX) {
            if (point.y >= minY && point.y <= maxY) {
                isContained = true;
            }
        }
        return isContained;
    }
}
