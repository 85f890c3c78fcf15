/*
 * Keeps one SQLCipher database per user, with a separate table for each dialog, all built from the
 * same schema that subclasses supply. The constructor opens a writer and a reader connection to
 * the same encrypted file, then schedules a background scan that maps existing prefixed tables
 * back to their dialog ids in tableNames. getOrCreateTable turns a dialog id into its quoted table
 * name. It runs that scan first if it has not finished, and it creates the table and its indexes
 * on demand. close releases both connections and resets the table state so that a later lookup
 * scans again.
 */
package com.zenlenix.database.search.tempStore;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.zenlenix.database.util.DbUtil;
import com.zenlenix.utils.ApplicationUtil;
import com.lorrotor.ApplicationLoader;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public abstract class BaseSearchDb<T> {

	protected long userId;
	private SQLiteDatabase writableDb = null;
	private SQLiteDatabase readableDb = null;
	/**
	 * This is volatile so that the unlocked checks in loadExistingTables and getOrCreateTable see
	 * the flag set by whichever thread finished the scan.
	 */
	private volatile boolean tablesLoaded = false;

	/**
	 * Maps a dialog id to its quoted table name, for example "42" to 'agent_search_42'.
	 */
	private ConcurrentHashMap<String, String> tableNames = new ConcurrentHashMap();
	private Object loadLock = new Object();
	private Object createLock = new Object();

	public BaseSearchDb(Long userId) {
		this.userId = userId;
         // The file sits in a folder named after the user inside the app's database directory; for
         // example, user 7 gives <databases>/7/ followed by getDbName().
         String dbPath = ApplicationLoader.getContext().getDatabasePath(String.valueOf(userId))
				.getPath() + File.separator + getDbName();
		String keyForCache = DbUtil.getUserDbKey(String.valueOf(userId));
		try {
    SQLiteOpenHelper helperWrite = new SearchDbHelper(ApplicationLoader.getContext(),
        dbPath,
				getDbVersion());
			writableDb = helperWrite.getWritableDatabase(keyForCache);
			SQLiteOpenHelper helperRead = new SearchDbHelper(ApplicationLoader.getContext(),
					dbPath,
					getDbVersion());
			readableDb = helperRead.getReadableDatabase(keyForCache);
			// The table scan runs after the constructor returns, keeping it off the caller's
			// thread; getOrCreateTable also starts the scan if it is still pending.
			ApplicationUtil.postToBgDelayed(new Runnable() {
				@Override
				public void run() {
					loadExistingTables();
				}
			},100L);
		} catch (Exception e) {
			// When opening fails, both connections stay null, so loadExistingTables skips the
			// scan.
			DbUtil.handleDbOpenException(String.valueOf(userId), dbPath,
					e,
					DbUtil.generateLogInfo(String.valueOf(userId), dbPath,
							keyForCache, e));
		}

	}


	private void loadExistingTables() {
		if (readableDb != null && !tablesLoaded) {
			// The check is repeated under loadLock so that the delayed background scan and a scan
			// started by getOrCreateTable run at most once until close resets the flag.
			synchronized (loadLock) {
				if (!tablesLoaded) {
					List<String> allTables = DbUtil.getTables(readableDb);
					if (allTables != null && allTables.size() > 0) {
						for (String table : allTables) {

							if (TextUtils.isEmpty(table)
									|| !table.startsWith(getTablePrefix())) {
								continue;
							}

							// Removing the prefix recovers the dialog id, so "agent_search_42" is
							// stored under key "42".
							String dialogId = table.substring(getTablePrefix().length());
							tableNames.put(dialogId, quoteIdentifier(table));
						}
					}
					tablesLoaded = true;
				}
			}
		}
	}

	public void close() {
		try {
			writableDb.close();
			readableDb.close();
			tablesLoaded = false;
			tableNames.clear();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dropTable(String dialogId) {
		if (!TextUtils.isEmpty(dialogId)) {
			try {
				// The name comes from getOrCreateTable, so a table that did not exist is created
				// first and then dropped.
				String table = getOrCreateTable(dialogId);
				if (TextUtils.isEmpty(table)) {
					return;
				}
				StringBuilder sql = new StringBuilder();
				sql.append("DROP TABLE IF EXISTS ").append(table);
				writableDb.execSQL(sql.toString());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *
	 * @return null if dialog id is invalid or create failed
	 */
	protected String getOrCreateTable(String dialogId) {

		if (TextUtils.isEmpty(dialogId)) {
			return null;
		}

		if (!tablesLoaded) {
			loadExistingTables();
		}

		if (!tableNames.contains(dialogId)) {

			try {
				synchronized (createLock) {
					if (!tableNames.contains(dialogId)) {

						StringBuilder sql = new StringBuilder();
						// Both creation statements use IF NOT EXISTS, so running this block for a
						// table that already exists leaves the table and its data untouched.
						String table = quoteIdentifier(getTablePrefix() + dialogId);
						sql.append("CREATE TABLE IF NOT EXISTS ").append(table)
								.append(" ").append(getCreateTableSql());
						writableDb.execSQL(sql.toString());

						List<Pair<String, String>> indices = getIndexColumns();
						if (indices != null) {
							for (Pair<String, String> idx : indices) {
								sql = new StringBuilder();
								sql.append("CREATE INDEX IF NOT EXISTS ")
										.append(quoteIdentifier(idx.first + dialogId))
										.append(" ON ").append(table).append('(')
										.append(idx.second).append(')');

								writableDb.execSQL(sql.toString());
							}
						}
						tableNames.put(dialogId, table);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return tableNames.get(dialogId);

	}

	/**
	 * Wraps the name in single quotes and doubles any quote inside it, so a'b becomes 'a''b'.
	 */
	private static String quoteIdentifier(String name) {
		return '\'' + name.replace("'", "''") + '\'';
	}

	private class SearchDbHelper extends SQLiteOpenHelper {

		public SearchDbHelper(Context context, String name, int version) {
			super(context, name,null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			for (int i = oldVersion; i < newVersion; i++) {

			}
		}
	}

	public SQLiteDatabase getReadableDb() {
		return readableDb;
	}

	public SQLiteDatabase getWritableDb() {
		return writableDb;
	}

	protected abstract String getDbName();

	protected abstract int getDbVersion();

	protected abstract String getCreateTableSql();

	protected abstract List<Pair<String, String>> getIndexColumns();

	protected abstract String getTablePrefix();

	
	

}
