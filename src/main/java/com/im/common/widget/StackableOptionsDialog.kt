/*
 * Pop-up menu dialog that shows a tree of options, one fixed-width scrollable panel per tree
 * level, all laid side by side in a horizontal root layout that fills the window. The caller sets
 * root options, then calls showAsDropDown, which works out the first panel's position from an
 * anchor view and pushes it. Tapping an option with children pushes a new panel and animates a
 * horizontal scroll of the root by one decor width, so the new panel lands where the first one
 * was. A back option or the back key pops one level, and dismiss removes every panel. Each push
 * and pop keeps the view children of the root and the panel stack in step.
 */
package com.im.common.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import app.util.ScreenUtil
import com.zenlenix.BaseDialog
import com.zenlenix.utils.LogUtils
import com.im.R
import com.im.common.ktx.getColorRes
import com.im.common.ktx.getDimen
import com.im.common.ktx.getDimenPixelSize
import com.im.common.ktx.getStringWithArgs
import com.im.common.ktx.getViewColor
import com.im.common.ktx.setPaddingFromArray
import java.util.Stack

//弹出式菜单 支持嵌套，首层为普通弹出菜单，子菜单将从右至左弹出
open class StackableOptionsDialog(context: Context) : BaseDialog(context) {
    /**
     * Shared helpers. The colour defaults are read each time an Option is built, not once.
     */
    companion object {
        private val backId: Int
            get() = com.dorlalor.im.R.id.back

        private fun iconTint() = getColorRes(R.color.contact_popup_icon_tint)

        private fun titleTint() = getColorRes(R.color.title_font_main)

        /**
         * Builds an option whose id is backId. onItemClicked pops one panel for it instead of
         * running any click handler.
         */
        fun createBackOption(): Option {
            val option = Option(
                text = getStringWithArgs(R.string.back),
                drawableEnd = R.drawable.menu_icon_back,
                id = backId
            )
            return option
        }
    }

    /**
     * One menu entry. An entry with non-null children opens a sub-panel and never runs its own
     * onClick. Being a data class, equality compares every field, lambdas and children included,
     * which is what MenuLayout.setItems relies on to skip a rebuild.
     */
    data class Option(
        var text: CharSequence,
        @DrawableRes
        var drawableEnd: Int? = null,
        @ColorInt
        var drawableTint: Int = iconTint(),
        @ColorInt
        var textColor: Int = titleTint(),
        var topItemGap: Int = getDimen(R.dimen.dp_1),
        var children: List<Option>? = null,
        var onClick: ((StackableOptionsDialog, Option) -> Unit)? = null,
        var id: Any? = null
    ) {
        /**
         * Shortcut for a leaf entry with an end icon and a click handler; the other fields keep
         * their defaults.
         */
        constructor(
            text: CharSequence,
            @DrawableRes drawableEnd: Int,
            onClick: ((StackableOptionsDialog, Option) -> Unit)
        ) : this(
            text,
            drawableEnd,
            children = null,
            onClick = onClick
        )

        /**
         * Replaces any earlier handler. Only the last call takes effect.
         */
        fun onClick(run: (StackableOptionsDialog, Option) -> Unit) {
            onClick = { dialog, option -> run(dialog, option) }
        }

        companion object {
            /**
             * Uses the string resource id as the option id as well, so updateOption can later find
             * the entry by that same resource id.
             */
            fun createFromResource(@StringRes resId: Int, block: ((Option) -> Unit)? = null): Option {
                val option =
                    Option(
                        getStringWithArgs(resId),
                        id = resId
                    )
                block?.invoke(option)
                return option
            }
        }

    }

    /**
     * Fallback receiver for leaf options that have neither children nor their own onClick.
     */
    interface OnOptionClickListener {
        fun onOptionClick(option: Option, dialog: StackableOptionsDialog)
    }

    //用于树节点的布局 每个树节点占用一个布局空间
    private class MenuLayout(context: Context) : ScrollView(context) {
        /**
         * Last list handed to setItems. updateItem does not change it.
         */
        var options: Collection<Option>? = null
            private set

        /**
         * Read once per item in createItemView, so it must be set before setItems for the items to
         * respond.
         */
        var childClickListener: View.OnClickListener? = null
            private set

