/*
 * String keys for three list modes: home, trash and recent.
 */
package com.im.clouddrive.dialog

object ListMode {
    const val HOME_MODE = "HOME_MODE"
    const val TRASH_MODE = "TRASH_MODE"
    const val RECENT_MODE = "RECENT_MODE"
}
