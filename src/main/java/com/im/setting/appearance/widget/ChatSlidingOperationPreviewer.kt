/*
 * Shows a horizontal preview of the action buttons revealed when a conversation row is swiped,
 * followed by a sketch image. The swipe direction is read once from the layout attributes and is
 * then fixed. Each setOperations call rebuilds every child: it adds option cells hidden, adds the
 * sketch, and registers a one-shot layout listener that sets every cell to the tallest child's
 * height and reveals it. For right-to-left swipes the list is reversed and the layout is mirrored,
 * so the given order still reads left to right with the sketch on the far side.
 */
package com.im.setting.appearance.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import com.im.R
import com.im.chat.recent.ConversationOptionMenu
import com.im.common.ktx.getViewColor
import com.im.common.ktx.getViewDimenPixelSize
import com.im.setting.appearance.SwipeDirection

/**
 * 对话滑动时候的操作选项预览区域.
 */
class ChatSlidingOperationPreviewer constructor(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs), DividerProvider {
    /**
     *  0: 左往右滑
     *  1: 右往左滑
     */
    @SwipeDirection
    private val swipeDirection: Int
    /**
     * Implements DividerProvider with a divider built from this view's context.
     */
    override val divider = DividerProvider.Divider(context)

    init {
        // Index 0 is the only attribute read; without it the direction defaults to 0,
        // left-to-right.
        context.obtainStyledAttributes(attrs, R.styleable.ChatSlidingOperationPreviewer).run {
            swipeDirection = getInt(0, 0)
            recycle()
        }
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // The layout editor gets sample buttons; at runtime only the sketch shows until a caller
        // supplies operations.
        if (isInEditMode) {
            if (swipeDirection == 0) {
                setOperations(listOf(ConversationOptionMenu.MARK, ConversationOptionMenu.PIN))
            } else {
                setOperations(
                    listOf(
                        ConversationOptionMenu.MUTE,
                        ConversationOptionMenu.ARCHIVE,
                        ConversationOptionMenu.DELETE
                    )
                )
            }
        } else {
            setOperations(emptyList())
        }
    }

    /**
     * Builds one fixed-width cell with its icon above the label on the operation's colour; the
     * height wraps and is evened out later.
     */
    private fun createOptionView(operation: ConversationOptionMenu): TextView {
        val iconPixelSize = getViewDimenPixelSize(R.dimen.dp_24)
        val iconPaddingPixelSize = getViewDimenPixelSize(R.dimen.dp_4)
        val verticalPixelPadding = getViewDimenPixelSize(R.dimen.dp_12)
        val textSize = getViewDimenPixelSize(R.dimen.dp_16)
        val itemWidth = getViewDimenPixelSize(R.dimen.dp_72)

        return TextView(context).also {
            it.gravity = Gravity.CENTER
            it.text = resources.getString(operation.defaultNameRes)
            it.setBackgroundColor(getViewColor(operation.colorRes))
            it.setPadding(
                iconPaddingPixelSize,
                verticalPixelPadding,
                iconPaddingPixelSize,
                verticalPixelPadding
            )

            val iconDrawable =
                ResourcesCompat.getDrawable(resources, operation.defaultIconRes, context.theme)
            // setCompoundDrawables uses the drawable's own bounds, so without this the icon would
            // not be sized to the dp_24 square.
            iconDrawable?.setBounds(0, 0, iconPixelSize, iconPixelSize)
            it.setCompoundDrawables(null, iconDrawable, null, null)
            it.compoundDrawablePadding = iconPaddingPixelSize
            it.includeFontPadding = false
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            it.setTextColor(Color.WHITE)
            it.layoutParams = LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * 设置需要的操作列表.
     */
    fun setOperations(operations: List<ConversationOptionMenu?>) {
        // This also removes the sketch, which is added again below on every call.
        removeAllViews()
        operations.filterNotNull().let {
            if (swipeDirection == 0) {
                it
            } else {
                it.reversed()
            }
        }.forEach {
            addView(createOptionView(it).apply {
                // INVISIBLE still takes part in layout, so real heights can be measured before the
                // cells are shown with equal heights.
                visibility = if (isInEditMode) View.VISIBLE else View.INVISIBLE
            })
        }
        // Each call adds a new listener, and it removes itself after its first layout pass.
        if (viewTreeObserver.isAlive) {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Runs after the sketch below has been added, so its height is part of the
                    // maximum too.
                    val max = children.maxOf { it.height }
                    children.forEach { view ->
                        if (view is TextView) {
                            // Only option cells are stretched; the sketch keeps its measured size
                            // but is made visible as well.
                            view.layoutParams = (view.layoutParams as LayoutParams).also {
                                it.height = max
                            }
                        }
                        view.visibility = View.VISIBLE
                    }
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
        //添加插图
        val sketch = ImageView(context).apply {
            setImageResource(R.drawable.svg_chat_sketch)
            scaleType = ImageView.ScaleType.MATRIX
            // An unconstrained measure gives the drawable's natural size, which then becomes the
            // fixed layout size.
            measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        }
        addView(
            sketch,
            LayoutParams(sketch.measuredWidth, sketch.measuredHeight)
        )
        // Nulls are not counted, so a list of only nulls keeps the layout left-to-right.
        val operationCount = operations.count { it != null }
        // Example: [MUTE, ARCHIVE, DELETE] is added as DELETE, ARCHIVE, MUTE, sketch; RTL places
        // them from the right, so on screen it reads sketch, MUTE, ARCHIVE, DELETE.
        layoutDirection = if (operationCount > 0 && swipeDirection == 1) {
            View.LAYOUT_DIRECTION_RTL
        } else {
            View.LAYOUT_DIRECTION_LTR
        }
    }
}
