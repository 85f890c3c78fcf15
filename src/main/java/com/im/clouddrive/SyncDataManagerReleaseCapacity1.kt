/*
 * Preferences edit that stores CURRENT_SPACE reduced by the node's size, e.g. 500 minus size 200
 * stores 300.
 */
package com.im.clouddrive

import android.content.SharedPreferences

import com.zenlenix.database.RowDriveNodeBean

internal class SyncDataManagerReleaseCapacity1(
    private val current: Long,
    private val dataBean: RowDriveNodeBean
) : (SharedPreferences.Editor) -> Unit {
    override fun invoke(editor: SharedPreferences.Editor) {
        editor.putLong("CURRENT_SPACE", current - dataBean.size)
    }
}
