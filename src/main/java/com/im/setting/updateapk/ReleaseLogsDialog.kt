/*
 * Fetches the recent version list from the server and shows it as a release-notes dialog. The
 * companion show() displays a loading tip, calls getRecentVersions, and builds the dialog only
 * when the activity is still alive and the list is non-empty. onCreate then renders the whole list
 * through formatLogs into one HTML-styled text view, and the OK button dismisses it.
 */
package com.im.setting.updateapk

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.zenlenix.BaseDialog
import com.zenlenix.utils.PopTipUtils
import com.im.R
import com.im.chat.group.callback.DebouncedClickListener
import com.im.common.activity.BaseUI
import com.im.common.network.HttpApiCompat
import com.im.contact.utils.ContactErrorTips
import com.im.model.Version

/**
 * The constructor is private, so instances come only from show(), after a non-empty list has been
 * fetched.
 */
class ReleaseLogsDialog private constructor(
    context: Context,
    private val recentVersions: List<Version>
) : BaseDialog(context, R.style.DialogNoTitle) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setCanceledOnTouchOutside(true)

        setContentView(R.layout.dialog_release_logs)

        val window = window
        // Width is stretched to the screen after the content view is set, while height follows the
        // content.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        findViewById<TextView>(R.id.releaseLogs)?.text = formatLogs(context, recentVersions)

        findViewById<View>(R.id.ok)?.setOnClickListener(object : DebouncedClickListener<Any>(300) {
            override fun onSafeClick(v: View?) {
                dismiss()
            }
        })
    }

    companion object {
        @JvmStatic
        fun show(activity: BaseUI) {
            PopTipUtils.showActivityLoadingDialog(activity)
            HttpApiCompat.getRecentVersions(object : HttpApiCompat.Callback2<List<Version>> {
                override fun onSuccess(result: List<Version>?) {
                    PopTipUtils.dismissLoadingDialogAsync()

                    // The loading tip is dismissed before this check so it never stays on screen,
                    // and a finishing or destroyed activity cannot host a new dialog.
                    if (activity.isFinishing || activity.isDestroyed) {
                        return
                    }

                    // A null or empty list counts as failure and shows a generic toast instead of
                    // an empty dialog.
                    if (result.isNullOrEmpty()) {
                        PopTipUtils.showShortToastRes(R.string.general_fail)
                        return
                    }

                    ReleaseLogsDialog(activity, result).show()
                }

                override fun onFailure(exception: Throwable?, retry: Boolean) {
                    PopTipUtils.dismissLoadingDialogAsync()
                    ContactErrorTips.showErrorTips(exception, retry)

                    if (activity.isFinishing || activity.isDestroyed) {
                        return
                    }
                }
            })
        }

        /**
         * Builds one HTML string, then parses it. Entries with an empty version are skipped
         * entirely. Each kept entry gets a bold heading, separated from the previous one by two
         * <br/>, and gets the describe label plus its content only when the content is non-empty.
         * For example, versions 2.1 (with content) and 2.0 (without) give heading 2.1, label,
         * content, a blank line, then heading 2.0. Content is inserted unescaped, so any tags in
         * it are rendered.
         */
        private fun formatLogs(context: Context, recentVersions: List<Version>): CharSequence {

            var logs = ""
            for (recentVersion in recentVersions) {

                val newVersion: String? = recentVersion.version

                val versionLogs: String? = recentVersion.content

                if (TextUtils.isEmpty(newVersion)) {
                    continue
                }

                val newLine = if (TextUtils.isEmpty(logs)) {
                    ""
                } else {
                    "<br/><br/>"
                }
                logs += newLine + "<b>"
                    .plus(context.getString(R.string.setting_update_version_name))
                    .plus(" ")
                    .plus(newVersion)
                    .plus("</b><br/>")

                if (TextUtils.isEmpty(versionLogs)) {
                    continue
                }

                // 格式化更新日志
                logs += "\n"

                // The \n characters are plain whitespace to Html.fromHtml, and visible line breaks
                // come only from the <br/> tags.
                logs += context.getString(R.string.check_app_version_describe)
                    .plus("\n<br/>")
                    .plus(versionLogs)
            }

            // FROM_HTML_MODE_COMPACT needs API 24, and older versions use the single-argument
            // overload.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(logs, Html.FROM_HTML_MODE_COMPACT)
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(logs)
            }
        }
    }
}
