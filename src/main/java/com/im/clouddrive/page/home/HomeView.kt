/*
 * Callbacks that the home page's logic calls on its view: changing the selected type, refreshing,
 * and showing the start page, the empty view, a title or a node's child list. On the list methods,
 * RefreshReplaceBoolean gives the position of the refresh flag, counted from 0, and the value it
 * is set to.
 */
package com.im.clouddrive.page.home

import com.im.clouddrive.SelectItemType
import com.im.clouddrive.page.DriveMarker
import com.im.clouddrive.page.RefreshReplaceBoolean

interface HomeView : DriveMarker {
    /**
     * 当类型切换时
     */
    fun onSelectTypeChanged(type: SelectItemType)

    /**
     * 刷新ui
     */
    fun onRefresh()

    /**
     * 显示初始节点的子节点列表
     */
    @RefreshReplaceBoolean(
        index = 1,
        value = false
    )
    /**
     * Index 1 here is refresh, after nodeId.
     */
    fun showInitNodeChildDriveList(nodeId: String, refresh: Boolean = false)

    /**
     * 显示根目录下的云盘列表
     */
    @RefreshReplaceBoolean(
        index = 0,
        value = false
    )
    /**
     * Index 0 is refresh, the only parameter.
     */
    fun showRootDriveList(refresh: Boolean = false)

    /**
     * 显示当前节点的标题
     */
    fun showNodeTitle(title: String?)

    /**
     * 显示子节点列表
     */
    @RefreshReplaceBoolean(
        index = 1,
        value = false
    )
    /**
     * Unlike the other two list calls, refresh has no default here, so every caller must pass it.
     */
    fun showChildDriveList(nodeId: String, refresh: Boolean)

    /**
     * 显示首页
     */
    fun showStartPage()

    /**
     * 显示空视图
     */
    fun showEmptyView()
}
