/*
 * One-shot global layout listener that gives the badge side padding of a quarter of its height,
 * for example 6 px for 24, then unregisters itself.
 */
package com.im.common.view

import android.view.View
import android.view.ViewTreeObserver

class PaddingLayoutListener(
    val view: View,
    val badgeView: BadgeView
): ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val sidePadding = (badgeView.measuredHeight / 4F).toInt()
        badgeView.setPadding(sidePadding, badgeView.paddingTop, sidePadding, badgeView.paddingBottom)
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
