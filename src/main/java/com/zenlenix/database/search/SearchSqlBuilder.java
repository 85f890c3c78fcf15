/*
 * Builds SQL text and bound argument arrays for searching and counting indexed chat messages, and
 * turns result cursors back into SearchData lists. Each build method grows a StringBuilder one
 * clause at a time. A haveCondition flag picks WHERE for the first clause and AND for the rest,
 * and each ? value goes into an argument list in the same order as its marker. Type lists pass
 * through appendTypeFilterWithCombined, which expands the all* group types. Sender filtering falls
 * back to buildDeletedUserExclusion when no sender list is given. The readers walk a cursor by
 * column position, so they depend on the SELECT order of buildSearchQuery and
 * buildRichMsgSearchQuery.
 */
package com.zenlenix.database.search;

import android.text.TextUtils;

import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.database.util.DeletedUserManager;
import com.google.gson.reflect.TypeToken;
import com.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

/**
 * Has no fields of its own; every method is static and builds a fresh StringBuilder and argument
 * list on each call, so calls share nothing.
 */
public class SearchSqlBuilder {

    /**
     * Shorthand that keeps combined in the filter; the two count builders and both rich-message
     * builders use it, while buildSearchQuery calls the longer form directly.
     */
    private static void appendTypeFilter(StringBuilder sqlBuilder, List<SearchApi.FtsMsgType> typeList) {
        appendTypeFilterWithCombined(sqlBuilder, typeList, false);
    }

    /**
     * Appends type IN (...) built from typeList and does nothing for a null or empty list, which
     * is why every caller checks the list before writing WHERE or AND. Each group type expands to
     * its members, and every entry, group or single, also adds combined. Duplicates are skipped
     * with contains, so the first-seen order is kept. For [allImage, image] the result is image,
     * image_link, combined, and the second image adds nothing.
     */
    private static void appendTypeFilterWithCombined(StringBuilder sqlBuilder, List<SearchApi.FtsMsgType> typeList, boolean excludeCombined) {
        if (typeList != null && typeList.size() > 0) {
            List<Integer> intTypeList = new ArrayList<>();
            SearchApi.FtsMsgType allType;
            for (SearchApi.FtsMsgType type : typeList) {
                // allLinker expands to the five link types plus combined; the other group branches
                // follow the same pattern with their own members.
                if (type == SearchApi.FtsMsgType.allLinker) {
                    allType = SearchApi.FtsMsgType.text_link;
                    if (!intTypeList.contains(allType.getValue())) {
                        intTypeList.add(allType.getValue());
                    }
                    allType = SearchApi.FtsMsgType.image_link;
                    if (!intTypeList.contains(allType.getValue())) {
                        intTypeList.add(allType.getValue());
                    }
                    allType = SearchApi.FtsMsgType.video_link;
                    if (!intTypeList.contains(allType.getValue())) {
                        intTypeList.add(allType.getValue());
                    }
                    allType = SearchApi.FtsMsgType.file_link;
                    if (!intTypeList.contains(allType.getValue())) {
                        intTypeList.add(allType.getValue());
                    }
                    allType = SearchApi.FtsMsgType.music_link;
                    if (!intTypeList.contains(allType.getValue())) {
                        intTypeList.add(allType.getValue());
                    }
                    allType = SearchApi.FtsMsgType.combined;
                    if (!intTypeList.contains(allType.getValue())) {
                        intTypeList.add(allType.getValue());
                    }
                } else if (type == SearchApi.FtsMsgType.allMedia) {
                    allType = SearchApi.FtsMsgType.image;
                    if (!intTypeList.contains(allType.getValue())) {
                        intTypeList.add(allType.getValue());
                    }
                    allType = SearchApi.FtsMsgType.image_link;
                    if (!intTypeList.contains(allType.getValue())) {
                        intTypeList.add(allType.getValue());
                    }
                    allType = SearchApi.FtsMsgType.video;
                    if (!intTypeList.contains(allType.getValue())) {
                        intTypeList.add(allType.getValue());
                    }
                    allType = SearchApi.FtsMsgType.video_link;
                    if (!intTypeList.contains(allType.getValue())) {
                        intTypeList.add(allType.getValue());
                    }
                    allType = SearchApi.FtsMsgType.combined;
                    if (!intTypeList.contains(allType.getValue())) {
                        intTypeList.add(allType.getValue());
                    }
                } else if (type == SearchApi.FtsMsgType.allImage) {
                    allType = SearchApi.FtsMsgType.image;
                    if (!intTypeList.contains(allType.getValue())) {
                        intTypeList.add(allType.getValue());
                    }
                    allType = SearchApi.FtsMsgType.image_link;
                    if (!intTypeList.contains(allType.getValue())) {
                        intTypeList.add(allType.getValue());
                    }
                    allType = SearchApi.FtsMsgType.combined;
                    if (!intTypeList.contains(allType.getValue())) {
                        intTypeList.add(allType.getValue());
                    }
                } else if (type == SearchApi.FtsMsgType.allVideo) {
                    allType = SearchApi.FtsMsgType.video;
                    if (!intTypeList.contains(allType.getValue())) {
                        intTypeList.add(allType.getValue());
                    }
                    allType = SearchApi.FtsMsgType.video_link;
                    if (!intTypeList.contains(allType.getValue())) {
                        intTypeList.add(allType.getValue());
                    }
                    allType = SearchApi.FtsMsgType.combined;
                    if (!intTypeList.contains(allType.getValue())) {
                        intTypeList.add(allType.getValue());
                    }
                } else if (type == SearchApi.FtsMsgType.allFile) {
                    allType = SearchApi.FtsMsgType.file;
                    if (!intTypeList.contains(allType.getValue())) {
                        intTypeList.add(allType.getValue());
                    }
                    allType = SearchApi.FtsMsgType.file_link;
                    if (!intTypeList.contains(allType.getValue())) {
                        intTypeList.add(allType.getValue());
                    }
                    allType = SearchApi.FtsMsgType.combined;
                    if (!intTypeList.contains(allType.getValue())) {
                        intTypeList.add(allType.getValue());
                    }
                } else if (type == SearchApi.FtsMsgType.allMusic) {
                    allType = SearchApi.FtsMsgType.music;
                    if (!intTypeList.contains(allType.getValue())) {
                        intTypeList.add(allType.getValue());
                    }
                    allType = SearchApi.FtsMsgType.music_link;
                    if (!intTypeList.contains(allType.getValue())) {
                        intTypeList.add(allType.getValue());
                    }
                    allType = SearchApi.FtsMsgType.combined;
                    if (!intTypeList.contains(allType.getValue())) {
                        intTypeList.add(allType.getValue());
                    }
                } else {
                    // A plain type stays as itself plus combined, so asking only for file still
                    // matches combined rows unless excludeCombined removes them.
                    if (!intTypeList.contains(type.getValue())) {
                        intTypeList.add(type.getValue());
                    }
                    allType = SearchApi.FtsMsgType.combined;
                    if (!intTypeList.contains(allType.getValue())) {
                        intTypeList.add(allType.getValue());
                    }
                }
            }
            // Runs after the loop because every branch adds combined; removing it earlier would
            // let a later entry add it back.
            if (excludeCombined && intTypeList.contains(SearchApi.FtsMsgType.combined.getValue())) {
                // Integer.valueOf makes this remove(Object) by value; passing a bare int would
                // call remove(int) and drop an element by position instead.
                intTypeList.remove(Integer.valueOf(SearchApi.FtsMsgType.combined.getValue()));
            }
            sqlBuilder.append("type IN (");
            // Type values are written into the text as numbers rather than bound, so this clause
            // adds nothing to the caller's argument list.
            for (int type : intTypeList) {
                sqlBuilder.append(type + ",");
            }
            // Drops the trailing comma left by the loop. The list is empty when excludeCombined
            // removed its only value, and then there is no comma to drop.
            if (sqlBuilder.charAt(sqlBuilder.length() - 1) == ',') {
                sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
            }
            sqlBuilder.append(")");
        }
    }

