/*
 * Persists update-related settings and the expected APK checksum in a private SharedPreferences
 * file. Each property reads straight from prefs with a fixed default and writes with apply, so
 * writes reach disk asynchronously. isUpdateApkValid compares the saved MD5 and the expected
 * version code with the APK file itself to decide whether a downloaded package can be reused.
 */
package com.im.setting.updateapk

import android.content.Context
import android.content.SharedPreferences
import com.zenlenix.BaseApplication
import com.zenlenix.utils.AppUtils
import com.im.common.string.PathHasher
import com.im.main.CurrentUser

object VersionUpdateCache {

    /**
     * Opened lazily on first access, so the context is resolved then, preferring CurrentUser's app
     * context and falling back to the application instance.
     */
    private val prefs: SharedPreferences by lazy {
        resolveContext().getSharedPreferences(VersionUpdateCacheKeys.PREFS_NAME, Context.MODE_PRIVATE)
    }

    private fun resolveContext(): Context {
        return CurrentUser.getAppContext() ?: BaseApplication.getInstance()
    }

    /**
     * Only readable from inside this object; saveMd5 is its only writer.
     */
    private val savedMd5: String?
        get() = prefs.getString(VersionUpdateCacheKeys.KEY_APP_MD5, null)

    fun saveMd5(value: String?) = prefs.edit().putString(VersionUpdateCacheKeys.KEY_APP_MD5, value).apply()

    var appVersion: Int
        get() = prefs.getInt(VersionUpdateCacheKeys.KEY_APP_VERSION, 0)
        set(value) = prefs.edit().putInt(VersionUpdateCacheKeys.KEY_APP_VERSION, value).apply()

    var updateApkPath: String?
        get() = prefs.getString(VersionUpdateCacheKeys.KEY_UPDATE_APK, null)
        set(value) = prefs.edit().putString(VersionUpdateCacheKeys.KEY_UPDATE_APK, value).apply()

    var downloadId: Long
        get() = prefs.getLong(VersionUpdateCacheKeys.KEY_DOWNLOAD_ID, 0)
        set(value) = prefs.edit().putLong(VersionUpdateCacheKeys.KEY_DOWNLOAD_ID, value).apply()

    var isUpdateTipsEnabled: Boolean
        get() = prefs.getBoolean(VersionUpdateCacheKeys.KEY_UPDATE_TIPS, false)
        set(value) = prefs.edit().putBoolean(VersionUpdateCacheKeys.KEY_UPDATE_TIPS, value).apply()

    /**
     * Defaults to true, unlike the tips flag, so auto update stays on until it is turned off.
     */
    var isAutoUpdateEnabled: Boolean
        get() = prefs.getBoolean(VersionUpdateCacheKeys.KEY_AUTO_UPDATE, true)
        set(value) = prefs.edit().putBoolean(VersionUpdateCacheKeys.KEY_AUTO_UPDATE, value).apply()

    /**
     * Checks whether the locally saved APK is a valid update for the given version.
     */
    fun isUpdateApkValid(newVersionCode: Int, apkPath: String?): Boolean {
        // All three checks must pass: a positive version code with a non-empty path, a computed
        // MD5 equal to the saved one (a missing saved value never matches), and the APK's own
        // version code equal to newVersionCode.
        if (newVersionCode <= 0 || apkPath.isNullOrEmpty()) return false
        val md5 = PathHasher.getFileMd5(apkPath)
        if (md5.isNullOrEmpty() || md5 != savedMd5) return false
        return newVersionCode == AppUtils.getApkVersionCode(apkPath)
    }
}
