/*
 * Holds the shared log tag and null-tolerant checks: a conversation is available only when
 * non-null and isHasMessage is false, and a null contact is never bot, certified or friend.
 */
package com.im.contact.ui.usercard

import com.zenlenix.database.Conversation
import com.im.contact.model.ContactBean

const val TAG = "BF109_Usercard"

fun Conversation?.isAvailable(): Boolean {
    return (this != null && !this.isHasMessage)
}

fun ContactBean?.isBotOrCertified(): Boolean {
    if (this == null) {
        return false
    }
    return (this.userType == 1) || this.isCertified
}

fun ContactBean?.isFriend(): Boolean {
    if (this == null) {
        return false
    }
    return (this.contactType == 1)
}