        /**
         * Swaps in a freshly built view at the same index as the first item whose option id
         * matches. It reapplies the top gap unless the item is first. Nothing happens if no item
         * matches.
         */
        fun updateItem(id: Any, option: Option) {
            for (i in 0 until container.childCount) {
                val view = container.getChildAt(i)
                val itemOption = (view.tag as? Option)
                if (itemOption != null && itemOption.id == id) {
                    val newChild = createItemView(option)
                    val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                    if (i != 0) {
                        params.topMargin = option.topItemGap
                    }
                    container.removeView(view)
                    container.addView(newChild, i, params)
                    return
                }
            }
        }

        private val contentPadding by lazy {
            val horizontalPadding = resources.getDimensionPixelSize(R.dimen.dp_16)
            val verticalPadding = resources.getDimensionPixelSize(R.dimen.dp_12)
            intArrayOf(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        }

        private val itemGap = resources.getDimensionPixelSize(R.dimen.dp_8)

        private val textSize = resources.getDimensionPixelSize(R.dimen.sp_16)
        /**
         * Each item is a TextView with an optional tinted end icon. The option is stored in the
         * tag, which is how onItemClicked and updateItem recover it.
         */
        private fun createItemView(option: Option): TextView {
            val itemView = TextView(context)
            itemView.setPaddingFromArray(contentPadding)
            itemView.setGravity(Gravity.CENTER_VERTICAL)
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            itemView.text = option.text
            itemView.setTextColor(option.textColor)
            itemView.compoundDrawablePadding = itemGap
            itemView.setBackgroundColor(getViewColor(R.color.anchor_list_menu_dialog_bg))
            option.drawableEnd?.let {
                val drawable = ResourcesCompat.getDrawable(resources, it, null)
                drawable?.let {
                    it.setTint(option.drawableTint)
                    itemView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, it, null)
                }
            }
            itemView.id = View.generateViewId()
            itemView.tag = option
            childClickListener?.let {
                itemView.setOnClickListener(it)
            }
            return itemView
        }

        /**
         * Vertical list held inside this ScrollView, so long menus scroll within the panel.
         */
        private val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }

        /**
         * The background uses the separator colour with rounded corners, and outline clipping
         * trims the items to those corners. The top-margin gaps between opaque items let that
         * colour show through as divider lines.
         */
        init {
            isVerticalScrollBarEnabled = false
            addView(container, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.RECTANGLE
            drawable.cornerRadius = resources.getDimensionPixelSize(R.dimen.dp_8).toFloat()
            drawable.setColor(getViewColor(R.color.anchor_list_menu_dialog_separator))
            clipToOutline = true
            background = drawable
            translationZ = 32.0F
        }

        /**
         * Returns early for an equal collection, so rebuilding with the same data does not
         * recreate views.
         */
        fun setItems(options: Collection<Option>) {
            if (options == this.options) {
                return
            }
            container.removeAllViews()
            this.options = options
            options.forEachIndexed { index, option ->
                val view = createItemView(option)
                val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                if (index != 0) {
                    params.topMargin = option.topItemGap
                }
                view.layoutParams = params
                container.addView(view)
            }
        }

        fun setOnChildClick(onClickListener: View.OnClickListener?) {
            childClickListener = onClickListener
        }
    }


    /**
     * Uses the runtime class name, so subclasses log under their own name.
     */
    private val logTag = "BF109_" + this::class.java.simpleName

    /**
     * At most one scroll animation runs at a time. Each new translate, and a pop-all, cancels the
     * current one.
     */
    private var scrollAnimator: ValueAnimator? = null

    var onOptionClickListener: OnOptionClickListener? = null

    private val panelWidth = getDimenPixelSize(R.dimen.dp_250, context)

    private val edgeMargin = getDimenPixelSize(R.dimen.dp_16, context)

    /**
     * Before the window has a decor view, the screen width stands in. Panel margins and scroll
     * targets must both use this same width to line up.
     */
    private fun getDecorWidth() = window?.decorView?.width ?: ScreenUtil.screenWidth

    /**
     * Top of the stack is the visible panel. Its size equals the level number used by translateTo.
     */
    private val layoutStack = Stack<MenuLayout>()

    private val itemClickListener = View.OnClickListener {
        onItemClicked(it)
    }

