/*
 * Stores and queries one user's messages, spreading each dialog over several physical tables that
 * each cover one bucket of server message ids. The in-memory map from dialog id to mapping entries
 * is the routing table: writes go through getOrCreateTable, which picks the bucket for a message
 * id or creates and records a new one, and reads go through getDialogTables or
 * getTablesForCondition, then run the same '%s' SQL template against each chosen table and merge
 * the rows. Each entry's time range is widened on writes and saved to the config store on a
 * background pool. Per-dialog read/write locks guard the shared entry lists. A dialog matching the
 * configured mention id is sent to the mention DAO instead of the bucket tables.
 */
package com.zenlenix.database.message;

import ttl.TtlSqlHelper;
import ttl.TtlMessage;
import app.database.query.MsgTimeQueries;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.zenlenix.database.MessageSearchStore;
import com.zenlenix.database.message.config.MessageConfigDb;
import com.zenlenix.database.message.config.MessageMappingEntry;
import com.zenlenix.database.message.mention.MentionMessageDao;
import com.zenlenix.database.message.normalmsg.MessageQueryHelper;
import com.zenlenix.database.message.searchbytime.MsgBeanForTime;
import com.zenlenix.database.util.DbUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.zenlenix.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Generic over the row type so that parsed rows come back as T; parsing is left to
 * ImMessageCursorParser, keyed by the numeric userId.
 */
public class MessageUserDb<T extends RowImMessage> {
	/**
	 * SQL fragment keeping only rows meant for display: edit and revoke records, rows flagged
	 * not_show_in_ui and deleted rows are excluded. It is appended as raw text, so it must stay a
	 * valid boolean expression.
	 */
	public static String visibleMsgCondition =
			"server_type<>'Edit' and server_type<>'Revoke' and not_show_in_ui=0 and deleted=0 ";
	/**
	 * Excludes rows whose content_format_ver is 3 and whose ttl has run down to zero or below;
	 * isMsgExist and the async column query both AND it onto their WHERE clauses.
	 */
	public static final String validMsgCondition = "not (content_format_ver=3 and ttl<=0)";

	private String userId;
	private final String dbKey;
	private final MessageConfigDb configDb;
	/**
	 * A single bucket covering ids 0 to Long.MAX_VALUE, built in the constructor, so every id of
	 * the mention dialog maps to the one mention table.
	 */
	private List<MessageMappingEntry> mentionTables;
	/**
	 * Only read through mentionDb.getTableName() in practice; the constructor takes the mention
	 * table name from the DAO.
	 */
	private String mentionTableName = "mention_msgs";
	private String mentionDialogId;
	/**
	 * Half-width of the window used by queryMsgsAround and countMsgsAround: the window spans
	 * msgId-9 to msgId+9, that is 19 ids.
	 */
	private static final int idWindow = 10;

	/**
	 * One read/write lock per dialog id, created lazily by getDialogLock. The map is a plain
	 * HashMap, so every access synchronizes on the map itself.
	 */
	private final HashMap<String, ReentrantReadWriteLock> dialogLocks = new HashMap<String, ReentrantReadWriteLock>();
	private final HistoryMessageTable msgDb;
	/**
	 * Maps a client uuid to the table a row was moved into by removeDuplicateMsg, giving
	 * queryMessageByIds, queryMessagesByClientIds and deleteMessage a third place to look when the
	 * id-based table guess misses.
	 */
	private final ConcurrentHashMap<String, String> uuidToTable = new ConcurrentHashMap<>();
	/**
	 * Dialog id to its bucket entries, loaded from the config store at startup and grown by
	 * getOrCreateTable. Entry lists are read under the dialog's read lock and appended under its
	 * write lock.
	 */
	private Map<String, List<MessageMappingEntry>> tableConfigs;

	/**
	 * Only created when the store type is "message"; the mention methods that do not check
	 * isMessageType dereference it directly.
	 */
	private MentionMessageDao mentionDb = null;
	private static final String QUERY_ALL_MSG_WITH_CONDITION_RESULT_TAG = "TAG_USER_DB_QUERY_ALL_MSG_WITH_CONDITION_RESULT";
	private static final String QUERY_ALL_MSG_WITH_CONDITION_TAG = "TAG_USER_DB_QUERY_ALL_MSG_WITH_CONDITION_QUERY";
	/**
	 * Live async query tasks keyed by their random task id, so cancelQuery can find a task to flag
	 * it.
	 */
	private final ConcurrentHashMap<String, MsgQueryTask> queryTasks = new ConcurrentHashMap<>();

	private MessageQueryHelper normalMsgDb;
	private final static String UPDATE_CONFIG_DB_TASK = "UPDATE_CONFIG_DB_TASK";

	static {
		// Config saves run on a pool sized to 1, so time-range updates for entries are written one
		// after another in submission order.
		TaskRunner.setPoolSize(UPDATE_CONFIG_DB_TASK, 1);
		// Result delivery for async queries also uses a pool sized to 1, which keeps onMsgLoaded
		// and onFinish callbacks from running side by side.
		TaskRunner.setPoolSize(QUERY_ALL_MSG_WITH_CONDITION_RESULT_TAG, 1);
		// Up to five async column queries may scan tables at the same time.
		TaskRunner.setPoolSize(QUERY_ALL_MSG_WITH_CONDITION_TAG, 5);
	}

	/**
	 * True only when the type passed in is "message" (case ignored); mention routing and the
	 * mention DAO exist only then.
	 */
	final private boolean isMessageType;
	/**
	 * Builds the config store first, because its loaded mappings are needed before the table
	 * check. The type string is both the key written into new entries and the name given to
	 * HistoryMessageTable. The timing lines only log the cost of each stage.
	 */
	public MessageUserDb(String userId, String type, String timeDbType) {
		this.userId = userId;
		this.dbKey = type;
		this.isMessageType = "message".equalsIgnoreCase(type);
		this.normalMsgDb = new MessageQueryHelper();

		DbUtil.log("MessageUserdb: init started");
		long timeMarker = System.currentTimeMillis();

		this.configDb = new MessageConfigDb(userId, timeDbType);
		this.tableConfigs = this.configDb.loadAllMappings();
		// A missing mapping set becomes an empty concurrent map, so later code can call get and
		// put without null checks.
		if (this.tableConfigs == null) this.tableConfigs = new ConcurrentHashMap<String, List<MessageMappingEntry>>();
		long timeMarker2 = System.currentTimeMillis();
		DbUtil.log("MessageUserdb: config db cost =" + (timeMarker2 - timeMarker));

		this.msgDb = new HistoryMessageTable(this.userId, type);
		long msgDbEnd = System.currentTimeMillis();
		DbUtil.log("MessageUserdb: msg db cost =" + (msgDbEnd - timeMarker2));

		// The mention DAO shares msgDb, so mention rows live in the same database file;
		// Long.valueOf throws if userId is not numeric.
		if (isMessageType) {
			this.mentionDb = new MentionMessageDao(Long.valueOf(this.userId), this.msgDb);
			MessageMappingEntry bucket = new MessageMappingEntry();
			bucket.dbName = type;
			bucket.tableName = this.mentionDb.getTableName();
			bucket.tableIndex = 1;
			bucket.idFrom = 0;
			bucket.idTo = Long.MAX_VALUE;
			this.mentionTables = new ArrayList<>();
			this.mentionTables.add(bucket);
		}

		// Runs on a background task, so construction does not wait for the table listing; it only
		// logs configured tables that are missing from the database.
		checkTablesExist(this.tableConfigs, this.msgDb.getDatabase());
		long timeMarker3 = System.currentTimeMillis();
		DbUtil.log("MessageUserdb: check table exist cost =" + (timeMarker3 - msgDbEnd));

		DbUtil.log("MessageUserdb: add time info to config =" + (System.currentTimeMillis() - timeMarker3));
	}

	/**
	 * Resets the config table first, then drops every bucket table. The finally block empties the
	 * map even if a drop throws, so memory never keeps entries for tables that may be gone.
	 */
	public synchronized void clearAll() {
		configDb.resetTable();
		try {
			// Iterates the live entry lists and clears each after dropping its tables.
			for (List<MessageMappingEntry> tables : tableConfigs.values()) {
				for (MessageMappingEntry entry : tables) {
					msgDb.dropTable(entry.tableName);
				}
				tables.clear();
			}
		} catch (Exception _e_) {
			LogUtils.logException(_e_);
		} finally {
			tableConfigs.clear();
		}
	}

	/**
	 * Releases the config store, the message database and the helper, then empties the caches.
	 * userId becomes null, so any later call that parses userId into a Long will fail.
	 */
	public synchronized void close() {
		if (configDb != null) configDb.close();
		if (msgDb != null) msgDb.close();
		userId = null;
		if (tableConfigs != null) tableConfigs.clear();
		if (dialogLocks != null) dialogLocks.clear();
		if (uuidToTable != null) uuidToTable.clear();
		if (normalMsgDb != null) {
			normalMsgDb.shutdown();
			normalMsgDb = null;
		}
	}

	/**
	 * Delegates to the normal-message helper, which cancels whatever task it holds for that
	 * dialog.
	 */
	public void clearNormalDialog(final String dialogId) {
		normalMsgDb.cancelTask(dialogId);
	}

	private String andWhere(MessageRangeQuery query, String selection) {
		String qsel = (query != null) ? query.buildWhereString():null;
		return (TextUtils.isEmpty(qsel)) ? ((TextUtils.isEmpty(selection)) ? null : selection)
				: (TextUtils.isEmpty(selection) ? qsel : qsel + " AND " + selection);
	}

	/**
	 * ORs the non-empty range conditions, wraps them in parentheses and ANDs the extra selection.
	 * For ranges A and B with selection S the builder holds "A OR B OR ", the last 4 characters "
	 * OR " are cut, giving "(A OR B) AND S". With no usable ranges it returns S alone, or null
	 * when S is empty as well.
	 */
	private String orWhere(List<MessageRangeQuery> queryList, String selection) {
		StringBuilder qBuilder = new StringBuilder();
		if (queryList != null && queryList.size() > 0) {
			for (MessageRangeQuery q : queryList) {
				String sql = q.buildWhereString();
				if (!TextUtils.isEmpty(sql)) {
					qBuilder.append(sql).append(" OR ");
				}
			}
		}
		// qstr is empty when every range produced empty SQL, which sends control to the
		// selection-only branch instead of cutting characters from an empty string.
		String qstr = qBuilder.toString();
		return (TextUtils.isEmpty(qstr)) ? ((TextUtils.isEmpty(selection)) ? null : selection)
				: (TextUtils.isEmpty(selection) ? "(" + qstr.substring(0, qstr.length() - 4) + ")"
						: "(" + qstr.substring(0, qstr.length() - 4) + ") AND " + selection);
	}

	/**
	 * Collects every bucket table whose id range holds at least one of the given ids. The map is
	 * used as a set, so each table appears once, but the returned order follows HashMap iteration,
	 * not id order.
	 */
	private final List<MessageMappingEntry> getTablesForIds(final String dialogId, List<Long> msgIds) {
		final List<MessageMappingEntry> tables = getDialogTables(dialogId);
		Map<MessageMappingEntry, Integer> ret = new HashMap<>();
		if (tables != null) {
			// The sort acts on the copy handed back by getDialogTables (or on the shared mention
			// list), not on the stored entry list.
			Collections.sort(tables, new RangeStartComparator());
			for (long id : msgIds) {
				for (MessageMappingEntry t : tables) {
					// Ranges are inclusive on both ends, so an id equal to idFrom or idTo matches.
					if (t.idFrom <= id && t.idTo >= id && !ret.containsKey(t)) {
						ret.put(t, 1);
					}
				}
			}
		}
		return new ArrayList<>(ret.keySet());
	}	

	/**
	 * Returns a fresh copy of the dialog's entries taken under the read lock, so callers may sort
	 * or iterate it without holding locks. An empty dialog id gives an empty list, never null.
	 */
	private List<MessageMappingEntry> getDialogTables(final String dialogId) {
		List<MessageMappingEntry> ret = new ArrayList<MessageMappingEntry>();
		if (TextUtils.isEmpty(dialogId)) return ret;

		// The mention dialog is answered with the shared single-bucket list rather than a copy.
		if (isMessageType && !TextUtils.isEmpty(mentionDialogId)
				&& mentionDialogId.equalsIgnoreCase(dialogId)) return mentionTables;

		// Missing or empty dialogs skip the lock entirely and return the empty list.
		List<MessageMappingEntry> tables = tableConfigs.get(dialogId);
		if(tables != null && tables.size() > 0){
			// The read lock keeps addAll from running while getOrCreateTable appends under the
			// write lock.
			ReentrantReadWriteLock conditionsWrapperLock = getDialogLock(dialogId);
			conditionsWrapperLock.readLock().lock();
			try {
				ret.addAll(tables);
			} catch (Exception e) {
				LogUtils.logException(e);
			} finally {
				conditionsWrapperLock.readLock().unlock();
			}
		}
		return ret;
	}

	/**
	 * Lazily creates the dialog's lock while holding the map's monitor, so two threads asking for
	 * the same new dialog receive the same lock object.
	 */
	private ReentrantReadWriteLock getDialogLock(String dialogId) {
		synchronized (dialogLocks) {
			ReentrantReadWriteLock conditionsWrapperLock = dialogLocks.get(dialogId);
			if (conditionsWrapperLock == null) {
				conditionsWrapperLock = new ReentrantReadWriteLock();
				dialogLocks.put(dialogId, conditionsWrapperLock);
			}
			return conditionsWrapperLock;
		}
	}

