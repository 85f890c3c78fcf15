/*
 * Holds one sticker upload: its source file, the transcoded static file, an optional animated
 * file, upload progress and listeners. When the upload is done, it turns the result into a
 * StickerInfo. Each file gets its own random UUID, which FileTranslateHelper uses to cancel
 * transfers and release listeners. Equality and hashing use only the four constructor values, so
 * changing progress or paths never changes set or map membership. Listeners are transient, so Java
 * serialization drops them.
 */
package com.im.chat.emot

import android.text.TextUtils
import com.zenlenix.utils.AppFileUtils
import com.google.protobuf.ByteString
import com.im.chat.emot.sticker.StickerInfo
import com.im.common.media.file.FileUtil
import com.im.common.media.file.fileupdownload.FileTranslateHelper
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener
import im.AnimatedSticker
import im.FileInfo
import im.Sticker
import java.io.File
import java.io.Serializable
import java.util.UUID

data class UploadSticker(
	val originPath: String,
	val quality: Int,
	val isImage: Boolean,
	val isGif: Boolean = false
) : Serializable {

    val fileName: String = FileUtil.removeExtension(FileUtil.getFileName(originPath))
    val extension: String = FileUtil.getFileExtension(originPath)
    /**
     * Working copy path. removeTmpFile deletes it only when it is set and differs from originPath,
     * so the source file is always kept.
     */
    var tmpFile: String = ""




    // 原图转码后的地址
    var staticPath: String = ""
    var staticSize = 0L
    var staticHeight = 0
    var staticWidth = 0
    var staticMD5: ByteArray? = null
    var staticAesKey: ByteArray? = null
    var staticFileId = ""

    var staticFileType = ""
    /**
     * It is created in the class body, not passed to the constructor, so copy() makes a new UUID
     * and resets every body field.
     */
    val staticUUid: String = UUID.randomUUID().toString()
    var isStart = false

    @Transient
    var staticFileUploadListener: FileDownloadListener? = null

    @Transient
    var animFileUploadListener: FileDownloadListener? = null

    /**
     * -1.0f marks a failed upload, which is the value isUploadFail checks for.
     */
    var staticUploadProgress = 0.0f

    // 动图转码后地址
    var animPath: String = ""
    var animSize = 0L
    var animWidth = 0
    var animHeight = 0
    var animMD5: ByteArray? = null
    var animAesKey: ByteArray? = null
	var animFileId: String = ""
    var animFileType: String = ""
    val animUUid: String = UUID.randomUUID().toString()
    /**
     * When true, toStickerInfo adds the animated file, cancelUpload also cancels that transfer,
     * and uploadProgress averages the two files.
     */
    var shouldUploadAnimFile = false
    var animUploadProgress = 0.0f

    var emoji: String = ""
    var hint: String = ""


    fun cancelUpload() {
        removeListener()
        FileTranslateHelper.cancel(staticUUid)
        if (shouldUploadAnimFile) {
            FileTranslateHelper.cancel(animUUid)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return (other is UploadSticker) &&
                originPath == other.originPath &&
                quality == other.quality &&
                isImage == other.isImage &&
                isGif == other.isGif
    }

    override fun hashCode(): Int {
        var result = originPath.hashCode()
        result = 31 * result + quality
        result = 31 * result + (if (isImage) 1 else 0)
        result = 31 * result + (if (isGif) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "UploadSticker(originPath=$originPath, quality=$quality, isImage=$isImage, isGif=$isGif)"
    }


    fun isTransCodeSuccess(): Boolean {
        // Transcoding counts as done once staticPath is set; animPath is not checked.
        return !TextUtils.isEmpty(staticPath)
    }

    fun isUploadFail(): Boolean {
        return staticUploadProgress == -1.0f || animUploadProgress == -1.0f
    }

    fun isUploadSuccess(): Boolean {
        // An animated file id is needed only when animPath is set. For example, a set staticFileId
        // with an empty animPath counts as success.
        return staticFileId.isNotEmpty() && (animPath.isEmpty() || animFileId.isNotEmpty())
    }

    fun removeListener() {
        // Each listener is released under its own UUID and then cleared, so a second call does
        // nothing.
        staticFileUploadListener?.let {
            FileTranslateHelper.releaseListener(staticUUid, it)
            staticFileUploadListener = null
        }

        animFileUploadListener?.let {
            FileTranslateHelper.releaseListener(animUUid, it)
            animFileUploadListener = null
        }
    }

    fun removeTmpFile() {
        if (tmpFile.isNotEmpty() && originPath != tmpFile) {
            AppFileUtils.deleteFile(File(tmpFile))
        }

    }

    fun toStickerInfo(): StickerInfo {
        // Expects staticAesKey and staticMD5 to be filled in before this is called. staticSize is
        // narrowed to Int.
        val stickerBuilder = Sticker.newBuilder().setStickerFileId(staticFileId)
            .setAesKey(ByteString.copyFrom(staticAesKey))
            .setWidth(staticWidth)
            .setHeight(staticHeight)
            .setSize(staticSize.toInt())
            .setHint(hint)
            .setShortcut(emoji)
            .setFileType(staticFileType)
            .setChecksum(ByteString.copyFrom(staticMD5))
        if (shouldUploadAnimFile) {
            stickerBuilder.animated = true
            stickerBuilder.animatedFile = AnimatedSticker.newBuilder()
                .setFile(
                    FileInfo.newBuilder()
                        .setFileId(animFileId)
                        .setSize(animSize)
                        .setKey(ByteString.copyFrom(animAesKey))
                        .setCheckSum(ByteString.copyFrom(animMD5))
                        .build()
                )
                .setFileType(animFileType)
                .setWidth(animWidth)
                .setHeight(animHeight)
                .build()
        }
        return StickerInfo(0L, stickerBuilder.build())
    }

    fun uploadProgress(): Float {
        // Example: static 1.0 and animated 0.5 give 0.75. Static 1.0 and a failed animated upload
        // at -1.0 give 0.0.
        return if (shouldUploadAnimFile) (staticUploadProgress + animUploadProgress) / 2 else staticUploadProgress
    }

}
