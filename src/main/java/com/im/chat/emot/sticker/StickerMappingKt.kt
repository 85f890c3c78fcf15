/*
 * Converts protobuf sticker and custom-emoji messages into database rows and in-memory info
 * objects, and opens preview dialogs for stickers and custom emojis from a chat cell. The two
 * dialog entry points do nothing unless the current user's TCP connection is connected. Each then
 * looks up a pack by its link through GlobalStickerLoader and shows a dialog only for a pack that
 * exists and is not removed or deleted. For stickers, createStickerDialogCallback checks group
 * permission, builds the sticker message in a TaskRunner task and passes it to the cell's
 * delegate. The mappers store key and checksum bytes as Base64 text with NO_WRAP, and
 * toProtoAnimatedSticker decodes that text back into bytes.
 */
@file:JvmName("StickerMappingKt")

package com.im.chat.emot.sticker

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.ViewParent
import com.zenlenix.database.AnimatedSticker
import com.zenlenix.database.RowCustomEmojiPack
import com.zenlenix.database.RowFavoriteSticker
import com.zenlenix.database.RowGifHistory
import com.zenlenix.database.StickerPacket
import com.zenlenix.database.StickerRow
import com.zenlenix.utils.TaskRunner
import com.google.protobuf.ByteString
import com.im.chat.chatwindow.CombinedMessageActivity
import com.im.chat.chatwindow.list.ChatMessageCell
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils
import com.im.chat.chatwindow.widgets.panels.ChatMainView
import com.im.chat.emot.widget.AbsShowDialog
import com.im.chat.emot.widget.ShowCustomEmojiDialog
import com.im.chat.emot.widget.ShowStickerDialog
import com.im.chat.emot.widget.StickerDialogParams
import com.im.chat.group.GroupPermissionManager
import com.im.chat.message.attachment.ImageAttachment
import com.im.chat.message.constant.SessionTypeEnum
import com.im.chat.message.imMsgCenter.MessageBuilder
import com.im.chat.message.imMsgCenter.MsgOptions
import com.im.chat.message.model.DefaultImplMessage
import com.im.chat.message.schedule.ScheduleHelper
import com.im.chat.session.extension.StickerAttachment
import com.im.common.ktx.ViewUtils
import com.im.common.network.tcp.TcpClient
import com.im.main.CurrentUser
import app.item.Item
import im.CustomEmoji
import im.CustomEmojiPack
import im.FileInfo
import im.Sticker
import im.StickerPack
import im.StickerPackPreview
import java.io.File

// Walks up the view hierarchy to the enclosing ChatMainView, if any.
private fun findChatMainView(view: View?): ChatMainView? {
    // The search starts at the view's parent, so the view itself is never matched; a null view or
    // a view with no ChatMainView ancestor yields null.
    var parent: ViewParent? = view?.parent
    while (parent != null) {
        if (parent is ChatMainView) {
            return parent
        }
        parent = parent.parent
    }
    return null
}

fun createStickerDialogCallback(
    context: Context,
    dialog: ShowStickerDialog,
    cell: ChatMessageCell?
): AbsShowDialog.SendListener<StickerInfo> {
    // The model is read once, when the listener is built; a null cell gives a null model, and then
    // onSend and the task do nothing.
    val model = cell?.model
    return object : AbsShowDialog.SendListener<StickerInfo> {
        override fun onSelected(data: StickerInfo) {
            dialog.showData(data)
        }

        override fun onSend(data: StickerInfo, toContact: Boolean, toConversation: Boolean, fromSchedule: Boolean) {
            if (model == null) return
            // In a group, a send from a user without sticker permission is dropped with no
            // feedback; the ids are converted to Long and Int for the permission check.
            if (model.isGroup && !GroupPermissionManager.getInstance().hasSendStickerPermissionInGroup(model.accountId.toLong(), model.groupId.toInt())) {
                return
            }

            // A scheduled send waits for the user to pick a time and passes true plus that time to
            // Item; an immediate send passes false and no timestamp.
            if (fromSchedule) {
                ScheduleHelper.showScheduleDialog(context) { time ->
                    sendSticker(data, Item(ChatMessageUtils.buildFlags(toContact, toConversation, true), time))
                }
            } else {
                sendSticker(data, Item(ChatMessageUtils.buildFlags(toContact, toConversation, false)))
            }
        }

        override fun getAnchorView(): View? = with(ViewUtils) { context.getDecorView() }

        private fun sendSticker(info: StickerInfo, item: Item) {
            // The value returned by run reaches onResult as data, which casts it to
            // DefaultImplMessage; setMainResult(true) is set before start.
            object : TaskRunner.TaskCallback() {
                override fun run(data: Any?): Any? {
                    if (model == null) return null
                    val file = File(info.path)

                    // The message takes the dialog, account and session ids from the captured
                    // model, its session type from the model's enum value, and the index and
                    // timestamp from the item.
                    val message = MessageBuilder.getInstance(model.accountId.toLong()).createMessageWithOptions(
                        model.dialogId, model.accountId.toString(), model.sessionId.toString(),
                        SessionTypeEnum.typeOfValue(model.sessionTypeEnum), "Normal", true, MsgOptions.MsgOptionsBuilder(item.index, item.timestamp)
                    )

                    // The builder is fetched again using the new message's userId, and the sticker
                    // file at info.path is attached under that file's name.
                    return MessageBuilder.getInstance(message.userId)
                        .buildStickerMessage(message, file, info, file.name)
                }

                override fun onResult(data: Any) {
                    if (model == null) return
                    val message = data as DefaultImplMessage
                    cell?.delegate?.didSendMsg(message)
                    // When the send came from CombinedMessageActivity, that activity is finished
                    // after the message has been handed to the delegate.
                    if (context is CombinedMessageActivity) {
                        CombinedMessageActivity.finishCombinedActivity()
                    }
                }

                override fun onInterrupted(data: Any) {}
            }.setMainResult(true).start()
        }
    }
}

