/*
 * Keeps, for each user, three lists: recent emojis, recent stickers and GIF history. Each list is
 * mirrored in the user's emoji database and delivered to registered listeners on the UI thread.
 * loadAll registers the message listener and event bus, then fills the lists from the database,
 * from the server while TCP is connected, and from stored GIF rows; each step runs once until
 * clearAll resets its flag. Sticker and GIF changes made here are sent to the server, and server
 * changes come back through handleRecentStickerChange and updateGifHistoryFromNet. Each in-memory
 * list is guarded by synchronising on the list itself.
 */
package com.im.chat.emot.sticker

import android.util.Base64
import androidx.collection.ArraySet
import com.zenlenix.CallbackUtils
import com.zenlenix.database.DatabaseHelper
import com.zenlenix.database.EmotRecent
import com.zenlenix.database.RowCustomEmojiPack
import com.zenlenix.database.RowGifHistory
import com.zenlenix.greendaogen.RowEmotRecentDao
import com.zenlenix.utils.AppFileUtils
import com.zenlenix.utils.GsonUtils
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.PopTipUtils
import com.google.gson.GsonBuilder
import com.im.chat.chatwindow.base.ChatEventBus
import com.im.chat.chatwindow.base.ChatEventHost
import com.im.chat.chatwindow.base.ChatEventUtils
import com.im.chat.chatwindow.base.ChatSubscribe
import com.im.chat.message.imMsgCenter.MsgCenter
import com.im.common.ktx.startWork
import com.im.common.media.file.FilePathUtils
import com.im.common.media.file.fileupdownload.FileTransferTask
import com.im.common.media.file.fileupdownload.FileTranslateHelper
import com.im.common.network.tcp.ReqManager
import com.im.common.network.tcp.TcpClient
import com.im.common.network.tcp.TcpDefaultReqObserver
import com.im.common.pbManageCenter.Packet
import com.im.main.CurrentUser
import com.im.user.uinfo.UserSpManager
import com.lorrotor.ui.fits.FitsMode
import com.lorrotor.utilities.Utilities
import im.RecentSticker
import im.SharedPreference
import im.misc.UpdateSharedPreferencesV2Resp
import im.notif.RecentStickersUpdatedNotif
import im.user.ListRecentStickersReq
import im.user.ListRecentStickersResp
import im.user.UpdateRecentStickersReq
import im.user.UpdateRecentStickersResp
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class RecentEmojiStickerManager private constructor(private val userId: Long) : ChatEventHost {

    companion object {
        private val TAG = RecentEmojiStickerManager::class.java.simpleName
        private const val STICKER_RECENT_OFFSET_KEY = "sticker_recent_offset"
        private const val GIF_HISTORY_KEY = "gif_history"
        private const val GIF_HISTORY_LAST_UPDATE_KEY = "gif_history_last_update"
        /**
         * Holds one manager per user id. Entries are only ever added, so clearAll resets an
         * instance instead of dropping it.
         */
        private val instances = ConcurrentHashMap<Long, RecentEmojiStickerManager>()
        /**
         * 10 * 1024 * 1024 = 10,485,760 bytes.
         */
        const val MAX_SIZE_BYTES = 10 * 1024 * 1024

        @JvmStatic
        fun getInstance(userId: Long): RecentEmojiStickerManager {
            // Double-checked creation: the unlocked check avoids the lock once a manager exists,
            // and the second check inside the lock stops two threads that both missed from
            // creating two managers for one user.
            if (!instances.containsKey(userId)) {
                synchronized(RecentEmojiStickerManager::class.java) {
                    if (!instances.containsKey(userId)) {
                        instances[userId] = RecentEmojiStickerManager(userId)
                    }
                }
            }
            // Non-null because the entry is inserted above and never removed.
            return instances[userId]!!
        }

        /**
         * Caps the lists at 30 emojis, 20 stickers and 200 GIF rows, enforced in addRecentEmoji,
         * handleRecentStickerChange and addRecentSticker, and addGifHistories.
         */
        private const val MAX_RECENT_EMOJIS = 30
        private const val MAX_RECENT_STICKERS = 20
        private const val MAX_GIF_HISTORY = 200
    }

    interface RecentEmojiListener {
        fun onRecentEmojisChanged(recents: List<Recent>)
    }

    interface RecentStickerListener {
        fun onRecentStickersChanged(recents: List<Recent>)
    }

    interface GifHistoryListener {
        fun onGifHistoriesChanged(gifs: List<RowGifHistory>)
    }

    /**
     * Run-once guards for the steps of loadAll. clearAll sets all of them back to false, so the
     * next loadAll repeats every step.
     */
    @Volatile
    private var listenersRegistered: Boolean = false
    @Volatile
    private var localLoaded = false
    @Volatile
    private var netLoaded = false
    /**
     * ArraySet is not thread-safe, so the add and remove methods assert the main thread, and
     * notifications iterate the sets only inside a UI-thread post.
     */
    private val recentStickerListeners = ArraySet<RecentStickerListener>()
    private var recentEmojiListeners = ArraySet<RecentEmojiListener>()
    private val logTag = TAG + "_" + userId
    /**
     * Lazy, so the same object is added to both message centers and later matched by
     * removeOnMsgCenterListener in clearAll.
     */
    private val msgListener by lazy { ChatMessageListener(this, FitsMode.NORMAL) }
    private val recentEmojis = ArrayList<Recent.Emoji>()
    private val recentStickers = ArrayList<Recent.Sticker>()
    /**
     * Copy-on-write lets copies be taken without locking. Compound updates such as
     * remove-then-insert still synchronise on the list.
     */
    private val gifHistories = CopyOnWriteArrayList<RowGifHistory>()
    private val gifHistoryListeners = ArraySet<GifHistoryListener>()

    @Volatile
    private var gifHistoryLoaded = false
    /**
     * Serialises the rows through GifHistoryFieldExclusion, so id and thumbNail never reach the
     * JSON and filePath is left out unless ignorePath is false. addGifHistories uploads the result
     * as the GIF_HISTORY preference.
     */
    private fun gifHistoriesToJson(
        gifHistories: Collection<RowGifHistory>,
        ignorePath: Boolean = true
    ): String {
        return GsonBuilder().setExclusionStrategies(GifHistoryFieldExclusion(ignorePath)).create()
            .toJson(gifHistories)
    }

    /**
     * Getter, not a stored value: each access fetches this user's emoji-category session from
     * DatabaseHelper and returns its DAO.
     */
    private val recentEmojiDao
        get() = DatabaseHelper.getUserSession(
            userId,
            DatabaseHelper.DBCategory.emoj.name
        ).rowEmotRecentDao

    private val gifHistoryDao
        get() = DatabaseHelper.getUserSession(
            userId,
            DatabaseHelper.DBCategory.emoj.name
        ).rowGifHistoryDao

    /**
     * Applies server-side sticker changes to recentStickers and the database, and callers must
     * hold the recentStickers lock. Entries are handled in order. A deleted entry removes that
     * file id. A clear entry drops stickers updated before its time. A favourite's file id is
     * skipped. A known file id only takes the server time. An unknown one is inserted, evicting
     * the oldest if 20 are held. Listeners are notified once at the end, unless the input list is
     * empty.
     */
    private fun handleRecentStickerChange(list: List<RecentSticker>) {
        LogUtils.debug(TAG, "handleRecentStickerChange")
        if (list.isEmpty()) {
            return
        }
        for (updatedSticker in list) {
            if (updatedSticker.deleted) {
                val index = recentStickers.indexOfFirst {
                    it.stickerFileId == updatedSticker.fileId
                }
                if (index >= 0) {
                    // removeAt returns the removed sticker, so the same object is handed to the
                    // asynchronous database delete.
                    removeRecentFromDb(recentStickers.removeAt(index))
                }
                continue
            }
            if (updatedSticker.clear) {
                // In memory, stickers with lastUpdate strictly before the clear time are removed.
                // Database rows are deleted only if at least one entry matched, using LastUpdate
                // <= lastUpdated on sticker rows.
                if (recentStickers.removeAll(RecentStickerMatcher(updatedSticker))) {
                    recentEmojiDao.queryBuilder()
                        .where(RowEmotRecentDao.Properties.LastUpdate.le(updatedSticker.lastUpdated))
                        .where(RowEmotRecentDao.Properties.IsSticker.eq(true))
                        .buildDelete().executeDeleteWithoutDetachingEntities()
                }
                continue
            }

            // Favourite stickers are kept out of recents, so any change for a favourite's file id
            // is ignored.
            if (UserStickerManager.getInstance(userId)
                    .hasFavStickerFileId(updatedSticker.fileId)
            ) {
                continue
            }

            val index = recentStickers.indexOfFirst {
                it.stickerFileId == updatedSticker.fileId
            }
            if (index >= 0) {
                //更新排序使用上报时间(服务器时间)
                recentStickers[index].lastUpdate = updatedSticker.lastUpdated
                // The row is found by StickerFileId alone. When no row exists, unique() yields
                // null and only the in-memory entry changes.
                val emot =
                    recentEmojiDao.queryBuilder().where(
                        RowEmotRecentDao.Properties.StickerFileId.eq(updatedSticker.fileId)
                    ).unique() as EmotRecent?
                emot?.timestamp = updatedSticker.lastUpdated
                emot?.update()
            } else {
                //插入新数据 (最多20个)
                if (recentStickers.size >= MAX_RECENT_STICKERS) {
                    // The list is kept newest first, so with 20 stickers the last one is the
                    // oldest and is evicted before the new one is appended.
                    removeRecentFromDb(recentStickers.removeAt(recentStickers.size - 1))
                }
                // EmotRecent columns are reused for sticker data: lastUseTime holds the pack id
                // and emotPath the file id. loadRecentLocal reads them back with the same mapping,
                // so both sides must change together.
                val emot = EmotRecent().apply {
                    isFavorite = true
                    lastUseTime = updatedSticker.packId.toLong()
                    emotPath = updatedSticker.fileId
                    timestamp = updatedSticker.lastUpdated
                }

                // If no sticker info is found, the row and the Recent.Sticker carry only pack id,
                // file id and time, with width and height 0.
                val stickerInfo = GlobalStickerLoader.findStickerInfo(
                    updatedSticker.packId.toLong(), updatedSticker.fileId, "", false, true
                )
                if (stickerInfo != null) {
                    // Continues the column mapping: localPath holds the decrypt key, previewUrl
                    // the file type, thumbPath the thumbnail id, sortIndex and type the width and
                    // height, extra the shortcut and desc the hint.
                    emot.localPath = stickerInfo.fileDecryptKey
                    emot.previewUrl = stickerInfo.fileType
                    emot.thumbPath = stickerInfo.thumbId
                    emot.sortIndex = stickerInfo.width
                    emot.type = stickerInfo.height
                    emot.sticker = stickerInfo.animatedSticker
                    emot.extra = stickerInfo.shortCut
                    emot.desc = stickerInfo.hint
                }
                // Inserted synchronously on the calling thread, unlike addRecentToDb, which runs
                // through startWork.
                recentEmojiDao.insert(emot)
                recentStickers.add(
                    Recent.Sticker(
                        stickerPid = updatedSticker.packId.toLong(),
                        stickerFileId = updatedSticker.fileId,
                        stickerThumbnailId = stickerInfo?.thumbId,
                        stickerFileType = stickerInfo?.fileType,
                        stickerFileDecryptKey = stickerInfo?.fileDecryptKey,
                        width = stickerInfo?.width ?: 0,
                        height = stickerInfo?.height ?: 0,
                        shortCut = stickerInfo?.shortCut,
                        hint = stickerInfo?.hint,
                        animatedSticker = stickerInfo?.animatedSticker,
                    ).also {
                        it.lastUpdate = updatedSticker.lastUpdated //服务器LastUpdated
                    })
            }
            //排序
            recentStickers.sortWith { o1, o2 -> -o1.lastUpdate.compareTo(o2.lastUpdate) }
        }
        // Runs after every entry is applied and the list is re-sorted, so listeners get the final
        // order.
        notifyRecentStickerListeners()
    }

    /**
     * Upserts one recent item on a worker thread. It looks up the row with the same key: custom
     * emoji value, plain emoji text, or sticker file id, each also restricted by IsSticker. It
     * builds a new row when none matches, sets the timestamp from lastUpdate, and saves with
     * insertOrReplace.
     */
    private fun addRecentToDb(recent: Recent) {
        startWork(logTag) {
            val dao = recentEmojiDao
            val queryBuilder = dao.queryBuilder()
            var property = when (recent) {
                is Recent.Emoji -> {
                    if (recent.isCustomEmoji) {
                        queryBuilder.and(
                            RowEmotRecentDao.Properties.IsSticker.eq(false),
                            RowEmotRecentDao.Properties.CustomEmoji.eq(
                                RowCustomEmojiPack.convertCustomEmojiToDatabaseValue(recent.customEmoji)
                            )
                        )
                    } else {
                        // A plain emoji must also have a null CustomEmoji, so a row holding a
                        // custom emoji is not matched by its text alone.
                        queryBuilder.and(
                            RowEmotRecentDao.Properties.IsSticker.eq(false),
                            RowEmotRecentDao.Properties.CustomEmoji.isNull,
                            RowEmotRecentDao.Properties.EmojiText.eq(recent.emoji)
                        )
                    }
                }
                is Recent.Sticker -> queryBuilder.and(
                    RowEmotRecentDao.Properties.IsSticker.eq(true),
                    RowEmotRecentDao.Properties.StickerFileId.eq(recent.stickerFileId)
                )
            }
            // unique() yields null when no row matches. Only a new row gets the identity columns
            // below; an existing row keeps its stored fields and only its timestamp changes.
            val unique = queryBuilder.where(property).unique() as EmotRecent?
            val emot = unique ?: EmotRecent().run {
                when (recent) {
                    is Recent.Emoji -> {
                        isFavorite = false
                        // groupId holds the emoji text, and loadRecentLocal rebuilds Recent.Emoji
                        // from groupId and customEmoji.
                        groupId = recent.emoji
                        customEmoji = recent.customEmoji
                    }
                    is Recent.Sticker -> {
                        isFavorite = true
                        lastUseTime = recent.stickerPid
                        emotPath = recent.stickerFileId
                        thumbPath = recent.stickerThumbnailId
                        previewUrl = recent.stickerFileType
                        localPath = recent.stickerFileDecryptKey
                        extra = recent.shortCut
                        desc = recent.hint
                        sortIndex = recent.width
                        type = recent.height
                        sticker = recent.animatedSticker
                    }
                }
                this
            }
            emot.timestamp = recent.lastUpdate
            dao.insertOrReplace(emot)
        }
    }

    /**
     * Replaces gifHistories with every stored row. Raw thumbnail bytes are moved into the Base64
     * thumbNailStr field (NO_WRAP, so there are no line breaks), the byte array is cleared, and
     * each row is saved back. It then notifies listeners and asks ReqManager to sync shared
     * preferences.
     */
    private fun loadGifHistory() {
        LogUtils.debug(TAG, "loadGifHistory: $userId")
        synchronized(gifHistories) {
            gifHistories.clear()
            gifHistories.addAll(gifHistoryDao.loadAll())
            for (gifHistory in gifHistories) {
                if (gifHistory.thumbNailStr.isNullOrEmpty()  && gifHistory.thumbNail!=null) {
                    gifHistory.thumbNailStr = Base64.encodeToString(gifHistory.thumbNail, Base64.NO_WRAP)
                    gifHistory.thumbNail = null
                }
                gifHistory.update()
            }
        }
        notifyGifHistoryListeners()
        ReqManager.getInstance(userId).syncSharedPreferences(userId, false, false)
        LogUtils.debug(TAG, "loadGifHistory finish: $userId")
    }

    /**
     * Must run off the main thread. The early return for uninitialised custom emojis does not
     * throw, so loadAll still sets localLoaded afterwards and does not retry this load until
     * clearAll.
     */
    private fun loadRecentLocal() {
        Utilities.assertBackgroundThread()
        if (!GlobalStickerLoader.isCustomEmojiInitialized()) {
            LogUtils.warn(TAG, "sticker not loaded, userId: $userId")
            return
        }
        LogUtils.debug(TAG, "loadRecentLocal start, userId: $userId")

        // Rows come newest first by LastUpdate, so recentEmojis keeps that order; stickers are
        // re-sorted by their own timestamp below.
        val list =
            recentEmojiDao.queryBuilder().orderDesc(RowEmotRecentDao.Properties.LastUpdate).list()

        synchronized(recentEmojis) {
            recentEmojis.clear()
            recentEmojis.addAll(
                list.filter { !it.isFavorite }.map {
                    Recent.Emoji(it.groupId, it.customEmoji)
                }
            )
            // getRecentEmojis re-enters the monitor already held, which is allowed on the same
            // thread. The copy is taken now and only delivery is posted, so listeners do not run
            // under this lock.
            notifyRecentEmojiListeners()
        }
        synchronized(recentStickers) {
            recentStickers.clear()
            recentStickers.addAll(
                list.filter {
                    // Favourites are filtered out here too, so a sticker favourited after it was
                    // stored drops out of recents on reload.
                    it.isFavorite && !UserStickerManager.getInstance(userId)
                        .hasFavStickerFileId(it.emotPath)
                }
                    .map { emotRecent ->
                        val sticker = Recent.Sticker(
                            stickerPid = emotRecent.lastUseTime,
                            stickerFileId = emotRecent.emotPath,
                            stickerThumbnailId = emotRecent.thumbPath,
                            stickerFileType = emotRecent.previewUrl,
                            stickerFileDecryptKey = emotRecent.localPath,
                            width = emotRecent.sortIndex,
                            height = emotRecent.type,
                            shortCut = emotRecent.extra,
                            hint = emotRecent.desc,
                            animatedSticker = emotRecent.sticker
                        )
                        sticker.lastUpdate = emotRecent.timestamp
                        sticker
                    }
            )
            // Sorts descending by lastUpdate: times 5, 9, 7 become 9, 7, 5. The eviction code
            // relies on this order when it drops the last element as the oldest.
            recentStickers.sortWith { o1, o2 -> -o1.lastUpdate.compareTo(o2.lastUpdate) }
            notifyRecentStickerListeners()
        }
    }

    /**
     * Fetches sticker changes since the stored offset (0 on first run) with request code 220,
     * saves the offset the server returns for the next call, and applies the changes under the
     * recentStickers lock. A null response leaves both the offset and the list unchanged.
     */
    private fun loadRecentNet() {
        LogUtils.debug(TAG, "loadRecentNet start, userId: $userId")
        Utilities.assertBackgroundThread()
        val resp = sendRequest(
            userId,
            220.toShort(),
            ListRecentStickersReq.newBuilder().setOffset(
                UserSpManager.getInstance().getUserLong(
                    userId.toString(), STICKER_RECENT_OFFSET_KEY, 0L
                )
            ).build(),
            ListRecentStickersResp.parser()
        )
        if (resp != null) {
            UserSpManager.getInstance()
                .setUserLong(userId.toString(), STICKER_RECENT_OFFSET_KEY, resp.offset)
            synchronized(recentStickers) {
                handleRecentStickerChange(resp.recentStickersList)
            }
        }
    }

    /**
     * Copies the list before posting, so listeners receive the state at call time rather than at
     * delivery time.
     */
    private fun notifyGifHistoryListeners() {
        val temp = ArrayList(gifHistories)
        Utilities.ui().post {
            for (listener in Utilities.getSnapshot(gifHistoryListeners)) {
                listener.onGifHistoriesChanged(temp)
            }
        }
    }

    private fun notifyRecentEmojiListeners() {
        val temp = getRecentEmojis()
        Utilities.ui().post {
            recentEmojiListeners.forEach {
                it.onRecentEmojisChanged(temp)
            }
        }
    }

    private fun notifyRecentStickerListeners() {
        val temp = getRecentStickers()
        Utilities.ui().post {
            recentStickerListeners.forEach {
                it.onRecentStickersChanged(temp)
            }
        }
    }

    /**
     * Deletes on a worker thread the rows whose keys match: IsSticker plus either the custom-emoji
     * value, the emoji text or the sticker file id.
     */
    private fun removeRecentFromDb(recent: Recent) {
        startWork(logTag) {
            val builder = recentEmojiDao.queryBuilder()
            var property = when (recent) {
                is Recent.Emoji -> {
                    if (recent.isCustomEmoji) {
                        builder.and(
                            RowEmotRecentDao.Properties.IsSticker.eq(false),
                            RowEmotRecentDao.Properties.CustomEmoji.eq(
                                RowCustomEmojiPack.convertCustomEmojiToDatabaseValue(recent.customEmoji)
                            )
                        )
                    } else {
                        builder.and(
                            RowEmotRecentDao.Properties.IsSticker.eq(false),
                            RowEmotRecentDao.Properties.EmojiText.eq(recent.emoji)
                        )
                    }
                }
                is Recent.Sticker -> builder.and(
                    RowEmotRecentDao.Properties.IsSticker.eq(true),
                    RowEmotRecentDao.Properties.StickerFileId.eq(recent.stickerFileId)
                )
            }
            // The delete runs as SQL only; entities already loaded in the DAO session are not
            // detached.
            builder.where(property)
                .buildDelete()
                .executeDeleteWithoutDetachingEntities()
        }
    }

    /**
     * Asserts a background thread, which is why getGifHistory wraps this call in startWork before
     * posting the result to the UI thread.
     */
    fun getGifHistoriesSnapshot(): List<RowGifHistory> {
        Utilities.assertBackgroundThread()
        synchronized(gifHistories) {
            return Utilities.getSnapshot(gifHistories)
        }
    }
    fun getGifHistory(callback: CallbackUtils.Callback2<List<RowGifHistory>>) {
        startWork(logTag) {
            val list = getGifHistoriesSnapshot()
            Utilities.ui().post {
                callback.onCallBack(list)
            }
        }
    }

    /**
     * The copy is taken under the list's monitor, so this can be called from any thread.
     */
    fun getRecentEmojis(): List<Recent.Emoji> {
        synchronized(recentEmojis) {
            return Utilities.getSnapshot(recentEmojis)
        }
    }

    fun getRecentStickers(): List<Recent.Sticker> {
        synchronized(recentStickers) {
            return Utilities.getSnapshot(recentStickers)
        }
    }

    /**
     * Idempotent loader that must run off the main thread, because loadRecentLocal asserts a
     * background thread. onOpen runs on every call. Each later step has its own try, so one
     * failure does not stop the others. A step that throws leaves its flag false and is retried
     * next time. The network step is skipped while disconnected and can run on a later call.
     */
    fun loadAll() {
        onOpen(userId.toInt())
        // Adds the same listener to both MsgCenter instances, only once per load cycle.
        if (!listenersRegistered) {
            MsgCenter.getInstance(userId, false).addOnMsgCenterListener(msgListener)
            MsgCenter.getInstance(userId, true).addOnMsgCenterListener(msgListener)
            listenersRegistered = true
        }
        try {
            if (!localLoaded) {
                loadRecentLocal()
                // Set only after the load returns normally. An exception skips this line and
                // leaves the step for the next call.
                localLoaded = true
            }
        } catch (e: Exception) {
            LogUtils.error(TAG, "loadRecentLocal failed: $e")
        }
        try {
            if (!netLoaded && TcpClient.getInstance(userId).connectState == TcpClient.ConnectState.connected) {
                loadRecentNet()
                netLoaded = true
            }
        } catch (e: Exception) {
            LogUtils.error(TAG, "loadRecentNet failed: $e")
        }
        try {
            if (!gifHistoryLoaded) {
                loadGifHistory()
                gifHistoryLoaded = true
            }
        } catch (e: Exception) {
            LogUtils.error(TAG, "loadGifHistory failed: $e")
        }
    }

    /**
     * Linear scan by md5 under the GIF lock, at most 200 comparisons given the cap.
     */
    fun hasGifHistory(md5: String): Boolean {
        synchronized(gifHistories) {
            return gifHistories.any { it.md5==md5 }
        }
    }

    fun hasRecentEmoji(customEmoji: RowCustomEmojiPack.RowCustomEmoji): Boolean {
        val recentEmojis = Utilities.getSnapshot(recentEmojis)
        return recentEmojis.any { it.isCustomEmoji && it.customEmoji == customEmoji }
    }

    /**
     * Matches on file id only, among entries whose isSticker flag is set.
     */
    fun hasRecentSticker(stickerInfo: StickerInfo): Boolean {
        val recentStickers = Utilities.getSnapshot(recentStickers)
        return recentStickers.any { it.isSticker && it.stickerFileId == stickerInfo.fileId }
    }

    /**
     * Resets the manager for a fresh loadAll. All run-once flags go back to false, the event bus
     * and both message listeners are unregistered, the offset and GIF-timestamp keys are set to 0,
     * and the lists and database tables are emptied. Nothing is sent to the server and no listener
     * is notified.
     */
    fun clearAll() {
        localLoaded = false
        netLoaded = false
        gifHistoryLoaded = false
        listenersRegistered = false
        onClose(userId.toInt())
        UserSpManager.getInstance().apply {
            setUserLong(userId.toString(), STICKER_RECENT_OFFSET_KEY, 0L)
            setUserInt(userId.toString(), GIF_HISTORY_LAST_UPDATE_KEY, 0)
        }
        MsgCenter.getInstance(userId, false).removeOnMsgCenterListener(msgListener)
        MsgCenter.getInstance(userId, true).removeOnMsgCenterListener(msgListener)
        synchronized(recentEmojis) {
            recentEmojis.clear()
        }
        synchronized(recentStickers) {
            recentStickers.clear()
        }
        synchronized(gifHistories) {
            gifHistories.clear()
        }
        // Both table deletes run on the calling thread.
        recentEmojiDao.deleteAll()
        gifHistoryDao.deleteAll()
    }

    /**
     * Handles the "TCP_NTF_RS_111" event on the bus registered in onOpen. The packet body is
     * parsed as RecentStickersUpdatedNotif and applied like a loadRecentNet result. Parse or
     * database errors are logged and swallowed, so entries applied before the error stay applied.
     */
    @ChatSubscribe(eventType = "TCP_NTF_RS_111")
    fun onRecentStickerUpdatedPush(msgProtocol: Packet) {
        LogUtils.debug(TAG, "recentSticker updated from push")
        try {
            val notif = RecentStickersUpdatedNotif.parseFrom(msgProtocol.content)
            if (notif.updatedStickersCount == 0) {
                return
            }
            synchronized(recentStickers) {
                handleRecentStickerChange(notif.updatedStickersList)
            }
        } catch (e: Exception) {
            LogUtils.error(TAG, "update error: $e")
        }
    }

    fun addGifHistoryChangeListener(listener: GifHistoryListener) {
        Utilities.assertMainThread()
        gifHistoryListeners.add(listener)
    }

    fun addRecentEmojiChangeListener(listener: RecentEmojiListener) {
        Utilities.assertMainThread()
        recentEmojiListeners.add(listener)
    }

    fun addRecentStickerChangeListener(listener: RecentStickerListener) {
        Utilities.assertMainThread()
        recentStickerListeners.add(listener)
    }

    /**
     * The empty string and "/DEL" are never recorded, so removing them does nothing;
     * addRecentEmoji uses the same filter.
     */
    fun removeRecentEmoji(recent: Recent.Emoji) {
        if (recent.emoji == "" || recent.emoji == "/DEL") return
        startWork(logTag) {
            synchronized(recentEmojis) {
                // indexOf uses Recent.Emoji equality, the same comparison addRecentEmoji uses to
                // find an existing entry.
                val index = recentEmojis.indexOf(recent)
                if (index >= 0) {
                    val removedEmoji = recentEmojis.removeAt(index)
                    removeRecentFromDb(removedEmoji)
                    notifyRecentEmojiListeners()
                }
            }
        }
    }

    /**
     * Needs a live TCP connection and shows a network-error toast otherwise. On a worker thread it
     * sends a deleted=true update with request code 221 for the file id. Only when a response
     * arrives does it drop the sticker from memory and the database and notify. If the file id is
     * not in recents, nothing is sent. The recentStickers lock is held across the request.
     */
    fun removeRecentSticker(stickerInfo: StickerInfo) {
        if (TcpClient.getInstance(userId).connectState != TcpClient.ConnectState.connected) {
            PopTipUtils.showShortToastRes(com.im.R.string.net_err)
            return
        }
        startWork(logTag) {
            synchronized(recentStickers) {
                val sticker = recentStickers.find {
                    stickerInfo.fileId == it.stickerFileId
                } ?: return@startWork
                val resp = sendRequest(
                    userId,
                    221.toShort(),
                    UpdateRecentStickersReq.newBuilder().addUpdatedStickers(
                        RecentSticker.newBuilder().setDeleted(true).setFileId(stickerInfo.fileId)
                            .setPackId(stickerInfo.pid.toInt()).build()
                    ).build(),
                    UpdateRecentStickersResp.parser()
                )
                if (resp != null) {
                    recentStickers.remove(sticker)
                    removeRecentFromDb(sticker)
                    notifyRecentStickerListeners()
                }
            }
        }
    }

    /**
     * Replaces local GIF history with the server copy when the preference is of GIF_HISTORY type
     * and newer than the last applied time; a call for another user id is ignored. With a stored
     * time of 100, a preference at 100 is skipped, and one at 101 is applied after 101 is stored.
     */
    fun updateGifHistoryFromNet(userId: Long, sp: SharedPreference) {
        if (this.userId != userId) {
            return
        }
        LogUtils.debug(TAG, "updateGifHistoryFromNet, userId: $userId")
        if (sp.type == SharedPreference.Type.GIF_HISTORY &&
            sp.lastUpdated > UserSpManager.getInstance()
                .getUserLong(userId.toString(), GIF_HISTORY_LAST_UPDATE_KEY, 0L)
        ) {
            synchronized(gifHistories) {
                UserSpManager.getInstance()
                    .setUserLong(userId.toString(), GIF_HISTORY_LAST_UPDATE_KEY, sp.lastUpdated)
                // A null parse result becomes an empty list, which empties the local history.
                val netGifs: List<RowGifHistory> =
                    GsonUtils.fromJsonType(sp.value, GifHistoryTypeToken().type) ?: emptyList()
                // 本地存在的 path 则使用本地的
                netGifs.forEach {
                    // Rows with no local match get the default file path from getGifHistoryPath.
                    it.path = gifHistories.firstOrNull { o1 -> o1.fileId == it.fileId }?.path
                        ?: getGifHistoryPath(it)
                }
                gifHistories.clear()
                gifHistories.addAll(netGifs)
                notifyGifHistoryListeners()
                // Memory and table end up identical: every row is deleted first, then the new list
                // is inserted in one transaction.
                gifHistoryDao.deleteAll()
                gifHistoryDao.insertOrReplaceInTx(gifHistories)
            }
        }
    }

    /**
     * Moves the given GIFs to the front, newest first, or with add false only removes them. It
     * then uploads the whole list as the GIF_HISTORY preference. Returns FAIL for empty input, no
     * connection, a full list with nothing replaceable, or no change. Returns MAX when a single
     * GIF not from a send meets a full list. Returns SUCCESS once the upload is started. The reply
     * is applied through updateGifHistoryFromNet.
     */
    fun addGifHistories(gifs: List<RowGifHistory>, add: Boolean = true): GifResult {
        if (gifs.isEmpty()) {
            return GifResult.FAIL
        }
        if (TcpClient.getInstance(userId).connectState != TcpClient.ConnectState.connected) {
            PopTipUtils.showShortToastRes(com.im.R.string.net_err)
            return GifResult.FAIL
        }
        synchronized(gifHistories) {
        // Removal uses RowGifHistory equality, so re-adding a GIF already present moves it instead
        // of duplicating it.
        var changed = gifHistories.removeAll(gifs.toSet())
        if (add) {
            // 已满且没有可替换的发送记录
            if (gifHistories.size == MAX_GIF_HISTORY && gifHistories.none { it.fromSend() }) {
                // A single GIF not from a send yields MAX; a sent GIF or a batch yields FAIL.
                if (gifs.size == 1 && !gifs.first().fromSend()) {
                    return GifResult.MAX
                }
                return GifResult.FAIL
            }
            for (gif in gifs) {
                // Only rows from sends are evicted. With 200 rows the loop scans from the end, the
                // oldest, and removes the first sent row it meets. If the last row was saved by
                // the user and the one before it was sent, the second-to-last goes.
                var canAdd = gifHistories.size < MAX_GIF_HISTORY
                if (!canAdd) {
                    // 移除最旧的一条发送记录腾出位置
                    for (index in gifHistories.size - 1 downTo 0) {
                        if (gifHistories[index].fromSend()) {
                            gifHistories.removeAt(index)
                            canAdd = true
                            break
                        }
                    }
                }
                // Once no sent row is left to evict, the remaining GIFs in the batch are dropped.
                if (!canAdd) {
                    break
                }
                // Inserting at index 0 reverses batch order: for [a, b], b ends up ahead of a.
                gifHistories.add(0, gif)
                changed = true
            }
        }
        if (!changed) {
            return GifResult.FAIL
        }
        // The upload is stamped with server time. Its reply goes through updateGifHistoryFromNet,
        // whose newer-time check decides whether the list is replaced and written to the database.
        // Errors and exceptions are ignored, so the change then stays in memory only.
        ReqManager.getInstance(userId).updateSharedPreferencesV2(
            SharedPreference.Type.GIF_HISTORY,
            GIF_HISTORY_KEY,
            gifHistoriesToJson(gifHistories),
            TcpClient.getInstance(userId).serverTime,
            object : TcpDefaultReqObserver<UpdateSharedPreferencesV2Resp>(false) {
                override fun onSuccess(resp: UpdateSharedPreferencesV2Resp?) {
                    val preference = resp?.preferencesList?.firstOrNull {
                        it.type == SharedPreference.Type.GIF_HISTORY
                    }
                    if (preference != null) {
                        updateGifHistoryFromNet(userId, preference)
                    }
                }

                override fun parseFromPB(msgProtocol: Packet): UpdateSharedPreferencesV2Resp {
                    return UpdateSharedPreferencesV2Resp.parseFrom(msgProtocol.content)
                }

                override fun onError(code: Int, msgProtocol: Packet?) {
                }

                override fun onException(e: Throwable?, timeout: Boolean) {
                }
            }
        )
        }
        return GifResult.SUCCESS
    }

    fun removeGifHistoryChangeListener(listener: GifHistoryListener) {
        Utilities.assertMainThread()
        gifHistoryListeners.remove(listener)
    }

    fun removeRecentEmojiChangeListener(listener: RecentEmojiListener) {
        Utilities.assertMainThread()
        recentEmojiListeners.remove(listener)
    }

    fun removeRecentStickerChangeListener(listener: RecentStickerListener) {
        Utilities.assertMainThread()
        recentStickerListeners.remove(listener)
    }

    /**
     * On a worker thread, moves the emoji to the front or creates a fresh Recent.Emoji, stamps it
     * with server time, evicts the last entry when 30 are held, then notifies and upserts the row.
     * An existing entry is removed before the size check, so reusing an emoji already in a full
     * list of 30 evicts nothing.
     */
    fun addRecentEmoji(recent: Recent.Emoji) {
        if (recent.emoji == "" || recent.emoji == "/DEL") return
        startWork(logTag) {
            synchronized(recentEmojis) {
                val existRecent = recentEmojis.find { it == recent }?.also {
                    recentEmojis.remove(it)
                } ?: Recent.Emoji(recent.emoji, recent.customEmoji)
                if (recentEmojis.size >= MAX_RECENT_EMOJIS) {
                    removeRecentFromDb(recentEmojis.removeAt(recentEmojis.size - 1))
                }
                existRecent.lastUpdate = TcpClient.getInstance(userId).serverTime
                recentEmojis.add(0, existRecent)
                notifyRecentEmojiListeners()
                addRecentToDb(existRecent)
            }
        }
    }

    /**
     * Needs a connection, and favourites are never added. The sticker goes to the front before the
     * request with code 221 and clear false is sent. On a response, the server's lastUpdated is
     * adopted when exactly one sticker is echoed, the list is trimmed and the row is saved. With
     * no response, the sticker is taken out of the list.
     */
    fun addRecentSticker(stickerInfo: StickerInfo) {
        if (TcpClient.getInstance(userId).connectState != TcpClient.ConnectState.connected) {
            PopTipUtils.showShortToastRes(com.im.R.string.net_err)
            return
        }
        startWork(logTag) {
            if (UserStickerManager.getInstance(userId).hasFavStickerFileId(stickerInfo.fileId)) {
                return@startWork
            }
            synchronized(recentStickers) {
                val recentSticker = recentStickers.find {
                    stickerInfo.fileId == it.stickerFileId
                }?.also {
                    recentStickers.remove(it)
                    // An existing entry keeps its metadata except the decrypt key, which is
                    // refreshed from the new StickerInfo.
                    it.stickerFileDecryptKey = stickerInfo.fileDecryptKey
                } ?: Recent.Sticker(stickerInfo)
                recentStickers.add(0, recentSticker)
                val resp = sendRequest(
                    userId,
                    221.toShort(),
                    UpdateRecentStickersReq.newBuilder().addUpdatedStickers(
                        RecentSticker.newBuilder().setClear(false)
                            .setLastUpdated(TcpClient.getInstance(userId).serverTime)
                            .setFileId(stickerInfo.fileId).setPackId(stickerInfo.pid.toInt())
                            .build()
                    ).build(),
                    UpdateRecentStickersResp.parser()
                )
                if (resp != null) {
                    //update time
                    if (resp.updatedStickersCount == 1) {
                        recentSticker.lastUpdate = resp.getUpdatedStickers(0).lastUpdated
                    }
                    // Uses > rather than >= because the new sticker is already in the list: 21
                    // entries after adding means the oldest is evicted.
                    if (recentStickers.size > MAX_RECENT_STICKERS) {
                        removeRecentFromDb(recentStickers.removeAt(recentStickers.size - 1))
                    }
                    notifyRecentStickerListeners()
                    addRecentToDb(recentSticker)
                } else {
                    recentStickers.remove(recentSticker)
                }
            }
        }
    }

    /**
     * Empties the list under the lock, notifies, then deletes each former entry's row outside the
     * lock. No server request is made, unlike clearRecentSticker.
     */
    fun clearRecentEmoji() {
        LogUtils.debug(TAG, "clearRecentEmoji")
        val toRemove = ArrayList<Recent.Emoji>()
        synchronized(recentEmojis) {
            toRemove.addAll(recentEmojis)
            recentEmojis.clear()
        }
        notifyRecentEmojiListeners()
        toRemove.forEach { recent ->
            removeRecentFromDb(recent)
        }
    }

    /**
     * Needs a connection. Clears memory and rows locally first, then sends one clear=true update
     * with code 221, the current server time and an empty file id. ClearStickersCallback ignores
     * the outcome. A clear entry later handled by handleRecentStickerChange removes stickers older
     * than its time.
     */
    fun clearRecentSticker() {
        if (TcpClient.getInstance(userId).connectState != TcpClient.ConnectState.connected) {
            PopTipUtils.showShortToastRes(com.im.R.string.net_err)
            return
        }
        LogUtils.debug(TAG, "clearRecentSticker")
        val toRemove = ArrayList<Recent.Sticker>()
        synchronized(recentStickers) {
            toRemove.addAll(recentStickers)
            recentStickers.clear()
        }
        notifyRecentStickerListeners()
        toRemove.forEach { recent ->
            removeRecentFromDb(recent)
        }
        val req = UpdateRecentStickersReq.newBuilder().addUpdatedStickers(
            RecentSticker.newBuilder().setClear(true)
                .setLastUpdated(TcpClient.getInstance(userId).serverTime)
                .setFileId("").setPackId(0).build()
        ).build()
        ReqManager.getInstance(userId)
            .send(
                Packet(
                    221.toShort(),
                    req
                ),
                ClearStickersCallback()
            )
    }

    /**
     * Returns the row's own path when set. Otherwise it builds dir + "img_" + fileId + ".gif", so
     * fileId "abc" gives dir followed by "img_abc.gif".
     */
    fun getGifHistoryPath(gifHistory: RowGifHistory): String {
        val path = gifHistory.path
        if (!path.isNullOrEmpty()) {
            return path
        }
        val dir = FilePathUtils.getThumbPath(3, false, CurrentUser.getUserId())
        val fileId = gifHistory.fileId
        val finalPath = "%s%s_%s.gif".format(dir, "img", fileId)
        return finalPath
    }

    /**
     * Resolves a local file in three steps. First, the row's own path if that file exists, with
     * the callback run on the caller's thread. Next, a finished file record for the same fileId,
     * delivered on the UI thread. Otherwise, a new transfer to the default path using the row's
     * Base64-decoded aesKey, reported through DownloadGifCallback.
     */
    fun downloadGif(gifHistory: RowGifHistory, callback: CallbackUtils.Callback2<String>) {
        if (AppFileUtils.pathExists(gifHistory.path)) {
            callback.onCallBack(gifHistory.path)
            return
        }
        startWork(logTag) {
            val fileRecord = FileTranslateHelper.findCurrentUserFileRecord(gifHistory.fileId)
            // A record counts as finished only with state 3 and a save path that exists; its path
            // is then copied onto the row.
            if (fileRecord.state == 3 && AppFileUtils.pathExists(fileRecord.savePath)) {
                val handler = Utilities.ui()
                handler.post {
                    callback.onCallBack(fileRecord.savePath)
                }
                gifHistory.path = fileRecord.savePath
                return@startWork
            }
            FileTranslateHelper.submitTask(
                FileTransferTask.createSessionUploadTask(
                    gifHistory.fileId,
                    3,
                    Base64.decode(
                        gifHistory.aesKey,
                        Base64.DEFAULT
                    ),
                    getGifHistoryPath(gifHistory), true,
                    DownloadGifCallback(gifHistory, callback)
                )
            )
        }
    }

    /**
     * Registers with ChatEventUtils under the given type. loadAll and clearAll both pass
     * userId.toInt(), so registration and unregistration use the same value.
     */
    override fun onOpen(type: Int) {
        ChatEventUtils.register(this, type)
    }

    override fun onClose(type: Int) {
        ChatEventUtils.unregister(this, type)
    }

    override fun getEventBus(type: Int): ChatEventBus {
        return ChatEventUtils.getOrCreateBus(this, type)
    }

    override fun getEventTypePrefix(type: String?): String {
        return ChatEventUtils.getEventPrefix(this, type)
    }
}
