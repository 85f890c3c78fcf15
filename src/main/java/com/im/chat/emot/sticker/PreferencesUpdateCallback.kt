/*
 * Receives the reply to a shared-preferences update sent for a batch of stickers being added to or
 * removed from favorites. Success, an error packet and an exception all remove the batch from the
 * manager's pending-add or pending-remove list, chosen by the add flag. This way the batch stops
 * counting as pending once any outcome arrives. On success, the reply's sticker preference is also
 * passed back to the manager to refresh its favorites.
 */
package com.im.chat.emot.sticker

import com.google.protobuf.InvalidProtocolBufferException
import com.im.common.network.tcp.TcpDefaultReqObserver
import com.im.common.pbManageCenter.Packet
import im.SharedPreference
import im.misc.UpdateSharedPreferencesV2Resp

class PreferencesUpdateCallback internal constructor(
    private val add: Boolean,
    private val manager: UserStickerManager,
    private val sticker: List<StickerInfo>,
    os: Array<Any?>
) : TcpDefaultReqObserver<UpdateSharedPreferencesV2Resp>(false, *os) {
    @Throws(InvalidProtocolBufferException::class)
    override fun parseFromPB(msgProtocol: Packet): UpdateSharedPreferencesV2Resp {
        // Protobuf parseFrom throws InvalidProtocolBufferException when the packet content is
        // malformed, which is why the method declares it.
        return UpdateSharedPreferencesV2Resp.parseFrom(msgProtocol.content)
    }

    /**
     * resp may be null; the pending list is still cleared, and favorites are not refreshed.
     */
    override fun onSuccess(resp: UpdateSharedPreferencesV2Resp?) {
        if (add) {
            manager.pendingAddedStickers.removeAll(sticker)
        } else {
            manager.pendingRemovedStickers.removeAll(sticker)
        }
        // Only the first preference of type STICKER is applied. If the list is missing or has no
        // sticker entry, the favorites are left unchanged.
        resp?.preferencesList?.firstOrNull { it.type == SharedPreference.Type.STICKER }?.let {
            manager.updateFavStickersFromNet(userId, it)
        }
    }
    /**
     * Failures only clear the pending entry and do not roll back or retry anything, so the
     * favorites are unchanged until the next update.
     */
    override fun onError(code: Int, errPacket: Packet?) {
        if (add) {
            manager.pendingAddedStickers.removeAll(sticker)
        } else {
            manager.pendingRemovedStickers.removeAll(sticker)
        }

    }

    override fun onException(exception: Throwable?, retry: Boolean) {
        if (add) {
            manager.pendingAddedStickers.removeAll(sticker)
        } else {
            manager.pendingRemovedStickers.removeAll(sticker)
        }
    }
}
