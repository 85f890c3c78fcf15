/*
 * Keeps one account's notification settings in step with two kinds of server-side shared
 * preferences: a single mobile-notification JSON entry and per-dialog ringtone entries. Incoming
 * entries are queued by syncSharedPreference. pollPendingQueue then moves them onto a per-account
 * executor through scheduleSyncWork, where they are applied to the host
 * AppNotificationManagerImpl. Polling waits until the host is initialized and the first-update
 * event has arrived; dialog entries also wait until a mobile entry has been synced or the
 * share-response event marks it done. Each finished work posts this manager's tag as an event,
 * whose observer polls again, so the queue drains one batch at a time, and on a TCP connection
 * entries whose server update time is not positive are uploaded again.
 */
package com.im.setting.notification

import android.text.TextUtils
import androidx.annotation.WorkerThread
import com.zenlenix.database.ExceptionMention
import com.zenlenix.database.RowNotificationSetting
import com.zenlenix.utils.ExecutorsManager
import com.zenlenix.utils.LogUtils
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster
import com.im.chat.recent.ConversationRouter
import com.im.common.ktx.EventCompat
import com.im.common.ktx.Unregisterable
import com.im.common.ktx.await
import com.im.common.manager.AbstractManager
import com.im.setting.manager.ImSharedPreferenceExt
import com.im.setting.manager.SettingManager
import com.im.setting.notification.AppNotificationManager.Companion.describeCollection
import com.im.setting.notification.model.MobileNotificationParser
import com.im.setting.notification.model.NotificationsSetting
import com.im.setting.notification.model.SettingDiff
import im.SharedPreference
import im.SharedPreference.Type
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.abs

/**
 * Events reach this manager only after onLogin registers its observer; onLogout shuts down the
 * executor and unregisters that observer.
 */
class IMSPManager(uid: Long, private val host: AppNotificationManagerImpl) : AbstractManager(uid) {
    companion object {
        private val TAG = IMSPManager::class.java.simpleName

        fun getTag(): String = TAG

        /**
         * Groups settings by type in a LinkedHashMap, so the later batch calls see types in the
         * order they were first met, with each type's settings in arrival order.
         */
        private fun addSettingToBatch(
                map: LinkedHashMap<RowNotificationSetting.Type, MutableList<NotificationsSetting>>,
                type: RowNotificationSetting.Type, setting: NotificationsSetting
        ) {
            var settingList = map[type]
            if (settingList == null) {
                settingList = ArrayList()
                map[type] = settingList
            }
            settingList.add(setting)
        }

        /**
         * Records a mention only if it maps to a conversation for this uid, differs from what the
         * host already holds for that conversation, and is newer than any mention already
         * collected for the same dialogId. On an equal lastUpdate the first one stays; the result
         * says whether the map changed.
         */
        private fun collectExceptionMention(map: LinkedHashMap<String, ExceptionMention>,
                                            manager: IMSPManager,
                                            mention: ExceptionMention?): Boolean {
            if (mention == null) {
                return false
            }
            val conversation = with(ConversationMuteHelper) { mention.getConversation(manager.uid) } ?: return false
            val origin = manager.host.getOrCreateExceptionMention(conversation)
            if (with(ConversationMuteHelper) { origin.isSameDialog(mention) }) {
                return false
            }

            val temp = map[mention.dialogId]
            if (temp != null && temp.lastUpdate >= mention.lastUpdate) {
                return false
            }
            map[mention.dialogId] = mention
            return true
        }
    }

    /**
     * Set while a retry upload is queued or running, so repeated TCP-CONNECTED events do not queue
     * a second retry.
     */
    private var retryScheduled = false
    /**
     * Gate for dialog ringtone entries: until this is true, pollPendingQueue only handles a
     * mobile-notification entry found at the head of the queue.
     */
    private var mobileNotificationSynced = false
    /**
     * Set by the first-update event; before that, pollPendingQueue takes nothing from the queue.
     */
    private var dialogRingtoneSynced = false

    private val logTag = "BF109_NtfyIMSP[$uid]"
    /**
     * A concurrent queue, because entries are offered by callers of syncSharedPreference and
     * drained from event callbacks.
     */
    private val pendingQueue: Queue<SharedPreference> = ConcurrentLinkedQueue()
    private var deregisterable: Unregisterable? = null

    private fun isMobileNotificationSp(sp: SharedPreference): Boolean {
        return sp.type == SharedPreference.Type.NOTIFICATION && sp.key == "mobileNotification"
    }

