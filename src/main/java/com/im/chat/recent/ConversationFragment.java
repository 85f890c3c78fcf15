/*
 * Shows one folder's conversations for one user in a RecyclerView and keeps the list in step with
 * conversation changes. newInstance fixes the folder id, the user id and the initial edit mode as
 * arguments. onActivityCreated builds the adapter and the list, and the first onResume calls
 * loadData, which registers conversationListener with the recent updater and reads the folder
 * through ConversationHelper. Single-conversation changes reach the list through updateHandler,
 * which keeps one pending update per dialog and delays updates that come soon after the last one
 * applied. isLoading and reloadPending keep at most one read in flight, so a change seen during a
 * read causes exactly one follow-up read.
 */
package com.im.chat.recent;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.recent.adapter.ConversationFolderAdapter;
import com.im.chat.recent.folder.FolderMenu;
import com.im.chat.recent.holder.ConversationHolder;
import com.im.chat.topic.ui.TopicContentView;
import com.im.common.view.OffsetSmoothScroller;
import com.im.main.BaseMainFragment;
import com.im.main.CurrentUser;
import com.im.main.MainCallbacks;
import com.im.setting.notification.AppNotificationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationFragment extends BaseMainFragment implements ConversationCallback {
    public static final String TAG = "ConversationFragment";
    /**
     * Debounce window in milliseconds. When a dialog's last applied update is at most this old,
     * its next update waits this long before it is applied.
     */
    private static final long DEBOUNCE_DELAY_MS = 400;
    private static final String ARG_ID_KEY = "id";
    private static final String ARG_USER_ID_KEY = "user_id";
    private static final String EDIT_MODE_KEY = "is_edit_mode";
    /**
     * Row distance for the scroll methods below. A farther target is first reached by an instant
     * jump, so the smooth scroll covers at most this many rows.
     */
    private static final int SCROLL_THRESHOLD = 16;

    private RecyclerView recyclerView;
    private OffsetSmoothScroller scrollHelper;
    private LinearLayoutManager layoutManager;
    private ConversationFolderAdapter adapter;
    private ItemTouchHelper touchHelper;
    /**
     * Holds the folder's list and a topic panel. onConversationChanged opens it and
     * closeSwipeIfOpen closes it.
     */
    private ConversationSwipeLayout swipeLayout;

    private String folderId;
    /**
     * Taken from the arguments in onActivityCreated. When the value is zero or less, getUserId
     * replaces it with the current user's id.
     */
    private long userId;
    /**
     * Set on the first onResume, after the store is asked for a delayed refresh. onScrolled saves
     * the visible conversations only after this is set.
     */
    private boolean hasLoaded;
    /**
     * Set once loadData has registered the listener and started the read, and cleared by
     * reloadList. Every listener callback that changes the list checks it, so nothing is applied
     * before the first read is requested.
     */
    private boolean isDataLoaded;
    /** A read of the folder's chats is on its way to the list. Main looper only. */
    private boolean isLoading;
    /** A chat changed while the list was read: the read may predate the change, so the list is read again. */
    private boolean reloadPending;

    /**
     * Maps each normalized dialog id to the time the handler last applied an update for it.
     * scheduleRefresh reads it to decide whether to debounce.
     */
    private final Map<String, Long> lastUpdateTimes = new HashMap<>();

    /**
     * Receives updates from the recent updater. It is added in loadData and removed in onDestroy.
     * Each callback that touches the list does nothing while the fragment is not added.
     */
    private final ConversationView conversationListener = new ConversationView() {
        @Override
        public void showLoading() {
            if (isDataLoaded && isAdded()) {
                refreshEmptyHolder();
            }
        }

        @Override
        public void setRefreshing(boolean isLocalUnReadMessageReally) {
            if (isLocalUnReadMessageReally) {
                if (isDataLoaded && isAdded()) {
                    // Refreshes the empty-state holder one second later, and only when the flag is
                    // true.
                    ApplicationUtil.postToMainDelayed(this::refreshEmptyHolder, 1000);
                }
            }
        }

        @Override
        public void onItemChanged(Conversation conversation, Integer action) {
            boolean inEditMode = adapter.isEditMode();
            // Single-row updates are dropped in edit mode, so they cannot reorder rows under a
            // drag. hideLoading re-sorts the list in that mode instead.
            if (inEditMode) {
                return;
            } else if (isDataLoaded && isAdded()) {
                // When a read is in flight, its result may predate this change, so one more read
                // is queued. The row update is still scheduled, so the row changes at once without
                // waiting for that read.
                reloadPending |= isLoading;
                scheduleRefresh(conversation, action);
            }
        }

        @Override
        public void hideLoading() {
            if (adapter.isEditMode()) {
                adapter.sortItems();
            } else {
                if (!isDataLoaded || !isAdded()) {
                    return;
                } else {
                    // A full read replaces the list, so every queued per-dialog update is
                    // discarded first. Otherwise a stale one could run after the fresh data.
                    updateHandler.removeCallbacksAndMessages(null);
                    loadList();
                }
            }
        }

        @Override
        public String getTitle() {
            return folderId;
        }

        private void refreshEmptyHolder() {
            adapter.refreshEmptyHolder();
        }
    };

    /**
     * The current user id is captured when the fragment is created, so the fragment keeps showing
     * that account's folder even if the current user changes later.
     */
    public static ConversationFragment newInstance(FolderMenu folderMenu, boolean isInEditMode) {
        ConversationFragment fragment = new ConversationFragment();

        Bundle args = new Bundle();
        args.putString(ARG_ID_KEY, folderMenu.getFolderId());
        args.putBoolean(EDIT_MODE_KEY, isInEditMode);
        args.putLong(ARG_USER_ID_KEY, CurrentUser.getUserId());
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Runs on the main looper. msg.what is the dialog id's hash, obj is the conversation and arg1
     * is the action. An update is applied only while a user is logged in, and the time is stamped
     * after it is applied, so the debounce counts from the last applied update.
     */
    Handler updateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Conversation conversation = (Conversation) msg.obj;
            if (CurrentUser.isLoggedIn()) {
                refreshConversation(conversation, msg.arg1);
                lastUpdateTimes.put(conversation.getNormalizedDialogId(), System.currentTimeMillis());
            }
        }
    };

    /**
     * Returns the index and the top pixel of the first child only when the row being refreshed is
     * the first visible row. Otherwise it returns (-1, 0), which tells restoreScrollPosition not
     * to pin the scroll. Example: row 0 is visible at top -12, so the result is (0, -12).
     */
    private Pair<Integer, Integer> getFirstVisibleOffset(int selectedIndex) {
        int pos = layoutManager.findFirstVisibleItemPosition();
        return pos == selectedIndex
                ? new Pair<>(pos, layoutManager.getChildAt(0).getTop())
                : new Pair<>(-1, 0);
    }

    /**
     * When the last visible row is the adapter's last item, the unread search wraps around to
     * start from 0. Otherwise it starts at the first visible row. Example: with 20 items and the
     * last visible row at 19, the result is 0.
     */
    private int resolveWrapPosition(int first, int last) {
        int adapterSize = adapter.getItemCount() - 1;
        return last == adapterSize ? 0 : first;
    }

    private long getUserId() {
        if (userId <= 0) {
            userId = CurrentUser.getUserId();
        }
        return userId;
    }

    private void setupRecyclerView() {
        swipeLayout = (ConversationSwipeLayout) findView(R.id.swipe_layout);
        swipeLayout.setFolderId(getFolderId());
        // When the presenter already shows this folder as open, the main view is told that loading
        // has finished at once.
        if (getMainView().getMainPresenter().isFolderOpened(getFolderId())) {
            getMainView().onLoadFinished();
        }

        recyclerView = (RecyclerView) findView(com.dorlalor.im.R.id.recycler_view);
        // Exceptions thrown during child layout are logged and swallowed, so a failed layout pass
        // leaves the list as it is instead of crashing.
        layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        // The edit panel is attached only when the host context implements MainCallbacks.
        // Otherwise the adapter has no panel.
        if (getContext() instanceof MainCallbacks) {
            adapter.setEditPanel((MainCallbacks) getContext());
        }

        // Row moves animate for 150 ms in edit mode and are instant otherwise, so a reordered chat
        // jumps straight into place. Change animations are off, so notifyItemChanged rebinds a row
        // without a cross-fade.
        SimpleItemAnimator animator = new DefaultItemAnimator() {
            @Override
            public long getMoveDuration() {
                return adapter.isEditMode() ? 150L : 0L;
            }
        };
        animator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(animator);
        recyclerView.setLayoutAnimation(null);
        setupScrollListener();
        recyclerView.setAdapter(adapter);
        adapter.setEditMode(getArguments().getBoolean(EDIT_MODE_KEY));
        setupItemTouchHelper();
    }

    /** Reads the folder's chats into the list, one read at a time. */
    private void loadList() {
        // A call during a read does not start a second, overlapping read. It sets reloadPending,
        // and handleInitialConversations starts the next read when the current one returns.
        if (isLoading) {
            reloadPending = true;
            return;
        }
        isLoading = true;
        ConversationHelper.loadRecentList(getUserId(),
                folderId,
                this::handleInitialConversations);
    }

    private void handleInitialConversations(ArrayList data) {
        // isLoading is cleared before the follow-up read, so that loadList call is not itself
        // turned into another pending flag. Each completion with reloadPending set starts exactly
        // one more read.
        isLoading = false;
        updateAdapterData(data);
        if (reloadPending) {
            reloadPending = false;
            loadList();
        }
    }

    /**
     * Posted from refreshConversation after a new row is added. It passes the new dialog id to
     * saveVisibleConversations.
     */
    private void applyConversationItem(ConversationItem item) {
        adapter.saveVisibleConversations(item.getDialogId());
    }

    private void scheduleRefresh(Conversation conversation, Integer action) {
        // The message's what is the dialog id's hash, so an earlier pending update for the same
        // dialog is removed and only the newest is kept. Two dialogs whose ids share a hash also
        // replace each other.
        int code = conversation.getNormalizedDialogId().hashCode();
        Message msg = updateHandler.obtainMessage();
        msg.what = code;
        msg.obj = conversation;
        msg.arg1 = action;
        if (updateHandler.hasMessages(code)) {
            updateHandler.removeMessages(code);
        }
        Long lastTime = lastUpdateTimes.get(conversation.getNormalizedDialogId());
        // Example: an update for dialog A was applied at time t, and another arrives at t+100 ms.
        // The gap is within 400 ms, so it is sent after 400 ms. At t+500 ms it would be sent at
        // once.
        if (lastTime != null && System.currentTimeMillis() - lastTime <= DEBOUNCE_DELAY_MS) {
            updateHandler.sendMessageDelayed(msg, DEBOUNCE_DELAY_MS);
        } else {
            updateHandler.sendMessage(msg);
        }
    }

    /**
     * In edit mode only action 10 passes. Action 1 removes a row, and it is ignored when
     * containsFolder rejects the dialog or the dialog has no row. For a dialog without a row, any
     * other action adds it only when ConversationUtils.isUnread holds.
     */
    private void refreshConversation(Conversation conversation, int doAction) {
        if (adapter.isEditMode() && doAction != 10) {
            return;
        } else if (doAction == 1 && !adapter.containsFolder(conversation.getNormalizedDialogId())) {
            return;
        } else {
            Pair data = adapter.findPositionById(conversation.getNormalizedDialogId());
            int idx = (Integer) data.first;
            if (idx == -1) {
                if (doAction == 1) {
                    return;
                } else if (ConversationUtils.isUnread(conversation)) {
                    ConversationItem item = new ConversationItem(adapter.getFolderName());
                    item.bind(conversation, true);
                    adapter.addConversation(item, false);
                    // The new item's id is passed to applyConversationItem only while the fragment
                    // is resumed.
                    if (isResumed()) {
                        ApplicationUtil.postToMain(() -> applyConversationItem(item));
                    }
                }
            } else {
                // An existing row whose conversation fails isUnread is removed as if action 1 had
                // been given.
                if (!ConversationUtils.isUnread(conversation)) {
                    doAction = 1;
                }

                if (doAction == 1) {
                    adapter.removeItem(idx);
                    return;
                }

                // Action 0 becomes 3. After this only the selection check against 7 and the log
                // line read the action.
                if (doAction == 0) {
                    doAction = 3;
                }
                ConversationItem item = (ConversationItem) data.second;
                // invalidTicket is true when the sort time or draft time differs from the
                // conversation's, or when the item was already flagged changed before bind.
                // Example: a stored sort time of 100 and a last activity of 120 give true, so the
                // row is repositioned.
                boolean invalidTicket = item.getSortTime() == conversation.getLastActivityTime()
                        && item.getDraftTime() == conversation.getDraftUpdateTime()
                        && !item.isChanged()
                        ? false : true;
                item.bind(conversation, true);
                // Repositions when either the state before bind or the bind itself marked the item
                // changed.
                boolean shouldReposition = item.isChanged() || invalidTicket;
                item.setSelected(doAction == 7);
                adapter.notifyItemChanged(idx);
                if (shouldReposition) {
                    // The offset is captured before moveItem. When the refreshed row was first
                    // visible, the list is pinned back to the same index and pixel offset after
                    // the move.
                    restoreScrollPosition(idx, getFirstVisibleOffset(idx));
                }
            }
            LogUtils.debug(TAG, "  refreshConversation:" + conversation + ",action:" + doAction);
        }
    }

    private void updateAdapterData(List<ConversationItem> conversationList) {
        adapter.replaceData(conversationList);
    }

    private void highlightPosition(int position, int offset) {
        // The scroller is created once, with the application context, and reused for every smooth
        // scroll.
        if (scrollHelper == null) {
            scrollHelper = new OffsetSmoothScroller(ApplicationUtil.getContext());
        }
        scrollHelper.scrollToPositionWithOffset(layoutManager, position, offset);
    }

    private void restoreScrollPosition(int targetPosition, Pair<Integer, Integer> offsetPair) {
        // Scroll position is restored only when moveItem reports true and getFirstVisibleOffset
        // found the row at the top, shown by an index of 0 or more.
        boolean shouldScroll = adapter.moveItem(targetPosition);
        if (offsetPair.first >= 0 && shouldScroll) {
            layoutManager.scrollToPositionWithOffset(offsetPair.first, offsetPair.second);
        }
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView v, int newState) {
                super.onScrollStateChanged(v, newState);
                // State 0 is RecyclerView.SCROLL_STATE_IDLE, so the visible conversations are
                // saved, with an empty id, when the scroll ends.
                if (newState == 0) {
                    adapter.saveVisibleConversations("");
                }
            }

            @Override
            public void onScrolled(RecyclerView v, int dx, int dy) {
                super.onScrolled(v, dx, dy);
                boolean canRefresh = hasLoaded ;
                // RecyclerView also calls onScrolled with dx and dy both 0 after a layout changes
                // the visible range. This catches those cases once the first resume has happened.
                if (canRefresh && dx == 0 && dy == 0) {
                    adapter.saveVisibleConversations("");
                }
            }
        });
    }

    private void setupItemTouchHelper() {
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView view, RecyclerView.ViewHolder viewHolder) {
                // Draggable conversation rows get drag flags 3, which are ItemTouchHelper.UP and
                // DOWN. Swipe flags are 0, and all other rows get no movement at all.
                int test0 = viewHolder instanceof ConversationHolder && ((ConversationHolder) viewHolder).getItemWrapper().getData().isDraggable() ? 3 : 0;
                int test1 = 0;
                return makeMovementFlags(test0, test1);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // Returning true lets ItemTouchHelper call onMoved for each row the dragged item
                // crosses. The actual reordering happens there.
                return true;
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
                // After a drop, the adapter is refreshed and ConversationUtils clears the folder's
                // unread count for this user.
                super.clearView(recyclerView, holder);
                adapter.refreshSafely();
                ConversationUtils.clearUnreadCount(getUserId(), adapter.getFolderName());
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Long-press drag is off. Drags start only through startDrag in onViewHolderBind
                // while in edit mode.
                return false;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder source, int srcPos, RecyclerView.ViewHolder target, int destPos, int x, int y) {
                // A move onto a non-conversation row or a non-draggable row does nothing, so those
                // rows stay fixed. Otherwise the new order is stored with the source id, then the
                // target id. The backing list is swapped and the move is announced. Example: a
                // drag from 2 to 3 swaps items 2 and 3.
                if (!(target instanceof ConversationHolder)) {
                } else if (!((ConversationHolder) target).getItemWrapper().getData().isDraggable()) {
                } else {
                    super.onMoved(recyclerView, source, srcPos, target, destPos, x, y);
                    ConversationHolder s = (ConversationHolder) source;
                    ConversationHolder t = (ConversationHolder) target;
                    ConversationUtils.setDialogMark(getUserId(), adapter.getFolderName(), s.getItem().getDialogId(), t.getItem().getDialogId());

                    Collections.swap(adapter.getData(), srcPos, destPos);
                    adapter.notifyItemMoved(srcPos, destPos);
                }
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder source, int direction) {
                super.onSelectedChanged(source, direction);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
        touchHelper.attachToRecyclerView(recyclerView);
    }

    public String getFolderId() {
        return folderId;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public TopicContentView getTopicView() {
        return swipeLayout.topicLayout;
    }

    public void clearAdapterState() {
        adapter.deleteSelected();
    }

    /**
     * Clears every queued per-dialog update, so none runs after the fragment is destroyed. The
     * adapter step runs only when an adapter exists.
     */
    public void releaseResources() {
        if (adapter != null) {
            adapter.onResume();
        }
        if (updateHandler != null) {
            updateHandler.removeCallbacksAndMessages(null);
        }
    }

    public void scrollToConversation(String dialogId) {
        // Does nothing when the dialog is not in the list, which findPositionById reports as a
        // negative position.
        Pair result = adapter.findPositionById(dialogId);
        int position = (Integer) result.first;
        if (position >= 0) {
            scrollToPosition(position, false);
        }
    }


    /**
     * A smooth scroll to a target more than 16 rows from the first visible row first jumps to 16
     * rows short of it, then smooth-scrolls to offset 0. Example: first visible 0 and target 50
     * jump to 34. A non-smooth scroll puts the target at the top and turns off stack-from-end.
     */
    public void scrollToPosition(int position, boolean smooth) {
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        if (smooth) {
            if (Math.abs(position - firstVisible) > SCROLL_THRESHOLD) {
                if (position > firstVisible) {
                    layoutManager.scrollToPosition(position - SCROLL_THRESHOLD);
                } else {
                    layoutManager.scrollToPosition(position + SCROLL_THRESHOLD);
                }
            }
            highlightPosition(position, 0);
        } else {
            layoutManager.scrollToPositionWithOffset(position, 0);
            layoutManager.setStackFromEnd(false);
        }
    }

    public boolean scrollToNextUnread(boolean smooth) {
        // Returns false before the view exists.
        if (recyclerView == null) {
            return false;
        }
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        // isAll is true for any folder other than "All", and true for "All" only when the
        // lock-screen detail setting is on.
        boolean isAll = !TextUtils.equals(folderId, "All") ||
                AppNotificationManager.getInstance(CurrentUser.getUserId()).isShowDetailOnLockScreen();
        int nextUnreadPosition = adapter.findNextUnreadPosition(resolveWrapPosition(firstVisible, lastVisible), isAll);
        // Reports success only when an unread row was found and it is not already the first
        // visible row, so the caller can tell that nothing moved.
        boolean isIncrement = nextUnreadPosition != -1 && firstVisible != nextUnreadPosition;
        if (isIncrement) {
            LogUtils.debug(TAG, "scrollToNextUnreadPosition:" + firstVisible + "|" + nextUnreadPosition);
            scrollToPosition(nextUnreadPosition, smooth);
            return true;
        } else {
            return false;
        }
    }

    public void scrollToTop(boolean smooth) {
        if (recyclerView != null) {
            if (smooth) {
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                // Past row 16, the list first jumps to row 16, so the smooth scroll to the top
                // covers at most 16 rows.
                if (firstVisible > SCROLL_THRESHOLD) {
                    layoutManager.scrollToPosition(SCROLL_THRESHOLD);
                }
                highlightPosition(0, 0);
            } else {
                layoutManager.scrollToPosition(0);
            }
        }
    }

    public void refreshUnreadState() {
        adapter.refreshVisibleHolders();
    }

    public void refreshAdapter() {
        adapter.setSelectedTop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter and the list are built here from the arguments. Methods that use adapter or
        // layoutManager without a null check must not run before this.
        userId = getArguments().getLong(ARG_USER_ID_KEY);
        folderId = getArguments().getString(ARG_ID_KEY);
        adapter = new ConversationFolderAdapter(folderId, getUserId(), this);
        setupRecyclerView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_conversation_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the handler queue and the adapter through releaseResources before the listener is
        // removed.
        releaseResources();
        // The listener is registered only when the list first loads, so it may never have been
        // registered.
        ConversationHelper.getRecentUpdater().removeListener(conversationListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.closeSwipeLayouts();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume asks the store for a refresh, with a delay of 500. Later resumes
        // only refresh the visible holders and save the visible conversations.
        if (!hasLoaded) {
            ConversationManager2 store = ConversationRouter.getConversationStore(getUserId());
            store.delayRefresh(500, false);
            hasLoaded = true;
        }
        loadData();
        refreshUnreadState();
        if (adapter != null) {
            adapter.saveVisibleConversations("");
        }
    }

    public void enterEditMode() {
        // Does nothing when edit mode is already on.
        if (!adapter.isEditMode()) {
            adapter.setEditMode(true);
            return;
        } else {
            return;
        }
    }

    @Override
    public void onViewHolderBind(RecyclerView.ViewHolder holder) {
        // Each holder bound in edit mode is passed to startDrag. With long-press drag off, this is
        // how rows become draggable.
        if (adapter.isEditMode()) {
            touchHelper.startDrag(holder);
        }
    }

    public void loadData() {
        // Loads only once per instance. The update listener is registered before the list is
        // read, so no change after the read is missed; one during the read reads the list again.
        if (!isDataLoaded && isAdded()) {
            // The flag is set before any work, so a second call does nothing even while the first
            // read is still running.
            isDataLoaded = true;
            adapter.fillHoldersAsync(recyclerView);
            ConversationHelper.getRecentUpdater().addListener(conversationListener);
            loadList();
        }
    }

    /** The folder's rules changed: its chats are read again. */
    public void reloadList() {
        // With a read in flight, the new read waits on reloadPending instead of overlapping it.
        isDataLoaded = false;
        loadData();
    }

    public void stopLoading() {
        adapter.refreshUnreadHolders();
    }

    @Override
    public void onConversationChanged(Conversation conversation) {
        // A conversation that is not a topic dialog, or one already open in this folder, only
        // navigates back. Any other is passed to the main view, and the swipe panel is opened.
        if (!conversation.isTopicCategoryDialog()) {
            getMainView().handleBack(true);
            return;
        }
        if (getMainView().getMainPresenter().isConversationOpened(getFolderId(), conversation)) {
            getMainView().handleBack(true);
            return;
        }
        getMainView().onConversationUpdated(getFolderId(), conversation);
        swipeLayout.open();
    }

    public boolean isScrolledDown() {
        // True from the third row down, when the first visible index is 2 or more.
        return layoutManager.findFirstVisibleItemPosition() > 1;
    }

    public boolean closeSwipeIfOpen(boolean animate) {
        // Returns whether a panel was closed, so a caller can tell whether a back press was used
        // up.
        if (swipeLayout.isOpen()) {
            swipeLayout.close(animate);
            return true;
        }
        return false;
    }

    public void updateContext() {
        adapter.showSelectedDialog(getContext());
    }

    public void exitEditMode() {
        adapter.setEditMode(false);
    }
}
