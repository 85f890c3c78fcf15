package com.zenlenix.database.message;

/**
 * Sort direction for queries ordered by message_id, then sub_id.
 */
public class IdSort {
    public Type sortType;

    public IdSort(Type sortType) {
        this.sortType = sortType;
    }

    public static enum Type {
        ASCEND,
        DESCEND
    }
}