fun showCustomEmojiPackDialog(context: Context, cell: ChatMessageCell?, link: String) {
    // Without a connected TCP connection for the current user, the call returns at once and no
    // dialog is shown.
    if (TcpClient.getInstance(CurrentUser.getUserId()).connectState != TcpClient.ConnectState.connected) {
        return
    }
    val model = cell?.model
    GlobalStickerLoader.getCustomEmojiPackByLink(link) { pack ->
        if (pack != null && !pack.remove) {
            // With no cell or no model, the dialog is given an empty dialog id.
            val dialogId = model?.dialogId ?: ""
            val dialog = ShowCustomEmojiDialog(context, pack, dialogId)
            dialog.showForEmoji(
                null, StickerDialogParams(true, true, true, false, false),
                object : AbsShowDialog.SendListener<RowCustomEmojiPack.RowCustomEmoji> {
                    override fun getAnchorView(): View? = with(ViewUtils) { context.getDecorView() }

                    override fun onSelected(data: RowCustomEmojiPack.RowCustomEmoji) {
                        // Picking an emoji inserts it into the input through the cell delegate and
                        // closes the dialog; onSend is empty, so this dialog never sends anything
                        // itself.
                        cell?.delegate?.didInputCustomEmoji(null, data.packId.toLong(), data.emojiId, data.emoji)
                        dialog.dismiss()
                    }

                    override fun onSend(
                        data: RowCustomEmojiPack.RowCustomEmoji,
                        toContact: Boolean,
                        toConversation: Boolean,
                        fromSchedule: Boolean
                    ) {
                    }
                }
            )
        }
    }
}

fun showStickerPackDialog(context: Context, cell: ChatMessageCell?, link: String) {
    if (TcpClient.getInstance(CurrentUser.getUserId()).connectState != TcpClient.ConnectState.connected) {
        return
    }
    // Null or deleted packs show nothing; sends from this dialog go through
    // createStickerDialogCallback.
    GlobalStickerLoader.getStickerPackByLink(link) { pack ->
        if (pack != null && !pack.isDeleted) {
            val dialogId = cell?.model?.dialogId ?: ""
            val dialog = ShowStickerDialog(context, pack, dialogId)
            dialog.showWithParams(
                null, StickerDialogParams(true, true, true, false, true),
                createStickerDialogCallback(context, dialog, cell)
            )
        }
    }
}

// ---- CustomEmojiPack / CustomEmoji ----

fun CustomEmoji.toDbCustomEmoji(): RowCustomEmojiPack.RowCustomEmoji {
    // Key and checksum bytes become Base64 text, unknown protobuf fields are kept as raw bytes,
    // and the new row's local path is filled in by GlobalStickerLoader.
    return RowCustomEmojiPack.RowCustomEmoji(
        packId, customEmojiId, file.fileId,
        Base64.encodeToString(file.key.toByteArray(), Base64.NO_WRAP),
        emoji, file.size,
        Base64.encodeToString(file.checkSum.toByteArray(), Base64.NO_WRAP),
        fileType, width, height,
        unknownFields.toByteArray()
    ).also { GlobalStickerLoader.fillCustomEmojiPath(it) }
}

