/*
 * Draws one reaction through a single ImageReceiver, either as a text Layout wrapped in a static
 * drawable or as a downloaded custom emoji image. loadLayout and loadCustomEmoji switch loadType,
 * and its setter clears the other mode's state and the cached draw size, so only one source is
 * held at a time. Custom emoji files arrive through a download callback, then are typed and handed
 * to the receiver in a coroutine on the main scope. The host view forwards attach and detach so
 * the receiver follows the window and a detached Layout is loaded again on the next attach.
 */
package com.im.chat.chatwindow.list.reaction

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.Layout
import android.view.View
import com.aimage.webp.decode.WebpDecoder
import com.zenlenix.CallbackUtils
import com.zenlenix.database.RowCustomEmojiPack
import com.zenlenix.utils.AppFileUtils
import com.im.chat.chatwindow.controller.image.ImageLocation
import com.im.chat.chatwindow.controller.image.ImageReceiver
import com.im.chat.emot.sticker.GlobalStickerLoader
import com.im.common.glide.aimage.LottieModel
import kotlin.Pair
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Helper class to draw custom emoji or layout for reactions
 */
class ReactionEmojiDrawer : CoroutineScope {

    /**
     * The getter reads scope on each access, so declaring scope below it works.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
    private val scope = MainScope()
    private val imageReceiver = ImageReceiver()

    private var customEmoji: RowCustomEmojiPack.RowCustomEmoji? = null
    private var layout: Layout? = null

    private var loadType: LoadType? = null
        set(value) {
            field = value
            // Switching to EMOJI drops the custom emoji and its image. Switching to CUSTOM_EMOJI
            // drops the Layout and the static drawable.
            when (value) {
                LoadType.EMOJI -> {
                    customEmoji = null; imageReceiver.clearImage()
                }

                LoadType.CUSTOM_EMOJI -> {
                    layout = null; imageReceiver.setStaticDrawable(null)
                }

                else -> {}
            }
            // Every assignment, even to the same type, clears size so that setImage computes it
            // again for the next image.
            size = null
        }
    private var size: Pair<Int, Int>? = null


    /** If node is not attached, save the layout, and load after attached */
    private var pendingLayout: Any? = null

    /**
     * A loaded image gets the fitted size from setImage before drawing. A static Layout drawable
     * draws at the bounds set in loadLayout. With neither present, nothing is drawn.
     */
    fun draw3(canvas: Canvas) {
        if (imageReceiver.hasImage()) {
            size?.let { (width, height) ->
                imageReceiver.setImageSize(width, height)
            }
            imageReceiver.draw(canvas)
        } else if (imageReceiver.hasStaticImage()) {
            imageReceiver.draw(canvas)
        }
    }

    fun getDrawnHeight(): Int {
        // Returns 0 until something has been loaded. After that it returns the bounds set at load:
        // a layoutSize square for a custom emoji, or the Layout's own size.
        if (loadType == null) return 0
        return imageReceiver.bounds.height()
    }

    fun getDrawnWidth(): Int {
        if (loadType == null) return 0
        return imageReceiver.bounds.width()
    }

    fun loadCustomEmoji(customEmoji: RowCustomEmojiPack.RowCustomEmoji?) {
        if (customEmoji == null) return
        // A repeated call with an equal emoji is ignored, so a running or finished load is not
        // restarted.
        if (this.customEmoji == customEmoji) return
        this.customEmoji = customEmoji
        loadType = LoadType.CUSTOM_EMOJI
        imageReceiver.setBounds(
            0,
            0,
            layoutSize,
            layoutSize
        )
        GlobalStickerLoader.downloadCustomEmoji(
            customEmoji,
            object : CallbackUtils.BiCallback<RowCustomEmojiPack.RowCustomEmoji, String> {
                override fun accept(emoji: RowCustomEmojiPack.RowCustomEmoji?, path: String) {
                    // The callback can arrive after the drawer has switched to a Layout or to
                    // another emoji, and such stale results are dropped. A path that does not
                    // exist is also dropped.
                    if (loadType != LoadType.CUSTOM_EMOJI) return
                    if (this@ReactionEmojiDrawer.customEmoji != customEmoji) return
                    if (!AppFileUtils.pathExists(path)) return
                    this@ReactionEmojiDrawer.customEmoji?.let {
                        setImage(it.fileType, it.width, it.height, path)
                    }
                }
            })
    }

