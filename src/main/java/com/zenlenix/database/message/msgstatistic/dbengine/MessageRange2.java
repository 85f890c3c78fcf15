/*
 * Holds one inclusive span of message ids, startId to endId, together with the row id it has in a
 * range table. It also turns itself into the column values used to insert that row.
 */
package com.zenlenix.database.message.msgstatistic.dbengine;

import android.content.ContentValues;

public class MessageRange2 {
    /**
     * A value of -1 means the range is not stored yet. toContentValues then leaves the id out, so
     * AUTOINCREMENT assigns one.
     */
    public long rangeId = -1;
    public long startId;
    public long endId;


    public MessageRange2(long startId, long endId) {
        // Every id must be positive; a zero or negative value throws. readRanges catches this and
        // returns null for such a row.
        if (startId <= 0 || endId <= 0) {
            throw new RuntimeException("bad params");
        }
        this.startId = startId;
        this.endId = endId;

    }


    public MessageRange2(long rangeId, long startId, long endId) {
        if (rangeId <= 0 || startId <= 0 || endId <= 0) {
            throw new RuntimeException("bad params");
        }
        this.rangeId = rangeId;
        this.startId = startId;
        this.endId = endId;

    }

    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        if (this.rangeId >= 0) {
            contentValues.put(MessageRangeDatabase.ID_COLUMN, this.rangeId);
        }
        contentValues.put(MessageRangeDatabase.START_ID_COLUMN, this.startId);
        contentValues.put(MessageRangeDatabase.END_ID_COLUMN, this.endId);
        return contentValues;
    }
}
