/*
 * Shows one account's recent conversations for one folder as rows of a RecyclerView, where rows of
 * type ITEM_TYPE_CONVERSATION carry a ConversationItem and the other types are spacers or titles.
 * Data arrives whole through replaceData, which asks the subclass's buildItems for rows, or piece
 * by piece through addConversation, moveItem and removeItem, which place rows by pinned folder
 * order and then by newest time. In edit mode, clicks toggle entries in selectedItems and report
 * them to the MainCallbacks panel, and the bulk actions read that map and end in the panel's
 * handleBack. Conversation holders come from a small pool that is refilled on a background thread,
 * and group name and photo push events redraw matching visible holders.
 */
package com.im.chat.recent.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chatwindow.MiniChatActivity;
import com.im.chat.group.model.GroupPushBean;
import com.im.chat.recent.ConversationCallback;
import com.im.chat.recent.ConversationHelper;
import com.im.chat.recent.ConversationItem;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationManager2;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.RecentConversationKt;
import com.im.chat.recent.bubble.DragBubbleHelper;
import com.im.chat.recent.folder.FolderData;
import com.im.chat.recent.folder.FolderMenu;
import com.im.chat.recent.holder.ConversationHolder;
import com.im.common.adapter.BaseRecyclerAdapter;
import com.im.common.adapter.BaseViewHolder2;
import com.im.common.adapter.MultiItem;
import com.im.common.view.ClickToast;
import com.im.common.widget.BothSideSwipeLayout;
import com.im.main.MainCallbacks;
import com.lorrotor.ui.fits.FitsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses must supply buildItems and may override createOtherHolder to build holders for row
 * types other than conversations.
 */
public abstract class ConversationAdapter extends BaseRecyclerAdapter<MultiItem> implements EventBus.EventCallback {
    /**
     * Upper bound on prebuilt holders waiting in holderPool; fillHolderPool stops adding once this
     * many are queued.
     */
    private static final int HOLDER_POOL_SIZE = 4;
    public static final String TAG = "ConversationAdapter";
    /**
     * Row types stored in each MultiItem; onCreateViewHolder sends every type except
     * ITEM_TYPE_CONVERSATION to createOtherHolder, and only conversation rows are cast to
     * ConversationItem.
     */
    public static final int ITEM_TYPE_CONVERSATION = 1;
    public static final int ITEM_TYPE_TITLE = 2; //标题
    public static final int ITEM_TYPE_TOP_SPACE = 3;
    public static final int ITEM_TYPE_BOTTOM_SPACE = 4;

    /**
     * Used to look up the conversation store and to drop push events whose delay field holds a
     * different account id.
     */
    protected long accountId;
    private final String folderName;
    private final ConversationManager2 dataSource;
    private final ConversationCallback conversationEvents;
    protected BothSideSwipeLayout.SwipeHelper swipeController;
    /**
     * Shared between the UI thread and background refill tasks, so every read and write
     * synchronizes on the list itself.
     */
    private final ArrayList<ConversationHolder> holderPool = new ArrayList<>();
    private boolean editMode;
    /**
     * Keyed by dialog id, so selecting the same conversation twice keeps one entry; iteration
     * order follows the HashMap, not the list order.
     */
    private final Map<String, MultiItem> selectedItems = new HashMap<>();
    /**
     * May be null until setEditPanel is called; it receives the current selection and the back
     * request after bulk actions.
     */
    private MainCallbacks editPanel;
    /**
     * Its value holds the dialog id of the conversation under the drag bubble, and an empty string
     * means none; every conversation holder gets this same callback through setBombSelector.
     */
    protected DragBubbleHelper.ValueCallback2<String> refreshCallback = new DragBubbleHelper.ValueCallback2<String>() {
        @Override
        public void onCallBack(Boolean value) {
            // Looked up before branching because both branches use it; an id not in the list gives
            // position -1 and a null item.
            Pair<Integer, ConversationItem> pair = findPositionById(getValue());
            final int pos = pair.first;
            // On false, this syncs the dragged conversation, sets its unread count to 11 after the
            // sync, and clears the tracked id; this also runs when pos is -1, because
            // applyUnreadCount skips a null item.
            if (!value) {
                ConversationManager2 conversationStore = ConversationRouter.getConversationStore(accountId);
                conversationStore.syncConversations(Arrays.asList(getValue()), () -> applyUnreadCount(pair));
                setValue("");
                return;
            }
            if (pos == -1) {
                return;
            }
            // Clears the tracked id first, then redraws the row only after the next layout through
            // runAfterLayout.
            setValue("");
            runAfterLayout(() -> notifyItemAt(pos));
        }

        private void applyUnreadCount(Pair<Integer, ConversationItem> pair) {
            if (pair.second != null) {
                dataSource.setUnreadCount(pair.second.getConversation(), 11);
            }
        }

        private void notifyItemAt(int pos) {
            ConversationAdapter.this.notifyItemChanged(pos);
        }
    };

