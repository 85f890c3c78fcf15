/*
 * Tracks manually started file downloads for one user: each file is a row stored through
 * ManualDownloadDBHelper and mirrored in rowCache, which loadFromDb fills once. Transfers run
 * through FileTranslateHelper, with one DownloadCallback per file id kept in downloadCallbacks.
 * Public operations change row state, write the rows, then call notifyStateChanged. That call, on
 * a background task, restarts stored downloading rows and tells each StateListener whether any
 * exist. Callback results are written in batches by queueUpdate, and message deletions reported by
 * MsgCenter trigger scheduleCleanup, which drops rows whose message or saved file is gone.
 */
package com.im.common.filetransfer.manual

import android.text.TextUtils
import com.zenlenix.CallbackUtils
import com.zenlenix.database.Conversation
import com.zenlenix.database.RowManualDownload
import com.zenlenix.utils.ExecutorsManager
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.TaskRunner
import com.im.chat.message.attachment.FileAttachment
import com.im.chat.message.constant.MsgTypeEnum
import com.im.chat.message.constant.SessionTypeEnum
import com.im.chat.message.imMsgCenter.ImMessageCache
import com.im.chat.message.imMsgCenter.MsgCenter
import com.im.chat.message.model.DefaultImplMessage
import com.im.chat.recent.ConversationRouter
import com.im.chat.recent.ConversationUtils
import com.im.chat.recent.getConversationName
import com.im.chat.recent.getTopicsMap
import com.im.chat.recent.resolveRootConversation
import com.im.common.ktx.work
import com.im.common.media.file.FilePathUtils
import com.im.common.media.file.fileupdownload.DownloadTask
import com.im.common.media.file.fileupdownload.FileTranslateHelper
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener
import com.im.common.network.tcp.TcpClient
import com.im.search.model.SearchFilter
import com.im.setting.manager.SharedPreferenceDelegate
import com.lorrotor.ui.fits.FitsMode
import java.io.File
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean

class ManualDownloadManager(private val uid: Long) {
    private val logTag = ManualDownloadManager::class.java.simpleName
    /**
     * Persisted per uid and true until first computed; refreshExistDownload rewrites it from
     * whether rowCache holds any row.
     */
    private var existDownload: Boolean by SharedPreferenceDelegate(
        uid = uid,
        key = "exist_download",
        defaultValue = true
    )

    /**
     * Set by the first resumeDownloading call and not cleared anywhere in this class, so only that
     * call restarts stored transfers; later calls only query.
     */
    private val checkingDownloading = AtomicBoolean()

    private val downloadDBHelper by lazy { ManualDownloadDBHelper(uid) }

    /**
     * Serializes the find-or-create step in addMessageDownload, so two jobs for the same file id
     * cannot both insert a row.
     */
    private val lock = Any()

    /**
     * 是否存在最近下载
     */
    fun isExistDownload(): Boolean {
        return existDownload
    }

    /**
     * A topic type of 0 returns the plain display name; otherwise the result is the topic name
     * followed by the root conversation in brackets, e.g. topic "Design" under "Team A" gives
     * "Design(Team A)", and an unresolvable root falls back to conversationName.
     */
    private fun getDialogName(conversation: Conversation): String {
        var dialogName = ConversationUtils.getDisplayName(conversation)
        if (conversation.getTopicType() == 0) return dialogName

        val rootSession = resolveRootConversation(conversation)
        if (rootSession == null) {
            return conversation.conversationName
        }
        val sessionName =
            if (!TextUtils.isEmpty(getConversationName(conversation))) getConversationName(conversation) else dialogName
        dialogName = sessionName + "(" + ConversationUtils.getDisplayName(rootSession) + ")"
        return dialogName
    }

