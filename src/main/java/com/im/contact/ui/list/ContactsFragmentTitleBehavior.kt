/*
 * Collapses a header view as a sibling list scrolls, inside a CoordinatorLayout. Nested pre-scroll
 * events move the header up by as much as scrollRange and fade it out. The same progress moves the
 * pop view's top margin from a value centred on the header toward one centred on the small title,
 * and fades the small title in only at full collapse. onMeasureChild captures the views, measures
 * the range after layout, and hooks a scroll listener onto the list so that progress snaps after
 * relayouts or a return to the top. Every path goes through applyProgress, and detaching clears
 * the captured views.
 */
package com.im.contact.ui.list

import android.content.Context
import android.animation.ObjectAnimator
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ScrollingView
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.im.R
import com.im.common.ktx.lerpInRange
import kotlin.math.abs

/**
 * Reads and writes the header's y directly, so the header's own position is the collapse state
 * that onNestedPreScroll reads back through child.y.
 */
class ContactsFragmentTitleBehavior : CoordinatorLayout.Behavior<View> {
    /**
     * scrollView滑动到最顶端时View的偏移量
     */
    private var scrollRange = 0f
    /**
     * The child this behavior is attached to, captured on the first onMeasureChild and set to null
     * again on detach.
     */
    private var headerView: View? = null
    private var smallTitleView: View? = null
    private var popView: View? = null
    /**
     * Ensures the shared scrollListener is registered on at most one list sibling.
     */
    private var scrollListenerAttached = false
    /**
     * Kept so that a newer fade request can cancel an older one that is still running.
     */
    private var alphaAnimator: ObjectAnimator? = null

    // 弹出视图顶部的初始和结束边距
    private var startTopMargin = -1
    /**
     * Both margins stay at -1 until the layout listener finds the pop view, the small title and
     * the header.
     */
    private var endTopMargin = -1

    // 上一次滚动的进度
    private var lastProgress = -99.0f

    // 上一次透明度动画的目标值
    private var lastAlphaTarget = -1.0f

    constructor() : super()

    /**
     * Lets CoordinatorLayout create the behavior when a layout file names it.
     */
    constructor(
        context: Context?,
        attrs: AttributeSet?
    ) : super(context, attrs) {
    }

