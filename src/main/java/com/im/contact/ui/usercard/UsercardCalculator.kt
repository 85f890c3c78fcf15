/*
 * Derives a Usercard.UIState from a Usercard's contact, group member, team and conversation data.
 * It branches on whether the card shows the current user, an anonymous query, a deleted user or
 * anyone else. calculateUIState fills the synchronous fields first, then calls updateButtons to
 * derive the action list and the starred and online flags. When async loading is enabled, it also
 * starts source, groups-in-common, label and has-messages lookups that write back into the same
 * returned UIState. The has-messages work reruns updateButtons after both lookups report.
 */
package com.im.contact.ui.usercard

import android.text.TextUtils
import androidx.annotation.WorkerThread
import com.zenlenix.utils.LogUtils
import com.im.chat.group.model.IMTeam
import com.im.chat.group.model.IMTeamMember
import com.im.chat.group.util.GroupPermissionUtils
import com.im.chat.label.LabelManger
import com.im.chat.recent.ConversationManager
import com.im.common.ktx.startWork
import com.im.contact.ContactManager
import com.im.contact.ContactSourceHelper
import com.im.contact.GroupManager
import com.im.contact.LastSeenManager
import com.im.contact.model.ChatLimitViewModel
import com.im.contact.model.ContactBean
import com.im.contact.ui.RestrictedModeActivity
import com.im.contact.utils.ContactUtils
import com.im.main.CurrentUser
import im.UserLastSeen
import im.UserReferer
import java.util.concurrent.CountDownLatch

/**
 * Async callbacks started from here check us.loaded first and stop writing into the state once
 * it is set.
 */
object UsercardCalculator {

    /**
     * Deleted members are never counted. Otherwise the result is
     * GroupPermissionUtils.canAdminMember for the current account over this member's uid, narrowed
     * to Int.
     */
    private fun isGroupMember(teamMember: IMTeamMember, currentAccount: Long): Boolean {
        return if (teamMember.isDeleted) {
            false
        } else {
            GroupPermissionUtils.canAdminMember(
                currentAccount, teamMember.groupId,
                teamMember.uid.toInt()
            )
        }
    }

    /**
     * Same shape as isGroupMember, but the permission asked is canRemoveMember.
     */
    private fun isGroupAdmin(teamMember: IMTeamMember, currentAccount: Long): Boolean {
        return if (teamMember.isDeleted) {
            false
        } else {
            GroupPermissionUtils.canRemoveMember(
                currentAccount, teamMember.groupId,
                teamMember.uid.toInt()
            )
        }
    }

    /**
     * Resolves the inviter's name in priority order: the current user's address, the inviter's
     * group nickname, their contact display name, then their plain nick. It returns null when none
     * is non-empty. Both lookups pass true as their last flag.
     */
    @WorkerThread
    private fun getInviterName(teamMember: IMTeamMember, currentAccount: Long): String? {
        if (teamMember.inviterId == CurrentUser.getUserId()) {
            return CurrentUser.getUserAddress()
        }
        val inviterMember = GroupManager.getInstance()
            .getGroupMemberWithOption(
                currentAccount,
                teamMember.groupId.toLong(),
                teamMember.inviterId,
                true
            )
        // A null member lookup makes isEmpty true, so the chain falls through to the contact
        // lookup.
        if (!TextUtils.isEmpty(inviterMember?.teamNick)) {
            return inviterMember?.teamNick
        }
        val inviterContact =
            ContactManager.getInstance(currentAccount).findContact(teamMember.inviterId, true)
        if (!TextUtils.isEmpty(inviterContact?.displayName)) {
            return inviterContact?.displayName
        }
        return if (!TextUtils.isEmpty(inviterMember?.nick)) {
            inviterMember?.nick
        } else null
    }

