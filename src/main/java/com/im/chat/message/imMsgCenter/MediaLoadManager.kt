/*
 * Loads media, file, music, link and audio messages for a user, either from full-text search hits
 * or by paging through the message cache backwards from an anchor message. Both paths expand
 * combined (forwarded bundle) messages into their matching child messages through
 * CombinedMsgManager, giving each child the outer message's time. The search path maps FtsMsgType
 * to message type codes and flags, resolves search hits to cached messages, filters them and sorts
 * them newest first. The paging path repeats cache queries until enough messages are collected or
 * a short page shows the end.
 */
package com.im.chat.message.imMsgCenter

import com.zenlenix.database.search.SearchApi
import com.zenlenix.database.search.SearchApi.FtsMsgType
import com.zenlenix.database.search.data.SearchData
import com.zenlenix.utils.LogUtils
import com.im.chat.combined.CombinedMsgManager
import com.im.chat.message.constant.MsgSignalStateEnum
import com.im.chat.message.constant.MsgTypeEnum
import com.im.chat.message.model.DefaultImplMessage
import com.im.common.ktx.isSameMessage
import java.util.LinkedList

object MediaLoadManager {

    /**
     * 获取多媒体消息通过fts
     */
    @JvmStatic
    fun getMessagesForFts(userId: Long, searchDataList: List<SearchData>?, type: FtsMsgType): List<DefaultImplMessage> {
        // A null or empty hit list returns an empty result before any cache lookup.
        if (searchDataList.isNullOrEmpty()) return emptyList()
        val typeList = arrayListOf<Int>()
        var isMusicFile: Boolean? = null
        var containLink = false
        // allLinker adds no type code and leaves typeList empty, so only containLink constrains
        // combined-message children. isMusicFile stays null for image, video and audio. Any other
        // FtsMsgType returns an empty list.
        when (type) {
            FtsMsgType.allMedia -> {
                typeList.add(MsgTypeEnum.image.value)
                typeList.add(MsgTypeEnum.video.value)
            }
            FtsMsgType.allFile -> {
                isMusicFile = false
                typeList.add(MsgTypeEnum.file.value)
            }
            FtsMsgType.allMusic -> {
                isMusicFile = true
                typeList.add(MsgTypeEnum.file.value)
            }
            FtsMsgType.allLinker -> {
                containLink= true
            }
            FtsMsgType.audio -> {
                typeList.add(MsgTypeEnum.audio.value)
            }
            else -> {
                //无效消息类型， 直接返回
                return emptyList()
            }
        }

        // Hits are grouped per dialog, and dialogs whose id starts with "C-2-" are skipped. Each
        // group is resolved with one cache call keyed by UUID to message id, and a null result
        // counts as empty.
        val list: Sequence<DefaultImplMessage> = searchDataList.groupBy { it.dialogId }.asSequence().filterNot { hasCombinedPrefix(it.key) }
            .flatMap { entry ->
                ImMessageCache.getInstance(userId).getMsgsByUuids(entry.key, entry.value.associate { it.mUUID to it.mMsgId })?: emptyList()
            }
        // Messages with a positive ttl are dropped before expansion. Each combined message is
        // replaced by its matching children, and every other message passes through as a single
        // item.
        val msgList:List<DefaultImplMessage> = list.filterNot { it.ttl > 0 }
            .flatMap {
                if (it.msgTypeEnum == MsgTypeEnum.combined) {
                   val list =  CombinedMsgManager.getInstance(userId).queryMessages(it.dialogId, it.uuid, typeList, isMusicFile, containLink)
                    list?.forEach { child ->
                        // 合并转发内的消息使用外层消息的时间
                        child.time = it.time
                    }
                    return@flatMap list ?: emptyList<DefaultImplMessage>()
                } else
                    return@flatMap listOf(it)
            }
            .filter {
                // Runs after expansion, so children of combined messages are also checked for the
                // deleted and signal-state rules.
                checkActiveMessage(it)
            }.sortedByDescending { it.time }.toList()
        return msgList
    }


    private fun hasCombinedPrefix(dialogId: String): Boolean {
        // Case-sensitive prefix check.
        return dialogId.startsWith("C-2-", ignoreCase = false)
    }


