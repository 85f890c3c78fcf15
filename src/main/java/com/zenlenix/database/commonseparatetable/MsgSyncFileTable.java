/*
 * Keeps sync messages for one user in an encrypted database split into many tables. Each table is
 * known by an id that db.getTableName maps to its real name. Reads and deletes go through the
 * inner SqlBuilder, which joins SQL text with ? placeholders, collects matching string arguments
 * and hands both to the MsgSyncDb; inserts go straight to db.insertOrUpdate. The db keeps a
 * pending set that marks tables dropped or found empty, and getMessages skips those tables while
 * returning one page from the first table that still has rows. releaseDbFile deletes the database
 * files once no table holds data.
 */
package com.zenlenix.database.commonseparatetable;

import android.text.TextUtils;

import com.zenlenix.BuildConfig2;
import com.zenlenix.database.commonseparatetable.realdb.EncryptedMsgSyncDb;
import com.zenlenix.database.commonseparatetable.realdb.MsgSyncDb;
import com.zenlenix.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * 消息同步 通用表 分开存储
 */
class MsgSyncFileTable {
    private final long userId;
    private final MsgSyncDb db;
    private final static String DB_NAME = "MsgSyncFileDB";

    MsgSyncFileTable(long userId) {
        this.userId = userId;
        // The database for this userId is opened under the fixed name DB_NAME at construction, so
        // one instance serves one user.
        this.db = new EncryptedMsgSyncDb(userId,DB_NAME);
    }

    /**
     * Reads at most one row from every table, pending ones included, to decide whether any data
     * remains. As a side effect, each empty table visited is marked pending. If any row exists, it
     * returns false and deletes nothing.
     */
    private boolean releaseDbFile() {
        int remain = queryMessages(1, false).size();
        if (remain > 0) {
            LogUtils.writeToFileAsync("msgfile", "releaseDbFile: has data");
            return false;
        }

        LogUtils.writeToFileAsync("msgfile", "releaseDbFile: " + db.getDbPath());
        String mainDbPath = db.getDbPath();
        if (TextUtils.isEmpty(mainDbPath) == false) {
            File f = new File(mainDbPath);
            if (f.exists() && f.isFile()) {
                // Only a main file larger than 1 MiB (1,048,576 bytes) is deleted. At 1,048,576
                // bytes or less it returns false and also keeps the -shm and -wal files.
                if (f.length() > 1024 * 1024) {
                    f.delete();
                    LogUtils.writeToFileAsync("msgfile", "releaseDbFile: file exist, no data,fileSize>1M, delete file");
                } else {
                    LogUtils.writeToFileAsync("msgfile", "releaseDbFile: file exist, no data,fileSize<=1M, no delete file");
                    return false;
                }
            } else {
                // A missing main file still falls through to the -shm and -wal cleanup and returns
                // true.
                LogUtils.writeToFileAsync("msgfile", "releaseDbFile: file not exist");
            }

            // SQLite keeps its shared-memory and write-ahead-log files next to the main file,
            // named as the path plus these suffixes.
            String[] dbExt = {"-shm", "-wal"};
            for (String ext : dbExt) {
                File extFile = new File(mainDbPath + ext);
                if (extFile.exists() && extFile.isFile()) {
                    extFile.delete();
                }
            }
        }

        return true;
    }

    public boolean tryRelease() {
        return releaseDbFile();
    }

    /**
     * Marking the dropped table pending keeps getMessages from choosing it. removeTable drops a
     * table without the existence check and without this mark.
     */
    void dropTable(String tableName) {
        if (TextUtils.isEmpty(tableName) == false) {
            if (tableExists(tableName)) {
                db.dropTable(tableName);
                db.addPending(tableName);
            }
        }
    }

    void close() {
        if (db != null) {
            db.close2();
        }
    }

    public void removeTable(String tableName) {
        db.dropTable(tableName);
    }

