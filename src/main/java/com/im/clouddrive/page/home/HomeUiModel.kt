package com.im.clouddrive.page.home

import com.im.clouddrive.SelectItemType
import com.im.clouddrive.page.DriveMarker
import com.im.clouddrive.page.RefreshReplaceBoolean

/**
 * The home page contract that CloudDriveViewModel.HomeUiModelProxy implements. Calls go through
 * the base view model's proxy, which replays the last one on refresh.
 */
interface HomeUiModel : DriveMarker {

    fun showFilterDriveListForType(type: SelectItemType)

    fun showDownloadDriveList()

    /**
     * On refresh, the Boolean at parameter index 1 (isPull) is replaced with false.
     */
    @RefreshReplaceBoolean(
        index = 1,
        value = false
    )
    fun showInitNodeChildDriveList(nodeId: String, isPull: Boolean)

    /**
     * On refresh, isPull (index 0) is replaced with false.
     */
    @RefreshReplaceBoolean(
        index = 0,
        value = false
    )
    fun showRootDriveList(isPull: Boolean = false)

    fun showRecentList(tag: String?)

    /**
     * On refresh, isAddItem (index 1) is replaced with false, so the replay adds no second nav item.
     */
    @RefreshReplaceBoolean(
        index = 1,
        value = false
    )
    fun showNodeChildDriveList(nodeId: String, isAddItem: Boolean)

    fun showStarDriveList()

    fun showTrashDriveList()
}