    /**
     * The checks run in this order: children, back id, the option's own handler, then the dialog
     * listener. A back option that has children would open them rather than pop.
     */
    private fun onItemClicked(v: View) {
        val option = v.tag as? Option ?: return
        val children = option.children
        if (children != null) {
            pushLayout(option.children!!)
        } else if (option.id == backId) {
            popLayout()
        } else if (option.onClick != null) {
            option.onClick?.invoke(this, option)
        } else {
            onOptionClickListener?.onOptionClick(option, this)
        }
    }

    /**
     * Item views consume their own clicks, so only taps outside the panels reach the root and
     * close the dialog.
     */
    private fun onContentRootClicked(v: View) {
        dismiss()
    }

    /**
     * Created in onCreate, which runs on the first show. popLayout checks it, and pushLayout shows
     * the dialog before touching it.
     */
    private lateinit var contentRoot: ViewGroup


    /**
     * Returns true only when something was removed. With popAll, the scroll resets to 0 and all
     * panels go, without animation. Otherwise it needs at least two panels; a lone root panel is
     * never popped, so back falls through.
     */
    fun popLayout(popAll: Boolean = false): Boolean {
        if (!this::contentRoot.isInitialized) {
            return false
        }
        if (popAll) {
            LogUtils.debug(logTag, "pop all layout")
            scrollAnimator?.cancel()
            contentRoot.scrollTo(0, 0)
            contentRoot.removeAllViews()
            layoutStack.clear()
            return true
        } else if (!layoutStack.isEmpty() && layoutStack.size != 1) {
            LogUtils.verbose(logTag, "start pop layout,current stack:${layoutStack.size}")
            // Scrolls to the previous level at once, with no animation. Only then does it pop and
            // remove the top panel.
            translateTo(layoutStack.size - 1, false) {
                LogUtils.verbose(logTag, "finish pop layout,current stack:${layoutStack.size}")
                val layout = layoutStack.pop()
                contentRoot.removeView(layout)
            }
            return true
        }
        return false
    }

