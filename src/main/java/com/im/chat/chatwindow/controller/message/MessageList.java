/*
 * Presents one MessageResource of a MessageStorage, the one chosen by offset, as a List of
 * MessageItemModel for the chat RecyclerView. It also acts as an AdapterDataObserver that passes
 * that resource's change events on to the view's adapter, and it puts them off while layout is
 * being computed. Reading an item through get also checks whether it was deleted or edited and
 * asks the LoaderManager for more messages near either end. The ChatIntent in the config picks the
 * first load: a search jump, a message jump, the first unread, a saved anchor, or the end. Sent
 * and received messages are grouped on the stage thread and then inserted on the UI thread.
 */
package com.im.chat.chatwindow.controller.message;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.util.Consumer;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.utils.LogUtils;
import com.im.chat.chatwindow.ChatWindowFragment.ChatIntent;
import com.im.chat.chatwindow.CombinedMessageActivity;
import com.im.chat.chatwindow.DiscussionActivity;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.message.LoaderManager.LoaderType;
import com.im.chat.chatwindow.controller.message.MessageStorage.Snapshot;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.ChatMessageItem;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.widgets.MessageItemAnimator;
import com.im.chat.chatwindow.widgets.panels.ChatMainView;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.unread.UnreadManager;
import com.im.setting.appearance.AppearanceManager;
import com.lorrotor.utilities.Quadruple;
import com.lorrotor.utilities.Utilities;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

@UiThread
public final class MessageList extends RecyclerView.AdapterDataObserver implements List<MessageItemModel> {

    private final String TAG = MessageList.class.getSimpleName();
    private final MessageStorage storage;
    /**
     * The first and last visible indexes, as passed to setRange in either order; readers take the
     * min and max, and both stay -1 until setRange is first called.
     */
    private final int[] range = new int[] { -1, -1 };
    @NonNull
    private final MessageListView listView;
    /**
     * Index in storage of the resource this list shows; accessors check storage.valid(offset), so
     * an offset that is not valid reads as an empty list.
     */
    private int offset = -1;
    private final MessageListConfig config;
    private MessageItemAnimator chatListItemAnimator;
    /**
     * Set when configChanged restores a saved anchor, and read and cleared by
     * isCancelPageDownAnimOnce.
     */
    private boolean cancelPageDownAnimOnce = false;
    private final int classGuid = Depot.generateClassGuid();

    public MessageList(@NonNull MessageStorage storage, @NonNull MessageListView listView, @NonNull MessageListConfig config) {
        this.storage = storage;
        this.listView = listView;
        this.config = config;
        // Runs before the animator exists; it starts the loader chosen from the chat intent unless
        // storage already treats the initial offset as valid.
        configChanged(false);
        chatListItemAnimator = new MessageItemAnimator(listView.getMainView(), listView);
    }

    /**
     * Asks the observers to delete the model only when storage lists its server id as deleted, the
     * model does not show a deleted state and it was sent successfully; the Snapshot of offset and
     * index tells them where it sits.
     */
    private void checkDeleted(int index) {
        if (!valid(index)) return;
        MessageItemModel target = peek(index);
        if (storage.isDeleted(target.getContent().getMsgServerId()) &&
                !target.getContent().showDeleted() && target.isSuccess()) {
            Utilities.d("check deleted", target.getContent().getMsgServerId(), target.getContent().isDeleted(), target.getContent().showDeleted());
            storage.getObservers().deleteMessage(new MessageStorage.Snapshot(offset, index), target);
        }
    }

    /**
     * removePendingEdit takes the queued edit for this item out of storage, so each pending edit
     * reaches the observers only once.
     */
    private void checkEdit(int index) {
        if (!valid(index)) return;
        ChatMessageItem target = peek(index);
        DefaultImplMessage newMsg = storage.removePendingEdit(target.getId());
        if (newMsg != null) {
            LogUtils.debug("MessageObserver", "checkEdit, oldText: " + ((DefaultImplMessage) target.getContent()).getRealShowText() + " newTxt: " + newMsg.getRealShowText());
            storage.getObservers().editMsg(newMsg);
        }
    }

