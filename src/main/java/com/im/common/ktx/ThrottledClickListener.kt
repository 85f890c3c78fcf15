/*
 * Passes a click on only if more than CLICK_INTERVAL_MS has gone by since the last click it passed
 * on.
 */
package com.im.common.ktx

import android.view.View

/**
 * 防抖
 *
 */
class ThrottledClickListener(private val event: (View) -> Unit) : View.OnClickListener {

    /**
     * Kept per instance, so each listener throttles on its own; the starting 0 lets the first
     * click through.
     */
    private var lastClick = 0L

    override fun onClick(v: View) {
        val t = System.currentTimeMillis()
        if (t - lastClick > CLICK_INTERVAL_MS) {
            lastClick = System.currentTimeMillis()
            event(v)
        }
    }
}