    /**
     * A card that is neither self nor anonymous gets no buttons (null) when allowAdd, canChat or
     * the blacklist flag holds. Every other card gets the factory-built list, driven by the ready
     * and checked flags.
     */
    private fun updateButtons(uc: Usercard, usIns: Usercard.UIState) {
        val actions = if (!uc.isSameUser() && !uc.isAnonymousQuery() &&
            (usIns.allowAdd || uc.canChat || uc.contactBean.isInBlackList)
        ) {
            null
        } else {
            with(UsercardButton.Factory) { uc.buildButtons(usIns.ready, usIns.checked) }.toMutableList()
        }

        if (actions != null) {
            val first = actions.firstOrNull()
            // friendFlag needs a first button that is not Chat and whose isolatedDesc is complete.
            // An empty list gives false.
            usIns.friendFlag = first != null &&
                    first != UsercardButton.Chat && first.isolatedDesc.isComplete
            val removeMember = UsercardButton.RemoveMember
            // RemoveMember in a list of at most three marks the card starred and is pulled out.
            // For example, [Chat, DeleteChat, RemoveMember] becomes starred with [Chat,
            // DeleteChat]. A fourth button leaves it in place and starred false.
            usIns.starred = actions.contains(removeMember) && actions.size <= 3
            if (usIns.starred) {
                actions.remove(removeMember)
            }
        } else {
            // With no buttons, starred falls back to the remove-member permission on the group
            // member, false when there is no member.
            usIns.starred = uc.member != null && isGroupAdmin(uc.member!!, usIns.accountId)
        }
        usIns.buttonsField.set(actions)

        // The online indicator needs a user who is not deleted or a ready flag that is set. The
        // card must not be blacklisted, must show actions, must be neither self nor anonymous, and
        // must not already allow chat.
        usIns.onlineField.set(
            (!usIns.online || usIns.ready)
                    && !uc.contactBean.isInBlackList && uc.showActions
                    && !uc.isSameUser() && !uc.isAnonymousQuery() && !uc.canChat
        )
    }

    /**
     * Shows a non-empty cached source description at once, then requests it asynchronously. The
     * async result is routed through onSourceLoaded.
     */
    private fun loadSource(us: Usercard.UIState, userReferer: UserReferer) {
        val cached = ContactSourceHelper.getSourceDescription(us.accountId, userReferer)
        LogUtils.verbose(TAG, "sync load source: $cached")
        if (!TextUtils.isEmpty(cached)) {
            us.nameField.set(cached)
        }
        ContactSourceHelper.getSourceDescriptionAsync(
            us.accountId, userReferer
        ) { source: String? -> onSourceLoaded(us, source) }
    }

    private fun onSourceLoaded(us: Usercard.UIState, source: String?) {
        if (us.loaded) {
            return
        }
        LogUtils.verbose(TAG, "async load source: $source")
        val cached = us.nameField.get()
        // Only a non-empty value that differs from the shown text is written, so an empty async
        // result keeps the cached description.
        if (!TextUtils.isEmpty(source) && !TextUtils.equals(source, cached)) {
            us.nameField.set(source)
        }
    }

    private fun loadLastSeen(us: Usercard.UIState, bean: ContactBean, member: IMTeamMember?) {
        // Reset first so a reused state does not keep an account-type label for an ordinary user.
        us.backupName = null
        if (bean.isBotOrCertified() || bean.isUserDeleted) {
            us.backupName = LastSeenManager.describeAccountType(bean)
        }

        // Prefers a positive realUserId, else the contact id, both narrowed to Int. For example,
        // realUserId 0 with contactIdL 42 uses 42.
        val userId = if (member != null && member.realUserId > 0) {
            member.realUserId.toInt()
        } else {
            bean.contactIdL.toInt()
        }
        // The current user is always shown as ONLINE without consulting LastSeenManager.
        val self = if (userId.toLong() == CurrentUser.getUserId()) {
            UserLastSeen.newBuilder().setType(UserLastSeen.Type.ONLINE).build()
        } else {
            null
        }
        val lastSeen = self ?: LastSeenManager.getInstance(bean.ACCOUNT_ID).getOrEmpty(userId)
        // An EMPTY cached entry falls back to the member's own lastSeen, and if that is null the
        // EMPTY entry is kept. A request is sent only when the final value is null or EMPTY.
        val lastSeenOrMember = lastSeen?.takeIf { it.type != UserLastSeen.Type.EMPTY }
            ?: member?.lastSeen ?: lastSeen
        if (lastSeenOrMember == null || lastSeenOrMember.type == UserLastSeen.Type.EMPTY) {
            LastSeenManager.getInstance(bean.ACCOUNT_ID).requestLastSeen(userId)
        }

        us.lastSeenField.set(lastSeenOrMember)
    }

