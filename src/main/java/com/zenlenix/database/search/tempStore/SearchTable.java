/*
 * Stores searchable message rows for one user, one table per dialog, on top of the per-dialog
 * tables that BaseSearchDb manages. Batch writes first map every message to its dialog's table
 * through toPairs, then run all statements inside one transaction opened with DbUtil, so any table
 * creation happens before the transaction starts. Rows are keyed by msg_uuid: inserts add new
 * rows, and updates and deletes match on that uuid. Trimming removes the rows below a message id
 * or drops the dialog's whole table. Reads use the reader connection and return 0 or null when the
 * table cannot be resolved or a query fails.
 */
package com.zenlenix.database.search.tempStore;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.zenlenix.database.search.SearchSqlBuilder;
import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.database.search.tasks.ContentRecord;
import com.zenlenix.database.util.DbUtil;
import com.zenlenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchTable extends BaseSearchDb<SearchData> {
	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "AgentSearchDB";
	private final static String TABLE_PREFIX = "agent_search_";
	/**
	 * Sets a fixed column list and order for getMessages; the cursor built from it is passed
	 * unchanged to SearchSqlBuilder.readDialogSearchData.
	 */
	private static final StringBuilder SELECT_PREFIX = new StringBuilder("SELECT ")
		.append("msg_uuid")
			.append(", ").append("msg_id")
			.append(", ").append("msg_subid")
			.append(", ").append("type")
			.append(", ").append("sender")
			.append(", ").append("send_time")
			.append(", ").append("info")
			.append(", ").append("extra3")
			.append(" FROM ");

	public SearchTable(Long userId) {
		super(userId);
	}

 	/**
 	 * Messages whose dialog id is empty, or whose table could not be created, are left out, so the
 	 * returned list may be shorter than the input.
 	 */
 	private List<Pair<String, SearchData>> toPairs(List<SearchData> msgs) {
		List<Pair<String, SearchData>> pairs = new ArrayList<>();
		for (SearchData msg : msgs) {
			String table = getOrCreateTable(msg.getDialogId());
			if (!TextUtils.isEmpty(table)) {
				pairs.add(new Pair<String, SearchData>(table, msg));
			}
		}
		return pairs;
	}

@Override
     protected String getCreateTableSql() {

		// msg_uuid is the primary key, so each uuid can appear at most once in a dialog's table.
		return new StringBuilder("(")
				.append("msg_uuid").append(" TEXT NOT NULL, ")
				.append("send_time").append(" INTEGER, ")
				.append("send_day_time").append(" INTEGER, ")
				.append("sender").append(" INTEGER, ")
				.append("type").append(" INTEGER, ")
				.append("virtual_index").append(" INTEGER, ")
				.append("msg_id").append(" INTEGER, ")
				.append("msg_subid").append(" INTEGER, ")
				.append("info")
				.append(" TEXT, ").append("extra1")
				.append(" INTEGER, ")
				.append("extra2")
				.append(" INTEGER, ").append("extra3")
				.append(" TEXT, ").append("extra4")
				.append(" TEXT, ").append(" PRIMARY KEY(")
				.append("msg_uuid").append("))").toString();
	}

	@Override
	protected String getDbName() {
		return DB_NAME;
	}

	@Override
	protected int getDbVersion() {
		return DB_VERSION;
	}

	@Override
	protected List<Pair<String, String>> getIndexColumns() {
		// Each pair is an index-name prefix and a column; BaseSearchDb appends the dialog id to
		// the prefix, giving for example index_sendTime_42 on send_time.
		List<Pair<String, String>> indexes = new ArrayList<>();
		indexes.add(new Pair<String, String>("index_sendTime_",
				"send_time"));
		indexes.add(new Pair<String, String>("index_msgid_",
				"msg_id"));
		return indexes;
	}

	@Override
	protected String getTablePrefix() {
		return TABLE_PREFIX;
	}



	public void insertMessages(List<SearchData> msgs) {
		if (msgs == null || msgs.size() <= 0) {
			return;
		}

		try {

			List<Pair<String, SearchData>> pairs = toPairs(msgs);

			// An exception skips successTransaction, while endTransaction in finally always ends
			// the transaction that was begun.
			DbUtil.beginTransaction(getWritableDb());

			
			for (Pair<String, SearchData> pair : pairs) {
				// This is a plain insert: a uuid that is already present conflicts with the
				// primary key, and the existing row is not replaced.
				getWritableDb().insert(pair.first, null,
						((SearchData) pair.second).getDialogContentValues());
		
			}
            DbUtil.successTransaction(getWritableDb());
		} catch (Exception e) {
			LogUtils.logException(e);
		} finally {
			DbUtil.endTransaction(getWritableDb());
		}
	}

	
	public void deleteMessages(List<SearchData> msgs) {
		if (msgs == null || msgs.size() <= 0) {
			return;
		}

		try {

			List<Pair<String, SearchData>> pairs = toPairs(msgs);

			DbUtil.beginTransaction(getWritableDb());

			StringBuilder sql = new StringBuilder();
			// Only each message's dialog id and mUUID are used, so a message carrying just those
			// two values is enough to delete its row.
			sql.append("msg_uuid").append("=?");
			for (Pair<String, SearchData> pair : pairs) {
				getWritableDb().delete(pair.first, sql.toString(),
						new String[] { pair.second.mUUID });
			}

			DbUtil.successTransaction(getWritableDb());

		} catch (Exception e) {
			LogUtils.logException(e);
		} finally {
			DbUtil.endTransaction(getWritableDb());
		}
	}

	public boolean deleteMessagesByUuids(String dialog, List<String> uuids) {
		// Because uuids is non-empty, there is always a trailing comma for deleteCharAt to remove
		// below.
		if (TextUtils.isEmpty(dialog) || uuids == null || uuids.size() <= 0) {
			return false;
		}

		try {
			StringBuilder sql = new StringBuilder();
			sql.append("DELETE FROM ");
			sql.append(getOrCreateTable(dialog));
			sql.append(" WHERE ");
			sql.append("msg_uuid");
			sql.append(" IN(");
			
			for (String uuid : uuids) {
				// Adds one placeholder per uuid; for example, three uuids give "IN(?,?,?)" once
				// the last comma is dropped.
				sql.append("?,");
			}
			sql.deleteCharAt(sql.length()-1);
			sql.append(")");

			DbUtil.beginTransaction(getWritableDb());
			getWritableDb().execSQL(sql.toString(), uuids.toArray(new String[uuids.size()]));
			DbUtil.successTransaction(getWritableDb());

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			DbUtil.endTransaction(getWritableDb());
		}

		return true;
	}

	/**
	 * trim chat message
	 * 
	 * @param dialogId
	 * @param minMsgId
	 *            null as clear all
	 * @return false if dialogId is empty
	 */
	public boolean trimDialog(String dialogId, Long minMsgId) {
		if (TextUtils.isEmpty(dialogId)) {
			return false;
		}

		// A positive id keeps the rows with msg_id at or above it; for example, 100 deletes ids 1
		// to 99. A null, zero or negative id drops the dialog's table instead.
		if (minMsgId != null && minMsgId > 0) {
			try {

				DbUtil.beginTransaction(getWritableDb());
				String table = getOrCreateTable(dialogId);
				StringBuilder sql = new StringBuilder();
				sql.append("DELETE FROM ").append(table).append(" WHERE ")
						.append("msg_id").append("<?");
				getWritableDb().execSQL(sql.toString(),
						new Object[] { minMsgId });

				DbUtil.successTransaction(getWritableDb());

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DbUtil.endTransaction(getWritableDb());
			}
		} else {
			dropTable(dialogId);
		}

		// Returns true for any non-empty dialog id, even if the delete threw.
		return true;
	}

	public long getMessageCount(String dialogId) {
		Cursor c = null;
		try {
			String table = getOrCreateTable(dialogId);
			if (TextUtils.isEmpty(table)) {
				return 0;
			}

            // COUNT(1) returns a single row, so the first column of the first row holds the count.
            c = getReadableDb().rawQuery("SELECT COUNT(1) FROM " + table, null);

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				return c.getLong(0);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		// This is also reached when the query threw.
		return 0;
	}

	public List<SearchData> getMessages(String dialogId, int limit) {
		net.sqlcipher.Cursor c = null;
		try {

            // There is no ORDER BY, so which rows fill the limit follows SQLite's scan order;
            // limit is appended as a literal number.
            StringBuilder sql = new StringBuilder(SELECT_PREFIX.toString()).append(getOrCreateTable(dialogId)).append(" LIMIT ").append(limit);
			c = getReadableDb().rawQuery(sql.toString(), null);

			if (c != null && c.getCount() > 0) {
                return SearchSqlBuilder.readDialogSearchData(dialogId, c);
			}

		} catch (Exception e) {
			LogUtils.logException(e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		// Returns null, not an empty list, for an empty table or a failure.
		return null;
	}

	public void updateMessage(SearchData msg) {
		if (msg != null) {
			List<SearchData> msgs = new ArrayList<>();
			msgs.add(msg);
			updateMessages(msgs);
		}
	}


	public void updateMessages(List<SearchData> msgs) {
		if (msgs == null || msgs.size() <= 0) {
			return;
		}

		try {

			List<Pair<String, SearchData>> pairs = toPairs(msgs);

			DbUtil.beginTransaction(getWritableDb());

			StringBuilder sql = new StringBuilder();
			sql.append("msg_uuid").append("=?");
			for (Pair<String, SearchData> pair : pairs) {
				// Rows are matched on msg_uuid; a message with no existing row updates nothing and
				// is not inserted.
				getWritableDb().update(pair.first,
						pair.second.getDialogContentValues(),
						sql.toString(),
						new String[] { pair.second.mUUID });
			}

			DbUtil.successTransaction(getWritableDb());

		} catch (Exception e) {
			LogUtils.logException(e);
		} finally {
			DbUtil.endTransaction(getWritableDb());
		}
	}

	public void importItems(List<ContentRecord.ColumnValues> items) {
		if (items == null || items.size() <= 0) {
			return;
		}

		try {

			for (ContentRecord.ColumnValues item : items) {

				// Items missing a name or text are skipped before conversion.
				if (TextUtils.isEmpty(item.name) || TextUtils.isEmpty(item.text)) {
					continue;
				}

				SearchData searchData = SearchData.convert2SearchData(item);
				if (searchData != null) {
					// Each item goes through updateMessage, so each one runs in its own
					// transaction.
					updateMessage(searchData);
				}



			}


		} catch (Exception e) {
			e.printStackTrace();
		}

	}


}
