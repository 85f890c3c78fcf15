/*
 * Backs a contact settings screen: it turns one contact, an optional group, the contact's
 * conversation and several managers into view-id-keyed visibility and text maps, a ringtone field
 * and LiveData streams. A caller must run initialize first, which stores the contact, looks up the
 * group and conversation, and registers an observer tied to the given lifecycle; loadData then
 * fills the maps and starts asynchronous existence checks, whose answers trigger another full
 * refreshState. User actions (blacklist, delete, report, photo) show progress through loadingState
 * and end in either a toast string or a resultEvent pair whose first element is one of the ACTION_
 * codes. Event bus topics and dialog mute changes keep parts of the state current while the screen
 * lives.
 */
package com.im.contact.ui.setting

import android.text.TextUtils
import androidx.databinding.ObservableArrayMap
import androidx.databinding.ObservableField
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zenlenix.database.Conversation
import com.zenlenix.database.RowNotificationSetting
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.EventBus
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.TaskRunner
import com.im.R
import com.im.chat.chatwindow.helper.input.DraftManager
import com.im.chat.group.model.IMTeam
import com.im.chat.group.model.IMTeamMember
import com.im.chat.group.util.TeamUtils
import com.im.chat.message.imMsgCenter.MsgManager
import com.im.chat.recent.ConversationRouter
import com.im.chat.recent.mute.MuteTimeText
import com.im.chat.recent.observer.DialogChangeListeners
import com.im.common.activity.BaseUI
import com.im.common.ktx.Unregisterable
import com.im.common.ktx.resString
import com.im.common.ktx.unregisterOnDestroy
import com.im.common.ktx.work
import com.im.common.network.tcp.ReqManager
import com.im.common.network.tcp.TcpReqObserver
import com.im.common.pbManageCenter.Packet
import com.im.contact.ContactManager
import com.im.contact.GroupManager
import com.im.contact.model.ContactBean
import com.im.contact.utils.ContactUtils
import com.im.main.CurrentUser
import com.im.setting.laboratory.UserFeatures
import com.im.setting.notification.AppNotificationManager
import com.im.setting.notification.NotificationSettingStore2
import com.im.setting.notification.model.AppRingtone
import im.Message
import im.feature.Feature

class ContactSettingViewModel : ViewModel() {

    /**
     * The first element of each resultEvent pair; the second element is Unit, except for
     * ACTION_UPDATE_PHOTO, where it is a Boolean telling whether the upload succeeded.
     */
    companion object {
        const val ACTION_DELETE_FRIEND = 0x100
        const val ACTION_ADD_BLACKLIST = 0x101
        const val ACTION_REMOVE_BLACKLIST = 0x102
        const val ACTION_REPORT_SUCCESS = 0x103
        const val ACTION_UPDATE_PHOTO = 0x104
        const val ACTION_BLACKLIST_ADDED_EVENT = 0x105

        /**
         * Only contacts with userType 0 that are not certified pass; this gates the sync history,
         * report and block rows.
         */
        private fun isHuman(bean: ContactBean): Boolean =
            bean.userType == 0 && !bean.isCertified
    }

    /**
     * Keys are view ids such as R.id.reportUser; both maps are written only through putIfChanged
     * and emptied in onCleared.
     */
    val visibilityMap = ObservableArrayMap<Int, Boolean>()
    val textMap = ObservableArrayMap<Int, CharSequence>()
    val ringtone = ObservableField<AppRingtone>()

    /**
     * Set in initialize; reading bean, contactId or anything in refreshState before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var contactBean: ContactBean
    private var conversation: Conversation? = null

    /**
     * Replaced by the userId passed to initialize, and every manager lookup below goes through it.
     */
    private var currentUserId = CurrentUser.getUserId()

    private var logTag = "BF109"

    val bean: ContactBean get() = contactBean

    val conversationId get() = conversation?.normalizedDialogId

    val contactId get() = contactBean.contactIdL

