/*
 * Initializes sticker and custom emoji state for a user on a task thread. Each of the two blocks
 * runs under its own map lock and uses a pair of flags in GlobalStickerLoader: the local load runs
 * until it once succeeds, and the network load runs only while this user's TCP client is
 * connected. A step that throws is logged and its flag stays false, so the next run of this task
 * tries it again. After both blocks, the per-user sticker manager and recent emoji manager load
 * their data.
 */
package com.im.chat.emot.sticker

import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.TaskRunner
import com.im.common.network.tcp.TcpClient

internal class InitUserTask(private val userId: Long) : (TaskRunner.TaskCallback) -> Unit {
    override fun invoke(callback: TaskRunner.TaskCallback) {
        // Holding the stickerPacks lock keeps this check-then-load step from running twice at once
        // when two runs overlap.
        synchronized(GlobalStickerLoader.stickerPacks) {
            if (!GlobalStickerLoader.customEmojiInitialized) {
                try {
                    GlobalStickerLoader.loadStickerFromLocal()
                    GlobalStickerLoader.customEmojiInitialized = true
                } catch (e: Exception) {
                    LogUtils.error(
                        GlobalStickerLoader.TAG,
                        "loadStickerFromLocal failed: $e"
                    )
                }
            }
            // Checked on every run, so a run started while disconnected skips the network step,
            // and a later run after connecting, such as the one started on the TCP-CONNECTED
            // event, performs it.
            if (!GlobalStickerLoader.trendingPacksLoaded
                && TcpClient.getInstance(userId).connectState == TcpClient.ConnectState.connected
            ) {
                try {
                    GlobalStickerLoader.loadStickerFromNet()
                    GlobalStickerLoader.trendingPacksLoaded = true
                } catch (e: Exception) {
                    LogUtils.error(
                        GlobalStickerLoader.TAG,
                        "loadStickerFromNet failed: $e"
                    )
                }
            }
        }

        // This block takes the customEmojiPacks lock rather than stickerPacks, so one run can be
        // here while another still holds the first lock.
        synchronized(GlobalStickerLoader.customEmojiPacks) {
            if (!GlobalStickerLoader.stickersInitialized) {
                try {
                    GlobalStickerLoader.loadCustomEmojiFromLocal()
                    GlobalStickerLoader.stickersInitialized = true
                } catch (e: Exception) {
                    LogUtils.error(
                        GlobalStickerLoader.TAG,
                        "loadCustomEmojiFromLocal failed: $e"
                    )
                }
            }
            if (!GlobalStickerLoader.stickerPacksLoaded
                && TcpClient.getInstance(userId).connectState == TcpClient.ConnectState.connected
            ) {
                try {
                    GlobalStickerLoader.loadCustomEmojiFromNet()
                    GlobalStickerLoader.stickerPacksLoaded = true
                } catch (e: Exception) {
                    LogUtils.error(
                        GlobalStickerLoader.TAG,
                        "loadCustomEmojiFromNet failed: $e"
                    )
                }
            }
        }

        // Runs even when a step above failed, since failures are only logged.
        UserStickerManager.getInstance(userId).loadStickers()

        RecentEmojiStickerManager.getInstance(userId).loadAll()
    }
}
