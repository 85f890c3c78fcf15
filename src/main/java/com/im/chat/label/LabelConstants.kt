/*
 * Holds the log tag string shared by the label code.
 */
package com.im.chat.label

object LabelConstants {
    const val TAG: String = "LABEL"
}
