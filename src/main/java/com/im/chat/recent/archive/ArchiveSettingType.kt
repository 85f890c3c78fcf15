/*
 * Defines the three Int keys that updateArchiveSetting accepts, constrained by IntDef. Each
 * constant is passed to SettingManager.updateSharePreference and also chooses which LiveData is
 * reverted when an update fails.
 */
package com.im.chat.recent.archive

import androidx.annotation.IntDef

@IntDef(
    ArchiveSettingType.AUTO_UNARCHIVE_DIALOG_
    , ArchiveSettingType.AUTO_UNARCHIVE_MUTED_DIALOG_
    , ArchiveSettingType.AUTO_UNARCHIVE_DIALOG_IN_FOLDER_
)
@Retention(AnnotationRetention.RUNTIME)
annotation class ArchiveSettingType {
    companion object {
        const val AUTO_UNARCHIVE_DIALOG_ = 12
        const val AUTO_UNARCHIVE_MUTED_DIALOG_ = 15
        const val AUTO_UNARCHIVE_DIALOG_IN_FOLDER_ = 16
    }
}
