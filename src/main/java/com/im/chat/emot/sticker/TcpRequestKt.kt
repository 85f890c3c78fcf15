/*
 * Sends a protobuf request packet synchronously through the given user's ReqManager and parses the
 * reply with the supplied parser, returning null on any failure; sendRequestDefaultUser uses the
 * current user.
 */
package com.im.chat.emot.sticker

import com.zenlenix.utils.LogUtils
import com.google.protobuf.AbstractMessageLite
import com.google.protobuf.Parser
import com.im.common.network.tcp.ReqManager
import com.im.common.pbManageCenter.Packet
import com.im.main.CurrentUser

fun <Type> sendRequest(
    userId: Long,
    value: Short,
    req: AbstractMessageLite<*, *>?,
    parser: Parser<Type>?
): Type? {
    val reqResult = ReqManager.getInstance(userId).sendSync(Packet(value, req))
    var responseObject: Type? = null

    // A reply is parsed only when a packet came back with cmd 0 and a parser was given. A missing
    // packet, another cmd or a parse exception, which is logged, all return null, so callers
    // cannot tell these cases apart.
    if (reqResult.packet != null && reqResult.packet.cmd.toInt() == 0 && parser != null) {
        try {
            responseObject = parser.parseFrom(reqResult.packet.content)
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    return responseObject
}

fun <Type> sendRequestDefaultUser(
    value: Short,
    req: AbstractMessageLite<*, *>?,
    parser: Parser<Type>?
): Type? = sendRequest(CurrentUser.getUserId(), value, req, parser)
