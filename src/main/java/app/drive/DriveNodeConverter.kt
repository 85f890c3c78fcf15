/*
 * Converts drive node rows to and from chat file messages and the server DriveNode protobuf, and
 * encrypts and decrypts each node's metadata with that node's own AES key. New rows are built from
 * local files, folders or file attachments; each gets a fresh random key and is marked decrypted,
 * and file and folder rows are marked not yet created. toDriveNode encrypts a row's name, file
 * info and thumbnail into the content blob for upload. updateFromDriveNode copies server fields
 * back and calls decryptContent to restore the plaintext fields. A missing key is fetched from
 * SignalManager by node id or supplied through assignKeyAndDecrypt, and createDeviceMessages packs
 * the rows' keys into device messages.
 */
package app.drive

import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Base64
import com.zenlenix.database.RowDriveNodeBean
import com.zenlenix.utils.AesUtils
import com.google.protobuf.ByteString
import com.im.chat.chathistorycontent.manager.FileTypeUtils
import com.im.chat.chatwindow.helper.input.ChatImageUtils
import com.im.chat.message.attachment.FileAttachment
import com.im.chat.message.imMsgCenter.MessageBuilder.FileMsgInfoBean
import com.im.chat.message.imMsgCenter.MsgManager.SendMsgData
import com.im.chat.message.model.DefaultImplMessage
import com.im.chat.signal.SignalManager
import com.im.clouddrive.reserveKey
import com.im.common.media.file.BitmapUtils
import com.im.common.media.file.FileUtil
import im.DeviceMessage
import im.DriveFile
import im.DriveFolder
import im.DriveNode
import im.FileInfo
import im.FileThumb
import im.SecureKey
import im.SecureKeys
import java.io.File
import java.security.SecureRandom

/**
 * DriveNodeBean 转换器类
 */
object DriveNodeConverter {

    //--------------创建------------------------------------------------------
    /**
     * 从文件消息创建DriveNodeBean
     * @param message 包含FileAttachment的消息对象
     * @return 转换后的DriveNodeBean对象，附件不是FileAttachment时返回null
     */
    private fun createDriveNodeFromMessage(message: DefaultImplMessage): RowDriveNodeBean? {
        // Builds an unsaved file row from one chat file attachment, carrying over the attachment's
        // server id, AES key, checksum and thumbnail so the drive node points at the same uploaded
        // blobs.
        val attachment = message.attachment
        // Any other attachment type yields null, which convertMessages drops.
        if (attachment is FileAttachment) {
            val driveNodeBean = RowDriveNodeBean()
            driveNodeBean.setIsFolder(false)
            driveNodeBean.setDecrypted(true)
            // The node key is new and separate from the attachment's own AES key, which stays
            // inside FileInfo and still decrypts the blob.
            driveNodeBean.setKey(generateKey())
            driveNodeBean.setFileType(getFileType(attachment.displayName))
            driveNodeBean.setType(DriveNode.Type.FILE_VALUE)
            driveNodeBean.setName(attachment.displayName)
            driveNodeBean.setSize(attachment.size)
            // The attachment holds the key and md5 as NO_WRAP Base64 strings; they are decoded
            // here so FileInfo holds raw bytes, and toFileMsgInfo re-encodes them the same way.
            driveNodeBean.setFileInfo(
                FileInfo.newBuilder()
                    .setFileId(attachment.serverId)
                    .setKey(
                        ByteString.copyFrom(
                            Base64.decode(
                                attachment.aeskey, Base64.NO_WRAP
                            )
                        )
                    )
                    .setSize(attachment.size)
                    .setCheckSum(
                        ByteString.copyFrom(
                            Base64.decode(
                                attachment.md5, Base64.NO_WRAP
                            )
                        )
                    )
                    .build().toByteArray()
            )
            // fileIds is a comma-joined string: "f1" becomes "f1,t1" below when a thumbnail server
            // id exists.
            driveNodeBean.setFileIds(attachment.serverId)

            // 添加缩略图信息
            if (!attachment.thumbServerId.isNullOrEmpty() || attachment.thumbnail?.isNotEmpty() == true) {
                val thumbBuilder = FileThumb.newBuilder()

                // 如果有缩略图文件信息
                if (!attachment.thumbServerId.isNullOrEmpty()) {
                    driveNodeBean.setFileIds(
                        driveNodeBean.getFileIds() + ","
                                + attachment.thumbServerId
                    )
                    thumbBuilder.thumbFile = FileInfo.newBuilder()
                        .setFileId(attachment.thumbServerId)
                        .setKey(
                            ByteString.copyFrom(
                                android.util.Base64.decode(
                                    attachment.thumbnailAesKey,
                                    android.util.Base64.NO_WRAP
                                )
                            )
                        )
                        .setSize(attachment.thumbSize)
                        .setCheckSum(
                            ByteString.copyFrom(
                                android.util.Base64.decode(
                                    attachment.thumbMd5,
                                    android.util.Base64.NO_WRAP
                                )
                            )
                        )
                        .build()
                }

                // 如果有缩略图数据
                if (attachment.thumbnail?.isNotEmpty() == true) {
                    thumbBuilder.thumbNail = ByteString.copyFrom(attachment.thumbnail)
                    driveNodeBean.setThumbNailData(attachment.thumbnail)
                }

                // With only inline bytes the serialized FileThumb has no thumbFile, so later
                // getThumbFile() calls return an empty default whose file id is empty.
                driveNodeBean.setThumbInfo(thumbBuilder.build().toByteArray())
            }
            return driveNodeBean
        }
        return null
    }

