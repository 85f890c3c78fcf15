/*
 * Holds one transfer's display data and builds cache keys from its node id: node "abc" gives
 * "drive-abc-origin", and "drive-abc-thumb" only when thumbnailPath is non-empty, else an empty
 * key.
 */
package com.im.clouddrive.page.transfer

import android.text.TextUtils

class DriveTransferItem {

    lateinit var nodeId: String

    lateinit var fileName: String

    lateinit var originPath: String

    var thumbnailPath: String? = null

    var status: Int = 6

    val originCacheKey: String
        get() = "drive-" + this.nodeId + "-origin"

    val thumbCacheKey: String
        get() = if (!TextUtils.isEmpty(this.thumbnailPath)) "drive-" + this.nodeId + "-thumb" else ""
}
