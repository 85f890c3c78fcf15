/*
 * Lists the current account's mention exception conversations and lets the user open, add or
 * delete them. Each row shows the group's name, member count and avatar, plus the total of its
 * reply, at and at-all settings. Loading runs in a background task. The task reads
 * ExceptionMentionManager's list, drops entries whose group the user has left and asks the manager
 * to remove those. Each delete or refresh callback, and each EXCEPTION_MENTION_UPDATE event, calls
 * loadData. The uid read when the activity is constructed is used for every manager, group and
 * conversation lookup.
 */
package com.im.setting.notification.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zenlenix.CallbackUtils.Callback2
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.TaskRunner
import com.im.R
import com.im.chat.group.activity.GroupSelectActivity
import com.im.chat.group.model.IMTeam
import com.im.common.ktx.EventCompat
import com.im.common.ktx.EventCompat.unregisterOnDestroy
import com.im.common.ktx.createLoading
import com.im.common.ktx.runTask
import com.im.common.widget.adapter.BaseViewHolder
import com.im.common.widget.imageview.HeadImageView
import com.im.contact.GroupManager
import com.im.contact.model.IContact
import com.im.main.CurrentUser
import com.im.main.MyApplication
import com.im.search.ContactPickerView
import com.im.setting.notification.ExceptionMentionManager
import com.im.setting.notification.ExceptionMentionManager.ExceptionMentionConversation
import com.im.setting.notification.ConversationMuteHelper.getConversation
import com.im.setting.notification.ConversationMuteHelper.getNotificationSummary

