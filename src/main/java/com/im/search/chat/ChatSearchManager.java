/*
 * Runs in-conversation search for one dialog. Public entry points turn a keyword, a sender, a type
 * filter or a global-search hit into a MessageViewState. Only the newest one is kept in
 * pendingQueue, and its Message is posted to a dedicated HandlerThread. The handler runs either a
 * synchronous query on the local full-text index through SearchApi, or, when server search is on
 * and the TCP client is connected, an asynchronous server query through MsgManager. Both paths end
 * in builders that fill the shared SearchResult2, drop duplicates, recompute totalCount and the
 * cursor, then start the next pending request. Results reach the SearchController and
 * SearchPanelListener through posts to the main handler, while currentIndex, currentResult and
 * lastSearchTime carry the cursor and paging state between calls.
 */
package com.im.search.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.search.SearchApi;
import com.zenlenix.database.search.SearchIndex;
import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.ChatInfoManager;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.model.MemberItemModel;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.attachment.LocationAttachment;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.imMsgCenter.MessageKeys;
import com.im.chat.message.imMsgCenter.MessageKeys.SearchParam;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.common.network.tcp.TcpClient;
import com.im.common.string.StringUtils2;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.im.search.CombinedSearchFilterKt;
import com.im.search.SearchHelper;
import com.im.search.chat.calendar.DateUtils2;
import com.im.setting.dataManager.indexman.engine.ChatIndexManager;
import com.lorrotor.ApplicationLoader;
import com.lorrotor.utilities.BaseAndroidUtilities;

import im.chat.SearchMessageReq;
import im.group.SearchGroupMembersReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

public class ChatSearchManager {
    /**
     * Page size used when the counted total exceeds MAX_PAGE_SIZE; buildResultsFull also compares
     * a page's size with it to set mayHaveMore.
     */
    private static final int DEFAULT_PAGE_SIZE = 30;
    /**
     * Sent as the count of every server query, so the server is asked for all matches; the
     * server-side hasMore checks compare a row count with this same value.
     */
    private static final int UNLIMITED_COUNT = Integer.MAX_VALUE;
    private static final String TAG = "o";
    /**
     * Handler message codes: keyword search, member-list search, sender search, opening a global
     * hit, and adding one queued new message.
     */
    private static final int MSG_SEARCH_MESSAGE = 1;

    private static final int MSG_SEARCH_CONTACT = 16;
    private static final int MSG_SEARCH_MEMBER = 17;

    private static final int MSG_OPEN_GLOBAL = 256;
    private static final int MSG_CHECK_NEXT = 257;

    /**
     * Largest counted total that clampPageSize hands back unchanged as the page size.
     */
    private static final int MAX_PAGE_SIZE = 50;

    public static final int MAX_RETRY_COUNT = 5;
    /**
     * Bundle key that carries the global hit's send time to the MSG_OPEN_GLOBAL handler.
     */
    private static final String END_TIME_KEY = "KEY_NAME_END_TIME";
    /**
     * Passed as the first argument of every SearchApi list query; COUNT_UUID_KEY plays the same
     * part for count queries.
     */
    private static final String LIST_UUID_KEY = "FTS_CHAT_QUERY_LIST_UUID";
    private static final String COUNT_UUID_KEY = "FTS_CHAT_QUERY_COUNT_UUID";
    /**
     * Keys built by MessageKeys.buildMessageKey for each message taken from a server response; the
     * sender search sends them as keywords, and a new keyword, type or member search empties the
     * set.
     */
    private final Set<String> seenKeys = new HashSet<>();
    private String keyword;
    private boolean isNextPage;
    private boolean isRemote;
    private boolean isGlobal;
    private SearchApi.FtsMsgType ftsType;
    /**
     * Time passed to local list queries; it starts at server now, is reset on every first-page
     * search, and moves back to the oldest send time of a full page or to an older new message, so
     * the next page query receives that earlier time.
     */
    private long lastSearchTime;
    /**
     * True from the moment processNextSearch posts a request until postResult or
     * notifyIndexChanged clears it; while it is true, enqueueSearch only queues.
     */
    private boolean isSearching;
    /**
     * hasMore lets previousResult request another page and is reported by hasMoreRemote;
     * mayHaveMore feeds hasMoreResults.
     */
    private boolean hasMore;
    private boolean mayHaveMore;
    private final SearchResult2 searchResults;
    private HandlerThread searchThread;
    private Handler searchHandler;
    private boolean isMemberMode;
    private IMTeamMember currentMember;
    /**
     * Holds at most one request, because enqueueSearch clears it before each put, so only the
     * newest request is ever run.
     */
    private final LinkedBlockingQueue<MessageViewState> pendingQueue;
    /**
     * Cursor counted from the end of the result list: list index = result count - currentIndex -
     * 1.
     */
    private int currentIndex;
    private boolean indexEnabled;
    private boolean searchEnabled;
    /**
     * Row the cursor points at; resetSearchState clears it at the start of each search, and
     * indexOfResult re-finds it after each rebuild.
     */
    private SearchResultItem currentResult;
    private boolean filterByMember;
    private boolean useServerSearch;
    private long lastServerMsgId;
    /**
     * Matches known so far; it can exceed the loaded rows when only a page is loaded, and it is
     * lowered for skipped and duplicate rows.
     */
    private int totalCount;
    private LinkedBlockingQueue<DefaultImplMessage> messageQueue;
    private TaskRunner.ThreadTask messageLoop;
    /**
     * Bounded to 1000 entries; put in checkNewMessage blocks while it is full.
     */
    private LinkedBlockingQueue<DefaultImplMessage> checkQueue;
    private TaskRunner.TaskCallback searchTask;
    private final Conversation conversation;
    private SearchController view;
    /**
     * Last limit picked by clampPageSize; a local page whose size equals it counts as full.
     */
    private int pageSize = DEFAULT_PAGE_SIZE;
    /**
     * Set by setSearchType so searchMember runs again for the same keyword; finishSearch clears
     * it.
     */
    private boolean needsRefresh;
    private SearchPanelListener callback;
    private OnSearchKeyChangeListener keyChangeListener;

    private final String targetId;
    private final long presetGroupId;

    /**
     * Uses no preset group, so getGroupId falls back to parsing targetId.
     */
    public ChatSearchManager(String targetId) {
        this(targetId, 0);
    }

    /**
     * Starts the search thread at once; release quits it. lastSearchTime starts at server now, so
     * the first local page is read from the present.
     */
    public ChatSearchManager(String targetId, long groupId) {
        this.targetId = targetId;
        this.presetGroupId = groupId;
        this.conversation = ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(targetId, true);
        lastSearchTime = DateUtils2.getServerNowMillis();
        initSearchThread();
        searchResults = new SearchResult2();
        pendingQueue = new LinkedBlockingQueue<>();
        loadIndexState();
    }

    /**
     * Replaces any queued request with this one and drops handler messages that have not run yet,
     * so only the latest request is carried out. It starts at once only when no search is running;
     * otherwise the running search's builder calls processNextSearch when it finishes.
     */
    private void enqueueSearch(MessageViewState messageViewState) {
        if (messageViewState == null) {
            return;
        }
        pendingQueue.clear();
        try {
            pendingQueue.put(messageViewState);
        } catch (InterruptedException ignored) {
        }
        // removeCallbacksAndMessages with null removes every pending callback and message on the
        // search handler, including queued MSG_CHECK_NEXT messages.
        removePendingCallbacks();
        if (!isSearching) {
            processNextSearch();
        }
    }

    /**
     * Runs on the UI thread when a request has nothing to search.
     */
    private void clearViewState() {
        view.cancelSearch();
    }

    /**
     * Fills in a sender name that arrived asynchronously: the name is looked up in the map under
     * the uid cast to int, a boxed Integer key, and the view is then reset.
     */
    private void bindSenderName(SearchResultItem target, long uid, String name, Map result) {
        target.setUid(uid);
        target.setShowName((String) result.get((int) uid));

        if (view != null) {
            view.reset();
        }
    }

    /**
     * Member-list search callback: it builds member rows only (no SearchData), publishes them as a
     * replacing result, and then calls onModeChanged(true) on the panel.
     */
    private void onContactSearchDone(String query, Boolean success, List contacts) {
        SearchResult2 result = buildResults(null, contacts, query, 0, null, true);
        publishResult(result, true);
        if (callback != null) {
            callback.onModeChanged(true);
        }
        LogUtils.debug(TAG, "end doSearchContact result " + success + " size = " + (contacts == null ? 0 : contacts.size()));
    }

