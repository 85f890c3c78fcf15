/*
 * Animates a zoom effect for a row of child views. While the user is touching, a horizontal scroll
 * beyond a threshold grows the zoom view's height and each child's scale from 1 to targetScale.
 * Lifting the finger posts this Runnable 2 seconds later, and run starts the restore animation
 * back to 1. onTouchEvent must be fed touch events, or onScrollChanged never zooms. Subclasses
 * supply the views and the start/end hooks; isZoomedIn is set when zoom starts and cleared when a
 * restore starts or a reset runs.
 */
package com.im.chat.emot.widget.emoji

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.lorrotor.ApplicationLoader
import com.lorrotor.components.CubicBezierInterpolator
import kotlin.math.abs

abstract class ZoomHelper(
    private val targetScale: Float
) : Runnable {

    /**
     * Scale last applied to the children: 1 at rest, targetScale when fully zoomed.
     */
    var currentScale: Float = 1f

    private val interpolator = CubicBezierInterpolator.EASE_OUT

    /**
     * Each frame sets height to measuredHeight times v and child scale to v; e.g. measuredHeight
     * 200 with targetScale 1.5 takes the height from 200 to 300.
     */
    private val zoomInAnimator by lazy {
        ValueAnimator.ofFloat(1f, targetScale).apply {
            duration = 300
            interpolator = this@ZoomHelper.interpolator
            addUpdateListener {
                val zoomView = getZoomView() ?: return@addUpdateListener
                val v = it.animatedValue as Float
                zoomView.layoutParams?.apply {
                    height = (measuredHeight * v).toInt()
                }
                zoomView.requestLayout()
                currentScale = v
                repeat(getChildCount()) { i ->
                    getChildView(i)?.apply {
                        scaleX = v
                        scaleY = v
                    }
                }
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    onZoomInStart()
                }

                override fun onAnimationEnd(animation: Animator) = Unit
                override fun onAnimationCancel(animation: Animator) = Unit
                override fun onAnimationRepeat(animation: Animator) = Unit
            })
        }
    }

    /**
     * Read once, on first use, usually the first zoom frame, and cached by lazy; later size
     * changes are not picked up, and a null view yields 0.
     */
    private val measuredHeight by lazy {
        getZoomView()?.measuredHeight ?: 0
    }

    /**
     * Cached zoomed height, e.g. 200 * 1.5 = 300; restore divides it back down.
     */
    private val targetHeight by lazy {
        (this.measuredHeight * targetScale).toInt()
    }

    /**
     * v also runs from 1 to targetScale here. Height is targetHeight / v and the scale is
     * targetScale + 1 - v; with targetScale 1.5 at v = 1.2, height is 250 and the scale is 1.3,
     * ending at 200 and 1.
     */
    private val restoreAnimator by lazy {
        ValueAnimator.ofFloat(1f, targetScale).apply {
            duration = 300
            interpolator = this@ZoomHelper.interpolator
            addUpdateListener {
                val zoomView = getZoomView() ?: return@addUpdateListener
                val v = it.animatedValue as Float
                zoomView.layoutParams?.height = (targetHeight / v).toInt()
                zoomView.requestLayout()
                currentScale = targetScale + 1F - v
                repeat(getChildCount()) { i ->
                    getChildView(i)?.apply {
                        scaleX = currentScale
                        scaleY = currentScale
                    }
                }
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    onRestoreStart()
                }

                override fun onAnimationEnd(animation: Animator) {
                    onRestoreEnd()
                }

                override fun onAnimationCancel(animation: Animator) = Unit
                override fun onAnimationRepeat(animation: Animator) = Unit
            })
        }
    }

    /**
     * System touch slop widened by 1.2, read from the application context on first scroll.
     */
    private val touchSlop by lazy {
        ViewConfiguration.get(ApplicationLoader.getContext())
            .scaledTouchSlop * 1.2f
    }

    var isZoomedIn = false
        private set
    private var isTouching = false

    /**
     * Also covers a running restore, during which isZoomedIn is already false.
     */
    val isActive get() = isZoomedIn || isAnimating

    /**
     * 放大所有子视图
     */
    fun zoomIn() {
        // Does nothing when already zoomed or during either animation, so repeated scroll events
        // start only one zoom.
        if (getChildCount() == 0 || isZoomedIn ||
            zoomInAnimator.isRunning ||
            restoreAnimator.isRunning
        ) return
        this.isZoomedIn = true
        zoomInAnimator.start()
    }

    val isAnimating get() = zoomInAnimator.isRunning || restoreAnimator.isRunning

    override fun run() {
        startRestore()
    }

    /**
     * 滚动时调用，位移超过触摸阈值且正在触摸时放大
     */
    fun onScrollChanged(
        l: Int, t: Int, oldl: Int, oldt: Int
    ) {
        // Only the horizontal offsets l and oldl are compared against the slop.
        if (abs(oldl - l) <= touchSlop ||
            !this.isTouching
        ) return
        // 只有用户激动的时候
        // 才表情放大
        zoomIn()
    }

    /**
     * 这个方法纯粹是为了知道用户有没有在点击(滑动)页面
     */
    fun onTouchEvent(event: MotionEvent) {
        if (event.action == MotionEvent.ACTION_DOWN ||
            event.action == MotionEvent.ACTION_MOVE
        ) {
            isTouching = true
        } else if (event.action == MotionEvent.ACTION_UP ||
            event.action == MotionEvent.ACTION_CANCEL
        ) {
            isTouching = false
            // Clearing the earlier post first leaves at most one pending restore, 2000 ms after
            // the last lift.
            mainHandler.apply {
                removeCallbacks(this@ZoomHelper)
                postDelayed(this@ZoomHelper, 2_000)
            }
        }
    }

    fun startRestore() {
        if (getChildCount() == 0 ||
            !isZoomedIn ||
            restoreAnimator.isRunning
        ) return
        // Drops any pending delayed restore so run does not fire again after this one.
        mainHandler.removeCallbacks(this)
        this.isZoomedIn = false
        zoomInAnimator.cancel()
        restoreAnimator.start()
    }

    /**
     * Returns true when a zoom or animation was active and a restore or reset was triggered; when
     * only a restore is already running, it lets that finish and still returns true.
     */
    fun restoreIfNeed(immediately: Boolean = false): Boolean {
        if (isActive) {
            if (immediately) {
                resetZoom()
            } else {
                startRestore()
            }
            return true
        }
        return false
    }

    /**
     * 重置动画，一般用于强制中断其他动画
     */
    fun resetZoom() {
        // Stops both animators and pending posts, then sets the child scales to 1 straight away;
        // the hooks get false to mark the change as not animated.
        this.isZoomedIn = false
        mainHandler.removeCallbacks(this)
        zoomInAnimator.cancel()
        restoreAnimator.cancel()
        // 重置每一项的缩放
        onRestoreStart(false)
        repeat(getChildCount()) {
            getChildView(it)?.scaleX = 1f
            getChildView(it)?.scaleY = 1f
        }
        onRestoreEnd(false)
    }

    /**
     * Subclass contract: the zoom view whose height changes, its children by index, and hooks
     * around each phase.
     */
    abstract fun getZoomView(): View?
    abstract fun getChildView(index: Int): View?
    abstract fun getChildCount(): Int
    abstract fun onRestoreStart(animated: Boolean = true)
    abstract fun onZoomInStart()
    abstract fun onRestoreEnd(animated: Boolean = true)

    companion object {
        // One main-thread handler shared by all instances; removeCallbacks(this) only drops this
        // instance's posts.
        private val mainHandler = Handler(Looper.getMainLooper())
    }
}
