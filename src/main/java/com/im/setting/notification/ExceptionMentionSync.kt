/*
 * Re-syncs the v3 group-exception notification settings of the given conversations with the
 * current exception mentions. It keeps only group chats whose isHasMessage is false and whose
 * stored setting still converts to a v3 mention. For each kept setting it writes the mention's v3
 * fields, or removes them when no mention exists. It then submits the batch and waits for the
 * result, returning early on an empty id list or an empty filtered list.
 */
package com.im.setting.notification

import com.zenlenix.database.RowNotificationSetting
import com.zenlenix.utils.LogUtils
import com.im.chat.recent.ConversationRouter
import com.im.common.ktx.await

internal fun syncExceptionMentions(manager: AppNotificationManager, conversationIds: List<String>) {
  syncExceptionMentionsInternal(manager, conversationIds)
}

private fun syncExceptionMentionsInternal(manager: AppNotificationManager, conversationIds: List<String>) {
  if (conversationIds.isEmpty()) {
    return
  }
  val router = ConversationRouter.getInstance(manager.uid)
  // Conversations that are not found, that are not group chats, or that have isHasMessage true are
  // dropped here.
  val extraList = conversationIds.mapNotNull { id ->
    val settings = router.getConversation(id, true)
    if (settings == null || settings.isHasMessage || !settings.isGroupChat) {
      null
    } else {
      val defaultsSettings = manager.getNotificationSettingOrNull(
        RowNotificationSetting.Type.GroupException, settings.readTime
      )
      val v3Mention = defaultsSettings
        ?.let { V4MigrationStep.toMentionFromV3(it, it.localSpValue ?: "") }
      // A null localSpValue is treated as an empty string, and a setting is kept only when a v3
      // mention can be built from it.
      if (v3Mention != null) defaultsSettings else null
    }
  }
  if (extraList.isEmpty()) {
    return
  }
  val mentionManager = ExceptionMentionManager.getManager(manager.uid)
  extraList.forEach { settings ->
    val exceptionMention = mentionManager.findExceptionMention(settings.dialogId)
    if (exceptionMention == null) {
      V4MigrationStep.removeV3Fields(settings)
    } else {
      V4MigrationStep.writeMentionToV3(settings, exceptionMention)
    }
  }
  // Waits until updateNotificationSettings hands its result to consume, and the result is only
  // logged.
  val result = await<RequestResult?> {
    manager.updateNotificationSettings(RowNotificationSetting.Type.GroupException, extraList, this::consume)
  }
  LogUtils.verbose(
    "BF109",
    "sync ${extraList.size} v3 settings with old version v3 sp after v4 fields changed, " +
        "result = $result"
  )
}
