/*
 * Wraps a per-user request manager with blocking calls that list, delete, move, update and create
 * drive nodes, fetch batches of new node ids and map file ids to new ones. Every method builds a
 * protobuf request, wraps it in a Packet and sends it with sendSync on the calling thread. A
 * response cmd of 0 counts as success, while a null response or any other cmd counts as failure.
 * Instances come only from Factory.create, which returns a proxy that times each call. Listing
 * resumes from an offset kept in the drive prefs.
 */
package com.im.clouddrive

import com.zenlenix.database.RowDriveNodeBean
import com.zenlenix.utils.LogUtils
import com.google.protobuf.ByteString
import com.im.common.network.tcp.ReqManager
import com.im.common.pbManageCenter.Packet
import app.drive.DriveNodeConverter
import app.drive.editPrefs
import app.drive.getDrivePrefs
import im.file.CreateDriveIDReq
import im.file.CreateDriveIDResp
import im.file.CreateDriveNodeReq
import im.file.DeleteDriveNodesReq
import im.file.DuplicateFileReq
import im.file.DuplicateFileResp
import im.file.ListDriveNodesReq
import im.file.ListDriveNodesResp
import im.file.MoveDriveNodesReq
import im.file.UpdateDriveNodeReq
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.LinkedList

/**
 * The constructor is private, so callers get the timing proxy from create instead of the bare
 * instance.
 */
class DriveRequest private constructor(val uid: Long) : DriveNodeService {

    companion object Factory {
        fun create(uid: Long): DriveNodeService {
            val request = DriveRequest(uid)
            // The proxy implements every interface DriveRequest declares and forwards each call to
            // invokeTimed with the one shared instance, so only interface methods are reachable
            // through it.
            val proxy = Proxy.newProxyInstance(
                DriveRequest::class.java.classLoader, DriveRequest::class.java.interfaces
            ) { _, method, args ->
                return@newProxyInstance invokeTimed(request, method, args)
            }
            return proxy as DriveNodeService
        }

        private fun invokeTimed(request: DriveRequest, method: Method, args: Array<out Any>?): Any? {
            val startTime = System.currentTimeMillis()
            try {
                // A null args array means a method with no arguments, so it is replaced with an
                // empty array before spreading.
                return method.invoke(request, *(args ?: emptyArray()))
            } catch (e: InvocationTargetException) {
                // Unwrapping the reflective wrapper makes callers see the exception the method
                // itself threw, not InvocationTargetException.
                throw e.targetException
            } finally {
                // This runs on success and on failure, so every call is logged with its elapsed
                // milliseconds, at error level.
                val endTime = System.currentTimeMillis()
                LogUtils.error("DRIVE_REQUEST_TAG", "${method.name} time=${(endTime - startTime)}ms")
            }
        }
    }

    override fun loadNodes(onCall: (ListDriveNodesResp) -> Unit): Boolean {
        // Starts from the offset saved by the last successful page, so a later call continues
        // where an earlier one stopped instead of starting at 0.
        val offset = getDrivePrefs().getLong("LIST_OFFSET_KEY", 0L)
        var currentOffset = offset
        do {
            LogUtils.error("DRIVE_REQUEST_TAG", "driveListRequest action $currentOffset")
            val builder = ListDriveNodesReq.newBuilder().setOffset(currentOffset)
            val listRequest = builder.build()
            val requestPacket = Packet(315, listRequest)
            val responseData = ReqManager.getInstance(uid).sendSync(requestPacket)
            // When responseData is null the safe calls yield null, the comparison fails and the
            // loop ends with false.
            if (0 == responseData?.packet?.cmd?.toInt()) {
                val response = ListDriveNodesResp.parseFrom(responseData.packet.content)
                onCall(response)
                currentOffset = response.offset
                // The offset is saved only after onCall returns, so if onCall throws, that page is
                // fetched again on the next call.
                editPrefs { putLong("LIST_OFFSET_KEY", response.offset) }
                if (!response.hasRemaining) {
                    //没有下一页
                    return true
                }
            } else {
                LogUtils.error(
                    "DRIVE_REQUEST_TAG",
                    "driveListRequest error code ${responseData?.packet?.cmd}, throwable ${responseData?.error}"
                )
                return false
            }
        } while (true)
    }

    override fun deleteNodes(forceDelete: Boolean, nodeIds: List<String>): Boolean {
        LogUtils.debug("DRIVE_REQUEST_TAG", "deleteRequest forceDelete $forceDelete size ${nodeIds.size}")
        val builder =
            DeleteDriveNodesReq.newBuilder().addAllNodeIds(nodeIds).setForceDelete(forceDelete)
        val deleteNodesReq = builder.build()
        val requestPacket = Packet(313, deleteNodesReq)
        val responseData = ReqManager.getInstance(uid).sendSync(requestPacket)
        // The response content is not parsed; the result is true only when the cmd is 0, and any
        // other outcome is logged and gives false.
        return if (0 == responseData?.packet?.cmd?.toInt()) {
            true
        } else {
            LogUtils.error(
                "DRIVE_REQUEST_TAG",
                "deleteRequest error code ${responseData?.packet?.cmd}, throwable ${responseData?.error}"
            )
            false
        }
    }