	/**
	 * Linear scan for the first entry whose inclusive range holds msgId; null means no bucket for
	 * that id exists yet.
	 */
	private final MessageMappingEntry getTableForMsgId(final String dialogId, long msgId) {
		final List<MessageMappingEntry> tables = getDialogTables(dialogId);
		if (tables != null) {
			Collections.sort(tables, new RangeStartComparator());
			for (MessageMappingEntry t : tables) {
				if (t.idFrom <= msgId && t.idTo >= msgId) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * Chooses the tables a range query must visit. With no bounds it returns every entry of the
	 * dialog; with bounds it keeps entries whose range overlaps the query. Null is returned for an
	 * empty dialog id, a dialog without tables, or bounds that overlap nothing, and callers treat
	 * null and empty alike.
	 */
	private List<MessageMappingEntry> getTablesForCondition(final String dialogId, MessageRangeQuery msgIdRange) {
		if (TextUtils.isEmpty(dialogId)) return null;
		final List<MessageMappingEntry> tables = getDialogTables(dialogId);
		List<MessageMappingEntry> ret = new ArrayList<>();
		if (tables == null || tables.isEmpty()) return null;
		Collections.sort(tables, new RangeStartComparator());
		// Worked example of the overlap test: a query for ids 1990 to 2010 keeps a table covering
		// 1000 to 1999 (1990 <= 1999 and 2010 >= 1000) and one covering 2000 to 2999, but drops
		// one covering 3000 to 3999 (2010 < 3000).
		if (msgIdRange != null && msgIdRange.hasBounds()) {
			if (msgIdRange.hasBounds()){
				synchronized (tables){
					for (MessageMappingEntry t : tables) {
						// Both ends are compared inclusively against the entry's idFrom and idTo.
						if (msgIdRange.getMessageIdLower() <= t.idTo && msgIdRange.getMessageIdUpper() >= t.idFrom) {
							ret.add(t);
						}
					}
				}
				return ret.isEmpty() ? null : ret;
			} else {
				return null;
			}
		} else {
			// The unbounded case still returns a new list, sorted with RangeStartComparator.
			ret.addAll(tables);
			return ret;
		}
	}

	/**
	 * Returns the bucket entry that should hold msgId, creating a new one if none covers it.
	 * Creation asks msgDb for a table named for the dialog and the next index, takes the id bounds
	 * from RangeUtil.bucketRange, saves the entry in the config store and appends it to the
	 * in-memory list, all under the dialog's write lock. Null comes back for an empty dialog id or
	 * when no table name is produced.
	 */
	private MessageMappingEntry getOrCreateTable(final String dialogId, long msgId) {
		if (TextUtils.isEmpty(dialogId)) return null;
		// The lookup runs without the write lock; only creation takes it.
		MessageMappingEntry ret = getTableForMsgId(dialogId, msgId);
		if (ret == null) {
			// The write lock makes appends wait for readers copying the list in getDialogTables
			// and containsTable.
			ReentrantReadWriteLock conditionsWrapperLock = getDialogLock(dialogId);
			conditionsWrapperLock.writeLock().lock();
			try {
				// The new index is the current table count plus one; a dialog with two tables asks
				// for index 3.
				final String tableName = msgDb.tableNameFor(dialogId, getDialogTables(dialogId).size() + 1);
				if (tableName != null) {
					final MessageMappingEntry newEntry = new MessageMappingEntry();
					ret = newEntry;
					newEntry.dbName = dbKey;
					// The index is read back from the last character of the returned name, so a
					// name ending in "3" gives tableIndex 3.
					newEntry.tableIndex = Integer.valueOf(tableName.substring(tableName.length() - 1));
					newEntry.tableName = tableName;
					// A result holding fewer than two values throws, and the catch below only logs
					// it.
					long[] idRange = RangeUtil.bucketRange(msgId);
					if (idRange != null && idRange.length >= 2) {
						newEntry.idFrom = idRange[0];
						newEntry.idTo = idRange[1];
					} else {
						throw new RuntimeException("idRange for new Table " + tableName + "(msgId:" + msgId + ") is invalid, should be between ");
					}
					// The entry is written to the config store before it appears in memory.
					configDb.saveRecord(dbKey, dialogId, newEntry);
					List<MessageMappingEntry> configs = getDialogTables(dialogId);
					// For a dialog seen for the first time, getDialogTables returned a new empty
					// list, which is stored under the dialog id before the entry is appended to
					// it.
					if (!tableConfigs.containsKey(dialogId)) tableConfigs.put(dialogId, configs);
					tableConfigs.get(dialogId).add(newEntry);
				}
			} catch (Exception e) {
				LogUtils.logException(e);
			} finally {
				conditionsWrapperLock.writeLock().unlock();
			}
		}
		return ret;
	}

	/**
	 * Inserts one record into an already ordered list by scanning from the tail toward the head.
	 * Example for ASCEND with server ids [3, 5, 8] and a new 6: 8 is not smaller, 5 is, so 6 goes
	 * at index 2, giving [3, 5, 6, 8]. Equal server ids are ordered by sub id. If no element
	 * qualifies, the record goes to the front.
	 */
	private void insertSorted(T record, List<T> list, IdSort sort){
		if(list.isEmpty()){
			list.add(record);
			return;
		}
		// Because scanning starts at the tail, rows that already arrive in list order cost one
		// comparison each.
		for(int i=list.size()-1; i>=0; i--){
			RowImMessage cur = list.get(i);
			if (sort.type == IdSort.Type.ASCEND) {
				if (record.getMsgServerId() > cur.getMsgServerId()
						|| (record.getMsgServerId() == cur.getMsgServerId() && record.getSubId() > cur.getSubId())) {
					list.add(i+1, record);
					return;
				}
			} else if (sort.type == IdSort.Type.DESCEND) {
				if (record.getMsgServerId() < cur.getMsgServerId()
						|| (record.getMsgServerId() == cur.getMsgServerId() && record.getSubId() < cur.getSubId())) {
					list.add(i+1, record);
					return;
				}
			}
		}
		// Reached when the record sorts before every element, or when sort.type is neither ASCEND
		// nor DESCEND.
		list.add(0, record);
	}

	/**
	 * Writes a message that already has a server id into its bucket table. Returns 1 when a new
	 * row is inserted, 2 when the insert fails but a row with the same origin ids is updated, and
	 * 0 when neither happens or an error is logged. Invalid input throws before any database work.
	 */
	private int insertServerMsg(T message){
		if (message == null || TextUtils.isEmpty(message.getDialogId())
				|| message.getOriginMsgId() <= 0 || message.getMsgServerId() <= 0) {
			throw new RuntimeException("param 'message' invalid");
		}
		final String dialogId = message.getDialogId();
		try {
			// May create a new bucket and config record as a side effect.
			final MessageMappingEntry entry = getOrCreateTable(dialogId, message.getMsgServerId());
			if (entry != null) {
				long ret = msgDb.insert(message, entry.tableName);
				// Only a successful insert widens the entry's time range here.
				if (ret > 0) {
					updateTableTimeRange(entry, message);
					return 1;
				} else if (msgDb.updateByOriginId(message, entry.tableName, message.getOriginMsgId(), message.getOriginSubId())) {
					return 2;
				}
			}
		} catch (Exception _e_) {
			LogUtils.logException(_e_);

		}
		return 0;
	}

	/**
	 * True only if the dialog's in-memory entries list a table with that name (case ignored),
	 * checked under the read lock.
	 */
	private boolean containsTable(String dialogId, String tableName){
		if(TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(tableName)) return false;
		List<MessageMappingEntry> configs = tableConfigs.get(dialogId);
		if(configs!= null && configs.size() > 0){
			ReentrantReadWriteLock conditionsWrapperLock = getDialogLock(dialogId);
			conditionsWrapperLock.readLock().lock();
			try {
				for(MessageMappingEntry entry: configs){
					if(entry.tableName.equalsIgnoreCase(tableName)){
						return true;
					}
				}
			} catch (Exception e) {
				LogUtils.logException(e);
			} finally {
				conditionsWrapperLock.readLock().unlock();
			}
		}
		return false;
	}

	/**
	 * Recognises the dialog configured through setMentionConfig; always false before that call or
	 * for non-message stores.
	 */
	private boolean isMentionDialog(String dialogId){
		return isMessageType && !TextUtils.isEmpty(mentionDialogId)
				&& mentionDialogId.equalsIgnoreCase(dialogId);
	}

	/**
	 * Moves a row with the given origin ids out of dupeTable into the table its own server id
	 * belongs to. The row is updated there when a matching row exists, otherwise inserted, and
	 * then deleted from dupeTable by client id, all in one transaction. Returns true only when the
	 * delete removed a row.
	 */
	private boolean removeDuplicateMsg(String dupeTable, long originMsgId, long originSubId){
		// Rows whose origin sub id is 0 or less are never moved, since both origin ids must be
		// positive.
		if (!TextUtils.isEmpty(dupeTable) && originMsgId > 0 && originSubId > 0){
			boolean ret = false;
			final List<T> guestBeans = queryMessagesInTable(dupeTable,
					"origin_message_id=" + originMsgId + " and origin_sub_id=" + originSubId, 1, null);
			// Returns false when dupeTable has no row with those origin ids.
			if (guestBeans == null || guestBeans.size() == 0) return ret;

			SQLiteDatabase sqLiteDatabase = (SQLiteDatabase) msgDb.getDatabase();
			// Runs the copy and the delete in one transaction so a row never ends up in both
			// tables or in neither.
			DbUtil.beginTransaction(sqLiteDatabase);
			try {
				// 移动到目的表
				T tmpMsg = guestBeans.get(0);
				// The target table comes from the row's current server id and may be created here.
				final MessageMappingEntry entry = getOrCreateTable(tmpMsg.getDialogId(), tmpMsg.getMsgServerId());
				String toTable = entry.tableName;
				// When the row already sits in its proper table nothing is copied or deleted, and
				// ret stays false.
				if (toTable != null && !toTable.equals(dupeTable)) {
					if (msgDb.updateByOriginId(tmpMsg, entry.tableName,
							tmpMsg.getOriginMsgId(), tmpMsg.getOriginSubId())) {
						int retCode = sqLiteDatabase.delete("\'" + dupeTable + "\'", "client_message_id=?",
								new String[]{tmpMsg.getUuid()});
						if (retCode > 0) {
							ret = true;
						}
						updateTableTimeRange(entry, tmpMsg);
					} else if (msgDb.insert(tmpMsg, entry.tableName) > 0) {
						int retCode = sqLiteDatabase.delete("\'" + dupeTable + "\'", "client_message_id=?",
								new String[]{tmpMsg.getUuid()});
						if (retCode > 0) {
							ret = true;
						}
						updateTableTimeRange(entry, tmpMsg);
					}
				}
				// The transaction is marked successful even if neither branch copied anything.
				sqLiteDatabase.setTransactionSuccessful();
				// Records where the uuid now lives so later uuid lookups can find it even when the
				// id-based guess points elsewhere.
				uuidToTable.put(tmpMsg.getUuid(), entry.tableName);
			} catch (Exception _e_) {
				LogUtils.logException(_e_);
			} finally {
				sqLiteDatabase.endTransaction();
			}
			return ret;
		}
		return false;
	}

	private long queryMessageIdByClientId(String dialogId, String clientMessageId){
		Cursor cursor = null;
		String query = "";
		long id = -1;
		try {
			query = "select message_id from \'" + dialogId + "\' where client_message_id=? and " + validMsgCondition;
			cursor = msgDb.queryWithArgs(query, new String[]{clientMessageId});
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} catch(Exception _e_) {
			LogUtils.logException(_e_);
		}  finally {
			if(cursor != null) cursor.close();
		}
		return id;
	}

	/**
	 * Runs SELECT * on one table with an optional condition, ordered by message_id and sub_id
	 * descending and limited to count rows, then rebuilds the order in memory with insertSorted.
	 * With count 1 the list starts empty, so a null orderInfo is never read.
	 */
	private List<T> queryMessagesInTable(String tableName, String cond, long count, IdSort orderInfo){
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * FROM ");
		sb.append("\'" + tableName + "\'");
		if (!TextUtils.isEmpty(cond)) {
			sb.append(" WHERE ").append(cond);
		}
		// The SQL order is always descending; the requested order only affects the in-memory
		// insertion.
		sb.append(" ORDER BY ");
		sb.append("message_id").append(" DESC");
		sb.append(", ");
		sb.append("sub_id").append(" DESC");
		sb.append(" LIMIT " + count);
		String query = sb.toString();
		List<T> retList = new ArrayList<>();
		Cursor cursor = null;

		try {
			cursor = msgDb.query(query);
			while (cursor != null && cursor.moveToNext()) {
				T record = parseMessage(cursor, true);
				if (record != null) {
					// Rows that parse to null are skipped.
					insertSorted(record, retList, orderInfo);
				}
			}
		} catch (Exception _e_) {
			LogUtils.logException(_e_);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return retList;
	}

	/**
	 * Runs in the background: lists the real tables in the database, then, for each configured
	 * entry whose table name is missing, calls tableNameFor with the dialog id and the entry's
	 * index and logs whether a name came back. Each dialog's list is copied first so that
	 * concurrent appends do not disturb the iteration.
	 */
	private void checkTablesExist(Map<String, List<MessageMappingEntry>> configMap, Object msgDbCrypt) {
		TaskRunner.execute(new TaskRunner.ThreadTask() {
			@Override
			public void run() {
				try{
					List<String> actualTables = DbUtil.getTables(msgDbCrypt);
					// The table listing happens before this check, so it runs even when there is
					// nothing to compare.
					if (configMap == null || configMap.size() <= 0) return;
					Iterator<Map.Entry<String, List<MessageMappingEntry>>> itor = configMap.entrySet().iterator();
					while (msgDbCrypt != null && itor.hasNext()) {
						Map.Entry<String, List<MessageMappingEntry>> entry = itor.next();
						List<MessageMappingEntry> tableConfigList = new ArrayList<MessageMappingEntry>();
						tableConfigList.addAll(entry.getValue());
						String key = entry.getKey();
						if (tableConfigList.size() > 0) {
							for (MessageMappingEntry config : tableConfigList) {
								// Comparison is by exact name.
								if (!actualTables.contains(config.tableName)) {
									try{
										String recreatePTableName = msgDb.tableNameFor(key, config.tableIndex);
										if (recreatePTableName != null) {
											LogUtils.error("database", "recreate table:" + recreatePTableName + " exist in configDB but not exist really success");
										} else {
											LogUtils.error("database", "recreate table:" + recreatePTableName + " exist in configDB but not exist really failed");
										}
									}catch (Exception e){
										LogUtils.logException(e);
									}
								}
							}
						}
					}
				}catch (Exception _e_){
					LogUtils.logException(_e_);
				}
			}
		});
	}

	/**
	 * A message widens its table's time range to include its own timestamp.
	 */
	private void updateTableTimeRange(MessageMappingEntry entry, T data) {
		updateTimeRange(entry, data.getDialogId(), data.getTime(), data.getTime());
	}
	/**
	 * Widens the entry's time range in place and, if anything changed, saves the entry on the
	 * single-slot config pool. An unset bound (0 or less) is always replaced. Example: entry 100
	 * to 200 and a message at 250 gives 100 to 250 and one save; a message at 150 changes nothing
	 * and saves nothing.
	 */
	private void updateTimeRange(final MessageMappingEntry entry, final String dialogId, final long timeFrom, final long timeTo) {
		if (entry == null || TextUtils.isEmpty(dialogId)) return;
		boolean shouldUpdate = false;
		// A non-positive timeTo never extends an already set upper bound.
		if (entry.timeTo <= 0 || (timeTo > 0 && timeTo > entry.timeTo)) {
			entry.timeTo = timeTo;
			shouldUpdate = true;
		}
		// The lower bound likewise moves only to an earlier positive time, unless it was unset.
		if (entry.timeFrom <= 0 || (timeFrom > 0 && timeFrom < entry.timeFrom)) {
			entry.timeFrom = timeFrom;
			shouldUpdate = true;
		}
		// The entry object is shared, so the in-memory range changes at once while the config
		// write happens later.
		if(shouldUpdate){
			TaskRunner.TaskCallback callback = new TaskRunner.TaskCallback(null) {
				@Override
				public void onResult(Object result) {}
				@Override
				public Object run(Object result) throws InterruptedException {
					configDb.saveRecord(dbKey, dialogId, entry);
					return null;
				}
				@Override
				public void onInterrupted(Object result) {}
			};
			// Submitted under UPDATE_CONFIG_DB_TASK, whose pool the static block sizes to 1.
			TaskRunner.submit(UPDATE_CONFIG_DB_TASK, callback);
		}
	}

	/**
	 * Pulls the id segment out of a client uuid by splitting on "_": for uuids starting with
	 * "andr_" it is the second part, for "andr_123_x" that is "123"; for others it is the third
	 * part, for "a_b_456" that is "456". Returns null when there are too few parts; callers still
	 * check it is all digits before using it as an id.
	 */
	private String parseMsgIdFromUuid(String uuid) {
		String ret = null;
		try {
			if (!TextUtils.isEmpty(uuid)) {
				if (uuid.startsWith("andr_")) {
					String[] subStrs = uuid.split("_");
					if (subStrs.length >= 2) {
						ret = subStrs[1];
					}
				} else {
					// For uuids with fewer than three parts the method returns null.
					String[] subStrs = uuid.split("_");
					if (subStrs.length >= 3) {
						ret = subStrs[2];
					}
				}
			}
		} catch(Exception _e_) {
            LogUtils.logException(_e_);
        }
		return ret;
	}

	/**
	 * Builds a SELECT template with the given columns and optional WHERE; the '%s' table name is
	 * filled in per table with String.format.
	 */
	private String buildSelectSql(List<String> selColumns, String cond) {
		StringBuilder sb = new StringBuilder();
		sb.append("Select ");
		if (selColumns != null && selColumns.size() > 0) {
			for (int i = 0; i < selColumns.size(); i++) {
				sb.append(selColumns.get(i));
				if (i < selColumns.size() - 1) sb.append(",");
			}
		}
		// Single quotes around the placeholder let table names be used as quoted identifiers.
		sb.append(" from \'%s\' ");
		if (!TextUtils.isEmpty(cond)) {
			sb.append(" WHERE ").append(cond);
		}
		return sb.toString();
	}
	/**
	 * Same as buildSelectArgs with no extra bound arguments.
	 */
	private MessageRangeQuery.RangeSqlCondition selectArgs(MessageRangeQuery query, String extraSelection) {
		return buildSelectArgs(query, extraSelection, null);
	}

	/**
	 * Upserts a message that may have been stored earlier under a different id. With a positive
	 * originMsgId it first updates the row in the bucket of originMsgId (by uuid when present,
	 * otherwise by origin ids); if the new server id falls outside that bucket, removeDuplicateMsg
	 * relocates the row. Without an origin id it updates in the bucket of the server id. Rows not
	 * updated in this first phase are then updated by origin id or inserted. Returns 1 for insert,
	 * 2 for update, 0 otherwise.
	 */
	private int insertOrUpdate2(final T message, final long originMsgId) {
		long startTime = System.currentTimeMillis();
		if (message == null || TextUtils.isEmpty(message.getDialogId())
				|| message.getOriginMsgId() <= 0 || message.getMsgServerId() <= 0){
			throw new RuntimeException("param 'message' invalid");
		}
		final String dialogId = message.getDialogId();
		boolean updateFlag = false;
		MessageMappingEntry entry = null;
		int updateRet;
		try {
			// The origin id chooses where an earlier copy of the message would have been stored.
			if (originMsgId > 0) {
				entry = getOrCreateTable(dialogId, originMsgId);
				if (entry != null) {
					updateFlag = TextUtils.isEmpty(message.getUuid())
							? msgDb.updateByOriginId(message, entry.tableName,
									message.getOriginMsgId(), message.getOriginSubId())
							: msgDb.updateByUuid(message.getUuid(), message, entry.tableName);
				}
				// Result 2 means the updated row is already in the right bucket, or was moved
				// there.
				if (updateFlag) {
					long mid = message.getMsgServerId();
					// Example: bucket 1000 to 1999 and a new server id of 2050 fails the range
					// test, so the row is moved to the table covering 2050.
					if ((mid >= entry.idFrom && mid <= entry.idTo)
							|| removeDuplicateMsg(entry.tableName, message.getOriginMsgId(), message.getOriginSubId())) {
						updateRet = 2;
					} else {
						updateRet = 0;
					}
				} else {
					updateRet = 0;
				}
			} else {
				// Without an origin id the server id alone chooses the table.
				entry = getOrCreateTable(dialogId, message.getMsgServerId());
				if (entry != null) {
					updateFlag = TextUtils.isEmpty(message.getUuid())
							? msgDb.updateByOriginId(message, entry.tableName,
									message.getOriginMsgId(), message.getOriginSubId())
							: msgDb.updateByUuid(message.getUuid(), message, entry.tableName);
				}
				// 0 here lets the second phase retry by origin id or insert.
				updateRet = updateFlag ? 2 : 0;
			}
		} catch (Exception _e_) {
			LogUtils.logException(_e_);
			return 0;
		}

		// Failures in this second phase return whatever result the first phase had.
		int ret = updateRet;
		// After an update only the time range is adjusted; otherwise an update by origin ids is
		// tried before an insert, so a message that was not found by uuid does not get a second
		// row.
		try {
			// 存在则更新，同步或移动timeTo, timeFrom
			if (updateFlag) {
				updateTableTimeRange(entry, message);
			} else if (msgDb.updateByOriginId(message, entry.tableName, message.getOriginMsgId(), message.getOriginSubId())) {
				// Only now does the result become 2, after the fallback update.
				ret = 2;
				updateTableTimeRange(entry, message);
			} else if (msgDb.insert(message, entry.tableName) > 0) {
				ret = 1;
				updateTableTimeRange(entry, message);
			}
		} catch (Exception _e_) {
			LogUtils.logException(_e_);
			return ret;
		}
		long fullCostTime = System.currentTimeMillis() - startTime;
		DbUtil.log(
				"insertOrUpdate(boolean) --- traverse tables:" + 1
						+ " Cost:" + fullCostTime + " uuid:" + message.getUuid() + " dailog:" + message.getDialogId());
		return ret;
	}

	/**
	 * Merges a range query's SQL and arguments with an extra selection and its arguments. The
	 * combined SQL is "range AND extra" and the argument array keeps the range's values before the
	 * extra ones, matching the order of the ? placeholders. A null range query, or one that builds
	 * no condition, returns the extra selection and arguments unchanged; an empty combination
	 * returns null SQL and null arguments.
	 */
	private MessageRangeQuery.RangeSqlCondition buildSelectArgs(MessageRangeQuery rangeQuery,
			String extraSelection, String[] extraArgs) {
		if (rangeQuery != null) {
			final MessageRangeQuery.RangeSqlCondition query = rangeQuery.buildSqlCondition();
			if (query != null) {
				final String qsel = query.sql;
				// Either side may be empty; with both empty the early return below is taken.
				final String selection = TextUtils.isEmpty(qsel) ? ((TextUtils.isEmpty(extraSelection)) ? null : extraSelection)
						: (TextUtils.isEmpty(extraSelection) ? qsel : qsel + " AND " + extraSelection);
                if (TextUtils.isEmpty(selection)) {
                    return new MessageRangeQuery.RangeSqlCondition(null, null);
                }
				// A null array rather than an empty one is returned when neither side has
				// arguments.
				List<String> finalList = new ArrayList<String>();
				String[] qargs = query.args;
				if (qargs != null && qargs.length > 0) {
					for(String arg: qargs) {finalList.add(arg);}
				}
				if (extraArgs != null && extraArgs.length > 0) {
					for(String arg: extraArgs) {finalList.add(arg);}
				}
				if(finalList.size() > 0) {
					String[] resultValues = new String[finalList.size()];
					finalList.toArray(resultValues);
					return new MessageRangeQuery.RangeSqlCondition(selection, resultValues);
				}
				return new MessageRangeQuery.RangeSqlCondition(selection, null);
			} else {
				return new MessageRangeQuery.RangeSqlCondition(extraSelection, extraArgs);
			}
		} else {
			return new MessageRangeQuery.RangeSqlCondition(extraSelection, extraArgs);
		}
	}

	/**
	 * Sums COUNT(1) of the visible rows over every table of the dialog. A table whose query fails
	 * adds nothing, so the total can be short rather than failing.
	 */
	public int countMessages(String dialogId) {
		int count = 0;
		try {
			final List<MessageMappingEntry> entries = this.getDialogTables(dialogId);
			if (entries != null && entries.size() > 0) {
				StringBuilder sb = new StringBuilder();
				sb.append("SELECT COUNT(1) FROM " + "\'%s\' ");
				sb.append(" WHERE ").append("server_type<>'Edit' and server_type<>'Revoke' and not_show_in_ui=0 and deleted=0 ");
				// The tables are visited from the last to the first; the order does not change the
				// sum.
				for (int i = entries.size() - 1; i >= 0; i--) {
					Cursor cursor = null;
					final MessageMappingEntry cur = entries.get(i);
					final String qstr = String.format(sb.toString(), cur.tableName);
					try {
						cursor = msgDb.queryWithArgs(qstr, new String[0]);
						if (cursor != null && cursor.getCount() > 0) {
							cursor.moveToFirst();
							count += cursor.getLong(0);
						}
					} catch (Exception _e_) {
						_e_.printStackTrace();
					} finally {
						if (cursor != null) cursor.close();
					}
				}
			}
		} catch (Exception _e_) {
			_e_.printStackTrace();
		}
		return count;
	}

	/**
	 * Initialises the mention DAO with the search config and the shared table map, then stores the
	 * config's search key as the mention dialog id. Until this runs, no dialog is routed to the
	 * mention table.
	 */
	public void setMentionConfig(final MessageSearchStore config) {
		if (isMessageType && mentionDb != null && config != null) {
			mentionDb.init(config, tableConfigs);
			mentionDialogId = config.getSearchKey();
		}
	}

	/**
	 * Writes a batch of messages in one transaction and returns one result code per item in input
	 * order (1 inserted, 2 updated, 0 neither). Null or empty input returns null. The callback is
	 * handed to msgDb.beginTransaction.
	 */
	public List<Integer> insertOrUpdateBatch(
			final List<MessageWrapper<T>> data, final Runnable callback) {
		if (data != null && data.size() > 0) {
			List<Integer> rets = new ArrayList<>();
			long time = System.currentTimeMillis();
			// Only the first message's dialog is checked; a batch for the mention dialog goes
			// entirely to the mention DAO.
			if (isMentionDialog(data.get(0).getMessage().getDialogId())) {
				return mentionDb.insertMessages((List) data);
			}
			try {							
				// If any item throws, for example because its ids fail validation, the catch skips
				// setTransactionSuccessful, so the whole batch rolls back and the returned list
				// only holds codes for items before the failure.
				msgDb.beginTransaction(callback);

				for (MessageWrapper<T> dataWrapper : data) {
					// Pending wrappers are stored by server id only; others go through the
					// origin-id upsert with the wrapper's msgId as the origin id.
					if (dataWrapper.isPending()) {
						rets.add(insertServerMsg(dataWrapper.getMessage()));
					} else {
						rets.add(insertOrUpdate2(dataWrapper.getMessage(), dataWrapper.getMsgId()));
					}
				}
				msgDb.setTransactionSuccessful();

				time = System.currentTimeMillis() - time;
				DbUtil.log("MessageUserDB --- insertOrUpdateInTx cost:" + time + ", handled msgNum: " + data.size());			
			} catch (Exception _e_) {
                LogUtils.logException(_e_);
            } finally {
				msgDb.endTransaction();
			}
			return rets;
		}
		return null;
	}
	/**
	 * Counts matching rows table by table and returns true at the first table with a non-zero
	 * count. The selection combines validMsgCondition, the range SQL and the extra selection, with
	 * their bound arguments. No candidate tables, or any failure, gives false.
	 */
	public boolean isMsgExist(String dialogId, MessageRangeQuery rangeQuery, String extraSelection) {
		long startTime = System.currentTimeMillis();
		long retCount = 0;
		try {
			// Only tables whose id bucket overlaps the range are visited.
			List<MessageMappingEntry> tableConfigList = getTablesForCondition(dialogId, rangeQuery);
			if (tableConfigList == null || tableConfigList.size() == 0) return false;
			MessageRangeQuery.RangeSqlCondition selection = selectArgs(rangeQuery, extraSelection);
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT count(*) FROM ");
			sb.append("\'%s\'");
			sb.append(" WHERE ").append(validMsgCondition);

			if (!TextUtils.isEmpty(selection.sql)) {
				sb.append(" and " + selection.sql);
			}

			sb.append(" ORDER BY ");
			sb.append("message_id").append(" ASC");
			sb.append(", ");
			sb.append("sub_id").append(" ASC");

			String originQuery = sb.toString();

			// Tables are checked from the first in the list, and the loop stops early once a row
			// is found.
			for(int i=0; i < tableConfigList.size(); i++) {
				Cursor cursor = null;
				try {
					cursor = msgDb.queryWithArgs(String.format(originQuery, tableConfigList.get(i).tableName), selection.args);
					if (cursor != null && cursor.moveToFirst()) {
						retCount = cursor.getLong(0);
						if (retCount > 0) {
							LogUtils.debug("ImMessageUserDb", "isMsgExist --- traverse tables:" + (i+1)
									+ " Cost:"
									+ (System.currentTimeMillis() - startTime)
									+ " count="+ retCount
									+ " sql:" + originQuery);
							return true;
						}
					}
				} catch(Exception _e_) {
                    LogUtils.logException(_e_);
                }  finally {
					if(cursor != null) {cursor.close();}
				}
			}

			LogUtils.debug("ImMessageUserDb", "isMsgExist --- traverse tables:" + tableConfigList.size()
					+ " Cost:"
					+ (System.currentTimeMillis() - startTime)
					+ " count="+ retCount
					+ " sql:" + originQuery);
			
		} catch (Exception _e_) {
            LogUtils.logException(_e_);
        }
		return false;
	}

	/**
	 * Opens one SELECT * cursor per table over every dialog, ordered by message_id and sub_id. The
	 * cursors are returned open, so the caller owns them and must close them.
	 */
	public List<Cursor> queryAllCursors() {
		List<Cursor> ret = new ArrayList<Cursor>();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT * FROM ");
			sb.append("\'%s\'");
			sb.append(" ORDER BY ");
			sb.append("message_id").append(" ASC");
			sb.append(", ");
			sb.append("sub_id").append(" ASC");
			
			String originQuery = sb.toString();
			Map<String, List<MessageMappingEntry>> tcs = tableConfigs;
			if (tcs != null) {
				Iterator<Map.Entry<String, List<MessageMappingEntry>>> itor = tcs.entrySet().iterator();
				while (itor.hasNext()) {
					Map.Entry<String, List<MessageMappingEntry>> entry = itor.next();
					List<MessageMappingEntry> tableConfigList = new ArrayList<MessageMappingEntry>();
					tableConfigList.addAll(entry.getValue());
					
					for(int i = 0; i < tableConfigList.size(); i++) {
						MessageMappingEntry config = tableConfigList.get(i);
						// A failure in the middle ends the loop in the outer catch, and the list
						// then holds only the cursors opened before it.
						ret.add(msgDb.query(String.format(originQuery, config.tableName)));
					}
				}
			}
		} catch (Exception _e_) {
            LogUtils.logException(_e_);
        }
		return ret;
	}

	/**
	 * Opens cursors over rows with sub_id 0, ordered by message_id, grouped by dialog id, for the
	 * given columns or all columns. The returned cursors stay open for the caller to close.
	 */
	public Map<String, List<Cursor>> queryFirstSubCursors(List<String> columns) {
		Map<String, List<Cursor>> ret = new HashMap<>();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			if (columns != null && columns.size() > 0) {
				for (String column : columns) {
					sb.append(column).append(",");
				}
				// Removes the trailing comma left after the last column.
				sb.deleteCharAt(sb.length() - 1);
			} else {
				sb.append("*");
			}
			sb.append(" From ").append("\'%s\'");
			sb.append(" WHERE ").append("sub_id");
			sb.append("=0");
			sb.append(" ORDER BY ");
			sb.append("message_id").append(" ASC");
			
			String originQuery = sb.toString();
			Map<String, List<MessageMappingEntry>> tcs = tableConfigs;
			if (tcs != null) {
				Iterator<Map.Entry<String, List<MessageMappingEntry>>> itor = tcs.entrySet().iterator();
				while (itor.hasNext()) {
					Map.Entry<String, List<MessageMappingEntry>> entry = itor.next();
					List<MessageMappingEntry> tableConfigList = new ArrayList<MessageMappingEntry>();
					tableConfigList.addAll(entry.getValue());

					for (int i = 0; i < tableConfigList.size(); i++) {
						MessageMappingEntry config = tableConfigList.get(i);
						Cursor cursor = msgDb.query(String.format(originQuery, config.tableName));
						String key = entry.getKey();
						// Several tables of one dialog add their cursors to the same list, in the
						// dialog's entry order.
						if (ret.containsKey(entry.getKey())) {
							ret.get(key).add(cursor);
						} else {
							final List<Cursor> cursors = new ArrayList<Cursor>();
							cursors.add(cursor);
							ret.put(key, cursors);
						}
					}
				}
			}
		} catch (Exception _e_) {
            LogUtils.logException(_e_);
        }
		return ret;
	}

	/**
	 * Starts a background scan and returns its task id at once; results arrive through the
	 * callback, and cancelQuery with the same id stops the scan at its next check.
	 */
	public String queryMsgsAsync(final String dialogId, final List<String> colList, final String selection, final RowImMessageDao.MsgQueryCallback<T> callback) {
		// A random UUID keeps concurrent tasks from colliding in queryTasks.
		final String taskId = UUID.randomUUID().toString();
		MsgQueryTask queryTask = new MsgQueryTask(taskId, dialogId, colList, selection, callback);
		queryTasks.put(taskId, queryTask);
		TaskRunner.submit(QUERY_ALL_MSG_WITH_CONDITION_TAG, queryTask);
		return taskId;
	}

	/**
	 * Returns visible rows of one conversation bundle within msgId-9 to msgId+9, clamped at 1.
	 * Example: msgId 5 gives start -4, raised to 1, and end 13. Empty ids or a non-positive msgId
	 * return null; no overlapping table returns an empty list.
	 */
	public List<T> queryMsgsAround(final String dialogId, String convoKey, long msgId) {
		if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(convoKey) || msgId <= 0) return null;
		List<T> retList = new ArrayList<T>();
		Cursor cursor = null;
		try {
			// The window is inclusive on both ends, matching the >= and <= in the SQL below.
			long start = msgId - idWindow + 1;
			start = start >= 1 ? start : 1;
			long end = msgId + idWindow - 1;
			end = end >= 1? end : 1;
			MessageRangeQuery rangeQuery = new MessageRangeQuery();
			rangeQuery.setMessageIdUpperInclusive(end).setMessageIdLowerInclusive(start);
			// Only buckets overlapping the window are queried, usually one or two.
			final List<MessageMappingEntry> mappingEntries = getTablesForCondition(dialogId, rangeQuery);
			if (mappingEntries == null || mappingEntries.size() == 0) return retList;
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT * FROM ");
			sb.append("\'%s\'");
            // Bound argument order is bundle_id, lower id, upper id; the array passed below
            // follows the same order.
            sb.append(" WHERE ").append("bundle_id").append("=?").append(" AND ");
			sb.append("message_id").append(">=?").append(" AND ");
			sb.append("message_id").append("<=?").append(" AND ");
			sb.append(MessageDbConstants.VISIBLE_MSG_CONDITION);
			String originQuery = sb.toString();
			for (MessageMappingEntry entry : mappingEntries) {
				cursor = null;
				try {
					cursor = msgDb.queryWithArgs(String.format(originQuery, entry.tableName),
							new String[] { convoKey, "" + start, "" + end });
					if(cursor != null && cursor.getCount() > 0) {
						while (cursor.moveToNext()) {
							T message = readMessage(cursor);
							if (message != null) {
								retList.add(message);
							}
						}
					}
				} catch (Exception _e_) {
                    LogUtils.logException(_e_);
                } finally {
					if (cursor != null)
						cursor.close();
				}
			}
		} catch (Exception _e_) {
            LogUtils.logException(_e_);
        }
		return retList;
	}
	/**
	 * Builds per-day message statistics for a dialog by running MsgTimeQueries.DAY_GROUP_QUERY on
	 * every table and merging each cursor into one map with MsgTimeQueries.groupByDay. The
	 * optional type filter and discussion filter are glued into the query as a SQL fragment. An
	 * empty dialog id gives an empty map.
	 */
	public Map<String, MsgBeanForTime> queryCountPerDay(final String dialogId, final long fdrMsgId, final int[] serviceFlag) {
		long time = System.currentTimeMillis();
		Map<String, MsgBeanForTime> intervalCount = new HashMap<String, MsgBeanForTime>();
		if (!TextUtils.isEmpty(dialogId)) {
			SQLiteDatabase sqLiteDatabase = (SQLiteDatabase) msgDb.getDatabase();
			try {
				List<MessageMappingEntry> mappingEntries = getDialogTables(dialogId);
				LogUtils.debug("timeForConfig", "curDialogTables size= = " + mappingEntries.size());
				// All the per-table reads run inside one transaction, which ends in the finally
				// block even on error.
				DbUtil.beginTransaction(sqLiteDatabase);
				String preSql = ""; 
				// The discussion filter is appended after the type filter, so with both set the
				// fragment is their plain concatenation.
				if (serviceFlag != null && serviceFlag.length > 0) {
					preSql = MsgTimeQueries.typeFilter(serviceFlag);
				}
				if (fdrMsgId > 0) {
					preSql += MsgTimeQueries.discussionFilter(fdrMsgId);
				}
				for (int i = 0; i < mappingEntries.size(); i++) {
					MessageMappingEntry entry = mappingEntries.get(i);
					// The template's first placeholder takes the table name and the second the
					// filter fragment.
					Cursor cursor = msgDb.query(String.format(MsgTimeQueries.DAY_GROUP_QUERY, entry.tableName, preSql));
					intervalCount = MsgTimeQueries.groupByDay(intervalCount, cursor);
				}
				sqLiteDatabase.setTransactionSuccessful();
			}catch (Exception _e_) {
                LogUtils.logException(_e_);
            } finally {
				sqLiteDatabase.endTransaction();
			}
		}
		LogUtils.debug("timeForConfig", "queryCountAllDay cost = " + (System.currentTimeMillis() - time) + ", result size=" + intervalCount.size());
		return intervalCount;
	}
	/**
	 * Counts visible rows of one bundle within the same 19-id window as queryMsgsAround, clamped
	 * at 1, summed over the overlapping tables. Invalid input returns 0.
	 */
	public int countMsgsAround(final String dialogId, String convoKey, long msgId) {
		if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(convoKey) || msgId <= 0) return 0;
		Cursor cursor = null;
		int result = 0;
		try {
			long start = msgId - idWindow + 1;
			start = start >= 1 ? start : 1;
			long end = msgId + idWindow - 1;
			end = end >= 1? end : 1;
			MessageRangeQuery rangeQuery = new MessageRangeQuery();
			rangeQuery.setMessageIdUpperInclusive(end).setMessageIdLowerInclusive(start);
			final List<MessageMappingEntry> mappingEntries = getTablesForCondition(dialogId, rangeQuery);
			if (mappingEntries == null || mappingEntries.size() == 0) return 0;
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT COUNT(1) FROM ");
			sb.append("\'%s\'");
			// Placeholders here are lower id, upper id, then bundle_id, and the argument array
			// below is in that order, unlike queryMsgsAround.
			sb.append(" WHERE ").append("message_id").append(">=?")
			  .append(" AND ").append("message_id").append("<=?")
			  .append(" AND ").append("bundle_id").append("=?")
			  .append(" AND ").append(MessageDbConstants.VISIBLE_MSG_CONDITION);
			String originQuery = sb.toString();
			for (MessageMappingEntry entry : mappingEntries) {
				cursor = null;
				try {
					cursor = msgDb.queryWithArgs(String.format(originQuery, entry.tableName), new String[] { "" + start, "" + end, convoKey });
					if(cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						result += cursor.getInt(0);
					}
				}  catch (Exception _e_) {
					LogUtils.logException(_e_);
                } finally {
					if(cursor != null) cursor.close();
				}
			}
		} catch (Exception _e_) {
            LogUtils.logException(_e_);
        }
		return result;
	}
	/**
	 * Returns the largest sub_id stored for one message id, or -1 for invalid input, a missing
	 * table or a failed query.
	 */
	public int queryMaxSubId(String dialogId, long fdrMsgId) {
		if (TextUtils.isEmpty(dialogId) || fdrMsgId <= 0) return -1;
		Cursor cursor = null;
		int subId = -1;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT MAX(");
			sb.append("sub_id").append(") FROM ").append("\'%s\'");
			sb.append(" WHERE ").append("message_id").append("=? ");
			sb.append(" LIMIT 1");
			// Uses getOrCreateTable, so asking about an id with no bucket yet creates and saves a
			// new bucket entry for it.
			MessageMappingEntry entry = getOrCreateTable(dialogId, fdrMsgId);
			if (entry != null && !TextUtils.isEmpty(entry.tableName)) {
				final String query = String.format(sb.toString(), entry.tableName);
				try {
					cursor = msgDb.queryWithArgs(query, new String[] { "" + fdrMsgId });
					if(cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						subId = cursor.getInt(0);
					}
				}  catch (Exception _e_) {
					LogUtils.logException(_e_);
                } finally {
					if(cursor != null) cursor.close();
				}
			}
		}catch (Exception _e_){
			LogUtils.logException(_e_);
		}
		return subId;
	}

