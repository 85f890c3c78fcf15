/*
 * Maps between the RowWallPaper database row and the WallPaper proto, and gives
 * WallPaperManagerImpl extension properties for its DAO and log tag, both built from uid. The
 * column pairs are isBuiltIn with deleted, isFullScreen with own, isDark with preset, isBlurred
 * with pattern, and isLocal with dark. Both directions use the same pairs, so a row written by
 * applyIfNewer reads back the same fields. Nested messages are stored as JSON, and the thumbnail
 * bytes as a UTF-8 url string.
 */
package com.im.setting.appearance

import com.zenlenix.database.DatabaseHelper
import com.zenlenix.database.RowWallPaper
import com.zenlenix.greendaogen.RowWallPaperDao
import com.google.protobuf.ByteString
import com.im.common.ktx.mergeJson
import com.im.common.ktx.toJson
import im.PhotoSet
import im.WallPaper
import im.WallPaperSetting

/**
 * Each access opens the user-category session for the manager's uid and returns its DAO.
 */
internal val WallPaperManagerImpl.dao: RowWallPaperDao
    get() = DatabaseHelper.getUserSession(
        uid, DatabaseHelper.DBCategory.user.name
    ).let {
        it.rowWallPaperDao
    }

internal val WallPaperManagerImpl.logTag: String
    get() = "BF109_${WallPaperManagerImpl::class.java.simpleName}[${uid}]"

internal fun RowWallPaper.toWallPaper(): WallPaper {
    val build = WallPaper.newBuilder().apply {
        wallpaperId = this@toWallPaper.paperId
        lastUpdated = this@toWallPaper.updateTime
        deleted = this@toWallPaper.isBuiltIn
        // orEmpty passes an empty string when the JSON column is null.
        photoSet = PhotoSet.newBuilder().mergeJson(this@toWallPaper.photoSetJson.orEmpty())
        own = this@toWallPaper.isFullScreen
        preset = this@toWallPaper.isDark
        pattern = this@toWallPaper.isBlurred
        dark = this@toWallPaper.isLocal
        setting = WallPaperSetting.newBuilder().mergeJson(this@toWallPaper.wallPaperSettingJson.orEmpty())
        thumbnail = ByteString.copyFromUtf8(this@toWallPaper.url)
        clientWallpaperId = this@toWallPaper.clientWallPaperId
    }
    return build.build()
}

/**
 * Overwrites the row only for a strictly newer lastUpdated; for example, row time 100 against
 * incoming 100 returns false and leaves the row unchanged.
 */
internal fun RowWallPaper.applyIfNewer(wallPaper: WallPaper): Boolean {
    if (wallPaper.lastUpdated <= this.updateTime){
        return false
    }
    paperId = wallPaper.wallpaperId
    updateTime = wallPaper.lastUpdated
    isBuiltIn = wallPaper.deleted
    photoSetJson = wallPaper.photoSet?.toJson()
    isFullScreen = wallPaper.own
    isDark = wallPaper.preset
    isBlurred = wallPaper.pattern
    isLocal = wallPaper.dark
    wallPaperSettingJson = wallPaper.setting?.toJson()
    url = wallPaper.thumbnail?.toStringUtf8()
    clientWallPaperId = wallPaper.clientWallpaperId
    return true
}