    fun loadLayout(layout: Layout?) {
        if (layout == null) return
        loadType = LoadType.EMOJI
        this.layout = layout
        val drawable = LayoutDrawable(layout)
        // The bounds take the Layout's width and height through the drawable's intrinsic size.
        imageReceiver.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        imageReceiver.setStaticDrawable(drawable)
    }

    /** View was attached */
    fun onAttached(view: View) {
        imageReceiver.onAttachedToWindow(view)
        (pendingLayout as? Layout)?.let { loadLayout(it) }
        pendingLayout = null
    }

    /** View was detached */
    fun onDetached(view: View?) {
        imageReceiver.onDetachedFromWindow(view)
        // Only a Layout is kept for re-attach; a custom emoji is not reloaded by onAttached.
        layout?.let {
            pendingLayout = it
        }
    }

    inner class LayoutDrawable(private val layout: Layout) : Drawable() {
        override fun draw(canvas: Canvas) {
            layout.draw(canvas)
        }

        override fun setAlpha(alpha: Int) {
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
        }

        override fun getOpacity(): Int {
            return PixelFormat.OPAQUE
        }

        override fun getIntrinsicHeight(): Int {
            return layout.height
        }

        override fun getIntrinsicWidth(): Int {
            return layout.width
        }
    }

    abstract class ValueHolder<Data : Any>(private val data: Data) {
        abstract fun onLoaded()
    }

    fun setImage(fileType: String?, width: Int, height: Int, path: String) {
        scope.launch {
            // fileType chooses the numeric type code passed to ImageLocation.fromPath, and a
            // missing or unrecognized type gets 2. Order matters: a path recognized as tgs by
            // isTgsFile wins over the webm, apng and webp names.
            val type = if (fileType.isNullOrEmpty()) {
                2
            } else {
                when {
                    fileType.equals("tgs", true) -> 5
                    LottieModel.LottieModelLoader.isTgsFile(path) -> 5
                    fileType.equals("webm", true) -> 13
                    fileType.equals("apng", true) -> 6
                    // Checking whether a webp is animated reads the file, so the check runs on the
                    // IO dispatcher and the coroutine resumes on the main scope.
                    fileType.equals("webp", true) -> if (withContext(Dispatchers.IO) { WebpDecoder.isAnimated(path) }) {
                        7
                    } else {
                        2
                    }
                    else -> 2
                }
            }
            val imageLoader = ImageLocation.fromPath(path, type)
            // A width or height of 0 from the emoji data falls back to layoutSize.
            imageLoader.width = if (width == 0) layoutSize else width
            imageLoader.height = if (height == 0) layoutSize else height
            // size is computed once per load, since the loadType setter clears it. The longer side
            // is fitted to layoutSize and the ratio is kept. With layoutSize 60, 200×100 gives
            // ratio 2 and size (60, 30), while 100×200 gives ratio 0.5 and size (30, 60).
            if (size == null) {
                val fixLayoutSize = layoutSize
                val ratio = imageLoader.width.toFloat() / imageLoader.height
                size = if (ratio >= 1) {
                    Pair(fixLayoutSize, (fixLayoutSize / ratio).toInt())
                } else {
                    Pair((fixLayoutSize * ratio).toInt(), fixLayoutSize)
                }
            }
            imageReceiver.setImage(imageLoader, null)
        }
    }

    enum class LoadType {
        EMOJI, CUSTOM_EMOJI
    }
}
