/*
 * Slides the emoji panel's tab strip in step with a scrolling CoordinatorLayout dependency. After
 * the standard scrolling-view handling, it finds the enclosing EmojiPanelView and sets panel_tab's
 * translationY from how far the dependency's top has moved.
 */
package com.im.chat.emot.widget.emoji

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewParent

import androidx.annotation.Keep
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.dorlalor.im.R
import com.google.android.material.appbar.AppBarLayout

import kotlin.math.abs
import kotlin.math.min

class EmojiPanelBehavior : AppBarLayout.ScrollingViewBehavior {

    @Keep
    constructor()

    private fun findPanelView(view: View): EmojiPanelView? {
        var parent: ViewParent? = view.parent
        while (parent != null) {
            if (parent is EmojiPanelView) {
                return parent
            }
            parent = parent.parent
        }
        return null
    }

    @Keep
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        val result = super.onDependentViewChanged(parent, child, dependency)

        val panelView = findPanelView(parent)
        if (panelView != null) {
            val panelTab = panelView.findViewById<View>(R.id.panel_tab)
            if (panelTab != null) {
                // Offset is |top| / height clamped to 1, times the tab height: top -50, height 200
                // and a 40 px tab give 0.25 × 40 = 10 px.
                panelTab.translationY = min(
                    1f, abs(dependency.top.toFloat() / dependency.measuredHeight)
                ) * panelTab.measuredHeight
            }
        }
        return result
    }
}