    /**
     * Both flags stay false until hasConversationAsync answers, so the first refreshState in
     * loadData hides the rows that depend on them.
     */
    private var contactExists = false
    private var groupExists = false

    /**
     * A value above 0 means the screen was opened from a group; 0 or less means a one-to-one chat.
     */
    var groupId = 0L
        private set

    private var groupMember: IMTeamMember? = null
    private var group: IMTeam? = null

    /**
     * Holds the running report task so a new report request can cancel the previous one.
     */
    private var reportJob: TaskRunner.TaskCallback? = null

    private val _contactIdLiveData = MutableLiveData<Long>()
    val contactIdLiveData: LiveData<Long> get() = _contactIdLiveData

    private val _toastMessage = MutableLiveData<String>()
    val toastMessage: LiveData<String> get() = _toastMessage

    private val _loadingState = MutableLiveData<Boolean>()
    val loadingState: LiveData<Boolean> get() = _loadingState

    private val _resultEvent = MutableLiveData<Pair<Int, Any?>>()
    val resultEvent: LiveData<Pair<Int, Any?>> get() = _resultEvent

    /**
     * Callbacks for hasConversationAsync; each stores its answer and recomputes every row, not
     * only the affected one.
     */
    private fun onContactExistChecked(exist: Boolean) {
        contactExists = exist
        refreshState()
    }

    private fun onGroupExistChecked(exist: Boolean) {
        groupExists = exist
        refreshState()
    }

    /**
     * ObservableArrayMap notifies its listeners on every put, so equal values are skipped; for
     * example, writing true over an existing true fires no rebinding.
     */
    private fun <T> putIfChanged(
        map: ObservableArrayMap<Int, T>,
        key: Int,
        value: T
    ) {
        if (map[key] != value) {
            map[key] = value
        }
    }

    private fun refreshContactInfo() {
        // A deleted user still shows the alias row when its conversation was found to exist, for
        // example isUserDeleted true and contactExists true gives true.
        putIfChanged(visibilityMap, R.id.contactAlias, !contactBean.isUserDeleted || contactExists)
        putIfChanged(
            textMap,
            R.id.contactAlias,
            contactBean.displayName ?: ""
        )
    }

    private fun refreshMuteDescription() {
        // With no conversation the mute text is left at whatever it held before.
        conversation?.let {
            val muteDescription = MuteTimeText.describeMute(
                currentUserId,
                it.isMuted,
                it.muteUntil
            )
            putIfChanged(
                textMap,
                R.id.muteStateDescription,
                muteDescription
            )
        }
    }

    private fun refreshRingtone() {
        // Reads the per-contact exception setting keyed by contactId, and the tone taken from it
        // is pushed into the observable ringtone field.
        val notificationsSetting =
            AppNotificationManager.getInstance(currentUserId).obtainNotificationSetting(
                RowNotificationSetting.Type.PrivateException,
                contactId
            )
        ringtone.set(notificationsSetting.getTone(false, false))
    }

