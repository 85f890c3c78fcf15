/*
 * Tests whether a point lies strictly inside a view's rectangle built from getX, getY, width and
 * height; points on an edge count as outside.
 */
package com.zenlenix.utils;

import android.view.View;

public class ViewUtils {

    /**
     * 判断一个点是否落在view的界限之内
     */
    public static boolean isPointInView(View view, float xRaw, float yRaw) {
        return xRaw > view.getX() && xRaw < (view.getX() + view.getWidth()) && yRaw > view.getY() && yRaw < (view.getY() + view.getHeight());
    }
}
