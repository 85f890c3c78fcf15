/*
 * Records, per user and module, which message tables hold which part of a dialog's history. The
 * records live in an SQLCipher table whose primary key is database name, dialog id and table name.
 * The constructor opens databases/<userId>/<moduleKey> into db, and every later call goes through
 * that one handle. If opening fails, db stays null: insertRecord returns -1, saveRecord false,
 * loadAllMappings null, and the void methods do nothing. saveRecord tries updateRecord and falls
 * back to insertRecord, while loadAllMappings reads every row back as MessageMappingEntry objects
 * grouped by dialog id.
 */
package com.zenlenix.database.message.config;

import android.content.Context;
import android.database.Cursor;

import com.zenlenix.database.message.RangeStartComparator;
import com.zenlenix.database.util.DbUtil;
import com.zenlenix.BaseApplication;
import com.zenlenix.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Description: 单个数据库中消息表映射关系信息　<br>
 */

public class MessageConfigDb {


	private static final String TAG = "MessageConfigDb";
	/**
	 * Held as Object and cast to the SQLCipher SQLiteDatabase at each use; stays null when the
	 * constructor could not open the file.
	 */
	private Object db;
	private String userId;
	private String moduleKey;
	private Context context;


	public MessageConfigDb(String userId, String moduleKey) {
		context = BaseApplication.getInstance().getApplicationContext();
		this.moduleKey = moduleKey;
		this.userId = userId;
		File dbPathUser = context.getDatabasePath(userId);
		String path = dbPathUser.getPath() + File.separator + moduleKey;
		String userDbKey = DbUtil.getUserDbKey(userId, moduleKey);
		try {
			MessageConfigDbHelper helper = new MessageConfigDbHelper(context, path, DB_VERSION);
			db = helper.getWritableDatabase(userDbKey);
			DbUtil.log("MessageConfigDb() success, moduleKey=" + moduleKey);

		} catch (SQLiteException e3) {
			// An SQLite error while opening goes to the shared open-failure handler, leaves db
			// null and is not retried with another key.
			DbUtil.handleDbOpenException(this.userId, path, e3, DbUtil.generateLogInfo(this.userId, path, userDbKey, e3));

		} catch (Exception e) {
			// Any other failure retries once with the user-only key from
			// DbUtil.getUserDbKey(userId); if that also fails db stays null, and the logged stack
			// trace is that of the first exception e.
			try {
				MessageConfigDbHelper helper2 = new MessageConfigDbHelper(context, path, DB_VERSION);
				String databaseKey = DbUtil.getUserDbKey(userId);
				db = helper2.getWritableDatabase(databaseKey);
				DbUtil.log("MessageConfigDb() success with backup lastUpdateTime, moduleKey=" + path);
			} catch (Exception e2) {
				e2.printStackTrace();
				DbUtil.log("MessageConfigDb() failed, moduleKey=" + path + "  excption=" + LogUtils.getStackTrace2(e));
			}

		}

	}


	/**
	 * Version 1 with an empty onUpgrade, and CREATE TABLE IF NOT EXISTS only runs in onCreate, so
	 * editing the schema does not change tables in files that already exist.
	 */
	private static final int DB_VERSION = 1;
	private static final String TABLE_NAME = "history_message_mapping_store";
	public static final String TABLE_PREFIX = "history_";
	public static final String MESSAGE_TABLE_PREFIX = TABLE_PREFIX + "message_store_";
	public static final String KEY_DB_NAME = "db_name";
	public static final String KEY_TABLE_NAME = "table_name";
	public static final String KEY_DIALOG_ID = "dialog_id";
	public static final String KEY_TIME_FROM = "time_from";
	public static final String KEY_TIME_TO = "time_to";
	public static final String KEY_ID_FROM = "id_from";
	public static final String KEY_ID_TO = "id_to";
	public static final String KEY_COUNT = "count";
	public static final String KEY_REMARK = "remark";
	private static final String KEY_TABLE_COUNT = "table_count";

	/**
	 * The composite primary key allows one row per (database name, dialog id, table name); a
	 * second insert of the same triple fails, which is why saveRecord updates first.
	 */
	private static final String CREATE_TABLE_SQL = String.format("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
					KEY_DB_NAME + " TEXT, " +
					KEY_TABLE_NAME + " TEXT, " +
					KEY_DIALOG_ID + " TEXT, " +
					KEY_TIME_FROM + " INTEGER, " +
					KEY_TIME_TO + " INTEGER, " +
					KEY_ID_FROM + " INTEGER, " +
					KEY_ID_TO + " INTEGER, " +
					KEY_COUNT + " INTEGER, " +
					KEY_REMARK + " TEXT,  " +
					"PRIMARY KEY (" + KEY_DB_NAME + " , " + KEY_DIALOG_ID + " , " + KEY_TABLE_NAME + "))");

	/**
	 * SQLCipher helper that creates the mapping table on first open; the passphrase is supplied
	 * later through getWritableDatabase.
	 */
	private class MessageConfigDbHelper extends SQLiteOpenHelper {

		public MessageConfigDbHelper(Context context, String dbName, int version) {
			super(context, dbName, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}


	}

	/**
	 * Platform SQLiteOpenHelper that builds the same table schema in an unencrypted file.
	 */
	public class BackupDbHelper extends android.database.sqlite.SQLiteOpenHelper {

		public BackupDbHelper(Context context, String dbName, android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
			super(context, dbName, factory, version);
		}

