/*
 * Fans wallpaper events out to listeners kept per wallpaper id, and remembers the last progress
 * value for each id. Start, result and update events remove that id's listeners and stored
 * progress before notifying them, so each of these events reaches a listener set once. Progress
 * events notify without removing anything, and a listener added later is sent the stored progress
 * at once. Delivery always happens on the main thread.
 */
package com.im.setting.appearance

import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import im.WallPaper

internal class ListenerSet : WallpaperListener {

    private val listenersById = LinkedHashMap<String, MutableSet<WallpaperListener>>()
    private val progressById = LinkedHashMap<String, Float>()

    /**
     * A listener that throws is logged and skipped, so the rest still get the event; off the main
     * thread the whole loop is posted to the main thread.
     */
    private fun notifyListeners(collection: Collection<WallpaperListener>, action: (WallpaperListener) -> Unit) {
        if (ApplicationUtil.isMainThread()) {
            for (listener in collection) {
                try {
                    action(listener)
                } catch (e: Exception) {
                    LogUtils.errorWithThrowable(WallpaperLogTag.logTag, "notify listeners failed", e)
                }
            }
        } else {
            ApplicationUtil.runOnMain {
                for (listener in collection) {
                    try {
                        action(listener)
                    } catch (e: Exception) {
                        LogUtils.errorWithThrowable(WallpaperLogTag.logTag, "notify listeners failed", e)
                    }
                }
            }
        }
    }

    /**
     * Dropping the progress along with the listeners keeps an old value from being replayed to
     * listeners registered later under the same id.
     */
    private fun removeListeners(wallpaperId: String): Set<WallpaperListener>? {
        progressById.remove(wallpaperId)
        return listenersById.remove(wallpaperId)
    }

    override fun onResult(wallpaperId: String, result: String?) {
        removeListeners(wallpaperId)?.let { collection ->
            notifyListeners(collection) { listener ->
                listener.onResult(wallpaperId, result)
            }
        }
    }

    override fun onStart(wallpaperId: String) {
        removeListeners(wallpaperId)?.let { collection ->
            notifyListeners(collection) { listener ->
                listener.onStart(wallpaperId)
            }
        }
    }

    override fun onUpdated(sourceWallpaperId: String, wallPaper: WallPaper) {
        removeListeners(sourceWallpaperId)?.let { collection ->
            notifyListeners(collection) { listener ->
                listener.onUpdated(sourceWallpaperId, wallPaper)
            }
        }
    }

    override fun onProgress(wallpaperId: String, progress: Float) {
        // listenersFor creates an empty set when the id has none, so an id that only gets progress
        // events still gets an entry.
        notifyListeners(listenersFor(wallpaperId)) { listener ->
            listener.onProgress(wallpaperId, progress)
        }
        // Stored after notifying; listeners added from here on get this value through the
        // overridden add.
        progressById[wallpaperId] = progress
    }

    /**
     * The set is created on first lookup and captures the key, so its add can replay that id's
     * stored progress.
     */
    fun listenersFor(key: String): MutableSet<WallpaperListener> = listenersById.getOrPut(key) {
        object : HashSet<WallpaperListener>() {
            // A listener added while a download is running gets the last known progress at once
            override fun add(element: WallpaperListener): Boolean {
                // Negative progress is stored but never replayed; 0.4, for example, is sent before
                // the listener is added.
                progressById[key]?.takeIf { it >= 0 }?.let { progress ->
                    element.onProgress(key, progress)
                }
                return super.add(element)
            }
        }
    }
}