    /**
     * Recomputes every row from the current fields; it is safe to call repeatedly because
     * putIfChanged suppresses unchanged writes.
     */
    private fun refreshState() {
        // 联系人头像
        putIfChanged(
            visibilityMap,
            R.id.contactAvatarContainer,
            UserFeatures.current().isEnabled(Feature.REMARK_PHOTO) &&
                    ContactManager.getInstance(currentUserId).isFriend(contactId)
        )

        // Emitted on every refresh, so avatar observers reload even when the id has not changed;
        // LiveData.setValue is only valid on the main thread, so this method must be called there.
        _contactIdLiveData.value = contactId

        /**
         * 联系人信息
         */
        refreshContactInfo()

        /**
         * 通知设置
         */
        putIfChanged(
            visibilityMap,
            R.id.contactNotificationSettings,
            !contactBean.isUserDeleted
        )

        /**
         * 隐私设置
         */
        putIfChanged(
            visibilityMap,
            R.id.contactPrivacySetting,
            !contactBean.isCertified
        )

        /**
         * 免打扰状态
         */
        refreshMuteDescription()

        /**
         * 响铃设置
         */

        refreshRingtone()

        /**
         * 同步聊天记录
         */
        // 真人用户；群聊中需同时拿到成员和群信息
        val canSyncHistory = isHuman(contactBean) &&
                (groupId <= 0L || (groupMember != null && group != null))

        // 群允许查看历史消息时不显示
        val historyViewable = group?.isDisallowViewHistory() == false

        // In a group the group conversation's existence decides, for example groupId 42 uses
        // groupExists; otherwise the contact's own conversation decides.
        val contactExistsState = if (groupId > 0L) {
            groupExists
        } else contactExists
        // Worked case: human contact, groupId 0, group null makes historyViewable false (null is
        // not equal to false), so the row shows exactly when contactExists is true.
        putIfChanged(
            visibilityMap,
            R.id.syncChatHistory,
            canSyncHistory && !historyViewable && contactExistsState
        )

        /**
         * 举报
         */
        // 不能举报自己
        val showReport = contactId != CurrentUser.getUserId()

        // 仅单聊，且会话存在
        val shouldShowReport = isHuman(contactBean) &&
                groupId <= 0L &&
                conversation?.isHasMessage == false

        // Visible only for a human contact other than the signed-in user, outside a group, with a
        // conversation whose isHasMessage is false; no conversation hides it.
        putIfChanged(
            visibilityMap,
            R.id.reportUser,
            (
                    shouldShowReport && showReport
                    )
        )

        /**
         * 删除聊天记录
         */
        putIfChanged(
            visibilityMap,
            R.id.deleteChat,
            conversation?.let {
                // A null conversation yields false, so the row is hidden.
                !it.isHasMessage
            } ?: false
        )


        /**
         * 屏蔽联系人
         */
        // 真人用户才展示
        putIfChanged(
            visibilityMap,
            R.id.blockUser,
            isHuman(contactBean)
        )
        // The label reflects the current blacklist flag and changes only when refreshState runs
        // again.
        putIfChanged(
            textMap,
            R.id.blockUser,
            if (contactBean.isInBlackList) resString(R.string.contact_remove_blacklist) else resString(R.string.contact_add_blacklist)
        )

        /**
         * 删除联系人
         */
        putIfChanged(
            visibilityMap,
            R.id.deleteContact,
            contactBean.contactType == 1
        )
    }

    /**
     * Must run once before loadData and any action; it sets the ids that every later lookup uses,
     * and the log tag includes userId.
     */
    fun initialize(userId: Long, bean: ContactBean, groupId: Long, lifecycleOwner: LifecycleOwner) {
        // 初始化一些id，方便使用
        logTag = "BF109_" + ContactSettingViewModel::class.java.simpleName + "[" + userId + "]"
        this.currentUserId = userId
        this.contactBean = bean
        this.groupId = groupId

        // Group member and group are fetched only in group context; without both, canSyncHistory
        // stays false for group screens.
        if (groupId > 0L) {
            groupMember = GroupManager.getInstance().getGroupMemberWithOption(
                userId,
                groupId,
                contactId,
                false
            )
            group = GroupManager.getInstance().getGroupWithOption(userId, groupId, true)
        }
        // May be null; then mute text, report, delete chat, the contact existence check and dialog
        // listening are all skipped.
        conversation =
            ConversationRouter.getInstance(userId).findByIdOrNull(
                contactId,
                false
            )

        // Created after contactBean and conversation are set, because the observer's tag and
        // topics read contactId at construction and register reads conversationId; it is
        // unregistered when lifecycleOwner is destroyed.
        val contactObserver = ContactObserver()
        contactObserver.register()
        contactObserver.unregisterOnDestroy(lifecycleOwner)

        LogUtils.verbose(logTag, "initial, bean=$bean, gId=$groupId")
    }

