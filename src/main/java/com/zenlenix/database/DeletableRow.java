/*
 * Base row fields: last update time and a deleted mark.
 */
package com.zenlenix.database;

public class DeletableRow {
    public long updatedTime;
    public boolean deleted;
}
