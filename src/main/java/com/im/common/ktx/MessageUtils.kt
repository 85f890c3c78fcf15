/*
 * Builds a message identity from the dialog id, key and combined-message uuid joined by hyphens.
 * It uses that identity to compare messages and checks a message map for combined inner messages.
 */
package com.im.common.ktx

import com.im.chat.chathistorycontent.bean.BaseShow
import com.im.chat.chathistorycontent.bean.MultiItemBean
import com.im.chat.message.model.DefaultImplMessage

fun DefaultImplMessage.messageKey() = this.dialogId + "-" + this.key + "-" + this.combinedMsgUuid

fun Map<String, MultiItemBean<BaseShow>>?.containsCombinedInner(): Boolean {
    return this?.values?.find { it.data?.defaultImplMessage?.isCombinedInnerMessage == true } != null
}

fun isSameMessage(msg1: DefaultImplMessage?, msg2: DefaultImplMessage?): Boolean {
    // If either message is null, including when both are, they count as different.
    return if (msg1 == null || msg2 == null) {
        false
    } else {
        msg1.messageKey() == msg2.messageKey()
    }
}
