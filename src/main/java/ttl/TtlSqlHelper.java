/*
 * Builds and reads the SQL for finding messages that carry a time-to-live. buildTtlWhereClause
 * produces the condition text, buildSelectSql puts a five-column SELECT from the quoted table in
 * front of a given clause, and readMessageRecords turns the resulting cursor into TtlMessage
 * objects. The reading depends on the column order fixed by that SELECT, since values are read by
 * index.
 */
package ttl;

import android.database.Cursor;

import com.zenlenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class TtlSqlHelper {
    /**
     * These indexes follow the column order of the SELECT in buildSelectSql; reordering either
     * side breaks readMessageRecords.
     */
    private static final int COLUMN_MESSAGE_ID = 0;
    private static final int COLUMN_CLIENT_MESSAGE_ID = 1;
    private static final int COLUMN_TRIGGER_TTL_TIME = 2;
    private static final int COLUMN_TTL = 3;
    private static final int COLUMN_SIGNAL_STATE = 4;

    public static String buildTtlWhereClause(String tableName, List<MessageIdRange> ranges,
                                             long currentTime) {
        // Expects at least one range, because the two deletions below assume the text ends in a
        // trailing OR. Example: ranges (1,5) and (9,9) with time 100 give "( (message_id>=1 AND
        // message_id<=5) OR (message_id>=9 AND message_id<=9) ) AND (trigger_ttl_time>100 OR
        // trigger_ttl_time=0) AND sub_id=0 AND ttl>0".
        StringBuilder sb = new StringBuilder(" ");
        sb.append(" (");
        for (MessageIdRange range : ranges) {
            sb.append(" (")
                    .append("message_id").append(">=").append(range.startId)
                    .append(" AND ").append("message_id").
                    append("<=").append(range.endId).append(") OR");
        }
        // drop the trailing "OR"
        sb.deleteCharAt(sb.length() - 1);
        // The two single-character deletions remove "R" and then "O", leaving the space that came
        // before them.
        sb.deleteCharAt(sb.length() - 1);
        // Keeps rows whose trigger time is still later than currentTime or is unset (0), whose
        // sub_id is 0 and whose ttl is positive.
        sb.append(") AND (")
                .append("trigger_ttl_time").append(">").append(currentTime)
                .append(" OR ").append("trigger_ttl_time").append("=0")
                .append(") AND ").append("sub_id").append("=0")
                .append(" AND ").append("ttl").append(">0");

        return sb.toString();
    }

    public static String buildSelectSql(String tableName, String whereClause) {
        // The column order must match the COLUMN_ constants; the clause is appended directly after
        // the quoted table name.
        return "SELECT message_id,client_message_id,trigger_ttl_time,ttl,msg_signal_state_enum FROM '"
                + tableName + "' "
                + whereClause;
    }

    public static List<TtlMessage> readMessageRecords(String tableName, android.database.Cursor cursor) {
        List<TtlMessage> resultList = null;
        // A null or already-closed cursor returns null without being touched; an open cursor with
        // no rows gives an empty list.
        if (cursor != null && !cursor.isClosed()) {
            try {
                resultList = new ArrayList<>();
                // Checking the count first keeps the do-while from reading a row on an empty
                // cursor.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        long messageId = cursor.getLong(COLUMN_MESSAGE_ID);
                        String guid = cursor.getString(COLUMN_CLIENT_MESSAGE_ID);
                        long triggerTtlTime = cursor.getLong(COLUMN_TRIGGER_TTL_TIME);
                        long ttl = cursor.getLong(COLUMN_TTL);
                        int signalState = cursor.getInt(COLUMN_SIGNAL_STATE);
                        TtlMessage ttlMessage = new TtlMessage();
                        ttlMessage.tableName = tableName;
                        ttlMessage.messageId = messageId;
                        ttlMessage.clientMessageId = guid;
                        ttlMessage.triggerTtlTime = triggerTtlTime;
                        ttlMessage.ttl = ttl;
                        ttlMessage.signalState = signalState;
                        resultList.add(ttlMessage);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                LogUtils.logException(e);
                // Any read error is logged and null is returned, which throws away rows already
                // collected.
                resultList = null;
            } finally {
                // Once the open check passes, the cursor is closed on every path, so callers must
                // not use it afterwards.
                cursor.close();
            }
        }
        return resultList;
    }

    /**
     * Inclusive id bounds; a startId greater than endId matches no row in the built clause.
     */
    public static class MessageIdRange {
        public long startId;
        public long endId;

        public MessageIdRange(long startId, long endId) {
            super();
            this.startId = startId;
            this.endId = endId;
        }
    }

}