    private fun isDialogRingtoneSp(sp: SharedPreference): Boolean {
        return sp.type == SharedPreference.Type.DIALOG_RINGTONE && sp.key.startsWith("ringtone_")
    }

    /**
     * Synchronized so that the check and the set of retryScheduled happen as one step when events
     * arrive close together.
     */
    @Synchronized
    private fun retryUploadSharedPreferences() {
        val router = ConversationRouter.getInstance(uid)
        // Goes on only when the conversation router is loaded and reports hasMore(); otherwise
        // this retry is dropped, not deferred.
        if (!(router.isLoaded && router.hasMore())) {
            return
        }

        if (retryScheduled || isSynchronizing()) {
            return
        }

        LogUtils.info(logTag, "retry upload when tcp connected")
        retryScheduled = true
        val fun1 = fun() {
            val s = Type.DIALOG_RINGTONE.toString()
            val map = SettingManager.getInstance(uid).getServerSpUpdateTimeMap()
            // A dialog entry counts as pending when its recorded server update time is zero or
            // negative. A negative time carries the update time to send, so -500 gives (spKey,
            // 500), while zero gives (spKey, null).
            val sharedPreferencesOfDialogToBeSubmit = map.mapNotNull { (key, value) ->
                if (key.startsWith(s) && value <= 0L) {
                    val spKey = key.removePrefix("$s-")
                    val spValue = if (value < 0L) -value else null
                    Pair(spKey, spValue)
                } else {
                    null
                }
            }

            with(ImSharedPreferenceExt) {
                // The mobile entry is sent again when its own server time is negative or any
                // dialog entry is pending. force skips the isSynchronizing check, which would
                // otherwise see this very work running on the executor and return EmptyResult.
                if (SettingManager.getInstance(uid).getServerSpUpdateTime(Type.NOTIFICATION, "mobileNotification") < 0L
                        || sharedPreferencesOfDialogToBeSubmit.isNotEmpty()) {
                    LogUtils.debug(logTag, "retry upload MobileNotification")
                    await<Any?> {
                        submitMobileNotificationToServer(force = true, onResult = this::consume)
                    }
                }

                if (sharedPreferencesOfDialogToBeSubmit.isNotEmpty()) {
                    LogUtils.debug(logTag, "retry upload dialog ringtones: " +
                            sharedPreferencesOfDialogToBeSubmit.describeCollection())

                    val toBeSubmitSpList = ArrayList<SharedPreference>()
                    for (dialogPair in sharedPreferencesOfDialogToBeSubmit) {
                        val spKey = dialogPair.first
                        val dialogSetting: NotificationsSetting? = host.getSettingBySpKey(spKey)
                        // Known settings are sent with their v3 value and the pending time. The
                        // two default keys are skipped when no setting exists for them, and any
                        // other missing key is sent with an empty value and no time.
                        if (dialogSetting != null) {
                            val sp = Type.DIALOG_RINGTONE.buildSharedPreference(
                                    spKey, dialogSetting.getV3SharedPreferenceValue() ?: "", dialogPair.second)
                            toBeSubmitSpList.add(sp)
                        } else if (spKey == "ringtone_group" || spKey == "ringtone_single") {
                            continue
                        } else {
                            toBeSubmitSpList.add(Type.DIALOG_RINGTONE.buildSharedPreference(spKey, ""))
                        }
                    }

                    await<Any?> {
                        SettingManager.getInstance(uid).uploadSharedPreferences(toBeSubmitSpList,
                                onResult = this::consume)
                    }
                }
            }

            // Cleared at the end of the work, so the next TCP-CONNECTED event can schedule another
            // retry.
            retryScheduled = false
        }
        scheduleSyncWork(syncWork = fun1)
    }

    /**
     * Logs only on the change from false to true; a call with the current value does nothing.
     */
    private fun setMobileNotificationSynced(sync: Boolean) {
        if (mobileNotificationSynced == sync) {
            return
        }
        mobileNotificationSynced = sync
        if (sync) {
            LogUtils.verbose(logTag, "MobileNotification first sync finished")
        }
    }