    /**
     * 处理下载数据，解析处展示所需的数据
     */
    private fun resolveRows(rows: HashSet<RowManualDownload>) {
        val deleteRows = HashSet<RowManualDownload>()
        for (row in rows) {
            if (isFileMissing(row)) {
                deleteRows.add(row)
                continue
            }
            val conversation = ConversationRouter.getInstance(uid).getConversation(row.getDialogId(), false)
            row.senderName = ConversationUtils.getSenderName(conversation, row.getSenderId().toInt(), true, true)
            if (row.getGroup()) {
                row.dialogName = getDialogName(conversation)
            }
        }
        if (deleteRows.isNotEmpty()) {
            // When rows is rowCache the caller already holds this monitor, and the reentrant lock
            // lets this block proceed.
            synchronized(rows) {
                try {
                    downloadDBHelper.deleteRows(deleteRows)
                } catch (_: Exception) {
                }
                rows.removeAll(deleteRows)
            }
        }
    }

    /**
     * 消息已删除或文件已缺失时，下载信息视为无效
     */
    private fun isInvalid(row: RowManualDownload): Boolean {
        return isMessageDeleted(row) || isFileMissing(row)
    }

    /**
     * A message found in the cache or database counts as deleted only if flagged so. A missing
     * message counts as deleted when its conversation is gone or has moved past it: with
     * nextMessageId 120, row message 100 is deleted, while row message 130 is kept.
     */
    private fun isMessageDeleted(row: RowManualDownload): Boolean {
        val msg = ImMessageCache.getInstance(uid).getMsgByServerIdOrDb(row.getDialogId(), row.getMessageId())
        if (msg == null) {
            val conversation = ConversationRouter.getInstance(uid).getConversation(row.dialogId, false)
            if (conversation == null || conversation.nextMessageId > row.messageId) {
                return true
            }
        } else if (msg.isDeleted()) {
            return true
        }
        return false
    }

    /**
     * An empty path means the file has not been saved yet, so such rows never count as missing; a
     * path that now names a directory does count.
     */
    private fun isFileMissing(row: RowManualDownload): Boolean {
        return !TextUtils.isEmpty(row.getPath()) && (!File(row.getPath()).exists() || File(row.getPath())
            .isDirectory)
    }

    /**
     * 清理超限的已完成下载信息
     */
    private fun trimDoneRows(rows: HashSet<RowManualDownload>) {
        if (rows.size < MAX_LIST_SIZE)
            return
        val doneRows = ArrayList<RowManualDownload>()
        for (row in rows) {
            if (row.getState() == RowManualDownload.STATE_DONE) {
                doneRows.add(row)
            }
        }
        if (doneRows.size > MAX_LIST_SIZE) {
            sortDownloads(doneRows)
            val trimRows = doneRows.subList(MAX_LIST_SIZE, doneRows.size)
            synchronized(rows) {
                // The subList is a view of doneRows, so it is copied into a set before removal.
                rows.removeAll(trimRows.toSet())
                try {
                    downloadDBHelper.deleteRows(trimRows)
                } catch (_: Exception) {
                }
            }
        }
    }

    /**
     * Guarded by its own monitor; every read and write of it in this class synchronizes on it.
     */
    private val rowCache = HashSet<RowManualDownload>()
    /**
     * Read once outside the lock and again inside it, so concurrent first calls load only once.
     */
    private var loaded = false

    /**
     * 从数据库加载下载信息
     */
    private fun loadFromDb() {
        if (loaded) return
        synchronized(rowCache) {
            if (loaded) return
            try {
                rowCache.addAll(downloadDBHelper.getAllRows())
            } catch (_: Exception) {
            }
            loaded = true
            // 清除孤立的下载数据
            val deletedRows = ArrayList<RowManualDownload>()
            for (row in rowCache) {
                if (isMessageDeleted(row)) {
                    deletedRows.add(row)
                }
            }
            // Same monitor as the enclosing block, entered again reentrantly.
            synchronized(rowCache) {
                rowCache.removeAll(deletedRows)
                try {
                    downloadDBHelper.deleteRows(deletedRows)
                } catch (_: Exception) {
                }
            }
        }
    }


