/*
 * Builds and shows a dropdown options menu for a group's topic screen, choosing its entries from
 * the current user's role, group permissions and whether the group's left time is positive. The
 * group data is looked up synchronously and, when missing, fetched through an asynchronous
 * local-and-network callback that fills the field and then builds or shows the menu. Every show
 * rebuilds the option list into one reused list and hands it to the same StackableOptionsDialog.
 * The archived-topics flag is stored through TopicColorHelper and re-read on each build. Callers
 * switch groups with switchGroup, which swaps the id and group data used by later shows.
 */
package com.im.chat.topic.ui

import android.content.Context
import android.view.View
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.PopTipUtils
import com.im.chat.group.GroupPermissionManager
import com.im.chat.group.model.IMTeam
import com.im.chat.group.util.GroupMemberUtils
import com.im.chat.group.util.TeamUtils
import com.im.common.widget.StackableOptionsDialog
import com.im.contact.GroupManager
import com.im.main.CurrentUser

/**
 * Each menu entry dismisses the dialog before calling its listener method. The archive entry also
 * updates its own label and icon before calling back.
 */
class TopicMenuPop(val context: Context, var groupId: Int, val listener: MenuListener) {

    private val logTag = TopicMenuPop::class.java.simpleName
    /**
     * Set at construction and refreshed only by switchGroup.
     */
    private var userId: Long = CurrentUser.getUserId()
    private val dialog = StackableOptionsDialog(context)
    /**
     * Cleared and refilled on every build, so the dialog always holds this same list instance.
     */
    private val options = mutableListOf<StackableOptionsDialog.Option>()
    private var archived: Boolean = TopicColorHelper.isGroupClosed(groupId)
    /**
     * May be null here; the init block and showAsDropDown handle that case by fetching
     * asynchronously.
     */
    private var team = GroupManager.getInstance()
        .getGroupWithOption(userId, groupId.toLong(), true)

    init {
        dialog.setOnDismissListener { listener.onMenuDismissed() }
        if (team == null) {
            // If this fetch fails or returns null, only a log is written and the dialog gets no
            // options until a later build.
            GroupManager.getInstance()
                .getGroupLocalAndNet(
                    userId,
                    groupId.toLong(),
                    false,
                    object : GroupManager.GroupInfoCallback<Any?>() {
                        override fun onGroupInfoGetError(msg: String?) {
                            LogUtils.error(logTag, "getGroupLocalAndNet onGroupInfoGetError error: $msg groupId: $groupId")
                        }

                        override fun onGroupInfoGetSuccess(
                            imTeam: IMTeam?,
                            exDatas: Any?
                        ) {
                            team = imTeam
                            if (team == null) {
                                LogUtils.error(logTag, "getGroupLocalAndNet groupData == null groupId: $groupId")
                                return
                            }
                            dialog.setRootOptions(buildMenuOptions())
                        }
                    })
        } else {
            dialog.setRootOptions(buildMenuOptions())
        }
    }

    private fun buildMenuOptions(): List<StackableOptionsDialog.Option> {
        // Clearing first keeps repeated builds from stacking duplicate entries.
        options.clear()

        // With no group data the result is an empty list.
        val t = team ?: return options
        val isOwner = TeamUtils.isTeamOwner(userId, t)
        val isManager = GroupMemberUtils.isManager(userId, t)
        val hasInviteMemberPermission = GroupPermissionManager.getInstance().hasAddMemPermissionInGroup(userId, groupId)
        val hasCreateTopicPermission = GroupPermissionManager.getInstance().hasCreateTopicPermissionInGroup(userId, groupId)

        // Management entries appear only while the left time is zero or less. Example: an owner
        // with invite and create-topic permissions gets create category, reorder, invite, create
        // topics, group info, archive toggle and notifications, which is 7 entries. When the left
        // time is positive, only group info and the archive toggle remain.
        if (t.getLeftTime() <= 0) {
            // Create category
            if (isOwner || isManager) {
                options.add(
                        StackableOptionsDialog.Option(
                        context.getString(com.im.R.string.topic_create_category),
                        com.im.R.drawable.ic_add_black
                        ) { dialog, _ ->
                    dialog?.dismiss()
                    listener.onCreateTopicClick()
                })

                // Reorder
                options.add(
                        StackableOptionsDialog.Option(
                        context.getString(com.im.R.string.topic_reorder),
                        com.im.R.drawable.ic_reorder_black
                        ) { dialog, _ ->
                    dialog?.dismiss()
                    listener.onReorderClick()
                })
            }
            // Invite
            if (hasInviteMemberPermission) {
                options.add(
                        StackableOptionsDialog.Option(
                        context.getString(com.im.R.string.group_invite),
                        com.im.R.drawable.topic_invite
                        ) { dialog, _ ->
                    dialog?.dismiss()
                    listener.onInviteClick()
                })
            }

            if (hasCreateTopicPermission) {
                options.add(
                    StackableOptionsDialog.Option(
                        context.getString(com.im.R.string.create_topics),
                        com.im.R.drawable.ic_add_black
                    ) { dialog, _ ->
                        dialog?.dismiss()
                        listener.onCreateTopicsClick()
                    })
            }
        }
        // Group info
        options.add(
                StackableOptionsDialog.Option(
                context.getString(com.im.R.string.group_information),
                com.im.R.drawable.ic_tip_black
                ) { dialog, _ ->
            dialog?.dismiss()
            listener.onGroupInfoClick()
        })

        // Show/Hide archived
        archived = TopicColorHelper.isGroupClosed(groupId)
        val archiveText = if (archived) com.im.R.string.hide_archived_topics else com.im.R.string.show_archived_topics
        val archiveIcon = if (archived) com.im.R.drawable.ic_eye_closed_black else com.im.R.drawable.ic_eye_black
        options.add(
                StackableOptionsDialog.Option(
                context.getString(archiveText),
                archiveIcon
                ) { dialog, option ->
            dialog?.dismiss()
            // Example: false becomes true, is stored, and the option switches to the "hide" text
            // and closed-eye icon in place. The listener then receives true.
            archived = !archived
            TopicColorHelper.setGroupClosed(groupId, archived)
            if (archived) {
                option?.text = context.getString(com.im.R.string.hide_archived_topics)
                option?.drawableEnd = com.im.R.drawable.ic_eye_closed_black
            } else {
                option?.text = context.getString(com.im.R.string.show_archived_topics)
                option?.drawableEnd = com.im.R.drawable.ic_eye_black
            }
            listener.onArchivedToggled(archived)
        })

        // Notification settings (only visible if user has not left)
        if (t.getLeftTime() <= 0) {
            options.add(
                    StackableOptionsDialog.Option(
                    context.getString(com.im.R.string.group_message_notification),
                    com.im.R.drawable.ic_bell_black
                    ) { dialog, _ ->
                dialog?.dismiss()
                listener.onNotificationClick()
            })
        }
        
        return options
    }