    /**
     * 读取单条搜索结果
     */
    private static SearchData readSearchData(Cursor c) {
        SearchData searchData = new SearchData();
        // Columns are read by position, not by name: index steps forward after each read, so the
        // cursor must hold dialog_id (if present), msg_uuid, msg_id, msg_subid, type, sender,
        // send_time, info, then extra3 (if present), in that order.
        int index = 0;
        // getColumnIndex only tests that the column exists; the value is still read from position
        // 0, so dialog_id must be the first selected column whenever it is selected.
        if (c.getColumnIndex("dialog_id") >= 0) {
            searchData.setDialogId(c.getString(index++));
        }
        searchData.mUUID = c.getString(index++);
        searchData.mMsgId = c.getLong(index++);
        searchData.mMsgSubId = c.getLong(index++);
        searchData.mType = c.getInt(index++);
        searchData.mSender = c.getLong(index++);
        searchData.mSendTime = c.getLong(index++);
        searchData.mInfo = c.getString(index++);
        // extra3 is read as a JSON array of longs into mAitList; a null or empty value leaves
        // mAitList untouched.
        if (c.getColumnIndex("extra3") >= 0) {
            String extra3 = c.getString(index++);
            if (!TextUtils.isEmpty(extra3)) {
                List<Long> ait = GsonHelper.getInstance().fromJsonType(extra3, new TypeToken<List<Long>>() {
                }.getType());
                searchData.mAitList = ait;
            }
        }
        return searchData;
    }

