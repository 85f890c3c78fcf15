/*
 * Declares the operations a drive node backend offers: loading the node listing into a callback,
 * deleting or moving nodes by ID, reporting the selected IDs, mapping nodes to names, and
 * decrypting one node or a list of them. Loading, deleting, moving and both decrypt calls return a
 * Boolean.
 */
package com.im.clouddrive

import com.zenlenix.database.RowDriveNodeBean
import com.google.protobuf.InvalidProtocolBufferException
import im.file.ListDriveNodesResp
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.LinkedList
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

interface DriveNodeService {

    fun loadNodes(callback: (ListDriveNodesResp) -> Unit): Boolean

    /**
     * Delete nodes by IDs.
     */
    fun deleteNodes(forceDelete: Boolean, nodeIds: List<String>): Boolean

    /**
     * Move nodes to target folder.
     */
    fun moveNodes(targetId: String, nodeIds: List<String>): Boolean

    fun getSelectedIds(): LinkedList<String>?

    fun buildNodeNameMap(fileList: List<RowDriveNodeBean>): Map<String, String>

    /**
     * Only the single-node variant declares checked exceptions, so Java callers must handle
     * protobuf parse failures and javax.crypto setup or padding failures; decryptNodes declares
     * none.
     */
    @Throws(
        InvalidProtocolBufferException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun decryptNode(dataBean: RowDriveNodeBean): Boolean

    fun decryptNodes(dataBeans: List<RowDriveNodeBean>): Boolean
}
