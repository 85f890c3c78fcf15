/*
 * Plays a send-style effect for one newly appeared chat item in a RecyclerView. Instead of showing
 * the item, the list draws a bitmap supplied by the callback over itself: the bitmap scales up and
 * back, then flies to a target spot. A vibration follows, and the items laid out after it make a
 * staggered jump up and down. animateAppearance picks a single pending holder,
 * runPendingAnimations builds and starts the chain, and BitmapDecoration redraws the bitmap from
 * the live animator values on each invalidate. Per-holder animators live in HolderAnimators, keyed
 * by holder hashCode and recycled through two small pools; changes, persistence and disappearances
 * finish without animating.
 */
package com.im.chat.chatwindow.widgets

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ItemAnimator.ItemHolderInfo
import androidx.recyclerview.widget.RecyclerView.ItemDecoration
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.zenlenix.utils.LogUtils
import com.im.main.MyApplication
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.sin

/**
 * reverseOrder decides which of several appearing items gets the effect, otherJumpDistance is the
 * base jump height for the following items, maxScale is the peak scale of the bitmap, and listener
 * supplies the bitmap and its target and performs every view shift.
 */
class VibratingItemAnimator(
    private val reverseOrder: Boolean = false,
    private val otherJumpDistance: Int,
    private val maxScale: Float = 4f,
    private val listener: AnimationCallback
) : ChatItemAnimator() {

    /**
     * Set by attachTo, or lazily from the first appearing item's parent; the wave of jumps only
     * runs when it is a RecyclerView, and centring and the off-screen shift read its size.
     */
    private var recyclerView: ViewGroup? = null
    
    /**
     * Animator groups currently in use, keyed by holder hashCode; isRunning and the cancel paths
     * scan this map.
     */
    private val activeAnimations = HashMap<Int, HolderAnimators>()
    /**
     * Holders whose effect is in progress, keyed by hashCode; update listeners invalidate only
     * while their hash is present, and the cancel path uses the entry to move the view back.
     */
    private val animatingHolders = HashMap<Int, ViewHolder>()
    
    /**
     * The one appearing holder chosen since the last runPendingAnimations; cleared once that call
     * has consumed it.
     */
    private var pendingHolder: ViewHolder? = null
    private var decoration: BitmapDecoration? = null
    /**
     * Holder whose effect was last started; only reported while isRunning is true.
     */
    private var animatingHolder: ViewHolder? = null
    /**
     * Looked up once at construction from the application context.
     */
    private val vibrator =
        MyApplication.getInstance4().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    companion object {
        private val TAG = VibratingItemAnimator::class.java.simpleName

        /**
         * Capacity of each pool; release keeps at most POOL_SIZE - 1 entries and drops the rest.
         */
        private const val POOL_SIZE = 20
    }

    private val holderPool = arrayOfNulls<HolderAnimators>(POOL_SIZE)
    private var holderPoolSize = 0

    private val animatorPool = arrayOfNulls<ValueAnimator>(POOL_SIZE)
    private var animatorPoolSize = 0

    /**
     * Returns a group to the pool, zeroing its hash so its listeners no longer match the released
     * holder and cancelling a sequence still running; when the pool is full the group is simply
     * dropped.
     */
    private fun releaseHolderAnim(anims: HolderAnimators) {
        synchronized(holderPool) {
            if (holderPoolSize < POOL_SIZE - 1) {
                anims.holderHash = 0
                if (anims.sequenceSet.isRunning) {
                    anims.sequenceSet.cancel()
                }
                holderPool[holderPoolSize++] = anims
            }
        }
    }
    /**
     * Strips update listeners before pooling, because each use adds a new listener bound to a
     * specific child view.
     */
    private fun releaseAnimator(animator: ValueAnimator) {
        synchronized(animatorPool) {
            if (animatorPoolSize < POOL_SIZE - 1) {
                animator.removeAllUpdateListeners()
                if (animator.isRunning) {
                    animator.cancel()
                }
                animatorPool[animatorPoolSize++] = animator
            }
        }
    }

    /**
     * Builds the jump wave for the children after the target and then the full sequence: scale,
     * then move to target, then the wave when any child qualifies. A new sequenceSet is created on
     * every call, so its listeners are never stacked on a reused group. It always returns true.
     */
    private fun initOtherAnim(anims: HolderAnimators): Boolean {
        anims.otherAnimators.clear()
        anims.holderRefs.clear()
        recyclerView?.takeIf { it is RecyclerView }?.let {
            val recyclerView = it as RecyclerView
            val count = recyclerView.childCount
            var totalDelay = 0L
            var count2 = 0
            var reached = false
            for (i in 0 until count) {
                val child = recyclerView.getChildAt(i)
                val childHolder = recyclerView.getChildViewHolder(child)

                val d = 5
                // Stagger factor |sin(5 * count2)|, e.g. 0 for the first jumper and about 0.959
                // for the second.
                val delay = abs((d * count2).let { sin(it.toDouble()) })
                // Integer division makes later jumps lower; with otherJumpDistance 10: 20 + 20/3 =
                // 26 for count2 0, then 25, then 24.
                val moveY = otherJumpDistance * 2f + (otherJumpDistance * 2) / (count2 + 3) * (3 - 2)

                // Staggered start delay for the items that jump after the target
                totalDelay = if (totalDelay == 0L) ((d * count2) / 2 + ((d * count2) * 5) * delay).toLong()
                else (totalDelay + ((d * count2) * 3) * delay).toLong()

                // Children are walked in layout order, so only those after the target's view take
                // part; before it count2 stays 0 and totalDelay stays 0.
                if (!reached) {
                    if (childHolder.hashCode() == anims.holderHash) {
                        reached = true
                    }
                }

                // Skips the target itself and any child whose bottom lies above the top edge.
                if (
                    reached
                    && childHolder.hashCode() != anims.holderHash
                    && (child.bottom + 0) >= 0
                ) {
                    val anim = obtainAnimator()
                    anim.setFloatValues(0f, -moveY)
                    anim.addUpdateListener {
                        val value = it.animatedValue as Float
                        translateView(child, child.translationX, value)
                    }
                    // One reverse repeat makes each child go up by moveY and come back to 0.
                    anim.repeatCount = 1
                    anim.repeatMode = ValueAnimator.REVERSE
                    anim.startDelay = totalDelay

                    // Insertion order does not affect playTogether; holderRefs keeps the children
                    // in the order they were found so the cancel path can reset them.
                    anims.otherAnimators.add(0, anim)
                    anims.holderRefs.add(WeakHolderRef(WeakReference(childHolder)))
                    count2++
                }
            }
        }

        // No child after the target means the sequence ends after the move to the target.
        if (anims.otherAnimators.isEmpty()) {
            LogUtils.warn(TAG, "initOtherAnim otherAnimList.isEmpty()")
        }

        anims.otherAnimSet = AnimatorSet()
        if (anims.otherAnimators.isNotEmpty()) {
            anims.otherAnimSet!!.playTogether(*anims.otherAnimators.toTypedArray())
            anims.otherAnimSet!!.duration = 180
            anims.otherAnimSet!!.interpolator = AccelerateDecelerateInterpolator()
            anims.otherAnimSet!!.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                // On normal end every child is already back at 0 by the reverse repeat, so only
                // the pooled animators are released.
                override fun onAnimationEnd(animation: Animator) {
                    anims.holderRefs.clear()
                    anims.otherAnimators.forEach { releaseAnimator(it) }
                    anims.otherAnimators.clear()
                }

                // A cancel can stop a child mid-jump, so each child still alive is moved back to
                // 0,0 before releasing.
                override fun onAnimationCancel(animation: Animator) {
                    anims.holderRefs.forEach { weakRef ->
                        weakRef.holderRef.get()?.let { holder ->
                            translateView(holder.itemView, 0f, 0f)
                        }
                    }
                    anims.holderRefs.clear()
                    anims.otherAnimators.forEach { releaseAnimator(it) }
                    anims.otherAnimators.clear()
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
        }

        anims.sequenceSet = AnimatorSet()
        if (anims.otherAnimators.isNotEmpty()) {
            anims.sequenceSet.playSequentially(anims.scaleAnimator, anims.targetSet, anims.otherAnimSet!!)
        } else {
            anims.sequenceSet.playSequentially(anims.scaleAnimator, anims.targetSet)
        }
        anims.sequenceSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            // Frees the group for reuse and reports the animator as finished to RecyclerView.
            override fun onAnimationEnd(animation: Animator) {
                animatingHolders.remove(anims.holderHash)
                activeAnimations.remove(anims.holderHash)?.let { removedAnims ->
                    releaseHolderAnim(removedAnims)
                }
                dispatchAnimationsFinished()
            }

            // A cancelled run may leave the target view shifted off-screen, so it is moved back
            // before cleanup.
            override fun onAnimationCancel(animation: Animator) {
                animatingHolders.remove(anims.holderHash)?.let {
                    translateView(it.itemView, 0f, 0f)
                }
                activeAnimations.remove(anims.holderHash)?.let { removedAnims ->
                    releaseHolderAnim(removedAnims)
                }
                dispatchAnimationsFinished()
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        return true
    }

    /**
     * Adds the listeners and timings once per new group; pooled groups keep them, so this must not
     * run again on reuse. The animated values themselves come later from setAnimValues.
     */
    private fun initMainAnim(anims: HolderAnimators) {
        anims.scaleAnimator.apply {
            // 400 ms for 1 → maxScale → 1; each frame invalidates so BitmapDecoration redraws.
            duration = 2 * 200
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                if (animatingHolders[anims.holderHash] != null) {
                    recyclerView?.invalidate()
                }
            }
        }
        // 200 ms flight of the bitmap to targetLeft/targetTop, accelerating.
        anims.targetSet.duration = 1 * 200
        anims.targetSet.interpolator = AccelerateInterpolator()
        anims.targetSet.playTogether(anims.xAnimator, anims.yAnimator)
        anims.targetSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                val animatingHolder = animatingHolders[anims.holderHash]
                if (animatingHolder != null) {
                    // Pattern waits 200 ms, then vibrates 200 ms, and does not repeat (-1). Moving
                    // the view back to 0,0 then reveals the real item where the bitmap landed.
                    vibrator.vibrate(longArrayOf(200, 200), -1)

                    animatingHolder.let {
                        translateView(it.itemView, 0f, 0f)
                    }
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        // The x and y flights also invalidate per frame, only while the holder is still animating.
        anims.xAnimator.addUpdateListener {
            if (animatingHolders[anims.holderHash] != null) {
                recyclerView?.invalidate()
            }
        }
        anims.yAnimator.addUpdateListener {
            if (animatingHolders[anims.holderHash] != null) {
                recyclerView?.invalidate()
            }
        }
    }

    /**
     * Pops from the pool when possible, otherwise creates a new animator; callers set values,
     * delay and listeners each time.
     */
    private fun obtainAnimator(): ValueAnimator {
        return synchronized(animatorPool) {
            if (animatorPoolSize <= 0) {
                ValueAnimator()
            } else {
                animatorPool[--animatorPoolSize]!!
            }
        }
    }

    /**
     * A new group gets its listeners here; a pooled one only gets the new hash.
     */
    private fun obtainHolderAnim(holder: ViewHolder): HolderAnimators {
        return synchronized(holderPool) {
            if (holderPoolSize <= 0) {
                HolderAnimators(holder.hashCode()).also {
                    initMainAnim(it)
                }
            } else {
                holderPool[--holderPoolSize]!!.also {
                    it.holderHash = holder.hashCode()
                }
            }
        }
    }

    /**
     * Changes layout bounds directly, keeping width and height, rather than translation.
     */
    private fun placeView(view: View, left: Int, top: Int) {
        val width = view.width
        val height = view.height
        view.left = left
        view.right = view.left + width
        view.top = top
        view.bottom = view.top + height
    }

    /**
     * All view movement goes through the callback.
     */
    private fun translateView(view: View, x: Float, y: Float) {
        listener.moveView(view, x, y)
    }

    override fun getAnimatingHolder(): ViewHolder? {
        return if (isRunning) animatingHolder else null
    }

    override fun getBubbleDecoration(): ItemDecoration? {
        return decoration
    }

    /**
     * Anything other than null or a BitmapDecoration is ignored, leaving the current decoration in
     * place.
     */
    override fun setBubbleDecoration(decoration: ItemDecoration?) {
        if (decoration == null || decoration is BitmapDecoration) {
            this.decoration = decoration as BitmapDecoration?
        }
    }

    override fun attachTo(vg: ViewGroup) {
        recyclerView = vg
    }

    /**
     * Returns true for the holder kept as pending and false for any holder finished at once. A
     * repeated call for the same holder keeps it pending.
     */
    override fun animateAppearance(viewHolder: ViewHolder, preLayoutInfo: ItemHolderInfo?, postLayoutInfo: ItemHolderInfo): Boolean {
        if (listener.shouldSkip(viewHolder)) {
            dispatchAnimationFinished(viewHolder)
            return false
        }
        // On first use the parent list is captured, and the first BitmapDecoration registered on
        // it becomes the drawing surface.
        if (recyclerView == null) {
            recyclerView = viewHolder.itemView.parent as ViewGroup
            recyclerView!!.let { it as? RecyclerView }?.let {
                val count = it.itemDecorationCount
                for (i in 0 until count) {
                    val itemDecoration = it.getItemDecorationAt(i)
                    if (itemDecoration is BitmapDecoration) {
                        decoration = itemDecoration
                        break
                    }
                }
            }
        }

        // In reverse order the smallest adapter position wins: an item at or after the pending one
        // is finished at once, while an earlier one replaces it and the old pending holder is
        // finished.
        if (reverseOrder) { // B before A
            if (pendingHolder != null && (pendingHolder!!.bindingAdapterPosition <= viewHolder.bindingAdapterPosition)) {
                // no animation due to reversed order on bottom
                if (pendingHolder != viewHolder) {
                    dispatchAnimationFinished(viewHolder)
                    return false
                }
            } else {
                if (pendingHolder != viewHolder) {
                    pendingHolder?.let { dispatchAnimationFinished(it) }
                    pendingHolder = viewHolder
                }
            }
        } else { // B after A
            // In normal order the largest adapter position wins, e.g. pending at 5 and a new item
            // at 7 makes 7 pending and finishes 5.
            if (pendingHolder != null && (pendingHolder!!.bindingAdapterPosition >= viewHolder.bindingAdapterPosition)) {
                // no animation due to reversed order on top
                if (pendingHolder != viewHolder) {
                    dispatchAnimationFinished(viewHolder)
                    return false
                }
            } else {
                if (pendingHolder != viewHolder) {
                    pendingHolder?.let { dispatchAnimationFinished(it) }
                    pendingHolder = viewHolder
                }
            }
        }
        return true
    }

    /**
     * No change animation; dispatching once when both holders are the same object.
     */
    override fun animateChange(
        oldHolder: ViewHolder,
        newHolder: ViewHolder,
        preLayoutInfo: ItemHolderInfo,
        postLayoutInfo: ItemHolderInfo
    ): Boolean {
        dispatchAnimationFinished(oldHolder)
        if (newHolder != oldHolder) {
            dispatchAnimationFinished(newHolder)
        }
        return false
    }

    /**
     * Returns false only when the callback skips the holder; otherwise the item is moved aside and
     * finished at once. The finally block runs on both paths.
     */
    override fun animateDisappearance(viewHolder: ViewHolder, preLayoutInfo: ItemHolderInfo, postLayoutInfo: ItemHolderInfo?): Boolean {
        try {
            if (listener.shouldSkip(viewHolder)) {
                dispatchAnimationFinished(viewHolder)
                return false
            }
            // Park the item off-screen to the left
            placeView(viewHolder.itemView, -viewHolder.itemView.width * 2, viewHolder.itemView.top)
            dispatchAnimationFinished(viewHolder)
        } finally {
            // Makes the holder recyclable again and dispatches a second finish for it.
            if (!viewHolder.isRecyclable) {
                viewHolder.setIsRecyclable(true)
                dispatchAnimationFinished(viewHolder)
            }
        }
        return true
    }

    override fun animatePersistence(viewHolder: ViewHolder, preLayoutInfo: ItemHolderInfo, postLayoutInfo: ItemHolderInfo): Boolean {
        dispatchAnimationFinished(viewHolder)
        return false
    }

    /**
     * Cancels this holder's group, and the cancel listener runs its own cleanup. The bitmap is
     * freed when this holder owns the current effect, and it stops being pending.
     */
    override fun endAnimation(item: ViewHolder) {
        activeAnimations.remove(item.hashCode())?.let { anims ->
            if (anims.sequenceSet.isRunning) {
                anims.sequenceSet.cancel()
            }
            releaseHolderAnim(anims)
        }
        // Recycling the bitmap ends the drawing, since onDrawOver returns without one.
        if (animatingHolder == item) {
            decoration?.release()
        }
        if (pendingHolder == item) {
            pendingHolder = null
        }

        dispatchAnimationFinished(item)
    }

    /**
     * Cancels every running sequence; their cancel listeners move views back and release groups
     * before the map is cleared.
     */
    override fun endAnimations() {
        activeAnimations.values.forEach { anims ->
            if (anims.sequenceSet.isRunning) {
                anims.sequenceSet.cancel()
            }
        }
        activeAnimations.clear()

        decoration?.release()
        pendingHolder = null

        dispatchAnimationsFinished()
    }

    /**
     * Only a running sequenceSet counts; pooled or idle groups do not.
     */
    override fun isRunning(): Boolean {
        return activeAnimations.values.any { it.sequenceSet.isRunning }
    }

    override fun recordPreLayoutInformation(
        state: RecyclerView.State,
        viewHolder: ViewHolder,
        changeFlags: Int,
        payloads: MutableList<Any?>
    ): ItemHolderInfo {
        return super.recordPreLayoutInformation(state, viewHolder, changeFlags, payloads)
    }

    /**
     * Starts the effect for the pending holder. Without a decoration it returns early and leaves
     * pendingHolder set for a later call, while bad target data clears it.
     */
    override fun runPendingAnimations() {
        pendingHolder?.let { newPending ->
            if (decoration == null) {
                LogUtils.error(TAG, "runPendingAnimations decoration == null")
                return
            }
            val changedHolder = newPending

            // Obtain values before clear animation
            val targetData = listener.getTargetData(newPending)
            // A bitmap with zero width or height could not be drawn.
            if (targetData == null || targetData.targetBitmap == null || targetData.targetBitmap!!.width <= 0 || targetData.targetBitmap!!.height <= 0) {
                LogUtils.error(TAG, "runPendingAnimations targetData == null || bitmap == null || bitmap.width <= 0 || bitmap.height <= 0")
                pendingHolder = null
                return
            }

            val anims = obtainHolderAnim(newPending)

            // Float.MAX_VALUE means no start position was given, so the bitmap is centred
            // horizontally. For a list 1080 wide with no padding, a 200-wide bitmap and item left
            // 0, the result is 540 - 100 = 440.
            val targetTranslationX = if (targetData.targetTranslationX != Float.MAX_VALUE) {
                targetData.targetTranslationX
            } else {
                (recyclerView!!.width / 2f - targetData.targetBitmap!!.width / 2f) -
                        recyclerView!!.paddingLeft + newPending.itemView.left
            }
            // Vertical centring the same way, e.g. 1920 high and a 200-high bitmap gives 860.
            val targetTranslationY = if (targetData.targetTranslationY != Float.MAX_VALUE) {
                targetData.targetTranslationY
            } else {
                recyclerView!!.height / 2f - targetData.targetBitmap!!.height / 2f
            }

            // The decoration takes the bitmap and recycles any previous one.
            decoration!!.attach(targetData.targetBitmap!!, anims, targetTranslationX, targetTranslationY)
            anims.setAnimValues(targetTranslationX, targetTranslationY, targetData)
            animatingHolders[changedHolder!!.hashCode()] = changedHolder
            // Only one effect runs at a time: running groups are cancelled and clean up through
            // their listeners, and idle groups go straight back to the pool.
            activeAnimations.values.forEach { anims ->
                if (anims.sequenceSet.isRunning) {
                    anims.sequenceSet.cancel()
                } else {
                    releaseHolderAnim(anims)
                }
            }
            activeAnimations.clear()

            if (initOtherAnim(anims)) {
                activeAnimations[pendingHolder!!.hashCode()] = anims
                anims.sequenceSet.start()

                // Shifts the real item a full screen width to the left, so only the drawn bitmap
                // is visible until the move-to-target step ends and moves it back.
                pendingHolder!!.itemView.let {
                    translateView(it, -this.recyclerView!!.resources.displayMetrics.widthPixels * 1f, 0f)
                }

                animatingHolder = pendingHolder
            }
        }
        pendingHolder = null
    }

    class WeakHolderRef(
        val holderRef: WeakReference<ViewHolder>
    )

    /**
     * Groups one holder's animators. It is an inner class because setAnimValues reads maxScale
     * from the animator.
     */
    inner class HolderAnimators(
        var holderHash: Int = 0
    ) {
        var sequenceSet = AnimatorSet()

        val scaleAnimator = ValueAnimator.ofFloat()
        val targetSet = AnimatorSet()
        val xAnimator =  ValueAnimator.ofFloat()
        val yAnimator =  ValueAnimator.ofFloat()

        var otherAnimSet: AnimatorSet? = null
        val otherAnimators = ArrayList<ValueAnimator>()
        val holderRefs = ArrayList<WeakHolderRef>()

        /**
         * Must run before the sequence starts; the bitmap scales 1 → maxScale → 1, then flies from
         * the start translation to the target's left and top.
         */
        fun setAnimValues(
            targetTranslationX: Float,
            targetTranslationY: Float,
            targetData: TargetData
        ) {
            scaleAnimator.setFloatValues(1f, maxScale, 1f)
            xAnimator.setFloatValues(targetTranslationX, targetData.targetLeft)
            yAnimator.setFloatValues(targetTranslationY, targetData.targetTop)
        }
    }

    /**
     * Draws the effect bitmap over the list while any of the owning group's scale, x or y
     * animators runs, reading their current values on each draw.
     */
    class BitmapDecoration : ItemDecoration() {
        private var bitmap: Bitmap? = null
        private var animHolder: HolderAnimators? = null
        private val matrix = Matrix()
        private val paint = Paint().apply {
            isAntiAlias = true
        }

        private var translateX = 0f
        private var translateY = 0f

        /**
         * Recycles the bitmap and forgets the group, which stops all further drawing.
         */
        fun release() {
            bitmap?.also {
                it.recycle()
                bitmap = null
            }
            animHolder = null
        }

        /**
         * Takes ownership of bitmap2, recycling the one held before, so the caller must not use a
         * passed bitmap after a later attach or release.
         */
        fun attach(bitmap2: Bitmap, animHolder: HolderAnimators, translateX: Float, translateY: Float) {
            bitmap?.also {
                it.recycle()
                bitmap = null
            }
            bitmap = bitmap2
            this.animHolder = animHolder
            this.translateX = translateX
            this.translateY = translateY
        }

        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDrawOver(c, parent, state)

            bitmap ?: return
            val bitmap = bitmap!!
            val anims = animHolder ?: return

            // Outside the scale and flight phases nothing is drawn, for example during the jump
            // wave.
            if (!anims.scaleAnimator.isRunning && !anims.xAnimator.isRunning && !anims.yAnimator.isRunning) return

            matrix.reset()

            if (anims.scaleAnimator.isRunning) {
                var scaleValue = anims.scaleAnimator.animatedValue as Float
                // Scales around the bitmap's centre so it grows in place before being moved.
                matrix.postScale(scaleValue, scaleValue, bitmap.width / 2f, bitmap.height / 2f)
            }

            // During the scale phase the bitmap sits at the start translation; during the flight
            // it follows the x and y animators at scale 1.
            var translateXFinal = translateX
            if (anims.xAnimator.isRunning) {
                translateXFinal = anims.xAnimator.animatedValue as Float
            }

            var translateYFinal = translateY
            if (anims.yAnimator.isRunning) {
                translateYFinal = anims.yAnimator.animatedValue as Float
            }
            matrix.postTranslate(translateXFinal, translateYFinal)
            c.drawBitmap(bitmap, matrix, paint)
        }
    }

    /**
     * Float.MAX_VALUE in translationX or translationY asks for centring on that axis in
     * runPendingAnimations; left and top are where the flight ends.
     */
    data class TargetData(
        val bitmap: Bitmap,
        val left: Float,
        val top: Float,
        val translationX: Float = Float.MAX_VALUE,
        val translationY: Float = Float.MAX_VALUE
    ) {
        val targetBitmap: Bitmap
            get() = bitmap
        val targetLeft: Float
            get() = left
        val targetTop: Float
            get() = top
        val targetTranslationX: Float
            get() = translationX
        val targetTranslationY: Float
            get() = translationY
    }

    /**
     * shouldSkip lets items opt out of appearance and disappearance handling, getTargetData
     * supplies the bitmap and positions, and moveView performs every shift of an item view.
     */
    interface AnimationCallback {
        fun shouldSkip(holder: ViewHolder): Boolean
        fun getTargetData(holder: ViewHolder): TargetData
        fun moveView(view: View, x: Float, y: Float)
    }

}