    /**
     * values is iterated directly, so it must not be null. Each id becomes one bound ? in a msg_id
     * IN list.
     */
    void deleteMessages(String tableName, Collection<Long> values) {
        if (TextUtils.isEmpty(tableName) == false) {
            if (tableExists(tableName)) {
                new SqlBuilder().deleteFrom(tableName).where().whereIn("msg_id", values).execute();
            }
        }
    }

    synchronized List<MsgRecord> getMessages(int pageSize) {
        return queryMessages(pageSize, true);
    }

    /**
     * Returns one page from the first table, in getAllTableNames order, that exists, passes the
     * pending filter and has rows; empty tables found along the way are marked pending. With A
     * pending, B empty, C holding 5 rows, pageSize 2 and filterPending true, A is skipped, B is
     * marked and 2 rows of C come back. When no table qualifies, the result is
     * Collections.emptyList(), which cannot be modified.
     */
    synchronized List<MsgRecord> queryMessages(int pageSize, boolean filterPending) {
        Set<String> ids = db.getAllTableNames();
        for (String id : ids) {
            if (TextUtils.isEmpty(id) == false && tableExists(id)) {
                if (filterPending && db.isPending(id)) continue;
                List<MsgRecord> list = queryTableMessages(id, pageSize);
                if (list == null || list.size() == 0) {
                    LogUtils.writeToFileAsync("msgfile", "getLimitSuccessMessages:0 markDataEmpty " + id);
                    db.addPending(id);
                    continue;
                }
                StringBuilder detailInfo = new StringBuilder("getLimitSuccessMessages：" + id);
                detailInfo.append(": ");
                for (MsgRecord record : list) {
                    detailInfo.append(record.getMsgId() + ",");
                }
                LogUtils.writeToFileAsync("msgfile", "result:" + detailInfo);
                return list;
            }
        }

        LogUtils.writeToFileAsync("msgfile", "getLimitSuccessMessages empty data!");
        return Collections.emptyList();
    }

    /**
     * No ORDER BY is added, so SQLite decides which pageSize rows come back. Returns null for an
     * empty name or a missing table.
     */
    List<MsgRecord> queryTableMessages(String tableName, int pageSize) {
        if (TextUtils.isEmpty(tableName) == false) {
            if (tableExists(tableName)) {
                return new SqlBuilder().selectFrom(tableName)
                        .limit(pageSize)
                        .query();
            }
        }

        return null;
    }

    long getMsgTime(String tableName, long msgId) {
        // 0 also serves as the not-found result, for an empty name, a missing table or an unknown
        // msg_id.
        long msg_time = 0;
        if (TextUtils.isEmpty(tableName) == false) {
            if (tableExists(tableName)) {
                List<MsgRecord> list = new SqlBuilder().selectFrom(tableName)
                        .where().whereEq("msg_id", msgId)
                        .query();
                if (list.size() > 0) {
                    msg_time = list.get(0).getMsgTime();
                }
            }
        }
        return msg_time;
    }

    List<MsgRecord> queryMessagesRange(String tableName, long msg_id, int pageSize, boolean forward) {
        if (TextUtils.isEmpty(tableName) == false) {
            if (tableExists(tableName)) {
                SqlBuilder builder = new SqlBuilder().selectFrom(tableName)
                        .where();
                // Forward reads msg_id >= the given id with no explicit order. Backward reads
                // msg_id <= it, newest first: with msg_id 100, pageSize 3 and ids 90..100, it
                // returns 100, 99, 98. ORDER BY is appended before limit so the SQL reads WHERE,
                // ORDER BY, LIMIT.
                if (forward) {
                    builder.whereGe("msg_id", msg_id);
                } else {
                    builder.whereLe("msg_id", msg_id);
                    builder.append("ORDER BY msg_id DESC ");
                }
                builder.limit(pageSize);
                return builder.query();
            }
        }
        return null;
    }

    List<MsgRecord> queryMessagesByIds(String tableName, final Collection<Long> ids) {
        if (TextUtils.isEmpty(tableName) == false) {
            // Null or empty ids return null before any SQL is built, so no IN list is ever built
            // without elements.
            if (ids != null && ids.size() != 0) {
                if (tableExists(tableName)) {
                    return new SqlBuilder().selectFrom(tableName)
                            .where().whereIn("msg_id", ids)
                            .query();
                }
            }
        }
        return null;
    }