    /**
     * 加载所有下载信息
     */
    fun loadAll(callBack: CallbackUtils.Callback2<List<RowManualDownload>>) {
        val job = Runnable {
            loadFromDb()
            val rows = synchronized(rowCache) {
                trimDoneRows(rowCache)
                resolveRows(rowCache)
                ArrayList(rowCache)
            }
            callBack.onCallBack(rows)
        }
        executeTask(job)
    }

    /**
     * Drops listeners, callbacks, cached rows and every stored row; loaded keeps its value.
     */
    fun cleanUp() {
        stateListeners.clear()
        downloadCallbacks.clear()
        synchronized(rowCache) {
            rowCache.clear()
        }
        try {
            downloadDBHelper.clearAll()
        } catch (_: Exception) {
        }
    }


    /**
     * Keyed by file id so a restarted transfer reuses its listener; entries leave on success or on
     * a failure that deletes the row.
     */
    private val downloadCallbacks = ConcurrentHashMap<String, FileDownloadListener>()

    /**
     * 开始下载
     */
    fun startDownloads(rowDownload: Collection<RowManualDownload>) {
        for (download in rowDownload) {
            download.setState(RowManualDownload.STATE_DOWNLOADING)
            startTransfer(download)
        }
        try {
            downloadDBHelper.updateRows(rowDownload)
            notifyStateChanged()
        } catch (e: Exception) {
        }
    }

    /**
     * 暂停下载
     */
    fun pauseDownloads(rowDownload: Collection<RowManualDownload>) {
        for (download in rowDownload) {
            download.setState(RowManualDownload.STATE_PAUSE)
            cancelTransfer(download.getFileId())
        }
        try {
            downloadDBHelper.updateRows(rowDownload)
            notifyStateChanged()
        } catch (e: Exception) {
        }
    }

    /**
     * 继续下载
     */
    fun resumeDownload(rowDownload: RowManualDownload) {
        rowDownload.setPriority(TcpClient.getInstance(uid).getServerTime())
        if (rowDownload.getState() == RowManualDownload.STATE_PAUSE) {
            rowDownload.setState(RowManualDownload.STATE_DOWNLOADING)
            startTransfer(rowDownload)
        }
        try {
            downloadDBHelper.updateRow(rowDownload)
        } catch (e: Exception) {
        }
        notifyStateChanged()
    }

    /**
     * 移除已下载的文件以及下载数据
     */
    fun deleteFilesAndRows(rowDownload: Collection<RowManualDownload>) {
        for (row in rowDownload) {
            if (!TextUtils.isEmpty(row.getPath()) && File(row.getPath()).exists()
                && File(row.getPath()).isFile
            ) {
                File(row.getPath()).delete()
            }
        }
        try {
            deleteRows(rowDownload)
            notifyStateChanged()
        } catch (e: Exception) {
        }
    }

    /**
     * 移除下载数据
     */
    fun cancelDownloads(rowDownload: Collection<RowManualDownload>) {
        for (download in rowDownload) {
            download.setState(RowManualDownload.STATE_PAUSE)
            cancelTransfer(download.getFileId())
        }
        try {
            deleteRows(rowDownload)
            notifyStateChanged()
        } catch (e: Exception) {
        }
    }

    private fun cancelTransfer(fileId: String) {
        FileTranslateHelper.cancelTask(fileId)
    }

    private fun cancelTransfers(fileIds: Collection<String>) {
        for (fileId in fileIds) {
            FileTranslateHelper.cancelTask(fileId)
        }
    }

    /**
     * The listener is reused if one exists for this file id; the helper's record for the file is
     * cleared before the download starts.
     */
    private fun startTransfer(download: RowManualDownload) {
        var callback = downloadCallbacks[download.getFileId()]
        if (callback == null) {
            // The lambda reads the local variable after assignment, so it returns this same
            // listener, which the callback later hands to attachListener.
            callback = DownloadCallback(download, this, ref = { callback })
            downloadCallbacks[download.getFileId()] = callback
        }
        FileTranslateHelper.clearRecord(uid, download.getFileId())
        FileTranslateHelper.startDownload(
            uid, download.getDialogId(), download.getFileId(), callback
        )
    }