    /**
     * 加载联系人设置
     */
    fun loadData() {
        // Refreshes synchronously first with the current existence flags, then each async answer
        // refreshes again.
        LogUtils.verbose(logTag, "load")

        // 刷新状态
        refreshState()
        // 判断联系人可用性
        conversation?.let {
            ContactUtils.hasConversationAsync(
                it.normalizedDialogId,
                ::onContactExistChecked
            )
        }
        // 判断群可用性
        if (groupId > 0L) {
            // The group's dialog id is built from the group id converted to Int.
            ContactUtils.hasConversationAsync(
                TeamUtils.buildGroupDialogId(groupId.toInt()),
                ::onGroupExistChecked
            )
        }
    }

    /**
     * Does not refresh state itself; the screen reacts to ACTION_ADD_BLACKLIST, and on failure
     * only a toast is sent.
     */
    fun addToBlacklist() {
        _loadingState.value = true
        ContactManager.getInstance(currentUserId).addToBlackListNet(
            currentUserId,
            contactBean,
            null,
            true, object : ContactManager.BlackListCallback {
                override fun onSuccess(list: List<ContactBean>?, param: Any?) {
                    _loadingState.value = false
                    LogUtils.verbose(logTag, "add to blacklist success")
                    _resultEvent.value = Pair(ACTION_ADD_BLACKLIST, Unit)
                }

                override fun onFail(error: String?) {
                    _loadingState.value = false
                    LogUtils.verbose(logTag, "add to blacklist failed, $error")
                    _toastMessage.value = resString(R.string.add_blacklist_fail)
                }
            })
    }

    fun deleteFriend(isBothSide: Boolean) {
        LogUtils.debug(logTag, "deleteFriend, both side:$isBothSide")
        _loadingState.value = true

        // Both callbacks clear loadingState, so progress ends on success and on error alike.
        ContactManager.getInstance(currentUserId).followContact(
            currentUserId, contactId, isBothSide, null, true,
            object : ContactManager.ContactActionCallback {
                override fun onSuccess(userId: Long, param: Any?) {
                    // 删除草稿
                    conversation?.let {
                        // The draft and any open chat screens for this conversation are cleared
                        // before the result event is sent.
                        DraftManager.getInstance(userId)
                            .clearDraftPanel(it.normalizedDialogId, true)
                    }
                    // 关闭所有残留的聊天界面
                    conversation?.normalizedDialogId?.let {
                        BaseUI.closeActivitiesUntil(it)
                    }
                    _loadingState.value = false
                    _resultEvent.value = Pair(ACTION_DELETE_FRIEND, Unit)
                }

                override fun onError(error: String?) {
                    _loadingState.value = false
                    // The server's error text is used when present, otherwise a generic resource
                    // string.
                    _toastMessage.value = error ?: resString(R.string.common_data_error)
                }
            }
        )
    }

