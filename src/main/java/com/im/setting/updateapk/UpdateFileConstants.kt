/*
 * Holds the fixed APK file name passed to the download task.
 */
package com.im.setting.updateapk

internal object UpdateFileConstants {
    const val APK_FILE_NAME = "UPDATE.apk"
}