/**
 * share defaults to false and lastUpdate falls back to the pack's own lastUpdated; the caller's
 * oldEmojis list is changed in place and becomes the row's emoji list.
 */
fun CustomEmojiPack.toDbCustomEmojiPack(
    share: Boolean? = null,
    lastUpdate: Long? = null,
    oldEmojis: MutableList<RowCustomEmojiPack.RowCustomEmoji> = ArrayList()
): RowCustomEmojiPack {
    val db = RowCustomEmojiPack()
    db.packId = packId
    db.cover = cover.toDbCustomEmoji()
    db.link = link
    db.count = count
    db.name = name
    db.remove = deleted
    db.setShare(share ?: false)
    db.unknownFields = unknownFields.toByteArray()
    db.lastUpdate = lastUpdate ?: lastUpdated
    db.packLastUpdate = packUpdateTime

    // Without withDetails, no emoji list is set on the row at all, so oldEmojis is neither touched
    // nor stored.
    if (withDetails) {
        // Merge the received emojis into the old list, then mark old ones missing from the pack as removed.
        for (emoji in emojisList) {
            var existingIndex = -1
            for (i in oldEmojis.indices) {
                if (oldEmojis[i].emojiId == emoji.customEmojiId) { existingIndex = i; break }
            }
            if (existingIndex >= 0) oldEmojis[existingIndex] = emoji.toDbCustomEmoji()
            else oldEmojis.add(emoji.toDbCustomEmoji())
        }
        // Example: old [A, B] and received [B, C]. The first loop replaces B and appends C, and
        // this loop flags A, which gives [A removed, B, C] in that order.
        for (old in oldEmojis) {
            var active = false
            for (active2 in emojisList) {
                if (old.emojiId == active2.customEmojiId) { active = true; break }
            }
            if (!active) old.isRemove = true
        }
        db.setEmojis(oldEmojis)
    }
    return db
}

// ---- Sticker / StickerPack ----

fun im.AnimatedSticker.toDbAnimatedSticker(): AnimatedSticker = AnimatedSticker(
    file.fileId,
    fileType,
    Base64.encodeToString(file.key.toByteArray(), Base64.NO_WRAP),
    width,
    height,
    file.size.toInt(),
    Base64.encodeToString(file.checkSum.toByteArray(), Base64.NO_WRAP),
    unknownFields.toByteArray()
)

/**
 * A null fileType becomes an empty string; when aesKey is empty, no FileInfo is set, so fileId,
 * size and checksum are all left out of the proto.
 */
fun AnimatedSticker.toProtoAnimatedSticker(): im.AnimatedSticker {
    val builder = im.AnimatedSticker.newBuilder()
    builder.fileType = fileType ?: ""
    if (!TextUtils.isEmpty(aesKey)) {
        builder.file = FileInfo.newBuilder()
            .setFileId(fileId)
            .setSize(size.toLong())
            .setKey(ByteString.copyFrom(Base64.decode(aesKey.toByteArray(), Base64.NO_WRAP)))
            .setCheckSum(ByteString.copyFrom(Base64.decode(checkSum.toByteArray(), Base64.NO_WRAP)))
            .build()
    }
    return builder.setWidth(width).setHeight(height).build()
}

/**
 * A null sticker returns a blank StickerRow. Otherwise pId goes into createdAt, the sticker's
 * values are copied into the row properties named below, and aesKey and checksum are stored as
 * Base64 text.
 */
fun toStickerRow(pId: Long, sticker: Sticker?): StickerRow {
    val row = StickerRow()
    sticker ?: return row
    row.createdAt = pId
    row.url = sticker.stickerFileId
    row.md5 = sticker.thumbFileId
    row.previewUrl = Base64.encodeToString(sticker.aesKey.toByteArray(), Base64.NO_WRAP)
    row.setType(Base64.encodeToString(sticker.checksum.toByteArray(), Base64.NO_WRAP))
    row.thumbnailUrl = sticker.fileType
    row.width = sticker.width
    row.height = sticker.height
    row.path = sticker.shortcut
    row.format = sticker.hint
    row.frameCount = sticker.size
    row.data = sticker.unknownFields.toByteArray()
    // Only a sticker that has an animated file gets a nested AnimatedSticker and isAnimated set to
    // true; for other stickers both keep their defaults.
    if (sticker.hasAnimatedFile()) {
        row.sticker = sticker.animatedFile.toDbAnimatedSticker()
        row.isAnimated = true
    }
    return row
}