    fun opReportContact(reportType: Int, comments: String?) {
        // Cancelling first means only the newest report request can reach the server.
        reportJob?.cancel()
        conversation?.normalizedDialogId?.let { dId ->
            _loadingState.value = true

            // Runs in a background task: it loads up to 5 messages around the conversation's last
            // server message id, keeps the last 5 of them, and sends them with the pair's first
            // message as report context.
            reportJob = work {
                var bottomEntrances: List<Message> = listOf()
                val resendAtPos =
                    conversation?.let {
                        MsgManager.getInstance(currentUserId).getMessagesAround(it, it.lastMsgServerId, 5, 0, false)
                    }
                        ?: android.util.Pair<Message?, List<Message>?>(null, null)

                resendAtPos.second?.let {
                    bottomEntrances = it.takeLast(5)
                }
                // A cancelled task clears loadingState and returns before any request is sent.
                if (isCanceling) {
                    _loadingState.value = false
                    return@work
                }

                LogUtils.verbose(
                    logTag,
                    "report ${contactBean.displayName}(${contactId}) type:$reportType, comments:$comments, context messages:${bottomEntrances.size}"
                )

                ReqManager.getInstance(currentUserId).reportMessages(
                    bottomEntrances,
                    resendAtPos.first,
                    comments ?: "",
                    reportType,
                    object : TcpReqObserver<Any?>(false) {
                        // Special result codes, error codes and exceptions all end in
                        // handleReportError, which logs the cause and shows the same failure
                        // toast.
                        override fun onSpecial(resCode: Int, resPayload: ByteArray?) {
                            handleReportError(err = resCode)
                        }

                        override fun onError(resCode: Int, msgProtocol: Packet?) {
                            handleReportError(err = resCode)
                        }

                        override fun parseFromPB(msgProtocol: Packet?): Any? {
                            return null
                        }

                        private fun handleReportError(err: Int? = null, throwable: Throwable? = null) {
                            if (err != null) {
                                LogUtils.error(logTag, "report messages, err=$err")
                            } else if (throwable != null) {
                                LogUtils.errorWithThrowable(logTag, "report messages, throwable", throwable)
                            }
                            _loadingState.value = false
                            _toastMessage.value = resString(R.string.report_spam_failed)
                        }

                        override fun onSuccess(response: Any?) {
                            // Success may be delivered off the main thread, and LiveData.setValue
                            // must run on the main thread, so it is posted there when needed.
                            if (ApplicationUtil.isMainThread()) {
                                _loadingState.value = false
                                _resultEvent.value = Pair(ACTION_REPORT_SUCCESS, Unit)
                            } else {
                                ApplicationUtil.runOnMain {
                                    _loadingState.value = false
                                    _resultEvent.value = Pair(ACTION_REPORT_SUCCESS, Unit)
                                }
                            }
                        }

                        override fun onException(t: Throwable?, handleInIO: Boolean) {
                            handleReportError(throwable = t)
                        }
                    }
                )
            }
        } ?: run {
            // Reporting needs a conversation id; without one only a toast is sent and no task
            // starts.
            _toastMessage.value = resString(R.string.chat_net_DIALOG_NOT_FOUND)
        }
    }

    fun removeFromBlacklist() {
        _loadingState.value = true
        ContactManager.getInstance(currentUserId).unblockUser(
            currentUserId,
            contactBean,
            null,
            true, object : ContactManager.UnblockCallback {
                // The result event is sent even when success is false; only a successful unblock
                // sets contactType to 1, which makes the delete contact row visible on the next
                // refreshState.
                override fun onUnblocked(userId: Long, success: Boolean, param: Any) {
                    _loadingState.value = false
                    LogUtils.verbose(logTag, "remove from blacklist success")
                    if (success) {
                        contactBean.contactType = 1
                    }
                    _resultEvent.value = Pair(ACTION_REMOVE_BLACKLIST, Unit)
                }

                override fun onError(error: String) {
                    _loadingState.value = false
                    LogUtils.verbose(logTag, "remove from blacklist failed, $error")
                    _toastMessage.value = resString(R.string.remove_blacklist_fail)
                }
            })
    }

    fun updatePhoto(photo: String?) {
        _loadingState.value = true
        ContactManager.getInstance(currentUserId).setContactPhoto(
            contactId,
            photo, false,
            null, object : ContactManager.ContactPhotoCallback {
                override fun onFail(contactId: Long, param: Any?, error: String?) {
                    _loadingState.value = false
                    // The second element tells the screen whether the photo was saved.
                    _resultEvent.value = Pair(ACTION_UPDATE_PHOTO, false)
                    LogUtils.error(logTag, "update contact photo failed:$error")
                }

                override fun onSuccess(contactId: Long, param: Any?) {
                    _loadingState.value = false
                    _resultEvent.value = Pair(ACTION_UPDATE_PHOTO, true)

                    // Re-emitting the id makes avatar observers reload the new photo.
                    _contactIdLiveData.value = this@ContactSettingViewModel.contactId
                }
            })
    }

    /**
     * Resets the flags and maps; the observer is unregistered separately through the lifecycle
     * owner passed to initialize.
     */
    override fun onCleared() {
        super.onCleared()
        contactExists = false
        groupExists = false
        visibilityMap.clear()
        textMap.clear()

        LogUtils.verbose(logTag, "onCleared")
    }

