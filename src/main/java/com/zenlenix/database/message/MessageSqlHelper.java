/*
 * Static helpers that build WHERE fragments and a SELECT statement for message tables, writing id
 * values straight into the SQL text. Key and id-list conditions can be ANDed with an extra
 * condition from the caller. buildSelectQuery wraps a condition into a full query ordered by
 * message_id and sub_id, leaving the table name as a %s placeholder to fill in later.
 */
package com.zenlenix.database.message;

import android.text.TextUtils;
import android.util.Pair;

import java.util.List;

public class MessageSqlHelper {
    /**
     * Produces an OR of exact (message_id, sub_id) matches, one per pair, ANDed with exCondition
     * when that is non-empty. With no pairs and no extra condition the result is an empty string.
     */
    public static String buildMessageKeyCondition(List<Pair<Long, Long>> tableKeys, String exCondition) {
        StringBuilder builder = new StringBuilder();
        if (tableKeys != null && tableKeys.size() > 0) {
            builder.append(" (");
            for (Pair<Long, Long> key : tableKeys) {
                builder.append("(");
                builder.append("message_id");
                builder.append("=");
                builder.append(key.first);
                builder.append(" AND ");
                builder.append("sub_id");
                builder.append("=");
                builder.append(key.second);
                builder.append(") OR ");
            }
            // Cuts the OR from the trailing ") OR " but keeps its spaces. Pairs (5,1) and (6,2)
            // give " ((message_id=5 AND sub_id=1) OR (message_id=6 AND sub_id=2)  )".
            builder.delete(builder.length() - 3, builder.length() - 1);
            builder.append(")");
        }
        if (!TextUtils.isEmpty(exCondition)) {
            if (builder.length() > 0) {
                builder.append(" AND ");
            }
            builder.append(exCondition);
        }
        return builder.toString();
    }

    /**
     * A negative receiverUid skips the sub_id filter. The filter is also skipped when the id list
     * is null or empty, since it is added only inside that branch. Ids [3, 4] with receiverUid 9
     * give message_id IN(3,4) AND sub_id=9.
     */
    public static String buildMessageIdInCondition(List<Long> messageIdList, String exCondition, long receiverUid) {
        StringBuilder builder = new StringBuilder();
        if (messageIdList != null && messageIdList.size() > 0) {
            builder.append("message_id");
            builder.append(" IN(");
            for (Long messageId : messageIdList) {
                builder.append(messageId.longValue());
                builder.append(",");
            }
            // Removes the comma after the last id.
            builder.deleteCharAt(builder.length() - 1);
            builder.append(")");
            if (receiverUid >= 0) {
                builder.append(" AND ");
                builder.append("sub_id");
                builder.append("=" + receiverUid);
            }
        }
        if (!TextUtils.isEmpty(exCondition)) {
            if (builder.length() > 0) {
                builder.append(" AND ");
            }
            builder.append(exCondition);
        }
        return builder.toString();
    }

    /**
     * Only the first IdSort is read; a null first entry or no sorts at all both mean ascending.
     * '%s' stays in the text, so the result must be formatted with a table name before it can run.
     */
    public static String buildSelectQuery(String whereCondition, IdSort... idSorts) {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT * FROM ");
        builder.append("'%s'");
        if (!TextUtils.isEmpty(whereCondition)) {
            builder.append(" WHERE ");
            builder.append(whereCondition);
        }
        if (idSorts != null && idSorts.length > 0) {
            IdSort sort = idSorts[0];
            if (sort == null || sort.type == IdSort.Type.ASCEND) {
                builder.append(" ORDER BY message_id ASC, sub_id ASC");
            } else {
                builder.append(" ORDER BY message_id DESC, sub_id DESC");
            }
        } else {
            builder.append(" ORDER BY message_id ASC, sub_id ASC");
        }
        return builder.toString();
    }
}
