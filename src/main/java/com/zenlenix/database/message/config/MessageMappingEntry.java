/*
 * Holds one mapping row in memory: the database and table holding a dialog's messages, with that
 * slice's time range, id range, count and remark. toContentValues produces the columns
 * MessageConfigDb writes, taking database name and dialog id as arguments; flag and tableIndex are
 * never written.
 */
package com.zenlenix.database.message.config;

import android.content.ContentValues;

/**
 * Description: 对单个消息表的设置关系<br>
 */

public class MessageMappingEntry {

	public String dbName;
	public int flag;
	public String tableName;
	public int tableIndex;

	public long timeFrom;
	public long timeTo;

	public long idFrom;
	public long idTo;

	public long count;
	public String remark;

	public ContentValues toContentValues(String dbName, String dialogId) {
		ContentValues cv = new ContentValues();
		cv.put(MessageConfigDb.KEY_DB_NAME, dbName);
		cv.put(MessageConfigDb.KEY_TABLE_NAME, tableName);
		cv.put(MessageConfigDb.KEY_DIALOG_ID, dialogId);

		cv.put(MessageConfigDb.KEY_TIME_FROM, timeFrom);
		cv.put(MessageConfigDb.KEY_TIME_TO, timeTo);
		cv.put(MessageConfigDb.KEY_ID_FROM, idFrom);
		cv.put(MessageConfigDb.KEY_ID_TO, idTo);
		cv.put(MessageConfigDb.KEY_COUNT, count);
		cv.put(MessageConfigDb.KEY_REMARK, remark);
		return cv;
	}
}
