/*
 * Request observer for the clear-recent-stickers request that parses no response body and does
 * nothing on success.
 */
package com.im.chat.emot.sticker

import com.im.common.network.tcp.TcpReqObserver
import com.im.common.pbManageCenter.Packet

internal class ClearStickersCallback : TcpReqObserver<Any?>(false) {
    override fun parseFromPB(msgProtocol: Packet): Any? {
        return null
    }

    override fun onSuccess(t: Any?) {

    }
}
