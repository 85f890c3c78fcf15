/*
 * Builds a confirmation dialog that offers to sync chat history with one user, either a group
 * member or a single-chat contact, and hands it to the caller's callback, or hands over null when
 * the needed data cannot be found. The two public builders work out the display names, the dialog
 * id and the source and target uids. They then pass these to createSyncDialog, which ties the
 * positive button to ContactManager.syncHistoryMessages. When the sync callback fires,
 * showSyncResult closes the loading tip and reports the outcome. Paths that build a dialog switch
 * to the UI thread first, but some early null results are delivered on whichever thread returned
 * the data.
 */
package com.im.contact.dialog

import android.app.Dialog
import android.text.TextUtils
import com.zenlenix.BaseActivity
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.PopTipUtils
import com.im.R
import com.im.chat.group.model.IMTeam
import com.im.chat.group.model.IMTeamMember
import com.im.chat.group.util.GroupMemberUtils
import com.im.chat.group.util.TeamUtils
import com.im.chat.recent.ConversationRouter
import com.im.common.dialog.CommonDialog
import com.im.common.ktx.await
import com.im.common.ktx.work
import com.im.contact.ContactManager
import com.im.contact.GroupManager
import com.im.contact.model.ContactBean
import com.im.contact.utils.ContactUtils
import im.User

object SyncChatHistoryDialog {

    private fun createSyncDialog(
        context: BaseActivity,
        uid: Long,
        chatName: String,
        targetUserName: String,
        dialogId: String,
        sourceUid: Long,
        targetUid: Long
    ): Dialog? {
        // Callers must handle a null result, because no dialog is built for an activity that is
        // finishing or destroyed.
        if (context.isFinishing || context.isDestroyed) return null

        val builder = CommonDialog.Builder(context)
        builder.setCancelable3(true)
        builder.setTitleRes(R.string.setting_data_sync_chat_record)
        builder.setMessageText(context.getString(R.string.synchronize_message_text, chatName, targetUserName))
        builder.setRightButtonAction(R.string.setting_sync_msg_ask_positive) { dialog, _ ->
            val activity = (dialog as? Dialog)?.context as? BaseActivity
                ?: BaseActivity.instance
            // The activity is taken from the clicked dialog's context, else from
            // BaseActivity.instance. If both are null, no loading tip is shown and showSyncResult
            // receives null.
            activity?.let { PopTipUtils.showActivityLoadingDialog(it) }
            // uid only selects the ContactManager instance; the sync itself runs between sourceUid
            // and targetUid, which differ from uid in anonymous groups.
            ContactManager.getInstance(uid).syncHistoryMessages(dialogId, sourceUid, targetUid) {
                success -> showSyncResult(activity, success)
            }
        }
        return builder.build()
    }

