package topic

import com.zenlenix.database.Conversation
import com.zenlenix.database.TopicCategory

/**
 * One row of a topic group's list: a category header (type 1, with [category]) or a topic
 * (type 0, with [dialog]).
 */
class TopicItem(val type: Int, val category: TopicCategory?, val dialog: Conversation?) {
    /** A header: whether its topics are shown. */
    var isExpanded = true

    /** A topic: ticked in selection mode. */
    var isSelected = false
}
