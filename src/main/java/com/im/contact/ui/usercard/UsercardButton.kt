/*
 * Defines the actions a user card can offer and builds the ordered list of them for one card. Each
 * enum entry carries up to three ButtonDesc values (buttonDesc, popupDesc, isolatedDesc) with
 * string, drawable and color resources. Any description left unset keeps zero resources, so its
 * isComplete is false. Factory.buildButtons reads the card's query, contact, member, request and
 * conversation state, then returns one of four results: a fixed list for either of two special tid
 * values, a two-button list for the user's own card, or a list built rule by rule. Every button
 * passes through addButton, which keeps five visible slots and moves the overflow behind More.
 */
package com.im.contact.ui.usercard

import android.text.TextUtils
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.WorkerThread
import com.zenlenix.database.Conversation
import com.zenlenix.utils.ApplicationUtil
import com.im.R
import com.im.chat.call.CallManager
import com.im.chat.group.util.GroupPermissionUtils
import com.im.chat.recent.ConversationRouter
import com.im.common.activity.BaseUI
import com.im.common.ktx.await
import com.im.contact.ui.RestrictedModeActivity
import com.im.main.MyApplication
import im.ContactRequest
import im.UserReferer
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * Defaults differ on purpose: an omitted buttonDesc keeps the brand color, while an omitted
 * popupDesc or isolatedDesc passes colorRes 0. All three still have zero text and drawable.
 */
