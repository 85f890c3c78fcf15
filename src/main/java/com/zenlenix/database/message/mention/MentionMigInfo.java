/*
 * Records progress of migrating mention messages and is saved and restored as JSON through Gson.
 * It is built from a map of dialog id to message mapping entries, holding for each kept dialog a
 * list of tables with a start id, ordered by descending idFrom. updateTableInfo moves a table's
 * start id and removeTable drops the table, pruning dialogs left without tables. mHasFinish
 * becomes true once no dialog entries remain and is recomputed after init and after each removal.
 */
package com.zenlenix.database.message.mention;

import android.text.TextUtils;

import com.zenlenix.database.message.config.MessageMappingEntry;
import com.zenlenix.utils.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.util.GsonHelper;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 提及消息数据表迁移记录
 */
public class MentionMigInfo implements Serializable {
    /**
     * Changed only by judgeHasFinish, so after createFromJsonStr it holds the stored value until
     * recomputed.
     */
    public boolean mHasFinish = false;

    public List<MentionMigDialogInfo> mMigInfoList = new ArrayList<MentionMigDialogInfo>();

    public static class MentionMigDialogInfo implements Serializable {
        public String dialogId;

        public List<MentionMigTableInfo> mMigTableList = new ArrayList<MentionMigTableInfo>();
    }

    public static class MentionMigTableInfo implements Serializable {
        public String mTableName;
        /**
         * Starts as the mapping's idTo + 1, so idTo 4999 gives 5000. updateTableInfo overwrites it
         * with positive values.
         */
        public long mStartMaxId = 0L;
    }

    public static MentionMigInfo createFromJsonStr(String json) {
        try {
            Type type = new TypeToken<MentionMigInfo>() {
            }.getType();
            // Parse failures are logged and give null.
            return (MentionMigInfo) GsonHelper.getInstance().fromJsonType(json, type);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    public String getJsonStr() {
        try {
            // Serialization failures are logged and give null.
            return GsonHelper.getInstance().toJson(this);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    public List<MentionMigDialogInfo> getMigTableList() {
        // Copies the dialog entries and their table lists, so callers can add or remove entries
        // without altering this record. The MentionMigTableInfo objects are shared, so setting
        // mStartMaxId on them does change it.
        List<MentionMigDialogInfo> ret = new ArrayList<MentionMigDialogInfo>();
        if (mMigInfoList != null) {
            for (MentionMigDialogInfo info : mMigInfoList) {
                MentionMigDialogInfo temp = new MentionMigDialogInfo();
                temp.dialogId = info.dialogId;
                if (info.mMigTableList != null) {
                    temp.mMigTableList = new ArrayList<MentionMigTableInfo>(info.mMigTableList);
                }

                ret.add(temp);
            }
        }
        return ret;
    }

    public void initDataFromDialogTables(Map<String, List<MessageMappingEntry>> tableMap) {
        // A null or empty map leaves the existing list in place and only recomputes mHasFinish.
        if (tableMap != null && tableMap.size() > 0) {
            mMigInfoList = new ArrayList<MentionMigDialogInfo>();

            Iterator<Map.Entry<String, List<MessageMappingEntry>>> iterator = tableMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<MessageMappingEntry>> entry = iterator.next();
                String dialogId = entry.getKey();
                // Only keys that start with "G-" are kept.
                if (!TextUtils.isEmpty(dialogId) && dialogId.startsWith("G-")) {
                    MentionMigDialogInfo temp = new MentionMigDialogInfo();
                    temp.dialogId = dialogId;
                    List<MessageMappingEntry> list = entry.getValue();
                    if (list != null && list.size() > 0) {
                        temp.mMigTableList = new ArrayList<MentionMigTableInfo>();

                        // Sorts the caller's list in place with the highest idFrom first, so
                        // entries with idFrom 0 and 5000 end up as 5000, then 0.
                        Collections.sort(list, new Comparator<MessageMappingEntry>() {
                            @Override
                            public int compare(MessageMappingEntry lhs, MessageMappingEntry rhs) {
                                return Long.valueOf(rhs.idFrom).compareTo(Long.valueOf(lhs.idFrom));
                            }
                        });

                        for (MessageMappingEntry mapping : list) {
                            MentionMigTableInfo tableInfo = new MentionMigTableInfo();
                            tableInfo.mTableName = mapping.tableName;
                            tableInfo.mStartMaxId = mapping.idTo + 1;
                            temp.mMigTableList.add(tableInfo);
                        }
                    }
                    // A dialog with no mapping entries is still added with an empty table list. It
                    // keeps mHasFinish false until updateTableInfo's else branch removes it.
                    mMigInfoList.add(temp);
                }
            }
        }

        judgeHasFinish();
    }

    public boolean judgeHasFinish() {
        mHasFinish = mMigInfoList == null || mMigInfoList.size() == 0;

        return mHasFinish;
    }

    // start为0表示要删除掉
    public void removeTable(String dialogId, String tableName) {
        // updateTableInfo treats a start of 0, like any non-positive start, as removal.
        updateTableInfo(dialogId, tableName, 0);
    }

    public void updateTableInfo(String dialogId, String tableName, long start) {
        // Dialog and table names match case-insensitively. A null list or an empty dialogId or
        // tableName changes nothing.
        if (mMigInfoList != null && !TextUtils.isEmpty(dialogId) && !TextUtils.isEmpty(tableName)) {
            Iterator<MentionMigDialogInfo> iterator = mMigInfoList.iterator();
            next: while (iterator.hasNext()) {
                MentionMigDialogInfo info = iterator.next();
                if (info.dialogId.equalsIgnoreCase(dialogId)) {
                    List<MentionMigTableInfo> list = info.mMigTableList;
                    if (list != null && list.size() > 0) {
                        Iterator<MentionMigTableInfo> migTableIterator = list.iterator();
                        while (migTableIterator.hasNext()) {
                            MentionMigTableInfo tableInfo = migTableIterator.next();
                            if (tableName.equalsIgnoreCase(tableInfo.mTableName)) {
                                if (start > 0) {
                                    tableInfo.mStartMaxId = start;
                                } else {
                                    // remove table
                                    migTableIterator.remove();

                                    // When the last table goes, the dialog entry is dropped too,
                                    // so judgeHasFinish can report finished once no dialogs
                                    // remain.
                                    if (list.size() == 0) {
                                        iterator.remove();
                                    }

                                    judgeHasFinish();
                                }

                                // Leaves only the table loop, so the outer loop keeps scanning and
                                // later entries with the same dialog id are updated as well.
                                break;
                            }
                        }
                    } else {
                        // mHasFinish is recomputed on this path too, once the dialog is removed.
                        iterator.remove();
                        // A matching dialog with no tables is removed whatever tableName was
                        // given, and the labelled break stops the scan of further dialogs.
                        judgeHasFinish();
                        break next;
                    }
                }
            }
        }
    }
}
