/*
 * Builds SQLite query strings that count messages per day bucket of send_time, then turns the
 * resulting cursors into per-day summaries. Every query leaves the table name as a quoted '%s'
 * placeholder for String.format, and selects count, minimum send_time, message_id, sub_id and
 * client_message_id in the order readDayRows reads by index. groupByDay folds those rows into a
 * map keyed by day start, summing counts when a day is already present, so results from several
 * cursors can be merged into one map.
 */
package app.database.query;

import android.database.Cursor;
import android.text.TextUtils;

import com.zenlenix.database.message.searchbytime.MsgBeanForTime;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgTimeQueries {
    /**
     * 一天的毫秒数
     */
    public static final int MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

    public static final int CODE_ZERO = 0;
    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    public static final int CODE_THREE = 3;
    public static final int CODE_FOUR = 4;

    /**
     * The result has two bind parameters, the inclusive lower and exclusive upper send_time bound,
     * and still needs String.format to fill in the table name. complateSql is appended after ' and
     * ', so it must be a bare condition; the filter helpers below already start with AND and do
     * not fit here.
     */
    public static String buildTimeRangeQuery(String complateSql) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT COUNT(*), MIN(")
                .append("send_time").append("),").append("message_id").append(",")
                .append("sub_id").append(",")
                .append("client_message_id")
                .append(" FROM ")
                .append("'%s'")
                .append(" WHERE ")
                .append("send_time")
                .append(">=? AND ")
                .append("send_time")
                .append("<? AND deleted=0 and server_type<>'Edit' and not_show_in_ui=0");
        if (!TextUtils.isEmpty(complateSql)) {
            sql.append(" and " + complateSql);
        }
        // One row per day bucket; with MIN() in the select, SQLite takes the bare message columns
        // from the row holding the minimum send_time, and DESC puts the newest days first.
        sql.append(" GROUP BY (")
                .append("send_time")
                .append("/").append(MILLIS_PER_DAY)
                .append(") ORDER BY ")
                .append("send_time")
                .append(" DESC");
        return sql.toString();
    }

    /**
     * Returns ' AND discussion_id=<id>' for positive ids, for example 42 gives ' AND
     * discussion_id=42'. Zero or negative ids give an empty string, which means no restriction.
     */
    public static String discussionFilter(long discussionId) {
        if (discussionId > 0) {
            return new StringBuilder()
                    .append(" AND ").append("discussion_id")
                    .append("=").append(discussionId)
                    .toString();
        }
        return "";
    }

    /**
     * Null or empty arrays give an empty string. For {1, 3}, the loop writes ' AND type IN(1,3,',
     * the trailing comma is removed, and ' )' closes the list to give ' AND type IN(1,3 )'.
     */
    public static String typeFilter(int[] types) {
        if (types == null || types.length <= 0) {
            return "";
        }
        StringBuilder sql = new StringBuilder();
        sql.append(" AND ");
        if (types.length > 0) {
            sql.append("type").append(" IN(");
            for (int d : types) {
                sql.append(d).append(",");
            }
            sql.deleteCharAt(sql.length() - 1);
            sql.append(" )");
        }
        return sql.toString();
    }


    /**
     * Has two %s placeholders: the first is the table name, the second takes extra conditions such
     * as the joined outputs of discussionFilter and typeFilter, or an empty string. Unlike
     * buildTimeRangeQuery it has no time bounds, and it also drops 'Revoke' rows and rows with
     * content_format_ver 3 and ttl at most 0.
     */
    public static String DAY_GROUP_QUERY = "SELECT COUNT(*), MIN(" + "send_time" + ")," +
            "message_id" + "," + "sub_id" + "," +
            "client_message_id" + " FROM " +
            "'%s'" + " WHERE " +
            "deleted" + "=0" + " and server_type<>'Edit'" + " and server_type<>'Revoke' and not_show_in_ui=0" +
            " and not (content_format_ver=3 and ttl<=0)" + " %s " + " GROUP BY (" +
            "send_time" + "/" + MILLIS_PER_DAY + ") ORDER BY " +
            "send_time" + " DESC";

    /**
     * The type list and the link flag are wrapped in parentheses, so the later deleted,
     * server_type and visibility conditions apply to both branches of the OR. Only the table-name
     * %s remains to be filled.
     */
    public static String buildFilteredDayQuery() {
        return new StringBuilder()
                .append("SELECT COUNT(*), MIN(").append("send_time").append("),")
                .append("message_id").append(",")
                .append("sub_id").append(",")
                .append("client_message_id")
                .append(" FROM ").append("'%s'")
                .append(" WHERE ")
                .append("(")
                .append("type").append(" IN(")
                .append("1").append(",")
                .append("2").append(",")
                .append("3").append(",")
                .append("6")
                .append(" ) OR ")
                .append("has_url_link_info").append("==1)")
                .append(" AND ")
                .append("deleted").append("=0").append(" and server_type<>'Edit'")
                .append(" and not_show_in_ui=0").append(" and not (content_format_ver=3 and ttl<=0)")
                .append(" GROUP BY (").append("send_time")
                .append("/").append(MILLIS_PER_DAY)
                .append(") ORDER BY ")
                .append("send_time")
                .append(" DESC")
                .toString();

    }

    /**
     * query by day group
     *
     * @param cursor String[columns] = new String[]{
     *               "COUNT(*)",
     *               "MIN(send_time)",
     *               "message_id",
     *               "sub_id",
     *               "client_message_id"
     *               };
     *               the cursor is closed afterwards
     * @return one entry per row, or null if the cursor is unusable or reading fails
     */
    public static List<MsgBeanForTime> readDayRows(Cursor cursor) {
        // A null or closed cursor returns null. An exception while reading also ends in null,
        // because the catch only logs and control falls through to the final return.
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToFirst();
            try {
                List<MsgBeanForTime> items = new ArrayList<>();
                // An empty cursor gives an empty list, not null.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        MsgBeanForTime item;
                        int count = cursor.getInt(0);
                        long firstId = cursor.getLong(2);
                        long firstSubId = cursor.getLong(3);
                        String firstMsgUuid = cursor.getString(4);
                        long timeMs = cursor.getLong(1);
                        item = new MsgBeanForTime();
                        item.count = count;
                        item.firstMsgId = firstId;
                        item.firstMsgSubId = firstSubId;
                        item.firstMsgUuid = firstMsgUuid;
                        // Positive minimums are floored to the UTC day boundary, for example
                        // 90,000,000 ms becomes 86,400,000. Non-positive ones leave startTimeMs
                        // unset.
                        if (timeMs > 0) {
                            item.startTimeMs = timeMs - (timeMs % MILLIS_PER_DAY);
                        }
                        items.add(item);
                    } while (cursor.moveToNext());
                }
                return items;
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                // The cursor is closed on every path through the try, so callers must not reuse it
                // after this method.
                cursor.close();
            }
        }
        return null;
    }

    /**
     * @param timeArrayMap map to merge into; a new one is created if it is null
     * @param cursor       String[] columns;
     *                     columns[0] = "COUNT(*)";
     *                     columns[1] = "MIN(send_time)";
     *                     columns[2] = "message_id";
     *                     columns[3] = "sub_id";
     *                     columns[4] = "client_message_id";
     * @return the merged map, keyed by day start
     */
    public static Map<String, MsgBeanForTime> groupByDay(Map<String, MsgBeanForTime> timeArrayMap, Cursor cursor) {
        // A null or closed cursor returns the input map unchanged, which may still be null.
        if (cursor == null || cursor.isClosed()) {
            return timeArrayMap;
        }
        if (timeArrayMap == null) {
            timeArrayMap = new HashMap<>();
        }
        // readDayRows closes the cursor, and a null result leaves the map as it was.
        List<MsgBeanForTime> dayRows = readDayRows(cursor);
        if (dayRows == null) {
            return timeArrayMap;
        }
        for (MsgBeanForTime row : dayRows) {
            // Rows are keyed by TimeUtils' day start for their floored time, and rows where that
            // value is zero or negative are dropped.
            long day = TimeUtils.getDayStartFromMillis(row.startTimeMs);
            if (day <= 0) {
                continue;
            }
            String time = String.valueOf(day);
            if (!TextUtils.isEmpty(time)) {
                MsgBeanForTime info = timeArrayMap.get("" + time);
                if (info == null) {
                    // The row object itself is stored, so later merges for the same day change it
                    // in place.
                    timeArrayMap.put(time, row);
                } else {
                    // Merging keeps the summed count, the larger message_id and the smaller
                    // sub_id. For example, (count 3, id 10, sub 5) merged with (2, 12, 4) gives
                    // (5, 12, 4).
                    info.count += row.count;
                    info.firstMsgId = info.firstMsgId > row.firstMsgId ? info.firstMsgId : row.firstMsgId;
                    info.firstMsgSubId = info.firstMsgSubId < row.firstMsgSubId ? info.firstMsgSubId : row.firstMsgSubId;
                }
            }
        }

        return timeArrayMap;
    }

}
