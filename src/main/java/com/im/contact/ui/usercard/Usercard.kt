/*
 * Models a contact card seen by the current account: a Usercard pairs an immutable UsercardQuery
 * (who is viewed, and from which group or source) with the contact's ContactBean, plus optional
 * group data that callers assign. Calling refresh works out whether chat is allowed, the real user
 * id behind a group member, the matching conversation and the referer that says where the contact
 * came from. It then builds a UIState through UsercardCalculator and stores it in
 * UsercardRepo.CardCache. UIState holds observable fields for data binding and carries a few of
 * them over from an earlier state of the same query. The companion builds queries from an Intent
 * and resolves referers through ordered fallbacks.
 */
package com.im.contact.ui.usercard

import android.content.Intent
import android.text.TextUtils
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import com.zenlenix.database.Conversation
import com.zenlenix.utils.LogUtils
import com.im.chat.group.GroupPermissionManager
import com.im.chat.group.model.IMTeam
import com.im.chat.group.model.IMTeamMember
import com.im.chat.label.Label
import com.im.chat.recent.ConversationRouter
import com.im.common.network.tcp.TcpClient
import com.im.common.util.json.JsonUtil
import com.im.contact.ContactManager
import com.im.contact.ContactSourceHelper
import com.im.contact.GroupManager
import com.im.contact.model.ContactBean
import com.im.main.CurrentUser
import im.ContactRequest
import im.UserLastSeen
import im.UserReferer
import im.UserStatus

data class Usercard(val query: UsercardQuery, var contactBean: ContactBean) {
    // 1. 数据层
    // 1.1 原始数据
    var team: IMTeam? = null
        set(value) {
            if(field == value) return
            // A null assignment returns before the store, so once set the value can be replaced
            // but never cleared back to null; member and request below follow the same rule.
            field = value ?: return
        }
    var member: IMTeamMember? = null
        set(value) {
            if(field == value) return
            field = value ?: return
        }
    var request: ContactRequest? = null
        set(value) {
            if(field == value) return
            field = value ?: return
        }

    /**
     * Evaluated once at construction and never refreshed; it is non-null only for group queries
     * whose refId parsed to a positive id, since parsedRefId is -1 otherwise.
     */
    val conversation = query.parsedRefId.takeIf { it > 0 }?.let {
        ConversationRouter.getInstance(query.accountId).findByIdOrNull(query.parsedRefId, true)
    }

    // 1.2 计算值
    var canChat = true
        private set
    var realUserId = 0L
        private set
    var fixedContactId = 0L
        private set
    var conversationState: Conversation? = null
        private set
    /**
     * Reading this before the first refresh throws UninitializedPropertyAccessException, because
     * refresh is the only place that assigns it.
     */
    lateinit var userReferer: UserReferer
        private set

    // 2. 状态层
    var uiState: UIState? = null
        private set

    // 3. 临时变量
    var memberOfGroup: Boolean = false
    var showActions = true

    /**
     * 根据当前数据重新计算派生值和 UI 状态，并写入缓存
     */
    fun refresh(forceUpdate: Boolean, receivedState: UIState?) {
        // In Kotlin && binds tighter than ||, so this reads as anonymous team || (subscribeState
        // == 2 && no messages); an anonymous team allows chat whatever the conversation says.
        canChat = team?.isAnonymous() == true
                ||(conversation?.subscribeState == 2)
                && conversation?.isHasMessage == false

        realUserId = member?.realUserId?.toLong() ?: 0L
        // A group member that maps to a real account, for example realUserId 5001, replaces the
        // queried tid; with no member or a zero id the tid is kept.
        fixedContactId = if(realUserId > 0L) realUserId else query.tid

        if(realUserId > 0L) {
            LogUtils.verbose(TAG, "fix contactId, realUserId = $realUserId, fixedContactId = $fixedContactId")
        }

        // Must run after fixedContactId is set; an anonymous query looks up the viewer's own
        // conversation instead of the contact's.
        conversationState = ConversationRouter.getInstance(query.accountId).findByIdOrNull(if(isAnonymousQuery()) query.accountId else fixedContactId, false)
        userReferer = resolveReferer(query, contactBean, team, member)
        LogUtils.verbose(TAG, "update properties, userReferer.type = ${userReferer.type}, userReferer.refId = ${userReferer.relatedId}")

        // The group id is narrowed with toInt, as is the member uid, and a missing member gives
        // false without asking the permission manager.
        memberOfGroup = query.parsedRefId > 0
                && member?.let { GroupPermissionManager.getInstance().isMemberPrivateModeIgnoreRole(query.accountId, query.parsedRefId.toInt(), it.uid.toInt()) } == true
        // Actions are hidden only for group queries: for example isGroup true, canChat true and
        // realUserId 0 gives false, while any non-group query keeps them shown.
        showActions = !(query.isGroup && (memberOfGroup || (canChat && realUserId <= 0)))

        // The new state is kept on the card and then written to CardCache, so after each refresh
        // the cache holds the latest computed state.
        val uiState = with(UsercardCalculator) { calculateUIState(uiState ?: receivedState, forceUpdate) }
        this.uiState = uiState

        UsercardRepo.CardCache.put(uiState)
    }