    /**
     * Builds a new UIState seeded from input and fills it for the card's case, then computes
     * buttons. With asyncLoadEnable false, no source, groups, label or has-messages lookup starts,
     * though loadLastSeen may still request last-seen data.
     */
    fun Usercard.calculateUIState(
        input: Usercard.UIState?, asyncLoadEnable: Boolean
    ): Usercard.UIState {
        LogUtils.debug(TAG, "calculate ui state, async load enable? $asyncLoadEnable")

        val us = Usercard.UIState(this.query, input)
        us.contactId = this.fixedContactId
        // -1 when the card has no group member.
        us.sortOrder = this.member?.memberType ?: -1
        us.canMessage = this.contactBean.userType == 1
        us.allowAdd = this.memberOfGroup
        // The group nickname wins only when the viewer is in the group and the nickname is
        // non-empty.
        us.decoratedName = if (us.allowAdd) {
            if (!TextUtils.isEmpty(this.member?.teamNick)) {
                this.member!!.teamNick
            } else {
                this.contactBean.displayName
            }
        } else {
            this.contactBean.displayName
        }
        us.vip = ContactUtils.isSuspicious(us.query.tid, this.contactBean)
        // us.online holds contactBean.isUserDeleted here. The branch chain below and updateButtons
        // read it.
        us.online = this.contactBean.isUserDeleted

        if (this.isSameUser()) {
            us.nickname = this.contactBean.userName
            us.signature = this.contactBean.nick
            us.remarkName = this.contactBean.bio
            if (this.showActions && this.member != null &&
                this.member!!.inviterId > 0
            ) {
                // us.phone receives the inviter's name, and only when actions are shown and a
                // positive inviterId exists.
                us.phone = getInviterName(this.member!!, us.accountId)
            }
            us.following = true
            if (asyncLoadEnable) {
                loadSource(us, this.userReferer)
            }
            loadLastSeen(us, this.contactBean, this.member)
        } else if (this.isAnonymousQuery()) {
            // Anonymous cards get no friend flag and are hidden. silent reflects sticky-top, and
            // remark is filled only for an available conversation.
            us.friendFlag = false
            us.hidden = true
            us.silent = this.conversationState != null &&
                    ConversationManager.isStickyTop(this.conversationState!!)
            if (this.conversationState.isAvailable()) {
                us.remark = ChatLimitViewModel.formatConversationLimit(this.conversationState!!)
            }
        } else if (us.online) {
            if (us.query.parsedRefId > 0) {
                us.starred = this.member != null && isGroupAdmin(this.member!!, us.accountId)
            }
        } else {
            if (us.query.parsedRefId > 0) {
                if (us.allowAdd || this.canChat) {
                    us.starred = this.member != null && isGroupAdmin(this.member!!, us.accountId)
                    // canAddFriend needs a team that does not disallow viewing history and a
                    // member that is not deleted.
                    val isAllowAdd = this.team != null && !this.team!!.isDisallowViewHistory
                    if (isAllowAdd && this.member != null) {
                        val isMemberExist = !this.member!!.isDeleted
                        if (isMemberExist) {
                            us.canAddFriend = true
                        }
                    }
                }

                // isBlocked starts true and is cleared for a chat-capable card with no real user
                // id, or for a meeting team. blocked then also needs isGroupMember. For example,
                // canChat with realUserId 0 gives blocked false for any member.
                var isBlocked = true
                if (this.canChat && this.realUserId <= 0L) {
                    isBlocked = false
                }

                if (this.team != null && this.team!!.isForMeeting) {
                    isBlocked = false
                }

                us.blocked = (!us.online && isBlocked
                        && this.member != null && isGroupMember(this.member!!, us.accountId))
            }
            us.following = !this.canChat

            if (this.showActions) {
                us.nickname = this.contactBean.userName
                // available means a non-null conversationState whose isHasMessage is false.
                val available = this.conversationState.isAvailable()
                loadLastSeen(us, this.contactBean, this.member)
                // Blacklisted contacts skip this whole block, so pinned, source, level, profile,
                // remark and label fields are not set here.
                if (!this.contactBean.isInBlackList) {
                    us.pinned = true
                    if (asyncLoadEnable) {
                        loadSource(us, this.userReferer)
                    }

                    // Level is -1 when no conversation is available, chat is possible or the
                    // contact is certified. Otherwise, with async enabled, GroupsInCommonCallback
                    // fills it with the common-group count.
                    if (!available || (this.canChat) || (this.contactBean.isCertified)) {
                        us.levelField.set(-1)
                    } else if (asyncLoadEnable) {
                        GroupManager.getInstance().getSameGroups(
                            us.accountId,
                            us.contactId.toString(), false,
                            GroupsInCommonCallback(us)
                        )
                    }
                    us.status = this.contactBean.userStatus
                    us.signature = this.contactBean.nick
                    us.location = this.member?.teamNick
                    us.remarkName = this.contactBean.bio
                    if (this.member != null && this.member!!.inviterId > 0) {
                        us.phone = getInviterName(this.member!!, us.accountId)
                    }
                    us.focusUntil = this.contactBean.getFocusUntil()
                    us.muted = (available && (!this.canChat))
                    if (available) {
                        // The limit text is shown only while bit 512 of the conversation flags is
                        // clear.
                        if (this.conversationState != null && (this.conversationState!!.flags and 512) == 0) {
                            us.remark = ChatLimitViewModel.formatConversationLimit(this.conversationState!!)
                        }
                        if (!this.contactBean.isBotOrCertified()) {
                            // The non-null assertion holds because available is true only for a
                            // non-null conversationState.
                            us.alias = RestrictedModeActivity.getStatusText(this.conversationState!!)
                        }
                    }
                    if (available) {
                        if (asyncLoadEnable) {
                            // Labels are fetched by normalized dialog id and applied through
                            // applyButtons.
                            LabelManger.getInstance(us.accountId).fetchLabelsByDialog(
                                this.conversationState!!.normalizedDialogId
                            ) { list ->
                                applyButtons(us, list)
                            }
                        }
                    } else {
                        us.labelsField.set(null)
                    }
                }
                // hidden and silent are set even for blacklisted contacts.
                us.hidden = available
                us.silent = (this.conversationState != null
                        && ConversationManager.isStickyTop(this.conversationState!!))
                us.reported = this.contactBean.isInBlackList
            }
        }

        // A missing conversation forces its flag false before the buttons and online indicator are
        // derived.
        if (this.conversationState == null) {
            us.ready = false
        }
        if (this.conversation == null) {
            us.checked = false
        }

        updateButtons(this, us)

        // One latch count per chat that exists
        val size = listOfNotNull(this.conversationState, this.conversation).size
        if (asyncLoadEnable && size != 0) {
            startWork {
                // Each async callback counts down once, so await returns only after every existing
                // conversation has written its ready or checked flag.
                val latch = CountDownLatch(size)
                if (this@calculateUIState.conversationState != null) {
                    ContactUtils.hasConversationAsync(this@calculateUIState.conversationState!!.normalizedDialogId) {
                        hasConversation: Boolean ->
                        us.ready = hasConversation
                        latch.countDown()
                    }
                }
                if (this@calculateUIState.conversation != null) {
                    ContactUtils.hasConversationAsync(this@calculateUIState.conversation!!.normalizedDialogId) {
                        hasConversation: Boolean ->
                        us.checked = hasConversation
                        latch.countDown()
                    }
                }
                try {
                    // If awaiting fails, the error is logged and the work continues with whatever
                    // flags are already set.
                    latch.await()
                } catch (ex: Exception) {
                    LogUtils.errorWithThrowable(TAG, "failed to await latch", ex)
                }

                // Once the state is marked loaded nothing more is written. Otherwise buttons are
                // rebuilt with the fresh ready and checked values.
                if (us.loaded) return@startWork
                LogUtils.verbose(
                    TAG, "async load group chat has messages: ${us.checked}"
                            + ", private chat has messages: ${us.ready}"
                )
                updateButtons(this@calculateUIState, us)
            }
        }
        return us
    }

    /**
     * Writes the common-group count into levelField. An error or a null list yields -1, and an
     * empty list yields 0.
     */
    class GroupsInCommonCallback(private val state: Usercard.UIState) :
        GroupManager.GroupsResultCallback {
        override fun onError(error: String) {
            if (state.loaded) {
                return
            }
            LogUtils.error(TAG, "get groups in common on error: $error")
            state.levelField.set(-1)
        }

        override fun onSuccess(groups: List<IMTeam>?) {
            if (state.loaded) {
                return
            }
            LogUtils.verbose(TAG, "get groups in common: ${groups?.size}")
            state.levelField.set(groups?.size ?: -1)
        }
    }

    private fun applyButtons(us: Usercard.UIState, list: List<com.im.chat.label.Label>?) {
        if(us.loaded) return
        // The list is compared with ==, so an equal list already stored causes no second set.
        if (us.labelsField.get() == list) return
        us.labelsField.set(list)
    }
}
