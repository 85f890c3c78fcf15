/*
 * Keeps decoded wallpaper drawables for one user in an LRU cache keyed by WallPaper. A miss
 * decodes that wallpaper's file on demand. Entries are weighed by bitmap bytes, and a bitmap is
 * recycled once its entry leaves the cache.
 */
package com.im.setting.appearance.ui

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.LruCache
import com.im.main.MyApplication
import com.im.setting.appearance.pickFileKey
import im.WallPaper

// Sized by bitmap bytes, 10 MiB in total.
class WallPaperDrawableCache(private val userId: Long)
    : LruCache<WallPaper, Drawable>(10 * 1024 * 1024) {

    override fun sizeOf(key: WallPaper?, value: Drawable?): Int {
        // Drawables that are not BitmapDrawable weigh 0, so they never push other entries out.
        return (value as? BitmapDrawable)?.bitmap?.allocationByteCount ?: 0
    }

    override fun create(key: WallPaper?): Drawable? {
        // A null key or a key with no file path yields null, and LruCache stores nothing for it.
        val filePath = key?.pickFileKey(userId) ?: return null
        if (filePath.isEmpty()) {
            return null
        }
        val bitmap = WallpaperBitmapUtils.decodeSampledFile(
            filePath,
            itemSize,
            itemSize
        ) ?: return null
        return BitmapDrawable(MyApplication.getInstance().resources, bitmap)
    }

    override fun entryRemoved(
        evicted: Boolean,
        key: WallPaper?,
        oldValue: Drawable?,
        newValue: Drawable?,
    ) {
        // Recycling runs on eviction and on replacement, so a drawable must not be drawn after its
        // entry leaves the cache.
        super.entryRemoved(evicted, key, oldValue, newValue)
        (oldValue as? BitmapDrawable)?.bitmap?.recycle()
    }

}