    /**
     * Fades a view toward fully visible or fully hidden over 200 ms.
     */
    private fun animateAlpha(view: View?, isSelected: Boolean) {
        if (view == null) {
            return
        }
        val targetAlpha = if (isSelected) 1f else 0f
        // 如果目标透明度与当前透明度相同，则不执行动画
        if (view.getAlpha() == targetAlpha && alphaAnimator?.isRunning() != true) {
            return
        }
        // 判断动画是否已经在运行
        val isAnimatorRunning = alphaAnimator != null && alphaAnimator!!.isRunning()
        // A running fade to the same target is left to finish rather than restarted.
        if (isAnimatorRunning) {
            // 如果动画已经在运行且目标透明度相同，则不执行动画
            if (lastAlphaTarget == targetAlpha) {
                return
            }
            // 如果动画正在运行，则结束当前动画
            alphaAnimator?.cancel()
        }
        // 更新最后一次动画的目标透明度
        lastAlphaTarget = targetAlpha
        // Starts from the current alpha, so a reversed fade continues from wherever the cancelled
        // one stopped.
        val animator = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), targetAlpha)
        animator.setDuration(200)
        alphaAnimator = animator
        animator.start()
    }

    /**
     * 根据给定的进度值更新UI元素的状态。
     *
     * @param progress 滚动进度（0.0至1.0的范围内），表示当前滚动的百分比，
     * 其中0.0为初始状态，1.0为完全滚动状态。
     */
    private fun applyProgress(progress: Float) {
        // 检查头部视图是否为空
        if (headerView == null) return

        // 进度未变化时不做处理
        if (lastProgress == progress) return

        headerView?.also { head ->
            // 更新头部视图的不透明度
            head.alpha = 1 - progress
            // For example, with scrollRange 200 and progress 0.5, the header sits at y = -100 with
            // alpha 0.5.
            head.y = -progress * scrollRange

            popView?.also { fab ->
                // 计算并应用小标题主题边距
                val params = fab.layoutParams as ViewGroup.MarginLayoutParams
                // The value returned by lerpInRange for startTopMargin..endTopMargin and this
                // progress becomes the pop view's margin; reassigning layoutParams requests a new
                // layout.
                val query = (startTopMargin..endTopMargin).lerpInRange(progress)
                params.topMargin = query.toInt()
                fab.layoutParams = params
            }

            // 根据进度更新小标题的透明度
            animateAlpha(smallTitleView, progress == 1.0f)
            // 更新当前进度
            lastProgress = progress
        }
    }


    /**
     * The cleared views and scrollRange make the next onMeasureChild capture the views again and
     * register a new layout listener.
     */
    override fun onDetachedFromLayoutParams() {
        super.onDetachedFromLayoutParams()
        alphaAnimator?.cancel()
        alphaAnimator = null
        // 恢复初始状态
        scrollRange = 0f
        headerView = null
        smallTitleView = null
        popView = null
    }

    override fun onMeasureChild(
        parent: CoordinatorLayout,
        child: View,
        parentWidthMeasureSpec: Int,
        widthUsed: Int,
        parentHeightMeasureSpec: Int,
        heightUsed: Int
    ): Boolean {
        if (headerView == null) {
            headerView = child
            // Both lookups search the whole parent, so either may be null if the ids are absent.
            smallTitleView = parent.findViewById(R.id.small_title_tv2)
            popView = parent.findViewById(R.id.small_pop_v)
        }
        // 给布局添加监听，主要是获取布局的高度
        if (scrollRange == 0f) {
            headerView = child
            // 监听 layout 事件，计算滚动范围和弹出视图的边距
            val viewTreeObserver: ViewTreeObserver? = child.viewTreeObserver
            if (viewTreeObserver != null) {
                viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // For example, a 300 px tall header and a 100 px dimension give
                        // scrollRange 200, the distance the header can move up.
                        scrollRange = abs(
                            child.height - child.context.resources.getDimensionPixelSize(
                                R.dimen.dp_43
                            )
                        ).toFloat()
                        val list = arrayOf(popView, smallTitleView, headerView)
                        // 检查所有元素是否已初始化，如果未初始化则不计算偏移量。
                        if (list.none { it == null }) {
                            endTopMargin = OffsetCalculator.calculateOffset(popView!!, smallTitleView!!)
                            startTopMargin = OffsetCalculator.calculateOffset(popView!!, headerView!!)
                        }
                        // 将初始偏移量设置到layoutParams中的topMargin。
                        popView?.also { fab ->
                            val params = fab.layoutParams as ViewGroup.MarginLayoutParams
                            params.topMargin = startTopMargin
                            fab.layoutParams = params
                        }
                        // Removing itself makes the calculation run once for each registration.
                        child.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                })
            }
        }
        // 监听 RecyclerView 或 NestedScrollView 的滑动事件
        if (!scrollListenerAttached) {
            val childCount = parent.childCount
            for (i in 0 until childCount) {
                val childAt = parent.getChildAt(i)
                val layoutParams = childAt.layoutParams as? CoordinatorLayout.LayoutParams ?: continue
                val behavior = layoutParams.behavior ?: continue
                // Only a sibling using ContactsFragmentListBehavior is treated as the list, and
                // only a RecyclerView or NestedScrollView gets the listener.
                if (behavior is ContactsFragmentListBehavior) {
                    when (childAt) {
                        is RecyclerView -> {
                            childAt.addOnScrollListener(scrollListener)
                            scrollListenerAttached = true
                        }

                        is NestedScrollView -> {
                            childAt.setOnScrollChangeListener(scrollListener)
                            scrollListenerAttached = true
                        }

                        else -> {}
                    }
                    if (scrollListenerAttached) {
                        break
                    }
                }
            }
        }
        return super.onMeasureChild(
            parent,
            child,
            parentWidthMeasureSpec,
            widthUsed,
            parentHeightMeasureSpec,
            heightUsed
        )
    }

    private val scrollListener = ScrollListener()
    private inner class ScrollListener : RecyclerView.OnScrollListener(),
        NestedScrollView.OnScrollChangeListener {
        private var layoutManager: LinearLayoutManager? = null
        private fun getCoordinatorParent(coordinatorParent: View): CoordinatorLayout? {
            return coordinatorParent.parent as? CoordinatorLayout
        }

        private fun notifyDependents(view: View) {
            // 主动通知依赖者头部视图发生了变化
            headerView ?: return
            val coordinatorParent = getCoordinatorParent(view)
            // Makes CoordinatorLayout call onDependentViewChanged on views that depend on the
            // header, since the header moved without a nested scroll.
            coordinatorParent?.dispatchDependentViewsChanged(headerView!!)
        }

        override fun onScrollChange(
            v: NestedScrollView,
            scrollX: Int,
            scrollY: Int,
            oldScrollX: Int,
            oldScrollY: Int
        ) {
            // At the top with no nested scroll in progress, for example after a fling or a
            // programmatic scroll, the header is snapped fully open.
            if (scrollY == 0) {
                val coordinatorParent = getCoordinatorParent(v)
                if (coordinatorParent?.nestedScrollAxes == 0 &&
                    lastProgress != 0f
                ) {
                    applyProgress(0f)
                    notifyDependents(v)
                }
            }
        }

        override fun onScrolled(
            recyclerView: RecyclerView,
            dx: Int,
            dy: Int
        ) {
            // The manager is cached once; a non-linear manager leaves it null, so the check
            // repeats on every call.
            if (layoutManager == null) {
                val manager = recyclerView.layoutManager
                if (manager is LinearLayoutManager) {
                    layoutManager = manager
                } else {
                    return
                }
            }
            // A dy of 0 is how RecyclerView reports a relayout rather than a user scroll; progress
            // then snaps to 0 if item 0 is visible, and to 1 otherwise.
            if (dy == 0) {
                if (layoutManager?.findFirstVisibleItemPosition() == 0) {
                    applyProgress(0f)
                } else {
                    applyProgress(1f)
                }
                notifyDependents(recyclerView)
            }
        }
    }

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        if (target !is ScrollingView) {
            // 如果不是 ScrollingView，则忽略
            return
        }
        var targetY: Float? = null
        // Ensures that downward scrolling reopens the header only once the list itself is at
        // offset 0.
        val targetScrollY = target.computeVerticalScrollOffset().toFloat()
        // With scrollRange 200, child.y -150 and dy 80, targetY = max(-200, -230) = -200, so
        // progress becomes 1.
        if (dy > 0 && child.y > -scrollRange) {
            // 上滑：头部向上移动，最多移出 scrollRange
            targetY = (-scrollRange).coerceAtLeast(child.y - dy)
        } else if (dy < 0 && child.y < 0 && targetScrollY == 0f) {
            // 下滑且列表已在顶部：头部向下移动，最多回到原位
            targetY = 0f.coerceAtMost(child.y - dy)
        }
        if (targetY == null) {
            // 头部无需移动时不消费滚动
            return
        }
        // 消费纵向滚动，并根据头部位置更新进度
        consumed[1] = dy
        applyProgress(-targetY / scrollRange)
    }

    /**
     * Claims the nested scroll only when the vertical bit is set in axes and the scrolling target
     * reaches the parent's bottom edge.
     */
    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        // 只响应垂直滚动，且滚动目标底部与 CoordinatorLayout 底部对齐时的嵌套滚动事件
        return axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0 && target.bottom == coordinatorLayout.height
    }

    /**
     * Called from the outer class as OffsetCalculator.calculateOffset while computing the margins.
     */
    companion object OffsetCalculator {
        // 计算使 target 与 anchor 内容区域垂直居中对齐时的顶部偏移量
        private fun calculateOffset(target: View, anchor: View): Int {
            // For example, anchor top 100, paddingTop 10, paddingBottom 6 and height 60 give a
            // centre of 132; a target 40 tall then gets 112.
            val anchorCenterY = anchor.top + anchor.paddingTop +
                    (anchor.height - anchor.paddingTop - anchor.paddingBottom) / 2f
            return (anchorCenterY - target.height / 2f).toInt()
        }
    }

}
