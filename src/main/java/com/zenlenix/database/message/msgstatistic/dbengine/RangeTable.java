/*
 * Derives the SQL names for one range key. tableKeyName matches the unquoted names loadTables
 * reads, while the single-quoted forms go into SQL text.
 */
package com.zenlenix.database.message.msgstatistic.dbengine;

public class RangeTable {
    public String rangeKey;

    public RangeTable(String rangeKey) {
        this.rangeKey = rangeKey;

    }

    public String indexName(boolean start) {
        return "'" + MessageRangeDatabase.TABLE_PREFIX + rangeKey + (start ? "_start_index" : "_end_index") + "'";
    }

    public String tableKeyName() {
        return MessageRangeDatabase.TABLE_PREFIX + rangeKey;
    }

    public String quotedTableName() {
        return "'" + MessageRangeDatabase.TABLE_PREFIX + rangeKey + "'";
    }
}
