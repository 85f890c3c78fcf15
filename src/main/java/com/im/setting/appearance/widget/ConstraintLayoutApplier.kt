/*
 * Lays out a setting row's name, optional value and optional hint inside a ConstraintLayout-based
 * widget. The hint sits under the name and matches its left and right edges. The value is pinned
 * to the parent's end and spans vertically from the name's top to the hint's bottom, or to the
 * name's bottom when there is no hint. When a hint exists, a Barrier at the end of the name and
 * hint is created once and found again by its tag on later calls, so repeated apply calls reuse
 * one barrier.
 */
package com.im.setting.appearance.widget

import android.view.View
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout

object ConstraintLayoutApplier : LaidOutSettingWidget.LayoutStrategy {

    /**
     * 当constraintValueViewWidth为true时，值的开始边约束在Barrier（或名称）的结束边
     */
    override fun apply(
            widget: LaidOutSettingWidget<*>,
            attr: AbstractSettingWidget.Attrs,
            nameView: View,
            value: View?,
            hint: View?
    ) { with(widget) {
        // The barrier is built only when a hint exists, because then the value's start has to
        // clear whichever of the name and hint is wider.
        val barrier = if (hint != null) {
            findViewWithTag<Barrier>("Barrier")
                    ?: Barrier(context).apply {
                        id = View.generateViewId()
                        // The barrier references the ids of the name and hint, so both views need
                        // their ids before this runs.
                        referencedIds = arrayOf(nameView.id, hint.id).toIntArray()
                        type = Barrier.END
                        tag = "Barrier"
                    }.also { addView(it) }
        } else null

        value?.run {
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.topToTop = nameView.id
            params.bottomToBottom = hint?.id ?: nameView.id

            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            params.marginEnd = contentRight(widget)

            if (widget.constraintValueViewWidth) {
                params.startToEnd = barrier?.id ?: nameView.id
                params.setMaxPercent()
            }
            // A bias of 1.0 keeps the value against the end when it is narrower than the space
            // between its start and end constraints.
            params.horizontalBias = 1.0f
            layoutParams = params
        }

        val nameParams = nameView.layoutParams as ConstraintLayout.LayoutParams
        nameParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        nameParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        nameParams.marginStart = contentLeft(widget)
        // With no value, the end constraint is cleared and the name is tied only to the parent's
        // start.
        nameParams.endToStart = value?.id ?: ConstraintLayout.LayoutParams.UNSET
        nameParams.marginEnd = attr.height
        nameParams.setMaxPercent()
        nameView.layoutParams = nameParams

        hint?.run {
            val params = layoutParams as ConstraintLayout.LayoutParams
            //使Hint位于Name下方，左右边与Name对齐
            params.startToStart = nameView.id
            params.endToEnd = nameView.id
            params.topToBottom = nameView.id
            params.horizontalBias = 0.0f
            params.setMaxPercent()

            // applyGap runs only when minHeight is zero or more, so a negative minHeight skips it.
            if (attr.minHeight >= 0) {
                params.applyGap(attr.minHeight, nameView, this)
            }

            layoutParams = params
        }
    } }
}