    /**
     * Cancels the previous server query task, if any, before a new one is started.
     */
    private void cancelSearchTask() {
        TaskRunner.TaskCallback t = searchTask;
        if (t != null) {
            t.cancel();
        }
    }

    /**
     * Server result for a keyword search; the builder stores the rows, starts the next pending
     * request and finishes the round before publishResult runs.
     */
    private void onMessageSearchResult(String query, MessageKeys.SearchResponse result) {
        SearchResult2 data = buildResultsFromMessages(result.getFilteredMessages(), query);
        publishResult(data, false);
    }

    private void removePendingCallbacks() {
        if (searchHandler == null) {
            return;
        }
        searchHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Server result for a sender-limited search, handled the same way as a keyword result.
     */
    private void onContactMessageResult(String query, MessageKeys.SearchResponse result) {
        SearchResult2 data = buildResultsFromMessages(result.getFilteredMessages(), query);
        publishResult(data, false);
    }

    /**
     * Runs on the message loop thread. A message already listed with the same server id and sub id
     * is ignored. Otherwise its text (plain content for text messages, caption content for others)
     * must be non-empty before it is queued and a MSG_CHECK_NEXT is posted, so the search thread
     * adds it.
     */
    private void checkNewMessage(DefaultImplMessage message) {
        if (message == null || searchResults == null || searchResults.getMessages() == null || this.searchHandler == null) {
            return;
        }
        List<SearchResultItem> results = searchResults.getMessages();
        boolean contains = false;
        if (!results.isEmpty()) {
            for (SearchResultItem obj : results) {
                if (obj.getMessageId() == message.getMsgServerId() &&
                        obj.getMessageSubId() == message.getSubId()) {
                    contains = true;
                    break;
                }
            }
        }
        if (!contains) {
            String content = message.getMsgType() == MsgTypeEnum.text.getValue() ? message.getContent() : message.getCaptionBean().getContent();
            if (TextUtils.isEmpty(content)) {
                LogUtils.error(TAG, "checkMessage message content is null");
                return;
            }
            if (checkQueue == null) {
                checkQueue = new LinkedBlockingQueue<>(1000);
            }
            try {
                checkQueue.put(message);
            } catch (InterruptedException e) {
                LogUtils.logException(e);
            }
            Message msg = searchHandler.obtainMessage();
            msg.what = MSG_CHECK_NEXT;
            searchHandler.sendMessage(msg);
        }
    }

    /**
     * Server result for searchSync. Unlike the other handlers it leaves searchResults untouched
     * and hands the rows straight to the caller's callback. Messages are reversed in place, each
     * row is marked as a team chat, and each key is added to seenKeys. hasMore and mayHaveMore are
     * true only when the row count equals UNLIMITED_COUNT, and then lastServerMsgId takes the
     * first row's message id.
     */
    private void onRemoteSearchResult(String query, CallbackUtils.Callback2<List<SearchResultItem>> callback, MessageKeys.SearchResponse result) {
        List<DefaultImplMessage> messages = result.getFilteredMessages();
        Collections.reverse(messages);
        List<SearchResultItem> items = new ArrayList<>();
        for (DefaultImplMessage msg : messages) {
            SearchResultItem item = new SearchResultItem(msg, query);
            item.setTeamChat(true);
            fillResultInfo(item, null, msg, query);
            items.add(item);

            seenKeys.add(MessageKeys.buildMessageKey(msg));
        }
        hasMore = items.size() == UNLIMITED_COUNT;
        mayHaveMore = items.size() == UNLIMITED_COUNT;

        if (hasMore) {
            lastServerMsgId = items.get(0).getMessageId();
        }

        if (callback != null) {
            callback.onCallBack(items);
        }
    }

    /**
     * Reacts to a new message's time. Zero or negative times, and times later than lastSearchTime,
     * are ignored. An older time becomes the new value and reruns the current search as a next
     * page. Example: lastSearchTime 5000 and a message time of 4200 give lastSearchTime 4200 and a
     * next-page search; a time of 6000 does nothing.
     */
    private void updateSearchTime(long time) {
        if (time <= 0) {
            return;
        }

        if (time > lastSearchTime) {
            return;
        }

        lastSearchTime = time;
        if (isMemberMode) {
            searchMember(currentMember, this.keyword, true, false);
        } else {
            searchInternal(this.keyword, true, false);
        }
    }

    /**
     * Used by the global open path: ends the searching state and inserts the anchor row at the
     * computed index in the view.
     */
    private void notifyIndexChanged(int index) {
        this.isSearching = false;
        if (this.view != null) {
            this.view.insertMessage(currentResult, index);
        }
    }

    /**
     * Takes the queued request, if any. A request with an empty keyword, no type filter, and
     * neither the member-list nor the by-contact flag is not run; the view is told to cancel on
     * the UI thread instead. Otherwise the request's flags and time become the current ones, and
     * its Message goes to the search thread.
     */
    private void processNextSearch() {
        if (pendingQueue == null || searchHandler == null) {
            return;
        }
        MessageViewState pending = pendingQueue.poll();
        if (pending == null) {
            return;
        }
        LogUtils.debug(TAG, "checkNextSearch==>" + pending.keyword);
        if (!pending.memberListSearch && !pending.byContact && TextUtils.isEmpty(pending.keyword) && ftsType == null) {
            BaseAndroidUtilities.runOnUiThread(this::clearViewState);
            return;
        }

        // Set before sending, so a request queued in the meantime waits in pendingQueue.
        isSearching = true;
        isNextPage = pending.nextPage;
        isRemote = pending.remote;
        isGlobal = pending.global;
        // For openContactSearch this is 0, because that request is built with searchTime 0.
        lastSearchTime = pending.searchTime;
        searchHandler.sendMessage(pending.message);
    }


    /**
     * Runs on the main thread after finishSearch, which posts it only when callback is non-null.
     * Zero rows reset the type to 0 and show the no-result text; otherwise the count is passed as
     * text to onKeywordChanged.
     */
    private void showResultCount() {
        int resultCount = getResultCount();
        if (resultCount == 0) {
            callback.onTypeChanged(0);
            callback.onKeywordChanged(ApplicationLoader.applicationContext.getString(com.im.R.string.no_search_result));
        } else {
            callback.onKeywordChanged(String.valueOf(resultCount));
        }
    }

    private void clearKeywordCache() {
        if (seenKeys != null) {
            seenKeys.clear();
        }
    }

    /**
     * replace true sets the whole result; false appends it, passing the current isNextPage flag to
     * the view.
     */
    private void notifyResultLoaded(boolean replace, SearchResult2 data) {
        if (replace) {
            view.setResult(data);
        } else {
            view.appendResult(data, isNextPage);
        }
    }

    /**
     * Used when postResult is forced for a local result.
     */
    private void notifyLoadDone() {
        this.view.startSearch();
    }


    /**
     * Unlike notifyIndexChanged, leaves isSearching as it is.
     */
    private void notifyIndexUpdated(int index) {
        if (this.view != null) {
            this.view.insertMessage(currentResult, index);
        }
    }

    /**
     * Turns a live message into a minimal row for addNewMessageResult: only text, server id, sub
     * id and dialog id are copied, and the current keyword is attached. A message with no text
     * gives null.
     */
    private SearchResultItem toSearchResult(DefaultImplMessage msg) {
        if (msg == null) {
            return null;
        }
        String content = msg.getMsgType() == MsgTypeEnum.text.getValue() ?
                msg.getContent() : msg.getCaptionBean().getContent();

        if (TextUtils.isEmpty(content)) {
            return null;
        }

        SearchData data = new SearchData();
        data.mInfo = content;
        data.mMsgId = msg.getMsgServerId();
        data.mMsgSubId = msg.getSubId();
        data.setDialogId(msg.getDialogId());

        SearchResultItem item = new SearchResultItem();
        item.setSearchData(data);
        item.setKeyword(keyword);

        return item;
    }

    private void showSearchingHint() {
        callback.onKeywordChanged(ApplicationLoader.applicationContext.getString(com.im.R.string.searching));
    }


    /**
     * Shared by the SearchData builder and the message builders. Sender and text come from
     * searchData when it is given, else from the message. Display fields come, in order, from the
     * member being searched, a group member of the dialog, a stored contact, or the current user
     * when the sender is the current user; if none matches, the row gets no name. When no member
     * is found in a group dialog, the group name is also requested asynchronously, so a name may
     * arrive later.
     */
    private void fillResultInfo(SearchResultItem target, SearchData searchData, DefaultImplMessage msg, String query) {
        if (searchData == null && msg == null) {
            return;
        }
        long uid = 0;
        String content = "";
        if (searchData == null) {
            // An empty sender id becomes 0.
            uid = parseUserId(msg.getFromUserId());
            content = StringUtils2.getSearchableText(msg);
        } else {
            uid = searchData.mSender;
            content = searchData.mInfo;
        }
        IMTeamMember localMember = currentMember;
        ContactBean contact = null;

        if (currentMember == null) {
            // Uses the id parsed from targetId, not the preset group id that getGroupId prefers.
            int groupId = TeamUtils.parseGroupId(targetId);

            if (groupId > 0) {
                localMember = GroupManager.getInstance().getGroupMember(CurrentUser.getUserId(), groupId, uid);
            }

            if (localMember == null) {
                contact = ContactManager.getInstance(CurrentUser.getUserId()).getContactWithDbRead(uid);

                if (groupId > 0) {
                    ChatInfoManager.getInstance().getSingleNameFromGroupAsync(CurrentUser.getUserId(), groupId, (int) uid, new NameMapForwarder(this, target, uid));
                }
            }
        }

        target.setKeyword(query);
        target.setHighlightRanges(StringUtils2.findKeywordRanges(query, content, null));
        target.setSearchData(searchData);
        target.setTeamMember(localMember);

        if (localMember != null) {
            target.setUid(localMember.getUid());
            target.setShowName(localMember.getShowName());
            target.setAppLogicId(localMember.getAppLogicId());
        } else if (contact != null) {
            target.setUid(contact.getContactIdL());
            target.setShowName(contact.getDisplayName());
            target.setAppLogicId(contact.getNick());
        } else if (CurrentUser.getUserId() == uid) {
            target.setUid(CurrentUser.getUserId());
            target.setShowName(CurrentUser.getUserAddress());
            target.setAppLogicId(CurrentUser.getUserEmail());
        }
    }

    /**
     * Empty or null ids give 0; any other text goes to Long.parseLong, which throws
     * NumberFormatException on non-numeric text.
     */
    private long parseUserId(String fromUserId) {
        if (TextUtils.isEmpty(fromUserId)) {
            return 0;
        }
        return Long.parseLong(fromUserId);
    }

    /**
     * Shortcut that always passes false for the extra flag.
     */
    private MessageViewState buildRequest(String value, boolean nextPage, boolean remote, boolean global, long searchTime, boolean isContact, Message msg) {
        return buildSearchRequest(value, nextPage, remote, false, global, searchTime, isContact, msg);
    }

    /**
     * Packs a request; memberListSearch stays false here and is set afterwards by
     * openContactSearch.
     */
    private MessageViewState buildSearchRequest(String query, boolean nextPage, boolean remote, boolean unused, boolean global, long searchTime, boolean isContact, Message msg) {
        MessageViewState state = new MessageViewState();
        state.keyword = query;
        state.nextPage = nextPage;
        state.remote = remote;
        state.global = global;
        state.extraFlag = unused;
        state.searchTime = searchTime;
        state.message = msg;
        state.byContact = isContact;
        return state;
    }

    /**
     * Member-list search through SearchHelper with the MENTIONS filter for this dialog's group;
     * the callback runs onContactSearchDone.
     */
    private void searchContact(String keyword) {
        resetSearchState();

        LogUtils.debug(TAG, "start doSearchContact keyword = " + keyword + " isSearchNextPage = " + isNextPage + " mTotalCount = " + totalCount);
        SearchHelper.searchGroupMember(CurrentUser.getUserId(), getGroupId(), keyword, SearchGroupMembersReq.Filter.MENTIONS,
                (success, members) -> onContactSearchDone(keyword, success, members));
    }

    /**
     * Runs on the search thread for MSG_SEARCH_MESSAGE. With server search on and a connected TCP
     * client, one asynchronous request for all matches is sent, with the type filter from
     * toMessageFilter and an end time of now. Otherwise the local full-text index is counted and
     * paged synchronously.
     */
    private void searchMessage(String value) {
        resetSearchState();
        LogUtils.debug(TAG, "start doSearchMessage keyword = " + value + " isSearchNextPage = " + isNextPage);
        long start = System.currentTimeMillis();
        if (useServerSearch && TcpClient.getInstance(CurrentUser.getUserId()).getConnectState() == TcpClient.ConnectState.connected) {
            cancelSearchTask();

            List<String> targets = new ArrayList<>(1);
            targets.add(targetId);
            SearchParam request = new SearchParam();
            request.setDialogIds(targets);
            request.addFilter(toMessageFilter());
            request.setText(value);
            request.setEndTime(DateUtils2.getCurrentMillis());
            request.setCount(UNLIMITED_COUNT);

            searchTask = MsgManager.getInstance(CurrentUser.getUserId()).querySuperGroupMessagesMulti(request, result ->
                    onMessageSearchResult(value, result));
        } else {
            // When paging and fewer rows are loaded than the known total, the earlier count is
            // reused; otherwise the index is counted again.
            if (isNextPage && getResultCount() < totalCount) {

            } else {
                totalCount = (int) SearchApi.getInstance(CurrentUser.getUserId()).countByDialogAndType(COUNT_UUID_KEY, targetId, value, null, ftsType);
            }

            LogUtils.debug(TAG, "doSearchMessage search keyword=" + value + " totalCount = " + totalCount + ",speed time = " + (System.currentTimeMillis() - start));
            // The limit comes from clampPageSize: a total of 45 loads up to 45 rows in one query,
            // while a total of 120 loads a page of 30, with lastSearchTime as the time argument.
            List<SearchData> searchList = SearchApi.getInstance(CurrentUser.getUserId()).searchByKeyword(LIST_UUID_KEY, targetId, value,
                    ftsType, null, lastSearchTime, null, clampPageSize(totalCount));
            LogUtils.debug(TAG, "doSearchMessage search keyword=" + value + " result size = " + (searchList == null ? 0 : searchList.size()) + " data list,speed time = " + (System.currentTimeMillis() - start));
            // Builds, removes duplicates and finishes first; then publishResult clears isSearching
            // and notifies the view.
            SearchResult2 result = buildResults(searchList, null, value, totalCount, null, true);
            publishResult(result, false);
            LogUtils.debug(TAG, "end doSearchMessage keyword=" + value + " result size = " + (searchList != null ? searchList.size() : 0) + " mTotalCount = " + totalCount + " speed time = " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Same two paths as searchMessage, limited to one sender. The server request also carries
     * seenKeys as keywords. The local path filters both count and list by the sender, and uses the
     * list size as the total when the count is 0.
     */
    private void searchMessageByContact(String query, long contactId) {
        resetSearchState();
        LogUtils.debug(TAG, "start doSearchMessageByContact keyword = " + query + " userId = " + contactId + " isSearchNextPage = " + isNextPage + " mTotalCount = " + totalCount);
        if (useServerSearch && TcpClient.getInstance(CurrentUser.getUserId()).getConnectState() == TcpClient.ConnectState.connected) {
            cancelSearchTask();

            List<String> targets = new ArrayList<>(1);
            targets.add(targetId);
            List<Integer> senders = new ArrayList<>(1);
            senders.add((int) contactId);
            SearchParam request = new SearchParam();
            request.setSenders(senders);
            request.setDialogIds(targets);
            request.addFilter(toMessageFilter());
            request.setText(query);
            request.setEndTime(DateUtils2.getCurrentMillis());
            request.setCount(UNLIMITED_COUNT);
            request.setKeywords(seenKeys);

            searchTask = MsgManager.getInstance(CurrentUser.getUserId()).querySuperGroupMessagesMulti(request, result ->
                    onContactMessageResult(query, result));
        } else {
            if (isNextPage && getResultCount() < totalCount) {
                // no action
            } else {
                totalCount = (int) SearchApi.getInstance(CurrentUser.getUserId()).countByDialogAndType(COUNT_UUID_KEY, targetId, query, contactId > 0 ? Long.valueOf(contactId) : null, ftsType);
            }

            List<SearchData> searchList = SearchApi.getInstance(CurrentUser.getUserId()).searchByKeyword(LIST_UUID_KEY, targetId, query,
                    ftsType, String.valueOf(contactId), lastSearchTime, null, clampPageSize(totalCount));

            if (totalCount == 0 && searchList != null) {
                totalCount = searchList.size();
            }

            // isLast and isNextPage are true here, so the result is marked loading and finished,
            // and postResult is forced so that a local result starts the view search.
            SearchResult2 result = buildResultsFull(searchList, null, query, totalCount, null, true, true, true);
            postResult(result, false, true);
            LogUtils.debug(TAG, "doSearchMessageByContact result size = " + (searchList != null ? searchList.size() : 0));
        }
    }

    /**
     * Opens a hit from global search. It counts every match in the dialog, ignoring the type
     * filter, and then loads rows so the tapped message can be matched. A total up to
     * MAX_PAGE_SIZE is loaded with that total as the limit; a larger total is queried with the
     * hit's send time as the end time and no count limit. Example: a total of 40 gives limit 40,
     * equal to the total, so there is one plain query; a total of 120 gives limit 30, which
     * differs, so the end-time query runs.
     */
    private void searchMessageGlobal(String query, long endTime) {
        resetSearchState();
        long startTime = System.currentTimeMillis();
        totalCount = (int) SearchApi.getInstance(CurrentUser.getUserId()).countByDialog(COUNT_UUID_KEY, targetId, query, null);
        LogUtils.debug(TAG, "start doSearchMessageFromGlobal total count keyword = " + query + " endTime = " + endTime + " mTotalCount = " + totalCount + " speed time = " + (System.currentTimeMillis() - startTime));

        List<SearchData> searchList;
        int limitSize = clampPageSize(totalCount);
        if (totalCount == limitSize) {
            searchList = SearchApi.getInstance(CurrentUser.getUserId()).searchByKeyword(LIST_UUID_KEY, targetId, query,
                    ftsType, null, lastSearchTime, null, limitSize);
        } else {
            searchList = SearchApi.getInstance(CurrentUser.getUserId()).searchByKeyword(LIST_UUID_KEY, targetId, query,
                    ftsType, null, lastSearchTime, endTime, UNLIMITED_COUNT);
        }
        LogUtils.debug(TAG, "doSearchMessageFromGlobal search data,speed time = " + (System.currentTimeMillis() - startTime));

        // currentResult is passed as the anchor, so the built row whose SearchData equals the
        // hit's becomes the new currentResult.
        SearchResult2 result = buildResults(searchList, null, query, totalCount, currentResult, true);
        // The index is computed on the search thread before it is posted, so the main thread
        // receives a fixed value.
        int index = indexOfResult(currentResult);
        ApplicationUtil.getMainHandler().post(() -> notifyIndexChanged(index));

        if (searchList == null || searchList.isEmpty()) {
            return;
        }

        // If matches remain beyond the loaded rows, lastSearchTime moves back to the first row's
        // send time and a next-page search is queued.
        if (totalCount > searchList.size()) {
            lastSearchTime = Math.min(lastSearchTime, searchList.get(0).mSendTime);
            searchInternal(query, true, false);
        }
        LogUtils.debug(TAG, "end doSearchMessageFromGlobal result size = " + searchList.size() + " mTotalCount = " + totalCount + " speed time = " + (System.currentTimeMillis() - startTime));
    }

    /**
     * Ends a search round: resets needsRefresh and the cursor to 0, then tells the panel and posts
     * the count display.
     */
    private void finishSearch() {
        needsRefresh = false;
        currentIndex = 0;
        if (callback == null) {
            return;
        }

        callback.onModeChanged(false);
        ApplicationUtil.getMainHandler().post(this::showResultCount);
    }

    private void publishResult(SearchResult2 result, boolean finishSearching) {
        postResult(result, finishSearching, false);
    }

    /**
     * Clears isSearching and posts MSG_CHECK_NEXT, so a queued new message is added after the
     * search. Then one of three branches runs: remote results are set or appended in the view, a
     * forced local result starts the view search, and otherwise only the anchor's index is pushed,
     * which needs a currentResult.
     */
    private void postResult(SearchResult2 result, boolean finishSearching, boolean force) {
        if (searchHandler == null) {
            return;
        }
        this.isSearching = false;
        this.searchHandler.sendEmptyMessage(MSG_CHECK_NEXT);
        if (view != null && isRemote) {
            ApplicationUtil.getMainHandler().post(() -> notifyResultLoaded(finishSearching, result));
        } else if (force && view != null) {
            ApplicationUtil.getMainHandler().post(this::notifyLoadDone);
        } else {
            if (currentResult == null) {
                return;
            }
            int index = indexOfResult(currentResult);
            ApplicationUtil.getMainHandler().post(() -> notifyIndexUpdated(index));
        }
    }

    private void notifyKeywordChanged() {
        if (keyChangeListener != null) {
            keyChangeListener.onKeywordChanged();
        }
    }

    /**
     * Totals above MAX_PAGE_SIZE are fetched in pages of DEFAULT_PAGE_SIZE; smaller totals,
     * including 0, are used as the limit whole. Example: 51 gives 30, 50 gives 50, 0 gives 0. The
     * chosen value is kept in pageSize.
     */
    private int clampPageSize(int requested) {
        if (requested > MAX_PAGE_SIZE) {
            requested = DEFAULT_PAGE_SIZE;
        }
        pageSize = requested;
        return requested;
    }

    private void setMemberMode(boolean memberMode) {
        this.isMemberMode = memberMode;
    }

    /**
     * Static entry that routes a resolved name map to the given manager's bindSenderName.
     */
    public static void dispatchSenderName(ChatSearchManager manager, SearchResultItem target, long sender, String text, Map res) {
        manager.bindSenderName(target, sender, text, res);
    }

    /**
     * Maps the local type filter to the server filter: each type and its all variant share one
     * filter, audio maps to VOICE, and null or any other type gives null.
     */
    private SearchMessageReq.Filter toMessageFilter() {
        if (ftsType == null) {
            return null;
        }
        switch (ftsType) {
            case image:
            case allImage:
                return SearchMessageReq.Filter.IMAGE;
            case video:
            case allVideo:
                return SearchMessageReq.Filter.VIDEO;
            case music:
            case allMusic:
                return SearchMessageReq.Filter.AUDIO;
            case file:
            case allFile:
                return SearchMessageReq.Filter.FILE;
            case audio:
                return SearchMessageReq.Filter.VOICE;
            default:
                return null;
        }
    }

    public boolean isUseServerSearch() {
        return useServerSearch;
    }

    /**
     * The cursor can step forward while it is before the last row: with 10 rows, currentIndex
     * values 0 to 8 allow another step.
     */
    public boolean hasNext() {
        LogUtils.debug(TAG, "canNext mCurrentIndex = " + currentIndex);
        return currentIndex < getResultCount() - 1;
    }

    public boolean hasPrevious() {
        LogUtils.debug(TAG, "canPrevious mCurrentIndex = " + currentIndex);
        return currentIndex > 0;
    }


    /**
     * Reported only while no search is running.
     */
    public boolean hasMoreResults() {
        return mayHaveMore && !isSearching;
    }

    /**
     * Variant that returns rows through the callback instead of the view, and, unlike
     * searchMessage, it does not check useServerSearch. When the TCP client is connected, the
     * server is queried for this dialog, limited to the sender when contactId is positive, and the
     * answer arrives through onRemoteSearchResult. Otherwise the local index is counted and paged:
     * searchByUser without a sender, searchByDialog with one. These local paths go through the
     * shared builders, so they also replace searchResults, start the next pending request and
     * finish the round.
     */
    @WorkerThread
    public void searchSync(String text, long contactId, CallbackUtils.Callback2<List<SearchResultItem>> callback) {
        if (TcpClient.getInstance(CurrentUser.getUserId()).getConnectState() == TcpClient.ConnectState.connected) {
            cancelSearchTask();

            List<String> targets = new ArrayList<>(1);
            targets.add(targetId);

            List<Integer> senders = new ArrayList<>(1);
            if (contactId > 0) {
                senders.add((int) contactId);
            }

            SearchParam request = new SearchParam();
            request.setSenders(senders);
            request.setDialogIds(targets);
            request.addFilter(toMessageFilter());
            request.setText(text);
            request.setEndTime(DateUtils2.getCurrentMillis());
            request.setCount(UNLIMITED_COUNT);

            searchTask = MsgManager.getInstance(CurrentUser.getUserId()).querySuperGroupMessagesMulti(request, data ->
                    onRemoteSearchResult(text, callback, data));
        } else {
            if (contactId <= 0) {

                totalCount = (int) SearchApi.getInstance(CurrentUser.getUserId()).countByDialog(COUNT_UUID_KEY, targetId, text, contactId > 0 ? Long.valueOf(contactId) : null);

                long fetchLimit = clampPageSize(totalCount);
                List<SearchData> dataList = SearchApi.getInstance(CurrentUser.getUserId()).searchByUser(LIST_UUID_KEY, targetId, text,
                    DateUtils2.getServerNowMillis(), (int) fetchLimit);

                SearchResult2 result = buildResultsFromData(dataList, null, text, totalCount);

                if (callback != null) {
                    if (result == null || result.getMessages() == null) {
                        callback.onCallBack(Collections.emptyList());
                    } else {
                        callback.onCallBack(result.getMessages());
                    }
                }
            } else {
                totalCount = (int) SearchApi.getInstance(CurrentUser.getUserId()).countByDialog(COUNT_UUID_KEY, targetId, text, contactId > 0 ? Long.valueOf(contactId) : null);
                List<SearchData> dataList = SearchApi.getInstance(CurrentUser.getUserId()).searchByDialog(LIST_UUID_KEY, targetId, text, String.valueOf(contactId), DateUtils2.getServerNowMillis(), clampPageSize(totalCount));

                if (totalCount == 0 && dataList != null) {
                    totalCount = dataList.size();
                }

                SearchResult2 result = buildResultsFull(dataList, null, text, totalCount, null, true, true, true);
                if (callback != null) {
                    if (result == null || result.getMessages() == null) {
                        callback.onCallBack(Collections.emptyList());
                    } else {
                        callback.onCallBack(result.getMessages());
                    }
                }
            }
        }
    }

    /**
     * An empty keyword also clears rows, total and cursor through setKeyword.
     */
    public void clearSearch() {
        setKeyword("");
        currentMember = null;
    }

    public void clearResults() {
        if (searchResults != null) {
            searchResults.reset();
        }
    }

    /**
     * Computes highlight ranges of the current keyword inside one message. It returns null when
     * there is no keyword, no message, or a member filter whose uid differs from the sender. Each
     * part goes to the bucket named by its setter: shown text to name ranges, caption to remark
     * ranges, a file's display name to phone ranges, a location's address and place to email and
     * summary ranges, a poll's description to section ranges, and a lottery title to tag ranges.
     */
    public synchronized SearchResultBuckets matchHighlights(DefaultImplMessage message) {
        if (TextUtils.isEmpty(this.keyword) || message == null) {
            return null;
        }

        if (currentMember != null && currentMember.getUid() != parseUserId(message.getFromUserId())) {
            return null;
        }

        SearchResultBuckets bundle = new SearchResultBuckets();
        List<Pair2<Integer, Integer>> name2Keyword = StringUtils2.findKeywordRanges(this.keyword, message.getRealShowText(), null);
        if (name2Keyword != null && !name2Keyword.isEmpty()) {
            bundle.setNameRanges(name2Keyword);
        }

        if (message.hasCaption()) {
            List<Pair2<Integer, Integer>> subtext2Keyword = StringUtils2.findKeywordRanges(this.keyword, message.getCaptionBean().getContent(), null);
            if (subtext2Keyword != null && !subtext2Keyword.isEmpty()) {
                bundle.setRemarkRanges(subtext2Keyword);
            }
        }

        if (message.getMsgTypeEnum() == MsgTypeEnum.file) {
            FileAttachment attachment = (FileAttachment) message.getAttachment();
            List<Pair2<Integer, Integer>> summary2Keyword = StringUtils2.findKeywordRanges(this.keyword, attachment.getDisplayName(), null);
            if (summary2Keyword != null && !summary2Keyword.isEmpty()) {
                bundle.setPhoneRanges(summary2Keyword);
            }
        }

        if (message.getMsgTypeEnum() == MsgTypeEnum.location) {
            LocationAttachment attachment = (LocationAttachment) message.getAttachment();
            List<Pair2<Integer, Integer>> address2Keyword = StringUtils2.findKeywordRanges(this.keyword, attachment.getAddress(), null);
            List<Pair2<Integer, Integer>> place2Keyword = StringUtils2.findKeywordRanges(this.keyword, attachment.getPlace(), null);
            if (address2Keyword != null && !address2Keyword.isEmpty()) {
                bundle.setEmailRanges(address2Keyword);
            }
            if (place2Keyword != null && !place2Keyword.isEmpty()) {
                bundle.setSummaryRanges(place2Keyword);
            }
        }

        if (message.getMsgTypeEnum() == MsgTypeEnum.poll) {
            List<Pair2<Integer, Integer>> text2Keyword = StringUtils2.findKeywordRanges(this.keyword, message.getLocalMsgContentBean().getDesc(), null);

            List<SearchResultBuckets.RangeGroup> ranges = null;
            List<String> labels = message.getLocalMsgContentBean().getOptions();
            if (labels != null && !labels.isEmpty()) {
                ranges = new ArrayList<>();
                // Each matching poll option gets its own RangeGroup; an option at index 2 that
                // matches gives a group with position 2.
                for (int i = 0, count = labels.size(); i < count; i++) {
                    List<Pair2<Integer, Integer>> label2Keyword = StringUtils2.findKeywordRanges(this.keyword, labels.get(i), null);
                    if (label2Keyword != null && !label2Keyword.isEmpty()) {
                        SearchResultBuckets.RangeGroup group = new SearchResultBuckets.RangeGroup();
                        group.position = i;
                        group.ranges = label2Keyword;
                        ranges.add(group);
                    }
                }
            }

            if (text2Keyword != null && !text2Keyword.isEmpty()) {
                bundle.setSectionRanges(text2Keyword);
            }
            if (ranges != null && !ranges.isEmpty()) {
                bundle.setGroups(ranges);
            }
        }

        if (message.getMsgTypeEnum() == MsgTypeEnum.lottery) {
            List<Pair2<Integer, Integer>> desc2Keyword = StringUtils2.findKeywordRanges(this.keyword, message.getLocalMsgContentBean().getLotteryTitle(), null);
            // Stored even when no range was found.
            bundle.setTagRanges(desc2Keyword);
        }

        // Null again when no bucket received any ranges.
        if (bundle.hasResults()) {
            return bundle;
        }

        return null;
    }

    /**
     * Moves the cursor one step toward the front of the list. Example: 10 rows and currentIndex 2
     * become currentIndex 3, which maps to list index 10 - 3 - 1 = 6.
     */
    public SearchResultItem nextResult() {
        if (!hasNext()) {
            return null;
        }

        currentIndex = currentIndex + 1;
        int next = getResultCount() - currentIndex - 1;
        if (next < 0 || getResultCount() == 0 || next >= getResultCount()) {
            return null;
        }
        return currentResult = searchResults.getMessages().get(next);
    }

    public void notifyScrollNext() {
        if (this.view != null) {
            this.view.showResults();
        }
    }

    public void notifyScrollPrevious() {
        if (this.view != null) {
            this.view.cancelSearch();
        }
    }

    /**
     * Asks the view to remove the row at list index 0; nothing happens when there are no rows.
     */
    public void removeFirstResult() {
        if (searchResults == null || searchResults.getMessages() == null || searchResults.getMessages().isEmpty()) {
            return;
        }
        view.removeMessage(searchResults.getMessages().get(0));
    }

    /**
     * Opens a search limited to one sender: after the panel callback is closed, a member holding
     * only the uid and name is handed to the view.
     */
    public void openFromChatUser(long contactId, String text) {
        LogUtils.debug(TAG, "openSearchFromChatUser userId = " + contactId + " name = " + text);
        IMTeamMember contact = new IMTeamMember();
        contact.setUid(contactId);
        contact.updateShowName(text);
        if (callback != null) {
            callback.onClose();
        }
        if (this.view != null) {
            this.view.setMember(contact);
        }
    }

    /**
     * Out-of-range positions are ignored; a valid position hands its row to view.removeMessage.
     */
    public void selectResult(int target) {
        SearchResultItem item;
        if (target >= 0 && target < getResultCount()) {
            item = searchResults.getMessages().get(target);
        } else {
            item = null;
        }
        if (item != null && view != null) {
            view.removeMessage(item);
        }
    }

    /**
     * Entry from a global search hit. lastSearchTime restarts at server now. The hit becomes
     * currentResult with its highlight ranges, so the rebuilt list can re-find it, and its send
     * time travels to the search thread in the message bundle as the end time.
     */
    public void openFromGlobal(String query, SearchData searchData) {
        if (TextUtils.isEmpty(query) || searchData == null || searchHandler == null) {
            LogUtils.error(TAG, "openSearchFromGlobal data error,keyword is null or searchData is null");
            return;
        }

        isGlobal = true;
        isRemote = false;
        isNextPage = false;
        lastSearchTime = DateUtils2.getServerNowMillis();

        long endTime = searchData.mSendTime;
        removePendingCallbacks();
        currentMember = null;
        if (TextUtils.isEmpty(query)) {
            return;
        }

        if (view != null) {
            view.search(query);
        }

        currentResult = new SearchResultItem();
        currentResult.setKeyword(query);
        currentResult.setSearchData(searchData);
        currentResult.setHighlightRanges(StringUtils2.findKeywordRanges(query, searchData.mInfo, null));

        Message msg = searchHandler.obtainMessage();
        msg.what = MSG_OPEN_GLOBAL;
        msg.obj = query;
        Bundle bundle = new Bundle();
        bundle.putLong(END_TIME_KEY, endTime);
        msg.setData(bundle);

        MessageViewState state = buildRequest(query, isNextPage, isRemote, isGlobal, lastSearchTime, false, msg);

        enqueueSearch(state);
    }

    /**
     * Moves the cursor one step toward the end of the list. When more rows exist and the cursor is
     * below 3, a next-page search is queued first. Example: 10 rows, currentIndex 2 and hasMore
     * true: a page is requested, currentIndex becomes 1, and list index 10 - 1 - 1 = 8 is
     * returned.
     */
    public SearchResultItem previousResult() {
        if (!hasPrevious()) {
            return null;
        }
        if (0 == currentIndex) {
            currentIndex = getCurrentOffset();
        }

        if (currentIndex == 0) {
            return null;
        }

        if (hasMore && currentIndex < 3) {
            searchInternal(keyword, true, false);
        }
        currentIndex = currentIndex - 1;

        int previous = getResultCount() - currentIndex - 1;
        if (previous < 0 || getResultCount() == 0 || previous >= getResultCount()) {
            return null;
        }
        return currentResult = searchResults.getMessages().get(previous);
    }

    /**
     * Quits the search thread, cancels the message loop and drops the handler; after this, every
     * entry point that checks searchHandler does nothing.
     */
    public void release() {
        clearSearch();
        ftsType = null;
        if (searchThread != null) {
            searchThread.quit();
        }

        if (messageLoop != null) {
            messageLoop.cancel();
            messageLoop = null;
        }
        clearKeywordCache();
        removePendingCallbacks();
        searchHandler = null;
    }

    /**
     * Starts a first-page search, which resets the time and the seen keys.
     */
    public void refreshSearch(String keyword, boolean isRemote) {
        searchInternal(keyword, false, isRemote);
    }

    public void searchInternal(String searchKeyword, boolean isNextPage, boolean isRemote) {
        searchWithFlags(searchKeyword, isNextPage, isRemote, false);
    }

    public void searchWithFlags(String searchKeyword, boolean isNextPage, boolean isRemote, boolean isGlobal) {
        doSearch(searchKeyword, isNextPage, isRemote, isGlobal, false);
    }

    public void notifyLoading() {
        if (view != null) {
            view.clearResults();
        }
    }

    /**
     * Common entry for keyword searches. A first page resets lastSearchTime to server now and
     * clears seen keys; a next page keeps the time left by the previous page. The member filter is
     * always dropped, and a changed keyword also empties seenKeys.
     */
    public void doSearch(String searchKeyword, boolean isNextPage, boolean isRemote, boolean isGlobal, boolean shouldLoading) {
        if (searchHandler == null) {
            return;
        }
        this.isNextPage = isNextPage;
        this.isRemote = isRemote;
        if (isNextPage == false) {
            lastSearchTime = DateUtils2.getServerNowMillis();
            clearKeywordCache();
        }
        removePendingCallbacks();
        currentMember = null;
        Message msg = searchHandler.obtainMessage();
        msg.what = MSG_SEARCH_MESSAGE;
        msg.obj = searchKeyword;

        if (!TextUtils.equals(keyword, searchKeyword)) {
            seenKeys.clear();
        }

        // The request carries the current time value; processNextSearch copies it back when the
        // request runs.
        MessageViewState state = buildSearchRequest(searchKeyword, this.isNextPage, isRemote, false, isGlobal, lastSearchTime, false, msg);

        enqueueSearch(state);
    }

    public String getConversationName() {
        return conversation.getNormalizedDialogId();
    }

    /**
     * Cursor position within the full total, counting rows that are not loaded. A total below the
     * loaded count is first raised to it. Example: total 25, 10 loaded and currentIndex 3 give 3 +
     * 15 = 18.
     */
    public int getCurrentOffset() {
        int resultCount = getResultCount();
        if (totalCount < resultCount) {
            totalCount = getResultCount();
        }

        int offset = totalCount - resultCount;

        return currentIndex + offset;
    }

    /**
     * Member-list search. It is marked remote so its result replaces the view's list, and
     * memberListSearch lets an empty keyword pass processNextSearch.
     */
    public void openContactSearch(String keyword) {
        if (searchHandler == null) {
            return;
        }

        isRemote = true;
        isNextPage = false;
        removePendingCallbacks();
        currentMember = null;

        Message msg = searchHandler.obtainMessage();
        msg.what = MSG_SEARCH_CONTACT;
        msg.obj = keyword;

        MessageViewState state = buildRequest(keyword, isNextPage, isRemote, false, 0L, false, msg);
        state.memberListSearch = true;

        enqueueSearch(state);
    }

    public String getTargetId() {
        return targetId;
    }

    /**
     * A positive preset id takes priority; otherwise the id is parsed from targetId.
     */
    public int getGroupId() {
        if (presetGroupId > 0) {
            return (int) presetGroupId;
        }
        return TeamUtils.parseGroupId(targetId);
    }

    /**
     * Searches one sender's messages. It is skipped when the stored result is still marked loading
     * for the same keyword and no type change has asked for a refresh. Seen keys are always
     * cleared, a first page resets the time, and the byContact flag lets an empty keyword run.
     */
    public void searchMember(IMTeamMember member, String keyword, boolean isNextPage, boolean isRemote) {
        if (searchHandler == null) {
            return;
        }

        if (searchResults != null && searchResults.isLoading() && TextUtils.equals(keyword, this.keyword) && !needsRefresh) {
            return;
        }

        this.isNextPage = isNextPage;
        this.isRemote = isRemote;
        seenKeys.clear();

        if (!isNextPage) {
            lastSearchTime = DateUtils2.getServerNowMillis();
        }

        currentMember = member;
        removePendingCallbacks();

        Message msg = searchHandler.obtainMessage();
        msg.what = MSG_SEARCH_MEMBER;
        msg.obj = keyword;

        MessageViewState state = buildRequest(keyword, isNextPage, isRemote, false, lastSearchTime, true, msg);

        enqueueSearch(state);
    }

    public void setFilterByMember(boolean filterByMember) {
        this.filterByMember = filterByMember;
    }

    public int getUnlimitedCount() {
        return UNLIMITED_COUNT;
    }

    public void setSearchEnabled(boolean enabled) {
        searchEnabled = enabled;
    }

    public SearchResult2 getSearchResult() {
        return searchResults;
    }

    public void setCallback(SearchPanelListener callback) {
        this.callback = callback;
    }

    public IMTeamMember getCurrentMember() {
        return currentMember;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * Changing the type makes the next searchMember run even for the same keyword.
     */
    public void setSearchType(SearchApi.FtsMsgType fileType) {
        this.needsRefresh = true;
        this.ftsType = fileType;
        seenKeys.clear();

        if (this.view != null) {
            this.view.setSearchType(fileType);
        }
    }

    public SearchApi.FtsMsgType getSearchType() {
        return ftsType;
    }

    public void setView(SearchController view) {
        this.view = view;
    }

    public void setUseServerSearch(boolean useServerSearch) {
        this.useServerSearch = useServerSearch;
    }

    /**
     * 0 when the list is null.
     */
    public int getResultCount() {
        return searchResults.getMessages() == null ? 0 : searchResults.getMessages().size();
    }

    public void notifyListChanged() {
        if (this.view != null) {
            this.view.loadMore();
        }
    }

    public long getTotalCount() {
        return totalCount;
    }

    /**
     * Sets the cursor to -1, clears the rows, and switches member mode on both the manager and the
     * view.
     */
    public void reloadWithMode(boolean enabled) {
        currentIndex = -1;
        clearResults();
        setMemberMode(enabled);
        if (view != null) {
            view.setSearchEnabled(enabled);
        }
    }

    /**
     * indexEnabled stays as it was when there is no ChatIndexManager for the current user.
     */
    public void loadIndexState() {
        ChatIndexManager manager = ChatIndexManager.getInstance(CurrentUser.getUserId());
        if (manager != null) {
            indexEnabled = manager.isIndexingOrNoIndex(targetId);
        }
    }

    /**
     * Makes result the cursor and returns its position in the full total: currentIndex counts from
     * the end of the list, and rows not loaded are added as an offset. Example: 10 loaded, the
     * result at list index 7, total 25: currentIndex 2, offset 15, returns 17. A result not in the
     * list gets -1 from indexOf, so currentIndex equals the row count. Returns -1 for a null
     * result or an empty list.
     */
    public int indexOfResult(SearchResultItem result) {
        if (searchResults.getMessages() == null || searchResults.getMessages().isEmpty()) {
            return -1;
        }
        if (result == null) {
            return -1;
        }
        currentResult = result;
        currentIndex = getResultCount() - searchResults.getMessages().indexOf(result) - 1;
        if (totalCount < getResultCount()) {
            totalCount = getResultCount();
        }

        int offset = totalCount - getResultCount();

        return currentIndex + offset;
    }

    /**
     * Listeners are told in every case; an empty keyword also clears rows, total and cursor.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        notifyKeywordChanged();
        if (TextUtils.isEmpty(keyword)) {
            totalCount = 0;
            currentIndex = 0;
            if (searchResults != null) {
                searchResults.clearMessages();
                searchResults.setTotal(0);
                searchResults.setKeyword(keyword);
            }
        }
    }

    /**
     * Listeners hear only a real change, and rows stay untouched.
     */
    public void updateKeyword(String keyword) {
        boolean sameKeyword = TextUtils.equals(this.keyword, keyword);
        this.keyword = keyword;
        if (!sameKeyword) {
            notifyKeywordChanged();
        }
    }

    public void setOnSearchKeyChangeListener(OnSearchKeyChangeListener listener) {
        this.keyChangeListener = listener;
    }

    public boolean hasMoreRemote() {
        return hasMore;
    }

    /**
     * Replaces the rows from outside the search thread. A new keyword resets paging and is pushed
     * to the view, and listeners are told only when a view exists. The total becomes the stored
     * row count before finishSearch runs.
     */
    public void setResults(String keyword, List<SearchResultItem> results) {
        if (!TextUtils.equals(keyword, this.keyword)) {
            this.keyword = keyword;
            isNextPage = false;
            if (view != null) {
                view.setKeyword(keyword);
                notifyKeywordChanged();
            }
        }

        if (searchResults == null) {
            return;
        }

        searchResults.setKeyword(keyword);
        searchResults.setMessages(results);
        totalCount = searchResults.getMessageCount();
        finishSearch();
    }

    public boolean isGlobal() {
        return isGlobal;
    }

    /**
     * Rebuilds rows from data loaded elsewhere. A new keyword recounts the dialog's matches,
     * limited to the sender given as text when id is non-empty, and always rebuilds. The same
     * keyword keeps the caller's paging flag and rebuilds unless member mode is on with an empty
     * view keyword.
     */
    public void refreshResults(String query, List<SearchData> rows, String id, boolean isNextPage) {
        boolean keywordChanged = !TextUtils.equals(query, this.keyword);
        boolean shouldBuild;
        if (keywordChanged) {
            totalCount = (int) SearchApi.getInstance(CurrentUser.getUserId()).countByDialog(COUNT_UUID_KEY, targetId, query, TextUtils.isEmpty(id) ? null : Long.valueOf(id));

            keyword = query;
            this.isNextPage = false;

            shouldBuild = true;
            if (view != null) {
                view.setKeyword(query);
                notifyKeywordChanged();
            }
        } else {
            this.isNextPage = isNextPage;
            String text = view != null ? view.getSearchKeyword() : null;
            shouldBuild = !isMemberMode || !TextUtils.isEmpty(text);
        }

        if (shouldBuild) {
            buildResultsFromData(rows, null, query, totalCount);
        }
    }

    /**
     * True only for an existing group conversation.
     */
    public boolean isConversationValid() {
        if (conversation == null || !conversation.isGroupChat()) {
            return false;
        }
        return true;
    }

    public boolean isIndexEnabled() {
        return indexEnabled;
    }

    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    public boolean isMemberMode() {
        return isMemberMode;
    }

    public boolean isSearching() {
        return isSearching;
    }

    /**
     * Turns a server response into rows; it is synchronized on this manager, like matchHighlights.
     * A null list returns the current results untouched and starts nothing. Messages are reversed
     * in place. Each row gets the conversation, the matching child messages when the message has
     * decrypted children, the sender and highlights, and its key goes into seenKeys. Then the
     * total becomes the stored row count, duplicates are dropped, the cursor is re-found, the next
     * request starts and the round finishes.
     */
    private synchronized SearchResult2 buildResultsFromMessages(List<DefaultImplMessage> messages, String query) {
        if (messages == null) {
            return searchResults;
        }
        Collections.reverse(messages);
        List<SearchResultItem> entries = new ArrayList<>();
        for (DefaultImplMessage msg : messages) {
            SearchResultItem item = new SearchResultItem(msg, query);
            item.setConversation(conversation);
            if (msg.childDecryptedConvertedPair != null && msg.childDecryptedConvertedPair.first != null && !((List) msg.childDecryptedConvertedPair.first).isEmpty()) {
                item.addMessages(SearchHelper.filterMessagesByPattern(msg.childDecryptedConvertedPair.first,
                        SearchIndex.toSearchTerms(query),
                        4));
            }
            fillResultInfo(item, null, msg, query);
            entries.add(item);

            seenKeys.add(MessageKeys.buildMessageKey(msg));
        }
        searchResults.clearMessages();
        if (isNextPage) {
            searchResults.addMessages(entries);
        } else {
            searchResults.setMessages(entries);
        }

        // Server results count as having more only when exactly UNLIMITED_COUNT rows came back;
        // then lastServerMsgId takes the first message's id after the reversal.
        hasMore = entries.size() == UNLIMITED_COUNT;
        mayHaveMore = entries.size() == UNLIMITED_COUNT;

        if (hasMore) {
            lastServerMsgId = messages.get(0).getMsgServerId();
        }

        totalCount = searchResults.getMessageCount();
        searchResults.setKeyword(query);

        if (!entries.isEmpty()) {
            removeDuplicates();

            if (this.currentResult != null) {
                indexOfResult(this.currentResult);
            }
        }

        processNextSearch();
        finishSearch();
        return searchResults;
    }

    /**
     * Starts one background loop that drains messageQueue into checkNewMessage; a second call
     * returns while a loop exists and is not being canceled. poll does not block, so an empty
     * queue yields null, which checkNewMessage drops. While messageQueue is null the loop sleeps
     * one second per turn.
     */
    private void startMessageLoop() {
        if (messageLoop != null && !messageLoop.isCanceling()) {
            return;
        }
        messageLoop = new TaskRunner.ThreadTask() {
            private boolean running = true;

            // Stops the while loop at its next check, as well as canceling the task.
            @Override
            public void cancel() {
                running = false;
                super.cancel();
            }

            @Override
            public void run() {
                while (running) {
                    if (messageQueue == null) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            LogUtils.logException(e);
                        }
                    } else {
                        DefaultImplMessage msg = messageQueue.poll();
                        checkNewMessage(msg);
                    }
                }
            }
        };
        TaskRunner.execute(messageLoop);
    }

    private SearchResult2 buildResultsFromData(List<SearchData> source, List<MemberItemModel> members, String query, long total) {
        return buildResults(source, members, query, total, null, true);
    }

    /**
     * Clears the anchor and, when a panel is attached, shows the searching text on the main
     * thread.
     */
    private void resetSearchState() {
        currentResult = null;
        if (callback != null) {
            ApplicationUtil.getMainHandler().post(this::showSearchingHint);
        }
    }

    /**
     * Full builder with the loading and finished flags set to false.
     */
    private SearchResult2 buildResults(List<SearchData> source, List<MemberItemModel> members, String query, long total, SearchResultItem anchor, boolean finish) {
        return buildResultsFull(source, members, query, total, anchor, finish, false, false);
    }

    /**
     * Turns local index rows and member rows into result rows and stores them. Rows whose UUID is
     * in the set from getUncombinedUuids are skipped, and each skipped row lowers totalCount by
     * one. Combined messages get their matching inner messages attached. When a page is full,
     * meaning its size equals pageSize, lastSearchTime moves back to the oldest send time in it.
     */
    private SearchResult2 buildResultsFull(List<SearchData> source, List<MemberItemModel> members, String query, long total, SearchResultItem anchor, boolean isClick, boolean isLast, boolean isNextPage) {

        List<SearchResultItem> entries = new ArrayList<>();
        Set<String> merged = CombinedSearchFilterKt.getUncombinedUuids(CurrentUser.getUserId(), Collections.singletonList(ftsType), source);
        if (source != null && !source.isEmpty()) {
            for (SearchData data : source) {
                if (merged.contains(data.mUUID)) {
                    totalCount--;
                    continue;
                }

                SearchResultItem entry = new SearchResultItem();
                fillResultInfo(entry, data, null, query);
                entry.setConversation(conversation);

                if (data.isCombinedMessage()) {
                    entry.addMessages(SearchHelper.searchMessagesInDialog(CurrentUser.getUserId(), data,
                            SearchIndex.toSearchTerms(query),
                            4));
                }

                // Example: pageSize 30, 30 rows with send times down to 7000, and lastSearchTime
                // 9000: the value ends at 7000. A page of 12 rows leaves it unchanged.
                if (source.size() == pageSize) {
                    lastSearchTime = Math.min(lastSearchTime, data.mSendTime);
                }

                entries.add(entry);

                // The row whose SearchData equals the anchor's becomes currentResult; this is how
                // an opened global hit is found again.
                if (anchor != null && anchor.getSearchData() != null && anchor.getSearchData().equals(data)) {
                    currentResult = entry;
                }
            }

            searchResults.setTotal(totalCount);

            // Example: 30 rows with total 120 set both flags true; 12 rows with total 12 set both
            // false.
            hasMore = source.size() < totalCount;
            mayHaveMore = source.size() == DEFAULT_PAGE_SIZE;
        }

        if (members != null && !members.isEmpty()) {
            // Members are walked from last to first. With filterByMember set, only the current
            // user's own entry is kept, and each row records whether that uid is hidden in the
            // group.
            for (int i = members.size() - 1; i >= 0; i--) {
                MemberItemModel model = members.get(i);
                if (!filterByMember || StringUtils2.isEqual(model.getId(), CurrentUser.getUserId())) {
                    SearchResultItem entry = new SearchResultItem();
                    entry.setTeamMember(model.getMember());
                    boolean hidden = GroupMemberUtils.isSpecificUidHidden(CurrentUser.getUserId(), getGroupId(),
                            Integer.parseInt(model.getId()));
                    entry.setHighlighted(hidden);
                    entries.add(entry);
                }
            }
        }

        // Append or replace follows the isNextPage field set by the request, while the isNextPage
        // parameter only feeds setFinished.
        if (this.isNextPage) {
            searchResults.addMessages(entries);
        } else {
            searchResults.setMessages(entries);
        }

        // A true loading flag here is what lets searchMember skip a repeat of the same keyword.
        searchResults.setLoading(isLast);
        searchResults.setFinished(isNextPage);
        searchResults.setKeyword(query);

        if (!entries.isEmpty()) {
            // The passed total overwrites the value set above; removing duplicates afterwards can
            // still lower totalCount.
            searchResults.setTotal(total);
            removeDuplicates();

            if (currentResult != null) {
                indexOfResult(currentResult);
            }
        }

        // Starts the request that arrived while this one ran; finishSearch runs afterwards only
        // when isClick is true.
        processNextSearch();

        if (isClick) {
            finishSearch();
        }
        return searchResults;
    }

    /**
     * All searches run one after another on this single thread. Each message code maps to one
     * search, and the keyword in msg.obj becomes the current keyword before that search runs.
     */
    private void initSearchThread() {
        searchThread = new HandlerThread("doChatSearch");
        searchThread.start();
        searchHandler = new Handler(searchThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_SEARCH_MESSAGE:
                        keyword = (String) msg.obj;
                        searchMessage(keyword);
                        notifyKeywordChanged();
                        break;
                    case MSG_SEARCH_CONTACT:
                        keyword = (String) msg.obj;
                        searchContact(keyword);
                        break;
                    case MSG_SEARCH_MEMBER:
                        // A member search with no member, or with a uid that is not positive, is
                        // skipped: searching ends and the next request is tried.
                        if (currentMember == null || currentMember.getUid() <= 0) {
                            isSearching = false;
                            processNextSearch();
                            return;
                        }
                        keyword = (String) msg.obj;
                        searchMessageByContact(keyword, currentMember.getUid());
                        notifyKeywordChanged();
                        break;
                    case MSG_OPEN_GLOBAL:
                        keyword = (String) msg.obj;
                        long endTime = msg.getData().getLong(END_TIME_KEY);
                        searchMessageGlobal(keyword, endTime);
                        notifyKeywordChanged();
                        break;
                    // Adds one queued new message per MSG_CHECK_NEXT, and only while a keyword is
                    // set.
                    case MSG_CHECK_NEXT:
                        if (TextUtils.isEmpty(keyword) || checkQueue == null) {
                            return;
                        }
                        addNewMessageResult(checkQueue.poll());
                        break;
                }
            }
        };
    }

    /**
     * Creates the unbounded queue and starts the loop on first use, then queues the message.
     */
    private void enqueueMessage(DefaultImplMessage msg) {
        if (messageQueue == null) {
            messageQueue = new LinkedBlockingQueue<>();
            startMessageLoop();
        }

        try {
            messageQueue.put(msg);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Adds a live message as a row, moves the time back if the message is older, counts it in the
     * total, drops duplicates and re-finds the cursor.
     */
    private void addNewMessageResult(DefaultImplMessage msg) {
        if (msg == null) {
            return;
        }
        searchResults.addMessage(toSearchResult(msg));
        updateSearchTime(msg.getTime());
        totalCount += 1;
        removeDuplicates();

        indexOfResult(currentResult);
    }

    /**
     * Drops rows equal to an earlier one, as judged by SearchResultItem's equals and hashCode.
     * Kept rows are inserted at the front, and the natural sort then sets the order. totalCount
     * falls by the number of rows dropped. Example: rows A, B, A, C keep C, B, A before sorting,
     * and 4 minus 3 makes the total one lower.
     */
    private void removeDuplicates() {
        if (searchResults == null || searchResults.getMessages() == null || searchResults.getMessages().isEmpty()) {
            return;
        }

        Set<SearchResultItem> unique = new HashSet<>();

        List<SearchResultItem> list = new ArrayList<>();
        for (SearchResultItem item : searchResults.getMessages()) {
            if (unique.add(item)) {
                list.add(0, item);
            }
        }

        int before = getResultCount();
        searchResults.setMessages(list);
        int after = getResultCount();
        int diff = before - after;
        totalCount = totalCount - diff;

        Collections.sort(searchResults.getMessages());
    }

    /**
     * Told whenever the search keyword is set or changes.
     */
    public interface OnSearchKeyChangeListener {
        void onKeywordChanged();
    }
}
