/*
 * Draws and handles one row of a storage settings list, which can hold nested rows of the same
 * type. The row shows a title, a percentage, right-aligned second text, and optionally an icon, a
 * check box and an expand arrow. Touches go through a GestureDetector, and a tap either toggles
 * the check box, expands or collapses the row, or reports a tap on the second text. The subItems
 * list is shared by toggleExpanded, onMeasure and onLayout: expanding changes which children are
 * visible, and measure and layout stack only the visible ones under a header getDp56() tall. Check
 * methods do nothing until initCheckBox has run.
 */
package com.im.setting.dataManager

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.compat.ResourceCompat
import com.im.R
import com.im.chat.chatwindow.helper.ChatThemeUtils
import com.im.chat.chatwindow.widgets.BaseLayout
import com.im.common.util.ChatViewUtilities
import com.im.main.CurrentUser
import com.lorrotor.components.CheckBoxBase
import com.lorrotor.components.ScalarView
import com.lorrotor.utilities.BaseAndroidUtilities

@SuppressLint("ClickableViewAccessibility")
class StorageItemView(context: Context) : BaseLayout(context) {

    /**
     * When true, the icon and check box move right (the check box to getDp60()), the title starts
     * at getDp60() + getDp32(), and taps outside the check box no longer expand the row.
     */
    var thumb = false
    private var icon: Drawable? = null

    private var arrowDownDrawable: Drawable? = null
    private lateinit var titleView: AppCompatTextView
    private lateinit var percentView: AppCompatTextView
    lateinit var secondView: AppCompatTextView
    private var expanded = false
    private var checkBox: CheckBoxBase? = null
    private var checkColor = 0
    private var checkListener: ((Boolean) -> Unit)? = null
    private var thumbChangedListener: ((Boolean) -> Unit)? = null
    private var rightClickListener: ((Float, Float) -> Unit)? = null
    private var highlighted = false
    var lineEnable = true
    /**
     * Each sub item is both a real child (added with addView) and an entry here, and measure and
     * layout walk only this list to stack them.
     */
    private val subItems = ArrayList<StorageItemView>()
    private val highlightPaint: Paint = Paint()
    /**
     * A single instance is kept so that cancelRunOnUiThread can remove the clear that is already
     * pending before a new one is scheduled.
     */
    private val clearHighlightRunnable = Runnable { clearHighlight() }
    private val gestureDetector: GestureDetector

    init {
        setWillNotDraw(false)
        // The overlay color depends on the current user's theme, which is looked up by user id.
        highlightPaint.color = ChatThemeUtils.getOverlayColor(context, CurrentUser.getUserId().toInt())
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                checkBox?.let {
                    // Tapping the check box area toggles it; elsewhere the row expands or collapses
                    val x = if (thumb) getDp50().toFloat() else 0f
                    val rectTmp = BaseAndroidUtilities.rectTmp
                    // Sets the shared scratch rect to the check box hit strip, which is getDp48()
                    // wide and runs the full height of the row. For example, with thumb false the
                    // strip runs from x = 0 to getDp48().
                    rectTmp[x, 0f, x + getDp48().toFloat()] = measuredHeight.toFloat()
                    if (rectTmp.contains(e.x, e.y)) {
                        setCheckedWithCallback(!it.isChecked(), true)
                    } else if (!thumb) {
                        if (arrowDownDrawable != null) {
                            toggleExpanded()
                        }
                    }
                } ?: run {
                    // Without a check box, only taps from secondView's left edge to the right edge
                    // reach the listener. The listener gets the local x and the raw screen y.
                    rightClickListener?.let {
                        val rectTmp = BaseAndroidUtilities.rectTmp
                        secondView.let { v ->
                            rectTmp[v.left.toFloat(), 0f, measuredWidth.toFloat()] = measuredHeight.toFloat()
                            if (rectTmp.contains(e.x, e.y)) {
                                it.invoke(e.x, e.rawY)
                            }
                        }
                    } ?: return super.onSingleTapUp(e)
                }
                return true
            }

            // Double-tap events are consumed so that they do not fall through to other handling.
            override fun onDoubleTap(e: MotionEvent): Boolean {
                return true
            }

