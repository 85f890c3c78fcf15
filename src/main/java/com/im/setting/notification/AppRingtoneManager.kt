/*
 * Keeps, for one user, a map of custom notification tones keyed by file id. The map is backed by a
 * database table and mirrored to a server-side preference list. It also caches the device's
 * notification ringtones in a process-wide map. On login the code waits for the user database,
 * moves legacy preference data into the table, and loads the rows into memory. It then runs a sync
 * that downloads tone files that have no local path, writes the rows back, and marks the manager
 * initialized. Adding or deleting a tone works on a copy of the map: the copy is uploaded as the
 * preference list, and on success the same sync runs with the copy as its target set. Lists pushed
 * from the server enter through the same sync path. Progress is announced through named events on
 * AppEventPoster.
 */
package com.im.setting.notification

import android.media.RingtoneManager
import android.net.Uri
import android.text.TextUtils
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import com.zenlenix.database.DatabaseHelper
import com.zenlenix.database.RowNotificationSetting
import com.zenlenix.greendaogen.RowCustomToneDao
import com.zenlenix.utils.GsonUtils
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.PopTipUtils
import com.zenlenix.utils.TaskRunner
import com.zenlenix.utils.TasksManager
import com.zenlenix.utils.ThreadUtils
import com.google.gson.reflect.TypeToken
import com.im.R
import com.im.chat.message.attachment.FileAttachment
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster
import com.im.common.ktx.EventCompat
import com.im.common.ktx.Unregisterable
import com.im.common.ktx.awaitResult
import com.im.common.ktx.decodeBase64
import com.im.common.ktx.encodeBase64
import com.im.common.ktx.findLocalFile
import com.im.common.ktx.getTipsFromRes
import com.im.common.ktx.runOnWorker
import com.im.common.ktx.toUri
import com.im.common.manager.AbstractManager
import com.im.common.media.file.fileupdownload.DownloadTask
import com.im.common.network.tcp.TcpClient
import com.im.main.CurrentUser
import com.im.setting.manager.ImSharedPreferenceExt
import com.im.setting.manager.NoticeSettingStore
import com.im.setting.manager.SettingManager
import com.im.setting.notification.model.AppRingtone
import com.im.setting.notification.model.AppRingtone.CustomTone
import com.im.setting.notification.model.AppRingtone.NoneTone
import com.im.setting.notification.model.AppRingtone.SystemDefault
import com.im.setting.notification.model.AppRingtone.SystemTone
import com.im.setting.notification.model.RingtoneFileType
import com.lorrotor.ApplicationLoader
import im.SharedPreference
import org.json.JSONObject
import java.io.File
import java.util.Collections

/**
 * There is one instance per uid, reached through AppNotificationManager (see getInstanceForUid).
 * Its state lives from onLogin to onLogout.
 */
class AppRingtoneManager(ntfySp: NoticeSettingStore, uid: Long) : AbstractManager(uid) {

    private val ntfySp: NoticeSettingStore = ntfySp
    private val logTagWithUid = "${logTag}[$uid]"
    /**
     * The live map, keyed by fileId. replaceCustomTones swaps its contents under the instance
     * monitor, and getAllCustomTones copies it under the same monitor.
     */
    private val customTones: MutableMap<String, CustomTone> = mutableMapOf()
    /**
     * Becomes true only at the end of loadLocalCustomTones and false on logout. getAllCustomTones
     * throws while it is false, and addCustomTone defers its work until it is true.
     */
    private var initialized = false
    /**
     * The setter posts firstUpdateFinishedKey only on a false-to-true change. Setting true twice
     * posts once, and the reset to false on logout posts nothing, so the next login can post
     * again.
     */
    private var firstSyncFinished = false
        set(value) {
            val change = field != value
            field = value
            if (change && value) {
                AppEventPoster.postNamedEvent(
                    uid,firstUpdateFinishedKey,Unit
                )
                LogUtils.verbose(logTagWithUid, "app ringtone first sync finished")
            }
        }

    /**
     * The setter posts updatingStateKey with the new value only when the value actually changes. A
     * repeated true or false is ignored.
     */
    @Volatile
    private var syncing = false
        set(value) {
            if (field == value) {
                return
            }
            field = value
            AppEventPoster.postNamedEvent(
                uid,updatingStateKey,field
            )
        }
    /**
     * Holds the observer registered in onLogin so onLogout can unregister it.
     */
    private var deregisterable: Unregisterable? = null


