/*
 * Preferences edit that stores CURRENT_SPACE as the given current value plus the added size, e.g.
 * 700 + 300 stores 1000.
 */
package com.im.clouddrive

import android.content.SharedPreferences

internal class SyncDataManagerCheckAndAddCapacity1(private val current: Long,
                                                   private val size: Long) : (SharedPreferences.Editor) -> Unit {
    override fun invoke(editor: SharedPreferences.Editor) {
        editor.putLong("CURRENT_SPACE", current + size)
    }
}
