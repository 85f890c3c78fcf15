/*
 * Declares one static setter taking a callback, drawable and path; its body is empty.
 */
package com.im.common.media;

import android.graphics.drawable.Drawable;

public final class HeadImageHelper {

    public static void setHeadDrawable(HeadImageManager.HeadImageCallback headImageCallback, Drawable localheadDrawable, String headImagePath) {
    }
}
