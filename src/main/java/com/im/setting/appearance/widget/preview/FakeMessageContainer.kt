/*
 * Lays out preview chat messages in a vertical list, either as bubbles pushed to one side by
 * sender or as full-width rows with fixed side margins. Each MessageItem passed to addView is
 * wrapped in a SenderFrameLayout and given LayoutParams from buildLayoutParams. applyAppearance
 * rebuilds those params for every child when the bubble mode changes, then forwards the appearance
 * to each item. applyChatAppearance builds that appearance from a user's AppearanceManager and can
 * also set the background. Spacing sizes live in companion fields shared by all instances, and
 * only the first instance constructed reads them from resources.
 */
package com.im.setting.appearance.widget.preview

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.im.R
import com.im.common.ktx.getViewColor
import com.im.main.CurrentUser
import com.im.setting.appearance.AppAppearance
import com.im.setting.appearance.AppearanceDefaults
import com.im.setting.appearance.AppearanceManager
import com.im.setting.appearance.widget.ChatBackgroundDrawable

/**
 * 仿聊天消息容器：按气泡 / 简洁模式排布 [MessageItem] 子 View，用于外观预览。
 */
class FakeMessageContainer(
    context: Context?, attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    /**
     * Contract for the children that addView wraps; isOwnMessage sets the alignment side and
     * decides whether the top gap uses same-sender or group spacing.
     */
    interface MessageItem {
        val isOwnMessage: Boolean
        val sender: String?
        fun applyAppearance(appearance: AppAppearance)
    }

    /** true 为气泡模式（按 isOwnMessage 左右错位、宽度自适应）；false 为简洁模式（满宽）。 */
    private var isBubbleMode: Boolean = true

    init {
        // 尺寸值缓存在伴生对象中，仅在首次创建时读取一次。
        if (wideMargin == 0) {
            wideMargin = resources.getDimensionPixelSize(R.dimen.dp_56)
            narrowMargin = resources.getDimensionPixelSize(R.dimen.dp_16)
            containerPadding = resources.getDimensionPixelSize(R.dimen.dp_8)
            groupSpacing = resources.getDimensionPixelSize(R.dimen.dp_6)
            sameSenderSpacing = resources.getDimensionPixelSize(R.dimen.dp_4)
        }
        // Padding is set after the cache fill because on first construction containerPadding is
        // still zero before it.
        setPadding(0, containerPadding, 0, containerPadding)
        orientation = VERTICAL
    }

    /**
     * 按当前 [bubbleMode] 给 [child] 构造 / 调整 LayoutParams。
     *
     * [params] 为 null 时按 defaultLayoutParams 处理。气泡模式下 [index] 用于判定连续消息：
     * 前一条 `MessageItem` 的 isOwnMessage 与自己相同时，topMargin 用 [sameSenderSpacing]，
     * 否则 [groupSpacing]。
     */
    private fun buildLayoutParams(
        bubbleMode: Boolean,
        child: View,
        index: Int,
        params: ViewGroup.LayoutParams?,
    ): ViewGroup.LayoutParams {
        // A LinearLayout.LayoutParams argument is changed in place and returned, so the caller's
        // params object itself receives the new gravity and margins.
        val lp: LayoutParams = when (params) {
            is LayoutParams -> params
            null -> generateDefaultLayoutParams()
            else -> LayoutParams(params)
        }
        // Throws ClassCastException if the child does not implement MessageItem, so callers must
        // pass only message items.
        val ownMessage = (child as MessageItem).isOwnMessage
        if (bubbleMode) {
            // isOwnMessage 为 true：gravity = start，margin-end = WIDE / margin-start = NARROW
            // 否则：gravity = end，margin-start = WIDE / margin-end = NARROW
            if (ownMessage) {
                lp.gravity = Gravity.START
                lp.setMarginEnd(wideMargin); lp.setMarginStart(narrowMargin)
            } else {
                lp.gravity = Gravity.END
                lp.setMarginStart(wideMargin); lp.setMarginEnd(narrowMargin)
            }
            // 连续消息检测：取待插入位置的前一条。
            // -1（未指定 index）时取 childCount（追加在末尾），即最后一个已有 item。
            if (index != 0) {
                lp.topMargin = groupSpacing
                // Example: with three children and index -1 (append), prev is 2, the last child;
                // with index 2, prev is 1. Index 0 skips this block, so the first row keeps
                // whatever top margin its params already had.
                val prev = (if (index == -1) childCount else index) - 1
                if (prev in 0 until childCount) {
                    val prevItem = getChildAt(prev)
                    if (prevItem is MessageItem && prevItem.isOwnMessage == ownMessage) {
                        lp.topMargin = sameSenderSpacing
                    }
                }
            }
            // Wrap-content width lets the bubble shrink to its content inside the wide and narrow
            // margins.
            lp.width = LayoutParams.WRAP_CONTENT
        } else {
            lp.gravity = Gravity.START
            // SIMPLE 模式：两侧固定 NARROW 留边距
            lp.setMarginStart(narrowMargin); lp.setMarginEnd(narrowMargin)
            lp.width = LayoutParams.MATCH_PARENT
            // Simple mode gives every row group spacing, whatever its sender.
            lp.topMargin = groupSpacing
        }
        return lp
    }

    // ==================== 布局覆盖 ====================
    /**
     * [MessageItem] 子 View 包一层 [SenderFrameLayout]，并按当前模式设置其 LayoutParams。
     */
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        if (child is MessageItem) {
            val containerLp = buildLayoutParams(isBubbleMode, child, index, params)
            // The wrapper becomes the direct child and carries the computed params; views that are
            // not message items are added unchanged below.
            super.addView(SenderFrameLayout(child), index, containerLp)
            return
        }
        super.addView(child, index, params)
    }

    /** 当前是否为气泡模式（true=bubble，false=simple）。 */
    fun isBubbleMode(): Boolean = isBubbleMode

    // ==================== 外观应用（供 Fragment 复用） ====================
    /** 应用 appearance 到所有 MessageItem；必要时切换 bubbleMode 并重排子 View 的 layoutParams。 */
    fun applyAppearance(appearance: AppAppearance) {
        val newBubbleMode = appearance.bubbleMode
        // Params are rebuilt only when the mode changes; otherwise existing margins stay and only
        // the appearance is forwarded.
        if (isBubbleMode != newBubbleMode) {
            isBubbleMode = newBubbleMode
            // 重排所有子 View 的 LayoutParams（与 addView() 内部用同一份 buildLayoutParams）。
            val childCount = childCount
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                // Throws IllegalArgumentException when a direct child is not a MessageItem.
                require(child is MessageItem)
                // Passing i makes each row compare itself with the row above it: for own, own,
                // other, the second row gets sameSenderSpacing and the third gets groupSpacing.
                child.layoutParams = buildLayoutParams(isBubbleMode, child, i, child.layoutParams)
            }
        }
        // 再把 appearance 传给每条 MessageItem。
        for (idx in 0 until childCount) {
            val child = getChildAt(idx)
            if (child is MessageItem) child.applyAppearance(appearance)
        }
    }

    /**
     * 按给定用户的 [AppearanceManager] 套用聊天外观，可选同时刷新背景。
     *
     * @param userId 要套用外观的用户，默认当前用户；该用户不可用时直接返回
     * @param applyChatBackground 是否同时刷新背景 drawable
     */
    fun applyChatAppearance(
        userId: Long = CurrentUser.getUserId(),
        applyChatBackground: Boolean = true,
    ) {
        // Returns without touching the appearance or the background when the user is not
        // accessible.
        if (!CurrentUser.isUserAccessible(userId)) return
        applyAppearance(AppearanceManager.getInstance(userId).createAppAppearance())
        if (applyChatBackground) applyBackground(userId)
    }

    /**
     * 刷新背景 drawable：bubble=[ChatBackgroundDrawable]，simple=[ColorDrawable]。
     */
    fun applyBackground(userId: Long) {
        // The choice follows the user's stored bubble mode in AppearanceManager, not this view's
        // isBubbleMode field.
        val drawable: Drawable = if (AppearanceManager.getInstance(userId).isBubbleMode()) {
            val background = AppearanceManager.getInstance(userId).getChatBackground()
            ChatBackgroundDrawable(background)
        } else {
            ColorDrawable(getViewColor(R.color.back_gray_normal))
        }
        background = drawable
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Outside edit mode nothing is applied here, so callers must call applyAppearance or
        // applyChatAppearance themselves.
        if (!isInEditMode) return
        // 仅在布局预览（编辑模式）下套用默认外观。
        applyAppearance(AppearanceDefaults.defaultFontConfig)
    }

    companion object {
        /** 气泡模式下远离对齐侧的宽边距。 */
        var wideMargin = 0

        /** 靠边一侧的窄边距。 */
        var narrowMargin = 0

        private var containerPadding = 0

        private var groupSpacing = 0

        private var sameSenderSpacing = 0
    }
}