    private fun showDropDownInternal(anchor: View, xoff: Int, yoff: Int, gravity: Int) {
        // A detached anchor returns silently, with no log or toast.
        if (!anchor.isAttachedToWindow) return

        if (team != null) {
            // Rebuilding on each show picks up role, permission or left-time changes made since
            // the last show.
            dialog.setRootOptions(buildMenuOptions())
            
            // Apply font scale to popup window
            dialog.window?.decorView?.let { decorView ->
                with(com.im.setting.appearance.AppearanceHelper) { decorView.applyFontScale(1.0f) }
            }
            
            dialog.showAsDropDown(anchor, xoff, yoff, gravity)
        } else {
            LogUtils.error(logTag, "showAsDropDown groupData == null groupId: $groupId")
            PopTipUtils.showShortToastRes(com.im.R.string.common_data_error)
        }
    }

    fun dismiss() {
        dialog.dismiss()
    }
    
    fun refreshMenu() {
        dialog.setRootOptions(buildMenuOptions())
    }

    fun showAsDropDown(anchor: View, xoff: Int = 1, yoff: Int = 0, gravity: Int = 0) {
        // The show path first retries the synchronous lookup and only falls back to the async
        // fetch if that still returns null.
        if (team == null) {
            team = GroupManager.getInstance().getGroupWithOption(userId, groupId.toLong(), true)
            if (team == null) {
                GroupManager.getInstance().getGroupLocalAndNet(
                        userId,
                        groupId.toLong(),
                        true,
                        object : GroupManager.GroupInfoCallback<Any?>() {
                            override fun onGroupInfoGetError(msg: String?) {
                                LogUtils.error(logTag, "showAsDropDown error onGroupInfoGetError")
                                PopTipUtils.showShortToastRes(com.im.R.string.common_data_error)
                            }

                            override fun onGroupInfoGetSuccess(
                                imTeam: IMTeam?,
                                exDatas: Any?
                            ) {
                                if (imTeam == null) {
                                    LogUtils.error(logTag, "showAsDropDown error onGroupInfoGetSuccess imTeam == null")
                                    PopTipUtils.showShortToastRes(com.im.R.string.common_data_error)
                                    return
                                }
                                team = imTeam
                                // Showing goes through showDropDownInternal, so the anchor is
                                // checked for attachment again after the async wait.
                                showDropDownInternal(anchor, xoff, yoff, gravity)
                            }
                        })
                // Returning here keeps the menu from being shown before group data exists; the
                // callback shows it instead.
                return
            }
        }
        showDropDownInternal(anchor, xoff, yoff, gravity)
    }

    fun switchGroup(groupId: Int) {
        // The user id is refreshed even when the group is unchanged.
        userId = CurrentUser.getUserId()
        // For the same id, the current group data and menu are kept.
        if (this.groupId == groupId) return
        this.groupId = groupId
        // Can leave the group data null; the next showAsDropDown then fetches it before showing.
        team = GroupManager.getInstance().getGroupWithOption(userId, groupId.toLong(), true)
    }

    /**
     * Callbacks for menu clicks, for dismissal of the dialog, and for the new archived state after
     * a toggle.
     */
    interface MenuListener {
        fun onGroupInfoClick()
        fun onNotificationClick()
        fun onInviteClick()
        fun onCreateTopicClick()
        fun onReorderClick()
        fun onMenuDismissed()
        fun onArchivedToggled(archived: Boolean)

        fun onCreateTopicsClick()
    }
}
