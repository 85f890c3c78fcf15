/*
 * Loads further pages of a conversation's history into a RecyclerView when a downward scroll
 * settles on the last row. With a search condition set, the work is handed to the MediaSearchView.
 * Otherwise a background task anchors on the row before the last and fetches up to 200 messages of
 * the adapter's category. Connected type-1 team groups are queried on the server and all others
 * through local full-text search. The owning fragment turns the messages into rows, which are
 * appended to the adapter. The flags loading, flushing and hasMore block overlapping or pointless
 * loads, and the adapter's load state is 1 when a load starts or a full page arrives and 2 once
 * nothing further is expected.
 */
package com.im.chat.chathistorycontent.stickyhead;

import android.annotation.SuppressLint;
import android.os.ConditionVariable;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.search.SearchApi;
import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NetworkUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.chathistorycontent.HistoryFileFragment;
import com.im.chat.chathistorycontent.MediaSearchView;
import com.im.chat.chathistorycontent.bean.BaseShow;
import com.im.chat.chathistorycontent.bean.MultiItemBean;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.imMsgCenter.MediaLoadManager;
import com.im.chat.message.imMsgCenter.MessageQuery;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.RecentConversationKt;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;
import com.im.search.SearchHelper;

import im.chat.SearchMessageReq;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HistoryMediaScroller extends RecyclerView.OnScrollListener
{

    /**
     * Doubles as the log tag and as the first argument of the local searchByTypes call.
     */
    private final String tag = HistoryMediaScroller.class.getSimpleName();

    /**
     * Held softly, so once the fragment is collected toShowList builds nothing and the load ends
     * as if no more data existed.
     */
    private final SoftReference<Fragment> fragmentRef;
    private final LinearLayoutManager layoutManager;
    private final RecyclerView.Adapter adapter;
    private final MediaSearchView searchView;
    private final boolean matchAll;
    private final String conversationId;
    /**
     * Cleared when a query returns nothing or a page is shorter than pageSize; once false,
     * non-search loads stop and the adapter is put in load state 2.
     */
    private boolean hasMore = true;

    /**
     * Serves as both the query limit per page and the threshold in onResult: fewer rows back than
     * this marks the end.
     */
    private final int pageSize = 200;

    /**
     * True while a background page load runs; reset in onResult and onInterrupted.
     */
    private boolean loading = false;

    /**
     * Set true when a search-mode load starts; only setFlushing clears it, and until then further
     * search-mode loads are skipped.
     */
    private boolean flushing = false;

    /**
     * Direction of the most recent onScrolled call; loading only starts when the scroll that ended
     * was downward.
     */
    private boolean scrolledDown = false;

    public HistoryMediaScroller(Fragment fragment,
                                LinearLayoutManager layoutManager,
                                RecyclerView.Adapter adapter,
                                MediaSearchView searchView,
                                boolean matchAll,
                                String conversationId)
    {
        this.fragmentRef = new SoftReference<>(fragment);
        this.layoutManager = layoutManager;
        this.adapter = adapter;
        this.searchView = searchView;
        this.matchAll = matchAll;
        this.conversationId = conversationId;
    }

    /**
     * Returns a fresh empty list for null or empty input, or when the fragment is gone or is not a
     * HistoryFileFragment; otherwise the rows come from the fragment's buildItems.
     */
    private List<MultiItemBean<BaseShow>> toShowList(List<DefaultImplMessage> messages)
    {
        List<MultiItemBean<BaseShow>> mList = new ArrayList<>();
        if (messages != null && !messages.isEmpty()) {
            HistoryFileFragment fragment = getHistoryFragment();
            if (fragment != null) {
                mList = fragment.buildItems(messages);
            }
        }
        return mList;
    }

    private HistoryFileFragment getHistoryFragment()
    {
        Fragment fragment = fragmentRef.get();
        if (fragment instanceof HistoryFileFragment) {
            return (HistoryFileFragment) fragment;
        }
        return null;
    }

    /**
     * Only positive ids parsed from the dialog id are looked up; a missing group or any group type
     * other than 1 gives false, which routes the load to local search.
     */
    private boolean isTeamGroup(long ownerId, String dialogId)
    {
        IMTeam team = null;
        int teamId = TeamUtils.parseGroupId(dialogId);
        if (teamId > 0) {
            team = GroupManager.getInstance().getGroupWithOption(ownerId, teamId, true);
        }
        return team != null && team.getGroupType() == 1;
    }

    /**
     * Callback body for the remote query; a failed result adds nothing, leaving the output empty.
     */
    private static void addLoadedMessages(
        List<DefaultImplMessage> output,
        ConditionVariable conditionVariable,
        MessageQuery.QueryResult queryResult)
    {
        if (queryResult.isSuccess()) {
            output.addAll(queryResult.getMessageList());
        }
        // Opened on success and failure alike, so the thread blocked in searchRemoteMessages
        // always resumes.
        conditionVariable.open();
    }

    /**
     * Uses the message behind the row at pos as the anchor for the next page; a null adapter or a
     * row without a message yields an empty list without touching hasMore.
     */
    private List<DefaultImplMessage> loadMessagesAt(BaseHeaderAdapter baseHeaderAdapter, int pos)
    {
        if (baseHeaderAdapter == null) {
            return Collections.emptyList();
        }
        List<MultiItemBean<BaseShow>> data = baseHeaderAdapter.getData();
        int layoutId = baseHeaderAdapter.layoutId;
        MultiItemBean<BaseShow> current = data.get(pos);
        BaseShow baseShow = current.getData();
        if (baseShow != null) {
            DefaultImplMessage message = baseShow.getDefaultImplMessage();
            if (message != null) {
                // Queries the server only for connected type-1 team groups; everything else,
                // including those groups while offline, uses local search.
                if (isTeamGroup(message.userId, message.getDialogId()) && NetworkUtils.isConnected()) {
                    return searchRemoteMessages(message, layoutId);
                }
                return searchLocalMessages(message, layoutId);
            }
        }
        return Collections.emptyList();
    }

    private List<DefaultImplMessage> searchLocalMessages(DefaultImplMessage message, int layoutId)
    {
        SearchApi.FtsMsgType ftsMsgType = null;
        // layoutId values 1 to 5 pick the full-text category; any other value leaves the type
        // null.
        if (layoutId == 1) { ftsMsgType = SearchApi.FtsMsgType.allMedia; } else if (layoutId == 2) { ftsMsgType = SearchApi.FtsMsgType.allFile; } else if (layoutId == 3) {
            ftsMsgType = SearchApi.FtsMsgType.allLinker;
        } else if (layoutId == 4) { ftsMsgType = SearchApi.FtsMsgType.allMusic; } else if (layoutId == 5) { ftsMsgType = SearchApi.FtsMsgType.audio; }

        List<String> dialogIds = null;
        Conversation conversation =
                ConversationRouter.getInstance(CurrentUser.getUserId())
                                  .getConversation(conversationId, !this.matchAll);
        // A topic-category conversation searches all its topic dialog ids, sorted, and leaves
        // dialogIds null if it has no topics; otherwise only the anchor message's dialog is
        // searched.
        if (conversation != null && conversation.isTopicCategoryDialog()) {
            Map<String, ?> topicsMap = RecentConversationKt.getTopicsMap(conversation);
            if (topicsMap.size() > 0) {
                dialogIds = new ArrayList<>(topicsMap.keySet());
                Collections.sort(dialogIds);
            }
        } else {
            dialogIds = new ArrayList<>();
            dialogIds.add(message.getDialogId());
        }

        // Up to pageSize hits anchored at the anchor message's time; hidden dialogs are removed
        // before the hits become messages.
        List<SearchData> searchDataList = SearchApi.getInstance(CurrentUser.getUserId())
                                                   .searchByTypes(tag, dialogIds, null, ftsMsgType, null,
                                                                  message.getTime(),
                                                                  null, pageSize
                                                   );
        List<SearchData> list = SearchHelper.excludeHiddenDialogs(CurrentUser.getUserId(), searchDataList);
        List<DefaultImplMessage> messages = MediaLoadManager.getMessagesForFts(CurrentUser.getUserId(),
                                                                               list,
                                                                               ftsMsgType
        );
        // An empty page ends paging; this is set on the background thread before onResult sees the
        // result.
        if (messages.size() == 0) {
            hasMore = false;
        }
        return messages;
    }

    /**
     * Asks the server for up to pageSize messages before the anchor's server id, excluding the
     * anchor itself, and waits for the asynchronous answer.
     */
    private List<DefaultImplMessage> searchRemoteMessages(DefaultImplMessage message, int layoutId)
    {
        List<DefaultImplMessage> messageList = new ArrayList<>();
        MsgManager msgManager = MsgManager.getInstance(message.userId);
        MessageQuery.QueryParam queryParam = new MessageQuery.QueryParam().setDialogId(message.getDialogId())
                                                                          .setTargetMessageId((int) message.getMsgServerId())
                                                                          .setIncludeTarget(false)
                                                                          .setCountBefore(pageSize);
        // layoutId 2 to 5 select one filter each; 1 and any other value fall to the
        // image-plus-video filter.
        if (layoutId == 2)
        {
            queryParam.addFilters(SearchMessageReq.Filter.FILE);
        } else if (layoutId == 4) {
            queryParam.addFilters(SearchMessageReq.Filter.AUDIO);
        } else if (layoutId == 3) {
            queryParam.addFilters(SearchMessageReq.Filter.LINK);
        } else if (layoutId == 5) {
            queryParam.addFilters(SearchMessageReq.Filter.VOICE);
        } else {
            queryParam.addFilters(SearchMessageReq.Filter.IMAGE, SearchMessageReq.Filter.VIDEO);
        }
        ConditionVariable conditionVariable = new ConditionVariable();
        msgManager.querySuperGroupMessages(queryParam,
                                           queryResult -> addLoadedMessages(messageList, conditionVariable, queryResult)
        );
        // Blocks the calling thread, here the task's run method, until addLoadedMessages opens the
        // condition.
        conditionVariable.block();
        if (messageList.size() == 0) {
            hasMore = false;
        }
        return messageList;
    }

    /**
     * Mutates both lists and returns all itself; a null all comes back as null, and a null or
     * empty additional leaves all unchanged.
     */
    private List<MultiItemBean<BaseShow>> mergeShowList(List<MultiItemBean<BaseShow>> all,
                                                        List<MultiItemBean<BaseShow>> additional)
    {
        if (all == null) {
            return all;
        }
        if (additional == null) {
            return all;
        }
        int size = additional.size();
        if (size == 0) {
            return all;
        }
        int orgSize = all.size();
        String firstTagInList = "";
        // Reads the second-to-last row because the last row is removed below; with two or fewer
        // rows no row tag is read.
        if (orgSize > 2) {
            firstTagInList = all.get(all.size() - 2).getTag();
        }
        // 有重复消息避免插入
        if (!additional.isEmpty() && firstTagInList.equals(additional.get(0).getTag())) {
            additional.remove(0);
        }

        // Drops the last row before appending. Example: all [A, B, X] and additional [B2, C],
        // where B2 shares B's tag, gives additional [C], then all [A, B] and finally [A, B, C].
        if (all.size() > 0) all.remove(all.size() - 1);
        all.addAll((additional));

        return all;
    }

    /**
     * The cast fails unless the adapter is a BaseHeaderAdapter.
     */
    public void notifyItemsChanged(int position)
    {
        BaseHeaderAdapter headerAdapter = (BaseHeaderAdapter) this.adapter;
        headerAdapter.setLoadState(2);
        // The range starts one row above the last fully visible row, and the position argument is
        // used as the range's item count.
        headerAdapter.notifyItemRangeChanged(layoutManager.findLastCompletelyVisibleItemPosition() - 1, position);
    }

    @SuppressLint("StaticFieldLeak") @Override
    public void onScrollStateChanged(@NonNull final RecyclerView recyclerView, int newState)
    {
        super.onScrollStateChanged(recyclerView, newState);
        // Acts only once scrolling has come to rest on a BaseHeaderAdapter.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter != null
                && adapter instanceof BaseHeaderAdapter)
        {
            final BaseHeaderAdapter headerAdapter = (BaseHeaderAdapter) adapter;
            final int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
            // Requires the last fully visible row to be the adapter's last row and the final
            // scroll step to have been downward; with 40 items that row is position 39.
            if (lastCompletelyVisibleItemPosition == layoutManager.getItemCount() - 1 && scrolledDown)
            {
                // Holds whether a search condition is set and so picks search mode over paging;
                // hasMore is not consulted in search mode.
                boolean hasSearchResults = this.searchView != null && this.searchView.hasSearchCondition();
                if (hasSearchResults) {
                    if (flushing) {
                        LogUtils.debug(this.tag, "is flushing db return");
                        return;
                    }
                } else {
                    if (loading) {
                        LogUtils.debug(this.tag, "is flushing db return");
                        return;
                    }
                    if (!hasMore) {
                        headerAdapter.setLoadState(2);
                        return;
                    }
                }
                headerAdapter.setLoadState(1);
                LogUtils.debug(this.tag, "load more");
                if (hasSearchResults) {
                    // With results the search view reloads, and flushing blocks repeats until
                    // setFlushing(false); without results the list is marked finished.
                    if (searchView.hasSearchResults()) {
                        flushing = true;
                        searchView.searchImmediately();
                    } else {
                        headerAdapter.setLoadState(2);
                    }
                } else {
                    loading = true;
                    // run does the blocking query and row building, and onResult applies the rows
                    // to the adapter and fragment.
                    new TaskRunner.TaskCallback(null) {
                        @Override
                        public void onInterrupted(Object input) {
                            loading = false;
                        }

                        @Override
                        public Object run(Object input) {
                            // Anchors on the row before the last, since mergeShowList drops that
                            // last row when appending.
                            List<DefaultImplMessage> messages =
                                loadMessagesAt(headerAdapter, lastCompletelyVisibleItemPosition - 1);
                            return toShowList(messages);
                        }

                        @SuppressWarnings("unchecked")
                        @Override
                        public void onResult(Object result) {
                            boolean loadMore = false;
                            if (result != null) {
                                List<MultiItemBean<BaseShow>> mList =
                                    ((List<MultiItemBean<BaseShow>>) result);
                                // count is taken before mergeShowList may drop a duplicate first
                                // row, so it covers every fetched row.
                                int count = mList.size();
                                if (count > 0) {
                                    recyclerView.stopScroll();
                                    loadMore = true;
                                    List<MultiItemBean<BaseShow>> showList =
                                        mergeShowList(headerAdapter.getData(), mList);
                                    if (showList != null) {
                                        headerAdapter.notifyDataSetChanged();
                                    }
                                    if (getHistoryFragment() != null) {
                                        getHistoryFragment().setSeekbarData(showList);
                                    }
                                    // A short page ends paging: 57 rows gives state 2 and hasMore
                                    // false, while 200 or more leaves state 1 for another load.
                                    if (count < pageSize) {
                                        headerAdapter.setLoadState(2);
                                        hasMore = false;
                                    } else {
                                        headerAdapter.setLoadState(1);
                                    }
                                }
                            }
                            // A null or empty result also ends paging.
                            if (!loadMore) {
                                hasMore = false;
                                headerAdapter.setLoadState(2);
                            }
                            // Reset last so the next idle scroll can start another load.
                            loading = false;
                        }
                    } .setMainResult(true)
                      .start();
                }
            }
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
    {
        super.onScrolled(recyclerView, dx, dy);
        // A zero dy counts as not downward, so only the most recent call decides.
        this.scrolledDown = dy > 0;
    }

    /**
     * The only way to clear flushing, and so the only way search-mode loading resumes.
     */
    public void setFlushing(boolean flushing)
    {
        this.flushing = flushing;
    }
}