    public boolean tableExists(String id) {
        return db.hasTable(id);
    }

    void insertMessages(Collection<MsgRecord> values) {
        db.insertOrUpdate(values);
    }

    public List<String> getTableNames() {
        return db.listIds();
    }

    /**
     * Builds one statement per instance. Each helper appends a fragment ending in a space and, for
     * values, adds the String form to args in placeholder order, so calls must follow SQL clause
     * order. Table names are not bound; db.getTableName resolves them and they are wrapped in
     * single quotes.
     */
    private class SqlBuilder {
        final StringBuilder sql = new StringBuilder();
        final List<String> args = new ArrayList<>();
        private StringBuilder logBuilder;

        /**
         * Argument logging runs only when BuildConfig2.DEBUG_BOXED is true, and its buffer is
         * created on first use.
         */
        private void logArg(Object obj) {
            if (BuildConfig2.DEBUG_BOXED == false) {
                return;
            }
            if (logBuilder == null) {
                logBuilder = new StringBuilder();
            }
            logBuilder.append(String.valueOf(obj)).append(",");
        }

        private String getLogArgs() {
            if (BuildConfig2.DEBUG_BOXED == false) {
                return "";
            }
            return logBuilder == null ? "" : logBuilder.toString();
        }

        public SqlBuilder append(String s) {
            sql.append(s);
            return this;
        }

        public SqlBuilder deleteFrom(String tableName) {
            append("DELETE FROM '").append(db.getTableName(tableName)).append("' ");
            return this;
        }

        public SqlBuilder whereEq(String key, Object value) {
            append(key).append("=? ");
            logArg(value);
            args.add(String.valueOf(value));
            return this;
        }

        public void execute() {
            db.execSql(toSql(), args.toArray(new String[0]));
        }

        public SqlBuilder whereGe(String key, Object value) {
            append(key).append(">=? ");
            logArg(value);
            args.add(String.valueOf(value));
            return this;
        }

        public SqlBuilder whereGt(String key, Object value) {
            append(key).append(">? ");
            logArg(value);
            args.add(String.valueOf(value));
            return this;
        }

        public SqlBuilder whereIn(String key, Collection<?> values) {
            append(key).append(" in(");
            int idx = 0;
            // With values 5 and 7 this yields msg_id in(?, ?) and args "5" and "7"; no comma
            // follows the last element.
            for (Object value : values) {
                logArg(value);
                args.add(String.valueOf(value));
                append("?");
                idx++;
                if (idx < values.size()) {
                    append(", ");
                }
            }
            sql.append(")");
            return this;
        }

        public SqlBuilder whereLe(String key, Object value) {
            append(key).append("<=? ");
            logArg(value);
            args.add(String.valueOf(value));
            return this;
        }

        public SqlBuilder limit(int limit) {
            append("LIMIT ? ");
            logArg(limit);
            args.add(String.valueOf(limit));
            return this;
        }

        public SqlBuilder whereLt(String key, Object value) {
            append(key).append("<? ");
            logArg(value);
            args.add(String.valueOf(value));
            return this;
        }

        public SqlBuilder orderBy(String key, Object value) {
            append("ORDER BY ").append(key).append(" ");
            args.add(String.valueOf(value));
            logArg(value);
            return this;
        }

        public List<MsgRecord> query() {
            return db.query(toSql(), args.toArray(new String[0]));
        }

        public SqlBuilder selectFrom(String tableName) {
            append("SELECT * FROM '").append(db.getTableName(tableName)).append("' ");
            return this;
        }

        public String toSql() {
            return sql.toString();
        }

        public SqlBuilder insertInto(String tableName) {
            append("INSERT INTO '").append(db.getTableName(tableName)).append("' ");
            return this;
        }

        public SqlBuilder where() {
            append("WHERE ");
            return this;
        }
    }
}
