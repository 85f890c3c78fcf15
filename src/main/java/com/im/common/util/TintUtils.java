/*
 * Sets or clears an image view's tint through ImageViewCompat. A null view is ignored.
 */
package com.im.common.util;

import android.content.res.ColorStateList;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

/**
 * Tints image views; Integer.MAX_VALUE removes the tint.
 */
public class TintUtils {

    public static void setImageTint(ImageView view, int color) {
        if (view == null) {
            return;
        }
        // A null tint list removes any tint set earlier.
        ImageViewCompat.setImageTintList(view, color == Integer.MAX_VALUE ? null : ColorStateList.valueOf(color));
    }
}
