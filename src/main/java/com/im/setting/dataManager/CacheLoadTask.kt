/*
 * Refreshes the cache screen after data changes: run hands a worker callback to the cache's
 * loadSync or loadAsync, picked by the async flag. The worker rebuilds CacheData from the user's
 * message conversations and file task info. UI changes are posted with runOnUiThread, while
 * showClearedFor is called directly from the worker afterwards. onResult and onInterrupted do
 * nothing and run always returns null, so the task works only through the worker.
 */
package com.im.setting.dataManager

import android.annotation.SuppressLint
import com.zenlenix.CallbackUtils
import com.zenlenix.utils.TaskRunner
import com.im.chat.recent.ConversationRouter
import com.im.common.media.file.fileupdownload.FileTranslateHelper
import com.lorrotor.utilities.BaseAndroidUtilities

class CacheLoadTask constructor(
    activity: CacheControlActivity,
    private val userId: Long,
    private val cache: CacheControlActivity.CacheData,
    process: String,
    listView: CacheControlActivity.TypeListView,
    private val async: Boolean
) : TaskRunner.TaskCallback() {
    /**
     * Built once in init so it captures activity, listView and process, which are constructor
     * parameters and are not stored as properties.
     */
    private val worker: CallbackUtils.VoidCallback

    init {
        this.worker = CallbackUtils.VoidCallback {
            val list = ConversationRouter.getConversationStore(userId).allMessageConversation
            val usage = FileTranslateHelper.getTaskInfo(userId)
            val newCache = CacheControlActivity.CacheData(list, usage)
            // When the shown cache belongs to one conversation, the detail list is rebound to that
            // conversation's reloaded entry, matched by normalizedDialogId. The loop has no break,
            // so each matching entry posts its own update.
            if (cache.hasConversation()) {
                var replaced = false
                // Rebind the list to the reloaded cache of the same conversation, if it is still present
                for (nc in newCache.conversationCaches) {
                    if (nc.conversation.normalizedDialogId == cache.conversation.normalizedDialogId) {
                        BaseAndroidUtilities.runOnUiThread {
                            listView.setInSelectMode(false)
                            listView.refreshItems()
                            listView.bindCacheData(nc)
                            activity.typeListView.refreshItems()
                            activity.typeListView.bindCacheData(newCache)
                        }
                        replaced = true
                    }
                }
                // No match means the conversation is absent from the reload, so only the selection
                // is cleared and the top list rebound.
                if (!replaced) {
                    BaseAndroidUtilities.runOnUiThread {
                        listView.clearSelection()
                        activity.typeListView.refreshItems()
                        activity.typeListView.bindCacheData(newCache)
                    }
                }
            } else {
                BaseAndroidUtilities.runOnUiThread {
                    activity.typeListView.setInSelectMode(false)
                    activity.typeListView.refreshItems()
                    activity.typeListView.bindCacheData(newCache)
                }
            }
            // Called on the worker's own thread right after the UI updates are queued, so it may
            // run before they execute.
            cache.showClearedFor(newCache, process)
        }
    }

    override fun onInterrupted(payload: Any?) {}

    @SuppressLint("StringFormatInvalid")
    override fun onResult(result: Any?) {}

    override fun run(params: Any?): Any? {
        if (this.async) {
            this.cache.loadAsync(this.userId, this.worker)
        } else {
            this.cache.loadSync(this.userId, this.worker)
        }
        return null
    }
}