    /**
     * Returns 32 random bytes, an AES-256 key, used by encryptFileInfo and encryptFolderInfo and
     * shared with other devices through createDeviceMessages.
     */
    private fun generateKey(): ByteArray {
        val key = ByteArray(32) // 256-bit key
        SecureRandom().nextBytes(key)
        return key
    }

    /**
     * Builds a row for a local file, not yet on the server (created is false), with its path, size
     * and thumbnail; FileInfo is not set here, and toDriveNode, encryptFileInfo and toFileMsgInfo
     * all parse it.
     */
    fun createFileNode(
        file: File, nodeId: String, pid: String?
    ): RowDriveNodeBean {
        val driveNodeBean = RowDriveNodeBean()
        driveNodeBean.setCreateTime(System.currentTimeMillis())
        driveNodeBean.setUpdateTime(System.currentTimeMillis())
        driveNodeBean.setNode_id(nodeId)
        driveNodeBean.setPid(pid)
        driveNodeBean.setName(file.name)
        driveNodeBean.setFileType(getFileType(file.name))
        driveNodeBean.setIsFolder(false)
        driveNodeBean.setDecrypted(true)
        driveNodeBean.setType(DriveNode.Type.FILE_VALUE)
        driveNodeBean.setKey(generateKey())
        driveNodeBean.setSize(file.length())
        driveNodeBean.setFilePath(file.path)
        driveNodeBean.setCreated(false)

        fillThumbnail(driveNodeBean, file)
        return driveNodeBean
    }

