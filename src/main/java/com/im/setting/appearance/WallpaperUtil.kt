/*
 * Resolves wallpaper file ids to local file paths and builds the built-in pattern wallpapers from
 * app assets. Each pattern asset is copied into local storage under a hi-res and a lo-res file id
 * the first time its file is missing. The pattern list is built once per process and then handed
 * out as fresh copies.
 */
package com.im.setting.appearance

import androidx.annotation.WorkerThread
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.PopTipUtils
import com.google.protobuf.ByteString
import com.im.R
import com.im.common.media.file.FilePathUtils
import com.im.main.MyApplication
import im.Photo
import im.PhotoSet
import im.WallPaper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.charset.StandardCharsets

internal object WallpaperUtil {

    @JvmStatic
    fun resolveFilePath(uid: Long, fileId: String?) = when {
        fileId.isNullOrEmpty() || fileId.isAbsolutePath ->
            fileId
        fileId.startsWith(hiResPrefixValue) || fileId.startsWith(lowResPrefixValue) ->
            fileId.buildLocalPath()
        else ->
            FilePathUtils.getOrCreateTypeDir(FILE_TYPE, uid) + fileId
    }

    @JvmStatic
    fun fileExists(path: String?): Boolean {
        // A null path counts as not existing.
        return path?.let { File(it).exists() } == true
    }

    private fun String.buildLocalPath(): String? {
        return if (this.isEmpty()) {
            null
        } else FilePathUtils.getOrCreateTypeDir(FILE_TYPE, -1) + this
    }

    /**
     * A slash anywhere in the string counts, not only a leading one.
     */
    private val String?.isAbsolutePath: Boolean get() = this?.contains("/") == true

    @JvmStatic
    @JvmName("checkAbsolutePath")
    fun isAbsolutePath(path: String?): Boolean = path.isAbsolutePath

    internal object PatternLoader {

        private const val PATTERN_DIR = "defaultpattern"
        private val TAG = "BF109_${PatternLoader::class.java.simpleName}"
        /**
         * The lazy block runs once. If the asset list cannot be read, a toast is shown and the
         * resulting empty list stays cached.
         */
        private val localPatternsLazy = lazy {
            val assetMgr = MyApplication.getInstance().applicationContext.assets
            val assetPatterns = try {
                assetMgr.list(PATTERN_DIR) ?: emptyArray()
            } catch (e: Exception) {
                LogUtils.errorWithThrowable(TAG, "failed to load patterns", e)
                PopTipUtils.showShortToastRes(R.string.general_loading_failed)
                emptyArray<String>()
            }
            LogUtils.debug(TAG, "load asset patterns:${assetPatterns.size}" )
            val patterns = ArrayList<WallPaper>(assetPatterns.size)
            for (pattern in assetPatterns) {
                val hiRes = "$hiResPrefixValue$pattern"
                val loRes = "$lowResPrefixValue$pattern"
                val fakeId = "$fakePatternPrefixValue$pattern"

                // Declared outside the try, so a hi-res file that was prepared before the lo-res
                // step threw is still written.
                var hiResFile: File? = null
                val loResFile = try {
                    hiResFile = hiRes.prepareFile()
                    loRes.prepareFile()
                } catch (e: IOException) {
                    LogUtils.errorWithThrowable(TAG, "create file failed", e)
                    e.printStackTrace()
                    null
                }

                // The wallpaper is added even when its files could not be prepared. Its thumbnail
                // holds the asset name bytes.
                val wp = WallPaper.newBuilder()
                        .setPattern(true)
                        .setWallpaperId(fakeId)
                        .setPhotoSet(PhotoSet.newBuilder()
                                .setHiRes(Photo.newBuilder().setFileId(hiRes).build())
                                .setLoRes(Photo.newBuilder().setFileId(loRes).build())
                                .build())
                        .setThumbnail(ByteString.copyFrom(pattern, StandardCharsets.UTF_8))
                        .build()

                if (hiResFile != null || loResFile != null) {
                    try {
                        // The asset is opened once for each target, because a stream can only be
                        // read once.
                        hiResFile?.apply { assetMgr.open(PATTERN_DIR + File.separator + pattern).use { source -> source.writeInputStream(this) } }
                        loResFile?.apply { assetMgr.open(PATTERN_DIR + File.separator + pattern).use { source -> source.writeInputStream(this) } }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        LogUtils.errorWithThrowable(TAG, "write asset pattern $pattern to storage", e)
                    }
                }

                patterns.add(wp)
            }
            patterns
        }

        @WorkerThread
        private fun loadLocalPatterns(): List<WallPaper> {
            return localPatternsLazy.value
        }

        private fun String.prepareFile(): File? {
            // Returns null for an empty id or an existing file, so only missing files are created
            // and then filled from the asset.
            val fileId = buildLocalPath() ?: return null
            val hiRes = File(fileId)
            if (hiRes.exists())
                return null
            var existingParent = hiRes.parentFile
            if (existingParent == null) {
                hiRes.mkdirs()
            }
            existingParent = hiRes.parentFile
            if (existingParent?.exists() == false) {
                existingParent.mkdirs()
            }
            hiRes.createNewFile()
            return hiRes
        }

        /**
         * Copies in 1024-byte chunks. On failure the partial file is deleted, so a later process
         * sees it missing and copies it again.
         */
        private fun InputStream.writeInputStream(to: File) {
            LogUtils.debug(TAG, "write input stream to ${to.absolutePath}")
            try {
                FileOutputStream(to).use { os ->
                    val buffer = ByteArray(1024)
                    var length: Int
                    while (read(buffer).also { length = it } != -1) {
                        os.write(buffer, 0, length)
                    }
                    os.flush()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                LogUtils.errorWithThrowable("TAG", "writeInputStreamToFile", e)
                to.delete()
            }
        }

        @Synchronized
        @WorkerThread
        fun getPatterns(): List<WallPaper> {
            val patterns = loadLocalPatterns()
            return patterns.map { WallPaper.newBuilder(it).build() }
        }
    }

    // File type id of wallpapers in FilePathUtils
    private const val FILE_TYPE = 15
}
