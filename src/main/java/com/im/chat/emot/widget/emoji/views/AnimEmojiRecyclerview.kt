/*
 * Draws animated emoji for the ImageViewEmoji children of a RecyclerView onto the list's own
 * canvas, after normal child drawing. An EmojiManager cache keyed by span key is rebuilt from the
 * children's spans on layout, when scrolling stops, on attach and when the child count changes. It
 * is released on detach. Each frame, dispatchDraw groups the emoji children into rows by their
 * visual top. It gives each row an EmojiGroupDrawable, matched by the first view's position, and
 * draws it. Drawables left without a row are pooled or detached. EmojiGroupDrawable also prepares
 * per-view holders for background drawing and asks the list to redraw when a frame is ready.
 */
package com.im.chat.emot.widget.emoji.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.LongSparseArray
import android.util.SparseArray
import android.view.View
import android.view.animation.OvershootInterpolator
import androidx.recyclerview.widget.RecyclerView
import com.im.chat.chatwindow.controller.image.DrawingInBackgroundThreadDrawable
import com.im.chat.chatwindow.controller.image.ImageReceiver
import com.im.chat.emot.widget.emoji.EmojiManager
import com.im.chat.emot.widget.emoji.EmojiSpan
import com.lorrotor.utilities.BaseAndroidUtilities
import kotlin.jvm.JvmOverloads

