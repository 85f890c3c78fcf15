/*
 * Holds a write task for one column update. The task id goes into the inherited type field. The
 * name, text, column and value are bundled in ColumnValues, which turns them into a ContentValues
 * keyed by the column name.
 */
package com.zenlenix.database.search.tasks;

import android.content.ContentValues;

public class ContentRecord extends WriteTask {

    public static class ColumnValues {
        public String name;
        public String text;

        public String column;
        public Object value;

        public ColumnValues(String name, String text, String column, Object value) {
            this.name = name;
            this.text = text;
            this.column = column;
            this.value = value;
        }

        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put(this.column, this.name);
            values.put(this.column, this.text);
            // The column name decides the Java type the value must have. "type" needs an Integer
            // and the id and time columns need a Long; a value of another type makes the cast
            // throw ClassCastException.
            switch (column) {
                case "type":
                    values.put(this.column, (Integer) value);
                    break;

                case "msg_subid":
                case "msg_id":
                case "sender":
                case "send_time":
                case "virtual_index":
                    values.put(this.column, (Long) value);
                    break;

                case "info":
                    // String.valueOf turns a null value into the text "null" rather than a
                    // database NULL.
                    values.put(this.column, String.valueOf(value));
                    break;

                default:
                    break;
            }

            return values;
        }
    }

    public ColumnValues values;

    public ContentRecord(int taskId, String name, String content, String column, Object value) {
        this.type = taskId;
        this.values = new ColumnValues(name, content, column, value);
    }

}
