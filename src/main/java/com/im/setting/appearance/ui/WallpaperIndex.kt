/*
 * Returns the position of the first wallpaper whose id matches, or -1 for a null list, an empty id
 * or no match.
 */
package com.im.setting.appearance.ui

import android.text.TextUtils
import im.WallPaper

fun Collection<WallPaper>?.indexOfWallpaper(wallpaperId: String?): Int {
    if (TextUtils.isEmpty(wallpaperId) || this == null) {
        return -1
    }
    this.forEachIndexed { index, wp ->
        if (wallpaperId == wp.wallpaperId) {
            return index
        }
    }
    return -1
}
