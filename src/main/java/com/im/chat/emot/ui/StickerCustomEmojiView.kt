/*
 * A view that shows exactly one sticker, custom emoji or static drawable through a shared
 * ImageReceiver. A public setter switches loadType, which bumps a generation counter and clears
 * the other sources. The content is then loaded from a local file or downloaded by
 * GlobalStickerLoader. loadFile builds an ImageLocation in a main-thread coroutine, waits until
 * the view has a size, and hands the location to the receiver. onDraw shows a placeholder while a
 * pending sticker load has no image, fades the first animated image in, and draws static images
 * directly.
 */
package com.im.chat.emot.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Size
import android.view.View
import android.view.animation.AccelerateInterpolator
import com.aimage.webp.decode.WebpUtils
import com.zenlenix.CallbackUtils
import com.zenlenix.database.RowCustomEmojiPack
import com.zenlenix.utils.AppFileUtils
import com.im.R
import com.im.chat.chatwindow.controller.image.ImageLocation
import com.im.chat.chatwindow.controller.image.ImageReceiver
import com.im.chat.emot.emoji.EmojiUpdateListener
import com.im.chat.emot.emoji.EmojiUtils2
import com.im.chat.emot.sticker.GlobalStickerLoader
import com.im.chat.emot.sticker.StickerInfo
import com.im.common.glide.aimage.LottieModel.LottieModelLoader
import com.im.setting.manager.Performance
import com.lorrotor.utilities.BaseAndroidUtilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Coroutines started by loadFile run on MainScope, so their results touch view state on the main
 * thread.
 */
open class StickerCustomEmojiView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), CoroutineScope by MainScope(), EmojiUpdateListener {

    /**
     * Chooses which of sticker, customEmoji or staticDrawable is live; the loadType setter keeps
     * the other two null.
     */
    enum class LoadType {
        STATIC,
        CUSTOM_EMOJI,
        STICKER
    }

    companion object {
        /**
         * One Paint is shared by every instance; the placeholder sets its color before each use,
         * so no per-view state is kept in it.
         */
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    }

    /**
     * The setter runs on every assignment, even when the value is unchanged, so each public load
     * call starts from an empty receiver.
     */
    var loadType = LoadType.STICKER
        private set(value) {
            field = value
            // Async callbacks capture this counter and drop their result when it has moved on, so
            // a late download for an earlier item cannot overwrite a newer one.
            loadGeneration++
            when (value) {
                LoadType.STATIC -> {
                    sticker = null
                    customEmoji = null
                }

                LoadType.STICKER -> {
                    customEmoji = null
                    staticDrawable = null
                }

                LoadType.CUSTOM_EMOJI -> {
                    sticker = null
                    staticDrawable = null
                }
            }
            imageReceiver.clearImage()
            imageLocation = null
            imageSize = null
            placeholderDrawable = null
            fadeStarted = false
            fadeAnimator?.cancel()
            fadeAnimator = null
        }
    var customEmoji: RowCustomEmojiPack.RowCustomEmoji? = null
        private set
    var sticker: StickerInfo? = null
        private set
    /**
     * Forwarded to the receiver as its round radius; setStaticDR forces it back to 0.
     */
    var corner = 0
        set(value) {
            field = value
            imageReceiver.setRoundRadius(value)
        }
    private var staticDrawable: Drawable? = null


    /**
     * Target size for the receiver, derived in setImageSize or taken from a static drawable's
     * intrinsic size.
     */
    private var imageSize: Size? = null
    private val imageReceiver = ImageReceiver()
    private var imageLocation: ImageLocation? = null
    /**
     * Only loadSticker sets this; when false, needsPlaceholder returns false and no placeholder is
     * drawn while the image is missing.
     */
    private var pendingLoad = false
    private var loadGeneration = 0

    private var placeholderDrawable: Drawable? = null
    private var fadeAnimator: ValueAnimator? = null
    private var fadeStarted: Boolean = false
    /**
     * Exposes whatever the receiver currently renders, or null before anything has loaded.
     */
    val drawable: Drawable? get() = imageReceiver.currentImageDrawable

    /**
     * Does nothing for STATIC, because getAutoPlayEnabled returns null there; otherwise it loops
     * without end (Int.MAX_VALUE) or plays once, depending on the performance flag.
     */
    private fun updateAutoRepeat() {
        getAutoPlayEnabled()?.let { play ->
            imageReceiver.setAutoRepeatCount(if (play) Int.MAX_VALUE else 1)
            if (play && imageReceiver.hasImage()) {
                imageReceiver.startAnimation()
            }
        }
    }