    /**
     * 添加消息下载信息
     */
    fun addMessageDownload(message: DefaultImplMessage) {
        val attachment = message.attachment
        if (message.msgTypeEnum != MsgTypeEnum.audio && attachment != null && attachment is FileAttachment) {
            FileTranslateHelper.downloadData(message, attachment.serverId)

            val job = Runnable {
                var row: RowManualDownload?
                synchronized(lock) {
                    try {
                        // The file id is the attachment's server id, so the same file from another
                        // message reuses the existing row.
                        row = downloadDBHelper.findByFileId(attachment.serverId)
                        if (row == null) {
                            row = createDownload(message)
                            refreshExistDownload()
                        }
                    } catch (e: Exception) {
                        LogUtils.error(logTag, "startDownload error: " + e.message)
                        cancelTransfer(attachment.serverId)
                        return@Runnable
                    }
                }
                var dialogId = message.dialogId
                var msgId = message.msgServerId
                // An inner message of a combined message stores the combined message's id, so row
                // checks look up the outer message.
                if (message.isCombinedInnerMessage) {
                    msgId = message.combinedMsgId
                }
                // A file already tracked under another message is rebound to this message's dialog
                // and id.
                if (row!!.getDialogId() != dialogId || row!!.getMessageId() != msgId) {
                    row!!.setDialogId(dialogId)
                    row!!.setMessageId(msgId)
                }
                row!!.setState(RowManualDownload.STATE_DOWNLOADING)
                try {
                    downloadDBHelper.updateRow(row!!)
                } catch (e: Exception) {
                }
                startTransfer(row!!)
                notifyStateChanged()
            }
            executeTask(job)
        }
    }

    /**
     * A thread-safe queue, so listeners can be added or removed while a notification loop iterates
     * it.
     */
    private val stateListeners = LinkedBlockingQueue<StateListener>()

    fun removeStateListener(listener: StateListener) {
        stateListeners.remove(listener)
    }