            override fun onDoubleTapEvent(e: MotionEvent): Boolean {
                return true
            }

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                return true
            }
        })
        setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
        run {
            titleView = AppCompatTextView(context)
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSp17().toFloat())
            titleView.setTextColor(ContextCompat.getColor(context, R.color.color_ff333333_ffffffff))
        }
        addView(titleView)
        run {
            percentView = AppCompatTextView(context)
            percentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSp17().toFloat())
            percentView.setTextColor(ContextCompat.getColor(context, R.color.color_ff909399_99ffffff))
        }
        addView(percentView)
        run {
            secondView = AppCompatTextView(context)
            secondView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSp17().toFloat())
            secondView.setTextColor(ContextCompat.getColor(context, R.color.color_ff909399_99ffffff))
            secondView.gravity = Gravity.END
        }
        addView(secondView)
        // A click expands or collapses the row (unless thumb is set or there is no arrow) and also
        // flips the check box, notifying checkListener.
        setOnClickListener { _ ->
            if (!thumb && (arrowDownDrawable != null)) {
                toggleExpanded()
            }
            if (null != checkBox){
                setCheckedWithCallback(!checkBox!!.isChecked(), true)
            }
        }
    }

    /**
     * Flips the expanded state and shows or hides every sub item. Because GONE children are
     * skipped by onMeasure and onLayout, this changes the row's height. It then swaps in a down or
     * right arrow and reports the new state to thumbChangedListener.
     */
    private fun toggleExpanded() {
        expanded = !expanded
        if (expanded) {
            for (view in subItems) {
                view.visibility = VISIBLE
            }
            val drawable: Drawable?
            run {
                drawable = ResourceCompat.getDrawable(context, R.drawable.storage_item_down)
                ChatViewUtilities.tintDrawable(drawable, ContextCompat.getColor(context, R.color.color_ffcccccc_ff606266))
            }
            arrowDownDrawable = drawable
        } else {
            for (view in subItems) {

                view.visibility = GONE
            }
            val drawable: Drawable?
            run {
                drawable = ResourceCompat.getDrawable(context, R.drawable.storage_item_right)
                ChatViewUtilities.tintDrawable(drawable, ContextCompat.getColor(context, R.color.color_ffcccccc_ff606266))
            }
            arrowDownDrawable = drawable
        }
        thumbChangedListener?.invoke(expanded)
    }

    /**
     * An item that is already in the list is ignored. Adding one creates the arrow if it is
     * missing, which enables tap-to-expand and shifts secondView left.
     */
    fun addSubItem(item: StorageItemView) {
        if (subItems.contains(item)) {
            return
        }
        subItems.add(item)
        ensureArrowDownDrawable()
        addView(item)
    }

    /**
     * Leaves the arrow drawable and the expanded flag unchanged.
     */
    fun removeAllSubItems() {
        for (subItem in subItems) {
            removeView(subItem)

        }
        subItems.clear()
    }

    /**
     * The check box is getDp20() in size and starts checked, with no animation. It draws its
     * unchecked state and an arc background.
     */
    fun initCheckBox() {
        checkBox = CheckBoxBase(this, getDp20())
        checkBox?.setDrawUnchecked(true)
        checkBox?.setDrawBackgroundAsArc(6)
        checkBox?.setChecked(true, false)
    }

    fun forEachSubItem(action: (StorageItemView) -> Unit) {
        for (subItem in subItems) {
            action.invoke(subItem)
        }
    }

    /**
     * An index out of range returns null instead of throwing.
     */
    fun getSubItem(index: Int): StorageItemView? {
        return if (index < 0 || index >= subItems.size) {
            null
        } else subItems[index]
    }

    fun hasSubItems(): Boolean {
        return !subItems.isEmpty()
    }

    /**
     * Cancelling first means that repeated calls keep the overlay up until 500 ms after the latest
     * call.
     */
    fun startHighlight() {
        BaseAndroidUtilities.cancelRunOnUiThread(clearHighlightRunnable)
        highlighted = true
        BaseAndroidUtilities.runOnUiThread(clearHighlightRunnable, 500L)
        postInvalidate()
    }

    /**
     * Only fills in the right arrow when none is set, so it never replaces a drawable given
     * through setArrowDownDrawable.
     */
    fun ensureArrowDownDrawable() {
        if (arrowDownDrawable == null) {
            val drawable: Drawable?
            run {
                drawable = ResourceCompat.getDrawable(context, R.drawable.storage_item_right)
                ChatViewUtilities.tintDrawable(drawable, ContextCompat.getColor(context, R.color.color_ffcccccc_ff606266))
            }
            arrowDownDrawable = drawable
        }
    }

    /**
     * Returns true for an empty list. Only direct sub items are checked, not deeper levels.
     */
    fun allSubItemsUnchecked(): Boolean {
        for (subItem in subItems) {
            if (subItem.isChecked()) {
                return false
            }
        }
        return true
    }

    fun isChecked(): Boolean {
        return if (checkBox == null) {
            false
        } else checkBox!!.isChecked()
    }

    fun isExpanded(): Boolean {
        return expanded
    }

    fun clearHighlight() {
        BaseAndroidUtilities.cancelRunOnUiThread(clearHighlightRunnable)
        highlighted = false
        postInvalidate()
    }

    /**
     * An index out of range is ignored.
     */
    fun removeSubItem(index: Int) {
        if (index >= 0 && index < subItems.size) {
            removeView(subItems[index])
            subItems.removeAt(index)
        }
    }

    /**
     * Walks the whole tree depth-first and sets each box without animation and without calling any
     * listener.
     */
    fun setCheckedRecursive(value: Boolean) {
        if (checkBox != null) {
            checkBox!!.setChecked(value, false)
        }
        for (subItem in subItems) {
            subItem.setCheckedRecursive(value)
        }
    }

    /**
     * The stored color is used later by setCheckedWithCallback. While the box is unchecked, it is
     * not recolored and no redraw is posted.
     */
    fun setCheckColor(value: Int, gradientBegin: Int, gradientEnd: Int) {
        checkColor = value
        if (checkBox != null) {
            if (!checkBox!!.isChecked()) {
                return
            }
            checkBox!!.setColor(value, gradientBegin, gradientEnd)
        }
        postInvalidate()
    }

    /**
     * Returns early when there is no box or the value is unchanged, so the listener fires only on
     * a real change. The box is recolored with checkColor and a state-specific third color before
     * the animated toggle.
     */
    fun setCheckedWithCallback(value: Boolean, invokeListener: Boolean) {
        if (checkBox == null || checkBox!!.isChecked() == value) {
            return
        }
        if (!value) {
            checkBox!!.setColor(checkColor, 0, 0x66909399)
        } else {
            checkBox!!.setColor(checkColor, 0, -0x1)
        }
        checkBox!!.setChecked(value, true)
        if (invokeListener) {
            checkListener?.invoke(checkBox!!.isChecked())
        }
    }

    @SuppressLint("SetTextI18n")
    fun setPercent(percent: Float, animated: Boolean) {
        if (percent > 0) {
            percentView.text = String.format("%.1f", percent * 100) + "%"
        } else {
            percentView.text = ""
        }
    }

    /**
     * The check box is not a child view, so attach and detach are passed on to it by hand.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        checkBox?.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        checkBox?.onDetachedFromWindow()
    }

    /**
     * Draw order is highlight overlay, icon, arrow, check box, then divider, so later items paint
     * over earlier ones.
     */
    override fun onDraw(canvas: Canvas) {
        if (highlighted) {
            canvas.drawRect(
                    0f,
                    0f,
                    measuredWidth.toFloat(),
                    measuredHeight.toFloat(),
                    highlightPaint
            )
        }
        if (icon != null) {
            if (thumb) {
                // With thumb set, the icon is a getDp16() square at (getDp60(), getDp20()).
                // Otherwise it is a getDp28() square at (getDp16(), getDp14()).
                icon!!.setBounds(getDp60(), getDp20(), getDp60() + getDp16(), getDp20() + getDp16())
                icon!!.draw(canvas)
            } else {
                icon!!.setBounds(getDp16(), getDp14(), getDp16() + getDp28(), getDp14() + getDp28())
                icon!!.draw(canvas)
            }
        }
        if (arrowDownDrawable != null) {
            // The arrow sits one getDp16() in from the right edge and is centered in the header:
            // with 56 and 16, top = (56 - 16) / 2 = 20.
            val left = measuredWidth - getDp16() * 2
            val top = (getDp56() - getDp16()) shr 1
            arrowDownDrawable!!.setBounds(left, top, left + getDp16(), top + getDp16())
            arrowDownDrawable!!.draw(canvas)
        }
        // Start of the divider line, aligned with the check box when present
        var dx = getDp60()
        if (checkBox != null) {
            // The canvas is translated so that the check box, bounded at the origin, draws at its
            // row position. Restore undoes the shift for the divider.
            canvas.save()
            if (thumb) {
                canvas.translate(getDp60().toFloat(), getDp18().toFloat())
            } else {
                canvas.translate(getDp16().toFloat(), getDp18().toFloat())
                dx = getDp16()
            }
            checkBox!!.setBounds(0, 0, getDp20(), getDp20())
            checkBox!!.draw(canvas)
            canvas.restore()
        }
        if (lineEnable) {
            // The paint is fetched through a static call, so it is reset before color, style and
            // width are set, which keeps earlier settings from carrying over. The line sits at the
            // bottom of the header, not the bottom of the whole view.
            ScalarView.resetPaint()
            ScalarView.getPaint().color = ContextCompat.getColor(context, R.color.color_26909399_26909399)
            ScalarView.getPaint().style = Paint.Style.STROKE
            ScalarView.getPaint().strokeWidth = getDp05().toFloat()
            canvas.drawLine(
                    dx.toFloat(),
                    (getDp56() - getDp05()).toFloat(),
                    measuredWidth.toFloat(),
                    (getDp56() - getDp05()).toFloat(),
                    ScalarView.getPaint()
            )
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var x = if (thumb) getDp60() + getDp32() else getDp60()
        if (titleView.visibility == VISIBLE) {
            // Centers the text in the header. For example, a measured height of 20 gives y = (56 -
            // 20) / 2 = 18.
            val y = (getDp56() - titleView.measuredHeight) shr 1
            titleView.layout(x, y, x + titleView.measuredWidth, y + titleView.measuredHeight)
            x += titleView.measuredWidth + getDp4()
        }
        if (percentView.visibility == VISIBLE) {
            val y = (getDp56() - percentView.measuredHeight) shr 1
            percentView.layout(x, y, x + percentView.measuredWidth, y + percentView.measuredHeight)
        }
       if (secondView.visibility== VISIBLE){
           val y = (getDp56() - secondView.measuredHeight) shr 1
           // Right-aligns secondView with a getDp16() + getDp4() margin, and moves it a further
           // getDp16() left when an arrow is drawn there.
           val x1 = measuredWidth - secondView.measuredWidth - getDp16() - getDp4() - if (arrowDownDrawable != null) getDp16() else 0
           secondView.layout(x1, y, x1 + secondView.measuredWidth, y + secondView.measuredHeight)
       }
        // Visible sub items are stacked below the row
        var y = getDp56()
        for (view in subItems) {
            if (view.visibility != VISIBLE) {
                continue
            }
            // Each sub item starts at x = 0 and keeps its own measured width and height.
            view.layout(0, y, view.measuredWidth, y + view.measuredHeight)
            y += view.measuredHeight
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (titleView.visibility == VISIBLE) {
            // Text views are capped at getDp200() in both directions. Hidden ones are not
            // measured, and layout skips them.
            titleView.measure(makeAtMostSpec(getDp200()), makeAtMostSpec(getDp200()))
        }
        if (percentView.visibility == VISIBLE) {
            percentView.measure(makeAtMostSpec(getDp200()), makeAtMostSpec(getDp200()))
        }
        if (secondView.visibility== VISIBLE) {
            secondView.measure(makeAtMostSpec(getDp200()), makeAtMostSpec(getDp200()))
        }
        // Height is the header plus every visible sub item. For example, two visible sub items of
        // 56 each give 56 + 56 + 56 = 168.
        var contentHeight = getDp56()
        for (view in subItems) {
            if (view.visibility != VISIBLE) {
                continue
            }
            view.measure(widthMeasureSpec, heightMeasureSpec)
            contentHeight += view.measuredHeight
        }
        setMeasuredDimension(ChatViewUtilities.getScreenHeight(), contentHeight)
    }

    /**
     * Passing null removes the arrow, which stops click and tap expansion and gives back its room
     * in secondView's position.
     */
    fun setArrowDownDrawable(drawable: Drawable?) {
        arrowDownDrawable = drawable
    }

    fun setCheckListener(listener: (Boolean) -> Unit) {
        checkListener = listener
    }

    /**
     * Redraws only when attached, because onDraw picks up the new icon on the next pass anyway.
     */
    fun setIcon(icon: Drawable?) {
        this.icon = icon
        if (isAttachedToWindow) {
            postInvalidate()
        }
    }

    fun setRightClickListener(listener: (Float, Float) -> Unit) {
        rightClickListener = listener
    }

    fun setSecondText(str: String?) {
        secondView.text=str
    }

    fun setText(str: String?) {
        titleView.text = str
    }

    fun setThumbChangedListener(listener: (Boolean) -> Unit) {
        thumbChangedListener = listener
    }

    /**
     * Sets only the direct sub items, without calling their listeners. This row's own box is left
     * unchanged.
     */
    fun setThumbChecked(checked: Boolean) {
        for (view in subItems) {
            view.setCheckedWithCallback(checked, false)
        }
    }
}
