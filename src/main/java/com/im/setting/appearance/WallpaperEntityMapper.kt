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
 * Looked up from the user's session on every access.
 */
internal val WallPaperManagerImpl.dao: RowWallPaperDao
    get() = DatabaseHelper.getUserSession(
        uid, DatabaseHelper.DBCategory.user.name
    ).let {
        it.rowWallPaperDao
    }

/**
 * Includes the uid, so each user's instance logs under its own tag.
 */
internal val WallPaperManagerImpl.logTag: String
    get() = "BF109_${WallPaperManagerImpl::class.java.simpleName}[${uid}]"

internal fun RowWallPaper.toWallPaper(): WallPaper {
    // Fields do not pair by name (preset is read from dark, dark from local); applyIfNewer writes
    // the same pairs back, so change both together.
    val build = WallPaper.newBuilder().apply {
        wallpaperId = this@toWallPaper.paperId
        lastUpdated = this@toWallPaper.updateTime
        deleted = this@toWallPaper.builtIn
        photoSet = mergeJson(PhotoSet.newBuilder(), this@toWallPaper.photoSetJson)
        own = this@toWallPaper.fullScreen
        preset = this@toWallPaper.dark
        pattern = this@toWallPaper.blurred
        dark = this@toWallPaper.local
        setting = mergeJson(WallPaperSetting.newBuilder(), this@toWallPaper.wallPaperSettingJson)
        thumbnail = ByteString.copyFromUtf8(this@toWallPaper.url)
        clientWallpaperId = this@toWallPaper.clientWallPaperId
    }
    return build.build()
}

internal fun RowWallPaper.applyIfNewer(wallPaper: WallPaper): Boolean {
    // Only a strictly newer lastUpdated is applied; equal timestamps leave the row unchanged. True
    // means the row was modified and still needs saving.
    if (wallPaper.lastUpdated <= this.updateTime){
        return false
    }
    paperId = wallPaper.wallpaperId
    updateTime = wallPaper.lastUpdated
    builtIn = wallPaper.deleted
    photoSetJson = wallPaper.photoSet?.toJson()
    fullScreen = wallPaper.own
    dark = wallPaper.preset
    blurred = wallPaper.pattern
    local = wallPaper.dark
    wallPaperSettingJson = wallPaper.setting?.toJson()
    url = wallPaper.thumbnail?.toStringUtf8()
    clientWallPaperId = wallPaper.clientWallpaperId
    return true
}
