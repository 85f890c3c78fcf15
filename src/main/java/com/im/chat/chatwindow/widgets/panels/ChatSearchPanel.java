/*
 * Drives an in-chat search panel: a keyword box with a cancel button, a thin divider, a result
 * list and, when a local index is in use, an index hint view placed below the divider. Typing,
 * removing a contact chip or submitting goes through refreshSearch into doSearch, which either
 * shows the index hint, clears results, searches within one group member, opens contact search or
 * runs a keyword search on the ChatSearchManager. Results come back through setResult or
 * appendResult, which refill the adapter. Scrolling schedules a delayed near-end check that
 * requests more rows. Subclasses decide what closing the panel and choosing a result do, and index
 * progress arrives through an EventBus subscription that follows attach and detach.
 */
package com.im.chat.chatwindow.widgets.panels;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.search.SearchApi;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.im.R;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.list.WrapContentLinearLayoutManager;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.recent.ConversationRouter;
import com.im.common.network.tcp.TcpClient;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;
import com.im.search.chat.ChatSearchEditText;
import com.im.search.chat.ChatSearchManager;
import com.im.search.chat.SearchController;
import com.im.search.chat.SearchPanelListener;
import com.im.search.chat.SearchResult2;
import com.im.search.chat.SearchResultItem;
import com.im.setting.dataManager.indexman.ui.IndexChatHintView;
import com.im.user.uinfo.UserAccountManager2;
import com.lorrotor.utilities.BaseAndroidUtilities;

public abstract class ChatSearchPanel extends BaseLayout implements SearchController {

    /**
     * Holds the search state and runs every query; the panel only forwards keywords, members and
     * types to it.
     */
    private final ChatSearchManager model;
    private final SearchPanelListener listener;
    private final ChatSearchEditText searchEdit;
    private final RecyclerView recyclerView;
    private final TextView cancelView;
    private final ImageView shadowView;
    private final SearchResultAdapter adapter;
    /**
     * Created lazily by showIndexHint and kept afterwards; null until the index hint is first
     * needed.
     */
    private IndexChatHintView hintView;
    /**
     * Conversation name taken once from the model; used for the group lookup, the hint binding and
     * the index event key.
     */
    private final String sessionId;
    /**
     * Guards registerIndexListener so the EventBus subscription is made once per attach; cleared
     * by unregisterIndexListener.
     */
    private boolean indexing;
    private String indexEventKey;
    /**
     * Cached group, looked up lazily from the constructor, doSearch or setSearchEnabled; stays
     * null outside valid group conversations.
     */
    private IMTeam team;
    /**
     * Set by setDiscussion; passed to model.doSearch and makes startSearch a no-op.
     */
    private boolean discussion;
    /**
     * Last delayed scroll check, kept so the next scroll or a detach can cancel it before it runs.
     */
    private Runnable pendingScrollCheck;

