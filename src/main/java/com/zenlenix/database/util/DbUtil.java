/*
 * Static helpers for the SQLCipher databases. They cover transaction wrappers, per-user database
 * paths and keys, table checks against sqlite_master, debug logging switches, a retrying open and
 * parsers for EXPLAIN output. On an open failure, generateLogInfo builds the log text.
 * handleDbOpenException then maps the exception to a report string, and notifyDbOpenFailed posts
 * it on the EventBus.
 */
package com.zenlenix.database.util;

import android.database.Cursor;
import android.text.TextUtils;

import com.zenlenix.BaseApplication;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.message.MessageDbHelper;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.lorrotor.ApplicationLoader;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import com.im.BuildConfig;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDiskIOException;
import net.sqlcipher.database.SQLiteFullException;

public class DbUtil {
	public static boolean ENABLE_DB_LOG = false;
	private static final String SHARE_DB_FOLDER = "share";
	public static final int DB_VERSION = 19;

	/**
	 * db must be a net.sqlcipher SQLiteDatabase, or the cast throws. With write-ahead logging on,
	 * a non-exclusive transaction is started so other connections can keep reading while this one
	 * writes.
	 */
	public static void beginTransaction (Object db) {
		if (((SQLiteDatabase) db).isWriteAheadLoggingEnabled()) {
			((SQLiteDatabase) db).beginTransactionNonExclusive();
		} else {
			((SQLiteDatabase) db).beginTransaction();
		}
	}
	/**
	 * Must be called between beginTransaction and endTransaction for the changes to be kept.
	 */
	public static void successTransaction (Object db) {
		{
			((SQLiteDatabase) db).setTransactionSuccessful();
		}
	}
	/**
	 * Commits if successTransaction was called after beginTransaction, and otherwise rolls the
	 * transaction back.
	 */
	public static void endTransaction (Object db) {
		{
			((SQLiteDatabase) db).endTransaction();
		}
	}

    /**
     * The password is written only as its MD5 hex, or as an empty string when it is null or empty.
     * The same text is logged at debug level and returned for the failure report.
     */
    public static String generateLogInfo(String userId, String moduleKey, String pwd, Exception e) {
        StringBuilder logInfo = new StringBuilder();
		logInfo.append("---- this is for bug hunting, will remove later ---- userId=").append(userId).append(" @ moduleKey=").append(moduleKey).append(" @ pwd=");
        logInfo.append(DbUtil.md5(pwd));
        logInfo.append(" @ excep=").append(e.toString()).append(" @ callstack:").append(LogUtils.getStackTraceString(e));

		LogUtils.debug("DB open failed", logInfo.toString());

        return logInfo.toString();
    }

	/**
	 * 获取数据库路径
	 *
	 * @param userId
	 * @param moduleKey
	 * @return
	 */
	public static String getDbPath(String userId, String moduleKey) {
		// userId must parse as a long. Positive ids get a folder named by the id under the app
		// database directory. Zero and negative ids share the "share" folder, which is created
		// here. For example, ("42", "contact") gives databases/42/contact, and ("-999", "contact")
		// gives databases/share/contact.
		if (Long.valueOf(userId) > 0) {
			return BaseApplication.getInstance().getDatabasePath(userId).getPath() + File.separator + moduleKey;
		}
		String shareDir = BaseApplication.getInstance().getDatabasePath(SHARE_DB_FOLDER).getPath() + File.separator;
		new File(shareDir).mkdirs();
		return shareDir + moduleKey;
	}

