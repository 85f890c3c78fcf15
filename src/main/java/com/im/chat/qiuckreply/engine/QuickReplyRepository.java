/*
 * Reads and writes one account's quick-reply data in that account's notebook database, across
 * three linked tables: categories, keywords under a category, and reply messages under a keyword.
 * Saves are batch insert-or-replace calls. Deletes cascade downward: removing categories first
 * removes their keywords, and removing keywords first removes their reply messages and the
 * matching dialogs in MsgManager. Queries fetch rows by id or as ordered lists; a built-in default
 * category is prepended to the category list, and a name search maps keywords into QuickReplyDraft
 * items. The DAOs come from the session fetched in the constructor. If no session was found, or
 * after clear(), any method that reaches a DAO throws NullPointerException.
 */
package com.im.chat.qiuckreply.engine;

import android.database.Cursor;
import android.text.TextUtils;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.QrReplyMessage;
import com.zenlenix.database.RowQRCategory;
import com.zenlenix.database.RowQRKeyword;
import com.zenlenix.database.util.DbUtil;
import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowQRCategoryDao;
import com.zenlenix.greendaogen.RowQRKeywordDao;
import com.zenlenix.greendaogen.RowQRReplyMsgDao;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.qiuckreply.QuickReplyHelper;

import java.util.ArrayList;
import java.util.List;

public class QuickReplyRepository {

    /**
     * Also used to reach this account's MsgManager when dialogs are removed.
     */
    private final long accountId;
    private RowQRCategoryDao categoryDao;
    private RowQRKeywordDao keywordDao;
    private RowQRReplyMsgDao replyDao;

    public QuickReplyRepository(long accountId) {
        this.accountId = accountId;
        // 获取记事本数据库的 当前用户会话
        DaoSession session = DatabaseHelper.getUserSession(accountId, DatabaseHelper.DBCategory.notebook.name());
        // With no session, all three DAOs stay null.
        if (session != null) {
            categoryDao = session.getRowQRCategoryDao();
            keywordDao = session.getRowQRKeywordDao();
            replyDao = session.getRowQRReplyMsgDao();
        }

    }

    // 释放 dao 引用
    public void clear() {
        // Only drops the references; the session itself is left untouched.
        if (categoryDao != null) {
            categoryDao = null;
        }
        if (keywordDao != null) {
            keywordDao = null;
        }
        if (replyDao != null) {
            replyDao = null;
        }
    }

    /*===== 以下是写表操作 =====
     * 表之间的关联关系
     *
     * 分组(category) --> 话题(keyword) --> 话题消息(replymessage)
     *
     * 删除时要根据关联关系级联操作
     * */

    //region ==== 增

    /**
     * 保存分组
     *
     * @param category
     */
    public void saveCategory(RowQRCategory category) {
        if (category != null) {
            List<RowQRCategory> list = new ArrayList<>();
            list.add(category);
            saveCategories(list);
        }
    }

    /**
     * 更新分组列表
     *
     * @param categoryList
     */
    public void saveCategories(List<RowQRCategory> categoryList) {
        if (categoryList != null && categoryList.size() > 0) {
            // Rows whose keys already exist are replaced, and the whole batch runs in one
            // transaction. A null or empty list skips the DAO entirely.
            categoryDao.insertOrReplaceInTx(categoryList);
            logInfo("insertOrUpdateCategoryList success, size=" + categoryList.size());
        }
    }

    /**
     * 保存话题
     *
     * @param keyword
     */
    public void saveKeyword(RowQRKeyword keyword) {
        if (keyword != null) {
            List<RowQRKeyword> list = new ArrayList<>();
            list.add(keyword);
            saveKeywords(list);
        }
    }

    /**
     * 更新话题列表
     *
     * @param keywordList
     */
    public void saveKeywords(List<RowQRKeyword> keywordList) {
        if (keywordList != null && keywordList.size() > 0) {
            keywordDao.insertOrReplaceInTx(keywordList);
            logInfo("insertOrUpdateKeywordList success, size=" + keywordList.size());
        }
    }

