/*
 * Builds drawables tinted by multiplying their colors with a given color, including a
 * selected/unselected state list made from two separately tinted copies of one resource. It also
 * reads a child of a state list through a reflected method that is looked up once and kept in a
 * static field, and recolors a single drawable in place.
 */
package com.im.chat.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;

import java.lang.reflect.Method;

/**
 * Helpers for tinting drawables with a color filter.
 */
public class TintedDrawables {

    /**
     * Set lazily on the first getStateDrawable call; it stays null if the lookup fails, and every
     * later call then returns null.
     */
    private static Method stateDrawableMethod;

    /**
     * A color of 0 leaves that copy untinted; for example, defaultColor 0 with pressedColor red
     * gives the original image when unselected and a red-multiplied copy when selected.
     */
    public static Drawable createTintedStateDrawable(Context context, int res, int defaultColor, int pressedColor) {
        Resources resources = context.getResources();

        // mutate() gives this copy its own state, so the color filter does not leak into other
        // drawables loaded from the same resource; the pressed copy is loaded and mutated
        // separately for the same reason.
        Drawable defaultDrawable = resources.getDrawable(res).mutate();
        if (defaultColor != 0) {
            defaultDrawable.setColorFilter(new PorterDuffColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY));
        }

        Drawable pressedDrawable = resources.getDrawable(res).mutate();

        if (pressedColor != 0) {
            pressedDrawable.setColorFilter(new PorterDuffColorFilter(pressedColor, PorterDuff.Mode.MULTIPLY));
        }

        //Create StateListDrawable
        StateListDrawable stateDrawable = new StateListDrawable() {
            @Override
            public boolean selectDrawable(int index) {
                return super.selectDrawable(index);
            }
        };

        //Set the state list drawable according to the enter / exit fade times
        stateDrawable.setEnterFadeDuration(1);
        // Durations are in milliseconds: the new state fades in within 1 ms and the old one fades
        // out over 200 ms.
        stateDrawable.setExitFadeDuration(200);

        // A StateListDrawable uses the first entry whose states match, and the empty set matches
        // any state, so the selected entry must be added before it.
        stateDrawable.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
        stateDrawable.addState(new int[]{}, defaultDrawable);

        return stateDrawable;
    }

    /**
     * Reads a state drawable through the hidden StateListDrawable#getStateDrawable method.
     */
    @SuppressLint("PrivateApi")
    private static Drawable getStateDrawable(Drawable state, int index) {
        // Repeats the lookup on each call while the field is still null.
        if (stateDrawableMethod == null) {
            try {
                Class<?> StateListDrawable = StateListDrawable.class;
                stateDrawableMethod = StateListDrawable.getDeclaredMethod("getStateDrawable", Integer.TYPE);
            } catch (Throwable ignored) {
            }
        }
        if (stateDrawableMethod == null) {
            return null;
        }
        try {
            // Any reflection or invocation error is swallowed and the method returns null.
            return (Drawable) stateDrawableMethod.invoke(state, index);
        } catch (Exception ignore) {

        }
        return null;
    }

    public static void tintDrawable(Drawable drawable, int color) {
        // A null drawable is ignored.
        if (drawable == null) {
            return;
        }

        // A ShapeDrawable is recolored by setting its paint color, which replaces its color; any
        // other drawable gets a multiply filter over its existing pixels.
        if ((drawable instanceof ShapeDrawable)) {
            ((ShapeDrawable) drawable).getPaint().setColor(color);
        } else {
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        }
    }
}
