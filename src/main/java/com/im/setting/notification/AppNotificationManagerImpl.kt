package com.im.setting.notification

import android.text.TextUtils
import android.util.Pair
import androidx.annotation.WorkerThread
import com.zenlenix.database.Conversation
import com.zenlenix.database.DatabaseHelper
import com.zenlenix.database.ExceptionMention
import com.zenlenix.database.RowNotificationSetting
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.TaskRunner
import com.im.chat.group.model.GroupPushBean
import com.im.chat.message.imMsgCenter.EventManage
import com.im.chat.recent.ConversationRouter
import com.im.chat.recent.ConversationUtils
import com.im.common.ktx.EventCompat
import com.im.common.ktx.Unregisterable
import com.im.common.ktx.executeIgnoreException
import com.im.common.network.tcp.TcpClient
import com.im.main.CurrentUser
import com.im.setting.manager.ImSharedPreferenceExt
import com.im.setting.manager.NoticeSettingStore
import com.im.setting.manager.SettingManager
import com.im.setting.manager.SettingPreferenceManager
import com.im.setting.notification.model.CustomToneValidator
import com.im.setting.notification.model.NotificationSettingDiff
import com.im.setting.notification.model.NotificationsSetting
import com.im.user.uinfo.UserAccountManager
import im.SharedPreference

/**
 * Per-account notification manager. Global switches go to noticeGlobalSettingManager and mention
 * exceptions go to exceptionMentionManager. Per-conversation settings go through
 * localSettingManager, which is null until initialization finishes and again after signOut.
 */
