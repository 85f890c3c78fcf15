/*
 * Converts a user-picked sticker into upload-ready files under the current user's thumb directory,
 * then records their paths, sizes and types on the UploadSticker. transcode sends image stickers
 * to transcodeImage and all others to transcodeGif. Both size the output with computeScale, run an
 * external encoder through ImageUtilities, and pass the result to applyResult. applyResult
 * enforces the size limit and, when shouldUploadAnimFile is set, also writes a PNG cover. The work
 * blocks on file and codec operations, so these entry points are marked for worker threads.
 */
package transcode

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Movie
import androidx.annotation.WorkerThread
import com.aimage.webp.decode.WebpDecodeUtils
import com.zenlenix.utils.AppFileUtils
import com.zenlenix.utils.LogUtils
import com.im.chat.chathistorycontent.imagebrowse.util.VideoUtil
import com.im.chat.chatwindow.helper.input.ChatImageUtils
import com.im.chat.emot.UploadSticker
import com.im.common.media.file.BitmapUtils
import com.im.common.media.file.FilePathUtils
import com.im.main.CurrentUser
import com.lorrotor.utilities.ImageUtilities
import com.lorrotor.utilities.Utilities
import java.io.File
import kotlin.jvm.JvmStatic
import kotlin.math.max

object StickerTranscoder {

    private val TAG = StickerTranscoder::class.java.simpleName
    /**
     * Longest-side cap for video-sourced animations. Still images and image-sourced animations use
     * IMAGE_MAX_SIDE through computeScale's default argument.
     */
    private const val ANIM_MAX_SIDE = 480
    private const val IMAGE_MAX_SIDE = 500
    /**
     * Sources whose longest side is below this are scaled up to it.
     */
    private const val MIN_SIDE = 100
    /**
     * 512 KiB. An output is accepted only if it holds at least 1 byte and is strictly below this.
     */
    private const val MAX_FILE_SIZE = 1024 * 512L
    /**
     * Longest allowed animation in milliseconds, checked against both the Movie duration and the
     * video duration.
     */
    private const val MAX_DURATION = 4000

    @WorkerThread
    @JvmStatic
    fun transcode(uploadSticker: UploadSticker): Boolean {
        // isImage alone picks the path. GIFs and animated WebP are image stickers, so they are
        // handled inside transcodeImage.
        return if (uploadSticker.isImage) {
            transcodeImage(uploadSticker)
        } else {
            transcodeGif(uploadSticker)
        }
    }

    @WorkerThread
    @JvmStatic
    fun transcodeAll(uploadStickers: MutableList<UploadSticker>) {
        Utilities.assertBackgroundThread()
        if (uploadStickers.isEmpty()) {
            return
        }

        // Each sticker is processed on its own. An exception is logged and the loop moves on, and
        // removeTmpFile runs either way.
        uploadStickers.forEach {
            try {
                transcode(it)
            } catch (e: Exception) {
                LogUtils.error(TAG, "transCode failed: $e")
            } finally {
                it.removeTmpFile()
            }
        }
    }

