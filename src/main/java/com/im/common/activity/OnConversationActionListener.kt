/*
 * Callback contract for reporting a selected conversation and signalling that an action has
 * finished.
 */
package com.im.common.activity

import com.zenlenix.database.Conversation

interface OnConversationActionListener {
    fun onConversationSelected(conversation: Conversation)
    fun onActionDone()
}
