/*
 * Holds string ids for entries and the two payload keys that FilePreviewAdapter matches to refresh
 * only part of a row.
 */
package com.im.clouddrive.adapter

object FilePreviewConstants {
    const val ITEM_ID_ROOT: String = "ITEM_ID_ROOT"
    const val ITEM_ID_STARRED: String = "ITEM_ID_STARRED"
    const val ITEM_ID_DOWNLOAD: String = "ITEM_ID_DOWNLOAD"
    const val ITEM_ID_TRASH: String = "ITEM_ID_TRASH"
    const val ITEM_ID_RECENT: String = "ITEM_ID_RECENT"

    const val REFRESH_EXPAND: String = "REFRESH_EXPAND"
    const val REFRESH_SELECT: String = "REFRESH_SELECT"
}
