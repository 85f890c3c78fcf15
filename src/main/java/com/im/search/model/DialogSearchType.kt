/*
 * Source-only annotation grouping three int constants for dialog search types; it leaves nothing
 * in compiled code.
 */
package com.im.search.model

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
annotation class DialogSearchType {
    companion object {
        const val ALL = 0
        const val NORMAL = 1
        const val SUPER_GROUP = 2
    }
}