    /**
     * 更新快捷回复列表
     *
     * @param replyMessages
     */
    public void saveReplyMessages(List<QrReplyMessage> replyMessages) {
        if (replyMessages != null && replyMessages.size() > 0) {
            replyDao.insertOrReplaceInTx(replyMessages);
            logInfo("insertOrUpdateReplyMsgList success, size=" + replyMessages.size());
        }
    }

    //endregion

    //region ==== 删

    // 删分组, 参数为 category
    public boolean deleteCategory(RowQRCategory category) {
        if (category != null) {
            List<RowQRCategory> list = new ArrayList<>();
            list.add(category);
            return deleteCategories(list);
        }
        // A null argument counts as success, just like an empty list in the batch methods.
        return true;
    }

    // 删分组列表
    public boolean deleteCategories(List<RowQRCategory> categories) {
        if (categories != null && categories.size() > 0) {
            try {
                List<String> keywordIds = new ArrayList<>();
                // 获取各分组下的关键字（话题）id，级联删除
                for (RowQRCategory category : categories) {
                    // Keyword ids are gathered across all categories first, so the cascade runs
                    // once over the combined list.
                    List<RowQRKeyword> keywords = getKeywordsByCategory(category.categoryId);
                    for (RowQRKeyword keyword : keywords) {
                        keywordIds.add(keyword.keywordId);
                    }
                }
                // Runs before the category rows are deleted, so each category's keywords, their
                // reply messages and their dialogs are removed along with it.
                deleteKeywordsByIds(keywordIds);
                {
                    categoryDao.deleteInTx(categories);
                    logInfo("deleteCategoryList(), size=" + categories.size());
                }
            } catch (Exception e) {
                LogUtils.logException(e);
                return false;
            }
        }
        return true;
    }

    // 删话题（关键字），参数为 keyword
    public boolean deleteKeyword(RowQRKeyword keyword) {
        if (keyword != null) {
            List<String> keywordIds = new ArrayList<>();
            keywordIds.add(keyword.keywordId);
            return deleteKeywordsByIds(keywordIds);
        }
        return true;
    }

    // 删话题（关键字），参数为 keyword 列表
    public boolean deleteKeywords(List<RowQRKeyword> keywords) {
        if (keywords != null && keywords.size() > 0) {
            try {
                List<String> keywordIds = new ArrayList<>();
                for (RowQRKeyword keyword : keywords) {
                    keywordIds.add(keyword.keywordId);
                }
                return deleteKeywordsByIds(keywordIds);
            } catch (Exception e) {
                LogUtils.logException(e);
                return false;
            }
        }
        return true;
    }

    // 删话题（关键字） ， 按 id 列表
    public boolean deleteKeywordsByIds(List<String> keywordIds) {
        boolean result = true;
        if (keywordIds != null && keywordIds.size() > 0) {
            try {
                // That helper catches its own exceptions and returns true on every path, so the
                // keyword rows are deleted even when cleaning up the replies threw an exception.
                if(deleteReplyMessagesByKeywordIds(keywordIds)){
                    // 删除 关键字( 话题 ）
                    keywordDao.queryBuilder().where(RowQRKeywordDao.Properties.KeywordId.in(keywordIds.toArray(new Object[keywordIds.size()]))).buildDelete().executeDeleteWithoutDetachingEntities();
                }
                logInfo("deleteKeywordList(), size=" + keywordIds.size());
            } catch (Exception e) {
                LogUtils.logException(e);
                result = false;
            }
        }
        return result;
    }

