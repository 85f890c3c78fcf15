/*
 * Private constants for a 1.5-second dismiss delay, two message ids and a log tag.
 */
package com.im.chat.emot.widget

object SwipeDismissConstants {
    private const val DISMISS_DELAY_MS = 1500L
    private const val MSG_CANCEL = 100
    private const val MSG_DISMISS = 101
    private const val TAG = "SwipeDismissFrameLayout"
}
