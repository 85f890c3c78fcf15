/*
 * Holds the log tag shared by the update download code.
 */
package com.im.setting.updateapk

object UpdateLogConstants {
    const val LOG_TAG: String = "UPDATE_TAG"
    private const val DELAY_MS = 5000

}
