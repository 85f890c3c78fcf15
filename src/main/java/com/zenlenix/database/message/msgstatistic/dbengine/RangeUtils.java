/*
 * Merges message ranges that overlap or touch. insertRanges uses mergeAll, which sorts its list in
 * place, to fold a new range into the stored rows it meets.
 */
package com.zenlenix.database.message.msgstatistic.dbengine;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RangeUtils {

    /**
     * Returns the union, with no row id, or null when the spans neither overlap nor adjoin. For
     * example, [1,4] and [5,9] give [1,9], while [1,3] and [5,9] give null.
     */
    public static MessageRange2 mergeRanges(MessageRange2 source, MessageRange2 target) {
        if (source == null || target == null || (source.startId > target.endId
                || source.endId < target.startId) && source.startId != target.endId + 1 && source.endId != target.startId - 1) {
            return null;
        }
        return new MessageRange2(Math.min(source.startId, target.startId), Math.max(source.endId, target.endId));
    }

    public static MessageRange2 mergeAll(MessageRange2 source, List<MessageRange2> list) {
        if (source == null || list == null || list.size() <= 0) {
            return null;
        }
        Collections.sort(list, new Comparator<MessageRange2>() {
            @Override
            public int compare(MessageRange2 messagerange2, MessageRange2 messagerange22) {
                if (messagerange2.startId < messagerange22.startId) return -1;
                if (messagerange2.startId > messagerange22.startId) return 1; else return 0;
            }
        });
        MessageRange2 newrange = source;
        for (int i = 0; i < list.size(); i++) {
            MessageRange2 messagerange2 = list.get(i);
            MessageRange2 merge = mergeRanges(newrange, messagerange2);
            if (merge != null) {
                // When the merge reaches further left, i becomes -1 so the loop restarts at index
                // 0 and rechecks earlier entries that did not merge before.
                if (merge.startId < newrange.startId) {
                    i = -1;
                }
                newrange = merge;
            }

        }
        return newrange;
    }


}
