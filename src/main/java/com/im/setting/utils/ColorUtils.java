package com.im.setting.utils;

import android.graphics.Color;

import androidx.annotation.ColorInt;

/**
 * Colour arithmetic on ARGB ints for themes, chat backgrounds and tinted controls.
 */
public class ColorUtils {

    /** The colour with its alpha set to {@code alpha} (0 to 1). */
    @ColorInt
    public static int withAlpha(@ColorInt int color, float alpha) {
        return (Math.round(Math.max(0f, Math.min(1f, alpha)) * 255) << 24) | (color & 0x00FFFFFF);
    }

    /** The colour with its own alpha multiplied by {@code factor}. */
    @ColorInt
    public static int adjustAlpha(@ColorInt int color, float factor) {
        return withAlpha(color, Color.alpha(color) / 255f * factor);
    }

    @ColorInt
    public static int applyAlpha(@ColorInt int color, float factor) {
        return adjustAlpha(color, factor);
    }

    /** Each ARGB channel moved from {@code from} towards {@code to} by {@code ratio} (0 to 1). */
    @ColorInt
    public static int blendColor(@ColorInt int from, @ColorInt int to, float ratio) {
        float r = Math.max(0f, Math.min(1f, ratio));
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * r),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * r),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * r),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * r));
    }

    @ColorInt
    public static int blendColors(@ColorInt int from, @ColorInt int to, float ratio) {
        return blendColor(from, to, ratio);
    }

    /** The middle of a two-colour gradient. */
    @ColorInt
    public static int blendColors(@ColorInt int from, @ColorInt int to) {
        return blendColor(from, to, 0.5f);
    }

    @ColorInt
    public static int interpolateColor(@ColorInt int from, @ColorInt int to, float ratio) {
        return blendColor(from, to, ratio);
    }

    /** Brightness lowered by {@code amount} (0 to 1), alpha kept. */
    @ColorInt
    public static int darken(@ColorInt int color, float amount) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.max(0f, hsv[2] * (1f - amount));
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    @ColorInt
    public static int toOpaqueColor(@ColorInt int color) {
        return color | 0xFF000000;
    }

    /** Theme colours are stored as RGB; they are shown opaque. */
    @ColorInt
    public static int toDisplayColor(@ColorInt int color) {
        return toOpaqueColor(color);
    }

    /** Colour of a wallpaper pattern drawn over the background colour: a darker shade of it. */
    @ColorInt
    public static int toPatternColor(@ColorInt int backgroundColor) {
        return toOpaqueColor(darken(backgroundColor, 0.4f));
    }

    /** Colour of the check mark drawn on a colour swatch. */
    @ColorInt
    public static int toTintColor(@ColorInt int color) {
        return toOpaqueColor(darken(color, 0.25f));
    }

    @ColorInt
    public static int getBubbleColor(@ColorInt int themeColor) {
        return toOpaqueColor(themeColor);
    }

    @ColorInt
    public static int getDarkBubbleColor(@ColorInt int themeColor) {
        return toOpaqueColor(darken(themeColor, 0.3f));
    }
}
