/*
 * Hosts a NotificationSettingFragment. Both public entry points build one intent in
 * startSettingActivity, and onCreate lets the fragment read it and chooses the title and button
 * text. The fragment's onConfirmed hook then either opens the exception list or just closes this
 * screen.
 */
package com.im.setting.notification.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.zenlenix.database.Conversation
import com.zenlenix.utils.PopTipUtils
import com.im.R
import com.im.chat.group.activity.GroupSelectActivity
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster
import com.im.chat.recent.ConversationRouter
import com.im.common.activity.ActivityStack
import com.im.common.activity.BaseUI
import com.im.common.ktx.configureToolBar
import com.im.main.CurrentUser
import com.im.setting.notification.model.NotificationsSetting

class NotificationSettingActivity : BaseUI() {
    /**
     * Reuses a fragment already in the container, as after recreation, so the add at the end of
     * onCreate only runs for a new one.
     */
    private val fragment by lazy { supportFragmentManager.findFragmentById(R.id.settingRingtoneFragmentContainer) as? NotificationSettingFragment ?: NotificationSettingFragment() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_ringtone)
        var title = fragment.readIntent(intent)
        // Customize mode always uses the custom ringtone label; otherwise an empty or null title
        // falls back to the add-exception label.
        title = when {
            fragment.isCustomize -> getString(R.string.ringtone_custom)
            TextUtils.isEmpty(title) -> getString(R.string.setting_add_exception)
            else -> title
        }
        configureToolBar(title = title, rightTextRes = if (fragment.isCustomize) R.string.common_save else R.string.done) {
            fragment.confirmSetting()
        }

        fragment.onConfirmed = onConfirmed@{
            // Once the activity is finishing or destroyed, no event is posted and nothing is
            // started.
            if (isDestroyed || isFinishing) return@onConfirmed
            AppEventPoster.postNamedEvent(fragment.userId, "SET-UPDT-NTFY-SETTING-UPDATED", Unit)
            // A missing extra counts as true, but startSettingActivity always sets it: true via
            // openFromContactId, false via openFromConversation. True opens the exception list for
            // the same user and group type before this screen closes.
            if (intent.getBooleanExtra(GO_NOTIFICATION_EXCEPTIONS_KEY, true)) {
                NotificationExceptionListActivity.start(fragment.userId, this@NotificationSettingActivity, fragment.settingType().isGroup(), false)
                // The finish waits 300 ms on the decor view's queue instead of running at once.
                window.decorView.postDelayed({ finish() }, 300)
            } else finish()
        }
        if (!fragment.isAdded) supportFragmentManager.beginTransaction().add(R.id.settingRingtoneFragmentContainer, fragment).commit()
    }

    override fun onPageEnterAnimEnd() {
        super.onPageEnterAnimEnd()
        // A GroupSelectActivity directly below is finished, so back does not return to the picker;
        // otherwise a close event goes out for the current user.
        if (ActivityStack.getInstance().previousTop is GroupSelectActivity) {
            ActivityStack.getInstance().previousTop.finish()
        } else {
            AppEventPoster.postNamedEvent(CurrentUser.getUserId(), "SET-CLOSE-ACT", null)
        }
    }

    companion object {
        const val ID_KEY = "id"
        const val IS_GROUP_KEY = "isGroup"
        const val NAME_KEY = "name"
        const val CUSTOMIZE_KEY = "customize"
        const val DIALOG_ID_KEY = "dialogId"
        const val TOPIC_CUSTOMIZE_KEY = "topicCustomize"
        private const val GO_NOTIFICATION_EXCEPTIONS_KEY = "goNotificationExceptions"

        @JvmStatic
        fun openFromConversation(context: Context, conversation: Conversation?, topicCustomize: Boolean) {
            startSettingActivity(context, conversation, false, true, topicCustomize)
        }

        @JvmStatic
        fun openFromContactId(context: Context, contactId: Long, isGroup: Boolean) {
            // Looks the conversation up for the current user by id and group flag; customize is
            // off, and confirming leads to the exception list.
            startSettingActivity(context, ConversationRouter.getInstance(CurrentUser.getUserId()).findByIdOrNull(contactId, isGroup), true, false, false)
        }

        private fun startSettingActivity(
            context: Context,
            conversation: Conversation?,
            goNotificationExceptions: Boolean,
            customize: Boolean,
            topicCustomize: Boolean
        ) {
            // With no conversation, a not-found toast is shown and no activity starts.
            if (conversation == null) {
                PopTipUtils.showShortToastRes(R.string.chat_net_NOT_FOUND)
                return
            }
            // CLEAR_TOP with SINGLE_TOP brings an existing instance forward and drops the
            // activities above it instead of stacking a copy.
            val intent = Intent(context, NotificationSettingActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(ID_KEY, conversation.readTime)
                .putExtra(IS_GROUP_KEY, conversation.isGroupChat)
                .putExtra(
                    NAME_KEY,
                    NotificationsSetting.resolveName(conversation.userId, conversation.readTime, conversation.isGroupChat, conversation).toString()
                )
                .putExtra(DIALOG_ID_KEY, conversation.normalizedDialogId)
                .putExtra(CUSTOMIZE_KEY, customize)
                .putExtra(GO_NOTIFICATION_EXCEPTIONS_KEY, goNotificationExceptions)
                .putExtra(TOPIC_CUSTOMIZE_KEY, topicCustomize)
            context.startActivity(intent)
        }
    }
}
