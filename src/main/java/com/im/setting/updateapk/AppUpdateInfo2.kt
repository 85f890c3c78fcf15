/*
 * Holds the data of an available app update and turns its version history into styled text for
 * display. formatUpdateContent collects (version, changes) pairs from versionList, starting at the
 * entry equal to newVersion. If that yields nothing, it uses newVersion and newVersionContent
 * instead, then joins the pairs as HTML and parses the result into a Spanned.
 */
package com.im.setting.updateapk

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import com.im.R
import com.im.model.Version

class AppUpdateInfo2 {
    var updateDesc: String? = null
    var newVersion: String? = null
    var versionCode: Int = 0
    var newVersionContent: String? = null // 新版本内容
    var versionList: MutableList<Version>? = null
    var fileSize: Long = 0
    var fileName: String? = null
    var apkMd5: String? = null
    var updateUrl: String? = null
    var isForceUpdate: Boolean = false

    companion object {
        fun formatUpdateContent(
            updateInfo: AppUpdateInfo2,
            context: Context
        ): CharSequence {
            val versionList: MutableList<Pair<String, String?>> = mutableListOf()
            updateInfo.versionList?.let { versions ->
                val index = versions.indexOfFirst { it.version == updateInfo.newVersion }
                if (index != -1) {
                    // takeLast(size - index) keeps the matching entry and every entry after it;
                    // with five versions and a match at index 2 it keeps indices 2, 3 and 4.
                    versions.takeLast(versions.size - index)
                        .forEach { ver ->
                            if (!TextUtils.isEmpty(ver.version)) {
                                versionList.add(ver.version!! to ver.content)
                            }
                        }
                }
            }

            // Also reached when newVersion is missing from versionList or every kept entry has a
            // blank version.
            if (versionList.isEmpty() && !TextUtils.isEmpty(updateInfo.newVersion)) {
                versionList.add(updateInfo.newVersion!! to updateInfo.newVersionContent)
            }
            if (versionList.isEmpty()) {
                return ""
            }

            var content = ""
            versionList.forEach { pair ->
                val version = pair.first
                val changes = pair.second
                val prefix = if (TextUtils.isEmpty(content)) "" else "<br/><br/>"
                // Only the entry equal to newVersion gets the new_app_version_exist label; every
                // other entry gets setting_update_version_name.
                var newWhatContent = prefix + "<b>" + context.getString(
                    if (TextUtils.equals(version, updateInfo.newVersion)) R.string.new_app_version_exist else R.string.setting_update_version_name
                ) + " " + version + "</b><br/>"
                if (TextUtils.isEmpty(changes)) {
                    content += newWhatContent
                } else {
                    // The HTML parser treats "\n" as whitespace, so only the br tags break lines
                    // here.
                    content += newWhatContent + "\n" + context.getString(R.string.check_app_version_describe) + "\n<br/>" + changes
                }
            }

            // Html.fromHtml without flags is deprecated from API 24, so compact mode is passed
            // there and the old overload is kept for earlier releases.
            val result: Spanned =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT)
                } else {
                    Html.fromHtml(content)
                }

            return result
        }
    }
}
