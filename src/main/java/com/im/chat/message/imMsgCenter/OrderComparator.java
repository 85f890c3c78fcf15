/*
 * Orders InsertTask objects by ascending insertType, so lower types sort first.
 */
package com.im.chat.message.imMsgCenter;

import java.util.Comparator;

// ============================================================================
// Order Comparator
// ============================================================================

public class OrderComparator implements Comparator<ImMessageCache.InsertTask> {
    @Override
    public int compare(ImMessageCache.InsertTask insertTask, ImMessageCache.InsertTask other) {
        // The result is a plain difference; for example, types 1 and 3 give -2.
        return insertTask.insertType - other.insertType;
    }
}
