/*
 * Both public functions narrow a list of combined-message uuids to the ones that
 * CombinedMsgManager.findUuids does not return for the user. First, buildMsgTypeFilter condenses
 * the requested FtsMsgType values into a three-part filter. filterUncombinedUuids takes the uuids
 * and the dialog id directly. getUncombinedUuids picks the uuids of search hits marked as combined
 * and takes the dialog id from the first hit. An empty type list or missing input returns an empty
 * set without querying the manager.
 */
@file:JvmName("CombinedSearchFilterKt")

package com.im.search

import com.zenlenix.database.search.SearchApi.FtsMsgType
import com.zenlenix.database.search.data.SearchData
import com.im.chat.combined.CombinedMsgManager
import com.im.chat.message.constant.MsgTypeEnum

/**
 * 在 [dialogId] 内按 [ftsTypes] 查询组合消息，找出 [combinedUuidList] 中未被查到的 uuid。
 *
 * @return 不在 [com.im.chat.combined.CombinedMsgManager] 查询结果中的 uuid 集合（无序去重）
 */
fun filterUncombinedUuids(userId: Long, dialogId: String, ftsTypes: List<FtsMsgType>, combinedUuidList: List<String>?): HashSet<String> {
    // A fresh empty set means the caller has nothing to strip when no types or uuids are given.
    if (ftsTypes.isEmpty() || combinedUuidList.isNullOrEmpty()) return hashSetOf()
    val (msgTypes, mimeWantsFile, anyType) = buildMsgTypeFilter(ftsTypes)
    val existedCombined = CombinedMsgManager.getInstance(userId).findUuids(dialogId, combinedUuidList, msgTypes, mimeWantsFile, anyType)
    // Input order and duplicates survive until toHashSet collapses them; for example,
    // ["a","b","a"] with only "b" found yields {"a"}.
    val toStripList = combinedUuidList.filter { !existedCombined.contains(it) }
    return toStripList.toHashSet()
}

/**
 * 针对 FTS 命中结果做组合标签校验：取出其中的组合消息 uuid，输出未被查到的 uuid 集合。
 *
 * 会话 id 取自 [searchDataList] 的第一条数据。
 */
fun getUncombinedUuids(userId: Long, ftsTypes: List<FtsMsgType>, searchDataList: List<SearchData>?): Set<String> {
    if (ftsTypes.isEmpty() || searchDataList == null) return HashSet()
    val combinedDataList = searchDataList.filter { it.isCombinedMessage() }
    val uuids = combinedDataList.map { it.mUUID }
    // Skips the manager query when no hit is a combined message.
    if (uuids.isEmpty()) return HashSet()

    val (msgTypes, mimeWantsFile, anyType) = buildMsgTypeFilter(ftsTypes)
    // All uuids are looked up in the dialog of searchDataList[0], even when that element is not
    // itself combined.
    val existedCombined = CombinedMsgManager.getInstance(userId).findUuids(searchDataList[0].getDialogId(), uuids, msgTypes, mimeWantsFile, anyType)

    return uuids.filter { !existedCombined.contains(it) }.toSet()
}

/**
 * 将去重后的 FtsMsgType 列表归纳为三维组合标签过滤条件。
 *
 * @return Triple(msgTypeValues, mimeWantsFile, needAny)
 */
private fun buildMsgTypeFilter(ftsTypes: List<FtsMsgType>): Triple<List<Int>, Boolean?, Boolean> {
    var hasFile = false
    var hasMusic = false
    var needAny = false
    val msgTypes = mutableListOf<Int>()
    // distinct stops a repeated type from adding its value twice, but file and music both add
    // MsgTypeEnum.file.value, so [file, music] still gives [file, file] with mimeWantsFile null.
    for (t in ftsTypes.distinct()) {
        when (t) {
            FtsMsgType.file, FtsMsgType.allFile -> { hasFile = true; msgTypes += MsgTypeEnum.file.value }
            FtsMsgType.image, FtsMsgType.allImage -> { msgTypes += MsgTypeEnum.image.value }
            FtsMsgType.video, FtsMsgType.allVideo -> { msgTypes += MsgTypeEnum.video.value }
            FtsMsgType.audio -> { msgTypes += MsgTypeEnum.audio.value }
            FtsMsgType.music, FtsMsgType.allMusic -> { hasMusic = true; msgTypes += MsgTypeEnum.file.value }
            // allLinker adds no message type and only sets needAny; any type not listed
            // contributes nothing.
            FtsMsgType.allLinker -> { needAny = true }
            else -> {}
        }
    }
    // file 与 music 共享 msgType=file，用 mimeWantsFile 辅助区分
    val mimeWantsFile: Boolean? = when {
        hasFile && !hasMusic -> false  // 仅 file
        hasMusic && !hasFile -> true   // 仅 music
        else -> null                    // file 与 music 都有或都没有
    }
    return Triple(msgTypes, mimeWantsFile, needAny)
}