    /**
     * Index 0 is the newest end. An index within 20 of it requests loadNext, and one within 20 of
     * the resource's size requests loadPre; for a size of 100, index 85 gives 100 - 85 = 15, so
     * loadPre runs. When the resource has 40 or fewer items, both can fire.
     */
    private void loadAround(int index) {
        if (!storage.valid(offset)) return;
        loadSibling(index);
        MessageResource resource = storage.get(offset);
        if (index <= 20) {
            storage.getLoaderManager().loadNext(this);
        }
        if (resource.size() - index <= 20) {
            storage.getLoaderManager().loadPre(this);
        }
    }

    /**
     * A tickle item that is not a secure message starts both tickle loaders for the same index.
     */
    private void loadSibling(int index) {
        if (!valid(index)) return;
        MessageResource resource = storage.get(offset);
        MessageItemModel target = resource.get(index);
        if (resource.containsTickle(index) && !target.isSecureMessage()) {
            storage.getLoaderManager().startLoader(LoaderType.TICKLE_ORIGIN, this, index);
            storage.getLoaderManager().startLoader(LoaderType.TICKLE_REAL, this, index);
        }
    }

    @Override
    public void add(int index, MessageItemModel element) {

    }

    @Override
    public boolean addAll(int index, @NonNull Collection<? extends MessageItemModel> c) {
        return false;
    }

    /**
     * Without a layout manager it passes -1, which valid rejects, so the result is false.
     */
    public final boolean checkPageDown() {
        if (listView.getLayoutManager() == null) return checkPageDown(-1);
        return checkPageDown(listView.getLayoutManager().findFirstVisibleItemPosition());
    }

    /**
     * A negative stored unread id means none is recorded; otherwise true when the message at
     * pair.second is newer than that id.
     */
    public boolean checkReturnView(Pair<Integer, Integer> pair) {
        long lastRead = Depot.getAs(storage.getAccountId(), storage.getStorageKey()).getUnreadMsgId();
        if (lastRead < 0) return false;
        return valid(pair.second) && peek(pair.second).getContent().getMsgServerId() > lastRead;
    }

    @Override
    public void clear() {

    }

    /**
     * If finish is set inside a DiscussionActivity, the activity closes and nothing is reset.
     * Otherwise an empty storage gets a first resource marked as reaching the top, so the list can
     * show its top, before it switches to offset 0.
     */
    public void clearMessages(boolean finish) {
        listView.stopScroll();
        View v = listView;
        if (finish && listView.getContext() instanceof DiscussionActivity) {
            ((DiscussionActivity) v.getContext()).finish();
            return;
        }
        if (storage.isEmpty()) {
            storage.getOrCreateFirst().setReachTop();
        }
        forceOffset(0);
        Utilities.ui().post(() -> {
            if (listView.getMainView() != null) {
                final ChatMainView chatMainView = listView.getMainView();
                chatMainView.setMultiSelectEnabled(true);
                chatMainView.closeForwardPanel(true);
            }
        });
    }

    /**
     * Finishes the activity only when the parent is a View whose context is a
     * CombinedMessageActivity; in every other case it does nothing.
     */
    public void closeWindow() {
        if (!(listView.getParent() instanceof View)) return;
        View v = (View) listView.getParent();
        if (!(v.getContext() instanceof CombinedMessageActivity)) return;
        ((CombinedMessageActivity) v.getContext()).finish();
    }

    /**
     * Skips reloading while the current offset is valid, unless forced; supplementAround forces it
     * when storage holds nothing it can use.
     */
    public void configChanged(boolean force) {
        if (storage.valid(this.offset) && !force) return;
        configChanged(config.getChatIntent());
    }

    @Override
    public boolean contains(@Nullable Object o) {
        return storage.valid(offset) && storage.get(offset).contains(o);
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> c) {
        return storage.valid(offset) && storage.get(offset).containsAll(c);
    }

    @Nullable
    public final MessageItemModel first() {
        return storage.valid(offset) ? storage.get(offset).first() : null;
    }

    /**
     * Unlike resetOffset, this always moves the observer registration and always calls onChanged;
     * an offset that is not valid leaves the list detached and empty.
     */
    public void forceOffset(int offset) {
        if (storage.valid(this.offset)) {
            storage.get(this.offset).removeObserver(this);
        }
        this.offset = offset;
        if (storage.valid(this.offset = offset)) {
            storage.get(this.offset).addObserver(this);
        }
        onChanged();
    }

