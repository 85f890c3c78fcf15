/*
 * Detects a long press inside the container and shows a panel with an enlarged copy of the pressed
 * emoji or sticker. While the preview is open, the finger can slide to other items. onTouchEvent
 * posts delayed messages to PreviewHandler, which sets longPressActive and starts the animations.
 * While that flag is set, moves change the selection, and up or cancel closes the preview through
 * resetItemScene. Four lazy animators scale the selected item and the preview, and their listener
 * classes handle start, end and cancel. initPreviewLayout must run before any preview view is
 * used, because previewLayout is lateinit and the preview views are looked up inside it.
 */
package com.im.chat.emot.widget

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.TextView
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.RecyclerView
import com.im.chat.emot.ui.StickerCustomEmojiView
import com.im.chat.emot.widget.emoji.views.ImageViewEmoji
import com.im.common.ktx.ViewUtils
import com.lorrotor.ApplicationLoader
import com.lorrotor.utilities.BaseAndroidUtilities
import kotlin.math.abs
import com.dorlalor.im.R as EnigmaR
import com.im.R

/**
 * 预览辅助类。
 *
 * 负责管理长按触发的表情预览显示逻辑，包括：
 * - 手指触摸事件分发与长按检测
 * - 预览面板的动画（缩放、淡入淡出）
 * - 预览内容的填充（表情/贴纸）
 *
 * @param container 承载预览手势检测的视图容器
 * @param showDialog 是否在长按 1.5 秒后触发 [onDialogTimeout]
 */
