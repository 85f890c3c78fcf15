package com.im.setting.notification.model

import com.im.search.RankedSearchItem

/**
 * Search match type and weight, both 0 until set; they are transient, so never serialized.
 */
abstract class SortableSetting: RankedSearchItem {

    @Transient
    private var _matchType: Int = 0

    @Transient
    private var _weight: Int = 0

    override var weight: Int
        get() = _weight
        set(value) {
            _weight = value
        }

    override var matchType: Int
        get() = _matchType
        set(value) {
            _matchType = value
        }
}