    /**
     * Uses the same TAG + hashCode key as registerPushListeners; the two must match or the
     * subscriptions stay active.
     */
    private void unregisterPushListeners() {
        EventBus.getInstance().unsubscribe("GROUP-PUSH-UPDATE-NAME", TAG + hashCode());
        EventBus.getInstance().unsubscribe("GROUP-PUSH-UPDATE-PHOTO", TAG + hashCode());
    }

    /**
     * Failures reported by the event bus are ignored.
     */
    @Override
    public void onObserverException(String event) {
    }


    /**
     * Keeps an active drag bubble only while its row is on screen. For example, with attached rows
     * at positions 3 to 9, a tracked row now at 12 cancels the drag, while a row at 5 restarts it
     * delayed; a missing id or an empty RecyclerView also cancels it.
     */
    private void refreshHighlight() {
        if (!TextUtils.isEmpty(refreshCallback.getValue())) {
            Pair<Integer, ConversationItem> pair = findPositionById(refreshCallback.getValue());
            int pos = pair.first;
            int childCount = recyclerView.getChildCount();
            if (pos == -1 || childCount <= 0) {
                DragBubbleHelper.cancelDrag(recyclerView);
            } else {
                // Adapter positions of the first and last attached children bound the visible
                // range.
                int fristIndex = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
                int lastIndex = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(childCount - 1));
                if (pos >= fristIndex && pos <= lastIndex) {
                    DragBubbleHelper.startDragDelayed(recyclerView);
                } else {
                    DragBubbleHelper.cancelDrag(recyclerView);
                }
            }
        }
    }

    private void registerPushListeners() {
        EventBus.getInstance().subscribe("GROUP-PUSH-UPDATE-NAME", TAG + hashCode(), false, this);
        EventBus.getInstance().subscribe("GROUP-PUSH-UPDATE-PHOTO", TAG + hashCode(), false, this);
    }

    /**
     * Resolves the store once for this account and subscribes at once, so the instance receives
     * group push events until unregisterPushListeners runs.
     */
    public ConversationAdapter(String folderName, long accountId, ConversationCallback conversationEvents) {
        this.conversationEvents = conversationEvents;
        this.swipeController = new BothSideSwipeLayout.SwipeHelper();
        this.folderName = folderName;
        this.accountId = accountId;
        this.dataSource = ConversationRouter.getConversationStore(accountId);
        registerPushListeners();
    }

    /**
     * When one row changes swipe state, that state is written to its item and every other
     * conversation item is set to Closed, so the data model keeps at most one open row.
     */
    BothSideSwipeLayout.SwipeStateListener swipeStateListener = (swipeItem, state) -> {
        for (MultiItem item : getData()) {
            if (ITEM_TYPE_CONVERSATION == item.getItemType()) {
                ConversationItem conversationItem = (ConversationItem) item.getData();
                if (conversationItem.isSameItem(swipeItem)) {
                    conversationItem.applyState(state);
                } else {
                    conversationItem.applyState(BothSideSwipeLayout.SwipeState.Closed);
                }
            }
        }
    };

    /**
     * Sets the edit flag on the holder before the base bind, so the full bind sees the current
     * mode.
     */
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder2 holder, int position) {
        if (holder instanceof ConversationHolder) {
            ConversationHolder conversationHolder = (ConversationHolder) holder;
            conversationHolder.setEditMode(editMode);
        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder2 holder, int position, @NonNull List<Object> payloads) {
        if (payloads != null && payloads.size() > 0 && holder instanceof ConversationHolder) {
            ConversationHolder conversationHolder = (ConversationHolder) holder;
            conversationHolder.updateHeadState((Boolean) payloads.get(0));
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public final BaseViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder2 viewHolder;
        if (ITEM_TYPE_CONVERSATION == viewType) {
            viewHolder = obtainItemHolder(parent);
        } else {
            viewHolder = createOtherHolder(parent, viewType);
        }
        // Pooled holders were inflated against the parent ahead of time, so any existing parent is
        // removed, because RecyclerView rejects an item view that already has a parent.
        if (viewHolder != null && viewHolder.itemView != null && viewHolder.itemView.getParent() != null) {
            ((ViewGroup) viewHolder.itemView.getParent()).removeView(viewHolder.itemView);
        }
        return viewHolder;
    }

    /**
     * The result fully replaces the current rows in replaceData, so it must include any spacer or
     * title rows the subclass wants.
     */
    public abstract List<MultiItem> buildItems(List<ConversationItem> data);

    @NonNull
    private ConversationHolder createItemHolder(ViewGroup parent) {
        ConversationHolder holder = new ConversationHolder(createView(R.layout.im_recent_contact_list_item, parent), conversationEvents, swipeController);
        LogUtils.debug(TAG, "createItemHolder " + "thread:" + getFolderName() + "|" + Thread.currentThread().getName());
        holder.setBombSelector(refreshCallback);
        holder.setChatTag(getFolderName());
        return holder;
    }

    /**
     * Takes the oldest pooled holder or inflates one inline, then posts a background refill on
     * every call. The swipe listener is set here, because pooled holders are built without it.
     */
    protected ConversationHolder obtainItemHolder(ViewGroup parent) {
        ConversationHolder pooled;
        synchronized (holderPool) {
            pooled = holderPool.size() > 0 ? holderPool.remove(0) : null;
        }
        ConversationHolder conversationHolder = pooled != null ? pooled : createItemHolder(parent);
        fillHoldersAsync(parent);
        conversationHolder.getSwipeLayout().setSwipeStateChangeListener(swipeStateListener);
        return conversationHolder;
    }

    @Override
    public void invokeItemClick(int position, View itemView, MultiItem item) {
        if (item.getItemType() == ITEM_TYPE_CONVERSATION) {
            ConversationItem data = (ConversationItem) item.getData();
            if (editMode) {
                data.setVisible(!data.isVisible());
                if (data.isVisible()) {
                    selectedItems.put(data.getDialogId(), item);
                } else {
                    selectedItems.remove(data.getDialogId());
                }
                // Sends the new flag as payload, so the partial bind path updates only the head
                // state instead of rebinding the row.
                notifyItemChanged(position, data.isVisible());
                if (editPanel != null) {
                    // The panel receives the whole current selection, rebuilt from the map on each
                    // toggle.
                    ArrayList<ConversationItem> list = new ArrayList<>();
                    for (MultiItem i : selectedItems.values()) {
                        list.add((ConversationItem) i.getData());
                    }
                    editPanel.onRecentChatsLoaded(list);
                }
            } else {
                ClickToast.dismissAllToasts();
                LogUtils.debug(TAG, "click:" + data.getDialogId());
                // A handled sub-view click returns before onConversationChanged, so the callback
                // is not told.
                if (handleItemSubClick(itemView, data.getConversation())) {
                    return;
                }
                conversationEvents.onConversationChanged(data.getConversation());
                if (data.getConversation().isTopicCategoryDialog()) {
                    return;
                }
                RecentConversationKt.openConversation(data.getConversation(), itemView.getContext());
            }
        }
    }


    /**
     * 话题分类
     */
    private boolean handleItemSubClick(View itemView, Conversation conversation) {
        // Maps the clicked view id to a topic. Message and sender text open the shown-message
        // topic only when it has unread messages, the unread badge opens the latest topic, the
        // mention text opens the first topic that the store marks as top, and the attitude icon
        // opens the first topic the user reacted to. Other ids, or no match, return false and
        // leave the click to the caller.
        if (!conversation.isTopicCategoryDialog()) return false;
        Conversation target = null;
        if (itemView.getId() == R.id.tv_message
                || itemView.getId() == R.id.sender_tv) {
            Conversation conversation1 = RecentConversationKt.getShowMsgTopic(conversation);
            if (conversation1 == null || conversation1.hasUnreadMessages()) {
                target = conversation1;
            }
        }
        if (itemView.getId() == R.id.unread_number_tip) {
            target = RecentConversationKt.getLatestTopic(conversation);
        }
        if (itemView.getId() == R.id.ait_tv) {
            target = RecentConversationKt.findTopicMatching(conversation, ConversationAdapter::isTopFlagged);
        }

        if (itemView.getId() == R.id.attitude_iv) {
            target = RecentConversationKt.findTopicMatching(conversation, ConversationAdapter::getAttitudeFlag);
        }
        if (target == null) return false;
        RecentConversationKt.openConversation(target, itemView.getContext());
        return true;
    }

    /**
     * Asks the store of the topic's own user id, not this adapter's accountId.
     */
    private static Boolean isTopFlagged(Conversation conversation) {
        ConversationManager2 dataSource = ConversationRouter.getConversationStore(conversation.getUserId());
        return dataSource.isTop(conversation);
    }

    private static Boolean getAttitudeFlag(Conversation conversation) {
        return conversation.hasReactedTopic();
    }

    @Override
    public void invokeItemLongClick(int position, View itemView, MultiItem item) {
        if (item.getItemType() != ITEM_TYPE_CONVERSATION) return;
        if (editPanel.getMainPresenter().isValid()) {
            return;
        }
        if (itemView.getId() == R.id.img_head) {
            if (!editMode) {
                if (editPanel != null) {
                    editPanel.onTitleChanged(getFolderName());
                }
                itemView.postDelayed(() -> dispatchItemClick(position, itemView, item), 50);
            }
        } else {
            ConversationItem data = (ConversationItem) item.getData();
            MiniChatActivity.openChatFromView(data.getAccountId(), (Activity) itemView.getContext(), data.getDialogId(), itemView, FitsMode.SCALE_MIN, getFolderName(), 0);
        }
    }


    private void dispatchItemClick(int position, View itemView, MultiItem item) {
        invokeItemClick(position, itemView, item);
    }

    /**
     * Closes whichever row the shared swipe helper has open.
     */
    public void closeSwipeLayouts() {
        swipeController.closeOpened(false);
    }

    /**
     * Passes the selected ids to setArchivedList with flags false and true, and closes the panel
     * once the store calls back. Does nothing with an empty selection.
     */
    public void markSelectedRead() {
        if (selectedItems.size() > 0) {
            List<String> targetId = new ArrayList<>();
            for (MultiItem i : selectedItems.values()) {
                ConversationItem conversation = (ConversationItem) i.getData();
                targetId.add(conversation.getDialogId());
            }
            ConversationManager2 dataSource = ConversationRouter.getConversationStore(accountId);
            dataSource.setArchivedList(targetId, false, true, this::refreshBottomBarAfterSave);
        }
    }

    /** Takes the selected chats out of the archive, here and on the server. */
    public void unarchiveSelected() {
        // Does nothing with an empty selection; the panel closes only after the store reports
        // completion.
        if (selectedItems.size() > 0) {
            List<String> targetId = new ArrayList<>();
            for (MultiItem i : selectedItems.values()) {
                targetId.add(((ConversationItem) i.getData()).getDialogId());
            }
            ConversationRouter.getConversationStore(accountId).setArchived(targetId, false, this::refreshBottomBarAfterChange);
        }
    }

    /**
     * Syncs only selected conversations that have unread messages or are pinned, and runs even
     * when that list is empty; the panel closes in the store callback.
     */
    public void deleteSelected() {
        dataSource.syncConversations(getSelectedIds(), this::refreshBottomBarDeferred);
    }


    /**
     * Hands the selected ids to confirmArchive with true and closes the panel at once, without
     * waiting for a callback.
     */
    public void setSelectedTop() {
        if (selectedItems.size() > 0) {
            List<String> targetId = new ArrayList<>();
            for (MultiItem i : selectedItems.values()) {
                ConversationItem conversation = (ConversationItem) i.getData();
                targetId.add(conversation.getDialogId());
            }
            ConversationManager.confirmArchive(getRecyclerView(), accountId, targetId, true);
            refreshBottomBar();
        }
    }

    /**
     * 批量删除会话。
     */
    public void showSelectedDialog(Context context) {
        // Closing the panel is left to the removal callback, so it happens only after
        // removeConversations finishes.
        if (selectedItems.size() > 0) {
            List<ConversationItem> dialogList = new ArrayList<>();
            for (MultiItem i : selectedItems.values()) {
                dialogList.add((ConversationItem) i.getData());
            }
            ConversationManager.removeConversations(context, dialogList, this::refreshBottomBarAfterChange);
        }
    }

    /**
     * Calls editPanel without a null check, so setEditPanel must have been called first.
     */
    private void refreshBottomBar() {
        editPanel.handleBack(true);
    }

    /**
     * Clears the selection flag on each selected item without emptying the map or notifying the
     * adapter.
     */
    private void resetSelectedVisibility() {
        for (MultiItem i : selectedItems.values()) {
            ((ConversationItem) i.getData()).setVisible(false);
        }
    }

    /**
     * A negative index returns null, and an index past the end throws from List.remove. After the
     * removal, the drag bubble is rechecked because positions have shifted.
     */
    public MultiItem removeItem(int viewIndex) {
        if (viewIndex < 0) {
            return null;
        }
        MultiItem remove = data.remove(viewIndex);
        notifyItemRemoved(viewIndex);
        refreshHighlight();
        LogUtils.debug(TAG, "removeItem:" + viewIndex);
        return remove;
    }

    /**
     * Each of these three wrappers ends in refreshBottomBar, giving each store operation its own
     * method reference.
     */
    private void refreshBottomBarAfterSave() {
        refreshBottomBar();
    }

    private void refreshBottomBarAfterChange() {
        refreshBottomBar();
    }

    private void refreshBottomBarDeferred() {
        refreshBottomBar();
    }

    /**
     * A full reset: any active drag bubble is cancelled because every position may change, though
     * the tracked id in refreshCallback is kept.
     */
    public final void replaceData(List<ConversationItem> data) {
        List<MultiItem> items = buildItems(data);
        this.data.clear();
        this.data.addAll(items);
        if (!TextUtils.isEmpty(refreshCallback.getValue())) {
            DragBubbleHelper.cancelDrag(recyclerView);
        }
        refreshSafely();
        LogUtils.debug(TAG, "size:" + this.data.size());
    }

    /**
     * Setting the same value does nothing. Leaving edit mode empties the selection map without
     * resetting the items' flags and tells the recent updater about this folder. Entering edit
     * mode closes any swipe and rebinds all rows so holders pick up the flag in onBindViewHolder.
     */
    public void setEditMode(boolean value) {
        if (this.editMode == value) {
            return;
        }
        this.editMode = value;
        if (!editMode) {
            selectedItems.clear();
            ConversationHelper.getRecentUpdater().onNamedChanged(accountId, getFolderName());
        } else {
            swipeController.closeOpened(false);
            notifyDataSetChanged();
        }
    }

    public void setEditPanel(MainCallbacks editPanel) {
        this.editPanel = editPanel;
    }

    /**
     * Sorts in place with compareConversations; rows other than conversations compare as equal to
     * any row.
     */
    public void sortItems() {
        if (data.size() > 0) {
            Collections.sort(data, this::compareConversations);
            notifyDataSetChanged();
        }
    }

    /**
     * Filters the selection to conversations that have unread messages or are pinned.
     */
    private List<String> getSelectedIds() {
        List<String> dialogIds = new ArrayList<>();
        for (MultiItem i : selectedItems.values()) {
            ConversationItem item = (ConversationItem) i.getData();
            if (item.hasUnread() || item.isPinned()) {
                dialogIds.add(item.getDialogId());
            }
        }
        return dialogIds;
    }

    /**
     * 排序的比较逻辑
     */
    private int compareConversations(MultiItem item1, MultiItem item2) {
        // Rows pinned in this folder come first, ordered by ascending pin rank, then newer
        // sortTime, and on equal sortTime, newer draftTime. For example, unpinned sortTimes 500
        // and 400 give -1, so 500 comes first; with equal sortTimes, drafts 20 and 10 also give
        // -1.
        if (ITEM_TYPE_CONVERSATION != item1.getItemType() || ITEM_TYPE_CONVERSATION != item2.getItemType()) {
            return 0;
        }
        ConversationItem itemLeft = (ConversationItem) item1.getData();
        ConversationItem itemRight = (ConversationItem) item2.getData();
        if (isFolderPinned(itemLeft) && isFolderPinned(itemRight)) {
            // Rank subtraction, for example 2 - 5 = -3, puts the lower rank first.
            return getPinRank(itemLeft) - getPinRank(itemRight);
        }
        if (isFolderPinned(itemLeft)) {
            return -1;
        }
        if (isFolderPinned(itemRight)) {
            return 1;
        }
        if (itemLeft.getSortTime() == itemRight.getSortTime()) {
            if (itemLeft.getDraftTime() == itemRight.getDraftTime()) {
                return 0;
            }
            return itemLeft.getDraftTime() > itemRight.getDraftTime() ? -1 : 1;
        }
        return itemLeft.getSortTime() > itemRight.getSortTime() ? -1 : 1;
    }

    /**
     * Returns null for the All folder and for a folder name the folder manager does not know.
     */
    protected FolderData getFolderData() {
        if (isAllFolder()) {
            return null;
        }
        FolderMenu folderMenu = ConversationHelper.getFolderManager(accountId).getFolder(folderName);
        return folderMenu != null ? folderMenu.getFolder() : null;
    }

    /**
     * Collects the conversations of attached conversation rows and hands them to the store only
     * when keywords is empty or one visible row's dialog id equals it.
     */
    public void saveVisibleConversations(String keywords) {
        int childCount = recyclerView.getChildCount();
        ArrayList<Conversation> conversations = new ArrayList<>();
        boolean found = false;
        for (int i = 0; i < childCount; i++) {
            BaseViewHolder2 holder = (BaseViewHolder2) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (holder instanceof ConversationHolder) {
                ConversationHolder itemHolder = (ConversationHolder) holder;
                MultiItem item = itemHolder.getItemData();
                ConversationItem conversation = (ConversationItem) item.getData();
                conversations.add(conversation.getConversation());
                if (TextUtils.equals(((ConversationItem) item.getData()).getDialogId(), keywords)) {
                    found = true;
                }
            }
        }
        if (TextUtils.isEmpty(keywords) || found) {
            dataSource.updateConversationList(conversations);
        }
    }

    /**
     * Drops this instance's push subscriptions; they are registered only in the constructor.
     */
    public void onResume() {
        unregisterPushListeners();
    }


    /**
     * Skipped in edit mode and before the adapter is attached to a RecyclerView.
     */
    public void refreshVisibleHolders() {
        if (editMode || recyclerView == null) {
            return;
        }
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            BaseViewHolder2 holder = (BaseViewHolder2) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (holder instanceof ConversationHolder) {
                ConversationHolder conversationHolder = (ConversationHolder) holder;
                conversationHolder.updateHead();
            }
        }
    }

    /**
     * Visible holders whose dialog id is among the store's normalized topic ids get it as their
     * pending target id, and then the topic list is synced with no callback. An empty or null
     * topic list does nothing.
     */
    public void refreshUnreadHolders() {
        List<Conversation> topics = dataSource.getTopicConversations();
        if (topics != null && topics.size() > 0) {
            Set<Object> ids = new HashSet<>();
            for (Conversation topic : topics) {
                ids.add(topic.getNormalizedDialogId());
            }
            int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                BaseViewHolder2 holder = (BaseViewHolder2) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                if (holder instanceof ConversationHolder) {
                    ConversationHolder conversationHolder = (ConversationHolder) holder;
                    ConversationItem item = conversationHolder.getItem();
                    String s = item.getDialogId();
                    if (ids.contains(s)) {
                        conversationHolder.setPendingTargetId(s);
                    }
                }
            }
            dataSource.syncConversationList(topics, null);
        }
    }

    /**
     * Posts one background task per call, so several refills can run at once; fillHolderPool
     * handles that.
     */
    public void fillHoldersAsync(ViewGroup parent) {
        ApplicationUtil.postToBg(() -> {
            fillHolderPool(parent);
        });
    }

    /**
     * Checks the size, inflates outside the lock so other threads are not blocked, and checks
     * again before adding, so the pool never exceeds HOLDER_POOL_SIZE. For example, at size 3, two
     * tasks can both build a holder; the first brings the pool to 4 and the second returns,
     * dropping its holder.
     */
    private void fillHolderPool(ViewGroup parent) {
        while (true) {
            synchronized (holderPool) {
                if (holderPool.size() >= HOLDER_POOL_SIZE) {
                    return;
                }
            }
            ConversationHolder holder = createItemHolder(parent);
            synchronized (holderPool) {
                if (holderPool.size() >= HOLDER_POOL_SIZE) {
                    return;
                }
                holderPool.add(holder);
            }
        }
    }

    /**
     * 添加一个会话到这个分组。
     */
    public void addConversation(ConversationItem item, boolean isSelected) {
        // On an empty list, the All folder first gets a top and a bottom spacer, and the
        // conversation is appended after both; otherwise it is inserted at its sorted position.
        // isSelected is not read.
        if (data.size() == 0) {
            if (isAllFolder()) {
                data.add(new MultiItem(ITEM_TYPE_TOP_SPACE, null));
                data.add(new MultiItem(ITEM_TYPE_BOTTOM_SPACE, null));
            }
            data.add(new MultiItem(ITEM_TYPE_CONVERSATION, item));
            notifyDataSetChanged();
        } else {
            int targetPosition = findSortedPosition(item);
            data.add(targetPosition, new MultiItem(ITEM_TYPE_CONVERSATION, item));
            notifyItemInserted(targetPosition);
        }
        refreshHighlight();
    }

    /**
     * Skips rows that are not conversations. A folder item goes before the first row that is
     * outside a folder or has a folder index at or above its own. Any other item skips past folder
     * rows and goes before the first row with an older sortTime, or the same sortTime and an older
     * draftTime; with no such row it goes at data.size(). For example, an item with sortTime 300
     * and draft 9 in [folder row, 500, 300 with draft 5] lands at index 2.
     */
    private int findSortedPosition(ConversationItem item) {
        boolean replaced = false;
        int i = 0;
        for (; i < data.size(); i++) {
            ConversationItem existing = getConversationAt(i);
            if (existing == null) continue;

            if (item.isInFolder()) {
                if (existing.isInFolder() && item.getFolderIndex() > existing.getFolderIndex()) continue;
                replaced = true;
                break;
            } else if (existing.isInFolder()) {
                continue;
            }

            if (item.getSortTime() > existing.getSortTime() || item.getSortTime() == existing.getSortTime() && item.getDraftTime() > existing.getDraftTime()) {
                replaced = true;
                break;
            }
        }
        int targetPosition = replaced ? i : data.size();
        LogUtils.debug(TAG, "sortAndAddPosition " + getFolderName() + ":" + isFolderPinned(item) + "|" + item.getConversationName() + ",targetPosition:" + targetPosition);

        return targetPosition;
    }

    /**
     * The sorted position is computed with the row already removed, so it is relative to the
     * shortened list. fromPos must be a valid conversation row. Returns false with no notification
     * when the row stays where it was.
     */
    public boolean moveItem(int fromPos) {
        MultiItem item = data.remove(fromPos);
        ConversationItem conversationItem = (ConversationItem) item.getData();

        int toPosition = findSortedPosition(conversationItem);
        data.add(toPosition, item);
        if (toPosition != fromPos) {
            notifyItemMoved(fromPos, toPosition);
            LogUtils.debug(TAG, "moveItem " + getFolderName() + ":" + fromPos + "-" + toPosition);
            refreshHighlight();
            return true;
        }
        return false;
    }

    /**
     * The default returns null, which onCreateViewHolder passes on unchanged.
     */
    public BaseViewHolder2 createOtherHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * Returns the next unread conversation after start, wrapping to the beginning, and skips
     * encrypted ones unless all is true. It returns start when nothing is found and -1 when start
     * is out of range. The forward scan covers every row after start.
     */
    public int findNextUnreadPosition(int start, boolean all) {
        // For example, with 6 rows and start 4, unread rows at 1 and 5 give 5; with unread only at
        // 1, the result is 1; with none, it is 4. Start itself is never matched by the scans.
        if (start >= data.size() || start < 0) return -1;
        int next = start + 1;
        if (next < data.size()) {
            for (int i = next; i < data.size(); i++) {
                ConversationItem item = getConversationAt(i);
                if (item != null) {
                    if (item.hasUnread() && (all || !item.isEncrypted())) {
                        return i;
                    }
                }
            }
        }
        for (int i = 0; i < start; i++) {
            ConversationItem item = getConversationAt(i);
            if (item != null) {
                if (item.hasUnread() && (all || !item.isEncrypted())) {
                    return i;
                }
            }
        }
        return start;
    }

    /**
     * Linear scan up to getItemCount, skipping rows that are not conversations; the first match
     * wins when ids repeat.
     */
    public Pair<Integer, ConversationItem> findPositionById(String dialogId) {
        int index = getItemCount();
        if (index > 0) {
            for (int i = 0; i < index; i++) {
                ConversationItem item = getConversationAt(i);
                if (item == null) continue;
                if (TextUtils.equals(item.getDialogId(), dialogId)) {
                    return new Pair<>(i, item);
                }
            }
        }
        return new Pair<>(-1, null);
    }

    /**
     * Searches only attached children, so a conversation scrolled off screen gives null.
     */
    private ConversationHolder findHolder(String dialogId) {
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            BaseViewHolder2 holder = (BaseViewHolder2) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (holder instanceof ConversationHolder) {
                ConversationHolder itemHolder = (ConversationHolder) holder;
                MultiItem itemData = itemHolder.getItemData();
                if (TextUtils.equals(dialogId, ((ConversationItem) itemData.getData()).getDialogId())) {
                    return itemHolder;
                }
            }
        }
        return null;
    }

    /**
     * Rank comes from ConversationManager.getUnreadCount for this folder; compareConversations
     * orders lower values first.
     */
    public int getPinRank(ConversationItem item) {
        return ConversationManager.getUnreadCount(getFolderName(), item.getConversation());
    }

    public boolean isEditMode() {
        return editMode;
    }

    public String getFolderName() {
        return folderName;
    }

    /**
     * Returns null for rows that are not conversations and for an index past the end; a negative
     * index throws from List.get.
     */
    public ConversationItem getConversationAt(int index) {
        if (data.size() > index) {
            MultiItem item = data.get(index);
            if (item.getItemType() == ConversationAdapter.ITEM_TYPE_CONVERSATION) {
                return (ConversationItem) item.getData();
            }
        }
        return null;
    }

    /**
     * Matches the literal folder name "All".
     */
    public boolean isAllFolder() {
        return TextUtils.equals(getFolderName(), "All");
    }

    public boolean isFolderPinned(ConversationItem item) {
        return item != null && ConversationManager.isInTab(getFolderName(), item.getConversation());
    }

    @Override
    public void onEvent(EventBus.Event event) throws InterruptedException {
        final String target = (String) event.target;
        if (!TextUtils.isEmpty(target)) {
            long dialogId = event.delay;
            if (dialogId != accountId) {
                return;
            }
            if (TextUtils.equals(target, "GROUP-PUSH-UPDATE-PHOTO")) {
                GroupPushBean data = (GroupPushBean) event.payload;
                if (data == null) {
                    return;
                }
                ConversationHolder holder = findHolder(data.getDialogId());
                if (holder != null) {
                    holder.updateHead();
                }
            } else if (TextUtils.equals(target, "GROUP-PUSH-UPDATE-NAME")) {
                GroupPushBean data = (GroupPushBean) event.payload;
                if (data == null) {
                    return;
                }
                ConversationHolder holder = findHolder(data.getDialogId());
                if (holder == null || holder.getItem() == null) {
                    return;
                }
                String name = ConversationManager.getConversationName(accountId, data.getDialogId(), true, data.getGroupId());
                if (!dataSource.matchesKeyword(holder.getItem().getConversation(), name)) {
                    return;
                }
                holder.updateNameAndHead();
                holder.updateHead();
            }
        }
    }
}
