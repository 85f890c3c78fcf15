/*
 * Resolves a sticker pack from a share link, first by scanning the packs already held in
 * GlobalStickerLoader.stickerPacks and, if none matches, by a server request. A found pack has
 * isPending set from the current user's sticker list before it is posted to the UI thread.
 */
package com.im.chat.emot.sticker

import com.zenlenix.CallbackUtils
import com.zenlenix.utils.TaskRunner
import com.im.main.CurrentUser
import com.lorrotor.utilities.Utilities
import im.file.GetStickerPackReq
import im.file.GetStickerPackResp

internal class GetStickerPackByLinkTask(private val link: String?, private val callback: CallbackUtils.Callback2<StickerPackInfo?>) : (TaskRunner.TaskCallback) -> Unit {
    override fun invoke(callback: TaskRunner.TaskCallback) {
        var pack: StickerPackInfo? = null
        // The shared map is locked while scanning so the loop does not race other code holding
        // this lock; the first pack whose link equals the given link wins.
        synchronized(GlobalStickerLoader.stickerPacks) {
            for (sp in GlobalStickerLoader.stickerPacks.values) {
                if (sp.link == link) {
                    pack = sp
                    break
                }
            }
        }
        if (pack == null) {
            pack = sendRequestDefaultUser<GetStickerPackResp>(
                320.toShort(),
                GetStickerPackReq.newBuilder().setLink(link).build(),
                GetStickerPackResp.parser()
            )
                ?.pack?.toStickerPackInfo()
        }
        // The callback is only posted when a pack was found.
        pack?.let {
            val userId = CurrentUser.getUserId()
            val addStickers = UserStickerManager.getInstance(userId).getMyStickerPacks().map {
                sticker -> sticker.packId
            }
            // isPending here means the user's own sticker list already holds this pack id.
            it.isPending = addStickers.contains(pack?.packId)
            Utilities.ui().post { this.callback.onCallBack(pack) }
        }
    }
}