    private fun clearPlaceholder() {
    }

    private fun needsPlaceholder(): Boolean {
        if (!pendingLoad) return false
        return !imageReceiver.hasImage() && !imageReceiver.hasStaticImage()
    }

    /**
     * Download callback for custom emoji; it loads only when the view still shows the same pack
     * and emoji id and the file is on disk.
     */
    private fun onCustomEmojiLoaded(emoji: RowCustomEmojiPack.RowCustomEmoji?, path: String) {
        if (emoji == null || loadType != LoadType.CUSTOM_EMOJI) return
        if (customEmoji?.packId != emoji.packId || customEmoji?.emojiId != emoji.emojiId) return
        if (!AppFileUtils.pathExists(path)) return

        loadFile(emoji.fileType, emoji.width, emoji.height, path)
    }

    private fun getAutoPlayEnabled(): Boolean? {
        return when (loadType) {
            LoadType.STICKER -> Performance.isFlagEnabled(4)
            LoadType.CUSTOM_EMOJI -> Performance.isFlagEnabled(8)
            LoadType.STATIC -> null
        }
    }

    /**
     * Fits the image inside the measured box while keeping its aspect ratio, e.g. a 200x100
     * location in a 300x300 view gives ratio 2 and Size(300,150), and 100x200 gives ratio 0.5 and
     * Size(150,300). It relies on loadWhenSized having made width and height non-zero.
     */
    private fun setImageSize(location: ImageLocation) {
        val ratio = location.width.toFloat() / location.height.toFloat()
        imageSize = if (ratio >= 1) {
            Size(measuredWidth, (measuredHeight / ratio).toInt())
        } else {
            Size((measuredWidth * ratio).toInt(), measuredHeight)
        }
    }

    /**
     * Each animator tick triggers a redraw so onDraw can read the new animatedValue.
     */
    private fun onFadeUpdate(animator: ValueAnimator) {
        invalidate()
    }

    private fun resetCustomEmoji() {
    }

    /**
     * With a zero size it retries once, after the next layout pass, using the measured size. The
     * location's own size is then overwritten with the given one, so a 512x512 sticker gets ratio
     * 1 in setImageSize.
     */
    private fun loadWhenSized(location: ImageLocation, width: Int, height: Int) {
        val generation = loadGeneration
        if (width == 0 || height == 0) {
            post {
                if (generation == loadGeneration) loadWhenMeasured(location)
            }
            return
        }
        location.width = width
        location.height = height
        // The delayed step checks the generation again, because a rebind may happen within the
        // delay.
        postDelayed({ if (generation == loadGeneration) applyLoadedImage(location) }, 12L)
    }

    /**
     * If the view still has no size here, this path does nothing further.
     */
    private fun loadWhenMeasured(location: ImageLocation) {
        if (measuredWidth > 0 && measuredHeight > 0) {
            loadWhenSized(location, measuredWidth, measuredHeight)
        }
    }

    /**
     * Sets the size and repeat mode before setImage so the receiver starts with both in place.
     */
    private fun applyLoadedImage(location: ImageLocation) {
        setImageSize(location)
        updateAutoRepeat()
        imageLocation = location
        imageReceiver.setImage(location, null)
    }

    /**
     * Clears content and fade state but leaves loadType, loadGeneration and corner untouched.
     */
    fun reset() {
        sticker = null
        customEmoji = null
        staticDrawable = null
        imageSize = null
        placeholderDrawable = null
        fadeStarted = false
        fadeAnimator?.cancel()
        fadeAnimator = null
        imageReceiver.clearImage()
    }

    /**
     * An equal emoji returns early, so no repeat download or flicker happens.
     */
    fun setCustomEmoji(customEmoji: RowCustomEmojiPack.RowCustomEmoji) {
        if (customEmoji == this.customEmoji) return
        // Must come before the assignment below, because the setter clears customEmoji.
        loadType = LoadType.CUSTOM_EMOJI
        this.customEmoji = customEmoji
        resetCustomEmoji()
        GlobalStickerLoader.downloadCustomEmoji(customEmoji) { emoji, path ->
            onCustomEmojiLoaded(emoji, path)
        }
    }

