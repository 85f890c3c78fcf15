/*
 * Converts contact data between the server protobuf types, the ContactBean model and the database
 * rows Contact2, Stranger and RowRequestInfoStore. A UserStatus is flattened into individual
 * columns of each row type by the fill methods, and rebuilt by buildUserStatus when it is read
 * back. Binary sticker keys and checksums are stored as Base64 text, and custom emoji are stored
 * as serialized bytes. Each row type has its own column mapping, and that mapping must stay in
 * step between its fill method and its read method.
 */
package com.im.contact.utils

import android.text.TextUtils
import android.util.Base64
import com.zenlenix.database.AnimatedSticker
import com.zenlenix.database.Contact2
import com.zenlenix.database.RowRequestInfoStore
import com.zenlenix.database.Stranger
import com.zenlenix.utils.LogUtils
import com.google.protobuf.ByteString
import com.im.contact.model.ContactBean
import com.im.main.CurrentUser
import com.im.user.uinfo.util.UserSessionHelper
import im.CustomEmoji
import im.FileInfo
import im.Sticker
import im.User
import im.UserStatus
import java.io.File
import kotlin.math.max

/**
 * 通讯录相关数据模型转换
 */
object ContactMapper {
    /**
     * Builds the database entity from a proto animated sticker. The binary key and checksum become
     * Base64 text, and the long file size is narrowed to Int.
     */
    private fun toDbAnimatedSticker(proto: im.AnimatedSticker): com.zenlenix.database.AnimatedSticker {
        val fileId = proto.file.fileId
        val fileType = proto.fileType
        val aesKey = base64Encode(proto.file.key)
        val width = proto.width
        val height = proto.height
        val size = proto.file.size.toInt()
        val checkSum = base64Encode(proto.file.checkSum)

        return com.zenlenix.database.AnimatedSticker(fileId, fileType, aesKey, width, height, size, checkSum)
    }

    /**
     * Reverses toDbAnimatedSticker: Base64 text goes back to bytes and the size is widened to
     * long. A key or checksum that fails to decode becomes an empty ByteString.
     */
    private fun toProtoAnimatedSticker(dbObj: com.zenlenix.database.AnimatedSticker) = im.AnimatedSticker.newBuilder().apply {
        file = FileInfo.newBuilder().apply {
            fileId = dbObj.fileId
            key = base64Decode(dbObj.aesKey)
            size = dbObj.size.toLong()
            checkSum = base64Decode(dbObj.checkSum)
        }.build()
        fileType = dbObj.fileType
        width = dbObj.width
        height = dbObj.height
    }.build()

    /**
     * desc serves as the presence marker: when it is null the result is the default instance, even
     * if other columns hold values. Proto string getters return an empty string rather than null,
     * so any non-null status written by a fill method leaves desc non-null and is rebuilt here.
     */
    private fun buildUserStatus(emoji: String?, desc: String?, expire: Long?, busy: Boolean?, stickerFileId: String?, stickerPackId: Int?, stickerAesKey: String?, message: String?, stickerFileType: String?, animatedFile: im.AnimatedSticker?, customEmoji: CustomEmoji?): UserStatus {
        if (desc == null) {
            return UserStatus.getDefaultInstance()
        }
        val builder = UserStatus.newBuilder()
        builder.busy = busy == true
        builder.desc = desc
        builder.emoji = emoji ?: ""
        builder.expire = expire ?: 0
        builder.message = message ?: ""
        // A sticker is attached only when file id, pack id and key are all present. Rows written
        // without a sticker keep the file id and key null (pack id -1), so no sticker is rebuilt
        // for them.
        if (stickerFileId != null && stickerPackId != null && stickerAesKey != null) {
            val stickerBuilder = Sticker.newBuilder()
            stickerBuilder.stickerFileId = stickerFileId
            stickerBuilder.stickerPackId = stickerPackId
            if (stickerFileType != null) {
                stickerBuilder.fileType = stickerFileType
            }
            stickerBuilder.aesKey = base64Decode(stickerAesKey)
            animatedFile?.let { stickerBuilder.animatedFile = it }
            builder.sticker = stickerBuilder.build()
        }
        customEmoji?.let {
            builder.customEmoji = it
        }
        return builder.build()
    }

    /**
     * NO_WRAP keeps line breaks out of the text. Invalid Base64 is logged and yields an empty
     * ByteString instead of throwing.
     */
    private fun base64Decode(source: String): ByteString {
        try {
            val bytes = Base64.decode(source, Base64.NO_WRAP)
            return ByteString.copyFrom(bytes)
        } catch (e: Exception) {
            LogUtils.errorWithThrowable("BF109", "decode to byte string failed", e)
        }
        return ByteString.copyFromUtf8("")
    }

    /**
     * Any failure is logged and produces an empty string.
     */
    private fun base64Encode(source: ByteString): String {
        try {
            return Base64.encodeToString(source.toByteArray(), Base64.NO_WRAP)
        } catch (e: Exception) {
            LogUtils.errorWithThrowable("BF109", "encode to byte string failed", e)
        }
        return ""
    }