    fun isAnonymousQuery() : Boolean {
        return query.tid == -20600L
    }

    fun isSameUser(): Boolean {
        // Before refresh runs fixedContactId is still 0, so only the tid comparison can match at
        // that point.
        return query.accountId == query.tid || query.accountId == fixedContactId
    }

    /**
     * Only the query and the bean count for equality and hashing; team, member, request and every
     * derived value are ignored, so two cards in different refresh states compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other !is Usercard) return false

        return query == other.query && contactBean == other.contactBean
    }

    override fun hashCode(): Int {
        return query.hashCode() * 31 + contactBean.hashCode()
    }

    override fun toString(): String {
        return if(query.isGroup) {
            "Usercard(query=$query, bean=${contactBean.getDisplayName()}, group = ${team?.name}, member = ${member?.nick}-${member?.uid})"
        }
        else {
            "Usercard(query=$query, bean=${contactBean.getDisplayName()})"
        }
    }

    /**
     * 卡片状态，刷新计算过程中产生的值在这里创建
     */
    class UIState(val query: UsercardQuery, state: UIState?) {
        val accountId get() = query.accountId

        // 1. 标记是否屏蔽，是否举报过
        var blocked = false
        var reported = false

        // 2. 联系人标签和特别关心
        var starred = false

        var canAddFriend = false

        // 3. 好友标记
        @JvmField
        var friendFlag = false
        var muted = false
        var lastUpdate: Long = -1
        var hidden = false

        // 4. 别名和备注昵称
        var remark: String? = null
        var alias: String? = null

        // 5. 是否置顶
        var pinned = false

        // 6. 是否成功加载
        var loaded = false

        // 7. ID
        var contactId = 0L

        // 8. 消息状态
        @JvmField
        var status: UserStatus? = null

        // 9. 整合行为状态计算的值
        // 是否允许添加好友
        var allowAdd = false

        // 是否允许去聊天
        var canMessage = false

        // 10. ui state values
        @JvmField
        var decoratedName: CharSequence? = null
        var vip = false
        var online = false
        val nameField = ObservableField<String>()
        val levelField = ObservableInt(-1)
        val labelsField = ObservableField<List<Label>>()
        val buttonsField = ObservableField<List<UsercardButton>>()
        val onlineField = ObservableBoolean()
        val lastSeenField = ObservableField<UserLastSeen?>()

        // 11. 数据初始状态
        var ready = false
        var checked = false
        var sortOrder = -1
        var silent = false

        // 12. other states
        var nickname: String? = null
        var following = false
        var remarkName: String? = null
        var backupName: String? = null
        var phone: String? = null
        var signature: String? = null
        var location: String? = null
        var focusUntil = 0L

        init {
            // Only the bound fields and the ready, checked, sortOrder and silent flags carry over,
            // and only when the queries are equal; every other value starts at its default.
            if(state != null && state.query == query) {
                this.nameField.set(state.nameField.get())
                this.levelField.set(state.levelField.get())
                this.labelsField.set(state.labelsField.get())
                this.buttonsField.set(state.buttonsField.get())
                this.onlineField.set(state.onlineField.get())
                this.lastSeenField.set(state.lastSeenField.get())

                this.ready = state.ready
                this.checked = state.checked
                this.sortOrder = state.sortOrder
                this.silent = state.silent
            }
        }

        fun isStatusActive(): Boolean {
            val status = status ?: return false
            // An expire of 0 means the status never expires; any other value earlier than the TCP
            // client's server time makes the status inactive.
            if(status.expire < TcpClient.getInstance(CurrentUser.getUserId()).serverTime && status.expire != 0L) {
                return false
            }

            return !TextUtils.isEmpty(status.desc)
        }

        // The source description row shows only when a source was loaded into nameField.
        fun hasExtra(): Boolean = !TextUtils.isEmpty(nameField.get())

        /**
         * A button list that was never set counts as not containing the button, so both checks
         * return false before buttons are computed.
         */
        fun canShare(): Boolean = buttonsField.get()?.contains(UsercardButton.Share) == true

        fun canSyncChat(): Boolean = buttonsField.get()?.contains(UsercardButton.SyncChat) == true