    init {
        // Uids created before the device tones are loaded are queued, so loadSystemRingtones can
        // post "SET-SYSTEM-RINGTONE-INIT" to each of them once loading finishes.
        if (!isSystemRingtonesLoaded()) {
            systemToneInitUids.add(uid)
        }
    }

    fun getCustomToneCount() = customTones.size

    fun isSyncing(): Boolean = syncing

    /**
     * 获取所有自定义铃声
     * @return 所有自定义铃声，不能修改该集合
     */
    fun getAllCustomTones(): Collection<CustomTone> {
        if (!initialized) {
            throw UnsupportedOperationException("this method must be called after initialized")
        }
        // Starts a background sync for tones without local files but returns at once; the returned
        // values are a snapshot of the map taken when this is called.
        val snapshot = synchronized(this) { customTones.values.toList() }
        val needSync = snapshot.any { !it.isLocalFilePrepared() }
        if (needSync) {
            syncLocalCustomTones(customTones, null)
        }
        return snapshot
    }


    /**
     * Makes the given map the target set of tones. While another sync is running, the request is
     * dropped: the map is not applied and the callback fires immediately. Otherwise the flag is
     * raised, and scheduleSyncWork runs through scheduleWork, either at once or after a single
     * "database_init_done" event. The callback runs on whichever thread finishes the work.
     */
    internal fun syncLocalCustomTones(map: Map<String, CustomTone>, onSyncFinished: (() -> Unit)? = null) {
        if (syncing) {
            onSyncFinished?.invoke()
            return
        }
        synchronized(this){
            syncing = true
        }
        LogUtils.verbose(
            logTagWithUid,
            "schedule sync local custom tones, current total size:${customTones.size}"
        )
        val currentUid = uid
        val s = createLogTag()
        if (CurrentUser.isUserAccessible(currentUid)) {
            if (DatabaseHelper.isUserReady(currentUid)) {
                scheduleWork {
                    scheduleSyncWork(map, onSyncFinished)
                }
            } else {
                // 数据库初始化完成后再执行同步
                EventCompat.createEventObserver(currentUid, listOf("database_init_done"), s, oneShot = true) {
                    scheduleWork {
                        scheduleSyncWork(map, onSyncFinished)
                    }
                    true
                }
            }
        } else {
            // The user is not accessible, so the flag is cleared here; without this, later sync
            // requests would be ignored.
            synchronized(this){
                syncing = false
            }
            onSyncFinished?.invoke()
        }
    }