    /**
     * With newInstance false and an existing bean, that bean is updated in place. With newInstance
     * true and an existing bean, a fresh bean gets contact type, blacklist flag, click time, local
     * note name, referer and nick copied from it. Without an existing bean, contactType is set to
     * 2.
     */
    @JvmStatic
    fun User.toContactBean(accountId: Long = CurrentUser.getUserId(), newInstance: Boolean = true, overwriteBlacklist: Boolean? = null, existed: ContactBean? = null): ContactBean {
        val bean = if (existed != null && !newInstance) existed else ContactBean(accountId)
        if (existed != null) {
            // last is null when the existing bean is being reused, since copying its fields onto
            // itself would change nothing.
            val last = if (bean === existed) null else existed
            last?.let {
                bean.contactType = it.contactType
                bean.isInBlackList = it.isInBlackList
                bean.clickTime = it.clickTime
                bean.localNoteName = it.localNoteName
                bean.referer = it.referer
                bean.nick = it.nick
            }
        } else {
            bean.contactType = 2
        }
        // The newer timestamp is kept: existed at 500 and server at 300 gives 500.
        bean.updateTime = max(existed?.updateTime ?: 0L, updateTime)
        // nick and userName are replaced only by non-empty server values; otherwise the copied or
        // current ones remain.
        if (!TextUtils.isEmpty(name)) {
            bean.nick = name
        }
        bean.setContactId(this@toContactBean.userId.toLong())
        bean.isUserDeleted = this@toContactBean.deleted
        bean.userType = this@toContactBean.typeValue
        bean.setCertified(this@toContactBean.certified)
        bean.bio = this@toContactBean.bio.toStringUtf8()
        bean.userStatus = status
        if (hasCommands()) {
            bean.botCommands = commands
        }
        bean.suspiciousUntil = suspiciousUntil
        bean.focusUntil = focusUntil
        if (!TextUtils.isEmpty(imId)) {
            bean.userName = imId
        }
        // When given, overwriteBlacklist overrides the flag copied from the existing bean.
        if (overwriteBlacklist != null) {
            bean.isInBlackList = overwriteBlacklist
        }
        // 填充相关字段
        ContactUtils.fillPhotoFields(accountId, bean, photoSet)

        // 计算 avatarFile
        var avatarFile: String? = null
        // photoFileId and photoFileDecryptKey are read after fillPhotoFields, so they reflect what
        // that call put on the bean. The ".dec" path is dropped when either value is null or the
        // file is not an existing regular file, so photoFilePath is null rather than a missing
        // file.
        if (photoSet.hasLoRes()) {
            avatarFile = UserSessionHelper.buildUserFilePath(accountId, bean.contactIdL, bean.photoFileId) + ".dec"
            if (bean.photoFileId == null || bean.photoFileDecryptKey == null) {
                avatarFile = null
            } else {
                val file = File(avatarFile)
                if (!file.exists() || !file.isFile()) {
                    avatarFile = null
                }
            }
        }

        bean.photoFilePath = avatarFile
        bean.setNewPhotoFilePath(accountId, avatarFile)

        return bean
    }

    /**
     * Column names do not match their contents: busy goes to muted, desc to company, emoji to
     * address, expire to lastActive, message to tagGroup, pack id to level (-1 when there is no
     * sticker), file id to label, Base64 key to category and file type to extra.
     * setContactStatusFromRow reads these same columns back.
     */
    @JvmStatic
    fun Contact2.fillContactRowFromBean(bean: ContactBean) {
        muted = bean.isStatusBusy
        company = bean.statusDesc
        address = bean.statusEmoji
        lastActive = bean.statusExpire
        tagGroup = bean.statusMessage
        val sticker = if (bean.userStatus.hasSticker()) bean.userStatus.sticker else null
        level = sticker?.stickerPackId ?: -1
        label = sticker?.stickerFileId
        category = sticker?.aesKey?.let { base64Encode(it) }
        extra = sticker?.fileType
        this.sticker = if (sticker != null && sticker.hasAnimatedFile()) toDbAnimatedSticker(sticker.animatedFile) else null
        // The custom emoji is stored as its serialized protobuf bytes and parsed again by
        // toCustomEmoji.
        avatarData = bean.userStatus.customEmoji?.toByteArray()
    }

    /**
     * Uses the same Contact2 column mapping as fillContactRowFromBean, but starts from a nullable
     * status. A null status clears every column and leaves company null, so reading the row back
     * yields the default status.
     */
    @JvmStatic
    fun Contact2.fillContactRowFromStatus(userStatus: UserStatus?) {
        muted = userStatus?.busy ?: false
        company = userStatus?.desc
        address = userStatus?.emoji
        lastActive = userStatus?.expire ?: 0
        tagGroup = userStatus?.message
        val sticker = if (userStatus?.hasSticker() == true) userStatus.sticker else null
        level = sticker?.stickerPackId ?: -1
        label = sticker?.stickerFileId
        category = sticker?.aesKey?.let { base64Encode(it) }
        extra = sticker?.fileType
        this.sticker = if (sticker != null && sticker.hasAnimatedFile()) toDbAnimatedSticker(sticker.animatedFile) else null
        avatarData = userStatus?.customEmoji?.toByteArray()
    }