    override fun moveNodes(targetId: String, nodeIds: List<String>): Boolean {
        LogUtils.debug("DRIVE_REQUEST_TAG", "moveRequest targetId $targetId size ${nodeIds.size}")
        // All nodeIds go to targetId in one request, so the caller learns only whether the whole
        // request succeeded.
        val builder = MoveDriveNodesReq.newBuilder().addAllNodeIds(nodeIds).setTargetId(targetId)
        val request = builder.build()
        val requestPacket = Packet(314, request)
        val responseData = ReqManager.getInstance(uid).sendSync(requestPacket)
        return if (0 == responseData?.packet?.cmd?.toInt()) {
            true
        } else {
            LogUtils.error(
                "DRIVE_REQUEST_TAG",
                "moveRequest error code ${responseData?.packet?.cmd}, throwable ${responseData?.error}"
            )
            false
        }
    }

    override fun getSelectedIds(): LinkedList<String>? {
        // Asks the server for a batch of 20 new node ids; a failed request and an empty list both
        // give null.
        val builder = CreateDriveIDReq.newBuilder().setCount(20)
        val selectedIdsRequest = builder.build()
        val packet = Packet(311, selectedIdsRequest)
        val responseData = ReqManager.getInstance(uid).sendSync(packet)
        if (0 == responseData?.packet?.cmd?.toInt()) {
            val selectedIdsResp = CreateDriveIDResp.parseFrom(responseData.packet.content)
            if (!selectedIdsResp.nodeIdsList.isNullOrEmpty()) {
                // A LinkedList is returned so ids can be taken cheaply from its head.
                return LinkedList(selectedIdsResp.nodeIdsList)
            }
        }
        return null
    }

    override fun buildNodeNameMap(fileList: List<RowDriveNodeBean>): Map<String, String> {
        val nodeNameMap = HashMap<String, String>()
        if (fileList.isNotEmpty()) {
            // Nodes with a null or empty fileIds string are skipped; the others hold
            // comma-separated ids, and every piece after splitting is requested.
            val noNullFileList =
                fileList.filter { driveNode -> !driveNode.fileIds.isNullOrEmpty() }
            val fileIds = mutableListOf<String>()
            noNullFileList.forEach { driveNode -> fileIds.addAll(driveNode.fileIds.split(",")) }
            val fileIdList = fileIds.toMutableList()
            // The loop ends once every occurrence has been sent, because each round removes at
            // least one id.
            while (fileIdList.isNotEmpty()) {
                // Each round sends every distinct id once; repeated ids stay for the next round
                val duplicateFileMap = HashMap<String, String>()
                // For [a, b, a, c, a] the first pass sends a, b and c and leaves [a, a]; the next
                // two rounds each send a, so three requests go out.
                val iterator = fileIdList.iterator()
                while (iterator.hasNext()) {
                    val fileId = iterator.next()
                    if (null == duplicateFileMap[fileId]) {
                        duplicateFileMap[fileId] = fileId;
                        iterator.remove()
                    }
                }
                val duplicateFileReq =
                    DuplicateFileReq.newBuilder().addAllFileIds(duplicateFileMap.values).build()
                val requestPacket =
                    Packet(108, duplicateFileReq)
                val responseData = ReqManager.getInstance(uid).sendSync(requestPacket)
                // A failed round is skipped without logging; its ids get no entry in the returned
                // map and are not retried.
                if (0 == responseData?.packet?.cmd?.toInt()) {
                    val duplicateFileResp =
                        DuplicateFileResp.parseFrom(responseData.packet.content)
                    val newFileIdsMap = duplicateFileResp.newFileIdsMap
                    newFileIdsMap.forEach { (oldId, newId) -> nodeNameMap.putUnique(oldId, newId) }
                }
            }
            return nodeNameMap
        } else
            return nodeNameMap
    }

    /**
     * Encrypts the bean's folder or file info and sends it as the content of an update for
     * node_id, stamped with updateTime as the op time.
     */
    override fun decryptNode(dataBean: RowDriveNodeBean): Boolean {
        LogUtils.debug("DRIVE_REQUEST_TAG", "updateRequest node_id ${dataBean.node_id}")
        val builder =
            UpdateDriveNodeReq.newBuilder().setNodeId(dataBean.node_id).setOpTime(dataBean.updateTime)
        val encrypt =
            if (dataBean.isFolder) DriveNodeConverter.encryptFolderInfo(dataBean)
            else DriveNodeConverter.encryptFileInfo(dataBean)
        // When encryption returns null nothing is sent and false is returned.
        if (encrypt == null) {
            LogUtils.error("DRIVE_REQUEST_TAG", "updateRequest error content error")
            return false
        } else builder.setContent(ByteString.copyFrom(encrypt))
        val updateRequest = builder.build()
        val packet = Packet(316, updateRequest)
        val responseData = ReqManager.getInstance(uid).sendSync(packet)
        return if (0 == responseData?.packet?.cmd?.toInt()) {
            true
        } else {
            LogUtils.error(
                "DRIVE_REQUEST_TAG",
                "updateRequest error code ${responseData?.packet?.cmd}, throwable ${responseData?.error}"
            )
            false
        }
    }

    override fun decryptNodes(dataBeans: List<RowDriveNodeBean>): Boolean {
        // Every bean is converted and sent in one request together with device messages built for
        // this uid.
        val response = dataBeans.map { DriveNodeConverter.toDriveNode(it) }
        val deviceMessages = DriveNodeConverter.createDeviceMessages(uid, dataBeans)
        val updateRequest =
            CreateDriveNodeReq.newBuilder().addAllNodes(response).addAllDeviceMessages(
                deviceMessages
            ).build()
        val requestPacket =
            Packet(312, updateRequest)
        val responseData = ReqManager.getInstance(uid).sendSync(requestPacket)
        // A failure here is not logged; the caller only gets false.
        return 0 == responseData?.packet?.cmd?.toInt()
    }
}
