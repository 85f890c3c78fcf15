/*
 * Small helpers used across the app: they turn a File into a Uri other apps can open, encode and
 * decode Base64, run work only for an accessible account, pick the theme color, find a download's
 * file on disk and indent JSON text. getThemeColor builds on runIfAccountValid; the others work on
 * their own.
 */
package com.im.common.ktx

import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import androidx.core.content.FileProvider
import com.zenlenix.utils.LogUtils
import com.im.R
import com.im.common.media.file.fileupdownload.DownloadTask
import com.im.main.CurrentUser
import com.im.main.MyApplication
import com.im.setting.manager.SettingManager
import org.json.JSONObject
import java.io.File

fun File.fileToUri(): Uri {
    var uri: Uri
    // From API 24 (N) on, a content Uri from a FileProvider is used, and older versions get a
    // plain file Uri. The authority must match a declared provider, or getUriForFile throws
    // IllegalArgumentException.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        //android 7.0
        val authority: String = MyApplication.getInstance().applicationInfo.processName + ".generic.file.provider"
        uri = FileProvider.getUriForFile(
            MyApplication.getInstance(),
            authority, this
        )
    } else {
        uri = Uri.fromFile(this)
    }
    return uri
}

fun String.decodeBase64(flag: Int = Base64.NO_WRAP): ByteArray = Base64.decode(this, flag)

fun ByteArray.encodeBase64(flag: Int = Base64.NO_WRAP): String = Base64.encodeToString(this, flag)

/**
 * Returns the block's result only for an accessible account, otherwise null, so callers add ?: for
 * a fallback. The default id is read on each call.
 */
internal inline fun <T> runIfAccountValid(accountId: Long = CurrentUser.getUserId(), run: (accountId: Long) -> T): T? =
    if (CurrentUser.isUserAccessible(accountId)) run(accountId) else null


/**
 * Uses the brand color resource when no accessible account exists.
 */
fun getThemeColor(): Int = runIfAccountValid {
    SettingManager.getInstance(it).themeColor
} ?: getResColor(R.color.brand)

/**
 * Tries localPath first, then md5 used as a path, and returns the first that exists on disk, or
 * null.
 */
fun DownloadTask.findLocalFile(): File? {
    var file: File? = null

    dataSource.localPath?.let {
        val realFile = File(it)
        if (realFile.exists()) {
            file = realFile
        }
    }

    if (file == null) {
        dataSource.md5?.let {
            val tempFile = File(it)
            if (tempFile.exists()) {
                file = tempFile
            }
        }
    }
    return file
}

fun prettyJson(json: String?): String {
    var result = ""
    // Null or empty input gives an empty string. JSON object text is indented by two spaces, and
    // anything else, such as a JSON array or plain text, is logged and returned unchanged.
    if (!TextUtils.isEmpty(json) && json != null) {
        result = json
        try {
            val jsonObject = JSONObject(json)
            result = jsonObject.toString(2)
        } catch (error:Exception){
            LogUtils.errorWithThrowable(
                "BF109", "failed to get pretty json", error
            )
        }
    }
    return result
}
