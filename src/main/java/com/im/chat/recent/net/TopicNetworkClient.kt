/*
 * Implements ConversationTopicApi for one account by building protobuf messages and sending them
 * through that account's ReqManager. Most methods go through send, which wraps the message in a
 * Packet under a numeric command. setTopicAlias instead calls createTopic directly. Every request
 * reports through a ResultObserver, which turns the outcome into one integer for the optional
 * callback. Most update requests share the update builder, so they carry the current time as their
 * op time.
 */
package com.im.chat.recent.net

import com.zenlenix.CallbackUtils.Callback2
import com.zenlenix.database.TopicCategory
import com.im.common.network.tcp.ProtoTcpReqObserver2
import com.im.common.network.tcp.ReqManager
import com.im.common.pbManageCenter.Packet
import im.Topic
import im.TopicMetadata
import im.chat.UpdateTopicReq

/**
 * Topic requests of one account (TopicHelper's server side). Topic and category changes go out as
 * CREATE_TOPIC (357), UPDATE_TOPIC (360), DELETE_TOPIC (356), CREATE_OR_UPDATE_TOPIC_CATEGORY (352),
 * UPDATE_TOPIC_METADATA (353) and DELETE_TOPIC_CATEGORY (354). Each callback gets 0 on success, the
 * server error code on error, 1 for a network exception and -1 for any other exception.
 */
class TopicNetworkClient(private val userId: Long) : ConversationTopicApi {

    override fun setTopicCategory(topicId: String, category: TopicMetadata.Category, callback: Callback2<Int>?) {
        // The single category is wrapped in metadata keyed by topicId, which sits in the
        // metadata's dialog id field.
        send(352, metadata(topicId, listOf(category)), callback)
    }

    fun removeTopicCategory(dialogId: String, categoryId: String, callback: Callback2<Int>?) {
        // The category sent for removal carries only its id, with no name.
        send(354, metadata(dialogId, listOf(TopicMetadata.Category.newBuilder().setId(categoryId).build())), callback)
    }

    override fun setTopicCategories(topicId: String, categories: List<TopicCategory>, callback: Callback2<Int>?) {
        send(353, metadata(topicId, categories.map {
            // A null id or name becomes an empty string, because protobuf-java builder setters
            // throw on null.
            TopicMetadata.Category.newBuilder().setId(it.id ?: "").setName(it.name ?: "").build()
        }), callback)
    }

    override fun setTopicPinned(topicId: String, pinned: Boolean, callback: Callback2<Int>?) {
        // pinned is sent as the request's closed flag.
        send(360, update(topicId).setClosed(pinned).build(), callback)
    }

    override fun setTopicName(topicId: String, topicName: String, callback: Callback2<Int>?) {
        send(360, update(topicId).setName(topicName).build(), callback)
    }

    /** Creates a topic named memberId in the group dialog topicId, under category alias. */
    override fun setTopicAlias(topicId: String, memberId: String, alias: String, callback: Callback2<Int>?) {
        // memberId becomes the topic name and alias the position's category id; this request
        // bypasses send and its command numbers.
        val topic = Topic.newBuilder().setTopicId(topicId).setName(memberId)
            .setPosition(Topic.Position.newBuilder().setCategoryId(alias)).build()
        ReqManager.getInstance(userId).createTopic(topic, ResultObserver(callback))
    }

    override fun setTopicHidden(topicId: String, hidden: Boolean, callback: Callback2<Int>?) {
        // hidden is sent as the archived flag.
        send(360, update(topicId).setArchived(hidden).build(), callback)
    }

    override fun setTopicTimeRange(topicId: String, startTime: Long, endTime: Long, callback: Callback2<Int>?) {
        // This request skips update, so its op time is startTime rather than the clock, and
        // endTime goes into muteUntil.
        send(360, UpdateTopicReq.newBuilder().setTopicId(topicId).setOpTime(startTime).setMuteUntil(endTime).build(), callback)
    }

    /** Deletes the topic. */
    override fun clearTopicUnread(topicId: String, callback: Callback2<Int>?) {
        // Sent as a Topic with its deleted flag set, not as an update request.
        send(356, Topic.newBuilder().setTopicId(topicId).setDeleted(true).build(), callback)
    }

    /** Renames the topic. */
    override fun setTopicDraft(topicId: String, draft: String, callback: Callback2<Int>?) {
        send(360, update(topicId).setName(draft).build(), callback)
    }

    /** Moves the topic into category successStatus at order msgSeq. */
    override fun setTopicReadPosition(topicId: String, successStatus: String, msgSeq: Long, callback: Callback2<Int>?) {
        // successStatus becomes the category id and msgSeq becomes the order within that category.
        send(360, update(topicId).setPosition(
            Topic.Position.newBuilder().setCategoryId(successStatus).setOrder(msgSeq)).build(), callback)
    }

    private fun update(topicId: String): UpdateTopicReq.Builder =
        UpdateTopicReq.newBuilder().setTopicId(topicId).setOpTime(System.currentTimeMillis())

    private fun metadata(dialogId: String, categories: List<TopicMetadata.Category>): TopicMetadata =
        TopicMetadata.newBuilder().setDialogId(dialogId)
            .setCategories(TopicMetadata.Categories.newBuilder().addAllCategories(categories)).build()

    private fun send(cmd: Int, req: com.google.protobuf.AbstractMessageLite<*, *>, callback: Callback2<Int>?) {
        // The command is narrowed to a short; every command used here, 352 to 360, fits.
        ReqManager.getInstance(userId).send(Packet(cmd.toShort(), req), ResultObserver(callback))
    }

    /**
     * An inner class so that onException can reach this client's userId; a null callback drops
     * every result.
     */
    private inner class ResultObserver(private val callback: Callback2<Int>?) : ProtoTcpReqObserver2<Void>() {
        override fun onSuccess(result: Void?) {
            callback?.onCallBack(0)
        }

        override fun onError(code: Int, packet: Packet?) {
            callback?.onCallBack(code)
        }

        override fun onException(e: Throwable?, showToast: Boolean) {
            // Whether an exception counts as a network exception is decided by this account's
            // ReqManager; showToast is ignored.
            callback?.onCallBack(if (ReqManager.getInstance(userId).isNetworkException(e)) 1 else -1)
        }
    }
}