    /** For group chat: preload team -> onDialogCreated(dialog?) */
    @JvmStatic
    fun createDialog(
        uid: Long,
        tid: Long,
        gId: Long,
        activity: BaseActivity,
        onDialogCreated: (Dialog?) -> Unit
    ) {
        GroupManager.getInstance().getGroupLocalAndNet(uid, gId, false,
            object : GroupManager.GroupInfoCallback<Any?>() {
                override fun onGroupInfoGetSuccess(team: IMTeam?, userData: Any?) {
                    // A missing team calls back with null directly, on whatever thread delivered
                    // the group info.
                    if (team == null) {
                        onDialogCreated(null)
                        return
                    }
                    work {
                        // The member is first looked up locally, and only if that fails is it
                        // fetched for this single tid.
                        var member: IMTeamMember? = GroupManager.getInstance()
                            .getGroupMemberWithOption(uid, gId, tid, true)
                        if (member == null) {
                            // await suspends until consume is called. Each callback calls it once,
                            // with the first returned member or with null, so the block cannot
                            // hang on either outcome.
                            member = await {
                                GroupManager.getInstance().getGroupMembers(
                                    uid, gId, listOf(tid), null, false,
                                    object : GroupManager.MembersLoadCallback() {
                                        override fun onSuccess(
                                            teamMembers: MutableList<IMTeamMember>?,
                                            users: MutableList<User>?,
                                            userData: Any?
                                        ) { this@await.consume(teamMembers?.firstOrNull()) }
                                        override fun onError(error: String?, userData: Any?) {
                                            this@await.consume(null)
                                        }
                                    }
                                )
                            }
                            // The member could not be found locally or from the network, so the
                            // caller gets null on the UI thread and no dialog is built.
                            if (member == null) {
                                if (ApplicationUtil.isMainThread()) {
                                    onDialogCreated(null)
                                } else {
                                    ApplicationUtil.runOnUiThread { onDialogCreated(null) }
                                }
                                return@work
                            }
                        }
                        // gId is narrowed to Int to build the group dialog id.
                        val dialogId = TeamUtils.buildGroupDialogId(gId.toInt())
                        val chatName = team.name
                        // The shown name prefers the member's group nickname. Failing that, it
                        // uses the friend's contact display name when tid is a friend, and
                        // otherwise the member's own nick.
                        val userName = if (!TextUtils.isEmpty(member.teamNick)) member.teamNick
                            else (if (ContactManager.getInstance(uid).isFriend(tid)) {
                            ContactManager.getInstance(uid).getAnyContact(tid).displayName
                            } else member.nick)
                        var actualUid = uid
                        var actualTargetUid = tid
                        // Anonymous groups sync between the members' own uids
                        if (team.isAnonymous) {
                            // If no self-member record exists, the source stays the account uid,
                            // while the target still switches to member.uid instead of tid.
                            val selfMember = GroupMemberUtils.getSelfMemberByGroupId(uid, gId.toInt())
                            actualUid = selfMember?.uid ?: actualUid
                            actualTargetUid = member.uid
                        }
                        // createSyncDialog must run on the UI thread, so off-main callers post it.
                        if (ApplicationUtil.isMainThread()) {
                            onDialogCreated(createSyncDialog(activity, uid, chatName, userName, dialogId, actualUid, actualTargetUid))
                        } else {
                            ApplicationUtil.runOnUiThread {
                                onDialogCreated(createSyncDialog(activity, uid, chatName, userName, dialogId, actualUid, actualTargetUid))
                            }
                        }
                    }
                }
                override fun onGroupInfoGetError(error: String?) {
                    if (ApplicationUtil.isMainThread()) {
                        // Group lookup failure reports null on the UI thread, the same as a
                        // missing member.
                        onDialogCreated(null)
                    } else {
                        ApplicationUtil.runOnUiThread { onDialogCreated(null) }
                    }
                }
            })
    }

    /** For single chat: async contact -> onDialogCreated(dialog?) */
    @JvmStatic
    fun createDialogForContact(
        uid: Long,
        chatId: Long,
        activity: BaseActivity,
        onDialogCreated: (Dialog?) -> Unit
    ) {
        val cm = ContactManager.getInstance(uid)
        // chatId is narrowed to Int for the lookup, but the sync target later uses the contact's
        // Long id.
        cm.getContactAsync(chatId.toInt()) { contact: ContactBean? ->
            if (contact == null) {
                onDialogCreated(null)
                return@getContactAsync
            }
            // Both names come from the same display name, so the message shows it twice; a null
            // name becomes an empty string.
            val userName = contact.displayName ?: ""
            val chatName = contact.displayName ?: ""
            val conversation = ConversationRouter.getConversationStore(uid)
                .findByIdOrNull(contact.contactIdL, false)
            // Without an existing conversation there is no dialog id to sync, so the caller gets
            // null.
            if (conversation == null) {
                onDialogCreated(null)
                return@getContactAsync
            }
            val chatId2 = conversation.dialogId
            val targetUid2 = contact.contactIdL
            if (ApplicationUtil.isMainThread()) {
                // In single chats the source is always the account uid itself.
                onDialogCreated(createSyncDialog(activity, uid, chatName, userName, chatId2, uid, targetUid2))
            } else {
                ApplicationUtil.runOnUiThread {
                    onDialogCreated(createSyncDialog(activity, uid, chatName, userName, chatId2, uid, targetUid2))
                }
            }
        }
    }

    private fun showSyncResult(activity: BaseActivity?, success: Boolean) {
        // All UI work is skipped when ContactUtils reports the activity as gone, for example after
        // the user left during a slow sync.
        if (ContactUtils.isActivityGone(activity)) return
        PopTipUtils.dismissActivityDialog(activity)
        if (success) {
            PopTipUtils.showOptionDialogWithResId(activity, false, true, R.string.group_sync_success)
        } else {
            PopTipUtils.showOptionDialogWithResId(activity, false, false, R.string.unable_to_sync)
        }
    }
}
