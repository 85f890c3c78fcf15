/*
 * Keeps, per user, a record of which chat messages point at which uploaded or downloaded file,
 * with an in-memory LRU cache of up to 200 FileEntry objects in front of FileAccessDb. Record
 * calls go through saveAccess on the workTag queue: it loads or builds the file's entry, gets or
 * creates the row for the dialog and message, then inserts new rows at once and batches updates
 * through scheduleUpdate. Uploads can first be parked in uploadInfos by cacheUploadInfo and are
 * only saved once updateFileId has supplied every id they need. Query and delete methods call the
 * database on the caller's thread, and the delete methods also trim the cache.
 */
package com.im.common.media.file.fileupdownload

import android.util.LruCache
import com.zenlenix.database.UserAttachment
import com.zenlenix.utils.LogUtils
import com.im.chat.message.attachment.FileAttachment
import com.im.chat.message.model.DefaultImplMessage
import com.im.chat.recent.ConversationRouter
import com.im.common.ktx.startWork
import com.im.common.network.tcp.TcpClient
import java.util.concurrent.atomic.AtomicBoolean

class FileAccessManager(
    private val userId: Long
) {
    private val workTag = "fileAccess"
    private val logTag = "fileManager_access"

    private val delayMillis = 500L

    // fileId -> 该文件被引用的消息记录
    private val fileEntries = LruCache<String, FileEntry>(200)
    private val fileDb by lazy {
        FileAccessDb(userId)
    }

    // 已处理过的缩略图 fileId
    private val dirtyFileIds = HashSet<String>(200)


    /**
     * Returns the cached entry if there is one, else builds it from all database rows for the file
     * and caches it; on a query error nothing is cached and null is returned, so saveAccess then
     * records nothing.
     */
    private fun loadFileEntry(fileId: String): FileEntry? {
        if (fileEntries.get(fileId) != null) return fileEntries.get(fileId)
        val entry = FileEntry()
        try {
            val list = fileDb.queryByFileId(fileId)
            entry.addMessages(list)
            fileEntries.put(fileId, entry)
            return fileEntries.get(fileId)
        } catch (e: Exception) {
            LogUtils.errorWithTag(logTag, "loadData: ${e.message}")
        }
        return null
    }

    private val pendingMessages = HashSet<UserAttachment>()
    private val updating = AtomicBoolean(false)
    /**
     * Batches row updates. Each call adds the row to the pending set, but only the call that flips
     * updating from false to true schedules a job, which runs after 500 ms and writes everything
     * collected so far.
     */
    private fun scheduleUpdate(msg: UserAttachment) {
        synchronized(pendingMessages) {
            pendingMessages.add(msg)
        }
        if (!updating.compareAndSet(false, true)) return
        startWork(
            tag = workTag,
            delay = delayMillis,
        ) {
            synchronized(pendingMessages) {
                // An empty set writes nothing, but the flag below is still reset so a later call
                // can schedule again.
                if (pendingMessages.size <= 0) {
                    return@synchronized
                }
                val count = pendingMessages.size
                val time = System.currentTimeMillis()
                try {
                    fileDb.updateAttachments(pendingMessages)
                    // Cleared only after a successful write, so a failed batch stays for the next job.
                    pendingMessages.clear()
                } catch (e: Exception) {
                    LogUtils.errorWithTag(logTag, "updateAll error: ${e.message}")
                }
                LogUtils.debug(logTag, "updateAll: size=$count cost:${System.currentTimeMillis() - time}")
            }
            // Reset outside the lock, after the batch is written or has failed.
            updating.compareAndSet(true, false)
        }
    }

    /**
     * All rows referencing one file, plus the file and thumbnail ids shared by those rows.
     */
    inner class FileEntry {
        /** key = "dialogId_msgUuid" */
        val messagesByKey = HashMap<String, UserAttachment>()
        var fileId: String? = null
        var thumbFileId: String? = null

        private fun makeKey(dialogId: String, msgUuid: String) = "${dialogId}_$msgUuid"

        /**
         * The new row gets localPath = msgUuid, which is the same field addMessages reads to build
         * the key, so rows created here and rows loaded from the database land on the same key,
         * for example "d1_u9".
         */
        fun getOrCreateMessage(dialogId: String, msgUuid: String): UserAttachment {
            val key = makeKey(dialogId, msgUuid)
            var msg = messagesByKey[key]
            if (msg == null) {
                msg = UserAttachment()
                messagesByKey[key] = msg
                msg.dialogId = dialogId
                msg.setLocalPath(msgUuid)
            }
            return msg
        }

        /**
         * The first row with a non-empty url sets fileId and the first with a non-empty md5 sets
         * thumbFileId; later rows never replace them.
         */
        fun addMessages(messages: List<UserAttachment>?) {
            if (messages != null)
                for (msg in messages) {
                    val dialogId = msg.dialogId
                    messagesByKey[makeKey(dialogId, msg.localPath)] = msg
                    if (fileId.isNullOrEmpty()) {
                        if (!msg.url.isNullOrEmpty()) {
                            fileId = msg.url
                        }
                    }
                    if (thumbFileId.isNullOrEmpty()) {
                        if (!msg.md5.isNullOrEmpty()) {
                            thumbFileId = msg.md5
                        }
                    }
                }
        }
    }

    /**
     * Only FileAttachment messages that already have a serverId are recorded. A message inside a
     * combined message is recorded under the outer message's id and uuid.
     */
    private fun recordAttachment(
        message: DefaultImplMessage,
        type: Int
    ) {
        val attachment = message.attachment
        if (attachment == null || attachment !is FileAttachment) return
        val fileId = attachment.serverId ?: return
        var msgId: Long
        var msgUuid: String
        if (message.isCombinedInnerMessage()) {
            msgId = message.combinedMsgId
            msgUuid = message.combinedMsgUuid
        } else {
            msgId = message.msgServerId
            msgUuid = message.uuid
        }
        val key = message.dialogId
        val thumbFileId = attachment.thumbServerId
        saveAccess(key, msgUuid, msgId, fileId, thumbFileId, type, true)
    }


    /**
     * Runs on the work queue. Type is 1 for upload and 2 for download. With fullData false, msgId
     * is not stored and the entry keeps its known ids, taking the passed file id only when it has none.
     */
    private fun saveAccess(
        dialogId: String,
        msgUuid: String,
        msgId: Long,
        fileId: String,
        thumbFileId: String?,
        type: Int,
        fullData: Boolean
    ) {
        startWork(tag = workTag) {
            LogUtils.debug(
                logTag,
                "access: dialogId:$dialogId  msgUuid:$msgUuid  fileId:$fileId  thumbFileId:$thumbFileId  $type"
            )
            // fileEntry is null only when loading failed, in which case the whole block is
            // skipped.
            val fileEntry = loadFileEntry(fileId)
            fileEntry?.apply {
                // The first time this instance sees a thumbnail id, database rows carrying that
                // thumbnail id are deleted; later calls skip this. Cached rows in entries are left
                // as they are.
                if (!thumbFileId.isNullOrEmpty() && !dirtyFileIds.contains(thumbFileId)) {
                    dirtyFileIds.add(thumbFileId)
                    fileDb.deleteByThumbFileId(thumbFileId)
                }
                val item = getOrCreateMessage(dialogId, msgUuid)
                // Row fields hold this code's values: messageId gets the user id, fileSize the
                // message id, url the file id, md5 the thumbnail id, localPath the uuid.
                item.messageId = userId
                if (fullData) {
                    item.fileSize = msgId
                    this.fileId = fileId
                    this.thumbFileId = thumbFileId
                } else if (this.fileId.isNullOrEmpty()) {
                    this.fileId = fileId
                }
                item.url = this.fileId
                item.md5 = this.thumbFileId
                item.updateTime = TcpClient.getInstance(userId).getServerTime()
                // The type only rises: upload (1) then download (2) gives 2, while download then
                // upload stays 2.
                if (type > item.type) {
                    item.type = type
                }
                // A row with no id takes the insert path; any other row goes to the batched
                // update.
                if (item.id == null) {
                    val dialog = ConversationRouter.getInstance(userId).getConversation(dialogId, false)
                    // Dialog type 1 is a group chat, 2 any other found conversation, 0 when the
                    // conversation is not found.
                    item.dialogType = if (dialog != null) {
                        if (dialog.isGroupChat()) 1 else 2
                    } else {
                        0
                    }
                    logFileRecord(dialogId, msgUuid, fileId)
                    val err = fileDb.insertAttachment(item)
                    LogUtils.debug(logTag, "access: insert $msgUuid $fileId $type $err")
                } else {
                    scheduleUpdate(item)
                }
            }
        }
    }

    private fun logFileRecord(dialogId: String, msgUuid: String, fileId: String) {
    }

    // ── 查询 ────────────────────────────────────────────────────────────────

    fun getMessagesByDialog(dialogId: String): List<UserAttachment> {
        val list = fileDb.queryByDialogId(dialogId)
        return list
    }

    fun getFileIdsByDialog(dialogId: String): HashSet<String> {
        return fileDb.getFileIdsOnlyInDialog(dialogId)
    }

    // ── 清理 ────────────────────────────────────────────────────────────────

    fun release() {
    }

    fun onFileDelete(fileId: String) {
        startWork(tag = workTag) {
        }
    }

    fun getAllMessages(): List<UserAttachment> {
        val list = fileDb.queryAllOrdered()
        return list
    }

    fun getFileIdMap(): HashMap<String, String> {
        return fileDb.getFileIdToThumbMap()
    }

    fun getMessagesSince(dialogId: String, time: Long): List<UserAttachment> {
        val list = fileDb.queryByDialogIdBefore(dialogId, time)
        return list
    }

    fun getMessagesExcluding(
        skipDialogId: Collection<String>,
        time: Long,
        dialogType: Int
    ): List<UserAttachment> {
        val list = fileDb.queryOutsideDialogsBefore(skipDialogId, time, dialogType)
        return list
    }

    /**
     * Pending uploads by caller key; read and written only inside startWork blocks.
     */
    private val uploadInfos = HashMap<String, UploadInfo>()

    fun cacheUploadInfo(
        message: DefaultImplMessage,
        key: String,
        thumb: Boolean
    ) {
        // The first call for a key creates the record; the thumb flag, once true, stays true.
        startWork {
            if (uploadInfos[key] == null) {
                uploadInfos[key] = UploadInfo(message)
            }
            uploadInfos[key]?.apply {
                if (thumb) {
                    this.thumb = true
                }
            }
        }
    }

    fun deleteFileIds(fileIdSet: HashSet<String>) {
        fileDb.removeExistingFileIds(fileIdSet)
    }

    fun updateFileId(
        key: String,
        fileId: String?,
        thumbFileId: String?
    ) {
        // Non-null arguments overwrite the stored ids.
        startWork {
            uploadInfos[key]?.apply {
                if (thumbFileId != null) {
                    this.thumbFileId = thumbFileId
                }
                if (fileId != null) {
                    this.fileId = fileId
                }
                // Waits for the file id and, if a thumbnail was requested, its id. Example: thumb
                // true, first call with fileId "f" returns here; a second call with thumbFileId
                // "t" saves ("f","t") and drops the key.
                if (this.fileId.isNullOrEmpty() || (this.thumb && this.thumbFileId.isNullOrEmpty())) {
                    return@startWork
                }
                var msgId: Long
                var msgUuid: String
                if (message.isCombinedInnerMessage()) {
                    msgId = message.combinedMsgId
                    msgUuid = message.combinedMsgUuid
                } else {
                    msgId = message.msgServerId
                    msgUuid = message.uuid
                }
                val dialogId = message.dialogId
                // The non-null assertion relies on the empty check above.
                saveAccess(dialogId, msgUuid, msgId, this.fileId!!, this.thumbFileId, 1, true)
                uploadInfos.remove(key)
            }
        }
    }

    class UploadInfo(
        val message: DefaultImplMessage
    ) {
        var fileId: String? = null
        var thumbFileId: String? = null
        var thumb: Boolean = false
    }


    /*
    接收文件
     */
    fun recordDownload(
        message: DefaultImplMessage
    ) {
        recordAttachment(message, 2)
    }

    /*
    发送文件
     */
    fun recordUpload(
        message: DefaultImplMessage
    ) {
        recordAttachment(message, 1)
    }

    fun saveUpload(
        dialogId: String,
        msgUuid: String,
        msgId: Long,
        fileId: String,
        thumbFileId: String? = null
    ) {
        // Passes fullData false, so a file id already on the entry is kept and the message id is
        // not stored.
        saveAccess(dialogId, msgUuid, msgId, fileId, thumbFileId, 1, false)
    }

    fun saveDownload(
        dialogId: String,
        msgUuid: String,
        msgId: Long,
        fileId: String,
        thumbFileId: String? = null
    ) {
        saveAccess(dialogId, msgUuid, msgId, fileId, thumbFileId, 2, true)
    }

    fun deleteAttachments(attachments: List<UserAttachment>) {
        for (item in attachments) {
            // Only files whose entry is still cached are trimmed; the database delete below runs
            // for every item anyway.
            val fileEntry = fileEntries[item.url] ?: continue
            // Keys are copied first so entries can be removed while looping.
            val keys = fileEntry.messagesByKey.keys.toList()
            for (key in keys) {
                val msg = fileEntry.messagesByKey[key] ?: continue
                // Compares with ==, so a row is removed only if it equals the given item.
                if (msg == item) {
                    try {
                        fileEntries[item.url]?.messagesByKey?.remove(key)
                    } catch (e: Exception) {
                        LogUtils.errorWithTag(logTag, "delete: ${e.message}")
                    }
                }
            }
        }
        fileDb.deleteAttachments(attachments)

    }

    /**
     * Removes cached rows of this dialog only for the given file ids, then deletes all the
     * dialog's rows in the database.
     */
    fun deleteDialogFiles(dialogId: String, fileIds: Collection<String>) {
        for (fileId in fileIds) {
            val keys = fileEntries[fileId]?.messagesByKey?.keys?.toList() ?: continue
            for (dialogMsgId in keys) {
                if (fileEntries[fileId]?.messagesByKey?.get(dialogMsgId)?.dialogId == dialogId) {
                    fileEntries[fileId]?.messagesByKey?.remove(dialogMsgId)
                }
            }
        }
        fileDb.deleteByDialogId(dialogId)
    }

    /**
     * Deletes the database rows of these dialogs and returns their file ids; cached entries are
     * not touched.
     */
    fun getFileIdsForDialogs(dialogIdList: Collection<String>): List<String> {
        val fileIds = fileDb.deleteByDialogIdsAndCollectFileIds(dialogIdList)
        return fileIds
    }

    fun evictFiles(fileIds: Collection<String>) {
        for (fileId in fileIds) {
            fileEntries.remove(fileId)
        }
        fileDb.deleteByFileIds(fileIds)
    }

}