open class AnimEmojiRecyclerview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    /**
     * Maps a span key to its EmojiManager; while it is null dispatchDraw builds no rows, so no
     * emoji are drawn.
     */
    private var spanCache: LongSparseArray<EmojiManager>? = null
    /**
     * Memo of findViewById results; entries stay until clearViewCache, even after a view leaves
     * the hierarchy.
     */
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Row lists keyed by visual top; SparseArray iterates keys in ascending order, so rows are
     * drawn top to bottom.
     */
    private val emojiGroups = SparseArray<ArrayList<ImageViewEmoji>>()
    /**
     * Drawables used in the current frame; previousDrawables holds last frame's set while rows try
     * to reclaim them.
     */
    private val activeDrawables = ArrayList<EmojiGroupDrawable>()
    private val previousDrawables = ArrayList<EmojiGroupDrawable>()
    /**
     * Emptied row lists and idle drawables are kept here so each frame reuses objects instead of
     * allocating new ones.
     */
    private val recycledGroups = ArrayList<ArrayList<ImageViewEmoji>>()
    private val pooledDrawables = ArrayList<EmojiGroupDrawable>()

    /**
     * Starts at -1, which no child count equals, so the first dispatchDraw always rebuilds the
     * cache.
     */
    private var lastChildCount = -1

    /**
     * Rebuilds the cache only once scrolling settles, not on every scrolled pixel.
     */
    private val scrollListener = object : OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == SCROLL_STATE_IDLE) {
                updateSpanCache()
            }
        }
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    open fun findCachedViewById(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }
    }

    /**
     * Indexed by child position; slots for children that are not ImageViewEmoji stay null.
     */
    private val animatedEmojiSpans: Array<EmojiSpan?>
        get() {
            val spans = arrayOfNulls<EmojiSpan>(childCount)
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child is ImageViewEmoji) {
                    spans[i] = child.span
                }
            }
            return spans
        }

    private fun updateSpanCache() {
        // updateCache receives the old cache and returns the one to keep; the 2 is passed through
        // unchanged.
        spanCache = EmojiSpan.updateCache(2, this, animatedEmojiSpans, spanCache)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Children added or removed since the last frame change which spans are visible, so the
        // cache is refreshed before drawing.
        if (lastChildCount != childCount) {
            updateSpanCache()
            lastChildCount = childCount
        }
        // Last frame's row lists are emptied and kept for reuse before rows are rebuilt.
        for (i in 0 until emojiGroups.size()) {
            val views = emojiGroups.valueAt(i)
            views?.clear()
            recycledGroups.add(views)
        }
        emojiGroups.clear()
        // Group the emoji views by row (top coordinate)
        spanCache?.let {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child is ImageViewEmoji) {
                    // translationY is included so an item that is animating joins the row it
                    // currently appears in; views with the same integer top share one list.
                    val top = child.top + child.translationY.toInt()
                    var list = emojiGroups.get(top)
                    if (list == null) {
                        list = if (recycledGroups.isNotEmpty()) {
                            recycledGroups.removeAt(recycledGroups.size - 1)
                        } else {
                            ArrayList()
                        }
                        emojiGroups.put(top, list)
                    }
                    list?.add(child)
                }
            }
        }
        // Last frame's drawables move to previousDrawables so that each row below can claim the
        // one with its position; whatever remains unclaimed afterwards is idle.
        this.previousDrawables.clear()
        previousDrawables.addAll(activeDrawables)
        activeDrawables.clear()
        val time = System.currentTimeMillis()
        for (i in 0 until emojiGroups.size()) {
            val views = emojiGroups.valueAt(i) ?: continue
            val view = views[0]
            val position = view.position
            var drawable: EmojiGroupDrawable? = null
            for (j in 0 until previousDrawables.size) {
                if (previousDrawables[j].position == position) {
                    drawable = previousDrawables[j]
                    previousDrawables.removeAt(j)
                    break
                }
            }
            if (drawable == null) {
                drawable = if (pooledDrawables.isNotEmpty()) {
                    pooledDrawables.removeAt(pooledDrawables.size - 1)
                } else {
                    EmojiGroupDrawable()
                }
                drawable.position = position
                drawable.onAttachToWindow()
            }
            activeDrawables.add(drawable!!)
            drawable.imageViewEmojis = views
            canvas.save()
            // Moves the origin to the row's first view, so the drawable works in row coordinates;
            // offsetX lets it undo the horizontal part.
            canvas.translate(view.left.toFloat(), (view.y + view.paddingTop).toFloat())
            drawable.offsetX = view.left
            // EmojiGroupDrawable.draw ignores the time, width and height passed here and reads the
            // clock itself; the width would be, for example, 1080 - 2 * 12 = 1056.
            drawable.draw(canvas, time, measuredWidth - view.left * 2, view.measuredHeight - view.paddingBottom, 1f)
            canvas.restore()
        }
        // Keep at most three unused drawables for reuse, detach the rest
        for (i in 0 until previousDrawables.size) {
            val drawable = previousDrawables[i]
            // Pooled drawables are reset but not detached; only those beyond the three kept are
            // detached.
            if (pooledDrawables.size < 3) {
                pooledDrawables.add(drawable)
                drawable.imageViewEmojis = null
                drawable.reset()
            } else {
                drawable.onDetachFromWindow()
            }
        }
        previousDrawables.clear()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        addOnScrollListener(scrollListener)
        updateSpanCache()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeOnScrollListener(scrollListener)
        // Pairs with the updateSpanCache call in onAttachedToWindow; drawables are detached so
        // none stay bound to this window.
        EmojiSpan.releaseCache(this, spanCache)
        for (drawable in activeDrawables) drawable.onDetachFromWindow()
        activeDrawables.clear()
        for (drawable in pooledDrawables) drawable.onDetachFromWindow()
        pooledDrawables.clear()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Runs after every layout pass, because positions and visible spans may have changed.
        updateSpanCache()
    }

    /**
     * Draws one row of emoji; position ties it to a row across frames, and imageViewEmojis is
     * replaced each frame by dispatchDraw.
     */
    inner class EmojiGroupDrawable : DrawingInBackgroundThreadDrawable() {

        var position: Int = 0
        var imageViewEmojis: ArrayList<ImageViewEmoji>? = null
        var drawInBackgroundViews = ArrayList<ImageViewEmoji>()
        var offsetX: Int = 0
        private val interpolator = OvershootInterpolator(3f)

        override fun draw(canvas: Canvas, time: Long, w: Int, h: Int, alpha: Float) {
            if (imageViewEmojis == null) return
            // This override runs preparation and UI-thread drawing together and then resets, with
            // no row list kept between frames.
            prepareDraw(System.currentTimeMillis())
            drawInUiThread(canvas, alpha)
            reset()
        }

        /**
         * Draws only the views prepareDraw accepted, each through its holder at this drawable's
         * threadIndex.
         */
        override fun drawInBackground(canvas: Canvas) {
            for (i in 0 until drawInBackgroundViews.size) {
                val emoji = drawInBackgroundViews[i]
                val drawable = emoji.emojiDrawable
                drawable?.drawInBackground(canvas, emoji.backgroundThreadDrawHolder[threadIndex], false)
            }
        }

        override fun drawInUiThread(canvas: Canvas, alpha: Float) {
            val views = imageViewEmojis ?: return
            canvas.save()
            // Undoes the horizontal shift from dispatchDraw, so each view's own left and right can
            // be used directly.
            canvas.translate((-offsetX).toFloat(), 0f)
            for (emojiViewEmoji in views) {
                val cache = spanCache ?: continue
                val span = emojiViewEmoji.span ?: continue
                val drawable = cache.get(span.key())
                if (drawable != null) {
                    // The emoji is shifted down by 3% of the view height. For height 100 and
                    // paddings of 8, dy is 3 and the rect runs from 3 to 100 + 3 - 8 - 8 = 87,
                    // below a canvas already moved down by paddingTop.
                    val dy = (emojiViewEmoji.height * 0.03f).toInt()
                    // rectTmp2 is a shared scratch rect that is overwritten for every view, so its
                    // value must be used before the next iteration.
                    val rect = BaseAndroidUtilities.rectTmp2
                    rect[emojiViewEmoji.left + emojiViewEmoji.paddingLeft, dy, emojiViewEmoji.right - emojiViewEmoji.paddingRight] =
                        (emojiViewEmoji.measuredHeight + dy - emojiViewEmoji.paddingBottom - emojiViewEmoji.paddingTop)
                    // scaleX is used for both axes, scaling about the rect's center, so a view's
                    // press or scale animation carries over to the emoji.
                    val scale = emojiViewEmoji.scaleX
                    drawable.alpha = (255 * alpha).toInt()
                    drawable.bounds = rect
                    if (scale != 1f) {
                        canvas.save()
                        canvas.scale(scale, scale, rect.centerX().toFloat(), rect.centerY().toFloat())
                        drawable.drawEmoji(canvas, false)
                        canvas.restore()
                    } else {
                        drawable.drawEmoji(canvas, false)
                    }
                }
            }
            canvas.restore()
        }

        /**
         * Holders used for the finished frame are released, then the whole list is invalidated so
         * dispatchDraw runs again.
         */
        override fun onFrameReady() {
            super.onFrameReady()
            for (emoji in drawInBackgroundViews) {
                val drawHolder = emoji.backgroundThreadDrawHolder[threadIndex]
                drawHolder?.release()
            }
            this@AnimEmojiRecyclerview.invalidate()
        }

        /**
         * A view is queued only if its span has a cached EmojiManager with a receiver; others are
         * skipped and drawn by nothing this frame.
         */
        override fun prepareDraw(time: Long) {
            drawInBackgroundViews.clear()
            val views = imageViewEmojis ?: return
            for (imageViewEmoji in views) {
                val cache = spanCache ?: continue
                val span = imageViewEmoji.span ?: continue
                val drawable: EmojiManager? = cache.get(span.key())
                val receiver: ImageReceiver? = drawable?.receiver
                if (drawable != null && receiver != null) {
                    drawable.prepare(time)
                    // The receiver may return a new holder or reuse the one already in this
                    // thread's slot, so the result is stored back into that slot.
                    imageViewEmoji.backgroundThreadDrawHolder[threadIndex] = receiver.setDrawInBackgroundThread(imageViewEmoji.backgroundThreadDrawHolder[threadIndex], threadIndex)
                    imageViewEmoji.backgroundThreadDrawHolder[threadIndex]?.time = time
                    imageViewEmoji.backgroundThreadDrawHolder[threadIndex]?.overrideAlpha = 1f
                    drawable.alpha = 255
                    val dy = (imageViewEmoji.height * 0.03f).toInt()
                    val rect = BaseAndroidUtilities.rectTmp2
                    // Same rect as drawInUiThread, but with offsetX subtracted directly, because
                    // the background canvas has no translation to undo.
                    rect[imageViewEmoji.left + imageViewEmoji.paddingLeft - offsetX, dy, imageViewEmoji.right - imageViewEmoji.paddingRight - offsetX] =
                        (imageViewEmoji.measuredHeight + dy - imageViewEmoji.paddingTop - imageViewEmoji.paddingBottom)
                    imageViewEmoji.backgroundThreadDrawHolder[threadIndex]?.setBounds(rect)
                    imageViewEmoji.emojiDrawable = drawable
                    imageViewEmoji.imageReceiver = receiver
                    drawInBackgroundViews.add(imageViewEmoji)
                }
            }
        }
    }
}
