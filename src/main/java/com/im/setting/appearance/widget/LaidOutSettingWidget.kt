/*
 * Arranges a setting row from a name label, an optional value view and an optional description
 * label, all added as direct children, and hands their placement to a LayoutStrategy chosen from
 * attrs.valueGravity. Subclasses supply the value view through setSettingValueView and
 * removeSettingValueView, while name and hint changes arrive through onNameChanged and
 * onHintChanged. Every change ends in relayout, which applies the strategy at once if the row is
 * already laid out and otherwise waits for the next layout change. onDraw then passes a vertical
 * offset derived from the child positions to attrs.decorations.
 */
package com.im.setting.appearance.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import com.im.R

abstract class LaidOutSettingWidget<T>(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : AbstractSettingWidget<T>(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Created on first use, so an overriding createLayoutStrategy is consulted only once, and
     * later changes to attrs.valueGravity do not switch the strategy.
     */
    private val layoutStrategy by lazy { createLayoutStrategy() }

    init {
        // Re-apply the layout strategy once the first global layout pass is done
        if (viewTreeObserver.isAlive) {
            // The listener relayouts after the first global layout pass and then unregisters
            // itself.
            viewTreeObserver.addOnGlobalLayoutListener(LayoutRefreshListener(this, this))
        }
    }

    private var _settingValueView: View? = null
    protected val settingValueView: View? get() = _settingValueView

    /**
     * Built and added on first access, so any read here, including from setEnabled or onDraw,
     * creates the label. It is added straight through super.addView by way of superAddView.
     */
    internal val settingNameView by lazy {
        TextView(context).apply {
            isEnabled = this@LaidOutSettingWidget.isEnabled
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 2
            id = R.id.settingName
            this@LaidOutSettingWidget.attrs.nameStyle.applyTo(this)
            superAddView(this, generateDefaultLayoutParams())
        }
    }

    /**
     * Holds only successful lookups; see findCachedView.
     */
    private val viewCache = hashMapOf<Int, View>()

    fun interface LayoutStrategy {
        fun apply(
            widget: LaidOutSettingWidget<*>,
            attrs: Attrs,
            nameView: View,
            valueView: View?,
            descriptionView: View?
        )
    }

    protected open fun createLayoutStrategy(): LayoutStrategy {
        // Example: valueGravity 1 gives CompactLayout, 2 gives ConstraintLayoutApplier, and 0 or
        // any other value falls back to ProportionalLayout.
        return when (attrs.valueGravity) {
            1 -> CompactLayout
            2 -> ConstraintLayoutApplier
            else -> ProportionalLayout
        }
    }

    fun relayout() {
        // In the layout editor the strategy is applied directly, without waiting for a layout
        // pass.
        if (isInEditMode) {
            layoutStrategy.apply(this, attrs, settingNameView, settingValueView, settingDescriptionView)
            return
        }
        // Each call made while a layout is pending adds its own one-shot listener, so the strategy
        // then runs once for each such call.
        if (!ViewCompat.isLaidOut(this) || isLayoutRequested) {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The listener removes itself before applying, so a layout caused by the
                    // strategy itself does not apply it again through this listener.
                    v.removeOnLayoutChangeListener(this)
                    layoutStrategy.apply(this@LaidOutSettingWidget, attrs, settingNameView, settingValueView, settingDescriptionView)
                }

            })
        } else {
            layoutStrategy.apply(this, attrs, settingNameView, settingValueView, settingDescriptionView)
        }
    }

    @CallSuper
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // ViewGroups skip onDraw by default, and clearing this flag lets the decorations be drawn.
        setWillNotDraw(false)
        relayout()
    }

    private var settingDescriptionView: TextView? = null

    @CallSuper
    override fun onNameChanged(name: CharSequence?, spec: Attrs.TextAttrs?) {
        settingNameView.setText(name, TextView.BufferType.NORMAL)
        relayout()
    }

    @CallSuper
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // This applies only with vertical center gravity. The offset is half the span from the
        // name's top to the description's bottom, or to the value view's bottom when valueGravity
        // is 1 and there is no description.
        val centerY = if (attrs.gravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.CENTER_VERTICAL) {
            settingDescriptionView?.let { (it.bottom - settingNameView.top) / 2 }
                ?: if (attrs.valueGravity == 1) {
                    settingValueView?.let { (it.bottom - settingNameView.top) / 2 }
                } else null
        } else null
        // Fallback: half the name's height, counting the style's verticalPadding when the name has
        // no bottom padding of its own. For example, top 10, bottom 50, padding 0 and
        // verticalPadding 8 give (58 - 10) / 2 = 24.
        val value = centerY ?: (if (settingNameView.paddingBottom != 0) {
            settingNameView.bottom
        } else {
            settingNameView.bottom + attrs.nameStyle.verticalPadding
        }).let { centerY -> (centerY - settingNameView.top) / 2 }
        attrs.decorations.draw(this, canvas, value)
    }

    private fun superAddView(child: View, params: ConstraintLayout.LayoutParams) {
        super.addView(child, params)
    }

    @CallSuper
    protected open fun setSettingValueView(value: View?) {
        value?.let { superAddView(it, generateDefaultLayoutParams()) }
        _settingValueView = value
    }

    @CallSuper
    override fun onHintChanged(hint: CharSequence?, spec: Attrs.TextAttrs?) {
        if (TextUtils.isEmpty(hint)) {
            // Clearing the hint drops the label entirely, and a later non-empty hint builds a new
            // one.
            removeView(settingDescriptionView)
            settingDescriptionView = null
        } else {
            // The label is reused once created, so spec is applied only when it is first built.
            settingDescriptionView = settingDescriptionView ?: TextView(context).apply {
                // The description follows the widget's enabled state only when attrs.enabled is
                // set.
                if (attrs.enabled) {
                    isEnabled = this@LaidOutSettingWidget.isEnabled
                }
                this.id = View.generateViewId()
                spec?.applyTo(this)
                superAddView(this@apply, generateDefaultLayoutParams())
            }
            settingDescriptionView?.setText(hint, TextView.BufferType.NORMAL)
            relayout()
        }
    }

    protected fun removeSettingValueView(value: View?) {
        value?.let { super.removeView(it) }
        // The field is cleared whatever view is passed, including null.
        _settingValueView = null
    }

    fun setDrawableEnd(drawable: Drawable?, fromResId: Boolean = false) {
        attrs.decorations.setEndDivider(drawable, fromResId)
        relayout()
    }

    open val constraintValueViewWidth = false

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        settingNameView.isEnabled = enabled
        // Follows the same rule used when the description is created in onHintChanged.
        if (attrs.enabled) {
            settingDescriptionView?.isEnabled = enabled
        }
        settingValueView?.isEnabled = enabled
        // Styles are re-applied after the enabled states change.
        attrs.nameStyle.applyTo(settingNameView)
        attrs.hintStyle.applyTo(settingDescriptionView)
    }

    override fun clearViews() {
        viewCache.clear()
    }

    override fun findCachedView(id: Int): View? {
        // The non-local return skips getOrPut's insert, so a missing id is not cached and is
        // looked up again next time.
        return viewCache.getOrPut(id) { findViewById(id) ?: return null }
    }
}
