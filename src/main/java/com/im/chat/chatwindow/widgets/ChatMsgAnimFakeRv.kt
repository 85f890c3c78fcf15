/*
 * Hosts an item animator without a real list. attachAnimator builds the detached RecyclerView,
 * holder, State and holder info once, ends any previous animator, and attaches the new one to this
 * layout. restartAnimation replays an appearance of the target view, and dispatchDraw passes each
 * frame to the decoration after the children are drawn, so the bubbles sit above the content. Both
 * act only after an animator has been attached.
 */
package com.im.chat.chatwindow.widgets

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * Runs a [ChatItemAnimator] outside a real list: a detached [RecyclerView] and a holder
 * wrapping the target view stand in, and the animator's decoration is drawn over this layout.
 */
open class ChatMsgAnimFakeRv @JvmOverloads constructor(
    context: Context,
    set: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, set, defStyle) {
    /**
     * Memoizes findViewById by id; clearViews empties it.
     */
    val viewCache = mutableMapOf<Int, View>()
    private var recyclerView: RecyclerView? = null
    private var targetHolder: TargetHolder? = null
    private var state: RecyclerView.State? = null
    private var animator: ChatItemAnimator? = null
    private var animatorInfo: RecyclerView.ItemAnimator.ItemHolderInfo? = null

    open fun clearViews() {
        viewCache.clear()
    }

    /**
     * A null result is not cached, so a missing id is looked up again on every call.
     */
    open fun findCachedView(id: Int): View? {
        return viewCache[id] ?: findViewById<View?>(id)?.apply {
            viewCache[id] = this
        }
    }

    fun attachAnimator(targetView: View, itemAnim: ChatItemAnimator) {
        if (recyclerView == null) recyclerView = RecyclerView(context)
        // Only the first call's target view is wrapped; later calls keep that holder.
        if (targetHolder == null) targetHolder = TargetHolder(targetView)
        if (state == null) state = RecyclerView.State()
        if (animatorInfo == null) animatorInfo = RecyclerView.ItemAnimator.ItemHolderInfo()

        animator?.endAnimations()
        animator = itemAnim
        itemAnim.attachTo(this)
    }

    fun restartAnimation() {
        animator?.run {
            endAnimations()
            // Copies the target's current bounds; the null pre-layout info makes this count as a
            // new appearance, and pending animations run only if the animator asks for them.
            animatorInfo!!.setFrom(targetHolder!!)
            if (animateAppearance(
                    targetHolder!!,
                    null,
                    animatorInfo!!,
                )
            ) {
                runPendingAnimations()
            }
        }
    }

    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        // The detached RecyclerView and the empty State only fill onDrawOver's parameters.
        if (canvas != null && animator?.getBubbleDecoration() != null) {
            animator!!.getBubbleDecoration()!!
                .onDrawOver(canvas, recyclerView!!, state!!)
        }
    }

}
