/*
 * Holds one sort direction, ascending or descending, for message queries.
 */
package com.zenlenix.database.message;

public class IdSort {
    public Type type;

    public IdSort(Type sortType) {
        this.type = sortType;
    }

    public static enum Type {
        ASCEND,
        DESCEND
    }
}