    // called on executor
    @WorkerThread
    private fun syncDialogRingtoneSharedPreferences(sharedPreferences: Collection<SharedPreference>) {
        LogUtils.debug(logTag, "[Sync-DialogRingtone] src sp list:" + sharedPreferences.size)
        // Raised by any default change or any non-empty batch, and decides whether the UI event is
        // posted at the end.
        var needUpdateUi = false
        val settingsToBeRemoved = LinkedHashMap<RowNotificationSetting.Type, MutableList<NotificationsSetting>>()
        val batchToBeUpdate = LinkedHashMap<RowNotificationSetting.Type, MutableList<NotificationsSetting>>()
        val exMentionsToBeUpdate = LinkedHashMap<String, ExceptionMention>()
        for (sp in sharedPreferences) {
            // Returns false for a missing or unparseable key. Exception-type entries are only
            // collected here and applied in batches after the loop, while default entries are
            // applied at once.
            val fn = fun(sp: SharedPreference): Boolean {
                val spKey = sp.key ?: return false
                val value: String = sp.value ?: ""

                val spKeyParseResult = NotificationsSetting.parseSpKey(uid, spKey)
                if (spKeyParseResult == null) {
                    LogUtils.warn(logTag, "[Sync-DialogRingtone] failed update for " + spKey +
                            ", there is not a valid type and refId" + ", value is :" + value)
                    return false
                }

                val (dialogType, dId, tId) = spKeyParseResult
                val dialogSetting = host.obtainNotificationSetting(dialogType, dId, tId)
                if (AppNotificationManager.isDebug) {
                    LogUtils.verbose(logTag, "[Sync-DialogRingtone] sync [" + dialogSetting + "] by sp: " + spKey)
                }

                // An empty value clears the setting, but a dialog id of zero is never queued for
                // removal.
                if (TextUtils.isEmpty(value)) {
                    if (dId != 0L) {
                        addSettingToBatch(settingsToBeRemoved, dialogType, dialogSetting)
                    }
                } else {
                    // The v3 value is stored on the setting, and the converted mention takes the
                    // entry's lastUpdated, so collectExceptionMention can keep the newest one per
                    // dialog.
                    val mention = V4MigrationStep.toMentionFromV3(dialogSetting, value)
                    dialogSetting.setV3SharedPreferenceValue(value)
                    mention?.lastUpdate = sp.lastUpdated
                    val isExceptionType = dialogType.isException

                    if (isExceptionType) {
                        val followParent = SettingDiff.isFollowingParent(dialogSetting)
                        // With no mention, or one equal to the host default dialog, a setting that
                        // follows its parent is removed if it is stored, and is updated otherwise.
                        // A mention of its own always means an update.
                        if (mention == null || with(ConversationMuteHelper) { mention.isSameDialog(host.defaultDialog) }) {
                            if (followParent) {
                                if (host.containsNotificationSetting(dialogType, dialogSetting.tid, dialogSetting.dialogId)) {
                                    addSettingToBatch(settingsToBeRemoved, dialogType, dialogSetting)
                                }
                            } else {
                                addSettingToBatch(batchToBeUpdate, dialogType, dialogSetting)
                            }
                        } else {
                            addSettingToBatch(batchToBeUpdate, dialogType, dialogSetting)
                        }
                        collectExceptionMention(exMentionsToBeUpdate, this, mention)
                    } else {
                        // sp must be the default notification setting
                        needUpdateUi = true

                        LogUtils.verbose(logTag, "[Sync-DialogRingtone]update default at type $dialogType")
                        await<Any?> {
                            host.internalSetNotificationSetting(dialogType, dialogSetting, false,
                                    this::consume)
                        }

                        if (mention != null) {
                            await<Any?> {
                                host.setDefaultExceptionMention(mention, false, this::consume)
                            }
                        }
                    }
                }

                return true
            }
            with(ImSharedPreferenceExt) {
                sp.checkLocalUpdate(uid, fn)
            }
        }

        // Removals run per type before any updates, in the order the types were first seen.
        if (settingsToBeRemoved.isNotEmpty()) {
            for (settingsAtType in settingsToBeRemoved) {
                LogUtils.verbose(logTag, "[Sync-DialogRingtone] batch remove " + settingsAtType.value.size
                        + " sp at " + settingsAtType.key)
                await<Any?> {
                    host.internalRemoveNotificationSettings(settingsAtType.key, settingsAtType.value, false,
                            this::consume)
                }
            }
            needUpdateUi = true
        }

        if (batchToBeUpdate.isNotEmpty()) {
            for (settingsAtType in batchToBeUpdate) {
                // Only exception types are sent; entries reach this map only from the exception
                // branch, so no type is actually skipped.
                if (settingsAtType.key.isException) {
                    LogUtils.verbose(logTag, "[Sync-DialogRingtone] batch update " + settingsAtType.value.size
                            + " sp at " + settingsAtType.key)
                    await<Any?> {
                        host.internalUpdateNotificationSettings(settingsAtType.key, settingsAtType.value, false,
                                this::consume)
                    }
                }
            }
            needUpdateUi = true
        }

        if (exMentionsToBeUpdate.isNotEmpty()) {
            needUpdateUi = true
            LogUtils.info(logTag, "[Sync-DialogRingtone]detect " + exMentionsToBeUpdate.size + " v3 sp which has v4 fields")

            // The batch is stamped with the newest lastUpdate among the collected mentions; the
            // map is non-empty here, so maxOf does not throw.
            val ts = exMentionsToBeUpdate.values.maxOf { it.lastUpdate }
            await<Any?> {
                host.exceptionMentionManager.setLocalExceptionMentions(exMentionsToBeUpdate.values, ts, false,
                        this::consume)
            }
        }

        LogUtils.debug(logTag, "[Sync-DialogRingtone] finish, updated = $needUpdateUi")
        if (needUpdateUi) {
            // One event covers the whole batch and is posted only when something changed.
            AppEventPoster.postNamedEvent(uid, "SET-UPDT-NTFY-SETTING-UPDATED", Unit)
        }
    }

