/*
 * Header bar for a group's topic list, showing the group name, a member and online count, a back
 * button and a menu. The menu actions open group info, notification settings, topic creation,
 * reordering and member invites. bindConversation sets the conversation, group id, cached group
 * and content view, then refreshes the group asynchronously. Most handlers dereference
 * conversation, contentView or menuPop with !!, so they assume bindConversation has already run.
 * Event-bus and dialog observers are added on attach and removed on detach under one per-instance
 * key. Invites take one of three paths by group kind and end either in sharing an invite link or
 * in adding the chosen contacts as members.
 */
package com.im.chat.topic.ui

import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.group2.GroupCacheManager
import com.zenlenix.CallbackUtils
import com.zenlenix.database.Conversation
import com.zenlenix.database.TopicCategory
import com.zenlenix.utils.EventBus
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.PopTipUtils
import com.google.protobuf.InvalidProtocolBufferException
import com.im.R
import com.im.chat.group.activity.GroupInfoActivity
import com.im.chat.group.callback.DebouncedClickListener
import com.im.chat.group.model.GroupPeopleNumBean
import com.im.chat.group.model.IMTeam
import com.im.chat.group.model.IMTeamMember
import com.im.chat.group.ui.SyncMsgDialog
import com.im.chat.group.util.GroupMemberUtils
import com.im.chat.group.util.TeamUtils
import com.im.chat.message.constant.SessionTypeEnum
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster
import com.im.chat.message.imMsgCenter.MessageBuilder
import com.im.chat.message.imMsgCenter.MsgManager
import com.im.chat.message.model.DefaultImplMessage
import com.im.chat.recent.observer.DialogChangeListeners
import com.im.chat.recent.ConversationRouter
import com.im.common.activity.ActivityStack
import com.im.common.activity.OnConversationActionListener
import com.im.common.dialog.InputDialog
import com.im.common.ktx.resString
import com.im.common.network.tcp.ReqManager
import com.im.common.network.tcp.TcpReqObserver
import com.im.common.pbManageCenter.Packet
import com.im.common.util.InputTransformation
import com.im.contact.ContactManager
import com.im.contact.GroupManager
import com.im.contact.model.ContactBean
import com.im.contact.model.IContact
import com.im.contact.ui.select.ContactSelectActivity
import com.im.contact.ui.select.SelectOption
import com.im.main.CurrentUser
import com.im.model.ServerData.ErrorUtils
import com.im.search.SelectContactsActivity
import com.im.setting.appearance.AppearanceHelper
import com.im.setting.notification.ui.NotificationSettingActivity
import im.GroupInviteToken
import im.group.ListInviteTokensReq
import im.group.ListInviteTokensResp
import im.group.SearchGroupMembersReq
import im.group.SearchGroupMembersResp
import java.util.ArrayList
import java.util.Locale

class TopicTitleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), DialogChangeListeners.SaveMediaListener,
    TopicMenuPop.MenuListener, TopicContentView.TopicListener {

    /**
     * Log tag used by the error and debug lines in this view.
     */
    private val tag = TopicTitleView::class.java.simpleName

    /**
     * Re-read from CurrentUser in bindConversation. Events whose delay field differs from it are
     * ignored, and the requests, stores and managers used here are all looked up by it.
     */
    private var accountId = CurrentUser.getUserId()
    private var conversation: Conversation? = null
    /**
     * Stays -1 until bindConversation parses a group id from the conversation's dialog id.
     */
    private var groupId = -1
    /**
     * First filled from the group cache in bindConversation, then replaced by the async group
     * fetch. While it is null, invites stop with a data-error toast and the subtitle is not
     * rebuilt.
     */
    private var group: IMTeam? = null
    /**
     * Identifies the contact selection this view started. It is set just before the selector opens
     * and compared with event.ref, so only results for that request lead to an invite.
     */
    private var inviteRequestTag = ""

    var actDelegate: OnConversationActionListener? = null
    private val backIcon: ImageView
    private val titleView: TextView
    private val subTitleView: TextView
    private val menuIcon: ImageView
    private val menuText: TextView
    private var menuPop: TopicMenuPop? = null
    private var contentView: TopicContentView? = null
    /**
     * Holds views found by findViewCached, keyed by id; entries stay until clearViewCache runs.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Appending hashCode ties the key to this instance, so separate views normally subscribe and
     * unsubscribe under separate keys.
     */
    private val observerId =
        EventBus.makeKey(TopicTitleView::class.java, "registerEventObserver") + hashCode()
    /**
     * Created once in init and reused for all three event names on every attach.
     */
    private var eventListener: EventBus.EventCallback? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.topic_title_layout, this, true)
        backIcon = view.findViewById(com.dorlalor.im.R.id.iv_back)
        titleView = view.findViewById(com.dorlalor.im.R.id.tv_title)
        subTitleView = view.findViewById(R.id.tv_sub_title)
        menuIcon = view.findViewById(R.id.iv_menu)
        menuText = view.findViewById(R.id.tv_menu)

        AppearanceHelper.setTextScale(titleView, 1f)
        AppearanceHelper.setTextScale(subTitleView, 1f)

        backIcon.setOnClickListener(object : DebouncedClickListener<Any>() {
            override fun onSafeClick(v: View?) {
                // Back hands control to the host delegate; if no delegate is set, nothing happens.
                actDelegate?.onActionDone()
            }
        })

        menuIcon.setOnClickListener(object : DebouncedClickListener<Any>() {
            override fun onSafeClick(v: View?) {
                menuPop?.let {
                    // menuPop exists only after bindConversation, so before that a tap does
                    // nothing.
                    it.showAsDropDown(v!!)
                }
            }

        })

        menuText.setOnClickListener(object : DebouncedClickListener<Any>() {
            override fun onSafeClick(v: View?) {
                // The text button is visible only in reorder mode. Tapping it turns dragging off
                // and brings back the menu icon, so contentView must already be bound.
                contentView!!.setDragEnabled(false)
                setMenuVisibleState(true)
            }

        })
        menuIcon.imageTintList =
            ColorStateList.valueOf(resources.getColor(R.color.title_font_main))

        // Only the callback is created here; subscribing waits for onAttachedToWindow.
        initEventListener()
    }

    private fun initEventListener() {
        eventListener = object : EventBus.EventCallback {
            override fun onEvent(event: EventBus.Event?) {
                // Only events of the current account are handled
                if (event == null || event.delay != accountId) {
                    return
                }
                // The target's string form is matched against the same three names that
                // addEventObservers subscribes to.
                when (event.target.toString()) {
                    "GROUP-UPDATE-PEOPLE-NUM" -> {
                        (event.payload as? GroupPeopleNumBean)?.let {
                            // Count changes for other groups are ignored, and the text is rebuilt
                            // from the cached group rather than from the event.
                            if (it.groupId == groupId) {
                                subTitleView.text = buildMemberText()
                            }
                        }
                    }
                    "GROUP-UPDATE-GROUP-INFO" -> {
                        (event.payload as? IMTeam)?.let {
                            // IMTeam ids are strings, so the int groupId is converted before the
                            // comparison.
                            if (it.id == groupId.toString()) {
                                titleView.text = (event.payload as IMTeam).name
                            }
                        }
                    }
                    "CTT-SLT-RESULT" -> {
                        // invite group
                        if (TextUtils.isEmpty(inviteRequestTag) || event.ref == null || event.payload == null || event.payload !is List<*>) {
                            return
                        }
                        if (inviteRequestTag != event.ref as String) {
                            return
                        }
                        // The list is treated as IContact without checking each element.
                        val contacts = event.payload as List<IContact>
                        onAddMemberSelected(contacts)
                    }
                }
            }

            override fun onObserverException(e: String?) {
                LogUtils.error(
                    tag, "onObserverException error: $e"
                )
            }
        }
    }


    override fun onGroupInfoClick() {
        // Opens group info for the bound group over the current or previous activity; conversation
        // must already be set.
        GroupInfoActivity.startWithDialog(
            ActivityStack.getInstance().currentOrPreviousActivity,
            groupId.toString(),
            conversation!!.correctDialogId,
            conversation!!,
            false
        )
    }

    override fun onNotificationClick() {
        NotificationSettingActivity.openFromConversation(context, conversation, false)
    }


    override fun onEditModeChanged(isEdit: Boolean) {}

    override fun onInviteClick() {
        if (group == null) {
            LogUtils.error(tag, "onInvite groupData == null")
            PopTipUtils.showShortToastRes(R.string.common_data_error)
            return
        }
        // Free places are the type's limit minus the current members. With a limit of 500 and 498
        // members this gives 2, which also becomes the selector's maximum; at 500 members it is 0
        // and the limit toast is shown.
        val maxCount =
            GroupMemberUtils.getGroupCountByType(accountId, group!!.groupType) - group!!.memberCount
        if (maxCount <= 0) {
            PopTipUtils.showShortToastRes(R.string.group_add_member_beyond_max)
            return
        }

        // Anonymous groups share an invite link instead of adding members, so maxCount is not used
        // on that path.
        if (group!!.isAnonymous) {
            shareAnonymousInvite()
        } else {
            if (group!!.groupType == 1) {
                // Type 1 groups fetch from the server the ids to preselect, and the selector opens
                // only once those ids arrive.
                obtainMemberIds { onMemberIdsReady(maxCount, it) }
            } else {
                // The tag is the current milliseconds followed by the class name, for example 123
                // plus the name. It is set before the selector opens so the later CTT-SLT-RESULT
                // event can be matched to this request.
                inviteRequestTag =
                    "" + System.currentTimeMillis() + TopicTitleView::class.java.name
                // The constructor argument is only the initial capacity: memberCount for type 0
                // groups that have members, otherwise 16.
                val excludeIds: MutableList<Long> =
                    ArrayList(if (group!!.groupType == 0 && group!!.memberCount > 0) group!!.memberCount else 16)

                // Ids of the locally cached members become the selector's preselected ids.
                for (member in group!!.members.values) {
                    excludeIds.add(member.uid)
                }
                showContactSelect(maxCount, excludeIds)
            }
        }
    }

    override fun onCreateTopicClick() {
        InputDialog.Builder(context)
            .setTitle(resString(R.string.topic_create_category))
            .setEtHint(resString(R.string.topic_new_category))
            .setMaxNum(100)
            .setTransformation(InputTransformation())
            .setPositiveClickListener(object : InputDialog.PositiveClickListener {
                override fun onClick(
                    editDialog: InputDialog, di: DialogInterface?, etContent: String
                ) {
                    di?.dismiss()
                    // The typed name is lowercased with the root locale, so "News" becomes "news".
                    val category =
                        TopicCategory("", etContent.lowercase(Locale.ROOT))
                    // The category is saved under the bound conversation's dialog id, and the
                    // result code comes back to the lambda.
                    ConversationRouter.getConversationStore(accountId).topicHelper.setTopicCategory(
                            conversation!!.correctDialogId,
                            category
                        ) {
                            handleCreateCategoryResult(this@TopicTitleView, it)
                        }
                }

                private fun handleCreateCategoryResult(
                    view: TopicTitleView, errorCode: Int?
                ) {
                    // Any code other than 0 is treated as failure. A mapped text equal to the
                    // generic unknown-error string is replaced by the create-failed string;
                    // otherwise the mapped text is shown.
                    if (errorCode == null || errorCode != 0) {
                        val errorMsg: String = ErrorUtils.getErrorTipStrRes(errorCode!!)
                        LogUtils.error(
                            view.tag,
                            "onCreateCategory error: $errorCode, str: $errorMsg"
                        )
                        val tipStr: String =
                            if (errorMsg == resString(R.string.chat_net_req_unknown_error)) resString(R.string.create_group_failed) else errorMsg
                        PopTipUtils.showShortToast(tipStr)
                    } else {
                        PopTipUtils.showShortToastRes(R.string.create_group_success)
                    }
                }
            })
            .show()

    }

    override fun onReorderClick() {
        // Enters reorder mode: dragging is turned on and the menu icon is swapped for the text
        // button that ends it.
        contentView!!.setDragEnabled(true)
        setMenuVisibleState(false)
    }

    /**
     * Registers this view for the conversation's dialog changes, which arrive in
     * onSaveMediaEnableChanged; nothing happens when no conversation is bound.
     */
    private fun subscribeRecentChange() {
        conversation?.let {
            ConversationRouter.getInstance(accountId).registerDialogObserver(
                it.correctDialogId, true, this
            )
        }
    }

    /**
     * The dialog id is read from conversation, so this must run while conversation still holds the
     * value that was registered.
     */
    private fun unsubscribeRecentChange() {
        conversation?.let {
            ConversationRouter.getInstance(accountId).unregisterDialogObserver(
                it.correctDialogId, true, this
            )
        }
    }

    /**
     * All three subscriptions share observerId and eventListener, so removeEventObservers can drop
     * each one by name and key.
     */
    private fun addEventObservers() {
        EventBus.getInstance().subscribe("GROUP-UPDATE-PEOPLE-NUM", observerId, false, eventListener)
        EventBus.getInstance().subscribe("GROUP-UPDATE-GROUP-INFO", observerId, false, eventListener)
        EventBus.getInstance()
            .subscribe("CTT-SLT-RESULT", observerId, false, eventListener)
        subscribeRecentChange()
    }

    private fun removeEventObservers() {
        EventBus.getInstance().unsubscribe("GROUP-UPDATE-PEOPLE-NUM", observerId)
        EventBus.getInstance().unsubscribe("GROUP-UPDATE-GROUP-INFO", observerId)
        EventBus.getInstance()
            .unsubscribe("CTT-SLT-RESULT", observerId)
        unsubscribeRecentChange()
    }


    /**
     * Subscriptions exist only while the view is attached; a view bound while detached gets its
     * dialog observer here.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        addEventObservers()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeEventObservers()
    }


    /**
     * Order matters here. The old dialog observer is removed before conversation changes, menuPop
     * must exist before resetContent refreshes it, and content must be non-null because
     * resetContent dereferences it.
     */
    fun bindConversation(conversation: Conversation, content: TopicContentView?) {
        this.accountId = CurrentUser.getUserId()
        this.unsubscribeRecentChange()
        this.conversation = conversation
        // While the view is detached, subscribing is left to onAttachedToWindow.
        if (isAttachedToWindow) {
            this.subscribeRecentChange()
        }
        this.groupId = TeamUtils.parseGroupId(conversation.correctDialogId)
        // The cached group is read first so the subtitle can be shown at once; the async fetch
        // below replaces it.
        this.group = GroupManager.getInstance().getGroupWithOption(
            accountId,
            groupId.toLong(),
            true
        )
        this.contentView = content
        // The pop is created once and afterwards only switched to the new group id.
        if (menuPop == null) {
            menuPop = TopicMenuPop(context, groupId, this)
        } else {
            menuPop!!.switchGroup(groupId)
        }

        if (group != null) {
            subTitleView.text = buildMemberText()
        }
        resetContent()
        this.contentView?.initData(conversation)
        this.contentView?.let { it.setListener(this) }
        titleView.text = conversation.getDisplayName()
        // The result replaces group even when info is null, which makes a later invite stop with
        // the data-error toast; the subtitle is updated only for a non-null result.
        TeamUtils.getGroupInfoAsync(accountId, groupId, object : GroupManager.GroupInfoCallback<Any>() {
            override fun onGroupInfoGetError(extra: String?) {
                LogUtils.error(tag, "onGroupInfoGetError groupId: $groupId, error: $extra")
            }

            override fun onGroupInfoGetSuccess(info: IMTeam?, extra: Any?) {
                group = info
                if (info != null) {
                    subTitleView.text = buildMemberText()
                }
            }

        })

    }

    override fun onTopicClicked(conversation: Conversation) {
        actDelegate?.onConversationSelected(conversation)
    }

    override fun onArchivedToggled(isShow: Boolean) {
        contentView!!.setShowArchive(isShow)
    }

    override fun onMenuDismissed() {

    }

    /**
     * Only a change for the bound conversation's dialog id closes the screen through the delegate.
     */
    override fun onSaveMediaEnableChanged(normalizedDialogId: String?, enable: Boolean) {
        val isSame = TextUtils.equals(conversation?.correctDialogId, normalizedDialogId)
        if (isSame) {
            actDelegate?.onActionDone()
        }
    }

    override fun onCreateTopicsClick() {
        TopicEditHelper.showEditDialog(accountId, context, true, "",conversation!!.correctDialogId, "")
    }

    /**
     * Returns the view to normal mode: the archive setting is reloaded, dragging is turned off,
     * the menu icon is shown and the menu items are refreshed. contentView and menuPop must both
     * be set.
     */
    private fun resetContent() {
        contentView!!.loadShowArchive()
        contentView!!.setDragEnabled(false)
        setMenuVisibleState(true)
        menuPop!!.refreshMenu()
    }

    /**
     * true is the normal state showing the menu icon; false is reorder mode showing the text
     * button.
     */
    private fun setMenuVisibleState(isNormal: Boolean) {
        if (isNormal) {
            menuIcon.visibility = VISIBLE
            menuText.visibility = GONE
        } else {
            menuIcon.visibility = GONE
            menuText.visibility = VISIBLE
        }
    }

    /**
     * A null list means the member search failed, so a network error is shown and no selector
     * opens.
     */
    private fun onMemberIdsReady(maxCount: Int, memberIds: List<Long>?) {
        if (memberIds == null) {
            PopTipUtils.showShortToastRes(R.string.net_err)
        } else {
            inviteRequestTag = "" + System.currentTimeMillis() + javaClass.name
            showContactSelect(maxCount, memberIds)
        }
    }

    /**
     * Anonymous groups show only the count with its plural label, for example 12 plus the label.
     * Other groups use memberCount, or the size of the members map when memberCount is not above
     * 0, followed by ", ", the online count and its label. For example, memberCount 0 with 5
     * cached members gives 5 plus the label, then the online part.
     */
    private fun buildMemberText(): String {
        if (group != null) {
            var memberCount = 0
            if (group!!.isAnonymous) {
                memberCount = group!!.memberCount
                return memberCount.toString() + resources.getQuantityString(
                    R.plurals.group_num_member,
                    group!!.memberCount
                )
            } else {
                memberCount = if (group!!.memberCount > 0) {
                    group!!.memberCount
                } else {
                    group!!.members.size
                }
            }

            var text = memberCount.toString() + resources.getQuantityString(
                R.plurals.group_num_member,
                memberCount
            ) + ", " + TeamUtils.countOnlineMembers(
                group
            ) + context.getString(
                R.string.group_online_member
            )
            return text
        } else {
            return ""
        }
    }

    /**
     * The selector allows several contacts up to maxCount, carries inviteRequestTag and opens with
     * the given ids preselected. The chosen contacts are matched against the CTT-SLT-RESULT event
     * by that tag.
     */
    private fun showContactSelect(maxCount: Int, excludeIds: List<Long>) {
        val option =
            SelectOption.newBuilder().setMulti(true).setTitle(resString(R.string.group_invite))
                .setMultiSelectMaxNumber(maxCount).setEventExtraIdentifyCode(inviteRequestTag).setSelectedIds(excludeIds).build()
        ContactSelectActivity.start(context, option, null)
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    fun findViewCached(id: Int): View? {
        // A lookup that finds nothing returns null without caching, so a later call searches
        // again; a view that is found stays cached until clearViewCache.
        return viewCache.getOrPut(id) { findViewById(id) ?: return null }
    }

    private fun shareAnonymousInvite() {
        // Fetches the group's invite tokens and, if a usable main token exists, puts a link to it
        // in a text message and opens a contact picker to share it.
        val request = ListInviteTokensReq.newBuilder().setGroupId(groupId).build()
        ReqManager.getInstance(accountId)
            .listInviteTokens(request, object : TcpReqObserver<ListInviteTokensResp>(true) {
                override fun onSuccess(resp: ListInviteTokensResp?) {
                    if (resp == null) {
                        LogUtils.error(
                            tag,
                            "anonymousInvite onSuccess: error resp == null"
                        )
                        PopTipUtils.showShortToast(resString(R.string.common_data_error))
                        return
                    }
                    // An empty token list gets the same data-error toast as a missing response.
                    if (resp.tokensCount == 0) {
                        LogUtils.error(
                            tag,
                            "anonymousInvite onSuccess: error resp.getTokensCount() == 0"
                        )
                        PopTipUtils.showShortToast(resString(R.string.common_data_error))
                        return
                    }
                    // The main invite is the first token that is neither additional nor revoked
                    var mainInvite: GroupInviteToken? = null
                    for (invite in resp.tokensList) {
                        if (!invite.additional && invite.revokedTime == 0L) {
                            mainInvite = invite
                            break
                        }
                    }
                    if (mainInvite != null && !TextUtils.isEmpty(mainInvite.token)) {
                        val msgData: MutableList<MsgManager.SendMsgData> = mutableListOf()
                        // The message is created as a P2P text message with the user's id as its
                        // second argument, and the link built from the main token becomes its
                        // text.
                        val message: DefaultImplMessage = MessageBuilder.getInstance(
                                accountId).createMessage("",
                                "" + accountId,
                                "",
                                SessionTypeEnum.P2P,
                                "Normal",
                                true)
                        MessageBuilder.getInstance(accountId).buildTextMessage(message,
                                TeamUtils.buildInviteLink(accountId, mainInvite.token))
                        // The single message goes into one SendMsgData, and InviteShareCallback
                        // sends it to the contacts picked in SelectContactsActivity.
                        var data = MsgManager.SendMsgData()
                        data.msgs.add(message)
                        msgData.add(data)
                        val shareController =
                            InviteShareCallback(msgData)
                        SelectContactsActivity.launchWithTitle(
                            context,
                            resources.getString(R.string.share_to),
                            shareController,
                        ) { mSelectList ->
                        }
                    } else {
                        LogUtils.error(
                            tag,
                            "anonymousInvite onSuccess: error mainInvite == null || TextUtils.isEmpty(mainInvite.getToken())"
                        )
                        PopTipUtils.showShortToast(resString(R.string.common_data_error))
                    }
                }

                // A parse failure is logged and yields null.
                override fun parseFromPB(msgProtocol: Packet): ListInviteTokensResp? {
                    var payload: ListInviteTokensResp? = null
                    try {
                        payload = ListInviteTokensResp.parseFrom(msgProtocol.content)
                    } catch (e: InvalidProtocolBufferException) {
                        LogUtils.errorWithThrowable(tag, "anonymousInvite parseFromPB: error", e)
                    }
                    return payload
                }

                override fun onError(errCode: Int, msgProtocol: Packet) {
                    // The error text written to the log is looked up from the packet's cmd, while
                    // the user is shown the generic data-error toast.
                    val err = im.Error.forNumber(msgProtocol.cmd.toInt())
                    val errorStr = TeamUtils.getErrorText(err)
                    LogUtils.error(tag, "anonymousInvite error $errCode $errorStr")
                    PopTipUtils.showShortToast(resString(R.string.common_data_error))
                }

                override fun onException(throwable: Throwable, b: Boolean) {
                    LogUtils.error(
                        tag,
                        "anonymousInvite onException error " + throwable.localizedMessage
                    )
                    PopTipUtils.showShortToast(resString(R.string.common_data_error))
                }
            })
    }

    private fun obtainMemberIds(callback: CallbackUtils.Callback2<List<Long>?>) {
        // Asks the server for group members under the CONTACTS filter. The callback receives their
        // ids, or null on a missing response, an error or an exception.
        val request = SearchGroupMembersReq.newBuilder().setGroupId(groupId)
            .setFilter(SearchGroupMembersReq.Filter.CONTACTS).build()
        ReqManager.getInstance(accountId)
            .searchGroupMembers(request, object : TcpReqObserver<SearchGroupMembersResp>(true) {
                override fun onSuccess(resp: SearchGroupMembersResp?) {
                    if (resp == null) {
                        LogUtils.error(
                            tag,
                            "obtainMemberIdsInGroup onSuccess: error resp == null"
                        )
                        callback.onCallBack(null)
                        return
                    }

                    // The list is sized to the full member count, but members flagged deleted or
                    // userDeleted are skipped, so it can end up shorter.
                    val list: MutableList<Long> = ArrayList(resp.membersCount)
                    for (v in resp.membersList) {
                        if (!v.deleted && !v.userDeleted) {
                            list.add(v.userId.toLong())
                        }
                    }

                    callback.onCallBack(list)
                }

                override fun parseFromPB(msgProtocol: Packet): SearchGroupMembersResp? {
                    var p: SearchGroupMembersResp? = null

                    try {
                        p = SearchGroupMembersResp.parseFrom(msgProtocol.content)
                    } catch (e: InvalidProtocolBufferException) {
                        LogUtils.errorWithThrowable(
                            tag,
                            "obtainMemberIdsInGroup parseFromPB: error",
                            e
                        )
                    }

                    return p
                }

                override fun onError(errCode: Int, msgProtocol: Packet) {
                    val message = TeamUtils.getErrorMessageByCode(errCode)
                    LogUtils.error(
                        tag,
                        "obtainMemberIdsInGroup onError: error $errCode, str: " + message
                    )
                    callback.onCallBack(null)
                }

                override fun onException(throwable: Throwable, b: Boolean) {
                    LogUtils.error(tag, "obtainMemberIdsInGroup onException")
                    callback.onCallBack(null)
                }
            })
    }

    /**
     * Turns the chosen contacts into team members and adds them to the group, passing dialogId and
     * the sync flag and timestamp through to addGroupMembers.
     */
    private fun inviteContacts(
        iContacts: List<IContact>?,
        dialogId: String,
        isSyncMsg: Boolean,
        syncMsgTimestamp: Long
    ) {
        if (iContacts == null || iContacts.isEmpty()) {
            LogUtils.error(
                tag,
                "inviteMembers iContacts == null || iContacts.isEmpty()"
            )
            PopTipUtils.showShortToastRes(R.string.group_data_error)
            return
        }

        // Each contactId is converted to Long so the stored contacts can be looked up.
        val userIds: MutableList<Long> = ArrayList()
        for (c in iContacts) {
            val userId = c.contactId
            userIds.add(userId.toLong())
        }

        // Members are built from the ContactBean list returned here, not from iContacts directly.
        val contacts: MutableList<ContactBean> =
            ContactManager.getInstance(accountId)
                .getContactsByIds(userIds)
        val memberDatas: MutableList<IMTeamMember> = ArrayList()

        for (v in contacts) {
            val member: IMTeamMember = TeamUtils.contactToTeamMember(accountId, v, groupId)
            memberDatas.add(member)
        }

        GroupManager.getInstance().addGroupMembers(
            accountId, groupId.toLong(),
            dialogId, memberDatas,
            isSyncMsg,
            syncMsgTimestamp,
            null,
            true,
            object : GroupManager.AddMembersCallback {
                override fun onSuccess(memberDatas: List<IMTeamMember>, extra: Any?) {
                    // The online count is refreshed before the result list is checked.
                    GroupCacheManager.getInstance().updateGroupOnlineCount(
                        accountId,
                        groupId, false
                    )

                    // An empty returned list counts as failure even though the call itself
                    // succeeded.
                    if (memberDatas.isEmpty()) {
                        LogUtils.error(
                            tag,
                            "inviteMembers add group members error memberDatas == null && memberDatas.size() <= 0"
                        )
                        PopTipUtils.showShortToastRes(R.string.group_add_member_failed)
                    } else {
                        PopTipUtils.showShortToastRes(R.string.group_add_member_success)

                        // Other listeners learn of the added members through this named event.
                        AppEventPoster.postNamedEvent(
                            accountId,
                            "GROUP-ADD-MEMBER-MANUALLY",
                            memberDatas
                        )
                    }
                }

                override fun onError(errCode: Int, error: String) {
                    LogUtils.error(
                        tag,
                        "inviteMembers add group members error $error"
                    )
                    PopTipUtils.showShortToastRes(R.string.group_add_member_failed)
                }
            })
    }

    /**
     * Reached from the CTT-SLT-RESULT event. group is copied to a local so that the dialog
     * callbacks keep using this snapshot.
     */
    private fun onAddMemberSelected(iContacts: List<IContact>?) {
        val groupData: IMTeam? = group
        if (iContacts == null || iContacts.isEmpty() || groupData == null) {
            LogUtils.error(
                tag, "onAddMemberSelected contacts == null || " +
                        "contacts.isEmpty() || groupData == null"
            )
            return
        } else if (groupData.isAnonymous) { // 匿名群聊不支持邀请
            return
        } else {
            // Let the inviter choose whether new members may see earlier messages
            if (groupData.groupType != 1 && !groupData.isDisallowViewHistory) {
                // Each choice in the dialog starts the invite. Not syncing passes false and 0,
                // while a picked range or start time passes true with that timestamp; dismissing
                // invites nobody.
                val callback: SyncMsgDialog.SyncCallback = object : SyncMsgDialog.SyncCallback {
                    override fun onNotSync() {
                        inviteContacts(iContacts, groupData.dialogId, false, 0)
                    }

                    override fun onSync(selectedTime: Long, dateRangeStr: String?) {
                        inviteContacts(iContacts, groupData.dialogId, true, selectedTime)
                    }

                    override fun onDismissed() {
                    }

                    override fun onSyncFrom(timestamp: Long) {
                        LogUtils.debug(
                            tag,
                            "sync msg select timestamp: $timestamp"
                        )
                        inviteContacts(iContacts, groupData.dialogId, true, timestamp)
                    }
                }
                // The dialog opens over the current or previous activity for the bound
                // conversation's dialog id, so conversation must already be set.
                SyncMsgDialog(
                    ActivityStack.getInstance().currentOrPreviousActivity,
                    conversation!!.correctDialogId,
                    Long.MIN_VALUE,
                    callback
                ).show()

            } else {
                // Type 1 groups and groups that disallow viewing history skip the dialog and
                // invite without syncing.
                inviteContacts(iContacts, groupData.dialogId, false, 0L)
            }
        }
    }
}
