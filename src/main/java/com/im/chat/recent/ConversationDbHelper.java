/*
 * Stores and reads one account's conversation rows through a generated DAO, looked up afresh for
 * that account on each call. Writes run on background thread tasks and report through a callback.
 * Reads run on the caller's thread, catch and log every database exception, and return null or an
 * empty list instead. Both the batch and single saves delete, rather than store, any row whose
 * messages are available and whose topic type is 1. Reads set this helper's userId on the rows
 * they return, and the save paths compare that same field before writing.
 */
package com.im.chat.recent;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.greendaogen.ConversationDao;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.user.uinfo.UserAccountManager2;

import java.util.ArrayList;
import java.util.List;

public class ConversationDbHelper {
    /**
     * Row count per page unit in getConversationPage: offsets step by this amount, and limits are
     * a multiple of it.
     */
    public static final int PAGE_SIZE = 200;
    protected static final String TAG = "ConversationDbHelper";
    /**
     * Account that owns the rows; a value of zero or below makes reads return empty results and
     * makes saves write nothing.
     */
    private final long userId;

    ConversationDbHelper(long userId) {
        this.userId = userId;
    }

    /**
     * Not cached: every operation asks DatabaseHelper for the session of this userId in the
     * conversation category, so it uses whatever session is current at that moment.
     */
    private ConversationDao getDao() {
        return DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.conversation.name()).getConversationDao();
    }

    /**
     * When userId is not positive, the list is null or empty, or the account's session is not
     * online, nothing is written and the callback still receives true. Failed writes are the only
     * case that reports false.
     */
    public void saveAllAsync(final List<Conversation> list, final CallbackUtils.Callback2<Boolean> callback) {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                if (userId > 0
                        && list != null
                        && list.size() != 0
                        && UserAccountManager2.getInstance().isSessionOnlineById(userId)) {
                    // Only the first element's userId is compared, so the list is assumed to
                    // belong to a single account; on a mismatch the callback still receives true
                    // and the error is logged with a stack trace.
                    if (userId != list.get(0).getUserId()) {
                        CallbackUtils.postCallback(false, callback, true);
                        LogUtils.errorWithStack(TAG, "userId not match, db userId:" + userId + ",conversation userId:" + list.get(0).getUserId());
                        return;
                    }

                    List<Conversation> temp = new ArrayList<>();
                    List<Conversation> tempVisible = new ArrayList<>();

                    // Rows with available messages and topic type 1 go to the delete batch; every
                    // other row goes to the insert-or-replace batch.
                    for (Conversation conversation : list) {
                        if (conversation.isMessageAvailable() && conversation.getTopicType() == 1) {
                            tempVisible.add(conversation);
                        } else {
                            temp.add(conversation);
                        }
                    }
                    try {
                        if (!temp.isEmpty()) {
                            // The inserts commit in their own transaction before the deletes
                            // start, so if deleteInTx then throws, the inserted rows stay and the
                            // callback receives false.
                            getDao().insertOrReplaceInTx(temp);
                        }
                        if (!tempVisible.isEmpty()) {
                            getDao().deleteInTx(tempVisible);
                        }
                        CallbackUtils.postCallback(false, callback, true);
                    } catch (Exception e) {
                        LogUtils.error(TAG, "batchUpdate error:" + e.getMessage());
                        CallbackUtils.postCallback(false, callback, false);
                    }
                } else {
                    CallbackUtils.postCallback(false, callback, true);
                }
            }
        }.setTag(TAG).start();
    }

    /**
     * Matches only top-level rows (topic type 0) with this target id and group flag. unique()
     * throws when more than one row matches; that exception is caught and logged, so the caller
     * gets null exactly as if no row existed.
     */
    public Conversation getConversation(long targetId, boolean group) {
        if (userId <= 0) {
            return null;
        }

        Conversation result = null;
        try {
            result = getDao().queryBuilder().where(ConversationDao.Properties.TargetId.eq(targetId),
                    ConversationDao.Properties.Group.eq(group),
                    ConversationDao.Properties.TopicType.eq(0)).unique();
            // Stamping the userId lets a later saveAsync of this object pass its userId
            // comparison.
            if (result != null) {
                result.setUserId(userId);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "getConversation error:" + e.getMessage());
        }
        LogUtils.debugWithException(TAG, "getConversation :" + targetId + "|" + group + "|" + result);
        return result;
    }

    /**
     * No topic type filter, so topic rows can be returned here too; a duplicate dialog id makes
     * unique() throw, and the method returns null.
     */
    public Conversation getConversationByDialogId(String dialogId) {
        if (userId <= 0) {
            return null;
        }

        Conversation result = null;
        try {
            result = getDao().queryBuilder().where(
                    ConversationDao.Properties.DialogId.eq(dialogId)).unique();
            if (result != null) {
                result.setUserId(userId);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "getConversation error:" + dialogId + " ," + e.getMessage());
        }
        LogUtils.debugWithException(TAG, "getConversation dialogId:" + dialogId + "|" + result);
        return result;
    }

    /**
     * Returns top-level rows hidden locally (IsDelete true) that the server has not deleted. A
     * query error also yields an empty list, so callers cannot tell a failure from no matches.
     */
    public List<Conversation> getInvisibleConversations() {
        if (userId <= 0) {
            return new ArrayList<>();
        }

        List<Conversation> conversations = null;
        try {
            conversations = getDao().queryBuilder().where(ConversationDao.Properties.IsServerDelete.eq(false),
                    ConversationDao.Properties.IsDelete.eq(true), ConversationDao.Properties.TopicType.eq(0)).list();
        } catch (Exception e) {
            LogUtils.error(TAG, "get invisible ValidConversations error:" + e.getMessage());
        }

        if (conversations == null) {
            conversations = new ArrayList<>();
        }
        return conversations;
    }

    /**
     * Returns topic rows (topic type not 0) under any of the given parent dialog ids, newest last
     * message first, skipping server-deleted ones. Every row is stamped with this helper's userId.
     */
    public List<Conversation> getTopicConversations(List<String> parentDialogIds) {
        List<Conversation> conversations = null;
        try {
            conversations = getDao()
                    .queryBuilder()
                    .where(ConversationDao.Properties.IsServerDelete.eq(false),
                            ConversationDao.Properties.GeneralDialogId.in(parentDialogIds),
                            ConversationDao.Properties.TopicType.notEq(0))
                    .orderDesc(ConversationDao.Properties.LastMessageTime)
                    .list();
            for (Conversation item : conversations) {
                item.setUserId(userId);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        if (conversations == null) {
            conversations = new ArrayList<>();
        }
        LogUtils.debug(TAG, userId + ", getTopic size:" + conversations.size() + ", parentDialogIds:" + parentDialogIds);

        return conversations;
    }

    /**
     * Lists visible top-level rows, pinned rows first and then by latest message time, skipping
     * rows deleted locally or on the server.
     */
    public Page getConversationPage(int pageIndex) {
        if (userId <= 0) {
            return new Page();
        }

        // Indexes 0 and 1 read 200 rows, and index 2 and above read 2000, while the offset is
        // always pageIndex × 200. For example, index 1 gives offset 200 and limit 200, and index 3
        // gives offset 600 and limit 2000.
        int pageSize = 1;
        if (pageIndex >= 2) {
            pageSize = 10;
        }

        List<Conversation> conversations = null;
        try {
            conversations = getDao().queryBuilder()
                    .where(ConversationDao.Properties.IsServerDelete.eq(false),
                            ConversationDao.Properties.IsDelete.eq(false),
                            ConversationDao.Properties.TopicType.eq(0))
                    .orderDesc(ConversationDao.Properties.Pin, ConversationDao.Properties.LastMessageTime)
                    .offset(pageIndex * PAGE_SIZE)
                    .limit(PAGE_SIZE * pageSize)
                    .list();
        } catch (Exception e) {
            LogUtils.error(TAG, "get visible ValidConversations error:" + e.getMessage());
        }
        if (conversations == null) {
            conversations = new ArrayList<>();
        }
        // hasMore is computed as "the limit was filled". For example, 150 rows
        // against a limit of 200 gives false.
        return new Page(pageSize, conversations.size() >= PAGE_SIZE * pageSize, conversations);
    }

    /**
     * Fire-and-forget: returns before the write happens and gives no result.
     */
    public void save(Conversation conversation) {
        saveAsync(conversation, null);
    }

    /**
     * Single-row form of saveAllAsync, with the same guards. An offline session, a null row or a
     * non-positive userId skips the write and reports true.
     */
    public void saveAsync(final Conversation conversation, final CallbackUtils.Callback2<Boolean> callback) {
        new TaskRunner.ThreadTask() {

            @Override
            public void run() {
                if (userId > 0
                        && conversation != null
                        && UserAccountManager2.getInstance().isSessionOnlineById(userId)) {
                    // A row whose userId differs from the helper's is not written, yet the
                    // callback receives true.
                    if (userId != conversation.getUserId()) {
                        LogUtils.errorWithStack(TAG, "userId not match, db userId:" + userId + ",conversation userId:" + conversation.getUserId());
                        CallbackUtils.postCallback(false, callback, true);
                        return;
                    }

                    try {
                        // The same rule as the batch save: a row with available messages and topic
                        // type 1 is deleted instead of stored.
                        if (conversation.isMessageAvailable() && conversation.getTopicType() == 1) {
                            getDao().delete(conversation);
                        } else {
                            getDao().insertOrReplace(conversation);
                        }
                        CallbackUtils.postCallback(false, callback, true);
                    } catch (Exception e) {
                        LogUtils.error(TAG, "update error:" + e.getMessage());
                        CallbackUtils.postCallback(false, callback, false);
                    }
                } else {
                    CallbackUtils.postCallback(false, callback, true);
                }
            }
        }.setTag(TAG).start();
    }

    /**
     * Result of one page query. The no-argument form is returned when userId is not positive and
     * carries hasMore true with an empty list.
     */
    protected static class Page {
        /**
         * Holds the multiplier (1 or 10) applied to PAGE_SIZE, not the row count.
         */
        int pageSize = 1;
        boolean hasMore = true;
        List<Conversation> conversations = new ArrayList<>();

        public Page() {

        }

        public Page(int pageSize, boolean hasMore, List<Conversation> conversations) {
            this.pageSize = pageSize;
            this.hasMore = hasMore;
            this.conversations = conversations;
        }
    }
}