	/**
	 * 获取库中所有表名
	 *
	 * @param db
	 * @return
	 */
	public static List<String> getTables(Object db) {
		// Returns the table names sorted by name. The list is never null: on a query error it
		// holds whatever was read before the failure.
		List<String> list = new ArrayList<>();
		Cursor cursor = null;
		try {
			String sql = "select name from sqlite_master where type='table' order by name";
			cursor = ((SQLiteDatabase) db).rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					list.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * key valid when userId & moduleKey are valid
	 *
	 * @param userId
	 * @param moduleKey
	 * @return
	 */
	public static String getUserDbKey(String userId, String moduleKey) {
		// moduleKey is only checked for emptiness. The key itself depends on userId alone.
		return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(moduleKey) ? getUserDbKey(userId) : null ;
	}

	/**
	 * 处理数据库打开异常情况
	 *
	 * @param userId
	 * @param moduleKey
	 * @param e
	 * @param logInfo
	 */
	public static void handleDbOpenException(String userId, String moduleKey, Exception e, String logInfo) {
		// The checks run in order and the first match wins. A user id of zero or below, other than
		// -999, is reported as an invalid userid whatever the exception was. Any exception that
		// matches none of the listed cases is reported as file corruption.
		LogUtils.logException(e);
		String report;

		if (Long.valueOf(userId) <= 0 && !"-999".equalsIgnoreCase(userId)) {
			report = "open_db_failed_by_invalid_userid";
		} else if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("Can't downgrade database")) {
			report = "open_db_failed_by_down_grade";
		} else if (e instanceof SQLiteFullException) {
			report = "open_db_failed_by_disk_full";
		} else if (e instanceof SQLiteDiskIOException) {
			report = "open_db_failed_by_io_error";
		} else {
			report = "open_db_failed_by_file_corruption";
		}

		notifyDbOpenFailed(userId, moduleKey, report, logInfo);
	}

	public static boolean isTableExist(Object db, String tableName) {
		if (db != null && !TextUtils.isEmpty(tableName)) {
			boolean isExist = false;
			Cursor cursor = null;

			try {
				String sql = "select name from sqlite_master where type='table' and name=? limit 1";
				// The table name is bound as a query argument rather than concatenated into the
				// SQL.
				cursor = ((SQLiteDatabase)db).rawQuery(sql, new String[] {tableName});
				if (cursor != null && cursor.getCount() > 0) {
					isExist = true;
				}
			} catch (Exception e) {
				LogUtils.logException(e);
				// Returns false when the query throws. false is also returned when db is null or
				// tableName is empty.
				return isExist;
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}

			}

			return isExist;
		} else {
			return false;
		}
	}

	public static void log(String msg) {
		// Both the debug build flag and the public, mutable ENABLE_DB_LOG must be true. The same
		// rule gates the other log helpers below.
		if (BuildConfig.DEBUG && ENABLE_DB_LOG) {
			LogUtils.debug("MsgDbLog", Thread.currentThread().getName() + ": \n" + msg);
		}
	}

	public static void logRangeDb(String msg) {
		if (BuildConfig.DEBUG && ENABLE_DB_LOG) {
			LogUtils.debug("MsgRangeDbLog", Thread.currentThread().getName() + ": \n" + msg);
		}
	}

	public static void logSearchForQuery(String msg) {
		if (ENABLE_DB_LOG && BuildConfig.DEBUG) {
			LogUtils.debug("SearchApiLogQuery", Thread.currentThread().getName() + ": \n" + msg);
		}
	}

	public static void logSearchForWrite(String msg) {
		if (ENABLE_DB_LOG && BuildConfig.DEBUG) {
			LogUtils.debug("SearchApiLogWrite", Thread.currentThread().getName() + ": \n" + msg);
		}
	}