    /**
     * Same walk as readSearchDataList, but it stamps every row with the given dialogId, so the
     * rows need not carry a dialog_id column. It returns null, not an empty list, for a null or
     * empty cursor.
     */
    public static List<SearchData> readDialogSearchData(String dialogId, Cursor cursor) {
        List<SearchData> searchDataList = null;
        if (cursor != null && cursor.getCount() > 0) {
            searchDataList = new ArrayList<>();
            SearchData data = null;
            // The count check guarantees a first row, so the do-while reads it before moveToNext
            // is first tested.
            cursor.moveToFirst();
            do {
                data = SearchSqlBuilder.readSearchData(cursor);
                if (data != null) {
                    data.setDialogId(dialogId);
                    searchDataList.add(data);
                }
            }
            while (cursor.moveToNext());
        }
        return searchDataList;
    }

    /**
     * 读取搜索结果
     */
    public static List<SearchData> readSearchDataList(Cursor cursor) {
        // Returns null rather than an empty list when the cursor is null or has no rows; otherwise
        // it holds one entry per row, in cursor order.
        List<SearchData> searchDataList = null;
        if (cursor != null && cursor.getCount() > 0) {
            searchDataList = new ArrayList<>();
            SearchData data = null;
            cursor.moveToFirst();
            do {
                data = SearchSqlBuilder.readSearchData(cursor);
                if (data != null) {
                    searchDataList.add(data);
                }
            }
            while (cursor.moveToNext());
        }
        return searchDataList;
    }

    /**
     * Counts rows in one table that match an optional sender, time window, single type and
     * keyword. A positive sender narrows the count to that sender; otherwise the deleted users of
     * the dialog are excluded, which needs dialogId to parse as a long. A value of 0 counts as a
     * real bound for both times here. A keyword goes through an FTS MATCH subquery on
     * virtual_index, so with a keyword the text carries two %s markers.
     */
    public static SqlQuery buildCountQuery(String dialogId, String keyword, Long sender, SearchApi.FtsMsgType type, Long beforeTime, Long afterTime) {
        List<Object> argList = new ArrayList<>();
        StringBuilder sqlBuilder = new StringBuilder();
        // The %s marker is where a table name goes; the text is not runnable until it is filled
        // in.
        sqlBuilder.append("SELECT COUNT(1) FROM %s ");
        boolean haveCondition = false;
        if (sender != null && sender > 0) {
            haveCondition = true;
            sqlBuilder.append(" WHERE ");
            sqlBuilder.append("sender=? ");
            argList.add(sender);
        } else {
            // Without a sender, deleted users are hidden from the count; an empty result from the
            // helper means no clause and haveCondition stays false.
            String userListSql = buildDeletedUserExclusion(dialogId);
            if (!TextUtils.isEmpty(userListSql)) {
                haveCondition = true;
                sqlBuilder.append(" WHERE ");
                sqlBuilder.append(userListSql);
            }
        }
        if (beforeTime != null && beforeTime >= 0) {
            if (haveCondition == false) {
                haveCondition = true;
                sqlBuilder.append(" WHERE ");
            } else {
                sqlBuilder.append(" AND ");
            }
            // Exclusive upper bound, while afterTime below is inclusive, so adjacent windows such
            // as [100,200) and [200,300) never count a message twice.
            sqlBuilder.append("send_time<?");
            argList.add(beforeTime);
        }
        if (afterTime != null && afterTime >= 0) {
            if (haveCondition == false) {
                haveCondition = true;
                sqlBuilder.append(" WHERE ");
            } else {
                sqlBuilder.append(" AND ");
            }
            sqlBuilder.append("send_time>=?");
            argList.add(afterTime);
        }
        if (type != null) {
            if (haveCondition == false) {
                haveCondition = true;
                sqlBuilder.append(" WHERE ");
            } else {
                sqlBuilder.append(" AND ");
            }
            // Wraps the single type in a list so group types such as allMedia expand exactly as in
            // the list-based builders.
            List<SearchApi.FtsMsgType> typeList = new ArrayList<>();
            typeList.add(type);
            appendTypeFilter(sqlBuilder, typeList);
        }
        if (!TextUtils.isEmpty(keyword)) {
            if (haveCondition == false) {
                sqlBuilder.append(" WHERE ");
            } else {
                sqlBuilder.append(" AND ");
            }
            //构建虚拟字段IN语句
            sqlBuilder.append("virtual_index")
                    .append(" IN(SELECT ")
                    .append("rowid")
                    .append(" FROM %s WHERE ")
                    .append("info")
                    .append(" MATCH ?")
                    .append(") ");
            // Bound last, after any sender and time values, matching the position of the MATCH
            // marker in the text.
            argList.add(keyword);
        }
        return new SqlQuery(sqlBuilder.toString(), argList.toArray(new Object[argList.size()]));
    }