open class PreviewHelper(
    internal val container: ViewGroup,
    private val showDialog: Boolean = false
) {

    /** 最后一次记录的触摸 X 坐标（屏幕坐标），用于判断滑动距离是否超过触摸阈值 */
    private var lastRawX = 0f
    /** 最后一次记录的触摸 Y 坐标（屏幕坐标），用于判断滑动距离是否超过触摸阈值 */
    private var lastRawY = 0f
    /** 是否阻止处理触摸事件 */
    private var touchBlocked = false

    /** 是否已进入长按预览状态 */
    internal var longPressActive = false
    /** 上一个被选中的目标视图（用于还原其缩放状态） */
    internal var previousTarget: View? = null
    /** 当前选中的目标视图（手指最后指向的 ImageViewEmoji 或 StickerCustomEmojiView） */
    internal var currentTarget: View? = null

    /** 预览面板根布局（由 initPreviewLayout 初始化） */
    internal lateinit var previewLayout: View

    /** 触发预览所需的手指按住持续时间（复用系统长按超时） */
    private val longPressTimeout = ViewConfiguration.getLongPressTimeout().toLong()

    /** 触摸事件的滑动识别阈值，超过此值取消长按 */
    private val touchSlop by lazy {
        ViewConfiguration.get(ApplicationLoader.getContext()).scaledTouchSlop
    }

    /**
     * 预览大图视图，用于显示当前长按目标。
     */
    internal val ivPreview: StickerCustomEmojiView by lazy {
        previewLayout.findViewById(EnigmaR.id.iv_preview)
    }
    /** 预览面板中的快捷码文字，显示当前长按目标的缩写码 */
    private val tvShortCut: TextView? by lazy {
        previewLayout.findViewById(R.id.tv_preview_shortcut)
    }
    /** 预览面板中的提示文字，显示当前长按目标的描述 */
    private val tvHint: TextView? by lazy {
        // The rounded background is applied once, on first access, not on each content update.
        val v = previewLayout.findViewById<TextView>(R.id.tv_preview_hint)
        v.background = GradientDrawable().apply {
            setColor(Color.parseColor("#E6909399"))
            cornerRadius = BaseAndroidUtilities.dp(48f).toFloat()
        }
        v
    }

    /** 手指移动到新目标时，上一个目标从 0.8x 恢复到原大小的动画 */
    private val zoomInAnim by lazy {
        ValueAnimator.ofFloat(0.8f, 1.0f).apply {
            duration = 100
            addUpdateListener {
                // Each frame writes to whatever previousTarget holds at that moment, so
                // reassigning it mid-animation moves the effect to the new view.
                if (previousTarget?.isAttachedToWindow == true) {
                    val value = it.animatedValue as Float
                    previousTarget?.scaleX = value
                    previousTarget?.scaleY = value
                    if (previousTarget is ImageViewEmoji) {
                        container.invalidate()
                    }
                }
            }
            addListener(ZoomInListener(this@PreviewHelper))
        }
    }

    /** 当前选中目标从原大小缩小到 0.8x 的动画 */
    internal val zoomOutAnim by lazy {
        ValueAnimator.ofFloat(1.0f, 0.8f).apply {
            duration = 100
            addUpdateListener {
                if (currentTarget?.isAttachedToWindow == true) {
                    val value = it.animatedValue as Float
                    currentTarget?.scaleX = value
                    currentTarget?.scaleY = value
                    if (currentTarget is ImageViewEmoji) {
                        container.invalidate()
                    }
                }
            }
            addListener(ZoomOutListener(this@PreviewHelper))
        }
    }

    /** 预览大图缩放出现的动画（0 → 1x） */
    internal val previewEnterAnim by lazy {
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 200
            interpolator = FastOutSlowInInterpolator()
            addUpdateListener {
                // Frames are skipped while no drawable is loaded, and the preview keeps whatever
                // scale it already had.
                if (ivPreview.isAttachedToWindow && ivPreview.drawable != null) {
                    val value = it.animatedValue as Float
                    ivPreview.scaleX = value
                    ivPreview.scaleY = value
                }
            }
            addListener(PreviewEnterListener(this@PreviewHelper))
        }
    }
    /** 预览大图缩放消失的动画（1x → 0.4x，同时降低透明度） */
    internal val previewExitAnim by lazy {
        ValueAnimator.ofFloat(1f, 0.4f).apply {
            duration = 100
            interpolator = FastOutSlowInInterpolator()
            addUpdateListener {
                if (ivPreview.isAttachedToWindow && ivPreview.drawable != null) {
                    val value = it.animatedValue as Float
                    ivPreview.scaleX = value
                    ivPreview.scaleY = value
                    // Alpha follows the scale, so it drops from 1 to 0.4 as scale goes from 1 to
                    // 0.4. The preview therefore fades smoothly from fully opaque.
                    ivPreview.alpha = value
                }
            }
            addListener(PreviewExitListener(this@PreviewHelper))
        }
    }

    /**
     * Bound to the main looper, so delayed messages run on the UI thread that owns the views.
     */
    internal val handler by lazy {
        PreviewHandler(this, Looper.getMainLooper())
    }

    /**
     * 重置预览状态，恢复所有目标视图与预览面板的初始缩放和可见性。
     *
     * @param isAnim 是否使用动画收缩预览面板，`false` 则直接隐藏
     */
    private fun resetItemScene(isAnim: Boolean) {
        // A running exit cancelled here hides the preview through its end listener before a fresh
        // exit starts.
        previewEnterAnim.cancel()
        previewExitAnim.cancel()
        if (isAnim) {
            previewExitAnim.start()
        } else {
            hidePreview()
        }
        // These cancels make the zoom listeners reset previousTarget and currentTarget to 1x. The
        // blocks below reset them again, but only when the view is attached, and they also redraw
        // the container.
        zoomInAnim.cancel()
        zoomOutAnim.cancel()
        // With this cleared, later MOVE events fall back to the slop check, and the next DOWN can
        // arm a new long press.
        longPressActive = false
        currentTarget?.apply {
            if (isAttachedToWindow) {
                scaleX = 1f
                scaleY = 1f
                container.invalidate()
            }
        }
        previousTarget?.apply {
            if (isAttachedToWindow) {
                scaleX = 1f
                scaleY = 1f
                container.invalidate()
            }
        }
        if (container is RecyclerView) {
            (container as RecyclerView).stopScroll()
        }
    }

    /** 预览面板开始显示时的回调，子类可覆写以添加额外逻辑 */
    open fun onPreviewEnter() {}

    /**
     * 隐藏预览面板，恢复所有视图到初始状态。
     * 由 [previewExitAnim] 动画结束或 [resetItemScene] 调用。
     */
    open fun hidePreview() {
        // reset() belongs to StickerCustomEmojiView. Scale and alpha go back to 1 so the faded
        // 0.4x end state of previewExitAnim does not carry into the next preview.
        ivPreview.apply {
            visibility = View.GONE
            reset()
            scaleX = 1f
            scaleY = 1f
            alpha = 1f
        }
        previewLayout.visibility = View.GONE
        tvShortCut?.visibility = View.GONE
        tvHint?.visibility = View.GONE
    }

    /**
     * 长按达到 1.5 秒时的回调（需开启 showDialog），子类可覆写。
     * 默认实现阻止触摸并重置预览状态。
     */
    open fun onDialogTimeout(view: View) {
        // Once blocked, onTouchEvent returns false for every event until setTouchBlocked(false).
        // Within this class, nothing else clears the flag.
        touchBlocked = true
        longPressActive = false
        resetItemScene(true)
    }

    fun setTouchBlocked(v: Boolean) {
        touchBlocked = v
    }

    /**
     * Returns true only for a MOVE during a preview and for the up or cancel that closes one, so
     * the caller can consume those events. Every other event returns false.
     */
    fun onTouchEvent(ev: MotionEvent): Boolean {
        if (touchBlocked) return false
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // Only a single-finger down outside an active preview arms the timers. Pending
                // messages from an earlier gesture are dropped first so they cannot fire alongside
                // the new ones.
                if (ev.action == MotionEvent.ACTION_DOWN
                    && ev.pointerCount == 1 && !longPressActive
                ) {
                    handler.removeMessages(100)
                    handler.removeMessages(101)
                    // The view is captured at down time. If it is null or not an emoji or sticker
                    // view, the handler ignores the message.
                    val target = findTargetAt(ev.rawX.toInt(), ev.rawY.toInt())
                    // 发延时消息触发预览长按
                    val msg = Message.obtain()
                    msg.what = 100
                    msg.obj = target
                    handler.sendMessageDelayed(msg, longPressTimeout)
                    // 可选：长按 1.5s 后触发 onDialogTimeout
                    if (showDialog) {
                        val msg2 = Message.obtain()
                        msg2.obj = target
                        msg2.what = 101
                        // The dialog delay is fixed at 1500 ms and does not depend on
                        // longPressTimeout.
                        handler.sendMessageDelayed(msg2, 1500)
                    }
                }
                // Updated even when the guard above fails, so slop is always measured from the
                // latest down event.
                lastRawX = ev.rawX
                lastRawY = ev.rawY
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // A release before the timeout removes both messages, so the preview never opens.
                handler.removeMessages(100)
                handler.removeMessages(101)
                currentTarget?.apply {
                    scaleX = 1f
                    scaleY = 1f
                }
                previousTarget?.apply {
                    scaleX = 1f
                    scaleY = 1f
                }
                container.invalidate()
                // 处于长按预览时重置预览状态
                if (longPressActive) {
                    // While previewing, the preview shrinks out and the event is consumed.
                    resetItemScene(true)
                    return true
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (longPressActive) {
                    // 预览中手指滑动时，动态更新选中目标
                    val newTarget = findTargetAt(ev.rawX.toInt(), ev.rawY.toInt())
                    // A miss, a hit on another child type, or the same item changes nothing. The
                    // selection only moves when the finger enters a different emoji or sticker
                    // view.
                    if (newTarget != null && newTarget != currentTarget
                        && (newTarget is ImageViewEmoji || newTarget is StickerCustomEmojiView)
                    ) {
                        handler.removeMessages(100)
                        handler.removeMessages(101)
                        // Example: sliding from A to B makes A the previous target and B the
                        // current one, and over 100 ms B shrinks 1→0.8 while A grows 0.8→1.
                        previousTarget = currentTarget
                        currentTarget = newTarget
                        zoomOutAnim.cancel()
                        zoomOutAnim.start()
                        zoomInAnim.cancel()
                        zoomInAnim.start()
                        updatePreviewContent(newTarget)
                    }
                    return true
                } else {
                    // 滑动超过阈值则取消长按
                    if (abs(ev.rawX - lastRawX) >= touchSlop
                        || abs(ev.rawY - lastRawY) >= touchSlop
                    ) {
                        // Example with a slop of 16 px: after a down at x=100, a move to 110 keeps
                        // the timers; a move to 117 cancels them and records 117.
                        handler.removeMessages(100)
                        handler.removeMessages(101)
                        // Deltas are taken against the down point until the slop is crossed.
                        lastRawX = ev.rawX
                        lastRawY = ev.rawY
                    }
                }
            }
        }
        return false
    }

    /**
     * 查找指定屏幕坐标下命中的子视图。
     * 子类可覆写以扩展查找逻辑。
     *
     * @param rawX 屏幕 X 坐标
     * @param rawY 屏幕 Y 坐标
     * @return 命中的子视图，未命中返回 null
     */
    open fun findTargetAt(rawX: Int, rawY: Int): View? {
        // Edges are inclusive. With the container at screen (0, 500) and a size of 1080×600, rawY
        // 1100 still counts as inside. Children are checked in index order and the first hit is
        // returned, so where children overlap, the lowest index wins.
        val loc = IntArray(2)
        container.getLocationOnScreen(loc)
        // 判断是否命中容器
        if (rawX < loc[0] || rawX > loc[0] + container.width
            || rawY < loc[1] || rawY > loc[1] + container.height
        ) return null
        // 遍历子视图命中检测
        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            child.getLocationOnScreen(loc)
            if (rawX < loc[0] || rawX > loc[0] + child.width
                || rawY < loc[1] || rawY > loc[1] + child.height
            ) continue
            return child
        }
        return null
    }

    /**
     * 预览面板背景色，子类可覆写以自定义遮罩颜色。
     * 默认为半透明黑色 `#44000000`
     */
    protected open fun getMaskColor() = Color.parseColor("#44000000")

    fun isTouchBlocked(): Boolean = touchBlocked

    /**
     * 更新预览面板内容（大图、快捷码、提示）。
     * 根据目标视图类型选择对应的 Emoji 或 Sticker 数据源。
     *
     * @param view 当前选中的预览目标视图
     */
    open fun updatePreviewContent(view: View) {
        when (view) {
            is ImageViewEmoji -> {
                // A view without data returns early, which keeps the previous preview content and
                // skips the visibility updates below.
                val row = view.customEmoji ?: return
                ivPreview.setCustomEmoji(row)
                tvShortCut?.text = row.emoji
                // The hint is cleared so a hint from an earlier sticker does not stay on screen.
                tvHint?.text = ""
            }

            is StickerCustomEmojiView -> {
                val row = view.sticker ?: return
                ivPreview.setSticker(row)
                tvShortCut?.text = row.shortCut
                tvHint?.text = row.hint
            }
        }
        tvShortCut?.let { with(ViewUtils) { it.setInvisibleIfEmpty() } }
        tvHint?.let { with(ViewUtils) { it.setInvisibleIfEmpty() } }
    }

    /**
     * 初始化预览面板。
     * 在最近的 SwipeDismissFrameLayout 或 DecorView 祖先中复用已有的预览布局，
     * 否则创建新的预览布局并添加进去。
     */
    fun initPreviewLayout() {
        // The walk stops at the first ancestor named SwipeDismissFrameLayout or DecorView. A panel
        // with root_layout_preview among that ancestor's direct children is reused; otherwise a
        // new one is inflated into it. If neither ancestor is found, the new panel goes into
        // container.rootView.
        var viewParent: ViewParent? = container.parent
        var rootView = container.rootView as ViewGroup
        var mPreviewLayout: View? = null

        // 向上查找第一个 SwipeDismissFrameLayout 或 DecorView，
        // 并在其直接子视图中查找已存在的预览布局
        while (viewParent != null) {
            // Matching uses the simple class name, so subclasses with other names are passed over.
            val name = viewParent.javaClass.simpleName
            if (name == "SwipeDismissFrameLayout"
                || name == "DecorView"
            ) {
                rootView = viewParent as ViewGroup
                for (i in 0 until rootView.childCount) {
                    val child = rootView.getChildAt(i)
                    if (child.id == R.id.root_layout_preview) {
                        mPreviewLayout = child
                        break
                    }
                }
                break
            }
            viewParent = viewParent.parent
        }

        // 初始化或复用预览布局
        this.previewLayout = mPreviewLayout
            ?: LayoutInflater.from(container.context)
                .inflate(R.layout.layout_preview, null)
                .also { rootView.addView(it) }

        // Applied to reused panels as well, so each init leaves the panel hidden with this
        // helper's mask color.
        previewLayout.visibility = View.GONE
        previewLayout.setBackgroundColor(getMaskColor())
    }

    /**
     * 隐藏预览面板
     */
    fun hidePreviewLayout() {
        // Only the panel is hidden. Unlike hidePreview, ivPreview keeps its scale, alpha and
        // content.
        previewLayout.visibility = View.GONE
    }
}