    /**
     * The range is clamped to the list; with range {-1, 5} and size 3, it visits 0 to 2. It reads
     * storage directly, so the delete, edit and load side effects of get do not run.
     */
    public final void foreachRange(@NonNull Consumer<MessageItemModel> callback) {
        if (isEmpty()) return;
        for (int index = Math.max(0, Math.min(range[0], range[1])); index <= Math.min(size() - 1, Math.max(range[0], range[1])); index++) {
            callback.accept(storage.get(offset).get(index));
        }
    }

    public int getCenterLocation() {
        return listView.getMeasuredHeight() / 3;
    }

    public final int getClassGuid() {
        return classGuid;
    }

    public final String getDialogKey() {
        return storage.getStorageKey();
    }

    public MessageListView getListView() {
        return listView;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * @return the last visible index in messages
     */
    public int getRangeEnd() {
        return Math.max(range[0], range[1]);
    }

    /**
     * @return the first visible index in messages
     */
    public final int getRangeFirst() {
        return Math.min(range[0], range[1]);
    }

    /**
     * @return the first visible index in messages
     */
    public int getRangeStart() {
        return Math.min(range[0], range[1]);
    }

    @NonNull
    protected MessageStorage getStorage() {
        return storage;
    }

    @Override
    public int indexOf(@Nullable Object o) {
        return 0;
    }

    /**
     * Read-and-clear: returns true at most once after each anchor restore.
     */
    public boolean isCancelPageDownAnimOnce() {
        boolean value = cancelPageDownAnimOnce;
        cancelPageDownAnimOnce = false;
        return value;
    }

    @Override
    public boolean isEmpty() {
        return !storage.valid(offset) || storage.get(offset).isEmpty();
    }

    /**
     * Positive positions are always false. Position 0 reports the model's failed state, and an
     * invalid position, such as -1 or 0 on an empty list, gives true.
     */
    public boolean isLastFailed(int position) {
        if (position > 0) return false;
        return valid(position) ? peek(position).isFailed() : true;
    }

    /**
     * True when the newest item, index 0, is older than the stored unread id, except in
     * discussions or when the resource is only a secured title.
     */
    public boolean isLoadUnreadFailed() {
        boolean loadEndFailed = size() > 0
                && !storage.isForDiscussion()
                && storage.valid(offset)
                && !storage.get(offset).isOnlySecuredTitle()
                && (peek(0).getContent().getMsgServerId() < Depot.getAs(storage.getAccountId(), getDialogKey()).getUnreadMsgId());
        return loadEndFailed;
    }

    public boolean isNotBottom() {
        return storage.get(offset).isNotBottom();
    }

    /**
     * Only the last resource in storage can report reaching the top; any other offset gives false.
     */
    public boolean isReachTop() {
        return storage.isLast(offset) ? storage.last().isReachTop() : false;
    }

    @NonNull
    @Override
    public Iterator<MessageItemModel> iterator() {
        return storage.valid(offset) ? storage.get(offset).iterator() : null;
    }

    public final MessageItemModel last() {
        return storage.valid(offset) ? storage.get(offset).last() : null;
    }

    @Override
    public int lastIndexOf(@Nullable Object o) {
        return 0;
    }

    @NonNull
    @Override
    public ListIterator<MessageItemModel> listIterator(int index) {
        return null;
    }

    /**
     * Runs in two steps: on the stage thread it drops pending add, jump-to-end and first-unread
     * loads and builds the model, then it inserts the model on the UI thread.
     */
    public void notifyReceive(@NonNull List<DefaultImplMessage> messages) {
        Utilities.stage().post(() -> {
            storage.getLoaderManager().clearTargetType(LoaderType.CHAT_ADD);
            storage.getLoaderManager().clearTargetType(LoaderType.JUMP_END);
            storage.getLoaderManager().clearTargetType(LoaderType.FIRST_UNREAD);
            // Groups the batch at its last message; a null model means there is nothing to show.
            Pair<MessageItemModel, Integer> model = MessageItemModel.buildGroupedAt(messages, storage, messages.size() - 1);
            if (model.first == null) return;
            model.first.setRecive(true);
            Utilities.ui().post(() -> {
                // With empty storage, a new resource holding only this model becomes offset 0, and
                // resetOffset then refreshes the adapter fully.
                if (storage.isEmpty()) {
                    MessageResource resource = new MessageResource(storage, true);
                    resource.addModel(model.first);
                    storage.add(resource);
                    resetOffset(0);
                    return;
                }
                resetOffset(0, true);
                int result = storage.get(0).addModel(model.first);
                storage.get(offset).addTickle(result);
                // Auto-scrolls only when the user is already at the newest item and the model went
                // in at index 0.
                if (listView.getLayoutManager() != null && listView.getLayoutManager().findFirstVisibleItemPosition() <= 0 && result == 0) {
                    scrollTo(0);
                }
            });
        });
    }

    /**
     * While a scheduled-message load is pending, the send is retried every 300 ms until that
     * loader is gone.
     */
    public void notifySend(@NonNull List<DefaultImplMessage> messages) {
        if (storage.isForScheduled()
                && storage.getLoaderManager().hasTargetType(LoaderType.SCHEDULE)) {
            Utilities.ui().postDelayed(() -> notifySend(messages), 300L);
            return;
        }
        Utilities.stage().post(() -> {
            // The loaders are cleared here and again on the UI thread, so loads started between
            // the two posts are dropped as well.
            storage.getLoaderManager().clear();
            Pair<MessageItemModel, Integer> model = MessageItemModel.buildGroupedAt(messages, storage, messages.size() - 1);
            if (model.first == null) return;
            Utilities.ui().post(() -> {
                storage.getLoaderManager().clear();
                if (storage.isEmpty()) {
                    MessageResource resource = new MessageResource(storage, true);
                    resource.addModel(model.first);
                    storage.add(resource);
                    resetOffset(0);
                    // A scheduled storage that was empty reloads its schedule after the first
                    // resource is created.
                    if (storage.isForScheduled()) {
                        storage.getLoaderManager().loadSchedule(this);
                    }
                    return;
                }
                resetOffset(0, true);
                if (!storage.valid(offset)) return;
                int result = storage.get(offset).addModel(model.first);
                storage.get(offset).addTickle(result);
                // Scrolls only when the sent model was inserted at index 0.
                if (result != 0) return;
                scrollTo(0);
            });
        });
    }

    /**
     * While the RecyclerView computes layout or is detached, the call reposts itself until it can
     * run, then does a full notifyDataSetChanged.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onChanged() {
        if (listView.isComputingLayout() || !listView.isAttachedToWindow()) {
            listView.post(this::onChanged);
        } else {
            if (listView.getAdapter() == null) return;
            listView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Uses the same deferral and clears the item animator, so changed rows update without
     * animation.
     */
    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        if (listView.isComputingLayout() || !listView.isAttachedToWindow()) {
            listView.post(() -> onItemRangeChanged(positionStart, itemCount));
        } else {
            if (listView.getAdapter() == null) return;
            listView.setItemAnimator(null);
            listView.getAdapter().notifyItemRangeChanged(positionStart, itemCount);
        }
    }

