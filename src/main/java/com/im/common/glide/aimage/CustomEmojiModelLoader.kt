/*
 * Glide model loader that turns a custom emoji row into an InputStream of its local file. The
 * factory builds a loader that accepts every emoji row. buildLoadData wraps the row in a
 * CustomEmojiCacheKey and gives that same key to a new fetcher. The fetcher asks
 * GlobalStickerLoader to download the emoji, then opens the returned file path in the callback and
 * reports either the stream or a failure to Glide. cleanup closes the stream the fetcher kept.
 */
package com.im.common.glide.aimage

import com.zenlenix.database.RowCustomEmojiPack
import com.zenlenix.utils.AppFileUtils
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.im.chat.emot.sticker.GlobalStickerLoader
import java.io.FileInputStream
import java.io.InputStream

class CustomEmojiModelLoader : ModelLoader<RowCustomEmojiPack.RowCustomEmoji, InputStream> {

    class CustomEmojiModelFactory : ModelLoaderFactory<RowCustomEmojiPack.RowCustomEmoji, InputStream> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<RowCustomEmojiPack.RowCustomEmoji, InputStream> =
            CustomEmojiModelLoader()

        override fun teardown() = Unit
    }

    /**
     * Returning true claims every emoji row, so Glide never tries another loader for this model
     * type.
     */
    override fun handles(model: RowCustomEmojiPack.RowCustomEmoji) = true

    override fun buildLoadData(
        model: RowCustomEmojiPack.RowCustomEmoji,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream> {
        // The same key object serves as Glide's cache key and as the fetcher's source of the emoji
        // row.
        val cacheKey = CustomEmojiCacheKey(model)
        return ModelLoader.LoadData(cacheKey, CustomEmojiDataFetcher(cacheKey))
    }

    class CustomEmojiDataFetcher(private val customEmoji: CustomEmojiCacheKey) : DataFetcher<InputStream> {
        /**
         * Set only after the file opens, so cleanup has nothing to close when the download or the
         * open fails.
         */
        private var stream: InputStream? = null

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
            // loadData returns at once, and Glide hears back only when the download callback runs
            // and calls openCallbackStream.
            GlobalStickerLoader.downloadCustomEmoji(customEmoji.getEmoji()) { emoji, filePath ->
                openCallbackStream(this, callback, emoji, filePath)
            }
        }

        private fun openCallbackStream(
            dataFetcher: CustomEmojiDataFetcher,
            callback: DataFetcher.DataCallback<in InputStream>,
            emoji: RowCustomEmojiPack.RowCustomEmoji?,
            filePath: String?
        ) {
            // A path that does not exist is reported as a download failure; an exception while
            // opening the file is reported as an open failure, so Glide always gets exactly one
            // answer.
            if (AppFileUtils.pathExists(filePath)) {
                try {
                    val fileStream = FileInputStream(filePath)
                    dataFetcher.stream = fileStream
                    callback.onDataReady(fileStream)
                } catch (e: Exception) {
                    callback.onLoadFailed(GlideException("open customEmoji failed"))
                }
            } else {
                callback.onLoadFailed(GlideException("download customEmoji failed."))
            }
        }

        override fun getDataClass(): Class<InputStream> = InputStream::class.java

        override fun getDataSource(): DataSource = DataSource.LOCAL

        override fun cleanup() {
            try {
                stream?.close()
            } catch (e: Exception) {
                // failures while closing are ignored
            }
        }

        /**
         * Nothing is passed on to the download, so a started load runs until its callback fires.
         */
        override fun cancel() = Unit
    }
}
