/*
 * Holds the one log tag that the settings search code logs under.
 */
package com.im.setting.search

object SearchLogTags {

    const val TAG = "BF109_SearchableSettings"
}
