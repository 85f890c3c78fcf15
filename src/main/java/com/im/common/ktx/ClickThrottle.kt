package com.im.common.ktx

import android.view.View

/**
 * Click listeners that drop clicks coming too soon after the last one.
 */
object ClickThrottle {

    /**
     * Runs the action for a click at least intervalMs after the last one it ran for.
     */
    class ThrottledClickAction(private val intervalMs: Long, private val action: () -> Unit) : View.OnClickListener {
        private var lastClick = 0L

        override fun onClick(v: View) {
            val now = System.currentTimeMillis()
            if (now - lastClick > intervalMs) {
                lastClick = now
                action()
            }
        }
    }
}
