/*
 * Scrolls a settings screen to the view of a chosen search result. applyTargetSetting looks the
 * view up by the setting's viewId inside the container the subclass returns, then attaches a
 * one-shot global layout listener. On the next layout pass the listener waits 500 ms, measures the
 * view against the container on screen and scrolls the container by that distance.
 */
package com.im.setting.search

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import com.zenlenix.utils.LogUtils

/**
 *用于通过viewId查找setting view. 子类必须要提供一个用于查找View的容器
 */
abstract class ViewIdSearchableSettingsActivity : AbstractSearchableSettingsActivity() {

    private fun getScreenLocation(view: View): IntArray {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return location
    }

    class ScrollToViewListener(
        private val observedView: View,
        private val routeView: View,
        private val activity: ViewIdSearchableSettingsActivity,
        private val scrollView: ViewGroup
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // 延迟500ms后再计算位置并滚动
            routeView.postDelayed({
                val activity = this.activity
                // Skips the scroll if the activity began finishing or was destroyed during the
                // delay.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    val childLocation = activity.getScreenLocation(routeView)
                    val parentLocation = activity.getScreenLocation(scrollView)
                    // Vertical screen distance from container top to view top, e.g. a view at
                    // y=900 in a container at y=200 gives dy=700.
                    val dy = childLocation[1] - parentLocation[1]
                    LogUtils.verbose(
                        "FW190",
                        "scroll to, dy = $dy, child pos = ${childLocation.contentToString()}, parent pos = ${parentLocation.contentToString()}"
                    )
                    val scrollView = scrollView
                    // Containers of any other type are not scrolled.
                    if (scrollView is ScrollView) {
                        scrollView.smoothScrollTo(0, dy)
                    } else if (scrollView is NestedScrollView) {
                        scrollView.fling(dy)
                        scrollView.smoothScrollTo(0, dy, 200)
                    }
                }
            }, 500)
            val viewTreeObserver = observedView.viewTreeObserver
            // Unregisters at once, so each applyTargetSetting call schedules a single delayed
            // scroll.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }

    override fun applyTargetSetting(setting: Setting) {
        // A 0 viewId, or a view missing from the container, throws IllegalArgumentException
        // instead of doing nothing.
        if (setting.viewId == 0) {
            throw IllegalArgumentException("cannot scroll to a setting which does not have a viewId")
        }
        val scrollView = getScrollContainer()
        val view = scrollView.findViewById<View>(setting.viewId)
        if (view == null) {
            throw IllegalArgumentException("cannot find a child with setting.viewId in scroll view")
        }
        val vto = view.viewTreeObserver
        // With a dead observer no listener is added and no scroll happens.
        if (vto.isAlive) {
            vto.addOnGlobalLayoutListener(
                ScrollToViewListener(
                    view,
                    view,
                    this,
                    scrollView
                )
            )
        }
    }

    abstract fun getScrollContainer(): ViewGroup
}