		@Override
		public void onCreate(android.database.sqlite.SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_SQL);
		}

		@Override
		public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
		}


	}

	/**
	 * Serves as a template: loadAllMappings replaces its column list with * to read every column.
	 */
	private static final String SELECT_MAPPING_SQL = "select " + KEY_DIALOG_ID + " , " + KEY_DB_NAME + " from " + TABLE_NAME;

	public long insertRecord(String dbName, String dialogId, MessageMappingEntry entry) {
		if (db == null) {
			return -1;
		}
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
		// on a duplicate primary key.
		long rowID = ((SQLiteDatabase) db).insert(TABLE_NAME, null, entry.toContentValues(dbName, dialogId));
		return rowID;
	}

	public void resetTable() {
		if (db == null) {
			return;
		}
		((SQLiteDatabase) db).execSQL("drop table if exists " + TABLE_NAME);
		((SQLiteDatabase) db).execSQL(CREATE_TABLE_SQL);
	}

	public void close() {
		if (db == null) {
			return;
		}
		((SQLiteDatabase) db).close();
	}

	/**
	 * Removes at most one row, because the three values together form the primary key.
	 */
	public void deleteRecord(String dbName, String dialogId, String tableName) {
		if (db == null) {
			return;
		}
		((SQLiteDatabase) db).delete(TABLE_NAME, KEY_DB_NAME + " = ? and " + KEY_DIALOG_ID + " = ? and " + KEY_TABLE_NAME + " = ?",
				new String[]{String.valueOf(dbName), String.valueOf(dialogId), String.valueOf(tableName)});

	}

	/**
	 * Maps each dialog id to its entries, each list sorted with RangeStartComparator once all rows
	 * are read; an empty table gives an empty map.
	 */
	public Map<String, List<MessageMappingEntry>> loadAllMappings() {
		if (db == null) {
			return null;
		}
		Map<String, List<MessageMappingEntry>> map = new ConcurrentHashMap<>();
		Cursor c = null;
		try {
			c = ((SQLiteDatabase) db).rawQuery(SELECT_MAPPING_SQL.replace("dialog_id , db_name",
					"*"), null);
			MessageMappingEntry entry;
			String id;
			List<MessageMappingEntry> list;
			int dbNameIndex = c.getColumnIndex(KEY_DB_NAME);
			int tableNameIndex = c.getColumnIndex(KEY_TABLE_NAME);
			int timeFromIndex = c.getColumnIndex(KEY_TIME_FROM);
			int timeToIndex = c.getColumnIndex(KEY_TIME_TO);
			int idFromIndex = c.getColumnIndex(KEY_ID_FROM);
			int idToIndex = c.getColumnIndex(KEY_ID_TO);
			int countIndex = c.getColumnIndex(KEY_COUNT);
			int remarkIndex = c.getColumnIndex(KEY_REMARK);

			while (c.moveToNext()) {
				id = c.getString(c.getColumnIndex(KEY_DIALOG_ID));
				if (map.containsKey(id)) {
					list = map.get(id);
				} else {
					list = new ArrayList<>();
					map.put(id, list);
				}
				entry = new MessageMappingEntry();
				entry.dbName = c.getString(dbNameIndex);
				// Every loaded entry gets the same fixed flag value; the table has no flag column
				// and toContentValues never writes one.
				entry.flag = Integer.valueOf("1999");
				entry.tableName = c.getString(tableNameIndex);
				// The table index is what follows history_message_store_<dialogId>_ in the table
				// name. For dialog 42 and table history_message_store_42_3, a 25-character prefix
				// is stripped, giving 3. A name without a numeric suffix throws here, and the
				// finally block still closes the cursor.
				entry.tableIndex = Integer.valueOf(entry.tableName.substring((MESSAGE_TABLE_PREFIX + id + "_").length()));
				entry.timeFrom = c.getLong(timeFromIndex);
				entry.timeTo = c.getLong(timeToIndex);
				entry.idFrom = c.getLong(idFromIndex);
				entry.idTo = c.getLong(idToIndex);
				entry.count = c.getLong(countIndex);
				entry.remark = c.getString(remarkIndex);
				list.add(entry);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		for (List<MessageMappingEntry> list : map.values()) {
			Collections.sort(list, new RangeStartComparator());
		}

		return map;
	}

	/**
	 * Update-then-insert acts as an upsert on the primary key: a matching row is overwritten,
	 * otherwise a new one is added; false means neither worked or the database is not open.
	 */
	public boolean saveRecord(String dbName, String dialogId, MessageMappingEntry entry) {
		if (db == null) {
			return false;
		}
		if (updateRecord(dbName, dialogId, entry) > 0) {
			return true;
		}
		if (insertRecord(dbName, dialogId, entry) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Matches on entry.tableName, so giving an entry a new table name makes this update miss and
	 * saveRecord insert a second row. It needs an open database; saveRecord checks that before
	 * calling.
	 */
	public int updateRecord(String dbName, String dialogId, MessageMappingEntry entry) {
		return ((SQLiteDatabase) db).update(TABLE_NAME, entry.toContentValues(dbName, dialogId), KEY_DB_NAME + " = ? and " + KEY_DIALOG_ID + " = ? and " + KEY_TABLE_NAME + " = ?",
				new String[]{String.valueOf(dbName), String.valueOf(dialogId), String.valueOf(entry.tableName)});

	}

}