    /**
     * Turns a file row back into a message payload by unpacking its FileInfo and FileThumb
     * protobufs and Base64-encoding the key and checksum bytes.
     */
    fun toFileMsgInfo(
        bean: RowDriveNodeBean, comments: String?, fileIdLocalMap: MutableMap<String, String>?
    ): FileMsgInfoBean {
        val fileMsgInfoBean = FileMsgInfoBean()
        fileMsgInfoBean.comments = comments
        fileMsgInfoBean.displayName = bean.getName()
        fileMsgInfoBean.fileSize = bean.getSize()
        fileMsgInfoBean.fileExtension = FileUtil.getFileExtension(
            bean.getName()
        )
        val fileInfo =
            FileInfo.parseFrom(bean.getFileInfo())

        // 使用fileIdLocalMap映射fileId
        var mappedFileId = if (fileIdLocalMap != null) {
            // When a map is given, the reserveKey result replaces the stored file id, and the
            // stored id is used when it returns null.
            fileIdLocalMap.reserveKey(fileInfo.getFileId()) ?: fileInfo.getFileId()
        } else {
            fileInfo.getFileId()
        }

        fileMsgInfoBean.serverFileId = mappedFileId
        fileMsgInfoBean.aeskey = Base64.encodeToString(
            fileInfo.getKey().toByteArray(), Base64.NO_WRAP
        )
        // An empty checksum leaves md5 unset instead of sending an empty string.
        if (!fileInfo.getCheckSum().isEmpty()) {
            fileMsgInfoBean.md5 = Base64.encodeToString(
                fileInfo.getCheckSum().toByteArray(), Base64.NO_WRAP
            )
        }
        // mediaAndPdfInfo is attached only when inline thumbnail bytes exist; a thumbnail that has
        // only a server file and no bytes is not sent.
        if (bean.getThumbNailData() != null && !bean.getThumbNailData().isEmpty()) {
            val mediaAndPdfInfo = FileMsgInfoBean.MediaAndPdfInfo()
            mediaAndPdfInfo.thumbnail = bean.getThumbNailData()
            if (bean.getThumbInfo() != null && !bean.getThumbInfo().isEmpty()) {
                val thumbInfo =
                    FileThumb.parseFrom(bean.getThumbInfo())
                // Server thumbnail fields are filled only when thumbInfo holds a thumb file with a
                // non-empty id, the same test toDriveNode uses.
                if (thumbInfo.hasThumbFile() && !TextUtils.isEmpty(
                        thumbInfo.getThumbFile().getFileId()
                    )
                ) {
                    // 使用fileIdLocalMap映射thumbServerId
                    var mappedThumbServerId = if (fileIdLocalMap != null) {
                        // The thumbnail id is mapped the same way as the main file id above.
                        fileIdLocalMap.reserveKey(thumbInfo.getThumbFile().getFileId())
                            ?: thumbInfo.getThumbFile().getFileId()
                    } else {
                        thumbInfo.getThumbFile().getFileId()
                    }

                    mediaAndPdfInfo.thumbServerId = mappedThumbServerId

                    mediaAndPdfInfo.thumbSize = thumbInfo.getThumbFile().getSize()
                    mediaAndPdfInfo.thumbAesKey = Base64.encodeToString(
                        thumbInfo.getThumbFile().getKey().toByteArray(), Base64.NO_WRAP
                    )
                    // As with the main file, an empty thumbnail checksum leaves thumbMd5 unset.
                    if (!thumbInfo.getThumbFile().getCheckSum().isEmpty()) {
                        mediaAndPdfInfo.thumbMd5 = Base64.encodeToString(
                            thumbInfo.getThumbFile().getCheckSum().toByteArray(),
                            Base64.NO_WRAP
                        )
                    }
                }
            }
            fileMsgInfoBean.mediaAndPdfInfo = mediaAndPdfInfo
        }
        return fileMsgInfoBean
    }

    /**
     * Builds a new folder row with the same defaults as createFileNode but with folder type and no
     * size, path or file info.
     */
    fun createFolderNode(
        name: String, nodeId: String, pid: String?
    ): RowDriveNodeBean {
        val driveNodeBean = RowDriveNodeBean()
        driveNodeBean.setCreateTime(System.currentTimeMillis())
        driveNodeBean.setUpdateTime(System.currentTimeMillis())
        driveNodeBean.setNode_id(nodeId)
        driveNodeBean.setPid(pid)
        driveNodeBean.setName(name)
        driveNodeBean.setIsFolder(true)
        driveNodeBean.setDecrypted(true)
        driveNodeBean.setType(DriveNode.Type.FOLDER_VALUE)
        driveNodeBean.setKey(generateKey())
        driveNodeBean.setCreated(false)
        return driveNodeBean
    }

    /**
     * Flattens the messages of every SendMsgData in order and converts each one; non-file
     * attachments are skipped, so the result can be shorter than the message count and is empty
     * for empty input.
     */
    fun convertMessages(
        msgList: List<SendMsgData>
    ): MutableList<RowDriveNodeBean> {
        val defaultImplMessages = mutableListOf<DefaultImplMessage>()
        for (sendMsgData in msgList) {
            defaultImplMessages.addAll(sendMsgData.msgs)
        }

        val driveNodeBeans = mutableListOf<RowDriveNodeBean>()

        for (message in defaultImplMessages) {
            val driveNodeBean = DriveNodeConverter.createDriveNodeFromMessage(message)
            if (driveNodeBean != null) {
                driveNodeBeans.add(driveNodeBean)
            }
        }
        return driveNodeBeans
    }