    /**
     * When the target differs from the current map, local file info is carried over before the
     * swap. Example: current {a, b} and target {b, c} give removeIds {a}. Tone b keeps its old
     * path and uri if the target copy has none, and c is downloaded below. The rows for removed
     * ids are deleted from the database.
     */
    private fun scheduleSyncWork(target: Map<String, CustomTone>, onSyncFinished: (() -> Unit)? = null) {
        if (target != customTones) {
            // This must be computed before replaceCustomTones, because after the swap the keys
            // equal the target keys.
            val removeIds = customTones.keys - target.keys
            for ((fileId, tone) in target) {
                val data = customTones[fileId] ?: continue
                tone.path = tone.path ?: data.path
                tone.uriString = tone.uriString ?: data.uriString
            }
            replaceCustomTones(target)
            if(removeIds.isNotEmpty()) {
                LogUtils.info(logTagWithUid, "sync local custom tones, require delete ${removeIds.size} tones")
                getCustomToneDao()?.deleteByKeyInTx(removeIds)
            }
        }
        try {

            // Listeners receive a copy of the map, not the live one.
            AppEventPoster.postNamedEvent(uid,"SET-CUSTOM-RINGTONE-UPDATE", customTones.toMap())
            LogUtils.info(logTagWithUid, "start sync local custom tones")
            var totalCount = 0
            var requireDownload = 0
            // The loop runs over a copy, so a concurrent replaceCustomTones does not disturb it.
            // The CustomTone objects themselves are shared with the map.
            val list: Collection<CustomTone> = customTones.toMap().values

            // Every tone becomes a database row. Prepared tones are converted as they are; the
            // others are downloaded synchronously on this worker thread with up to 3 retries.
            val entities = list.map {
                return@map if (it.isLocalFilePrepared()) {
                    it.toDbRow()
                } else {
                    // totalCount counts tones that needed a download, and requireDownload counts
                    // the downloads that produced a file. Example: 5 tones with 2 unprepared and 1
                    // found gives "require download:1/2".
                    totalCount += 1
                    val taskInfo =
                        RingtoneUploader.downloadFileSync(
                            it.fileId,
                            it.aesKey.decodeBase64(),
                            logTag = logTagWithUid,
                            maxRetryCount = 3
                        )
                    val file = taskInfo?.findLocalFile()
                    when {
                        file != null -> {
                            // Mutating the shared object updates the in-memory map before the row
                            // is written.
                            it.path = file.absolutePath
                            it.uriString = file.toUri().toString()
                            ++requireDownload
                            it.toDbRow()
                        }

                        else -> {
                            LogUtils.warn(
                                logTagWithUid,
                                "load file failed, load file info:${taskInfo != null}, failed to sync ${it.fileId}"
                            )
                            // On failure the row is still written, with a null path and a null
                            // uri.
                            it.path = null
                            it.uriString = null
                            it.toDbRow()
                        }
                    }
                }
            }
            if(entities.isNotEmpty()){
                LogUtils.info(
                    logTagWithUid,
                    "finish sync local custom tones, total entities: ${entities.size}, require download:${requireDownload}/" +
                            "$totalCount"
                )
                // Rows are inserted or replaced by key. A null DAO skips the write;
                // getCustomToneDao has already logged the reason.
                getCustomToneDao()?.insertOrReplaceInTx(entities)
            }else{
                LogUtils.info(
                    logTagWithUid,
                    "finish sync local custom tones, currently local custom tone is empty at database and memory"
                )
            }

        } catch (e: Exception) {
            LogUtils.errorWithThrowable(
                logTagWithUid,
                "sync local custom tones failed",
                e
            )
        }finally {
            synchronized(this){
                syncing = false
                firstSyncFinished = true
            }
            onSyncFinished?.invoke()
        }

    }

    /**
     * Synchronized on the same monitor as the synchronized(this) blocks.
     */
    @Synchronized
    private fun replaceCustomTones(map: Map<String, CustomTone>) {
        customTones.clear()
        customTones.putAll(map)
    }

    /**
     * If map equals the current tones, this returns without ever calling onResult. Otherwise the
     * values are serialized as a JSON list and uploaded as the CUSTOM_RINGTONE_LIST preference.
     * Success is reported only after the local sync has applied the map. Both outcomes reach
     * onResult on the main thread.
     */
    private fun uploadLocalCustomTonesToRemote(map: Map<String, CustomTone>, onResult: (Boolean) -> Unit) {
        if (map == customTones) {
            LogUtils.debug(
                logTagWithUid,
                "upload local custom tones to remote, local tones not change, skip"
            )
            return
        }
        val json = GsonUtils.toJson(map.values)
        with(ImSharedPreferenceExt) {
            SettingManager.getInstance(uid).uploadSharedPreference(
                SharedPreference.Type.CUSTOM_RINGTONE_LIST.buildSharedPreference(
                    "custom_ringtone_list",
                    json
                )
            ) { reqResp ->
                if (reqResp.isDataResult()) {
                    // If a sync is already running, this callback fires at once and the uploaded
                    // map is not applied locally by this call.
                    syncLocalCustomTones(map) {
                        if (ThreadUtils.isMainThread()) {
                            onResult(true)
                        } else {
                            ThreadUtils.runOnMain { onResult(true) }
                        }
                    }
                } else {
                    if (ThreadUtils.isMainThread()) {
                        onResult(false)
                    } else {
                        ThreadUtils.runOnMain { onResult(false) }
                    }
                }
            }
        }
    }


    /**
     * When the TCP client is unavailable, this fails synchronously through the listener and
     * returns null. Otherwise RingtoneUploader does the work and returns its task callback.
     */
    @AnyThread
    fun uploadRingtoneFile(
        @RingtoneFileType type: Int,
        file: File,
        uploadListener: RingtoneUploadCallback?
    ): TaskRunner.TaskCallback? {
        if (TcpClient.getInstance(uid).isUnavailable()) {
            uploadListener?.onFailed(16392)
            return null
        }
        return RingtoneUploader.addCustomTone(this, type, file, uploadListener)

    }