    /**
     * Mapping: busy goes to confirmed, desc to extra, emoji to remark, expire to deadline, message
     * to nickname, pack id to width, file id to avatar, key to localPath, file type to thumbnail
     * and custom emoji to payload. setStatusFromRequestInfo reverses this mapping.
     */
    @JvmStatic
    fun RowRequestInfoStore.fillRequestInfoRowFromStatus(userStatus: UserStatus?) {
        confirmed = userStatus?.busy ?: false
        extra = userStatus?.desc
        remark = userStatus?.emoji
        deadline = userStatus?.expire ?: 0
        nickname = userStatus?.message
        val sticker = if (userStatus?.hasSticker() == true) userStatus.sticker else null
        width = sticker?.stickerPackId ?: -1
        avatar = sticker?.stickerFileId
        localPath = sticker?.aesKey?.let { base64Encode(it) }
        thumbnail = sticker?.fileType
        this.sticker = if (sticker != null && sticker.hasAnimatedFile()) toDbAnimatedSticker(sticker.animatedFile) else null
        payload = userStatus?.customEmoji?.toByteArray()
    }

    /**
     * Mapping: busy goes to starred, desc to country, emoji to province, expire to addTime,
     * message to group, pack id to relation, file id to tagLine, key to source, file type to note
     * and custom emoji to avatarData. setStrangerStatusFromRow reverses this mapping.
     */
    @JvmStatic
    fun Stranger.fillStrangerRowFromStatus(userStatus: UserStatus?) {
        starred = userStatus?.busy ?: false
        country = userStatus?.desc
        province = userStatus?.emoji
        addTime = userStatus?.expire ?: 0
        group = userStatus?.message
        val sticker = if (userStatus?.hasSticker() == true) userStatus.sticker else null
        relation = sticker?.stickerPackId ?: -1
        tagLine = sticker?.stickerFileId
        source = sticker?.aesKey?.let { base64Encode(it) }
        note = sticker?.fileType
        avatarSticker = if (sticker != null && sticker.hasAnimatedFile()) toDbAnimatedSticker(sticker.animatedFile) else null
        avatarData = userStatus?.customEmoji?.toByteArray()
    }

    @JvmStatic
    fun ContactBean.setContactStatusFromRow(rowContact: Contact2) {
        // Arguments follow the parameter order of buildUserStatus (emoji, desc, expire, busy, file
        // id, pack id, key, message, file type), which differs from the order the fill methods
        // write in.
        userStatus = buildUserStatus(rowContact.address, rowContact.company, rowContact.lastActive, rowContact.muted, rowContact.label, rowContact.level, rowContact.category, rowContact.tagGroup, rowContact.extra,
            rowContact.sticker?.let { toProtoAnimatedSticker(it) }, rowContact.avatarData?.let { toCustomEmoji(it) })
    }

    @JvmStatic
    fun ContactBean.setStrangerStatusFromRow(rowStranger: Stranger) {
        userStatus = buildUserStatus(rowStranger.province, rowStranger.country, rowStranger.addTime, rowStranger.starred, rowStranger.tagLine, rowStranger.relation, rowStranger.source,
            rowStranger.group, rowStranger.note, rowStranger.avatarSticker?.let { toProtoAnimatedSticker(it) }, rowStranger.avatarData?.let { toCustomEmoji(it) })
    }

    /**
     * Fills the status of a User builder from the request-info columns written by
     * fillRequestInfoRowFromStatus.
     */
    @JvmStatic
    fun User.Builder.setStatusFromRequestInfo(rowRequestInfoStore: RowRequestInfoStore) {
        status = buildUserStatus(rowRequestInfoStore.remark, rowRequestInfoStore.extra, rowRequestInfoStore.deadline, rowRequestInfoStore.confirmed, rowRequestInfoStore.avatar, rowRequestInfoStore.width, rowRequestInfoStore.localPath, rowRequestInfoStore.nickname,
            rowRequestInfoStore.thumbnail, rowRequestInfoStore.sticker?.let { toProtoAnimatedSticker(it) }, rowRequestInfoStore.payload?.let { toCustomEmoji(it) })
    }

    /**
     * A parse failure is logged and returns null, so the rebuilt status then has no custom emoji
     * set.
     */
    private fun toCustomEmoji(bytes: ByteArray): CustomEmoji? {
        return try {
            CustomEmoji.newBuilder().mergeFrom(bytes).build()
        } catch (e: Exception) {
            LogUtils.errorWithThrowable("BF109", "failed to transform custom emoji", e)
            null
        }
    }
}