    /**
     * Defers only during layout computation, not while detached. Sending items get the effect
     * animator, or the default one if that is null, unless interface effects are off. Received or
     * unread-anchor items get the effect animator, and all others get none. The insert is reported
     * only when positionStart is valid here.
     */
    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        if (listView.isComputingLayout()) {
            listView.post(() -> onItemRangeInserted(positionStart, itemCount));
        } else {
            if (listView.getAdapter() == null) return;
            if (valid(positionStart)) {
                MessageItemModel model = peek(positionStart);
                if (model.shouldAnimateSending() && !AppearanceManager.getInstance().isInterfaceEffectsDisabled()) {
                    RecyclerView.ItemAnimator animator = ((ChatListView) listView).getEffectAnimator(model);
                    listView.setItemAnimator(animator != null ? animator : chatListItemAnimator);
                } else {
                    if (model.isRecive() || model.isUnreadAnchor(null)){
                        listView.setItemAnimator(((ChatListView) listView).getEffectAnimator(model));
                    } else {
                        listView.setItemAnimator(null);
                    }
                }
                listView.getAdapter().notifyItemRangeInserted(positionStart, itemCount);
            }
        }
    }

    /**
     * Removals are never animated; a ChatListView clears its animator through its compulsory
     * setter.
     */
    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        if (listView.isComputingLayout()) {
            listView.post(() -> onItemRangeRemoved(positionStart, itemCount));
        } else {
            if (listView.getAdapter() == null) return;
            if (listView instanceof ChatListView) {
                ((ChatListView) listView).setItemAnimatorCompulsively(null);
            } else {
                listView.setItemAnimator(null);
            }
            listView.getAdapter().notifyItemRangeRemoved(positionStart, itemCount);
        }
    }

    /**
     * Unlike get, it has no side effects and does no bounds or offset check.
     */
    @NonNull
    public MessageItemModel peek(int index) {
        return storage.get(offset).get(index);
    }

    /**
     * Posted so that storage recycles this list after the current UI work ends.
     */
    public void recycle() {
        Utilities.ui().post(() -> storage.recycleMessageList(this));
    }

    @Nullable
    @Override
    public MessageItemModel remove(int index) {
        return null;
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> c) {
        return false;
    }

    /**
     * Calls the private configChanged directly, so the loader for the new intent starts even when
     * the current offset is valid.
     */
    public void resetIntent(@NonNull ChatIntent intent) {
        config.setChatIntent(intent);
        configChanged(intent);
    }

    /**
     * Leaving out notify, or passing true, refreshes the adapter; false skips it. For example,
     * resetOffset(0, false) at offset 2 detaches from resource 2 and attaches to resource 0
     * without calling onChanged.
     */
    public void resetOffset(int offset, boolean... notify) {
        if (!storage.valid(offset)) return;
        // At the same offset without being registered, it first removes this observer from every
        // resource before registering again.
        if (this.offset == offset) {
            if (storage.get(this.offset).containsObserver(this)) return;
            storage.foreachMessageResource(resource -> resource.removeObserver(this));
        }
        // If the target resource already observes this list, the offset stays as it is.
        if (storage.get(offset).containsObserver(this)) return;
        if (storage.valid(this.offset)) {
            storage.get(this.offset).removeObserver(this);
        }
        this.offset = offset;
        storage.get(offset).addObserver(this);
        if (notify != null && notify.length != 0 && !notify[0]) return;
        onChanged();
    }

    public final void resetPageDown() {
        listView.resetPageDown();
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> c) {
        return false;
    }

    public final void scrollBy(@NonNull MessageLocator locator) {
        listView.scrollBy(locator);
    }

    //region Scroll
    public final void scrollTo(int position) {
        listView.scrollToPosition(position);
        if (listView.getLayoutManager() != null && listView.getLayoutManager().findFirstVisibleItemPosition() <= 1 && position == 0 && listView.getScrolledListener() != null) {
            Utilities.ui().post(() -> listView.getScrolledListener().onScrolled(listView, 0, 0));
        }
    }

    /**
     * Switches to the snapshot's resource, then scrolls; the offset parameter is passed to the
     * locator and is separate from the field.
     */
    public final void scrollTo(@NonNull Snapshot snapshot, int offset, boolean top) {
        resetOffset(snapshot.offset);
        scrollBy(MessageLocator.obtain(snapshot.offset, snapshot.index, offset, top));
    }

    public final void scrollToEnd() {
        storage.getLoaderManager().loadEnd(this, true);
    }

    /**
     * Changes the field only for a valid offset; unlike resetOffset, it neither moves the observer
     * nor notifies.
     */
    public void setOffset(int offset) {
        if (storage.valid(offset)) {
            this.offset = offset;
        }
    }

    public final void setRange(int first, int last) {
        range[0] = first;
        range[1] = last;
    }
    //endregion

    @Override
    public int size() {
        return storage.valid(offset) ? storage.get(offset).size() : 0;
    }


    @NonNull
    @Override
    public List<MessageItemModel> subList(int fromIndex, int toIndex) {
        return storage.valid(offset) ? storage.get(offset).subList(fromIndex, toIndex) : null;
    }

    /**
     * Fill the disappeared
     */
    public void supplement() {
        if (!storage.getLoaderManager().isEmpty()) return;
        for (int available = 0, last; available < 2; available++) {
            last = range[available];
            supplementAround(last);
        }
    }

    /**
     * When storage is empty, the offset is invalid, only a secured title is held, or there is a
     * single empty resource, it restarts the first load. Otherwise it uses the same 20-item limits
     * as loadAround, with supplement requests; last = -1 gives supplementNext.
     */
    public void supplementAround(int last) {
        if (storage.isEmpty() || !storage.valid(offset) || storage.isOnlySecuredTitle(true) || storage.size() == 1 && storage.get(0).isEmpty()) {
            configChanged(true);
        } else {
            MessageResource resource = storage.get(offset);
            if (last <= 20) {
                storage.getLoaderManager().supplementNext(this);
            }
            if (resource.size() - last <= 20) {
                storage.getLoaderManager().supplementPre(this);
            }
        }
    }

    @NonNull
    @Override
    public Object[] toArray() {
        return storage.valid(offset) ? storage.get(offset).toArray() : new Object[0];
    }

    /**
     * Searches the whole storage, unlike get(long, long), which only returns items in the current
     * resource.
     */
    @Nullable
    public MessageItemModel tryToPeekModel(long chatId, long dataId) {
        return storage.get(chatId, dataId);
    }

    public final boolean valid(int index) {
        return !isEmpty() && index >= 0 && index < size();
    }
    /**
     * Checked in order: search data, a positive jump id, unread messages, a saved anchor, and
     * finally the end. The first match starts its loader and returns.
     */
    private void configChanged(@NonNull ChatIntent intent) {
        SearchData searchData = intent.searchData;
        if (searchData != null) {
            // A jump id of Long.MAX_VALUE returns without starting any loader, in both jump
            // branches.
            if (intent.jumpMsgId == Long.MAX_VALUE) return;
            storage.startLoader(LoaderType.FIRST_SEARCH_JUMP, this, searchData);
            return;
        }
        if (intent.jumpMsgId > 0) {
            if (intent.jumpMsgId == Long.MAX_VALUE) return;
            storage.startLoader(LoaderType.FIRST_JUMP, this, Pair.create(intent.jumpMsgId, intent.jumpSubId));
            return;
        }
        int unreadCount = UnreadManager.getInstance(storage.getAccountId()).getCachedUnread(storage.getStorageKey(), false);
        // The unread count is ignored for mention storage; a discussion also counts as unread when
        // its max read id is below its last message id.
        boolean hasUnreadMsg = !storage.isForMentions() && unreadCount > 0;
        if (intent.getDiscussion() != null) {
            hasUnreadMsg = hasUnreadMsg || intent.getDiscussion().getMaxReadMessageId() < intent.getDiscussion().getLastMessageId();
        }
        if (hasUnreadMsg) {
            storage.startLoader(LoaderType.FIRST_UNREAD, this);
        } else {
            Quadruple anchor = Depot.getAs(storage.getAccountId(), storage.getStorageKey()).getAnchor();
            // The anchor is used when its first element is non-null or its second, read as a Long,
            // is positive.
            if (anchor != null && (anchor.first != null || (Long) anchor.second > 0)) {
                cancelPageDownAnimOnce = true;
                storage.startLoader(LoaderType.FIRST_RECORD, this, anchor);
            } else {
                storage.startLoader(LoaderType.JUMP_END, this, false, false);
            }
        }
    }

    // region list methods
    public boolean checkPageDown(int last) {
        if (listView.getChildCount() <= 0 || !valid(last)) return false;
        if (last > 0) return true;
        return isNotBottom();
    }


    @Override
    public boolean add(MessageItemModel messageItemModel) {
        return false;
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends MessageItemModel> c) {
        return false;
    }

    /**
     * Called by the adapter for each bound item, so binding drives the delete and edit checks and
     * the paging loads before the item is returned.
     */
    @NonNull
    @Override
    public MessageItemModel get(int index) {
        Utilities.checkArgument(storage.valid(offset), "The offset is valid.");
        checkDeleted(index);
        checkEdit(index);
        loadAround(index);
        return storage.get(offset).get(index);
    }

    @NonNull
    @Override
    public ListIterator<MessageItemModel> listIterator() {
        return storage.valid(offset) ? storage.get(offset).listIterator() : null;
    }

    @Override
    public boolean remove(@Nullable Object o) {
        return false;
    }

    @Override
    public MessageItemModel set(int index, MessageItemModel element) {
        // Writes through to the current resource.
        return storage.valid(offset) ? storage.get(offset).set(index, element) : null;
    }

    @NonNull
    @Override
    public <T> T[] toArray(@NonNull T[] a) {
        return storage.valid(offset) ? storage.get(offset).toArray(a) : null;
    }

    /**
     * Finds the message's snapshot in storage and returns it only when it lies in the resource
     * this list shows.
     */
    @Nullable
    public MessageItemModel get(long chatId, long dataId) {
        if (!storage.valid(offset)) return null;
        Snapshot snapshot = storage.taskSnapshot(chatId, dataId);
        if (!storage.valid(snapshot) || snapshot.offset != offset) return null;
        return storage.get(snapshot);
    }
    // endregion
}
