/*
 * Keeps, for each chat user, the installed sticker packs, custom emoji packs and favorite stickers
 * in memory, in per-user preference strings and, for favorites, in a database table, and keeps
 * them in step with the server. A background call to loadStickers registers the push handlers
 * once. loadAllData then fills each list from local storage first and from server requests when
 * the TCP client is connected, with volatile flags so each step runs once until resetUserData
 * clears them. Edits go to the server first and change local state only after a reply, while
 * pending and operating-id sets mark requests in flight. Each list is guarded by synchronizing on
 * the list itself, and listeners are registered on the main thread and notified through runnables
 * posted with Utilities.ui().
 */
package com.im.chat.emot.sticker

import androidx.annotation.Keep
import androidx.collection.ArraySet
import com.zenlenix.CallbackUtils
import com.zenlenix.database.DatabaseHelper
import com.zenlenix.database.RowCustomEmojiPack
import com.zenlenix.database.RowFavoriteSticker
import com.zenlenix.greendaogen.RowFavoriteStickerDao
import com.zenlenix.utils.GsonUtils
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.PopTipUtils
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.google.protobuf.InvalidProtocolBufferException
import com.im.R
import com.im.chat.chatwindow.base.ChatEventBus
import com.im.chat.chatwindow.base.ChatEventHost
import com.im.chat.chatwindow.base.ChatEventUtils
import com.im.chat.chatwindow.base.ChatSubscribe
import com.im.common.ktx.startWork
import com.im.common.network.tcp.ReqManager
import com.im.common.network.tcp.TcpClient
import com.im.common.network.tcp.TcpDefaultReqObserver
import com.im.common.pbManageCenter.Packet
import com.im.user.uinfo.UserAccountManager2
import com.im.user.uinfo.UserSpManager
import com.lorrotor.utilities.Utilities
import im.CustomEmojiPack
import im.Empty
import im.SharedPreference
import im.StickerPackPreview
import im.file.ListMyCustomEmojiPacksReq
import im.file.ListMyCustomEmojiPacksResp
import im.file.UpdateMyCustomEmojiPacksReq
import im.misc.ListSharedPreferencesReq
import im.misc.ListSharedPreferencesResp
import im.misc.UpdateSharedPreferencesV2Resp
import im.notif.CustomEmojiPacksUpdatedNotif
import im.notif.StickerPacksUpdatedNotif
import im.user.ListStickerPacksReq
import im.user.ListStickerPacksResp
import im.user.UpdateStickerPacksReq
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.math.pow

/**
 * Instances come only from getInstance, one per userId. userId also keys every UserSpManager
 * entry, the database session and the TCP client used below.
 */
class UserStickerManager private constructor(private val userId: Long) : ChatEventHost {
    private val logTag = "${TAG}_$userId"
    /**
     * Installed sticker packs in display order. loadStickerPacksByIds rebuilds this list, and the
     * ids are mirrored under MY_STICKER_KEY. Writers hold its monitor.
     */
    private val myStickerPacks: CopyOnWriteArrayList<StickerPackInfo> = CopyOnWriteArrayList()
    private val stickerPackListeners: ArraySet<StickerPackListener> = ArraySet()
    /**
     * Pack ids with an addOrRemoveStickerPack request in flight. A second request for the same id
     * is dropped while its id is in this set.
     */
    private val operatingStickerPackIds = CopyOnWriteArraySet<Long>()
    private val myCustomEmojiPacks: CopyOnWriteArrayList<RowCustomEmojiPack> = CopyOnWriteArrayList()
    /**
     * Same role as operatingStickerPackIds, but for custom emoji pack ids in
     * addOrRemoveCustomEmojiPack.
     */
    private val operatingEmojiPackIds = CopyOnWriteArraySet<Int>()
    private val customEmojiPackListeners: ArraySet<CustomEmojiPackListener> = ArraySet()
    /**
     * Favorite stickers in insertion order. replaceFavStickers is the method that fills it, and
     * getFavStickers and hasFavStickerFileId read it under its own monitor.
     */
    private val favoriteStickers: LinkedHashSet<StickerInfo> = LinkedHashSet()
    private val favoriteStickerListeners: ArraySet<FavStickerListener> = ArraySet()
    /**
     * Favorites sent to the server but not yet confirmed. addFavStickers appends them to the
     * outgoing list, and every response path removes them again, so a second add issued in the
     * meantime still includes them. The removed set plays the same role for removals in
     * updateFavStickers.
     */
    internal val pendingAddedStickers: LinkedHashSet<StickerInfo> = LinkedHashSet()
    internal val pendingRemovedStickers: ArraySet<StickerInfo> = ArraySet()

    /**
     * Progress flags for loadAllData. Each is set only after its step returns without throwing, so
     * a failed or skipped step is retried on the next call. resetUserData clears all six.
     */
    @Volatile private var localStickersLoaded = false
    @Volatile private var localEmojiLoaded = false
    @Volatile private var remoteEmojiLoaded = false
    @Volatile private var remoteStickersLoaded = false
    @Volatile private var favStickersLoaded = false
    @Volatile private var initialized = false

    /**
     * Notified by the post helpers through Utilities.ui() runnables, except for update failures in
     * addOrRemoveStickerPack.
     */
    interface StickerPackListener {
        fun onMyStickerPacksChanged(stickerPacks: List<StickerPackInfo>)
        fun onStickerPackUpdateFailed(stickerPack: StickerPackInfo, code: Int, message: String)
        fun onStickerPackRemoved(stickerPack: StickerPackInfo)
        fun onStickerPackAdded(stickerPack: StickerPackInfo)
    }

    interface CustomEmojiPackListener {
        fun onMyCustomEmojiPacksChanged(packs: List<RowCustomEmojiPack>)
        fun onCustomEmojiPackAdded(pack: RowCustomEmojiPack)
        fun onCustomEmojiPackUpdateFailed(pack: RowCustomEmojiPack, code: Int, message: String)
        fun onCustomEmojiPackRemoved(pack: RowCustomEmojiPack)
    }

    interface FavStickerListener {
        fun onFavStickerAdded(favSticker: StickerInfo)
        fun onFavStickerRemoved(favSticker: StickerInfo)
        fun onFavStickersChanged(favStickers: List<StickerInfo>)
    }

    /**
     * Must run on a background thread. Reading under the favoriteStickers monitor keeps
     * replaceFavStickers from rebuilding the set mid-read.
     */
    fun getFavStickers(): List<StickerInfo> {
        Utilities.assertBackgroundThread()
        synchronized(favoriteStickers) {
            return Utilities.getSnapshot(favoriteStickers)
        }
    }

