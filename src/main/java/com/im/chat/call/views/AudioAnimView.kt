/*
 * Draws four rounded vertical bars that jump between random heights to show audio activity, and
 * redraws them on a main-thread Handler tick. setAudioLevel turns a level into the tick delay and
 * decides whether the bars may grow tall. resume starts the tick loop; each tick invalidates the
 * view and posts the next tick while running is true. Every onDraw calls getBarRect for each bar,
 * and each call rerolls the shared pattern field, so the heights change on every redraw. pause,
 * stopAnimation and a non-visible setVisibility clear running and the pending ticks, which ends
 * the loop.
 */
package com.im.chat.call.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.View
import com.im.R
import java.lang.ref.WeakReference
import kotlin.random.Random

class AudioAnimView constructor(
    context: Context,
    attributeSet: AttributeSet
) : View(
    context, attributeSet
) {
    private var paused = false
    private var audioLevel = 0
    private var pattern = 0
    private var running = false
    private var barColor = -1
    private var frameDelay = 400L
    private val marginMax by lazy { resources.getDimension(R.dimen.dp_2) }
    private val marginMin by lazy { resources.getDimensionPixelSize(R.dimen.dp_1) }
    private val paint by lazy {
        Paint().apply {
            color = barColor
            isAntiAlias = true
        }
    }
    /**
     * Read once, on first use from onDraw, so later frames keep the height measured at that
     * moment.
     */
    private val animViewHeight by lazy {
        measuredHeight.toFloat()
    }
    private val handler = AnimHandler(this)

    /**
     * Holds the view through a WeakReference so pending ticks do not keep it alive; once the view
     * is gone, the tick is dropped and the loop ends.
     */
    class AnimHandler(obj: AudioAnimView) : Handler(Looper.getMainLooper()) {
        private val viewRef: WeakReference<AudioAnimView> = WeakReference(obj)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val view = viewRef.get() ?: return
            view.invalidate()
            view.scheduleNext()
        }
    }

    /**
     * Returns the rect for bar randomPattern (0 to 3), marginMax wide and centred vertically. Its
     * left edge is marginMin plus two bar widths per index, so bar 3 spans marginMin+6*marginMax
     * to marginMin+7*marginMax, which leaves marginMin free on the right of the width set in
     * onMeasure.
     */
    private fun getBarRect(randomPattern: Int): RectF {
        val rect = RectF()
        // Rerolls pattern on every call, so each bar gets its own height.
        getRandom()

        // Bar height is the full, half or a third of the view height
        val height = when (pattern) {
            1 -> {
                animViewHeight
            }
            2 -> {
                animViewHeight / 2
            }
            else -> {
                animViewHeight / 3
            }
        }
        val startY = (measuredHeight - height) / 2
        val startX = marginMin + 2 * randomPattern * marginMax
        rect.set(startX, startY, startX + marginMax, startY + height)
        return rect
    }

    private fun scheduleNext() {
        if (!running) {
            return
        }
        // Drops any pending tick first so at most one is ever queued, even when resume and a tick
        // both schedule.
        handler.removeMessages(MSG_ANIM_TICK)
        handler.sendEmptyMessageDelayed(MSG_ANIM_TICK, frameDelay)
    }

    /**
     * Below level 65 the bars stay at a third of the height. Otherwise it picks 1 to 3 again until
     * the value differs from the previous pattern, so neighbouring bars never share a height.
     */
    private fun getRandom() {
        if (audioLevel < 65) {
            pattern = 3
            return
        }
        val rand = (1..3).random(Random)
        if (rand == pattern) {
            getRandom()
        } else {
            pattern = rand
        }
    }

    fun stop() {
        stopAnimation()
    }

    fun pause() {
        if (paused) {
            return
        }
        paused = true
        stopAnimation()
        invalidate()
    }

    fun resume() {
        if (running) {
            return
        }
        running = true
        paused = false
        scheduleNext()
    }

    fun stopAnimation() {
        if (!running) {
            return
        }
        running = false
        handler.removeMessages(MSG_ANIM_TICK)
        handler.removeCallbacksAndMessages(null)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawRoundRect(getBarRect(0), marginMax, marginMax, paint)
        canvas?.drawRoundRect(getBarRect(1), marginMax, marginMax, paint)
        canvas?.drawRoundRect(getBarRect(2), marginMax, marginMax, paint)
        canvas?.drawRoundRect(getBarRect(3), marginMax, marginMax, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
            MeasureSpec.makeMeasureSpec(
                (7 * marginMax + 2 * marginMin).toInt(),
                MeasureSpec.EXACTLY
            ), heightMeasureSpec
        )
    }

    /**
     * Maps the level to a tick delay: 50 (after a louder level) gives 1950 ms, 70 gives 1860, 85
     * gives 2000+765=2765, and 90 or more gives 100. Two levels below 65 in a row only pause.
     */
    fun setAudioLevel(level: Int) {
        var delay = 400L
        when {
            level < 65 -> {
                if (this.audioLevel < 65) {
                    pause()
                    return
                }
                delay = 2000L - level
            }
            level < 80 -> {
                delay = 2000L - level * 2
            }
            level < 90 -> {
                delay = 2000L + level * 9
            }
            else -> {
                delay = 100L
            }
        }
        this.audioLevel = level
        this.frameDelay = delay
        // pause does nothing once already paused, and resume then sets running and posts the first
        // tick. If the loop is already running, the new delay takes effect from the next tick.
        if (!this.running) {
            pause()
            resume()
        }
    }

    fun setColor(color: Int) {
        barColor = color
        paint.color = color
        invalidate()
    }

    override fun setVisibility(visibility: Int) {
        // Acts only on a real change, and starts or stops the tick loop before the base class
        // applies the new value.
        if (visibility == this.visibility) {
            return
        }
        if (visibility == View.VISIBLE) {
            resume()
        } else {
            stopAnimation()
        }
        super.setVisibility(visibility)
    }

    companion object {
        const val MSG_ANIM_TICK = 257
    }
}