    /**
     * Builds the main listing: the seven columns readSearchData expects without dialog_id,
     * filtered and then sorted newest first. beforeTime is inclusive here (<=), unlike the
     * exclusive bound in buildCountQuery, and both bounds accept 0. The keyword uses plain LIKE on
     * info rather than FTS MATCH. sender serves only as the owner for the deleted-user exclusion
     * when senders is empty.
     */
    public static SqlQuery buildSearchQuery(Long sender, String keyword, List<SearchApi.FtsMsgType> typeList,
                                            List<Long> senders, List<Long> ait, Long beforeTime, Long afterTime, Integer limit, boolean excludeCombined) {
        List<Object> argList = new ArrayList<>();
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT ");
        sqlBuilder.append("msg_uuid,");
        sqlBuilder.append("msg_id,");
        sqlBuilder.append("msg_subid,");
        sqlBuilder.append("type,");
        sqlBuilder.append("sender,");
        sqlBuilder.append("send_time,");
        sqlBuilder.append("info");
        // The %s marker stands for the table name; the %% in the ait patterns below is written
        // doubled because a format call turns each %% into one %.
        sqlBuilder.append(" FROM %s ");
        boolean haveCondition = false;
        if (beforeTime != null && beforeTime >= 0) {
            haveCondition = true;
            sqlBuilder.append(" WHERE ");
            sqlBuilder.append("send_time<=?");
            argList.add(beforeTime);
        }
        if (afterTime != null && afterTime >= 0) {
            if (haveCondition == false) {
                haveCondition = true;
                sqlBuilder.append(" WHERE ");
            } else {
                sqlBuilder.append(" AND ");
            }
            sqlBuilder.append("send_time>=?");
            argList.add(afterTime);
        }
        if (typeList != null && typeList.size() > 0) {
            if (haveCondition == false) {
                haveCondition = true;
                sqlBuilder.append(" WHERE ");
            } else {
                sqlBuilder.append(" AND ");
            }
            appendTypeFilterWithCombined(sqlBuilder, typeList, excludeCombined);
        } else {
            if (haveCondition == false) {
                haveCondition = true;
                sqlBuilder.append(" WHERE ");
            } else {
                sqlBuilder.append(" AND ");
            }
            // 过滤系统消息，excludeCombined 时同时过滤合并消息
            sqlBuilder.append("type<>?");
            // Bound as an argument here, whereas the type-list path writes its values straight
            // into the text.
            argList.add(SearchApi.FtsMsgType.system.getValue());
            if (excludeCombined){
                sqlBuilder.append(" AND ");
                sqlBuilder.append("type<>?");
                argList.add(SearchApi.FtsMsgType.combined.getValue());
            }
        }
        // Each ait id becomes a substring LIKE on extra3. The terms are joined with OR and wrapped
        // in parentheses so the OR does not bind across the surrounding AND terms. Ids 7 and 12
        // give (extra3 LIKE '%%7%%' OR extra3 LIKE '%%12%%'). Ids are written into the text and
        // add no arguments.
        if (ait != null && ait.size() > 0) {
            if (haveCondition == false) {
                haveCondition = true;
                sqlBuilder.append(" WHERE (");
            } else {
                sqlBuilder.append(" AND (");
            }
            for (int i = 0; i < ait.size(); i++) {
                sqlBuilder.append("extra3 LIKE '%%")
                        .append(ait.get(i))
                        .append("%%'");
                if (i < ait.size() - 1) {
                    sqlBuilder.append(" OR ");
                }
            }
            sqlBuilder.append(") ");
        }
        if (!TextUtils.isEmpty(keyword)) {
            if (haveCondition == false) {
                haveCondition = true;
                sqlBuilder.append(" WHERE ");
            } else {
                sqlBuilder.append(" AND ");
            }
            //拆分查询
            String[] splitList = SearchIndex.splitKeywords(keyword);
            for (String split : splitList) {
                sqlBuilder.append("info LIKE ? AND ");
                split = "%" + split + "%";
                argList.add(split);
            }
            // Cuts the last four characters, the trailing "AND ", and leaves the space before it,
            // so the next clause still starts on a space.
            sqlBuilder.delete(sqlBuilder.length() - 4, sqlBuilder.length());
        }
        // An explicit sender list replaces the deleted-user exclusion; ids go into the text
        // unbound. haveCondition is not updated because no later clause reads it.
        if (senders != null && senders.size() > 0) {
            if (haveCondition == false) {
                sqlBuilder.append(" WHERE ");
            } else {
                sqlBuilder.append(" AND ");
            }
            sqlBuilder.append("sender IN (");
            for (Long sender_temp : senders) {
                sqlBuilder.append(sender_temp + ",");
            }
            sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
            sqlBuilder.append(") ");
        } else {
            // With no sender list the owner is the sender argument, so it must be non-null and
            // numeric: String.valueOf(null) gives the text null, which Long.valueOf rejects.
            String userListSql = buildDeletedUserExclusion(String.valueOf(sender));
            if (!TextUtils.isEmpty(userListSql)) {
                if (haveCondition == false) {
                    sqlBuilder.append(" WHERE ");
                } else {
                    sqlBuilder.append(" AND ");
                }
                sqlBuilder.append(userListSql);
            }
        }
        // Ordering and LIMIT follow all filters; a null or non-positive limit returns every
        // matching row.
        sqlBuilder.append(" ORDER BY send_time DESC");
        if (limit != null && limit.intValue() > 0) {
            sqlBuilder.append(" LIMIT " + limit.intValue());
        }
        return new SqlQuery(sqlBuilder.toString(), argList.toArray(new Object[argList.size()]));
    }

