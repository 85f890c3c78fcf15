/*
 * Side-by-side layout strategy: the name view sits at the start, the value view at the end on the
 * same row, and the first view spans the content width below the name. When the widget constrains
 * the value width, the value view's width is capped at a share of the widget width derived from
 * the measured name width. Otherwise the value view simply starts after the name. attr.height
 * serves as the horizontal gap before the value view, and attr.minHeight as the vertical gap above
 * the first view.
 */
package com.im.setting.appearance.widget

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.math.max

object ProportionalLayout: LaidOutSettingWidget.LayoutStrategy {
    override fun apply(
        widget: LaidOutSettingWidget<*>,
        attr: AbstractSettingWidget.Attrs,
        nameView: View,
        valueView: View?,
        firstView: View?
    ) {
        val leftMargin = contentLeft(widget)
        val rightMargin = contentRight(widget)
        // Share of the widget width left for the value view, kept within 30%..70%
        val maxProportion: Float?
        if (widget.constraintValueViewWidth) {
            maxProportion = if (valueView == null) {
                0f
            } else {
                var width = widget.width
                // Before the first layout pass the width is 0, so an unspecified measure supplies
                // a natural width to divide by.
                if (width == 0) {
                    widget.measure(
                        View.MeasureSpec.UNSPECIFIED,
                        View.MeasureSpec.UNSPECIFIED,
                    )
                    width = widget.measuredWidth
                }
                nameView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                val nameWidth = nameView.measuredWidth
                if (nameWidth != 0) {
                    // Example: width 1000, name 300, margins 48 and 48, and gap 24 give
                    // (1000-300-48-48-24)/1000 = 0.58, which falls inside 0.3..0.7.
                    val p = (width - nameWidth - leftMargin - rightMargin - attr.height).toFloat() / width
                    p.coerceIn(0.3f, 0.7f)
                } else {
                    // A name view that measures zero wide falls back to the minimum share.
                    0.3f
                }
            }
        } else {
            maxProportion = null
        }
        nameView.apply {
            val llp = layoutParams
            llp as ConstraintLayout.LayoutParams
            llp.startToStart = 0
            llp.topToTop = 0
            llp.marginStart = leftMargin
            llp.endToStart = valueView?.id ?: -1
            // With a value view, the name view ends at it with no margin; without one, it keeps
            // the right content margin.
            llp.marginEnd = if (valueView != null || llp.endToStart != -1) 0 else rightMargin
            llp.applyMaxPercent()
            llp.horizontalBias = 0f
            layoutParams = llp
        }
        valueView?.apply {
            val llp = layoutParams
            llp as ConstraintLayout.LayoutParams
            llp.endToEnd = 0
            llp.topToTop = nameView.id
            llp.bottomToBottom = nameView.id
            llp.marginEnd = rightMargin
            llp.horizontalBias = 1f
            // A negative attr.height is clamped to a zero start margin.
            llp.marginStart = max(attr.height, 0)
            if (widget.constraintValueViewWidth) {
                // Anchored at the parent start with a percent cap from maxProportion;
                // horizontalBias 1 keeps the narrowed view at the end.
                llp.startToStart = 0
                llp.setMaxPercent(maxProportion)
            } else {
                llp.startToEnd = nameView.id
            }
            layoutParams = llp
        }

        firstView?.apply {
            val llp = layoutParams as ConstraintLayout.LayoutParams
            llp.topToBottom = nameView.id
            llp.startToStart = 0
            llp.endToEnd = 0
            llp.marginStart = leftMargin
            llp.marginEnd = rightMargin
            llp.horizontalBias = 0f
            if (attr.minHeight >= 0) {
                llp.applyGap(attr.minHeight, nameView, this)
            }
            layoutParams = llp
        }
    }
}
