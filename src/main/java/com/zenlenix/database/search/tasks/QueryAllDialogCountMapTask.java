/*
 * Counts keyword matches per dialog under the given type, sender and time filters and reports
 * per-dialog results in batches. It loads index-table and real-table name maps, builds one SQL
 * template, then fills it with each dialog's table names to read the match count and, for a single
 * hit, the matched row id. Dialogs with more hits may also get their combined-type matches and a
 * lone remaining match. Beans go to a CompleteCallback eight at a time, then the remainder and
 * onComplete; cancellation is checked between dialogs and after each count.
 */
package com.zenlenix.database.search.tasks;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.zenlenix.database.search.SearchApi;
import com.zenlenix.database.search.SearchIndex;
import com.zenlenix.database.search.SearchSqlBuilder;
import com.zenlenix.database.search.data.DialogCountResultBean;
import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.database.search.ftsdb.SearchFtsDb;
import com.zenlenix.database.util.DbUtil;
import com.zenlenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 执行全局搜索指定条件时使用的搜索任务
 * <p>
 * 任务执行结果以 List<DialogCountResultBean> 分批回调，里面存放了各个单聊/群聊的搜索结果
 */
public class QueryAllDialogCountMapTask extends QueryTask<Map<String, Pair<Long, SearchData>>> {
    private final long userId;
    private int mode = MODE_SINGLE; // 消息分类模式
    /**
     * Fewer than this many explicit dialog ids keeps MODE_SINGLE.
     */
    private static final int MAX_SMALL_DIALOGS = 5; // 限定的小会话个数
    private static final int MODE_SINGLE = 1;
    private static final int MODE_COMBINED = 2;

    public QueryAllDialogCountMapTask(long userId, String key, List<String> dialogIds, Long startTime, Long endTime,
                                      List<Long> exceptSenders, List<Long> senders, List<SearchApi.FtsMsgType> types,
                                      Callback2 callback) {
        super(dialogIds, key, types, exceptSenders, senders, startTime, endTime, null, callback);
        this.userId = userId;
    }

