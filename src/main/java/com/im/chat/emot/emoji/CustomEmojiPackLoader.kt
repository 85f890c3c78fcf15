/*
 * Loads one user's custom emoji packs from that user's emoji database session into an in-memory
 * list, on a background task. refresh registers the loader for chat events and then starts the
 * load. Two volatile flags let the local load and the network step be skipped once each has
 * finished, until reset clears them. The network step runs only while the user's TCP client is
 * connected, so a refresh before connecting does just the local load. Loaders are kept one per
 * user id in a companion map.
 */
package com.im.chat.emot.emoji

import com.zenlenix.database.DatabaseHelper
import com.zenlenix.database.RowCustomEmojiPack
import com.zenlenix.greendaogen.RowCustomEmojiPackDao
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.TaskRunner
import com.im.chat.chatwindow.base.ChatEventBus
import com.im.chat.chatwindow.base.ChatEventHost
import com.im.chat.chatwindow.base.ChatEventUtils
import com.im.common.network.tcp.TcpClient
import com.lorrotor.utilities.Utilities
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class CustomEmojiPackLoader private constructor(private val userId: Long) : ChatEventHost {
    /**
     * Set only after loadLocalPacks returns, so a load that throws leaves this false and the next
     * refresh retries it.
     */
    @Volatile
    private var localLoaded = false

    @Volatile
    private var netLoaded = false
    private val tag = TAG + "_" + userId
    private val packs = CopyOnWriteArrayList<RowCustomEmojiPack>()

    /**
     * Looked up on every access, so each read asks DatabaseHelper for the user's emoj session
     * again.
     */
    private val dao: RowCustomEmojiPackDao
        get() = DatabaseHelper.getUserSession(
            userId,
            DatabaseHelper.DBCategory.emoj.name
        ).rowCustomEmojiPackDao

    private fun loadMyStickers() {
        object : TaskRunner.ThreadTask() {
            override fun run() {
                try {
                    if (!localLoaded) {
                        loadLocalPacks()
                        localLoaded = true
                    }
                    if (!netLoaded && TcpClient.getInstance(userId).connectState == TcpClient.ConnectState.connected) {
                        syncNetPacks()
                        netLoaded = true
                    }
                } catch (e: Exception) {
                    LogUtils.error(TAG, "loadMyStickers failed: $e")
                }
            }
        }.setTag(tag)
            .start()
    }

    private fun loadLocalPacks() {
        Utilities.assertBackgroundThread()

        // The list is cleared and refilled under its own lock so code that also locks packs never
        // sees it half filled; the copy-on-write list alone would let a reader see the empty state
        // between clear and addAll.
        synchronized(packs) {
            packs.clear()
            packs.addAll(dao.loadAll())
        }
    }

    private fun syncNetPacks() {
        Utilities.assertBackgroundThread()

        // Only takes the lock; no packs are fetched from the network here.
        synchronized(packs) {
        }
    }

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

    /**
     * Each call registers again and starts a new task; steps already done are skipped by the
     * flags.
     */
    fun refresh() {
        onOpen(userId.toInt())
        loadMyStickers()
    }

    /**
     * Only clears the flags; packs keeps its contents until the next loadLocalPacks replaces them.
     */
    fun reset() {
        localLoaded = false
        netLoaded = false
    }

    companion object {
        private val TAG: String = CustomEmojiPackLoader::class.java.simpleName
        private val instances = ConcurrentHashMap<Long, CustomEmojiPackLoader>()

        // One loader per user, created with a double check under the class lock.
        @JvmStatic
        @Synchronized
        fun getInstance(userId: Long): CustomEmojiPackLoader {
            if (!instances.containsKey(userId)) {
                synchronized(CustomEmojiPackLoader::class.java) {
                    if (!instances.containsKey(userId)) {
                        instances.put(userId, CustomEmojiPackLoader(userId))
                    }
                }
            }
            // The !! holds because this class never removes entries from instances.
            return instances.get(userId)!!
        }
    }
}
