/*
 * Passes image tinting on to TintUtils unchanged.
 */
package com.im.common.util;

import android.widget.ImageView;

public class ViewTintUtils {

    public static void setImageTint(ImageView view, int color) {
        TintUtils.setImageTint(view, color);
    }
}
