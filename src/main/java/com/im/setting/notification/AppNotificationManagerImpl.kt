/*
 * Manages one user's notification settings by combining three sources. Global toggles are
 * delegated to a manager built over globalSp and ntfySp. Mention exceptions are delegated to
 * exceptionMentionManager. Per-conversation settings live in localSettingManager. onLogin
 * registers event observers that call tryDoInitialize until the local conversation load, the first
 * network sync and the ringtone manager are all ready. onLogout tears that state down so a later
 * login starts over. Writes go through the internal* methods: they update the local store and,
 * when the store reports a change and uploading is allowed, submit the mobile notification and
 * dialog ringtone preferences to the server. reset clears everything, and restoreFromPreference
 * drops server values for three seconds afterwards.
 */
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
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster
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
import com.im.setting.notification.model.NotificationSettingStore
import com.im.setting.notification.model.SettingDiff
import com.im.setting.notification.model.NotificationsSetting
import com.im.user.uinfo.UserAccountManager
import java.util.concurrent.Executor
import im.SharedPreference

class AppNotificationManagerImpl @JvmOverloads constructor(
    internal val globalSp: SettingPreferenceManager,
    uid: Long = globalSp.userId,
    internal val ntfySp: NoticeSettingStore = NoticeSettingStore(uid),
    val exceptionMentionManager: BaseNotificationManager =
        NotificationManagerFactory.createExceptionMentionManager(uid)
) : AppNotificationManager(uid), NoticeGlobalSettingManager,
    ExceptionMentionManager {

    /**
     * Every global toggle below goes through this delegate. It is built over the same globalSp and
     * ntfySp that onLogout and reset clear, so clearing those stores also clears what it reads.
     */
    private val noticeGlobalSettingManager: NoticeGlobalSettingManager =
        NotificationManagerFactory.createNoticeGlobalSettingManager(globalSp, ntfySp)
    internal val logTag: String = "BF109_Ntfy[$uid]"
    /**
     * Created lazily on first use and given this manager. Server submission, sync work scheduling
     * and the synchronizing check all go through it.
     */
    internal val serverSpManager by lazy { IMSPManager(uid, this) }
    val appRingtoneManager: AppRingtoneManager by lazy { AppRingtoneManager(ntfySp, uid) }

    override fun getRingtoneManager(): AppRingtoneManager = appRingtoneManager

    /**
     * Set only in onLogout's counterpart onLogin, so onLogout checks isInitialized before
     * unregistering in case logout runs without a prior login.
     */
    private lateinit var deregister: Unregisterable
    /**
     * initialized and initializeTask together guard tryDoInitialize so that at most one init task
     * is scheduled. onLogout resets both so the next login can initialize again.
     */
    internal var initialized = false
    internal var initializeTask: TaskRunner.TaskCallback? = null
    /**
     * Stays null until initialization provides it. While null, reads fall back to defaults and
     * every write just dispatches RequestResult.EmptyResult.
     */
    internal var localSettingManager: LocalNotificationSettingManager? = null
    /**
     * Wall-clock milliseconds of the last completed reset, where 0 means none.
     * restoreFromPreference compares against it and clears it.
     */
    private var lastResetTime = 0L

    /**
     * Each global getter and setter from here down is a plain pass-through to
     * noticeGlobalSettingManager, with no caching in this class.
     */
    override fun isShowDetailOnLockScreen(): Boolean {
        return noticeGlobalSettingManager.isShowDetailOnLockScreen()
    }

    override fun isSoundEnabled(): Boolean {
        return noticeGlobalSettingManager.isSoundEnabled()
    }

    override fun isNotificationEnabled(): Boolean {
        return noticeGlobalSettingManager.isNotificationEnabled()
    }

    override fun setNotDisturbEnabled(z: Boolean) {
        noticeGlobalSettingManager.setNotDisturbEnabled(z)
    }

    override fun isPreviewEnabled(): Boolean {
        return noticeGlobalSettingManager.isPreviewEnabled()
    }

    override fun isAutoPlay(): Boolean {
        return noticeGlobalSettingManager.isAutoPlay()
    }

    override fun setPreviewEnabled(z: Boolean) {
        noticeGlobalSettingManager.setPreviewEnabled(z)
    }

    override fun setPopupEnabled(z: Boolean) {
        noticeGlobalSettingManager.setPopupEnabled(z)
    }

    override fun setShowDetail(z: Boolean) {
        noticeGlobalSettingManager.setShowDetail(z)
    }

    override fun setShakeEnabled(z: Boolean) {
        noticeGlobalSettingManager.setShakeEnabled(z)
    }

    override fun isVibrateEnabled(): Boolean {
        return noticeGlobalSettingManager.isVibrateEnabled()
    }

    override fun isShowDetail(): Boolean {
        return noticeGlobalSettingManager.isShowDetail()
    }

    override fun setLedEnabled(z: Boolean) {
        noticeGlobalSettingManager.setLedEnabled(z)
    }

    override fun setShowDetailOnLockScreen(z: Boolean) {
        noticeGlobalSettingManager.setShowDetailOnLockScreen(z)
    }

    override fun isShakeEnabled(): Boolean {
        return noticeGlobalSettingManager.isShakeEnabled()
    }

    override fun setVibrateEnabled(z: Boolean) {
        noticeGlobalSettingManager.setVibrateEnabled(z)
    }

    override fun isPopupEnabled(): Boolean {
        return noticeGlobalSettingManager.isPopupEnabled()
    }

    override fun setSoundEnabled(z: Boolean) {
        noticeGlobalSettingManager.setSoundEnabled(z)
    }

    override fun isNotDisturbEnabled(): Boolean {
        return noticeGlobalSettingManager.isNotDisturbEnabled()
    }

    override fun setNotificationEnabled(z: Boolean) {
        noticeGlobalSettingManager.setNotificationEnabled(z)
    }

    override fun setAutoPlay(z: Boolean) {
        noticeGlobalSettingManager.setAutoPlay(z)
    }

    override fun setRingtoneEnabled(z: Boolean) {
        noticeGlobalSettingManager.setRingtoneEnabled(z)
    }

    override fun isRingtoneEnabled(): Boolean {
        return noticeGlobalSettingManager.isRingtoneEnabled()
    }

    override fun isLedEnabled(): Boolean {
        return noticeGlobalSettingManager.isLedEnabled()
    }

    override fun setInAppPreviewEnabled(enabled: Boolean) {
        noticeGlobalSettingManager.setInAppPreviewEnabled(enabled)
    }

    /**
     * The key, restricted by the NotDisturbTime.Type annotation, selects which not-disturb time
     * the pair is stored under or read from.
     */
    override fun setNotDisturbTime(
        time: Pair<Int, Int>?,
        @NoticeGlobalSettingManager.NotDisturbTime.Type key: String?
    ) {
        noticeGlobalSettingManager.setNotDisturbTime(time, key)
    }

    override fun getNotDisturbTime(@NoticeGlobalSettingManager.NotDisturbTime.Type key: String?): Pair<Int, Int> {
        return noticeGlobalSettingManager.getNotDisturbTime(key)
    }

    /**
     * The account-wide keys in globalSp are removed only when no account remains. Per-user state
     * is cleared on every logout.
     */
    override fun onLogout() {
        super.onLogout()
        //clear global sp when no account remains
        if (UserAccountManager.getInstance().accountCount == 0) {
            globalSp.remove("NOTICE_ALL_ACCOUNT")
            globalSp.remove("badgecounter_includemuted")
            globalSp.remove("badgecounter_includepublicgroups")
            globalSp.remove("badgecounter_includeunreadmessages")
            globalSp.remove("hidden_preview_when_locked")
            // Posted after removing the badge counter keys so that listeners of the unread mode
            // event see the reverted defaults.
            ApplicationUtil.postEvent(uid, null, "K_CONVERSATION_UNREAD_MODE_CHANGE", logTag)
        }
        this.ntfySp.clearAll()
        serverSpManager.onLogout()
        appRingtoneManager.onLogout()
        exceptionMentionManager.onLogout()
        // The local manager is dropped, any pending init task is cancelled, and initialized is
        // reset. Without this, tryDoInitialize would stay blocked by its guard after the next
        // login.
        localSettingManager?.onLogout()
        localSettingManager = null
        initializeTask?.cancel()
        initializeTask = null
        initialized = false
        if (this::deregister.isInitialized) {
            deregister.unregister()
        }
    }

    /**
     * Observers run on the main thread through the executor wrapper. Every branch returns false,
     * whereas the one-shot observers elsewhere in this class return true.
     */
    override fun onLogin() {
        super.onLogin()
        serverSpManager.onLogin()
        appRingtoneManager.onLogin()
        deregister = EventCompat.observe(
            uid, listOf(
                "SET-RINGTONE-INIT",
                "SET-CUSTOM-RINGTONE-UPDATE",
                "LOAD_LOCAL_CONVERSATION_FINISH",
                "DIALOG_FIRST_NET_SYNC_FINISH",
                "GROUP-PUSH-LEAVED"
            ), Executor { ApplicationUtil.runOnMain(it) }, false
        ) { message ->
            when (message.key) {
                "SET-RINGTONE-INIT" -> tryDoInitialize()
                "LOAD_LOCAL_CONVERSATION_FINISH", "DIALOG_FIRST_NET_SYNC_FINISH" -> {
                    // All three readiness events retry initialization because tryDoInitialize
                    // proceeds only when every condition holds. Whichever event arrives last
                    // triggers the scheduling.
                    tryDoInitialize()
                }

                "SET-CUSTOM-RINGTONE-UPDATE" -> {
                    // The event data must be a Map whose keys are the currently valid custom tone
                    // file ids. Any other payload ends the callback without checking.
                    val keys = (message.data as? Map<*, *>)?.keys as? Collection<String> ?: return@observe false
                    checkNotificationCustomTones(keys)
                }

                "GROUP-PUSH-LEAVED" -> {
                    (message.data as? GroupPushBean)?.let { bean ->
                        val type = RowNotificationSetting.Type.GroupException
                        // When the user leaves a group, the group exception setting keyed by the
                        // group id is dropped, along with the mention exception keyed by the
                        // dialog id.
                        getNotificationSettingOrNull(type, bean.groupId.toLong())
                            ?.let {
                                LogUtils.info(logTag, "on leaved group, remove setting: $it")
                                removeNotificationSetting(type, it)
                            }
                        findExceptionMention(bean.dialogId)?.let {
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
     * Reading this property attempts initialization as a side effect. The call that schedules the
     * init task can still read false, because the task runs as scheduled work.
     */
    override val isInitialized: Boolean
        get() {
            if (!initialized) {
                tryDoInitialize()
            }
            return initialized
        }

    /**
     * Does nothing if already initialized or a task is pending. It also does nothing while any
     * readiness check fails, or for a user that CurrentUser reports as not accessible. In those
     * cases a later event or property read retries.
     */
    private fun tryDoInitialize() {
        if (!initialized && initializeTask == null) {
            val localLoaded = ConversationRouter.getLoader(uid).isLocalLoaded()
            val firstNetSynced = ConversationUtils.isFirstNetSyncFinished(uid)
            if (localLoaded && firstNetSynced && appRingtoneManager.isInitialized()) {
                LogUtils.debug(logTag, "try initialize $this")
                // A local copy of uid is captured by the observer lambda below.
                val uid = uid
                val capturedDispatcher = EventCompat.defaultDispatcher(uid)
                if (CurrentUser.isUserAccessible(uid)) {
                    // If the database is not ready yet, a one-shot observer on
                    // "database_init_done" schedules the task instead.
                    if (DatabaseHelper.isInitialized(uid)) {
                        this.initializeTask = scheduleWork(invoke = NotificationInitTask(this))
                    } else {
                        // wait for the database before loading local settings
                        EventCompat.observe(
                            uid,
                            listOf("database_init_done"),
                            capturedDispatcher,
                            listenDestroy = true
                        ) {
                            // Re-checked inside the observer because another path may have
                            // initialized or scheduled a task while waiting for the database
                            // event.
                            if (!initialized && this.initializeTask == null) {
                                this.initializeTask = scheduleWork(invoke = NotificationInitTask(this))
                            }
                            true
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on scheduled work. Each stored setting that containsInvalidRingtones flags against the
     * valid ids is sorted into one of two lists. Settings with an empty V3 value are removed; the
     * rest are rewritten, which uploads their values.
     */
    private fun checkNotificationCustomTones(validCustomToneFileIds: Collection<String>) {
        scheduleWork {
            val toRemove = ArrayList<NotificationsSetting>()
            val toUpdate = ArrayList<NotificationsSetting>()
            for (setting in loadNotificationSettings(this@AppNotificationManagerImpl)) {
                if (NotificationSettingStore.containsInvalidRingtones(setting, validCustomToneFileIds)) {
                    if (TextUtils.isEmpty(setting.getV3SharedPreferenceValue())) {
                        toRemove += setting
                    } else {
                        toUpdate += setting
                    }
                }
            }

            // When nothing is flagged, the method returns early, so the update event below is
            // posted only after a real change.
            if (toRemove.isEmpty() && toUpdate.isEmpty()) {
                return@scheduleWork
            }
            LogUtils.info(
                logTag,
                "check custom tone files, ${toUpdate.size} settings should be updated, ${toRemove.size} settings should be removed"
            )

            if (toRemove.isNotEmpty()) {
                // Grouped by type because the internal methods handle one type per call, and the
                // remove path filters out any other type. executeIgnoreException keeps a failure
                // in one group from stopping the other groups.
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

            AppEventPoster.postNamedEvent(uid, "SET-UPDT-NTFY-SETTING-UPDATED", Unit)
        }
    }

    override fun submitMobileNotificationToServer(immediately: Boolean, callback: ((RequestResult) -> Unit)?) {
        serverSpManager.submitMobileNotificationToServer(immediately, onResult = callback)
    }

    /**
     * If a server sync is running, a one-shot observer waits for the IMSPManager tag event and
     * calls reset again with the same listener. Otherwise the whole reset runs as one sync work
     * item.
     */
    override fun reset(listener: ((RequestResult) -> Unit)?) {
        if (serverSpManager.isSynchronizing()) {
            LogUtils.warn(logTag, "reset but is synchronizing")
            EventCompat.observe(
                uid,
                listOf(IMSPManager.getTag()),
                EventCompat.defaultDispatcher(uid),
                listenDestroy = true
            ) {
                LogUtils.warn(logTag, "synchronizing finish, retry reset")
                reset(listener)
                true
            }
            return
        }

        serverSpManager.scheduleSyncWork(false) {
            // Removes the stored default setting of the type without uploading.
            // obtainNotificationSetting with refId 0 yields the stored default or a fresh one.
            fun resetLocalDefaultSetting(type: RowNotificationSetting.Type) {
                executeIgnoreException {
                    internalRemoveNotificationSettings(type, listOf(obtainNotificationSetting(type, 0L, null)), false, null)
                }
            }

            LogUtils.debug(logTag, "[RESET]start")

            //clear all local notification setting
            ntfySp.clearAll()
            setVibrateEnabled(true)
            resetLocalDefaultSetting(RowNotificationSetting.Type.PrivateDefault)
            resetLocalDefaultSetting(RowNotificationSetting.Type.GroupDefault)

            //sp upload plan
            val memSpMap = loadNotificationSettings(this)
                .asSequence()
                .mapNotNull { setting ->
                    setting.getSpKey()?.let { spKey ->
                        ImSharedPreferenceExt.run {
                            SharedPreference.Type.DIALOG_RINGTONE.buildSharedPreference(
                                spKey, if (setting.type.isException) "" else setting.getV3SharedPreferenceValue() ?: ""
                            )
                        }
                    }
                }
                .associateBy { it.key }
                .toMutableMap<String, SharedPreference?>()
            // Ringtone keys known for the user but missing from the map are also sent as "",
            // except the two default ringtone keys. For example, if the map holds k1 and the
            // loaded keys are k1, k2 and ringtone_single, then k2 is added, uploadSpLower is 1 and
            // the final upload has 2 entries.
            val memSpLosed = loadDialogRingtones(uid).filter {
                !memSpMap.containsKey(it) &&
                        !TextUtils.equals(it, "ringtone_single") &&
                        !TextUtils.equals(it, "ringtone_group")
            }
            LogUtils.debug(logTag, "[RESET]remain unprocessed keys:${memSpLosed.describeCollection()}")
            val uploadSpLower = memSpMap.size

            //set remained key sp to ''
            memSpLosed.forEach { key ->
                memSpMap[key] = ImSharedPreferenceExt.run {
                    SharedPreference.Type.DIALOG_RINGTONE.buildSharedPreference(key, "")
                }
            }

            LogUtils.debug(logTag, "[RESET]require upload local stored $uploadSpLower sp, finally upload ${memSpMap.size} sp")

            // Exception settings are removed straight from the local store, which bypasses the
            // internal path and its per-setting uploads. The server copies are instead covered by
            // the batch upload below.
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
            exceptionMentionManager.refreshExceptionMentions(null)

            //reset mute state
            val cm = ConversationRouter.getDefault(uid)
            val originSize = cm.muteDialogs.size
            executeIgnoreException {
                // A copy of muteDialogs is passed so that cancelMute works on a fixed list. The
                // log line compares the count before and after.
                cm.cancelMute(ArrayList(cm.muteDialogs)) {}
            }
            LogUtils.debug(logTag, "[RESET]cancel all mute: $originSize -> ${cm.muteDialogs.size}")

            // Both uploads ignore failures, and the listener always receives EmptyResult whatever
            // resp1 and resp2 hold.
            val resp1 = executeIgnoreException { serverSpManager.submitMobileNotificationToServer(force = true) }
            LogUtils.debug(logTag, "[RESET]submit MobileNotification, resp:$resp1")
            val resp2 = executeIgnoreException {
                ImSharedPreferenceExt.run { SettingManager.getInstance(uid).uploadSharedPreferences(memSpMap.values.filterNotNull()) }
            }
            LogUtils.debug(logTag, "[RESET]upload SharedPreferences, size:${memSpMap.size}, resp:$resp2")
            RequestResult.dispatch(listener, RequestResult.EmptyResult)

            // Stamped only after the uploads, so the three-second window in restoreFromPreference
            // starts once the reset has pushed its values.
            lastResetTime = System.currentTimeMillis()

            LogUtils.debug(logTag, "[RESET]finish")
            AppEventPoster.postNamedEvent(uid, "SET-UPDT-NTFY-SETTING-UPDATED", Unit)
        }
    }

    override fun restoreFromPreference(sp: SharedPreference) {
        LogUtils.warn(
            logTag,
            "receive sp from server, type: ${sp.type}, key: ${sp.key}, last updated: ${sp.lastUpdated}"
        )
        //ignore server sp shortly after a local reset, so the reset values are not overwritten
        if (lastResetTime != 0L && System.currentTimeMillis() - lastResetTime < 3000L) {
            return
        }
        // The first server value accepted after the window clears the stamp, so later values skip
        // the time check. For example, with a reset at t, a value at t+1000 is dropped and one at
        // t+3500 is applied.
        lastResetTime = 0L
        serverSpManager.syncSharedPreference(sp)
    }

    /**
     * Never returns null. When the local manager is missing or has no match, a fresh default
     * setting is created for this uid, and it is not stored.
     */
    override fun obtainNotificationSetting(
        type: RowNotificationSetting.Type,
        refId: Long,
        dialogId: String?
    ): NotificationsSetting {
        val local = localSettingManager?.obtainNotificationSetting(type, refId, dialogId)
        val ret = local ?: NotificationsSetting.create(uid, type, refId, dId = dialogId)
        return ret
    }

    override fun containsNotificationSetting(type: RowNotificationSetting.Type, refId: Long, dialogId: String?): Boolean {
        val manager = localSettingManager
        return manager != null && manager.containsNotificationSetting(type, refId, dialogId)
    }

    /**
     * All mention exception members from here to exceptionMentions are pass-throughs to
     * exceptionMentionManager.
     */
    override fun setExceptionMention(exceptionMention: ExceptionMention, end: ((RequestResult) -> Unit)?) {
        exceptionMentionManager.setExceptionMention(exceptionMention, end)
    }

    override fun removeExceptionMentions(dialogIdList: Collection<String>, listener: ((RequestResult) -> Unit)?) {
        exceptionMentionManager.removeExceptionMentions(dialogIdList, listener)
    }

    override fun findExceptionMention(dialogId: String): ExceptionMention? {
        return exceptionMentionManager.findExceptionMention(dialogId)
    }

    override fun addExceptionMention(exceptionMention: ExceptionMention, listener: ((RequestResult) -> Unit)?) {
        exceptionMentionManager.addExceptionMention(exceptionMention, listener)
    }

    override fun getOrCreateExceptionMention(conversation: Conversation): ExceptionMention {
        return exceptionMentionManager.getOrCreateExceptionMention(conversation)
    }

    override fun setDefaultExceptionMention(
        exceptionMention: ExceptionMention,
        enable: Boolean,
        end: ((RequestResult) -> Unit)?
    ) {
        exceptionMentionManager.setDefaultExceptionMention(exceptionMention, enable, end)
    }

    override fun refreshExceptionMentions(listener: ((RequestResult) -> Unit)?) {
        exceptionMentionManager.refreshExceptionMentions(listener)
    }

    override val defaultDialog: ExceptionMention
        get() = exceptionMentionManager.defaultDialog

    override val exceptionMentions: List<ExceptionMentionManager.ExceptionMentionConversation>
        get() = exceptionMentionManager.exceptionMentions

    /**
     * The public write methods always pass uploadEnable = true. Internal callers pass false when
     * the change already came from the server or from conversation mute state.
     */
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

    /**
     * Unlike callSuperRemoveNotificationSettings, this override runs the inherited removal on
     * scheduled work rather than on the caller's thread.
     */
    override fun removeNotificationSettings(type: RowNotificationSetting.Type, l: ((RequestResult) -> Unit)?) {
        scheduleWork {
            super.removeNotificationSettings(type, l)
        }
    }

    /**
     * Does nothing until initialized or for a null or empty collection. Otherwise, on sync work,
     * each setting whose enable flag disagrees with !isMute is flipped. For example, a muted
     * conversation whose setting has enable = true yields enable = false. The results are stored
     * per type without upload.
     */
    override fun syncConversationsMuteState(conversations: Collection<Conversation>?) {
        if (!isInitialized) {
            return
        }
        if (conversations == null || conversations.isEmpty()) {
            LogUtils.debug(logTag, "[Sync-Conversations] skip empty conversations")
            return
        }

        // Conversations with an empty dialog id are dropped. Duplicates by dialog id keep the last
        // one.
        fun filtered(): Map<String, Conversation> {
            return toConversationMap(conversations)
        }

        // returns the setting only when its enable state differs from the conversation's mute state
        fun syncedSetting(conversation: Conversation): NotificationsSetting? {
            val setting = getConversationSetting(conversation)
            val enable = !conversation.isMute
            val oldEnable = setting.enable
            if (enable == setting.enable) {
                return null
            }
            setting.enable = enable
            if (AppNotificationManager.isDebug) {
                LogUtils.debug(
                    logTag,
                    "[Sync-Conversations] update $setting by (c:${conversation.chatId},dId=${conversation.correctDialogId}), $oldEnable -> $enable"
                )
            }
            return setting
        }

        serverSpManager.scheduleSyncWork {
            filtered().values
                .mapNotNull { syncedSetting(it) }
                .groupBy { it.type }
                .forEach { (type, list) ->
                    internalUpdateNotificationSettings(type, list, false, null)
                }
        }
    }

    /**
     * Stored settings with a non-empty dialog id come first, keyed by dialog id, where a later
     * duplicate replaces an earlier one. Then, in muteDialogs order, each muted conversation of
     * the same group kind without a stored setting is added as a disabled setting. Conversations
     * with topicType 2 are skipped.
     */
    override fun getNotificationSettings(type: RowNotificationSetting.Type): List<NotificationsSetting> {
        val stored = localSettingManager?.getNotificationSettings(type)
            ?.filter { !TextUtils.isEmpty(it.dialogId) }
            ?: emptyList()
        val settings = LinkedHashMap(stored.associateBy { it.dialogId })
        // muted conversations without a stored setting are reported as disabled settings
        val muteDialogs = ConversationRouter.getDefault(uid).muteDialogs
        for (conversation in muteDialogs) {
            if (conversation.isGroup == type.isGroup &&
                conversation.topicType != 2 &&
                !settings.containsKey(conversation.correctDialogId)
            ) {
                val setting = obtainNotificationSetting(type, conversation.targetId, conversation.correctDialogId)
                setting.enable = false
                settings[conversation.correctDialogId] = setting
            }
        }
        return settings.values.toList()
    }

    /**
     * Only settings of the given type that do not belong to a topic are removed, and an empty
     * result dispatches EmptyResult at once. The server is updated, with ringtone values sent as
     * "", only when the store reports a change and upload is on.
     */
    fun internalRemoveNotificationSettings(
        type: RowNotificationSetting.Type, notificationSettings: List<NotificationsSetting>,
        uploadEnable: Boolean, listener: ((RequestResult) -> Unit)?
    ) {
        val filtered = notificationSettings.filter { it.type == type && !it.belongsToTopic }
        if (filtered.isEmpty()) {
            RequestResult.dispatch(listener, RequestResult.EmptyResult)
            return
        }
        localSettingManager?.removeNotificationSettings(type, filtered) { result ->
            val databaseChanged = (result as? RequestResult.DataResult<*>)?.data == true
            LogUtils.info(
                logTag,
                "internal remove notification settings[$type], upload enable: $uploadEnable, database changed: $databaseChanged, targets: ${filtered.describeSettings()}"
            )
            if (databaseChanged && uploadEnable) {
                executeIgnoreException {
                    serverSpManager.submitMobileNotificationToServer()
                }
                executeIgnoreException {
                    filtered.batchUploadDialogRingtoneSp(uid, "", onResult = null)
                }
            }
            // Mute is cancelled for every removed conversation even when the database did not
            // change. The listener fires only from cancelMute's callback.
            val conversations = filtered.map { it.conversation }
            ConversationRouter.getDefault(uid).cancelMute(conversations) {
                LogUtils.info(logTag, "cancel mute: ${filtered.describeSettings()}")
                if (uploadEnable) {
                    AppEventPoster.postNamedEvent(uid, "SET-UPDT-NTFY-SETTING-UPDATED", Unit)
                }
                RequestResult.dispatch(listener, RequestResult.EmptyResult)
            }
        } ?: RequestResult.dispatch(listener, RequestResult.EmptyResult)
    }

    /**
     * An exception setting that SettingDiff finds following its parent is removed instead of
     * stored. Both upload flags are computed against the stored value before the write, because
     * after the write the comparison would find no difference.
     */
    fun internalSetNotificationSetting(
        type: RowNotificationSetting.Type,
        notification: NotificationsSetting,
        uploadEnable: Boolean,
        listener: ((RequestResult) -> Unit)?
    ) {
        if (notification.type.isException && SettingDiff.isFollowingParent(notification)) {
            LogUtils.info(logTag, "auto remove notification setting when it's content equals default setting")
            this.removeNotificationSetting(type, notification, listener)
            return
        }
        val current = getNotificationSettingOrNull(
            type = type,
            refId = notification.tid,
            dialogId = notification.dialogId
        )
        val uploadV2 = SettingDiff.differsInEnableOrPreview(
            notification, current
        ) && uploadEnable
        val uploadV3 = SettingDiff.hasSettingChanged(
            notification, current
        ) && uploadEnable
        LogUtils.debug(
            logTag,
            "internal set notification($notification),upload enable:$uploadEnable, upload v2: $uploadV2, upload v3: $uploadV3"
        )
        this.localSettingManager?.setNotificationSetting(type, notification) { result ->
            val databaseChanged = (result as? RequestResult.DataResult<*>)?.data == true
            if (databaseChanged) {
                if (uploadV2) {
                    executeIgnoreException {
                        serverSpManager.submitMobileNotificationToServer()
                    }
                }
                if (uploadV3) {
                    executeIgnoreException {
                        listOf(notification).batchUploadDialogRingtoneSp(uid, onResult = null)
                    }
                }
            }
            RequestResult.dispatch(listener, RequestResult.EmptyResult)
        } ?: RequestResult.dispatch(listener, RequestResult.EmptyResult)
    }

    /**
     * Replaces the type's whole set. Any listed setting whose dialog id is absent from the new
     * list is deleted, topic settings excepted. For example, with d1 and d2 listed and d1 and d3
     * passed, d2 is deleted. Because getNotificationSettings includes synthesized muted entries,
     * muted conversations missing from the new list are unmuted through the remove path.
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

            if (!databaseChanged && delete.isEmpty()) {
                RequestResult.dispatch(listener, RequestResult.EmptyResult)
                return@updateNotificationSettings
            }

            // Deletions run without upload. Their server copies are cleared by the "" ringtone
            // upload below when uploading is enabled.
            if (delete.isNotEmpty()) {
                executeIgnoreException {
                    internalRemoveNotificationSettings(type, delete, false, null)
                }
            }
            if (uploadEnable) {
                executeIgnoreException {
                    delete.batchUploadDialogRingtoneSp(uid, "", onResult = null)
                }
                executeIgnoreException {
                    serverSpManager.submitMobileNotificationToServer()
                }
                // With upload on, the listener receives the result of this batch upload instead of
                // EmptyResult.
                notificationSettings.batchUploadDialogRingtoneSp(uid, onResult = listener)
            } else {
                RequestResult.dispatch(listener, RequestResult.EmptyResult)
            }
        } ?: RequestResult.dispatch(listener, RequestResult.EmptyResult)
    }

    /**
     * An empty list dispatches EmptyResult at once. uploadV2 is computed before the write and is
     * true if any setting is new or differs in enable or preview. The V3 ringtone upload runs
     * whenever the store changed and upload is on.
     */
    fun internalUpdateNotificationSettings(
        type: RowNotificationSetting.Type, list: List<NotificationsSetting>,
        uploadEnable: Boolean, listener: ((RequestResult) -> Unit)?
    ) {
        if (list.isEmpty()) {
            RequestResult.dispatch(listener, RequestResult.EmptyResult)
            return
        }
        // v2 upload is needed when any setting is new or differs from the stored one
        val uploadV2 = list.any { setting ->
            !containsNotificationSetting(type, setting.tid) ||
                    SettingDiff.differsInEnableOrPreview(obtainNotificationSetting(type, setting.tid), setting)
        }
        localSettingManager?.updateNotificationSettings(type, list) { result ->
            val databaseChanged = (result as? RequestResult.DataResult<*>)?.data == true
            LogUtils.debug(
                logTag,
                "internal update notifications[$type], list: ${list.size}, upload v2: $uploadV2, upload v3: $uploadEnable, database changed:$databaseChanged"
            )
            if (!databaseChanged) {
                RequestResult.dispatch(listener, RequestResult.EmptyResult)
                return@updateNotificationSettings
            }
            if (uploadEnable) {
                if (uploadV2) {
                    executeIgnoreException {
                        serverSpManager.submitMobileNotificationToServer()
                    }
                }
                executeIgnoreException {
                    list.batchUploadDialogRingtoneSp(uid, onResult = null)
                }
            }
            // The listener is dispatched before the update event is posted, and the event is
            // posted only for uploading calls.
            RequestResult.dispatch(listener, RequestResult.EmptyResult)
            if (uploadEnable) {
                AppEventPoster.postNamedEvent(uid, "SET-UPDT-NTFY-SETTING-UPDATED", Unit)
            }
        } ?: RequestResult.dispatch(listener, RequestResult.EmptyResult)
    }

    companion object {
        /**
         * Dialog ids that are empty are skipped, and a later conversation with the same dialog id
         * replaces an earlier one.
         */
        internal fun toConversationMap(conversations: Collection<Conversation>): Map<String, Conversation> {
            return conversations.asSequence()
                .filter { !TextUtils.isEmpty(it.correctDialogId) }
                .associateBy { it.correctDialogId }
        }

        /**
         * The conversation's setting with enable following its mute state, or null when it already
         * does.
         */
        internal fun syncMuteStateOf(conversation: Conversation, impl: AppNotificationManagerImpl): NotificationsSetting? {
            val setting = impl.getConversationSetting(conversation)
            val enable = !conversation.isMute
            if (enable == setting.enable) {
                return null
            }
            setting.enable = enable
            return setting
        }

        /**
         * Builds one DIALOG_RINGTONE preference per setting that has an sp key, all stamped with
         * the same server time. A null value sends each setting's own V3 value, or "" if it has
         * none. A non-null value such as "" is sent for every setting. An empty list skips the
         * upload and reports EmptyResult only if onResult is set.
         */
        @WorkerThread
        fun List<NotificationsSetting>.batchUploadDialogRingtoneSp(
            uid: Long,
            value: String? = null,
            postResult: Boolean = true,
            onResult: ((RequestResult) -> Unit)?
        ) {
            if (isEmpty()) {
                LogUtils.info("BF109_Ntfy[$uid]", "batchUploadDialogRingtoneSp, skip upload empty list")
                if (onResult != null) {
                    RequestResult.dispatch(onResult, RequestResult.EmptyResult, postResult)
                }
                return
            }
            LogUtils.info(
                "BF109_Ntfy[$uid]",
                "batchUploadDialogRingtoneSp(${hashCode()}):${AppNotificationManager.run { this@batchUploadDialogRingtoneSp.describeSettings() }}"
            )
            val serverTime = TcpClient.getInstance(uid).serverTime
            val preferences = mapNotNull { setting ->
                setting.getSpKey()?.let { spKey ->
                    val builder = SharedPreference.newBuilder()
                    builder.setType(SharedPreference.Type.DIALOG_RINGTONE)
                    builder.setKey(spKey)
                    builder.setValue(value ?: setting.getV3SharedPreferenceValue() ?: "")
                    builder.setLastUpdated(serverTime)
                    builder.build()
                }
            }
            ImSharedPreferenceExt.run {
                SettingManager.getInstance(uid).uploadSharedPreferences(preferences) { result ->
                    RequestResult.dispatch(onResult, result, postResult)
                }
            }
        }
    }

}