        // remarkName holds the contact's bio.
        fun isNoteVisible(): Boolean = !TextUtils.isEmpty(remarkName)

        override fun toString(): String {
            return "UIState(accountId=$accountId, contactId=$contactId, decoratedName=$decoratedName)"
        }
    }

    /**
     * 联系人查询
     *
     * @param accountId 当前查看联系人的用户 id
     * @param tid 当前联系人 ID
     *
     */
    data class UsercardQuery(val accountId: Long, @JvmField val tid: Long, val refId: String?, @JvmField val refType: String?) {
        @JvmField
        val isGroup = TextUtils.equals(refType, "group")
        /**
         * For refType "group", refId "123" gives 123, while refId "abc" or null gives -1, and so
         * does any non-group query.
         */
        val parsedRefId = if(isGroup) refId?.toLongOrNull() ?: -1L else -1L

        override fun toString(): String {
            return "{tid=${tid}, refId='$refId', refType='$refType'}"
        }
    }

    companion object UsercardFactory {
        private const val TAG = "BF109_Usercard"

        private fun resolveReferer(query: UsercardQuery, contactBean: ContactBean?, imTeam: IMTeam?, imTeamMember: IMTeamMember?): UserReferer {
            // The first fallback gives an IM_ID referer with id 0 and the contact's display name,
            // used for unknown sources and for group queries whose member is missing or marked
            // deleted.
            if(ContactSourceHelper.isUnknownSource(query.refType) || (query.isGroup && (imTeamMember == null || imTeamMember.isDeleted))) {
                return UserReferer.newBuilder()
                    .setRelatedId(0)
                    .setType(UserReferer.Type.IM_ID)
                    .setRelatedName(contactBean?.displayName ?: "")
                    .build()
            }

            val contactRefererJson = contactBean?.referer
            // A stored referer JSON is used for friends, or for any contact reached outside a
            // group; if parsing fails the error is logged and the later fallbacks still run.
            if(contactBean != null && !TextUtils.isEmpty(contactRefererJson) && (contactBean.isFriend() || !query.isGroup)) {
                try {
                    return UserReferer.newBuilder().apply {
                        JsonUtil.getInstance().getParser().merge(contactRefererJson, this)
                    }.build()
                } catch (ex: Exception) {
                    LogUtils.errorWithThrowable(TAG, "failed to parse referer from json", ex)
                }
            }

            val conversation = query.parsedRefId.takeIf { it > 0 }?.let {
                ConversationRouter.getInstance(query.accountId).findByIdOrNull(query.parsedRefId, true)
            }

            // A group conversation counts only when it is available and its alias is neither empty
            // nor the literal "none"; its nameOverride is converted to the related id.
            if(query.isGroup && conversation != null && conversation.isAvailable() && !TextUtils.isEmpty(conversation.alias) && !TextUtils.equals(conversation.alias, "none")) {
                return UserReferer.newBuilder()
                    .setRelatedId(conversation.nameOverride.toInt())
                    .setType(ContactSourceHelper.toReferrerType(conversation.alias))
                    .setRelatedName(conversation.remarkName)
                    .build()
            }

            // A refId that is not numeric, or too large for an Int, becomes 0; the related name
            // then stays null and is written as an empty string.
            val fixedRelatedId = query.refId?.toIntOrNull() ?: 0
            val type = ContactSourceHelper.toReferrerType(query.refType)
            val relatedName = if(type == UserReferer.Type.GROUP && fixedRelatedId > 0) {
                imTeam?.getName()
                    ?: GroupManager.getInstance().getGroup(query.accountId, fixedRelatedId.toLong())?.name
            } else if(type == UserReferer.Type.CARD && fixedRelatedId > 0) {
                ContactManager.getInstance(query.accountId).findContact(fixedRelatedId.toLong(), true)?.getDisplayName()
            } else {
                null
            }

            // This only logs; the referer is still built with related id 0.
            if((type == UserReferer.Type.CARD || type == UserReferer.Type.GROUP) && (query.refId?.toIntOrNull() ?: 0) <= 0) {
                LogUtils.error(TAG, "something must be wrong, query = $query")
            }

            return UserReferer.newBuilder()
                .setRelatedId(fixedRelatedId)
                .setType(type)
                .setRelatedName(relatedName ?: "")
                .build()
        }

        fun fromIntent(accountId: Long, intent: Intent?): UsercardQuery {
            // A missing intent or extra gives tid -1 and empty refId and type strings, so queries
            // built here never hold a null refId.
            return UsercardQuery(accountId, intent?.getLongExtra("contact_id", -1) ?: -1L, intent?.getStringExtra("source_id") ?: "", intent?.getStringExtra("type")?.lowercase() ?: "")
        }
    }
}
