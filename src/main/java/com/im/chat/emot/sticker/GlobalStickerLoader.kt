/*
 * Keeps process-wide in-memory caches of sticker packs and custom emoji packs, backed by greenDAO
 * tables and refreshed from the server through sendRequestDefaultUser. initUser runs on its own or
 * on the user-changed and TCP-connected events. It clears the caches, reloads them from the
 * database, then asks the server for the trending lists, compares stored and server versions,
 * persists the changed rows and rebuilds the cache entries. Lookups try the cache first, then the
 * database or the server when their flags ask for it, and the blocking ones assert a background
 * thread; the Async variants run them in startWork and post the result to the UI thread.
 * Multi-step reads and writes lock on the two map objects themselves, even though both are
 * ConcurrentHashMaps.
 */
package com.im.chat.emot.sticker

import android.util.Base64
import androidx.collection.ArrayMap
import com.zenlenix.CallbackUtils
import com.zenlenix.database.DatabaseHelper
import com.zenlenix.database.RowCustomEmojiPack
import com.zenlenix.database.StickerPacket
import com.zenlenix.database.StickerRow
import com.zenlenix.greendaogen.RowCustomEmojiPackDao
import com.zenlenix.greendaogen.RowStickerDao
import com.zenlenix.greendaogen.RowStickerPacketDao
import com.zenlenix.utils.AppFileUtils
import com.zenlenix.utils.EventBus
import com.zenlenix.utils.LogUtils
import com.im.common.ktx.startWork
import com.im.common.media.file.FilePathUtils
import com.im.common.media.file.fileupdownload.DownloadTaskBuilder
import com.im.common.media.file.fileupdownload.FileTranslateHelper
import com.im.main.CurrentUser
import com.lorrotor.utilities.Utilities
import im.CustomEmojiPack
import im.Sticker
import im.StickerID
import im.StickerPack
import im.StickerPackPreview
import im.file.ListCustomEmojiPacksReq
import im.file.ListCustomEmojiPacksResp
import im.file.ListNewCustomEmojiPacksResp
import im.file.ListNewPacksResp
import im.file.ListPacksReq
import im.file.ListPacksResp
import im.file.ListStickersReq
import im.file.ListStickersResp
import im.file.ListTrendingCustomEmojiPacksResp
import im.file.ListTrendingPacksResp
import org.greenrobot.greendao.query.DeleteQuery
import org.greenrobot.greendao.query.QueryBuilder
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object GlobalStickerLoader {
    internal val TAG: String = GlobalStickerLoader::class.java.simpleName
    private val tag = TAG
    /**
     * Stays -1 until the first valid initUser. initUser sets it twice: first to
     * CurrentUser.getUserId() on the calling thread, then to its userId argument inside the
     * background task.
     */
    @Volatile
    internal var currentUserId: Long = -1L

    /**
     * Keyed by pack id, which for database rows is StickerPacket.getDownloadTime(). initUser
     * clears and rebuilds it. Iteration and check-then-act updates synchronize on this map object.
     */
    internal val stickerPacks = ConcurrentHashMap<Long, StickerPackInfo>()
    /**
     * Keyed by pack id. Values are the greenDAO row objects themselves, so setters called on a
     * cached pack change the same object the DAO hands out until detachAll runs in initUser.
     */
    internal val customEmojiPacks =
        ConcurrentHashMap<Int, RowCustomEmojiPack>()

    /**
     * Order of the trending sticker previews, which getTrendingStickerPacks returns as is.
     * saveStickerPackPreviews only appends to it, and only initUser clears it, so a second preview
     * load in the same session adds the ids again.
     */
    private val recentStickerPackIds = CopyOnWriteArrayList<Long>()
    /**
     * Order of the last trending custom emoji list. saveCustomEmojiPacks clears and refills it on
     * each call, and getSelectedCustomEmojiPacks reads it.
     */
    private val recentCustomEmojiPackIds = CopyOnWriteArrayList<Int>()

    /**
     * Set by migrateDatabase. Once it is true, initUser skips the migration call.
     */
    @Volatile
    private var databaseMigrated = false
    /**
     * Makes initUser subscribe to the event bus only on its first call with a positive user id.
     */
    @Volatile
    private var listenersRegistered = false


    /**
     * Set to true by initUser once the local database load finishes. The TCP-connected handler
     * reruns initUser while this flag or customEmojiInitialized is false.
     */
    @Volatile
    internal var stickersInitialized = false

    @Volatile
    internal var customEmojiInitialized = false

    /**
     * Reset to false at the start of each initUser reload.
     */
    @Volatile
    internal var stickerPacksLoaded = false

    /**
     * Set to true after loadStickerFromNet returns, whether or not its request got a response.
     */
    @Volatile
    internal var trendingPacksLoaded = false

    /**
     * One key identifies this subscriber for both event subscriptions made in
     * registerEventObservers.
     */
    private val observerKey =
        EventBus.makeKey(GlobalStickerLoader::class.java, "registerEventObserver")
    /**
     * Lazy, so the callback object is created only when registerEventObservers first subscribes
     * it.
     */
    private val observer: EventBus.EventCallback by lazy {
        ObserverEventCallback()
    }

    /**
     * Blocking lookup of one emoji, optionally fetching its pack from the server. The map lock is
     * held across getCustomEmojiPack, which takes the same lock again; this works because JVM
     * monitors are reentrant. It also means a server fetch runs while other users of this lock
     * wait. Returns null when the pack stays unknown or has no emoji with that id.
     */
    @JvmStatic
    fun getCustomEmoji(pId: Int, emojiId: Int, getFromServer: Boolean = false): RowCustomEmojiPack.RowCustomEmoji? {
        var customEmoji: RowCustomEmojiPack.RowCustomEmoji? = null
        Utilities.assertBackgroundThread()
        synchronized(customEmojiPacks) {
            val pack = getCustomEmojiPack(pId, getFromServer)
            if (pack != null) {
                customEmoji = pack.getRowCustomEmojiById(emojiId)
            }
        }
        return customEmoji
    }

    /**
     * Looks in the cache and, with loadFromDB, in the database, but never asks the server, because
     * getFromServer is passed as false.
     */
    @JvmStatic
    fun getStickerInfo(pId: Long, fileId: String, thumbId: String?, loadFromDB: Boolean = false): StickerInfo? {
        return findStickerInfo(pId, fileId, thumbId, loadFromDB, false)
    }

    /**
     * Resolves a local file for a sticker. The static image comes first: the sticker's own path,
     * or else a finished transfer record for its file id. For animated stickers the animation file
     * then takes priority. Returns null when no candidate file exists on disk.
     */
    fun getStickerPath(sticker: StickerInfo, animFirst: Boolean = true): String? {
        fillStickerPaths(sticker)
        var result: String? = null
        if (AppFileUtils.pathExists(sticker.getStaticPath())) {
            result = sticker.getStaticPath()
        } else {
            // A transfer record is used only when its state is 3 and its saved file still exists.
            val fileEntity = FileTranslateHelper.findCurrentUserFileRecord(sticker.getFileId())
            if (fileEntity != null && fileEntity.getState() == 3 && AppFileUtils.pathExists(fileEntity.getSavePath())) {
                result = fileEntity.getSavePath()
                // A file saved under a different name is copied into the sticker's own path, and
                // that path is returned. setPath then keeps the result on the sticker object for
                // later calls.
                if (sticker.getPath() != fileEntity.getSavePath()) {
                    AppFileUtils.copyFile(fileEntity.getSavePath(), sticker.getPath())
                    result = sticker.getPath()
                }
                sticker.setPath(result)
            }
        }

        if (sticker.getAnimatedSticker() != null) {
            // Without animFirst the static path is the fallback when no animation file is available
            val staticResult = if (!animFirst) result else null
            // A found animation file replaces the static result for both values of animFirst.
            if (AppFileUtils.pathExists(sticker.getAnimPath())) {
                result = sticker.getAnimPath()
            } else {
                val fileEntity = FileTranslateHelper.findCurrentUserFileRecord(sticker.getAnimatedSticker().getFileId())
                if (fileEntity != null && fileEntity.getState() == 3 && AppFileUtils.pathExists(fileEntity.getSavePath())) {
                    result = fileEntity.getSavePath()
                    sticker.setAnimPath(result)
                } else {
                    // With the default animFirst=true, an animated sticker whose animation file is
                    // missing returns null, even when the static file was found above.
                    result = staticResult
                }
            }
        }
        return result
    }

    /**
     * Takes the trending previews, updates or creates the matching local pack rows, and registers
     * them in the cache. It then sends one ListPacksReq holding every stored pack's id and version
     * (getSize) and hands the response to saveStickerPacks, which fills in the stickers. Packs are
     * matched by getDownloadTime() against the preview's pack id.
     */
    private fun saveStickerPackPreviews(stickerPacketPreviews: List<StickerPackPreview?>) {
        LogUtils.debug(tag, "saveStickerPackPreview")

        Utilities.assertBackgroundThread()
        // Rows are loaded once. New rows are appended to this same list, so the request loop below
        // includes them and saveStickerPacks can match them without reloading.
        val dbStickerPackets = getStickerPacketDao().loadAll()
        val updatedPackets: MutableList<StickerPacket> =
            ArrayList<StickerPacket>()
        val requestBuilder = ListPacksReq.newBuilder()
        for (packetPreview in stickerPacketPreviews) {
            // The !! throws if the server list holds a null entry.
            val packetId = packetPreview!!.getStickerPackId().toLong()
            recentStickerPackIds.add(packetId)
            var dbStickerPacket: StickerPacket? =
                null // Use nullable type for safety
            for (packet in dbStickerPackets) {
                // Linear scan per preview; the first row whose getDownloadTime() equals the pack
                // id is used.
                if (packet.getDownloadTime()
                        .toInt() == packetPreview.getStickerPackId()
                ) {
                    dbStickerPacket = packet
                    break
                }
            }

            if (dbStickerPacket != null) {
                if (shouldUpdatePack(dbStickerPacket, packetPreview)) {
                    // setVersion tracks the preview's timestamp, which shouldUpdatePack compares.
                    // The full-pack version that saveStickerPacks compares is kept separately in
                    // getSize.
                    dbStickerPacket.setVersion(packetPreview.getLastUpdated())
                    dbStickerPacket.setOfficial(true)
                    dbStickerPacket.setCount(packetPreview.getStickerCount())
                    dbStickerPacket.setInfo(
                        toStickerRow(
                            packetId,
                            packetPreview.getCover()
                        )
                    )
                    dbStickerPacket.setCoverUrl(packetPreview.getName())
                    updatedPackets.add(dbStickerPacket)
                    // The cached cover is rebuilt only when the pack is already cached; otherwise
                    // only the row changes.
                    val packetInfo: StickerPackInfo? = stickerPacks.get(packetId)
                    if (packetInfo != null) {
                        val newCover: StickerInfo =
                            StickerInfo(packetId, packetPreview.getCover())
                        fillStickerPaths(newCover)
                        packetInfo.setCover(newCover)
                    }
                    stickerPacks.get(packetId)?.setStickerCount(packetPreview.getStickerCount())
                    stickerPacks.get(packetId)?.setName(packetPreview.getName())
                }
            } else {
                // A preview with no local row becomes a new official row. It goes into the row
                // list, the write batch and the cache; its stickers arrive later through
                // saveStickerPacks.
                val newDbPacket: StickerPacket =
                    packetPreview.toStickerPackPreviewRow()

                newDbPacket.setOfficial(true)
                dbStickerPackets.add(newDbPacket)
                updatedPackets.add(newDbPacket)
                stickerPacks.put(packetId, StickerPackInfo(newDbPacket))
            }
        }

        // Second pass over every stored row, including packs missing from the trending list. It
        // may force a pack's version to 0 and then adds the pack to the details request.
        for (packet in dbStickerPackets) {
            if (packet.getInstalled()) {
                // Packs not in the cache give null here and are skipped. An empty sticker list
                // leaves allStatic true, so such a pack is reset as well.
                val packetInfo: StickerPackInfo? = stickerPacks.get(
                    packet.getDownloadTime()
                )
                val stickers: List<StickerInfo>? =
                    packetInfo?.getStickers()
                if (stickers != null) {
                    // Reset the version when no sticker of the pack is animated
                    var allStatic = true
                    for (sticker in stickers) {
                        if (sticker.getAnimatedSticker() != null) {
                            allStatic = false
                            break
                        }
                    }
                    if (allStatic) {
                        // A version of 0 makes saveStickerPacks treat any server lastUpdated above
                        // 0 as newer, so the full pack is rewritten. For example, stored 0 against
                        // server 5 gives an update. This change is persisted only if
                        // saveStickerPacks later writes the row.
                        packet.setSize(0)
                        stickerPacks.get(packet.getDownloadTime())
                            ?.setTimestamp(0)
                    }
                }
            }
            // saveStickerPacks fills the description from the server link. A row without one is
            // also forced to version 0, so that link gets fetched.
            if (packet.getDescription() == null || packet.getDescription().isEmpty()) {
                packet.setSize(0)
                stickerPacks.get(packet.getDownloadTime())
                    ?.setTimestamp(0)
            }
            // Each row contributes its id and its current getSize(), after any reset above, as the
            // version the server compares against.
            requestBuilder.addStickerPacks(
                StickerPack.newBuilder().setStickerPackId(
                    packet.getDownloadTime().toInt()
                ).setLastUpdated(packet.getSize()).build()
            )
        }
        // Preview changes are written before the request, so they are kept even if the details
        // request fails.
        if (updatedPackets.isNotEmpty()) {
            getStickerPacketDao().insertOrReplaceInTx(updatedPackets)
        }

        LogUtils.debug(tag, "listStickerPack")
        val listPackResponse: ListPacksResp? = sendRequestDefaultUser(
            104,
            requestBuilder.build(), ListPacksResp.parser()
        )
        // A null or empty response leaves the rows exactly as saved above.
        if (listPackResponse != null && !listPackResponse.getPacksList()
                .isNullOrEmpty()
        ) {
            val packetsList: List<StickerPack> =
                listPackResponse.getPacksList()
            saveStickerPacks(dbStickerPackets, packetsList)
        }
    }

    /**
     * Returns false only when all three hold: the stored version is at least the preview's
     * lastUpdated, the stored cover row has a non-empty url, and the row is official. For example,
     * version 7 against preview 7 with a cover url and official=true is skipped, while version 5
     * against 7 is updated.
     */
    private fun shouldUpdatePack(
        dbPack: StickerPacket,
        packetPreview: StickerPackPreview
    ): Boolean {
        return !(dbPack.getVersion() >= packetPreview.getLastUpdated() &&
                !dbPack.getInfo().getUrl().isNullOrEmpty() &&
                dbPack.getOfficial())
    }

    /**
     * Empty text calls back immediately on the caller's thread with an empty list. Otherwise the
     * search runs in startWork and the result is posted to the UI thread.
     */
    @JvmStatic
    fun getCustomEmojiByEmoji(
        text: CharSequence,
        callback: CallbackUtils.Callback2<List<RowCustomEmojiPack.RowCustomEmoji>>
    ) {
        if (text.isEmpty()) {
            callback.onCallBack(Collections.emptyList())
            return
        }
        startWork(tag) {
            val result = mutableListOf<RowCustomEmojiPack.RowCustomEmoji>()
            // Synchronized block to ensure thread safety
            synchronized(customEmojiPacks) {
                // Get only added packs
                val addedPacks = customEmojiPacks.values.filter { it.isAdd() }
                // Process each pack
                addedPacks.forEach { pack ->
                    // Get emojis from pack that match the emoji string
                    val matchedEmojis = pack.getAvailableEmojis().filter { emoji ->
                        emoji.getEmoji() == text
                    }
                    // Add matching emojis to result
                    result.addAll(matchedEmojis)
                }
            }
            Utilities.ui().post { callback.onCallBack(result) }
        }
    }

    /**
     * Reads the map directly, with no lock, no thread assertion and no database or server
     * fallback.
     */
    @JvmStatic
    fun getCachedCustomEmoji(pId: Int, emojiId: Int): RowCustomEmojiPack.RowCustomEmoji? {
        val pack = customEmojiPacks.get(pId)
        return pack?.getRowCustomEmojiById(emojiId)
    }

    /**
     * Blocking. Returns the cached pack, or with getFromServer requests that one pack with
     * lastUpdated 0. The lock covers only the map read, so the network call runs without it.
     */
    @JvmStatic
    fun getCustomEmojiPack(packId: Int, getFromServer: Boolean = false): RowCustomEmojiPack? {
       Utilities.assertBackgroundThread()
        var result: RowCustomEmojiPack? = null
        synchronized(customEmojiPacks) {
            result = customEmojiPacks.get(packId)
        }
        if (result != null) {
            return result
        }

        // If pack not found locally and server fetch is requested
        if (getFromServer) {
            // saveAndGetCustomEmojiPacks stores the response. Its first saved pack is returned,
            // which is null when the response list is empty.
            val listCustomEmojiPacksResp = sendRequestDefaultUser(
                322,
                ListCustomEmojiPacksReq.newBuilder().addPacks(
                    CustomEmojiPack.newBuilder().setPackId(packId).setLastUpdated(0)
                ).build(), ListCustomEmojiPacksResp.parser()
            )
            if (listCustomEmojiPacksResp == null) {
                return null
            }
            val packets: List<CustomEmojiPack> =
                listCustomEmojiPacksResp.getPacksList()
            // Save fetched data to local storage

            return saveAndGetCustomEmojiPacks(packets).firstOrNull()

        }
        return null

    }

    /**
     * Runs getCustomEmojiPack in startWork and posts the result, which may be null, to the UI
     * thread.
     */
    @JvmStatic
    fun getCustomEmojiPackAsync(
        packId: Int, getFromServer: Boolean = false,
        callback: CallbackUtils.Callback2<RowCustomEmojiPack?>
    ) {
        startWork(tag) {
            val result: RowCustomEmojiPack? =
                getCustomEmojiPack(packId, getFromServer)
            Utilities.ui().post { callback.onCallBack(result) }
        }
    }

    /**
     * Each call fetches the DAO from the global session rather than keeping it in a field.
     */
    private fun getCustomEmojiPackDao2(): RowCustomEmojiPackDao {
        return DatabaseHelper.getGlobalSession().getRowCustomEmojiPackDao()
    }

    private fun getStickerDao2(): RowStickerDao {
        return DatabaseHelper.getGlobalSession().getRowStickerDao()
    }

    private fun getStickerPacketDao(): RowStickerPacketDao {
        return DatabaseHelper.getGlobalSession().getRowStickerPacketDao()
    }

    /**
     * Fetches the list of new emoji packs. For each entry it calls getCustomEmojiPack with
     * getFromServer=true, so every pack not yet cached triggers its own details request. If that
     * returns null, a row converted from the list entry is used; that row is not cached or stored.
     * A failed or empty response posts an empty list.
     */
    @JvmStatic
    fun getNewEmojiPacks(callback: CallbackUtils.Callback2<List<RowCustomEmojiPack>>) {
        startWork(tag) {
            val resp =
                sendRequestDefaultUser(
                    326,
                    null,
                    ListNewCustomEmojiPacksResp.parser()
                )
            if (resp == null || resp.getPacksList().isEmpty()) {
                Utilities.ui().post {
                    callback.onCallBack(
                        Collections.emptyList()
                    )
                }
                return@startWork
            }
            val packets: List<CustomEmojiPack> = resp.getPacksList()
            val ret = ArrayList<RowCustomEmojiPack>(10)
            for (customEmojiPack in packets) {
                var cachePack =
                    getCustomEmojiPack(customEmojiPack.getPackId(), true)
                if (cachePack == null) {
                    cachePack = customEmojiPack.toDbCustomEmojiPack(false)
                }
                ret.add(cachePack)
            }
            Utilities.ui().post { callback.onCallBack(ret) }
        }
    }

    /**
     * Fetches the list of new sticker packs. Each id goes through getStickerPack with a server
     * fallback. If that still gives null, a StickerPackInfo built from the preview row is
     * returned; it is not put in the cache or the database.
     */
    @JvmStatic
    fun getNewStickerPacks(callback: CallbackUtils.Callback2<List<StickerPackInfo>>) {
        startWork(tag) {
            val resp: ListNewPacksResp? =
                sendRequestDefaultUser(
                    327,
                    null,
                    ListNewPacksResp.parser()
                )
            if (resp == null || resp.getStickerPackPreviewsList().isEmpty()) {
                Utilities.ui().post { callback.onCallBack(Collections.emptyList()) }
                return@startWork
            }

            val packetPreviews: List<StickerPackPreview> =
                resp.getStickerPackPreviewsList()
            val cachedPacks: MutableList<StickerPackInfo> = ArrayList<StickerPackInfo>(10)
            for (preview in packetPreviews) {
                var stickerPack: StickerPackInfo? =
                    getStickerPack(preview.getStickerPackId().toLong(), true)
                if (stickerPack == null) {
                    stickerPack =
                        StickerPackInfo(preview.toStickerPackPreviewRow())
                }

                cachedPacks.add(stickerPack)
            }
            Utilities.ui().post { callback.onCallBack(cachedPacks) }
        }
    }

    /**
     * Re-initializes everything for a user. The whole reload runs as one startWork task: migrate,
     * clear, load from the database, mark as initialized, refresh from the network, then
     * InitUserTask. The migration, UserStickerManager and clear calls use CurrentUser.getUserId(),
     * while the argument is used for currentUserId and InitUserTask.
     */
    fun initUser(userId: Long) {
        if(userId<=0){
            LogUtils.error("userid <= 0")
            return
        }
        LogUtils.debug(tag, "init, userId: $userId")
        currentUserId = CurrentUser.getUserId()
        // Subscribes once, on the calling thread, before the background work starts.
        if (!listenersRegistered) {
            listenersRegistered = true
            registerEventObservers()
        }
        startWork(tag) {
            LogUtils.debug("initUser")
            currentUserId = userId
            UserStickerManager.getInstance(CurrentUser.getUserId())
            // migrateDatabase sets databaseMigrated in its two version branches. With a newer
            // stored version it runs again on each initUser.
            if (!databaseMigrated) {
                migrateDatabase(
                    CurrentUser.getUserId(),
                    DatabaseHelper.lastDBVersion,
                    DatabaseHelper.dbVersion
                )
            }
            // Clears greenDAO's identity scope for emoji-pack rows, so the loadAll below builds
            // fresh objects instead of returning cached ones that earlier code changed in place.
            getCustomEmojiPackDao2().detachAll()
            // Clear previous data
            stickerPacks.clear()
            customEmojiPacks.clear()
            recentStickerPackIds.clear()
            recentCustomEmojiPackIds.clear()
            clearUserStickerData(CurrentUser.getUserId())
            stickerPacksLoaded = false
            // Load new data
            loadStickerFromLocal()
            loadCustomEmojiFromLocal()
            // Both flags are set before any network call. Once the database load has finished, a
            // TCP-connected event no longer restarts initialization. If the task throws before
            // this point, the flags stay false and the next TCP-connected event retries.
            stickersInitialized = true
            customEmojiInitialized = true

            // Sticker packs are refreshed first, then custom emoji, one after the other on this
            // worker thread.
            loadStickerFromNet()
            trendingPacksLoaded = true
            loadCustomEmojiFromNet()
            // this user's packs (and their update pushes), favourites and recents
            InitUserTask(userId)(this)
        }
    }

    fun isStickersInitialized(): Boolean {
        return stickersInitialized
    }

    fun isCustomEmojiInitialized(): Boolean {
       return customEmojiInitialized
    }

    /**
     * Resets UserStickerManager's data and clears RecentEmojiStickerManager for the given user. It
     * leaves the shared pack caches here untouched.
     */
    @JvmStatic
    fun clearUserStickerData(userId: Long) {
        UserStickerManager.getInstance(userId).resetUserData()
        RecentEmojiStickerManager.getInstance(userId).clearAll()
    }

    @JvmStatic
    fun migrateDatabase(userId: Long, oldVersion: Int, newVersion: Int) {
        // Stored versions up to 2269 drop every custom emoji pack row. Versions 2270 to 2285
        // instead clear the remove flag on emoji packs and the free flag on sticker packets. Both
        // run once per process.
        if (oldVersion <= 2269) {
            databaseMigrated = true
            // Deletes rows only. The customEmojiPacks map is not touched here; initUser clears and
            // reloads it afterwards.
            getCustomEmojiPackDao2().deleteAll()
        } else if (oldVersion <= 2285) {
            if (!databaseMigrated) {
                databaseMigrated = true;
                val customEmojiPacks: MutableList<RowCustomEmojiPack> =
                    getCustomEmojiPackDao2().loadAll()
                for (pack in customEmojiPacks) {
                    pack.setRemove(false)
                }
                // The changed rows are written back in one transaction per table.
                getCustomEmojiPackDao2().updateInTx(customEmojiPacks)
                val stickerPacks: MutableList<StickerPacket> =
                    getStickerPacketDao().loadAll()
                for (pack in stickerPacks) {
                    pack.setFree(false)
                }
                getStickerPacketDao().updateInTx(stickerPacks)
            }
        }
    }

    /**
     * Deletes every sticker row whose PId equals the argument. The delete runs without detaching
     * entities, so sticker objects already loaded in greenDAO's identity scope stay in memory.
     * saveStickerPacks calls it just before inserting a pack's new sticker rows.
     */
    private fun deleteStickersByPackId(packTime: Int) {
        val rowStickerDao: RowStickerDao = getStickerDao2()
        val queryBuilder: QueryBuilder<StickerRow> =
            rowStickerDao.queryBuilder()
        val where = queryBuilder.where(
            RowStickerDao.Properties.PId.eq(packTime)
        )
        val deleteQuery: DeleteQuery<StickerRow> = where.buildDelete()

        deleteQuery.executeDeleteWithoutDetachingEntities()
    }

    private fun registerEventObservers() {
        // Both subscriptions use the same key and callback; ObserverEventCallback tells the two
        // events apart by name.
        EventBus.getInstance().subscribe(
            "EVENT_CURRENT_USER_CHANGED",
            observerKey,
            false,
            observer
        )
        EventBus.getInstance().subscribe(
            "TCP-CONNECTED",
            observerKey,
            false,
            observer
        )
    }

    /**
     * Text that is empty or contains any of / # @ : calls back at once on the caller's thread with
     * an empty list. Otherwise the search covers stickers of packs with isPending and the user's
     * favourites, and the result is posted to the UI thread. A favourite that is also in a
     * searched pack appears twice.
     */
    @JvmStatic
    fun searchStickers(text: String, callback: CallbackUtils.Callback2<List<StickerInfo?>>) {
        if (text.isEmpty() || text.contains(Regex("[/#@:]"))) {
            callback.onCallBack(Collections.emptyList())
            return
        }
        startWork(tag) {
            val results = mutableListOf<StickerInfo>()
            synchronized(stickerPacks) {
                stickerPacks.values.filter { it.isPending }.forEach { packet ->
                    packet.getStickers().filter { it.isMatchByShortOrShortcut(text) }.forEach {
                        results.add(it)
                    }
                }
            }

            // Add favorite stickers to results
            val favoriteStickers =
                UserStickerManager.getInstance(CurrentUser.getUserId()).getFavStickers()
            // Favourites are read after the pack lock is released.
            favoriteStickers.filter { it.isMatchByShortOrShortcut(text) }.forEach { results.add(it) }

            Utilities.ui().post { callback.onCallBack(results) }
        }
    }

    /**
     * Merges server details into the emoji cache and database. A pack is replaced when it is
     * missing or its stored lastUpdate is older than the server's. For example, stored 10 against
     * server 12 is replaced, while 12 against 12 is skipped. The replacement keeps the old share
     * flag and emoji list. Returns only the replaced packs. egp is usually the live values view of
     * the map.
     */
    private fun saveCustomEmojiPackDetails(
        egp: Collection<RowCustomEmojiPack>,
        response: List<CustomEmojiPack>
    ): List<RowCustomEmojiPack> {
        LogUtils.debug(tag, "saveCustomEmojiPacksDetail")
        Utilities.assertBackgroundThread()

        val cacheHit = ArrayList<RowCustomEmojiPack>()
        for (pack: CustomEmojiPack in response) {
            // Find current pack
            var currentPack: RowCustomEmojiPack? =
                egp.firstOrNull { it.getPackId() == pack.getPackId() }

            // Update conditions
            val needUpdate = (currentPack?.getLastUpdate() ?: 0L) < pack.getLastUpdated() ||
                    currentPack == null
            if (needUpdate) {
                // Use extracted custom emoji pack conversion
                var share: Boolean? = currentPack?.getShare()
                val convertedPack: RowCustomEmojiPack = pack.toDbCustomEmojiPack(
                    share, pack.getLastUpdated(),
                    currentPack?.getEmojis() ?: ArrayList()
                )
                // Replace or add pack
                cacheHit.add(convertedPack)
                // Putting into the map while egp is its live view is allowed, because
                // ConcurrentHashMap views do not throw on concurrent changes.
                customEmojiPacks.put(pack.getPackId(), convertedPack)
            }
        }
        // Called even when nothing changed; the batch is then empty.
        getCustomEmojiPackDao2().insertOrReplaceInTx(cacheHit)
        return cacheHit
    }


    /**
     * Builds the local file name from the thumb directory, "sticker", the pack id, the file id and
     * the extension. For example, pid 12, fileId "ab" and extension "webp" give
     * "<thumbPath>sticker_12_ab.webp"; an empty extension leaves a trailing dot. Returns "" when
     * fileId is null or empty.
     */
    private fun getStickerFilePath(
        pid: Long,
        fileId: String?,
        extension: String?,
        isThumb: Boolean
    ): String {
        if (fileId.isNullOrEmpty()) {
            return ""
        }
        val thumbPath =
            FilePathUtils.getThumbPath(4, false, 0)
        val fileExtension = if (extension.isNullOrEmpty()) "" else extension
        return String.format("%s%s_%d_%s.$fileExtension", thumbPath, "sticker", pid, fileId)
    }

    /**
     * With a recent trending list, returns packs in that order, with null for ids that are no
     * longer cached. Otherwise it returns the packs whose getShare() is true, in map order.
     */
    @JvmStatic
    fun getSelectedCustomEmojiPacks(): List<RowCustomEmojiPack?> {
        Utilities.assertBackgroundThread()
        synchronized(customEmojiPacks) {
            if (!recentCustomEmojiPackIds.isEmpty()) {
                return recentCustomEmojiPackIds.map {
                    customEmojiPacks.get(it) }
            } else {
                return ArrayList(customEmojiPacks.values.filter { it.getShare() })
            }
        }
    }


    /**
     * Runs getSelectedCustomEmojiPacks in startWork and posts the list to the UI thread.
     */
    @JvmStatic
    fun getTrendingCustomEmojiPacks(callback: CallbackUtils.Callback2<List<RowCustomEmojiPack?>>) {
        startWork(tag) {
            val packs: List<RowCustomEmojiPack?> =
                getSelectedCustomEmojiPacks()

            Utilities.ui().post { callback.onCallBack(packs) }
        }
    }


    /**
     * Same pattern for stickers: the ids of the last preview load in order, which may include
     * nulls and repeats, or else the cached packs with isHidden().
     */
    @JvmStatic
    fun getTrendingStickerPacks(callback: CallbackUtils.Callback2<List<StickerPackInfo?>>) {
        startWork(tag) {
            var ret: List<StickerPackInfo?> = emptyList()
            synchronized(stickerPacks) {
                if (recentStickerPackIds.isNotEmpty()) {
                    ret = recentStickerPackIds.map { stickerPacks.get(it) }
                } else {
                    ret = ArrayList(stickerPacks.values.filter { it.isHidden() })
                }
            }
            Utilities.ui().post {
                callback.onCallBack(ret)
            }

        }
    }


    /**
     * Replaces the map contents with every stored emoji-pack row. It takes no lock, so it relies
     * on running inside initUser's task.
     */
    internal fun loadCustomEmojiFromLocal() {
        LogUtils.debug(tag, "loadCustomEmojiFromLocal")
        // Load from local database
        Utilities.assertBackgroundThread()
        customEmojiPacks.clear()
        val dbPackets = getCustomEmojiPackDao2().loadAll()
        // Populate pending packets
        for (packet in dbPackets) {
            customEmojiPacks.put(packet.getPackId(), packet)
        }
    }

    /**
     * Requests the trending emoji list. A null or empty response leaves the cache and
     * recentCustomEmojiPackIds unchanged.
     */
    internal fun loadCustomEmojiFromNet() {
        LogUtils.debug(tag, "loadCustomEmojiFromNet")
        Utilities.assertBackgroundThread()
        val resp = sendRequestDefaultUser(
            321,
            null,
            ListTrendingCustomEmojiPacksResp.parser()
        )
        if (resp != null) {
            val packs = resp.getPacksList()
            if (!packs.isNullOrEmpty()) {
                saveCustomEmojiPacks(packs)
            }
        }
    }


    /**
     * Rebuilds the sticker cache from the database, one sticker query per pack row keyed by
     * getDownloadTime(). File paths are filled in for each sticker before the pack is cached.
     */
    internal fun loadStickerFromLocal() {
        LogUtils.debug(tag, "loadStickerFromLocal")
       Utilities.assertBackgroundThread()
        // Load from local database
        stickerPacks.clear()
        val dbPackets: List<StickerPacket> =
            getStickerPacketDao().loadAll()

        // Populate pending packets
        for (packet in dbPackets) {
            val packetInfo = StickerPackInfo(packet)
            val dbStickers: List<StickerRow> =
                getStickerDao2().queryBuilder().where(
                    RowStickerDao.Properties.PId.eq(packet.getDownloadTime())
                ).list()
            val stickers: List<StickerInfo> = dbStickers.map{StickerInfo(it)}.map { fillStickerPaths(it); it }
            packetInfo.setStickers(stickers)
            stickerPacks.put(packet.getDownloadTime(), packetInfo)
        }
        LogUtils.debug(tag, "loadFromLocal finish, size: ${stickerPacks.size}")
    }

    /**
     * Requests the trending previews. A null or empty response skips saveStickerPackPreviews
     * entirely, so no details request is sent.
     */
    internal fun loadStickerFromNet() {
        //Load from server
        LogUtils.debug(tag, "loadStickerFromNet")
        Utilities.assertBackgroundThread()
        // Fetch remote packet versions
        val packetVersionResponse: ListTrendingPacksResp? =
            sendRequestDefaultUser(
                107,
                null, ListTrendingPacksResp.parser()
            )

        if (packetVersionResponse != null) {
            val versions: List<StickerPackPreview> =
                packetVersionResponse.getStickerPackPreviewsList()
            if (!versions.isNullOrEmpty()) {
                saveStickerPackPreviews(versions)
            }
        }
    }

    /**
     * Same layout as getStickerFilePath but with "customemoji" and no empty check. For example,
     * pid 3, fileId "x" and the default extension give "<thumbPath>customemoji_3_x.".
     */
    fun getCustomEmojiPath(pid: Int, fileId: String, extension: String = ""): String {
        val thumbPath =
            FilePathUtils.getThumbPath(4, false, 0)
        return String.format("%s%s_%d_%s.$extension", thumbPath, "customemoji", pid, fileId)
    }

   /**
    * Holds the emoji map lock while details are merged and returns only the packs that were
    * replaced.
    */
   fun saveAndGetCustomEmojiPacks(packets: List<CustomEmojiPack>): List<RowCustomEmojiPack> {
       synchronized(customEmojiPacks){
           val newDetails = saveCustomEmojiPackDetails(customEmojiPacks.values, packets)
           return newDetails
       }
    }

    /**
     * Two phases. First it records the trending order and stores list entries that are new or
     * newer than the cache. Then it requests details for every cached pack, each with its stored
     * lastUpdate, and merges the reply through saveCustomEmojiPackDetails. Neither phase takes the
     * map lock.
     */
    private fun saveCustomEmojiPacks(response: List<CustomEmojiPack>) {
        LogUtils.debug(tag, "saveCustomEmojiPacks")
        val cacheHit = ArrayList<RowCustomEmojiPack>()
        recentCustomEmojiPackIds.clear()

        for (pack: CustomEmojiPack in response) {
            recentCustomEmojiPackIds.add(pack.getPackId())
            var currentPack: RowCustomEmojiPack? =
                customEmojiPacks.values.firstOrNull { it.getPackId() == pack.getPackId() }

            // Update conditions
            if ((currentPack != null && currentPack.getLastUpdate() < pack.getLastUpdated()) ||
                currentPack == null)
            {
                // Use extracted custom emoji pack conversion
                val convertedPack = pack.toDbCustomEmojiPack(
                    currentPack == null, currentPack?.getLastUpdate() ?: 0L
                )

                cacheHit.add(convertedPack)
                (customEmojiPacks.put(pack.getPackId(), convertedPack))
            }
        }
        if (cacheHit.isNotEmpty()) {
            getCustomEmojiPackDao2().insertOrReplaceInTx(cacheHit)
        }
        // Fetch details for pending packets
        val customEmojiPackRequestBuilder =
            ListCustomEmojiPacksReq.newBuilder()
        // Covers every cached pack, not only the trending ones just received.
        val packDetails = customEmojiPacks.values
            .map {
                CustomEmojiPack.newBuilder()
                    .setPackId(it.getPackId())
                    .setLastUpdated(it.getLastUpdate())
                    .build()
            }

        val detailsResponse: ListCustomEmojiPacksResp? =
            sendRequestDefaultUser(
                322,
                customEmojiPackRequestBuilder
                    .addAllPacks(packDetails)
                    .build(), ListCustomEmojiPacksResp.parser()
            )
        if (detailsResponse != null) {
            val packets: List<CustomEmojiPack> =
                detailsResponse.getPacksList()
            if (packets != null && !packets.isEmpty()) {
                saveCustomEmojiPackDetails(customEmojiPacks.values, packets)
            }
        }
    }

    /**
     * Builds a lookup key from the ids with a null third argument and follows the same path as
     * downloadCustomEmoji.
     */
    @JvmStatic
    fun downloadCustomEmojiById(
        packId: Int, fileId: Int,
        callback: CallbackUtils.BiCallback<RowCustomEmojiPack.RowCustomEmoji, String>
    ) {
        val key = RowCustomEmojiPack.RowCustomEmoji(packId, fileId, null)
        downloadCustomEmoji(key, callback)
    }

    /**
     * Resolution order: the emoji's own path, then its pack through getCustomEmoji with a server
     * fetch, then a finished transfer record, then a new download. The callback is not posted to
     * the UI thread. It runs on the caller's thread for the first two checks and on a worker or
     * download thread otherwise. A null emoji or pack id 0 gives (null, "").
     */
    @JvmStatic
    fun downloadCustomEmoji(
        customEmoji: RowCustomEmojiPack.RowCustomEmoji?,
        callback: CallbackUtils.BiCallback<RowCustomEmojiPack.RowCustomEmoji, String>
    ) {
        if (customEmoji == null || customEmoji.getPackId() == 0) {
            callback.accept(null, "")
        } else {
            if (AppFileUtils.pathExists(customEmoji.getPath())) {
                callback.accept(customEmoji, customEmoji.getPath())
            } else {
                startWork(tag) {
                    val emoji = getCustomEmoji(customEmoji.getPackId(), customEmoji.getEmojiId(), true)
                    if (emoji == null) {
                        callback.accept(null, "")
                        return@startWork
                    }
                    if (AppFileUtils.pathExists(emoji.getPath())) {
                        callback.accept(emoji, emoji.getPath())
                        return@startWork
                    }

                    val fileRecord = FileTranslateHelper.findCurrentUserFileRecord(emoji.getFileId())
                    // A record counts only when its state is 3 and its saved file exists. Its path
                    // is then stored on the emoji for later calls.
                    if (fileRecord != null && fileRecord.getState() == 3 &&
                        AppFileUtils.pathExists(fileRecord.getSavePath())) {
                        emoji.setPath(fileRecord.getSavePath())
                        callback.accept(emoji, fileRecord.getSavePath())
                        return@startWork
                    }


                    // A path is generated only when the emoji has none, so a path set earlier is
                    // kept as the download target.
                    if (emoji.getPath().isNullOrEmpty()) {
                        fillCustomEmojiPath(emoji)
                    }

                    val fileId: String = emoji.getFileId()
                    val saveFileName: String = emoji.getPath()
                    val customEmojiFileDownloadListener =
                        CustomEmojiDownloadListener(callback, emoji)
                    // The file id doubles as the task id. The Base64 aesKey is decoded without
                    // line wrapping into the download key, and CustomEmojiDownloadListener reports
                    // the result.
                    FileTranslateHelper.submitTaskRequest(
                        DownloadTaskBuilder().setTaskId(fileId).setFileName(saveFileName)
                            .setKey(Base64.decode(emoji.getAesKey(), Base64.NO_WRAP))
                            .setAutoStart(true).setListener(customEmojiFileDownloadListener)
                    )
                }

            }
        }
    }

    /**
     * Calls back with the sticker, whether a local file is usable, and its path. The sticker pack
     * lock is held for the whole lookup, including findStickerInfo's possible database and server
     * requests, and until the download is submitted. Callbacks run on the worker thread.
     */
    @JvmStatic
    fun downloadSticker(
        sticker: StickerInfo,
        callback: CallbackUtils.TriConsumer<StickerInfo, Boolean, String>
    ) {
        startWork(tag) {
            var dbsticker = sticker
            synchronized(stickerPacks) {
                val dbStickerInfo: StickerInfo? = findStickerInfo(sticker.getPid(),
                    sticker.getFileId(), sticker.getThumbId(), true, true
                )
                // A cached, stored or fetched copy replaces the caller's object, so the later path
                // and key reads use the fuller data.
                if (dbStickerInfo != null) dbsticker = dbStickerInfo

                fillStickerPaths(dbsticker)
                var path: String? = getStickerPath(dbsticker)

                if (!AppFileUtils.pathExists(path)) {
                    // With no main file, an existing thumbnail is reported as usable instead of
                    // starting a download.
                    if (AppFileUtils.pathExists(dbsticker.getThumbPath())) {
                        callback.accept(dbsticker, true, dbsticker.getThumbPath())
                        return@startWork
                    }
                    val fileId: String = dbsticker.getPriorityFileId(false)
                    val path1 = dbsticker.getPriorityPath(false)

                    val aesKey = dbsticker.getPriorityDecpyptKey(false)
                    // Without a decrypt key nothing is downloaded, and (sticker, false, "") is
                    // reported.
                    if (aesKey == null) {
                        callback.accept(dbsticker, false, "")
                        return@startWork
                    }
                    // The download is written to the priority path, and StickerDownloadListener
                    // reports through the same callback.
                    val listener = StickerDownloadListener(path1, callback, dbsticker)
                    FileTranslateHelper.submitTaskRequest(
                        DownloadTaskBuilder().setTaskId(fileId).setType(4)
                            .setKey(Base64.decode(aesKey, Base64.NO_WRAP)).setFileName(path1)
                            .setWifiOnly(false).setAutoStart(true).setListener(listener)
                    )
                } else {
                    callback.accept(dbsticker, true, path)
                }
            }
        }
    }


    /**
     * Blocking lookup in three stages. First the cache under the pack lock. Then, with loadFromDB,
     * the first row matching both fileId and pId; that result gets no file paths and is not
     * cached. Then, with getFromServer, a server fetch. pId 0 returns null at once. A negative pId
     * reaches findCachedSticker, which then searches every pack.
     */
    @JvmStatic
    fun findStickerInfo(
        pId: Long,
        fileId: String,
        thumbId: String?,
        loadFromDB: Boolean = false,
        getFromServer: Boolean = false
    ): StickerInfo? {
        Utilities.assertBackgroundThread()
        if (pId == 0L) {
            return null
        }
        var result: StickerInfo? = null
        synchronized(stickerPacks) {
            result = findCachedSticker(pId, fileId, thumbId)
        }
        if (result != null) {
            return result
        }

        if (loadFromDB) {
            val s: StickerRow? = getStickerDao2().queryBuilder()
                .where(RowStickerDao.Properties.FileId.eq(fileId))
                .where(RowStickerDao.Properties.PId.eq(pId))
                .limit(1)
                .unique()
            if (s != null) {
                return StickerInfo(s)
            }
        }
        if (getFromServer) {
            return fetchStickerFromServer(pId.toInt(), fileId)
        }
        return null
    }

    /** Puts a sticker built elsewhere into its cached pack, so later lookups find it. */
    fun saveSticker(info: StickerInfo) {
        // Does nothing when the pack is not cached or already holds a sticker with the same fileId
        // and thumbId.
        synchronized(stickerPacks) {
            val pack = stickerPacks[info.pid] ?: return
            if (pack.findSticker(info.fileId, info.thumbId) == null) {
                pack.addSticker(info)
            }
        }
    }

    /**
     * Takes no lock of its own; findStickerInfo and downloadSticker call it while holding the pack
     * lock. For a positive pId only that pack is searched. Otherwise the first match in a snapshot
     * of all packs, in map order, wins.
     */
    @JvmStatic
    fun findCachedSticker(pId: Long, fileId: String?, thumbId: String?): StickerInfo? {
        if (pId <= 0L) {
            // Without a pack id, search every cached pack
            for (pack in Utilities.getSnapshot(stickerPacks.values)) {
                val info = pack.findSticker(fileId, thumbId)
                if (info != null) {
                    return info
                }
            }
            return null
        }
        return stickerPacks.get(pId)?.findSticker(fileId, thumbId)
    }

    /**
     * Looks only in the cache and posts the result, possibly null, to the UI thread.
     */
    @JvmStatic
    fun getStickerAsync(
        pId: Long, fileId: String, thumbId: String?,
        callback: CallbackUtils.Callback2<StickerInfo?>
    ) {
        startWork(tag) {
            val result = getStickerInfo(pId, fileId, thumbId, false)
            Utilities.ui().post { callback.onCallBack(result) }
        }
    }

    /**
     * Returns "" when fileId is null or the sticker is not cached. It looks only in the cache, and
     * through findStickerInfo it asserts a background thread.
     */
    @JvmStatic
    fun getFileDecryptKey(pid: Long, fileId: String?, thumbId: String?): String {
        if (fileId == null) return ""
        var key: String = ""
        val info: StickerInfo? = getStickerInfo(pid, fileId, thumbId, false)
        key = info?.getFileDecryptKey() ?: ""
        return key
    }


    /**
     * Applies full server pack data. An existing row is rewritten only when its getSize() is below
     * the server's lastUpdated, for example 0 against 5 but not 5 against 5. Unknown packs get a
     * new row and a new cache entry. All changed rows are then persisted, and each pack's sticker
     * rows are replaced.
     */
    private fun saveStickerPacks(
        dbPackets: MutableList<StickerPacket?>,
        packetsList: List<StickerPack>
    ) {
        LogUtils.debug(tag, "saveStickerPacks")
        Utilities.assertBackgroundThread()

        // Create update collections
        val cacheHit: ArrayMap<StickerPacket, MutableList<StickerRow>> =
            ArrayMap<StickerPacket, MutableList<StickerRow>>()


        val packetDao: RowStickerPacketDao =
            getStickerPacketDao()
        val rowStickerDao: RowStickerDao = getStickerDao2()

        // Process each packet
        for (serverPacket: StickerPack in packetsList) {
            var dbPacket: StickerPacket? = null
            for (r in dbPackets) {
                // The !! throws if the row list holds a null entry.
                if (r!!.getDownloadTime().toInt() == serverPacket.getStickerPackId()) {
                    dbPacket = r;
                    break
                }
            }
            val packetId = serverPacket.getStickerPackId().toLong()

            if (dbPacket != null) {
                // Only update if server version is newer
                if (dbPacket.getSize() < serverPacket.getLastUpdated()) {
                    // Update packet properties
                    dbPacket.setSize(serverPacket.getLastUpdated())
                    // The row's fields take the server values: thumbnail gets the serialized
                    // unknown fields, free gets deleted, and description gets link. The
                    // description is what saveStickerPackPreviews checks for emptiness.
                    dbPacket.setThumbnail(serverPacket.getUnknownFields().toByteArray())
                    dbPacket.setFree(serverPacket.getDeleted())
                    dbPacket.setDescription(serverPacket.getLink())
                    val previewSticker = toStickerRow(packetId, serverPacket.getCover())
                    dbPacket.setInfo(previewSticker)

                    // Prepare sticker info
                    val stickerInfos: MutableList<StickerRow> =
                        ArrayList<StickerRow>(10)
                    for (s: Sticker in serverPacket.getStickersList()) {
                        stickerInfos.add(toStickerRow(packetId, s))
                    }
                    // The map is keyed by the row object, and the pack's rebuilt sticker rows are
                    // written together with it below.
                    cacheHit.put(dbPacket, stickerInfos)

                    // Update cache
                    val packetInfo: StickerPackInfo? = stickerPacks.get(packetId)
                    // The cache is refreshed only for packs already cached. Otherwise the new data
                    // reaches memory at the next loadStickerFromLocal.
                    packetInfo?.setDeleted(serverPacket.getDeleted())

                    if (packetInfo != null) {
                        val cover = StickerInfo(packetId, serverPacket.getCover())
                        fillStickerPaths(cover)
                        packetInfo.setCover(cover)
                    }

                    if (packetInfo != null) {
                        val stickers: MutableList<StickerInfo> =
                            ArrayList<StickerInfo>(10)
                        for (s: Sticker in serverPacket.getStickersList()) {
                            val info: StickerInfo = StickerInfo(packetId, s)
                            fillStickerPaths(info)
                            stickers.add(info)
                        }
                        packetInfo.setStickers(stickers)
                    }
                    stickerPacks.get(packetId)?.setLink(serverPacket.getLink())
                }
            } else {
                // Create new packet locally
                val newPacket: StickerPacket =
                    serverPacket.toStickerPackRow()

                val stickerInfos: MutableList<StickerRow> =
                    ArrayList<StickerRow>(10)
                for (s: Sticker in serverPacket.getStickersList()) {
                    stickerInfos.add(toStickerRow(packetId, s))
                }
                cacheHit.put(newPacket, stickerInfos)

                // Update cache
                stickerPacks.put(packetId, StickerPackInfo(newPacket))
                if (stickerPacks.get(packetId) != null) {
                    val stickers: MutableList<StickerInfo> =
                        ArrayList<StickerInfo>(10)
                    for (s: Sticker in serverPacket.getStickersList()) {
                        val info: StickerInfo = StickerInfo(packetId, s)
                        fillStickerPaths(info)
                        stickers.add(info)
                    }
                    stickerPacks.get(packetId)!!.setStickers(stickers)
                }
            }
        }

        // Batch update database if needed
        if (!cacheHit.isEmpty()) {
            LogUtils.debug(tag, "saveStickersToDB")
            // Pack rows are upserted first. Each pack's old sticker rows are then deleted and the
            // new ones inserted. Each InTx call is its own transaction, so a failure part way
            // keeps the earlier writes.
            packetDao.insertOrReplaceInTx(cacheHit.keys)
            for (entry in cacheHit.entries) {
                deleteStickersByPackId(entry.key.getDownloadTime().toInt())
                rowStickerDao.insertOrReplaceInTx(entry.value)
            }
        }
    }

    /**
     * Fills only empty paths, so paths already set, such as those copied in by getStickerPath, are
     * kept. The animation path is filled only for stickers that have an animated sticker.
     */
    @JvmStatic
    fun fillStickerPaths(info: StickerInfo) {
        // Set main path
        if (info.getStaticPath().isNullOrEmpty()) {
            info.setPath(
                getStickerFilePath(
                    info.getPid(),
                    info.getFileId(),
                    info.getFileType(), true
                )
            )
        }
        // Set animation path if available
        if ((info.getAnimatedSticker() != null)
        ) {
            if (info.getAnimPath().isNullOrEmpty()) {
                info.setAnimPath(
                    getStickerFilePath(
                        info.getPid(),
                        info.getAnimatedSticker()
                            .getFileId(),
                        info.getAnimatedSticker()
                            .getFileType(), false
                    )
                )
            }
        }
    }


    /**
     * Fills the path only when it is null or empty, using getCustomEmojiPath with the emoji's own
     * file type.
     */
    @JvmStatic
    fun fillCustomEmojiPath(customEmoji: RowCustomEmojiPack.RowCustomEmoji) {
        if (customEmoji.getPath().isNullOrEmpty()) {
            customEmoji.setPath(
                getCustomEmojiPath(
                    customEmoji.getPackId(),
                    customEmoji.getFileId(),
                    customEmoji.getFileType()
                )
            )
        }
    }


    fun getCustomEmojiPackByLink(
        link: String,
        callback: CallbackUtils.Callback2<RowCustomEmojiPack?>
    ) {
        // GetCustomEmojiByLinkTask runs through startWork; it owns the request and the callback.
        val task = GetCustomEmojiByLinkTask(link, callback)
        startWork(tag, null, null, task)
    }

    /**
     * Requests a single sticker. Only the first sticker in the response is used. It is upserted
     * into the database and returned with paths filled, but it is not added to the cache. A null
     * or empty response returns null.
     */
    fun fetchStickerFromServer(pId: Int, fileId: String): StickerInfo? {
        LogUtils.debug(tag, "getStickerFromServer, pid: $pId fileId: $fileId")
        Utilities.assertBackgroundThread()
        // Request sticker info from server
        val stickerResponse: ListStickersResp? =
            sendRequestDefaultUser(
                222,
                ListStickersReq.newBuilder().addStickerIds(
                    StickerID.newBuilder().setPackId(pId).setFileId(fileId)
                )
                    .build(), ListStickersResp.parser()
            )
        if (stickerResponse == null || stickerResponse.getStickersList().isNullOrEmpty()) {
            return null
        }

        // Create and store new sticker info
        val stickers: List<Sticker> = stickerResponse.getStickersList()
        val dbSticker: StickerRow =
            toStickerRow(pId.toLong(), stickers.get(0))

        val stickerRowDao: RowStickerDao = getStickerDao2()
        stickerRowDao.insertOrReplace(dbSticker)

        LogUtils.debug(tag, "getStickerFromServer success, pid: $pId fileId: $fileId")
        val stickerInfo = StickerInfo(dbSticker)
        fillStickerPaths(stickerInfo)
        return stickerInfo
    }


    /**
     * Blocking. Returns the cached pack, or with getFromServer requests that pack and stores the
     * reply. The result is null when the database already holds a row whose version is not below
     * the server's, because saveStickerPacks then adds no cache entry.
     */
    fun getStickerPack(pId: Long, getFromServer: Boolean = false): StickerPackInfo? {
        Utilities.assertBackgroundThread()
        var result: StickerPackInfo? = getCachedStickerPack(pId)
        if (result != null) {
            return result
        }
        if (getFromServer) {
            val packetResponse: ListPacksResp? =
                sendRequestDefaultUser(
                    104,
                    ListPacksReq.newBuilder().addStickerPacks(
                        StickerPack.newBuilder().setStickerPackId(pId.toInt()).build()
                    )
                        .build(), ListPacksResp.parser()
                )
            if (packetResponse != null) {
                storeStickerPacks(packetResponse.getPacksList())
            }
            result = stickerPacks.get(pId)
        }
        return result
    }

    /**
     * Reloads all rows under the pack lock so saveStickerPacks matches against the current
     * database state.
     */
    fun storeStickerPacks(packets: List<StickerPack>) {
        synchronized(stickerPacks) {
            val dbPackets = getStickerPacketDao().loadAll()
            saveStickerPacks(dbPackets, packets)
        }
    }

    /**
     * pId 0 calls back with null at once on the caller's thread; all other ids are looked up in
     * the background.
     */
    @JvmStatic
    fun getStickerPackAsync(
        pId: Long, getFromServer: Boolean = false,
        callback: CallbackUtils.Callback2<StickerPackInfo?>
    ) {
        if (pId == 0L) {
            callback.onCallBack(null);
            return;
        }
        startWork(tag) {
            val result = getStickerPack(pId, getFromServer)
            Utilities.ui().post { callback.onCallBack(result) }
        }
    }

    /**
     * Reads under the pack lock and asserts a background thread, but touches no database or
     * server.
     */
    @JvmStatic
    fun getCachedStickerPack(pId: Long): StickerPackInfo? {
        Utilities.assertBackgroundThread()
        var result: StickerPackInfo? = null
        synchronized(stickerPacks) {
            result = stickerPacks.get(pId)
        }
        return result
    }

    fun getStickerPackByLink(
        link: String,
        callback: CallbackUtils.Callback2<StickerPackInfo?>
    ) {
        // GetStickerPackByLinkTask runs through startWork; it owns the request and the callback.
        val task = GetStickerPackByLinkTask(link, callback)
        startWork(tag, null, null, task)
    }


    /**
     * Requests the pack by id through addStickerPackIds, stores the reply, and returns whatever is
     * then cached for that id. Unlike getStickerPack it skips the cache check and the thread
     * assertion. A null response returns null.
     */
    fun fetchStickerPackFromServer(pId: Long): StickerPackInfo? {
        val packetResponse: ListPacksResp? =
            sendRequestDefaultUser(
                104,
                ListPacksReq.newBuilder().addStickerPackIds(pId.toInt()).build(),
                ListPacksResp.parser()
            )
        if (packetResponse != null) {
            storeStickerPacks(packetResponse.getPacksList())
            return stickerPacks.get(pId)
        }
        return null
    }


    /**
     * Reacts to the two subscribed events. A user change always reinitializes. A TCP connection
     * reinitializes only while either initialized flag is still false. Observer exceptions are
     * ignored.
     */
    private class ObserverEventCallback : EventBus.EventCallback {
        override fun onObserverException(msg: String?) {}

        override fun onEvent(event: EventBus.Event) {
            // The event's target is turned into a string and matched against the two names used in
            // registerEventObservers.
            val eventName = event.target.toString()
            // Handle user change event

            when (eventName) {
                "EVENT_CURRENT_USER_CHANGED" -> {
                    initUser(CurrentUser.getUserId())
                }
                "TCP-CONNECTED" -> {
                    if (!GlobalStickerLoader.isStickersInitialized() ||
                        !GlobalStickerLoader.isCustomEmojiInitialized()
                    ) {
                        initUser(CurrentUser.getUserId())
                    }
                }
            }

        }
    }
}
