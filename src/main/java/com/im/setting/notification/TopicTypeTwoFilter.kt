/*
 * Predicate that accepts a conversation only when its topicType equals 2.
 */
package com.im.setting.notification

import com.zenlenix.database.Conversation

internal object TopicTypeTwoFilter : (Conversation) -> Boolean {

  override fun invoke(conversation: Conversation): Boolean {
    return conversation.topicType == 2
  }

}
