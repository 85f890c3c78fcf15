/*
 * Names the preferences file and the keys that VersionUpdateCache reads and writes; changing a
 * value orphans data already stored under the old name.
 */
package com.im.setting.updateapk

/**
 * Centralized SharedPreferences keys for version update caching.
 */
internal object VersionUpdateCacheKeys {
    const val PREFS_NAME = "version_update_config"
    const val KEY_APP_MD5 = "version_app_md5"
    const val KEY_APP_VERSION = "version_app"
    const val KEY_UPDATE_APK = "version_update_apk"
    const val KEY_DOWNLOAD_ID = "version_download_id"
    const val KEY_UPDATE_TIPS = "version_update_tips"
    const val KEY_AUTO_UPDATE = "version_auto_update"
}
