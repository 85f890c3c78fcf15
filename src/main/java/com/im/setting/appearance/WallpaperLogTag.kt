/*
 * Builds a wallpaper log tag from a BF109_ prefix and WallpaperNetRepo's simple name.
 */
package com.im.setting.appearance

object WallpaperLogTag {
    val logTag = "BF109_${WallpaperNetRepo::class.simpleName}"

    private const val scaleThreshold = .7f

}
