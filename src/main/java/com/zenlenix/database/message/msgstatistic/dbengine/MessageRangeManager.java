/*
 * Front end over MessageRangeDatabase for one user: its constructor opens the range database, and
 * adds, deletes and range queries are forwarded to it. contains and filterExisting run their own
 * one-row lookup on the database handle taken at construction, after ensureTable has resolved the
 * table.
 */
package com.zenlenix.database.message.msgstatistic.dbengine;

import android.database.Cursor;
import android.text.TextUtils;

import com.zenlenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class MessageRangeManager {

    private final MessageRangeDatabase rangeDb;
    /**
     * Taken once in the constructor. It is null if opening failed; ensureTable then returns null
     * and contains answers false.
     */
    private SQLiteDatabase database = null;

    public MessageRangeManager(Long userId) {
        rangeDb = new MessageRangeDatabase(userId);
        database = rangeDb.getDatabase();
    }

    public boolean add(String tableName, MessageRange2 range) {
        List<MessageRange2> list = new ArrayList<>();
        list.add(range);
        return addAll(tableName, list);
    }

    public boolean addAll(String tableName, List<MessageRange2> ranges) {
        return rangeDb.addAll(tableName, ranges);
    }

    public void delete(String tableName) {
        rangeDb.delete(tableName);
    }

    public void close() {
        if (rangeDb != null) {
            rangeDb.close();
        }
    }

    /**
     * True when some stored range covers id; SELECT 1 with LIMIT 1 only tests whether such a row
     * exists. Errors are logged and give false.
     */
    public boolean contains(String tableName, Long id) {
        if (TextUtils.isEmpty(tableName)) {
            return false;
        }
        Cursor cursor = null;
        boolean inRange = false;
        try {
            RangeTable rangeTable = rangeDb.ensureTable(tableName);
            if (rangeTable == null) {
                return false;
            }
            cursor = database.rawQuery("SELECT 1 from " + rangeTable.quotedTableName() + " WHERE start_id<=? AND end_id>=? LIMIT 1", new String[]{id + "", id + ""});
            inRange = cursor.getCount() > 0;

        } catch (Exception e) {
            LogUtils.logException(e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return inRange;
    }

    public List<MessageRange2> getOverlapping(String tableName, MessageRange2 range) {
        if (range == null) return Collections.emptyList();

        return rangeDb.queryOverlapping(tableName, range);
    }


    /**
     * Returns the partitionIds pair for this one range: index 0 holds ids not yet covered, index 1
     * the covered ones. The result is null when the range is null or no map came back.
     */
    public List<List<Long>> getSplitIds(String tableName, MessageRange2 messagerange2) {
        if (messagerange2 == null) return null;
        List<MessageRange2> ranges = new ArrayList<>();
        ranges.add(messagerange2);

        final Map<MessageRange2, List<List<Long>>> indexMessageRangeMap = rangeDb.partitionIds(tableName, ranges);
        if (indexMessageRangeMap != null
                && indexMessageRangeMap.size() > 0
                ) {

            return indexMessageRangeMap.get(messagerange2);
        }
        return null;

    }

    public Map<MessageRange2, List<List<Long>>> partitionIds(String tableName
            , List<MessageRange2> toAdd) {
        return rangeDb.partitionIds(tableName, toAdd);
    }

    public List<MessageRange2> getAll(String tableName) {
        return rangeDb.getAll(tableName);
    }

    /**
     * Keeps, in input order, the ids that some stored range covers, issuing one contains query per
     * id.
     */
    public List<Long> filterExisting(String tableName, List<Long> ids) {
        List<Long> res = new ArrayList<>();
        for (Long id : ids) {
            if (contains(tableName, id)) {
                res.add(id);
            }
        }
        return res;
    }

    /**
     * findRange applies LIMIT 1, so the list holds at most one range. The result is null when
     * messageid is not positive, the name is null, or no range covers the id.
     */
    public MessageRange2 getSingle(String tableName, long messageid) {
        if (messageid > 0 && tableName != null) {
            List<MessageRange2> messageRange2List = rangeDb.findRange(tableName, messageid);
            if (messageRange2List != null && messageRange2List.size() == 1) {
                return messageRange2List.get(0);
            }

        }
        return null;
    }

}
