/*
 * Declares the asynchronous calls that change a topic's state, each keyed by topicId and reporting
 * an Int outcome through a nullable Callback2; this interface sets no rule on the order of calls.
 */
package com.im.chat.recent.net

import com.zenlenix.CallbackUtils.Callback2
import com.zenlenix.database.TopicCategory
import im.TopicMetadata

interface ConversationTopicApi {
    fun setTopicCategory(topicId: String, category: TopicMetadata.Category, callback: Callback2<Int>?)

    /**
     * 设置话题多个话题分类
     */
    fun setTopicCategories(topicId: String, categories: List<TopicCategory>, callback: Callback2<Int>?)
    fun setTopicPinned(topicId: String, pinned: Boolean, callback: Callback2<Int>?)
    fun setTopicName(topicId: String, topicName: String, callback: Callback2<Int>?)
    /**
     * Unlike the other setters, this also takes a memberId, so the alias belongs to a topic and
     * member pair rather than to the topic alone.
     */
    fun setTopicAlias(topicId: String, memberId: String, alias: String, callback: Callback2<Int>?)
    fun setTopicHidden(topicId: String, hidden: Boolean, callback: Callback2<Int>?)

    /**
     * Both bounds are Long values; the interface itself enforces no ordering between startTime and
     * endTime.
     */
    fun setTopicTimeRange(topicId: String, startTime: Long, endTime: Long, callback: Callback2<Int>?)

    fun clearTopicUnread(topicId: String, callback: Callback2<Int>?)

    fun setTopicDraft(topicId: String, draft: String, callback: Callback2<Int>?)

    /**
     * 更新话题读取位置
     */
    fun setTopicReadPosition(topicId: String, successStatus: String, msgSeq: Long, callback: Callback2<Int>?)
}
