/*
 * Holds the mutable search filters read by the repository. clear resets every field to its default
 * so one instance can be reused between searches.
 */
package com.im.clouddrive.page.search

import com.im.clouddrive.SelectItemType
import com.im.clouddrive.adapter.FilePreviewAdapter.FilePreviewBean

data class SearchParameter(
    var key: String? = null,
    var type: SelectItemType? = null,
    var startTime: Long? = null,
    var endTime: Long? = null,
    var location: FilePreviewBean? = null,
    var isTrash: Boolean = false
) {
    fun clear() {
        key = null
        type = null
        startTime = null
        endTime = null
        location = null
        isTrash = false
    }
}
