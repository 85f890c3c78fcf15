/*
 * Rebuilds and uploads notification settings that mirror mute state, for a batch of conversations
 * plus every conversation the router already lists as muted for the uid. The two sets are merged
 * into one map. syncMuteStateOf turns each conversation into an optional setting, and the results
 * are grouped by setting type. Each type group is written through updateNotificationSettings in
 * turn, waiting through await, and a named settings-updated event is posted at the end.
 */
package com.im.setting.notification

import com.zenlenix.database.Conversation
import com.zenlenix.utils.LogUtils
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster
import com.im.chat.recent.ConversationRouter
import com.im.common.ktx.await
import com.im.common.ktx.prettyJson

private class SyncConversationsMuteStateLambda(
  private val conversations: Collection<Conversation>,
  private val impl: AppNotificationManagerImpl
) : () -> Unit {
  override fun invoke() {
    val uid = impl.uid
    val logTag = impl.logTag

    val newConversations =
        AppNotificationManagerImpl.toConversationMap(conversations)
            .toMutableMap()
    LogUtils.debug(
        logTag,
        "[Sync-Conversations] collect new conversations:${AppNotificationManager.run { newConversations.keys.describeCollection() }}")

    val existedMuteConversations =
        AppNotificationManagerImpl.toConversationMap(ConversationRouter.getDefault(uid).muteDialogs)
    if (existedMuteConversations.isNotEmpty()) {
      // putAll lets an already-muted entry replace a new one with the same key, so a conversation
      // found in both sets is taken from the muted list.
      newConversations.putAll(existedMuteConversations)
      LogUtils.verbose(
          logTag,
          "[Sync-Conversations] collect existed mute conversations:${AppNotificationManager.run { existedMuteConversations.keys.describeCollection() }}")
    }

    // A conversation for which syncMuteStateOf returns null adds no setting. For example, three
    // merged conversations with one null result give two settings, in at most two type buckets.
    val sp2Upload =
        newConversations.mapNotNull { (_, c) -> AppNotificationManagerImpl.syncMuteStateOf(c, impl) }
            .groupBy { s -> s.type }
    var uploadCount: Int = 0
    if (sp2Upload.isNotEmpty()) {
      for ((type, list) in sp2Upload) {
        if (list.isEmpty()) {
          continue
        }
        // uploadCount adds up the settings submitted across all types, for the final log line.
        uploadCount += list.size
        // Inside await, this is the latch, so each type's update must call back before the loop
        // goes on to the next type.
        await { impl.updateNotificationSettings(type, list, this::consume) }
        if (AppNotificationManager.isDebug) {
          // The fold builds a newline-prefixed, comma-terminated pretty JSON entry for each
          // setting. removeSuffix then drops only the last comma.
          val message = list.fold("") { acc, s -> acc + "\n" + prettyJson(s.getV3SharedPreferenceValue()) + "," }
          LogUtils.verbose(logTag, "[Sync-Conversations] update($type):${message.removeSuffix(",")}")
        }
      }
    }
    LogUtils.debug(logTag, "[Sync-Conversations] finish, updated sp:$uploadCount")
    // The event is posted even when nothing was uploaded, so it fires on every run.
    AppEventPoster.postNamedEvent(uid, "SET-UPDT-NTFY-SETTING-UPDATED", Unit)
  }
}
