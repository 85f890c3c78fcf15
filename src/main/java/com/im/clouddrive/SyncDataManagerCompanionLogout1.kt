/*
 * Preferences edit that clears every stored key of the edited preferences file.
 */
package com.im.clouddrive

import android.content.SharedPreferences

internal object SyncDataManagerCompanionLogout1 : (SharedPreferences.Editor) -> Unit {
    override fun invoke(editor: SharedPreferences.Editor) {
        editor.clear()
    }
}
