/*
 * Builds a per-day summary for one key: for each local day with rows, how many rows fall on it,
 * its earliest message, and media identifiers for that day. execute runs two queries.
 * readMsgEntries and readMediaEntries turn each cursor into one bean per row with its time cut
 * back to midnight, and buildDateMap folds those beans into a map keyed by the day as a string.
 * The cancelled flag is checked between stages so a long build can stop early.
 */
package com.zenlenix.database.search.tasks;

import android.text.TextUtils;

import com.zenlenix.database.message.searchbytime.MsgBeanForTime;
import com.zenlenix.database.search.ftsdb.SearchFtsDb;
import com.zenlenix.database.search.tasks.Task2.Callback2;
import com.zenlenix.database.util.DbUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;

public class QueryExistMsgDateMapTask extends SearchTask<Map<String, MsgBeanForTime>> {

    public QueryExistMsgDateMapTask(
            String key,
            Callback2<Map<String, MsgBeanForTime>> callback) {
        super(key, null, null, null, null, null, null, null, callback);
    }

    /**
     * Truncates a millisecond timestamp to midnight in the device's default time zone, using a
     * fresh Calendar on each call. For example, 14:35:20.123 becomes 00:00:00.000 on the same day,
     * so every row from one local day shares a start time.
     */
    private long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Reads the columns in fixed order: date, message id, sub id, uuid. It returns null for a null
     * or closed cursor or on a read error, and an empty list for zero rows. Once reading starts,
     * the cursor is closed in the finally block.
     */
    private List<MsgBeanForTime> readMediaEntries(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) return null;
        List<MsgBeanForTime> entries = null;
        try {
            entries = new ArrayList<>();
            // Checking getCount first keeps the do-while from reading a row out of an empty
            // cursor.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    long date = cursor.getLong(0);
                    long msgId = cursor.getLong(1);
                    long subId = cursor.getLong(2);
                    String uuid = cursor.getString(3);
                    MsgBeanForTime bean = new MsgBeanForTime();
                    bean.firstMediaMsgId = msgId;
                    bean.firstMediaSubId = subId;
                    bean.firstMediaUuid = uuid;
                    //  开始时间
                    if (date > 0) {
                        long startTime = startOfDay(date);
                        bean.startTimeMs = startTime;
                    }
                    entries.add(bean);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        } finally {
            cursor.close();
        }
        return entries;
    }
    /**
     * Uses the same row layout and cleanup as readMediaEntries, but fills the message fields and a
     * per-row count instead of the media fields.
     */
    private List<MsgBeanForTime> readMsgEntries(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) return null;
        List<MsgBeanForTime> entries = null;
        try {
            entries = new ArrayList<>();
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    long date = cursor.getLong(0);
                    long msgId = cursor.getLong(1);
                    long subId = cursor.getLong(2);
                    String uuid = cursor.getString(3);
                    MsgBeanForTime entry = new MsgBeanForTime();
                    // Each row contributes 1, and buildDateMap adds these up per day. For
                    // example, three rows on one day end at 3.
                    entry.count = 1;
                    entry.firstMsgId = msgId;
                    entry.firstMsgSubId = subId;
                    entry.firstMsgUuid = uuid;
                    //  开始时间
                    if (date > 0) {
                        long startTime = startOfDay(date);
                        entry.startTimeMs = startTime;
                    }
                    entries.add(entry);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        } finally {
            cursor.close();
        }
        return entries;
    }

    /**
     * Returns an empty map if either cursor is null or closed, and null as soon as cancellation is
     * seen. The first cursor supplies message rows and the second supplies media rows.
     */
    private Map<String, MsgBeanForTime> buildDateMap(Cursor cursor, Cursor cursorMedia) {
        Map<String, MsgBeanForTime> map = new HashMap<>();
        if (cursor == null || cursor.isClosed() || cursorMedia == null || cursorMedia.isClosed()) return map;

        if (cancelled) return null;

        List<MsgBeanForTime> entries = this.readMsgEntries(cursor);

        //  消息
        for (MsgBeanForTime entry : entries) {
            if (cancelled) return null;
            long dateKey = TimeUtils.getDayStartFromMillis(entry.startTimeMs);
            // Rows whose day key is zero or negative are left out, so they are neither counted nor
            // shown as a day.
            if (dateKey <= 0) continue;
            String key = String.valueOf(dateKey);
            if (TextUtils.isEmpty(key)) continue;
            // The first entry for a day is stored as is and becomes the accumulator that later
            // rows on that day add into.
            MsgBeanForTime entryPrev = map.get("" + key);
            if (entryPrev == null) {
                map.put(key, entry);
            } else {
                // id 最小时的数据会被保存到map上
                entryPrev.count += entry.count;
                // Keeps the smallest message id and breaks ties on the smaller sub id. For
                // example, with (10, 2) stored, a row (10, 1) replaces it and a later (9, 5)
                // replaces that, while (11, 0) changes nothing.
                if (entryPrev.firstMsgId > entry.firstMsgId) {
                    entryPrev.firstMsgId = entry.firstMsgId;
                    entryPrev.firstMsgSubId = entry.firstMsgSubId;
                    entryPrev.firstMsgUuid = entry.firstMsgUuid;
                } else if (entryPrev.firstMsgId == entry.firstMsgId) {
                    if (entryPrev.firstMsgSubId > entry.firstMsgSubId) {
                        entryPrev.firstMsgId = entry.firstMsgId;
                        entryPrev.firstMsgSubId = entry.firstMsgSubId;
                        entryPrev.firstMsgUuid = entry.firstMsgUuid;
                    }
                }
            }
        }

        if (cancelled) return null;

        //  媒体消息
        List<MsgBeanForTime> mediaEntries = this.readMediaEntries(cursorMedia);
        // Media rows only fill days that already have a message entry, so days without messages
        // get no media. When several media rows share a day, each overwrites the one before, so
        // the last row in cursor order wins.
        for (MsgBeanForTime entry : mediaEntries) {
            if (cancelled) return null;
            long dateKey = TimeUtils.getDayStartFromMillis(entry.startTimeMs);
            String key = String.valueOf(dateKey);
            if (map.containsKey(key)) {
                MsgBeanForTime entryPrev = map.get(key);
                if (entryPrev != null) {
                    entryPrev.firstMediaMsgId = entry.firstMediaMsgId;
                    entryPrev.firstMediaSubId = entry.firstMediaSubId;
                    entryPrev.firstMediaUuid = entry.firstMediaUuid;
                }
            }
        }
        return map;
    }

    @Override
    public void execute(SearchFtsDb ftsDb) {
        // A null database or a task cancelled before it starts reports an error right away.
        if (ftsDb == null || cancelled) {
            if (callback != null) callback.onError();
            return;
        }

        try {
            Map<String, MsgBeanForTime> result = new HashMap<>();
            DbUtil.logSearchForQuery("******************* QueryExistMsgDateMapTask start *******************");

            long queryStart = System.currentTimeMillis();
            Cursor cursor = null;
            Cursor cursorMsg = null;
            try {
                long queryBegin = System.currentTimeMillis();
                // Both queries take the same key. buildDateMap reads the uuid query's rows as
                // messages and the dialog query's rows as media.
                cursor = ftsDb.queryByUuid(keyword);
                cursorMsg = ftsDb.queryByDialog(keyword);
                // If either query returns null or the task is cancelled here, result stays the
                // empty map and onSuccess still runs with it.
                if (!cancelled && cursor != null && cursorMsg != null) {
                    DbUtil.logSearchForQuery("QueryExistMsgDateMapTask 1 --- query cost time:" + (System.currentTimeMillis() - queryBegin));
                    result = this.buildDateMap(cursor, cursorMsg);
                    DbUtil.logSearchForQuery("QueryExistMsgDateMapTask 2 --- read cost time:" + (System.currentTimeMillis() - queryBegin));
                }
            } catch (Exception e) {
                LogUtils.logException(e);
                if (callback != null) callback.onError();
                return;
            } finally {
                // The read helpers close the cursors themselves. Closing here also covers paths
                // where they were never reached, such as cancellation or a failure before reading.
                if (cursor != null) {
                    cursor.close();
                }

                if (cursorMsg != null) {
                    cursorMsg.close();
                }
            }
            DbUtil.logSearchForQuery("QueryExistMsgDateMapTask 3 --- total cost time:" + (System.currentTimeMillis() - queryStart));
            if (callback != null) callback.onSuccess(result);
        } catch (Exception e) {
            LogUtils.logException(e);
            if (callback != null) callback.onError();
        }
    }
}
