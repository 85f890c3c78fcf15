/*
 * Shows a user's status in a bottom dialog: an emoji sized by the load type that bindStatusEmoji
 * reports, the description, an optional expiry and message, and emoji-source tips. showStatus
 * fills the views and shows the dialog. updateStatus acts only while the dialog is showing, and
 * redraws only when the name or status differs from the pair saved in lastUserName and lastStatus.
 * Tapping an emoji source opens a second dialog, which dismiss also closes.
 */
package com.im.contact.ui.usercard

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.im.R
import com.im.chat.emot.ui.StickerCustomEmojiView
import com.im.common.dialog.BottomDialog
import com.im.common.ktx.ViewUtils
import com.im.common.ktx.getContextDimenPixelSize
import com.im.common.ktx.setTextOrHide
import com.im.common.view.EmojiAppCompatTextView
import com.im.contact.utils.LastSeenTimeUtils
import com.im.contact.view.EmojiDescriptor
import com.im.contact.view.WhereEmojiFromView
import com.zenlenix.utils.ApplicationUtil
import im.UserStatus

class StatusDetailDialog(context: Context, private val userId: Long)
    : BottomDialog(context) {

    /**
     * This block must come before the view fields, because Kotlin runs initializers in declaration
     * order and the findViewById calls need the layout already set.
     */
    init {
        // 设置内容
        setContentView(R.layout.dialog_user_status_detail)

        // 点击监听事件
        findViewById<View>(R.id.close)?.setOnClickListener(::dismissOnClick)
    }

    // 控件
    private val emojiView: StickerCustomEmojiView = findViewById<StickerCustomEmojiView>(R.id.emoji)!!
    /**
     * Each lookup uses !!, so constructing the dialog throws if the layout lacks one of these ids.
     */
    private val statusContentView: EmojiAppCompatTextView = findViewById<EmojiAppCompatTextView>(R.id.statusContent)!!
    private val statusUntilView: TextView = findViewById<TextView>(R.id.statusUntil)!!
    private val statusInfoView: EmojiAppCompatTextView = findViewById<EmojiAppCompatTextView>(R.id.statusInfo)!!
    private val emojiTipsView: WhereEmojiFromView = findViewById<WhereEmojiFromView>(R.id.emojiTips)!!

    // 上一次数据
    private var lastUserName: CharSequence? = null
    /**
     * Holds, together with lastUserName, the values last rendered by updateContent, so that
     * updateStatus can skip redraws.
     */
    private var lastStatus: UserStatus? = null

    // 显示Emoji的Dialog
    private var emojiDialog: Dialog? = null

    /**
     * This block sits after the field declarations because it reads emojiTipsView, which must
     * already be initialized.
     */
    init {
        // 表情来源点击监听
        emojiTipsView.onEmojiDescriptorClickListener = WhereEmojiFromView.OnEmojiDescriptorClickListener {
            onEmojiClick(context, it)
        }
    }

    /**
     * isUpdate is false when called from showStatus and true from updateStatus, and is passed on
     * to bindUserStatus.
     */
    private fun updateContent(targetUserName: CharSequence, userStatus: UserStatus, isUpdate: Boolean) {
        // 设置Emoji的大小
        val type = UserCardBindingAdapters.bindStatusEmoji(emojiView, userStatus)
        // A null type leaves the emoji's existing layout params untouched.
        if (type != null) {
            val layoutParams = emojiView.getLayoutParams()
            // A sticker gets a 120dp square, while a custom or static emoji gets 48dp.
            val size = when (type) {
                StickerCustomEmojiView.LoadType.CUSTOM_EMOJI,
                StickerCustomEmojiView.LoadType.STATIC
                -> {
                    context.getContextDimenPixelSize(R.dimen.dp_48)
                }
                StickerCustomEmojiView.LoadType.STICKER
                -> {
                    context.getContextDimenPixelSize(R.dimen.dp_120)
                }
            }
            layoutParams.width = size
            layoutParams.height = size
            emojiView.layoutParams = layoutParams
        }

        // 设置文字
        statusContentView.setText(userStatus.desc, TextView.BufferType.NORMAL)
        // formatExpire returns null for an expire of zero or below, and that null is what
        // setTextOrHide receives.
        statusUntilView.setTextOrHide(formatExpire(userStatus.expire))
        statusInfoView.setTextOrHide(userStatus.message)

        // 设置表情来源信息
        emojiTipsView.bindUserStatus(userId, targetUserName, userStatus, isUpdate)

        // 记录结果
        lastStatus = userStatus
        lastUserName = targetUserName

        // 显示
        if (!isShowing) {
            // Guarding with isShowing means repeated updates do not call show again on an open
            // dialog.
            show()
        }
    }

    private fun dismissOnClick(v: View) {
        dismiss()
    }

    private fun onEmojiClick(context: Context, emojiDescriptor: EmojiDescriptor) {
        // The reference is kept so that dismiss can close this dialog along with the main one.
        emojiDialog = emojiDescriptor.createDialog(context)
    }

    /**
     * 显示状态内容
     */
    fun showStatus(targetUserName: CharSequence, userStatus: UserStatus) {
        updateContent(targetUserName, userStatus, false)
    }

    /**
     * 更新状态内容
     *
     * 判断状态内容是否一致，不一致则更新
     */
    fun updateStatus(targetUserName: CharSequence, status: UserStatus?) {
        // 没显示，直接返回
        if (!isShowing) return

        // 没有内容时关闭Dialog（内容与之前一致时，不做任何处理）
        if (status == null || TextUtils.isEmpty(status.desc)) {
            // A null status or empty description closes the dialog before any comparison with the
            // last shown values.
            dismiss()
            return
        }

        // 更新内容
        if (!TextUtils.equals(targetUserName, lastUserName) ||
            status != lastStatus) {
            // TextUtils.equals treats two nulls as equal, so only a real change in name or status
            // triggers a redraw.
            updateContent(targetUserName, status, true)
        }
    }

    override fun dismiss() {
        super.dismiss()
        // The emoji dialog is closed after the main one, whether it was opened from this dialog or
        // not.
        emojiDialog?.dismiss()
    }

    fun getLastUserName(): CharSequence? {
        return lastUserName
    }

    fun getLastStatus(): UserStatus? {
        return lastStatus
    }

    companion object {
        /**
         * 解析到期时间，获取显示内容
         *
         * @param expire 到期时间
         * @return >0, 显示时间显示内容；其他，返回null
         */
        fun formatExpire(expire: Long): String? {
            // A zero or negative expire means no end time, so no text is produced.
            if (expire <= 0) {
                return null
            } else {
                // When isOlderThanDay(expire) is true, the pattern adds weekday, month and day;
                // otherwise it shows only hours and minutes.
                val time = LastSeenTimeUtils.formatTime(
                    expire,
                    if (LastSeenTimeUtils.isOlderThanDay(expire)) {
                        "EEE,MMM dd,HH:mm"
                    } else {
                        "HH:mm"
                    }
                )
                // The formatted time fills the placeholder in the contact_status_until string.
                return ApplicationUtil.getResources().getString(R.string.contact_status_until, time)
            }
        }
    }
}