    @WorkerThread
    private fun syncMobileNotificationSp(sp: SharedPreference) {
        with(ImSharedPreferenceExt) {
            // When checkLocalUpdate returns true, the local copy is pushed to the server
            // instead. Its time is the absolute update-time difference.
            if (sp.checkLocalUpdate(uid) { sPref ->
                        if (!TextUtils.isEmpty(sPref.value)) {
                            with(MobileNotificationParser) { host.applyMobileNotificationJson(sPref.lastUpdated, sPref.value) }
                        }
                        true
                    }) {
                LogUtils.warn(logTag, "[Sync-MobileNotification] upload instead")
                submitMobileNotificationToServer(true, abs(sp.getUpdateTimeDiff(uid)))
            }
        }
    }

    /**
     * Name of this manager's own executor, on which every sync work of this account runs in order.
     */
    private fun getExecutorName(): String = "${TAG}[$uid]"

    /**
     * False when the executor has not been created or has no running task.
     */
    fun isSynchronizing(): Boolean {
        val executor = ExecutorsManager.getExecutor(getExecutorName())
        return executor != null && executor.activeCount > 0
    }

    /**
     * Checks run in order: empty queue, host not initialized or first update missing, then work
     * already running. Only the head is tested for a mobile entry; otherwise every dialog entry in
     * the queue is taken as one batch. For [dialogA, mobile, dialogB] with mobile already synced,
     * dialogA and dialogB go together, and mobile waits for the poll that follows that work.
     */
    internal fun pollPendingQueue() {
        if (pendingQueue.isEmpty()) {
            return
        }
        if (!host.isInitialized || !dialogRingtoneSynced) {
            LogUtils.verbose(logTag, "skip poll when initialize state invalid, host initialized: " + host.isInitialized
                    + ", first sync ringtone finished: " + dialogRingtoneSynced)
            return
        }

        if (isSynchronizing()) {
            LogUtils.warn(logTag, "skip poll when synchronizing")
            return
        }

        val polledSp = pendingQueue.peek() ?: return

        if (isMobileNotificationSp(polledSp)) {
            // The mobile entry leaves the queue before its work is scheduled, so the next poll
            // cannot pick it again. The synced flag is set only after it is applied, and that is
            // what lets dialog entries through.
            pendingQueue.poll()
            LogUtils.info(logTag, "poll mobile sp")
            scheduleSyncWork {
                syncMobileNotificationSp(polledSp)
                setMobileNotificationSynced(true)
            }
            return
        }

        if (!mobileNotificationSynced) {
            LogUtils.warn(logTag, "skip poll when first sync mobile is not finished")
            return
        }

        // The LinkedHashSet keeps queue order and merges equal entries; removeAll then drops every
        // equal copy from the queue.
        val dialogsSps = pendingQueue.mapNotNullTo(LinkedHashSet()) {
            if (isDialogRingtoneSp(it)) it else null
        }

        if (dialogsSps.isEmpty()) {
            LogUtils.verbose(logTag, "skip poll, there is not any dialog ringtone sp required to be update")
            return
        }
        pendingQueue.removeAll(dialogsSps)

        if (AppNotificationManager.isDebug) {
            LogUtils.info(logTag, "poll dialogs sp: " +
                    dialogsSps.map { it.key }.describeCollection())
        } else {
            LogUtils.info(logTag, "poll dialogs sp: " + dialogsSps.size)
        }
        scheduleSyncWork {
            syncDialogRingtoneSharedPreferences(dialogsSps)
        }
    }

