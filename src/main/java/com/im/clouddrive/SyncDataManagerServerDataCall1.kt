/*
 * Stores the server quota's total and, as current space, its current value plus the pending local
 * size; e.g. 1000 + 200 stores 1200.
 */
package com.im.clouddrive

import android.content.SharedPreferences

import im.file.ListDriveNodesResp

internal class SyncDataManagerServerDataCall1(
    private val resp: ListDriveNodesResp,
    private val waitCreateSize: Long
) : (SharedPreferences.Editor) -> Unit {
    override fun invoke(editor: SharedPreferences.Editor) {
        editor.putLong("CURRENT_SPACE", resp.quota.current + waitCreateSize)
        editor.putLong("TOTAL_SPACE", resp.quota.total)
    }
}
