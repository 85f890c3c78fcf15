/*
 * Holds optional display settings for a setting list: hints, gaps, an extra action item,
 * deletability and an item-to-id function.
 */
package com.im.setting.notification.widget

import androidx.annotation.StringRes

data class Config<T>(
    @StringRes var topHintRes: Int? = null,
    var topGapRequired: Boolean = false,
    var addMoreButton: SettingListItem.ActionItem? = null,
    @StringRes var bottomHint: Int? = null,
    var bottomGapRequired: Boolean = false,
    var deletable: Boolean = false,
    var uniqueIdTransformer: ((T) -> String)? = null
) {
    companion object {
        /**
         * Applies the builder block to a fresh all-default instance, so any property left unset
         * keeps its default.
         */
        fun <T> build(builder: Config<T>.() -> Unit): Config<T> {
            return Config<T>().apply(builder)
        }
    }
}
