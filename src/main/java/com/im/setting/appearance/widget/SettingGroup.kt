/*
 * Lays out a vertical group of setting rows under an optional label and name and above an optional
 * hint. Each of those three is a text view that is created when it first gets text and removed
 * when its text is empty. Styling is read once in init from the SettingGroup styleable and from
 * AbstractSettingWidget.Attrs. onLayout places label, name, the other children, then the hint. The
 * wrapped background and the dividers drawn in onDraw both read those positions, so they follow
 * the last layout pass.
 */
package com.im.setting.appearance.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Px
import androidx.core.view.children
import androidx.databinding.BindingMethod
import androidx.databinding.BindingMethods
import com.im.R
import com.im.common.view.BoldTextView
import java.util.LinkedHashMap

/**
 * Lets data binding set the settingGroupLabel attribute through setSettingLabel, so a bound label
 * takes the same create-or-remove path as the XML value.
 */
@BindingMethods(
    BindingMethod(
        type = SettingGroup::class,
        attribute = "settingGroupLabel",
        method = "setSettingLabel"
    )
)
open class SettingGroup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0,
    defStyleRes: Int = R.style.SettingGroupDefaultStyle
) : LinearLayout(context, attrs, defStyle, defStyleRes) {

    companion object {
        // Styleable indices of the label text attributes
        private val ATTR_INDICES = intArrayOf(4, 7, 8, 5, 9)
    }

    private var nameView: TextView? = null
    private var labelView: TextView? = null
    private var hintView: TextView? = null

    @JvmField
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    open fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Only hits are stored, so a miss is looked up again on the next call. A cached view is still
     * returned after it is removed, until clearViewCache runs.
     */
    open fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view != null) {
            return view
        }

        view = findViewById(id)
        if (view != null) {
            viewCache[id] = view
        }

        return view
    }

    val attrs: AbstractSettingWidget.Attrs

    /**
     * One paint is shared by every divider draw; init sets only its stroke width, from the dp_05
     * dimension.
     */
    private val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * When true, the background reaches the bottom edge instead of stopping at the hint's top.
     */
    private val extendToHint: Boolean
    private val showBottomDivider: Boolean
    private var nameAllCaps = true
    private var labelBold = true
    private var nameBold: Boolean
    /**
     * Horizontal padding given to the label, name and hint text views only; their vertical padding
     * is kept.
     */
    @Px
    private val paddingStart: Int
    @Px
    private val paddingEnd: Int

    private val dividerDrawer: DividerProvider.Divider

    private val labelAttrs: AbstractSettingWidget.Attrs.TextAttrs

    /**
     * The array is read by index and then recycled, so labelAttrs and the divider must be parsed
     * from it here, before recycle.
     */
    init {
        val array = context.obtainStyledAttributes(
            attrs, R.styleable.SettingGroup, defStyle, defStyleRes
        )
        labelBold = array.getBoolean(6, true)
        paddingStart =
            array.getDimensionPixelSize(11, 0)
        paddingEnd = array.getDimensionPixelSize(10, 0)
        nameAllCaps = array.getBoolean(20, true)
        extendToHint = array.getBoolean(14, false)
        showBottomDivider =
            array.getBoolean(15, false)
        nameBold = array.getBoolean(21, false)
        dividerDrawer = DividerProvider.Divider(context, array)

        labelAttrs = AbstractSettingWidget.Attrs.TextAttrs.parse(array, ATTR_INDICES)
        array.recycle()
        orientation = VERTICAL
        // ViewGroups skip onDraw by default; without this the dividers would never be drawn.
        setWillNotDraw(false)
        dividerPaint.strokeWidth = context.resources.getDimensionPixelSize(R.dimen.dp_05).toFloat()
        // Must be set before the three setters below, because updateTextView reads attrs.hintStyle
        // and attrs.nameStyle.
        this.attrs = AbstractSettingWidget.Attrs(context, attrs, defStyleRes)
        setSettingHint(this.attrs.hintStyle.initialValue)
        setSettingName(this.attrs.nameStyle.initialValue)
        setSettingLabel(labelAttrs.initialValue)
    }

    /**
     * Returns the view the caller should keep. Null or empty text removes the view and returns
     * null, so a later non-empty value builds a new view with a new generated id. Bold, caps,
     * style and padding are applied only at creation, so they never change on an existing view.
     */
    private fun updateTextView(
        currentView: TextView?,
        text: CharSequence?,
        textAttr: AbstractSettingWidget.Attrs.TextAttrs,
        isBold: Boolean = false,
        isAllCaps: Boolean = false
    ): TextView? {
        var current = currentView
        if (TextUtils.isEmpty(text)) {
            if (current != null) {
                removeView(current)
            }
            return null
        }

        if (current == null) {
            current = BoldTextView(context)
            current.id = View.generateViewId()
            current.setSupportBold(isBold)
            current.setAllCaps(isAllCaps)
            textAttr.applyTo(current)
            current.setPadding(paddingStart, current.paddingTop, paddingEnd, current.paddingBottom)
        }
        // Appends a newly built view, or re-adds one whose parent is gone; onLayout, not child
        // order, decides where it appears.
        if (current.parent == null) {
            addView(current)
        }
        current.setText(text, TextView.BufferType.NORMAL)
        return current
    }

    /**
     * Dividers are drawn here, before the children paint over them, and only visible children
     * count. Every DividerProvider after the first gets its visible divider at its top edge. With
     * visible providers A, B and C, A gets none and lines go at B.top and C.top. With
     * showBottomDivider, a line also goes at the last visible child's bottom.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val children = children.filter {
            it.visibility == VISIBLE
        }.toList()
        var isFirst = true
        for (i in children.indices) {
            val child = children[i]
            if (showBottomDivider && i == children.size - 1) {
                dividerDrawer.draw(canvas, 0, width, child.bottom, dividerPaint)
            }
            if (child is DividerProvider) {
                if (isFirst) {
                    isFirst = false
                    continue
                }

                val divider = child.divider
                if (divider?.visible == true) {
                    divider.draw(canvas, 0, width, child.top, dividerPaint)
                }
            }
        }
    }

    /**
     * Stacks children flush at the full inner width, using measured heights and no margins. With
     * width 360 and padding 16 on both sides, each child spans x 16 to 344. Label, name and hint
     * are placed whenever they exist, whatever their visibility.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val childLeft = paddingLeft
        var childTop = paddingTop
        val childRight = (right - left) - paddingRight

        labelView?.run {
            layout(childLeft, childTop, childRight, childTop + measuredHeight)
            childTop += measuredHeight
        }

        nameView?.run {
            layout(childLeft, childTop, childRight, childTop + measuredHeight)
            childTop += measuredHeight
        }

        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child != null && child.visibility == VISIBLE
                && child != labelView && child != nameView && child != hintView
            ) {
                child.layout(childLeft, childTop, childRight, childTop + child.measuredHeight)
                childTop += child.measuredHeight
            }
        }

        hintView?.run {
            layout(childLeft, childTop, childRight, childTop + measuredHeight)
        }
    }

    /**
     * Every background set this way is wrapped, so it paints only the band between the label and
     * the hint.
     */
    override fun setBackground(background: Drawable) {
        super.setBackground(BackgroundDrawable(background))
    }

    fun setSettingHint(value: CharSequence?) {
        hintView = updateTextView(hintView, value, attrs.hintStyle)
    }

    fun setSettingLabel(value: CharSequence?) {
        labelView = updateTextView(labelView, value, labelAttrs, labelBold, true)
    }

    fun setSettingName(value: CharSequence?) {
        nameView = updateTextView(nameView, value, attrs.nameStyle, nameBold, nameAllCaps)
    }

    /**
     * Draws the source only below the label's bottom and above the hint's top, or down to the full
     * bottom when extendToHint is set. It uses child positions from the last layout, and when the
     * label or hint is absent, the matching edge of its own bounds is used.
     */
    private inner class BackgroundDrawable(private val source: Drawable?) : Drawable() {
        private val rect = Rect()

        override fun draw(canvas: Canvas) {
            if (source == null) {
                return
            }

            rect.set(bounds)
            val top = labelView?.bottom ?: rect.top
            val bottom = if (extendToHint) rect.bottom else (hintView?.top ?: rect.bottom)
            rect.set(rect.left, top, rect.right, bottom)
            source.bounds = rect
            source.draw(canvas)
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int {
            return source?.opacity ?: PixelFormat.TRANSLUCENT
        }

        override fun setAlpha(alpha: Int) {
            source?.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            source?.colorFilter = colorFilter
        }
    }
}