/**
 * The pack id is stored in downloadTime, and the cover is converted through toStickerRow using
 * that same id.
 */
fun StickerPack.toStickerPackRow(): StickerPacket {
    val packet = StickerPacket()
    packet.downloadTime = stickerPackId.toLong()
    packet.count = stickersCount
    packet.coverUrl = name
    packet.author = desc
    packet.description = link
    packet.setInstalled(animated)
    packet.size = lastUpdated
    packet.info = toStickerRow(stickerPackId.toLong(), cover)
    packet.setFree(deleted)
    packet.thumbnail = unknownFields.toByteArray()
    return packet
}

/**
 * The preview row sets fewer fields than toStickerPackRow. lastUpdated goes into version rather
 * than size, and link, deleted flag and unknown fields are not copied.
 */
fun StickerPackPreview.toStickerPackPreviewRow(): StickerPacket {
    val packet = StickerPacket()
    packet.downloadTime = stickerPackId.toLong()
    packet.count = stickerCount
    packet.coverUrl = name
    packet.author = desc
    packet.setInstalled(animated)
    packet.version = lastUpdated
    packet.info = toStickerRow(stickerPackId.toLong(), cover)
    return packet
}

/**
 * Without an animated sticker, the animation fields are filled with empty strings and zeros, and a
 * null animFileId also becomes an empty string.
 */
fun StickerInfo.toFavoriteSticker(): RowFavoriteSticker {
    val anim = animatedSticker
    return RowFavoriteSticker(
        null,
        pid, fileId, fileType, fileDecryptKey, thumbId,
        shortCut, width, height, size, hint,
        animFileId ?: "", anim?.aesKey ?: "", anim?.width ?: 0,
        anim?.height ?: 0, anim?.size ?: 0, anim?.fileType ?: "",
        uploadUserId, version
    )
}

/**
 * The thumbnail bytes are stored as Base64 text, or as an empty string when there is no thumbnail;
 * source defaults to 0.
 */
fun ImageAttachment.toGifHistory(source: Int = 0): RowGifHistory {
    return RowGifHistory(
        null,
        serverId, aeskey, size, width,
        height, md5, displayName, path,
        thumbServerId, thumbnailAesKey, thumbMd5,
        thumbSize, 0, 0, null,
        if (thumbnail != null) Base64.encodeToString(thumbnail, Base64.NO_WRAP) else "",
        source
    )
}

fun StickerAttachment.toStickerInfo(): StickerInfo {
    // A StickerInfo already known to GlobalStickerLoader is returned unchanged, so the
    // attachment's own fields are used only when the lookup misses.
    var info = GlobalStickerLoader.findStickerInfo(pid, fileId, thumbId, true)
    if (info == null) {
        info = StickerInfo()
        info.pid = pid
        info.fileId = fileId
        info.fileDecryptKey = aeskey
        info.thumbId = thumbId
        info.fileType = extension
        info.width = width
        info.height = height
        info.path = path
        // The animated part is built only when animFileId is non-empty, and its checksum is passed
        // as an empty string.
        if (!animFileId.isNullOrEmpty()) {
            info.animatedSticker = AnimatedSticker(
                animFileId, animFileType, animAesKey, animWidth, animHeight, animSize, ""
            )
            info.animPath = animPath
        }
    }
    return info
}

fun StickerPack.toStickerPackInfo(): StickerPackInfo {
    val packInfo = StickerPackInfo()
    packInfo.packId = stickerPackId.toLong()
    packInfo.setStickerCount(stickersCount)
    packInfo.name = name
    packInfo.desc = desc
    packInfo.link = packInfo.createLink()
    packInfo.isAnimated = animated
    packInfo.timestamp = lastUpdated
    // The cover and each sticker in the list get their local paths filled by GlobalStickerLoader,
    // and the stickers keep the pack's order.
    val coverInfo = StickerInfo(stickerPackId.toLong(), cover)
    GlobalStickerLoader.fillStickerPaths(coverInfo)
    packInfo.cover = coverInfo
    packInfo.stickers = stickersList.map { sticker ->
        val stickerInfo = StickerInfo(stickerPackId.toLong(), sticker)
        GlobalStickerLoader.fillStickerPaths(stickerInfo)
        stickerInfo
    }
    return packInfo
}

/**
 * The pack's share link, built from its id (set before this is called in toStickerPackInfo).
 */
fun StickerPackInfo.createLink(): String = packId.toString()
