/*
 * Extends the per-wallpaper operations and the session listener with list-level calls: loading,
 * reloading, adding, and fetching wallpapers. List callbacks receive a String together with the
 * list.
 */
package com.im.setting.appearance

import com.im.common.manager.UserSessionListener
import im.WallPaper

interface WallpaperApi : UserSessionListener, WallpaperDataSource {
    fun loadWallpapers(local: Boolean, display: ((String, List<WallPaper>) -> Unit))
    fun reload()
    fun addWallpaper(uri: WallPaper, listener: WallpaperListener? = null)
    fun fetchWallpapers(onResult: (String, List<WallPaper>) -> Unit)
}