    /**
     * Builds the upload form of a row: plain ids, times and flags, plus an encrypted content blob;
     * only FILE and FOLDER rows are converted.
     */
    fun toDriveNode(driveNodeBean: RowDriveNodeBean): DriveNode? {
        val driveNode = DriveNode.newBuilder()
            .setNodeId(driveNodeBean.getNode_id())
            .setCreateTime(driveNodeBean.getCreateTime())
            .setUpdateTime(driveNodeBean.getUpdateTime())
            .setRecycledTime(driveNodeBean.getRecycledTime())
            .setDeleted(driveNodeBean.getForceDelete())
            .apply {
                // An empty or null pid is not passed to the builder, so the protobuf keeps its
                // default empty pid.
                if (!TextUtils.isEmpty(driveNodeBean.getPid())) {
                    setPid(driveNodeBean.getPid())
                }
            }

        // The bean stores the type as the enum number, so it is compared with the _VALUE
        // constants; ROOT, RECYCLED or unknown types return null.
        if (driveNodeBean.getType() == DriveNode.Type.FILE_VALUE) {
            driveNode.type = DriveNode.Type.FILE
            // Content is the DriveFile built by encryptFileInfo and encrypted with the node key,
            // so the server sees ids and times but not the name.
            driveNode.content = ByteString.copyFrom(encryptFileInfo(driveNodeBean))
            // fileIds is rebuilt from the protobufs, main file first and then the thumbnail file,
            // e.g. ["f1", "t1"], not from the stored comma string.
            val fileIds = mutableListOf<String?>()
            val fileInfo = FileInfo.parseFrom(driveNodeBean.getFileInfo())
            fileIds.add(fileInfo.getFileId())
            //缩略图ID
            if (driveNodeBean.getThumbInfo() != null) {
                // A FileThumb without a thumb file returns a default instance with an empty id,
                // which the check below filters out.
                val thumbFileId = FileThumb.parseFrom(
                    driveNodeBean.getThumbInfo()
                ).getThumbFile().getFileId()
                if (!TextUtils.isEmpty(thumbFileId)) {
                    fileIds.add(thumbFileId)
                }
            }
            // fileIds
            driveNode.addAllFileIds(fileIds)
        } else if (driveNodeBean.getType() == DriveNode.Type.FOLDER_VALUE) {
            driveNode.type = DriveNode.Type.FOLDER
            driveNode.content = ByteString.copyFrom(encryptFolderInfo(driveNodeBean))
        } else {
            return null
        }
        return driveNode.build()
    }

    // ---------------解密-------------------------------------------------------------------------------
    private fun decryptContent(
        uid: Long, driveNodeBean: RowDriveNodeBean
    ) {

        // 如果没有密钥，从SignalManager获取DRIVE类型的密钥
        if (driveNodeBean.getKey() == null) {
            // Fills a missing key from the DRIVE key SignalManager holds for this node id; if
            // there is still no key or no content, the row is left undecrypted with its
            // ciphertext.
            driveNodeBean.setKey(
                SignalManager.getInstance(uid).getSecureKeyBytes(
                    SecureKey.Type.DRIVE, driveNodeBean.getNode_id()
                )
            )
        }
        // 如果没有密钥或内容，则不解密
        if (driveNodeBean.getContent() == null || driveNodeBean.getKey() == null) return
        // 执行解密
        val content = driveNodeBean.getKey()?.let {
            // decrypt runs only when both key and content are non-null.
            driveNodeBean.getContent()?.let { it1 ->
                decrypt(
                    it, it1
                )
            }
        }
        // On success the plaintext fields are copied in, content is cleared and decrypted is set,
        // so the row is not decrypted twice.
        if (content != null) {
            when (driveNodeBean.getType()) {
                DriveNode.Type.FILE_VALUE -> {
                    // Reverses encryptFileInfo. A missing thumb parses as the default FileThumb,
                    // so thumbInfo and the thumbnail data become empty arrays, not null;
                    // toFileMsgInfo treats both as absent.
                    val file = DriveFile.parseFrom(content)
                    driveNodeBean.setName(file.getName())
                    driveNodeBean.setFileType(
                        getFileType(
                            file.getName()
                        )
                    )
                    driveNodeBean.setStarred(file.getStarred())
                    driveNodeBean.setFileInfo(file.getFileInfo().toByteArray())
                    driveNodeBean.setSize(file.getFileInfo().getSize())
                    driveNodeBean.setThumbInfo(file.getThumb().toByteArray())
                    driveNodeBean.setThumbNailData(file.getThumb().getThumbNail().toByteArray())
                    driveNodeBean.setContent(null)
                    driveNodeBean.setDecrypted(true)
                }

                // Folder content carries only name and starred, matching encryptFolderInfo.
                DriveNode.Type.FOLDER_VALUE -> {
                    val driveFolder = DriveFolder.parseFrom(
                        content
                    )
                    driveNodeBean.setName(driveFolder.getName())
                    driveNodeBean.setStarred(driveFolder.getStarred())
                    driveNodeBean.setContent(null)
                    driveNodeBean.setDecrypted(true)
                }

                else -> {}
            }
        }
    }