	/**
	 * Returns 32 uppercase hex characters. It returns an empty string for empty input or when
	 * hashing fails. raw.getBytes uses the platform default charset.
	 */
	public static String md5(String raw) {
		if (TextUtils.isEmpty(raw)) {
			return "";
		}
		String dest = "";

		try {
			byte[] array = MessageDigest.getInstance("MD5").digest(raw.getBytes());
			byte[] bytes = array;
			int length = array.length;

			for (int index = 0; index < length; ++index) {
				byte anArray = bytes[index];
				// Masking with 255 turns the signed byte into 0 to 255, so byte -1 becomes 255,
				// which is "ff", not "ffffffff". Single digits are padded, so 10 becomes "0a".
				int i = anArray & 255;
				String s = Integer.toHexString(i);
				if (s.length() == 1) {
					s = "0" + s;
				}

				dest = dest + s;
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}

		return dest.toUpperCase();
	}

	public static void notifyDbOpenFailed(String userId, String moduleKey, String report, String logInfo) {
        LogUtils.debug("db", "" + logInfo);
	    // userId must parse as a long. The event carries the module key as payload and the report
	    // string as meta, and its topic is the current login id.
	    EventBus.Event event = new EventBus.Event(Long.valueOf(userId));
	    event.target = "open_db_failed";
	    event.payload = moduleKey;
	    event.meta = report;
		event.topic = DatabaseHelper.getLoginId();
		EventBus.getInstance().post(event);
	}


	/**
	 * Makes up to three attempts with a 100 ms pause after each failure. It returns the first
	 * database that opens. Otherwise it rethrows the last exception. An interrupted pause is
	 * printed and the retries continue.
	 */
	public static SQLiteDatabase openDb(String userId, String dbPath, String key, int version, boolean isWritable) throws Exception {
		SQLiteDatabase db = null;
		Exception exception = null;
		for (int i = 0; i < 3; i++) {
			try {
				if (isWritable) {
					MessageDbHelper helper = new MessageDbHelper(ApplicationLoader.getContext(), dbPath, version, userId + "");
					db = helper.getWritableDatabase(key);
				} else {
					MessageDbHelper helper = new MessageDbHelper(ApplicationLoader.getContext(), dbPath, version, userId + "");
					db = helper.getReadableDatabase(key);
				}
				break;
			} catch (Exception e) {
				exception = e;
				LogUtils.logException(e);
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
		}
		if (db != null && db.isOpen()) {
			return db;
		}
		throw exception;
	}

	/**
	 * One row of SQLite EXPLAIN output, with its fields in column order, filled by
	 * parseExplainCursor.
	 */
	public static class ExplainBean {
	    public int addr;
        public String opcode;
        public int p1;
        public int p2;
        public int p3;
        public String p4;
        public String p5;
        public int comment;
    }

    /**
     * One row of SQLite EXPLAIN QUERY PLAN output, with its fields in column order, filled by
     * parseExplainQueryCursor.
     */
    public static class ExplainQueryBean {
        public int id;
        public int parent;
        public int notused;
        public String detail;
    }

	private static final int KEY_LENGTH = 64;

	public static String getUserDbKey(String userId) {
		if (TextUtils.isEmpty(userId)) {
			return null;
		} else {
			// The key is generated natively from the numeric id, so a non-numeric userId makes
			// Long.valueOf throw.
			return NativeUtil.getInstance().generateDbPwdNormal(Long.valueOf(userId));
		}
	}

	/**
	 * Returns null for a null, closed or empty cursor, and also when any read fails, in which case
	 * rows already parsed are discarded. The cursor is left open for the caller to close.
	 */
	public static List<ExplainBean> parseExplainCursor(net.sqlcipher.Cursor c){
        if (c == null || c.isClosed() || c.getCount() <= 0) {
            return null;
        }
        try {
            List<ExplainBean> list = new ArrayList<>();
            c.moveToFirst();
            do {
                ExplainBean bean = new ExplainBean();
                bean.addr = c.getInt(0);
                bean.opcode = c.getString(1);
                bean.p1 = c.getInt(2);
                bean.p2 = c.getInt(3);
                bean.p3 = c.getInt(4);
                bean.p4 = c.getString(5);
                bean.p5 = c.getString(6);
                bean.comment = c.getInt(7);
                list.add(bean);
            } while (c.moveToNext());
            return list;
        } catch (Exception e){
            LogUtils.logException(e);
        }
        return null;
    }

    /**
     * Follows the same rules as parseExplainCursor: null on a null, closed or empty cursor or on a
     * read error, and the cursor is left open.
     */
    public static List<ExplainQueryBean> parseExplainQueryCursor(net.sqlcipher.Cursor c) {
        if (c == null || c.isClosed() || c.getCount() <= 0) {
            return null;
        }
        try {
            List<ExplainQueryBean> list = new ArrayList<>();
            c.moveToFirst();
            do {
                ExplainQueryBean bean = new ExplainQueryBean();
                bean.id = c.getInt(0);
                bean.parent = c.getInt(1);
                bean.notused = c.getInt(2);
                bean.detail = c.getString(3);
                list.add(bean);
            } while (c.moveToNext());
            return list;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }
}