    public ChatSearchPanel(Context context, SearchPanelListener listener, ChatSearchManager model) {
        super(context, null);
        this.listener = listener;
        this.model = model;
        sessionId = model.getConversationName();
        setOnClickListener(v -> onBackgroundClick(v));
        setBackgroundColor(getResources().getColor(R.color.white));

        // ViewGroups skip onDraw by default; clearing the flag lets this panel run its own
        // drawing.
        setWillNotDraw(false);

        searchEdit = new ChatSearchEditText(context);
        searchEdit.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With the local index enabled, typing only shows the index hint instead of
                // querying.
                if (ChatSearchPanel.this.model.isIndexEnabled()) {
                    loadMore();
                } else {
                    refreshSearch(false, true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchEdit.setOnContactDeletedListener(ChatSearchPanel.this::onContactDeleted);
        searchEdit.setOnSearchListener(ChatSearchPanel.this::onSearchRequested);

        addView(searchEdit);

        cancelView = new TextView(context);
        cancelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // The cancel text takes the conversation theme color derived from the current account's
        // user id.
        int color = ChatThemeUtils.getConversationColor((int) UserAccountManager2.getInstance().getUserId4());
        cancelView.setTextColor(color);
        cancelView.setText(R.string.cancel);
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setOnClickListener(ChatSearchPanel.this::onCancelClicked);

        shadowView = new ImageView(context);
        shadowView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_10_transparent));
        addView(shadowView);

        adapter = new SearchResultAdapter(getContext(), null);
        adapter.setOnItemClickListener(ChatSearchPanel.this::onItemClicked);
        recyclerView = new RecyclerView(getContext());
        recyclerView.setBackgroundResource(R.drawable.bg_dialog_top);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter.onAttachedToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scheduleScrollCheck(recyclerView, dy);
            }
        });
        addView(recyclerView);
        // Children are added as edit, divider, list, cancel; onLayout sets every position
        // explicitly, so this order only decides drawing and touch priority, with cancel on top.
        addView(cancelView);
        // The group lookup runs only for a valid conversation whose name is longer than four
        // characters; shorter names leave team null until a later lazy lookup by
        // model.getGroupId().
        if (model.isConversationValid() && !TextUtils.isEmpty(sessionId) && sessionId.length() > 4) {
            team = GroupManager.getInstance().getGroupWithOption(CurrentUser.getUserId(),
                    TeamUtils.parseGroupId(sessionId), true);
        }
        registerIndexListener();
    }

    /**
     * Sizes the list to fit its rows but never past maxHeight. Example: 3 items, dp_58 resolving
     * to 174 px and font scale 1.3 give 3 × 226.2 = 678 px; with maxHeight 1650 the AT_MOST spec
     * is 678. Font scales below 1 are raised to 1.
     */
    private int computeListHeight(int maxHeight) {
        int itemCount = adapter.getItems().size();
        float fontScale = Math.max(getResources().getConfiguration().fontScale, 1.0f);
        int desiredHeight = (int) (itemCount * (ApplicationUtil.getDimensionInt(R.dimen.dp_58) * fontScale));
        maxHeight = Math.min(maxHeight, desiredHeight);
        return BaseLayout.makeAtMostSpec(maxHeight);
    }

    private void showIndexHint() {

        // Only one hint view is ever created; later calls keep the existing one.
        if (hintView != null) {
            return;
        }
        hintView = new IndexChatHintView(getContext());
        hintView.bindChat(CurrentUser.getUserId(), sessionId);
        // Added after the list, so where both overlap below the divider the hint is drawn on top.
        addView(hintView);
    }

    /**
     * Only turns the list back on; hiding it is done by selectMember, and an empty result leaves
     * the current visibility unchanged.
     */
    private void updateListVisibility(boolean likelyEmpty) {
        if (!likelyEmpty && recyclerView.getVisibility() == View.GONE) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Coalesces scroll events: each one cancels the pending check and posts a new one 100 ms later
     * on the edit box's handler, so only the last scroll in a burst triggers loading. Without a
     * handler (view not attached) the check runs at once.
     */
    private void scheduleScrollCheck(RecyclerView rv, int dy) {
        if (searchEdit != null && searchEdit.getHandler() != null) {
            searchEdit.getHandler().removeCallbacks(pendingScrollCheck);
            pendingScrollCheck = () -> checkLoadMore(rv, dy);
            searchEdit.getHandler().postDelayed(pendingScrollCheck, 100);
        } else {
            loadMoreIfNeeded(rv, dy);
        }
    }

    /**
     * Requests more only when scrolling down or not at all (dy >= 0), both more results and more
     * remote results exist, and the last visible row is within five of the end. Example: 40 items
     * and last visible position 35 give 35 >= 35, so an appending search starts.
     */
    private void loadMoreIfNeeded(RecyclerView rv, int dy) {
        if (model.hasMoreResults() && dy >= 0) {
            int visibleCount = rv.getChildCount();
            View lastItem = rv.getChildAt(visibleCount - 1);
            int lastAdapterItem = rv.getChildAdapterPosition(lastItem);
            if (model.hasMoreRemote() && lastAdapterItem >= adapter.getItemCount() - 5) {
                refreshSearch(true, true);
            }
        }
    }

    /**
     * Always passes showKeyboard false, so an empty keyword with no search type and no running
     * search cancels the search.
     */
    private void refreshSearch(boolean appendResults, boolean allowFilter) {
        doSearch(appendResults, allowFilter, false);
    }

    private void checkLoadMore(RecyclerView rv, int dy) {
        loadMoreIfNeeded(rv, dy);
    }

    /**
     * Chooses one path in priority order: index enabled shows the hint; search mode enabled clears
     * results and resets the type; member mode searches within the chosen member or opens contact
     * search; an idle empty query cancels; otherwise a keyword search runs on the model.
     */
    private void doSearch(boolean appendResults, boolean allowFilter, boolean showKeyboard) {
        if (model.isIndexEnabled()) {
            loadMore();
        } else {
            if (model.isSearchEnabled()) {
                model.clearResults();
                listener.onTypeChanged(-1);
            } else {
                if (searchEdit.isMemberMode()) {
                    if (searchEdit.hasMember()) {
                        adapter.setHideMessage(false);
                        // With a member chosen and no keyword, the member search runs with a null
                        // keyword and without appending or filtering, whatever the caller passed.
                        if (TextUtils.isEmpty(searchEdit.getSearchKeyword())) {
                            model.searchMember(searchEdit.getImTeamMember(), null, false, false);
                        } else {
                            model.searchMember(searchEdit.getImTeamMember(), searchEdit.getSearchKeyword(), appendResults, allowFilter);
                        }
                    } else {
                        if (team == null && model.isConversationValid()) {
                            team = GroupManager.getInstance().getGroupWithOption(CurrentUser.getUserId(),
                                    model.getGroupId(), true);
                        }
                        // In an anonymous group the adapter hides message content while picking
                        // members.
                        if (team != null && team.isAnonymous()) {
                            adapter.setHideMessage(true);
                        }
                        model.openContactSearch(searchEdit.getSearchKeyword());
                    }
                } else if (TextUtils.isEmpty(searchEdit.getSearchKeyword()) &&
                        !model.isSearching() && !showKeyboard && model.getSearchType() == null) {
                    cancelSearch();
                } else {
                    model.doSearch(searchEdit.getSearchKeyword(), appendResults, allowFilter, false, discussion);
                }
            }
        }
    }

    /**
     * Null-tolerant bottom edge; a missing view counts as 0 for the layout offsets.
     */
    private int bottomOf(View o) {
        return o != null ? o.getBottom() : 0;
    }

    private void onMemberSelected(SearchResultItem searchResult) {
        selectMember(searchResult, false);
    }

    /**
     * clearing comes from startSearch as the result's finished flag; when true the keyboard is
     * left as is. The list is hidden before either branch.
     */
    private void selectMember(SearchResultItem searchResult, boolean clearing) {
        if (searchResult == null) {
            return;
        }
        recyclerView.setVisibility(GONE);
        // In member mode an empty result item stands for a member choice: the keyword is reset,
        // the member chip set, the type reset and the search rerun scoped to that member.
        if (searchEdit.isMemberMode() && searchResult.isEmpty()) {
            model.updateKeyword("");
            searchEdit.setMember(searchResult.getTeamMember());
            listener.onTypeChanged(-1);
            refreshSearch(false, false);
        } else {
            if (!clearing) {
                resetEditState();
            }
            // The item's position in the model's results is passed on through pickMember to
            // listener.onTypeChanged.
            int indexPosStart = model.indexOfResult(searchResult);
            pickMember(searchResult, indexPosStart);
        }
    }

    private void updateKeyword(String keyword) {
        searchEdit.setKeywordText(keyword);
    }

    private static void onBackgroundClick(View v) {
    }

    private void onContactDeleted() {
        refreshSearch(false, true);
    }

    private void onSearchRequested() {
        refreshSearch(false, true);
    }

    private void resetEditState() {
        if (searchEdit != null) {
            searchEdit.hideKeyboard();
        }
    }

    /**
     * Focus and keyboard are dropped and the listener told the keyword is empty before the
     * subclass closes the panel.
     */
    private void onCancelClicked(View view) {
        searchEdit.clearFocus();
        resetEditState();
        if (listener != null) {
            listener.onKeywordChanged("");
        }
        onPanelClosed();
    }

    private void onItemClicked(View view, SearchResultItem item, int pos) {
        onMemberSelected(item);
    }

    /**
     * The listener receives the position before the subclass handles the chosen item.
     */
    private void pickMember(SearchResultItem item, int position) {
        listener.onTypeChanged(position);
        onMemberChosen(item);
    }

    /**
     * The payload must be a Float progress value; values up to 1 reload index state, and if the
     * index is no longer enabled while a keyword is present the search is rerun so real results
     * replace the hint. Values above 1 are ignored.
     */
    private void onIndexProgress(EventBus.Event event) throws InterruptedException {
        float progress = (float) event.payload;
        if (progress <= 1) {
            model.loadIndexState();
            if (!model.isIndexEnabled() && !TextUtils.isEmpty(getSearchKeyword())) {
                refreshSearch(false, true);
            }
        }
    }

    /**
     * Subscribes only while the index is enabled. The event key is built from the user id and the
     * conversation's preview name, falling back to sessionId when no conversation is found; the
     * subscriber id appends this class's simple name, and unregisterIndexListener rebuilds the
     * same pair.
     */
    private void registerIndexListener() {
        if (!indexing && model.isIndexEnabled()) {
            indexing = true;
            String name = sessionId;
            Conversation conversation = ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(sessionId, true);
            if (conversation != null) {
                name = conversation.getPreviewNameOrDialogId();
            }
            indexEventKey = "EVENT_CHAT_INDEXING_PROGRESS_" + CurrentUser.getUserId() + "_" + name;
            EventBus.getInstance().subscribe(indexEventKey, indexEventKey + getClass().getSimpleName(),
                    false, new ChatSearchEventListener(this));
        }
    }

    /**
     * Clearing the flag lets the next attach subscribe again.
     */
    private void unregisterIndexListener() {
        indexing = false;
        EventBus.getInstance().unsubscribe(indexEventKey, indexEventKey + getClass().getSimpleName());
    }

    /**
     * Static entry that runs onIndexProgress and rethrows any Throwable, including its checked
     * InterruptedException, without wrapping, so callers need no throws clause.
     */
    public static void dispatchIndexProgress(ChatSearchPanel target, EventBus.Event e) {
        try {
            target.onIndexProgress(e);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Enabling enters member-pick mode. The user counts as a speaker when group owner or a Manager
     * member; messages are hidden when members are hidden from non-speakers, the group is
     * anonymous or all uids are hidden. Example: an owner in an anonymous group gets
     * setFilterByMember(false) yet hidden messages. Disabling empties the list and clears the
     * member chip.
     */
    @Override
    public void setSearchEnabled(boolean enabled) {
        if (enabled) {
            boolean isSpeaker = false;
            boolean filterMember = false;
            if (team == null && model.isConversationValid()) {
                team = GroupManager.getInstance().getGroupWithOption(CurrentUser.getUserId(),
                        model.getGroupId(), true);
            }
            if (team != null) {
                if (TeamUtils.isTeamOwner(CurrentUser.getUserId(), team)) {
                    isSpeaker = true;
                } else if (team.getMembers() != null) {
                    IMTeamMember selfMember = GroupMemberUtils.findSelfMember(CurrentUser.getUserId(), team);
                    if (selfMember != null && selfMember.getMemberType() == TeamMemberType.Manager.getValue()) {
                        isSpeaker = true;
                    }
                }

                boolean filter = (team.isHideMembers() && !isSpeaker) ||
                        team.isAnonymous() ||
                        GroupMemberUtils.isAllUidHidden(CurrentUser.getUserId(), model.getGroupId());

                model.setFilterByMember(team.isHideMembers() && !isSpeaker);
                filterMember = filter;
            }

            if (filterMember) {
                adapter.setHideMessage(true);
            }
            model.openContactSearch("");
        } else {
            adapter.setHideMessage(false);
            appendResult(null, false);
            searchEdit.clearMember();
        }
        searchEdit.resetWithMemberMode(enabled);
    }

    @Override
    public void setKeyword(String keyword) {
        // Posted to the main handler so callers on other threads can use it; the text changes on a
        // later main-loop turn.
        ApplicationUtil.getMainHandler().post(() -> updateKeyword(keyword));
    }

    @Override
    public void clearResults() {
        // Reruns doSearch with append true and filtering off.
        refreshSearch(true, false);
    }

    public void showKeyboard() {
        searchEdit.focusAndShowKeyboard();
    }

    @Override
    public void cancelSearch() {
        // The list is emptied and the text cleared without firing the text watcher, so clearing
        // does not start another search.
        appendResult(null, false);
        searchEdit.setTextNotNotify("");
        model.clearSearch();
        listener.onTypeChanged(-1);
    }

    @Override
    public void insertMessage(SearchResultItem message, int position) {
        pickMember(message, position);
    }

    @Override
    public String getSearchKeyword() {
        if (searchEdit == null) {
            // Returns null only before the edit box is created.
            return null;
        }
        return searchEdit.getSearchKeyword();
    }

    @Override
    public void setResult(SearchResult2 result) {
        // A null result is treated as empty, clearing the list; a non-empty one also makes the
        // list visible again.
        if (result == null) {
            result = new SearchResult2();
        }
        if (adapter != null) {
            adapter.setItems(result.getMessages());
        }
        updateListVisibility(result.getMessages() == null || result.getMessages().isEmpty());
    }

    @Override
    public void search(String keyword) {
        searchEdit.showKeyword(keyword);
    }

    @Override
    public void loadMore() {
        // With server search on and the TCP connection up, the hint is not shown; in every other
        // case the hint is created if needed and made visible, and this method never hides it.
        if (model.isUseServerSearch() && TcpClient.getInstance(CurrentUser.getUserId()).getConnectState()
                == TcpClient.ConnectState.connected) {
            return;
        }
        showIndexHint();
        if (hintView != null && hintView.getVisibility() != VISIBLE) {
            hintView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setMember(IMTeamMember member) {
        // Same steps as choosing an empty member item in selectMember.
        model.updateKeyword("");
        searchEdit.setMember(member);
        listener.onTypeChanged(-1);
        refreshSearch(false, false);
    }

    @Override
    public void appendResult(SearchResult2 data, boolean finished) {
        // Sets the adapter items to data's messages the same way setResult does; null clears the
        // list.
        if (data == null) {
            data = new SearchResult2();
        }
        if (adapter != null) {
            adapter.setItems(data.getMessages());
        }
        updateListVisibility(data.getMessages() == null || data.getMessages().isEmpty());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unregisterIndexListener in onDetachedFromWindow; the indexing flag stops a
        // second subscription when the constructor has already subscribed.
        registerIndexListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterIndexListener();
        if (searchEdit != null && searchEdit.getHandler() != null) {
            // Drops a pending scroll check so it cannot run after the panel leaves the window.
            searchEdit.getHandler().removeCallbacks(pendingScrollCheck);
        }
    }

    /**
     * Edit box sits at 15dp from the left and 7dp from the top; cancel is right-aligned at the
     * top; the 1dp divider starts 7dp below the edit box; list and hint both start at the
     * divider's bottom.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int padding = BaseLayout.getDp15();
        int paddingTop = BaseLayout.getDp7();
        if (searchEdit != null && searchEdit.getVisibility() != GONE) {
            searchEdit.layout(padding, paddingTop, padding + searchEdit.getMeasuredWidth(),
                    paddingTop + searchEdit.getMeasuredHeight());
        }

        if (cancelView != null && cancelView.getVisibility() != GONE) {
            int cancelWidth = cancelView.getMeasuredWidth();
            int left = getMeasuredWidth() - padding - cancelWidth;
            cancelView.layout(left, 0, left + cancelWidth, cancelView.getMeasuredHeight());
        }

        if (shadowView != null && shadowView.getVisibility() != GONE) {
            shadowView.layout(0, bottomOf(searchEdit) + paddingTop,
                    getMeasuredWidth(), bottomOf(searchEdit) + paddingTop + shadowView.getMeasuredHeight());
        }

        if (recyclerView != null && recyclerView.getVisibility() != GONE) {
            recyclerView.layout(0, bottomOf(shadowView), getMeasuredWidth(), bottomOf(shadowView) + recyclerView.getMeasuredHeight());
        }
        if (hintView != null && hintView.getVisibility() != GONE) {
            hintView.layout(0, bottomOf(shadowView), getMeasuredWidth(), bottomOf(shadowView) + hintView.getMeasuredHeight());
        }
    }

    /**
     * Edit width is the full width minus 3 × 14dp minus the cancel width. Example: 1080 px, 42 px
     * per 14dp and a 120 px cancel give 1080 − 126 − 120 = 834. Height is 50dp plus the list plus
     * the hint, which gets exactly what remains after the list.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int theight = BaseLayout.getDp50();
        int searchHeight = theight;
        int width = BaseLayout.getDp14();
        int measuredWidth = getMeasureSize(widthMeasureSpec) - width * 3;
        if (cancelView != null && cancelView.getVisibility() != GONE) {
            measureChild(cancelView,
                    View.MeasureSpec.makeMeasureSpec(getMeasureSize(widthMeasureSpec), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(theight, View.MeasureSpec.EXACTLY));
            measuredWidth -= cancelView.getMeasuredWidth();
        }

        if (searchEdit != null && searchEdit.getVisibility() != GONE) {
            measureChild(searchEdit, View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(searchHeight, View.MeasureSpec.EXACTLY));
        }

        if (shadowView != null && shadowView.getVisibility() != GONE) {
            measureChild(shadowView, widthMeasureSpec,
                    View.MeasureSpec.makeMeasureSpec(BaseLayout.getDp1(), View.MeasureSpec.EXACTLY));
        }

        // The list may use the height below the 50dp top row; the divider and its 7dp gap are not
        // subtracted.
        int remaining = getMeasureSize(heightMeasureSpec) - searchHeight;
        if (recyclerView != null && recyclerView.getVisibility() != GONE) {
            recyclerView.measure(widthMeasureSpec, computeListHeight(remaining));
            searchHeight += recyclerView.getMeasuredHeight();
        }

        if (hintView != null && hintView.getVisibility() != GONE) {
            remaining = getMeasureSize(heightMeasureSpec) - searchHeight;
            hintView.measure(widthMeasureSpec, BaseLayout.makeExactSpec(remaining));
            searchHeight += hintView.getMeasuredHeight();
        }
        setMeasuredDimension(getMeasureSize(widthMeasureSpec), searchHeight);
    }

    @Override
    public void reset() {
        if (adapter == null) {
            return;
        }
        // Refresh is posted to the main thread so it can be requested from any thread.
        ApplicationUtil.getMainHandler().post(adapter::notifyDataSetChanged);
    }

    @Override
    public void showResults() {
        // Showing results closes this panel through the subclass.
        onPanelClosed();
    }

    public void setDiscussion(boolean discuss) {
        this.discussion = discuss;
    }

    protected abstract void onPanelClosed();

    protected abstract void onMemberChosen(SearchResultItem searchResult);

    @Override
    public void setSearchType(SearchApi.FtsMsgType type) {
        // With no type, no member mode and no keyword the search and list are cleared; otherwise
        // the search reruns with showKeyboard true so it is not cancelled.
        if (type == null && !model.isMemberMode() && TextUtils.isEmpty(getSearchKeyword())) {
            model.clearSearch();
            adapter.clearItems();
        } else {
            doSearch(false, true, true);
        }
    }

    public void setSelection(int length) {
        searchEdit.setSelection(length);
    }

    public void setText(CharSequence text) {
        searchEdit.setText(text);
    }

    @Override
    public void startSearch() {
        // Discussion mode never auto-selects a result.
        if (discussion) {
            return;
        }
        SearchResult2 result = model.getSearchResult();
        if (result != null && result.getMessages() != null
                && !result.getMessages().isEmpty()) {
            // Picks the first result, passing the finished flag as clearing, so a finished result
            // keeps the keyboard state.
            selectMember(result.getMessages().get(0), result.isFinished());
        }
    }

    @Override
    public void removeMessage(SearchResultItem message) {
        // Handled exactly like a tap on the item.
        onMemberSelected(message);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // T is inferred as RuntimeException at the call site, so the cast is unchecked and the
        // original throwable propagates unchanged; no value is ever returned.
        throw (T) throwable;
    }

}