    /**
     * 获取多媒体消息通过time，用于分页
     */
    @JvmStatic
    @JvmOverloads
    fun loadMediaMessages(
        defaultImplMessage: DefaultImplMessage,
        typeList: List<Int>,
        isMusicFile: Boolean?,
        containLink: Boolean,
        max: Int,
        isBack: Boolean = false
    ): List<DefaultImplMessage> {
        val mediaMsgList: LinkedList<DefaultImplMessage> = LinkedList()
        var msg = defaultImplMessage
        // The result can exceed max, because each round adds a whole page plus expanded children.
        // With max 20, a full page of 20 moves the anchor to its last item, and a next page of 7
        // ends the loop with at least 27 items.
        loop@ while (mediaMsgList.size < max) {
            // For a message inside a combined bundle, the bundle's own ids serve as the cache
            // anchor.
            val subId = if (msg.isCombinedInnerMessage) msg.combinedMsgSubId else msg.subId
            val serverId = if (msg.isCombinedInnerMessage) msg.combinedMsgId else msg.msgServerId

            // isBack chooses between two cache queries with otherwise matching filter and paging
            // arguments.
            val cacheMsgList =  if (isBack)
                ImMessageCache.getInstance(msg.userId).queryVisibleMsgsInner(msg.dialogId, typeList, false, isMusicFile, containLink, serverId, subId, max, true, false, true)
            else
                ImMessageCache.getInstance(msg.userId).queryMsgsByFilter(msg.dialogId, typeList, isMusicFile, containLink, serverId, subId, max, true, false, true)
            val list: List<DefaultImplMessage> = cacheMsgList.map {
                if (it.msgTypeEnum == MsgTypeEnum.combined) {
                    val list = CombinedMsgManager.getInstance(msg.userId).queryMessages(msg.dialogId, it.uuid, typeList, isMusicFile, containLink)
                    list?.forEach { child ->
                        // 合并转发内的消息使用外层消息的时间
                        child.time = it.time
                    }
                    // Reverses the child list in place before flattening.
                    list?.reverse()
                    list ?: emptyList<DefaultImplMessage>()
                } else
                    return@map listOf(it)
            }.flatten()

            mediaMsgList.addAll(list)
            LogUtils.debug("MediaLoadManager", "mediaMsgList ${mediaMsgList.size} cacheMsgList ${cacheMsgList.size} max $max" )
            // A page shorter than max means the cache is exhausted. Otherwise the last cached
            // (unexpanded) message becomes the next anchor.
            if (cacheMsgList.size < max) {
                break
            } else {
                msg =  cacheMsgList.last()
            }
        }
        // When the anchor sits inside a combined message, its sibling children are placed ahead of
        // the cache results.
        if (defaultImplMessage.isCombinedInnerMessage) {
            val messages = CombinedMsgManager.getInstance(defaultImplMessage.userId).queryMessages(defaultImplMessage.dialogId, defaultImplMessage.combinedMsgUuid, typeList, isMusicFile, containLink)
            val index = messages.indexOfFirst { isSameMessage(it, defaultImplMessage) }
            val temp = if (isBack) {
                // If the anchor is not found, index is -1, so every child is taken.
                messages.subList(index + 1, messages.size)
            } else {
                //反转
                messages.subList(0, index.coerceAtLeast(0)).apply { reverse() }
            }
            mediaMsgList.addAll(0, temp)
        }
        return mediaMsgList
    }

    /**
     * 搜索多媒体消息
     */
    @JvmStatic
    fun searchMediaMessages(tag: String, uid: Long, dialogId: String, type: FtsMsgType?): List<DefaultImplMessage> {
        if (type == null) return emptyList()
        // Searches with the current time as the time bound and a limit of 20 hits.
        val searchDataList = SearchApi.getInstance(uid).searchByKeyword(tag, dialogId, null,
            type, null, System.currentTimeMillis(), null, 20)
        return getMessagesForFts(uid, searchDataList, type)
    }

    /**
     * 搜索多媒体消息
     */
    @JvmStatic
    fun searchMediaMessagesFrom(tag: String, defaultImplMessage: DefaultImplMessage, type: FtsMsgType?, max : Int): List<DefaultImplMessage> {
        if (type == null) return emptyList()
        // Uses the anchor message's time as the bound and max as the hit limit.
        val searchDataList = SearchApi.getInstance(defaultImplMessage.userId).searchByKeyword(tag, defaultImplMessage.dialogId, null,
            type, null, defaultImplMessage.time, null, max)
        return getMessagesForFts(defaultImplMessage.userId, searchDataList, type)
    }

    /**
     * 检查消息为有效消息
     */
    private fun checkActiveMessage(msg: DefaultImplMessage): Boolean {
        // A message is kept only if it is not deleted and its signal state equals
        // MsgSignalStateEnum.normal.
        return !msg.isDeleted && msg.msgSignalStateEnum == MsgSignalStateEnum.normal.value
    }




}