class AppNotificationManagerImpl @JvmOverloads constructor(
    private val globalSp: SettingPreferenceManager,
    uid: Long = globalSp.uid,
    private val ntfySp: NoticeSettingStore = NoticeSettingStore(uid),
    val exceptionMentionManager: BaseNotificationManager =
        NotificationManagerFactory.createExceptionMentionManager(uid)
) : AppNotificationManager(uid), NoticeGlobalSettingManager,
    ExceptionMentionManager {

    private val noticeGlobalSettingManager: NoticeGlobalSettingManager =
        NotificationManagerFactory.createNoticeGlobalSettingManager(globalSp, ntfySp)
    internal val logTag: String = "BF109_Ntfy[$uid]"
    private val serverSpManager by lazy { IMSPManager(uid, this) }
    override val appRingtoneManager: AppRingtoneManager by lazy { AppRingtoneManager(ntfySp, uid) }

    private lateinit var deregister: Unregisterable
    private var initialized = false
    private var initializeTask: TaskRunner.TaskCallback? = null
    internal var localSettingManager: LocalNotificationSettingManager? = null
    private var lastResetTime = 0L

    override fun isBadgeIncludeMuted(): Boolean {
        return noticeGlobalSettingManager.isBadgeIncludeMuted()
    }

    override fun isNotifyAllAccounts(): Boolean {
        return noticeGlobalSettingManager.isNotifyAllAccounts()
    }

    override fun isInAppPreviewEnabled(): Boolean {
        return noticeGlobalSettingManager.isInAppPreviewEnabled()
    }

    override fun setNotDisturbEnabled(z: Boolean) {
        noticeGlobalSettingManager.setNotDisturbEnabled(z)
    }

    override fun isBadgeIncludeUnreadMessages(): Boolean {
        return noticeGlobalSettingManager.isBadgeIncludeUnreadMessages()
    }

    override fun isBadgeIncludePublicGroups(): Boolean {
        return noticeGlobalSettingManager.isBadgeIncludePublicGroups()
    }

    override fun setBadgeIncludeMuted(z: Boolean) {
        noticeGlobalSettingManager.setBadgeIncludeMuted(z)
    }

    override fun setInAppPreviewEnabled(z: Boolean) {
        noticeGlobalSettingManager.setInAppPreviewEnabled(z)
    }

    override fun setGroupChatNotifyEnabled(z: Boolean) {
        noticeGlobalSettingManager.setGroupChatNotifyEnabled(z)
    }

    override fun setHidePreviewWhenLocked(z: Boolean) {
        noticeGlobalSettingManager.setHidePreviewWhenLocked(z)
    }

    override fun isVibrateEnabled(): Boolean {
        return noticeGlobalSettingManager.isVibrateEnabled()
    }

    override fun isGroupChatNotifyEnabled(): Boolean {
        return noticeGlobalSettingManager.isGroupChatNotifyEnabled()
    }

    override fun setNotifyAllAccounts(z: Boolean) {
        noticeGlobalSettingManager.setNotifyAllAccounts(z)
    }

    override fun setInAppSoundEnabled(z: Boolean) {
        noticeGlobalSettingManager.setInAppSoundEnabled(z)
    }

    override fun isInAppSoundEnabled(): Boolean {
        return noticeGlobalSettingManager.isInAppSoundEnabled()
    }

    override fun setVibrateEnabled(z: Boolean) {
        noticeGlobalSettingManager.setVibrateEnabled(z)
    }

    override fun isHidePreviewWhenLocked(): Boolean {
        return noticeGlobalSettingManager.isHidePreviewWhenLocked()
    }

    override fun setBadgeIncludePublicGroups(z: Boolean) {
        noticeGlobalSettingManager.setBadgeIncludePublicGroups(z)
    }

    override fun isNotDisturbEnabled(): Boolean {
        return noticeGlobalSettingManager.isNotDisturbEnabled()
    }

    override fun setBadgeIncludeUnreadMessages(z: Boolean) {
        noticeGlobalSettingManager.setBadgeIncludeUnreadMessages(z)
    }

    override fun setInAppVibrateEnabled(z: Boolean) {
        noticeGlobalSettingManager.setInAppVibrateEnabled(z)
    }

    override fun setPrivateChatNotifyEnabled(z: Boolean) {
        noticeGlobalSettingManager.setPrivateChatNotifyEnabled(z)
    }

    override fun isPrivateChatNotifyEnabled(): Boolean {
        return noticeGlobalSettingManager.isPrivateChatNotifyEnabled()
    }

    override fun isInAppVibrateEnabled(): Boolean {
        return noticeGlobalSettingManager.isInAppVibrateEnabled()
    }

    override fun setNotDisturbTime(
        time: Pair<Int, Int>?,
        @NoticeGlobalSettingManager.NotDisturbTime.Type key: String?
    ) {
        noticeGlobalSettingManager.setNotDisturbTime(time, key)
    }

    override fun getNotDisturbTime(@NoticeGlobalSettingManager.NotDisturbTime.Type key: String?): Pair<Int, Int> {
        return noticeGlobalSettingManager.getNotDisturbTime(key)
    }

    override fun signOut() {
        super.signOut()
        //clear global sp when no account remains
        if (UserAccountManager.getInstance().accountCount() == 0) {
            globalSp.remove("NOTICE_ALL_ACCOUNT")
            globalSp.remove("badgecounter_includemuted")
            globalSp.remove("badgecounter_includepublicgroups")
            globalSp.remove("badgecounter_includeunreadmessages")
            globalSp.remove("hidden_preview_when_locked")
            ApplicationUtil.postEvent(uid, null, "K_CONVERSATION_UNREAD_MODE_CHANGE", logTag)
        }
        this.ntfySp.clear()
        serverSpManager.signOut()
        appRingtoneManager.signOut()
        exceptionMentionManager.signOut()
        localSettingManager?.signOut()
        // Clearing the manager and the initialize flags lets the next signIn run initialization
        // again from scratch.
        localSettingManager = null
        initializeTask?.cancel()
        initializeTask = null
        initialized = false
        // signOut can run without a prior signIn, and deregister is only assigned in signIn, so it
        // is checked before unregistering.
        if (this::deregister.isInitialized) {
            deregister.unregister()
        }
    }

    override fun signIn() {
        super.signIn()
        serverSpManager.signIn()
        appRingtoneManager.signIn()
        // Initialization needs three conditions, so any of these events may be the one that
        // completes them, and each one retries tryDoInitialize.
        deregister = EventCompat.observe(
            uid, listOf(
                "SET-RINGTONE-INIT",
                "SET-CUSTOM-RINGTONE-UPDATE",
                "LOAD_LOCAL_CONVERSATION_FINISH",
                "DIALOG_FIRST_NET_SYNC_FINISH",
                "GROUP-PUSH-LEAVED"
            ), eventDispatcherInMainThread, false
        ) { message ->
            when (message.key) {
                "SET-RINGTONE-INIT" -> tryDoInitialize()
                "LOAD_LOCAL_CONVERSATION_FINISH", "DIALOG_FIRST_NET_SYNC_FINISH" -> {
                    tryDoInitialize()
                }

                "SET-CUSTOM-RINGTONE-UPDATE" -> {
                    // The map keys are taken as the valid custom tone file ids. If the data is not
                    // a map, the event is ignored.
                    val keys = (message.data as? Map<*, *>)?.keys as? Collection<String> ?: return@observe false
                    checkNotificationCustomTones(keys)
                }

                "GROUP-PUSH-LEAVED" -> {
                    (message.data as? GroupPushBean)?.let { bean ->
                        val type = RowNotificationSetting.Type.GroupException
                        // After leaving a group, its group exception setting and its mention
                        // exception are dropped.
                        getNotificationSettingFromDatabase(type, bean.groupId.toLong())
                            ?.let {
                                LogUtils.info(logTag, "on leaved group, remove setting: $it")
                                removeNotificationSetting(type, it)
                            }
                        getExceptionMention(bean.dialogId)?.let {
                            LogUtils.info(logTag, "on leaved group, remove mention: $it")
                            removeExceptionMentions(listOf(it.dialogId))
                        }
                    }
                }
            }
            return@observe false
        }
    }

    /**
     * Asking triggers an initialization attempt as a side effect. It still returns false while the
     * scheduled work has not run.
     */
    override fun isInitialized(): Boolean {
        if (!initialized) {
            tryDoInitialize()
        }
        return initialized
    }

    /**
     * initializeTask being non-null blocks a second schedule. Local conversations loaded, the
     * first network sync done and ringtones ready must all hold, otherwise nothing happens until a
     * later event.
     */
    private fun tryDoInitialize() {
        if (!initialized && initializeTask == null) {
            val localLoaded = ConversationRouter.getLoader(uid).isLocalLoaded()
            val firstNetSynced = ConversationUtils.isFirstNetSyncFinished(uid)
            if (localLoaded && firstNetSynced && appRingtoneManager.isReady()) {
                LogUtils.debug(logTag, "try initialize $this")
                val uid = uid
                val capturedDispatcher = workDispatcher
                // A logged-out uid never initializes.
                if (CurrentUser.isLoggedIn(uid)) {
                    if (DatabaseHelper.isInitialized(uid)) {
                        this.initializeTask = scheduleWork {
                            localSettingManager = LocalNotificationSettingManager(uid)
                            initialized = true
                        }
                    } else {
                        // wait for the database before loading local settings
                        EventCompat.observe(
                            uid,
                            listOf("database_init_done"),
                            capturedDispatcher,
                            listenDestroy = true
                        ) {
                            this.initializeTask = scheduleWork {
                                localSettingManager = LocalNotificationSettingManager(uid)
                                initialized = true
                            }
                            true
                        }
                    }
                }
            }
        }
    }

    /**
     * Settings whose custom tone is no longer valid are either removed or rewritten.
     */
    private fun checkNotificationCustomTones(validCustomToneFileIds: Collection<String>) {
        scheduleWork {
            val toRemove = ArrayList<NotificationsSetting>()
            val toUpdate = ArrayList<NotificationsSetting>()
            for (setting in allNotificationSettings(this@AppNotificationManagerImpl)) {
                if (CustomToneValidator.isCustomToneInvalid(setting, validCustomToneFileIds)) {
                    // Settings with no v3 value are removed outright. The others are rewritten
                    // through the update path.
                    if (TextUtils.isEmpty(setting.v3SharedPreferenceValue)) {
                        toRemove += setting
                    } else {
                        toUpdate += setting
                    }
                }
            }

            // Nothing is logged or posted when every setting is still valid.
            if (toRemove.isEmpty() && toUpdate.isEmpty()) {
                return@scheduleWork
            }
            LogUtils.info(
                logTag,
                "check custom tone files, ${toUpdate.size} settings should be updated, ${toRemove.size} settings should be removed"
            )

            if (toRemove.isNotEmpty()) {
                // The internal methods work on one type at a time, so changes are grouped by type.
                // Each group is wrapped so that one failing type does not stop the rest.
                toRemove.groupBy { setting -> setting.type }
                    .forEach { (type, list) ->
                        executeIgnoreException {
                            internalRemoveNotificationSettings(type, list, true, null)
                        }
                    }
            }

            if (toUpdate.isNotEmpty()) {
                toUpdate.groupBy { setting -> setting.type }
                    .forEach { (type, list) ->
                        executeIgnoreException {
                            internalUpdateNotificationSettings(type, list, true, null)
                        }
                    }
            }

            EventManage.post(uid, "SET-UPDT-NTFY-SETTING-UPDATED", Unit)
        }
    }

    override fun syncServerSettings(z: Boolean, listener: ((RequestResult) -> Unit)?) {
        serverSpManager.sync(z, onResult = listener)
    }

    /**
     * A reset during a sync is deferred. It is retried once when BLOCK_AND_SYNC_FINISH arrives,
     * and the observer returns true after that retry.
     */
    override fun reset(listener: ((RequestResult) -> Unit)?) {
        if (serverSpManager.isSynchronizing()) {
            LogUtils.warn(logTag, "reset but is synchronizing")
            EventCompat.observe(
                uid,
                listOf(IMSPManager.BLOCK_AND_SYNC_FINISH),
                EventCompat.defaultDispatcher(uid),
                listenDestroy = true
            ) {
                LogUtils.warn(logTag, "synchronizing finish, retry reset")
                reset(listener)
                true
            }
            return
        }

        serverSpManager.blockAndSync(false) {
            fun resetLocalDefaultSetting(type: RowNotificationSetting.Type) {
                executeIgnoreException {
                    // Defaults are removed with upload off, because the full upload happens at the
                    // end of the reset.
                    internalRemoveNotificationSettings(type, listOf(getNotificationSetting(type, 0L, null)), false, null)
                }
            }

            LogUtils.debug(logTag, "[RESET]start")

            //clear all local notification setting
            ntfySp.clear()
            setNotifyAllAccounts(true)
            resetLocalDefaultSetting(RowNotificationSetting.Type.PrivateDefault)
            resetLocalDefaultSetting(RowNotificationSetting.Type.GroupDefault)

            //sp upload plan
            val memSpMap = allNotificationSettings(this)
                .asSequence()
                .mapNotNull { setting ->
                    setting.spKey?.let { spKey ->
                        ImSharedPreferenceExt.run {
                            SharedPreference.Type.DIALOG_RINGTONE.buildSharedPreference(
                                spKey, setting.v3SharedPreferenceValue ?: ""
                            )
                        }
                    }
                }
                .associateBy { it.key }
                .toMutableMap<String, SharedPreference?>()
            // Stored ringtone keys with no in-memory setting are sent with "" so the server copy
            // is cleared as well. The two default ringtone keys are kept out. Example: stored {a,
            // b, ringtone_single} and plan {a} gives b added as "", so 2 entries are uploaded.
            val memSpLosed = storedRingtoneSpKeys(uid).filter {
                !memSpMap.containsKey(it) &&
                        !TextUtils.equals(it, "ringtone_single") &&
                        !TextUtils.equals(it, "ringtone_group")
            }
            LogUtils.debug(logTag, "[RESET]remain unprocessed keys:${AppNotificationManager.describe(memSpLosed)}")
            // The count before the blank entries are added, used only in the log.
            val uploadSpLower = memSpMap.size

            //set remained key sp to ''
            memSpLosed.forEach { key ->
                memSpMap[key] = ImSharedPreferenceExt.run {
                    SharedPreference.Type.DIALOG_RINGTONE.buildSharedPreference(key, "")
                }
            }

            LogUtils.debug(logTag, "[RESET]require upload local stored $uploadSpLower sp, finally upload ${memSpMap.size} sp")

            val prefs = localSettingManager
            if (prefs != null) {
                executeIgnoreException {
                    prefs.removeNotificationSettings(
                        RowNotificationSetting.Type.PrivateException,
                        prefs.getNotificationSettings(RowNotificationSetting.Type.PrivateException).orEmpty(),
                        null
                    )
                }
                executeIgnoreException {
                    prefs.removeNotificationSettings(
                        RowNotificationSetting.Type.GroupException,
                        prefs.getNotificationSettings(RowNotificationSetting.Type.GroupException).orEmpty(),
                        null
                    )
                }
            }
            exceptionMentionManager.clearAll()

            //reset mute state
            val cm = ConversationRouter.getDefault(uid)
            val originSize = cm.muteDialogs.size
            executeIgnoreException {
                // A copy of muteDialogs is passed. The log compares its size before and after.
                cm.cancelMute(ArrayList(cm.muteDialogs)) {}
            }
            LogUtils.debug(logTag, "[RESET]cancel all mute: $originSize -> ${cm.muteDialogs.size}")

            // Failures in these two uploads are swallowed, so the listener below always receives
            // Success.
            val resp1 = executeIgnoreException { serverSpManager.submitMobileNotification() }
            LogUtils.debug(logTag, "[RESET]submit MobileNotification, resp:$resp1")
            val resp2 = executeIgnoreException {
                serverSpManager.uploadSharedPreferences(memSpMap.values.filterNotNull())
            }
            LogUtils.debug(logTag, "[RESET]upload SharedPreferences, size:${memSpMap.size}, resp:$resp2")
            RequestResult.run { listener?.deliver(RequestResult.Success) }

            // Recorded after the uploads. onReceiveServerSharedPreference uses it to drop server
            // values that arrive just after the reset.
            lastResetTime = System.currentTimeMillis()

            LogUtils.debug(logTag, "[RESET]finish")
            onSettingsReset()
        }
    }

    override fun onReceiveServerSharedPreference(sp: SharedPreference) {
        LogUtils.warn(
            logTag,
            "receive sp from server, type: ${sp.type}, key: ${sp.key}, last updated: ${sp.lastUpdated}"
        )
        //ignore server sp shortly after a local reset, so the reset values are not overwritten
        if (lastResetTime != 0L && System.currentTimeMillis() - lastResetTime < 3000L) {
            return
        }
        lastResetTime = 0L
        serverSpManager.applyServerSharedPreference(sp)
    }

    override fun getNotificationSetting(
        type: RowNotificationSetting.Type,
        refId: Long,
        dialogId: String?
    ): NotificationsSetting {
        // Never null. Before initialization, or with no stored row, a fresh default is built but
        // not stored.
        val local = localSettingManager?.getNotificationSetting(type, refId, dialogId)
        val ret = local ?: NotificationsSetting.create(uid, type, refId, dialogId = dialogId)
        return ret
    }

    override fun hasNotificationSetting(type: RowNotificationSetting.Type, refId: Long, dialogId: String?): Boolean {
        val manager = localSettingManager
        // Always false before initialization.
        return manager != null && manager.hasNotificationSetting(type, refId, dialogId)
    }

    override fun removeExceptionMention(exceptionMention: ExceptionMention, end: ((RequestResult) -> Unit)?) {
        exceptionMentionManager.removeExceptionMention(exceptionMention, end)
    }

    override fun removeExceptionMentions(dialogIdList: Collection<String>, listener: ((RequestResult) -> Unit)?) {
        exceptionMentionManager.removeExceptionMentions(dialogIdList, listener)
    }

    override fun getExceptionMention(dialogId: String): ExceptionMention? {
        return exceptionMentionManager.getExceptionMention(dialogId)
    }

    override fun addExceptionMention(exceptionMention: ExceptionMention, listener: ((RequestResult) -> Unit)?) {
        exceptionMentionManager.addExceptionMention(exceptionMention, listener)
    }

    override fun obtainExceptionMention(conversation: Conversation): ExceptionMention {
        return exceptionMentionManager.obtainExceptionMention(conversation)
    }

    override fun setExceptionMentionEnable(
        exceptionMention: ExceptionMention,
        enable: Boolean,
        end: ((RequestResult) -> Unit)?
    ) {
        exceptionMentionManager.setExceptionMentionEnable(exceptionMention, enable, end)
    }

    override fun removeAllExceptionMentions(listener: ((RequestResult) -> Unit)?) {
        exceptionMentionManager.removeAllExceptionMentions(listener)
    }

    override fun getDefaultExceptionMention(): ExceptionMention {
        return exceptionMentionManager.getDefaultExceptionMention()
    }

    override fun getExceptionMentionEntries(): List<ExceptionMentionManager.Entry> {
        return exceptionMentionManager.getExceptionMentionEntries()
    }

    override fun setNotificationSetting(
        type: RowNotificationSetting.Type,
        notification: NotificationsSetting,
        l: ((RequestResult) -> Unit)?
    ) {
        internalSetNotificationSetting(type, notification, true, l)
    }

    override fun updateNotificationSettings(
        type: RowNotificationSetting.Type,
        list: List<NotificationsSetting>,
        l: ((RequestResult) -> Unit)?
    ) {
        internalUpdateNotificationSettings(type, list, true, l)
    }

    override fun removeNotificationSettings(
        type: RowNotificationSetting.Type,
        notificationSettings: List<NotificationsSetting>, l: ((RequestResult) -> Unit)?
    ) {
        internalRemoveNotificationSettings(type, notificationSettings, true, l)
    }

    /**
     * The removal of every setting of the type as the store interface does it, without the work
     * dispatch of the override below.
     */
    internal fun callSuperRemoveNotificationSettings(type: RowNotificationSetting.Type, l: ((RequestResult) -> Unit)?) {
        super.removeNotificationSettings(type, l)
    }

    override fun removeNotificationSettings(type: RowNotificationSetting.Type, l: ((RequestResult) -> Unit)?) {
        // Runs on the work dispatcher, not the caller's thread.
        scheduleWork {
            super.removeNotificationSettings(type, l)
        }
    }

    override fun syncConversationsMuteState(conversations: Collection<Conversation>?) {
        // No-op until initialized. An empty or null collection is skipped with a log.
        if (!isInitialized()) {
            return
        }
        if (conversations == null || conversations.isEmpty()) {
            LogUtils.debug(logTag, "[Sync-Conversations] skip empty conversations")
            return
        }

        // Conversations without a dialog id are dropped. For a duplicate dialog id the last
        // conversation wins.
        fun filtered(): Map<String, Conversation> {
            return conversations.asSequence()
                .filter { !TextUtils.isEmpty(it.correctDialogId) }
                .associateBy { it.correctDialogId }
        }

        // returns the setting only when its enable state differs from the conversation's mute state
        fun syncedSetting(conversation: Conversation): NotificationsSetting? {
            val setting = getConversationNotificationSetting(conversation)
            val enable = !conversation.isMute
            val oldEnable = setting.enable
            if (enable == setting.enable) {
                return null
            }
            setting.enable = enable
            if (AppNotificationManager.isVerboseLog()) {
                LogUtils.debug(
                    logTag,
                    "[Sync-Conversations] update ${NotificationsSetting.brief(setting)} by (c:${conversation.chatId},dId=${conversation.correctDialogId}), $oldEnable -> $enable"
                )
            }
            return setting
        }

        // Changes are written with upload off and only after the server sync, so the server does
        // not receive mute state that came from the conversations themselves.
        serverSpManager.runAfterSync {
            filtered().values
                .mapNotNull { syncedSetting(it) }
                .groupBy { it.type }
                .forEach { (type, list) ->
                    internalUpdateNotificationSettings(type, list, false, null)
                }
        }
    }

    /**
     * Stored rows without a dialog id are left out. For a duplicate dialog id the last row wins.
     */
    override fun getNotificationSettings(type: RowNotificationSetting.Type): List<NotificationsSetting> {
        val stored = localSettingManager?.getNotificationSettings(type)
            ?.filter { !TextUtils.isEmpty(it.dialogId) }
            ?: emptyList()
        val settings = LinkedHashMap(stored.associateBy { it.dialogId })
        // muted conversations without a stored setting are reported as disabled settings
        val muteDialogs = ConversationRouter.getDefault(uid).muteDialogs
        // Only conversations of the same group kind and with dialogType other than 2 are added.
        // Rows already stored take precedence, and the added settings are not persisted.
        for (conversation in muteDialogs) {
            if (conversation.isGroup == type.isGroup &&
                conversation.dialogType != 2 &&
                !settings.containsKey(conversation.correctDialogId)
            ) {
                val setting = getNotificationSetting(type, conversation.targetId, conversation.correctDialogId)
                setting.enable = false
                settings[conversation.correctDialogId] = setting
            }
        }
        return settings.values.toList()
    }

    fun internalRemoveNotificationSettings(
        type: RowNotificationSetting.Type, notificationSettings: List<NotificationsSetting>,
        uploadEnable: Boolean, listener: ((RequestResult) -> Unit)?
    ) {
        // Only settings of the given type that do not belong to a topic are removed. If none
        // remain, Success is delivered at once.
        val filtered = notificationSettings.filter { it.type == type && !it.belongsToTopic }
        if (filtered.isEmpty()) {
            RequestResult.run { listener.deliver(RequestResult.Success) }
            return
        }
        localSettingManager?.removeNotificationSettings(type, filtered) { result ->
            val databaseChanged = (result as? RequestResult.DataResult<*>)?.data == true
            LogUtils.info(
                logTag,
                "internal remove notification settings[$type], upload enable: $uploadEnable, database changed: $databaseChanged, targets: ${AppNotificationManager.describeSettings(filtered)}"
            )
            // Uploads happen only for a real change with upload on: v2 first, then "" for each
            // removed setting's sp key.
            if (databaseChanged && uploadEnable) {
                executeIgnoreException {
                    serverSpManager.submitMobileNotification()
                }
                executeIgnoreException {
                    filtered.batchUploadDialogRingtoneSp(uid, "", onResult = null)
                }
            }
            val conversations = filtered.map { it.conversation }
            // Mutes are cancelled even when the database did not change. With upload on, the
            // update event is posted before the listener runs.
            ConversationRouter.getDefault(uid).cancelMute(conversations) {
                LogUtils.info(logTag, "cancel mute: ${AppNotificationManager.describe(filtered)}")
                if (uploadEnable) {
                    EventManage.post(uid, "SET-UPDT-NTFY-SETTING-UPDATED", Unit)
                }
                RequestResult.run { listener.deliver(RequestResult.Success) }
            }
        } ?: RequestResult.run { listener.deliver(RequestResult.Success) }
    }

    fun internalSetNotificationSetting(
        type: RowNotificationSetting.Type,
        notification: NotificationsSetting,
        uploadEnable: Boolean,
        listener: ((RequestResult) -> Unit)?
    ) {
        // An exception setting equal to the default is removed instead of stored.
        if (notification.type.isException && NotificationSettingDiff.equalsDefault(notification)) {
            LogUtils.info(logTag, "auto remove notification setting when it's content equals default setting")
            this.removeNotificationSetting(type, notification, listener)
            return
        }
        // Read before the write, because both upload decisions compare against the stored row.
        val current = getNotificationSettingFromDatabase(
            type = type,
            refId = notification.tid,
            dialogId = notification.dialogId
        )
        val uploadV2 = NotificationSettingDiff.needUploadV2(
            notification, current
        ) && uploadEnable
        val uploadV3 = NotificationSettingDiff.needUploadV3(
            notification, current
        ) && uploadEnable
        LogUtils.debug(
            logTag,
            "internal set notification($notification),upload enable:$uploadEnable, upload v2: $uploadV2, upload v3: $uploadV3"
        )
        this.localSettingManager?.setNotificationSetting(type, notification) { result ->
            val databaseChanged = (result as? RequestResult.DataResult<*>)?.data == true
            // Uploads depend on both the pre-write diff and an actual database change. The
            // listener receives Success either way.
            if (databaseChanged) {
                if (uploadV2) {
                    executeIgnoreException {
                        serverSpManager.submitMobileNotification()
                    }
                }
                if (uploadV3) {
                    executeIgnoreException {
                        listOf(notification).batchUploadDialogRingtoneSp(uid, onResult = null)
                    }
                }
            }
            RequestResult.run { listener.deliver(RequestResult.Success) }
        } ?: RequestResult.run { listener.deliver(RequestResult.Success) }
    }

    /**
     * Replaces the whole set for the type. Existing non-topic settings whose dialog id is absent
     * from the new list are deleted.
     */
    fun internalSetNotificationSettings(
        type: RowNotificationSetting.Type, notificationSettings: List<NotificationsSetting>,
        uploadEnable: Boolean, listener: ((RequestResult) -> Unit)?
    ) {
        val delete: MutableList<NotificationsSetting> = ArrayList()
        val set: MutableSet<String?> = LinkedHashSet()
        notificationSettings.forEach {
            set.add(it.dialogId)
        }
        // getNotificationSettings also returns disabled entries for muted conversations without a
        // row. Those entries land in delete, and their mutes get cancelled.
        getNotificationSettings(type).forEach {
            if (!set.contains(it.dialogId) && !it.belongsToTopic) {
                delete.add(it)
            }
        }
        localSettingManager?.updateNotificationSettings(type, notificationSettings) { result ->
            val databaseChanged = (result as? RequestResult.DataResult<*>)?.data == true
            LogUtils.debug(
                logTag,
                "internal set notifications[$type], set: ${set.size}, delete:${delete.size}, upload enable: $uploadEnable, database changed:$databaseChanged"
            )

            // Nothing changed and nothing to delete, so uploads are skipped.
            if (!databaseChanged && delete.isEmpty()) {
                RequestResult.run { listener?.deliver(RequestResult.Success) }
                return@updateNotificationSettings
            }

            if (delete.isNotEmpty()) {
                executeIgnoreException {
                    // Deletion runs with upload off. The blank sp upload for deleted entries
                    // happens just below.
                    internalRemoveNotificationSettings(type, delete, false, null)
                }
            }
            if (uploadEnable) {
                executeIgnoreException {
                    delete.batchUploadDialogRingtoneSp(uid, "", onResult = null)
                }
                executeIgnoreException {
                    serverSpManager.submitMobileNotification()
                }
                // With upload on, the listener waits for this final upload instead of receiving
                // Success directly.
                notificationSettings.batchUploadDialogRingtoneSp(uid, onResult = listener)
            } else {
                RequestResult.run { listener?.deliver(RequestResult.Success) }
            }
        } ?: RequestResult.run { listener.deliver(RequestResult.Success) }
    }

    fun internalUpdateNotificationSettings(
        type: RowNotificationSetting.Type, list: List<NotificationsSetting>,
        uploadEnable: Boolean, listener: ((RequestResult) -> Unit)?
    ) {
        // An empty list delivers Success without touching the database.
        if (list.isEmpty()) {
            RequestResult.run { listener?.deliver(RequestResult.Success) }
            return
        }
        // v2 upload is needed when any setting is new or differs from the stored one
        val uploadV2 = list.any { setting ->
            !hasNotificationSetting(type, setting.tid) ||
                    NotificationSettingDiff.needUploadV2(getNotificationSetting(type, setting.tid), setting)
        }
        localSettingManager?.updateNotificationSettings(type, list) { result ->
            val databaseChanged = (result as? RequestResult.DataResult<*>)?.data == true
            LogUtils.debug(
                logTag,
                "internal update notifications[$type], list: ${list.size}, upload v2: $uploadV2, upload v3: $uploadEnable, database changed:$databaseChanged"
            )
            if (!databaseChanged) {
                RequestResult.run { listener?.deliver(RequestResult.Success) }
                return@updateNotificationSettings
            }
            if (uploadEnable) {
                if (uploadV2) {
                    executeIgnoreException {
                        serverSpManager.submitMobileNotification()
                    }
                }
                executeIgnoreException {
                    list.batchUploadDialogRingtoneSp(uid, onResult = null)
                }
            }
            // The listener runs before the update event is posted.
            RequestResult.run { listener?.deliver(RequestResult.Success) }
            if (uploadEnable) {
                EventManage.post(uid, "SET-UPDT-NTFY-SETTING-UPDATED", Unit)
            }
        } ?: RequestResult.run { listener.deliver(RequestResult.Success) }
    }

    companion object {
        /**
         * value, when given, replaces every setting's own v3 value, and "" clears the server
         * entry. Settings without an sp key are skipped. All entries share one server timestamp.
         */
        @WorkerThread
        fun List<NotificationsSetting>.batchUploadDialogRingtoneSp(
            uid: Long,
            value: String? = null,
            postResult: Boolean = true,
            onResult: ((RequestResult) -> Unit)?
        ) {
            // An empty list uploads nothing but still reports Success when a listener is given.
            if (isEmpty()) {
                LogUtils.info("BF109_Ntfy[$uid]", "batchUploadDialogRingtoneSp, skip upload empty list")
                if (onResult != null) {
                    RequestResult.run { onResult.deliver(RequestResult.Success, postResult) }
                }
                return
            }
            LogUtils.info(
                "BF109_Ntfy[$uid]",
                "batchUploadDialogRingtoneSp(${hashCode()}):${AppNotificationManager.describeSettings(this)}"
            )
            val serverTime = TcpClient.getInstance(uid).currentServerTime()
            val preferences = mapNotNull { setting ->
                setting.spKey?.let { spKey ->
                    val builder = SharedPreference.newBuilder()
                    builder.setType(SharedPreference.Type.DIALOG_RINGTONE)
                    builder.setKey(spKey)
                    builder.setValue(value ?: setting.v3SharedPreferenceValue ?: "")
                    builder.setLastUpdated(serverTime)
                    builder.build()
                }
            }
            ImSharedPreferenceExt.run {
                SettingManager.getInstance(uid).uploadSharedPreferences(preferences) { result ->
                    RequestResult.run { onResult.deliver(result, postResult) }
                }
            }
        }
    }

}
