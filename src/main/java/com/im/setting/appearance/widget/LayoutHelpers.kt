package com.im.setting.appearance.widget

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

private const val DEBUG = false

/**
 * The content margins are the start and end insets of the widget's decorations.
 */
internal fun contentLeft(widget: LaidOutSettingWidget<*>): Int {
    return contentBoundsLeft(widget)
}

internal fun contentRight(widget: LaidOutSettingWidget<*>): Int {
    return contentBoundsRight(widget)
}

internal fun ConstraintLayout.LayoutParams.setMaxPercent(maxPercent: Float? = null): ConstraintLayout.LayoutParams {
    return applyMaxPercent(maxPercent)
}

internal fun ConstraintLayout.LayoutParams.applyGap(gap: Int, nameView: View, firstView: View) {
    setGapMargin(gap, nameView, firstView)
}

private fun contentBoundsLeft(widget: LaidOutSettingWidget<*>): Int {
    return widget.attrs.decorations.getStartPadding()
}

private fun contentBoundsRight(widget: LaidOutSettingWidget<*>): Int {
    return widget.attrs.decorations.getEndPadding()
}

// Constrains the width to the given share of the parent, or to the full parent width when none is given
internal fun ConstraintLayout.LayoutParams.applyMaxPercent(maxPercent: Float? = null): ConstraintLayout.LayoutParams {
    if (maxPercent != null) {
        matchConstraintMaxWidth = ConstraintLayout.LayoutParams.WRAP_CONTENT
        matchConstraintPercentWidth = maxPercent
    } else {
        matchConstraintPercentWidth = 1f
    }
    constrainedWidth = true
    // Width 0 is match-constraint, so the constraints and the percent above decide the size.
    width = 0
    return this
}

// Top margin that makes the visible gap between both views equal to gap, net of their paddings
private fun ConstraintLayout.LayoutParams.setGapMargin(gap: Int, nameView: View, firstView: View) {
    // For example, gap 24 with paddings 8 and 6 gives a top margin of 10. The margin goes negative
    // when the paddings exceed the gap.
    topMargin = gap - (nameView.paddingBottom + firstView.paddingTop)
}
