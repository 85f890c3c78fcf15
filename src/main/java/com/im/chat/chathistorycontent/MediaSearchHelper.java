/*
 * Runs chat-history searches on a background HandlerThread, either for people (group members or
 * the two chat participants) or for typed messages (media, file, link, audio, voice), and hands
 * results to the UI on the main thread. The public start methods drop any pending work and post a
 * message. The handler clears the shared contact list, then runs contact search or message search.
 * Message search queries the server for type-1 groups when the network is connected, and the local
 * full-text index otherwise. It accumulates pages per search type in stateMap under lock. A result
 * reaches the page only if the search is not cancelled and its request tag still equals
 * lastRequestTime.
 */
package com.im.chat.chathistorycontent;

import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.search.SearchApi;
import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NetworkUtils;
import com.im.chat.chathistorycontent.bean.BaseShow;
import com.im.chat.chathistorycontent.bean.MultiItemBean;
import com.im.chat.chathistorycontent.bean.PhotoBean;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.MemberItemModel;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.imMsgCenter.MediaLoadManager;
import com.im.chat.message.imMsgCenter.MessageQuery;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.RecentConversationKt;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.im.search.SearchHelper;
import com.im.search.chat.SearchResultItem;
import com.im.search.chat.calendar.DateUtils2;

import im.chat.SearchMessageReq;
import im.group.SearchGroupMembersReq;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaSearchHelper {

    /**
     * Handler message codes; handleMessage dispatches on these, and any other value does nothing.
     */
    public static final int MSG_CONTACT_SEARCH = 1;
    public static final int MSG_MESSAGE_SEARCH = 2;
    private static final String TAG = "MediaSearchHelper";
    private final String searchTag = TAG + "_search";
    /**
     * Bundle key under which startMsgSearch stores its request time; handleMessage reads it back
     * and passes it on as the request tag.
     */
    private final String timeKey = "TTK";
    private final String chatId;
    private final boolean isGroupChat;
    private final long peerId;
    private final boolean isSingleChat;
    /**
     * Used both as the per-query limit and as the hasMore test: a page returning at least 50 hits
     * is assumed to have more behind it.
     */
    private final int pageSize = 50;
    /**
     * Delay before a message search runs. Every start call first removes pending messages, so of
     * several calls within 200 ms only the last one runs.
     */
    private final int debounceMillis = 200;
    /**
     * Contact and member results. The handler thread writes them and the main thread copies them,
     * always while synchronized on this list itself.
     */
    private final List<SearchResultItem> resultList = new ArrayList<>();
    /**
     * Guards stateMap and the SearchState objects inside it, which the handler thread writes and
     * the main thread reads.
     */
    private final Object lock = new Object();
    /**
     * Paging state per search type, keyed by SearchType ordinal, so each tab keeps its own cursor
     * and items.
     */
    private final HashMap<Integer, SearchState> stateMap = new HashMap<>();
    private Calendar startCalendar;
    private Calendar endCalendar;
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Held weakly so the helper does not keep a destroyed fragment alive; every use goes through
     * getFragment, which may return null.
     */
    private WeakReference<HistoryFileFragment> fragmentRef;
    /**
     * Its getPath value is sent as the sender id filter for message searches.
     */
    private PhotoBean filterProvider;
    private SearchType searchType = SearchType.SearchMedia;
    private MediaSearchView searchView;
    /**
     * Volatile because the UI thread sets it and the handler thread reads it in appendMsgResults.
     */
    private volatile boolean cancelled;
    /**
     * Set on each startMsgSearch and carried through the search as its tag, so results from an
     * older request can be recognised.
     */
    private long lastRequestTime = 0;

    public MediaSearchHelper(String chatId, boolean isGroupChat, long peerId, boolean isSingleChat) {
        this.chatId = chatId;
        this.isGroupChat = isGroupChat;
        this.peerId = peerId;
        this.isSingleChat = isSingleChat;
        initHandler();
    }

    /**
     * True only for a group whose team record has group type 1; an id that does not parse to a
     * positive group id, or a missing team, gives false.
     */
    private boolean isLargeGroup(long ownerId, String convId) {
        int gid = TeamUtils.parseGroupId(convId);
        IMTeam team = gid > 0 ? GroupManager.getInstance().getGroupWithOption(ownerId, gid, true) : null;
        return team != null && team.getGroupType() == 1;
    }

    /**
     * 联系人结果返回后处理数据并刷新UI
     */
    private void onContactsLoaded(Boolean hasMore, List<MemberItemModel> items) {
        // Callback for the asynchronous group-member search; it appends the members and posts a
        // copy of the list to the view.
        addMemberResults(items);
        postRefreshView();
    }

    /**
     * 统一刷新UI，防 null
     */
    private void refreshView() {
        if (searchView == null || resultList == null) return;
        searchView.setDataList(resultList);
    }

    /**
     * 在主线程把当前类型的结果交给页面
     */
    private void deliverMsgResult(long requestTag) {
        LogUtils.debug(TAG, "notifyMsgResult");
        // Drops stale or cancelled results. If a search tagged 1000 is still running when a new
        // request sets lastRequestTime to 1150, the older result arrives with 1000 and is ignored.
        if (cancelled || lastRequestTime != requestTag) return;
        synchronized (lock) {
            // No state for the current type means nothing was found, so an empty list is applied
            // to clear the page.
            SearchState state = stateMap.get(searchType.ordinal());
            HistoryFileFragment fragment = getFragment();
            if (state != null) {
                if (fragment != null) {
                    fragment.applySearchResults(state.displayItems);
                }
            } else {
                if (fragment != null)
                    fragment.applySearchResults(new ArrayList<>());
            }
        }
    }

    /**
     * 查询回调：成功时追加结果，并打开 ConditionVariable
     */
    private static void collectMsgResult(List<DefaultImplMessage> collector, ConditionVariable cv, MessageQuery.QueryResult result) {
        // Opens the ConditionVariable on failure too. Otherwise the blocked handler thread in
        // searchRemoteMessages would never resume.
        if (result.isSuccess()) {
            collector.addAll(result.getMessageList());
        }
        cv.open();
    }

    /**
     * 通知页面刷新
     */
    private void notifyFragmentRefresh() {
        HistoryFileFragment fragment = getFragment();
        if (fragment != null) {
            fragment.refreshData2();
        }
    }

    /**
     * Joins the fragment's current items with a newly built page. If the tag of the first page's
     * second-to-last item equals the tag of the next page's first item, that next-page item is
     * dropped. The first page's last item is then removed and the rest appended in place. Example:
     * tags [X, Y, Z] plus [Y, W] give [X, Y, W]. With two or fewer first-page items, s1 stays
     * empty, so nothing is dropped unless the next tag is also empty.
     */
    private List<MultiItemBean<BaseShow>> mergeResults(List<MultiItemBean<BaseShow>> firstPage, List<MultiItemBean<BaseShow>> nextPage) {
        if (nextPage == null || nextPage.size() == 0) {
            return (firstPage == null ? new ArrayList<>() : firstPage);
        }
        String s1 = "";
        if (firstPage != null && firstPage.size() > 2) {
            s1 = firstPage.get(firstPage.size() - 2).getTag();
        }
        if (!nextPage.isEmpty()) {
            MultiItemBean<BaseShow> m2 = nextPage.get(0);
            String s2 = m2.getTag();
            if (s1.equals(s2)) {
                nextPage.remove(0);
            }
        }
        if (firstPage != null && firstPage.size() > 0) {
            firstPage.remove(firstPage.size() - 1);
        }
        firstPage.addAll(nextPage);
        return firstPage;
    }

    private void postRefreshView() {
        // Copies under the list's lock so the main thread renders a fixed snapshot while the
        // handler thread may clear or refill resultList.
        final List<SearchResultItem> snapshot;
        synchronized (resultList) {
            snapshot = new ArrayList<>(resultList);
        }
        ApplicationUtil.runOnMain(() -> {
            if (searchView != null) searchView.setDataList(snapshot);
        });
    }

    /**
     * 切换到主线程分发消息结果
     */
    private void postMsgResult(long requestTag) {
        ApplicationUtil.runOnMain(() -> deliverMsgResult(requestTag));
    }

    /**
     * Full-text search of the local index. A topic-category conversation searches all its topic
     * dialog ids, an empty chatId passes a null id list, and any other chat searches only chatId.
     * Index hits are then loaded as message objects.
     */
    private void searchLocalMessages(long userId, String senderId, String queryText, Long startMillis, Long endMillis) {
        boolean hasTopic;
        Conversation conversation = ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(chatId, !isSingleChat);
        List<String> dialogIds;
        hasTopic = conversation != null && conversation.isTopicCategoryDialog();
        if (hasTopic) {
            dialogIds = new ArrayList<>();
            Map<String, ?> topicList = RecentConversationKt.getTopicsMap(conversation);
            if (topicList.size() > 0) {
                Set<String> keysSet = topicList.keySet();
                dialogIds.addAll(keysSet);
            }

        } else if (TextUtils.isEmpty(chatId)) {
            dialogIds = null;
        } else {
            dialogIds = new ArrayList<>();
            dialogIds.add(chatId);
        }
        List<SearchData> indexData = SearchApi.getInstance(CurrentUser.getUserId()).searchByTypes(
                searchTag,
                dialogIds,
                queryText,
                getFtsMsgType(),
                senderId,
                startMillis,
                endMillis,
                pageSize);
        if (indexData != null && !indexData.isEmpty()) {
            List<DefaultImplMessage> messages = MediaLoadManager.getMessagesForFts(userId, indexData, getFtsMsgType());
            // The next cursor is the last hit's send time plus 1. hasMore is judged by the number
            // of index hits, not by how many messages loaded.
            appendMsgResults(messages, indexData.size(), (indexData.get(indexData.size() - 1)).mSendTime + 1);
        }
    }

    /**
     * Server-side search used for large groups. It builds a query of up to pageSize messages
     * before the cursor, adds a filter for the current type, and waits synchronously for the
     * callback.
     */
    private void searchRemoteMessages(long userId, String senderId, String queryText, Long startMillis, Long endMillis) {
        List<DefaultImplMessage> collector = new ArrayList<>();
        MessageQuery.QueryParam param = new MessageQuery.QueryParam()
                .setDialogId(chatId).setText(queryText).setIncludeTarget(false).setCountBefore(pageSize);
        if (senderId != null) {
            // The sender id must be numeric here, since it is parsed as an int.
            param.setSender(Integer.parseInt(senderId));
        }
        // Each bound of the time range is applied only when it is present.
        if (startMillis != null) {
            param.setStartTime(startMillis);
        }
        if (endMillis != null) {
            param.setEndTime(endMillis);
        }
        if (searchType == SearchType.SearchFile) {
            param.addFilters(SearchMessageReq.Filter.FILE);
        } else if (searchType == SearchType.SearchAudio) {
            param.addFilters(SearchMessageReq.Filter.AUDIO);
        } else if (searchType == SearchType.SearchLink) {
            param.addFilters(SearchMessageReq.Filter.LINK);
        } else if (searchType == SearchType.SearchVoice) {
            param.addFilters(SearchMessageReq.Filter.VOICE);
        } else {
            // Media, and any type not listed above, asks for both images and videos.
            param.addFilters(SearchMessageReq.Filter.IMAGE, SearchMessageReq.Filter.VIDEO);
        }
        final ConditionVariable cv = new ConditionVariable();
        MsgManager.getInstance(userId).querySuperGroupMessages(param, result -> collectMsgResult(collector, cv, result));
        // Blocks the handler thread until collectMsgResult opens the condition, so searches queued
        // behind this one wait for it.
        cv.block();
        if (!collector.isEmpty()) {
            appendMsgResults(collector, collector.size(), (collector.get(collector.size() - 1)).getTime() + 1);
        }
    }


    private void clearResults() {
        if (resultList != null) {
            synchronized (resultList) {
                resultList.clear();
            }
        }
    }

    private void doSearchContact(String queryText) {
        LogUtils.debug(TAG, " begin doSearchContact:" + queryText);
        if (isGroupChat) {
            int groupId = TeamUtils.parseGroupId(chatId);
            Conversation conversation = ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(chatId, true);
            // Uses the conversation's read time, cast to int, as the group session id when the
            // conversation exists, and falls back to the group id parsed from chatId.
            int groupSessionId = conversation != null ? (int) conversation.getReadTime() : groupId;
            SearchHelper.searchGroupMember(
                    CurrentUser.getUserId(),
                    groupSessionId,
                    queryText,
                    SearchGroupMembersReq.Filter.MENTIONS,
                    this::onContactsLoaded
            );
        } else {
            // One-to-one chat: contacts are matched only among the peer and the current user, and
            // the lookup runs synchronously on this thread.
            int otherUid = (int) peerId;
            int myUid = (int) CurrentUser.getUserId();
            ArrayList<Integer> chatUids = new ArrayList<>();
            chatUids.add(otherUid);
            chatUids.add(myUid);
            List<ContactBean> contactList = SearchHelper.searchContactsByIds(CurrentUser.getUserId(), chatUids, queryText);
            addContactResults(contactList);
            postRefreshView();
        }
    }

    private void doSearchMsg(String queryText, String senderId, long cursor) {
        LogUtils.debug(TAG, " begin doSearchMsg:" + queryText);
        long start = System.currentTimeMillis();
        if (isLargeGroup(CurrentUser.getUserId(), chatId) && NetworkUtils.isConnected()) {
            // Remote range. Without an end date, the end is the cursor (or start-of-day of the
            // start date, or now) and the start is open. With an end date, the range runs from
            // that cursor value up to the end date's end of day.
            Long endMillis = getEndMillisOrNull() == null ? getLastCursorOrNow() : getEndMillisOrNull();
            Long startMillis = getEndMillisOrNull() == null ? null : getLastCursorOrNow();
            searchRemoteMessages(CurrentUser.getUserId(), senderId, queryText, startMillis, endMillis);
        } else {
            // Local range. The first value is the cursor, or the end date's end of day, or null.
            // The second is null when the first is null, otherwise the start date's start of day,
            // or 0 without a start date. Example: a first page with both dates gives endOfDay(end)
            // and startOfDay(start); later pages replace the first value with the saved cursor.
            Long startMillis = getLastCursorOrNull();
            Long endMillis = getLastCursorOrNull() == null ? null : (startCalendar == null ? Long.valueOf(0L) : Long.valueOf(getStartMillis()));
            searchLocalMessages(CurrentUser.getUserId(), senderId, queryText, startMillis, endMillis);
        }
        LogUtils.debug(TAG, " end doSearchMsg use time:" + (System.currentTimeMillis() - start) + "ms");
        // Despite its name, cursor here is the request tag from the Bundle, used only for the
        // staleness check in deliverMsgResult.
        postMsgResult(cursor);
    }

    private long getStartMillis() {
        // No start date falls back to the current time, which callers use as the newest bound.
        if (startCalendar == null) return System.currentTimeMillis();
        return DateUtils2.getStartOfDayMillis(startCalendar);
    }

    @Nullable
    private Long getEndMillis() {
        if (endCalendar == null) return null;
        return DateUtils2.getEndOfDayMillis(endCalendar);
    }

    /**
     * Each of the five SearchType values has a branch, so the text default is only an initial
     * value.
     */
    private SearchApi.FtsMsgType getFtsMsgType() {
        SearchApi.FtsMsgType t = SearchApi.FtsMsgType.text;
        if (searchType == SearchType.SearchFile) {
            t = SearchApi.FtsMsgType.allFile;
        } else if (searchType == SearchType.SearchAudio) {
            t = SearchApi.FtsMsgType.allMusic;
        } else if (searchType == SearchType.SearchLink) {
            t = SearchApi.FtsMsgType.allLinker;
        } else if (searchType == SearchType.SearchMedia) {
            t = SearchApi.FtsMsgType.allMedia;
        } else if (searchType == SearchType.SearchVoice) {
            t = SearchApi.FtsMsgType.audio;
        }
        return t;
    }

    private HistoryFileFragment getFragment() {
        if (fragmentRef == null) return null;
        return fragmentRef.get();
    }

    private Long getLastCursorOrNow() {
        SearchState state = stateMap.get(searchType.ordinal());
        // A timestamp of 0 means no page has set a cursor yet.
        return (state == null || state.timestamp == 0) ? getStartMillis() : state.timestamp;
    }

    private Long getLastCursorOrNull() {
        SearchState state = stateMap.get(searchType.ordinal());
        return (state == null || state.timestamp == 0) ? getEndMillisOrNull() : Long.valueOf(state.timestamp);
    }

    private Long getEndMillisOrNull() {
        return getEndMillis();
    }

    private void addMemberResults(List<MemberItemModel> members) {
        if (members == null || members.isEmpty()) return;
        synchronized (resultList) {
            for (int i = 0, n = members.size(); i < n; i++) {
                MemberItemModel m = members.get(i);
                SearchResultItem item = new SearchResultItem();
                item.setTeamMember(m.getMember());
                resultList.add(item);
            }
        }
    }

    /**
     * Appends a page to the current type's state under lock. The state is created on first use,
     * and isFirstPage turns false once earlier messages exist. The cursor advances only when the
     * page was full, so the last usable cursor is kept. The first page's display items are built
     * from the page alone; later pages are merged with the fragment's filtered items. Without a
     * fragment, displayItems stays unchanged.
     */
    private void appendMsgResults(List<DefaultImplMessage> messages, int size, long cursor) {
        if (cancelled) return;
        synchronized (lock) {
            SearchState state = stateMap.get(searchType.ordinal());
            if (state == null) {
                state = new SearchState();
                state.isFirstPage = true;
                stateMap.put(searchType.ordinal(), state);
            }
            if (state.messages.size() > 0) {
                state.isFirstPage = false;
            }
            state.messages.addAll(messages);
            // Example: 50 hits set hasMore and store the last time plus 1 as the cursor; 30 hits
            // clear hasMore and leave the timestamp as it was.
            state.hasMore = (size >= pageSize);
            if (state.hasMore) state.timestamp = cursor;
            HistoryFileFragment fragment = getFragment();
            if (state.isFirstPage) {
                if (fragment != null) {
                    List<MultiItemBean<BaseShow>> m = fragment.buildItems(messages);
                    state.displayItems = m;
                }
            } else {
                if (fragment != null) {
                    List<MultiItemBean<BaseShow>> m = fragment.buildItems(messages);
                    state.displayItems = mergeResults(fragment.getFilteredItems(), m);
                }
            }
        }

    }

    private void addContactResults(List<ContactBean> contacts) {
        if (contacts == null || contacts.isEmpty()) return;
        SearchHelper.sortByWeight(contacts);
        synchronized (resultList) {
            for (int i = 0; i < contacts.size(); i++) {
                SearchResultItem item = new SearchResultItem();
                item.setContact(contacts.get(i));
                resultList.add(item);
            }
        }
    }

    /**
     * 创建后台线程及其 Handler，处理联系人与消息搜索
     */
    private void initHandler() {
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Runs before every message, so the contact list is emptied even when a message
                // search follows.
                clearResults();
                switch (msg.what) {
                    case MSG_CONTACT_SEARCH:
                        if (msg.obj instanceof String) {
                            String filterText = (String) msg.obj;
                            doSearchContact(filterText);
                        }
                        break;
                    case MSG_MESSAGE_SEARCH:
                        if (msg.obj instanceof String) {
                            String filterText = (String) msg.obj;
                            String senderId = null;
                            if (filterProvider != null) {
                                senderId = filterProvider.getPath();
                            }
                            long cursor = 0L;
                            Bundle bd = msg.getData();
                            if (bd != null) {
                                cursor = bd.getLong(timeKey);
                            }
                            doSearchMsg(filterText, senderId, cursor);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * A type with no state, or one flagged by resetState, needs a fresh search.
     */
    public boolean isNeedRefresh() {
        SearchState state = stateMap.get(searchType.ordinal());
        return state == null || state.needRefresh;
    }

    /**
     * 重置全部缓存
     */
    public void resetState() {
        // Keeps the map entries but empties them and zeroes their cursors. needRefresh stays false
        // only for the current type, so other tabs search again when shown.
        synchronized (lock) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                HistoryFileFragment fragment = fragmentRef.get();
                fragment.clearProcessedKeys();
            }
            for (Map.Entry<Integer, SearchState> entry : stateMap.entrySet()) {
                SearchState state = entry.getValue();
                if (state != null) {
                    state.displayItems.clear();
                    state.messages.clear();
                    state.timestamp = 0;
                    state.hasMore = false;
                    state.isFirstPage = true;
                    state.needRefresh = searchType.ordinal() != entry.getKey();
                }
            }

        }
    }

    public void startContactSearch(String filterText) {
        // Clears the sender filter and resets message paging too. It posts with no delay, so
        // contact searches are not debounced.
        filterProvider = null;
        setCancelled(false);
        resetState();
        handler.removeCallbacksAndMessages(null);
        Message msg = Message.obtain();
        msg.what = MSG_CONTACT_SEARCH;
        msg.obj = filterText;
        handler.sendMessageDelayed(msg, 0);
    }

    public void startMsgSearch(String filterText, boolean reset) {
        lastRequestTime = System.currentTimeMillis();
        setCancelled(false);
        if (reset) {
            // Passing false keeps the paging state, so the search continues from the saved cursor
            // to load the next page.
            resetState();
        }
        handler.removeCallbacksAndMessages(null);
        Message msg = Message.obtain();
        Bundle bd = new Bundle();
        bd.putLong(timeKey, lastRequestTime);
        msg.setData(bd);
        msg.what = MSG_MESSAGE_SEARCH;
        msg.obj = filterText;
        // 消抖：只处理最后一次请求
        handler.sendMessageDelayed(msg, debounceMillis);
    }

    /**
     * Cancelling refreshes the fragment on the main thread. Later results are then ignored by
     * appendMsgResults and deliverMsgResult until a start call clears the flag.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        if (cancelled) {
            // 切换到主线程刷新页面
            ApplicationUtil.runOnMain(this::notifyFragmentRefresh);
        }
    }

    public void setFilterProvider(PhotoBean filterProvider) {
        this.filterProvider = filterProvider;
    }

    /**
     * The fragment's class sets the search type, and any unlisted class means file search. A null
     * fragment keeps the previous type.
     */
    public void setFragment(HistoryFileFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
        if (fragment != null) {
            if (fragment instanceof ImageVideoHistoryFragment) {
                searchType = SearchType.SearchMedia;
            } else if (fragment instanceof MusicHistoryFragment) {
                searchType = SearchType.SearchAudio;
            } else if (fragment instanceof VoiceHistoryFragment) {
                searchType = SearchType.SearchVoice;
            } else if (fragment instanceof LinkHistoryFragment) {
                searchType = SearchType.SearchLink;
            } else {
                searchType = SearchType.SearchFile;
            }
        }
    }

    public void setSearchView(MediaSearchView searchView1) {
        this.searchView = searchView1;
    }

    /**
     * A null calendar leaves that side of the range open; the bounds are read when the next search
     * runs.
     */
    public void setDateRange(Calendar startTime, Calendar endTime) {
        this.startCalendar = startTime;
        this.endCalendar = endTime;
    }


    /**
     * Unlike resetState, this removes the entries, so isNeedRefresh and hasMore then report as if
     * no search had run.
     */
    public void clearStateMap() {
        synchronized (lock) {
            if (stateMap != null) {
                stateMap.clear();
            }
        }
    }

    public boolean isGroupChat() {
        return isGroupChat;
    }

    public boolean hasMore() {
        SearchState state = stateMap.get(searchType.ordinal());
        return (state != null && state.hasMore);
    }

    public enum SearchType {
        SearchMedia,
        SearchFile,
        SearchLink,
        SearchAudio,
        SearchVoice
    }

    /**
     * Paging state for one search type. timestamp is the cursor for the next page, with 0 meaning
     * none. displayItems is what deliverMsgResult hands to the fragment.
     */
    class SearchState {
        public boolean isFirstPage = true;
        public long timestamp;
        public boolean hasMore;
        public boolean needRefresh = true;
        public List<DefaultImplMessage> messages = new ArrayList<>();
        public List<MultiItemBean<BaseShow>> displayItems = new ArrayList<>();
    }


}
