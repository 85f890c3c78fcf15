/*
 * Source-retained annotation grouping two integer message effect codes, SLAM as 1 and ECHO as 2.
 */
package com.im.chat.message.constant

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
annotation class MsgEffect {
    companion object {
        const val SLAM = 1
        const val ECHO = 2
    }
}