    /**
     * Counts rows whose info matches the keyword through FTS MATCH, with no other filter and the
     * keyword as the only bound value.
     */
    public static SqlQuery buildMatchCountQuery(String keyword) {
        List<Object> argList = new ArrayList<>();
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT COUNT(1) FROM %s WHERE ")
                .append("info")
                .append(" MATCH ?");
        argList.add(keyword);
        return new SqlQuery(sqlBuilder.toString(), argList.toArray(new Object[argList.size()]));
    }

    /**
     * Builds a count that also selects an index column and records in indexTypes which kind it is.
     * When only a keyword is given, it counts straight from the FTS table by rowid and skips the
     * sender and deleted-user filters. Otherwise it counts from the normal table by virtual_index
     * with the full filter set, and a keyword then appends ROWID_COLUMN after
     * VIRTUAL_INDEX_COLUMN, giving [1, 2].
     */
    public static SqlQuery buildCountAndIndexQuery(Long sender, String keyword, List<SearchApi.FtsMsgType> typeList,
                                                   List<Long> senders, List<Long> ait, Long beforeTime, Long afterTime) {
        List<Object> argList = new ArrayList<>();
        List<Integer> indexTypeList = new ArrayList<>();
        // Times of 0 or less count as absent, so keyword x with beforeTime 0 and nothing else
        // still takes the MATCH-only path; the sender argument plays no part in this test.
        boolean onlyMatch = TextUtils.isEmpty(keyword) == false
                && (typeList == null || typeList.size() <= 0)
                && (senders == null || senders.size() <= 0)
                && (ait == null || ait.size() <= 0)
                && (beforeTime == null || beforeTime <= 0)
                && (afterTime == null || afterTime <= 0);
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT COUNT(1), ")
                .append(onlyMatch ? "rowid" : "virtual_index")
                .append(" FROM %s");
        if (onlyMatch) {
            sqlBuilder.append(" WHERE ")
                    .append("info")
                    .append(" MATCH ? ");
            argList.add(keyword);
            // In this branch indexTypes is exactly [ROWID_COLUMN], a single entry.
            indexTypeList.add(SqlQuery.ROWID_COLUMN);
        } else {
            indexTypeList.add(SqlQuery.VIRTUAL_INDEX_COLUMN);
            boolean haveCondition = false;
            // Unlike buildSearchQuery, a bound of 0 is ignored here (> 0), and beforeTime is
            // exclusive.
            if (beforeTime != null && beforeTime > 0) {
                haveCondition = true;
                sqlBuilder.append(" WHERE ");
                sqlBuilder.append("send_time<?");
                argList.add(beforeTime);
            }
            if (afterTime != null && afterTime > 0) {
                if (haveCondition == false) {
                    haveCondition = true;
                    sqlBuilder.append(" WHERE ");
                } else {
                    sqlBuilder.append(" AND ");
                }
                sqlBuilder.append("send_time>=?");
                argList.add(afterTime);
            }
            if (typeList != null && typeList.size() > 0) {
                if (haveCondition == false) {
                    haveCondition = true;
                    sqlBuilder.append(" WHERE ");
                } else {
                    sqlBuilder.append(" AND ");
                }
                // Keeps combined even when the caller would exclude it, since this builder has no
                // excludeCombined switch.
                appendTypeFilter(sqlBuilder, typeList);
            } else {
                if (haveCondition == false) {
                    haveCondition = true;
                    sqlBuilder.append(" WHERE ");
                } else {
                    sqlBuilder.append(" AND ");
                }
                // 过滤系统消息
                sqlBuilder.append("type<>?");
                argList.add(SearchApi.FtsMsgType.system.getValue());
            }
            if (ait != null && ait.size() > 0) {
                if (haveCondition == false) {
                    haveCondition = true;
                    sqlBuilder.append(" WHERE (");
                } else {
                    sqlBuilder.append(" AND (");
                }
                for (int i = 0; i < ait.size(); i++) {
                    sqlBuilder.append("extra3 LIKE '%%")
                            .append(ait.get(i))
                            .append("%%'");
                    if (i < ait.size() - 1) {
                        sqlBuilder.append(" OR ");
                    }
                }
                sqlBuilder.append(") ");
            }
            if (!TextUtils.isEmpty(keyword)) {
                if (haveCondition == false) {
                    haveCondition = true;
                    sqlBuilder.append(" WHERE ");
                } else {
                    sqlBuilder.append(" AND ");
                }
                //构建虚拟字段IN语句
                sqlBuilder.append("virtual_index")
                        .append(" IN(SELECT ")
                        .append("rowid")
                        .append(" FROM %s WHERE ")
                        .append("info")
                        .append(" MATCH ?")
                        .append(") ");
                argList.add(keyword);
                // Marks that the FTS rowid subquery was also used, so callers can tell a filtered
                // keyword count from a plain filtered one.
                indexTypeList.add(SqlQuery.ROWID_COLUMN);
            }
            if (senders != null && senders.size() > 0) {
                if (haveCondition == false) {
                    sqlBuilder.append(" WHERE ");
                } else {
                    sqlBuilder.append(" AND ");
                }
                sqlBuilder.append("sender IN (");
                for (Long sender_temp : senders) {
                    sqlBuilder.append(sender_temp + ",");
                }
                sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
                sqlBuilder.append(") ");
            } else {
                // The sender argument is the owner here and must hold a number for Long.valueOf
                // inside the helper.
                String userListSql = buildDeletedUserExclusion(String.valueOf(sender));
                if (!TextUtils.isEmpty(userListSql)) {
                    if (haveCondition == false) {
                        sqlBuilder.append(" WHERE ");
                    } else {
                        sqlBuilder.append(" AND ");
                    }
                    sqlBuilder.append(userListSql);
                }
            }
        }

        return new SqlQuery(sqlBuilder.toString(), argList.toArray(new Object[argList.size()]), indexTypeList);
    }

