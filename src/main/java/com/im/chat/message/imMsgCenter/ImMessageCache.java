/*
 * Keeps, per user, an in-memory map of messages per dialog that are waiting to be written to the
 * message database, and answers message queries by merging that map with stored rows. Saving runs
 * through cacheMsgs, which stores messages and flags them as waiting, then scheduleInsertTasks,
 * which queues an InsertTask and starts a thread that polls one task, writes its messages with
 * insertOrUpdateInTx and drops written ones from the map. Queries read the map under messagesLock,
 * build SQL filters for visibility, deleted senders, cleared history and uuids already found in
 * memory, then merge, deduplicate and sort. Deleted uuids, highest deleted ids and pin-related
 * system ids are kept beside the map.
 */
package com.im.chat.message.imMsgCenter;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Pair;

import app.callback.ProgressListener;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.QrReplyMessage;
import com.zenlenix.database.RowDiscussionMapper;
import com.zenlenix.database.message.IdSort;
import com.zenlenix.database.message.MessageRangeQuery;
import com.zenlenix.database.message.MessageUpdate;
import com.zenlenix.database.message.MessageWrapper;
import com.zenlenix.database.message.RowImMessageDao;
import com.zenlenix.database.message.msgstatistic.MsgRangeManager;
import com.zenlenix.database.message.msgstatistic.dbengine.MessageRange2;
import com.zenlenix.database.search.SearchApi;
import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.database.util.DeletedUserManager;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PrefsUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.combined.CombinedMsgManager;
import com.im.chat.discussion.DiscussionManager;
import com.im.chat.discussion.DiscussionStore;
import com.im.chat.message.ImMessageUtils;
import com.im.chat.message.attachment.Attachment;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.attachment.VideoAttachment;
import com.im.chat.message.constant.AttachStatusEnum;
import com.im.chat.message.constant.MsgDirectionEnum;
import com.im.chat.message.constant.MsgSignalStateEnum;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.message.imMsgCenter.EventManage.MessageEventData;
import com.im.chat.message.loader.LoaderService;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.schedule.ScheduleMsgManager;
import com.im.chat.qiuckreply.QuickReplyHelper;
import com.im.chat.qiuckreply.engine.QuickReplyMan;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.RecentConversationKt;
import com.im.chat.recent.unread.UnreadManager;
import com.im.chat.session.extension.StickerAttachment;
import com.im.common.media.file.FileUtil;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.network.tcp.TcpClient;
import com.im.model.message.ImContentData;
import com.im.model.message.SystemMsgContent;
import com.im.user.uinfo.UserSpManager;
import com.util.GsonHelper;
import ttl.TtlMessage;
import ttl.TtlSqlHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ImMessageCache {

    /**
     * Log tag for the debug line written when deleteMsg removes a message's copy from the self
     * dialog.
     */
    public static String mentionLogTag = "mentionDIlogTag";
    long userId;
    /**
     * Priority levels stored as an InsertTask's insertType; scheduleInsertTasks picks LEVEL_1 when
     * the first message of a batch has an origin sub id above zero and LEVEL_3 otherwise.
     */
    public static final int LEVEL_5 = 5;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_1 = 1;

    /**
     * Base visibility filter shared by buildFilterWhere and buildDiscussionWhere: it keeps rows
     * that are not deleted, are not edit or revoke records and are not hidden from the UI. Callers
     * append further AND clauses to it, so it must stay a plain conjunction with no trailing
     * operator.
     */
    private static final String VISIBLE_MSG_FILTER = "deleted=0 and " +
            "server_type<>'Edit' and " +
            "server_type<>'Revoke' and " +
            "server_type<>'REVOKE_BY_SENDER' and " +
            "not_show_in_ui=0";

    private static final String VISIBLE_DIRECT_MSG_FILTER = "deleted=0 and " +
            "server_type<>'Edit' and " +
            "server_type<>'Revoke' and " +
            "server_type<>'REVOKE_BY_SENDER' and " +
            "not_show_in_ui=0 and " +
            "direct=0";

    /**
     * Suffix that UserSpManager.userKey combines with the user id to form pinStoreKey, so each
     * user's related system id store lives under its own preference key.
     */
    static final String pinShareKey = "pinMsgId2SystemIdShareKey";
    /**
     * Preference key of this user's RelatedSystemIdStore; addRelatedSystemId, getRelatedSystemIds
     * and removeRelatedSystemIds each read the whole store from it, and the two writers put the
     * whole store back.
     */
    String pinStoreKey;

    /**
     * Keeps only main-message rows (sub_id=0) whose state is neither sending nor fail;
     * getMsgsInRange, getLatestMainMsg, markAckByPeer and getMsgsAround build their stored-row
     * filters on it.
     */
    private static final String SENT_STATE_FILTER = "state not in (" + MsgStatusEnum.sending.getValue() + ", " + MsgStatusEnum.fail.getValue() + ") and sub_id=0";

    /**
     * One cache per user id, filled lazily by getInstance; every access in this class goes through
     * that synchronized method, so the plain HashMap needs no further locking.
     */
    static HashMap<Long, ImMessageCache> instances = new HashMap<>();

    /**
     * Derives the per-user preference key once so the pin store helpers need not rebuild it on
     * every call.
     */
    public ImMessageCache(long userId) {
        this.userId = userId;
        pinStoreKey = UserSpManager.userKey(userId, pinShareKey);
    }

    /**
     * Builds a clause that keeps stored rows out when their uuid is already held in memory, so the
     * in-memory copy wins when results are merged. Returns an empty string for a null or empty
     * list, and callers append the clause only when it is non-empty. Example: uuids a and b'c give
     * client_message_id not in ('a','b''c'); a null element becomes the text null through
     * String.valueOf.
     */
    public static String uuidNotInFilter(List<String> pendingUuids){
        if (pendingUuids != null && pendingUuids.size() > 0) {

            StringBuilder sb = new StringBuilder();
            sb.append("client_message_id not in (");
            for (int index = 0; index < pendingUuids.size(); index++){
                String uuid = pendingUuids.get(index);
                // A comma goes before every element except the first, so three uuids produce
                // exactly two separators.
                if (index > 0) {
                    sb.append(",");
                }
                // quotes are doubled so the uuid stays inside the SQL literal
                sb.append("'" + String.valueOf(uuid).replace("'", "''") + "'");
            }
            sb.append(")");
            return sb.toString();
        }
        return "";
    }

    /**
     * Builds the WHERE and ORDER BY tail for the TTL range query: ids from start to end inclusive,
     * main rows with ttl above zero, not deleted, shown in the UI, type outside 1, 2 and 3, and
     * not revoke or edit records, newest first. Example: start 10, end 20 and private1V1 true give
     * a string starting " WHERE message_id >= 10 AND message_id <= 20 AND direct=0 AND ttl>0" and
     * ending " ORDER BY message_id DESC".
     */
    private static String buildRangeWhere(long start, long end, boolean private1V1) {
        StringBuilder where = new StringBuilder();
        where.append("ttl").append(">0 AND ")
                .append("sub_id").append("=0 and ")
                .append("deleted").append("=0 and ")
                .append("not_show_in_ui").append("=0 AND ")
                .append("type").append(" not in(1,2,3) AND ")
                .append("server_type").append("<>'Revoke' AND ")
                .append("server_type").append("<>'REVOKE_BY_SENDER' AND ")
                .append("server_type").append("<>'Edit'");
        StringBuilder mainQuery = new StringBuilder();
        mainQuery.append(" WHERE ").append("message_id");
        mainQuery.append(" >= ").append(start);
        mainQuery.append(" AND ").append("message_id");
        mainQuery.append(" <= ").append(end);
        mainQuery.append(" AND ").append("direct");
        // private1V1 selects rows with direct=0; any other call selects rows whose direct column
        // is non-zero.
        if (private1V1) {
            mainQuery.append("=0");
        } else {
            mainQuery.append("<>0");
        }
        // The fixed filter comes after the id and direction conditions, all joined by AND, so the
        // string contains no OR that would need parentheses.
        mainQuery.append(" AND ").append(where);
        mainQuery.append(" ORDER BY ").append("message_id").append(" DESC");

        return mainQuery.toString();
    }

    /**
     * Joins two clauses with or, wrapping each in parentheses so an and inside either side keeps
     * its grouping; a single non-null side is returned as it is, and two nulls give an empty
     * builder.
     */
    private static StringBuilder orBuilders(StringBuilder leftQueryBuilder, StringBuilder rightQueryBuilder) {
        if (leftQueryBuilder != null && rightQueryBuilder == null) {
            return leftQueryBuilder;
        } else if (rightQueryBuilder != null && leftQueryBuilder == null) {
            return rightQueryBuilder;
        } else if (leftQueryBuilder == null && rightQueryBuilder == null) {
            return new StringBuilder();
        }
        StringBuilder mainQuery = new StringBuilder();
        mainQuery.append("(" + leftQueryBuilder + ")");
        mainQuery.append(" or ").append("(" + rightQueryBuilder + ")");
        return mainQuery;
    }

    /**
     * Appends " or column operator value" to an existing clause, formatting the value through
     * appendClause; a null builder is ignored. queryMediaMsgs chains it to list the attachment
     * types.
     */
    private static <T> void appendOrClause(StringBuilder queryBuilder, String column, String operator, T value) {
        if (queryBuilder == null) {
            return;
        }
        queryBuilder.append(" or ");
        appendClause(queryBuilder, column, operator, value);
    }

    /**
     * Returns the cache for a user, creating it on first request. A user id of zero or below logs
     * an error and returns a fresh instance stored under -1 on every call, replacing the previous
     * one, so state kept in such an instance does not survive the next call. The method is
     * synchronized on the class and the inner block locks the same monitor, so two threads can
     * never create two caches for one id.
     */
    public static synchronized ImMessageCache getInstance(long userId) {
        if (userId <= 0) {
            LogUtils.error("userid <= 0");
            long nullIdKey = -1;
            ImMessageCache cache = new ImMessageCache(nullIdKey);
            instances.put(nullIdKey, cache);
            return cache;
        }
        if (instances.get(userId) == null) {
            synchronized (ImMessageCache.class) {
                if (instances.get(userId) == null) {
                    ImMessageCache cache = new ImMessageCache(userId);
                    instances.put(userId, cache);
                }
            }
        }
        return instances.get(userId);
    }

    /**
     * Pending insert tasks for ordinary dialogs, ordered by OrderComparator. Every read and write
     * of it happens inside synchronized on the queue itself, because PriorityQueue is not
     * thread-safe.
     */
    final PriorityQueue<InsertTask> insertQueue = new PriorityQueue<>(100, new OrderComparator());
    /**
     * Same as insertQueue but for dialogs that QuickReplyHelper.isDialogTag accepts; keeping them
     * apart lets quick-reply inserts be polled by their own threads without waiting on the chat
     * load latch.
     */
    final PriorityQueue<InsertTask> quickReplyInsertQueue = new PriorityQueue<>(100, new OrderComparator());
    // messages of a dialog at or below this id are not written to the database
    final Map<String, Long> dialogMaxIds = new ConcurrentHashMap<>();
    // uuids of deleted messages, per dialog
    public final Map<String, List<String>> deletedUuidsByDialog = new HashMap<>();
    /**
     * Guards deletedUuidsByDialog, a plain HashMap holding plain lists; isUuidDeleted reads under
     * the read lock and addDeletedUuid appends under the write lock.
     */
    private final ReentrantReadWriteLock deletedUuidLock = new ReentrantReadWriteLock();
    // highest deleted message id, per dialog
    final Map<String, Long> maxDeletedIds = new HashMap<>();
    /**
     * Guards maxDeletedIds; updateMaxDeletedId takes the write lock and isMsgBeforeDeleteMark the
     * read lock.
     */
    final ReentrantReadWriteLock maxDeletedIdLock = new ReentrantReadWriteLock();
    // messages waiting to be written to the database
    private final Map<String, MessageMap> messagesByDialog = new ConcurrentHashMap<>();
    /**
     * Groups multi-step reads and updates of messagesByDialog. The per-dialog maps are concurrent,
     * but holding the write lock while cacheMsgs, removeCachedMsg or the delete helpers run keeps
     * scans under the read lock from seeing a dialog half merged.
     */
    private final ReentrantReadWriteLock messagesLock = new ReentrantReadWriteLock();
    /**
     * Guards dialogStates; both getDialogState and clearDialogStates take the write lock, because
     * a lookup may also create and register a new state.
     */
    private final ReentrantReadWriteLock dialogStatesLock = new ReentrantReadWriteLock();
    /**
     * One MessageCache per dialog, created on first request and registered with MsgCenter as a
     * listener for that dialog.
     */
    private final Map<String, MessageCache> dialogStates = new HashMap<>();


    /**
     * Drops a message from the waiting map after it has been written or rejected. If
     * waitInsertDBUpdated is set, cacheMsgs has stored the message again after the insert task
     * picked it up, so it is kept for the next task and null is returned. Example: a task reads
     * message u and clears the flag; a new save sets it again; the task's removal then leaves u in
     * place.
     */
    private DefaultImplMessage removeCachedMsg(String dialogId, String uuid) {
        try {
            messagesLock.writeLock().lock();
            ConcurrentHashMap<String,DefaultImplMessage> messages = messagesByDialog.get(dialogId);
            if (messages == null) {
                return null;
            }
            DefaultImplMessage msg = messages.get(uuid);
            if (msg != null) {
                //inserting message can't remove
                if (msg.waitInsertDBUpdated) {
                    return null;
                }
                return messages.remove(uuid);
            } else {
                return null;
            }
        } finally {
            messagesLock.writeLock().unlock();
        }
    }

    /**
     * Looks up a waiting message for an insert task and clears waitInsertDBUpdated on it, marking
     * that the task now holds the current version. Any later cacheMsgs call sets the flag again,
     * which is what makes removeCachedMsg keep the newer data. Returns null when the dialog or
     * uuid is unknown.
     */
    private DefaultImplMessage getCachedMsg(String dialogId, String uuid) {
        messagesLock.readLock().lock();
        DefaultImplMessage msg;
        try{
            ConcurrentHashMap<String,DefaultImplMessage> messages = messagesByDialog.get(dialogId);
            if (messages == null) {
                return null;
            }
            msg = messages.get(uuid);
            if (msg != null){
                msg.waitInsertDBUpdated = false;
            }
        }finally {
            messagesLock.readLock().unlock();
        }
        return msg;
    }

    /**
     * Collects the hyperlinks of a message's inner text entities into one string, each preceded by
     * a space. File, image and video messages take the entities from their caption; other types
     * take them from the first content element, cast to MessagesBean. Example: links x and y give
     * " x y". Returns null for a null message or an empty entity list, and an empty string when no
     * entity has a link, so callers test with TextUtils.isEmpty.
     */
    public static String extractHyperlinks(DefaultImplMessage currentMessage) {
        if (currentMessage != null) {
            List<ImContentData.InnerTextEntity> list = null;
            if (currentMessage.getMsgTypeEnum() == MsgTypeEnum.file
                    || currentMessage.getMsgTypeEnum() == MsgTypeEnum.image
                    || currentMessage.getMsgTypeEnum() == MsgTypeEnum.video) {
                if (currentMessage.getCaptionBean() != null) {
                    list = currentMessage.getCaptionBean().getInnerTextEntityList();
                }
            } else {
                ImContentData data = currentMessage.getImContentData();
                if (data != null) {
                    list = ((ImContentData.DataBean.MessagesBean) data.getData().getContent().get(0)).getInnerTextEntityList();
                }
            }
            if (list != null && list.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (ImContentData.InnerTextEntity e : list) {
                    if (!TextUtils.isEmpty(e.hyperlink)) {
                        sb.append(" " + e.hyperlink);
                    }
                }
                return sb.toString();
            }
        }
        return null;
    }

    /**
     * AND-joins two where strings, each in parentheses; one null side returns the other unchanged
     * and two nulls return an empty string.
     */
    private static String andWheres(String leftWhere, String rightWhere) {
        if (leftWhere != null && rightWhere == null) {
            return leftWhere;
        } else if (rightWhere != null && leftWhere == null) {
            return rightWhere;
        } else if (leftWhere == null && rightWhere == null) {
            return "";
        }
        String left = "(" + leftWhere + ")";
        String right = "(" + rightWhere + ")";
        return left + " and " + right;
    }

    /**
     * AND-joins two clause builders, each in parentheses, so an or inside either side stays
     * grouped; queryMediaMsgs relies on this to combine its fixed filters with its OR list of
     * types.
     */
    private static StringBuilder andBuilders(StringBuilder leftQueryBuilder, StringBuilder rightQueryBuilder) {
        if (leftQueryBuilder != null && rightQueryBuilder == null) {
            return leftQueryBuilder;
        } else if (rightQueryBuilder != null && leftQueryBuilder == null) {
            return rightQueryBuilder;
        } else if (leftQueryBuilder == null && rightQueryBuilder == null) {
            return new StringBuilder();
        }
        StringBuilder mainQuery = new StringBuilder();
        mainQuery.append("(" + leftQueryBuilder + ")");
        mainQuery.append(" and ").append("(" + rightQueryBuilder + ")");
        return mainQuery;
    }

    /**
     * Appends " and column operator value" to an existing clause; a null builder is ignored.
     */
    private static <T> void appendAndClause(StringBuilder queryBuilder, String column, String operator, T value) {
        if (queryBuilder == null) {
            return;
        }
        queryBuilder.append(" and ");
        appendClause(queryBuilder, column, operator, value);
    }

    /**
     * Starts a new clause holding a single comparison, ready for appendAndClause or
     * appendOrClause.
     */
    private static <T> StringBuilder newClause(String column, String operator, T value) {
        StringBuilder queryBuilder = new StringBuilder();
        appendClause(queryBuilder, column, operator, value);
        return queryBuilder;
    }

    // string values are quoted, other values are appended as they are
    private static <T> void appendClause(StringBuilder queryBuilder, String column, String operator, T value) {
        if (queryBuilder == null) {
            return;
        }
        // Column, operator and value are concatenated with no spaces. Example: ("type", "==", 3)
        // gives type==3 and ("server_type", "<>", "Edit") gives server_type<>'Edit'; quotes inside
        // a string value are copied as they are.
        queryBuilder.append(column);
        queryBuilder.append(operator);
        if (value instanceof String) {
            queryBuilder.append("'");
            queryBuilder.append(value);
            queryBuilder.append("'");
        } else {
            queryBuilder.append(value);
        }
    }

    /**
     * Writes a message to the search index after its database write. It runs on a worker thread
     * started by InsertTask.run, which passes true for maxDeletedIdUpdate when the insert call
     * reported op 2. Otherwise, or when needInsertFtsWhenReceiptSent is set, the entry is added;
     * under op 2 it is only updated when a conversation or server id change flag is set. Each flag
     * is reset before the data is built, so it triggers one write. Hidden messages are skipped and
     * exceptions are logged.
     */
    private void updateSearchIndex(DefaultImplMessage message, boolean maxDeletedIdUpdate) {
        try {
            if (!message.isNotVisible(false)) {
                if (!maxDeletedIdUpdate || message.needInsertFtsWhenReceiptSent) {
                    message.needInsertFtsWhenReceiptSent = false;
                    SearchData data = buildSearchData(message);
                    if (data != null) {
                        // The second argument is true only when the message carries a sync id.
                        SearchApi.getInstance(userId).addSearchData(data, message.getSyncMsgId() > 0);
                    }
                } else if (message.needUpdateFtsWhenConChanged || message.needUpdatedFtsWhenServerIdChanged) {
                    message.needUpdateFtsWhenConChanged = false;
                    message.needUpdatedFtsWhenServerIdChanged = false;
                    SearchData data = buildSearchData(message);
                    if (data != null) {
                        SearchApi.getInstance(userId).updateSearchData(data);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Maps a message to a search entry, or returns null for null, combined and QR messages. The
     * message type picks an FtsMsgType; image, video, file and music entries use the link variant
     * when the message has URL link info or a caption hyperlink, text and rich text only when it
     * has URL link info, and any type not listed falls back to system. Example: an image with a
     * caption link gives image_link, and its indexed text is the search text followed by " link".
     */
    public static SearchData buildSearchData(DefaultImplMessage message) {
        SearchData data = null;
        if (message != null &&  message.getMsgTypeEnum() != MsgTypeEnum.combined && !message.isQRMsg()) {
            String hyperlinks = extractHyperlinks(message);

            int type = -1;
            if (message.getMsgTypeEnum() == MsgTypeEnum.text || message.getMsgTypeEnum() == MsgTypeEnum.richtext){
                type = message.isHasUrlLinkInfo() ? SearchApi.FtsMsgType.text_link.getValue() : SearchApi.FtsMsgType.text.getValue();
            } else if (message.getMsgTypeEnum() == MsgTypeEnum.image){
                type = (message.isHasUrlLinkInfo() || !TextUtils.isEmpty(hyperlinks)? SearchApi.FtsMsgType.image_link.getValue() : SearchApi.FtsMsgType.image.getValue());
            } else if (message.getMsgTypeEnum() == MsgTypeEnum.video){
                type = (message.isHasUrlLinkInfo() || !TextUtils.isEmpty(hyperlinks) ? SearchApi.FtsMsgType.video_link.getValue() : SearchApi.FtsMsgType.video.getValue());
            } else if (message.getMsgTypeEnum() == MsgTypeEnum.file){
                if (message.isMusicFile()) {
                    type = (message.isHasUrlLinkInfo() || !TextUtils.isEmpty(hyperlinks)? SearchApi.FtsMsgType.music_link.getValue() : SearchApi.FtsMsgType.music.getValue());
                } else {
                    type = (message.isHasUrlLinkInfo() || !TextUtils.isEmpty(hyperlinks)? SearchApi.FtsMsgType.file_link.getValue() : SearchApi.FtsMsgType.file.getValue());
                }
            } else if (message.getMsgTypeEnum() == MsgTypeEnum.location) {
                type = SearchApi.FtsMsgType.location.getValue();
            } else if (message.getMsgTypeEnum() == MsgTypeEnum.audio) {
                type = SearchApi.FtsMsgType.audio.getValue();
            } else if (message.getMsgTypeEnum() == MsgTypeEnum.businessCard) {
                type = SearchApi.FtsMsgType.businessCard.getValue();
            } else if (message.getMsgTypeEnum() == MsgTypeEnum.poll) {
                type = SearchApi.FtsMsgType.poll.getValue();
            } else if (message.getMsgTypeEnum() == MsgTypeEnum.lottery) {
                type = SearchApi.FtsMsgType.lottery.getValue();
            } else if (message.getMsgTypeEnum() == MsgTypeEnum.sticker) {
                type = SearchApi.FtsMsgType.sticker.getValue();
            } else {
                type = SearchApi.FtsMsgType.system.getValue();
            }

            // Only a positive type value produces an entry, so a type whose enum value is zero or
            // below yields no search data.
            if (type>0) {
                String content = message.getSearchText();
                if(!TextUtils.isEmpty(hyperlinks))
                    content += hyperlinks;

                // System entries and messages without a sender keep -1 as sender id; Long.valueOf
                // throws for a non-numeric sender id, which updateSearchIndex catches and logs.
                long senderId = -1;
                if (type != SearchApi.FtsMsgType.system.getValue() && !TextUtils.isEmpty(message.getFromUserId())) {
                    senderId = Long.valueOf(message.getFromUserId());
                }
                data = new SearchData(message.getDialogId(), message.getUuid(), message.getMsgServerId(), message.getSubId(),
                        senderId, message.getTime(), type, message.getAitList(), content);
            }
        }
        return data;
    }

    /**
     * Saves a batch on a background thread. Only the first message is checked for schedule data
     * and combined inner content, so a batch is expected to be uniform. When markPin is true, each
     * non-control message not yet marked as top and having a discussion for its server id is
     * marked as a top message before it is cached and queued.
     */
    public void insertMsgsAsync(List<DefaultImplMessage> messages, boolean markPin) {
        if (messages == null || messages.size() == 0) {
            return;
        }
        if (messages.get(0).isScheduleData()) {
            return;
        }
        if (messages.get(0).isCombinedInnerMessage()) {
            return;
        }
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                for (DefaultImplMessage msg : messages) {
                    if (markPin && !msg.isControlType() && !msg.getExtendDataBean().isTopMsg
                            && DiscussionManager.getInstance(userId).getDiscussion(msg.getDialogId(), msg.getMsgServerId()) != null) {
                        msg.setIsTopMsg();
                    }
                }
                cacheMsgs(messages);
                scheduleInsertTasks(messages, false, false, null);
            }
        }.setTag("THREADS_INSERT_MSG_2_CACHE").start();
    }

    /**
     * Returns null for a message whose server id is below its conversation's next message id,
     * which places it in cleared history, and the message unchanged otherwise or when the
     * conversation is unknown. Example: next id 100 drops message 99 and keeps message 100.
     */
    public DefaultImplMessage filterClearedMsg(DefaultImplMessage message) {
        if (message == null) {
            return message;
        }
        ConversationRouter router = ConversationRouter.getInstance(userId);
        Conversation conversation = router.getConversation(message.getDialogId(), false);
        if (conversation == null) {
            return message;
        }
        if (message.getMsgServerId() < conversation.getNextMessageId()) {
            return null;
        }
        return message;
    }

    /**
     * Puts a batch into the waiting map of the first message's dialog and sets waitInsertDBUpdated
     * on each, so an insert task already running will not discard it. The whole batch goes to that
     * dialog's map whatever each message's own dialog id is. After the lock is released MsgManager
     * hears about each id: main messages through notifyMsgAdded, every message through
     * notifyMsgIdAdded, and messages with a sync id through finishSyncMsg.
     */
    public void cacheMsgs(List<DefaultImplMessage> messages) {
        if (messages == null || messages.size() == 0) {
            return;
        }
        if (messages.get(0).isScheduleData()) {
            return;
        }
        String dialogId = messages.get(0).getDialogId();
        try {
            messagesLock.writeLock().lock();
            MessageMap dialogMessages = messagesByDialog.get(dialogId);
            if (dialogMessages == null) {
                // A new map is filled first and published only by the put after the loop, while
                // the write lock is still held.
                dialogMessages = new MessageMap();
            }
            for (DefaultImplMessage msg : messages) {
                //inserting message can't remove
                msg.waitInsertDBUpdated = true;
                // containsValue compares with DefaultImplMessage.equals; when no equal value is
                // held, put stores the message under its uuid, replacing any entry with that uuid.
                if (!dialogMessages.containsValue(msg)) {
                    dialogMessages.put(msg.getUuid(), msg);
                } else {
                    DefaultImplMessage existMsg = dialogMessages.get(msg.getUuid());
                    if (existMsg != null) {
                        existMsg.quickReplyCurrentEditSucc = msg.quickReplyCurrentEditSucc;
                        // For a message with an origin sub id, the new copy replaces the held one
                        // only when the held one has no signature and the new one has both a
                        // signature and an ipk.
                        if (msg.getOriginSubId() > 0) {
                            try {
                                if (existMsg.getLocalMsgContentSource() != null && TextUtils.isEmpty(existMsg.getLocalMsgContentSource().getSignature()) &&
                                        msg.getLocalMsgContentSource() != null && !TextUtils.isEmpty(msg.getLocalMsgContentSource().getSignature())
                                        && !TextUtils.isEmpty(msg.getLocalMsgContentSource().getIpk())) {
                                    // When the held message is a main message, the new copy takes
                                    // over its server id, discussion sequence, time and bundle id,
                                    // becomes a main message with sub id 0 and is marked success,
                                    // so the signed copy keeps the place of the held one in the
                                    // dialog.
                                    if (existMsg.getSubId() == 0) {
                                        msg.setMsgStatusEnum(MsgStatusEnum.success);
                                        msg.setMsgServerId(existMsg.getMsgServerId());
                                        msg.setSubId(0);
                                        msg.setDiscussionSeq(existMsg.getDiscussionSeq());
                                        msg.setTime(existMsg.getTime());
                                        msg.setBundleId(existMsg.getBundleId());
                                    }

                                    dialogMessages.put(msg.getUuid(), msg);
                                }
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }
                    }
                    // A re-delivered copy with a sync id updates the held object instead of
                    // replacing it: the sync id and the decrypt-failure flag are copied, the
                    // extend data is rewritten and the held object is flagged as waiting again.
                    if (msg.getSyncMsgId() > 0 && existMsg != null) {
                        existMsg.waitInsertDBUpdated = true;
                        existMsg.setSyncMsgId(msg.getSyncMsgId());
                        existMsg.getExtendDataBean().unableRecoveredDecryptFail = msg.getExtendDataBean().unableRecoveredDecryptFail;
                        existMsg.updateExtendData(existMsg.getExtendDataBean());
                    }
                }
            }
            messagesByDialog.put(dialogId, dialogMessages);
        } finally {
            messagesLock.writeLock().unlock();
        }
        // Notifications run outside the lock, so listener code that reads the cache again cannot
        // block on messagesLock held by this thread.
        for (DefaultImplMessage message : messages){
            if (message.getSubId() <= 0) {
                MsgManager.getInstance(userId).notifyMsgAdded(message.getDialogId(), message.getMsgServerId());
            }
            MsgManager.getInstance(userId).notifyMsgIdAdded(dialogId, message.getMsgServerId(), message.getSubId());
            if (message.getSyncMsgId() > 0) {
                MsgManager.getInstance(userId).finishSyncMsg(message.getDialogId(), message.getMsgServerId());
            }
        }
    }

    /**
     * Removes, in place, messages below the next message id of the first message's conversation,
     * and returns the same list. It walks backwards so removals do not shift the indexes still to
     * visit; null entries are kept. Example: next id 50 and ids 48, 50, 52 leave 50 and 52. An
     * unknown conversation, a null or an empty list return the input as is.
     */
    public List<DefaultImplMessage> filterByClearedId(List<DefaultImplMessage> messages) {
        if (messages == null || messages.size() == 0) {
            return messages;
        }
        ConversationRouter router = ConversationRouter.getInstance(userId);
        Conversation conversation = router.getConversation(messages.get(0).getDialogId(), false);
        if (conversation == null) {
            return messages;
        }

        for (int index = messages.size() - 1; index >= 0; index--) {
            DefaultImplMessage message = messages.get(index);
            if (message == null) {
                continue;
            }
            if (message.getMsgServerId() < conversation.getNextMessageId()) {
                messages.remove(index);
            }
        }
        return messages;
    }

    /**
     * Tells whether a message id falls under the dialog's delete mark: it must be at or below the
     * highest deleted id and also below the conversation's next message id. Example: highest
     * deleted 80 and next id 90 give true for 75 and false for 85; with next id 70, 75 gives
     * false. Without a conversation the next id is -1, so ids of -1 and above never match.
     * Exceptions are logged and give false.
     */
    public boolean isMsgBeforeDeleteMark(String dialogId, long msgId) {
        if (TextUtils.isEmpty(dialogId)) {
            return false;
        }
        boolean result = false;
        maxDeletedIdLock.readLock().lock();
        try {
            Conversation conversation = ConversationRouter.getInstance(userId).getConversation(dialogId, false);
            long nextMessageId = -1;
            if (conversation != null) {
              nextMessageId = conversation.getNextMessageId();
            }
            Long maxId = maxDeletedIds.get(dialogId);
            if (maxId != null && msgId <= maxId  && msgId < nextMessageId) {
                result = true;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            maxDeletedIdLock.readLock().unlock();
        }
        return result;
    }

    /**
     * A message counts as deleted when its uuid was recorded as deleted or its id falls under the
     * delete mark; an empty dialog id or uuid gives false.
     */
    public boolean isMsgDeleted(String dialogId, long msgId, String uuid) {
        if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(uuid)) {
            return false;
        }
        boolean result = isUuidDeleted(dialogId, uuid);
        if (!result) {
            result = isMsgBeforeDeleteMark(dialogId, msgId);
        }
        return result;
    }

    /**
     * Counts stored messages of the same media bundle through the database helper; a null message
     * or an empty bundle id gives 0.
     */
    public int getBundleCount(DefaultImplMessage msg) {
        if (msg == null || TextUtils.isEmpty(msg.getBundleId())) {
            return 0;
        }
        return MsgCenterHelper.getMessageCache(userId).queryCountOfMediaBundle(msg.getDialogId(), msg.getBundleId(), msg.getMsgServerId());
    }

    /**
     * Linear search of the dialog's deleted uuid list under the read lock; a dialog with no list
     * gives false.
     */
    public boolean isUuidDeleted(String dialogId, String uuid) {
        deletedUuidLock.readLock().lock();
        try {
            List<String> uuids = deletedUuidsByDialog.get(dialogId);
            if (uuids != null && uuids.contains(uuid)) {
                return true;
            }
            return false;
        } finally {
            deletedUuidLock.readLock().unlock();
        }
    }

    /**
     * Collects all messages of a media bundle. Cached members come first; the database is queried
     * only when fewer than 10 are cached, and its rows lose any cleared history. Both lists are
     * merged through a HashSet, so duplicates are dropped by equals, and the result is sorted by
     * server id, then sub id. A null message or empty bundle id gives an empty list.
     */
    public List<DefaultImplMessage> getBundleMsgs(DefaultImplMessage launchMsg) {
        if (launchMsg == null || TextUtils.isEmpty(launchMsg.getBundleId())) {
            return new ArrayList<>();
        }
        List<DefaultImplMessage> cacheMsgs = getCachedBundleMsgs(launchMsg.getDialogId(), launchMsg.getMsgServerId(), launchMsg.getBundleId());
        int multilimit = 10;
        List<DefaultImplMessage> dbMsgs = null;
        if (cacheMsgs == null || cacheMsgs.size() < multilimit) {
            dbMsgs = MsgCenterHelper.getMessageCache(userId).queryBundleMsgList(launchMsg.getDialogId(), launchMsg.getBundleId(),launchMsg.getMsgServerId());
            dbMsgs = filterByClearedId(dbMsgs);
        }
        if (cacheMsgs == null && dbMsgs == null) {
            return new ArrayList<>();
        } else if (cacheMsgs != null && dbMsgs == null) {
            return cacheMsgs;
        } else if (cacheMsgs == null && dbMsgs != null) {
            return dbMsgs;
        }
        // Both lists are non-null here; the branches above return whichever single list exists.
        Set<DefaultImplMessage> allMsgs = new HashSet<>();
        allMsgs.addAll(cacheMsgs);
        allMsgs.addAll(dbMsgs);
        List<DefaultImplMessage> expendAllMsgs = new ArrayList<>(allMsgs);
        // Ascending by server id, ties broken by sub id; equal pairs compare as 0, so the ordering
        // is consistent for the sort.
        Collections.sort(expendAllMsgs, new Comparator<DefaultImplMessage>() {
            @Override
            public int compare(DefaultImplMessage msg1, DefaultImplMessage msg2) {
                if (msg1.getMsgServerId() == msg2.getMsgServerId()) {
                    if (msg1.getSubId() == msg2.getSubId()) {
                        return 0;
                    }
                    return msg1.getSubId() <= msg2.getSubId() ? -1 : 1;
                }
                return msg1.getMsgServerId() <= msg2.getMsgServerId() ? -1 : 1;
            }
        });
        return expendAllMsgs;
    }

    /**
     * Loads a page of visible messages around serverId straight from the database: up to prevLimit
     * rows at or below it, newest first, and up to nextLimit rows at or above it, oldest first.
     * Both bounds are inclusive, so the message at serverId can appear in both lists. A limit of
     * zero or below leaves that list empty, and cached messages not yet written are not included.
     */
    public Pair<List<DefaultImplMessage>, List<DefaultImplMessage>> queryPagedMsgs(String conversationId,
                                                                             long serverId,
                                                                             int prevLimit, int nextLimit) {
        List<DefaultImplMessage> prevMsgs = new ArrayList<>();
        if (prevLimit > 0) {
            prevMsgs = RowImMessageDao.getInstance(userId).queryMessageListWithLimit(conversationId,
                    getVisibleFilter(conversationId, true),
                    new MessageRangeQuery().setMessageIdUpperInclusive(serverId),
                    new IdSort(IdSort.Type.DESCEND), prevLimit);
        }

        List<DefaultImplMessage> nextMsgs = new ArrayList<>();
        if (nextLimit > 0) {
            nextMsgs = RowImMessageDao.getInstance(userId).queryMessageListWithLimit(conversationId,
                    getVisibleFilter(conversationId, true),
                    new MessageRangeQuery().setMessageIdLowerInclusive(serverId),
                    new IdSort(IdSort.Type.ASCEND), nextLimit);
        }
        return new Pair<>(prevMsgs, nextMsgs);
    }

    /**
     * Returns cached messages of one bundle in a dialog, ascending by server id and sub id. rMsgId
     * is only checked to be positive; an empty dialog or bundle id also gives an empty list.
     */
    public List<DefaultImplMessage> getCachedBundleMsgs(String dialogId, long rMsgId, String bundleId) {
        List<DefaultImplMessage> result = new ArrayList<>();
        if (TextUtils.isEmpty(dialogId) || rMsgId <= 0 || TextUtils.isEmpty(bundleId)) {
            return result;
        }
        try {
            messagesLock.readLock().lock();
            ConcurrentHashMap<String, DefaultImplMessage> messages = messagesByDialog.get(dialogId);
            if (messages != null && messages.size() > 0) {
                Set<Map.Entry<String, DefaultImplMessage>> entries = messages.entrySet();
                for (Map.Entry<String, DefaultImplMessage> entry : entries) {
                    if (entry == null) {
                        continue;
                    }
                    if (bundleId.equals(entry.getValue().getBundleId())) {
                        result.add(entry.getValue());
                    }
                }
            }
        } finally {
            messagesLock.readLock().unlock();
        }
        Collections.sort(result, new Comparator<DefaultImplMessage>() {
            @Override
            public int compare(DefaultImplMessage msg1, DefaultImplMessage msg2) {
                if (msg1.getMsgServerId() == msg2.getMsgServerId()) {
                    if (msg1.getSubId() == msg2.getSubId()) {
                        return 0;
                    }
                    return msg1.getSubId() <= msg2.getSubId() ? -1 : 1;
                }
                return msg1.getMsgServerId() <= msg2.getMsgServerId() ? -1 : 1;
            }
        });
        return result;
    }

    /**
     * Resolves main messages by server id, first from the cache and then from the database for the
     * ids still missing. The caller's list is changed: each id found in memory is removed from it,
     * so after the call it holds only the ids that had to be queried. Example: ids 5, 6 and 7 with
     * 6 cached query only 5 and 7.
     */
    public List<DefaultImplMessage> getMsgsByServerIdList(String dialogId, List<Long> msgServerIds) {
        List<DefaultImplMessage> results = new ArrayList<>();
        if (msgServerIds == null || msgServerIds.size() == 0) {
            return results;
        }
        try {
            messagesLock.readLock().lock();
            ConcurrentHashMap<String, DefaultImplMessage> messages = messagesByDialog.get(dialogId);
            if (messages != null && messages.size() > 0) {
                Set<Map.Entry<String, DefaultImplMessage>> entries = messages.entrySet();
                for (Map.Entry<String, DefaultImplMessage> entry : entries) {
                    if(entry == null){
                        continue;
                    }
                    DefaultImplMessage msg = entry.getValue();
                    if (!msgServerIds.contains(msg.getMsgServerId()) || msg.getSubId() > 0) {
                        continue;
                    }
                    results.add(msg);
                    // The boxed Long selects List.remove(Object), so the id is removed by value
                    // rather than by position.
                    msgServerIds.remove(Long.valueOf(msg.getMsgServerId()));
                }
            }
        } finally {
            messagesLock.readLock().unlock();
        }
        if (msgServerIds.size() > 0) {
            List<DefaultImplMessage> msgs = null;
            msgs = MsgCenterHelper.getMessageCache(userId).queryMessageWithMsgIdList(dialogId, msgServerIds, null, null);
            msgs = filterByClearedId(msgs);
            if (msgs != null) {
                results.addAll(msgs);
            }
        }

        return results;
    }

    /**
     * Returns the MessageCache for a dialog, creating it on first use. A new state is registered
     * with MsgCenter as a listener only when userId is positive, so the instance kept under -1
     * never registers. The write lock covers both lookup and creation, so one dialog never gets
     * two states.
     */
    public MessageCache getDialogState(String dialogId){
        dialogStatesLock.writeLock().lock();
        MessageCache state;
        try{
            state = dialogStates.get(dialogId);
            if(state == null){
                state = new MessageCache();
                if (userId > 0) {
                    MsgCenter.getInstance(userId, false).addListener(dialogId, state);
                }
                dialogStates.put(dialogId, state);
            }
        }finally {
            dialogStatesLock.writeLock().unlock();
        }
        return state;
    }

    /**
     * Estimates how many messages a dialog holds. A topic category dialog sums over its topic
     * conversations; others count only themselves. For each conversation other than the self
     * dialog whose id span from next message id to highest last id exceeds 50000, the span is used
     * instead of a row count. Example: last 200000 and next 100000 add 100000 without a query. The
     * dialog's own conversation is requested with true and used without a null check.
     */
    public long getDialogDataSize(String dialogId) {
        ConversationRouter router = ConversationRouter.getInstance(userId);
        Conversation conversation = router.getConversation(dialogId, true);
        List<String> cids = new ArrayList<>();
        if (conversation.isTopicCategoryDialog()) {
            cids.addAll(RecentConversationKt.getTopicConversations(conversation).keySet());
        } else {
            cids.add(dialogId);
        }
        List<String> ignoreCids = new ArrayList<>();
        ignoreCids.add(ConversationRouter.getConversationStore(userId).getSelfDialogId());
        long count = 0;
        for (String cid : cids) {
            Conversation cursor = router.getConversation(cid, false);
            if (cursor != null
                    && !ignoreCids.contains(cid)
                    && cursor.getLastMessageIdMax()-cursor.getNextMessageId() > 50000) {
                count += (cursor.getLastMessageIdMax()-cursor.getNextMessageId());
            } else {
                count += RowImMessageDao.getInstance(userId).countDialogMessages(cid);
            }
        }
        return count;
    }

    /**
     * Builds the filter for visible messages of one discussion: the base visibility filter, no
     * REFERENCE rows, the given discussion id, no Normal messages from deleted users, and nothing
     * below the conversation's next message id. Example: deleted users 7 and 9 add AND
     * (server_type<>'Normal' OR sender_id NOT IN('7','9')).
     */
    public String buildDiscussionWhere(String dialogId, long discussionMsgId) {
        List<?> userList = DeletedUserManager.getInstance(userId).getAllUserList();
        StringBuilder where = new StringBuilder();
        where.append(VISIBLE_MSG_FILTER);
        where.append(" AND server_type<>'REFERENCE' AND discussion_id = " + discussionMsgId);
        if (userList != null && userList.size() > 0) {
            where.append(" AND (server_type").append("<>'Normal").append("' OR sender_id").append(" NOT IN(");
            for (int i = 0; i<userList.size();i++) {
                where.append("'"+userList.get(i)+"'");
                if (i<userList.size()-1){
                    where.append(",");
                }
            }
            where.append("))");
        }
        if (!TextUtils.isEmpty(dialogId)) {
            ConversationRouter router = ConversationRouter.getInstance(userId);
            Conversation conversation = router.getConversation(dialogId, false);
            if (conversation != null) {
                where.append(" AND message_id >= " + conversation.getNextMessageId());
            }
        }
        return where.toString();
    }

    /**
     * Clears the pin-related unread receipt flag in a system message's content, rewrites the
     * content JSON and saves it through saveMsg, which caches and queues it. Returns the message,
     * or null when it cannot be found or the input is invalid.
     */
    public DefaultImplMessage clearPinUnreadReceipt(String dialogId, long msgId) {
        if (TextUtils.isEmpty(dialogId) || msgId <= 0) {
            return null;
        }
        DefaultImplMessage item = getMsgByServerIdOrDb(dialogId, msgId);
        if (item != null) {
            SystemMsgContent content = item.getSystemMsgContent();
            if (content != null) {
                content.setPinRelatedUnreadReceipt(false);
                item.setContent(GsonHelper.getInstance().toJson(content));
            }
            saveMsg(item);
        }
        return item;
    }

    /**
     * Returns all visible messages of a discussion; a limit of -1 is never positive, so
     * queryDiscussionMsgs does not trim the merged list.
     */
    public List<DefaultImplMessage> getDiscussionMsgs(String dialogId, long discussionId){
        return queryDiscussionMsgs(dialogId, discussionId, false, -1);
    }

    // replaces a queued task of the same dialog holding the same uuids, otherwise enqueues the task
    public void refreshUpdatedConversation(InsertTask task) {
        PriorityQueue<InsertTask> queue;
        // The queue follows the task's dialog tag, so a quick-reply task is never matched against
        // ordinary tasks.
        if (task != null && QuickReplyHelper.isDialogTag(task.dialogId)) {
            queue = quickReplyInsertQueue;
        } else {
            queue = insertQueue;
        }
        synchronized (queue) {
            Iterator<InsertTask> iterator = queue.iterator();
            while (iterator.hasNext()) {
                InsertTask e = iterator.next();
                if (e == null) {
                    continue;
                } else if (e.dialogId.equals(task.dialogId)) {
                    // A queued task matches when it has the same dialog, the same number of uuids
                    // and every one of its uuids occurs in the new task. The new task then takes
                    // its place, so the new flags and latch are the ones that run; when nothing
                    // matches the new task is simply added.
                    if (e.uuids.size() == task.uuids.size()) {
                        boolean b = true;
                        for (String uuid : e.uuids) {
                            if (!task.uuids.contains(uuid)) {
                                b = false;
                                break;
                            }
                        }
                        if (b) {
                            iterator.remove();
                            queue.add(task);
                            return;
                        }
                    }
                }
            }
            queue.add(task);
        }
    }

    /**
     * Returns visible discussion messages, REFERENCE rows excluded, from the cache and the
     * database. Every cached uuid, visible or not, is kept out of the database query, so a newer
     * in-memory copy always wins. Stored rows start at the discussion message id, in the requested
     * direction and limit. The merged list is sorted ascending by server id and sub id and then
     * cut to limit, keeping the lowest ids. Example: merged ids 5, 7 and 9 with limit 2 give 5 and
     * 7.
     */
    public List<DefaultImplMessage> queryDiscussionMsgs(String dialogId, long discussionMsgId, boolean asc, int limit) {
        if (TextUtils.isEmpty(dialogId) || discussionMsgId <= 0) {
            return null;
        }
        List<DefaultImplMessage> messages = new ArrayList<>();
        List<String> uuids = new ArrayList<>();
        try {
            messagesLock.readLock().lock();
            ConcurrentHashMap<String, DefaultImplMessage> dialogMessages = messagesByDialog.get(dialogId);
            if (dialogMessages != null && dialogMessages.size() > 0) {
                Set<Map.Entry<String, DefaultImplMessage>> entries = dialogMessages.entrySet();
                for (Map.Entry<String, DefaultImplMessage> entry : entries) {
                    DefaultImplMessage msg = entry.getValue();
                    uuids.add(msg.getUuid());
                    if (msg.isNotVisible(false)) {
                        continue;
                    } else if (msg.getDiscussionId() == discussionMsgId && !"REFERENCE".equals(msg.getServerType())) {
                        messages.add(msg);
                    }
                }
            }
        } finally {
            messagesLock.readLock().unlock();
        }
        List<DefaultImplMessage> msgs = null;
        String uuidNotInFilter = uuidNotInFilter(uuids);
        String where = buildDiscussionWhere(dialogId, discussionMsgId);
        if (!TextUtils.isEmpty(uuidNotInFilter)) {
            where += " and " + uuidNotInFilter;
        }
        msgs = MsgCenterHelper.getMessageCache(userId).queryMessageListWithLimit(dialogId, where,
                new MessageRangeQuery().setMessageIdLowerInclusive(discussionMsgId),
                new IdSort(asc ? IdSort.Type.ASCEND : IdSort.Type.DESCEND), limit);
        if (msgs != null && msgs.size() > 0) {
            messages.addAll(msgs);
        }
        if (messages.size() > 0) {
            Collections.sort(messages, new Comparator<DefaultImplMessage>() {
                @Override
                public int compare(DefaultImplMessage msg1, DefaultImplMessage msg2) {
                    if (msg1.getMsgServerId() == msg2.getMsgServerId()) {
                        return (int) (msg1.getSubId() - msg2.getSubId());
                    }
                    return (int) (msg1.getMsgServerId() - msg2.getMsgServerId());
                }
            });
        }
        if (limit > 0 && messages.size() > limit) {
            for (int index = messages.size() - 1; index >= limit; index--) {
                messages.remove(index);
            }
        }
        return messages;
    }

    /**
     * Returns the larger of the highest cached sub id for a main message and the value
     * queryCountAfter gives for it. An empty dialog id or an id of zero or below gives 0. Example:
     * cached sub ids 1 and 3 and a database value of 2 give 3.
     */
    public long getMaxSubId(String dialogId, long localMsgId) {
        if (TextUtils.isEmpty(dialogId) || localMsgId <= 0) {
            return 0;
        }
        long maxSubId = 0;
        try {
            messagesLock.readLock().lock();
            ConcurrentHashMap<String, DefaultImplMessage> dialogMessages = messagesByDialog.get(dialogId);
            if (dialogMessages != null && dialogMessages.size() > 0) {
                Set<Map.Entry<String, DefaultImplMessage>> entries = dialogMessages.entrySet();
                for (Map.Entry<String, DefaultImplMessage> entry : entries) {
                    DefaultImplMessage msg = entry.getValue();
                    if (msg.getMsgServerId() == localMsgId) {
                        if (msg.getSubId() > maxSubId) {
                            maxSubId = msg.getSubId();
                        }
                    }
                }
            }
        } finally {
            messagesLock.readLock().unlock();
        }
        return Math.max(maxSubId, MsgCenterHelper.getMessageCache(userId).queryCountAfter(dialogId, localMsgId));
    }

    /**
     * Returns the visible sub messages of a discussion. Cached ones need the discussion id and a
     * sub id above zero; stored ones are loaded through the (createTime, sequenceNo) pairs of the
     * discussion rows DiscussionStore returns. The two sets are merged through a HashSet; stored
     * rows may include hidden messages, so hidden ones are removed afterwards, and the list is
     * sorted by server id and sub id.
     */
    public List<DefaultImplMessage> getDiscussionMsgsWithSub(String dialogId, long discussionMsgId){
        if (TextUtils.isEmpty(dialogId) || discussionMsgId <= 0) {
            return null;
        }
        List<DefaultImplMessage> messages = new ArrayList<>();
        try {
            messagesLock.readLock().lock();
            ConcurrentHashMap<String, DefaultImplMessage> dialogMessages = messagesByDialog.get(dialogId);
            if (dialogMessages != null && dialogMessages.size() > 0) {
                Set<Map.Entry<String, DefaultImplMessage>> entries = dialogMessages.entrySet();
                for (Map.Entry<String, DefaultImplMessage> entry : entries) {
                    DefaultImplMessage msg = entry.getValue();
                    if (msg.getDiscussionId() == discussionMsgId && msg.getSubId() > 0 && !msg.isNotVisible(false)) {
                        messages.add(msg);
                    }
                }
            }
        } finally {
            messagesLock.readLock().unlock();
        }

        List<RowDiscussionMapper> list = DiscussionStore.getInstance(userId).queryRows(dialogId, discussionMsgId, 1L, 1L);
        List<DefaultImplMessage> dbMessages = null;
        if (list != null && list.size() > 0) {
            List<Pair<Long,Long>> discussionSeqs = new ArrayList<>();
            for (RowDiscussionMapper row : list) {
                // Each discussion row yields one (createTime, sequenceNo) pair for the database
                // lookup.
                discussionSeqs.add(new Pair<>(Long.valueOf(row.createTime), Long.valueOf(row.sequenceNo)));
            }
            dbMessages = MsgCenterHelper.getMessageCache(userId).queryMsgsWithPairIds(dialogId, discussionSeqs, null);
            dbMessages = filterByClearedId(dbMessages);
        }
        if (dbMessages != null) {
            Set<DefaultImplMessage> allMsgs = new HashSet<>(messages);
            allMsgs.addAll(dbMessages);
            messages = new ArrayList<>(allMsgs);
        }
        // Walks backwards so removing by index leaves the positions still to check unchanged.
        for (int index = messages.size() - 1; index >= 0; index--) {
            if (messages.get(index).isNotVisible(false)) {
                messages.remove(index);
            }
        }
        Collections.sort(messages, new Comparator<DefaultImplMessage>() {
            @Override
            public int compare(DefaultImplMessage msg1, DefaultImplMessage msg2) {
                if (msg1.getMsgServerId() == msg2.getMsgServerId()) {
                    return (int) (msg1.getSubId() - msg2.getSubId());
                }
                return (int) (msg1.getMsgServerId() - msg2.getMsgServerId());
            }
        });
        return messages;
    }

    /**
     * Resolves messages by uuid, where each map value is the sequence used with its uuid for the
     * database lookup. The caller's map is changed: every uuid found in the cache is removed,
     * leaving only those that had to be queried. Returns null for an empty dialog id or map.
     */
    public List<DefaultImplMessage> getMsgsByUuids(String dialogId, Map<String, Long> uuids) {
        if (TextUtils.isEmpty(dialogId) || uuids == null || uuids.size() == 0) {
            return null;
        }
        List<DefaultImplMessage> messages = new ArrayList<>();
        try {
            messagesLock.readLock().lock();
            ConcurrentHashMap<String, DefaultImplMessage> dialogMessages = messagesByDialog.get(dialogId);
            if (dialogMessages != null && dialogMessages.size() > 0) {
                Set<Map.Entry<String, DefaultImplMessage>> entries = dialogMessages.entrySet();
                for (Map.Entry<String, DefaultImplMessage> entry : entries) {
                    if (entry == null) {
                        continue;
                    }
                    DefaultImplMessage msg = entry.getValue();
                    if (uuids.containsKey(msg.getUuid())) {
                        messages.add(msg);
                        uuids.remove(msg.getUuid());
                    }
                }
            }
        } finally {
            messagesLock.readLock().unlock();
        }
        if (uuids.size() > 0) {
            // Each remaining entry becomes a (sequence, uuid) pair for queryMessageListByUuids.
            List<Pair<Long,String>> seqUuids = new ArrayList<>();
            for (Map.Entry<String, Long> entry : uuids.entrySet()) {
                seqUuids.add(new Pair<>(entry.getValue(), entry.getKey()));
            }
            List<DefaultImplMessage> list = MsgCenterHelper.getMessageCache(userId).queryMessageListByUuids(dialogId, seqUuids);
            if (list != null && list.size() > 0) {
                messages.addAll(list);
                // The LinkedHashSet drops duplicates by equals and keeps cached messages ahead of
                // stored ones.
                LinkedHashSet<DefaultImplMessage> msgSet = new LinkedHashSet<>(messages);
                List<DefaultImplMessage> newMessages = new ArrayList<>(msgSet);
                messages = newMessages;
            }
        }
        return messages;
    }

    /**
     * Loads stored TTL messages between two ids for the TTL helper, using buildRangeWhere as the
     * filter; cached messages are not included. An empty dialog id gives null.
     */
    public List<TtlMessage> queryRangeMsgs(String dialogId, long startId, long endId, boolean private1v1) {
        if (TextUtils.isEmpty(dialogId)) {
            return null;
        }
        String where = buildRangeWhere(startId, endId, private1v1);
        return MsgCenterHelper.getMessageCache(userId).queryMsgBeanListForTtl(dialogId, startId, endId, where);
    }

    /**
     * Returns main messages between two server ids, cached first and then stored, sorted ascending
     * by server id. Stored rows must pass SENT_STATE_FILTER and lie outside cleared history. A
     * bound of zero or below leaves that side of the database range open. Example: startId 0 and
     * endId 40 query every stored row up to 40.
     */
    public List<DefaultImplMessage> getMsgsInRange(String dialogId, long startId, long endId) {
        List<DefaultImplMessage> msgs = new ArrayList<>();

        try {
            messagesLock.readLock().lock();
            ConcurrentHashMap<String, DefaultImplMessage> dialogMessages = messagesByDialog.get(dialogId);
            if (dialogMessages != null && dialogMessages.size() > 0) {
                Set<Map.Entry<String, DefaultImplMessage>> entries = dialogMessages.entrySet();
                for (Map.Entry<String, DefaultImplMessage> entry : entries) {
                    DefaultImplMessage msg = entry.getValue();
                    if (msg.getMsgServerId() >= startId && msg.getMsgServerId() <= endId && msg.getSubId() == 0) {
                        msgs.add(msg);
                    }
                }
            }
        } finally {
            messagesLock.readLock().unlock();
        }

        String where = SENT_STATE_FILTER;
        MessageRangeQuery messageRange = new MessageRangeQuery();
        if (startId > 0) {
            messageRange.setMessageIdLowerInclusive(startId);
        }
        if (endId > 0) {
            messageRange.setMessageIdUpperInclusive(endId);
        }
        List<DefaultImplMessage> dbMsgs = MsgCenterHelper.getMessageCache(userId).queryMessageList(dialogId, where,
                messageRange, null);
        dbMsgs = filterByClearedId(dbMsgs);
        if (dbMsgs != null) {
            msgs.addAll(dbMsgs);
        }
        Collections.sort(msgs, new Comparator<DefaultImplMessage>() {
            @Override
            public int compare(DefaultImplMessage msg1, DefaultImplMessage msg2) {
                return (int) (msg1.getMsgServerId() - msg2.getMsgServerId());
            }
        });

        return msgs;
    }

    /**
     * Reads one column of a message. A message missing from the cache is read from the stored row
     * (msgId, 0); for a cached message only content_format_ver is answered, from the object, and
     * every other field gives null. The unchecked cast means the caller's expected type must match
     * the column.
     */
    public <T> T getMsgField(String dialogId, long msgId, String field) {
        DefaultImplMessage defaultMessage = getCachedMsgByServerId(dialogId, msgId);
        if (defaultMessage == null) {
            return MsgCenterHelper.getMessageCache(userId).queryMessageAt(field, dialogId, msgId, 0);
        }
        switch (field) {
            case "content_format_ver":
                return (T) Integer.valueOf(defaultMessage.getContentFormatVer());
            default:
                return null;
        }
    }

    /**
     * Returns the message with the highest (server id, sub id) among the cache and the newest
     * stored row outside cleared history. The database query has no filter, so hidden, deleted or
     * failed rows can be the answer. Example: cached 120/0 and stored 120/2 give the stored one.
     */
    public DefaultImplMessage getLatestMsg(String dialogId) {
        DefaultImplMessage ret = null;
        try {
            messagesLock.readLock().lock();
            ConcurrentHashMap<String, DefaultImplMessage> dialogMessages = messagesByDialog.get(dialogId);
            if (dialogMessages != null && dialogMessages.size() > 0) {
                Set<Map.Entry<String, DefaultImplMessage>> entries = dialogMessages.entrySet();
                for (Map.Entry<String, DefaultImplMessage> entry : entries) {
                    DefaultImplMessage msg = entry.getValue();
                    if (ret == null || (ret.getMsgServerId() < msg.getMsgServerId()) ||
                            (ret.getMsgServerId() == msg.getMsgServerId() && ret.getSubId() < msg.getSubId())) {
                        ret = msg;
                    }
                }
            }
        } finally {
            messagesLock.readLock().unlock();
        }

        List<DefaultImplMessage> msgs = null;
        // Descending order with a limit of 1 reads only the newest stored row.
        msgs = MsgCenterHelper.getMessageCache(userId).queryMessageListWithLimit(dialogId, null, null, new IdSort(IdSort.Type.DESCEND), 1);
        msgs = filterByClearedId(msgs);
        if (msgs != null && msgs.size() > 0) {
            DefaultImplMessage dbMsg = msgs.get(0);
            if (ret == null || (ret.getMsgServerId() < dbMsg.getMsgServerId()) ||
                    (ret.getMsgServerId() == dbMsg.getMsgServerId() && ret.getSubId() < dbMsg.getSubId())) {
                ret = dbMsg;
            }
        }
        return ret;
    }

    /**
     * Like getLatestMsg but for main messages: cached ones need sub id 0, stored ones must pass
     * SENT_STATE_FILTER, and a tie on server id keeps the cached message.
     */
    public DefaultImplMessage getLatestMainMsg(String dialogId) {
        DefaultImplMessage ret = null;
        try {
            messagesLock.readLock().lock();
            ConcurrentHashMap<String, DefaultImplMessage> dialogMessages = messagesByDialog.get(dialogId);
            if (dialogMessages != null && dialogMessages.size() > 0) {
                Set<Map.Entry<String, DefaultImplMessage>> entries = dialogMessages.entrySet();
                for (Map.Entry<String, DefaultImplMessage> entry : entries) {
                    DefaultImplMessage msg = entry.getValue();
                    if (msg.getSubId() == 0) {
                        if (ret == null || ret.getMsgServerId() < msg.getMsgServerId()) {
                            ret = msg;
                        }
                    }
                }
            }
        } finally {
            messagesLock.readLock().unlock();
        }

        List<DefaultImplMessage> msgs = null;
        msgs = MsgCenterHelper.getMessageCache(userId).queryMessageListWithLimit(dialogId, SENT_STATE_FILTER, null, new IdSort(IdSort.Type.DESCEND), 1);
        msgs = filterByClearedId(msgs);
        if (msgs != null && msgs.size() > 0) {
            DefaultImplMessage dbMsg = msgs.get(0);
            if (ret == null || (ret.getMsgServerId() < dbMsg.getMsgServerId())) {
                ret = dbMsg;
            }
        }
        return ret;
    }

    /**
     * Takes and removes the system message ids linked to a message, writing the store back only
     * when something was removed. The lock is the class object of RelatedSystemIdStore, so every
     * cache instance and the other pin store helpers serialize their read-modify-write of the
     * preferences. Returns null when the store, the dialog or the message has no entry.
     */
    public List<Long> removeRelatedSystemIds(String dialogId, long msgId) {
        synchronized (RelatedSystemIdStore.class) {
            RelatedSystemIdStore store = PrefsUtils.getObject(pinStoreKey, RelatedSystemIdStore.class);
            if (store == null || store.relatedIds == null) {
                return null;
            }

            Map<Long, List<Long>> msgMap = store.relatedIds.get(dialogId);
            if (msgMap == null) {
                return null;
            }

            if (msgMap.containsKey(msgId)) {
                List<Long> ids = msgMap.remove(Long.valueOf(msgId));
                PrefsUtils.putObject(pinStoreKey, store);
                return ids;
            }
            return null;
        }
    }

    /**
     * Returns the newest visible, non-REFERENCE message of a discussion from the cache and the
     * database. As in queryDiscussionMsgs, every cached uuid is kept out of the database query so
     * a stored row never outranks its own in-memory copy, and ties on server id go to the higher
     * sub id.
     */
    public DefaultImplMessage getLatestDiscussionMsg(String dialogId, long discussionMsgId) {
        DefaultImplMessage ret = null;
        List<String> uuids = new ArrayList<>();
        try {
            messagesLock.readLock().lock();
            ConcurrentHashMap<String, DefaultImplMessage> dialogMessages = messagesByDialog.get(dialogId);
            if (dialogMessages != null && dialogMessages.size() > 0) {
                Set<Map.Entry<String, DefaultImplMessage>> entries = dialogMessages.entrySet();
                for (Map.Entry<String, DefaultImplMessage> entry : entries) {
                    DefaultImplMessage msg = entry.getValue();
                    uuids.add(msg.getUuid());
                    if (msg.isNotVisible(false)) {
                        continue;
                    } else if (msg.getDiscussionId() == discussionMsgId && !"REFERENCE".equals(msg.getServerType())) {
                        if (ret == null || (ret.getMsgServerId() < msg.getMsgServerId()) ||
                                (ret.getMsgServerId() == msg.getMsgServerId() && ret.getSubId() < msg.getSubId())) {
                            ret = msg;
                        }
                    }
                }
            }
        } finally {
            messagesLock.readLock().unlock();
        }

        List<DefaultImplMessage> msgs = null;
        String uuidNotInFilter = uuidNotInFilter(uuids);
        String where = buildDiscussionWhere(dialogId, discussionMsgId);
        if (!TextUtils.isEmpty(uuidNotInFilter)) {
            where += " and " + uuidNotInFilter;
        }

        msgs = MsgCenterHelper.getMessageCache(userId).queryMessageListWithLimit(dialogId, where, new MessageRangeQuery().setMessageIdLowerInclusive(discussionMsgId),
                new IdSort(IdSort.Type.DESCEND), 1);
        if (msgs != null && msgs.size() > 0) {
            DefaultImplMessage dbMsg = msgs.get(0);
            if (ret == null || (ret.getMsgServerId() < dbMsg.getMsgServerId()) ||
                    (ret.getMsgServerId() == dbMsg.getMsgServerId() && ret.getSubId() < dbMsg.getSubId())) {
                ret = dbMsg;
            }
        }
        return ret;
    }

    /**
     * Returns the newest visible discussion message strictly below msgId. Cached candidates need a
     * server id below msgId; stored ones use an exclusive upper bound and lose cleared history.
     * Example: msgId 50 with cached 48/0 and stored 49/0 gives 49.
     */
    public DefaultImplMessage getLatestDiscussionMsgBefore(String dialogId, long msgId, long discussionMsgId) {
        DefaultImplMessage ret = null;
        try {
            messagesLock.readLock().lock();
            ConcurrentHashMap<String, DefaultImplMessage> dialogMessages = messagesByDialog.get(dialogId);
            if (dialogMessages != null && dialogMessages.size() > 0) {
                Set<Map.Entry<String, DefaultImplMessage>> entries = dialogMessages.entrySet();
                for (Map.Entry<String, DefaultImplMessage> entry : entries) {
                    DefaultImplMessage msg = entry.getValue();
                    if (msg.isNotVisible(false)) {
                        continue;
                    } else if (msg.getDiscussionId() == discussionMsgId && !"REFERENCE".equals(msg.getServerType())) {
                        if (msg.getMsgServerId() < msgId) {
                            if (ret == null || (ret.getMsgServerId() < msg.getMsgServerId()) ||
                                    (ret.getMsgServerId() == msg.getMsgServerId() && ret.getSubId() < msg.getSubId())) {
                                ret = msg;
                            }
                        }
                    }
                }
            }
        } finally {
            messagesLock.readLock().unlock();
        }

        List<DefaultImplMessage> msgs = null;
        msgs = MsgCenterHelper.getMessageCache(userId).queryMessageListWithLimit(dialogId, buildDiscussionWhere(dialogId, discussionMsgId),
                new MessageRangeQuery().setMessageIdUpperExclusive(msgId),
                new IdSort(IdSort.Type.DESCEND), 1);
        msgs = filterByClearedId(msgs);
        if (msgs != null && msgs.size() > 0) {
            DefaultImplMessage dbMsg = msgs.get(0);
            if (ret == null || (ret.getMsgServerId() < dbMsg.getMsgServerId()) ||
                    (ret.getMsgServerId() == dbMsg.getMsgServerId() && ret.getSubId() < dbMsg.getSubId())) {
                ret = dbMsg;
            }
        }
        return ret;
    }

    /**
     * Marks the message this reply quotes as failing decryption, stores the given text as the
     * quoted content and saves the reply through saveMsg. A null message is ignored.
     */
    public void setReplyDecryptFail(DefaultImplMessage msg, int signalHead, String content) {
        if(msg == null) {
            return;
        }
        msg.setReplyOrignmsgSignalStateEnum(MsgSignalStateEnum.decryptFail.getValue());
        msg.setReplyOrignContent(content);
        saveMsg(msg);
    }

    /**
     * Returns the newest message visible in the dialog list, checked with isNotVisible(true) in
     * memory and getVisibleFilter with ignoreTopic in the database. All cached uuids are excluded
     * from the database query, visible or not, so a cached copy that has become hidden cannot be
     * outranked by its older stored row. Ties on server id go to the higher sub id.
     */
    public DefaultImplMessage getLatestVisibleMsg(String dialogId) {
        DefaultImplMessage ret = null;
        List<String> uuids = new ArrayList<>();
        try {
            messagesLock.readLock().lock();
            ConcurrentHashMap<String, DefaultImplMessage> dialogMessages = messagesByDialog.get(dialogId);
            if (dialogMessages != null && dialogMessages.size() > 0) {
                Set<Map.Entry<String, DefaultImplMessage>> entries = dialogMessages.entrySet();
                for (Map.Entry<String, DefaultImplMessage> entry : entries) {
                    DefaultImplMessage msg = entry.getValue();
                    uuids.add(msg.getUuid());
                    if (msg.isNotVisible(true)) {
                        continue;
                    }
                    if (ret == null || (ret.getMsgServerId() < msg.getMsgServerId()) ||
                            (ret.getMsgServerId() == msg.getMsgServerId() && ret.getSubId() < msg.getSubId())) {
                        ret = msg;
                    }

                }
            }
        } finally {
            messagesLock.readLock().unlock();
        }

        List<DefaultImplMessage> msgs = null;
        String uuidInFilter = uuidNotInFilter(uuids);
        String where = getVisibleFilter(dialogId, true);
        if (!TextUtils.isEmpty(uuidInFilter)) {
            where = uuidInFilter + " and " + where;
        }
        msgs = MsgCenterHelper.getMessageCache(userId).queryMessageListWithLimit(dialogId, where, null, new IdSort(IdSort.Type.DESCEND), 1);
        if (msgs != null && msgs.size() > 0) {
            DefaultImplMessage dbMsg = msgs.get(0);
            if (ret == null || (ret.getMsgServerId() < dbMsg.getMsgServerId()) ||
                    (ret.getMsgServerId() == dbMsg.getMsgServerId() && ret.getSubId() < dbMsg.getSubId())) {
                ret = dbMsg;
            }
        }
        return ret;
    }

    /**
     * Marks the quoted original of a reply as normal, stores the given text as the quoted content
     * and saves the reply.
     */
    public void setReplyNormal(DefaultImplMessage msg, String content) {
        if(msg == null) {
            return;
        }
        msg.setReplyOrignmsgSignalStateEnum(MsgSignalStateEnum.normal.getValue());
        msg.setReplyOrignContent(content);
        saveMsg(msg);
    }

    /**
     * Returns the newest visible message strictly below msgServerId, comparing the best cached
     * match with the newest stored row below it. Example: msgServerId 30 with cached 25/1 and
     * stored 27/0 gives 27.
     */
    public DefaultImplMessage getLatestMsgBefore(String dialogId, long msgServerId) {
        DefaultImplMessage ret = null;
        try {
            messagesLock.readLock().lock();
            ConcurrentHashMap<String, DefaultImplMessage> dialogMessages = messagesByDialog.get(dialogId);
            if (dialogMessages != null && dialogMessages.size() > 0) {
                Set<Map.Entry<String, DefaultImplMessage>> entries = dialogMessages.entrySet();
                for (Map.Entry<String, DefaultImplMessage> entry : entries) {
                    DefaultImplMessage msg = entry.getValue();
                    if (msg.isNotVisible(true)) {
                        continue;
                    }
                    if (msg.getMsgServerId() < msgServerId) {
                        if (ret == null || (ret.getMsgServerId() < msg.getMsgServerId()) ||
                                (ret.getMsgServerId() == msg.getMsgServerId() && ret.getSubId() < msg.getSubId())) {
                            ret = msg;
                        }
                    }
                }
            }
        } finally {
            messagesLock.readLock().unlock();
        }

        List<DefaultImplMessage> msgs = null;
        msgs = MsgCenterHelper.getMessageCache(userId).queryMessageListWithLimit(dialogId, getVisibleFilter(dialogId, true),
                new MessageRangeQuery().setMessageIdUpperExclusive(msgServerId),
                new IdSort(IdSort.Type.DESCEND), 1);
        msgs = filterByClearedId(msgs);
        if (msgs != null && msgs.size() > 0) {
            DefaultImplMessage dbMsg = msgs.get(0);
            if (ret == null || (ret.getMsgServerId() < dbMsg.getMsgServerId()) ||
                    (ret.getMsgServerId() == dbMsg.getMsgServerId() && ret.getSubId() < dbMsg.getSubId())) {
                ret = dbMsg;
            }
        }
        return ret;
    }

    /**
     * Applies an edit to the held message and saves it. Content is replaced through edit, the
     * signal state reset to normal, system messages rebuilt by MessageBuilder and others re-parsed
     * by applyContent. The effect and the current signature are carried across. isOldMsgSucc takes
     * the new attach value, the new time for quick replies, and, outside schedule data, change
     * notifications. The search entry is updated except for schedule and quick-reply messages, and
     * an upload record is dropped when the file's server id changed.
     */
    public void applyEditedMsg(DefaultImplMessage oldMsg,
                                DefaultImplMessage newMsg,
                                String dialogId,
                                long originMsgId,
                                boolean isOldMsgSucc) {
        if(oldMsg == null) {
            return;
        }
        String oldAttachReference;
        String newAttachReference = null;
        if (oldMsg.getAttachment() instanceof FileAttachment) {
            oldAttachReference = ((FileAttachment) oldMsg.getAttachment()).getServerId();
        } else {
            oldAttachReference = null;
        }
        int msgEffectId = 0;
        // The music and link flags are cleared before the edit, so they stay false unless a later
        // step sets them again.
        oldMsg.setMusicFile(false);
        oldMsg.setHasUrlLinkInfo(false);

        // keep the effect of the message across the edit
        if (oldMsg.getLocalMsgContentBean() != null && oldMsg.getLocalMsgContentBean().getEffect() > 0) {
            msgEffectId = oldMsg.getLocalMsgContentBean().getEffect();
        }

        // edit overwrites the content, so the effect had to be read beforehand.
        oldMsg.edit(newMsg);
        oldMsg.setMsgSignalStateEnum(MsgSignalStateEnum.normal.getValue());
        if("System".equals(oldMsg.getServerType())){
            // Every later step works on the object buildSystemMessage returns.
            oldMsg = MessageBuilder.getInstance(userId).buildSystemMessage(oldMsg, dialogId);
        } else {
            MsgManager.getInstance(userId).applyContent(oldMsg, null, dialogId);
        }

        // Re-applies the saved effect and serializes the content again so the stored JSON carries
        // it.
        if (msgEffectId > 0 && oldMsg.getLocalMsgContentBean() != null) {
            oldMsg.getLocalMsgContentBean().setEffect(msgEffectId);
            oldMsg.setContent(GsonHelper.getInstance().toJson(oldMsg.getImContentData()));
        }
        if (oldMsg.getLocalMsgContentSource() != null && !TextUtils.isEmpty(oldMsg.getLocalMsgContentSource().getCurrentSignature())) {
            oldMsg.getExtendDataBean().signature = oldMsg.getLocalMsgContentSource().getCurrentSignature();
            oldMsg.updateExtendData();
        }
        if (isOldMsgSucc) {
            // The current attachment object is dropped and the new message's attach value is
            // taken.
            oldMsg.setAttachment(null);
            oldMsg.setAttach(newMsg.getAttach());
            if (QuickReplyHelper.isDialogTag(oldMsg.getDialogId())) {
                oldMsg.setTime(newMsg.getTime());
                oldMsg.quickReplyCurrentEditSucc = true;
            }
        }
        oldMsg.editingRelatedLocalId = null;
        // Schedule messages keep their edit id unchanged here.
        if (!oldMsg.isScheduleData()) {
            oldMsg.setEditMsgId(originMsgId);
        }
        // The edited message always leaves in success state.
        if (!oldMsg.isMsgSucc()) {
            oldMsg.setMsgStatusEnum(MsgStatusEnum.success);
        }
        if (oldMsg.getAttachment() instanceof FileAttachment) {
            newAttachReference = ((FileAttachment) oldMsg.getAttachment()).getServerId();
        }

        if (!oldMsg.isScheduleData() && !QuickReplyHelper.isDialogTag(oldMsg.getDialogId())) {
            SearchData data = buildSearchData(oldMsg);
            if (data != null) {
                SearchApi.getInstance(userId).updateSearchData(data);
            }
        }

        if (isOldMsgSucc && !oldMsg.isScheduleData()) {
            ChatMsgLoader.getInstance(userId).notifyMsgChanged(oldMsg.getDialogId(), true, oldMsg, null, null);
            LogUtils.debug("scheduleTag", "editMsgSuccess.scheduleTime:" + oldMsg.scheduleTime);
            MsgCenter.getInstance(userId, oldMsg.isScheduleData()).notifyEditMsgSuccess(oldMsg.getDialogId(), oldMsg);
        }

        // Example: a file whose server id goes from a to b has the upload record for its uuid
        // cleared; a missing id on either side keeps it.
        if (!TextUtils.isEmpty(oldAttachReference) && !TextUtils.isEmpty(newAttachReference) && !oldAttachReference.equals(newAttachReference)) {
            FileTranslateHelper.clearUploadRecord(oldMsg.getUuid());
        }
        saveMsg(oldMsg);
    }


    /**
     * Returns visible main messages after (localMsgId, subId) of the given types, oldest first; it
     * delegates with checkRange true.
     */
    public List<DefaultImplMessage> queryVisibleMsgs(String dialogid,
                                                     List<Integer> msgTypeList,
                                                     boolean isASC,
                                                     Boolean isFileMixTemp,
                                                     boolean containLoadHtml,
                                                     long localMsgId,
                                                     long subId,
                                                     int limit, boolean canHanlerTemporary, boolean containCombineMsg) {
        return queryVisibleMsgsInner(dialogid, msgTypeList, isASC, isFileMixTemp, containLoadHtml, localMsgId, subId, limit, canHanlerTemporary, true, containCombineMsg);
    }

    /**
     * Marks every outgoing main message up to msgId as acknowledged by the peer, first on the
     * cached objects and then on stored rows that pass SENT_STATE_FILTER and are not yet
     * acknowledged. Example: msgId 100 marks outgoing 90 and 100 but not 101 or any incoming
     * message.
     */
    public void markAckByPeer(String dialogId, long msgId) {
        //1. update cache
        try {
            messagesLock.writeLock().lock();
            ConcurrentHashMap<String, DefaultImplMessage> dialogMessages = messagesByDialog.get(dialogId);
            if (dialogMessages != null) {
                Set<Map.Entry<String, DefaultImplMessage>> entries = dialogMessages.entrySet();
                for (Map.Entry<String, DefaultImplMessage> entry : entries) {
                    if(entry == null){
                        continue;
                    }
                    DefaultImplMessage message = entry.getValue();
                    if (message.getSubId() == 0 &&
                            message.getMsgServerId() <= msgId &&
                            !message.isAckByPeer() &&
                            message.getDirect() == MsgDirectionEnum.Out.getValue()) {
                        message.setAckByPeer(true);
                    }
                }
            }
        } finally {
            messagesLock.writeLock().unlock();
        }
        //2. update database
        String where = SENT_STATE_FILTER +
                " and direct=" + MsgDirectionEnum.Out.getValue() +
                " and ACK_BY_PEER=0";
        MessageRangeQuery range = new MessageRangeQuery().setMessageIdUpperInclusive(msgId);
        ContentValues values = new ContentValues();
        values.put("ACK_BY_PEER", Integer.valueOf(1));
        MsgCenterHelper.getMessageCache(userId).updateMessageSpecifyCols(dialogId, values, range, where, null);
    }

    /**
     * Collects messages after a position from the cache and the database; nothing is returned when
     * the conversation is unknown or NSFW blocked. A message qualifies when visible, not an unsent
     * receipt from another sender, in normal signal state, not TTL-expired by server time, a main
     * message, of a listed type (or with URL link info under containLoadHtml), and after
     * (localMsgId, subId). The limit applies to stored rows only, so cached matches come on top.
     * The type list must be non-null; containCombineMsg adds the combined type to it.
     */
    public List<DefaultImplMessage> queryVisibleMsgsInner(String dialogid,
                                                          List<Integer> msgTypeList,
                                                          boolean isASC,
                                                          Boolean isFileMixTemp,
                                                          boolean containLoadHtml,
                                                          long localMsgId,
                                                          long subId,
                                                          int limit, boolean canHandlerTemperarily,
                                                          boolean checkRange,
                                                          boolean containCombineMsg) {
        List<DefaultImplMessage> ret = new ArrayList<>();
        ConversationRouter router = ConversationRouter.getInstance(userId);
        Conversation conversation = router.getConversation(dialogid, false);
        if(conversation != null && !ConversationManager.isNsfwBlocked(conversation)) {
            if (containCombineMsg && msgTypeList != null) {
                msgTypeList.add(MsgTypeEnum.combined.getValue());
            }
            try {
                messagesLock.readLock().lock();
                ConcurrentHashMap<String, DefaultImplMessage> dialogMessages = messagesByDialog.get(dialogid);
                if (dialogMessages != null && dialogMessages.size() > 0) {
                    Set<Map.Entry<String, DefaultImplMessage>> entries = dialogMessages.entrySet();
                    for (Map.Entry<String, DefaultImplMessage> entry : entries) {
                        if(entry == null){
                            continue;
                        }
                        DefaultImplMessage message = entry.getValue();
                        boolean isCanSendMsg = !message.isNotVisible(false) &&
                                (!message.isReceipt() || message.sentReceipt() || (message.getFromUserId().equals(String.valueOf(userId))))
                                && (message.getMsgSignalStateEnum() == MsgSignalStateEnum.normal.getValue())
                                && (message.getTtl() <= 0 || message.getTriggerTTLTime() <= 0 || message.getTriggerTTLTime() + message.getTtl() * 1000 > TcpClient.getInstance(userId).getServerTime());
                        boolean majorMessage = isCanSendMsg && message.getSubId() == 0;
                        // Example: localMsgId 100 and subId 0 keep 101 and later; for id 100 only
                        // a sub id above 0 would count, and majorMessage already requires sub id
                        // 0.
                        boolean rangeMessage = (message.getMsgServerId() == localMsgId && message.getSubId() > subId) || message.getMsgServerId() > localMsgId;
                        boolean inRange = majorMessage && rangeMessage;
                        boolean isAdd = false;
                        if (containLoadHtml) {
                            isAdd = inRange
                                    && (msgTypeList.contains(message.getMsgType()) || message.isHasUrlLinkInfo());
                        } else {
                            isAdd = inRange
                                    && msgTypeList.contains(message.getMsgType());
                        }
                        // isFileMixTemp true keeps music files, and combined messages when asked,
                        // false drops music files, and null applies no file filter.
                        if (isFileMixTemp != null) {
                            if (isFileMixTemp) {
                                isAdd = isAdd && (message.isMusicFile() || (containCombineMsg && MsgTypeEnum.combined.equals(message.getMsgTypeEnum())));
                            } else {
                                isAdd = isAdd && !message.isMusicFile();
                            }
                        }
                        // TTL messages are excluded when canHandlerTemperarily is false, or in a
                        // non-group chat when checkRange is false; queryVisibleMsgs passes
                        // checkRange true, so there only canHandlerTemperarily matters.
                        if (!canHandlerTemperarily || (!conversation.isGroupChat() && !checkRange)) {
                            isAdd = isAdd && message.getTtl() <= 0;
                        }
                        if (isAdd) {
                            ret.add(message);
                        }
                    }
                }
            } finally {
                messagesLock.readLock().unlock();
            }
            //data base
            List<DefaultImplMessage> afterDBs = null;
            // Same expiry rule as in memory: a TTL row stays while its trigger time is unset or
            // trigger_ttl_time plus ttl times 1000 is later than the server time.
            String consttlExpression = "(ttl<=0 or trigger_ttl_time<=0 or trigger_ttl_time+ttl*1000>" + TcpClient.getInstance(userId).getServerTime() + ")";
            // Receipt rows count only when the receipt was sent or the sender is this user,
            // matching the in-memory receipt rule.
            String isBelongSelf = "(is_receipt=0 or had_receipt=1 or sender_id= '" + userId + "')";
            String isVisible = "sub_id=0 and " + getVisibleFilter(dialogid, false) + " and " + consttlExpression + " and " + isBelongSelf + " and msg_signal_state_enum=0";
            StringBuilder msgtypes = new StringBuilder();
            msgtypes.append("type")
                    .append(" IN (");
            // Builds type IN (a,b,c) with commas between values only.
            for (int i = 0; i < msgTypeList.size(); i++) {
                if (i != msgTypeList.size() - 1) {
                    msgtypes.append(msgTypeList.get(i) + ",");
                } else {
                    msgtypes.append(msgTypeList.get(i));
                }
            }
            msgtypes.append(")");
            String mixSpaceQuery = "";
            if (containLoadHtml) {
                mixSpaceQuery = "(" + msgtypes + " or has_url_link_info=1) and " + isVisible;
            } else {
                mixSpaceQuery = msgtypes +" and " + isVisible;
            }

            if (isFileMixTemp != null) {
                if (isFileMixTemp) {
                    mixSpaceQuery += " and " + (containCombineMsg ? "(is_music_file=1 or type=" + MsgTypeEnum.combined.getValue() + ")" : "is_music_file=1");
                } else {
                    mixSpaceQuery += " and is_music_file=0";
                }
            }

            if (!canHandlerTemperarily || (!conversation.isGroupChat() && !checkRange)) {
                mixSpaceQuery += " and ttl<=0";
            }
            // Two ranges cover rows after the position: the same id with a larger sub id, and any
            // larger id.
            List<MessageRangeQuery> ranges = new ArrayList<>();
            // same message id with a greater sub id
            ranges.add(new MessageRangeQuery()
                    .setMessageIdExact(localMsgId)
                    .setSubIdLowerExclusive(subId));
            // greater message id
            ranges.add(new MessageRangeQuery()
                    .setMessageIdLower(localMsgId));

            afterDBs = MsgCenterHelper.getMessageCache(userId).queryMessageListWithMultiIdRanges(dialogid, mixSpaceQuery, ranges, new IdSort(IdSort.Type.ASCEND), limit);
            if (afterDBs != null) {
                ret.addAll(afterDBs);
            }
            //remove repeating messages
            HashSet<DefaultImplMessage> messages = new HashSet<>(ret);
            // The HashSet drops duplicates between cache and database by equals and loses their
            // order, so the list is sorted again.
            ret = new ArrayList<>(messages);
            ImMessageUtils.sortByMsgServerId(ret,true);
        }
        return ret;
    }

    /**
     * Sets decryptFail and stores the given content only when the message is not in normal signal
     * state; a normal message is left untouched. Schedule messages are changed but not saved.
     */
    public void markDecryptFail(DefaultImplMessage message, int signalHeader, String content) {

        if (message.getMsgSignalStateEnum() != MsgSignalStateEnum.normal.getValue()) {
            message.setMsgSignalStateEnum(MsgSignalStateEnum.decryptFail.getValue());
            message.setContent(content);
            if (!message.isScheduleData()) {
                saveMsg(message);
            }
        }
    }

    // messages before localMsgId, newest first
    public List<DefaultImplMessage> queryMsgsDesc(String dialogid,
                                                               List<Integer> msgTypeList,
                                                               Boolean isFileMixTemp,
                                                  boolean containLoadHtml,
                                                  long localMsgId,
                                                  long subId, int limit, boolean canHandlerTemperarily, boolean containCombineMsg) {
        // Delegates with checkRange true, so TTL messages are dropped only when
        // canHandlerTemperarily is false.
        return queryMsgsByFilter(dialogid, msgTypeList, isFileMixTemp, containLoadHtml, localMsgId, subId, limit, canHandlerTemperarily, true, containCombineMsg);
    }

    /**
     * Resets the signal state to normal and saves, except for schedule messages, which change only
     * in memory.
     */
    public void markNormalState(DefaultImplMessage message) {
        if (message == null) {
            return;
        }
        message.setMsgSignalStateEnum(MsgSignalStateEnum.normal.getValue());
        if (!message.isScheduleData()) {
            saveMsg(message);
        }
    }

    /**
     * Sets the encrypt-failure state and fail status and hands the message to saveMsg, whose own
     * checks decide whether it is stored.
     */
    public void markEncryptFail(DefaultImplMessage message, int signalHeader, String content) {
        message.setMsgSignalStateEnum(MsgSignalStateEnum.encryptFail.getValue());
        message.setMsgStatusEnum(MsgStatusEnum.fail);
        saveMsg(message);
    }

    /**
     * Collects messages before a position, newest stored rows first, from the cache and the
     * database, with the qualifying rules of queryVisibleMsgsInner. A localMsgId of zero or below
     * drops the position check in memory and the id ranges in the database, so the newest messages
     * overall are returned. Under containLoadHtml, cached text messages with URL link info also
     * qualify. An interrupt while waiting for the read lock is logged and the cache is skipped,
     * but the database is still queried.
     */
    public List<DefaultImplMessage> queryMsgsByFilter(String dialogid,
                                                                         List<Integer> msgTypeList,
                                                                         Boolean isFileMixTemp,
                                                      boolean containLoadHtml,
                                                      long localMsgId,
                                                      long subId, int limit, boolean canHandlerTemperarily, boolean checkRange, boolean containCombineMsg) {
        List<DefaultImplMessage> ret = new ArrayList<>();
        ConversationRouter router = ConversationRouter.getInstance(userId);
        Conversation conversation = router.getConversation(dialogid, false);
        if(conversation != null && !ConversationManager.isNsfwBlocked(conversation)) {
            if (containCombineMsg && msgTypeList != null) {
                msgTypeList.add(MsgTypeEnum.combined.getValue());
            }
            try {
                // lockInterruptibly lets an interrupted caller skip the cache scan instead of
                // waiting for writers.
                messagesLock.readLock().lockInterruptibly();
                try {
                    ConcurrentHashMap<String, DefaultImplMessage> dialogMessages = messagesByDialog.get(dialogid);
                    if (dialogMessages != null && dialogMessages.size() > 0) {
                        Set<Map.Entry<String, DefaultImplMessage>> entries = dialogMessages.entrySet();
                        for (Map.Entry<String, DefaultImplMessage> entry : entries) {
                            if(entry == null){
                                continue;
                            }
                            DefaultImplMessage message = entry.getValue();
                            boolean isCanSendMsg = !message.isNotVisible(false) &&
                                    (!message.isReceipt() || message.sentReceipt() || (message.getFromUserId().equals(String.valueOf(userId))))
                                    && (message.getMsgSignalStateEnum() == MsgSignalStateEnum.normal.getValue())
                                    && (message.getTtl() <= 0 || (message.getTriggerTTLTime() <= 0 || message.getTriggerTTLTime() + message.getTtl() * 1000 > TcpClient.getInstance(userId).getServerTime()));

                            boolean majorMessage = isCanSendMsg && message.getSubId() == 0;
                            // Example: localMsgId 100 and subId 3 accept id 100 with a sub id
                            // below 3 and any id below 100.
                            boolean rangeMessage = (message.getMsgServerId() == localMsgId && message.getSubId() < subId) || message.getMsgServerId() < localMsgId;
                            if (localMsgId > 0) {
                                majorMessage = majorMessage && rangeMessage;
                            }
                            boolean isAdd = false;
                            if (containLoadHtml) {
                                if (majorMessage) {
                                    if (msgTypeList.contains(message.getMsgType()) || (MsgTypeEnum.text == message.getMsgTypeEnum() && message.isHasUrlLinkInfo())) {
                                        isAdd = true;
                                    }
                                }
                            } else {
                                if (majorMessage) {
                                    if (msgTypeList.contains(message.getMsgType())) {
                                        isAdd = true;
                                    }
                                }
                            }

                            if (isFileMixTemp != null) {
                                if (isFileMixTemp) {
                                    isAdd = isAdd && (message.isMusicFile() || (containCombineMsg && MsgTypeEnum.combined.equals(message.getMsgTypeEnum())));
                                } else {
                                    isAdd = isAdd && !message.isMusicFile();
                                }
                            }
                            if (!canHandlerTemperarily || (!conversation.isGroupChat() && !checkRange)) {
                                isAdd = isAdd && message.getTtl() <= 0;
                            }
                            if (isAdd) {
                                ret.add(message);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                } finally {
                    messagesLock.readLock().unlock();
                }
            } catch (InterruptedException e) {
                LogUtils.logException(e);
            }
            List<DefaultImplMessage> afterDBs = null;
            String consttlExpression = "(ttl<=0 or trigger_ttl_time<=0 or trigger_ttl_time+ttl*1000>" + TcpClient.getInstance(userId).getServerTime() + ")";
            String isBelongSelf = "(is_receipt=0 or had_receipt=1 or sender_id= '" + userId + "')";
            String isVisible = "sub_id=0 and " + getVisibleFilter(dialogid, false) + " and " + consttlExpression + " and " + isBelongSelf + " and msg_signal_state_enum=0";
            StringBuilder msgtypes = new StringBuilder();
            msgtypes.append("type")
                    .append(" IN (");
            for (int i = 0; i < msgTypeList.size(); i++) {
                if (i != msgTypeList.size() - 1) {
                    msgtypes.append(msgTypeList.get(i) + ",");
                } else {
                    msgtypes.append(msgTypeList.get(i));
                }
            }
            msgtypes.append(")");
            String mixSpaceQuery = isVisible;
            // An empty type list puts no type condition in the query; with containLoadHtml it is
            // limited to text, image and video rows with URL link info.
            if (msgTypeList.size() == 0) {
                if (containLoadHtml) {
                    StringBuilder leftQuery = new StringBuilder();
                    leftQuery.append("type")
                            .append(" IN (");
                    leftQuery.append(MsgTypeEnum.text.getValue() + ",");
                    leftQuery.append(MsgTypeEnum.image.getValue() + ",");
                    leftQuery.append(MsgTypeEnum.video.getValue());
                    leftQuery.append(")");
                    mixSpaceQuery = "(" + leftQuery + " and has_url_link_info=1)  and " + mixSpaceQuery;
                }
            } else {
                if (containLoadHtml) {
                    mixSpaceQuery = "(" + msgtypes + " or has_url_link_info=1)  and " + mixSpaceQuery;
                } else {
                    mixSpaceQuery = msgtypes + " and " + mixSpaceQuery;
                }
            }

            if (isFileMixTemp != null) {
                if (isFileMixTemp) {
                    mixSpaceQuery += " and " + (containCombineMsg ? "(is_music_file=1 or type=" + MsgTypeEnum.combined.getValue() + ")" : "is_music_file=1");
                } else {
                    mixSpaceQuery += " and is_music_file=0";
                }
            }

            if (!canHandlerTemperarily || (!conversation.isGroupChat() && !checkRange)) {
                mixSpaceQuery += " and ttl<=0";
            }
            // null ranges leave the id unbounded, which is the case when localMsgId is zero or
            // below.
            List<MessageRangeQuery> ranges = null;
            if (localMsgId > 0) {
                ranges = new ArrayList<>();
                // same message id with a smaller sub id
                ranges.add(new MessageRangeQuery()
                        .setMessageIdExact(localMsgId)
                        .setSubIdUpperExclusive(subId));
                // smaller message id
                ranges.add(new MessageRangeQuery()
                        .setMessageIdUpperExclusive(localMsgId));
            }
            afterDBs = MsgCenterHelper.getMessageCache(userId).queryMessageListWithMultiIdRanges(dialogid, mixSpaceQuery, ranges, new IdSort(IdSort.Type.DESCEND), limit);
            if (afterDBs != null) {
                ret.addAll(afterDBs);
            }
            //remove repeating messages
            HashSet<DefaultImplMessage> messages = new HashSet<>(ret);
            ret = new ArrayList<>(messages);
            ImMessageUtils.sortByMsgServerId(ret,true);
        }
        return ret;

    }

    // reports the count of cached matches first, then counts the database asynchronously
    public void countMsgs(String dialogid,
                          List<Integer> msgTypeList,
                          Boolean isFileMixTemp, boolean containLoadHtml, ProgressListener listener) {
        // The cached count is sent as onUpdate(-1, -1, count) only when above zero; the database
        // count follows through countMessagesAsync on the same listener. Cached messages need sub
        // id 0, an allowed receipt state, normal signal state, visibility, no TTL and a content
        // format version other than 3. An unknown or NSFW-blocked conversation returns without
        // calling the listener.
        int count = 0;
        ConversationRouter router = ConversationRouter.getInstance(userId);
        Conversation conversation = router.getConversation(dialogid, false);
        if (conversation == null || ConversationManager.isNsfwBlocked(conversation)) {
            return;
        }
        try {
            messagesLock.readLock().lock();
            ConcurrentHashMap<String, DefaultImplMessage> dialogMessages = messagesByDialog.get(dialogid);
            if (dialogMessages != null && dialogMessages.size() > 0) {
                Set<Map.Entry<String, DefaultImplMessage>> entries = dialogMessages.entrySet();
                for (Map.Entry<String, DefaultImplMessage> entry : entries) {
                    if(entry == null){
                        continue;
                    }
                    DefaultImplMessage message = entry.getValue();
                    boolean majorMessage = message.getSubId() == 0
                            && (!message.isReceipt() || message.sentReceipt() || message.getFromUserId().equals(String.valueOf(userId)))
                            && message.getMsgSignalStateEnum() == MsgSignalStateEnum.normal.getValue()
                            && !message.isNotVisible(false)
                            && message.getTtl() <= 0
                            && message.getContentFormatVer() != 0x03;

                    boolean isAdd = false;
                    if (containLoadHtml){
                        isAdd = majorMessage && (msgTypeList.contains(message.getMsgType()) || message.isHasUrlLinkInfo());
                    } else {
                        isAdd = majorMessage && (msgTypeList.contains(message.getMsgType()));
                    }
                    if (isFileMixTemp != null) {
                        if (isFileMixTemp) {
                            isAdd &= isAdd && message.isMusicFile();
                        } else {
                            isAdd = isAdd && !message.isMusicFile();
                        }
                    }
                    if (isAdd) {
                        count++;
                    }
                }
            }
        } finally {
            messagesLock.readLock().unlock();
        }
        if (count > 0) {
            listener.onUpdate(-1, -1, count);
        }

        try {
            // The stored-row filter mirrors the in-memory rules: main rows, signal state 0,
            // visible, no TTL and content_format_ver other than 3.
            String consttlExpression = "sub_id=0 and msg_signal_state_enum=0 and " + getVisibleFilter(dialogid, false) + " and ttl<=0 and content_format_ver<>3";
            StringBuilder msgtypes = new StringBuilder();
            msgtypes.append("type")
                    .append(" IN (");
            for (int i = 0; i < msgTypeList.size(); i++) {
                if (i != msgTypeList.size() - 1) {
                    msgtypes.append(msgTypeList.get(i) + ",");
                } else {
                    msgtypes.append(msgTypeList.get(i));
                }
            }
            msgtypes.append(")");
            String mixSpaceQuery = "";
            if (containLoadHtml) {
                mixSpaceQuery = "(" + msgtypes + " or has_url_link_info=1)  and " + consttlExpression;
            } else {
                mixSpaceQuery = msgtypes + " and " + consttlExpression;
            }
            if (isFileMixTemp != null) {
                if (isFileMixTemp) {
                    mixSpaceQuery += " and is_music_file=1";
                } else {
                    mixSpaceQuery += " and is_music_file=0";
                }
            }
            String isBelongSelf = "(is_receipt=0 or had_receipt=1 or sender_id= '" + userId + "')";
            mixSpaceQuery += " and " + isBelongSelf;
            MsgCenterHelper.getMessageCache(userId).countMessagesAsync(dialogid, mixSpaceQuery, listener);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Resets the signal state to normal and saves, with no schedule check before saveMsg.
     */
    public void markNormal(DefaultImplMessage message) {
        message.setMsgSignalStateEnum(MsgSignalStateEnum.normal.getValue());
        saveMsg(message);
    }

    /**
     * Looks up a main message in the dialog's MessageCache state rather than the waiting map, and
     * drops it when it lies in cleared history.
     */
    public DefaultImplMessage getMsgByServerId(String dialogId, long msgId) {
        if (TextUtils.isEmpty(dialogId) || msgId <= 0) {
            return null;
        }
        DefaultImplMessage message = getDialogState(dialogId).getCachedMessage(msgId, 0L);
        return filterClearedMsg(message);
    }

    /**
     * Sets the attachment status on the cached object, then on the stored row matched by server id
     * and uuid. The follow-up runnable passed with that update also changes the copy in the self
     * dialog, matched by reference dialog and id, when the message mentions this user or was
     * edited.
     */
    public void updateAttachStatus(DefaultImplMessage msg, AttachStatusEnum state) {
        if (msg == null || TextUtils.isEmpty(msg.getDialogId()) || TextUtils.isEmpty(msg.getUuid()) || state == null) {
            return;
        }
        try {
            messagesLock.writeLock().lock();
            ConcurrentHashMap<String, DefaultImplMessage> dialogMessages = messagesByDialog.get(msg.getDialogId());
            if (dialogMessages != null) {
                if (dialogMessages.get(msg.getUuid()) != null) {
                    dialogMessages.get(msg.getUuid()).setAttachStatus(state.getValue());
                }
            }
        } finally {
            messagesLock.writeLock().unlock();
        }
        String[] params = {msg.getUuid()};
        ContentValues matchValues = new ContentValues();
        matchValues.put("attach_status", Integer.valueOf(state.getValue()));

        Runnable newRunnable = new Runnable() {
            @Override
            public void run() {

                if (msg.isAitSelf() || msg.getEditMsgId() > 0) {
                    // update the copy of the message in the self dialog
                    String whereclause = "reference_dialog_id=? and reference_msg_id=" + msg.getMsgServerId();

                    String[] params = {msg.getDialogId()};
                    ContentValues values = new ContentValues();
                    values.put("attach_status", Integer.valueOf(state.getValue()));
                    MsgCenterHelper.getMessageCache(userId).updateMessageSpecifyColsWithArgs(ConversationRouter.getConversationStore(userId).getSelfDialogId(), values, null, whereclause, params, null);
                }
            }
        };

        MsgCenterHelper.getMessageCache(userId).updateMessageSpecifyColsWithArgs(msg.getDialogId(), matchValues, new MessageRangeQuery().setMessageIdExact(msg.getMsgServerId()),
                "client_message_id=?", params, newRunnable);
    }

    /**
     * Starts the TTL countdown of one message. In memory the trigger time only moves earlier or is
     * set when unset: existing 500 and new 300 give 300, existing 200 keeps 200, existing 0 takes
     * the new value. The stored row is updated by id and uuid, and the follow-up runnable updates
     * the self dialog with the dialog id and message id placed in its update fields.
     */
    public void updateTriggerTtlTime(String dialogId, long msgId, String uuid, long triggerTime) {
        if (TextUtils.isEmpty(dialogId) || msgId <= 0 || TextUtils.isEmpty(uuid) || triggerTime <= 0) {
            return;
        }
        messagesLock.writeLock().lock();
        try {
            ConcurrentHashMap<String, DefaultImplMessage> dialogMessages = messagesByDialog.get(dialogId);
            if (dialogMessages != null) {
                Set<Map.Entry<String, DefaultImplMessage>> entries = dialogMessages.entrySet();
                for (Map.Entry<String, DefaultImplMessage> entry : entries) {
                    if(entry == null){
                        continue;
                    }
                    DefaultImplMessage message = entry.getValue();
                    if (message.getTtl() > 0
                            && message.getMsgServerId() == msgId && message.getUuid().equals(uuid)) {
                        if (message.getTriggerTTLTime() > triggerTime || message.getTriggerTTLTime() <= 0) {
                            message.setTriggerTTLTime(triggerTime);
                        }
                    }
                }
            }
        } finally {
            messagesLock.writeLock().unlock();
        }
        MessageUpdate matchValues = new MessageUpdate();
        matchValues.msgId = msgId;
        matchValues.uuid = uuid;
        matchValues.values = new ContentValues();
        matchValues.values.put("trigger_ttl_time", Long.valueOf(triggerTime));
        Runnable newRunnable = new Runnable() {
            @Override
            public void run() {
                MessageUpdate matchValues = new MessageUpdate();
                matchValues.uuid = dialogId;
                matchValues.timestamp = msgId;
                matchValues.values = new ContentValues();
                matchValues.values.put("trigger_ttl_time", Long.valueOf(triggerTime));
                MsgCenterHelper.getMessageCache(userId).updateMsgSpecifiedColumns(ConversationRouter.getConversationStore(userId).getSelfDialogId(), matchValues, null);
            }
        };
        MsgCenterHelper.getMessageCache(userId).updateMsgSpecifiedColumns(dialogId, matchValues, newRunnable);
    }

    /**
     * Visibility filter without the self-sender exclusion; ignoreTopic also hides discussion-only
     * rows.
     */
    public String getVisibleFilter(String dialogId, boolean ignoreTopic){
        return buildFilterWhere(dialogId, ignoreTopic, false);
    }

    /**
     * Writes a new attachment JSON to the stored row by id and uuid, and to the self dialog
     * through the follow-up runnable; the cached object is not touched.
     */
    public void updateAttach(String dialogId, long msgId,String uuid, FileAttachment attach) {
        if (TextUtils.isEmpty(dialogId) || msgId <= 0 || TextUtils.isEmpty(uuid) || attach == null) {
            return;
        }
        MessageUpdate matchValues = new MessageUpdate();
        matchValues.msgId = msgId;
        matchValues.uuid = uuid;
        matchValues.values = new ContentValues();
        matchValues.values.put("attach", attach.toJson());
        Runnable newRunnable = new Runnable() {
            @Override
            public void run() {
                MessageUpdate matchValues = new MessageUpdate();
                matchValues.uuid = dialogId;
                matchValues.timestamp = msgId;
                matchValues.values = new ContentValues();
                matchValues.values.put("attach", attach.toJson());
                MsgCenterHelper.getMessageCache(userId).updateMsgSpecifiedColumns(ConversationRouter.getConversationStore(userId).getSelfDialogId(), matchValues, null);
            }
        };
        MsgCenterHelper.getMessageCache(userId).updateMsgSpecifiedColumns(dialogId, matchValues, newRunnable);
    }

    /**
     * Queues one insert task for a batch and starts one thread that polls one task. The polled
     * task is the queue's head, which need not be the one just added. When
     * refreshUpdatedConversation replaces a matching queued task instead of adding, threads
     * outnumber tasks, so a thread may find the queue empty; the null check covers that. Ordinary
     * dialogs wait up to 5000 ms on the chat loader's load latch before polling; quick-reply
     * dialogs do not wait.
     */
    public void scheduleInsertTasks(List<DefaultImplMessage> newMessages, boolean needSync, boolean refreshAfter, InsertLatch countDownLatch) {
        if (newMessages == null || newMessages.size() == 0) {
            return;
        }
        // LEVEL_1 for batches whose first message has an origin sub id, LEVEL_3 for the rest.
        int level = (newMessages.get(0).getOriginSubId() > 0) ? ImMessageCache.LEVEL_1 : ImMessageCache.LEVEL_3;
        List<String> uuids = new ArrayList<>();
        for (DefaultImplMessage message : newMessages) {
            uuids.add(message.getUuid());
        }
        ImMessageCache.InsertTask task = new ImMessageCache.InsertTask(newMessages.get(0).getDialogId(), uuids, needSync, refreshAfter, level, countDownLatch);
        refreshUpdatedConversation(task);
        if (QuickReplyHelper.isDialogTag(newMessages.get(0).getDialogId())) {
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    InsertTask task;
                    PriorityQueue<InsertTask> queue = quickReplyInsertQueue;
                    synchronized (queue) {
                        task = queue.poll();
                    }
                    if (task != null) {
                        task.run();
                    }
                }
            }.setTag(MsgManager.getInstance(userId).insertReplyMsgThreadName).setNeedCheckUser(true).start();
        } else {
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    //wait for load
                    CountDownLatch latch = ChatMsgLoader.getInstance(userId).getLoadLatch();
                    if (latch != null) {
                        try {
                            // The wait is bounded, so a load that never finishes delays the insert
                            // by at most 5000 ms; interruptions are logged and the task still
                            // runs.
                            latch.await(5000, TimeUnit.MILLISECONDS);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }

                    InsertTask task;
                    PriorityQueue<InsertTask> queue = insertQueue;
                    synchronized (queue) {
                        task = queue.poll();
                    }
                    if (task != null) {
                        task.run();
                    }

                }
            }.setTag(MsgManager.getInstance(userId).insertMsgThreadName).setNeedCheckUser(true).start();
        }
    }

    /**
     * Builds the visibility filter. Outside quick-reply dialogs, ignoreTopic hides discussion-only
     * rows, ignoreSelf hides this user's own messages, and Normal messages of deleted users are
     * removed. The conversation's next message id then cuts off cleared history. Example for user
     * 5 with ignoreSelf and next id 200: the base filter, AND sender_id<> 5, the deleted-user
     * part, then AND message_id >= 200.
     */
    public String buildFilterWhere(String dialogId, boolean ignoreTopic, boolean ignoreSelf){
        StringBuilder where = new StringBuilder();
        where.append(VISIBLE_MSG_FILTER);
        if (!QuickReplyHelper.isDialogTag(dialogId)) {
            if (ignoreTopic) {
                where.append(" AND show_in_discussion_only<= 0");
            }

            if (ignoreSelf) {
                where.append(" AND sender_id<> " + userId);
            }
            List<?> userList = DeletedUserManager.getInstance(userId).getAllUserList();
            if (userList != null && userList.size() > 0) {
                where.append(" AND (server_type").append("<>'Normal").append("' OR sender_id").append(" NOT IN(");
                for (int i = 0; i < userList.size(); i++) {
                    where.append("'" + userList.get(i) + "'");
                    if (i < userList.size() - 1) {
                        where.append(",");
                    }
                }
                where.append("))");
            }
        }

        if (!TextUtils.isEmpty(dialogId)) {
            ConversationRouter router = ConversationRouter.getInstance(userId);
            Conversation conversation = router.getConversation(dialogId, false);
            if (conversation != null) {
                where.append(" AND message_id >= " + conversation.getNextMessageId());
            }
        }
        return where.toString();
    }

    /**
     * Starts the TTL countdown for id ranges. In memory every TTL message whose id lies in a range
     * gets the trigger time when it has none or a later one. Example: range 10 to 20 and trigger T
     * set T on message 15 whose trigger is 0 and keep an earlier value. The lock is taken once per
     * range, and the database is updated once for all ranges.
     */
    public void updateTriggerTtlRanges(String dialogId, List<TtlSqlHelper.MessageIdRange> ranges, long triggerTime) {
        if (TextUtils.isEmpty(dialogId) || ranges == null || ranges.size() <= 0 || triggerTime <= 0) {
            return;
        }
        for (TtlSqlHelper.MessageIdRange range : ranges) {
            if (range == null) {
                continue;
            }
            messagesLock.writeLock().lock();
            try {
                ConcurrentHashMap<String, DefaultImplMessage> dialogMessages = messagesByDialog.get(dialogId);
                if (dialogMessages != null) {
                    Set<Map.Entry<String, DefaultImplMessage>> entries = dialogMessages.entrySet();
                    for (Map.Entry<String, DefaultImplMessage> entry : entries) {
                        if(entry == null){
                            continue;
                        }
                        DefaultImplMessage message = entry.getValue();
                        if (message.getTtl() > 0
                                && (message.getMsgServerId() >= range.startId && message.getMsgServerId() <= range.endId)) {
                            // only move the trigger time earlier
                            if (message.getTriggerTTLTime() > triggerTime || message.getTriggerTTLTime() <= 0) {
                                message.setTriggerTTLTime(triggerTime);
                            }
                        }
                    }
                }
            } finally {
                messagesLock.writeLock().unlock();
            }
        }
        MsgCenterHelper.getMessageCache(userId).updateMsgTtlTriggerTime(dialogId, ranges, triggerTime);
    }

    /**
     * Raises the dialog's highest deleted id; a smaller id leaves it unchanged. Example: 80
     * stored, then 60 keeps 80 and 95 stores 95.
     */
    public void updateMaxDeletedId(String dialogId, long msgId) {
        if (TextUtils.isEmpty(dialogId)) {
            return;
        }
        maxDeletedIdLock.writeLock().lock();
        try {
            Long maxId = maxDeletedIds.get(dialogId);
            if (maxId == null || maxId < msgId) {
                maxDeletedIds.put(dialogId, msgId);
            }
        } finally {
            maxDeletedIdLock.writeLock().unlock();
        }
    }

    /**
     * Returns cached and stored messages, sub messages included, with server ids in the inclusive
     * range, merged through a HashSet and in no set order. The timing lines report how long each
     * source took. Invalid or reversed bounds give null.
     */
    public List<DefaultImplMessage> getMsgsInServerIdRange(String dialogId,long serverIdStart,long serverIdEnd){
        if (TextUtils.isEmpty(dialogId) || serverIdStart <= 0 || serverIdEnd <= 0 || serverIdStart > serverIdEnd) {
            return null;
        }
        List<DefaultImplMessage> result = new ArrayList<>();
        long start = System.currentTimeMillis();
        try {
            messagesLock.readLock().lock();
            ConcurrentHashMap<String, DefaultImplMessage> messages = messagesByDialog.get(dialogId);
            if (messages != null && messages.size() > 0) {
                Set<Map.Entry<String, DefaultImplMessage>> entries = messages.entrySet();
                for (Map.Entry<String, DefaultImplMessage> entry : entries) {
                    DefaultImplMessage message = entry.getValue();
                    if (message.getMsgServerId() >= serverIdStart && message.getMsgServerId() <= serverIdEnd) {
                        result.add(message);
                    }
                }
            }
        } finally {
            messagesLock.readLock().unlock();
        }
        LogUtils.debug(ChatMsgLoader.TAG, "getMsgs waitWritDBMsgs cost:" + (System.currentTimeMillis()-start) + ",dialogid:" + dialogId);

        List<DefaultImplMessage> msgs = null;
        MessageRangeQuery query = new MessageRangeQuery();
        query.setMessageIdLowerInclusive(serverIdStart);
        query.setMessageIdUpperInclusive(serverIdEnd);
        start = System.currentTimeMillis();

        msgs = MsgCenterHelper.getMessageCache(userId).queryMessageList(dialogId, "", query, null);
        msgs = filterByClearedId(msgs);
        LogUtils.debug(ChatMsgLoader.TAG, "getmsgs queryMessageList from db cost:" + (System.currentTimeMillis()-start) + ",dialogid:" + dialogId);
        if (msgs != null) {
            Set<DefaultImplMessage> allMsgs = new HashSet<>(result);
            allMsgs.addAll(msgs);
            result = new ArrayList<>(allMsgs);
        }
        return result;
    }

    /**
     * Marks the pin-related message of a system message as deleted in its content, rewrites the
     * JSON and saves it; returns the message, or null when it is not found.
     */
    public DefaultImplMessage markPinRelatedMsgDeleted(String dialogId, long msgId) {
        if (TextUtils.isEmpty(dialogId) || msgId <= 0) {
            return null;
        }
        DefaultImplMessage item = getMsgByServerIdOrDb(dialogId, msgId);
        if (item != null) {
            SystemMsgContent content = item.getSystemMsgContent();
            if (content != null) {
                content.setPinRelatedMsgDeleted(true);
                item.setContent(GsonHelper.getInstance().toJson(content));
            }
            saveMsg(item);
        }
        return item;
    }

    /**
     * Records a deleted uuid for a dialog, creating the list on first use. No duplicate check is
     * made, since isUuidDeleted only needs contains. An empty dialog id or uuid is ignored.
     */
    public void addDeletedUuid(String dialogId, String uuid) {
        if (TextUtils.isEmpty(dialogId) ||
                TextUtils.isEmpty(uuid)) {
            return;
        }
        deletedUuidLock.writeLock().lock();
        try {
            List<String> uuids = deletedUuidsByDialog.get(dialogId);
            if (uuids == null) {
                uuids = new ArrayList<>();
            }
            uuids.add(uuid);
            deletedUuidsByDialog.put(dialogId, uuids);
        } finally {
            deletedUuidLock.writeLock().unlock();
        }
    }

    /**
     * Returns the first audio message after startId, oldest first, using queryVisibleMsgs with a
     * limit of 1, music files excluded and TTL messages allowed; endId goes where queryVisibleMsgs
     * takes the sub id.
     */
    public DefaultImplMessage getFirstAudioMsg(String dialogId, long startId, long endId) {
        List<Integer> msgTypes = new ArrayList<>();
        msgTypes.add(MsgTypeEnum.audio.getValue());
        List<DefaultImplMessage> ret = queryVisibleMsgs(dialogId,
                msgTypes, true, Boolean.FALSE, false,
                startId, endId, 1, true, false);
        if (ret != null && ret.size() > 0) {
            return ret.get(0);
        }
        return null;
    }

    /**
     * Stores decrypted pin information in a system message's content, rewrites the JSON and saves
     * it. Empty content or an invalid id gives null.
     */
    public DefaultImplMessage setPinInfoAfterDecrypt(String dialogId, long msgId, String content) {
        if (TextUtils.isEmpty(dialogId) || msgId <= 0 || TextUtils.isEmpty(content)) {
            return null;
        }
        DefaultImplMessage item = getMsgByServerIdOrDb(dialogId, msgId);
        if (item != null) {
            SystemMsgContent systemMsgContent = item.getSystemMsgContent();
            if (systemMsgContent != null) {
                systemMsgContent.setPinInfoAfterDecryptSucc(content);
                item.setContent(GsonHelper.getInstance().toJson(systemMsgContent));
            }
            saveMsg(item);
        }
        return item;
    }

    /**
     * Links a system message id to a message. The whole store is read from preferences, missing
     * levels are created, the id is added once and the store is always written back, all under the
     * class lock shared with the other pin store helpers. Example: adding 9 twice to message 5
     * keeps [9].
     */
    public void addRelatedSystemId(String dialogId, long msgId, long sysMsgId) {
        synchronized (RelatedSystemIdStore.class) {
            RelatedSystemIdStore store = PrefsUtils.getObject(pinStoreKey, RelatedSystemIdStore.class);
            if (store == null) {
                store = new RelatedSystemIdStore();
            }

            if (store.relatedIds == null) {
                store.relatedIds = new HashMap<>();
            }

            Map<Long, List<Long>> msgMap = store.relatedIds.get(dialogId);
            if (msgMap == null) {
                msgMap = new HashMap<>();
                store.relatedIds.put(dialogId, msgMap);
            }

            List<Long> ids = msgMap.get(msgId);
            if (ids == null) {
                ids = new ArrayList<>();
            }
            if (!ids.contains(sysMsgId)) {
                ids.add(Long.valueOf(sysMsgId));
                msgMap.put(msgId, ids);
            }
            PrefsUtils.putObject(pinStoreKey, store);
        }
    }

    /**
     * Returns the newest visible message sent by someone other than this user, from the cache and
     * the database. The filter uses ignoreTopic and ignoreSelf, and every cached uuid is excluded
     * from the query so the cached copy wins.
     */
    DefaultImplMessage getLatestOtherMsg(String dialogId) {
        DefaultImplMessage ret = null;
        List<String> uuids = new ArrayList<>();
        try {
            messagesLock.readLock().lock();
            ConcurrentHashMap<String, DefaultImplMessage> dialogMessages = messagesByDialog.get(dialogId);
            if (dialogMessages != null && dialogMessages.size() > 0) {
                Set<Map.Entry<String, DefaultImplMessage>> entries = dialogMessages.entrySet();
                for (Map.Entry<String, DefaultImplMessage> entry : entries) {
                    DefaultImplMessage msg = entry.getValue();
                    uuids.add(msg.getUuid());
                    if (msg.isNotVisible(true) || ("" + userId).equals(msg.getFromUserId())) {
                        continue;
                    }
                    if (ret == null || (ret.getMsgServerId() < msg.getMsgServerId()) ||
                            (ret.getMsgServerId() == msg.getMsgServerId() && ret.getSubId() < msg.getSubId())) {
                        ret = msg;
                    }

                }
            }
        } finally {
            messagesLock.readLock().unlock();
        }

        List<DefaultImplMessage> messages = null;
        String uuidInFilter = uuidNotInFilter(uuids);

        String where = buildFilterWhere(dialogId, true, true);
        if (!TextUtils.isEmpty(uuidInFilter)) {
            where = uuidInFilter + " and " + where;
        }
        messages = MsgCenterHelper.getMessageCache(userId).queryMessageListWithLimit(dialogId, where, null, new IdSort(IdSort.Type.DESCEND), 1);
        if (messages != null && messages.size() > 0) {
            DefaultImplMessage dbMsg = messages.get(0);
            if (ret == null || (ret.getMsgServerId() < dbMsg.getMsgServerId()) ||
                    (ret.getMsgServerId() == dbMsg.getMsgServerId() && ret.getSubId() < dbMsg.getSubId())) {
                ret = dbMsg;
            }
        }
        return ret;
    }

    // copies messages that mention self, or edited visible messages already copied before, into the self dialog
    public List<MessageWrapper> cloneForSync(List<MessageWrapper> messages) {
        List<MessageWrapper> cloneMsgs = new ArrayList<>();
        for (MessageWrapper msgWrapper : messages) {
            DefaultImplMessage msg = (DefaultImplMessage) msgWrapper.getMessage();
            // A message that does not mention this user is skipped unless it was edited, is
            // visible and already has a copy in the self dialog, looked up by the joined dialog id
            // and uuid with the message time shifted left by 8 as id.
            if (!msg.isAitSelf() && (msg.getEditMsgId() <= 0 || msg.isNotVisible(false))
                    || !msg.isAitSelf() && ImMessageCache.getInstance(userId).getMsgByUuid(ConversationRouter.getConversationStore(userId).getSelfDialogId(), msg.getTime() << 8,
                    ImMessageUtils.joinWithUnderscore(msg.getDialogId(), msg.getUuid())) == null) {
                continue;
            }

            // The copy gets a new server id from getLatestMsgId for the message time, the self
            // dialog id, a joined uuid and reference fields pointing at the source, and is neither
            // discussion-only nor part of a bundle.
            DefaultImplMessage clone = msg.clone();
            clone.setMsgServerId(RowImMessageDao.getInstance(userId).getLatestMsgId(msg.getTime()));
            clone.setDialogId(ConversationRouter.getConversationStore(userId).getSelfDialogId());

            clone.setUuid(ImMessageUtils.joinWithUnderscore(msg.getDialogId(), msg.getUuid()));
            clone.setReferenceDialogId(msg.getDialogId());
            clone.setReferenceMsgId(msg.getMsgServerId());
            clone.setShowInDiscussionOnly(false);
            clone.setBundleId("");
            cloneMsgs.add(new MessageWrapper(0L, clone, msgWrapper.isPending()));

            RowImMessageDao.getInstance(userId).clearUserMessages(clone.getMsgServerId());
        }
        return cloneMsgs;
    }

    /**
     * Returns messages replying to origMsgId: cached ones first, then, unless the first extra
     * argument is true, stored ones outside cleared history and scheduled ones. Stored replies are
     * searched from origMsgId upward except in dialogs whose id starts with C-2-, which get no
     * range. Scheduled replies are flagged with updateScheduleReplyContent so a later saveMsg
     * sends them to ScheduleMsgManager.updateReplyContent.
     */
    public List<DefaultImplMessage> getReplyMsgs(boolean isVisible, String dialogId, long origMsgId, boolean... args) {
        List<DefaultImplMessage> all = new ArrayList<>();
        try {
            messagesLock.readLock().lock();
            ConcurrentHashMap<String, DefaultImplMessage> messages = messagesByDialog.get(dialogId);
            if (messages != null && messages.size() > 0) {
                Set<Map.Entry<String, DefaultImplMessage>> entries = messages.entrySet();
                for (Map.Entry<String, DefaultImplMessage> entry : entries) {
                    DefaultImplMessage msg = entry.getValue();
                    if (msg.getReplyOrignMsgId() == origMsgId) {
                        all.add(msg);
                    }
                }
            }
        } finally {
            messagesLock.readLock().unlock();
        }

        // onlyCache is true only when a first extra argument is given and is true.
        boolean onlyCache = args != null && args.length != 0 && args[0];
        if (!onlyCache) {
            String where = "reply_orign_msg_id=?";
            MessageRangeQuery range = dialogId != null && dialogId.startsWith("C-2-")
                    ? null : new MessageRangeQuery().setMessageIdLowerInclusive(origMsgId);
            List<DefaultImplMessage> messages = MsgCenterHelper.getMessageCache(userId).queryMessageListWithArgs(dialogId,
                    where,
                    new String[]{"" + origMsgId},
                    range, null);
            messages = filterByClearedId(messages);
            if (messages != null) {
                all.addAll(messages);
            }

            List<DefaultImplMessage> scheduleMsgs = ScheduleMsgManager.getInstance(userId).queryDialogMessages(dialogId, origMsgId);
            if (scheduleMsgs != null) {
                for (DefaultImplMessage scheduleMsg : scheduleMsgs) {
                    scheduleMsg.updateScheduleReplyContent = true;
                }
                all.addAll(scheduleMsgs);
            }
        }
        return all;
    }

    /**
     * Starts a background query for stored audio, video, file and image messages, reading only the
     * listed columns and handing rows to the callback. The filter becomes (deleted=0 and ... and
     * not_show_in_ui=0) and (type==a or type==b ...), followed by AND message_id >= the next
     * message id. Returns the helper's string result, or an empty string for an empty dialog id or
     * null callback.
     */
    public String queryMediaMsgs(String dialogId, RowImMessageDao.MsgQueryCallback<DefaultImplMessage> msgQueryCallback) {
        if (TextUtils.isEmpty(dialogId) || msgQueryCallback == null) {
            return "";
        }

        List<String> attachCols = new ArrayList<>();
        attachCols.add("message_id");
        attachCols.add("client_message_id");
        attachCols.add("type");
        attachCols.add("dialog_id");
        attachCols.add("send_time");
        attachCols.add("attach");
        attachCols.add("is_music_file");

        StringBuilder where = newClause("deleted", "=", 0);
        appendAndClause(where, "server_type", "<>", "Edit");
        appendAndClause(where, "server_type", "<>", "Revoke");
        appendAndClause(where, "server_type", "<>", "REVOKE_BY_SENDER");
        appendAndClause(where, "server_type", "<>", "REFERENCE");
        appendAndClause(where, "ttl", "<=", 0);
        appendAndClause(where, "not_show_in_ui", "=", 0);

        StringBuilder attachClause = newClause("type", "==", MsgTypeEnum.audio.getValue());

        appendOrClause(attachClause, "type", "==", MsgTypeEnum.video.getValue());
        appendOrClause(attachClause, "type", "==", MsgTypeEnum.file.getValue());
        appendOrClause(attachClause, "type", "==", MsgTypeEnum.image.getValue());

        StringBuilder res = andBuilders(where, attachClause);

        if (!TextUtils.isEmpty(dialogId)) {
            ConversationRouter router = ConversationRouter.getInstance(userId);
            Conversation conversation = router.getConversation(dialogId, false);
            if (conversation != null) {
                res.append(" AND message_id >= " + conversation.getNextMessageId());
            }
        }
        String whereClause = res.toString();

        return MsgCenterHelper.getMessageCache(userId).queryAllMsgWithConditionInbg(dialogId, attachCols, whereClause, msgQueryCallback);

    }

    /**
     * Reloads a message from the cache or database on a background thread and puts it into the
     * dialog's MessageCache state.
     */
    public void refreshMsgInState(final String dialogId, final long msgId) {
        if (TextUtils.isEmpty(dialogId) || msgId <= 0) {
            return;
        }
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                DefaultImplMessage msg = getMsgByServerIdOrDb(dialogId, msgId);
                if (msg != null) {
                    MessageCache state = getDialogState(dialogId);
                    state.cacheMessage(msg);
                }
            }
        }.setTag(MessageCache.threadTag).setNeedCheckUser(true).start();
    }

    /**
     * Finds a message by uuid: scheduled ones through ScheduleMsgManager, then the cache by uuid
     * with any sub id, then the database by uuid and id, where cleared history gives null. Cached
     * hits are returned without the cleared-history check.
     */
    public DefaultImplMessage getMsgByUuid(String dialogId,
                                           long msgId,
                                           String uuid) {

        if (MsgManager.isScheduleMsg(dialogId, msgId)) {
            return ScheduleMsgManager.getInstance(userId).findMessage(dialogId, uuid);
        }

        try {
            messagesLock.readLock().lock();
            ConcurrentHashMap<String, DefaultImplMessage> messages = messagesByDialog.get(dialogId);
            if (messages != null && messages.size() > 0) {
                Set<Map.Entry<String, DefaultImplMessage>> entries = messages.entrySet();
                for (Map.Entry<String, DefaultImplMessage> entry : entries) {
                    if(entry == null){
                        continue;
                    }
                    DefaultImplMessage msg = entry.getValue();
                    if (msg.getUuid().equals(uuid)) {
                        return msg;
                    }
                }
            }
        } finally {
            messagesLock.readLock().unlock();
        }
        try {
            return filterClearedMsg((DefaultImplMessage) MsgCenterHelper.getMessageCache(userId).queryMessageByUuid(dialogId, uuid, msgId));
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * Only cancels pending database queries of the dialog; stored rows stay.
     */
    public void clearDialogDb(String dialogId) {
        MsgCenterHelper.getMessageCache(userId).cancelAllQueries(dialogId);
    }

    public DefaultImplMessage getMessage(String dialogId, long msgId) {
        return getMsgByServerIdOrDb(dialogId, msgId);
    }

    /**
     * Returns the cached main message with this id, else the stored row (msgId, 0) outside cleared
     * history. Exceptions are logged and give null.
     */
    public DefaultImplMessage getMsgByServerIdOrDb(String dialogId, long msgId) {
        try {
            DefaultImplMessage msg = getCachedMsgByServerId(dialogId, msgId);
            if (msg != null) {
                return msg;
            }
            List<DefaultImplMessage> msgs = null;
            msgs = MsgCenterHelper.getMessageCache(userId).queryMessageListWithLimit(dialogId,
                    null,
                    new MessageRangeQuery().setExactIds(msgId, 0L),
                    null, 1);

            msgs = filterByClearedId(msgs);
            if (msgs != null && msgs.size() > 0) {
                return msgs.get(0);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    /**
     * Moves the linked system ids out of the preference store into the message as a comma list;
     * example: ids 5 and 9 give "5,9". Nothing changes when none are stored.
     */
    public void attachRelatedSystemIds(DefaultImplMessage item) {
        if (item == null) {
            return;
        }
        List<Long> ids = removeRelatedSystemIds(item.getDialogId(), item.getMsgServerId());
        if (ids != null && ids.size() > 0) {
            String temp = "";
            for (Long id : ids) {
                if (!TextUtils.isEmpty(temp)) {
                    temp += ",";
                }
                temp += id;
            }
            item.setRelatedSystemIds(temp);
        }
    }

    /**
     * Queries the stored row whose ids equal (aitUserId, 0) and returns it unless it lies in
     * cleared history.
     */
    public DefaultImplMessage getFirstMsgAt(String dialogId, long aitUserId) {
        List<DefaultImplMessage> msgs = null;
        msgs = MsgCenterHelper.getMessageCache(userId).queryMessageListWithLimit(dialogId,
                null,
                new MessageRangeQuery().setExactIds(aitUserId, 0L),
                null, 1);

        msgs = filterByClearedId(msgs);
        if (msgs != null && msgs.size() > 0) {
            return msgs.get(0);
        }
        return null;
    }

    /**
     * Forgets every dialog state; the next getDialogState creates and registers a new one.
     */
    public void clearDialogStates(){
        try{
            dialogStatesLock.writeLock().lock();
            dialogStates.clear();
        }finally {
            dialogStatesLock.writeLock().unlock();
        }
    }

    /**
     * Linear scan of the dialog's waiting map for the main message with this server id; no
     * cleared-history check.
     */
    public DefaultImplMessage getCachedMsgByServerId(String dialogId, long msgId) {
        try{
            messagesLock.readLock().lock();
            ConcurrentHashMap<String,DefaultImplMessage> messages = messagesByDialog.get(dialogId);
            if (messages != null && messages.size() > 0) {
                Set<Map.Entry<String, DefaultImplMessage>> entries = messages.entrySet();
                for (Map.Entry<String, DefaultImplMessage> entry : entries) {
                    if(entry == null){
                        continue;
                    }
                    DefaultImplMessage message = entry.getValue();
                    if (message.getMsgServerId() == msgId && message.getSubId() == 0) {
                        return message;
                    }
                }
            }
            return null;
        }finally {
            messagesLock.readLock().unlock();
        }
    }

    /**
     * Saves one message with revoke and edit records skipped and no pin marking.
     */
    public void saveMsg(DefaultImplMessage newMsg) {
        saveMsgInternal(newMsg, true, false);
    }

    /**
     * Gate in front of the cache and insert queue; checks run in order and any hit returns.
     * Skipped: null messages, those flagged isHandleDialogLastMsg, signal or quoted signal state
     * 2, revoke records and edits of a related message unless they carry an origin sub id,
     * combined inner content, schedule data (which only updates reply content when flagged),
     * messages marked notPutInDB, main messages at or below the dialog max id, and deleted ones.
     * Sync messages dropped by the last two still get finishSyncMsg.
     */
    public void saveMsgInternal(DefaultImplMessage msg, boolean skipRevokeEdit, boolean markPin) {
        if (msg == null || msg.isHandleDialogLastMsg || msg.getMsgSignalStateEnum() == 2
                || msg.getReplyOrignmsgSignalStateEnum() == 2) {
            return;
        }
        // revoke messages and edits of a related message are not saved here
        if (skipRevokeEdit && ("Revoke".equals(msg.getServerType())
                || "Edit".equals(msg.getServerType()) && msg.getRelated_message_id() > 0)
                && msg.getOriginSubId() <= 0) {
            return;
        }
        if (msg.isCombinedInnerMessage()) {
            return;
        }
        if (msg.isScheduleData()) {
            if (msg.updateScheduleReplyContent) {
                msg.updateScheduleReplyContent = false;
                ScheduleMsgManager.getInstance(userId).updateReplyContent(msg);
            }
            return;
        }
        if (msg.notPutInDB) {
            return;
        }
        Long maxId = dialogMaxIds.get(msg.getDialogId());
        long dialogMsgIdMax = maxId != null ? maxId : -1;
        // Example: dialog max id 500 drops main message 480 but keeps sub message 480/2 and main
        // message 501.
        if (dialogMsgIdMax > 0 && msg.getSubId() == 0 && msg.getMsgServerId() <= dialogMsgIdMax) {
            if (msg.getSyncMsgId() > 0) {
                MsgManager.getInstance(userId).finishSyncMsg(msg.getDialogId(), msg.getMsgServerId());
            }
            return;
        }
        ConversationRouter router = ConversationRouter.getInstance(userId);
        Conversation conversation = router.getConversation(msg.getDialogId(), false);
        if (conversation != null) {
            // A main message at or above the next message id is not dropped by the delete mark,
            // only by its recorded uuid.
            boolean keepForTtl = msg.getOriginSubId() == 0 && msg.getMsgServerId() >= conversation.getNextMessageId();
            if (isUuidDeleted(msg.getDialogId(), msg.getUuid())
                    || (isMsgBeforeDeleteMark(msg.getDialogId(), msg.getOriginMsgId()) && !keepForTtl)) {
                if (msg.getSyncMsgId() > 0) {
                    MsgManager.getInstance(userId).finishSyncMsg(msg.getDialogId(), msg.getMsgServerId());
                }
                return;
            }
        }
        if (markPin && !msg.isControlType() && !msg.getExtendDataBean().isTopMsg
                && DiscussionManager.getInstance(userId).getDiscussion(msg.getDialogId(), msg.getMsgServerId()) != null) {
            msg.setIsTopMsg();
        }
        List<DefaultImplMessage> messages = new ArrayList<>();
        messages.add(msg);
        cacheMsgs(messages);
        scheduleInsertTasks(messages, false, false, null);
    }

    /**
     * Deletes everything below msgId: cached entries and their search data, the dialog's search
     * data, stored rows through an exclusive upper bound, self-dialog copies referencing ids below
     * msgId through the follow-up runnable, and combined message data. Search and combined
     * failures are logged without stopping the remaining steps.
     */
    public void deleteMsgsBefore(String dialogId, long msgId) {
        try {
            messagesLock.writeLock().lock();
            ConcurrentHashMap<String,DefaultImplMessage> messages = messagesByDialog.get(dialogId);
            if (messages != null && messages.size() > 0) {
                // Removing through the iterator keeps the walk over the concurrent map valid while
                // entries go.
                Iterator<Map.Entry<String, DefaultImplMessage>> iterator = messages.entrySet().iterator();
                while (iterator.hasNext()) {
                    DefaultImplMessage msg = iterator.next().getValue();
                    if (msg.getMsgServerId() < msgId) {
                        iterator.remove();
                        SearchApi.getInstance(userId).deleteByUuid(msg.getDialogId(), msg.getUuid());
                    }
                }
            }
        } finally {
            messagesLock.writeLock().unlock();
        }
        try {
            SearchApi.getInstance(userId).deleteDialogBefore(dialogId, msgId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        Runnable newRunnable = new Runnable() {
            @Override
            public void run() {
                String where = "reference_dialog_id='" + dialogId + "' and reference_msg_id<" + msgId;
                MsgCenterHelper.getMessageCache(userId).deleteMessages(ConversationRouter.getConversationStore(userId).getSelfDialogId(), where, null, null);
            }
        };
        MsgCenterHelper.getMessageCache(userId).deleteMessages(dialogId, null, new MessageRangeQuery().setMessageIdUpperExclusive(msgId), newRunnable);
        try {
            CombinedMsgManager.getInstance(userId).deleteBefore(dialogId, msgId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Saves a batch without sync handling or a latch.
     */
    public void saveMsgs(List<DefaultImplMessage> messages) {
        saveMsgs(messages, false, false);
    }

    /**
     * Updates cached messages after a user is deleted; only in-memory objects change and nothing
     * is queued. A system message pinning that user's message is marked pin-deleted and its new
     * content copied into cached replies quoting it; a reply quoting that user loses its quoted
     * content; any other visible message from that user is flagged deleted.
     */
    public void markUserMsgsDeleted(String deletedUserId, boolean isVisible) {
        if (TextUtils.isEmpty(deletedUserId)) {
            return;
        }
        try {
            messagesLock.readLock().lock();
            for (Map.Entry<String, MessageMap> dialogEntry : messagesByDialog.entrySet()) {
                ConcurrentHashMap<String, DefaultImplMessage> messages = dialogEntry.getValue();
                if (messages == null || messages.size() == 0) {
                    continue;
                }
                for (Map.Entry<String, DefaultImplMessage> entry : messages.entrySet()) {
                    if (entry == null) {
                        continue;
                    }
                    DefaultImplMessage msg = entry.getValue();
                    if (msg == null) {
                        continue;
                    }
                    switch (msg.getServerType()) {
                        case "System": {
                            SystemMsgContent content = msg.getSystemMsgContent();
                            if (content != null && !TextUtils.isEmpty(content.getPinRelatedSender())
                                    && !content.isPinRelatedMsgDeleted()
                                    && deletedUserId.equals(content.getPinRelatedSender())) {
                                content.setPinRelatedMsgDeleted(true);
                                msg.setContent(GsonHelper.getInstance().toJson(content));
                                List<DefaultImplMessage> replies = getInstance(userId)
                                        .getReplyMsgs(isVisible, msg.getDialogId(), msg.getMsgServerId(), true);
                                if (replies != null && replies.size() > 0) {
                                    for (DefaultImplMessage reply : replies) {
                                        if (!TextUtils.isEmpty(reply.getReplyOrignContent())
                                                && reply.getReplyOrignContent().equals(msg.getContent())) {
                                            continue;
                                        }
                                        reply.setReplyOrignContent(msg.getContent());
                                    }
                                }
                            }
                            break;
                        }
                        case "Reply":
                            if (deletedUserId.equals("" + msg.getReplyOrignUserId())
                                    && !TextUtils.isEmpty(msg.getReplyOriginServerContent())) {
                                MsgManager.clearReplyContent(msg);
                            }
                            break;
                        default:
                            if (!TextUtils.isEmpty(msg.getFromUserId()) && !msg.isNotVisible(false)
                                    && deletedUserId.equals(msg.getFromUserId())) {
                                msg.setDeleted(true);
                            }
                            break;
                    }
                }
            }
        } finally {
            messagesLock.readLock().unlock();
        }
    }

    /**
     * Saves a batch and lets the insert task fill and count down the given latch.
     */
    public void saveMsgs(List<DefaultImplMessage> messages, InsertLatch latch) {
        saveMsgs(messages, false, false, latch);
    }

    /**
     * Removes a dialog completely: waiting messages, search data outside quick-reply dialogs,
     * stored rows, self-dialog copies referencing it through the follow-up runnable, and for
     * ordinary dialogs the loader cache, range table and combined data. Each side step logs its
     * own failure.
     */
    public void deleteDialogMsgs(String dialogId) {
        try {
            messagesLock.writeLock().lock();
            messagesByDialog.remove(dialogId);
        } finally {
            messagesLock.writeLock().unlock();
        }
        if (!QuickReplyHelper.isDialogTag(dialogId)) {
            try {
                SearchApi.getInstance(userId).deleteDialog(dialogId);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        Runnable newRunnable = new Runnable() {
            @Override
            public void run() {
                String where = "reference_dialog_id='" + dialogId + "'";
                MsgCenterHelper.getMessageCache(userId).deleteMessages(ConversationRouter.getConversationStore(userId).getSelfDialogId(), where, null, null);
            }
        };
        MsgCenterHelper.getMessageCache(userId).deleteDialogMessages(dialogId, newRunnable);
        if (!QuickReplyHelper.isDialogTag(dialogId)) {
            try {
                LoaderService.removeCache(userId, dialogId);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            try {
                MsgRangeManager.getInstance(userId).clearTable(dialogId);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            try {
                CombinedMsgManager.getInstance(userId).deleteDialog(dialogId);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Saves a batch, passing the sync and refresh flags to the insert task without a latch.
     */
    public void saveMsgs(List<DefaultImplMessage> messages, boolean needSync, boolean refreshAfter) {
        saveMsgs(messages, needSync, refreshAfter, null);
    }

    /**
     * Deletes one message and updates what is tied to it. It first marks a related replies message
     * as showing deleted and tells discussions, then flags the message deleted; one already known
     * as deleted returns true at once. Otherwise the search entry goes; with removeFromDb the uuid
     * is recorded, the entry leaves the cache and the row is deleted, without it the row's deleted
     * column is set and any self-dialog copy removed. Attachments, loader state, unread and
     * mention records follow. Returns false only for null.
     */
    boolean deleteMsg(DefaultImplMessage msg, int deleteType, boolean removeFromDb, int threadID, boolean includeInvisible, boolean notifyDiscussion) {
        if (msg == null) {
            return false;
        }
        String dialogId = msg.getDialogId();
        long msgServerId = msg.getMsgServerId();
        String uuid = msg.getUuid();
        if (msg.belong2DiscussionMsg() && (includeInvisible || !msg.isNotVisible(false)) && msg.getSubId() == 0
                && msg.getExtendDataBean().relatedRepliesMsgId > 0
                && !TextUtils.isEmpty(msg.getExtendDataBean().relatedRepliesDialogId)) {
            DefaultImplMessage repliesMsg = getInstance(userId)
                    .getMsgByServerIdOrDb(msg.getExtendDataBean().relatedRepliesDialogId, msg.getExtendDataBean().relatedRepliesMsgId);
            if (repliesMsg != null && !repliesMsg.getExtendDataBean().showDeleted) {
                repliesMsg.setRepliesMsgShowDeleted();
                getInstance(userId).saveMsg(repliesMsg);
                MsgCenter.getInstance(userId, repliesMsg.isScheduleData()).notifyEditMsg(repliesMsg.getDialogId(), repliesMsg);
                ChatMsgLoader.getInstance(userId).notifyMsgChanged(repliesMsg.getDialogId(), true, repliesMsg, null, null);
            }
        }
        if (notifyDiscussion && (includeInvisible || !msg.isNotVisible(false)) && msg.belong2DiscussionMsg() && msg.getSubId() == 0) {
            DiscussionManager.getInstance(userId).onDiscussionMsgDeleted(deleteType, msg);
        }
        msg.setDeleted(true);
        // Checked after setDeleted so the caller's object is flagged even when the deletion was
        // done before.
        if (isMsgDeleted(msg.getDialogId(), msg.getOriginMsgId(), msg.getUuid())) {
            return true;
        }
        if (!QuickReplyHelper.isDialogTag(dialogId)) {
            try {
                SearchData data = new SearchData(dialogId, uuid);
                SearchApi.getInstance(userId).deleteSearchData(data);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        messagesLock.writeLock().lock();
        try {
            ConcurrentHashMap<String, DefaultImplMessage> messages = messagesByDialog.get(dialogId);
            // Without removeFromDb the cached entry stays in the map, only flagged deleted.
            if (messages != null && messages.containsKey(uuid)) {
                DefaultImplMessage cached = messages.get(uuid);
                if (removeFromDb) {
                    // The uuid is recorded before the entry leaves the map, so a save arriving in
                    // between is rejected by isUuidDeleted.
                    addDeletedUuid(dialogId, uuid);
                    messages.remove(uuid);
                } else if (cached != null) {
                    cached.setDeleted(true);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            messagesLock.writeLock().unlock();
        }
        try {
            if (removeFromDb) {
                addDeletedUuid(dialogId, uuid);
                Runnable emptyRunnable = new Runnable() {
                    @Override
                    public void run() {}
                };
                MsgCenterHelper.getMessageCache(userId).deleteMessage(dialogId, uuid, msgServerId, emptyRunnable);
                if (msg.getAttachment() != null && msg.getAttachment() instanceof FileAttachment) {
                    MsgManager.getInstance(userId).onFileMsgDeleted(msg);
                }
            } else {
                String where = "client_message_id=?";
                String[] params = {uuid};
                ContentValues values = new ContentValues();
                values.put("deleted", Integer.valueOf(1));
                Runnable newRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (msg.isAitSelf() || msg.getEditMsgId() > 0) {
                            // remove the copy of the message from the self dialog
                            String selfUuid = ImMessageUtils.joinWithUnderscore(dialogId, uuid);
                            // The self-dialog copy is addressed by the joined dialog id and uuid
                            // with the message time shifted left by 8, matching the lookup in
                            // cloneForSync.
                            MsgCenterHelper.getMessageCache(userId).deleteMessage(ConversationRouter.getConversationStore(userId).getSelfDialogId(), selfUuid, msg.getTime() << 8, null);
                            MsgCenter.getInstance(userId, false).notifyDeleteMentionDialogMsg(msg.getDialogId(), msg.getMsgServerId(), selfUuid);
                            LogUtils.debug(mentionLogTag,
                                    "deleteMentionDialogMsg,rDialogId:" + msg.getDialogId() + ",rMsgId:"
                                    + msg.getMsgServerId() + ",uuid:" + selfUuid);
                        }
                    }
                };
                MsgCenterHelper.getMessageCache(userId).updateMessageSpecifyColsWithArgs(dialogId, values, new MessageRangeQuery().setMessageIdExact(msgServerId), where, params, newRunnable);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            CombinedMsgManager.getInstance(userId).deleteMessages(dialogId, Collections.singletonList(msg.getUuid()));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        deleteAttachFiles(msg, threadID);
        ChatMsgLoader.getInstance(userId).notifyMsgChanged(dialogId, false, null, msg, null);
        if (msg.getDiscussionId() > 0) {
            ChatMsgLoader.getInstance(userId).updateDiscussionMsgState(dialogId, msg.getDiscussionId(), false, null, msg);
        }
        // Unread and mention records are kept only for main messages, so sub messages skip these
        // steps.
        if (msg.getSubId() == 0) {
            UnreadManager.getInstance(userId)
                    .removeUnread(dialogId, new ArrayList<>(Collections.singletonList(Long.valueOf(msg.getMsgServerId()))));
        }
        if (msg.getSubId() == 0 && msg.isAitMsg(false)) {
            ChatMsgLoader.getInstance(userId).removeAitMsg(dialogId, msg.getMsgServerId(), false);
        }
        return true;
    }

    /**
     * Main batch save: skips empty, schedule and combined inner batches, checked on the first
     * message, then caches and queues the batch.
     */
    public void saveMsgs(List<DefaultImplMessage> messages, boolean needSync, boolean refreshAfter, InsertLatch latch) {
        if (messages == null || messages.size() == 0) {
            return;
        }
        if (messages.get(0).isScheduleData()) {
            return;
        }
        if (messages.get(0).isCombinedInnerMessage()) {
            return;
        }
        cacheMsgs(messages);
        scheduleInsertTasks(messages, needSync, refreshAfter, latch);
    }

    /**
     * Drops every pending task of both queues; threads already started then poll nothing and end.
     */
    public void clearInsertQueues() {
        synchronized (insertQueue) {
            insertQueue.clear();
        }
        synchronized (quickReplyInsertQueue) {
            quickReplyInsertQueue.clear();
        }
    }

    /**
     * @param isForward 为true向后查找，为false向前查找
     * @param limit      返回的记录的数量，默认为1
     */
    public List<DefaultImplMessage> getMsgsAround(String dialogId, long localMsgId, int limit, boolean isForward) {
        // Returns main messages at or after localMsgId when isForward, at or before it otherwise.
        // All cached matches are taken, stored rows pass SENT_STATE_FILTER and the cleared-history
        // cut, up to limit in the matching direction, and the merged list is sorted ascending.
        // Example: forward from 100 with limit 3 reads stored 100, 101 and 102. A limit of zero or
        // below becomes 1.
        if (TextUtils.isEmpty(dialogId) || localMsgId <= 0) {
            return null;
        }
        if (limit <= 0) {
            limit = 1;
        }
        List<DefaultImplMessage> result = new ArrayList<>();
        try {
            messagesLock.readLock().lock();
            ConcurrentHashMap<String,DefaultImplMessage> messages = messagesByDialog.get(dialogId);
            if (messages != null && messages.size() > 0) {
                Set<Map.Entry<String, DefaultImplMessage>> entries = messages.entrySet();
                for (Map.Entry<String, DefaultImplMessage> entry : entries) {
                    DefaultImplMessage message = entry.getValue();
                    if (message.getSubId() != 0) {
                        continue;
                    }
                    if (message.getMsgServerId() >= localMsgId && isForward) {
                        result.add(message);
                    } else if (message.getMsgServerId() <= localMsgId && !isForward) {
                        result.add(message);
                    }
                }
            }
        } finally {
            messagesLock.readLock().unlock();
        }
        MessageRangeQuery range = new MessageRangeQuery();
        IdSort sort;
        if (isForward) {
            range.setMessageIdLowerInclusive(localMsgId);
            sort = new IdSort(IdSort.Type.ASCEND);
        } else {
            range.setMessageIdUpperInclusive(localMsgId);
            sort = new IdSort(IdSort.Type.DESCEND);
        }
        String where = SENT_STATE_FILTER;
        if (!TextUtils.isEmpty(dialogId)) {
            ConversationRouter router = ConversationRouter.getInstance(userId);
            Conversation conversation = router.getConversation(dialogId, false);
            if (conversation != null) {
                where += " AND message_id >= " + conversation.getNextMessageId();
            }
        }
        List<DefaultImplMessage> msgs = MsgCenterHelper.getMessageCache(userId).queryMessageListWithLimit(dialogId, where, range, sort, limit);
        if (msgs != null) {
            result.addAll(msgs);
        }
        Collections.sort(result, new Comparator<DefaultImplMessage>() {
            @Override
            public int compare(DefaultImplMessage msg1, DefaultImplMessage msg2) {
                return (int) (msg1.getMsgServerId() - msg2.getMsgServerId());
            }
        });
        return result;
    }

    /**
     * Drops cached messages below msgId without touching the database; unlike removeCachedMsg it
     * ignores waitInsertDBUpdated.
     */
    public void removeCachedBefore(String dialogId, long msgId) {
        if (TextUtils.isEmpty(dialogId) || msgId <= 0) {
            return;
        }
        try {
            messagesLock.writeLock().lock();
            ConcurrentHashMap<String,DefaultImplMessage> messages = messagesByDialog.get(dialogId);
            if (messages != null && messages.size() > 0) {
                Iterator<Map.Entry<String, DefaultImplMessage>> iterator = messages.entrySet().iterator();
                while(iterator.hasNext()) {
                    DefaultImplMessage msg = iterator.next().getValue();
                    if (msg.getMsgServerId() < msgId) {
                        iterator.remove();
                    }
                }
            }
        } finally {
            messagesLock.writeLock().unlock();
        }
    }

    /**
     * Works like getMsgsByServerIdList but returns null for invalid input and merges stored rows
     * through a HashSet; the caller's id list is likewise reduced to the ids that were queried.
     */
    public List<DefaultImplMessage> takeMsgsByServerIds(String dialogId, List<Long> ids) {
        if (TextUtils.isEmpty(dialogId) || ids == null || ids.size() == 0) {
            return null;
        }
        List<DefaultImplMessage> result = new ArrayList<>();
        try {
            messagesLock.readLock().lock();
            ConcurrentHashMap<String,DefaultImplMessage> messages = messagesByDialog.get(dialogId);
            if (messages != null && messages.size() > 0) {
                Set<Map.Entry<String, DefaultImplMessage>> entries = messages.entrySet();
                for (Map.Entry<String, DefaultImplMessage> entry : entries) {
                    DefaultImplMessage message = entry.getValue();
                    if (ids.contains(message.getMsgServerId()) && message.getSubId() == 0) {
                        ids.remove(Long.valueOf(message.getMsgServerId()));
                        result.add(message);
                    }
                }
            }
        } finally {
            messagesLock.readLock().unlock();
        }
        if (ids.size() > 0) {
            List<DefaultImplMessage> msgs = null;
            msgs = MsgCenterHelper.getMessageCache(userId).queryMsgsWithIdList(dialogId, ids, 0, null);
            msgs = filterByClearedId(msgs);
            if (msgs != null) {
                Set<DefaultImplMessage> allMsgs = new HashSet<>(result);
                allMsgs.addAll(msgs);
                result = new ArrayList<>(allMsgs);
            }
        }

        return result;
    }


    /**
     * Empties the waiting map for all dialogs; queued tasks then find no messages for their uuids.
     */
    public void clearCache() {
        try{
            messagesLock.writeLock().lock();
            messagesByDialog.clear();
        }finally {
            messagesLock.writeLock().unlock();
        }
    }

    /**
     * Returns the stored system ids linked to a message without changing the store; null when none
     * are stored.
     */
    public List<Long> getRelatedSystemIds(String dialogId, long msgId) {
        synchronized (RelatedSystemIdStore.class) {
            RelatedSystemIdStore store = PrefsUtils.getObject(pinStoreKey, RelatedSystemIdStore.class);
            if (store == null || store.relatedIds == null) {
                return null;
            }

            Map<Long, List<Long>> msgMap = store.relatedIds.get(dialogId);
            if (msgMap == null) {
                return null;
            }

            if (msgMap.containsKey(msgId)) {
                return msgMap.get(msgId);
            }
            return null;
        }
    }

    /**
     * Sets the dialog's max id to the conversation's local last message id; saveMsgInternal and
     * collectForInsert then ignore main messages at or below it. It is only set here and may move
     * down as well as up. A missing conversation or an id of zero or below leaves it unchanged.
     */
    public void updateDialogMaxId(String dialogId) {
        ConversationRouter router = ConversationRouter.getInstance(userId);
        Conversation conversation = router.getConversation(dialogId, false);
        if (conversation != null && conversation.getLocalLastMessageId() > 0) {
            dialogMaxIds.put(dialogId, conversation.getLocalLastMessageId());
        }
    }

    /**
     * Returns visible messages of a quick-reply dialog from the cache and the database, merged
     * through a HashSet and sorted by server id and sub id. Other dialogs give null.
     */
    public List<DefaultImplMessage> getQuickReplyMsgs(String dialogId){
        if (TextUtils.isEmpty(dialogId) || !QuickReplyHelper.isDialogTag(dialogId)) {
            return null;
        }
        List<DefaultImplMessage> msgs = new ArrayList<>();
        long start = System.currentTimeMillis();
        //缓存消息
        try{
            messagesLock.readLock().lock();
            ConcurrentHashMap<String, DefaultImplMessage> messages = messagesByDialog.get(dialogId);
            if (messages != null && messages.size() > 0) {
                Set<Map.Entry<String, DefaultImplMessage>> entries = messages.entrySet();
                for (Map.Entry<String, DefaultImplMessage> entry : entries) {
                    DefaultImplMessage msg = entry.getValue();
                    if (!msg.isNotVisible(false)) {
                        msgs.add(msg);
                    }
                }
            }
        }finally {
            messagesLock.readLock().unlock();
        }
        LogUtils.debug(ChatMsgLoader.TAG, "getVisibleQuickReplyMsgs waitWritDBMsgs cost:" + (System.currentTimeMillis()-start) + ",dialogid:" + dialogId);
        //数据库消息
        List<DefaultImplMessage> dbMsgs = null;
        start = System.currentTimeMillis();
        dbMsgs = MsgCenterHelper.getMessageCache(userId).queryMessageList(dialogId, getVisibleFilter(dialogId, false), null, null);
        LogUtils.debug(ChatMsgLoader.TAG, "getVisibleQuickReplyMsgs queryMessageList from db cost:" + (System.currentTimeMillis()-start) + ",dialogid:" + dialogId);
        if (dbMsgs != null) {
            Set<DefaultImplMessage> allMsgs = new HashSet<>(msgs);
            allMsgs.addAll(dbMsgs);
            msgs = new ArrayList<>(allMsgs);
        }
        //排序
        Collections.sort(msgs, new Comparator<DefaultImplMessage>() {
            @Override
            public int compare(DefaultImplMessage msg1, DefaultImplMessage msg2) {
                if (msg1.getMsgServerId() == msg2.getMsgServerId()) {
                    if(msg1.getSubId() == msg2.getSubId()){
                        return 0;
                    }
                    return msg1.getSubId() <= msg2.getSubId()?-1:1;
                }
                return msg1.getMsgServerId() <= msg2.getMsgServerId()?-1:1;
            }
        });
        return msgs;
    }

    /**
     * True when the cache holds the main message or MsgRangeManager reports it stored; exceptions
     * give false.
     */
    public boolean hasMsgWithServerId(String dialogId, long msgId) {
        try {
            messagesLock.readLock().lock();
            ConcurrentHashMap<String,DefaultImplMessage> messages = messagesByDialog.get(dialogId);
            if (messages != null && messages.size() > 0) {
                Set<Map.Entry<String, DefaultImplMessage>> entries = messages.entrySet();
                for (Map.Entry<String, DefaultImplMessage> entry : entries) {
                    DefaultImplMessage message = entry.getValue();
                    if (message.getMsgServerId() == msgId && message.getSubId() == 0) {
                        return true;
                    }
                }
            }
        } finally {
            messagesLock.readLock().unlock();
        }
        try {
            return MsgRangeManager.getInstance(userId).isMsgExist(dialogId, msgId);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Cleans up a deleted message's files. Messages whose source data type is 2, duplicates, and
     * messages without a file attachment or with a sticker are skipped. A positive threadID marks
     * the file as deleted from the server, posts name events for its file and thumbnail when
     * threadID equals the sender id and the message is secured, and posts an optional message
     * event. The file path, and the thumbnail path for non-video attachments, are then passed to
     * FileUtil.isDeletable.
     */
    public void deleteAttachFiles(DefaultImplMessage msg, int threadID) {
        if (msg == null
        || (msg.getImContentData() != null && msg.getImContentData().getSourceData() != null && msg.getImContentData().getSourceData().getType() == 2)) {
            return;
        }
        if (msg.getExtendDataBean().duplicate) {
            return;
        }
        Attachment attachment = msg.getAttachment();
        if (attachment == null || !(attachment instanceof FileAttachment) || attachment instanceof StickerAttachment) {
            return;
        }
        FileAttachment fileAttachment = (FileAttachment)attachment;
        if (threadID > 0) {
            fileAttachment.setFileDeletedFromServer(true);
            if (!TextUtils.isEmpty(fileAttachment.getServerId()) && ("" + threadID).equals(msg.getFromUserId()) && msg.isSecured()) {
                AppEventPoster.postObjectEvent(userId, new MessageEventData.NamedFlag(fileAttachment.getServerId(), false));
            }
            String thumbName = fileAttachment.getThumbServerId();
            if (!TextUtils.isEmpty(thumbName) && ("" + threadID).equals(msg.getFromUserId()) && msg.isSecured()) {
                AppEventPoster.postObjectEvent(userId, new MessageEventData.NamedFlag(thumbName, true));
            }

            AppEventPoster.postObjectEvent(userId, new MessageEventData.OptionalMessage(msg, true));
        }
        FileUtil.isDeletable(fileAttachment.getPath());
        if (!(fileAttachment instanceof VideoAttachment)) {
            FileUtil.isDeletable(fileAttachment.getThumbPath());
        }
    }

    /**
     * Queued work item naming a dialog and uuids; the messages are looked up in the waiting map
     * when it runs, so the latest cached version is the one written.
     */
    public class InsertTask implements Runnable{
        public String dialogId;
        public List<String> uuids;
        public boolean needSync;
        public int insertType;
        boolean refreshAfter;
        InsertLatch latch;

        public InsertTask(String dialogId, List<String> uuids, boolean needSync, boolean refreshAfter, int insertType, InsertLatch latch) {
            this.dialogId = dialogId;
            this.uuids = uuids;
            this.needSync = needSync;
            this.insertType = insertType;
            this.refreshAfter = refreshAfter;
            this.latch = latch;
        }

        /**
         * Adds a cached message to the write list unless it must be dropped, and dropped ones
         * leave the cache. Dropped are main messages at or below the dialog max id, empty uuids or
         * those starting with 0_, messages without a conversation, and deleted ones, with the same
         * TTL exception as saveMsgInternal. The attachment object is serialized into the attach
         * field first. Locking on the message keeps other code synchronized on it from changing it
         * mid-check.
         */
        public void collectForInsert(List<MessageWrapper> messages, DefaultImplMessage msg) {
            if (msg == null) {
                return;
            }

            synchronized (msg) {
                Long maxId = dialogMaxIds.get(msg.getDialogId());
                long dialogMsgIdMax = maxId != null ? maxId : -1;
                if (dialogMsgIdMax > 0
                        && (msg.getSubId() == 0 && msg.getMsgServerId() <= dialogMsgIdMax)) {
                    removeCachedMsg(msg.getDialogId(), msg.getUuid());
                    return;
                }

                if (TextUtils.isEmpty(msg.getUuid()) || msg.getUuid().startsWith("0_")) {
                    removeCachedMsg(msg.getDialogId(), msg.getUuid());
                    return;
                }
                ConversationRouter router = ConversationRouter.getInstance(userId);
                Conversation conversation = router.getConversation(msg.getDialogId(), false);
                if (conversation == null) {
                    removeCachedMsg(msg.getDialogId(), msg.getUuid());
                    return;
                }
                boolean keepForTtl = msg.getOriginSubId() == 0 && msg.getMsgServerId() >= conversation.getNextMessageId();
                if (isUuidDeleted(dialogId, msg.getUuid())
                        || (isMsgBeforeDeleteMark(dialogId, msg.getOriginMsgId()) && !keepForTtl)) {
                    removeCachedMsg(msg.getDialogId(), msg.getUuid());
                    return;
                }

                if (msg.getAttachment() != null) {
                    msg.setAttach(msg.getAttachment().toJson());
                }
                messages.add(new MessageWrapper(msg.preChangeMsgId, msg, msg.bindSyncNewMsg));
            }
        }

        /**
         * Writes the task's messages. Each is taken from the cache, filtered, and written with
         * insertOrUpdateInTx, which returns one op code per message in the same order. The
         * follow-up runnable writes self-dialog copies from cloneForSync and refreshes the self
         * dialog. Per message, op 1 on a sending message resends it, any non-zero op drops it from
         * the cache and clears its pre-change id, and op 0 keeps it; range, sync and latch work
         * follow.
         */
        @Override
        public void run() {
            List<MessageWrapper> insertMsgs = new ArrayList<>();
            List<Long> syncMsgIds = new ArrayList<>();
            for (String uuid : uuids) {
                DefaultImplMessage msg = getCachedMsg(dialogId, uuid);
                if (msg == null) {
                    continue;
                }
                collectForInsert(insertMsgs, msg);
            }
            if (insertMsgs.size() > 0) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        List<MessageWrapper> cloneMsgs = cloneForSync(insertMsgs);
                        if (cloneMsgs != null && cloneMsgs.size() > 0) {
                            List<Integer> dbOperators = MsgCenterHelper.getMessageCache(userId).insertOrUpdateInTx(cloneMsgs, null);
                            List<DefaultImplMessage> aitSqlDuplicateList = new ArrayList<>();
                            List<DefaultImplMessage> aitSqlUpdatedList = new ArrayList<>();
                            List<Long> deletedUuids = new ArrayList<>();
                            // Ops and copies share indexes: op 1 sends the copy's server id to
                            // deleteMessagesByIds and reports it as inserted, op 2 reports it as
                            // updated.
                            for (int i = 0; i < cloneMsgs.size(); i++) {
                                DefaultImplMessage msg = (DefaultImplMessage) cloneMsgs.get(i).getMessage();
                                if (dbOperators.get(i).intValue() == 1) {
                                    deletedUuids.add(Long.valueOf(msg.getMsgServerId()));
                                    aitSqlDuplicateList.add(msg);
                                } else if (dbOperators.get(i).intValue() == 2) {
                                    aitSqlUpdatedList.add(msg);
                                }
                            }
                            MsgCenterHelper.getMessageCache(userId).deleteMessagesByIds(deletedUuids);
                            MsgCenter.getInstance(userId, false).notifyInsertMentionDialogMsgs(aitSqlDuplicateList);
                            MsgCenter.getInstance(userId, false).notifyUpdateMentionDialogMsgs(aitSqlUpdatedList);
                            // The self dialog's conversation is refreshed with its newest visible
                            // message after the copies change.
                            DefaultImplMessage newMsg = ImMessageCache.getInstance(userId).getLatestVisibleMsg(ConversationRouter.getConversationStore(userId).getSelfDialogId());
                            ConversationRouter.getInstance(userId).updateConversation(ConversationRouter.getConversationStore(userId).getSelfDialogId(), false, newMsg, null, null);
                            ConversationRouter.getInstance(userId).notifyChanged(ConversationRouter.getConversationStore(userId).getSelfDialogId(), false, newMsg);
                        }
                    }
                };
                List<Integer> dbOperators = MsgCenterHelper.getMessageCache(userId).insertOrUpdateInTx(insertMsgs, runnable);
                List<DefaultImplMessage> message2Delete = new ArrayList<>();
                for (int index = 0; index < insertMsgs.size(); index++) {
                    DefaultImplMessage msg = (DefaultImplMessage) insertMsgs.get(index).getMessage();
                    int op = dbOperators.get(index).intValue();

                    // A message with a positive preChangeMsgId and no sub id, or any message
                    // without an origin sub id, goes on the message2Delete list, whose ids are
                    // later added as stored ranges.
                    final boolean isMsgMayInserting = msg.preChangeMsgId > 0
                            && msg.getSubId() <= 0;
                    final boolean isSyncMsgMayInserting = msg.getOriginSubId() <= 0;

                    // A sending message written with op 1 is sent, unless it is hidden or deleted
                    // by then.
                    if (op == 1 && msg.getMsgStatusEnum() == MsgStatusEnum.sending){
                        if (!msg.isNotVisible(false) && !ImMessageCache.getInstance(userId).isMsgDeleted(dialogId, msg.getMsgServerId(), msg.getUuid())) {
                            MsgManager.getInstance(userId).sendMessage(msg);
                        }
                    }
                    if (op != 0) {
                        if (isMsgMayInserting || isSyncMsgMayInserting) {
                            message2Delete.add(msg);
                        }

                        if (uuids != null && uuids.size() > 0) {
                            removeCachedMsg(msg.getDialogId(), msg.getUuid());
                        }
                        if (msg.preChangeMsgId > 0) {
                            msg.preChangeMsgId = 0;
                        }
                        // A quick reply whose edit succeeded has its old reply entry removed,
                        // keyed by keyword, server id as type and time.
                        if (msg.quickReplyCurrentEditSucc && QuickReplyHelper.isDialogTag(msg.getDialogId())) {
                            msg.quickReplyCurrentEditSucc = false;
                            QrReplyMessage reply = new QrReplyMessage();
                            reply.keywordId = QuickReplyHelper.fromDialogTag(msg.getDialogId());
                            reply.type = (int)msg.getMsgServerId();
                            reply.updatedTime = msg.getTime();
                            QuickReplyMan.getInstance(userId).removeReply(reply);
                        }
                        if (needSync) {
                            syncMsgIds.add(Long.valueOf(msg.getSyncMsgId()));
                        }
                    } else {
                        // With op 0, a deleted message leaves the cache and its sync id is kept
                        // for removal; a live one has its sync id taken off the list. Either way
                        // it goes to the latch.
                        if (msg.isDeleted()) {
                            removeCachedMsg(msg.getDialogId(), msg.getUuid());
                            if (needSync) {
                                syncMsgIds.add(Long.valueOf(msg.getSyncMsgId()));
                            }
                        } else {
                            if (needSync) {
                                syncMsgIds.remove(Long.valueOf(msg.getSyncMsgId()));
                            }
                        }
                        if (latch != null) {
                            latch.messages.add(msg);
                        }
                    }
                    // The search index is written on its own thread for non-quick-reply messages
                    // that were written, are visible and are not an unsent receipt from another
                    // sender.
                    if (!QuickReplyHelper.isDialogTag(dialogId) && op != 0
                            && !msg.isNotVisible(false)
                            && (!msg.isReceipt() || msg.sentReceipt() || (String.valueOf(userId).equals(msg.getFromUserId())))) {
                        new TaskRunner.ThreadTask() {
                            @Override
                            public void run() {
                                updateSearchIndex(msg, op == 2);
                            }
                        }.setTag("THREADS_OF_WRITE_SEARCH_MSG").setNeedCheckUser(true).start();
                    }
                }
                // Quick-reply batches whose first listed message has an origin sub id remove every
                // listed message from QuickReplyMan.
                if (message2Delete.size() > 0 && message2Delete.get(0).getOriginSubId() > 0 &&
                        QuickReplyHelper.isDialogTag(dialogId)) {
                    List<QrReplyMessage> delMsgs = new ArrayList<>();
                    for (DefaultImplMessage message : message2Delete) {
                        QrReplyMessage msg = new QrReplyMessage();
                        msg.keywordId = QuickReplyHelper.fromDialogTag(message.getDialogId());
                        msg.type = (int)message.getMsgServerId();
                        msg.updatedTime = message.getTime();
                        delMsgs.add(msg);
                    }
                    QuickReplyMan.getInstance(userId).removeReplies(delMsgs);
                }
                // The collected sync ids go to LoaderService on another thread, followed by a new
                // sync when refreshAfter is set.
                if (needSync) {
                    new TaskRunner.ThreadTask() {
                        @Override
                        public void run() {
                            LoaderService.removeDialogs(userId, dialogId, syncMsgIds);
                            if (refreshAfter) {
                                MsgManager.getInstance(userId).startSync();
                            }
                        }
                    }.setTag(MsgManager.getInstance(userId).moveSyncMsgThreadTag).start();
                }
                // Each listed message becomes a one-id range; example: message 42 gives range 42
                // to 42.
                if (message2Delete.size() > 0) {
                    List<MessageRange2> insertRanges = new ArrayList<>();
                    for (DefaultImplMessage msg : message2Delete) {
                        MessageRange2 range = new MessageRange2(msg.getMsgServerId(), msg.getMsgServerId());
                        insertRanges.add(range);
                    }
                    new TaskRunner.ThreadTask() {
                        @Override
                        public void run() {
                            try {
                                MsgRangeManager.getInstance(userId).addRanges(dialogId, insertRanges);
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }
                    }.setTag("THREADS_ADD_MSG_RANG").setNeedCheckUser(true).start();
                }
                // The latch is counted down only when at least one message was collected; a task
                // whose messages were all filtered out leaves it untouched.
                if (latch != null) {
                    latch.countDown();
                }
            }
        }
    }

    /**
     * CountDownLatch that also gathers the messages an insert task wrote with op 0; the caller
     * sets the count and each task holding it counts down once.
     */
    public static class InsertLatch extends CountDownLatch {

        List<DefaultImplMessage> messages = new ArrayList<>();

        public InsertLatch(int count){
            super(count);
        }
    }

    /**
     * Preference-stored map from dialog id to message id to linked system message ids, always read
     * and written whole under the class lock.
     */
    public static class RelatedSystemIdStore {

        public Map<String, Map<Long, List<Long>>> relatedIds = new HashMap<>();
    }
}
