/*
 * Shows a centred hint dialog about archived chats whose last phrase is a tappable link to the
 * archive settings screen. onCreate sizes the window and inflates the layout, then setupHintView
 * wires the close icon and builds the linked text. Tapping the link runs ArchiveHintSpan, which
 * opens ArchiveSettingActivity and dismisses this dialog.
 */
package com.im.chat.recent.archive

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenlenix.BaseDialog
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.SpanClickMovement
import com.im.R
import com.im.chat.chatwindow.widgets.span.SelectionClickSpan
import com.im.common.ktx.launchActivityFromContext
import com.im.common.util.ChatViewUtilities
import com.im.setting.appearance.AppearanceManager

/**
 * 简介：归档会话的提醒对话框
 */
class ArchiveHintDialog(context: Context) : BaseDialog(context, R.style.Dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        window?.setGravity(Gravity.CENTER)
        setContentView(R.layout.archive_hint_item_layout)

        if (window != null) {
            // The width is 90% of the display width, truncated: a 1080 px display gives 972. The
            // height wraps the content.
            window.setLayout(
                (ChatViewUtilities.getDisplayWidth(context) * 0.9).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        setupHintView()
    }

    /**
     * 设置对话框的显示内容
     */
    private fun setupHintView() {
        val cancelView = this.findViewById<View>(R.id.close_iv)
        cancelView?.setOnClickListener { dismiss() }

        val hintView = findViewById<TextView>(R.id.hint_tv)
        hintView?.let {
            val linkString = ApplicationUtil.getResString(R.string.archived_introduce_setting)
            val hintString = ApplicationUtil.getResStringFormatted(
                R.string.archived_introduce_02,
                linkString
            )
            // The span covers the last linkString.length characters, so the formatted hint is
            // expected to end with the link text. For example, a 30-character hint ending in an
            // 8-character link gets the span 22..30.
            val hintBuilder = SpannableStringBuilder(hintString)
            val themeColor = AppearanceManager.getThemeColorDefault()
            hintBuilder.setSpan(
                ArchiveHintSpan(it, this, themeColor),
                hintString.length - linkString.length,
                hintString.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // append adds the text after anything the layout already holds. The span offsets are
            // relative to hintBuilder, so they still cover the link.
            it.append(hintBuilder)
            it.setMovementMethod(SpanClickMovement.getInstance())
        }
    }

    class ArchiveHintSpan(
        private val textView: TextView,
        private val dialog: ArchiveHintDialog,
        themeColor: Int
    ) : SelectionClickSpan(themeColor, false) {

        /**
         * Starts the settings screen from the text view's context, then closes the dialog that
         * owns this span.
         */
        override fun onClick(widget: View) {
            val context = textView.context
            context.launchActivityFromContext(ArchiveSettingActivity::class.java)
            dialog.dismiss()
        }

    }

}