    /**
     * Counts rich-message rows with the same filter order as buildCountAndIndexQuery, plus a
     * dialog_id IN list whose ids are bound as arguments. An empty type list adds no type filter
     * and no system exclusion here. The keyword subquery names its FTS table directly instead of
     * through a %s marker.
     */
    public static SqlQuery buildRichMsgCountQuery(Long sender, String keyword, List<String> dialogIds,
                                                  List<SearchApi.FtsMsgType> typeList, List<Long> senders, List<Long> ait, Long beforeTime,
                                                  Long afterTime) {
        List<Object> argList = new ArrayList<>();

        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT COUNT(1), ");
        sqlBuilder.append("virtual_index");
        sqlBuilder.append(" FROM %s");
        sqlBuilder.append("fts_richmsg_normal");

        boolean haveCondition = false;
        if (beforeTime != null && beforeTime > 0) {
            haveCondition = true;
            sqlBuilder.append(" WHERE ");
            sqlBuilder.append("send_time<?");
            argList.add(beforeTime);
        }

        if (afterTime != null && afterTime > 0) {
            if (haveCondition == false) {
                haveCondition = true;
                sqlBuilder.append(" WHERE ");
            } else {
                sqlBuilder.append(" AND ");
            }
            sqlBuilder.append("send_time>=?");
            argList.add(afterTime);
        }

        if (dialogIds != null && dialogIds.size() > 0) {
            if (haveCondition == false) {
                haveCondition = true;
                sqlBuilder.append(" WHERE ");
            } else {
                sqlBuilder.append(" AND ");
            }
            // Each dialog id gets its own ? and argument, in list order, keeping the argument
            // array aligned with the text.
            sqlBuilder.append("dialog_id IN (");
            for (String id : dialogIds) {
                sqlBuilder.append("?,");
                argList.add(id);
            }
            sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
            sqlBuilder.append(") ");
        }

        if (typeList != null && typeList.size() > 0) {
            if (haveCondition == false) {
                haveCondition = true;
                sqlBuilder.append(" WHERE ");
            } else {
                sqlBuilder.append(" AND ");
            }
            appendTypeFilter(sqlBuilder, typeList);
        }

        if (ait != null && ait.size() > 0) {
            if (haveCondition == false) {
                haveCondition = true;
                sqlBuilder.append(" WHERE (");
            } else {
                sqlBuilder.append(" AND (");
            }
            for (int i = 0; i < ait.size(); i++) {
                sqlBuilder.append("extra3 LIKE '%%")
                        .append(ait.get(i))
                        .append("%%'");
                if (i < ait.size() - 1) {
                    sqlBuilder.append(" OR ");
                }
            }
            sqlBuilder.append(") ");
        }

        if (!TextUtils.isEmpty(keyword)) {
            if (haveCondition == false) {
                haveCondition = true;
                sqlBuilder.append(" WHERE ");
            } else {
                sqlBuilder.append(" AND ");
            }
            //构建虚拟字段IN语句
            sqlBuilder.append("virtual_index")
                    .append(" IN(SELECT ")
                    .append("rowid")
                    .append(" FROM ")
                    .append("fts_rich_msg_virtual_table")
                    .append(" WHERE ")
                    .append("info")
                    .append(" MATCH ?")
                    .append(") ");
            argList.add(keyword);
        }

        if (senders != null && senders.size() > 0) {
            if (haveCondition == false) {
                sqlBuilder.append(" WHERE ");
            } else {
                sqlBuilder.append(" AND ");
            }
            sqlBuilder.append("sender IN (");
            for (Long sender_temp : senders) {
                sqlBuilder.append(sender_temp + ",");
            }
            sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
            sqlBuilder.append(") ");
        } else {
            String userListSql = buildDeletedUserExclusion(String.valueOf(sender));
            if (!TextUtils.isEmpty(userListSql)) {
                if (haveCondition == false) {
                    sqlBuilder.append(" WHERE ");
                } else {
                    sqlBuilder.append(" AND ");
                }
                sqlBuilder.append(userListSql);
            }
        }

        return new SqlQuery(sqlBuilder.toString(), argList.toArray(new Object[argList.size()]));
    }

