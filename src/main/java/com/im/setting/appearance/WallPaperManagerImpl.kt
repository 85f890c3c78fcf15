package com.im.setting.appearance

import com.zenlenix.database.RowWallPaper
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.im.common.ktx.EventCompat
import com.im.common.ktx.work
import com.im.common.network.tcp.ProtoTcpReqObserver2
import com.im.common.network.tcp.ReqManager
import com.im.common.pbManageCenter.Packet
import com.im.main.MainConstants
import com.im.setting.manager.SettingPreferenceManager
import im.WallPaper
import im.wallpaper.ListWallPapersResp

/**
 * The wallpapers of one account behind [AppearanceManager]: the server list (LIST_WALLPAPER) is kept in the
 * account's wallpaper table, the pattern presets come from the assets, and uploads and downloads go to
 * [WallpaperNetRepo].
 */
class WallPaperManagerImpl(
    private val sharedPref: SettingPreferenceManager,
    override val uid: Long,
    private val netRepo: WallpaperNetRepo = WallpaperNetRepo(uid)
) : WallpaperApi, WallpaperDataSource by netRepo {

    override fun onLogin() {
        reload()
    }

    override fun onLogout() {
        netRepo.onLogout()
    }

    /**
     * Picture wallpapers (not patterns, not deleted), dark ones first when [local] (night mode) is set;
     * [display] runs on the main thread with the id of the picture in use.
     */
    override fun loadWallpapers(local: Boolean, display: (String, List<WallPaper>) -> Unit) {
        work {
            val comparator = if (local) WallpaperComparator.DarkFirstComparator else WallpaperComparator.UserFirstComparator
            val papers = storedWallpapers().filter { !it.pattern }.sortedWith(comparator)
            val selectedId = AppearanceManager.getInstance(uid).getChatBackground().picture.wallpaperId.orEmpty()
            ApplicationUtil.runOnMain { display(selectedId, papers) }
        }
    }

    /**
     * Asks the server for the wallpapers changed since the stored offset, stores the newer ones and posts
     * WALLPAPER-SYNC-FINISHED.
     */
    override fun reload() {
        val offset = sharedPref.getLong(SettingPreferenceManager.KEY_WALLPAPER_DATA_OFFSET, 0L)
        ReqManager.getInstance(uid).listWallPapers(offset, ListWallpapersCallback(this))
    }

    /**
     * Stores the wallpaper and uploads it when its picture is still a local file.
     */
    override fun addWallpaper(uri: WallPaper, listener: WallpaperListener?) {
        work {
            saveWallpapers(listOf(uri))
            if (uri.requiresUploadPaper()) {
                netRepo.uploadWallpaper(uri, listener)
            }
        }
    }

    /**
     * The pattern presets followed by the account's pattern wallpapers; [onResult] runs on the main thread
     * with the id of the pattern in use.
     */
    override fun fetchWallpapers(onResult: (String, List<WallPaper>) -> Unit) {
        work {
            val patterns = WallpaperUtil.PatternLoader.getPatterns() + storedWallpapers().filter { it.pattern }
            val selectedId = AppearanceManager.getInstance(uid).getChatBackground().pattern.wallpaperId.orEmpty()
            ApplicationUtil.runOnMain { onResult(selectedId, patterns) }
        }
    }

    private fun storedWallpapers(): List<WallPaper> =
        dao.loadAll().map { it.toWallPaper() }.filter { !it.deleted }

    /**
     * Writes the wallpapers that are newer than the stored rows; returns the latest update time seen.
     */
    private fun saveWallpapers(wallpapers: List<WallPaper>): Long {
        var latest = 0L
        for (wallpaper in wallpapers) {
            latest = maxOf(latest, wallpaper.lastUpdated)
            val row = dao.load(wallpaper.wallpaperId) ?: RowWallPaper()
            if (row.applyIfNewer(wallpaper)) {
                dao.insertOrReplace(row)
            }
        }
        return latest
    }

    private class ListWallpapersCallback(
        private val manager: WallPaperManagerImpl,
    ) : ProtoTcpReqObserver2<ListWallPapersResp>(false) {
        override fun onSuccess(resp: ListWallPapersResp?) {
            if (resp != null) {
                val latest = manager.saveWallpapers(resp.wallpapersList)
                if (latest > 0) {
                    manager.sharedPref.putLong(SettingPreferenceManager.KEY_WALLPAPER_DATA_OFFSET, latest)
                }
            }
            EventCompat.dispatchEvent(manager.uid, MainConstants.WALLPAPER_SYNC_FINISHED)
        }

        override fun onError(errCode: Int, msgProtocol: Packet) {
            LogUtils.error(manager.logTag, "list wallpapers failed, code:$errCode")
            EventCompat.dispatchEvent(manager.uid, MainConstants.WALLPAPER_SYNC_FINISHED)
        }

        override fun onException(ex: Throwable, isConnected: Boolean) {
            LogUtils.errorWithThrowable(manager.logTag, "list wallpapers failed, net err:$isConnected", ex)
            EventCompat.dispatchEvent(manager.uid, MainConstants.WALLPAPER_SYNC_FINISHED)
        }
    }
}
