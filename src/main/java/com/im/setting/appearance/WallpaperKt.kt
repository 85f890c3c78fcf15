package com.im.setting.appearance

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.im.common.network.tcp.TcpClient
import im.Photo
import im.PhotoSet
import im.WallPaper
import im.WallPaperSetting
import java.util.UUID

/**
 * Builds a user-owned [WallPaper] from this background, using a random id when [wallpaperId] is empty.
 */
fun ChatBackgroundBean.toWallPaper(userId: Long, wallpaperId: String?): WallPaper {

    return WallPaper.newBuilder().also {
        // A null or empty id gets a fresh UUID with its dashes removed, which leaves 32 hex
        // characters.
        it.wallpaperId =
            wallpaperId.takeIf { !it.isNullOrEmpty() }
                ?: UUID.randomUUID().toString().replace("-", "")
        it.deleted = false
        // The timestamp comes from this user's TcpClient server time, not from the device clock.
        it.lastUpdated = TcpClient.getInstance(userId).serverTime

        it.setting = WallPaperSetting.newBuilder().also {
            it.bgColor1 = color.start
            it.bgColor2 = color.end
            it.rotation = color.angle
            it.intensity = pattern.intensity
            it.scale = pattern.getSize(false)
            it.blur = picture.blur
            it.fillValue = picture.type
            it.motion = motion
        }.build()

        // Tab 1 marks a pattern wallpaper; only tab 2 attaches a photo set and a darkness flag
        // below.
        it.pattern = checkedTab == 1
        it.preset = false
        it.own = true

        if (checkedTab == 2) {
            // The picture path becomes the file id, and the same Photo serves as both high and low
            // resolution.
            val photo = Photo.newBuilder().setFileId(picture.path).build()
            it.photoSet = PhotoSet.newBuilder().also {
                it.hiRes = photo
                it.loRes = photo
            }.build()

            // An empty path counts as not dark, and the file is not decoded.
            val isDark = if(picture.path.isNullOrEmpty()) false else {
                BitmapFactory.decodeFile(picture.path)?.isDarkBitmap() ?: false
            }
            it.dark = isDark
        }

    }.build()
}

/**
 * Resolves the file key of the high-resolution wallpaper photo through [WallpaperUtil.resolveFilePath].
 *
 * This only resolves the key; it does not check whether the file is present on this device.
 * For that, use [hasHiResFile].
 *
 * @param uid The user ID requesting the file key.
 * @return The resolved file key, or null when there is none.
 */
fun WallPaper.hiResFileKey(uid: Long): String? =
    WallpaperUtil.resolveFilePath(uid, photoSet?.hiRes?.fileId)

/**
 * Resolves the file key of the low-resolution wallpaper photo through [WallpaperUtil.resolveFilePath].
 *
 * This only resolves the key; it does not check whether the file is present on this device.
 *
 * @param uid The user ID requesting the file key.
 * @return The resolved file key, or null when there is none.
 */
fun WallPaper.loResFileKey(uid: Long): String? =
    WallpaperUtil.resolveFilePath(uid, photoSet?.loRes?.fileId)

/**
 * Checks whether this [ChatBackgroundBean] needs uploading, by passing the picture's
 * high-resolution file ID to [WallpaperUtil.isAbsolutePath].
 */
fun ChatBackgroundBean.requiresUploadBackground(): Boolean {
    return WallpaperUtil.isAbsolutePath(picture?.hiFileId)
}

/**
 * Checks whether this [WallPaper] needs uploading, by passing the high-resolution
 * photo's file ID to [WallpaperUtil.isAbsolutePath].
 */
fun WallPaper.requiresUploadPaper(): Boolean {
    return WallpaperUtil.isAbsolutePath(photoSet?.hiRes?.fileId)
}

/**
 * These prefixes come from WallpaperUtil's class name, so renaming that class changes every key
 * built with them.
 */
private val hiFilePrefix = "${WallpaperUtil::class.java.simpleName}_HI_fileId_"
val hiResPrefixValue: String
    get() = hiFilePrefix


private val lowFilePrefix = "${WallpaperUtil::class.java.simpleName}_LOW_fileId_"
val lowResPrefixValue: String
    get() = lowFilePrefix

/**
 * This one uses the canonical name and falls back to an empty string when there is none.
 */
private val fakePatternPrefix = "${WallpaperUtil::class.java.canonicalName ?: ""}_fakePattern_"
val fakePatternPrefixValue: String
    get() = fakePatternPrefix

private const val sampleStep = 10

/**
 * Returns the high-resolution file key if that file exists, else the low-resolution one
 * if that file exists, else null.
 */
fun WallPaper.pickFileKey(uid: Long): String? {
    val hiResFileKey = hiResFileKey(uid)
    // High resolution wins when both files exist; the low-resolution file is checked only as a
    // fallback.
    if (WallpaperUtil.fileExists(hiResFileKey)) return hiResFileKey

    val loResFileKey = loResFileKey(uid)
    if (WallpaperUtil.fileExists(loResFileKey)) return loResFileKey

    return null
}

/**
 * Determines if this [Bitmap] is dark based on its average pixel brightness.
 *
 * Pixels are sampled every [sampleStep] pixels horizontally and vertically. The brightness
 * of each sample is calculated using the luminance formula:
 *
 * ```
 * brightness = (R * 0.299) + (G * 0.587) + (B * 0.114)
 * ```
 *
 * @return `true` if the average brightness of the sampled pixels is below 128, `false` otherwise
 */
private fun Bitmap.isDarkBitmap(): Boolean {
    var brightnessSum = 0
    var totalPixels = 0

    // Only every tenth pixel on each axis is read, so a 100x50 bitmap gives 10 * 5 = 50 samples.
    for (x in 0 until width step sampleStep) {
        for (y in 0 until height step sampleStep) {
            totalPixels++

            val pixel = getPixel(x, y)

            val r = Color.red(pixel)
            val g = Color.green(pixel)
            val b = Color.blue(pixel)

            // The running sum is truncated to an Int after every sample. A white sample adds about
            // 255 and a black one adds 0.
            brightnessSum = (brightnessSum + r * 0.299 + g * 0.587 + b * 0.114).toInt()
        }
    }

    // 128 is the midpoint of the 0-255 channel range.
    return (brightnessSum / totalPixels) < 128
}

/**
 * Checks if this [WallPaper] has a high-resolution file that is currently available locally.
 *
 * This extension function combines two checks:
 * 1. Retrieves the high-resolution file key using [hiResFileKey]
 * 2. Uses [WallpaperUtil.fileExists] to verify the file exists
 *
 * @return `true` if the high-resolution wallpaper file exists, `false` otherwise
 */
fun WallPaper.hasHiResFile(uid: Long): Boolean {
    return WallpaperUtil.fileExists(hiResFileKey(uid))
}
