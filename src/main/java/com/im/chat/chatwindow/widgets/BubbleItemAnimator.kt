/*
 * Plays a bubble burst over a chat list when an item appears, and gives every other list animation
 * no motion. animateAppearance records the new holder on the decoration, and runPendingAnimations
 * asks the listener for a bitmap and starts the decoration's 3-second animator. Each animator tick
 * invalidates the parent view, and the decoration's onDrawOver then draws that bitmap at 30 random
 * spots: each spot first grows, then swings along a sine path while rising. isRunning and
 * getAnimatingHolder read the decoration's animator, so nothing counts as animating until a
 * decoration has been set, attached or found.
 */
package com.im.chat.chatwindow.widgets

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ItemAnimator.ItemHolderInfo
import java.util.Random
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sin

class BubbleItemAnimator(private val listener: Listener) :
    ChatItemAnimator() {
    /**
     * The view to draw into: set by attachTo, or taken from the first appearing item's parent.
     */
    private var container: ViewGroup? = null
    private var decoration: BubbleDecoration? = null
    /**
     * Copy of the holder whose bubbles are playing, kept after the decoration clears its own copy
     * in runPendingAnimations.
     */
    private var animatingHolder: RecyclerView.ViewHolder? = null

    /**
     * Sets the bounds directly, keeping width and height, without requesting a layout pass.
     */
    private fun placeView(
        view: View,
        x_: Int, y_: Int,
    ) {
        val width = view.width
        val height = view.height

        view.left = x_
        view.right = view.left + width

        view.top = y_
        view.bottom = view.top + height
    }

    /**
     * Returns null while the decoration's animator is stopped, even if a holder was recorded.
     */
    override fun getAnimatingHolder(): RecyclerView.ViewHolder? {
        return if (!isRunning()) null else animatingHolder
    }

    override fun getBubbleDecoration(): RecyclerView.ItemDecoration? {
        return decoration
    }

    /**
     * Only a BubbleDecoration or null is accepted; any other decoration leaves the current one
     * unchanged.
     */
    override fun setBubbleDecoration(decoration: RecyclerView.ItemDecoration?) {
        if (decoration != null && decoration !is BubbleDecoration) return
        this.decoration = decoration as? BubbleDecoration
    }

    /**
     * A decoration set after this call is not handed the container here; its onDrawOver adopts the
     * list instead.
     */
    override fun attachTo(container: ViewGroup) {
        this.container = container
        decoration?.setParentView(container)
    }

    override fun animateAppearance(
        viewHolder: RecyclerView.ViewHolder,
        preLayoutInfo: ItemHolderInfo?,
        postLayoutInfo: ItemHolderInfo,
    ): Boolean {
        // Returning false tells RecyclerView there is nothing pending for this item.
        val shouldSkip = listener.shouldSkip(viewHolder)
        if (shouldSkip) {
            dispatchAnimationFinished(viewHolder)
            return false
        }
        // With no container yet, the item's parent is used, and if it is a RecyclerView its first
        // BubbleDecoration is adopted.
        if (container == null) {
            container = viewHolder.itemView.parent as ViewGroup
            if (container is RecyclerView) {
                // Pick up the first bubble decoration attached to the list
                for (index in 0 until (container as RecyclerView).itemDecorationCount) {
                    val dec = (container as RecyclerView).getItemDecorationAt(index)

                    if (dec is BubbleDecoration) {
                        decoration = dec
                        break
                    }
                }

            }
        }

        // A waiting holder at or before this position wins: with one waiting at 5, new items at 5
        // or 7 are only finished, while one at 3 replaces it.
        val animatingHolder = decoration?.getAnimatingHolder()
        if (animatingHolder != null &&
            animatingHolder.bindingAdapterPosition <= viewHolder.bindingAdapterPosition
        ) {
            dispatchAnimationFinished(viewHolder)
            return true
        }

        // The item is finished at once because only the decoration draws the effect; returning
        // true makes RecyclerView call runPendingAnimations.
        decoration?.setAnimatingHolder(viewHolder)
        dispatchAnimationFinished(viewHolder)
        return true
    }

    override fun animateChange(
        oldHolder: RecyclerView.ViewHolder,
        newHolder: RecyclerView.ViewHolder,
        preLayoutInfo: ItemHolderInfo,
        postLayoutInfo: ItemHolderInfo,
    ): Boolean {
        // The same holder is finished only once when old and new are one object.
        dispatchAnimationFinished(oldHolder)
        if (newHolder != oldHolder) {
            dispatchAnimationFinished(newHolder)
        }
        return false
    }

    override fun animateDisappearance(
        viewHolder: RecyclerView.ViewHolder,
        preLayoutInfo: ItemHolderInfo,
        postLayoutInfo: ItemHolderInfo?,
    ): Boolean {
        // The finally block runs after either return below.
        try {
            val shouldSkip = listener.shouldSkip(viewHolder)
            if (shouldSkip) {
                dispatchAnimationFinished(viewHolder)
                return false
            }

            // Move the removed item out of sight to the left
            placeView(
                view = viewHolder.itemView,
                x_ = -viewHolder.itemView.width * 2,
                y_ = viewHolder.itemView.top,
            )
            dispatchAnimationFinished(viewHolder)
            return true
        } finally {
            // A holder left non-recyclable is made recyclable and finished a second time.
            if (!viewHolder.isRecyclable) {
                viewHolder.setIsRecyclable(true)
                dispatchAnimationFinished(viewHolder)
            }
        }
    }

    override fun animatePersistence(
        viewHolder: RecyclerView.ViewHolder,
        preLayoutInfo: ItemHolderInfo,
        postLayoutInfo: ItemHolderInfo,
    ): Boolean {
        dispatchAnimationFinished(viewHolder)
        return false
    }

    /**
     * Bubbles stop only when this item is the one they play for.
     */
    override fun endAnimation(item: RecyclerView.ViewHolder) {
        if (animatingHolder == item) {
            decoration?.stopAnimation()
        }
        dispatchAnimationFinished(item)
    }

    override fun endAnimations() {
        decoration?.stopAnimation()
        dispatchAnimationsFinished()
    }

    override fun isRunning(): Boolean {
        return decoration?.isAnimating() ?: false
    }


    /**
     * If the target or its bitmap is null, this returns before clearing the decoration's holder,
     * so that holder stays waiting.
     */
    override fun runPendingAnimations() {
        decoration?.apply {
            if (getAnimatingHolder() != null) {
                val targetData = listener.obtainTarget(getAnimatingHolder()!!)

                if (targetData == null) return
                val bitmap = targetData.bitmap ?: return

                this@BubbleItemAnimator.animatingHolder = getAnimatingHolder()
                startAnimation(bitmap)
            }

            setAnimatingHolder(null)
        }
    }


    /**
     * Draws the bubble overlay, and holds the waiting holder, the bitmap and the animator that
     * drives the frames.
     */
    class BubbleDecoration : RecyclerView.ItemDecoration() {
        companion object {
            const val BUBBLE_COUNT = 30

            /**
             * Runs on every animator tick; the redraw it causes is what calls onDrawOver.
             */
            private fun invalidateOnUpdate( decoration : BubbleDecoration, it: ValueAnimator) {
               decoration.parentView?.invalidate()
            }
        }

        private var parentView: ViewGroup? = null
        /**
         * Bitmap taken over from startAnimation and recycled when a later start replaces it.
         */
        private var overlayBitmap: Bitmap? = null

        /**
         * Animator value seen at the previous draw; the gap to the current value drives growth and
         * swing.
         */
        private var lastValue = 0

        private var animatingHolder: RecyclerView.ViewHolder? = null
        private var topBound = 0
        private var bottomBound = 0
        private var leftBound = 0
        private var rightBound = 0

        private val fillPaint = Paint()
        private val bitmapPaint = Paint()
        private val bubbles = mutableListOf<Bubble>()
        private val animator = ValueAnimator()
        private val matrix = Matrix()

        /**
         * Needs parentView set and positive right and bottom bounds, because Random.nextInt
         * rejects a bound of zero or less. Example: width 1080 and height 2000 with no padding
         * give x in 0..1079 and y in 500..2499.
         */
        private fun resetBubbles() {
            val random = Random()
            bottomBound = parentView!!.height - parentView!!.paddingBottom
            topBound = parentView!!.paddingTop
            rightBound = parentView!!.width - parentView!!.paddingRight
            leftBound = parentView!!.paddingLeft

            repeat(30) { num ->
                val x_ = (leftBound + random.nextInt(rightBound))
                val y_ = (bottomBound / 4 + random.nextInt(bottomBound))
                // startAngle 1..100 is the animator value at which this bubble starts showing.
                val angle = random.nextInt(100) + 1

                // Existing Bubble objects are reset in place; only the first call appends them.
                if (bubbles.size > num) {
                    bubbles[num].apply {
                        x = x_.toFloat()
                        y = y_.toFloat()
                        startAngle = angle
                        scaleValue = 0f
                        startMoveAngle = 180
                    }
                } else
                    bubbles += Bubble(
                        x_.toFloat(),
                        y_.toFloat(),
                        angle,
                        0f,
                    )
            }
        }

        init {
            fillPaint.color = Color.BLUE
            fillPaint.isAntiAlias = true
            bitmapPaint.isAntiAlias = true


            // Over 3000 ms the values 0..720 set in startAnimation rise by 0.24 per millisecond.
            animator.duration = 3000
            animator.interpolator = LinearInterpolator()
            animator.addUpdateListener { invalidateOnUpdate (this, it) }
        }

        /**
         * Degrees go to radians with 3.14 as pi; at 180 the sine is near zero, so a bubble sits
         * near its own x, and at 270 it is about radius to the left.
         */
        private fun computeX(bubble: Bubble, radius: Int, angle: Int): Double {
            return bubble.x + radius * sin(angle * 3.14 / 180)
        }

        /**
         * Lifts by 10·|sin(angle)|; onDrawOver writes the result back into y, so the rise adds up
         * frame by frame.
         */
        private fun computeY(bubble: Bubble, radius: Int, angle: Int): Double {
            return bubble.y - 10 * abs(sin(angle * 3.14 / 180))
        }

        /**
         * After the cancel, onDrawOver draws nothing, so this redraw clears the bubbles.
         */
        fun stopAnimation() {
            animator.cancel()
            parentView?.invalidate()
            animatingHolder = null
        }

        fun getAnimatingHolder() = animatingHolder

        fun getParentView() = parentView

        fun isAnimating() = animator.isRunning

        /**
         * Does nothing without a waiting holder; the bitmap is adopted and the animator started
         * only when parentView is set.
         */
        fun startAnimation(bp: Bitmap) {
            if (animatingHolder == null) return

            if (animator.isRunning) stopAnimation()

            resetBubbles()
            animator.setIntValues(0, 720)

            lastValue = 0

            if (parentView != null) {
                overlayBitmap?.let {
                    it.recycle()
                    overlayBitmap = null
                }
                overlayBitmap = bp
                animator.start()
            }
        }

        fun setAnimatingHolder(holder: RecyclerView.ViewHolder?) {
            animatingHolder = holder
        }

        fun setParentView(parent: ViewGroup?) {
            this.parentView = parent
        }

        /**
         * The first list that draws becomes the parent when none was attached.
         */
        override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDrawOver(canvas, parent, state)
            if (parentView == null) parentView = parent

            if (animator.isRunning) {
                overlayBitmap?.let { bp ->
                    if (bp.isRecycled) return
                    val currentValue = animator.animatedValue as Int
                    // For example, 100 at the previous draw and 130 now give a delta of 30.
                    val delta = currentValue - lastValue
                    lastValue = currentValue
                    val radius = parentView!!.width / 2
                    // lastValue has already moved on, so frames skipped here still count toward
                    // the next delta.
                    if (bottomBound <= 0) return
                    // Each bubble first grows to full size, then swings along a sine path
                    bubbles.forEach { bubble ->
                        if (currentValue < bubble.startAngle) return@forEach
                        matrix.reset()
                        // Growth phase: a delta of 30 raises the scale from 0 to 0.3, drawn at the
                        // angle-180 spot; min caps the scale at exactly 1, which ends this phase.
                        if (bubble.scaleValue < 1f) {
                            val scale = min(bubble.scaleValue + (delta / 100f), 1f)
                            bubble.scaleValue = scale
                            matrix.postScale(scale, scale)
                            val x_ = computeX(bubble, radius, 180)
                            val y_ = computeY(bubble, radius, 180)
                            matrix.postTranslate(x_.toFloat(), y_.toFloat())
                            if (bubble.scaleValue == 1f) bubble.startMoveAngle = 180
                        } else {
                            // Swing phase: the angle advances by half the delta, so 180 becomes
                            // 195. That folds to 165 and gives a scale of 165/90 ≈ 1.83; a folded
                            // zero is replaced by 1.
                            val moveAngle = bubble.startMoveAngle + delta / 2
                            bubble.startMoveAngle = moveAngle
                            val x_ = computeX(bubble, radius, moveAngle)
                            val y_ = computeY(bubble, radius, moveAngle)
                            val deltaHeight = if (moveAngle > 180) 360 - moveAngle else moveAngle
                            val scale = abs((deltaHeight.takeIf { it != 0 } ?: 1) / 90f)
                            matrix.postScale(scale, scale)
                            matrix.postTranslate(x_.toFloat(), y_.toFloat())
                            bubble.y = y_.toFloat()
                        }
                        canvas.drawBitmap(bp, matrix, bitmapPaint)
                    }
                }
            }
        }

        /**
         * x and y are in parent pixels; scaleValue runs from 0 to 1 in the growth phase;
         * startMoveAngle is the current swing angle in degrees.
         */
        private data class Bubble(
            var x: Float,
            var y: Float,
            var startAngle: Int,
            var scaleValue: Float,
            var startMoveAngle: Int = 180,
        )

    }

    /**
     * The decoration keeps this bitmap and recycles it when its next animation starts.
     */
    data class TargetData(
        val bitmap: Bitmap,
    )

    /**
     * shouldSkip is consulted on appearance and disappearance; obtainTarget is consulted once per
     * run of pending animations.
     */
    interface Listener {
        fun shouldSkip(holder: RecyclerView.ViewHolder): Boolean

        fun obtainTarget(holder: RecyclerView.ViewHolder): TargetData
    }
}
