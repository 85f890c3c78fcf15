/*
 * Preferences edit that stores the given drive node's id under ROOT_NODE_ID_KEY.
 */
package com.im.clouddrive

import android.content.SharedPreferences

import im.DriveNode

internal class SyncDataManagerSaveDatabase11(private val node: DriveNode) : (SharedPreferences.Editor) -> Unit {
    override fun invoke(editor: SharedPreferences.Editor) {
        editor.putString("ROOT_NODE_ID_KEY", node.nodeId)
    }
}