    /**
     * Wraps syncWork so that a thrown Exception is logged and the lines after it still run. With
     * pollAfterWork true, the manager's tag is posted with payload true, and the observer from
     * onLogin calls pollPendingQueue for the next batch.
     */
    internal fun scheduleSyncWork(pollAfterWork: Boolean = true, syncWork: () -> Unit) {
        // location of the caller, used to tag the log lines of this work
        val callsite = EventCompat.getCallerLocation(2)

        scheduleWork(getExecutorName()) {
            LogUtils.verbose(logTag, "")
            LogUtils.verbose(logTag, callsite + " sync work(${this.hashCode()}) ↓↓↓")

            try {
                syncWork.invoke()
            } catch (e: Exception) {
                LogUtils.errorWithThrowable(logTag, "sync work on exception", e)
            }

            LogUtils.verbose(logTag, callsite + " sync work(${this.hashCode()}) ↑↑↑")
            LogUtils.verbose(logTag, "")

            if (pollAfterWork) {
                AppEventPoster.postNamedEvent(uid, getTag(), true)
            }
        }
    }

    /**
     * Without force, this skips while sync work is running; both skips report
     * RequestResult.EmptyResult. When time is given, it is attached to the built entry.
     */
    fun submitMobileNotificationToServer(force: Boolean = false, time: Long? = null, onResult: ((RequestResult) -> Unit)? = null) {
        if (!force && isSynchronizing()) {
            onResult?.invoke(RequestResult.EmptyResult)
            return
        }

        val strJson = with(MobileNotificationParser) { host.buildMobileNotificationJson() }
        if (TextUtils.isEmpty(strJson)) {
            onResult?.invoke(RequestResult.EmptyResult)
            return
        }
        LogUtils.info(logTag, "submit mobile notification to server")
        with(ImSharedPreferenceExt) {
            SettingManager.getInstance(uid).uploadSharedPreference(
                    Type.NOTIFICATION.buildSharedPreference("mobileNotification", strJson, time),
                    onResult = onResult)
        }
    }

    override fun onLogin() {
        super.onLogin()

        // firstUpdateFinishedKey comes from AbstractManager; getTag() is the event that
        // scheduleSyncWork posts after each work.
        val events = listOf("TCP-CONNECTED",
                "SET-HANDLE-SHARE_RESP-FINISHED",
                firstUpdateFinishedKey, getTag())

        deregisterable = EventCompat.createEventObserver(uid, events, getExecutorName(), false) {
            when (it.target) {
                "TCP-CONNECTED" -> {
                    retryUploadSharedPreferences()
                }
                "SET-HANDLE-SHARE_RESP-FINISHED" -> {
                    // Marks the mobile entry as synced when no work is running and none has been
                    // synced yet, so dialog entries are not held back waiting for one.
                    if (!isSynchronizing() && !mobileNotificationSynced) {
                        setMobileNotificationSynced(true)
                        pollPendingQueue()
                    }
                }
                firstUpdateFinishedKey -> {
                    dialogRingtoneSynced = true
                    pollPendingQueue()
                }
                getTag() -> {
                    // Only payload true polls, which is the value scheduleSyncWork posts.
                    if (it.payload == true) {
                        pollPendingQueue()
                    }
                }
            }
            false
        }
    }

    override fun onLogout() {
        super.onLogout()

        // Shutting down the executor stops further sync work for this uid; the event observer is
        // dropped after that.
        ExecutorsManager.getExecutor(getExecutorName())?.shutdown()
        deregisterable?.unregister()
    }

    /**
     * Only mobile and dialog ringtone entries for a logged-in account are queued. Each accepted
     * entry triggers a poll at once, which does nothing while any gate in pollPendingQueue is
     * closed.
     */
    internal fun syncSharedPreference(sp: SharedPreference) {
        if (isLoggedIn() && (isMobileNotificationSp(sp) || isDialogRingtoneSp(sp))) {
            pendingQueue.offer(sp)
            pollPendingQueue()
            return
        }

        LogUtils.warn(logTag, "skip sync sp when condition invalid: " +
                isLoggedIn() + ", " + isMobileNotificationSp(sp) + " ," + isDialogRingtoneSp(sp))
    }

}