	/**
	 * Like queryCountPerDay but with the fixed query from MsgTimeQueries.buildFilteredDayQuery and
	 * no caller filters, merged over every table of the dialog inside one transaction.
	 */
	Map<String, MsgBeanForTime> queryCountPerDayAll(
			final String dialogId) {
		long time = System.currentTimeMillis();
		Map<String, MsgBeanForTime> intervalCount = new HashMap<String, MsgBeanForTime>();
		if (!TextUtils.isEmpty(dialogId)) {
			SQLiteDatabase sqLiteDatabase = (SQLiteDatabase) msgDb.getDatabase();
			try {
				List<MessageMappingEntry> curDialogTables = getDialogTables(dialogId);
				LogUtils.debug("timeForConfig", "curDialogTables size= = " + curDialogTables.size());
				DbUtil.beginTransaction(sqLiteDatabase);
				// The query has a single placeholder, filled with each table name.
				String sql = MsgTimeQueries.buildFilteredDayQuery();
				for (int i = 0; i < curDialogTables.size(); i++) {
					MessageMappingEntry entry = curDialogTables.get(i);
					Cursor cursor = msgDb.query(String.format(sql, entry.tableName));
					intervalCount = MsgTimeQueries.groupByDay(intervalCount, cursor);

				}
				sqLiteDatabase.setTransactionSuccessful();
			} catch (Exception _e_) {
                LogUtils.logException(_e_);
            } finally {
				sqLiteDatabase.endTransaction();
			}
		}
		LogUtils.debug("timeForConfig", "queryCountAllDay cost = "
				+ (System.currentTimeMillis() - time) + ", result size="
				+ intervalCount.size());
		return intervalCount;
	}
	/**
	 * Mention rows in a range, read from the mention DAO; null for non-message stores.
	 */
	public List<T> queryMentions(long from, long to) {
		if (isMessageType) return mentionDb.queryRange(from, to);
		return null;
	}

