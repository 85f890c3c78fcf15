/*
 * Edits the per-group mention notification exceptions of the current user. startWithConversation
 * checks the conversation and passes its dialog id and display name as extras. onCreate hosts an
 * ExceptionMentionFragment that edits an in-memory mention object and shows the name as the
 * toolbar title. The done action hands that object to ExceptionMentionManager, then opens the
 * exception list and closes this screen.
 */
package com.im.setting.notification.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.zenlenix.database.Conversation
import com.zenlenix.utils.PopTipUtils
import com.im.chat.group.activity.GroupSelectActivity
import com.im.chat.recent.ConversationRouter
import com.im.common.activity.ActivityStack
import com.im.common.activity.BaseUI
import com.im.common.ktx.configureToolBar
import com.im.common.ktx.showLoadingWithDelay
import com.im.main.CurrentUser
import com.im.setting.notification.ExceptionMentionManager
import com.im.setting.notification.model.NotificationsSetting

class ExceptionMentionActivity : BaseUI() {
    private var dialogId: String = ""
    private var data: String = ""
    /**
     * Taken from CurrentUser when the activity is built, not from the intent, so it can differ
     * from the userId given to start.
     */
    private val userId = CurrentUser.getUserId()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialogId = intent.getStringExtra("dialog_id") ?: ""
        data = intent.getStringExtra("data") ?: ""
        // Both extras are written by startWithConversation; a launch without either one shows a
        // not-found toast and closes before any layout is set.
        if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(data)) {
            PopTipUtils.showShortToastRes(com.im.R.string.chat_net_NOT_FOUND)
            finish()
            return
        }

        setContentView(com.im.R.layout.activity_setting_ringtone)
        // After recreation the FragmentManager restores the fragment into the container, so it is
        // reused here rather than a second one being added on top.
        val fragment = supportFragmentManager
            .findFragmentById(com.im.R.id.settingRingtoneFragmentContainer) as? ExceptionMentionFragment
            ?: ExceptionMentionFragment.newInstance(dialogId, userId).also {
                supportFragmentManager
                    .beginTransaction()
                    .add(com.im.R.id.settingRingtoneFragmentContainer, it)
                    .commit()
            }
        configureToolBar(title = data, rightTextRes = com.im.R.string.done) {
            val loading = showLoadingWithDelay(this)
            ExceptionMentionManager
                .getManager(userId)
                .setExceptionMention(fragment.mention) {
                    loading.dismiss()
                    // The save callback can arrive after the user has left, so navigation only
                    // happens while this activity is still alive.
                    if (!isFinishing && !isDestroyed) {
                        ExceptionMentionListActivity.start(this@ExceptionMentionActivity)
                        // Posting finish 300 ms later on the decor view lets the list screen start
                        // before this one closes.
                        window.decorView.postDelayed({
                            finish()
                        }, 300)
                    }
                }
        }
    }

    override fun onPageEnterAnimEnd() {
        super.onPageEnterAnimEnd()
        // 点击添加添加例外进入页面，finish群选择
        if (ActivityStack.getInstance().getPreviousTop() is GroupSelectActivity) {
            ActivityStack.getInstance().getPreviousTop().finish()
        }
    }

    companion object {
        fun start(ctx: Context, userId: Long, _dialogId: Long) {
            startWithConversation(
                ctx, userId,
                ConversationRouter.getInstance(userId).findByIdOrNull(_dialogId, true)
            )
        }

        fun startWithConversation(ctx: Context, userId: Long, conversation: Conversation?) {
            // Checks run in order: a null conversation or one whose isHasMessage is true gives
            // not-found, then any non-group chat gives forbidden, so only a group conversation
            // reaches the intent.
            if (conversation == null || conversation.isHasMessage) {
                PopTipUtils.showShortToastRes(com.im.R.string.chat_net_NOT_FOUND)
                return
            }

            if (!conversation.isGroupChat) {
                PopTipUtils.showShortToastRes(com.im.R.string.chat_net_FORBIDDEN)
                return
            }

            val intent = Intent(ctx, ExceptionMentionActivity::class.java)
            intent.putExtra("dialog_id", conversation.normalizedDialogId)
            intent.putExtra(
                "data", NotificationsSetting.resolveName(
                    userId,
                    conversation.readTime, true, conversation
                ).toString()
            )
            ctx.startActivity(intent)
        }
    }
}