enum class UsercardButton(
    val buttonDesc: ButtonDesc = ButtonDesc(),
    val popupDesc: ButtonDesc = ButtonDesc(colorRes = 0),
    val isolatedDesc: ButtonDesc = ButtonDesc(colorRes = 0)
) {
    Chat(
        buttonDesc = ButtonDesc(R.string.create_chat, R.drawable.ic_user_profile_chat),
        isolatedDesc = ButtonDesc(
            R.string.contact_send_msg,
            R.drawable.send_message,
            0
        )
    ),
    Call(
        buttonDesc = ButtonDesc(R.string.macall_call, R.drawable.ic_user_profile_call),
        isolatedDesc = ButtonDesc(
            R.string.contact_audio_call,
            R.drawable.call,
            0
        )
    ),
    Add(
        buttonDesc = ButtonDesc(R.string.add, R.drawable.ic_user_profile_add_contact),
        isolatedDesc = ButtonDesc(
            R.string.add_buddy,
            R.drawable.add_contact,
            0
        )
    ),
    Pending(
        buttonDesc = ButtonDesc(R.string.contact_pending, R.drawable.ic_user_profile_pending_contact),
        isolatedDesc = ButtonDesc(
            R.string.contact_pending,
            R.drawable.ic_request_pending,
            0
        )
    ),
    Mute(buttonDesc = ButtonDesc(R.string.str_mute, R.drawable.group_unmute)),
    UnMute(buttonDesc = ButtonDesc(R.string.str_un_mute, R.drawable.group_mute)),
    Media(buttonDesc = ButtonDesc(R.string.browse_dialog_title, R.drawable.ic_user_profile_share_media)),
    Search(
        buttonDesc = ButtonDesc(R.string.search, R.drawable.group_search),
        popupDesc = ButtonDesc(R.string.hotkey_search_message, R.drawable.ic_user_profile_search, 0)
    ),
    Pinned(
        buttonDesc = ButtonDesc(R.string.group_pinned_messages, R.drawable.group_pin),
        popupDesc = ButtonDesc(R.string.group_pinned_messages, R.drawable.ic_user_profile_popup_pinned, 0)
    ),
    Archive(
        buttonDesc = ButtonDesc(R.string.str_archive, R.drawable.dialog_archive),
        popupDesc = ButtonDesc(R.string.str_archive, R.drawable.dialog_archive, 0)
    ),
    Unarchive(
        buttonDesc = ButtonDesc(R.string.str_unarchive, R.drawable.dialog_unarchive),
        popupDesc = ButtonDesc(R.string.str_unarchive, R.drawable.dialog_unarchive, 0)
    ),
    Mark(
        buttonDesc = ButtonDesc(R.string.chat_mark, R.drawable.ic_user_profile_mark),
        popupDesc = ButtonDesc(R.string.chat_mark, R.drawable.ic_user_profile_mark, 0)
    ),
    UnMark(
        buttonDesc = ButtonDesc(R.string.chat_unmark, R.drawable.ic_user_profile_unmark),
        popupDesc = ButtonDesc(R.string.chat_unmark, R.drawable.ic_user_profile_unmark, 0)
    ),
    Share(
        buttonDesc = ButtonDesc(R.string.av_call_share, R.drawable.ic_user_profile_share),
        popupDesc = ButtonDesc(R.string.contact_share_contact, R.drawable.ic_user_profile_popup_share, 0)
    ),
    SyncChat(
        buttonDesc = ButtonDesc(R.string.setting_data_sync_chat_record, R.drawable.ic_user_profile_sync),
        popupDesc = ButtonDesc(R.string.setting_data_sync_chat_record, R.drawable.group_sync, 0)
    ),
    Export(popupDesc = ButtonDesc(R.string.ech_history_export, R.drawable.ic_user_profile_export_message, 0)),
    /**
     * Only the popup form is set, and it is drawn with the disabled font color. getText is
     * overridden so the label is built at read time from the format string and two other strings.
     */
    ExportRestricted(
        popupDesc = object : ButtonDesc(
            R.string.ech_history_export,
            R.drawable.ic_user_profile_export_message,
            R.color.font_disable
        ) {
            override fun getText(): String {
                val context = MyApplication.getInstance()
                return context.getString(
                    R.string.nt_format_restricted_function,
                    context.getString(R.string.ech_history_export),
                    context.getString(R.string.msg_menu_restricted)
                )
            }
        }
    ),
    CreateGroup(popupDesc = ButtonDesc(R.string.creat_group, R.drawable.ic_user_profile_creat_group, 0)),
    DeleteChat(popupDesc = ButtonDesc(R.string.common_delete_chat, R.drawable.ic_user_profile_delete_chat, R.color.negative)),
    RemoveMember(popupDesc = ButtonDesc(R.string.group_delete_member, R.drawable.ic_user_profile_remove_member, R.color.negative)),
    More(buttonDesc = ButtonDesc(R.string.more, R.drawable.group_more));

    /**
     * Text is kept as a private resource id and only resolved through getText, so a subclass can
     * replace the label without a string resource.
     */
    open class ButtonDesc(
        @StringRes
        private val textRes: Int = 0,
        @DrawableRes
        @JvmField
        val drawableRes: Int = 0,
        @ColorRes
        @JvmField
        val colorRes: Int = R.color.brand
    ) {
        /**
         * drawableRes is tested first, so a description left at its defaults stops there and never
         * calls getString with id 0.
         */
        @Suppress("MemberVisibilityCanBePrivate")
        val isComplete get() = drawableRes != 0 && getText().isNotEmpty()

        @Suppress("MemberVisibilityCanBePrivate")
        open fun getText(): String = MyApplication.getInstance().getString(textRes)
    }

    object Factory {
        /**
         * A null conversation gives Archive, because the safe call yields null and null == true is
         * false. markButton and muteButton below follow the same rule and fall back to Mark and
         * Mute.
         */
        private fun archiveButton(conversation: Conversation?) = if (conversation?.isSilent() == true) {
            Unarchive
        } else {
            Archive
        }

        private fun markButton(conversation: Conversation?) = if (conversation?.hasFlagBit1024() == true) {
            UnMark
        } else {
            Mark
        }

        private fun muteButton(conversation: Conversation?) = if (conversation?.isMuted() == true) UnMute else Mute

        // Beyond five buttons the fifth slot becomes "More" and the displaced button moves behind it
        private fun MutableList<UsercardButton>.addButton(button: UsercardButton) {
            // Trace: with [A, B, C, D, E], adding F gives [A, B, C, D, More, E, F]. Later
            // additions append directly, because the size is then past 5 and slot 4 already holds
            // More.
            if (this.size < 5) {
                add(button)
            } else {
                // Slot 4 is swapped only once, at the exact moment a sixth button arrives. If the
                // list has fewer than five entries, nothing is folded.
                if (this.size == 5 && this[4] != More) {
                    val previousFifthButton = this[4]
                    this[4] = More
                    add(previousFifthButton)
                }
                add(button)
            }
        }

        private fun MutableList<UsercardButton>.addButtons(vararg buttons: UsercardButton) {
            buttons.forEach {
                addButton(it)
            }
        }

        /**
         * The predicate runs once, at call time. Because the function is inline, the lambda is not
         * allocated.
         */
        private inline fun MutableList<UsercardButton>.addButtonIf(
            button: UsercardButton,
            predicate: () -> Boolean
        ) {
            addButtonWhen(button, predicate())
        }

        private fun MutableList<UsercardButton>.addButtonWhen(button: UsercardButton, value: Boolean) {
            if (value) {
                addButton(button)
            }
        }

        /**
         * Only the value 3 is rejected. In buildButtons this decides whether a stranger's card may
         * show Add.
         */
        private fun isRegularUid(uid: Long): Boolean {
            return uid != 3L
        }

        /**
         * Finds the conversation for tid in the account's store. It returns true only when that
         * conversation's normalized dialog id equals the first non-empty dialog id among the
         * opened dialogs. A missing conversation or no such dialog gives false.
         */
        @JvmStatic
        @WorkerThread
        fun isPrivateConversationInFront(uid: Long, tid: Long): Boolean {
            val conversation = ConversationRouter.getConversationStore(uid).findByIdOrNull(tid, false)
                ?: return false
            // The opened-dialog list is read on the main thread. It is read inline when already
            // there, and otherwise posted with runOnMain. The await result supplies the value set
            // inside the block, and a null result returns false.
            val frontConversationDialogId = await<String?> {
                if (ApplicationUtil.isMainThread()) {
                    value = BaseUI.getAllOpenedDialog()?.firstOrNull { !TextUtils.isEmpty(it.third) }?.third
                } else {
                    ApplicationUtil.runOnMain {
                        value = BaseUI.getAllOpenedDialog()?.firstOrNull { !TextUtils.isEmpty(it.third) }?.third
                    }
                }
            } ?: return false
            return TextUtils.equals(conversation.getNormalizedDialogId(), frontConversationDialogId)
        }

        /**
         * Returns a new list on each call. Callers pass in whether the private and group chats
         * already have messages, so this code does not query them itself.
         */
        @WorkerThread
        fun Usercard.buildButtons(privateChatHasMessages: Boolean, groupChatHasMessages: Boolean): List<UsercardButton> {
            // A member's realUserId is used only when it is positive. Otherwise tid falls back to
            // query.tid.
            val tid = member?.takeIf { it.realUserId > 0 }?.realUserId?.toLong() ?: query.tid
            val uid = query.accountId
            // The tid checks come before isSameUser, so the two special tid values get their fixed
            // lists even on the user's own card.
            when {
                tid == 3L -> {
                    return ArrayList<UsercardButton>().apply {
                        // Trace with Chat present: the first five are Chat, Mute or UnMute, Media,
                        // Search and Pinned. The archive button then folds Pinned behind More,
                        // giving Chat, mute, Media, Search, More, Pinned, then archive, mark,
                        // Export and DeleteChat.
                        addButtonWhen(Chat, !isPrivateConversationInFront(uid, tid))
                        addButtons(
                            muteButton(conversationState),
                            Media,
                            Search,
                            Pinned,
                            archiveButton(conversationState),
                            markButton(conversationState),
                            Export,
                            DeleteChat
                        )
                    }
                }
                tid == -20600L -> {
                    return ArrayList<UsercardButton>().apply {
                        // Six buttons, so the mark button triggers the fold: Media, Search,
                        // Pinned, archive, More, mark, DeleteChat.
                        addButtons(
                            Media,
                            Search,
                            Pinned,
                            archiveButton(conversationState),
                            markButton(conversationState),
                            DeleteChat
                        )
                    }
                }
                isSameUser() -> {
                    return ArrayList<UsercardButton>().apply {
                        addButtons(Chat, Share)
                    }
                }
                else -> {
                    return ArrayList<UsercardButton>().apply {
                        // Chat is offered for any of three cases. The first is a friend reached
                        // from a card or QR code. The second is a non-deleted contact with a
                        // positive parsedRefId. The third is a bot or certified contact whose
                        // contactIdL is not 1.
                        val primaryButton = kotlin.run {
                            val inCardChat = userReferer.type.let { it == UserReferer.Type.CARD || it == UserReferer.Type.QR_CODE }
                                    && !contactBean.isUserDeleted() && contactBean.isFriend()
                            val hasActiveConversation = !contactBean.isUserDeleted() && query.parsedRefId > 0
                            val botOrCertifiedNotSelf = contactBean.isBotOrCertified() && contactBean.contactIdL != 1L
                            inCardChat || hasActiveConversation || botOrCertifiedNotSelf
                        }
                        // Chat is suppressed while this same private conversation is already the
                        // front dialog.
                        val conversationInFront = isPrivateConversationInFront(uid, tid)
                        addButtonWhen(Chat, primaryButton && !conversationInFront)
                        // Call needs a non-deleted friend that is neither bot nor certified, and
                        // no call still running for this account.
                        addButtonWhen(
                            Call,
                            !contactBean.isUserDeleted()
                                    && contactBean.isFriend()
                                    && CallManager.getInstance().isCallEnded(uid)
                                    && !contactBean.isBotOrCertified()
                        )
                        // Pending is chosen when a request is PENDING or READ. Otherwise Add
                        // appears, but only when isRegularUid allows it. Deleted, friend,
                        // blacklisted and certified contacts get neither.
                        if (!contactBean.isUserDeleted() && !contactBean.isFriend() && !contactBean.isInBlackList() && !contactBean.isCertified) {
                            if (request?.state == ContactRequest.State.PENDING || request?.state == ContactRequest.State.READ) {
                                addButton(Pending)
                            } else if (isRegularUid(uid)) {
                                addButton(Add)
                            }
                        }
                        // hasChatHistory gates the browsing buttons, while hasMessages gates mute.
                        // Being a friend satisfies both for a non-deleted contact.
                        val hasChatHistory = privateChatHasMessages || contactBean.isFriend()
                        val hasMessages = !contactBean.isUserDeleted() && (conversationState.isAvailable() || contactBean.isFriend())
                        // Only the order differs between the two branches: bot and certified
                        // contacts get mute ahead of Media, others get Media ahead of mute.
                        if (contactBean.isBotOrCertified()) {
                            addButtonWhen(muteButton(conversationState), hasMessages)
                            if (hasChatHistory) {
                                addButtons(Media, Search, Pinned)
                            }
                        } else {
                            addButtonWhen(Media, hasChatHistory)
                            addButtonWhen(muteButton(conversationState), hasMessages)
                            if (hasChatHistory) {
                                addButtons(Search, Pinned)
                            }
                        }
                        // Archive and mark need a conversation that is available and not deleted.
                        // A null conversationState makes isDeleted() == false fail.
                        addButtonWhen(archiveButton(conversationState), conversationState.isAvailable() && conversationState?.isDeleted() == false)
                        addButtonWhen(markButton(conversationState), conversationState.isAvailable() && conversationState?.isDeleted() == false)
                        addButtonWhen(Share, !contactBean.isUserDeleted() && contactBean.isFriend())
                        // The && terms bind tighter than ||. When query.isGroup is set, every group
                        // term must hold, and a null member counts as false. Otherwise private
                        // history or friendship is enough.
                        addButtonWhen(
                            SyncChat,
                            !contactBean.isUserDeleted() && !contactBean.isBotOrCertified()
                                    && (query.isGroup
                                            && conversation != null
                                            && groupChatHasMessages
                                            && team?.isDisallowViewHistory == false
                                            && member?.let { !it.isDeleted } ?: false
                                            || !query.isGroup && (privateChatHasMessages || contactBean.isFriend())
                                            )
                        )
                        // Example for a non-group friend whose chat has history, with no
                        // restriction: Export, CreateGroup and DeleteChat are appended, all after
                        // More once earlier buttons have filled five slots.
                        if (!query.isGroup) {
                            val restrictExport = RestrictedModeActivity.isRestricted(conversationState)
                            // Export and ExportRestricted exclude each other: when private
                            // messages exist exactly one is added, chosen by
                            // RestrictedModeActivity.isRestricted.
                            addButtonWhen(Export, privateChatHasMessages && !restrictExport)
                            addButtonWhen(ExportRestricted, privateChatHasMessages && restrictExport)
                            addButtonWhen(CreateGroup, !contactBean.isUserDeleted() && !contactBean.isCertified() && contactBean.isFriend())
                            addButtonWhen(DeleteChat, conversationState.isAvailable() && privateChatHasMessages)
                        } else if (query.parsedRefId > 0) {
                            addButtonWhen(
                                RemoveMember,
                                GroupPermissionUtils.canRemoveMember(
                                    uid,
                                    query.parsedRefId.toInt(),
                                    tid.toInt()
                                )
                            )
                        }
                    }
                }
            }
        }
    }
}