    /**
     * Shows the loading dialog first; both callbacks dismiss it. Before initialization, the upload
     * waits for one "SET-RINGTONE-INIT" event. onFailed also runs the interface's default
     * handling.
     */
    fun addCustomTone(@RingtoneFileType type: Int, fileAttachment: FileAttachment) {
        PopTipUtils.showDefaultLoadingDialog()
        val block: () -> Unit = {
            RingtoneUploader.addCustomToneFromAttachment(
                this,
                type,
                fileAttachment,
                object : RingtoneUploadCallback {
                    override fun onUploaded(
                        newRingtone: AppRingtone,
                        currentRingtones: Collection<AppRingtone>
                    ) {
                        PopTipUtils.showShortToastRes(R.string.ringtone_save_tip)
                        PopTipUtils.dismissLoadingDialogAsync()
                    }

                    override fun onFailed(code: Int) {
                        PopTipUtils.dismissLoadingDialogAsync()
                        super.onFailed(code)
                    }
                })
        }
        if (initialized) {
            block()
        } else {
            // 等待铃声初始化完成后再上传
            EventCompat.createEventObserver(
                uid,
                listOf("SET-RINGTONE-INIT"),
                EventCompat.buildTraceTag(uid),
                oneShot = true
            ) {
                block()
                true
            }
        }
    }

    /**
     * Re-runs the sync with the current map as the target. The map does not change, so the sync
     * only retries missing downloads.
     */
    fun resyncCustomTones() {
        syncLocalCustomTones(customTones, null)
    }

    /**
     * Works on a copy, so memory changes only after a successful upload and sync. A fileId that is
     * not present returns without calling the callback. The callback receives the success flag
     * together with the removed tone.
     */
    fun deleteCustomTone(customTone: CustomTone, onDeleteSuccess: ((Boolean, CustomTone) -> Unit)? = null) {
        val map = LinkedHashMap(customTones)
        map.remove(customTone.fileId) ?: return
        uploadLocalCustomTonesToRemote(map) {
            onDeleteSuccess?.invoke(it,customTone)
        }
    }

    /**
     * Returns the stored tone at once, even when its file is missing. In that case a background
     * sync is started unless one is already running.
     */
    fun getCustomTone(fileId: String?): CustomTone? {
        val customTone = customTones[fileId]
        if(customTone!=null&&!customTone.isLocalFilePrepared()) {
            if(!syncing) {
                LogUtils.warn(logTagWithUid, "custom tone file missed, sync local custom tones again")
                syncLocalCustomTones(customTones)
            }
        }
        return customTone
    }

    /**
     * The persistent observer marks the first sync done when share-response handling finishes
     * while no sync runs, so the flag can turn true without any tone sync. Loading then waits for
     * database readiness. If the user is not accessible, nothing loads and initialized stays
     * false.
     */
    override fun onLogin() {
        super.onLogin()
        deregisterable = EventCompat.createEventObserver(
            uid,
            listOf("SET-HANDLE-SHARE_RESP-FINISHED"),
            createLogTag()
        ) {
            if(!isSyncing()&&!firstSyncFinished){
                firstSyncFinished = true
            }
            false
        }
        val currentUid = uid
        val s = createLogTag()
        if (CurrentUser.isUserAccessible(currentUid)) {
            if (DatabaseHelper.isUserReady(currentUid)) {
                scheduleWork {
                    loadLocalCustomTones()
                }
            } else {
                EventCompat.createEventObserver(currentUid, listOf("database_init_done"), s, oneShot = true) {
                    scheduleWork {
                        loadLocalCustomTones()
                    }
                    true
                }
            }
        }

    }