    // 删话题里的快捷回复消息
    public void deleteReplyMessages(List<QrReplyMessage> replyMessageList) {
        if (replyMessageList != null && replyMessageList.size() > 0) {
            // All the per-message deletes share one transaction on the raw database. The finally
            // block ends the transaction whether or not successTransaction was reached.
            Object db = replyDao.getDatabase().getRawDatabase();
            DbUtil.beginTransaction(db);
            try {
                for (QrReplyMessage message : replyMessageList) {
                    // Messages with an empty keywordId are skipped and produce no delete.
                    if (!TextUtils.isEmpty(message.keywordId)) {
                        replyDao.queryBuilder()
                                .where(RowQRReplyMsgDao.Properties.KeywordId.eq(message.keywordId))
                                .where(RowQRReplyMsgDao.Properties.ReplyId.eq(message.type))
                                .buildDelete()
                                .executeDeleteWithoutDetachingEntities();
                    }
                }
                DbUtil.successTransaction(db);
            } finally {
                DbUtil.endTransaction(db);
            }
        }
    }

    // 按关键字（话题） 删 快捷回复消息
    private boolean deleteReplyMessagesByKeywordIds(List<String> keywordIds){
        if (keywordIds != null && keywordIds.size() > 0) {
            try {
                // 删除 快捷回复消息 ReplyMessages
                replyDao.queryBuilder()
                        .where(RowQRReplyMsgDao.Properties.KeywordId.in(keywordIds.toArray(new Object[keywordIds.size()])))
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities();
                // Each dialog id is built from the keyword id; for example, keyword "k1" maps to
                // "quick_reply_dialogid_k1".
                List<String> dialogIds = new ArrayList<>(keywordIds.size());
                for (String keywordId: keywordIds) {
                    dialogIds.add("quick_reply_dialogid_" + keywordId);
                }
                //删除对话框
                MsgManager.getInstance(accountId).removeDialogs(dialogIds);

            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return true;
    }

    // 创建默认分组
    private RowQRCategory createDefaultCategory() {
        RowQRCategory category = new RowQRCategory();
        // This row is never written by this code. It is rebuilt on each call with order 0 and a
        // localized name, and searchKeywords checks for the same id.
        category.categoryId = "defaultCategory";
        category.order = 0L;
        category.name = ApplicationUtil.getResString(R.string.quick_reply_default_group);
        category.deleted = false;
        return category;
    }

    //endregion

    //region ==== 查

    // 按分组 id 获取分组数据
    public RowQRCategory getCategory(String categoryId) {
        if (!TextUtils.isEmpty(categoryId)) {
            // greenDAO's unique() returns null when no row matches.
            return categoryDao.queryBuilder()
                    .where(RowQRCategoryDao.Properties.CategoryId.eq(categoryId))
                    .unique();
        } else {
            return null;
        }
    }

    // 获取所有分组
    public List<RowQRCategory> getAllCategories() {
        // Stored categories come back in ascending order of their order column.
        List<RowQRCategory> list = categoryDao.queryBuilder()
                .orderAsc(RowQRCategoryDao.Properties.Order)
                .list();
        if (list == null) {
            list = new ArrayList<>();
        }
        // 将默认分组插到最前面
        list.add(0, createDefaultCategory());
        return list;
    }

    // 按 话题 id 获取 话题数据
    public RowQRKeyword getKeyword(String keywordId) {
        if (!TextUtils.isEmpty(keywordId)) {
            return keywordDao.queryBuilder()
                    .where(RowQRKeywordDao.Properties.KeywordId.eq(keywordId))
                    .unique();
        } else {
            return null;
        }
    }

    //按分组查询
    public List<RowQRKeyword> getKeywordsByCategory(String categoryId) {
        return keywordDao.queryBuilder()
                .where(RowQRKeywordDao.Properties.CategoryId.eq(categoryId))
                .orderAsc(RowQRKeywordDao.Properties.Order).list();
    }

    //统计
    public long countReplyMessages(String keywordId) {
        // An empty keyword id returns 0 without running a query.
        if (!TextUtils.isEmpty(keywordId)) {
            return replyDao.queryBuilder().where(RowQRReplyMsgDao.Properties.KeywordId.eq(keywordId))
                    .count();
        }
        return 0;
    }

    public QrReplyMessage getReplyMessage(String keywordId, long replyId) {
        // A negative replyId or an empty keyword id returns null without running a query.
        if (!TextUtils.isEmpty(keywordId) && replyId >= 0) {
            return replyDao.queryBuilder()
                    .where(RowQRReplyMsgDao.Properties.KeywordId.eq(keywordId))
                    .where(RowQRReplyMsgDao.Properties.ReplyId.eq(replyId))
                    .unique();
        }
        return null;
    }

    // 通过 话题
    public List<QrReplyMessage> getReplyMessagesByKeyword(String keywordId) {
        return replyDao.queryBuilder()
                .where(RowQRReplyMsgDao.Properties.KeywordId.eq(keywordId))
                .list();
    }

    /**
     * 获取关键字下的 所有快回id
     *
     * @param keywordId
     */
    public List<Long> getReplyIdsByKeyword(String keywordId) {
        // Returns null rather than an empty list for an empty id, for no matching rows, and when
        // the query throws, so callers must check for null.
        if (TextUtils.isEmpty(keywordId)) {
            return null;
        }
        // Builds a raw query that selects the reply-id column from quick_reply_replymsg where the
        // keyword column equals a bound parameter, so keywordId is never spliced into the SQL.
        StringBuilder builder = new StringBuilder();
        builder.append("Select ").append(RowQRReplyMsgDao.Properties.ReplyId.columnName)
                .append(" FROM '").append("quick_reply_replymsg").append("' WHERE ")
                .append(RowQRReplyMsgDao.Properties.KeywordId.columnName)
                .append(" = ?");
        Cursor cursor = null;
        try {
            cursor = replyDao.getDatabase().rawQuery(builder.toString(), new String[]{keywordId});
            if (cursor != null && cursor.getCount() > 0) {
                List<Long> ids = new ArrayList<>();
                // The do-while is safe here because the count check above guarantees at least one
                // row.
                cursor.moveToFirst();
                do {
                    ids.add(cursor.getLong(0));
                } while (cursor.moveToNext());
                return ids;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            // The cursor is closed on every path, including the early return and the exception
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    //endregion

    /**
     * 按名称模糊搜索关键字（话题）
     *
     * @param searchKey
     */
    public List<QuickReplyDraft> searchKeywords(String searchKey) {
        // An empty search key gives an empty list, never null.
        List<QuickReplyDraft> outList = new ArrayList<>();
        if (!TextUtils.isEmpty(searchKey)) {
            List<RowQRKeyword> list = keywordDao.queryBuilder()
                    .where(RowQRKeywordDao.Properties.Name.like("%" + searchKey.trim() + "%"))
                    .list();
            if (list != null) {
                for (RowQRKeyword item : list) {
                    QuickReplyDraft draft = new QuickReplyDraft();
                    // shortcut holds the category name, or the default label for the built-in
                    // category, and stays unset if the category row is missing. title holds the
                    // keyword id, content holds the keyword name, and sortIndex holds the reply
                    // count. Each result costs one count query, plus one category lookup when it
                    // is not in the default category.
                    if ("defaultCategory".equalsIgnoreCase(item.categoryId)) {
                        draft.shortcut = ApplicationUtil.getResString(R.string.quick_reply_default_group);
                    } else {
                        RowQRCategory category = getCategory(item.categoryId);
                        if (category != null) {
                            draft.shortcut = category.name;
                        }
                    }
                    draft.title = item.keywordId;
                    draft.content = item.name;
                    draft.sortIndex = countReplyMessages(item.keywordId);
                    outList.add(draft);
                }
            }
        }
        return outList;
    }

    private void logInfo(String info) {
        QuickReplyHelper.doNothing(info);
    }

}