    /**
     * Listens to bus topics and to mute changes of the contact's dialog, and maps each signal to
     * the smallest refresh or event that covers it.
     */
    private inner class ContactObserver : EventBus.EventCallback,
        DialogChangeListeners.TopicUnreadMutedListener, Unregisterable {
        /**
         * Built from contactId when the observer is created, and used as the subscriber key for
         * both subscribe and unsubscribe.
         */
        private val observerTag = ContactSettingViewModel::class.java.toString() + "[" + contactId + "]"

        /**
         * The first two topics carry this contact's id; the other three are shared, so their
         * events are filtered by payload below.
         */
        private val topics = listOf(
            "$contactId-CTT-UPDT-PHOTO",
            "$contactId-CTT-UPDT-NAME",
            "SET-UPDT-NTFY-SETTING-UPDATED",
            "CTT-DEL-FRIEND",
            "CTT-ADD-BLL"
        )

        override fun onObserverException(msg: String?) {}

        override fun onEvent(event: EventBus.Event?) {
            // Events whose target is not a String are ignored.
            val targetTopic = event?.target as? String ?: return
            LogUtils.verbose(logTag, "onEvent:$targetTopic")

            when {
                targetTopic.contains("-CTT-UPDT-PHOTO") -> {
                    // 更新联系人头像
                    _contactIdLiveData.value = this@ContactSettingViewModel.contactId
                }
                targetTopic.contains("-CTT-UPDT-NAME") -> {
                    // 刷新联系人说明
                    refreshContactInfo()
                }
                targetTopic == "CTT-DEL-FRIEND" -> {
                    // 联系人被删除
                    if (!event.contentContainsTid()) {
                        return
                    }
                    // 重新加载
                    loadData()
                }
                targetTopic == "SET-UPDT-NTFY-SETTING-UPDATED" -> {
                    // 刷新响铃
                    refreshRingtone()
                }
                targetTopic == "CTT-ADD-BLL" -> {
                    // 屏蔽该联系人
                    if (!event.contentContainsTid()) {
                        return
                    }
                    _resultEvent.value = Pair(ACTION_BLACKLIST_ADDED_EVENT, Unit)
                }
            }
        }

        /**
         * True only when the payload is a list containing a ContactBean whose contactIdL equals
         * contactId; a null event or a non-list payload gives false.
         */
        private fun EventBus.Event?.contentContainsTid(): Boolean {
            return (this?.payload as? List<*>)?.any {
                (it as ContactBean).contactIdL == contactId
            } == true
        }

        /**
         * Only the mute text is recomputed, read from the conversation object rather than from the
         * isMuted argument.
         */
        override fun onTopicUnreadMutedChanged(dialogId: String?, isMuted: Boolean) {
            LogUtils.verbose(logTag, "on mute event:$dialogId,$isMuted")
            refreshMuteDescription()
        }

        /**
         * Each topic subscription uses observerTag; the dialog listener is added only for a
         * non-empty conversation id.
         */
        fun register() {
            topics.forEach {
                EventBus.getInstance().subscribe(it, observerTag, false, this)
            }
            conversationId?.takeIf {
                !TextUtils.isEmpty(it)
            }?.let {
                LogUtils.verbose(logTag, "observe on dialog:$it")
                ConversationRouter.getInstance(currentUserId).addDialogListener(it, false, this)
            }

            LogUtils.verbose(logTag, "register")
        }

        /**
         * Mirrors register with the same topics, tag and dialog id, so both must read the same
         * values.
         */
        override fun unregister() {
            topics.forEach {
                EventBus.getInstance().unsubscribe(it, observerTag)
            }
            conversationId?.takeIf {
                !TextUtils.isEmpty(it)
            }?.let {
                LogUtils.verbose(logTag, "finish observe on dialog:$it")
                ConversationRouter.getInstance(currentUserId).removeDialogListener(it, false, this)
            }

            LogUtils.verbose(logTag, "unregister")
        }
    }
}