    /**
     * Normally only the new listener receives the current state; if a notification is already
     * running, this call just marks one pending, and the rerun reaches every listener.
     */
    fun addStateListener(listener: StateListener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener)
        }
        notifyStateChanged(listener)
    }

    /**
     * Rows waiting to be written, plus a flag meaning a drain task is scheduled or running.
     */
    private val rowsUpdate = HashSet<RowManualDownload>()
    private val cacheUpdate = AtomicBoolean(false)
    /**
     * Coalesces writes: callers add rows and at most one task drains them, writing each batch with
     * one updateRows call and then notifying. Three successes arriving before the drain are
     * written together.
     */
    private fun queueUpdate(row: RowManualDownload?) {
        if (row != null) {
            synchronized(rowsUpdate) {
                rowsUpdate.add(row)
            }
        }
        if (cacheUpdate.compareAndSet(false, true)) {
            executeTask {
                val updateRows = HashSet<RowManualDownload>()
                try {
                    synchronized(rowsUpdate) {
                        // Returning here still runs the finally block, which resets the flag.
                        if (rowsUpdate.isEmpty()) return@executeTask
                        updateRows.addAll(rowsUpdate)
                        rowsUpdate.clear()
                    }
                    downloadDBHelper.updateRows(updateRows)
                    notifyStateChanged()
                } catch (e: Exception) {
                    LogUtils.error(logTag, "update error: " + e.message)
                } finally {
                    cacheUpdate.compareAndSet(true, false)
                    // Rows added after the drain copied the set would otherwise wait for the next
                    // queueUpdate, so another drain is scheduled.
                    if (synchronized(rowsUpdate) { rowsUpdate.isNotEmpty() }) queueUpdate(null)
                }
            }
        }
    }

    /**
     * At most one notification job runs at a time; calls made meanwhile only set notifyPending,
     * and five such calls cause a single rerun to all listeners. The flag passed on is
     * resumeDownloading's result.
     */
    private fun notifyStateChanged(listener: StateListener? = null) {
        notifyPending.compareAndSet(false, true)
        if (notifying.compareAndSet(false, true)) {
            val job = Runnable {
                val isExistDownload = resumeDownloading()
                // Cleared after the state is computed, so calls arriving from here on trigger a
                // rerun with fresh state.
                notifyPending.compareAndSet(true, false)
                if (listener != null) {
                    try {
                        listener.onStateChanged(isExistDownload)
                    } catch (e: Exception) {
                        LogUtils.error(logTag, "notifyStateChanged: " + e.message)
                    }
                } else {
                    for (l in stateListeners) {
                        try {
                            l.onStateChanged(isExistDownload)
                        } catch (e: Exception) {
                            LogUtils.error(logTag, "notifyStateChanged: " + e.message)
                        }
                    }
                }
                notifying.compareAndSet(true, false)
                if (notifyPending.get()) notifyStateChanged()
            }
            executeTask(job)
        }
    }


    private val notifying = AtomicBoolean(false)
    private val notifyPending = AtomicBoolean(false)

    private val cleanScheduled = AtomicBoolean(false)

    /**
     * Every deletion, clear or revoke event schedules a full cleanup scan; the event arguments are
     * not used.
     */
    private val messageListener = object : MsgCenter.MsgCenterListener(FitsMode.NORMAL) {
        override fun deleteMsgSucc(dialogId: String?, ids: MutableList<String>?, flag: Boolean) {
            scheduleCleanup()
        }


        override fun clearMsgs(dialogId: String?, startId: Long, endId: Long, flag: Boolean) {
            scheduleCleanup()
        }


        override fun needDeleteMsgBySender(senderId: Long) {
            scheduleCleanup()
        }


        override fun onMsgRevoked(dialogId: String?, msgIds: List<Long>?) {
            scheduleCleanup()
        }

        override fun clearMsgsForMsgLimit(dialogId: String?, startId: Long, endId: Long) {
            scheduleCleanup()
        }
    }

    /**
     * existDownload is recomputed on a background task so construction does not read the database.
     */
    init {
        MsgCenter.getInstance(uid, false).addOnMsgCenterListener(messageListener)

        work(TAG) {
            refreshExistDownload()
        }
    }

    /**
     * Each task runs on a new TaskRunner thread task tagged TAG.
     */
    fun executeTask(task: Runnable) {
        object : TaskRunner.ThreadTask() {
            override fun run() {
                task.run()
            }
        }.setTag(TAG).start()
    }

    /**
     * At most one cleanup pass is scheduled at a time, and events arriving during a pass queue no
     * further pass. The pass removes rows whose message is deleted or whose saved file is missing,
     * then notifies listeners.
     */
    private fun scheduleCleanup() {
        if (cleanScheduled.compareAndSet(false, true)) {
            executeTask {
                loadFromDb()
                synchronized(rowCache) {
                    val deleted = ArrayList<RowManualDownload>()
                    for (row in rowCache) {
                        if (isInvalid(row)) {
                            deleted.add(row)
                        }
                    }
                    rowCache.removeAll(deleted)
                    try {
                        downloadDBHelper.deleteRows(deleted)
                    } catch (_: Exception) {
                    }
                }
                cleanScheduled.set(false)
                notifyStateChanged()
            }
        }
    }

    /**
     * The first call restarts every row stored as downloading, such as rows left from an earlier
     * run, and returns whether there were any. Later calls return whether any downloading row
     * exists. Errors yield false.
     */
    private fun resumeDownloading(): Boolean {
        try {
            if (checkingDownloading.compareAndSet(false, true)) {
                var hasIt = false
                downloadDBHelper.queryByState(RowManualDownload.STATE_DOWNLOADING).forEach {
                    hasIt = true
                    startTransfer(it)
                }
                return hasIt
            }
            return downloadDBHelper.hasState(RowManualDownload.STATE_DOWNLOADING)
        } catch (e: Exception) {
            LogUtils.error(logTag, "checkDownloadingTask: " + e.message)
        }
        return false
    }


    /**
     * 移除下载数据
     */
    private fun deleteRows(rowDownload: Collection<RowManualDownload>) {
        try {
            if (loaded) {
                synchronized(rowCache) {
                    rowCache.removeAll(rowDownload.toSet())
                }
            }
            downloadDBHelper.deleteRows(rowDownload)
        } catch (e: Exception) {
            LogUtils.error(logTag, "startDownload onFail delete: " + e.message)
        }
        refreshExistDownload()
    }

    /**
     * Loading first makes the count reflect the database even before any list was requested.
     */
    private fun refreshExistDownload() {
        loadFromDb()
        existDownload = rowCache.size > 0
    }

    /**
     * 新增下载数据
     */
    @Throws(Exception::class)
    fun createDownload(message: DefaultImplMessage): RowManualDownload {
        val attachment = message.attachment as FileAttachment
        val fileType = FilePathUtils.getAttachmentType(attachment)
        val row = RowManualDownload()
        val curTime = TcpClient.getInstance(uid).getServerTime()
        row.setCreateTime(curTime)
        row.setFileId(attachment.serverId)
        row.setUpdateTime(curTime)
        row.setState(RowManualDownload.STATE_DOWNLOADING)
        row.setDialogId(message.dialogId)
        row.setMessageId(message.msgServerId)
        row.setFileName(attachment.displayName)
        row.setFileSize(attachment.getSize())
        row.setFileType(fileType)
        row.setThumbnail(attachment.getThumbnail())
        row.setGroup(message.sessionTypeEnum == SessionTypeEnum.Team)
        row.setSenderId(message.fromUserId.toLong())
        if (message.getServerType() == "REFERENCE") {
            val refDialogId = message.getReferenceDialogId()
            val refMessageId = message.getReferenceMsgId()
            val refMsg = ImMessageCache.getInstance(uid).getMsgByServerIdOrDb(refDialogId, refMessageId)
            if (refMsg != null) {
                row.setSenderId(refMsg.fromUserId.toLong())
            }
        }
        if (downloadDBHelper.insertRow(row)) {
            synchronized(rowCache) {
                if (loaded) {
                    rowCache.add(row)
                }
            }
            return row
        }
        throw Exception("create fail")
    }

    /**
     * 查找下载
     */
    fun searchDownloads(
        name: String, filter: SearchFilter?,
        callBack: CallbackUtils.Callback2<List<RowManualDownload>>
    ) {

        val job = Runnable {
            try {
                val rows = HashSet<RowManualDownload>(
                    downloadDBHelper.queryRows(
                        name, filter?.dialogIds, filter?.seders, filter?.getTimeRange()
                    )
                )
                trimDoneRows(rows)
                resolveRows(rows)
                callBack.onCallBack(ArrayList(rows))
            } catch (e: Exception) {
                LogUtils.error(logTag, "search: " + e.message)
            }
        }

        executeTask(job)
    }

    /**
     * The dialog's topic ids select the rows; an unknown dialog passes null topics. Errors are
     * swallowed and the callback is skipped.
     */
    fun searchDialogMessages(
        dialogId: String?, name: String,
        callBack: CallbackUtils.Callback2<List<RowManualDownload>>
    ) {
        val job = Runnable {
            try {
                val conversation = ConversationRouter.getInstance(uid).getConversation(dialogId, false)
                val topics = conversation?.getTopicsMap()?.keys
                val dialogs = HashSet<RowManualDownload>(
                    downloadDBHelper.queryByName(topics, name)
                )
                trimDoneRows(dialogs)
                resolveRows(dialogs)
                callBack.onCallBack(ArrayList(dialogs))
            } catch (_: Exception) {
            }
        }
        executeTask(job)
    }

    interface StateListener {
        fun onStateChanged(downloading: Boolean)
    }

    /**
     * Bound to one row; progress is ignored and only the final outcome updates the row.
     */
    private class DownloadCallback(
        private val download: RowManualDownload,
        private val manager: ManualDownloadManager,
        private val ref: () -> FileDownloadListener?
    ) : FileDownloadListener() {
        override fun onProgress(task: DownloadTask?, done: Long, total: Long, speed: Long) {
        }

        /**
         * Done rows get priority 0, so resumed rows sort ahead of them. The write is queued, not
         * immediate, and the listener is removed from the map before being handed to
         * attachListener.
         */
        override fun onSuccess(task: DownloadTask?) {
            download.setState(RowManualDownload.STATE_DONE)
            download.setPath(task?.savePath)
            download.setUpdateTime(TcpClient.getInstance(manager.uid).serverTime)
            download.setPriority(0L)
            try {
                manager.queueUpdate(download)
            } catch (e: Exception) {
                LogUtils.error(manager.logTag, "startDownload onSuccess error: " + e.message)
            }
            manager.downloadCallbacks.remove(download.getFileId())
            FileTranslateHelper.attachListener(download.getFileId(), ref())
        }

        override fun onFail(task: DownloadTask?, errorCode: Int, errorMsg: String?) {
            // 错误码 1 时转为暂停；15 时不处理；其余错误移除下载数据
            if (errorCode == 1) {
                // A row already paused, for example by pauseDownloads or cancelDownloads, queues
                // no extra write.
                if (download.getState() != RowManualDownload.STATE_PAUSE) {
                    download.setState(RowManualDownload.STATE_PAUSE)
                    try {
                        manager.queueUpdate(download)
                    } catch (e: Exception) {
                        LogUtils.error(manager.logTag, "startDownload onFail error: " + e.message)
                    }
                }
            } else if (errorCode != 15) {
                // The row leaves both cache and database and existDownload is recomputed before
                // listeners are told.
                manager.deleteRows(setOf(download))
                manager.downloadCallbacks.remove(download.getFileId())
                LogUtils.debug(
                    manager.logTag, "startDownload onFail errorCode:" + errorCode + " "
                            + download.getFileId() + " "
                )
                FileTranslateHelper.attachListener(download.getFileId(), ref())
                manager.notifyStateChanged()
            }
        }
    }

    companion object {
        val TAG = "ManualDownload"

        val THREAD_COUNT = 3

        /**
         * Done rows beyond this count are trimmed once a list reaches this size.
         */
        val MAX_LIST_SIZE = 200

        /**
         * Sorts the given list in place, so the list must be mutable at runtime.
         */
        fun sortDownloads(download: List<RowManualDownload>) {
            Collections.sort(download) { left, right ->
                compareDownloads(left, right)
            }
        }

        /**
         * Higher priority sorts first: 500 against 300 returns -1. Next, if the states differ and
         * either is done, rows follow ascending state value. Otherwise update time decides: done
         * rows put newer first, others older first, so done rows at times 2000 and 1000 return -1.
         */
        private fun compareDownloads(left: RowManualDownload, right: RowManualDownload): Int {
            val offset = left.getPriority() - right.getPriority()
            if (offset > 0) return -1
            if (offset < 0) return 1

            var diff = left.getState() - right.getState()
            if (left.getState() == RowManualDownload.STATE_DONE && diff != 0 ||
                right.getState() == RowManualDownload.STATE_DONE && diff != 0
            ) {
                return diff
            }

            val offsetTime = left.getUpdateTime() - right.getUpdateTime()
            // Only the left row's state picks the direction, which matters when neither row is
            // done but their states differ.
            if (offsetTime > 0) return if (left.getState() == RowManualDownload.STATE_DONE) -1 else 1
            if (offsetTime < 0) return if (left.getState() == RowManualDownload.STATE_DONE) 1 else -1
            return 0
        }

        /**
         * Registers the TAG executor with THREAD_COUNT when the class is first loaded.
         */
        init {
            ExecutorsManager.registerExecutor(TAG, THREAD_COUNT)
        }
    }
}