    /**
     * A file that cannot be decoded yields null, and setStaticDR ignores it.
     */
    fun setStaticPath(path: String?) {
        if (path.isNullOrEmpty()) return
        setStaticDR(Drawable.createFromPath(path))
    }

    fun setSticker(stickerInfo: StickerInfo) {
        loadSticker(stickerInfo, false)
    }

    /**
     * Skipped in the layout editor; otherwise it subscribes to emoji updates and reapplies
     * auto-repeat, since the performance flags may have changed while the view was detached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isInEditMode) return
        EmojiUtils2.addUpdateListener(this)
        imageReceiver.onAttachedToWindow(this)
        updateAutoRepeat()
    }

    /**
     * Drops every source but not loadType, so a later call to the same setter still runs the full
     * setter reset.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EmojiUtils2.removeUpdateListener(this)
        sticker = null
        customEmoji = null
        staticDrawable = null
        placeholderDrawable = null
        fadeAnimator?.cancel()
        fadeAnimator = null
        fadeStarted = false
        imageLocation = null
        imageReceiver.onDetachedFromWindow(this)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // When a placeholder is needed, it is built lazily once and drawn instead of any image.
        if (needsPlaceholder()) {
            if (placeholderDrawable == null) {
                placeholderDrawable = createPlaceholderDrawable()
            }
            placeholderDrawable?.draw(canvas)
            return
        }
        if (imageReceiver.hasImage()) {
            if (!fadeStarted) {
                fadeStarted = true
                fadeAnimator?.cancel()
                // Starts a 300 ms fade from 0 to 1; each tick invalidates the view, and the first
                // real frame is drawn on the next pass.
                fadeAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                    setDuration(300L)
                    interpolator = AccelerateInterpolator()
                    addUpdateListener { anim ->
                        onFadeUpdate(anim)
                    }
                    start()
                }
                return // fade 还没动, 不画真实图
            }

            imageSize?.let { imageReceiver.setImageSize(it) }

            val count = canvas.save()
            // e.g. animatedValue 0.5 gives layer alpha 127. After the animator ends, the value
            // stays at 1 and the image is drawn fully opaque.
            val alpha = fadeAnimator?.animatedValue as Float?
            if (alpha != null) {
                canvas.saveLayerAlpha(
                    0f, 0f,
                    measuredWidth.toFloat(),
                    measuredHeight.toFloat(),
                    (alpha * 255).toInt()
                )
            }
            imageReceiver.draw(canvas)
            canvas.restoreToCount(count)
        } else if (imageReceiver.hasStaticImage()) {
            imageSize?.let { imageReceiver.setImageSize(it) }
            imageReceiver.draw(canvas)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The receiver always covers the whole view; imageSize then narrows the image within it.
        imageReceiver.setBounds(0, 0, measuredWidth, measuredHeight)
    }

    fun loadSticker(stickerInfo: StickerInfo, pendingLoad: Boolean = false) {
        // Skips reloading when the same sticker arrives with unchanged dimensions.
        if (stickerInfo == sticker && stickerInfo.width == sticker?.width && stickerInfo.height == sticker?.height) return
        loadType = LoadType.STICKER
        this.pendingLoad = pendingLoad
        sticker = stickerInfo
        // The animated file is preferred. If it is expected but missing locally, the static path
        // is not tried and the sticker is downloaded.
        if (stickerInfo.hasValidAnimSticker()) {
            if (AppFileUtils.pathExists(stickerInfo.animPath)) {
                loadFile(
                    stickerInfo.animatedSticker.fileType,
                    stickerInfo.animWidth,
                    stickerInfo.animHeight,
                    stickerInfo.animPath
                )
                return
            }
        } else if (AppFileUtils.pathExists(stickerInfo.path)) {
            loadFile(
                stickerInfo.fileType, stickerInfo.width, stickerInfo.height, stickerInfo.path
            )
            return
        }
        clearPlaceholder()
        GlobalStickerLoader.downloadSticker(
            stickerInfo,
            CallbackUtils.TriConsumer<StickerInfo, Boolean, String> { loadedSticker, isAdded, path ->
                if (sticker?.fileId != loadedSticker.fileId || loadType != LoadType.STICKER) {
                    return@TriConsumer
                }
                if (isAdded && AppFileUtils.pathExists(path)) {
                    if (loadedSticker.hasValidAnimSticker()) {
                        loadFile(
                            loadedSticker.animatedSticker.fileType,
                            loadedSticker.animWidth,
                            loadedSticker.animHeight,
                            path
                        )
                        return@TriConsumer
                    }
                    loadFile(
                        loadedSticker.fileType, loadedSticker.width, loadedSticker.height, path
                    )
                } else {
                    clearPlaceholder()
                }
            })
        // Redraws now so a pending load can show its placeholder while the download runs.
        invalidate()
    }

    override fun onUpdate2() {
        invalidate()
    }

    fun setImageResource(resId: Int) {
        setStaticDR(resources.getDrawable(resId))
    }

    fun setStaticDR(drawable: Drawable?) {
        if (drawable == null) return
        // The setter below clears the receiver, and the drawable is then shown with square
        // corners.
        corner = 0
        loadType = LoadType.STATIC
        staticDrawable = drawable
        // Only positive intrinsic sizes are used; drawables that report -1 keep the previous null
        // size.
        if ((drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0)) imageSize =
            Size(drawable.intrinsicWidth, drawable.intrinsicHeight)
        imageReceiver.setStaticDrawable(staticDrawable)
    }

    /**
     * Returns null when no sticker is set. Otherwise it draws a rounded 8 dp background with the
     * sticker's emoji at alpha 102, or the default placeholder icon, centered.
     */
    protected open fun createPlaceholderDrawable(): Drawable? {
        val sticker = sticker ?: return null
        val colored = EmojiUtils2.getEmojiDrawable(sticker.shortCut)?.apply {
            alpha = 102  // 0.4 * 255
        }
        val b = colored
            ?: resources.getDrawable(R.drawable.ic_sticker_placeholder)
        // The icon is sized to half the view, e.g. 100x100 in a 200x200 view, then shifted by dx =
        // dy = 50 to center it.
        b.let { drawable ->
            drawable.setBounds(0, 0, measuredWidth / 2, measuredHeight / 2)
            return object : Drawable() {
                override fun draw(canvas: Canvas) {
                    canvas.save()
                    paint.color = Color.parseColor("#19909399")
                    canvas.drawRoundRect(
                        0f,
                        0f,
                        measuredWidth .toFloat(),
                        measuredHeight.toFloat(),
                        BaseAndroidUtilities.dp(8f).toFloat(),
                        BaseAndroidUtilities.dp(8f).toFloat(),
                        paint
                    )
                    val dx = (measuredWidth - drawable.bounds.width()) / 2
                    val dy = (measuredHeight - drawable.bounds.height()) / 2
                    canvas.translate(dx.toFloat(), dy.toFloat())
                    drawable.alpha = if (colored != null) 102 else alpha
                    drawable.draw(canvas)
                    canvas.restore()
                }

                override fun setAlpha(alpha: Int) {}

                override fun setColorFilter(cf: ColorFilter?) {}

                override fun getOpacity(): Int = PixelFormat.OPAQUE
            }.also { placeholderDrawable = it }
        }
    }