    /**
     * Lists rich-message rows across dialogs, selecting dialog_id first so readSearchData picks it
     * up by position. sender is text that is parsed with Long.valueOf to reach this owner's
     * SearchApi and deleted-user list, so it must hold a number. The table name is written
     * directly rather than as a %s marker.
     */
    public static SqlQuery buildRichMsgSearchQuery(String sender, List<String> dialogIds, List<SearchApi.FtsMsgType> typeList,
                                                   List<Long> senders, List<Long> ait, String keyword, Long beforeTime, Long afterTime, Integer limit) {
        List<Object> argList = new ArrayList<>();
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT ");
        sqlBuilder.append("dialog_id,");
        sqlBuilder.append("msg_uuid,");
        sqlBuilder.append("msg_id,");
        sqlBuilder.append("msg_subid,");
        sqlBuilder.append("type,");
        sqlBuilder.append("sender,");
        sqlBuilder.append("send_time,");
        sqlBuilder.append("info");
        sqlBuilder.append(" FROM ");
        sqlBuilder.append("fts_richmsg_normal");

        boolean haveCondition = false;
        if (beforeTime != null && beforeTime > 0) {
            haveCondition = true;
            sqlBuilder.append(" WHERE ");
            sqlBuilder.append("send_time<?");
            argList.add(beforeTime);
        }

        if (afterTime != null && afterTime > 0) {
            if (haveCondition == false) {
                haveCondition = true;
                sqlBuilder.append(" WHERE ");
            } else {
                sqlBuilder.append(" AND ");
            }
            sqlBuilder.append("send_time>=?");
            argList.add(afterTime);
        }

        if (dialogIds != null && dialogIds.size() > 0) {
            if (haveCondition == false) {
                haveCondition = true;
                sqlBuilder.append(" WHERE ");
            } else {
                sqlBuilder.append(" AND ");
            }
            sqlBuilder.append("dialog_id IN (");
            for (String id : dialogIds) {
                // Dialogs for which isSearchDialog returns true are left out of the IN list; the
                // owner's SearchApi is looked up once per id.
                if (!SearchApi.getInstance(Long.valueOf(sender)).isSearchDialog(id)) {
                    sqlBuilder.append("?,");
                    argList.add(id);
                }
            }
            // Strips the trailing comma only when at least one id was kept.
            if (sqlBuilder.charAt(sqlBuilder.length() - 1) == ',') {
                sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
            }
            sqlBuilder.append(") ");
        } else {
            // Without a dialog list, every dialog returned by getDialogIds is excluded with NOT
            // IN; a null or empty result adds no dialog filter at all.
            List<String> filteredDialogIds = SearchApi.getInstance(Long.valueOf(sender)).getDialogIds();
            if (filteredDialogIds != null && filteredDialogIds.size() > 0) {
                if (haveCondition == false) {
                    haveCondition = true;
                    sqlBuilder.append(" WHERE ");
                } else {
                    sqlBuilder.append(" AND ");
                }

                // These ids are bound as arguments, one ? each, in the order getDialogIds returned
                // them.
                sqlBuilder.append("dialog_id NOT IN (");
                for (String id : filteredDialogIds) {
                    sqlBuilder.append("?,");
                    argList.add(id);
                }
                sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
                sqlBuilder.append(") ");
            }
        }

        if (typeList != null && typeList.size() > 0) {
            if (haveCondition == false) {
                haveCondition = true;
                sqlBuilder.append(" WHERE ");
            } else {
                sqlBuilder.append(" AND ");
            }
            // Types are expanded the same way as in the count, so combined rows are always
            // included.
            appendTypeFilter(sqlBuilder, typeList);
        }

        if (ait != null && ait.size() > 0) {
            if (haveCondition == false) {
                haveCondition = true;
                sqlBuilder.append(" WHERE (");
            } else {
                sqlBuilder.append(" AND (");
            }
            for (int i = 0; i < ait.size(); i++) {
                sqlBuilder.append("extra3 LIKE '%%")
                        .append(ait.get(i))
                        .append("%%'");
                if (i < ait.size() - 1) {
                    sqlBuilder.append(" OR ");
                }
            }
            sqlBuilder.append(") ");
        }

        if (!TextUtils.isEmpty(keyword)) {
            if (haveCondition == false) {
                haveCondition = true;
                sqlBuilder.append(" WHERE ");
            } else {
                sqlBuilder.append(" AND ");
            }
            //构建虚拟字段IN语句
            sqlBuilder.append("virtual_index")
                    .append(" IN(SELECT ")
                    .append("rowid")
                    .append(" FROM ")
                    .append("fts_rich_msg_virtual_table")
                    .append(" WHERE ")
                    .append("info")
                    .append(" MATCH ?")
                    .append(") ");
            argList.add(keyword);
        }

        if (senders != null && senders.size() > 0) {
            if (haveCondition == false) {
                sqlBuilder.append(" WHERE ");
            } else {
                sqlBuilder.append(" AND ");
            }
            sqlBuilder.append("sender IN (");
            for (Long sender_temp : senders) {
                sqlBuilder.append(sender_temp + ",");
            }
            sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
            sqlBuilder.append(") ");
        } else {
            // sender is already text here and goes to the helper without String.valueOf.
            String userListSql = buildDeletedUserExclusion(sender);
            if (!TextUtils.isEmpty(userListSql)) {
                if (haveCondition == false) {
                    sqlBuilder.append(" WHERE ");
                } else {
                    sqlBuilder.append(" AND ");
                }
                sqlBuilder.append(userListSql);
            }
        }

        // Newest first; limit is applied only when it is positive.
        sqlBuilder.append(" ORDER BY send_time DESC");
        if (limit != null && limit.intValue() > 0) {
            sqlBuilder.append(" LIMIT " + limit.intValue());
        }

        return new SqlQuery(sqlBuilder.toString(), argList.toArray(new Object[argList.size()]));
    }