    /**
     * Rebuilds the favorites from database or server rows, keeping row order. Each row is resolved
     * to the StickerInfo known to GlobalStickerLoader by pId, fileId (an empty string when null)
     * and thumId. When none is found, one is built from the row and saved there. Listeners are
     * notified before the monitor is released.
     */
    private fun replaceFavStickers(favStickers: List<RowFavoriteSticker>) {
        Utilities.assertBackgroundThread()
        synchronized(favoriteStickers) {
            val old = ArrayList(favoriteStickers)
            favoriteStickers.clear()
            for (row in favStickers) {
                // The previous entry with the same fileId, taken from the copy made before the
                // clear. It is used only to carry its fileType over below.
                val old1 = old.firstOrNull { it.fileId == row.fileId }
                var info = GlobalStickerLoader.getStickerInfo(row.pId, row.fileId ?: "", row.thumId, true)
                if (info == null) {
                    info = StickerInfo(row)
                    GlobalStickerLoader.saveSticker(info)
                }
                // keep the file type of the previous entry when the new one has none
                if (info.fileType.isNullOrEmpty() && !old1?.fileType.isNullOrEmpty()) {
                    info.fileType = old1?.fileType
                }
                // A LinkedHashSet keeps row order and drops a row whose StickerInfo equals one
                // already added.
                favoriteStickers.add(info)
            }
            // Called under the monitor, so the copy taken in postFavStickersChanged is the list
            // just built.
            postFavStickersChanged()
        }
    }

