/*
 * Holds a start and an end color and returns blends between them through ColorUtils, and maps a
 * gradient angle in degrees to a GradientDrawable orientation.
 */
package com.im.setting.utils;

import android.graphics.drawable.GradientDrawable;

import com.zenlenix.utils.LogUtils;

public class GradientColors {

    private int startColor;
    private int endColor;

    public GradientColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    public static GradientDrawable.Orientation getOrientation(int angle) {
        // Angles that are not a multiple of 45 are logged and treated as 0.
        if (angle%45 != 0) {
            LogUtils.error("getOrientation","Linear gradient requires 'angle' attribute to be a multiple of 45");
            angle = 0;
        }

        int index = angle/45;
        GradientDrawable.Orientation[] orientations = GradientDrawable.Orientation.values();

        // Counts 45-degree steps counter-clockwise from LEFT_RIGHT in the enum order: 0 gives
        // LEFT_RIGHT, 90 gives index 4, BOTTOM_TOP, and 315 gives TL_BR; the outer %8 keeps
        // negative or over-360 angles within 0..7.
        return orientations[(7 - ((index+1)%8))%8];
    }

    public int getColorAt(float position) {
        return ColorUtils.blendColors(startColor, endColor, position);
    }

    public int[] getColorRange(float start, float end) {
        if (start == end) {
            int color = getColorAt(start);
            return new int[]{ color, color };
        } else {
            return new int[]{getColorAt(start), getColorAt(end)};
        }
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }
}
