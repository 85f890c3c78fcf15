/*
 * Receives events for one wallpaper operation, keyed by wallpaper id. Only onUpdated must be
 * implemented; the other methods default to doing nothing, and progress runs from 0 to 1.
 */
package com.im.setting.appearance

import androidx.annotation.FloatRange
import im.WallPaper

interface WallpaperListener {

    fun onProgress(wallpaperId: String, @FloatRange(from = 0.0, to = 1.0) progress: Float){}

    fun onResult(wallpaperId: String, result: String?){}

    fun onUpdated(wallpaperId: String, wallpaper: WallPaper)

    fun onStart(wallpaperId: String){}

}
