package com.im.contact

/**
 * Styles used to sort friends list
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class ContactSortStyle {
    /**
     * Sort style values are plain Int constants rather than enum entries.
     */
    companion object {
        const val Label = 1
        const val LastSeen = 2
    }
}