    /**
     * 解密节点内容
     */
    fun decrypt(
        key: ByteArray, content: ByteArray
    ): ByteArray? {
        // AES-CBC decryption through AesUtils; exceptions from doFinal, for example with a wrong
        // key, are not caught here and reach the callers.
        val decryptCipher = AesUtils.getCbcDecryptCipher(key)
        return decryptCipher.doFinal(content)
    }

    /**
     * 加密节点内容
     */
    fun encrypt(
        key: ByteArray, content: ByteArray
    ): ByteArray? {
        // Counterpart of decrypt with the same key; the output becomes DriveNode content.
        val encryptCipher = AesUtils.getCbcEncryptCipher(key)
        return encryptCipher.doFinal(content)
    }

    /**
     * Overwrites a row with server data and marks it created. FILE and FOLDER rows keep their
     * ciphertext and try to decrypt at once, while ROOT and RECYCLED rows have no content to
     * decrypt.
     */
    fun updateFromDriveNode(
        uid: Long, driveNodeBean: RowDriveNodeBean, driveNode: DriveNode
    ): RowDriveNodeBean {
        driveNodeBean.setType(driveNode.getType().getNumber())
        driveNodeBean.setNode_id(driveNode.getNodeId())
        driveNodeBean.setPid(driveNode.getPid())
        driveNodeBean.setCreateTime(driveNode.getCreateTime())
        driveNodeBean.setUpdateTime(driveNode.getUpdateTime())
        driveNodeBean.setForceDelete(driveNode.getDeleted())
        driveNodeBean.setRecycledTime(driveNode.getRecycledTime())
        // Server file ids are stored joined, e.g. ["f1", "t1"] becomes "f1,t1", and an empty list
        // becomes "".
        driveNodeBean.setFileIds(driveNode.fileIdsList.joinToString(","))
        driveNodeBean.setCreated(true)
        when (driveNode.getType()) {
            // ROOT and RECYCLED nodes carry no encrypted content, so they count as decrypted at
            // once.
            DriveNode.Type.ROOT -> {
                driveNodeBean.setDecrypted(true)
            }

            DriveNode.Type.RECYCLED -> {
                driveNodeBean.setDecrypted(true)
            }

            // Content is stored and decrypted is cleared before decryptContent runs, so a row with
            // no key still records that it needs decryption.
            DriveNode.Type.FILE -> {
                driveNodeBean.setContent(
                    driveNode.getContent().toByteArray()
                )
                driveNodeBean.setDecrypted(false)
                driveNodeBean.setIsFolder(false)
                decryptContent(uid, driveNodeBean)
            }

            DriveNode.Type.FOLDER -> {
                driveNodeBean.setContent(
                    driveNode.getContent().toByteArray()
                )
                driveNodeBean.setDecrypted(false)
                driveNodeBean.setIsFolder(true)
                decryptContent(uid, driveNodeBean)
            }

            else -> {}
        }
        return driveNodeBean
    }

    /**
     * 节点没有密钥时分配新密钥并解密
     */
    fun assignKeyAndDecrypt(
        uid: Long, driveNodeBean: RowDriveNodeBean, newKey: ByteArray
    ) {
        // A key that is already present is never replaced, so calling this again on the same row
        // does nothing.
        if (driveNodeBean.getKey() == null) {
            driveNodeBean.setKey(newKey)
            decryptContent(uid, driveNodeBean)
        }
    }

