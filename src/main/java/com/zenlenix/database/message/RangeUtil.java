/*
 * Static helpers for id ranges: bucketRange maps an id to its block of CAPACITY ids, and maxEnd
 * and minStart scan entries for the largest idTo and the smallest idFrom, returning 0 and
 * Long.MAX_VALUE when the list is empty.
 */
package com.zenlenix.database.message;

import java.util.List;

import com.zenlenix.database.message.config.MessageMappingEntry;

public class RangeUtil {

    public static final long CAPACITY = 5000;

    public static long[] bucketRange(long id) {
        // Integer division rounds down, so id 12345 gives start 10000 and end 14999.
        long start = (id / CAPACITY) * CAPACITY;
        return new long[]{start, start + CAPACITY - 1};
    }

    public static long maxEnd(List<MessageMappingEntry> entries) {
        long r = 0;
        for (MessageMappingEntry e : entries) {
            if (r < e.idTo) {
                r = e.idTo;
            }
        }
        return r;
    }

    public static long minStart(List<MessageMappingEntry> entries) {
        long r = Long.MAX_VALUE;
        for (MessageMappingEntry e : entries) {
            if (r > e.idFrom) {
                r = e.idFrom;
            }
        }
        return r;
    }
}