    private fun transcodeImage(uploadSticker: UploadSticker): Boolean {
        val fileSize = AppFileUtils.getFileSize(uploadSticker.originPath)
        if (fileSize <= 0) {
            return false
        }

        // Reads only the header, giving dimensions and MIME type without allocating pixels.
        // outWidth and outHeight then feed computeScale.
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(uploadSticker.originPath, options)

        val ffmpegArgs = ArrayList<String>()
        // Uses the default 500 cap. For example, a 1000x600 source gives a scale of 0.5 and an
        // output of 500x300.
        val scale = computeScale(max(options.outWidth, options.outHeight))
        val outSize = Pair((options.outWidth * scale).toInt(), (options.outHeight * scale).toInt())
        if (uploadSticker.isGif) {
            // Movie is used only to check that the GIF decodes and that its duration, in ms, is at
            // most MAX_DURATION.
            val optionsDroid = Movie.decodeFile(uploadSticker.originPath)
            if (optionsDroid == null || optionsDroid.duration() > MAX_DURATION) return false

            val outFile = File("${FilePathUtils.getThumbPath(
                    4,
                    false,
                    CurrentUser.getUserId()
            )}${uploadSticker.animUUid}_transcode.webm")
            AppFileUtils.deleteRecursively(outFile)
            ffmpegArgs.apply {
                add("ffmpeg")
                add("-i")
                add(uploadSticker.originPath)
                // -s is added only when the scale differs from 1, so an unscaled source keeps its
                // size.
                if (scale != 1f) {
                    add("-s")
                    add("${outSize.first}x${outSize.second}")
                }
                add(outFile.absolutePath)
                ImageUtilities.transWebm(toTypedArray())
                // Setting this flag makes applyResult also build a PNG cover and fill the anim
                // fields.
                uploadSticker.shouldUploadAnimFile = true
            }

            return applyResult(uploadSticker, outFile, outSize.first, outSize.second)
        } else if (options.outMimeType == "image/heif") {
            val outFile = File("${FilePathUtils.getThumbPath(
                    4,
                    false,
                    CurrentUser.getUserId()
            )}${uploadSticker.animUUid}_transcode.png")
            // HEIF is re-encoded as PNG from a bitmap capped at IMAGE_MAX_SIDE. The bitmap's
            // actual size is reported rather than outSize.
            val bitmap = ChatImageUtils.loadBitmap(uploadSticker.originPath, IMAGE_MAX_SIDE)
            BitmapUtils.saveBitmap(bitmap, Bitmap.CompressFormat.PNG, outFile.absolutePath)
            return applyResult(uploadSticker, outFile, bitmap.width, bitmap.height)
        } else if (options.outMimeType == "image/webp") {
            if (WebpDecodeUtils.isAnimatedWebp(uploadSticker.originPath)) {
                // Frames go into a per-sticker directory named from hashCode. It is wiped first so
                // stale frames from an earlier run don't enter the sequence.
                val decodeDir = File("${FilePathUtils.getThumbPath(
                        0,
                        false,
                        CurrentUser.getUserId()
                )}${uploadSticker.hashCode()}")
                // Stored on the sticker before the dump and passed as anim_dump's output folder.
                uploadSticker.tmpFile = decodeDir.absolutePath
                AppFileUtils.deleteRecursively(decodeDir)
                if (!decodeDir.mkdirs()) return false

                ffmpegArgs.apply {
                    add("anim_dump")
                    add("-folder")
                    add(uploadSticker.tmpFile)
                    add(uploadSticker.originPath)
                    ImageUtilities.animDump(toTypedArray())

                    val files = decodeDir.listFiles()
                    if (files != null && files.isEmpty()) return false
                }

                ffmpegArgs.clear()
                ffmpegArgs.run {
                    add("ffmpeg")
                    add("-i")
                    // Reads the dumped frames as a four-digit numbered PNG sequence.
                    add("${decodeDir.absolutePath}/dump_%04d.png")
                    if (scale != 1f) {
                        add("-s")
                        add("${outSize.first}x${outSize.second}")
                    }
                    val outFile = File("${FilePathUtils.getThumbPath(
                            4,
                            false,
                            CurrentUser.getUserId()
                    )}${uploadSticker.animUUid}_transcode.webm")
                    AppFileUtils.deleteRecursively(outFile)
                    add(outFile.absolutePath)
                    ImageUtilities.transWebm(toTypedArray())
                    uploadSticker.shouldUploadAnimFile = true

                    return applyResult(uploadSticker, outFile, outSize.first, outSize.second)
                }
            } else {
                // Static WebP is passed through unchanged with its decoded bounds, so it is
                // accepted only if the source is already under MAX_FILE_SIZE.
                return applyResult(uploadSticker, File(uploadSticker.originPath), options.outWidth, options.outHeight)
            }
        } else {
            // All other formats go through cwebp. When the source exceeds the limit, -size asks
            // for a target byte count.
            if (fileSize > MAX_FILE_SIZE) {
                ffmpegArgs.apply {
                    add("-size")
                    add("${MAX_FILE_SIZE}")
                }
            }

            // cwebp's -resize takes width and height as two separate arguments, unlike ffmpeg's
            // WxH form.
            if (scale != 1f) {
                ffmpegArgs.apply {
                    add("-resize")
                    add("${outSize.first}")
                    add("${outSize.second}")
                }
            }

            ffmpegArgs.add(uploadSticker.originPath)

            val outFile = File("${FilePathUtils.getThumbPath(
                    4,
                    false,
                    CurrentUser.getUserId()
            )}${uploadSticker.animUUid}_transcode.webp")
            AppFileUtils.deleteRecursively(outFile)
            ffmpegArgs.add("-o")
            ffmpegArgs.add(outFile.absolutePath)
            ImageUtilities.cwebp(ffmpegArgs.toTypedArray())
            BitmapFactory.decodeFile(outFile.absolutePath, options)
            return applyResult(uploadSticker, outFile, outSize.first, outSize.second)
        }
    }

    private fun transcodeGif(uploadSticker: UploadSticker): Boolean {
        if (AppFileUtils.getFileSize(uploadSticker.originPath) <= 0) return false

        // Videos longer than 4000 ms are rejected before any encoding.
        if (VideoUtil.getVideoDuration(uploadSticker.originPath) > MAX_DURATION) return false

        val ffmpegArgs = ArrayList<String>()

        val rotation = VideoUtil.getRotation(uploadSticker.originPath)
        val originSize = VideoUtil.getVideoResolution(uploadSticker.originPath)
        val scale = computeScale(max(originSize.width, originSize.height), ANIM_MAX_SIDE)
        val outSizeTmp = Pair((originSize.width * scale).toInt(), (originSize.height * scale).toInt())
        // Width and height are swapped for 90 or 270 rotation so the reported size matches the
        // displayed orientation. For example, 1920x1080 at scale 0.25 gives 480x270, or 270x480
        // when rotated.
        val outSize = Pair(
            if (rotation == 90 || rotation == 270) outSizeTmp.second else outSizeTmp.first,
            if (rotation == 90 || rotation == 270) outSizeTmp.first else outSizeTmp.second
        )
        val outFile = File("${FilePathUtils.getThumbPath(
                4,
                false,
                CurrentUser.getUserId()
        )}${uploadSticker.animUUid}_transcode.webm")
        AppFileUtils.deleteRecursively(outFile)
        val start = System.currentTimeMillis()
        ffmpegArgs.apply {
            add("ffmpeg")
            add("-i")
            add(uploadSticker.originPath)
            // drop the audio track
            add("-an")
            if (scale != 1f) {
                add("-s")
                add("${outSize.first}x${outSize.second}")
            }
            add(outFile.absolutePath)
            ImageUtilities.transWebm(toTypedArray())
            LogUtils.debug(TAG, "transWebm cost: ${System.currentTimeMillis() - start}")
            uploadSticker.shouldUploadAnimFile = true
        }
        return applyResult(uploadSticker, outFile, outSize.first, outSize.second)
    }

    private fun applyResult(uploadSticker: UploadSticker,
                            outFile: File,
                            outWidth: Int,
                            outHeight: Int): Boolean {
        // Acceptance needs 1 <= length < 524288 bytes. A missing output file reports length 0 and
        // fails.
        val outSize = outFile.length()
        LogUtils.debug(TAG, "outSize: ${outSize / 1024}KB, outPath: ${outFile.absolutePath}")
        if (outSize in 1 until MAX_FILE_SIZE) {
            if (!uploadSticker.shouldUploadAnimFile) {
                uploadSticker.apply {
                    staticPath = outFile.absolutePath
                    staticWidth = outWidth
                    staticHeight = outHeight
                    staticSize = outSize
                    staticFileType = outFile.extension
                }
            } else {
                // Animated results also need a PNG cover named by staticUUid. For images it comes
                // from the source bitmap capped at 500; for videos it is the frame at time 0,
                // sized to the output dimensions.
                val staticFile = File("${FilePathUtils.getThumbPath(
                        4,
                        false,
                        CurrentUser.getUserId()
                )}${uploadSticker.staticUUid}_transcode.png")
                AppFileUtils.deleteRecursively(staticFile)
                val staticBitmap = if (uploadSticker.isImage)
                    ChatImageUtils.loadBitmap(uploadSticker.originPath, IMAGE_MAX_SIDE)
                else
                    BitmapUtils.extractVideoFrame(uploadSticker.originPath, 0L, outWidth, outHeight)
                BitmapUtils.saveBitmap(staticBitmap, Bitmap.CompressFormat.PNG, staticFile.absolutePath)
                // If the cover is missing or empty, the whole result fails, even though the
                // animation file passed the size check.
                if (staticFile.exists() && staticFile.length() > 0) {
                    uploadSticker.apply {
                        animPath = outFile.absolutePath
                        animWidth = outWidth
                        animHeight = outHeight
                        animSize = outSize
                        animFileType = outFile.extension
                        staticPath = staticFile.absolutePath
                        staticWidth = staticBitmap.width
                        staticHeight = staticBitmap.height
                        staticSize = staticFile.length()
                        staticFileType = staticFile.extension
                    }
                } else {
                    return false
                }
            }

            return true
        }
        return false
    }

    /**
     * Returns the factor to multiply both sides by. Above the cap it shrinks to the cap (800 with
     * cap 500 gives 0.625); below MIN_SIDE it enlarges (50 gives 2.0); otherwise it is 1. A zero
     * side, as when bounds decoding yields no size, returns 0.
     */
    fun computeScale(maxSide: Int, exceptMaxSide: Int = IMAGE_MAX_SIDE): Float {
        if (maxSide == 0) return 0f
        val scale = when {
            maxSide > exceptMaxSide -> exceptMaxSide.toFloat()

            maxSide < MIN_SIDE -> MIN_SIDE.toFloat()

            else -> return 1f
        }
        return scale / maxSide
    }
}
