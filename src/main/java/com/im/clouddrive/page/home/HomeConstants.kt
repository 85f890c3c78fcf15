/*
 * Holds the home page's navigation constants: numeric navigation type codes, keys for navigation
 * ids, and public keys for the three recent-file ranges and for the node the home page opens on.
 */
package com.im.clouddrive.page.home

object HomeConstants {
    private const val NAV_TYPE_ROOT = 1
    private const val NAV_TYPE_TRASH = 2

    /**
     * These folder codes share the values 1 and 2 with the root and trash codes above.
     */
    private const val NAV_TYPE_ROOT_FOLDER = 1
    private const val NAV_TYPE_TRASH_FOLDER = 2

    private const val NAV_TYPE_FILTER = 3

    private const val NAV_TYPE_RECENT = 4

    private const val NAV_TYPE_STARRED = 5

    private const val NAV_TYPE_OFFLINE = 6

    private const val NAV_ID_ROOT_KEY = "FILE_NAV_ID_ROOT"
    private const val NAV_ID_TRASH_KEY = "FILE_NAV_ID_TRASH"
    private const val NAV_ID_FILTER_FOLDER_KEY = "FILE_NAV_ID_FILTER_FOLDER"

    const val RECENT_TODAY_KEY = "RECENT_TODAY"
    const val RECENT_MONTH_KEY = "RECENT_MONTH"
    const val RECENT_HALF_YEAR_KEY = "RECENT_HALF_YEAR"

    /**
     * 首页启动时的初始化节点ID
     */
    const val START_PAGE_INIT_NODE_ID_KEY = "START_PAGE_INIT_NODE_ID"

}
