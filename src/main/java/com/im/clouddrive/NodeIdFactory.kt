/*
 * Hands out drive node ids, trying a list cached as JSON in the drive prefs first, then a batch
 * from the supplier given to the constructor, and finally, if allowed, a random UUID. An id is
 * skipped when it is already in this instance's usedNodeIds map or in the caller's tmpIdMap, so
 * markUsed and releaseUsed decide which ids count as taken. After each pick the unconsumed rest of
 * the list is written back to prefs, replacing the cached list.
 */
package com.im.clouddrive

import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.NetworkUtils
import com.google.gson.reflect.TypeToken
import com.util.GsonHelper
import app.drive.editPrefs
import app.drive.getDrivePrefs
import java.util.LinkedList
import java.util.UUID

class NodeIdFactory(getRemoteNodeId: () -> LinkedList<String>?) {

    val nodeIdSupplier = getRemoteNodeId

    /**
     * Kept only in memory for this instance; ids are added by markUsed or by picks with
     * recordUsed, and removed by releaseUsed.
     */
    private val usedNodeIds = HashMap<String, String>()

    /**
     * Consumes idList from its head: taken ids are dropped, and the first free one is removed and
     * returned. For [x, y, z] with x used, x is discarded, y is returned and [z] is saved.
     */
    private fun pickNodeId(
        idList: LinkedList<String>,
        recordUsed: Boolean,
        tmpIdMap: HashMap<String, String>?,
    ): String? {

        var hit: String? = null

        while (idList.isNotEmpty()) {
            val key = idList.removeFirst()
            val used = usedNodeIds[key] != null
            val tmpUsed = tmpIdMap?.get(key) != null
            if (!used && !tmpUsed) {
                if (recordUsed) {
                    usedNodeIds[key] = key
                    LogUtils.debug("DRIVE_NODE_ID_TAG", "findAndSaveNodeId usedMap ${usedNodeIds.size}")
                }
                tmpIdMap?.put(key, key)
                hit = key
                break
            }
            // Already taken: the id is dropped and the next one is tried
            LogUtils.error("DRIVE_NODE_ID_TAG", "usedMap or tmpIdMap repeat")
        }

        // 内存到文件的转换
        LogUtils.debug("DRIVE_NODE_ID_TAG", "save sp ${idList.size}")

        // The remainder is saved even when no id was found, so an exhausted list is stored as an
        // empty JSON list and the next read falls through to the supplier.
        editPrefs {
            val listString = GsonHelper.getInstance().toJson(idList)
            putString("CREATE_NODE_ID_KEY", listString)
        }
        return hit
    }

    private fun getCachedNodeId(
        recordUsed: Boolean,
        tmpIdMap: HashMap<String, String>?,
    ): String? {
        val createIdString = getDrivePrefs().getString("CREATE_NODE_ID_KEY", null)
        if (!createIdString.isNullOrEmpty()) {
            // The TypeToken subclass keeps the LinkedList<String> type for Gson, so the parsed
            // list supports removeFirst.
            val listType = NodeIdListType().type
            val nodeIdList =
                GsonHelper.getInstance().fromJsonType<LinkedList<String>>(createIdString, listType)
            if (!nodeIdList.isNullOrEmpty()) {
                val result = pickNodeId(nodeIdList, recordUsed, tmpIdMap)
                if (null != result) return result
            }
        }
        return null
    }

    private fun getNetNodeId(
        recordUsed: Boolean,
        tmpIdMap: HashMap<String, String>?,
    ): String? {
        // Connectivity is checked only once. After that, the supplier is asked once for an id
        // that is not yet taken.
        if (!NetworkUtils.isConnected()) {
            return null
        }

        do {
            val nodeIds = nodeIdSupplier.invoke()
            if (!nodeIds.isNullOrEmpty()) {
                val result = pickNodeId(nodeIds, recordUsed, tmpIdMap)
                if (null != result) return result
            }
        } while (false)
        return null
    }

    //从未使用的ID中选择一个ID，如果没有可用ID且允许离线，生成一个UUID作为返回值，否则抛出异常
    fun nextNodeId(
        allowOffline: Boolean = false,
        recordUsed: Boolean = false,
        tmpIdMap: HashMap<String, String>? = null,
    ): Pair<String, Boolean> {

        val cacheId = getCachedNodeId(recordUsed, tmpIdMap)
        if (null != cacheId) {
            LogUtils.debug("DRIVE_NODE_ID_TAG", "getNodeIdForCache ${cacheId}")
            return Pair(cacheId, false)
        }

        val netId = getNetNodeId(recordUsed, tmpIdMap)
        if (null != netId) {
            LogUtils.debug("DRIVE_NODE_ID_TAG", "getNodeIdForNet ${netId}")
            return Pair(netId, false)
        }

        LogUtils.debug("DRIVE_NODE_ID_TAG", "random")

        // The Boolean in the result is true only for this UUID, which is neither recorded in
        // usedNodeIds nor put in tmpIdMap.
        if (allowOffline) {
            val uuid = UUID.randomUUID().toString()
            return Pair(uuid, true)
        }

        throw RuntimeException("getNewNodeId error")
    }

    fun markUsed(putList: List<String>) {
        for (putNodeId in putList) {
            usedNodeIds[putNodeId] = putNodeId
        }

        LogUtils.debug("DRIVE_NODE_ID_TAG", "putList ${putList.size} usedMap ${usedNodeIds.size}")
    }

    /**
     * Releasing makes an id pickable again only if it still appears in a list read later, because
     * picked ids were already removed from the cached list.
     */
    fun releaseUsed(removeList: List<String>) {
        for (removeNodeId in removeList) {
            usedNodeIds.remove(removeNodeId)
        }
        LogUtils.debug("DRIVE_NODE_ID_TAG", "removeList ${removeList.size} usedMap ${usedNodeIds.size}")
    }

    class NodeIdListType : TypeToken<LinkedList<String>>()
}
