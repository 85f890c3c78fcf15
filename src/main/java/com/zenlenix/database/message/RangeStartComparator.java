/*
 * Orders MessageMappingEntry objects by ascending idFrom, boxing it to Long for the comparison;
 * entries with equal idFrom compare as equal.
 */
package com.zenlenix.database.message;

import java.util.Comparator;

import com.zenlenix.database.message.config.MessageMappingEntry;

public class RangeStartComparator implements Comparator<MessageMappingEntry> {

    @Override
    public int compare(MessageMappingEntry o1, MessageMappingEntry o2) {
        return Long.valueOf(o1.idFrom).compareTo(o2.idFrom);
    }
}