    /**
     * Packs each row's node key as a DRIVE SecureKey with the node id as its id, serializes them
     * as one SecureKeys message and has SignalManager turn it into device messages; a null result
     * throws instead of returning an empty list.
     */
    fun createDeviceMessages(
        uid: Long, driveNodeBeans: List<RowDriveNodeBean>
    ): MutableList<im.DeviceMessage> {
        val secureKeys = driveNodeBeans
            .map { driveNodeBean ->
                SecureKey.newBuilder()
                    .setId(driveNodeBean.getNode_id())
                    .setKey(ByteString.copyFrom(driveNodeBean.getKey()))
                    .setType(SecureKey.Type.DRIVE).build()

            }.toMutableList()
        val secureKeysList =
            SecureKeys.newBuilder().addAllKeys(secureKeys).build().toByteArray()
        val deviceMessageList =
            SignalManager.getInstance(uid).getSecureKeyDeviceMessage(uid, secureKeysList)

        if (deviceMessageList == null) {
            throw Exception("error getCreateDeviceMessages")
        }

        return deviceMessageList
    }

    /**
     * Serializes name, FileInfo, starred and, if present, the thumbnail as a DriveFile and
     * encrypts it with the node key; decryptContent's FILE branch reverses this.
     */
    fun encryptFileInfo(driveNodeBean: RowDriveNodeBean): ByteArray? {
        val builder = DriveFile.newBuilder()
            .setName(driveNodeBean.getName())
            .setFileInfo(FileInfo.parseFrom(driveNodeBean.getFileInfo()))
            .setStarred(driveNodeBean.getStarred())
        if (driveNodeBean.getThumbInfo() != null) {
            builder.setThumb(FileThumb.parseFrom(driveNodeBean.getThumbInfo()))
        }
        val key = driveNodeBean.getKey()
        return encrypt(key, builder.build().toByteArray())
    }

    /**
     * Null or empty names, and names FileTypeUtils cannot classify, all give "unknown".
     */
    fun getFileType(fileName: String?): String {
        if (fileName.isNullOrEmpty()) return "unknown"
        val typeFromPath = FileTypeUtils.getFileTypeFromPath(fileName)
        return if (typeFromPath.isNullOrEmpty()) "unknown" else typeFromPath
    }

    /**
     * Folder counterpart of encryptFileInfo; it encrypts only name and starred.
     */
    fun encryptFolderInfo(driveNodeBean: RowDriveNodeBean): ByteArray? {
        val builder = DriveFolder.newBuilder()
            .setName(driveNodeBean.getName())
            .setStarred(driveNodeBean.getStarred())
        val key = driveNodeBean.getKey()
        return encrypt(key, builder.build().toByteArray())
    }

    /**
     * Chooses a thumbnail source by extension: PDFs and videos use the path BitmapUtils returns,
     * images use the file itself, and any other file gets a null thumb path.
     */
    private fun fillThumbnail(treeBean: RowDriveNodeBean, file: File) {
        val extension = file.extension
        treeBean.setThumbPath(
            // 判断PDF文件
            if (FileTypeUtils.isPdf(extension)) {
                BitmapUtils.getPdfThumbInfo(file.path, 0, 0).path
            }
            // 判断图片文件
            else if (FileTypeUtils.isImagePath(extension)) {
                file.path
            }
            // 判断视频文件
            else if (FileTypeUtils.isVideoPath(extension)) {
                val thumbInfo =
                    BitmapUtils.getVideoThumbInfo(file.path, null, 0, 0, true)
                thumbInfo.path
            } else {
                null
            }
        )
        // If no thumbnail bytes come back, thumbInfo and the thumbnail data stay unset and only
        // the thumb path is kept.
        val imgThumbnailBytes = ChatImageUtils.getImageThumbnailBytes(treeBean.getThumbPath())
        if (imgThumbnailBytes != null) {
            // inJustDecodeBounds reads only the image size into outWidth and outHeight without
            // decoding pixels; if decoding fails, both are -1, and those values are stored as the
            // thumbnail width and height.
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeByteArray(imgThumbnailBytes, 0, imgThumbnailBytes.size, options)
            treeBean.setThumbNailData(imgThumbnailBytes)
            treeBean.setThumbInfo(
                FileThumb.newBuilder().setWidth(options.outWidth).setHeight(options.outHeight)
                    .setThumbNail(ByteString.copyFrom(imgThumbnailBytes)).build().toByteArray()
            )
        }
    }
}
