/*
 * Draws a ring with one arc per enabled entry that has a positive size, each arc sweeping its
 * share of the enabled sum clockwise from 12 o'clock, and maps a finger lift back to the arc under
 * it. setData stores the entries, then either redraws at once or runs a 400 ms animator whose
 * value scales every sweep so the ring grows in. onDraw and onTouchEvent walk the entries in the
 * same order and skip the same ones, so their angles line up.
 */
package com.im.setting.dataManager

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import com.im.chat.chatwindow.widgets.BaseLayout

/**
 * Ring chart of sizes: one arc per enabled entry, its sweep the entry's share of the total.
 * Tapping an arc reports its index through onItemSelected; setData may animate the arcs in.
 */
open class CacheChart(context: Context) : View(context) {
    /**
     * Stroke style with useCenter false paints a ring of dp16 width rather than pie slices.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = BaseLayout.getDp16().toFloat()
    }
    private val rect = RectF()
    private var entries: Array<out Entry> = emptyArray()
    private var total = 0L
    /**
     * Fraction of each sweep that is drawn, from 0 to 1; it stays at 1 when no animation runs.
     */
    private var progress = 1f
    private var animator: ValueAnimator? = null
    var isInSelectMode = false

    val isAnimating: Boolean
        get() = animator?.isRunning == true

    class Entry(val size: Long, val enabled: Boolean) {
        companion object {
            @JvmStatic
            fun of(size: Long, enabled: Boolean): Entry = Entry(size, enabled)
        }
    }

    /**
     * total is only the fallback divisor used by enabledSum. A running animator is cancelled first
     * so that two animators never write progress at once.
     */
    fun setData(total: Long, animated: Boolean, vararg entries: Entry) {
        this.total = total
        this.entries = entries
        animator?.cancel()
        if (animated) {
            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 400
                addUpdateListener {
                    progress = it.animatedValue as Float
                    invalidate()
                }
                start()
            }
        } else {
            progress = 1f
            invalidate()
        }
    }

    /** Called with selected true when the arc at index is tapped. */
    open fun onItemSelected(index: Int, selected: Boolean) {}

    override fun onDraw(canvas: Canvas) {
        // The oval is inset by half the stroke so the stroke's outer edge stays inside the view; a
        // 48 px stroke on a 400 px view gives a rect from 24 to 376.
        val inset = paint.strokeWidth / 2
        rect.set(inset, inset, width - inset, height - inset)
        val sum = enabledSum()
        if (sum <= 0) return
        var start = -90f
        entries.forEachIndexed { index, entry ->
            if (!entry.enabled || entry.size <= 0) return@forEachIndexed
            // Sizes 300 and 100 with a sum of 400 give sweeps of 270° and 90°; at progress 0.5
            // they draw as 135° and 45°.
            val sweep = 360f * entry.size / sum * progress
            // The color follows the entry index, not the arc's place among the drawn arcs, so a
            // skipped entry keeps its color slot.
            paint.color = COLORS[index % COLORS.size]
            canvas.drawArc(rect, start, sweep, false, paint)
            start += sweep
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // DOWN is consumed so that the view also receives the later UP.
        if (event.action == MotionEvent.ACTION_DOWN) return true
        if (event.action != MotionEvent.ACTION_UP) return super.onTouchEvent(event)
        val sum = enabledSum()
        if (sum <= 0) return true
        // Angle clockwise from 12 o'clock, matching where onDraw starts the first arc.
        val angle = (Math.toDegrees(Math.atan2((event.y - height / 2f).toDouble(), (event.x - width / 2f).toDouble())) + 450) % 360
        // progress is not applied here, so the hit areas are the full final arcs. A tap straight
        // right of the centre gives (0+450)%360 = 90°.
        var start = 0.0
        entries.forEachIndexed { index, entry ->
            if (!entry.enabled || entry.size <= 0) return@forEachIndexed
            val sweep = 360.0 * entry.size / sum
            if (angle >= start && angle < start + sweep) {
                // Only the arc that was hit is reported, always with selected true; a tap that
                // lands in no arc is still consumed.
                onItemSelected(index, true)
                return true
            }
            start += sweep
        }
        return true
    }

    /**
     * When the enabled sizes sum to zero or less, total is used instead; if total is also zero,
     * onDraw and onTouchEvent stop early.
     */
    private fun enabledSum(): Long = entries.filter { it.enabled }.sumOf { it.size }.let { if (it > 0) it else total }

    companion object {
        private val COLORS = intArrayOf(
            0xFF3DA5F4.toInt(), 0xFF58CB5A.toInt(), 0xFFF5A623.toInt(), 0xFFB072E4.toInt(),
            0xFFEC5E5E.toInt(), 0xFF34C4C4.toInt(), 0xFFF2C94C.toInt(), 0xFF8E99A8.toInt()
        )
    }
}