    /**
     * Runs on a worker thread. First it migrates legacy preference data. The finally block removes
     * both legacy keys even if parsing fails, so the migration is tried only once per stored data.
     * Next it loads the table into memory. Finally it starts a sync when files are missing, sets
     * initialized and posts "SET-RINGTONE-INIT"; these last steps happen even when reading the
     * database failed.
     */
    private fun loadLocalCustomTones() {
        // 迁移旧版本 sp 中保存的自定义铃声到数据库
        if (ntfySp.contains("LOCAL_CUSTOM_TONES_LIST") || ntfySp.contains("CUSTOM_TONES_URI_MAPPING")) {
            try {
                LogUtils.info(logTagWithUid, "!!!RINGTONE migrate start!!!")
                val tonesJson = ntfySp.getString("LOCAL_CUSTOM_TONES_LIST", "")
                // Unparsable or empty JSON yields an empty map, so no rows are migrated from it.
                val oldTones: LinkedHashMap<String, CustomTone> =
                    try {
                        GsonUtils.fromJsonType(
                            tonesJson,
                            object : TypeToken<LinkedHashMap<String, CustomTone>>() {}.type
                        ) as? LinkedHashMap<String, CustomTone>
                    } catch (e: Exception) {
                        LogUtils.errorWithThrowable(
                            "BF109_JSON",
                            "json to value failed,source json:$tonesJson",
                            e
                        )
                        null
                    } ?: LinkedHashMap()
                val uriMappingJson = ntfySp.getString("CUSTOM_TONES_URI_MAPPING", "")
                // Maps each key to a (path, uri) pair, and only for files that still exist on
                // disk.
                val uriMapping = LinkedHashMap<String, Pair<String, String>>()
                if (!TextUtils.isEmpty(uriMappingJson)) {
                    try {
                        val jObj = JSONObject(uriMappingJson)
                        for (key in jObj.keys()) {
                            if (key !is String || TextUtils.isEmpty(key)) {
                                continue
                            }
                            val jsonObject = jObj.getJSONObject(key)
                            if (jsonObject != null && jsonObject.has("path")) {
                                val path = jsonObject.getString("path")
                                val file = File(path)
                                // Files that are missing are left out, so the migrated tone keeps
                                // whatever path it had in the old list.
                                if (file.exists()) {
                                    uriMapping[key] = path to file.toUri().toString()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        LogUtils.error(logTagWithUid, "failed to parse uri mapping")
                    } finally {
                        LogUtils.verbose(logTagWithUid, "read ${uriMapping.size} tone uri info from sp")
                    }
                }
                // Each old tone takes the path and uri from the mapping entry with the same key,
                // when one exists.
                val rows = oldTones.map { (key, value) ->
                    val pair = uriMapping[key]
                    if (pair != null) {
                        val (path, uriString) = pair
                        value.path = path
                        value.uriString = uriString
                    }
                    value.toDbRow()
                }
                if (rows.isNotEmpty()) {
                    LogUtils.warn(logTagWithUid, "update ${rows.size} tones by read old version sp")
                    getCustomToneDao()?.insertOrReplaceInTx(rows)
                }
            } catch (e: Exception) {
                LogUtils.errorWithThrowable(logTagWithUid, "failed to migrate custom ringtone", e)
            } finally {
                ntfySp.remove("LOCAL_CUSTOM_TONES_LIST")
                ntfySp.remove("CUSTOM_TONES_URI_MAPPING")
                LogUtils.info(logTagWithUid, "!!!RINGTONE migrate finish!!!")
            }
        }
        // A null DAO or an empty table both produce an empty map, which clears any tones held in
        // memory.
        try {
            replaceCustomTones(
                getCustomToneDao()?.queryBuilder()?.list()?.associate { it.fileId to it.toCustomTone() }
                    ?: emptyMap()
            )
            LogUtils.verbose(logTagWithUid, "load custom tones: ${customTones.size}")
        } catch (e: Exception) {
            LogUtils.errorWithThrowable(
                logTagWithUid,
                "failed to read local custom ringtone from database",
                e
            )
        } finally {
            val needSync = customTones.values.any { !it.isLocalFilePrepared() }
            if (needSync) {
                LogUtils.warn(
                    logTagWithUid,
                    "some custom tones does not prepared, require sync local custom tones"
                )
                if (TcpClient.getInstance(uid).connectState == TcpClient.ConnectState.connected) {
                    // While connected, this worker thread blocks until the sync callback releases
                    // the latch. As a result, initialized is set only after that sync finishes.
                    awaitResult<Any> { latch ->
                        syncLocalCustomTones(customTones) {
                            latch.consume(Unit)
                        }
                    }
                } else {
                    val currentUid = uid
                    val s = createLogTag()
                    if (CurrentUser.isUserAccessible(currentUid)) {
                        // The connection state is read again here; if it is still down, the sync
                        // waits for one "TCP-CONNECTED" event.
                        if (TcpClient.getInstance(currentUid).connectState == TcpClient.ConnectState.connected) {
                            syncLocalCustomTones(customTones)
                        } else {
                            EventCompat.createEventObserver(
                                currentUid,
                                listOf("TCP-CONNECTED"),
                                s,
                                oneShot = true
                            ) {
                                syncLocalCustomTones(customTones)
                                true
                            }
                        }
                    }
                }
            }
            LogUtils.error(logTagWithUid, "[INITIALIZED] $this")
            initialized = true
            AppEventPoster.postNamedEvent(uid,"SET-RINGTONE-INIT", Unit)
        }
    }

    fun isInitialized() = initialized
    /**
     * Resets the flags and drops the onLogin observer. The tone map is not cleared. Setting
     * firstSyncFinished to false posts no event.
     */
    override fun onLogout() {
        super.onLogout()
        firstSyncFinished = false
        initialized = false
        deregisterable?.unregister()
    }

    /**
     * Builds a tone from the downloaded file's info, using the server time and a Base64 form of
     * its key, with no local path. The new tone differs from the current map, so the upload
     * proceeds, and the sync that follows downloads the file. This blocks the worker thread until
     * then. Success is reported on the main thread with the live map values; failure is reported
     * on the calling thread.
     */
    @WorkerThread
    fun submitAddCustomToneRequest(
        @RingtoneFileType type: Int,
        fileInfo: DownloadTask,
        uploadListener: RingtoneUploadCallback?
    ) {
        val fileId = fileInfo.fileId
        val fileName = fileInfo.fileName
        val key = fileInfo.key
        val aesKeyBase64: String = key.encodeBase64()
        val customTone = CustomTone(
            type,
            fileName,
            fileId,
            TcpClient.getInstance(uid).serverTime,
            aesKeyBase64,
            null, null
        )
        val appRingtone = awaitResult<AppRingtone> { latch ->
            val newCustomTones = LinkedHashMap(customTones)
            newCustomTones[fileId] = customTone
            uploadLocalCustomTonesToRemote(newCustomTones) {
                latch.consume(if (it) customTone else null)
            }
        }
        if (appRingtone != null) {
            if (ThreadUtils.isMainThread()) {
                uploadListener?.onUploaded(appRingtone, customTones.values)
            } else {
                ThreadUtils.runOnMain { uploadListener?.onUploaded(appRingtone, customTones.values) }
            }
        } else {
            LogUtils.warn(
                logTagWithUid,
                "upload custom tone, sync to remote is failed, can't get new ringtone"
            )
            uploadListener?.onFailed(16389)
        }
    }

    /**
     * Runs only when checkLocalUpdate invokes the block. A value that cannot be parsed becomes an
     * empty list, and the sync treats that list as the full target set.
     */
    fun syncFromServer(sp: SharedPreference) {
        with(ImSharedPreferenceExt) { sp.checkLocalUpdate(uid) {
            val sourceJson = sp.value
            val newCustomTones: MutableList<CustomTone> =
                (try {
                    GsonUtils.fromJsonType(
                        sourceJson,
                        object : TypeToken<List<CustomTone>>() {}.type
                    ) as? List<CustomTone>
                } catch (e: Exception) {
                    LogUtils.errorWithThrowable(
                        "BF109_JSON",
                        "json to value failed,source json:$sourceJson",
                        e
                    )
                    null
                })?.toMutableList() ?: mutableListOf()
            LogUtils.debug(
                logTagWithUid,
                "[Sync-CustomTone] sp list:${AppNotificationManager.run { newCustomTones.describeCollection() }}"
            )
            // If fileIds repeat, associateBy keeps the last tone for each id.
            syncLocalCustomTones(newCustomTones.associateBy { it.fileId })
            true
        } }
    }


    /**
     * Returns null when the user database session is missing, and logs whether the database
     * reports itself ready.
     */
    private fun getCustomToneDao(): RowCustomToneDao? {
        val dao =
            DatabaseHelper.getUserSession(uid, DatabaseHelper.DBCategory.user.name)
        if (dao == null) {
            LogUtils.error(
                "BF109",
                "failed to get RowCustomToneDao, user dao session is null, db init? ${
                    DatabaseHelper.isUserReady(
                        uid
                    )
                }"
            )
        }
        return dao?.rowCustomToneDao
    }


    companion object {
        private const val logTag = "BF109_NtfyRingtone"
        const val SYNC_DELAY_MS = 5_000
        /**
         * This is 300 × 1024 = 307200 bytes.
         */
        const val MAX_FILE_SIZE = 300 * 1024

        const val MAX_TONE_COUNT = 20
        /**
         * Keyed by the ringtone URI string. It stays null until loadSystemRingtones has finished
         * once in this process.
         */
        private var systemRingtones: Map<String, AppRingtone>? = null
        fun isSystemRingtonesLoaded() = systemRingtones != null
        private var systemToneLoading = false
        /**
         * A synchronized set of uids waiting for the "SET-SYSTEM-RINGTONE-INIT" event, kept in
         * insertion order.
         */
        private val systemToneInitUids: MutableSet<Long> = Collections.synchronizedSet(LinkedHashSet())

        @JvmStatic
        fun getRingtoneType(fa: FileAttachment): Int {
            return RingtoneUploader.checkFileAttachment(fa)
        }

        /**
         * Resolved once, when the companion is initialized.
         */
        private val customToneVoiceName: String = R.string.nt_custom_tone_voice_fixed_name.getTipsFromRes()

        @JvmStatic
        @WorkerThread
        fun getRingtones(type: RowNotificationSetting.Type): List<AppRingtone> {
            if (!isSystemRingtonesLoaded()) {
                loadSystemRingtones()
            }
            return mutableListOf(
                AppRingtone.getDefaultRingtoneByType(type), NoneTone
            ).apply {
                addAll(systemRingtones!!.values)
            }
        }

        /**
         * Synchronized on the companion with a re-check inside, so concurrent callers trigger a
         * single load. A URI that repeats keeps the last title read for it.
         */
        @Synchronized
        @WorkerThread
        private fun loadSystemRingtones() {
            if (isSystemRingtonesLoaded()) {
                return
            }
            systemToneLoading = true
            val context = ApplicationLoader.getContext()
            val ringtones: MutableMap<String, AppRingtone> = mutableMapOf()
            val ringtoneManager = RingtoneManager(context)
            ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION)
            val cursor = ringtoneManager.cursor
            for (position in 0 until cursor.count) {
                val title =
                    ringtoneManager.getRingtone(position).getTitle(context)
                val ringtoneUri =  ringtoneManager.getRingtoneUri(position)
                ringtones[ringtoneUri.toString()] = SystemTone(
                    title,
                    ringtoneUri
                )
            }
            cursor.close()
            systemRingtones = ringtones
            // The set is copied and cleared under its own lock, so each waiting uid receives the
            // event once.
            val initUids = synchronized(systemToneInitUids) {
                systemToneInitUids.toList().also { systemToneInitUids.clear() }
            }
            initUids.forEach {
                AppEventPoster.postNamedEvent(it,"SET-SYSTEM-RINGTONE-INIT", Unit)
            }
            systemToneLoading = false
            LogUtils.verbose(logTag, "load system ringtones: ${ringtones.size}")
        }

        fun getCustomToneVoiceName(): String = customToneVoiceName

        /**
         * Resolves a stored title and sound. A null argument gives null. NoneTone and
         * SystemDefault are matched by URI regardless of title. Before the device tones load, the
         * result is either a SystemTone built from the arguments (when checking is off) or
         * SystemDefault. After loading, it is a lookup by URI string, which returns null for a
         * sound the device list does not contain.
         */
        fun getRingtone(title: String?, sound: String?, checkSystemToneValid: Boolean = true): AppRingtone? {
            if (title == null || sound == null) {
                return null
            }
            if (TextUtils.equals(sound, NoneTone.ringtoneUri.toString())) {
                return NoneTone
            }
            if (TextUtils.equals(sound, SystemDefault.ringtoneUri.toString())) {
                return SystemDefault
            }
            return if (systemRingtones == null) {
                if (!checkSystemToneValid) {
                    SystemTone(title, Uri.parse(sound))
                } else {
                    SystemDefault
                }
            } else {
                systemRingtones!![sound]
            }
        }

        @JvmStatic
        fun isSystemToneLoading() = systemToneLoading


        @JvmStatic
        @JvmOverloads
        fun getInstanceForUid(uid: Long = CurrentUser.getUserId()): AppRingtoneManager {
            return AppNotificationManager.getInstance(uid).getRingtoneManager()
        }

        @JvmStatic
        fun prepare() {
            if (isSystemRingtonesLoaded()) {
                return
            }
            runOnWorker {
                loadSystemRingtones()
            }
        }


        @JvmStatic
        fun warmUp() {
        }
    }
}
