/*
 * Declares the operations on single wallpapers, addressed by a WallPaper or its id: upload,
 * download, thumbnail, detail, rename, delete, apply, and local file checks. Progress and results
 * come back through WallpaperListener or plain callbacks, and the listener is optional for upload
 * and download.
 */
package com.im.setting.appearance

import im.WallPaper

interface WallpaperDataSource {

    fun uploadWallpaper(uri: WallPaper, listener: WallpaperListener? = null)

    fun downloadWallpaper(uri: WallPaper, listener: WallpaperListener? = null)

    fun fetchThumbnail(wallpaperId: String, listener: WallpaperListener)

    fun cancelDownload(wallpaperId: String)

    fun onLogout()

    fun hasWallpaper(wallpaperId: String?): Boolean

    fun downloadPhoto(wallpaperId: String, listener: WallpaperListener)

    fun loadDetail(wallpaperId: String, listener: WallpaperListener)

    fun isLocalAvailable(wallpaperId: String?): Boolean

    fun applyWallpaper(uri: WallPaper, callback: () -> Unit)

    fun removeLocalFile(wallpaperId: String)

    fun deleteWallpaper(uri: WallPaper, callback: ((Boolean) -> Unit)? = null)

    fun renameWallpaper(wallpaperId: String, listener: WallpaperListener)
}
