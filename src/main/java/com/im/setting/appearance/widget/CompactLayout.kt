/*
 * Stacked layout strategy: the name view spans the content width, the value view goes beneath it,
 * and the first view goes beneath the lowest of those, all aligned to the name view's start and
 * end. Horizontal insets come from the widget's decoration start and end paddings. attr.minHeight,
 * when it is zero or more, sets the visible vertical gap between consecutive views.
 */
package com.im.setting.appearance.widget

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

object CompactLayout: LaidOutSettingWidget.LayoutStrategy {
    override fun apply(
        widget: LaidOutSettingWidget<*>,
        attr: AbstractSettingWidget.Attrs,
        nameView: View,
        valueView: View?,
        firstView: View?
    ) {
        val nameLp = nameView.layoutParams
        nameLp as ConstraintLayout.LayoutParams
        nameLp.startToStart = 0
        nameLp.topToTop = 0
        nameLp.endToEnd = 0
        nameLp.marginStart = contentLeft(widget)
        nameLp.marginEnd = contentRight(widget)
        nameLp.horizontalBias = 0.0f
        nameLp.applyMaxPercent()
        nameView.layoutParams = nameLp
        if (valueView != null) {
            val valueLp = valueView.layoutParams
            valueLp as ConstraintLayout.LayoutParams
            valueLp.topToBottom = nameView.id
            valueLp.startToStart = nameView.id
            valueLp.endToEnd = nameView.id
            valueLp.horizontalBias = 0.0f
            // The gap is net of paddings: minHeight 8, name bottom padding 2 and value top padding
            // 2 give a top margin of 4.
            if (attr.minHeight >= 0) {
                valueLp.applyGap(attr.minHeight, nameView, valueView)
            }
            if (widget.constraintValueViewWidth) {
                valueLp.applyMaxPercent()
            }
            // When the value view is the last row, its bottom padding is set to the name view's
            // top padding, so the block has the same padding at top and bottom.
            if (valueView.paddingBottom != nameView.paddingTop && firstView == null) {
                valueView.setPaddingRelative(
                    valueView.paddingStart,
                    valueView.paddingTop,
                    valueView.paddingEnd,
                    nameView.paddingTop,
                )
            }
            valueView.layoutParams = valueLp
        }
        if (firstView != null) {
            val firstLp = firstView.layoutParams
            firstLp as ConstraintLayout.LayoutParams
            // The first view chains below the value view when one exists, else directly below the
            // name view.
            firstLp.topToBottom = valueView?.id ?: nameView.id
            firstLp.startToStart = nameView.id
            firstLp.endToEnd = nameView.id
            firstLp.horizontalBias = 0.0f
            firstLp.applyMaxPercent()
            if (attr.minHeight >= 0) {
                firstLp.applyGap(attr.minHeight, valueView ?: nameView, firstView)
            }
            firstView.layoutParams = firstLp
        }
    }
}