    /**
     * The generation is captured before launching so that work started for an earlier item can be
     * discarded when it finishes.
     */
    fun loadFile(
        fileType: String?,
        width: Int,
        height: Int,
        path: String
    ) {
        val generation = loadGeneration
        launch {
            // Without a file type, the location is built from the path alone on the IO dispatcher.
            val location = if (fileType.isNullOrEmpty()) {
                withContext(Dispatchers.IO) { ImageLocation.fromPath(path) }
            } else {
                // Picks a type code from the file type without regard to case, e.g. "WEBM" gives
                // 13. A "webp" file gets 7 only if it is animated, and any other type, such as
                // "png", gets 2.
                val animatedType = when {
                    fileType.equals("tgs", ignoreCase = true)
                            || LottieModelLoader.isTgsFile(path) -> 5

                    fileType.equals("webm", ignoreCase = true) -> 13
                    fileType.equals("apng", ignoreCase = true) -> 6
                    fileType.equals("webp", ignoreCase = true)
                            && withContext(Dispatchers.IO) { WebpUtils.isAnimatedWebp(path) } -> 7

                    else -> 2
                }
                ImageLocation.fromPath(path, animatedType)
            }
            // When no location can be built, or the view has been rebound meanwhile, the load is
            // dropped and the view keeps its current state.
            if (location == null || generation != loadGeneration) return@launch
            loadWhenSized(location, width, height)
        }
    }
}