    @Override
    public void execute(SearchFtsDb database) {
        // Without a database, or when cancelled before starting, the plain callback gets onError
        // and no onComplete.
        if (database == null || database.getReadableDatabase2() == null || cancelled) {
            if (this.callback != null) {
                this.callback.onError();
            }
            return;
        }

        CompleteCallback callback = null;
        // Only a CompleteCallback receives results or later errors; a plain Callback2 hears only
        // the early onError above.
        if (this.callback instanceof CompleteCallback) {
            callback = (CompleteCallback) this.callback;
        }

        try {
            DbUtil.logSearchForQuery("******************* QueryAllDialogCountMapTask start, key=" + keyword + " *******************");
            long start = System.currentTimeMillis();
            String tableName = SearchIndex.convertKeyword(keyword);
            Map<String, String> virtualMap;
            // With explicit dialog ids both maps are limited to those dialogs; otherwise every
            // dialog is covered.
            if (dialogIds != null && dialogIds.size() > 0) {
                virtualMap = database.getVirtualTextMap(dialogIds);
            } else {
                virtualMap = database.getVirtualIndexMap();
            }
            Map<String, String> dialogMap;
            if (dialogIds != null && dialogIds.size() > 0) {
                dialogMap = database.getDialogTextMap(dialogIds);
            } else {
                dialogMap = database.getDialogTableMap();
            }

            // E.g. 3 ids keep MODE_SINGLE; 5 ids, or none, switch to MODE_COMBINED only when every
            // requested type is aggregatable.
            if (dialogIds != null && dialogIds.size() > 0 && dialogIds.size() < MAX_SMALL_DIALOGS) {
                mode = MODE_SINGLE;
            } else if (isSearchableTypes(msgTypes)) {
                mode = MODE_COMBINED;
            }
            //综合sql
            SearchSqlBuilder.SqlQuery generateQuery = database.buildQuery(tableName, msgTypes, exceptSenders, senders, startTime, endTime);
            List<DialogCountResultBean> result = new ArrayList<>();
            // Iteration follows dialogMap, so a dialog present only in virtualMap is never
            // queried.
            Iterator<Map.Entry<String, String>> itr = dialogMap.entrySet().iterator();
            String sql = null;
            android.database.Cursor c = null;
            while (true) {
                if (!itr.hasNext()) {
                    break;
                }
                Map.Entry<String, String> entry = itr.next();
                // Cancellation ends the task silently: pending results, onComplete and onError are
                // all skipped.
                if (cancelled) {
                    return;
                }
                long dialogStart = System.currentTimeMillis();
                String dialogId = entry.getKey();
                String indexTable = virtualMap.get(dialogId);
                String realTable = entry.getValue();
                // Without index types every dialog is skipped and the callback gets only an empty
                // batch plus onComplete.
                if (generateQuery.indexTypes == null) {
                    continue;
                }
                if (TextUtils.isEmpty(realTable) || TextUtils.isEmpty(indexTable)) {
                    continue;
                }
                // 特殊会话不添加进来
                if (SearchApi.getInstance(userId).isSearchDialog(dialogId)) {
                    continue;
                }
                try {
                    // Each index type chooses the table for one %s placeholder: 1 means the real
                    // table, any other value the index table; e.g. types [1, 2] give the real
                    // table first and the index table second.
                    if (generateQuery.indexTypes.size() == 1) {
                        int tableType = generateQuery.indexTypes.get(0);
                        sql = String.format(generateQuery.sqlText, tableType == 1 ? realTable : indexTable);
                    } else if (generateQuery.indexTypes.size() == 2) {
                        int tableType1 = generateQuery.indexTypes.get(0);
                        int tableType2 = generateQuery.indexTypes.get(1);
                        sql = String.format(generateQuery.sqlText,
                                tableType1 == 1 ? realTable : indexTable,
                                tableType2 == 1 ? realTable : indexTable);
                    }
                    // The same argument values are bound for every dialog; only the table names
                    // change.
                    c = database.getFtsDatabase().rawQuery(sql, generateQuery.argValues);
                    c.moveToFirst();
                    // Column 0 holds the match count; column 1 is read only when there is exactly
                    // one match.
                    long totalCount = c.getLong(0);
                    if (cancelled) {
                        return;
                    }
                    DialogCountResultBean dialogCountBean = new DialogCountResultBean();
                    dialogCountBean.dialogId = dialogId;
                    dialogCountBean.matchCount = totalCount;
                    // Zero matches drop the dialog; a single match is kept only when its row id is
                    // positive, with the row loaded into singleOneData.
                    if (totalCount <= 1) {
                        if (totalCount == 1) {
                            Long id = c.getLong(1);
                            if (id > 0) {
                                SearchData data = database.getSearchData(dialogId, id);
                                dialogCountBean.singleOneData = data;
                                result.add(dialogCountBean);
                            }
                        }
                    } else {
                        // Example: 4 matches of which 3 are combined-type leave 1 other, so
                        // querySingleMatch fills singleOneData; without msgTypes only the count is
                        // kept.
                        if (msgTypes != null && msgTypes.size() > 0) {
                            List<SearchData> combined = queryCombinedMatches(database, dialogId);
                            dialogCountBean.combineMatchList = combined;
                            //命中的结果判定为1，则去查询对应的数据进行单独赋值
                            if (combined != null && (dialogCountBean.matchCount - combined.size() == 1)) {
                                dialogCountBean.singleOneData = querySingleMatch(database, dialogId);
                            }
                        }
                        result.add(dialogCountBean);
                    }
                    DbUtil.logSearchForQuery("QueryAllDialogCountMapTask() 1, dialog=" + dialogId
                            + " --- query and read cost:" + (System.currentTimeMillis() - dialogStart));
                } catch (Exception e) {
                    // A failure in one dialog is logged and the loop moves on to the next.
                    LogUtils.logException(e);
                } finally {
                    if (c != null) {
                        c.close();
                        // Resetting to null keeps the next iteration's finally from closing this
                        // cursor a second time.
                        c = null;
                    }
                }
                // At most one bean is added per dialog, so a batch goes out at exactly 8; the list
                // is cleared right after, so receivers must copy it to keep it. E.g. 19 beans
                // arrive as 8, 8, then 3 with onComplete.
                if (callback != null && result.size() >= 8) {
                    callback.onSuccess(result);
                    result.clear();
                }
            }
            DbUtil.logSearchForQuery("QueryAllDialogCountMapTask() 2 --- total cost:"
                    + (System.currentTimeMillis() - start) + ", Result Size=" + result.size());
            if (callback != null) {
                // The final batch is sent even when empty, always before onComplete.
                callback.onSuccess(result);
                callback.onComplete();
                if (!result.isEmpty()) {
                    LogUtils.error("duplicateLog", "return result size:" + result.get(0).matchCount);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            // Errors outside the per-dialog block, such as loading the table maps, end with
            // onError and no onComplete.
            if (callback != null) {
                callback.onError();
            }
        }
    }

    /**
     * Runs the full query for one dialog and returns the first SearchData read; an empty result
     * throws on get(0) and, like a null cursor, yields null.
     */
    private SearchData querySingleMatch(SearchFtsDb database, String dialogId) {
        net.sqlcipher.Cursor c = null;
        try {
            long start = System.currentTimeMillis();
            c = database.queryFull(dialogId, keyword, msgTypes, exceptSenders,
                    senders, startTime, endTime, null, true);
            if (c == null) {
                return null;
            }
            DbUtil.logSearchForQuery("QueryAllDialogCountMapTask (queryMatchCombineList) 3 --- query cost:"
                    + (System.currentTimeMillis() - start));
            List<SearchData> datas = SearchSqlBuilder.readDialogSearchData(dialogId, c);
            DbUtil.logSearchForQuery("QueryAllDialogCountMapTask (queryOnlyOneNormalData) 4 --- total cost:"
                    + (System.currentTimeMillis() - start));
            return datas.get(0);
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Queries the dialog again with the type list replaced by only the combined type, keeping the
     * other filters; a null cursor or failure returns null, which skips the single-match lookup.
     */
    private List<SearchData> queryCombinedMatches(SearchFtsDb database, String dialogId) {
        net.sqlcipher.Cursor c = null;
        try {
            long start = System.currentTimeMillis();
            List<SearchApi.FtsMsgType> combineTypes = new ArrayList<>();
            combineTypes.add(SearchApi.FtsMsgType.combined);
            c = database.query(dialogId, keyword, combineTypes, exceptSenders,
                    senders, startTime, endTime, null);
            if (c != null) {
                DbUtil.logSearchForQuery("QueryAllDialogCountMapTask (queryMatchCombineList) 3 --- query cost:"
                        + (System.currentTimeMillis() - start));
                List<SearchData> datas = SearchSqlBuilder.readDialogSearchData(dialogId, c);
                DbUtil.logSearchForQuery("QueryAllDialogCountMapTask (queryMatchCombineList) 4 --- total cost:"
                        + (System.currentTimeMillis() - start));
                return datas;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * 查询各个单人/群的搜索时，当前查询条件下，消息类型是否都属于可以聚合的类型
     */
    private boolean isSearchableTypes(List<SearchApi.FtsMsgType> types) {
        // A null or empty list counts as not aggregatable, so searches without types never select
        // MODE_COMBINED.
        if (types != null && types.size() > 0) {
            for (SearchApi.FtsMsgType type : types) {
                if (!SearchSqlBuilder.isSearchableType(type.getValue())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
