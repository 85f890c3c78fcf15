/*
 * Builds new GradientDrawable backgrounds (ovals, plain rectangles and rounded rectangles), filled
 * or stroked with the current user's theme colour, a colour resource, or colours the caller passes
 * in. Each call creates its own drawable, so callers can change one without touching the others.
 * Units differ between methods: some run radii and stroke widths through BaseAndroidUtilities.dp,
 * while others pass the value straight to GradientDrawable as pixels.
 */
package com.im.common.view.tintview;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.ColorInt;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class ShapeDrawables {

    /**
     * The fill colour is read from SettingManager for CurrentUser.getUserId() when this is called,
     * so a later theme change only shows up in drawables built after it.
     */
    public static GradientDrawable circle() {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());

        return circle;
    }

    public static GradientDrawable circleWithStroke(int strokeWidth) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // strokeWidth is given in dp and converted here. The ring is always white, drawn around
        // the theme-colour fill.
        circle.setStroke(BaseAndroidUtilities.dp(strokeWidth), Color.WHITE);
        circle.setColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());

        return circle;
    }

    public static GradientDrawable strokedCircle(int strokeWidth, int strokeColor, int fillColor) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // A width of zero or less skips the stroke and leaves a plain filled oval. Unlike
        // circleWithStroke, the width here is used as pixels.
        if (strokeWidth > 0) {
            circle.setStroke(strokeWidth, strokeColor);
        }
        circle.setColor(fillColor);

        return circle;
    }

    public static GradientDrawable rectangle() {
        GradientDrawable rectangle = new GradientDrawable();
        rectangle.setShape(GradientDrawable.RECTANGLE);
        rectangle.setColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());

        return rectangle;
    }

    public static GradientDrawable roundRect(int radius) {
        GradientDrawable roundRect = new GradientDrawable();
        roundRect.setShape(GradientDrawable.RECTANGLE);
        roundRect.setCornerRadius(BaseAndroidUtilities.dp(radius));
        roundRect.setColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());

        return roundRect;
    }

    /**
     * colorRes is a colour resource id resolved through ApplicationUtil, and radius is in dp.
     */
    public static GradientDrawable roundRectWithColorRes(int radius, int colorRes) {
        GradientDrawable roundRect = new GradientDrawable();
        roundRect.setShape(GradientDrawable.RECTANGLE);
        roundRect.setCornerRadius(BaseAndroidUtilities.dp(radius));
        roundRect.setColor(ApplicationUtil.getColor(colorRes));

        return roundRect;
    }

    /**
     * Both values are used as given: radius in pixels and color as an ARGB int. A radius of 8
     * gives 8 px here, but dp(8) in roundRectDp.
     */
    public static GradientDrawable roundRectRaw(int radius, int color) {
        GradientDrawable rect = new GradientDrawable();
        rect.setShape(GradientDrawable.RECTANGLE);
        rect.setCornerRadius(radius);
        rect.setColor(color);

        return rect;
    }

    public static GradientDrawable roundRectDp(int radius, int color) {
        GradientDrawable rect = new GradientDrawable();
        rect.setShape(GradientDrawable.RECTANGLE);
        rect.setCornerRadius(BaseAndroidUtilities.dp(radius));
        rect.setColor(color);

        return rect;
    }

    /**
     * Uses a stroke width read from the R.dimen.dp_1 resource. radius is passed on unchanged, so
     * it is in pixels.
     */
    public static GradientDrawable roundRectDefaultStroke(int radius) {
        return roundRectStroked(radius,
                ApplicationUtil.getDimensionInt(R.dimen.dp_1));
    }

    /**
     * No fill colour is set, so only the theme-coloured outline is drawn. Both radius and
     * strokeWidth are in pixels.
     */
    public static GradientDrawable roundRectStroked(int radius, int strokeWidth) {
        GradientDrawable roundRect = new GradientDrawable();
        roundRect.setShape(GradientDrawable.RECTANGLE);
        roundRect.setCornerRadius(radius);
        roundRect.setStroke(strokeWidth, SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());

        return roundRect;
    }

    private Drawable roundRectOutline(@ColorInt int color, int radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(radius);
        shape.setColor(Color.WHITE);
        shape.setStroke(ApplicationUtil.getDimensionInt(R.dimen.dp_1), color);

        return shape;
    }

    /**
     * Both roundRadius and strokeWidth are in pixels. The second setColor replaces the white, so
     * the fill that shows is fillColor.
     */
    public static Drawable strokedRoundRect(int strokeWidth, int strokeColor,
                                            @ColorInt int fillColor, int roundRadius) {
        GradientDrawable topShape = new GradientDrawable();
        topShape.setCornerRadius(roundRadius);
        topShape.setColor(Color.WHITE);
        topShape.setStroke(strokeWidth, strokeColor);
        topShape.setColor(fillColor);
        return topShape;
    }

}