    /**
     * Screen position chosen by showAsDropDown for the first panel.
     */
    private val offset: Point = Point()
    /**
     * Shows the dialog if needed so contentRoot exists before any view is added.
     */
    private fun pushLayout(options: Collection<Option>) {
        if (!isShowing) {
            show()
        }
        val view = MenuLayout(context)
        view.setOnChildClick(itemClickListener)
        view.setItems(options)
        val params = LinearLayout.LayoutParams(panelWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Let decor width be 1080, panel width 700 and offset.x 300. Panel 1 spans 300–1000. Panel
        // 2's margin of 380 starts it at 1380, and after a scroll of 1080 it sits at 300 on
        // screen, the same spot as panel 1.
        params.leftMargin =
            if (layoutStack.size == 0) offset.x
            else getDecorWidth() - panelWidth
        params.topMargin = offset.y
        LogUtils.verbose(logTag, "layout add to (${params.topMargin},${params.topMargin})")
        contentRoot.addView(view, params)
        LogUtils.verbose(logTag, "push layout,current stack:${layoutStack.size}")
        layoutStack.push(view)
        // The first panel needs no scroll; later levels slide in to scrollX = (size−1)·decorWidth.
        if (layoutStack.size > 1) {
            translateTo(layoutStack.size, true)
        }
    }


    private var rootOptions: List<Option>? = null
    /**
     * Leaves an empty, non-null list, so a later showAsDropDown without new options opens an empty
     * panel.
     */
    fun reset() {
        dismiss()
        rootOptions = mutableListOf()
    }

    private val statusBarHeight by lazy { ScreenUtil.getStatusBarHeight(context) }

    /**
     * Only the visible panel is searched. Entries in lower panels or in the option tree are left
     * as they are.
     */
    fun updateOption(id: Any, option: Option) {
        if (layoutStack.isEmpty()) return
        layoutStack.peek().updateItem(id, option)
    }

    fun setRootOptions(options: List<Option>) {
        if (rootOptions == null || options != rootOptions) {
            rootOptions = options
        }
    }


    /**
     * Horizontal gravity picks the alignment against the anchor, the panel is kept inside the
     * screen edges, and the offsets are added. The root options are then pushed as the first
     * panel. Nothing happens if root options were never set.
     */
    @SuppressLint("RtlHardcoded")
    fun showAsDropDown(anchor: View, gravity: Int = Gravity.CENTER_HORIZONTAL, xOff: Int = 0, yOff: Int = 0) {
        val options = rootOptions?:return
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        val anchorH = if (anchor.height != 0) anchor.height else anchor.measuredHeight
        val anchorW = if (anchor.width != 0) anchor.width else anchor.measuredWidth
        // Anchor bottom on screen, less the status bar height.
        val yPos = (location[1] + anchorH - statusBarHeight).toInt()
        //按锚点的水平对齐方式计算横坐标，START/END 先换算为 LEFT/RIGHT
        val horizontalGravity =
            Gravity.getAbsoluteGravity(gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK, anchor.layoutDirection)
        // START/END are already resolved to LEFT/RIGHT here. Anything other than LEFT or centre
        // aligns right edges: an anchor at x=900, 100 wide, with a 700 panel, gives 300.
        var xPos = when (horizontalGravity) {
            Gravity.LEFT -> location[0]
            Gravity.CENTER_HORIZONTAL -> location[0] + anchorW / 2 - panelWidth / 2
            else ->  location[0] + anchorW - panelWidth
        }
        //这里再对xPos进行约束不能超过屏幕范围
        xPos = when {
            // With a 1080 screen, a 700 panel and a margin of 48, an xPos of 400 gives 1148 >
            // 1080, so it becomes 332. The offsets are added after clamping and are not limited.
            xPos + panelWidth + edgeMargin > ScreenUtil.screenWidth -> ScreenUtil.screenWidth - panelWidth - edgeMargin
            xPos < edgeMargin -> edgeMargin
            else -> xPos
        }
        // Point.set via Kotlin's indexed-assignment operator, storing both x and y.
        offset[xPos + xOff] = yPos + yOff
        pushLayout(options)
    }

    /**
     * Clears the panels after the base dismiss, so the next show starts from an empty stack and
     * scroll 0.
     */
    override fun dismiss() {
        super.dismiss()
        popLayout(popAll = true)
    }

    /**
     * Transparent, undimmed, full-width window whose root lets panels draw outside its bounds
     * while it scrolls sideways.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        contentRoot = layout
        contentRoot.clipChildren = false
        contentRoot.clipToPadding = false
        contentRoot.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        contentRoot.setOnClickListener {
            onContentRootClicked(it)
        }
        contentRoot.setPadding(0, 0, 0, getDimen(R.dimen.dp_16))
        setContentView(contentRoot)
        window?.setLayout(-1, ScreenUtil.screenHeight)
    }

    /**
     * A successful pop reports true, so back goes up one level. Otherwise the base class decides.
     */
    override fun isBackBlocked(): Boolean {
        val b = popLayout()
        return b || super.isBackBlocked()
    }

    //横向滚动内容根布局，使第 to 层菜单处于可见位置
    private fun translateTo(to: Int, animate: Boolean, action: (()->Unit)? = null) {
        // When a cancel cuts short an earlier pop animation, Android still calls onAnimationEnd,
        // so that pop's removal still runs.
        scrollAnimator?.cancel()
        // Level 1 is at scroll 0, and each deeper level is one decor width further.
        val targetX = (to - 1) * getDecorWidth()
        if (!animate) {
            contentRoot.scrollTo(targetX, 0)
            action?.invoke()
            return
        }
        // Animates from the current scroll, so a reversal partway through starts where the view
        // is.
        scrollAnimator =
            ValueAnimator.ofInt(contentRoot.scrollX, targetX)
        scrollAnimator?.run {
            duration = 200L
            addUpdateListener(::onScrollUpdate)
            addListener(ActionAnimatorListener(action))
            start()
        }
    }

    /**
     * Runs the action when the animation ends, which Android also reports after a cancel.
     */
    private class ActionAnimatorListener(private val action: (()->Unit)?): Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {

        }

        override fun onAnimationEnd(animation: Animator) {
            action?.invoke()
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }

    }

    /**
     * Applies each animated value as the root's horizontal scroll.
     */
    private fun onScrollUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Int
        contentRoot.scrollTo(value, 0)
    }



}