class ExceptionMentionListActivity : AbstractExceptionListActivity<ExceptionMentionConversation>() {
    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing instance in the task, so a
     * second list is not stacked on top.
     */
    companion object Launcher {
        @JvmStatic
        fun start(ctx: Context) {
            val intent = Intent(ctx, ExceptionMentionListActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            ctx.startActivity(intent)
        }
    }

    /**
     * 当前登录的账号ID
     */
    private val uid = CurrentUser.getUserId()

    /**
     * Opens the per-conversation editor for the tapped entry. Whatever getConversation returns,
     * including null, is passed on unchanged.
     */
    override fun onItemClick(item: ExceptionMentionConversation) {
        ExceptionMentionActivity.startWithConversation(
            this, uid,
            item.getConversation(uid)
        )
    }

    /**
     * Shows a loading dialog and asks the manager to remove this one dialogId. Its completion
     * callback dismisses the dialog and reloads the list.
     */
    override fun onDeleteItem(target: ExceptionMentionConversation) {
        val loading = createLoading(this)
        ExceptionMentionManager.getManager(uid).removeExceptionMentions(
            listOf(target.dialogId)
        ) {
            loading.dismiss()
            loadData()
        }
    }

    override fun createAdapter(): AbstractExceptionAdapter<ExceptionMentionConversation> {
        return object : AbstractExceptionAdapter<ExceptionMentionConversation>() {
            /**
             * Binding is skipped if either argument is null. A null conversation shows the
             * undefined text and the default group avatar. Otherwise its readTime is handed to
             * GroupManager and to the avatar loader as the group id.
             */
            override fun convertItem(helper: BaseViewHolder?, item: ExceptionMentionConversation?) {
                if (item == null || helper == null) return
                val conversation = item.getConversation(uid)
                val summary = item.getNotificationSummary(uid)
                helper.getView<TextView>(com.zenlenix.R.id.tv_name)?.text = summary
                helper.getView<TextView>(R.id.tv_id)?.text = if (conversation == null) {
                    MyApplication.getInstance().getString(R.string.str_undef)
                } else {
                    // A missing group counts as 0 members. The count is then prefixed to a plural
                    // suffix chosen by the same count, so 12 members gives "12" followed by the
                    // plural form for 12.
                    val memberCount = GroupManager.getInstance().getGroupWithOption(
                        uid, conversation.readTime, true
                    )?.memberCount ?: 0
                    val num = memberCount.toString()
                    val mem = MyApplication.getInstance().resources.getQuantityString(
                        R.plurals.group_num_member, memberCount
                    )
                    num + mem
                }
                val icAvatar = helper.getView<HeadImageView>(R.id.iv_photo)
                if (icAvatar != null) {
                    if (conversation == null) {
                        icAvatar.setImageResource(R.drawable.im_avatar_group)
                    } else {
                        icAvatar.loadGroupHeadByGroupID(
                            conversation.readTime.toString(),
                            summary.toString(),
                            false
                        )
                    }
                }
                // Sum of the three mention counters. For example, reply 1, at 2 and atAll 0 give
                // 3, which both picks the plural form and fills its format argument.
                val mentionCount = item.reply + item.at + item.atAll
                helper.getView<TextView>(R.id.tv_mention_setting_count).apply {
                    visibility = View.VISIBLE
                    text = resources.getQuantityString(
                        R.plurals.privacy_items,
                        mentionCount,
                        mentionCount
                    )
                }
            }
        }
    }

    /**
     * Removes every selected entry by dialogId in one manager call, then reloads once.
     */
    override fun onItemsDeleted(toBeDelete: MutableList<ExceptionMentionConversation>) {
        val loading = createLoading(this)
        ExceptionMentionManager.getManager(uid).removeExceptionMentions(
            toBeDelete.map { it.dialogId }
        ) {
            loading.dismiss()
            loadData()
        }
    }

    override fun onDeleteAllItems() {
        val loading = createLoading(this)
        // Delegates to refreshExceptionMentions and reloads in its callback.
        ExceptionMentionManager.getManager(uid).refreshExceptionMentions {
            loading.dismiss()
            loadData()
        }
    }

    override fun onAddItem() {
        startActivity(
            GroupSelectActivity.getSingleSelectIntent(
                this,
                null,
                false,
                getString(R.string.setting_add_exception),
                1,
                null,
                object : GroupSelectActivity.SelectListener {
                    override fun onCompleted(
                        pickerView: ContactPickerView?,
                        keyword: String?,
                        list: MutableList<IContact>?
                    ) {
                        // Only the first picked contact is used. Its contactId is converted to
                        // Long and the editor is opened from the picker's context. Nothing opens
                        // if the list is empty or the picker is null.
                        list?.getOrNull(0)?.let { group ->
                            pickerView?.let { picker ->
                                ExceptionMentionActivity.start(
                                    picker.context,
                                    uid,
                                    group.contactId.toLong()
                                )
                            }
                        }
                    }

                    override fun onConfirmed(
                        pickerView: ContactPickerView?,
                        keyword: String?,
                        list: MutableList<IContact>?
                    ) {

                    }
                },
                true
            )
        )
    }

    /**
     * Handle of the running load task, so that a new load or onDestroy can cancel it.
     */
    private var loadJob: TaskRunner.TaskCallback? = null

    override fun loadItems(onLoadCallback: Callback2<MutableList<ExceptionMentionConversation>>) {
        // Cancels the earlier load so that two tasks do not both deliver results.
        loadJob?.cancel()
        loadJob = runTask {
            val list = ExceptionMentionManager.getManager(uid).exceptionMentions
            val groupManager = GroupManager.getInstance()

            // Collects entries whose conversation maps to a group with leftTime > 0. Entries with
            // no conversation or no group stay in the list.
            val filterList = list.filter {
                val conversation = it.getConversation(uid)
                conversation
                    ?.let {
                        groupManager.getGroupWithOption(
                            uid, it.readTime, true
                        )
                    }
                    ?.takeIf { group: IMTeam ->
                        // 已退群
                        group.leftTime > 0
                    } != null
            }
            // With 5 entries, 2 of them in left groups, the remaining 3 are reported after
            // filterConversations. The manager is then asked, without a callback, to remove the 2.
            // The early return keeps the callback from firing twice.
            if (filterList.isNotEmpty()) {
                onLoadCallback.onCallBack((list - filterList.toSet()).filterConversations(uid).toMutableList())
                LogUtils.info(
                    "BF109",
                    "remove ${filterList.size} mentions when we leaved related group"
                )
                ExceptionMentionManager.getManager(uid).removeExceptionMentions(
                    filterList.map { it.dialogId }
                )
                return@runTask
            }

            onLoadCallback.onCallBack(list.filterConversations(uid).toMutableList())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reloads whenever an EXCEPTION_MENTION_UPDATE event arrives for this account. The
        // observer is unregistered when this lifecycle is destroyed.
        EventCompat.createEventObserver(
            accountId = uid,
            listOf("EXCEPTION_MENTION_UPDATE"),
        ) {
            loadData()
            false
        }.unregisterOnDestroy(lifecycle = this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending load and drops the handle.
        loadJob?.cancel()
        loadJob = null
    }
}