	/**
	 * Up to count mention rows before or after a time, depending on isOld; null for non-message
	 * stores.
	 */
	public List<T> queryMentionsByTime(long time, boolean isOld, int count) {
		if (isMessageType) return mentionDb.queryFrom(time, isOld, count);
		return null;
	}

	/**
	 * Returns whatever nextFreeMsgId gives for the time; there is no isMessageType check here.
	 */
	public long queryMentionCount(long since) {
		return mentionDb.nextFreeMsgId(since);
	}

	/**
	 * Looks up one message by uuid with skipData set to true.
	 */
	public T queryMessage2(final String dialogId, String uuid, long msgId){
		return queryMessageByIds(dialogId, uuid, msgId, true);
	}

	/**
	 * Finds one row by client uuid, trying up to three tables in turn: the bucket of msgId, then
	 * the bucket of the id parsed from the uuid if that is a different table, then the table
	 * recorded in uuidToTable if it is neither of those. The first hit is parsed and returned;
	 * otherwise null. skipData is passed through to the cursor parser.
	 */
	public T queryMessageByIds(final String dialogId,
			String uuid,
			long msgId,
			boolean skipData) {
		long startTime = System.currentTimeMillis();
		MessageMappingEntry entry1 = null, entry2 = null;
		try {
			String condition = "client_message_id=?";
			String query = "SELECT * FROM " + "\'%s\'"
					+ " WHERE " + condition + " LIMIT 1";
			Cursor cursor = null;
			// The first guess is where the row should be under its current server id.
			entry1 = getTableForMsgId(dialogId, msgId);
			if (entry1 != null) {
				try {
					cursor = msgDb.queryWithArgs(String.format(query, entry1.tableName), new String[]{uuid});
					if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
						long costTime = System.currentTimeMillis() - startTime;
						DbUtil.log("queryMessage() --- traverse tables:" + 1 + " Cost:"
								+ costTime + " sql:" + query);
						return parseMessage(cursor, skipData);
					}
				}catch (Exception _e_) {
                    LogUtils.logException(_e_);
                } finally {
					if (cursor != null) cursor.close();
				}
			}
			// Second guess: rows whose server id changed may still sit in the bucket of the id
			// embedded in their uuid.
			if (!TextUtils.isEmpty(uuid)) {
				String msgIdInUuid = parseMsgIdFromUuid(uuid);
				if (!TextUtils.isEmpty(msgIdInUuid)
						&& msgIdInUuid.matches("[0-9]+")) {
					entry2 = getTableForMsgId(dialogId, Long.valueOf(msgIdInUuid));
					// Entries are compared by reference, which works because both come from the
					// same list copy in getTableForMsgId lookups of the same dialog only when the
					// same object is returned.
					if (entry2 != entry1 && entry2 != null) {
						cursor = null;
						try {
							cursor = msgDb.queryWithArgs(String.format(query, entry2.tableName), new String[]{uuid});
							if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
								long costTime = System.currentTimeMillis() - startTime;
								DbUtil.log("queryMessage() --- traverse tables:" + 2 + " Cost:"
										+ costTime + " sql:" + query);
								return parseMessage(cursor, skipData);
							}
						} catch (Exception _e_) {
                            LogUtils.logException(_e_);
                        } finally {
							if (cursor != null) cursor.close();
						}
					}
				}
			}
			// Last resort: the table removeDuplicateMsg recorded when it moved this uuid.
			if (uuidToTable.containsKey(uuid)) {
				String temp = uuidToTable.get(uuid);
				if ((entry1 == null || !temp.equalsIgnoreCase(entry1.tableName))
						&& (entry2 == null || !temp.equalsIgnoreCase(entry2.tableName))) {
					cursor = null;
					try {
						cursor = msgDb.queryWithArgs(String.format(query, uuidToTable.get(uuid)), new String[]{uuid});
						if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
							long costTime = System.currentTimeMillis() - startTime;
							DbUtil.log("queryMessage() --- traverse tables:" + 3 + " Cost:"
									+ costTime + " sql:" + query);
							return parseMessage(cursor, skipData);
						}
					} catch(Exception _e_) {
                        LogUtils.logException(_e_);
                    }  finally {
						if (cursor != null) cursor.close();
					}
				}
			}

			return null;
		} catch (Exception _e_) {
            LogUtils.logException(_e_);
        }
		return null;
	}
	/**
	 * Reads up to count rows of a dialog that match a range and an extra selection, merged across
	 * tables in the requested order. DESCEND scans tables from last to first and anything else
	 * scans from first; each table is queried with the same ORDER BY and LIMIT count, rows are
	 * merged with insertSorted (or appended when order is null), and scanning stops as soon as
	 * count rows are collected. A failure returns an empty list.
	 */
	public List<T> queryMessageList(
			final String dialogId,
			String selection,
			String[] selectionArgs,
			MessageRangeQuery rangeQuery,
			final IdSort order,
			final int count) {
		long startTime = System.currentTimeMillis();
		List<T> retList = null;
		try {			
			retList = new ArrayList<T>();
			// No overlapping tables returns an empty list, not null.
			List<MessageMappingEntry> mappingEntries = getTablesForCondition(dialogId, rangeQuery);			
			if (mappingEntries == null || mappingEntries.size() == 0){
				return retList;
			}			
			// Range arguments come before selectionArgs, matching the order of the merged SQL.
			MessageRangeQuery.RangeSqlCondition condMap = buildSelectArgs(rangeQuery, selection, selectionArgs);
			String cond = null;
			String[] condArgs = null;
			if (condMap != null) {
				cond = condMap.sql;
				condArgs = condMap.args;
			}
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT * FROM ").append("\'%s\'");
			if (!TextUtils.isEmpty(cond)) {
				sb.append(" WHERE ").append(cond);
			}
			// A null order or ASCEND gives ascending SQL; every other order type gives descending
			// SQL.
			if (order != null && order.type != IdSort.Type.ASCEND) {
				sb.append(" ORDER BY ")
						.append("message_id").append(" DESC");
				sb.append(", ")
						.append("sub_id").append(" DESC");
			} else {
				sb.append(" ORDER BY ")
						.append("message_id").append(" ASC");
				sb.append(", ")
						.append("sub_id").append(" ASC");
			}
			// Each table contributes at most count rows, so no single table can fill the result
			// with more than needed.
			sb.append(" LIMIT " + count);
			String query = sb.toString();
			int traverse = 0;
			// Descending reads start from the last table so the highest ids are met first; only
			// DESCEND is handled here, and any other non-ascending type reads no table.
			if (order != null && order.type != IdSort.Type.ASCEND) {//降序 从最后一个表开始扫描
				if (order.type == IdSort.Type.DESCEND) {//降序 从最后一个表开始扫描
					for (int i = mappingEntries.size() - 1; i >= 0; i--) {
						traverse++;
						MessageMappingEntry entry = mappingEntries.get(i);
						Cursor cursor = null;
						try {
							cursor = msgDb.queryWithArgs(String.format(query, entry.tableName), condArgs);
							if (cursor != null && cursor.moveToFirst()) {
								do {
									T data = readMessage(cursor);
									if (data != null) {
										// Example: count 20 and the last table gives 12 rows; the
										// next table down fills the remaining 8 and the do-while
										// stops at 20.
										insertSorted(data, retList, order);
									}
								} while (retList.size() < count
										&& cursor.moveToNext());
							}
						} catch (Exception _e_) {
                            LogUtils.logException(_e_);
                        } finally {
							if (cursor != null) cursor.close();
						}
						// Once the target is met the remaining tables are skipped.
						if (retList.size() >= count) {
							long fullCostTime = System.currentTimeMillis() - startTime;
							DbUtil.log("real queryMessageList --- traverse tables:" + traverse
									+ " Cost:" + fullCostTime + ", retList size:" + retList.size() + " sql:" + query);
							// subList returns a view of the merged list, cut to exactly count.
							return retList.subList(0, count);
						}
					}
				}
			} else {
				// Ascending reads go from the first table, where the lowest ids are expected.
				for (int i = 0; i < mappingEntries.size(); i++) {
					traverse++;
					MessageMappingEntry entry = mappingEntries.get(i);
					Cursor cursor = null;
					try {
						cursor = msgDb.queryWithArgs(String.format(query, entry.tableName), condArgs);
						if (cursor != null && cursor.moveToFirst()) {//将cursor移动到开头
							do {
								T data = readMessage(cursor);
								if (data != null) {
									// With no order, rows are appended in table-then-SQL order
									// with no in-memory sort.
									if (order == null) {
										retList.add(data);
									} else {
										insertSorted(data, retList, order);
									}
								}
							} while (retList.size() < count
									&& cursor.moveToNext());
						}
					} catch(Exception _e_) {
						LogUtils.logException(_e_);
					}  finally {
						if(cursor != null) cursor.close();
					}
					if (retList.size() >= count) {
						long fullCostTime = System.currentTimeMillis() - startTime;
						DbUtil.log("real queryMessageList --- traverse tables:" + traverse
								+ " Cost:" + fullCostTime + ", retList size:" + retList.size()
								+ " sql:" + query);
						return retList.subList(0, count);
					}
				} 
			}
			long fullCostTime = System.currentTimeMillis() - startTime;
			DbUtil.log("real queryMessageList --- traverse tables:" + traverse
					+ " Cost:" + fullCostTime + ", retList size:" + retList.size()
					+ " sql:" + query);		
			// A full list that was not returned inside the loops is still cut to count.
			if(retList.size() >= count){
				return retList.subList(0, count);
			}
		} catch (Exception _e_) {
            LogUtils.logException(_e_);
            retList = new ArrayList<T>();
		}	
		return retList;
	}

	/**
	 * Batch form of queryMessageByIds: for each (msgId, uuid) pair it tries the bucket of msgId,
	 * then the bucket of the id in the uuid, then the table recorded in uuidToTable, and adds the
	 * first hit. Pairs found nowhere are simply left out, so the result can be shorter than the
	 * input.
	 */
	public List<T> queryMessagesByClientIds(
			final String dialogId,
			final List<Pair<Long, String>> clientIds,
			boolean skipData) {
		long startTime = System.currentTimeMillis();
		List<T> retList = new ArrayList<T>();
		MessageMappingEntry entry1 = null, entry2 = null;
		try {
			final String query = "SELECT * FROM " + "\'%s\'"
					+ " WHERE " + "client_message_id=?" + " LIMIT 1";
			final Iterator<Pair<Long, String>> itor = clientIds.iterator();
			Cursor cursor;
			while (itor.hasNext()) {
				Pair<Long, String> itemPair = itor.next();
				final Long msgId = itemPair.first;
				final String uuid = itemPair.second;
				// Cleared for every pair so the third step does not compare against the previous
				// pair's second guess.
				entry2 = null;
				entry1 = getTableForMsgId(dialogId, msgId);
				if (entry1 != null) {
					cursor = null;
					try {
						cursor = msgDb.queryWithArgs(String.format(query, entry1.tableName), new String[]{uuid});
						if (cursor != null
								&& cursor.getCount() > 0) {
							cursor.moveToFirst();
							long costTime = System.currentTimeMillis() - startTime;
							DbUtil.log("queryMessage() --- traverse tables:" + 1 + " Cost:"
									+ costTime + " sql:" + query);
							retList.add(parseMessage(cursor, skipData));
							// Skips the remaining lookups for this pair once it is found.
							continue;
						}
					} catch (Exception _e_) {
						LogUtils.logException(_e_);
					} finally {
						if (cursor != null) cursor.close();
					}
				}
				if (!TextUtils.isEmpty(uuid)) {
					String msgIdInUuid = parseMsgIdFromUuid(uuid);
					if (!TextUtils.isEmpty(msgIdInUuid)
							&& msgIdInUuid.matches("[0-9]+")) {
						entry2 = getTableForMsgId(dialogId, Long.valueOf(msgIdInUuid));
						if (entry2 != entry1 && entry2 != null) {
							cursor = null;
							try {
								cursor = msgDb.queryWithArgs(String.format(query, entry2.tableName), new String[]{uuid});
								if (cursor != null && cursor.getCount() > 0) {
									cursor.moveToFirst();
									long costTime = System.currentTimeMillis() - startTime;
									DbUtil.log("queryMessage() --- traverse tables:" + 2 + " Cost:"
											+ costTime + " sql:" + query);
									retList.add(parseMessage(cursor, skipData));
									continue;
								}
							} catch (Exception _e_) {
								LogUtils.logException(_e_);
							} finally {
								if (cursor != null) cursor.close();
							}
						}
					}
				}
				// The third step has no continue; the loop ends for the pair after it either way.
				if (uuidToTable.containsKey(uuid)) {
					String temp = uuidToTable.get(uuid);
					if ((entry1 == null || !temp.equalsIgnoreCase(entry1.tableName))
							&& (entry2 == null || !temp.equalsIgnoreCase(entry2.tableName))) {
						cursor = null;
						try {
							cursor = msgDb.queryWithArgs(String.format(query, uuidToTable.get(uuid)), new String[]{uuid});
							if (cursor != null && cursor.getCount() > 0) {
								cursor.moveToFirst();
								long costTime = System.currentTimeMillis() - startTime;
								DbUtil.log("queryMessage() --- traverse tables:" + 3 + " Cost:"
										+ costTime + " sql:" + query);
								retList.add(parseMessage(cursor, skipData));
							}
						} catch(Exception _e_) {
							LogUtils.logException(_e_);
						}  finally {
							if (cursor != null) cursor.close();
						}
					}
				}
			}
		} catch (Exception _e_) {
			LogUtils.logException(_e_);
		}
		return retList;
	}
    /**
     * Reads rows matching any of several id ranges, ORed together and ANDed with queryCondition,
     * from the union of the tables those ranges overlap. A null range list falls back to every
     * table of the dialog. Ordering, table direction and early stopping follow queryMessageList,
     * but a negative count means no LIMIT and no cap.
     */
    public List<T> queryMessageListMultiRanges(
    		final String dialogId, String queryCondition,
    		List<MessageRangeQuery> queryList, final IdSort order, final int count) {
		List<T> retList = new ArrayList<T>();
		long startTime = System.currentTimeMillis();
        try {
    		// contains keeps a table overlapped by several ranges from being queried twice.
    		List<MessageMappingEntry> mappingEntries = new ArrayList<>();
    		if (queryList != null) {
    			for (MessageRangeQuery q : queryList) {
    				List<MessageMappingEntry> mappings = getTablesForCondition(dialogId, q);
    				if (mappings != null) {
    					for (MessageMappingEntry entry : mappings) {
    						if (!mappingEntries.contains(entry)) {
    							mappingEntries.add(entry);
    						}
    					}
    				}
    			}
    		} else {
    			// With no range list the OR clause is empty and only queryCondition filters rows.
    			List<MessageMappingEntry> mappings = getDialogTables(dialogId);
    			if (mappings != null) mappingEntries.addAll(mappings);
    		}
    		// Example: two ranges and condition S produce "(R1 OR R2) AND S".
    		String queryMultiRanges = orWhere(queryList, queryCondition);	    	
    		if (mappingEntries.size() == 0) {
                return retList;
            }
    		// Sorted again because the union was built range by range.
    		Collections.sort(mappingEntries, new RangeStartComparator());
	    	StringBuilder qb = new StringBuilder();
			qb.append("SELECT * FROM ");
			qb.append("\'%s\'");
			if (!TextUtils.isEmpty(queryMultiRanges)) {
				qb.append(" WHERE ").append(queryMultiRanges);
			}
			if (order != null && order.type != IdSort.Type.ASCEND) {
				qb.append(" ORDER BY ")
						.append("message_id").append(" DESC");
				qb.append(", ")
						.append("sub_id").append(" DESC");
			} else {
				qb.append(" ORDER BY ")
						.append("message_id").append(" ASC");
				qb.append(", ")
						.append("sub_id").append(" ASC");
			}
			// A count of -1 skips the LIMIT clause.
			if (count >= 0) qb.append(" LIMIT " + count);
			String query = qb.toString();
			if (order != null && order.type != IdSort.Type.ASCEND) {
				if (order.type == IdSort.Type.DESCEND) {
					for (int i = mappingEntries.size() - 1; i >= 0; i--) {
						MessageMappingEntry entry = mappingEntries.get(i);
						Cursor cursor = null;
						try {
							cursor = msgDb.query(String.format(query, entry.tableName));
							if (cursor != null) {
								while (cursor.moveToNext()) {
									T data = readMessage(cursor);
									if (data != null) {
										insertSorted(data, retList, order);
										// The count >= 0 test keeps a negative count from stopping
										// the scan after the first row.
										if (retList.size() >= count && count >= 0) break;
									}
								}
							}
						} catch(Exception _e_) {
							LogUtils.logException(_e_);
						}  finally {
							if(cursor != null) cursor.close();
						}
						if (retList.size() >= count && count >= 0) {
							long fullCostTime = System.currentTimeMillis() - startTime;
							DbUtil.log("queryMessageListWithMultiIdRanges --- traverse tables:" + (i + 1)
									+ " Cost:" + fullCostTime + ", retList size:" + retList.size()
									+ " sql:" + query);	
							return retList.subList(0, count);
						}
					}
				}
			} else {
				for (int i = 0; i < mappingEntries.size(); i++) {
					MessageMappingEntry entry = mappingEntries.get(i);
					Cursor cursor = null;
					try {
						cursor = msgDb.query(String.format(query, entry.tableName));
						if (cursor != null) {
							while (cursor.moveToNext()) {
								T data = readMessage(cursor);
								if (data != null) {
									if (order == null) {
										retList.add(data);
									} else {
										insertSorted(data, retList, order);
									}
									
									if (retList.size() >= count && count >= 0) break;
								}
							}
						}
					} catch(Exception _e_) {
						LogUtils.logException(_e_);
					}  finally {
						if(cursor != null) cursor.close();
					}
					if (retList.size() >= count && count >= 0) {
						long fullCostTime = System.currentTimeMillis() - startTime;
						DbUtil.log("queryMessageListWithMultiIdRanges --- traverse tables:" + (i + 1)
								+ " Cost:" + fullCostTime + ", retList size:" + retList.size()
								+ " sql:" + query);		
						return retList.subList(0, count);
					}
				} 
			}
			long fullCostTime = System.currentTimeMillis() - startTime;
			DbUtil.log("queryMessageListWithMultiIdRanges --- traverse tables:" + mappingEntries.size()
					+ " Cost:" + fullCostTime + ", retList size:" + retList.size()
					+ " sql:" + query);
			// Uses > rather than >=; a list of exactly count rows is already the right length.
			if (retList.size() > count && count >= 0) {
				return retList.subList(0, count);
			}	
        } catch (Exception _e_) {
            LogUtils.logException(_e_);
            retList = new ArrayList<T>();
        }
		return retList;
	}
	
	/**
	 * Hands the id to the mention DAO's pending list; only usable when mentionDb exists.
	 */
	public void removeMention(long msgId) {
		mentionDb.addPendingMsgId(msgId);
	}

	/**
	 * Fetches rows with the given message ids (plus an optional condition) from each distinct
	 * bucket that holds at least one of them, in the order MessageSqlHelper's query sets per
	 * table. Returns null for bad input or when no id has a bucket.
	 */
	public List<T> queryMessagesByIds(
			final String dialogId,
			List<Long> msgIds,
			final SqlCondition cond,
			final IdSort order) {
		if (TextUtils.isEmpty(dialogId) || msgIds == null || msgIds.size() <= 0) return null;
		List<T> result = new ArrayList<T>();
		try {
			// Keyed by table name so each table is queried once, however many ids fall in it.
			HashMap<String, MessageMappingEntry> mappings = new HashMap<>();
			for (long msgId : msgIds) {
				MessageMappingEntry entry = getTableForMsgId(dialogId, msgId);
				if (entry != null && !mappings.containsKey(entry.tableName)) {
					mappings.put(entry.tableName, entry);
				}
			}
			if (mappings.size() <= 0) return null;
			// One SQL template serves every table; the ids and condition are built in once and the
			// condition's arguments are bound per table.
			String sql = MessageSqlHelper.buildSelectQuery(
					MessageSqlHelper.buildMessageIdInCondition(msgIds, (cond != null ? cond.sql : null), 0), order);
			for (String table : mappings.keySet()) {
				Cursor cursor = null;
				try {
					cursor = msgDb.queryWithArgs(
							String.format(sql, table),
							cond != null ? cond.args : null);
					if (cursor != null) {
						while (cursor.moveToNext()) {
							T data = readMessage(cursor);
							if (data != null) result.add(data);
						}
					}
				} catch (Exception e) {
					LogUtils.logException(e);
				} finally {
					if (cursor != null) cursor.close();
				}
			}
		} catch (Exception _e_) {
			LogUtils.logException(_e_);
		}
		return result;
	}

	/**
	 * Passes the ids to the mention DAO's pending removal list.
	 */
	public void removeMentionList(List<Long> msgIds) {
		mentionDb.removePendingMsgIds(msgIds);
	}

	/**
	 * Reads TtlMessage records for ids fromId to toId from every overlapping bucket, using
	 * TtlSqlHelper's SELECT with the given condition, inside one transaction. Returns null when
	 * the dialog has no tables, fromId exceeds toId, nothing overlaps, or any step fails.
	 */
	public List<TtlMessage> queryMsgInfos(String dialogId, long fromId, long toId, String condition) {
		SQLiteDatabase sqLiteDatabase = (SQLiteDatabase) msgDb.getDatabase();
		List<MessageMappingEntry> mappingEntries;
		List<TtlMessage> result;
		try {
			List<MessageMappingEntry> dialogTables = getDialogTables(dialogId);
			// The checks run before beginTransaction, so these early returns never leave a
			// transaction open.
			if (dialogTables == null || dialogTables.size() <= 0 || fromId > toId) return null;
			mappingEntries = getTablesForCondition(dialogId, new MessageRangeQuery().setMessageIdLowerInclusive(fromId).setMessageIdUpperInclusive(toId));
			result = new ArrayList<>();
			if (mappingEntries == null || mappingEntries.size() <= 0) return null;
			// Started only after all checks pass; the second try's finally always ends it.
			DbUtil.beginTransaction(sqLiteDatabase);
		} catch (Exception _e_) {
			LogUtils.logException(_e_);
			return null;
		}
		try {
			for (MessageMappingEntry entry : mappingEntries) {
				List<TtlMessage> infos = TtlSqlHelper.readMessageRecords(dialogId,
						msgDb.query(TtlSqlHelper.buildSelectSql(entry.tableName, condition)));
				if (infos != null && infos.size() > 0) {
					result.addAll(infos);
				}
			}
			sqLiteDatabase.setTransactionSuccessful();
			return result;
		} catch (Exception _e_) {
			LogUtils.logException(_e_);
			return null;
		} finally {
			sqLiteDatabase.endTransaction();
		}
	}

	/**
	 * Sets the task's cancelled flag, which its run loop checks between dialogs, tables and rows;
	 * an unknown id does nothing.
	 */
	public void cancelQuery(String taskId) {
		MsgQueryTask task = queryTasks.get(taskId);
		if (task != null) {
			task.cancel();
		}
	}
	/**
	 * Builds, per calendar day, the first visible message of the dialog and then fills the
	 * first-media fields for the same days. Rows are grouped by send_time divided by 86400000, the
	 * number of milliseconds in a day, so each group is one UTC day; the map key is
	 * TimeUtils.getDayStartFromMillis of the group's earliest send time, as a string. Returns null
	 * when the dialog has no tables or on failure.
	 */
	public Map<String, MsgBeanForTime> queryDayFirstMsgs(String dialogId) {
		try {
			List<MessageMappingEntry> tables = getTablesForCondition(dialogId, null);
			if (tables == null || tables.size() == 0) return null;
			Map<String, MsgBeanForTime> count = new HashMap<String, MsgBeanForTime>();
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT MIN(");
			sb.append("send_time").append("), ");
			sb.append("message_id").append(", ");
			sb.append("sub_id").append(", ");
			sb.append("client_message_id").append(" FROM ");
			sb.append("\'%s\'");
			sb.append(" WHERE ").append(visibleMsgCondition);
			// With MIN in the select list, SQLite takes message_id, sub_id and client_message_id
			// from the row holding the smallest send_time.
			sb.append(" GROUP BY ");
			sb.append("(");
			sb.append("send_time").append("/86400000)");
			// Tables are visited from last to first and a day already in the map is kept, so for a
			// day spread over several tables the entry from the table met first wins.
			for (int i = tables.size() - 1; i >= 0; i--) {
				Cursor cursor = null;
				final String query = String.format(sb.toString(), tables.get(i).tableName);
				try {
					cursor = msgDb.queryWithArgs(query, new String[] {});
					if(cursor != null && cursor.getCount() > 0) {
						if (cursor.moveToFirst()) {
							do {
								MsgBeanForTime dinfo = new MsgBeanForTime();
								long it = TimeUtils.getDayStartFromMillis(cursor.getLong(0));
								dinfo.startTimeMs = it;
								dinfo.firstMsgId = cursor.getLong(1);
								dinfo.firstMsgSubId = cursor.getLong(2);
								dinfo.firstMsgUuid = cursor.getString(3);
								// The first table that reports a day decides its first message.
								if (!count.containsKey(String.valueOf(it))) {
									count.put(String.valueOf(it), dinfo);
								}
							} while (cursor.moveToNext());
						}
					}
				} catch (Exception _e_) {
					LogUtils.logException(_e_);
				} finally {
					if(cursor != null) cursor.close();
				}
			}
			// The second pass reuses the same grouping but adds a type filter and only updates
			// days found in the first pass.
			sb = new StringBuilder();
			sb.append("SELECT MIN(");
			sb.append("send_time").append("), ");
			sb.append("message_id").append(", ");
			sb.append("sub_id").append(", ");
			sb.append("client_message_id").append(" FROM ");
			sb.append("\'%s\'");
			sb.append(" WHERE ").append("type").append(" IN(?, ?)");
			sb.append(" AND ").append(visibleMsgCondition);
			sb.append(" GROUP BY ");
			sb.append("(");
			sb.append("send_time").append("/86400000)");
			for (int i = tables.size() - 1; i >= 0; i--) {
				Cursor cursor = null;
				final String query = String.format(sb.toString(), tables.get(i).tableName);
				try {
					cursor = msgDb.queryWithArgs(query, new String[] {});
					if(cursor != null && cursor.getCount() > 0) {
						if (cursor.moveToFirst()) {
							do {
								long it = TimeUtils.getDayStartFromMillis(cursor.getLong(0));
								// Days without a first-pass entry are ignored, so the media fields
								// never create new keys.
								if (count.containsKey(String.valueOf(it))) {
									MsgBeanForTime dinfo = count.get(String.valueOf(it));
									dinfo.firstMediaMsgId = cursor.getLong(1);
									dinfo.firstMediaSubId = cursor.getLong(2);
									dinfo.firstMediaUuid = cursor.getString(3);
								}
							} while (cursor.moveToNext());
						}
					}
				} catch (Exception _e_) {
					LogUtils.logException(_e_);
				} finally {
					if(cursor != null) cursor.close();
				}
			}
			return count;
		} catch (Exception _e_) {
			LogUtils.logException(_e_);
			return null;
		}
	}

	/**
	 * Fetches rows whose ids are in the list, optionally filtered by extra SQL, from every bucket
	 * that holds any of the ids. Each table's rows are ascending, but tables come in HashMap order
	 * from getTablesForIds, so the combined list is not sorted overall. count is handed to
	 * MessageSqlHelper's IN-clause builder.
	 */
	public List<T> queryMessagesByRange(
			final String dialogId, List<Long> ids, int count, String sql) {
		if (TextUtils.isEmpty(dialogId) || ids == null || ids.size() <= 0) return null;
		List<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			// An id list with no bucket gives an empty list rather than null.
			List<MessageMappingEntry> tables = getTablesForIds(dialogId, ids);
			if (tables == null || tables.size() == 0) return result;
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT * FROM ");
			sb.append("\'%s\'");
			sb.append(" WHERE ");
			sb.append(MessageSqlHelper.buildMessageIdInCondition(ids, null, count));
			if (!TextUtils.isEmpty(sql)) sb.append(" AND " + sql);
			sb.append(" ORDER BY ");
			sb.append("message_id").append(" ASC");
			final String query = sb.toString();
			// Rows that parse to null are still added here, unlike in queryMessageList.
			for (int i = 0; i < tables.size(); i++) {
				MessageMappingEntry entry = tables.get(i);
				cursor = null;
				try {
					cursor = msgDb.query(String.format(query, entry.tableName));
					if(cursor != null && cursor.moveToFirst()) {
						do {
							result.add(readMessage(cursor));
						} while (cursor.moveToNext());
					}
				} catch (Exception _e_) {
					LogUtils.logException(_e_);
				} finally {
					if(cursor != null) cursor.close();
				}
			}
		}catch (Exception _e_) {
			LogUtils.logException(_e_);
		}
		return result;
	}

	/**
	 * Same flow as queryMessagesByRange, but rows are matched on (message id, sub id) pairs
	 * through MessageSqlHelper.buildMessageKeyCondition, while tables are chosen from the first
	 * element of each pair alone.
	 */
	public List<T> queryMessagesByIdPairs(
			final String dialogId, List<Pair<Long, Long>> idPairs, String sql) {
		if (TextUtils.isEmpty(dialogId) || idPairs == null || idPairs.size() <= 0) return null;
		List<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			// Only the message ids decide which buckets are scanned.
			List<Long> ids = new ArrayList<>();
			for (Pair<Long, Long> pair : idPairs) {
				ids.add(pair.first);
			}
			List<MessageMappingEntry> tables = getTablesForIds(dialogId, ids);
			if (tables == null || tables.size() == 0) return result;
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT * FROM ");
			sb.append("\'%s\'");
			sb.append(" WHERE ");
			sb.append(MessageSqlHelper.buildMessageKeyCondition(idPairs, sql));
			sb.append(" ORDER BY ");
			sb.append("message_id").append(" ASC");
			final String query = sb.toString();
			for (int i = 0; i < tables.size(); i++) {
				MessageMappingEntry entry = tables.get(i);
				cursor = null;
				try {
					cursor = msgDb.query(String.format(query, entry.tableName));
					if(cursor != null && cursor.moveToFirst()) {
						do {
							result.add(readMessage(cursor));
						} while (cursor.moveToNext());
					}
				} catch (Exception _e_) {
					LogUtils.logException(_e_);
				} finally {
					if(cursor != null) cursor.close();
				}
			}
		}catch (Exception _e_) {
			LogUtils.logException(_e_);
		}
		return result;
	}

	/**
	 * Collects sender ids of visible messages, newest first, from the last table backwards, and
	 * returns once count positive ids are found. Repeated senders are kept, so the list may hold
	 * the same id several times. A count of 0 or less still returns after the first positive id.
	 */
	public List<Long> queryRecentSenderIds(String dialogId, int count) {
		try {
			List<MessageMappingEntry> tables = getTablesForCondition(dialogId, null);
			if (tables == null || tables.size() == 0) return null;
			String query = "SELECT sender_id FROM '%s'" + " WHERE "
					+ "server_type<>'Edit' and server_type<>'Revoke' and not_show_in_ui=0 and deleted=0 "
					+ " ORDER BY message_id DESC, sub_id DESC ";
			List<Long> senderIds = new ArrayList<>();
			// Whole tables are read in descending id order; the early return closes the cursor
			// through the finally block.
			for (int i = tables.size() - 1; i >= 0; i--) {
				Cursor cursor = null;
				try {
					cursor = msgDb.queryWithArgs(String.format(query, tables.get(i).tableName), new String[0]);
					if (cursor != null) {
						while (cursor.moveToNext()) {
							long senderId = cursor.getLong(0);
							if (senderId > 0) {
								senderIds.add(senderId);
								// Ids of 0 or less are skipped and do not count toward the limit.
								if (senderIds.size() >= count) {
									return senderIds;
								}
							}
						}
					}
				} catch (Exception _e_) {
					LogUtils.logException(_e_);
				} finally {
					if (cursor != null) cursor.close();
				}
			}
			return senderIds;
		} catch (Exception _e_) {
			LogUtils.logException(_e_);
			return null;
		}
	}

	/**
	 * Counts rows matching a raw selection table by table, reporting the running total after each
	 * table as (table count, tables done, total so far). A dialog without tables reports (0, 0, 0)
	 * once and returns.
	 */
	public void countMessagesWithProgress(String dialogId, String selection, app.callback.ProgressListener listener) {
		long startTime = System.currentTimeMillis();
		try {
			if (selection == null) {
				selection = "";
			}
			List<MessageMappingEntry> tables = getDialogTables(dialogId);
			long total = 0;
			if (tables == null || tables.size() == 0) {
				if (listener != null) {
					// Lets a progress listener finish even when there is nothing to count.
					listener.onUpdate(0, 0, 0L);
				}
				return;
			}
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT count(1) FROM ");
			sb.append("\'%s\'");
			if (!TextUtils.isEmpty(selection)) {
				sb.append(" WHERE ").append(selection);
			}
			String query = sb.append(" ORDER BY message_id ASC, sub_id ASC").toString();
			for (int i = 0; i < tables.size(); i++) {
				String tableQuery = String.format(query, tables.get(i).tableName);
				Cursor cursor = null;
				try {
					cursor = msgDb.query(tableQuery);
					if (cursor != null && cursor.moveToFirst()) {
						total += cursor.getLong(0);
						if (listener != null) {
							// Tables whose query fails send no update, so the done count can skip
							// numbers.
							listener.onUpdate(tables.size(), i + 1, total);
						}
					}
				} catch (Exception _e_) {
					LogUtils.logException(_e_);
				} finally {
					if (cursor != null) cursor.close();
				}
			}
			DbUtil.log("countMessages2 async --- traverse tables:" + tables.size() + " Cost:"
					+ (System.currentTimeMillis() - startTime) + " sql:" + query);
		} catch (Exception _e_) {
			LogUtils.logException(_e_);
		}
	}

	/**
	 * Reads one column of one row, found by dialog id, message id and sub id, from the bucket for
	 * msgId; the value is converted by ImMessageCursorParser.getColumnValue. Returns null when no
	 * bucket or row exists, or on failure.
	 */
	public Object queryColumnValue(String column, String dialogId, long msgId, int subId) {
		SQLiteDatabase sqLiteDatabase = (SQLiteDatabase) msgDb.getDatabase();
		Cursor cursor = null;
		try {
			MessageMappingEntry entry = getTableForMsgId(dialogId, msgId);
			if (entry == null || TextUtils.isEmpty(entry.tableName)) return null;
			// The column name is placed in the SQL text, while the ids are bound as arguments.
			cursor = sqLiteDatabase.rawQuery("SELECT " + column + " FROM '" + entry.tableName
					+ "' WHERE dialog_id=? AND message_id=? AND sub_id=? ",
					new String[]{dialogId, "" + msgId, "" + subId});
			if (cursor == null || cursor.getCount() <= 0 || cursor.getColumnCount() <= 0) {
				return null;
			}
			cursor.moveToFirst();
			return ImMessageCursorParser.getColumnValue(cursor, column);
		} catch (Exception _e_) {
			LogUtils.logException(_e_);
			return null;
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	/**
	 * Returns up to count rows with sub_id 0 and message_id below msgId from one named table,
	 * newest first. The table must be registered for the dialog; otherwise, or when nothing
	 * matches, null is returned.
	 */
	public List<T> queryFirstSubMsgsBefore(String dialogId, String tableName, long msgId, int count) {
		// containsTable limits the caller-supplied table name to the dialog's own buckets.
		if (TextUtils.isEmpty(tableName) || msgId <= 0 || !containsTable(dialogId, tableName)) return null;
		StringBuilder sb = new StringBuilder("SELECT * FROM '%s' WHERE ").append("message_id")
				.append("<? AND ").append("sub_id").append("=0  ORDER BY ").append("message_id")
				.append(" DESC LIMIT ").append(count);
		Cursor cursor = null;
		try {
			cursor = msgDb.queryWithArgs(String.format(sb.toString(), tableName), new String[]{"" + msgId});
			if (cursor == null || cursor.getCount() <= 0) {
				return null;
			}
			List<T> result = new ArrayList<T>();
			cursor.moveToFirst();
			do {
				T message = readMessage(cursor);
				if (message != null) {
					result.add(message);
				}
			} while (cursor.moveToNext());
			return result;
		} catch (Exception _e_) {
			LogUtils.logException(_e_);
			return null;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Drops every bucket table of a dialog and deletes each config record in one transaction, then
	 * forgets the dialog in memory. The mention dialog is left untouched.
	 */
	public void deleteDialogMessages(String dialogId, Runnable callback) {
		long startTime = System.currentTimeMillis();
		// getDialogTables never returns null, so the null check below always passes and the log
		// line can read tables.size().
		if (!isMentionDialog(dialogId)) {
			List<MessageMappingEntry> tables = getDialogTables(dialogId);
			if (tables != null) {
				try {
					msgDb.beginTransaction(callback);
					for (MessageMappingEntry entry : tables) {
						configDb.deleteRecord(entry.dbName, dialogId, entry.tableName);
						if (msgDb != null) {
							msgDb.dropTable(entry.tableName);
						}
					}
					// Removed from the map before the transaction is marked successful; a rollback
					// would leave the map without the dialog.
					tableConfigs.remove(dialogId);
					msgDb.setTransactionSuccessful();
				} catch (Exception _e_) {
					LogUtils.logException(_e_);
				} finally {
					msgDb.endTransaction();
				}
			}
			DbUtil.log("deleteDialogMessages --- traverse tables:" + tables.size() + " Cost:"
					+ (System.currentTimeMillis() - startTime));
		}
	}

	/**
	 * Returns a bare message holding only the highest message_id and its sub_id among the
	 * candidate tables, searching from the last table back. The filter for visible rows is only
	 * added when a selection is given. The returned object is created by the registered accessor
	 * when there is one, otherwise as a plain RowImMessage.
	 */
	public <T extends RowImMessage> T queryLatestMsg(String dialogId, String selection, MessageRangeQuery rangeQuery) {
		long startTime = System.currentTimeMillis();
		try {
			List<MessageMappingEntry> tables = getTablesForCondition(dialogId, rangeQuery);
			if (tables == null || tables.size() == 0) return null;
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT MAX(");
			sb.append("message_id");
			sb.append("),");
			sb.append("sub_id");
			sb.append(" FROM ");
			sb.append("\'%s\'");
			// The caller's selection is wrapped in parentheses so any OR inside it stays within
			// the AND.
			if (!TextUtils.isEmpty(selection)) {
				sb.append(" WHERE " + "server_type<>'Edit' and server_type<>'Revoke' and not_show_in_ui=0 and deleted=0 " + " AND (" + selection + ")");
			}
			String query = sb.append(" ORDER BY message_id DESC, sub_id DESC LIMIT 1").toString();
			// The newest tables are checked first, and the first cursor with a row ends the
			// search.
			for (int i = tables.size() - 1; i >= 0; i--) {
				Cursor cursor = null;
				try {
					cursor = msgDb.queryWithArgs(String.format(query, tables.get(i).tableName), new String[0]);
					if (cursor != null && cursor.moveToNext()) {
						// The accessor lets a subclass of RowImMessage be created for this user;
						// the cast to T assumes the caller's type matches.
						MessageDbAccessorHolder.RowMessageAccessor creator = MessageDbAccessorHolder.accessor;
						RowImMessage message;
						if (creator != null) {
							message = creator.createMessage(Long.valueOf(userId));
						} else {
							message = new RowImMessage();
						}
						message.setMsgServerId(cursor.getLong(0));
						message.setSubId(cursor.getLong(1));
						LogUtils.debug("thelatest", "queryTheLastestMsg()  cost = "
								+ (System.currentTimeMillis() - startTime));
						return (T) message;
					}
				} catch (Exception _e_) {
					LogUtils.logException(_e_);
				} finally {
					if (cursor != null) cursor.close();
				}
			}
			return null;
		} catch (Exception _e_) {
			LogUtils.logException(_e_);
			return null;
		}
	}

	/**
	 * Deletes one row by uuid. The mention dialog is handled by the mention DAO. Otherwise the
	 * bucket for msgId is tried first, then the table recorded in uuidToTable, then the bucket for
	 * the id in the uuid, stopping at the first successful delete. Nothing happens when msgId has
	 * no bucket.
	 */
	public void deleteMessage(String dialogId, String uuid, long msgId, Runnable callback) {
		long startTime = System.currentTimeMillis();
		if (isMentionDialog(dialogId)) {
			mentionDb.deleteByUuid(uuid);
		} else {
			MessageMappingEntry entry = getTableForMsgId(dialogId, msgId);
			if (entry != null) {
				String msgIdInUuid = parseMsgIdFromUuid(uuid);
				MessageMappingEntry uuidEntry;
				if (!TextUtils.isEmpty(msgIdInUuid) && msgIdInUuid.matches("[0-9]+")) {
					uuidEntry = getTableForMsgId(dialogId, Long.valueOf(msgIdInUuid));
				} else {
					uuidEntry = null;
				}
				try {
					msgDb.beginTransaction(callback);
					// Every branch below marks the transaction successful; a delete that hits
					// nothing still commits.
					if (msgDb.deleteByUuid(uuid, entry.tableName)) {
						msgDb.setTransactionSuccessful();
					} else if (!uuidToTable.containsKey(uuid) || !msgDb.deleteByUuid(uuid, uuidToTable.get(uuid))) {
						if (uuidEntry != entry && uuidEntry != null && msgDb.deleteByUuid(uuid, uuidEntry.tableName)) {
							DbUtil.log("deleteMessage(phy) --- traverse tables: 3 Cost:"
									+ (System.currentTimeMillis() - startTime));
						}
						msgDb.setTransactionSuccessful();
					} else {
						DbUtil.log("deleteMessage(phy) --- traverse tables: 2 Cost:"
								+ (System.currentTimeMillis() - startTime));
						msgDb.setTransactionSuccessful();
					}
				} catch (Exception _e_) {
					LogUtils.logException(_e_);
				} finally {
					msgDb.endTransaction();
				}
			}
		}
	}

	/**
	 * Deletes rows matching a range and selection from every overlapping bucket in one
	 * transaction, or through the mention DAO for the mention dialog. No overlapping table means
	 * nothing is deleted.
	 */
	public void deleteMessages(String dialogId, String selection, MessageRangeQuery rangeQuery, Runnable callback) {
		long startTime = System.currentTimeMillis();
		MessageRangeQuery.RangeSqlCondition condition = selectArgs(rangeQuery, selection);
		String where;
		String[] whereArgs;
		if (condition != null) {
			where = condition.sql;
			whereArgs = condition.args;
		} else {
			where = null;
			whereArgs = null;
		}
		// The mention DAO gets the same merged WHERE clause and arguments.
		if (isMentionDialog(dialogId)) {
			mentionDb.deleteWhere(where, whereArgs);
		} else {
			List<MessageMappingEntry> tables = getTablesForCondition(dialogId, rangeQuery);
			if (tables == null || tables.size() == 0) {
				return;
			}
			try {
				msgDb.beginTransaction(callback);
				for (int i = 0; i < tables.size(); i++) {
					MessageMappingEntry entry = tables.get(i);
					if (msgDb != null) {
						// The argument array is wrapped in a two-level array, which is the form
						// msgDb.delete takes.
						msgDb.delete(entry.tableName, where, new String[][]{whereArgs});
					}
				}
				msgDb.setTransactionSuccessful();
				DbUtil.log("deleteMessages --- traverse tables:" + tables.size() + " Cost:"
						+ (System.currentTimeMillis() - startTime) + " sql:" + where);
			} catch (Exception _e_) {
				LogUtils.logException(_e_);
			} finally {
				msgDb.endTransaction();
			}
		}
	}

	/**
	 * Update with no extra bound arguments; range arguments still apply.
	 */
	public void updateMessageSpecifyCols(String dialogId, ContentValues values, MessageRangeQuery rangeQuery, String selection, Runnable callback) {
		updateMessageSpecifyColsWithArgs(dialogId, values, rangeQuery, selection, null, callback);
	}

	/**
	 * Parses with skipData set to true, the default form used by the list queries.
	 */
	public T readMessage(Cursor cursor) {
		return parseMessage(cursor, true);
	}

	/**
	 * Sets the given columns on every row matching a range and selection, across all overlapping
	 * buckets in one transaction, or through the mention DAO for the mention dialog. Null or empty
	 * values skip the bucket update.
	 */
	public void updateMessageSpecifyColsWithArgs(String dialogId, ContentValues values, MessageRangeQuery rangeQuery,
			String selection, String[] selectionArgs, Runnable callback) {
		long startTime = System.currentTimeMillis();
		MessageRangeQuery.RangeSqlCondition condition = buildSelectArgs(rangeQuery, selection, selectionArgs);
		String where;
		String[] whereArgs;
		if (condition != null) {
			where = condition.sql;
			whereArgs = condition.args;
		} else {
			where = null;
			whereArgs = null;
		}
		if (isMentionDialog(dialogId)) {
			mentionDb.updateWhere(values, where, whereArgs);
		} else {
			List<MessageMappingEntry> tables = getTablesForCondition(dialogId, rangeQuery);
			// The mention branch above runs before this check, so it is reached even with empty
			// values.
			if (tables == null || tables.size() == 0 || values == null || values.size() == 0) {
				return;
			}
			try {
				msgDb.beginTransaction(callback);
				for (int i = 0; i < tables.size(); i++) {
					// The same WHERE and arguments are applied to each table.
					msgDb.update(tables.get(i).tableName, values, where, whereArgs);
				}
				msgDb.setTransactionSuccessful();
				DbUtil.log("updateMessageSpecifyCols --- traverse tables:" + tables.size() + " Cost:"
						+ (System.currentTimeMillis() - startTime) + " sql: set " + values.toString()
						+ " where " + where);
			} catch (Exception _e_) {
				LogUtils.logException(_e_);
			} finally {
				msgDb.endTransaction();
			}
		}
	}

	/**
	 * Turns the current cursor row into T for this user; skipData is passed to the parser.
	 */
	public T parseMessage(Cursor cursor, boolean skipData) {
		return ImMessageCursorParser.readMessageChecked(Long.valueOf(userId), cursor, skipData);
	}

	/**
	 * Applies per-message column updates by uuid in one transaction and returns one code per item:
	 * 2 when updated, 0 otherwise. A new send_time widens the bucket's time range, and a new
	 * message_id outside the bucket moves the row to its proper table. Invalid input returns null,
	 * and any failure rolls back and returns null.
	 */
	public List<Integer> updateMessagesByUuid(String dialogId, List<MessageUpdate> items, Runnable callback) {
		if (!TextUtils.isEmpty(dialogId) && items != null && items.size() > 0 && msgDb != null) {
			if (isMentionDialog(dialogId)) {
				return mentionDb.updateReferences(items);
			}
			List<Integer> rets;
			try {
				rets = new ArrayList<>();
				msgDb.beginTransaction(callback);
				for (int i = 0; i < items.size(); i++) {
					// A 0 placeholder is added first so the list index always matches the item
					// index.
					rets.add(0);
					MessageUpdate item = items.get(i);
					long msgId = item.msgId;
					String uuid = item.uuid;
					ContentValues values = item.values;
					MessageMappingEntry entry = getTableForMsgId(dialogId, msgId);
					boolean updated = false;
					if (entry != null && !TextUtils.isEmpty(uuid) && values != null && values.size() > 0) {
						updated = msgDb.updateColumnsByUuid(entry.tableName, uuid, values);
						// The value is cast to Long, so callers must put send_time as a long.
						if (updated && values.containsKey("send_time")) {
							long sendTime = (Long) values.get("send_time");
							updateTimeRange(entry, dialogId, sendTime, sendTime);
						}
						// Example: bucket 1000 to 1999 and a new message_id of 2100 triggers the
						// move; the row is looked up with the old msgId, which still finds its
						// bucket.
						if (updated && values.containsKey("message_id")) {
							long newMsgId = (Long) values.get("message_id");
							if (newMsgId < entry.idFrom || newMsgId > entry.idTo) {
								T message = queryMessageByIds(dialogId, uuid, msgId, false);
								removeDuplicateMsg(entry.tableName, message.getOriginMsgId(), message.getOriginSubId());
							}
						}
					}
					// The placeholder just added is last in the list, so removing index i and
					// appending 2 puts the 2 at index i.
					if (updated) {
						rets.remove(i);
						rets.add(2);
					}
				}
				msgDb.setTransactionSuccessful();
			} catch (Exception _e_) {
				LogUtils.logException(_e_);
				return null;
			} finally {
				msgDb.endTransaction();
			}
			return rets;
		}
		return null;
	}

	/**
	 * Sets trigger_ttl_time on rows in the given id ranges of one dialog. It collects each
	 * distinct table overlapped by a valid range, then runs one shared WHERE clause from
	 * TtlSqlHelper on each, in one transaction without a callback. Invalid input or no overlapping
	 * table does nothing.
	 */
	public void updateTriggerTtlTime(String dialogId, List<TtlSqlHelper.MessageIdRange> ranges, long triggerTime) {
		if (!TextUtils.isEmpty(dialogId) && ranges != null && ranges.size() > 0 && triggerTime > 0) {
			HashMap<String, MessageMappingEntry> mappings = new HashMap<>();
			for (TtlSqlHelper.MessageIdRange range : ranges) {
				// Ranges with start above end are skipped when choosing tables, although the WHERE
				// clause is still built from the full list.
				if (range.startId <= range.endId) {
					MessageRangeQuery rangeQuery = new MessageRangeQuery();
					rangeQuery.setMessageIdUpperInclusive(range.endId);
					rangeQuery.setMessageIdLowerInclusive(range.startId);
					List<MessageMappingEntry> tables = getTablesForCondition(dialogId, rangeQuery);
					if (tables != null) {
						for (MessageMappingEntry entry : tables) {
							// Keyed by table name so a table overlapped by several ranges is
							// updated once.
							if (mappings.get(entry.tableName) == null) {
								mappings.put(entry.tableName, entry);
							}
						}
					}
				}
			}
			if (mappings.size() > 0) {
				// The dialog id, ranges and trigger time are built into one clause, so no
				// arguments are bound.
				String where = TtlSqlHelper.buildTtlWhereClause(dialogId, ranges, triggerTime);
				ContentValues values = new ContentValues();
				values.put("trigger_ttl_time", Long.valueOf(triggerTime));
				try {
					msgDb.beginTransaction(null);
					for (String table : mappings.keySet()) {
						msgDb.updateWhere(table, where, null, values);
					}
					msgDb.setTransactionSuccessful();
				} catch (Exception _e_) {
					LogUtils.logException(_e_);
				} finally {
					msgDb.endTransaction();
				}
			}
		}
	}

	/**
	 * Background scan behind queryMsgsAsync. It reads the chosen columns from every table of one
	 * dialog (or of all dialogs when the id is empty), posts each table's rows to the result pool
	 * through onMsgLoaded, and finally posts onFinish. Cancellation and failures report through
	 * the callback and remove the task from queryTasks.
	 */
	public class MsgQueryTask extends TaskRunner.TaskCallback {
		/**
		 * Volatile because cancel runs on the caller's thread while run reads the flag on a pool
		 * thread.
		 */
		private volatile boolean cancelled = false;
		private final String taskId;
		private final String dialogId;
		private final List<String> columns;
		private final String selection;
		private final RowImMessageDao.MsgQueryCallback<T> callback;

		public MsgQueryTask(String taskId, String dialogId, List<String> columns, String selection,
				RowImMessageDao.MsgQueryCallback<T> callback) {
			super(dialogId);
			this.taskId = taskId;
			this.dialogId = dialogId;
			this.columns = columns;
			this.selection = selection;
			this.callback = callback;
		}

		/**
		 * Only sets the flag; the scan notices it at its next check and calls onCancelled.
		 */
		public void cancel() {
			cancelled = true;
		}

		@Override
		public void onInterrupted(Object result) {
			callback.onFailed(taskId, new Exception("exception wrapped by taskrunner"));
		}

		@Override
		public void onResult(Object result) {}

		/**
		 * Steps: choose dialog ids, build the column SELECT once, then for each table query, read
		 * rows while checking for cancellation, and hand non-empty batches to the result pool. The
		 * final onFinish is posted after all tables are queued.
		 */
		@Override
		public Object run(Object param) throws InterruptedException {
			if (callback == null) {
				queryTasks.remove(taskId);
				return null;
			}
			// An empty dialog id means every dialog currently in the map, taken as a snapshot of
			// its keys.
			List<String> dialogIds;
			if (!TextUtils.isEmpty(dialogId)) {
				dialogIds = new ArrayList<>();
				dialogIds.add(dialogId);
			} else if (tableConfigs != null) {
				dialogIds = new ArrayList<>(tableConfigs.keySet());
			} else {
				dialogIds = null;
			}
			// The selection passed in becomes the WHERE clause; validMsgCondition is ANDed after
			// it per table.
			String query = buildSelectSql(columns, selection);
			if (dialogIds != null) {
				for (final String curDialogId : dialogIds) {
					// Cancellation is checked before each dialog, before each table, before
					// reading and before each row.
					if (cancelled) {
						callback.onCancelled(taskId);
						queryTasks.remove(taskId);
						return null;
					}
					List<MessageMappingEntry> tables = getDialogTables(curDialogId);
					if (tables != null) {
						for (MessageMappingEntry entry : tables) {
							if (cancelled) {
								callback.onCancelled(taskId);
								queryTasks.remove(taskId);
								return null;
							}
							final List rows = new ArrayList<>();
							if (msgDb != null) {
								Cursor cursor = null;
								try {
									// The valid-message filter is added after the formatted
									// template, so it joins the WHERE clause built from the
									// selection.
									cursor = msgDb.queryWithArgs(String.format(query, entry.tableName)
											+ " AND " + validMsgCondition, new String[0]);
									if (cursor != null && cursor.getCount() > 0) {
										if (cancelled) {
											callback.onCancelled(taskId);
											queryTasks.remove(taskId);
											return null;
										}
										cursor.moveToFirst();
										do {
											if (cancelled) {
												callback.onCancelled(taskId);
												queryTasks.remove(taskId);
												return null;
											}
											rows.add(ImMessageCursorParser.readMessageByColumns(Long.valueOf(userId).longValue(),
													cursor, columns));
										} while (cursor.moveToNext());
										if (rows.size() > 0) {
											// Each table's rows are delivered as a separate batch
											// on the result pool.
											TaskRunner.submit(QUERY_ALL_MSG_WITH_CONDITION_RESULT_TAG,
													new TaskRunner.TaskCallback(null) {
												@Override
												public void onInterrupted(Object result) {
													MsgQueryTask.this.callback.onFailed(MsgQueryTask.this.taskId,
															new Exception("exception wrapped by taskrunner"));
												}

												@Override
												public void onResult(Object result) {}

												@Override
												public Object run(Object param) throws InterruptedException {
													MsgQueryTask.this.callback.onMsgLoaded(MsgQueryTask.this.taskId, curDialogId, rows);
													queryTasks.remove(MsgQueryTask.this.taskId);
													return null;
												}
											});
										}
									}
								} catch (Exception _e_) {
									LogUtils.logException(_e_);
									callback.onFailed(taskId, _e_);
									queryTasks.remove(taskId);
									return null;
								} finally {
									if (cursor != null && !cursor.isClosed()) {
										cursor.close();
									}
								}
							}
						}
					}
				}
			}
			// onFinish is queued on the same pool as the batches, after all of them.
			if (callback != null) {
				TaskRunner.submit(QUERY_ALL_MSG_WITH_CONDITION_RESULT_TAG, new TaskRunner.TaskCallback(null) {
					@Override
					public void onInterrupted(Object result) {
						MsgQueryTask.this.callback.onFailed(MsgQueryTask.this.taskId,
								new Exception("exception wrapped by taskrunner"));
					}

					@Override
					public void onResult(Object result) {}

					@Override
					public Object run(Object param) throws InterruptedException {
						queryTasks.remove(MsgQueryTask.this.taskId);
						MsgQueryTask.this.callback.onFinish(MsgQueryTask.this.taskId);
						return null;
					}
				});
			}
			return null;
		}
	}
}