    /**
     * Carries one built statement: the SQL text, the values for its ? markers in order, and, from
     * buildCountAndIndexQuery only, the index column kinds.
     */
    public static class SqlQuery {

        /**
         * Tags stored in indexTypes: VIRTUAL_INDEX_COLUMN marks a count keyed on virtual_index,
         * ROWID_COLUMN marks use of the FTS rowid, either as the selected column or through the
         * keyword subquery.
         */
        public static final int VIRTUAL_INDEX_COLUMN = 1;
        public static final int ROWID_COLUMN = 2;

        public String sqlText;
        /**
         * Values for the ? markers, in the order they appear in sqlText; numbers written straight
         * into the text have no entry here.
         */
        public Object[] argValues;
        /**
         * Null when the two-argument constructor was used.
         */
        public List<Integer> indexTypes;

        public SqlQuery(String sqlText, Object[] argValues) {
            this.sqlText = sqlText;
            this.argValues = argValues;
        }

        public SqlQuery(String sqlText, Object[] argValues, List<Integer> indexTypes) {
            this.sqlText = sqlText;
            this.argValues = argValues;
            this.indexTypes = indexTypes;
        }
    }


    //可被搜索的消息范围
    public static boolean isSearchableType(int type) {
        // True for the eleven listed types, including audio and combined; the system constant and
        // the all* group constants are not in the list.
        return type == SearchApi.FtsMsgType.text_link.getValue()
                || type == SearchApi.FtsMsgType.image.getValue()
                || type == SearchApi.FtsMsgType.video.getValue()
                || type == SearchApi.FtsMsgType.file.getValue()
                || type == SearchApi.FtsMsgType.music.getValue()
                || type == SearchApi.FtsMsgType.audio.getValue()
                || type == SearchApi.FtsMsgType.image_link.getValue()
                || type == SearchApi.FtsMsgType.video_link.getValue()
                || type == SearchApi.FtsMsgType.music_link.getValue()
                || type == SearchApi.FtsMsgType.file_link.getValue()
                || type == SearchApi.FtsMsgType.combined.getValue();
    }

    /**
     * Builds sender NOT IN(a,b) for the users DeletedUserManager lists for this owner, or an empty
     * string when there are none, which callers test with TextUtils.isEmpty before adding WHERE or
     * AND. owner must parse as a long. Users 5 and 9 give sender NOT IN(5,9) with a trailing
     * space.
     */
    private static String buildDeletedUserExclusion(String owner) {
        List<Long> userList = DeletedUserManager.getInstance(Long.valueOf(owner)).getAllUserList();
        StringBuilder sb = new StringBuilder();
        if (userList != null && userList.size() > 0) {
            sb.append("sender")
                    .append(" NOT IN")
                    .append("(");
            for (int i = 0; i < userList.size(); i++) {
                sb.append(userList.get(i));
                // A comma goes only between items, so no trimming is needed afterwards, unlike the
                // IN builders above.
                if (i < userList.size() - 1) {
                    sb.append(",");
                }
            }
            sb.append(") ");
        }
        return sb.toString();
    }

}