    /**
     * The favorites table of this user's database session of category emoj.
     */
    private fun openFavStickerDao(): RowFavoriteStickerDao =
            DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.emoj.name).rowFavoriteStickerDao

    /**
     * Gson with an exclusion strategy that skips every field named id in any class it serializes,
     * so the uploaded JSON carries all other RowFavoriteSticker fields. shouldSkipClass returning
     * false keeps every class.
     */
    private fun serializeFavStickers(favStickers: List<RowFavoriteSticker>): String {
        val gson = GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes): Boolean = f.name == "id"

            override fun shouldSkipClass(clazz: Class<*>): Boolean = false
        }).create()
        return gson.toJson(favStickers)
    }

    /**
     * Uploads a new favorites list as the STICKER shared preference. With replace, the given
     * stickers become the whole list and are tracked as pending adds. Otherwise they are removals:
     * each one that is a favorite and not already pending removal goes into
     * pendingRemovedStickers, and the list sent is the current favorites minus every pending
     * removal. Nothing changes locally until the server answers. An empty list returns early, and
     * so does a disconnected client, with a toast.
     */
    fun updateFavStickers(stickers: List<StickerInfo>, replace: Boolean = false) {
        if (stickers.isEmpty()) {
            return
        }
        if (TcpClient.getInstance(userId).connectState != TcpClient.ConnectState.connected) {
            PopTipUtils.showShortToastRes(R.string.net_err)
            return
        }

        val updatedStickers = ArrayList<StickerInfo>()
        if (replace) {
            updatedStickers.addAll(stickers)
            pendingAddedStickers.clear()
            pendingAddedStickers.addAll(stickers)
            pendingRemovedStickers.clear()
        } else {
            updatedStickers.addAll(favoriteStickers)
            for (sticker in stickers) {
                // Example: favorites A, B and C, with B already pending removal. Removing C adds C
                // to the set, so B and C are both left out and only A is sent.
                if (!isPendingFavSticker(sticker, false) && isFavSticker(sticker)) {
                    pendingRemovedStickers.add(sticker)
                }
            }
            updatedStickers.removeAll(pendingRemovedStickers)
        }

        // Server time is passed as the update time. addFavStickers uses the same call shape.
        ReqManager.getInstance(userId).updateSharedPreferencesV2(
                SharedPreference.Type.STICKER,
                FAV_STICKER_KEY,
                serializeFavStickers(updatedStickers.map(StickerInfo::toFavoriteSticker)),
                TcpClient.getInstance(userId).serverTime,
                object : TcpDefaultReqObserver<UpdateSharedPreferencesV2Resp>(false) {
                    // Clears this call's stickers from the pending set, then applies the STICKER
                    // preference the server returns through updateFavStickersFromNet. That method
                    // ignores it unless its key matches and its lastUpdated is newer than the
                    // stored one.
                    override fun onSuccess(resp: UpdateSharedPreferencesV2Resp?) {
                        if (replace) {
                            pendingAddedStickers.removeAll(stickers)
                        } else {
                            pendingRemovedStickers.removeAll(stickers)
                        }
                        val favPreference = resp?.preferencesList?.firstOrNull { it.type == SharedPreference.Type.STICKER }
                        if (favPreference != null) {
                            updateFavStickersFromNet(userId, favPreference)
                        }
                    }

                    override fun parseFromPB(msgProtocol: Packet) = UpdateSharedPreferencesV2Resp.parseFrom(msgProtocol.content)
                    // The error and exception paths only drop the pending entries.
                    // favoriteStickers and the database keep their previous contents.
                    override fun onError(code: Int, packet: Packet?) {
                        if (replace) {
                            pendingAddedStickers.removeAll(stickers)
                        } else {
                            pendingRemovedStickers.removeAll(stickers)
                        }
                    }
                    override fun onException(e: Throwable?, timeout: Boolean) {
                        if (replace) {
                            pendingAddedStickers.removeAll(stickers)
                        } else {
                            pendingRemovedStickers.removeAll(stickers)
                        }
                    }
                }
        )
    }

    /**
     * Null is ignored; otherwise the sticker is passed on as a one-item list.
     */
    fun addFavSticker(c: StickerInfo?) {
        if (c == null) {
            return
        }
        addFavStickers(listOf(c))
    }

    /**
     * Adds favorites by uploading the full list: current favorites minus any with the same fileId
     * as a new sticker, then every pending add, so re-adding a favorite moves it to the end. The
     * limit applies to the count left after that removal. With 120 favorites, re-adding one
     * already there leaves 119 and goes through, while a new one is refused with a toast. Here the
     * connection is checked before the list is checked for emptiness.
     */
    fun addFavStickers(c: List<StickerInfo>) {
        if (TcpClient.getInstance(userId).connectState != TcpClient.ConnectState.connected) {
            PopTipUtils.showShortToastRes(R.string.net_err)
            return
        }
        if (c.isEmpty()) {
            return
        }
        // A copy taken under the monitor, so the request list can be edited without touching
        // favoriteStickers.
        val updatedStickers = synchronized(favoriteStickers) { ArrayList(favoriteStickers) }
        for (sticker in c) {
            updatedStickers.removeAll { it.fileId == sticker.fileId }
        }
        if (updatedStickers.size >= MAX_FAV_STICKERS) {
            PopTipUtils.showShortToastRes(R.string.fav_sticker_limit)
            return
        }
        // The pending set is shared across calls, so adds still awaiting a reply from an earlier
        // call are sent again in this list.
        pendingAddedStickers.addAll(c)
        updatedStickers.addAll(pendingAddedStickers)
        ReqManager.getInstance(userId).updateSharedPreferencesV2(SharedPreference.Type.STICKER,
            FAV_STICKER_KEY,
            serializeFavStickers(updatedStickers.map(StickerInfo::toFavoriteSticker)),
            TcpClient.getInstance(userId).serverTime,
            object : TcpDefaultReqObserver<UpdateSharedPreferencesV2Resp>(false) {
                override fun onSuccess(resp: UpdateSharedPreferencesV2Resp?) {
                    // Same completion rules as updateFavStickers: the pending entries for these
                    // stickers are dropped on every path, and local state changes only through
                    // updateFavStickersFromNet.
                    pendingAddedStickers.removeAll(c)
                    val favPreference = resp?.preferencesList?.firstOrNull { it.type == SharedPreference.Type.STICKER }
                    if (favPreference != null) {
                        updateFavStickersFromNet(userId, favPreference)
                    }
                }

                override fun parseFromPB(msgProtocol: Packet) = UpdateSharedPreferencesV2Resp.parseFrom(msgProtocol.content)
                override fun onError(code: Int, packet: Packet?) {
                    pendingAddedStickers.removeAll(c)
                }
                override fun onException(e: Throwable?, timeout: Boolean) {
                    pendingAddedStickers.removeAll(c)
                }
            })
    }

    /**
     * The removal path, through updateFavStickers with replace false. Null is ignored.
     */
    fun removeFavSticker(c: StickerInfo?) {
        if (c != null) {
            updateFavStickers(listOf(c),false)
        }
    }

    /**
     * On a user's first run (migration flag unset), it sets the flag, clears the stored favorite
     * string and resets the last-update time to 0, so any server value counts as newer. It then
     * pages through the shared preferences from offset 0. On later runs, the rows in the database
     * are published at once and ReqManager is asked to sync shared preferences.
     */
    private fun loadFavStickers() {
        LogUtils.debug(TAG, "loadFavStickers: $userId")
        if (!UserSpManager.getInstance().getUserBoolean(userId.toString(), FAV_MIGRATION_KEY, false)) {
            UserSpManager.getInstance().setUserBoolean(userId.toString(), FAV_MIGRATION_KEY, true)
            UserSpManager.getInstance().setUserString(userId.toString(), FAV_STICKER_KEY, "")
            UserSpManager.getInstance().setUserLong(userId.toString(), FAV_LAST_UPDATE_KEY, 0)
            migrateFavStickers(0)
        } else {
            val favStickers = openFavStickerDao().loadAll()
            replaceFavStickers(favStickers)
            ReqManager.getInstance(userId).syncSharedPreferences(userId, false, false)
        }
        LogUtils.debug(TAG, "loadFavStickers finish: $userId")
    }

    /**
     * Matches by StickerInfo equality, unlike hasFavStickerFileId, which compares fileId only.
     */
    fun isFavSticker(c: StickerInfo) = Utilities.getSnapshot(favoriteStickers).contains(c)

    /**
     * Must run on a background thread. The match is on fileId alone.
     */
    fun hasFavStickerFileId(fileId: String): Boolean {
        Utilities.assertBackgroundThread()
        return synchronized(favoriteStickers) {
            favoriteStickers.any { it.fileId == fileId }
        }
    }

    /**
     * Reads on a startWork worker and hands the list to complete through a Utilities.ui() post.
     */
    fun getFavStickersAsync(complete: CallbackUtils.Callback2<List<StickerInfo>>) {
        startWork(logTag) {
            val stickers = getFavStickers()
            Utilities.ui().post {
                complete.onCallBack(stickers)
            }
        }
    }

    /**
     * Restores the custom emoji list from preferences. The order key holds (packId, order) pairs.
     * These are sorted by order ascending, and each id is resolved through GlobalStickerLoader,
     * skipping ids it cannot resolve. When that key is empty, the plain id list under
     * MY_CUSTOM_EMOJI_KEY is used in stored order. Either way the packs are then marked added and
     * listeners are notified.
     */
    private fun loadCustomEmojiLocal() {
        Utilities.assertBackgroundThread()
        synchronized(myCustomEmojiPacks) {
            myCustomEmojiPacks.clear()
            val myCustomEmojiStr = UserSpManager.getInstance().getUserString(userId.toString(), MY_CUSTOM_EMOJI_ORDER_KEY, "")
            if (!myCustomEmojiStr.isNullOrEmpty()) {
                // Gson stores a Kotlin Pair as an object with first and second fields. This
                // TypeToken must match what updateMyCustomEmojiPacks and the add, remove and reset
                // paths write.
                val myPacks = GsonUtils.fromJsonType<ArrayList<Pair<Int, Long>>>(myCustomEmojiStr,
                        object : TypeToken<ArrayList<Pair<Int, Long>>>() {}.type) ?: ArrayList()
                LogUtils.debug(TAG, "loadCustomEmojiLocal, localIds: $myPacks")
                myCustomEmojiPacks.clear()
                if (myPacks.isNotEmpty()) {
                    // Example: [(7, 40), (3, 10), (9, 25)] loads as packs 3, 9, 7.
                    myPacks.sortWith { p1, p2 -> p1.second.compareTo(p2.second) }
                    for (pack in myPacks) {
                        val packet = GlobalStickerLoader.getCustomEmojiPack(pack.first, true)
                        if (packet != null) {
                            myCustomEmojiPacks.add(packet)
                        }
                    }
                    LogUtils.debug(TAG, "loadCustomEmojiLocal, packSize: ${myCustomEmojiPacks.size}")
                }
            } else {
                // 兼容老版本顺序
                val myCustomEmojiStr2 = UserSpManager.getInstance().getUserString(userId.toString(), MY_CUSTOM_EMOJI_KEY, "")
                if (!myCustomEmojiStr2.isNullOrEmpty()) {
                    val myCustomEmoji: List<Int> = GsonUtils.fromJsonType<ArrayList<Int>>(myCustomEmojiStr2,
                            object : TypeToken<ArrayList<Int>>() {}.type) ?: emptyList()
                    LogUtils.debug(TAG, "loadCustomEmojiLocal, localIds: $myCustomEmoji")
                    myCustomEmojiPacks.clear()
                    for (packetId in myCustomEmoji) {
                        val packet = GlobalStickerLoader.getCustomEmojiPack(packetId, true) ?: continue
                        myCustomEmojiPacks.add(packet)
                    }
                }
            }
            markCustomEmojiPacksAdded()
            postCustomEmojiPacksChanged()
        }
    }

    /**
     * Pages through the server's custom emoji list. The offset starts at 0 when no order pairs are
     * stored, otherwise at the saved offset. A response is applied only when starting from 0 or
     * when its offset is larger than the one sent, and the saved offset then advances to it. While
     * the server reports hasRemaining, the method calls itself and re-enters the same monitor,
     * which the JVM allows.
     */
    private fun fetchCustomEmojiPacks(byEvent: Boolean = false) {
        Utilities.assertBackgroundThread()
        synchronized(myCustomEmojiPacks) {
            val from = if (UserSpManager.getInstance().getUserString(userId.toString(), MY_CUSTOM_EMOJI_ORDER_KEY, "")
                            .isNullOrEmpty()) 0L else UserSpManager.getInstance().getUserLong(userId.toString(), MY_CUSTOM_EMOJI_OFFSET_KEY, 0)
            val resp = sendRequest(userId, 325.toShort(),
                    ListMyCustomEmojiPacksReq.newBuilder().setOffset(from).build(),
                    ListMyCustomEmojiPacksResp.parser())
            // Example: a saved offset of 50 and a response offset of 50 means nothing new, so the
            // list and offset stay as they are. A response offset of 80 is applied and stored.
            if (resp != null && (from == 0L || from < resp.offset)) {
                UserSpManager.getInstance().setUserLong(userId.toString(), MY_CUSTOM_EMOJI_OFFSET_KEY, resp.offset)
                updateMyCustomEmojiPacks(resp.packsList)
                if (resp.hasRemaining) {
                    fetchCustomEmojiPacks(true)
                }
            }
            // Runs after every page, including when the response was null or not newer.
            markCustomEmojiPacksAdded()
            postCustomEmojiPacksChanged()
        }
    }

    /**
     * Must run on a background thread. The installed list is emptied first, then refilled from the
     * id list stored under MY_STICKER_KEY. When parsing yields null, loadStickerPacksByIds returns
     * at once and the list stays empty.
     */
    private fun loadLocalStickerPacks() {
        Utilities.assertBackgroundThread()
        synchronized(myStickerPacks) {
            myStickerPacks.clear()
            // 首先通过内码pid加载本地已安装的贴纸
            val myStickerPIds = GsonUtils.fromJsonType<List<Int>>(
                UserSpManager.getInstance().getUserString(userId.toString(), MY_STICKER_KEY, ""),
                object : TypeToken<List<Int>>() {}.type)
            LogUtils.debug(TAG, "loadMyStickers, localIds: $myStickerPIds")
            loadStickerPacksByIds(myStickerPIds)
        }
    }

    /**
     * Asks the server for the installed pack list changed since the stored time. A reply is
     * applied only when no time is stored (0) or its lastUpdated is newer. The time is saved after
     * the packs load, so an exception while loading keeps the old time and the next fetch asks
     * again.
     */
    private fun fetchStickerPacks() {
        Utilities.assertBackgroundThread()
        synchronized(myStickerPacks) {
            val lastUpdated = UserSpManager.getInstance().getUserLong(userId.toString(), MY_STICKER_LAST_UPDATE_KEY, 0)
            val resp = sendRequest(userId, 126.toShort(),
                ListStickerPacksReq.newBuilder().setLastUpdated(lastUpdated).build(),
                ListStickerPacksResp.parser())
            if (resp != null && (lastUpdated == 0L || lastUpdated < resp.lastUpdated)) {
                val packets = resp.previewList.map(StickerPackPreview::getStickerPackId)
                loadStickerPacksByIds(packets)
                UserSpManager.getInstance().setUserLong(userId.toString(), MY_STICKER_LAST_UPDATE_KEY, resp.lastUpdated)
            }
        }
    }

    /**
     * Runs the local step and then the remote one. loadAllData runs the same two steps behind its
     * own flags instead of calling this.
     */
    private fun loadMyStickers() {
        LogUtils.debug(TAG, "loadMyStickers: $userId")
        Utilities.assertBackgroundThread()
        loadLocalStickerPacks()
        fetchStickerPacks()
        LogUtils.debug(TAG, "loadMyStickers finish: $userId")
    }

    /**
     * Replaces the installed list with the packs for pIds, in order, skipping ids
     * GlobalStickerLoader cannot resolve and packs marked deleted. Callers hold the myStickerPacks
     * monitor. The persisted id list is pIds as given, so it can hold ids that were skipped here.
     * On null, or when the current ids already equal pIds, it returns at once without persisting
     * or notifying.
     */
    private fun loadStickerPacksByIds(pIds: List<Int>?) {
        if (pIds == null) {
            return
        }
        // 跳过已有的packet
        if (myStickerPacks.map(StickerPackInfo::getPackId).map(Long::toInt) == pIds) {
            LogUtils.warn(TAG, "loadStickerPackFromPIds, ignore")
            return
        }
        myStickerPacks.clear()
        for (packetId in pIds) {
            val c = GlobalStickerLoader.getStickerPack(packetId.toLong(), true) ?: continue
            if (!c.isDeleted) {
                myStickerPacks.add(c)
            }
        }
        markStickerPacksAdded()
        UserSpManager.getInstance().setUserString(userId.toString(), MY_STICKER_KEY, GsonUtils.toJson(pIds))
        postStickerPacksChanged()
    }

    /**
     * Walks the shared-preference pages from offset and stops at the first page holding the
     * favorite sticker entry, which is handed to updateFavStickersFromNet. Otherwise it recurses
     * with the response offset while hasRemaining is set. A null response ends the walk.
     */
    private fun migrateFavStickers(offset: Long) {
        LogUtils.debug(TAG, "migrationFavSticker, offset: $offset")
        val resp = sendRequest(userId, 178.toShort(), ListSharedPreferencesReq.newBuilder().setOffset(offset).build(), ListSharedPreferencesResp.parser())
        if (resp != null) {
            val favStickerPreference = resp.preferencesList.find { it.key == FAV_STICKER_KEY && it.type == SharedPreference.Type.STICKER }
            if (favStickerPreference != null) {
                updateFavStickersFromNet(userId, favStickerPreference)
            } else {
                if (resp.hasRemaining) {
                    migrateFavStickers(resp.offset)
                }
            }
        }
    }

    /**
     * The post helpers give every listener the same value from inside a runnable posted with
     * Utilities.ui(). Each iterates the result of Utilities.getSnapshot over its listener set.
     */
    private fun postCustomEmojiPackAdded(pack: RowCustomEmojiPack) {
        Utilities.ui().post {
            for (l in Utilities.getSnapshot(customEmojiPackListeners)) {
                l.onCustomEmojiPackAdded(pack)
            }
        }
    }

    private fun postCustomEmojiPackRemoved(pack: RowCustomEmojiPack) {
        Utilities.ui().post {
            for (l in Utilities.getSnapshot(customEmojiPackListeners)) {
                l.onCustomEmojiPackRemoved(pack)
            }
        }
    }

    private fun postCustomEmojiPacksChanged() {
        Utilities.ui().post {
            for (l in Utilities.getSnapshot(customEmojiPackListeners)) {
                l.onMyCustomEmojiPacksChanged(Utilities.getSnapshot(myCustomEmojiPacks))
            }
        }
    }

    /**
     * Copies the favorites when called rather than when the runnable runs, so listeners see the
     * state at notification time. Callers hold the favoriteStickers monitor.
     */
    private fun postFavStickersChanged() {
        val favStickers = ArrayList(favoriteStickers)
        Utilities.ui().post {
            for (l in Utilities.getSnapshot(favoriteStickerListeners)) {
                l.onFavStickersChanged(favStickers)
            }
        }
    }

    /**
     * Here the pack list is read when the runnable runs, so several quick changes can each deliver
     * the latest list.
     */
    private fun postStickerPacksChanged() {
        Utilities.ui().post {
            for (l in Utilities.getSnapshot(stickerPackListeners)) {
                l.onMyStickerPacksChanged(Utilities.getSnapshot(myStickerPacks))
            }
        }
    }

    private fun postStickerPackAdded(stickerPack: StickerPackInfo) {
        Utilities.ui().post {
            for (l in Utilities.getSnapshot(stickerPackListeners)) {
                l.onStickerPackAdded(stickerPack)
            }
        }
    }

    private fun postStickerPackRemoved(stickerPack: StickerPackInfo) {
        Utilities.ui().post {
            for (l in Utilities.getSnapshot(stickerPackListeners)) {
                l.onStickerPackRemoved(stickerPack)
            }
        }
    }

    /**
     * The listener sets are modified only after assertMainThread.
     */
    fun removeStickerPackListener(listener: StickerPackListener) {
        Utilities.assertMainThread()
        stickerPackListeners.remove(listener)
    }

    fun removeCustomEmojiPackListener(listener: CustomEmojiPackListener) {
        Utilities.assertMainThread()
        customEmojiPackListeners.remove(listener)
    }

    fun removeFavStickerChangeListener(listener: FavStickerListener) {
        Utilities.assertMainThread()
        favoriteStickerListeners.remove(listener)
    }

    /**
     * Packs whose remove field is false, gathered under the list's monitor.
     */
    val visibleCustomEmojiPacks: List<RowCustomEmojiPack>
        get() = synchronized(myCustomEmojiPacks) {
            val visible = ArrayList<RowCustomEmojiPack>()
            for (pack in myCustomEmojiPacks) {
                if (!pack.remove) {
                    visible.add(pack)
                }
            }
            Utilities.getSnapshot(visible)
        }

    /**
     * Returns the live list. Iterating a CopyOnWriteArrayList sees its contents as of iterator
     * creation, even while other threads edit it.
     */
    fun getMyCustomEmojiPacks(): List<RowCustomEmojiPack> = myCustomEmojiPacks

    /** The shared pack cache was reset for a user switch: this account's packs are marked as added again. */
    fun onStickerPacksReset() {
        // Looks each pack up in GlobalStickerLoader's cache by id. Packs no longer cached are
        // skipped.
        for (pack in Utilities.getSnapshot(myStickerPacks)) {
            GlobalStickerLoader.getCachedStickerPack(pack.packId)?.isPending = true
        }
        postStickerPacksChanged()
    }

    /** Same for custom emoji packs: added flag and this account's order. */
    fun onCustomEmojiPacksReset() {
        for (pack in Utilities.getSnapshot(myCustomEmojiPacks)) {
            GlobalStickerLoader.getCustomEmojiPack(pack.packId)?.let {
                it.isAdd = true
                it.order = pack.order
            }
        }
        postCustomEmojiPacksChanged()
    }

    fun getMyStickerPacks(): List<StickerPackInfo> = myStickerPacks

    fun getMyCustomEmojiPacksAsync(complete: CallbackUtils.Callback2<List<RowCustomEmojiPack>>) {
        startWork(logTag) {
            val packs = visibleCustomEmojiPacks
            Utilities.ui().post {
                complete.onCallBack(packs)
            }
        }
    }

    /**
     * Sends req as given. On a reply, it replaces the local list with newPacks in reverse order
     * and stores their (packId, order) pairs. The request and the update run on a worker under the
     * monitor. complete receives whether a reply came and the list as it now stands, posted with
     * Utilities.ui(). When disconnected, complete runs at once on the caller's thread with the
     * unchanged list.
     */
    fun resetMyCustomEmojiPacks(newPacks: List<RowCustomEmojiPack>,
                                req: UpdateMyCustomEmojiPacksReq,
                                complete: CallbackUtils.BiCallback<Boolean, List<RowCustomEmojiPack>>) {
        if (TcpClient.getInstance(userId).connectState != TcpClient.ConnectState.connected) {
            PopTipUtils.showShortToastRes(R.string.net_err)
            complete.accept(false, Utilities.getSnapshot(myCustomEmojiPacks))
            return
        }
        startWork(logTag) {
            synchronized(myCustomEmojiPacks) {
                val resp = sendRequest(userId, 324.toShort(),
                        req,
                        Empty.parser())
                if (resp != null) {
                    myCustomEmojiPacks.clear()
                    myCustomEmojiPacks.addAll(newPacks)
                    // Example: newPacks A, B, C become C, B, A here and in the stored pairs.
                    myCustomEmojiPacks.reverse()
                    val packIds = myCustomEmojiPacks.map { Pair(it.packId, it.order) }
                    UserSpManager.getInstance().setUserString(userId.toString(), MY_CUSTOM_EMOJI_ORDER_KEY, GsonUtils.toJson(packIds))
                }
                val visible = Utilities.getSnapshot(myCustomEmojiPacks)
                Utilities.ui().post {
                    complete.accept(resp != null, visible)
                }
            }
        }
    }

    /**
     * Adds a pack at the front or removes it, sending only that pack's change. It returns without
     * calling complete when the pack is already present on add, absent on remove, or already in
     * flight. A new pack gets half the order of the current first pack, by integer division: a
     * first order of 64 gives 32, an empty list uses 2 and gives 1, and a first order of 1 gives
     * 0. On a reply, the list and stored pairs change and the added or removed listeners are
     * notified.
     */
    fun addOrRemoveCustomEmojiPack(pack: RowCustomEmojiPack,
                                   isAdd: Boolean,
                                   complete: CallbackUtils.BiCallback<Boolean, String>) {
        if (TcpClient.getInstance(userId).connectState != TcpClient.ConnectState.connected) {
            complete.accept(false, "network disConnected")
            return
        }
        startWork(logTag) {
            synchronized(myCustomEmojiPacks) {
                val updatedPacks = ArrayList(myCustomEmojiPacks)
                if (isAdd) {
                    val oldIdx = updatedPacks.indexOfFirst { pack.packId == it.packId }
                    if (oldIdx >= 0) {
                        return@startWork
                    }
                    updatedPacks.add(0, pack)
                } else {
                    if (!updatedPacks.removeAll { it.packId == pack.packId }) {
                        return@startWork
                    }
                }

                if (operatingEmojiPackIds.contains(pack.packId)) {
                    LogUtils.error(TAG, "pid ${pack.packId} is in operating")
                    return@startWork
                }

                // The id stays in the set only for the duration of sendRequest. Both outcomes
                // remove it before any callback runs.
                operatingEmojiPackIds.add(pack.packId)
                val packBuilder = CustomEmojiPack.newBuilder().setPackId(pack.packId)
                if (!isAdd) {
                    packBuilder.setDeleted(true)
                } else {
                    val order = myCustomEmojiPacks.firstOrNull()?.order ?: 2L
                    packBuilder.setOrder(order / 2)
                }
                val resp = sendRequest(userId, 324.toShort(),
                        UpdateMyCustomEmojiPacksReq.newBuilder().addPacks(packBuilder.build()).build(),
                        Empty.parser())
                operatingEmojiPackIds.remove(pack.packId)

                if (resp != null) {
                    if (isAdd) {
                        pack.order = packBuilder.order
                        myCustomEmojiPacks.add(0, pack)
                    } else {
                        myCustomEmojiPacks.removeAll { it.packId == pack.packId }
                    }
                    UserSpManager.getInstance().setUserString(userId.toString(), MY_CUSTOM_EMOJI_ORDER_KEY, GsonUtils.toJson(myCustomEmojiPacks.map { Pair(it.packId, it.order) }))
                    // Only for the current account is the added flag set, on the copy held by
                    // GlobalStickerLoader and on pack itself.
                    if (UserAccountManager2.getInstance().isCurrentUser(userId)) {
                        GlobalStickerLoader.getCustomEmojiPackAsync(pack.packId, false) { it?.setAdd(isAdd) }
                        pack.setAdd(isAdd)
                    }
                    Utilities.ui().post {
                        complete.accept(true, "success")
                    }
                    if (isAdd) {
                        postCustomEmojiPackAdded(pack)
                    } else {
                        postCustomEmojiPackRemoved(pack)
                    }
                } else {
                    // On failure, complete and onCustomEmojiPackUpdateFailed are called on the
                    // worker thread, with code -1 and an empty message.
                    complete.accept(false, "")
                    for (l in customEmojiPackListeners) {
                        l.onCustomEmojiPackUpdateFailed(pack, -1, "")
                    }
                }
            }
        }
    }

    /**
     * True while an addOrRemoveStickerPack request for pId is in flight.
     */
    fun isOperating(pId: Long) = operatingStickerPackIds.contains(pId)

    /**
     * Packs whose isDeleted is false, collected under the list's monitor.
     */
    val visibleStickerPacks: List<StickerPackInfo>
        get() = synchronized(myStickerPacks) {
            val visible = ArrayList<StickerPackInfo>()
            for (pack in myStickerPacks) {
                if (!pack.isDeleted) {
                    visible.add(pack)
                }
            }
            Utilities.getSnapshot(visible)
        }

    fun getMyStickerPacksAsync(complete: CallbackUtils.Callback2<List<StickerPackInfo>>) {
        startWork(logTag) {
            val packs = visibleStickerPacks
            Utilities.ui().post {
                complete.onCallBack(packs)
            }
        }
    }

    /**
     * Sends the full id list from newPacks, in order. On a reply, loadStickerPacksByIds rebuilds
     * the local list, persists those ids and notifies listeners, or does nothing if the ids
     * already match. complete receives whether a reply came and the current list. When
     * disconnected, a toast shows and complete runs at once with the unchanged list.
     */
    fun resetMyStickerPacks(newPacks: List<StickerPackInfo>, complete: CallbackUtils.BiCallback<Boolean, List<StickerPackInfo>>) {
        if (TcpClient.getInstance(userId).connectState != TcpClient.ConnectState.connected) {
            PopTipUtils.showShortToastRes(R.string.net_err)
            complete.accept(false, Utilities.getSnapshot(myStickerPacks))
            return
        }
        startWork(logTag) {
            synchronized(myStickerPacks) {
                // Pack ids are Long in StickerPackInfo but are sent and stored as Int, so toInt
                // keeps only the low 32 bits.
                val pIds = ArrayList<Int>().apply { addAll(newPacks.map(StickerPackInfo::getPackId).map(Long::toInt)) }
                val resp = sendRequest(userId, 127.toShort(),
                    UpdateStickerPacksReq.newBuilder().addAllStickerPackId(pIds).build(),
                    UpdateStickerPacksReq.parser())
                if (resp != null) {
                    loadStickerPacksByIds(pIds)
                }

                val visible = Utilities.getSnapshot(myStickerPacks)
                Utilities.ui().post {
                    complete.accept(resp != null, visible)
                }
            }
        }
    }

    /**
     * Same flow as addOrRemoveCustomEmojiPack, but the request carries the whole resulting id
     * list, with the new pack first on add. It returns without calling complete when the pack is
     * already present on add, absent on remove, or in flight. On a reply, the local list and
     * MY_STICKER_KEY are updated and the current account's pack gets setPending(isAdd). On
     * failure, complete is posted and each listener's onStickerPackUpdateFailed receives -1 and an
     * empty message on the worker thread.
     */
    fun addOrRemoveStickerPack(packetInfo: StickerPackInfo,
                               isAdd: Boolean,
                               complete: CallbackUtils.BiCallback<Boolean, String>) {
        if (TcpClient.getInstance(userId).connectState != TcpClient.ConnectState.connected) {
            PopTipUtils.showShortToastRes(R.string.net_err)
            complete.accept(false, "network disConnected")
            return
        }
        startWork(logTag) {
            synchronized(myStickerPacks) {
                val updatePackList = ArrayList(myStickerPacks)
                if (isAdd) {
                    val oldIdx = updatePackList.indexOfFirst { packetInfo.getPackId() == it.getPackId() }
                    if (oldIdx >= 0) {
                        return@startWork
                    }
                    updatePackList.add(0, packetInfo)
                } else {
                    if (!updatePackList.removeAll { it.getPackId() == packetInfo.getPackId() }) {
                        return@startWork
                    }
                }
                if (isOperating(packetInfo.getPackId())) {
                    LogUtils.error(TAG, "pid ${packetInfo.getPackId()} is in operating")
                    return@startWork
                }
                operatingStickerPackIds.add(packetInfo.getPackId())
                // Example: with 5 and 8 installed, adding 3 sends 3, 5, 8, and removing 5 sends 8.
                val pId = ArrayList<Int>().apply { addAll(updatePackList.map(StickerPackInfo::getPackId).map(Long::toInt)) }
                val resp = sendRequest(userId, 127.toShort(),
                    UpdateStickerPacksReq.newBuilder().addAllStickerPackId(pId).build(),
                    UpdateStickerPacksReq.parser())
                operatingStickerPackIds.remove(packetInfo.getPackId())

                if (resp != null) {
                    if (isAdd) {
                        myStickerPacks.add(0, packetInfo)
                    } else {
                        myStickerPacks.removeAll { it.getPackId() == packetInfo.getPackId() }
                    }
                    // The stored ids are rebuilt from the updated in-memory list, so
                    // MY_STICKER_KEY matches what was just sent.
                    UserSpManager.getInstance().setUserString(userId.toString(), MY_STICKER_KEY, GsonUtils.toJson(myStickerPacks.map(StickerPackInfo::getPackId).map(Long::toInt)))
                    if (UserAccountManager2.getInstance().isCurrentUser(userId)) {
                        GlobalStickerLoader.getStickerPackAsync(packetInfo.getPackId(), true) { it?.setPending(isAdd) }
                        packetInfo.setPending(isAdd)
                    }
                    Utilities.ui().post {
                        complete.accept(true, "success")
                    }
                    if (isAdd) {
                        postStickerPackAdded(packetInfo)
                    } else {
                        postStickerPackRemoved(packetInfo)
                    }
                } else {
                    Utilities.ui().post {
                        complete.accept(false, "")
                    }
                    for (l in stickerPackListeners) {
                        l.onStickerPackUpdateFailed(packetInfo, -1, "")
                    }
                }
            }
        }
    }

    /**
     * The contains check refuses duplicates, and an ArraySet would keep only one copy anyway.
     */
    fun addStickerPackListener(listener: StickerPackListener) {
        Utilities.assertMainThread()
        if (!stickerPackListeners.contains(listener)) {
            stickerPackListeners.add(listener)
        }
    }

    fun addCustomEmojiPackListener(listener: CustomEmojiPackListener) {
        Utilities.assertMainThread()
        if (!customEmojiPackListeners.contains(listener)) {
            customEmojiPackListeners.add(listener)
        }
    }

    /**
     * Main thread only. The set ignores a listener that is already present.
     */
    fun addFavStickerChangeListener(listener: FavStickerListener) {
        Utilities.assertMainThread()
        favoriteStickerListeners.add(listener)
    }

    /**
     * For the current account only: each installed pack gets its added flag and, when a pair with
     * its id is stored under the order key, that pair's order. Example: with stored [(3, 10)] and
     * packs 3 and 9, pack 3 gets order 10 and pack 9 keeps its previous order. Both are flagged
     * added.
     */
    fun markCustomEmojiPacksAdded() {
        synchronized(myCustomEmojiPacks) {
            if (UserAccountManager2.getInstance().isCurrentUser(userId)) {
                val myPack = readCustomEmojiOrder()
                LogUtils.debug(TAG, "setAddAndOrder, userId: $userId myPack: $myPack")
                for (pack in myCustomEmojiPacks) {
                    pack.setAdd(true)
                    pack.order = myPack.firstOrNull { (pId, _) -> pId == pack.packId }?.second ?: continue
                }
            }
        }
    }

    /**
     * For the current account only, flags every installed pack with setPending(true).
     */
    fun markStickerPacksAdded() {
        synchronized(myStickerPacks) {
            if (UserAccountManager2.getInstance().isCurrentUser(userId)) {
                LogUtils.debug(TAG, "setAdd, userId: $userId myPack: $myStickerPacks")
                for (pack in myStickerPacks) {
                    pack.setPending(true)
                }
            }
        }
    }

    /**
     * Parses the stored (packId, order) pairs, giving an empty list when the result is null.
     */
    private fun readCustomEmojiOrder(): ArrayList<Pair<Int, Long>> {
        return GsonUtils.fromJsonType<ArrayList<Pair<Int, Long>>>(
                UserSpManager.getInstance().getUserString(userId.toString(), MY_CUSTOM_EMOJI_ORDER_KEY, ""),
                object : TypeToken<ArrayList<Pair<Int, Long>>>() {}.type) ?: ArrayList()
    }

    /**
     * Merges a server page into the stored pairs: each incoming pack's pair is removed, then added
     * back with the server's order unless the pack is deleted. The pairs are sorted by order
     * ascending and the in-memory list is rebuilt. Incoming packs are saved through
     * GlobalStickerLoader first and the others are read from it. Ids it cannot return are dropped
     * from memory but stay in the stored pairs. Example: stored [(1, 10), (2, 20)], with pack 2
     * deleted and pack 3 arriving at order 5, gives [(3, 5), (1, 10)].
     */
    private fun updateMyCustomEmojiPacks(packets: List<CustomEmojiPack>) {
        val myPacks = readCustomEmojiOrder()
        LogUtils.debug(TAG, "updateMyCustomEmojiPacks, myPackIds: $myPacks packIds: ${packets.map(CustomEmojiPack::getPackId)}")
        for (packet in packets) {
            myPacks.removeAll { it.first == packet.packId }
            if (!packet.deleted) {
                val oldIdx = myPacks.indexOfFirst { (pId, _) -> pId == packet.packId }
                if (oldIdx < 0) {
                    myPacks.add(Pair(packet.packId, packet.order))
                }
            }
        }
        myPacks.sortWith { p1, p2 -> p1.second.compareTo(p2.second) }
        myCustomEmojiPacks.clear()
        for (pack in myPacks) {
            val packet = packets.firstOrNull { it.packId == pack.first }
            var p: RowCustomEmojiPack? = null
            if (packet != null) {
                p = GlobalStickerLoader.saveAndGetCustomEmojiPacks(listOf(packet)).firstOrNull()
            }
            if (p == null) {
                p = GlobalStickerLoader.getCustomEmojiPack(pack.first, false)
            }
            if (p != null) {
                myCustomEmojiPacks.add(p)
            }
        }
        LogUtils.debug(TAG, "updateMyCustomEmojiPacks, myPacks size: ${myCustomEmojiPacks.size}")
        UserSpManager.getInstance().setUserString(userId.toString(), MY_CUSTOM_EMOJI_ORDER_KEY, GsonUtils.toJson(myPacks))
    }

    /**
     * isAdd picks which pending set is checked.
     */
    private fun isPendingFavSticker(sticker: StickerInfo, isAdd: Boolean): Boolean {
        return if (isAdd) {
            pendingAddedStickers.contains(sticker)
        } else {
            pendingRemovedStickers.contains(sticker)
        }
    }

    /**
     * Applies the favorite list from a server shared preference. Only values for this manager's
     * user, with the favorite key, type STICKER and a lastUpdated strictly newer than the stored
     * one pass: a stored 5 skips values of 5 or less. The new time is stored before parsing, and a
     * value that parses to null becomes an empty list, which clears the favorites. The rows then
     * replace memory and the database on a worker.
     */
    fun updateFavStickersFromNet(userId: Long, sp: SharedPreference) {
        if (this.userId != userId) {
            return
        }
        LogUtils.debug(TAG, "updateFavStickersFromNet, userId: $userId")
        if (sp.key != FAV_STICKER_KEY || sp.type != SharedPreference.Type.STICKER) {
            return
        }
        val lastUpdated = UserSpManager.getInstance().getUserLong(userId.toString(), FAV_LAST_UPDATE_KEY, 0)
        if (sp.lastUpdated <= lastUpdated) {
            return
        }
        UserSpManager.getInstance().setUserLong(userId.toString(), FAV_LAST_UPDATE_KEY, sp.lastUpdated)
        val favStickers = GsonUtils.fromJsonType<List<RowFavoriteSticker>>(sp.value,
                object : TypeToken<List<RowFavoriteSticker>>() {}.type)
            ?: emptyList()
        // Memory is replaced before the table is rewritten. deleteAll followed by
        // insertOrReplaceInTx leaves the table holding exactly these rows.
        startWork(logTag) {
            replaceFavStickers(favStickers)
            openFavStickerDao().deleteAll()
            openFavStickerDao().insertOrReplaceInTx(favStickers)
        }
    }

    @ChatSubscribe(eventType = "TCP_NTF_RS_91")
    @Keep
    fun myStickerPackUpdated(packet: Packet?) {
        try {
            val content = packet?.content ?: return
            val notif = StickerPacksUpdatedNotif.parseFrom(content) ?: return
            notif.stickerPackIdList ?: return
            synchronized(myStickerPacks) {
                loadStickerPacksByIds(notif.stickerPackIdList)
            }
        } catch (e: InvalidProtocolBufferException) {
            LogUtils.error(TAG, "registerStickerPush onEvent: error ${e.message}")
        }
    }

    /**
     * Push handler for TCP_NTF_RS_95. The changed custom emoji packs are merged as in a fetch,
     * then flagged and announced, all under the list's monitor.
     */
    @ChatSubscribe(eventType = "TCP_NTF_RS_95")
    @Keep
    fun myCustomEmojiPackUpdated(packet: Packet?) {
        try {
            val content = packet?.content ?: return
            val notif = CustomEmojiPacksUpdatedNotif.parseFrom(content) ?: return
            notif.packsList ?: return
            synchronized(myCustomEmojiPacks) {
                updateMyCustomEmojiPacks(notif.packsList)
                markCustomEmojiPacksAdded()
                postCustomEmojiPacksChanged()
            }
        } catch (e: InvalidProtocolBufferException) {
            LogUtils.error(TAG, "registerCustomEmojiPush onEvent: error ${e.message}")
        }
    }

    /**
     * Registers this host for its events once, then loads. Callers must be on a background thread,
     * since loadAllData asserts it.
     */
    fun loadStickers() {
        if (!initialized) {
            onOpen(userId.toInt())
            initialized = true
        }
        loadAllData()
    }

    /**
     * Runs three try blocks so that one failure does not block the others: stickers (local then
     * remote), favorites, and custom emoji (local then remote). The sticker and favorite steps run
     * only when GlobalStickerLoader.isCustomEmojiInitialized() is true, and the custom emoji steps
     * only when isStickersInitialized() is true. Remote steps are skipped, and stay pending, while
     * the TCP client is not connected.
     */
    fun loadAllData(force: Boolean = false) {
        Utilities.assertBackgroundThread()
        LogUtils.debug(TAG, "load start, userId: $userId")

        if (GlobalStickerLoader.isCustomEmojiInitialized()) {
            try {
                if (!localStickersLoaded) {
                    loadLocalStickerPacks()
                    localStickersLoaded = true
                }
                if (!remoteStickersLoaded && TcpClient.getInstance(userId).connectState == TcpClient.ConnectState.connected) {
                    fetchStickerPacks()
                    remoteStickersLoaded = true
                }
            } catch (e: Exception) {
                LogUtils.error(TAG, "loadMyStickers failed: $e")
            }

            try {
                if (!favStickersLoaded) {
                    loadFavStickers()
                    favStickersLoaded = true
                }
            } catch (e: Exception) {
                LogUtils.error(TAG, "loadFavStickers failed: $e")
            }
        } else {
            LogUtils.warn(TAG, "sticker not loaded, userId: $userId")
        }

        if (GlobalStickerLoader.isStickersInitialized()) {
            try {
                if (!localEmojiLoaded) {
                    loadCustomEmojiLocal()
                    localEmojiLoaded = true
                }
                if (!remoteEmojiLoaded && TcpClient.getInstance(userId).connectState == TcpClient.ConnectState.connected) {
                    fetchCustomEmojiPacks()
                    remoteEmojiLoaded = true
                }
            } catch (e: Exception) {
                LogUtils.error(TAG, "loadCustomEmoji failed: $e")
            }
        } else {
            LogUtils.warn(TAG, "custom emoji not loaded, userId: $userId")
        }
        LogUtils.debug(TAG, "load finish")
    }

    /**
     * Forgets this user's data: clears the load flags, unregisters events, blanks the stored
     * lists, offsets and times, and empties the favorites, the installed packs and the favorites
     * table. The migration flag stays set, so the next loadFavStickers takes the database path and
     * requests a sync.
     */
    fun resetUserData() {
        localStickersLoaded = false
        remoteStickersLoaded = false
        localEmojiLoaded = false
        remoteEmojiLoaded = false
        favStickersLoaded = false
        initialized = false
        onClose(userId.toInt())

        UserSpManager.getInstance()?.apply {
            setUserString(userId.toString(), MY_STICKER_KEY, "")
            setUserLong(userId.toString(), MY_STICKER_LAST_UPDATE_KEY, 0)
            setUserLong(userId.toString(), FAV_LAST_UPDATE_KEY, 0)
            setUserString(userId.toString(), MY_CUSTOM_EMOJI_KEY, "")
            setUserString(userId.toString(), MY_CUSTOM_EMOJI_ORDER_KEY, "")
            setUserLong(userId.toString(), MY_CUSTOM_EMOJI_OFFSET_KEY, 0)
        }

        // Each list is cleared under its own monitor, as its writers above do.
        synchronized(favoriteStickers) {
            favoriteStickers.clear()
        }
        synchronized(myStickerPacks) {
            myStickerPacks.clear()
        }
        openFavStickerDao().deleteAll()
    }

    /**
     * The keys name per-user UserSpManager entries, scoped by userId.toString().
     */
    companion object {
        private val TAG = UserStickerManager::class.java.simpleName
        private const val MY_STICKER_KEY = "my_sticker"
        private const val MY_STICKER_LAST_UPDATE_KEY = "my_sticker_last_update"
        private const val FAV_STICKER_KEY = "sticker_favorite"
        private const val FAV_MIGRATION_KEY = "sticker_favorite_migration"
        private const val FAV_LAST_UPDATE_KEY = "sticker_favorite_last_update"
        private const val MY_CUSTOM_EMOJI_KEY = "my_custom_emoji"
        private const val MY_CUSTOM_EMOJI_OFFSET_KEY = "my_custom_emoji_offset"
        private const val MY_CUSTOM_EMOJI_ORDER_KEY = "my_custom_emoji_order"
        /**
         * One manager per user id. This class only adds entries and never removes them.
         */
        private val instances = ConcurrentHashMap<Long, UserStickerManager>()
        /**
         * Checked in addFavStickers against the count left after dropping re-added stickers.
         */
        const val MAX_FAV_STICKERS = 120 // 收藏贴纸上限

        /**
         * Double-checked creation: the class monitor stops two threads from both creating a
         * manager for the same id, and the lookup after the check returns the stored one.
         */
        @JvmStatic
        fun getInstance(userId: Long): UserStickerManager {
            if (!instances.containsKey(userId)) {
                synchronized(UserStickerManager::class.java) {
                    if (!instances.containsKey(userId)) {
                        instances[userId] = UserStickerManager(userId)
                    }
                }
            }
            return instances[userId]!!
        }

        /**
         * Returns a moved pack's old order and a new order midway between its neighbours in packs.
         * The first slot uses 0 as the previous order and the last slot uses 2^62 as the next.
         * Each bound is halved before adding, so two orders near 2^62 cannot overflow Long.
         * Example: neighbours 100 and 300 give 200, moving to the front before 8 gives 4, and last
         * after 1000 gives 500 + 2^61. A pack not in packs counts as index -1, which gives half
         * the first pack's order.
         */
        @JvmStatic
        fun calculateMoveOrder(movePack: RowCustomEmojiPack, packs: List<RowCustomEmojiPack>): Pair<Long, Long> {
            val currentIndex = packs.indexOfFirst { it.packId == movePack.packId }
            val prevOrder = if (currentIndex > 0) packs[currentIndex - 1].order else 0L
            val nextOrder = if (currentIndex < packs.size - 1) packs[currentIndex + 1].order else 2f.pow(62).toLong()
            return Pair(movePack.order, prevOrder / 2 + nextOrder / 2)
        }
    }

    /**
     * loadStickers and resetUserData pass userId.toInt() as the type, so push handlers are
     * attached on first load and detached on reset.
     */
    override fun onOpen(type: Int) {
        ChatEventUtils.register(this, type)
    }

    override fun onClose(type: Int) {
        ChatEventUtils.unregister(this, type)
    }

    /**
     * Both delegate to ChatEventUtils with this host.
     */
    override fun getEventBus(type: Int): ChatEventBus {
        return ChatEventUtils.getOrCreateBus(this, type)
    }

    override fun getEventTypePrefix(type: String?): String {
        return ChatEventUtils.getEventPrefix(this, type)
    }
}
